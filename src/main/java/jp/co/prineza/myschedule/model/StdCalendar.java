/*
 * Wraps Android's CalendarContract provider for the app. The constructor stores the activity in a
 * static field and loads the ids and display names of calendars at access level 700 into two
 * parallel arrays. put writes to selectedCalendarId_, which only calendarSelected sets, by
 * matching the name saved in the sys_settei table against those arrays; until then it is 0. put
 * inserts an event and its reminders, get reads an event and up to two reminders back, searchEvent
 * finds a matching event across the loaded calendars, and delete removes an event by id. Reminder
 * slots that are unset hold Integer.MAX_VALUE.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.prineza.myschedule.dto.MyCalendarEvent;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 *  - Android標準のカレンダーにアクセスします。
 */
public class StdCalendar {

    /**
     * The field is static, so constructing another StdCalendar replaces the activity used by every
     * existing instance.
     */
    private static Activity activity_;
    private int selectedCalendarId_;
    /**
     * calendarIds_ and calendarNames_ are parallel arrays: index i holds the id and the display
     * name of the same calendar, in cursor order.
     */
    public int[] calendarIds_;
    public String[] calendarNames_;

    /* イベントを検索するためのWHERE句のテンプレート */
    private final static String QAND = "=? AND ";
    /**
     * The placeholders bind in this order: title, location, start, end. Deleted events are
     * excluded by the final condition, and searchEvent relies on this order when it rewrites the
     * location clause.
     */
    private final static String SELECTION = Events.TITLE + QAND +
                                            Events.EVENT_LOCATION + QAND +
                                            Events.DTSTART + QAND +
                                            Events.DTEND + QAND +
                                            Events.DELETED + "!=1";

    /**
     * コンストラクタです。
     *
     * @param activity アクティビティ
     */
    public StdCalendar(Activity activity) {
        activity_ = activity;
        getMycalendar();
    }

    /**
     * カレンダー情報を取得します。
     */
    private void getMycalendar() {
        ContentResolver cr = activity_.getContentResolver();
        String[] projection = new String[] {
            Calendars._ID,
            Calendars.CALENDAR_DISPLAY_NAME};
        // アクセスレベル700（CAL_ACCESS_OWNER）のカレンダーのみ対象とする
        String selection = Calendars.CALENDAR_ACCESS_LEVEL + "=?";
        String[] selectionArgs = new String[] {"700"};
        Cursor c = cr.query(Calendars.CONTENT_URI, projection, selection, selectionArgs, null);
        if (c != null) {
            // The arrays are sized from the row count and filled in cursor order. A null cursor
            // yields empty arrays, so later loops over them run zero times.
            calendarIds_ = new int[c.getCount()];
            calendarNames_ = new String[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                calendarIds_[i] = c.getInt(0);
                calendarNames_[i++] = c.getString(1);
            }
            c.close();
        }
        else {
            calendarIds_ = new int[0];
            calendarNames_ = new String[0];
        }
    }

    /**
     * カレンダーが選択されているかどうかを判定します。
     *
     * @param db データベース
     * @return 対象存在の有無（true:カレンダーが選択されている、false:カレンダーが選択されていない）
     */
    public boolean calendarSelected(SQLiteDatabase db) {
        // The calendar name is read from the sys_settei row with key 3; the cursor position is not
        // checked before getString.
        Cursor c = db.query("sys_settei", new String[]{"cal_name"}, "pk_sys_settei=3", null, null, null, null);
        c.moveToNext();
        String selectedCalendarName = c.getString(0);
        c.close();
        // An empty saved name means no calendar is selected. Otherwise the first loaded calendar
        // with an equal name wins, and its id becomes the target for put.
        if (selectedCalendarName.length() == 0) {
            return false;
        }
        for (int i = 0; i < calendarIds_.length; ++i) {
            if (selectedCalendarName.equals(calendarNames_[i])) {
                selectedCalendarId_ = calendarIds_[i];
                return true;
            }
        }
        return false;
    }

    /**
     * カレンダーにイベントを追加します。<br>
     * @param ev カレンダーイベント
     */
    public long put(MyCalendarEvent ev) {
        ContentResolver cr = activity_.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, selectedCalendarId_);
        values.put(Events.TITLE, ev.title_);
        values.put(Events.EVENT_LOCATION, ev.eventLocation_);
        values.put(Events.DESCRIPTION, ev.description_);
        // The start time is truncated to whole seconds, so 1234567 ms becomes 1234000. searchEvent
        // applies the same truncation, so its lookups match events inserted here. The end time is
        // stored unchanged.
        values.put(Events.DTSTART, (ev.dtstart_.getTimeInMillis() / 1000 * 1000));
        values.put(Events.DTEND, ev.dtend_.getTimeInMillis());
        values.put(Events.HAS_ALARM, ev.alert_);
        values.put(Events.EVENT_TIMEZONE, Common.getJapanTimeZoneID());

        // The new event id is parsed from the last path segment of the URI returned by insert.
        long eventId = Long.parseLong(cr.insert(Events.CONTENT_URI, values).getLastPathSegment());

        if (ev.alert_ == 1) {
            for (int time : ev.alertTimes_) {
                // Slots holding Integer.MAX_VALUE are skipped, and the same ContentValues object
                // is cleared and reused for each reminder row.
                if (time != Integer.MAX_VALUE) {
                    values.clear();
                    values.put(Reminders.EVENT_ID, eventId);

                    // 第1引数の情報を通知する方法
                    // METHOD_ALERT      : イベントの開始時にアラームが設定されるようにします。
                    // METHOD_DEFAULT    : デフォルトの通知手法を設定します。
                    // METHOD_ALARM      : イベントの開始時にアラームが設定されることを示します。
                    // METHOD_EMAIL      : イベントがある場合、電子メールが送信されることを示します。
                    // METHOD_SMS        : イベントの開始時にSMSのアラームが設定されます。
                    values.put(Reminders.METHOD, Reminders.METHOD_ALERT);

                    // イベントの何分前に通知するか
                    values.put(Reminders.MINUTES, time);
                    cr.insert(Reminders.CONTENT_URI, values);
                }
            }
        }
        return eventId;
    }

    /**
     * カレンダーのイベントを削除します。<br>
     * @param eventId カレンダーのイベントID
     */
    public void delete(long eventId) {
        ContentResolver cr = activity_.getContentResolver();
        Uri eventUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
        cr.delete(eventUri, null, null);
    }

    /**
     * event_idに指定されたイベントを参照します。<br>
     *
     * @param eventId カレンダーのイベントID
     * @param ev 戻り値用オブジェクト
     */
    public int get(long eventId, MyCalendarEvent ev) {
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
        ContentResolver cr = activity_.getContentResolver();
        Cursor c = cr.query(uri, new String[] {
                Events.CALENDAR_ID,
                Events.TITLE,
                Events.EVENT_LOCATION,
                Events.DESCRIPTION,
                Events.DTSTART,
                Events.DTEND,
                Events.HAS_ALARM
            }, null, null, null);

        // Returns the number of rows found for the id: 0 for a null cursor, and ev is left
        // untouched when no row matches.
        if (c == null) {
            return 0;
        }

        int rowCount =  c.getCount();

        if (rowCount > 0) {
            c.moveToNext();
            ev.title_ = c.getString(1);
            ev.eventLocation_ = c.getString(2);
            ev.description_ = c.getString(3);
            ev.dtstart_.setTimeInMillis(c.getLong(4));
            ev.dtend_.setTimeInMillis(c.getLong(5));
            ev.alert_ = c.getInt(6);
        }
        c.close();

        /* アラートあり */
        if (ev.alert_ != 0) {
            c = CalendarContract.Reminders.query(activity_.getContentResolver(), eventId,
                                                 new String[] {
                                                     Reminders._ID,
                                                     Reminders.MINUTES
                                                 });
            List<ReminderMinutes> reminderMinutes = new ArrayList<ReminderMinutes>();
            while (c.moveToNext()) {
                reminderMinutes.add(new ReminderMinutes(c.getLong(0), c.getInt(1)));
            }
            c.close();

            for (int i = 0; i < ev.alertTimes_.length; ++i) {
                // Every slot is reset first so that slots with no reminder keep the MAX_VALUE
                // marker that put skips.
                ev.alertTimes_[i] = Integer.MAX_VALUE;
            }
            // At most two reminders are kept. When there are two or more, they are ordered by
            // reminder _ID first. For example, ids 9 (10 min), 4 (30 min) and 7 (5 min) give slots
            // of 30 and 5 minutes.
            final int num = reminderMinutes.size() > 2 ? 2 : reminderMinutes.size();

            if (num == 0) {
                // An event flagged with an alarm but having no reminder rows is reported back as
                // having no alert.
                ev.alert_ = 0;
            } else {
                if (num == 2) {
                    Collections.sort(reminderMinutes, new Comparator<ReminderMinutes>(){
                        @Override
                        public int compare(ReminderMinutes arg0, ReminderMinutes arg1) {
                            if (arg0 == arg1) {
                                return 0;
                            }
                            if (arg0.id < arg1.id) {
                                return -1;
                            } else if (arg0.id > arg1.id) {
                                return +1;
                            }
                            return 0;
                        }
                    });
                }
                for (int i = 0; i < num; ++i) {
                    ev.alertTimes_[i] = reminderMinutes.get(i).minutes;
                }
            }
        }
        return rowCount;
    }

    /**
     * 選択されているカレンダー名かどうかを判定します
     *
     * @param name カレンダー名称
     * @return true:存在する false:存在しない
     */
    public boolean isCalendarName(String name) {
        // The name is checked against all loaded owner-level calendars, not only the one chosen by
        // calendarSelected.
        if (name == null || name.length() == 0) {
            return false;
        }
        for (String calendarName : calendarNames_) {
            if (name.equals(calendarName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * カレンダー内イベントを検索します。<br>
     * 検索条件はイベント名、開催場所、開始時間、終了時間が全て同一の場合とします。<br>
     * 取得済みのすべてのカレンダーを検索対象とします。<br>
     * @return イベントID、存在しない場合は-1
     */
    public long searchEvent(MyCalendarEvent ev) {
        if (ev == null) {
            return -1;
        }
        if (StringUtils.isEmpty(ev.title_)
        ||  ev.dtstart_ == null
        ||  ev.dtend_ == null
        ||  calendarIds_ == null
        ||  calendarIds_.length == 0) {
            return -1;
        }

        // The search covers every loaded calendar through an IN list. When the location is null,
        // its "=?" clause becomes "IS NULL" and the matching argument is dropped below, leaving
        // three arguments for three placeholders.
        String selection = Events.CALENDAR_ID + " IN(" + Common.getCSVString(calendarIds_) + ") AND "
                + (ev.eventLocation_ == null
                   ? SELECTION.replace(Events.EVENT_LOCATION + "=?", Events.EVENT_LOCATION + " IS NULL")
                   : SELECTION);
        String[] selectionArgs = new String[] {ev.title_,
                                                ev.eventLocation_,
                                                Long.toString((ev.dtstart_.getTimeInMillis() / 1000 * 1000)),
                                                Long.toString(ev.dtend_.getTimeInMillis())};
        if (ev.eventLocation_ == null) {
            selectionArgs = new String[] {selectionArgs[0], selectionArgs[2], selectionArgs[3]};
        }

        Cursor c = null;
        long eventId = -1;
        try {
            // Results are sorted by _ID, so when several events match, the one with the lowest id
            // is returned; -1 means no match.
            c = activity_.getContentResolver().query(Events.CONTENT_URI,
                                  new String[] {Events._ID},
                                  selection,
                                  selectionArgs,
                                  Events._ID);

            if (c != null && c.moveToFirst()) {
                eventId = c.getLong(0);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return eventId;
    }

    /**
     * カレンダーが存在するかを判定します。<br>
     * @param activity Activity
     * @return true  : カレンダーあり<br>
     *         false : カレンダーなし<br>
     */
    public static boolean hasCalendar(Activity activity) {
        // This static check runs the same owner-level query as the constructor without creating an
        // instance, and reports whether at least one row exists.
        Cursor cursor  = null;
        try {
            ContentResolver resolver = activity.getContentResolver();
            String[] projection = new String[] {
                Calendars._ID,
                Calendars.CALENDAR_DISPLAY_NAME};
            String selection = Calendars.CALENDAR_ACCESS_LEVEL + "=?";
            String[] selectionArgs = new String[] {"700"};
            cursor = resolver.query(Calendars.CONTENT_URI, projection, selection, selectionArgs, null);

            // カレンダーが登録されているか
            if(cursor != null && cursor.getCount() > 0) {
                return true;
            }
            return false;
       } finally {
           if(cursor != null){
               cursor.close();
           }
       }
   }

    /**
     * Pairs a reminder row's id with its minutes so that get can sort reminders by id before
     * filling the slots.
     */
    class ReminderMinutes {
        long id;
        int  minutes;
        public ReminderMinutes(long id, int minutes) {
            this.id = id;
            this.minutes = minutes;
        }
    }
}
