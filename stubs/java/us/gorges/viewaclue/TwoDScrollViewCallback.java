/*
 * Stands in for us.gorges.viewaclue.TwoDScrollViewCallback, which no package registry serves.
 * Written from the app's caller only (NitteihyoFragment implements it).
 */
package us.gorges.viewaclue;

/**
 * Hears the vertical part of the scrolls a person makes on a {@link TwoDScrollView}.
 */
public interface TwoDScrollViewCallback {

    /** A drag begins; y is the vertical scroll position at that moment. */
    void onScrollStarted(int y);

    /** The view was scrolled by a drag or a fling; y is the new vertical scroll position. */
    void onScrolled(int y);

    /**
     * A fling begins; veloY is its vertical speed in pixels per second, negative towards the top
     * of the content, positive towards its bottom.
     */
    void onFlingScrolled(int veloY);
}
