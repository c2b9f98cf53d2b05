/*
 * Shows the news list in one WebView built from two HTML templates read from the assets. On each
 * start, when online, it fetches the news feed from a URL held in a string resource through
 * NewsGetAsync. The result reaches showWebViews, which fills one row template per item and splices
 * the rows into the page template. A row counts as read when trn_news_read holds its id. Taps in
 * the page call back into Java through the "Android" JavaScript bridge, which stores the read
 * state and sends the detail link to an external app, a PDF download or
 * ContainerWhatsNewDetailActivity. onStop empties the container, so every start rebuilds the page
 * from a fresh fetch.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.co.prineza.myschedule.asynctask.NewsGetAsync;
import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.commondb.CoTrnNewsRead;
import jp.co.prineza.myschedule.commondb.CommonDBHelper;
import jp.co.prineza.myschedule.dto.New;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpFileDownloadAsync;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class ContainerWhatsNewActivity extends ContainerBaseActivity {
    /**
     * PDF download in progress; replaced on each startPdfDownload and cancelled in onDestroy or
     * when its progress dialog is cancelled.
     */
    private HttpFileDownloadAsync mTask;
    /**
     * Feed fetch in progress; startGetNews cancels any earlier one before replacing it, and
     * onDestroy cancels it.
     */
    private NewsGetAsync mNewsGetTask;
    /**
     * Application object that supplies the executor and main-thread handler both async tasks run
     * on; released in onDestroy.
     */
    private MyScheduleApplication mMyApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whats_new);
        setStatusBarBackground(ContextCompat.getColor(this, R.color.containerTheme));
        mMyApp = (MyScheduleApplication) getApplication();
        setHeader();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Offline starts show a dialog instead of fetching, so nothing is added to the container
        // on that start.
        if (Common.isConnected(this)) {
            startGetNews(getWhatsNewFileUrl(this));
        } else {
            Common.showDialog(this, getString(R.string.co_canNotGetNews), getString(R.string.co_NewsNeedInternet));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The WebView that showWebViews added is removed here, so the fetch on the next onStart
        // adds a fresh page instead of a second one beside the old.
        LinearLayout webLayout = findViewById(R.id.LinearLayout02);
        webLayout.removeAllViews();
    }

    /**
     * nlist holds the feed's items, and news is the whole feed, read only for its hasImportant and
     * hasNotImportant flags. An empty list shows the plain no-news text view instead of building a
     * WebView.
     */
    public void showWebViews(List<New> nlist, News news) {
        if (nlist.size() > 0) {
            switchListOrEmpty(R.id.LinearLayout02);
            LinearLayout webLayout = findViewById(
                    R.id.LinearLayout02);
            // 読み込むhtmlを指定します。
            StringBuffer htmlbf = null;
            StringBuffer tablebf;
            try {
                htmlbf = FileUtils
                        .readFromAssetSBuf(
                                this, FileUtils
                                        .getAssetsFilePath(getText(R.string.co_whatsHtml)));
                tablebf = FileUtils
                        .readFromAssetSBuf(
                                this, FileUtils
                                        .getAssetsFilePath(getText(R.string.co_whatsTableHtml)));
            } catch (IOException e) {
                // When either asset read fails the rows are skipped. If only the second read
                // failed, the page template is still set, and the page is built with empty row
                // sections.
                tablebf = null;
            }

            String whatstable = "";
            String whatsimportant = "";
            if (tablebf != null) {
                if (nlist.size() > 0) {
                    for (New n : nlist) {
                        // Read state is looked up item by item: one query on trn_news_read by the
                        // item's id, and the database is closed again before the next item.
                        CommonDBHelper dbh = CommonDBHelper.getInstance(this);
                        SQLiteDatabase db = dbh.getReadableDB();
                        Cursor c = null;
                        boolean readflg;
                        try {
                            c = db.query("trn_news_read",
                                    new String[]{"pk_trn_news_read"},
                                    "pk_trn_news_read = ?",
                                    new String[]{String.valueOf(n.getId())}, null, null,
                                    null);
                            // Any matching row counts as read; the row's contents are not
                            // examined.
                            readflg = c.getCount() > 0;
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                            if (db != null) {
                                dbh.closeDB();
                            }
                        }

                        // Example: for an item with id 42 that is already read, {ID} becomes 42
                        // and {READ} becomes read, the same class name the tap script below sets
                        // on the row.
                        String table = tablebf.toString().replace("{ID}",
                                String.valueOf(n.getId())).replace("{READ}",
                                readflg ? "read" : "list");

                        // With a detail URL, the href becomes inline JavaScript that marks the row
                        // read on the page, swaps its icon, stores the state through
                        // Android.writeStatus and then opens the link through Android.showDetail.
                        // The update stamp and the URL go through toJsStringContent first, so they
                        // cannot end the quoted JavaScript string. The pointer-events style is
                        // removed so the row takes taps.
                        if (!n.getDetailUrl().equals("")) {
                            table = table.replace("href=\"{URL}\"",
                                    "href=\"javascript:document.getElementById('"
                                            + n.getId()
                                            + "').className = 'read';"
                                            + "document.getElementById('icon_"
                                            + n.getId()
                                            + "').src = 'whats_kidoku.png';"
                                            + "Android.writeStatus("
                                            + n.getId()
                                            + ",'"
                                            + toJsStringContent(n.getUpdate())
                                            + "');"
                                            + "Android.showDetail('"
                                            + toJsStringContent(n.getDetailUrl())
                                            + "');\"").replace(
                                    "style=\"pointer-events:{POINTER};\"", "");
                        } else {
                            // Rows without a URL get an empty href and pointer-events:none, so
                            // taps on them do nothing.
                            table = table.replace("{URL}", "").replace("{POINTER}",
                                    "none");
                        }

                        // Text fields are HTML-escaped before insertion, and the date keeps only
                        // its first 16 characters. The icon id icon_<id> matches the element id
                        // the tap script looks up.
                        table = table.replace("{PHOTOURL}", TextUtils.htmlEncode(n.getImageUrl()))
                                .replace("{DATE}",
                                        TextUtils.htmlEncode(n.getDate().substring(0, 16)))
                                .replace("{USER}", TextUtils.htmlEncode(n.getPublisher())).replace("{TITLE}",
                                TextUtils.htmlEncode(n.getTitle())).replace("{MAILICON}",
                                readflg ? "whats_kidoku.png" : "whats_midoku.png")
                                .replace("{ICONID}",
                                        "icon_" + String.valueOf(n.getId()));
                        if (!n.getDetailUrl().equals("")) {
                            table = table.replace("{ARROW}", "visible");
                        } else {
                            table = table.replace("{ARROW}", "hidden");
                        }
                        // Important items collect into their own section and the rest into the
                        // general table, each kept in feed order.
                        if (n.isImportant()) {
                            whatsimportant += table;
                        } else {
                            whatstable += table;
                        }
                    }
                }
            }
            String html = "";
            if (htmlbf != null) {

                html = htmlbf.toString();
                // {IMPORTANTNONE} and {NONE} are display values: an empty string leaves the
                // section shown and none hides it. A null feed hides both sections.
                if (news != null && news.hasImportant()) {
                    html = html.replace("{IMPORTANTNONE}", "");
                } else {
                    html = html.replace("{IMPORTANTNONE}", "none");
                }
                if (news != null && news.hasNotImportant()) {
                    html = html.replace("{NONE}", "");
                } else {
                    html = html.replace("{NONE}", "none");
                }
                if ("".equals(whatsimportant)) {
                    html = html.replace("{IMPORTANT}", "");
                } else {
                    html = html.replace("{IMPORTANT}", whatsimportant);
                }
                // With no rows at all, the general table shows the no-news message in place of
                // rows.
                if ("".equals(whatsimportant) && "".equals(whatstable)) {
                    html = html.replace("{IMPORTANT}", "").replace("{WHATSTABLE}",
                            "<p style='margin:auto;'>" + getString(R.string.co_noNews) + "</p>");
                } else {
                    html = html.replace("{WHATSTABLE}", whatstable);
                }
                // {OPACITY} depends on a MySociety setting; {BACKCOLOR} is a color resource turned
                // into a string.
                html = html.replace("{OPACITY}", MySociety.isWhatsNewOpacity() ? "0.9" : "1.0")
                        .replace("{BACKCOLOR}", ResourceUtils.getColorString(this,
                                R.color.containerWhatsNewListTitle, false, true));
            }

            // WebView のインスタンス生成
            WebView myWebView = new WebView(this);
            myWebView.clearCache(true);
            MyCompatUtils.setWebViewVerticalScrollbarOverlay(myWebView);
            MyCompatUtils.setContainerWebviewForceDark(myWebView, this);
            // WebView 内で JavaScript を許可します。
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // The bridge is registered under the name "Android", which is the name the generated
            // row links call.
            myWebView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
            // The base URL points at the asset image folder, so relative names in the templates
            // such as whats_kidoku.png resolve there.
            myWebView.loadDataWithBaseURL(FileUtils.getAssetsImgUrl() + File.separator,
                    html, "text/html", "UTF-8", "about:blank");
            //当少のviewより、大きくする
            LinearLayout.LayoutParams linerprams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            myWebView.setLayoutParams(linerprams);
            webLayout.addView(myWebView);
        } else {
            switchListOrEmpty(R.id.noNews);
            TextView noNews = findViewById(R.id.noNews);
            noNews.setText(R.string.co_noNews);
        }
    }

    /**
     * Methods called from the page's JavaScript. context is this activity and is used for the
     * read-state write.
     */
    class JavaScriptInterface {

        Context context;

        JavaScriptInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void writeStatus(int newsId, String update) {
            // Stores the read state for the item's id together with the update stamp that the row
            // link passed in.
            CoTrnNewsRead.setRead(context, newsId, update);
        }

        @JavascriptInterface
        public void showDetail(final String url) {
            Uri uri = Uri.parse(url);
            // PDF links with a plain http scheme open in an external app. Any other scheme is
            // downloaded by startPdfDownload, posted to the main thread because bridge calls
            // arrive on a WebView thread.
            if (FileUtils.isPdf(url)) {
                if (Common.isConnected(getApplicationContext())) {
                    if ("http".equals(uri.getScheme())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        mMyApp.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startPdfDownload(url);
                            }
                        });

                    }
                } else {
                    String title = getString(R.string.co_error);
                    String message = getString(R.string.co_noConnectNetwork);
                    // Bridge methods run on a WebView background thread, so the dialog is posted to the main thread.
                    mMyApp.mainHandler.post(() -> Common.showDialog(ContainerWhatsNewActivity.this, title, message));
                }
            } else {
                // Non-PDF links whose host contains the fixed domain string open in
                // ContainerWhatsNewDetailActivity, which loads the "url" extra in its own WebView.
                // Links to any other host open externally.
                if (!uri.getHost().contains("micenavi.jp")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ContainerWhatsNewActivity.this, ContainerWhatsNewDetailActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Public and static so that the detail activity can fetch the same feed to look up a single
     * item.
     */
    public static String getWhatsNewFileUrl(Context context) {
        return context.getString(R.string.co_whatsNewFileUrl);
    }

    private static String toJsStringContent(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
                sb.append(ch);
            } else {
                sb.append(String.format("\\u%04x", (int) ch));
            }
        }
        return sb.toString();
    }

    //共通処理開始

    @Override
    protected void onDestroy() {
        // Both pending tasks are cancelled and the progress dialog dismissed as the activity goes
        // away.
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
     * データ有無のためレイアウト変更する
     */
    private void switchListOrEmpty(int target) {
        // R.id.noNews selects the empty state; any other id shows the WebView container.
        if (target == R.id.noNews) {
            ((LinearLayout) findViewById(R.id.LinearLayout02)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.noNews)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.LinearLayout02)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.noNews)).setVisibility(View.GONE);
        }
    }

    /**
     * headerを設定する。
     */
    private void setHeader() {
        //背景色
        View tv = findViewById(R.id.header);
        if (tv != null) {
            tv.setBackgroundColor(ContextCompat.getColor(this, R.color.containerTheme));
        }
        //左
        tv = findViewById(R.id.headerlefticon);
        if (tv != null) {
            // The left header icon is hidden but keeps its space, because INVISIBLE is used rather
            // than GONE.
            tv.setVisibility(View.INVISIBLE);
        }
        //TITLE設定
        TextView tvtitle = findViewById(R.id.headertitle);
        tvtitle.setText(this.getText(R.string.co_notification));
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
                // onStart fetches the feed anew.
                finish();
                startActivity(getIntent());
            }
        });
    }

    /**
     * MyScheduleサーバからデータを取得する
     */
    private void startGetNews(String url) {
        // A fetch still running from an earlier start is dropped, so its list is not added beside
        // the new one.
        if (mNewsGetTask != null) mNewsGetTask.cancel();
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
        // A failed fetch, or one with no data, ends in a title-only error dialog. A successful one
        // hands the item list and the feed to showWebViews.
        if (result != null && result.mException == null) {
            if (result.mData != null) {
                News newsTop = result.mData;
                List<New> newsList = newsTop.getList();
                showWebViews(newsList, newsTop);
            } else {
                showLegacyDialog();
            }
        } else {
            showLegacyDialog();
        }
    }

    private void showLegacyDialog() {
        String title = getString(R.string.co_canNotGetNews);
        Common.showDialog(this, title, null);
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
                // instance after the user cancels the progress dialog.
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
