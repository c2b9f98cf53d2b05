/*
 * Robolectric tests of the session detail screen and the screens it starts. Each test opens the
 * sample event, then taps a cell in the program grid by session key, which opens
 * SessionInfoActivity. From there it works the ViewPager's pages, the "+" menu (R.id.popuplist)
 * and the Q&A, document and questionnaire buttons. It checks page HTML, menu marks, My List
 * counts, and what StubServer recorded or serves. AppDriver.next picks up each screen a step
 * starts, and returnResult hands a finished screen's result back to its caller. Private helpers at
 * the end read loaded URLs, fetch pages from the stub server, reach the print WebView by
 * reflection and encode text the way the server's PDFs do.
 */
package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.SessionAbstractSupport.callPage;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.dialogText;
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
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.waitForText;
import static jp.co.prineza.myschedule.job.SessionAbstractSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.prineza.myschedule.model.BookmarkListHolderActivity;
import jp.co.prineza.myschedule.model.DocdownEnqueteActivity;
import jp.co.prineza.myschedule.model.EvaluateActivity;
import jp.co.prineza.myschedule.model.KeisikiListActivity;
import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MemoActivity;
import jp.co.prineza.myschedule.model.NitteiIconListActivity;
import jp.co.prineza.myschedule.model.PinDropMapActivity;
import jp.co.prineza.myschedule.model.QandAActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.TimePeriodSessionActivity;
import stubserver.StubServer;

/** B6 session detail: pages, bookmark, "+" menu, Q&A, documents, lists and the room map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionJobTest {

    /**
     * Each test runs inside the process rule that AppDriver supplies.
     */
    @Rule
    public final TestRule process = AppDriver.process();

    /** The grid opens a session's page; a swipe shows the next session; the bookmark shows in My List. */
    @Test
    public void swipeSessionsAndBookmarkShowsInMyList() {
        MainActivity main = openEvent();
        SessionInfoActivity info = openSession(main, 2);
        ViewPager pager = info.findViewById(R.id.pager);
        // page() instantiates the fragment of the current page, and html() reads what its WebView
        // last loaded with loadDataWithBaseURL.
        String page = html(webView(page(pager).requireView()));
        assertTrue(page, page.contains("シンポジウム1：心不全診療の最前線"));
        assertTrue(page, page.contains("心不全の早期診断とバイオマーカー"));

        // Sessions are in room order: the next page in the main hall is the next day's lecture.
        String next = html(webView(swipe(pager, pager.getCurrentItem() + 1).requireView()));
        assertTrue(next, next.contains("特別講演：神経科学の未来"));
        // The bookmark button is taken from the page shown after the swipe, so the bookmark
        // belongs to the second session.
        View bookmark = page(pager).requireView().findViewById(R.id.mylistbutton);
        // The tap is made only after the app's background work settles.
        AppDriver.waitForBackgroundWork(main);
        bookmark.performClick();
        ShadowLooper.idleMainLooper();
        WebView web = webView(page(pager).requireView());
        // The page is told its new bookmark state by script, with true for bookmarked.
        assertEquals("javascript:editBookmark(true);", Shadows.shadowOf(web).getLastEvaluatedJavascript());
        String sessions = text(main, R.string.ja_bookmarkHeaderSession);
        // myListCount selects tab 0 and then tab 4 so the My List tab is built afresh before its
        // rows are read; it also taps the row here.
        assertEquals("1", myListCount(main, sessions, true));
        // The list shows the lecture from the swiped page, not the symposium the grid opened.
        waitForText(AppDriver.next(main, BookmarkListHolderActivity.class), "特別講演：神経科学の未来");

        bookmark.performClick();
        ShadowLooper.idleMainLooper();
        // A second tap removes the bookmark; the row then shows an empty count rather than "0".
        assertEquals("", myListCount(main, sessions, false));
    }

    /** "+" menu: a memo and a tag are kept for the session; a rating goes to the event server. */
    @Test
    public void memoTagAndRatingFromPlusMenu() {
        MainActivity main = openEvent();
        SessionInfoActivity info = openSession(main, 2);
        String memo = text(info, R.string.ja_popupListMemo);
        String tag = text(info, R.string.ja_popupListTag);
        // mark() reads the content description of the row's last child, which is "off" before a
        // memo exists.
        assertEquals("off", mark(info, R.id.popuplist, memo));

        menu(info, R.id.popuplist, memo);
        MemoActivity memoScreen = AppDriver.next(info, MemoActivity.class);
        ((EditText) memoScreen.findViewById(R.id.memo)).setText("心不全の講演メモ");
        // Save stores the memo and close finishes the screen. returnResult then passes the result
        // back so the memo mark turns on.
        memoScreen.findViewById(R.id.save).performClick();
        memoScreen.findViewById(R.id.close).performClick();
        returnResult(memoScreen, info);
        assertEquals("on", mark(info, R.id.popuplist, memo));

        // tag() creates the tag through the tag list and edit screens, ticks it and saves.
        tag(info, R.id.popuplist, "循環器");
        assertEquals("on", mark(info, R.id.popuplist, tag));

        menu(info, R.id.popuplist, text(info, R.string.ja_popupListRate));
        EvaluateActivity rate = AppDriver.next(info, EvaluateActivity.class);
        ViewGroup stars = rate.findViewById(R.id.rate);
        // A touch down on the child at index 3 of the star row gives the rating 4 checked below.
        stars.getChildAt(3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ((EditText) rate.findViewById(R.id.comment)).setText("わかりやすかった");
        rate.findViewById(R.id.send).performClick();
        // Sending finishes the screen only after the post completes, so the test waits for it.
        AppDriver.waitUntil(rate::isFinishing, 20);
        // The stub server keeps each POST body under its endpoint name; exactly one rating is
        // expected.
        List<Map<String, Object>> sent = StubServer.store().posts("evaluation");
        assertEquals(1, sent.size());
        // The id is the session key opened above.
        assertEquals("2", String.valueOf(sent.get(0).get("id")));
        assertEquals("1", String.valueOf(sent.get(0).get("type")));
        assertEquals("4", String.valueOf(sent.get(0).get("evaluation")));
        assertEquals("わかりやすかった", sent.get(0).get("comment"));
        assertEquals("on", mark(info, R.id.popuplist, text(info, R.string.ja_popupListRate)));
    }

    /**
     * The nursing society's session prints only with its password (a wrong one prints nothing);
     * then the session's PDF, made by the server, is saved where the user picks.
     */
    @Test
    public void printAndUnitPdfBehindSocietyPassword() throws Exception {
        MainActivity main = openEvent();
        // Session 4's page is opened and then swiped to the next one, the nursing society's
        // session.
        SessionInfoActivity info = openSession(main, 4);
        ViewPager pager = info.findViewById(R.id.pager);
        String nursing = html(webView(swipe(pager, pager.getCurrentItem() + 1).requireView()));
        assertTrue(nursing, nursing.contains("看護シンポジウム：チーム医療と看護"));

        String print = text(info, R.string.ja_popupListPrint);
        menu(info, R.id.popuplist, print);
        // The first password is refused: the dialog shows the error sentence and no print page is
        // created.
        SessionAbstractSupport.enterPassword("nurse2026");
        String refused = dialogText();
        assertTrue(refused, refused.contains(text(info, R.string.ja_passwordErrorSentence)));
        // printView is null when no print page is being made.
        assertNull(printView(info));

        menu(info, R.id.popuplist, print);
        SessionAbstractSupport.enterPassword("nurse2027");
        // With the accepted password, the print WebView is loaded with the session's content.
        WebView printPage = printView(info);
        assertTrue(html(printPage), html(printPage).contains("退院支援とチーム医療"));
        // Calling onPageFinished by hand, as the WebView would, ends printing and clears the
        // field, so printView is null again.
        Shadows.shadowOf(printPage).getWebViewClient().onPageFinished(printPage, "about:blank");
        ShadowLooper.idleMainLooper();
        assertNull(printView(info));

        // The password is remembered: the PDF asks for none.
        menu(info, R.id.popuplist, text(info, R.string.ja_popupListSavePdf));
        // The PDF is fetched before the document picker starts, so the test waits. peek leaves the
        // recorded start in place, and get then consumes it.
        AppDriver.waitUntil(() -> Shadows.shadowOf(info).peekNextStartedActivity() != null, 20);
        Intent picker = Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // The target file is placed in the cache directory under the title the picker suggests.
        File saved = new File(info.getCacheDir(), picker.getStringExtra(Intent.EXTRA_TITLE));
        // The picker is answered with that file's URI, as if the user had chosen it.
        Shadows.shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        // Saving is done when the progress dialog is gone and the file has content.
        AppDriver.waitUntil(() -> dialogText() == null && saved.length() > 0, 20);
        // Reading as US-ASCII is enough for the "%PDF-" header and for the hex-encoded text.
        String pdf = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.US_ASCII);
        assertTrue(pdf.startsWith("%PDF-"));
        // pdfText gives the hex form in which the server's PDF writes this line.
        assertTrue(pdf.contains(pdfText("NS1 看護シンポジウム：チーム医療と看護")));
    }

    /** Q&A: a guest is sent to log in first; once logged in, the session's Q&A opens. */
    @Test
    public void qaSendsGuestToLoginFirst() {
        MainActivity main = openEvent();
        SessionInfoActivity info = openSession(main, 1);
        // A guest tapping the Q&A icon is sent to LoginActivity first.
        page(info.findViewById(R.id.pager)).requireView().findViewById(R.id.qaImageVIew).performClick();
        LoginActivity login = AppDriver.next(info, LoginActivity.class);
        // Idling for a second lets the login screen's delayed work run before typing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) login.findViewById(R.id.mailAddress)).setText("test@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("password");
        login.findViewById(R.id.loginBtn).performClick();
        AppDriver.waitUntil(login::isFinishing, 20);
        // Returning the login result lets the session screen go on to open its Q&A.
        returnResult(login, info);

        String qa = loadedUrl(AppDriver.next(info, QandAActivity.class));
        // The Q&A URL carries the session key as program_id and the logged-in user's uid.
        assertTrue(qa, qa.contains("program_id=1") && qa.contains("uid=10001"));
    }

    /** Documents and questionnaire buttons come from the server's status; each opens the session's page. */
    @Test
    public void documentsAndQuestionnaireFromServerStatus() throws Exception {
        MainActivity main = openEvent();
        SessionInfoActivity info = openSession(main, 3);
        View view = page(info.findViewById(R.id.pager)).requireView();
        // The buttons appear only after the server's status arrives. Waiting on download is
        // enough, since questionnaire is then expected to show as well.
        AppDriver.waitUntil(() -> view.findViewById(R.id.download).getVisibility() == View.VISIBLE, 20);
        assertEquals(View.VISIBLE, view.findViewById(R.id.enquete).getVisibility());

        view.findViewById(R.id.download).performClick();
        String docs = loadedUrl(AppDriver.next(info, DocdownEnqueteActivity.class));
        // The documents URL is built from the stub server's base, a docs path, and the session's
        // category and code.
        assertTrue(docs, docs.startsWith(StubServer.baseUrl() + "/jssm/docs/"));
        assertTrue(docs, docs.contains("category=session&target_code=LS1"));
        // Fetching the same URL from the stub server shows the page the WebView would display.
        assertTrue(get(docs).contains("資料：LS1 ランチョンセミナー1：画像診断の新潮流"));

        view.findViewById(R.id.enquete).performClick();
        String enquete = loadedUrl(AppDriver.next(info, DocdownEnqueteActivity.class));
        assertTrue(enquete, enquete.startsWith(StubServer.baseUrl() + "/jssm/enquetes/"));
        assertTrue(get(enquete).contains("アンケート：LS1 ランチョンセミナー1：画像診断の新潮流"));
    }

    private static String loadedUrl(Activity activity) {
        // This is the URL last loaded into the screen's first WebView.
        return Shadows.shadowOf(webView(activity.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** The page the server answers (what the WebView shows). */
    static String get(String url) throws Exception {
        // The stream is closed by try-with-resources and its bytes are decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The print page being made, or null. */
    private static WebView printView(SessionInfoActivity info) throws ReflectiveOperationException {
        // The print WebView is reached by reflection on SessionInfoActivity's field PrintWebView_.
        java.lang.reflect.Field f = SessionInfoActivity.class.getDeclaredField("PrintWebView_");
        f.setAccessible(true);
        return (WebView) f.get(info);
    }

    /** A line of text as the server's PDFs write it. */
    static String pdfText(String line) {
        StringBuilder b = new StringBuilder();
        for (char c : line.toCharArray()) {
            // Each char becomes four uppercase hex digits of its UTF-16 code unit, so "NS1" gives
            // "004E00530031".
            b.append(String.format("%04X", (int) c));
        }
        return b.toString();
    }
}
