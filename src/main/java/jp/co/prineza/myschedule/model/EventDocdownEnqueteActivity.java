/*
 * Opens an event web page inside a WebView, either the document-download page or the enquete page,
 * depending on the "type" extra set by the two factory methods. getStartUrl turns the login and
 * settings data into the gateway URL the page starts at. It branches on the Type_ field inherited
 * from the base class, not on its own type parameter.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class EventDocdownEnqueteActivity extends DocdownEnqueteActivity {

    /**
     * Returns null when context is null. Extra "type" TYPE_DOCUMENT_DOWNLOAD marks the document
     * variant; getStartUrl takes the docs path for it.
     */
    public static Intent createEventDocumentIntent(Context context) {
        if (context == null) return null;
        Intent intent = new Intent(context, EventDocdownEnqueteActivity.class);
        intent.putExtra("type", TYPE_DOCUMENT_DOWNLOAD);

        return intent;
    }

    /**
     * Extra "type" TYPE_ENQUETE marks the enquete variant, which uses the enquetes path.
     */
    public static Intent createEventEnqueteIntent(Context context) {
        if (context == null) return null;
        Intent intent = new Intent(context, EventDocdownEnqueteActivity.class);
        intent.putExtra("type", TYPE_ENQUETE);

        return intent;
    }

    @Override
    protected String getStartUrl(int type) {

        // No logged-in user id means an empty start URL, so nothing user-specific is built.
        String UserId = SysLogin.getUserId(this);
        if(StringUtils.isEmpty(UserId)){
            return "";
        }

        // An empty base URL also yields an empty string rather than a relative or partial URL.
        String baseUrl = getBaseUrl(this);
        if(StringUtils.isEmpty(baseUrl)){
            return "";
        }

        String actUrl = "";
        String device = "appli";
        String lang = "";
        // Only the Japanese mode gives "ja"; every other language mode falls back to "en".
        if(ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA){
            lang = "ja";
        }
        else{
            lang = "en";
        }

        String code;
        // A null first path segment becomes "", so target_code is then just "_".
        code = SysSettei.getPostUrlFirstPathSegment(this);
        if(code==null){
            code = "";
        }

        Uri.Builder DocumentDown;
        DocumentDown = Uri.parse(baseUrl).buildUpon();

        // Example for the document type with base "B":
        // B/docs/gateway?category=congress&target_code=_X&uid=U&device=appli&lang=ja&loginid=L.
        // The enquete type gives the same URL with "enquetes" in place of "docs".
        DocumentDown.appendPath(Type_ == TYPE_DOCUMENT_DOWNLOAD ? "docs" : "enquetes")
                .appendPath("gateway")
                .appendQueryParameter("category", "congress")
                .appendQueryParameter("target_code", "_" + code)
                .appendQueryParameter("uid", UserId)
                .appendQueryParameter("device", device)
                .appendQueryParameter("lang", lang)
                .appendQueryParameter("loginid", getWebLoginId());

        // Only the document variant adds action=doc_list and bg_top, the title bar colour code
        // passed to the page.
        if(Type_ == TYPE_DOCUMENT_DOWNLOAD) {
            DocumentDown.appendQueryParameter("action", "doc_list")
                    .appendQueryParameter("bg_top", ResourceUtils.getBarColorCode(this, 0, R.color.titleBarBackground));
        }
        actUrl = DocumentDown.build().toString();

        return actUrl;
    }

    @Override
    protected String getDocumentDownloadTitle() {
        return ResourceConverter.convertString(this, ResourceConverter.STRING_INFORMATION_BOARD, R.string.ja_informationBoard);
    }

}
