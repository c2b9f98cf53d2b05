/*
 * Draws one Drawable in every state and tints it with a fixed color while pressed. Both state
 * entries hold the same normal Drawable, so the pressed look comes only from the color filter that
 * onStateChange sets or clears.
 */
package jp.co.prineza.myschedule.resource;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import jp.co.prineza.myschedule.model.util.MyCompatUtils;

/**
 * このクラスはタップ中ステートのときに任意の色を割り当てて表示するStateListDrawableです。
 *
 */
public class PressedStateListDrawable extends StateListDrawable {

    private final int mPressedColor;

    /**
     * このクラスのコンストラクタです。
     *
     * @param normal        通常ステートに割り当てるDrawable
     * @param pressedColor  pressedに割り当てる色
     */
    public PressedStateListDrawable(Drawable normal, int pressedColor) {
        mPressedColor = pressedColor;
        // The pressed entry reuses the normal Drawable; the empty state set matches every other
        // state.
        addState(new int[]{android.R.attr.state_pressed}, normal);
        addState(new int[]{}, normal);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean isStatePressed = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                isStatePressed = true;
                break;
            }
        }

        if (isStatePressed) {
            MyCompatUtils.setColorFilter(this, mPressedColor);
        } else {
            clearColorFilter();
        }

        return super.onStateChange(states);
    }

    /**
     * Always reporting stateful makes views pass their state changes on, which the tinting in
     * onStateChange depends on.
     */
    @Override
    public boolean isStateful() {
        return true;
    }
}
