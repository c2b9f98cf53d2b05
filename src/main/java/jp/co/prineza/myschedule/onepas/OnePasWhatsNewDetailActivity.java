/*
 * Shows a notice or detail page in a WebView and routes the links tapped in it. There are two
 * modes, chosen by the isTitleScreen extra. In title mode the page is built from the
 * information.html asset with the title, URL and language filled in. Otherwise the URL is loaded
 * directly. Link taps go through onShouldOverrideUrlLoading, which hands them to the mail app, the
 * dialer, the browser, a seamless login or a PDF download. The mTask field holds the single
 * download in flight, and it is cancelled on replacement, on dialog cancel and in onDestroy.
 */
package jp.co.prineza.myschedule.onepas;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.commondb.TrnMemberInfo;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpFileDownloadAsync;
import jp.co.prineza.myschedule.network.HttpResult;

/**
 * Displays the contents of what's new or notification details.<br>
 * The contents are loaded locally or remotely.
 */
public class OnePasWhatsNewDetailActivity extends OnePasWebViewBaseActivity {
    /**
     * Extra keys read back in onCreate; they are filled only by createWhatsNewDetailTitleIntent.
     */
    public static final String INTENT_TITLE_TITLE = "title";
    public static final String INTENT_IS_TITLE_SCREEN = "isTitleScreen";

    //----------------------------------------------------------------------------------------------
    /** Create an Intent that opens the given URL in the web view with the detail header title.
     *
     * @param context  context
     * @param uri  Display URL
     * @return Intent for this screen
     */
    public static Intent createWhatsNewDetailIntent(Context context, String uri) {
        // INTENT_IS_TITLE_SCREEN is not set here, so onCreate reads false and showContents loads
        // the URL as it is instead of through the template.
        Intent intent = new Intent(context, OnePasWhatsNewDetailActivity.class);
        intent.setData(Uri.parse(uri));
        intent.putExtra("titleRes", R.string.co_detail);
        return intent;
    }

    //----------------------------------------------------------------------------------------------
    /** Create an Intent that shows the given URL inside the local information page with the given title.
     *
     * @param context  context
     * @param url  Display URL
     * @param title  Displayed title
     * @return Intent for this screen
     */
    public static Intent createWhatsNewDetailTitleIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, OnePasWhatsNewDetailActivity.class);

        intent.setData(Uri.parse(url));
        intent.putExtra("titleRes", R.string.co_notification);
        intent.putExtra(INTENT_TITLE_TITLE, title);
        // This flag makes onCreate keep the URL as mLinkUri and the title as mTitle, and makes
        // showContents wrap the URL in the information.html template.
        intent.putExtra(INTENT_IS_TITLE_SCREEN, true);

        return intent;
    }

    /**
     * The one PDF download in progress; startPdfDownload cancels any earlier task before it
     * replaces this one.
     */
    private HttpFileDownloadAsync mTask = null;
    private String mTitle = null;
    /**
     * Set only in title mode; the app-open branch of onShouldOverrideUrlLoading does nothing while
     * this is null.
     */
    private Uri mLinkUri;
    private boolean mIsTitleScreen;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            mTask.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the base class's creation steps already
        // see these fields set.
        mIsTitleScreen = getIntent().getBooleanExtra(INTENT_IS_TITLE_SCREEN, false);
        if (mIsTitleScreen) {
            mLinkUri = getIntent().getData();
            mTitle = getIntent().getStringExtra(INTENT_TITLE_TITLE);
            // A missing title becomes empty text so that the {TITLE} placeholder is never given
            // null.
            if (mTitle == null) {
                mTitle = "";
            }
        }

        super.onCreate(savedInstanceState);
    }

    /** Display contents of specified url */
    @Override
    protected void showContents(String url) {
        WebView webView = findViewById(R.id.webview);
        if (null == webView) {
            return;
        }

        initRemoteWebView(webView);

        WebViewClient client = getWebViewClient();
        if (client != null) {
            webView.setWebViewClient(client);
        }

        WebChromeClient webChromeClient = getWebChromeClient();
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }

        // Title mode: the placeholders {TITLE}, {URL} and {LANG} in the asset template are
        // replaced with the values put into repParams.
        if (mIsTitleScreen) {
            // 右ボタン、非表示、閉じる追加
            setHeaderBtn();
            String data = "";
            Map<String, String> repParams = new HashMap<String, String>();
            repParams.put("{TITLE}", mTitle);
            repParams.put("{URL}", url);

            Locale locale = Locale.getDefault();
            // Only a default locale equal to Locale.JAPAN gives "ja"; any other locale, including
            // Japanese with another country, gives "en".
            Locale targetLocale = (locale.equals(Locale.JAPAN)) ? Locale.JAPAN : Locale.ENGLISH;

            repParams.put("{LANG}", targetLocale.getLanguage());
            data = FileUtils.getReplacedAssetFile(getApplicationContext(), "information.html", repParams);
            // If the template cannot be produced, the WebView is left empty.
            if (data == null) {
                return;
            }

            // The asset image URL plus a separator is used as the base, so relative references in
            // the template resolve against it; about:blank is the history URL.
            webView.loadDataWithBaseURL(FileUtils.getAssetsImgUrl() + File.separator, data, "text/html",
                    "UTF-8", "about:blank");
        } else {
            // Open url normally
            webView.loadUrl(url);
        }
    }

    //----------------------------------------------------------------------------------------------
    //The left button becomes a close button and the right icon is hidden
    private void setHeaderBtn() {
        //Hide the left arrow icon
        ImageView headerlefticon = findViewById(R.id.headerlefticon);

        //Display close button on the left side
        Button left = findViewById(R.id.headerLeftButton);
        // The left icon is hidden only when the close button exists, so the header is never left
        // with neither control.
        if (left != null) {
            left.setText(R.string.op_close);
            left.setOnClickListener(v -> finish());
            left.setVisibility(View.VISIBLE);
            if (headerlefticon != null) {
                headerlefticon.setVisibility(View.GONE);
            }
        }

        //Hide the right icon
        ImageView headerrighticon = findViewById(R.id.headerrighticon);
        if (headerrighticon != null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the header layout does not
            // shift.
            headerrighticon.setVisibility(View.INVISIBLE);
        }
    }

    /** If it is a PDF file, download it in a task, if it is another URL scheme, pass it to DeviceWeb */
    @Override
    protected boolean onShouldOverrideUrlLoading(WebView webView, String url) {
        // Every path returns true, so the WebView never follows a tapped link itself; each case is
        // handled or dropped here.
        if (StringUtils.isEmpty(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        if (null == uri) {
            return true;
        }

        String scheme = uri.getScheme();
        // For app-open the destination is the screen's own link (mLinkUri), not the tapped URL.
        // The onepas_members_site parameter is stripped from it first.
        if ("app-open".equals(scheme)) {
            if (mLinkUri != null) {
                String destUrl = Common.deletOnepasMembersSiteParameter(mLinkUri.toString());
                // A seamless login is tried only when the link carries onepas_members_site=1 and
                // member info is stored; otherwise the stripped URL goes through the same
                // browser/PDF routing as a notice.
                if ("1".equals(mLinkUri.getQueryParameter(
                        "onepas_members_site")) && TrnMemberInfo.hasMemberInfo(this)) {
                    String apiUrl = getString(R.string.op_apiUrl);
                    String mypageUrl = getString(R.string.op_memberMyPageUrl);
                    seamlessLogin(apiUrl, mypageUrl, destUrl, null);
                } else {
                    showContentsFromNotificationScreen(destUrl);
                }
            }
        } else if ("mailto".equals(scheme)) {
            UiUtils.startMailApp(this, uri);
        } else if ("tel".equals(scheme)) {
            // scheme ==tel
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // do nothing
            }
        } else {
            // Schemes that fail Common.hasProtocol fall through and are dropped silently.
            if (Common.hasProtocol(scheme)) {
                if (FileUtils.isPdf(uri.getLastPathSegment()) == false) {
                    // 他のURLスキームはDeviceWebへ
                    Intent intent = UiUtils.createIntentBrowser(url);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // do nothing
                    }
                } else {
                    // Connectivity is checked only for PDF links. Non-PDF links go to the browser
                    // even when offline.
                    if (Common.isConnected(getApplicationContext())) {
                        // An http PDF is opened in the browser; any other scheme, such as https,
                        // is downloaded and shown in the app.
                        if ("http".equals(scheme)) {
                            Intent intent = UiUtils.createIntentBrowser(uri.toString());
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // do nothing
                            }
                        } else {
                            // PdFダウンロード
                            startPdfDownload(uri.toString());
                        }
                    } else {
                        showAlertDialog(AlertDialogFragment.CO_MESSAGE_ERROR_NO_CONNECTION);
                    }
                }

            }
        }

        return true;
    }

    private void startPdfDownload(final String urlString) {
        if (mTask != null) {
            mTask.cancel();
        }
        // onComplete skips the result when the task was cancelled, so a download abandoned through
        // the dialog or onDestroy never opens a PDF or closes the screen.
        mTask = new HttpFileDownloadAsync(new HttpAsyncCallback<File>() {

            @Override
            public void onComplete(HttpResult<File> result, int code) {
                dismissProgressDialog();

                if (mTask != null && mTask.isCancel()) {
                    return;
                }

                postDownPdf(result);
            }

            @Override
            public void onCancelled(HttpResult<File> result, int code) {
                // do nothing
            }
        });

        MyScheduleApplication application = (MyScheduleApplication) getApplication();
        // The progress dialog appears only when the download call returns 0. Cancelling the dialog
        // cancels the task, and onComplete then ignores the result.
        if (mTask.downloadToExternalWorkDir(this, urlString, application.executor, application.mainHandler) == 0) {
            // show Progress
            String msg = getString(R.string.co_communicating);
            showProgressDialog(null, msg, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mTask != null) {
                        mTask.cancel();
                    }
                }
            });
        }
    }

    /**
     * A null result and a result with an exception both show the error container. A result with no
     * exception but no file returns without any message.
     */
    private void postDownPdf(HttpResult<File> result) {
        if (null == result) {
            UiUtils.showPdfDownErrContainer(this);
            return;
        }
        if (result.mException != null) {
            UiUtils.showPdfDownErrContainer(this);
            return;
        }
        if (result.mData == null) {
            return;
        }

        // The screen closes only when the PDF was actually handed off for display.
        if (UiUtils.showPdfFromConatainer(this, result.mData)) {
            finish();
        }
    }

    private void showContentsFromNotificationScreen(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // Connectivity is checked before routing, so an offline user gets the alert for both
        // browser and PDF links.
        if (Common.isConnected(getApplicationContext()) == false) {
            showAlertDialog(AlertDialogFragment.CO_MESSAGE_ERROR_NO_CONNECTION);
            return;
        }
        Uri uri = Uri.parse(url);
        // An http URL goes to the browser even when it names a PDF, as in
        // onShouldOverrideUrlLoading.
        if (FileUtils.isPdf(uri.getLastPathSegment()) == false || "http".equals(uri.getScheme())) {
            // 他のURLスキームはDeviceWebへ
            Intent intent = UiUtils.createIntentBrowser(url);
            try {
                startActivity(intent);
                // finish is inside the try, so the screen stays open when no activity can handle
                // the intent.
                finish();
            } catch (ActivityNotFoundException e) {
                // do nothing
            }
        } else {
            // PdFダウンロード
            startPdfDownload(url);
        }
    }

    //Close this screen after opening the link in the browser
    @Override
    protected void showLinkUrlBrowser(String url) {
        // After the base class opens the link, this screen closes so that returning from the
        // browser does not show it again.
        super.showLinkUrlBrowser(url);

        finish();
    }

    /** Content is not reloaded on restart */
    @Override
    protected boolean isContentReloadOnRestart() {
        return false;
    }

}
