package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;

/** Steps shared by the home, program and list tests. */
final class ProgramSupport {

    private ProgramSupport() {
    }

    /** The html the home tab's WebView shows. */
    static String homePage(Activity main) {
        AppDriver.waitUntil(() -> main.findViewById(R.id.contentView) != null, 20);
        WebView web = main.findViewById(R.id.contentView);
        return Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Taps a link of the home page: the WebView hands it to the page's client. */
    static boolean tap(Activity main, String url) {
        WebView web = main.findViewById(R.id.contentView);
        boolean handled = Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        ShadowLooper.idleMainLooper();
        return handled;
    }

    /**
     * The Back key as the device sends it to this app (Back as keys): down, then up. An up that
     * follows a down the activity tracked, not one it used itself, goes back, as Activity.onKeyUp
     * does when the system's back callback is off (Robolectric has it on).
     */
    static void pressBack(Activity activity) {
        KeyEvent.DispatcherState state = new KeyEvent.DispatcherState();
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(activity, state, activity);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        if (!up.dispatch(activity, state, activity) && up.isTracking() && !up.isCanceled()) {
            activity.onBackPressed();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Opens the activity the app started last, whatever its class, checking its class name. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, String simpleName) {
        Intent intent = Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + simpleName, intent);
        assertNotNull("not an activity: " + intent, intent.getComponent());
        String name = intent.getComponent().getClassName();
        assertEquals(simpleName, name.substring(name.lastIndexOf('.') + 1));
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible texts under a view, list rows included, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row != null) {
                    collect(row, out);
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Sets what the app reads as now (Calendar.getInstance() and the event's days): the device's
     * time zone makes the local clock read hour:minute, and the meeting's three days (mst_nittei
     * 1-3) move to the local date daysAhead from today and the two after it in the event DB.
     * Returns the first day as yyyy-MM-dd. Test classes put the zone back with
     * {@link #keepsTimeZone()}.
     */
    static String setNow(Context context, int daysAhead, int hour, int minute) {
        // the event's own background work (data update, sync) is done with the dates first
        AppDriver.waitForBackgroundWork((android.app.Activity) context);
        long minutesOfDay = System.currentTimeMillis() / 60_000 % 1440;
        long offset = hour * 60 + minute - minutesOfDay;
        offset += offset > 720 ? -1440 : offset <= -720 ? 1440 : 0;
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60_000, "Meeting"));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        String first = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        SQLiteDatabase db = new MySQLiteOpenHelper(context).getWritableDatabase();
        for (int pk = 1; pk <= 3; pk++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            db.execSQL("UPDATE mst_nittei SET kaisaibi_naibu=?, kaisaibi_sort=? WHERE pk_mst_nittei=?",
                    new Object[] {new SimpleDateFormat("yyyy/M/d").format(day.getTime()),
                            new SimpleDateFormat("yyyyMMdd").format(day.getTime()), pk});
        }
        db.close();
        return first;
    }

    /** A rule that puts back the JVM's time zone after a test that used {@link #setNow}. */
    static TestRule keepsTimeZone() {
        return new ExternalResource() {
            private TimeZone zone;

            @Override
            protected void before() {
                zone = TimeZone.getDefault();
            }

            @Override
            protected void after() {
                TimeZone.setDefault(zone);
            }
        };
    }

    /** The scripts a WebView runs while the main looper moves on by the given time, in order. */
    static List<String> scriptsRun(WebView web, int millis) {
        List<String> out = new ArrayList<>();
        for (int t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            String script = Shadows.shadowOf(web).getLastEvaluatedJavascript();
            if (script != null && (out.isEmpty() || !script.equals(out.get(out.size() - 1)))) {
                out.add(script);
            }
        }
        return out;
    }

    /** Texts joined with "|", to look for a run of them. */
    static String join(List<String> texts) {
        return String.join("|", texts);
    }

    /** The visible texts of a whole screen. */
    static List<String> screenTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Taps the view of a screen that shows the text. */
    static void clickText(Activity activity, String text) {
        View view = MyListSupport.findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + screenTexts(activity), view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the screen shows the text. */
    static void waitForText(Activity activity, String text) {
        AppDriver.waitUntil(() -> screenTexts(activity).stream().anyMatch(t -> t.contains(text)), 20);
    }
}
