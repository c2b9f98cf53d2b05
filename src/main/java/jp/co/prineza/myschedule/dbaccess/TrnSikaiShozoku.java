/*
 * Fetches shozoku_name values from trn_sikai_shozoku for one session and a comma-separated set of
 * display_order values. It hands a query with two placeholders, together with the session id and
 * the display order string, to MyDbAccess.getShozokuNameList.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.List;

/**
 * トランザクション_演題_所属へのDBアクセス処理を行うクラスを表します。<br>
 * 
 */
public class TrnSikaiShozoku {

    /**
     * セッションと表示順に対する所属組織リストを取得します。<br>
     * 
     * @param db データーベース
     * @param pkTrnSession pk_trn_session
     * @param displayOrders display_order の値（カンマ区切り）
     * @return 所属組織リスト、またはエラー時は空リスト
     */
    public static List<String> getShozokuNameList(SQLiteDatabase db, int pkTrnSession, String displayOrders) {
        try {
        	String sql = "SELECT shozoku_name FROM trn_sikai_shozoku WHERE fk_trn_session=? AND display_order=?";
            return MyDbAccess.getShozokuNameList(db, pkTrnSession, sql, displayOrders);
        }
        catch(Exception ex){
            // Errors yield Collections.emptyList(), which is immutable, so in that case callers
            // cannot add to the returned list.
            return Collections.emptyList();
        }
    }
}
