package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.ExhibitorVenueSupport.eventValue;
import static jp.co.prineza.myschedule.job.ExhibitorVenueSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.prineza.myschedule.model.ExhibitorPWCheckActivity;
import jp.co.prineza.myschedule.model.InputEventActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MemoActivity;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.SponsorActivity;
import jp.co.prineza.myschedule.model.SponsorListActivity;
import jp.co.prineza.myschedule.model.TenjiDocdownEnqueteActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.TenjiActivity;
import jp.co.prineza.myschedule.model.TenjiCategoryActivity;
import jp.co.prineza.myschedule.model.TenjiHallActivity;
import jp.co.prineza.myschedule.model.TenjiHallWebView;
import jp.co.prineza.myschedule.model.TenjiParseImageActivity;
import jp.co.prineza.myschedule.model.TenjiTileListActivity;
import stubserver.StubServer;

/** B11 exhibitors and B12 sponsors of the sample event. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExhibitorJobTest {

    @Rule
    public final TestRule process = AppDriver.process();

    /** B11: the list takes the exhibitor data the server publishes; search by name, booth and category; the hall map. */
    @Test
    public void exhibitorListFollowsServerDataAndFilters() {
        MainActivity main = ExhibitorVenueSupport.openEvent();
        // Exhibitor 3's name and update time are changed on the server after the event opened, so
        // the list must fetch them; the time is then checked in sys_settei.
        StubServer.store().editExhibitor(AppDriver.SAMPLE_EVENT, 3, "company", "サンプル書房", "2027/05/20 10:00:00");
        WebView home = main.findViewById(R.id.contentView);
        assertTrue(ExhibitorVenueSupport.link(home, "app-exhibitors://"));
        // The controller is kept so the category screen's result can be returned to this list
        // later.
        ActivityController<TenjiTileListActivity> screen = ExhibitorVenueSupport.nextController(main, TenjiTileListActivity.class);
        TenjiTileListActivity list = screen.get();
        AppDriver.waitUntil(() -> names(list).contains("サンプル書房"), 20);
        // The edited name is expected first in the order the list shows.
        assertEquals(Arrays.asList("サンプル書房", "サンプル製薬株式会社", "株式会社サンプルメディカル"), names(list));
        assertEquals("2027/05/20 10:00:00", eventValue(list, "SELECT exhibitor_cms_update FROM sys_settei"));

        EditText keyword = list.findViewById(R.id.keyword);
        keyword.setText("メディカル");
        // By default the keyword filters by name; boothBtn switches to booth search, so "B-01"
        // matches a booth, and cancel restores all three.
        AppDriver.waitUntil(() -> names(list).equals(Arrays.asList("株式会社サンプルメディカル")), 5);
        list.findViewById(R.id.boothBtn).performClick();
        keyword.setText("B-01");
        AppDriver.waitUntil(() -> names(list).equals(Arrays.asList("サンプル書房")), 5);
        list.findViewById(R.id.cancel).performClick();
        AppDriver.waitUntil(() -> names(list).size() == 3, 5);

        list.findViewById(R.id.categoryBtn).performClick();
        TenjiCategoryActivity categories = AppDriver.next(list, TenjiCategoryActivity.class);
        // texts joins with newlines, so the match is the category label directly followed by its
        // count text "1".
        assertTrue(texts(categories), texts(categories).contains("医療機器\n1"));
        ((View) MyListSupport.findText(categories.getWindow().getDecorView(), "医療機器").getParent()).performClick();
        // The category choice reaches the list only through returnFrom on the kept controller.
        ExhibitorVenueSupport.returnFrom(categories, screen);
        AppDriver.waitUntil(() -> names(list).equals(Arrays.asList("株式会社サンプルメディカル")), 5);

        list.findViewById(R.id.mapBtn).performClick();
        TenjiHallActivity hall = AppDriver.next(list, TenjiHallActivity.class);
        TenjiHallWebView map = (TenjiHallWebView) ExhibitorVenueSupport.webView(hall);
        // The map page must reference the hall image file before the tap is tried.
        assertTrue(ExhibitorVenueSupport.page(map).contains("place_all_100_ja.png"));
        // The tap at (110, 120) in the map view is expected to hit the booth of サンプル製薬株式会社, whose
        // popup then leads to the Web ID check.
        tap(map, 110, 120);
        PopupWindow popup = Shadows.shadowOf(hall.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(texts(popup.getContentView()), texts(popup.getContentView()).contains("サンプル製薬株式会社"));
        popup.getContentView().performClick();
        AppDriver.next(hall, ExhibitorPWCheckActivity.class);
    }

    /** B11, gate e: the exhibitor page needs the visitor's Web ID; a wrong password is refused. Then the page and its bookmark. */
    @Test
    public void exhibitorPageBehindWebIdLogin() {
        MainActivity main = ExhibitorVenueSupport.openEvent();
        TenjiTileListActivity list = ExhibitorVenueSupport.tapHome(main, "app-exhibitors://", TenjiTileListActivity.class);
        AppDriver.waitUntil(() -> names(list).size() == 3, 20);
        tile(list, "サンプル製薬株式会社").performClick();
        // Tiles lead to ExhibitorPWCheckActivity first, not straight to the page.
        ExhibitorPWCheckActivity login = AppDriver.next(list, ExhibitorPWCheckActivity.class);

        String refused = ExhibitorVenueSupport.webIdLogin(login, "NC0001", "wrong");
        assertTrue(refused.contains("正しくありません"));
        // A refused login gives a page with no onward link, so nextLink is null.
        assertNull(ExhibitorVenueSupport.nextLink(refused));

        String ok = ExhibitorVenueSupport.webIdLogin(login, "NC0001", "card1234");
        // Following the success page's link finishes the login screen.
        assertTrue(ExhibitorVenueSupport.link(ExhibitorVenueSupport.webView(login), ExhibitorVenueSupport.nextLink(ok)));
        assertTrue(login.isFinishing());
        // The login's result code and intent are delivered to the list by hand; only then does the
        // list start TenjiActivity.
        Shadows.shadowOf(list).receiveResult(login.getIntent(), Shadows.shadowOf(login).getResultCode(),
                Shadows.shadowOf(login).getResultIntent());
        TenjiActivity page = AppDriver.next(list, TenjiActivity.class);
        AppDriver.waitUntil(() -> html(page).contains("サンプル製薬株式会社"), 10);
        assertTrue(html(page).contains("展示会場 A-01"));
        // The first access-log post names exhibitor 1; String.valueOf makes the check independent
        // of the stored value's type.
        assertEquals("1", String.valueOf(StubServer.store().posts("write_exhibition_access_log").get(0).get("target_id")));

        page.findViewById(R.id.mylistbutton).performClick();
        ExhibitorVenueSupport.dialogItem("ブックマークのみ");
        // One live bookmark row of type 1 for exhibitor 1 must exist after the choice.
        assertEquals("1", eventValue(page, "SELECT count(*) FROM trn_bookmark_other WHERE type=1 AND id=1 AND deleted=0"));
    }

    /** B11: an exhibitor's page leads to a memo, a schedule entry, its session, documents, questionnaire and inquiry. */
    @Test
    public void exhibitorPageLinks() {
        // The device calendar is set up before the page opens, ahead of the schedule-entry step.
        ExhibitorVenueSupport.deviceCalendar();
        TenjiActivity page = openExhibitorPage(ExhibitorVenueSupport.openEvent(), "サンプル製薬株式会社");
        WebView web = ExhibitorVenueSupport.webView(page);

        page.findViewById(R.id.mylistbutton).performClick();
        ExhibitorVenueSupport.dialogItem("予定に登録");
        // The dialog item opens a second dialog whose finish button starts the entry screen.
        ExhibitorVenueSupport.dialog().findViewById(R.id.finish).performClick();
        InputEventActivity entry = AppDriver.next(page, InputEventActivity.class);
        assertTrue(texts(entry), texts(entry).contains("[JSSM 2027] サンプル製薬株式会社\n場所\n展示会場 A-01"));
        MyListSupport.findText(entry.getWindow().getDecorView(), "保存").performClick();
        assertTrue(entry.isFinishing());
        // The saved schedule entry is tied to exhibitor 1 through fk_trn_exhibitor.
        assertEquals("1", eventValue(page, "SELECT count(*) FROM trn_personal_schedule WHERE fk_trn_exhibitor=1"));

        page.findViewById(R.id.popuplist).performClick();
        MyListSupport.tapPopup("メモ");
        MemoActivity memo = AppDriver.next(page, MemoActivity.class);
        assertTrue(texts(memo), texts(memo).contains("サンプル製薬株式会社"));

        // callPage runs the page's bridge with session number LS1; the session screen gets that
        // session's primary key as the "text" extra.
        SessionAbstractSupport.callPage(web, "showSessionBySessionNo", "LS1");
        SessionInfoActivity session = AppDriver.next(page, SessionInfoActivity.class);
        assertEquals(ExhibitorVenueSupport.eventValue(page, "SELECT pk_trn_session FROM trn_session WHERE session_no='LS1'"),
                session.getIntent().getStringExtra("text"));

        page.findViewById(R.id.download).performClick();
        TenjiDocdownEnqueteActivity docs = AppDriver.next(page, TenjiDocdownEnqueteActivity.class);
        String list = ExhibitorVenueSupport.page(ExhibitorVenueSupport.webView(docs));
        assertTrue(list, list.contains("サンプル製薬株式会社.pdf"));

        page.findViewById(R.id.enquete).performClick();
        TenjiDocdownEnqueteActivity enquete = AppDriver.next(page, TenjiDocdownEnqueteActivity.class);
        // submit posts the named field pairs and returns the response page, whose link closes the
        // questionnaire.
        String answered = ExhibitorVenueSupport.submit(ExhibitorVenueSupport.page(ExhibitorVenueSupport.webView(enquete)), "q1", "5", "comment", "よかった");
        assertTrue(ExhibitorVenueSupport.link(ExhibitorVenueSupport.webView(enquete), ExhibitorVenueSupport.nextLink(answered)));
        assertTrue(enquete.isFinishing());
        // The questionnaire is posted under the target code "exhibitor--1".
        assertEquals("exhibitor--1", StubServer.store().posts("enquete").get(0).get("target_code"));

        page.findViewById(R.id.floatBtn).performClick();
        TenjiDocdownEnqueteActivity inquiry = AppDriver.next(page, TenjiDocdownEnqueteActivity.class);
        String form = ExhibitorVenueSupport.page(ExhibitorVenueSupport.webView(inquiry));
        assertTrue(form, form.contains("お問い合わせ：サンプル製薬株式会社"));
        String sent = ExhibitorVenueSupport.submit(form, "name", "山田", "email", "yamada@example.com", "text", "資料をください");
        assertTrue(ExhibitorVenueSupport.link(ExhibitorVenueSupport.webView(inquiry), ExhibitorVenueSupport.nextLink(sent)));
        assertEquals("1", StubServer.store().posts("inquiry").get(0).get("target_id"));
        // After sending, a dialog whose text contains 送信 must be showing.
        assertTrue(AppDriver.describe(ExhibitorVenueSupport.dialog()), AppDriver.describe(ExhibitorVenueSupport.dialog()).contains("送信"));
    }

    /**
     * B11, gates b and c: where the event sets an exhibitor password and guards exhibitor pages with
     * the society password, wrong ones are refused, right ones open the page and are remembered.
     */
    @Test
    public void exhibitorPasswordsWhereTheEventSetsThem() {
        // The event database is edited in place to set an exhibitor password, turn on the society
        // password flag, and set society 1's password. The tile then asks for the exhibitor
        // password first and the society password second.
        MainActivity main = ExhibitorVenueSupport.openEvent();
        ExhibitorVenueSupport.eventSql(main, "UPDATE sys_settei SET exhibitor_password=?", "tenji2027");
        ExhibitorVenueSupport.eventSql(main, "UPDATE sys_gakkai_settei SET flags=?", "exhibitorpassword_enable");
        ExhibitorVenueSupport.eventSql(main, "UPDATE mst_gakkai SET password=? WHERE pk_mst_gakkai=1", "jssm2027");
        assertTrue(ExhibitorVenueSupport.link(main.findViewById(R.id.contentView), "app-exhibitors://"));
        TenjiTileListActivity list = AppDriver.next(main, TenjiTileListActivity.class);
        AppDriver.waitUntil(() -> names(list).size() == 3, 20);

        tile(list, "サンプル出版").performClick();
        ExhibitorVenueSupport.enterPassword("tenji");
        assertTrue(ExhibitorVenueSupport.ok().contains("パスワードが正しくありません。"));
        // peekNextStartedActivity leaves the queue as it is; null shows a wrong password starts
        // nothing.
        assertNull(Shadows.shadowOf(list.getApplication()).peekNextStartedActivity());

        tile(list, "サンプル出版").performClick();
        ExhibitorVenueSupport.enterPassword("tenji2027");
        assertTrue(AppDriver.describe(ExhibitorVenueSupport.dialog()).contains("パスワード認証"));
        ExhibitorVenueSupport.enterPassword("jssm");
        assertTrue(ExhibitorVenueSupport.ok().contains("パスワードが正しくありません。"));
        assertNull(Shadows.shadowOf(list.getApplication()).peekNextStartedActivity());

        tile(list, "サンプル出版").performClick();
        ExhibitorVenueSupport.enterPassword("jssm2027");
        TenjiActivity page = AppDriver.next(list, TenjiActivity.class);
        AppDriver.waitUntil(() -> html(page).contains("サンプル出版"), 10);

        // No password is entered this time, so the page opening shows the accepted passwords were
        // kept.
        tile(list, "株式会社サンプルメディカル").performClick();
        AppDriver.next(list, TenjiActivity.class);
    }

    /** B11: where the home link carries an introduction page, it comes first until the person answers yes. */
    @Test
    public void exhibitorIntroductionUntilYes() {
        MainActivity main = ExhibitorVenueSupport.openEvent();
        // The intro page's URL is passed in the link's q parameter.
        String intro = StubServer.baseUrl() + "/JSSM2027/pages/exhibitor_intro.html";
        TenjiParseImageActivity page = ExhibitorVenueSupport.tapHome(main, "app-exhibitors://?q=" + intro, TenjiParseImageActivity.class);
        WebView web = ExhibitorVenueSupport.webView(page);
        assertTrue(ExhibitorVenueSupport.page(web).contains("?answer=yes"));
        // Answering no finishes the intro screen without starting anything.
        assertTrue(ExhibitorVenueSupport.link(web, intro + "?answer=no"));
        assertTrue(page.isFinishing());
        assertNull(Shadows.shadowOf(page.getApplication()).peekNextStartedActivity());

        page = ExhibitorVenueSupport.tapHome(main, "app-exhibitors://?q=" + intro, TenjiParseImageActivity.class);
        // Answering yes moves on to the exhibitor list, and the third tap skips the intro and goes
        // to the list directly.
        assertTrue(ExhibitorVenueSupport.link(ExhibitorVenueSupport.webView(page), intro + "?answer=yes"));
        AppDriver.next(page, TenjiTileListActivity.class);
        ExhibitorVenueSupport.tapHome(main, "app-exhibitors://?q=" + intro, TenjiTileListActivity.class);
    }

    /** B12: sponsors by class with their logos; a sponsor's page leads to its session, its exhibitor and the next sponsor. */
    @Test
    public void sponsorsListPageAndSessions() {
        MainActivity main = ExhibitorVenueSupport.openEvent();
        SponsorListActivity list = ExhibitorVenueSupport.tapHome(main, "app-sponsors://", SponsorListActivity.class);
        ListView rows = list.findViewById(R.id.contentList);
        // Row 0 is the gold class header and row 1 its sponsor; the wait ends when row 1's logo
        // has loaded at width 200.
        AppDriver.waitUntil(() -> logoWidth(rows, 1) == 200, 10);
        assertEquals("ゴールドスポンサー\nサンプル製薬株式会社\nシルバースポンサー\nサンプル財団\n株式会社サンプルメディカル\n", texts(rows));
        // Row 3 is the first silver sponsor, whose logo is 160 wide.
        assertEquals(160, logoWidth(rows, 3));

        rows.getChildAt(1).findViewById(R.id.table).performClick();
        SponsorActivity page = AppDriver.next(list, SponsorActivity.class);
        String sponsor = html(page);
        assertTrue(sponsor, sponsor.contains("<h2>サンプル製薬株式会社</h2>") && sponsor.contains("/sponsor_logo/JSSM2027/sponsor1.png"));
        assertTrue(sponsor, sponsor.contains("javascript:Android.showSessionBySessionNo('LS1')"));

        SessionAbstractSupport.callPage(ExhibitorVenueSupport.webView(page), "showSessionBySessionNo", "LS1");
        SessionInfoActivity session = AppDriver.next(page, SessionInfoActivity.class);
        assertEquals(eventValue(page, "SELECT pk_trn_session FROM trn_session WHERE session_no='LS1'"),
                session.getIntent().getStringExtra("text"));
        // showExhibitor with id 1 passes through the Web ID check, as tiles do.
        SessionAbstractSupport.callPage(ExhibitorVenueSupport.webView(page), "showExhibitor", 1);
        AppDriver.next(page, ExhibitorPWCheckActivity.class);

        // nextpage loads the next sponsor into the same screen.
        page.findViewById(R.id.nextpage).performClick();
        assertTrue(html(page).contains("<h2>サンプル財団</h2>"));
    }

    /** The width of the logo a sponsor row shows, or 0. */
    private static int logoWidth(ListView rows, int row) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) rows.getChildAt(row).findViewById(R.id.logo)).getDrawable();
        // A missing drawable counts as 0, so the wait can poll before the image arrives.
        return d == null ? 0 : d.getIntrinsicWidth();
    }

    /** From the home page through the Web ID login to an exhibitor's page. */
    static TenjiActivity openExhibitorPage(MainActivity main, String name) {
        // Same path as the Web ID test, but the login result goes back through returnFrom on the
        // kept controller instead of receiveResult.
        assertTrue(ExhibitorVenueSupport.link(main.findViewById(R.id.contentView), "app-exhibitors://"));
        ActivityController<TenjiTileListActivity> screen = ExhibitorVenueSupport.nextController(main, TenjiTileListActivity.class);
        TenjiTileListActivity list = screen.get();
        AppDriver.waitUntil(() -> names(list).size() == 3, 20);
        tile(list, name).performClick();
        ExhibitorPWCheckActivity login = AppDriver.next(list, ExhibitorPWCheckActivity.class);
        String ok = ExhibitorVenueSupport.webIdLogin(login, "NC0001", "card1234");
        assertTrue(ExhibitorVenueSupport.link(ExhibitorVenueSupport.webView(login), ExhibitorVenueSupport.nextLink(ok)));
        ExhibitorVenueSupport.returnFrom(login, screen);
        TenjiActivity page = AppDriver.next(list, TenjiActivity.class);
        AppDriver.waitUntil(() -> html(page).contains(name), 10);
        return page;
    }

    static String html(Activity a) {
        WebView w = ExhibitorVenueSupport.webView(a);
        // With no WebView yet this returns "", so polling waits keep retrying instead of failing
        // on null.
        return w == null ? "" : ExhibitorVenueSupport.page(w);
    }

    /** The company names the exhibitor list shows, in order. */
    static List<String> names(TenjiTileListActivity list) {
        RecyclerView rv = list.findViewById(R.id.list);
        List<String> l = new ArrayList<>();
        // A hidden RecyclerView yields an empty list, so waits on size 3 cannot pass early.
        if (rv.getVisibility() != View.VISIBLE) {
            return l;
        }
        // Only attached children are read, so rows not laid out are not counted.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View name = rv.getChildAt(i).findViewById(R.id.name);
            if (name != null) {
                l.add(((android.widget.TextView) name).getText().toString());
            }
        }
        return l;
    }

    static View tile(TenjiTileListActivity list, String name) {
        RecyclerView rv = list.findViewById(R.id.list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View n = rv.getChildAt(i).findViewById(R.id.name);
            if (n != null && name.equals(((android.widget.TextView) n).getText().toString())) {
                return rv.getChildAt(i);
            }
        }
        // A missing name fails the test and names the tile it looked for.
        throw new AssertionError("no tile " + name);
    }

    /** A finger taps the view at (x, y). */
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the point, with the UP event time 50 ms later and meta state 0; idling
        // afterwards runs the resulting click handling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
