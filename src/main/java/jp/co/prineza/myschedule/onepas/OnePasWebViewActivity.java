/*
 * Shows an HTML file from the app assets in a WebView after filling in template placeholders.
 * createIntent packs a title, an asset path and a mode into extras, and onCreate reads them back.
 * It sets the header text and then calls showContents. showContents reads the asset, replaces
 * {GAKKAI_COLOR} with a theme color and {NONMEMBER_DISPLAY} with a CSS display value chosen by
 * mode, then loads the result. Link taps never navigate inside the WebView: the app-nonmember
 * scheme closes the activity, and any other URL is handed to an external browser.
 */
package jp.co.prineza.myschedule.onepas;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.ContainerBaseActivity;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class OnePasWebViewActivity extends ContainerBaseActivity {
    /**
     * Of these modes, only MODE_MB_GUID_LOGIN_FROM_LOGIN changes the rendered page. The other two
     * both hide the {NONMEMBER_DISPLAY} block.
     */
    public static final int MODE_GENERAL = 0;
    public static final int MODE_MB_GUID_LOGIN_FROM_LOGIN = 1;
    public static final int MODE_MB_GUID_LOGIN_FROM_PROMOTION = 2;
    private static final String INTENT_TITLE = "title";
    private static final String INTENT_FILE = "file";
    private static final String INTENT_MODE = "mode";


    /**
     * Set in onCreate before showContents runs, because showContents reads it when choosing the
     * display value.
     */
    private int mMode;


    /**
     * ｲﾝﾃﾝﾄの生成
     *
     * @param context
     * @param title
     *            ﾀｲﾄﾙ文字列
     * @param relativePath
     *            html, htmlが置かれているﾃﾞｨﾚｸﾄﾘのﾊﾟｽ
     * @param mode
     *            mode
     * @return Intent
     */
    public static Intent createIntent(final Context context, final CharSequence title, final String relativePath,
            final int mode) {
        // The extra keys must match the ones onCreate reads back.
        final Intent intent = new Intent(context, OnePasWebViewActivity.class);
        intent.putExtra(INTENT_MODE, mode);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_FILE, relativePath);
        return intent;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_webview_browser_view);

        final int statusBarBackground = ContextCompat.getColor(this, R.color.containerTheme);
        setStatusBarBackground(statusBarBackground);

        final CharSequence title = getIntent().getCharSequenceExtra(INTENT_TITLE);
        final String relativePath = getIntent().getStringExtra(INTENT_FILE);
        // A missing extra gives 0, which is MODE_GENERAL.
        mMode = getIntent().getIntExtra(INTENT_MODE, 0);
        setHeader(title);

        // Must run after mMode is assigned above.
        showContents(relativePath);
    }

    /**
     * ヘッダー表示(タイトルのみ表示)
     *
     * @param title
     */
    private void setHeader(final CharSequence title) {
        final TextView headerTitle = findViewById(R.id.headertitle);
        if (headerTitle != null) {
            headerTitle.setText(title);
        }
    }

    /**
     * WebViewにHTMLﾌｧｲﾙを表示する
     *
     * @param relativePath
     *            html, htmlが置かれているﾃﾞｨﾚｸﾄﾘのﾊﾟｽ
     */
    private void showContents(final String relativePath) {
        final WebView webView = findViewById(R.id.webview);
        if (webView == null) {
            return;
        }

        StringBuffer sbuf = null;
        try {
            // If the asset is missing or unreadable, the method returns early and the WebView is
            // left without content.
            sbuf = FileUtils.readFromAssetSBuf(this, FileUtils.getAssetsFilePath(relativePath));
            if (sbuf == null) {
                return;
            }
        } catch (final IOException e) {
            return;
        }
        // Copied into a StringBuilder because replaceSB edits the text in place.
        final StringBuilder sb = new StringBuilder(sbuf);
        final String color = ResourceUtils.getColorString(this, R.color.pushTheme, false, true);
        Common.replaceSB("{GAKKAI_COLOR}", color, sb);
        // For example, mode 1 gives "block" and modes 0 and 2 give "none".
        final String display = mMode == MODE_MB_GUID_LOGIN_FROM_LOGIN ? "block" : "none";
        Common.replaceSB("{NONMEMBER_DISPLAY}", display, sb);

        final WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);

        MyCompatUtils.setWebViewVerticalScrollbarOverlay(webView);

        MyCompatUtils.setContainerWebviewForceDark(webView, this);

        final WebViewClient webviewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Both overloads, old and new, pass the URL to urlLoading, so they behave the
                // same.
                return urlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                return urlLoading(request.getUrl().toString());
            }

            private boolean urlLoading(final String url) {
                // Every path returns true, so the WebView itself never leaves the loaded page. An
                // unparsable or scheme-less URL is just ignored.
                final Uri uri = Uri.parse(url);
                if (uri == null) {
                    return true;
                }

                final String sheme = uri.getScheme();
                if (sheme == null) {
                    return true;
                }

                // Tapping an app-nonmember: link closes this screen.
                if (sheme.equals("app-nonmember")) {
                    finish();
                } else {
                    // Any other scheme, including http and https, opens in an external app. If no
                    // app can handle it, the tap does nothing.
                    final Intent intent = UiUtils.createIntentBrowser(url);
                    try {
                        startActivity(intent);
                    } catch (final ActivityNotFoundException e) {
                        // ブラウザが無い場合は何もしない
                    }
                }

                return true;
            }
        };

        webView.setWebViewClient(webviewClient);
        // The asset image URL plus a separator is used as the base URL, so relative image and
        // style references in the HTML resolve against it. about:blank is given as the history
        // URL.
        webView.loadDataWithBaseURL(FileUtils.getAssetsImgUrl() + File.separator, sb.toString(), "text/html",
                "UTF-8", "about:blank");
    }
}
