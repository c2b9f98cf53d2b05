/*
 * Shows a URL inside an in-app WebView and turns custom-scheme links from the page into app
 * actions. onCreate reads the URL and title resource id placed by createIntent, sets the header,
 * and either loads the URL or shows an offline message. The WebViewClient shows a progress bar
 * while pages load. It stores main-frame errors and displays them when loading finishes, and
 * urlLoading intercepts navigations by scheme to show alerts, return results, finish, or open an
 * external browser or mail app. Alerts opened with REQUEST_EDIT_FINISH or REQUEST_SENT_MAIL_FINISH
 * close the activity when dismissed, through onDismiss.
 */
package jp.co.prineza.myschedule.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.prineza.myschedule.common.FullScreenWebChromeClient;
import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.commondb.TrnMemberInfo;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.model.util.LocaleUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * WebView画面
 *
 */
public class ContainerWebViewBrowserActivity extends ContainerBaseActivity
        implements AlertDialogFragment.AlertDialogListener {
    /**
     * The WebView_ reference is created lazily by setInitialWebView on the first online load. It
     * stays null when the screen starts offline.
     */
    private WebView WebView_ = null;
    /** WebView再表示URL */
    private String ReloadUrl_ = null;
    /** 受信したエラーメッセージ */
    private String ReceivedErrorMessage_ = null;
    /** Edit Finish (finishメッセージ) */
    private static int REQUEST_EDIT_FINISH = 1;
    /** SentMail Finish (finishメッセージ) */
    private static int REQUEST_SENT_MAIL_FINISH = 2;
    /* Titleを格納するキー */
    private final static String INTENT_KEY_TITLE = "title";
    /**
     * Created together with the WebView and used by onPause and onDestroy to leave full-screen
     * video.
     */
    private FullScreenWebChromeClient mFSWebChromeClient = null;


    /**
     * Handles page lifecycle events and link interception for WebView_. Its error state lives in
     * the activity field ReceivedErrorMessage_.
     */
    private WebViewClient WebViewClient_ = new WebViewClient() {
        /**
         * ページ読み込み開始イベントを Override して、プログレスバーを表示する.
         *
         * @param view WebView
         * @param url  URL
         * @param bp   Bitmap
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap bp) {
            // The progress bar is shown again on every page start, including reloads and in-page
            // navigations.
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, bp);
        }

        /**
         * エラー時イベントを Override して、処理を行う.
         *
         * @param view        WebView
         * @param errorCode   エラーコード
         * @param description エラー説明
         * @param failingUrl  エラー発生 URL
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback reports only main-page failures, so the error is always
            // recorded.
            receiveError(description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * エラー時イベントを Override して、処理を行う.
         *
         * @param view  WebView
         * @param req   WebResourceRequest
         * @param error WebResourceError
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
            // Only main-frame failures are recorded. A failed image or script does not replace the
            // page with an error text.
            if (req != null && req.isForMainFrame()) {
                if (error != null && error.getDescription() != null) {
                    receiveError(error.getDescription().toString());
                } else {
                    receiveError("");
                }
            }
        }

        /**
         * エラーメッセージを受信する.
         *
         * @param description ex. ERR_INTERNET_DISCONNECTED
         */
        private void receiveError(String description) {
            // The message is only stored here, and onPageFinished displays it.
            ReceivedErrorMessage_ = description;

            // When the device is offline, the connection message replaces whatever description the
            // WebView gave.
            if (Common.isConnected(getApplicationContext()) == false) {
                // オフラインの場合
                ReceivedErrorMessage_ = getString(R.string.co_noConnectNetwork);
            }
        }

        /**
         * ページ読み込み終了イベントを Override して、プログレスバーを非表示にする.
         *
         * @param view WebView
         * @param url  URL
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);

            // プログレスバーのロードが終わったら受信したエラーメッセージを表示する.
            if (ReceivedErrorMessage_ != null) {
                showError(ReceivedErrorMessage_);
                ReceivedErrorMessage_ = null;
            }

            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both overloads share urlLoading. Returning true means the app handled the URL and
            // the WebView does not navigate.
            return urlLoading(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest req) {
            return urlLoading(req.getUrl().toString());
        }

        private boolean urlLoading(String url) {

            Uri uri = Uri.parse(url);
            // The scheme selects the action. Ordinary http or https links fall through to the
            // default branch and load in the WebView.
            switch (uri.getScheme()) {
                case "app-mail-sent":
                    // メール送信後の戻り
                    String q = uri.getQueryParameter("q");
                    String message = getString(R.string.co_sentMailAboutReset);
                    // Only for that locale is the page-supplied "q" text put before the standard
                    // message, with null treated as empty.
                    if (LocaleUtils.isJaJSPC()) {
                        if (q == null) q = "";
                        message = q + message;
                    }
                    // REQUEST_SENT_MAIL_FINISH makes onDismiss close this screen once the alert is
                    // closed.
                    showAlertDialog(getString(R.string.co_sentMail), message, REQUEST_SENT_MAIL_FINISH);
                    return true;
                case "app-error":
                    // エラー
                    q = uri.getQueryParameter("q");
                    showAlertDialog(getString(R.string.co_error), q);
                    // The page's error text is shown, and the mail app is also opened with the
                    // whole custom URI.
                    startMailApp(uri);
                    return true;
                case "app-account-created":
                    // アカウント作成完了
                    String email = uri.getHost();
                    if (StringUtils.isEmpty(email) == false) {
                        Intent intent = LoginActivity.createIntent(getApplicationContext(), email);
                        if (intent != null) {
                            setResult(RESULT_OK, intent);
                        }
                    }
                    // The activity finishes even when no email was given. In that case no result
                    // intent is set.
                    finish();
                    return true;
                case "app-account-updated":
                    // アカウント更新完了
                    int resid = 5;
                    if (TrnMemberInfo.hasMemberInfo(getApplicationContext())
                            == true) {
                        resid = 17;
                    }
                    showAlertDialog(resid, REQUEST_EDIT_FINISH);
                    WebView wv = findViewById(R.id.webview);
                    if (wv != null) {
                        // リロードする
                        wv.loadUrl(ReloadUrl_);
                    }
                    return true;
                case "app-member":
                    // 会員ログイン画面に戻る
                    Intent intent = LoginMemberActivity.createBackToMemberNoLogin();
                    setResult(RESULT_OK, intent);
                    finish();
                    return true;
                case "app-terms":
                    // 利用規約
                    // Webブラウザを起動する
                    String urlParam = getString(MySociety.isOnepas() ? R.string.op_termsAndConditionsUrl : R.string.co_termsAndConditionsUrl);
                    showBrowser(urlParam);
                    return true;
                case "app-privacy":
                    // プライバシーポリシー
                    // Webブラウザを起動する
                    urlParam = getString(MySociety.isOnepas() ? R.string.op_privacyPolicyUrl : R.string.co_privacyPolicyUrl);
                    showBrowser(urlParam);
                    return true;
                case "mailto":
                    // メールアプリを起動する
                    startMailApp(uri);
                    return true;
                // Unknown schemes return false, and the WebView loads them itself.
                default:
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_webview_browser_view);
        setStatusBarBackground(ContextCompat.getColor(this, R.color.containerTheme));

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // With no data URI the reload URL is the empty string, never null.
        ReloadUrl_ = (uri != null) ? uri.toString() : "";

        // 引渡しのタイトルから設定する
        String Title = "";
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Reads the title resource id that createIntent stored under the "title" key.
            int TitleId = bundle.getInt(INTENT_KEY_TITLE);
            String title = getString(TitleId);
            Title = title != null ? title : "";
        } else {
            // With no extras the header title is set to null.
            Title = null;
        }

        // ヘッダー設定
        setHeader(Title);

        // このアクティビティの画面の中心となる表示
        showBody();
    }

    @Override
    protected void onPause() {
        // Leaves full-screen video before pausing, so the header and status bar are visible again
        // when the activity returns.
        if (mFSWebChromeClient != null) {
            mFSWebChromeClient.onHideCustomView();
        }
        super.onPause();
    }


    /**
     * 破棄
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The chrome client is released before the WebView is blanked.
        if (mFSWebChromeClient != null) {
            mFSWebChromeClient.onDestroy();
            mFSWebChromeClient = null;
        }

        // WebView毎終了
        clearWebView();
        WebView_ = null;
    }

    /**
     * Forwards every key to the base class with no handling of its own.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onDialogPositiveClick(int requestCode) {
	}

    @Override
    public void onDismiss(int requestCode) {
        // Only the edit and sent-mail alerts close the screen. Other alerts, such as the app-error
        // one with request code Integer.MAX_VALUE, only close the dialog.
        if (requestCode == REQUEST_EDIT_FINISH || requestCode == REQUEST_SENT_MAIL_FINISH) {
            // 変更完了
            finish();
        }
    }

    /**
     * Intentを生成します
     *
     * @param url   URL
     * @param resId リソースID
     * @return インテント　（生成失敗の場合はnullを返す）
     */
    public static Intent createIntent(Context context, String url, int resId) {
        // Returns null when context or url is missing, so callers must null-check the result
        // before starting it.
        if (context == null || url == null) {
            return null;
        } else {
            Intent intent = new Intent(context, ContainerWebViewBrowserActivity.class);
            intent.setData(Uri.parse(url));
            intent.putExtra(INTENT_KEY_TITLE, resId);
            return intent;
        }
    }

    /**
     * このアクティビティの画面に関する処理.
     *
     * <p> 有効ネットワーク有り：内容と遷移する <br>
     * 有効ネットワーク無し：ネットワーク未接続のメッセージを表示する </p>
     */
    private void showBody() {

        // When offline the WebView is never initialised, which is why later helpers null-check
        // WebView_.
        if (Common.isConnected(this)) {
            // 有効ネットワークがあればコンテンツを表示する
            // Url がある場合にプログレスバーを表示する
            if (ReloadUrl_ != null && ReloadUrl_.length() != 0) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

            }
            showContents(ReloadUrl_);

        } else {
            showNoConnection();
        }
    }

    /**
     * コンテンツを表示する.
     *
     * @param redirectUrl URL
     */
    private void showContents(String redirectUrl) {
        // Initialisation happens on the first load only, so settings and clients are applied once.
        if (WebView_ == null) {
            setInitialWebView();
        }

        WebView_.setVerticalScrollBarEnabled(true);
        // Removes any touch listener so the page receives touches normally.
        WebView_.setOnTouchListener(null);

        WebView_.loadUrl(redirectUrl);
    }

    /**
     * WebView 初期設定. (コンテンツの有無に関わらず行う)
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setInitialWebView() {
        WebView_ = findViewById(R.id.webview);
        WebSettings settings = WebView_.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setGeolocationEnabled(true);
        MyCompatUtils.setWebViewVerticalScrollbarOverlay(WebView_);

        // ダークモード非対応のWebViewの画面をダークモード対応
        MyCompatUtils.setContainerWebviewForceDark(WebView_, this);

        // Passing true also deletes the WebView's cached disk files, so the first load comes from
        // the network.
        WebView_.clearCache(true);

        WebView_.setWebViewClient(WebViewClient_);

        ViewGroup videoLayout = findViewById(R.id.videoLayout);

        // The chrome client calls back on entering and leaving full-screen video, and
        // toggleFullScreen(true) hides the header and status bar.
        mFSWebChromeClient = new FullScreenWebChromeClient(WebView_, videoLayout) {
            @Override
            protected void onShowFullScreen() {
                toggleFullScreen(true);
            }

            @Override
            protected void onHideFullScreen() {
                toggleFullScreen(false);
            }
        };
        WebView_.setWebChromeClient(mFSWebChromeClient);
    }

    /**
     * 全画面表示を切り替える
     *
     * @param visibility true=非表示 false=表示
     */
    private void toggleFullScreen(boolean visibility) {
        // ヘッダー判定
        View vHeader = findViewById(R.id.headerLayout);
        // Without a header layout the status bar is left unchanged as well.
        if (vHeader == null) return;

        // ヘッダー切替
        vHeader.setVisibility(visibility ? View.GONE : View.VISIBLE);

        // ステータスバー
        MyCompatUtils.toggleStatusBarVisibility(this, visibility);
    }

    /**
     * Browser表示
     *
     * @param urlToLoad ブラウザで表示するURL
     */
    private void showBrowser(String urlToLoad) {
        // Opens the URL in an external app. Nothing happens if no intent can be built.
        Intent intent = UiUtils.createIntentBrowser(urlToLoad);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * WebView異常時など エラーメッセージ表示
     *
     * @param message エラーメッセージ
     */
    private void showError(String message) {
        // INVISIBLE, unlike GONE, keeps the views' layout space while the error text is shown.
        if (WebView_ != null) WebView_.setVisibility(View.INVISIBLE);
        ViewGroup videoLayout = findViewById(R.id.videoLayout);
        if (videoLayout != null) {
            videoLayout.setVisibility(View.INVISIBLE);
        }
        TextView tv = findViewById(R.id.errortext);
        if (tv != null) {
            tv.setText(message);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * オフライン時　エラーメッセージ表示
     */
    private void showNoConnection() {
        showError(getString(R.string.co_noConnectNetwork));
    }

    /**
     * WebView情報クリア
     */
    private void clearWebView() {
        if (WebView_ != null) {
            // Loading a blank page stops whatever the WebView is still loading or playing.
            WebView_.loadUrl("about:blank");
        }

    }

    /**
     * ヘッダー表示.
     *
     * @param title タイトル
     */
    private void setHeader(String title) {
        TextView ti = findViewById(R.id.headertitle);
        if (ti != null) ti.setText(title);

        // ヘッダ左ボタン
        Button btn = findViewById(R.id.headerLeftButton);
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(R.string.co_back);
            // The back button simply finishes the activity, with no result set.
            btn.setOnClickListener(view -> finish());
        }
    }

    /**
     * メールアプリを起動する
     *
     * @param uri メールのURL
     */
    private void startMailApp(Uri uri) {
        // Passes the full URI, including any query, to UiUtils.
        UiUtils.startMailApp(this, uri);
    }

}
