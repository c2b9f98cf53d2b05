/*
 * Stands in for the vision sample's ui.camera.CameraSourcePreview, which is missing from the tree
 * and served by no registry. Written from its callers (QRCodeReaderActivity, OnePasQRCodeReaderActivity):
 * a ViewGroup from a layout, start(CameraSource, GraphicOverlay) throws IOException, stop().
 */
package com.google.android.gms.samples.vision.face.multitracker.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

/**
 * Shows a camera source's preview on a SurfaceView it holds. The source starts once both the
 * start call and the surface are there; stop() stops it. Every child (the SurfaceView first, then
 * any given in the layout, such as the overlay) fills the whole view.
 */
public class CameraSourcePreview extends ViewGroup {

    private final SurfaceView mSurfaceView;
    private boolean mStartRequested = false;
    private boolean mSurfaceAvailable = false;
    private CameraSource mCameraSource;

    public CameraSourcePreview(Context context) {
        this(context, null);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    mStartRequested = false;
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceAvailable = false;
            }
        });
        addView(mSurfaceView);
    }

    /**
     * Starts the source on this preview; the overlay is cleared of graphics left from an earlier run.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        mCameraSource = cameraSource;
        if (overlay != null) {
            overlay.clear();
        }
        mStartRequested = true;
        startIfReady();
    }

    public void stop() {
        mStartRequested = false;
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable && mCameraSource != null) {
            mCameraSource.start(mSurfaceView.getHolder());
            mStartRequested = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
