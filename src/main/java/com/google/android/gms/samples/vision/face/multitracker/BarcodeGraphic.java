/*
 * Tracks one detected barcode for the overlay: each update stores the latest barcode, requests a
 * redraw and passes the barcode on to an optional listener.
 */
package com.google.android.gms.samples.vision.face.multitracker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.samples.vision.face.multitracker.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * 二维码的渲染
 */

class BarcodeGraphic extends TrackedGraphic<Barcode> {
    private static final int[] COLOR_CHOICES = {
            Color.RED,
            Color.RED,
            Color.RED,
    };
    private static int mCurrentColorIndex = 0;

    private Paint mRectPaint;
    private Paint mTextPaint;
    /**
     * Volatile, so a barcode written by updateItem is visible to any thread that reads it later.
     */
    private volatile Barcode mBarcode;

    OnDetectBarcodeListener mListener = null;

    BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);

        // The static index is shared by all instances and moves on once per construction, wrapping
        // modulo the palette length: 0 becomes 1, then 2, then back to 0.
        mCurrentColorIndex = (mCurrentColorIndex + 1) % COLOR_CHOICES.length;
        final int selectedColor = COLOR_CHOICES[mCurrentColorIndex];

        mRectPaint = new Paint();
        mRectPaint.setColor(selectedColor);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4.0f);

    }


    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    void updateItem(Barcode barcode) {
        mBarcode = barcode;
        postInvalidate();

        // The listener is optional; when it is null the update only stores the barcode and
        // redraws.
        if (mListener != null){
            mListener.onDetectBarcode(barcode);
        }
    }

    public void setOnDetectBarcodeListener(OnDetectBarcodeListener l){
        mListener = l;
    }

}
