package jp.co.prineza.myschedule.asynctask;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Process;

import androidx.core.content.ContextCompat;

import java.util.concurrent.ExecutorService;

import jp.co.prineza.myschedule.model.Bookmark;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/*******************************************************************************
 * Description:演題のマイリストボタンの画像・文言・色を作成する非同期処理です。
 * The bookmark state of the endai is read and the button images are decoded off the main
 * thread, as MyResources.setMyListViewImageText builds them; the listener receives what
 * MyResources.setViewImgText takes.
 */
public class MyListDrawableAsync {

    /**
     * This is cleared after the first notification, so each instance calls onDrawableFinish at
     * most once.
     */
    private OnDrawableFinishListener mListener;

    /**
     * コールバックインターフェース<br>
     */
    public interface OnDrawableFinishListener {
        /**
         * マイリストボタンの表示内容を受け取ります。
         * @param results [0]通常時の画像、[1]タップ時の画像
         * @param textId 文言のリソースID
         * @param fontColor 文字色
         * @param bgState タップ時の文字色
         * @param isColorSeq ボタンを有効にするか
         */
        void onDrawableFinish(Drawable[] results, int textId, int fontColor, int bgState, boolean isColorSeq);
    }

    /**
     * コンストラクタです
     *
     * @param listener 処理した後、コールバックを呼び出します。
     */
    public MyListDrawableAsync(final OnDrawableFinishListener listener) {
        super();
        mListener = listener;
    }

    /**
     * マイリストボタンの表示内容を作成する<br>
     *
     * @param activity 別スレッドでDBと画像を読むために必要
     * @param endaiId 演題ID
     * @param asyncManager スレッド管理クラス
     * @param handler onDrawableFinish()を呼び出すため(目的:View操作をメインスレッドで実施)
     * @return Result Code(0：成功/ -1：エラー)
     */
    public int createDrawables(final Activity activity, final int endaiId,
            final ExecutorService asyncManager, final Handler handler) {

        // 引数チェック
        if (activity == null || asyncManager == null || handler == null) {
            return -1;
        }

        asyncManager.execute(new Runnable() {
            @Override
            public void run() {

                // スレッドの優先度をバックグランドに設定する
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // 登録状態の取得
                boolean isBookmarked;
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
                SQLiteDatabase db = null;
                try {
                    db = helper.getReadableDatabase();
                    isBookmarked = Bookmark.isEndaiBookmarked(endaiId, db);
                } finally {
                    if (db != null) {
                        helper.close();
                    }
                }

                Drawable drawable;
                Drawable drawableTap;
                int textResId;
                int textColor;
                int textTapColor;
                if (isBookmarked) {
                    // 登録済み（MYLIST_BUTTON_ON）
                    Drawable bmp = ResourceUtils.getToReduceDrawableFromImgDir(activity, "btn_bookmark_on.png");
                    Drawable bmpTap = ResourceUtils.getToReduceDrawableFromImgDir(activity, "btn_bookmark_on_tap.png");
                    if (bmp != null) {
                        drawable = MyResources.getMyListDrawable(activity, bmp);
                        drawableTap = MyResources.getMyListDrawable(activity, bmpTap);
                    } else {
                        drawable = MyResources.getMyListDrawable(activity, R.drawable.btn_bookmark_off_gray);
                        drawableTap = MyResources.getMyListDrawable(activity, R.drawable.btn_bookmark_off_gray);
                    }
                    textColor = ResourceUtils.getBarColor(activity, 1, ContextCompat.getColor(activity, R.color.myListBtnOn));
                    textTapColor = ResourceUtils.getBarColor(activity, 3, ContextCompat.getColor(activity, R.color.myListBtnOnTap));
                    textResId = R.string.ja_unRegistermylist;
                } else {
                    // 未登録（MYLIST_BUTTON_OFF）
                    drawable = MyResources.getMyListDrawable(activity, R.drawable.btn_bookmark_off);
                    drawableTap = MyResources.getMyListDrawable(activity, R.drawable.btn_bookmark_off_tap);
                    textColor = ContextCompat.getColor(activity, R.color.white);
                    textTapColor = ContextCompat.getColor(activity, R.color.myListBtnTextTap);
                    textResId = R.string.ja_registermylist;
                }

                notifyResult(new Drawable[] {drawable, drawableTap}, textResId, textColor,
                        textTapColor, true, handler);
            }
        });
        return 0;
    }

    /**
     * 処理結果をメインスレッドで通知する。
     */
    private void notifyResult(final Drawable[] results, final int textId, final int fontColor,
            final int bgState, final boolean isColorSeq, final Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Like setMyListViewImageText, nothing is set when the image could not be made.
                if (mListener != null && results[0] != null) {
                    mListener.onDrawableFinish(results, textId, fontColor, bgState, isColorSeq);
                }
                mListener = null;
            }
        });
    }
}
