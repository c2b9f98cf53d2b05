/*
 * Loads a web page from a URL passed in the intent and treats the page's links as the answer to a
 * yes/no question. Every navigation the page attempts is intercepted: answer=yes stores a flag in
 * system settings, any answer other than no opens the exhibit tile list, and the activity then
 * finishes. When offline, or after a main-frame load error, the web view is hidden and a
 * full-screen message asking for an internet connection is shown. hasYesClicked lets other screens
 * read the stored flag.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class TenjiParseImageActivity extends AppVerCheckBaseActivity {

    /**
     * Stored through SysSettei.setBeaconUpdateInterval to record the yes answer; hasYesClicked
     * compares against it exactly.
     */
    private final static double YES_CLICKED = 1.0;

    private final static String KEY_IMAGE_URL = "image_url";

    /**
     * Null means not yet set up, or dropped after an error or offline start, so setContents would
     * configure a fresh one.
     */
    private WebView WebView_ = null;

    /**
     * The URL is read back in onCreate and loaded as is.
     */
    public static Intent createIntent(Context context, String imageUrl) {
        Intent intent = new Intent(context, TenjiParseImageActivity.class);
        intent.putExtra(KEY_IMAGE_URL, imageUrl);
        return intent;
    }

    // 「はい」を押したかどうか
    public static boolean hasYesClicked(Context context) {
        // True only when the stored value equals exactly 1.0.
        return (YES_CLICKED == SysSettei.getBeaconUpdateInterval(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.luncheon_view);
        // Language is set before setHeader reads the localized title text.
        ResourceConverter.setLanguageFromPreferences(this);
        setHeader();
        Intent intent = getIntent();
        setBody(intent.getStringExtra(KEY_IMAGE_URL));
    }

    protected void onDestroy() {
        super.onDestroy();
        if(WebView_ != null){
            // A blank page is loaded before the reference is dropped, which stops the current
            // page.
            WebView_.loadUrl("about:blank");
        }
        WebView_= null;
    }

    // ヘッダーのセットアップ
    private void setHeader() {
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
        ImageView headerImage = (ImageView) findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, headerImage);
        TextView headerTitleText = (TextView) findViewById(R.id.headertitle);
        CharSequence headerText = getText(ResourceConverter.convertId(R.string.ja_resultTenjiCategory));
        headerTitleText.setText(headerText);
        View v = findViewById(R.id.headerrighticon);
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    // ボディーのセットアップ
    private void setBody(String imageUrl) {
        // Connectivity is checked only here; a failure during the load is caught by the error
        // callbacks instead.
        if (Common.isConnected(this)) {
            setContents(imageUrl);
        } else {
            // ネットワークに接続できない場合はエラーを表示
            showNoConnection();
            WebView_ = null;
        }
    }

    // コンテンツを設定
    private void setContents(String imageUrl) {
        // A message left by an earlier failure is hidden before loading again.
        View viewFullScreenMessage = findViewById(R.id.fullscreeMessage);
        if (viewFullScreenMessage != null) {
            viewFullScreenMessage.setVisibility(View.GONE);
        }

        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        findViewById(R.id.webview).setVisibility(View.VISIBLE);

        // Settings and clients are applied only when WebView_ is null, so one instance is never
        // configured twice.
        if (WebView_ == null) {
            // WebViewの初期化・設定。
            WebView_ = (WebView) findViewById(R.id.webview);
            WebSettings websettings = WebView_.getSettings();
            websettings.setJavaScriptEnabled(true);
            websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            websettings.setAllowFileAccess(true);
            websettings.setLoadWithOverviewMode(true);
            websettings.setUseWideViewPort(true);
            websettings.setGeolocationEnabled(true);
            websettings.setDomStorageEnabled(true);
            MyCompatUtils.setWebViewVerticalScrollbarOverlay(WebView_);
            MyCompatUtils.setWebviewForceDark(WebView_, this);

            WebView_.setWebViewClient(new WebViewClient() {
                // Set by the error callbacks and checked in onPageFinished; onPageStarted clears
                // it for each new load.
                boolean mIsError = false;

                // ロード開始時のハンドリング。
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    mIsError = false;
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return urlLoading(url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return urlLoading(request.getUrl().toString());
                }

                // Every intercepted link ends the activity and returns true, so the web view never
                // loads it. ?answer=yes stores the flag and opens the list, ?answer=no just
                // closes, and a URL with no answer yields null, which also opens the list.
                private boolean urlLoading(String url) {
                    Uri uri = Uri.parse(url);

                    if (uri != null) {
                        String ans = uri.getQueryParameter("answer");
                        if ("yes".equals(ans)) {
                            // answer=yes の時のみ「はい」を格納する。
                            setYesClicked();
                        }
                        if (!"no".equals(ans)) {
                            // answer=no 以外の時は展示一覧へ遷移させる。
                            startTenjiList();
                        }
                    }
                    finish();
                    return true;
                }

                // ロード完了時のハンドリング。
                @Override
                public void onPageFinished(WebView view, String url) {
                    findViewById(R.id.progressBar).setVisibility(View.GONE);

                    // On error a blank page replaces the failed content, the message is shown and
                    // the flag is reset.
                    if (mIsError) {
                        WebView_.loadUrl("about:blank");
                        showNoConnection();
                        WebView_ = null;
                        mIsError = false;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // エラーが発生した。
                    mIsError = true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Only main-frame failures count, so a missing image or script on the page
                    // does not hide it; the older callback has no such filter.
                    if (request != null && request.isForMainFrame()) {
                        // mainframeでエラーが発生。
                        mIsError = true;
                    }
                }
            });

            WebView_.setWebChromeClient(new WebChromeClient() {
                // Alertの表示は既定の処理に任せる。
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    // Returning false leaves alerts to the web view's default dialog.
                    return false;
                }
            });
        }
        WebView_.loadUrl(imageUrl);
    }

    // 展示一覧へ遷移させる。
    private void startTenjiList() {
        Intent intent = TenjiTileListActivity.createIntent(this, true);
        startActivity(intent);
    }

    private void showNoConnection() {
        findViewById(R.id.webview).setVisibility(View.GONE);
        View viewFullScreenMessage = findViewById(R.id.fullscreeMessage);
        // When no view with this id exists, a full-screen text view is inflated and added to
        // topLayout; otherwise the existing one is just shown again.
        if (viewFullScreenMessage == null) {
            viewFullScreenMessage = getLayoutInflater().inflate(R.layout.text_fullscreen_view, null);
            ((TextView)viewFullScreenMessage).setText(getText(ResourceConverter.convertId(R.string.ja_tenjiNeedInternet)));
            viewFullScreenMessage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((LinearLayout)findViewById(R.id.topLayout)).addView(viewFullScreenMessage);
        }
        viewFullScreenMessage.setVisibility(View.VISIBLE);
    }

    // 「はい」を格納する。
    private void setYesClicked() {
        SysSettei.setBeaconUpdateInterval(this, YES_CLICKED);
    }
}
