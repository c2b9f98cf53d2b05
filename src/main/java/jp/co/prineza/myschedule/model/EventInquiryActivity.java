/*
 * Shows an event inquiry form in a WebView and connects the page to dialogs, external browsing and
 * the device's image picker and camera. onCreate sets the header and registers two result
 * launchers: one for the camera permission and one for the picker. It then restores any pending
 * camera file path and loads the gateway URL from getStartUrl. The WebViewClient records load
 * errors and swaps in a local HTML error page once the page finishes. Links to other hosts are
 * handed off, and a custom "app-mail-sent" scheme ends in a dialog whose dismissal finishes the
 * activity. A page file chooser flows from onShowFileChooser through the permission check and the
 * picker launch to postActivityResult, which answers the stored ValueCallback.
 */
package jp.co.prineza.myschedule.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.common.Photo;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class EventInquiryActivity extends AppVerCheckBaseActivity implements AlertDialogFragment.AlertDialogListener{
    /**
     * Created lazily by setInitialWebView on the first showContents or showError call, and set
     * back to null in onDestroy.
     */
    private WebView WebView_ = null;
    /**
     * Pending error text from receiveError; onPageFinished consumes it, and null means no error is
     * waiting.
     */
    private String ReceivedErrorMessage_ = null;

    private static final String INTENT_TITLE = "title";
    private static final String CAMERA_IMAGE_PATH = "camera_image_path";

    /**
     * Callback from the page's file input that is still waiting for an answer;
     * passPicturesToBrowser delivers to it once and then clears it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private ActivityResultLauncher<Intent> mGetImagesResultLauncher;
    private ActivityResultLauncher<String> mCameraPermissionLauncher;
    /**
     * File the camera app is asked to write to; it is kept in the saved instance state so the
     * result can still be found after the activity is recreated.
     */
    private File mCameraImagePath;
    /**
     * True only between onResume and onPause; showAlertDialog uses it so dialogs are shown only
     * while the activity is in the foreground.
     */
    private boolean mIsResumeState = false;

    private static String URL_PATH_INQUIRY = "inquiry";

    /**
     * Returns null for a null context; the title extra is stored only when non-empty, and onCreate
     * treats a missing title as "".
     */
    public static Intent createIntent(Context context, CharSequence title){
        if(context == null){
            return null;
        }

        Intent intent = new Intent(context, EventInquiryActivity.class);

        if(!StringUtils.isEmpty(title)){
            intent.putExtra(INTENT_TITLE, title);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_inquiry_view);

        // Runs before setHeader and getStartUrl, both of which read ResourceConverter's language
        // state for labels and the lang parameter.
        ResourceConverter.setLanguageFromPreferences(this);

        CharSequence title;
        title = getIntent().getCharSequenceExtra(INTENT_TITLE);

        if(title == null){
            title = "";
        }
        setHeader(title);

        // Both launchers are registered here, during onCreate, as AndroidX requires before the
        // activity starts. A granted permission opens the picker with the camera option; a denial
        // opens it without the camera.
        mCameraPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> showFooterOfGetPicture(isGranted));

        // Restores the camera target path saved in onSaveInstanceState so a photo taken across
        // recreation is not lost.
        if(savedInstanceState != null){
            String path = savedInstanceState.getString(CAMERA_IMAGE_PATH);
            if(path != null) {
                mCameraImagePath = new File(path);
            }
        }

        mGetImagesResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> postActivityResult(result.getResultCode(), result.getData()));

        showBody(getStartUrl());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mCameraImagePath != null){
            outState.putString(CAMERA_IMAGE_PATH, mCameraImagePath.getPath());
        }
    }

    @Override
    protected void onResume() {
        mIsResumeState = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        mIsResumeState = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loads about:blank before the reference is dropped, so the page stops its content.
        clearWebView();
        WebView_ = null;
    }

    @Override
    public void onDialogPositiveClick(int requestCode) {
    }

    @Override
    public void onDismiss(int requestCode) {
        // Only the sent-mail dialog closes the screen; other request codes are ignored.
        switch (requestCode){
            case REQUEST_SENT_MAIL:
                finish();
                break;
        }
    }

    private void showBody(String url) {
        // When offline, the local no-connection page is shown directly and no network load is
        // attempted.
        if (Common.isConnected(this)) {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            showContents(url);
        } else {
            showNoConnection();
        }
    }

    private void showContents(String url) {
        if (WebView_ == null) {
            setInitialWebView();
        }
        // Reverses what showError set up: scrolling is enabled again and the drag-blocking touch
        // listener is removed. This is needed because the same WebView shows both the error page
        // and the real content.
        WebView_.setVerticalScrollBarEnabled(true);
        WebView_.setOnTouchListener(null);
        WebView_.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setInitialWebView() {
        WebView_ = findViewById(R.id.webview);
        final WebSettings settings = WebView_.getSettings();

        // JavaScript must run for the form's alerts, confirms and file input, which the chrome
        // client below handles.
        settings.setJavaScriptEnabled(true);
        // ファイルアクセス許可
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(false);
        /* スクロールバーの調整 */
        MyCompatUtils.setWebViewVerticalScrollbarOverlay(WebView_);
        MyCompatUtils.setWebviewForceDark(WebView_, this);
        // The cache is cleared on every initialisation, so the form is always fetched fresh.
        WebView_.clearCache(true);
        WebView_.setWebViewClient(WebViewClient_);
        WebView_.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The JsResult is confirmed in the dismiss listener rather than the button, so any
                // way of closing the dialog unblocks the page script. Returning true tells the
                // WebView the app handled the alert.
                AlertDialog dialog = new MaterialAlertDialogBuilder(view.getContext())
                        .setTitle(ResourceConverter.convertId(R.string.ja_errorTitle))
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        })
                        .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        result.confirm();
                    }
                });
                dialog.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Each exit resolves the JsResult exactly once: OK confirms, while Cancel or
                // backing out cancels.
                AlertDialog dialog = new MaterialAlertDialogBuilder(view.getContext())
                        .setTitle(ResourceConverter.convertId(R.string.ja_confirmation))
                        .setMessage(message)
                        .setPositiveButton(ResourceConverter.convertId(R.string.ja_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(ResourceConverter.convertId(R.string.ja_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
                dialog.show();
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A chooser request that is still open is answered with null first, so the earlier
                // page request is not left waiting.
                if(mFilePathCallback != null){
                    mFilePathCallback.onReceiveValue(null);
                }

                mFilePathCallback = filePathCallback;
                // With camera permission already held, the picker opens at once. Otherwise the
                // permission request runs, and its launcher callback opens the picker.
                if(PermissionUtils.checkCamera(getApplicationContext())){
                    showFooterOfGetPicture(true);
                } else if(mCameraPermissionLauncher != null){
                    PermissionUtils.launchCamera(mCameraPermissionLauncher);
                }

                // Returning true tells the WebView the app will answer filePathCallback itself.
                return true;
            }
        });
    }

    private void showError(String message) {
        if (WebView_ == null) {
            setInitialWebView();
        }
        // On the error page, scrolling is disabled and ACTION_MOVE is consumed, so the message
        // cannot be dragged, while taps still pass through.
        WebView_.setVerticalScrollBarEnabled(false);
        WebView_.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        // The bundled template has a {MESSAGE} placeholder, which is replaced with the message
        // text as given.
        String text = FileUtils.readFromHtmlDir(this,"webview_text.html");
        text = text.replace("{MESSAGE}", message);
        String baseUrl = FileUtils.getBaseUrlImg(this);
        // The base URL from FileUtils lets relative resources in the template resolve.
        WebView_.loadDataWithBaseURL(baseUrl, text,"text/html", "UTF-8", null);
    }

    private void showNoConnection() {
        showError(getString(ResourceConverter.convertId(R.string.ja_documentInquiryNoConnection)));
    }

    private WebViewClient WebViewClient_ = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older callback: every reported error is recorded, and the error page is shown later
            // in onPageFinished.
            receiveError(description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Newer callback: only main-frame failures count, so a broken image or script does not
            // replace the page. A missing description is recorded as "".
            if (request == null || !request.isForMainFrame()) {
                return;
            }

            if (error != null && error.getDescription() != null) {
                receiveError(error.getDescription().toString());
            } else {
                receiveError("");
            }
        }

        private void receiveError(String message) {
            ReceivedErrorMessage_ = message;
            // When the device is offline, the generic error text is replaced by the no-connection
            // message, whatever the description said.
            if (!Common.isConnected(getApplicationContext())) {
                ReceivedErrorMessage_ = getString(ResourceConverter.convertId(R.string.ja_documentInquiryNoConnection));
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // loadDataWithBaseURL runs asynchronously, so clearing the message right after
            // showError stops the error page's own finish from showing the error again.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            if (ReceivedErrorMessage_ != null) {
                showError(ReceivedErrorMessage_);
                ReceivedErrorMessage_ = null;
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return urlLoading(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return urlLoading(request.getUrl().toString());
        }

        // Returning true stops the WebView from loading the URL; returning false lets it load in
        // place.
        private boolean urlLoading(String url) {
            boolean hookUrl = false;

            Uri uri = Uri.parse(url);

            // The custom scheme is never loaded; it raises the dialog with REQUEST_SENT_MAIL, and
            // onDismiss then finishes the activity.
            if ("app-mail-sent".equals(uri.getScheme())) {
                showAlertDialog(14, REQUEST_SENT_MAIL);
                hookUrl = true;
                return hookUrl;
            }

            String BaseUrl = SysSettei.getPostUrl(EventInquiryActivity.this.getApplicationContext());
            // Without a post URL, or with an empty target, every navigation is blocked.
            if(StringUtils.isEmpty(BaseUrl) || StringUtils.isEmpty(url)) {
                return true;
            }

            String BaseHost = Uri.parse(BaseUrl).getHost();
            // Example: if the post URL host is "h", a link to h/... returns false and loads here,
            // while a link to another host is opened outside. A single named host opens in
            // PosterVideoBrowserActivity; any other host goes to an ACTION_VIEW intent. If the
            // base host is null, everything loads in place.
            if (BaseHost != null && !BaseHost.equals(uri.getHost())) {
                hookUrl = true;
                Intent intent;
                if ("www.micevirtual.jp".equals(uri.getHost())) {
                    intent = PosterVideoBrowserActivity.createIntent(getApplicationContext(), url, 2, true, "");
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
                startActivity(intent);
            }

            return hookUrl;
        }
    };

    private void clearWebView() {
        if (WebView_ != null) {
            WebView_.loadUrl("about:blank");
        }
    }

    /*********
     * 共通処理
     ********/
    private void setHeader(CharSequence title) {
        // Applies the title-bar colour, labels and styles the cancel button, and makes it finish
        // the activity.
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

        Button closeBtn = findViewById(R.id.cancel);
        if (closeBtn != null) {
            closeBtn.setText(ResourceConverter.convertId(R.string.ja_cancel));
            StateListDrawable d = ResourceUtils.createBtnGeneralDrawabel(this);
            if(d != null){
                if (closeBtn != null) {
                    closeBtn.setBackground(d);
                }
            }
            closeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finish();
                }
            });
        }

        TextView titleView = findViewById(R.id.headertitle);
        if(titleView != null){
            titleView.setText(title);
        }
    }

    protected String getStartUrl() {

        // Returns "" without a user id. A missing web login id does not abort: it is sent as an
        // empty auth_id.
        String UserId = SysLogin.getUserId(this);
        if(StringUtils.isEmpty(UserId)){
            return "";
        }

        String authId = SysSettei.getLoginWebId(this);
        if(StringUtils.isEmpty(authId)) {
            authId = "";
        }

        String baseUrl = getBaseUrl(this);
        if (StringUtils.isEmpty(baseUrl)) {
            return "";
        }

        String actUrl;
        String device;

        String lang;
        device = "appli";
        if(ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA){
            lang = "ja";
        }
        else{
            lang = "en";
        }

        Uri.Builder InputForm;
        // Example: base "B" in Japanese mode gives
        // B/inquiry/gateway?uid=U&auth_id=A&device=appli&lang=ja.
        InputForm = Uri.parse(baseUrl).buildUpon();
        InputForm.appendPath(URL_PATH_INQUIRY)
                .appendPath("gateway")
                .appendQueryParameter("uid", UserId)
                .appendQueryParameter("auth_id", authId)
                .appendQueryParameter("device", device)
                .appendQueryParameter("lang", lang);
        actUrl = InputForm.build().toString();


        return actUrl;
    }

    /**
     * Finds the "api" path segment in the post URL and cuts the URL with ContentRUtils.suburi at
     * the offset one before that segment. No post URL, no "api" segment or a null sub-URI each
     * yield "".
     */
    protected String getBaseUrl(Context context) {
        String BaseUrl;
        Integer BaseUrlOffset = 0;

        String postUrl = SysSettei.getPostUrl(context);
        if (StringUtils.isEmpty(postUrl)) {
            return "";
        }

        Uri postUri = Uri.parse(postUrl);

        int apiIndex = ContentRUtils.indexOfSegment(postUri, "api");
        if(apiIndex == -1){
            return "";
        }
        BaseUrlOffset = apiIndex -1;

        Uri baseUri = ContentRUtils.suburi(postUri, BaseUrlOffset);
        if(baseUri == null){
            return "";
        }
        BaseUrl = baseUri.toString();
        return BaseUrl;
    }

    private void showAlertDialog(int message, int requestCode) {
        // When the activity is not resumed, the dialog is skipped, so onDismiss never runs for
        // that request.
        if(!mIsResumeState){
            return;
        }
        UiUtils.showAlertDialog(this, message, requestCode);
    }

    /**
     * Photo returns the chooser intent together with the camera output file. The file is stored
     * before launching so postActivityResult can read it afterwards.
     */
    private void showFooterOfGetPicture(boolean takePhoto){
        Tuple2 result = Photo.showFooterOfGetPicturePdf(this, takePhoto);
        mCameraImagePath = (File) result.second;
        if(mGetImagesResultLauncher != null){
            mGetImagesResultLauncher.launch((Intent) result.first);
        }
    }

    private void postActivityResult(int resultCode, Intent data){
        // A content URI in the result means the user picked a file, and it is copied through Photo
        // before being handed to the page. With no URI, the camera file is used instead.
        if(resultCode == Activity.RESULT_OK){
            if(data != null && data.getData() != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Tuple2 result = Photo.getContentToExternalPicture(this, uri);
                    int resultCode2 = (int) result.first;
                    // 0: 成功, -1 / -2: エラー
                    if (resultCode2 == 0) {
                        // The page receives a file URI for the copy, not the original content URI.
                        passPicturesToBrowser(new Uri[]{Uri.fromFile((File)result.second)});
                    } else if (resultCode2 == -1 || resultCode2 == -2) {
                        cancelFileChoose();
                        showErrorDialog();
                    }
                }
                else{
                    cancelFileChoose();
                    showErrorDialog();
                }
            }
            else if(mCameraImagePath != null && mCameraImagePath.length() > 0){
                passPicturesToBrowser(new Uri[]{Uri.fromFile(mCameraImagePath)});
            }
            else{
                // An OK result with neither a picked URI nor a camera file cancels quietly,
                // without an error dialog.
                cancelFileChoose();
            }
        }
        else if(resultCode == Activity.RESULT_CANCELED){
            cancelFileChoose();
        }
        else{
            // Any result code other than OK or CANCELED cancels the chooser and also shows the
            // image error dialog.
            cancelFileChoose();
            showErrorDialog();
        }
    }

    private void cancelFileChoose(){
        // Passing null tells the page no file was chosen, which frees its file input for another
        // try.
        passPicturesToBrowser(null);
    }

    private void passPicturesToBrowser(Uri[] result){
        // A callback is answered at most once; later results find it null and are dropped.
        if(mFilePathCallback != null){
            mFilePathCallback.onReceiveValue(result);
            mFilePathCallback = null;
        }
    }

    /**
     * Links the sent-mail dialog to the finish() in onDismiss.
     */
    private static final int REQUEST_SENT_MAIL = 3;

    /**
     * Shown after the chooser has been cancelled, so the page is never left waiting behind the
     * dialog.
     */
    void showErrorDialog() {
        showDialog(
                getText(ResourceConverter.convertId(R.string.ja_errorTitle)),
                getText(ResourceConverter.convertId(R.string.ja_not_get_image_file))
        );
    }
}
