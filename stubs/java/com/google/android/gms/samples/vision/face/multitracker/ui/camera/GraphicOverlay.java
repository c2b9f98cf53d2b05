/*
 * Stands in for the vision sample's ui.camera.GraphicOverlay, which is missing from the tree and
 * served by no registry. Written from its callers (QRCodeReaderActivity, BarcodeTrackerFactory,
 * BarcodeGraphic through TrackedGraphic, GraphicTracker, CameraSourcePreview).
 */
package com.google.android.gms.samples.vision.face.multitracker.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A view laid over the camera preview that draws the graphics put on it. Graphics may be added and
 * removed from the detector's thread.
 */
public class GraphicOverlay extends View {

    private final Object mLock = new Object();
    private final Set<Graphic> mGraphics = new LinkedHashSet<>();

    /**
     * Something drawn on the overlay.
     */
    public abstract static class Graphic {
        private final GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        /** Draws the graphic on the overlay's canvas. */
        public abstract void draw(Canvas canvas);

        /** Asks the overlay to draw again; callable from any thread. */
        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context) {
        this(context, null);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the graphic on the overlay (once, however often it is added). */
    public void add(Graphic graphic) {
        synchronized (mLock) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    /** Takes every graphic off the overlay. */
    public void clear() {
        synchronized (mLock) {
            mGraphics.clear();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ArrayList<Graphic> graphics;
        synchronized (mLock) {
            graphics = new ArrayList<>(mGraphics);
        }
        for (Graphic graphic : graphics) {
            graphic.draw(canvas);
        }
    }
}
