/*
 * Stands in for yanzm.products.quickaction.lib.ActionItem ("QuickActionLib"), which no package
 * registry serves. Written from the app's callers only (PopupList): new ActionItem(), setIcon,
 * setTitle, setStatus, setTag, setOnClickListener.
 */
package yanzm.products.quickaction.lib;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One row of a {@link QuickAction}: icon, title, on/off status, tag and click listener.
 */
public class ActionItem {

    /** Status shown as a ticked mark. */
    static final int STATUS_ON = 1;
    /** Status shown as an empty mark. Any other status shows no mark. */
    static final int STATUS_OFF = 0;

    Drawable icon_;
    String title_;
    int status_ = -1;
    /** Set on the row view, so the click listener reads it back with getTag(). */
    Integer tag_;
    View.OnClickListener listener_;

    public ActionItem() {
    }

    public void setIcon(Drawable icon) {
        icon_ = icon;
    }

    public void setTitle(String title) {
        title_ = title;
    }

    public void setStatus(int status) {
        status_ = status;
    }

    public void setTag(int tag) {
        tag_ = tag;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        listener_ = listener;
    }
}
