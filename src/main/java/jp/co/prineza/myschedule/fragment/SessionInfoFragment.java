/*
 * Shows one session of an event as an HTML page in a WebView and connects the page's links,
 * buttons and scripts to native screens. showSession fills HTML templates from SQLite rows
 * (session, presentations, authors, chairs, attributes, related sessions) and loads the result.
 * CustomClient catches custom URL schemes, and JavaScriptInterface receives calls the page makes
 * through window.Android. Access to e-posters, text downloads, audio and paid seminars runs
 * through chains of name-card server logins, password dialogs and password activities. Their
 * results come back by request code to onPostExecuteNameCardServer, the activity-result launchers
 * or onPasswordPassed. Pending URLs, keys and flags live in fields and in the saved-instance
 * bundle, so a flow can finish after the fragment is recreated.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.common.CreatePdfARContract;
import jp.co.prineza.myschedule.common.EposterCommon;
import jp.co.prineza.myschedule.common.LiveOndemandCommon;
import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.MstKaijo;
import jp.co.prineza.myschedule.dbaccess.MstNittei;
import jp.co.prineza.myschedule.dbaccess.MstSessionAttributeName;
import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dbaccess.TrnSikai;
import jp.co.prineza.myschedule.dbaccess.TrnSikaiShozoku;
import jp.co.prineza.myschedule.dto.DocAndEnqueteDto;
import jp.co.prineza.myschedule.dto.PdfCreateJSONDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.AudioAuthKeyCheckActivity;
import jp.co.prineza.myschedule.model.AudioPWCheckActivity;
import jp.co.prineza.myschedule.model.AudioSessionListActivity;
import jp.co.prineza.myschedule.model.Bookmark;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.DocdownEnqueteActivity;
import jp.co.prineza.myschedule.model.KaijoKaisaiSessionListActivity;
import jp.co.prineza.myschedule.model.KeisikiListActivity;
import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.NitteiIconListActivity;
import jp.co.prineza.myschedule.model.OtherList2Activity;
import jp.co.prineza.myschedule.model.PinDropMapActivity;
import jp.co.prineza.myschedule.model.PosterVPWCheckActivity;
import jp.co.prineza.myschedule.model.PosterVideoBrowserActivity;
import jp.co.prineza.myschedule.model.QandAActivity;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.TextDLPWCheckActivity;
import jp.co.prineza.myschedule.model.TimePeriodSessionActivity;
import jp.co.prineza.myschedule.model.ZachoEnjaPostActivity;
import jp.co.prineza.myschedule.model.ZuhyoActivity;
import jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.GakkaiPasswordChecker;
import jp.co.prineza.myschedule.model.util.JSONSender;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.Options;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.TextDownloadLogSender;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardServer;
import jp.co.prineza.myschedule.namecard.NameCardServerManager;
import jp.co.prineza.myschedule.namecard.NameCardStatus;
import jp.co.prineza.myschedule.namecard.OnNameCardServerPostListener;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.paidseminar.CoreRMSServer;
import jp.co.prineza.myschedule.paidseminar.PaidSeminarCommon;
import jp.co.prineza.myschedule.paidseminar.PaidSeminarPWCheckActivity;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.resource.PressedStateListDrawable;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.viewmodel.FileDownloadShowViewModel;
import jp.co.prineza.myschedule.viewmodel.OnCheckPasswordDto;
import jp.co.prineza.myschedule.viewmodel.OnCheckPasswordViewModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnNameCardServerPostListener so the name-card and payment requests that receive this
 * fragment report progress and answers here. Implements DialogInterface.OnCancelListener so
 * cancelling the PDF progress dialog reaches onCancel.
 */
public class SessionInfoFragment extends Fragment
        implements
        OnNameCardServerPostListener,
        DialogInterface.OnCancelListener {

    /**
     * Template for a page function editReadStatus. Common.replaceWords swaps the four brace tokens
     * for image sources taken from MyResources.getReplaceMap, and %s is later filled with a comma
     * list of read statuses. Argument i picks imgArray[value] for the i-th element named
     * readstatus: 0 gives the {UNREAD} image, 1 {READ}, 2 {READLATER} and 3 {NOTREAD}. For
     * example, the list 1,0 marks the first presentation read and the second unread.
     */
    private static final String EDIT_READ_STATUS_JS = "javascript:function editReadStatus(){var imgArray=new Array();imgArray.push(\"{UNREAD}\");imgArray.push(\"{READ}\");imgArray.push(\"{READLATER}\");imgArray.push(\"{NOTREAD}\");var ReadStatus=document.getElementsByName(\"readstatus\");var i=0;for(i=0;i<ReadStatus.length;i++){ReadStatus[i].setAttribute(\"src\",imgArray[arguments[i]]);}}editReadStatus(%s);";

    /**
     * Primary key of the session shown. It is parsed from ARG_TEXT in onCreate and used as the
     * parameter of every session query, as the key of the password view model and in the log
     * calls.
     */
    private int sessionId_ = 0;
    /**
     * Created in code in onViewCreated, added to LinearLayout02 by showSession, and destroyed and
     * set to null in onDestroy.
     */
    private WebView webView_ = null;
    /**
     * One flag per presentation row of this session, in pk_trn_endai order, true when a live
     * bookmark row exists. showSession and getLatestBookmark rebuild it with the same ordering, so
     * index i matches the i-th argument of the page's editBookmark call.
     */
    private boolean[] bookmarks_ = new boolean[0];
    /**
     * Read status per presentation, parallel to bookmarks_ and filled in the same row order by
     * showSession. onStart refreshes it from ReadStatus.getEndaiReadStatusInSession before passing
     * it to editReadStatus.
     */
    private int[] ReadStatus_ =new int[0];
    private ImageView smallBtn_ = null;
    private ImageView largeBtn_ = null;
    /**
     * Bundle keys for the PDF download state. onSaveInstanceState writes each Uri key only when
     * its Uri is non-null, and onViewCreated parses them back.
     */
    private final String  CC_KEY_PDF_DOWNLOAD_URI = "pdf_download_uri";
    private final String CC_KEY_PDF_DESTINATION_URI = "pdf_destination_uri";
    /**
     * Opens the document-create picker with a suggested file name. The chosen destination is
     * stored in mDestinationUri and starts the download; a null destination ends the flow.
     */
    private ActivityResultLauncher<String> mCreateDocResultLauncher;
    /**
     * Source of the pending download. downloadPdfFile sets it before the picker opens, so the
     * picker callback in setActivityResults can use it.
     */
    private  Uri mDownloadUri;
    /**
     * Where the user chose to save the file. startCreatePdfUrl clears it before each new request,
     * and FileUtils.deleteUri removes it when a download fails or is cancelled.
     */
    private Uri mDestinationUri;
    private final String CC_KEY_PDF_INNER_URI = "pdf_inner_uri";
    private Uri mInnerPdfUri;
    private final String CC_KEY_IC_TEXT_URL="ic_text_url";
    /**
     * Text-download URL waiting on authentication. The login, confirm and password callbacks read
     * it back to call downloadPdfFile, and it survives recreation under CC_KEY_IC_TEXT_URL.
     */
    private String mPendingICTextUrl;
    private final String CC_KEY_PDF_SHOW_BY_APP = "pdf_show_by_app";
    /**
     * When true, a finished download is opened in the app. onPostExecuteDownload and showFile both
     * check it. Text downloads set it true, and startPdfCreateDownload sets it from its argument.
     */
    private boolean mShowPdfByApp = false;
    /**
     * Marks the current download as a text download, so startPdfDownload sends
     * TextDownloadLogSender.sendSession. startPdfCreateDownload resets it to false.
     */
    private boolean mIsIcText;
    private final String CC_KEY_AUDIO_PK_MST_KAIJO = "audio_pk_mst_kaijo";
    private final String CC_KEY_AUDIO_NC_DIALOG = "audio_nc_dialog";
    private static final String ARG_TEXT = "text";
    private static final String ARG_IS_FROM_BOOKMARK = "isFromBookmark";
    /**
     * True when the ARG_IS_FROM_BOOKMARK key is present. It fills the {FROM_BOOKMARK} placeholder
     * and makes showEndai pass the bookmarked ids along.
     */
    private boolean isFromBookmark_ = false;
    /**
     * Bookmark ids (fk_trn_endai values) of this session's bookmarked presentations, rebuilt
     * together with bookmarks_.
     */
    private List<Integer> items_=null;
    private SessionInfoListener mSessionInfoListener;
    /**
     * Bookmark script that CustomClient.onPageFinished runs once. Once it is non-empty, onStart
     * knows the page has loaded and may call editBookmark again.
     */
    private String script_ ="";
    /**
     * Read-status script run once when the page finishes loading. As with script_, a non-empty
     * value lets onStart call editReadStatus again.
     */
    private String ReadStatusScript_ ="";
    /**
     * EDIT_READ_STATUS_JS with the image tokens already replaced. It still holds %s for
     * String.format.
     */
    private String EditReadStatusJS_ = null;
    private final String CC_KEY_TEMP_NAME_CARD_ID = "temp_name_card_id";
    /**
     * Request code that onDismiss checks before opening the saved PDF after its dialog closes.
     */
    private final int REQUEST_PDF_SAVE_DOWNLOAD = 6;
    private ActivityResultLauncher<Intent> mLoginResultLauncher;
    private ActivityResultLauncher<Intent> mNameCardResultLauncher;

    /**
     * Confirm-dialog codes. UiUtils.showConfirmForcefullyLogout receives one, and
     * onConfirmDialogPositive and onConfirmDialogNegative switch on it to pick the login type. The
     * five values must stay distinct because they share those switches.
     */
    private static final int REQUEST_EPOSTER_CONFIRM = 1;
    private static final int REQUEST_TEXTDL_CONFIRM = 2;
    private static final int REQUEST_AUDIO_CONFIRM = 3;
    private static final int REQUEST_PAID_SEMINAR_CONFIRM = 4;
    private static final int REQUEST_IC_TEXT_DOWNLOAD = 7;
    /**
     * Name-card server request codes. Each is passed to a login, logout or payment request and
     * comes back as requestCode in onPostExecuteNameCardServer. That switch needs all of them
     * distinct, including the two PAYMENT codes declared further down.
     */
    private static final int REQUEST_EPOSTER_LOGIN = 1;
    private static final int REQUEST_EPOSTER_LOGOUT = 2;
    /**
     * Code for the e-poster path: the eposter link passes it as the type, and the password
     * activity, dialog and launcher use it. onPasswordPassed and mNameCardResultLauncher map it to
     * startEPosterActivity.
     */
    private static final int REQUEST_EPOSTER_AUTH = 10;
    private static final int REQUEST_TEXTDL_LOGIN = 3;
    private static final int REQUEST_TEXTDL_LOGOUT = 4;
    private static final int REQUEST_AUDIO_LOGIN = 5;
    private static final int REQUEST_AUDIO_LOGOUT = 6;
    /**
     * Code for AudioAuthKeyCheckActivity. A RESULT_OK for it opens the audio or live content
     * through showAudioSiteOrLiveOndemand.
     */
    private static final int REQUEST_AUDIO_AUTH = 9;
    private static final int REQUEST_PAID_SEMINAR_LOGIN = 7;
    private static final int REQUEST_PAID_SEMINAR_LOGOUT = 8;
    private static final int REQUEST_ENDAI_PAID_SEMINAR_LOGIN = 10;
    private static final int REQUEST_ENDAI_PAID_SEMINAR_LOGOUT = 11;
    private static final int REQUEST_ENDAI_PAID_SEMINAR_CONFIRM = 5;

    /**
     * Key of the session's format (fk_mst_keisiki), read in showSession and used by the keisiki
     * link to open KeisikiListActivity.
     */
    private int PkMstKeisiki_ = 0 ;
    /**
     * Day key of the session. The value 99 takes separate branches in date formatting, the
     * live-now check, the map link and the sametime link.
     */
    private int mPkMstNittei;
    /**
     * The kaisaibi_naibu value, passed to KaisaiStatus and to Common.isNowOn2.
     */
    private String mKaisaibiNaibu;
    /**
     * Start time after CalendarUtils.convertTimeToZeroAdded. isOnseiLiveNowOn compares it with the
     * current HH:mm as a string.
     */
    private String mStartTime;
    private String mEndTime;
    /**
     * Venue key of the audio button that started the flow, saved in the bundle. A value of 0 makes
     * showAudioSiteByChrome return without opening anything.
     */
    private int mAudioPkMstKaijo = 0;
    /**
     * Set just before AudioPWCheckDialogFragment is shown. The view-model observer acts on a
     * result only while this is true and clears it afterwards, so a result arriving outside that
     * flow is ignored.
     */
    private boolean mIsShowAudioNCDialog = false;
    private AlertDialog mDialog;
    /**
     * True when a Q&A or audio button is shown, so the page needs its bottom margin even without
     * download or questionnaire buttons.
     */
    private boolean mIsBottomBtn;
    /**
     * Last margin decision from setBottumBtnAndMargin. onPageFinished reapplies it when the status
     * API is in use, so the decision holds even if the answer came before the page loaded.
     */
    private boolean mIsQAMargin;
    /**
     * True when onsei_haisin is 1 or 2. It decides whether the audio button is shown and whether
     * its selected state is refreshed.
     */
    private boolean mIsAudio = false;
    /**
     * Status request for the download and questionnaire buttons. checkDownAndEnqueteStatus skips
     * while one is running, and onDestroy cancels it.
     */
    private HttpAsync mDownAndEnqueteTask;
    /**
     * Shared by the name-card communication dialog and the PDF progress dialog; dismissed in
     * onDestroy.
     */
    private MyScheProgressDialog mProgressDialog;
    private final String BUNDLE_POSTER_URL = "poster_url";
    private final String BUNDLE_PK_TRN_ENDAI = "pk_trn_endai";
    /**
     * E-poster URL kept between showEPoster and the authentication result that calls
     * startEPosterActivity; saved under BUNDLE_POSTER_URL.
     */
    private String mPendignEPosterUrl;
    /**
     * Presentation key shared by the e-poster flow and the per-presentation paid-seminar flow.
     */
    private int mPkTrnEndai;
    /**
     * Login id from NameCardStatus.getLoginId, stored when the server answers 409. A later 200
     * answer to the logout request logs it in locally and continues the flow.
     */
    private String mTempNameCardLoginId = null;
    /**
     * PDF-create request. Only one runs at a time, and onCancel and onDestroy cancel it.
     */
    private HttpAsync mTask;
    /**
     * Activity-scoped view model keyed by the session id and shared with
     * AudioPWCheckDialogFragment. It is set in onViewCreated and dropped in onDetach.
     */
    private OnCheckPasswordViewModel mOnCheckPasswordVModel;

    /**
     * Paid-seminar item code of the session. When non-empty, the thumbnail and Q&A flows take the
     * paid-seminar checks instead of the audio or live checks.
     */
    private String mItemCds = null;
    /**
     * Reference URL of the session's paid seminar. An empty URL, or a type of 0, stops
     * showSessionPaidSeminar outside isLiveOndemand2 mode.
     */
    private String mReferenceUrl = null;
    private int mReferenceUrlType = 0;
    private static final String CC_KEY_ITEM_CD = "item_cd";
    private static final String CC_KEY_REFERENCE_URL = "reference_url";
    private static final String CC_KEY_REFERENCE_URL_TYPE = "reference_url_type";
    private static final String CC_KEY_ENDAI_ITEM_CD = "endai_item_cd";

    /**
     * Codes for password activities and dialogs. Their results come back through
     * mNameCardResultLauncher or onPasswordPassed.
     */
    private static final int REQUEST_PAID_SEMINAR_NC_CHECK = 11;
    private static final int REQUEST_PAID_SEMINAR_PAYMENT = 9;
    private static final int REQUEST_PAID_SEMINAR_PW = 12;
    private static final int REQUEST_ENDAI_PAID_SEMINAR_NC_CHECK = 13;
    private static final int REQUEST_ENDAI_PAID_SEMINAR_PAYMENT = 12;
    private static final int REQUEST_ENDAI_PAID_SEMINAR_PW = 14;
    private static final int REQUEST_AUDIO_NC_CHECK = 8;

    /**
     * Values for mAudioMode, which selects what showAudioSiteOrLiveOndemand opens once audio
     * authentication passes.
     */
    private static final int LIVE_ONDEMAND_HAISIN = 1;
    private static final int AUDIO_HAISIN = 0;

    private int mAudioMode = 0;
    /**
     * Values of the related_websites and related_websites_type columns. In isLiveHaisin, types 1
     * to 3 with a value count as live delivery.
     */
    private String mRelatedWebSites = null;
    private String mLiveOndemandThumb = null;
    /**
     * Live on-demand URL. In isLiveOndemand2 mode its presence, not mRelatedWebSites, decides
     * isLiveHaisin.
     */
    private String mLiveOndemandUrl = null;
    private int mRelatedWebSitesType =0;
    /**
     * Thumbnail names per presentation in row order, with an empty entry when a row has none, so
     * reloadEposterThumbnails can resend them by position.
     */
    private List<String> mEndaiThumbList =null;
    /**
     * Bundle key under which onSaveInstanceState stores mCommStatus and initFileDownload restores
     * it.
     */
    public static final String CC_FILE_DOWNLOAD_COMM_STATUS = "fileDownloadCommStatus";
    /**
     * Fragment-side download state, compared with each status the view model posts. It is only
     * ever set to 10 or 11.
     */
    private int mCommStatus;
    /**
     * Value of pdffile_name. The textdownload link treats it as a browser URL or as a PDF file
     * name, depending on its form.
     */
    private String pdfFileName;
    /**
     * Item code of the presentation whose paid thumbnail was tapped. checkPayment and the
     * presentation password activity read it for the per-presentation flow.
     */
    private String mEndaiItemCd;


    /**
     * Query keys and scheme of the paid-thumbnail link that createEndaiPaidSeminarLink builds and
     * urlLoading parses.
     */
    public static final String URI_QUERY_KEY_ID = "id";
    public static final String URI_QUERY_KEY_ITEM_CD = "itemcd";
    public static final String SCHEME_ENDAI_PAID_THUMB = "endaipaidthumb";


    /**
     * Host activity callback, found by casting the context in onAttach. It is null when the host
     * does not implement this interface.
     */
    public interface SessionInfoListener {

        /**
         * Called from the click listeners that setFontSize installs, after the new size has been
         * stored.
         */
        void onFontSizeChanged();
    }

    /**
     * Delegates with isFromBookmark set to false.
     */
    public static SessionInfoFragment newInstance(String text) {
        return newInstance(text, false);
    }


    /**
     * Returns null for an empty id, so callers must check the result. The flag is stored only when
     * true, because onCreate tests whether the key is present, not its value.
     */
    public static SessionInfoFragment newInstance(String text, boolean isFromBookmark) {
        if (StringUtils.isEmpty(text)) return null;

        SessionInfoFragment fragment = new SessionInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        if (isFromBookmark) {
            args.putBoolean(ARG_IS_FROM_BOOKMARK, true);
        }
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement SessionInfoListener is accepted; font changes are
            // then not reported.
            mSessionInfoListener = (SessionInfoListener) context;
        } catch (ClassCastException e) {
            mSessionInfoListener = null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // ARG_TEXT must hold a decimal integer; anything else throws NumberFormatException
            // here.
            sessionId_ = Integer.parseInt(arguments.getString(ARG_TEXT));
            if (arguments.containsKey(ARG_IS_FROM_BOOKMARK)) {
                isFromBookmark_ = true;
            }
        }
        // The launchers are registered in onCreate because registerForActivityResult has to be
        // called before the fragment is started.
        setActivityResults();
        // The download observer uses the fragment, not the view, as its lifecycle owner.
        initFileDownload(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.session_info_fragment_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        View fragView = getView();
        if (fragView == null) return;

        // Built in code; showSession inserts it into LinearLayout02.
        webView_ = new WebView(activity);
        MyCompatUtils.setWebViewVerticalScrollbarOverlay(webView_);

        smallBtn_ = fragView.findViewById(R.id.small);
        largeBtn_ = fragView.findViewById(R.id.large);

        // Restores the pending values of each authentication and download flow, so a result
        // delivered after recreation still finds its URL, item code or key.
        if (savedInstanceState != null) {
            String uri = savedInstanceState.getString(CC_KEY_PDF_DOWNLOAD_URI);
            if (!StringUtils.isEmpty(uri)) mDownloadUri = Uri.parse(uri);
            uri = savedInstanceState.getString(CC_KEY_PDF_DESTINATION_URI);
            if (!StringUtils.isEmpty(uri)) mDestinationUri = Uri.parse(uri);
            uri = savedInstanceState.getString(CC_KEY_PDF_INNER_URI);
            if (!StringUtils.isEmpty(uri)) mInnerPdfUri = Uri.parse(uri);
            mPendingICTextUrl = savedInstanceState.getString(CC_KEY_IC_TEXT_URL, null);
            mShowPdfByApp  = savedInstanceState.getBoolean(CC_KEY_PDF_SHOW_BY_APP, false);
            mIsShowAudioNCDialog = savedInstanceState.getBoolean(CC_KEY_AUDIO_NC_DIALOG, false);
            mAudioPkMstKaijo = savedInstanceState.getInt(CC_KEY_AUDIO_PK_MST_KAIJO, 0);
            mPendignEPosterUrl = savedInstanceState.getString(BUNDLE_POSTER_URL);
            mPkTrnEndai = savedInstanceState.getInt(BUNDLE_PK_TRN_ENDAI);

            // showSession, called right after this, reloads the item code, reference URL and
            // reference type from the database. The other restored values stay as restored.
            mItemCds = savedInstanceState.getString(CC_KEY_ITEM_CD);
            mReferenceUrl = savedInstanceState.getString(CC_KEY_REFERENCE_URL);
            mReferenceUrlType = savedInstanceState.getInt(CC_KEY_REFERENCE_URL_TYPE);
            mTempNameCardLoginId = savedInstanceState.getString(CC_KEY_TEMP_NAME_CARD_ID);
            mEndaiItemCd = savedInstanceState.getString(CC_KEY_ENDAI_ITEM_CD);
        }

        // Must run before showSession, because its page-finished handler formats this template.
        EditReadStatusJS_= Common.replaceWords(EDIT_READ_STATUS_JS, MyResources.getReplaceMap());
        // Builds and loads the page. It also sets mStartTime, mIsAudio, the item codes and other
        // fields that onStart and later steps read.
        showSession(Integer.toString(sessionId_));

        // The font buttons move in steps of 2 within 12 to 20: at 12 the smaller button is greyed
        // out, and at 20 the larger one. The touch listeners return false, so the click listeners
        // still fire.
        int fontSize = SysSettei.getFontSize(activity);
        if (fontSize > 12) {
            smallBtn_.setEnabled(true);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
            smallBtn_.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
                            break;
                        default:
                            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
                            break;
                    }
                    return false;
                }
            });
            smallBtn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFontSize(-2);
                }
            });
        } else {
            smallBtn_.setEnabled(false);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
        }

        if (fontSize < 20) {
            largeBtn_.setEnabled(true);
            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
            largeBtn_.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
                            break;
                        default:
                            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
                            break;
                    }
                    return false;
                }
            });
            largeBtn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFontSize(2);
                }
            });
        } else {
            largeBtn_.setEnabled(false);
            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
        }

        MyResources.adjustMylistButtonByScreen(
                activity,
                (ImageView) fragView.findViewById(R.id.mylistdummy1),
                (ImageView) fragView.findViewById(R.id.mylistdummy2));

        // The my-list button bookmarks or unbookmarks all presentations of the session together.
        View mylistBtn = fragView.findViewById(R.id.mylistbutton);
        if (mylistBtn != null) {
            mylistBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SQLiteDatabase database = new MySQLiteOpenHelper(getActivity())
                            .getWritableDatabase();

                    boolean isBookmarked_;
                    isBookmarked_ = Bookmark.isSessionBookmarked(sessionId_, database);

                    if (isBookmarked_) {
                        resetAllBookmarks(database, sessionId_, v);
                    } else {
                        // With this option on, the count after adding this session may equal the
                        // maximum but not exceed it. With a maximum of 100, a count of 100 is
                        // accepted and 101 shows the limit dialog.
                        if (Options.isMyAbstact(database)) {
                            int bookmarks = Bookmark.getCountAfterSetSession(database, sessionId_);
                            int maxBookmarks = Bookmark.getMax(database);
                            if (bookmarks <= maxBookmarks) {
                                showAndSetBookmarks(database, v);
                            } else {
                                showMaxAlertDialog();
                            }
                        } else {
                            showAndSetBookmarks(database, v);
                        }
                    }

                    // After the change, the bookmark array is rebuilt and sent to the page, so
                    // each row's mark matches the database.
                    database.close();
                    getLatestBookmark();
                    webView_.evaluateJavascript(String.format("javascript:editBookmark(%s);", getBookmarkParam()), null);
                }
            });
        }
        ResourceUtils.setTitleBarColor(activity, fragView.findViewById(R.id.LinearLayout03));
        // Needs getViewLifecycleOwner, so it can only run once the view exists.
        setAudioNameCardCallback();
    }

    @Override
    public void onStart() {
        super.onStart();

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        View view = getView();
        if (view == null) return;

        // script_ stays empty until the first page load finishes, so before that onPageFinished
        // applies the first state itself. On each return to the screen, bookmarks, read marks,
        // font size, audio and ongoing state are refreshed here, since other screens may have
        // changed them.
        if (!StringUtils.isEmpty(script_)) {
            getLatestBookmark();
            webView_.evaluateJavascript(String.format("javascript:editBookmark(%s);", getBookmarkParam()), null);
        }
        if(!StringUtils.isEmpty(ReadStatusScript_)){
            ReadStatus_=ReadStatus.getEndaiReadStatusInSession(activity,sessionId_);
            webView_.evaluateJavascript(String.format(EditReadStatusJS_,Common.getCSVString(ReadStatus_)),null);
        }

        updateMyListBtn(activity, view.findViewById(R.id.mylistbutton));
        // A delta of 0 rereads the stored size, applies it to the page and rewires the font
        // buttons.
        setFontSize(0);
        if (mIsAudio) {
            updateAudioBtn();
        }
        // Outside paper events, the ongoing badge shows KaisaiStatus's icon, or is hidden when no
        // icon name comes back.
        if (!EventUtils.isPaperEvent(activity)) {
            int status = KaisaiStatus.getKaisaiStatus(
                    mPkMstNittei,
                    mKaisaibiNaibu,
                    mStartTime,
                    mEndTime,
                    EventUtils.isAfterCongress(requireContext()));
            String ongoing = KaisaiStatus.getIconFileName(
                    activity,
                    status,
                    ResourceConverter.isJa() ? 16 : 32);
            if (ongoing == null) {
                ongoing = "javascript:document.getElementById(\"ongoing\").style.display=\"none\";";
            } else {
                ongoing = "javascript:document.getElementById(\"ongoing_icon\").src=\"" + ongoing +
                        "\";document.getElementById(\"ongoing\").style.display=\"table-cell\";";
            }
            webView_.evaluateJavascript(ongoing, null);
        }
        // Runs only when the download_enquete_disable flag is absent and the event uses the status
        // API. It asks the server which of the download and questionnaire buttons to show.
        if (!SysGakkaiSettei.flagsContains(requireContext(), "download_enquete_disable"))
            if (EventUtils.isDocAndEnqueteAPI(requireContext()))
                checkDownAndEnqueteStatus(TrnSession.getSessionNo(requireContext(), sessionId_));
    }

    public void updateEposterThumb() {
        reloadEposterThumbnails();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mDownloadUri != null) {
            outState.putString(CC_KEY_PDF_DOWNLOAD_URI, mDownloadUri.toString());
        }
        if (mDestinationUri != null) {
            outState.putString(CC_KEY_PDF_DESTINATION_URI, mDestinationUri.toString());
        }
        if (mInnerPdfUri != null) {
            outState.putString(CC_KEY_PDF_INNER_URI, mInnerPdfUri.toString());
        }
        if (!StringUtils.isEmpty(mPendingICTextUrl)) {
            outState.putString(CC_KEY_IC_TEXT_URL, mPendingICTextUrl);
        }
        outState.putBoolean(CC_KEY_PDF_SHOW_BY_APP, mShowPdfByApp);
        outState.putBoolean(CC_KEY_AUDIO_NC_DIALOG, mIsShowAudioNCDialog);
        outState.putInt(CC_KEY_AUDIO_PK_MST_KAIJO, mAudioPkMstKaijo);
        if (!StringUtils.isEmpty(mPendignEPosterUrl)) {
            outState.putString(BUNDLE_POSTER_URL, mPendignEPosterUrl);
        }
        // The endai key is saved for both the e-poster and the endai paid-seminar flows.
        outState.putInt(BUNDLE_PK_TRN_ENDAI, mPkTrnEndai);
        if (!StringUtils.isEmpty(mEndaiItemCd)) {
            outState.putString(CC_KEY_ENDAI_ITEM_CD, mEndaiItemCd);
        }
        // The item code, reference URL and reference type are saved together, and only when an
        // item code exists.
        if (!StringUtils.isEmpty(mItemCds)) {
            outState.putString(CC_KEY_ITEM_CD, mItemCds);
            outState.putString(CC_KEY_REFERENCE_URL, mReferenceUrl);
            outState.putInt(CC_KEY_REFERENCE_URL_TYPE, mReferenceUrlType);
        }
        if(mTempNameCardLoginId != null){
            outState.putString(CC_KEY_TEMP_NAME_CARD_ID, mTempNameCardLoginId);
        }
        outState.putInt(CC_FILE_DOWNLOAD_COMM_STATUS, mCommStatus);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the WebView and cancels any running request, so no callback works on a
        // destroyed fragment.
        if (webView_ != null) {
            webView_.destroy();
            webView_ = null;
        }
        AlertDialogUtils.dismissAlertDialog(mDialog);
        mDialog = null;
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = null;
        if (mTask != null && mTask.isRunning()) {
            mTask.cancel();
        }
        if (mDownAndEnqueteTask != null && mDownAndEnqueteTask.isRunning()) {
            mDownAndEnqueteTask.cancel();
        }
        mTask = null;
        mDownAndEnqueteTask = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mOnCheckPasswordVModel = null;
    }

    /**
     * Positive answer to the forced-logout question. It sends a logout-then-login for the login
     * type, using the id saved on the 409 answer, tagged with the matching LOGOUT code so
     * onPostExecuteNameCardServer continues the flow. For example, REQUEST_AUDIO_CONFIRM posts
     * type 6 with REQUEST_AUDIO_LOGOUT. Unknown codes do nothing.
     */
    public void onConfirmDialogPositive(int requestCode) {
        int logtoutRequest = -1, loginType = -1;

        // loginType: name card login type (2: e-poster, 3: text download, 6: audio, 7: paid seminar)
        switch (requestCode) {
            case REQUEST_EPOSTER_CONFIRM:
                logtoutRequest = REQUEST_EPOSTER_LOGOUT;
                loginType = 2;
                break;
            case REQUEST_TEXTDL_CONFIRM:
                logtoutRequest = REQUEST_TEXTDL_LOGOUT;
                loginType = 3;
                break;
            case REQUEST_PAID_SEMINAR_CONFIRM:
                logtoutRequest = REQUEST_PAID_SEMINAR_LOGOUT;
                loginType = 7;
                break;
            case REQUEST_AUDIO_CONFIRM:
                logtoutRequest = REQUEST_AUDIO_LOGOUT;
                loginType = 6;
                break;
            case REQUEST_ENDAI_PAID_SEMINAR_CONFIRM:
                logtoutRequest = REQUEST_ENDAI_PAID_SEMINAR_LOGOUT;
                loginType = 7;
                break;
        }
        if (loginType != -1) {
            NameCardServerManager manager = new NameCardServerManager(getActivity(), this);
            manager.postLogoutLoginAsync(loginType, logtoutRequest, mTempNameCardLoginId);
        }
    }

    /**
     * Declining only clears the local login state of that type. The server is not contacted and
     * the flow ends.
     */
    public void onConfirmDialogNegative(int requestCode) {
        int logoutType = -1;

        switch (requestCode) {
            case REQUEST_EPOSTER_CONFIRM:
                logoutType = 2;
                break;
            case REQUEST_TEXTDL_CONFIRM:
                logoutType = 3;
                break;
            case REQUEST_PAID_SEMINAR_CONFIRM:
            case REQUEST_ENDAI_PAID_SEMINAR_CONFIRM:
                logoutType = 7;
                break;
            case REQUEST_AUDIO_CONFIRM:
                logoutType = 6;
                break;
        }
        if (logoutType != -1) {

            NameCardStatus.logout(getActivity(), logoutType);

        }
    }


    @Override
    public void onPreExecuteNameCardServer() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            MyScheProgressDialog.dismiss(mProgressDialog);
            mProgressDialog = MyScheProgressDialog.show(
                    activity,
                    MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
        }
    }

    @Override
    public void onPostExecuteNameCardServer(Tuple3<Integer, String, String> result, int requestCode) {
        // The progress dialog is dismissed first, on every path.
        MyScheProgressDialog.dismiss(mProgressDialog);

        FragmentActivity activity;
        try {
            activity = getActivity();
        } catch (ClassCastException unused) {
            return;
        }
        if (activity == null) return;

        // A null result means no usable answer and shows the server-error message.
        if (result == null) {
            String errorMessage = getString(ResourceConverter.convertId(R.string.ja_serverResponseError));
            mDialog = Common.showAlertDialog(activity, "", errorMessage);
            return;
        }
        // result.first is 1 when the exchange succeeded; any other value shows result.third as the
        // message.
        if (result.first.intValue() != 1) {
            mDialog = Common.showAlertDialog(activity, "", result.third);
            return;
        }
        // result.second holds the server status as text. 200 continues the flow. 404 clears all
        // logins and asks for the password again. 409 stores the current login id and asks the
        // user to confirm a forced logout. 402 from a payment request means not purchased.
        switch (requestCode) {
            case REQUEST_EPOSTER_LOGIN:
                switch (result.second) {
                    case "200":
                        startEPosterActivity();
                        break;
                    case "404":
                        NameCardStatus.logoutAll(activity);
                        startPosterVPWCheckActivity();
                        break;
                    case "409":
                        // The assignment inside the argument records the id for
                        // onConfirmDialogPositive and for the later LOGOUT case.
                        showConfirmDialog(
                                mTempNameCardLoginId = NameCardStatus.getLoginId(activity, 2),
                                REQUEST_EPOSTER_CONFIRM);
                        break;
                    default:
                        mDialog = Common.showAlertDialog(activity, "", result.third);
                }
                break;
            case REQUEST_EPOSTER_LOGOUT:
                switch (result.second) {
                    case "200":
                        // Logs the saved id back in locally, then continues. With no saved id, the
                        // flow stops without a message.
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
            case REQUEST_TEXTDL_LOGIN:
                switch (result.second) {
                    case "200":
                        // Continues with the URL stored by downloadIcText.
                        downloadPdfFile(mPendingICTextUrl);
                        break;
                    case "404":
                        NameCardStatus.logoutAll(activity);
                        startLuncheonICPWCheckActivity();
                        break;
                    case "409":
                        showConfirmDialog(
                                mTempNameCardLoginId = NameCardStatus.getLoginId(activity, 3),
                                REQUEST_TEXTDL_CONFIRM);
                        break;
                    default:
                        mDialog = Common.showAlertDialog(activity, "", result.third);
                }
                break;
            case REQUEST_TEXTDL_LOGOUT:
                switch (result.second) {
                    case "200":
                        if (!StringUtils.isEmpty(mTempNameCardLoginId)) {
                            NameCardStatus.login(activity, 3, mTempNameCardLoginId);
                            downloadPdfFile(mPendingICTextUrl);
                        }
                        break;
                    case "404":
                        NameCardStatus.logout(activity, 3);
                        startLuncheonICPWCheckActivity();
                        break;
                    default:
                        mDialog = Common.showAlertDialog(activity, "", result.third);
                }
                break;
            case REQUEST_AUDIO_LOGIN:
                switch (result.second) {
                    case "200":
                        // Audio goes on to the optional authentication-key check before opening
                        // content.
                        showAudioAuthCheck();
                        break;
                    case "404":
                        NameCardStatus.logoutAll(activity);
                        startAudioPWCheckActivity();
                        break;
                    case "409":
                        showConfirmDialog(
                                mTempNameCardLoginId = NameCardStatus.getLoginId(activity, 6),
                                REQUEST_AUDIO_CONFIRM);
                        break;
                    default:
                        mDialog = Common.showAlertDialog(activity, "", result.third);
                }
                break;
            case REQUEST_AUDIO_LOGOUT:
                switch (result.second) {
                    case "200":
                        if (!StringUtils.isEmpty(mTempNameCardLoginId)) {
                            NameCardStatus.login(activity, 6, mTempNameCardLoginId);
                            showAudioAuthCheck();
                        }
                        break;
                    case "404":
                        NameCardStatus.logout(activity, 6);
                        startAudioPWCheckActivity();
                        break;
                    default:
                        mDialog = Common.showAlertDialog(activity, "", result.third);
                }
                break;
            case REQUEST_PAID_SEMINAR_LOGIN:
                switch (result.second) {
                    case "200":
                        // Login alone is not enough for a paid seminar. checkPayment asks the
                        // payment server next, which answers under REQUEST_PAID_SEMINAR_PAYMENT.
                        checkPayment(true);
                        break;
                    case "404":
                        NameCardStatus.logoutAll(activity);
                        showPaidSeminarPWCheckActivity();
                        break;
                    case "409":
                        showConfirmDialog(
                                mTempNameCardLoginId = NameCardStatus.getLoginId(activity, 7),
                                REQUEST_PAID_SEMINAR_CONFIRM);
                        break;
                    default:
                        mDialog = Common.showAlertDialog(activity, "", result.third);
                }
                break;
            case REQUEST_PAID_SEMINAR_LOGOUT:
                switch (result.second) {
                    case "200":
                        if (!StringUtils.isEmpty(mTempNameCardLoginId)) {
                            NameCardStatus.login(activity, 7, mTempNameCardLoginId);
                            checkPayment(true);
                        }
                        break;
                    case "404":
                        NameCardStatus.logout(activity, 7);
                        showPaidSeminarPWCheckActivity();
                        break;
                    default:
                        mDialog = Common.showAlertDialog(activity, "", result.third);
                }
                break;
            case REQUEST_ENDAI_PAID_SEMINAR_LOGIN:
                switch (result.second) {
                    case "200":
                        // false selects the presentation flow, with mEndaiItemCd and
                        // REQUEST_ENDAI_PAID_SEMINAR_PAYMENT.
                        checkPayment(false);
                        break;
                    case "404":
                        NameCardStatus.logoutAll(activity);
                        showEndaiPaidSeminarPWCheckActivity();
                        break;
                    case "409":
                        showConfirmDialog(
                                mTempNameCardLoginId = NameCardStatus.getLoginId(activity, 7),
                                REQUEST_ENDAI_PAID_SEMINAR_CONFIRM);
                        break;
                    default:
                        mDialog = Common.showAlertDialog(activity, "", result.third);
                }
                break;
            case REQUEST_ENDAI_PAID_SEMINAR_LOGOUT:
                switch (result.second) {
                    case "200":
                        if (!StringUtils.isEmpty(mTempNameCardLoginId)) {
                            NameCardStatus.login(activity, 7, mTempNameCardLoginId);
                            checkPayment(false);
                        }
                        break;
                    case "404":
                        NameCardStatus.logout(activity, 7);
                        showEndaiPaidSeminarPWCheckActivity();
                        break;
                    default:
                        mDialog = Common.showAlertDialog(activity, "", result.third);
                }
                break;
            case REQUEST_PAID_SEMINAR_PAYMENT:
                switch (result.second) {
                    case "200":
                        // Logged in and paid: opens the session's paid content.
                        showSessionPaidSeminar();
                        break;
                    case "404":
                        NameCardStatus.logoutAll(activity);
                        showPaidSeminarPWCheckActivity();
                        break;
                    case "402":
                        mDialog = AlertDialogUtils.showMessageDialog(mDialog, activity,
                                AlertDialogUtils.SEMINAR_NOT_PURCHASED);
                        break;
                    default:
                        mDialog = Common.showAlertDialog(activity, "", result.third);
                }
                break;
            case REQUEST_ENDAI_PAID_SEMINAR_PAYMENT:
                switch (result.second) {
                    case "200":
                        // For a presentation, the society password check still runs before the
                        // content opens.
                        checkPasswordFromEndaiPaidThumb();
                        break;
                    case "404":
                        NameCardStatus.logoutAll(activity);
                        showEndaiPaidSeminarPWCheckActivity();
                        break;
                    case "402":
                        mDialog = AlertDialogUtils.showMessageDialog(mDialog, activity,
                                AlertDialogUtils.SEMINAR_NOT_PURCHASED);
                        break;
                    default:
                        mDialog = Common.showAlertDialog(activity, "", result.third);
                }
                break;
        }
    }

    @Override
    public void onCancelledNameCardServer(Tuple3<Integer, String, String> result, int requestCode) {
        // Cancellation only removes the dialog; no flow continues.
        MyScheProgressDialog.dismiss(mProgressDialog);
    }


    private void setActivityResults() {

        // CreatePdfARContract takes the suggested file name from downloadPdfFile and returns the
        // chosen destination Uri.
        mCreateDocResultLauncher =  registerForActivityResult(new CreatePdfARContract(), destination -> {
            if (destination != null) {
                mDestinationUri = destination;
                startPdfDownload();
            }
        });

        // One launcher serves every password and authentication activity, and the request code
        // carried in the result picks how the flow continues. Results other than RESULT_OK end the
        // flow.
        mNameCardResultLauncher = registerForActivityResult( new AuthenticateNCARContract(),
                 dto -> {
                     if (dto.getResultCode() == Activity.RESULT_OK) {
                         switch (dto.getRequestCode()) {
                             case REQUEST_IC_TEXT_DOWNLOAD:
                                 if (!StringUtils.isEmpty(mPendingICTextUrl)) {
                                     downloadPdfFile(mPendingICTextUrl);
                                 }
                                 break;
                             case REQUEST_AUDIO_NC_CHECK:
                                 showAudioAuthCheck();
                                 break;
                             case REQUEST_AUDIO_AUTH:
                                 showAudioSiteOrLiveOndemand();
                                 break;
                             case REQUEST_EPOSTER_AUTH:
                                 startEPosterActivity();
                                 break;
                             case REQUEST_PAID_SEMINAR_NC_CHECK:
                                 showSessionPaidSeminar();
                                 break;
                             case REQUEST_ENDAI_PAID_SEMINAR_NC_CHECK:
                                 checkPasswordFromEndaiPaidThumb();
                                 break;
                         }
                     }
                });


        // Login screen for Q&A. When it reports isLogin, startQAActivity runs again with this
        // session's id.
        mLoginResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null) {
                                if (data.getBooleanExtra("isLogin", false)) {
                                    startQAActivity(sessionId_);
                                }
                            }
                        }
                    }
                });

    }

    private void initFileDownload(Bundle savedInstanceState) {
        // comm status: 10 = none, 11 = processing, 12 = done
        mCommStatus = (savedInstanceState != null)
                ? savedInstanceState.getInt(CC_FILE_DOWNLOAD_COMM_STATUS, 10)
                : 10;
        FileDownloadShowViewModel viewModel = new ViewModelProvider(this).get(FileDownloadShowViewModel.class);
        // The view model outlives recreation, and LiveData hands its latest value to each new
        // observer. Comparing that value with the restored mCommStatus decides what to redo.
        viewModel.getCommStatusData().observe(this, commStatus -> {
            // A cancelled download resets the local state, and nothing else is handled.
            if (new ViewModelProvider(this).get(FileDownloadShowViewModel.class).isCancelled()) {
                mCommStatus = 10;
                return;
            }
            if (getActivity() == null) return;

            if (commStatus != null) {
                // Transitions: at 10, a posted 11 shows the progress dialog and moves to 11. At
                // 11, a posted 11 (redelivered after recreation) shows the dialog again, and a
                // posted 12 closes it, returns to 10 and handles the result once. A 12 that
                // arrives at 10 is ignored, so a finished result is not handled twice.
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
                                onPostExecuteDownload(commStatus.mResult);
                                break;
                        }
                        break;
                }
            } else {
                // A null status during a download returns to idle without a result.
                if (mCommStatus == 11)
                    mCommStatus = 10;
            }
        });

    }


    private void setAudioNameCardCallback() {
        // Keyed by the session id under the activity, so AudioPWCheckDialogFragment, given the
        // same id string, posts into this same instance.
        mOnCheckPasswordVModel = new ViewModelProvider(getActivity())
                .get(Integer.toString(sessionId_), OnCheckPasswordViewModel.class);
        mOnCheckPasswordVModel.getOnCheckPasswordData().observe(
                getViewLifecycleOwner(),
                new Observer<OnCheckPasswordDto>() {
                    @Override
                    public void onChanged(OnCheckPasswordDto dto) {
                        if (dto == null) return;

                        // Acts only on the audio name-card check, and only while this fragment
                        // opened the dialog. initResult clears the value so it is not handled
                        // again when the observer is reattached.
                        if (mIsShowAudioNCDialog && dto.requestCode == REQUEST_AUDIO_NC_CHECK) {
                            // result: 1 = password passed, 2 = password invalid
                            switch (dto.result) {
                                case 1:
                                    showAudioAuthCheck();
                                    break;
                                case 2:
                                    try {
                                        FragmentActivity activity = getActivity();
                                        if (activity != null) {
                                            // Alert type 13 is the same one that onPasswordInvalid
                                            // shows.
                                            UiUtils.showAlertDialog(activity, 13);
                                        }
                                    } catch (ClassCastException e) {

                                    }
                                    break;
                            }
                            mIsShowAudioNCDialog = false;
                            if (mOnCheckPasswordVModel != null) {
                                mOnCheckPasswordVModel.initResult();
                            }
                        }
                    }
                });
    }

    private boolean isOnseiLiveNowOn(Context context) {
        boolean ret = false;
        // For day 99, MstNittei.isInCongressDay must not return -1 for today. The current HH:mm
        // must then fall in a window that includes the start and excludes the end, compared as
        // strings: for 09:00 to 10:30, 09:00 counts and 10:30 does not. String order equals time
        // order only when all three values share the zero-padded HH:mm form.
        if (mPkMstNittei == 99) {
            Calendar cal = Calendar.getInstance();
            ret = (-1 != MstNittei.isInCongressDay(context, cal));
            if (!ret) return ret;

            String now = CalendarUtils.calendarToString(cal, "HH:mm");
            if (StringUtils.isEmpty(now) ||
                    StringUtils.isEmpty(mStartTime) || StringUtils.isEmpty(mEndTime)) {
                ret = false;
            } else {
                ret = (mStartTime.compareTo(now) <= 0 && mEndTime.compareTo(now) > 0);
            }
        } else {
            // Other days use the stored date, start and end through Common.isNowOn2. Any missing
            // part means not live.
            ret = (!(StringUtils.isEmpty(mStartTime) || StringUtils.isEmpty(mEndTime)) &&
                    !StringUtils.isEmpty(mKaisaibiNaibu) &&
                    Common.isNowOn2(mKaisaibiNaibu, mStartTime, mEndTime));
        }
        return ret;
    }


    public void updateAudioBtn() {
        if (mIsAudio) {
            View view = getView();
            FragmentActivity activity = getActivity();
            if ((activity == null) || (view == null)) return;

            ImageView audioIcon = view.findViewById(R.id.audioIV);
            if (audioIcon != null) {
                // Selected means isOnseiLiveNowOn found the session live at this moment.
                audioIcon.setSelected(isOnseiLiveNowOn(activity));
            }
        }
    }


    /**
     * Same badge update as in onStart, usable without the other refreshes.
     */
    public void updateOngoingIcon() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (!EventUtils.isPaperEvent(activity)) {
            int status = KaisaiStatus.getKaisaiStatus(
                    mPkMstNittei,
                    mKaisaibiNaibu,
                    mStartTime,
                    mEndTime,
                    EventUtils.isAfterCongress(requireContext()));
            String ongoing = KaisaiStatus.getIconFileName(
                    activity,
                    status,
                    ResourceConverter.isJa() ? 16 : 32);
            if (ongoing == null) {
                ongoing = "javascript:document.getElementById(\"ongoing\").style.display=\"none\";";
            } else {
                ongoing = "javascript:document.getElementById(\"ongoing_icon\").src=\"" + ongoing +
                        "\";document.getElementById(\"ongoing\").style.display=\"table-cell\";";
            }
            webView_.evaluateJavascript(ongoing, null);
        }
    }


    private void updateMyListBtn(Activity activity, View view) {
        if (activity == null || view == null) return;

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
        SQLiteDatabase database = null;
        boolean isBookmarked;
        // Any failure leaves the button unchanged. The helper is closed only if a database was
        // opened.
        try {
            database = helper.getReadableDatabase();
            isBookmarked = Bookmark.isSessionBookmarked(sessionId_, database);
            // 0: already added, 1: not added
            MyResources.setMyListViewImageText(
                    activity,
                    view,
                    isBookmarked ? MyResources.MYLIST_BUTTON_ON : MyResources.MYLIST_BUTTON_OFF);
        } catch (Exception e) {

        } finally {
            if (database != null) {
                helper.close();
            }
        }
    }


    private void showSession(String aSessionId) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        View fragView = getView();
        if (fragView == null) return;

        // Removes the previous page view, because adding webView_ again while it is still a child
        // of the layout would throw.
        LinearLayout layout = fragView.findViewById(R.id.LinearLayout02);
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }
        // Reset here and refilled in presentation order as the rows are built.
        mEndaiThumbList = new ArrayList<>();

        // Template file chosen by ResourceConverter.convertFile. When it cannot be read, the
        // session placeholders are skipped and sessionHtml stays empty.
        StringBuffer fileData = getHtml(ResourceConverter.convertFile("session_ja.html"));
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
        SQLiteDatabase readDB = helper.getReadableDatabase();
        Cursor c = null;
        String sessionName = null;
        String kaijoName = null;
        String dateTime = null;
        String kyosai = null;
        String keisiki = null;
        String hall = null;
        String gakkaiName = null;
        String imgFileName = null;
        String paidSeminarThumb = null;
        String startTime = null;
        String endTime = null;
        String relatedSession = null;
        int pkNittei = 0;
        int fkMstKaijo = 0;
        // Ten display flags: columns 12 to 14 fill indexes 0 to 2, columns 16 and 17 fill 3 and 4,
        // and columns 21 to 25 fill 5 to 9. Each is true only when its column holds 1.
        boolean[] nitteihyos = new boolean[10];
        int qa = 0;
        boolean downloadAllowed = false;
        boolean enqueteAllowed = false;
        String qaIconImageVIew = "";
        mIsAudio = false;
        String textdownloadName="";

        try {
            // The column indexes below follow this select list, so adding or moving a column means
            // renumbering every get call after it. All four joins are inner joins, so a session
            // missing its format, day, venue or society row returns no row.
            String query = "SELECT mst_keisiki.keisiki_name, trn_session.session_name," +
                    " mst_kaijo.kaijo_name, fk_mst_kaijo, mst_nittei.kaisaibi," +
                    " trn_session.start_time, trn_session.end_time," +
                    " trn_session.kyosaisha_name, trn_session.description," +
                    " gakkai_name, imgfile_name, mst_nittei.pk_mst_nittei," +
                    " japanese, english, doji_tuyaku, question," +
                    "icon4, icon5, pdffile_name,download, enquete," +
                    " icon6, icon7, icon8, icon9, icon10, related_session, fk_mst_keisiki," +
                    " onsei_haisin, kaisaibi_naibu, related_websites, item_cd," +
                    " reference_url, reference_url_type, related_websites_type, live_ondemand_thumb," +
                    " paid_seminar_thumb, live_ondemand_url, textdownload_name"+
                    " FROM trn_session" +
                    " INNER JOIN mst_keisiki ON trn_session.fk_mst_keisiki = mst_keisiki.pk_mst_keisiki" +
                    " INNER JOIN mst_nittei ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei" +
                    " INNER JOIN mst_kaijo ON trn_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo" +
                    " INNER JOIN mst_gakkai ON trn_session.fk_mst_gakkai = mst_gakkai.pk_mst_gakkai" +
                    " WHERE pk_trn_session=?";
            String[] param = {aSessionId};

            c = readDB.rawQuery(query, param);
            // Only the first row is read.
            c.moveToNext();
            keisiki = c.getString(0);
            sessionName = c.getString(1);
            kaijoName = c.getString(2);
            fkMstKaijo = c.getInt(3);
            startTime = c.getString(5);
            // Padded copies go into fields for the live checks. The raw startTime and endTime go
            // into the displayed date and to KaisaiStatus.
            mStartTime = CalendarUtils.convertTimeToZeroAdded(startTime).toString();
            endTime = c.getString(6);
            mEndTime = CalendarUtils.convertTimeToZeroAdded(endTime).toString();
            pkNittei = c.getInt(11);
            // Day 99 shows only the kaisaibi text. Other days show date, start and end: a start of
            // 9:00 and an end of 10:30 give "<date> 9:00 - 10:30".
            if (99 != pkNittei) {
                dateTime = String.format(
                        "%s %s - %s",
                        c.getString(4),
                        startTime,
                        endTime);
            } else {
                dateTime = c.getString(4);
            }
            kyosai = c.getString(7);
            hall = c.getString(8);
            gakkaiName = c.getString(9);
            imgFileName = c.getString(10);
            paidSeminarThumb = c.getString(36);
            mPkMstNittei = pkNittei;
            for (int nIndex = 0, ncol = 12; nIndex < 3; nIndex++, ncol++) {
                nitteihyos[nIndex] = (c.getInt(ncol) == 1);
            }
            qa = c.getInt(15);
            nitteihyos[3] = (c.getInt(16) == 1);
            nitteihyos[4] = (c.getInt(17) == 1);

            pdfFileName = c.getString(18);
            downloadAllowed = (c.getInt(19) == 1);
            enqueteAllowed = (c.getInt(20) == 1);
            textdownloadName = c.getString(38);

            for (int nIndex = 5, ncol = 21; nIndex < 10; nIndex++, ncol++) {
                nitteihyos[nIndex] = (c.getInt(ncol) == 1);
            }

            relatedSession = c.getString(26);
            mRelatedWebSites = c.getString(30);
            PkMstKeisiki_ = c.getInt(27);
            int hatsuwaCat = c.getInt(28);
            mIsAudio = (hatsuwaCat == 1) || (hatsuwaCat == 2);
            mKaisaibiNaibu = c.getString(29);
            mItemCds = c.getString(31);
            mReferenceUrl = c.getString(32);
            mReferenceUrlType = c.getInt(33);
            mRelatedWebSitesType = c.getInt(34);
            mLiveOndemandThumb = c.getString(35);
            mLiveOndemandUrl = c.getString(37);

        } finally {
            if (c != null) c.close();
        }

        // When the download_enquete_disable flag is set, both buttons stay hidden, whichever
        // source decides them.
        boolean downloadEnqueteEnabled = !SysGakkaiSettei.flagsContains(
                activity,
                "download_enquete_disable");
        // Created before the chair loop, because setSikaiName records each chair's raw name under
        // its placeholder number for searchSessionByZatyo.
        JavaScriptInterface jsInterface = new JavaScriptInterface(activity);
        boolean qaEnabled = false;
        String sessionHtml = "";
        if (fileData != null) {
            sessionHtml = fileData.toString();
            // {KAIJYO_LINK} is 0 only for day 99 when the venue is missing from mst_kaijo;
            // otherwise it is 1.
            sessionHtml = sessionHtml.replace(
                    "{KAIJYO_LINK}", (99 == pkNittei &&
                            !MstKaijo.isExistKaijo(readDB, fkMstKaijo)) ? "0" : "1");

            if (isFromBookmark_)
                sessionHtml = sessionHtml.replace("{FROM_BOOKMARK}", "true");
            else
                sessionHtml = sessionHtml.replace("{FROM_BOOKMARK}", "false");

            sessionHtml = sessionHtml.replace(
                    "{FONTSIZE}",
                    Integer.toString(MyFontSize.getFontSize(activity)));
            // When the data holds several societies, a non-empty society name prefixes the format,
            // as "<society> / <format>".
            if (Gakkai.isMultiGakkai(readDB) && (gakkaiName != null) && (! "".equals(gakkaiName))) {
                sessionHtml = sessionHtml.replace("{KEISHIKI}", gakkaiName + " / " + keisiki);
            } else {
                sessionHtml = sessionHtml.replace("{KEISHIKI}", keisiki);
            }

            int status = KaisaiStatus.getKaisaiStatus(
                    pkNittei,
                    mKaisaibiNaibu,
                    startTime,
                    endTime,
                    EventUtils.isAfterCongress(requireContext()));
            String ongoing = KaisaiStatus.getIconFileName(
                    activity,
                    status,
                    ResourceConverter.isJa() ? 16 : 32);
            if (ongoing == null) {
                sessionHtml = sessionHtml.replace("{ONGOING_DISPLAY}", "none");
            } else {
                sessionHtml = sessionHtml.replace("{ONGOING_DISPLAY}", "table-cell");
                sessionHtml = sessionHtml.replace("{ONGOING_ICON}", ongoing);
            }

            sessionHtml = sessionHtml.replace("{SESSION}", sessionName);
            sessionHtml = sessionHtml.replaceAll(
                    "href=\"map\\:\\/\\/\\{KAIJONO\\}\"",
                    "href=\"javascript:Android.showKaijo('" + fkMstKaijo + "', " + pkNittei + ");\"");
            sessionHtml = sessionHtml.replace("{KAIJO}", kaijoName);
            sessionHtml = sessionHtml.replace("{DATE}", dateTime);
            // {DATE_LINK} is 1 except on day 99.
            sessionHtml = sessionHtml.replace(
                    "{DATE_LINK}",
                    Integer.toString(
                            pkNittei != 99 ? 1 : 0));
            if (kyosai == null || "".equals(kyosai)) {
                sessionHtml = sessionHtml.replace("{KYOSAI}", "");
            } else {
                sessionHtml = sessionHtml.replace("{KYOSAI}", kyosai);
            }

            // qa: 1 = Q&A, 2 = tweet
            qaEnabled = (qa == 1 || qa == 2);
            // In qa_webid_mode, the Q&A button also needs a video URL on the session; the tweet
            // button is not affected.
            if (qaEnabled && qa == 1) {
                if (SysGakkaiSettei.flagsContains(requireContext(), "qa_webid_mode")) {
                    qaEnabled = TrnSession.hasVideoUrl(requireContext(), sessionId_);
                }
            }
            // QAと音声ボタンどちらがなくてもbottomMarginを設定するために条件は用意する
            mIsBottomBtn = (qaEnabled || mIsAudio);

            if (!EventUtils.isDocAndEnqueteAPI(requireContext())) {
                // Parsed as (enabled and (download or questionnaire)) or a bottom button, so a Q&A
                // or audio button alone still gives 1. With the status API, {QAICON} is not
                // replaced here.
                if (downloadEnqueteEnabled && (downloadAllowed || enqueteAllowed) ||
                        mIsBottomBtn) {
                    qaIconImageVIew = "1";
                } else {
                    qaIconImageVIew = "0";
                }
                sessionHtml = sessionHtml.replace("{QAICON}", qaIconImageVIew);
            }
            // Both text-download placeholders depend on EventUtils.isShowTextDLBtn for
            // pdfFileName. When it returns false, both become empty.
            sessionHtml = sessionHtml.replace("{TEXTFILE_NAME}",
                    EventUtils.isShowTextDLBtn(activity, pdfFileName) ? "a" : "");
            sessionHtml = sessionHtml.replace("{TEXTBUTTON_NAME}",
                    EventUtils.isShowTextDLBtn(activity, pdfFileName) ?  textdownloadName: "");
            String liveondemandThumb;
            // A session with an item code gets the paid-seminar thumbnail; otherwise it gets the
            // live on-demand thumbnail, or an empty string.
            if (!StringUtils.isEmpty(mItemCds)) {
                liveondemandThumb = PaidSeminarCommon.getThub(
                        activity,
                        mItemCds,
                        paidSeminarThumb,
                        true);
            } else {
                liveondemandThumb = getLiveOndemandThumbImg(activity);
            }
            sessionHtml = sessionHtml.replace("{LIVE_ONDEMAND_THUMB}", liveondemandThumb);

            StringBuffer sessionEndai = new StringBuffer();
            try {
                String sessionEndaiHtml = getHtml(
                        ResourceConverter.convertFile("session_endai.html")).toString();
                // Uses the same pk_trn_endai order as getLatestBookmark, which keeps the array
                // indexes aligned with the page rows. Column 3 is the bookmark id and column 6 the
                // read status, both from left joins.
                String query = "SELECT pk_trn_endai, endai_number, endai_name, tb.fk_trn_endai, te.shoroku, kyodo_clear," +
                        "ter.status, e_poster, e_poster_thumb, e_poster_url, item_cd, paid_seminar_thumb " +
                        " FROM trn_endai AS te" +
                        " LEFT OUTER JOIN trn_bookmark AS tb ON te.pk_trn_endai = tb.fk_trn_endai AND tb.deleted=0" +
                        " LEFT OUTER JOIN trn_endai_read AS ter ON te.pk_trn_endai=ter.fk_trn_endai" +
                        " WHERE te.fk_trn_session = ?" +
                        " ORDER BY pk_trn_endai";
                String[] param = {aSessionId};

                c = readDB.rawQuery(query, param);

                // The arrays are sized from the row count before the loop, so index i can be
                // written directly.
                int count = c.getCount();
                bookmarks_ = new boolean[count];
                ReadStatus_ =new int[count];
                items_ = new ArrayList<Integer>();

                for (int i = 0; c.moveToNext(); i++) {
                    String shoroku = "";
                    String endaiName = "";
                    String endaiPk = c.getString(0);

                    String posterLink;
                    String posterBigImg;
                    String style;
                    // When MySociety.isJNSHideThumnail is true, no thumbnail is shown and nothing
                    // is added to mEndaiThumbList.
                    if (!MySociety.isJNSHideThumnail(activity)) {

                        boolean isEposterVisibled = EventUtils.isShowEPosterThumbnail(activity, c.getInt(7));
                        String paidThumb = c.getString(10);

                        boolean isPaidThumbVisibled;
                        isPaidThumbVisibled = !StringUtils.isEmpty(paidThumb);

                        // The thumbnail cell is hidden only when neither an e-poster nor a paid
                        // thumbnail applies. When both apply, the e-poster is used.
                        style = (!isEposterVisibled && !isPaidThumbVisibled) ? "display:none;" : "";

                        String posterThumb;
                        if (isEposterVisibled) {
                            posterThumb = c.getString(8);
                            String eposterUrl = c.getString(9);
                            posterLink = createEposterLink(endaiPk, eposterUrl);
                            posterBigImg = PosterVideoBrowserActivity.addEPosterLoginidQuery(activity, posterThumb);
                            // Offline, the remote image is replaced by a bundled placeholder name,
                            // which loads relative to the image-folder base URL.
                            if (!Common.isConnected(activity)) {
                                posterBigImg = "nothumbnail_poster_video.png";
                            }
                            mEndaiThumbList.add(posterBigImg);

                        } else if (isPaidThumbVisibled) {
                            posterLink = createEndaiPaidSeminarLink(endaiPk, paidThumb);
                            posterThumb = PaidSeminarCommon.getThub(requireContext(), c.getString(10), c.getString(11), false);
                            posterBigImg = posterThumb;
                            mEndaiThumbList.add(posterBigImg);
                        } else   {
                            posterLink = "";
                            posterBigImg = "";
                            // An empty entry still holds this row's place in mEndaiThumbList.
                            mEndaiThumbList.add(posterBigImg);
                        }
                    } else {
                        posterLink = "";
                        posterBigImg = "";
                        style = "display:none;";
                    }

                    // A positive bookmark id marks the row; a null from the left join reads as 0
                    // and leaves it unmarked.
                    int bookmarkId = c.getInt(3);
                    if (bookmarkId > 0) {
                        bookmarks_[i] = true;
                        items_.add((Integer) (c.getInt(3)));
                    } else {
                        bookmarks_[i] = false;
                    }
                    // Values that are not positive become 0, which is the unread index for
                    // editReadStatus.
                    ReadStatus_ [i]=(c.getInt(6)>0?c.getInt(6):0);
                    // A null or empty abstract, and likewise a title, is shown as a full-width
                    // dash.
                    if (c.getString(4) == null) {
                        shoroku = "－";
                    } else {
                        if (!"".equals(c.getString(4))) {
                            shoroku = c.getString(4);
                        } else {
                            shoroku = "－";
                        }
                    }
                    if (c.getString(2) == null) {
                        endaiName = "－";
                    } else {
                        if (!"".equals(c.getString(2))) {
                            endaiName = c.getString(2);
                        } else {
                            endaiName = "－";
                        }
                    }
                    int kyodoClear = c.getInt(5);
                    String chosha = "";

                    StringBuffer sub = new StringBuffer("SELECT chosha_name, post," +
                            " shozoku_list, display_order, hosoku FROM trn_chosha" +
                            " WHERE fk_trn_endai = ? ");
                    // When kyodo_clear is below 1, only the author with display_order 1 is listed;
                    // otherwise all authors are listed in display order.
                    if (kyodoClear < 1) sub.append("AND display_order = 1 ");
                    sub.append("ORDER BY display_order");

                    StringBuffer posterChosha = new StringBuffer();
                    String choshaHtml = getHtml(
                            ResourceConverter.convertFile("session_endai_chosha.html")).toString();
                    Cursor c2 = null;
                    try {
                        c2 = readDB.rawQuery(sub.toString(), new String[]{endaiPk});
                        while (c2.moveToNext()) {
                            chosha = c2.getString(0);
                            String post = c2.getString(1);
                            String shozoku = c2.getString(2);
                            String hosoku = c2.getString(4);
                            // Author line: post and a full-width closing parenthesis, then the
                            // display name and the hosoku text, then affiliations after <br>
                            // joined with slashes.
                            StringBuilder str = new StringBuilder();
                            if (post != null && !"".equals(post)) {
                                str.append(post);
                                str.append("）");
                            }
                            str.append(Common.toDisplayName(chosha));
                            str.append(hosoku);
                            try {
                                // A non-numeric presentation key skips the affiliation part
                                // instead of failing the page.
                                List<String> nameList = TrnChoshaShozoku.getShozokuNameList(
                                        readDB,
                                        Integer.parseInt(endaiPk),
                                        shozoku);
                                if (nameList != null && !nameList.isEmpty()) {
                                    str.append("<br>");
                                    try {
                                        str = StringUtils.buildSeparaterSB(nameList, "/", "", "", str);
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            } catch (NumberFormatException e) {
                            }
                            posterChosha.append(choshaHtml.replace(
                                    "{CHOSHA}",
                                    str.toString()));
                        }
                    } finally {
                        if (c2 != null) {
                            c2.close();
                        }
                    }
                    // each row is built from a fresh copy of the template
                    String endaiHtml = sessionEndaiHtml;
                    endaiHtml = endaiHtml.replace("{ENDAINO}", c.getString(1));
                    endaiHtml = endaiHtml.replace("{ENDAI}", endaiName);
                    endaiHtml = endaiHtml.replace("{BOOKMARK_CLASS}", "noBookmark");
                    endaiHtml = endaiHtml.replace("{CHOSHA_TABLE}", posterChosha.toString());
                    endaiHtml = endaiHtml.replace("{SHOROKU}", shoroku);
                    // Tapping a title calls Android.showEndai with the presentation key.
                    String endaiOnclick = "href=\"javascript:Android.showEndai('" + endaiPk + "');\"";
                    endaiHtml = endaiHtml.replace("{ENDAI_ONCLICK}", endaiOnclick);
                    endaiHtml = endaiHtml.replace("{THUMB_LINK}", posterLink);
                    endaiHtml = endaiHtml.replace("{THUMB_FILE}", posterBigImg);
                    // Only the horizontal thumbnail slot is used; the vertical one is always
                    // hidden.
                    endaiHtml = endaiHtml.replace("{THUMB_DISPLAY_TATE}", "display:none;");
                    endaiHtml = endaiHtml.replace("{THUMB_DISPLAY_YOKO}", style);

                    sessionEndai.append(endaiHtml);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (sessionEndai.length() > 0) {
                sessionHtml = sessionHtml.replace("{ENDAI_TABLE}", sessionEndai.toString());
            } else {
                sessionHtml = sessionHtml.replace("{ENDAI_TABLE}", "");
            }
            try {
                String query = "SELECT post, sikai_name, shozoku_list, hosoku" +
                        " FROM trn_sikai WHERE fk_trn_session=? ORDER BY display_order";
                String sikaiName = "";
                String sikaiNameSearch = "";
                String[] param = {aSessionId};
                c = readDB.rawQuery(query, param);

                // Chairs fill {ZATYO1}, {ZATYO2} and so on, in display order.
                int counter = 1;
                while (c.moveToNext()) {
                    sikaiName = c.getString(1);
                    sikaiNameSearch = Common.toDisplayName(c.getString(1));
                    String shozoku = c.getString(2);
                    // The post prefix goes before the display name only when both exist.
                    if (sikaiNameSearch != null && !sikaiNameSearch.equals("")) {
                        if (c.getString(0) != null && !c.getString(0).equals("")) {
                            sikaiNameSearch = c.getString(0) + "）" + sikaiNameSearch;
                        }
                    }
                    if (!StringUtils.isEmpty(shozoku)) {
                        String joinedNames = "";
                        List<String> nameList = TrnSikaiShozoku.getShozokuNameList(
                                readDB,
                                Integer.parseInt(aSessionId),
                                shozoku);
                        if (nameList != null && !nameList.isEmpty()) {
                            // Affiliation names are converted to plain text, then joined with
                            // slashes and added after the hosoku text and a <br>.
                            StringUtils.toPlainTextList(nameList);
                            joinedNames = StringUtils.buildSeparaterString(nameList, "/", "", "", null);
                        }
                        sikaiNameSearch += c.getString(3) + "<br>" + joinedNames;
                    }

                    if (sikaiNameSearch != null) {
                        sessionHtml = sessionHtml.replace(
                                "{ZATYO" + Integer.toString(counter) + "}",
                                sikaiNameSearch);
                        String onclick = "href=\"javascript:Android.searchSessionByZatyo('" + Integer.toString(counter) + "');\"";
                        sessionHtml = sessionHtml.replace(
                                "href=\"zatyo://" + Integer.toString(counter) + "\"",
                                onclick);
                        jsInterface.setSikaiName(counter, sikaiName);
                    } else {
                        sessionHtml = sessionHtml.replace(
                                "{ZATYO" + Integer.toString(counter) + "}",
                                "");
                    }
                    counter++;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // Filled before the cleanup below, because that pattern would also match {ZATYOPOST}.
            String zatyoPost = getPostNames(readDB, aSessionId);
            sessionHtml = sessionHtml.replace("{ZATYOPOST}", zatyoPost);
            // Removes chair placeholders left unused. The pattern is greedy within one line: it
            // deletes from the first {ZATYO on a line through the last } on that same line, so the
            // template's layout has to allow for that.
            sessionHtml = sessionHtml.replaceAll("\\{ZATYO.*\\}", "");

            // System setting 5 is an optional prefix for the image file name; when it is set, the
            // image needs a connection.
            String sub = SysSettei.getSysSettei(readDB, 5);
            String imgFile = "";
            // No file name, or one that FileUtils.isImageFile rejects, leaves {IMGFILE_NAME}
            // empty.
            if (imgFileName == null || imgFileName.length() == 0) {

            } else if (!FileUtils.isImageFile(imgFileName)) {

            } else {
                if (sub == null || sub.length() == 0) {

                    // The quotes in this snippet are emitted with a backslash before them. Tapping
                    // the image calls Android.showChart with the bare file name.
                    imgFile = "<div style=\\\"clear:both;margin:10px 0px 0px 0px;\\\"><img src=\\\"" +
                            imgFileName +
                            "\\\" style=\\\"max-width:100%;\\\" onclick=\\\"Android.showChart('" +
                            imgFileName +
                            "');\\\" /></div>";
                } else if (Common.isConnected(activity)) {
                    imgFile = "<div style=\\\"clear:both;margin:10px 0px 0px 0px;\\\"><img src=\\\"" +
                            sub +
                            imgFileName +
                            "\\\" style=\\\"max-width:100%;\\\" onclick=\\\"Android.showChart('" +
                            imgFileName +
                            "');\\\" /></div>";
                } else {
                    // Offline with a prefix: instead of the image, a notice is placed after
                    // {NAIYO}. The placeholder is kept, so the description still fills it next and
                    // appears ahead of the notice.
                    sessionHtml = sessionHtml.replace(
                            "{NAIYO}",
                            "{NAIYO}<div style=\"clear:both;margin:0px 10px 0px 10px; text-align:center;" +
                                    "height:50px;border:solid 1px #999999;padding-top:20px;\">" +
                                    getString(ResourceConverter.convertId(R.string.ja_shorokuNeedInternet))
                                    +
                                    "</div>");
                }
            }
            sessionHtml = sessionHtml.replace("{IMGFILE_NAME}", imgFile);
            if (!StringUtils.isEmpty(hall)) {
                sessionHtml = sessionHtml.replace("{NAIYO}", hall);
            } else {
                sessionHtml = sessionHtml.replace("{NAIYO}", "");
            }
            // {INTERNET_CONNECT} is 0 only when the device is offline and the prefix has a
            // protocol.
            if (!Common.isConnected(activity)
                    && Common.hasProtocol(sub)) {
                sessionHtml = sessionHtml.replace("{INTERNET_CONNECT}", "0");
            } else {
                sessionHtml = sessionHtml.replace("{INTERNET_CONNECT}", "1");
            }
        }
        // This part runs even when the template could not be read.
        try {
            // The ORDER BY column name comes from MstSessionAttributeName.getSortColumnName and is
            // concatenated into the query.
            String query = "SELECT pk_mst_session_attribute_name, attribute_name" +
                    " FROM trn_session_attribute AS tsa" +
                    " INNER JOIN mst_session_attribute_name AS msan ON tsa.fk_mst_session_attribute_name=msan.pk_mst_session_attribute_name" +
                    " WHERE tsa.fk_trn_session=? ORDER BY " + MstSessionAttributeName.getSortColumnName(getContext());
            String[] param = {aSessionId};

            c = readDB.rawQuery(query, param);

            int counter = 1;

            StringBuilder sub = new StringBuilder(sessionHtml);
            while (c.moveToNext()) {
                int attributeId = c.getInt(0);
                String attributeName = c.getString(1);
                // Attribute links become Android.showOtherList calls; an attribute id of 0 removes
                // the link.
                Common.replaceSB(
                        "\"shiborikomi://{SHIBORIKOMI" + Integer.toString(counter) + "ID}\"",
                        attributeId != 0 ?
                                "\"javascript:Android.showOtherList('" + Integer.toString(attributeId) + "');\""
                                : "",
                        sub);
                Common.replaceSB(
                        "{SHIBORIKOMI" + Integer.toString(counter) + "}",
                        attributeName,
                        sub);
                // Attributes use slots 1 to 10, then jump to 16, because slots 11 to 15 carry
                // display flags. Twelve attributes fill slots 1 to 10, 16 and 17.
                if (counter == 10) {
                    counter = 16;
                } else {
                    counter++;
                }
            }
            // first five flags go to SHIBORIKOMI11-15, the other five to SHIBORIKOMI36-40
            int ncol = 11;
            String[] nitteihyo = null;
            for (int nIndex = 0; nIndex < 10; ) {
                for (int i = 0; i < 5; i++) {
                    String key = "{SHIBORIKOMI" + Integer.toString(ncol++) + "}";
                    if (nitteihyos[nIndex]) {
                        if (nitteihyo == null) {
                            // The flag labels are read once, and only when some flag is set.
                            nitteihyo = ResourceConverter.getNitteihyoStrings(readDB, getResources());
                        }
                        sub = Common.replaceSB(key, nitteihyo[nIndex], sub);
                    } else {
                        sub = Common.replaceSB(key, "", sub);
                    }
                    nIndex++;
                }
                ncol = 36;
            }
            // Related sessions are filled in before the cleanup, so their titles survive. Any
            // {RELSES_TITLE…} left over is removed below.
            setRelatedSessions(readDB, sub, relatedSession);
            Common.replaceSB(
                    "{DATETIME_PLACE_DISABLE}",
                    EventUtils.isPaperEvent(readDB) ? "1" : "0",
                    sub);
            // In isLiveOndemand2 mode the related web site is always passed on. Otherwise it is
            // passed only for type 0, and any other type clears it.
            if (EventUtils.isLiveOndemand2(activity)) {
                Common.setRelatedWebSites(activity, sub, mRelatedWebSites, true);
            } else {
                //日程連携（site連携）
                if (mRelatedWebSitesType == 0) {
                    Common.setRelatedWebSites(activity, sub, mRelatedWebSites, true);
                } else {
                    Common.setRelatedWebSites(activity, sub, "", true);
                }
            }
            Common.replaceSB(
                    "{RELATEDINFORMATION}",
                    ResourceConverter.convertString(activity, ResourceConverter.STRING_RELATED_INFO, R.string.ja_prompt_others),
                    sub);
            sessionHtml = sub.toString();
            // Removes leftover attribute and related-session placeholders; these patterns are also
            // greedy within a line.
            sessionHtml = sessionHtml.replaceAll("\\{SHIBORIKOMI.*\\}", "");
            sessionHtml = sessionHtml.replaceAll("\\{RELSES_TITLE.*\\}", "");
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // All queries are done, so the helper is closed; the steps below use no database.
        if (readDB != null) {
            helper.close();
        }

        WebSettings set = webView_.getSettings();
        set.setJavaScriptEnabled(true);
        set.setAllowFileAccess(true);
        MyCompatUtils.setWebviewForceDark(webView_, activity);
        CustomClient client = new CustomClient(pkNittei, startTime, endTime);
        webView_.setWebViewClient(client);
        // Exposes jsInterface to the page as window.Android.
        webView_.addJavascriptInterface(jsInterface, "Android");
        String mImgPath = "file://" + MyResources.getImgPath(activity).getPath() + "/";
        webView_.loadDataWithBaseURL(mImgPath, sessionHtml, "text/html", "UTF-8", "about:blank");

        LinearLayout.LayoutParams lLayoutParamsFF = new LinearLayout.LayoutParams(-1, -1);
        webView_.setLayoutParams(lLayoutParamsFF);
        layout.addView(webView_);

        ImageView image = fragView.findViewById(R.id.qaImageVIew);
        // Q&A shows the Q&A image for qa 1 and the tweet image for qa 2, and keeps the session id
        // as the view's tag.
        if (qaEnabled) {
            image.setImageResource(qa == 1 ? R.drawable.q_and_a_selector : R.drawable.tweet_btn_selector);
            image.setVisibility(View.VISIBLE);
            image.setTag(Integer.parseInt(aSessionId));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() instanceof Integer) {
                        startQAActivity(((Integer) view.getTag()).intValue());
                    }
                }
            });
        } else {
            image.setVisibility(View.GONE);
        }

        // Without the status API, the database flags decide the buttons here. With it,
        // checkDownAndEnqueteStatus decides them from onStart.
        if (downloadEnqueteEnabled) {
            if (!EventUtils.isDocAndEnqueteAPI(requireContext())) {
                showDownAndEnqueteBtn(downloadAllowed, enqueteAllowed);
            }
        }
        if (mIsAudio) {
            ImageView audioBtn = fragView.findViewById(R.id.audioIV);
            if (audioBtn != null) {
                Drawable drawable = ContextCompat.getDrawable(
                        activity,
                        ResourceConverter.isJa() ? R.drawable.onsei_selector_ja : R.drawable.onsei_selector_en);
                audioBtn.setImageDrawable(drawable);
                audioBtn.setVisibility(View.VISIBLE);
                // The venue key is kept on the tag; the audio flow later opens that venue's audio
                // site from it.
                audioBtn.setTag(fkMstKaijo);
                audioBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showAudioNameCardCheckOfOnsei((Integer) v.getTag());
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }
    }


    private String createEposterLink(String pk, String url) {
        Uri.Builder builder = Uri.parse("eposter://0").buildUpon();
        builder.appendQueryParameter("id", pk)
                .appendQueryParameter("url", (url == null ? "" : url));
        return builder.build().toString();
    }

    /**
     * Same form as createEposterLink, under SCHEME_ENDAI_PAID_THUMB, with the item code in the
     * itemcd parameter.
     */
    private String createEndaiPaidSeminarLink(String pk, String paidCd) {
        Uri.Builder builder = Uri.parse(SCHEME_ENDAI_PAID_THUMB + "://0").buildUpon();
        builder.appendQueryParameter(URI_QUERY_KEY_ID, pk)
                .appendQueryParameter(URI_QUERY_KEY_ITEM_CD, paidCd);
        return builder.build().toString();
    }
    /**
     * For live delivery only: online, the thumbnail URL gets a time query; offline, it becomes a
     * bundled placeholder name. Otherwise the result is empty.
     */
    private String getLiveOndemandThumbImg(Context context) {
        String liveondemandThumb;
        if (isLiveHaisin()) {
            liveondemandThumb = mLiveOndemandThumb;

            if (Common.isConnected(context)) {
                liveondemandThumb = appendQuery(liveondemandThumb);
            } else {
                liveondemandThumb = "nothumbnail_live_ondemand.png";
            }
        } else {
            liveondemandThumb = "";
        }
        return liveondemandThumb;
    }

    /**
     * Live delivery means a related-site type of 1, 2 or 3 together with a URL: mLiveOndemandUrl
     * in isLiveOndemand2 mode, mRelatedWebSites otherwise.
     */
    private boolean isLiveHaisin() {
        if (EventUtils.isLiveOndemand2(getActivity())) {
            return ((mRelatedWebSitesType == 1 || mRelatedWebSitesType == 2 || mRelatedWebSitesType == 3) &&
                    !StringUtils.isEmpty(mLiveOndemandUrl));
        } else {
            return ((mRelatedWebSitesType == 1 || mRelatedWebSitesType == 2 || mRelatedWebSitesType == 3) &&
                    !StringUtils.isEmpty(mRelatedWebSites));
        }
    }

    /**
     * Adds t=yyyyMMddHHmmss with the current time, so the URL changes from one second to the next
     * and the image is fetched again rather than taken from cache.
     */
    private String appendQuery(String thumbUrl) {
        String result;
        {
            Uri uri = Uri.parse(thumbUrl);
            String now = CalendarUtils.getNowDate("yyyyMMddHHmmss");
            uri = uri.buildUpon().appendQueryParameter("t", now).build();
            result = uri.toString();
        }
        return result;
    }



    /**
     * relSessions is a comma list of session_no values. Each session found takes the next slot; a
     * number with no match is skipped without using a slot, so "A,X,B" with X unknown fills slots
     * 1 and 2. Day 99 shows only the date text.
     */
    private void setRelatedSessions(SQLiteDatabase database, StringBuilder str, String relSessions) {
        if (StringUtils.isEmpty(relSessions)) {
            return;
        }
        int index = 1;
        String sessionName = "";
        String location = "";
        String dateTime = "";
        String pkTrnSession = "";
        String[] sessionNo = relSessions.split(",");
        String query = "SELECT session_name, kaijo_name," +
                " kaisaibi, start_time, end_time," +
                " kyosaisha_name, pk_trn_session, fk_mst_nittei" +
                " FROM trn_session" +
                " INNER JOIN mst_nittei AS mn ON fk_mst_nittei=pk_mst_nittei" +
                " INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo" +
                " WHERE session_no=?";
        Cursor c = null;
        for (String aSessionNo : sessionNo) {
            try {
                c = database.rawQuery(query, new String[] { aSessionNo });
                if (c.moveToFirst()) {
                    sessionName = Common.toSessionNameWithKyosai(
                            c.getString(0),
                            c.getString(5));
                    if (99 != c.getInt(7)) {
                        dateTime = formatDateTime(
                                c.getString(2),
                                c.getString(3),
                                c.getString(4));
                    } else {
                        dateTime = c.getString(2);
                    }
                    location = c.getString(1);
                    pkTrnSession = c.getString(6);
                    String sub = Integer.toString(index);
                    Common.replaceSB("{RELSES_ID" + sub + "}", pkTrnSession, str);
                    Common.replaceSB("{RELSES_TITLE" + sub + "}", sessionName, str);
                    Common.replaceSB("{RELSES_LOCATION" + sub + "}", location, str);
                    Common.replaceSB("{RELSES_DATE_TIME" + sub + "}", dateTime, str);
                    index++;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Skips when there is no session number, a request is already running, or the URL or body
     * cannot be built. A failed, empty or unparsable answer hides both buttons, and so does
     * cancellation.
     */
    private void checkDownAndEnqueteStatus(String targetCode) {
        if (targetCode == null) return;
        if ((mDownAndEnqueteTask != null) && mDownAndEnqueteTask.isRunning()) return;

        Activity activity = getActivity();
        if (activity == null) return;

        String url = getAccessStatusUrl(requireContext());
        String json = buildPostAccessStaus(targetCode);
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(json)) return;

        mDownAndEnqueteTask = new HttpAsync(new HttpAsyncCallback<String>() {
            @Override
            public void onComplete(HttpResult<String> result, int requestCode) {
                boolean downloadAllowed = false;
                boolean enqueteAllowed = false;
                if (result != null && result.mException == null && !StringUtils.isEmpty(result.mData)) {
                    DocAndEnqueteDto dto = JSONUtils.getDocAndEnqueteResult(result.mData);
                    if (dto != null) {
                        downloadAllowed = dto.getDocAccessable();
                        enqueteAllowed = dto.getEnqAccessable();
                    }
                }
                setBottumBtnAndMargin(downloadAllowed, enqueteAllowed);
            }

            @Override
            public void onCancelled(HttpResult<String> result, int requestCode) {
                setBottumBtnAndMargin(false, false);
            }
        });
        MyScheduleApplication app = (MyScheduleApplication) activity.getApplication();
        int result = mDownAndEnqueteTask.requestPost(
                2,
                url,
                json,
                app.executor,
                app.mainHandler);
        // A return other than OK means the request never started, so no callback will arrive. The
        // buttons are hidden here instead.
        if (result != HttpAsync.OK) setBottumBtnAndMargin(false, false);
    }


    /**
     * Appends the service path to the post URL as it is, so the configured URL must already end
     * where the path can follow. An empty setting gives null.
     */
    private static String getAccessStatusUrl(Context context) {
        String url = SysSettei.getPostUrl(context);
        if (!StringUtils.isEmpty(url)) {
            url += "corporator_service_status";
        } else {
            url = null;
        }
        return url;
    }

    /**
     * Form body with one field whose value is the JSON text holding target_code and
     * smart_language. A JSONException gives null, and the caller then returns early.
     */
    private static String buildPostAccessStaus(String targetCode) {
        String param = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("target_code", targetCode);
            obj.put("smart_language", ResourceConverter.getLanguageCode());
            param = "JSON_smart_corporator_service_status=" + obj.toString();
        } catch (JSONException e) {

        }
        return param;
    }



    /**
     * Does nothing after detach. The margin is on when either button shows or when a Q&A or audio
     * button exists.
     */
    private void setBottumBtnAndMargin(boolean downloadAllowed, boolean enqueteAllowed) {
        if (getActivity() == null) return;

        showDownAndEnqueteBtn(downloadAllowed, enqueteAllowed);
        mIsQAMargin = (downloadAllowed || enqueteAllowed || mIsBottomBtn);
        setQAMargin(mIsQAMargin, webView_);
    }



    /**
     * Each shown button gets its image wrapped in PressedStateListDrawable for the touch colour. A
     * false flag hides the button with GONE, so it takes no space.
     */
    private void showDownAndEnqueteBtn(boolean download, boolean enquete) {
        View view = getView();
        if (view == null) return;

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        ImageView downloadBtn = view.findViewById(R.id.download);
        ImageView enqueteBtn = view.findViewById(R.id.enquete);
        if (downloadBtn != null) {
            if (download) {
                Drawable drawable = ContextCompat.getDrawable(activity, ResourceConverter.convertId(R.drawable.download));
                drawable = new PressedStateListDrawable(drawable, ContextCompat.getColor(activity, R.color.imageTouchColor));
                downloadBtn.setImageDrawable(drawable);
                downloadBtn.setVisibility(View.VISIBLE);
                downloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startDocumentOrEnquete(true);
                    }
                });
            } else {
                downloadBtn.setVisibility(View.GONE);
            }
        }
        if (enqueteBtn != null) {
            if (enquete) {
                Drawable drawable = ContextCompat.getDrawable(activity, ResourceConverter.convertId(R.drawable.anke_to));
                drawable = new PressedStateListDrawable(drawable, ContextCompat.getColor(activity, R.color.imageTouchColor));
                enqueteBtn.setImageDrawable(drawable);
                enqueteBtn.setVisibility(View.VISIBLE);
                enqueteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startDocumentOrEnquete(false);
                    }
                });
            } else {
                enqueteBtn.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Shows or hides the page element with id q_and_a_margin.
     */
    private void setQAMargin(boolean set, WebView webView) {
        if (set) {
            webView.evaluateJavascript(
                    "javascript:document.getElementById('q_and_a_margin').style.display = 'block';",
                    null);
        } else {
            webView.evaluateJavascript(
                    "javascript:document.getElementById('q_and_a_margin').style.display = 'none';",
                    null);
        }
    }


    /**
     * Live mode does not use the venue key; onsei mode records it for showAudioSiteByChrome.
     */
    private void showAudioNameCardCheckOfLive() {
        mAudioMode = LIVE_ONDEMAND_HAISIN;
        showAudioNameCardCheck();
    }


    private void showAudioNameCardCheckOfOnsei(int pkMstKaijo) {
        mAudioMode = AUDIO_HAISIN;
        mAudioPkMstKaijo = pkMstKaijo;
        showAudioNameCardCheck();
    }


    /**
     * Status 3, or system setting 52 equal to 1, skips the password screen. Status 3 still asks
     * the name-card server: a return of 2 continues at once, and 3 reports no connection. The
     * request code passed is the one onPostExecuteNameCardServer switches on. Otherwise, the onsei
     * password option opens the dialog fragment; without that option, statuses 1 and 2 open the
     * password activity, and any other status does nothing.
     */
    private void showAudioNameCardCheck() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // status: 1, 2 = password check, 3 = name card login required
        int authStatus = NameCardStatus.getStatus(activity, 6);
        if ((authStatus == 3) ||
                (SysSettei.getIntSysSettei(activity, 52) == 1)) {
            if (authStatus == 3) {
                int cardStatus = NameCardServer.postLoginAsync(activity, this, 6, REQUEST_AUDIO_LOGIN);
                switch (cardStatus) {
                    case 2:
                        showAudioAuthCheck();
                        break;
                    case 3:
                        mDialog = AlertDialogUtils.showMessageDialog(
                                mDialog,
                                activity,
                                AlertDialogUtils.NO_CONNECT_INTERNET);
                        break;
                }
            } else {
                showAudioAuthCheck();
            }
        } else {
            if (Options.isOnseiPassword(activity)) {
                mIsShowAudioNCDialog = true;
                AudioPWCheckDialogFragment.showDialog(getParentFragmentManager(), REQUEST_AUDIO_NC_CHECK, Integer.toString(sessionId_));
            } else {

                if ((authStatus == 1)
                        || (authStatus == 2)) {
                    startAudioPWCheckActivity();
                }
            }
        }
    }


    /**
     * Paid-seminar version of the audio gate, with login type 7 and system setting 54. isLive
     * selects either the session codes and continuations or the presentation ones.
     */
    private void checkPaidSeminarNameCardOrPW(boolean isLive) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        int authStatus = NameCardStatus.getStatus(activity, 7);
        int nameCardTag;
        int checkPasswordTag;
        if (isLive) {
            nameCardTag = REQUEST_PAID_SEMINAR_LOGIN;
            checkPasswordTag = REQUEST_PAID_SEMINAR_PW;
        } else {
            nameCardTag = REQUEST_ENDAI_PAID_SEMINAR_LOGIN;
            checkPasswordTag = REQUEST_ENDAI_PAID_SEMINAR_PW;
        }
        if ((authStatus == 3) ||
                (SysSettei.getIntSysSettei(activity, 54) == 1)) {
            if (authStatus == 3) {
                int cardStatus = NameCardServer.postLoginAsync(activity, this,
                        7, nameCardTag);
                switch (cardStatus) {
                    case 3:
                        mDialog = AlertDialogUtils.showMessageDialog(
                                mDialog,
                                activity,
                                AlertDialogUtils.NO_CONNECT_INTERNET);
                        break;
                }
            } else {
                if (isLive) {
                    showSessionPaidSeminar();
                } else {
                    checkPasswordFromEndaiPaidThumb();
                }
            }
        } else {
            if (Options.isPaidSeminarPassword(activity)) {
                UiUtils.showPaidSeminarPWCheckDialog(activity, checkPasswordTag);
            } else {

                if ((authStatus == 1)
                        || (authStatus == 2)) {
                    if (isLive) {
                        showPaidSeminarPWCheckActivity();
                    } else {
                        showEndaiPaidSeminarPWCheckActivity();
                    }
                }
            }
        }
    }


    /**
     * Asks the payment server about the session item code or, for a presentation, mEndaiItemCd; an
     * empty code ends the flow. The answer comes back to onPostExecuteNameCardServer under the
     * matching PAYMENT code.
     */
    private void checkPayment(boolean isLive) {
        FragmentActivity activity;
        activity = getActivity();
        if (activity == null) {
            return;
        }
        String goodsCd = mItemCds;
        int nameCardTag = REQUEST_PAID_SEMINAR_PAYMENT;
        if (!isLive) {
            goodsCd = mEndaiItemCd;
            nameCardTag = REQUEST_ENDAI_PAID_SEMINAR_PAYMENT;
        }
        if (StringUtils.isEmpty(goodsCd)) return;

        CoreRMSServer.postPaymentAsync(activity, this, goodsCd, nameCardTag);
    }


    /**
     * When AudioAuthKeyCheckActivity requires a key, its result returns as REQUEST_AUDIO_AUTH;
     * otherwise the content opens directly.
     */
    private void showAudioAuthCheck() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (AudioAuthKeyCheckActivity.shouldShowAutheKeyCheck(activity)) {
            AudioAuthKeyCheckActivity.launchPWCheck(activity, mNameCardResultLauncher, REQUEST_AUDIO_AUTH);
        } else {
            showAudioSiteOrLiveOndemand();
        }
    }


    /**
     * Live mode opens live on-demand content in the way isLiveOndemand2 selects; onsei mode opens
     * the venue's audio site.
     */
    private void showAudioSiteOrLiveOndemand() {
        if (mAudioMode == LIVE_ONDEMAND_HAISIN) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;

           if (EventUtils.isLiveOndemand2(activity)) {
                LiveOndemandCommon.showByWebViewOrBrowser2(activity, sessionId_);
            } else {
                LiveOndemandCommon.showByWebViewOrBrowser(
                        activity,
                        mRelatedWebSitesType,
                        mRelatedWebSites,
                        sessionId_);
            }
        } else {
            showAudioSiteByChrome();
        }
    }


    /**
     * Tries Common.createChromeIntent first and falls back to a generic browser intent. The
     * display log is sent only after an activity has started, and any exception ends the attempt
     * without a message.
     */
    private void showAudioSiteByChrome() {
        if (mAudioPkMstKaijo == 0) return;

        try {
            FragmentActivity activity = getActivity();
            Uri uri = AudioSessionListActivity.buildAudioSiteUri(activity, mAudioPkMstKaijo);
            if (uri == null) return;

            Intent intent = Common.createChromeIntent(activity, uri);
            if (intent == null) {
                intent = UiUtils.createIntentBrowser(uri.toString());
            }
            if (intent != null) {
                startActivity(intent);
                JSONSender.sendLiveOndemandDisplay(activity, sessionId_);
            }
        } catch (Exception ignored) {
        }
    }




    /**
     * isLiveOndemand2 mode needs only the session id. Otherwise a stored reference URL and a
     * non-zero type are both required. The log is sent after the content is shown.
     */
    private void showSessionPaidSeminar() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (EventUtils.isLiveOndemand2(activity)) {
                PaidSeminarCommon.showByWebViewOrBrowser2(
                        activity,
                        true,
                        sessionId_);
                JSONSender.sendPaidSeminarSession(activity, sessionId_);
            } else {
                if (StringUtils.isEmpty(mReferenceUrl)) return;
                if (mReferenceUrlType == 0) return;
                PaidSeminarCommon.showByWebViewOrBrowser(
                        activity,
                        mReferenceUrlType,
                        mReferenceUrl,
                        true,
                        sessionId_);
                JSONSender.sendPaidSeminarSession(activity, sessionId_);
            }
        }
    }


    /**
     * Same steps as showSessionPaidSeminar for mPkTrnEndai, with the reference URL and type read
     * from the presentation row.
     */
    private void showEndaiPaidSeminar() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (EventUtils.isLiveOndemand2(activity)) {
                PaidSeminarCommon.showByWebViewOrBrowser2(
                        activity,
                        false,
                        mPkTrnEndai);
                JSONSender.sendPaidSeminarEndai(activity, mPkTrnEndai);
            } else {
                Tuple2<String, Integer> tuple = TrnEndai.getReferenceUrlAndType(requireContext(), mPkTrnEndai);
                if (tuple != null) {
                    String referenceUrl = tuple.first;
                    int referenceType = tuple.second;
                    if (StringUtils.isEmpty(referenceUrl)) return;
                    if (referenceType == 0) return;
                    PaidSeminarCommon.showByWebViewOrBrowser(
                            activity,
                            referenceType,
                            referenceUrl,
                            false,
                            mPkTrnEndai);
                    JSONSender.sendPaidSeminarEndai(activity, mPkTrnEndai);
                }
            }
        }
    }


    /**
     * Returns the default chair label unless TrnSikai has posts. In Japanese the posts are joined
     * by Common.getDokutenString, otherwise by Common.getCommaString; an empty join keeps the
     * default.
     */
    private String getPostNames(SQLiteDatabase database, String pkTrnSession) {
        String result = getString(ResourceConverter.convertId(R.string.ja_sikaiZatyo));
        List<String> postList = TrnSikai.getPostListOrderByMstPost(database, pkTrnSession);
        if (postList != null && postList.size() != 0) {
            String post = ResourceConverter.isJa() ?
                    Common.getDokutenString(postList) :
                    Common.getCommaString(postList);
            if (!StringUtils.isEmpty(post)) {
                result = post;
            }
        }
        return result;
    }


    /**
     * Each button asks for the society password unless its own disable flag is set.
     */
    private void startDocumentOrEnquete(boolean isDocument) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (isDocument) {
            if (SysGakkaiSettei.flagsContains(activity, "sessiondownload_password_disable")) {
                startDocumentDownload();
            } else {
                checkPassword(activity, true);
            }
        } else {
            if (SysGakkaiSettei.flagsContains(activity, "sessionenquete_password_disable")) {
                startEnquete();
            } else {
                checkPassword(activity, false);
            }
        }
    }


    /**
     * The password is that of the session's society. An invalid answer and cancel both do nothing
     * here.
     */
    private void checkPassword(Activity activity, final boolean isDocument) {
        int gakkaiId = TrnSession.getGakkaiId(activity, sessionId_);
        GakkaiPasswordChecker pwChecker = new GakkaiPasswordChecker(
                activity,
                gakkaiId,
                R.string.ja_passwordErrorTitle);
        pwChecker.setDialogInterfaceOnClickListener(new AlertDialogOnPasswordListener() {
            @Override
            public void onDialogPasswordPassed() {
                if (isDocument) {
                    startDocumentDownload();
                } else {
                    startEnquete();
                }
            }

            @Override
            public void onDialogPasswordInvalid() {
            }

            @Override
            public void onDialogNegativeClick() {
            }

        });
        pwChecker.showPasswordCheckDialog();
    }


    /**
     * Last check before a presentation's paid content opens. requireActivity throws if the
     * fragment is detached.
     */
    private void checkPasswordFromEndaiPaidThumb() {
        FragmentActivity activity = requireActivity();
        int gakkaiId = TrnSession.getGakkaiId(activity, sessionId_);
        GakkaiPasswordChecker pwChecker = new GakkaiPasswordChecker(
                activity,
                gakkaiId,
                R.string.ja_passwordErrorTitle);
        pwChecker.setDialogInterfaceOnClickListener(new AlertDialogOnPasswordListener() {
            @Override
            public void onDialogPasswordPassed() {
                showEndaiPaidSeminar();
            }

            @Override
            public void onDialogPasswordInvalid() {
            }

            @Override
            public void onDialogNegativeClick() {
            }

        });
        pwChecker.showPasswordCheckDialog();
    }


    /**
     * DocdownEnqueteActivity builds the intent; a null intent means nothing opens.
     */
    private void startDocumentDownload() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        Intent intent = DocdownEnqueteActivity.createDocumentIntent(activity, sessionId_);
        if (intent != null) {
            startActivity(intent);
        }
    }


    private void startEnquete() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        Intent intent = DocdownEnqueteActivity.createEnqueteIntent(activity, sessionId_);
        if (intent != null) {
            startActivity(intent);
        }
    }



    /**
     * Holds the day and raw times that the sametime link needs, passed in by showSession.
     */
    private class CustomClient extends WebViewClient {
        private int mNitteiId;
        private CharSequence mStartTime;
        private CharSequence mEndTime;

        public CustomClient(int nittedi, CharSequence startTime, CharSequence endTime) {
            mEndTime = endTime;
            mNitteiId = nittedi;
            mStartTime = startTime;
        }

        /**
         * Both overloads go through urlLoading, so whichever callback the platform uses gives the
         * same result.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return urlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return urlLoading(view, request.getUrl().toString());
        }

        /**
         * Returning true consumes the URL; returning false lets the WebView load it itself. A
         * sametime link needs a day other than 99 and both times; otherwise it falls through to
         * the later checks.
         */
        private boolean urlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme.equals("sametime") && (mNitteiId != 99) &&
                    !StringUtils.isEmpty(mStartTime) && !StringUtils.isEmpty(mEndTime)) {
                Intent intent = TimePeriodSessionActivity.createIntent(view.getContext(), mNitteiId, mStartTime, mEndTime);
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            }
            // textdownload: a value starting with http opens in a browser. A PDF file name is
            // joined to Common.getTextDlUrl and goes through the password and text-download chain.
            // Any other value is consumed with no action.
            if(scheme.equals("textdownload")){

                String textDlPass=pdfFileName;
                if(textDlPass.matches("^http.*")){
                    Intent intent=UiUtils.createIntentBrowser(textDlPass);
                    if (intent!=null){
                        startActivity(intent);
                    }
                }else if(FileUtils.isPdf(textDlPass)){
                    String stringBuilder=Common.getTextDlUrl(view.getContext())
                            + textDlPass;
                    onClickDownICTextOrShowEPoster(stringBuilder, 0, REQUEST_IC_TEXT_DOWNLOAD);
                }
                return true;
            }
            if (scheme.equals("session")) {
                Intent intent = SessionInfoActivity.createIntent(
                        view.getContext(),
                        uri.getHost());
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            } else if (scheme.equals("nitteiicon")) {
                String host = uri.getHost();
                if (!StringUtils.isEmpty(host)) {
                    try {
                        Intent intent = NitteiIconListActivity.createIntent(view.getContext(), Integer.parseInt(host));
                        if (intent != null) {
                            startActivity(intent);
                        }
                    } catch (NumberFormatException e) {
                    }
                    return true;
                }
            } else if ( scheme.equals("keisiki")) {
                Intent intent = KeisikiListActivity.createIntent(view.getContext(),PkMstKeisiki_);
                if ( intent != null ){
                    startActivity(intent);
                }
                return true;
            }  else if(scheme.equals("thumb")){

                // thumb: sessions with an item code take the paid-seminar gate; the others take
                // the live audio gate.
                if (!StringUtils.isEmpty(mItemCds)) {
                    checkPaidSeminarNameCardOrPW(true);
                } else {
                    showAudioNameCardCheckOfLive();
                }
                return true;

            }else if  (scheme.equals("eposter")) {
                // eposter: the id must parse as an integer; otherwise the tap is consumed with no
                // action.
                try {
                    onClickDownICTextOrShowEPoster(
                            uri.getQueryParameter("url"),
                            Integer.parseInt(uri.getQueryParameter("id")),
                            REQUEST_EPOSTER_AUTH);
                } catch (NumberFormatException e) {

                }
                return true;

            } else if (scheme.equals(SCHEME_ENDAI_PAID_THUMB)) {
                // Records the presentation item code before the gate, because checkPayment and the
                // password activity read it from the field.
                mEndaiItemCd = uri.getQueryParameter(URI_QUERY_KEY_ITEM_CD);
                String pk = uri.getQueryParameter(URI_QUERY_KEY_ID);
                if (!StringUtils.isEmpty(pk)) {
                    mPkTrnEndai = Integer.parseInt(pk);
                    checkPaidSeminarNameCardOrPW(false);
                }
                return true;

            } else if (Common.hasProtocol(scheme)) {
                // Other web links open in an external browser.
                Intent intent = UiUtils.createIntentBrowser(url);
                if (intent!=null){
                    startActivity(intent);
                }
                return true;
            }

            return false;
        }



        /**
         * Runs the bookmark and read-status scripts once, on the first load. Under the status API
         * it also reapplies the margin decision.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (StringUtils.isEmpty(script_)) {
                script_ = String.format("javascript:editBookmark(%s);", getBookmarkParam());
                view.evaluateJavascript(script_, null);
            }
            if (StringUtils.isEmpty(ReadStatusScript_)) {
                ReadStatusScript_ = String.format(EditReadStatusJS_, Common.getCSVString(ReadStatus_));
                view.evaluateJavascript(ReadStatusScript_, null);
            }
            if (EventUtils.isDocAndEnqueteAPI(view.getContext())) {
                setQAMargin(mIsQAMargin, view);
            }
        }
    }


    class JavaScriptInterface {
        Context context_ = null;
        private SparseArray<String> SikaiNames_ = null;

        JavaScriptInterface(Context context) {
            context_ = context;
            SikaiNames_ = new SparseArray<String>();
        }

        @JavascriptInterface
        public void setSikaiName(int key, String value) {
            SikaiNames_.put(key, value);
            return;
        }

        /**
         * A venue found in mst_kaijo opens the map, adding the day key only when the session's day
         * is 99. Any other venue opens the list of sessions held there. kaijoNo must be numeric.
         */
        @JavascriptInterface
        public void showKaijo(String kaijoNo, int pkMstNittei) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            if (StringUtils.isEmpty(kaijoNo)) return;

            Intent i;
            if (MstKaijo.isExistKaijo(activity, Integer.parseInt(kaijoNo))) {
                i = new Intent(activity, PinDropMapActivity.class);
                i.putExtra("no", Integer.parseInt(kaijoNo));
                if (mPkMstNittei == 99) {
                    i.putExtra("pkMstNittei", pkMstNittei);
                }
            } else {
                i = KaijoKaisaiSessionListActivity.createIntent(context_, Integer.parseInt(kaijoNo));
            }
            if (i != null) {
                startActivity(i);
            }
        }

        /**
         * When the page comes from the bookmark list, the bookmarked ids go along in List.toString
         * form, for example [12, 15]; otherwise null is passed. PasswordChecker takes over from
         * here.
         */
        @JavascriptInterface
        public void showEndai(String pkTrnEndai) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            String items = null;
            if (isFromBookmark_) {
                items = items_.toString();
            }
            PasswordChecker checker = new PasswordChecker(activity, pkTrnEndai, items);
            checker.showPasswordCheckDialog();
        }

        /**
         * zatyo is the placeholder number; it maps back to the raw chair name stored while the
         * page was built.
         */
        @JavascriptInterface
        public void searchSessionByZatyo(String zatyo) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            Intent i = ZachoEnjaPostActivity.createIntent(activity, SikaiNames_.get(Integer.parseInt(zatyo)));
            if (i != null) {
                startActivity(i);
            }
            return;
        }

        /**
         * Opens the figure screen for the tapped image's file name.
         */
        @JavascriptInterface
        public void showChart(String chartFileName) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            Intent intent = ZuhyoActivity.createSessionIntent(activity, chartFileName);
            if (intent != null) {
                startActivity(intent);
            }
        }

        /**
         * The attribute id must be numeric. The activity is started through the stored context.
         */
        @JavascriptInterface
        public void showOtherList(String pkMstSessionAttributeName) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            Intent i = OtherList2Activity.createIntent(activity, Integer.parseInt(pkMstSessionAttributeName));
            context_.startActivity(i);
        }

    }


    /**
     * Cancelling the PDF progress dialog stops both the create request and any file transfer, and
     * deletes the chosen destination.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if ((mTask != null) && mTask.isRunning()) {
            mTask.cancel();
        }
        cancelPdfDownload();
    }


    /**
     * When the dialog for REQUEST_PDF_SAVE_DOWNLOAD closes, the inner PDF is opened if both Uris
     * are known.
     */
    public void onDismiss(int requestCode) {
        if (requestCode == REQUEST_PDF_SAVE_DOWNLOAD) {
            if ((mDestinationUri != null) && (mInnerPdfUri != null)) {
                showFile(mInnerPdfUri);
            }
        }
    }


    /**
     * Handles the PDF-create answer. No result, or a body that cannot be parsed, shows alert 11.
     * An exception shows a timeout or server message. A non-zero id shows the server's name field
     * as the error. A zero id with a URL opens the save picker for that URL.
     */
    public void onPostExecuteHttpPost2(HttpResult<String> result) {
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
                if (!StringUtils.isEmpty(dto.getUrl())) {
                    downloadPdfFile(dto.getUrl());
                }
            }
        }
    }


    /**
     * result.first is 0 on success, with third as the saved Uri. -3 shows alert 11, while -4 and 1
     * show result.second or a default server or timeout message. Each failure deletes the chosen
     * destination, so no partial file stays.
     */
    public void onPostExecuteDownload(Tuple3<Integer, String, Uri> result) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (result == null) {
            FileUtils.deleteUri(activity, mDestinationUri);
            showAlertDialog(11);
            return;
        }
        switch (result.first) {
            case 0:
                Uri uri = result.third;
                if (uri == null) {
                    FileUtils.deleteUri(activity, mDestinationUri);
                    showAlertDialog(11);
                    return;
                }
                // The Uri to open is rebuilt with the destination's display name when one is
                // known, and opened 500 ms later on the main looper.
                if (mShowPdfByApp) {
                    Uri fUri = uri;
                    String name = FileUtils.getFileName(activity, mDestinationUri);
                    if (!StringUtils.isEmpty(name)) {
                        fUri = FileDownloadShowViewModel.getFileUriForOpen(uri, name);
                    }
                    final Uri fileUri = fUri;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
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


    /**
     * Password dialog results: each listed code resumes its own flow, and other codes are ignored.
     */
    public void onPasswordPassed(int requestCode) {
        switch (requestCode) {
            case REQUEST_IC_TEXT_DOWNLOAD:
                if (!StringUtils.isEmpty(mPendingICTextUrl)) {
                    downloadPdfFile(mPendingICTextUrl);
                }
                break;
            case REQUEST_PAID_SEMINAR_PW:
                showSessionPaidSeminar();
                break;
            case REQUEST_ENDAI_PAID_SEMINAR_PW:
                checkPasswordFromEndaiPaidThumb();
                break;
            case REQUEST_EPOSTER_AUTH:
                startEPosterActivity();
        }
    }


    /**
     * Any failed password shows alert 13.
     */
    public void onPasswordInvalid(int requestCode) {

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        UiUtils.showAlertDialog(activity, 13);

    }


    /**
     * Whole-session PDF: it is not a text download, so no text-download log is sent.
     */
    public void startPdfCreateDownload(boolean showByApp) {
        mShowPdfByApp = showByApp;
        mIsIcText = false;
        startCreatePdfUrl();
    }


    /**
     * Collects each presentation key of the session and asks the server to build one PDF of kind
     * unit_sess. No presentations, no URL, a running request or a running download each end it
     * without a message. The progress dialog opens only when the request was accepted.
     */
    private void startCreatePdfUrl() {
        Activity activity = getActivity();
        if (activity == null) return;

        List<Integer> endaiList = TrnEndai.getEndaiListFromSession(activity, sessionId_);
        if (endaiList == null) return;

        int listSize = endaiList.size();
        if (listSize == 0) return;

        int[] endaiArray = new int[listSize];
        for (int i = 0; i < listSize; i++) {
            endaiArray[i] = endaiList.get(i);
        }
        String json = JSONUtils.buildJSONSendCreatePDF("unit_sess", endaiArray);
        if (json == null) return;

        String url = Common.getPdfCreateUrl(activity);
        if (StringUtils.isEmpty(url)) return;

        if ((mTask != null) && mTask.isRunning()) return;

        if (new ViewModelProvider(this).get(FileDownloadShowViewModel.class).isRunning()) return;

        // Cleared so that a cancel during this request does not delete the file saved by an
        // earlier download.
        mDestinationUri = null;

        mTask = new HttpAsync(new HttpAsyncCallback<String>() {
            @Override
            public void onComplete(HttpResult<String> result, int requestCode) {
                MyScheProgressDialog.dismiss(mProgressDialog);
                onPostExecuteHttpPost2(result);
            }

            @Override
            public void onCancelled(HttpResult<String> result, int requestCode) {
                MyScheProgressDialog.dismiss(mProgressDialog);
            }
        });
        MyScheduleApplication app = (MyScheduleApplication) activity.getApplication();
        int result = mTask.requestPost(2, url, json, app.executor, app.mainHandler);
        if (result == HttpAsync.OK) {
            showPdfDownloadProgressDialog();
        }
    }


    /**
     * Needs both source and destination. A start result of 0 counts as started, and only then is a
     * text download logged, for a non-zero session.
     */
    private void startPdfDownload() {
        if ((mDownloadUri == null) || (mDestinationUri == null)) return;

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        FileDownloadShowViewModel viewModel = new ViewModelProvider(this).get(FileDownloadShowViewModel.class);
        int result = viewModel.startDownloadTask(activity, mDownloadUri, mDestinationUri);
        if (result == 0) {
            if (sessionId_ != 0) {
                if (mIsIcText) {
                    TextDownloadLogSender.sendSession(activity, sessionId_);
                }
            }
        }
    }


    /**
     * Text-download gate with login type 3. The URL is stored first, so each branch and later
     * callback can use it. Status 3 or a passed text-download password skips the password screen;
     * status 3 still asks the server, where a return of 2 downloads now and 3 reports no
     * connection.
     */
    private void downloadIcText(String url) {
        mPendingICTextUrl = url;

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        int cardStatus = NameCardStatus.getStatus(activity, 3);
        if (cardStatus == 3 ||
                SysSettei.isICTextDlPasswordPassed(activity)) {
            if (cardStatus == 3) {
                int nameCardStatus = NameCardServer.postLoginAsync(activity, this, 3, REQUEST_TEXTDL_LOGIN);
                switch (nameCardStatus) {
                    case 2:
                        downloadPdfFile(mPendingICTextUrl);
                        break;
                    case 3:
                        mDialog = AlertDialogUtils.showMessageDialog(
                                mDialog,
                                activity,
                                AlertDialogUtils.NO_CONNECT_INTERNET);
                        break;
                }
            } else {
                downloadPdfFile(mPendingICTextUrl);
            }
        } else {
            if (Options.isDownloadPassword(activity)) {
                UiUtils.showICTextDlPWCheckDialog(activity, REQUEST_IC_TEXT_DOWNLOAD);
            } else {

                if ((cardStatus == 1)
                        || (cardStatus == 2)) {
                    startLuncheonICPWCheckActivity();
                }
            }
        }
    }


    /**
     * Saves the source and opens the save picker with the last path segment as the suggested name,
     * so /docs/abc.pdf suggests abc.pdf.
     */
    private void downloadPdfFile(String url) {
        mDownloadUri = Uri.parse(url);
        if (mDownloadUri != null) {
            if (mCreateDocResultLauncher != null) {
                mCreateDocResultLauncher.launch(mDownloadUri.getLastPathSegment());
            }
        }
    }


    /**
     * Deletes the destination after cancelling, so no partial file remains.
     */
    public void cancelPdfDownload() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        new ViewModelProvider(this).get(FileDownloadShowViewModel.class).cancel();
        FileUtils.deleteUri(activity, mDestinationUri);
    }


    /**
     * Opens only names that FileUtils.isPdf accepts, and only when mShowPdfByApp is set.
     */
    private void showFile(Uri pdfUri) {
        if (!mShowPdfByApp) return;

        FragmentActivity activity = getActivity();
        if (activity == null) return;

        String name = pdfUri.getLastPathSegment();
        if (!StringUtils.isEmpty(name)) {
            if (FileUtils.isPdf(name)) {
                UiUtils.showPdfFromEvent(activity, pdfUri);
            }
        }
    }


    /**
     * Each of these launchers starts its password activity with a code that
     * mNameCardResultLauncher maps back to a continuation.
     */
    private void startLuncheonICPWCheckActivity() {
        TextDLPWCheckActivity.launchPWCheck(getActivity(), mNameCardResultLauncher, REQUEST_IC_TEXT_DOWNLOAD);
    }

    private void startPosterVPWCheckActivity() {
        PosterVPWCheckActivity.launchPWCheck(getActivity(), mNameCardResultLauncher, REQUEST_EPOSTER_AUTH);
    }

    private void showPaidSeminarPWCheckActivity() {
        PaidSeminarPWCheckActivity.launchPWCheck(
                getActivity(),
                mNameCardResultLauncher,
                mItemCds,
                REQUEST_PAID_SEMINAR_NC_CHECK);
    }


    private void showEndaiPaidSeminarPWCheckActivity() {
        PaidSeminarPWCheckActivity.launchPWCheck(
                getActivity(),
                mNameCardResultLauncher,
                mEndaiItemCd,
                REQUEST_ENDAI_PAID_SEMINAR_NC_CHECK);
    }


    private void startAudioPWCheckActivity() {
        AudioPWCheckActivity.launchPWCheck(getActivity(), mNameCardResultLauncher, REQUEST_AUDIO_NC_CHECK);
    }


    /**
     * Shared entry for text PDFs and e-posters; a type of REQUEST_EPOSTER_AUTH means e-poster.
     * Unless NameCardStatus.isShorokuPWSkipAndWebId allows skipping it, the society password comes
     * first. A text download sets mIsIcText and mShowPdfByApp before calling downloadIcText.
     */
    private void onClickDownICTextOrShowEPoster(String pdfUrl, int endaiPk, int type) {
        if (StringUtils.isEmpty(pdfUrl)) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // login type 2: e-poster, 3: text download
        int status = type == REQUEST_EPOSTER_AUTH ? 2 : 3;
        if (!NameCardStatus.isShorokuPWSkipAndWebId(activity, status)) {

            int gakkaiId = TrnSession.getGakkaiId(activity, sessionId_);
            GakkaiPasswordChecker pwChecker = new GakkaiPasswordChecker(
                    activity,
                    gakkaiId,
                    R.string.ja_passwordErrorTitle);
            pwChecker.setDialogInterfaceOnClickListener(new AlertDialogOnPasswordListener() {
                @Override
                public void onDialogPasswordPassed() {
                    if (type == REQUEST_EPOSTER_AUTH) {
                        showEPoster(pdfUrl, endaiPk);
                    } else {
                        mIsIcText = true;
                        mShowPdfByApp = true;
                        downloadIcText(pdfUrl);
                    }
                }

                @Override
                public void onDialogPasswordInvalid() {
                }

                @Override
                public void onDialogNegativeClick() {
                }
            });
            pwChecker.showPasswordCheckDialog();
        } else {
            if (type == REQUEST_EPOSTER_AUTH) {
                showEPoster(pdfUrl, endaiPk);
            } else {
                mIsIcText = true;
                mShowPdfByApp = true;
                downloadIcText(pdfUrl);
            }
        }
    }


    /**
     * Stores the URL and key before any gate, because the server answer and the activity results
     * call startEPosterActivity with no arguments. The gate has the same form as the audio one,
     * with login type 2.
     */
    private void showEPoster(String ePosterUrl, int pkTrnEndai) {
        mPendignEPosterUrl = ePosterUrl;
        mPkTrnEndai = pkTrnEndai;

        FragmentActivity activity = getActivity();
        int authStatus = NameCardStatus.getStatus(activity, 2);
        if ((authStatus == 3) ||
                SysSettei.isEPosterPasswordPassed(activity)) {
            if (authStatus == 3) {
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


    /**
     * isLiveOndemand2 mode needs only the key. Otherwise the stored URL, extended by
     * Common.buildQAUrlWhenMicevirtual, opens in PosterVideoBrowserActivity and the display is
     * logged.
     */
    private void startEPosterActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (EventUtils.isLiveOndemand2(activity)) {
                EposterCommon.showByWebViewOrBrowser2(activity, mPkTrnEndai);
            } else {
                if (StringUtils.isEmpty(mPendignEPosterUrl)) return;
                String url = mPendignEPosterUrl;
                url = Common.buildQAUrlWhenMicevirtual(activity, url, 2, mPkTrnEndai);
                Intent intent = PosterVideoBrowserActivity.createEposterIntentQureyAdded(
                        activity,
                        mPendignEPosterUrl,
                        mPkTrnEndai,
                        url);
                startActivity(intent);
                JSONSender.sendEPosterDisplay(activity, mPkTrnEndai);
            }

        }
    }


    /**
     * The message includes the current maximum from Bookmark.getMax.
     */
    private void showMaxAlertDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        Common.showDialog(
                activity,
                getString(ResourceConverter.convertId(R.string.ja_bookmarkOffTitle)),
                getString(ResourceConverter.convertId(R.string.ja_maxBookmarks), Bookmark.getMax(activity)));
    }


    /**
     * qa 1 in qa_webid_mode goes through the paid or live gate instead of the Q&A screen. A user
     * id of "0" opens the login screen first, and its result runs this method again. SQLite errors
     * end it without a message.
     */
    private void startQAActivity(int attendEventId) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        Tuple2<Integer, String> qaInfo = TrnSession.getQAInfo(activity, attendEventId);
        if (qaInfo == null) return;

        String userId = SysLogin.getUserId(activity);
        if (StringUtils.isEmpty(userId)) return;

        Intent intent = null;
        try {
            // qa: 1 = Q&A, 2 = tweet
            switch (qaInfo.first) {
                case 1:
                    if (SysGakkaiSettei.flagsContains(requireContext(), "qa_webid_mode")) {
                        if (!StringUtils.isEmpty(mItemCds)) {
                            checkPaidSeminarNameCardOrPW(true);
                        } else {
                            showAudioNameCardCheckOfLive();
                        }
                        break;
                    }
                    intent = QandAActivity.createIntent(
                            activity,
                            1,
                            attendEventId);
                    break;
                case 2:
                    if (!StringUtils.isEmpty(qaInfo.second)) {
                        intent = QandAActivity.createTweetIntent(activity, attendEventId);
                    }
                    break;
            }
            if (intent != null) {
                if ("0".equals(userId)) {
                    Intent loginIntent = LoginActivity.createIntent(requireContext(), userId);
                    if ((mLoginResultLauncher != null) && (loginIntent != null)) {
                        mLoginResultLauncher.launch(loginIntent);
                    }
                } else {
                    startActivity(intent);
                }
            }
        } catch (SQLiteException e) {

        }
    }


    /**
     * Cancellable; cancelling calls onCancel on this fragment.
     */
    private void showPdfDownloadProgressDialog() {
        mProgressDialog = new MyScheProgressDialog(getActivity());
        mProgressDialog.setCancellable(true);
        mProgressDialog.setOnCancelListener(this);
        mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_PDF_DOWNLOADING);
    }


    /**
     * Skipped unless the fragment is resumed, so no dialog appears for a fragment in the
     * background.
     */
    private void showConfirmDialog(CharSequence loginName, int requestType) {
        FragmentActivity activity = getActivity();
        if ((activity != null) && isResumed()) {
            UiUtils.showConfirmForcefullyLogout(activity, loginName, requestType);
        }
    }


    private void showAlertDialog(int requestType) {
        if (isResumed()) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            UiUtils.showAlertDialog(activity, requestType);
        }
    }


    /**
     * Same resumed check as the code-based overload, with an explicit title and message.
     */
    private void showAlertDialog(String title, String message) {
        if (isResumed()) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            UiUtils.showAlertDialog(activity, title, message);
        }
    }



    /**
     * For example, ("D", "9:00", "10:00") gives "D 9:00 - 10:00".
     */
    public static String formatDateTime(String date, String startTime, String endTime) {
        return date + " " + startTime + " - " + endTime;
    }


    /**
     * Reads the file from the HTML folder one char at a time with the platform charset. It returns
     * null and logs a warning when the file cannot be read.
     */
    private StringBuffer getHtml(String filePath) {
        StringBuffer sb = null;
        BufferedReader br = null;
        try {
            File file = new File(MyResources.getHtmlPath(getActivity()), filePath);
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            int likeInt;
            sb = new StringBuffer();
            while ((likeInt = br.read()) != -1) {
                sb.append((char) likeInt);
            }
        } catch (Exception e) {
            Log.w("MICEnavi", e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {

                }
            }
        }
        return sb;
    }


    /**
     * Joins the flags as true or false separated by comma and space, so {true, false} gives "true,
     * false". No presentations give an empty argument list.
     */
    private String getBookmarkParam() {
        StringBuffer sb = new StringBuffer();
        for (boolean bookmark_ : bookmarks_) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(bookmark_);
        }
        return sb.toString();
    }


    /**
     * Rebuilds bookmarks_ and items_ from the database, in the same pk_trn_endai order that
     * showSession uses.
     */
    private void getLatestBookmark() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
        SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        Cursor c = null;
        try {
            String query = "SELECT fk_trn_endai FROM trn_endai LEFT OUTER JOIN trn_bookmark ON pk_trn_endai=fk_trn_endai AND deleted=0 WHERE fk_trn_session=? ORDER BY pk_trn_endai";
            String[] param = {
                    Integer.toString(sessionId_),
            };

            c = readableDatabase.rawQuery(query, param);

            bookmarks_ = new boolean[c.getCount()];
            items_ = new ArrayList<Integer>();
            for (int i = 0; c.moveToNext(); i++) {
                if (c.getInt(0) > 0) {
                    bookmarks_[i] = true;
                    items_.add((Integer) (c.getInt(0)));
                } else {
                    bookmarks_[i] = false;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
            if (readableDatabase != null) {
                readableDatabase.close();
            }
        }
    }


    /**
     * First tries linking the bookmarks. If that does not happen, either the calendar dialog
     * decides (its OK handler checks the maximum again) or the bookmarks are set at once.
     */
    private void showAndSetBookmarks(SQLiteDatabase database, View v) {
        FragmentActivity activity = getActivity();
        boolean setLinked = setAllBookmarksLink(database, sessionId_, v);
        if (!setLinked) {
            if (BookmarkCalendarDialog.shouldShowDialog(activity)) {
                BookmarkCalendarDialog dialog = new BookmarkCalendarDialog(activity);
                dialog.setOnClickListener(getDialogInterfaceOnClickListener());
                dialog.showDialog();
            } else {
                setAllBookmarks(database, sessionId_, v);
            }
        }
    }


    /**
     * Dialog OK: checks the maximum again on a fresh writable database, sets the bookmarks, then
     * refreshes the marks in the page.
     */
    DialogInterface.OnClickListener getDialogInterfaceOnClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getActivity());
                View v = getView().findViewById(R.id.mylistbutton);

                SQLiteDatabase database = null;
                try {
                    database = helper.getWritableDatabase();

                    if (Options.isMyAbstact(database)) {
                        int bookmarks = Bookmark.getCountAfterSetSession(database, sessionId_);
                        int maxBookmarks = Bookmark.getMax(database);
                        if (bookmarks <= maxBookmarks) {
                            setAllBookmarks(database, sessionId_, v);
                        } else {
                            showMaxAlertDialog();
                        }
                    } else {
                        setAllBookmarks(database, sessionId_, v);
                    }
                } finally {
                    if (database != null) {
                        helper.close();
                    }
                }

                getLatestBookmark();
                webView_.evaluateJavascript(String.format("javascript:editBookmark(%s);", getBookmarkParam()), null);
            }
        };
    }


    /**
     * On success, the program and bookmark lists are flagged for refresh, the button turns off and
     * a toast confirms the removal.
     */
    private void resetAllBookmarks(SQLiteDatabase database, int sessionId, View v) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        boolean reset = Bookmark.resetAllBookmarks(sessionId, database, activity);
        if (reset) {
            Common.setRefreshForBookmark(activity);
            Common.setRefreshForProgram(activity);
            MyResources.setMyListViewImageText(
                    activity, v,
                    MyResources.MYLIST_BUTTON_OFF);
            MyResources.showRegDelToast(activity, false);
        }
    }


    private void setAllBookmarks(SQLiteDatabase database, int sessionId, View v) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        int bookmarkStatus = Bookmark.setAllBookmarks2(sessionId, database, activity);
        // Status 3 shows alert 16, then falls through to the same updates as status 1. Other
        // statuses change nothing.
        switch (bookmarkStatus) {
            case 3:
                // registered, but outside the date range: warn first
                UiUtils.showAlertDialog(activity, 16);
            case 1:
                Common.setRefreshForBookmark(activity);
                Common.setRefreshForProgram(activity);
                MyResources.setMyListViewImageText(
                        activity, v,
                        MyResources.MYLIST_BUTTON_ON);
                MyResources.showRegDelToast(activity, true);
                break;
            default:
                break;
        }
    }


    /**
     * Returns true only when Bookmark.setAllBookmarksLink reports 1, after the same updates. Any
     * other status lets the caller set the bookmarks the ordinary way.
     */
    private boolean setAllBookmarksLink(SQLiteDatabase database, int sessionId, View v) {
        FragmentActivity activity = getActivity();
        if (activity == null) return false;

        int status = Bookmark.setAllBookmarksLink(sessionId, database, activity);
        switch (status) {
            case 1:
                Common.setRefreshForBookmark(activity);
                Common.setRefreshForProgram(activity);
                MyResources.setMyListViewImageText(
                        activity, v,
                        MyResources.MYLIST_BUTTON_ON);
                MyResources.showRegDelToast(activity, true);
                return true;
            default:
                return false;
        }
    }


    /**
     * Rewires the font buttons for the stored size and applies that size to the page without
     * writing the database. Only touch listeners are set here; the click listeners come from
     * onViewCreated or setFontSize.
     */
    public void updateDisplayFontSize() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        int fontSize = SysSettei.getFontSize(activity);
        if (fontSize > 12) {
            smallBtn_.setEnabled(true);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
            smallBtn_.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
                            break;
                        default:
                            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
                            break;
                    }
                    return false;
                }
            });
        } else {
            smallBtn_.setEnabled(false);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
        }

        if (fontSize < 20) {
            largeBtn_.setEnabled(true);
            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
            largeBtn_.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
                            break;
                        default:
                            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
                            break;
                    }
                    return false;
                }
            });

        } else {
            largeBtn_.setEnabled(false);
            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
        }
        if (webView_ != null) {
            String script = String.format("javascript:document.body.style.fontSize=%s + 'px'", Integer.toString(fontSize));
            webView_.evaluateJavascript(script, null);
        }
    }


    public void scrollToTop() {
        if (webView_ != null) {
            webView_.scrollTo(0, 0);
        }
    }


    /**
     * Adds the delta to font_size in the sys_settei row whose key is 3 and writes it back, so 18
     * plus 2 stores 20 and greys out the larger button. A delta of 0 only refreshes. The new click
     * listeners also notify mSessionInfoListener, and the page size is read from MyFontSize after
     * saving.
     */
    private void setFontSize(int newFontSize) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
        SQLiteDatabase writableDatabase = helper.getReadableDatabase();

        Cursor cursor;
        String query = "SELECT font_size FROM sys_settei WHERE pk_sys_settei = 3";
        String[] param = {};
        cursor = writableDatabase.rawQuery(query, param);
        cursor.moveToFirst();
        Integer fontSize = cursor.getInt(0);
        cursor.close();
        fontSize += newFontSize;

        ContentValues values = new ContentValues();
        values.put("font_size", fontSize);
        writableDatabase.update("sys_settei", values, "pk_sys_settei=3", null);
        if (fontSize > 12) {
            smallBtn_.setEnabled(true);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
            smallBtn_.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
                            break;
                        default:
                            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin));
                            break;
                    }
                    return false;
                }
            });
            smallBtn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_tap));
                    setFontSize(-2);
                    if (mSessionInfoListener != null) {
                        mSessionInfoListener.onFontSizeChanged();
                    }
                }
            });
        } else {
            smallBtn_.setEnabled(false);
            smallBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmin_gray));
        }

        if (fontSize < 20) {
            largeBtn_.setEnabled(true);
            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
            largeBtn_.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
                            break;
                        default:
                            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax));
                            break;
                    }
                    return false;
                }
            });
            largeBtn_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_tap));
                    setFontSize(2);
                    if (mSessionInfoListener != null) {
                        mSessionInfoListener.onFontSizeChanged();
                    }
                }
            });
        } else {
            largeBtn_.setEnabled(false);
            largeBtn_.setImageResource(ResourceConverter.convertId(R.drawable.btn_fontmax_gray));
        }
        writableDatabase.close();
        MyFontSize.saveFontSize(activity, fontSize);
        String script = String.format("javascript:document.body.style.fontSize=%s + 'px'", Integer.toString(MyFontSize.getFontSize(activity)));
        webView_.evaluateJavascript(script, null);
    }

    /**
     * Defines chgThumbnail in the page. Element i named eposThumbFile takes argument floor(i / 2),
     * so each URL covers two elements: with three URLs and six elements, elements 0 and 1 get the
     * first and elements 4 and 5 the third.
     */
    private String buildUpdateThumbsJS(String selectPosterUrls) {
        StringBuilder javascriptBuilder = new StringBuilder();
        javascriptBuilder.append("javascript:function chgThumbnail() {");
        javascriptBuilder.append("  var posterArray = document.getElementsByName('eposThumbFile');");
        javascriptBuilder.append("  var j = 0;");
        javascriptBuilder.append("  for (var i = 0; i < posterArray.length; i++) {");
        javascriptBuilder.append("    j = Math.floor(i / 2);");
        javascriptBuilder.append("posterArray[i].src = arguments[j];");
        javascriptBuilder.append("  }}");
        javascriptBuilder.append("chgThumbnail(");
        javascriptBuilder.append(selectPosterUrls);
        javascriptBuilder.append(");");
        return javascriptBuilder.toString();
    }

    /**
     * Resends each stored thumbnail, with a fresh login-id query when online or the placeholder
     * when offline. Empty entries are kept, so positions still match the rows.
     */
    public void reloadEposterThumbnails() {
        Activity context = getActivity();
        if(webView_ != null && context != null) {
            List<String> selectPosterUrls = new ArrayList<String>();
            for (String posterUrl : mEndaiThumbList) {
                posterUrl = appendThumbQuery(context, posterUrl);
                selectPosterUrls.add(posterUrl);
            }
            if (selectPosterUrls.size() != 0) {
                String selection = StringUtils.buildSeparaterString(selectPosterUrls, "','", "'", "'", null);
                webView_.evaluateJavascript(buildUpdateThumbsJS(selection), null);
            }
        }
    }

    /**
     * An empty name stays empty.
     */
    private static String appendThumbQuery(Activity context, String posterUrl) {
        if (!StringUtils.isEmpty(posterUrl)) {
            if (Common.isConnected(context)) {
                posterUrl = PosterVideoBrowserActivity.addEPosterLoginidQuery(context, posterUrl);
            } else {
                posterUrl = "nothumbnail_poster_video.png";
            }
        } else {
            posterUrl = "";
        }
        return posterUrl;
    }

    public void onDialogPositiveClick(int requestCode) {
    }

    public void onNegativeClick(int requestCode) {

    }
}
