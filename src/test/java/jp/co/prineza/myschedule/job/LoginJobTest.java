/*
 * Exercises the login screen against StubServer. startToLogin opens LoginActivity, the
 * AccountSupport helpers type into its fields and read its alerts, and requests(name) counts the
 * calls the server received for one API, which is how the tests prove a login was or was not sent.
 * A successful login is seen as the screen finishing into the event list with SysLogin holding the
 * account's id. The guest path stores SysLogin.GUEST_USERID without any server call, and the
 * password reset is driven through the web page's form.
 */
package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.AccountSupport.EMAIL;
import static jp.co.prineza.myschedule.job.AccountSupport.PASSWORD;
import static jp.co.prineza.myschedule.job.AccountSupport.UID;
import static jp.co.prineza.myschedule.job.AccountSupport.alertText;
import static jp.co.prineza.myschedule.job.AccountSupport.backToForeground;
import static jp.co.prineza.myschedule.job.AccountSupport.login;
import static jp.co.prineza.myschedule.job.AccountSupport.next;
import static jp.co.prineza.myschedule.job.AccountSupport.nextController;
import static jp.co.prineza.myschedule.job.AccountSupport.requests;
import static jp.co.prineza.myschedule.job.AccountSupport.settle;
import static jp.co.prineza.myschedule.job.AccountSupport.startToLogin;
import static jp.co.prineza.myschedule.job.AccountSupport.submitForm;
import static jp.co.prineza.myschedule.job.AccountSupport.type;
import static jp.co.prineza.myschedule.job.AccountSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowLooper;

import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.model.ContainerWebViewBrowserActivity;
import jp.co.prineza.myschedule.model.EventListActivity;
import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.R;
import stubserver.StubServer;

/** A1: sign in from the launcher, start as a guest, or reset the password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginJobTest {

    @Rule
    public final TestRule process = AppDriver.process();

    @Test
    public void loginWithStoredAccountOpensEventList() {
        // EMAIL, PASSWORD and UID describe the account StubServer knows, so after login SysLogin
        // must return that account's UID.
        LoginActivity login = startToLogin();
        login(login, EMAIL, PASSWORD);
        next(login, EventListActivity.class);
        assertEquals(UID, SysLogin.getUserId(login));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity login = startToLogin();
        type(login, EMAIL, "wrong");
        login.findViewById(R.id.loginBtn).performClick();

        // The alert joins the app's own cannot-login text with the message the server sent back,
        // and both parts are checked.
        String alert = alertText(login);
        assertTrue(alert, alert.contains(login.getString(R.string.co_cantLogin)));
        assertTrue(alert, alert.contains("The email address or password is incorrect."));
        assertFalse(login.isFinishing());
        // A failed login must leave no user id stored.
        assertFalse(SysLogin.hasUserId(login));
    }

    @Test
    public void emptyEmailOrPasswordIsNotSent() {
        LoginActivity login = startToLogin();
        EditText password = login.findViewById(R.id.password);
        // type fills the email and then the password field; with the password empty the login
        // button is disabled.
        type(login, EMAIL, "");
        assertFalse(login.findViewById(R.id.loginBtn).isEnabled());
        // The keyboard's Go key bypasses the button; the code checks the fields again and stays silent.
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        type(login, "", PASSWORD);
        assertFalse(login.findViewById(R.id.loginBtn).isEnabled());
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        ShadowLooper.idleMainLooper();

        // Zero auth requests proves neither Go press reached the server while a field was empty.
        assertEquals(0, requests("json_smart_auth"));
        assertFalse(login.isFinishing());
        // Both filled in: the button is enabled and the same Go key sends the login.
        type(login, EMAIL, PASSWORD);
        assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        // The login completes later, so the test waits for the screen to finish before counting
        // exactly one auth request.
        waitUntil(login::isFinishing);
        assertEquals(1, requests("json_smart_auth"));
    }

    @Test
    public void startWithoutLoginIsGuestOnEventList() {
        LoginActivity login = startToLogin();
        login.findViewById(R.id.newRegistrationBtn).performClick();
        ShadowLooper.idleMainLooper();
        // nextController returns the started event list as a controller, so backToForeground can
        // drive its lifecycle.
        ActivityController<EventListActivity> list = nextController(login, EventListActivity.class);
        assertEquals(SysLogin.GUEST_USERID, SysLogin.getUserId(login));
        assertEquals(0, requests("json_smart_auth"));

        // A guest has no account for the server to check when the app comes back.
        backToForeground(list);
        // settle lets any work triggered by returning to the foreground finish before get_user
        // calls are counted.
        settle();
        assertEquals(0, requests("get_user"));
    }

    @Test
    public void forgotPasswordOpensResetPageThatSendsMail() throws Exception {
        LoginActivity login = startToLogin();
        login.findViewById(R.id.passwordForget).performClick();
        ContainerWebViewBrowserActivity web = next(login, ContainerWebViewBrowserActivity.class);

        // The reset URL is the string resource plus query parameters: clearing the query must give
        // back the resource exactly, and device must be "appli".
        Uri url = web.getIntent().getData();
        assertEquals(login.getString(R.string.co_doYouForgetPasswordUrl),
                url.buildUpon().clearQuery().build().toString());
        assertEquals("appli", url.getQueryParameter("device"));
        WebView webView = web.findViewById(R.id.webview);
        assertEquals(url.toString(), Shadows.shadowOf(webView).getLastLoadedUrl());
        assertEquals(login.getString(R.string.co_ForgotPassword),
                ((TextView) web.findViewById(R.id.headertitle)).getText().toString());

        // The page's form sends the mail and goes on to app-mail-sent; its alert closes the page.
        String link = submitForm(url.toString(), "email=test%40example.com&lang=en");
        // The WebView client is called directly with the link the form submission leads to, and
        // true means the app handles that link itself instead of loading it.
        assertTrue(Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals(EMAIL, StubServer.store().posts("password_reset").get(0).get("email"));
        String alert = alertText(web);
        assertTrue(alert, alert.contains(web.getString(R.string.co_sentMail)));
        // The alert is a DialogFragment tagged "alert_dialog"; pressing its positive button closes
        // the reset page.
        DialogFragment f = (DialogFragment) web.getSupportFragmentManager().findFragmentByTag("alert_dialog");
        ((AlertDialog) f.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(web.isFinishing());
    }
}
