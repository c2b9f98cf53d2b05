/*
 * Provides a previous/next stepper over an integer value, bounded by a minimum and maximum and
 * moved by a fixed step. init inflates a layout holding the two buttons, wires their clicks to
 * countDown and countUp, reads range and styling attributes, and sets the value to the minimum.
 * Every value change goes through invalidateViewsAndCallback, which recomputes both buttons'
 * enabled states from the same bounds the step methods test and then notifies the listener. The
 * public styling setters only touch the two buttons and do nothing when a button was not found in
 * the layout.
 */
package jp.co.braretro.capagestepper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class CAPageStepperView extends RelativeLayout {

    /**
     * 値変更リスナー
     */
    public interface OnValueChangeListener {
        /**
         * ステッパー値変更時のコールバック
         *
         * @param view      view
         * @param newValue  変更された値
         */
        void onValueChenged(CAPageStepperView view, int newValue);
    }

    /** 戻るボタン */
    private TextView mPreButton;
    /** 次へボタン */
    private TextView mNextButton;

    /** 最大値(デフォルト: 3) */
    private final int MAX_DEFAULT = 3;
    /** 最小値(デフォルト: 1) */
    private final int MIN_DEFAULT = 1;
    /** 値の増分(デフォルト: 1) */
    private final int STEP_DEFAULT = 1;


    /** 現在の値 */
    private int mCurrentValue = 1;
    /**
     * Range state shared by the step methods and the enabled-state logic; init and setValues both
     * force min down to max and step to 0 when min exceeds max.
     */
    private int mMaxValue;
    private int mMinValue;
    private int mStepValue;
    /** 値変更リスナー */
    private OnValueChangeListener mListener;

    public CAPageStepperView(Context context) {
        super(context);
        init(null, 0);
    }

    public CAPageStepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CAPageStepperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The listener is released on detach, so a view that is detached and attached again
        // reports no changes until setOnValueChangeListener is called again.
        super.onDetachedFromWindow();
        // 解放
        mListener = null;
    }

    /**
     * 戻るボタンの画像をリソースから設定します
     *
     * @param resource 設定画像のリソース
     */
    public void setPreviousCompoundDrawablesWithIntrinsicBounds(@DrawableRes int resource) {
        if (mPreButton != null) {
            // The resource goes on the left with 0 for the other sides, which also removes any
            // top, right or bottom drawable the button had.
            mPreButton.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
        }
    }

    /**
     * 次へボタンの画像をリソースから設定します
     *
     * @param resource  設定画像のリソース
     */
    public void setNextCompoundDrawablesWithIntrinsicBounds(@DrawableRes int resource) {
        if (mNextButton != null) {
            // The resource goes on the right with 0 for the other sides, clearing any left, top or
            // bottom drawable.
            mNextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
        }
    }

    /**
     * 戻るボタンの画像を設定します
     *
     * @param drawable  設定画像
     */
    public void setPreviousCompoundDrawables(Drawable drawable) {
        if (mPreButton != null) {
            // setCompoundDrawables uses the drawable's current bounds, so setBounds must already
            // have been called on it, unlike the resource variants, which use intrinsic bounds.
            mPreButton.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * 次へボタンの画像を設定します
     *
     * @param drawable 設定画像
     */
    public void setNextCompoundDrawables(Drawable drawable) {
        if (mNextButton != null) {
            mNextButton.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * 戻るボタンのテキストを設定します
     *
     * @param text  設定テキスト
     */
    public void setPreviousText(CharSequence text) {
        if (mPreButton != null) {
            mPreButton.setText(text);
        }
    }

    /**
     * 戻るボタンのテキストをリソースから設定します
     *
     * @param resource  設定テキストのリソース
     */
    public void setPreviousText(@StringRes int resource) {
        if (mPreButton != null) {
            mPreButton.setText(resource);
        }
    }

    /**
     * 次へボタンのテキストを設定します
     *
     * @param text 設定テキスト
     */
    public void setNextText(CharSequence text) {
        if (mNextButton != null) {
            mNextButton.setText(text);
        }
    }

    /**
     * 次へボタンのテキストをリソースから設定します
     *
     * @param resource 設定テキストのリソース
     */
    public void setNextText(@StringRes int resource) {
        if (mNextButton != null) {
            mNextButton.setText(resource);
        }
    }

    /**
     * ボタンの背景画像を設定します
     *
     * @param resource 設定背景のリソース
     */
    public void setButtonsBackgroundResource(@DrawableRes int resource) {
        // The same background resource id is applied to both buttons.
        if (mPreButton != null) {
            mPreButton.setBackgroundResource(resource);
        }
        if (mNextButton != null) {
            mNextButton.setBackgroundResource(resource);
        }
    }

    /**
     * テキストの色を設定します
     *
     * @param colors 色
     */
    public void setTextsColor(ColorStateList colors) {
        if (mPreButton != null) {
            mPreButton.setTextColor(colors);
        }
        if (mNextButton != null) {
            mNextButton.setTextColor(colors);
        }
    }

    /**
     * テキストとアイコンの間のdrawableのpaddingをピクセル単位で指定します
     * @param padding 設定するpadding(px)
     */
    public void setTextsCompoundDrawablePadding(int padding) {
        if (mPreButton != null) {
            mPreButton.setCompoundDrawablePadding(padding);
        }
        if (mNextButton != null) {
            mNextButton.setCompoundDrawablePadding(padding);
        }
    }

    /**
     * 戻るボタンの有効状態を設定します
     *
     * @param enabled   設定する有効状態
     */
    public void setPreviousEnabled(boolean enabled) {
        // 直接有効状態の設定を行う
        if (mPreButton != null) {
            mPreButton.setEnabled(enabled);
        }
    }

    /**
     * 次へボタンの有効状態を設定します
     *
     * @param enabled 設定する有効状態
     */
    public void setNextEnabled(boolean enabled) {
        // 直接有効状態の設定を行う
        if (mNextButton != null) {
            mNextButton.setEnabled(enabled);
        }
    }

    /**
     * 現在の値を設定します
     *
     * @param value 設定する値
     */
    public void setValue(int value) {
    	// Returns without change when the view holds fewer than two children. The value is not
    	// clamped to the range: with max 3 and step 1, setValue(10) disables next, leaves previous
    	// enabled, and the listener receives 10.
    	if (getChildCount() < 2) return;
        mCurrentValue = value;
        // 描画関係の更新とコールバックを呼び出す
        invalidateViewsAndCallback();
    }

    /**
     * 最大値、最小値、増分値をまとめて設定します<br />
     * 最小値が最大値を越えた場合は最小値にこのメソッドで設定された最大値を設定し、増分値を0にします
     *
     * @param minValue  最小値
     * @param maxValue  最大値
     * @param stepValue 設定増分値
     */
    public void setValues(int minValue, int maxValue, int stepValue) {
        // Only stores the range; the current value and the buttons' enabled states stay as they
        // are until the next setValue or step. For example, min 5, max 3, step 2 is stored as min
        // 3, max 3, step 0.
        mMaxValue = maxValue;
        mMinValue = minValue;
        mStepValue = stepValue;
        if (mMinValue > mMaxValue) {
            mMinValue = mMaxValue;
            mStepValue = 0;
        }
    }

    /**
     * 値変更リスナーを設定します
     *
     * @param listener {@link OnValueChangeListener}を実装したListenerクラス
     */
    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    private void countDown() {
        // Steps down only when the result stays at or above the minimum: with min 1 and step 1, a
        // current value of 2 becomes 1, but 1 is left alone. With step 0 the test passes whenever
        // current is at least min, so the listener fires with an unchanged value.
        if ((mMinValue + mStepValue) <= mCurrentValue) {
            mCurrentValue -= mStepValue;
            // 描画関係の更新とコールバックを呼び出す
            invalidateViewsAndCallback();
        }
    }

    private void countUp() {
        // Steps up only when the result stays at or below the maximum: with max 3 and step 1, a
        // current value of 2 becomes 3 and then stays at 3.
        if ((mCurrentValue + mStepValue) <= mMaxValue) {
            mCurrentValue += mStepValue;
            // 描画関係の更新とコールバックを呼び出す
            invalidateViewsAndCallback();
        }
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Viewを追加する
        final Context context = getContext();
        // The buttons are looked up right after inflating; an absent id gives null, and every
        // method below checks for that.
        inflate(context, R.layout.capage_stepper_view, this);
        mPreButton = findViewById(R.id.previousBtn);
        mNextButton = findViewById(R.id.nextBtn);

        // 値設定
        setStepperClick();
        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.CAPageStepperView, defStyle, 0);
            // Missing attributes fall back to 3, 1 and 1.
            mMaxValue = typedArray.getInt(R.styleable.CAPageStepperView_maxValue, MAX_DEFAULT);
            mMinValue = typedArray.getInt(R.styleable.CAPageStepperView_minValue, MIN_DEFAULT);
            mStepValue = typedArray.getInt(R.styleable.CAPageStepperView_stepValue, STEP_DEFAULT);
            // Applies the same correction as setValues before setValue(mMinValue) starts the
            // stepper at a valid bound. With the defaults, current 1 leaves previous disabled (1+1
            // > 1) and next enabled (1+1 <= 3), and no callback fires because no listener is set
            // yet.
            if (mMinValue > mMaxValue) {
                mMinValue = mMaxValue;
                mStepValue = 0;
            }
            // 標準値を設定
            setValue(mMinValue);

            // 戻るボタンのテキストを設定
            if (typedArray.hasValue(R.styleable.CAPageStepperView_previousText)) {
                setPreviousText(typedArray.getText(R.styleable.CAPageStepperView_previousText));
            }
            // 次へボタンのテキストを設定
            if (typedArray.hasValue(R.styleable.CAPageStepperView_nextText)) {
                setNextText(typedArray.getText(R.styleable.CAPageStepperView_nextText));
            }
            // 戻るボタン画像を設定
            if (typedArray.hasValue(R.styleable.CAPageStepperView_drawablePrevious)) {
                // The resource id is passed on so the button loads the drawable with its intrinsic
                // bounds.
                setPreviousCompoundDrawablesWithIntrinsicBounds(typedArray.getResourceId(R.styleable.CAPageStepperView_drawablePrevious, 0));
            }
            // 次へボタン画像を設定
            if (typedArray.hasValue(R.styleable.CAPageStepperView_drawableNext)) {
                setNextCompoundDrawablesWithIntrinsicBounds(typedArray.getResourceId(R.styleable.CAPageStepperView_drawableNext, 0));
            }
            // ボタンの背景色
            if (typedArray.hasValue(R.styleable.CAPageStepperView_buttonsBackgroud)) {
                setButtonsBackgroundResource(typedArray.getResourceId(R.styleable.CAPageStepperView_buttonsBackgroud, 0));
            }
            //テキストの色
            if (typedArray.hasValue(R.styleable.CAPageStepperView_textsColor)) {
                setTextsColor(typedArray.getColorStateList(R.styleable.CAPageStepperView_textsColor));
            }
            //テキストとアイコンの間のdrawableのpadding
            if(typedArray.hasValue(R.styleable.CAPageStepperView_textsDrawablePadding)){
                // The dimension is converted to whole pixels before it is given to both buttons.
                setTextsCompoundDrawablePadding(typedArray.getDimensionPixelSize(R.styleable.CAPageStepperView_textsDrawablePadding, 0));
            }

        } finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    /**
     * 値変更時にViewの描画関係の更新をして、リスナーを呼び出す
     */
    private void invalidateViewsAndCallback() {
        // 戻ボタンの有効状態を設定
        if (mPreButton != null) {
            // These conditions mirror countDown and countUp exactly, so a button is enabled
            // precisely when its click would change the value or, with step 0, notify again.
            mPreButton.setEnabled((mMinValue + mStepValue) <= mCurrentValue);
        }
        // 次へボタンの有効状態を設定
        if (mNextButton != null) {
            mNextButton.setEnabled((mCurrentValue + mStepValue) <= mMaxValue);
        }
        // The listener runs after the enabled states are updated, so it already sees the buttons
        // matching the new value.
        if (mListener != null) {
            mListener.onValueChenged(this, mCurrentValue);
        }
    }

    /**
     * ステッパークリック時の設定をします
     */
    private void setStepperClick() {
        // 戻るボタン
        if (mPreButton != null) {
            // The click handlers call the private step methods, so clicks obey the same bounds
            // that decide the enabled states.
            mPreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    countDown();
                }
            });
        }
        // 次へボタン
        if (mNextButton != null) {
            mNextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    countUp();
                }
            });
        }
    }
}
