/*
 * Static helpers for time and date strings: zero-padding short H:MM times, formatting the current
 * time or a Calendar with a SimpleDateFormat pattern, parsing a string back into a Calendar, and
 * reducing an H:MM string to a whole hour. Empty or null input gives null (or -1 for the hour
 * helper) instead of throwing, except convertTimeToZeroAdded, which passes its input through
 * unchanged.
 */
package jp.co.prineza.myschedule.model.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {
    /*短い時間 */
    public static final int TIME_SHORT_LENGTH = 4;
    /*長い時間 */
    public static final int TIME_LONG_LENGTH = 5;

    /**
     * 時間0埋め処理
     * @param timeString 時間文字列
     * @return 0埋め後の時間文字列
     */
    public static CharSequence convertTimeToZeroAdded(final CharSequence timeString) {
        // 4桁の時間の場合は0パディング
        if ((timeString != null) && (timeString.length() == TIME_SHORT_LENGTH)) {
            // Only length 4 is padded: "9:30" becomes "09:30", while "10:30" (length 5) and every
            // other length are returned unchanged.
            return "0" + timeString;
        } else {
            return timeString;
        }
    }

    /**
     * 実行時間取得
     * @return String 実行時間
     */
    public static String getNowDate(final String format) {
        if (StringUtils.isEmpty(format)) {
            return null;
        }

        final Calendar now = Calendar.getInstance();
        // A new formatter is built on each call, using the device's default locale, and
        // Calendar.getInstance uses the default time zone.
        final SimpleDateFormat f = new SimpleDateFormat(format);
        return f.format(now.getTime());
    }

    /**
     * String→Calendarに変更
     * @param str 日時文字列
     * @param format 日時文字列フォーマット
     * @return Calendar
     */
    public static Calendar stringToCalenar(final String str, final String format) {
        if (StringUtils.isEmpty(str) || StringUtils.isEmpty(format)) {
            return null;
        }

        final Calendar cal = Calendar.getInstance();
        final DateFormat df = new SimpleDateFormat(format);
        try {
            // Parses with SimpleDateFormat's default lenient setting, so out-of-range fields roll
            // over; for example "202213" with yyyyMM becomes January of the next year. Text that
            // cannot be parsed returns null.
            cal.setTime(df.parse(str));
            return cal;

        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Calendar→Stringに変更
     * @param cal 日時情報
     * @param format DateFromat　例)yyyyMM
     * @return 日時文字列
     */
    public static String calendarToString(final Calendar cal, final String format) {
        if (cal == null || StringUtils.isEmpty(format)) {
            return null;
        }

        final Date d = cal.getTime();
        final SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(d);
    }

    /**
     * 時間を分切り捨て、または分切り上げする。
     *
     * 11:00を11に返す。
     * 10:01を10に返す。なぜなら、切り捨てする場合。
     * 10:30を10に返す。なぜなら、切り捨てする場合。
     * 10:30を11に返す。なぜなら、切り上げする場合。
     *
     * @param hmTimeString 時間を含む文字列。
     * @param isTrancateOrRoundOut trueなら、分を切り捨てる。falseなら、分を切り上げる。
     * @return 切り捨てや切り上げされた時間。時間に変換できない場合、-1を返す。
     */
    public static int getTrancateOrRoundoutHour(String hmTimeString, boolean isTrancateOrRoundOut) {
        if (StringUtils.isEmpty(hmTimeString)) {
            return -1;
        }

        // Only the first two colon-separated parts are used, so "10:30:45" gives hour 10 and
        // minute 30, while "1030" has no colon and returns -1.
        String[] timeSttings = hmTimeString.split(":");
        if (timeSttings.length < 2) {
            return -1;
        }

        int hour = -1;
        int minutes = -1;
        try {
            hour = Integer.parseInt(timeSttings[0]);
            minutes = Integer.parseInt(timeSttings[1]);
        } catch (NumberFormatException ex) {
            return -1;
        }

        // true truncates, so "10:59" gives 10. false rounds any nonzero minute up, so "10:01"
        // gives 11 and "11:00" gives 11. The hour is not wrapped, so "23:30" rounded up gives 24.
        if (isTrancateOrRoundOut) {
            return hour;

        } else {
            if (minutes == 0) {
                return hour;

            } else {
                return hour + 1;
            }
        }
    }
}
