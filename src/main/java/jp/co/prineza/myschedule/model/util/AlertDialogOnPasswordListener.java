package jp.co.prineza.myschedule.model.util;

/**
 * 学会パスワードダイアログのリスナインターフェース (GakkaiPasswordChecker).
 */
public interface AlertDialogOnPasswordListener {

    /**
     * パスワードチェック成功時（入力済みの場合も含む）.
     */
    public void onDialogPasswordPassed();

    /**
     * パスワードチェック不一致時.
     */
    public void onDialogPasswordInvalid();

    /**
     * パスワードダイアログ取消時.
     */
    public void onDialogNegativeClick();
}
