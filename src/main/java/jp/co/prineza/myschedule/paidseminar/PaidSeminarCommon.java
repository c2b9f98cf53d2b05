/*
 * Opens paid seminar content for a session or a speech, either in an external browser (display
 * mode 1) or in the in-app WebViewBrowserActivity (mode 2); any other mode starts nothing. There
 * are two entry paths. showByWebViewOrBrowser takes the mode and URL from the caller, always adds
 * the web id query for slot 7, and reads the close-dialog flag from TrnSession or TrnEndai.
 * showByWebViewOrBrowser2 reads the mode, URL, URL kind and close-dialog flag from the first
 * reference-info row, and adds the web id only when the URL kind is 1. getThub separately chooses
 * the thumbnail file name for a video, depending on connectivity.
 */
package jp.co.prineza.myschedule.paidseminar;

import android.content.Context;
import android.content.Intent;

import androidx.collection.SparseArrayCompat;

import java.util.List;

import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.WebViewBrowserActivity;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * 有料セミナーWEB認証に関する共通処理をまとめたクラス
 *
 */
public class PaidSeminarCommon {
    /**
     * Does nothing for a null context or an empty URL; otherwise the web id query is added before
     * the call is routed to the session or speech variant.
     */
    public static void showByWebViewOrBrowser(Context context,
                                              int paidSeminarUrlShowKubun,
                                              String url,
                                              boolean isSession,
                                              int sessionOrSpeechId) {
        if (context == null) {
            return;
        }
        if (StringUtils.isEmpty(url)) {
            return;
        }

        url = Common.addWebIdQuery(context, url, 7);

        if (isSession) {
            showBySession(context, paidSeminarUrlShowKubun, url, sessionOrSpeechId);
        } else {
            showByEndai(context, paidSeminarUrlShowKubun, url, sessionOrSpeechId);
        }
    }

    /**
     * Context is not checked here, because both targets return early on a null context.
     */
    public static void showByWebViewOrBrowser2(Context context,
                                               boolean isSession,
                                               int sessionOrSpeechId) {
        if (isSession) {
            showBySession2(context, sessionOrSpeechId);
        } else {
            showByEndai2(context, sessionOrSpeechId);
        }
    }


    /**
     * An empty video name gives an empty string. When online, the given thumbnail is returned (or
     * an empty string if it is null). When offline, the given thumbnail is ignored and a fixed
     * placeholder name is chosen by isHLS.
     */
    public static String getThub(Context context, String videoFileName, String thumbNailFile, boolean isHLS) {
        if (StringUtils.isEmpty(videoFileName)) {
            return "";
        }

        String thubFile = thumbNailFile != null ? thumbNailFile : "";
        if (Common.isConnected(context)) {
            return thubFile;
        } else {
            //オフライン
            return isHLS ? "nothumbnail_live_ondemand.png" : "nothumbnail_poster_video.png";
        }
    }

    /**
     * Mode 1 opens the URL in a browser intent. Mode 2 opens it in the WebView with a Q&A URL
     * built for kind 1, and shows the close dialog only when TrnSession reports exactly 1 for this
     * session.
     */
    public static void showBySession(Context context,
                                     int paidSeminarUrlShowKubun,
                                     String url,
                                     int sessionId) {
        Intent intent = null;
        switch (paidSeminarUrlShowKubun) {
            case 1:
                intent = UiUtils.createIntentBrowser(url);
                break;
            case 2:
                String showUrl1 =
                        Common.buildQAUrlWhenMicevirtual(context, url, 1, sessionId);

                // The page URL and the separately built Q&A URL are both passed, so the WebView
                // receives the original URL even when a Q&A URL is derived from it.
                intent = WebViewBrowserActivity.createpPaidSeminarIntent(context, url, true, false, false,
                        TrnSession.getShowCloseDialog(context, sessionId) == 1,
                        showUrl1);
                break;
            default:
                break;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Same routing as showBySession, but the Q&A URL uses kind 2 and the close-dialog flag comes
     * from TrnEndai for the speech.
     */
    public static void showByEndai(Context context,
                                   int paidSeminarUrlShowKubun,
                                   String url,
                                   int speechId) {
        Intent intent = null;
        switch (paidSeminarUrlShowKubun) {
            case 1:
                intent = UiUtils.createIntentBrowser(url);
                break;
            case 2:
                String showUrl1 =
                        Common.buildQAUrlWhenMicevirtual(context, url, 2, speechId);
                intent = WebViewBrowserActivity.createpPaidSeminarIntent(context, url, true, false, false,
                        TrnEndai.getShowCloseDialog(context, speechId) == 1,
                        showUrl1);
                break;
            default:
                break;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Only the first reference row is used. Column 2 marks a paid seminar, column 3 holds the
     * display mode, column 1 the URL kind, column 5 the close-dialog flag and column 6 the URL.
     */
    private static void showBySession2(Context context,
                                       int sessionId) {
        if (context == null) {
            return;
        }

        List<SparseArrayCompat<String>> items = TrnSession.getReferenceInfo(context, sessionId);
        if (items == null || items.isEmpty()) {
            return;
        }
        if (StringUtils.isEmpty(items.get(0).get(2))) {
            //有料セミナーでない場合は、処理させない
            return;
        }

        int paidSeminarUrlShowKubun;
        int urlKubun;
        boolean ShowCloseDialog;
        try {
            // Missing columns default to "0", which leads to mode 0 and no screen; any non-numeric
            // value aborts silently through the catch.
            paidSeminarUrlShowKubun = Integer.parseInt(items.get(0).get(3, "0"));
            urlKubun = Integer.parseInt(items.get(0).get(1, "0"));
            ShowCloseDialog = Integer.parseInt(items.get(0).get(5, "0")) == 1;
        } catch (NumberFormatException e) {
            return;
        }

        String url = items.get(0).get(6, "");
        // The web id query is added only when the URL kind is 1; other kinds open the stored URL
        // as is.
        if (urlKubun == 1) {
            url = Common.addWebIdQuery(context, url, 7);
        }


        Intent intent = null;
        switch (paidSeminarUrlShowKubun) {
            case 1:
                intent = UiUtils.createIntentBrowser(url);
                break;
            case 2:
                String showUrl1 =
                        Common.buildQAUrlWhenMicevirtual(context, url, 1, sessionId);

                intent = WebViewBrowserActivity.createpPaidSeminarIntent(context, url, true, false, false,
                        ShowCloseDialog,
                        showUrl1);
                break;
            default:
                break;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Mirrors showBySession2 for a speech, except that the URL comes from column 4 and the Q&A URL
     * uses kind 2.
     */
    public static void showByEndai2(Context context,
                                    int speechId) {
        if (context == null) {
            return;
        }

        List<SparseArrayCompat<String>> items = TrnEndai.getReferenceInfo(context, speechId);
        if (items == null || items.isEmpty()) {
            return;
        }
        if (StringUtils.isEmpty(items.get(0).get(2))) {
            //有料セミナーでない場合は、処理させない
            return;
        }

        int paidSeminarUrlShowKubun;
        int urlKubun;
        boolean ShowCloseDialog;
        try {
            paidSeminarUrlShowKubun = Integer.parseInt(items.get(0).get(3, "0"));
            urlKubun = Integer.parseInt(items.get(0).get(1, "0"));
            ShowCloseDialog = Integer.parseInt(items.get(0).get(5, "0")) == 1;
        } catch (NumberFormatException e) {
            return;
        }

        // Speech rows keep the URL in column 4, whereas session rows keep it in column 6.
        String url = items.get(0).get(4, "");
        if (urlKubun == 1) {
            url = Common.addWebIdQuery(context, url, 7);
        }


        Intent intent = null;
        switch (paidSeminarUrlShowKubun) {
            case 1:
                intent = UiUtils.createIntentBrowser(url);
                break;
            case 2:
                String showUrl = Common.buildQAUrlWhenMicevirtual(context, url, 2, speechId);
                intent = WebViewBrowserActivity.createpPaidSeminarIntent(context, url, true, false, false,
                        ShowCloseDialog,
                        showUrl);
                break;
            default:
                break;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

}
