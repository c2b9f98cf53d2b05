/*
 * Tests the program grid fragment of the main screen: its day tabs, room headers, session cells,
 * filter dialog and list view. setUp opens the sample event and waits for the home page. It then
 * moves the clock and the meeting's three days so that the first day is today at 10:40, selects
 * the grid's tab and keeps the fragment and its view. Tests read the grid through a few helpers:
 * labels maps each session label to whether it is drawn in full, rooms lists the room headers,
 * title reads the heading, and tapDay switches the day. Because setNow changes the JVM's default
 * time zone, a second rule puts that zone back after each test.
 */
package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.R;
import stubserver.StubServer;

/** The program grid by day and room (tab 2): days, filter, cells and room headers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramJobTest {

    /**
     * Wraps every test of the class in the rule AppDriver.process supplies.
     */
    @Rule
    public final TestRule process = AppDriver.process();

    /**
     * Puts back the default time zone that setNow changes in setUp.
     */
    @Rule
    public final TestRule zone = ProgramSupport.keepsTimeZone();

    private MainActivity main;
    /** The meeting's first day, moved to today; the grid opens on it at 10:40. */
    private LocalDate today;
    /**
     * The grid fragment, found by the tag it is added under once its tab is selected.
     */
    private Fragment program;
    /**
     * The fragment's root view, from which every grid helper looks up its views.
     */
    private View grid;

    @Before
    public void setUp() {
        main = AppDriver.openSampleEvent();
        // Waits until the home WebView exists before the clock and dates are moved.
        ProgramSupport.homePage(main);
        // setNow returns the first day as yyyy-MM-dd, which LocalDate.parse reads directly.
        today = LocalDate.parse(ProgramSupport.setNow(main, 0, 10, 40));
        // Drops the activities started while the event opened, so the next ProgramSupport.open
        // sees only what a test's tap starts.
        Shadows.shadowOf(main.getApplication()).clearNextStartedActivities();
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(MainActivity.NITTEIHYO_TAB_POSITION).view.performClick();
        // Runs the tab switch's posted work so the fragment is attached before it is looked up.
        ShadowLooper.idleMainLooper();
        program = main.getSupportFragmentManager().findFragmentByTag("nitteihyo_fragment");
        grid = program.getView();
    }

    /** Session labels of the grid: name → drawn in full (true) or dimmed by the filter (false). */
    private Map<String, Boolean> labels() {
        Map<String, Boolean> out = new LinkedHashMap<>();
        ViewGroup body = grid.findViewById(R.id.relativeLayoutBody);
        for (int i = 0; i < body.getChildCount(); i++) {
            View child = body.getChildAt(i);
            // Session labels are told apart from the grid's other texts by their leading newline.
            if (child instanceof TextView && ((TextView) child).getText().toString().startsWith("\n")) {
                TextView label = (TextView) child;
                // A label drawn in black counts as shown in full, and any other colour as dimmed.
                // The map keeps the grid's order, and a second label with the same name overwrites
                // the first in its place.
                out.put(label.getText().toString().trim(), label.getCurrentTextColor() == Color.BLACK);
            }
        }
        return out;
    }

    /** The child of a view group that shows the text. */
    private static View child(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().trim().equals(text)) {
                return child;
            }
        }
        // With no TextView whose trimmed text matches, the error lists the group's visible texts.
        throw new AssertionError("no " + text + " in " + ProgramSupport.texts(group));
    }

    /** The day tab of the meeting's n-th day. */
    private String day(int n) {
        // Formats the day as M/d with no leading zeros. day(1) is today's tab, and day(3) is two
        // days later.
        return today.plusDays(n - 1).format(DateTimeFormatter.ofPattern("M/d"));
    }

    private void tapDay(String day) {
        // The day tabs sit inside the first child of nitteiTabs, so the tab with that text is
        // looked up there and clicked.
        child((ViewGroup) ((ViewGroup) grid.findViewById(R.id.nitteiTabs)).getChildAt(0), day).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String title() {
        return ((TextView) grid.findViewById(R.id.TextView01)).getText().toString();
    }

    private List<String> rooms() {
        return ProgramSupport.texts(grid.findViewById(R.id.relativeLayoutSide));
    }

    @Test
    public void gridShowsEachDaysSessionsByRoom() {
        assertEquals("6月10日（木）▼", title());
        // The three tabs carry the dates setNow gave the meeting's days.
        assertEquals(Arrays.asList(day(1), day(2), day(3)), ProgramSupport.texts(grid.findViewById(R.id.nitteiTabs)));
        assertEquals(Arrays.asList("第1", "第2"), rooms());
        assertEquals(Arrays.asList("会長講演：これからのサンプル医学", "シンポジウム1：心不全診療の最前線",
                "ランチョンセミナー1：画像診断の新潮流【サンプル製薬株式会社】", "一般演題1：消化器"),
                new ArrayList<>(labels().keySet()));

        tapDay(day(2));
        assertEquals("6月11日（金）▼", title());
        assertEquals(Arrays.asList("第1", "第2", "ポスター"), rooms());
        // The poster hall's sessions are drawn as one block under the block's name.
        assertEquals(Arrays.asList("特別講演：神経科学の未来", "看護シンポジウム：チーム医療と看護", "ポスター発表（循環器）"),
                new ArrayList<>(labels().keySet()));

        tapDay(day(3));
        assertEquals(Arrays.asList("第1"), rooms());
        assertEquals(Arrays.asList("教育講演：臨床研究の進め方"), new ArrayList<>(labels().keySet()));
    }

    private DialogFragment openFilter() {
        grid.findViewById(R.id.filterBtn).performClick();
        ShadowLooper.idleMainLooper();
        // The filter dialog is added to the grid fragment's child fragment manager, not the
        // activity's.
        return (DialogFragment) program.getChildFragmentManager().findFragmentByTag("filter_dialog");
    }

    @Test
    public void filterDialogNarrowsTheGrid() {
        // Free text: only the symposium on heart failure stays in full.
        DialogFragment filter = openFilter();
        EditText text = filter.getDialog().findViewById(R.id.searchText);
        text.setText("心不全");
        // Pressing Enter in the search field applies the filter and closes the dialog; the
        // selected filter button then shows a filter is on.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        assertFalse(filter.getDialog() != null && filter.getDialog().isShowing());
        assertTrue(grid.findViewById(R.id.filterBtn).isSelected());
        Map<String, Boolean> expected = new LinkedHashMap<>();
        expected.put("会長講演：これからのサンプル医学", false);
        expected.put("シンポジウム1：心不全診療の最前線", true);
        expected.put("ランチョンセミナー1：画像診断の新潮流【サンプル製薬株式会社】", false);
        expected.put("一般演題1：消化器", false);
        assertEquals(expected, labels());
        // The list view of the day lists only what the filter lets through.
        grid.findViewById(R.id.switchBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("シンポジウム1：心不全診療の最前線", "第1会場（メインホール）", "10:30 - 12:00"),
                ProgramSupport.texts(grid.findViewById(R.id.sessionlist)));
        grid.findViewById(R.id.switchBtn).performClick();
        ShadowLooper.idleMainLooper();

        // Legend: the dialog keeps the text until cleared; then simultaneous interpretation only.
        filter = openFilter();
        View dialog = filter.getDialog().getWindow().getDecorView();
        assertEquals("心不全", ((EditText) dialog.findViewById(R.id.searchText)).getText().toString());
        // Clearing the dialog empties the kept text, so only the legend picked below filters the
        // grid.
        dialog.findViewById(R.id.filterClear).performClick();
        // The filter lists share one FrameLayout: categories are its first child, and the chosen
        // category's entries appear as its second.
        ListView categories = (ListView) ((FrameLayout) dialog.findViewById(R.id.filterCategoryList)).getChildAt(0);
        clickRow(categories, "凡例");
        ListView legends = (ListView) ((FrameLayout) dialog.findViewById(R.id.filterCategoryList)).getChildAt(1);
        clickRow(legends, "同時通訳");
        dialog.findViewById(R.id.completButton).performClick();
        ShadowLooper.idleMainLooper();
        expected.put("会長講演：これからのサンプル医学", true);
        expected.put("シンポジウム1：心不全診療の最前線", false);
        assertEquals(expected, labels());

        // "Now on" at 10:40 on the first day: the president's lecture is over, nothing is left.
        grid.findViewById(R.id.kaisaiBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(grid.findViewById(R.id.kaisaiBtn).isSelected());
        assertFalse(labels().containsValue(true));
        // With the legend cleared, the symposium running now is the one drawn in full.
        dialog = openFilter().getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.filterClear).performClick();
        dialog.findViewById(R.id.completButton).performClick();
        ShadowLooper.idleMainLooper();
        expected.put("会長講演：これからのサンプル医学", false);
        expected.put("シンポジウム1：心不全診療の最前線", true);
        assertEquals(expected, labels());
    }

    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so rows that were never laid out can be
            // found and clicked too.
            View row = list.getAdapter().getView(i, null, list);
            if (ProgramSupport.texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // With no row containing the text, the error lists the texts of every row.
        throw new AssertionError("no row " + text + " in " + ProgramSupport.texts(list));
    }

    @Test
    public void cellsAndRoomHeadersOpenTheirScreens() {
        ViewGroup body = grid.findViewById(R.id.relativeLayoutBody);
        child(body, "シンポジウム1：心不全診療の最前線").performClick();
        Activity detail = ProgramSupport.open(main, "SessionInfoActivity");
        // The session screen gets the session's key as the string extra text; for this symposium
        // it is 2.
        assertEquals("2", detail.getIntent().getStringExtra("text"));

        // Tapping a room header opens that room's session list, headed by the room's full name.
        child(grid.findViewById(R.id.relativeLayoutSide), "第2").performClick();
        Activity room = ProgramSupport.open(main, "KaijoKaisaiSessionListActivity");
        List<String> texts = ProgramSupport.screenTexts(room);
        assertEquals("第2会場（会議室A）", texts.get(0));
        // At 10:40 on the first day every session of the room is still to come.
        assertTrue(texts.toString(), ProgramSupport.join(texts).contains(
                "これからのセッション|6月10日（木）|12:10-13:00|ランチョンセミナー1：画像診断の新潮流【サンプル製薬株式会社】"
                        + "|13:30-15:00|一般演題1：消化器|6月11日（金）|10:00-11:30|看護シンポジウム：チーム医療と看護"));

        // On the second day the poster hall's block opens the poster session list rather than a
        // session's details.
        tapDay(day(2));
        child(body, "ポスター発表（循環器）").performClick();
        Activity posters = ProgramSupport.open(main, "PosterSessionListActivity");
        assertTrue(ProgramSupport.screenTexts(posters).toString(),
                ProgramSupport.screenTexts(posters).contains("ポスターセッション1：循環器"));
    }
}
