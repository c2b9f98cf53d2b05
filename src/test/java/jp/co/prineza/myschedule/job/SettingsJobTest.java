/*
 * Drives the My List settings screens through four cases: the device-sync switches, calendar
 * export with and without calendar permission, and deleting the search history. Each test reaches
 * SettingListActivity through settings(), then taps rows of the list that menu() finds. Row 0
 * opens the sync settings and row 1 the calendar settings, while row 2 deletes the history without
 * leaving the screen. Clicks, dialogs and posted work are advanced with
 * ShadowLooper.idleMainLooper before any result is read.
 */
package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.MyListSupport.onServer;
import static jp.co.prineza.myschedule.job.MyListSupport.rows;
import static jp.co.prineza.myschedule.job.MyListSupport.tapRow;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SettingCalendarActivity;
import jp.co.prineza.myschedule.model.SettingListActivity;
import jp.co.prineza.myschedule.model.SettingSyncActivity;
import stubserver.StubServer;

/** B22 settings from My List: device sync choices, calendar export, search history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobTest {

    /**
     * Every test in the class runs inside the rule returned by AppDriver.process().
     */
    @Rule
    public final TestRule process = AppDriver.process();

    /** B22: what the user switches off is no longer synced: here memos stay on the server. */
    @Test
    public void deviceSyncChoicesDecideWhatIsSynced() {
        // This test starts signed in, because guestIsSentToLoginFirst in SyncJobTest shows that a
        // guest's sync request goes to login instead.
        MainActivity main = MyListSupport.openSampleEventSignedIn();
        SettingListActivity settings = settings(main);
        // Row 0 of the settings menu opens SettingSyncActivity; searchHistoryIsDeleted asserts the
        // row order.
        SettingSyncActivity sync = tapRow(settings, menu(settings), 0, SettingSyncActivity.class);
        int[] switches = {R.id.switchBookmark, R.id.switchMemo, R.id.switchTag, R.id.switchReadStatus, R.id.switchSchedule};
        // Each switch adds one line of label, on or off, and " hidden" when it is not VISIBLE, so
        // one assertEquals checks text, state and visibility of all five switches.
        StringBuilder shown = new StringBuilder();
        for (int id : switches) {
            CompoundButton s = sync.findViewById(id);
            shown.append(s.getText()).append(s.isChecked() ? " on" : " off").append(s.getVisibility() == View.VISIBLE ? "" : " hidden").append('\n');
        }
        // All five switches start checked and visible; a hidden one would add " hidden" to its
        // line.
        assertEquals("ブックマーク on\nメモ on\nタグ on\n既読状態 on\n個人の予定 on\n", shown.toString());
        ((CompoundButton) sync.findViewById(R.id.switchMemo)).setChecked(false);

        // Offline, the sync button only says so.
        Runnable online = MyListSupport.offline();
        // The sync count is read while offline, so the assertion after the click can show that no
        // sync started.
        int offline = MyListSupport.syncs();
        sync.findViewById(R.id.btnSync).performClick();
        // Lets the click's posted work show the error dialog before getLatestDialog reads it.
        ShadowLooper.idleMainLooper();
        assertEquals("showing [エラー, ネットワークに接続されていません。通信環境を確認してください。, OK]",
                AppDriver.describe(ShadowDialog.getLatestDialog()));
        // An unchanged count means the button showed only the dialog and ran no sync.
        assertEquals(offline, MyListSupport.syncs());
        ShadowDialog.getLatestDialog().dismiss();
        // Runs the Runnable that offline() returned, which brings the network back for the rest of
        // the test.
        online.run();

        // The server gets one bookmark and one memo; memo sync was switched off above, so only the
        // bookmark should reach the device.
        onServer("bookmark", "endai_no", 301);
        onServer("memo", "type", 1, "pk_trn_memo", "3", "memo", "ランチョンのメモ");
        // The count before the click is handed to waitForSync, so the wait refers to this sync.
        int before = MyListSupport.syncs();
        sync.findViewById(R.id.btnSync).performClick();
        // The sync button asks first; confirm answers the question on this screen.
        MyListSupport.confirm(sync);
        MyListSupport.waitForSync(before);
        // After the sync, My List row 3 must read one bookmarked session, the one put on the
        // server.
        ListView menu = MyListSupport.myList(main, 3, "ブックマークしたセッション|1|");
        // Row 11 shows the memo row with no count, so the server memo stayed out while its switch
        // was off.
        assertEquals("メモ|", MyListSupport.row(menu, 11));
    }

    /** B22: with the calendar permission, bookmarked sessions go into the calendar chosen. */
    @Test
    public void calendarExportWritesBookmarksToChosenCalendar() {
        // With true, the app has calendar permission and a calendar whose events() the test reads;
        // the next test passes false.
        MyListSupport.DeviceCalendar calendar = MyListSupport.installDeviceCalendar(true);
        MainActivity main = AppDriver.openSampleEvent();
        SettingListActivity settings = settings(main);
        // Row 1 of the settings menu opens SettingCalendarActivity.
        SettingCalendarActivity screen = tapRow(settings, menu(settings), 1, SettingCalendarActivity.class);
        TextView chosen = screen.findViewById(R.id.SelectCalendar);
        // No calendar is chosen at first.
        assertEquals("保存先を選択しない", chosen.getText().toString());
        // While export is off a bookmark stays out of the calendar.
        MyListSupport.bookmarkSession(main, 5);
        assertEquals(List.of(), calendar.events());

        ((CompoundButton) screen.findViewById(R.id.RegisterCalendar)).setChecked(true);
        // Export is switched on first; tapping the label then opens a picker dialog, and
        // idleMainLooper lets it appear.
        chosen.performClick();
        ShadowLooper.idleMainLooper();
        // Picking the entry named DeviceCalendar.NAME makes that name the label's text.
        MyListSupport.pickInDialog(ShadowDialog.getLatestDialog(), MyListSupport.DeviceCalendar.NAME);
        assertEquals(MyListSupport.DeviceCalendar.NAME, chosen.getText().toString());

        // With export on and a calendar chosen, bookmarking session 2 writes exactly one event,
        // whose fields are joined by "|" and whose fifth field is null.
        MyListSupport.bookmarkSession(main, 2);
        assertEquals(List.of("[JSSM 2027] シンポジウム1：心不全診療の最前線|第1会場（メインホール）|2027/06/10 10:30|2027/06/10 12:00|null"),
                calendar.events());
    }

    /** B22: without the calendar permission the screen says why and offers no calendar. */
    @Test
    public void calendarExportWithoutPermissionExplainsWhy() {
        // false withholds calendar permission from the app.
        MyListSupport.installDeviceCalendar(false);
        MainActivity main = AppDriver.openSampleEvent();
        SettingListActivity settings = settings(main);
        SettingCalendarActivity screen = tapRow(settings, menu(settings), 1, SettingCalendarActivity.class);
        // Merely opening the screen shows a dialog with the ja_noPermissionCalendar text and a
        // single OK button, as AppDriver.describe renders it.
        assertEquals("showing [" + main.getString(R.string.ja_noPermissionCalendar) + ", OK]",
                AppDriver.describe(ShadowDialog.getLatestDialog()));
        // The calendar choice stays at its default.
        assertEquals("保存先を選択しない", ((TextView) screen.findViewById(R.id.SelectCalendar)).getText().toString());
    }

    /** B22: the search history is deleted after a confirmation. */
    @Test
    public void searchHistoryIsDeleted() {
        MainActivity main = AppDriver.openSampleEvent();
        // Selecting the tab gives the fragment tagged "search_fragment" a view to search in.
        MyListSupport.selectTab(main, MainActivity.SEARCH_TAB_POSITION);
        View search = main.getSupportFragmentManager().findFragmentByTag("search_fragment").getView();
        EditText keyword = search.findViewById(R.id.keyword);
        keyword.setText("心不全");
        search.findViewById(R.id.searchButton).performClick();
        // Running the search records its keyword in the history.
        ShadowLooper.idleMainLooper();
        keyword.setText("");
        // Tapping the emptied field brings up the history list, which must hold only that keyword.
        keyword.performClick();
        ListView history = search.findViewById(R.id.historyList);
        assertEquals("心不全|\n", rows(history));

        SettingListActivity settings = settings(main);
        // The menu has these three rows in this order; every row index used in this class depends
        // on it.
        assertEquals("端末間同期の設定|\nカレンダー連携の設定|\n検索履歴の削除|\n", rows(menu(settings)));
        // Row 2 deletes in place instead of opening a screen, so tapRowNoScreen is used.
        tapRowNoScreen(menu(settings), 2);
        // The history is deleted only after the confirmation is answered.
        MyListSupport.confirm(settings);
        MyListSupport.selectTab(main, MainActivity.SEARCH_TAB_POSITION);
        keyword.performClick();
        // Back on the search tab, a tap on the empty field now leaves the history layout GONE.
        assertEquals(View.GONE, search.findViewById(R.id.historyLayout).getVisibility());
    }

    /**
     * Row 0 of My List must read "マイリストの設定|" and opens SettingListActivity.
     */
    private static SettingListActivity settings(MainActivity main) {
        return tapRow(main, MyListSupport.myList(main, 0, "マイリストの設定|"), 0, SettingListActivity.class);
    }

    /**
     * The rows live in menulist inside the fragment tagged "setting_list_fragment".
     */
    private static ListView menu(SettingListActivity settings) {
        return settings.getSupportFragmentManager().findFragmentByTag("setting_list_fragment").getView().findViewById(R.id.menulist);
    }

    /**
     * The row view is built from the adapter at that position and clicked with row as both
     * position and id; the looper is then idled so the click's work runs.
     */
    private static void tapRowNoScreen(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
    }
}
