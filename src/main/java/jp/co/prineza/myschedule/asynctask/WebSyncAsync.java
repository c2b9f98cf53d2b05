package jp.co.prineza.myschedule.asynctask;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

import jp.co.prineza.myschedule.common.ScheduleCalendar;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TagName;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.Alert;
import jp.co.prineza.myschedule.model.Bookmark;
import jp.co.prineza.myschedule.model.BookmarkOther;
import jp.co.prineza.myschedule.model.BookmarkPerson;
import jp.co.prineza.myschedule.model.BookmarkShozoku;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * WEB同期（他端末との同期）の非同期処理
 * The items enabled in sys_settei.autosync are sent to the event's sync_data API as
 * EventUtils.uploadSyncData sends them (JSONUtils.buildJSONSendSync). The answer carries the
 * server's items under the same keys; they are merged into the event DB through the setWebData
 * helpers, the newer last_modified winning.
 * The result reaches the listener on the main thread as an IdNameDto: a positive id is an
 * error (5 server response error, 10 timeout, any other positive web_result with its
 * web_message), -4 means the sync succeeded but the calendar could not be written (no
 * permission), 0 is success.
 */
public class WebSyncAsync {

	/** canExecuteSync: 同期を実行する */
	public static final int SYNC_NOW = 0;
	/** canExecuteSync: 設定が読めない */
	public static final int SYNC_FAILURE = -1;
	/** canExecuteSync: カレンダーを選択してから同期する */
	public static final int SYNC_AFTER_CALENDAR = -2;
	/** canExecuteSync: 同期しない */
	public static final int SYNC_SKIP = 1;

	/** 結果：正常 */
	public static final int RESULT_OK = 0;
	/** 結果：サーバレスポンスエラー */
	public static final int RESULT_RESPONSE_ERROR = 5;
	/** 結果：タイムアウト */
	public static final int RESULT_TIMEOUT = 10;
	/** 結果：正常（カレンダーの権限無し） */
	public static final int RESULT_NO_CALENDAR_PERMISSION = -4;

	/** 同期API名 */
	private static final String SYNC_API = "sync_data";

	/**
	 * WEB同期のリスナ（メインスレッドで呼び出される）
	 */
	public interface WebSyncListener {
		/** 同期開始 */
		void onPreExecuteWebSync();
		/** 同期終了 */
		void onPostExecuteWebSync(IdNameDto result);
		/** 同期キャンセル */
		void onCancelledWebSync(IdNameDto result);
	}

	/**
	 * リスナ
	 */
	private WebSyncListener mListener;

	/**
	 * キャンセルフラグ
	 */
	private volatile boolean mIsCancel = false;

	/**
	 * 稼動中フラグ
	 */
	private boolean mIsRunning = false;

	/**
	 * コンストラクタ
	 * @param listener
	 */
	public WebSyncAsync(WebSyncListener listener) {
		mListener = listener;
	}

	/**
	 * リスナを設定する（nullで通知を止める）
	 */
	public void setListener(WebSyncListener listener) {
		mListener = listener;
	}

	/**
	 * 現在のイベントで同期を実行できるか判定する。
	 * @param activity
	 * @return SYNC_NOW(0)：同期する、SYNC_AFTER_CALENDAR(-2)：カレンダー選択ダイアログを出し、閉じた後に同期する、
	 *         SYNC_FAILURE(-1)：設定が読めない、SYNC_SKIP：同期しない（ゲスト・同期項目無し・同期URL無し・オフライン）
	 */
	public static int canExecuteSync(Activity activity) {
		if (activity == null) {
			return SYNC_FAILURE;
		}
		boolean[] autoSyncs = SysSettei.getAutoSyncs(activity);
		if (autoSyncs == null) {
			return SYNC_FAILURE;
		}
		if (!canExecuteSend(activity, EventUtils.getEventCode(activity))) {
			return SYNC_SKIP;
		}
		if (StringUtils.isEmpty(getSyncUrl(activity))) {
			return SYNC_SKIP;
		}
		if (!Common.isConnected(activity)) {
			return SYNC_SKIP;
		}
		// Synced bookmarks and schedules are written to the device calendar, so the calendar is
		// chosen first when calendar linking is on and none is set.
		if ((autoSyncs[0] || autoSyncs[4]) && BookmarkCalendarDialog.shouldShowDialog(activity)) {
			return SYNC_AFTER_CALENDAR;
		}
		return SYNC_NOW;
	}

	/**
	 * 現在開いているイベントDBの同期データを送信できるか判定する。
	 * ログイン済み（ゲストは同期APIが使えるイベントのみ）で、同期項目が1つ以上有効な場合に送信できる。
	 * @param context
	 * @param eventCode イベントコード
	 * @return true=送信できる
	 */
	public static boolean canExecuteSend(Context context, String eventCode) {
		String userId = SysLogin.getUserId(context);
		if (StringUtils.isEmpty(userId)) {
			return false;
		}
		if ("0".equals(userId) && !EventUtils.isGuestUserAsyncAPI(context, eventCode)) {
			return false;
		}
		boolean[] autoSyncs = SysSettei.getAutoSyncs(context);
		if (autoSyncs == null) {
			return false;
		}
		for (boolean autoSync : autoSyncs) {
			if (autoSync) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 同期URLを取得する
	 * @param context
	 * @return post_url + "sync_data"（post_url が無い場合は空文字）
	 */
	public static String getSyncUrl(Context context) {
		String baseUrl = SysSettei.getPostUrl(context);
		if (StringUtils.isEmpty(baseUrl)) {
			return "";
		}
		return baseUrl + SYNC_API;
	}

	/**
	 * 検索SQLの結果（先頭列の整数）の集合を返す。
	 * @param db
	 * @param sql 先頭列に主キーを返すSELECT文
	 * @return 主キーの集合（エラーの場合は null）
	 */
	public static Set<Integer> getPkTrnSetExistsInDB(SQLiteDatabase db, String sql) {
		if (db == null || StringUtils.isEmpty(sql)) {
			return null;
		}
		Set<Integer> ret = new HashSet<Integer>();
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			while (c.moveToNext()) {
				ret.add(c.getInt(0));
			}
		} catch (SQLiteException e) {
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}

	/**
	 * 同期を開始する。onPreExecuteWebSync はこのメソッド内で呼び出される。
	 * @param activity
	 * @param url 同期URL（getSyncUrl）
	 * @param uid ユーザID（null の場合はログイン中のユーザ）
	 */
	public void startSync(final Activity activity, final String url, final String uid) {
		if (activity == null || StringUtils.isEmpty(url)) {
			return;
		}
		// 処理中とする
		mIsCancel = false;
		mIsRunning = true;
		if (mListener != null) {
			mListener.onPreExecuteWebSync();
		}

		MyScheduleApplication app = (MyScheduleApplication) activity.getApplication();
		final Handler handler = app.mainHandler;
		app.executor.execute(new Runnable() {
			@Override
			public void run() {
				// バックグラウンドの優先度で実行する
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				IdNameDto result = sync(activity, url, uid);
				notifyResult(result, handler);
			}
		});
	}

	/**
	 * 同期をキャンセルする。通信中の処理は中断しないが、受信データは反映せず、結果は onCancelledWebSync に通知する。
	 */
	public void cancel() {
		mIsCancel = true;
	}

	/**
	 * 同期をキャンセルし、以後リスナに通知しない（画面破棄時）。
	 */
	public void cancelAll() {
		mIsCancel = true;
		mListener = null;
	}

	/**
	 * キャンセルされたか？
	 */
	public boolean isCancelled() {
		return mIsCancel;
	}

	/**
	 * 処理中か？
	 */
	public boolean isRunning() {
		return mIsRunning;
	}

	/**
	 * 送信と受信データの反映（バックグラウンド）
	 */
	private IdNameDto sync(Activity activity, String url, String uid) {
		final String json = JSONUtils.buildJSONSendSync(activity, uid);
		if (StringUtils.isEmpty(json)) {
			return new IdNameDto(RESULT_RESPONSE_ERROR, "");
		}

		String response;
		try {
			response = HttpUtils.getStringByPostMICEnavi(url, json);
		} catch (SocketTimeoutException e) {
			return new IdNameDto(RESULT_TIMEOUT, "");
		} catch (Exception e) {
			return new IdNameDto(RESULT_RESPONSE_ERROR, "");
		}
		if (StringUtils.isEmpty(response)) {
			return new IdNameDto(RESULT_RESPONSE_ERROR, "");
		}

		// web_result 0 or below is success; a positive value is reported with its message.
		IdNameDto result = JSONUtils.getResult(response);
		if (result == null) {
			return new IdNameDto(RESULT_RESPONSE_ERROR, "");
		}
		if (result.getId() > 0) {
			return result;
		}
		// A cancelled sync does not write the received items.
		if (mIsCancel) {
			return new IdNameDto(RESULT_OK, "");
		}

		try {
			return setWebData(activity, new JSONObject(response));
		} catch (JSONException e) {
			return new IdNameDto(RESULT_RESPONSE_ERROR, "");
		}
	}

	/**
	 * 受信データをイベントDBに反映する（送信した項目のみ）
	 */
	private static IdNameDto setWebData(Activity activity, JSONObject json) {
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
		SQLiteDatabase db = null;
		boolean isError = false;
		boolean noCalendarPermission = false;
		try {
			db = helper.getWritableDatabase();
			// 0:ブックマーク 1:メモ 2:タグ 3:既読 4:個人スケジュール
			boolean[] autoSyncs = SysSettei.getAutoSyncs(db);
			if (autoSyncs == null) {
				return new IdNameDto(RESULT_RESPONSE_ERROR, "");
			}
			JSONArray array;

			if (autoSyncs[0]) {
				if ((array = json.optJSONArray(JSONUtils.NAME_BOOKMARK)) != null) {
					int ret = Bookmark.setWebData(activity, db, array);
					if (ret == Bookmark.FAILUARE) {
						isError = true;
					} else if (ret == Bookmark.SUCCESS_NO_CALENDAR_PERMISSION) {
						noCalendarPermission = true;
					}
				}
				if ((array = json.optJSONArray(JSONUtils.NAME_PERSON_BOOKMARK)) != null) {
					isError |= BookmarkPerson.setWebData(db, array) != 0;
				}
				if ((array = json.optJSONArray(JSONUtils.NAME_AFFILIATION_BOOKMARK)) != null) {
					isError |= BookmarkShozoku.setWebData(db, array) != 0;
				}
				if ((array = json.optJSONArray(JSONUtils.NAME_FIELD_BOOKMARK)) != null) {
					isError |= BookmarkOther.setWebData(activity, db, array, BookmarkOther.TYPE_BUNYA) != 0;
				}
				if ((array = json.optJSONArray(JSONUtils.NAME_EXHIBITOR_BOOKMARK)) != null) {
					isError |= BookmarkOther.setWebData(activity, db, array, BookmarkOther.TYPE_TENJI) != 0;
				}
				if ((array = json.optJSONArray(JSONUtils.NAME_FACILITY_BOOKMARK)) != null) {
					isError |= BookmarkOther.setWebData(activity, db, array, BookmarkOther.TYPE_SHISETU) != 0;
				}
				if ((array = json.optJSONArray(JSONUtils.NAME_TYPE_BOOKMARK)) != null) {
					isError |= BookmarkOther.setWebData(activity, db, array, BookmarkOther.TYPE_KEISIKI) != 0;
				}
				if ((array = json.optJSONArray(JSONUtils.NAME_RELATED_INFORMATION_BOOKMARK)) != null) {
					isError |= BookmarkOther.setWebData(activity, db, array, BookmarkOther.TYPE_RELATED_INFO) != 0;
				}
				if ((array = json.optJSONArray(JSONUtils.NAME_ALERT)) != null) {
					Alert alert = new Alert(activity, (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
					isError |= alert.setWebData(db, array) != 0;
				}
			}

			if (autoSyncs[1]) {
				if ((array = json.optJSONArray(JSONUtils.NAME_MEMO)) != null) {
					isError |= Memo.setWebData(db, array) != 0;
				}
			}

			if (autoSyncs[3]) {
				if ((array = json.optJSONArray(JSONUtils.NAME_READ_STATUS)) != null) {
					isError |= ReadStatus.setWebData(db, array) != 0;
				}
			}

			if (autoSyncs[2]) {
				// Tags refer to their tag set by name, so the tag sets go first.
				if ((array = json.optJSONArray(JSONUtils.NAME_TAG_NAME)) != null) {
					isError |= TagName.setWebData(db, array) != 0;
				}
				if ((array = json.optJSONArray(JSONUtils.NAME_TAG)) != null) {
					isError |= Tag.setWebData(db, array) != 0;
				}
			}

			// Schedules come back only for schedule-sync events. The switches go in the same order
			// as to JSONUtils.buildSendSchedule, so type 1 (personal) follows the personal schedule
			// switch and type 2 (exhibitor) the bookmark switch, as they were sent.
			if (EventUtils.isScheduleSync(activity)
					&& (array = json.optJSONArray(JSONUtils.NAME_SCHEDULE)) != null) {
				int ret = ScheduleCalendar.setWebData(activity, db, array, autoSyncs[0], autoSyncs[4]);
				if (ret == ScheduleCalendar.ERROR) {
					isError = true;
				} else if (ret == ScheduleCalendar.NO_PERMISSION) {
					noCalendarPermission = true;
				}
			}
		} catch (SQLiteException e) {
			isError = true;
		} finally {
			if (db != null) {
				helper.close();
			}
		}

		if (isError) {
			return new IdNameDto(RESULT_RESPONSE_ERROR, "");
		}
		if (noCalendarPermission) {
			return new IdNameDto(RESULT_NO_CALENDAR_PERMISSION, "");
		}
		return new IdNameDto(RESULT_OK, "");
	}

	/**
	 * 原始スレッドにある handler で処理結果を通知する。
	 */
	private void notifyResult(final IdNameDto result, Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				mIsRunning = false;
				if (mListener != null) {
					if (mIsCancel) {
						// キャンセルを通知
						mListener.onCancelledWebSync(result);
					} else {
						// 同期の完了を通知
						mListener.onPostExecuteWebSync(result);
					}
				}
			}
		});
	}
}
