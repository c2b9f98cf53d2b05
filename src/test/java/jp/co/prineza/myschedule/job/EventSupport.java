package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.prineza.myschedule.commondb.CommonDBHelper;
import jp.co.prineza.myschedule.model.ContainerSettingListActivity;
import jp.co.prineza.myschedule.model.EventListActivity;
import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SplashActivity;
import stubserver.StubServer;

/** Steps shared by the event and container tests. */
final class EventSupport {

    static final String EMAIL = "test@example.com";
    static final String PASSWORD = "password";
    static final String UID = "10001";

    private EventSupport() {
    }

    /** From the launcher, signs in with the stored account and reaches the event list. */
    static EventListActivity signIn() {
        LoginActivity login = AppDriver.startToLogin();
        // The form's listeners are set once its first layout has happened.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) login.findViewById(R.id.mailAddress)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        return AppDriver.next(login, EventListActivity.class);
    }

    /** The app is started again from the launcher by a user already known: it goes on to the event list. */
    static EventListActivity restart() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 10 && !splash.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        LoginActivity login = AppDriver.next(splash, LoginActivity.class);
        return AppDriver.next(login, EventListActivity.class);
    }

    /** The header icon of the event list opens the container settings. */
    static ContainerSettingListActivity settings(EventListActivity list) {
        list.findViewById(R.id.headerlefticon).performClick();
        return AppDriver.next(list, ContainerSettingListActivity.class);
    }

    /** The next screen the app started (a browser, a mail app, ...), system permission prompts left aside. */
    static Intent started(Activity from) {
        Intent intent;
        do {
            intent = Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
            assertNotNull("nothing started", intent);
        } while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** Forgets the activities started so far (e.g. the event's first-run guide). */
    static void drainStarted(Activity from) {
        while (Shadows.shadowOf(from.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Waits for a dialog to show and returns it. */
    static Dialog dialog() {
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30);
        return ShadowDialog.getLatestDialog();
    }

    /** Every text in a view tree. */
    static String texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return String.join("\n", out);
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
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
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** How many requests for this path the server has seen. */
    static long requests(String path) {
        return StubServer.store().requests().stream().filter(r -> r.contains(path)).count();
    }
}
