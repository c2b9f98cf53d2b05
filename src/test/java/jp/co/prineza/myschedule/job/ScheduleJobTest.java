/*
 * Drives the personal schedule tab of the installed sample event and its session reminders under
 * Robolectric, checking what the screens show against a fake device calendar, the alarm manager
 * and posted notifications. Each test opens the event, shows the schedule tab with scheduleTab,
 * acts through the "+" button, the entry editor or the alarm icons, and reads the result back as
 * text through dayRows. After an editor closes, refresh re-selects the tab so the day view is
 * rebuilt before it is read. The helpers find views by child position in the day ListView, so they
 * rely on its row order, which starts at 06:00.
 */
package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.MyListSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.List;

import jp.co.prineza.myschedule.model.AlertShowActivity;
import jp.co.prineza.myschedule.model.InputEventActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.NotificationBranchActivity;
import jp.co.prineza.myschedule.model.R;

/** B5 personal schedule, C3 reminders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleJobTest {

    @Rule
    public final TestRule process = AppDriver.process();

    /**
     * Expected text of the 10:30 symposium: its time range, title and hall joined by '|', as
     * dayRows and the all-days list join a row's texts.
     */
    private static final String SY1 = "10:30-12:00|シンポジウム1：心不全診療の最前線|第1会場（メインホール）";

    /** B5: bookmarked sessions and own entries show on their day; an own entry goes to the device calendar. */
    @Test
    public void bookmarkedSessionsAndOwnEntryShowOnTheirDay() {
        // The argument sets the calendar permission: with false, "+" only explains and opens no
        // editor, as the permission test below shows.
        MyListSupport.DeviceCalendar calendar = MyListSupport.installDeviceCalendar(true);
        MainActivity main = AppDriver.openSampleEvent();
        // By the later checks, session 2 is the first day's symposium and session 5 the second
        // day's special lecture.
        MyListSupport.bookmarkSession(main, 2);
        MyListSupport.bookmarkSession(main, 5);
        View schedule = scheduleTab(main);

        InputEventActivity input = newEntry(main, schedule);
        // The editor opened from the first day comes with that day already filled in.
        assertEquals("2027/06/10", ((TextView) input.findViewById(R.id.event_days)).getText().toString());
        ((EditText) input.findViewById(R.id.title)).setText("Team dinner");
        chooseReminder(input, R.id.alert_spinner, "10分前");
        input.findViewById(R.id.save).performClick();
        assertTrue(input.isFinishing());
        // Each calendar record reads title|location|start|end|reminder minutes, so an empty
        // location gives "||" and the "10分前" choice gives 10.
        assertEquals(List.of("Team dinner||2027/06/10 08:00|2027/06/10 09:00|10"), calendar.events());

        refresh(main);
        String day1 = dayRows(schedule);
        // A day row starts with its hour label and a space; the own entry sits in the 08:00 row
        // and the 10:30 symposium in the 10:00 row, and the second day's lecture is absent.
        assertTrue(day1, day1.contains("08:00 |8:00-9:00|Team dinner|\n"));
        assertTrue(day1, day1.contains("10:00 |" + SY1 + "|\n"));
        assertFalse(day1, day1.contains("特別講演"));
        // The tab with view id 2 is the second day; tapView idles the main looper so the switch is
        // done before the rows are read.
        tapView(schedule.findViewById(R.id.nitteiTabs).findViewById(2));
        String day2 = dayRows(schedule);
        assertTrue(day2, day2.contains("09:00 |9:00-10:00|特別講演：神経科学の未来|第1会場（メインホール）|\n"));
        assertFalse(day2, day2.contains("Team dinner"));

        // The list of every day, by day.
        schedule.findViewById(R.id.dayOrList01).performClick();
        // Switched by dayOrList01, the list of all days puts a date header before each day's
        // entries, with the own entry first by start time.
        ListView all = schedule.findViewById(R.id.planList);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < all.getAdapter().getCount(); i++) {
            rows.append(texts(all.getAdapter().getView(i, null, all)).replace('\n', '|')).append('\n');
        }
        assertEquals("6月10日（木）|\n8:00-9:00|Team dinner|\n" + SY1 + "|\n"
                + "6月11日（金）|\n9:00-10:00|特別講演：神経科学の未来|第1会場（メインホール）|\n", rows.toString());
    }

    /** B5: an own entry is edited and deleted with its calendar event; an empty title is refused. */
    @Test
    public void ownEntryIsEditedAndDeletedWithItsCalendarEvent() {
        MyListSupport.DeviceCalendar calendar = MyListSupport.installDeviceCalendar(true);
        MainActivity main = AppDriver.openSampleEvent();
        View schedule = scheduleTab(main);
        InputEventActivity input = newEntry(main, schedule);
        ((EditText) input.findViewById(R.id.title)).setText("Team dinner");
        chooseReminder(input, R.id.alert_spinner, "10分前");
        input.findViewById(R.id.save).performClick();
        refresh(main);

        // Opening the saved entry must bring back both its title and its reminder choice.
        InputEventActivity edit = openEntry(main, schedule);
        assertEquals("Team dinner", ((EditText) edit.findViewById(R.id.title)).getText().toString());
        assertEquals("10分前", ((TextView) edit.findViewById(R.id.alert_spinner)).getText().toString());
        ((EditText) edit.findViewById(R.id.title)).setText("");
        edit.findViewById(R.id.save).performClick();
        // An empty title keeps the editor open behind an error dialog, and the calendar record
        // stays as it was.
        assertFalse(edit.isFinishing());
        assertEquals("showing [エラー, タイトルを入力してください。, OK]", AppDriver.describe(ShadowDialog.getLatestDialog()));
        assertEquals(List.of("Team dinner||2027/06/10 08:00|2027/06/10 09:00|10"), calendar.events());

        // The error dialog is closed before the second save so the next getLatestDialog is not
        // this one.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) edit.findViewById(R.id.title)).setText("Dinner with faculty");
        ((EditText) edit.findViewById(R.id.eventLocation)).setText("Hotel");
        // A second reminder of "1日前" is stored as 1440 minutes (24 × 60) after the first one,
        // giving "10,1440".
        chooseReminder(edit, R.id.second_alert_spinner, "1日前");
        edit.findViewById(R.id.save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(List.of("Dinner with faculty|Hotel|2027/06/10 08:00|2027/06/10 09:00|10,1440"), calendar.events());
        refresh(main);
        assertTrue(dayRows(schedule).contains("08:00 |8:00-9:00|Dinner with faculty|Hotel|\n"));

        InputEventActivity delete = openEntry(main, schedule);
        // Deleting asks for confirmation; idling the looper lets the dialog show before its
        // positive button is pressed.
        MyListSupport.findText(delete.getWindow().getDecorView(), "予定を削除").performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(delete.isFinishing());
        assertEquals(List.of(), calendar.events());
        refresh(main);
        // "08:00 |8" only matches while the 08:00 row holds an entry whose time range starts at 8.
        assertFalse(dayRows(schedule).contains("08:00 |8"));
    }

    /** B5: an own entry whose calendar event was deleted in the calendar app leaves the schedule. */
    @Test
    public void entryDeletedInCalendarAppLeavesSchedule() {
        MyListSupport.DeviceCalendar calendar = MyListSupport.installDeviceCalendar(true);
        MainActivity main = AppDriver.openSampleEvent();
        View schedule = scheduleTab(main);
        InputEventActivity input = newEntry(main, schedule);
        ((EditText) input.findViewById(R.id.title)).setText("Team dinner");
        input.findViewById(R.id.save).performClick();
        refresh(main);
        assertTrue(dayRows(schedule).contains("Team dinner"));

        // Clearing the fake calendar's events table stands for a deletion in the calendar app; the
        // entry is gone after refresh, so the schedule checks the calendar when it redraws.
        calendar.db.delete("events", null, null);
        refresh(main);
        assertFalse(dayRows(schedule).contains("Team dinner"));
    }

    /** B5: an own entry stays in the schedule while the calendar permission is taken back. */
    @Test
    public void ownEntryStaysWhenCalendarPermissionIsRevoked() {
        MyListSupport.installDeviceCalendar(true);
        MainActivity main = AppDriver.openSampleEvent();
        View schedule = scheduleTab(main);
        InputEventActivity input = newEntry(main, schedule);
        ((EditText) input.findViewById(R.id.title)).setText("Team dinner");
        input.findViewById(R.id.save).performClick();

        // The permissions are taken back only after saving, and the entry must still be listed.
        Shadows.shadowOf(main.getApplication()).denyPermissions(
                android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        refresh(main);
        assertTrue(dayRows(schedule), dayRows(schedule).contains("8:00-9:00|Team dinner|"));
    }

    /** B5: without the calendar permission "+" explains it and opens no editor. */
    @Test
    public void addingWithoutCalendarPermissionExplainsWhy() {
        MyListSupport.installDeviceCalendar(false);
        MainActivity main = AppDriver.openSampleEvent();
        View schedule = scheduleTab(main);
        schedule.findViewById(R.id.addButtonAtDay).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog text must include the no-permission message string.
        assertTrue(AppDriver.describe(ShadowDialog.getLatestDialog()),
                AppDriver.describe(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.ja_noPermissionCalendar)));
        // No started activity means no editor was opened.
        assertNull(Shadows.shadowOf(main.getApplication()).getNextStartedActivity());
    }

    /** C3: the alarm icon sets an alarm 10 minutes before; it notifies, and the notification opens the session's presentations. */
    @Test
    public void alarmRemindsTenMinutesBeforeAndOpensSessionPresentations() throws Exception {
        MainActivity main = AppDriver.openSampleEvent();
        Application app = main.getApplication();
        MyListSupport.bookmarkSession(main, 2);
        View schedule = scheduleTab(main);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // Row 4 is the 10:00 hour (rows count from 06:00), whose first session is the symposium at
        // 10:30, so the alarm is due at 10:20.
        alarmIcon(schedule, 4).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(new SimpleDateFormat("yyyy/M/d H:mm").parse("2027/6/10 10:20").getTime(), alarm.getTriggerAtMs());

        // The system fires the alarm.
        alarm.operation.send();
        // The alarm's PendingIntent is sent by hand; idling the main looper lets the app post its
        // notification.
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("JSSM 2027", posted.get(0).extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals(main.getString(R.string.ja_ItWillBeStartSessionAfterTenMinutes),
                posted.get(0).extras.getString(NotificationCompat.EXTRA_TEXT));

        // Earlier started intents are dropped so the search below finds the screen started after
        // the tap.
        MyListSupport.clearStarted(app);
        NotificationBranchActivity branch = MyListSupport.open(NotificationBranchActivity.class,
                Shadows.shadowOf(posted.get(0).contentIntent).getSavedIntent());
        // The branch screen hands on to MainActivity, and AlertShowActivity is started over it
        // with the session's presentations.
        AppDriver.next(branch, MainActivity.class);
        AlertShowActivity shown = MyListSupport.open(AlertShowActivity.class, MyListSupport.started(app, AlertShowActivity.class));
        String page = texts(shown.getWindow().getDecorView());
        assertTrue(page, page.contains("シンポジウム1：心不全診療の最前線"));
        assertTrue(page, page.contains("SY1-1\n心不全の早期診断とバイオマーカー"));
        assertTrue(page, page.contains("SY1-2\n心不全に対する新規薬物療法"));

        // A second tap takes the alarm back.
        alarmIcon(schedule, 4).performClick();
        // Tapping the same icon again cancels the alarm, leaving none scheduled.
        assertTrue(Shadows.shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    // ---- helpers

    /** Shows the schedule tab; returns its view. */
    private static View scheduleTab(MainActivity main) {
        // Intents left from opening the event are dropped so the next AppDriver.next sees only
        // what the tab starts.
        MyListSupport.clearStarted(main.getApplication());
        MyListSupport.selectTab(main, MainActivity.SCHEDULE_TAB_POSITION);
        return main.getSupportFragmentManager().findFragmentByTag("timetable_fragment").getView();
    }

    /** Back on the main screen after an editor closed: the tab shows again. */
    private static void refresh(MainActivity main) {
        // Going to the other tab and back makes the schedule tab draw its rows again.
        MyListSupport.selectTab(main, MainActivity.NITTEIHYO_TAB_POSITION);
        MyListSupport.selectTab(main, MainActivity.SCHEDULE_TAB_POSITION);
    }

    /** "+": the first time the calendar to save into is chosen; the editor opens. */
    private static InputEventActivity newEntry(MainActivity main, View schedule) {
        schedule.findViewById(R.id.addButtonAtDay).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog with a finish button, offering "My calendar", only shows the first time;
        // later calls go straight to the editor.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.finish) != null) {
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("My calendar"));
            ShadowDialog.getLatestDialog().findViewById(R.id.finish).performClick();
            ShadowLooper.idleMainLooper();
        }
        return AppDriver.next(main, InputEventActivity.class);
    }

    /** Taps the own entry in the 08:00 row of the day. */
    private static InputEventActivity openEntry(MainActivity main, View schedule) {
        ListView day = schedule.findViewById(R.id.ListView01);
        // Child 2 of the list is the 08:00 row while the list sits at its top; the row's first
        // plan holds the entry's view.
        ViewGroup row = day.getChildAt(2).findViewById(R.id.LinearLayout01);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        return AppDriver.next(main, InputEventActivity.class);
    }

    private static void chooseReminder(InputEventActivity input, int id, String choice) {
        input.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        MyListSupport.pickInDialog(ShadowDialog.getLatestDialog(), choice);
        assertEquals(choice, ((TextView) input.findViewById(id)).getText().toString());
    }

    /** The alarm icon of the first session in an hour row of the day (row 0 is 06:00). */
    private static View alarmIcon(View schedule, int row) {
        ListView day = schedule.findViewById(R.id.ListView01);
        // The last child of a row's first plan is its alarm icon.
        ViewGroup plan = (ViewGroup) ((ViewGroup) day.getChildAt(row).findViewById(R.id.LinearLayout01)).getChildAt(0);
        return plan.getChildAt(plan.getChildCount() - 1);
    }

    private static void tapView(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Every hour row of the day view, its texts joined by '|', one a line. */
    private static String dayRows(View schedule) {
        ListView day = schedule.findViewById(R.id.ListView01);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < day.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds every row fresh, so rows scrolled off the
            // screen are read too.
            b.append(texts(day.getAdapter().getView(i, null, day)).replace('\n', '|')).append('\n');
        }
        return b.toString();
    }
}
