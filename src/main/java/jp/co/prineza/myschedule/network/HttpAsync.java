/*
 * Runs one GET or POST on a caller-supplied Executor and hands the response text back on the
 * Handler's thread through an HttpAsyncCallback. request validates its arguments and marks the
 * instance running before queueing the work. The worker picks the HTTP call by type and, for POST,
 * by server type, and wraps the text or any failure in an HttpResult. notifyResult then calls
 * onCancelled if cancel was called before delivery, otherwise onComplete, and finish drops the
 * callback and clears the running flag, so an instance reports at most one result.
 */
package jp.co.prineza.myschedule.network;

import android.os.Handler;

import java.util.concurrent.Executor;

import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * 非同期HTTPアクセス
 */
public class HttpAsync {
	/**
	 * As a static int with no initializer it holds 0 until assigned; the overloads without a
	 * request code pass it through to the callback.
	 */
	public static int REQUEST_NONE; /* requestCode 無効値 */
	
	/**
	 * 正常時戻り値
	 */
	public static final int OK = 0;

	/**
	 * 異常時戻り値（パラメータ値エラー)
	 */
	public static final int ARGUMENTS_ERROR = -1;

	/**
	 * HTTPアクセス種別
	 */
	public static final int GET = 1;
	public static final int POST = 2;

	/**
	 * コールバックインスタンス
	 */
	HttpAsyncCallback<String> mCallback;

	/**
	 * キャンセルフラグ
	 */
	boolean mIsCancel = false;

	/**
	 * 稼動中フラグ
	 */
	boolean mIsRunning = false;

	/**
	 * コンストラクタ
	 */
	public HttpAsync(HttpAsyncCallback<String> cb) {
		mCallback = cb;
	}

	/**
	 * GETアクセスを開始する。
	 * @param url
	 * @param exec
	 * @param handler
	 * @return リクエストの受付成功（OK) or パラメータ値エラー（ARGUMENTS_ERROR）
	 */
	public int requestGet(String url, Executor exec, Handler handler) {
		// GET ignores the server type, so 0 is passed and postString stays null, which request
		// accepts only for GET.
		return request(GET, 0, url, null, exec, handler, REQUEST_NONE);
	}

	/**
	 * POSTアクセスを開始する。
	 * @param serverType
	 * @param url
	 * @param postString 送信文字列
	 * @param exec
	 * @param handler
	 * @return リクエストの受付成功（OK) or パラメータ値エラー（ARGUMENTS_ERROR）
	 */
	public int requestPost(int serverType, String url, String postString, Executor exec, Handler handler) {
		return requestPost(serverType, url, postString, exec, handler, REQUEST_NONE);
	}	
	public int requestPost(int serverType, String url, String postString, Executor exec, Handler handler, int requestCode) {
		return request(POST, serverType, url, postString, exec, handler, requestCode);
	}

	/**
	 * HTTPアクセスを開始する。
	 * @param httpType
	 * @param serverType
	 * @param url
	 * @param postString 送信文字列（POSTの場合のみ使用。それ以外ではNULL可）
	 * @param exec
	 * @param handler
	 * @return リクエストの受付成功（OK) or パラメータ値エラー（ARGUMENTS_ERROR）
	 */
	public int request(final int httpType, final int serverType, final String url, final String postString, final Executor exec, final Handler handler, final int requestCode) {
		// Validation failures return before mIsRunning is set, so a rejected call leaves isRunning
		// unchanged.
		if (StringUtils.isEmpty(url) || exec == null || handler == null) {
			return ARGUMENTS_ERROR;
		}

		if (httpType == POST) {
			if (StringUtils.isEmpty(postString)) {
				return ARGUMENTS_ERROR;
			}
		}
	
		// アクセス中とする
        mIsRunning = true;

        // 非同期アクセス
        exec.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                // バックグラウンドの優先度で実行する
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    switch (httpType) {
                        case GET:
                            result = HttpUtils.getStringByGet(url);
                            break;
                        case POST:
                            // サーバ種別ごとにPOST方式を切り替える
                            switch (serverType) {
                                // Server types 1 to 3 each use a different HttpUtils POST helper;
                                // any other value, for example 4, leaves result null and falls
                                // into the no-response error below.
                                case 1:
                                    result = HttpUtils.getStringByPostJSON(url, postString, null);
                                    break;
                                case 2:
                                    result = HttpUtils.getStringByPostMICEnavi(url, postString);
                                    break;
                                case 3:
                                    result = HttpUtils.getStringByPostJSPC(url, postString);
                                    break;
                            }
                            break;
                    }
                    // A null or empty body is reported as an exception result, so onComplete
                    // receives data only when text arrived.
                    if (StringUtils.isEmpty(result)) {
                        // 応答データが空の場合
                        notifyResult(new HttpResult<String>(new Exception("No response data.")), handler, requestCode);
                    } else {
                        notifyResult(new HttpResult<String>(result), handler, requestCode);
                    }
                } catch (Exception e) {
                    // Any exception from the HTTP helpers becomes an error HttpResult, so the
                    // callback still fires and finish still runs.
                    notifyResult(new HttpResult<String>(e), handler, requestCode);
                }
			}
        });

		// OK only means the work was queued; the outcome arrives later through the callback.
		return OK;
	}

	/* 非同期処理を中止する。 */
	public void cancel() {
		// Setting the flag does not stop the HTTP call; it only makes delivery use onCancelled,
		// and nothing on this instance resets it.
		mIsCancel = true;
	}

	/* 処理中の場合はtrue、それ以外はfalse */
	public boolean isRunning() {
		return mIsRunning;
	}

    private void notifyResult(final HttpResult<String> result, Handler handler, final int requestCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    // The flag is read on the Handler's thread at delivery time, so a cancel made
                    // after the HTTP call finished but before this runs still yields onCancelled.
                    if (mIsCancel) {
						// リクエストキャンセルを通知
                        mCallback.onCancelled(result, requestCode);
                    } else {
						// 通信の完了を通知
                        mCallback.onComplete(result, requestCode);
                    }
                }
                // With the callback cleared, later results from this instance reach no listener.
                finish();
            }
        });
    }

    private void finish() {
        mCallback = null;
        mIsRunning = false;
    }
}
