/*
 * Stands in for the vision sample's OnDetectBarcodeListener, which is missing from the tree and
 * served by no registry. Written from its callers (BarcodeGraphic calls it, QRCodeReaderActivity implements it).
 */
package com.google.android.gms.samples.vision.face.multitracker;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Hears every barcode a tracked graphic is updated with.
 */
public interface OnDetectBarcodeListener {
    void onDetectBarcode(Barcode barcode);
}
