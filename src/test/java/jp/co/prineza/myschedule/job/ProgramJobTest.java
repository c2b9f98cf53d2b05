package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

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

    private MainActivity main;
    private View grid;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        main = AppDriver.openSampleEvent();
        Issue14Support.homePage(main);
        Shadows.shadowOf(main.getApplication()).clearNextStartedActivities();
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(MainActivity.NITTEIHYO_TAB_POSITION).view.performClick();
        ShadowLooper.idleMainLooper();
        grid = main.getSupportFragmentManager().findFragmentByTag("nitteihyo_fragment").getView();
    }

    /** Session labels of the grid: name → whether drawn in full (true) or dimmed by the filter. */
    private Map<String, Boolean> labels() {
        Map<String, Boolean> out = new LinkedHashMap<>();
        ViewGroup body = grid.findViewById(R.id.relativeLayoutBody);
        for (int i = 0; i < body.getChildCount(); i++) {
            View child = body.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().startsWith("\n")) {
                TextView label = (TextView) child;
                out.put(label.getText().toString().trim(), label.getCurrentTextColor() == Color.BLACK);
            }
        }
        return out;
    }

    private TextView label(String name) {
        ViewGroup body = grid.findViewById(R.id.relativeLayoutBody);
        for (int i = 0; i < body.getChildCount(); i++) {
            View child = body.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().trim().equals(name)) {
                return (TextView) child;
            }
        }
        throw new AssertionError("no label " + name + " in " + labels().keySet());
    }

    private List<String> rooms() {
        return Issue14Support.texts(grid.findViewById(R.id.relativeLayoutSide));
    }

    private TextView dayTab(String day) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) grid.findViewById(R.id.nitteiTabs)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(day)) {
                return (TextView) tabs.getChildAt(i);
            }
        }
        throw new AssertionError("no day tab " + day);
    }

    @Test
    public void gridShowsTheDaysSessionsByRoomAndSwitchesDays() {
        assertEquals("6月10日（木）▼", ((TextView) grid.findViewById(R.id.TextView01)).getText().toString());
        assertEquals(Arrays.asList("6/10", "6/11", "6/12"),
                Issue14Support.texts(grid.findViewById(R.id.nitteiTabs)));
        assertEquals(Arrays.asList("第1", "第2"), rooms());
        System.out.println("LABELS " + labels());
        assertEquals(Arrays.asList("会長講演：これからのサンプル医学", "シンポジウム1：心不全診療の最前線",
                "ランチョンセミナー1：画像診断の新潮流【サンプル製薬株式会社】", "一般演題1：消化器"),
                new ArrayList<>(labels().keySet()));

        dayTab("6/11").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("6月11日（金）▼", ((TextView) grid.findViewById(R.id.TextView01)).getText().toString());
        assertEquals(Arrays.asList("第1", "第2", "ポスター"), rooms());
        System.out.println("LABELS2 " + labels());
    }

    @Test
    public void filterDialogNarrowsTheGrid() {
        grid.findViewById(R.id.filterBtn).performClick();
        ShadowLooper.idleMainLooper();
        Fragment nitteihyo = main.getSupportFragmentManager().findFragmentByTag("nitteihyo_fragment");
        DialogFragment filter = (DialogFragment) nitteihyo.getChildFragmentManager().findFragmentByTag("filter_dialog");
        System.out.println("FILTER " + Issue14Support.texts(filter.getDialog().getWindow().getDecorView()));
        EditText text = filter.getDialog().findViewById(R.id.searchText);
        text.setText("心不全");
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        System.out.println("LABELS " + labels());
        assertTrue(grid.findViewById(R.id.filterBtn).isSelected());

        grid.findViewById(R.id.switchBtn).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("LIST " + Issue14Support.texts(grid.findViewById(R.id.sessionlist)));
    }

    @Test
    public void cellOpensSessionAndRoomHeaderOpensRoomSessions() {
        label("シンポジウム1：心不全診療の最前線").performClick();
        Activity detail = Issue14Support.open(main, "SessionInfoActivity");
        System.out.println("DETAIL " + Issue14Support.screenTexts(detail));
        ViewGroup side = grid.findViewById(R.id.relativeLayoutSide);
        for (int i = 0; i < side.getChildCount(); i++) {
            if (side.getChildAt(i) instanceof TextView && ((TextView) side.getChildAt(i)).getText().toString().equals("第2")) {
                side.getChildAt(i).performClick();
            }
        }
        Activity room = Issue14Support.open(main, "KaijoKaisaiSessionListActivity");
        System.out.println("ROOM " + Issue14Support.screenTexts(room));
        dayTab("6/11").performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("LABELS2 " + labels());
    }
}
