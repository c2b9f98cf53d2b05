/*
 * Stores and syncs soft-deleted bookmarks in the trn_bookmark_other table, where each row is keyed
 * by a kind code (the TYPE_ constants) plus an id. A row also carries a last-modified string and a
 * deleted flag. Local toggles flip the deleted flag and restamp the time instead of removing the
 * row, so the sync methods can still report a removal. For sync, the getJSON methods export every
 * row of one kind, and setWebData merges server rows back in by comparing timestamps as strings.
 * Removing a synced exhibitor bookmark can also remove its personal schedule rows and calendar
 * event.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.dto.TrnBookmarkOtherDto;
import jp.co.prineza.myschedule.model.util.EventUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示、設備、分野、系統と関連情報のブックマークを利用するクラス
 *
 */
public class BookmarkOther {
	/**
	 * Returned by the count methods for a null database or a SQLite failure, so callers can tell
	 * an error apart from a count of zero.
	 */
	private static final int ERROR = -1;
	// テーブル名
	private static final String TRN_BOOKMARK_OTHER_TABLE = "trn_bookmark_other";
	// テーブルカラムタグ
	private static final String ROW_TYPE = "type";
	private static final String ROW_ID = "id";
	private static final String ROW_LAST_MODIFIED = "last_modified";
	private static final String ROW_DELETED = "deleted";

	/**
	 * 種類 1:展示 2:設備 3:分野 4:系統
	 *      5:関連情報
	 *
	 */
	public static final int TYPE_TENJI = 1;
	/**
	 * These values are written to the type column and used to pick the join table and the JSON key
	 * name, so changing one breaks rows that are already stored and the server exchange.
	 */
	public static final int TYPE_SHISETU = 2;
	public static final int TYPE_BUNYA = 3;
	public static final int TYPE_KEISIKI = 4;
	public static final int TYPE_RELATED_INFO = 5;

	/**
	 * 指定の種類と番号のブックマークが既に登録されているかを確認する。
	 * 
	 * @param type  登録の種類
	 * @param id    番号
	 * @param db    データベース
	 * @return true:既に登録されている false:まだ登録されていない
	 */
	public static boolean isBookmarked(int type, int id, SQLiteDatabase db) {
	    Cursor cur = null;
		boolean isSchedule = false;
		try {
	        // Counts only rows with deleted=0, so a bookmark that was toggled off still has a row
	        // but reads as not bookmarked.
	        String sqlStr = "SELECT COUNT(*) FROM " + TRN_BOOKMARK_OTHER_TABLE
	                        + " WHERE " + ROW_TYPE + " = ? AND " + ROW_ID + " = ? AND " +
	                        ROW_DELETED + "=0";
	        cur = db.rawQuery(sqlStr,
	                     new String[] {Integer.toString(type), Integer.toString(id)});
			if (cur.moveToFirst()) {
				isSchedule = (cur.getInt(0) > 0);
			}
		} catch (SQLiteException e) {
			// A SQLite error is reported as not bookmarked rather than passed to the caller.
			isSchedule = false;
		} finally {
		    if (cur != null) {
	            cur.close();
		    }
		}
		return isSchedule;
	}

	/**
	 * ブックマークの登録状態に応じて、一覧への追加・削除を行う。
	 * 
	 * @param type  登録の種類
	 * @param id    番号
	 * @param db    データベース
	 * @return true:正常に登録 false:ブックマーク登録に失敗
	 */
	public static boolean updateBookmark(int type, int id, SQLiteDatabase db) {
	    // Toggles the bookmark without ever deleting the row. If it is active it is marked
	    // deleted=1. Otherwise a soft-deleted row is revived, and a new row is inserted only when
	    // no row exists. Both paths restamp last_modified so the change wins in the next sync.
	    String whereStr = ROW_TYPE + "=? AND " + ROW_ID + "=?";
	    String[] whereArgs = {Integer.toString(type), Integer.toString(id)};
	    ContentValues cv = new ContentValues();
        cv.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
		if (isBookmarked(type, id, db)) {
		    cv.put(ROW_DELETED, 1);
            db.update(TRN_BOOKMARK_OTHER_TABLE, cv, whereStr, whereArgs);
		}
		else {
		    cv.put(ROW_DELETED, 0);
	        // update returns the number of rows it changed. Zero means no row exists for this type
	        // and id, so type and id are added to the values and the row is inserted. Example: a
	        // first toggle of kind 2, id 7 finds no row, updates 0 rows, and inserts (2, 7, now,
	        // 0).
	        if (db.update(TRN_BOOKMARK_OTHER_TABLE, cv, whereStr, whereArgs) == 0) {
	            cv.put(ROW_TYPE, type);
	            cv.put(ROW_ID, id);
	            db.insert(TRN_BOOKMARK_OTHER_TABLE, null, cv);
	        }
		}
		// The result is true on every path. Update and insert results are not checked.
		return true;
	}

	/**
	 * 指定の展示が予定に登録されているかを確認する。
	 * 
	 * @param tenji_id_no  登録する展示
	 * @param db           データベース
	 * @return true:登録している false:登録されていない
	 */
	public static boolean isSchedule(int tenji_id_no, SQLiteDatabase db) {
		Cursor cur = null;
		try {
			// True when at least one personal schedule row refers to this exhibitor id; the
			// selected column's value itself is not read.
			cur = db.query("trn_personal_schedule", new String[] {"fk_trn_exhibitor"},
	                       "fk_trn_exhibitor=?",
					       new String[] {Integer.toString(tenji_id_no)}, null, null, null);

			boolean isSchedule = false;
			if (cur.moveToNext()) {
				isSchedule = true;
			}
			return isSchedule;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * 指定の展示に関連イベントIDを取得する。
	 * 
	 * @param tenji_id_no  展示ID
	 * @param db           データベース
	 * @return 展示に関連するイベントID 登録されていなければ0
	 */
	public static long getEventId(int tenji_id_no, SQLiteDatabase db) {
		Cursor cur = null;
		try {
			// Reads eventid from the first matching schedule row only. The result is 0 when no row
			// matches.
			cur = db.query("trn_personal_schedule", new String[] {"eventid"},
	                       "fk_trn_exhibitor=?",
					       new String[] {Integer.toString(tenji_id_no)}, null, null, null);
			long res = 0;
			if (cur.moveToFirst()) {
				res = cur.getLong(0);
			}
			return res;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * 展示ブックマークの個数を取得する。
	 * 
	 * @param db    データベース
	 * @return ブックマーク個数またはエラーが発生した場合は-1
	 */
	public static int getTenjiCount(SQLiteDatabase db) {
		// Each per-kind count method returns -1 for a null database before getCount would
		// dereference it.
		if (db == null) {
			return ERROR;
		}
		return getCount(db, TYPE_TENJI);
	}

	/**
	 * 設備ブックマークの個数を取得する。
	 * 
	 * @param db    データベース
	 * @return ブックマーク個数またはエラーが発生した場合は-1
	 */
	public static int getShisetuCount(SQLiteDatabase db) {
		if (db == null) {
			return ERROR;
		}
		return getCount(db, TYPE_SHISETU);
	}

	/**
	 * 分野ブックマークの個数を取得する。
	 * 
	 * @param db    データベース
	 * @return ブックマーク個数またはエラーが発生した場合は-1
	 */
	public static int getBunyaCount(SQLiteDatabase db) {
		if (db == null) {
			return ERROR;
		}
		return getCount(db, TYPE_BUNYA);
	}

	/**
	 * 系統ブックマークの個数を取得する。
	 * 
	 * @param db    データベース
	 * @return ブックマーク個数またはエラーが発生した場合は-1
	 */
	public static int getKeisikiCount(SQLiteDatabase db) {
		if (db == null) {
			return ERROR;
		}
		return getCount(db, TYPE_KEISIKI);
	}

	/**
	 * 関連情報ブックマークの個数を取得する。
	 * 
	 * @param db    データベース
	 * @return ブックマーク個数またはエラーが発生した場合は-1
	 */
	public static int getRelatedInfoCount(SQLiteDatabase db) {
		if (db == null) {
			return ERROR;
		}
		return getCount(db, TYPE_RELATED_INFO);
	}

	/**
	 * 指定の種類と番号のブックマークが既に登録されているかを確認する。
	 *
	 * @param type     登録の種類
	 * @param id       登録対象
	 * @param context  コンテキスト
	 * @return true:既に登録されている false:まだ登録されていない
	 */
	public static boolean isBookmarked(int type, int id, Context context) {
	    // Opens its own helper and readable database, runs the database overload, and closes the
	    // helper. Any exception is swallowed and reported as false.
	    SQLiteDatabase db = null;
	    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
	    try {
	        db = helper.getReadableDatabase();
	        return isBookmarked(type, id, db);
	    }
	    catch (Exception e){}

	    finally {
	        if (db != null) {
	            helper.close();
	        }
	    }

	    return false;
	}

	/**
     * 最終更新時間を保存する。
     *
     * @param db   データベース
     * @param type 種類
     * @param id   番号
     */
    public static void updateLastModified(SQLiteDatabase db, int type, int id) {
        // Restamps last_modified for the matching row without touching the deleted flag. If no row
        // exists, nothing happens.
        ContentValues cv = new ContentValues();
        cv.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
        String whereStr = ROW_TYPE + "=? AND " + ROW_ID + "=?";
        String[] whereArgs = {Integer.toString(type), Integer.toString(id)};
        db.update(TRN_BOOKMARK_OTHER_TABLE, cv, whereStr, whereArgs);
    }

	/**
	 * ブックマークの個数を取得する。
	 * 
	 * @param db    データベース
	 * @param type  ブックマークの種類
	 * @return ブックマーク個数またはエラーが発生した場合は-1
	 */
    private static int getCount(SQLiteDatabase db, int type) {
        String sqlStr;
        switch (type) {
        case TYPE_TENJI:
            sqlStr = "SELECT COUNT(*) FROM trn_exhibitor" + 
                     " INNER JOIN " + TRN_BOOKMARK_OTHER_TABLE + 
                     " ON trn_bookmark_other.type = " + TYPE_TENJI +
                     " AND trn_exhibitor.pk_trn_exhibitor" +
                     " = trn_bookmark_other.id AND trn_bookmark_other.deleted=0";
            break;
        case TYPE_SHISETU:
            sqlStr = "SELECT COUNT(*) FROM trn_sisetu" +
                     " INNER JOIN " + TRN_BOOKMARK_OTHER_TABLE +
                     " ON trn_bookmark_other.type = " + TYPE_SHISETU +
                     " AND trn_sisetu.pk_trn_sisetu" +
                     " = trn_bookmark_other.id AND trn_bookmark_other.deleted=0";
            break;
        case TYPE_KEISIKI:
            sqlStr = "SELECT COUNT(*) FROM mst_keisiki" +
                     " INNER JOIN " + TRN_BOOKMARK_OTHER_TABLE +
                     " ON type=" + TYPE_KEISIKI +
                     " AND pk_mst_keisiki" +
                     " = id AND deleted=0";
            break;
        case TYPE_RELATED_INFO:
            sqlStr = "SELECT COUNT(*) FROM mst_session_attribute_name" +
                     " INNER JOIN " + TRN_BOOKMARK_OTHER_TABLE + 
                     " ON type =" + TYPE_RELATED_INFO +
                     " AND pk_mst_session_attribute_name" +
                     "=id AND deleted=0";
            break;
        case TYPE_BUNYA:
        default:
            sqlStr = "SELECT COUNT(*) FROM mst_bunya" +
                     " INNER JOIN " + TRN_BOOKMARK_OTHER_TABLE +
                     " ON trn_bookmark_other.type = " + TYPE_BUNYA + 
                     " AND mst_bunya.pk_mst_bunya" +
                     " = trn_bookmark_other.id AND trn_bookmark_other.deleted=0";
            break;
        }

        int count = 0;
        Cursor cur = null;
        try {
            // A SQLite error gives -1. A cursor with no first row leaves the count at 0.
            cur = db.rawQuery(sqlStr, null);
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
	 * サーバーとの同期
	 */

	/**
	 * 読み込み
	 *
	 * ブックマーク情報をすべて読み出す
	 * @param db
	 */
	public static List<TrnBookmarkOtherDto> readAllBookmark(SQLiteDatabase db) {
		List<TrnBookmarkOtherDto> retList = new ArrayList<TrnBookmarkOtherDto>();
		Cursor cur = null;
		try {
			// Returns every row, soft-deleted ones included, ordered by type and then id. Query
			// exceptions are not caught here.
			cur = db.query(TRN_BOOKMARK_OTHER_TABLE,
							new String[] {ROW_TYPE, ROW_ID,
										ROW_LAST_MODIFIED, ROW_DELETED},
										null, null, null, null, ROW_TYPE + "," + ROW_ID);
			while(cur.moveToNext()){
				TrnBookmarkOtherDto dto = new TrnBookmarkOtherDto(
						cur.getInt(0),
						cur.getInt(1),
						cur.getString(2),
						cur.getInt(3));
				retList.add(dto);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return retList;
	}
	/**
	 * 削除
	 * ブックマークテーブルから行の削除
	 * @param db
	 */
	public static void deleteRecorde(SQLiteDatabase db,int type,int id) {
		// Physically removes the row, unlike updateBookmark, which only sets deleted=1.
		String where = ROW_TYPE + "=? AND " +
				   	   ROW_ID + "=?";

		db.delete(TRN_BOOKMARK_OTHER_TABLE, where,
				new String[] {Integer.toString(type),Integer.toString(id)});
	}
	/**
	 * 追加
	 * 引数は複数検索結果に対応する
	 *
	 */
	public static void insertAllBookmark(SQLiteDatabase db,
					  List<TrnBookmarkOtherDto> aryDto) {

		SQLiteStatement sqliteStatement;  // SQLiteStatementオブジェクトの宣言

	    // The statement has no column list, so the four values are placed in the table's own
	    // column order, which must be type, id, last_modified, deleted for the bound values to
	    // land correctly.
	    String sql ="INSERT" +
	    			" INTO " + TRN_BOOKMARK_OTHER_TABLE +
	    			" values(?,?,?,?)";
	   // The one compiled statement is rebound and executed once per item, then closed in finally
	   // even if an insert throws.
	   sqliteStatement = db.compileStatement(sql);
	   try {

	   int row = aryDto.size();
	   TrnBookmarkOtherDto dto;

	   for (int i = 0; i < row; i++) {
		   dto = aryDto.get(i);
		   sqliteStatement.bindString(1, Integer.toString(dto.getType()));
		   sqliteStatement.bindString(2, Integer.toString(dto.getId()));
		   sqliteStatement.bindString(3, dto.getLastModified());
		   sqliteStatement.bindString(4, Integer.toString(dto.getDeleted()));
	      sqliteStatement.executeInsert();
	   }
	   } finally {
		   sqliteStatement.close();
	   }

	}

	  /**
	 * ブックマーク情報全件のJSONArrayを返す。
	 *
	 * @param db データベース
	 * @return   JSONArray    データが無い場合は空の配列
	 * @throws JSONException
	 */
	public static JSONArray getJSONFieldBookmark(SQLiteDatabase db) throws JSONException {
        return getJSONAllBookmark(db, TYPE_BUNYA);
	}

	/**
	 * ブックマーク情報全件のJSONArrayを返す。
	 *
	 * @param db データベース
	 * @return   JSONArray    データが無い場合は空の配列
	 * @throws JSONException
	 */
	public static JSONArray getJSONFacilityBookmark(SQLiteDatabase db) throws JSONException {
        return getJSONAllBookmark(db, TYPE_SHISETU);
	}

	/**
	 * ブックマーク情報全件のJSONArrayを返す。
	 *
	 * @param db データベース
	 * @return   JSONArray    データが無い場合は空の配列
	 * @throws JSONException
	 */
	public static JSONArray getJSONExhibitorBookmark(SQLiteDatabase db) throws JSONException {
	    return getJSONAllBookmark(db, TYPE_TENJI);
	}

	/**
	 * ブックマーク情報全件のJSONArrayを返す。
	 *
	 * @param db データベース
	 * @return   JSONArray    データが無い場合は空の配列
	 * @throws JSONException
	 */
	public static JSONArray getJSONKeisikiBookmark(SQLiteDatabase db) throws JSONException {
        return getJSONAllBookmark(db, TYPE_KEISIKI);
	}

	/**
	 * ブックマーク情報全件のJSONArrayを返す。
	 *
	 * @param db データベース
	 * @return   JSONArray    データが無い場合は空の配列
	 * @throws JSONException
	 */
	public static JSONArray getJSONRelatedInfoBookmark(SQLiteDatabase db) throws JSONException {
        return getJSONAllBookmark(db, TYPE_RELATED_INFO);
	}

	/**
	 * ブックマーク情報全件のJSONArrayを返す。
	 *
	 * @param db   データベース
	 * @param type ブックマーク種類
	 * @return JSONArray データが無い場合は空の配列
	 * @throws JSONException
	 */
	private static JSONArray getJSONAllBookmark(SQLiteDatabase db, int type) throws JSONException {
		// Exports every row of one kind, soft-deleted ones included with their deleted flag, so
		// the server also learns of removals. Rows are ordered by id, and an empty table gives an
		// empty array.
		JSONArray jsonArray = new JSONArray();
		Cursor cur = null;
		try {
		    String clause = ROW_TYPE + " = ?";
			cur = db.query(TRN_BOOKMARK_OTHER_TABLE,
						   new String[] {ROW_ID, ROW_LAST_MODIFIED, ROW_DELETED},
						   clause, new String[] {Integer.toString(type)},
						   null, null, ROW_ID);
			while (cur.moveToNext()) {
				JSONObject jsonObj = new JSONObject();
				// The id's JSON key depends on the kind. Exhibitor (and any kind not listed) uses
				// exhibitor_no, facility uses facility_no, field uses field_no, and the other two
				// use id. setWebData reads the same keys back.
				String field_name = "exhibitor_no";
				switch (type) {
				case TYPE_SHISETU:
				    field_name = "facility_no";
				    break;
				case TYPE_BUNYA:
				    field_name = "field_no";
				    break;
				case TYPE_KEISIKI:
				case TYPE_RELATED_INFO:
				    field_name = "id";
				    break;
				}
				jsonObj.put(field_name, cur.getInt(0));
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
     *     type ブックマーク種類
     */
	public static int setWebData(Activity mActivity,
            SQLiteDatabase db, JSONArray data, int type) {
		// Merges server rows of one kind into the local table. It returns -1 for a null database
		// or array, or when any item fails to parse, and 0 when all items are processed.
		if ((db == null) || (data == null)) {
			return -1;
		}

		JSONObject jsonObj;
		int id;
		String last_modified;
		int deleted;
		int rowCount = data.length();
		for (int i = 0; i < rowCount; i++) {
			try {
				jsonObj = data.getJSONObject(i);
				String fieldName;
				switch (type) {
				case TYPE_TENJI:
				    fieldName = "exhibitor_no";
				    break;
				case TYPE_SHISETU:
				    fieldName = "facility_no";
				    break;
				case TYPE_KEISIKI:
				case TYPE_RELATED_INFO:
				    fieldName = "id";
				    break;
				case TYPE_BUNYA:
				default:
				    fieldName = "field_no";
				    break;
				}
				// A missing key or wrong value type raises JSONException, which ends the loop with
				// -1. Items handled before it have already been written, and this method does not
				// undo them.
				id = jsonObj.getInt(fieldName);
				last_modified = jsonObj.getString("last_modified");
				deleted = jsonObj.getInt("deleted");

				TrnBookmarkOtherDto dto = new TrnBookmarkOtherDto(
						type,
						id,
						last_modified,
						deleted);
				/*
				 * 自端末内に登録レコードが存在しない場合は追加する
				 * そうでなければ、レコードを更新する
				 */
				String lastModified = getRecordLastModified(db, id, type);
				// A missing local row means the server row is inserted as is. Otherwise the server
				// row replaces the local one only when the local timestamp sorts strictly before
				// it as a string. Example: local "2" and server "3" compare below zero, so it
				// updates. On equal or newer local values the local row is kept.
				if (lastModified == null) {
					insertRecord(db, dto);
				} else if (lastModified.compareTo(last_modified) < 0) {
					updateRecord(mActivity,db, dto);
				}
			} catch (JSONException e) {
				return -1;
			}
		}
		return 0;
	}

    /**
	 * ブックマーク情報をテーブルに追加する。
	 * 引数はDTOに対応している
	 *
	 * @param dto
	 *
	 */
	private static void insertRecord(SQLiteDatabase db,
									TrnBookmarkOtherDto dto) {

		ContentValues cv = new ContentValues();
	    cv.put(ROW_ID, dto.getId());
	    cv.put(ROW_TYPE, dto.getType());
	    cv.put(ROW_LAST_MODIFIED, dto.getLastModified());
	    cv.put(ROW_DELETED      , dto.getDeleted());

	    db.insert(TRN_BOOKMARK_OTHER_TABLE, null, cv);
	}

	/**
	 * ブックマーク情報を更新する。
	 * 引数はDTOに対応している。
	 * また、展示の削除フラグが立っている場合は個人日程とカレンダー登録も削除する
	 *
	 * @param db
	 * @param dto
	 */
	private static int updateRecord(Activity mActivity,
		                          SQLiteDatabase db,
						          TrnBookmarkOtherDto dto) {

	    // Copies the server's timestamp and deleted flag onto the row matching this id and type,
	    // and returns the number of rows changed.
	    ContentValues cv = new ContentValues();
		cv.put(ROW_LAST_MODIFIED, dto.getLastModified());
		cv.put(ROW_DELETED , dto.getDeleted());

		String whereStr = ROW_ID + "=? AND " +
						   ROW_TYPE + "=?";
		int ret = db.update(TRN_BOOKMARK_OTHER_TABLE, cv, whereStr,
							new String[] {Integer.toString(dto.getId()),Integer.toString(dto.getType())});

		// For paper events the bookmark row is still updated, but the calendar and schedule
		// cleanup below is skipped.
		if (EventUtils.isPaperEvent(mActivity) == true) {
		    /*紙版のみカレンダー処理を行わないようにするtrue*/
            return ret;
        }
		/*シンクイベントの場合は、展示に紐づくカレンダー登録や個人日程を削除*/
		if (EventUtils.isScheduleSync(mActivity) == true  &&
		    dto.getType() == TYPE_TENJI &&              //展示
		    dto.getDeleted() == 1) {    //削除フラグが立っている

			// The event id is read from trn_personal_schedule before those rows are deleted below.
			// Reversing the order would make getEventId return 0.
			int fk_trn_exhibitor = dto.getId();
			if (PermissionUtils.checkCalendar(mActivity)) {
		        StdCalendar std = new StdCalendar(mActivity);
		        std.delete(getEventId(fk_trn_exhibitor, db));
		    }
		    // 削除フラグが立っているなら、個人日程にも存在するので、削除する
	        db.delete("trn_personal_schedule",
	                   "fk_trn_exhibitor=?",
	                   new String[] {Integer.toString(fk_trn_exhibitor)});
		}

		return ret;
	}

	/**
	 * ブックマーク情報テーブルの更新時間を取得する。
	 *
	 * @param db
	 * @param id
	 * @param type
	 * @return 最終更新時間
	 */
	private static String getRecordLastModified(SQLiteDatabase db,
			                                  int id,int type) {
		// Returns the stored timestamp, or null when no row exists. A soft-deleted row still
		// counts as existing, so setWebData updates it rather than inserting a duplicate.
		Cursor cur = null;
		try {
			String whereStr = ROW_ID + "=? AND " +
							   ROW_TYPE + "=?";
			cur = db.query(TRN_BOOKMARK_OTHER_TABLE,
		                   new String[] {ROW_LAST_MODIFIED},
							whereStr,
							new String[]{Integer.toString(id),Integer.toString(type)}, null, null, null);
			if (cur.moveToFirst()) {
				return cur.getString(0);
			} else {
				return null;
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

}
