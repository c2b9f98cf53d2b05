/*
 * Shows one web page for either writing a new message or reading a message's detail, depending on
 * which intent factory was used. createNewMessageIntent stores MODE_NEW_MESSAGE under INTENT_MODE,
 * and setHeader reads it to label the left button with co_cancel rather than op_close;
 * createDetailIntent sets no mode. Back key presses are swallowed with a notice, so the user
 * leaves through the header button or an app-list link. Links are routed by scheme: app-list
 * closes the screen, tel and mailto go to other apps, pages under the server's base URL load in
 * place, and other URLs open in a browser.
 */
package jp.co.prineza.myschedule.onepas;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;
import jp.co.prineza.myschedule.view.util.ViewUtils;

/**
 * メッセージの新規作成画面と詳細画面を表示します。
 */
public class OnePasMessageNewDetailActivity extends OnePasWebViewBaseActivity {

    /**
     * 新規メッセージ送信のインテントの時に入る数値
     */
    private static final int MODE_NEW_MESSAGE = 1;

    /**
     * 新規メッセージ送信モードであることを表すインテント値
     */
    public static final String INTENT_MODE = "mode";

    /**
     * 新規メッセージ送信画面用のインテントを生成します。
     *
     * @param context コンテキスト
     * @return インテント
     */
    public static Intent createNewMessageIntent(Context context) {

        // ワンパス上でのログイン済みIDを取得
        Uri parseUri = OnePasCommon.appendUseridQuery(context,
                OnePasCommon.getPrdOrDevStringRes(R.string.op_newMessageUrl));
        if(parseUri == null) {
            return null;
        }

        // インテント生成
        Intent intent = new Intent(context, OnePasMessageNewDetailActivity.class);
        intent.setData(parseUri);
        intent.putExtra("titleRes", R.string.op_tmpnewMessage);
        // Only this factory sets the mode extra; for detail intents setHeader reads the default 0.
        intent.putExtra(OnePasMessageNewDetailActivity.INTENT_MODE, MODE_NEW_MESSAGE);
        return intent;

    }

    /**
     * メッセージ一覧からタップされた詳細の表示画面用のインテントを生成します。
     *
     * @param context コンテキスト
     * @param url アクセスするurl
     * @return インテント
     */
    public static Intent createDetailIntent(Context context, String url) {

        // ワンパス上でのログイン済みIDを取得
        Uri parseUri = OnePasCommon.appendUseridQuery(context, url);
        if(parseUri == null) {
            return null;
        }

        // インテント生成
        Intent intent = new Intent(context, OnePasMessageNewDetailActivity.class);
        intent.setData(parseUri);
        intent.putExtra("titleRes", R.string.op_tmpmessages);
        return intent;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is blocked on every version: Android R and newer show a Snackbar notice, older
        // versions a custom Toast. Returning true stops the default finish.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // 戻るキーが無効であることを表示して後の処理を行わない
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ViewUtils.showSnackbar(this, getText(R.string.op_backIsDisabled),
                        Snackbar.LENGTH_SHORT, null);
            } else {
                ViewUtils.showCustomToast(this, R.string.op_backIsDisabled, Toast.LENGTH_SHORT);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.onepas_message_new_detail_view;
    }

    @Override
    protected boolean onShouldOverrideUrlLoading(WebView view, String url) {

        Uri uri= Uri.parse(url);
        if(uri == null) {
            // Returning false lets the WebView load the URL itself, while true means it was
            // handled here.
            return false;
        }

        String scheme = uri.getScheme();
        // A missing or empty scheme falls through to return false, so the WebView loads that URL
        // itself.
        if (!StringUtils.isEmpty(scheme)) {
            //スキームの文字列によって分岐する
            switch(scheme) {

                case "app-list":
                    //一覧画面に戻る
                    finish();
                    break;

                case "tel":
                    // スキームが「tel」の場合、電話をかける画面を起動させる
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 起動出来るアプリが無い場合は何もしない
                    }
                    break;

                case "mailto":
                    // スキームが「mailto」の場合、メールアプリでメールを送る
                    UiUtils.startMailApp(this, uri);
                    break;

                // A URL that starts with the base URL string loads inside this WebView. All
                // others, including http and https links elsewhere, go to showLinkUrlBrowser and
                // are not loaded here.
                default:
                    // その他のスキームの場合
                    if (url.startsWith(getString(OnePasCommon.getPrdOrDevStringRes(R.string.op_baseUrl)))) {
                        // ワンパス内の場合
                        return false;

                    }
                    // ワンパス外はブラウザーを表示
                    showLinkUrlBrowser(url);
                    break;
            }
            return true;
        }

        return false;
    }

    @Override
    protected void setHeader(CharSequence titleText) {

        Button cancelButton = findViewById(R.id.headerLeftButton);
        if (null != cancelButton) {
            // インテントモードの値に合わせてテキストを変更する
            Intent intent = getIntent();
            // Detail intents carry no mode, so they get 0 and the op_close label.
            int mode = intent.getIntExtra(INTENT_MODE, 0);
            cancelButton.setText((mode == MODE_NEW_MESSAGE) ? R.string.co_cancel : R.string.op_close);

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        View header = findViewById(R.id.header);
        if (header != null) {
            TextView headerTitle = findViewById(R.id.headertitle);
            headerTitle.setText(titleText);
        }

        // reloadボタンの処理
        ImageView reloadButton = findViewById(R.id.headerrighticon);
        if(reloadButton != null) {
            // ボタンの画像を指定
            reloadButton.setImageResource(R.drawable.btn_reload);
            // Reloads the current page inside the WebView; the header button stays on this screen.
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebView webView = findViewById(R.id.webview);
                    if(webView != null) {
                        webView.reload();
                    }
                }
            });
        }
    }

    @Override
    protected boolean isContentReloadOnRestart() {
        return false; // リロードしない
    }
}
