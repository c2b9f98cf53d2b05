/*
 * Stands in for yanzm.products.quickaction.lib.QuickAction ("QuickActionLib"), which no package
 * registry serves. Written from the app's callers only (PopupList): new QuickAction(anchor, layout, n),
 * addActionItem, show(), show(boolean), dismiss(), isShowing().
 */
package yanzm.products.quickaction.lib;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup under its anchor view listing {@link ActionItem}s, one row each: icon (if any), title and
 * an on/off mark for status 1/0 (no mark for other statuses). Tapping a row calls the item's
 * listener with the row view, whose tag is the item's tag. The popup closes on a tap outside it.
 * <p>
 * The layout passed in is inflated as the popup's body; its root must be a ViewGroup (a vertical
 * LinearLayout with the popup's background suits), and the rows are added to it in order.
 */
public class QuickAction {

    private final View anchor_;
    private final int layoutRes_;
    private final List<ActionItem> items_ = new ArrayList<>();
    private PopupWindow window_;

    /**
     * @param anchor the view the popup hangs from
     * @param layoutRes the popup body (see the class comment)
     * @param style the caller's number for the kind of list; every kind is shown the same way here
     */
    public QuickAction(View anchor, int layoutRes, int style) {
        anchor_ = anchor;
        layoutRes_ = layoutRes;
    }

    public void addActionItem(ActionItem item) {
        items_.add(item);
    }

    public void show() {
        show(false);
    }

    /**
     * @param scrollable true for lists that may be longer than the screen: the rows scroll inside the popup
     */
    public void show(boolean scrollable) {
        Context context = anchor_.getContext();
        ViewGroup body = (ViewGroup) LayoutInflater.from(context).inflate(layoutRes_, null, false);
        for (ActionItem item : items_) {
            body.addView(createRow(context, item),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View content = body;
        if (scrollable) {
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(body);
            content = scrollView;
        }
        window_ = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window_.setOutsideTouchable(true);
        window_.showAsDropDown(anchor_);
    }

    public void dismiss() {
        if (window_ != null) {
            window_.dismiss();
        }
    }

    public boolean isShowing() {
        return window_ != null && window_.isShowing();
    }

    private View createRow(Context context, final ActionItem item) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight((int) (48 * density));
        row.setPadding((int) (12 * density), (int) (4 * density), (int) (12 * density), (int) (4 * density));
        TypedValue background = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            row.setBackgroundResource(background.resourceId);
        }

        if (item.icon_ != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(item.icon_);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density));
            lp.rightMargin = (int) (8 * density);
            row.addView(icon, lp);
        }

        TextView title = new TextView(context);
        title.setText(item.title_);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (item.status_ == ActionItem.STATUS_ON || item.status_ == ActionItem.STATUS_OFF) {
            ImageView mark = new ImageView(context);
            mark.setImageResource(item.status_ == ActionItem.STATUS_ON
                    ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
            mark.setContentDescription(item.status_ == ActionItem.STATUS_ON ? "on" : "off");
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) (8 * density);
            row.addView(mark, lp);
        }

        if (item.tag_ != null) {
            row.setTag(item.tag_);
        }
        row.setOnClickListener(item.listener_);
        return row;
    }
}
