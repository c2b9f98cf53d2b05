/*
 * Builds an Intent that opens a flat session list filtered by session attribute name IDs rather
 * than by format, and supplies the two SQL queries the parent list activity runs. Both queries
 * join the session view to the venue, schedule-day and format masters. They keep only sessions
 * linked through trn_session_attribute to any of the given IDs, and DISTINCT collapses a session
 * that matches several IDs into one row. The ORDER BY part comes from the parent, and the
 * session-list query also splices in the parent's filter fragments.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * KeisikiTopFlatListActivityの形式駆動から
 * session_attribute_nameに切り替えたKeisikiTopFlatListクラス
 */
public class OtherTopFlatListActivity extends KeisikiTopFlatListActivity {

    /**
     * その他(フラットリスト)のintentを生成する
     * リストが表示できない場合は null を返す
     *
     * @param context 生成に使用するコンテキスト
     * @param idArray 表示するsession_attribute_nameの主キーID配列(idが1つも含まれない場合はnullを返す
     * @param title   ActionBarに表示するタイトル文字列(null可)
     */
    public static Intent createOtherIntent(Context context, String[] idArray, String title) {
        // An empty array yields null, so callers can skip starting a screen that would list
        // nothing.
        if (idArray.length == 0) return null;

        Intent intent = new Intent(context, OtherTopFlatListActivity.class);

        //IDを渡す
        intent.putExtra("keyIdArray", idArray);
        // A null title is stored as an empty string, so the receiving side always finds a String
        // under this key.
        intent.putExtra("keyTitle", title == null ? "" : title);

        return intent;
    }


    @Override
    protected String getSql(String[] idArray) {
        //項目をカンマ区切りに(括弧なし)
        String inclusionIdString = StringUtils.buildSeparaterString(Arrays.asList(idArray), ",", null, null, null);

        // The IDs are inserted as a bare comma list, for example {"3","7"} gives IN(3,7). DISTINCT
        // is needed because a session carrying both attributes would otherwise come back once per
        // matching attribute row.
        String sql = "SELECT DISTINCT vs.pk_trn_session, vs.session_name, mn.kaisaibi, vs.start_time,"
                + " vs.end_time,kaijo_name, mn.kaisaibi_naibu, vs.kyosaisha_name, vs.fk_mst_keisiki,"
                + " keisiki_name, fk_mst_nittei FROM vw_session AS vs INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo"
                + " INNER JOIN mst_nittei AS mn ON fk_mst_nittei=pk_mst_nittei"
                + " INNER JOIN mst_keisiki AS mk ON vs.fk_mst_keisiki=pk_mst_keisiki"
                + " INNER JOIN trn_session_attribute ON fk_trn_session=pk_trn_session"
                + " AND fk_mst_session_attribute_name IN(" + inclusionIdString + ")"
                + getSqlOrderByString();

        return sql;
    }

    @Override
    protected String getSessionListSql(String[] idArray) {
        //項目をカンマ区切りに(括弧なし)
        String inclusionIdString = StringUtils.buildSeparaterString(Arrays.asList(idArray), ",", null, null, null);

        // Same shape as getSql with two inserted parts. appendFilterClauseSql() sits right after
        // "vs ", so if it is not empty it must end with whitespace before the literal "INNER
        // JOIN". appendFilterSql() follows the attribute condition and comes before ordering.
        String sql = "SELECT DISTINCT vs.pk_trn_session, vs.session_name, mn.kaisaibi, vs.start_time,"
                + " vs.end_time,kaijo_name, mn.kaisaibi_naibu, vs.kyosaisha_name, vs.fk_mst_keisiki,"
                + " keisiki_name, fk_mst_nittei FROM vw_session AS vs "
                + appendFilterClauseSql()
                + "INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo"
                + " INNER JOIN mst_nittei AS mn ON fk_mst_nittei=pk_mst_nittei"
                + " INNER JOIN mst_keisiki AS mk ON vs.fk_mst_keisiki=pk_mst_keisiki"
                + " INNER JOIN trn_session_attribute ON trn_session_attribute.fk_trn_session=pk_trn_session"
                + " AND fk_mst_session_attribute_name IN(" + inclusionIdString + ")"
                + appendFilterSql()
                + getSqlOrderByString();

        return sql;
    }

}
