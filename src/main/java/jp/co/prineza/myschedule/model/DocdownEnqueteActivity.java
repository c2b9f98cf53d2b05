/*
 * Shows a server web page in a WebView as either a document-download screen or an enquete screen,
 * chosen by the intent's type extra. The start URL comes from the intent's data URI when another
 * instance opened this one, and otherwise is built from the session id, the logged-in user and the
 * server settings. Navigation is intercepted: off-host links go to a browser, PDF links ask for a
 * save location and then start a ViewModel download, detail links open a new instance, and custom
 * schemes close the screen or open mail. Download progress returns through a LiveData observer
 * that drives a small status machine, shows or dismisses a progress dialog, and hands the final
 * tuple to onPostExecuteDownload. The download URIs and the status are saved in
 * onSaveInstanceState and read back in onCreate and initFileDownload.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Locale;

import jp.co.prineza.myschedule.common.CreatePdfARContract;
import jp.co.prineza.myschedule.common.FullScreenWebChromeClient;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.NameCardStatus;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.viewmodel.FileDownloadShowViewModel;

/** アンケート画面、ドキュメントダウンロード画面 */
public class DocdownEnqueteActivity extends AppVerCheckBaseActivity implements DialogInterface.OnCancelListener,
        AlertDialogFragment.AlertDialogListener, ConfirmDialogFragment.ConfirmDialogListener {

    /** URLを表示しているwebview */
    private WebView WebView_ = null;
    /** 再表示するためのurl */
    private String ReloadUrl_ = null;
    /** 受信したエラー内容 */
    private String ReceivedErrorMessage_ = null;
    /**
     * Created in setInitialWebView; onPause hides any custom fullscreen view it shows, and
     * onDestroy releases it and drops the reference.
     */
    private FullScreenWebChromeClient mFSWebChromeClient = null;
    /** ドキュメントダウンロード用引数 */
    protected static final String INTENT_TYPE = "type";
    /**
     * Carries the session id read in onCreate, used only when the intent has no data URI.
     */
    protected static final String	INTENT_ID  = "id";
    protected static final String	LOGINID = "loginid";

    /** 引数のdata.type・・・ドキュメントダウンロードか、アンケートか */
    protected int Type_ = TYPE_DOCUMENT_DOWNLOAD;
    /**
     * TYPE_ENQUETE enables the JavaScript cancel-flag bridge, the back-key and cancel-button
     * confirmation, and the app-close scheme.
     */
    protected static final int TYPE_DOCUMENT_DOWNLOAD = 1;
    protected static final int TYPE_ENQUETE = 2;

    /**
     * Request codes compared with dialogType in onDismiss; REQUEST_SENT_MAIL is passed with the
     * mail-sent alert so that closing it finishes the screen.
     */
    private static final int REQUEST_PDF_SAVE_DOWNLOAD = 2;
    private static final int REQUEST_SENT_MAIL = 3;

    /** 引数のdata.type=1の場合、遷移先の画面・・・ドキュメントリストか詳細か */
    private int DocScreenType_ = DOCUMENT_LIST;
    /**
     * Set in onCreate from the data URI's path segments and used to pick the header title, the
     * cancel-button label and the no-connection message; DOCUMENT_LIST stays when no segment
     * matched or there is no data URI.
     */
    private static final int DOCUMENT_LIST = 2;
    private static final int DOCUMENT_DETAIL = 3;
    private static final int DOCUMENT_INQUIRY = 4;
    private static final int EXHIBITOR_INQUIRY = 5;
    /** ダウンロードしたファイルを開くためのKey */
    private static final String CC_KEY_PDF_DESTINATION_URI = "pdf_destination_uri";
    private static final String CC_KEY_PDF_DOWNLOAD_URI = "pdf_download_uri";
    private final String CC_KEY_PDF_INNER_URI = "pdf_inner_uri";

    /**
     * True only between onResume and onPause; all three showAlertDialog helpers skip the dialog
     * when it is false, so a download error that arrives while paused is not shown.
     */
    private boolean mIsResumeState = false;
    /**
     * Bundle key for mCommStatus, read back in initFileDownload with a default of 10.
     */
    public static final String  CC_FILE_DOWNLOAD_COMM_STATUS = "fileDownloadCommStatus";

    /** 選択した展開后PDFのuri */
    private Uri mDestinationUri;
    /** ダウンロードしたいPDFのuri */
    private Uri mDownloadUri;

    /** 展開后PDFのuri */
    private Uri mInnerPdfUri;

    /** ダウンロード進行狀況 */
    private int	mCommStatus;

    /**
     * Replaced by each showProgressDialog call; callers dismiss the previous one through the
     * static dismiss first, so only one dialog is referenced at a time.
     */
    private MyScheProgressDialog mProgressDialog;

    /** アンケートのキャンセル可否を保持するクラス */
    private EnqCancelHolder mEnqCancelHolder = null;

    /**
     * The order matters: the language is set before any string is read, Type_ is read before
     * getStartUrl needs it for the path, the result launcher is registered before the activity
     * starts as androidx requires, and setHeader and showBody run last because they depend on
     * Type_ and DocScreenType_.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.docdown_enquete_view);

        ResourceConverter.setLanguageFromPreferences(this);

        Intent intent = getIntent();

        Type_ = intent.getIntExtra(INTENT_TYPE, TYPE_DOCUMENT_DOWNLOAD);

        // ドキュメントダウンロード、コーナートップがらのget request
        Uri uri = intent.getData();
        // "corporators" is checked first, so a URI with both that segment and "docs" becomes
        // DOCUMENT_INQUIRY; for example, a path like /docs/detail/... gives DOCUMENT_DETAIL.
        if (null != uri) {
            ReloadUrl_ = uri.toString();
            if (-1 != ContentRUtils.indexOfSegment(uri, "corporators")){
                DocScreenType_ = DOCUMENT_INQUIRY;
            } else if (-1 != ContentRUtils.indexOfSegment(uri, "docs")){
                DocScreenType_ = DOCUMENT_DETAIL;
            } else if (-1 != ContentRUtils.indexOfSegment(uri, "exhibitors")){
                DocScreenType_ = EXHIBITOR_INQUIRY;
            }
        } else {
            // The id defaults to 0 when absent; getStartUrl returns "" when the user, the session
            // number or the base URL is missing, and showBody then loads that empty URL without
            // showing the progress bar.
            int id = intent.getIntExtra(INTENT_ID, 0);
            ReloadUrl_ = getStartUrl(id);
        }
        // Restores the URIs written by onSaveInstanceState so that a save-and-download flow
        // continues after recreation; empty strings leave the fields null.
        if (savedInstanceState != null) {
            String downloadUri = savedInstanceState.getString(CC_KEY_PDF_DOWNLOAD_URI);
            if (!StringUtils.isEmpty(downloadUri)) {
                mDownloadUri = Uri.parse(downloadUri);
            }

            String destinationUri = savedInstanceState.getString(CC_KEY_PDF_DESTINATION_URI);
            if (!StringUtils.isEmpty(destinationUri)) {
                mDestinationUri = Uri.parse(destinationUri);
            }
            String innerPdfUri = savedInstanceState.getString(CC_KEY_PDF_INNER_URI);
            if (!StringUtils.isEmpty(innerPdfUri)) {
                mInnerPdfUri = Uri.parse(innerPdfUri);
            }
        }

        /** ドキュメントダウンロード画面、保存のアクティビティ呼び出し後、呼び出し画面の戻りの処理に使うカラバック下の登録 */
        mCreateDocResultLauncher = registerForActivityResult(
            new CreatePdfARContract(),
            destinationUri -> {
                // A null result means the save picker was cancelled, so no download starts and
                // mDownloadUri simply stays set until the next PDF link.
                if (null != destinationUri){
                    mDestinationUri = destinationUri;
                    startPdfDownload();
                }
            }
        );

        // Runs after the URIs are restored so the observer starts from the saved status.
        initFileDownload(savedInstanceState);

        setHeader();
        showBody();
    }

    @Override
    protected void onResume() {
        // Set before super so that any alert raised during the resume already passes the
        // mIsResumeState check.
        mIsResumeState = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Leaves any fullscreen custom view before the activity pauses.
        if (mFSWebChromeClient != null) {
            mFSWebChromeClient .onHideCustomView();
        }
        mIsResumeState = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mFSWebChromeClient != null) {
            mFSWebChromeClient.onDestroy();
            mFSWebChromeClient = null;
        }

        // Loads about:blank so the page and its scripts stop before the WebView reference is
        // dropped.
        clearWebView();

        WebView_ = null;
    }

    /**
     * AlertDialog閉じるListenerコールバック
     * @param dialogType 指定の値
     */
    @Override
    public void onDismiss(int dialogType) {
        // Opens the inner PDF only after the alert has closed and only when both a destination and
        // an inner URI are known; otherwise closing the alert does nothing.
        if (REQUEST_PDF_SAVE_DOWNLOAD == dialogType) {
            if (null != mDestinationUri && null != mInnerPdfUri) {
                /* ファイルを開く処理
                 * アラートダイアログを閉じた後に実行する
                 * */
                showFile(mInnerPdfUri);
            }
        } else if (REQUEST_SENT_MAIL == dialogType) {
            finish();
        }
    }

    /**
     アラートダイアログのボタンを押したとき実行される。
     **/
    @Override
    public void onDialogPositiveClick(int requestCode) {
    }

    /**
     確認ダイアログでOK押下時の処理を行う
     **/
    @Override
    public void onConfirmDialogPositiveClick(int requestCode) {
        // Reached when OK is pressed on the cancel confirmation (request code 6); the request code
        // is not checked, and the page's own suspendTrigger function decides what happens next.
        if(null != WebView_ && TYPE_ENQUETE == Type_) {
            WebView_.evaluateJavascript("javascript:suspendTrigger();", null);
        }
    }

    @Override
    public void onConfirmDialogNegativeClick(int requestCode) {

    }

    /**
     * ファイルダウンロード終了後のデータ（展開したPDFのuri）処理によって取得したファイルを開く処理を行う。
     */
    public void onPostExecuteDownload(Tuple3<Integer, String, Uri> collectiveRes) {
        // The progress dialog is dismissed before any branch, so it never stays up after a result
        // arrives.
        MyScheProgressDialog.dismiss(mProgressDialog);
        // A null tuple counts as a failure: the partly written destination file is deleted and the
        // generic alert 11 is shown.
        if (null == collectiveRes) {
            FileUtils.deleteUri(this, mDestinationUri);
            showAlertDialog(11);
            return;
        }

        // first is a status code: 0 success, 1 timeout, -3 generic failure, -4 response error; any
        // other code is ignored and the destination file is kept.
        switch (collectiveRes.first) {
            case 0:    // success
                Uri fileUri = collectiveRes.third;
                if (null == fileUri) {
                    FileUtils.deleteUri(this, mDestinationUri);
                    showAlertDialog(11);
                } else {
                    // The URI to open is derived from the downloaded file and the chosen
                    // destination name through the ViewModel; when the name cannot be read, the
                    // downloaded file URI is opened as is.
                    String destinationFileName = FileUtils.getFileName(getApplicationContext(), mDestinationUri);
                    Uri urlForOpen = fileUri;
                    if (!StringUtils.isEmpty(destinationFileName)) {
                        urlForOpen = FileDownloadShowViewModel.getFileUriForOpen(fileUri, destinationFileName);
                    }
                    final Uri finalUrlForOpen = urlForOpen;
                    // Opening is posted 500 ms later on the main looper instead of running at
                    // once; showFile then opens it only if its last path segment is a PDF name.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFile(finalUrlForOpen);
                        }
                    }, 500L);
                }
                break;
            case 1:    // timeout
            {
                FileUtils.deleteUri(this, mDestinationUri);
                String title = getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
                String message = getString(ResourceConverter.convertId(R.string.ja_timeoutConnect));
                // A non-empty server message in second replaces the default timeout text.
                showAlertDialog(title, StringUtils.isEmpty(collectiveRes.second)
                        ? message : collectiveRes.second);
                break;
            }
            case -3:
                FileUtils.deleteUri(this, mDestinationUri);
                showAlertDialog(11);
                break;
            case -4:    // レスポンスエラー
            {
                FileUtils.deleteUri(this, mDestinationUri);
                String title = getString(ResourceConverter.convertId(R.string.ja_downloadingFileErrorTitle));
                String message = getString(ResourceConverter.convertId(R.string.ja_serverResponseError));
                // As with the timeout, a non-empty message from the result replaces the default
                // response-error text.
                showAlertDialog(title, StringUtils.isEmpty(collectiveRes.second)
                        ? message : collectiveRes.second);
                break;
            }
            default:
                break;
        }
    }

    private static class EnqCancelHolder {
        boolean mEnqCancel;
        @JavascriptInterface
        public void setEnqCancel(String cancel) {
            this.mEnqCancel = "yes".equals(cancel);
        }
        @JavascriptInterface
        public boolean isEnqCancel() {
            return this.mEnqCancel;
        }
    }
    /**
     * ダウンロード中ダイアログのキャンセル時の処理
     **/
    @Override
    public void onCancel(DialogInterface dialog) {
        // Asks the activity-scoped ViewModel to cancel; the observer then sees isCancelled and
        // resets mCommStatus to 10.
        FileDownloadShowViewModel viewModel =
                new ViewModelProvider(this).get(FileDownloadShowViewModel.class);
        viewModel.cancel();
    }

    /**
     * アンケート画面でバックキー押下禁止
     **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On the enquete screen with the flag set, the back key only opens the confirmation; in
        // every other case the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && TYPE_ENQUETE == Type_) {
            if(mEnqCancelHolder.isEnqCancel()) {
                showCancelConfirm();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @param ctx context
     * @param sessionId object; 案内のSession ID
     * @return Intent（ドキュメントダウンロード）
     */
    public static Intent createDocumentIntent(Context ctx, int sessionId){
        // Returns null for a null context, so callers must check before starting it.
        if (null == ctx) return null;
        Intent intent = new Intent(ctx, DocdownEnqueteActivity.class);
        intent.putExtra(INTENT_TYPE, TYPE_DOCUMENT_DOWNLOAD);
        intent.putExtra(INTENT_ID, sessionId);
        return intent;
    }
    /**
     * Used for in-page links to detail or inquiry pages; the data URI makes onCreate take
     * DocScreenType_ from the path, and the type is always document download even when the link
     * comes from an enquete.
     */
    private static Intent createAnotherThisIntent(Context ctx, String url){
        if (null == ctx || StringUtils.isEmpty(url)) return null;
        Intent intent = new Intent(ctx, DocdownEnqueteActivity.class);
        intent.setData(Uri.parse(url))
                .putExtra(INTENT_TYPE, TYPE_DOCUMENT_DOWNLOAD);
        return intent;
    }

    /**
     * @param ctx context
     * @param sessionId object; 案内のSession ID
     * @return Intent（アンケート）
     */
    public static Intent createEnqueteIntent(Context ctx, int sessionId){
        if (null == ctx) return null;
        Intent intent = new Intent(ctx, DocdownEnqueteActivity.class);
        intent.putExtra(INTENT_TYPE, TYPE_ENQUETE);
        intent.putExtra(INTENT_ID, sessionId);
        return intent;
    }

    /**
     * Only non-null URIs are written, matching the empty checks on restore in onCreate.
     */
    @Override
    /**
     * 尚未保存するためのデータ
     **/
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mDownloadUri) {
            outState.putString(CC_KEY_PDF_DOWNLOAD_URI, mDownloadUri.toString());
        }
        if (null != mDestinationUri) {
            outState.putString(CC_KEY_PDF_DESTINATION_URI, mDestinationUri.toString());
        }
        if (null != mInnerPdfUri) {
            outState.putString(CC_KEY_PDF_INNER_URI, mInnerPdfUri.toString());
        }
        // Saving the status lets the observer continue the same state after recreation, for
        // example re-showing the progress dialog when 11 was saved.
        outState.putInt(CC_FILE_DOWNLOAD_COMM_STATUS, mCommStatus);
    }

    /**
     * wervviewの表示を始める
     */
    private void showBody() {
        // When offline, the error page is shown instead and no URL is loaded.
        if (Common.isConnected(this)) {
            // The progress bar is shown only for a non-empty URL; onPageFinished hides it again.
            if (null != ReloadUrl_ && 0 != ReloadUrl_.length()) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
            showContents(ReloadUrl_);
        } else {
            showNoConnection();
        }
    }

    /**
     * web画面を表示する
     */
    private void showContents(String url) {
        // The WebView is configured lazily, once, on the first page or error display.
        if (null == WebView_) {
            setInitialWebView();
        }

        // Undoes the scrolling block and touch listener that showError may have installed.
        WebView_.setVerticalScrollBarEnabled(true);
        WebView_.setOnTouchListener(null);

        WebView_.loadUrl(url);
    }

    /**
     * webviewの初期設定を行う
     */
    private void setInitialWebView() {
        WebSettings webSettings;

        WebView_ = findViewById(R.id.webview);
        webSettings = WebView_.getSettings();

        // JavaScript is needed for the enquete cancel bridge and the evaluateJavascript calls.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(false);

        webSettings.setGeolocationEnabled(true);

        // The bridge is added only for enquetes; mEnqCancelHolder stays null for document
        // download, and the calls to isEnqCancel sit behind TYPE_ENQUETE checks.
        if (TYPE_ENQUETE == Type_) {
            mEnqCancelHolder = new EnqCancelHolder();
            WebView_.addJavascriptInterface(mEnqCancelHolder, "Android");
        }

        MyCompatUtils.setWebViewVerticalScrollbarOverlay(WebView_);
        MyCompatUtils.setWebviewForceDark(WebView_, this);

        // Passing true clears the disk cache as well as memory, so pages are fetched again each
        // time the screen is set up.
        WebView_.clearCache(true);

        WebView_.setWebViewClient(WebViewClient_);

        ViewGroup videoLayout = findViewById(R.id.videoLayout);
        // The fullscreen hooks hide or restore the header and status bar, and onJsAlert replaces
        // the default JavaScript alert.
        mFSWebChromeClient = new FullScreenWebChromeClient(WebView_, videoLayout) {
            @Override
            protected void onHideFullScreen() {
                toggleFullScreen(false);
            }

            @Override
            protected void onShowFullScreen() {
                toggleFullScreen(true);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert text is shown in a Material dialog with the error title; confirm is
                // called from the dismiss listener so the page script continues however the dialog
                // closes, and returning true tells the WebView the alert is handled.
                AlertDialog ad = new MaterialAlertDialogBuilder(view.getContext())
                        .setTitle(ResourceConverter.convertId(R.string.ja_errorTitle))
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // do nothing
                            }
                        })
                        .create();
                ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        result.confirm();
                    }
                });
                ad.show();
                return true;
            }
        };
        WebView_.setWebChromeClient(mFSWebChromeClient);
    }

    private void toggleFullScreen(boolean fullscreen) {
        final View headerLayout = findViewById(R.id.headerLayout);
        // Without a header view nothing changes, neither the header nor the status bar.
        if (null == headerLayout) return;

        headerLayout.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        MyCompatUtils.toggleStatusBarVisibility(this, fullscreen);
    }

    /**
     * webviewにエラー内容を表示する（webview_text.html）
     */
    private void showError(String message) {

        if (null == WebView_) {
            setInitialWebView();
        }

        // On the error page scrolling is turned off and move events are consumed so the page
        // cannot be dragged, while taps still reach the page.
        WebView_.setVerticalScrollBarEnabled(false);
        // スクロールイベントを無効化
        WebView_.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    return true; //OnTouchEventをこれ以降に伝えない
                }
                return false; //イベントをこれ以降に伝える
            }
        });

        // The bundled template's {MESSAGE} placeholder is replaced with the message text as given.
        String html = FileUtils.readFromHtmlDir(this, "webview_text.html");
        html = html.replace("{MESSAGE}", message);

        // The base URL from FileUtils lets relative resource paths in the template resolve.
        String babseUrl = FileUtils.getBaseUrlImg(this);
        WebView_.loadDataWithBaseURL(babseUrl, html , "text/html", "UTF-8", null);
        // The error page has no enquete form, so the flag is reset and the back key and cancel
        // button finish the screen directly.
        if (null != mEnqCancelHolder) {
            mEnqCancelHolder.setEnqCancel("no");
        }
    }

    /**
     * webviewにインターネット未接続であるエラー内容を表示する
     */
    private void showNoConnection() {
        showError(getString(getNoNetResourcesid()));
    }

    /**
     * インターネット未接続のエラー内容について、2コンテンツで表示内容が異なるのでstrings.xmlに定義されている
     * 文字列のリソースIDを取得する
     * @return R.string
     */
    private int getNoNetResourcesid() {

        // The enquete message is the default; for document download, both inquiry kinds get the
        // inquiry text, and the list and detail kinds get the download text. For example,
        // EXHIBITOR_INQUIRY gives ja_documentInquiryNoConnection.
        int ret = ResourceConverter.convertId(R.string.ja_enqueteNoConnection);
        if(TYPE_DOCUMENT_DOWNLOAD == Type_) {
            if(DOCUMENT_INQUIRY == DocScreenType_ || EXHIBITOR_INQUIRY == DocScreenType_) {
                ret = ResourceConverter.convertId(R.string.ja_documentInquiryNoConnection);
            } else {
                ret = ResourceConverter.convertId(R.string.ja_documentDownloadNoConnection);
            }
        }
        return ret;
    }

    /**
     * webview・javascriptを初期状態にする
     */
    private void clearWebView()
    {
        if (null != WebView_) {
            WebView_.loadUrl("about:blank");
        }
    }

    /**
     * 画面Header部分を設定する
     */
    private void setHeader(){
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

        // The label becomes "go back" only for detail and document inquiry; exhibitor inquiry, the
        // list and the enquete keep "cancel".
        Button cancellButton = findViewById(R.id.cancel);
        if (cancellButton != null) {
            int closebutton_id  = ResourceConverter.convertId(R.string.ja_cancel);
            if (TYPE_DOCUMENT_DOWNLOAD == Type_) {
                if (DOCUMENT_DETAIL == DocScreenType_ || DOCUMENT_INQUIRY == DocScreenType_) {
                    closebutton_id = ResourceConverter.convertId(R.string.ja_goBack);
                }
            }
            cancellButton.setText(closebutton_id);

            StateListDrawable buttonDrawableState = ResourceUtils.createBtnGeneralDrawabel(this);
            if (null != buttonDrawableState && null != cancellButton) {
                cancellButton.setBackground(buttonDrawableState);
            }
            cancellButton.setOnClickListener(new Button.OnClickListener() {
                /* Cancelボタンのクリック処理 */
                public void onClick(View v) {
                    // With the enquete flag set, a click opens the confirmation rather than
                    // closing; every other case finishes the activity.
                    if (TYPE_ENQUETE == Type_) {
                        if(mEnqCancelHolder.isEnqCancel()) {
                            showCancelConfirm();
                            return;
                        }
                    }
                    finish();
                }
            });
        }
        TextView textview = findViewById(R.id.headertitle);
        if (null != textview) {
            // The enquete title is the default; on the document-list case the title comes from the
            // overridable getDocumentDownloadTitle and the method returns early, skipping the
            // final setText.
            int header_resid = ResourceConverter.convertId(R.string.ja_enquete);
            if (TYPE_DOCUMENT_DOWNLOAD == Type_) {
                switch (DocScreenType_) {
                    case DOCUMENT_DETAIL:
                        header_resid = ResourceConverter.convertId(R.string.ja_details);
                        break;
                    case DOCUMENT_INQUIRY:
                    case EXHIBITOR_INQUIRY:
                        header_resid = ResourceConverter.convertId(R.string.ja_contact);
                        break;
                    default:
                        textview.setText(getDocumentDownloadTitle());
                        return;
                }
            }
            textview.setText(header_resid);
        }
    }

    private void startAnotherThis(String url){
        Intent intent = createAnotherThisIntent(this, url);
        if (null != intent) {
            startActivity(intent);
        }
    }

    private void showCancelConfirm(){
        // Shows confirmation 6; OK leads to onConfirmDialogPositiveClick.
        UiUtils.showConfirmDialog(this, 6);
    }

    private void startMailApp(Uri uriMailTo){
        UiUtils.startMailApp(this, uriMailTo);
    }

    /**
     * webviewを表示するための引数url文字列を作成する
     * @return call URL, empty string failed
     */
    protected String getStartUrl(int sessionId) {
        // Each missing piece returns "" at once, so a partial URL is never built.
        String user_id = SysLogin.getUserId(this);
        if (StringUtils.isEmpty(user_id)) return "";

        String session_no = TrnSession.getSessionNo(this, sessionId);
        if (StringUtils.isEmpty(session_no)) return "";

        String baseUrl = getBaseUrl(this);
        if (StringUtils.isEmpty(baseUrl)) return "";

        // The language parameter follows the global language mode: "ja" in Japanese mode, "en"
        // otherwise.
        String lang =(ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA) ? "ja" : "en";
        String background_top = "";

        Uri.Builder pathBuilder = Uri.parse(baseUrl).buildUpon();
        pathBuilder.appendPath((Type_ == TYPE_DOCUMENT_DOWNLOAD) ? "docs" : "enquetes")
                .appendPath("gateway")
                .appendQueryParameter("category", "session")
                .appendQueryParameter("target_code", session_no)
                .appendQueryParameter("uid", user_id)
                .appendQueryParameter("device", "appli")
                .appendQueryParameter("lang", lang)
                .appendQueryParameter("loginid", getWebLoginId());

        // Only the document list gets the action and the bg_top color code taken from the
        // title-bar color.
        if (Type_ == TYPE_DOCUMENT_DOWNLOAD) {
            // リスト表示
            pathBuilder.appendQueryParameter("action", "doc_list");
            background_top = ResourceUtils.getBarColorCode(this, 0, R.color.titleBarBackground);
            pathBuilder.appendQueryParameter("bg_top", background_top);
        }

        return pathBuilder.build().toString();
    }

    /**
     * MyScheduleのserver path取得
     * "http://hostname/clientdir/"
     * @return BaseUrl, empty string failed
     */
    protected static String getBaseUrl(Context ctx) {
        // Takes the base from the configured post URL: indexOfSegment finds "api", the index is
        // moved one back to the segment before it, and ContentRUtils.suburi cuts the URI there; ""
        // is returned when the post URL is empty, "api" is absent or suburi gives null.
        String postUrl = SysSettei.getPostUrl(ctx);
        if (StringUtils.isEmpty(postUrl)) return "";
        Uri uri = Uri.parse(postUrl); //http://hostname/clientdir/api/...
        int index = ContentRUtils.indexOfSegment(uri, "api");
        if (-1 != index) {
            index--;    // minus 'clientdir'
            uri = ContentRUtils.suburi(uri, index);
            if (null != uri) return uri.toString();
        }
        return "";
    }

    /**
     * ドキュメントダウンロード画面のキャプションを取得
     * @return Title string
     */
    protected String getDocumentDownloadTitle() {
        return getString(ResourceConverter.convertId(R.string.ja_documentDownload));
    }

    private void initFileDownload(Bundle savedInstanceState) {
        // Without saved state the status starts at 10.
        mCommStatus = (null != savedInstanceState)
                ? savedInstanceState.getInt(CC_FILE_DOWNLOAD_COMM_STATUS, 10)
                : 10;

        FileDownloadShowViewModel viewModel = new ViewModelProvider(this).get(FileDownloadShowViewModel.class);
        // The observer is tied to the activity lifecycle, and the ViewModel is activity-scoped, so
        // the same instance and its latest value are seen again after recreation.
        viewModel.getCommStatusData().observe(this, cyclicResult -> {

            FileDownloadShowViewModel model = new ViewModelProvider(this).get(FileDownloadShowViewModel.class);
            // After a user cancel the status returns to waiting and the value is ignored, so no
            // result dialog or file opening follows.
            if(model.isCancelled()) {
                mCommStatus = 10;
                return;
            }

            // A null value clears only the downloading state; a waiting state is left as is.
            if (null == cyclicResult) {
                if (11 == mCommStatus) {
                    mCommStatus = 10;
                }
                return;
            }
            // 10: 待機中, 11: ダウンロード中, 12: 完了
            switch (mCommStatus){
                // From waiting, only a status-11 value starts the progress display; a status-12
                // value seen while waiting is ignored, so a result already handled before
                // recreation, when 10 was saved, is not handled twice.
                case 10:
                    if (11 == cyclicResult.mStatus) {
                        mCommStatus = 11;
                        MyScheProgressDialog.dismiss(mProgressDialog);
                        showProgressDialog();
                    }
                    break;
                case 11:
                    // Repeated 11 values replace the dialog, dismissing the old one first so only
                    // one stays visible.
                    if (11 == cyclicResult.mStatus) {
                        MyScheProgressDialog.dismiss(mProgressDialog);
                        showProgressDialog();
                    } else if (12 == cyclicResult.mStatus) {
                        MyScheProgressDialog.dismiss(mProgressDialog);
                        // The status is reset before the result is handled, so anything it
                        // triggers starts from the waiting state.
                        mCommStatus = 10;
                        onPostExecuteDownload(cyclicResult.mResult);
                    }
                    break;
            }
        });
    }

    /**
     * @return WebLoginId, webloginidを取得できないとき空文字列を返す
     */
    protected String getWebLoginId() {
        // A null login id becomes "", so the loginid query parameter is always present.
        String webloginId = NameCardStatus.getLoginId(this, 1);
        if (null == webloginId) {
            webloginId = "";
        }
        return webloginId;
    }

    /**
     * ドキュメントダウンロード画面、PDFのファイルを保存するアクティビティ呼び出し後、呼び出し画面の戻りの処理に使うカラバック
     */
    private ActivityResultLauncher<String> mCreateDocResultLauncher;
    /**
     * The source URI is remembered first, then the save picker is launched with the URL's last
     * path segment as the suggested file name; the picker's result continues in the callback
     * registered in onCreate, which calls startPdfDownload.
     */
    private void downloadPdfFile(String url) {
        mDownloadUri = Uri.parse(url);
        if (null != mDownloadUri && null != mCreateDocResultLauncher) {
            mCreateDocResultLauncher.launch(mDownloadUri.getLastPathSegment());
        }
    }

    /**
     * ドキュメントダウンロード画面、PDFのファイルを非同期処理スタート
     */
    private void startPdfDownload() {
        // Both URIs are required, and the isRunning check stops a second download from starting
        // while one is still in progress.
        if (null != mDownloadUri && null != mDestinationUri){
            FileDownloadShowViewModel viewModel =
                    new ViewModelProvider(this).get(FileDownloadShowViewModel.class);
            if (!viewModel.isRunning()) {
                viewModel.startDownloadTask(getApplicationContext(), mDownloadUri, mDestinationUri);
            }
        }
    }

    /**
     * ドキュメントダウンロード画面、PDFのファイルを表示
     * @param fileUri uri
     */
    private void showFile(Uri fileUri) {
        // Only names that FileUtils treats as PDF are opened; anything else is ignored without a
        // message.
        String filename = fileUri.getLastPathSegment();
        if (!StringUtils.isEmpty(filename) && FileUtils.isPdf(filename)) {
            UiUtils.showPdfFromEvent(this, fileUri);
        }
    }

    /**
     * All three alert helpers show nothing unless the activity is resumed.
     */
    private void showAlertDialog(int messageResId) {
        if (mIsResumeState) {
            UiUtils.showAlertDialog(this, messageResId);
        }
    }

    private void showAlertDialog(String title, String message) {
        if (mIsResumeState) {
            UiUtils.showAlertDialog(this, title, message);
        }
    }

    private void showAlertDialog(int messageResId, int requestCode) {
        if (mIsResumeState) {
            UiUtils.showAlertDialog(this, messageResId, requestCode);
        }
    }

    private void showProgressDialog() {
        // The dialog can be cancelled; cancelling reaches onCancel, which cancels the ViewModel
        // download.
        mProgressDialog = new MyScheProgressDialog(this);
        mProgressDialog.setCancellable(true);
        mProgressDialog.setOnCancelListener(this);
        mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_PDF_DOWNLOADING);
    }


    /**
     * The client is created with the activity and attached in setInitialWebView, so all pages and
     * error pages go through it.
     */
    private WebViewClient WebViewClient_ = new WebViewClient() {
        @Override
        /**
         * webviewでPageが読み始まるとき通ることがある
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The progress bar shown here is hidden in onPageFinished.
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
        /**
         * pageの読み取りエラー出たときコールバック
         */
        @Override
        public void onReceivedError(WebView v, int errorCode, String msg, String url) {
            // Older callback: the message is only recorded here and shown when the page finishes.
            receiveError(msg);
            super.onReceivedError(v, errorCode, msg, url);
        }

        /**
         * pageの読み取りエラー出たときコールバック
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures are recorded, so a failing image or script does not replace
            // the page; a missing description records "".
            if (null != request) {
                if (request.isForMainFrame()) {
                    if (null != error && null != error.getDescription()) {
                        receiveError(error.getDescription().toString());
                    } else {
                        receiveError("");
                    }
                }
            }
        }

        private void receiveError(String msg) {
            // The message waits for onPageFinished; when the device is offline it is replaced by
            // the screen-specific no-connection text.
            ReceivedErrorMessage_ = msg;
            if (!Common.isConnected(DocdownEnqueteActivity.this.getApplicationContext()))
            {
                ReceivedErrorMessage_ = getString(getNoNetResourcesid());
            }
        }

        /**
         * pageの読み取りが終わるときコールバック
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            // showError starts a new load that finishes later; because the message is cleared
            // here, that second finish does not show the error page again.
            if (null != ReceivedErrorMessage_) {
                showError(ReceivedErrorMessage_);
                ReceivedErrorMessage_ = null;
            }
            // After every load the injected script passes the value of the page element
            // 'enqcancel' to the bridge, so the cancel flag always follows the page now shown.
            if (TYPE_ENQUETE == Type_) {
                view.evaluateJavascript("javascript:" +
                        "function getEnqCancel(){Android.setEnqCancel(document.getElementById('enqcancel').value);}" +
                        "getEnqCancel();", null);
            }
            super.onPageFinished(view, url);
        }

        /**
         * http,httpsの場合、外部ホストはブラウザ、PDFはダウンロード、詳細系は別画面で開く
         * app-close->アンケート画面を閉じる
         * app-mail-sent->メール送信完了画面を表示する
         * mail-to->メールアプリを起動する
         * app-https/app-httpになったとき、ブラウザを起動して、直前のwebviewを破棄する
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both overloads delegate to urlLoading, so older and newer API levels route URLs the
            // same way.
            return urlLoading(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return urlLoading(request.getUrl().toString());
        }

        // Returns true when the URL is handled here and the WebView must not load it; false lets
        // the WebView load it, with the URL kept as ReloadUrl_.
        private boolean urlLoading(String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();

            if (scheme.equals("http") || scheme.equals("https")) {
                // A link to another host opens in a browser; if no browser intent can be made, the
                // checks below still run and the WebView may load it.
                if (!isScheduleHost(uri.getHost())) {
                    Intent intent = UiUtils.createIntentBrowser(url);
                    if (intent != null) {
                        startActivity(intent);
                        return true;
                    }
                }
                // A PDF link on the schedule host opens the save picker instead of loading in the
                // WebView.
                if (FileUtils.isPdf(uri.getLastPathSegment())) {
                    downloadPdfFile(url);
                    return true;
                }
                // ドキュメントダウンロード詳細、リード画面、展示会社画面から
                // アンケート画面・コーナートップから・・・ダウンロード詳細画面、リード画面、展示会社画面へ
                if (url.contains("docs/detail") ||
                    url.contains("corporators/gateway") ||
                    url.contains("exhibitors/gateway")
                ) {
                    startAnotherThis(url);
                    return true;
                }
            } else if (scheme.equals("app-close")){
                // app-close only closes the enquete; on the document-download screen the URL falls
                // through to the WebView.
                if (TYPE_ENQUETE == Type_) {
                    finish();
                    return true;
                }
            } else if (scheme.equals("app-mail-sent")) {
                // Alert 14 carries REQUEST_SENT_MAIL, so onDismiss finishes the screen when it
                // closes.
                showAlertDialog(14, REQUEST_SENT_MAIL);
                return true;
            } else if (scheme.equals("mailto")) {
                startMailApp(uri);
                return true;
            } else if (scheme.equals("app-https") || scheme.equals("app-http")) {
                if (!isFinishing()) {
                    Intent intent = UiUtils.createIntentBrowser(url.replaceFirst("^(app-)", ""));
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                finish();
                return true;
            }
            // Any URL not handled above is loaded by the WebView and remembered as the current
            // page.
            ReloadUrl_ = url;
            return false;
        }

        // Compares case-insensitively with Locale.ROOT and accepts the exact host or any subdomain
        // of it; a null host counts as external.
        private boolean isScheduleHost(String host) {
            if (null == host) return false;
            String h = host.toLowerCase(Locale.ROOT);
            return h.equals("schedule.example") || h.endsWith(".schedule.example");
        }

    };
}
