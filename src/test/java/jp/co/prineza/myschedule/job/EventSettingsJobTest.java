/*
 * Robolectric tests that drive the container settings screen. Each test starts the app as a guest,
 * opens settings from the event list's header icon, and clicks one row. It then checks the intent
 * or activity that follows, and fetches target URLs from the stub server to show the pages exist.
 * The notices test reads the HTML loaded into the news list's WebView and calls its JavaScript
 * bridge by reflection through tapNotice. It then reloads to check the read state and the settings
 * badge. newsPage is the shared wait for the list's WebView.
 */
package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.AppDriver.waitUntil;
import static jp.co.prineza.myschedule.job.EventSupport.http;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.prineza.myschedule.model.ContainerSettingListActivity;
import jp.co.prineza.myschedule.model.ContainerWhatsNewActivity;
import jp.co.prineza.myschedule.model.ContainerWhatsNewDetailActivity;
import jp.co.prineza.myschedule.model.EventListActivity;
import jp.co.prineza.myschedule.model.R;
import stubserver.StubServer;

/** A8: the container settings rows: notices, about, inquiry, version, app settings, terms, privacy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventSettingsJobTest {

    @Rule
    public final TestRule process = AppDriver.process();

    @Test
    public void noticesOpenTheirDetailAndAreMarkedRead() throws Exception {
        EventListActivity events = AppDriver.startAsGuest();
        ContainerSettingListActivity settings = EventSupport.settings(events);
        // image2 inside the whatsNew row is the badge view that the wait below polls.
        View row = settings.findViewById(R.id.whatsNew);
        // Both notices are unread: the row carries a badge.
        waitUntil(() -> row.findViewById(R.id.image2).isShown(), 20);

        row.performClick();
        ContainerWhatsNewActivity news = AppDriver.next(settings, ContainerWhatsNewActivity.class);
        WebView list = newsPage(news);
        // The list arrives as data loaded into the WebView rather than as a URL, so the assertions
        // search the markup itself.
        String html = Shadows.shadowOf(list).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("メンテナンスのお知らせ / Maintenance notice"));
        // Here "list" is the class an unread notice carries; after the reload the same ids must
        // carry "read" instead.
        assertTrue(html, html.contains("id=\"1001\" class=\"list\"") && html.contains("id=\"1002\" class=\"list\""));

        // The notice on the container's own news host opens in the app.
        tapNotice(list, html, 1001);
        ContainerWhatsNewDetailActivity detail = AppDriver.next(news, ContainerWhatsNewDetailActivity.class);
        // The detail screen's WebView is found by walking its decor view.
        WebView page = SessionAbstractSupport.webView(detail.getWindow().getDecorView());
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://news.micenavi.jp.example:"));
        // http asserts a 200 response, so this also proves the stub server serves the notice at
        // the exact URL the app loaded.
        assertTrue(http(url, null).contains("Maintenance notice"));

        // Any other host opens in the browser.
        tapNotice(list, html, 1002);
        Intent browser = EventSupport.started(news);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(StubServer.baseUrl() + "/micenavi/news/1002.html", browser.getDataString());

        // Reloaded, both show as read, and the settings row has no badge left.
        news.findViewById(R.id.headerrighticon).performClick();
        // The header's right icon starts a fresh ContainerWhatsNewActivity; next() picks it up and
        // newsPage waits for its new WebView.
        String again = Shadows.shadowOf(newsPage(AppDriver.next(news, ContainerWhatsNewActivity.class)))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(again, again.contains("id=\"1001\" class=\"read\"") && again.contains("id=\"1002\" class=\"read\""));
        // The count is taken before reopening, so the wait below only passes on a fetch made by
        // the reopened settings screen, not the one behind the first badge.
        long asked = EventSupport.requests("/micenavi/news/data.tsv");
        ContainerSettingListActivity reopened = EventSupport.settings(events);
        waitUntil(() -> EventSupport.requests("/micenavi/news/data.tsv") > asked, 20);
        // Seeing the request does not mean the row was redrawn, so settle runs before the badge
        // visibility is read.
        AccountSupport.settle();
        assertEquals(View.GONE, reopened.findViewById(R.id.whatsNew).findViewById(R.id.image2).getVisibility());
    }

    @Test
    public void rowsOpenTheContainerPagesAndShowTheVersion() throws Exception {
        ContainerSettingListActivity settings = EventSupport.settings(AppDriver.startAsGuest());
        TextView version = settings.findViewById(R.id.version).findViewById(R.id.text2);
        // The version row's second text view shows the build's version name unchanged.
        assertEquals(jp.co.prineza.myschedule.model.BuildConfig.VERSION_NAME, version.getText().toString());

        assertPage(settings, R.id.aboutApp, R.string.co_aboutAppUrl);
        assertPage(settings, R.id.terms, R.string.co_termsAndConditionsUrl);
        assertPage(settings, R.id.privacy, R.string.co_privacyPolicyUrl);

        // Outside Japanese, the inquiry is a mail to the support address.
        settings.findViewById(R.id.inquiry).performClick();
        Intent mail = EventSupport.started(settings);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // EXTRA_EMAIL holds a String array, so the comparison is against a one-element array of
        // the configured address.
        assertArrayEquals(new String[] {settings.getString(R.string.co_inquiryMailAddress)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        settings.findViewById(R.id.mySettings).performClick();
        Intent system = EventSupport.started(settings);
        // The app settings row opens the system details page for this package, addressed as
        // "package:" plus the package name.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertEquals("package:" + settings.getPackageName(), system.getDataString());
    }

    /**
     * With the "ja" qualifier the inquiry row opens co_inquiryUrl in the browser, not the mail
     * intent checked in the default locale.
     */
    @Test
    @Config(qualifiers = "ja")
    public void inquiryOpensThePageInJapanese() throws Exception {
        ContainerSettingListActivity settings = EventSupport.settings(AppDriver.startAsGuest());
        assertPage(settings, R.id.inquiry, R.string.co_inquiryUrl);
    }

    /** A row opens its page in the browser, and the server has that page. */
    private static void assertPage(Activity settings, int row, int url) throws Exception {
        settings.findViewById(row).performClick();
        Intent browser = EventSupport.started(settings);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(settings.getString(url), browser.getDataString());
        // An "<h1>" in the body is taken as proof that a real page came back; http already fails
        // on anything but 200.
        assertTrue(http(browser.getDataString(), null).contains("<h1>"));
    }

    /** Leaving the notices while they load and coming back shows the list once. */
    @Test
    public void noticesLeftWhileLoadingShowOneList() {
        ContainerSettingListActivity settings = EventSupport.settings(AppDriver.startAsGuest());
        // The latch holds background workers, so the news load is still pending while the screen
        // is left and resumed; countDown releases it.
        CountDownLatch hold = AppDriver.holdWorkers(settings);
        settings.findViewById(R.id.whatsNew).performClick();
        // The activity is built from the queued intent so its lifecycle can be stepped by hand
        // through the controller.
        ActivityController<ContainerWhatsNewActivity> news = Robolectric.buildActivity(ContainerWhatsNewActivity.class,
                Shadows.shadowOf(settings.getApplication()).getNextStartedActivity()).setup();
        news.pause().stop().restart().start().resume();
        hold.countDown();
        newsPage(news.get());
        AppDriver.waitForBackgroundWork(news.get());
        // Exactly one child means the list WebView was added once, not again on the resume.
        assertEquals(1, ((ViewGroup) news.get().findViewById(R.id.LinearLayout02)).getChildCount());
    }

    /** The list's WebView once the news arrived. */
    private static WebView newsPage(ContainerWhatsNewActivity news) {
        ViewGroup box = news.findViewById(R.id.LinearLayout02);
        // The container stays empty until the news arrives; child 0 is then cast to WebView.
        waitUntil(() -> box.getChildCount() > 0, 20);
        return (WebView) box.getChildAt(0);
    }

    /** Does what a notice's link runs: Android.writeStatus(id, update); Android.showDetail(url). */
    private static void tapNotice(WebView list, String html, int id) throws Exception {
        // For the given id, group 1 is the status argument and group 2 the URL, both single-quoted
        // with no quote inside. For example,
        // "Android.writeStatus(1001,'r');Android.showDetail('u');" gives "r" and "u".
        Matcher m = Pattern.compile("Android\\.writeStatus\\(" + id + ",'([^']*)'\\);Android\\.showDetail\\('([^']*)'\\);")
                .matcher(html);
        assertTrue(html, m.find());
        // The bridge registered under "Android" is reached by reflection, since its class is not
        // visible here; setAccessible lets invoke work even if that class is not public.
        Object bridge = Shadows.shadowOf(list).getJavascriptInterface("Android");
        Method write = bridge.getClass().getMethod("writeStatus", int.class, String.class);
        Method show = bridge.getClass().getMethod("showDetail", String.class);
        write.setAccessible(true);
        show.setAccessible(true);
        write.invoke(bridge, id, unescape(m.group(1)));
        show.invoke(bridge, unescape(m.group(2)));
        // Idling the main looper runs whatever the bridge calls posted, so the next started
        // activity or intent is queued before the caller checks it.
        ShadowLooper.idleMainLooper();
    }

    /** The page's JavaScript string escapes (\\uXXXX) undone. */
    private static String unescape(String js) {
        Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(js);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            // quoteReplacement is needed because a decoded '$' or '\' would otherwise be read as
            // group syntax by appendReplacement.
            m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        // appendTail adds the text after the last match; with no match the input comes back
        // unchanged.
        m.appendTail(out);
        return out.toString();
    }

}
