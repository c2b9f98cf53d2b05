/*
 * Shows a name-card login page in a WebView and turns special URL schemes from that page into app
 * actions. An app-authok URL records the login and finishes with RESULT_OK and a result intent
 * carrying the request code read in onCreate. An app-qrread URL runs the camera permission check
 * and then the QR reader, and a letters-and-digits scan result reloads the page with the start URL
 * built for that code. An app-close URL finishes the activity. The start URL, header title,
 * offline text and auth callbacks are protected hooks with empty defaults that a subclass can
 * override. WebView_ also acts as a flag: while it is null, the next load sets up the view again.
 */
package jp.co.prineza.myschedule.namecard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.common.GetQRCodeARContract;
import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.AppVerCheckBaseActivity;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.QRCodeReaderActivity;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class NameCardPWCheckActivity extends AppVerCheckBaseActivity {

    /**
     * Registered in onCreate. Its callback acts only while mIsStartState is true, so a result
     * delivered while the activity is stopped neither opens the reader nor shows the alert.
     */
    private ActivityResultLauncher<String> mCameraPermissionLauncher;

    /**
     * Read from the launching intent and sent back unchanged in the result intent built by
     * finishWithPasswordPassed.
     */
    private int mRequestCode;
    /**
     * Set up lazily by setContents. It is reset to null on a main-frame load error, when offline
     * and in onDestroy, so the reload button then falls back to loading the start URL again
     * instead of calling reload().
     */
    private WebView WebView_ = null;
    private ActivityResultLauncher<Intent> mGetQRResultLauncher;
    // 開始状態かを保持する
    private boolean mIsStartState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.luncheon_view);
        ResourceConverter.setLanguageFromPreferences(this);
        // Must be read before any page loads, because finishWithPasswordPassed can run from the
        // first page's app-authok redirect.
        mRequestCode = AuthenticateNCARContract.getRequestCode(getIntent());

        // カメラパーミッション結果受取設定
        mCameraPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), isGuaranted -> {
                    // 開始状態かどうか、状態ごとに処理を切り替える
                    if(mIsStartState) {
                        if (isGuaranted) {
                            // 許可された場合、QRコードリーダーを起動
                            startQRCodeReader();
                        } else {
                            //　許可されていない場合メッセージを表示
                            UiUtils.showAlertDialog(this, 15);
                        }
                    }
                });

        // Scan results that are empty, or that contain anything but letters and digits, are
        // dropped silently. A code such as ABC123 vibrates the device and is passed to getStartUrl
        // as the item code.
        mGetQRResultLauncher = registerForActivityResult(
                new GetQRCodeARContract(), result -> {
                    if (!StringUtils.isEmpty(result)) {
                        if (Common.isMatchOnlyAlphabetNumber(result)){
                            // QRコード解析結果があったときバイブレーション実行
                            MyCompatUtils.vibrate(this);
                            // QRコード解析結果のパラメータを持って再描画
                            setBody(getStartUrl(result));
                        }
                    }
                });
        // The header is set up before the first load. setBody then either starts the WebView on
        // the start URL with no item code or shows the offline message.
        setHeader();
        setBody(getStartUrl(null));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set here and cleared in onStop; only the camera permission callback reads it.
        mIsStartState = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsStartState = false;
    }

    protected void onDestroy() {
        super.onDestroy();

        // Loading a blank page stops whatever the WebView is still running before the reference is
        // dropped.
        if (WebView_ != null)
            WebView_.loadUrl("about:blank");

        WebView_ = null;
    }

    /**
     * Called after a successful app-authok. When the event's system flags contain skip_password,
     * it also calls Gakkai.setPassOKtoAll; otherwise it does nothing.
     */
    protected void setShorokuPWOKIfSkip() {
        if (SysGakkaiSettei.flagsContains(this, "skip_password"))
            Gakkai.setPassOKtoAll(this);
    }

    /**
     * Adds uuid and eventId, where eventId comes from EventUtils.getEventCode rather than the
     * getChukanDBEventCode value the V2 URLs use. login_id is added only when non-null and
     * act=edit only when create is true. For example, (base, null, false) gives
     * base?uuid=…&eventId=….
     */
    protected String appendQueryToUrl(String baseUrl, String login_id, boolean create) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        builder.appendQueryParameter(NameCardServer.UUID, Common.getUUID(this));
        builder.appendQueryParameter(NameCardServer.EVENT_ID, EventUtils.getEventCode(this));
        if (login_id != null)
            builder.appendQueryParameter("login_id", login_id);
        if (create)
            builder.appendQueryParameter("act", "edit");
        return builder.build().toString();
    }

    /**
     * Returns an empty string when the service id has no V2 endpoint or no page applies. A
     * non-empty loginId always wins: it builds the URL with that id, the QR code and smooth=true,
     * without consulting the stored status.
     */
    public static String getStartV2Url(Context context, String loginId, int serviceId, String qrcode) {
        String v2EndPoint = NameCardServer.getV2EndPoint(serviceId);
        if (StringUtils.isEmpty(v2EndPoint))
            return "";

        if (! StringUtils.isEmpty(loginId)) {
            return buildNameCardV2Url(context, v2EndPoint, loginId, qrcode, true);
        }

        // Without an explicit login id, the stored status for the service decides the URL. Status
        // 1 sends no login id, status 2 sends the stored login id, and both keep the QR code with
        // smooth left empty. Any other status returns an empty string. For example, serviceId 2
        // with status 2 gives a digital-poster URL carrying the stored login id.
        switch(NameCardStatus.getStatus(context, serviceId)) {
            case 1:
                v2EndPoint = buildNameCardV2Url(context, v2EndPoint, null, qrcode, false);
                break;
            case 2:
                v2EndPoint = buildNameCardV2Url(context, v2EndPoint, NameCardStatus.getLoginId(context, serviceId), qrcode, false);
                break;
            case 3:
                //  昼講セミナーのみ
                if(serviceId == 1) {
                    // Status 3 sends the stored login id with smooth=true but always drops the QR
                    // code.
                    v2EndPoint = buildNameCardV2Url(context, v2EndPoint, NameCardStatus.getLoginId(context, serviceId), null, true);
                } else {
                    v2EndPoint = "";
                }
                break;
            default:
                v2EndPoint =  "";
        }

        return v2EndPoint;
    }

    /**
     * Builds the URL on the luncheon base URL from system settings, returning an empty string when
     * that base is not set. The endpoint is appended as a path segment. Every query key is always
     * present, and null login id or QR code become empty values.
     */
    private static String buildNameCardV2Url(Context context, String path, String loginId, String qrcode, boolean smooth) {
        String url = SysSettei.getLuncheonUrl(context);
        if(StringUtils.isEmpty(url)) {
            return "";
        }
        Uri.Builder b = Uri.parse(url).buildUpon();
        // For path luncheon-seminar with no login id or code, the result is
        // base/luncheon-seminar?eventId=…&uuid=…&lang=…&loginId=&itemCd=&smooth=, with Uri.Builder
        // percent-encoding each value.
        b.appendPath(path)
                .appendQueryParameter(NameCardServer.EVENT_ID, EventUtils.getChukanDBEventCode(context))
                .appendQueryParameter(NameCardServer.UUID, Common.getUUID(context))
                .appendQueryParameter(NameCardServer.LANG, ResourceConverter.getLanguageCode())
                .appendQueryParameter(NameCardServer.LOGIN_ID, loginId == null ? "" : loginId)
                .appendQueryParameter("itemCd", qrcode == null ? "" : qrcode)
                .appendQueryParameter(NameCardServer.SMOOTH, smooth ? NameCardServer.QR_TRUE : "");
        return b.build().toString();
    }

    private void setHeader() {
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
        View left = findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, (ImageView) left);

        TextView title = findViewById(R.id.headertitle);
        title.setText(getHeaderTitle());

        setHeaderRightIcon();
    }

    /**
     * With a live WebView the current page is reloaded. After an error or offline state the
     * WebView is null, so the start URL is rebuilt and the connectivity check runs again.
     */
    private void setHeaderRightIcon() {
        ImageView reloadIcon = findViewById(R.id.headerrighticon);
        reloadIcon.setImageResource(R.drawable.btn_reload_selector);
        reloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WebView_ != null) {
                    WebView_.reload();
                } else {
                    setBody(getStartUrl(null));
                }
            }
        });
    }

    /**
     * Checks connectivity before every load. When offline it shows the message view and clears
     * WebView_, so the next load runs the full WebView setup again.
     */
    private void setBody(String url) {
        if (Common.isConnected(this)) {
            setContents(url);
        } else {
            showNoConnection();
            WebView_ = null;
        }
    }

    /**
     * QRコードリーダーを起動するメソッド
     */
    private void startQRCodeReader() {
        // QRコードリーダー起動
        if (mGetQRResultLauncher != null) {
            Intent intent = QRCodeReaderActivity.createIntent(this);
            mGetQRResultLauncher.launch(intent);
        }
    }

    /**
     * カメラパーミッションチェックメソッド
     */
    private void showPermissionOrStartReader() {
        // Opens the reader at once when camera permission is already held. Otherwise it requests
        // permission, and the launcher callback opens the reader on a grant.
        if(PermissionUtils.checkCamera(this)) {
            startQRCodeReader();
        } else {
            if(mCameraPermissionLauncher != null) {
                PermissionUtils.launchCamera(mCameraPermissionLauncher);
            }
        }
    }

    /**
     * Hides any offline message and shows the progress bar and WebView before loading. The bar is
     * hidden again in onPageFinished.
     */
    private void setContents(String url) {
        View v = findViewById(R.id.fullscreeMessage);
        if (v != null)
            v.setVisibility(View.GONE);

        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        findViewById(R.id.webview).setVisibility(View.VISIBLE);

        // Settings, the script bridge and both clients are applied only when WebView_ is null, so
        // repeated loads of a live view reuse the same clients.
        if (WebView_ == null) {
            WebView_ = findViewById(R.id.webview);
            WebView_.getSettings().setJavaScriptEnabled(true);
            WebView_.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            MyCompatUtils.setWebViewVerticalScrollbarOverlay(WebView_);
            MyCompatUtils.setWebviewForceDark(WebView_, this);
            // The bridge name Android must match the name used by the script injected in
            // onPageFinished.
            WebView_.addJavascriptInterface(new JavaScriptInterface(), "Android");
            WebView_.setWebViewClient(new WebViewClient() {
                // Tracks a failure of the current page load. It is cleared at each onPageStarted
                // and read in onPageFinished.
                boolean isError = false;

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    NameCardPWCheckActivity.this.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    isError = false;
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return urlLoading(url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    return urlLoading(url);
                }

                // The micenavi-external=yes check runs first, so any URL carrying it opens in an
                // external browser, or is swallowed when no intent is created. getQueryParameter
                // throws on non-hierarchical URIs such as mailto:, and the catch lets those fall
                // through to the scheme checks.
                private boolean urlLoading(String url) {

                    Uri u = Uri.parse(url);
                    String scheme = u.getScheme();

                    try {
                        if ("yes".equals(u.getQueryParameter("micenavi-external"))) {
                            Intent i = UiUtils.createIntentBrowser(url);
                            if (i != null)
                                startActivity(i);

                            return true;
                        }
                    } catch (Exception e) {
                        // do nothing
                    }

                    if (scheme.equals("app-authok")) {
                        if (!onAuthOKScheme(url)) {
                            String loginId = u.getHost();
                            setAuthOk(loginId);
                            setShorokuPWOKIfSkip();

                            finishWithPasswordPassed();
                        }

                        return true;
                    } else if (scheme.equals("app-qrread")) {
                        showPermissionOrStartReader();
                        return true;
                    } else if (scheme.equals("app-close")) {
                        onAppClose();
                        finish();
                        return true;
                    }

                    // Any other URL returns false, so the WebView loads it itself.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    NameCardPWCheckActivity.this.findViewById(R.id.progressBar).setVisibility(View.GONE);
                    // A failed main-frame load replaces the error page with a blank one and shows
                    // the offline message. It then drops WebView_, so reload goes back through
                    // setBody.
                    if (isError) {
                        WebView_.loadUrl("about:blank");
                        showNoConnection();
                        WebView_ = null;
                        isError = false;
                    } else {
                        // After a good load, if the page has an element with id forcelogout, its
                        // value is passed to the Android bridge.
                        view.evaluateJavascript(
                                "javascript:(function(){" +
                                        "var elm=document.getElementById('forcelogout');" +
                                        "if(elm!=null){Android.logoutNameCard(elm.value);}" +
                                        "})();", null);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // The older callback sets the flag for every error it receives.
                    isError = true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // The newer callback ignores errors for sub-resources such as images, so only
                    // a main-frame failure counts as a failed load.
                    if (request != null && request.isForMainFrame())
                        isError = true;
                }
            });

            WebView_.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    // 何も表示させない
                    return false;
                }
            });
        }

        WebView_.loadUrl(url);
    }

    /**
     * Returns RESULT_OK together with the request code from the launching intent, then closes the
     * activity.
     */
    private void finishWithPasswordPassed() {
        Intent data = AuthenticateNCARContract.createResultIntent(mRequestCode);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Exposed to page script as Android; the forcelogout probe in onPageFinished calls
     * logoutNameCard.
     */
    class JavaScriptInterface {
        @JavascriptInterface
        public void logoutNameCard(String loginid){
            // 現在は空実装。
        }
    }

    /**
     * Reuses the view found by the fullscreeMessage id when there is one. Otherwise it inflates
     * the full-screen text view with getNoConnectionText, sized to match its parent, and adds it
     * to topLayout.
     */
    private void showNoConnection() {
        findViewById(R.id.webview).setVisibility(View.GONE);
        View v = findViewById(R.id.fullscreeMessage);
        if (v == null) {
            v = getLayoutInflater().inflate(R.layout.text_fullscreen_view, null);
            ((TextView) v).setText(getNoConnectionText());
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            LinearLayout l = findViewById(R.id.topLayout);
            l.addView(v);
        }
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Default start URL is empty. The first load and the reload fallback pass null as itemCd,
     * while the QR flow passes the scanned code.
     */
    protected String getStartUrl(String itemCd) {
        return "";
    }

    ;

    protected CharSequence getHeaderTitle() {
        return "";
    }

    ;

    protected CharSequence getNoConnectionText() {
        return "";
    }

    ;

    /**
     * Called with the host of an app-authok URL before setShorokuPWOKIfSkip and the RESULT_OK
     * finish.
     */
    protected void setAuthOk(String loginId) {
    }

    /**
     * Returning true claims the whole app-authok URL, and the default record-and-finish steps do
     * not run.
     */
    protected boolean onAuthOKScheme(String uri) {
        return false;
    }

    ;

    /**
     * Runs before finish() when the page requests app-close.
     */
    protected void onAppClose() {
    }
}
