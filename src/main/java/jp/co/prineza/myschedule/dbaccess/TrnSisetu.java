/*
 * Reads the trn_sisetu table through MySQLiteOpenHelper. It runs keyword searches over sisetu_name
 * that build grouped display lists or row counts, counts all rows, and lists the distinct
 * category_l values other than DATUM. Each keyword becomes one AND-ed LIKE substring clause, so a
 * row must contain every keyword. Methods that take a Context open and close their own helper,
 * while getCountByKeySearch uses the caller's open database and leaves it open.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class TrnSisetu {
	private static final String TABLE_NAME = "trn_sisetu";
	private static final String CATEGORY_L_I = "category_l";
	
	// 施設カテゴリーID(大)
	public static final int TOKYO_DATUM = 1;
	public static final int DATUM = 0;
	
	/**
	 * Returns the number of matching rows and a display list. In the list, a header entry (isItem
	 * false, category name as title) comes before each run of rows with the same resolved name,
	 * followed by item entries (title sisetu_name, key the primary key as text). For example, rows
	 * in categories 3, 3, 5 give header, item, item, header, item and a count of 3, since headers
	 * are not counted. Empty or null keys throw before any database work.
	 */
	public static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(final Context context, final String[] keys) throws SQLiteException {
		if( keys == null || keys.length == 0 ){
			throw new SQLiteException("TrnSisetu searchByKey() No Keywords");
		}
		
		// カテゴリーIDと名称を取得 
		int categoryIds[] = context.getResources().getIntArray(ResourceConverter.convertId(R.array.ja_categoryIds));
		String categoryNames[] = context.getResources().getStringArray(ResourceConverter.convertId(R.array.ja_categoryNames));
		
		// SQL文の成型
		StringBuilder sb = new StringBuilder(
			String.format("SELECT %s, %s, %s FROM %s WHERE 1", 
				"pk_trn_sisetu", "sisetu_name", TrnSisetu.CATEGORY_L_I, TrnSisetu.TABLE_NAME)
		);
		
		// Adds one placeholder clause per keyword; the keys are bound in order as the query
		// arguments below, and the WHERE 1 prefix lets every clause start with AND.
		for( int i=keys.length; i > 0; i-- ) {
			sb.append(
				String.format(" AND (%s LIKE '%%' || ? || '%%')", "sisetu_name")
			);
		}
		// Ordering by category first keeps each category's rows together, which the header
		// insertion in the loop relies on.
		sb.append(
			String.format(" ORDER BY %s, %s", CATEGORY_L_I, "sisetu_name")
		);

		List<KeySearchListItemDto> list = new ArrayList<KeySearchListItemDto>();
		int count = 0;

		String sql = sb.toString();
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			c = db.rawQuery(sql, keys);
			
			String tmp_dispCategory = "";
			String categoryName = "";
			
			while (c.moveToNext()) {
				
				//カテゴリーIDより名称を取得
				categoryName = "";
				// Category ids from the resource array map to names by position; an id with no
				// match leaves the name empty.
				for(int j = 0; j < categoryIds.length; j++){
					if(categoryIds[j] == c.getInt(2)){
						categoryName = categoryNames[j];
						break;
					}
				}

				//カテゴリー表示
				if(!tmp_dispCategory.equals(categoryName)){
					// tmp_dispCategory starts empty, so leading rows whose category resolves to an
					// empty name get no header.
					list.add(new KeySearchListItemDto(false,categoryName,null,null,null));
					tmp_dispCategory = categoryName;
				}
				//施設表示
				list.add(new KeySearchListItemDto(true,c.getString(1),c.getString(0),null,null));

				count++;
			}
			
			return Tuple2.of(count, list);
			
		} finally {
			if (c != null) {
				c.close();
			}
			// The cursor is closed first, and the helper is closed only when a database was
			// obtained.
			if (db != null) {
				helper.close();
			}
		}
	}

	/**
	 * キーワードに一致する施設数を取得
	 */
	public static int getCountByKeySearch(final SQLiteDatabase db, final String[] keys)
			throws SQLiteException {
		if (keys == null || keys.length == 0) {
			throw new SQLiteException("TrnSisetu getCountByKeySearch() No Keywords");
		}

		// Keywords are embedded in this SQL as literals rather than bound, so the query runs with
		// no arguments.
		String sql = TrnSisetu.getCountByKeySearchSql(keys);

		int cnt = 0;
		Cursor c = null;

		try {
			c = db.rawQuery(sql, null);

			if (c.moveToFirst()) {
				cnt = c.getInt(0);
			}
		} catch(SQLiteException ex ){
			// A query failure yields 0, the same as no matches.
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return cnt;
	}


	/**
	 * 施設総数を取得
	 * @return　施設総数 (SQLiteException時は-1)
	 */
	public static int getCount(final Context contex) {
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(contex);

		SQLiteDatabase db = null;
		Cursor c = null;

		try {
			db = helper.getReadableDatabase();

			// An empty keyword array leaves only WHERE 1, so the count covers every row; on
			// failure this method returns -1.
			String keys[] = {};
			String sql = TrnSisetu.getCountByKeySearchSql(keys);
			
			c = db.rawQuery(sql, null);

			int cnt = 0;
			if (c.moveToFirst()) {
				cnt = c.getInt(0);
			}
			return cnt;
		} catch ( SQLiteException ex ) {
			return -1;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				helper.close();
			}
		}
	}

	/**
	 * キーワードに一致する施設数を取得するSQL文
	 * @return SQL文
	 */
	private static String getCountByKeySearchSql(final String[] keys) {
		StringBuilder sb = new StringBuilder(
				"SELECT COUNT(*) AS cnt FROM " + TrnSisetu.TABLE_NAME + " WHERE 1"
		);
		
		// Each single quote is doubled, so O'Brien becomes O''Brien inside the '%...%' literal; a
		// null key becomes the text null.
		for( String key : keys ){
			// シングルクォートをエスケープしてSQLに埋め込む
			sb.append(
				String.format(" AND (%s LIKE '%%%s%%')", "sisetu_name", String.valueOf(key).replace("'", "''"))
			);
		}

		return sb.toString();
	}

	
	/**
	 * DATUM以外のカテゴリーリストを取得
	 * @return カテゴリーリスト (失敗時はnull)
	 */
	public static List<Integer> getCategoryList(final Context contex) {
		String sql =  "SELECT DISTINCT " + CATEGORY_L_I + " FROM " + TrnSisetu.TABLE_NAME 
					  + " WHERE " + CATEGORY_L_I + "!=? ORDER BY " + CATEGORY_L_I;
		List<Integer> list = null;
		Cursor c = null;
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(contex);
		SQLiteDatabase db = null;
		
		try{
			db = helper.getReadableDatabase();
			// DATUM (0) is bound as the excluded value. The list holds each remaining category
			// once, in ascending order, is empty when there are none, and is null on any
			// exception.
			c = db.rawQuery(sql, new String[]{Integer.toString(TrnSisetu.DATUM)});
			list = new ArrayList<Integer>();
			
			while( c.moveToNext() ){
				list.add(c.getInt(0));
			}
			return list;
		}catch(Exception ex){
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				helper.close();
			}
		}
		
	}

}
