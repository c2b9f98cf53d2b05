package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;

/** Steps shared by the exhibitor, venue and notice tests. */
final class ExhibitorVenueSupport {

    private ExhibitorVenueSupport() {
    }

    /** From the launcher, as a guest, to the sample event's home page; the first-run guide is left aside. */
    static MainActivity openEvent() {
        MainActivity main = AppDriver.openSampleEvent();
        AppDriver.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("home_fragment") != null, 20);
        Shadows.shadowOf(main.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** Taps a link of the event's home page and returns the screen it opens. */
    static <T extends Activity> T tapHome(MainActivity main, String url, Class<T> expected) {
        WebView home = main.findViewById(R.id.contentView);
        assertTrue(url, link(home, url));
        return AppDriver.next(main, expected);
    }

    /** A link tapped in a page: the app's WebView client decides what happens. */
    static boolean link(WebView view, String url) {
        return Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** Like AppDriver.next, keeping the screen's controller to take it through its life cycle. */
    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        AppDriver.waitUntil(() -> Shadows.shadowOf(from.getApplication()).peekNextStartedActivity() != null, 30);
        Intent intent = Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
        assertNotNull("not an activity of the app: " + intent, intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /**
     * The person comes back to a screen from one that has closed: the screen was covered, gets the
     * closed one's result and comes to the front again.
     */
    static void returnFrom(Activity closed, ActivityController<?> to) {
        assertTrue(closed.isFinishing());
        to.pause().stop();
        Shadows.shadowOf(to.get()).receiveResult(closed.getIntent(), Shadows.shadowOf(closed).getResultCode(),
                Shadows.shadowOf(closed).getResultIntent());
        to.restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Starts the screen the app launched last, without waiting. */
    static <T extends Activity> T started(Activity from, Class<T> expected) {
        Intent intent = Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The intent the app started last (a browser, a mail app, a viewer ...). */
    static Intent lastStarted(Activity from) {
        AppDriver.waitUntil(() -> Shadows.shadowOf(from.getApplication()).peekNextStartedActivity() != null, 10);
        return Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
    }

    /** The rows a menu screen (a ListView of icon and text rows) lists. */
    static List<String> menuRows(Activity a) {
        ListView list = a.findViewById(R.id.contentList);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString());
        }
        return l;
    }

    /** Taps the row with this text in a menu screen. */
    static void tapMenuRow(Activity a, String text) {
        ListView list = a.findViewById(R.id.contentList);
        int i = menuRows(a).indexOf(text);
        assertTrue("no row " + text, i >= 0);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        ShadowLooper.idleMainLooper();
    }

    /** Whether the screen asked the system for the location permission. */
    static boolean askedLocation(Activity a) {
        ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest r = Shadows.shadowOf(a).getLastRequestedPermission();
        return r != null && java.util.Arrays.asList(r.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The person allows the location permission the screen asked for. */
    static void grantLocation(Activity a) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest r = Shadows.shadowOf(a).getLastRequestedPermission();
        Shadows.shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        int[] granted = new int[r.requestedPermissions.length];
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
        ShadowLooper.idleMainLooper();
    }

    /** The texts shown on screen, one a line. */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) {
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

    static String texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The first WebView in a screen, or null. */
    static WebView webView(Activity a) {
        return MyListSupport.find(a.getWindow().getDecorView(), WebView.class);
    }

    /** The html a WebView shows: the data it was given, or the page of the URL it loaded. */
    static String page(WebView view) {
        ShadowWebView s = Shadows.shadowOf(view);
        if (s.getLastLoadDataWithBaseURL() != null) {
            return s.getLastLoadDataWithBaseURL().data;
        }
        if (s.getLastLoadData() != null) {
            return s.getLastLoadData().data;
        }
        return get(s.getLastLoadedUrl());
    }

    /** Runs the event DB SQL the event's package or data update would carry. */
    static void eventSql(Activity a, String sql, Object... args) {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(a.getApplicationContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql, args);
        helper.close();
    }

    /** A value read from the event DB. */
    static String eventValue(Activity a, String sql, String... args) {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(a.getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            helper.close();
        }
    }

    /** The dialog showing now. */
    static Dialog dialog() {
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", d != null && d.isShowing());
        return d;
    }

    /** Taps the item with this text in the list dialog showing. */
    static void dialogItem(String text) {
        AlertDialog d = (AlertDialog) dialog();
        ListView list = d.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no item " + text + " in " + AppDriver.describe(d));
    }

    /** Taps OK on the message showing; returns what it said. */
    static String ok() {
        Dialog d = dialog();
        String said = AppDriver.describe(d);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return said;
    }

    /** Types into the password dialog showing (its only text field) and taps OK. */
    static void enterPassword(String password) {
        Dialog d = dialog();
        EditText edit = editText(d.getWindow().getDecorView());
        assertNotNull("no password field in " + AppDriver.describe(d), edit);
        edit.setText(password);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = editText(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * The device's calendar provider with one calendar the user owns, and the calendar permission
     * the user granted.
     */
    static void deviceCalendar() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
    }

    /** Plays the system calendar provider: its calendars (one owned by the user); events it is given are numbered. */
    public static class DeviceCalendar extends ContentProvider {
        private long lastId;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.getPathSegments().get(0).equals("calendars")) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = CalendarContract.Calendars._ID.equals(projection[i]) ? (Object) 1
                            : CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL.equals(projection[i]) ? (Object) 700 : "My calendar";
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, ++lastId);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    // ---- web pages of the replacement server, as a person fills them in

    static String get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(url, e);
        }
    }

    /** Fills in the page's form (its hidden fields kept) and sends it; returns the answer page. */
    static String submit(String page, String... nameValues) {
        Matcher action = Pattern.compile("<form action=\"([^\"]*)\"").matcher(page);
        assertTrue("no form in " + page, action.find());
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(page);
        while (hidden.find()) {
            fields.put(hidden.group(1), unescape(hidden.group(2)));
        }
        for (int i = 0; i < nameValues.length; i += 2) {
            fields.put(nameValues[i], nameValues[i + 1]);
        }
        StringBuilder q = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            q.append(q.length() == 0 ? "?" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return get(unescape(action.group(1)) + q);
    }

    /** The name-card server's login page a screen shows, filled in and sent; returns the page that follows. */
    static String webIdLogin(Activity screen, String loginId, String password) {
        String url = Shadows.shadowOf(webView(screen)).getLastLoadedUrl();
        assertNotNull("no login page", url);
        return submit(get(url), "loginId", loginId, "password", password);
    }

    /** The app link a server page goes on to, or null. */
    static String nextLink(String page) {
        Matcher m = Pattern.compile("<a id=\"next\" href=\"([^\"]*)\"").matcher(page);
        return m.find() ? unescape(m.group(1)) : null;
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'").replace("&amp;", "&");
    }

    // ---- the map host

    /**
     * A GoogleMap whose host records what the app draws: markers, camera moves and the
     * my-location layer. The Maps SDK's factories are set up as the SDK does once it is loaded.
     */
    static final class FakeMap {
        final List<MarkerOptions> markers = new ArrayList<>();
        final List<Object> cameraMoves = new ArrayList<>();
        Object markerClickListener;
        Boolean myLocation;
        final GoogleMap map;

        FakeMap() {
            BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zzk.class,
                    (m, args) -> ObjectWrapper.wrap(args == null ? m.getName() : args[0])));
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (m, args) -> ObjectWrapper.wrap(args)));
            IUiSettingsDelegate ui = proxy(IUiSettingsDelegate.class, (m, args) -> null);
            map = new GoogleMap(proxy(IGoogleMapDelegate.class, (m, args) -> {
                switch (m.getName()) {
                    case "addMarker":
                        MarkerOptions o = (MarkerOptions) args[0];
                        markers.add(o);
                        String id = "m" + markers.size();
                        return proxy(com.google.android.gms.internal.maps.zzaj.class,
                                (mm, a) -> mm.getReturnType() == String.class ? id
                                        : mm.getReturnType() == LatLng.class ? o.getPosition() : null);
                    case "moveCamera":
                        cameraMoves.add(ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0]));
                        return null;
                    case "getUiSettings":
                        return ui;
                    case "setOnMarkerClickListener":
                        markerClickListener = args[0];
                        return null;
                    case "setMyLocationEnabled":
                        myLocation = (Boolean) args[0];
                        return null;
                    default:
                        return null;
                }
            }));
        }

        /** The person taps the n-th marker drawn (0-based). */
        void tapMarker(int n) {
            MarkerOptions o = markers.get(n);
            Object marker = proxy(com.google.android.gms.internal.maps.zzaj.class,
                    (mm, a) -> mm.getReturnType() == String.class ? "m" + (n + 1)
                            : mm.getReturnType() == LatLng.class ? o.getPosition() : null);
            for (Method m : markerClickListener.getClass().getMethods()) {
                if (m.getParameterCount() == 1
                        && m.getParameterTypes()[0] == com.google.android.gms.internal.maps.zzaj.class) {
                    try {
                        m.setAccessible(true);
                        m.invoke(markerClickListener, marker);
                        return;
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            throw new AssertionError("no marker click listener");
        }

        List<String> titles() {
            List<String> l = new ArrayList<>();
            for (MarkerOptions o : markers) {
                l.add(o.getTitle());
            }
            return l;
        }
    }

    interface Answer {
        Object answer(Method m, Object[] args) throws Throwable;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals":
                        return p == args[0];
                    case "hashCode":
                        return System.identityHashCode(p);
                    default:
                        return type.getSimpleName();
                }
            }
            Object r = answer.answer(m, args);
            if (r == null && m.getReturnType().isPrimitive()) {
                Class<?> t = m.getReturnType();
                return t == boolean.class ? (Object) false : t == void.class ? null : t == float.class ? (Object) 0f
                        : t == double.class ? (Object) 0d : t == long.class ? (Object) 0L : (Object) 0;
            }
            return r;
        });
    }
}
