/*
 * Stands in for the vision sample's TrackedGraphic, which is missing from the tree and served by
 * no registry. Written from its callers (BarcodeGraphic extends it, GraphicTracker feeds it).
 */
package com.google.android.gms.samples.vision.face.multitracker;

import com.google.android.gms.samples.vision.face.multitracker.ui.camera.GraphicOverlay;

/**
 * A graphic on the overlay that follows one detected item.
 */
abstract class TrackedGraphic<T> extends GraphicOverlay.Graphic {

    TrackedGraphic(GraphicOverlay overlay) {
        super(overlay);
    }

    /** Called on the detector's thread with the item's latest state. */
    abstract void updateItem(T item);
}
