/*
 * Builds and runs one SQL query that lists the distinct post values stored in trn_sikai for a
 * session, ordered by the display order of the matching mst_post row. mst_post is joined only for
 * sorting, and only the post column is read back. Any error returns null. The database handle is
 * supplied and kept open by the caller.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TrnSikai {

    //----------------------------------------//
    // テーブル名
    //----------------------------------------//
    /** テーブル名 */
    public static final String TABLE_TRN_SIKAI = "trn_sikai";

    //----------------------------------------//
    // フィールド
    //----------------------------------------//
    /** hosoku */
    public static String HOSOKU = "hosoku";

    /**
     * 指定セッションの、重複なし、職位表示順、職位名順の職位リストを取得します。
     * @param db データーベース
     * @param fk_session fk_trn_session
     * @return 職位リスト、またはエラー時はnull
     */
    public static List<String> getPostListOrderByMstPost(SQLiteDatabase db, String fk_session){
        List<String> result;
        Cursor cursor;
        result = null;
        cursor = null;
        try {
            result = new ArrayList<String>();
            StringBuilder sqlb = new StringBuilder();
            //----------------------------------------//
            // SELECT文
            //----------------------------------------//
            sqlb.append("SELECT");
            // DISTINCT covers both selected expressions, so a post that joins to two mst_post rows
            // with different display_order values appears twice.
            sqlb.append(" DISTINCT ts.");
            sqlb.append("post");
            // A NULL or empty display_order sorts as 9999, and so does a post with no mst_post
            // row, since the LEFT OUTER JOIN then gives NULL. Such posts come after every post
            // whose display_order is below 9999.
            sqlb.append(", CASE WHEN mp.");
            sqlb.append("display_order");
            sqlb.append("='' OR mp.display_order IS NULL THEN 9999 ELSE mp.display_order END AS display_order2");
            //----------------------------------------//
            // FROM文
            //----------------------------------------//
            sqlb.append(" FROM ");
            sqlb.append(TABLE_TRN_SIKAI);
            sqlb.append(" AS ts");
            sqlb.append(" LEFT OUTER JOIN ");
            sqlb.append("mst_post");
            sqlb.append(" AS mp");
            sqlb.append(" ON ");
            sqlb.append("ts.");
            sqlb.append("post");
            sqlb.append("=");
            sqlb.append("mp.");
            sqlb.append("post");
            //----------------------------------------//
            // WHERE文
            //----------------------------------------//
            sqlb.append(" WHERE ");
            // fk_trn_session is not qualified with a table alias, and the session id is bound to
            // the single placeholder. A NULL or empty post fails the != '' test and is left out.
            sqlb.append("fk_trn_session");
            sqlb.append("=?");
            sqlb.append(" AND ");
            sqlb.append("ts.");
            sqlb.append("post");
            sqlb.append("!=''");
            //----------------------------------------//
            // ORDER BY文
            //----------------------------------------//
            sqlb.append(" ORDER BY display_order2, ts.");
            // Posts with equal display_order2, such as all those sorted as 9999, are then ordered
            // by post.
            sqlb.append("post");
            cursor = db.rawQuery(sqlb.toString(), new String[]{fk_session});

            String post;
            while(cursor.moveToNext()) {
                post = cursor.getString(0);
                result.add(post);
            }

        }
        catch(Exception ex){
            // Any failure returns null instead of an empty or partial list.
            result = null;
        }
        finally{
            if(cursor != null) cursor.close();
        }
        return result;
    }

}
