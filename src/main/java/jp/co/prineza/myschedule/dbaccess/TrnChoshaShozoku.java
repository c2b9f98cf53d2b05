/*
 * Reads affiliation names from trn_chosha_shozoku, either alone for one presentation or unioned
 * with trn_sikai_shozoku for keyword search. The Context-taking methods open a MySQLiteOpenHelper,
 * query through it and close the helper in finally; the db-taking methods use the caller's
 * database. The search returns each distinct matching name as an item DTO together with the row
 * count. A separate COUNT(*) query built from the same filter gives the count alone, and both bind
 * one partial-match argument per keyword from getKeywordArgs.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

public class TrnChoshaShozoku {
	/**
	 * 演題IDと表示順から著者の所属名リストを取得する
	 * @param context Context
	 * @param fkTrnEndai 演題ID
	 * @param levelTag 表示順
	 * @return 著者所属リスト（エラー時は空リスト）
	 */
	public static List<String> getShozokuNameList(Context context, int fkTrnEndai, String levelTag){
		// A null context is rejected explicitly; every later failure, including opening the
		// database, turns into an empty list.
		if (context == null){
			throw new IllegalArgumentException("context must not null.");
		}

		// dbを取得
		MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try{
			db = mySQLiteOpenHelper.getReadableDatabase();
			return getShozokuNameList(db, fkTrnEndai, levelTag);
		} catch (Exception e){
			// Collections.emptyList() is immutable, so callers must not add to the returned list.
			return Collections.emptyList();
		} finally {
			if (db!=null){
				mySQLiteOpenHelper.close();
			}
		}		
	}
	
	/**
	 * 演題IDと表示順から著者の所属名リストを取得する
	 * @param db DB
	 * @param fkTrnEndai 演題ID
	 * @param levelTag 表示順
	 * @return 著者所属リスト（エラー時は空リスト）
	 */
	public static List<String> getShozokuNameList(SQLiteDatabase db, int fkTrnEndai, String levelTag){
		// The two placeholders take the endai id and levelTag, the latter matched against
		// display_order; binding is left to MyDbAccess.getShozokuNameList.
		String sql = "SELECT shozoku_name FROM trn_chosha_shozoku WHERE fk_trn_endai=? AND display_order=?";
		try {
			return MyDbAccess.getShozokuNameList(db, fkTrnEndai, sql, levelTag);
		} catch (Exception e) {
			return Collections.emptyList();
		}
	}	
	
	/**
	 * キーワードで著者・司会者の所属名を検索し、件数と結果リストを取得する
	 * @param context Context
	 * @param keywordForSearch 検索キーワードリスト
	 * @return 件数と結果リスト
	 */
	public static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(Context context, String[] keywordForSearch) throws SQLiteException{
		if (keywordForSearch==null || keywordForSearch.length == 0){
			throw new SQLiteException("TrnChoshaShozoku searchByKey() No Keywords");
		}
		
		// dbを取得
		MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try{
			db = mySQLiteOpenHelper.getReadableDatabase();
			String whereText = "";		
			List<KeySearchListItemDto> chosaShozokuList = new ArrayList<KeySearchListItemDto>();
			
			// Only the number of keywords shapes the SQL: one ANDed LIKE each, so a name must
			// contain every keyword; the matching values come from getKeywordArgs in the same
			// order.
			for(String keyword : keywordForSearch ){
				whereText += " AND shozoku_name LIKE ?";
			}
			
			// 著者・司会者の所属
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT DISTINCT ");
			sql.append("shozoku_name");
			sql.append(" FROM (SELECT shozoku_name FROM ").append("trn_chosha_shozoku")
			.append(" UNION SELECT shozoku_name FROM ").append("trn_sikai_shozoku")
			.append(")");
			sql.append(" WHERE 1").append(whereText);
			sql.append(" ORDER BY shozoku_name");
			
			// 所属の件数を調べる
			Cursor cursor = null;
			try{
				cursor = db.rawQuery(sql.toString(), getKeywordArgs(keywordForSearch));
				// getCount equals the number of rows read below, so the returned count and the
				// list length agree.
				int countByDetail = cursor.getCount();
				
				// 所属を取得
				while (cursor.moveToNext()){
					chosaShozokuList.add(new KeySearchListItemDto(true, cursor.getString(0), cursor.getString(0), null, null));
				}
				
				return Tuple2.of(countByDetail, chosaShozokuList);
			} finally {
				if (cursor != null){
					cursor.close();
				}
			}
		} finally {
			if (db!=null){
				mySQLiteOpenHelper.close();
			}
		}
		
	}
	
	
	/**
	 * Counts the same distinct filtered union as searchByKey with COUNT(*) on the caller's db,
	 * without reading the rows. Query errors give 0, but the empty-keyword check throws because it
	 * sits outside the try.
	 */
	public static int getCountByKeySearch(SQLiteDatabase db, String[] keywordForSearch) throws SQLiteException{
		if (keywordForSearch==null || keywordForSearch.length == 0){
			throw new SQLiteException("TrnChoshaShozoku getCountByKeySearch() No Keywords");
		}
		
		String sql = getCountByKeySearchSql(keywordForSearch);
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.rawQuery(sql, getKeywordArgs(keywordForSearch));
			if (cursor.moveToFirst()){
				count = cursor.getInt(0);
			}
		} catch (SQLiteException e){
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	/**
	 * Builds the counting SQL with one placeholder per keyword, e.g. {"a","b"} gives WHERE 1 AND
	 * shozoku_name LIKE ? AND shozoku_name LIKE ?, inside a derived table so DISTINCT applies
	 * before counting.
	 */
	private static String getCountByKeySearchSql(String[] keywordForSearch){
		StringBuilder whereText = new StringBuilder();
		for(String keyword : keywordForSearch ){
			whereText.append(" AND shozoku_name LIKE ?");
		}
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(*) AS cnt");
		sql.append(" FROM (SELECT DISTINCT");
		sql.append(" shozoku_name");
		sql.append(" FROM (SELECT shozoku_name FROM trn_chosha_shozoku UNION SELECT shozoku_name FROM trn_sikai_shozoku)");
		sql.append(" WHERE 1").append(whereText);
		sql.append(")");
		
		return sql.toString();
	}

	// LIKE句のプレースホルダに渡す部分一致用の引数
	private static String[] getKeywordArgs(String[] keywordForSearch){
		// Produces one argument per keyword, in order, matching the placeholder count of both SQL
		// builders; "a" becomes "%a%".
		String[] args = new String[keywordForSearch.length];
		for (int i = 0; i < keywordForSearch.length; i++){
			args[i] = "%" + keywordForSearch[i] + "%";
		}
		return args;
	}

}
