package jp.co.prineza.myschedule.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import jp.co.prineza.myschedule.commondb.CoTrnNewsRead;
import jp.co.prineza.myschedule.commondb.CommonDBHelper;
import jp.co.prineza.myschedule.dbaccess.TrnNewsRead;
import jp.co.prineza.myschedule.dto.New;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.News;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.network.AsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;

/**
 * お知らせの未読件数の非同期取得（バッジ表示用）
 * The news file is fetched and parsed as NewsGetAsync does; a news item counts as unread when
 * the read table has no row for its id (the lists mark read items the same way).
 */
public class NotReadCountAsync {
	/**
	 * 正常時戻り値
	 */
	public static final int OK = 0;

	/**
	 * 異常時戻り値（パラメータ値エラー)
	 */
	public static final int ARGUMENTS_ERROR = -1;

	/**
	 * 既読テーブルの種別：コンテナのお知らせ（共通DB）
	 */
	public static final int TYPE_CONTAINER = 1;

	/**
	 * 既読テーブルの種別：イベントのお知らせ（イベントDB）
	 */
	public static final int TYPE_EVENT = 2;

	/**
	 * コールバックインスタンス
	 */
	AsyncCallback<Integer> mCallback;

	/**
	 * キャンセルフラグ
	 */
	boolean mIsCancel = false;

	/**
	 * コンストラクタ
	 */
	public NotReadCountAsync(AsyncCallback<Integer> cb) {
		mCallback = cb;
	}

	/**
	 * 未読件数の取得を開始する。
	 * @param type TYPE_CONTAINER（CoTrnNewsRead） or TYPE_EVENT（TrnNewsRead）。コールバックのリクエストコードにもなる
	 * @param url お知らせファイルのURL
	 * @param exec
	 * @param handler
	 * @return リクエストの受付成功（OK) or パラメータ値エラー（ARGUMENTS_ERROR）
	 */
	public int request(final int type, final String url, ExecutorService exec, final Handler handler) {
		if ((type != TYPE_CONTAINER && type != TYPE_EVENT)
				|| StringUtils.isEmpty(url) || exec == null || handler == null || mCallback == null) {
			return ARGUMENTS_ERROR;
		}
		// The context is taken on the calling thread, before the work is queued.
		final Context context = mCallback.getAppContext();
		if (context == null) {
			return ARGUMENTS_ERROR;
		}
		final Context appContext = context.getApplicationContext();

		// 非同期アクセス
		exec.execute(new Runnable() {
			@Override
			public void run() {
				// バックグラウンドの優先度で実行する
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				try {
					News news = NewsGetAsync.parse(HttpUtils.getStringByGet(url));
					Set<Integer> readIds = (type == TYPE_CONTAINER)
							? readContainerIds(appContext) : readEventIds(appContext);
					int count = 0;
					for (New n : news.getList()) {
						if (!readIds.contains(n.getId())) {
							count++;
						}
					}
					notifyResult(new HttpResult<Integer>(count), handler, type);
				} catch (Exception e) {
					notifyResult(new HttpResult<Integer>(e), handler, type);
				}
			}
		});
		return OK;
	}

	/* 非同期処理を中止する。 */
	public void cancel() {
		// The running request is not interrupted; its result goes to onCancelled.
		mIsCancel = true;
	}

	/**
	 * 共通DBの既読お知らせIDを取得する
	 */
	private static Set<Integer> readContainerIds(Context context) {
		CommonDBHelper dbHelper = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDB();
			return readIds(db, CoTrnNewsRead.TABLE_TRN_NEWS_READ, CoTrnNewsRead.PK_TRN_NEWS_READ);
		} finally {
			if (db != null) {
				dbHelper.closeDB();
			}
		}
	}

	/**
	 * イベントDBの既読お知らせIDを取得する
	 */
	private static Set<Integer> readEventIds(Context context) {
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			return readIds(db, TrnNewsRead.TABLE_NAME, TrnNewsRead.PK_TRN_NEWS_READ);
		} finally {
			if (db != null) {
				helper.close();
			}
		}
	}

	private static Set<Integer> readIds(SQLiteDatabase db, String table, String column) {
		Set<Integer> ids = new HashSet<Integer>();
		Cursor c = null;
		try {
			c = db.query(table, new String[] {column}, null, null, null, null, null);
			while (c.moveToNext()) {
				ids.add(c.getInt(0));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ids;
	}

	private void notifyResult(final HttpResult<Integer> result, Handler handler, final int requestCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					if (mIsCancel) {
						// リクエストキャンセルを通知
						mCallback.onCancelled(result, requestCode);
					} else {
						// 取得の完了を通知
						mCallback.onComplete(result, requestCode);
					}
				}
				// The callback is dropped after one delivery.
				mCallback = null;
			}
		});
	}
}
