package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.os.Process;

import java.net.SocketTimeoutException;

import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * バナークリックログ送信クラス
 */
public class AdClickSender {
    private static final String NAME_APP = "app";
    private static final String NAME_LANG = "lang";
    private static final String NAME_DEV = "dev";
    private static final String NAME_DEV_ANDROID = "Android";

    /**
     * バナークリック送信
     *
     * @param context コンテキスト
     * @param APP_NAME アプリ名
     * @param id バナーID
     * @param LANGUAGE_TYPE 言語タイプ（0の場合は英語）
     */
    public static void send(final Context context, final CharSequence APP_NAME, final int id, final int LANGUAGE_TYPE) {
        // No log is sent without an app name; the check is made before the language or URL is
        // worked out.
        if (StringUtils.isEmpty(APP_NAME)) {
            return;
        }

        if (id < 0) {
            return;
        }

        // Only LANGUAGE_MODE_EN (0) maps to English; 1, 2 or any other value gives "ja".
        final String language = (LANGUAGE_TYPE == ResourceConverter.LANGUAGE_MODE_EN ? "en" : "ja");
        final String url = context.getString(R.string.bannerClickSendProductUrl);
        send(url, APP_NAME, id, language);
    }

    /**
     * バナークリック送信
     *
     * @param context コンテキスト
     * @param id バナーID
     */
    public static void sendFromContainer(final Context context, final int id) {
        if (id < 0) {
            return;
        }

        // Unlike send(Context, ...), the app name comes from resources and the language from
        // LocaleUtils, so only the id needs checking here.
        final CharSequence APP_NAME = context.getText(R.string.app_name);
        final String language = LocaleUtils.getLanguage();
        final String url = context.getString(R.string.bannerClickSendProductUrl);
        send(url, APP_NAME, id, language);
    }

    /**
     * JSON文字列作成
     *
     * @param APP_NAME アプリ名
     * @param id バナーID
     * @param language 言語
     * @return JSON文字列
     */
    private static String buildJSON(final CharSequence APP_NAME, final int id, final CharSequence language) {
        try {
            final JSONObject json = buildBodyJSON(APP_NAME, id, language);
            // The body is one form-style field whose value is the JSON object text, e.g.
            // JSON_smart_adclick={..."id":5...}.
            return "JSON_smart_adclick=" + json.toString();

        } catch (JSONException e) {
            // A null return makes the sender thread stop without posting anything.
            return null;
        }
    }

    /**
     * JSON作成
     *
     * @param APP_NAME アプリ名
     * @param id バナーID
     * @param language 言語
     * @return JSON
     */
    private static JSONObject buildBodyJSON(final CharSequence APP_NAME, final int id, final CharSequence language) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(NAME_APP, Common.unicodeEscape(APP_NAME.toString()));
        json.put("id", id);
        json.put(NAME_LANG, language);
        json.put(NAME_DEV, NAME_DEV_ANDROID);
        return json;
    }

    /**
     * バナークリック送信
     *
     * @param url URL
     * @param APP_NAME アプリ名
     * @param id バナーID
     * @param language 言語
     */
    public static void send(final String url, final CharSequence APP_NAME, final int id, final CharSequence language) {
        // The post runs on a new background-priority thread, so this method returns before
        // anything is sent and reports no result to the caller.
        new Thread(new Runnable() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                String json = buildJSON(APP_NAME, id, language);
                if (StringUtils.isEmpty(json)) {
                    return;
                }

                // A timeout is dropped silently; the click is neither retried nor reported.
                try {
                    HttpUtils.getStringUsingPost(url, json);

                } catch (SocketTimeoutException e) {
                }
            }
        }).start();
    }
}
