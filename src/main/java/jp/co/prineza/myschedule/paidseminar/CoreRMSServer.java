/*
 * Builds the URLs and request bodies used to authenticate a user for paid seminars and to call the
 * payment API, and performs the payment request. Both URLs grow from the same base URL held in
 * system setting 58: the login page adds app/seminar/login plus query parameters, and the payment
 * endpoint adds payment. The public postPaymentAsync is the main path: it splits the item codes,
 * resolves the endpoint with getPaymentEndPoint, builds the JSON body with buildPaymentAPIParam
 * and hands both to RmsNameCardServerPostAsync. postUrl is a blocking alternative that posts a
 * body to a given endpoint and folds every outcome into a Tuple3 whose first value is OK or ERROR.
 */
package jp.co.prineza.myschedule.paidseminar;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

import jp.co.prineza.myschedule.asynctask.RmsNameCardServerPostAsync;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.namecard.NameCardServer;
import jp.co.prineza.myschedule.namecard.NameCardStatus;
import jp.co.prineza.myschedule.namecard.OnNameCardServerPostListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreRMSServer {

    // ステータスコード
    public static final String STATUS_CODE_OK = "200";
    public static final String STATUS_CODE_NOT_FOUND = "404";
    public static final String STATUS_CODE_PAYMENT_REQUIRED = "402";

    // 戻り値
    public static final int OK = 1;
    /**
     * ERROR and NO_CONTROL_URL tell apart a request that could not be built from a missing base
     * URL in setting 58; OK only means the request was handed off.
     */
    public static final int ERROR = -1;
    public static final int NO_CONTROL_URL = 2;

    // パラメータキー
    private static final String EN = "en";
    private static final String JA = "ja";
    private static final String EVENT_ID = "eventId";
    private static final String USER_ID = "userId";
    private static final String LOGIN_ID = "login_id";
    private static final String LANG = "lang";
    private static final String UUID = "uuid";

    // リクエストパラメータ
    public static final String ITEM_CD = "itemCd";

    /**
     * 有料セミナー認証URLを作成
     *
     * @param context 画面Context
     * @param itemCds 商品コード,商品コード・・・
     * @return URL
     */
    @Nullable
    public static String getPaidSeminarAuthUrl(Context context, String itemCds) {
        // エラーの場合は、空文字
        if (context == null || StringUtils.isEmpty(itemCds)) {
            // Every failure path returns an empty string rather than null, so callers test for
            // emptiness.
            return "";
        }

        // 「有料セミナー認証」ダイレクトURL
        String seminarAuthUrl =
                SysSettei.getSysSettei(context, 58);
        if (StringUtils.isEmpty(seminarAuthUrl)) {
            return "";
        }

        // uuid取得
        String uuid = Common.getUUID(context);
        if (StringUtils.isEmpty(uuid)) {
            return "";
        }

        // イベントコード取得
        String eventCode = EventUtils.getEventCode(context);
        if (StringUtils.isEmpty(eventCode)) {
            return "";
        }

        // URL作成
        Uri.Builder urlBuilder = Uri.parse(seminarAuthUrl).buildUpon();
        // For item codes "A,B" the result is
        // <base>/app/seminar/login?uuid=…&itemCd=A%2CB&eventId=…&lang=ja, because
        // appendQueryParameter percent-encodes the comma; lang is en whenever
        // ResourceConverter.isJa() is false.
        urlBuilder.appendPath("app").appendPath("seminar").appendPath("login")
                .appendQueryParameter(UUID, uuid)
                .appendQueryParameter(ITEM_CD, itemCds)
                .appendQueryParameter(EVENT_ID, eventCode)
                .appendQueryParameter(LANG, ResourceConverter.isJa() ? JA : EN);
        // Name card status slot 7 decides the final form: status 1 returns the URL as built,
        // status 2 adds login_id, and any other status discards the built URL and returns an empty
        // string.
        int status = NameCardStatus.getStatus(context, 7);
        switch (status) {
            case 1:
                // 未認証
                return urlBuilder.build().toString();
            case 2:
                // 認証済み
                String loginId = NameCardStatus.getLoginId(context, 7);
                // login_id is appended last, so it follows lang in the query string.
                return urlBuilder.appendQueryParameter(LOGIN_ID, loginId).build().toString();
            default:
                // 使用できないステータスの場合は、空文字列返却
                return "";
        }
    }

    /**
     * 決済APIのエンドポイントURLを取得
     *
     * @param context 画面Context
     * @return URL
     */
    public static String getPaymentEndPoint(Context context) {
        // A null context gives null, but a missing base URL gives an empty string;
        // postPaymentAsync relies on this split to return ERROR or NO_CONTROL_URL.
        if (context == null) {
            return null;
        }
        String seminarAuthUrl =
                SysSettei.getSysSettei(context, 58);
        if (StringUtils.isEmpty(seminarAuthUrl)) {
            return "";
        }
        // The endpoint is the base URL with one extra path segment, for example <base>/payment.
        return Uri.parse(seminarAuthUrl).buildUpon().appendPath("payment").build().toString();
    }

    /**
     * Blocks the calling thread for the whole HTTP round trip. A null parse result becomes ERROR
     * with the text "response parse error.", and any exception becomes ERROR with its message,
     * which may be null. On success the two parsed response strings are passed through unchanged.
     */
    public static Tuple3<Integer, String, String> postUrl(@NonNull String endPoint,
                                                          @NonNull String body) {
        try {
            Tuple2<String, String> response = NameCardServer.parseServerResponse(
                    HttpUtils.getStringByPostJSON(endPoint, body,
                            "YOUR_SERVER_ACCESS_PASSPHRASE"));

            if (response == null) {
                return Tuple3.of(ERROR, "", "response parse error.");
            } else {
                return Tuple3.of(OK, response.first, response.second);
            }
        } catch (Exception e) {
            return Tuple3.of(ERROR, "", e.getMessage());
        }
    }

    /**
     * リクエストボディをビルドする
     *
     * @param context           画面Context
     * @param addressInfoPrefix アドレス情報の種別
     * @param itemCds           商品コード
     * @return リクエストボディ
     */
    @Nullable
    public static String buildPaymentAPIParam(Context context,
                                              int addressInfoPrefix, List<String> itemCds) {
        // An empty list is treated like a missing one, so no body is built without at least one
        // item code.
        if (context == null || itemCds == null || itemCds.size() == 0) {
            return null;
        }

        // イベントコード取得
        String eventCode = EventUtils.getChukanDBEventCode(context);
        if (StringUtils.isEmpty(eventCode)) {
            return null;
        }

        // ログインID取得
        String loginId = NameCardStatus.getLoginId(context, addressInfoPrefix);
        if (StringUtils.isEmpty(loginId)) {
            return null;
        }

        // For login id u1, codes [A, B] and event E1 the body carries userId "u1", itemCd
        // ["A","B"] as a JSON array, and eventId "E1".
        JSONObject jo = new JSONObject();
        try {
            jo.put(USER_ID, loginId)
                    .put(ITEM_CD, new JSONArray(itemCds))
                    .put(EVENT_ID, eventCode);
        } catch (JSONException e) {
            // A JSON error returns null, which postPaymentAsync turns into ERROR.
            return null;
        }

        return jo.toString();
    }

    /**
     * 決済処理を非同期処理で実行する
     *
     * @param context    画面Context
     * @param listener   コールバックリスナー
     * @param itemCdsStr 商品コード,商品コード・・・
     * @param requestId  リクエストコード
     * @return OK、ERROR、NO_CONTROL_URLのいずれか
     */
    public static int postPaymentAsync(Context context,
                                       OnNameCardServerPostListener listener, String itemCdsStr,
                                       int requestId) {

        if (context == null || StringUtils.isEmpty(itemCdsStr)) {
            return ERROR;
        }

        // String.split keeps inner empty entries and drops trailing ones: "A,,B" gives [A, "", B],
        // "A, B" keeps the leading space in " B", and "," gives an empty list, which the overload
        // below rejects with ERROR.
        return postPaymentAsync(context, listener, 7,
                Arrays.asList(itemCdsStr.split(",")), requestId);

    }

    private static int postPaymentAsync(Context context, OnNameCardServerPostListener listener,
                                        int addressInfoPrefix, List<String> itemCds,
                                        int requestId) {

        if (itemCds == null || itemCds.size() == 0) {
            return ERROR;
        }

        // The endpoint is resolved before the body, so a missing base URL yields NO_CONTROL_URL
        // even when the login id or event code would also be missing.
        String endPoint = getPaymentEndPoint(context);
        if (endPoint == null) {
            return ERROR;
        }

        if (endPoint.length() == 0) {
            return NO_CONTROL_URL;
        }

        // リクエストボディ
        String body = buildPaymentAPIParam(context, addressInfoPrefix, itemCds);
        if (StringUtils.isEmpty(body)) {
            return ERROR;
        }

        // The outcome reaches the listener tagged with requestId; the OK returned here only says
        // the request was started, not that the payment succeeded.
        RmsNameCardServerPostAsync async = new RmsNameCardServerPostAsync(listener, requestId);
        async.request(2, endPoint, body);

        return OK;
    }

}
