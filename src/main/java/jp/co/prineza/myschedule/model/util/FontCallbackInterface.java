package jp.co.prineza.myschedule.model.util;

/**
 * 文字サイズ変更時のコールバックインターフェース.
 * FontUtil.setFontSize casts the activity to it and calls doToModifyFont after the size is saved.
 */
public interface FontCallbackInterface {

    /**
     * 文字サイズ変更後に画面へ反映する.
     */
    public void doToModifyFont();
}
