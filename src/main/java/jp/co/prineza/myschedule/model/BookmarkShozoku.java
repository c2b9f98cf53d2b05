/*
 * Keeps one bookmark row per affiliation name in trn_bookmark_shozoku and never removes it when
 * the user unbookmarks; instead the deleted column is set to 0 (bookmarked) or 1 (unbookmarked),
 * and last_modified is stamped on every change. Local toggles go through setBookmark and
 * resetBookmark. isBookmarked and getShozokuCount count only rows with deleted=0.
 * getJSONAllBookmark exports every row, including unbookmarked ones. setWebData merges rows
 * received as JSON, and the newer last_modified wins. Apart from the Context overload of
 * isBookmarked, which opens and closes its own helper, every method works on a database the caller
 * has opened.
 */
package jp.co.prineza.myschedule.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.prineza.myschedule.dto.TrnBookmarkShozokuDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ブックマーク所属DBアクセスクラス。
 *
 */
@SuppressWarnings("WeakerAccess")
public class BookmarkShozoku {
	/** 処理状況：エラー */
	private static final int ERROR = -1;
	// 以下のキーの値=DBのテーブル・カラム名
	/** 所属テーブル名 */
	private static final String TRN_BOOKMARK_SHOZOKU_TABLE = "trn_bookmark_shozoku";
	/** 所属名*「ブックマーク」テーブルにおけるカラム名 */
	private static final String ROW_SHOZOKU_NAME = "shozoku_name";
	/** 所属名2*「ブックマーク」テーブルにおけるカラム名 */
	private static final String ROW_SHOZOKU_NAME2 = "shozoku_name2";
	/** 最終更新日時*「ブックマーク」テーブルにおけるカラム名 */
	private static final String ROW_LAST_MODIFIED = "last_modified";
	/** 削除フラグ*「ブックマーク」テーブルにおけるカラム名 */
	private static final String ROW_DELETED = "deleted";
	
	/**
	 * 引数の所属名に対する、当レコードのお気に入り状態を調べる。
	 * @param shozokuName 所属名
	 * @param context コンテキスト
	 * @return true:お気に入り登録されている / false:登録されていない or DBエラー
	 */
	public static boolean isBookmarked(String shozokuName, Context context) {
		// Without a context no helper can be built, so the answer is simply "not bookmarked".
		if(context == null) {
			return false;
		}
		
		SQLiteDatabase db = null;
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		boolean bookmarked = false;
		
		// Any exception, including one raised while opening the database, is turned into false
		// instead of reaching the caller.
		try {
			db = helper.getReadableDatabase();
			bookmarked = isBookmarked(shozokuName, db);
		} catch(Exception e) {
			bookmarked = false;
		} finally {
			// The helper is closed only when a database was actually obtained from it.
			if(db != null) {
				helper.close();
			}
		}
		
		return bookmarked;
	}
	
	/**
	 * 引数の所属名に対する、当レコードのお気に入り状態を調べる。<br>
	 * レコードがあって削除フラグが0なら登録・削除フラグが1なら未登録。
	 * 
	 * @param shozokuName 所属名
	 * @param db          データベース
	 * @return true:登録済み / false:未登録
	 */
	public static boolean isBookmarked(String shozokuName, SQLiteDatabase db) {
		// どこにも未登録
		boolean bookmarked = false;

		Cursor cursor = null;
		try {
			// COUNT always returns exactly one row, even when nothing matches, so moveToFirst
			// succeeds and getInt gives 0. Rows with deleted=1 are excluded, so an unbookmarked
			// row counts as not bookmarked.
			cursor = db.rawQuery(
					// お気に入りが登録されているかのみ調べる
					"SELECT COUNT(" + ROW_SHOZOKU_NAME + ")" +
					" FROM " + TRN_BOOKMARK_SHOZOKU_TABLE +
					" WHERE " + ROW_SHOZOKU_NAME + "=? AND " + ROW_DELETED + "=0"
					, new String[]{ shozokuName });
			// 行がなければカウント0で検索は成功
			if(cursor.moveToFirst() && cursor.getInt(0) > 0) {
				bookmarked = true;
			}
		} catch(SQLiteException e) {
			// Only SQLiteException is caught here; other runtime exceptions propagate to the
			// caller.
			bookmarked = false;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return bookmarked;
	}
	
	/**
	 * 引数の所属名に対し、お気に入りを設定する。
	 *
	 * @param shozokuName 所属名
	 * @param db          データベース
	 * @return 常にtrue
	 */
	public static boolean setBookmark(String shozokuName, SQLiteDatabase db) {
		// last_modified and deleted are needed both for the update and for the insert, so the same
		// values object is reused and only extended with the name fields when inserting.
		ContentValues values = new ContentValues();
		values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
		values.put(ROW_DELETED, 0);

		// update returns the number of rows changed, so zero means no row exists for this name in
		// either state. A row previously reset to deleted=1 is revived by this update rather than
		// duplicated by an insert.
		if(db.update(TRN_BOOKMARK_SHOZOKU_TABLE, values, ROW_SHOZOKU_NAME + "=?",
				new String[] { shozokuName }) == 0) {
			values.put(ROW_SHOZOKU_NAME, shozokuName);
			values.put(ROW_SHOZOKU_NAME2, "");
			db.insert(TRN_BOOKMARK_SHOZOKU_TABLE, null, values);
		}
		
		// True is returned whatever the insert or update returned.
		return true;
	}
	
	/**
	 * 引数の所属名に対し、お気に入りをリセットする。
	 *
	 * @param shozokuName 所属名
	 * @param db          データベース
	 * @return 常にtrue
	 */
	public static boolean resetBookmark(String shozokuName, SQLiteDatabase db) {
		// The row is kept with deleted=1 and a fresh timestamp, so getJSONAllBookmark can still
		// export the removal. If no row exists for the name, nothing changes.
		ContentValues values = new ContentValues();
			values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
			values.put(ROW_DELETED, 1);

			db.update(TRN_BOOKMARK_SHOZOKU_TABLE, values, ROW_SHOZOKU_NAME + "=?",
					new String[] { shozokuName });

		return true;
	}
	
	/**
	 * 登録された所属の数を取得する
	 * 
	 * @param db DBへの接続情報
	 * @return 登録された所属数（エラーの場合は-1）
	 */
	public static int getShozokuCount(SQLiteDatabase db) {
		// -1 lets callers tell a failure apart from a genuine count of zero.
		if(db == null) {
			return ERROR;
		}
		
		int count = 0;
		Cursor cursor = null;
		try {
			// 削除されていない所属の数を取得
			cursor = db.rawQuery("SELECT COUNT(*) from " + TRN_BOOKMARK_SHOZOKU_TABLE
					+ " WHERE " + ROW_DELETED + "=0", null);
			// COUNT(*) yields one row, so on success count is the number of rows still bookmarked,
			// and 0 when there are none.
			if(cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (SQLiteException e) {
			count = ERROR;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	/**
	 * すべてのお気に入りデータをJSON配列にして返す。
	 * @param db DBへの接続情報
	 * @return お気に入り情報のJSON配列
	 * @throws JSONException JSONエントリ生成エラー
	 */
	public static JSONArray getJSONAllBookmark(SQLiteDatabase db)
			throws JSONException {
		// 空の配列を作成しておき、追加していく
		JSONArray jsonArray = new JSONArray();

		// No deleted filter is applied, so unbookmarked rows are exported with deleted=1 alongside
		// bookmarked ones, ordered by shozoku_name.
		Cursor cursor = null;
		try {
			// 所属名、最終更新日時、削除フラグを取得（ソート条件「所属名」）
			cursor = db.query(TRN_BOOKMARK_SHOZOKU_TABLE,
					new String[]{ ROW_SHOZOKU_NAME, ROW_LAST_MODIFIED, ROW_DELETED },
					null, null, null, null, ROW_SHOZOKU_NAME);
			// Only the cursor is guarded; an SQLiteException or JSONException propagates, and the
			// finally block still closes the cursor.
			while(cursor.moveToNext()) {
				// 1レコード分のJSONEntry
				JSONObject jsonEntry = new JSONObject();
				// 所属
				jsonEntry.put("affiliation_name",
						Common.unicodeEscape(cursor.getString(0)));
				// 最終更新日時
				jsonEntry.put("last_modified",
						Common.unicodeEscape(cursor.getString(1)));
				// 削除フラグ
				jsonEntry.put("deleted",
						cursor.getInt(2));
				// 配列に１行追加
				jsonArray.put(jsonEntry);
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return jsonArray;
	}
	
	/**
	 * Webから取得したデータをセットする。<br>
	 * ＤＢにレコードがない→insert<br>
	 * 受信データの最終更新が同じか新しい→update<br>
	 * それ以外→何もしない
	 * 
	 * @param db          DBへの接続情報
	 * @param jsonArrayIn JSONArrayインスタンス
	 * @return 処理状態（0:正常 / -1:エラー）
	 */
	public static int setWebData(SQLiteDatabase db,
			@SuppressWarnings("SameParameterValue") JSONArray jsonArrayIn) {
		// Either argument being null is reported as an error before anything is read or written.
		if(db == null || jsonArrayIn == null) {
			return ERROR;
		}
		int length = jsonArrayIn.length();
		try {
			for(int index = 0; index < length; index++) {
				// A missing key or wrong value type throws JSONException and ends the loop with
				// -1. Entries handled before that point have already been written, because this
				// method opens no transaction.
				JSONObject jsonEntry = jsonArrayIn.getJSONObject(index);
				String shozokuName = jsonEntry.getString("affiliation_name");
				String lastModifiedString = jsonEntry.getString("last_modified");
				int deleted = jsonEntry.getInt("deleted");

				TrnBookmarkShozokuDto dto = new TrnBookmarkShozokuDto(
						shozokuName, "", lastModifiedString, deleted);
				String accessorStr;
				// null means no row exists for the name in either state, so the entry is inserted.
				// Otherwise the stored and received timestamps are compared as strings, so the
				// order is correct only when both use the same fixed-width format. Equal strings
				// give 0, so a tie still overwrites the local row; a stored value that sorts later
				// gives a positive result and keeps the local row.
				if((accessorStr = getRecordLastModified(db, shozokuName)) == null) {
					// 追加
					insertRecord(db, dto);
				} else {
					// 現在のレコードとDTOのDB更新日付を比較
					if(accessorStr.compareTo(lastModifiedString) <= 0) {
						// DTOの更新日付が同じか新しければ、ＤＢを更新
						updateRecord(db, dto);
					}
				}

			}
		} catch(JSONException e) {
			// The whole merge reports failure even if some entries were already applied.
			return ERROR;
		}

		return 0;
	}
	
	/**
	 * 存在しなくなった所属のお気に入りをDBから削除する。
	 *
	 * @param db DBへの接続情報
	 */
	public static void deleteNotExistShozoku(SQLiteDatabase db) {
		// Without a database nothing happens. Otherwise every bookmark row, whether bookmarked or
		// not, whose shozoku_name appears in neither trn_chosha_shozoku nor trn_sikai_shozoku is
		// physically deleted.
		if(db == null) {
			return;
		}
		// 著者所属・司会所属のどちらにもない所属のお気に入りをＤＢから削除
		db.delete(TRN_BOOKMARK_SHOZOKU_TABLE,
				"NOT EXISTS(" +
						"SELECT * FROM (" +
						"SELECT " + ROW_SHOZOKU_NAME + " AS master_name FROM trn_chosha_shozoku" +
						" UNION " +
						"SELECT " + ROW_SHOZOKU_NAME + " AS master_name FROM trn_sikai_shozoku" +
						") WHERE " + ROW_SHOZOKU_NAME + "=master_name" +
						")"
				, null);
	}
	
	/**
	 * レコード追加。
	 * @param db  DBへの接続情報
	 * @param dto 追加データを搭載したＤＴＯ
	 */
	private static void insertRecord(SQLiteDatabase db, TrnBookmarkShozokuDto dto) {
		// All four DTO fields are stored as received, so an incoming entry with deleted=1 is still
		// created locally, as an unbookmarked row.
		ContentValues values = new ContentValues();
		values.put(ROW_SHOZOKU_NAME, dto.getShozokuName());
		values.put(ROW_SHOZOKU_NAME2, dto.getShozokuName2());
		values.put(ROW_LAST_MODIFIED, dto.getLastModified());
		values.put(ROW_DELETED, dto.getDeleted());
		db.insert(TRN_BOOKMARK_SHOZOKU_TABLE, null, values);
	}
	
	/**
	 * レコード更新。
	 * @param db  DBへの接続情報
	 * @param dto 更新データを搭載したＤＴＯ
	 * @return 更新された行数
	 */
	private static int updateRecord(SQLiteDatabase db, TrnBookmarkShozokuDto dto) {
		// Only last_modified and deleted are overwritten; shozoku_name2 keeps its stored value.
		// setWebData ignores the returned row count.
		ContentValues values = new ContentValues();
		// 最終更新日時と削除フラグを設定
		values.put(ROW_LAST_MODIFIED, dto.getLastModified());
		values.put(ROW_DELETED, dto.getDeleted());
		return db.update(TRN_BOOKMARK_SHOZOKU_TABLE, values, ROW_SHOZOKU_NAME + "=?",
				new String[] { dto.getShozokuName() });
	}
	
	/**
	 * レコードの最終更新を取得。
	 *
	 * @param db      DBへの接続情報
	 * @param shozokuName 所属名
	 * @return 最終更新日時（nullならレコードなし）
	 */
	private static String getRecordLastModified(SQLiteDatabase db, String shozokuName) {
		// Stays null when no row matches; when a row exists, only the first row's value is read.
		String lastModified = null;
		Cursor cursor = null;
		try {
			cursor = db.query(TRN_BOOKMARK_SHOZOKU_TABLE,
					new String[]{ ROW_LAST_MODIFIED },
					ROW_SHOZOKU_NAME + "=?", new String[]{ shozokuName },
					null, null, null);
			if(cursor.moveToFirst()) {
				lastModified = cursor.getString(0);
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		
		return lastModified;
	}
}
