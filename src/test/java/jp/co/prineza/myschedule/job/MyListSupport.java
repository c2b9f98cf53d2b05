package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.prineza.myschedule.commondb.CommonDBHelper;
import jp.co.prineza.myschedule.model.EventListActivity;
import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.R;
import stubserver.StubServer;

/** Steps shared by the schedule, My List and sync tests. */
final class MyListSupport {

    static final String EMAIL = "test@example.com";
    static final String PASSWORD = "password";
    static final String UID = "10001";
    /** The sample event's society path, under which the server keeps synced items. */
    static final String GAKKAI = "jssm";

    private MyListSupport() {
    }

    /** From the launcher: log in with the sample account, download and open the sample event. */
    static MainActivity openSampleEventSignedIn() {
        LoginActivity login = AppDriver.startToLogin();
        // The form's listeners are set once its first layout has happened.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) login.findViewById(R.id.mailAddress)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        AppDriver.waitUntil(login::isFinishing, 30);
        EventListActivity list = AppDriver.next(login, EventListActivity.class);
        AppDriver.download(AppDriver.searchEvents(list, "sample"));
        return AppDriver.openFirstEvent(AppDriver.next(list, EventListActivity.class));
    }

    /** Items the user keeps on the server, as another device of theirs synced them. */
    static void onServer(String array, Object... keyValues) {
        Map<String, Object> item = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            item.put((String) keyValues[i], keyValues[i + 1]);
        }
        item.put("last_modified", "2025/06/01 10:00:00");
        item.put("deleted", 0);
        StubServer.store().syncItems(GAKKAI, UID).computeIfAbsent(array, k -> new ArrayList<>()).add(item);
    }

    /** Shows the My List tab; returns its menu once the row shows the text. */
    static ListView myList(MainActivity main, int row, String text) {
        clearStarted(main.getApplication());
        int before = syncs();
        selectTab(main, MainActivity.NITTEIHYO_TAB_POSITION);
        selectTab(main, MainActivity.MYLIST_TAB_POSITION);
        ListView list = main.getSupportFragmentManager().findFragmentByTag("mylist_fragment").getView()
                .findViewById(R.id.menulist);
        // Showing My List updates the event data and syncs.
        waitForSync(before);
        AppDriver.waitUntil(() -> row(list, row).equals(text), 20);
        return list;
    }

    /** The device loses its network; the returned step brings it back. */
    static Runnable offline() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.Network network = cm.getActiveNetwork();
        android.net.NetworkCapabilities online = cm.getNetworkCapabilities(network);
        Shadows.shadowOf(cm).setNetworkCapabilities(network, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance());
        return () -> Shadows.shadowOf(cm).setNetworkCapabilities(network, online);
    }

    /** How many syncs the server has answered. */
    static int syncs() {
        return (int) StubServer.store().requests().stream().filter(r -> r.endsWith("/sync_data")).count();
    }

    /** Waits until the server answered another sync and its progress dialog has gone. */
    static void waitForSync(int before) {
        AppDriver.waitUntil(() -> syncs() > before && (org.robolectric.shadows.ShadowDialog.getLatestDialog() == null
                || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()), 30);
    }

    /** Taps a row of a list view and sets up the screen it starts. */
    static <T extends Activity> T tapRow(Activity from, ListView list, int row, Class<T> cls) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        ShadowLooper.idleMainLooper();
        return AppDriver.next(from, cls);
    }

    /** A row's texts joined by '|'. */
    static String row(ListView list, int row) {
        return texts(list.getAdapter().getView(row, null, list)).replace('\n', '|');
    }

    /** Every row of a list view, one a line. */
    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(row(list, i)).append('\n');
        }
        return b.toString();
    }

    /** Picks the n-th row of the list the latest dialog shows. */
    static void pickAt(int n) {
        ShadowLooper.idleMainLooper();
        ListView list = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
        ShadowLooper.idleMainLooper();
    }

    /** A screen that finished hands its result to the screen that started it. */
    static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Taps the positive button of the alert dialog showing. */
    static void yes() {
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a tab of the event's main screen. */
    static void selectTab(MainActivity main, int position) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(position).select();
        ShadowLooper.idleMainLooper();
    }

    /** Drops the screens started so far (the first-run introduction and the like). */
    static void clearStarted(Application app) {
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
            // not wanted
        }
    }

    /** The intent the app started for the given screen, skipping others started meanwhile. */
    static Intent started(Application app, Class<? extends Activity> cls) {
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** Every shown text in a view tree, one a line. */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            return t == null || t.length() == 0 ? "" : t + "\n";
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

    /** The first view of a class in a view tree. */
    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the positive button of the confirmation the screen shows under "confirm_dialog". */
    static void confirm(androidx.fragment.app.FragmentActivity activity) {
        AppDriver.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("confirm_dialog") != null, 10);
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment f = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("confirm_dialog");
        ((androidx.appcompat.app.AlertDialog) f.requireDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Uninstalls the app and installs it again: its files, databases and preferences are gone and
     * the process starts afresh. The device's calendar stays.
     */
    static void reinstall() throws Exception {
        MyScheduleApplication app = (MyScheduleApplication) RuntimeEnvironment.getApplication();
        AppDriver.endProcess();
        ShadowLooper.idleMainLooper();
        app.executor = java.util.concurrent.Executors.newFixedThreadPool(4);
        CommonDBHelper.release();
        Field openCounter = CommonDBHelper.class.getDeclaredField("mOpenCounter");
        openCounter.setAccessible(true);
        openCounter.setInt(null, 0);
        java.io.File data = app.getFilesDir().getParentFile();
        java.io.File[] prefs = new java.io.File(data, "shared_prefs").listFiles();
        for (java.io.File f : prefs == null ? new java.io.File[0] : prefs) {
            app.getSharedPreferences(f.getName().replace(".xml", ""), 0).edit().clear().commit();
        }
        for (String dir : new String[] {"files", "databases", "cache"}) {
            deleteTree(new java.io.File(data, dir));
        }
        clearStarted(app);
    }

    private static void deleteTree(java.io.File f) {
        java.io.File[] children = f.listFiles();
        if (children != null) {
            for (java.io.File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** Taps the row of the last popup menu that shows this text. */
    static void tapPopup(String text) {
        ShadowLooper.idleMainLooper();
        android.widget.PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup", popup != null && popup.isShowing());
        View row = findText(popup.getContentView(), text);
        assertTrue("no popup row " + text + " in " + texts(popup.getContentView()), row != null);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The view showing exactly this text. */
    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The session detail page on screen. */
    static androidx.fragment.app.Fragment currentPage(androidx.fragment.app.FragmentActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isMenuVisible() && f.getView() != null) {
                return f;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Opens a session's detail page, as a tap in the program does, and taps its bookmark button. */
    static jp.co.prineza.myschedule.model.SessionInfoActivity bookmarkSession(Activity from, int session) {
        jp.co.prineza.myschedule.model.SessionInfoActivity info = open(
                jp.co.prineza.myschedule.model.SessionInfoActivity.class,
                jp.co.prineza.myschedule.model.SessionInfoActivity.createIntent(from, Integer.toString(session)));
        ShadowLooper.idleMainLooper();
        currentPage(info).getView().findViewById(R.id.mylistbutton).performClick();
        ShadowLooper.idleMainLooper();
        return info;
    }

    /** Picks a row of the list a dialog shows. */
    static void pickInDialog(android.app.Dialog dialog, String text) {
        android.widget.ListView list = find(dialog.getWindow().getDecorView(), android.widget.ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + texts(list));
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The device's calendar, as the host's calendar provider keeps it: one calendar the user owns.
     * Granting the calendar permission is the user's answer to the system prompt.
     */
    static DeviceCalendar installDeviceCalendar(boolean granted) {
        if (granted) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        }
        return Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
    }

    /** Plays the system calendar provider (calendars, events, reminders) over an in-memory DB. */
    public static class DeviceCalendar extends ContentProvider {
        static final String NAME = "My calendar";
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT,"
                    + " calendar_access_level INTEGER)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                    + " eventLocation TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, hasAlarm INTEGER,"
                    + " eventTimezone TEXT, deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, method INTEGER,"
                    + " minutes INTEGER)");
            // Deleting an event deletes its reminders, as the provider does.
            db.execSQL("CREATE TRIGGER event_gone AFTER DELETE ON events BEGIN"
                    + " DELETE FROM reminders WHERE event_id=old._id; END");
            db.execSQL("INSERT INTO calendars VALUES (1, 'Holidays', 200)");
            db.execSQL("INSERT INTO calendars VALUES (2, ?, 700)", new Object[] {NAME});
            return true;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().get(0);
        }

        private static String where(Uri uri, String selection) {
            if (uri.getPathSegments().size() < 2) {
                return selection;
            }
            String id = "_id=" + Long.parseLong(uri.getLastPathSegment());
            return selection == null ? id : id + " AND (" + selection + ")";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /** The events in the calendar: title, location, start, end and reminder minutes. */
        List<String> events() {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm");
            List<String> l = new ArrayList<>();
            try (Cursor c = db.rawQuery("SELECT e.title, e.eventLocation, e.dtstart, e.dtend,"
                    + " group_concat(r.minutes) FROM events e LEFT JOIN reminders r ON r.event_id=e._id"
                    + " WHERE e.deleted=0 GROUP BY e._id ORDER BY e._id", null)) {
                while (c.moveToNext()) {
                    l.add(c.getString(0) + "|" + c.getString(1) + "|" + f.format(new java.util.Date(c.getLong(2)))
                            + "|" + f.format(new java.util.Date(c.getLong(3))) + "|" + c.getString(4));
                }
            }
            return l;
        }
    }
}
