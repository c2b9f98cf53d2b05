/*
 * Tests web sync against the per-user item lists in StubServer.store(), which are read by GAKKAI
 * and UID. The first test creates one item of each kind through the screens, syncs, checks the
 * store, reinstalls, and checks that the My List rows and the own entry return. newerChangeWins
 * seeds server bookmarks with old and new timestamps and checks which deletions take effect.
 * guestIsSentToLoginFirst follows each sync entry point to login and then sees the sync run. Each
 * sync is started by a click, confirmed, and awaited through the sync count read before the click.
 */
package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.MyListSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.model.AbstractsActivity;
import jp.co.prineza.myschedule.model.InputEventActivity;
import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MemoActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.SettingCalendarActivity;
import jp.co.prineza.myschedule.model.SettingListActivity;
import jp.co.prineza.myschedule.model.TagCheckListActivity;
import jp.co.prineza.myschedule.model.TagEditActivity;
import stubserver.StubServer;

/** Web sync (asynctask.WebSyncAsync, contract §4.7) from My List and settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncJobTest {

    @Rule
    public final TestRule process = AppDriver.process();

    /** Bookmarks, memos, tags, read status and own schedule go to the server and come back on a fresh install. */
    @Test
    public void signedInUsersItemsComeBackOnFreshInstall() throws Exception {
        // Calendar permission is granted so that ownEntry can save its entry into the device
        // calendar.
        MyListSupport.installDeviceCalendar(true);
        MainActivity main = MyListSupport.openSampleEventSignedIn();
        // This one call yields three server bookmarks, 201 to 203, as the store assertion below
        // shows.
        SessionInfoActivity info = MyListSupport.bookmarkSession(main, 2);
        MyListSupport.clearStarted(main.getApplication());
        // The "+" popup's memo entry opens MemoActivity.
        popup(info, R.string.ja_popupListMemo);
        MemoActivity memo = AppDriver.next(info, MemoActivity.class);
        ((EditText) memo.findViewById(R.id.memo)).setText("心不全の講演メモ");
        memo.findViewById(R.id.save).performClick();
        memo.findViewById(R.id.close).performClick();
        // Save, then close, then returnResult passes MemoActivity's result back to the session
        // screen.
        MyListSupport.returnResult(memo, info);
        tag(info, "循環器");
        // Calls showEndai with "201" inside the current page's WebView, which opens
        // AbstractsActivity; this view later shows up as read_status 201.
        SessionAbstractSupport.callPage(MyListSupport.find(MyListSupport.currentPage(info).getView(), WebView.class), "showEndai", "201");
        AppDriver.next(info, AbstractsActivity.class);
        // ownEntry adds "Team dinner" on the schedule tab.
        ownEntry(main, "Team dinner");

        // Row 11 must show one memo before the sync, so the menu's row text is ready for
        // comparison after reinstalling.
        ListView menu = MyListSupport.myList(main, 11, "メモ|1|");
        int before = MyListSupport.syncs();
        main.findViewById(R.id.mylistbutton).performClick();
        MyListSupport.confirm(main);
        MyListSupport.waitForSync(before);
        // syncItems maps each kind, such as "bookmark" or "memo", to the list of item maps kept
        // for this user.
        Map<String, List<Map<String, Object>>> kept = StubServer.store().syncItems(MyListSupport.GAKKAI, MyListSupport.UID);
        assertEquals("[201, 202, 203]", values(kept, "bookmark", "endai_no"));
        assertEquals("[心不全の講演メモ]", values(kept, "memo", "memo"));
        assertEquals("[循環器]", values(kept, "tag_name", "tag_name"));
        // The tag link is stored with id 2.
        assertEquals("[2]", values(kept, "tag", "id"));
        assertEquals("[201]", values(kept, "read_status", "endai_no"));
        assertEquals("[Team dinner]", values(kept, "schedule", "title"));
        // The row text from before the reinstall is kept and compared after it.
        String shown = rows(menu);

        // reinstall clears the device side, so everything below has to come back from the server.
        MyListSupport.reinstall();
        main = MyListSupport.openSampleEventSignedIn();
        menu = MyListSupport.myList(main, 11, "メモ|1|");
        assertEquals(shown, rows(menu));
        // The message is the full row text, so a failure shows what came back.
        assertTrue(shown, shown.contains("閲覧履歴|1|\nブックマークしたセッション|3|\n") && shown.contains("メモ|1|\nタグ|1|\n"));
        // Own entries come back once the calendar to keep them in is chosen; here from the settings' sync.
        SettingListActivity settings = MyListSupport.tapRow(main, menu, 0, SettingListActivity.class);
        SettingCalendarActivity calendar = MyListSupport.tapRow(settings, settingRows(settings), 1, SettingCalendarActivity.class);
        calendar.findViewById(R.id.SelectCalendar).performClick();
        ShadowLooper.idleMainLooper();
        MyListSupport.pickInDialog(ShadowDialog.getLatestDialog(), MyListSupport.DeviceCalendar.NAME);
        // The sync this time is started from the settings screen's own button.
        int again = MyListSupport.syncs();
        settings.findViewById(R.id.mylistbutton).performClick();
        MyListSupport.confirm(settings);
        MyListSupport.waitForSync(again);
        MyListSupport.selectTab(main, MainActivity.SCHEDULE_TAB_POSITION);
        String day = rows(main.getSupportFragmentManager().findFragmentByTag("timetable_fragment").getView()
                .findViewById(R.id.ListView01));
        // The schedule tab's list must show the returned own entry from 08:00 to 9:00.
        assertTrue(day, day.contains("08:00 |8:00-9:00|Team dinner|\n"));
    }

    /** The newer change wins: a bookmark removed later on the other device goes here too, one removed earlier stays. */
    @Test
    public void newerChangeWins() {
        MainActivity main = MyListSupport.openSampleEventSignedIn();
        MyListSupport.bookmarkSession(main, 2);
        // later, dated 2099, is newer than the local bookmark, so its deletion should win;
        // earlier, dated 2025, is older and loses.
        Map<String, Object> later = item(201, "2099/01/01 00:00:00");
        Map<String, Object> earlier = item(202, "2025/01/01 00:00:00");
        // The bookmarks go in as an ArrayList because the stored list gains entry 203 during the
        // sync, and List.of would not allow that.
        StubServer.store().syncItems(MyListSupport.GAKKAI, MyListSupport.UID).put("bookmark",
                new java.util.ArrayList<>(List.of(later, earlier)));
        // After the sync that this My List visit leads to, only two bookmarks remain on the
        // device.
        MyListSupport.myList(main, 3, "ブックマークしたセッション|2|");
        assertEquals("[201, 202, 203]", values(StubServer.store().syncItems(MyListSupport.GAKKAI, MyListSupport.UID),
                "bookmark", "endai_no"));
        // 201 stays deleted, 202 is restored by the newer local bookmark, and 203 arrives new.
        assertEquals("[1, 0, 0]", values(StubServer.store().syncItems(MyListSupport.GAKKAI, MyListSupport.UID),
                "bookmark", "deleted"));
    }

    /**
     * Builds a server bookmark marked deleted, with the given endai_no and last_modified. It is
     * copied into a LinkedHashMap because Map.of cannot be changed and the sync writes to the
     * item.
     */
    private static Map<String, Object> item(int endai, String modified) {
        return new java.util.LinkedHashMap<>(Map.of("endai_no", endai, "last_modified", modified, "deleted", 1));
    }

    /** A guest's sync button and sync settings lead to login first; once signed in, the sync runs. */
    @Test
    public void guestIsSentToLoginFirst() {
        // Opening without sign-in gives a guest.
        MainActivity main = AppDriver.openSampleEvent();
        // Session 5 appears on the server as 501 once the sync finally runs.
        MyListSupport.bookmarkSession(main, 5);
        SettingListActivity settings = MyListSupport.tapRow(main, MyListSupport.myList(main, 0, "マイリストの設定|"), 0,
                SettingListActivity.class);
        settings.findViewById(R.id.mylistbutton).performClick();
        // The settings screen's sync button leads to login.
        assertLogin(settings);
        ListView rows = settingRows(settings);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Row 0, the sync settings, also leads to login.
        assertLogin(settings);

        main.findViewById(R.id.mylistbutton).performClick();
        // My List's sync button leads to login too; this login screen is the one filled in.
        LoginActivity login = assertLogin(main);
        // Idles the main looper through one second of time before the form is typed into.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ((EditText) login.findViewById(R.id.mailAddress)).setText(MyListSupport.EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText(MyListSupport.PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        // Waits, with a limit of 30 in AppDriver's unit, until login finishes.
        AppDriver.waitUntil(login::isFinishing, 30);
        int before = MyListSupport.syncs();
        // Passing login's result back to main triggers the confirmation and then the sync.
        MyListSupport.returnResult(login, main);
        MyListSupport.confirm(main);
        MyListSupport.waitForSync(before);
        // Only the guest's bookmark reached the server.
        assertEquals("[501]", values(StubServer.store().syncItems(MyListSupport.GAKKAI, MyListSupport.UID), "bookmark", "endai_no"));
    }

    /**
     * Takes one key from each item of one kind and prints the values as a list; a missing key
     * prints "null", and a kind missing from the map throws NullPointerException. Example:
     * bookmarks 201, 202 and 203 give "[201, 202, 203]".
     */
    private static String values(Map<String, List<Map<String, Object>>> kept, String array, String key) {
        return kept.get(array).stream().map(i -> String.valueOf(i.get(key))).collect(java.util.stream.Collectors.toList()).toString();
    }

    /**
     * Does the same lookup as menu() in SettingsJobTest.
     */
    private static ListView settingRows(SettingListActivity settings) {
        return settings.getSupportFragmentManager().findFragmentByTag("setting_list_fragment").getView()
                .findViewById(R.id.menulist);
    }

    /**
     * Idles first so the click's work starts the next activity, then returns that LoginActivity.
     */
    private static LoginActivity assertLogin(Activity from) {
        ShadowLooper.idleMainLooper();
        return AppDriver.next(from, LoginActivity.class);
    }

    /**
     * Opens the "+" popup and taps the entry whose text is the given string resource.
     */
    private static void popup(Activity screen, int text) {
        screen.findViewById(R.id.popuplist).performClick();
        ShadowLooper.idleMainLooper();
        MyListSupport.tapPopup(screen.getString(text));
    }

    /** "+" menu, tag: a new tag, ticked for the session. */
    private static void tag(SessionInfoActivity info, String name) {
        popup(info, R.string.ja_popupListTag);
        TagCheckListActivity tags = AppDriver.next(info, TagCheckListActivity.class);
        // The header's right icon opens TagEditActivity for a new tag.
        tags.findViewById(R.id.headerrighticon).performClick();
        TagEditActivity edit = AppDriver.next(tags, TagEditActivity.class);
        ((EditText) edit.findViewById(R.id.tagName)).setText(name);
        edit.findViewById(R.id.save).performClick();
        MyListSupport.returnResult(edit, tags);
        // The new tag is taken to be row 0, whose checkbox is ticked before saving.
        ListView list = tags.findViewById(R.id.tagList);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(androidx.appcompat.R.id.checkbox)).setChecked(true);
        tags.findViewById(R.id.save).performClick();
        MyListSupport.returnResult(tags, info);
    }

    /** Schedule tab "+": an own entry, saved into the device calendar chosen the first time. */
    private static void ownEntry(MainActivity main, String title) {
        // Each "+" here creates one item: the one-day add button opens a dialog, and its finish
        // button leads to InputEventActivity.
        MyListSupport.clearStarted(main.getApplication());
        MyListSupport.selectTab(main, MainActivity.SCHEDULE_TAB_POSITION);
        View schedule = main.getSupportFragmentManager().findFragmentByTag("timetable_fragment").getView();
        schedule.findViewById(R.id.addButtonAtDay).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.finish).performClick();
        ShadowLooper.idleMainLooper();
        InputEventActivity input = AppDriver.next(main, InputEventActivity.class);
        ((EditText) input.findViewById(R.id.title)).setText(title);
        input.findViewById(R.id.save).performClick();
        // Saving finishes the input screen at once.
        assertTrue(input.isFinishing());
    }
}
