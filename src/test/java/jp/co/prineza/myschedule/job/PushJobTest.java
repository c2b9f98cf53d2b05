package jp.co.prineza.myschedule.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.core.app.NotificationCompat;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import jp.co.prineza.myschedule.commondb.CommonDBHelper;
import jp.co.prineza.myschedule.commondb.TrnDeviceToken;
import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.commondb.TrnSendDeviceUrl;
import jp.co.prineza.myschedule.model.ContainerWhatsNewDetailActivity;
import jp.co.prineza.myschedule.model.EventListActivity;
import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.NotificationBranchActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.WhatsNewDetailActivity;
import jp.co.prineza.myschedule.model.util.FCMUtils;
import jp.co.prineza.myschedule.service.FCMRegisterWorker;
import jp.co.prineza.myschedule.service.MyFirebaseMessagingService;
import stubserver.StubServer;

/** C1-C5: the Application, push messages, notification routing, background registration, sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushJobTest {

    @Rule
    public final TestRule process = AppDriver.process();

    private static final String SAMPLE = AppDriver.SAMPLE_EVENT;

    private WorkManagerImpl startupWorkManager;

    @Before
    public void server() throws Exception {
        // androidx.startup starts WorkManager for this app; these tests run its work on the calling
        // thread.
        AppDriver.startProviders();
        startupWorkManager = WorkManagerImpl.getInstance();
        Executor now = Runnable::run;
        Configuration configuration = new Configuration.Builder().setExecutor(now).setTaskExecutor(now).build();
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createTestWorkManager(
                RuntimeEnvironment.getApplication(), configuration, new WorkManagerTaskExecutor(now)));
    }

    /** The app's WorkManager is back for the process to end with. */
    @After
    public void restoreWorkManager() throws Exception {
        WorkManagerImplExtKt.close(WorkManagerImpl.getInstance());
        WorkManagerImpl.setDelegate(startupWorkManager);
    }

    /** C1: screens run their requests on the Application's executor; hiding the UI re-checks the account. */
    @Test
    public void applicationChecksAccountAgainAfterUiHidden() {
        LoginActivity login = AppDriver.startToLogin();
        ((EditText) login.findViewById(R.id.mailAddress)).setText("test@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("password");
        login.findViewById(R.id.loginBtn).performClick();
        AppDriver.waitUntil(login::isFinishing, 30);
        Intent next = Shadows.shadowOf(login.getApplication()).getNextStartedActivity();
        ActivityController<EventListActivity> list = Robolectric.buildActivity(EventListActivity.class, next).setup();
        MyScheduleApplication app = (MyScheduleApplication) list.get().getApplication();
        assertEquals(0, getUserRequests());

        // A lighter trim keeps the flag down: coming back checks nothing. Once the UI has left the
        // screen, the next start asks the server whether the account still exists.
        list.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        list.restart().start().resume().pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        list.restart().start().resume();
        AppDriver.waitUntil(() -> getUserRequests() > 0, 30);
        assertEquals(1, getUserRequests());
    }

    /** C2, C4: a message for the installed event posts a notification that opens its news or its top. */
    @Test
    public void eventMessageOpensNewsOrEventTop() {
        Application app = installSample();

        receive(SAMPLE, "1", "Room change");
        Notification notification = onlyNotification(app);
        assertEquals("WhatsNewAlarm", notification.getChannelId());
        assertEquals("JSSM 2027", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Room change", notification.extras.getString(NotificationCompat.EXTRA_TEXT));

        MainActivity main = tap(notification, MainActivity.class);
        assertEquals(SAMPLE, main.getIntent().getStringExtra(NotificationBranchActivity.KEY_EVENT_CODE));
        // Over the event's top screen (and its first-run introduction) the news detail opens.
        WhatsNewDetailActivity detail = Robolectric.buildActivity(WhatsNewDetailActivity.class,
                started(app, WhatsNewDetailActivity.class)).setup().get();
        assertEquals(1, detail.getIntent().getIntExtra(MyFirebaseMessagingService.INTENT_NEWS_ID, 0));
        // The news page is not on micenavi.jp, so the screen shows the news title with a link.
        WebView page = detail.findViewById(R.id.webView);
        AppDriver.waitUntil(() -> Shadows.shadowOf(page).getLastLoadDataWithBaseURL() != null, 30);
        assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("会場変更のお知らせ"));

        // Without a news id the notification opens the event's top screen and nothing over it.
        cancelAll(app);
        receive(SAMPLE, null, "Welcome");
        MainActivity top = tap(onlyNotification(app), MainActivity.class);
        assertEquals(NotificationBranchActivity.BRANCH_HOME,
                top.getIntent().getIntExtra(NotificationBranchActivity.KEY_ACTIVITY_BRANCH, 0));
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(i.toString(), WhatsNewDetailActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    /** C2, C4: messages for the container (co_eventCode) open the event list or the container news. */
    @Test
    public void containerMessageOpensEventListOrNews() {
        EventListActivity guest = AppDriver.startAsGuest();
        Application app = guest.getApplication();

        receive("micenavi", null, "New events");
        Notification notification = onlyNotification(app);
        assertEquals(guest.getString(jp.co.prineza.micenavi.R.string.app_name),
                notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        EventListActivity list = tap(notification, EventListActivity.class);
        assertEquals(NotificationBranchActivity.BRANCH_CO_EVENT_LIST,
                list.getIntent().getIntExtra(NotificationBranchActivity.KEY_ACTIVITY_BRANCH, 0));

        cancelAll(app);
        receive("micenavi", "1002", "JSSM 2027 is available");
        tap(onlyNotification(app), ContainerWhatsNewDetailActivity.class);
        // The news page is not on micenavi.jp, so it opens in the browser.
        AppDriver.waitUntil(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null, 30);
        Intent browser = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(StubServer.baseUrl() + "/micenavi/news/1002.html", browser.getData().toString());
    }

    /** C2: a message for an event that is not installed posts nothing. */
    @Test
    public void messageForEventNotInstalledIsDropped() {
        EventListActivity guest = AppDriver.startAsGuest();
        receive(SAMPLE, "1", "Room change");
        receive("XXXX2099", null, "Other");
        NotificationManager manager = (NotificationManager) guest.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());
    }

    /** C4: without a user, tapping a notification leads to the login screen. */
    @Test
    public void tapWithoutUserOpensLogin() {
        LoginActivity login = AppDriver.startToLogin();
        Application app = login.getApplication();
        receive("micenavi", "1002", "JSSM 2027 is available");
        EventListActivity list = tap(onlyNotification(app), EventListActivity.class);
        assertTrue(list.getIntent().getBooleanExtra("app_finish", false));
        AppDriver.next(list, LoginActivity.class);
    }

    /** C2: a new token registers nothing on first launch or without a user; with one it goes on to Firebase. */
    @Test
    public void newTokenRegistersOnlyForUser() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // First launch: the initial files are copied and the token waits.
        service.onNewToken("token-1");
        LoginActivity login = AppDriver.startToLogin();
        TrnDeviceToken.set(login, "token-0");
        service.onNewToken("token-1");
        long end = System.currentTimeMillis() + 3_000;
        AppDriver.waitUntil(() -> System.currentTimeMillis() > end, 10);
        assertTrue(TrnSendDeviceUrl.get(login, "micenavi").isEmpty());

        // With a user (a guest, the event list not opened yet) the token goes to Firebase, which
        // can't hand one out on this host: the app's topic is set to be subscribed again under the
        // stored token.
        login.findViewById(R.id.newRegistrationBtn).performClick();
        service.onNewToken("token-1");
        AppDriver.waitUntil(() -> !TrnSendDeviceUrl.get(login, "micenavi").isEmpty(), 30);
        assertEquals("", TrnSendDeviceUrl.get(login, "micenavi").get("url"));
        assertEquals("token-0", TrnDeviceToken.get(login));
    }

    /** C2: the registration that the event's top screen starts each time it shows runs through. */
    @Test
    public void eventTopRegistrationWorkerSucceeds() throws Exception {
        MainActivity main = AppDriver.openSampleEvent();
        List<WorkInfo> runs = WorkManager.getInstance(main).getWorkInfosByTag(FCMRegisterWorker.class.getName()).get();
        assertFalse(runs.isEmpty());
        for (WorkInfo run : runs) {
            assertEquals(WorkInfo.State.SUCCEEDED, run.getState());
        }
    }

    /** C2: the registration worker, run by WorkManager, registers the device token with the server. */
    @Test
    public void registrationWorkerRegistersDeviceWithServer() {
        LoginActivity login = AppDriver.startToLogin();
        Context context = login.getApplicationContext();
        // The token FCM handed out earlier.
        TrnDeviceToken.set(context, "device-token-1");
        // No user yet: nothing is sent.
        FCMUtils.startRegistration(context, FCMRegisterWorker.TYPE_GCM);
        assertTrue(StubServer.store().devices().isEmpty());

        AppDriver.startAsGuest();
        FCMUtils.startRegistration(context, FCMRegisterWorker.TYPE_GCM);
        AppDriver.waitUntil(() -> "0".equals(TrnSendDeviceUrl.get(context, "micenavi").get("send_status")), 30);
        assertEquals(1, StubServer.store().requests().stream().filter(r -> r.contains("/api/push-reg/")).count());
        Map<String, String> device = StubServer.store().devices().get("device-token-1");
        assertNotNull(device);
        assertEquals("android", device.get("os"));
        assertEquals("0", device.get("user_id"));
        assertEquals("micenavi", device.get("topic"));
    }

    /** C5: the event top page's PDF link hands the file to a viewer through the FileProvider. */
    @Test
    public void localPdfIsSharedThroughFileProvider() throws Exception {
        Application app = installSample();
        receive(SAMPLE, null, "Welcome");
        MainActivity main = tap(onlyNotification(app), MainActivity.class);
        WebView web = main.findViewById(R.id.contentView);
        AppDriver.waitUntil(() -> Shadows.shadowOf(web).getWebViewClient() != null, 10);
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
            // the event's first-run introduction
        }
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app-localpdf://?q=guide_ja.pdf");

        Intent view = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("jp.co.prineza.myschedule.model.fileprovider", uri.getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] served = Files.readAllBytes(Paths.get("stubs/server/data/events/JSSM2027/res/html/guide_ja.pdf"));
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(served, in.readAllBytes());
        }
    }

    // ---- helpers

    /** From the launcher as a guest, downloads the sample event; leaves no started activity behind. */
    private static Application installSample() {
        EventListActivity list = AppDriver.startAsGuest();
        Application app = list.getApplication();
        AppDriver.download(AppDriver.searchEvents(list, "sample"));
        // The finished download returns to the event list.
        AppDriver.waitUntil(() -> {
            Intent started = Shadows.shadowOf(app).getNextStartedActivity();
            return started != null && started.getBooleanExtra("noCheckUpdate", false);
        }, 60);
        assertTrue(TrnEvent.containsEventCode(app, SAMPLE));
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
            // nothing else is wanted from the download's screens
        }
        return app;
    }

    /** Plays the FCM host: a data message sent to the event's topic reaches the app's service. */
    private static void receive(String eventCode, String pageId, String text) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/" + eventCode);
        bundle.putString("event_code", eventCode);
        if (pageId != null) {
            bundle.putString("page_id", pageId);
        }
        bundle.putString("message", text);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    private static Notification onlyNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static void cancelAll(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** Taps the notification: its intent opens the branch screen, which hands on to the expected one. */
    private static <T extends Activity> T tap(Notification notification, Class<T> expected) {
        Application app = RuntimeEnvironment.getApplication();
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        Intent intent = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        NotificationBranchActivity branch = Robolectric.buildActivity(NotificationBranchActivity.class, intent).setup().get();
        assertTrue(branch.isFinishing());
        return AppDriver.next(branch, expected);
    }

    /** The intent the app started for the given screen, skipping others started meanwhile. */
    private static Intent started(Application app, Class<? extends Activity> cls) {
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private static long getUserRequests() {
        return StubServer.store().requests().stream().filter(r -> r.contains("/api/get_user")).count();
    }
}
