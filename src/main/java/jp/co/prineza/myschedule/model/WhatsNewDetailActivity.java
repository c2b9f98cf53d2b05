/*
 * Shows a news entry or information page in a WebView, choosing the source from the launch extras.
 * onCreate reads the mode and title, then takes one of two paths: a URL extra loads directly,
 * while a news ID starts a fetch of the news list. onPostNewsGet finds the matching entry, and
 * showContentOrTitleScreen either loads it or renders a local HTML template whose app-open link
 * leads to showSite. Taps inside the page are intercepted and routed to questionnaire or document
 * screens, optionally behind a password dialog, or to an external viewer. The lifecycle methods
 * pause, resume and tear down the single WebView, the fetch and download tasks and the fullscreen
 * client.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.asynctask.NewsGetAsync;
import jp.co.prineza.myschedule.common.FullScreenWebChromeClient;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnNewsRead;
import jp.co.prineza.myschedule.dto.New;
import jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.GakkaiPasswordChecker;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpFileDownloadAsync;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.service.MyFirebaseMessagingService;

public class WhatsNewDetailActivity extends AppVerCheckBaseActivity {

	// インテントKey "cmsInformation"：モード "url"：ページURL "informationTitle"：タイトル(任意)
	public static final String CMS_INFORMATION = "cmsInformation";
	public static final String INTENT_URL = "url";
	public static final String INTENT_INFORMATION_TITLE = "informationTitle";
	/**
	 * Values stored under CMS_INFORMATION; the mode only changes which wording
	 * showNoNewsRegistration and showCanNotGetNews choose.
	 */
	public static final int MODE_WHATSNEW = 0;
	public static final int MODE_INFORMATION = 1;

	/**
	 * Current PDF download; startPdfDownload cancels it before replacing it, and onDestroy cancels
	 * it.
	 */
	private HttpFileDownloadAsync mTask;
	/**
	 * Shared by the news fetch and the PDF download; it is shown only when a request call returns
	 * 0, and every callback of both tasks dismisses it.
	 */
	private MyScheProgressDialog mProgressDialog;
	private MyScheduleApplication mMyApp;
	private NewsGetAsync mNewsGetTask;

	/**
	 * Header title taken from the intent or the localized detail label; showSite puts it back
	 * after showNotificationTitleScreen overwrote the header.
	 */
	private CharSequence mTitle;
	/**
	 * Integer.MAX_VALUE means no news ID extra was supplied.
	 */
	private int mNewsId;
	/**
	 * Created by webViewInit and kept so onPause can leave fullscreen video and onDestroy can
	 * release it.
	 */
	private FullScreenWebChromeClient mFSWebChromeClient = null;
	private int mMode = MODE_WHATSNEW;
	/**
	 * Lets webViewInit configure the WebView once, even when showContents and
	 * showNotificationTitleScreen both run.
	 */
	private boolean mIsWebViewInitialized = false;


	//====================================================================================
	//  メイン　Intent
	//====================================================================================

	/**
	 * インフォメーションスクリーンの起動用Intentを生成する関数
	 *
	 * @param callerActivity 起動元のコンテキスト
	 * @param url ページURL
	 * @param title タイトル
	 * @return 「成功：適切なIntent」or「失敗：null」
	 */
	public static Intent createInformationIntent(Context callerActivity, String url, CharSequence title){
		// Returns null for a missing context or empty URL, because onCreate only loads directly
		// when the URL extra is non-empty.
		if(callerActivity == null){
			return null;
		}else if(StringUtils.isEmpty(url)){
			return null;
		}
		Intent intent = new Intent(callerActivity, WhatsNewDetailActivity.class);
		intent.putExtra(CMS_INFORMATION, WhatsNewDetailActivity.MODE_INFORMATION);
		intent.putExtra(INTENT_URL, url);
		// A null title is stored as empty, so onCreate finds a non-null extra and shows an empty
		// header instead of the default detail label.
		if(title == null) {
			title = "";
		}
		intent.putExtra(INTENT_INFORMATION_TITLE, title);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_new_detail);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());
		mMyApp = (MyScheduleApplication)getApplication();
		// Defaults to MODE_WHATSNEW when the extra is absent.
		mMode = getIntent().getIntExtra(CMS_INFORMATION, MODE_WHATSNEW);
		mTitle = getIntent().getCharSequenceExtra(INTENT_INFORMATION_TITLE);
		if(mTitle == null){
			mTitle = getText(ResourceConverter.convertId(R.string.ja_detail));
		}
		setHeader(mTitle);

		// Without a connection nothing is requested and the error view replaces the WebView.
		if(!Common.isConnected(this)){
			showNoConnection();
		}else {
			String url = getIntent().getStringExtra(INTENT_URL);
			// A non-empty URL extra takes priority over any news ID.
			if (url != null && !url.isEmpty()) {
				showContents(url);
			} else {
				// Without a URL the page comes from a news entry; the MAX_VALUE default means no
				// ID was passed, and that is shown as no news registered.
				mNewsId = getIntent().getIntExtra(MyFirebaseMessagingService.INTENT_NEWS_ID, Integer.MAX_VALUE);
				if (mNewsId == Integer.MAX_VALUE) {
					showNoNewsRegistration();
				} else {
					// The whole news list is fetched from the configured file URL and searched for
					// mNewsId in onPostNewsGet.
					String whatsNewUrl = SysSettei.getWhatsNewFileUrl(this);
					requestNewsGet(whatsNewUrl);
				}
			}
		}

	}

	/**
	 * Runs the fetch on the application executor, with callbacks posted through its main handler.
	 * A nonzero return from request means no dialog is shown. Only completion goes on to
	 * onPostNewsGet; cancellation just dismisses the dialog.
	 */
	private void requestNewsGet(String url){
		mNewsGetTask = new NewsGetAsync(new HttpAsyncCallback<News>() {
			@Override
			public void onCancelled(HttpResult<News> result, int id) {
				MyScheProgressDialog.dismiss(mProgressDialog);
			}

			@Override
			public void onComplete(HttpResult<News> result, int id) {
				MyScheProgressDialog.dismiss(mProgressDialog);
				onPostNewsGet(result);
			}
		});
		if(mNewsGetTask.request(url, mMyApp.executor, mMyApp.mainHandler, 0)== 0) {
			mProgressDialog = MyScheProgressDialog.show(this, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
		}
	}

	/**
	 * Activityのライフサイクルメソッド<br>
	 * 当メソッドでWebViewをリジュームする。
	 */
	@Override
	protected void onResume(){
		// Resumes the WebView before super, mirroring onPause, which pauses it before super.
		WebView webView = findViewById(R.id.webView);
		if(webView!=null) {
			webView.onResume();
		}
		super.onResume();
	}

	/**
	 * Activityのライフサイクルイベント<br>
	 * 当メソッドでWebViewをポーズする。
	 */
	@Override
	protected void onPause() {
		// Fullscreen video is exited before the WebView is paused.
		if(mFSWebChromeClient != null){
			mFSWebChromeClient.onHideCustomView();
		}
		WebView webView = findViewById(R.id.webView);
		if (webView!=null) {
			webView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the shared dialog, cancels both tasks and releases the chrome client; the
		// nulls let later checks such as mTask != null treat them as gone.
		super.onDestroy();
		MyScheProgressDialog.dismiss(mProgressDialog);
		mProgressDialog = null;
		if (mNewsGetTask != null){
			mNewsGetTask.cancel();
			mNewsGetTask = null;
		}
		if(mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		if(mFSWebChromeClient != null){
			mFSWebChromeClient.onDestroy();
			mFSWebChromeClient = null;
		}
		mMyApp = null;
	}

	/**
	 * Null or failed result gives the cannot-get message. With data, the first entry whose ID
	 * equals mNewsId is shown; if none matches, the no-news message appears. For example, list IDs
	 * 3 and 7 with mNewsId 7 show entry 7, while mNewsId 9 shows no-news.
	 */
	private void onPostNewsGet(HttpResult<News> result){
		if(result == null || result.mException !=null){
			showCanNotGetNews();
			return;
		}
		if(result.mData!= null){
			List<New> list = result.mData.getList();
			for(New data : list){
				if(data.getId() == mNewsId){
					showContentOrTitleScreen(data);
					return;
				}
			}
			showNoNewsRegistration();
		}else {
			showCanNotGetNews();
		}
	}

	/**
	 * Rejects entries whose detail URL is empty or has no host. PDFs, images and hosts lacking the
	 * fixed domain substring get the local title screen; other URLs load in the WebView.
	 */
	private void showContentOrTitleScreen(New news){
		String detailUrl = news.getDetailUrl();
		Uri uri = Uri.parse(detailUrl);
		if(StringUtils.isEmpty(detailUrl) || uri.getHost() == null){
			showNoNewsRegistration();
			return;
		}
		if(!Common.isConnected(this)){
			showNoConnection();
			return;
		}
		if(FileUtils.isPdf(detailUrl) || FileUtils.isImageFile(detailUrl) || !uri.getHost().contains("micenavi.jp")){
			showNotificationTitleScreen(news);

		}else {
			showContents(detailUrl);
		}
		// The entry is marked read under mNewsId only when it has an update value, and never after
		// the early returns above.
		String update = news.getUpdate();
		if(!StringUtils.isEmpty(update)){
			TrnNewsRead.setRead(this, mNewsId, update);
		}
	}


	/**
	 * Reached from the title screen's app-open link, with the same host and connection checks as
	 * showContentOrTitleScreen. A PDF on plain http goes to an external viewer and this screen
	 * finishes; any other PDF, for example https, is downloaded and then shown. Non-PDF URLs
	 * outside the domain go to an external viewer, while URLs inside it load here and get the
	 * header title restored.
	 */
	private void showSite(String detailUrl){
		Uri uri = Uri.parse(detailUrl);
		if(StringUtils.isEmpty(detailUrl) || uri.getHost() == null){
			showNoNewsRegistration();
			return;
		}
		if(!Common.isConnected(this)){
			showNoConnection();
			return;
		}

		if(FileUtils.isPdf(detailUrl)){
			if("http".equals(uri.getScheme())){
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				finish();
			}else {
				startPdfDownload(detailUrl);
			}
		}else {
			if(!uri.getHost().contains("micenavi.jp")){
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				finish();
			}else {
				showContents(detailUrl);
				TextView titleTv = findViewById(R.id.headertitle);
				titleTv.setText(mTitle);
			}
		}
	}


	/**
	 * Colors the header, wires the left icon to home, sets the title and hides the right icon with
	 * INVISIBLE, so it still occupies layout space.
	 */
	private void setHeader(CharSequence title) {
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

		ImageView back = findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, back);

		TextView tv = findViewById(R.id.headertitle);
		tv.setText(title);

		View info = findViewById(R.id.headerrighticon);
		info.setVisibility(View.INVISIBLE);
	}

	/**
	 * WebViewに各オプションをセットした後、URLを読み込ませる。
	 */
	private void showContents(String url){
		// Initialization runs at most once per activity; see mIsWebViewInitialized.
		webViewInit();
		WebView webView = findViewById(R.id.webView);
		// Both overloads, the string one for older API levels and the request one for newer,
		// funnel into urlLoading. It always returns true, so the WebView never follows a link
		// itself.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(
					final WebView view,
					final String urlString) {
				return urlLoading(view, urlString);
			}

			@Override
			public boolean shouldOverrideUrlLoading(
					final WebView view,
					final WebResourceRequest request) {
				Uri uri = request.getUrl();
				return urlLoading(view, uri.toString());
			}

			private boolean urlLoading(
					final WebView view,
					final String urlString) {
				Intent intent;
				Uri uri = Uri.parse(urlString);
				// Questionnaire links open the enquete screen; document links open the document
				// screen; every other link goes to an external ACTION_VIEW handler.
				if (equalsEnqueteUrl(uri)) {
					intent = EventDocdownEnqueteActivity.createEventEnqueteIntent(view.getContext());
				} else if (equalsDocumentUrl(uri)) {
					// Stays null in the password case because the dialog's pass callback starts
					// the document screen itself; an invalid password or cancel does nothing.
					intent = null;
					if(SysGakkaiSettei.flagsContains(WhatsNewDetailActivity.this, "informationboard_password_enable")){
						GakkaiPasswordChecker checker = new GakkaiPasswordChecker(WhatsNewDetailActivity.this,
								Gakkai.getMinPkMstGakkai(getApplicationContext()), R.string.ja_passwordErrorTitle);
						checker.setDialogInterfaceOnClickListener(new AlertDialogOnPasswordListener() {
							@Override
							public void onDialogPasswordPassed() {
								Intent intent = EventDocdownEnqueteActivity.createEventDocumentIntent(view.getContext());
								if(intent != null){
									WhatsNewDetailActivity.this.startActivity(intent);
								}
							}

							@Override
							public void onDialogPasswordInvalid() {

							}
							@Override
							public void onDialogNegativeClick() {

							}
						});
						checker.showPasswordCheckDialog();
					}else {
						intent = EventDocdownEnqueteActivity.createEventDocumentIntent(view.getContext());
					}
				} else {
					intent = new Intent(Intent.ACTION_VIEW, uri);
				}
				if(intent != null){
					startActivity(intent);
				}
				return true;
			}
		});
		webView.loadUrl(New.addUIDToUrl(this, url));
	}

	/**
	 *　WebViewで動画を再生する時のフルスクリーン設定をする。
	 * @param flag 「true : フルスクリーン」or「false : 通常」
	 */
	private void toggleFullScreen(boolean flag){
		// Hides the body with INVISIBLE while fullscreen and toggles the status bar to match;
		// nothing happens if the body view is missing.
		View view = findViewById(R.id.bodylayout);
		if (view == null) {
			return;
		}
		if (flag) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);

		}
		MyCompatUtils.toggleStatusBarVisibility(this, flag);
	}



	/**
	 * MICENAVIのURLか判定する。
	 */
	private static boolean equalsMicenaviHost(Uri uri){
		// Matches only http or https with exactly this host string, so the same domain without the
		// www prefix returns false.
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if(("http".equals(scheme) || "https".equals(scheme))
				&&"www.micenavi.jp".equals(host)){
			return true;
		}
		return false;
	}
	private static boolean equalsEnqueteUrl(Uri uri) {
		if(!equalsMicenaviHost(uri)){
			return false;
		}
		// Only the first path segment decides; a path beginning with app-questionnaire matches,
		// and an empty path returns false.
		List<String> path = uri.getPathSegments();
		if (path != null && !path.isEmpty()) {
			return "app-questionnaire".equals(path.get(0));
		}
		return false;
	}
	private static boolean equalsDocumentUrl(Uri uri){
		if(!equalsMicenaviHost(uri)){
			return false;
		}
		// Same rule as equalsEnqueteUrl, with app-document as the first segment.
		List<String> path = uri.getPathSegments();
		if (path != null && !path.isEmpty()) {
			return "app-document".equals(path.get(0));
		}
		return false;
	}


	/**
	 * ネットワーク未接続エラーメッセージを表示する。
	 */
	private void showNoConnection(){
		String errorMessage = getString(ResourceConverter.convertId(R.string.ja_noConnectNetwork));
		showError(errorMessage);
	}

	private void showNoNewsRegistration(){
		// MODE_INFORMATION picks the information wording; any other mode picks the news wording.
		int res = (mMode == MODE_INFORMATION) ? R.string.ja_noInformation : R.string.ja_noNews;
		String errorMessage = getString(ResourceConverter.convertId(res));
		showError(errorMessage);
	}

	private void showCanNotGetNews(){
		// Same mode choice as showNoNewsRegistration, for a failed or empty fetch.
		int res = (mMode == MODE_INFORMATION) ? R.string.ja_canNotGetInformation : R.string.ja_canNotGetNews;
		String errorMessage = getString(ResourceConverter.convertId(res));
		showError(errorMessage);
	}

	/**
	 * エラーメッセージを表示する。
	 */
	private void showError(String message) {
		// Removes the WebView from layout and shows the message. The first call inflates the
		// ViewStub; later calls that find the errorMessage view only update its text and make it
		// visible.
		findViewById(R.id.webView).setVisibility(View.GONE);
		View fullscreenView = findViewById(R.id.errorMessage);
		if (fullscreenView == null) {
			ViewStub vs = this.findViewById(R.id.viewStub);
			fullscreenView = vs.inflate();
			if (fullscreenView != null) {
				TextView tv = (TextView) fullscreenView;
				tv.setText(message);
			}
		} else {
			TextView tv = (TextView) fullscreenView;
			tv.setText(message);
			fullscreenView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Cancels any earlier download before replacing mTask. Cancelling the dialog cancels the task,
	 * and onComplete skips postDownPdf once the task reports it was cancelled.
	 */
	private void startPdfDownload(String url){
		if (mTask != null) {
			mTask.cancel();
		}
		mTask = new HttpFileDownloadAsync(new HttpAsyncCallback<File>() {
			@Override
			public void onCancelled(HttpResult<File> result, int requestCode) {
				MyScheProgressDialog.dismiss(mProgressDialog);
			}

			@Override
			public void onComplete(HttpResult<File> result, int requestCode) {
				MyScheProgressDialog.dismiss(mProgressDialog);
				if (mTask != null && mTask.isCancel()) {
					return;
				}

				postDownPdf(result);
			}
		});
		if (mTask.downloadToExternalWorkDir(this, url, mMyApp.executor, mMyApp.mainHandler) == 0) {
			mProgressDialog = MyScheProgressDialog.show(this, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING,
					true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dlg) {
					if (mTask != null) {
						mTask.cancel();
					}
				}
			});
		}
	}

	/**
	 * A null or failed result shows the PDF error. With a file, the screen finishes only if
	 * showPdfFromEvent returns true. A result with neither data nor exception does nothing.
	 */
	private void postDownPdf(HttpResult<File> result){
		if(result != null){
			if(result.mException != null){
				UiUtils.showPdfDownErrEvent(this);
			}else if(result.mData != null){
				if(UiUtils.showPdfFromEvent(this, result.mData)){
					finish();
				}
			}
		}else {
			UiUtils.showPdfDownErrEvent(this);
		}
	}

	/**
	 *　お知らせ画像＆リンク画面処理
	 */
	private void showNotificationTitleScreen(final New record){
		//タイトルセット
		TextView titleTv = findViewById(R.id.headertitle);
		// Overwrites the header with the notification label but leaves mTitle untouched, so
		// showSite can restore it.
		titleTv.setText(ResourceConverter.convertId(R.string.ja_notification));
		webViewInit();

		// WebView取得
		final WebView webView = findViewById(R.id.webView);
		// Only the exact URL app-open: acts, calling showSite with the entry's detail URL; all
		// other navigation is swallowed.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(
					final WebView view,
					final String urlString) {
				return urlLoading(view, urlString);
			}

			@Override
			public boolean shouldOverrideUrlLoading(
					final WebView view,
					final WebResourceRequest request) {
				Uri uri = request.getUrl();
				return urlLoading(view, uri.toString());
			}

			private boolean urlLoading(
					final WebView view,
					final String urlString) {
				if ("app-open:".equals(urlString)) {
					showSite(record.getDetailUrl());
				}
				return true;
			}
		});
		// Fills the bundled information.html placeholders. A null title becomes empty, and LANG is
		// ja only in Japanese mode, en otherwise.
		Map<String, String> replaceWords = new HashMap<>();
		String title = record.getTitle();
		if(title == null){
			title = "";
		}
		replaceWords.put("{TITLE}", title);
		replaceWords.put("{URL}", record.getDetailUrl());
		String lang = ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA ? "ja" : "en";
		replaceWords.put("{LANG}", lang);
		String rowData = FileUtils.getReplacedAssetFile(getApplicationContext(), "information.html", replaceWords);
		// If the template cannot be produced, the WebView stays unloaded and no error view is
		// shown.
		if(rowData == null){
			return;
		}
		// The base URL is the asset image folder, so relative image references in the template
		// resolve there; about:blank is the history URL.
		webView.loadDataWithBaseURL(FileUtils.getAssetsImgUrl()+ File.separator, rowData, "text/html", "UTF-8", "about:blank");

	}


	/**
	 * Enables zoom without on-screen controls, a wide viewport fitted to the width, JavaScript,
	 * full-size layout params and a cleared cache. It then installs a chrome client whose
	 * fullscreen hooks call toggleFullScreen.
	 */
	private void webViewInit(){
		if(mIsWebViewInitialized){
			return;
		}

		final WebView webView = findViewById(R.id.webView);
		MyCompatUtils.setWebViewVerticalScrollbarOverlay(webView);
		MyCompatUtils.setWebviewForceDark(webView, this);

		//ズーム設定
		webView.getSettings().setBuiltInZoomControls(true);
		//ズームコントロールを非表示
		webView.getSettings().setDisplayZoomControls(false);
		// WEBページをブラウザに合わせるように縮小させる設定
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		//JavaScriptの許可
		webView.getSettings().setJavaScriptEnabled(true);

		// レイアウトアルゴリズムをNORMALに設定
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		webView.clearCache(true);

		// フルスクリーン表示用レイアウト
		ViewGroup videplayerLayout = findViewById(R.id.videoLayout);
		mFSWebChromeClient = new FullScreenWebChromeClient(webView, videplayerLayout) {
			@Override
			protected void onShowFullScreen() {
				toggleFullScreen(true);
			}

			@Override
			protected void onHideFullScreen() {
				toggleFullScreen(false);
			}
		};
		webView.setWebChromeClient(mFSWebChromeClient);
		mIsWebViewInitialized = true;
	}
}
