package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.collection.SparseArrayCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * Static helpers that run raw SQL against the app database. The Context overloads open and close
 * their own helper; the SQLiteDatabase overloads leave the database open for the caller.
 */
public class MyDbAccess {

    /**
     * 指定されたSQLで検索します（データベースオブジェクトなし）。
     * @param ctx コンテキスト。
     * @param sql SQL。
     * @param selectionArgs プレースホルダに代入する値。
     * @param keys 取得対象の列情報。
     * @return 検索結果。
     * @throws Exception
     */
    public static List<SparseArrayCompat<String>> search(Context ctx, String sql, String[] selectionArgs, int[] keys)
            throws Exception {
        MySQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new MySQLiteOpenHelper(ctx);
            db = helper.getReadableDatabase();
            return search(db, sql, selectionArgs, keys);
        } finally {
            // Closing the helper also closes the database it opened. The check is on db, so the
            // helper is closed only once a database was obtained.
            if (db != null) {
                helper.close();
            }
        }
    }

    /**
     * 指定されたSQLで検索します。
     * @param db SQLiteDatabase オブジェクト。
     * @param sql SQL。
     * @param selectionArgs プレースホルダに代入する値。
     * @param keys 取得対象の列情報。奇数のキーは整数列、偶数のキーは文字列列として取得します。
     * @return 検索結果。
     * @throws Exception
     */
    public static List<SparseArrayCompat<String>> search(SQLiteDatabase db, String sql, String[] selectionArgs, int[] keys)
            throws Exception {
        // The message mentions keys for every failed check, including a null db or an empty sql.
        if (db == null || StringUtils.isEmpty(sql) || keys == null || keys.length == 0) {
            throw new IllegalArgumentException("sql and keys must not null or empty.");
        }

        List<SparseArrayCompat<String> > res = new ArrayList<>();
        int len = keys.length;
        // Column i of the result is read for keys[i], so keys must list the selected columns in
        // SELECT order.
        try (Cursor c = db.rawQuery(sql, selectionArgs)) {
            while (c.moveToNext()) {
                SparseArrayCompat<String> element = new SparseArrayCompat<>();
                for (int i = 0; i < len; i++) {
                    // Odd keys are read as integers and stored as decimal strings; even keys are
                    // read as text. For example, keys {1, 2} on a row (42, "abc") gives {1: "42",
                    // 2: "abc"}.
                    if (keys[i] % 2 != 0) {
                        element.put(keys[i], Integer.toString(c.getInt(i)));
                    } else {
                        element.put(keys[i], c.getString(i));
                    }
                }
                res.add(element);
            }
        }

        // No matching rows yields an empty list, not null.
        return res;
    }

    /**
     * 指定されたSQLで検索します（データベースオブジェクトなし）。<br />
     * SQLのフォーマットは：<br />
     * <code>select XXXXXX from XXXXXX where key1 = ? and key2 = ?</code>
     * @param ctx コンテキスト。
     * @param sql SQL。
     * @param selectionArgs プレースホルダに代入する値。
     * @return 検索結果。
     * @throws Exception
     */
    public static String search(Context ctx, String sql, String[] selectionArgs)
            throws Exception {
        MySQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new MySQLiteOpenHelper(ctx);
            db = helper.getReadableDatabase();
            return search(db, sql, selectionArgs);
        } finally {
            if (db != null) {
                helper.close();
            }
        }
    }

    /**
     * 指定されたSQLで検索します。<br />
     * SQLのフォーマットは：<br />
     * <code>select XXXXXX from XXXXXX where key1 = ? and key2 = ?</code>
     * @param db SQLiteDatabase オブジェクト。
     * @param sql SQL。
     * @param selectionArgs プレースホルダに代入する値。
     * @return 検索結果。
     * @throws Exception
     */
    public static String search(SQLiteDatabase db, String sql, String[] selectionArgs)
            throws Exception {
        if (db == null || StringUtils.isEmpty(sql)) {
            throw new IllegalArgumentException("sql and keys must not null or empty.");
        }

        // Returns "" when the query returns no row. Only the first column of the first row is
        // read.
        String res = "";
        try (Cursor c = db.rawQuery(sql, selectionArgs)) {
            if (c.moveToFirst()) {
                res = c.getString(0);
            }
        }
        return res;
    }

    /**
     * 指定されたSQLでカウントします（データベースオブジェクトなし）。<br />
     * SQLのフォーマットは：<br />
     * <code>select count(*) from XXXXXX where key1 = ? and key2 = ?</code>
     * @param ctx コンテキスト。
     * @param sql SQL。
     * @param selectionArgs プレースホルダに代入する値。
     * @return カウント数。
     * @throws Exception
     */
    public static int searchInt(Context ctx, String sql, String[] selectionArgs)
            throws Exception {
        MySQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new MySQLiteOpenHelper(ctx);
            db = helper.getReadableDatabase();
            return searchInt(db, sql, selectionArgs);
        } finally {
            if (db != null) {
                helper.close();
            }
        }
    }

    /**
     * 指定されたSQLでカウントします。<br />
     * SQLのフォーマットは：<br />
     * <code>select count(*) from XXXXXX where key1 = ? and key2 = ?</code>
     * @param db SQLiteDatabase オブジェクト。
     * @param sql SQL。
     * @param selectionArgs プレースホルダに代入する値。
     * @return カウント数。
     * @throws Exception
     */
    public static int searchInt(SQLiteDatabase db, String sql, String[] selectionArgs)
            throws Exception {
        if (db == null || StringUtils.isEmpty(sql)) {
            throw new IllegalArgumentException("sql and keys must not null or empty.");
        }

        // Returns 0 when the query returns no row. Only the first column of the first row is read.
        int res = 0;
        try (Cursor c = db.rawQuery(sql, selectionArgs)) {
            if (c.moveToFirst()) {
                res = c.getInt(0);
            }
        }
        return res;
    }

    /**
     * 指定されたSQLで検索し、名称リストを取得します。
     * @param db SQLiteDatabase オブジェクト。
     * @param shusaiNo 収載回。
     * @param sql SQL。
     * @param strList IDのリスト文字列。例：<code>2,4,6</code>
     * @return 名称のリスト。<code>strList</code>が空の場合は空のリスト。
     * @throws Exception
     */
    public static List<String> getShozokuNameList(SQLiteDatabase db, int shusaiNo, String sql, String strList)
            throws Exception {
        if (db == null || StringUtils.isEmpty(sql) || strList == null) {
            throw new IllegalArgumentException("shozoku_list must not null. sql must not null or empty.");
        }

        // An empty id string returns the immutable shared empty list.
        if (strList.isEmpty()) {
            return Collections.emptyList();
        }

        // Each id runs one query with shusaiNo bound to the first placeholder and the id to the
        // second, so sql must contain exactly those two "?" in that order. For "2,4,6" this is
        // three queries.
        String[] strs = strList.split(",");
        List<String> res = new ArrayList<>();
        for (String str : strs) {
            String name = search(db, sql, new String[]{Integer.toString(shusaiNo), str});
            // Ids whose lookup returns null or "" are dropped, so the result can be shorter than
            // the id list.
            if (!StringUtils.isEmpty(name)) {
                res.add(name);
            }
        }
        return res;
    }

    /**
     * 指定されたSQLでレコードが存在するかを確認します。
     * @param db SQLiteDatabase オブジェクト。
     * @param sql SQL。
     * @param selectionArgs プレースホルダに代入する値。
     * @return レコードが存在する場合は<code>true</code>、それ以外<code>false</code>
     * @throws Exception
     */
    public static boolean hasRecord(SQLiteDatabase db, String sql, String[] selectionArgs)
            throws Exception {
        if (db == null || StringUtils.isEmpty(sql)) {
            throw new IllegalArgumentException("SQLiteDatabase and sql must not null or empty.");
        }
        try (Cursor c = db.rawQuery(sql, selectionArgs)) {
            // True exactly when the query returns at least one row.
            return c.moveToFirst();
        }
    }
}
