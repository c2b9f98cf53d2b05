/*
 * Shows the member menu page from assets in a WebView and puts an unread-message badge number into
 * it. The page load and the count request finish independently, so mBadgeCount and the WebView tag
 * coordinate them. onPageFinished tags the view and pushes the count if it is already known, while
 * updateBadgeCount pushes the count only once the view is tagged. requestMessageCount runs
 * whenever the fragment becomes visible and posts the user id to the server through HttpAsync.
 * postBadgeCount then stores the parsed count, or 0 on error. Every link tapped in the page is
 * handed to OnePasMainActivity.startFunctions.
 */
package jp.co.prineza.myschedule.onepas;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.fragment.ContainerBaseFragment;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 会員メニューのフラグメントです。
 */
public class OnePasMenuFragment extends ContainerBaseFragment {

    /**
     * タグ
     */
    public static final String TAG = "OnePasMenuFragment";

    /**
     *  <pre>
     *      HTML表示完了用
     *      setTagにされる文字列です。
     *  </pre>
     */
    private static final String CONTENTS_SHOWING = "SHOWING";

    /**
     *  <pre>
     *      件数取得中の状態。
     *  </pre>
     */
    private static final int COUNTING = -1;

    /**
     * 取得した件数
     */
    private int mBadgeCount;
    /**
     * 通信タスク
     */
    private HttpAsync mTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onepas_menu_fragment_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The WebView is found through getView, which only returns the view once onCreateView has
        // returned, so loading starts here.
        setContents();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A hidden fragment does not refresh here; onHiddenChanged covers it when it is shown
        // later. Each time the menu becomes visible, the title is set and the count is fetched
        // again.
        if (!isHidden()) {
            //ヘッダーのタイトルを変更
            changeHeaderTitle();
            //メッセージ件数を取得
            requestMessageCount();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            //ヘッダーのタイトルを変更
            changeHeaderTitle();
            //メッセージ件数を取得
            requestMessageCount();
        }
    }

    /**
     * ヘッダーのタイトルを変更します。
     */
    private void changeHeaderTitle(){

        //タイトルを設定
        Activity activity = getActivity();
        // Only OnePasMainActivity gets its header title changed; in any other host the title is
        // left as it is.
        if(activity instanceof OnePasMainActivity) {
            ((OnePasMainActivity)activity).setHeader(getText(R.string.op_menu));
        }

    }

    /**
     * コンテンツを設定します。
     */
    private void setContents() {

        Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        //Viewを取得
        WebView contentsView = getContentWebView();
        if (contentsView == null) {
            return;
        }

        StringBuffer htmlSBuf = null;
        try {
            // The path is built from getAssetsHtmlPath plus the file name. If the asset is missing
            // or cannot be read, the menu stays blank.
            String assetPath = FileUtils.getAssetsHtmlPath() + File.separator + "mb_menu.html";
            htmlSBuf = FileUtils.readFromAssetSBuf(activity, assetPath);
            if(htmlSBuf == null) {
                return;
            }
        } catch (IOException e) {
            return;
        }

        // The colour placeholder is replaced on this String copy, and htmlString is what gets
        // loaded.
        String htmlString = new String(htmlSBuf);

        //アイコン色設定
        htmlString = htmlString.replace("{GAKKAI_COLOR}",ResourceUtils.getColorString(activity, R.color.pushTheme, false, true));

        // ダークモード対応
        MyCompatUtils.setContainerWebviewForceDark(contentsView, activity);

        WebSettings webSettings = contentsView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        contentsView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return urlLoading(url);
            }
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return urlLoading(request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 表示完了した後にタグを設定しておく
                view.setTag(CONTENTS_SHOWING);
                // While a request is in flight, mBadgeCount is COUNTING (-1); postBadgeCount will
                // push the value later through updateBadgeCount, which by then sees the tag. A
                // count of 0 or less sends an empty string, so 5 yields setBadgeNumber("5") and 0
                // yields setBadgeNumber("").
                if(mBadgeCount != COUNTING) {
                    // 取得完了している場合
                    String badgeSrc = "javascript:setBadgeNumber(\"" + (mBadgeCount > 0 ? Integer.toString(mBadgeCount) : "") + "\");";
                    view.evaluateJavascript(badgeSrc, null);
                }

            }

            private boolean urlLoading(String url) {
                Activity activity = getActivity();
                // Returns true for every URL, so the WebView never navigates away from the menu;
                // the activity decides what each link does.
                if((activity != null) && (activity instanceof OnePasMainActivity )) {
                    ((OnePasMainActivity)activity).startFunctions(url);
                }
                return true;
            }
        });

        // assetsのあるパスと画像指定のあるパスが違うため画像のパスをbaseURLに設定
        contentsView.loadDataWithBaseURL(FileUtils.getAssetsImgUrl() + File.separator, htmlString, "text/html", "UTF-8", "about:blank");
    }

    /**
     * コンテンツWebViewを取得します。<br>
     * @return コンテンツWebView、取得できない場合はnull
     */
    private WebView getContentWebView() {

        WebView retWebView = null;
        // getView is null before the view exists or after it is destroyed, so callers must cope
        // with a null result.
        View mainView = getView();
        if(mainView != null) {
            retWebView = mainView.findViewById(R.id.contentView);
        }

        return retWebView;
    }

    /**
     * サーバーにメッセージ件数を問い合わせます。
     */
    private void requestMessageCount() {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // When offline, the badge is cleared to 0 at once and no request is made.
        if (!Common.isConnected(activity)) {
            mBadgeCount = 0;
            updateBadgeCount();
            return;
        }

        String id = SysLogin.getUserId(activity);
        // Without a stored user id nothing is requested, and mBadgeCount keeps its previous value.
        if (StringUtils.isEmpty(id)) {
            return;
        }

        String postJson = OnePasServer.buildUserIdJson(id);
        if (postJson == null) {
            return;
        }

        // A request that is still running blocks a new one, so quick hide and show cycles do not
        // stack requests. The earlier result still updates the badge.
        if ((mTask != null) && mTask.isRunning()) {
            //1つしか走らないようにする。
            return;
        }

        // mBadgeCount is set to COUNTING only after all the early exits, so a skipped request
        // never leaves the badge waiting.
        String url = getString(OnePasCommon.getPrdOrDevStringRes(R.string.op_messageCountUrl));

        // 取得が終わっていない状態として-1を入れておく。
        mBadgeCount = COUNTING;
        mTask = new HttpAsync(new HttpAsyncCallback<String>() {

            @Override
            public void onComplete(HttpResult<String> result, int requestCode) {
                if(mTask != null) {
                    postBadgeCount(result);
                }
            }

            @Override
            public void onCancelled(HttpResult<String> result, int requestCode) {

            }
        });

        final MyScheduleApplication myApp = (MyScheduleApplication) activity.getApplication();

        // Request code 1 is passed through to the callbacks, which ignore it.
        mTask.requestPost(1, url, postJson, myApp.executor, myApp.mainHandler);

    }

    /**
     * 会員メニューのバッジ件数を取得後の処理を行います。
     *
     * @param result HTTPの返り値
     */
    private void postBadgeCount(HttpResult<String> result) {
        if (result == null) {
            return;
        }

        // A transport exception, a non-zero server error code or an unparsable body each show an
        // alert and set the count to 0.
        if(result.mException != null) {
            // 通信に失敗した場合
            showAlertDialog(getString(R.string.op_tmpcantGetMessage), OnePasCommon.getErrMessage(result.mException));
            mBadgeCount = 0;
        } else {
            // 問題がなければJSONを解析してメッセージ数の表示を更新する
            OnePasResponse resp = OnePasServer.parseMessageCountResponse(result.mData);
            if (resp != null) {
                if (resp.mErrorCode == 0) {
                    // Only error code 0 stores a count, taken from the id of the IdNameDto in
                    // mData. The early return avoids a second updateBadgeCount.
                    mBadgeCount = ((IdNameDto)resp.mData).getId();
                    updateBadgeCount();
                    return;

                } else {
                    showAlertDialog(getString(R.string.op_tmpcantGetMessage), resp.mErrorMessage);
                    mBadgeCount = 0;
                }
            } else {
                showAlertDialog("", getString(R.string.op_tmpcantGetMessage));
                mBadgeCount = 0;
            }
        }
        updateBadgeCount();
    }

    /**
     * バッジカウントの値をWebViewに設定します。
     */
    private void updateBadgeCount() {
        WebView contentWebView = getContentWebView();
        // The tag is set only in onPageFinished. Before the page has loaded this does nothing, and
        // the value waits in mBadgeCount until onPageFinished pushes it.
        if ((contentWebView != null) && !StringUtils.isEmpty((String)contentWebView.getTag())) {
            String badgeSrc = "javascript:setBadgeNumber(\"" + (mBadgeCount > 0 ? Integer.toString(mBadgeCount) : "") + "\");";
            contentWebView.evaluateJavascript(badgeSrc, null);
        }
    }
}
