/*
 * Stands in for: the event servers behind each event's sys_settei URLs (server-contract §3-§5):
 * event packages, data update, exhibitor and map files, news, ad banners, logs, status APIs,
 * unit and text-download PDFs, sync, evaluation, crowding, the society pages (documents,
 * questionnaires, inquiries, Q&A), the name-card server and the paid-seminar payment check.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import static stubserver.StubServer.Req;
import static stubserver.StubServer.envelope;
import static stubserver.StubServer.html;
import static stubserver.StubServer.ja;
import static stubserver.StubServer.json;
import static stubserver.StubServer.page;
import static stubserver.StubServer.redirectPage;

final class EventApi {

    private EventApi() {
    }

    /** Sync values that change; every other field of an item identifies it. */
    private static final Set<String> SYNC_VALUES = Set.of("last_modified", "deleted", "on_off", "status", "memo",
            "title", "location", "start", "end", "alert", "second_alert", "notes");

    /** smart_sync switch to the arrays it covers. */
    private static final Map<String, List<String>> SYNC_ARRAYS = Map.of(
            "bookmark", List.of("bookmark", "person_bookmark", "affiliation_bookmark", "field_bookmark",
                    "exhibitor_bookmark", "facility_bookmark", "alert", "type_bookmark", "related_information_bookmark"),
            "memo", List.of("memo"),
            "read_status", List.of("read_status"),
            "tag", List.of("tag_name", "tag"),
            "personal_schedule", List.of("schedule"));

    static boolean handle(Req r, Store s, EventFiles f) throws IOException {
        String[] seg = r.seg();
        if (seg.length < 2) {
            return false;
        }
        switch (seg[0]) {
            case "packages":
                packages(r, s, f, seg);
                return true;
            case "iphone_update":
                dataUrl(r, s, f, seg);
                return true;
            case "namecard":
                nameCard(r, s, f, seg);
                return true;
            case "paid":
                paid(r, s, f, seg);
                return true;
            case "sponsor_logo":
                image(r, f, seg[1], seg.length > 2 ? seg[2] : "-");
                return true;
            case "api":
                // the audio servers' paths (.../api/voice-delivery/<code>[/auth]), for a host
                // setting that points those literal hosts here
                if (seg.length > 2 && "voice-delivery".equals(seg[1]) && s.event(seg[2]) != null) {
                    voice(r, s, f, s.event(seg[2]), seg);
                    return true;
                }
                return false;
            default:
                break;
        }
        if (s.event(seg[0]) != null) {
            eventHost(r, s, f, s.event(seg[0]), seg);
            return true;
        }
        if (s.eventByGakkai(seg[0]) != null) {
            eventBase(r, s, f, s.eventByGakkai(seg[0]), seg);
            return true;
        }
        return false;
    }

    static Properties props(EventFiles f, String code) throws IOException {
        Properties p = new Properties();
        Path file = f.eventDir(code).resolve("event.properties");
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    static String dbLang(String lang) {
        return "en".equalsIgnoreCase(lang) ? "en" : "ja";
    }

    // ---- §3 packages: <code>_db.zip, <code>_res.zip, <code>_logo.png (HEAD and GET)

    private static void packages(Req r, Store s, EventFiles f, String[] seg) throws IOException {
        String code = seg[1];
        String name = seg.length > 2 ? seg[2] : "";
        if (s.event(code) == null) {
            StubServer.notFound(r);
        } else if (name.equals(code + "_db.zip")) {
            StubServer.send(r, 200, "application/zip", f.dbZip(code));
        } else if (name.equals(code + "_res.zip")) {
            StubServer.send(r, 200, "application/zip", f.resZip(code));
        } else if (name.equals(code + "_logo.png")) {
            StubServer.file(r, f.eventDir(code).resolve("logo.png"));
        } else {
            StubServer.notFound(r);
        }
    }

    // ---- §4.1/4.2 data_url: appversion.txt, version.txt, update.zip, exhibition map files

    private static void dataUrl(Req r, Store s, EventFiles f, String[] seg) throws IOException {
        if (seg.length == 2 && "appversion.txt".equals(seg[1])) {
            StubServer.text(r, 200, "text/plain", "26");
            return;
        }
        Store.Event e = s.event(seg[1]);
        String name = seg.length > 2 ? seg[2] : "";
        if (e == null) {
            StubServer.notFound(r);
            return;
        }
        List<Integer> versions = f.updateVersions(e.code);
        switch (name) {
            case "version.txt":
                StubServer.text(r, 200, "text/plain", versions.isEmpty() ? "1" : versions.get(versions.size() - 1).toString());
                break;
            case "update.zip":
                StubServer.send(r, 200, "application/zip", f.updateZip(e.code));
                break;
            case "meta.dat":
                StubServer.text(r, 200, "text/plain", props(f, e.code).getProperty("exhibitor_map_update", ""));
                break;
            // the exhibition hall map's booths (drawing 100) and exhibitor pins (type 2)
            case "data_tap.tsv":
                StubServer.text(r, 200, "text/plain; charset=UTF-8", f.tsv(e.code,
                        "SELECT pk_mst_kaijo_zahyo, fk_mst_kaijo, zumen_no, x1, y1, x2, y2 FROM mst_kaijo_zahyo WHERE zumen_no=100 ORDER BY 1"));
                break;
            case "data_pin.tsv":
                StubServer.text(r, 200, "text/plain; charset=UTF-8", f.tsv(e.code,
                        "SELECT pk_mst_pin_zahyo, type, fk_mst_kaijo, x, y FROM mst_pin_zahyo WHERE type=2 ORDER BY 1"));
                break;
            default:
                if (name.startsWith("place_all_100_")) {
                    StubServer.file(r, f.eventDir(e.code).resolve("res/img").resolve(name));
                } else {
                    StubServer.notFound(r);
                }
        }
    }

    // ---- event host: news, exhibitor files, images, crowding, pages, live/poster/tweet pages, PDFs

    private static void eventHost(Req r, Store s, EventFiles f, Store.Event e, String[] seg) throws IOException {
        String code = e.code;
        String rest = String.join("/", Arrays.copyOfRange(seg, 1, seg.length));
        String last = seg[seg.length - 1];
        boolean j = ja(r.q("lang"));
        if (rest.startsWith("user_data/upload/")) {
            switch (rest.substring("user_data/upload/".length())) {
                case "News/data.tsv":
                    StubServer.text(r, 200, "text/plain; charset=UTF-8", rows(s, "events/" + code + "/news.tsv"));
                    return;
                case "Guidance/data.tsv":
                    StubServer.text(r, 200, "text/plain; charset=UTF-8", rows(s, "events/" + code + "/guidance.tsv"));
                    return;
                case "Exhibitor/meta.dat":
                    StubServer.text(r, 200, "text/plain", s.exhibitorPublished(code) != null ? s.exhibitorPublished(code)
                            : props(f, code).getProperty("exhibitor_cms_update", ""));
                    return;
                case "Exhibitor/data_exhibitor.tsv":
                    StubServer.text(r, 200, "text/plain; charset=UTF-8", exhibitorTsv(s, f, code));
                    return;
                case "Exhibitor/data_category.tsv":
                    StubServer.text(r, 200, "text/plain; charset=UTF-8", f.tsv(code,
                            "SELECT pk_mst_exhibitor_category, category_name, display_order FROM mst_exhibitor_category ORDER BY 1"));
                    return;
                default:
                    StubServer.notFound(r);
                    return;
            }
        }
        switch (seg[1]) {
            case "img":
            case "figure":
            case "face":
            case "leaflet":
                image(r, f, code, last);
                return;
            case "pages":
                if ("register.html".equals(last)) {
                    register(r, s, e);
                } else {
                    StubServer.file(r, f.eventDir(code).resolve("pages").resolve(last));
                }
                return;
            case "congestion":
                if ("data.json".equals(last)) {
                    congestion(r, s, f, code);
                } else {
                    StubServer.file(r, f.eventDir(code).resolve("pages").resolve("congestion_" + last));
                }
                return;
            case "pdf":
                byte[] pdf;
                synchronized (s) {
                    pdf = s.pdfs.get(last.replace(".pdf", ""));
                }
                if (pdf == null) {
                    StubServer.notFound(r);
                } else {
                    StubServer.send(r, 200, "application/pdf", pdf);
                }
                return;
            case "live": {
                List<Map<String, Object>> l = f.query(code, dbLang(r.q("lang")),
                        "SELECT session_no, session_name FROM trn_session WHERE pk_trn_session=?", last.replace(".html", ""));
                if (l.isEmpty()) {
                    StubServer.notFound(r);
                } else {
                    page(r, l.get(0).get("session_no") + " " + l.get(0).get("session_name"),
                            "<div id=\"player\" style=\"background:#000;color:#fff;padding:40px\">" + (j ? "配信" : "Stream") + "</div>");
                }
                return;
            }
            case "eposter": {
                List<Map<String, Object>> l = f.query(code, dbLang(r.q("lang")),
                        "SELECT endai_number, endai_name, shoroku FROM trn_endai WHERE pk_trn_endai=? AND e_poster=1",
                        last.replace(".html", ""));
                if (l.isEmpty()) {
                    StubServer.notFound(r);
                } else {
                    page(r, l.get(0).get("endai_number") + " " + l.get(0).get("endai_name"),
                            "<p>" + html(String.valueOf(l.get(0).get("shoroku"))) + "</p>");
                }
                return;
            }
            case "qa":
                tweets(r, s, f, code, seg);
                return;
            default:
                StubServer.notFound(r);
        }
    }

    /**
     * The participant registration page (MyRegisterActivity): a form with a name and a photo; the
     * form's multipart POST registers and answers with #loginid and #rand, which the app keeps and
     * sends back as id and rand to see the registration again.
     */
    private static void register(Req r, Store s, Store.Event e) throws IOException {
        Map<String, Object> reg = null;
        if ("POST".equals(r.method)) {
            Map<String, String[]> parts = multipart(r);
            String name = parts.containsKey("name") ? parts.get("name")[1] : "";
            if (!name.isEmpty()) {
                String[] photo = parts.getOrDefault("photo", new String[] {"", ""});
                reg = Json.obj("event_code", e.code, "id", "R" + (1001 + s.posts("registration").size()),
                        "rand", java.util.UUID.randomUUID().toString().substring(0, 8), "name", name,
                        "photo", photo[0], "photo_bytes", photo[1].length(), "device", r.q("device"));
                s.post("registration", reg);
            }
        } else {
            for (Map<String, Object> x : s.posts("registration")) {
                if (e.code.equals(x.get("event_code")) && r.q("id").equals(x.get("id")) && r.q("rand").equals(x.get("rand"))) {
                    reg = x;
                }
            }
        }
        String ids = "<input type=\"hidden\" id=\"loginid\" value=\"" + html(reg == null ? "" : str(reg.get("id")))
                + "\"><input type=\"hidden\" id=\"rand\" value=\"" + html(reg == null ? "" : str(reg.get("rand"))) + "\">";
        if (reg == null) {
            page(r, "参加登録 / Registration", "<form method=\"post\" enctype=\"multipart/form-data\" action=\"register.html?device="
                    + StubServer.enc(r.q("device")) + "\">" + Container.field("氏名 / Name", "name", "")
                    + "<p><label>写真 / Photo <input type=\"file\" name=\"photo\" accept=\"image/*\"></label></p>"
                    + "<button>登録 / Register</button></form>" + ids);
        } else {
            page(r, "参加登録 / Registration", "<p class=\"name\">" + html(str(reg.get("name"))) + "</p><p class=\"photo\">"
                    + html(str(reg.get("photo"))) + "</p>" + ids);
        }
    }

    /** The parts of a multipart/form-data body: name to {file name, content}. */
    private static Map<String, String[]> multipart(Req r) {
        Map<String, String[]> parts = new LinkedHashMap<>();
        java.util.regex.Matcher b = java.util.regex.Pattern.compile("boundary=\"?([^\";]+)").matcher(r.header("Content-Type"));
        if (!b.find()) {
            return parts;
        }
        for (String part : r.body.split("--" + java.util.regex.Pattern.quote(b.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (end < 0 || !name.find() || name.start() > end) {
                continue;
            }
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, end));
            String content = part.substring(end + 4);
            parts.put(name.group(1), new String[] {file.find() ? file.group(1) : "",
                    content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content});
        }
        return parts;
    }

    /** A stored event image: events/<code>/files/<name>, else the package's res/img/<name>. */
    private static void image(Req r, EventFiles f, String code, String name) throws IOException {
        Path p = f.eventDir(code).resolve("files").resolve(name);
        StubServer.file(r, Files.exists(p) ? p : f.eventDir(code).resolve("res/img").resolve(name));
    }

    private static String rows(Store s, String rel) throws IOException {
        StringBuilder b = new StringBuilder();
        for (String[] f : s.tsv(rel)) {
            b.append(String.join("\t", f).replace("{BASE}", StubServer.baseUrl())
                    .replace("{PORT}", Integer.toString(StubServer.port()))).append('\n');
        }
        return b.toString();
    }

    /**
     * data_exhibitor.tsv (§4.2): 14 columns, 5 category ids, download, enquete, public, post, service_url, logo_detail_url;
     * the package's rows with the edits published since.
     */
    private static String exhibitorTsv(Store s, EventFiles f, String code) throws IOException {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> x : f.query(code, "ja", "SELECT * FROM trn_exhibitor ORDER BY pk_trn_exhibitor")) {
            x.putAll(s.exhibitorEdits(code, x.get("pk_trn_exhibitor")));
            List<String> cells = new ArrayList<>();
            for (String c : new String[] {"pk_trn_exhibitor", "company", "furigana", "logo_url", "web_site", "area", "booth",
                    "contents", "contact_address", "contact_tel", "contact_fax", "contact_name", "contact_email", "session_no"}) {
                cells.add(str(x.get(c)));
            }
            List<Map<String, Object>> cats = f.query(code, "ja", "SELECT fk_mst_exhibitor_category FROM trn_exhibitor_category"
                    + " WHERE fk_trn_exhibitor=? ORDER BY display_order", x.get("pk_trn_exhibitor"));
            for (int i = 0; i < 5; i++) {
                cells.add(i < cats.size() ? str(cats.get(i).get("fk_mst_exhibitor_category")) : "");
            }
            for (String c : new String[] {"download", "enquete", "public", "post", "service_url", "logo_detail_url"}) {
                cells.add(str(x.get(c)));
            }
            b.append(String.join("\t", cells).replaceAll("[\r\n]", " ")).append('\n');
        }
        return b.toString();
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    /** §4.9 crowding: congestion.tsv rows venue id, status icon, message, updated_at. */
    private static void congestion(Req r, Store s, EventFiles f, String code) throws IOException {
        Properties p = props(f, code);
        String img = StubServer.baseUrl() + "/" + code + "/img/";
        List<Object> venues = new ArrayList<>();
        for (String[] row : s.congestion(code)) {
            venues.add(Json.obj("id", Integer.parseInt(row[0]), "status_icon", img + row[1], "updated_at", row[3],
                    "message", row[2], "message_updated_at", row[3]));
        }
        json(r, Json.obj("ref", Json.obj("intro", StubServer.baseUrl() + "/" + code + "/congestion/intro.html",
                "initial_icon", img + p.getProperty("congestion_initial_icon", "")), "venues", venues));
    }

    /** The tweet board of a session (trn_session.tweet_url[/username/<name>/seq/<id>]). */
    private static void tweets(Req r, Store s, EventFiles f, String code, String[] seg) throws IOException {
        // /<code>/qa/tweet/<pk>[/username/<name>/seq/<id>] or /<code>/qa/tweet/<pk>/post?name&text
        if (seg.length < 4 || !"tweet".equals(seg[2])) {
            StubServer.notFound(r);
            return;
        }
        String pk = seg[3];
        List<Map<String, Object>> l = f.query(code, dbLang(r.q("lang")),
                "SELECT session_name FROM trn_session WHERE pk_trn_session=? AND tweet_url<>''", pk);
        if (l.isEmpty()) {
            StubServer.notFound(r);
            return;
        }
        String name = "";
        for (int i = 4; i + 1 < seg.length; i++) {
            if ("username".equals(seg[i])) {
                name = seg[i + 1];
            }
        }
        if (seg.length > 4 && "post".equals(seg[4]) && !r.q("text").isEmpty()) {
            s.post("tweet", Json.obj("event_code", code, "session", pk, "name", r.q("name"), "text", r.q("text")));
            name = r.q("name");
        }
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> t : s.posts("tweet")) {
            if (code.equals(t.get("event_code")) && pk.equals(t.get("session"))) {
                b.append("<p class=\"tweet\"><b>").append(html(str(t.get("name")))).append("</b> ")
                        .append(html(str(t.get("text")))).append("</p>");
            }
        }
        page(r, str(l.get(0).get("session_name")), b + "<form action=\"" + StubServer.baseUrl() + "/" + code + "/qa/tweet/"
                + pk + "/post\"><input type=\"hidden\" name=\"name\" value=\"" + html(name) + "\">"
                + "<input name=\"text\"><button>Send</button></form>");
    }

    // ---- event base (post_url minus api/): the API and the society pages

    private static void eventBase(Req r, Store s, EventFiles f, Store.Event e, String[] seg) throws IOException {
        String code = e.code;
        String lang = r.q("lang");
        boolean j = ja(lang);
        String base = StubServer.baseUrl() + "/" + e.gakkai + "/";
        switch (seg[1]) {
            case "api":
                api(r, s, f, e, seg.length > 2 ? seg[2] : "");
                return;
            case "pages":
                if (seg.length > 2 && "seminar".equals(seg[2])) {
                    StringBuilder b = new StringBuilder();
                    for (Map<String, Object> x : f.query(code, dbLang(lang), "SELECT pk_trn_session, session_no, session_name,"
                            + " kyosaisha_name FROM trn_session WHERE kyosaisha_name<>'' ORDER BY display_order")) {
                        b.append("<p><a href=\"app-session://").append(x.get("pk_trn_session")).append("\">")
                                .append(html(x.get("session_no") + " " + x.get("session_name"))).append("</a> ")
                                .append(html(str(x.get("kyosaisha_name")))).append("</p>");
                    }
                    page(r, j ? "共催セミナー" : "Co-sponsored seminars", b.toString());
                } else {
                    StubServer.file(r, f.eventDir(code).resolve("pages").resolve(seg.length > 2 ? seg[2] : "-"));
                }
                return;
            case "docs":
                docs(r, s, f, e, seg);
                return;
            case "enquetes":
                if (seg.length > 2 && "answer".equals(seg[2])) {
                    s.post("enquete", new LinkedHashMap<>(r.query));
                    redirectPage(r, j ? "ご回答ありがとうございました" : "Thank you", "app-close://", "");
                } else {
                    String target = targetName(f, code, r.q("category"), r.q("target_code"), lang);
                    page(r, (j ? "アンケート：" : "Questionnaire: ") + target, "<form action=\"" + base + "enquetes/answer\">"
                            + hidden(r, "category", "target_code", "uid", "lang")
                            + "<p><label><input type=\"radio\" name=\"q1\" value=\"5\">" + (j ? "満足" : "Satisfied") + "</label>"
                            + "<label><input type=\"radio\" name=\"q1\" value=\"1\">" + (j ? "不満" : "Unsatisfied") + "</label></p>"
                            + Container.field(j ? "ご意見" : "Comments", "comment", "") + "<button>" + (j ? "送信" : "Send")
                            + "</button></form><p><a href=\"app-close://\">" + (j ? "閉じる" : "Close") + "</a></p>");
                }
                return;
            case "inquiry":
            case "exhibitors":
                if (seg.length > 2 && "send".equals(seg[2])) {
                    s.post("inquiry", new LinkedHashMap<>(r.query));
                    redirectPage(r, j ? "送信しました" : "Sent", "app-mail-sent://", "");
                } else {
                    String to = "exhibitors".equals(seg[1])
                            ? targetName(f, code, "exhibitor", "exhibitor--" + r.q("target_id"), lang) : j ? e.title : e.titleEn;
                    page(r, (j ? "お問い合わせ：" : "Inquiry: ") + to, "<form action=\"" + base + seg[1] + "/send\">"
                            + hidden(r, "uid", "auth_id", "target_id", "lang") + Container.field(j ? "お名前" : "Name", "name", "")
                            + Container.field(j ? "メールアドレス" : "Email", "email", "")
                            + Container.field(j ? "お問い合わせ内容" : "Message", "text", "")
                            + "<button>" + (j ? "送信" : "Send") + "</button></form>");
                }
                return;
            case "qa":
                qa(r, s, f, e, seg, base);
                return;
            case "search":
                bookmarkList(r, s, f, e, seg);
                return;
            case "connector":
                if (seg.length > 2 && "business_meeting".equals(seg[2])) {
                    page(r, (j ? "商談予約：" : "Business meeting: ")
                            + targetName(f, code, "exhibitor", "exhibitor--" + r.q("exhibition_id"), lang), "");
                } else {
                    page(r, (j ? "会員限定コンテンツ " : "Members' content ") + html(r.q("site")),
                            "<p>" + (r.q("loginid").isEmpty() ? "" : html(r.q("loginid"))) + "</p>");
                }
                return;
            case "app":
                // app/webroot/i/pdf/<trn_session.pdffile_name>
                String file = seg[seg.length - 1];
                List<Map<String, Object>> l = f.query(code, "ja", "SELECT pk_trn_session FROM trn_session WHERE pdffile_name=?", file);
                if (l.isEmpty()) {
                    StubServer.notFound(r);
                } else {
                    StubServer.send(r, 200, "application/pdf", sessionPdf(f, code, "ja", str(l.get(0).get("pk_trn_session"))));
                }
                return;
            default:
                StubServer.notFound(r);
        }
    }

    private static String hidden(Req r, String... names) {
        StringBuilder b = new StringBuilder();
        for (String n : names) {
            b.append("<input type=\"hidden\" name=\"").append(n).append("\" value=\"").append(html(r.q(n))).append("\">");
        }
        return b.toString();
    }

    /** The name of a documents/questionnaire target: session (session_no), exhibitor--<pk> or the congress. */
    private static String targetName(EventFiles f, String code, String category, String target, String lang) throws IOException {
        List<Map<String, Object>> l;
        if ("session".equals(category)) {
            l = f.query(code, dbLang(lang), "SELECT session_no || ' ' || session_name AS n FROM trn_session WHERE session_no=?", target);
        } else if ("exhibitor".equals(category)) {
            l = f.query(code, dbLang(lang), "SELECT company AS n FROM trn_exhibitor WHERE pk_trn_exhibitor=?",
                    target.replace("exhibitor--", ""));
        } else {
            l = f.query(code, dbLang(lang), "SELECT gakkai_name AS n FROM sys_gakkai_settei");
        }
        return l.isEmpty() ? "" : str(l.get(0).get("n"));
    }

    private static void docs(Req r, Store s, EventFiles f, Store.Event e, String[] seg) throws IOException {
        String lang = r.q("lang");
        boolean j = ja(lang);
        if (seg.length > 3 && "file".equals(seg[2])) {
            // docs/file/<category>/<target>.pdf
            String target = seg[seg.length - 1].replace(".pdf", "");
            String name = targetName(f, e.code, seg[3], target, lang);
            if (name.isEmpty()) {
                StubServer.notFound(r);
            } else {
                StubServer.send(r, 200, "application/pdf", Pdf.make(name, List.of(j ? "配布資料" : "Handout", e.title)));
            }
            return;
        }
        String category = r.q("category");
        String target = r.q("target_code");
        String name = targetName(f, e.code, category, target, lang);
        if (name.isEmpty()) {
            page(r, j ? "資料はありません" : "No documents", "<p><a href=\"app-close://\">OK</a></p>");
            return;
        }
        String url = StubServer.baseUrl() + "/" + e.gakkai + "/docs/file/" + category + "/" + StubServer.enc(target) + ".pdf?lang=" + lang;
        page(r, (j ? "資料：" : "Documents: ") + name, "<p><a href=\"" + html(url) + "\">" + html(name) + ".pdf</a></p>");
    }

    private static void qa(Req r, Store s, EventFiles f, Store.Event e, String[] seg, String base) throws IOException {
        boolean j = ja(r.q("lang"));
        String program = r.q("program_id");
        if (seg.length > 2 && "send".equals(seg[2]) && !r.q("text").isEmpty()) {
            s.post("question", Json.obj("event_code", e.code, "type", r.q("type"), "program_id", program,
                    "uid", r.q("uid"), "text", r.q("text")));
        }
        String sql = "program".equals(r.q("type"))
                ? "SELECT endai_number || ' ' || endai_name AS n FROM trn_endai WHERE pk_trn_endai=?"
                : "SELECT session_no || ' ' || session_name AS n FROM trn_session WHERE pk_trn_session=?";
        List<Map<String, Object>> l = f.query(e.code, dbLang(r.q("lang")), sql, program);
        if (l.isEmpty()) {
            StubServer.notFound(r);
            return;
        }
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> q : s.posts("question")) {
            if (e.code.equals(q.get("event_code")) && program.equals(q.get("program_id")) && r.q("type").equals(q.get("type"))) {
                b.append("<p class=\"question\">").append(html(str(q.get("text")))).append("</p>");
            }
        }
        page(r, "Q&A: " + l.get(0).get("n"), b + "<form action=\"" + base + "qa/send\">"
                + hidden(r, "type", "program_id", "uid", "lang", "device") + Container.field(j ? "質問" : "Question", "text", "")
                + "<button>" + (j ? "送信" : "Send") + "</button></form>");
    }

    /** search/bookmark_program_list_i/[eng/]?uid: the user's synced presentation bookmarks. */
    private static void bookmarkList(Req r, Store s, EventFiles f, Store.Event e, String[] seg) throws IOException {
        String lang = Arrays.asList(seg).contains("eng") ? "en" : "ja";
        StringBuilder b = new StringBuilder();
        List<Map<String, Object>> marks = s.syncItems(e.gakkai, r.q("uid")).getOrDefault("bookmark", new ArrayList<>());
        for (Map<String, Object> m : marks) {
            if ("1".equals(str(m.get("deleted")))) {
                continue;
            }
            for (Map<String, Object> x : f.query(e.code, lang, "SELECT endai_number, endai_name FROM trn_endai WHERE pk_trn_endai=?",
                    str(m.get("endai_no")))) {
                b.append("<li>").append(html(x.get("endai_number") + " " + x.get("endai_name"))).append("</li>");
            }
        }
        page(r, "en".equals(lang) ? "Bookmarked presentations" : "ブックマークした演題", "<ul>" + b + "</ul>");
    }

    // ---- post_url APIs (form POST NAME=<json>)

    private static void api(Req r, Store s, EventFiles f, Store.Event e, String name) throws IOException {
        Map<String, Object> q = r.json();
        if (q == null) {
            json(r, "evaluation".equals(name) ? Json.obj("status", "failure", "msg", "Bad request") : envelope(1, "Bad request"));
            return;
        }
        String lang = Json.str(q, "smart_language");
        boolean j = ja(lang);
        switch (name) {
            case "banners":
                banners(r, s, f, e.code);
                break;
            case "write_access_log":
            case "write_exhibition_access_log":
            case "write_material_dl_log": {
                Map<String, Object> m = Container.decoded(q);
                m.put("event_code", e.code);
                s.post(name, m);
                json(r, envelope(0, ""));
                break;
            }
            case "corporator_service_status": {
                List<Map<String, Object>> x = f.query(e.code, dbLang(lang), "SELECT download AS d, enquete AS q"
                        + " FROM trn_session WHERE session_no=?", Json.str(q, "target_code"));
                if (x.isEmpty()) {
                    json(r, envelope(1, j ? "セッションが見つかりません。" : "The session was not found."));
                } else {
                    service(r, x.get(0));
                }
                break;
            }
            case "exhibition_access_status": {
                List<Map<String, Object>> x = f.query(e.code, dbLang(lang), "SELECT download AS d, enquete AS q, public AS p"
                        + " FROM trn_exhibitor WHERE pk_trn_exhibitor=?", Json.str(q, "target_id"));
                if (x.isEmpty()) {
                    json(r, envelope(1, j ? "出展社が見つかりません。" : "The exhibitor was not found."));
                } else if (!"1".equals(str(x.get(0).get("p")))) {
                    json(r, envelope(2, j ? "この出展社の情報は公開前です。" : "This exhibitor is not public yet."));
                } else {
                    service(r, x.get(0));
                }
                break;
            }
            case "unit_pdf":
                unitPdf(r, s, f, e, q);
                break;
            case "sync_data":
                sync(r, s, e, q);
                break;
            case "evaluation": {
                Map<String, Object> m = Container.decoded(q);
                long ev = q.get("evaluation") instanceof Number ? ((Number) q.get("evaluation")).longValue() : 0;
                if (Json.str(q, "id").isEmpty() || ev < 1) {
                    json(r, Json.obj("status", "failure", "msg", "評価を選択してください。"));
                    break;
                }
                m.put("event_code", e.code);
                s.post("evaluation", m);
                json(r, Json.obj("status", "success"));
                break;
            }
            default:
                StubServer.notFound(r);
        }
    }

    private static void service(Req r, Map<String, Object> x) throws IOException {
        boolean doc = x != null && "1".equals(str(x.get("d")));
        boolean enq = x != null && "1".equals(str(x.get("q")));
        Map<String, Object> o = envelope(0, "");
        o.put("service", Json.obj("Doc", Json.obj("accessable", doc), "Enq", Json.obj("accessable", enq)));
        json(r, o);
    }

    /** §4.3: banners.tsv rows category, id, sort, image1..3, term_start, term_end, scheme_type, scheme_value, modified, activate. */
    private static void banners(Req r, Store s, EventFiles f, String code) throws IOException {
        Properties p = props(f, code);
        Map<String, Object> data = new LinkedHashMap<>();
        String img = StubServer.baseUrl() + "/" + code + "/img/";
        for (String cat : new String[] {"full", "edge"}) {
            List<Object> list = new ArrayList<>();
            String last = "";
            for (String[] b : s.tsv("events/" + code + "/banners.tsv")) {
                if (!b[0].equals(cat)) {
                    continue;
                }
                list.add(Json.obj("id", Integer.parseInt(b[1]), "sort", Integer.parseInt(b[2]),
                        "image1", b[3].isEmpty() ? "" : img + b[3], "image2", b[4].isEmpty() ? "" : img + b[4],
                        "image3", b[5].isEmpty() ? "" : img + b[5], "term_start", b[6], "term_end", b[7],
                        "scheme_type", b[8], "scheme_value", b[9].replace("{BASE}", StubServer.baseUrl()), "modified", b[10],
                        "activate", Integer.parseInt(b[11])));
                last = b[10].compareTo(last) > 0 ? b[10] : last;
            }
            if (!list.isEmpty()) {
                data.put(cat, Json.obj("list", list, "conf_meta",
                        Json.obj("speed", Integer.parseInt(p.getProperty("banner_" + cat + "_speed", "5")), "last_modified", last)));
            }
        }
        Map<String, Object> o = envelope(0, "");
        o.put("data", data);
        json(r, o);
    }

    /** §4.6: a PDF of the sessions of the presentations sent (unit_sess) or of the presentations (unit_prog). */
    private static void unitPdf(Req r, Store s, EventFiles f, Store.Event e, Map<String, Object> q) throws IOException {
        String lang = dbLang(Json.str(q, "smart_language"));
        String type = Json.str(q, "pdf_type");
        List<String> lines = new ArrayList<>();
        List<String> sessions = new ArrayList<>();
        for (String id : Json.str(q, "target_ids").split("_")) {
            if ("unit_sess".equals(type)) {
                // the app sends the keys of the session's presentations: each session once
                for (Map<String, Object> x : f.query(e.code, lang, "SELECT fk_trn_session FROM trn_endai WHERE pk_trn_endai=?", id)) {
                    String session = str(x.get("fk_trn_session"));
                    if (!sessions.contains(session)) {
                        sessions.add(session);
                        lines.addAll(sessionLines(f, e.code, lang, session));
                    }
                }
            } else if ("unit_prog".equals(type)) {
                lines.addAll(endaiLines(f, e.code, lang, id));
            }
        }
        if (lines.isEmpty()) {
            json(r, envelope(1, ja(lang) ? "対象が見つかりません。" : "Nothing to print."));
            return;
        }
        String id;
        synchronized (s) {
            id = e.code + "-" + (s.pdfs.size() + 1);
            s.pdfs.put(id, Pdf.make(e.title, lines));
        }
        Map<String, Object> o = envelope(0, "");
        o.put("url", StubServer.baseUrl() + "/" + e.code + "/pdf/" + id + ".pdf");
        json(r, o);
    }

    static byte[] sessionPdf(EventFiles f, String code, String lang, String pk) throws IOException {
        return Pdf.make(code, sessionLines(f, code, lang, pk));
    }

    private static List<String> sessionLines(EventFiles f, String code, String lang, String pk) throws IOException {
        List<String> lines = new ArrayList<>();
        for (Map<String, Object> x : f.query(code, lang, "SELECT session_no, session_name, kaisaibi, start_time, end_time,"
                + " kaijo_name, description FROM trn_session JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei"
                + " JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo WHERE pk_trn_session=?", pk)) {
            lines.add(x.get("session_no") + " " + x.get("session_name"));
            lines.add(x.get("kaisaibi") + " " + x.get("start_time") + "-" + x.get("end_time") + " " + x.get("kaijo_name"));
            for (Map<String, Object> c : f.query(code, lang, "SELECT post, sikai_name FROM trn_sikai WHERE fk_trn_session=?"
                    + " ORDER BY display_order", pk)) {
                lines.add(c.get("post") + " " + c.get("sikai_name"));
            }
            lines.add(str(x.get("description")));
            lines.add("");
            for (Map<String, Object> en : f.query(code, lang, "SELECT pk_trn_endai FROM trn_endai WHERE fk_trn_session=?"
                    + " ORDER BY endai_number", pk)) {
                lines.addAll(endaiLines(f, code, lang, str(en.get("pk_trn_endai"))));
            }
        }
        return lines;
    }

    private static List<String> endaiLines(EventFiles f, String code, String lang, String pk) throws IOException {
        List<String> lines = new ArrayList<>();
        for (Map<String, Object> x : f.query(code, lang, "SELECT endai_number, endai_name, shoroku FROM trn_endai"
                + " WHERE pk_trn_endai=?", pk)) {
            lines.add(x.get("endai_number") + " " + x.get("endai_name"));
            StringBuilder authors = new StringBuilder();
            for (Map<String, Object> c : f.query(code, lang, "SELECT chosha_name FROM trn_chosha WHERE fk_trn_endai=?"
                    + " ORDER BY display_order", pk)) {
                authors.append(authors.length() == 0 ? "" : ", ").append(c.get("chosha_name"));
            }
            lines.add(authors.toString());
            for (Map<String, Object> c : f.query(code, lang, "SELECT shozoku_name FROM trn_chosha_shozoku WHERE fk_trn_endai=?"
                    + " ORDER BY display_order", pk)) {
                lines.add(str(c.get("shozoku_name")));
            }
            lines.add(str(x.get("shoroku")));
            lines.add("");
        }
        return lines;
    }

    /**
     * §4.7: merges the items sent into the user's stored items (the newer last_modified wins)
     * and answers with the stored items of every switched-on category.
     */
    @SuppressWarnings("unchecked")
    private static void sync(Req r, Store s, Store.Event e, Map<String, Object> q) throws IOException {
        String uid = Json.str(q, "smart_uid");
        if (uid.isEmpty()) {
            json(r, envelope(1, "smart_uid missing"));
            return;
        }
        if ("0".equals(uid)) {
            uid = "0:" + Json.str(q, "smart_device_id");
        }
        Map<String, Object> switches = q.get("smart_sync") instanceof Map ? (Map<String, Object>) q.get("smart_sync") : Map.of();
        Map<String, Object> o = envelope(0, "");
        synchronized (s) {
            Map<String, List<Map<String, Object>>> stored = s.syncItems(e.gakkai, uid);
            for (Map.Entry<String, Object> en : q.entrySet()) {
                if (!(en.getValue() instanceof List)) {
                    continue;
                }
                List<Map<String, Object>> items = stored.computeIfAbsent(en.getKey(), k -> new ArrayList<>());
                for (Object it : (List<?>) en.getValue()) {
                    if (it instanceof Map) {
                        merge(items, Container.decoded((Map<String, Object>) it));
                    }
                }
            }
            for (Map.Entry<String, List<String>> c : SYNC_ARRAYS.entrySet()) {
                if ("1".equals(Json.str(switches, c.getKey()))) {
                    for (String a : c.getValue()) {
                        o.put(a, new ArrayList<>(stored.getOrDefault(a, new ArrayList<>())));
                    }
                }
            }
        }
        json(r, o);
    }

    private static void merge(List<Map<String, Object>> items, Map<String, Object> item) {
        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> old = items.get(i);
            boolean same = true;
            for (String k : item.keySet()) {
                if (!SYNC_VALUES.contains(k) && !str(item.get(k)).equals(str(old.get(k)))) {
                    same = false;
                }
            }
            if (same) {
                if (str(item.get("last_modified")).compareTo(str(old.get("last_modified"))) >= 0) {
                    items.set(i, item);
                }
                return;
            }
        }
        items.add(item);
    }

    // ---- §5 name-card server: login/logout API and the login pages (app-authok://<loginId>)

    private static void nameCard(Req r, Store s, EventFiles f, String[] seg) throws IOException {
        Store.Event e = s.event(seg[1]);
        String action = seg.length > 2 ? seg[2] : "";
        if (e == null) {
            StubServer.notFound(r);
            return;
        }
        if ("POST".equals(r.method) && ("login".equals(action) || "logout".equals(action))) {
            Map<String, Object> q = r.json();
            String user = q == null ? "" : Json.str(q, "userId");
            String uuid = q == null ? "" : Json.str(q, "uuid");
            String now = s.nameCardLogin(e.code, user);
            String status;
            String message;
            if (!s.nameCardUser(e.code, user)) {
                status = "404";
                message = "login id not found";
            } else if ("logout".equals(action)) {
                status = now == null ? "404" : "200";
                message = now == null ? "not logged in" : "logged out";
                s.setNameCardLogin(e.code, user, null);
            } else if (now != null && !now.equals(uuid)) {
                status = "409";
                message = "logged in on another device";
            } else {
                s.setNameCardLogin(e.code, user, uuid);
                status = "200";
                message = "logged in";
            }
            json(r, Json.obj("statusCode", status, "body", Json.obj("message", message)));
            return;
        }
        String loginId = !r.q("loginId").isEmpty() ? r.q("loginId") : r.q("login_id");
        if ("auth".equals(action)) {
            if (s.nameCardPassword(e.code, loginId, r.q("password"))) {
                // the daily audio key page checks the user, it does not log a device in
                if (!"voice-auth".equals(r.q("next"))) {
                    s.setNameCardLogin(e.code, loginId, r.q("uuid"));
                }
                nameCardDone(r, s, f, e, r.q("next"), loginId);
            } else {
                nameCardForm(r, e, r.q("next"), loginId, true);
            }
            return;
        }
        boolean known = !loginId.isEmpty() && s.nameCardUser(e.code, loginId)
                && ("true".equals(r.q("smooth")) || "edit".equals(r.q("act")));
        if (known) {
            nameCardDone(r, s, f, e, action, loginId);
        } else {
            nameCardForm(r, e, action, loginId, false);
        }
    }

    private static void nameCardForm(Req r, Store.Event e, String next, String loginId, boolean failed) throws IOException {
        boolean j = ja(r.q("lang"));
        page(r, j ? "ネームカード認証" : "Name card login", (failed ? "<p class=\"error\">" + (j ? "ログインIDまたはパスワードが"
                + "正しくありません。" : "The login ID or password is incorrect.") + "</p>" : "")
                + "<form action=\"" + StubServer.baseUrl() + "/namecard/" + e.code + "/auth\">"
                + "<input type=\"hidden\" name=\"next\" value=\"" + html(next) + "\">" + hidden(r, "uuid", "eventId", "lang", "itemCd")
                + Container.field(j ? "ログインID" : "Login ID", "loginId", loginId)
                + Container.field(j ? "パスワード" : "Password", "password", "") + "<button>" + (j ? "ログイン" : "Log in") + "</button></form>"
                + "<p><a href=\"app-qrread://\">" + (j ? "QRコードで読み取る" : "Scan a QR code") + "</a></p>"
                + "<p><a href=\"" + ("initial-login".equals(next) ? "app-skip://" : "app-close://") + "\">"
                + (j ? "閉じる" : "Close") + "</a></p>");
    }

    /** After a login: the luncheon seminar list, or app-authok://<loginId>[/1 when the paid items are bought]. */
    private static void nameCardDone(Req r, Store s, EventFiles f, Store.Event e, String next, String loginId) throws IOException {
        boolean j = ja(r.q("lang"));
        if (next.startsWith("luncheon") || next.endsWith(".php") && !next.contains("poster") && !next.contains("cast")
                && !next.contains("text") && !next.contains("any")) {
            StringBuilder b = new StringBuilder("<input type=\"hidden\" id=\"loginid\" value=\"" + html(loginId) + "\">"
                    + "<script>Android.setLoginIdAndAgreement('" + html(loginId) + "','on');</script>");
            for (Map<String, Object> x : f.query(e.code, dbLang(r.q("lang")), "SELECT pk_trn_session, session_no, session_name"
                    + " FROM trn_session WHERE kyosaisha_name<>'' ORDER BY display_order")) {
                String pk = str(x.get("pk_trn_session"));
                String no = str(x.get("session_no"));
                b.append("<p><a href=\"app-session://").append(pk).append("\">").append(html(no + " " + x.get("session_name")))
                        .append("</a> <a href=\"app-documentdownload://").append(pk).append("\">").append(j ? "資料" : "Documents")
                        .append("</a> <a href=\"app-answer://").append(pk).append("\">").append(j ? "アンケート" : "Questionnaire")
                        .append("</a> <a href=\"app-textdownload://").append(pk).append("\">PDF</a></p>");
            }
            page(r, j ? "ランチョンセミナー" : "Luncheon seminars", b.toString());
            return;
        }
        String url = "app-authok://" + loginId;
        if (next.startsWith("paid")) {
            boolean all = !r.q("itemCd").isEmpty();
            for (String item : r.q("itemCd").split(",")) {
                all &= s.purchased(loginId, item);
            }
            url += all ? "/1" : "/0";
        }
        redirectPage(r, j ? "認証しました" : "Logged in", url, loginId);
    }

    /** Audio: the daily key page (auth?date&lang, name-card login) and a room's player page (?placeId). */
    private static void voice(Req r, Store s, EventFiles f, Store.Event e, String[] seg) throws IOException {
        if (seg.length > 3 && "auth".equals(seg[3])) {
            nameCardForm(r, e, "voice-auth", "", false);
            return;
        }
        List<Map<String, Object>> l = f.query(e.code, dbLang(r.q("lang")), "SELECT kaijo_name FROM mst_kaijo WHERE pk_mst_kaijo=?",
                r.q("placeId"));
        if (l.isEmpty()) {
            StubServer.notFound(r);
        } else {
            page(r, str(l.get(0).get("kaijo_name")), "<audio id=\"player\" controls></audio>");
        }
    }

    // ---- paid seminars: payment check (402 = not purchased) and the v1 login page

    private static void paid(Req r, Store s, EventFiles f, String[] seg) throws IOException {
        Store.Event e = s.event(seg[1]);
        if (e == null) {
            StubServer.notFound(r);
            return;
        }
        if (seg.length > 2 && "payment".equals(seg[2])) {
            Map<String, Object> q = r.json();
            String user = q == null ? "" : Json.str(q, "userId");
            boolean all = q != null && q.get("itemCd") instanceof List && !((List<?>) q.get("itemCd")).isEmpty();
            if (all) {
                for (Object item : (List<?>) q.get("itemCd")) {
                    all &= s.purchased(user, String.valueOf(item));
                }
            }
            json(r, Json.obj("statusCode", all ? "200" : "402", "body", Json.obj("message", all ? "purchased" : "not purchased")));
            return;
        }
        // app/seminar/login?uuid&itemCd&eventId&lang[&login_id]
        String loginId = r.q("login_id");
        if (!loginId.isEmpty() && r.q("uuid").equals(s.nameCardLogin(e.code, loginId))) {
            nameCardDone(r, s, f, e, "paid", loginId);
        } else {
            nameCardForm(r, e, "paid", loginId, false);
        }
    }
}
