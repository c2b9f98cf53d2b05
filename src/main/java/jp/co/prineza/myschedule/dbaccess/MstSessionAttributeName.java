/*
 * Reads mst_session_attribute_name: all rows ordered by display_order, whether any row exists, the
 * attribute_name for a pk, and which column to sort by. Context methods create their own
 * MySQLiteOpenHelper and close it in finally once a database was opened. The SQLiteDatabase
 * overload of isThereSessionAttribute leaves the database open for the caller. Errors are returned
 * as null, false or "" instead of being thrown.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.collection.SparseArrayCompat;

import java.util.List;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.EventUtils;

/**
 * mst_session_attribute_name にアクセスします。
 */
public class MstSessionAttributeName {
    private static final String TABLE_NAME = "mst_session_attribute_name";
    private static final String PK_MST_SESSION_ATTRIBUTE_NAME_S = "pk_mst_session_attribute_name";
    private static final String ATTRIBUTE_NAME_S = "attribute_name";
    public static final String DISPLAY_ORDER_I = "display_order";

    /**
     * Column positions for MyDbAccess.search, matching the SELECT list in getAll: pk first,
     * attribute_name second.
     */
    public static final int PK_MST_SESSION_ATTRIBUTE_NAME_I_I = 1;
    public static final int ATTRIBUTE_NAME_I_S = 2;

    /**
     * mst_session_attribute_name　を全件取得します。ORDER BY  は display_order.
     * @param context
     * @return List<SparseArray<String>> 取得したデータ <mst_session_attribute_name.pk, mst_session_attribute_name.attribute_name>
     */
    public static List<SparseArrayCompat<String>> getAll(Context context) {
        try {
            // Ordering here is always display_order; this query does not use the setting that
            // getSortColumnName reads.
            String sql = "SELECT " + PK_MST_SESSION_ATTRIBUTE_NAME_S + ", " + ATTRIBUTE_NAME_S
                    + " FROM " + TABLE_NAME
                    + " ORDER BY " + DISPLAY_ORDER_I;

            // 列のインデックスを要素とする配列
            int[] iItems = {PK_MST_SESSION_ATTRIBUTE_NAME_I_I, ATTRIBUTE_NAME_I_S};

            // The search result is returned as it comes; any exception gives null.
            return MyDbAccess.search(context, sql, null, iItems);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param dbRead SQLiteDatabase (書き込み可能である必要はない)
     * @return true: セッション属性が登録されている. false: 登録されていない.
     */
    public static boolean isThereSessionAttribute(SQLiteDatabase dbRead) {
        // A null database gives false without querying.
        if (dbRead == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // COUNT(*) always yields one row, so the result is true for any count of at least 1
            // and false for 0.
            cursor = dbRead.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
            if (cursor.moveToFirst()) {
                return (cursor.getInt(0) > 0);
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @param context
     * @return true: セッション属性が登録されている. false: 登録されていない.
     */
    public static boolean isThereSessionAttribute(Context context) {
        // A null context gives false before any helper is created.
        if (context == null) {
            return false;
        }
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = mySQLiteOpenHelper.getReadableDatabase();
            // Delegates to the SQLiteDatabase overload, which does not close the database; the
            // finally here closes the helper.
            return isThereSessionAttribute(db);
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                mySQLiteOpenHelper.close();
            }
        }
    }

    /**
     * @return 引数の pkMstSessionAttributeName に対応する名称（attribute_name）
     */
    public static CharSequence getName(Context context, int pkMstSessionAttributeName) {
        // A null context gives "" without touching the database.
        if (context == null) {
            return "";
        }
        MySQLiteOpenHelper mSQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Stays "" when no row has the given pk; any exception also yields "".
        String attributeName = "";

        try {
            db = mSQLiteOpenHelper.getReadableDatabase();
            // The pk is bound as a string argument, e.g. 7 becomes "7".
            cursor = db.query(TABLE_NAME,
                    new String[]{ATTRIBUTE_NAME_S},
                    PK_MST_SESSION_ATTRIBUTE_NAME_S + "=?",
                    new String[]{Integer.toString(pkMstSessionAttributeName)},
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                attributeName = cursor.getString(0);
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
        return attributeName;
    }

    /**
     * @param context
     * @return mst_session_attribute_name を order by / sort するカラム名. "pk_mst_session_attribute_name" あるいは"display_order"
     */
    public static String getSortColumnName(Context context) {
        // true from EventUtils.isSortByDisplayOrder21 selects display_order, false selects
        // pk_mst_session_attribute_name.
        return EventUtils.isSortByDisplayOrder21(context)
                ? DISPLAY_ORDER_I : PK_MST_SESSION_ATTRIBUTE_NAME_S;
    }
}
