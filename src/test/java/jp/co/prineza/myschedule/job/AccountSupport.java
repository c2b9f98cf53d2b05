package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.prineza.myschedule.commondb.CommonDBHelper;
import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SplashActivity;
import stubserver.StubServer;

/** Steps shared by the sign-in and account tests. */
final class AccountSupport {

    static final String EMAIL = "test@example.com";
    static final String PASSWORD = "password";
    static final String UID = "10001";

    private AccountSupport() {
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity the app started last, created and resumed. */
    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        Intent intent = Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(expected, intent).setup();
        ShadowLooper.idleMainLooper();
        return c;
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) {
        return nextController(from, expected).get();
    }

    /** Launches SplashActivity and lets its timers open the login screen. */
    static LoginActivity startToLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 10 && !splash.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        return nextLogin(splash);
    }

    /** The login screen the app started last, once its form is set up. */
    static LoginActivity nextLogin(Activity from) {
        LoginActivity login = next(from, LoginActivity.class);
        // The form's listeners are set once its first layout has happened.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return login;
    }

    /** The UI was hidden (the system trims memory) and the screen comes back to the foreground. */
    static void backToForeground(ActivityController<?> screen) {
        screen.pause().stop();
        screen.get().getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        screen.restart().start().resume();
    }

    /** Lets an answer already on its way from the server arrive and be handled. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void type(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.mailAddress)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
    }

    /** Types the credentials, taps Login and waits until the login screen closes. */
    static void login(LoginActivity login, String email, String password) {
        type(login, email, password);
        login.findViewById(R.id.loginBtn).performClick();
        waitUntil(login::isFinishing);
    }

    /** The texts of the alert a container screen shows under its "alert_dialog" tag, once it shows. */
    static String alertText(FragmentActivity activity) {
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("alert_dialog") != null);
        ShadowLooper.idleMainLooper();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_dialog");
        return texts(f.requireDialog().getWindow().getDecorView());
    }

    /** Every text in a view tree, one a line. */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                b.append(texts(g.getChildAt(i)));
            }
        }
        return b.toString();
    }

    /**
     * Plays a WebView page: fetches it, submits its form with these fields (a GET, as the page's
     * form does) and returns the app-scheme link the answer page goes on to.
     */
    static String submitForm(String pageUrl, String query) throws IOException {
        Matcher form = Pattern.compile("<form action=\"([^\"]*)\"").matcher(http(pageUrl, null));
        assertTrue("no form on " + pageUrl, form.find());
        String answer = http(URI.create(pageUrl).resolve(form.group(1)) + "?" + query, null);
        Matcher next = Pattern.compile("id=\"next\" href=\"([^\"]*)\"").matcher(answer);
        assertTrue(answer, next.find());
        return next.group(1).replace("&amp;", "&");
    }

    /** A GET, or a form POST when a body is given, to the replacement server. */
    static String http(String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** How many requests for this path the server has seen. */
    static long requests(String path) {
        return StubServer.store().requests().stream().filter(r -> r.contains(path)).count();
    }
}
