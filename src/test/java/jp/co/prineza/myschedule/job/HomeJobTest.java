package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import org.junit.Before;
import org.junit.Test;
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

    @Before
    public void setUp() {
        AppDriver.freshStart();
    }

    @Test
    public void firstLaunchShowsHomeAndIntroductionOnceAndBackReturnsToEventList() {
        MainActivity main = AppDriver.openSampleEvent();
        String html = Issue14Support.homePage(main);
        assertTrue(html.contains("第30回日本サンプル医学会総会"));
        assertTrue(html.contains("href=\"app-now://\""));

        IntroductionActivity intro = AppDriver.next(main, IntroductionActivity.class);
        ViewPager pager = intro.findViewById(R.id.pager);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            intro.findViewById(R.id.rightButton).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, intro.findViewById(R.id.closeImage).getVisibility());
        intro.findViewById(R.id.closeImage).performClick();
        assertTrue(intro.isFinishing());

        Issue14Support.pressBack(main);
        assertTrue(main.isFinishing());
        EventListActivity list = AppDriver.next(main, EventListActivity.class);

        // The event opens again, now without the introduction.
        MainActivity again = AppDriver.openFirstEvent(list);
        assertTrue(Issue14Support.homePage(again).contains("第30回日本サンプル医学会総会"));
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(again.getApplication()).getNextStartedActivity());
    }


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
        Issue14Support.homePage(main);
        Shadows.shadowOf(main.getApplication()).clearNextStartedActivities();

        assertTrue(Issue14Support.tap(main, "app-language://"));
        assertTrue(main.isFinishing());
        MainActivity english = AppDriver.next(main, MainActivity.class);
        AppDriver.waitUntil(() -> english.findViewById(R.id.contentView) != null, 30);
        String html = Issue14Support.homePage(english);
        assertTrue(html.contains("The 30th Annual Meeting of the Japan Sample Medical Society"));
        TabLayout tabs = english.findViewById(R.id.tabs);
        TextView homeTab = tabs.getTabAt(0).getCustomView().findViewById(R.id.tabText);
        assertEquals("Home", homeTab.getText().toString());
    }

}
