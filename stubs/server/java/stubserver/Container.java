/*
 * Stands in for: the container server behind the app's co_* URL strings (login, account status,
 * event search and registration, device registration, Q&A user name, ad clicks, banners, news,
 * account pages), the member server behind the op_* strings, and the memo PDF service
 * (server-contract §2, §7, §8).
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.Req;
import static stubserver.StubServer.envelope;
import static stubserver.StubServer.html;
import static stubserver.StubServer.ja;
import static stubserver.StubServer.json;
import static stubserver.StubServer.page;
import static stubserver.StubServer.redirectPage;

final class Container {

    private Container() {
    }

    /** Seconds between full-screen container ads (the banner meta's third field). */
    static final int FULL_AD_INTERVAL_SEC = 30;

    static boolean handle(Req r, Store s) throws IOException {
        String[] seg = r.seg();
        if (seg.length == 1 && "notes-pdf".equals(seg[0])) {
            notesPdf(r, s);
            return true;
        }
        if (seg.length < 2) {
            return false;
        }
        if ("onepas".equals(seg[0])) {
            onePas(r, s, seg);
            return true;
        }
        if (!"micenavi".equals(seg[0])) {
            return false;
        }
        switch (seg[1]) {
            case "api":
                api(r, s, seg);
                return true;
            case "banner":
                banner(r, s, seg.length > 2 ? seg[2] : "");
                return true;
            case "news":
                news(r, s, seg.length > 2 ? seg[2] : "");
                return true;
            case "account":
                account(r, s, seg.length > 2 ? seg[2] : "");
                return true;
            case "password":
                password(r, s, seg.length > 2 ? seg[2] : "");
                return true;
            case "pages":
            case "img":
                StubServer.file(r, StubServer.dataDir().resolve("container").resolve(seg[1]).resolve(seg.length > 2 ? seg[2] : "-"));
                return true;
            default:
                return false;
        }
    }

    private static void api(Req r, Store s, String[] seg) throws IOException {
        String name = seg.length > 2 ? seg[2] : "";
        if ("push-reg".equals(name) || "push-delete".equals(name)) {
            Map<String, String> f = StubServer.form(r.body);
            String device = f.getOrDefault("device_id", "");
            if (device.isEmpty()) {
                json(r, Json.obj("status", "failure"));
                return;
            }
            if ("push-reg".equals(name)) {
                Map<String, String> d = new LinkedHashMap<>(f);
                d.put("topic", seg.length > 3 ? seg[3] : "");
                s.device(device, d);
            } else {
                s.device(device, null);
            }
            json(r, Json.obj("status", "success"));
            return;
        }
        Map<String, Object> q = r.json();
        if (q == null) {
            json(r, envelope(1, "Bad request"));
            return;
        }
        String lang = Json.str(q, "smart_language");
        switch (name) {
            case "json_smart_auth":
                login(r, s.accountByEmail(Json.str(q, "smart_email")), Json.str(q, "smart_password"), lang);
                break;
            case "json_smart_auth_xsite":
                login(r, s.accountByMemberNo(Json.str(q, "smart_kaiin_no")), Json.str(q, "smart_password"), lang);
                break;
            case "get_user": {
                Store.Account a = s.account(Json.str(q, "smart_uid"));
                if (Json.str(q, "smart_token").isEmpty()) {
                    json(r, envelope(1, ja(lang) ? "不正なリクエストです。" : "Invalid request."));
                    break;
                }
                Map<String, Object> o = envelope(0, "");
                o.put("data", Json.obj("activate", a != null && a.active ? "1" : "0"));
                json(r, o);
                break;
            }
            case "drop_user":
                if (s.dropAccount(Json.str(q, "smart_uid"))) {
                    json(r, envelope(0, ja(lang) ? "アカウントを削除しました。" : "The account was removed."));
                } else {
                    json(r, envelope(1, ja(lang) ? "アカウントが見つかりません。" : "The account was not found."));
                }
                break;
            case "json_smart_event_list":
                eventList(r, s, q);
                break;
            case "json_smart_entry_event_code": {
                String code = Json.str(q, "smart_event_code");
                String uid = Json.str(q, "smart_uid");
                if (s.event(code) == null || uid.isEmpty()) {
                    json(r, envelope(1, ja(lang) ? "イベントが見つかりません。" : "The event was not found."));
                    break;
                }
                // Guests ("0") register as they are; any other id must be a stored account.
                if (!"0".equals(uid) && s.account(uid) == null) {
                    json(r, envelope(1, ja(lang) ? "アカウントが見つかりません。" : "The account was not found."));
                    break;
                }
                Map<String, Object> o = envelope(0, "");
                o.put("last_downloaded", s.register(uid, code).lastDownloaded);
                json(r, o);
                break;
            }
            case "usersname": {
                String key = Json.str(q, "email");
                Store.Account a = s.account(key) != null ? s.account(key) : s.accountByEmail(key);
                json(r, a == null ? Json.obj("status", 1, "name", "") : Json.obj("status", 0, "name", a.name));
                break;
            }
            case "adclick":
                s.post("adclick", decoded(q));
                json(r, envelope(0, ""));
                break;
            default:
                StubServer.notFound(r);
        }
    }

    private static void login(Req r, Store.Account a, String password, String lang) throws IOException {
        if (a == null || !a.password.equals(password)) {
            json(r, envelope(1, ja(lang) ? "メールアドレスまたはパスワードが正しくありません。"
                    : "The email address or password is incorrect."));
        } else if (!a.active) {
            json(r, envelope(508, ja(lang) ? "仮登録中のアカウントです。" : "The account is not activated yet."));
        } else {
            Map<String, Object> o = envelope(0, "");
            o.put("web_uid", a.uid);
            json(r, o);
        }
    }

    /** All string values with the app's \\uXXXX escaping undone. */
    static Map<String, Object> decoded(Map<String, Object> q) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : q.entrySet()) {
            Object v = e.getValue();
            m.put(e.getKey(), v instanceof String ? Json.unescapeU((String) v) : v);
        }
        return m;
    }

    /** Search by keyword, download history by uid, or refresh by event codes (§2.5). */
    private static void eventList(Req r, Store s, Map<String, Object> q) throws IOException {
        List<Object> out = new ArrayList<>();
        if (q.get("smart_event_code") instanceof List) {
            for (Object code : (List<?>) q.get("smart_event_code")) {
                Store.Event e = s.event(String.valueOf(code));
                if (e != null) {
                    out.add(eventJson(e, null));
                }
            }
        } else if (q.containsKey("smart_uid")) {
            for (Store.Registration reg : s.registrations(Json.str(q, "smart_uid"))) {
                Store.Event e = s.event(reg.eventCode);
                if (e != null) {
                    out.add(0, eventJson(e, reg.lastDownloaded));
                }
            }
        } else {
            String kw = Json.str(q, "smart_keyword").trim().toLowerCase(Locale.ROOT);
            for (Store.Event e : s.events()) {
                String hay = (e.code + " " + e.title + " " + e.titleEn + " " + e.appliName + " " + e.keyword)
                        .toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String term : kw.split("[\\s\u3000]+")) {
                    all &= hay.contains(term);
                }
                if (all) {
                    out.add(eventJson(e, null));
                }
            }
        }
        Map<String, Object> o = envelope(0, "");
        o.put("events", out);
        json(r, o);
    }

    static String packageUrl(String code, String file) {
        return StubServer.baseUrl() + "/packages/" + code + "/" + file;
    }

    private static Map<String, Object> eventJson(Store.Event e, String lastDownloaded) throws IOException {
        Map<String, Object> o = Json.obj("event_code", e.code, "title", e.title, "title_en", e.titleEn,
                "appli_name", e.appliName, "keyword", e.keyword, "start_date", e.startDate, "end_date", e.endDate,
                "logo_url", packageUrl(e.code, e.code + "_logo.png"), "lang", e.lang,
                "db_dl_url", packageUrl(e.code, e.code + "_db.zip"),
                "material_dl_url_google", packageUrl(e.code, e.code + "_res.zip"),
                "activate", e.activate, "modified", e.modified,
                "material_size_google", Integer.toString(StubServer.files().resZip(e.code).length));
        if (lastDownloaded != null) {
            o.put("last_downloaded", lastDownloaded);
        }
        return o;
    }

    // ---- banners and news

    /** container/banners.tsv: id, kind (footer|full), image file under container/img, link. */
    private static void banner(Req r, Store s, String name) throws IOException {
        List<String[]> rows = s.tsv("container/banners.tsv");
        boolean footer = false;
        boolean full = false;
        StringBuilder b = new StringBuilder();
        String kind = name.replace(".html", "");
        for (String[] f : rows) {
            footer |= "footer".equals(f[1]);
            full |= "full".equals(f[1]);
            if (f[1].equals(kind)) {
                String link = "app-banner://click?q=" + StubServer.enc(f[3].replace("{BASE}", StubServer.baseUrl())) + "&id=" + f[0];
                b.append("<p><a href=\"").append(html(link)).append("\"><img src=\"").append(StubServer.baseUrl())
                        .append("/micenavi/img/").append(f[2]).append("\" alt=\"banner ").append(f[0])
                        .append("\" style=\"width:100%\"></a></p>");
            }
        }
        switch (name) {
            case "meta.txt":
                StubServer.text(r, 200, "text/plain; charset=UTF-8", (footer ? 1 : 0) + "," + (full ? 1 : 0) + "," + FULL_AD_INTERVAL_SEC);
                break;
            case "footer.html":
                page(r, "", b.toString());
                break;
            case "full.html":
                page(r, "", b + "<p><a id=\"skip\" href=\"app-skip://close\">×</a></p>");
                break;
            default:
                StubServer.notFound(r);
        }
    }

    /** container/news.tsv rows: id, imageUrl, importantFlg, title, date, dropdate, detailUrl, publisher, update. */
    private static void news(Req r, Store s, String name) throws IOException {
        if ("data.tsv".equals(name)) {
            StringBuilder b = new StringBuilder();
            for (String[] f : s.tsv("container/news.tsv")) {
                b.append(String.join("\t", f).replace("{BASE}", StubServer.baseUrl())
                        .replace("{PORT}", Integer.toString(StubServer.port()))).append('\n');
            }
            StubServer.text(r, 200, "text/tab-separated-values; charset=UTF-8", b.toString());
            return;
        }
        for (String[] f : s.tsv("container/news.tsv")) {
            if (name.equals(f[0] + ".html")) {
                page(r, f[3], "<p>" + html(f[4]) + " " + html(f[7]) + "</p><p>" + html(f[3]) + "</p>");
                return;
            }
        }
        StubServer.notFound(r);
    }

    // ---- account pages (co_createAndEditAccountUrl, co_doYouForgetPasswordUrl)

    private static void account(Req r, Store s, String action) throws IOException {
        boolean j = ja(r.q("lang"));
        switch (action) {
            case "": {
                Store.Account a = s.account(r.q("uid"));
                if (a == null) {
                    page(r, j ? "アカウント作成" : "Create an account", "<form action=\"account/create\">"
                            + field(j ? "メールアドレス" : "Email", "email", "") + field(j ? "パスワード" : "Password", "password", "")
                            + field(j ? "氏名" : "Name", "name", "") + "<input type=\"hidden\" name=\"lang\" value=\""
                            + html(r.q("lang")) + "\"><button>" + (j ? "登録" : "Register") + "</button></form>"
                            + "<p><a href=\"app-terms://\">" + (j ? "利用規約" : "Terms") + "</a> <a href=\"app-privacy://\">"
                            + (j ? "プライバシーポリシー" : "Privacy policy") + "</a></p>");
                } else {
                    page(r, j ? "アカウント情報" : "Account", "<form action=\"account/update\">"
                            + "<input type=\"hidden\" name=\"uid\" value=\"" + html(a.uid) + "\">"
                            + field(j ? "メールアドレス" : "Email", "email", a.email) + field(j ? "パスワード" : "Password", "password", "")
                            + field(j ? "氏名" : "Name", "name", a.name) + "<button>" + (j ? "更新" : "Update") + "</button></form>");
                }
                break;
            }
            case "create": {
                String email = r.q("email").trim();
                if (email.isEmpty() || r.q("password").isEmpty()) {
                    redirectPage(r, "Error", "app-error://?q=" + StubServer.enc(j ? "メールアドレスとパスワードを入力してください。"
                            : "Enter an email address and a password."), "");
                } else if (s.accountByEmail(email) != null) {
                    redirectPage(r, "Error", "app-error://?q=" + StubServer.enc(j ? "このメールアドレスは登録済みです。"
                            : "This email address is already registered."), "");
                } else {
                    // The app keeps the link's host as its user id (smart_uid of every later call).
                    Store.Account a = s.createAccount(email, r.q("password"), r.q("name"));
                    redirectPage(r, j ? "登録完了" : "Registered", "app-account-created://" + StubServer.enc(a.uid), email);
                }
                break;
            }
            case "update": {
                Store.Account a = s.account(r.q("uid"));
                if (a == null) {
                    redirectPage(r, "Error", "app-error://?q=" + StubServer.enc(j ? "アカウントが見つかりません。" : "The account was not found."), "");
                    break;
                }
                synchronized (s) {
                    if (!r.q("email").isEmpty()) {
                        a.email = r.q("email");
                    }
                    if (!r.q("password").isEmpty()) {
                        a.password = r.q("password");
                    }
                    a.name = r.q("name");
                }
                redirectPage(r, j ? "更新完了" : "Updated", "app-account-updated://", a.email);
                break;
            }
            default:
                StubServer.notFound(r);
        }
    }

    private static void password(Req r, Store s, String action) throws IOException {
        boolean j = ja(r.q("lang"));
        switch (action) {
            case "forget":
            case "forget_member":
                page(r, j ? "パスワードの再設定" : "Reset your password", "<form action=\"reset\">"
                        + field(j ? "メールアドレス" : "Email", "email", "") + "<input type=\"hidden\" name=\"lang\" value=\""
                        + html(r.q("lang")) + "\"><button>" + (j ? "送信" : "Send") + "</button></form>");
                break;
            case "reset":
                if (s.accountByEmail(r.q("email").trim()) == null) {
                    redirectPage(r, "Error", "app-error://?q=" + StubServer.enc(j ? "登録されていないメールアドレスです。"
                            : "This email address is not registered."), "");
                } else {
                    s.post("password_reset", Json.obj("email", r.q("email").trim()));
                    redirectPage(r, j ? "送信しました" : "Sent", "app-mail-sent://?q=" + StubServer.enc(r.q("email").trim()), r.q("email"));
                }
                break;
            default:
                StubServer.notFound(r);
        }
    }

    static String field(String label, String name, String value) {
        return "<p><label>" + html(label) + " <input name=\"" + name + "\" value=\"" + html(value) + "\"></label></p>";
    }

    // ---- member server (op_* strings; used only by the onepas flavour)

    private static void onePas(Req r, Store s, String[] seg) throws IOException {
        if (!"api".equals(seg[1])) {
            page(r, seg[seg.length - 1], "<p>" + html(r.path) + "</p>");
            return;
        }
        Map<String, Object> q = r.json();
        String name = seg.length > 2 ? seg[2] : "";
        if ("message_count".equals(name)) {
            json(r, Json.obj("errorcode", 0, "message_number", s.tsv("container/news.tsv").size(), "banner_updated", ""));
            return;
        }
        Store.Account a = null;
        if (q != null && !Json.str(q, "memberno").isEmpty()) {
            a = s.accountByMemberNo(Json.str(q, "memberno"));
            if (a != null && !a.password.equals(Json.str(q, "password"))) {
                a = null;
            }
        } else if (q != null) {
            a = s.account(Json.str(q, "userid"));
        }
        if (a == null) {
            json(r, Json.obj("errorcode", 1, "errortitle", "Error", "errormessage", "会員番号またはパスワードが正しくありません。"));
            return;
        }
        json(r, Json.obj("errorcode", 0, "userid", a.uid, "memberno", a.memberNo, "name", a.name, "furigana", "",
                "shozoku", "", "photourl", "", "updated", Store.now()));
    }

    // ---- memo PDF service (PDFBuildUtils: JSON {"notes":[{"text":...}]} -> the PDF)

    private static void notesPdf(Req r, Store s) throws IOException {
        Map<String, Object> q = r.json();
        if (q == null || !(q.get("notes") instanceof List)) {
            StubServer.text(r, 400, "text/plain", "notes missing");
            return;
        }
        List<String> lines = new ArrayList<>();
        for (Object n : (List<?>) q.get("notes")) {
            if (n instanceof Map) {
                lines.addAll(List.of(Json.str(castMap(n), "text").split("\n", -1)));
                lines.add("");
            }
        }
        s.post("notes_pdf", decoded(q));
        StubServer.send(r, 200, "application/pdf", Pdf.make("Notes", lines));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }
}
