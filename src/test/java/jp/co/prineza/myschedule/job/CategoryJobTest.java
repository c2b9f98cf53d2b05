/*
 * Robolectric tests that walk the app's category list screens for two sample events. Each test
 * opens an event through CategorySearchSupport, then taps a home-page link, a session-page link or
 * a search result. It waits for the screen that tap starts, found by simple class name, and checks
 * the texts that screen shows. The shows helper joins every text on the screen with "|" and looks
 * for the expected run as one piece, so the checks fix both the order of the texts and that they
 * sit next to each other. Some steps change the clock or the event DB before a tap, and the next
 * screen's texts are checked against that change.
 */
package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.ProgramSupport.join;
import static jp.co.prineza.myschedule.job.ProgramSupport.screenTexts;
import static jp.co.prineza.myschedule.job.ProgramSupport.waitForText;
import static jp.co.prineza.myschedule.job.CategorySearchSupport.next;
import static jp.co.prineza.myschedule.job.CategorySearchSupport.tapHome;
import static jp.co.prineza.myschedule.job.CategorySearchSupport.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import jp.co.prineza.myschedule.commondb.CommonDBHelper;
import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SessionInfoActivity;

/**
 * B18/B19: category lists from the home page and a session's page, a person's and an
 * affiliation's sessions and presentations, the Q&A list, and the paper event's flat lists.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryJobTest {

    @Rule
    public final TestRule process = AppDriver.process();

    @Rule
    public final TestRule zone = ProgramSupport.keepsTimeZone();

    /** Asserts that the screen shows these texts in a run. */
    private static void shows(Activity screen, String... run) {
        // Only the last text of the run is waited for. The joined text is taken once and not
        // polled, so the earlier texts must already be on screen by the time the last one shows.
        waitForText(screen, run[run.length - 1]);
        String texts = join(screenTexts(screen));
        // Joining the run with "|" makes the texts match only as neighbours in screen order. For
        // example, ("シンポジウム", "シンポジウム1：心不全診療の最前線") needs "シンポジウム|シンポジウム1：心不全診療の最前線" in the
        // screen's texts. If the check fails, the message is the whole joined screen.
        assertTrue(texts, texts.contains(String.join("|", run)));
    }

    /** Home links list sessions by type, chosen sessions, society and attribute, and presentations; a row opens its session. */
    @Test
    public void homeLinksListSessionsByTypeSocietyAttributeAndPresentation() {
        // The returned home page has its pending started activities cleared, so each next() below
        // sees only the screen started by its own tap.
        MainActivity main = CategorySearchSupport.openSampleEvent();
        // The q parameter chooses the types and t is the heading shown at the top of the list.
        // This flat list groups the sessions under type headings, with no day headings.
        Activity types = tapHome(main, "app-sessionlist://type?q=1_2&t=講演・シンポジウム", "KeisikiTopFlatListActivity");
        shows(types, "講演・シンポジウム", "特別講演", "会長講演：これからのサンプル医学", "6月10日（木） 9:00 - 10:00");
        shows(types, "シンポジウム", "シンポジウム1：心不全診療の最前線");
        tapText(types, "シンポジウム1：心不全診療の最前線");
        // A session row starts SessionInfoActivity, and the session's number travels in the "text"
        // extra, here "2".
        assertEquals("2", next(types, "SessionInfoActivity").getIntent().getStringExtra("text"));

        // The session link lists the chosen sessions 5 and 8. Each row shows its title, then its
        // time, then its room.
        shows(tapHome(main, "app-sessionlist://session?q=5_8&t=講演", "SessionTopFlatListActivity"),
                "講演", "特別講演", "特別講演：神経科学の未来", "6月11日（金） 9:00 - 10:00", "第1会場（メインホール）",
                "教育講演：臨床研究の進め方");
        shows(tapHome(main, "app-sessionlist://gakkai?q=2&t=看護", "GakkaiTopFlatListActivity"),
                "看護", "シンポジウム", "看護シンポジウム：チーム医療と看護");
        // Session 4 has the attribute from the event's data update.
        shows(tapHome(main, "app-sessionlist://related?q=2&t=若手", "OtherTopFlatListActivity"),
                "第1会場（メインホール）", "一般演題（口演）", "一般演題1：消化器");

        // Society and attribute lists without "Top" in their names group rows under day headings
        // that carry a count. Each test taps a heading before checking the rows beneath it.
        Activity nursing = tapHome(main, "app-gakkaisessionlist://?q=2", "GakkaiListActivity");
        tapText(nursing, "6月11日（金）（1）");
        shows(nursing, "日本サンプル看護学会", "6月11日（金）（1）", "看護シンポジウム：チーム医療と看護", "10:00 - 11:30");
        Activity related = tapHome(main, "app-relatedsessionlist://?q=1", "OtherList2Activity");
        tapText(related, "6月10日（木）（1）");
        shows(related, "専門医単位対象", "6月10日（木）（1）", "シンポジウム1：心不全診療の最前線", "10:30 - 12:00");
        // The presentation rows show the author line with affiliation numbers, followed by the
        // numbered affiliation legend that those numbers point to.
        shows(tapHome(main, "app-presentationlist://?q=2&t=シンポジウムの演題", "PresentationListActivity"),
                "SY1-1", "心不全の早期診断とバイオマーカー", "演者）田中 健:1、伊藤 直子:1,2",
                "1:サンプル医科大学 循環器内科、2:サンプル医科大学 臨床検査部");
    }

    /** An event whose data predate the display order lists its types by type and session number. */
    @Test
    public void typeListWithoutDisplayOrder() {
        MainActivity main = CategorySearchSupport.openSampleEvent();
        // Background work is waited out first, so no update or sync is still using the event DB
        // when it is written below.
        AppDriver.waitForBackgroundWork(main);
        // its first data version is older than the display order columns
        CommonDBHelper.getInstance(main).getWritableDB().execSQL("UPDATE trn_event SET initial_db_version=19");
        // The shared helper's DB is closed right after the write. The list screen opened next then
        // reads the lowered initial_db_version.
        CommonDBHelper.getInstance(main).closeDB();
        Activity types = tapHome(main, "app-sessionlist://type?q=1_2&t=講演・シンポジウム", "KeisikiTopFlatListActivity");
        // Without the display order the special lecture group ends with the third day's education
        // lecture. In the first test, with the order, the president's lecture follows the heading
        // instead.
        shows(types, "特別講演", "教育講演：臨床研究の進め方", "6月12日（土） 9:00 - 10:00");
        shows(types, "シンポジウム", "看護シンポジウム：チーム医療と看護");
    }

    /** A session's page lists sessions of its type, time, legend icon and attribute; its chair's page lists her sessions and posts. */
    @Test
    public void sessionPageLinksListTypeTimeLegendAttributeAndChair() {
        MainActivity main = SessionAbstractSupport.openEvent();
        SessionInfoActivity info = SessionAbstractSupport.openSession(main, 2);
        // The session page is a WebView inside the pager's current page fragment. Link taps and
        // page calls below all go through this one view.
        WebView web = SessionAbstractSupport.webView(SessionAbstractSupport.page(info.findViewById(R.id.pager)).requireView());

        SessionAbstractSupport.tapLink(web, "keisiki://0");
        Activity type = next(info, "KeisikiListActivity");
        tapText(type, "6月11日（金）（1）");
        // The type list for the symposium type shows both day headings. The nursing symposium
        // appears only after the second day's heading has been tapped.
        shows(type, "シンポジウム", "6月10日（木）（1）", "6月11日（金）（1）", "看護シンポジウム：チーム医療と看護");

        SessionAbstractSupport.tapLink(web, "sametime://0");
        // Sessions held at the same time are grouped by room. A room with no session at that time
        // shows the app's no-same-time-period text in place of a row.
        shows(next(info, "TimePeriodSessionActivity"), "第1会場（メインホール）", "10:30-12:00",
                "シンポジウム1：心不全診療の最前線", "第2会場（会議室A）", info.getString(R.string.ja_noSameTimePeriodSession));

        SessionAbstractSupport.tapLink(web, "nitteiicon://4");
        Activity legend = next(info, "NitteiIconListActivity");
        tapText(legend, "6月10日（木）（2）");
        // Legend icon 4 is on two first-day sessions, both in the main hall, and the list also
        // carries a third-day heading.
        shows(legend, "CME", "6月10日（木）（2）", "会長講演：これからのサンプル医学", "9:00 - 10:00", "第1会場（メインホール）",
                "シンポジウム1：心不全診療の最前線", "10:30 - 12:00", "第1会場（メインホール）", "6月12日（土）（1）");

        // The attribute list is reached by calling the page's showOtherList handler with attribute
        // 2, not through a link scheme.
        SessionAbstractSupport.callPage(web, "showOtherList", "2");
        Activity attribute = next(info, "OtherList2Activity");
        tapText(attribute, "6月12日（土）（1）");
        shows(attribute, "若手研究者", "6月10日（木）（2）", "6月12日（土）（1）", "教育講演：臨床研究の進め方");

        SessionAbstractSupport.callPage(web, "searchSessionByZatyo", "2");
        Activity chair = next(info, "ZachoEnjaPostActivity");
        WebView page = SessionAbstractSupport.webView(chair.getWindow().getDecorView());
        // Tags are replaced with spaces and runs of whitespace are collapsed to one. This lets a
        // single regex match the chair's page across its markup.
        String person = SessionAbstractSupport.html(page).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
        // The person's page lists the sessions she chairs first, by day, then her presentations
        // under the speaker heading, here a third-day "EL" entry.
        assertTrue(person, person.matches(".*佐藤 花子 座長 6月10日（木） 会長講演：これからのサンプル医学 .*"
                + " シンポジウム1：心不全診療の最前線 .* 演者 6月12日（土） EL 臨床研究の進め方 .*"));
        SessionAbstractSupport.tapLink(page, "app-session://8");
        // The app-session link on the person's page opens SessionInfoActivity for session 8.
        assertEquals("8", next(chair, "SessionInfoActivity").getIntent().getStringExtra("text"));
    }

    /** Search results lead to a field's presentations by day and to an affiliation's sessions and presentations. */
    @Test
    public void fieldAndAffiliationFromSearchResults() {
        MainActivity main = CategorySearchSupport.openSampleEvent();
        main.switchToTab(MainActivity.SEARCH_TAB_POSITION);
        CategorySearchSupport.search(main, "循環器");
        // Each search result row is a category followed by its hit count. The keyword hits one
        // session, one affiliation and one field.
        assertEquals("セッションから探す|1|所属から探す|1|分野から探す|1", CategorySearchSupport.results(main));

        tapText(main, "分野から探す");
        Activity fields = next(main, "KeySearchActivity");
        // KeySearchActivity lists the keywords matching the search. Tapping one opens the field's
        // presentations, grouped by day.
        tapText(fields, "循環器");
        Activity field = next(fields, "BunyaListActivity");
        tapText(field, "6月11日（金）（2）");
        shows(field, "循環器", "6月10日（木）（3）", "6月11日（金）（2）", "高血圧患者の家庭血圧管理", "演者）林 大輔",
                "（サンプル医科大学 循環器内科）", "13:00 - 14:00 / ポスター会場", "心房細動のスクリーニング");

        // The search results stay on the main activity, so the second category is tapped there
        // again after the field screens.
        tapText(main, "所属から探す");
        Activity affiliations = next(main, "KeySearchActivity");
        tapText(affiliations, "サンプル医科大学 循環器内科");
        shows(next(affiliations, "ShozokuActivity"), "サンプル医科大学 循環器内科",
                "セッション", "6月10日（木）", "会長講演：これからのサンプル医学", "9:00 - 10:00 / 第1会場（メインホール）",
                "シンポジウム1：心不全診療の最前線", "10:30 - 12:00 / 第1会場（メインホール）",
                "演題", "6月10日（木）", "心不全の早期診断とバイオマーカー", "10:30 - 12:00 / 第1会場（メインホール）",
                "6月11日（金）", "高血圧患者の家庭血圧管理");
    }

    /**
     * Q&A list: the day before the meeting it invites questions while sessions run; during the
     * meeting it lists the Q&A sessions on now, and a guest who taps one logs in first.
     */
    @Test
    public void qaSessionListBeforeAndDuringTheMeeting() {
        MainActivity main = CategorySearchSupport.openSampleEvent();
        // The clock is set before each tap of the Q&A link. With this setting the screen shows
        // only its two notice strings, joined by a blank line, and no session list.
        ProgramSupport.setNow(main, 1, 9, 30);
        Activity before = tapHome(main, "app-qatweet://", "KaisaiQASessionListActivity");
        waitForText(before, before.getString(R.string.ja_canSubmitQuestionFromThisScreen) + "\n\n"
                + before.getString(R.string.ja_SeviceIsAvailableDuring));

        // The clock is now at 9:30 on the first meeting day, so the Q&A list shows the 9:00-10:00
        // session in the main hall.
        ProgramSupport.setNow(main, 0, 9, 30);
        Activity qa = tapHome(main, "app-qatweet://", "KaisaiQASessionListActivity");
        waitForText(qa, "会長講演：これからのサンプル医学");
        shows(qa, "第1会場（メインホール）", "9:00-10:00", "会長講演：これからのサンプル医学");
        ListView list = qa.findViewById(R.id.listView);
        // Child 1 is the session row whose Q&A icon is tapped. The wait makes sure the list has
        // laid it out.
        AppDriver.waitUntil(() -> list.getChildCount() > 1, 10);
        list.getChildAt(1).findViewById(R.id.qaImageVIew).performClick();
        // The event was opened as a guest, so tapping the icon asks for a login before any
        // question screen opens.
        LoginActivity login = next(qa, "LoginActivity");
        ((EditText) login.findViewById(R.id.mailAddress)).setText("test@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("password");
        login.findViewById(R.id.loginBtn).performClick();
        AppDriver.waitUntil(login::isFinishing, 20);
        // Once the login screen finishes, its result is handed back to the Q&A list, which then
        // starts QandAActivity.
        SessionAbstractSupport.returnResult(login, qa);
        Activity question = next(qa, "QandAActivity");
        String url = Shadows.shadowOf(SessionAbstractSupport.webView(question.getWindow().getDecorView())).getLastLoadedUrl();
        // The question page's URL carries the program id of the tapped session and the uid of the
        // account just logged in.
        assertTrue(url, url.contains("program_id=1&uid=10001"));
    }

    /** A paper event lists each category flat, without day groups; a row opens its session. */
    @Test
    public void paperEventListsAreFlat() {
        MainActivity main = CategorySearchSupport.openPaperEvent();
        // The paper event opens Flat variants of the society and attribute lists. Their rows run
        // straight after the heading, with no day headings.
        Activity society = tapHome(main, "app-gakkaisessionlist://?q=1", "GakkaiFlatListActivity");
        shows(society, "日本例題工学会", "基調講演：例題で学ぶ設計", "一般口演1：設計手法", "一般口演2：検証手法");
        shows(tapHome(main, "app-relatedsessionlist://?q=1", "OtherFlatListActivity"),
                "学生向け", "基調講演：例題で学ぶ設計", "一般口演1：設計手法");

        tapText(society, "一般口演1：設計手法");
        SessionInfoActivity info = next(society, "SessionInfoActivity");
        WebView web = SessionAbstractSupport.webView(SessionAbstractSupport.page(info.findViewById(R.id.pager)).requireView());
        SessionAbstractSupport.tapLink(web, "keisiki://0");
        // The type link on a paper event's session page opens KeisikiFlatListActivity, again with
        // no day groups.
        shows(next(info, "KeisikiFlatListActivity"), "一般口演", "一般口演1：設計手法", "一般口演2：検証手法");
        SessionAbstractSupport.tapLink(web, "nitteiicon://1");
        Activity legend = next(info, "NitteiIconFlatListActivity");
        shows(legend, "日本語", "基調講演：例題で学ぶ設計", "一般口演1：設計手法");
        tapText(legend, "基調講演：例題で学ぶ設計");
        assertEquals("1", next(legend, "SessionInfoActivity").getIntent().getStringExtra("text"));

        main.switchToTab(MainActivity.SEARCH_TAB_POSITION);
        CategorySearchSupport.search(main, "設計");
        tapText(main, "分野から探す");
        Activity fields = next(main, "KeySearchActivity");
        tapText(fields, "設計");
        // Field results on the paper event are flat as well. Each presentation shows its speaker
        // line and the affiliation in brackets.
        shows(next(fields, "BunyaFlatListActivity"), "設計", "例題による設計手法の比較", "演者）岡田 実",
                "（例題工科大学 設計学科）", "例題で確かめる検証の手順");
    }
}
