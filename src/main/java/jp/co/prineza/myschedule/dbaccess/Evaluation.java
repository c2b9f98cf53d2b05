/*
 * Checks whether trn_evaluation holds a row with the given primary key and type whose status is 1,
 * by running a parameterized COUNT(*) query. The caller owns the database. Only the cursor is
 * closed here, and exceptions propagate because nothing is caught.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/***
 * トランザクション：評価または役に立ったのデータが有るか判定するためのアクセス用クラス
 * 
 * 
 */
public class Evaluation {
	
	/**
	 * 【メソッド概要】<br>
	 * データ有無のチェック<br>
	 * 【メソッド詳細】<br>
	 * データが有るかチェックし、データが無い場合はfalseを返します。
	 * 
	 * @param db
	 *            データベースオブジェクト
	 * @param id
	 *            評価データのID(PK)
	 * @param type
	 *            タイプ(評価・役に立った)
	 * @return true：1件以上ある / false：該当データなし
	 */
	public static boolean isEvaluate(
			SQLiteDatabase db,
			String id,
			String type
	) {
		Cursor cursor = null;
		try {
			// データ有無のチェックSQLの作成
			StringBuilder builder = new StringBuilder();
			// The finished SQL is "SELECT COUNT(*) FROM trn_evaluation WHERE pk_trn_evaluation=?
			// AND type=? AND status=1", with id and type bound to the placeholders in that order.
			builder.append("SELECT COUNT(*) FROM ");
				builder.append("trn_evaluation");
				builder.append(" WHERE ");
			builder.append("pk_trn_evaluation");
			builder.append("=? AND ");
			builder.append("type");
			builder.append("=? AND ");
			builder.append("status");
			builder.append("=1");
			
			String sql = builder.toString();				
			cursor = db.rawQuery(
					sql, 
					new String[]{id, type}
			);
			// SQLの実行
			if (cursor.moveToFirst() == false) {
				// データなし
				return false;
			} else if (cursor.getInt(0)  > 0) {
				// カウント件数が１件以上あったら有りとする
				return true;
			} else {
				// データなし
				return false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
