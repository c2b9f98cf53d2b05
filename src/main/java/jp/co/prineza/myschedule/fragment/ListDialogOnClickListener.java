package jp.co.prineza.myschedule.fragment;

import android.content.DialogInterface;

/**
 * ListDialogFragment の項目選択リスナインターフェース.
 */
public interface ListDialogOnClickListener {

    /**
     * 項目選択時.
     * @param requestCode ダイアログ生成時のリクエストコード
     * @param dialog
     * @param which 選択された項目の位置
     */
    public void onClick(int requestCode, DialogInterface dialog, int which);
}
