/*
 * Reads and writes the trn_tag_name table of tag names. Rows are soft-deleted through a deleted
 * flag, and last_modified is stamped on each change. Methods taking a Context open their own
 * MySQLiteOpenHelper and close it in finally, while methods taking a SQLiteDatabase work on the
 * caller's open database and leave closing to the caller. Adding and renaming first check
 * readIdMatchingName for a live duplicate, then revive a soft-deleted row with the same name
 * before inserting a new one; renaming also moves the old row's tags through Tag. Other methods
 * count, list, export rows to JSON, wipe and bulk-load the table, and merge JSON data by comparing
 * last_modified strings.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.IdNameCheckDto;
import jp.co.prineza.myschedule.dto.IdNameNumberDto;
import jp.co.prineza.myschedule.dto.TrnTagDto;
import jp.co.prineza.myschedule.dto.TrnTagNameDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************************
 * 
 * タグ名テーブルアクセスクラス
 * 
 *
 *********************************************************************/
public class TagName {

	/**
	 * Table and column names used by the query builders; the rawQuery strings in
	 * readAllTagNamesWithCount and readAllTagNamesWithCheck spell these names out literally, so a
	 * rename must change both.
	 */
	private static final String TRN_TAG_NAME_TABLE = "trn_tag_name";
	private static final String ROW_PK_TRN_TAG_NAME = "pk_trn_tag_name";
	private static final String ROW_TAG_NAME = "tag_name";
	private static final String ROW_LAST_MODIFIED = "last_modified";
	private static final String ROW_DELETED = "deleted";	
	/**
	 * Values of the deleted column: 1 marks a soft-deleted row and 0 a live one; rows leave the
	 * table physically only through deleteAllTagName.
	 */
	private static final int DELETE = 1;
	private static final int NOT_DELETE = 0;
	/**
	 * Marker used by readIdMatchingName: as an argument it means no row is excluded, and as a
	 * result it means no live row has the name.
	 */
	private static final int NO_SELECTION = Integer.MAX_VALUE;

	public static final int MAX_TAGNAME_COUNT = 200;
	
	/**
	 * Result codes: OK for success, ERROR for bad input or failure, CONFLICT when another live row
	 * already has the requested name, and NO_MATCH when getTagNameRecordId finds no row.
	 */
	public static final int NO_MATCH = Integer.MAX_VALUE;
	public static final int OK = 0;
	public static final int ERROR = -1;
	public static final int CONFLICT = -2;
	
	/**
	 * Returns the name of the live row with this key, or null when the row is missing,
	 * soft-deleted, or the query throws SQLiteException.
	 */
	public static String readTagName(Context context, int pkTrnTagName) {
		
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db.query(TRN_TAG_NAME_TABLE,
					new String[] { ROW_TAG_NAME }, ROW_PK_TRN_TAG_NAME + " = ? AND " + ROW_DELETED + " = ?",
					new String[] { Integer.toString(pkTrnTagName), Integer.toString(NOT_DELETE) }, null, null, null);

			// A primary key lookup yields at most one row, so only the first is read.
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			} 
			
			return null;

		} catch (SQLiteException e) {
			return null;
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			
			// The helper is closed only when getReadableDatabase succeeded; if opening threw, db
			// is still null.
			if (db != null) {
				helper.close();
			}
		}
	}
	
	/**
	 * Adds a tag name and returns ERROR for null or empty text or any failure, CONFLICT when a
	 * live row already has exactly this name, and OK otherwise.
	 */
	public static int insertTagNameWithOnConflict(Context context, String text) {
		
		if (text == null || text.length() == 0) {
			return ERROR;
		}

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);

		SQLiteDatabase writeDb = null;
		try {
			writeDb = helper.getWritableDatabase();

			// NO_SELECTION as the index excludes no row from the duplicate search.
			int index = readIdMatchingName(writeDb, text, NO_SELECTION);
			if (index == ERROR) {
				return ERROR;
			}

			if (index != NO_SELECTION) {
				return CONFLICT;
			}

			ContentValues values = new ContentValues();
			
			// 登録済みでかつ論理削除されているレコードは復活させればよいので
			// タグ名で論理削除されているレコードを検索
			values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
			values.put(ROW_DELETED, NOT_DELETE);

			// update returns the count of changed rows, not a key; 0 means no soft-deleted row had
			// this name, so a new row must be inserted.
			long id = writeDb.update(TRN_TAG_NAME_TABLE, values, ROW_TAG_NAME + " = ? AND " + ROW_DELETED + " = ?", 
					new String[]{ text, Integer.toString(DELETE)});
			
			// 該当するレコードがなかったら追加
			if (id == 0) {
				// The same values, already holding the timestamp and deleted=0, are reused for the
				// insert with the name added; insert returns -1 on failure.
				values.put(ROW_TAG_NAME, text);
				id = writeDb.insert(TRN_TAG_NAME_TABLE, null, values);
	
				if (id == -1) {
					// 追加に失敗
					return ERROR;
				}
			}
			
		} catch (SQLiteException e) {
			return ERROR;
			
		} finally {
			if (writeDb != null) {
				helper.close();
			}
		}

		return OK;
	}
	
	/**
	 * Renames the row with key index to text by soft-deleting the old row, reviving or inserting a
	 * row for the new name, and reattaching the old row's tags to it; it returns ERROR, CONFLICT
	 * or OK under the same rules as insertTagNameWithOnConflict.
	 */
	public static int updateTagNameWithOnConflict(Context context, int index, String text) {
		int ret;
		
		if (text == null || text.length() == 0) {
			return ERROR;
		}

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);

		SQLiteDatabase writeDb = null;
		try {
			writeDb = helper.getWritableDatabase();

			// Excluding the row being renamed means that renaming a tag to its own current name is
			// not reported as CONFLICT.
			int id = readIdMatchingName(writeDb, text, index);
			if (id == ERROR) {
				return ERROR;
			}

			if (id != NO_SELECTION) {
				return CONFLICT;
			}
			
			ContentValues values = new ContentValues();

			values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
			values.put(ROW_DELETED, DELETE);
			// The old row is soft-deleted first, so if text equals its current name, the revive
			// step below matches this same row and restores it with the same key.
			writeDb.update(TRN_TAG_NAME_TABLE, values,
					ROW_PK_TRN_TAG_NAME + " = ?", new String[] { Integer.toString(index) });
			
			// 削除したタグ名に紐づくタグを退避
			List<TrnTagDto> list = Tag.getAllTags(writeDb, index);

			// 紐づくタグを削除
			Tag.deleteAllTags(writeDb, index);

			// 新しいデータで追加（あるいは論理削除されているデータがあれば復活）

			values.put(ROW_DELETED, NOT_DELETE);

			// 1.論理削除されているデータを検索
			ret = writeDb.update(TRN_TAG_NAME_TABLE,
					values, ROW_TAG_NAME + " = ? AND " + ROW_DELETED + " = ?", 
					new String[]{ text, Integer.toString(DELETE)});

			if (ret == 0) {
				// 2.存在しないときはデータを追加
				values.put(ROW_TAG_NAME, text);

				long addId = writeDb.insert(TRN_TAG_NAME_TABLE, null, values);
				if (addId == -1) {
					return ERROR;
				}
			}
			
			// 退避したタグを新しいタグ名に紐づけ直す
			ret = Tag.setAllTags(writeDb, readIdMatchingName(writeDb, text, NO_SELECTION), list);
			if (ret == -1) {
				return ERROR;				
			}
			
		} catch (SQLiteException e) {
			return ERROR;
			
		} finally {
			if (writeDb != null) {
				helper.close();
			}
		}

		return OK;
	}
	
	/**
	 * Sets last_modified to the current time on one row by key, on the caller's open database,
	 * leaving deleted unchanged.
	 */
	public static void updateLastModified(SQLiteDatabase db, int id) {
		
		ContentValues values = new ContentValues();
		values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());

		db.update(TRN_TAG_NAME_TABLE, values, ROW_PK_TRN_TAG_NAME + "=?",
				new String[] { Integer.toString(id) });
	}
	
	/**
	 * Soft-deletes the row with key id and removes its tags through Tag.deleteAllTags; there is no
	 * catch here, so an SQLiteException reaches the caller after finally closes the helper.
	 */
	public static void deleteTagName(Context context, int id) {

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase writeDb = null;

		try {
			writeDb = helper.getWritableDatabase();
			final ContentValues values = new ContentValues();

			values.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
			values.put(ROW_DELETED, DELETE);

			writeDb.update(TRN_TAG_NAME_TABLE, values,
					ROW_PK_TRN_TAG_NAME + " = ?", new String[] { Integer.toString(id) });
			
			Tag.deleteAllTags(writeDb, id);
			
		} finally {
			if (writeDb != null) {
				helper.close();
			}
		}
	}

	/**
	 * Returns the key of the first live row whose name equals text, skipping the row with key
	 * index unless index is NO_SELECTION. It returns NO_SELECTION when nothing matches and ERROR
	 * for empty text or any exception. Names are compared in Java with String.equals, so the match
	 * is exact and case-sensitive, and live rows are scanned in name order until one matches.
	 */
	private static int readIdMatchingName(SQLiteDatabase db, String text, int index) {

		if (text == null || text.length() == 0) {
			return ERROR;
		}

		int result;
		Cursor cursor = null;

		try {
			final String[] columns = { ROW_PK_TRN_TAG_NAME, ROW_TAG_NAME };
			if (index == NO_SELECTION) {
				cursor = db.query(TRN_TAG_NAME_TABLE, columns,
						ROW_DELETED + " = ?",
						new String[] { Integer.toString(NOT_DELETE) }, null, null,
						ROW_TAG_NAME);
			} else{
				//検索対象外の indexが存在する場合
				cursor = db.query(TRN_TAG_NAME_TABLE, columns,
						ROW_PK_TRN_TAG_NAME + " != ? AND " + ROW_DELETED + " = ?",
						new String[] { Integer.toString(index), Integer.toString(NOT_DELETE) }, null, null,
						ROW_TAG_NAME);
			}
			while (cursor.moveToNext()) {
				String str = cursor.getString(1);
				if (text.equals(str) == true) {
					result = cursor.getInt(0);
					return result;
				}
			}
		} catch (Exception e) {
			return ERROR;
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return NO_SELECTION;
	}
	/*
	 * タグ名の登録数をカウント
	 */
	public static int getTagNamesCount(Context context) {
		// Opens its own database, delegates to the overload below, and closes the database; it
		// returns ERROR for a null context or any exception.
		if (context == null) {
			return ERROR;
		}
		
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		int ret;
		try {
			db = helper.getReadableDatabase();
			ret = getTagNamesCount(db);
		} catch (Exception e) {
			return ERROR;
		} finally {
			if (db != null) {
				helper.close();
			}
		}	
		return ret;
	}

	
	/**
	 * タグ名の登録数をカウント
	 */
	public static int getTagNamesCount(SQLiteDatabase db) {
		// Counts live rows only, so soft-deleted rows are not counted; it returns 0 if no row
		// comes back and ERROR on SQLiteException.
		if (db == null) {
			return ERROR;
		}
		int ret = 0;
		Cursor cursor = null;
		
		try {
			String sql = "SELECT COUNT(*) FROM " + TRN_TAG_NAME_TABLE + " WHERE "
			+ ROW_DELETED + "=" + NOT_DELETE;
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() == true) {
				ret = cursor.getInt(0);
			}
		} catch (SQLiteException e) {
			ret = ERROR;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}	

		return ret;		
	}
	
	/*
	 * データベースから取得したタグ名をリスト表示
	 */
	public static List<IdNameNumberDto> readAllTagNamesWithCount(Context context) {
		// Returns the live tag names in name order, each paired with the number of live trn_tag
		// rows that reference it; it returns null only for a null context.
		if (context == null) {
			return null;
		}

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<IdNameNumberDto> result = new ArrayList<IdNameNumberDto>();
		
		try {
			db = helper.getReadableDatabase();
			
			// The LEFT OUTER JOIN keeps tag names that have no live tags; for those rows the count
			// column is NULL instead of a number.
			String sql = "SELECT pk_trn_tag_name, tag_name, count from trn_tag_name LEFT OUTER JOIN "
					+ "(SELECT fk_trn_tag_name, COUNT(fk_trn_tag_name) as count FROM trn_tag "
					+ "WHERE trn_tag.deleted=" + NOT_DELETE + " GROUP BY fk_trn_tag_name) as tt "
					+ "on tt.fk_trn_tag_name=pk_trn_tag_name WHERE trn_tag_name.deleted=" + NOT_DELETE
					+ " ORDER BY tag_name";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				IdNameNumberDto dto = new IdNameNumberDto(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
				result.add(dto);
			}
		} catch (SQLiteException e) {
			// 取得済みの分だけを返す
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				helper.close();
			}
		}

		return result;
	}
	
	/**
	 * Lists every live tag name in name order with a flag telling whether a live trn_tag row links
	 * to it. That row must have type equal to dateType, plus either name equal to fkTrnTagName
	 * when dateType is 3, or id equal to the type argument otherwise; the method returns null on
	 * SQLiteException.
	 */
	public static ArrayList<IdNameCheckDto> readAllTagNamesWithCheck(Context context, int type, int dateType, String fkTrnTagName) {

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ArrayList<IdNameCheckDto> result = null;
		
		try {
			result = new ArrayList<IdNameCheckDto>();
			db = helper.getReadableDatabase();

			String sql;
			String[] args = null;
			if(dateType == 3) {
				sql = String.format("SELECT pk_trn_tag_name, tag_name, id FROM trn_tag_name LEFT OUTER JOIN (SELECT fk_trn_tag_name, id FROM trn_tag "
						+ "WHERE type=%s AND name=? AND trn_tag.deleted = 0) AS tt "
						+ "ON tt.fk_trn_tag_name = pk_trn_tag_name WHERE trn_tag_name.deleted=0 ORDER BY tag_name",
						Integer.toString(dateType));
				// Only this branch binds a parameter; String.valueOf turns a null fkTrnTagName
				// into the text "null" instead of a null argument.
				args = new String[] { String.valueOf(fkTrnTagName) };
			} else {
				sql = String.format("SELECT pk_trn_tag_name, tag_name, id FROM trn_tag_name LEFT OUTER JOIN (SELECT fk_trn_tag_name, id FROM trn_tag "
						+ "WHERE id=%s AND type=%s AND trn_tag.deleted=0) AS tt "
						+ "ON tt.fk_trn_tag_name = pk_trn_tag_name WHERE trn_tag_name.deleted=0 ORDER BY tag_name",
						Integer.toString(type), Integer.toString(dateType));
			}
			
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				boolean check = true;
				
				// check is false when no trn_tag row joined. In the dateType 3 case, the joined id
				// is read as a string and tested for null or empty; otherwise, an id that reads as
				// 0 counts as unchecked.
				if (dateType == 3) {
					String id = cursor.getString(2);
					if (id == null || id.length() == 0) {
						check = false;
					}
				} else if (cursor.getInt(2) == 0) {
					check = false;
				}

				IdNameCheckDto dto = new IdNameCheckDto(cursor.getInt(0), cursor.getString(1), check);
				result.add(dto);
			}
		} catch (SQLiteException e) {
			result = null;
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				helper.close();
			}
		}

		return result;
	}
	
	/**
	 * Returns every row, soft-deleted ones included, ordered by key; it returns null for a null
	 * database, and query exceptions propagate to the caller.
	 */
	public static ArrayList<TrnTagNameDto> readAllTagNames(SQLiteDatabase db) {
		
		if (db == null) {
			return null;
		}
		
		ArrayList<TrnTagNameDto> tags = null;
		Cursor cursor = null;
		try {
			final String[] columns = { ROW_PK_TRN_TAG_NAME,
					ROW_TAG_NAME, ROW_LAST_MODIFIED, ROW_DELETED };
			cursor = db.query(TRN_TAG_NAME_TABLE, columns, null, null, null, null, ROW_PK_TRN_TAG_NAME);

			tags = new ArrayList<TrnTagNameDto>();
			while (cursor.moveToNext()) {
				tags.add(new TrnTagNameDto(cursor.getInt(0), cursor.getString(1), cursor.getString(2), 
						cursor.getInt(3)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return tags;
	}

	/**
	 * Physically removes every row, unlike the soft deletes elsewhere; insertAllTagName can then
	 * refill the table with saved rows, keys included.
	 */
	public static void deleteAllTagName(SQLiteDatabase db) {
		
		db.delete(TRN_TAG_NAME_TABLE, null, null);
	}

	/**
	 * Inserts rows with their given keys, reusing one compiled statement for every DTO and binding
	 * all values as strings. The positional values(?,?,?,?) relies on the table's column order
	 * being key, name, last_modified, deleted, which matches the binds below.
	 */
	public static void insertAllTagName(SQLiteDatabase db, List<TrnTagNameDto> tags) {

		String sql = "INSERT INTO " + TRN_TAG_NAME_TABLE + " values(?,?,?,?)";
		SQLiteStatement stmt = db.compileStatement(sql);
		try {
			for (TrnTagNameDto dto : tags) {
				
				stmt.bindString(1, Integer.toString(dto.getId()));
				stmt.bindString(2, dto.getName());
				stmt.bindString(3, dto.getLastModified());
				stmt.bindString(4, Integer.toString(dto.getDeleted()));

				stmt.executeInsert();
			}
		} finally {
			stmt.close();
		}
	}

	/**
	 * Exports every row, soft-deleted ones included, as objects keyed by column name without the
	 * primary key, because setWebData matches rows by name; name and last_modified pass through
	 * Common.unicodeEscape.
	 */
	public static JSONArray getJSONAllTagName(SQLiteDatabase db) throws JSONException {
		final JSONArray result = new JSONArray();
		Cursor cursor = null;
		try {
			final String[] columns = { ROW_TAG_NAME, ROW_LAST_MODIFIED, ROW_DELETED };
			cursor = db.query(TRN_TAG_NAME_TABLE, columns, null, null, null,
					null, ROW_TAG_NAME);

			while (cursor.moveToNext()) {
				JSONObject obj = new JSONObject();

				obj.put(ROW_TAG_NAME, Common.unicodeEscape(cursor.getString(0)));
				obj.put(ROW_LAST_MODIFIED,Common.unicodeEscape(cursor.getString(1)));
				obj.put(ROW_DELETED, cursor.getInt(2));
				result.put(obj);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Merges an array of objects shaped like getJSONAllTagName output. A name not in the table is
	 * inserted, and an existing name is updated only when its stored last_modified is not later
	 * than the incoming one by string compareTo, so both strings must share one fixed-width
	 * format. It returns ERROR at the first malformed object, and objects merged before it stay
	 * merged.
	 */
	public static int setWebData(SQLiteDatabase db, JSONArray json) {
		if (db == null || json == null) {
			return ERROR;
		}

		try {
			int count = json.length();
			for (int i = 0; i < count; i++) {
				JSONObject obj = json.getJSONObject(i);
				String name = obj.getString(ROW_TAG_NAME);
				String lastModified = obj.getString(ROW_LAST_MODIFIED);
				int deleted = obj.getInt(ROW_DELETED);

				// The id 0 is never read by insertRecord or updateRecord, which match rows by
				// name.
				TrnTagNameDto dto = new TrnTagNameDto(0, name, lastModified, deleted);
				// Null means no row with this name exists, live or soft-deleted; a soft-deleted
				// local row is therefore updated, and an incoming deleted value of 0 revives it.
				String tmpLastModified = getRecordLastModified(db, name);

				if (tmpLastModified == null) {
					// タグ名テーブルにレコードが存在しない場合はレコードを挿入
					insertRecord(db, dto);

				} else {
					// タグ名テーブルにレコードが存在する場合

					if (tmpLastModified.compareTo(lastModified) <= 0) {
						// 最終更新日の比較を行い、lastModified(JSONから取得したタグ名の最終更新日)が
						// 同じもしくは新しければタグ名テーブルを更新する
						updateRecord(db, dto);
					}
				}
			}
		} catch (JSONException e) {
			return ERROR;
		}

		return OK;
	}

	/**
	 * Inserts name, last_modified and deleted exactly as given, and the database assigns the key.
	 */
	private static void insertRecord(SQLiteDatabase db, TrnTagNameDto tag) {

		ContentValues values = new ContentValues();
		values.put(ROW_TAG_NAME, tag.getName());
		values.put(ROW_LAST_MODIFIED, tag.getLastModified());
		values.put(ROW_DELETED, tag.getDeleted());
		db.insert(TRN_TAG_NAME_TABLE, null, values);
	}

	/**
	 * Overwrites last_modified and deleted on every row with this name and returns how many rows
	 * changed; the name itself is left unchanged.
	 */
	private static int updateRecord(SQLiteDatabase db, TrnTagNameDto tag) {
		int result = 0;

		ContentValues values = new ContentValues();

		values.put(ROW_LAST_MODIFIED, tag.getLastModified());
		values.put(ROW_DELETED, tag.getDeleted());

		result = db.update(TRN_TAG_NAME_TABLE, values, ROW_TAG_NAME + "=?",
				new String[] { tag.getName() });

		return result;
	}

	/**
	 * Returns the key of the first row with exactly this name, soft-deleted or not; it returns
	 * NO_MATCH when no row has the name and ERROR on SQLiteException.
	 */
	public static int getTagNameRecordId(SQLiteDatabase db, String tagName) {
		int result = NO_MATCH;
		Cursor cursor = null;
		
		try {
			cursor = db.query(TRN_TAG_NAME_TABLE, 
					new String[] { ROW_PK_TRN_TAG_NAME }, ROW_TAG_NAME + "=?", 
					new String[]{ tagName }, null, null, null);
			
			if (cursor.moveToFirst()) {
				// 対象のタグ名のレコードを見つかった場合
				result = cursor.getInt(0);
			}
		} catch (SQLiteException e) {

			return ERROR;
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}		
		return result;
	}

	/**
	 * Returns last_modified of the first row with this name regardless of deleted, or null when
	 * there is none; query exceptions propagate to setWebData, whose catch handles only
	 * JSONException.
	 */
	private static String getRecordLastModified(SQLiteDatabase db, String tagName) {
		String result = null;
		Cursor cursor = null;
		try {
			cursor = db.query(TRN_TAG_NAME_TABLE, new String[] { ROW_LAST_MODIFIED },
					ROW_TAG_NAME + "=?", new String[] { tagName }, null, null, null);

			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}
}
