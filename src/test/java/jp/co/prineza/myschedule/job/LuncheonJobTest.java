/*
 * Drives the luncheon seminar screen, whose WebView pages come from StubServer. MediaSupport logs
 * in with a name card, reads page HTML through loadedUrl and fetch, and hands custom-scheme links
 * to the WebView with follow; the next activity or intent then shows where the link led.
 * returnResult passes a finished child activity's result back to the luncheon screen, which is how
 * the QR reader and the text-download login reach the page. The store of StubServer is read to
 * check the download log and which device holds the name-card login.
 */
package jp.co.prineza.myschedule.job;

import static jp.co.prineza.myschedule.job.MediaSupport.fetch;
import static jp.co.prineza.myschedule.job.MediaSupport.follow;
import static jp.co.prineza.myschedule.job.MediaSupport.link;
import static jp.co.prineza.myschedule.job.MediaSupport.loadedUrl;
import static jp.co.prineza.myschedule.job.MediaSupport.nameCardLogin;
import static jp.co.prineza.myschedule.job.MediaSupport.nextIntent;
import static jp.co.prineza.myschedule.job.MediaSupport.openEvent;
import static jp.co.prineza.myschedule.job.MediaSupport.returnResult;
import static jp.co.prineza.myschedule.job.MediaSupport.tapHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.DocdownEnqueteActivity;
import jp.co.prineza.myschedule.model.LuncheonActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.QRCodeReaderActivity;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.TextDLPWCheckActivity;
import stubserver.StubServer;

/** B16 luncheon seminars: the name-card server page, its links, the gated text download and the QR reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuncheonJobTest {

    @Rule
    public final TestRule process = AppDriver.process();

    /**
     * The seminar page asks for the name-card login and keeps it (the next visit lists the
     * seminars at once); its links open the documents, the questionnaire and the session.
     */
    @Test
    public void luncheonLoginIsKeptAndLinksOpen() {
        // openEvent opens the event, and tapHome taps a home link and returns the screen of the
        // given class that it starts.
        MainActivity main = openEvent();
        LuncheonActivity luncheon = tapHome(main, "app-luncheon://", LuncheonActivity.class);
        assertEquals("ランチョンセミナー", ((TextView) luncheon.findViewById(R.id.headertitle)).getText().toString());
        WebView web = luncheon.findViewById(R.id.webview);
        // browseLogin submits the card id and password in the page and returns the HTML that
        // follows, the seminar list.
        String seminars = MediaSupport.browseLogin(web, "NC0001", "card1234");
        assertTrue(seminars, seminars.contains("LS1 ランチョンセミナー1：画像診断の新潮流"));

        // link finds an href with the given scheme in the HTML, and follow hands it to the
        // WebView; true means the app took the link.
        assertTrue(follow(web, link(seminars, "app-documentdownload://")));
        DocdownEnqueteActivity documents = AppDriver.next(luncheon, DocdownEnqueteActivity.class);
        assertTrue(fetch(loadedUrl(documents.findViewById(R.id.webview))).contains("資料：LS1 ランチョンセミナー1"));
        assertTrue(follow(web, link(seminars, "app-answer://")));
        DocdownEnqueteActivity answers = AppDriver.next(luncheon, DocdownEnqueteActivity.class);
        assertTrue(fetch(loadedUrl(answers.findViewById(R.id.webview))).contains("アンケート：LS1 ランチョンセミナー1"));
        assertTrue(follow(web, link(seminars, "app-session://")));
        // The session link starts the session screen with the expected session id "3" in the
        // "text" extra.
        Intent session = nextIntent(luncheon);
        assertEquals(SessionInfoActivity.class.getName(), session.getComponent().getClassName());
        assertEquals("3", session.getStringExtra("text"));

        // Opening the seminar page again shows the list at once, which shows the card login was
        // kept.
        LuncheonActivity again = tapHome(main, "app-luncheon://", LuncheonActivity.class);
        assertTrue(fetch(loadedUrl(again.findViewById(R.id.webview))).contains("LS1 ランチョンセミナー1：画像診断の新潮流"));
    }

    /** The page's QR link opens the reader; the code it reads goes back to the page as the login id. */
    @Test
    public void scannedCodeReturnsToPage() {
        MainActivity main = openEvent();
        LuncheonActivity luncheon = tapHome(main, "app-luncheon://", LuncheonActivity.class);
        WebView web = luncheon.findViewById(R.id.webview);
        // The camera permission is granted before the QR link is followed, so the reader can open
        // without asking.
        Shadows.shadowOf(luncheon.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(follow(web, link(fetch(loadedUrl(web)), "app-qrread:")));

        QRCodeReaderActivity reader = AppDriver.next(luncheon, QRCodeReaderActivity.class);
        // A Barcode is built by hand and given to onDetectBarcode as if the camera had read it;
        // returnResult then hands the reader's result to the luncheon screen.
        Barcode code = new Barcode();
        code.rawValue = "NC0001";
        reader.onDetectBarcode(code);
        returnResult(luncheon, reader);

        // The page is reloaded with the scanned value as loginId and lists the seminars without a
        // card login.
        assertTrue(loadedUrl(web), loadedUrl(web).contains("loginId=NC0001"));
        assertTrue(fetch(loadedUrl(web)).contains("LS1 ランチョンセミナー1：画像診断の新潮流"));
    }

    /**
     * A seminar's text behind the name-card gate: the login page's app-authok logs in and the
     * PDF is saved where the user picks, shown and logged. When another device has taken the
     * login, the app offers a forced logout and, accepted, downloads again.
     */
    @Test
    public void textDownloadBehindLoginAndForcedLogout() throws Exception {
        MainActivity main = openEvent();
        LuncheonActivity luncheon = tapHome(main, "app-luncheon://", LuncheonActivity.class);
        WebView web = luncheon.findViewById(R.id.webview);
        String textLink = link(MediaSupport.browseLogin(web, "NC0001", "card1234"), "app-textdownload://");

        assertTrue(follow(web, textLink));
        TextDLPWCheckActivity login = AppDriver.next(luncheon, TextDLPWCheckActivity.class);
        // The gate's login page ends on an app-authok link carrying the card id, and that result
        // is returned to the luncheon screen.
        assertEquals("app-authok://NC0001", nameCardLogin(login.findViewById(R.id.webview), "NC0001", "card1234"));
        returnResult(luncheon, login);
        // The target file sits under the cache directory; pickDocument answers the save picker
        // with it, and the PDF is then written there and a viewer intent follows.
        File saved = new File(luncheon.getCacheDir(), "picked/ls1.pdf");
        MediaSupport.pickDocument(luncheon, "ls1.pdf", saved);

        Intent viewer = nextIntent(luncheon);
        assertEquals("application/pdf", viewer.getType());
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // The download log reaches StubServer later, so the test polls, with 10 as its limit,
        // before reading the session code.
        AppDriver.waitUntil(() -> !StubServer.store().posts("write_material_dl_log").isEmpty(), 10);
        assertEquals("LS1", StubServer.store().posts("write_material_dl_log").get(0).get("session_code"));

        // Logging out and then logging in under another device id on the name-card service makes
        // the next download meet a login held elsewhere.
        MediaSupport.nameCardPost("logout", "{\"eventId\":\"JSSM2027\",\"userId\":\"NC0001\"}");
        MediaSupport.nameCardPost("login", "{\"eventId\":\"JSSM2027\",\"userId\":\"NC0001\",\"uuid\":\"another-device\","
                + "\"serviceId\":\"textdl\",\"location\":\"app\"}");
        assertTrue(follow(web, textLink));
        // confirm accepts the forced-logout question; after the download is repeated, this
        // device's UUID must hold the login.
        MediaSupport.confirm(luncheon, luncheon.getString(R.string.ja_doYouForcefullyLogout));
        MediaSupport.pickDocument(luncheon, "ls1.pdf", saved);
        assertEquals(Common.getUUID(luncheon), StubServer.store().nameCardLogin("JSSM2027", "NC0001"));
    }
}
