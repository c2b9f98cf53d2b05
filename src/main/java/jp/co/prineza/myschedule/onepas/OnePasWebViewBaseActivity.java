/*
 * Base activity that shows a remote web page in a WebView, with a header, a progress bar and an
 * error text. onCreate takes the layout from getLayoutResource, the title from a string resource
 * id extra and the URL from the intent data. It then builds the header and footer and calls
 * showContents, which applies the WebView settings, attaches the clients and loads the URL. The
 * WebViewClient shows the progress bar when a page starts and records a main-frame error. When the
 * page finishes, it shows either the error text or the WebView. JavaScript confirm and alert calls
 * become dialogs. Subclasses change behavior through the protected hooks: layout, footer, right
 * icon, reload on restart, page-finished handling and URL interception.
 */
package jp.co.prineza.myschedule.onepas;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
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

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.ContainerBaseActivity;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * OnepasWebView その他の基底クラス
 *
 */
public class OnePasWebViewBaseActivity extends ContainerBaseActivity {
    /**
     * Extra key holding a string resource id for the title. A value of 0 leaves the title empty.
     */
    public static final String INTENT_TITLE_RES = "titleRes";

    /**
     * Holds the most recent dialog opened from JavaScript. Each new dialog replaces the reference,
     * so onDestroy dismisses only the latest one.
     */
    private AlertDialog mAlertDialog = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResource());

        final int statusBarBackground = ContextCompat.getColor(this, R.color.containerTheme);
        setStatusBarBackground(statusBarBackground);

        final int resTitle = getIntent().getIntExtra(INTENT_TITLE_RES, 0);
        final Uri url = getIntent().getData();
        CharSequence title = "";
        if (resTitle != 0) {
            title = getText(resTitle);
        }

        setHeader(title);
        setFooter();
        // Only an http or https data URI is loaded. A null URI or any other scheme loads an empty
        // string instead.
        showContents(isWebUrl(url) ? url.toString() : "");
    }

    private static boolean isWebUrl(final Uri url) {
        if (url == null) {
            return false;
        }
        final String scheme = url.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        final WebView webView = findViewById(R.id.webview);
        // Reloads when the activity comes back to the front, unless a subclass returns false from
        // isContentReloadOnRestart.
        if (webView != null && isContentReloadOnRestart()) {
            webView.reload();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes any progress dialog managed by the parent class before the dialog from this
        // class.
        dismissProgressDialog();

        AlertDialogUtils.dismissAlertDialog(mAlertDialog);
        mAlertDialog = null;
    }

    /**
     * WebViewClientの取得
     *
     * @return webviewClient
     */
    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {
            // Per-client error slot. receiveError fills it during a load and onPageFinished reads
            // it. It is cleared when a page starts so that an old error does not appear on a new
            // page.
            String mErrorMessage;

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                // ページ遷移開始
                final View progressBar = findViewById(R.id.progressBar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Clears the error at the start of each load.
                mErrorMessage = null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                return urlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                return urlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // ｲﾝﾃﾞｨｹｰﾀの消去
                final View progressBar = findViewById(R.id.progressBar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                // エラーが発生していた場合
                if (!StringUtils.isEmpty(mErrorMessage)) {
                    showError(mErrorMessage);
                    mErrorMessage = null;

                } else {
                    toggleViews(true);
                }

                // The subclass hook runs after visibility has been set, on both the error path and
                // the success path.
                onPostOnPageFinished(view, url);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description,
                    final String failingUrl) {
                // The legacy callback forwards every error without filtering by frame.
                receiveError(description);
            }

            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request,
                    final WebResourceError error) {
                // Errors in subresources are ignored. For example, a failing image does not
                // replace the page with the error text.
                if (request == null || request.isForMainFrame() == false) {
                    return;
                }

                if (error != null && error.getDescription() != null) {
                    receiveError(error.getDescription().toString());
                } else {
                    // With no description, the stored message is "". onPageFinished tests it with
                    // StringUtils.isEmpty, unless the network check replaces it.
                    receiveError("");
                }
            }

            private void receiveError(final String description) {
                mErrorMessage = description;

                // ネットワークのチェック
                final boolean isConnected = Common.isConnected(getApplicationContext());

                // When offline, a fixed no-network message replaces the description given by the
                // WebView.
                if (!isConnected) {
                    mErrorMessage = getString(R.string.co_noConnectNetwork);
                }
            }

            private boolean urlLoading(final WebView view, final String url) {
                // Passed to the overridable hook. Its default false lets the WebView load the URL
                // itself.
                return onShouldOverrideUrlLoading(view, url);
            }
        };
    }

    /**
     * エラーテキストの表示
     *
     * @param message
     */
    protected void showError(final String message) {
        // Hides the WebView and shows the error text before setting the text.
        toggleViews(false);

        // エラー時のテキストをセット
        final TextView errorText = findViewById(R.id.errortext);
        if (errorText != null) {
            errorText.setText(message);
        }
    }

    /**
     * WebViewとエラーテキストの表示・非表示を切り替える
     *
     * @param isVisibleWebView
     *            WebViewを表示する場合はtrue
     */
    protected void toggleViews(final boolean isVisibleWebView) {
        // WebView
        final int visibilityWebView = isVisibleWebView ? View.VISIBLE : View.GONE;
        // エラーテキスト
        final int visibilityError = isVisibleWebView ? View.GONE : View.VISIBLE;

        // The WebView and the error text always get opposite visibility.
        final WebView webView = findViewById(R.id.webview);
        if (webView != null) {
            webView.setVisibility(visibilityWebView);
        }

        final TextView errorText = findViewById(R.id.errortext);
        if (errorText != null) {
            errorText.setVisibility(visibilityError);
        }
    }

    /**
     * ヘッダー領域のセットアップ
     *
     * @param title
     *            タイトル
     */
    protected void setHeader(final CharSequence title) {
        final View header = findViewById(R.id.header);
        if (header != null) {
            // The header gets the same theme color as the status bar.
            header.setBackgroundColor(ContextCompat.getColor(this, R.color.containerTheme));
        }

        final View leftIcon = findViewById(R.id.headerlefticon);
        if (leftIcon != null) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            leftIcon.setVisibility(View.INVISIBLE);
        }

        final TextView headerTitle = findViewById(R.id.headertitle);
        // No null check here, so the layout from getLayoutResource must contain headertitle.
        headerTitle.setText(title);

        final ImageView headerRightIcon = findViewById(R.id.headerrighticon);
        if (headerRightIcon != null) {
            setHeaderRightIcon(headerRightIcon);
        }
    }

    /**
     * ヘッダー領域の右アイコンのセットアップ
     *
     * @param headerRightIcon
     *            右アイコン
     */
    protected void setHeaderRightIcon(final ImageView headerRightIcon) {
        // By default the right icon is a reload button for the WebView. Subclasses can override
        // this method.
        headerRightIcon.setImageResource(R.drawable.btn_reload);
        headerRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // WebViewをリロード
                final WebView webView = findViewById(R.id.webview);
                if (webView != null) {
                    webView.reload();
                }
            }
        });
    }

    /**
     * フッター領域のセットアップ
     */
    protected void setFooter() {
        // 実装は派生クラスで行う
    }

    /**
     * WebChromeClientの取得
     *
     * @return webChromeClient
     */
    protected WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public boolean onJsConfirm(final WebView view, final String url, final String message,
                    final JsResult result) {
                // Every way of closing the dialog settles the JsResult: OK confirms, and both
                // Cancel and a back-press cancel. This way the page's script is not left waiting.
                mAlertDialog = new MaterialAlertDialogBuilder(view.getContext()).setMessage(message)
                        .setPositiveButton(R.string.co_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                result.confirm();
                            }
                        }).setNegativeButton(R.string.co_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                result.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                result.cancel();
                            }
                        }).create();
                mAlertDialog.show();
                // Returning true tells the WebView that the app shows the dialog itself.
                return true;
            }

            @Override
            public boolean onJsAlert(final WebView view, final String url, final String message,
                    final JsResult result) {
                // The alert is confirmed in onDismiss, so the button, a back-press and an outside
                // tap all release the script. The button handler itself has nothing to do.
                mAlertDialog = new MaterialAlertDialogBuilder(view.getContext()).setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {

                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                result.confirm();
                            }
                        }).create();
                mAlertDialog.show();
                return true;
            }
        };
    }

    /**
     * WebViewにWEBﾌｧｲﾙを表示する
     *
     * @param url
     */
    protected void showContents(final String url) {
        final WebView webView = findViewById(R.id.webview);
        if (webView == null) {
            return;
        }

        // Settings and clients are attached before loadUrl, so the first page load already gets
        // progress and error handling.
        initRemoteWebView(webView);

        final WebViewClient webviewClient = getWebViewClient();
        // A subclass may return null from either factory to keep the WebView's current client.
        if (webviewClient != null) {
            webView.setWebViewClient(webviewClient);
        }

        final WebChromeClient webChromeClient = getWebChromeClient();
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }

        // 対象のURLを読み込む
        webView.loadUrl(url);
    }

    /**
     * Overridable setup applied before every load in showContents.
     */
    protected void initRemoteWebView(final WebView webView) {
        // オーバースクロールを無効にする
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // WebSettings の取得
        final WebSettings settings = webView.getSettings();

        // ズームコントロールを有効にし、ズームボタンは非表示にする
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);

        // JavaScriptの有効
        settings.setJavaScriptEnabled(true);

        // ワイドビューポート
        settings.setLoadWithOverviewMode(true);
        // Together with overview mode, a wide viewport lays the page out at its own width and
        // zooms it out to fit the screen.
        settings.setUseWideViewPort(true);

        // ファイルアクセスを許可する
        settings.setAllowFileAccess(true);

        // Geolocationの有効
        settings.setGeolocationEnabled(true);

        // localstorageを有効にする
        settings.setDomStorageEnabled(true);

        // キャッシュを利用せず、常にネットワークから取得する
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // スクロールバーを消してスペースを作らない
        MyCompatUtils.setWebViewVerticalScrollbarOverlay(webView);

        // 3rd-party cookiesを許可する
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Dark-mode handling is applied last, after all other settings.
        MyCompatUtils.setContainerWebviewForceDark(webView, this);
    }

    /**
     * If you want to change layout, override this method and implement this
     * method.
     *
     * @return layout resource id
     */
    protected int getLayoutResource() {
        // Any replacement layout needs the ids this class looks up: webview, errortext,
        // progressBar, header and headertitle.
        return R.layout.onepas_webview_base_view;
    }

    /**
     * 再度レイアウトが表示された際にWebViewをロードし直すフラグ
     *
     * @return このActivityの再出現時にWebViewをリロードするか
     */
    protected boolean isContentReloadOnRestart() {
        // With the default true, onRestart reloads the page, for example when the user returns
        // from another app.
        return true;
    }

    /**
     * onPageFinished()のﾌｯｸ
     *
     * @param view
     * @param url
     */
    protected void onPostOnPageFinished(final WebView view, final String url) {
    }

    protected boolean onShouldOverrideUrlLoading(final WebView view, final String url) {
        // false lets the WebView open the URL in place. A subclass returns true when it has
        // handled the URL itself.
        return false;
    }
}
