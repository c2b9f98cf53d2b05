/*
 * Stands in for com.jiang.android.pbutton.CProgressButton, which is published only on JitPack
 * (no registry used here serves it). Written from the app's callers only: a View (inflated from
 * layouts, shown/hidden, clickable), startDownLoad(), download(int percent).
 */
package com.jiang.android.pbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round download-progress button: a grey ring, a blue arc for the part downloaded and the
 * percentage in the middle. Tapping it is up to the click listener the app sets (cancel).
 */
public class CProgressButton extends View {

    private final Paint trackPaint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval_ = new RectF();
    private int percent_ = 0;

    public CProgressButton(Context context) {
        this(context, null);
    }

    public CProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        trackPaint_.setStyle(Paint.Style.STROKE);
        trackPaint_.setStrokeWidth(3 * density);
        trackPaint_.setColor(Color.LTGRAY);
        progressPaint_.setStyle(Paint.Style.STROKE);
        progressPaint_.setStrokeWidth(3 * density);
        progressPaint_.setColor(Color.rgb(0x19, 0x76, 0xD2));
        textPaint_.setColor(Color.rgb(0x21, 0x21, 0x21));
        textPaint_.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    /** Puts the button back to the start of a download (0 %). */
    public void startDownLoad() {
        download(0);
    }

    /** Shows the download at percent (0 to 100). */
    public void download(int percent) {
        percent_ = Math.max(0, Math.min(100, percent));
        setContentDescription(percent_ + "%");
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint_.getStrokeWidth();
        float side = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - side) / 2;
        float top = (getHeight() - side) / 2;
        oval_.set(left, top, left + side, top + side);
        canvas.drawOval(oval_, trackPaint_);
        canvas.drawArc(oval_, -90, 360 * percent_ / 100f, false, progressPaint_);
        textPaint_.setTextSize(side / 3.2f);
        float baseline = oval_.centerY() - (textPaint_.descent() + textPaint_.ascent()) / 2;
        canvas.drawText(percent_ + "%", oval_.centerX(), baseline, textPaint_);
    }
}
