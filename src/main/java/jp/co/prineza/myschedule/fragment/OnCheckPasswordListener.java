package jp.co.prineza.myschedule.fragment;

import androidx.fragment.app.DialogFragment;

/**
 * パスワードチェック時のリスナインターフェース.
 */
public interface OnCheckPasswordListener {

    /**
     * パスワードチェック成功時.
     * @param dialog
     * @param requestCode
     */
	public void onPasswordPassed(DialogFragment dialog, int requestCode);

    /**
     * パスワードチェック不一致時.
     * @param dialog
     * @param requestCode
     */
	public void onPasswordInvalid(DialogFragment dialog, int requestCode);

    /**
     * パスワードダイアログ取消時.
     * @param dialog
     * @param requestCode
     */
	public void onNegativeClick(DialogFragment dialog, int requestCode);
}
