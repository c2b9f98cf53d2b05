/*
 * Hosts a WebView that opens the start URL from the launching intent, with the device UUID and any
 * stored login id and rand added as query parameters. A JavaScript bridge named "Android" writes
 * the login id and rand from each finished page back into settings, but only while the page's host
 * matches the start URL's host. The WebViewClient routes links: PDFs are downloaded or handed out,
 * http, mail and tel links go to other apps, and the rest load in place. Load errors are stored
 * and then rendered from a local HTML template when the page finishes. Page file choosers go
 * through a camera permission request, then a camera-or-gallery chooser, and the picture is
 * returned to the page's callback.
 */
package jp.co.prineza.myschedule.model;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.prineza.myschedule.common.FullScreenWebChromeClient;
import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.Tuple2;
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

/**
 * マイアカウント登録
 */
public class MyRegisterActivity extends AppVerCheckBaseActivity {

	// マイアカウント登録のWebView
	private WebView WebView_ = null;

	// 再読み込み用URL
	private String ReloadUrl_ = null;

	// ログアウト用URL
	private String LogoutUrl_ = null;

	// 受信エラーのメッセージを画面表示の為に保持する。
	private String ReceivedErrorMessage_ = null;

	// 表示中のページが起動URLと同じホストか
	private volatile boolean mIsOwnHostPage = false;

	// フルスクリーンの動画を再生可能にするクラス
	private FullScreenWebChromeClient mFSWebChromeClient = null;

	// イベント説明画面によって「戻る」ボタンが有効か無効か。
	private boolean mIsBackBtnEnable = false;

	// ヘッダーの右のアイコン(2個用意されているうちの左アイコン)
	// エラー画面を読み込んだ場合は、Viewを無効化する。
	private ImageView mHeaderIcon2View = null;

	/**
	 * Data Uri of the launching intent; its host is the reference for isOwnHost, and it seeds
	 * ReloadUrl_ via buildStartUrl.
	 */
	private Uri mIntentUri = null;

	// ログアウト確認画面
	private AlertDialog Dialog_ = null;

	private AlertDialog ErrorDialog_ = null;

	// カメラ使用許可を取得する
	private ActivityResultLauncher<String> mCameraPermissionLauncher;

	// カメラ撮影パス
	private File mCameraImagePath;

	// アクション用変数
	private static final String INTENT_KEY_TITLE = "title";
	/**
	 * Extras keys written by createIntent and read back in onCreate; both sides must use the same
	 * constants.
	 */
	private static final String INTENT_KEY_LOGOUT_URL = "logoutUrl";

	/**
	 * Bundle key used to carry mCameraImagePath across activity recreation while the camera app is
	 * in front.
	 */
	private static final String CAMERA_IMAGE_PATH = "camera_image_path";

	// 5.0<= Android画像選択 コールバック
	private ValueCallback<Uri[]> mFilePathCallback;

	// 5.0> Android画像選択 コールバック ２
	private ValueCallback<Uri> mUploadMessage;

	// システムランチャーの起動用ランチャー
	private ActivityResultLauncher<Intent> mGetImagesResultLauncher;

	/**
	 * Shown only while a PDF download runs; dismissed on cancel, on completion and in onDestroy.
	 */
	private MyScheProgressDialog mProgressDialog;

	// PDFダウンロードタスク
	private HttpFileDownloadAsync mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.myregister_view);

		// 日本語、英語を設定の内容から設定する。
		ResourceConverter.setLanguageFromPreferences(this);

		// 一覧からのInetntを取得
		Intent intent = getIntent();
		// Without intent data ReloadUrl_ becomes "", so showBody shows no progress bar and loads
		// an empty URL.
		mIntentUri = intent.getData();
		ReloadUrl_ = (mIntentUri != null ? buildStartUrl(mIntentUri) : "");

		// Stays null when the intent carries no extras, and is passed as is to setHeader.
		String title = null;
		Bundle extras = intent.getExtras();
		if(extras != null) {
			title = extras.getString(INTENT_KEY_TITLE);
			if (title == null) {
				title = "";
			}
			LogoutUrl_ = extras.getString(INTENT_KEY_LOGOUT_URL, "");
		}

		// カメラ権限取得
		mCameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {

			// A denied permission still opens the chooser, but with the gallery entry only, since
			// the camera intent is added only when granted.
			showDialogOfGetPicture(isGranted);
		});

		// カメラパス復元
		if (savedInstanceState != null) {

			// Restores the path of the file handed to the camera, so postActivityResult can still
			// find the photo after the activity was recreated.
			String cameraImagePath = savedInstanceState.getString(CAMERA_IMAGE_PATH);
			if (cameraImagePath != null) {

				mCameraImagePath = new File(cameraImagePath);
			}
		}

		// 画像選択用ランチャー
		mGetImagesResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				result -> postActivityResult(result.getResultCode(), result.getData()));

		// The header is set up before showBody so mHeaderIcon2View exists before any page-finished
		// callback tries to enable it.
		setHeader(title);

		showBody();
	}

	@Override
	protected void onPause() {

		// いずれかのActivityが先に開かれた場合、現在Activityへの遷移時に内部にあるWebviewに対して、
		// onPauseが呼ばれない為、詳細ViewやWebViewが残留する場合がある。
		if (mFSWebChromeClient != null) {
			// Hides any full-screen video view so it is not left on screen when another activity
			// covers this one.
			mFSWebChromeClient.onHideCustomView();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// プログレスダイアログ関連
		MyScheProgressDialog.dismiss(mProgressDialog);
		mProgressDialog = null;

		if (mTask != null) {

			mTask.cancel();
			mTask = null;
		}

		// Answers a pending file chooser callback with null so the page's chooser request ends
		// instead of staying open.
		cancelFileChoose();

		if (mFSWebChromeClient != null) {

			mFSWebChromeClient.onDestroy();
			mFSWebChromeClient = null;
		}

		// WebViewの内容をクリア
		clearWebView();
		// Nulling the field makes the back key and reload handlers skip the WebView after
		// destruction.
		WebView_ = null;
	}

	/**
	 * 画像選択の結果処理
	 */
	private void postActivityResult(int resultCode, Intent intent) {

		boolean errorFlag = false;
		Uri uri = null;
		// With RESULT_OK, intent data means a gallery pick; no data means the camera wrote to
		// mCameraImagePath.
		if (resultCode == RESULT_OK) {

			/*
			カメラから取り込んだ画像は、NULLを返すのでuriはnull
			*/
			if (intent != null && intent.getData() != null) {

				uri = intent.getData();

				if (uri != null) {

					// Status -2 means storage not mounted or the copy failed, -1 an unsupported
					// scheme, and 0 a copy in the pictures directory.
					Tuple2<Integer, File> t = getContentToExternalPicture(this, uri);
					Integer status = t.first;
					if (status == -2 || status == -1) {

						cancelFileChoose();
						showDialog(getText(R.string.ja_errorTitle),
								getText(R.string.ja_not_get_image_file));
						return;
					}
					else if (status == 0) {

						// The page receives a file Uri of the local copy, not the original content
						// Uri.
						uri = Uri.fromFile(t.second);
					}
					else {

						// 発生しない想定
						return;
					}
				}
				else {

					cancelFileChoose();
					showDialog(getText(R.string.ja_errorTitle),
							getText(R.string.ja_not_get_image_file));
					return;
				}
			}
			else {

				// createPhotoFile leaves an empty file, so a length above zero shows the camera
				// actually saved a picture; otherwise the chooser is treated as cancelled.
				if (mCameraImagePath != null && mCameraImagePath.length() > 0) {

					uri = Uri.fromFile(mCameraImagePath);
				}
				else {

					uri = null;
					errorFlag = true;
				}
			}
		}
		else if (resultCode == RESULT_CANCELED) {

			uri = null;
			errorFlag = true;
		}
		else {

			// Any result code other than OK or CANCELED ends the chooser with null and shows an
			// error dialog.
			cancelFileChoose();
			showDialog(getText(R.string.ja_errorTitle),
					getText(R.string.ja_not_get_image_file));
			return;
		}

		if (errorFlag) {

			cancelFileChoose();
		}
		else {

			// The Uri is wrapped in a one-element array for the newer callback type; the two
			// passers each act only on their own API range.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				passPicturesToBrowser5(new Uri[]{ uri });
			}
			else {

				passPicturesToBrowser(uri);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 戻るボタンでアプリが終了するのを抑止して前の画面を表示するようにする
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 「戻る」ボタンが押されたとき
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 戻る非活性対応
			if (!mIsBackBtnEnable) {

				// While the flag is false, the back key is consumed with a toast and neither
				// WebView history nor the default finish runs.
				ViewUtils.showCustomToast(this,
						ResourceConverter.convertId(R.string.ja_backIsDisabled), Toast.LENGTH_SHORT);
				return true;
			}

			// 戻り先のページがある場合
			if (WebView_ != null && goBackWebView()) {

				// Consumes the key only when goBackWebView found an earlier page; otherwise the
				// default handling finishes the activity.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Activityが破棄される前に呼び出される
	 * Activityが破棄されるとカメラ撮影パスが失われる為、値の保持を行う。
	 */
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {

		super.onSaveInstanceState(outState);

		// Activity破棄前にカメラキャプチャー画像パスの保持を行う。
		if (mCameraImagePath != null) {

			// Only a non-null path is saved; onCreate restores it under the same key.
			outState.putString(CAMERA_IMAGE_PATH, mCameraImagePath.getPath());
		}
	}

	/**
	 * Activityの起動
	 *
	 * @param context コンテキスト
	 * @param uriString Uri
	 * @param title タイトル
	 * @param logoutUrl ログアウト先URL
	 */
	public static Intent createIntent(Context context, String uriString, String title, String logoutUrl) {

		// Returns null instead of an intent when context or uriString is null, so callers must
		// check before starting it.
		if (context == null || uriString == null) {

			return null;
		}

		Intent intent = new Intent(context, MyRegisterActivity.class);
		intent.setData(Uri.parse(uriString));
		// Null title and logout URL are stored as "", so onCreate's reads never see null for them
		// once extras exist.
		intent.putExtra(INTENT_KEY_TITLE, title == null ? "" : title);
		intent.putExtra(INTENT_KEY_LOGOUT_URL, logoutUrl == null ? "" : logoutUrl);
		return intent;
	}

	/**
	 * 画面内容
	 */
	private void showBody() {

		// Offline, no URL is loaded and the no-connection message is rendered in the WebView
		// instead.
		if (Common.isConnected(this)) {

			// Progressを表示制御
			if ((ReloadUrl_ != null) && (ReloadUrl_.length() != 0) ) {

				findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			}

			showContents(ReloadUrl_);
		}
		else {

			// ネットワーク接続なし
			showNoConnection();
		}
	}

	/**
	 * 指定URLを読み込んで表示する
	 *
	 * @param url URL
	 */
	private void showContents(String url) {

		// The WebView is configured lazily on first use, which is why showContents and showError
		// both check it.
		if (WebView_ == null) {

			setInitialWebView();
		}

		// 縦スクロールバーの表示
		WebView_.setVerticalScrollBarEnabled(true);

		// タッチ抑制処理を削除
		WebView_.setOnTouchListener(null);

		// The enabled vertical scrollbar set just before marks normal content; showError disables
		// it, and the reload button and onPageFinished read it back.
		WebView_.loadUrl(url);
	}

	/**
	 * WebViewの初期設定とインスタンス化
	 */
	private void setInitialWebView() {

		WebView_ = findViewById(R.id.webview);
		WebSettings settings = WebView_.getSettings();

		// Built-in pinch zoom stays on while the on-screen zoom buttons are hidden.
		settings.setBuiltInZoomControls(true);//ズーム
		settings.setDisplayZoomControls(false);//ズーム：setBuiltInZoomControlsがtrueの場合のみ機能

		settings.setJavaScriptEnabled(true);//javascript
		settings.setLoadWithOverviewMode(true);//初期状態に表示する際もオーバービュー
		settings.setUseWideViewPort(true);//2行表示等のレイアウト崩れ
		settings.setGeolocationEnabled(true); // GPS位置情報に対応
		settings.setAllowFileAccess(true); // ファイルアクセスを許可

		MyCompatUtils.setWebViewVerticalScrollbarOverlay(WebView_);

		// JSインターフェースを用いたlogin情報の受け取り
		MyRegJSInterface myRegJSIf = new MyRegJSInterface();
		// Registers the bridge under the name "Android", which the script injected in
		// onPageFinished calls.
		WebView_.addJavascriptInterface(myRegJSIf, "Android");

		// キャッシュクリア
		WebView_.clearCache(true);

		// The client is assigned from a field initializer, so it already exists when this method
		// runs.
		WebView_.setWebViewClient(WebViewClient_);

		// So that to support full screen video playback.
		ViewGroup videoLayout = findViewById(R.id.videoLayout);
		// Full-screen video toggles the header and status bar, and page file choosers are
		// redirected to the picture flow.
		mFSWebChromeClient = new FullScreenWebChromeClient(WebView_, videoLayout) {

			@Override
			protected void onHideFullScreen() {

				toggleFullScreen(false);
			}

			@Override
			protected void onShowFullScreen() {

				toggleFullScreen(true);
			}

			@Override
			public boolean onShowFileChooser(
					WebView webView, ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {

				// 前回のコールバックが残っている場合、NULLを返して終了させる
				if (mFilePathCallback != null) {

					// A still-pending callback is answered with null before being replaced, so the
					// earlier request ends.
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;

				showPermissionOrGetPicDialog();
				// Returning true tells the WebView the app will answer filePathCallback itself.
				return true;
			}
		};
		WebView_.setWebChromeClient(mFSWebChromeClient);
	}

	/**
	 * Webviewフルスクリーン
	 *
	 * @param isFull : フルかどうか
	 */
	private void toggleFullScreen(boolean isFull) {

		View view = findViewById(R.id.headerLayout);
		if (view == null) {
			return;
		}

		view.setVisibility(isFull ? View.GONE : View.VISIBLE);
		// Header and status bar are hidden together while video is full screen and restored
		// together afterwards.
		MyCompatUtils.toggleStatusBarVisibility(this, isFull);
	}

	/**
	 * 戻り先のURLをすべてチェックする。
	 * 戻る先にいらないURLが含まれる場合は、さらにもう一つ前に戻る。
	 * 戻る先がない場合(同一ページしか履歴にない場合)はfalse
	 */
	private boolean goBackWebView() {

		// Walks back from the current entry, skipping about:blank and entries with the same URL as
		// the current page. For history A, about:blank, B, B (current), idx -1 and -2 are skipped
		// and -3 reaches A, so goBackOrForward(-3) is used.
		WebBackForwardList wbfl = WebView_.copyBackForwardList();

		int currentIdx = wbfl.getCurrentIndex();
		// An empty history has index -1, so there is nothing to go back to.
		if (currentIdx < 0) {

			return false;
		}

		String currentUrl = wbfl.getItemAtIndex(currentIdx).getUrl();

		int idx = -1;
		// canGoBackOrForward bounds the walk, so the loop stops at the oldest entry and returns
		// false if only skipped entries remain.
		while(WebView_.canGoBackOrForward(idx)) {
			// 現在の戻ろうとしている履歴のURLを取得
			String url = wbfl.getItemAtIndex(wbfl.getCurrentIndex() + idx).getUrl();

			if (url.equals("about:blank") || url.equals(currentUrl)) {
				// 履歴をまだ遡る場合は、さらにもう一つ前に戻る。
				idx--;
			}
			else {

				url = wbfl.getItemAtIndex(wbfl.getCurrentIndex() + idx).getUrl();

				// 履歴を戻る為に縦スクロールバーを表示
				WebView_.setVerticalScrollBarEnabled(true);

				// タッチ抑制処理を解除
				WebView_.setOnTouchListener(null);

				// Jumps directly over all skipped entries in one step.
				WebView_.goBackOrForward(idx);

				return true;
			}
		}

		return false;
	}

	/**
	 * 指定されたエラーメッセージを画面に表示する
	 *
	 * @param message エラーメッセージ
	 */
	private void showError(String message) {

		if (WebView_ == null) {

			setInitialWebView();
		}

		// 表示時に縦スクロールバーを非表示に
		WebView_.setVerticalScrollBarEnabled(false);

		// タッチ抑制処理を追加
		WebView_.setOnTouchListener(new View.OnTouchListener() {

			// Only ACTION_MOVE is consumed, so the error page cannot scroll but taps still reach
			// it.
			public boolean onTouch(View v, MotionEvent event) {

				// 移動操作を抑制してスクロールさせないようにする
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});

		// The message is HTML-escaped before replacing {MESSAGE} in the template, and a null
		// message becomes "".
		String htmlText = FileUtils.readFromHtmlDir(this, "webview_text.html");

		// メッセージを置換
		htmlText = htmlText.replace("{MESSAGE}", TextUtils.htmlEncode(message == null ? "" : message));

		// Loading with the image base URL lets the template resolve its relative image references.
		String baseUrl = FileUtils.getBaseUrlImg(this);
				
		WebView_.loadDataWithBaseURL(baseUrl, htmlText, "text/html", "UTF-8", null);
	}

	/**
	 * ネットワーク接続なしメッセージの表示
	 *
	 */
	private void showNoConnection() {

		String message = getString(ResourceConverter.convertId(R.string.ja_noConnectNetwork));

		showError(message);
	}

	/**
	 * 「about:blank」を読み込んで、WebViewの表示をクリアする
	 */
	private void clearWebView() {

		if (WebView_ != null) {

			// Loading about:blank clears what is shown without destroying the WebView.
			WebView_.loadUrl("about:blank");
		}
	}

	/*
	 * 各種リスナー
	 */

	private WebViewClient WebViewClient_ = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			// プログレスバーの表示
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

			// Set on each page start and read by the JavaScript bridge on another thread, hence
			// the volatile field.
			mIsOwnHostPage = isOwnHost(url);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			// Older callback reports every error; the newer overload below filters to main-frame
			// requests.
			receiveError(description);

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		// マシュマロ用
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

			// Failures of subresources such as images are ignored, so only a failed main page
			// replaces the content with the error page.
			if (request != null && request.isForMainFrame()) {

				if (error != null && error.getDescription() != null) {

					receiveError(error.getDescription().toString());

				} else {

					receiveError("");
				}
			}
		}

		// The message is held until onPageFinished; when the device is offline it is swapped for
		// the no-connection text.
		private void receiveError(String description) {

			// エラーメッセージを保持し、ページ読み込み完了時に表示する。
			ReceivedErrorMessage_ = description;

			// ネットワーク接続の確認
			if (!Common.isConnected(getApplicationContext())) {

				// ネットワーク接続なし
				int errStringId = ResourceConverter.convertId(R.string.ja_noConnectNetwork);
				ReceivedErrorMessage_ = getString(errStringId);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// プログレスバーを非表示に
			findViewById(R.id.progressBar).setVisibility(View.GONE);

			// 受信エラーがあった場合
			if (ReceivedErrorMessage_ != null) {
				// The message is cleared after rendering, so the page-finished call of the error
				// page itself takes the script branch, where the disabled scrollbar keeps the
				// logout icon off.
				showError(ReceivedErrorMessage_);
				ReceivedErrorMessage_ = null;
				if (mHeaderIcon2View != null) {
					mHeaderIcon2View.setEnabled(false);	// エラー画面表示時は登録ログアウトViewは無効にする。
				}
			}
			else {
				//	登録画面からIDを受け取るためのJavaScript
				final String myJavaScript = "javascript:"
						+ "function getLoginId(){"
							+ "Android.setLoginId("
								+ "document.getElementById('loginid') ? document.getElementById('loginid').value : '',"
								+ "document.getElementById('rand') ? document.getElementById('rand').value : ''"
							+ ");"
						+ "}"
					+ "getLoginId();";

				// The injected script passes the values of the 'loginid' and 'rand' elements, or
				// '' when missing, to the bridge; after it runs, the logout icon is enabled only
				// when online, showing normal content and a login id is stored.
				view.evaluateJavascript(myJavaScript, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
							if (mHeaderIcon2View != null) {
								if (Common.isConnected(getApplicationContext()) && view.isVerticalScrollBarEnabled()) {
									mHeaderIcon2View.setEnabled(isRegisterLogin());
								}
								else {
									mHeaderIcon2View.setEnabled(false);
								}
							}
						}
					});
			}

			super.onPageFinished(view, url);
		}

		// API < 24
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return urlLoading(url);
		}

		// API >= 24 用
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

			return urlLoading(request.getUrl().toString());
		}

		// https PDFs are downloaded here, http PDFs and all other http pages go to an outside
		// viewer, mailto opens the mail app and tel the dialer. Anything else, such as an https
		// page, loads in place. For example, an https link whose last segment FileUtils.isPdf
		// accepts goes to showPdf.
		private boolean urlLoading(String url) {

			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if (scheme.equals("http") || scheme.equals("https")) {
				String lastPathSegment = uri.getLastPathSegment();
				if (lastPathSegment != null && FileUtils.isPdf(lastPathSegment)) {
					if (scheme.equals("http")) {
						//	http://ならば、手近なブラウザでPDFが処理されるのに任せる。
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);
					}
					else {

						showPdf(url);
					}
					return true;
				}

				if (scheme.equals("http")) {
					//	外部ブラウザならば、PDFに限らず、手近なブラウザで表示させる。
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
					return true;
				}
			}
			else if (scheme.equals("mailto")) {

				startMailApp(uri);
				return true;

			}
			else if (scheme.equals("tel")) {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					// A missing dialer is silently ignored; the link is still reported as handled,
					// so the WebView does not try to load it.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}

			// Remembers the last URL loaded in place so the reload button can return to it from
			// the error page.
			ReloadUrl_ = url;

			return false;
		}
	};

    /**
     * 登録画面からログイン情報を受け取るJSInterface
     *
     */
    class MyRegJSInterface {

		@JavascriptInterface
		public void setLoginId(String id, String rand) {

			// Values from pages on other hosts are dropped; hosts are compared without case.
			if (!mIsOwnHostPage) {

				return;
			}

			// An empty id leaves the stored id untouched.
			if(!StringUtils.isEmpty(id)) {

				//	IDが"xxx"の場合はログイン情報をクリアする
				if (!id.equals("xxx")) {

					SysSettei.setSysSettei(MyRegisterActivity.this.getApplicationContext(), 46, id);
				}
				else {

					// The id "xxx" clears both settings 46 and 47.
					SysSettei.setSysSettei(MyRegisterActivity.this.getApplicationContext(), 46, "");
					SysSettei.setSysSettei(MyRegisterActivity.this.getApplicationContext(), 47, "");
				}
			}

			if (!StringUtils.isEmpty(rand)) {

				// Runs after the id branch, so an id of "xxx" with a non-empty rand ends with
				// setting 47 holding that rand.
				SysSettei.setSysSettei(MyRegisterActivity.this.getApplicationContext(), 47, rand);
			}
		}
	}

	/*
	 * 補助メソッド
	 */

	/**
	 * ヘッダー設定
	 * @param title : タイトル
	 */
	private void setHeader(String title) {

		// ヘッダーの背景色設定
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

		// 戻るボタン
		MyResources.setHomeIconClick(this, (ImageView)findViewById(R.id.headerlefticon));

		// タイトル設定
		((TextView)findViewById(R.id.headertitle)).setText(title);

		// Logout icon first, reload icon second; the logout icon starts disabled until a page
		// finishes.
		setHeaderRightIcon();

		// リロードボタン
		setHeaderRightIcon2();
	}

	/**
	 * ヘッダーリロードアイコン設定
	 */
	private void setHeaderRightIcon2() {

		//	背景色で表示アイコンが変化するように処理を追加
		final int resId = ResourceConverter.convertId(R.drawable.btn_reload);
		final int tapResId = ResourceConverter.convertId(R.drawable.btn_reload_tap);

		ImageView iv = findViewById(R.id.headerrighticon2);
		iv.setImageResource(resId);
		iv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				// Swaps to the pressed image on down and back on up or cancel; returning false
				// lets the click listener still fire.
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						((ImageView) view).setImageResource(tapResId);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						((ImageView) view).setImageResource(resId);
						break;
				}
				return false;
			}
		});

		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (WebView_ != null) {
					// A normal page reloads in place; from the error page the last in-place URL is
					// loaded again.
					if (WebView_.isVerticalScrollBarEnabled()) {
						// 再読み込み時はScrollBarEnableがtrueなのでReloadを呼ぶ
						WebView_.reload();
					}
					else {
						// エラー画面から復帰する場合は再読み込み用URLからもう一度ロードする。
						showContents(ReloadUrl_);
					}
				}
			}
		});
	}

	/**
	 * ヘッダーログアウトボタン
	 * 	有効化はページ読み込み後に行うので、ここでは無効にしておく
	 */
	private void setHeaderRightIcon() {

		mHeaderIcon2View = findViewById(R.id.headerrighticon);

		// IDが存在していない可能性有り。
		if (mHeaderIcon2View != null) {

			mHeaderIcon2View.setImageResource(R.drawable.logout_selector);
			// Kept disabled until onPageFinished confirms a stored login id on a normal page.
			mHeaderIcon2View.setEnabled(false);
			mHeaderIcon2View.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyRegisterActivity.this.showConfirmLogout();
				}
			});
		}
	}

	/**
	 * 登録ログイン中か
	 * @return boolean
	 */
	private boolean isRegisterLogin() {

		// Logged in means setting 46 holds a non-empty value.
		String loginid = SysSettei.getSysSettei(MyRegisterActivity.this, 46);

		return (!StringUtils.isEmpty(loginid));
	}

	/**
	 * 指定URLが起動URLと同じホストか
	 */
	private boolean isOwnHost(String url) {

		if (mIntentUri == null || url == null) {
			return false;
		}
		// A URL without a host, such as about:blank or a data page, never matches.
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(mIntentUri.getHost());
	}

	/**
	 * 登録ログアウト画面の表示
	 */
	private void showConfirmLogout() {

		Dialog_ = new MaterialAlertDialogBuilder(this)
				.setTitle(ResourceConverter.convertId(R.string.ja_confirmation))
				.setMessage(ResourceConverter.convertId(R.string.ja_isLogoutFromRegistration))

				.setPositiveButton(ResourceConverter.convertId(R.string.ja_yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Only the positive button acts; the negative one just closes the dialog.
						logout();
					}
				})

				.setNegativeButton(ResourceConverter.convertId(R.string.ja_noOrCancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// キャンセル時の処理は記述しない
					}
				}).create();
		Dialog_.show();
	}

	/**
	 * ログアウト処理
	 */
	private void logout(){

		// Does nothing without a WebView or with an empty logout URL; otherwise the device UUID is
		// appended and the URL loaded in the page.
		if (WebView_ != null && !StringUtils.isEmpty(LogoutUrl_)) {

			Uri.Builder builder = Uri.parse(LogoutUrl_).buildUpon();
			builder.appendQueryParameter("device", Common.getUUID(this));

			String url = builder.build().toString();

			WebView_.loadUrl(url);
		}
	}

	/**
	 * PDFファイルを表示する。
	 * ネットワーク接続がない場合はエラー表示
	 */
	private void showPdf(String url) {

		// ネットワーク接続あり
		if (Common.isConnected(this)) {

			// Offline, an error dialog is shown and no download starts.
			startPdfDownload(url);
		}
		// 接続なし
		else {

			String title = getString(ResourceConverter.convertId(R.string.ja_errorTitle));
			String message = getString(ResourceConverter.convertId(R.string.ja_noConnectNetwork));
			Common.showDialog(this, title, message);
		}
	}

	/**
	 * メール作成画面を開く
	 */
	private void startMailApp(Uri uri) {

		UiUtils.startMailApp(this, uri);
	}

	/**
	 * 遷移で使用するUrlを作成
	 * IDが存在する場合、パラメータ付与
	 */
	private String buildStartUrl(Uri uri) {

		// Parameters are added in the order device, id, rand. Without a stored id only device is
		// added and rand is left off; with an id and no stored rand, rand is sent empty.
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("device", Common.getUUID(this));
		String loginid = SysSettei.getSysSettei(this, 46);
		if (!StringUtils.isEmpty(loginid)) {
			builder.appendQueryParameter("id", loginid);
			String login_rand = SysSettei.getSysSettei(this, 47);
			if (login_rand == null) {
				login_rand = "";
			}
			builder.appendQueryParameter("rand", login_rand);
		}

		return builder.build().toString();
	}

	/**
	 * パーミッション取得の後、画像の選択
	 */
	private void showPermissionOrGetPicDialog() {

		// With permission already granted the chooser opens directly; otherwise the launcher's
		// callback opens it with the result.
		if (PermissionUtils.checkCamera(this)) {

			// 許可済みの場合はそのまま渡す
			showDialogOfGetPicture(true);
		}
		else {

			if (mCameraPermissionLauncher != null) {
				PermissionUtils.launchCamera(mCameraPermissionLauncher);
			}
		}
	}

	/**
	 * ダイアログで[撮影、画像の選択]を表示
	 */
	private void showDialogOfGetPicture(boolean isGranted) {

		// パスを初期化
		mCameraImagePath = null;

		Intent intentTmpCameraRoll = UiUtils.createIntentGetPictures();

		// 本来選択肢は一つの為、createChooserしなくてもいい感じだが直接PICKIntentを指定したくない。
		Intent intentTmp = new Intent(Intent.ACTION_PICK);
		intentTmp.setType("image/*");
		// The chooser wraps an image ACTION_PICK, and the gallery and optional camera intents are
		// offered as extra entries.
		Intent intent = Intent.createChooser(intentTmp, getString(R.string.ja_select_Picture));

		Intent[] intentArray = {intentTmpCameraRoll};
		if (isGranted) {

			// Creating the camera intent also sets mCameraImagePath to the empty file the camera
			// should fill.
			Intent intentTmpCamera = createCameraIntent();
			if(intentTmpCamera != null) {

				intentArray = new Intent[]{intentTmpCamera, intentTmpCameraRoll};
			}
		}
		intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
		if (mGetImagesResultLauncher != null) {
			mGetImagesResultLauncher.launch(intent);
		}
	}

	/**
	 * 外部ストレージに対して写真をコピーする。
	 */
	private static Tuple2<Integer, File> getContentToExternalPicture(Context context, Uri uri) {

		String tmpTitle = "MICEnavi_" +
				new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";

		// An unmounted external storage is reported as -2, the same status as a failed copy.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			return Tuple2.of(-2, null);
		}

		// Only content and file Uris are copied; any other scheme returns -1.
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) &&
				!ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return Tuple2.of(-1, null);
		}

		String title = FileUtils.getFileName(context, uri);
		// Falls back to a timestamped jpg name when no file name can be read from the Uri.
		if (title.isEmpty()) {

			title = tmpTitle;
		}

		try {

			File temporaryDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			// The pictures directory is emptied before each copy, so only the latest picked image
			// is kept there.
			FileUtils.clearDirectory(temporaryDir);

			File imageFile = new File(temporaryDir, title);
			FileUtils.copyUriToUri(context, uri, Uri.fromFile(imageFile));
			return Tuple2.of(0, imageFile);
		}
		catch (IOException e) {

			return Tuple2.of(-2, null);
		}
	}

	/**
	 * カメラインテントの作成
	 */
	private Intent createCameraIntent() {

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// 保存先ファイルの作成
		File photoFile = createPhotoFile(this);

		// 写真の保存先URIの設定
		if (photoFile != null) {

			mCameraImagePath = photoFile;  // 保持
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

				// From API 24 a FileProvider Uri is passed, and its authority must match the
				// provider declared for the app; write permission is granted so the camera can
				// fill it.
				Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			else {

				// Older releases get a plain file Uri for the output.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			}

			return cameraIntent;
		}
		else {

			return null;
		}
	}

	/**
	 * 写真のファイル作成
	 * @return ファイル
	 */
	private File createPhotoFile(Context context) {

		String tmpTitle = "MICEnavi_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";

		try {

			return createFileInExternalDir(context, tmpTitle);
		}
		catch (IOException e) {

			// エラー処理
			return null;
		}
	}

	/**
	 * Empties the pictures directory, then creates an empty file. Returns null for an empty title,
	 * unmounted storage, an unusable directory or a file that already exists.
	 */
	public static File createFileInExternalDir(Context context, String title) throws IOException {

		if (title == null || title.isEmpty()) {

			return null;
		}

		if (! Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			return null;
		}

		File temporaryDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		FileUtils.clearDirectory(temporaryDir);

		// mkdirs is true when it created the directory, and isDirectory covers one that already
		// existed.
		if (temporaryDir.mkdirs() || temporaryDir.isDirectory()) {

			File imageFile = new File(temporaryDir, title);
			if (imageFile.createNewFile()) {

				return imageFile;
			}
		}

		return null;
	}

	/**
	 * ファイルチューザーのキャンセル動作
	 */
	private void cancelFileChoose() {

		// Ends the chooser with null on whichever callback type matches the running API level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			passPicturesToBrowser5(null);
		}
		else {

			passPicturesToBrowser(null);
		}
	}

	/**
	 * 5.0 <= では、Uri[]型で返す
	 */
	private void passPicturesToBrowser5(Uri[] uri) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			if (mFilePathCallback != null) {

				mFilePathCallback.onReceiveValue(uri);
				// Cleared after answering so a later result or cancel cannot answer the same
				// callback twice.
				mFilePathCallback = null;
			}
		}
	}

	/**
	 * 5.0 > Uri型で返す
	 */
	private void passPicturesToBrowser(Uri uri) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

			if (mUploadMessage != null) {

				mUploadMessage.onReceiveValue(uri);
				mUploadMessage = null;
			}
		}
	}

	/**
	 * 非同期でのPDFのダウンロード
	 *
	 * @param pdfFilePath PDF ファイルのパス
	 */
	private void startPdfDownload(String pdfFilePath) {

		// A running download is cancelled before a new one replaces it.
		if (mTask != null) {

			mTask.cancel();
		}

		mTask = new HttpFileDownloadAsync(new HttpAsyncCallback<File>() {

			@Override
			public void onCancelled(HttpResult<File> HttpResult, int requestCode) {

				// On cancel only the progress dialog is dismissed; no result is shown.
				MyScheProgressDialog.dismiss(mProgressDialog);
			}

			@Override
			public void onComplete(HttpResult<File> httpResult, int requestCode) {

				MyScheProgressDialog.dismiss(mProgressDialog);

				// タスクを中止していた場合は結果を処理しない
				if (mTask != null && mTask.isCancel()) {

					// A completion that arrives after cancellation is dropped.
					return;
				}

				postDownPdf(httpResult);
			}
		});

		MyScheduleApplication app = (MyScheduleApplication)getApplication();

		// The app's executor and main handler run the download and its callbacks.
		int result = mTask.downloadToExternalWorkDir(this, pdfFilePath, app.executor, app.mainHandler);

		// The progress dialog is shown only for result 0, and cancelling it cancels the task.
		if (result == 0) {

			mProgressDialog = MyScheProgressDialog.show(this,
					MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING, true, new DialogInterface.OnCancelListener() {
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
	 * ダウンロードしたPDFを表示する
	 */
	private void postDownPdf(HttpResult<File> result) {

		// A null result or a result with an exception shows the download error; a file is opened;
		// no exception and no file shows nothing.
		if (result != null) {

			if (result.mException != null) {

				// ファイルダウンロードに失敗
				UiUtils.showPdfDownErrEvent(this);
			}
			else if (result.mData != null) {

				// ダウンロードしたPDFファイルを表示する。
				UiUtils.showPdfFromEvent(this, result.mData);
			}
		}
		else {

			// 結果がない場合もダウンロード失敗とする
			UiUtils.showPdfDownErrEvent(this);
		}
	}
}
