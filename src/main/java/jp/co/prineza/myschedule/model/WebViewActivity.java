/*
 * Shows a bundled HTML page in a WebView after filling its placeholders (offline notice, web-link
 * toggle, society name, server URL, font size) and rewriting the venue access links so they open
 * in a new instance of this screen. A WebViewClient routes each link by scheme: to external apps,
 * the browser, a maps activity, the mailer, the dialer, or in-app screens, with an optional
 * password gate for the documents tab. PDFs over https are downloaded in the background; mTask and
 * mProgressDialog hold that download's state between startPdfDownload, its callbacks and
 * onDestroy. Font-size changes reach the loaded page through doToModifyFont, which runs a script
 * rather than reloading.
 */
package jp.co.prineza.myschedule.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.GakkaiPasswordChecker;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpFileDownloadAsync;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * HTMLディレクトリ内の静的ページをWebViewで表示する
 * ページ内のリンクはスキームに応じて外部アプリ、ブラウザ、アプリ内画面で開く。
 */
public class WebViewActivity extends AppVerCheckBaseActivity implements FontCallbackInterface {

    /**
     * モード切替用の数値
     */
    private static final String INTENT_MODE = "mode";

    /**
     * ヘッダーに表示するタイトル
     */
    private static final String INTENT_TITLE = "title";

    /**
     * 読み込むHTMLファイル名
     */
    private static final String INTENT_FILE = "file";

    /**
     * helpを見るためのモード(Intent)
     */
    public static final int MODE_HELP = 1;

    /**
     * Read from the intent in onCreate before setHeader runs; stays 0 when the intent carries no
     * mode (three-argument createIntent or linkTo), which hides the header's right icon.
     */
    private int mMode;

    /**
     * フォントサイズ変更用＞FontUtilクラス
     */
    private FontUtil FontUtil_ = null;

    /**
     * Set only when a download actually started; dismissed in both download callbacks and in
     * onDestroy.
     */
    private MyScheProgressDialog mProgressDialog;

    /**
     * The latest PDF download; starting a new one cancels the previous task, and onDestroy cancels
     * whatever is left.
     */
    private HttpFileDownloadAsync mTask;

    /**
     * Created in onCreate; doToModifyFont checks it for null before running a script on it.
     */
    private WebView webView_;

    /**
     * モード指定ありのインテントを作成
     * @param context コンテキスト
     * @param menuTitle ヘッダ表示に使う表示メニュー名称
     * @param fileName Webページとして表示するファイル名
     * @param mode モード数値
     * @return intent
     */
    public static Intent createIntent(Context context, String menuTitle, String fileName, int mode) {
        // Carries the mode extra, so passing MODE_HELP makes setHeader show the right-hand icon
        // that opens IntroductionActivity.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(INTENT_MODE, mode);
        intent.putExtra(INTENT_TITLE, menuTitle);
        intent.putExtra(INTENT_FILE, fileName);
        return intent;
    }

    /**
     * モード指定なしのインテントを作成
     * @param context コンテキスト
     * @param menuTitle ヘッダ表示に使う表示メニュー名称
     * @param fileName Webページとして表示するファイル名
     * @return intent（タイトルまたはファイル名がnullの場合はnull）
     */
    public static Intent createIntent(Context context, String menuTitle, String fileName) {
        // Both the title and the file name are required; when either is null, null is returned
        // instead of an intent, so callers must check before starting it.
        if(menuTitle != null && fileName != null) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(INTENT_TITLE, menuTitle);
            intent.putExtra(INTENT_FILE, fileName);
            return intent;
        } else {
            return null;
        }
    }

    // ===================================================================
    // ライフサイクル関連
    // ===================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // UI 作成
        setContentView(R.layout.general_info);

        // 言語設定処理
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());

        // タイトル背景色
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.LinearLayout03));

        // フォントサイズ変更用＞フォントサイズ変更用処理
        // 変更ボタンセット
        FontUtil_ = new FontUtil(this, (ImageView) findViewById(R.id.small), (ImageView) findViewById(R.id.large));

        // Intentからパラメータ取得
        Bundle bundle = getIntent().getExtras();
        // Empty defaults are kept when the intent has no extras, so the header is blank and an
        // empty name is passed to readFromHtmlDir.
        String headerTitle ="";
        String showFileName = "";
        if (bundle != null) {
            headerTitle = bundle.getString(INTENT_TITLE);
            showFileName = bundle.getString(INTENT_FILE);
            mMode = bundle.getInt(INTENT_MODE);
        }

        // ヘッダの設定
        setHeader(headerTitle);

        // HTMLファイルを読み込み、ネット未接続の場合はメッセージを埋め込む
        String html = FileUtils.readFromHtmlDir(this, showFileName);
        // Offline, the placeholder becomes a bordered notice built from the localized string;
        // online it is removed so the raw token never shows.
        if (!Common.isConnected(this)) {
            html = html.replace("{INTERNET_MESSAGE}", "<div style='width:100%;height:100px;border:solid 1px #999999;text-align:center;padding-top:80px;'>" + getString(ResourceConverter.convertId(R.string.ja_mapNeedInternet)) + "</div>");
        } else {
            html = html.replace("{INTERNET_MESSAGE}", "");
        }
        // myschedule_ja.htmlの場合はWEB連携ボタンの表示を切り替える
        String myScheduleJa = ResourceConverter.convertFile("myschedule_ja.html");
        // The comparison uses the language-converted name, so only the current language's variant
        // of that page gets its {RENKEI} token set to box or none, which shows or hides the
        // web-link section.
        if(myScheduleJa.equals(showFileName)) {
            if (isWebVersion(this)){
                html = html.replace("{RENKEI}","box");
            } else {
                html = html.replace("{RENKEI}","none");
            }
        }

        // 学会名を埋め込む
        String hedding = ResourceConverter.getGakkaiName(this);
        // A null name or URL is turned into an empty string, so each token is always removed from
        // the page rather than left in place.
        html = html.replace("{SOCIETY_TITLE}",hedding != null ? hedding : "");

        // WEB連携先のURLを埋め込む
        String url = getMyScheduleServerUrl();
        html = html.replace("{WEBRENKEIURL}",url != null ? url : "");

        // 会場アクセスページへのリンクはアプリ内のWebViewActivityで開く
        html = html.replaceAll("href=\"access_01.html\"", "href=\"access_01.html\" onclick=\"Android.linkTo('access_01.html','会場');return false;\"");
        html = html.replaceAll("href=\"access_02.html\"", "href=\"access_02.html\" onclick=\"Android.linkTo('access_02.html','会場');return false;\"");
        html = html.replaceAll("href=\"access_03.html\"", "href=\"access_03.html\" onclick=\"Android.linkTo('access_03.html','会場');return false;\"");
        html = html.replaceAll("href=\"access_04.html\"", "href=\"access_04.html\" onclick=\"Android.linkTo('access_04.html','会場');return false;\"");

        // フォントサイズ未設定の場合はDBの値を保存する
        if (MyFontSize.getFontSize(getApplicationContext()) == 0) {
            // A stored size of 0 means none has been saved yet; the font_size of the sys_settei
            // row whose key is 3 is then copied into MyFontSize once, so later loads skip this
            // query.
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.query("sys_settei", new String[] {"font_size"}, "pk_sys_settei=3", null, null,
                    null, null);
            c.moveToNext();
            MyFontSize.saveFontSize(getApplicationContext(), c.getInt(0));
            c.close();
            db.close();
        }

        String size = Integer.toString(MyFontSize.getFontSize(this));
        // Every FONTSIZE token in the page gets the stored number; for example a stored size of 16
        // turns each token into 16.
        html = html.replaceAll("FONTSIZE", size);

        // WebViewを作成してLinearLayoutに挿入する
        LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout02);
        webView_ = new WebView(this);
        MyCompatUtils.setWebViewVerticalScrollbarOverlay(webView_);

        // WebViewダークモード対応
        MyCompatUtils.setWebviewForceDark(webView_, this);

        // JavaScript is needed for the injected onclick handlers and the script run by
        // doToModifyFont; file access is enabled on the same settings object.
        webView_.getSettings().setJavaScriptEnabled(true);
        webView_.getSettings().setAllowFileAccess(true);
        webView_.addJavascriptInterface(new JavaScriptInterface(this), "Android");
        // Every shouldOverrideUrlLoading result comes from urlLoading: true means the link was
        // handled here, false lets the WebView load it itself.
        webView_.setWebViewClient( new WebViewClient(){
            /**
             * 従来WebView用読み込み処理
             * @param view
             * @param url リクエストURL
             * @return true の場合WebViewでは読み込まない
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return urlLoading(view, url);
            }

            /**
             * WebResourceRequest版の読み込み処理
             * @param view
             * @param request リクエスト
             * @return true の場合WebViewでは読み込まない
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return urlLoading(view, request.getUrl().toString());
            }

            // Routes a link by scheme, using the last path segment as the file name for the PDF
            // and image checks.
            private boolean urlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String fileName = uri.getLastPathSegment();

                String scheme = uri.getScheme();
                // Links without a scheme are treated as bundled files; anything that is neither a
                // PDF nor an image falls through to the WebView.
                if(scheme == null || scheme.length() == 0){
                    // スキームなしのリソースファイル
                    // PDFかイメージファイルか判定
                    return showLocalFiles(fileName);
                } else if (scheme.equals("http") || scheme.equals("https")) {
                    // PDFs are never loaded by the WebView: over http the URL goes straight to an
                    // external viewer, over https the file is downloaded first and shown by
                    // postDownPdf.
                    if(FileUtils.isPdf(fileName)) {
                        // WebViewで表示できないPDFファイルの場合
                        if(scheme.equals("http")) {
                            // http の場合は外部アプリで開く
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else {
                            // https の場合はDLしてから表示
                            startPdfDownload(url);
                        }
                        return true;
                    } else {
                        // 地図アプリなどを起動
                        if(url.contains("maps.google.com")) {
                            // Any http(s) URL containing maps.google.com goes to showGoogleMap and
                            // is consumed even when no maps activity is found.
                            showGoogleMap(url);
                            return true;
                        } 
                        
                        // ブラウザを起動する
                        showBrowser(url);
                        return true;
                    }
                }
                else if (scheme.equals("mailto")) {
                    // メーラーを起動する
                    startMailApp(uri);
                    return true;
                }
                else if (scheme.equals("tel")) {
                    // 電話アプリを起動する（遷移先は無視）
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }

                    return true;
                }
                else if (scheme.equals("app-questionnaire")) {
                    // 学会アンケートタブを開く
                    Intent intent = EventDocdownEnqueteActivity.createEventEnqueteIntent(view.getContext());
                    startActivity(intent);
                    return true;
                } else if (scheme.equals("app-document")) {
                    // （主催者の文書）タブを開く
                    if (SysGakkaiSettei.flagsContains(
                            WebViewActivity.this,
                            "informationboard_password_enable")) {
                        // 掲示板にパスワードをかけている場合にパスワードチェック処理を動作させる
                        GakkaiPasswordChecker checker =
                                new GakkaiPasswordChecker(
                                        WebViewActivity.this,
                                        Gakkai.getMinPkMstGakkai(getApplicationContext()),
                                        R.string.ja_passwordErrorTitle);
                        checker.setDialogInterfaceOnClickListener(
                                new AlertDialogOnPasswordListener() {
                                    @Override
                                    public void onDialogPasswordPassed() {
                                        // 主催者のタブを開く
                                        Intent intent = EventDocdownEnqueteActivity.createEventDocumentIntent(view.getContext());
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onDialogPasswordInvalid() {
                                        // 処理なし
                                    }

                                    @Override
                                    public void onDialogNegativeClick() {
                                        // 処理なし
                                    }
                                });
                        checker.showPasswordCheckDialog();
                    } else {
                        // 掲示板にパスワードをかけていない場合にはそのまま開く
                        Intent intent = EventDocdownEnqueteActivity.createEventDocumentIntent(view.getContext());
                        startActivity(intent);
                    }
                    // Returns true straight away, even while the password dialog is still open, so
                    // the WebView never tries to load the custom scheme.
                    return true;
                } else {
                    // スキームが上記以外の場合はローカルファイルとして判定する
                    return showLocalFiles(fileName);
                }
            }
        });

        // 画像等のベースURLを指定してデータを読み込む
        String baseUrlImg = FileUtils.getBaseUrlImg(this);
        // The base URL lets relative image and file references in the generated HTML resolve;
        // about:blank is given as the history URL.
        webView_.loadDataWithBaseURL(baseUrlImg, html, "text/html", "utf-8", "about:blank");

        // レイアウト指定（親いっぱいに広げる）
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView_.setLayoutParams(params);
        // LinearLayoutに設定
        layout.addView(webView_);
    }

    // フォントサイズ変更用＞フォント設定
    @Override
    public void onResume() {
        // FontUtil_ is created in onCreate, so it is non-null here.
        super.onResume();
        // フォント設定
        FontUtil_.setFontSize(0);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Dismisses any open progress dialog and cancels a running download, so no callback tries
        // to show a PDF on a destroyed screen.
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = null;
        if(mTask != null) {
            mTask.cancel();
            mTask = null;
        }
    }

    @Override
    public void doToModifyFont() {
        if(webView_ != null){
            // Applies the stored size to the page without reloading it; for example a stored size
            // of 18 builds a script that sets the body's font size to 18 + 'px'.
            String str = String.format("javascript:document.body.style.fontSize=%s + 'px';", Integer.toString(MyFontSize.getFontSize(getApplicationContext())));
            webView_.evaluateJavascript(str, null);
        }
    }

    /**
     * Returns false for anything that is neither a PDF nor an image, which tells urlLoading to let
     * the WebView open it.
     */
    private boolean showLocalFiles(String fileName){
        if(FileUtils.isPdf(fileName)) {
            UiUtils.showResHtmlPdfFromEvent(WebViewActivity.this, fileName);
            return true;
        } else if(FileUtils.isImageFile(fileName)) {
            // 表示可能なイメージファイルなら、同じアプリケーション内で表示する
            showImage(fileName);
            return true;
        }
        return false;
    }

    private void showImage(String fileName){
        // The image is shown in ZuhyoActivity, which receives the file name under the imgFileName
        // extra.
        Intent intent = new Intent(this, ZuhyoActivity.class);
        intent.putExtra("imgFileName", fileName);
        startActivity(intent);
    }

    private void showBrowser(String url){
        Intent intent = UiUtils.createIntentBrowser(url);
        // A null intent from createIntentBrowser is skipped, and a missing browser is ignored.
        if (intent != null){
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e){
            }
        }
    }

    private void showGoogleMap(String url) {
        Intent useIntent = new Intent(Intent.ACTION_VIEW);
        useIntent.setFlags(268436480);
        PackageManager pm = getPackageManager();
 
        useIntent.setData(Uri.parse(url));
              
        // Opens the URL in the first resolved activity whose class name contains
        // com.google.android.maps; when none matches, or the list is null or empty, nothing is
        // started.
        List<ResolveInfo> chooseInfoList = MyCompatUtils.queryIntentActivities(pm, useIntent);
        if(chooseInfoList != null && chooseInfoList.size()>0){
            for (int i=0; i<chooseInfoList.size(); i++) {
                // Google マップのアクティビティで開く
                if (chooseInfoList.get(i).activityInfo.name.indexOf("com.google.android.maps") != -1) {
                    useIntent.setClassName(chooseInfoList.get(i).activityInfo.packageName,
                                  chooseInfoList.get(i).activityInfo.name);
                    startActivity(useIntent);
                    break;
                }
            }
        }
    }

    private boolean startMailApp(Uri uri) {
        return UiUtils.startMailApp(WebViewActivity.this, uri);
    }

    /**
     * my_post_url から最初のパスセグメントまでのURLを取得
     * @return String URL（取得できない場合は空文字）
     */
    private String getMyScheduleServerUrl() {
        // A null or empty post URL, or one without path segments, yields an empty string.
        String postUrl = SysSettei.getPostUrl(WebViewActivity.this);
        if(postUrl != null && !"".equals(postUrl)){
            List<String> segments = Uri.parse(postUrl).getPathSegments();
            String screenId = segments.isEmpty() ? null : segments.get(0);
            if(screenId != null && !"".equals(screenId)) {
                int searchInt = postUrl.indexOf(screenId);
                if(searchInt != -1) {
                    return postUrl.substring(0, Math.min(searchInt + screenId.length() + 1, postUrl.length()));
                }
            }
        }
        // 取得できない場合は空を返す
        return "";
    }

    /**
     * Exposed to page scripts as "Android"; context_ is stored, but linkTo starts the new screen
     * from the outer activity.
     */
    class JavaScriptInterface {
        Context context_;
        JavaScriptInterface(Context context){
            this.context_ = context;
        }

        @JavascriptInterface
        public void linkTo(String name, String title){
            // No mode extra is set, so the opened screen hides its right header icon.
            Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
            intent.putExtra(INTENT_TITLE, title);
            intent.putExtra(INTENT_FILE, name);
            startActivity(intent);
        }
    }

    /**
     * Decides whether onCreate fills the {RENKEI} token with box or none.
     */
    private static boolean isWebVersion(Context context){
        // True only when setting COL_WEB_VERSION_I equals exactly 1.
        return (1 == SysGakkaiSettei.getInt(context, SysGakkaiSettei.COL_WEB_VERSION_I));
    }

    //ヘッダー設定    
    private void setHeader(String headerTitle){
        //背景色設定        
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
        
        // ホームアイコン設定
        ImageView exitHomeImageButton = (ImageView)findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, exitHomeImageButton);        
        
        // ヘッダータイトル設定        
        TextView headerTitleView = (TextView)findViewById(R.id.headertitle);
        headerTitleView.setText(headerTitle);
        
        // ヘッダー右アイコン設定
        ImageView helpImageButton = (ImageView)findViewById(R.id.headerrighticon);
        // Correct only because onCreate reads mMode from the intent before calling setHeader;
        // reversing those steps would always hide the icon.
        if(mMode == MODE_HELP) {
            // 表示してリスナをセット
            helpImageButton.setImageResource(R.drawable.btn_next_selector);
            helpImageButton.setOnClickListener(new View.OnClickListener() {               

                @Override
                public void onClick(View v) {
                    Intent intent = IntroductionActivity.createIntent(WebViewActivity.this,
                            2);
                    startActivity(intent);
                }
            });
        } else {
            // 非表示
            helpImageButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * PDFをバックグラウンドでダウンロードし、完了後に表示する。
     * @param pdfUrl 指定URL
     */
    private void startPdfDownload(String pdfUrl) {
        // 実行中のネットワークタスクをキャンセルする
        if(mTask != null) {
            // A running download is cancelled first, so only one task ever owns mTask and the
            // progress dialog.
            mTask.cancel();
        }
        // A cancelled download only closes the dialog; a completed one closes it and then shows
        // the PDF unless the task was already cancelled.
        mTask = new HttpFileDownloadAsync(new HttpAsyncCallback<File>() {
            @Override
            public void onCancelled(HttpResult<File> result, int requestCode) {
                MyScheProgressDialog.dismiss(mProgressDialog);
            }
            @Override
            public void onComplete(HttpResult<File> result, int requestCode) {
                MyScheProgressDialog.dismiss(mProgressDialog);
                // キャンセル済みの場合は何もしない
                if(mTask != null && mTask.isCancel()) {
                    return;
                }

                // ダウンロードタスクが終了したときはそのデータをもとに
                // PDFの表示をする
                postDownPdf(result);
            }
        });

        // アプリケーション層のexecutorとhandlerを使ってリクエストする
        MyScheduleApplication app = ((MyScheduleApplication) getApplication());

        // A return value of 0 means the download started; only then is the cancelable progress
        // dialog shown, and cancelling it cancels the task, which reports through onCancelled.
        if(mTask.downloadToExternalWorkDir(this, pdfUrl, app.executor, app.mainHandler) == 0) {

            // ダウンロードを開始できた場合のみプログレス表示を行う
            mProgressDialog = MyScheProgressDialog.show(this,
                    MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // キャンセルする際にはタスクをキャンセルするだけ。レスポンスはonCancelledに
                            if(mTask != null) mTask.cancel();
                        }
                    });
        }
    }

    /**
     * ダウンロード結果に応じてPDFを表示、またはエラーを表示する
     */
    private void postDownPdf(HttpResult<File> result){
        // ダウンロードタスクが終了したときはそのデータをもとに
        // PDF表示をする
        if (result != null){
            // An exception or a null result shows the download error; a result with neither an
            // exception nor a file shows nothing.
            if (result.mException != null) {
                // exceptionだったとき
                //Downloadエラー表示
                UiUtils.showPdfDownErrEvent(WebViewActivity.this);
            } else if (result.mData != null){
                //PDF:Download成功
                UiUtils.showPdfFromEvent(WebViewActivity.this, result.mData);
            }
        } else {
            //Downloadエラー表示
            UiUtils.showPdfDownErrEvent(WebViewActivity.this);
        }
    }
}
