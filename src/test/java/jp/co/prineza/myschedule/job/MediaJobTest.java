/*
 * Covers the media screens reached from the event's home page: audio, live, on-demand and paid
 * seminar lists, the registration page with a camera photo, remote and local pages, figures and
 * PDFs. Each test opens the event through MediaSupport, taps a home link or a list row, and where
 * a gate appears it completes it (a name-card login page, a daily key page or a password dialog)
 * and passes the gate's result back with returnResult. Outcomes are read from the next started
 * intent or activity, from page HTML fetched from StubServer, and from posts its store recorded,
 * such as write_access_log. Some tests change event settings or data with eventSetting and
 * eventData before opening the screen.
 */
package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.MediaSupport.alertText;
import static jp.co.prineza.myschedule.job.MediaSupport.enterPassword;
import static jp.co.prineza.myschedule.job.MediaSupport.eventSetting;
import static jp.co.prineza.myschedule.job.MediaSupport.fetch;
import static jp.co.prineza.myschedule.job.MediaSupport.follow;
import static jp.co.prineza.myschedule.job.MediaSupport.link;
import static jp.co.prineza.myschedule.job.MediaSupport.loadedUrl;
import static jp.co.prineza.myschedule.job.MediaSupport.nameCardLogin;
import static jp.co.prineza.myschedule.job.MediaSupport.openEvent;
import static jp.co.prineza.myschedule.job.MediaSupport.recyclerRow;
import static jp.co.prineza.myschedule.job.MediaSupport.returnResult;
import static jp.co.prineza.myschedule.job.MediaSupport.tapHome;
import static jp.co.prineza.myschedule.job.MediaSupport.tapText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import jp.co.prineza.myschedule.model.AudioAuthKeyCheckActivity;
import jp.co.prineza.myschedule.model.AudioKaijoListActivity;
import jp.co.prineza.myschedule.model.AudioPWCheckActivity;
import jp.co.prineza.myschedule.model.AudioSessionListActivity;
import jp.co.prineza.myschedule.model.LiveSessionListActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MyRegisterActivity;
import jp.co.prineza.myschedule.model.OndemandSessionListActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.TopAuthCheckActivity;
import jp.co.prineza.myschedule.model.WebViewActivity;
import jp.co.prineza.myschedule.model.WebViewBrowserActivity;
import jp.co.prineza.myschedule.model.ZuhyoActivity;
import jp.co.prineza.myschedule.paidseminar.PaidSeminarPWCheckActivity;
import stubserver.StubServer;

/**
 * B15 audio, live and on-demand: the lists, the name-card and daily key gates, the paid seminar
 * check; B23 my registration with a photo; B24 web and local pages, local PDF and figures.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobTest {

    /**
     * As a JUnit rule this runs around each test in the class.
     */
    @Rule
    public final TestRule process = AppDriver.process();

    /**
     * A session's audio icon asks for the name-card login and the day's audio key, then opens the
     * room's audio page; the next tap the same day goes straight to it.
     */
    @Test
    public void audioOpensAfterNameCardLoginAndDailyKey() {
        MainActivity main = openEvent();
        AudioSessionListActivity audio = tapHome(main, "app-voice://?type=1", AudioSessionListActivity.class);
        RecyclerView list = audio.findViewById(R.id.sessionList);
        // recyclerRow finds the list row showing that title, and its audio icon starts the gate
        // chain.
        recyclerRow(list, "会長講演：これからのサンプル医学").findViewById(R.id.audioIV).performClick();

        AudioPWCheckActivity login = AppDriver.next(audio, AudioPWCheckActivity.class);
        // The name-card page ends on app-authok with the card id; returned to the list, it leads
        // on to the daily key check.
        assertEquals("app-authok://NC0001", nameCardLogin(login.findViewById(R.id.webview), "NC0001", "card1234"));
        returnResult(audio, login);
        AudioAuthKeyCheckActivity key = AppDriver.next(audio, AudioAuthKeyCheckActivity.class);
        WebView keyPage = key.findViewById(R.id.webview);
        // The key page is the audio auth URL with the day's date as a query parameter.
        assertTrue(MediaSupport.loadedUrl(keyPage), MediaSupport.loadedUrl(keyPage).startsWith("https://voice.example/api/voice-delivery/JSSM2027/auth?date="));
        nameCardLogin(keyPage, "NC0001", "card1234");
        returnResult(audio, key);

        // After the key, the room's audio page opens as an ACTION_VIEW intent for placeId 1, and
        // the page served there names that room.
        Intent browser = MediaSupport.nextIntent(audio);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://audio.eventportal.example/api/voice-delivery/JSSM2027?placeId=1", browser.getDataString());
        assertTrue(fetch(browser.getDataString()).contains("第1会場（メインホール）"));
        // The access log arrives later, so the test polls before reading it; String.valueOf lets
        // the target_id check pass whether the store kept a number or a string.
        AppDriver.waitUntil(() -> !StubServer.store().posts("write_access_log").isEmpty(), 10);
        Map<String, Object> log = StubServer.store().posts("write_access_log").get(0);
        assertEquals("session", log.get("type"));
        assertEquals("1", String.valueOf(log.get("target_id")));

        // A second tap the same day passes no gate and gives the same URL.
        recyclerRow(list, "会長講演：これからのサンプル医学").findViewById(R.id.audioIV).performClick();
        assertEquals(browser.getDataString(), MediaSupport.nextIntent(audio).getDataString());
    }

    /**
     * The room list (data-bound rows) with a common audio password: a wrong one is refused, the
     * right one goes on to the day's key, then to the room's audio page.
     */
    @Test
    public void roomListCommonPasswordRefusesWrongOne() {
        MainActivity main = openEvent();
        // Sets the common audio password in the event's sys_settei table before the list opens, so
        // the room list asks for it.
        eventSetting(main, "sys_settei", "onsei_password", "audio2027");
        AudioSessionListActivity audio = tapHome(main, "app-voice://?type=1", AudioSessionListActivity.class);
        // The header's right icon opens the room list.
        audio.findViewById(R.id.headerrighticon).performClick();
        AudioKaijoListActivity rooms = AppDriver.next(audio, AudioKaijoListActivity.class);
        assertEquals("会場一覧", ((TextView) rooms.findViewById(R.id.headertitle)).getText().toString());
        View room = recyclerRow(rooms.findViewById(R.id.kaijoList), "第1会場（メインホール）");

        room.findViewById(R.id.audioIV).performClick();
        // enterPassword fills the dialog with that tag; a wrong password shows the error text.
        enterPassword(rooms, "audio_pw_checker_dialog", "audio2026");
        assertTrue(alertText(rooms).contains(rooms.getString(R.string.ja_passwordErrorSentence)));
        // peekNextStartedActivity looks without taking the entry, so null means the wrong password
        // started nothing.
        assertNull(Shadows.shadowOf(rooms.getApplication()).peekNextStartedActivity());

        room.findViewById(R.id.audioIV).performClick();
        enterPassword(rooms, "audio_pw_checker_dialog", "audio2027");
        AudioAuthKeyCheckActivity key = AppDriver.next(rooms, AudioAuthKeyCheckActivity.class);
        nameCardLogin(key.findViewById(R.id.webview), "NC0001", "card1234");
        returnResult(rooms, key);
        assertEquals("https://audio.eventportal.example/api/voice-delivery/JSSM2027?placeId=1",
                MediaSupport.nextIntent(rooms).getDataString());
    }

    /**
     * A live session in the live list (data-bound rows) goes through the name-card login; with the
     * event's daily key switched off ("skip") it then opens in the in-app browser and is logged.
     */
    @Test
    public void liveSessionOpensAfterLoginWhenKeyIsSkipped() {
        MainActivity main = openEvent();
        // A "skip" row in trn_onsei_key_auth switches off the daily key, so after the name-card
        // login the player opens in WebViewBrowserActivity.
        MediaSupport.eventData(main, "INSERT INTO trn_onsei_key_auth VALUES (?)", "skip");
        LiveSessionListActivity live = tapHome(main, "app-livesession://", LiveSessionListActivity.class);
        recyclerRow(live.findViewById(R.id.sessionList), "会長講演：これからのサンプル医学").findViewById(R.id.audioIV).performClick();

        AudioPWCheckActivity login = AppDriver.next(live, AudioPWCheckActivity.class);
        nameCardLogin(login.findViewById(R.id.webview), "NC0001", "card1234");
        returnResult(live, login);
        WebViewBrowserActivity player = AppDriver.next(live, WebViewBrowserActivity.class);
        assertTrue(fetch(loadedUrl(player.findViewById(R.id.webview))).contains("PL 会長講演：これからのサンプル医学"));
        AppDriver.waitUntil(() -> !StubServer.store().posts("write_access_log").isEmpty(), 10);
        assertEquals("1", String.valueOf(StubServer.store().posts("write_access_log").get(0).get("target_id")));
    }

    /**
     * A paid seminar in the live list: the name-card page answers that it is not bought; the
     * payment check (402) says so too until the purchase is made, then the seminar opens and is
     * logged.
     */
    @Test
    public void paidSeminarOpensOnlyWhenPurchased() {
        MainActivity main = openEvent();
        LiveSessionListActivity live = tapHome(main, "app-livesession://", LiveSessionListActivity.class);
        RecyclerView list = live.findViewById(R.id.sessionList);
        String notPurchased = live.getString(R.string.ja_seminarNotPurchased);
        recyclerRow(list, "ランチョンセミナー1").findViewById(R.id.audioIV).performClick();

        PaidSeminarPWCheckActivity login = AppDriver.next(live, PaidSeminarPWCheckActivity.class);
        // For the paid seminar the app-authok link carries "/0" after the card id, and the alert
        // says the seminar is not bought.
        assertEquals("app-authok://NC0001/0", nameCardLogin(login.findViewById(R.id.webview), "NC0001", "card1234"));
        assertTrue(alertText(login).contains(notPurchased));
        // This dialog is kept so the wait below can tell a new dialog from it; its positive button
        // is pressed before the result is returned.
        Dialog answer = ShadowDialog.getLatestDialog();
        ((AlertDialog) answer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        returnResult(live, login);

        recyclerRow(list, "ランチョンセミナー1").findViewById(R.id.audioIV).performClick();
        // The second tap goes to the payment check, and the wait ends only when a different,
        // showing dialog carries the not-purchased text.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != answer && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.describe(ShadowDialog.getLatestDialog()).contains(notPurchased), 10);
        // The payment request reached StubServer, yet no screen was started.
        assertTrue(StubServer.store().requests().contains("POST /paid/JSSM2027/payment"));
        assertNull(Shadows.shadowOf(live.getApplication()).peekNextStartedActivity());

        // Once StubServer marks PS001 as bought for NC0001, the same tap opens the seminar in the
        // in-app browser, and the access log type becomes "session--CHARGED".
        StubServer.store().markPurchased("NC0001", "PS001");
        recyclerRow(list, "ランチョンセミナー1").findViewById(R.id.audioIV).performClick();
        WebViewBrowserActivity seminar = AppDriver.next(live, WebViewBrowserActivity.class);
        assertTrue(fetch(loadedUrl(seminar.findViewById(R.id.webview))).contains("LS1 ランチョンセミナー1：画像診断の新潮流"));
        AppDriver.waitUntil(() -> !StubServer.store().posts("write_access_log").isEmpty(), 10);
        assertEquals("session--CHARGED", StubServer.store().posts("write_access_log").get(0).get("type"));
    }

    /** The on-demand list groups sessions by type; a session opens its page. */
    @Test
    public void onDemandListOpensSessionPage() {
        MainActivity main = openEvent();
        // The t parameter becomes the list's title.
        OndemandSessionListActivity ondemand = tapHome(main, "app-ondemandsession://?t=オンデマンド配信", OndemandSessionListActivity.class);
        assertEquals("オンデマンド配信", ((TextView) ondemand.findViewById(R.id.kaniTitle)).getText().toString());
        View types = ondemand.findViewById(R.id.typeContent);
        // tapText first opens the type group and then the session inside it; the session id
        // travels in the "text" extra.
        tapText(types, "特別講演");
        tapText(types, "オンデマンド配信：心電図の読み方");
        Intent page = MediaSupport.nextIntent(ondemand);
        assertEquals(SessionInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("9", page.getStringExtra("text"));
    }

    /**
     * My registration: the page's photo field takes a picture from the camera, saved through the
     * FileProvider; the registration's id and key are kept, so the next visit shows it.
     */
    @Test
    public void registrationWithCameraPhotoIsKept() throws Exception {
        MainActivity main = openEvent();
        // The registration page URL is built from the base URL of StubServer, and the same link is
        // reused below to check the next visit.
        String link = "app-myregistration://?q=" + StubServer.baseUrl() + "/JSSM2027/pages/register.html&t=参加登録";
        MyRegisterActivity register = tapHome(main, link, MyRegisterActivity.class);
        assertEquals("参加登録", ((TextView) register.findViewById(R.id.headertitle)).getText().toString());
        WebView web = register.findViewById(R.id.webview);
        String form = fetch(loadedUrl(web));
        assertTrue(form, form.contains("type=\"file\" name=\"photo\""));

        // Mounted storage and the camera permission are set so the chooser can offer a camera
        // capture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(register.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A one-slot array lets the lambda keep the URIs the file chooser returns.
        Uri[][] chosen = new Uri[1][];
        // The WebChromeClient is called directly, as the page's file field would call it; it
        // starts a chooser whose first initial intent is the camera capture.
        Shadows.shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        Intent chooser = MediaSupport.nextIntent(register);
        Intent camera = ((Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target must be a content URI of the app's FileProvider.
        assertEquals(register.getPackageName() + ".fileprovider", output.getAuthority());
        // A small fixed byte array is written to that URI in place of a camera shot; after the
        // chooser returns RESULT_OK, the chosen URI's file must hold the same bytes.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 'J', 'F', 'I', 'F', (byte) 0xFF, (byte) 0xD9};
        try (OutputStream out = register.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        Shadows.shadowOf(register).receiveResult(chooser, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(photo, Files.readAllBytes(Paths.get(chosen[0][0].getPath())));

        // upload submits the form with the chosen file and a name; the stored photo name must
        // equal the FileProvider URI's last path segment, showing that file was sent.
        String done = MediaSupport.upload(web, form, chosen[0][0], "name", "山田 花子");
        Map<String, Object> stored = StubServer.store().posts("registration").get(0);
        assertEquals("山田 花子", stored.get("name"));
        assertEquals(output.getLastPathSegment(), stored.get("photo"));
        assertTrue(done, done.contains("山田 花子"));

        // The same link opened again shows the stored name, so the registration was kept.
        MyRegisterActivity again = tapHome(main, link, MyRegisterActivity.class);
        assertTrue(fetch(loadedUrl(again.findViewById(R.id.webview))).contains("山田 花子"));
    }

    /** Remote pages open in the in-app browser; the co-sponsored seminar page's session link opens the session. */
    @Test
    public void remotePagesOpenInAppBrowser() {
        MainActivity main = openEvent();
        WebViewBrowserActivity greeting = tapHome(main, "app-remotehtml://?q=" + StubServer.baseUrl()
                + "/JSSM2027/pages/greeting_ja.html&t=会長挨拶", WebViewBrowserActivity.class);
        assertTrue(fetch(loadedUrl(greeting.findViewById(R.id.webview))).contains("会長挨拶"));

        // The session link on the co-sponsored seminar page opens SessionInfoActivity with session
        // id "3".
        WebViewBrowserActivity seminars = tapHome(main, "app-coseminar://?t=共催セミナー", WebViewBrowserActivity.class);
        WebView web = seminars.findViewById(R.id.webview);
        String page = fetch(loadedUrl(web));
        assertTrue(page, page.contains("LS1 ランチョンセミナー1：画像診断の新潮流"));
        assertTrue(follow(web, link(page, "app-session://")));
        assertEquals("3", AppDriver.next(seminars, SessionInfoActivity.class).getIntent().getStringExtra("text"));
    }

    /** The members' page link asks for the name-card login, then opens the page with the login id. */
    @Test
    public void membersPageOpensAfterNameCardLogin() {
        MainActivity main = openEvent();
        WebView home = main.findViewById(R.id.contentView);
        // The link is followed straight on the home WebView; after the login, site=1 and the login
        // id appear in the members page URL.
        assertTrue(follow(home, "app-topauth://?site=1&display=i&t=会員限定ページ"));
        TopAuthCheckActivity login = AppDriver.next(main, TopAuthCheckActivity.class);
        assertEquals("app-authok://NC0001", nameCardLogin(login.findViewById(R.id.webview), "NC0001", "card1234"));
        returnResult(main, login);

        WebViewBrowserActivity members = AppDriver.next(main, WebViewBrowserActivity.class);
        String url = loadedUrl(members.findViewById(R.id.webview));
        assertTrue(url, url.startsWith(StubServer.baseUrl() + "/jssm/connector/external/?site=1&loginid=NC0001"));
        assertTrue(fetch(url).contains("会員限定コンテンツ 1"));
    }

    /** A local page of the event package: its figure opens in the figure screen, its PDF in a viewer through the FileProvider. */
    @Test
    public void localPageOpensFigureAndPdf() throws Exception {
        MainActivity main = openEvent();
        WebViewActivity overview = tapHome(main, "app-localhtml://?q=overview_ja.html&t=開催概要", WebViewActivity.class);
        // The local page is shown through loadDataWithBaseURL, so its HTML and base URL are read
        // from the shadow instead of being fetched.
        WebView web = SessionAbstractSupport.webView(overview.findViewById(R.id.LinearLayout02));
        ShadowWebView.LoadDataWithBaseURL shown = Shadows.shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(shown.data, shown.data.contains("会期：2027年6月10日（木）～12日（土）"));

        // Links are resolved against that base URL; the image link opens ZuhyoActivity on a file
        // under img that exists on disk.
        assertTrue(follow(web, shown.baseUrl + "place_all_ja.png"));
        ZuhyoActivity figure = AppDriver.next(overview, ZuhyoActivity.class);
        String image = loadedUrl(figure.findViewById(R.id.webview));
        assertTrue(image, image.endsWith("/img/place_all_ja.png"));
        assertTrue(new File(Uri.parse(image).getPath()).isFile());

        // The PDF link starts a viewer intent with a FileProvider content URI, and reading it
        // through the content resolver must give a PDF.
        assertTrue(follow(web, shown.baseUrl + "guide_ja.pdf"));
        Intent pdf = MediaSupport.nextIntent(overview);
        assertEquals("application/pdf", pdf.getType());
        assertEquals(overview.getPackageName() + ".fileprovider", pdf.getData().getAuthority());
        try (InputStream in = overview.getContentResolver().openInputStream(pdf.getData())) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        }
    }
}
