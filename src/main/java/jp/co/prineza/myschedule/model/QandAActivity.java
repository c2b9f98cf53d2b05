/*
 * Shows a question-and-answer page or a tweet page inside a WebView, choosing the path from the
 * type and ID carried in the launching Intent. For the session and endai types, onCreate asks
 * QandAUtils for a start URL and setBody loads it when the device is online. For the tweet type,
 * showTweetContents looks up stored Q&A info, startTweet posts the logged-in user ID to a server,
 * and onPostUserNameTask builds the tweet URL from the reply and loads it through setContents. The
 * WebView_ field is configured lazily in setContents and set back to null after a no-connection or
 * page-load error, so the next load configures it again.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.SocketTimeoutException;

import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.QandAUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class QandAActivity extends AppVerCheckBaseActivity {

	/**
	 * Extra keys shared by the create methods and onCreate; INTENT_ENDAI_ID is only put by
	 * createEndaiTweetIntent.
	 */
	private static final String INTENT_TYPE = "type";
	private static final String INTENT_ID = "id";
	private static final String INTENT_ENDAI_ID = "endai_id";

	/**
	 * Page kinds carried in the INTENT_TYPE extra; TYPE_TWEET takes the tweet path in onCreate,
	 * the other two load a Q&A start URL directly.
	 */
	public static final int TYPE_SESSION = 1;
	public static final int TYPE_ENDAI = 2;
	public static final int TYPE_TWEET = 3;

	/** Webビュー */
	private WebView WebView_ = null;

	/**
	 * Pending user-name request started by startTweet, kept so onDestroy can cancel it.
	 */
	HttpAsync mUserNameTask;

	/**
	 * QandAActivity起動Intent作成.
	 * 
	 * @param context
	 *            コンテキスト
	 * @param type
	 *            タイプ 1:セッション
	 * @param id
	 *            ID 基本的にはsessionID
	 * @return インテント
	 */
	public static Intent createIntent(Context context, int type, int id) {
		// Returns null for any type outside 1 to 3 or an ID of 0, e.g. type 4 or id 0 both give
		// null, so callers must check the result before starting the activity.
		if ((type != TYPE_SESSION && type != TYPE_ENDAI && type != TYPE_TWEET) || id == 0) {
			return null;
		}

		Intent intent = new Intent(context, QandAActivity.class);
		intent.putExtra(INTENT_TYPE, type);
		intent.putExtra(INTENT_ID, id);

		return intent;
	}

	/**
	 * QandAActivity起動Intent作成.<br>
	 * つぶやきのQandAActivity起動用
	 *
	 * @param context コンテキスト
	 * @param id ID
	 * @return インテント
	 */
	public static Intent createTweetIntent(Context context, int id) {
		// Same as createIntent with the type fixed to TYPE_TWEET; only an ID of 0 is rejected.
		if (id == 0) {
			return null;
		}

		Intent intent = new Intent(context, QandAActivity.class);
		intent.putExtra(INTENT_TYPE, TYPE_TWEET);
		intent.putExtra(INTENT_ID, id);

		return intent;
	}

	/**
	 * QandAActivity起動Intent作成.<br>
	 * つぶやきのQandAActivity起動用
	 *
	 * @param context コンテキスト
	 * @param id ID
	 * @param endaiId endaiId
	 * @return インテント
	 */
	public static Intent createEndaiTweetIntent(Context context, int id, int endaiId) {
		// The endai ID is stored without a check; onCreate reads it back with Integer.MAX_VALUE as
		// the default when the extra is absent.
		if (id == 0) {
			return null;
		}

		Intent intent = new Intent(context, QandAActivity.class);
		intent.putExtra(INTENT_TYPE, TYPE_TWEET);
		intent.putExtra(INTENT_ID, id);
		intent.putExtra(INTENT_ENDAI_ID, endaiId);

		return intent;
	}

	private static int getLangId(int id) {
		// Passes a string resource ID through ResourceConverter.convertId before it is shown.
		return ResourceConverter.convertId(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luncheon_view);
		ResourceConverter.setLanguageFromPreferences(this);

		// Defaults used when the Intent has no extras: type 0 is none of the three types, so the
		// else branch asks for a start URL with type 0 and ID 0.
		int id = 0;
		int type = 0;
		// Integer.MAX_VALUE stands for no endai ID here and as the getInt default, so an intent
		// from createTweetIntent carries it through to buildTweetUrl.
		int endaiId = Integer.MAX_VALUE;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getInt(INTENT_ID);
			type = bundle.getInt(INTENT_TYPE);
			endaiId = bundle.getInt(INTENT_ENDAI_ID, Integer.MAX_VALUE);
		}

		setHeader(type);
		if (type == TYPE_TWEET) {
			showTweetContents(id, endaiId);
		} else {
			setBody(QandAUtils.getQAStartUrl(this, type, id, 1));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops any pending user-name request and drops the reference.
		if (mUserNameTask != null) {
			mUserNameTask.cancel();
			mUserNameTask = null;
		}

		if (WebView_ != null) {
			// Loading about:blank stops the current page and its scripts before the reference is
			// dropped.
			WebView_.loadUrl("about:blank");
		}
		WebView_ = null;
	}

	/**
	 * ヘッダ作成。
	 * 
	 * @param type
	 *            タイプ
	 */
	private void setHeader(int type) {
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
		MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.headerlefticon));
		TextView tv = (TextView) findViewById(R.id.headertitle);
		if (tv != null) {
			// The title text is picked by type: tweet for TYPE_TWEET, Q&A for every other type.
			if (type == TYPE_TWEET) {
				tv.setText(getLangId(R.string.ja_tweet));
			} else {
				tv.setText(getLangId(R.string.ja_qanda));
			}
		}
		// 再読み込みボタンは出さない。
		findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
	}

	/**
	 * ボディ。
	 * 
	 * @param url
	 *            URL
	 */
	private void setBody(String url) {
		if (Common.isConnected(this)) {
			setContents(url);
		} else {
			// Offline, the message replaces the page and WebView_ is cleared so a later
			// setContents reconfigures the view from scratch.
			showNoConnection();
			WebView_ = null;
		}
	}

	private void setContents(String url) {

		// Hides an error message left from an earlier failure before the progress bar and page are
		// shown again.
		View fullscreeMessage = findViewById(R.id.fullscreeMessage);
		if (fullscreeMessage != null) {
			fullscreeMessage.setVisibility(View.GONE);
		}

		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		findViewById(R.id.webview).setVisibility(View.VISIBLE);

		// 設定ビュー
		if (WebView_ == null) {
			// Configures the WebView and its client only while the field is null; the error paths
			// null it so this block runs again on the next load.
			WebView_ = (WebView) findViewById(R.id.webview);
			WebSettings webSetting = WebView_.getSettings();

			webSetting.setJavaScriptEnabled(true);
			// LOAD_NO_CACHE makes each load fetch from the network.
			webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

			MyCompatUtils.setWebViewVerticalScrollbarOverlay(WebView_);
			MyCompatUtils.setWebviewForceDark(WebView_, this);

			WebView_.setWebViewClient(new WebViewClient() {
				// Set by onReceivedError and checked in onPageFinished, so an error is handled
				// only once the failed load has finished.
				boolean mIsError = false;

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					View progress = findViewById(R.id.progressBar);
					progress.setVisibility(View.VISIBLE);
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return urlLoading(url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					return urlLoading(request.getUrl().toString());
				}

				private boolean urlLoading(String url) {
					Uri uri = Uri.parse(url);
					// A link with the qaclose scheme closes the activity instead of navigating;
					// every other URL is left to the WebView.
					if (uri.getScheme().equals("qaclose")) {
						// 質問画面を閉じる。
						finish();
						return true;
					}

					return false;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					View progress = findViewById(R.id.progressBar);
					progress.setVisibility(View.GONE);
					if (mIsError) {
						// On error the page is blanked, the no-connection message replaces it, the
						// field is cleared and the flag is reset.
						WebView_.loadUrl("about:blank");
						showNoConnection();
						WebView_ = null;
						mIsError = false;
					}
				}

				/**
				 * エラー発生時（旧API）。
				 *
				 * @param view
				 *            ビュー
				 * @param errorCode
				 *            エラーコード
				 * @param description
				 *            説明
				 * @param failingUrl
				 *            URL
				 */
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// エラー発生。
					mIsError = true;
				}

				/**
				 * 23以上の時。
				 *
				 * @param view
				 *            ビュー
				 * @param request
				 *            リクエスト
				 * @param error
				 *            エラー
				 */
				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					// エラー発生。
					if (request != null && request.isForMainFrame()) {
						// On this callback only main-frame failures count, so a failing image or
						// script inside the page does not replace it with the error message.
						mIsError = true;
					}
				}
			});
		}

		// Runs on every call, with a newly or previously configured WebView.
		WebView_.loadUrl(url);
	}

	private void showNoConnection() {
		showErrorMessage(getLangId(R.string.ja_postQuestionNoConnection));
	}

	private void showTweetNoConnection() {
		showErrorMessage(getLangId(R.string.ja_tweetQuestionNoConnection));
	}

	/**
	 * エラーを示す基礎画面。
	 *
	 * @param id
	 *            表示するテキストのリソースID
	 */
	private void showErrorMessage(int id) {

		findViewById(R.id.webview).setVisibility(View.GONE);

		// The message view is inflated and added to topLayout on first use and reused afterwards;
		// its text is set only at inflation, so a reused view keeps its first text.
		View view = findViewById(R.id.fullscreeMessage);
		if (view == null) {
			view = getLayoutInflater().inflate(R.layout.text_fullscreen_view, null);
			((TextView) view).setText(id);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			LinearLayout topLayout = ((LinearLayout) findViewById(R.id.topLayout));
			topLayout.addView(view);
		}

		view.setVisibility(View.VISIBLE);
	}

	/**
	 * つぶやきのWebView開く.
	 * 
	 * @param id
	 *            ID：セッションなりえんだいなり。QandAでの分類と同じ
	 * @param endaiId endaiId
	 */
	private void showTweetContents(int id, int endaiId) {

		Context context = getApplicationContext();
		// The tweet page opens only when the stored type is TYPE_ENDAI and the stored URL is
		// non-empty; otherwise the screen stays without a loaded page.
		Tuple2<Integer, String> qAInfo = TrnSession.getQAInfo(context, id);
		if (qAInfo == null) {
			// 無いはずだけど
			return;
		}

		if (qAInfo.first != TYPE_ENDAI || StringUtils.isEmpty(qAInfo.second)) {
			return;
		}

		// A logged-in user ID is required; without one nothing is loaded.
		String username = SysLogin.getUserId(context);
		if (StringUtils.isEmpty(username)) {// 一応これも
			return;
		}

		if (Common.isConnected(context)) {
			startTweet(qAInfo.second, username, endaiId);
		} else {
			showTweetNoConnection();
		}
	}

	/**
	 * つぶやきのTweet開始.
	 * 
	 * @param tweetUrl
	 *            つぶやき一覧のURL
	 * @param username
	 *            ユーザーID
	 * @param endaiId endaiId
	 */
	private void startTweet(final String tweetUrl, String username, final int endaiId) {
		Context context = getApplicationContext();

		// Returns silently when either the request URL or the JSON body is empty.
		String url = QandAUtils.getUrlOfUsername(context);
		String json = QandAUtils.buildJSONOfUsernameReq(username);
		if (StringUtils.isEmpty(json) || StringUtils.isEmpty(url)) {
			return;
		}

		mUserNameTask = new HttpAsync(new HttpAsyncCallback<String>() {

			@Override
			public void onCancelled(HttpResult<String> result, int requestCode) {
				View progress = findViewById(R.id.progressBar);
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onComplete(HttpResult<String> result, int requestCode) {
				onPostUserNameTask(result, tweetUrl, endaiId);
			}
		});

		MyScheduleApplication application = ((MyScheduleApplication) getApplication());
		// Posts the JSON with request code 2, passing the application's executor and main handler.
		mUserNameTask.requestPost(2, url, json, application.executor, application.mainHandler);
	}

	/**
	 * ユーザ名をJSONにしたものから、ユーザ名を抜き出す。
	 * 
	 * @param result
	 *            JSONが入っているもの
	 * @param tweetUrl
	 *            つぶやきURL
	 * @param endaiId endaiId
	 */
	private void onPostUserNameTask(HttpResult<String> result, String tweetUrl, int endaiId) {

		View progress = findViewById(R.id.progressBar);
		progress.setVisibility(View.GONE);

		// Checked in order: a null result, then an exception, where a timeout gets its own
		// message, then an empty body; each shows a message and stops.
		if (result == null) {
			showErrorMessage(getLangId(R.string.ja_serverResponseError));
			return;
		} else if (result.mException != null) {
			// 通信エラー
			int id = R.string.ja_serverResponseError;
			if (result.mException instanceof SocketTimeoutException) {
				id = R.string.ja_timeoutConnect;
			}
			showErrorMessage(getLangId(id));
			return;
		}

		if (StringUtils.isEmpty(result.mData)) {
			showErrorMessage(getLangId(R.string.ja_serverResponseError));
			return;
		}
		String username = QandAUtils.getUsernameFromJsonRes(result.mData);

		// A missing user name in the reply is passed as an empty string, e.g.
		// buildTweetUrl(tweetUrl, "", endaiId).
		String url = QandAUtils.buildTweetUrl(tweetUrl, (username == null) ? "" : username, endaiId);
		// Connectivity is not checked again before this load.
		setContents(url);
	}
}
