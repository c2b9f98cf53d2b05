/*
 * Builds a home screen from three WebViews: a local function menu read from assets, a remote
 * banner and a remote what's-new list, with link taps routed to app screens, the main activity or
 * an external browser. onViewCreated sets up notifications and installs the menu and banner once
 * per view. Each time the fragment becomes visible it sets the header, posts a message-count
 * request, and either loads the banner and what's-new for a changed login user id or just reloads
 * what's-new. The count response sets mBadgeCount, which is pushed into the menu page by
 * JavaScript, and carries a banner version string that triggers a banner reload when it changes.
 * Running HTTP tasks are cancelled on detach so late callbacks leave the UI alone.
 */
package jp.co.prineza.myschedule.onepas;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.IOException;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.commondb.TrnMemberInfo;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.fragment.ContainerBaseFragment;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.util.FCMUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpFileDownloadAsync;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 学会タブトップ画面
 */
public class OnePasHomeFragment extends ContainerBaseFragment {

    public final static String TAG = "OnePasHomeFragment";

    /**
     * Tag put on the function menu WebView once its page has finished loading; updateBadgeCount
     * injects JavaScript only when a non-empty tag is present, so counts that arrive earlier are
     * applied by onPageFinished instead.
     */
    private static final String CONTENTS_SHOWING = "SHOWING";

    /**
     * Sentinel held in mBadgeCount while a count request is in flight; the menu's onPageFinished
     * skips badge injection while it is set, and postBadgeCount replaces it with the real value.
     */
    private static final int COUNTING = -1;

    /**
     * Current message-count request. A running task blocks a second request, and onDetach nulls
     * the field so that onComplete ignores a late result.
     */
    private HttpAsync mTask;
    /**
     * Badge value shown in the menu; values of zero or less are rendered as an empty badge.
     */
    private int mBadgeCount;
    /**
     * Banner version string from the last successful count response; null until then, so the first
     * successful response always reloads the banner when its view exists.
     */
    private String mBannerUpdated;
    /**
     * Current PDF download; startPdfDownload cancels any previous one before replacing it, and
     * onDetach cancels and clears it.
     */
    private HttpFileDownloadAsync mDownTask;

    /**
     * Login user id the banner and what's-new were last loaded for; a different id from SysLogin
     * triggers a fresh load with the new id in the URLs.
     */
    private String mCurrentUserId = "";

    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onepas_home_fragment_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view,
                              @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();

        // The channel is created on every view creation, but registration below runs only when
        // savedInstanceState is null, so a recreated fragment does not register again.
        FCMUtils.createNotificationChannel(activity);
        if (savedInstanceState == null) {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
                FCMUtils.startRegistration(activity.getApplicationContext(), 2);
            }
        }

        // Both run once per view; later visibility changes only reload or reload with new URLs,
        // reusing the clients installed here.
        setFuncBtns();

        setBanner();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fragment hidden through show/hide skips the refresh here; onHiddenChanged performs the
        // same three steps when it is shown.
        if (!isHidden()) {
            changeHeaderTitle();
            requestMessageCount();
            loadOrReloadWhatsNew();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cancelling and nulling both tasks makes their completion callbacks do nothing once the
        // fragment has lost its activity.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (mDownTask != null) {
            mDownTask.cancel();
            mDownTask = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            changeHeaderTitle();
            requestMessageCount();
            loadOrReloadWhatsNew();
        }
    }

    private void loadOrReloadWhatsNew() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String userId = SysLogin.getUserId(activity);
            // On a changed id, setWhatsNew installs the what's-new client and loads it, and
            // loadBanner reloads the banner with the new id; otherwise only what's-new is
            // reloaded.
            if (!mCurrentUserId.equals(userId)) {
                mCurrentUserId = userId;

                setWhatsNew();

                loadBanner();
            } else {
                reloadWhatsNew();
            }
        }
    }

    private void loadBanner() {
        WebView bannerView = getWebView(R.id.bannerView);
        if (bannerView != null) {
            // Builds the same user-id URL as setBanner, so the banner client installed there
            // handles this load as well.
            Uri url = OnePasCommon.appendUseridQuery(requireContext(), getString(OnePasCommon.getPrdOrDevStringRes(R.string.op_bannerUrl)));
            if (url != null && !StringUtils.isEmpty(url.toString())) {
                bannerView.loadUrl(url.toString());
            }
        }
    }

    private void changeHeaderTitle() {
        FragmentActivity activity = getActivity();
        if (activity instanceof OnePasMainActivity) {
            ((OnePasMainActivity) activity).setHeader(
                    getText(R.string.op_gakkaiName));
        }
    }

    private void setBanner() {
        WebView bannerView = getWebView(R.id.bannerView);
        if (bannerView == null) return;

        // A null URL returns before any client is installed, so the banner view keeps default
        // WebView behaviour.
        Uri url = OnePasCommon.appendUseridQuery(requireContext(), getString(OnePasCommon.getPrdOrDevStringRes(R.string.op_bannerUrl)));
        if (url == null) return;

        initRemoteWebView(bannerView);

        bannerView.setWebViewClient(new WebViewClient() {
            // Error text for the current page load: cleared when a page starts, set by
            // receiveError and read in onPageFinished to choose between the error text and the
            // WebView.
            String mErrorMessage;

            @Override
            public void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
                mErrorMessage = null;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // The pre-API-24 and newer overloads both go to urlLoading, which always returns
                // true, so the banner never navigates inside itself.
                return urlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                return urlLoading(request.getUrl().toString());
            }

            @Override
            public void onPageFinished(final WebView webView, final String url) {
                // A recorded error swaps the banner for its error text; otherwise the WebView is
                // made visible again, which also recovers it after an earlier error.
                if (!StringUtils.isEmpty(mErrorMessage)) {
                    showError(mErrorMessage, true);
                    mErrorMessage = null;
                } else {
                    toggleViews(true, true);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                receiveError(view, description);
            }

            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                // Only main-frame failures are recorded, so a failing image or script does not
                // hide the banner; the deprecated overload above reports only main-frame errors.
                if (request != null && request.isForMainFrame()) {
                    if (error != null && error.getDescription() != null) {
                        receiveError(view, error.getDescription().toString());
                    } else {
                        receiveError(view, "");
                    }
                }
            }

            private boolean urlLoading(final String url) {
                final Uri uri = Uri.parse(url);
                String url2 = Common.deletOnepasMembersSiteParameter(url);

                final boolean isOnepasMembersSite = "1".equals(uri.getQueryParameter("onepas_members_site"));
                if (isOnepasMembersSite && TrnMemberInfo.hasMemberInfo(requireContext())) {
                    final FragmentActivity activity = getActivity();
                    if (activity instanceof OnePasMainActivity) {
                        ((OnePasMainActivity) activity).seamlessLogin(
                                getString(R.string.op_apiUrl),
                                getString(R.string.op_memberMyPageUrl),
                                url2,
                                null
                        );
                    }
                } else {
                    Intent intent = UiUtils.createIntentBrowser(url2);
                    if (intent != null) startActivity(intent);
                }
                return true;
            }

            // An offline device replaces the WebView's description with the no-connection message,
            // so the user sees the likely cause.
            private void receiveError(final WebView view, final String description) {
                mErrorMessage = description;
                Context context = view.getContext();
                if (!Common.isConnected(context)) {
                    mErrorMessage = view.getContext().getString(R.string.co_noConnectNetwork);
                }
            }
        });

        bannerView.loadUrl(url.toString());
    }

    private void showError(final String errMsg, boolean isBanner) {
        // Hides the chosen WebView and shows its error text view before filling in the message;
        // isBanner selects the banner pair or the what's-new pair.
        toggleViews(false, isBanner);
        Activity activity = getActivity();
        if (activity != null) {
            TextView errorTextView = activity.findViewById(isBanner ? R.id.bannerErrortext : R.id.whatsnewErrortext);
            if (errorTextView != null) {
                errorTextView.setText(errMsg);
            }
        }
    }

    /**
     * Sets the WebView and its error text to opposite visibilities; views are looked up through
     * the activity, so nothing changes when the fragment has no activity.
     */
    private void toggleViews(final boolean showWebView, boolean isBanner) {

        final Activity activity = getActivity();
        if (activity != null) {
            final int webViewVisibility = showWebView ? View.VISIBLE : View.GONE;
            final int errorVisibility = showWebView ? View.GONE : View.VISIBLE;


            WebView webView = activity.findViewById(isBanner ? R.id.bannerView : R.id.whatsnewView);
            if (webView != null) {
                webView.setVisibility(webViewVisibility);
            }
            TextView textView = activity.findViewById(isBanner ? R.id.bannerErrortext : R.id.whatsnewErrortext);
            if (textView != null) {
                textView.setVisibility(errorVisibility);
            }
        }
    }

    /**
     * 最新の更新情報の設定を行う
     */
    public void setWhatsNew() {

        WebView webView = getWebView(R.id.whatsnewView);
        if (webView == null) {
            return;
        }
        Uri url = OnePasCommon.appendUseridQuery(webView.getContext(), OnePasCommon.getPrdOrDevStringRes(R.string.op_topWhatsNewUrl));
        if (url == null) return;

        // Applies the shared remote settings, including no caching, so reloadWhatsNew always
        // fetches fresh content.
        initRemoteWebView(webView);

        webView.setWebViewClient(new WebViewClient() {
            String mErrorMessage;

            @Override
            public void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
                mErrorMessage = null;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                return urlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                return urlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageFinished(final WebView webView, final String url) {
                // Same error flow as the banner client, applied to the what's-new pair of views.
                if (!StringUtils.isEmpty(mErrorMessage)) {
                    showError(mErrorMessage, false);
                    mErrorMessage = null;
                } else {
                    toggleViews(true, false);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                receiveError(view, description);
            }

            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                if (request != null && request.isForMainFrame()) {
                    if (error != null && error.getDescription() != null) {
                        receiveError(view, error.getDescription().toString());
                    } else {
                        receiveError(view, "");
                    }
                }
            }

            private boolean urlLoading(final WebView view, final String url) {
                // All link handling is delegated to showDetail; a false result lets the WebView
                // load the URL itself.
                return showDetail(view, url);
            }

            private void receiveError(final WebView view, final String description) {
                mErrorMessage = description;
                Context context = view.getContext();
                if (!Common.isConnected(context)) {
                    mErrorMessage = view.getContext().getString(R.string.co_noConnectNetwork);
                }
            }
        });

        webView.loadUrl(url.toString());
    }

    /**
     * Returns true, swallowing the tap, for an empty URL, an unparsable one or a URL without a
     * scheme; only schemes outside the three app-specific ones return false and load in place.
     */
    private boolean showDetail(final WebView webView, final String url) {
        if (StringUtils.isEmpty(url)) {
            return true;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return true;
        }

        Context context = webView.getContext();
        String scheme = uri.getScheme();
        if (StringUtils.isEmpty(scheme)) {
            return true;
        }

        switch (scheme) {
            case "app-detail":
            {
                Intent intent = OnePasWhatsNewDetailActivity.createWhatsNewDetailIntent(
                        context,
                        url.replaceFirst("^app-detail", "https"));
                startActivity(intent);
                return true;
            }
            case "app-more":
                startActivity(OnePasWhatsNewActivity.createWhatsNewIntent(context));
                return true;
            case "app-browser":
                String urlHttp = uri.getQueryParameter("url");
                if (!StringUtils.isEmpty(urlHttp)) {
                    Uri loadUri = Uri.parse(urlHttp);
                    final String encodeUrlHttp = Common.deletOnepasMembersSiteParameter(urlHttp);

                    String name = loadUri.getLastPathSegment();
                    // PDFs are routed by scheme: offline shows a no-connection alert, plain http
                    // opens in an external browser, and any other scheme is downloaded and shown
                    // in the app.
                    if (FileUtils.isPdf(name)) {
                        boolean connect = Common.isConnected(context);
                        if (connect) {
                            if (loadUri != null) {
                                if ("http".equals(loadUri.getScheme())) {
                                    Intent outIntent = UiUtils.createIntentBrowser(encodeUrlHttp);
                                    try {
                                        startActivity(outIntent);
                                    } catch (ActivityNotFoundException e) {
                                        // なにもしない
                                    }
                                } else {
                                    startPdfDownload(encodeUrlHttp);
                                }
                            }
                        } else {
                            showAlertDialog(AlertDialogFragment.CO_MESSAGE_ERROR_NO_CONNECTION);
                        }
                    } else {
                        // Non-PDF targets follow the same member-site rule as banner links: flag 1
                        // plus member info uses seamlessLogin, otherwise an external browser,
                        // where a missing handler is ignored.
                        final boolean isOnepasMembersSite = "1".equals(loadUri.getQueryParameter("onepas_members_site"));
                        if (isOnepasMembersSite && TrnMemberInfo.hasMemberInfo(context)) {
                            final FragmentActivity activity = getActivity();
                            if (activity instanceof OnePasMainActivity) {
                                ((OnePasMainActivity) activity).seamlessLogin(
                                        getString(R.string.op_apiUrl),
                                        getString(R.string.op_memberMyPageUrl),
                                        encodeUrlHttp,
                                        null
                                );
                            }
                        } else {
                            Intent intent = UiUtils.createIntentBrowser(encodeUrlHttp);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // なにもしない
                            }
                        }
                    }
                }
                // Returned even when the url parameter is empty, so such a tap does nothing.
                return true;
        }

        return false;
    }

    private void startPdfDownload(final String url) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Only one download runs at a time; the previous task is cancelled before the field is
        // replaced.
        if (mDownTask != null) {
            mDownTask.cancel();
        }

        mDownTask = new HttpFileDownloadAsync(new HttpAsyncCallback<File>() {
            @Override
            public void onComplete(final HttpResult<File> result, final int requestCode) {
                // The dialog is dismissed before the cancel check, so a cancelled download still
                // clears it; after onDetach the field is null and postDownPdf stops because no
                // activity is attached.
                dismissProgressDialog();

                if (mDownTask != null && mDownTask.isCancel()) {
                    return;
                }
                postDownPdf(result);
            }

            @Override
            public void onCancelled(final HttpResult<File> result, final int requestCode) {
            }
        });

        MyScheduleApplication application = (MyScheduleApplication) activity.getApplication();
        int ret = mDownTask.downloadToExternalWorkDir(activity, url, application.executor, application.mainHandler);
        // The progress dialog appears only for a return value of 0; cancelling it cancels the task
        // currently stored in mDownTask.
        if (ret == 0) {
            showProgressDialog(null, getString(R.string.co_communicating), true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            if (mDownTask != null) {
                                mDownTask.cancel();
                            }
                        }
                    });
        }
    }

    private void postDownPdf(final HttpResult<File> result) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // A null result or one with an exception shows the download error; a result with neither
        // an exception nor a file shows nothing.
        if (result != null) {
            if (result.mException != null) {
                UiUtils.showPdfDownErrContainer(activity);

            } else if (result.mData != null) {
                UiUtils.showPdfFromConatainer(activity, result.mData);
            }
        } else {
            UiUtils.showPdfDownErrContainer(activity);
        }
    }

    private void initRemoteWebView(final WebView wv) {
        wv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings s1 = wv.getSettings();
        // Remote pages get JavaScript, DOM storage, file access and geolocation, and third-party
        // cookies are accepted for this view below.
        s1.setJavaScriptEnabled(true);
        s1.setLoadWithOverviewMode(true);
        s1.setUseWideViewPort(true);
        s1.setAllowFileAccess(true);
        s1.setGeolocationEnabled(true);
        s1.setDomStorageEnabled(true);

        // Disables the cache so every load and reload fetches from the network, which the banner
        // version check and what's-new reload depend on.
        s1.setCacheMode(WebSettings.LOAD_NO_CACHE);
        MyCompatUtils.setWebViewVerticalScrollbarOverlay(wv);
        CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
        if (getActivity() != null) {
            MyCompatUtils.setContainerWebviewForceDark(wv, getActivity());
        }
    }

    /**
     * 機能ボタンの設定を行う
     */
    private void setFuncBtns() {
        WebView webView = getWebView(R.id.functionView);
        if (webView == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        StringBuffer menuBuf;
        try {
            // A read failure or null buffer leaves the menu empty without an error shown.
            menuBuf = FileUtils.readFromAssetSBuf(activity, FileUtils.getAssetsHtmlPath() + File.separator + "mb_topmenu.html");
            if (menuBuf == null) {
                return;
            }
        } catch (IOException e) {
            return;
        }

        String data = new String(menuBuf);

        String gakkaiColor = ResourceUtils.getColorString(activity, R.color.pushTheme, false, true);
        // Replaces every {GAKKAI_COLOR} placeholder in the HTML with the push theme colour string
        // before loading.
        data = data.replace("{GAKKAI_COLOR}", gakkaiColor);

        MyCompatUtils.setContainerWebviewForceDark(webView, activity);

        WebSettings s1 = webView.getSettings();
        s1.setUseWideViewPort(true);
        s1.setJavaScriptEnabled(true);
        s1.setAllowFileAccess(true);

        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Both overloads pass every tapped URL to the main activity's startFunctions and
                // return true, so the menu page never navigates.
                return urlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                return urlLoading(request.getUrl().toString());
            }

            @Override
            public void onPageFinished(final WebView webView, final String url) {
                // Marks the page ready and pushes the current count. Example: mBadgeCount 3 runs
                // setBadgeNumber("3"), and 0 runs setBadgeNumber("").
                webView.setTag(CONTENTS_SHOWING);

                if (mBadgeCount != COUNTING) {
                    String javascript = "javascript:setBadgeNumber(\"";
                    String badge = "";
                    if (mBadgeCount > 0) {
                        badge = Integer.toString(mBadgeCount);
                    }
                    javascript += badge + "\");";
                    webView.evaluateJavascript(javascript, null);
                }
            }

            private boolean urlLoading(final String url) {
                FragmentActivity activity = getActivity();
                if (activity instanceof OnePasMainActivity) {
                    ((OnePasMainActivity) activity).startFunctions(url);
                }
                return true;
            }

        });

        // The assets image directory is the base URL, so relative image paths in the menu HTML
        // resolve against it.
        webView.loadDataWithBaseURL(FileUtils.getAssetsImgUrl() + File.separator, data, "text/html", "UTF-8", "about:blank");
    }

    private WebView getWebView(final int id) {
        // Returns null before the view exists or after it is destroyed; every caller then returns
        // quietly.
        View view = getView();
        return view != null ? view.findViewById(id) : null;
    }

    public static boolean hasMessageAtTopMenu() {
        // トップメニューにおけるお知らせ機能を有効化
        return true;
    }

    private void reloadWhatsNew() {
        WebView whatsNewView = getWebView(R.id.whatsnewView);
        if (whatsNewView != null) {
            // Reuses the client installed by setWhatsNew and the URL last loaded, so the user id
            // in it is unchanged.
            whatsNewView.reload();
        }
    }

    private void updateBanner(final String bannerUpdated) {
        // mBannerUpdated is stored only after a reload, so a response arriving while the view is
        // missing is retried on the next response.
        if (mBannerUpdated == null || !mBannerUpdated.equals(bannerUpdated)) {
            WebView bannerView = getWebView(R.id.bannerView);
            if (bannerView != null) {
                bannerView.reload();
                mBannerUpdated = bannerUpdated;
            }
        }
    }

    /**
     * お知らせ件数を取得する
     */
    private void requestMessageCount() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // トップメニューにおけるお知らせ機能が無効なら、メッセージ取得を止める
        if (!hasMessageAtTopMenu()) {
            return;
        }

        // When offline, no request is sent and the badge is cleared at once.
        boolean network = Common.isConnected(activity);
        if (!network) {
            mBadgeCount = 0;
            updateBadgeCount();
            return;
        }

        String myUserId = SysLogin.getUserId(activity);
        if (StringUtils.isEmpty(myUserId)) {
            return;
        }

        String jsonString = OnePasServer.buildUserIdJson(myUserId);
        if (jsonString == null) {
            return;
        }

        // A request already running is left alone; mBadgeCount becomes COUNTING only when a new
        // request actually starts.
        if (mTask != null && mTask.isRunning()) {
            return;
        } else {
            String serviceUrl = getString(OnePasCommon.getPrdOrDevStringRes(R.string.op_messageCountUrl));

            mBadgeCount = COUNTING;

            mTask = new HttpAsync(new HttpAsyncCallback<String>() {
                @Override
                public void onComplete(final HttpResult<String> result, final int requestCode) {
                    // mTask is null after onDetach, so a late response is dropped.
                    if (mTask != null) {
                        postBadgeCount(result);
                    }
                }

                @Override
                public void onCancelled(final HttpResult<String> result, final int requestCode) {
                }
            });

            MyScheduleApplication application = (MyScheduleApplication) activity.getApplication();
            mTask.requestPost(1, serviceUrl, jsonString, application.executor, application.mainHandler);
        }
    }

    /**
     * A null result changes nothing, leaving mBadgeCount at COUNTING. Every error path shows an
     * alert and sets the count to 0 before the trailing updateBadgeCount.
     */
    private void postBadgeCount(final HttpResult<String> result) {
        if (result != null) {
            if (result.mException != null) {
                showAlertDialog(getString(R.string.op_tmpcantGetMessage),
                        OnePasCommon.getErrMessage(result.mException));
                mBadgeCount = 0;
            } else {
                OnePasResponse response = OnePasServer.parseMessageCountResponse(result.mData);
                if (response != null) {
                    if (response.mErrorCode == 0) {
                        IdNameDto idName = (IdNameDto) response.mData;
                        // The response's id is the badge count and its name is the banner version.
                        // Example: id 5 and name v2 show badge 5 and reload the banner when v2
                        // differs from the stored version.
                        mBadgeCount = idName.getId();

                        updateBadgeCount();

                        updateBanner(idName.getName());
                        // Returns early because the badge has already been updated on this path.
                        return;
                    } else {
                        showAlertDialog(getString(R.string.op_tmpcantGetMessage),
                                response.mErrorMessage);
                        mBadgeCount = 0;
                    }
                } else {
                    showAlertDialog("", getString(R.string.op_tmpcantGetMessage));
                    mBadgeCount = 0;
                }
            }

            updateBadgeCount();
        }
    }

    private void updateBadgeCount() {
        WebView functionView = getWebView(R.id.functionView);
        // Skips injection until the menu page has set its tag; onPageFinished then applies the
        // count. Counts of zero or less are sent as an empty string.
        if (functionView != null && !StringUtils.isEmpty((String) functionView.getTag())) {
            String javascript = "javascript:setBadgeNumber(\"";
            String badge = "";
            if (mBadgeCount > 0) {
                badge = Integer.toString(mBadgeCount);
            }
            javascript += badge + "\");";
            functionView.evaluateJavascript(javascript, null);
        }
    }

}
