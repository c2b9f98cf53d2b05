/*
 * Maps an app event ID to a device calendar event ID stored in trn_calendar_event. get reads the
 * stored string and getCalEventId parses it to a long. set inserts or replaces a mapping and
 * delete removes it. Each call opens and closes the database through the shared CommonDBHelper.
 */
package jp.co.prineza.myschedule.commondb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.prineza.myschedule.model.util.StringUtils;

public class TrnCalendarEvent {
    public static String TABLE_TRN_CALENDAR_EVENT = "trn_calendar_event";
    public static String EVENTID_I = "eventid";
    public static String DEVICE_EVENTID_S = "device_eventid";

    public static String get(Context context, int eventid){
        CommonDBHelper helper = CommonDBHelper.getInstance(context);
        SQLiteDatabase db = null;
        Cursor c = null;
        String result = null;
        try {
            db = helper.getReadableDB();
            // The int eventid is bound as a string parameter.
            c = db.rawQuery("SELECT " + TrnCalendarEvent.DEVICE_EVENTID_S + " FROM "+TrnCalendarEvent.TABLE_TRN_CALENDAR_EVENT+" WHERE " + TrnCalendarEvent.EVENTID_I +"=?",
                    new String[]{Integer.toString(eventid)});
            // Only the first matching row is used; no match leaves result null.
            if(c.moveToFirst()){
                result = c.getString(0);
            }
        } catch (Exception e) {
            // 取得できない場合はnullを返す
        } finally {
            if (c != null)
                c.close();

            if (db != null)
                helper.closeDB();
        }
        return result;
    }

    /**
     * TrnCalendarEventに記録された「デバイスのカレンダーイベントのID」を取得する。
     * 複数のイベントが指定された場合でも最初に対応した１つのデバイスのイベントしか取得できない。
     * @param context
     * @param eventid
     * @return デバイスのカレンダーイベントID。取得できない場合は-1
     */
    public static long getCalEventId(Context context, int eventid){
        // A null result from a missing row or a failed query, and also an empty string, all yield
        // -1. For example, "12345" gives 12345L, while "abc" fails to parse and gives -1.
        final String eventId = get(context, eventid);
        long result = -1;
        try {
            if(!StringUtils.isEmpty(eventId)) {
                result = Long.parseLong(eventId);
            }
        } catch (NumberFormatException e) {
            // Do nothing.
        }
        return result;
    }


    /**
     * 結果を-1はエラー。それ以外は成功
     * @param context
     * @param eventid
     * @param device_eventid
     * @return INSERT の場合、新しく挿入された行IDを返します;それ以外の場合は-1
     */
    public static long set(Context context, int eventid, String device_eventid){
        long result = -1L;
        CommonDBHelper helper = CommonDBHelper.getInstance(context);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDB();
            ContentValues values = new ContentValues();
            values.put(EVENTID_I, eventid);
            values.put(DEVICE_EVENTID_S,device_eventid);
            // With CONFLICT_REPLACE, a row that conflicts on a unique constraint is replaced
            // instead of causing a failure. The value returned is the new row ID, or -1.
            result = db.insertWithOnConflict(TABLE_TRN_CALENDAR_EVENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            // Any exception maps to -1, the same value the insert itself returns on failure.
            result = -1;
        } finally {
            if (db != null)
                helper.closeDB();
        }
        return result;
    }

    public static int delete(Context context, int eventid){
        int result = -1;
        CommonDBHelper helper = CommonDBHelper.getInstance(context);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDB();
            // Returns the number of rows removed, 0 when none matched; an exception yields -1.
            result = db.delete(TABLE_TRN_CALENDAR_EVENT, EVENTID_I + "=?", new String[]{Integer.toString(eventid)});
        } catch (Exception e) {
            result = -1;
        } finally {
            if (db != null)
                helper.closeDB();
        }
        return result;
    }

}
