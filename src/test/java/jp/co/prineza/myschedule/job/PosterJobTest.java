/*
 * Tests the e-poster screens reached from the home link: the list, the gate in front of each
 * poster, and the poster page. One test expands a field group before tapping a thumbnail; another
 * switches the event to the flat list. Each poster is gated either by the name-card login web
 * page, whose result is handed back to the list with returnResult, or by a common password dialog.
 * Once past the gate, the poster browser opens, and the test checks the page fetched from the stub
 * server and the view log the server stores.
 */
package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.MediaSupport.alertText;
import static jp.co.prineza.myschedule.job.MediaSupport.enterPassword;
import static jp.co.prineza.myschedule.job.MediaSupport.eventSetting;
import static jp.co.prineza.myschedule.job.MediaSupport.fetch;
import static jp.co.prineza.myschedule.job.MediaSupport.follow;
import static jp.co.prineza.myschedule.job.MediaSupport.link;
import static jp.co.prineza.myschedule.job.MediaSupport.loadedUrl;
import static jp.co.prineza.myschedule.job.MediaSupport.nameCardLogin;
import static jp.co.prineza.myschedule.job.MediaSupport.openEvent;
import static jp.co.prineza.myschedule.job.MediaSupport.returnResult;
import static jp.co.prineza.myschedule.job.MediaSupport.row;
import static jp.co.prineza.myschedule.job.MediaSupport.rowView;
import static jp.co.prineza.myschedule.job.MediaSupport.submit;
import static jp.co.prineza.myschedule.job.MediaSupport.tapHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.PosterVPWCheckActivity;
import jp.co.prineza.myschedule.model.PosterVideoActivity;
import jp.co.prineza.myschedule.model.PosterVideoBrowserActivity;
import jp.co.prineza.myschedule.model.PosterVideoFlatActivity;
import jp.co.prineza.myschedule.model.R;
import stubserver.StubServer;

/** B14 e-posters: the list by field, the gates before a poster, the poster page and its view log. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterJobTest {

    /**
     * Wraps every test of the class in the rule AppDriver.process supplies.
     */
    @Rule
    public final TestRule process = AppDriver.process();

    /** A field opens to its posters; a poster asks for the name-card login, then shows and is logged. */
    @Test
    public void posterOpensAfterNameCardLoginAndIsLogged() {
        MainActivity main = openEvent();
        PosterVideoActivity posters = tapHome(main, "app-eposter://", PosterVideoActivity.class);
        ListView list = posters.findViewById(R.id.posterVideoContent);
        // Clicking the field group's header expands it, so its posters get rows of their own that
        // row can find.
        rowView(list, row(list, "循環器（2）")).findViewById(R.id.bunyaGroup).performClick();
        rowView(list, row(list, "心房細動のスクリーニング")).findViewById(R.id.thumbnail).performClick();

        PosterVPWCheckActivity login = AppDriver.next(posters, PosterVPWCheckActivity.class);
        WebView web = login.findViewById(R.id.webview);
        // Logs in on the login page with a name card and password; the result is the app URL the
        // page ends on, which carries the login id.
        assertEquals("app-authok://NC0001", nameCardLogin(web, "NC0001", "card1234"));
        // Hands the login activity's result back to the list, which then starts the poster
        // browser.
        returnResult(posters, login);

        PosterVideoBrowserActivity poster = AppDriver.next(posters, PosterVideoBrowserActivity.class);
        String page = MediaSupport.fetch(MediaSupport.loadedUrl(poster.findViewById(R.id.webview)));
        assertTrue(page, page.contains("P1-2 心房細動のスクリーニング"));
        // The view log is posted in the background, so the test waits until the stub server holds
        // one.
        AppDriver.waitUntil(() -> !StubServer.store().posts("write_access_log").isEmpty(), 10);
        Map<String, Object> log = StubServer.store().posts("write_access_log").get(0);
        assertEquals("program", log.get("type"));
        // String.valueOf keeps the check the same whether the stored target id is a number or a
        // string.
        assertEquals("702", String.valueOf(log.get("target_id")));
        // The log carries the name-card id from the login as its auth id.
        assertEquals("NC0001", log.get("auth_id"));
    }

    /**
     * The name-card login refuses a wrong password and gives no login; closed, the poster stays
     * shut and the next tap asks for the login again.
     */
    @Test
    public void nameCardLoginRefusesWrongPassword() {
        MainActivity main = openEvent();
        PosterVideoActivity posters = tapHome(main, "app-eposter://", PosterVideoActivity.class);
        ListView list = posters.findViewById(R.id.posterVideoContent);
        rowView(list, row(list, "循環器（2）")).findViewById(R.id.bunyaGroup).performClick();
        View thumbnail = rowView(list, row(list, "心房細動のスクリーニング")).findViewById(R.id.thumbnail);
        thumbnail.performClick();

        PosterVPWCheckActivity login = AppDriver.next(posters, PosterVPWCheckActivity.class);
        WebView web = login.findViewById(R.id.webview);
        // Submits the login form with a wrong password and fetches the page the server answers
        // with.
        String refused = fetch(submit(fetch(loadedUrl(web)), "loginId", "NC0001", "password", "card0000"));
        assertTrue(refused, refused.contains("正しくありません"));
        // No refresh is found in the refused page, so it leads to no login result by itself.
        assertNull(MediaSupport.refresh(refused));
        // Follows the refused page's close link in the login WebView.
        assertTrue(follow(web, link(refused, "app-close:")));
        returnResult(posters, login);
        // After the login closes with no result, no poster browser has been started.
        assertNull(Shadows.shadowOf(posters.getApplication()).peekNextStartedActivity());

        // The same thumbnail view is tapped again, and it must open the login once more.
        thumbnail.performClick();
        AppDriver.next(posters, PosterVPWCheckActivity.class);
    }

    /**
     * The flat list (no fields to open) with a common e-poster password: a wrong password is
     * refused with a message, the right one opens the poster.
     */
    @Test
    public void flatListCommonPasswordRefusesWrongOne() {
        MainActivity main = openEvent();
        // Setting eposter_list_format to 0 makes the home link open the flat list instead of the
        // list by field.
        eventSetting(main, "sys_gakkai_settei", "eposter_list_format", 0);
        // A common password in sys_settei puts a password dialog, not the name-card login, in
        // front of each poster.
        eventSetting(main, "sys_settei", "e_poster_password", "poster2027");
        PosterVideoFlatActivity posters = tapHome(main, "app-eposter://", PosterVideoFlatActivity.class);
        ListView list = posters.findViewById(R.id.posterVideoContent);
        View thumbnail = rowView(list, row(list, "高血圧患者の家庭血圧管理")).findViewById(R.id.thumbnail);

        thumbnail.performClick();
        // Entering a wrong password must show the app's password-error sentence and start nothing.
        enterPassword(posters, "poster_video_pw_checker_dialog", "poster2026");
        assertTrue(alertText(posters), alertText(posters).contains(posters.getString(R.string.ja_passwordErrorSentence)));
        assertNull(Shadows.shadowOf(posters.getApplication()).peekNextStartedActivity());

        thumbnail.performClick();
        enterPassword(posters, "poster_video_pw_checker_dialog", "poster2027");
        PosterVideoBrowserActivity poster = AppDriver.next(posters, PosterVideoBrowserActivity.class);
        // The right password opens the poster's page on the stub server.
        assertTrue(loadedUrl(poster.findViewById(R.id.webview)).endsWith("/JSSM2027/eposter/701.html"));
    }
}
