package jp.co.prineza.myschedule.asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.namecard.NameCardServer;
import jp.co.prineza.myschedule.namecard.OnNameCardServerPostListener;
import jp.co.prineza.myschedule.paidseminar.CoreRMSServer;

/**
 * 名刺交換サーバ・決済サーバへの非同期POST
 * The JSON body is posted with the x-api-key header of the chosen server (NameCardServer.postUrl
 * or CoreRMSServer.postUrl). The listener gets the result, tagged with the request code given
 * to the constructor, on the main thread: (OK or ERROR, statusCode, message).
 */
public class RmsNameCardServerPostAsync {
	/**
	 * 正常時戻り値
	 */
	public static final int OK = 0;

	/**
	 * 異常時戻り値（パラメータ値エラー)
	 */
	public static final int ARGUMENTS_ERROR = -1;

	/**
	 * サーバ種別：名刺交換サーバ（ログイン・ログアウト）
	 */
	public static final int NAME_CARD_SERVER = 1;

	/**
	 * サーバ種別：決済サーバ（有料セミナーの購入確認）
	 */
	public static final int RMS_SERVER = 2;

	/**
	 * 通信用のスレッドプール（全インスタンス共通）
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * コールバックインスタンス
	 */
	OnNameCardServerPostListener mListener;

	/**
	 * リクエストコード
	 */
	private final int mRequestCode;

	/**
	 * キャンセルフラグ
	 */
	boolean mIsCancel = false;

	/**
	 * コンストラクタ
	 * @param listener 結果の通知先
	 * @param requestCode 結果とともに通知するリクエストコード
	 */
	public RmsNameCardServerPostAsync(OnNameCardServerPostListener listener, int requestCode) {
		mListener = listener;
		mRequestCode = requestCode;
	}

	/**
	 * POSTを開始する。呼び出したスレッドで onPreExecuteNameCardServer を呼び出す。
	 * @param serverType NAME_CARD_SERVER or RMS_SERVER
	 * @param url
	 * @param body JSON文字列
	 * @return リクエストの受付成功（OK) or パラメータ値エラー（ARGUMENTS_ERROR）
	 */
	public int request(final int serverType, final String url, final String body) {
		if ((serverType != NAME_CARD_SERVER && serverType != RMS_SERVER)
				|| StringUtils.isEmpty(url) || StringUtils.isEmpty(body)) {
			return ARGUMENTS_ERROR;
		}
		final Handler handler = new Handler(Looper.getMainLooper());

		if (mListener != null) {
			mListener.onPreExecuteNameCardServer();
		}

		// 非同期アクセス
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// バックグラウンドの優先度で実行する
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				// Both postUrl methods turn every failure into an ERROR tuple.
				Tuple3<Integer, String, String> result = (serverType == NAME_CARD_SERVER)
						? NameCardServer.postUrl(url, body)
						: CoreRMSServer.postUrl(url, body);
				notifyResult(result, handler);
			}
		});
		return OK;
	}

	/* 非同期処理を中止する。結果は onCancelledNameCardServer に通知される。 */
	public void cancel() {
		mIsCancel = true;
	}

	private void notifyResult(final Tuple3<Integer, String, String> result, Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					if (mIsCancel) {
						// リクエストキャンセルを通知
						mListener.onCancelledNameCardServer(result, mRequestCode);
					} else {
						// 通信の完了を通知
						mListener.onPostExecuteNameCardServer(result, mRequestCode);
					}
				}
				// The listener is dropped after one delivery.
				mListener = null;
			}
		});
	}
}
