package jp.co.prineza.myschedule.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * プログレスダイアログ
 * The app's ProgressDialog; callers use the platform API (title, message, spinner style,
 * cancelable, show, dismiss).
 */
public class MyProgressDialog extends ProgressDialog {

    /**
     * コンストラクタ
     *
     * @param context 接続コンテキスト
     */
    public MyProgressDialog(Context context) {
        super(context);
    }
}
