/*
 * Clears and bulk-inserts mst_exhibitor_category rows from maps keyed by column name. insertAll
 * binds each map's values by the position of their key in getColumnArray into a positional INSERT,
 * so that array's order must match the table's column order. It returns 0 when every non-empty map
 * is inserted. It returns -1 at the first bad row or failed insert, and rows already inserted stay
 * because no transaction is opened here.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.model.util.StringUtils;

public class MstExhibitorCategory
{
    public static final String TABLE_NAME = "mst_exhibitor_category";
    public static final String PK_MST_EXHIBITOR_CATEGORY_I = "pk_mst_exhibitor_category";
    public static final String CATEGORY_NAME_S = "category_name";
    public static final String DISPLAY_ORDER_I = "display_order";

    public static void deleteAll(SQLiteDatabase db) throws SQLiteException
    {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * カラムの配列を返す
     * @return String[] カラムの配列
     * @see java.lang.String
     */
    public static String[] getColumnArray()
    {

        String[] columnArray = {PK_MST_EXHIBITOR_CATEGORY_I, CATEGORY_NAME_S, DISPLAY_ORDER_I};
        return columnArray;
    }

    public static int insertAll(SQLiteDatabase db, List<Map<String, Object>> exhibitorCategoryList) throws SQLiteException
    {
        if (db == null || exhibitorCategoryList == null)
        {
            return -1;
        }

        String[] columnArray = getColumnArray();
        // values(?,?,?) fills columns in table order, and parameter i takes the value for
        // columnArray[i - 1].
        String sql = "INSERT INTO " + TABLE_NAME + " " + "values(?,?,?)";
        SQLiteStatement statement = db.compileStatement(sql);
        try
        {
            for (Map<String, Object> exhibitorCategoryMap : exhibitorCategoryList)
            {
                if (exhibitorCategoryMap == null || exhibitorCategoryMap.isEmpty())
                {
                    continue;
                }

                for (int i = 1; i <= columnArray.length; i++)
                {
                    String columnName = columnArray[i - 1];
                    Object obj = exhibitorCategoryMap.get(columnName);
                    switch (columnName)
                    {
                        case PK_MST_EXHIBITOR_CATEGORY_I:
                            // A missing pk aborts the whole call with -1. A present pk falls
                            // through and is bound as a number, the same way as display_order.
                            if (obj == null)
                            {
                                return -1;
                            }
                            // PKも数値としてバインドする（fall through）
                        case DISPLAY_ORDER_I:
                            try
                            {
                                // Values go through String.valueOf, so an Integer, a Long or a
                                // numeric string all parse. A missing display_order becomes 1, and
                                // a non-numeric one returns -1; for example, a Double 2.0 becomes
                                // "2.0" and fails.
                                statement.bindLong(i, obj != null ? Long.parseLong(String.valueOf(obj)) : 1);
                            }
                            catch (NumberFormatException e)
                            {
                                return -1;
                            }
                            break;

                        case CATEGORY_NAME_S:
                            // A non-String value throws ClassCastException, which the outer catch
                            // turns into -1. A null or empty value is stored as "".
                            String value = (String) obj;
                            if (StringUtils.isEmpty(value))
                            {
                                value = "";
                            }

                            statement.bindString(i, value);
                            break;

                        default:
                            // 上記以外は何もしない
                            break;
                    }
                }

                // The one compiled statement is reused, and every parameter is rebound for each
                // row, so no value carries over from the previous map.
                long id = statement.executeInsert();
                if (id == -1)
                {
                    return -1;
                }
            }
        }
        catch (ClassCastException e)
        {
            return -1;
        }
        finally
        {
            statement.close();
        }

        return 0;
    }
}
