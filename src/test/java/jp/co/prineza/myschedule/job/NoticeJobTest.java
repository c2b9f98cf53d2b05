/*
 * Runs the news and information screens of the sample event under Robolectric against the stub
 * server, through the app's own views, links and JavaScript bridge. Each test opens the event,
 * reaches a screen from a home link or menu row, and checks the HTML the list WebView shows, the
 * activities started from it, or the dialog it raises. Two helpers do the shared work. newsPage
 * waits until the list WebView has been added and returns its page. tapNews replays the bridge
 * calls a row's link makes, writeStatus before showDetail, then runs the main looper so anything
 * the tap started can be checked.
 */
package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.ExhibitorVenueSupport.menuRows;
import static jp.co.prineza.myschedule.job.ExhibitorVenueSupport.tapMenuRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.prineza.myschedule.model.EventInquiryActivity;
import jp.co.prineza.myschedule.model.IntroductionActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MenuActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.WebViewActivity;
import jp.co.prineza.myschedule.model.WhatsNewActivity;
import jp.co.prineza.myschedule.model.WhatsNewDetailActivity;
import stubserver.StubServer;

/** B10 notices and the information menu of the sample event. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticeJobTest {

    /**
     * Wraps every test of the class in the rule AppDriver.process supplies.
     */
    @Rule
    public final TestRule process = AppDriver.process();

    /**
     * B10: the home page counts the unread news; the list shows the most important first, then the
     * important, then the rest; a news item on the news host opens in the app, others in the
     * browser; read ones are marked and no longer counted.
     */
    @Test
    public void newsImportantFirstReadMarksAndBadge() {
        MainActivity main = ExhibitorVenueSupport.openEvent();
        WebView home = main.findViewById(R.id.contentView);
        // The home WebView loads nothing here, so the page-finished callback is fired by hand; it
        // is what makes the activity evaluate the badge script.
        Shadows.shadowOf(home).getWebViewClient().onPageFinished(home, "about:blank");
        // Passes only once the last script the home WebView evaluated sets the badge to 4, the
        // number of unread rows the list shows next.
        AppDriver.waitUntil(() -> "javascript:setBadgeNumber(4);".equals(Shadows.shadowOf(home).getLastEvaluatedJavascript()), 10);

        WhatsNewActivity news = ExhibitorVenueSupport.tapHome(main, "app-messages://", WhatsNewActivity.class);
        String html = newsPage(news);
        // Captures the id of each row whose class is list; all four rows are unread at this point.
        Matcher row = Pattern.compile("<tr id=\"(\\d+)\" class=\"list\"").matcher(html);
        StringBuilder order = new StringBuilder();
        // Ids are appended with no separator, so the order reads unambiguously only while every id
        // is one digit: rows 1, 2, 4, 3 give "1243".
        while (row.find()) {
            order.append(row.group(1));
        }
        assertEquals("most important, important, the rest", "1243", order.toString());
        assertTrue(html, html.contains("会場変更のお知らせ") && html.contains("2027/05/01 10:00 運営事務局"));

        // Row 2's URL is on the news host, so showDetail opens it inside the app rather than in a
        // browser.
        tapNews(news, html, 2);
        WhatsNewDetailActivity detail = AppDriver.next(news, WhatsNewDetailActivity.class);
        String url = Shadows.shadowOf(ExhibitorVenueSupport.webView(detail)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/JSSM2027/pages/news2.html"));
        // The detail WebView's URL is fetched again from the stub server to check that it is the
        // right news page.
        assertTrue(ExhibitorVenueSupport.get(url).contains("整理券は8時から1階で配布します。"));

        // Row 1's URL is not on the news host, so the app hands it to the system as a view intent
        // carrying the stub server's full address.
        tapNews(news, html, 1);
        Intent browser = ExhibitorVenueSupport.lastStarted(news);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(StubServer.baseUrl() + "/JSSM2027/pages/news1.html", browser.getDataString());

        // The header's right icon starts a fresh news list, and the list must show rows 1 and 2
        // with the read class set by the writeStatus calls.
        news.findViewById(R.id.headerrighticon).performClick();
        String again = newsPage(AppDriver.next(news, WhatsNewActivity.class));
        assertTrue(again, again.contains("id=\"1\" class=\"read\"") && again.contains("id=\"2\" class=\"read\"")
                && again.contains("id=\"3\" class=\"list\"") && again.contains("id=\"4\" class=\"list\""));

        // Leaving the home tab and coming back makes the home page evaluate the badge again; with
        // rows 1 and 2 read, it must now show 2.
        main.switchToTab(1);
        main.switchToTab(MainActivity.HOME_TAB_POSITION);
        AppDriver.waitUntil(() -> "javascript:setBadgeNumber(2);".equals(Shadows.shadowOf(home).getLastEvaluatedJavascript()), 10);
    }

    /** B10: the event's information list comes from the server without the news label; its page opens inquiry and how to use. */
    @Test
    public void cmsInformationListAndItsLinks() {
        MainActivity main = ExhibitorVenueSupport.openEvent();
        // The t parameter of the link becomes the header title, which the next line checks.
        WhatsNewActivity info = ExhibitorVenueSupport.tapHome(main, "app-cmsinformation://?t=インフォメーション", WhatsNewActivity.class);
        assertEquals("インフォメーション", ExhibitorVenueSupport.texts(info.findViewById(R.id.headertitle)).trim());
        String html = newsPage(info);
        assertTrue(html, html.contains("クロークのご案内") && html.contains("Wi-Fiのご案内") && !html.contains("会場変更"));
        // The news label is still in the page, but inside a hidden div.
        assertTrue(html, html.contains("<div style=\"display:none\">お知らせ</div>"));

        // Information row 11 links to a page outside the app, so it goes out as an intent to the
        // stub server's cloak page.
        tapNews(info, html, 11);
        assertEquals(StubServer.baseUrl() + "/JSSM2027/pages/cloak.html", ExhibitorVenueSupport.lastStarted(info).getDataString());
        assertTrue(html, html.contains("href=\"javascript:Android.showInquiries();\""));
        // The list WebView is the first child of the LinearLayout02 container; the bridge methods
        // are called on it as the page's links would call them.
        WebView web = (WebView) ((ViewGroup) info.findViewById(R.id.LinearLayout02)).getChildAt(0);
        SessionAbstractSupport.callPage(web, "showInquiries");
        AppDriver.next(info, EventInquiryActivity.class);
        SessionAbstractSupport.callPage(web, "showHowToUse");
        AppDriver.next(info, IntroductionActivity.class);
    }

    /** B10: leaving the app while the news loads and coming back shows the list once, with no spinner left. */
    @Test
    public void newsLeftWhileLoadingShowsOneListAndNoSpinner() {
        MainActivity main = ExhibitorVenueSupport.openEvent();
        // Both fetches answer only after the screen is back.
        CountDownLatch hold = AppDriver.holdWorkers(main);
        // The home link only starts the news activity; the next line builds that activity from the
        // started intent so the test controls its lifecycle.
        assertTrue(ExhibitorVenueSupport.link(main.findViewById(R.id.contentView), "app-messages://"));
        ActivityController<WhatsNewActivity> news = Robolectric.buildActivity(WhatsNewActivity.class,
                Shadows.shadowOf(main.getApplication()).getNextStartedActivity()).setup();
        // Runs a full leave-and-return cycle while both fetches are still held, so the data
        // arrives only after the activity has been resumed again.
        news.pause().stop().restart().start().resume();
        // Releasing the latch lets the held fetches answer.
        hold.countDown();
        newsPage(news.get());
        AppDriver.waitForBackgroundWork(news.get());
        // One child means the returning screen added a single list WebView instead of one per
        // start or resume.
        assertEquals(1, ((ViewGroup) news.get().findViewById(R.id.LinearLayout02)).getChildCount());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A progress dialog may remain in the list of shown dialogs, but none may still be
            // showing.
            assertTrue(AppDriver.describe(d), !(d instanceof ProgressDialog) || !d.isShowing());
        }
    }

    /** B10: news that can't be fetched is reported, not shown empty. */
    @Test
    public void newsThatCannotBeFetchedIsReported() {
        MainActivity main = ExhibitorVenueSupport.openEvent();
        // Points the event's news file at a path the stub server does not have, so the fetch
        // fails.
        ExhibitorVenueSupport.eventSql(main, "UPDATE sys_settei SET whatsnew_file_url=?",
                StubServer.baseUrl() + "/JSSM2027/user_data/upload/Missing/data.tsv");
        ExhibitorVenueSupport.tapHome(main, "app-messages://", WhatsNewActivity.class);
        // Passes only when the dialog reports that the news could not be fetched, rather than the
        // list opening empty.
        AppDriver.waitUntil(() -> AppDriver.describe(ExhibitorVenueSupport.dialog()).contains("お知らせを取得できませんでした"), 10);
    }

    /** B10: offline, a PDF link says there is no connection (WebView calls the page's bridge on its own thread). */
    @Test
    public void pdfLinkOfflineShowsNoConnectionMessage() throws Exception {
        MainActivity main = ExhibitorVenueSupport.openEvent();
        WhatsNewActivity news = ExhibitorVenueSupport.tapHome(main, "app-messages://", WhatsNewActivity.class);
        newsPage(news);
        // Gets the object the list WebView registered as the page's Android bridge.
        Object bridge = Shadows.shadowOf((WebView) ((ViewGroup) news.findViewById(R.id.LinearLayout02)).getChildAt(0))
                .getJavascriptInterface("Android");
        // The bridge's class is only known at run time, so showDetail is looked up by reflection;
        // setAccessible lets invoke work even if that class is not public.
        Method show = bridge.getClass().getMethod("showDetail", String.class, String.class);
        show.setAccessible(true);
        // The app is switched offline before the PDF link is tapped.
        MyListSupport.offline();
        // Invokes showDetail on a fresh thread rather than the main thread, with a PDF URL and a
        // title.
        FutureTask<Object> tap = new FutureTask<>(() -> show.invoke(bridge, StubServer.baseUrl() + "/JSSM2027/pages/guide.pdf", "案内"));
        new Thread(tap).start();
        tap.get(); // waits for the thread and rethrows what the call threw there
        // The whole dialog is compared: its title, the no-connection message and a single OK
        // button.
        assertEquals("showing [エラー, ネットワークに接続されていません。通信環境を確認してください。, OK]",
                AppDriver.describe(ExhibitorVenueSupport.dialog()));
    }

    /**
     * B10: the information menu lists the event's pages, then inquiry and how to use; a local page,
     * a PDF and a URL open; the inquiry is a web form where the event sets it, a mail otherwise.
     */
    @Test
    public void informationMenuRows() {
        MainActivity main = ExhibitorVenueSupport.openEvent();
        MenuActivity menu = ExhibitorVenueSupport.tapHome(main, "app-information://", MenuActivity.class);
        // The event's own pages come first, in the order the event gives them, followed by inquiry
        // and how to use.
        assertEquals(Arrays.asList("開催概要", "参加者へのご案内", "学会ホームページ", "問い合わせ", "アプリの使い方"), menuRows(menu));

        tapMenuRow(menu, "開催概要");
        WebViewActivity overview = AppDriver.next(menu, WebViewActivity.class);
        // The local page opens in an in-app WebView, whose page is read back to find the meeting's
        // dates.
        assertTrue(ExhibitorVenueSupport.page(ExhibitorVenueSupport.webView(overview)).contains("会期：2027年6月10日（木）～12日（土）"));

        tapMenuRow(menu, "参加者へのご案内");
        Intent pdf = ExhibitorVenueSupport.lastStarted(menu);
        // The PDF row starts an intent typed application/pdf instead of opening it in the app.
        assertEquals("application/pdf", pdf.getType());

        tapMenuRow(menu, "学会ホームページ");
        Intent site = ExhibitorVenueSupport.lastStarted(menu);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(StubServer.baseUrl() + "/jssm/pages/home.html", site.getDataString());

        tapMenuRow(menu, "アプリの使い方");
        AppDriver.next(menu, IntroductionActivity.class);

        tapMenuRow(menu, "問い合わせ");
        EventInquiryActivity inquiry = AppDriver.next(menu, EventInquiryActivity.class);
        String form = ExhibitorVenueSupport.page(ExhibitorVenueSupport.webView(inquiry));
        assertTrue(form, form.contains("お問い合わせ："));
        // Fills in the inquiry form's name, email and text fields and submits it to the stub
        // server; the result is the page the server returns.
        String sent = ExhibitorVenueSupport.submit(form, "name", "山田", "email", "yamada@example.com", "text", "会場について");
        // Follows the next link of the result page in the inquiry WebView, as the page would.
        assertTrue(ExhibitorVenueSupport.link(ExhibitorVenueSupport.webView(inquiry), ExhibitorVenueSupport.nextLink(sent)));
        // The stub server keeps each inquiry post, and the first one holds the text that was
        // entered.
        assertEquals("会場について", StubServer.store().posts("inquiry").get(0).get("text"));
        // Confirming the dialog that follows must close the inquiry screen.
        ExhibitorVenueSupport.ok();
        assertTrue(inquiry.isFinishing());

        // With attribute_input set to 0 in the event's settings, the same row sends a mail instead
        // of opening the web form.
        ExhibitorVenueSupport.eventSql(main, "UPDATE sys_gakkai_settei SET attribute_input=?", 0);
        tapMenuRow(menu, "問い合わせ");
        Intent mail = ExhibitorVenueSupport.lastStarted(menu);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail's subject is checked to contain the event's name.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("日本サンプル医学会"));
    }

    /** The news list page once the news arrived. */
    private static String newsPage(WhatsNewActivity news) {
        ViewGroup box = news.findViewById(R.id.LinearLayout02);
        // Waits up to 20 for the news fetch to add the list WebView to LinearLayout02.
        AppDriver.waitUntil(() -> box.getChildCount() > 0, 20);
        return ExhibitorVenueSupport.page((WebView) box.getChildAt(0));
    }

    /** Taps a news row: the page runs the calls its link makes to the app. */
    private static void tapNews(WhatsNewActivity news, String html, int id) {
        // Finds the row's link, writeStatus(id,'status');showDetail('url','title'), in the page.
        // Group 1 is the status, and groups 2 and 3 are showDetail's arguments. The id is spliced
        // into the pattern, which holds because it is an int.
        Matcher m = Pattern.compile("Android\\.writeStatus\\(" + id + ",'([^']*)'\\);Android\\.showDetail\\('([^']*)','([^']*)'\\)").matcher(html);
        // A row with no such link fails here, naming the id.
        assertTrue("no link for " + id, m.find());
        WebView web = (WebView) ((ViewGroup) news.findViewById(R.id.LinearLayout02)).getChildAt(0);
        SessionAbstractSupport.callPage(web, "writeStatus", id, m.group(1));
        SessionAbstractSupport.callPage(web, "showDetail", m.group(2), m.group(3));
        // Runs what the bridge posted to the main thread, so the started activity or intent can be
        // read straight after.
        ShadowLooper.idleMainLooper();
    }
}
