/*
 * An Android activity that shows luncheon, second luncheon or seminar web content in a WebView,
 * chosen by the type in its launch intent. It turns custom URL schemes clicked in that page into
 * native actions: document download, survey, session info, QR reading and text PDF download. The
 * start URL is built from stored settings and the name card status of the matching category. A
 * JavaScript bridge writes the page's login id and agreement state back to that status. PDF
 * downloads pass through password or name card login checks, then a destination picker, then a
 * view model task whose status updates drive a progress dialog and finally open the file.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import jp.co.prineza.myschedule.common.CreatePdfARContract;
import jp.co.prineza.myschedule.common.GetQRCodeARContract;
import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.GakkaiPasswordChecker;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.Options;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.TextDownloadLogSender;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardPWCheckActivity;
import jp.co.prineza.myschedule.namecard.NameCardServer;
import jp.co.prineza.myschedule.namecard.NameCardServerManager;
import jp.co.prineza.myschedule.namecard.NameCardStatus;
import jp.co.prineza.myschedule.namecard.OnNameCardServerPostListener;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.viewmodel.FileDownloadShowViewModel;

/**
 * Implements the alert, confirm and password dialog callbacks, the progress dialog cancel listener
 * and the name card server listener, so those fragments and managers report their results back to
 * this activity.
 */
public class LuncheonActivity extends AppVerCheckBaseActivity
        implements AlertDialogFragment.AlertDialogListener, DialogInterface.OnCancelListener, OnCheckPasswordListener, OnNameCardServerPostListener,ConfirmDialogFragment.ConfirmDialogListener {
    /**
     * Bundle key for mCommStatus; it is written in onSaveInstanceState and read back by
     * initFileDownload, so a download in progress survives recreation.
     */
    public static final String CC_FILE_DOWNLOAD_COMM_STATUS = "fileDownloadCommStatus";

    /**
     * createIntent accepts only these three types; onCreate falls back to TYPE_LUNCHEON for any
     * other value, including a missing extra, for which getInt returns 0.
     */
    public static final int TYPE_LUNCHEON = 1;
    public static final int TYPE_SECOND_LUNCHEON = 2;
    public static final int TYPE_SEMINAR = 3;
    private static final String INTENT_TYPE = "luncheon_type";
    private static final String INTENT_TITLE = "title";
    /**
     * Request ids passed with name card server posts; onPostExecuteNameCardServer uses them to
     * tell the login path from the logout-then-login path.
     */
    private static final int REQUEST_TEXTDL_LOGIN = 6;
    private static final int REQUEST_TEXTDL_LOGOUT = 7;

    /**
     * REQUEST_PDF_SAVE_DOWNLOAD is matched in onDismiss; REQUEST_IC_TEXT_DOWNLOAD is shared by the
     * password dialog callback and the name card login launcher, and both continue the pending
     * text download.
     */
    private final int REQUEST_PDF_SAVE_DOWNLOAD = 3;
    private final int REQUEST_IC_TEXT_DOWNLOAD = 4;

    /**
     * Bundle keys for the state restored in onCreate; each is written only when its value is set,
     * so a missing key reads back as null or 0.
     */
    private final String CC_KEY_PDF_DOWNLOAD_URI = "pdf_download_uri";
    private final String CC_KEY_PDF_DESTINATION_URI = "pdf_destination_uri";
    private final String CC_KEY_PDF_INNER_URI = "pdf_inner_uri";
    private final String CC_KEY_IC_TEXT_URL = "ic_text_url";
    private final String CC_KEY_SESSION_ID = "session_id";
    private final String CC_KEY_TEMP_NAME_CARD_ID = "temp_name_card_id";

    // 表示種別ごとの開始パス
    private String CurrentStartPath_ = null;
    /**
     * Dropped to null when going offline or after a main-frame load error, so the next setContents
     * configures the WebView again.
     */
    private WebView WebView_ = null;
    private String mTitle = null;
    private int mType;
    /**
     * mIsResumeState gates every alert and confirm dialog shown by this class; mIsStartState gates
     * the camera permission result.
     */
    private boolean mIsResumeState = false;
    private boolean mIsStartState = false;
    /**
     * Session key of the text download in progress; 0 means none. It is set before the password
     * check and read by startPdfDownload to send the download log.
     */
    private int mTextDLPkTrnSession = 0;

    /**
     * Takes 10 for idle and 11 while a download is communicating; initFileDownload moves it
     * between these two values.
     */
    private int mCommStatus;    // 処理中か否かを表す（復元用）

    /**
     * mDownloadUri is the source URL of the PDF; mDestinationUri is the document picked in the
     * save dialog; startPdfDownload needs both.
     */
    private Uri mDownloadUri;
    private MyScheProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog = null;

    private ActivityResultLauncher<Intent> mGetQRResultLauncher;
    private ActivityResultLauncher<Intent> mNameCardResultLauncher;
    private ActivityResultLauncher<String> mCameraPermissionLauncher;
    private ActivityResultLauncher<String> mCreatePdfResultLauncher;
    private Uri mDestinationUri;
    private Uri mInnerPdfUri;

    // ICテキストのダウンロード待ちURL
    private String mPendingICTextUrl;

    // ログインログアウト失敗時の再処理用に保持
    private String mTempNameCardLoginId = null;

    // WebView に読み込ませた開始URL と表示中のページURL
    private volatile String mContentsUrl = null;
    /**
     * Volatile because setLoginIdAndAgreement is called by the WebView on a background thread
     * rather than the UI thread that writes these fields.
     */
    private volatile String mPageUrl = null;

    /**
     * Builds the launch intent; returns null for an unknown type, so callers must check the result
     * before starting it.
     */
    public static Intent createIntent(Context context, int type, String title) {
        if (!(type == TYPE_LUNCHEON || type == TYPE_SECOND_LUNCHEON  || type == TYPE_SEMINAR)) {
            return null;
        }

        // A null title is stored as an empty string so the header text is never null.
        if (title == null || title.length() == 0) {
            title = "";
        }

        Intent intent = new Intent(context, LuncheonActivity.class);
        intent.putExtra(INTENT_TYPE, type);
        intent.putExtra(INTENT_TITLE, title);
        return intent;
    }

    //region Activity ステートマシン
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.luncheon_view);

        // 言語設定
        ResourceConverter.setLanguageFromPreferences(this);

        // Defaults are set before reading the extras, so a launch without extras shows the plain
        // luncheon page with an empty title.
        mType = TYPE_LUNCHEON;
        mTitle = "";

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only the second luncheon and seminar types replace the default; any other value
            // keeps TYPE_LUNCHEON.
            int type = bundle.getInt(INTENT_TYPE);
            if (type == TYPE_SECOND_LUNCHEON || type == TYPE_SEMINAR) {
                mType = type;
            }

            String title = bundle.getString(INTENT_TITLE);
            if (title != null && title.length() != 0) {
                mTitle = title;
            }
        }

        // Restores the download and login state saved in onSaveInstanceState; empty strings are
        // treated as absent and leave the URI fields null.
        if (savedInstanceState != null) {
            String uri = savedInstanceState.getString(CC_KEY_PDF_DOWNLOAD_URI);
            if (!StringUtils.isEmpty(uri)) {
                mDownloadUri = Uri.parse(uri);
            }

            uri = savedInstanceState.getString(CC_KEY_PDF_DESTINATION_URI);
            if (!StringUtils.isEmpty(uri)) {
                mDestinationUri = Uri.parse(uri);
            }

            uri = savedInstanceState.getString(CC_KEY_PDF_INNER_URI);
            if (!StringUtils.isEmpty(uri)) {
                mInnerPdfUri = Uri.parse(uri);
            }

            mPendingICTextUrl = savedInstanceState.getString(CC_KEY_IC_TEXT_URL, null);
            // Defaults to 0 when absent, meaning no text download session is pending.
            mTextDLPkTrnSession = savedInstanceState.getInt(CC_KEY_SESSION_ID);
            mTempNameCardLoginId = savedInstanceState.getString(CC_KEY_TEMP_NAME_CARD_ID);
        }

        // ファイルダウンロード
        initFileDownload(savedInstanceState);

        // Activity result launchers must be registered before the activity is started, so this
        // happens in onCreate. The callback acts only while the activity is started: it opens the
        // QR reader on grant and shows the camera alert on denial.
        mCameraPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if(mIsStartState) {
                        if (isGranted) {
                            startQRCodeReader();
                        } else {
                            UiUtils.showAlertDialog(this, AlertDialogFragment.MESSAGE_NO_PERMISSION_CAMERA);
                        }
                    }
                });

        // アクティビティ結果の受け取り先を登録しておく
        setActivityResults();

        // セットアップ
        setHeader();
        // Loads the start URL for the current type; getStartUrl can return an empty string when
        // settings are missing.
        setBody(getStartUrl(null));
    }

    @Override
    protected void onResume() {
        super.onResume();

        mIsResumeState = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        mIsResumeState = false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        mIsStartState = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStartState = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (WebView_ != null) {
            // Loads a blank page before dropping the reference so the web content stops running
            // when the activity is destroyed.
            WebView_.loadUrl( "about:blank" );
        }
        WebView_ = null;

        // Dismisses any progress or alert dialog still held, so no dialog outlives the destroyed
        // activity.
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = null;
        
        AlertDialogUtils.dismissAlertDialog(mAlertDialog);
        mAlertDialog = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only non-null values are written; onCreate reads a missing key as null.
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
        outState.putInt(CC_KEY_SESSION_ID, mTextDLPkTrnSession);
        if (mTempNameCardLoginId != null) {
            outState.putString(CC_KEY_TEMP_NAME_CARD_ID, mTempNameCardLoginId);
        }

        // Saved so that the observer, after recreation, knows whether a completion message belongs
        // to a download still in progress.
        outState.putInt(CC_FILE_DOWNLOAD_COMM_STATUS, mCommStatus);
    }
    //endregion

    //region FileDownload
    /**
     * PDFファイルダウンロード完了時のメッセージ
     * @param message ダウンロード成功した場合は、ダウンロードしたファイルのUri<br>
     * 失敗した場合は、失敗理由
     */
    public void onPostExecuteDownload(Tuple3<Integer, String, Uri> message) {
        // プログレスダイアログフラグメントを閉じる
        MyScheProgressDialog.dismiss(mProgressDialog);

        // The application context is used for file deletion so it does not depend on this
        // activity's window.
        Context context = getApplicationContext();

        // A null message counts as failure: the partially written destination document is deleted
        // and alert 11 is shown. Codes are 0 for success, -4 for a server response error, -3 for
        // failure and 1 for a timeout; any other code falls through with nothing shown and nothing
        // deleted.
        if (message == null) {
            FileUtils.deleteUri(context, mDestinationUri);
            showAlertDialog(11);
        } else {
            switch (message.first) {
                case 0:     // ダウンロード成功
                    final Uri fUri = message.third;
                    // Success without a file URI is handled like a failure.
                    if (fUri == null) {
                        FileUtils.deleteUri(context, mDestinationUri);
                        showAlertDialog(11);
                    } else {
                        if (mDestinationUri != null) {
                            // 元名があるか否か確認
                            String name = FileUtils.getFileName(context, mDestinationUri);
                            Uri tempUri = fUri;
                            if (!StringUtils.isEmpty(name)) {
                                tempUri = FileDownloadShowViewModel.getFileUriForOpen(tempUri, name);
                            }

                            final Uri uri = tempUri;

                            // With a picked destination, opening is posted to the main looper 500
                            // ms later; without one the file opens at once.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showFile(uri);
                                }
                            }, 500);
                        } else {
                            showFile(fUri);
                        }
                    }
                    break;
                    
                case -4:
                    FileUtils.deleteUri(context, mDestinationUri);
                    String title = getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
                    String message_ = getString(ResourceConverter.convertId(R.string.ja_serverResponseError));
                    // The server's own message is shown when it is non-empty, otherwise the
                    // generic server response error text.
                    showAlertDialog(title, !StringUtils.isEmpty(message.second) ? message.second : message_);
                    break;

                case -3:
                    FileUtils.deleteUri(context, mDestinationUri);
                    showAlertDialog(11);
                    break;

                case 1:
                    FileUtils.deleteUri(context, mDestinationUri);
                    String title_ = getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
                    String message__ = getString(ResourceConverter.convertId(R.string.ja_timeoutConnect));
                    // As with -4, a non-empty message from the task replaces the generic timeout
                    // text.
                    showAlertDialog(title_, !StringUtils.isEmpty(message.second) ? message.second : message__);
                    break;
            }
        }
    }

    @Override
    public void onDismiss(int requestCode) {
        // After the save-complete dialog closes, the inner PDF opens only when both the
        // destination and inner URIs are set.
        switch (requestCode) {
            case REQUEST_PDF_SAVE_DOWNLOAD:
                // ダウンロード保存後、ダイアログを閉じた後、ファイルを開く
                if (mDestinationUri != null && mInnerPdfUri != null) {
                    showFile(mInnerPdfUri);
                }
                break;
        }
    }

    // プログレスダイアログのキャンセル処理
    @Override
    public void onCancel(DialogInterface dialog) {
        // ViewModelProvider returns the view model instance scoped to this activity, so cancel
        // reaches the task that startPdfDownload started.
        FileDownloadShowViewModel model = new ViewModelProvider(this).get(FileDownloadShowViewModel.class);
        model.cancel();
    }
    //endregion

    // 会場用ダウンロードナビIDログアウト 確認ダイアログ　ＯＫ
    @Override
    public void onConfirmDialogPositiveClick(int requestCode) {
        // Posts logout-then-login for category 3 with the id kept from the 409 reply; the result
        // comes back to onPostExecuteNameCardServer under REQUEST_TEXTDL_LOGOUT.
        new NameCardServerManager(this, this).postLogoutLoginAsync(3, REQUEST_TEXTDL_LOGOUT, mTempNameCardLoginId);
    }

    // 会場用ダウンロードナビIDログアウト 確認ダイアログ　　キャンセル
    @Override
    public void onConfirmDialogNegativeClick(int requestCode) {
        // Declining only marks category 3 as logged out locally; nothing is sent to the server and
        // no download starts.
        NameCardStatus.logout(this, 3);
    }

    /**
     * ICテキストダウンロードのパスワード確認成功時の処理
     */
    @Override
    public void onPasswordPassed(DialogFragment fragment, int requestCode) {
        switch (requestCode) {
            case REQUEST_IC_TEXT_DOWNLOAD:
                // Continues the download that downloadIcText stored before showing the password
                // dialog.
                if (!StringUtils.isEmpty(mPendingICTextUrl)) {
                   downloadPdfFile(mPendingICTextUrl);
                }
        }
    }

    @Override
    public void onPasswordInvalid(DialogFragment fragment, int requestCode) {
        // Alert 13 is shown when the entered download password is wrong.
        UiUtils.showAlertDialog(this, 13);
    }

    @Override
    public void onDialogPositiveClick(int requestCode) {
    }

    @Override
    public void onNegativeClick(DialogFragment fragment, int requestCode) { }

    @Override
    public void onPreExecuteNameCardServer() {
        // Any earlier dialog is dismissed first, so only one communicating dialog is held in
        // mProgressDialog.
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = MyScheProgressDialog.show(this, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
    }

    @Override
    public void onPostExecuteNameCardServer(final Tuple3<Integer, String, String> result, int requestId) {
        MyScheProgressDialog.dismiss(mProgressDialog);

        // result.first equal to 1 means a reply with a status string in result.second; any other
        // value shows result.third as the message, and a null result shows the generic server
        // response error.
        if (result != null) {
            switch (result.first) {
                case 1:
                    // Login path: 200 downloads the pending PDF; 404 logs category 3 out and opens
                    // the password check screen; 409 keeps the current login id and asks whether
                    // to log the other session out.
                    if (requestId == REQUEST_TEXTDL_LOGIN) {
                        switch (result.second) {
                            case "200":
                                downloadPdfFile(mPendingICTextUrl);
                                break;

                            case "404":

                                // ネームカードステータスをログアウトする
                                NameCardStatus.logout(this, 3);
                                startLuncheonICPWCheckActivity();

                                break;
                            case "409":
                                // Kept so that onConfirmDialogPositiveClick can post
                                // logout-then-login with this id.
                                mTempNameCardLoginId = NameCardStatus.getLoginId(this, 3);
                                showConfirmDialog(1);
                                break;

                            default:
                                mAlertDialog = Common.showAlertDialog(this, "", result.third);
                                break;
                        }
                    }else {
                        // Logout-then-login path: on 200 the kept id is stored again as logged in
                        // for category 3 and the download continues; if the kept id is empty,
                        // nothing happens.
                        switch (result.second) {
                            case "200":
                                if (!StringUtils.isEmpty(mTempNameCardLoginId)) {
                                    // ネームカードステータスをIDありログイン済みに変更

                                    NameCardStatus.login(this, 3, mTempNameCardLoginId);
                                    downloadPdfFile(mPendingICTextUrl);
                                }
                                break;

                            case "404":

                                // ネームカードステータスをログアウトする
                                NameCardStatus.logout(this, 3);
                                startLuncheonICPWCheckActivity();

                                break;

                            default:
                                mAlertDialog = Common.showAlertDialog(this, "", result.third);
                                break;
                        }
                    }
                    break;

                default:
                    mAlertDialog = Common.showAlertDialog(this, "", result.third);
                    break;
            }
        } else {
            mAlertDialog = Common.showAlertDialog(this, "", getString(ResourceConverter.convertId(R.string.ja_serverResponseError)));
        }

    }

    @Override
    public void onCancelledNameCardServer(Tuple3<Integer, String, String> mResult, int requestId) {
        // A cancelled name card request only closes the progress dialog; the pending download is
        // left as it is.
        MyScheProgressDialog.dismiss(mProgressDialog);
    }

    //region PrivateMethod
    private void initFileDownload(Bundle savedInstanceState) {
        // Starts idle (10) unless a saved value says a download was communicating (11).
        mCommStatus = 10;   // 初期化（未処理状態）
        if (savedInstanceState != null) {
            mCommStatus = savedInstanceState.getInt(CC_FILE_DOWNLOAD_COMM_STATUS, 10);
        }

        FileDownloadShowViewModel model = new ViewModelProvider(this).get(FileDownloadShowViewModel.class);
        // State machine driven by download status values. Example sequence 11, 11, 12: the first
        // 11 moves 10 to 11 and shows the dialog, the second 11 recreates the dialog, and 12
        // closes it, returns to 10 and passes result.mResult to onPostExecuteDownload. A 12 that
        // arrives while the state is 10 is ignored.
        model.getCommStatusData().observe(this, result -> {
            // The view model is fetched again inside the callback; a cancelled task resets the
            // state to idle and skips all handling.
            FileDownloadShowViewModel currentModel = new ViewModelProvider(LuncheonActivity.this).get(FileDownloadShowViewModel.class);
            if (currentModel.isCancelled()) {
                mCommStatus = 10;
                return;
            }

            if (result != null) {
                switch (mCommStatus) {
                    case 10:    // 未処理状態
                        switch (result.mStatus) {
                            case 11:    // サーバー通信開始
                                mCommStatus = 11;
                                MyScheProgressDialog.dismiss(mProgressDialog);
                                showProgressDialog();
                                break;
                        }
                        break;

                    case 11:    // サーバー通信中
                        switch (result.mStatus) {
                            case 11:    // サーバ通信中
                                MyScheProgressDialog.dismiss(mProgressDialog);
                                showProgressDialog();
                                break;

                            case 12:    // サーバー通信完了
                                MyScheProgressDialog.dismiss(mProgressDialog);
                                mCommStatus = 10;
                                onPostExecuteDownload(result.mResult);
                                break;
                        }
                        break;
                }
            } else {
                // A null status while communicating returns to idle without touching the dialog.
                if (mCommStatus == 11) {
                    mCommStatus = 10;
                }
            }
        });
    }

    private void setActivityResults() {
        // PDF 保存場所指定をガイドするアクティビティ
        mCreatePdfResultLauncher = registerForActivityResult(
                new CreatePdfARContract(), uri -> {
                    if (uri != null) {
                        mDestinationUri = uri;

                        // 送信できる時にダウンロード保存する
                        startPdfDownload();
                    }
                });

        // QRコードを読み込むアクティビティ
        mGetQRResultLauncher = registerForActivityResult(
                new GetQRCodeARContract(), value -> {
                    // A non-empty QR value is used as the login id, so the page reloads with
                    // getStartUrl(value), which builds the 1.php URL with act=edit outside V2
                    // events.
                    if (!StringUtils.isEmpty(value)) {
                        setBody(getStartUrl(value));
                    }
                });

        // ネームカードログインガイドアクティビティ
        mNameCardResultLauncher = registerForActivityResult(
                new AuthenticateNCARContract(), dto -> {
                    // Only a successful name card login for REQUEST_IC_TEXT_DOWNLOAD resumes the
                    // pending text download; other results are ignored.
                    if (dto.getResultCode() == RESULT_OK) {
                        switch (dto.getRequestCode()) {
                            case REQUEST_IC_TEXT_DOWNLOAD:
                                if (!StringUtils.isEmpty(mPendingICTextUrl)) {
                                    downloadPdfFile(mPendingICTextUrl);
                                }
                                break;
                        }
                    }
                });
    }

    private void setHeader() {
        // タイトルバーの色設定
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

        // 左上アイコン HOME
        ImageView homeIcon = (ImageView) findViewById(R.id.headerlefticon);
        // The home icon click behaviour is set by MyResources.
        MyResources.setHomeIconClick(this, homeIcon);

        TextView tv = (TextView) findViewById(R.id.headertitle);
        // mTitle is never null here because onCreate defaults it to an empty string.
        tv.setText(mTitle);

        // 右上アイコン
        setHeaderRightIcon();
    }

    private void setHeaderRightIcon() {
        // Resource ids go through convertId for the current language; the tap image is shown on
        // press and restored on release or cancel.
        final int relId = ResourceConverter.convertId(R.drawable.btn_reload);
        final int tapRelId = ResourceConverter.convertId(R.drawable.btn_reload_tap);

        ImageView imgView = (ImageView) findViewById(R.id.headerrighticon);
        imgView.setImageResource(relId);

        imgView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int eventAction = event.getAction();
                switch ( eventAction ) {
                    case MotionEvent.ACTION_DOWN:
                        ((ImageView) v).setImageResource(tapRelId);
                        break;

                    case MotionEvent.ACTION_UP:     // fall through
                    case MotionEvent.ACTION_CANCEL:
                        ((ImageView) v).setImageResource(relId);
                        break;
                }
                // Returning false leaves the touch unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });
        imgView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With a page shown, the page's own pagereload() function is called; without one
                // (offline or after an error), the start URL is rebuilt, which also checks
                // connectivity again.
                if (WebView_ != null) {
                    WebView_.evaluateJavascript("javascript:pagereload();",null);
                } else {
                    setBody(getStartUrl(null));
                }
            }
        });
    }

    private void setBody(String url) {
        // Connectivity is checked only here; offline shows the message view and drops the WebView
        // reference so it is set up again on the next online load.
        boolean isOnline = Common.isConnected(this);
        if (isOnline) {
            setContents(url);
        }
        else {
            // オフラインの表示 (Webコンテンツを表示している場合は、それもきす)
            showNoConnection();
            WebView_ = null;
        }
    }

    private void setContents(String url) {
        // Hides the offline message if showNoConnection added it earlier.
        View noconnectView = findViewById(R.id.fullscreeMessage);
        if (noconnectView != null) {
            noconnectView.setVisibility(View.GONE);
        }
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        findViewById(R.id.webview).setVisibility(View.VISIBLE);

        // Settings and clients are applied only when no reference is held; after a reset to null
        // the same view is found again and configured again.
        if (WebView_ == null) {
            // ネットワークと接続できる時だけ、新しく表示する.
            WebView_ = (WebView) findViewById(R.id.webview);
            WebSettings settings = WebView_.getSettings();
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            // JavaScriptのON
            settings.setJavaScriptEnabled(true);
            // キャッシュを常に最新にする
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // ScrollBarをオーバーレイ表示
            MyCompatUtils.setWebViewVerticalScrollbarOverlay(WebView_);
            MyCompatUtils.setWebviewForceDark(WebView_, this);

            //JavaScriptのメソッド追加
            JavaScriptInterface jsi = new JavaScriptInterface();
            // Exposed to page scripts as the global object Android; the script injected in
            // onPageFinished calls it.
            WebView_.addJavascriptInterface(jsi, "Android");

            WebView_.setWebViewClient(new WebViewClient() {
                // Set by onReceivedError and read and cleared in onPageFinished.
                boolean mIsError = false;

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Records the page being loaded so the JavaScript bridge can check that the
                    // caller's page shares the start URL's origin.
                    mPageUrl = url;
                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

                    super.onPageStarted(view, url, favicon);
                }

                // SDK バージョンが古い場合は String 版が呼び出される。
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    // Both overloads forward to urlLoading, so one rule decides across API levels.
                    return urlLoading(url);
                }

                // SDK バージョンが Nougat（API Level 24） の場合の呼び出し
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return urlLoading(request.getUrl().toString());
                }

                private boolean urlLoading(final String url) {
                    boolean ret = false;
                    Uri uri = Uri.parse(url);

                    String scheme = uri.getScheme();
                    String host = "";
                    String targetQuery = "";
                    Intent intent = null;

                    // micenavi-externalがyesの場合、Plain Browser で開く
                    try {
                        // getQueryParameter throws on non-hierarchical URIs; the catch lets such
                        // links reach the scheme switch. A micenavi-external=yes link is opened in
                        // the browser and never loaded here.
                        targetQuery = uri.getQueryParameter("micenavi-external");
                        if ("yes".equals(targetQuery)) {
                            intent = UiUtils.createIntentBrowser(url);
                            if (intent != null) {
                                startActivity(intent);
                            }
                            ret = true;
                            return ret;
                        }
                    } catch (Exception e) {
                    }

                    // forcelogoutがtrueの場合ログアウトする
                    try {
                        // forcelogout=true logs out name card category 1 and then continues with
                        // normal handling of the same URL.
                        targetQuery = uri.getQueryParameter("forcelogout");

                        if("true".equals(targetQuery)) {
                            logoutNameCard();
                        }
                    } catch (Exception e) {
                    }

                    switch (scheme) {
                        case "app-documentdownload":   // 資料ダウンロード開始
                        case "app-answer":             // アンケート開始
                            // The host is the session key as text; a non-numeric host is dropped
                            // in startDocumentOrEnquete, and the URL is consumed either way.
                            host = uri.getHost();
                            if (!StringUtils.isEmpty(host)) {
                                startDocumentOrEnquete("app-documentdownload".equals(scheme), host);
                            }
                            ret = true;
                            break;

                        case "app-session":            // セッション情報表示
                            host = uri.getHost();
                            if (host != null) {
                                startSessionInfo(host);
                            }
                            ret = true;
                            break;

                        case "app-textdownload":        // PDFのダウンロード開始
                            host = uri.getHost();
                            if (StringUtils.isEmpty(host)) {
                                ret = true;
                                break;
                            }

                            try {
                                int pkTrnSession = Integer.parseInt(host);

                                // pkTrnSession から PDF　を取得する.
                                String filename = TrnSession.getPdfFileName(getApplicationContext(), pkTrnSession);
                                if (StringUtils.isEmpty(filename)) {
                                    ret = true;
                                    break;
                                }

                                if (filename.matches("^http.*")) {
                                    intent = UiUtils.createIntentBrowser(filename);
                                    if (intent != null) {
                                        startActivity(intent);
                                    }
                                } else {
                                    String pdfUrl = Common.getTextDlUrl(getApplicationContext()) + filename;
                                    // Stored before the checks so startPdfDownload can send the
                                    // download log for this session.
                                    mTextDLPkTrnSession = pkTrnSession;
                                    checkAndDownloadICText(pkTrnSession, pdfUrl);
                                }
                            } catch (SQLiteException e) {
                                // 未処理
                            } catch (NumberFormatException e) {
                                // 未処理
                            }
                            ret = true;
                            break;

                        case "app-qrread":     // QRコード読み取り
                            // Checks the camera permission first; the reader opens directly or
                            // after the permission result.
                            showPermissionOrStartReader();
                            ret = true;
                            break;
                    }
                    // Any other scheme, including http and https, returns false and is loaded by
                    // the WebView.
                    return ret;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The progress bar shown in onPageStarted is hidden on every finished load.
                    findViewById(R.id.progressBar).setVisibility(View.GONE);

                    // After a flagged error, the page is blanked, the offline message replaces it,
                    // the reference is dropped and the flag cleared. For pages from the start
                    // URL's origin, a script reads the loginid and doui_check element values and
                    // passes them to setLoginIdAndAgreement.
                    if (mIsError) {
                        view.loadUrl( "about:blank" );
                        showNoConnection();
                        WebView_ = null;
                        mIsError = false;
                    } else if (isContentsOrigin(url)) {
                        // 会場Webへ「ログインID」と「同意」チェックの 状態を渡す　・・・ JavaScriptからAndroidを呼び出す
                        view.evaluateJavascript("javascript:function getLoginId(){"+
                                "Android.setLoginIdAndAgreement(document.getElementById('loginid').value, document.getElementById('doui_check').value);"+
                                "}getLoginId();",null);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // The legacy callback flags any error; the newer one flags only main-frame
                    // errors, so a failed image or script does not replace the page.
                    mIsError = true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    if(request != null && request.isForMainFrame()) {
                        mIsError = true;
                    }
                }
            });

            WebView_.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    // alertが発せられても表示しない
                    return false;
                }
            });
        }

        // Recorded before loading so isContentsOrigin compares later pages against this URL.
        mContentsUrl = url;
        WebView_.loadUrl(url);
    }

    private boolean isContentsOrigin(String url) {
        // Read once into a local so both checks use the same value of the volatile field.
        String contentsUrl = mContentsUrl;
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(contentsUrl)) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(contentsUrl);
        return page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getPort() == base.getPort();
    }

    private void logoutNameCard() {
        // Only category 1 is logged out, whatever the current type.
        NameCardStatus.logout(this, 1);
    }

    private void startQRCodeReader() {
        if (mGetQRResultLauncher != null) {
            mGetQRResultLauncher.launch(QRCodeReaderActivity.createIntent(this));
        }
    }

    private void showPermissionOrStartReader() {
        if (PermissionUtils.checkCamera(this)) {
            startQRCodeReader();
        } else {
            if (mCameraPermissionLauncher != null) {
                PermissionUtils.launchCamera(mCameraPermissionLauncher);
            }
        }
    }

    /**
     * Non-numeric session text is ignored. The sessiondownload_password_disable and
     * sessionenquete_password_disable flags skip the password dialog for documents and surveys
     * respectively.
     */
    private void startDocumentOrEnquete(final boolean isDocumentDownload, String hostStr) {
        try {
            final int trnSession = Integer.parseInt(hostStr);
            if (isDocumentDownload) {
                if (SysGakkaiSettei.flagsContains(this, "sessiondownload_password_disable")) {
                    startDocumentDownload(trnSession);
                } else {
                    checkPassword(trnSession,true);
                }
            } else {
                if (SysGakkaiSettei.flagsContains(this, "sessionenquete_password_disable")) {
                    startEnquete(trnSession);
                } else {
                    checkPassword(trnSession,false);
                }
            }
        } catch (NumberFormatException e) {
            // 未処理
        }
    }

    private void checkPassword(final int sessionID, final boolean isDocument) {
        // The password belongs to the society of the given session; only a passed check opens the
        // screen, while cancel and a wrong password do nothing.
        int gakkaiId = TrnSession.getGakkaiId(this, sessionID);

        GakkaiPasswordChecker gakkaiPasswordChecker = new GakkaiPasswordChecker(this, gakkaiId, R.string.ja_passwordErrorTitle);
        gakkaiPasswordChecker.setDialogInterfaceOnClickListener(new AlertDialogOnPasswordListener() {
            @Override
            public void onDialogPasswordPassed() {
                if (isDocument) {
                    startDocumentDownload(sessionID);
                } else {
                    startEnquete(sessionID);
                }
            }

            @Override
            public void onDialogNegativeClick() {
                // 未処理...
            }

            @Override
            public void onDialogPasswordInvalid() {
                // 未処理...
            }
        });
        gakkaiPasswordChecker.showPasswordCheckDialog();
    }

    private void startDocumentDownload(int trnSessionId) {
        // 資料 activity
        Intent intent = DocdownEnqueteActivity.createDocumentIntent(this, trnSessionId);
        // The create methods can return null, in which case nothing is started.
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void startEnquete(int trnSessionId) {
        // アンケート
        Intent intent = DocdownEnqueteActivity.createEnqueteIntent(this, trnSessionId);
        if (intent != null) {
            startActivity(intent);
        }
    }

    private String getStartUrl(String loginId) {
        // V2 events get their URL from NameCardPWCheckActivity; everything below applies to other
        // events only.
        if (NameCardServer.isV2Event(this)) {
            // V2イベントの場合
            return NameCardPWCheckActivity.getStartV2Url(this, loginId, 1, null);
        }

        // 以下は、バージョンが2以外の対応

        if (StringUtils.isEmpty(CurrentStartPath_)) {
            // The start path is read from settings once per activity and cached; an empty setting
            // returns an empty URL and is read again on the next call. Page names are appended
            // directly to this path.
            switch (mType) {
                case TYPE_SECOND_LUNCHEON:
                    CurrentStartPath_ = SysSettei.getInstructionUrl(this);      // 第2ランチョン
                    break;

                case TYPE_SEMINAR:
                    CurrentStartPath_ = SysSettei.getSysSettei(this, 42);        // セミナー
                    break;

                case TYPE_LUNCHEON:
                default:
                    CurrentStartPath_ = SysSettei.getLuncheonUrl(this);         // ランチョン
                    break;
            }
            if (StringUtils.isEmpty(CurrentStartPath_)) {
                return "";
            }
        }

        // ログインID確定済み
        if (!StringUtils.isEmpty(loginId)) {
            // A known login id, such as a scanned QR value, opens 1.php in edit mode without
            // looking at the stored status.
            return buildLuncheonStartUrl(CurrentStartPath_ + "1.php", loginId, true);
        }

        // ネームカードの状態に合わせて URL を生成
        int nameCardType = 1;
        // Category per type: luncheon 1, second luncheon 4, seminar 5; JavaScriptInterface uses
        // the same mapping and the two must stay in step.
        switch (mType) {
            case TYPE_SECOND_LUNCHEON:
                nameCardType = 4;
                break;
            case TYPE_SEMINAR:
                nameCardType = 5;
                break;
        }

        int statusId = NameCardStatus.getStatus(this, nameCardType);
        // Example for path P: status 3 gives P1.php with login_id, uuid and act=edit; status 2
        // gives Plogin.php with login_id and uuid; status 1 gives Plogin.php with only uuid; any
        // other status gives an empty URL.
        switch (statusId) {
            case 3:
                return buildLuncheonStartUrl(CurrentStartPath_ + "1.php", NameCardStatus.getLoginId(this, nameCardType), true);

            case 2:
                loginId = NameCardStatus.getLoginId(this, nameCardType);
                return buildLuncheonStartUrl(CurrentStartPath_ + "login.php", loginId, false);

            case 1:
                Uri.Builder builder = Uri.parse(CurrentStartPath_ + "login.php").buildUpon();
                builder.appendQueryParameter("uuid", Common.getUUID(this));
                return builder.build().toString();

            default:
                return "";
        }
    }

    /**
     * Uri.Builder encodes each parameter value; act=edit is added only when isLoginId is true.
     */
    public String buildLuncheonStartUrl(final String baseUrl, final String loginId, boolean isLoginId) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        builder.appendQueryParameter("login_id", loginId);
        builder.appendQueryParameter("uuid", Common.getUUID(this));
        if (isLoginId) {
            builder.appendQueryParameter("act", "edit");
        }

        return builder.build().toString();
    }

    /**
     * オフラインのview
     */
    private void showNoConnection() {
        // The message view is inflated and added to topLayout only once; later calls find it by id
        // and just show it again.
        findViewById(R.id.webview).setVisibility(View.GONE);

        View topView = findViewById(R.id.fullscreeMessage);
        if (topView == null) {
            topView = getLayoutInflater().inflate(R.layout.text_fullscreen_view, null);
            int resId = ResourceConverter.convertId(R.string.ja_luncheonNoConnection);
            ((TextView) topView).setText(resId);
            topView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout ll = (LinearLayout) findViewById(R.id.topLayout);
            ll.addView(topView);
        }
        topView.setVisibility(View.VISIBLE);
    }

    /**
     * セッション情報の表示
     * @param hostString セッション情報として渡す文字列
     */
    private void startSessionInfo(String hostString) {
        Intent intent = new Intent(this, SessionInfoActivity.class);
        // The host string of the app-session link is passed unchanged as the text extra.
        intent.putExtra("text", hostString);
        startActivity(intent);
    }

    /**
     * 学会パスワードを確認し、ICテキストをダウンロードする
     * @param fUrl ダウンロード先ファイル名付きのURL
     */
    private void checkAndDownloadICText(int pkTrnSession, final String fUrl) {
        // Same society password check as checkPassword; only a pass moves on to downloadIcText,
        // and cancel or a wrong password leave nothing pending.
        int gakkaiId = TrnSession.getGakkaiId(this, pkTrnSession);

        GakkaiPasswordChecker gakkaiPasswordChecker = new GakkaiPasswordChecker(this, gakkaiId, R.string.ja_passwordErrorTitle);
        gakkaiPasswordChecker.setDialogInterfaceOnClickListener(new AlertDialogOnPasswordListener() {
            @Override
            public void onDialogPasswordPassed() {
                downloadIcText(fUrl);
            }

            @Override
            public void onDialogNegativeClick() {
                // 未処理...
            }

            @Override
            public void onDialogPasswordInvalid() {
                // 未処理...
            }
        });
        gakkaiPasswordChecker.showPasswordCheckDialog();
    }

    /**
     * ICテキストを開く可能状態かチェック (オフライン時の対応はない)
     * @param fUrl  ダウンロード先ファイル名付きのURL
     */
    private void downloadIcText(final String fUrl) {
        // Stored first because the dialog, login and launcher callbacks all continue from
        // mPendingICTextUrl. When logged in (status 3), postLoginAsync returning 2 downloads at
        // once, 3 shows the offline message, and other values wait for
        // onPostExecuteNameCardServer. A download password already passed downloads directly.
        // Otherwise the download password dialog or, for status 1 or 2, the password check screen
        // is shown; any other status does nothing.
        mPendingICTextUrl = fUrl;
        int status = NameCardStatus.getStatus(getApplicationContext(), 3);

        // 会場ダウンロードNAVIIDにログイン中もしくはパスワード確認済みの場合、ダイアログは出さずにPDFを開く
        if (status == 3 || SysSettei.isICTextDlPasswordPassed(this)) {
            if (status == 3) {
                int result = NameCardServer.postLoginAsync(this, this, 3, REQUEST_TEXTDL_LOGIN);
                switch (result) {
                    case 2:
                        downloadPdfFile(fUrl);
                        break;
                    case 3:    // オフライン表示
                        mAlertDialog = AlertDialogUtils.showMessageDialog(mAlertDialog, this, AlertDialogUtils.NO_CONNECT_INTERNET);
                        break;
                }
            } else {
                downloadPdfFile(fUrl);
            }
        } else if (Options.isDownloadPassword(this)) {   // パスワードを確認し、OKの場合にPDFを開く
             UiUtils.showICTextDlPWCheckDialog(this, REQUEST_IC_TEXT_DOWNLOAD);
         }else if (status == 1 || status == 2) {
             // 会場パスワード
             startLuncheonICPWCheckActivity();
         }
    }

    private void startLuncheonICPWCheckActivity() {
        // The result arrives in the name card launcher registered in setActivityResults.
        TextDLPWCheckActivity.launchPWCheck(this, mNameCardResultLauncher, REQUEST_IC_TEXT_DOWNLOAD);
    }

    /**
     * PDFファイルダウンロード
     * @param fUrl ダウンロード先ファイル名付きのURL
     */
    private void downloadPdfFile(final String fUrl) {
        // ファイル保存指示があるか.
        Uri   uri = Uri.parse(fUrl);
        // Kept for startPdfDownload; the download itself waits until the save picker returns a
        // destination.
        mDownloadUri = uri;
        if (uri != null) {
            // 保存先を指定する.
            if (mCreatePdfResultLauncher != null) {
                // The last path segment of the URL is offered as the suggested file name.
                mCreatePdfResultLauncher.launch(uri.getLastPathSegment());
            }
        }
    }

    /**
     * アラートダイアログ表示（画面表示中のみ）
     */
    private void showAlertDialog(int dialogId) {
        // Dialogs are shown only while the activity is resumed; a request made in any other state
        // is dropped.
        if (mIsResumeState) {
            UiUtils.showAlertDialog(this, dialogId);
        }
    }

    private void showAlertDialog(String title, String message) {
        if (mIsResumeState) {
            UiUtils.showAlertDialog(this, title, message);
        }
    }

    /**
     * ダウンロードが開始可能か確認し、ファイルのダウンロードを開始する
     */
    private void startPdfDownload() {
        // Needs both source and destination; a second request while a task is running is ignored.
        // Start code 0 sends the download log when a text download session is recorded.
        if (mDownloadUri != null && mDestinationUri != null) {
            FileDownloadShowViewModel model = new ViewModelProvider(this).get(FileDownloadShowViewModel.class);
            if (!model.isRunning()) {
                int result = model.startDownloadTask(getApplicationContext(), mDownloadUri, mDestinationUri);
                switch (result) {
                    case 0:
                        // TEXTDLダウンロードログ送信
                        if (mTextDLPkTrnSession != 0) {
                             TextDownloadLogSender.sendSession(this, mTextDLPkTrnSession);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * ファイルの表示
     * @param uri ダウンロードしたファイルのUri
     */
    private void showFile(Uri uri) {
        // Only files whose name passes FileUtils.isPdf are opened; a URI without a last segment is
        // ignored.
        String fname = uri.getLastPathSegment();
        if (!StringUtils.isEmpty(fname)) {
            if (FileUtils.isPdf(fname)) {
                // PDFファイルは PDF表示も可能な方法を選択
                UiUtils.showPdfFromEvent(this, uri);
            }
        }
    }

    /**
     * プログレスダイアログ表示
     */
    private void showProgressDialog() {
        // Cancelling the dialog calls onCancel, which cancels the download task in the view model.
        mProgressDialog = new MyScheProgressDialog(this);
        mProgressDialog.setCancellable(true);
        mProgressDialog.setOnCancelListener(this);
        mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_PDF_DOWNLOADING);
    }

    private void showConfirmDialog(int dialogId) {
        // Gated like showAlertDialog: nothing is shown unless the activity is resumed.
        if (mIsResumeState) {
            UiUtils.showConfirmDialog(this, dialogId);
        }
    }
    //endregion

    //region
    class JavaScriptInterface {

        // JavaScriptからAndroidのメソッドを呼び出す  ...  ログインIDを保存する メソッド
        @JavascriptInterface
        public void setLoginIdAndAgreement(String loginid, String doui_check) {
            // Called from page script on a WebView background thread; it ignores calls unless the
            // current page shares the start URL's origin.
            if (!isContentsOrigin(mPageUrl)) {
                return;
            }

            // Same category mapping as getStartUrl: luncheon 1, second luncheon 4, seminar 5.
            int type = 1;

            switch (mType) {
                case TYPE_SECOND_LUNCHEON:
                    type = 4;
                    break;

                case TYPE_SEMINAR:
                    type = 5;
                    break;
            }

            Context context = getApplicationContext();
            // ログインステータスを保存
            if (!StringUtils.isEmpty(loginid)) {
                // A login id of "xxx" logs the category out. Any other non-empty id is stored only
                // while the status is 1, and the skip_password flag then marks every society's
                // password as passed.
                if (loginid.equals("xxx")) {
                    NameCardStatus.logout(context, type);
                } else {
                    // ログインの時にIDを保存する
                    final int status = NameCardStatus.getStatus(context, type);
                    if (status == 1) {
                        // ログインIDの保存
                        NameCardStatus.login(context, type, loginid);

                        // 即パス処理
                        if (SysGakkaiSettei.flagsContains(context, "skip_password")) {
                            Gakkai.setPassOKtoAll(context);
                        }
                    }
                }
            }

            // Agreement is only ever set on here when the value is "on"; no value clears it.
            if ("on".equals(doui_check)) {
                NameCardStatus.setAgreementOn(context, type);
            }
        }
    }
    //endregion
}
