/*
 * Keeps sessions in step with the device's standard calendar and records each link as a row in the
 * local trn_session_event table, mapping a session id to a calendar event id stored as text.
 * Public methods take either an endai id, resolved to its session through trn_endai, or a session
 * id directly. Each one first checks paper-event mode, the cal_renkei setting and, for most paths,
 * calendar permission. It then does nothing if a link row already exists. Adding builds a
 * MyCalendarEvent from trn_session joined with mst_nittei and mst_kaijo, and reuses a matching
 * calendar event before creating one; removal deletes the calendar event only while it still
 * matches the session.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import jp.co.prineza.myschedule.R;
import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.dto.MyCalendarEvent;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * BookmarkCalendar クラスは、標準カレンダーへの予定登録に関するすべてのメソッドを定義します。
 *
 */
public class BookmarkCalendar {

	/**
	 * Result code for work done or deliberately skipped: paper mode, linking off, no calendar on
	 * the device, or already linked.
	 */
	public final static int SUCCESS=1;

	/**
	 * Returned when no target calendar is selected; the add methods show a dialog before returning
	 * it.
	 */
	public final static int FAILUARE=2;

	/**
	 * Returned by every add method whenever PermissionUtils.checkCalendar fails.
	 */
	public final static int NO_PERMISSION =3;

	/**
	 * Returned only by the link methods, when linking is off, in paper mode, or when no matching
	 * calendar event is found.
	 */
	public final static int NO_EVENT_LINK=4;


	/**
	 * Reads cal_renkei from the sys_settei row whose key is 3 and is true only for the value 1;
	 * that row is expected to exist.
	 */
	public static boolean isRenkei(SQLiteDatabase db) {
		Cursor c = db.query("sys_settei", new String[] { "cal_renkei" },
				"pk_sys_settei=3", null, null, null, null);
		c.moveToNext();
		int value = c.getInt(0);
		c.close();
		return (value == 1);
	}

	/**
	 * Resolves the endai to its session, then looks for a link row; results are passed back
	 * through one-element arrays because Java has no out-parameters.
	 */
	private static boolean sessionExistInCalendar(SQLiteDatabase db, int endaiId,
			int[] pSessionId, long[] pEventId) {

		Cursor c = db.query("trn_endai", new String[] { "fk_trn_session" },
				"pk_trn_endai=?",
				new String[] { Integer.toString(endaiId) }, null, null, null);
		c.moveToNext();
		// pSessionId is filled before the link lookup, so callers can still use the session id
		// when this returns false.
		pSessionId[0] = c.getInt(0);
		c.close();
		c = db.query("trn_session_event", new String[] { "eventid" },
				"fk_trn_session=?",
				new String[] { Integer.toString(pSessionId[0]) }, null, null,
				null);

		boolean success = false;
		if (c.getCount() > 0) {
			c.moveToNext();
			// eventid is stored as text by the insert in the add methods and parsed back here;
			// only the first row is read.
			pEventId[0] = Long.parseLong(c.getString(0));
			success = true;
		}
		c.close();
		return success;
	}

	/**
	 * Same link lookup as sessionExistInCalendar but keyed directly by session id; pEventId is
	 * left unchanged when it returns false.
	 */
	private static boolean existInCalendar(SQLiteDatabase db, int sessionId,
			long[] pEventId){

		Cursor c = db.query("trn_session_event", new String[] { "eventid" },
				"fk_trn_session=?",
				new String[] { Integer.toString(sessionId) }, null, null, null);

		boolean success = false;
		if (c.getCount() > 0) {
			c.moveToNext();
			pEventId[0] = Long.parseLong(c.getString(0));
			success = true;
		}
		c.close();
		return success;

	}

	/**
	 * The order of the checks decides the result: paper mode, linking off, no calendar on the
	 * device and an existing link all give SUCCESS, while failed permission gives NO_PERMISSION.
	 * Only after all of these does a missing calendar selection give FAILUARE.
	 */
	public static int addEvent2(int endaiId, SQLiteDatabase db, Activity activity) {
		//紙面の場合
		if(EventUtils.isPaperEvent(db)) {
			return SUCCESS;

		}
		// カレンダー連携機能の設定値が0の場合
		if (!isRenkei(db)) {
			return SUCCESS;
		}

		if (! PermissionUtils.checkCalendar(activity)){
			return NO_PERMISSION;
		}
		if (! StdCalendar.hasCalendar(activity)) {
			return SUCCESS;
		}

		int[] pSessionId = new int[1];
		long[] pEventId = new long[1];
		// すでにsessionが登録済みの場合
		if (sessionExistInCalendar(db, endaiId,pSessionId, pEventId)) {
			return SUCCESS;
		}
		StdCalendar cal = new StdCalendar(activity);

		if (!cal.calendarSelected(db)) {
			int ckey = ResourceConverter.convertId(R.string.ja_canNotBookmark);
			int cm = ResourceConverter.convertId(R.string.ja_canNotBookmarkDetail);

			Common.showDialog(activity, activity.getString(ckey),
					activity.getString(cm));
			return FAILUARE;
		}

		// Column indexes used below: 0 session name, 1 venue, 2 date, 3 start time, 4 end time, 5
		// kyosaisha name.
		Cursor cs = db
				.rawQuery(
						"SELECT session_name, kaijo_name, kaisaibi_naibu, start_time, end_time, kyosaisha_name FROM trn_session INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo WHERE pk_trn_session=?",
						new String[] { Integer.toString(pSessionId[0]) });

		cs.moveToNext();
		MyCalendarEvent e = new MyCalendarEvent();

		// The title is "[" + app name + "] " followed by the session name with kyosaisha;
		// removeEventCommon strips this same prefix before comparing titles.
		e.title_ = Common.toPlainText("[" + EventUtils.getEventAppName(activity) + "] " + Common.toSessionNameWithKyosai(
				activity.getResources(), cs.getString(0), cs.getString(5)));

		e.eventLocation_ = cs.getString(1);
		// Start and end share the kaisaibi_naibu date: with date D, start S and end E, "D S" and
		// "D E" are passed to Common.stringToCalendar.
		e.dtstart_ = Common.stringToCalendar(String.format("%s %s",
				cs.getString(2), cs.getString(3)));
		e.dtend_ = Common.stringToCalendar(String.format("%s %s",
				cs.getString(2), cs.getString(4)));
		cs.close();
		// searchEvent returns -1 when nothing matches; otherwise the found id is reused, so a
		// second device event is not created for the same session.
		long resultEventId =cal.searchEvent(e);
		//すでに登録されてるイベントだったらそのイベントIDが返ってくる
		if ( resultEventId == -1){
			//ないので、新規追加
		 resultEventId = cal.put(e);
		}
		// Stores the link with eventid as a string, which is why the lookup helpers parse it with
		// Long.parseLong.
		ContentValues cv = new ContentValues();
		cv.put("fk_trn_session", pSessionId[0]);
		cv.put("eventid", Long.toString(resultEventId));
		db.insert("trn_session_event", "", cv);

		return SUCCESS;
	}

	/**
	 * Same flow as addEvent2, but the caller supplies the session id, so no trn_endai lookup takes
	 * place.
	 */
	public static int addEventBySession(int sessionId, SQLiteDatabase db, Activity activity) {
		//紙面の場合
		if(EventUtils.isPaperEvent(db)) {
			return SUCCESS;

		}
		// カレンダー連携機能の設定値が0の場合
		if (!isRenkei(db)) {
			return SUCCESS;
		}

		if (! PermissionUtils.checkCalendar(activity)){
			return NO_PERMISSION;
		}
		if (! StdCalendar.hasCalendar(activity)) {
			return SUCCESS;
		}

		long pEventId[] = new long[1];

		// すでにsessionが登録済みの場合
		if (existInCalendar(db, sessionId, pEventId)) {
			return SUCCESS;
		}
		StdCalendar cal = new StdCalendar(activity);

		if (!cal.calendarSelected(db)) {
			int ckey = ResourceConverter.convertId(R.string.ja_canNotBookmark);
			int cm = ResourceConverter.convertId(R.string.ja_canNotBookmarkDetail);

			Common.showDialog(activity, activity.getString(ckey),
					activity.getString(cm));
			return FAILUARE;
		}

		Cursor cs = db
				.rawQuery(
						"SELECT session_name, kaijo_name, kaisaibi_naibu, start_time, end_time, kyosaisha_name FROM trn_session INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo WHERE pk_trn_session=?",
						new String[] { Integer.toString(sessionId) });

		cs.moveToNext();
		MyCalendarEvent e = new MyCalendarEvent();

		e.title_ = Common.toPlainText("[" + EventUtils.getEventAppName(activity) + "] " + Common.toSessionNameWithKyosai(
				activity.getResources(), cs.getString(0), cs.getString(5)));

		e.eventLocation_ = cs.getString(1);
		e.dtstart_ = Common.stringToCalendar(String.format("%s %s",
				cs.getString(2), cs.getString(3)));
		e.dtend_ = Common.stringToCalendar(String.format("%s %s",
				cs.getString(2), cs.getString(4)));
		cs.close();
		long resultEventId =cal.searchEvent(e);
		//すでに登録されてるイベントだったらそのイベントIDが返ってくる
		if ( resultEventId == -1){
			//ないので、新規追加
		 resultEventId = cal.put(e);
		}
		ContentValues cv = new ContentValues();
		cv.put("fk_trn_session", sessionId);
		cv.put("eventid", Long.toString(resultEventId));
		db.insert("trn_session_event", "", cv);

		return SUCCESS;
	}

	/**
	 * 新規イベントオブジェクトを作成せず、既存のイベントをリンクする。
	 */
	public static int addEventLink(int endaiId, SQLiteDatabase db, Activity activity) {
		//紙面の場合
		if(EventUtils.isPaperEvent(db)) {
			return NO_EVENT_LINK;

		}
		// カレンダー連携機能の設定値が0の場合
		if (!isRenkei(db)) {
			return NO_EVENT_LINK;
		}

		if (! PermissionUtils.checkCalendar(activity)){
			return NO_PERMISSION;
		}
		int[] pSessionId = new int[1];
		long[] pEventId = new long[1];


		// すでにsessionが登録済みの場合
		if (sessionExistInCalendar(db, endaiId,pSessionId, pEventId)) {
			return SUCCESS;
		}

		Cursor cs = db
				.rawQuery(
						"SELECT session_name, kaijo_name, kaisaibi_naibu, start_time, end_time, kyosaisha_name FROM trn_session INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo WHERE pk_trn_session=?",
						new String[] { Integer.toString(pSessionId[0]) });

		cs.moveToNext();
		MyCalendarEvent e = new MyCalendarEvent();

		e.title_ = Common.toPlainText("[" + EventUtils.getEventAppName(activity) + "] " + Common.toSessionNameWithKyosai(
				activity.getResources(), cs.getString(0), cs.getString(5)));

		e.eventLocation_ = cs.getString(1);
		e.dtstart_ = Common.stringToCalendar(String.format("%s %s",
				cs.getString(2), cs.getString(3)));
		e.dtend_ = Common.stringToCalendar(String.format("%s %s",
				cs.getString(2), cs.getString(4)));
		cs.close();

		StdCalendar cal = new StdCalendar(activity);
		// Only an existing match is linked; without one, nothing is written to the database or the
		// calendar.
		long resultEventId =cal.searchEvent(e);
		//すでに登録されてるイベントだったらそのイベントIDが返ってくる
		if ( resultEventId == -1){
			//ないので、リンクしない
			return NO_EVENT_LINK;
		}else{
			ContentValues cv = new ContentValues();
			cv.put("fk_trn_session", pSessionId[0]);
			cv.put("eventid", Long.toString(resultEventId));
			db.insert("trn_session_event", "", cv);

		}


		return SUCCESS;
	}

	/**
	 * Session-id variant of addEventLink; the checks and outcomes are the same.
	 */
	public static int addEventLinkBySession(int sessionId, SQLiteDatabase db, Activity activity) {
		//紙面の場合
		if(EventUtils.isPaperEvent(db)) {
			return NO_EVENT_LINK;

		}
		// カレンダー連携機能の設定値が0の場合
		if (!isRenkei(db)) {
			return NO_EVENT_LINK;
		}

		if (! PermissionUtils.checkCalendar(activity)){
			return NO_PERMISSION;
		}
		long pEventId[] = new long[1];

		// すでにsessionが登録済みの場合
		if (existInCalendar(db, sessionId, pEventId)) {
			return SUCCESS;
		}

		Cursor cs = db
				.rawQuery(
						"SELECT session_name, kaijo_name, kaisaibi_naibu, start_time, end_time, kyosaisha_name FROM trn_session INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo WHERE pk_trn_session=?",
						new String[] { Integer.toString(sessionId) });

		cs.moveToNext();
		MyCalendarEvent e = new MyCalendarEvent();

		e.title_ = Common.toPlainText("[" + EventUtils.getEventAppName(activity) + "] " + Common.toSessionNameWithKyosai(
				activity.getResources(), cs.getString(0), cs.getString(5)));

		e.eventLocation_ = cs.getString(1);
		e.dtstart_ = Common.stringToCalendar(String.format("%s %s",
				cs.getString(2), cs.getString(3)));
		e.dtend_ = Common.stringToCalendar(String.format("%s %s",
				cs.getString(2), cs.getString(4)));
		cs.close();

		StdCalendar cal = new StdCalendar(activity);
		long resultEventId =cal.searchEvent(e);
		//すでに登録されてるイベントだったらそのイベントIDが返ってくる
		if ( resultEventId == -1){
			//ないので、リンクしない
			return NO_EVENT_LINK;
		}else{
			ContentValues cv = new ContentValues();
			cv.put("fk_trn_session", sessionId);
			cv.put("eventid", Long.toString(resultEventId));
			db.insert("trn_session_event", "", cv);

		}

		return SUCCESS;
	}


	/**
	 * Returns silently in paper mode, when linking is off or when no link row exists; permission
	 * is checked only inside removeEventCommon.
	 */
	public static void removeEventBySession(Activity activity, SQLiteDatabase db,
			int sessionId) {

		//紙面の場合
		if(EventUtils.isPaperEvent(db)) {
			return;
		}

		if(!isRenkei(db)) {
			return;
		}

		long[] pEventId = new long[1];

		if (!existInCalendar(db, sessionId, pEventId)) {
			return;
		}

		removeEventCommon(activity, db,
				new int[] { sessionId }, pEventId);
	}

	/**
	 * Endai-id variant of removeEventBySession; the session id found by sessionExistInCalendar is
	 * passed on in the same array.
	 */
	public static void removeEvent(int endaiId, SQLiteDatabase db,
			Activity activity) {

		//紙面の場合
		if(EventUtils.isPaperEvent(db)) {
			return;
		}

		if(!isRenkei(db)) {
			return;
		}

		int[] pSessionId = new int[1];
		long[] pEventId = new long[1];

		if (!sessionExistInCalendar(db, endaiId,pSessionId, pEventId)) {
			return;
		}

		removeEventCommon(activity, db,
				pSessionId, pEventId);

	}

	/**
	 * Every path removes the session's link row, but the calendar event is deleted only with
	 * permission, a calendar on the device, a successful read and a match on both title and start.
	 */
	private static void removeEventCommon(Activity activity, SQLiteDatabase db,
			int[] pSessionId, long[] pEventId) {

		// Without permission the link is dropped but the calendar event is left in place, so the
		// session still counts as unlinked afterwards.
		if (! PermissionUtils.checkCalendar(activity)){
			db.delete("trn_session_event", "fk_trn_session=?", new String[] {
					Integer.toString(pSessionId[0]), });
			return;
		}

		if (!StdCalendar.hasCalendar(activity)) {
			db.delete("trn_session_event", "fk_trn_session=?", new String[] {
					Integer.toString(pSessionId[0]), });
			return;
		}

		StdCalendar cal = new StdCalendar(activity);
		MyCalendarEvent e = new MyCalendarEvent();

		// cal.get fills e from the calendar; a result above zero is treated as the event having
		// been found.
		if (cal.get(pEventId[0], e) > 0) {
			// Only the title and start are compared, so this query leaves out the venue and the
			// end time.
			Cursor cs = db
					.rawQuery(
							"SELECT session_name, kaisaibi_naibu, start_time, kyosaisha_name FROM trn_session INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei WHERE pk_trn_session=?",
							new String[] { Integer.toString(pSessionId[0]) });
			cs.moveToNext();
			String title = Common.toPlainText(Common.toSessionNameWithKyosai(
					activity.getResources(), cs.getString(0), cs.getString(3)));
			Calendar s = Common.stringToCalendar(String.format("%s %s",
					cs.getString(1), cs.getString(2)));
			cs.close();

			//Event Nameの追加文字列部分は対象外
			String eventAppName="[" + EventUtils.getEventAppName(activity) + "] ";
			String eventTitle_ =e.title_;
			if(eventTitle_.startsWith(eventAppName)) {
				eventTitle_=eventTitle_.substring(eventAppName.length());
			}

			// compareTo compares the instants of both Calendar values, so they must match exactly.
			if (title.equals(eventTitle_)
					&& s.compareTo(e.dtstart_) == 0) {
				cal.delete(pEventId[0]);
			}
		}
		// Runs whether or not the event was deleted, so the session always ends up unlinked.
		db.delete("trn_session_event", "fk_trn_session=?", new String[] {
				Integer.toString(pSessionId[0]), });
	}
}
