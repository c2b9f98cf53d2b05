/*
 * Writes to mst_pin_zahyo: deletes every row of type 2 and bulk-inserts rows given as maps from
 * column name to Integer. getColumnArray fixes the column order used to bind the five placeholders
 * of an INSERT that has no column list, so that order must match the table's own column order.
 * insertAll stops at the first failing row and returns -1; rows inserted before it stay unless the
 * caller wraps the call in a transaction.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.List;
import java.util.Map;

/**
 * PIN情報を操作するクラスです。
 * mst_pin_zahyoテーブルのPK（pk_mst_pin_zahyo）を主として、
 * SQLクエリからデータにアクセスします。
 */
public class MstPinZahyo {

	public static final String TABLE_NAME = "mst_pin_zahyo";
	public static final String PK_MST_PIN_ZAHYO_I = "pk_mst_pin_zahyo";
	public static final String TYPE_I = "type";
	public static final String FK_MST_KAIJO_I = "fk_mst_kaijo";
	public static final String X_I = "x";
	public static final String Y_I = "y";

    /**
     * type=2 のピンのデータをすべて削除する.
     */
    public static void deleteTenjiAll(SQLiteDatabase rdb) throws SQLiteException{
        // Deletes rows whose type equals the bound "2"; an SQLiteException reaches the caller.
        rdb.delete(TABLE_NAME, TYPE_I + "=?", new String[]{Integer.toString(2)});
	}

    public static String[] getColumnArray() {
        return new String[] {
            PK_MST_PIN_ZAHYO_I,
            TYPE_I,
            FK_MST_KAIJO_I,
            X_I,
            Y_I,
        };
    }

    /**
     * 引数の DB に全件を INSERT する.
     * @param wdb 書き込み可能であるべき.
     * @return 失敗したときは -1、成功したときは0.
     */
    public static int insertAll(SQLiteDatabase wdb, List<Map<String, Integer>> values) throws SQLiteException{
        // A null database or null list gives -1 before any statement is compiled.
        if (wdb == null || values == null) {
            return -1;
        }
        String[] colmns = getColumnArray();
        SQLiteStatement insertKaijo =
            wdb.compileStatement("INSERT INTO " + MstPinZahyo.TABLE_NAME + " values(?,?,?,?,?)");
        try {
        for (Map<String, Integer> value : values) {
            // Null or empty maps are skipped and do not count as failures.
            if ((value == null) || value.isEmpty()) {
                continue;
            }
            // Binds positions 1 to 5 from colmns[i - 1]; a missing pk aborts with -1, and any
            // other missing column binds 0, so {pk: 10, x: 5} binds 10, 0, 0, 5, 0.
            for (int i = 1; i <= colmns.length; i++) {
                String s = colmns[i - 1];
                Integer integer = value.get(s);
                switch (s) {
                case PK_MST_PIN_ZAHYO_I:
                    if (integer == null) { return -1; }
                    // fall through
                default:
                    insertKaijo.bindLong(i, (integer == null) ? 0 : integer);
                    break;
                }
            }
            // The compiled statement is reused for each row; all five positions are rebound every
            // time, so no value carries over from the previous row.
            long id = insertKaijo.executeInsert();
            // executeInsert returns -1 on failure, which ends the loop with -1; finally still
            // closes the statement.
            if (id == -1) { return -1; }
        }
        return 0;
        } finally {
            insertKaijo.close();
        }
    }

}
