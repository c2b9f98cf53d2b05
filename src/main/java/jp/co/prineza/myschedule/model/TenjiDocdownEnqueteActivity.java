/*
 * Builds intents that open this web-content screen for an exhibitor, showing either its documents
 * (type 1) or its questionnaire (type 2), or an inquiry page given as a ready URL. It also builds
 * the URLs those pages load. getStartUrl assembles the docs or enquetes gateway URL from the
 * stored user id, the base URL, the current language and the web login id, and switches on the
 * inherited Type_ value. buildInquiryUrl assembles the separate exhibitors gateway URL. Each URL
 * builder gives up with an empty or null result when the user id or the base URL is missing.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 出展者レポジトリ・アンケートを表示するアクティビティクラスです。
 */
public class TenjiDocdownEnqueteActivity extends DocdownEnqueteActivity {

    /**
     * 出展者レポジトリ・アンケートを表示するアクティビティを起動するインテントを生成します。
     *
     * @param context コンテキスト 出展者レポジトリ・アンケートを表示するアクティビティを起動するアクティビティのコンテキスト
     * @param exhibitorId 出展者ID
     *
     * @return 「出展者レポジトリ・アンケートを表示するアクティビティ」を起動するインテント
     */
    public static Intent createTenjiDocumentIntent(Context context, int exhibitorId) {
        // A null context yields a null intent, so callers must check the result before calling
        // startActivity.
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, TenjiDocdownEnqueteActivity.class);
        // 出展者ドキュメントフラグを指定
        intent.putExtra("type", 1);

        intent.putExtra("id", exhibitorId);
        return intent;
    }

    /**
     * 出展者レポジトリ・アンケートを表示するアクティビティを起動するインテントを生成します。
     *
     * @param context コンテキスト 出展者レポジトリ・アンケートを表示するアクティビティを起動するアクティビティのコンテキスト
     * @param exhibitorId 出展者ID
     *
     * @return 「出展者レポジトリ・アンケートを表示するアクティビティ」を起動するインテント
     */
    public static Intent createTenjiEnqueteIntent(Context context, int exhibitorId) {
        // Same shape as the document intent; only the type extra differs.
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, TenjiDocdownEnqueteActivity.class);
        // 出展者アンケートによびだし
        intent.putExtra("type", 2);

        intent.putExtra("id", exhibitorId);
        return intent;
    }

    /**
     * 問い合わせ用のURLを指定して、出展者レポジトリを表示するアクティビティを起動するインテントを生成します。
     *
     * @param context コンテキスト 出展者レポジトリ・アンケートを表示するアクティビティを起動するアクティビティのコンテキスト
     * @param url 問い合わせ用URL
     *
     * @return 「出展者レポジトリ」を起動するインテント
     */
    public static Intent createInquiryIntent(Context context, String url) {
        // Returns null for a null context or an empty URL. Otherwise the URL becomes the intent
        // data, together with the document type.
        if (context == null || StringUtils.isEmpty(url)) {
            return null;
        }

        Intent intent = new Intent(context, TenjiDocdownEnqueteActivity.class);
        // 出展者レポジトリ(問い合わせ用)よびだし
        intent
            .setData(Uri.parse(url))
            .putExtra("type", 1);

        return intent;
    }

    @Override
    protected String getStartUrl(int exhibitorId) {
        String webLoginId = null;
        String deviceName = null;
        String languageName = null;

        String userId = SysLogin.getUserId(this);
        // An empty string, not null, signals failure here, unlike buildInquiryUrl, which returns
        // null.
        if (StringUtils.isEmpty(userId)) {
            // ユーザーIDが取得できない場合は処理を終了します
            return "";
        }

        String baseUrl = getBaseUrl(this);
        if (StringUtils.isEmpty(baseUrl)) {
            // ベースURLが取得できない場合は処理を終了します
            return "";
        }

        // 言語に応じたコードに変換
        languageName = ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA ? "ja" : "en";

        // URLで指定すべきパラメータをここに設定します
        deviceName = "appli";

        // WebのログインIDを取得します
        webLoginId = getWebLoginId();

        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        // Type_ 1 selects the docs path, and any other value selects enquetes. Example: with
        // exhibitor 42 and Type_ 2, the result is the base URL followed by
        // /enquetes/gateway?category=exhibitor&target_code=exhibitor--42&uid=…&device=appli&lang=…&loginid=…,
        // with the values encoded by Uri.Builder.
        String path = Type_ == 1 ? "docs" : "enquetes";

        builder
            .appendPath(path)
            .appendPath("gateway")
            .appendQueryParameter("category", "exhibitor")
            .appendQueryParameter("target_code", "exhibitor--" + exhibitorId)
            .appendQueryParameter("uid", userId)
            .appendQueryParameter("device", deviceName)
            .appendQueryParameter("lang", languageName)
            .appendQueryParameter("loginid", webLoginId);

        // Only the document page receives the action parameter and the title-bar colour code.
        if (Type_ == 1) {
            // 出展者ドキュメントのみ設定が必要
            builder
                .appendQueryParameter("action", "doc_list")
                .appendQueryParameter(
                    "bg_top",
                    ResourceUtils.getBarColorCode(this, 0, R.color.titleBarBackground));
        }

        return builder.build().toString();
    }

    /**
     * 問い合わせ用のURLを作成します。
     *
     * @param context コンテキスト
     * @param targetId 出展社のIDを指定します。
     *
     * @return 問い合わせ用のURL
     */
    public static String buildInquiryUrl(Context context, int targetId) {
        // Null, not an empty string, signals a missing user id or base URL here.
        String userId = SysLogin.getUserId(context);
        if (StringUtils.isEmpty(userId)) {
            return null;
        }

        String baseUrl = getBaseUrl(context);
        if (StringUtils.isEmpty(baseUrl)) {
            return null;
        }

        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();

        // 出展者レポジトリ(問い合わせ用)のURL
        builder
            .appendPath("exhibitors")
            .appendPath("gateway")
            .appendQueryParameter("uid", userId)
            .appendQueryParameter("target_id", Integer.toString(targetId))
            .appendQueryParameter("device", "appli")
            .appendQueryParameter("lang", ResourceConverter.getLanguageCode());

        return builder.build().toString();
    }

}
