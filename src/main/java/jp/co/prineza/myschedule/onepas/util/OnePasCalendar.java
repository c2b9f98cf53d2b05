/*
 * Reads and writes events in the Android calendar provider. Every provider call first checks
 * calendar permission. When permission is missing, the list is empty, lookups return null or
 * false, inserts return -1 and delete does nothing. All-day events are stored with a start and end
 * instant. Timed spans of several days are stored as one daily rule, with a COUNT of days and a
 * per-day DURATION in seconds. getEvent turns both forms back into date and time strings using
 * parseDuration and parseRRule. The lookups hasEvent and hasCalendar are built on getEvent and
 * getMyCalendarList.
 */
package jp.co.prineza.myschedule.onepas.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.OnePasEventInfoDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * Utility class that handles schedule writing to the device calendar.
 *
 */
public class OnePasCalendar {

    /** Confirm whether the event exists in the specified ID */
    public static boolean hasEvent(Context context, long eventId) {
        // This also returns false when permission is missing or when a timed event's duration or
        // rule cannot be parsed, because getEvent returns null in those cases too.
        OnePasEventInfoDto event = getEvent(context, eventId);
        if (event != null) {
            return true;
        }
        return false;
    }

    /** Confirm if the calendar ID exists. */
    public static boolean hasCalendar(Context context, int calendarId) {
        List<IdNameDto> calendarList = getMyCalendarList(context);
        // The ids are compared as ints against the values getMyCalendarList read with cur.getInt.
        for (IdNameDto entry : calendarList) {
            if (entry != null && entry.getId() == calendarId) {
                return true;
            }
        }
        return false;
    }

    /** To get a writable calendar list
     * @return Returns a list of IdNameDto, or an empty list if it does not exist.
     */
    public static List<IdNameDto> getMyCalendarList(Context context) {
        List<IdNameDto> list = new ArrayList();

        if (PermissionUtils.checkCalendar(context) == false) {
            return list;
        }
        
        ContentResolver cr = context.getContentResolver();
        Uri calUri = Calendars.CONTENT_URI;
        String[] projection = { Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME };

        // Only calendars whose access level equals CAL_ACCESS_OWNER are listed; calendars with
        // read or other write levels are left out.
        String sel = "(" + Calendars.CALENDAR_ACCESS_LEVEL + "=? )";

        String[] selArgs = new String[] { String.valueOf(Calendars.CAL_ACCESS_OWNER) };
        Cursor cur = cr.query(calUri, projection, sel, selArgs, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                list.add(new IdNameDto(cur.getInt(0), cur.getString(1)));
            }
            cur.close();
        }
        return list;
    }

    /**
     * The string is taken as yyyyMMdd, and the first eight characters are read as year, month and
     * day. The result is midnight UTC of that date. When isEndDate is false, one day is added. A
     * non-numeric part returns null.
     */
    public static Calendar stringToAllDayCalendar(String dateString, boolean isEndDate) {
        try {
            int year = Integer.parseInt(dateString.substring(0, 4));
            int mon = Integer.parseInt(dateString.substring(4, 6));
            int day = Integer.parseInt(dateString.substring(6, 8));

            // The time zone is UTC, and clear() resets the time fields, so the result is exactly
            // midnight. putAllday later takes "UTC" from this calendar as the event time zone.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.clear();
            cal.set(year, mon - 1, day);

            if (isEndDate != true) {
                cal.add(Calendar.DATE, 1);
            }
            return cal;
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    /** Add an all-day event to the calendar.
     * @return  Returns the generated event ID. -1 on failure.
     */
    public static long putAllday(Context context, int calendarId, String title, String place, Calendar starTime,
            Calendar endTime) {

        if (PermissionUtils.checkCalendar(context) == false) {
            return -1;
        }

        ContentResolver cr = context.getContentResolver();
        ContentValues cv = new ContentValues();

        cv.put(Events.TITLE, title);
        cv.put(Events.EVENT_LOCATION, place);

        cv.put(Events.CALENDAR_ID, calendarId);
        cv.put(Events.ALL_DAY, 1); // 0 - False, 1 true
        cv.put(Events.DTSTART, starTime.getTimeInMillis());
        cv.put(Events.DTEND, endTime.getTimeInMillis());
        // The event time zone is the start calendar's zone ID, which is "UTC" when the calendar
        // comes from stringToAllDayCalendar.
        cv.put(Events.EVENT_TIMEZONE, starTime.getTimeZone().getID());

        Uri newEvent = cr.insert(Events.CONTENT_URI, cv);
        // The provider returns the new row's Uri, and its last path segment is the event ID; a
        // null Uri gives -1.
        return newEvent != null ? Long.parseLong(newEvent.getLastPathSegment()) : -1;
    }

    /** Add a recurring event to the calendar.
     * @return Returns the generated event ID. -1 on failure.
     */
    public static long putRecursiveDays(Context context, int calendarId, String title, String place, String startDate,
            String startTime, String endDate, String endTime) {
        if (PermissionUtils.checkCalendar(context) == false) {
            return -1;
        }

        ContentResolver cr = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(Events.TITLE, title);
        cv.put(Events.EVENT_LOCATION, place);

        cv.put(Events.CALENDAR_ID, calendarId);
        cv.put(Events.ALL_DAY, 0); // 0 - False, 1 true

        // The dates and times are concatenated and parsed as yyyyMMddHHmm; startTime is used for
        // both ends here so that the difference is a whole number of days.
        Calendar dtstartCal = CalendarUtils.stringToCalenar(startDate + startTime, "yyyyMMddHHmm");
        cv.put(Events.DTSTART, dtstartCal.getTimeInMillis());

        Calendar dtendCal = CalendarUtils.stringToCalenar(endDate + startTime, "yyyyMMddHHmm");
        // The day count is inclusive. For example, a start on day 10 and an end date of day 12
        // differ by 2 days, so durationDay is 3; equal dates give 1.
        int durationDay = (int) ((dtendCal.getTimeInMillis() - dtstartCal.getTimeInMillis()) / (TimeUnit.DAYS.toMillis(1))) + 1;
        cv.put(Events.EVENT_TIMEZONE, dtstartCal.getTimeZone().getID());

        String rrule = null;
        String duration = null;
        // For a single day, a plain DTEND is written from endDate and endTime, and no rule or
        // duration is used.
        if (durationDay == 1) {
            Calendar dtendCal2 = CalendarUtils.stringToCalenar(endDate + endTime, "yyyyMMddHHmm");
            cv.put(Events.DTEND, dtendCal2.getTimeInMillis());
        } else {
            dtendCal = CalendarUtils.stringToCalenar(startDate + endTime, "yyyyMMddHHmm");
            // The per-day length is from the start time to the end time on the start date. For
            // example, 0900 to 1700 gives 28800 seconds, "PT28800S", with "FREQ=DAILY;COUNT=3" for
            // three days.
            int durationSec = (int) ((dtendCal.getTimeInMillis() - dtstartCal.getTimeInMillis()) / (TimeUnit.SECONDS.toMillis(1)));
            duration = "PT" + durationSec + "S";
            cv.put(Events.DURATION, duration);
            rrule = "FREQ=DAILY;COUNT=" + durationDay;
            cv.put(Events.RRULE, rrule);
        }

        Uri newEvent = cr.insert(Events.CONTENT_URI, cv);
        return newEvent != null ? Long.parseLong(newEvent.getLastPathSegment()) : -1;
    }

    /** Removes an event from the calendar. */
    public static void delete(Context context, long eventId) {
        if (PermissionUtils.checkCalendar(context) == false) {
            return;
        }

        ContentResolver cr = context.getContentResolver();
        // The row is addressed by appending the event ID to the events URI, so only that event is
        // removed.
        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
        cr.delete(uri, null, null);
    }

    /** Get event information corresponding to the specified ID from the calendar.
     * @param context
     * @param eventId
     * @return Returns event information corresponding to the ID. Returns null if not found.
     */
    public static OnePasEventInfoDto getEvent(Context context, long eventId) {
        if (PermissionUtils.checkCalendar(context) == false) {
            return null;
        }

        Cursor cur = null;
        // These indexes must follow the order of the projection array below. ID_IDX reads
        // CALENDAR_ID and EVENT_TIMEZONE_IDX reads CALENDAR_TIME_ZONE.
        int TITLE_IDX = 0;
        int ID_IDX = 1;
        int START_DATE_IDX = 2;
        int END_DATE_IDX = 3;
        int DURATION_IDX = 4;
        int RRULE_IDX = 5;
        int ALL_DAY_IDX = 6;
        int EVENT_TIMEZONE_IDX = 7;
        int PLACE_IDX = 8;

        Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
        try {
            cur = context.getContentResolver().query(
                    uri,
                    new String[] { Events.TITLE, Events.CALENDAR_ID, Events.DTSTART, Events.DTEND, Events.DURATION,
                            Events.RRULE, Events.ALL_DAY, Events.CALENDAR_TIME_ZONE, Events.EVENT_LOCATION }, null,
                    null, null);
            // Only the first row is used; an empty cursor falls through to null. The finally block
            // closes the cursor on every return, including the early ones.
            if (cur != null && cur.moveToFirst()) {
                int isAllDay = cur.getInt(ALL_DAY_IDX); // 0 is False, 1 true
                String title = cur.getString(TITLE_IDX);
                String place = cur.getString(PLACE_IDX);
                int calendarId = cur.getInt(ID_IDX);
                Calendar startCal = Calendar.getInstance();
                startCal.setTimeInMillis(cur.getLong(START_DATE_IDX));
                Calendar endCal = (Calendar) startCal.clone();
                if (isAllDay == 1) {
                    // 終了日時の設定
                    endCal.setTimeInMillis(cur.getLong(END_DATE_IDX));
                    // One day is subtracted from the stored all-day end, so an event ending at
                    // midnight of the next day reports its last day as the end date.
                    endCal.add(Calendar.DATE, -1);
                } else {
                    String duration = cur.getString(DURATION_IDX);
                    String rrule = cur.getString(RRULE_IDX);
                    // A timed event with both DURATION and RRULE is rebuilt as the start plus
                    // (COUNT-1) days plus the duration in minutes. For example, COUNT=3 and
                    // PT28800S move the end two days and 480 minutes past the start.
                    if (StringUtils.isEmpty(duration) == false && StringUtils.isEmpty(rrule) == false) {
                        long durationSec = parseDuration(duration);
                        if (durationSec == -1) {
                            return null;
                        }
                        int rcount = parseRRule(rrule);
                        if (rcount == -1) {
                            return null;
                        }
                        endCal.add(Calendar.DATE, rcount - 1);
                        endCal.add(Calendar.MINUTE, (int) TimeUnit.SECONDS.toMinutes(durationSec));
                    } else {
                        // Without both a duration and a rule, the end comes from DTEND.
                        endCal.setTimeInMillis(cur.getLong(END_DATE_IDX));
                    }
                }

                String startTimezone = cur.getString(EVENT_TIMEZONE_IDX);

                String starDatetString = CalendarUtils.calendarToString(startCal, "yyyyMMdd");
                // All-day events get fixed times of 0800 to 0900, because the provider holds no
                // time of day for them.
                String startTimeString = (isAllDay == 1) ? "0800" : CalendarUtils.calendarToString(startCal, "HHmm");
                String endDateString = CalendarUtils.calendarToString(endCal, "yyyyMMdd");
                String endTimeString = (isAllDay == 1) ? "0900" : CalendarUtils.calendarToString(endCal, "HHmm");

                // The DTO is built with 0 as its first argument, not the event ID.
                OnePasEventInfoDto event = new OnePasEventInfoDto(0, title, place, starDatetString, endDateString,
                        startTimeString, endTimeString, (isAllDay == 1) ? true : false, calendarId);

                return event;
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    /** Returns the total time of the event in seconds.
     * @param durationString Length of time as ISO 8601
     * @return Time in seconds. -1 if invalid.
     */
    private static long parseDuration(String durationString) {
        // Lowercasing lets the patterns match "PT28800S" as well as "pt28800s".
        String lowerDuration = durationString.toLowerCase();

        if (StringUtils.isEmpty(lowerDuration)) {
            return -1;
        }

        String pattern;
        // The first pattern matches digits directly between "p" and "s" (as in "p60s"). The second
        // matches digits after "pt" (as in "pt28800s"). Forms with hours, minutes or days, such as
        // "pt1h" or "p1d", match neither and give -1.
        String[] patterns = { "(?<=p)[0-9]+(?=s)", "(?<=pt)[0-9]+(?=s)" };
        String durationS;
        for (int i = 0; i < 2; i++) {
            pattern = patterns[i];
            durationS = Common.extract1stMatchString(pattern, lowerDuration);
            if (StringUtils.isEmpty(durationS) == false) {
                try {
                    long durationSec = Long.parseLong(durationS);
                    return durationSec;
                } catch (NumberFormatException nfe) {
                    // do nothing
                }
            }
        }

        return -1;
    }

    /** Returns the days of the event.
     * @param rruleString RRule of iCAL specification, for example: RRULE:FREQ=MINUTELY;BYDAY=TU,TH
     * @return COUNT value, -1 on failure
     */
    private static int parseRRule(String rruleString) {
        String lowerRruleString = rruleString.toLowerCase();
        // Each part separated by ";" is split on "=". The whole text before "=" must equal "freq"
        // or "count"; parts without "=" are skipped.
        String[] split = lowerRruleString.split(";");
        boolean foundFreq = false;
        int count = -1;
        if (split != null && split.length != 0) {
            for (String elem : split) {
                String[] sp2 = elem.split("=");
                if (sp2 == null || sp2.length < 2) {
                    // do nothing
                    continue;
                }

                switch (sp2[0]) {
                case "freq":
                    // A FREQ other than DAILY returns -1 at once, so getEvent returns null for
                    // such events.
                    if ("daily".equals(sp2[1]) == false) {
                        // For now, anything other than FREQ DAILY is treated as a calculation error.
                        return -1;
                    }
                    foundFreq = true;
                    break;
                case "count":
                    try {
                        count = Integer.parseInt(sp2[1]);
                    } catch (NumberFormatException nfe) {
                        return -1;
                    }
                    break;
                default:
                    break;
                }

            }
        }
        // Both a DAILY FREQ and a numeric COUNT are required. For example, "FREQ=DAILY;COUNT=3"
        // gives 3, and "FREQ=DAILY" alone gives -1.
        return (foundFreq && count != -1) ? count : -1;
    }

    private static void testWriteFile(Context context, String title, String place, long t1, long t2, int isAllday,
            int calId,
            String duration, String rrule) {
        String widthFileName = "CalendarEvent.txt";
        String content = "title: " + title + ", place: " + place + ", calendarId: " + calId + ", isAllday: " + isAllday
                + ", duration: " + duration + ", rrule: "
                + rrule + ", startMillis: " + t1 + ", endMillis: " + t2;
        FileUtils.writeLogToLogDir(context, content, widthFileName);

    }

}
