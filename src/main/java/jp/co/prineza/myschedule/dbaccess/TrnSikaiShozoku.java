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
     * @param displayOrder display_order
     * @param pkTrnSession pk_trn_session
     * @return 所属組織リスト、またはエラー時は空リスト
     */
    public static List<String> getShozokuNameList(SQLiteDatabase db, int displayOrder, String pkTrnSession) {
        // Any exception becomes an empty list, so an error looks the same as a session with no
        // rows.
        try {
        	String sql = "SELECT shozoku_name FROM trn_sikai_shozoku WHERE fk_trn_session=? AND display_order=?";
            // Note the argument order: displayOrder comes before the SQL, and pkTrnSession comes
            // last.
            return MyDbAccess.getShozokuNameList(db, displayOrder, sql, pkTrnSession);
        }
        catch(Exception ex){
            return Collections.emptyList();
        }
    }
}
