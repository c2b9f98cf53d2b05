/*
 * Keeps bookmarks for chairs and moderators, keyed by name, in trn_bookmark_sikai_chosha, using
 * the same soft-delete scheme: setting and resetting flip the deleted flag and restamp
 * last_modified instead of removing rows. getJSONAllBookmark exports every row for the server.
 * setWebData merges server rows back by comparing timestamp strings. deleteNotExistPerson
 * physically removes bookmarks whose name is in neither the chair nor the moderator table.
 */
package jp.co.prineza.myschedule.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.prineza.myschedule.dto.TrnBookmarkSikaiChoshaDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 司会・座長のブックマークを利用するクラス
 */
public class BookmarkPerson {
	/**
	 * Returned by getPersonCount for a null database or a SQLite failure.
	 */
	private static final int ERROR = -1;

    // テーブル名
    private static final String TRN_BOOKMARK_SIKAI_CHOSHA_TABLE = "trn_bookmark_sikai_chosha";
    // テーブルカラムタグ
    private static final String ROW_NAME = "name";
    private static final String ROW_NAME2 = "name2";
    private static final String ROW_LAST_MODIFIED = "last_modified";
    private static final String ROW_DELETED = "deleted";

	/**
	 * 登録されているかを確認する。
	 * 
	 * @param name 司会・座長名
	 * @param db   データベース
	 * @return true:登録している false:登録されていない
	 */
	public static boolean isBookmarked(String name, SQLiteDatabase db) {
		boolean isSchedule = false;
		Cursor cur = null;
		try {
		    StringBuilder sqlStr = new StringBuilder();
		    sqlStr.append("SELECT COUNT(");
            sqlStr.append(ROW_NAME);
            sqlStr.append(") FROM ");
            sqlStr.append(TRN_BOOKMARK_SIKAI_CHOSHA_TABLE);
            sqlStr.append(" WHERE ");
            sqlStr.append(ROW_NAME);
            // Only rows with deleted=0 count, so a reset bookmark reads as not bookmarked. A
            // SQLite error also gives false.
            sqlStr.append("=? AND " + ROW_DELETED + "=0");
            cur = db.rawQuery( sqlStr.toString(),
                               new String[] { name });
            if (cur.moveToFirst()) {
                isSchedule = (cur.getInt(0) > 0);
            }
		} catch (SQLiteException e) {
			isSchedule = false;
		} finally {
		    if (cur != null) {
		        cur.close();
		    }
		}
		return isSchedule;
	}

	/**
	 * 指定の司会・座長をブックマークする。
	 *
	 * @param person_name 司会・座長名
	 * @param db          データベース
	 * @return true:正常に登録 false:ブックマーク登録に失敗
	 */
	public static boolean setBookmark(String person_name, SQLiteDatabase db) {
        // Revives or restamps an existing row for this name. Only when the update changes no rows
        // is a new row inserted, with an empty name2. The result is always true.
        ContentValues cv = new ContentValues();
        cv.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
        cv.put(ROW_DELETED, 0);

        String whereStr = ROW_NAME + "=?";
        if (db.update(TRN_BOOKMARK_SIKAI_CHOSHA_TABLE, cv, whereStr,
               new String[] { person_name }) == 0) {
            cv.put(ROW_NAME, person_name);
            cv.put(ROW_NAME2, "");
            db.insert(TRN_BOOKMARK_SIKAI_CHOSHA_TABLE, null, cv);
        }

        return true;
	}

	/**
     * 指定の司会・座長のブックマークの状態を更新する。
     *
     * @param person_name 司会・座長名
     * @param db          データベース
     * @return true:正常に登録 false:ブックマーク登録に失敗
     */
    public static boolean resetBookmark(String person_name, SQLiteDatabase db) {
        // Soft-deletes by name. If no row has this name, nothing changes, yet it still returns
        // true.
        ContentValues cv = new ContentValues();
        cv.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
        cv.put(ROW_DELETED,1);
        db.update(TRN_BOOKMARK_SIKAI_CHOSHA_TABLE, cv, ROW_NAME + "=?",
                  new String[] { person_name });

        return true;
    }

	/**
     * 司会・座長ブックマークの個数を取得する。
     *
     * @param db データベース
     * @return ブックマーク個数またはエラーが発生した場合は-1
     */
	public static int getPersonCount(SQLiteDatabase db) {
		if (db == null) {
			return ERROR;
		}

		int count = 0;
		Cursor cur = null;
		try {
			// Counts active rows directly, without checking the names against the chair or
			// moderator tables.
			cur = db.rawQuery("SELECT COUNT(*) from "
							+ TRN_BOOKMARK_SIKAI_CHOSHA_TABLE+" WHERE "+ROW_DELETED+"=0", null);
			if (cur.moveToFirst()) {
				count = cur.getInt(0);
			}
		} catch (SQLiteException e) {
			count = ERROR;
		} finally {
		    if (cur != null) {
		      cur.close();
		    }
		}
		return count;
	}

	/**
	 * ブックマーク情報全件のJSONArrayを返す。
	 *
	 * @param db        データベース
	 * @return JSONArray    データが無い場合は空の配列
	 * @throws JSONException 
	 */
	public static JSONArray  getJSONAllBookmark(SQLiteDatabase db) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		Cursor cur = null;
		try {
			// Exports all rows, soft-deleted ones included, ordered by name. The name and
			// timestamp pass through Common.unicodeEscape, and an empty table gives an empty
			// array.
			String[] columns = {ROW_NAME, ROW_LAST_MODIFIED, ROW_DELETED};
			cur = db.query(TRN_BOOKMARK_SIKAI_CHOSHA_TABLE,
					          columns,
					          null, null,
					          null, null, ROW_NAME);
			while (cur.moveToNext()) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("person_name", Common.unicodeEscape(cur.getString(0)));
				jsonObj.put("last_modified", Common.unicodeEscape(cur.getString(1)));
				jsonObj.put("deleted", cur.getInt(2));
				jsonArray.put(jsonObj);
			}
		} finally {
			if (cur != null) {    
				cur.close();
			}
		}

		return jsonArray;
	}
	 /**
     *
     * ブックマーク情報をWEBサーバーのデータをセットする。
     *
     * 引数:db データベース
     *     data JSONArrayの送信データ
     */
	public static int setWebData(SQLiteDatabase db, JSONArray data) {
		// Merges server rows into the local table. It returns -1 for null input or for the first
		// item that fails to parse, leaving earlier items written, and 0 otherwise.
		if ((db == null) || (data == null)) {
			return -1;
		}
		
		JSONObject jsonObj;
		int rowCount = data.length();
		for (int i = 0; i < rowCount; i++) {
			try {
				jsonObj = data.getJSONObject(i);
				String person_name = jsonObj.getString("person_name");
				String last_modified = jsonObj.getString("last_modified");
				int deleted = jsonObj.getInt("deleted");

				String name2 = ""; 
				TrnBookmarkSikaiChoshaDto dto = new TrnBookmarkSikaiChoshaDto(
												person_name,
												name2,
												last_modified,
												deleted);
				/*
				 * 自端末内に登録レコードが存在しない場合は追加する
				 * そうでなければ、レコードを更新する
				 */
				String lastModified = getRecordLastModified(db, person_name);
				if (lastModified == null) {
					insertRecord(db, dto);
				} else if (lastModified.compareTo(last_modified) <= 0) {
	               updateRecord(db, dto);
                }
			} catch (JSONException e) {
				return -1;
			}
		}

		return 0;
	}

	/**
	 * 座長・司会マスタに存在しない名前のブックマークを削除する
	 *
	 * @param db
	 */
	public static void deleteNotExistPerson(SQLiteDatabase db) {

	    if (db != null) {
	        // Deletes every bookmark row, active or not, whose name matches no chosha_name in
	        // trn_chosha and no sikai_name in trn_sikai. A null database does nothing.
	        StringBuilder where = new StringBuilder();
	        where.append("NOT EXISTS(SELECT * FROM ");
	        where.append("(SELECT ");
            where.append("chosha_name");
            where.append(" AS master_name FROM ");
            where.append("trn_chosha");
            where.append(" UNION SELECT ");
            where.append("sikai_name");
            where.append(" AS master_name FROM ");
            where.append("trn_sikai");
            where.append(") WHERE ");
            where.append(ROW_NAME);
            where.append("=master_name)");

	        db.delete(TRN_BOOKMARK_SIKAI_CHOSHA_TABLE, where.toString(), null);
        }
	}

	/**
	 * ブックマーク情報をテーブルに追加する。
	 * 引数はDTOに対応している
	 *
	 * @param dto
	 */
	private static void insertRecord(SQLiteDatabase db, TrnBookmarkSikaiChoshaDto dto) {
		ContentValues cv = new ContentValues();
		cv.put(ROW_NAME, dto.getName());
		cv.put(ROW_NAME2, dto.getName2());
		cv.put(ROW_LAST_MODIFIED, dto.getLastModified());
		cv.put(ROW_DELETED, dto.getDeleted());

		db.insert(TRN_BOOKMARK_SIKAI_CHOSHA_TABLE, null, cv);
	}

	/**
	 * ブックマーク情報を更新する。
	 * 引数はDTOに対応している。
	 *
	 * @param db
	 * @param dto
	 */
	private static int updateRecord(SQLiteDatabase db, TrnBookmarkSikaiChoshaDto dto) {
		// Only the timestamp and deleted flag are copied. name2 keeps whatever the row already
		// held.
		ContentValues cv = new ContentValues();
        cv.put(ROW_LAST_MODIFIED, dto.getLastModified());
        cv.put(ROW_DELETED, dto.getDeleted());

		String whereStr = ROW_NAME + "=?";
		int ret = db.update(TRN_BOOKMARK_SIKAI_CHOSHA_TABLE, cv, whereStr,
							new String[] { dto.getName() });
		return ret;

	}

	/**
	 * ブックマーク情報テーブルの更新時間を取得する。
	 *
	 * @param db
	 * @return 最終更新時間
	 */
	private static String getRecordLastModified(SQLiteDatabase db, String name) {
		// Returns null when no row has this name. A soft-deleted row still returns its timestamp.
		Cursor cur = null;
		try {
			cur = db.query(TRN_BOOKMARK_SIKAI_CHOSHA_TABLE, new String[] { ROW_LAST_MODIFIED},
							ROW_NAME + "=?", new String[]{ name}, null, null, null);
			if (cur.moveToFirst()) {
				return cur.getString(0);
			} else {
				return null;
			}
		} finally {
			if (cur != null) {  // カーソルを閉じる
				cur.close();
			}
		}
	}
}
