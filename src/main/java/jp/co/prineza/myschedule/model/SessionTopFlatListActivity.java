/*
 * Lists a given set of sessions as a subclass of KeisikiTopFlatListActivity. createSessionIntent
 * puts the ids and a title into intent extras, and the two overrides put those ids into SQL IN
 * lists. The rest of the screen comes from the parent.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import jp.co.prineza.myschedule.model.util.StringUtils;

public class SessionTopFlatListActivity extends KeisikiTopFlatListActivity {
	public static Intent createSessionIntent(Context context, String[] keyIds, String title) {
		// An empty id array returns null, so callers must check the result before starting it.
		if (keyIds.length == 0) {
			return null;
		} else {
			Intent intent = new Intent(context, SessionTopFlatListActivity.class);
			intent.putExtra("keyIdArray", keyIds);
			// A null title is stored as "".
			intent.putExtra("keyTitle", (title != null ? title : ""));
			return intent;
		}
	}

	@Override
	protected String getSql(String[] keyIds) {
		// The ids are joined with "," into the IN list, e.g. {"3","7"} gives IN(3,7). The IN test
		// sits in the last join's ON clause, which is an inner join, so it filters the rows.
		return "SELECT DISTINCT vs.pk_trn_session, vs.session_name, mn.kaisaibi, vs.start_time, vs.end_time, "
				+ "kaijo_name, mn.kaisaibi_naibu, vs.kyosaisha_name, vs.fk_mst_keisiki, keisiki_name, fk_mst_nittei"
				+ " FROM vw_session AS vs"
				+ " INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo"
				+ " INNER JOIN mst_nittei AS mn ON fk_mst_nittei=pk_mst_nittei"
				+ " INNER JOIN mst_keisiki AS mk ON vs.fk_mst_keisiki=pk_mst_keisiki"
				+ " AND vs.pk_trn_session IN("
				+ StringUtils.buildSeparaterString(Arrays.asList(keyIds), ",", null, null, null) + ")"
				+ getSqlOrderByString();
	}

	@Override
	protected String getSessionListSql(String[] keyIds) {
		// Has the same columns as getSql. appendFilterClauseSql's text goes right after
		// "vw_session AS vs " and before the joins, and appendFilterSql's text goes after the IN
		// list, so both must fit those positions.
		String keyIdsStr = StringUtils.buildSeparaterString(Arrays.asList(keyIds), ",", null, null, null);
		return "SELECT DISTINCT vs.pk_trn_session, vs.session_name, mn.kaisaibi, vs.start_time, vs.end_time, "
				+ "kaijo_name, mn.kaisaibi_naibu, vs.kyosaisha_name, vs.fk_mst_keisiki, keisiki_name,"
                + " fk_mst_nittei FROM vw_session AS vs "
        		+ appendFilterClauseSql()
        		+ "INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo "
        		+ "INNER JOIN mst_nittei AS mn ON fk_mst_nittei=pk_mst_nittei "
        		+ "INNER JOIN mst_keisiki AS mk ON vs.fk_mst_keisiki=pk_mst_keisiki "
        		+ "AND vs.pk_trn_session IN(" + keyIdsStr + ")"
        		+ appendFilterSql()
        		+ getSqlOrderByString();
	}
}
