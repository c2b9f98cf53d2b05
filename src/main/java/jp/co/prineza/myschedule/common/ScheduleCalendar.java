/*
 * Copies schedule records fetched from the server as a JSON array into the app's SQLite schedule
 * table and into the device's standard calendar. setWebData checks its inputs, permission and
 * calendar selection, then hands each JSON object to receiveRecord. receiveRecord finds the local
 * row by the record's id and either inserts it or, when the server's last_modified is newer,
 * updates it. Insert and update create a calendar event whenever the record's deleted flag is 0,
 * and store that event's id in slot 6 of the row array. The row array uses fixed slots: 2 nittei
 * key, 3 start time, 4 end time, 5 title, 7 or 8 serial, 9 last_modified and 10 deleted.
 */
package jp.co.prineza.myschedule.common;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import jp.co.prineza.myschedule.dbaccess.MstNittei;
import jp.co.prineza.myschedule.dbaccess.TrnPersonalSchedule;
import jp.co.prineza.myschedule.dto.MyCalendarEvent;
import jp.co.prineza.myschedule.model.StdCalendar;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleCalendar {
	
	/**
	 * Status codes returned by setWebData; only NO_PERMISSION and NO_CALENDAR_SELECTED stop the
	 * sync before any record is touched.
	 */
	public static final int OK = 0;
	public static final int ERROR = -1;
	public static final int NO_CALENDAR_SELECTED = 1;
	public static final int NO_PERMISSION = 2;

	//個人スケジュールデータ登録
	public static int setWebData(Activity activity, SQLiteDatabase myDb,
			JSONArray array, boolean getPersonal, boolean getOrg) {

		// Missing arguments are the only case that yields ERROR; per-record failures never do.
		if(activity == null || myDb == null || array == null) {
			return ERROR;
		}
		
		// With neither kind requested, or an empty array, nothing is read and the result is OK.
		if(!getPersonal && !getOrg) {
			return OK;
		}
		if(0 == array.length()) {
			return OK;
		}
		// 紙イベントの場合は何もしない
		if(EventUtils.isPaperEvent(activity)) {
			return OK;
		}
		// カレンダー権限が無い場合
		if(!PermissionUtils.checkCalendar(activity)) {
			return NO_PERMISSION;
		}
		// 標準カレンダーがない場合は何もしない
		if(!StdCalendar.hasCalendar(activity)) {
			return OK;
		}
		// 個別選択未選択だった場合、追加せずにダイアログで削除してもらう
		StdCalendar stdCalendar = new StdCalendar(activity);
		// Checked after permission and calendar presence, so the caller sees NO_CALENDAR_SELECTED
		// only when a calendar exists but none was chosen.
		if(!stdCalendar.calendarSelected(myDb)) {
			return NO_CALENDAR_SELECTED;
		}
		int count = array.length();
		for(int i = 0; i < count; i++) {
			// Each record runs in its own try, so a missing key or bad value skips just that
			// record; receiveRecord's -1 result is also ignored, and the overall result stays OK.
			try {
				receiveRecord(stdCalendar, myDb, array.getJSONObject(i), getPersonal, getOrg);
			} catch (Exception e) {
				// サーバからの不正なデータは登録しない、全体を途中で終了しない
			}
		}
		return OK;
	}
	
	//Webから取得した1件の個人スケジュールデータの処理
	//引数
	//	stdCalendar		:	標準カレンダーのデータ処理インスタンス
	//	myDb			: 	DBインスタンス
	//	json			:	JSONObject
	//	getPersonal		:	個人スケジュール取得指定
	//	getOrg			:	組織スケジュール取得指定
	//戻り値
	//		エラーの場合	-1
	//		正常の場合	0
	private static int receiveRecord(StdCalendar stdCalendar, SQLiteDatabase myDb, JSONObject json,
										boolean getPersonal, boolean getOrg) throws Exception {

		//個別スケジュールデータの取得、処理実行
		int type = json.getInt("type");
		// getInt and getString throw when the key is absent, which aborts this record only.
		String serial = json.getString("id");
		
		//取得チェック
		if( !(getOrg) && (1 == type) ) {
			return 0;
		}
		if( !(getPersonal) && (2 == type) ) {
			return 0;
		}
		
		//予定データ取得
		SparseArray<String> values = null;
		// The boolean tells the lookup whether the id belongs in the type-1 serial slot; it
		// matches the slot choice in getArrayWebRecord.
		values = TrnPersonalSchedule.getRecord(myDb, serial, 1 == type);
		
		//データが取得出来たら更新日時のチェックを実施する
		if(values != null && values.size() > 0){
			//アプリ内予定データの更新日時取得
			String local = values.get(9);
			
			//サーバからの更新日時が新しかったら、データ更新実施
			String server = json.getString("last_modified");
			// Plain string comparison, which orders correctly only because both sides share one
			// fixed-width timestamp format; equal timestamps leave the row untouched.
			if(server.compareTo(local)>0){
				updateSchedule(stdCalendar, myDb, type, serial, json, values);
			}
			return 0;
		//初回、スケジュールデータがアプリに無い場合は新規追加処理
		}else{
			return insertSchedule(stdCalendar, myDb, type, serial, json);
		}
	}
	
	//個人スケジュール1件のアプリ側への新規登録
	private static int insertSchedule(StdCalendar stdCalendar, SQLiteDatabase myDb, int type,
										String serial, JSONObject json) throws Exception {

		SparseArray<String> scheduleData = null;
		
		// A live record (deleted 0) needs a calendar event; a deleted one is still stored locally
		// but gets no event and no slot 6.
		if(json.getInt("deleted") == 0){
			long calId = 0;
			MyCalendarEvent ev = getMyCalWebRecord(json);
			// すでに登録済みのはずか？ 
			calId = stdCalendar.searchEvent(ev);
			if (calId == -1) {
				// 新規登録
				calId = stdCalendar.put(ev); 
			}
			//アプリ内データ用配列に内容を設定
			scheduleData = getArrayWebRecord(myDb, type, serial, json);
			if(scheduleData == null || scheduleData.size() == 0) {
				return -1;
			}
			// Slot 6 links the local row to its device calendar event so later updates can delete
			// it.
			scheduleData.put(6, Long.toString(calId));
			//insert実行
			TrnPersonalSchedule.insertRecord(myDb, scheduleData);

		}else{
			//アプリ内データ用配列に内容を設定
			scheduleData = getArrayWebRecord(myDb, type, serial, json);
			if(scheduleData == null || scheduleData.size() == 0) {
				return -1;
			}
			//insert実行
			TrnPersonalSchedule.insertRecord(myDb, scheduleData);
		}
		return 0;
	}
	
	//個人スケジュール1件のアプリ側予定データの更新
	private static int updateSchedule(StdCalendar stdCalendar, SQLiteDatabase myDb, int type, String serial,
			JSONObject json, SparseArray<String> schedule) throws Exception {

		// 削除フラグ変更有無チェック
		int deleteFlg = json.getInt("deleted");
		// Slot 10 holds the previous deleted flag as the server's string, so it is compared with
		// "0".
		String oldDeleteFlg = schedule.get(10);
		
		SparseArray<String> scheduleData = null;
		//前回が未削除
		if(Integer.toString(0).equals(oldDeleteFlg)){
			if(deleteFlg == 0){
				//既存のカレンダーイベント削除
				String DEVICE_EVENTID = schedule.get(6);
				// The old event is removed first and then re-added from the new data, so changed
				// times or titles replace it; a slot 6 that is not a number throws and the record
				// is skipped.
				stdCalendar.delete(Long.parseLong(DEVICE_EVENTID));
				//カレンダーイベント新規登録
				long calId = 0;
				MyCalendarEvent ev = getMyCalWebRecord(json);
				// すでに登録済みのはずか？ 
				calId = stdCalendar.searchEvent(ev);
				if (calId == -1) {
					// 新規登録
					calId = stdCalendar.put(ev); 
				}
				//アプリ内データ用配列に内容を設定
				scheduleData = getArrayWebRecord(myDb, type, serial, json);
				if(scheduleData == null || scheduleData.size() == 0) {
					return -1;
				}
				scheduleData.put(6, Long.toString(calId));
				//update実行
				TrnPersonalSchedule.updateRecord(myDb, scheduleData);
				
			}else{
				//既存カレンダーイベント削除
				String DEVICE_EVENTID = schedule.get(6);
				// Record became deleted: its event is removed and the row is rewritten without
				// slot 6.
				stdCalendar.delete(Long.parseLong(DEVICE_EVENTID));
				//アプリ内データ用配列に内容を設定
				scheduleData = getArrayWebRecord(myDb, type, serial, json);
				if(scheduleData == null || scheduleData.size() == 0) {
					return -1;
				}
				//update実行
				TrnPersonalSchedule.updateRecord(myDb, scheduleData);
			}
		//前回は削除済み
		}else{
			// A previously deleted row had no event, so only a new one is created or matched.
			if(deleteFlg == 0){
				//カレンダーイベント新規登録
				long calId = 0;
				MyCalendarEvent ev = getMyCalWebRecord(json);
				// すでに登録済みのはずか？ 
				calId = stdCalendar.searchEvent(ev);
				if(calId == -1) {
					// 新規登録
					calId = stdCalendar.put(ev); 
				}
				//アプリ内データ用配列に内容を設定
				scheduleData = getArrayWebRecord(myDb, type, serial, json);
				if(scheduleData == null || scheduleData.size() == 0) {
					return -1;
				}
				scheduleData.put(6, Long.toString(calId));
				//update実行
				TrnPersonalSchedule.updateRecord(myDb, scheduleData);
				
			}else{
				//アプリ内データ用配列に内容を設定
				scheduleData = getArrayWebRecord(myDb, type, serial, json);
				if(scheduleData == null || scheduleData.size() == 0) {
					return -1;
				}
				//update実行
				TrnPersonalSchedule.updateRecord(myDb, scheduleData);
			}
		}
		return 0;
	}
	
	//JSONObjectからカレンダーイベントインスタンス生成
	private static MyCalendarEvent getMyCalWebRecord(JSONObject json) throws Exception {
		MyCalendarEvent retEvent = new MyCalendarEvent();
		retEvent.title_ = json.getString("title");
		retEvent.eventLocation_ = json.getString("location");
		retEvent.description_ = json.getString("notes");
		retEvent.dtstart_ = CalendarUtils.stringToCalenar(
						json.getString("start"), "yyyy/MM/dd HH:mm");
		retEvent.dtend_ = CalendarUtils.stringToCalenar(
						json.getString("end"), "yyyy/MM/dd HH:mm");

		// Both alert fields are in seconds and 1 means no alert; each other value becomes negative
		// minutes, e.g. 600 gives -10.
		long[] alerts = { json.getLong("alert"), json.getLong("second_alert") };
		retEvent.alert_ = 0;
		int index = 0;
		for(long alert : alerts) {
			// 1 はアラートなし
			if(1L != alert) {
				retEvent.alertTimes_[index] =  (int)-TimeUnit.SECONDS.toMinutes(alert);
				// Alerts fill alertTimes_ from index 0, so a lone second alert lands in the first
				// position; alert_ is 1 if either is set.
				index++;
				retEvent.alert_ = 1;
			}
		}
		return retEvent;
	}
	
	//アプリ保有データにセットする予定データの作成
	private static SparseArray<String> getArrayWebRecord(SQLiteDatabase myDb,
			int type, String serial, JSONObject json) throws Exception {

		// Returns null instead of a partial row when start or end is empty or no nittei row exists
		// for the date; callers then return -1.
		SparseArray<String> values = new SparseArray<String>();
		int PK_MST_NITTEI = 0;
		String start = json.getString("start");
		if(StringUtils.isEmpty(start)) {
			return null;
		}
		
		PK_MST_NITTEI = getPkMstNitteiWebRecord(myDb, start);
		if(PK_MST_NITTEI == -1) {
			return null;
		}
		String startTime = getTimeWebRecord(start);
		String end = json.getString("end");
		if(StringUtils.isEmpty(end)) {
			return null;
		}
		String endTime = getTimeWebRecord(end);
		
		values.put(2, Integer.toString(PK_MST_NITTEI));
		values.put(3, startTime);
		values.put(4, endTime);
		values.put(5, json.getString("title"));
		// Type 1 stores the id in slot 8 and every other type in slot 7.
		if(1 == type) {
			values.put(8, serial);
		} else {
			values.put(7, serial);
		}
		values.put(9, json.getString("last_modified"));
		// The deleted flag is stored as text, which updateSchedule later compares with "0".
		values.put(10, json.getString("deleted"));
		return values;
	}

	private static int getPkMstNitteiWebRecord(SQLiteDatabase db, String ts) {
		if(StringUtils.isEmpty(ts)) {
			return -1;
		}
		// Only the date part is kept, e.g. "yyyy/MM/dd HH:mm" becomes "yyyyMMdd", to look up the
		// day's MstNittei key.
		Calendar cal = CalendarUtils.stringToCalenar(ts, "yyyy/MM/dd HH:mm");
		String date = CalendarUtils.calendarToString(cal, "yyyyMMdd");
		return MstNittei.getPkMstNittei(db, date);
	}
	
	private static String getTimeWebRecord(String ts) {
		if(StringUtils.isEmpty(ts)) {
			return null;
		}
		Calendar cal = CalendarUtils.stringToCalenar(ts, "yyyy/MM/dd HH:mm");
		// Keeps only the time part in HH:mm form for slots 3 and 4.
		return CalendarUtils.calendarToString(cal, "HH:mm");
	}
}
