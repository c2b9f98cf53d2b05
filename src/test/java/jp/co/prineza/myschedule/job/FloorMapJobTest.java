/*
 * Drives the app under Robolectric from the sample event's home page with a fixed clock, seeding
 * crowding reports in the stub server first and checking what the screens show and start. Reports
 * must be stored before a screen downloads them; the now-on screen's current button downloads
 * again. Now-on tests read the list through its adapter items, while the floor-map test reads the
 * scripts run in the map WebViews and follows the page callbacks to the screens they open. Each
 * opened screen is found through the started-activity queue that setUp empties.
 */
package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.prineza.myschedule.dto.KaisaiSessionConDegListItemDto;
import jp.co.prineza.myschedule.model.KaijoKaisaiSessionImageActivity;
import jp.co.prineza.myschedule.model.KaisaiSessionList2Activity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.R;
import stubserver.StubServer;

/** Rooms at 10:40 on the meeting's first day: sessions now on with crowding, floor maps, a room's pin map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloorMapJobTest {

    @Rule
    public final TestRule process = AppDriver.process();

    @Rule
    public final TestRule zone = ProgramSupport.keepsTimeZone();

    private MainActivity main;
    /**
     * Date string returned by setNow; report times are built by appending a clock time to it, as
     * in today + " 10:35:00", so they fall on the faked day.
     */
    private String today;

    @Before
    public void setUp() {
        main = AppDriver.openSampleEvent();
        ProgramSupport.homePage(main);
        today = ProgramSupport.setNow(main, 0, 10, 40);
        // Without this, starts made while reaching the home page would still be queued and be
        // taken for the screen a test opens.
        Shadows.shadowOf(main.getApplication()).clearNextStartedActivities();
    }

    /** Rows of the now-on list: title, time, crowding icon file and message. */
    private static List<String> rows(ListView list) {
        // Only crowding DTO items are read, room headers included, so each room name and its
        // session line come out as separate entries.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof KaisaiSessionConDegListItemDto) {
                KaisaiSessionConDegListItemDto row = (KaisaiSessionConDegListItemDto) list.getAdapter().getItem(i);
                out.add(String.join(" ", row.getTitle(), row.getTime(), row.getIconUrl().replaceFirst(".*/", ""),
                        row.getMessage()).trim().replaceAll(" +", " "));
            }
        }
        return out;
    }

    private static void clickRow(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof KaisaiSessionConDegListItemDto && ((KaisaiSessionConDegListItemDto) item).getTitle().equals(title)) {
                // No row view is passed; the list's click listener gets only the position i.
                list.performItemClick(null, i, 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Lists the rows seen so a failing title can be compared with what the screen held.
        throw new AssertionError("no row " + title + " in " + rows(list));
    }

    /** Opens "sessions now on" from the home page; its list's fragment shows once the crowding answer is in. */
    private KaisaiSessionList2Activity openNowOn() {
        ProgramSupport.tap(main, "app-now://");
        KaisaiSessionList2Activity now = AppDriver.next(main, KaisaiSessionList2Activity.class);
        // The adapter is empty until the crowding answer arrives, so the wait is on a nonzero row
        // count, not just on the list view.
        AppDriver.waitUntil(() -> now.findViewById(R.id.listView) != null
                && ((ListView) now.findViewById(R.id.listView)).getAdapter() != null
                && ((ListView) now.findViewById(R.id.listView)).getAdapter().getCount() > 0, 20);
        return now;
    }

    @Test
    public void sessionsNowOnShowCrowdingReportedSinceTheyBegan() {
        // Room 1 was reported full at 10:00, before its symposium began (10:30): that report is old.
        StubServer.store().reportCongestion("JSSM2027", 1, "congestion_high.png", "満席です", today + " 10:00:00");
        StubServer.store().reportCongestion("JSSM2027", 2, "congestion_mid.png", "やや混雑", today + " 09:00:00");
        KaisaiSessionList2Activity now = openNowOn();
        ListView list = now.findViewById(R.id.listView);
        String none = now.getString(R.string.ja_noNowOnSession);
        String noneToday = now.getString(R.string.ja_noTodaySession);
        assertEquals(Arrays.asList("第1会場（メインホール）", "シンポジウム1：心不全診療の最前線 10:30-12:00 congestion_none.png",
                "第2会場（会議室A）", none + " やや混雑", "ポスター会場", noneToday, "展示会場", noneToday), rows(list));

        // A new report at 10:35; "now" downloads the crowding again.
        StubServer.store().reportCongestion("JSSM2027", 1, "congestion_high.png", "満席です", today + " 10:35:00");
        now.findViewById(R.id.currentBtn).performClick();
        // Row 1 is the room 1 session line, so this waits for the second download to reach the
        // list.
        AppDriver.waitUntil(() -> rows(list).get(1).endsWith("満席です"), 20);
        assertEquals("シンポジウム1：心不全診療の最前線 10:30-12:00 congestion_high.png 満席です", rows(list).get(1));

        // The session opens its detail; a room with none on now opens that room's sessions.
        clickRow(list, "シンポジウム1：心不全診療の最前線");
        assertEquals("2", ProgramSupport.open(now, "SessionInfoActivity").getIntent().getStringExtra("text"));
        // The no-session text appears only in room 2's rows here; the other rooms show the
        // no-sessions-today text, so clickRow finds room 2.
        clickRow(list, none);
        assertEquals("2", ProgramSupport.open(now, "KaijoKaisaiSessionListActivity").getIntent().getStringExtra("kaijoNo"));
    }

    @Test
    public void beforeTheMeetingEveryRoomWaits() {
        // With setNow's first argument 1 instead of 0, every room shows the wait-until-start text
        // and both day-step buttons are disabled.
        ProgramSupport.setNow(main, 1, 10, 40);
        KaisaiSessionList2Activity now = openNowOn();
        ListView list = now.findViewById(R.id.listView);
        String wait = now.getString(R.string.ja_waitUntilStartCongress);
        assertEquals(Arrays.asList("第1会場（メインホール）", wait, "第2会場（会議室A）", wait, "ポスター会場", wait, "展示会場", wait),
                rows(list));
        assertFalse(now.findViewById(R.id.previousBtn).isEnabled());
        assertFalse(now.findViewById(R.id.nextBtn).isEnabled());
    }

    private static void touch(WebView web, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share downTime t and point; the up comes 50 ms later, so the view sees a
        // short tap, and idling the looper runs whatever the tap posted.
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void floorMapShowsWhatIsOnAndItsRoomsOpenTheirSessionsAndPinMap() {
        StubServer.store().reportCongestion("JSSM2027", 1, "congestion_high.png", "満席です", today + " 10:35:00");
        ProgramSupport.tap(main, "app-floor://");
        Activity floors = ProgramSupport.open(main, "KaijoList2Activity");
        assertTrue(ProgramSupport.join(ProgramSupport.screenTexts(floors))
                .contains("1F 第1会場・第2会場|2F ポスター会場・展示会場|会場へのアクセス"));

        // The first floor's map, after the crowding download, with a balloon on the session now on.
        ProgramSupport.clickText(floors, "1F 第1会場・第2会場");
        Intent intent = Shadows.shadowOf(floors.getApplication()).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("zumenId", 0));
        ActivityController<KaijoKaisaiSessionImageActivity> controller =
                Robolectric.buildActivity(KaijoKaisaiSessionImageActivity.class, intent).setup();
        ViewGroup frame = controller.get().findViewById(R.id.LinearLayout02);
        AppDriver.waitUntil(() -> frame.getChildCount() > 0, 20);
        WebView map = (WebView) frame.getChildAt(0);
        assertTrue(Shadows.shadowOf(map).getLastLoadDataWithBaseURL().data.contains("place_all_01_ja.png'"));
        // Robolectric's WebView loads no page, so the page-finished callback is called by hand to
        // make the app run its drawing scripts.
        Shadows.shadowOf(map).getWebViewClient().onPageFinished(map, "about:blank");
        List<String> scripts = ProgramSupport.scriptsRun(map, 500);
        // The balloon script carries the session title, session number 2 and the full icon URL of
        // the 10:35 report under the stub server's base URL.
        assertTrue(scripts.toString(), scripts.get(0).matches("javascript:writeBalloon\\(0, 58, 112, [0-9.]+, "
                + "\"シンポジウム1：心不全診療の最前線\", 2, \"" + StubServer.baseUrl() + "/JSSM2027/img/congestion_high.png\", 150, 200\\)"));
        SessionAbstractSupport.callPage(map, "showSessionFromBalloon", 2);
        assertEquals("2", ProgramSupport.open(floors, "SessionInfoActivity").getIntent().getStringExtra("text"));

        // Back on the map, a tap inside room 2's area opens room 2's sessions.
        controller.pause().resume();
        // The point 450, 200 is the one the pin map later passes to writePin, so this tap falls
        // inside room 2's area.
        touch(map, 450, 200);
        Activity room = ProgramSupport.open(floors, "KaijoKaisaiSessionListActivity");
        assertEquals("第2会場（会議室A）", ProgramSupport.screenTexts(room).get(0));

        // Its map button drops a pin on room 2; the pin opens the room's sessions again.
        room.findViewById(R.id.headerrighticon).performClick();
        Activity pinMap = ProgramSupport.open(room, "PinDropMapActivity");
        WebView pinned = (WebView) ((ViewGroup) pinMap.findViewById(R.id.LinearLayout02)).getChildAt(0);
        Shadows.shadowOf(pinned).getWebViewClient().onPageFinished(pinned, "about:blank");
        scripts = ProgramSupport.scriptsRun(pinned, 800);
        // Scripts are read for up to 800 here; only one of them must be the pin script, whatever
        // its last number is.
        assertTrue(scripts.toString(), scripts.stream().anyMatch(s -> s.matches("javascript:writePin\\(0, 450, 200, [0-9]+\\)")));
        SessionAbstractSupport.callPage(pinned, "showSessionByKaijo");
        assertEquals("2", ProgramSupport.open(pinMap, "KaijoKaisaiSessionListActivity").getIntent().getStringExtra("kaijoNo"));
    }
}
