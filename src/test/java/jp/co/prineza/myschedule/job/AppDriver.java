package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.co.prineza.myschedule.commondb.CommonDBHelper;
import jp.co.prineza.myschedule.model.EventListActivity;
import jp.co.prineza.myschedule.model.EventSearchListActivity;
import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SplashActivity;
import stubserver.StubServer;

/**
 * Drives the app from its launcher as a person would: splash, login or guest, event search,
 * download and opening of the replacement server's sample event. Test classes using it run with
 * {@code @GraphicsMode(NATIVE)}, which the splash's pre-draw listener needs.
 */
public final class AppDriver {

    public static final String SAMPLE_EVENT = "JSSM2027";

    private AppDriver() {
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    public static void waitUntil(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; last dialog: " + describe(ShadowDialog.getLatestDialog()),
                    System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until no background work of the app is running or queued (its executor, and threads in
     * the app's code), and their answers are handled on the main looper.
     */
    public static void waitForBackgroundWork(Activity activity) {
        java.util.concurrent.ThreadPoolExecutor executor = (java.util.concurrent.ThreadPoolExecutor)
                ((MyScheduleApplication) activity.getApplication()).executor;
        for (int settled = 0; settled < 2; settled++) {
            waitUntil(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty() && appThreads().isEmpty(), 30);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Keeps the app's four worker threads waiting until the returned latch is counted down. */
    public static CountDownLatch holdWorkers(Activity activity) {
        CountDownLatch hold = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            ((MyScheduleApplication) activity.getApplication()).executor.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        return hold;
    }

    /** Threads other than the test's that are running the app's code. */
    private static java.util.List<Thread> appThreads() {
        java.util.List<Thread> threads = new java.util.ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (t.getKey() != Thread.currentThread() && e.getClassName().startsWith("jp.co.prineza.")) {
                    threads.add(t.getKey());
                    break;
                }
            }
        }
        return threads;
    }

    /** The texts a dialog shows, for failure messages. */
    public static String describe(Dialog dialog) {
        if (dialog == null) {
            return "none";
        }
        java.util.List<String> texts = new java.util.ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return (dialog.isShowing() ? "showing " : "closed ") + texts;
    }

    private static void collectTexts(View view, java.util.List<String> texts) {
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Waits for the app to start the expected activity, then creates and resumes it. The system's
     * permission prompts on the way are left unanswered.
     */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitUntil(() -> {
            Intent intent = Shadows.shadowOf(from.getApplication()).peekNextStartedActivity();
            if (intent != null && intent.getComponent() == null
                    && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
                return false;
            }
            return intent != null;
        }, 30);
        Intent intent = Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
        assertNotNull("not an activity of the app: " + intent, intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Each test is one run of the app's process against the stored server data. The process ends
     * with the test, before Robolectric clears the main looper, so neither its background work nor
     * the answers that work posts reach the next test's server, databases or screens.
     */
    public static TestRule process() {
        return new ExternalResource() {
            @Override
            protected void before() {
                freshStart();
            }

            @Override
            protected void after() {
                endProcess();
            }
        };
    }

    private static void freshStart() {
        StubServer.start();
        StubServer.reset();
        resetProcessState();
    }

    /** The test's process ends: its executor stops and threads still in the app's code finish. */
    public static void endProcess() {
        MyScheduleApplication app = (MyScheduleApplication) RuntimeEnvironment.getApplication();
        try {
            // Work the app queued would otherwise start after its process ended.
            if (androidx.work.impl.WorkManagerImpl.isInitialized()) {
                androidx.work.WorkManager.getInstance(app).cancelAllWork().getResult().get(10, TimeUnit.SECONDS);
            }
            app.executor.shutdown();
            app.executor.awaitTermination(30, TimeUnit.SECONDS);
            // and so do the threads those start
            long end = System.currentTimeMillis() + 30_000;
            for (java.util.List<Thread> threads; !(threads = appThreads()).isEmpty() && System.currentTimeMillis() < end; ) {
                threads.get(0).join(1_000);
            }
        } catch (InterruptedException | java.util.concurrent.ExecutionException
                | java.util.concurrent.TimeoutException e) {
            throw new AssertionError(e);
        }
    }

    /** A new process: the container DB's helper starts unopened, library singletons hold this app. */
    private static void resetProcessState() {
        try {
            java.lang.reflect.Field counter = CommonDBHelper.class.getDeclaredField("mOpenCounter");
            counter.setAccessible(true);
            counter.setInt(null, 0);
            java.lang.reflect.Field factory = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class
                    .getDeclaredField("_instance");
            factory.setAccessible(true);
            factory.set(null, null);
            // androidx's FileProvider caches the roots it resolved, while each test has new app dirs
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        CommonDBHelper.release();
    }

    /**
     * Plays the host's part that Robolectric leaves out when a test starts the app's process:
     * Android creates the manifest's content providers (androidx.startup's starts WorkManager,
     * Firebase's starts FirebaseApp).
     */
    public static void startProviders() {
        resetProcessState();
        Application app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty() || FirebaseApp.getInstance().getApplicationContext() != app) {
            FirebaseApp.clearInstancesForTest();
            Robolectric.setupContentProvider(FirebaseInitProvider.class,
                    "jp.co.prineza.myschedule.model.firebaseinitprovider");
        }
        // and androidx.startup starts WorkManager again, for this app
        try {
            if (androidx.work.impl.WorkManagerImpl.isInitialized() && androidx.work.impl.WorkManagerImpl.getInstance()
                    .getApplicationContext() == RuntimeEnvironment.getApplication()) {
                return;
            }
            for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
                java.lang.reflect.Field instance = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
                instance.setAccessible(true);
                instance.set(null, null);
            }
            java.lang.reflect.Field startup = androidx.startup.AppInitializer.class.getDeclaredField("sInstance");
            startup.setAccessible(true);
            startup.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Robolectric.setupContentProvider(InitializationProvider.class,
                "jp.co.prineza.myschedule.model.androidx-startup");
    }

    /** Launches SplashActivity and lets its timers open the login screen. */
    public static LoginActivity startToLogin() {
        startProviders();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 10 && !splash.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        return next(splash, LoginActivity.class);
    }

    /** From the launcher, "start without login" to the event list. */
    public static EventListActivity startAsGuest() {
        LoginActivity login = startToLogin();
        login.findViewById(R.id.newRegistrationBtn).performClick();
        ShadowLooper.idleMainLooper();
        return next(login, EventListActivity.class);
    }

    /** Types a keyword into the event search screen opened from the event list's search box. */
    public static EventSearchListActivity searchEvents(EventListActivity list, String keyword) {
        list.findViewById(R.id.keyword).performClick();
        EventSearchListActivity search = next(list, EventSearchListActivity.class);
        // the screen drops a keyword typed while its opening search still runs
        waitForBackgroundWork(search);
        EditText edit = search.findViewById(R.id.keyword);
        edit.setText(keyword);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForBackgroundWork(search);
        return search;
    }

    /** Downloads the sample event from the search result list, confirming the size dialog. */
    public static void download(EventSearchListActivity search) {
        ListView listView = search.findViewById(R.id.listView);
        waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 0, 20);
        ShadowLooper.idleMainLooper();
        View row = listView.getAdapter().getView(0, null, listView);
        listView.performItemClick(row, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Downloads the sample event as a guest; returns the event list it comes back to. */
    public static EventListActivity downloadSampleEvent() {
        EventListActivity list = startAsGuest();
        EventSearchListActivity search = searchEvents(list, "sample");
        download(search);
        return next(search, EventListActivity.class);
    }

    /** Taps the event list's first row; the data update runs and MainActivity opens. */
    public static MainActivity openFirstEvent(EventListActivity list) {
        RecyclerView recycler = list.findViewById(R.id.listView);
        waitUntil(() -> recycler.getChildCount() > 0, 10);
        waitForBackgroundWork(list);
        recycler.getChildAt(0).performClick();
        return next(list, MainActivity.class);
    }

    /** From the launcher: guest, download and open the sample event. */
    public static MainActivity openSampleEvent() {
        return openFirstEvent(downloadSampleEvent());
    }
}
