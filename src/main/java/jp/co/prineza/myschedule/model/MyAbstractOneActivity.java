package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpFileDownloadAsync;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class MyAbstractOneActivity extends AppVerCheckBaseActivity {

    /**
     * Application context taken in onCreate; read by downloadMyAbstract for the connectivity check
     * and by getJScriptOfBookmarkedEndais for bookmark lookups.
     */
    private Context Context_ = null;

    /**
     * Sentinel that getGakkaiId returns when the URL has no gakkai_id parameter at all, kept apart
     * from -1, which marks a value that could not be parsed.
     */
    private final int NO_GAKKAI_QUERY = Integer.MAX_VALUE;

    private WebView mWebView;

    /**
     * Last dialog shown by this screen; each new alert, confirm or message overwrites it, so
     * onDestroy can dismiss only the one held here.
     */
    private AlertDialog Dialog_ = null;

    /**
     * Current PDF download; startPdfDownload cancels any earlier task before replacing it, so only
     * one download is tracked at a time.
     */
    private HttpFileDownloadAsync mTask;

    private MyScheProgressDialog mProgressDialog;

    private ActivityResultLauncher<Intent> mLoginResultLauncher;

    /**
     * Set in onDestroy and checked by downloadMyAbstract, so a link callback arriving after
     * destruction starts no download.
     */
    private boolean IsFinishActivity_ = false;

    /**
     * Kept apart from mLoginResultLauncher because a login begun from an app-myabgen link must
     * also run the page's beforeValidate() once the reloaded page has finished.
     */
    private ActivityResultLauncher<Intent> mLoginMyabgenResultLauncher;

    /**
     * Set when a login from an app-myabgen link succeeds; onPageFinished then calls
     * beforeValidate() on the freshly loaded page and clears it.
     */
    private boolean mMyabgenLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_abstract_view);

        Context_ = getApplicationContext();

        // The saved language is applied before the page title and abstracts URL are resolved
        // below.
        ResourceConverter.setLanguageFromPreferences(Context_);

        IsFinishActivity_ = false;

        mLoginResultLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent data = result.getData();
                                if (data != null && data.getBooleanExtra("isLogin", false)) {
                                    String url = getMyAbstractsUrl(getApplicationContext());
                                    mWebView.loadUrl(url);
                                }
                            }
                        });

        // Same flow as above, but mMyabgenLogin is set before loading so onPageFinished follows up
        // with beforeValidate().
        mLoginMyabgenResultLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                Intent data = result.getData();
                                if (data != null && data.getBooleanExtra("isLogin", false)) {
                                    String url = getMyAbstractsUrl(getApplicationContext());
                                    mMyabgenLogin = true;
                                    mWebView.loadUrl(url);
                                }
                            }
                        });

        String pageTitle = getString(ResourceConverter.convertId(R.string.ja_myAbstracts));
        setHeader(this, pageTitle);

        setBody();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismiss the progress dialog and cancel the download first, so no download callback
        // touches this activity after it is gone.
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = null;

        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        // Set after cancelling, so any late link event that reaches downloadMyAbstract does
        // nothing.
        IsFinishActivity_ = true;

        clearWebView();

        if (Dialog_ != null && Dialog_.isShowing()) {
            Dialog_.dismiss();
        }
    }

    /**
     * Intentオブジェクトを生成する
     *
     * @param context コンテキスト
     * @return {@link MyAbstractOneActivity} オブジェクト
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, MyAbstractOneActivity.class);
    }

    /**
     * Looks the WebView up by id rather than using mWebView, which setContents sets and the
     * offline path never does.
     */
    private void clearWebView() {
        WebView webView = findViewById(R.id.webview);
        if(webView != null) {
            webView.loadUrl("about:blank");
        }
    }

    /**
     * ヘッダー作成
     *
     * @param activity  アクティビティ
     * @param pageTitle ページタイトル
     */
    private void setHeader(Activity activity, String pageTitle) {
        //ヘッダーの背景色設定
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

        MyResources.setHomeIconClick(activity,
                (ImageView) findViewById(R.id.headerlefticon));

        TextView headerTitle = (TextView) findViewById(R.id.headertitle);
        headerTitle.setText(pageTitle);

        View headerRightIcon = findViewById(R.id.headerrighticon);
        // INVISIBLE rather than GONE keeps the icon's space in the header layout.
        headerRightIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * WebViewページを設定する
     */
    private void setBody() {
        // Connectivity is checked once, at creation; when offline, only the message is shown and
        // mWebView stays unset.
        if (Common.isConnected(this)) {
            setContents();
        } else {
            showNoConnection();
        }
    }

    /**
     * コンテンツ表示
     */
    private void setContents() {
        // Hides a message view that an earlier showNoConnection may have added.
        View fully = findViewById(R.id.fullscreeMessage);
        if (fully != null) {
            fully.setVisibility(View.GONE);
        }
        View p = findViewById(R.id.progressBar);
        p.setVisibility(View.VISIBLE);

        mWebView = (WebView) findViewById(R.id.webview);
        // 縦方向のスクロールバーを、コンテンツ上に重ねる
        MyCompatUtils.setWebViewVerticalScrollbarOverlay(mWebView);
        MyCompatUtils.setWebviewForceDark(mWebView, this);
        // JavaScript実行の許可
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Downloads the WebView would otherwise start are caught here: the page is reloaded and
        // the file is fetched through downloadMyAbstract instead.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                mWebView.reload();
                downloadMyAbstract(url);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            // Set by a load error and read in onPageFinished, which replaces the page with the
            // offline message and resets it.
            boolean mIsError = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The spinner is shown at every navigation start and hidden again in
                // onPageFinished.
                View p = findViewById(R.id.progressBar);
                p.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            // Both overloads route into urlLoading, so the string-based and request-based
            // callbacks handle links the same way.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return urlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return urlLoading(view, request.getUrl().toString());
            }

            private boolean urlLoading(WebView view, String url) {
                // isPdf receives only the last path segment, so the query does not count: for
                // ".../abs/b.pdf?gakkai_id=3" it receives "b.pdf".
                if ((url.startsWith("http") || url.startsWith("https")) && FileUtils.isPdf(Uri.parse(url).getLastPathSegment())) {
                    int gakkaiId = getGakkaiId(url);
                    // With no gakkai_id the file is downloaded without any password check.
                    if (gakkaiId == NO_GAKKAI_QUERY) {
                        view.reload();
                        downloadMyAbstract(url);
                    } else {
                        // An id that Gakkai.isExistPkMstGakkai does not find, such as -1 from an
                        // unparsable value, is replaced by Gakkai.getMinPkMstGakkai before the
                        // password check.
                        int checkId = 0;
                        if (!Gakkai.isExistPkMstGakkai(getApplicationContext(), gakkaiId)) {
                            checkId = Gakkai.getMinPkMstGakkai(getApplicationContext());
                        } else {
                            checkId = gakkaiId;
                        }
                        if (isPasswordEnterd(checkId)) {
                            downloadMyAbstract(url);
                        } else {
                            showNotPasswordEnteredAllEndai();
                        }
                    }

                    // Returned whether or not a download started, so the WebView never opens the
                    // PDF link itself.
                    return true;
                }

                // The app-myabgen scheme needs at least one bookmark with a passed password. With
                // one, a user id of "0" goes to login and any other id calls the page's
                // beforeValidate(). With none, the message shown depends on whether a password is
                // configured.
                if ("app-myabgen".equals(Uri.parse(url).getScheme())) {

                    int countPasswordPassed = Bookmark.getCountPasswordPassed(view.getContext());
                    if (countPasswordPassed > 0) {
                        String login = SysLogin.getUserId(getApplicationContext());
                        if ("0".equals(login)) {
                            Intent intent = LoginActivity.createIntent(getApplicationContext(), "0");
                            if(mLoginMyabgenResultLauncher != null && intent != null) {
                                mLoginMyabgenResultLauncher.launch(intent);
                            }
                        } else {
                            view.evaluateJavascript("javascript:beforeValidate()", null);
                        }
                    } else {
                        boolean isExistPassword = SysSettei.isExistPassword(view.getContext());
                        if (!isExistPassword) {
                            showNoBookmarkAbstract();
                        } else {
                            showNotPasswordEnterdAndNoBookmarkAbstract();
                        }
                    }

                    return true;
                }

                // Exact match only; any other app-login value falls through to return false and is
                // loaded by the WebView.
                if ("app-login://0".equals(url)) {
                    Intent intent = LoginActivity.createIntent(getApplicationContext(), "0");
                    if(mLoginResultLauncher != null && intent != null) {
                        mLoginResultLauncher.launch(intent);
                    }
                    return true;
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                View p = findViewById(R.id.progressBar);
                p.setVisibility(View.GONE);
                // After a main-frame error the failed page is blanked and the offline message
                // replaces it; the flag is reset so the next load is judged on its own.
                if (mIsError) {
                    mWebView.loadUrl("about:blank");
                    showNoConnection();
                    mIsError = false;
                } else if (!FileUtils.isPdf(url)) {
                    // PDFを表示しているときは処理しないようにする
                    String script = getJScriptOfBookmarkedEndais();
                    if (script != null && script.length() != 0) {
                        view.evaluateJavascript(script, null);
                    }
                    // Runs after the bookmark script, so links for each gakkai whose password is
                    // not passed are greyed out as well.
                    evaluateJavascriptOfAllEndais(view);
                }

                // Checked after both branches, so the flag is cleared by the first page that
                // finishes after a myabgen login.
                if(mMyabgenLogin) {
                    view.evaluateJavascript("javascript:beforeValidate()", null);
                    mMyabgenLogin = false;
                }
            }

            // The older callback reports only main-frame failures, so every call counts as an
            // error.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mIsError = true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures count; a failed image or script does not replace the
                // page with the offline message.
                if(request != null && request.isForMainFrame()) {
                    mIsError = true;
                }
            }

        });

        // JS alert and confirm are shown as Material dialogs; the WebView's script stays blocked
        // until the JsResult is confirmed or cancelled.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Dialog_ = new MaterialAlertDialogBuilder(view.getContext())
                        .setTitle(ResourceConverter.convertId(R.string.ja_confirmation))
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create();
                // Confirmed on dismiss rather than on the button, so closing the alert with back
                // or an outside tap also releases the script.
                Dialog_.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        result.confirm();
                    }
                });
                Dialog_.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // OK confirms; the Cancel button and back-button cancellation both cancel, so the
                // page's confirm() gets false in those cases.
                Dialog_ = new MaterialAlertDialogBuilder(view.getContext())
                        .setTitle(ResourceConverter.convertId(R.string.ja_confirmation))
                        .setMessage(message)
                        .setPositiveButton(ResourceConverter.convertId(R.string.ja_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(ResourceConverter.convertId(R.string.ja_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                result.cancel();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                result.cancel();
                            }
                        })
                        .create();
                Dialog_.show();
                return true;
            }
        });
        // First load; the URL is an empty string when no user id or post URL is stored.
        String url = getMyAbstractsUrl(getApplicationContext());
        mWebView.loadUrl(url);
    }

    /**
     * Returns the parsed gakkai_id, NO_GAKKAI_QUERY when the parameter is absent, or -1 when
     * parsing fails. Examples: "?gakkai_id=12" gives 12, "?gakkai_id=x" gives -1, and no parameter
     * gives Integer.MAX_VALUE.
     */
    private int getGakkaiId(String url) {
        int gakkaiId = 0;
        try {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("gakkai_id");
            if (id != null) {
                gakkaiId = Integer.parseInt(id);
            } else {
                gakkaiId = NO_GAKKAI_QUERY;
            }
        } catch (UnsupportedOperationException e) {
            gakkaiId = -1;
        } catch (NumberFormatException e) {
            gakkaiId = -1;
        }

        return gakkaiId;
    }

    /*
     * PDFダウンロードする
     */
    private void downloadMyAbstract(String url) {
        // Skipped once the activity is destroyed; when offline, an error dialog is shown instead
        // of starting a download.
        if (!IsFinishActivity_) {
            if (Common.isConnected(Context_)) {
                startPdfDownload(url);
            } else {
                showNetworkDisconnectDialog();
            }
        }
    }

    /**
     * Builds a script that defines and calls setBookmarkedEndais(), writing the ids of bookmarks
     * with passed passwords, joined by Common.getUnderSepString, into the selectedProgIds field.
     * With no such bookmarks the field gets an empty value, pdflinkenable is hidden and
     * pdflinkdisable shown, both by swapping "block" and "none" in their style attribute.
     */
    private String getJScriptOfBookmarkedEndais() {
        int countPasswordPassed = Bookmark.getCountPasswordPassed(Context_);
        StringBuilder javascriptBuilder = new StringBuilder();
        String selectedIds = "";
        if (countPasswordPassed > 0) {
            int[] passedPasswordIds = Bookmark.getEndaisPasswordPassed(Context_);
            if (passedPasswordIds != null && passedPasswordIds.length != 0) {
                String sb = Common.getUnderSepString(passedPasswordIds);
                if (sb != null) {
                    selectedIds = sb;
                }
            }
            javascriptBuilder.append("javascript:function setBookmarkedEndais()");
            javascriptBuilder.append("{document.getElementById(\"selectedProgIds\").value=\"%s\";");
        } else {
            javascriptBuilder.append("javascript:function setBookmarkedEndais()");
            javascriptBuilder.append("{document.getElementById(\"selectedProgIds\").value=\"%s\";");
            javascriptBuilder.append("var myabstract=document.getElementById(\"pdflinkenable\");");
            javascriptBuilder.append("var myabdisp=myabstract.getAttribute(\"style\").replace(\"block\",\"none\");");
            javascriptBuilder.append("myabstract.setAttribute(\"style\",myabdisp);");
            javascriptBuilder.append("var grayout=document.getElementById(\"pdflinkdisable\");");
            javascriptBuilder.append("var grayoutdisp=grayout.getAttribute(\"style\").replace(\"none\",\"block\");");
            javascriptBuilder.append("grayout.setAttribute(\"style\",grayoutdisp);");
        }

        javascriptBuilder.append("}setBookmarkedEndais();");
        // Both branches leave exactly one %s in the pattern, filled here with selectedIds, which
        // stays "" when no ids were found.
        return String.format(javascriptBuilder.toString(), selectedIds);
    }

    /**
     * Does nothing unless a password is configured and at least one id is still unpassed. For each
     * such id it runs one script that hides allpdflinkenable<id> and shows allpdflinkdisable<id>;
     * for id 3, for example, those are allpdflinkenable3 and allpdflinkdisable3.
     */
    private void evaluateJavascriptOfAllEndais(WebView view) {
        if (!SysSettei.isExistPassword(this)) {
            return;
        }

        int[] notPassedPasswordIds = Gakkai.getNotPassedPasswordIds(this);
        if (notPassedPasswordIds == null || notPassedPasswordIds.length == 0) {
            return;
        }

        StringBuilder javascript = new StringBuilder();
        for (int id : notPassedPasswordIds) {
            // One builder is reused, so it is emptied before each id's script.
            javascript.setLength(0);
            javascript.append("javascript:function setNopEndais()");
            javascript.append("{var myabstract=document.getElementById(\"allpdflinkenable").append(id).append("\");");
            javascript.append("var myabdisp=myabstract.getAttribute(\"style\").replace(\"block\",\"none\");");
            javascript.append("myabstract.setAttribute(\"style\",myabdisp);");
            javascript.append("var grayout=document.getElementById(\"allpdflinkdisable").append(id).append("\");");
            javascript.append("var grayoutdisp=grayout.getAttribute(\"style\").replace(\"none\",\"block\");");
            javascript.append("grayout.setAttribute(\"style\",grayoutdisp);}setNopEndais();");
            view.evaluateJavascript(javascript.toString(), null);
            // ID 1 の場合は番号なしの要素も対象にする
            if (id == 1) {
                // Same script with no number appended, aimed at the elements named
                // allpdflinkenable and allpdflinkdisable.
                javascript.setLength(0);
                javascript.append("javascript:function setNopEndais()");
                javascript.append("{var myabstract=document.getElementById(\"allpdflinkenable");
                javascript.append("\");");
                javascript.append("var myabdisp=myabstract.getAttribute(\"style\").replace(\"block\",\"none\");");
                javascript.append("myabstract.setAttribute(\"style\",myabdisp);");
                javascript.append("var grayout=document.getElementById(\"allpdflinkdisable");
                javascript.append("\");");
                javascript.append("var grayoutdisp=grayout.getAttribute(\"style\").replace(\"none\",\"block\");");
                javascript.append("grayout.setAttribute(\"style\",grayoutdisp);}setNopEndais();");
                view.evaluateJavascript(javascript.toString(), null);
            }
        }
    }

    /**
     * Returns false only when a password is configured and gakkaiId appears in the unpassed list.
     * With a list of [2, 5], id 5 gives false and id 3 gives true; a null or empty list gives
     * true.
     */
    private boolean isPasswordEnterd(int gakkaiId) {
        if (!SysSettei.isExistPassword(this)) {
            return true;
        }
        int[] notPassedPasswordIds = Gakkai.getNotPassedPasswordIds(this);
        if (notPassedPasswordIds == null || notPassedPasswordIds.length == 0) {
            return true;
        }
        for (int id : notPassedPasswordIds) {
            if (id == gakkaiId) {
                return false;
            }
        }
        return true;
    }


    // ネットワーク非接続時の処理
    private void showNoConnection() {
        // Hides the WebView; the full-screen message is inflated and added to topLayout only when
        // no fullscreeMessage view is found, and is made visible either way. The cast assumes
        // text_fullscreen_view has a TextView as its root.
        findViewById(R.id.webview).setVisibility(View.GONE);

        View target = findViewById(R.id.fullscreeMessage);
        if (target == null) {
            target = getLayoutInflater().inflate(R.layout.text_fullscreen_view, null);
            int idRes = ResourceConverter.convertId(R.string.ja_myAbstractsNeedInternet);
            ((TextView) target).setText(idRes);
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            target.setLayoutParams(param);
            LinearLayout topLayout = findViewById(R.id.topLayout);
            topLayout.addView(target);
        }
        target.setVisibility(View.VISIBLE);
    }

    private void showNetworkDisconnectDialog() {
        final String title = getString(ResourceConverter.convertId(R.string.ja_errorTitle));
        final String messageText = getString(ResourceConverter.convertId(R.string.ja_noConnectNetwork));
        // Kept in Dialog_ so onDestroy can dismiss it.
        Dialog_ = Common.showAlertDialog(this,
                title, messageText);
    }

    private void showNotPasswordEnteredAllEndai() {
        final String title = getString(ResourceConverter.convertId(R.string.ja_confirmation));
        // The program-tab label is inserted into the message format.
        final String endai = ResourceConverter.convertString(this, 5, R.string.ja_programTab);
        final String messageText = getString(ResourceConverter.convertId(R.string.ja_notPasswordEnteredAllEndai), endai);
        Dialog_ = Common.showAlertDialog(this,
                title, messageText);
    }

    private void showNoBookmarkAbstract() {
        final String title = getString(ResourceConverter.convertId(R.string.ja_confirmation));
        final String messageText = getString(ResourceConverter.convertId(R.string.ja_noBookmarkAbstract));
        Dialog_ = Common.showAlertDialog(this,
                title, messageText);
    }

    private void showNotPasswordEnterdAndNoBookmarkAbstract() {
        final String title = getString(ResourceConverter.convertId(R.string.ja_confirmation));
        // Same label insertion as showNotPasswordEnteredAllEndai, with the message used when no
        // bookmark has a passed password.
        final String endai = ResourceConverter.convertString(this, 5, R.string.ja_programTab);
        final String messageText = getString(ResourceConverter.convertId(R.string.ja_notPasswordEnterdAndNoBookmarkAbstract), endai);
        Dialog_ = Common.showAlertDialog(this,
                title, messageText);
    }

    /**
     * My抄録のURLを取得
     *
     * @param context コンテキスト
     * @return URL
     */
    public static String getMyAbstractsUrl(Context context) {
        // Builds <suburi of post URL>/search/bookmark_program_list_i/[eng/]/?uid=<uid>, where eng
        // is added for any language mode other than Japanese and appendPath("") adds the trailing
        // slash. For uid 42 in English mode the result ends in
        // "/search/bookmark_program_list_i/eng/?uid=42". An empty user id or post URL returns "".
        String uid = SysLogin.getUserId(context);
        if (StringUtils.isEmpty(uid)) {
            return "";
        }
        String baseUrl = SysSettei.getPostUrl(context);
        if (StringUtils.isEmpty(baseUrl)) {
            return "";
        }
        Uri uri = Uri.parse(baseUrl);
        Uri.Builder subPart = ContentRUtils.suburi(uri, 0).buildUpon();
        subPart.appendPath("search")
                .appendPath("bookmark_program_list_i");

        if (ResourceConverter.LANGUAGE_MODE != ResourceConverter.LANGUAGE_MODE_JA) {
            subPart.appendPath("eng");
        }

        subPart.appendPath("")
                .appendQueryParameter("uid", uid);

        return subPart.build().toString();
    }

    private void startPdfDownload(String downloadUrl) {
        // Any running download is cancelled first, so its result is never shown over the new one.
        if (mTask != null) {
            mTask.cancel();
        }
        mTask = new HttpFileDownloadAsync(new HttpAsyncCallback<File>() {
            @Override
            public void onCancelled(HttpResult<File> result, int sessionId) {
                MyScheProgressDialog.dismiss(mProgressDialog);
            }

            @Override
            public void onComplete(HttpResult<File> result, int sessionId) {
                MyScheProgressDialog.dismiss(mProgressDialog);
                // A task cancelled through the progress dialog has its result dropped here instead
                // of being shown.
                if (mTask != null && mTask.isCancel()) {
                    return;
                }
                postDownPdf(result);
            }
        });
        MyScheduleApplication application = (MyScheduleApplication) getApplication();
        int sessionId = mTask.downloadToExternalWorkDir(MyAbstractOneActivity.this,
                downloadUrl, application.executor, application.mainHandler);
        // The progress dialog appears only when downloadToExternalWorkDir returns 0; cancelling
        // that dialog cancels mTask.
        if (sessionId == 0) {
            mProgressDialog = MyScheProgressDialog.show(this,
                    MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING,
                    true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (mTask != null) {
                                mTask.cancel();
                            }
                        }
                    });
        }
    }

    /**
     * A null result or one carrying an exception shows the download error; otherwise a non-null
     * file is opened, and a result with neither shows nothing.
     */
    private void postDownPdf(HttpResult<File> result) {
        if (result == null) {
            UiUtils.showPdfDownErrEvent(this);
            return;
        }
        if (result.mException != null) {
            UiUtils.showPdfDownErrEvent(this);
        } else if (result.mData != null) {
            UiUtils.showPdfFromEvent(this, result.mData);
        }
    }
}
