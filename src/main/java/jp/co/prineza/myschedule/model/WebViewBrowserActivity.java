/*
 * Shows a web page passed as the launching intent's data inside a WebView screen. The screen has
 * two layouts: a titled header with home and reload buttons, or, for paid seminars, a full-screen
 * view with only a close button. The static createIntent factories pack the URL and option flags
 * into an intent. onCreate reads them back into fields, may append uid/device/lang parameters, and
 * showBody then loads the page or a local error page. The WebViewClient routes each link tap
 * either outside the app (browser, mail, phone, session screen, PDF download) or back into the
 * WebView, recording the latter in ReloadUrl_. Load errors are held in ReceivedErrorMessage_ until
 * the page finishes, then drawn as an HTML message page; the back key walks WebView history before
 * the exit confirmation is used.
 */
package jp.co.prineza.myschedule.model;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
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
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

import jp.co.prineza.myschedule.common.FullScreenWebChromeClient;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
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
import jp.co.prineza.myschedule.view.util.ViewUtils;

public class WebViewBrowserActivity extends AppVerCheckBaseActivity {

	/**
	 * Created lazily from the layout by one of the two setup methods on the first showContents or
	 * showError call; set back to null in onDestroy.
	 */
	private WebView WebView_ = null;

	/**
	 * URL that the reload button and the error retry load again. It starts as the intent data
	 * (empty string when there is none), is replaced by the query-extended form when isUid is set,
	 * and is overwritten by every link the WebView is allowed to open itself.
	 */
	private String ReloadUrl_ = null;
	/**
	 * Pending error text written by receiveError during a load and used once in onPageFinished;
	 * null means the last load had no main-frame error.
	 */
	private String ReceivedErrorMessage_ = null;

	/**
	 * Extra keys shared by the factories and onCreate, so sender and receiver always use the same
	 * strings.
	 */
	private static final String INTENT_KEY_TITLE = "title";
	private static final String INTENT_KEY_BACK_BTN = "backbutton";
	private static final String INTENT_KEY_DARK_MODE = "darkmode";
	private static final String INTENT_KEY_IS_UID = "isUid";
	private static final String INTENT_KEY_IS_LINK_OPEND_BY_BROWSER = "isLinkOpenedByBrowser";
	private static final String INTENT_KEY_IS_VIEWHISTORY = "isViewHistory";
	private static final String INTENT_KEY_IS_FINISH_DIALOG = "isFinishDialog";
	private static final String INTENT_KEY_QA_URL = "qaUrl";
	private static final String INTENT_KEY_IS_PAIDSEMINAR = "isPaidSeminar";

	private MyScheProgressDialog mProgressDialog;
	/**
	 * Current PDF download; a new download cancels it first, and onDestroy cancels it too.
	 */
	private HttpFileDownloadAsync mTask;
	private AlertDialog mConfirmDialog;

	/**
	 * Chrome client that moves full-screen video into videoLayout; pause and the close button call
	 * its onHideCustomView so no video view stays shown.
	 */
	private FullScreenWebChromeClient mFSWebChromeClient = null;

	/**
	 * When false, the back key only shows a toast and is consumed.
	 */
	private boolean mIsBackBtnEnable = true;
	private boolean mIsDarkMode = false;
	/**
	 * When true, showContents loads the URL as given, without the token and QA-URL decoration.
	 */
	private boolean mIsViewHistory;
	/**
	 * When true, every http/https link tap opens in an external browser instead of the WebView.
	 */
	private boolean mIsLinkOpenedByBrowser  = false;
	/**
	 * When true, the back key at the start of history, the close button and the home icon show a
	 * confirmation dialog instead of leaving at once.
	 */
	private boolean mIsFinishConfirm = false;
	/**
	 * Empty string when the extra is missing but other extras are present.
	 */
	private String mQaUrl;
	/**
	 * Last dialog created for a page's JavaScript confirm or alert; dismissed in onDestroy.
	 */
	private AlertDialog mAlertDialog = null;
	/**
	 * Set by the home icon just before the confirmation dialog so that OK returns to MainActivity
	 * instead of just finishing; cleared when the dialog is dismissed.
	 */
	private boolean mIsFromHomeBtnTap = false;

	/**
	 * Selects the full-screen layout, the close button and the reduced WebView setup.
	 */
	private boolean mIsPaidSeminar = false;

	/**
	 * Derives the seminar page URL from the stored post URL. It keeps the part of the URI that
	 * ContentRUtils.suburi returns for the index before the "api" segment, then appends
	 * pages/seminar plus device=appli and the language code, giving a URL ending in
	 * /pages/seminar?device=appli&lang=<code>. The result is an empty string when there is no post
	 * URL, the path has no "api" segment, or suburi returns null.
	 */
	public static String buildCoSeminarUrl(Context context) {
		String url = SysSettei.getPostUrl(context);
		if (StringUtils.isEmpty(url)) {
			url = "";
		} else {
			Uri uri = Uri.parse(url);
			int index = ContentRUtils.indexOfSegment(uri, "api");
			if (index != -1) {
				uri = ContentRUtils.suburi(uri, index - 1);
				if (uri != null) {
					Uri.Builder builder = uri.buildUpon();
					builder.appendPath("pages").appendPath("seminar")
							.appendQueryParameter("device", "appli")
							.appendQueryParameter("lang", ResourceConverter.getLanguageCode());
					url = builder.build().toString();
				} else {
					url = "";
				}
			} else {
				url = "";
			}
		}
		return url;
	}

	/**
	 * Unlike the one-argument form, no path is trimmed or added; device and lang are appended
	 * after any query the URL already has.
	 */
	public static String buildCoSeminarUrl(Context context, String url) {
		Uri uri = Uri.parse(url);
		if(uri != null){
			Uri.Builder builder = uri.buildUpon();
			builder.appendQueryParameter("device", "appli")
					.appendQueryParameter("lang", ResourceConverter.getLanguageCode());
			return builder.build().toString();
		}
		return "";
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_view_browser_view);

		// 言語の設定
		ResourceConverter.setLanguageFromPreferences(this);

		boolean isUid = false;
		String title = null;
		Intent intent = getIntent();

		Uri uri = intent.getData();
		// An empty string here makes showBody skip the progress bar.
		ReloadUrl_ = (uri != null ? uri.toString() : "");

		Bundle extras = intent.getExtras();
		// Without extras, title stays null and every flag keeps its field default.
		if(extras != null){
			title = extras.getString(INTENT_KEY_TITLE);
			if(title == null){
				title = "";
			}
			mIsBackBtnEnable = extras.getBoolean(INTENT_KEY_BACK_BTN, true);
			mIsDarkMode = extras.getBoolean(INTENT_KEY_DARK_MODE, false);
			isUid = extras.getBoolean(INTENT_KEY_IS_UID, false);
			mIsLinkOpenedByBrowser = extras.getBoolean(INTENT_KEY_IS_LINK_OPEND_BY_BROWSER, false);

			// Read through the intent rather than the bundle; both return the same extras.
			mIsFinishConfirm = intent.getBooleanExtra(INTENT_KEY_IS_FINISH_DIALOG, false);
			String qaUrl = intent.getStringExtra(INTENT_KEY_QA_URL);
			mQaUrl = (qaUrl != null ? qaUrl : "");
			mIsViewHistory = intent.getBooleanExtra(INTENT_KEY_IS_VIEWHISTORY, false);

			mIsPaidSeminar = intent.getBooleanExtra(INTENT_KEY_IS_PAIDSEMINAR, false);
		}

		// Paid-seminar mode hides the header and status bar and shows the close button; otherwise
		// the header is filled with the title.
		if(mIsPaidSeminar) {
			toggleFullScreen(true);
			setCloseBtn();
		} else {
			setHeader(title);
		}
		// Must run after the flags are read and before showBody, because it rewrites ReloadUrl_,
		// which showBody loads.
		addQueryToUrlIfNeeded(uri, isUid);
		showBody();
	}

	@Override
	protected void onResume() {
		// Resumes the WebView paused in onPause; in paid-seminar mode full screen is applied
		// again, since returning to the screen can bring the system bars back.
		if(WebView_ != null) WebView_.onResume();
		super.onResume();
		if(mIsPaidSeminar) {
			setFullScreen();
		}
	}
	
	@Override
	protected void onPause() {
		// Leaves any full-screen video before the WebView is paused.
		if(mFSWebChromeClient != null){
			mFSWebChromeClient.onHideCustomView();
		}
		if(WebView_ != null) WebView_.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Teardown: dismiss the progress dialog, cancel a running download, release the chrome
		// client, blank the WebView, then dismiss both dialog kinds.
		MyScheProgressDialog.dismiss(mProgressDialog);
		mProgressDialog =null;

		if(mTask != null) {
			mTask.cancel();
			mTask = null;
		}

		if(mFSWebChromeClient != null){
			mFSWebChromeClient.onDestroy();
			mFSWebChromeClient = null;
		}

		clearWebView();
		WebView_ = null;

		AlertDialogUtils.dismissAlertDialog(mAlertDialog);
		mAlertDialog = null;
		AlertDialogUtils.dismissAlertDialog(mConfirmDialog);
		mConfirmDialog = null;
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		// On API 26 and later the framework calls the two-argument overload, whose super call
		// forwards here. Limiting this path to API 24 and 25 keeps setFullScreen from running
		// twice.
		if(Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25) {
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key order: disabled back shows a toast; otherwise a step back in WebView history
		// consumes the key; at the start of history the confirmation dialog is shown when enabled;
		// anything else falls through to the default handling.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK: {
			if(!mIsBackBtnEnable){
				ViewUtils.showCustomToast(this, ResourceConverter.convertId(R.string.ja_backIsDisabled), Toast.LENGTH_SHORT);
				return true;
			}else if (WebView_ == null || !goBackWebView()) {
				if(mIsFinishConfirm){
					showFinishConfirmDialog();
					return true;
				}
			} else {
				return true;
			}
			break;
		}
		
		default:
			// DO NOTHING
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * The shorter overloads chain into the fuller ones with defaults: back enabled, no dark mode,
	 * no uid, links kept in-app, no confirmation, empty QA URL. The chain returns null for a null
	 * context or URL.
	 */
	public static Intent createIntent(Context context, String url, String title){
		if(context == null || url == null){
			return null;
		}
		return createIntent(context, url, title, true, false);
	}
	
	public static Intent createIntent(Context context, String url, String title, boolean isBackEnable, boolean isDarkMode){
		if(context == null || url == null){
			return null;
		}
		return createIntent(context, url, title, isBackEnable, isDarkMode, false);
	}
	
	public static Intent createIntent(Context context, String url, String title, boolean isBackEnable, boolean isDarkMode, boolean isUid){
		return createIntent(context, url, title, isBackEnable, isDarkMode, isUid, false);
	}
	
	public static Intent createIntent(Context context, String url, String title, boolean isBackEnable, boolean isDarkMode, boolean isUid, boolean isLinkOpenedByBrowser){
		return createIntent(context, url, title, isBackEnable, isDarkMode, isUid, isLinkOpenedByBrowser, false, "");
	}
	
	public static Intent createIntent(Context context, String url, String title, boolean isBackEnable, boolean isDarkMode, boolean isUid, boolean isLinkOpenedByBrowser, boolean isFinishConfirm, String qaUrl){
		if(context == null || url == null){
			return null;
		}
		Intent intent = new Intent(context, WebViewBrowserActivity.class);
		intent.setData(Uri.parse(url));
		intent.putExtra(INTENT_KEY_TITLE, (title == null ? "" : title));
		intent.putExtra(INTENT_KEY_BACK_BTN, (isBackEnable));
		intent.putExtra(INTENT_KEY_DARK_MODE, (isDarkMode));
		intent.putExtra(INTENT_KEY_IS_UID, (isUid));
		intent.putExtra(INTENT_KEY_IS_LINK_OPEND_BY_BROWSER, (isLinkOpenedByBrowser));
		intent.putExtra(INTENT_KEY_IS_FINISH_DIALOG, (isFinishConfirm));
		intent.putExtra(INTENT_KEY_QA_URL, (qaUrl));
		// This variant never opens in view-history mode.
		intent.putExtra(INTENT_KEY_IS_VIEWHISTORY, false);
		return intent;
	}

	/**
	 * Paid-seminar intent: empty title, back always enabled, and the paid-seminar flag set, which
	 * onCreate uses to pick the full-screen layout.
	 */
	public static Intent createpPaidSeminarIntent(Context context, String url, boolean isDarkMode, boolean isUid, boolean isLinkOpenedByBrowser, boolean isFinishConfirm, String qaUrl){
		Intent intent = new Intent(context, WebViewBrowserActivity.class);
		intent.setData(Uri.parse(url));
		intent.putExtra(INTENT_KEY_TITLE, "");
		intent.putExtra(INTENT_KEY_BACK_BTN, true);
		intent.putExtra(INTENT_KEY_DARK_MODE, (isDarkMode));
		intent.putExtra(INTENT_KEY_IS_UID, (isUid));
		intent.putExtra(INTENT_KEY_IS_LINK_OPEND_BY_BROWSER, (isLinkOpenedByBrowser));
		intent.putExtra(INTENT_KEY_IS_FINISH_DIALOG, (isFinishConfirm));
		intent.putExtra(INTENT_KEY_QA_URL, (qaUrl));
		intent.putExtra(INTENT_KEY_IS_VIEWHISTORY, false);
		intent.putExtra(INTENT_KEY_IS_PAIDSEMINAR, true);
		return intent;
	}
	
	/**
	 * Only factory that can set the view-history flag; same null rule as the others.
	 */
	public static Intent createIntent(Context context, String url, String title, boolean isBackEnable, boolean isDarkMode, boolean isUid, 
													boolean isLinkOpenedByBrowser, boolean isFinishConfirm, String qaUrl, boolean isViewHistory) {
		if (context == null || url == null) {
			return null;
		}
		Intent intent = new Intent(context, WebViewBrowserActivity.class);
		intent.setData(Uri.parse(url));
		intent.putExtra(INTENT_KEY_TITLE, (title == null ? "" : title));
		intent.putExtra(INTENT_KEY_BACK_BTN, (isBackEnable));
		intent.putExtra(INTENT_KEY_DARK_MODE, (isDarkMode));
		intent.putExtra(INTENT_KEY_IS_UID, (isUid));
		intent.putExtra(INTENT_KEY_IS_LINK_OPEND_BY_BROWSER, (isLinkOpenedByBrowser));
		intent.putExtra(INTENT_KEY_IS_FINISH_DIALOG, (isFinishConfirm));
		intent.putExtra(INTENT_KEY_QA_URL, (qaUrl));
		intent.putExtra(INTENT_KEY_IS_VIEWHISTORY, isViewHistory);
		return intent;
	}

	private void addQueryToUrlIfNeeded(Uri uri, boolean isUid) {
		if (isUid) {
			String uid = SysLogin.getUserId(this);
			Uri.Builder builder = uri.buildUpon();
			builder.appendQueryParameter("uid", (uid == null? "" : uid))
					.appendQueryParameter("device", "appli")
					.appendQueryParameter("lang", (ResourceConverter.isJa() ? "ja" : "en"));
			ReloadUrl_ = builder.build().toString();
		}
	}

	/**
	 * Online: the spinner is shown only for a non-empty URL, then the page loads. Offline: the
	 * error page is shown and nothing is requested.
	 */
	private void showBody(){
		if(Common.isConnected(this)) {
			if(ReloadUrl_ != null && ReloadUrl_.length() != 0) {
				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			}
			showContents(ReloadUrl_);
		} else {
			showNoConnection();
		}
	}

	/**
	 * Reusing an existing WebView removes the touch listener installed by showError, or the
	 * paid-seminar tap listener, and turns the scroll bar back on. The reload button reads the
	 * scroll bar as the marker for "not showing an error".
	 */
	private void showContents(String url){
		if(WebView_ == null){
			if(mIsPaidSeminar) {
				setInitialPaidSeminarWebView();
			}else {
				setInitialWebView();
			}
		} else {
			WebView_.setOnTouchListener(null);
		}
		WebView_.setVerticalScrollBarEnabled(true);
		String loadUrl = url;
		// ReloadUrl_ keeps the undecorated URL, so each reload passes through the Common token and
		// QA helpers again.
		if(!mIsViewHistory){
			loadUrl = Common.addQaUrlWhenMicevirtual(Common.addTokenWhenMicevirtual(url), mQaUrl);
		}
		WebView_.loadUrl(loadUrl);
	}

	private void setInitialWebView() {
		WebView_ = (WebView) findViewById(R.id.webview);
		WebSettings settings = WebView_.getSettings();
		settings.setBuiltInZoomControls(true);						// ズームコントロールの表示ON
		settings.setDisplayZoomControls(false);						// ズームコントロールの表示OFF
		settings.setJavaScriptEnabled(true);						// JavaScriptの実行ON
		settings.setAllowFileAccess(true);							// ファイルアクセスON
		settings.setLoadWithOverviewMode(true);						// ズーム・アウトした状態で表示
		settings.setUseWideViewPort(true);							// ワイドビューポート
		settings.setGeolocationEnabled(true);						// GeoLocation利用のON
		settings.setDomStorageEnabled(true);


		// 縦方向のスクロールバー
		MyCompatUtils.setWebViewVerticalScrollbarOverlay(WebView_);

		// Web コンテンツのダークモードを強制する
		if (mIsDarkMode)
			MyCompatUtils.setWebviewForceDark(WebView_, this);


		// The cache is cleared each time a WebView is set up, so pages are fetched fresh on first
		// load.
		WebView_.clearCache(true);									// WebViewのキャッシュ消去
		WebView_.setWebViewClient(WebViewClient_);
		
		ViewGroup videoLayout = (ViewGroup)findViewById(R.id.videoLayout);
		// Anonymous subclass that hides or shows the header and status bar with full-screen video,
		// and replaces the page's JavaScript confirm and alert with Material dialogs.
		mFSWebChromeClient = new FullScreenWebChromeClient(WebView_, videoLayout){
			
			@Override
			protected void onHideFullScreen(){
				toggleFullScreen(false);
			}

			@Override
			protected void onShowFullScreen(){
				toggleFullScreen(true);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				mAlertDialog = new MaterialAlertDialogBuilder(view.getContext())
						// title
						.setTitle(ResourceConverter.convertId(R.string.ja_confirmation))
						// message
						.setMessage(message)
						// positive button
						.setPositiveButton(ResourceConverter.convertId(R.string.ja_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						// negative button
						.setNegativeButton(ResourceConverter.convertId(R.string.ja_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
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
				mAlertDialog.show();
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// The alert uses the error title, and its result is confirmed on dismiss, so OK,
				// back key and outside tap all release the page the same way.
				mAlertDialog = new MaterialAlertDialogBuilder(view.getContext())
						// title
						.setTitle(ResourceConverter.convertId(R.string.ja_errorTitle))
						// message
						.setMessage(message)
						// positive button
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create();
				// リスナー記述せずにOKボタンを押したかのような処理をさせる
				mAlertDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						result.confirm();
					}
				});
				mAlertDialog.show();
				return true;
			}
		};
		WebView_.setWebChromeClient(mFSWebChromeClient);

		// Lets this WebView accept third-party cookies.
		CookieManager.getInstance().setAcceptThirdPartyCookies(WebView_, true);
	}

	/**
	 * Paid-seminar setup: no file access, geolocation or forced dark mode, and the default
	 * JavaScript dialogs of FullScreenWebChromeClient.
	 */
	private void setInitialPaidSeminarWebView() {
		WebView_ = (WebView) findViewById(R.id.webview);
		WebSettings settings = WebView_.getSettings();
		settings.setBuiltInZoomControls(true);						// ズームコントロールの表示ON
		settings.setDisplayZoomControls(false);						// ズームコントロールの表示OFF
		settings.setJavaScriptEnabled(true);						// JavaScriptの実行ON
		settings.setLoadWithOverviewMode(true);						// ズーム・アウトした状態で表示
		settings.setUseWideViewPort(true);							// ワイドビューポート
		settings.setDomStorageEnabled(true);

		WebView_.clearCache(true);									// WebViewのキャッシュ消去
		WebView_.setWebViewClient(WebViewClient_);

		// フルスクリーン用の設定
		ViewGroup videoLayout = (ViewGroup)findViewById(R.id.videoLayout);
		mFSWebChromeClient = new FullScreenWebChromeClient(WebView_, videoLayout);

		WebView_.setWebChromeClient(mFSWebChromeClient);

		// クッキーの取得を有効にする
		CookieManager.getInstance().setAcceptThirdPartyCookies(WebView_, true);

		// Below API 30, a finger lift while the fullscreen flag is clear (hideOn means the bars
		// are visible) puts the screen back to full screen and consumes the tap; any other event
		// goes on to the WebView.
		WebView_.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// フルスクリーンでない時にタップしたらフルスクリーンに戻す（API 29まで）
				if(event.getAction() == MotionEvent.ACTION_UP && (Build.VERSION.SDK_INT < 30)) {
					int flag = getWindow().getDecorView().getSystemUiVisibility();
					boolean hideOn = ((flag & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0);
					if(hideOn) {
						setFullScreen();
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * isInMultiWindowMode exists only from API 24, hence the version guard; in multi-window mode
	 * full screen is not applied.
	 */
	private void setFullScreen() {
		//API24以降で　Multi-Window表示中は return
		if(Build.VERSION.SDK_INT >= 24 && isInMultiWindowMode()) return;
		//フルスクリーン実行
		MyCompatUtils.setFullScreenForPoster(this);
	}
	
	/**
	 * Returns without changing anything when the layout has no headerLayout.
	 */
	private void toggleFullScreen(boolean isFullScreen){
		View header = findViewById(R.id.headerLayout);
		if(header == null) return;
		
		header.setVisibility((isFullScreen ? View.GONE : View.VISIBLE));
		MyCompatUtils.toggleStatusBarVisibility(this, isFullScreen);
	}
	
	/**
	 * Close button: confirmation dialog when enabled, otherwise hide any full-screen video and
	 * finish.
	 */
	private void setCloseBtn(){
		ImageView close = (ImageView)findViewById(R.id.close);
		if(close != null){
			close.setVisibility(View.VISIBLE);
			close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if(mIsFinishConfirm){
						showFinishConfirmDialog();
					}else {
						if(mFSWebChromeClient != null){
							mFSWebChromeClient.onHideCustomView();
						}
						finish();
					}
				}
			});
		}
	}
	
	/**
	 * Shared by both setup methods; shows the spinner when a page starts and hides it when the
	 * page finishes.
	 */
	private WebViewClient WebViewClient_ = new WebViewClient() {
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
		
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only records the message; it is shown later in onPageFinished.
			receiveError(description);

			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			/**
			 * onReceivedError(WebView,WebResourceRequest,WebResourceError)リソース、アイコンなどのWEB通信エラー全てをキャッチするが
			 * 本メソッドは、request.isForMainFrameがfalseで呼び出されてしまう事がある為、request.isForMainFrameがtrueの場合に処理を行う
			 */
			if (request != null && request.isForMainFrame()) {
				if (error != null && error.getDescription() != null) {
					receiveError(error.getDescription().toString());
				} else {
					receiveError("");
				}
			}
		}

		// When the device is offline the page's description is replaced by the no-network text.
		private void receiveError(String description) {
			ReceivedErrorMessage_ = description;
			if(!Common.isConnected(getApplicationContext())){
				int id = ResourceConverter.convertId(R.string.ja_noConnectNetwork);
				ReceivedErrorMessage_ = getString(id);
			}
		}

		// ReceivedErrorMessage_ is cleared right after showError starts loading the error page.
		// When that page's own onPageFinished arrives the field is null, so the error page is not
		// drawn again in a loop.
		public void onPageFinished(WebView view, String url) {
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			if(ReceivedErrorMessage_ != null){
				showError(ReceivedErrorMessage_);
				ReceivedErrorMessage_ = null;
			}
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return urlLoading(url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return urlLoading(request.getUrl().toString());
		}

		// Routing order: the external-link query flag, then http/https rules, mail, phone and
		// session schemes; anything left stays in the WebView.
		private boolean urlLoading(String url) {
			//常に変数を評価してWebviewとブラウザの切り替えを実行
			Uri uri = Uri.parse(url);
			String schema = uri.getScheme();

			try {
				// getQueryParameter throws for opaque URIs such as mailto: or tel:, and the empty
				// catch lets those go on to the scheme checks below.
				String hashtag = uri.getQueryParameter("micenavi-external");
				if ("yes".equals(hashtag)) {
					Intent intent = UiUtils.createIntentBrowser(url);
					if (intent != null) {
						startActivity(intent);
					}
					return true;
				}
			} catch (Exception e) {}

			// https pages stay in the WebView unless links are set to open in a browser or the
			// target is a PDF; plain http always leaves the app.
			if(schema.equals("http") || schema.equals("https")){
				if(mIsLinkOpenedByBrowser){
					Intent intent = UiUtils.createIntentBrowser(url);
					if (intent != null) {
						startActivity(intent);
					}
					return true;
				}
				String lastPath = uri.getLastPathSegment();
				// An https PDF is downloaded and shown in the app; an http PDF is handed to
				// whatever app handles ACTION_VIEW.
				if (lastPath != null && FileUtils.isPdf(lastPath)) {
					if(schema.equals("http")){
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}else{
						showPdf(url);
					}
					return true;
				}
				if (schema.equals("http")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;
				}
			}
			if(schema.equals("mailto")){
				startMailApp(uri);
				return true;
			}
			// With no app to dial, the link is consumed and nothing happens.
			if (schema.equals("tel")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
			//ここでセッション情報画面を呼び出す
			if (schema.equals("app-session")) {
				String groupId = uri.getHost();
				startSessionInfo(groupId);
				return true;
			}
			// Any other URL is loaded by the WebView itself and becomes the reload target.
			ReloadUrl_ = url;
			return false;
		}

	};

	private void startSessionInfo(String groupId) {
		if(StringUtils.isEmpty(groupId)) return;
		Intent intent = SessionInfoActivity.createIntent(this, groupId);
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Scans backward from one step back to the oldest entry, skipping about:blank and entries
	 * equal to the current URL. Example: history [A, about:blank, A, B] with B current: i=-1 gives
	 * A, which differs from B, so it goes back one step. With [A, A] and the second A current:
	 * i=-1 matches current, canGoBackOrForward(-2) is false, so it returns false. A successful
	 * step also leaves error mode by restoring the scroll bar and clearing the touch listener.
	 */
	private boolean goBackWebView() {
		WebBackForwardList history = WebView_.copyBackForwardList();
		int index = history.getCurrentIndex();
		if (index < 0) {return false;}
		String current = history.getItemAtIndex(index).getUrl();

		for (int i = -1; WebView_.canGoBackOrForward(i); i--) {
			String backUrl = history.getItemAtIndex(history.getCurrentIndex() + i).getUrl();
			if ( !(backUrl.equals("about:blank") || backUrl.equals(current))) {
				backUrl = history.getItemAtIndex(history.getCurrentIndex() + i).getUrl();
				WebView_.setVerticalScrollBarEnabled(true);
				WebView_.setOnTouchListener(null);
				WebView_.goBackOrForward(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Error page: the WebView is created if needed, scrolling is disabled and drag moves are
	 * swallowed. The disabled scroll bar is what the reload button checks to decide whether to
	 * reload the original URL.
	 */
	private void showError(String message){
		if(WebView_ == null){
			if(mIsPaidSeminar) {
				setInitialPaidSeminarWebView();
			}else {
				setInitialWebView();
			}
		}
		WebView_.setVerticalScrollBarEnabled(false);
		WebView_.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					return true;
				}
				return false;
			}
		});
		// The {MESSAGE} placeholder in the bundled template is replaced by the message, and the
		// base URL lets the page load local images.
		String html = FileUtils.readFromHtmlDir(this, "webview_text.html");
		html = html.replace("{MESSAGE}", message);
		String baseUrl = FileUtils.getBaseUrlImg(this);

		WebView_.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
	}

	private void showNoConnection(){
		int id = ResourceConverter.convertId(R.string.ja_noConnectNetwork);
		showError(getString(id));
	}

	/**
	 * Blanks the page before the reference is dropped in onDestroy.
	 */
	private void clearWebView(){
		if (WebView_ != null) {
			WebView_.loadUrl("about:blank");
		}
	}

	/**
	 * Home icon shows the confirmation dialog or returns to MainActivity; the right icon becomes
	 * the reload button.
	 */
	private void setHeader(String title){
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

		MyResources.setHomeIcon((ImageView)findViewById(R.id.headerlefticon),
									new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 終了確認モードの場合
				if(mIsFinishConfirm){
					mIsFromHomeBtnTap = true;
					showFinishConfirmDialog();
				} else {
					goBackToMainActivity();
				}
			}
		});
		((TextView)findViewById(R.id.headertitle)).setText(title);
		
		setHeaderRightIcon();
	}

	private void goBackToMainActivity(){
		Intent intent = MainActivity.createNoUpdateIntent(WebViewBrowserActivity.this);
		// CLEAR_TOP brings an existing MainActivity to the front and removes the activities above
		// it, including this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * In normal display the reload button reloads the current page; in error display it loads
	 * ReloadUrl_ through showContents, which also restores scrolling and touch.
	 */
	private void setHeaderRightIcon(){
		ImageView btn = (ImageView)findViewById(R.id.headerrighticon);
		btn.setImageResource(R.drawable.btn_reload_selector);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(WebView_ != null){
					if(WebView_.isVerticalScrollBarEnabled()){
						WebView_.reload();
					}else{
						// エラー表示中は元のURLを読み込み直す
						showContents(ReloadUrl_);
					}
				}
			}
		});
	}
	
	/**
	 * Offline, a dialog is shown instead of starting the download.
	 */
	private void showPdf(String url){
		if(Common.isConnected(this)) {
			startPdfDownload(url);
		} else {
			// エラー
			String title = getString(ResourceConverter.convertId(R.string.ja_errorTitle));
			String message = getString(ResourceConverter.convertId(R.string.ja_noConnectNetwork));
			Common.showDialog(this, title, message);
		}
	}
	
	private void startMailApp(Uri uri){
		UiUtils.startMailApp(this, uri);
	}

	private void showFinishConfirmDialog(){
			
		// The dialog message comes from SysGakkaiSettei; the dialog has an empty title.
		String message = SysGakkaiSettei.getString(WebViewBrowserActivity.this, 33);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					
					public void onClick( DialogInterface dialog, int which ) {
						AlertDialogUtils.dismissAlertDialog(mConfirmDialog);
						// OK after a home-icon tap goes to MainActivity; OK otherwise finishes
						// this screen; Cancel only closes the dialog.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// OKボタン押下
							if(mIsFromHomeBtnTap) {
								goBackToMainActivity();
							}  else {
								finishThisActivity();
							}

						}
						// CANCELボタン押下->何もしない
					}
				};
				
		// The previous dialog is passed to the helper along with the new texts.
		mConfirmDialog = AlertDialogUtils.showConfirmDialog(this, 
						mConfirmDialog,
						"", 
						message,
						this.getText(ResourceConverter.convertId(R.string.ja_ok)),
						this.getText(ResourceConverter.convertId(R.string.ja_cancel)), 
						listener);
		if (mConfirmDialog != null) {
			// Any dismissal clears the home-tap flag and applies full screen again, so the next
			// confirmation defaults to finishing.
			mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					mIsFromHomeBtnTap = false;
					setFullScreen();
				}
			});
		}
	}
				
	private void finishThisActivity(){
		finish();
	}

	private void startPdfDownload(String url) {
		// Only one download runs at a time; an unfinished earlier one is cancelled before the new
		// task replaces it.
		if(mTask != null) {
			mTask.cancel();
		}
		mTask = new HttpFileDownloadAsync(new HttpAsyncCallback<File>() {

			@Override
			public void onCancelled(HttpResult<File> result, int resultCode) {
				MyScheProgressDialog.dismiss(mProgressDialog);
			}
			@Override
			public void onComplete(HttpResult<File> result, int resultCode) {
				MyScheProgressDialog.dismiss(mProgressDialog);
				// A completion that arrives for a cancelled task is ignored.
				if(mTask != null && mTask.isCancel()){
					return;
				}
				postDownPdf(result);
			}
		});

		MyScheduleApplication app = (MyScheduleApplication)getApplication();
		int result = mTask.downloadToExternalWorkDir(this, url, app.executor, app.mainHandler);
		// The progress dialog appears only when downloadToExternalWorkDir returns 0, and
		// cancelling that dialog cancels the task.
		if(result == 0) {
			mProgressDialog = MyScheProgressDialog.show(this,
					MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING,
					true,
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
	 * An exception shows the error event; a file opens the PDF; a null result also shows the error
	 * event. A result with neither an exception nor data does nothing.
	 */
	private void postDownPdf(HttpResult<File> result) {
		if (result != null) {
			if (result.mException != null) {
				//読み込み中にエラー発生
				UiUtils.showPdfDownErrEvent(this);
			} else if (result.mData != null) {
				//正常に読み込み完了
				File pdfFile = result.mData;
				UiUtils.showPdfFromEvent(this, pdfFile);
			}
		}else {
			//URL指定が誤っている
			UiUtils.showPdfDownErrEvent(this);
		}
	}
}
