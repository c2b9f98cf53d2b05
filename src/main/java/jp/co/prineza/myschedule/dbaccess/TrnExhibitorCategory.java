/*
 * Maps trn_exhibitor_category, which links exhibitors to category-master rows with a display
 * order. deleteAll empties the table, and insertAll loads rows whose column order comes from
 * getColumnArray. Rows are read back either as a count or as one exhibitor's category names,
 * joined from mst_exhibitor_category.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

/**
 * 展示会カテゴリテーブルクラス
 */
public class TrnExhibitorCategory {

	/** テーブル名 */
	public static final String TABLE_NAME = "trn_exhibitor_category";

	/** 展示会企業ID　カラム名 */
	public static final String FK_TRN_EXHIBITOR_I = "fk_trn_exhibitor";

	/** 表示順 カラム名 */
	public static final String DISPLAY_ORDER_I = "display_order";

	/** 展示会カテゴリマスタID カラム名 */
	public static final String FK_MST_EXHIBITOR_CATEGORY_I = "fk_mst_exhibitor_category";

	/**
	 * 全件削除
	 * @param db データベース
	 * @throws SQLiteException
	 */
	public static void deleteAll(SQLiteDatabase db) throws SQLiteException {
		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * テーブルカラムリストを取得する
	 * @return カラム名の配列（テーブルのカラム順）
	 */
	public static String[] getColumnArray(){
		// insertAll binds position i+1 from index i of this array into an INSERT with no column
		// list, so this order has to match the table's.
		return new String[]{ FK_TRN_EXHIBITOR_I,
				DISPLAY_ORDER_I,
				FK_MST_EXHIBITOR_CATEGORY_I
		};
	}

	/**
	 * 全件登録
	 * @param db データベース
	 * @param exhibitorCategoryList 展示会カテゴリリスト
	 * @return 0：正常終了、-1：異常終了
	 * @throws SQLiteException
	 */
	public static int insertAll(SQLiteDatabase db, List<Map<String, Integer>> exhibitorCategoryList) throws SQLiteException{

		int nReturn = -1;	// 異常終了

		if (db == null || exhibitorCategoryList == null) {
			return nReturn;	// データベースか登録データがnullの場合
		}

		String[] columns = getColumnArray();

		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ");
		sb.append(TABLE_NAME);
		// There are exactly three placeholders, matching the three entries of getColumnArray.
		sb.append(" values(?,?,?)");

		SQLiteStatement stmt = db.compileStatement(sb.toString());
		try {

		// Insertデータ作成
		for (Map<String, Integer> exhibitorCategory : exhibitorCategoryList) {

			//入力値チェック
			if(exhibitorCategory == null || exhibitorCategory.isEmpty()){
				continue;
			}

			for (int i = 1; i <= columns.length; i++) {
				String columnName = columns[i - 1];
				// The map is keyed by the column names themselves.
				Integer columnData = exhibitorCategory.get(columns[i - 1]);//columnNameと同じ
				switch (columnName){
				//NOT NULL指定の数値カラム
				case FK_TRN_EXHIBITOR_I:
				case DISPLAY_ORDER_I:
					// The exhibitor id and display order are required: a null value ends the run
					// with -1, and rows inserted before it are left in place.
					if(columnData != null){
						stmt.bindLong(i, columnData);
					}else{
						return nReturn;	// 処理終了
					}
					break;
				case FK_MST_EXHIBITOR_CATEGORY_I:
					// A missing category-master id is stored as 0 instead of causing a failure; a
					// present Integer is unboxed.
					long longValue = 0;
					if(columnData != null){
						longValue = columnData;
					}
					stmt.bindLong(i, longValue);
					break;
				}
			}
			// A -1 from executeInsert stops the run with the error code, and the finally block
			// still closes the statement.
			long newId = stmt.executeInsert();
			if (newId == -1){
				return nReturn;	// 処理終了
			}
		}
		nReturn = 0;

		return nReturn;
		} finally {
			stmt.close();
		}
	}

	/**
	 * 展示会カテゴリ件数取得
	 * @param context コンテキスト
	 * @return 件数
	 * @throws SQLiteException
	 */
	public static int getCount(Context context) throws SQLiteException {

		// Opens and closes its own helper, and returns 0 when the table is empty.
		MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor c = null;
		int nCount = 0;

		try {
			db = mySQLiteOpenHelper.getReadableDatabase();
			c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
			if (c.moveToFirst()) {
				nCount = c.getInt(0);
			}
		}
		finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				mySQLiteOpenHelper.close();
			}
		}

		return nCount;
	}

	/**
	 * ブースのカテゴリ名リストを取得する
	 * @param db SQLite関連クラス
	 * @param exhibitorId 展示会企業マスタID
	 * @return カテゴリ名リスト（エラーの場合は空のリスト）
	 */
	public static List<String> getCategoryNameList(SQLiteDatabase db, int exhibitorId){
		// Joins each link row to the category master and orders by the link table's display_order,
		// qualified with the table name so the column reference is unambiguous in the join.
		String sql = "SELECT category_name"
				+ " FROM " + TABLE_NAME
				+ " INNER JOIN mst_exhibitor_category"
				+ " ON pk_mst_exhibitor_category = "
				+ FK_MST_EXHIBITOR_CATEGORY_I
				+ " WHERE " + FK_TRN_EXHIBITOR_I + " = ?"
				+ " ORDER BY " + TrnExhibitorCategory.TABLE_NAME + "." + DISPLAY_ORDER_I;

		Cursor c = null;
		try{
			String[] where = {Integer.toString(exhibitorId)};
			c = db.rawQuery(sql, where);
			List<String> categoryList = new ArrayList<String>();
			// No matching rows give an empty, modifiable list. Any exception instead yields
			// Collections.emptyList(), which cannot be modified.
			while(c.moveToNext()){
				categoryList.add(c.getString(0));
			}
			return categoryList;
		}catch(Exception e){
			return Collections.emptyList();
		}finally{
			if(c != null){
				c.close();
			}
		}
	}
}
