/*
 * Opens an endai's e-poster using its trn_endai settings, either in the external browser or in
 * PosterVideoBrowserActivity in e-poster mode, and then reports the display through JSONSender.
 * The single entry point reads the first row from TrnEndai.getEposterInfo and parses the three
 * integer flags. It may append the web-ID query, then builds an intent from the reference type and
 * starts it. A missing row, an empty URL, a flag that cannot be parsed or an unknown reference
 * type ends the call quietly: nothing opens and no access report is sent.
 */
package jp.co.prineza.myschedule.common;

import android.app.Activity;
import android.content.Intent;

import androidx.collection.SparseArrayCompat;

import java.util.List;

import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.PosterVideoBrowserActivity;
import jp.co.prineza.myschedule.model.util.JSONSender;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * ePOSTERの表示に関する共通処理をまとめたクラス
 * Used for events whose initial DB version is 17 or higher: the URL and its display settings
 * come from trn_endai. The in-app view is the e-poster browser, as on the callers' other path.
 */
public class EposterCommon {

    /** 名刺交換ログイン種別（ePOSTER） */
    private static final int LOGIN_TYPE_E_POSTER = 2;

    /**
     * ePOSTERをWebViewまたはブラウザで表示する
     * @param activity
     * @param pkTrnEndai 演題ID
     */
    public static void showByWebViewOrBrowser2(Activity activity, int pkTrnEndai) {
        if (activity == null) {
            return;
        }

        // e_poster_url, reference_url_type, set_webid, show_close_dialog
        List<SparseArrayCompat<String>> items = TrnEndai.getEposterInfo(activity, pkTrnEndai);
        // Only the first row is read; an empty result means the endai has no e-poster info, so
        // nothing opens.
        if (items == null || items.isEmpty()) {
            return;
        }
        String url = items.get(0).get(TrnEndai.E_POSTER_URL_S_K, "");
        if (StringUtils.isEmpty(url)) {
            //ePOSTERのURLが無い場合は、処理させない
            return;
        }

        int showKubun;
        int urlKubun;
        boolean isFinishConfirm;
        // The three flags are parsed together, so one bad value such as "abc" in show_close_dialog
        // abandons the whole display rather than opening half-configured; a missing column falls
        // back to "0".
        try {
            showKubun = Integer.parseInt(items.get(0).get(TrnEndai.REFERENCE_URL_TYPE_I_K, "0"));
            urlKubun = Integer.parseInt(items.get(0).get(TrnEndai.SET_WEBID_I_K, "0"));
            isFinishConfirm = Integer.parseInt(items.get(0).get(TrnEndai.SHOW_CLOSE_DIALOG_I_K, "0"))
                    == TrnEndai.SHOW_CLOSE_DIALOG;
        } catch (NumberFormatException e) {
            return;
        }

        // The web-ID query (login type 2) is added before the switch, so the browser and the
        // in-app view both get it.
        if (urlKubun == TrnEndai.SET_WEBID) {
            url = Common.addWebIdQuery(activity, url, LOGIN_TYPE_E_POSTER);
        }

        Intent intent = null;
        switch (showKubun) {
            case TrnEndai.REFERENCE_TYPE_BROWSER:
                intent = UiUtils.createIntentBrowser(url);
                break;
            case TrnEndai.REFERENCE_TYPE_WEBVIEW:
                // The QA URL is built from the URL that may already carry the web-ID query; 2 is
                // the same value AbstractFragment passes on its other e-poster path.
                String qaUrl = Common.buildQAUrlWhenMicevirtual(activity, url, 2, pkTrnEndai);
                intent = PosterVideoBrowserActivity.createIntent(activity, url,
                        PosterVideoBrowserActivity.MODE_EPOSTER, isFinishConfirm, qaUrl);
                break;
            default:
                break;
        }
        // The access report is sent only when an intent was built, so an unknown reference type
        // logs nothing.
        if (intent != null) {
            activity.startActivity(intent);
            //ePOSTERアクセス送信
            JSONSender.sendEPosterDisplay(activity, pkTrnEndai);
        }
    }
}
