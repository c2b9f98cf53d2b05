/*
 * Robolectric tests for reading abstracts and opening event documents against the stub server.
 * Each test opens the sample event, reaches a session or the home page, and then acts as the user
 * would: it calls handlers on the page's WebView, answers password dialogs, and follows the
 * activity each step starts. Checks cover dialog texts, the started activity's intent or loaded
 * URL, page HTML, and My List counts. eventDocumentsBehindBoardPassword writes straight into the
 * app database to turn the board password on before it taps.
 */
package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.SessionAbstractSupport.callPage;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.dialogText;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.enterPassword;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.html;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.mark;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.menu;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.myListCount;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.openEvent;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.openSession;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.page;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.returnResult;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.swipe;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.tag;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.tapLink;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.text;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.texts;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import jp.co.prineza.myschedule.model.AbstractsActivity;
import jp.co.prineza.myschedule.model.EventDocdownEnqueteActivity;
import jp.co.prineza.myschedule.model.LastReadEndaiListActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MemoActivity;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.ReadLaterListActivity;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.ZuhyoActivity;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import stubserver.StubServer;

/** B7 abstracts behind the society password, B17 event documents and questionnaire. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AbstractJobTest {

    @Rule
    public final TestRule process = AppDriver.process();

    /**
     * The nursing society locks its abstracts: a wrong password is refused and opens nothing; the
     * right one opens the abstract and is remembered for the society's other abstracts.
     */
    @Test
    public void nursingAbstractsOpenOnlyWithSocietyPassword() {
        MainActivity main = openEvent();
        SessionInfoActivity info = openSession(main, 4);
        ViewPager pager = info.findViewById(R.id.pager);
        // The session's second page, one past the current pager item, holds the abstracts that are
        // behind the society password.
        WebView nursing = webView(swipe(pager, pager.getCurrentItem() + 1).requireView());

        // Calls the page's showEndai handler with abstract id 601, as tapping that abstract would.
        callPage(nursing, "showEndai", "601");
        String prompt = dialogText();
        assertTrue(prompt, prompt.contains("日本サンプル看護学会"));
        enterPassword("nurse");
        String refused = dialogText();
        assertTrue(refused, refused.contains(text(info, R.string.ja_passwordErrorSentence)));
        // A refused password must start no activity; null here means the abstract screen never
        // opened.
        assertNull(Shadows.shadowOf(info).getNextStartedActivity());

        callPage(nursing, "showEndai", "601");
        enterPassword("nurse2027");
        // AppDriver.next takes the activity this screen started.
        AbstractsActivity abstracts = AppDriver.next(info, AbstractsActivity.class);
        String page = html(webView(page(abstracts.findViewById(R.id.pager)).requireView()));
        assertTrue(page, page.contains("多職種連携における看護師の役割"));
        assertTrue(page, page.contains("多職種カンファレンスの実践例を紹介する。"));

        callPage(nursing, "showEndai", "602");
        // No dialog for 602 shows that the accepted password is kept for the society, not for one
        // abstract.
        assertNull(dialogText());
        AbstractsActivity other = AppDriver.next(info, AbstractsActivity.class);
        // The abstract id is carried in the intent's "text" extra.
        assertEquals("602", other.getIntent().getStringExtra("text"));
    }

    /** Opening and swiping marks abstracts read; "read later" is set from the menu; My List lists both. */
    @Test
    public void readStatusAndLastReadList() {
        MainActivity main = openEvent();
        SessionInfoActivity info = openSession(main, 2);
        callPage(webView(page(info.findViewById(R.id.pager)).requireView()), "showEndai", "201");
        assertNull(dialogText());
        AbstractsActivity abstracts = AppDriver.next(info, AbstractsActivity.class);
        ViewPager pager = abstracts.findViewById(R.id.pager);
        String first = html(webView(page(pager).requireView()));
        assertTrue(first, first.contains("心不全の早期診断とバイオマーカー"));
        // Opening the abstract marks it read at once; the page shows the read icon.
        assertTrue(first, first.contains("src=\"readed_ja.png\""));

        // Swiping to the next abstract marks it read too, so the history count below is 2.
        WebView second = webView(swipe(pager, 1).requireView());
        assertTrue(html(second), html(second).contains("心不全に対する新規薬物療法"));
        String history = text(main, R.string.ja_browsingHistory);
        // With false, myListCount only reads the count; the true call near the end also opens that
        // list for AppDriver.next.
        assertEquals("2", myListCount(main, history, false));

        String later = abstracts.getResources().getStringArray(
                ResourceConverter.convertId(R.array.ja_popupListReadStatusDetail))[2];
        menu(abstracts, R.id.headerrighticon, text(abstracts, R.string.ja_popupListReadStatus), later);
        // The menu updates the open page with a script, not a reload, so the last evaluated
        // JavaScript is checked.
        String script = Shadows.shadowOf(second).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("readlater_ja.png"));
        // Setting read-later moves the second abstract out of the history, so history drops to 1
        // and read-later rises to 1.
        assertEquals("1", myListCount(main, history, false));
        assertEquals("1", myListCount(main, text(main, R.string.ja_readLaterTitle), true));
        ReadLaterListActivity readLater = AppDriver.next(main, ReadLaterListActivity.class);
        String list = texts(readLater.getWindow().getDecorView());
        assertTrue(list, list.contains("心不全に対する新規薬物療法"));
        assertFalse(list, list.contains("心不全の早期診断とバイオマーカー"));

        myListCount(main, history, true);
        LastReadEndaiListActivity lastRead = AppDriver.next(main, LastReadEndaiListActivity.class);
        // Waits until the first abstract's title appears, then checks that the read-later abstract
        // is absent.
        list = SessionAbstractSupport.waitForText(lastRead, "心不全の早期診断とバイオマーカー");
        assertFalse(list, list.contains("心不全に対する新規薬物療法"));
    }

    /** An abstract's figure opens enlarged; a memo and a tag are kept from the abstract's menu. */
    @Test
    public void figureMemoAndTagFromAbstract() {
        MainActivity main = openEvent();
        SessionInfoActivity info = openSession(main, 2);
        callPage(webView(page(info.findViewById(R.id.pager)).requireView()), "showEndai", "201");
        AbstractsActivity abstracts = AppDriver.next(info, AbstractsActivity.class);
        WebView web = webView(page(abstracts.findViewById(R.id.pager)).requireView());
        String page = html(web);
        // The figure's path and the link that opens it are both in the page HTML.
        assertTrue(page, page.contains("/JSSM2027/figure/chart_sy1_1.png"));
        assertTrue(page, page.contains("Android.showChart('chart_sy1_1.png')"));

        callPage(web, "showChart", "chart_sy1_1.png");
        ZuhyoActivity figure = AppDriver.next(abstracts, ZuhyoActivity.class);
        // The figure screen loads the stub server's base URL joined with the figure path.
        assertEquals(StubServer.baseUrl() + "/JSSM2027/figure/chart_sy1_1.png",
                Shadows.shadowOf(webView(figure.getWindow().getDecorView())).getLastLoadedUrl());

        String memo = text(abstracts, R.string.ja_popupListMemo);
        menu(abstracts, R.id.headerrighticon, memo);
        MemoActivity memoScreen = AppDriver.next(abstracts, MemoActivity.class);
        ((EditText) memoScreen.findViewById(R.id.memo)).setText("バイオマーカーの感度を確認");
        // Saving and then closing returns the memo screen's result. returnResult hands that result
        // to the abstract screen, so the menu mark updates.
        memoScreen.findViewById(R.id.save).performClick();
        memoScreen.findViewById(R.id.close).performClick();
        returnResult(memoScreen, abstracts);
        assertEquals("on", mark(abstracts, R.id.headerrighticon, memo));
        // The memo also counts once in My List notes.
        assertEquals("1", myListCount(main, text(main, R.string.ja_myListNotesTitle), false));

        tag(abstracts, R.id.headerrighticon, "バイオマーカー");
        assertEquals("on", mark(abstracts, R.id.headerrighticon, text(abstracts, R.string.ja_popupListTag)));
    }

    /** The event's questionnaire and documents open from the home page, as the event publishes them. */
    @Test
    public void eventQuestionnaireAndDocuments() throws Exception {
        MainActivity main = openEvent();
        WebView home = main.findViewById(R.id.contentView);
        // tapLink returns true when the app takes the custom link.
        assertTrue(tapLink(home, "app-questionnaire://"));
        String enquete = loadedUrl(AppDriver.next(main, EventDocdownEnqueteActivity.class));
        assertTrue(enquete, enquete.startsWith(StubServer.baseUrl() + "/jssm/enquetes/gateway?category=congress&target_code=_jssm"));
        // The page is also fetched from the stub server to check that the URL serves the
        // questionnaire.
        assertTrue(SessionJobTest.get(enquete).contains("アンケート：日本サンプル医学会"));

        // No board password in this event: the documents open straight away.
        assertTrue(tapLink(home, "app-document://"));
        // Null means no password dialog came up.
        assertNull(dialogText());
        String docs = loadedUrl(AppDriver.next(main, EventDocdownEnqueteActivity.class));
        assertTrue(docs, docs.startsWith(StubServer.baseUrl() + "/jssm/docs/gateway?category=congress&target_code=_jssm"));
        assertTrue(SessionJobTest.get(docs).contains("資料：日本サンプル医学会"));
    }

    /** With the board password on, the event documents ask for the society password first. */
    @Test
    public void eventDocumentsBehindBoardPassword() {
        MainActivity main = openEvent();
        // The society turns the board password on and gives itself a password.
        SQLiteDatabase db = new MySQLiteOpenHelper(main).getWritableDatabase();
        ContentValues flags = new ContentValues();
        flags.put("flags", "informationboard_password_enable");
        db.update("sys_gakkai_settei", flags, null, null);
        ContentValues password = new ContentValues();
        password.put("password", "jssm2027");
        db.update("mst_gakkai", password, "pk_mst_gakkai=1", null);
        db.close();

        WebView home = main.findViewById(R.id.contentView);
        assertTrue(tapLink(home, "app-document://"));
        // This password was accepted for the nursing society in the first test, but it is wrong
        // here, which shows the check is per society.
        enterPassword("nurse2027");
        assertTrue(dialogText(), dialogText().contains(text(main, R.string.ja_passwordErrorSentence)));
        // A refused password opens no documents screen.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        assertTrue(tapLink(home, "app-document://"));
        enterPassword("jssm2027");
        String docs = loadedUrl(AppDriver.next(main, EventDocdownEnqueteActivity.class));
        // Only the prefix up to the category is checked.
        assertTrue(docs, docs.startsWith(StubServer.baseUrl() + "/jssm/docs/gateway?category=congress"));
    }

    private static String loadedUrl(android.app.Activity activity) {
        return Shadows.shadowOf(webView(activity.getWindow().getDecorView())).getLastLoadedUrl();
    }
}
