package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.prineza.myschedule.commondb.CommonDBHelper;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.TagCheckListActivity;
import jp.co.prineza.myschedule.model.TagEditActivity;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import stubserver.StubServer;

/** Steps shared by the session detail and abstract tests. */
final class SessionAbstractSupport {

    private SessionAbstractSupport() {
    }

    /** Waits until the screen shows the text. */
    static String waitForText(Activity activity, String text) {
        long end = System.currentTimeMillis() + 10_000;
        while (!texts(activity.getWindow().getDecorView()).contains(text)) {
            assertTrue(text + " not in " + texts(activity.getWindow().getDecorView()), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.yield();
        }
        return texts(activity.getWindow().getDecorView());
    }

    /** From the launcher: guest, download and open the sample event; the first-run guide is left unopened. */
    static MainActivity openEvent() {
        MainActivity main = AppDriver.openSampleEvent();
        while (Shadows.shadowOf(main.getApplication()).getNextStartedActivity() != null) {
            // the event's first-run introduction
        }
        return main;
    }

    /** Program tab: taps the session's cell in the first day's grid. */
    static SessionInfoActivity openSession(MainActivity main, int pkTrnSession) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        List<View> cells = new ArrayList<>();
        AppDriver.waitUntil(() -> {
            cells.clear();
            find(main.getWindow().getDecorView(), v -> v instanceof TextView
                    && Integer.valueOf(pkTrnSession).equals(v.getTag()) && v.hasOnClickListeners(), cells);
            return !cells.isEmpty();
        }, 20);
        cells.get(0).performClick();
        return AppDriver.next(main, SessionInfoActivity.class);
    }

    /** The fragment of the page the pager shows. */
    static Fragment page(ViewPager pager) {
        ShadowLooper.idleMainLooper();
        return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
    }

    /** Swipes the pager to a page, as a fling would. */
    static Fragment swipe(ViewPager pager, int position) {
        pager.setCurrentItem(position, true);
        ShadowLooper.idleMainLooper();
        return page(pager);
    }

    /** The first WebView in a view tree. */
    static WebView webView(View root) {
        List<View> found = new ArrayList<>();
        find(root, v -> v instanceof WebView, found);
        assertTrue("no WebView", !found.isEmpty());
        return (WebView) found.get(0);
    }

    /** The HTML the page loaded. */
    static String html(WebView web) {
        assertNotNull("nothing loaded", Shadows.shadowOf(web).getLastLoadDataWithBaseURL());
        return Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Taps a link of the page (what the WebView asks its client about). */
    static boolean tapLink(WebView web, String url) {
        return Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Runs a page script's call to the app ("Android.name(args)"). */
    static void callPage(WebView web, String name, Object... args) {
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("Android");
        assertNotNull("no Android bridge", bridge);
        try {
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    m.invoke(bridge, args);
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no bridge method " + name);
    }

    /** Opens a screen's "+" menu and taps the row with this title (a sub-list row too, when given). */
    static void menu(Activity activity, int buttonId, String... titles) {
        activity.findViewById(buttonId).performClick();
        for (String title : titles) {
            ShadowLooper.idleMainLooper();
            PopupWindow popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
            assertNotNull("no popup", popup);
            row(popup, title).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** "on" or "off", the mark of a row of the "+" menu, or "" for none. */
    static String mark(Activity activity, int buttonId, String title) {
        activity.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        ViewGroup row = (ViewGroup) row(popup, title);
        popup.dismiss();
        View last = row.getChildAt(row.getChildCount() - 1);
        return last.getContentDescription() == null ? "" : last.getContentDescription().toString();
    }

    private static View row(PopupWindow popup, String title) {
        List<View> found = new ArrayList<>();
        find(popup.getContentView(), v -> v instanceof TextView && title.equals(((TextView) v).getText().toString()), found);
        assertTrue("no menu row " + title + " in " + texts(popup.getContentView()), !found.isEmpty());
        return (View) found.get(0).getParent();
    }

    /** The text of one of the app's Japanese strings in the language the event shows. */
    static String text(Context context, int jaId) {
        return context.getString(ResourceConverter.convertId(jaId));
    }

    /** A screen the app left returns its result to the screen that started it. */
    static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** "+" menu, tag: adds a new tag and ticks it for the item shown. */
    static void tag(Activity screen, int buttonId, String tagName) {
        menu(screen, buttonId, text(screen, R.string.ja_popupListTag));
        TagCheckListActivity tags = AppDriver.next(screen, TagCheckListActivity.class);
        tags.findViewById(R.id.headerrighticon).performClick();
        TagEditActivity edit = AppDriver.next(tags, TagEditActivity.class);
        ((EditText) edit.findViewById(R.id.tagName)).setText(tagName);
        edit.findViewById(R.id.save).performClick();
        returnResult(edit, tags);
        ListView tagList = tags.findViewById(R.id.tagList);
        View row = tagList.getAdapter().getView(0, null, tagList);
        assertEquals(tagName, ((TextView) row.findViewById(androidx.loader.R.id.text)).getText().toString());
        ((CheckBox) row.findViewById(androidx.appcompat.R.id.checkbox)).setChecked(true);
        tags.findViewById(R.id.save).performClick();
        returnResult(tags, screen);
    }

    /** Types a password into the password dialog showing and taps OK. */
    static void enterPassword(String password) {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no password dialog", dialog != null && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editText)).setText(password);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the dialog showing, or null when none shows. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : null;
    }

    /** My List tab: the count shown beside a row, and taps the row. */
    static String myListCount(MainActivity main, String rowTitle, boolean tap) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        ShadowLooper.idleMainLooper();
        ListView list = main.findViewById(R.id.menulist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            @SuppressWarnings("unchecked")
            Map<String, Object> row = (Map<String, Object>) list.getAdapter().getItem(i);
            if (rowTitle.equals(row.get("text"))) {
                if (tap) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
                return String.valueOf(row.get("text2"));
            }
        }
        throw new AssertionError("no My List row " + rowTitle);
    }

    /** Every text in a view tree, one a line. */
    static String texts(View v) {
        List<View> found = new ArrayList<>();
        find(v, x -> x instanceof TextView && x.isShown(), found);
        StringBuilder b = new StringBuilder();
        for (View t : found) {
            b.append(((TextView) t).getText()).append('\n');
        }
        return b.toString();
    }

    interface Match {
        boolean test(View v);
    }

    static void find(View v, Match match, List<View> out) {
        if (match.test(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), match, out);
            }
        }
    }
}
