package jp.co.prineza.myschedule.job;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import jp.co.prineza.myschedule.model.EventListActivity;
import jp.co.prineza.myschedule.model.EventSearchListActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.R;

/** Steps shared by the category list and search tests. */
final class CategorySearchSupport {

    private CategorySearchSupport() {
    }

    /** Waits for the app to start a screen and opens it (by its simple class name). */
    static <T extends Activity> T next(Activity from, String simpleName) {
        AppDriver.waitUntil(() -> Shadows.shadowOf(from.getApplication()).peekNextStartedActivity() != null, 20);
        return ProgramSupport.open(from, simpleName);
    }

    /** Taps a link of the event's home page and opens the screen it starts. */
    static <T extends Activity> T tapHome(MainActivity main, String url, String simpleName) {
        ProgramSupport.tap(main, url);
        return next(main, simpleName);
    }

    /** Types a keyword into the search box shown and taps the search button. */
    static void search(Activity screen, String keyword) {
        AppDriver.waitUntil(() -> screen.findViewById(R.id.keyword) != null, 10);
        ((EditText) screen.findViewById(R.id.keyword)).setText(keyword);
        screen.findViewById(R.id.searchButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts the search result list shows (category, count, ...). */
    static String results(Activity screen) {
        return ProgramSupport.join(ProgramSupport.texts(screen.findViewById(R.id.listView)));
    }

    /** Waits for the text and taps it: a list row, or the clickable view around the text. */
    static void tapText(Activity screen, String text) {
        ProgramSupport.waitForText(screen, text);
        if (!tap(screen.getWindow().getDecorView(), text)) {
            throw new AssertionError("nothing to tap for " + text);
        }
        ShadowLooper.idleMainLooper();
    }

    private static boolean tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (list.getAdapter().isEnabled(i) && ProgramSupport.texts(row).contains(text)) {
                    return list.performItemClick(row, i, list.getAdapter().getItemId(i));
                }
            }
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** From the launcher: guest, download and open the second event, a paper event. */
    static MainActivity openPaperEvent() {
        EventListActivity list = AppDriver.startAsGuest();
        EventSearchListActivity search = AppDriver.searchEvents(list, "JSEE2027");
        AppDriver.download(search);
        MainActivity main = AppDriver.openFirstEvent(AppDriver.next(search, EventListActivity.class));
        ProgramSupport.homePage(main);
        // the event's data update, sync and home page requests hold its DB while they run
        AppDriver.waitForBackgroundWork(main);
        Shadows.shadowOf(main.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** From the launcher: the sample event on its home tab, the first-run introduction left unopened. */
    static MainActivity openSampleEvent() {
        MainActivity main = AppDriver.openSampleEvent();
        ProgramSupport.homePage(main);
        Shadows.shadowOf(main.getApplication()).clearNextStartedActivities();
        return main;
    }
}
