/*
 * Static helpers that read the mst_keisiki table and reset its display_order column. Methods given
 * a Context open their own MySQLiteOpenHelper, take a readable database and close the helper in
 * finally once a database was obtained. Methods given an SQLiteDatabase leave closing it to the
 * caller. Most failures are caught and returned as false, null or "" instead of being thrown.
 * getAll takes its ORDER BY column from getSortColumnName.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.collection.SparseArrayCompat;

import java.util.List;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.EventUtils;

public class MstKeisiki {
    private static final String PK_MST_KEISIKI_I = "pk_mst_keisiki";
    private static final String KEISIKI_NAME_S = "keisiki_name";

    public static final String TABLE_NAME = "mst_keisiki";
    public static final String DISPLAY_ORDER_I = "display_order";

    /**
     * Column positions for MyDbAccess.search, matching the order of the SELECT list in getAll (pk
     * first, keisiki_name second); reordering that SELECT without changing these breaks the
     * mapping.
     */
    public static final int PK_MST_KEISIKI_I_I = 1;
    public static final int KEISIKI_NAME_I_S = 2;

    /**
     * カラムDISPLAY_ORDER のデータを0(初期値)にする UPDATE 文を発行します。
     * @param db 対象データベース
     */
    public static void initDisplayOrder(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put(DISPLAY_ORDER_I, 0);
        // A null where clause and null arguments make the update hit every row, so every keisiki
        // gets display_order 0; the database must be writable, and the count of changed rows is
        // discarded.
        db.update(TABLE_NAME, cv, null, null);
    }

    /**
     * mst_keisiki に色情報を含む形式が登録されているかどうか。
     * @param db SQLiteDatabase (書き込み可能である必要はない)
     * @return true: 色情報を含む形式が登録されている. false: 登録されていない.
     */
    public static boolean containKeisikiColor(SQLiteDatabase db) {
        // A null database gives false without running any query.
        if (db == null) {
            return false;
        }
        boolean contain = false;
        // Rows whose keisiki_color is SQL NULL are not counted, because NULL != '' is never true
        // in SQL; only non-empty, non-null colours count.
        final String sql = "SELECT " + "COUNT(*)" + " FROM " + TABLE_NAME
                + " WHERE " + "keisiki_color" + "!=''";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            // COUNT(*) always yields one row, so contain becomes true for any count of at least 1
            // (e.g. 3 gives true, 0 gives false).
            if (cursor.moveToFirst()) {
                contain = (cursor.getInt(0) > 0);
            }
        } catch (SQLiteException e) {
            // may be "no such column"
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contain;
    }

    /**
     * eポスターの演題を含む形式を取得します.
     * @param context
     * @return eポスターの演題を含む形式の pk_mst_keisiki の配列.
     */
    public static int[] getEposterKeisiki(Context context) {
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mySQLiteOpenHelper.getReadableDatabase();
            // Joins mst_keisiki to trn_session on fk_mst_keisiki and trn_session to trn_endai on
            // fk_trn_session, and keeps pks of rows whose e_poster equals the bound "1"; DISTINCT
            // lists a keisiki once even when several rows match.
            String sql = "SELECT DISTINCT " + PK_MST_KEISIKI_I
                    + " FROM " + TABLE_NAME
                    + " INNER JOIN " + "trn_session"
                    + " ON " + PK_MST_KEISIKI_I + "=" + "fk_mst_keisiki"
                    + " INNER JOIN " + "trn_endai"
                    + " ON " + "pk_trn_session" + "=" + "fk_trn_session"
                    + " WHERE " + "e_poster" + "=?" ;
            cursor = db.rawQuery(sql, new String[]{Integer.toString(1)});

            if (cursor == null) {
                return null;
            }

            // The array is sized from getCount, so the loop fills it exactly; no matching rows
            // gives a length-0 array, not null.
            int[] pkArray = new int[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                pkArray[i++] = cursor.getInt(0);
            }

            return pkArray;
        } catch (SQLiteException e) {
            // null here, unlike the empty array above, tells the caller the query itself failed.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The helper is closed only when getReadableDatabase succeeded.
            if (db != null) {
                mySQLiteOpenHelper.close();
            }
        }
    }

    /**
     * @return 引数の pkMstKeisiki に対応する名称（keisiki_name）
     */
    public static String getKeisikiName(Context context, int pkMstKeisiki) {
        MySQLiteOpenHelper mSQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Stays "" when no row has the given pk; any exception also yields "".
        String keisikiName = "";

        try {
            db = mSQLiteOpenHelper.getReadableDatabase();
            // The pk is bound as a string argument, e.g. 5 becomes "5".
            cursor = db.query(TABLE_NAME,
                    new String[]{KEISIKI_NAME_S},
                    PK_MST_KEISIKI_I + "=?",
                    new String[]{Integer.toString(pkMstKeisiki)},
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                keisikiName = cursor.getString(0);
            }
		} catch (Exception e) {
            return "";
		} finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                mSQLiteOpenHelper.close();
            }
		}
		return keisikiName;
	}

    /**
     * 講演形式リスト取得.
     *
     * @param context
     * @return List<SparseArray<String>> 取得したデータ <mst_keisiki.pk, mst_keisiki.keisiki_name>
     */
    public static List<SparseArrayCompat<String>> getAll(Context context) {
        try {
            // The ORDER BY column comes from getSortColumnName, which returns only one of the two
            // column constants of this class.
            String sql = "SELECT " + PK_MST_KEISIKI_I + ", " + KEISIKI_NAME_S
                    + " FROM " + TABLE_NAME
                    + " ORDER BY " + getSortColumnName(context);

            // 列のインデックスを要素とする配列
            int[] iItems = {PK_MST_KEISIKI_I_I, KEISIKI_NAME_I_S};

            // The search result is returned as it comes; any exception raised while building or
            // running the query gives null.
            return MyDbAccess.search(context, sql, null, iItems);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param context
     * @return mst_keisiki を order by / sort するカラム名. "pk_mst_keisiki" あるいは"display_order"
     */
    public static String getSortColumnName(Context context) {
        // true selects display_order, false selects pk_mst_keisiki.
        return EventUtils.isSortByDisplayOrder(context) ? DISPLAY_ORDER_I : PK_MST_KEISIKI_I;
    }

}
