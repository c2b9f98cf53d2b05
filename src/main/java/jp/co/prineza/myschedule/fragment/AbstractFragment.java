/*
 * Shows one abstract as HTML in a WebView and runs the e-poster access and abstract-PDF download
 * that the hosting AbstractsActivity triggers. onViewCreated calls showAbstract, which reads the
 * endai row joined with session, schedule and room, fills the template placeholders and loads the
 * page with the image folder as base URL. The page calls back through CustomClient for link
 * schemes and through the "Android" interface for charts. E-poster taps go through showEPoster and
 * the name-card or password checks before startEPosterActivity. The PDF path runs
 * startCreatePdfUrl, the HTTP reply, the save picker and then the download in
 * FileDownloadShowViewModel, whose status LiveData drives the progress dialog and the final
 * result.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.fedorvlasov.lazylist.ImageLoader;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.common.CreatePdfARContract;
import jp.co.prineza.myschedule.common.EposterCommon;
import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnChosha;
import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.dto.PdfCreateJSONDto;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.AbstractsActivity;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.PosterVPWCheckActivity;
import jp.co.prineza.myschedule.model.PosterVideoBrowserActivity;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.ZuhyoActivity;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.JSONSender;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.Options;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardServer;
import jp.co.prineza.myschedule.namecard.NameCardServerManager;
import jp.co.prineza.myschedule.namecard.NameCardStatus;
import jp.co.prineza.myschedule.namecard.OnNameCardServerPostListener;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.viewmodel.FileDownloadShowViewModel;

/**
 * アブストラクト（抄録）1件分を表示するフラグメント（AbstractsActivity の ViewPager の1ページ）<br>
 * イベントパッケージの shoroku_ja.html（英語時 shoroku_en.html）の次の置換文字を埋めて WebView に表示する。
 * <ul>
 * <li>{FONTSIZE} 文字サイズ(px)、{DATETIME_PLACE_DISABLE} 紙パンフ時 1</li>
 * <li>{ENDAINO} 演題番号、{ENDAI} 演題名、{BUNYA} 分野名</li>
 * <li>{SESSION} セッション名、{SESSION_LINK} セッションへのリンク(session://ID)、{DATE} 日時、{KAIJO} 会場名</li>
 * <li>{ONGOING_DISPLAY}/{ONGOING_ICON} 開催状況アイコン（要素ID ongoing / ongoing_icon）</li>
 * <li>{READSTATUS} 既読状態の画像（要素ID readstatus）</li>
 * <li>{CHOSHA_ALL} 著者と所属</li>
 * <li>{SHOROKU} 抄録本文</li>
 * <li>{IMG_FACE}/{IMG_FACE_STYLE} 顔写真、{IMG_ZUHYO}/{IMG_ZUHYO_FILE}/{IMG_ZUHYO_STYLE} 図表（Android.showChart(file) で拡大）</li>
 * <li>{KEYWORDS_TITLE}/{KEYWORDS}/{KEYWORDS_STYLE} キーワード、{PROFILE} プロフィール</li>
 * <li>{RELATED_URLS} 関連Web（shoroku_url.html）</li>
 * </ul>
 * E-ポスターのある演題は、サムネイルをページ上部に表示し、タップで E-ポスターを表示する（名刺認証・パスワード）。
 * ヘッダーのメニューからの既読状態・PDFダウンロードは AbstractsActivity から呼ばれる。
 */
public class AbstractFragment extends Fragment
        implements
        OnNameCardServerPostListener,
        DialogInterface.OnCancelListener {

    /**
     * Argument key for the endai id; the id is read in onCreate, so it survives recreation
     * together with the fragment arguments.
     */
    private static final String ARG_ENDAI_NO = "endaiNo";

    /**
     * Request codes, grouped as in SessionInfoFragment: CONFIRM through the confirm dialog, LOGIN
     * and LOGOUT through onPostExecuteNameCardServer, AUTH through the password screen/dialog.
     */
    private static final int REQUEST_EPOSTER_CONFIRM = 1;
    private static final int REQUEST_EPOSTER_LOGIN = 1;
    private static final int REQUEST_EPOSTER_LOGOUT = 2;
    private static final int REQUEST_EPOSTER_AUTH = 10;

    /**
     * Saved-state keys: onCreate restores the first four and initFileDownload restores the comm
     * status, so the PDF and login flows resume after recreation.
     */
    private static final String CC_KEY_PDF_DOWNLOAD_URI = "pdf_download_uri";
    private static final String CC_KEY_PDF_DESTINATION_URI = "pdf_destination_uri";
    private static final String CC_KEY_PDF_SHOW_BY_APP = "pdf_show_by_app";
    private static final String CC_KEY_TEMP_NAME_CARD_ID = "temp_name_card_id";
    private static final String CC_FILE_DOWNLOAD_COMM_STATUS = "fileDownloadCommStatus";

    /** 演題ID */
    private int mEndaiId = 0;
    /**
     * Set in onViewCreated and cleared in onDestroyView; every method that scripts the page checks
     * it for null first.
     */
    private WebView mWebView = null;

    // 開催状況アイコン用
    private int mPkMstNittei;
    /**
     * These fields and mPkMstNittei are filled by showAbstract from the session and schedule row
     * and reused by getOngoingIcon, so updateOngoingIcon is only meaningful after the page has
     * been built.
     */
    private String mKaisaibiNaibu;
    private String mStartTime;
    private String mEndTime;

    // E-ポスター
    private String mEposterThumb;
    /**
     * Set only when the thumbnail is allowed for this endai; otherwise both stay null, which hides
     * the thumbnail and makes the older e-poster path in startEPosterActivity return early.
     */
    private String mEposterUrl;
    /**
     * Holds the login id between the 409 reply and the forced-logout confirmation; it is used to
     * log in again once the logout succeeds.
     */
    private String mTempNameCardLoginId = null;

    // PDFダウンロード
    private Uri mDownloadUri;
    /**
     * The server source of the PDF and the document picked for saving; startPdfDownload needs
     * both, and the destination is deleted on cancel or failure.
     */
    private Uri mDestinationUri;
    private boolean mShowPdfByApp = false;
    /** comm status: 10 = none, 11 = processing, 12 = done */
    private int mCommStatus;
    /**
     * The PDF-creation request; while it runs it blocks a second request, and onDestroy and
     * onCancel cancel it.
     */
    private HttpAsync mTask;

    private AlertDialog mDialog;
    private MyScheProgressDialog mProgressDialog;
    private ActivityResultLauncher<String> mCreateDocResultLauncher;
    private ActivityResultLauncher<Intent> mNameCardResultLauncher;

    public AbstractFragment() {
        // Required empty public constructor
    }

    /**
     * @param endaiNo 表示する演題ID
     */
    public static Fragment newInstance(Integer endaiNo) {
        // The id goes into the arguments rather than a field, so the framework can restore it when
        // it recreates the fragment.
        AbstractFragment fragment = new AbstractFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ENDAI_NO, endaiNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments mEndaiId stays 0, and every query below runs with that id.
            mEndaiId = arguments.getInt(ARG_ENDAI_NO);
        }
        // Restored before the launchers are registered, so a save-picker result delivered after
        // recreation still finds mDownloadUri set.
        if (savedInstanceState != null) {
            String uri = savedInstanceState.getString(CC_KEY_PDF_DOWNLOAD_URI);
            if (!StringUtils.isEmpty(uri)) mDownloadUri = Uri.parse(uri);
            uri = savedInstanceState.getString(CC_KEY_PDF_DESTINATION_URI);
            if (!StringUtils.isEmpty(uri)) mDestinationUri = Uri.parse(uri);
            mShowPdfByApp = savedInstanceState.getBoolean(CC_KEY_PDF_SHOW_BY_APP, false);
            mTempNameCardLoginId = savedInstanceState.getString(CC_KEY_TEMP_NAME_CARD_ID);
        }
        // registerForActivityResult must be called while the fragment is being created, before it
        // starts, so both launchers are registered here; the download observer is also attached
        // here.
        setActivityResults();
        initFileDownload(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.abstract_fragment_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWebView = view.findViewById(R.id.webview);
        MyCompatUtils.setWebViewVerticalScrollbarOverlay(mWebView);

        // The page is built only after the WebView is found, since showAbstract returns early
        // while mWebView is null.
        showAbstract();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // URIs are saved as strings and parsed back in onCreate; null ones are simply not written.
        if (mDownloadUri != null) {
            outState.putString(CC_KEY_PDF_DOWNLOAD_URI, mDownloadUri.toString());
        }
        if (mDestinationUri != null) {
            outState.putString(CC_KEY_PDF_DESTINATION_URI, mDestinationUri.toString());
        }
        outState.putBoolean(CC_KEY_PDF_SHOW_BY_APP, mShowPdfByApp);
        if (mTempNameCardLoginId != null) {
            outState.putString(CC_KEY_TEMP_NAME_CARD_ID, mTempNameCardLoginId);
        }
        outState.putInt(CC_FILE_DOWNLOAD_COMM_STATUS, mCommStatus);
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // The WebView is destroyed with the view; after that the update methods see null and
            // do nothing.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses both dialogs and cancels an unfinished PDF-creation request, then clears the
        // references.
        AlertDialogUtils.dismissAlertDialog(mDialog);
        mDialog = null;
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = null;
        if (mTask != null && mTask.isRunning()) {
            mTask.cancel();
        }
        mTask = null;
    }

    //=========================
    // AbstractsActivity から呼ばれる処理
    //=========================

    /**
     * 既読状態を設定して表示する
     * @param status 既読状態（ReadStatus.STATUS_*）
     */
    public void setAndShowReadStatus(int status) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Writes the status, then showReadStatus reads it back from the DB, so the page shows the
        // stored value rather than the argument.
        ReadStatus.setEndaiReadStatus(activity, mEndaiId, status, true);
        showReadStatus();
    }

    /**
     * DBの既読状態をページに表示する
     */
    public void showReadStatus() {
        FragmentActivity activity = getActivity();
        if (activity == null || mWebView == null) return;

        // The script finds the image by the id "readstatus" and changes only its src; if the
        // element is missing, the null check inside the script skips it.
        String script = String.format(
                "javascript:(function(){var e=document.getElementById(\"readstatus\");if(e!=null){e.setAttribute(\"src\",\"%s\");}})();",
                getReadStatusImage(ReadStatus.getEndaiReadStatus(activity, mEndaiId)));
        mWebView.evaluateJavascript(script, null);
    }

    /**
     * 演題のセッションの開催状況アイコンを更新する
     */
    public void updateOngoingIcon() {
        FragmentActivity activity = getActivity();
        if (activity == null || mWebView == null) return;

        // Paper events never show the icon, so nothing is scripted for them.
        if (!EventUtils.isPaperEvent(activity)) {
            String ongoing = getOngoingIcon(activity);
            // A null icon hides the "ongoing" cell; otherwise the icon src is set and the cell is
            // shown as table-cell, matching what showAbstract writes into the template.
            if (ongoing == null) {
                ongoing = "javascript:document.getElementById(\"ongoing\").style.display=\"none\";";
            } else {
                ongoing = "javascript:document.getElementById(\"ongoing_icon\").src=\"" + ongoing +
                        "\";document.getElementById(\"ongoing\").style.display=\"table-cell\";";
            }
            mWebView.evaluateJavascript(ongoing, null);
        }
    }

    public void scrollToTop() {
        if (mWebView != null) {
            mWebView.scrollTo(0, 0);
        }
    }

    /**
     * 保存済みの文字サイズをページに反映する
     */
    public void updateFontSize() {
        FragmentActivity activity = getActivity();
        if (activity == null || mWebView == null) return;

        // Sets the body font size in pixels; a stored size of 16, for example, runs
        // document.body.style.fontSize=16 + 'px'.
        String script = String.format("javascript:document.body.style.fontSize=%s + 'px'",
                Integer.toString(MyFontSize.getFontSize(activity)));
        mWebView.evaluateJavascript(script, null);
    }

    /**
     * E-ポスターのサムネイルを読み込み直す（画像キャッシュは AbstractsActivity がクリア済み）
     */
    public void updateThumbnail() {
        showThumbnail();
    }

    /**
     * アブストラクトのPDFを作成してダウンロードする
     * @param showByApp ダウンロード後にPDFを表示する場合 true
     */
    public void startPdfCreateDownload(boolean showByApp) {
        // The flag is kept, and saved in state, so that onPostExecuteDownload knows whether to
        // open the file after the picker and the download finish.
        mShowPdfByApp = showByApp;
        startCreatePdfUrl();
    }

    /**
     * 強制ログアウト確認「はい」: 他端末のログインを解除してこの端末でログインする
     */
    public void onConfirmDialogPositive(int requestCode) {
        // Logs out the other device and logs in again with the saved id; the reply comes back to
        // onPostExecuteNameCardServer with REQUEST_EPOSTER_LOGOUT.
        if (requestCode == REQUEST_EPOSTER_CONFIRM) {
            // login type 2: e-poster
            NameCardServerManager manager = new NameCardServerManager(getActivity(), this);
            manager.postLogoutLoginAsync(2, REQUEST_EPOSTER_LOGOUT, mTempNameCardLoginId);
        }
    }

    /**
     * 強制ログアウト確認「いいえ」: この端末のログイン状態だけを解除する
     */
    public void onConfirmDialogNegative(int requestCode) {
        if (requestCode == REQUEST_EPOSTER_CONFIRM) {
            // Only the local e-poster login (type 2) is cleared; no server request is made.
            NameCardStatus.logout(getActivity(), 2);
        }
    }

    /**
     * These dialog callbacks have nothing to do on this page.
     */
    public void onDialogPositiveClick(int requestCode) {
    }

    public void onDismiss(int requestCode) {
    }

    public void onNegativeClick(int requestCode) {
    }

    /**
     * パスワード確認OK: パスワードを求めた処理を続ける
     */
    public void onPasswordPassed(int requestCode) {
        // Only the e-poster password request continues; other request codes are ignored.
        if (requestCode == REQUEST_EPOSTER_AUTH) {
            startEPosterActivity();
        }
    }

    public void onPasswordInvalid(int requestCode) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        UiUtils.showAlertDialog(activity, 13);
    }

    //=========================
    // 名刺サーバー
    //=========================

    @Override
    public void onPreExecuteNameCardServer() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Any earlier progress dialog is dismissed first, so only one is shown at a time.
            MyScheProgressDialog.dismiss(mProgressDialog);
            mProgressDialog = MyScheProgressDialog.show(
                    activity,
                    MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
        }
    }

    @Override
    public void onPostExecuteNameCardServer(Tuple3<Integer, String, String> result, int requestCode) {
        // The progress dialog closes on every result, including failures and a detached fragment.
        MyScheProgressDialog.dismiss(mProgressDialog);

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // A null result means there was no usable server reply.
        if (result == null) {
            mDialog = Common.showAlertDialog(activity, "", getString(ResourceConverter.convertId(R.string.ja_serverResponseError)));
            return;
        }
        // Same statuses as in SessionInfoFragment: "200" go on, "404" log out and ask for the
        // password, "409" logged in on another device.
        if (result.first.intValue() != 1) {
            // A first value other than 1 is an error, and its message is in the third value.
            mDialog = Common.showAlertDialog(activity, "", result.third);
            return;
        }
        // The request code distinguishes the first login attempt from the retry after a forced
        // logout.
        switch (requestCode) {
            case REQUEST_EPOSTER_LOGIN:
                switch (result.second) {
                    case "200":
                        startEPosterActivity();
                        break;
                    case "404":
                        // On 404 every name-card login is cleared, not only the e-poster one,
                        // before the password screen opens.
                        NameCardStatus.logoutAll(activity);
                        startPosterVPWCheckActivity();
                        break;
                    case "409":
                        // The current login id is kept so that the confirm handler can log in
                        // again with it.
                        mTempNameCardLoginId = NameCardStatus.getLoginId(activity, 2);
                        showConfirmDialog(mTempNameCardLoginId, REQUEST_EPOSTER_CONFIRM);
                        break;
                    default:
                        mDialog = Common.showAlertDialog(activity, "", result.third);
                }
                break;
            case REQUEST_EPOSTER_LOGOUT:
                switch (result.second) {
                    case "200":
                        // If no id was saved, the logout still succeeds but nothing opens.
                        if (!StringUtils.isEmpty(mTempNameCardLoginId)) {
                            NameCardStatus.login(activity, 2, mTempNameCardLoginId);
                            startEPosterActivity();
                        }
                        break;
                    case "404":
                        NameCardStatus.logout(activity, 2);
                        startPosterVPWCheckActivity();
                        break;
                    default:
                        mDialog = Common.showAlertDialog(activity, "", result.third);
                }
                break;
        }
    }

    @Override
    public void onCancelledNameCardServer(Tuple3<Integer, String, String> result, int requestCode) {
        // A cancelled name-card request only closes the progress dialog.
        MyScheProgressDialog.dismiss(mProgressDialog);
    }

    /**
     * Cancelling the progress dialog cancels the PDF request and the download.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if ((mTask != null) && mTask.isRunning()) {
            mTask.cancel();
        }
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Setting the ViewModel's cancel flag also makes the status observer reset to idle on its
        // next update, and the partly written destination is deleted.
        new ViewModelProvider(this).get(FileDownloadShowViewModel.class).cancel();
        FileUtils.deleteUri(activity, mDestinationUri);
    }

    //=========================
    // 表示
    //=========================

    /**
     * 抄録テンプレートに演題の内容を埋めてWebViewに表示する
     */
    private void showAbstract() {
        FragmentActivity activity = getActivity();
        if (activity == null || mWebView == null) return;

        // ResourceConverter picks the Japanese or English template; a missing file gives an empty
        // body, so only the native thumbnail can show.
        StringBuffer template = FileUtils.readFromHtmlDirSBuf(activity, ResourceConverter.convertFile("shoroku_ja.html"));
        StringBuilder html = new StringBuilder((template != null) ? template : "");

        // One connection serves the main query, the images, the keyword title, the authors and the
        // paper-event check, and it is closed only after getChoshaHtml.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        try {
            // Left outer joins keep the endai even without a field, session, schedule or room;
            // those columns then read as null, which the checks below handle.
            String query = "SELECT te.endai_number, te.endai_name, te.shoroku, te.imgfile_name1, te.imgfile_name2," +
                    " te.keywords, te.profile, te.related_websites, te.e_poster, te.e_poster_thumb, te.e_poster_url," +
                    " mb.bunya_name, ts.pk_trn_session, ts.session_name, ts.kyosaisha_name, ts.start_time, ts.end_time," +
                    " mn.pk_mst_nittei, mn.kaisaibi, mn.kaisaibi_naibu, mk.kaijo_name" +
                    " FROM trn_endai AS te" +
                    " LEFT OUTER JOIN mst_bunya AS mb ON te.fk_mst_bunya = mb.pk_mst_bunya" +
                    " LEFT OUTER JOIN trn_session AS ts ON te.fk_trn_session = ts.pk_trn_session" +
                    " LEFT OUTER JOIN mst_nittei AS mn ON ts.fk_mst_nittei = mn.pk_mst_nittei" +
                    " LEFT OUTER JOIN mst_kaijo AS mk ON ts.fk_mst_kaijo = mk.pk_mst_kaijo" +
                    " WHERE te.pk_trn_endai = ?";
            c = db.rawQuery(query, new String[]{Integer.toString(mEndaiId)});
            if (c.moveToFirst()) {
                // Column indices follow the SELECT order: 0 number, 1 name, 2 abstract, 3 and 4
                // image files, 5 keywords, 6 profile, 7 related sites, 8 to 10 e-poster, 11 field,
                // 12 to 16 session, 17 to 19 schedule, 20 room.
                Common.replaceSB("{ENDAINO}", toDisplayText(c.getString(0)), html);
                Common.replaceSB("{ENDAI}", toDisplayText(c.getString(1)), html);
                Common.replaceSB("{SHOROKU}", (c.getString(2) != null) ? c.getString(2) : "", html);
                setImages(activity, db, c.getString(3), c.getString(4), html);
                String keywords = c.getString(5);
                Common.replaceSB("{KEYWORDS_TITLE}", SysGakkaiSettei.getKeywords(db), html);
                Common.replaceSB("{KEYWORDS}", (keywords != null) ? keywords : "", html);
                // Empty keywords hide the block through its style; a null column, for example,
                // gives "display:none;".
                Common.replaceSB("{KEYWORDS_STYLE}", StringUtils.isEmpty(keywords) ? "display:none;" : "", html);
                Common.replaceSB("{PROFILE}", (c.getString(6) != null) ? c.getString(6) : "", html);
                Common.setRelatedWebSites(activity, html, c.getString(7), true);

                // E-ポスター（サムネイル表示ありの場合のみ）
                if (!MySociety.isJNSHideThumnail(activity)
                        && EventUtils.isShowEPosterThumbnail(activity, c.getInt(8))) {
                    // Thumbnail and URL are kept only when both checks pass; otherwise they stay
                    // null and showThumbnail hides its layout.
                    mEposterThumb = c.getString(9);
                    mEposterUrl = c.getString(10);
                }

                Common.replaceSB("{BUNYA}", toDisplayText(c.getString(11)), html);

                // セッション
                String sessionName = c.getString(13);
                // A missing session name becomes empty before the co-host name is combined with
                // it.
                if (StringUtils.isEmpty(sessionName)) {
                    sessionName = "";
                }
                Common.replaceSB("{SESSION}", Common.toSessionNameWithKyosai(sessionName, c.getString(14)), html);
                Common.replaceSB("{SESSION_LINK}", "session://" + c.getInt(12), html);
                String startTime = c.getString(15);
                String endTime = c.getString(16);
                // Times are zero-padded for KaisaiStatus, while the displayed date text below uses
                // the raw values.
                mStartTime = (startTime != null) ? CalendarUtils.convertTimeToZeroAdded(startTime).toString() : null;
                mEndTime = (endTime != null) ? CalendarUtils.convertTimeToZeroAdded(endTime).toString() : null;
                mPkMstNittei = c.getInt(17);
                mKaisaibiNaibu = c.getString(19);
                String kaisaibi = (c.getString(18) != null) ? c.getString(18) : "";
                // mst_nittei 99 (E-poster/video period) shows the day label only.
                String dateTime = (mPkMstNittei != 99 && !StringUtils.isEmpty(startTime))
                        ? String.format("%s %s - %s", kaisaibi, startTime, (endTime != null) ? endTime : "")
                        : kaisaibi;
                // With label "Day1", start "9:00" and end "10:30" the text is "Day1 9:00 - 10:30";
                // with schedule 99 or no start time it is just "Day1", and a null end gives "Day1
                // 9:00 - ".
                Common.replaceSB("{DATE}", dateTime, html);
                Common.replaceSB("{KAIJO}", (c.getString(20) != null) ? c.getString(20) : "", html);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Authors and the paper flag are read before helper.close, because both use the open
        // connection.
        Common.replaceSB("{CHOSHA_ALL}", getChoshaHtml(db), html);
        // "1" for paper events lets the template disable the date and place.
        Common.replaceSB("{DATETIME_PLACE_DISABLE}", EventUtils.isPaperEvent(db) ? "1" : "0", html);
        helper.close();

        Common.replaceSB("{FONTSIZE}", Integer.toString(MyFontSize.getFontSize(activity)), html);
        Common.replaceSB("{READSTATUS}", getReadStatusImage(ReadStatus.getEndaiReadStatus(activity, mEndaiId)), html);
        // The same icon rule as updateOngoingIcon, applied while the page is built.
        String ongoing = EventUtils.isPaperEvent(activity) ? null : getOngoingIcon(activity);
        Common.replaceSB("{ONGOING_DISPLAY}", (ongoing == null) ? "none" : "table-cell", html);
        Common.replaceSB("{ONGOING_ICON}", (ongoing == null) ? "" : ongoing, html);

        WebSettings set = mWebView.getSettings();
        // JavaScript is needed for Android.showChart and for the scripts the update methods run;
        // file access lets the page load images from the image folder.
        set.setJavaScriptEnabled(true);
        set.setAllowFileAccess(true);
        MyCompatUtils.setWebviewForceDark(mWebView, activity);
        mWebView.setWebViewClient(new CustomClient());
        // The name "Android" must match the javascript:Android.* calls in the template.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "Android");
        // Relative image names in the page, such as the read-status image, resolve against this
        // folder.
        String imgPath = "file://" + MyResources.getImgPath(activity).getPath() + "/";
        mWebView.loadDataWithBaseURL(imgPath, html.toString(), "text/html", "UTF-8", "about:blank");

        // The thumbnail is a native view outside the page, shown once the query has set
        // mEposterThumb and mEposterUrl.
        showThumbnail();
    }

    /**
     * 顔写真と図表の置換。図表はチャートURLがあればネットワーク上の画像（オフライン時は非表示）。
     */
    private void setImages(Activity activity, SQLiteDatabase db, String faceFile, String zuhyoFile, StringBuilder html) {
        // Connectivity is checked once and used for both network images.
        boolean isOnline = Common.isConnected(activity);

        String face = null;
        if (!StringUtils.isEmpty(faceFile)) {
            // Network face images need a connection; offline the face is hidden rather than left
            // as a broken image.
            if (EventUtils.isShorokuFaceImageAtNetwork(activity)) {
                face = isOnline ? SysSettei.getShorokuFacePictureUrl(db) + faceFile : null;
            } else {
                face = faceFile;
            }
        }
        Common.replaceSB("{IMG_FACE}", (face != null) ? face : "", html);
        Common.replaceSB("{IMG_FACE_STYLE}", (face != null) ? "block" : "none", html);

        String zuhyo = null;
        if (!StringUtils.isEmpty(zuhyoFile) && FileUtils.isImageFile(zuhyoFile)) {
            String chartUrl = SysSettei.getChartUrl(activity);
            // Without a chart URL the local file is used; with one, the image is shown only
            // online, as chart URL U plus file "f.png" giving U + "f.png".
            if (StringUtils.isEmpty(chartUrl)) {
                zuhyo = zuhyoFile;
            } else if (isOnline) {
                zuhyo = chartUrl + zuhyoFile;
            }
        }
        Common.replaceSB("{IMG_ZUHYO}", (zuhyo != null) ? zuhyo : "", html);
        // The bare file name is kept separately for the page's showChart call, even when the image
        // itself comes from the network.
        Common.replaceSB("{IMG_ZUHYO_FILE}", (zuhyo != null) ? zuhyoFile : "", html);
        Common.replaceSB("{IMG_ZUHYO_STYLE}", (zuhyo != null) ? "block" : "none", html);
    }

    /**
     * 著者（筆頭、または共同演者表示ありの場合は全員）と所属のHTML。
     * 1人分は「職名）氏名補足」の後に改行して所属を「/」区切りで並べる。
     */
    private String getChoshaHtml(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        List<String[]> choshaList = TrnChosha.getPostEnjaShozokuIncludeH(db, mEndaiId);
        // A null list gives an empty author block.
        if (choshaList == null) {
            return "";
        }
        for (String[] chosha : choshaList) {
            // [0] post, [1] chosha_name, [2] shozoku_list, [3] hosoku
            String name = chosha[1];
            // Names that are only "-" or the full-width "－" are skipped, so such an author adds
            // nothing.
            if (StringUtils.isEmpty(name) || "-".equals(name) || "－".equals(name)) {
                continue;
            }
            StringBuilder str = new StringBuilder();
            // Post "Chair", name N, note "*" and affiliations A and B give "Chair）" + N as
            // formatted by Common.toDisplayName + "*<br>A/B"; authors are separated by <br>.
            if (!StringUtils.isEmpty(chosha[0])) {
                str.append(chosha[0]);
                str.append("）");
            }
            str.append(Common.toDisplayName(name));
            if (chosha[3] != null) {
                str.append(chosha[3]);
            }
            if (!StringUtils.isEmpty(chosha[2])) {
                List<String> nameList = TrnChoshaShozoku.getShozokuNameList(db, mEndaiId, chosha[2]);
                if (nameList != null && !nameList.isEmpty()) {
                    str.append("<br>");
                    str.append(StringUtils.buildSeparaterString(nameList, "/", "", "", null));
                }
            }
            if (sb.length() > 0) {
                sb.append("<br>");
            }
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * 演題番号・演題名・分野名の「-」「－」は空欄として扱う
     */
    private static String toDisplayText(String value) {
        if (value == null || "-".equals(value) || "－".equals(value)) {
            return "";
        }
        return value;
    }

    /**
     * 既読状態の画像ファイル名（画像フォルダ相対）
     */
    private static String getReadStatusImage(int status) {
        String[] keys = new String[]{"{UNREAD}", "{READ}", "{READLATER}", "{NOTREAD}"};
        // Statuses 0 to 3 pick the keys in order; any other value, such as 7 or -1, falls back to
        // the {UNREAD} image.
        int index = (status >= 0 && status < keys.length) ? status : 0;
        return MyResources.getReplaceMap().get(keys[index]);
    }

    /**
     * 開催状況アイコンのファイル名。表示しない場合は null
     */
    private String getOngoingIcon(FragmentActivity activity) {
        // The icon file is requested in size 16 for Japanese and 32 otherwise.
        int status = KaisaiStatus.getKaisaiStatus(
                mPkMstNittei,
                mKaisaibiNaibu,
                mStartTime,
                mEndTime,
                EventUtils.isAfterCongress(activity));
        return KaisaiStatus.getIconFileName(
                activity,
                status,
                ResourceConverter.isJa() ? 16 : 32);
    }

    /**
     * E-ポスターのサムネイルを表示する。オフライン時は画像フォルダの代替画像。
     */
    private void showThumbnail() {
        FragmentActivity activity = getActivity();
        View view = getView();
        if (activity == null || view == null) return;

        View thumbLayout = view.findViewById(R.id.thumbnailLayout);
        ImageView thumbnail = view.findViewById(R.id.thumbnail);
        // With neither a thumbnail nor a URL the layout is hidden; with either one, a tap opens
        // the e-poster.
        if (StringUtils.isEmpty(mEposterThumb) && StringUtils.isEmpty(mEposterUrl)) {
            thumbLayout.setVisibility(View.GONE);
            return;
        }
        thumbLayout.setVisibility(View.VISIBLE);
        thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEPoster();
            }
        });

        // The network image needs a connection, a thumbnail URL and the host activity's
        // ImageLoader; otherwise the bundled placeholder file is shown.
        if (Common.isConnected(activity) && !StringUtils.isEmpty(mEposterThumb)) {
            ImageLoader imageLoader = (activity instanceof AbstractsActivity)
                    ? ((AbstractsActivity) activity).getImageLoader() : null;
            if (imageLoader != null) {
                imageLoader.DisplayImage(PosterVideoBrowserActivity.addEPosterLoginidQuery(activity, mEposterThumb), thumbnail);
                return;
            }
        }
        thumbnail.setImageBitmap(BitmapFactory.decodeFile(
                new File(MyResources.getImgPath(activity), "nothumbnail_poster_video.png").getPath()));
    }

    //=========================
    // E-ポスター
    //=========================

    /**
     * The society password was already checked before the abstract opened (PasswordChecker), so
     * only the e-poster name-card login or password remains, in the order SessionInfoFragment
     * uses.
     */
    private void showEPoster() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Status 3 runs the server login check first; otherwise a passed e-poster password opens
        // the viewer directly.
        int authStatus = NameCardStatus.getStatus(activity, 2);
        if ((authStatus == 3) ||
                SysSettei.isEPosterPasswordPassed(activity)) {
            if (authStatus == 3) {
                // postLoginAsync returns a status at once: 2 opens the viewer now, 3 shows the
                // no-connection message, and other values do nothing here.
                int cardStatus = NameCardServer.postLoginAsync(activity, this, 2, REQUEST_EPOSTER_LOGIN);
                switch (cardStatus) {
                    case 2:
                        startEPosterActivity();
                        break;
                    case 3:
                        mDialog = AlertDialogUtils.showMessageDialog(
                                mDialog,
                                activity,
                                AlertDialogUtils.NO_CONNECT_INTERNET);
                        break;
                }
            } else {
                startEPosterActivity();
            }
        } else {
            // If the event uses an e-poster password, the dialog is shown with
            // REQUEST_EPOSTER_AUTH, the code onPasswordPassed accepts; otherwise only statuses 1
            // and 2 open the check screen, and any other status does nothing.
            if (Options.isEPosterPassword(activity)) {
                UiUtils.showPosterVPWCheckDialog(activity, REQUEST_EPOSTER_AUTH);
            } else {
                if ((authStatus == 1)
                        || (authStatus == 2)) {
                    startPosterVPWCheckActivity();
                }
            }
        }
    }

    private void startEPosterActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Events on the second live/on-demand scheme read the URL from trn_endai through
        // EposterCommon; others use the URL from this page's query and need it to be non-empty.
        if (EventUtils.isLiveOndemand2(activity)) {
            EposterCommon.showByWebViewOrBrowser2(activity, mEndaiId);
        } else {
            if (StringUtils.isEmpty(mEposterUrl)) return;
            String url = Common.buildQAUrlWhenMicevirtual(activity, mEposterUrl, 2, mEndaiId);
            Intent intent = PosterVideoBrowserActivity.createEposterIntentQureyAdded(
                    activity,
                    mEposterUrl,
                    mEndaiId,
                    url);
            startActivity(intent);
            // The access report is sent after starting, as EposterCommon does.
            JSONSender.sendEPosterDisplay(activity, mEndaiId);
        }
    }

    private void startPosterVPWCheckActivity() {
        // The result returns to mNameCardResultLauncher, which opens the viewer on RESULT_OK with
        // REQUEST_EPOSTER_AUTH.
        PosterVPWCheckActivity.launchPWCheck(getActivity(), mNameCardResultLauncher, REQUEST_EPOSTER_AUTH);
    }

    /**
     * Skipped unless resumed, so a name-card result that arrives in the background shows no
     * prompt.
     */
    private void showConfirmDialog(CharSequence loginName, int requestType) {
        FragmentActivity activity = getActivity();
        if ((activity != null) && isResumed()) {
            UiUtils.showConfirmForcefullyLogout(activity, loginName, requestType);
        }
    }

    //=========================
    // PDF
    //=========================

    private void setActivityResults() {
        // The system picker returns where to save. A cancel gives null and nothing starts.
        mCreateDocResultLauncher = registerForActivityResult(new CreatePdfARContract(), destination -> {
            if (destination != null) {
                mDestinationUri = destination;
                startPdfDownload();
            }
        });

        mNameCardResultLauncher = registerForActivityResult(new AuthenticateNCARContract(),
                dto -> {
                    // Any other result code or request code is ignored.
                    if (dto.getResultCode() == Activity.RESULT_OK) {
                        if (dto.getRequestCode() == REQUEST_EPOSTER_AUTH) {
                            startEPosterActivity();
                        }
                    }
                });
    }

    /**
     * Observes the download ViewModel from onCreate, as SessionInfoFragment does, so a replayed
     * status after recreation is handled once.
     */
    @SuppressWarnings("unchecked")
    private void initFileDownload(Bundle savedInstanceState) {
        // 10 is the idle default; a saved 11 means a download was in progress before recreation.
        mCommStatus = (savedInstanceState != null)
                ? savedInstanceState.getInt(CC_FILE_DOWNLOAD_COMM_STATUS, 10)
                : 10;
        FileDownloadShowViewModel viewModel = new ViewModelProvider(this).get(FileDownloadShowViewModel.class);
        viewModel.getCommStatusData().observe(this, commStatus -> {
            // After a cancel the status resets to idle and is otherwise ignored, so no dialog or
            // result follows.
            if (new ViewModelProvider(this).get(FileDownloadShowViewModel.class).isCancelled()) {
                mCommStatus = 10;
                return;
            }
            if (getActivity() == null) return;

            if (commStatus != null) {
                // While idle (10), only a status of 11 moves to processing and shows progress.
                // While processing, another 11 shows the dialog again, as after recreation, and 12
                // returns to idle and handles the result. A 12 seen while idle is ignored, so a
                // replayed finished status is not handled twice.
                switch (mCommStatus) {
                    case 10:
                        if (commStatus.mStatus == 11) {
                            mCommStatus = 11;
                            MyScheProgressDialog.dismiss(mProgressDialog);
                            showPdfDownloadProgressDialog();
                        }
                        break;
                    case 11:
                        switch (commStatus.mStatus) {
                            case 11:
                                MyScheProgressDialog.dismiss(mProgressDialog);
                                showPdfDownloadProgressDialog();
                                break;
                            case 12:
                                MyScheProgressDialog.dismiss(mProgressDialog);
                                mCommStatus = 10;
                                // The result carries the status, a message and the saved URI.
                                onPostExecuteDownload(commStatus.mResult);
                                break;
                        }
                        break;
                }
            } else {
                // A null status during processing returns to idle without handling a result.
                if (mCommStatus == 11)
                    mCommStatus = 10;
            }
        });
    }

    /**
     * Sends this endai's key to the PDF service ("unit_prog"). It does nothing with no URL, a
     * request already running, or a download in progress.
     */
    private void startCreatePdfUrl() {
        Activity activity = getActivity();
        if (activity == null) return;

        // The body names the endai type and this single id; a null body or a missing creation URL
        // stops here.
        String json = JSONUtils.buildJSONSendCreatePDF(JSONUtils.TYPE_ENDAI, new int[]{mEndaiId});
        if (json == null) return;

        String url = Common.getPdfCreateUrl(activity);
        if (StringUtils.isEmpty(url)) return;

        // A second request is refused while one is running or while the ViewModel download has not
        // finished.
        if ((mTask != null) && mTask.isRunning()) return;

        if (new ViewModelProvider(this).get(FileDownloadShowViewModel.class).isRunning()) return;

        // The old destination is cleared, so cancelling this request cannot delete a previously
        // saved file.
        mDestinationUri = null;

        mTask = new HttpAsync(new HttpAsyncCallback<String>() {
            @Override
            public void onComplete(HttpResult<String> result, int requestCode) {
                MyScheProgressDialog.dismiss(mProgressDialog);
                onPostExecuteHttpPost(result);
            }

            @Override
            public void onCancelled(HttpResult<String> result, int requestCode) {
                MyScheProgressDialog.dismiss(mProgressDialog);
            }
        });
        MyScheduleApplication app = (MyScheduleApplication) activity.getApplication();
        // The progress dialog is shown only when the request was accepted; cancelling it runs
        // onCancel.
        int result = mTask.requestPost(2, url, json, app.executor, app.mainHandler);
        if (result == HttpAsync.OK) {
            showPdfDownloadProgressDialog();
        }
    }

    /**
     * Result of the PDF-creation request. An id of 0 means success and its URL is downloaded; a
     * non-zero id shows the returned name as the message.
     */
    private void onPostExecuteHttpPost(HttpResult<String> result) {
        // A null result or an unparsable reply shows alert 11; an exception shows a timeout or
        // server-error message.
        if (result == null) {
            showAlertDialog(11);
        } else if (result.mException != null) {
            showAlertDialog(
                    getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle)),
                    (result.mException instanceof SocketTimeoutException) ?
                            getString(ResourceConverter.convertId(R.string.ja_timeoutConnect)) :
                            getString(ResourceConverter.convertId(R.string.ja_serverResponseError)));
        } else if (result.mData != null) {
            PdfCreateJSONDto dto = JSONUtils.getPdfCreateResponse(result.mData);
            if (dto == null) {
                showAlertDialog(11);
            } else if (dto.getId() != 0) {
                showAlertDialog(
                        getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle)),
                        dto.getName());
            } else {
                // A success with an empty URL does nothing further and shows no message.
                if (!StringUtils.isEmpty(dto.getUrl())) {
                    downloadPdfFile(dto.getUrl());
                }
            }
        }
    }

    /**
     * Opens the save picker with the URL's last path segment as the suggested name.
     */
    private void downloadPdfFile(String url) {
        // A URL ending in /out/a12.pdf, for example, suggests "a12.pdf" in the picker.
        mDownloadUri = Uri.parse(url);
        if (mDownloadUri != null && mCreateDocResultLauncher != null) {
            mCreateDocResultLauncher.launch(mDownloadUri.getLastPathSegment());
        }
    }

    private void startPdfDownload() {
        // Runs only once both the server URI and the picked destination exist, that is, from the
        // picker callback.
        if ((mDownloadUri == null) || (mDestinationUri == null)) return;

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        new ViewModelProvider(this).get(FileDownloadShowViewModel.class)
                .startDownloadTask(activity, mDownloadUri, mDestinationUri);
    }

    /**
     * Status 0 is success. -3, -4 and 1 delete the destination and show an error.
     */
    private void onPostExecuteDownload(Tuple3<Integer, String, Uri> result) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Each failure deletes the picked destination, so no partial file is left behind.
        if (result == null) {
            FileUtils.deleteUri(activity, mDestinationUri);
            showAlertDialog(11);
            return;
        }
        // Status 0 with a URI succeeds, and a null URI is treated as a failure; statuses other
        // than the four below do nothing.
        switch (result.first) {
            case 0:
                Uri uri = result.third;
                if (uri == null) {
                    FileUtils.deleteUri(activity, mDestinationUri);
                    showAlertDialog(11);
                    return;
                }
                if (mShowPdfByApp) {
                    Uri fUri = uri;
                    // When the destination's display name is known, the URI to open is rebuilt
                    // with that name.
                    String name = FileUtils.getFileName(activity, mDestinationUri);
                    if (!StringUtils.isEmpty(name)) {
                        fUri = FileDownloadShowViewModel.getFileUriForOpen(uri, name);
                    }
                    final Uri fileUri = fUri;
                    // Opening waits 500 ms on the main thread after the progress dialog closes;
                    // showFile checks the activity again, since the fragment may have detached by
                    // then.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFile(fileUri);
                        }
                    }, 500L);
                }
                break;
            case -3:
                FileUtils.deleteUri(activity, mDestinationUri);
                showAlertDialog(11);
                break;
            case -4:
                FileUtils.deleteUri(activity, mDestinationUri);
                showAlertDialog(
                        getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle)),
                        StringUtils.isEmpty(result.second)
                                ? getString(ResourceConverter.convertId(R.string.ja_serverResponseError))
                                : result.second);
                break;
            case 1:
                FileUtils.deleteUri(activity, mDestinationUri);
                showAlertDialog(
                        getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle)),
                        StringUtils.isEmpty(result.second)
                                ? getString(ResourceConverter.convertId(R.string.ja_timeoutConnect))
                                : result.second);
                break;
        }
    }

    private void showFile(Uri pdfUri) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        String name = pdfUri.getLastPathSegment();
        // Only a URI whose last segment is a PDF name is opened; anything else is skipped without
        // a message.
        if (!StringUtils.isEmpty(name) && FileUtils.isPdf(name)) {
            UiUtils.showPdfFromEvent(activity, pdfUri);
        }
    }

    /**
     * Cancellable, and cancelling runs onCancel.
     */
    private void showPdfDownloadProgressDialog() {
        mProgressDialog = new MyScheProgressDialog(getActivity());
        mProgressDialog.setCancellable(true);
        mProgressDialog.setOnCancelListener(this);
        mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_PDF_DOWNLOADING);
    }

    private void showAlertDialog(int requestType) {
        // Alerts are shown only while resumed, so results that arrive in the background are
        // dropped without a message.
        if (isResumed()) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            UiUtils.showAlertDialog(activity, requestType);
        }
    }

    private void showAlertDialog(String title, String message) {
        if (isResumed()) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            UiUtils.showAlertDialog(activity, title, message);
        }
    }

    //=========================
    // WebView
    //=========================

    private class CustomClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return urlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return urlLoading(view, request.getUrl().toString());
        }

        /**
         * Returning true stops the WebView from navigating.
         */
        private boolean urlLoading(WebView view, String url) {
            // The session scheme opens the session screen with the host as id, eposter runs the
            // same checks as a thumbnail tap, and known web protocols go to the external browser;
            // these return true, while a missing or other scheme loads in the WebView.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme == null) {
                return false;
            }
            if (scheme.equals("session")) {
                Intent intent = SessionInfoActivity.createIntent(view.getContext(), uri.getHost());
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            } else if (scheme.equals("eposter")) {
                showEPoster();
                return true;
            } else if (Common.hasProtocol(scheme)) {
                Intent intent = UiUtils.createIntentBrowser(url);
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Methods called from the page through the "Android" name. They run on a WebView thread.
     */
    class JavaScriptInterface {

        @JavascriptInterface
        public void showChart(String chartFileName) {
            // Runs on a WebView thread; if the fragment has detached, getActivity is null and
            // nothing opens.
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            Intent intent = ZuhyoActivity.createAbstractIntent(activity, chartFileName);
            if (intent != null) {
                startActivity(intent);
            }
        }
    }
}
