package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.R;

/** Steps shared by the home, program and list tests (issue 14). */
final class Issue14Support {

    private Issue14Support() {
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
     * The Back key: the activity sees the key first; a key it leaves to the system goes on to the
     * back dispatcher, as the system's back callback does on this SDK.
     */
    static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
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

    /** Texts joined with "|", to look for a run of them. */
    static String join(List<String> texts) {
        return String.join("|", texts);
    }

    /** The visible texts of a whole screen. */
    static List<String> screenTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Waits until the screen shows the text. */
    static void waitForText(Activity activity, String text) {
        AppDriver.waitUntil(() -> screenTexts(activity).stream().anyMatch(t -> t.contains(text)), 20);
    }
}
