/*
 * Stands in for: the servers' databases (container accounts and event registrations, name-card
 * users and logins, purchases, access logs, synced user items, evaluations, posted forms).
 * Loaded from stubs/server/data at each reset; what the app sends is kept here so that tests can
 * look it up.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

    /** A container account (accounts.tsv). */
    public static final class Account {
        public final String uid;
        public String email;
        public String password;
        public String name;
        public final String memberNo;
        public final boolean active;

        Account(String uid, String email, String password, String name, String memberNo, boolean active) {
            this.uid = uid;
            this.email = email;
            this.password = password;
            this.name = name;
            this.memberNo = memberNo;
            this.active = active;
        }
    }

    /** An event offered by the container (events.tsv). */
    public static final class Event {
        public final String code;
        public final String gakkai;
        public final String title;
        public final String titleEn;
        public final String appliName;
        public final String keyword;
        public final String startDate;
        public final String endDate;
        public final String lang;
        public final String activate;
        public String modified;

        Event(String[] f) {
            code = f[0];
            gakkai = f[1];
            title = f[2];
            titleEn = f[3];
            appliName = f[4];
            keyword = f[5];
            startDate = f[6];
            endDate = f[7];
            lang = f[8];
            activate = f[9];
            modified = f[10];
        }
    }

    /** A user's download of an event (co_jsonSmartEntryEventCodeUrl). */
    public static final class Registration {
        public final String uid;
        public final String eventCode;
        public final String lastDownloaded;

        Registration(String uid, String eventCode, String lastDownloaded) {
            this.uid = uid;
            this.eventCode = eventCode;
            this.lastDownloaded = lastDownloaded;
        }
    }

    final Path dataDir;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Event> events = new ArrayList<>();
    private final List<Registration> registrations = new ArrayList<>();
    /** name-card users: "code/loginId" to {password, name}. */
    private final Map<String, String[]> nameCardUsers = new LinkedHashMap<>();
    /** name-card logins: "code/loginId" to the uuid of the device logged in. */
    private final Map<String, String> nameCardLogins = new LinkedHashMap<>();
    private final Set<String> purchases = new HashSet<>();
    /** everything posted that has no other home: access logs, clicks, answers, ... by kind. */
    private final Map<String, List<Map<String, Object>>> posts = new LinkedHashMap<>();
    /** synced items: "gakkai/uid" to array name to items. */
    private final Map<String, Map<String, List<Map<String, Object>>>> sync = new LinkedHashMap<>();
    /** device registrations: device id to its fields. */
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    /** unit PDFs made on request: id to file. */
    final Map<String, byte[]> pdfs = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    /** exhibitor CMS edits published after the package was made: "code/pk" to column to value. */
    private final Map<String, Map<String, String>> exhibitorEdits = new LinkedHashMap<>();
    /** when each event's exhibitor CMS data was last published by a test (its meta.dat). */
    private final Map<String, String> exhibitorPublished = new LinkedHashMap<>();
    /** crowding reported by the venue staff: "code/pk_mst_kaijo" to a congestion.tsv row. */
    private final Map<String, String[]> congestionReports = new LinkedHashMap<>();
    private int nextUid;

    Store(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        for (String[] f : tsv("accounts.tsv")) {
            accounts.put(f[0], new Account(f[0], f[1], f[2], f[3], f[4], "1".equals(f[5])));
            nextUid = Math.max(nextUid, Integer.parseInt(f[0]) + 1);
        }
        for (String[] f : tsv("events.tsv")) {
            events.add(new Event(f));
        }
        for (String[] f : tsv("namecard.tsv")) {
            nameCardUsers.put(f[0] + "/" + f[1], new String[] {f[2], f[3]});
        }
    }

    /** Rows of a tab-separated data file, lines starting with # left out. */
    List<String[]> tsv(String rel) throws IOException {
        List<String[]> rows = new ArrayList<>();
        Path p = dataDir.resolve(rel);
        if (!Files.exists(p)) {
            return rows;
        }
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    static String now() {
        return new SimpleDateFormat("yyyy/M/d H:mm:ss").format(new Date());
    }

    // ---- accounts

    public synchronized Account accountByEmail(String email) {
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account accountByMemberNo(String memberNo) {
        for (Account a : accounts.values()) {
            if (!a.memberNo.isEmpty() && a.memberNo.equals(memberNo)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account account(String uid) {
        return accounts.get(uid);
    }

    synchronized Account createAccount(String email, String password, String name) {
        Account a = new Account(Integer.toString(nextUid++), email, password, name, "", true);
        accounts.put(a.uid, a);
        return a;
    }

    synchronized boolean dropAccount(String uid) {
        return accounts.remove(uid) != null;
    }

    // ---- events

    public synchronized List<Event> events() {
        return new ArrayList<>(events);
    }

    public synchronized Event event(String code) {
        for (Event e : events) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        return null;
    }

    public synchronized Event eventByGakkai(String gakkai) {
        for (Event e : events) {
            if (e.gakkai.equals(gakkai)) {
                return e;
            }
        }
        return null;
    }

    /** A test changes an event's version, as the container does when the event is republished. */
    public synchronized void setModified(String code, String modified) {
        event(code).modified = modified;
    }

    synchronized Registration register(String uid, String code) {
        registrations.removeIf(r -> r.uid.equals(uid) && r.eventCode.equals(code));
        Registration r = new Registration(uid, code, now());
        registrations.add(r);
        return r;
    }

    /** The events a user has downloaded, newest last. */
    public synchronized List<Registration> registrations(String uid) {
        List<Registration> l = new ArrayList<>();
        for (Registration r : registrations) {
            if (r.uid.equals(uid)) {
                l.add(r);
            }
        }
        return l;
    }

    /** A test reports a room's crowding, as the venue staff do: icon file, message, time (yyyy-MM-dd HH:mm:ss). */
    public synchronized void reportCongestion(String code, int kaijo, String icon, String message, String updatedAt) {
        congestionReports.put(code + "/" + kaijo, new String[] {Integer.toString(kaijo), icon, message, updatedAt});
    }

    /** The event's crowding rows (congestion.tsv), each room's latest report in place of its row. */
    synchronized List<String[]> congestion(String code) throws IOException {
        Map<String, String[]> rows = new LinkedHashMap<>();
        for (String[] row : tsv("events/" + code + "/congestion.tsv")) {
            rows.put(code + "/" + row[0], row);
        }
        congestionReports.forEach((k, row) -> {
            if (k.startsWith(code + "/")) {
                rows.put(k, row);
            }
        });
        return new ArrayList<>(rows.values());
    }

    /** A test edits an exhibitor in the event's CMS, as the organiser does, and publishes the data at that time. */
    public synchronized void editExhibitor(String code, int pk, String column, String value, String published) {
        exhibitorEdits.computeIfAbsent(code + "/" + pk, k -> new LinkedHashMap<>()).put(column, value);
        exhibitorPublished.put(code, published);
    }

    /** The published edits of one exhibitor: column to value. */
    synchronized Map<String, String> exhibitorEdits(String code, Object pk) {
        return new LinkedHashMap<>(exhibitorEdits.getOrDefault(code + "/" + pk, new LinkedHashMap<>()));
    }

    /** When the event's exhibitor CMS data was published, or null when only the package's data is there. */
    synchronized String exhibitorPublished(String code) {
        return exhibitorPublished.get(code);
    }

    // ---- name-card server and payment

    synchronized boolean nameCardPassword(String code, String loginId, String password) {
        String[] u = nameCardUsers.get(code + "/" + loginId);
        return u != null && u[0].equals(password);
    }

    synchronized boolean nameCardUser(String code, String loginId) {
        return nameCardUsers.containsKey(code + "/" + loginId);
    }

    /** The uuid of the device logged in with this id, or null. */
    public synchronized String nameCardLogin(String code, String loginId) {
        return nameCardLogins.get(code + "/" + loginId);
    }

    synchronized void setNameCardLogin(String code, String loginId, String uuid) {
        if (uuid == null) {
            nameCardLogins.remove(code + "/" + loginId);
        } else {
            nameCardLogins.put(code + "/" + loginId, uuid);
        }
    }

    /** Only a test marks a purchase; the payment check answers "not purchased" otherwise. */
    public synchronized void markPurchased(String userId, String itemCd) {
        purchases.add(userId + "/" + itemCd);
    }

    public synchronized boolean purchased(String userId, String itemCd) {
        return purchases.contains(userId + "/" + itemCd);
    }

    // ---- posted data

    synchronized void post(String kind, Map<String, Object> data) {
        posts.computeIfAbsent(kind, k -> new ArrayList<>()).add(data);
    }

    /**
     * What the app posted, by kind: write_access_log, write_exhibition_access_log,
     * write_material_dl_log, adclick, evaluation, enquete, inquiry, question, notes_pdf.
     */
    public synchronized List<Map<String, Object>> posts(String kind) {
        return new ArrayList<>(posts.getOrDefault(kind, new ArrayList<>()));
    }

    /** The synced items of a user for an event's society path: array name to items. */
    public synchronized Map<String, List<Map<String, Object>>> syncItems(String gakkai, String uid) {
        return sync.computeIfAbsent(gakkai + "/" + uid, k -> new LinkedHashMap<>());
    }

    synchronized void device(String deviceId, Map<String, String> fields) {
        if (fields == null) {
            devices.remove(deviceId);
        } else {
            devices.put(deviceId, fields);
        }
    }

    /** Devices registered through co_deviceRegUrl: device id to os, user_id, topic. */
    public synchronized Map<String, Map<String, String>> devices() {
        return new LinkedHashMap<>(devices);
    }

    synchronized void request(String line) {
        requests.add(line);
    }

    /** Every request seen since the last reset, as "METHOD /path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }
}
