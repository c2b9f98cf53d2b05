/*
 * Shows the inquiry page in a WebView. createInquiryIntent passes the URL as intent data and a
 * title resource under "titleRes". The hardware back key is swallowed with a message, so the
 * header's cancel button or the page reaching the app-mail-sent scheme is what closes the screen.
 * A header icon reloads the page.
 */
package jp.co.prineza.myschedule.onepas;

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
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;
import jp.co.prineza.myschedule.view.util.ViewUtils;

/**
 * スマパ用のお問い合わせ画面のActivity
 */
public class OnePasInquiryActivity extends OnePasWebViewBaseActivity {

    /**
     * スマパ用のお問い合わせ画面の呼び出し用のIntentを生成する。
     * @param context アプリケーションのコンテキスト
     * @return 生成したIntent
     */
    public static Intent createInquiryIntent(Context context) {
        // getPrdOrDevStringRes chooses which URL string resource is used.
        Uri uri = Uri.parse(context.getString(OnePasCommon.getPrdOrDevStringRes(R.string.op_tmpinquiryUrl)));
        Intent intent = new Intent(context, OnePasInquiryActivity.class);
        intent.setData(uri);
        intent.putExtra("titleRes", R.string.op_inquiry);

        return intent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes Back so the screen stays open. The message is shown as a
        // Snackbar on Android 11 and later and as a custom toast on older versions. Other keys go
        // to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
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
    protected void setHeader(CharSequence title) {
        Button backButton = findViewById(R.id.headerLeftButton);
        if (backButton != null) {
            backButton.setText(R.string.co_cancel);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TextView titleTV = findViewById(R.id.headertitle);
        titleTV.setText(title);

        ImageView v = findViewById(R.id.headerrighticon);
        if (v != null) {
            v.setImageResource(R.drawable.btn_reload);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloads whichever page the WebView currently shows; nothing happens if the
                    // layout has no webview.
                    WebView webview = findViewById(R.id.webview);
                    if ( webview != null ) {
                        webview.reload();
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutResource() {

        return R.layout.onepas_btn_webview_view;
    }

    /**
     * Returning true marks the URL as handled here. A URL with the app-mail-sent scheme closes the
     * screen, and any other URL, or one without a scheme, returns false.
     */
    @Override
    protected boolean onShouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);

        if (uri != null) {
            String scheme = uri.getScheme();

            if (!StringUtils.isEmpty(scheme)) {
                switch (scheme) {
                    case "app-mail-sent":
                        finish();
                        return true;
                }
            }
        }

        return false;
    }

    @Override
    protected  boolean isContentReloadOnRestart() {
        return false;
    }
}
