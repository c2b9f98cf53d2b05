/*
 * A RecyclerView decoration that draws a supplied drawable as a full-width band below each visible
 * child, between the parent's left and right padding. The band is drawn below children whatever
 * orientation was passed to the constructor. The last visible child can optionally be left without
 * a divider.
 */
package jp.co.prineza.myschedule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Decor for recyclerview
 */
public class MyDividerItemDecoration extends DividerItemDecoration {
    private Drawable mDivider;
    private boolean  mIsLastDivider;

    /**
     * コンストラクタ
     *
     * @param context 接続コンテキスト
     * @param orientation orientation
     * @param isLastDvider 最終行にdividerを表示するかどうか
     * @param drawable drawable
     */
    public MyDividerItemDecoration(final Context context, final int orientation, final boolean isLastDvider, final Drawable drawable) {
        super(context, orientation);
        mDivider = drawable;
        mIsLastDivider = isLastDvider;
    }

    @Override
    public void onDraw(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state) {

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int itemSize;
        if (mIsLastDivider) {
            itemSize = parent.getChildCount();
        } else {
            // This counts the last visible child, not the last adapter item. For example, 5
            // children give 4 dividers. With no children the count is -1 and the loop does not
            // run.
            itemSize = parent.getChildCount() - 1;
        }

        for (int i = 0; i < itemSize; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams paramss = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each band starts under the child's bottom margin and is as tall as the drawable's
            // intrinsic height.
            int top = child.getBottom() + paramss.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }
}
