package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;
import stubserver.StubServer;

/**
 * Steps shared by the e-poster, audio, luncheon and web page tests. Robolectric's
 * WebView loads nothing, so these steps play the browser: they fetch the page the app asked for
 * from the replacement server, fill in its form, and hand the link the page goes on to back to the
 * app's WebViewClient, as a real WebView would.
 */
final class MediaSupport {

    private MediaSupport() {
    }

    /** From the launcher: guest, download and open the sample event; the first-run intro is left unopened. */
    static MainActivity openEvent() {
        MainActivity main = AppDriver.openSampleEvent();
        WebView web = main.findViewById(R.id.contentView);
        AppDriver.waitUntil(() -> Shadows.shadowOf(web).getWebViewClient() != null, 10);
        while (Shadows.shadowOf(main.getApplication()).getNextStartedActivity() != null) {
            // IntroductionActivity, shown on the event's first launch
        }
        return main;
    }

    /**
     * Changes a value of the open event's settings in its DB, as the event's organisers do
     * through a data update.
     */
    static void eventSetting(Context context, String table, String column, Object value) {
        eventData(context, "UPDATE " + table + " SET " + column + "=?", value);
    }

    /** Changes the open event's data, as a data update from the event's server does. */
    static void eventData(Context context, String sql, Object... args) {
        SQLiteDatabase db = new MySQLiteOpenHelper(context).getWritableDatabase();
        try {
            db.execSQL(sql, args);
        } finally {
            db.close();
        }
    }

    /** Taps a link of the event's home page and opens the screen it starts. */
    static <T extends Activity> T tapHome(MainActivity main, String link, Class<T> expected) {
        WebView web = main.findViewById(R.id.contentView);
        assertTrue(link, Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        return AppDriver.next(main, expected);
    }

    /** A link followed in a WebView: the app's client decides, as the WebView asks it first. */
    static boolean follow(WebView web, String url) {
        boolean handled = Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        ShadowLooper.idleMainLooper();
        return handled;
    }

    /** The URL the app last asked a WebView to load. */
    static String loadedUrl(WebView web) {
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertNotNull("the WebView loaded no URL", url);
        return url;
    }

    /** GET of a page, as the WebView would load it. */
    static String fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                assertEquals(url, 200, c.getResponseCode());
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            throw new AssertionError(url, e);
        }
    }

    /** The page's (first) form submitted with its hidden values and the given fields: the URL the browser goes to. */
    static String submit(String page, String... fields) {
        Matcher form = Pattern.compile("<form action=\"([^\"]*)\"").matcher(page);
        assertTrue(page, form.find());
        Map<String, String> values = new LinkedHashMap<>();
        Matcher input = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
        while (input.find()) {
            values.put(input.group(1), unescape(input.group(2)));
        }
        for (int i = 0; i + 1 < fields.length; i += 2) {
            values.put(fields[i], fields[i + 1]);
        }
        StringBuilder b = new StringBuilder(unescape(form.group(1)));
        char sep = '?';
        for (Map.Entry<String, String> e : values.entrySet()) {
            b.append(sep).append(enc(e.getKey())).append('=').append(enc(e.getValue()));
            sep = '&';
        }
        return b.toString();
    }

    /** Where a page goes on to by itself (meta refresh), or null. */
    static String refresh(String page) {
        Matcher m = Pattern.compile("http-equiv=\"refresh\" content=\"0;url=([^\"]*)\"").matcher(page);
        return m.find() ? unescape(m.group(1)) : null;
    }

    /** The href of the page's first link that starts with the prefix. */
    static String link(String page, String prefix) {
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page);
        assertTrue(prefix + " in " + page, m.find());
        return unescape(m.group(1));
    }

    /**
     * Logs in on a name-card server page the app shows in its WebView: the test fetches the page,
     * submits the login form and follows where the server sends the browser.
     * @return the page's last step, as the app's client got it
     */
    static String nameCardLogin(WebView web, String loginId, String password) {
        String page = fetch(loadedUrl(web));
        String answer = fetch(submit(page, "loginId", loginId, "password", password));
        String next = refresh(answer);
        assertNotNull(answer, next);
        follow(web, next);
        return next;
    }

    /**
     * Logs in on a name-card server page that stays in the app's WebView (as the luncheon
     * seminar page does): the WebView goes on to the form's answer, which runs its script.
     * @return the page the login leads to
     */
    static String browseLogin(WebView web, String loginId, String password) {
        String next = submit(fetch(loadedUrl(web)), "loginId", loginId, "password", password);
        assertFalse(follow(web, next));
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        client.onPageStarted(web, next, null);
        String page = fetch(next);
        runScript(web, page);
        client.onPageFinished(web, next);
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** Runs the page's calls to the app's JavaScript bridge, Android.name('a', 'b', ...). */
    static void runScript(WebView web, String page) {
        Matcher call = Pattern.compile("<script>Android\\.(\\w+)\\(([^)]*)\\);</script>").matcher(page);
        while (call.find()) {
            Object bridge = Shadows.shadowOf(web).getJavascriptInterface("Android");
            List<String> args = new ArrayList<>();
            Matcher arg = Pattern.compile("'([^']*)'").matcher(call.group(2));
            while (arg.find()) {
                args.add(unescape(arg.group(1)));
            }
            for (Method m : bridge.getClass().getDeclaredMethods()) {
                if (m.getName().equals(call.group(1)) && m.getParameterCount() == args.size()) {
                    try {
                        m.setAccessible(true);
                        m.invoke(bridge, args.toArray());
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    /**
     * Plays the system's "save as" picker the app opens for a file: checks the proposed name and
     * answers with the file the user picks.
     */
    static void pickDocument(Activity caller, String proposedName, File picked) {
        Intent request = nextIntent(caller);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertEquals(proposedName, request.getStringExtra(Intent.EXTRA_TITLE));
        picked.getParentFile().mkdirs();
        picked.delete();
        Shadows.shadowOf(caller).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();
    }

    /** Answers "yes" to the confirmation the screen shows, once it shows the text. */
    static void confirm(FragmentActivity activity, String text) {
        AppDriver.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("confirm_dialog") != null, 10);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("confirm_dialog")).requireDialog();
        assertTrue(AppDriver.describe(dialog), AppDriver.describe(dialog).contains(text));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Another device's call to the name-card server's API (login, logout). */
    static String nameCardPost(String action, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(StubServer.baseUrl() + "/namecard/JSSM2027/" + action).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Submits a page's multipart form with a file the app handed to the WebView's file chooser, as
     * the WebView uploads it, and plays the app's script on the answer (#loginid, #rand to
     * Android.setLoginId).
     * @return the answer page
     */
    static String upload(WebView web, String page, Uri file, String... fields) {
        Matcher action = Pattern.compile("<form method=\"post\" enctype=\"multipart/form-data\" action=\"([^\"]*)\"").matcher(page);
        assertTrue(page, action.find());
        String url = URI.create(loadedUrl(web)).resolve(unescape(action.group(1))).toString();
        String boundary = "----upload" + System.nanoTime();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                        + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"" + file.getLastPathSegment()
                    + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(Files.readAllBytes(Paths.get(file.getPath())));
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            c.getOutputStream().write(body.toByteArray());
            String answer;
            try (InputStream in = c.getInputStream()) {
                answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
            client.onPageStarted(web, url, null);
            client.onPageFinished(web, url);
            Object bridge = Shadows.shadowOf(web).getJavascriptInterface("Android");
            Method setLoginId = bridge.getClass().getDeclaredMethod("setLoginId", String.class, String.class);
            setLoginId.setAccessible(true);
            setLoginId.invoke(bridge, hiddenValue(answer, "loginid"), hiddenValue(answer, "rand"));
            ShadowLooper.idleMainLooper();
            return answer;
        } catch (IOException | ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String hiddenValue(String page, String id) {
        Matcher m = Pattern.compile("id=\"" + id + "\" value=\"([^\"]*)\"").matcher(page);
        return m.find() ? unescape(m.group(1)) : "";
    }

    /** The adapter position whose row shows the text. */
    static int row(ListView list, String text) {
        AppDriver.waitUntil(() -> find(list, text) >= 0, 10);
        return find(list, text);
    }

    private static int find(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        if (a == null) {
            return -1;
        }
        for (int i = 0; i < a.getCount(); i++) {
            if (texts(a.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The row of a RecyclerView that shows the text, once the list shows it. */
    static View recyclerRow(RecyclerView list, String text) {
        View[] found = new View[1];
        AppDriver.waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 10);
        return found[0];
    }

    /**
     * Taps the text on the screen: the nearest view at or above the text that takes clicks, once
     * the text shows.
     */
    static void tapText(View root, String text) {
        TextView[] found = new TextView[1];
        AppDriver.waitUntil(() -> (found[0] = findText(root, text)) != null, 10);
        View v = found[0];
        while (!v.hasOnClickListeners()) {
            assertTrue("nothing to tap at " + text, v.getParent() instanceof View);
            v = (View) v.getParent();
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The next intent the app starts (another app's screen, such as the browser). */
    static Intent nextIntent(Activity from) {
        AppDriver.waitUntil(() -> Shadows.shadowOf(from.getApplication()).peekNextStartedActivity() != null, 20);
        return Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
    }

    /** The row view at an adapter position, laid out in the list. */
    static View rowView(ListView list, int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position, v);
        return v;
    }

    /** Types a password into the password dialog shown under the tag and taps OK. */
    static void enterPassword(FragmentActivity activity, String tag, String password) {
        AppDriver.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 10);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the alert a screen shows under its "alert_dialog" tag, once it shows. */
    static String alertText(FragmentActivity activity) {
        AppDriver.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("alert_dialog") != null, 10);
        ShadowLooper.idleMainLooper();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_dialog");
        return texts(f.requireDialog().getWindow().getDecorView());
    }

    /** Every text in a view tree, one a line. */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                b.append(texts(g.getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished + " did not finish", finished.isFinishing());
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    static <T extends Activity> T build(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
