/*
 * Shows a local sign-in page in a WebView and turns its custom-scheme links into a membership
 * request to the server. When the page navigates to an app-auth link that carries id and pw
 * parameters, those values are kept in fields. requestMemberPromotion then posts either a login or
 * an upgrade JSON body on the application executor, depending on whether a user id is already
 * stored. The result comes back on the main handler to postLogin. postLogin finishes with
 * RESULT_OK, shows an alert, or asks for confirmation and resends with isContinue set to true.
 * mIsPromotionCancel is set by the back button and by onDestroy, and makes postLogin ignore a
 * result that arrives late.
 */
package jp.co.prineza.myschedule.onepas;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.ContainerBaseActivity;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * ワンパス会員昇格コンテナ
 */
public class OnePasMemberPromotionActivity extends ContainerBaseActivity
        implements AlertDialogFragment.AlertDialogListener,
        ConfirmDialogFragment.ConfirmDialogListener {

    /*
     * リクエストコード
     */
    private static final int REQUEST_IMAGE_DOWN_ERROR = 1;
    private static final int REQUEST_CONFIRM_USED_OTHER_DEVICE_LESS_1 = 2; //1以下の回数のチェック
    /**
     * Used both to show the confirmation for result code 10 and, in onConfirmDialogPositiveClick,
     * to recognise that dialog's approval and resend the request.
     */
    private static final int REQUEST_CONFIRM_USED_OTHER_DEVICE_OVER_1 = 3; //2以上の回数のチェック

    /**
     * 会員番号
     */
    private String mMemberNo;
    /**
     * パスワード
     */
    private String mPassword;
    /**
     * 昇格キャンセルフラグ
     */
    private boolean mIsPromotionCancel;

    /**
     * The layout must be set before setHeader and showContents, because both look up their views
     * with findViewById and quietly skip their work when a view is missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.onepas_member_promotion_view);
        setStatusBarBackground(ContextCompat.getColor(this, R.color.containerTheme));

        setHeader();

        showContents();

    }

    @Override
    protected void onDestroy() {
        // Set before the superclass call so that a postLogin arriving from the background task
        // after the screen is gone returns right after closing the progress dialog, instead of
        // finishing or showing dialogs.
        mIsPromotionCancel = true;
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * jp.co.prineza.myschedule.fragment.AlertDialogFragment.AlertDialogListener
     * #onDialogPositiveClick(int)
     */
    @Override
    public void onDialogPositiveClick(int requestCode) {

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * jp.co.prineza.myschedule.fragment.AlertDialogFragment.AlertDialogListener
     * #onDismiss(int)
     */
    @Override
    public void onDismiss(int requestCode) {
        // Only the alert raised for result code -13 carries this request code, so dismissing it
        // closes the screen with RESULT_OK. Dismissing any other alert leaves the page open.
        if (requestCode == REQUEST_IMAGE_DOWN_ERROR) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * jp.co.prineza.myschedule.fragment.ConfirmDialogFragment.ConfirmDialogListener
     * #onConfirmDialogPositiveClick(int)
     */
    @Override
    public void onConfirmDialogPositiveClick(int requestCode) {

        // Approving the confirmation resends the request with the member number and password
        // already stored from the page, this time with isContinue true. A negative answer does
        // nothing and leaves the user on the page.
        if (requestCode == REQUEST_CONFIRM_USED_OTHER_DEVICE_OVER_1) {
            requestMemberPromotion(true);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * jp.co.prineza.myschedule.fragment.ConfirmDialogFragment.ConfirmDialogListener
     * #onConfirmDialogNegativeClick(int)
     */
    @Override
    public void onConfirmDialogNegativeClick(int requestCode) {

    }

    /**
     * ヘッダーを設定します。
     */
    private void setHeader() {

        View header = findViewById(R.id.header);
        if (null != header) {
            header.setBackgroundColor(ContextCompat.getColor(this, R.color.containerTheme));
        }
        Button backButton = findViewById(R.id.cancel);
        if (null != backButton) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Marks the flow as cancelled so that a result still in flight is dropped in
                    // postLogin.
                    mIsPromotionCancel = true;
                    finish();
                }
            });
        }

    }

    /**
     * コンテンツを表示します。
     */
    private void showContents() {

        WebView contentWebView = findViewById(R.id.contentWebView);
        // If the WebView, the asset path or the asset text is missing, or reading throws, the
        // method returns and the screen stays empty with no message.
        if (null == contentWebView) {
            return;
        }

        StringBuffer htmlSBuf;
        try {
            String assetPath = FileUtils.getAssetsFilePath("mb_auth.html");
            htmlSBuf = FileUtils.readFromAssetSBuf(this, assetPath);
            if (htmlSBuf == null) {
                return;
            }
        } catch (IOException e) {
            return;
        }

        //アイコン色設定
        StringBuilder sb = new StringBuilder(htmlSBuf);
        // Fills the {GAKKAI_COLOR} placeholder with the pushTheme colour string. sb, not htmlSBuf,
        // is what gets loaded at the end.
        Common.replaceSB("{GAKKAI_COLOR}",
                ResourceUtils.getColorString(this, R.color.pushTheme, false, true), sb);

        WebSettings ws = contentWebView.getSettings();
        // ビューポートをWebViewに合わせる
        ws.setUseWideViewPort(true);
        // ファイルアクセスを許可する
        ws.setAllowFileAccess(true);
        // JavaScriptの実行を許可する
        ws.setJavaScriptEnabled(true);
        // setVerticalScrollbarOverlay()対応
        MyCompatUtils.setWebViewVerticalScrollbarOverlay(contentWebView);
        // ダークテーマ対応
        MyCompatUtils.setContainerWebviewForceDark(contentWebView, this);

        // Every navigation from the page is intercepted. urlLoading always returns true, so the
        // WebView never loads another URL itself, and links are routed by scheme instead.
        contentWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return urlLoading(url);
            }

            // Both overloads feed the same urlLoading, so routing does not depend on the platform
            // version.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return urlLoading(request.getUrl().toString());
            }

            private boolean urlLoading(String url) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    String scheme = uri.getScheme();
                    // A URL without a scheme is consumed and does nothing.
                    if (scheme != null) {
                        switch (scheme) {
                            case "app-auth":
                                // 本人認証
                                String id = uri.getQueryParameter("id");
                                String password = uri.getQueryParameter("pw");
                                // A missing or empty id or pw shows alert 9 and sends no request.
                                // Otherwise the values are kept in fields because the confirmation
                                // retry in onConfirmDialogPositiveClick needs them again.
                                if (StringUtils.isEmpty(id) || StringUtils.isEmpty(password)) {
                                    showAlertDialog(9);
                                } else {
                                    mMemberNo = id;
                                    mPassword = password;
                                    requestMemberPromotion(false);
                                }
                                break;
                            case "app-cannotlogin":
                                startNotLoginPersonActivity();
                                break;
                            // Any other scheme, such as http or https, is handed to an outside app
                            // through the browser intent. If no app can handle it, the exception
                            // is swallowed and nothing happens.
                            default:
                                Intent intent = UiUtils.createIntentBrowser(url);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // 起動出来るアプリが無い場合は何もしない
                                }
                                break;
                        }
                    }
                }
                return true;
            }
        });
        // assetsのあるパスと画像指定のあるパスが違うため画像のパスをbaseURLに設定
        contentWebView.loadDataWithBaseURL(FileUtils.getAssetsImgUrl() + File.separator, sb.toString(), "text/html", "UTF-8", "about:blank");
    }

    /**
     * 対象者以外の案内画面を起動します。
     */
    private void startNotLoginPersonActivity() {

        // Opens the guide page mb_guide_login.html with the cannot-login title on top of this
        // screen, which stays open underneath.
        Intent intent = OnePasWebViewActivity.createIntent(this,
                getText(R.string.op_cannotLoginPerson), "mb_guide_login.html",
                2);
        startActivity(intent);

    }

    /**
     * ワンパスサーバーに会員昇格を要求します。
     *
     * @param isContinue 強制ログインする場合はtrue
     */
    private void requestMemberPromotion(boolean isContinue) {

        // Without a connection only an alert is shown. No progress dialog has been opened yet, so
        // there is nothing to close.
        if (!Common.isConnected(this)) { // 接続確認
            showAlertDialog(AlertDialogFragment.CO_MESSAGE_ERROR_NO_CONNECTION);
            return;
        }

        // バックグラウンド処理でのログイン
        String uuid = OnePasCommon.getUUID(this);
        String url;
        String postJson;
        String userId = SysLogin.getUserId(getApplicationContext());
        // A stored user id that is empty or the string "0" counts as not logged in, so the login
        // URL and login JSON are used. Any other id selects the upgrade URL and puts that id into
        // the JSON.
        if (StringUtils.isEmpty(userId) || "0".equals(userId)) {
            //ログインしていない場合
            url = getString(OnePasCommon.getPrdOrDevStringRes(R.string.op_loginUrl));
            postJson = OnePasServer.buildLoginJson(mMemberNo, mPassword, uuid, isContinue);
        } else {
            // ログイン済みの場合
            url = getString(OnePasCommon.getPrdOrDevStringRes(R.string.op_memberUpgradeUrl));
            postJson = OnePasServer.buildUpgradeJson(userId, mMemberNo, mPassword, uuid, isContinue);
        }
        // If the JSON builder returns null, the method stops silently, before the progress dialog
        // is shown.
        if (postJson == null) {
            return;
        }

        final MyScheduleApplication myApp = (MyScheduleApplication) this.getApplication();
        showProgressDialog(null, getString(R.string.co_communicating));
        // Final copies let the anonymous Runnable capture the values chosen in the branch above.
        final String url1 = url;
        final String postJson1 = postJson;
        myApp.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the application executor, off the main thread. The result is posted to
                // mainHandler because postLogin works with dialogs and finishes the activity.
                final OnePasCommon.MemberInfoDownResult result = OnePasCommon.downloadMemberInfo(getApplicationContext(), url1, postJson1, null);

                myApp.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        postLogin(result);
                    }
                });
            }
        });

    }

    /**
     * ログインサーバへの問い合わせ後の処理を行います。
     *
     * @param result ログインの実行結果
     */
    private void postLogin(OnePasCommon.MemberInfoDownResult result) {

        // The progress dialog is closed first, even when the flow was cancelled, so it never stays
        // on screen.
        dismissProgressDialog();
        if (mIsPromotionCancel) {
            // キャンセルされた場合
            return;
        }

        switch (result.mResult) {
            // Code -13 shows an alert tagged REQUEST_IMAGE_DOWN_ERROR, and its onDismiss then
            // finishes with RESULT_OK.
            case -13:
                // 閉じた後にアクティビティを終了する
                showAlertDialog(result.mErrorTitle, OnePasCommon.getErrMessage(result.mException),
                        REQUEST_IMAGE_DOWN_ERROR);
                break;

            // Both -11 and 0 count as success: the caller receives RESULT_OK.
            case -11:
            case 0:
                // 正常に終了したのでアクティビティを終了する
                setResult(RESULT_OK);
                finish();
                break;

            // Code 10 asks the user to confirm. Approval returns through
            // onConfirmDialogPositiveClick and resends with isContinue true, so if that retry also
            // gets 10, the question is asked again.
            case 10:
                OnePasCommon.showForceLoginConfirmDialog(getSupportFragmentManager(),
                        result.mErrorTitle, OnePasCommon.getErrMessage(result.mException),
                        REQUEST_CONFIRM_USED_OTHER_DEVICE_OVER_1);
                break;

            // Any other code shows an alert and leaves the page open, so the user can change the
            // id and password and try again.
            default:
                // その他のエラーの場合
                showAlertDialog(result.mErrorTitle, OnePasCommon.getErrMessage(result.mException));
                break;
        }
    }

}
