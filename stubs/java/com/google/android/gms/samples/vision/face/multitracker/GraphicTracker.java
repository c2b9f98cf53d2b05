/*
 * Stands in for the vision sample's GraphicTracker, which is missing from the tree and served by
 * no registry. Written from its caller (BarcodeTrackerFactory: new GraphicTracker<>(overlay, graphic)
 * returned as a Tracker).
 */
package com.google.android.gms.samples.vision.face.multitracker;

import com.google.android.gms.samples.vision.face.multitracker.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;

/**
 * Follows one detected item: puts its graphic on the overlay while the item is seen, hands it
 * each update, and takes the graphic off when the item is missing or gone.
 */
class GraphicTracker<T> extends Tracker<T> {

    private final GraphicOverlay mOverlay;
    private final TrackedGraphic<T> mGraphic;

    GraphicTracker(GraphicOverlay overlay, TrackedGraphic<T> graphic) {
        mOverlay = overlay;
        mGraphic = graphic;
    }

    @Override
    public void onNewItem(int id, T item) {
        mOverlay.add(mGraphic);
        mGraphic.updateItem(item);
    }

    @Override
    public void onUpdate(Detector.Detections<T> detectionResults, T item) {
        mOverlay.add(mGraphic);
        mGraphic.updateItem(item);
    }

    @Override
    public void onMissing(Detector.Detections<T> detectionResults) {
        mOverlay.remove(mGraphic);
    }

    @Override
    public void onDone() {
        mOverlay.remove(mGraphic);
    }
}
