/*
 * Builds request strings and URLs for Q&A web access and parses the user name response. All
 * methods are static; only getQAStartUrl reads stored settings (the user id, post-event URL and
 * login web id). Failure is reported by null from the name and tweet helpers and by "" from
 * getQAStartUrl.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.net.Uri;

import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QandAリクエストに関するクラスです。
 */
public class QandAUtils {
    public static final int FUNC_QA = 1; // QandA機能
    public static final int FUNC_MOVIE_SLIDE = 2; // 動画スライド機能
    /**
     * Sentinel passed to buildTweetUrl to leave the sequence number off.
     */
    public static final int NO_ENDAIID = Integer.MAX_VALUE; // endaiIDがない時

    /**
     * ユーザー名を取得するためのWEB側URLを取得
     */
    public static String getUrlOfUsername(Context context) {
        return context.getString(R.string.co_qaUserNameUrl);
    }

    /**
     * ユーザー名を取得するためのWEB側リクエストのメソッドが「JSON_smart_usersname=
     * @param email メールアドレス
     * @return JSON のURLクエリ部分のみ
     */
    public static String buildJSONOfUsernameReq(String email) {
        if (StringUtils.isEmpty(email)) {
            return null;
        }

        String queryItem = null;

        try {
            JSONObject jsonObject = new JSONObject();
            // For example, email "a@b" gives JSON_smart_usersname={"email":"a@b"}; the JSON is not
            // URL-encoded here.
            jsonObject.put("email", email);

            queryItem = "JSON_smart_usersname=" + jsonObject.toString();
        } catch (JSONException e) {
            return null;
        }

        return queryItem;
    }

    /**
     * ユーザー名を抽出します。
     * @param jsonStr
     * @return nullの場合はエラーです。
     */
    public static String getUsernameFromJsonRes(String jsonStr) {
        if (StringUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A missing status or name key throws JSONException and yields null, as does any
            // non-zero status.
            if (jsonObject.getInt("status") != 0) {
                return null; // エラー
            }

            String userName = jsonObject.getString("name");

            return userName;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @param questionerName 取得したユーザー名。取得できなかった場合はブランクが渡されることも想定する。
     * @param endaiId 末尾に付ける番号。NO_ENDAIIDの場合は付けない。
     * @return qaHostが空の場合はnullを返します。
     */
    public static String buildTweetUrl(String qaHost, String questionerName, int endaiId) {
        if (StringUtils.isEmpty(qaHost)) {
            return null;
        }

        // A null name becomes "", so the path still gets a username segment.
        questionerName = questionerName == null ? "" : questionerName;

        Uri.Builder builder = Uri.parse(qaHost).buildUpon();
        // appendPath percent-encodes the name, so spaces or slashes in it stay inside one segment.
        builder.appendPath("username")
                .appendPath(questionerName);

        // For example, name "taro" and endaiId 12 give <qaHost>/username/taro/seq/12; NO_ENDAIID
        // leaves the URL ending in "/seq/".
        return builder.build().toString() + "/seq/"
                + (endaiId != NO_ENDAIID ? Integer.toString(endaiId) : "");
    }


    /**
     * QandA起動URLを取得します。
     * @param context
     * @param funcId 1: QandA機能, 2: 動画スライドseminarId
     * @param programId
     * @param from 1 : JustAppli, 2： PrintBasket
     */
    public static String getQAStartUrl(Context context, int funcId, int programId, int from) {
        String userId = SysLogin.getUserId(context);
        if (StringUtils.isEmpty(userId)) {
            return ""; // エラー値
        }

        Uri stbUrl = SysSettei.getPostEventUrl(context);
        if (stbUrl == null) {
            return ""; // エラー値
        }

        String strProgramId = Integer.toString(programId);

        Uri.Builder builder = stbUrl.buildUpon();
        // Any funcId other than FUNC_QA, not just FUNC_MOVIE_SLIDE, selects type "program"; query
        // values are encoded by Uri.Builder.
        builder.appendPath("qa")
                .appendPath("gateway")
                .appendQueryParameter("type", funcId == FUNC_QA ? "session" : "program")
                .appendQueryParameter("program_id", strProgramId)
                .appendQueryParameter("uid", userId)
                .appendQueryParameter("lang", ResourceConverter.getLanguageCode());

        // 1: JustAppli
        if (from == 1) {
            // Every from value other than 1 takes the slide system branch, which fails with ""
            // when no login web id is stored.
            builder.appendQueryParameter("device", "appli");
        } else {
            String authId = SysSettei.getLoginWebId(context);
            if (StringUtils.isEmpty(authId)) {
                return ""; // エラー値
            }

            builder.appendQueryParameter("device", "slidesystem")
                    .appendQueryParameter("auth_id", authId)
                    .appendQueryParameter("call_from", "appli");
        }

        return builder.build().toString();
    }
}
