/*
 * A LinearLayout that guesses, on each measure pass, whether the soft keyboard is open and reports
 * that guess through OnSoftKeyShownListener. It compares the height offered by the parent with the
 * screen height left below the top edge of the visible frame. The listener set with setListener
 * receives true when the gap exceeds 100 pixels.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * ソフトウェアキーボードの表示・非表示を検知するレイアウト
 */
public class DetectableSoftKeyLayout extends LinearLayout {
    /**
     * ソフトキーの表示状態
     */
    public interface OnSoftKeyShownListener {
        /** ソフトキー表示 */
        void onSoftKeyShown(boolean shown);
    }

    /** ソフトキーリスナ */
    private OnSoftKeyShownListener listener;
    /**
     * Constructor
     *
     * @param context コンテキスト
     * @param attrs xmlに記述した属性
     */
    public DetectableSoftKeyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ソフトキーリスナ設定
     *
     * @param listener ソフトキーリスナ
     */
    public void setListener(OnSoftKeyShownListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 変化後のレイアウトの高さを取得
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);

        // 表示領域のRect取得のためのActivityをcontext変数から取得
        Activity activity = (Activity) getContext();
        // 表示領域の四角形を取得
        Rect rect = new Rect();
        // The cast above requires the view to be inflated with an Activity context; the visible
        // frame's top is then taken as the status bar height.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // 表示領域のtop座標を取得
        int statusBarHeight = rect.top;

        // 画面の有効高さを取得
        int screenHeight = Common.getDisplayHeight(getContext()) - statusBarHeight;

        // アプリが使う領域のサイズが変化後のレイアウトのサイズより大きい場合はキーボードが出ている
        int diffHeight = screenHeight - newHeight;
        // Example: getDisplayHeight 1920 with rect.top 60 leaves 1860; a measured height of 1000
        // gives a gap of 860, reported as shown, while a gap of 100 or less reports hidden. The
        // listener runs on every measure, so it can receive the same value repeatedly.
        if (listener != null) {
            listener.onSoftKeyShown(diffHeight > 100);
        }

        // The callback runs first, and normal measuring then proceeds unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
