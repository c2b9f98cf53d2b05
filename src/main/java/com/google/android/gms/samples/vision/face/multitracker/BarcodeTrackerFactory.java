/*
 * Builds one tracker for each newly detected barcode, giving it its own graphic on the shared
 * overlay, wired to the listener held here and wrapped in a GraphicTracker.
 */
package com.google.android.gms.samples.vision.face.multitracker;

import com.google.android.gms.samples.vision.face.multitracker.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * barcode跟踪创建工厂类
 */

public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {

    OnDetectBarcodeListener mListener = null;
    private GraphicOverlay mGraphicOverlay;

    public BarcodeTrackerFactory(GraphicOverlay mGraphicOverlay) {
        this.mGraphicOverlay = mGraphicOverlay;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay);
        // The current listener is handed over at creation, so a later setOnDetectBarcodeListener
        // call reaches only graphics created after it.
        graphic.setOnDetectBarcodeListener(mListener);
        return new GraphicTracker<>(mGraphicOverlay, graphic);
    }

    public void setOnDetectBarcodeListener(OnDetectBarcodeListener mListener) {
        this.mListener = mListener;
    }
}
