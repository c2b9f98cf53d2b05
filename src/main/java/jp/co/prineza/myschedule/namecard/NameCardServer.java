/*
 * Builds name-card server endpoints and JSON request bodies, and posts login and logout requests.
 * The login and logout endpoints append a path segment to a base URL from system settings.
 * postLoginAsync and postLogoutAsync check that URL, then the network, then the request body, and
 * hand the POST to RmsNameCardServerPostAsync, returning a status constant straight away. postUrl
 * and parseServerResponse turn a raw response into a tuple of local status, server status code and
 * message. getV2EndPoint maps service ids to the page path names used for the in-app web pages.
 */
package jp.co.prineza.myschedule.namecard;

import android.content.Context;
import android.net.Uri;

import jp.co.prineza.myschedule.asynctask.RmsNameCardServerPostAsync;
import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NameCardServer {

    /**
     * Local outcome codes. OK from the post methods means only that a request was started, and OK
     * in a postUrl tuple means the response was parsed.
     */
    public static final int ERROR = -1;
    public static final int OK = 1;
    public static final int NO_CONTROL_URL = 2;
    public static final int NO_INTERNET_CONNECTION = 3;

    public static final String UUID = "uuid";
    public static final String EVENT_ID = "eventId";
    public static final String LOGIN_ID = "loginId";

    public static final String LANG = "lang";
    public static final String SMOOTH = "smooth";
    public static final String QR_TRUE = "true";

    //region connect
    public static String getLoginEndPoint(Context context) {
        if (context == null)
            return null;

        // Returns null for a null context and an empty string when the setting is empty. Otherwise
        // the base URL gets a login path segment, so base becomes base/login.
        String url = SysSettei.getSysSettei(context, 57);
        return (StringUtils.isEmpty(url)) ? "" : Uri.parse(url).buildUpon().appendPath("login").build().toString();
    }
    //endregion connect

    private static final String STATUS_CODE = "statusCode";
    private static final String BODY = "body";
    private static final String MESSAGE = "message";

    public static final String STATUS_CODE_OK = "200";
    public static final String STATUS_CODE_NOT_FOUND = "404";
    public static final String STATUS_CODE_CONFLICT = "409";
    private static final String USER_ID = "userId";
    private static final String SERVICE_ID = "serviceId";

    private static final String LOCATION = "location";

    private static final String APP = "app";
    private static final String EXHIBITOR = "exhibitor"; // 出展社
    private static final String TEXTDL = "textdl"; // テキストDL
    private static final String SEMINAR = "seminar";
    private static final String LIVE = "live";
    private static final String ANY = "any";
    private static final String EPOS = "epos";

    /**
     * Same rules as getLoginEndPoint, but with a logout path segment.
     */
    public static String getLogoutEndPoint(Context context) {
        if (context == null)
            return null;

        String url = SysSettei.getSysSettei(context, 57);
        return (StringUtils.isEmpty(url)) ? "" : Uri.parse(url).buildUpon().appendPath("logout").build().toString();
    }

    //region server response access
    /**
     * ネームカードサーバーへアクセス
     *
     * @param url      アクセスするURL
     * @param appParam パラメータ
     * @return <Integer, String, String>で
     * <ul>
     * <li>結果の状態</li>
     * <li>サーバーからのステータスコード</li>
     * <li>サーバーからのメッセージ</li>
     * </ul>
     */
    public static Tuple3<Integer, String, String> postUrl(String url, String appParam) {
        // The first tuple element is OK only when the response parsed. A parse failure gives
        // (ERROR, "", "response parse error.") and any thrown exception gives (ERROR, "", its
        // message). The server's own code, such as 409, travels in the second element for the
        // caller to compare with the STATUS_CODE_* strings.
        try {
            String response = HttpUtils.getStringByPostJSON(url, appParam, "YOUR_API_KEY");
            Tuple2<String, String> r = parseServerResponse(response);
            return r != null ? Tuple3.of(OK, r.first, r.second)
                    : Tuple3.of(ERROR, "", "response parse error.");

        } catch (Exception e) {
            return Tuple3.of(ERROR, "", e.getMessage());
        }
    }

    /**
     * Expects {"statusCode": …, "body": {"message": …}}. An empty response, malformed JSON or a
     * missing statusCode returns null. A missing body or message keeps the status code and uses an
     * empty message.
     */
    public static Tuple2<String, String> parseServerResponse(String response) {
        if (StringUtils.isEmpty(response))
            return null;

        try {
            JSONObject json = new JSONObject(response);
            String statusCode = json.getString(STATUS_CODE);

            try {
                JSONObject body = json.getJSONObject(BODY);
                String message = body.getString(MESSAGE);

                return Tuple2.of(statusCode, message);
            } catch (JSONException e) {
                return Tuple2.of(statusCode, "");
            }
        } catch (JSONException e) {
            return null;
        }
    }
    //endregion server response access

    //region auto login

    /**
     * ネームカードサーバーへ保存済みのログインIDでログイン
     *
     * @param requesterContext パラメータ作成用Context
     * @param type             ログイン種別
     * @param requestCode      リクエスト識別番号
     * @param listener         リクエスト実行結果リスナー
     * @return OK、NO_CONTROL_URL、NO_INTERNET_CONNECTION、ERRORのいずれか
     */
    public static int postLoginAsync(Context requesterContext, OnNameCardServerPostListener listener, int type, int requestCode) {
        return postLoginAsync(requesterContext, listener, type, requestCode, null);
    }

    /**
     * Checks run in a fixed order, and the first failing one decides the code. A null context
     * gives ERROR, an unset base URL gives NO_CONTROL_URL, and no network gives
     * NO_INTERNET_CONNECTION. An unbuildable body gives ERROR. The overload without loginId passes
     * null, so the stored id for the type is used.
     */
    public static int postLoginAsync(Context requesterContext, OnNameCardServerPostListener listener, int type, int requestCode, String loginId) {
        String url = getLoginEndPoint(requesterContext);
        if (url == null)
            return ERROR;

        if (url.length() == 0)
            return NO_CONTROL_URL;

        if (!Common.isConnected(requesterContext))
            return NO_INTERNET_CONNECTION;

        String appParam = buildLoginAPIParam(requesterContext, type, loginId);
        if (StringUtils.isEmpty(appParam))
            return ERROR;

        new RmsNameCardServerPostAsync(listener, requestCode).request(1, url, appParam);

        return OK;
    }

    /**
     * True when the initial DB version recorded for the current event code is at least 19.
     */
    public static boolean isV2Event(Context context) {
        return TrnEvent.getInitialDBVersion(context, EventUtils.getEventCode(context)) >= 19;
    }

    public final static String V2_ENDPOINT_DIGITAL_POSTER = "digital-poster";
    public final static String V2_ENDPOINT_LIVE_STREAMING = "live-streaming";
    public final static String V2_ENDPOINT_LUNCHEON_SEMINAR = "luncheon-seminar";
    public final static String V2_ENDPOINT_TEXT_DOWNLOAD = "text-download";
    public final static String V2_ENDPOINT_PAID_SEMINAR = "paid-seminar";
    public final static String V2_ENDPOINT_EXHIBITOR = "exhibitor";
    public final static String V2_ENDPOINT_ANY_CONTENTS = "any-contents";

    /**
     * Unknown ids return an empty string, which makes getStartV2Url return an empty URL.
     */
    public static String getV2EndPoint(int serviceId) {
        switch (serviceId) {
            case 2:
                return V2_ENDPOINT_DIGITAL_POSTER;
            case 6:
                return V2_ENDPOINT_LIVE_STREAMING;
            case 1:
                return V2_ENDPOINT_LUNCHEON_SEMINAR;
            case 3:
                return V2_ENDPOINT_TEXT_DOWNLOAD;
            case 7:
                return V2_ENDPOINT_PAID_SEMINAR;
            case 9:
                return V2_ENDPOINT_EXHIBITOR;
            case 8:
                return V2_ENDPOINT_ANY_CONTENTS;
            default:
                return "";
        }
    }

    /**
     * ネームカードサーバーからログアウト
     *
     * @param requesterContext パラメータ作成用Context
     * @param type             ログイン種別
     * @param requestCode      リクエスト識別番号
     * @param loginId          ログアウトに使用するログインID。空のときは保存済みのログインIDを使用
     * @param listener         リクエスト実行結果リスナー
     * @return OK、NO_CONTROL_URL、NO_INTERNET_CONNECTION、ERRORのいずれか
     */
    public static int postLogoutAsync(Context requesterContext, OnNameCardServerPostListener listener, int type, int requestCode, String loginId) {
        // Same check order and return codes as postLoginAsync, but against the logout endpoint and
        // with the smaller logout body.
        String url = getLogoutEndPoint(requesterContext);
        if (url == null)
            return ERROR;

        if (url.length() == 0)
            return NO_CONTROL_URL;

        if (!Common.isConnected(requesterContext))
            return NO_INTERNET_CONNECTION;

        String appParam = buildLogoutAPIParam(requesterContext, type, loginId);
        if (StringUtils.isEmpty(appParam))
            return ERROR;

        new RmsNameCardServerPostAsync(listener, requestCode).request(1, url, appParam);

        return OK;
    }

    /**
     * Returns null when the event code, the login id (after falling back to the one stored for the
     * type) or the UUID is empty. The serviceId values here differ from the V2 path names: type 2
     * sends epos, not digital-poster.
     */
    public static String buildLoginAPIParam(Context context, int type, String loginId) {
        String eventCode = EventUtils.getChukanDBEventCode(context);
        if (StringUtils.isEmpty(eventCode))
            return null;

        if (StringUtils.isEmpty(loginId))
            loginId = NameCardStatus.getLoginId(context, type);

        if (StringUtils.isEmpty(loginId))
            return null;

        String uuid = Common.getUUID(context);
        if (StringUtils.isEmpty(uuid))
            return null;

        String serviceId = "";
        // Types without a case, such as 1, keep serviceId as an empty string, and the body is
        // still built.
        switch (type) {
            case 8:
                serviceId = ANY;
                break;
            case 6:
                serviceId = LIVE;
                break;
            case 7:
                serviceId = SEMINAR;
                break;
            case 2:
                serviceId = EPOS;
                break;
            case 9:
                serviceId = EXHIBITOR;
                break;
            case 3:
                serviceId = TEXTDL;
                break;
        }

        // For type 2 the body is
        // {"eventId":…,"userId":…,"uuid":…,"serviceId":"epos","location":"app"}.
        JSONObject json = new JSONObject();
        try {
            json.put(EVENT_ID, eventCode)
                    .put(USER_ID, loginId)
                    .put(NameCardServer.UUID, uuid)
                    .put(SERVICE_ID, serviceId)
                    .put(LOCATION, APP);

            return json.toString();

        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Logout sends only eventId and userId, with the same event code and login id fallback rules
     * as login.
     */
    private static String buildLogoutAPIParam(Context context, int type, String loginId) {
        String eventCode = EventUtils.getChukanDBEventCode(context);
        if (StringUtils.isEmpty(eventCode))
            return null;

        if (StringUtils.isEmpty(loginId))
            loginId = NameCardStatus.getLoginId(context, type);

        if (StringUtils.isEmpty(loginId))
            return null;

        JSONObject json = new JSONObject();
        try {
            json.put(EVENT_ID, eventCode)
                    .put(USER_ID, loginId);

            return json.toString();

        } catch (JSONException e) {
            return null;
        }
    }
    //endregion auto login
}
