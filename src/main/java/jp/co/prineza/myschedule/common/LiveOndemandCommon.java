/*
 * Opens a session's live or on-demand stream either in the external browser or in
 * WebViewBrowserActivity, then reports the view through JSONSender. In showByWebViewOrBrowser the
 * caller supplies the type and URL, and the web-ID query is always added. In
 * showByWebViewOrBrowser2 the URL and flags come from TrnSession.getLiveOndemandInfo, and the
 * query is added only when set_webid is 1. Both send the in-app case through createWebViewIntent
 * and end in start, the only place that launches and logs.
 */
package jp.co.prineza.myschedule.common;

import android.app.Activity;
import android.content.Intent;

import androidx.collection.SparseArrayCompat;

import java.util.List;

import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.WebViewBrowserActivity;
import jp.co.prineza.myschedule.model.util.JSONSender;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * ライブ・オンデマンド配信の表示に関する共通処理をまとめたクラス
 * The item opens in the in-app WebViewBrowserActivity or in the browser, as
 * PaidSeminarCommon.showBy* does, and the view is logged (write_access_log).
 */
public class LiveOndemandCommon {

    /** 名刺交換ログイン種別（音声・ライブ配信） */
    private static final int LOGIN_TYPE_LIVE = 6;

    /**
     * 配信URLをWebViewまたはブラウザで表示する（初期DBバージョン17未満のイベント）
     * @param activity
     * @param relatedWebsitesType 1=ブラウザ(ライブ)、2=WebView(ライブ)、3=WebView(オンデマンド)
     * @param url 配信URL（trn_session.related_websites）
     * @param pkTrnSession セッションID
     */
    public static void showByWebViewOrBrowser(Activity activity,
                                              int relatedWebsitesType,
                                              String url,
                                              int pkTrnSession) {
        // A null activity or an empty URL ends the call before the web-ID query is built or the DB
        // is read.
        if (activity == null) {
            return;
        }
        if (StringUtils.isEmpty(url)) {
            return;
        }

        // On this path the web-ID query (login type 6) is added for every display type, unlike in
        // showByWebViewOrBrowser2.
        url = Common.addWebIdQuery(activity, url, LOGIN_TYPE_LIVE);

        // The close-confirmation flag is read from trn_session even for the browser type, which
        // does not use it.
        boolean isFinishConfirm =
                TrnSession.getShowCloseDialog(activity, pkTrnSession) == TrnSession.SHOW_CLOSE_DIALOG;

        Intent intent = null;
        // Types 2 (live) and 3 (on-demand) share the same WebView intent; any other value leaves
        // intent null, so start neither launches nor logs.
        switch (relatedWebsitesType) {
            case TrnSession.LIVE_BROWSER:
                intent = UiUtils.createIntentBrowser(url);
                break;
            case TrnSession.LIVE_WEBVIEW:
            case TrnSession.ONDEMAND_WEBVIEW:
                intent = createWebViewIntent(activity, url, pkTrnSession, isFinishConfirm);
                break;
            default:
                break;
        }
        start(activity, intent, pkTrnSession);
    }

    /**
     * 配信URLをWebViewまたはブラウザで表示する（初期DBバージョン17以上のイベント）
     * The URL and its display settings are read from trn_session (live_ondemand_url,
     * reference_url_type, set_webid, show_close_dialog).
     * @param activity
     * @param pkTrnSession セッションID
     */
    public static void showByWebViewOrBrowser2(Activity activity, int pkTrnSession) {
        if (activity == null) {
            return;
        }

        // Only the first row is used; no row means there is no stream info for this session, and
        // the call returns.
        List<SparseArrayCompat<String>> items = TrnSession.getLiveOndemandInfo(activity, pkTrnSession);
        if (items == null || items.isEmpty()) {
            return;
        }
        String url = items.get(0).get(TrnSession.LIVE_ONDEMAND_URL_S_K, "");
        if (StringUtils.isEmpty(url)) {
            //配信URLが無い場合は、処理させない
            return;
        }

        int showKubun;
        int urlKubun;
        boolean isFinishConfirm;
        // Columns absent from the row default to "0"; a non-numeric value in any of the three
        // aborts the display.
        try {
            showKubun = Integer.parseInt(items.get(0).get(TrnSession.REFERENCE_URL_TYPE_I_K, "0"));
            urlKubun = Integer.parseInt(items.get(0).get(TrnSession.SET_WEBID_I_K, "0"));
            isFinishConfirm = Integer.parseInt(items.get(0).get(TrnSession.SHOW_CLOSE_DIALOG_I_K, "0"))
                    == TrnSession.SHOW_CLOSE_DIALOG;
        } catch (NumberFormatException e) {
            return;
        }

        // A set_webid of 1 adds the web-ID query; any other value leaves the stored URL unchanged.
        if (urlKubun == 1) {
            url = Common.addWebIdQuery(activity, url, LOGIN_TYPE_LIVE);
        }

        Intent intent = null;
        // A type that matches no case leaves intent null, and start then does nothing.
        switch (showKubun) {
            case TrnSession.REFERENCE_TYPE_BROWSER:
                intent = UiUtils.createIntentBrowser(url);
                break;
            case TrnSession.REFERENCE_TYPE_WEBVIEW:
            case TrnSession.ONDEMAND_WEBVIEW:
                intent = createWebViewIntent(activity, url, pkTrnSession, isFinishConfirm);
                break;
            default:
                break;
        }
        start(activity, intent, pkTrnSession);
    }

    /**
     * Builds the in-app viewer intent with a QA URL derived from the stream URL, passing 1 where
     * the e-poster callers pass 2; of the positional arguments, only isFinishConfirm varies per
     * session.
     */
    private static Intent createWebViewIntent(Activity activity, String url, int pkTrnSession,
                                              boolean isFinishConfirm) {
        String qaUrl = Common.buildQAUrlWhenMicevirtual(activity, url, 1, pkTrnSession);
        return WebViewBrowserActivity.createIntent(activity, url, "", true, true, false, false,
                isFinishConfirm, qaUrl);
    }

    /**
     * Launch and access report go together: a null intent skips both, so a report is never sent
     * for a view that did not open.
     */
    private static void start(Activity activity, Intent intent, int pkTrnSession) {
        if (intent != null) {
            activity.startActivity(intent);
            //ライブオンデマンドアクセス送信
            JSONSender.sendLiveOndemandDisplay(activity, pkTrnSession);
        }
    }
}
