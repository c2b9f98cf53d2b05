/*
 * Schedules and cancels per-session reminder alarms ten minutes before a session starts, and keeps
 * the on/off state of each reminder in the trn_alerm table as a soft-delete flag. Local changes go
 * through setAlert and cancelAlert, which touch both AlarmManager and the table; setWebData merges
 * server JSON into the same table, and getJSONAllAlert exports it. Alarms are matched by a
 * PendingIntent built from event code, language and session id, so scheduling and cancelling must
 * build it with identical arguments. After a restart, setAllEventAlert rebuilds alarms from every
 * event database, reading the language from the database file name.
 */
package jp.co.prineza.myschedule.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import jp.co.prineza.myschedule.asynctask.WebSyncAsync;
import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.dto.TrnIdDto;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
アラーム仕様
・近々に開催されるもの
　　現在時刻 <= [開催時刻] - 10分
パラメータ
setAllEventAlert() 全てのイベントに対して、全てのアラートをセット
setAllAlert(String eventCode) サービス再起動の際などのアラート一括セット
 */
public class Alert {
	public static final String TRN_ALERM_TABLE = "trn_alerm";
	public static final String ROW_FK_TRN_SESSION = "fk_trn_session";		// id
	public static final String ROW_LAST_MODIFIED = "last_modified";
	public static final String ROW_DELETED = "deleted";				// on_off
	/**
	 * Values of the deleted column: 0 keeps a reminder live, 1 marks it cancelled; they are
	 * concatenated straight into SQL text.
	 */
	private static int NOT_DELETE = 0;
	private static int DELETE = 1;
	
	/**
	 * Context and alarm service supplied at construction; instance methods use them to build,
	 * register and cancel PendingIntents.
	 */
	private Context context_;
	private AlarmManager am_;
	
	/**
	 * @param context
	 * @param am
	 */
	public Alert(Context context, AlarmManager am) {
		context_ = context;
		am_ = am;
	}
	
	/**
	 * True when at least one non-deleted trn_alerm row exists for the session; deleted rows are
	 * ignored.
	 */
	static public boolean isAlerted(int fk_trn_session,
										SQLiteDatabase db) {
		Cursor c = db.rawQuery("SELECT * FROM " + TRN_ALERM_TABLE +
				" WHERE " + ROW_FK_TRN_SESSION + "=? AND " +
						ROW_DELETED + "=" + NOT_DELETE, new String[]{Integer.toString(fk_trn_session)});
		if (c.getCount() > 0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}
	
	/**
	 * Schedules the reminder for one session, then records it as live, either by reviving a
	 * soft-deleted row or by inserting a new one.
	 */
	public void setAlert(int fk_trn_session, SQLiteDatabase db) {

		//【trn_session】
		//【mst_nittei】
		Cursor cr = db.rawQuery("SELECT kaisaibi_naibu, start_time FROM trn_session INNER JOIN mst_nittei" +
				" ON fk_mst_nittei=pk_mst_nittei" +
						" WHERE pk_trn_session=?",
				new String[]{Integer.toString(fk_trn_session)}); 
		cr.moveToNext();
		// Joins the date and time columns with a space so the single pattern below, date then
		// hour:minute, can parse both at once.
		String kaisaibi_time = String.format("%s %s", cr.getString(0), cr.getString(1));
		cr.close();
		
		// 10分前
		Calendar calend = Calendar.getInstance();
		DateFormat format = new SimpleDateFormat("yyyy/M/d H:mm");
		// If parsing fails, calend keeps the current time, so after the ten-minute shift it lies
		// in the past and no alarm is scheduled; the table row is still written.
		try {
			calend.setTime(format.parse(kaisaibi_time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calend.add(Calendar.MINUTE, -10);
		Calendar current_time = Calendar.getInstance();
		//アラートセット時刻が、過去の場合は、AlarmManagerにはしない
		if( calend.compareTo(current_time) >= 0 ){
			String eventCode = EventUtils.getEventCode(context_);
			final PendingIntent pendingIntent = Alert.createPendingIntent(context_,
					eventCode, fk_trn_session, ResourceConverter.LANGUAGE_MODE);
			// Below API 23 a plain RTC_WAKEUP alarm is used; from 23 on setAlarmClock is used,
			// which the system treats as a user-visible alarm and fires even in idle modes.
			if(Build.VERSION.SDK_INT < 23){
				am_.set(AlarmManager.RTC_WAKEUP, calend.getTimeInMillis(), pendingIntent);
			} else {
				// 複数のアラームが登録されても、確実に実行させるため
				AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(calend.getTimeInMillis(), null);
				am_.setAlarmClock(info, pendingIntent);
			}
		}
		
		ContentValues values = new ContentValues();
		values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
		values.put(ROW_DELETED, NOT_DELETE);
		// Only rows currently marked deleted are revived; if none matched (rows == 0), a new row
		// carrying the session id is inserted.
		int rows = db.update(TRN_ALERM_TABLE,
				values,
				ROW_FK_TRN_SESSION + "=? AND " +
						ROW_DELETED + "=" + DELETE,
						new String[]{Integer.toString(fk_trn_session)});
		if (rows == 0) {
			values.put(ROW_FK_TRN_SESSION, fk_trn_session);
			db.insert(TRN_ALERM_TABLE, null, values);
		}
	}
	
	/**
	 * Cancels the scheduled alarm through an identical PendingIntent and soft-deletes only the
	 * live rows, so they remain for sync export.
	 */
	public void cancelAlert(int fk_trn_session, SQLiteDatabase db) {
		String eventCode = EventUtils.getEventCode(context_);
		final PendingIntent pendingIntent = Alert.createPendingIntent(context_,
				eventCode, fk_trn_session, ResourceConverter.LANGUAGE_MODE);

		am_.cancel(pendingIntent);
		
		ContentValues values = new ContentValues();
		values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
		values.put(ROW_DELETED, DELETE);
		db.update(TRN_ALERM_TABLE,
				values,
				ROW_FK_TRN_SESSION + "=? AND " +
						ROW_DELETED + "=" + NOT_DELETE,
						new String[]{Integer.toString(fk_trn_session)});
	}

	/**
	 * メモリ解放されたかアプリを起動していないDBのアラートをキャンセルするのに使用
	 */
	public void cancelAlertFromAlarmManager(String eventCode, int fk_trn_session, int language) {
		// Takes event code and language explicitly, so it can cancel alarms for databases other
		// than the current event's; the table is not changed.
		am_.cancel(createPendingIntent(context_, eventCode, fk_trn_session, language));
	}
	
	/**
	 * アラートセット或いは、アラートキャンセル時に使用
	 * @param context
	 * @param eventCode
	 * @param sessionId
	 * @param language
	 * @return PendingIntent
	 */
	public static PendingIntent createPendingIntent(Context context, String eventCode,
													int sessionId, int language){
		// The data URI from makeUri makes each session's intent distinct, because the request code
		// is always 0 and PendingIntent matching compares intent data but not extras; without it,
		// all sessions would share one PendingIntent.
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.setData(makeUri(eventCode, language, sessionId));
		intent.putExtra("eventCode", eventCode);
		intent.putExtra("sessionId", sessionId);
		// Language is normalised to 0 for 0 and 1 for any other value, matching makeUri's en/ja
		// choice.
		intent.putExtra("sessionLanguage", (language == 0)? 0 : 1);
		int flag = 0;
		// From API 31 a PendingIntent needs an explicit mutability flag; below that 0 is passed.
		if(Build.VERSION.SDK_INT >= 31){
			// Targeting SDK 31
			flag = PendingIntent.FLAG_MUTABLE;
		}
		return PendingIntent.getBroadcast(context, 0, intent, flag);
	}

	/**
	 * Exports every trn_alerm row, deleted ones included, ordered by session id, as objects with
	 * session_no, on_off (1 when deleted is 0) and an escaped last_modified.
	 */
	public static JSONArray getJSONAllAlert(SQLiteDatabase readableDatabase) throws JSONException {
		JSONArray json = new JSONArray();
        Cursor cursor = null;
        try {
			/*
			【例】3-4 on:ON, 5-6 off:OFF, 7-8 on:ON, 9-10 はそもそも存在しない
			PK  23  27  28  29  30  31  32  33  34  35
			DEL 0   0   1   1   0   0   0   0   1   1
					3   -   5   -   7   -
			↓
			id 	3 5 7
			onoff 1 0 1 */

			cursor = readableDatabase.query(Alert.TRN_ALERM_TABLE, new String[]{
							Alert.ROW_FK_TRN_SESSION,
							Alert.ROW_LAST_MODIFIED,
							Alert.ROW_DELETED},
					null, null, null, null, Alert.ROW_FK_TRN_SESSION);

			while (cursor.moveToNext()) {
				JSONObject tmp = new JSONObject();
				tmp.put("session_no", cursor.getInt(0));
				int on_off = 0;
				if (cursor.getInt(2) == 0) {	// 未削除ならON
					on_off = 1;
				}
				tmp.put("on_off", on_off);
				tmp.put("last_modified", Common.unicodeEscape(cursor.getString(1)));
				json.put(tmp);
			}
		} finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return json;
	}

	/**
	 * Webから取得したアラート情報を端末内DBとAlarmManagerに反映
	 * @param sqLiteDatabase
	 * @param jsonArray
	 * @return OK:0,NG:-1
	 */
	public int setWebData(SQLiteDatabase sqLiteDatabase, JSONArray jsonArray) {
		// A null database or array gives -1 before anything is touched.
		if (sqLiteDatabase == null || jsonArray == null) {
			return -1;
		}
		// アプリに存在するイベントアラームのIDだけセットDB操作を行う
		Set<Integer> pkTrnSessionSetExistsInDB = getPkTrnSessionSetExistsInDB(sqLiteDatabase, jsonArray);

		try {
			int len = jsonArray.length();
			for (int i = 0; i < len; ++i) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				int session_no = jsonObject.getInt("session_no");
				if (!pkTrnSessionSetExistsInDB.contains(session_no))
					continue;
				// The local row, or null if none; it decides between inserting and resolving
				// against the existing row.
				TrnIdDto dtoBefore = getRecord(sqLiteDatabase, session_no);

				int on_off = jsonObject.getInt("on_off");
				// Server on_off maps to the local flag: on_off 1 becomes deleted 0, any other
				// value deleted 1.
				int deleted = (on_off == 1)? 0 : 1;
				TrnIdDto dto = new TrnIdDto(session_no, jsonObject.getString("last_modified"),
						deleted);
				// No local row: schedule the alarm only when the server has it on, then insert the
				// row with the server timestamp.
				if (dtoBefore == null) {
					if (dto.getDeleted() == NOT_DELETE) {
						setAlertOnly(sqLiteDatabase, dto.getId());
					}
					insertRecord(sqLiteDatabase, dto);
				} else {
					String lastModifiedWeb = jsonObject.getString("last_modified");
					// ①日時が変更または同じ日時であり、削除が変更される可能性のあるもの 日時(①)→削除(②)でいい
					if (dtoBefore.getLastModified().compareTo(lastModifiedWeb) <= 0) {	// ①日時のもの
						updateRecord(sqLiteDatabase, dto, dtoBefore);	// ②もともとあった場合のみ、同じDBに更新されるので
					}
				}
			}
		} catch (JSONException e) {
			// A JSON error ends the loop with -1; entries handled before it stay applied in the
			// database and AlarmManager.
			return -1;
		}
		return 0;
	}

	/**
	 * Collects session_no from every entry and asks trn_session which of them exist via an IN(...)
	 * list; empty or malformed input and a null lookup result all give an empty set.
	 */
	public Set<Integer> getPkTrnSessionSetExistsInDB(SQLiteDatabase sqLiteDB, JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() == 0) return Collections.emptySet();
		List<Integer> lstSessionNo = new ArrayList<>();
		try {
			int len = jsonArray.length();
			for (int i = 0; i < len; ++i) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				lstSessionNo.add(jsonObject.getInt("session_no"));
			}
		} catch (JSONException jsonException) {
			return Collections.emptySet();
		}
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SELECT pk_trn_session FROM trn_session WHERE pk_trn_session" +
				" IN(");
		StringUtils.appendCommaCSVString(lstSessionNo, stringBuilder);
		stringBuilder.append(")");

		Set<Integer> result = WebSyncAsync.getPkTrnSetExistsInDB(sqLiteDB, stringBuilder.toString());
		return (result == null)? Collections.emptySet() : result;
	}

	/**
	 * Hard-deletes every trn_alerm row for the id, whatever its deleted flag.
	 */
	public static void deleteRecord(SQLiteDatabase sqLiteDatabase, int id) {
		if (sqLiteDatabase == null) return;

		sqLiteDatabase.delete(Alert.TRN_ALERM_TABLE, Alert.ROW_FK_TRN_SESSION + "=?", new String[]{Integer.toString(id)});
	}

	/**
	 * 終了したイベントのアラーム情報をアラームマネージャと端末内DBから削除
	 * @param context
	 * @param sqliteDB アプリのDB
	 * @param fkTrnSession id
	 */
	public static void cancelAlertAndDelete(Context context, SQLiteDatabase sqliteDB, int fkTrnSession) {
		// Cancels the alarm only when a live row exists; if the alarm service or event code is
		// unavailable the method returns before deleting the row.
		if (context == null || sqliteDB == null) return;

		if (Alert.isAlerted(fkTrnSession, sqliteDB)) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (alarmManager == null) return;
			String 	eventCode = EventUtils.getEventCode(context);
			if (StringUtils.isEmpty(eventCode)) return;
			final PendingIntent pendingIntent = Alert.createPendingIntent(context, eventCode, fkTrnSession, ResourceConverter.LANGUAGE_MODE);
			alarmManager.cancel(pendingIntent);
		}
		// あるがままに削除
		Alert.deleteRecord(sqliteDB, fkTrnSession);
	}

	// Unique URI
	private static Uri makeUri(CharSequence event_code, int language, int request_code) {
		if (event_code == null) return null;
		return Uri.parse("scheme://hostname/" + event_code + ((language == 0)? "en" : "ja") + Integer.toString(request_code));
	}
	/**
	 * Overwrites last_modified and deleted on all rows of the session and returns how many rows
	 * changed; no alarm work is done.
	 */
	private static int updateRecord(SQLiteDatabase sqLiteDatabase, TrnIdDto dto) {
		int result = 0;
		ContentValues values = new ContentValues();
		values.put(Alert.ROW_LAST_MODIFIED, dto.getLastModified());
		values.put(Alert.ROW_DELETED, dto.getDeleted());
		result = sqLiteDatabase.update(Alert.TRN_ALERM_TABLE, values, Alert.ROW_FK_TRN_SESSION + "=?", new String[]{Integer.toString(dto.getId())});
		return result;
	}
	private static TrnIdDto getRecord(SQLiteDatabase sqLiteDatabase, int id) {
		Cursor cursor = null;
		try {
			cursor = sqLiteDatabase.query(Alert.TRN_ALERM_TABLE, new String[] {Alert.ROW_FK_TRN_SESSION, Alert.ROW_LAST_MODIFIED, Alert.ROW_DELETED},
					Alert.ROW_FK_TRN_SESSION + "=?", new String[]{Integer.toString(id)},
					null, null, null);
			// Only the first matching row is read; null when the session has no row.
			return (cursor.moveToFirst())? new TrnIdDto(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)) : null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	private void insertRecord(SQLiteDatabase sqLiteDatabase, TrnIdDto dto) {
		ContentValues values = new ContentValues();
		values.put(Alert.ROW_FK_TRN_SESSION, dto.getId());
		values.put(Alert.ROW_LAST_MODIFIED, dto.getLastModified());
		values.put(Alert.ROW_DELETED, dto.getDeleted());
		sqLiteDatabase.insert(Alert.TRN_ALERM_TABLE, null, values);
	}
	/**
	 * Applies a newer server row and brings AlarmManager in line with any change of the deleted
	 * flag.
	 */
	private int updateRecord(SQLiteDatabase sqLiteDatabase, TrnIdDto newDto, TrnIdDto oldDto) {
		int deletedNew = newDto.getDeleted();
		// Both flags are 0 or 1, so XOR is 1 exactly when they differ: old 1 and new 0 gives 1,
		// both 0 gives 0.
		int needCancelAlert = oldDto.getDeleted() ^ deletedNew;
		if (needCancelAlert == 0) {	// 削除変更なし
			return updateRecord(sqLiteDatabase, newDto);
		} else {
			int id = newDto.getId();
			// Turned on by the server: schedule, then store. Turned off: cancel the alarm, then
			// store.
			if (deletedNew == NOT_DELETE) {	// Webが未削除でDBが削除済み
				setAlertOnly(sqLiteDatabase, id);
				return updateRecord(sqLiteDatabase, newDto);
			} else {
				PendingIntent pendingIntent = createPendingIntent(context_, EventUtils.getEventCode(context_), id, ResourceConverter.LANGUAGE_MODE);
				am_.cancel(pendingIntent);
				return updateRecord(sqLiteDatabase, newDto);
			}
		}
	}

	/**
	 * 新規でWebに存在したアラームのIDのみでアラームセットの作業を行う
	 * @param db
	 * @param fk_trn_session
	 */
	private void setAlertOnly(SQLiteDatabase db, int fk_trn_session) {
		//【trn_session】
		//【mst_nittei】
		Cursor cr = db.rawQuery("SELECT kaisaibi_naibu, start_time FROM trn_session INNER JOIN mst_nittei" +
						" ON fk_mst_nittei=pk_mst_nittei" +
						" WHERE pk_trn_session=?",
				new String[]{Integer.toString(fk_trn_session)});
		cr.moveToNext();
		String kaisaibi_time = String.format("%s %s", cr.getString(0), cr.getString(1));
		cr.close();

		// 10分前
		Calendar calend = Calendar.getInstance();
		DateFormat format = new SimpleDateFormat("yyyy/M/d H:mm");
		try {
			calend.setTime(format.parse(kaisaibi_time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calend.add(Calendar.MINUTE, -10);
		Calendar current_time = Calendar.getInstance();
		//アラートセット時刻が、過去の場合は、AlarmManagerにはしない
		if( calend.compareTo(current_time) >= 0 ){
			String eventCode = EventUtils.getEventCode(context_);
			final PendingIntent pendingIntent = Alert.createPendingIntent(context_, eventCode,
					fk_trn_session, ResourceConverter.LANGUAGE_MODE);

			if(Build.VERSION.SDK_INT < 23){
				am_.set(AlarmManager.RTC_WAKEUP, calend.getTimeInMillis(), pendingIntent);
			} else {
				AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(calend.getTimeInMillis(), null);
				am_.setAlarmClock(info, pendingIntent);
			}
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 全ての会場(DB)に対して、全てのアラートをセット
	 * 各DBからアラート情報をセットしているため、再起動時には、この関数を使用して下さい。
	 * @return int OK:0,NG:-1
	 */
	public int setAllEventAlert(){
		// Returns -1 only when the event code set is null; failures from setAllAlert for
		// individual codes are not reported.
		Set<String> codes = TrnEvent.getEventCodeSet(context_);
		if( codes == null ){
			return -1;
		}
		for(String code:codes){
			// コードが有効性の確認(nullチェック,空チェック)
			if(StringUtils.isEmpty(code)) continue;
			this.setAllAlert(code);
		}
		return 0;
	}
	
	/**
	 * アラートセットをイベントコードに対して行う
	 * @param eventCode String
	 * @return int OK:0,ERROR:-1,
	 */
	private int setAllAlert(String eventCode) {
			
		// Each path is one database of the event; a null or empty list gives -1.
		String[] paths = EventUtils.getDBPaths(context_, eventCode);
		// DBが存在しない場合のエラー
		if( paths == null || paths.length < 1) {
			return -1;
		}
		for (String path : paths) {
			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context_, path);
			SQLiteDatabase sqlDb = null;
			try {
				sqlDb = helper.getReadableDatabase();
				// Language comes from the file name: a path ending in schedule1_en.sqlite is 0,
				// any other is 1, the same rule cancelAllAlert uses, so the PendingIntents match.
				this.setAlert(sqlDb, eventCode, (path.endsWith("schedule1_en.sqlite"))? 0 : 1);
			} catch (SQLiteException e) {
				// An SQLiteException stops the loop, so later databases of the event get no
				// alarms; the finally block still closes the current one.
				return -1;
			} finally {
				if (sqlDb != null) {
					sqlDb.close();
				}
			}
		}
		return 0;
	}
	
	/**
	 * アラート情報の一括セット
	 * @param db
	 * @return int OK:0,ERROR:-1
	 */
	private int setAlert(SQLiteDatabase db, String eventCode, int language) {
		
		// Only live reminders are read, joined to their session's start date and time.
		String sql = "SELECT ta.fk_trn_session, mn.kaisaibi_naibu, ts.start_time" +
				" FROM trn_alerm AS ta INNER JOIN trn_session AS ts ON ta.fk_trn_session" +
				" = ts.pk_trn_session" + 
				" INNER JOIN mst_nittei AS mn ON ts.fk_mst_nittei = mn.pk_mst_nittei" +
				" WHERE ta.deleted=0";		// 未削除
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(sql, null);			// アラーム一覧取得
			while(cursor.moveToNext()){
				int fkTrnSession = cursor.getInt(0);
				String kaisaibi_time = String.format("%s %s", cursor.getString(1), cursor.getString(2));
				Calendar calendar = Calendar.getInstance();
				DateFormat format = new SimpleDateFormat("yyyy/M/d H:mm");
				try {
					calendar.setTime(format.parse(kaisaibi_time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				calendar.add(Calendar.MINUTE, -10);
				Calendar current_time = Calendar.getInstance();
				//アラートセット時刻が、過去の場合は、AlarmManagerにはしない
				if( calendar.compareTo(current_time) >= 0 ){
					final PendingIntent pendingIntent = Alert.createPendingIntent(context_, eventCode,
							fkTrnSession, language);

					if(Build.VERSION.SDK_INT < 23){
						am_.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
					} else {
						AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), null);
						am_.setAlarmClock(info, pendingIntent);
					}
				}
			}

		}catch(Exception e){
			// Any exception returns -1; alarms already scheduled for earlier rows stay registered.
			return -1;
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	/**
	 * Ids of live reminders; null if the query throws, an empty list when none exist.
	 */
	public static List<Integer> getFkTrnSessionList(SQLiteDatabase sqLiteDatabase) {
		Cursor cursor = null;
		List<Integer> lst = null;
		try {
			cursor = sqLiteDatabase.query(TRN_ALERM_TABLE, new String[]{ROW_FK_TRN_SESSION},
					ROW_DELETED + "=?", new String[]{Integer.toString(NOT_DELETE)}, null, null, null);
			lst = new ArrayList<>();
			while (cursor.moveToNext()) {
				lst.add(cursor.getInt(0));
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lst;
	}

	/**
	 * Cancels the AlarmManager entries of every live reminder in the given database without
	 * changing the table; -1 when event code or path is empty, otherwise 0, including when nothing
	 * was found.
	 */
	static public int cancelAllAlert(SQLiteDatabase sqLiteDatabase, String eventCode, Alert alert, String path) {
		if (StringUtils.isEmpty(eventCode) || StringUtils.isEmpty(path)) return -1;

		List<Integer> lst = getFkTrnSessionList(sqLiteDatabase);
		if (lst == null || lst.isEmpty()) return 0;
		for (int i : lst) {
			alert.cancelAlertFromAlarmManager(eventCode, i, (path.endsWith("schedule1_en.sqlite"))? 0 : 1);
		}
		return 0;
	}
}
