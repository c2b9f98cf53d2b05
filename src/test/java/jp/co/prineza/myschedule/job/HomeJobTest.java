/*
 * Drives the app under Robolectric through an event's home page: AppDriver opens the sample event,
 * ProgramSupport reads the home page HTML and taps its custom-scheme links, and the test checks
 * which tab is selected or which activity or intent follows. The application's queue of started
 * activities is shared by all steps, so tests clear it after opening the event and then read one
 * entry per tap, which keeps each assertion tied to its own link. The first test also shows the
 * introduction appears on the first opening and not on the second; the others cover the language
 * switch and Back from a non-home tab.
 */
package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.prineza.myschedule.model.EventListActivity;
import jp.co.prineza.myschedule.model.IntroductionActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.R;
import stubserver.StubServer;

/** The event's home page (top_ja.html), its links, the language switch, the introduction and Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobTest {

    /**
     * As a JUnit rule this runs around each test in the class, and each test calls the AppDriver
     * helpers inside it.
     */
    @Rule
    public final TestRule process = AppDriver.process();

    @Test
    public void firstLaunchShowsHomeAndIntroductionOnceAndBackReturnsToEventList() {
        // openSampleEvent returns the event's MainActivity, and homePage returns that screen's
        // home HTML as a string, which is checked for the event title and the app-now link.
        MainActivity main = AppDriver.openSampleEvent();
        String html = ProgramSupport.homePage(main);
        assertTrue(html.contains("第30回日本サンプル医学会総会"));
        assertTrue(html.contains("href=\"app-now://\""));

        // On this first opening the main screen starts the introduction, and AppDriver.next
        // returns the activity of the given class started from main.
        IntroductionActivity intro = AppDriver.next(main, IntroductionActivity.class);
        ViewPager pager = intro.findViewById(R.id.pager);
        // The loop starts at 1 because each right-button click must advance the pager by exactly
        // one from page 0, so with 3 pages the clicks land on 1 and 2 and the pager ends on the
        // last page.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            intro.findViewById(R.id.rightButton).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        // The close image is visible once the last page is reached, and clicking it finishes the
        // introduction.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.closeImage).getVisibility());
        intro.findViewById(R.id.closeImage).performClick();
        assertTrue(intro.isFinishing());

        // Back first closes the start-up ad (the full banner) over the home page, then leaves.
        ProgramSupport.pressBack(main);
        assertFalse(main.isFinishing());
        // The second Back finishes the main screen, and the event list must be the next activity
        // it started.
        ProgramSupport.pressBack(main);
        assertTrue(main.isFinishing());
        EventListActivity list = AppDriver.next(main, EventListActivity.class);

        // The event opens again, now without the introduction.
        MainActivity again = AppDriver.openFirstEvent(list);
        assertTrue(ProgramSupport.homePage(again).contains("第30回日本サンプル医学会総会"));
        // Idling the main looper lets any posted start run, so a null next activity here shows the
        // introduction is not started on the second opening.
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(again.getApplication()).getNextStartedActivity());
    }

    @Test
    public void homeLinksOpenTheirScreens() {
        MainActivity main = AppDriver.openSampleEvent();
        String html = ProgramSupport.homePage(main);
        // Clears the intents queued while the event opened, so each getNextStartedActivity below
        // sees only what the tapped link started.
        Shadows.shadowOf(main.getApplication()).clearNextStartedActivities();
        TabLayout tabs = main.findViewById(R.id.tabs);

        // Maps each link scheme to its expected outcome: "tab N" for links that only switch
        // MainActivity's tab, a MIME type for an intent with no component, otherwise the short
        // class name of the started activity. The loop follows the order of links in the page, not
        // this order, and removes each entry once checked.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("app-overview", "tab 2");
        expected.put("app-search", "tab 1");
        expected.put("app-schedule", "tab 3");
        expected.put("app-mylist", "tab 4");
        expected.put("app-now", "KaisaiSessionList2Activity");
        expected.put("app-speakers", "SearchActivity");
        expected.put("app-program", "SearchActivity");
        expected.put("app-messages", "WhatsNewActivity");
        expected.put("app-cmsinformation", "WhatsNewActivity");
        expected.put("app-information", "MenuActivity");
        expected.put("app-floor", "KaijoList2Activity");
        expected.put("app-eposter", "PosterVideoActivity");
        expected.put("app-exhibitors", "TenjiTileListActivity");
        expected.put("app-sponsors", "SponsorListActivity");
        expected.put("app-venues", "VenueActivity");
        expected.put("app-areaguide", "ShisetuActivity");
        expected.put("app-luncheon", "LuncheonActivity");
        expected.put("app-instruction", "LuncheonActivity");
        expected.put("app-voice", "AudioSessionListActivity");
        expected.put("app-livesession", "LiveSessionListActivity");
        expected.put("app-ondemandsession", "OndemandSessionListActivity");
        expected.put("app-qatweet", "KaisaiQASessionListActivity");
        expected.put("app-sessionlist", "KeisikiTopFlatListActivity");
        expected.put("app-gakkaisessionlist", "GakkaiListActivity");
        expected.put("app-relatedsessionlist", "OtherList2Activity");
        expected.put("app-presentationlist", "PresentationListActivity");
        expected.put("app-questionnaire", "EventDocdownEnqueteActivity");
        expected.put("app-document", "EventDocdownEnqueteActivity");
        expected.put("app-localhtml", "WebViewActivity");
        expected.put("app-help", "WebViewActivity");
        expected.put("app-localpdf", "application/pdf");
        expected.put("app-remotehtml", "WebViewBrowserActivity");
        expected.put("app-coseminar", "WebViewBrowserActivity");
        expected.put("app-topauth", "TopAuthCheckActivity");
        expected.put("app-sichorireki", "AudioPWCheckActivity");
        expected.put("app-myregistration", "MyRegisterActivity");
        expected.put("app-settings", "SettingListActivity");

        Matcher link = Pattern.compile("href=\"((app-[a-z]+)://[^\"]*)\"").matcher(html);
        while (link.find()) {
            String scheme = link.group(2);
            if (!expected.containsKey(scheme)) {
                continue;
            }
            // HTML-escaped "&amp;" in the href is turned back into "&" before tapping, matching
            // the URL a WebView would load, and tap must report the link as handled.
            assertTrue(scheme, ProgramSupport.tap(main, link.group(1).replace("&amp;", "&")));
            String want = expected.get(scheme);
            Intent started = Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
            // A tab link starts no activity. Afterwards the test returns to the home tab, runs
            // queued work and resets the dialog shadows, so the next link is tapped from the home
            // page with no leftover dialog.
            if (want.startsWith("tab ")) {
                assertNull(scheme, started);
                assertEquals(scheme, want, "tab " + tabs.getSelectedTabPosition());
                main.switchToTab(MainActivity.HOME_TAB_POSITION);
                ShadowLooper.idleMainLooper();
                ShadowDialog.reset();
            } else if (started.getComponent() == null) {
                assertEquals(scheme, want, started.getType());
            } else {
                // Everything up to the last dot is cut away, so "a.b.MenuActivity" becomes
                // "MenuActivity". The screen is then built and set up from the real intent to
                // prove it starts with those extras, and finished again.
                assertEquals(scheme, want, started.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
                Activity screen = Robolectric.buildActivity(loadClass(started), started).setup().get();
                ShadowLooper.idleMainLooper();
                screen.finish();
            }
            expected.remove(scheme);
        }
        // Any scheme still in the map had no matching link on the page.
        assertTrue("links missing from the page: " + expected.keySet(), expected.isEmpty());

        // A link to the society's site asks first, then opens the browser.
        assertTrue(ProgramSupport.tap(main, "app-browser://?q=http://127.0.0.1:18080/jssm/pages/home.html"));
        // The site link first shows a confirmation dialog and starts nothing; only the positive
        // button starts an ACTION_VIEW intent for the URL given in the q parameter.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(Shadows.shadowOf(main.getApplication()).getNextStartedActivity());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent browser = Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18080/jssm/pages/home.html", browser.getDataString());
    }

    /**
     * Resolves the class named in the intent's component so Robolectric can build it. A class that
     * cannot be found fails the test as an AssertionError instead of a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void languageLinkReloadsHomeInEnglish() {
        MainActivity main = AppDriver.openSampleEvent();
        ProgramSupport.homePage(main);
        Shadows.shadowOf(main.getApplication()).clearNextStartedActivities();

        // The language link finishes this MainActivity and starts a new one; waitUntil polls, with
        // 30 as its limit, until the new screen's content view exists before its home page is
        // read.
        assertTrue(ProgramSupport.tap(main, "app-language://"));
        assertTrue(main.isFinishing());
        MainActivity english = AppDriver.next(main, MainActivity.class);
        AppDriver.waitUntil(() -> english.findViewById(R.id.contentView) != null, 30);
        String html = ProgramSupport.homePage(english);
        assertTrue(html.contains("The 30th Annual Meeting of the Japan Sample Medical Society"));
        TabLayout tabs = english.findViewById(R.id.tabs);
        // The first tab's custom view holds the tab label, which must switch to English as well.
        TextView homeTab = tabs.getTabAt(0).getCustomView().findViewById(R.id.tabText);
        assertEquals("Home", homeTab.getText().toString());
    }

    @Test
    public void backOnAnotherTabReturnsHomeAndReturnLinkLeaves() {
        MainActivity main = AppDriver.openSampleEvent();
        ProgramSupport.homePage(main);
        Shadows.shadowOf(main.getApplication()).clearNextStartedActivities();
        TabLayout tabs = main.findViewById(R.id.tabs);

        // Back on the schedule tab only returns to the home tab and leaves the screen running.
        main.switchToTab(MainActivity.NITTEIHYO_TAB_POSITION);
        ShadowLooper.idleMainLooper();
        ProgramSupport.pressBack(main);
        assertEquals(MainActivity.HOME_TAB_POSITION, tabs.getSelectedTabPosition());
        assertFalse(main.isFinishing());

        // app-return finishes the event screen and starts the event list.
        assertTrue(ProgramSupport.tap(main, "app-return://"));
        assertTrue(main.isFinishing());
        Intent list = Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(EventListActivity.class.getName(), list.getComponent().getClassName());
    }
}
