/*
 * Stores a device registration token in the url column and a push send status (SUCCESS 0, FAIL 1)
 * for each event code in trn_send_device_url. set2 inserts with CONFLICT_REPLACE, updateStatus
 * changes only the status, get reads one event's row, getGCMRegAll lists every row with a
 * non-empty url, and delete removes rows. The overloads that take a Context open and close their
 * own database through CommonDBHelper. Those that take a SQLiteDatabase use the caller's handle
 * and leave closing it to the caller.
 */
package jp.co.prineza.myschedule.commondb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * トランザクション - 送信先のデバイストークンIDアクセスクラス
 *
 */
public class TrnSendDeviceUrl {
	/**
	 * These are the values written to and compared against send_status.
	 */
	public static final int SUCCESS = 0;								//送信成功
	public static final int FAIL = 1;									//送信失敗
	
	private static final String TABLE_TRN_SEND_DEVICE_URL= "trn_send_device_url";	//トランザクションテーブル名
	public static final String EVENT_CODE_S = "event_code";			//イベントコード
	public static final String URL_S = "url";							//GCMのレジストレーションIdのトークンIDになります。
	public static final String SEND_STATUS_I = "send_status";			//push notificationの送信ステータス成功：「0」失敗：「1」
	
	/**　
	 * 機能
	 * 　　：トランザクションテーブルからレジストレーションID（トークン情報）のリストを取得するメソッド
	 * 引数
	 * 　　：
	 * 戻り値
	 * 　　：notificationの送信対象のレジストレーションID
	 */
	public static List<Map<String, String>> getGCMRegAll(SQLiteDatabase db){
		// Returns null after an SQLiteException and an empty list when no row matches. db is not
		// checked, so callers must pass an open database.
		Cursor cursor = null;
		List<Map<String, String>> result = null;
		try {
			cursor = db.query(
								TABLE_TRN_SEND_DEVICE_URL,					//テーブル名
								new String[] {EVENT_CODE_S, URL_S},			//カラム名
								URL_S + "!=''",								//条件句(WHERE)
								null,										//パラメータ
								null,										//グループ条件
								null,										//グループの絞り込み条件
								null);										//ソート

			result = new ArrayList<Map<String, String>>();
			int eventCodeIndex = 0;
			int urlIndex = 0;
			while (cursor.moveToNext()) {
				// Both indices start at 0, so the test is true on the first row and the real
				// indices are looked up once. With this projection they become 0 and 1, so later
				// rows skip the lookup.
				if(eventCodeIndex == urlIndex){
					eventCodeIndex = cursor.getColumnIndex(EVENT_CODE_S);
					urlIndex = cursor.getColumnIndex(URL_S);
				}
				// Each row gets its own map keyed by column name, for example {event_code: code,
				// url: token}.
				Map<String, String> m = new HashMap<String, String>();
				m.put(EVENT_CODE_S, cursor.getString(eventCodeIndex));
				m.put(URL_S, cursor.getString(urlIndex));
				result.add(m);
			}
		} catch (SQLiteException e) {
			result = null;
		}
		finally {
			if ( cursor != null ) {
				cursor.close();
			}
		}
		
		return result;
	}

	//指定したイベントコードのカラムの値をHashMapに格納して返す。
	public static Map<String, String> get(Context context, String event_code){
		// Empty codes are rejected before the database is opened. SQLite failures also end in
		// null.
		if (StringUtils.isEmpty(event_code)) {
			return null;
		}
		
		CommonDBHelper helper = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDB();
			// The result is built before finally runs, so closing the database afterwards does not
			// affect it.
			return TrnSendDeviceUrl.get(db, event_code);
		} catch (SQLiteException se) {
		} finally {
			if ( db != null ) {
				helper.closeDB();
			}
		}
		return null;
	}

	
	/**
	 * 機能
	 * 　　：トランザクションからレジストレーションID（トークン情報）のリストを取得するメソッド
	 * 引数
	 * 　　：SQLiteDatabase db　　：データベースインスタンス。
	 * 　　：String event_code　　：送信したいイベントコード
	 * 戻り値
	 * 　　：notificationの送信対象のレジストレーションID
	 */
	public static Map<String, String> get(SQLiteDatabase db, String event_code) {
		// 渡されたイベントコードが空またはDBがnullの場合は処理はしない。
		if (StringUtils.isEmpty(event_code) || db == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = db.query(
					TABLE_TRN_SEND_DEVICE_URL,											//テーブル名
					new String[] {EVENT_CODE_S, URL_S, SEND_STATUS_I},					//配列　取得したいカラム名
					EVENT_CODE_S + "=?",												//条件句(WHERE)
					new String[] {event_code},											//パラメータ（条件句の「？」に埋まる文字列）
					null,																//グループ条件
					null,																//グループの絞り込み条件
					null);																//ソート

			// When no row matches, an empty map is returned rather than null, so null means only
			// invalid input or an SQLite error. send_status comes back as text, for example "1".
			Map<String, String> map = new HashMap<String, String>();
			if (cursor.moveToFirst() == true) {
				map.put(EVENT_CODE_S, cursor.getString(0));
				map.put(URL_S, cursor.getString(1));
				map.put(SEND_STATUS_I, cursor.getString(2));
			}
			return map;
		} catch (SQLiteException se) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// This line is reached only after an SQLiteException.
		return null;
	}
	

	/**
	 * 機能
	 * 　　：トランザクションテーブルの指定したレコードを削除するメソッド
	 * 引数
	 * 　　：
	 * 戻り値
	 * 　　：削除したレコード数
	 */
	//指定したイベントコードのレコードを削除する。
	public static int delete(SQLiteDatabase db, String event_code) {
		// 渡されたイベントコードが空の場合は処理はしない
		if (StringUtils.isEmpty(event_code)) {
			// The caller's db is neither checked nor closed, and SQLite exceptions propagate to
			// the caller. The result is the number of rows deleted.
			return 0;
		}

		return db.delete(
				TABLE_TRN_SEND_DEVICE_URL,
				EVENT_CODE_S + "=?",
				new String[] {event_code});
	}	
	
	/**
	 * 機能
	 * 　　：トランザクションテーブルのカラムに一括で値をセットするメソッド
	 * 引数
	 * 　　：
	 * 戻り値
	 * 　　：成功時は「0」、失敗時は「-1」
	 */
	//値をセットする。Hashmapはテーブルのカラム名とその値。
	public static int set2(Context context, Map<String, String> values) {
		// The map keys are column names. event_code and a parseable send_status must both be
		// present, and url is optional.
		if(values == null || values.isEmpty()){
			return -1;
		}
			
		CommonDBHelper helper = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		
		try {
			
			db = helper.getWritableDB();
			
			// イベントコードを取得する。
			String eventCode = values.get(EVENT_CODE_S);
			if (StringUtils.isEmpty(eventCode)) {
				return -1;
			}
			
			// 登録データを生成する。
			String urlStr = values.get(URL_S);
			// A missing url is stored as "", which getGCMRegAll's filter then skips.
			if (urlStr == null) {
				urlStr = "";
			}
			
			int sendStatus;
			String statusStr = values.get(SEND_STATUS_I);
			
			// A missing or non-numeric status, such as null or "ok", throws NumberFormatException
			// and yields -1. "0" parses to 0.
			try{
				sendStatus = Integer.parseInt(statusStr);
			} catch (NumberFormatException e){
				return -1;
			}
			
			ContentValues val = new ContentValues();
			val.put(EVENT_CODE_S, eventCode);
			val.put(URL_S, urlStr);
			val.put(SEND_STATUS_I, sendStatus);
	
			// The row id returned here is not inspected, so 0 is returned whenever the call
			// completes without an SQLiteException.
			db.insertWithOnConflict(
					TABLE_TRN_SEND_DEVICE_URL, null, val, SQLiteDatabase.CONFLICT_REPLACE	);
			return 0;
			
		} catch (SQLiteException se) {
			return -1;
		} finally {
			if (db != null) {
				helper.closeDB();
			}
		}
	}

	/**
	 * 機能
	 * 　　：送信ステータスを変更するメソッド
	 * 引数
	 * 　　：
	 * 戻り値
	 * 　　：更新件数（失敗時は「-1」）
	 */
	//プッシュ通知のステータスを更新するメソッド
	public static int updateStatus(Context context, String event_code, int send_status) {
		if (StringUtils.isEmpty(event_code)) {
			return -1;
		}
	
		CommonDBHelper helper = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDB();
			ContentValues val = new ContentValues();
			val.put(SEND_STATUS_I, send_status);
			// The result is the number of rows updated, and 0 means no row has this event code. -1
			// is returned only for an empty code or an SQLiteException.
			int update =  db.update(					// UPDATE文を発行
					TABLE_TRN_SEND_DEVICE_URL,			// テーブル名
					val,								// 変更後の値
					EVENT_CODE_S + "=?",				// 条件句(WHERE)
					new String[] {event_code});			// パラメータ（条件句の「？」に埋まる文字列）
			if (update < 0) {							// 処理経過
				update = -1;
			}
			return update;
		} catch (SQLiteException se) {
			return -1;
		} finally {
			if (db != null) {
				helper.closeDB();
			}
		}
	}

}
