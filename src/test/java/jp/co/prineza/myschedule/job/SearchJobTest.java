/*
 * Robolectric tests that drive the app's keyword search the way a user would, on the search tab
 * and on the two search screens opened from home links. Each test opens the sample event, types
 * keywords with search(), and reads results() as a "|"-joined list of kind headers, each followed
 * by its count. A kind with no match is left out of that list. The history() helper empties the
 * keyword box and taps it to show what was searched before.
 */
package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.CategorySearchSupport.next;
import static jp.co.prineza.myschedule.job.CategorySearchSupport.results;
import static jp.co.prineza.myschedule.job.CategorySearchSupport.search;
import static jp.co.prineza.myschedule.job.CategorySearchSupport.tapHome;
import static jp.co.prineza.myschedule.job.CategorySearchSupport.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.R;

/** B25: the Search tab and SearchActivity (app-speakers, app-program): keyword, results by kind, history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobTest {

    /**
     * Each test runs inside the process rule that AppDriver supplies.
     */
    @Rule
    public final TestRule process = AppDriver.process();

    /**
     * Opens the sample event and selects the search tab. Idling the main looper lets the tab
     * switch's posted work finish before callers look up views.
     */
    private static MainActivity searchTab() {
        MainActivity main = CategorySearchSupport.openSampleEvent();
        main.switchToTab(MainActivity.SEARCH_TAB_POSITION);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Emptying the box first keeps the offer from being narrowed by the last keyword, and clicking
     * the box is what shows the panel.
     */
    private static String history(Activity screen) {
        ((EditText) screen.findViewById(R.id.keyword)).setText("");
        screen.findViewById(R.id.keyword).performClick();
        ShadowLooper.idleMainLooper();
        View layout = screen.findViewById(R.id.historyLayout);
        // When the panel shows, the first text is its heading; when it is hidden, "" means no
        // history is offered.
        return layout.getVisibility() == View.VISIBLE ? ProgramSupport.join(ProgramSupport.texts(layout)) : "";
    }

    /** A keyword is counted in each kind of data; every word of several must match; a kind lists its items, which open. */
    @Test
    public void keywordFindsEachKindAndOpensTheResult() {
        MainActivity main = searchTab();
        search(main, "サンプル");
        // The kinds a word matches vary: here there are no abstracts or keywords, and below there
        // are no affiliations, exhibits or facilities.
        assertEquals("セッションから探す|2|演題から探す|1|所属から探す|6|展示から探す|3|施設から探す|5", results(main));
        search(main, "心不全");
        assertEquals("セッションから探す|1|演題から探す|2|抄録から探す|1|キーワードから探す|2", results(main));
        // A full-width space separates words too.
        search(main, "心不全\u3000バイオマーカー");
        // Only items matching both words remain, so sessions (1 for the first word alone) drop out
        // and keywords go from 2 to 1.
        assertEquals("演題から探す|1|抄録から探す|1|キーワードから探す|1", results(main));

        search(main, "サンプル");
        tapText(main, "セッションから探す");
        // Tapping a kind opens KeySearchActivity, which lists that kind's items under a date
        // header.
        Activity sessions = next(main, "KeySearchActivity");
        // The list fills after loading, so the test waits for a row before reading the whole
        // screen.
        ProgramSupport.waitForText(sessions, "会長講演：これからのサンプル医学");
        assertEquals("[セッションから探す, 6月10日（木）, 会長講演：これからのサンプル医学, 9:00 - 10:00 / 第1会場（メインホール）, "
                + "ランチョンセミナー1：画像診断の新潮流【サンプル製薬株式会社】, 12:10 - 13:00 / 第2会場（会議室A）]",
                ProgramSupport.screenTexts(sessions).toString());
        tapText(sessions, "会長講演：これからのサンプル医学");
        // The session screen receives the tapped session's key as the "text" extra.
        assertEquals("1", next(sessions, "SessionInfoActivity").getIntent().getStringExtra("text"));
    }

    /**
     * Keywords searched are offered again, narrowed by what is typed; Back closes the offer; a
     * keyword tapped searches again. (Settings clear them: SettingsJobTest.)
     */
    @Test
    public void historyIsOfferedWhileTypingAndSearchesAgain() {
        MainActivity main = searchTab();
        search(main, "心不全");
        search(main, "佐藤");
        String both = history(main);
        // The test fixes no order for history entries, so both orders are accepted.
        assertTrue(both, both.equals("検索履歴|心不全|佐藤") || both.equals("検索履歴|佐藤|心不全"));
        EditText box = main.findViewById(R.id.keyword);
        // Typing "心" narrows the offer to the entry containing it and drops the other one. The
        // panel is read without idling the looper.
        box.setText("心");
        box.performClick();
        assertEquals("検索履歴|心不全", ProgramSupport.join(ProgramSupport.texts(main.findViewById(R.id.historyLayout))));
        // Back closes the history first and stays on the tab.
        ProgramSupport.pressBack(main);
        assertEquals(View.GONE, main.findViewById(R.id.historyLayout).getVisibility());
        assertEquals(MainActivity.SEARCH_TAB_POSITION, ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition());
        // The panel is reopened before tapping an entry. The tap fills the box, hides the panel
        // and searches again, giving the same counts as the first search for that word.
        box.performClick();
        tapText(main, "心不全");
        assertEquals("心不全", box.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.historyLayout).getVisibility());
        assertEquals("セッションから探す|1|演題から探す|2|抄録から探す|1|キーワードから探す|2", results(main));
    }

    /** A blank keyword asks for one and keeps no history; a keyword nothing matches says so. */
    @Test
    public void blankOrUnmatchedKeywordShowsAMessage() {
        MainActivity main = searchTab();
        // Half-width and full-width spaces alone count as a blank keyword.
        search(main, " \u3000 ");
        TextView message = main.findViewById(R.id.errorMessage);
        assertEquals(main.getString(R.string.ja_confirmKeyword), message.getText().toString());
        // history() returns "" because the panel stays hidden: the blank keyword was not stored.
        assertEquals("", history(main));

        search(main, "存在しない語");
        assertEquals(main.getString(R.string.ja_noMatchDatas), message.getText().toString());
        // When nothing matches, the result list is hidden and only the message shows.
        assertEquals(View.GONE, main.findViewById(R.id.listView).getVisibility());
    }

    /** app-speakers searches people and affiliations only, app-program sessions and presentations only. */
    @Test
    public void speakersAndProgramLinksSearchTheirKinds() {
        MainActivity main = CategorySearchSupport.openSampleEvent();
        // The home link's scheme opens a SearchActivity rather than the search tab.
        Activity speakers = tapHome(main, "app-speakers://", "SearchActivity");
        assertEquals(main.getString(R.string.ja_searchTitlePerson), ((TextView) speakers.findViewById(R.id.headertitle)).getText());
        search(speakers, "サンプル");
        // The same word found six kinds on the search tab, but this screen counts only
        // affiliations.
        assertEquals("所属から探す|6", results(speakers));
        search(speakers, "佐藤");
        assertEquals("座長・演者から探す|1", results(speakers));
        tapText(speakers, "座長・演者から探す");
        Activity people = next(speakers, "KeySearchActivity");
        tapText(people, "佐藤 花子");
        Activity person = next(people, "ZachoEnjaPostActivity");
        // The person screen renders its details as HTML in a WebView, read from the last
        // loadDataWithBaseURL call.
        assertTrue(SessionAbstractSupport.html(SessionAbstractSupport.webView(person.getWindow().getDecorView())).contains("佐藤 花子"));

        Activity program = tapHome(main, "app-program://", "SearchActivity");
        assertEquals(main.getString(R.string.ja_search), ((TextView) program.findViewById(R.id.headertitle)).getText());
        search(program, "サンプル");
        assertEquals("セッションから探す|2|演題から探す|1", results(program));
        search(program, "佐藤");
        // This screen does not search people, so a name that matched a speaker finds nothing.
        assertEquals(main.getString(R.string.ja_noMatchDatas),
                ((TextView) program.findViewById(R.id.errorMessage)).getText().toString());
    }
}
