/*
 * Sends access-log records to the server on a background thread. Each public method first checks
 * whether the current event takes that log, then reads the user id and root post URL and quits
 * quietly if either is empty. It fills a string map, and send() posts "<key>" followed by the map
 * as a JSON object through HttpUtils.getStringUsingPost, ignoring the response.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.namecard.NameCardStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONオブジェクト送信ユーティリティ.
 */
public class JSONSender {
    private static final String PROGRAM = "program";
    private static final String PROGRAM_CHARGED = "program--CHARGED";
    private static final String SESSION = "session";
    private static final String SESSION_CHARGED = "session--CHARGED";

    /**
     * Logging is on only when the current event's initial DB version is 14 or higher.
     */
    public static boolean isEposLiveLogEvent(Context context) {
        final String eventCd = EventUtils.getEventCode(context);
        final int v = TrnEvent.getInitialDBVersion(context, eventCd);
        return v >= 14;
    }

    public static void sendEPosterDisplay(Context context, int programId) {
        if(isEposLiveLogEvent(context)) {
            sendEPosLivePaidSDisplay(context, 2, PROGRAM, programId);
        }
    }

    public static void sendLiveOndemandDisplay(Context context, int programId) {
        if(isEposLiveLogEvent(context)) {
            sendEPosLivePaidSDisplay(context, 6, SESSION, programId);
        }
    }

    /**
     * Unlike the two display methods above, neither paid-seminar method checks isEposLiveLogEvent
     * before sending.
     */
    public static void sendPaidSeminarSession(Context context, int sessionId) {
        sendEPosLivePaidSDisplay(context, 7, SESSION_CHARGED, sessionId);
    }

    public static void sendPaidSeminarEndai(Context context, int sessionId) {
        sendEPosLivePaidSDisplay(context, 7, PROGRAM_CHARGED, sessionId);
    }

    /**
     * The endpoint is the root URL plus "write_access_log", so the stored root must end with a
     * separator: a root ending in /api/ gives /api/write_access_log. loginType picks which login
     * id is sent as auth_id.
     */
    private static void sendEPosLivePaidSDisplay(Context context, int loginType, String _type, int id) {
        final String smartUid = SysLogin.getUserId(context);
        if (StringUtils.isEmpty(smartUid)) {
            return;
        }

        final String rootUrl = SysSettei.getPostUrl(context);
        if (StringUtils.isEmpty(rootUrl)) {
            return;
        }

        final String postUrl = rootUrl + "write_access_log";
        final String authId = NameCardStatus.getLoginId(context, loginType);

        Map<String, String> jsonMap = new HashMap<String, String>();
        jsonMap.put("smart_uid", smartUid);
        jsonMap.put("auth_id", authId);
        jsonMap.put("type", _type);
        jsonMap.put("target_id", Integer.toString(id));
        jsonMap.put("smart_language", ResourceConverter.getLanguageCode());

        send(postUrl, "JSON_smart_write_access_log=", jsonMap);
    }

    /**
     * Exhibition logging is on for an initial DB version of 12 or higher, or when
     * MySociety.isEventJSRM2020 accepts the event code.
     */
    public static boolean isTenjiDisplayLogEvent(Context context) {
        final String eventCd = EventUtils.getEventCode(context);
        return TrnEvent.getInitialDBVersion(context, eventCd) >= 12 || MySociety.isEventJSRM2020(eventCd);
    }

    public static void sendExhibitionDisplay(Context context, int exhibitionId) {
        if(!isTenjiDisplayLogEvent(context)) {
            return;
        }

        final String smartUid = SysLogin.getUserId(context);
        if (StringUtils.isEmpty(smartUid)) {
            return;
        }

        final String rootUrl = SysSettei.getPostUrl(context);
        if (StringUtils.isEmpty(rootUrl)) {
            return;
        }

        final String postUrl = rootUrl + "write_exhibition_access_log";

        Map<String, String> jsonMap = new HashMap<String, String>();
        jsonMap.put("smart_uid", smartUid);
        jsonMap.put("target_id", Integer.toString(exhibitionId));
        jsonMap.put("smart_language", ResourceConverter.getLanguageCode());
        jsonMap.put("auth_id", NameCardStatus.getLoginId(context, 9));

        send(postUrl, "JSON_smart_write_exhibition_access_log=", jsonMap);
    }

    /**
     * Returns at once and does nothing for an empty URL, an empty key or an empty map. Each call
     * starts its own thread, and any exception there is dropped, so a failed log never reaches the
     * caller.
     */
    public static void send(final String url, final String key, final Map<String, String> jsonMap) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(key) ||  jsonMap == null || jsonMap.isEmpty()) {
            return;
        }

        new Thread(new Runnable() {

            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                try {
                    // The post body is the key followed directly by the JSON text, for example
                    // JSON_smart_write_access_log={"smart_uid":...}.
                    String postStr = buildJSON(key, jsonMap);
                    HttpUtils.getStringUsingPost(url, postStr);
                } catch (final Exception e) {
                }
            }
    	}).start();
    }

    /**
     *
     * @param postName
     * @param jsonMap
     * @return JSON文字列、エラーの場合nullが返る
     */
    private static String buildJSON(final String postName, final Map<String, String> jsonMap) {
        // Returns null if building the JSON object throws JSONException.
        try {
            return postName + buildBodyJSON(jsonMap).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Each value passes through Common.unicodeEscape before it goes into the object; keys are used
     * as is.
     */
    private static JSONObject buildBodyJSON(Map<String, String> jsonMap) throws JSONException {

        final JSONObject jo = new JSONObject();

        for (Map.Entry<String, String> data : jsonMap.entrySet()) {
            jo.put(data.getKey(), Common.unicodeEscape(data.getValue()));
        }

        return jo;
    }
}
