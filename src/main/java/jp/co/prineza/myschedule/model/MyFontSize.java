/*
 * Stores the chosen font size as an int in the private "model" SharedPreferences file and reads it
 * back, using FontUtil.FONT_SIZE_DEFAULT when nothing is stored.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.prineza.myschedule.model.util.FontUtil;

public class MyFontSize {

    /**
     * フォントサイズ設定キー
     */
    private static final String FONT_SIZE
            = "fontSize";

    /**
     * フォントサイズの設定を取得する。
     *
     * @param context アプリケーションコンテキスト
     * @return 設定したフォントサイズ
     */
    public static int getFontSize(Context context) {
        SharedPreferences sharedPreferences
                = context.getSharedPreferences("model", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(FONT_SIZE, FontUtil.FONT_SIZE_DEFAULT);
    }

    /**
     * 選択したフォントサイズを保存する。
     *
     * @param context アプリケーションコンテキスト
     * @param fontSize フォントサイズ
     */
    public static void saveFontSize(Context context, int fontSize) {

        SharedPreferences sharedPreferences
                = context.getSharedPreferences("model", Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread, so a getFontSize called right
        // afterwards sees the new value.
        sharedPreferences.edit().putInt(FONT_SIZE, fontSize).commit();
    }
}
