/*
 * Shows one news item's detail page in the layout's WebView, or an error text in its place. The
 * target comes from the launching intent. A "url" extra is loaded directly. Otherwise a news id
 * extra triggers a fetch of the same feed ContainerWhatsNewActivity uses; the matching item is
 * then routed as the list's link taps are, to an external app, a PDF download or this WebView, and
 * marked read. With no network, no URL or no matching item, showError replaces the WebView with a
 * message inflated from a ViewStub.
 */
package jp.co.prineza.myschedule.model;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;

import jp.co.prineza.myschedule.asynctask.NewsGetAsync;
import jp.co.prineza.myschedule.commondb.CoTrnNewsRead;
import jp.co.prineza.myschedule.dto.New;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpFileDownloadAsync;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.service.MyFirebaseMessagingService;

/**
 * お知らせ詳細
 */
public class ContainerWhatsNewDetailActivity extends ContainerBaseActivity {
    /**
     * PDF download in progress; cancelled before it is replaced, when its dialog is cancelled, and
     * in onDestroy.
     */
    private HttpFileDownloadAsync mTask;
    private NewsGetAsync mNewsGetTask;

    /**
     * News id from the intent, Integer.MAX_VALUE when absent; used to find the item and to store
     * its read state.
     */
    private int mNewsId;
    private MyScheduleApplication mMyApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whats_new_detail);
        setStatusBarBackground(ContextCompat.getColor(this, R.color.containerTheme));
        mMyApp = (MyScheduleApplication) getApplication();
        setHeader();
        showBody();
    }

    private void showBody() {
        // The connection is checked first, so an offline launch shows only the no-connection
        // message.
        if (!Common.isConnected(this)) {
            showNoConnection();
            return;
        }
        String url = getIntent().getStringExtra("url");
        // A supplied URL takes priority over a news id.
        if (!StringUtils.isEmpty(url)) {
            showContents(url);
        } else {
            mNewsId = getIntent().getIntExtra(
                    MyFirebaseMessagingService.INTENT_NEWS_ID, Integer.MAX_VALUE);
            // Integer.MAX_VALUE is the default given to getIntExtra, so it means no id was
            // supplied, and the no-news message is shown.
            if (mNewsId != Integer.MAX_VALUE) {
                startGetNews(ContainerWhatsNewActivity.getWhatsNewFileUrl(this));
            } else {
                showNoNewsRegistration();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        if (mNewsGetTask != null) {
            mNewsGetTask.cancel();
            mNewsGetTask = null;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        mMyApp = null;
    }

    /**
     * MyScheduleサーバからデータを取得する
     */
    private void startGetNews(String url) {
        mNewsGetTask = new NewsGetAsync(new HttpAsyncCallback<News>() {
            @Override
            public void onComplete(HttpResult<News> result, int count) {
                dismissProgressDialog();
                onPostNewsGet(result);
            }

            @Override
            public void onCancelled(HttpResult<News> result, int count) {
                dismissProgressDialog();
            }
        });

        // The progress dialog appears only when request returns 0; both callbacks dismiss it.
        int status = mNewsGetTask.request(url, mMyApp.executor, mMyApp.mainHandler, 0);
        if (status == 0) {
            showProgressDialog("", getString(R.string.co_communicating));
        }
    }

    private void onPostNewsGet(HttpResult<News> result) {
        if (result != null && result.mException == null) {
            if (result.mData != null) {
                // Linear search by id: the first match is shown and the rest ignored, and no match
                // shows the no-news message.
                for (New news : result.mData.getList()) {
                    if (news.getId() == mNewsId) {
                        showSite(news);
                        return;
                    }
                }
                showNoNewsRegistration();
            } else {
                showCanNotGetNews();
            }
        } else {
            showCanNotGetNews();
        }
    }

    private void showSite(New news) {
        String url = news.getDetailUrl();
        if (!StringUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (Common.isConnected(this)) {
                if (FileUtils.isPdf(url)) {
                    // PDF links with a plain http scheme open externally; any other scheme is
                    // downloaded here.
                    if ("http".equals(uri.getScheme())) {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        // This activity finishes once the link has been handed to another app.
                        finish();
                    } else {
                        startDownloadFile(url);
                    }
                } else {
                    // Non-PDF links whose host contains the fixed domain string load in this
                    // WebView; other hosts open externally.
                    if (!uri.getHost().contains("micenavi.jp")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        finish();
                    } else {
                        showContents(url);
                    }
                }
                // The read state is written on every connected route, the PDF download included,
                // under the id that onPostNewsGet matched.
                setCoTrnNewsRead(news.getUpdate());
            } else {
                showNoConnection();
            }
        } else {
            showNoNewsRegistration();
        }
    }

    private void startDownloadFile(String url) {
        startPdfDownload(url);
    }

    private void setCoTrnNewsRead(String update) {
        // An empty update stamp skips the write.
        if (!StringUtils.isEmpty(update)) {
            CoTrnNewsRead.setRead(getApplicationContext(), mNewsId, update);
        }
    }

    private void setHeader() {
        //背景色
        View tv = findViewById(R.id.header);
        if (tv != null) {
            tv.setBackgroundColor(ContextCompat.getColor(this, R.color.containerTheme));
        }
        //左
        tv = findViewById(R.id.headerlefticon);
        if (tv != null) {
            tv.setVisibility(View.INVISIBLE);
        }
        //TITLE設定
        TextView tvtitle = findViewById(R.id.headertitle);
        tvtitle.setText(R.string.co_detail);
        //右のアイコン設定
        setHeaderRightIcon();
    }

    private void setHeaderRightIcon() {
        //右のアイコン設定
        ImageView iv = findViewById(R.id.headerrighticon);
        iv.setImageResource(R.drawable.btn_reload);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload finishes this activity and starts it again with the same intent, so
                // showBody runs anew.
                finish();
                startActivity(getIntent());
            }
        });
    }

    private void showContents(String url) {
        // Build and set the url to use with the WebView
        WebView webView = findViewById(R.id.webView);
        MyCompatUtils.setWebViewVerticalScrollbarOverlay(webView);
        MyCompatUtils.setContainerWebviewForceDark(webView, this);
        // Pinch zoom works without on-screen buttons. The wide viewport together with overview
        // mode opens the page zoomed out to fit the width.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //当少のviewより、大きくする
        LinearLayout.LayoutParams linerprams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(linerprams);
        webView.clearCache(true);
        webView.setWebChromeClient(new WebChromeClient());
        String mainLink = url;
        // The page loaded is the address New.addUIDToUrl derives from the URL, not the raw URL.
        webView.loadUrl(New.addUIDToUrl(this, mainLink));
    }

    private void showNoConnection() {
        showError(getString(R.string.co_noConnectNetwork));
    }

    private void showNoNewsRegistration() {
        showError(getString(R.string.co_noNews));
    }

    private void showCanNotGetNews() {
        showError(getString(R.string.co_canNotGetNews));
    }

    private void showError(String text) {
        // The WebView is hidden so the message takes its place.
        findViewById(R.id.webView).setVisibility(View.GONE);
        View view = findViewById(R.id.errorMessage);
        // The message view exists only after the ViewStub inflates. The first call inflates it,
        // already visible, and later calls find it by id, change the text and show it again.
        if (view == null) {
            view = ((ViewStub) findViewById(R.id.viewStub)).inflate();
            if (view != null) {
                ((TextView) view).setText(text);
            }
        } else {
            ((TextView) view).setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void startPdfDownload(String url) {
        // Any earlier download is cancelled before a new task replaces it in mTask.
        if (mTask != null) {
            mTask.cancel();
        }
        mTask = new HttpFileDownloadAsync(new HttpAsyncCallback<File>() {
            @Override
            public void onComplete(HttpResult<File> result, int count) {
                dismissProgressDialog();
                // Results are dropped when the task now held in mTask has been cancelled, for
                // instance from the progress dialog.
                if (mTask == null || !mTask.isCancel()) {
                    postDownPdf(result);
                }
            }

            @Override
            public void onCancelled(HttpResult<File> result, int count) {
                dismissProgressDialog();
            }
        });

        int status = mTask.downloadToExternalWorkDir(this, url, mMyApp.executor, mMyApp.mainHandler);
        if (status == 0) {
            // This progress dialog can be cancelled, and cancelling it cancels the download.
            showProgressDialog(null,
                    getString(R.string.co_communicating), true,
                    new DialogInterface.OnCancelListener() {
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
     * Pdf Downの後の処理
     */
    private void postDownPdf(HttpResult<File> result) {
        // A null result, or one carrying an exception, shows the download error. A result with a
        // file opens it, and a result with neither shows nothing.
        if (result != null) {
            if (result.mException != null) {
                UiUtils.showPdfDownErrContainer(this);
            } else if (result.mData != null) {
                UiUtils.showPdfFromConatainer(this, result.mData);
            }
        } else {
            UiUtils.showPdfDownErrContainer(this);
        }
    }
}
