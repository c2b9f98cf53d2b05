/*
 * Robolectric tests of the event container, run against the stub server. From the launcher's event
 * list they search events, download and unzip one, open it and apply its data update. They also
 * reorder and delete events, refresh a changed event on restart, read the download history and
 * check the container's ads. Results are checked in four places: the views, the folder under
 * getFilesDir, the container DB through TrnEvent, and the stub server's Store of registrations,
 * posts and request counts. Request counts are read before an action and compared after it, so
 * traffic from earlier steps doesn't change the expected numbers. Private helpers at the end wrap
 * the taps and a recursive view search.
 */
package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.AppDriver.SAMPLE_EVENT;
import static jp.co.prineza.myschedule.job.AppDriver.waitUntil;
import static jp.co.prineza.myschedule.job.EventSupport.UID;
import static jp.co.prineza.myschedule.job.EventSupport.dialog;
import static jp.co.prineza.myschedule.job.EventSupport.drainStarted;
import static jp.co.prineza.myschedule.job.EventSupport.http;
import static jp.co.prineza.myschedule.job.EventSupport.requests;
import static jp.co.prineza.myschedule.job.EventSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.prineza.myschedule.commondb.CommonDBHelper;
import jp.co.prineza.myschedule.commondb.TrnDeviceToken;
import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.model.ContainerSettingListActivity;
import jp.co.prineza.myschedule.model.EventListActivity;
import jp.co.prineza.myschedule.model.EventSearchListActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.util.EventItemArray;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.view.SimpleScreenWebView;
import stubserver.Store;
import stubserver.StubServer;

/** A3-A6: find, download, open and manage events; the container ads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventJobTest {

    @Rule
    public final TestRule process = AppDriver.process();

    /**
     * The titles the two offered events show in the list rows. reorderInEditModeIsKeptAfterRestart
     * compares the row order against them.
     */
    private static final String SAMPLE_TITLE = "The 30th Annual Meeting of the Japan Sample Medical Society";
    private static final String SECOND_TITLE = "The 5th Annual Meeting of the Japan Society of Example Engineering";

    @Test
    public void eventListIsEmptyAtFirstAndSearchListsOnlyMatchingEvents() {
        EventListActivity list = AppDriver.startAsGuest();
        // A first start as a guest shows the prompt to search and download, and the container DB
        // holds no events.
        assertEquals(list.getString(R.string.co_inputSearchDownload), text(list, R.id.errorMessage));
        assertEquals(0, TrnEvent.getCountOfEvents(list));

        list.findViewById(R.id.keyword).performClick();
        EventSearchListActivity search = AppDriver.next(list, EventSearchListActivity.class);
        ListView rows = search.findViewById(R.id.listView);
        // Before any keyword every event the container offers is listed.
        waitUntil(() -> count(rows) == 2, 20);

        // type sets the text and sends Enter, which runs the search. The rows are then polled
        // until the list shrinks to the one match.
        type(search, "sample");
        waitUntil(() -> count(rows) == 1, 20);
        // Element 1 of the row's EventItemArray is the event code.
        assertEquals(SAMPLE_EVENT, item(rows, 0).get(1));
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains(SAMPLE_TITLE));

        type(search, "no such meeting");
        waitUntil(() -> search.findViewById(R.id.errorMessage) != null
                && search.findViewById(R.id.errorMessage).isShown(), 20);
        assertEquals(search.getString(R.string.co_noMachSearchEvents), text(search, R.id.errorMessage));
        // When nothing matches, the error message shows and the list view is hidden with GONE, not
        // just left empty.
        assertEquals(View.GONE, rows.getVisibility());
    }

    @Test
    public void downloadConfirmsSizeRegistersAndUnzipsTheEvent() {
        EventListActivity list = AppDriver.startAsGuest();
        EventSearchListActivity search = search(list, "sample");
        ListView rows = search.findViewById(R.id.listView);
        View row = shownRow(rows);
        View downBtn = row.findViewById(R.id.download);
        View progress = row.findViewById(R.id.progressCancel);
        assertEquals(View.VISIBLE, downBtn.getVisibility());

        rows.performItemClick(row, 0, rows.getItemIdAtPosition(0));
        AlertDialog confirm = (AlertDialog) dialog();
        // Element 18 of the row item is the package size in bytes. The message shows it in
        // megabytes, so 2097152 bytes would be passed as 2.0.
        int size = Integer.parseInt(item(rows, 0).get(18));
        assertTrue(size > 0);
        assertEquals(search.getString(R.string.co_isDownload, size / 1048576.0), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row shows the progress in place of its download button (the tap is handled next).
        for (int i = 0; i < 100 && downBtn.getVisibility() != View.GONE; i++) {
            // Main-looper tasks are run one at a time, up to 100, and the loop stops as soon as
            // the button is gone. This catches the progress state before the download ends and the
            // app returns to the event list.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, downBtn.getVisibility());

        EventListActivity back = AppDriver.next(search, EventListActivity.class);
        File dir = new File(back.getFilesDir(), SAMPLE_EVENT);
        // The unzipped folder holds a DB for each language, the home page HTML and the logo named
        // after the event code.
        for (String name : new String[] {"db/schedule1_ja.sqlite", "db/schedule1_en.sqlite",
                "res/html/top_ja.html", SAMPLE_EVENT + "_logo.png"}) {
            assertTrue(name, new File(dir, name).isFile());
        }
        assertTrue(TrnEvent.containsEventCode(back, SAMPLE_EVENT));
        // A guest's download is registered with the server under user id "0", with exactly one
        // registration for this event.
        List<Store.Registration> registered = StubServer.store().registrations("0");
        assertEquals(1, registered.size());
        assertEquals(SAMPLE_EVENT, registered.get(0).eventCode);

        View shown = listRow(back, 0);
        assertEquals(SAMPLE_TITLE, ((TextView) shown.findViewById(R.id.eventName)).getText().toString());
        // The row shows the event's date range, with the year on the start date only.
        assertEquals("2027/06/10 ～ 06/12", ((TextView) shown.findViewById(R.id.eventDate)).getText().toString());
        assertNotNull(((ImageView) shown.findViewById(R.id.logo)).getDrawable());
    }

    @Test
    public void downloadTheServerRefusesLeavesNoFolderAndNoRow() throws Exception {
        EventListActivity list = EventSupport.signIn();
        // Meanwhile the account is removed from another device: the server refuses its registration.
        http(StubServer.baseUrl() + "/micenavi/api/drop_user", "JSON_smart_drop_user={\"smart_uid\":\"" + UID
                + "\",\"smart_token\":\"t\",\"smart_language\":\"en\"}");
        EventSearchListActivity search = search(list, "sample");
        ListView rows = search.findViewById(R.id.listView);
        View row = shownRow(rows);
        rows.performItemClick(row, 0, rows.getItemIdAtPosition(0));
        Dialog confirm = dialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The confirm dialog is replaced by the next dialog once the refused registration comes
        // back, so the wait checks for a different latest dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != confirm, 30);
        Dialog error = dialog();
        assertTrue(texts(error.getWindow().getDecorView()).contains(search.getString(R.string.co_serverResponseError)));
        // Nothing from the refused download is left behind: no folder, no container row and no
        // registration for the user.
        assertFalse(new File(search.getFilesDir(), SAMPLE_EVENT).exists());
        assertFalse(TrnEvent.containsEventCode(search, SAMPLE_EVENT));
        assertTrue(StubServer.store().registrations(UID).isEmpty());
        // The row offers the download again.
        assertEquals(View.VISIBLE, row.findViewById(R.id.download).getVisibility());
    }

    @Test
    public void openingAppliesNewerDataUpdateOnceAndShowsHome() {
        EventListActivity list = AppDriver.downloadSampleEvent();
        // Request counts for the version file and the update zip are read before the event is
        // opened, so only the openings below are counted.
        long versions = requests("/iphone_update/JSSM2027/version.txt");
        long updates = requests("/iphone_update/JSSM2027/update.zip");
        MainActivity main = AppDriver.openFirstEvent(list);
        assertEquals(0, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
        waitUntil(() -> main.findViewById(R.id.contentView) != null, 20);
        // The home tab loads its HTML with a base URL, and the event's own title must appear in
        // that HTML.
        String home = Shadows.shadowOf((WebView) main.findViewById(R.id.contentView)).getLastLoadDataWithBaseURL().data;
        assertTrue(home.contains("第30回日本サンプル医学会総会"));

        // The package holds data version 1; the server publishes version 2 and its update.
        assertEquals(updates + 1, requests("/iphone_update/JSSM2027/update.zip"));
        assertEquals("2", eventDbValue(main, "SELECT data_version FROM sys_settei"));
        // The applied update has changed session 4's end time in the event DB, as well as the data
        // version read above.
        assertEquals("15:00", eventDbValue(main, "SELECT end_time FROM trn_session WHERE pk_trn_session=4"));

        // Opened again: version 2 is not newer, so nothing is downloaded.
        main.finish();
        drainStarted(list);
        AppDriver.openFirstEvent(list);
        // Each opening asks for the version file once, giving two more requests. The update zip
        // stays at one more because version 2 is already applied.
        assertEquals(versions + 2, requests("/iphone_update/JSSM2027/version.txt"));
        assertEquals(updates + 1, requests("/iphone_update/JSSM2027/update.zip"));
    }

    @Test
    public void reorderInEditModeIsKeptAfterRestart() {
        // The example event is downloaded first and the sample second, so the sample's row comes
        // first.
        EventListActivity list = download(AppDriver.startAsGuest(), "example");
        list = download(list, "sample");
        // The newest download is on top.
        assertEquals(Arrays.asList(SAMPLE_TITLE, SECOND_TITLE), names(list));

        list.findViewById(R.id.headerBtn).performClick();
        // The header button switches to edit mode and its label turns to Done. A second tap brings
        // back Edit.
        assertEquals(list.getString(R.string.co_done), text(list, R.id.headerBtn));
        // Row 1 is dragged onto row 0's place, which swaps the two events.
        drag(list, 1, 0);
        assertEquals(Arrays.asList(SECOND_TITLE, SAMPLE_TITLE), names(list));
        list.findViewById(R.id.headerBtn).performClick();
        assertEquals(list.getString(R.string.co_edit), text(list, R.id.headerBtn));

        // A new process: the container DB is opened afresh.
        CommonDBHelper.release();
        // After the helper is released, the order is read back by a fresh start. This shows the
        // new order was stored, not just kept in memory.
        assertEquals(Arrays.asList(SECOND_TITLE, SAMPLE_TITLE), names(EventSupport.restart()));
    }

    @Test
    public void deleteEventRemovesItsFolderRowAndAlarms() {
        EventListActivity list = AppDriver.downloadSampleEvent();
        MainActivity main = AppDriver.openFirstEvent(list);
        drainStarted(main);
        // One session reminder is set before deleting, so the alarm count can be checked to go
        // from one to zero.
        setSessionAlarm(main, 2);
        AlarmManager alarms = (AlarmManager) list.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, Shadows.shadowOf(alarms).getScheduledAlarms().size());
        main.finish();
        // The finished event screen's background work is let settle before the event list is
        // edited.
        AccountSupport.settle();

        // A guest is asked first; cancelling keeps the event and leaves edit mode.
        deleteFirstRow(list);
        AlertDialog ask = (AlertDialog) dialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains(list.getString(R.string.co_guestDeleteEventTitle)));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(list.getString(R.string.co_edit), text(list, R.id.headerBtn));
        assertTrue(TrnEvent.containsEventCode(list, SAMPLE_EVENT));

        // The sync count is taken before the confirmed delete, so the assertion after it counts
        // only the sends made for the delete.
        long synced = requests("/jssm/api/sync_data");
        deleteFirstRow(list);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the only event gone, the list shows its empty prompt again. The wait ends once that
        // message is visible.
        waitUntil(() -> list.findViewById(R.id.errorMessage) != null && list.findViewById(R.id.errorMessage).isShown(), 30);
        assertEquals(list.getString(R.string.co_inputSearchDownload), text(list, R.id.errorMessage));
        assertFalse(new File(list.getFilesDir(), SAMPLE_EVENT).exists());
        assertFalse(TrnEvent.containsEventCode(list, SAMPLE_EVENT));
        assertTrue(Shadows.shadowOf(alarms).getScheduledAlarms().isEmpty());
        // What the guest kept was sent to the event server before the event went, from both language DBs.
        assertEquals(synced + 2, requests("/jssm/api/sync_data"));
        // A guest's synced items are stored under "0:" followed by the device token. The one alert
        // is the reminder set above: session 2, turned on.
        List<Map<String, Object>> alerts = StubServer.store().syncItems("jssm", "0:" + TrnDeviceToken.get(list)).get("alert");
        assertEquals(alerts.toString(), 1, alerts.size());
        assertEquals(2, ((Number) alerts.get(0).get("session_no")).intValue());
        assertEquals(1, ((Number) alerts.get(0).get("on_off")).intValue());
    }

    @Test
    public void changedEventIsRefreshedOnNextStart() {
        EventListActivity list = AppDriver.downloadSampleEvent();
        String logo = SAMPLE_EVENT + "_logo.png";
        long logos = requests(logo);
        // The last-modified value stored at download is the baseline for both restarts.
        String stored = lastModified(list);

        // Unchanged on the server: the start only asks.
        long asked = requests("json_smart_event_list");
        shownRows(EventSupport.restart());
        assertEquals(asked + 1, requests("json_smart_event_list"));
        assertEquals(stored, lastModified(list));
        // An unchanged event keeps its stored last-modified value and its logo is not fetched
        // again. The only request is for the event list.
        assertEquals(logos, requests(logo));

        // Republished: the next start stores the new version and fetches the logo again.
        StubServer.store().setModified(SAMPLE_EVENT, "2027/05/20 09:00:00");
        shownRows(EventSupport.restart());
        assertEquals("2027/05/20 09:00:00", lastModified(list));
        // Once the server's modified time changes, a restart stores that time and fetches the logo
        // one more time.
        assertEquals(logos + 1, requests(logo));
    }

    @Test
    public void downloadHistoryOfSignedInUserOffersToOpenTheEvent() throws Exception {
        EventListActivity list = download(EventSupport.signIn(), "sample");
        ContainerSettingListActivity settings = EventSupport.settings(list);
        // Download history reuses EventSearchListActivity with its own header and no search box.
        settings.findViewById(R.id.downloadHistory).performClick();
        EventSearchListActivity history = AppDriver.next(settings, EventSearchListActivity.class);
        assertEquals(history.getString(R.string.co_downloadHistory), text(history, R.id.headertitle));
        assertEquals(View.GONE, history.findViewById(R.id.searchBox).getVisibility());

        ListView rows = history.findViewById(R.id.listView);
        View row = shownRow(rows);
        String downloaded = StubServer.store().registrations(UID).get(0).lastDownloaded;
        // The server records the download time as "yyyy/M/d H:mm:ss". The row shows it padded as
        // "yyyy/MM/dd HH:mm" after the last-download label.
        String shown = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new SimpleDateFormat("yyyy/M/d H:mm:ss").parse(downloaded));
        assertEquals(history.getString(R.string.co_lastDownloadDate) + shown,
                ((TextView) row.findViewById(R.id.downloadDate)).getText().toString());
        // Already on the device: no download button; a tap offers to open it.
        assertFalse(row.findViewById(R.id.download).isShown());
        rows.performItemClick(row, 0, rows.getItemIdAtPosition(0));
        AlertDialog open = (AlertDialog) dialog();
        assertEquals(history.getString(R.string.co_alreadyDownloadedStartup), message(open));
        open.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog opens the event, which is already on the device, straight into
        // MainActivity.
        AppDriver.next(history, MainActivity.class);
    }

    @Test
    public void containerAdsShowAndBannerClickOpensBrowserAndIsLogged() throws Exception {
        EventListActivity list = AppDriver.startAsGuest();
        List<SimpleScreenWebView> banner = new ArrayList<>();
        List<SimpleScreenWebView> full = new ArrayList<>();
        // The full-screen ad's view sits inside the coordinator layout, which also contains the
        // body with the banner. The banner is removed from the second list, and the wait ends when
        // each list holds exactly one view.
        waitUntil(() -> {
            banner.clear();
            full.clear();
            find(list.findViewById(R.id.bodylayout), v -> v instanceof SimpleScreenWebView, banner);
            find(list.findViewById(R.id.cordinatorLayout), v -> v instanceof SimpleScreenWebView, full);
            full.removeAll(banner);
            return banner.size() == 1 && full.size() == 1;
        }, 20);
        WebView footer = banner.get(0).getWebView();
        WebView ad = full.get(0).getWebView();
        // Each ad WebView loads its URL from the app's string resources.
        assertEquals(list.getString(R.string.co_bannerUrl), Shadows.shadowOf(footer).getLastLoadedUrl());
        assertEquals(list.getString(R.string.co_fullAdvertisementUrl), Shadows.shadowOf(ad).getLastLoadedUrl());
        // The pages loaded: the host reports them finished, and both show.
        Shadows.shadowOf(footer).getWebViewClient().onPageFinished(footer, Shadows.shadowOf(footer).getLastLoadedUrl());
        Shadows.shadowOf(ad).getWebViewClient().onPageFinished(ad, Shadows.shadowOf(ad).getLastLoadedUrl());
        assertEquals(View.VISIBLE, banner.get(0).getVisibility());
        assertEquals(View.VISIBLE, full.get(0).getVisibility());

        // The full-screen ad's close link takes it away.
        String skip = link(http(list.getString(R.string.co_fullAdvertisementUrl), null), "app-skip");
        // The skip link is taken from the full ad's page as the server serves it. The app handles
        // the link itself and removes the ad view from its parent.
        assertTrue(Shadows.shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, skip));
        assertNull(full.get(0).getParent());

        // The footer banner opens its page in the browser and the click is logged.
        String click = link(http(list.getString(R.string.co_bannerUrl), null), "app-banner");
        assertTrue(Shadows.shadowOf(footer).getWebViewClient().shouldOverrideUrlLoading(footer, click));
        // A banner click starts a browser ACTION_VIEW intent for the about page.
        Intent browser = EventSupport.started(list);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(StubServer.baseUrl() + "/micenavi/pages/about.html", browser.getDataString());
        // The click log reaches the server as a separate request, so the test waits until an
        // adclick post exists.
        waitUntil(() -> !StubServer.store().posts("adclick").isEmpty(), 20);
        Map<String, Object> logged = StubServer.store().posts("adclick").get(0);
        assertEquals(1, ((Number) logged.get("id")).intValue());
        assertEquals("Android", logged.get("dev"));
        // The log holds banner id 1, the device type and the app's name.
        assertEquals(list.getString(R.string.app_name), logged.get("app"));
    }

    // ---- steps

    /** Taps the event list's search box and searches, once the first list (every event) is shown. */
    private static EventSearchListActivity search(EventListActivity list, String keyword) {
        // The full list must show first, with more than one row. Otherwise the one-row check after
        // typing could pass before the keyword's search has run.
        list.findViewById(R.id.keyword).performClick();
        EventSearchListActivity search = AppDriver.next(list, EventSearchListActivity.class);
        ListView rows = search.findViewById(R.id.listView);
        waitUntil(() -> count(rows) > 1, 20);
        type(search, keyword);
        waitUntil(() -> count(rows) == 1, 20);
        return search;
    }

    /** Searches, downloads the one event found and returns the event list the app goes back to. */
    private static EventListActivity download(EventListActivity list, String keyword) {
        EventSearchListActivity search = search(list, keyword);
        AppDriver.download(search);
        // After a download the app goes back to the event list, and that new activity is returned.
        return AppDriver.next(search, EventListActivity.class);
    }

    private static void type(EventSearchListActivity search, String keyword) {
        EditText edit = search.findViewById(R.id.keyword);
        edit.setText(keyword);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static int count(ListView rows) {
        // Returns -1 while the list has no adapter, so waits such as count(rows) == 1 keep polling
        // until the adapter is set.
        return rows.getAdapter() == null ? -1 : rows.getAdapter().getCount();
    }

    private static EventItemArray item(ListView rows, int position) {
        return (EventItemArray) rows.getAdapter().getItem(position);
    }

    /** The first row as the list view shows it. */
    private static View shownRow(ListView rows) {
        waitUntil(() -> rows.getChildCount() > 0, 20);
        ShadowLooper.idleMainLooper();
        // The main looper is idled after the child appears, so the row's views are bound before
        // the caller reads them.
        return rows.getChildAt(0);
    }

    /** The rows of the event list, once it shows them. */
    private static RecyclerView shownRows(EventListActivity list) {
        RecyclerView rows = list.findViewById(R.id.listView);
        // findViewHolderForAdapterPosition returns null for rows not laid out. The callers of this
        // helper rely on it waiting until rows are shown.
        waitUntil(() -> rows.isShown() && rows.getChildCount() > 0, 30);
        ShadowLooper.idleMainLooper();
        return rows;
    }

    private static View listRow(EventListActivity list, int position) {
        return shownRows(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(EventListActivity list) {
        RecyclerView rows = shownRows(list);
        List<String> names = new ArrayList<>();
        // The number of rows read comes from the container DB's event count, not the adapter.
        for (int i = 0; i < TrnEvent.getCountOfEvents(list); i++) {
            names.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.eventName))
                    .getText().toString());
        }
        return names;
    }

    /** Drags a row by its handle to another row's place, as a finger would. */
    private static void drag(EventListActivity list, int from, int to) {
        RecyclerView rows = shownRows(list);
        // A 20 ms idle lets the list finish its layout before the handle's place on screen is
        // read.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        View handle = rows.findViewHolderForAdapterPosition(from).itemView.findViewById(R.id.dragHandle);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        // The distance is the gap between the two rows' tops. For rows at tops 0 and 100, dragging
        // 1 to 0 gives -100.
        float distance = rows.findViewHolderForAdapterPosition(to).itemView.getTop()
                - rows.findViewHolderForAdapterPosition(from).itemView.getTop();
        View window = list.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // The touch starts at the handle's centre. Every event shares the same down time, so the
        // views treat them as one gesture.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // a little past the other row's top, a frame passing between the finger's moves
        float end = y + distance + Math.signum(distance) * 10;
        // Ten moves each cover a tenth of the way, with 20 ms of looper time between them. With
        // distance -100 the finger ends 110 pixels above where it started.
        for (int step = 1; step <= 10; step++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + (end - y) * step / 10f, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, end, 0));
        // A 500 ms idle lets the drop and the list's animations finish before the rows are read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Edit mode, tick the first row, tap Delete. */
    private static void deleteFirstRow(EventListActivity list) {
        list.findViewById(R.id.headerBtn).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping a row's root layout in edit mode ticks it. The Delete button must be enabled
        // only after that.
        listRow(list, 0).findViewById(R.id.rootLayout).performClick();
        assertTrue(list.findViewById(R.id.delete).isEnabled());
        list.findViewById(R.id.delete).performClick();
    }

    /** Bookmarks a session from its page and turns its reminder on in the schedule tab. */
    private static void setSessionAlarm(MainActivity main, int pkTrnSession) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tab 2 is the one holding session cells tagged with their session number. The wait looks
        // for the clickable cell for the given session.
        tabs.getTabAt(2).select();
        List<View> cells = new ArrayList<>();
        waitUntil(() -> {
            cells.clear();
            find(main.getWindow().getDecorView(), v -> v instanceof TextView
                    && Integer.valueOf(pkTrnSession).equals(v.getTag()) && v.hasOnClickListeners(), cells);
            return !cells.isEmpty();
        }, 20);
        cells.get(0).performClick();
        SessionInfoActivity info = AppDriver.next(main, SessionInfoActivity.class);
        List<View> bookmark = new ArrayList<>();
        waitUntil(() -> {
            bookmark.clear();
            // The bookmark button is searched for by id and visibility, because the session page
            // may hold more than one view with that id.
            find(info.getWindow().getDecorView(), v -> v.getId() == R.id.mylistbutton && v.isShown(), bookmark);
            return !bookmark.isEmpty();
        }, 20);
        bookmark.get(0).performClick();
        ShadowLooper.idleMainLooper();
        info.finish();

        tabs.getTabAt(3).select();
        // ResourceConverter.convertId gives the drawable id the app uses for the reminder-off
        // icon, and that id is matched against each icon's source.
        int off = ResourceConverter.convertId(R.drawable.bm_alert_off);
        List<View> icons = new ArrayList<>();
        waitUntil(() -> {
            icons.clear();
            find(main.getWindow().getDecorView(), v -> v instanceof ImageView && v.isShown() && v.hasOnClickListeners()
                    && ((ImageView) v).getDrawable() != null
                    && Shadows.shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == off, icons);
            return !icons.isEmpty();
        }, 20);
        // The bookmarked session is the only one, so exactly one reminder-off icon must show.
        // Tapping it turns the reminder on.
        assertEquals(1, icons.size());
        icons.get(0).performClick();
    }

    private static String lastModified(Context context) {
        CommonDBHelper helper = CommonDBHelper.getInstance(context);
        SQLiteDatabase db = helper.getReadableDB();
        try {
            return TrnEvent.getEventLastModified(db, SAMPLE_EVENT);
        } finally {
            // The shared helper's DB is closed in finally, even when the read throws.
            helper.closeDB();
        }
    }

    /** A value of the open event's database. */
    private static String eventDbValue(Context context, String sql) {
        // The open event's DB is opened through its own helper, not the container helper, and is
        // closed after the one value is read.
        SQLiteDatabase db = new jp.co.prineza.myschedule.model.MySQLiteOpenHelper(context).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, null)) {
            // The query must return a row; otherwise the test fails here instead of at getString.
            assertTrue(c.moveToFirst());
            return c.getString(0);
        } finally {
            db.close();
        }
    }

    /** The first link of a page with this scheme. */
    private static String link(String page, String scheme) {
        Matcher m = Pattern.compile("href=\"(" + scheme + ":[^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        // The captured href is HTML-escaped, so "&amp;" is turned back into "&" before the link is
        // handed to the WebView client.
        return m.group(1).replace("&amp;", "&");
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> void find(View v, Predicate<View> match, List<T> out) {
        if (match.test(v)) {
            out.add((T) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), match, out);
            }
        }
    }
}
