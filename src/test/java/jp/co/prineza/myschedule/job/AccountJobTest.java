/*
 * Robolectric tests of guest use, account creation, the account check on return to the foreground,
 * account removal and logout, all against the stub server. Helper steps reach a guest or logged-in
 * event list and its settings screen, and returnResult hands a finished screen's result to its
 * caller. Server-side effects are checked through the stub store and request counts. When logged
 * out, the app always moves from a finishing event list to the login form in start mode.
 */
package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.AccountSupport.EMAIL;
import static jp.co.prineza.myschedule.job.AccountSupport.PASSWORD;
import static jp.co.prineza.myschedule.job.AccountSupport.UID;
import static jp.co.prineza.myschedule.job.AccountSupport.backToForeground;
import static jp.co.prineza.myschedule.job.AccountSupport.login;
import static jp.co.prineza.myschedule.job.AccountSupport.next;
import static jp.co.prineza.myschedule.job.AccountSupport.nextController;
import static jp.co.prineza.myschedule.job.AccountSupport.nextLogin;
import static jp.co.prineza.myschedule.job.AccountSupport.requests;
import static jp.co.prineza.myschedule.job.AccountSupport.settle;
import static jp.co.prineza.myschedule.job.AccountSupport.startToLogin;
import static jp.co.prineza.myschedule.job.AccountSupport.submitForm;
import static jp.co.prineza.myschedule.job.AccountSupport.texts;
import static jp.co.prineza.myschedule.job.AccountSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.model.ContainerSettingListActivity;
import jp.co.prineza.myschedule.model.ContainerWebViewBrowserActivity;
import jp.co.prineza.myschedule.model.EventListActivity;
import jp.co.prineza.myschedule.model.EventSearchListActivity;
import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.R;
import stubserver.StubServer;

/** A2 guest login later, A8 remove account and log out, A9 account check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobTest {

    @Rule
    public final TestRule process = AppDriver.process();

    @Test
    public void guestHistoryAsksForLoginAndLoginReturns() {
        // A guest reaches the event list through the start-without-login button, as guestEventList
        // shows.
        ContainerSettingListActivity settings = settingsOf(guestEventList());
        // A guest has nothing to log out of or remove.
        assertEquals(View.GONE, settings.findViewById(R.id.logout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.removeAccount).getVisibility());

        settings.findViewById(R.id.downloadHistory).performClick();
        LoginActivity login = nextLogin(settings);
        // Opened from a guest screen, the login form shows its header, and its new-registration
        // button reads as create-account instead of start-without-login.
        assertEquals(View.VISIBLE, login.findViewById(R.id.header).getVisibility());
        assertEquals(login.getString(R.string.co_createAccount),
                ((TextView) login.findViewById(R.id.newRegistrationBtn)).getText().toString());

        login(login, EMAIL, PASSWORD);
        assertEquals(UID, SysLogin.getUserId(login));
        // Robolectric does not deliver activity results by itself, so the login result is handed
        // to settings. Settings then goes on to the download history.
        returnResult(login, settings);
        EventSearchListActivity history = next(settings, EventSearchListActivity.class);
        assertEquals(history.getString(R.string.co_downloadHistory),
                ((TextView) history.findViewById(R.id.headertitle)).getText().toString());
    }

    @Test
    public void createAccountFromGuestLogin() throws Exception {
        EventListActivity list = guestEventList();
        list.findViewById(R.id.syncSetting).performClick();
        LoginActivity login = nextLogin(list);

        login.findViewById(R.id.newRegistrationBtn).performClick();
        ContainerWebViewBrowserActivity web = next(login, ContainerWebViewBrowserActivity.class);
        // The URL is checked without its query; the query carries device=appli and no uid for a
        // guest.
        Uri url = web.getIntent().getData();
        assertEquals(login.getString(R.string.co_createAndEditAccountUrl),
                url.buildUpon().clearQuery().build().toString());
        assertEquals("appli", url.getQueryParameter("device"));
        assertNull(url.getQueryParameter("uid"));

        // The page's form creates the account and goes on to app-account-created://<new user id>.
        String link = submitForm(url.toString(), "email=new%40example.com&password=pw123&name=New&lang=en");
        WebView webView = web.findViewById(R.id.webview);
        // Returning true means the app handles the app-account-created link itself, and the
        // browser screen then finishes.
        assertTrue(Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertTrue(web.isFinishing());
        returnResult(web, login);

        assertTrue(login.isFinishing());
        // The browser's result passes to the login screen, which finishes with the logged-in flag
        // set.
        assertTrue(Shadows.shadowOf(login).getResultIntent().getBooleanExtra(LoginActivity.INTENT_KEY_IS_LOGIN, false));
        // The id the app now keeps is one the server knows: later account checks must find it.
        String uid = SysLogin.getUserId(login);
        // The uid the app stored must be the id of the account the server created for that email.
        assertEquals(StubServer.store().accountByEmail("new@example.com"), StubServer.store().account(uid));
    }

    @Test
    public void accountCheckLogsOutAccountTheServerNoLongerHas() throws Exception {
        ActivityController<EventListActivity> list = loggedInEventList(false);
        MyScheduleApplication app = (MyScheduleApplication) list.get().getApplication();

        // Back to the foreground with the account still there: checked, nothing happens.
        backToForeground(list);
        // Exactly one get_user request confirms the check ran; settle lets its answer be handled
        // before the asserts.
        waitUntil(() -> requests("get_user") == 1);
        settle();
        assertEquals(UID, SysLogin.getUserId(app));
        assertFalse(list.get().isFinishing());

        // Another device removes the account; the next return to the foreground logs out.
        AccountSupport.http(StubServer.baseUrl() + "/micenavi/api/drop_user",
                "JSON_smart_drop_user={\"smart_uid\":\"" + UID + "\",\"smart_token\":\"t\",\"smart_language\":\"en\"}");
        // The check on this return finds no account, so it shows the removed dialog.
        backToForeground(list);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = texts(dialog.getWindow().getDecorView());
        assertTrue(text, text.contains(app.getString(R.string.co_accountRemoved)));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog logs out; idling runs that before the asserts.
        ShadowLooper.idleMainLooper();

        assertLoggedOutToLogin(list.get());
    }

    /** The account check's answer arriving after its screen is gone shows nothing there. */
    @Test
    public void accountCheckAnswerAfterLeavingShowsNothing() throws Exception {
        ActivityController<EventListActivity> list = loggedInEventList(false);
        AccountSupport.http(StubServer.baseUrl() + "/micenavi/api/drop_user",
                "JSON_smart_drop_user={\"smart_uid\":\"" + UID + "\",\"smart_token\":\"t\",\"smart_language\":\"en\"}");

        // The check starts on return to the foreground; the screen is gone before its answer is handled.
        backToForeground(list);
        // The screen is destroyed before the request count is awaited, so the answer arrives with
        // no screen to show it on.
        list.pause().stop().destroy();
        waitUntil(() -> requests("get_user") == 1);
        settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
        // The user id stays because nothing acted on the answer.
        assertEquals(UID, SysLogin.getUserId(list.get()));
    }

    @Test
    public void removeAccountFromSettings() {
        ContainerSettingListActivity settings = settingsOf(loggedInEventList(false).get());
        settings.findViewById(R.id.removeAccount).performClick();
        // Second thoughts at the second confirmation: nothing is sent.
        confirmRemove(settings, R.string.co_accountRemoveMessage, R.id.positiveBtn);
        // Declining at the second confirmation must send nothing, so drop_user has zero requests.
        confirmRemove(settings, R.string.co_reconfirmRemoveAccountMessage, R.id.negativeBtn);
        assertEquals(0, requests("drop_user"));

        settings.findViewById(R.id.removeAccount).performClick();
        confirmRemove(settings, R.string.co_accountRemoveMessage, R.id.positiveBtn);
        confirmRemove(settings, R.string.co_reconfirmRemoveAccountMessage, R.id.positiveBtn);
        // Waits for the stub store to lose the account before checking the logout.
        waitUntil(() -> StubServer.store().account(UID) == null);
        LoginActivity login = assertLoggedOutToLogin(settings);
        // "Keep login" was not ticked: nothing is remembered.
        assertEquals("", ((EditText) login.findViewById(R.id.mailAddress)).getText().toString());
    }

    @Test
    public void logoutUploadsSyncDataClearsEventsAndKeepsEmail() {
        EventListActivity list = loggedInEventList(true).get();
        downloadSampleEvent(list);
        ContainerSettingListActivity settings = settingsOf(list);

        settings.findViewById(R.id.logout).performClick();
        ShadowLooper.idleMainLooper();
        // The logout confirmation is a DialogFragment found by its tag.
        DialogFragment confirm = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("confirm_dialog");
        ((AlertDialog) confirm.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the user id to be cleared; the upload and the deletion are checked after that.
        waitUntil(() -> !SysLogin.hasUserId(settings));

        assertTrue(requests("/sync_data") > 0);
        assertEquals(0, TrnEvent.getCountOfEvents(settings));
        // The downloaded event's folder under the files directory is deleted along with the event
        // rows.
        assertFalse(new File(settings.getFilesDir(), "JSSM2027").exists());
        LoginActivity login = assertLoggedOutToLogin(settings);
        // "Keep login" was ticked: the form comes back filled in.
        assertEquals(EMAIL, ((EditText) login.findViewById(R.id.mailAddress)).getText().toString());
    }

    // ---- steps

    private static EventListActivity guestEventList() {
        LoginActivity login = startToLogin();
        // In start mode this button starts without logging in and goes straight to the event list.
        login.findViewById(R.id.newRegistrationBtn).performClick();
        ShadowLooper.idleMainLooper();
        return next(login, EventListActivity.class);
    }

    private static ActivityController<EventListActivity> loggedInEventList(boolean keepLogin) {
        LoginActivity login = startToLogin();
        if (keepLogin) {
            // Ticks "keep login" before logging in.
            login.findViewById(R.id.checkbox).performClick();
        }
        login(login, EMAIL, PASSWORD);
        return nextController(login, EventListActivity.class);
    }

    private static ContainerSettingListActivity settingsOf(EventListActivity list) {
        list.findViewById(R.id.headerlefticon).performClick();
        return next(list, ContainerSettingListActivity.class);
    }

    /** Hands a finished screen's result to the screen that started it for a result. */
    private static void returnResult(Activity finished, Activity caller) {
        ShadowActivity shadow = Shadows.shadowOf(finished);
        // The finished screen's own intent is used as the request intent when the result is
        // delivered.
        Shadows.shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static void confirmRemove(Activity activity, int messageId, int buttonId) {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = texts(dialog.getWindow().getDecorView());
        // The message resource takes the app name as its format argument.
        assertTrue(text, text.contains(activity.getString(messageId, activity.getString(R.string.app_name))));
        dialog.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Logged out: the event list passes on to the login form (start mode), with no user id kept. */
    private static LoginActivity assertLoggedOutToLogin(Activity from) {
        assertFalse(SysLogin.hasUserId(from));
        // The screen passed in must have started an event list that is already finishing, and that
        // list must have started the login form.
        EventListActivity finishing = next(from, EventListActivity.class);
        assertTrue(finishing.isFinishing());
        LoginActivity login = nextLogin(finishing);
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginBtn).getVisibility());
        assertEquals(login.getString(R.string.co_startWithoutLogin),
                ((TextView) login.findViewById(R.id.newRegistrationBtn)).getText().toString());
        return login;
    }

    /** A3, as far as logout needs it: search the sample event and download it. */
    private static void downloadSampleEvent(EventListActivity list) {
        list.findViewById(R.id.keyword).performClick();
        EventSearchListActivity search = next(list, EventSearchListActivity.class);
        EditText keyword = search.findViewById(R.id.keyword);
        keyword.setText("sample");
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView listView = search.findViewById(R.id.listView);
        waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 0);
        ShadowLooper.idleMainLooper();
        // Taps the first result row; the dialog that follows is confirmed to start the download.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Download is done once the event is stored.
        waitUntil(() -> TrnEvent.getCountOfEvents(list) > 0);
        // The download screen goes back to the event list, which is still there.
        while (Shadows.shadowOf(list.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
    }
}
