/*
 * Reads columns of mst_aisatu through MyDbAccess.search. getString maps a column code to a fixed
 * column name, so only known names can enter the SQL text. flagsContains checks, by substring
 * match, whether a row's name_shozoku contains the given name. Both return a default value ("" or
 * false) on any exception.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * マスタあいさつ文
 * 
 */
public class MstAisatu {
    private static final String TITLE_S = "title";
    
    /**
     * The only column code getString accepts; it selects the title column.
     */
    public static final int COL_TITLE_S = 1;

    public static final int PK_MST_AISATU_1 = 1;

    /**
     * 文字列を取得する。
     * @return 文字列
     */
    public static String getString(Context context, int col, int pk) {
        String ret = "";
        String colStr = null;
        try {
            // An unknown code leaves colStr null, so no query runs and "" is returned.
            switch (col) {
            case COL_TITLE_S:
                colStr = TITLE_S;
                break;
            default:
                // nop
            }
            if (colStr != null) {
                //  指定列の値を取得する
                ret = MyDbAccess.search(context,
                        "SELECT " + colStr
                                + " FROM mst_aisatu WHERE pk_mst_aisatu=?",
                        new String[] { Integer.toString(pk) });
            }
        }
        catch (Exception e) {
            // nop
        }
        return ret;
    }
    
    /**
     * 出力先の所属名に指定された所属名が含まれるか
     * 
     * @param db DB
     * @param shozokuName　指定された所属名
     * @param pk 出力先PK
     * @return true:含まれる,false:含まれない
     */
    public static boolean flagsContains(SQLiteDatabase db,
            String shozokuName, int pk) {
        // A null database or an empty name returns false without running a query.
        if (db == null || StringUtils.isEmpty(shozokuName)) {
            return false;
        }
        try {
            // LIKE with '%' || ? || '%' matches the name anywhere inside name_shozoku. For
            // example, a stored value of "sales,admin" and a name of "admin" return the row. A %
            // or _ in the name acts as a wildcard.
            String shozokuNameArray = MyDbAccess.search(db,
                    "SELECT name_shozoku FROM mst_aisatu WHERE pk_mst_aisatu=?"
                            + " AND name_shozoku LIKE '%' || ? || '%'",
                            new String[] { Integer.toString(pk), shozokuName });

            // A non-empty result from MyDbAccess.search is taken as a match.
            return !StringUtils.isEmpty(shozokuNameArray)
                    ? true : false;
        }
        catch (Exception e) {
            // nop
        }
        return false;
    }
}
