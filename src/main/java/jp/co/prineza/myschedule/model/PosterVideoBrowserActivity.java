/*
 * Shows one web page (an e-poster or live stream) in a WebView, or an error text in its place. The
 * URL comes from the launching intent's data, and Common helpers add a token and the Q&A URL to
 * it. The mode and finish-confirm extras read in onCreate steer later choices: whether the close
 * button and back key ask before closing, and whether app-logout links are caught. The
 * WebViewClient records a main-frame error during a load, and onPageFinished then picks the
 * no-connection text, the error text, or restores a hidden WebView. Logout runs through
 * NameCardServer, whose callbacks on this activity close the progress dialog and then either log
 * out locally and finish or show an alert.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import jp.co.prineza.myschedule.common.FullScreenWebChromeClient;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.NameCardServer;
import jp.co.prineza.myschedule.namecard.NameCardStatus;
import jp.co.prineza.myschedule.namecard.OnNameCardServerPostListener;

public class PosterVideoBrowserActivity extends AppVerCheckBaseActivity
        implements OnNameCardServerPostListener, AlertDialogFragment.AlertDialogListener {

    /**
     * Request code given to NameCardServer.postLogoutAsync; the callbacks here never read their
     * requestCode.
     */
    private static final int REQUEST_NONE = 0;

    /**
     * Created on first use in showContents and set to null in onDestroy, so it is null when the
     * page was never loaded, for example when offline at start.
     */
    private WebView WebView_ = null;
    private FullScreenWebChromeClient mFSWebChromeClient = null;
    private MyScheProgressDialog mProgressDialog = null;
    private AlertDialog mAlertDialog;
    private AlertDialog mConfirmDialog;
    /**
     * True only between onResume and onPause; showAlertDialog reads it to drop alerts while the
     * screen is not in the foreground.
     */
    private boolean mIsResumeState = false;
    /**
     * Falls back to MODE_EPOSTER when the extra is absent. MODE_LIVE_HAISIN turns off app-logout
     * handling and picks the generic no-connection text.
     */
    private int mMode = MODE_EPOSTER;
    /**
     * When true, the close button and a back press with no web history open a confirmation dialog
     * instead of finishing.
     */
    private boolean mIsFinishConfirm = false;
    /**
     * Never null after onCreate: a missing extra becomes an empty string before it is handed to
     * Common.addQaUrlWhenMicevirtual.
     */
    private String mQaUrl;

    public static final int MODE_EPOSTER = 1;
    public static final int MODE_LIVE_HAISIN = 2;

    public static final String KEY_MODE = "mode";
    public static final String KEY_FINISH_CONFIRM = "finish_confirm";
    public static final String KEY_QA_URL = "qa_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poster_video_browser_view);
        ResourceConverter.setLanguageFromPreferences(this);
        setCloseBtn();

        Intent intent = getIntent();
        Uri uri = intent.getData();
        mMode = intent.getIntExtra(KEY_MODE, MODE_EPOSTER);
        mIsFinishConfirm = intent.getBooleanExtra(KEY_FINISH_CONFIRM, false);

        String tmpQaUrl = intent.getStringExtra(KEY_QA_URL);
        mQaUrl = (tmpQaUrl != null) ? tmpQaUrl : "";

        // A missing data URI becomes an empty string. That skips the progress bar in showBody, but
        // the empty string is still passed on to loadUrl.
        showBody((uri != null) ? uri.toString() : "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumeState = true;
        PreferencesUtils.setEposterUpdate(getApplicationContext(), true);
        if (WebView_ != null) {
            WebView_.onResume();
        }
        setFullScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumeState = false;

        // Leaves any fullscreen custom view from the chrome client before the WebView itself is
        // paused.
        if (mFSWebChromeClient != null) {
            mFSWebChromeClient.onHideCustomView();
        }
        if (WebView_ != null) {
            WebView_.onPause();
        }

        // Paired with the true set in showBody and onResume. The flag is true only while this screen is in the
        // foreground after loading.
        PreferencesUtils.setEposterUpdate(getApplicationContext(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replaces the current page with about:blank while the view still exists, before the field
        // is cleared below.
        clearWebView();
        WebView_ = null;
        mFSWebChromeClient = null;
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = null;
        AlertDialogUtils.dismissAlertDialog(mAlertDialog);
        mAlertDialog = null;
        AlertDialogUtils.dismissAlertDialog(mConfirmDialog);
        mConfirmDialog = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Looks the view up by id instead of using WebView_, so this also works when
            // showContents never ran and the field is still null.
            WebView webView = (WebView) findViewById(R.id.webview);
            // Web history comes first. Only when the page cannot go back does the key either ask
            // for confirmation or fall through to the default handling.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }

            if (mIsFinishConfirm) {
                showFinishConfirmDialog(false);
                return true;
            }
        }

        if (!ret) {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * The positive button and the dismissal of an AlertDialogFragment both end the activity,
     * whatever the requestCode.
     */
    @Override
    public void onDialogPositiveClick(int requestCode) {
        finish();
    }

    @Override
    public void onDismiss(int requestCode) {
        finish();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // From API 26 the two-argument overload below is called, and its super call forwards here.
        // Limiting this to API 24 and 25 keeps setFullScreen from running twice.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            setFullScreen();
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        setFullScreen();
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    @Override
    public void onPreExecuteNameCardServer() {
        // Kept in a field so the post and cancel callbacks and onDestroy can dismiss the same
        // dialog.
        mProgressDialog = MyScheProgressDialog
                .show(this, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
    }

    @Override
    public void onPostExecuteNameCardServer(Tuple3<Integer, String, String> result,
                                            int requestCode) {
        MyScheProgressDialog.dismiss(mProgressDialog);

        if (result == null) {
            showAlertDialog("", getString(ResourceConverter.convertId(R.string.ja_serverResponseError)));
        } else {
            // When first is 1, second "200" or "404" ends in a local logout (passing 2) and
            // finish. Any other code, or a first other than 1, shows third as the message.
            // Example: (1, "404", m) logs out, while (1, "500", m) shows m.
            if (result.first == 1) {
                switch (result.second) {
                case "200":
                case "404":
                    int mode = 2;
                    NameCardStatus.logout(this, mode);
                    finish();
                    break;
                default:
                    showAlertDialog("", result.third);
                    break;
                }
            } else {
                showAlertDialog("", result.third);
            }
        }
    }

    @Override
    public void onCancelledNameCardServer(Tuple3<Integer, String, String> result,
                                          int requestCode) {
        MyScheProgressDialog.dismiss(mProgressDialog);
    }

    /**
     * Multi-window mode does not exist below API 24, so fullscreen always applies there. From API
     * 24 it is skipped while the screen is in multi-window mode.
     */
    private void setFullScreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            setFullScreenForPoster();
        } else {
            if (!isInMultiWindowMode()) {
                setFullScreenForPoster();
            }
        }
    }

    /**
     * Returns null when context or url is null, so callers must check the result before starting
     * it.
     */
    public static Intent createIntent(Context context, String url, int mode,
                                      boolean isFinishConfirm, String qaUrl) {
        if (context != null && url != null) {
            Intent intent = new Intent(context, PosterVideoBrowserActivity.class);
            intent.setData(Uri.parse(url));
            intent.putExtra(KEY_MODE, mode);
            intent.putExtra(KEY_FINISH_CONFIRM, isFinishConfirm);
            intent.putExtra(KEY_QA_URL, qaUrl);
            return intent;
        }
        return null;
    }

    /**
     * No mode extra is set here, so onCreate falls back to MODE_EPOSTER. The confirm flag is true
     * only when TrnEndai returns 1 for endaiId, and the URL first passes through
     * Common.addWebIdQuery.
     */
    public static Intent createEposterIntentQureyAdded(
            Context context, String url, int endaiId, String qaUrl) {
        if (context != null && url != null) {
            Intent intent = new Intent(context, PosterVideoBrowserActivity.class);
            intent.setData(Uri.parse(Common.addWebIdQuery(
                    context, url, 2)));
            boolean isFinishConfirm = TrnEndai.getShowCloseDialog(context, endaiId) == 1;
            intent.putExtra(KEY_FINISH_CONFIRM, isFinishConfirm);
            intent.putExtra(KEY_QA_URL, qaUrl);
            return intent;
        }
        return null;
    }

    private void setFullScreenForPoster() {
        MyCompatUtils.setFullScreenForPoster(this);
    }

    private void setCloseBtn() {
        ImageView iv = (ImageView) findViewById(R.id.close);
        // Null-checked so that a layout without a close view still works.
        if (iv != null) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Branches the same way as the back key. Without confirmation, the custom view
                    // is hidden before finish.
                    if (mIsFinishConfirm) {
                        showFinishConfirmDialog(false);
                    } else {
                        if (mFSWebChromeClient != null) {
                            mFSWebChromeClient.onHideCustomView();
                        }
                        finish();
                    }
                }
            });
        }
    }

    private void showBody(String url) {
        // インターネット接続チェック
        boolean isConnected = Common.isConnected(this);
        if (isConnected) {
            // 接続済の場合はweb表示
            if (url != null && url.length() != 0) {
                // Shown early only for a non-empty URL. onPageStarted shows it again and
                // onPageFinished hides it.
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
            showContents(url);
        } else {
            // 未接続の場合はエラーメッセージ表示
            showNoConnection();
        }

        // Set even when offline, so the flag is true from opening until onPause clears it.
        PreferencesUtils.setEposterUpdate(getApplicationContext(), true);
    }

    private void showContents(String url) {
        // The WebView is set up once; later loads reuse its settings and clients.
        if (WebView_ == null) {
            setInitialWebView();
        }

        WebView_.setVerticalScrollBarEnabled(true);
        // Rewrites the URL in a fixed order: first the token is added, then the Q&A URL from
        // mQaUrl.
        url = Common.addTokenWhenMicevirtual(url);
        url = Common.addQaUrlWhenMicevirtual(url, mQaUrl);
        WebView_.loadUrl(url);
    }

    private void setInitialWebView() {
        ViewGroup videoLayout;
        WebView_ = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = WebView_.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        // The true argument also clears disk-cached files, so the first load after setup does not
        // use any content cached earlier.
        WebView_.clearCache(true);
        WebView_.setWebViewClient(WebViewClient_);
        videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        // The chrome client gets videoLayout to host fullscreen video. It is kept in a field so
        // onPause and the close button can hide that view.
        mFSWebChromeClient = new FullScreenWebChromeClient(WebView_, videoLayout);
        WebView_.setWebChromeClient(mFSWebChromeClient);
        CookieManager cookieManager = CookieManager.getInstance();
        // Lets this WebView send and receive third-party cookies in addition to first-party ones.
        cookieManager.setAcceptThirdPartyCookies(WebView_,true);


        // ポスター表示時は全画面表示。
        WebView_.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Below API 30, a touch release while the fullscreen flag is cleared re-applies
                // fullscreen and consumes the event. Otherwise it returns false, so the WebView
                // handles the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        if ((getWindow().getDecorView().getSystemUiVisibility()
                                & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            setFullScreen();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    private WebViewClient WebViewClient_ = new WebViewClient() {
        // Last main-frame error of the current load. onPageStarted resets it and onPageFinished
        // reads it.
        private String mReceivedErrorMessage = null;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            mReceivedErrorMessage = null;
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

        private boolean urlLoading(String url) {
            Uri uri = Uri.parse(url);
            // getQueryParameter throws for non-hierarchical URIs such as mailto:. The catch lets
            // those URLs go on to the scheme check.
            try {
                // ネイティブブラウザで開く
                String openBrowser = uri.getQueryParameter("micenavi-external");
                // The link is consumed even when no browser intent could be built, so it never
                // opens inside this WebView.
                if ("yes".equals(openBrowser)) {
                    Intent intent = UiUtils.createIntentBrowser(url);
                    if (intent != null) {
                        startActivity(intent);
                    }
                    return true;
                }
            } catch (Exception e) {
                // 何もしない
            }

            if (mMode != MODE_LIVE_HAISIN) {
                // A link with the app-logout scheme starts logout instead of navigating.
                if (uri.getScheme().equals("app-logout")) {
                    postLogoutAsync();
                    return true;
                }
            }
            return false;
        }

        // エラー処理用
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older overload records every error it receives. The newer overload below
            // filters to the main frame.
            receiveError(description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        // API 23以上のエラー処理用
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failures of subresources such as images are ignored, so they cannot replace the page
            // with error text. An error with no description records "", which is non-null and
            // still counts as an error.
            if (request != null && request.isForMainFrame()) {
                if (error != null && error.getDescription() != null) {
                    receiveError(error.getDescription().toString());
                } else {
                    receiveError("");
                }
            }
        }

        private void receiveError(String description) {
            mReceivedErrorMessage = description;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Context context = view.getContext();
            findViewById(R.id.progressBar).setVisibility(View.GONE);

            // エラーメッセージ表示(接続エラー時・ポスター・動画未配信等)
            if (mReceivedErrorMessage != null) {
                // Connectivity is checked again when loading ends, to choose between the offline
                // text and the recorded description.
                if (!Common.isConnected(context)) {
                    // インターネット接続不可
                    showNoConnection();
                } else {
                    // その他エラー表示
                    showError(mReceivedErrorMessage);
                }
            } else {
                // リトライ時対策 : エラーメッセージ表示時はWebViewを非表示にしているので、それを戻す
                View errorMessage = findViewById(R.id.errorMessage);
                if (errorMessage != null && errorMessage.getVisibility() == View.VISIBLE) {
                    errorMessage.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }
            }
            super.onPageFinished(view, url);
        }
    };

    /**
     * When no login id is stored for 2, the logout is done locally and no server call is made.
     */
    private void postLogoutAsync() {
        if (StringUtils.isEmpty(NameCardStatus.getLoginId(this, 2))) {
            NameCardStatus.logout(this, 2);
            finish();
            return;
        }

        int status = NameCardServer.postLogoutAsync(this, this, 2, REQUEST_NONE, null);
        // Status 3 shows the no-connection dialog and status 2 is handled like a successful
        // logout. Any other value takes no action here.
        switch (status) {
        case 3:
            // ネットワーク接続を確認して下さい。
            mAlertDialog = AlertDialogUtils.showMessageDialog(
                    mAlertDialog, this, AlertDialogUtils.NO_CONNECT_INTERNET);
            break;
        case 2:
            // ログアウトに成功したとみなす。
            NameCardStatus.logout(this, 2);
            finish();
            break;
        default:
            break;
        }
    }

    private void showNoConnection() {
        // インターネット接続なし
        String messStr;
        // In live mode the text is the generic offline one. Otherwise the digital-poster text is
        // used: in Japanese it is formatted with the converted poster term, and in other languages
        // the converted id is used without an argument.
        if (mMode == MODE_LIVE_HAISIN) {
            messStr = getString(ResourceConverter.convertId(R.string.ja_noConnectInternet));
        } else {
            // デジタルポスター接続なし
            if (ResourceConverter.isJa()) {
                messStr = getString(R.string.ja_digitalPosterNoConnection, ResourceConverter
                        .convertString(this, 9, R.string.ja_digitalPoster));
            } else {
                messStr = getString(ResourceConverter.convertId(R.string.ja_digitalPosterNoConnection));
            }
        }
        showError(messStr);
    }

    private void showError(String errMess) {
        // The WebView is hidden behind the error text. A later load that finishes without error
        // shows it again in onPageFinished.
        findViewById(R.id.webview).setVisibility(View.GONE);
        View errorMessage = findViewById(R.id.errorMessage);
        // The first error inflates the ViewStub. Later calls find the inflated view by the
        // errorMessage id and reuse it, since a stub can inflate only once.
        if (errorMessage == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
            View view = viewStub.inflate();
            if (view != null) {
                TextView textView = (TextView) view;
                textView.setText(errMess);
            }
        } else {
            TextView textView = (TextView) errorMessage;
            textView.setText(errMess);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void clearWebView() {
        if (WebView_ != null) {
            WebView_.loadUrl("about:blank");
        }
    }

    /**
     * Null context or URL is returned unchanged. With the thumbtime_enable flag it appends t set
     * to the current time as yyyyMMddHHmmss. Otherwise it appends loginid only when one is stored,
     * and returns the URL unchanged if none is.
     */
    public static String addEPosterLoginidQuery(Context context, final String tmpUrl) {
        if (context == null || tmpUrl == null) {
            return tmpUrl;
        }
        Uri.Builder builder = Uri.parse(tmpUrl).buildUpon();

        if (SysGakkaiSettei.flagsContains(context, "thumbtime_enable")) {
            return builder.appendQueryParameter(
                    "t", CalendarUtils.getNowDate("yyyyMMddHHmmss")).build().toString();
        } else {
            String loginId = NameCardStatus.getLoginId(
                    context, 2);
            if (StringUtils.isEmpty(loginId)) {
                return tmpUrl;
            } else {
                return builder.appendQueryParameter("loginid", loginId).build().toString();
            }
        }
    }

    private void showAlertDialog(String title, String message) {
        // Alerts that arrive while the screen is paused are dropped, not queued.
        if (mIsResumeState) {
            UiUtils.showAlertDialog(this, title, message);
        }
    }

    /**
     * When isLogout is true, the positive button goes through postLogoutAsync instead of finishing
     * directly. Both callers here pass false.
     */
    private void showFinishConfirmDialog(boolean isLogout) {
        String msg = SysGakkaiSettei.getString(this, SysGakkaiSettei.COL_CLOSE_DIALOG_MESSAGE_S);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Either button dismisses the dialog, but only the positive one finishes.
                AlertDialogUtils.dismissAlertDialog(mConfirmDialog);
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    finishThisActivity(isLogout);
                }
            }
        };

        mConfirmDialog = AlertDialogUtils.showConfirmDialog(this,
                mConfirmDialog, "", msg, getText(ResourceConverter.convertId(R.string.ja_ok)),
                getText(ResourceConverter.convertId(R.string.ja_cancel)), clickListener);
        if (mConfirmDialog != null) {
            // Re-applies fullscreen whenever the dialog closes, whether by a button or by cancel.
            mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setFullScreen();
                }
            });
        }
    }

    private void finishThisActivity(boolean isLogout) {
        if (isLogout) {
            postLogoutAsync();
        } else {
            finish();
        }
    }

}
