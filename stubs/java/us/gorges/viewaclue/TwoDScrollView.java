/*
 * Stands in for us.gorges.viewaclue.TwoDScrollView, which no package registry serves.
 * Written from the app's caller only (NitteihyoFragment): a FrameLayout looked up from a layout,
 * setOnUpOrDownScrollListener(TwoDScrollViewCallback), setScaling(boolean), scrollTo, getScrollX/Y, post.
 */
package us.gorges.viewaclue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A FrameLayout whose one child may be wider and taller than itself: a drag scrolls the child in
 * both directions at once and a fling keeps it going. While scaling (a pinch handled by the app) it
 * neither scrolls nor flings. The callback hears when a drag starts, each vertical scroll of a
 * drag or fling, and the start of a fling.
 */
public class TwoDScrollView extends FrameLayout {

    private static final int INVALID_POINTER = -1;

    private final OverScroller scroller_;
    private final int touchSlop_;
    private final int minFlingVelocity_;
    private final int maxFlingVelocity_;
    private VelocityTracker velocityTracker_;
    private boolean isBeingDragged_ = false;
    private boolean isFlinging_ = false;
    private boolean isScaling_ = false;
    private int activePointerId_ = INVALID_POINTER;
    private float lastX_;
    private float lastY_;
    private TwoDScrollViewCallback callback_;

    public TwoDScrollView(Context context) {
        this(context, null);
    }

    public TwoDScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoDScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller_ = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop_ = configuration.getScaledTouchSlop();
        minFlingVelocity_ = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity_ = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnUpOrDownScrollListener(TwoDScrollViewCallback callback) {
        callback_ = callback;
    }

    /** While true, touches neither scroll nor fling; a running fling stops. */
    public void setScaling(boolean scaling) {
        isScaling_ = scaling;
        if (scaling) {
            scroller_.abortAnimation();
            isFlinging_ = false;
        }
    }

    /** The child is measured at its own size in both directions, not fitted into this view. */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        child.measure(childMeasureSpec(lp.width), childMeasureSpec(lp.height));
    }

    private static int childMeasureSpec(int size) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // keeps the position inside the (possibly new) range
        scrollTo(getScrollX(), getScrollY());
    }

    private int getScrollRangeX() {
        if (getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int getScrollRangeY() {
        if (getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public void scrollTo(int x, int y) {
        x = Math.max(0, Math.min(x, getScrollRangeX()));
        y = Math.max(0, Math.min(y, getScrollRangeY()));
        if (x != getScrollX() || y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callback_ != null && t != oldt && (isBeingDragged_ || isFlinging_)) {
            callback_.onScrolled(t);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller_.computeScrollOffset()) {
            scrollTo(scroller_.getCurrX(), scroller_.getCurrY());
            postInvalidateOnAnimation();
        } else {
            isFlinging_ = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX_ = ev.getX();
                lastY_ = ev.getY();
                activePointerId_ = ev.getPointerId(0);
                // a touch during a fling catches the content and goes on as a drag
                if (!scroller_.isFinished()) {
                    scroller_.abortAnimation();
                    isFlinging_ = false;
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId_);
                if (index < 0 || isScaling_) {
                    break;
                }
                if (Math.abs(ev.getX(index) - lastX_) > touchSlop_ || Math.abs(ev.getY(index) - lastY_) > touchSlop_) {
                    lastX_ = ev.getX(index);
                    lastY_ = ev.getY(index);
                    startDrag();
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return isBeingDragged_;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return false;
        }
        if (velocityTracker_ == null) {
            velocityTracker_ = VelocityTracker.obtain();
        }
        velocityTracker_.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller_.isFinished()) {
                    scroller_.abortAnimation();
                    isFlinging_ = false;
                }
                lastX_ = ev.getX();
                lastY_ = ev.getY();
                activePointerId_ = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId_);
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                if (isScaling_) {
                    lastX_ = x;
                    lastY_ = y;
                    break;
                }
                if (!isBeingDragged_ && (Math.abs(x - lastX_) > touchSlop_ || Math.abs(y - lastY_) > touchSlop_)) {
                    startDrag();
                }
                if (isBeingDragged_) {
                    int dx = (int) (lastX_ - x);
                    int dy = (int) (lastY_ - y);
                    // the fraction not scrolled stays in lastX_/lastY_
                    lastX_ -= dx;
                    lastY_ -= dy;
                    scrollBy(dx, dy);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                lastX_ = ev.getX(index);
                lastY_ = ev.getY(index);
                activePointerId_ = ev.getPointerId(index);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (isBeingDragged_ && !isScaling_) {
                    velocityTracker_.computeCurrentVelocity(1000, maxFlingVelocity_);
                    int velocityX = -(int) velocityTracker_.getXVelocity(activePointerId_);
                    int velocityY = -(int) velocityTracker_.getYVelocity(activePointerId_);
                    if (Math.abs(velocityX) > minFlingVelocity_ || Math.abs(velocityY) > minFlingVelocity_) {
                        fling(velocityX, velocityY);
                    }
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return true;
    }

    private void startDrag() {
        isBeingDragged_ = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (callback_ != null) {
            callback_.onScrollStarted(getScrollY());
        }
    }

    private void endDrag() {
        isBeingDragged_ = false;
        activePointerId_ = INVALID_POINTER;
        if (velocityTracker_ != null) {
            velocityTracker_.recycle();
            velocityTracker_ = null;
        }
    }

    /** velocityX/velocityY in pixels per second, in the direction the content scrolls. */
    private void fling(int velocityX, int velocityY) {
        scroller_.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, getScrollRangeX(), 0, getScrollRangeY());
        isFlinging_ = true;
        if (callback_ != null) {
            callback_.onFlingScrolled(velocityY);
        }
        postInvalidateOnAnimation();
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int index = ev.getActionIndex();
        if (ev.getPointerId(index) == activePointerId_) {
            int newIndex = index == 0 ? 1 : 0;
            lastX_ = ev.getX(newIndex);
            lastY_ = ev.getY(newIndex);
            activePointerId_ = ev.getPointerId(newIndex);
            if (velocityTracker_ != null) {
                velocityTracker_.clear();
            }
        }
    }
}
