/*
 * Lists sessions of one or more gakkai keys, reusing KeisikiTopFlatListActivity's flat list.
 * createGakkaiIntent packs the keys and a title as extras, and the two overridden methods build
 * the list queries, inlining the keys into an IN clause.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import jp.co.prineza.myschedule.model.util.StringUtils;

public class GakkaiTopFlatListActivity extends KeisikiTopFlatListActivity {

	public static Intent createGakkaiIntent(Context context, String[] pkMstGakkaiArray, String title){

		// Returns null when no keys are given, so callers must check the result; a null title is
		// stored as an empty string.
		if ( pkMstGakkaiArray.length == 0 ){
			return null;
		}

		Intent intent = new Intent(context, GakkaiTopFlatListActivity.class);
		if(title == null){
			title = "";
		}
		intent.putExtra("keyIdArray", pkMstGakkaiArray);
		intent.putExtra("keyTitle", title);

		return intent;
	}

	@Override
	protected String getSql(String[] pkMstGakkaiArray) {

		// Keys are joined with commas and placed inside IN(...), so they must be numeric strings.
		String separatedSesAttrNum = StringUtils.buildSeparaterString(Arrays.asList(pkMstGakkaiArray), ",", null, null, null);

		String sql = "SELECT DISTINCT" +
				" vs.pk_trn_session, vs.session_name, mn.kaisaibi, vs.start_time, vs.end_time, mka.kaijo_name," +
				" mn.kaisaibi_naibu, vs.kyosaisha_name, vs.fk_mst_keisiki, mk.keisiki_name, vs.fk_mst_nittei" +
				" FROM vw_session vs, mst_nittei mn, mst_keisiki mk, mst_kaijo mka, mst_gakkai mg" +
				" WHERE vs.fk_mst_nittei = mn.pk_mst_nittei AND vs.fk_mst_keisiki = mk.pk_mst_keisiki" +
				" AND vs.fk_mst_gakkai = mg.pk_mst_gakkai AND vs.fk_mst_kaijo = mka.pk_mst_kaijo" +
				" AND vs.fk_mst_gakkai IN("+ separatedSesAttrNum + ")" +
						getSqlOrderByString();

		return sql;

	}

	@Override
	protected String getSessionListSql(String[] pkMstGakkaiArray) {

		//カテゴリ絞込み条件から条件句を作成
		String filterClauseSql = appendFilterClauseSql();

		String separatedSesAttrNum = StringUtils.buildSeparaterString(Arrays.asList(pkMstGakkaiArray), ",", null, null, null);

		// The filter fragment from appendFilterClauseSql sits between the table list and WHERE
		// with no space added, so it has to supply its own trailing space. Extra conditions from
		// appendFilterSql go before the ordering.
		String sql = "SELECT" +
				" DISTINCT vs.pk_trn_session, vs.session_name, mn.kaisaibi, vs.start_time, vs.end_time, mka.kaijo_name," +
				" mn.kaisaibi_naibu, vs.kyosaisha_name, vs.fk_mst_keisiki, mk.keisiki_name, vs.fk_mst_nittei" +
				" FROM vw_session vs, mst_nittei mn, mst_keisiki mk, mst_kaijo mka, mst_gakkai mg " +  filterClauseSql +
				"WHERE vs.fk_mst_nittei = mn.pk_mst_nittei AND vs.fk_mst_keisiki = mk.pk_mst_keisiki AND vs.fk_mst_gakkai = mg.pk_mst_gakkai" +
						" AND vs.fk_mst_kaijo = mka.pk_mst_kaijo AND vs.fk_mst_gakkai IN("+ separatedSesAttrNum + ")" +
						appendFilterSql() + getSqlOrderByString();

		return sql;

	}
}
