/*
 * Shows an event detail page in a WebView, loaded from the URL carried as the launching intent's
 * data, and lets the user register that event in the device calendar. onCreate builds the header
 * and the register button, then showContents configures the WebView and starts the load. The
 * WebViewClient sends mail, phone, web and PDF links out of the WebView and collects load errors
 * between page start and page finish. After a successful load, injected JavaScript passes the
 * page's event data back through a JavaScript interface into mEventInfo, which decides whether the
 * button is shown and whether it means create or edit. PDF links download through the task held in
 * mTask, which is cancelled when a new download starts or the activity is destroyed.
 */
package jp.co.prineza.myschedule.onepas;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.commondb.TrnCalendarEvent;
import jp.co.prineza.myschedule.dto.OnePasEventInfoDto;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.ContainerBaseActivity;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.StdCalendar;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpFileDownloadAsync;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.onepas.util.OnePasCalendar;

/**
 * 行動支援／イベントカレンダー詳細Activity
 */
public class OnePasEventCalDetailActivity extends ContainerBaseActivity {

    /** AlertDialog */
    private AlertDialog mAlertDialog = null;

    /** URL */
    private String mUrl;

    /** イベント情報 */
    private OnePasEventInfoDto mEventInfo;

    /** ボタン */
    private ImageView mImgButton;

    /** PDFダウンロード用非同期タスク */
    private HttpFileDownloadAsync mTask = null;

    /**
     * インテント作成
     * @param context コンテキスト
     * @param url URL
     */
    public static Intent createIntent(Context context, String url) {
        // The URL travels as the intent's data; onCreate reads it back with getData and uses an
        // empty string when no data is set.
        Intent intent = new Intent(context, OnePasEventCalDetailActivity.class);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /** onCreate */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.onepas_event_calendar_detail_view);

        setStatusBarBackground(ContextCompat.getColor(this, R.color.containerTheme));

        setHeader();
        // Must run before showContents so mImgButton is assigned before the page's callback
        // reaches updateButtonPost, which does nothing while the field is null.
        setButtonClick();

        Uri uri = getIntent().getData();
        mUrl = (uri != null) ? uri.toString() : "";
        showContents(mUrl);
    }

    /** onRestart */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Reloading on restart re-runs the page-finished path, which re-reads the event data and
        // recomputes the button's selected state after returning from the input screen.
        WebView webView = findViewById(R.id.webview);
        if (webView != null) {
            webView.reload();
        }
    }

    /** onDestroy */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses any JavaScript alert or confirm dialog still open, so none outlives the
        // activity.
        AlertDialogUtils.dismissAlertDialog(mAlertDialog);
        mAlertDialog = null;

        // Cancelling here makes the download callback see isCancel and skip showing the PDF.
        if (mTask != null) {
            mTask.cancel();
        }
    }

    /**
     * ヘッダー設定
     */
    private void setHeader() {
        // ヘッダー色変更
        View header = findViewById(R.id.header);
        if (header != null) {
            header.setBackgroundColor(ContextCompat.getColor(this, R.color.containerTheme));
        }

        // 戻るボタンをなくす
        View backButton = findViewById(R.id.headerlefticon);
        if (backButton != null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the title does not shift.
            backButton.setVisibility(View.INVISIBLE);
        }

        // タイトル設定
        TextView title = findViewById(R.id.headertitle);
        title.setText(R.string.co_detail);

        // 右アイコン(再読込)設定
        setHeaderRightIcon();
    }

    /**
     * マイスケジュールに登録ボタン設定
     */
    private void setButtonClick() {
        mImgButton = findViewById(R.id.editButton);
        if (mImgButton != null) {
            mImgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Calendar permission is checked at each click, because it can change while
                    // the screen is open.
                    if (!PermissionUtils.checkCalendar(v.getContext())) {
                        showAlertDialog(AlertDialogFragment.OP_MESSAGE_NO_PERMISSION_CALENDAR);
                        return;
                    }
                    // The selected state comes from updateButton via hasDeviceEvent: selected
                    // means a calendar event is already linked to this event ID, so the edit
                    // screen opens; otherwise a new entry is prefilled from the page data.
                    // mEventInfo is non-null here, since updateButton hides the button when it is
                    // null.
                    if (v.isSelected()) {
                        intent = OnePasInputEventActivity.createEditIntent(v.getContext(), mEventInfo.getEventId());
                    }
                    else {
                        intent = OnePasInputEventActivity.createIntent(v.getContext(), mEventInfo.getEventId(), mEventInfo.getEventName(),
                                mEventInfo.getPlace(), mEventInfo.getStartDate(), mEventInfo.getStartTime(), mEventInfo.getEndDate(), mEventInfo.getEndTime());
                    }
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * ヘッダー右アイコン設定
     */
    private void setHeaderRightIcon() {
        ImageView btnImage = findViewById(R.id.headerrighticon);
        btnImage.setImageResource(R.drawable.btn_reload);
        btnImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebView webView = findViewById(R.id.webview);
                if (webView != null) {
                    webView.reload();
                }
            }
        });
    }

    /**
     * 表示内容
     * @param url URL
     */
    private void showContents(final String url) {
        WebView webView = findViewById(R.id.webview);
        if (webView == null) {
            return;
        }
        initRemoteWebView(webView);

        webView.setWebViewClient(new WebViewClient() {
            // Error for the current load only: reset in onPageStarted, set by onReceivedError,
            // consumed and cleared in onPageFinished.
            String mErrorMessage;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                View progressBar = findViewById(R.id.progressBar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                mErrorMessage = null;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overrides funnel into urlLoading, so the older string callback and the
                // request-based callback route links the same way.
                return urlLoading(url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return urlLoading(request.getUrl().toString());
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // プログレスを消す
                View progressBar = findViewById(R.id.progressBar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // On error the WebView is hidden behind the error text and the register button is
                // hidden as well.
                if (!StringUtils.isEmpty(mErrorMessage)) {
                    showError(mErrorMessage);
                    mErrorMessage = null;
                    updateButtonPost(false);
                }
                else {
                    // Show
                    toggleViews(true);
                    // The event-data script is injected only after a load with no recorded error.
                    postFinishedWebView(view);
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                receiveError(description);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors from images, scripts and other subresources are ignored, so only a
                // failing main page replaces the content with the error text.
                if (request == null || !request.isForMainFrame()) return;
                if (error == null || (error != null && error.getDescription() == null)) {
                    // A missing description is recorded as an empty string; receiveError still
                    // swaps in the offline message when there is no connection.
                    receiveError("");
                }
                else {
                    String description = error.getDescription().toString();
                    receiveError(description);
                }
            }
            private void receiveError(String description) {
                mErrorMessage = description;
                // When offline, the WebView's description is replaced by the localized no-network
                // message.
                if (!Common.isConnected(getApplicationContext())) {
                    mErrorMessage = getString(R.string.co_noConnectNetwork);
                }
            }
            // Returns true when the link is handled outside the WebView and false to let the
            // WebView load it. Because every URL that Common.hasProtocol accepts is taken out,
            // only URLs it rejects load inside the page.
            private boolean urlLoading(String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if ("mailto".equals(scheme)) {
                    // メーラー起動
                    startMailApp(uri);
                    return true;
                }
                else if ("tel".equals(scheme)) {
                    // Dialインテント発行
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Without a dialer the failure is swallowed, and true is still returned so the
                    // WebView never tries to load the tel link itself.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                }
                else if (Common.hasProtocol(url)) {
                    Intent intent;
                    // The PDF check uses only the last path segment; for a link ending in
                    // /docs/guide.pdf it checks guide.pdf.
                    if (FileUtils.isPdf(uri.getLastPathSegment())) {
                        // ＰＤＦダウンロード
                        if (!Common.isConnected(getApplicationContext())) {
                            // ネットワーク未接続
                            showAlertDialog(AlertDialogFragment.CO_MESSAGE_ERROR_NO_CONNECTION);
                        }
                        else if (uri != null) {
                            // Plain http PDFs open in the external browser; PDFs under any other
                            // scheme, such as https, are downloaded and opened in the app.
                            if ("http".equals(scheme)) {
                                // デフォルトブラウザを起動
                                intent = UiUtils.createIntentBrowser(uri.toString());
                                try {
                                    startActivity(intent);

                                } catch (ActivityNotFoundException e) {
                                    // nop
                                }
                            } else {
                                startPdfDownload(uri.toString());
                            }
                        }
                    }
                    else {
                        // デフォルトブラウザを起動
                        intent = UiUtils.createIntentBrowser(url);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // nop
                        }
                    }
                    // Every link with a protocol is consumed here, PDF or not, so the WebView
                    // never navigates away from the detail page.
                    return true;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Kept in mAlertDialog so onDestroy can dismiss it; a newer dialog replaces the
                // reference.
                mAlertDialog = new MaterialAlertDialogBuilder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Confirming on dismiss releases the page's alert() call however
                                // the dialog closes, whether by OK, back or outside touch.
                                result.confirm();
                            }
                        })
                        .create();
                mAlertDialog.show();
                // Returning true tells the WebView the app shows the dialog and will complete the
                // JsResult itself.
                return true;
            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                mAlertDialog = new MaterialAlertDialogBuilder(view.getContext())
                        .setMessage(message)
                        .setPositiveButton(R.string.co_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(R.string.co_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel via button or via back or outside touch both cancel the
                                // result, so the page's confirm() always gets an answer, false in
                                // those cases.
                                result.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        })
                        .create();
                mAlertDialog.show();
                return true;
            }
        });
        webView.loadUrl(url);
    }

    /**
     * メーラー起動
     * @param uri URI
     */
    private void startMailApp(Uri uri) {
        UiUtils.startMailApp(this, uri);
    }

    /** リモートWebViewの初期化 */
    private void initRemoteWebView(WebView webView) {
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the script injected by postFinishedWebView and for the bridge
        // object.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setGeolocationEnabled( true );
        webSettings.setDomStorageEnabled(true);
        // With LOAD_NO_CACHE every load and reload fetches from the network, so the page is always
        // current.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The name Android must match the object the script in postFinishedWebView calls.
        webView.addJavascriptInterface(new EventDetailJScriptInterface(), "Android");

        MyCompatUtils.setWebViewVerticalScrollbarOverlay(webView);

        // サードパーティCookieを許可
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // ダークモード対応
        MyCompatUtils.setContainerWebviewForceDark(webView, this);
    }

    /** 下部にアイコンぶん空ける */
    private void postFinishedWebView(WebView view) {
        // Sets the body's bottom margin to the icon size from eventCalIconSize converted by
        // Common.getDipFromPixel, so the floating button does not cover the end of the page, then
        // hands the text of the element with id event_info to the bridge. If that element is
        // missing, the script throws before the call and the button is left as it was.
        view.evaluateJavascript("javascript:document.body.style.marginBottom='"
                + Common.getDipFromPixel(this, (int) getResources().getDimension(R.dimen.eventCalIconSize)) + "px';" +
                "Android.getEventInfo(document.getElementById('event_info').innerText);", null);
    }

    /** JavascriptInterfaceクラス */
    class EventDetailJScriptInterface
    {
        /**
         * The JavascriptInterface annotation exposes the method to page script. The WebView calls
         * it on its own background thread, not the UI thread.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void getEventInfo(String json) {
            // Empty text clears mEventInfo, and updateButton then hides the button.
            if (!StringUtils.isEmpty(json)) {
                mEventInfo = OnePasServer.parseEventInfo(json);
            }
            else {
                mEventInfo = null;
            }
            // Called through the post helper because this method runs off the UI thread.
            updateButtonPost(true);
        }
    }

    /**
     * ボタン更新
     * @param visible ボタン表示
     */
    private void updateButtonPost(final boolean visible) {
        if (mImgButton != null) {
            // Posting to the button's view moves the visibility and selection changes onto the UI
            // thread.
            mImgButton.post(new Runnable() {
                @Override
                public void run() {
                    updateButton(visible);
                }
            });
        }
    }

    /**
     * ボタン更新
     * @param visible ボタン表示
     */
    private void updateButton(boolean visible) {
        // Missing event data hides the button whatever visible says.
        if (mImgButton != null && mEventInfo == null) {
            mImgButton.setVisibility(View.GONE);
        }
        else if (mImgButton != null) {
            if (PermissionUtils.checkCalendar(this)) {
                // With permission granted but no calendar on the device, the button keeps its
                // current state and visibility.
                if (StdCalendar.hasCalendar(this)) {
                    mImgButton.setSelected(hasDeviceEvent());
                    mImgButton.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
            else {
                // Without permission the button is shown unselected; a click then shows the
                // permission alert instead of opening the input screen.
                mImgButton.setSelected(false);
                mImgButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Error表示
     * @param error エラーメッセージ
     */
    protected void showError(final String error) {
        // Hide
        toggleViews(false);

        TextView textView = findViewById(R.id.errortext);
        if (textView != null) {
            textView.setText(error);
        }
    }

    /**
     * デバイスイベント有無取得
     * @return true：あり、false：なし
     */
    private boolean hasDeviceEvent() {
        if (mEventInfo != null) {
            long calId = TrnCalendarEvent.getCalEventId(this, mEventInfo.getEventId());
            // -1 means no calendar event ID is stored for this event.
            if (calId != -1) {
                boolean hasEvent = OnePasCalendar.hasEvent(OnePasEventCalDetailActivity.this, calId);
                // When the linked calendar event no longer exists, the stored mapping is deleted
                // so the event is treated as not registered from now on.
                if (!hasEvent) {
                    // 無ければTrnCalendarEventを削除する
                    TrnCalendarEvent.delete(this, mEventInfo.getEventId());
                }
                return hasEvent;
            }
        }
        return false;
    }

    /**
     * View表示切替
     * @param isView Viewを表示するか
     */
    private void toggleViews(boolean isView) {
        // The WebView and the error text are always shown oppositely: one visible, the other gone.
        int visiblePhoto = isView ? View.VISIBLE : View.GONE;
        int visibleError = isView ? View.GONE : View.VISIBLE;

        WebView webView = findViewById(R.id.webview);
        if (webView != null) {
            webView.setVisibility(visiblePhoto);
        }

        TextView textView = findViewById(R.id.errortext);
        if (textView != null) {
            textView.setVisibility(visibleError);
        }
    }

    /**
     * PDFダウンロード
     * @param url URL
     */
    private void startPdfDownload(String url) {
        // Only one download is tracked; a new PDF link cancels the previous task first.
        if (mTask != null) {
            mTask.cancel();
        }
        mTask = new HttpFileDownloadAsync(new HttpAsyncCallback<File>()  {

            @Override
            public void onComplete(HttpResult<File> result, int httpStatusCode) {
                // The progress dialog is dismissed before the cancel check, so it never stays up
                // after a cancelled download.
                dismissProgressDialog();
                // Checks the task currently in mTask; once it is cancelled by the dialog, by
                // onDestroy or by a newer download, the result is dropped.
                if (mTask != null && mTask.isCancel()) {
                    return;
                }
                postDownPdf(result);
            }

            @Override
            public void onCancelled(HttpResult<File> result, int httpStatusCode) {
                // NOP
            }
        });
        // ダウンロード開始
        MyScheduleApplication application = (MyScheduleApplication)getApplication();
        // The cancellable progress dialog is shown only when the download call returns 0.
        if (mTask.downloadToExternalWorkDir(this, url, application.executor, application.mainHandler) == 0) {
            showProgressDialog(null, getString(R.string.co_communicating), true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the progress dialog cancels the task, so onComplete skips the
                    // viewer.
                    if (mTask != null) {
                        mTask.cancel();
                    }
                }
            });
        }
    }

    /**
     * PDF表示
     * @param result ダウンロード結果
     */
    private void postDownPdf(HttpResult<File> result) {
        // A null result and a result carrying an exception both show the download error. A result
        // with neither an exception nor data shows nothing.
        if (result != null) {
            if (result.mException != null) {
                //ダウンロードエラー
                UiUtils.showPdfDownErrContainer(this);
            }
            else if (result.mData != null) {
                UiUtils.showPdfFromConatainer(this, result.mData);
            }
        }
        else {
            //ダウンロードエラー
            UiUtils.showPdfDownErrContainer(this);
        }
    }

}
