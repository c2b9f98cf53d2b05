/*
 * Reduces the default locale's language to "ja" or "en"; the JSPC variants return the same
 * results.
 */
package jp.co.prineza.myschedule.model.util;

import java.util.Locale;

/**
 * ロケール関連のユーティリティ.
 */
public class LocaleUtils {

    /**
     * 言語を取得, "ja"または"en".
     */
    public static String getLanguage(){
        // Any language other than Japanese maps to "en", so "fr" gives "en".
        return !"ja".equals(Locale.getDefault().getLanguage()) ? "en" : "ja";
    }

    /**
     * 言語はJapaneseか?.
     */
    public static boolean isJa(){
        return "ja".equals(getLanguage());
    }

    /**
     * JSPC用 言語を取得, "ja"または"en".
     */
    public static String getLanguageJSPC() {
        return getLanguage();
    }

    /**
     * JSPC用 言語はJapaneseか?.
     */
    public static boolean isJaJSPC() {
        return "ja".equals(getLanguageJSPC());
    }

}
