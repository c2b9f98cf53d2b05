/*
 * Stands in for: the event CMS's package builder. Makes each event's SQLite DBs from the plain
 * SQL text in stubs/server/data (schema.sql + events/<code>/<lang>.sql, with {BASE} set to this
 * server's address), zips the DB package, the html/img package and the data update, and reads the
 * DBs for the APIs that answer from event data.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class EventFiles {

    private final Path dataDir;
    private final Path workDir;
    private final String base;
    private final Map<String, Object> cache = new LinkedHashMap<>();

    EventFiles(Path dataDir, Path workDir, String base) {
        this.dataDir = dataDir;
        this.workDir = workDir;
        this.base = base;
    }

    Path eventDir(String code) {
        return dataDir.resolve("events").resolve(code);
    }

    /** A text file of the event's data with {BASE} set, or null when absent. */
    String text(String code, String rel) throws IOException {
        Path p = eventDir(code).resolve(rel);
        return Files.isRegularFile(p) ? Files.readString(p, StandardCharsets.UTF_8).replace("{BASE}", base) : null;
    }

    /** schedule1_<lang>.sqlite of the event, built on first use. */
    synchronized Path db(String code, String lang) throws IOException {
        Path out = workDir.resolve(code).resolve("schedule1_" + lang + ".sqlite");
        if (!Files.exists(out)) {
            Files.createDirectories(out.getParent());
            String sql = Files.readString(dataDir.resolve("schema.sql"), StandardCharsets.UTF_8)
                    + text(code, lang + ".sql");
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + out);
                 Statement s = c.createStatement()) {
                s.executeUpdate(sql);
            } catch (SQLException e) {
                Files.deleteIfExists(out);
                throw new IOException(e);
            }
        }
        return out;
    }

    /** The languages the event ships, from its SQL files. */
    List<String> langs(String code) {
        List<String> l = new ArrayList<>();
        for (String lang : new String[] {"ja", "en"}) {
            if (Files.exists(eventDir(code).resolve(lang + ".sql"))) {
                l.add(lang);
            }
        }
        return l;
    }

    /** Rows of a query on the event DB, as column name to value. */
    List<Map<String, Object>> query(String code, String lang, String sql, Object... args) throws IOException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db(code, lang));
             PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= n; i++) {
                        row.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException e) {
            throw new IOException(e);
        }
        return rows;
    }

    /** Rows of a query as tab-separated lines. */
    String tsv(String code, String sql) throws IOException {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> row : query(code, "ja", sql)) {
            b.append(row.values().stream().map(v -> v == null ? "" : v.toString())
                    .collect(Collectors.joining("\t"))).append('\n');
        }
        return b.toString();
    }

    /** The DB package: db/schedule1_<lang>.sqlite for each language. */
    synchronized byte[] dbZip(String code) throws IOException {
        String key = code + "/db.zip";
        if (!cache.containsKey(key)) {
            Map<String, byte[]> files = new TreeMap<>();
            for (String lang : langs(code)) {
                files.put("db/schedule1_" + lang + ".sqlite", Files.readAllBytes(db(code, lang)));
            }
            cache.put(key, zip(files));
        }
        return (byte[]) cache.get(key);
    }

    /** The resource package: res/html and res/img as stored, html with {BASE} set. */
    synchronized byte[] resZip(String code) throws IOException {
        String key = code + "/res.zip";
        if (!cache.containsKey(key)) {
            cache.put(key, zip(tree(eventDir(code), "res")));
        }
        return (byte[]) cache.get(key);
    }

    /** The stored update versions (update/<n>/), oldest first. */
    List<Integer> updateVersions(String code) throws IOException {
        Path u = eventDir(code).resolve("update");
        if (!Files.isDirectory(u)) {
            return new ArrayList<>();
        }
        try (Stream<Path> s = Files.list(u)) {
            return s.map(p -> Integer.valueOf(p.getFileName().toString())).sorted().collect(Collectors.toList());
        }
    }

    /**
     * update.zip: update/db/<table>.txt and update/res/... of every stored version, in order, so
     * that one download brings a DB of any older version up to date.
     */
    synchronized byte[] updateZip(String code) throws IOException {
        Map<String, byte[]> files = new TreeMap<>();
        for (int v : updateVersions(code)) {
            for (Map.Entry<String, byte[]> e : tree(eventDir(code).resolve("update").resolve(Integer.toString(v)), "").entrySet()) {
                String name = "update/" + e.getKey();
                byte[] old = files.get(name);
                if (old != null && name.endsWith(".txt")) {
                    byte[] both = new byte[old.length + e.getValue().length];
                    System.arraycopy(old, 0, both, 0, old.length);
                    System.arraycopy(e.getValue(), 0, both, old.length, e.getValue().length);
                    files.put(name, both);
                } else {
                    files.put(name, e.getValue());
                }
            }
        }
        return zip(files);
    }

    /** Files under dir/sub keyed by their path from dir; text files get {BASE} set. */
    private Map<String, byte[]> tree(Path dir, String sub) throws IOException {
        Map<String, byte[]> files = new TreeMap<>();
        Path root = sub.isEmpty() ? dir : dir.resolve(sub);
        if (!Files.isDirectory(root)) {
            return files;
        }
        try (Stream<Path> s = Files.walk(root)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String name = dir.relativize(p).toString().replace('\\', '/');
                byte[] data = Files.readAllBytes(p);
                if (name.matches(".*\\.(html|css|txt)$")) {
                    data = new String(data, StandardCharsets.UTF_8).replace("{BASE}", base).getBytes(StandardCharsets.UTF_8);
                }
                files.put(name, data);
            }
        }
        return files;
    }

    static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
                z.closeEntry();
            }
        }
        return bo.toByteArray();
    }
}
