/*
 * Keeps tags in the trn_tag table, where each row links one item to a tag set (fk_trn_tag_name)
 * and carries a type, an id, a name, last_modified and a 0/1 deleted flag. Person tags are keyed
 * by name and stored with id 0; the other three types are keyed by id and stored with an empty
 * name. Deletion is normally soft: the row stays and deleted becomes 1 with a fresh timestamp,
 * which lets sync carry deletions across. The Context-based methods open and close their own
 * helper, while the SQLiteDatabase-based methods work on the caller's connection. Sync runs
 * through getJSONAllTag for export and setWebData for import; setWebData resolves tag sets by name
 * and lets the newer last_modified win.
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

import jp.co.prineza.myschedule.dto.TrnTagDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tag {

	/**
	 * Values stored in the type column; TYPE_PERSON changes every lookup from matching on id to
	 * matching on name.
	 */
	public static final int TYPE_SESSION = 1;
	public static final int TYPE_ENDAI = 2;
	public static final int TYPE_PERSON = 3;
	public static final int TYPE_EXHIBITOR = 4;

	/**
	 * Name written for non-person tags, so those rows share one empty name value.
	 */
	private static final String NONE = "";
	private static final String ROW_LAST_MODIFIED = "last_modified";
	private static final String ROW_DELETED = "deleted";
	private static final String ROW_NAME = "name";
	static final String TRN_TAG_TABLE = "trn_tag";

	static final String ROW_ID = "id";
	static final String ROW_TYPE = "type";
	static final String ROW_FK_TRN_TAG_NAME = "fk_trn_tag_name";

	/**
	 * OK/ERROR are return codes; NOT_DELETE/DELETE are the two values of the deleted column.
	 */
	private static final int ERROR = -1;
	private static final int OK = 0;
	private static final int NOT_DELETE = 0;
	private static final int DELETE = 1;

	//----------------------------public

	/**
	 * 指定された演題タグが既に存在するか調べる
	 *
	 * @param context Context
	 * @param endaiId	演題のid
	 * @return 存在する場合:true
	 */
	public static boolean isExistEndaiTag(Context context, int endaiId) {
		// isExistTag throws SQLiteException when the database cannot be opened or queried. Every
		// isExist wrapper maps that to false, so false can mean either absent or unreadable.
		try {
			return isExistTag(context, endaiId, TYPE_ENDAI, NONE);
		} catch (SQLiteException e) {
			return false;
		}
	}


	/**
	 * 指定されたセッションタグが既に存在するか調べる
	 *
	 * @param context Context
	 * @param sessionId	セッションのid
	 * @return 存在する場合:true
	 */
	public static boolean isExistSessionTag(Context context, int sessionId) {
		try {
			return isExistTag(context, sessionId, TYPE_SESSION, NONE);
		} catch (SQLiteException e) {
			return false;
		}
	}

	/**
	 * 指定された人物タグが既に存在するか調べる
	 *
	 * @param context Context
	 * @param personName	発表者・座長名
	 * @return 存在する場合:true
	 */
	public static boolean isExistPersonTag(Context context, String personName) {
		try {
			// Person tags pass id 0 because the name alone identifies them.
			return isExistTag(context, 0, TYPE_PERSON, personName);
		} catch (SQLiteException e) {
			return false;
		}
	}

	/**
	 * 指定された出展社タグが既に存在するか調べる
	 *
	 * @param context Context
	 * @param exhibitorId	出展社のid
	 * @return 存在する場合:true
	 */
	public static boolean isExistExhibitorTag(Context context, int exhibitorId) {
		try {
			return isExistTag(context, exhibitorId, TYPE_EXHIBITOR, NONE);
		} catch (SQLiteException e) {
			return false;
		}
	}


	/**
	 * セッション情報にタグをつける
	 *
	 * @param context	Context
	 * @param sessionId	セッションのid
	 * @param pkTagName	タグセットTag.ROW_FK_TRN_TAG_NAME
	 * @return 成功した場合:0
	 */
	public static int insertSessionTag(Context context, int sessionId, int pkTagName) {
		// Goes through the Context overload of insertTag, which also stamps the tag set's
		// last-modified time.
		return insertTag(context, sessionId, TYPE_SESSION, NONE, pkTagName);
	}

	/**
	 * 演題情報にタグをつける
	 *
	 * @param context	Context
	 * @param endaiId	演題のid
	 * @param pkTagName	タグセットTag.ROW_FK_TRN_TAG_NAME
	 * @return 成功した場合:0
	 */
	public static int insertEndaiTag(Context context, int endaiId, int pkTagName) {
		return insertTag(context, endaiId, TYPE_ENDAI, NONE, pkTagName);
	}

	/**
	 * 発表者・座長情報にタグをつける
	 *
	 * @param context	Context
	 * @param personName	発表者・座長名
	 * @param pkTagName	タグセットTag.ROW_FK_TRN_TAG_NAME
	 * @return 成功した場合:0
	 */
	public static int insertPersonTag(Context context, String personName, int pkTagName) {
		return insertTag(context, 0, TYPE_PERSON, personName, pkTagName);
	}

	/**
	 * 出展社情報にタグをつける
	 *
	 * @param context	Context
	 * @param exhibitorId	出展社のid
	 * @param pkTagName	タグセットTag.ROW_FK_TRN_TAG_NAME
	 * @return 成功した場合:0
	 */
	public static int insertExhibitorTag(Context context, int exhibitorId, int pkTagName) {
		return insertTag(context, exhibitorId, TYPE_EXHIBITOR, NONE, pkTagName);
	}

	/**
	 * セッション情報のタグを削除する
	 *
	 * @param context	Context
	 * @param sessionId	セッションのid
	 * @param pkTagName	タグセットTag.ROW_FK_TRN_TAG_NAME
	 */
	public static void deleteSessionTag(Context context, int sessionId, int pkTagName) {
		// deleteTag soft-deletes only a live row in this set, so deleting a tag that is absent or
		// already deleted changes nothing.
		deleteTag(context, sessionId, TYPE_SESSION, NONE, pkTagName);
	}

	/**
	 * 演題情報のタグを削除する
	 *
	 * @param context	Context
	 * @param endaiId	演題のid
	 * @param pkTagName	タグセットTag.ROW_FK_TRN_TAG_NAME
	 */
	public static void deleteEndaiTag(Context context, int endaiId, int pkTagName) {
		deleteTag(context, endaiId, TYPE_ENDAI, NONE, pkTagName);
	}

	/**
	 * 出展社情報のタグを削除する
	 *
	 * @param context	Context
	 * @param exhibitorId	出展社のid
	 * @param pkTagName	タグセットTag.ROW_FK_TRN_TAG_NAME
	 */
	public static void deleteExhibitorTag(Context context, int exhibitorId, int pkTagName) {
		deleteTag(context, exhibitorId, TYPE_EXHIBITOR, NONE, pkTagName);
	}

	/**
	 * 発表者・座長情報のタグを削除する
	 *
	 * @param context	Context
	 * @param personName	発表者・座長名
	 * @param pkTagName	タグセットTag.ROW_FK_TRN_TAG_NAME
	 */
	public static void deletePersonTag(Context context, String personName, int pkTagName) {
		deleteTag(context, 0, TYPE_PERSON, personName, pkTagName);
	}

	/**
	 * 引数のTagセット内の全タグを削除済みにする。
	 * @param db SQLiteDatabase
	 * @param pkTagName Tag.ROW_FK_TRN_TAG_NAME
	 */
	public static void deleteAllTags(SQLiteDatabase db, int pkTagName) {
		// Every row in the set gets the same timestamp and deleted=1, including rows that were
		// already deleted.
		if (db == null) {
			return;
		}

		ContentValues cv = new ContentValues();
		String del_date = Common.getCurrentDateTime();
		int deleted = DELETE;

		cv.put(ROW_LAST_MODIFIED, del_date);
		cv.put(ROW_DELETED, deleted);

		String where = ROW_FK_TRN_TAG_NAME + " = ?";
		String selectionArgs[] = {Integer.toString(pkTagName)};

		db.update(TRN_TAG_TABLE, cv, where, selectionArgs);
	}

	/**
	 * 引数のtypeに指定されたタグが引数のTagセット(pkTagName）に付けられている数を返す。
	 *
	 * @param db	SQLiteDatabase
	 * @param type	Tag.TYPE_EXHIBITOR, TYPE_SESSION, TYPE_PERSON, TYPE_ENDAI
	 * @param pkTagName	Tag.ROW_FK_TRN_TAG_NAME
	 * @return タグが付けられていなければ0
	 */
	private static int getTaggedTypeCount(SQLiteDatabase db, int type, int pkTagName) throws SQLiteException {
		// Counts only live rows of one type within one set.
		String sql = "SELECT COUNT(*) FROM " + TRN_TAG_TABLE + " "
			    + "WHERE " + ROW_TYPE + "=? AND "
			    + ROW_FK_TRN_TAG_NAME + "=? AND "
			    + ROW_DELETED + "=?";

		String typeStr = Integer.toString(type);
		String TagName_idStr = Integer.toString(pkTagName);
		String deleted = Integer.toString(NOT_DELETE);
		String[] selectionArg = {typeStr, TagName_idStr, deleted};

		int count = 0;

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArg);
			// COUNT(*) yields a row even when nothing matches, so the guard only protects the
			// default of 0.
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {cursor.close();}
		}
		return count;
	}

	/**
	 * 引数のTagセット(pkTagName）に演題タグがついているか
	 *
	 * @param db	SQLiteDatabase
	 * @param pkTagName	Tag.ROW_FK_TRN_TAG_NAME
	 * @return dbがnullの場合は-1、タグが付けられていなければ0
	 */
	public static int getTaggedEndaiCount(SQLiteDatabase db, int pkTagName) {
		// -1 marks a missing connection, apart from the 0 that means no tags of this type.
		if (db == null) {
			return -1;
		}
		return getTaggedTypeCount(db, TYPE_ENDAI, pkTagName);
	}

	/**
	 * 引数のTagセット(pkTagName）にセッションタグがついているか
	 *
	 * @param db	SQLiteDatabase
	 * @param pkTagName	Tag.ROW_FK_TRN_TAG_NAME
	 * @return dbがnullの場合は-1、タグが付けられていなければ0
	 */
	public static int getTaggedSessionCount(SQLiteDatabase db, int pkTagName) {
		if (db == null) {
			return -1;
		}
		return getTaggedTypeCount(db, TYPE_SESSION, pkTagName);
	}

	/**
	 * 引数のTagセット(pkTagName）に出展社タグがついているか
	 *
	 * @param db	SQLiteDatabase
	 * @param pkTagName	Tag.ROW_FK_TRN_TAG_NAME
	 * @return dbがnullの場合は-1、タグが付けられていなければ0
	 */
	public static int getTaggedExhibitorCount(SQLiteDatabase db, int pkTagName) {
		if (db == null) {
			return -1;
		}
		return getTaggedTypeCount(db, TYPE_EXHIBITOR, pkTagName);
	}

	/**
	 * 引数のTagセット(pkTagName）に人物タグがついているか
	 *
	 * @param db	SQLiteDatabase
	 * @param pkTagName	Tag.ROW_FK_TRN_TAG_NAME
	 * @return dbがnullの場合は-1、タグが付けられていなければ0
	 */
	public static int getTaggedPersonCount(SQLiteDatabase db, int pkTagName) {
		if (db == null) {
			return -1;
		}
		return getTaggedTypeCount(db, TYPE_PERSON, pkTagName);
	}

	/**
	 * 同期用
	 *
	 * @param db SQLiteDatabase
	 * @param pkTagName Tag.ROW_FK_TRN_TAG_NAME
	 * @param list TrnTagDtoのリスト
	 * @return エラーの場合は-1
	 */
	public static int setAllTags(SQLiteDatabase db, int pkTagName, List<TrnTagDto> list) {
		// Passes isModDate=false so that bulk loading leaves the tag set's timestamp alone. The
		// loop stops at the first failed insert, and because this method opens no transaction,
		// rows written before that failure stay unless the caller rolls back.
		if (db == null) {
			return -1;
		}
		for (TrnTagDto info : list) {
			if (insertTag(db, info.getId(), info.getType(), info.getName(), pkTagName, false) == -1) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Tagセットの全タグ情報を取得
	 *
	 * @param db SQLiteDatabase
	 * @param pkTagName Tag.ROW_FK_TRN_TAG_NAME
	 * @return Tagセットの全タグ情報
	 */
	public static List<TrnTagDto> getAllTags(SQLiteDatabase db, int pkTagName) {
		if (db == null) {
			return null;
		}
		// Only live rows are returned; the DTOs get an empty last-modified value and
		// deleted=false. A failure mid-query leaves a partial list rather than null.
		List<TrnTagDto> allTagsInTag = new ArrayList<>();

		String[] columns = {ROW_ID, ROW_TYPE, ROW_NAME, ROW_FK_TRN_TAG_NAME};
		String where = ROW_FK_TRN_TAG_NAME + "=? AND " + ROW_DELETED + "=?";
		String[] selectionArgs = {Integer.toString(pkTagName), Integer.toString(Tag.NOT_DELETE)};

		Cursor cursor = null;
		try {
			cursor = db.query(TRN_TAG_TABLE, columns, where, selectionArgs, null, null, null, null);
			while (cursor.moveToNext()) {
				// Constructor arguments are (id, type, name, tag set, last modified, deleted), the
				// same order as the other TrnTagDto calls in this class.
				allTagsInTag.add(new TrnTagDto(
						cursor.getInt(0),
						cursor.getInt(1),
						cursor.getString(2),
						cursor.getInt(3),
						NONE,
						false));
			}
		} catch (Exception ex) {	// SQLException, IllegalArgumentException
			// 無視でOK
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return allTagsInTag;
	}

	/**
	 * マスタ（著者・司会）に存在しない人物名の人物タグを削除
	 *
	 * @param db SQLiteDatabase
	 */
	public static void deleteNotExistPerson(SQLiteDatabase db) {
		if (db == null) {return;}

		String person = Integer.toString(TYPE_PERSON);

		// Matches person rows whose name appears in neither trn_chosha.chosha_name nor
		// trn_sikai.sikai_name; the UNION checks both sources in one subquery.
		String where = ROW_TYPE + "=? AND NOT EXISTS("
				+ "SELECT * FROM (SELECT chosha_name AS master_name FROM trn_chosha"
				+ " UNION "
				+ "SELECT sikai_name AS master_name FROM trn_sikai)"
				+ " WHERE " + ROW_NAME + "=master_name"
				+ ")";
		String[] selectionArgs = {person};

		// This is a physical delete, so no deleted=1 row is left behind for getJSONAllTag to
		// report.
		db.delete(Tag.TRN_TAG_TABLE, where, selectionArgs);
	}

	/**
	 * 指定した種類とidのタグを削除
	 *
	 * @param db SQLiteDatabase
	 * @param type タグの種類
	 * @param id タグのid
	 */
	public static void deleteRecord(SQLiteDatabase db, int type, int id) {
		if (db == null) {return;}

		// The filter has no set or deleted condition, so it physically removes this item's rows
		// from every tag set.
		String where = ROW_TYPE + "=? AND " + ROW_ID + "=?";
		String[] selectionArgs = {Integer.toString(type), Integer.toString(id)};

		db.delete(Tag.TRN_TAG_TABLE, where, selectionArgs);
	}

	/**
	 * 削除されていないtrn_tag_nameに紐づかないtrn_tagのデータを見つけて、削除済みにする。
	 *
	 * @param db SQLiteDatabase
	 */
	public static void cleanNotTaggedData(SQLiteDatabase db) {

		if (db == null) {return;}

		// Collects the set ids used by live tag rows that have no live trn_tag_name row, whether
		// that row is missing or marked deleted. DISTINCT ensures each set is updated only once.
		final String sql = "SELECT DISTINCT tt." + ROW_FK_TRN_TAG_NAME + " FROM " + TRN_TAG_TABLE + " AS tt"
					+ " WHERE NOT EXISTS("
					+ "SELECT * FROM trn_tag_name AS tn"
					+ " WHERE tt." + ROW_FK_TRN_TAG_NAME + "=tn.pk_trn_tag_name AND tn.deleted=0"
					+ ") AND tt." + ROW_DELETED + "=0";

		Cursor cs = null;
		try {
			cs = db.rawQuery(sql, null);
			while (cs.moveToNext()) {
				// setDeleted marks every row of the set as deleted but leaves last_modified
				// unchanged.
				setDeleted(db, cs.getInt(0));
			}

		} finally {
			if (cs != null) cs.close();
		}

	}

	/**
	 * 全trn_tagのデータを取得（人物タグは除く）
	 *
	 * @param db SQLiteDatabase
	 * @return trn_tagのデータ
	 */
	public static List<TrnTagDto> readAllTagsExceptPerson(SQLiteDatabase db) {
		List<TrnTagDto> list = new ArrayList<>();

		// Deleted rows are included, and their flags are carried into the DTOs; name is left empty
		// because non-person rows store an empty name.
		String[] SELECT = {ROW_ID, ROW_TYPE, ROW_FK_TRN_TAG_NAME, ROW_LAST_MODIFIED, ROW_DELETED};
		String WHERE = ROW_TYPE + "!=?";
		String[] SELECTION_ARGS = {Integer.toString(TYPE_PERSON)};

		Cursor cursor = null;
		try {
			cursor = db.query(TRN_TAG_TABLE, SELECT, WHERE, SELECTION_ARGS, null, null, null);

			while (cursor.moveToNext()) {
				TrnTagDto record = new TrnTagDto(
										cursor.getInt(0),
										cursor.getInt(1),
										NONE,
										cursor.getInt( 2),
										cursor.getString(3),
										(cursor.getInt(4) == 1) ? true : false
					);
				list.add(record);
			}

		} finally {
			if (cursor != null) cursor.close();
		}

		return list;
	}

	/**
	 * 全trn_tagの人物以外のデータを削除
	 *
	 * @param db SQLiteDatabase
	 */
	public static void deleteAllTagsExceptPerson(SQLiteDatabase db) {
		if (db == null) {
			return;
		}
		// Physically removes every non-person row across all sets; person rows are kept.
		String where = ROW_TYPE + "!=?";
		String[] selectionArgs = {Integer.toString(TYPE_PERSON)};
		db.delete(Tag.TRN_TAG_TABLE, where, selectionArgs);
	}

	/**
	 * DBにデータをINSERT
	 *
	 * @param db		SQLiteDatabase
	 * @param list		TrnTagDto型のList
	 */
	public static void insertAllTagsExceptPerson(SQLiteDatabase db, List<TrnTagDto> list) {
		if (db == null || list == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// The six positional placeholders rely on the table's column order being type, id, name,
		// tag set, last_modified, deleted, which the binds 1–6 below follow.
		sb.append("INSERT INTO ").append(TRN_TAG_TABLE).append(" values(?,?,?,?,?,?)");
		SQLiteStatement statement = db.compileStatement(sb.toString());

		final String deletedStr = Integer.toString(DELETE);
		final String notDeletedStr = Integer.toString(NOT_DELETE);

		try {
			for (TrnTagDto info : list) {
				int type = info.getType();
				// Person DTOs are skipped, so only non-person rows are inserted.
				if (type != TYPE_PERSON) {
					statement.bindString(1, Integer.toString(type));
					statement.bindString(2, Integer.toString(info.getId()));
					statement.bindString(3, info.getName());
					statement.bindString(4, Integer.toString(info.getFkTrnTagName()));
					statement.bindString(5, info.getLastModDate());
					statement.bindString(6, info.isDeleted() ? deletedStr : notDeletedStr);
					statement.executeInsert();
				}
			}
		} finally {
			// The compiled statement is closed even when an insert throws partway through the
			// list.
			statement.close();
		}
	}

	/**
	 * webサーバへ送るタグ情報を取得
	 *
	 * @param db SQLiteDatabase
	 * @return タグ情報(JSONArray)
	 * @throws JSONException
	 */
	public static JSONArray getJSONAllTag(SQLiteDatabase db) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		Cursor cursor = null;
		JSONObject obj;
		int type = NOT_DELETE;

		try {
			StringBuilder sb = new StringBuilder();
			// Soft-deleted tag rows are included so that deletions reach the server. The inner
			// join drops tag rows whose set has no trn_tag_name row, and the result is ordered by
			// set name.
			sb.append("SELECT ttn.tag_name, tt.type, tt.id, tt.name, tt.last_modified, tt.deleted FROM ")
					.append(Tag.TRN_TAG_TABLE).append(" AS tt")
					.append(" INNER JOIN ").append("trn_tag_name").append(" AS ttn")
					.append(" ON tt.fk_trn_tag_name=ttn.pk_trn_tag_name")
					.append(" ORDER BY ttn.tag_name");

			cursor = db.rawQuery(sb.toString(), null);
			while (cursor.moveToNext()) {
				obj = new JSONObject();
				obj.put("tag_name", Common.unicodeEscape(cursor.getString(0)));
				type = cursor.getInt(1);
				obj.put("type", type);
				// 人物タグはnameを、それ以外はidを送る
				obj.put("id", Common.unicodeEscape(cursor.getString((type==Tag.TYPE_PERSON) ? 3 : 2)));
				obj.put("last_modified", Common.unicodeEscape(cursor.getString(4)));
				obj.put("deleted", cursor.getInt(5));
				jsonArray.put(obj);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return jsonArray;
	}

	/**
	 * 	webサーバから取得したタグ編集をDBに反映
	 *
	 * @param db SQLiteDatabase
	 * @param jsonArray タグ情報(JSONArray)
	 * @return 成功:0, 失敗:-1
	 */
	public static int setWebData(SQLiteDatabase db, JSONArray jsonArray) {
		if (db == null || jsonArray == null) {return ERROR;}

		int arrayLen = jsonArray.length();
		String name = NONE;
		String lastModDateWeb = NONE;
		String lastModDateClient = NONE;
		JSONObject data = null;

		// Starts at MAX_VALUE; an entry whose set name lookup returns MAX_VALUE or -1 is skipped,
		// not inserted.
		int pkTagName = Integer.MAX_VALUE;

		String strId = null;
		int id = 0;
		int type = 0;
		boolean deleted = false;
		TrnTagDto record = null;

		try {
			for (int i = 0; i < arrayLen; i++) {
				data = jsonArray.getJSONObject(i);

				name = data.getString("tag_name");

				pkTagName = TagName.getTagNameRecordId(db, name);

				if (pkTagName == Integer.MAX_VALUE || pkTagName == -1) {continue;}

				type = data.getInt("type");
				strId = data.getString("id");
				// On the web side the JSON id carries the person name, so it is moved into the
				// name with id 0. Other types parse it as a number and clear the name. A
				// non-numeric id throws NumberFormatException, which this method does not catch
				// and which reaches the caller.
				if (type==Tag.TYPE_PERSON) {
					id = 0;
				} else {
					id = Integer.parseInt(strId);
					strId = NONE;
				}
				lastModDateWeb = data.getString("last_modified");
				deleted = (data.getInt("deleted")==1) ? true : false;

				record = new TrnTagDto(id, type, strId, pkTagName, lastModDateWeb, deleted);

				// The lookup ignores the deleted flag, so a soft-deleted local row is updated in
				// place rather than duplicated.
				lastModDateClient = getRecordLastModified(db, type, id, strId, pkTagName);

				// ローカルに存在しないデータ
				if (lastModDateClient == null) {
					insertRecord(db, record);
				// Webデータが新しい
				} else if (lastModDateClient.compareTo(lastModDateWeb) <= 0) {
					updateRecord(db, record);
				}
			}

			// After the entries are applied, tags in sets that are now marked deleted are
			// soft-deleted as well.
			cleanDeleteTaggedData(db);

			return OK;

		} catch (JSONException e) {
			return -1;
		}
	}

	/**
	 * DBにデータをINSERT
	 *
	 * @param db		SQLiteDatabase
	 * @param record	TrnTagDto
	 */
	private static void insertRecord(SQLiteDatabase db, TrnTagDto record) {
		ContentValues cv = new ContentValues();
		// All six columns are written straight from the DTO, so its name must already be empty for
		// non-person types.
		cv.put(Tag.ROW_TYPE, record.getType());
		cv.put(Tag.ROW_ID,record.getId());
		cv.put(Tag.ROW_NAME, record.getName());
		cv.put(Tag.ROW_FK_TRN_TAG_NAME, record.getFkTrnTagName());
		cv.put(Tag.ROW_LAST_MODIFIED, record.getLastModDate());
		cv.put(Tag.ROW_DELETED, (record.isDeleted()?1:0));
		db.insert(Tag.TRN_TAG_TABLE, null, cv);
	}

	/**
	 * DBのデータをUPDATE
	 *
	 * @param db		SQLiteDatabase
	 * @param record	TrnTagDto
	 * @return 更新した行数
	 */
	private static int updateRecord(SQLiteDatabase db, TrnTagDto record) {
		ContentValues cv = new ContentValues();
		String where = null;
		String[] selectionArgs = null;
		int type = record.getType();
		// Uses the same keys as getRecordLastModified: name for persons, id otherwise, always
		// within one set. Only last_modified and deleted are overwritten.
		if (type == TYPE_PERSON) {
			where = Tag.ROW_TYPE + "=? AND " +
					Tag.ROW_NAME + "=? AND " +
					Tag.ROW_FK_TRN_TAG_NAME + "=?";
			String[] sels = {Integer.toString(type),
					record.getName(),
					Integer.toString(record.getFkTrnTagName())};
			selectionArgs = sels;
		} else {
			where = Tag.ROW_TYPE + "=? AND " +
					Tag.ROW_ID + "=? AND "	 +
					Tag.ROW_FK_TRN_TAG_NAME + "=?";
			String[] sels = {Integer.toString(type),
					Integer.toString(record.getId()),
					Integer.toString(record.getFkTrnTagName())};
			selectionArgs = sels;
		}
		cv.put(Tag.ROW_LAST_MODIFIED, record.getLastModDate());
		cv.put(Tag.ROW_DELETED, (record.isDeleted()?1:0));

		return db.update(Tag.TRN_TAG_TABLE, cv, where, selectionArgs);
	}

	//----------------------------private

	/**
	 * 指定されたタグが既に存在するか調べる
	 *
	 * @param context Context
	 * @param Id	タグのid
	 * @param type タグの種類 TYPE_SESSION,TYPE_EXHIBITOR,TYPE_ENDAI,TYPE_PERSON
	 * @param name 人物タグの場合:タグの表示名
	 * @return 存在する場合:true
	 */
	private static boolean isExistTag(Context context, int Id, int type, String name) throws SQLiteException {
		MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		boolean exist = false;
		String [] mySelectionArgs = null;
		String mySelection = "";

		Cursor cursor = null;
		try {
			db = hlpr.getReadableDatabase();
			String typeStr = Integer.toString(type);

			// The person check has no set condition, so it reports whether the name is tagged live
			// in any set.
			if (type == TYPE_PERSON ) {

				final String deleted = Integer.toString(NOT_DELETE);
				String sql = "SELECT COUNT(*) FROM " + TRN_TAG_TABLE + " " + "WHERE " + ROW_TYPE + "=? AND "
						+ ROW_NAME + "=? AND " + ROW_DELETED + "= ?";
				mySelectionArgs = new String[] {typeStr, name, deleted};
				mySelection = sql;

			} else {

				final String deleted = Integer.toString(NOT_DELETE);
				// Non-person tags are matched by id and type across all sets, counting only live
				// rows.
				String sql = "SELECT COUNT(*) FROM " + TRN_TAG_TABLE + " " + "WHERE " + Tag.ROW_ID + "=? AND "
							+ Tag.ROW_TYPE + "=? AND " + Tag.ROW_DELETED + "=? ";
				mySelectionArgs = new String[] {Integer.toString(Id), typeStr, deleted};
				mySelection = sql;
			}

			cursor = db.rawQuery(mySelection, mySelectionArgs);

			if (!cursor.moveToFirst()) {
				exist = false;
			} else {
				exist = (cursor.getInt(0) != 0) ? true : false;
			}
		} finally {
			if (cursor != null) {cursor.close();}
			// If opening the database throws, db stays null and the exception propagates to the
			// isExist wrappers.
			if (db != null) {hlpr.close();}
		}
		return exist;
	}

	/**
	 * タグを挿入
	 * @param context Context
	 * @param Id	タグのid
	 * @param type タグの種類 TYPE_SESSION,TYPE_EXHIBITOR,TYPE_ENDAI,TYPE_PERSON
	 * @param name 人物タグの場合のみ:タグの表示名
	 * @param pkTagName タグセットのid
	 * @return 成功した場合:OK,失敗した場合:ERROR
	 */
	private static int insertTag(Context context, int Id, int type, String name, int pkTagName) {

		MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try {
			db = hlpr.getWritableDatabase();
			return insertTag(db, Id, type, name, pkTagName, true);

		} catch (SQLiteException e) {
			return -1;
		} finally {
			if (db != null) {hlpr.close();}
		}
	}

	/**
	 * タグを挿入
	 * @param db SQLiteDatabase
	 * @param Id	タグのid
	 * @param type タグの種類 TYPE_SESSION,TYPE_EXHIBITOR,TYPE_ENDAI,TYPE_PERSON
	 * @param name 人物タグの場合のみ:タグの表示名
	 * @param pkTagName タグセットのid
	 * @param isModDate タグセットの更新日時を更新するか
	 * @return 成功した場合:OK,失敗した場合:ERROR
	 */
	private static int insertTag(SQLiteDatabase db, int Id, int type, String name, int pkTagName, boolean isModDate) {
		ContentValues cv = new ContentValues();
		// At first the values hold only what a revival needs: a fresh timestamp and deleted=0.
		cv.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
		cv.put(ROW_DELETED, NOT_DELETE);

		final String type_str = Integer.toString(type);
		final String pkTagName_str = Integer.toString(pkTagName);
		final String deleted_flg_str = Integer.toString(DELETE);

		String where;
		String[] args;
		// The filter matches only deleted=1 rows, so the update below can revive an earlier tag
		// but never touches a live one.
		if (type == TYPE_PERSON) {
			where = ROW_TYPE + "=? AND " + ROW_NAME + "=?" + " AND " + ROW_FK_TRN_TAG_NAME + "=? AND " + ROW_DELETED + "=?";
			args = new String[] {type_str, name, pkTagName_str, deleted_flg_str};
		} else {
			where =    ROW_TYPE + "=? AND "
					+ ROW_ID + "=? AND "
					+ ROW_FK_TRN_TAG_NAME + "=?  AND "
					+ ROW_DELETED + "=?"
					;
			args = new String[] {type_str, Integer.toString(Id), pkTagName_str, deleted_flg_str};
		}

		// 削除済みのタグがあれば復活させ、無ければinsert
		if (db.update(TRN_TAG_TABLE, cv, where, args) == 0) {
			cv.put(ROW_TYPE, type);
			cv.put(ROW_FK_TRN_TAG_NAME, pkTagName);
			if (type == TYPE_PERSON) {
				cv.put(ROW_ID, 0);
				cv.put(ROW_NAME, name);
			} else {
				cv.put(ROW_ID, Id);
				cv.put(ROW_NAME, NONE);
			}
			if (db.insert(TRN_TAG_TABLE, null, cv) == -1)
				return ERROR;
		}
		// Only the Context path passes true, so tagging from the UI advances the set's timestamp
		// while sync loading does not.
		if (isModDate) {TagName.updateLastModified(db, pkTagName);}
		return OK;
	}

	/**
	 * タグを削除
	 *
	 * @param context Context
	 * @param Id	タグのid
	 * @param type タグの種類 TYPE_SESSION,TYPE_EXHIBITOR,TYPE_ENDAI,TYPE_PERSON
	 * @param name 人物タグの場合:タグの表示名
	 * @param pkTagName タグセットのid
	 */
	private static void deleteTag(Context context, int Id, int type, String name, int pkTagName) {
		MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try {
			db = hlpr.getWritableDatabase();
			ContentValues cv = new ContentValues();
			final String type_str = Integer.toString(type);
			final String TagName_idStr = Integer.toString(pkTagName);
			// Matching only deleted=0 keeps the timestamp of a row that was already deleted.
			final String deleted = Integer.toString(NOT_DELETE);
			String where;
			String mySelectionArgs[] = null;

			cv.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
			cv.put(ROW_DELETED, DELETE);
			if (type == TYPE_PERSON) {
				where = ROW_TYPE + "=? AND "
						+ ROW_NAME + "=? AND "
						+ ROW_FK_TRN_TAG_NAME + "=? AND "
						+ ROW_DELETED + "=?";
				String[] selectionArgs = {type_str, name, TagName_idStr, deleted};
				mySelectionArgs = selectionArgs;

			} else {
				where = ROW_TYPE + "=? AND "
						+ ROW_ID + "=? AND "
						+ ROW_FK_TRN_TAG_NAME + "=? AND "
						+ ROW_DELETED + "=?"
						;
				String[] selectionArgs =
				{  type_str, Integer.toString(Id), TagName_idStr, deleted
				};
				mySelectionArgs = selectionArgs;
			}
			db.update(TRN_TAG_TABLE, cv, where, mySelectionArgs);

		} catch (SQLiteException e) {
			// Database errors are swallowed; callers get no signal that the delete failed.
			return;
		} finally {
			if (db != null) {hlpr.close();}
		}
	}

	/**
	 * タグの最後に更新された日時を取得
	 *
	 * @param db			SQLiteDatabase
	 * @param type		タグの種類 TYPE_SESSION,TYPE_EXHIBITOR,TYPE_ENDAI,TYPE_PERSON
	 * @param id		タグのid
	 * @param name 人物タグの場合:タグの表示名
	 * @param pkTagName タグセットのid
	 * @return タグの最後に更新された日時(存在しない場合はnull)
	 */
	private static String getRecordLastModified(SQLiteDatabase db, int type, int id, String name, int pkTagName) {
		String [] columns = {ROW_LAST_MODIFIED};
		String [] selectionArgs = null;
		String selection = null;

		Cursor cs = null;
		try {
			String type_str = Integer.toString(type);
			final String pkTagNameNameStr = Integer.toString(pkTagName);
			// No deleted filter here, so soft-deleted rows count as existing; the first matching
			// row's timestamp is returned.
			if (type == Tag.TYPE_PERSON) {
				String sql =
						Tag.ROW_TYPE + "=? AND "
						+ Tag.ROW_NAME + "=? AND "
						+ Tag.ROW_FK_TRN_TAG_NAME + "=?"
						;
				String[] selectionArg =  {type_str, name, pkTagNameNameStr};
				selection = sql;
				selectionArgs = selectionArg;
			} else {
				String sql = Tag.ROW_TYPE + "=? AND "
						+ Tag.ROW_ID + "=? AND "
						+ Tag.ROW_FK_TRN_TAG_NAME + "=?"
						;
				String[] selectionArg =  {type_str, Integer.toString(id), pkTagNameNameStr};
				selection = sql;
				selectionArgs = selectionArg;
			}
			cs = db.query(Tag.TRN_TAG_TABLE, columns, selection
					 , selectionArgs, null, null, null);
			// null tells setWebData that no local row exists and an insert is needed.
			if (!cs.moveToFirst()) {
				return null;
			} else {
				return cs.getString(0);
			}
		} finally {
			if (cs != null) cs.close();
		}
	}

	/**
	 * trn_tag_nameが削除済みでtrn_tagが削除されていないデータを見つけて、trn_tagを削除済みにする。
	 *
	 * @param db SQLiteDatabase
	 */
	private static void cleanDeleteTaggedData(SQLiteDatabase db) {

		if (db == null) {return;}

		// Pairs each set that is marked deleted in trn_tag_name, and still has live tags, with
		// that set's own last_modified.
		String sql = "SELECT DISTINCT tt." + ROW_FK_TRN_TAG_NAME + ", tn." + ROW_LAST_MODIFIED + " FROM " + TRN_TAG_TABLE + " AS tt"
					+ " INNER JOIN trn_tag_name AS tn"
					+ " ON tt." + ROW_FK_TRN_TAG_NAME + "=tn.pk_trn_tag_name"
					+ " AND tt." + ROW_DELETED + "=0"
					+ " AND tn.deleted=1";

		Cursor cs = null;
		String where = null;
		String[] selectionArgs = null;
		ContentValues cv = null;
		try {
			cs = db.rawQuery(sql, null);
			while (cs.moveToNext()) {
				cv = new ContentValues();
				// The tags take the set's deletion time rather than the current time, so their
				// timestamps match the set's.
				cv.put(ROW_LAST_MODIFIED, cs.getString(1));
				cv.put(ROW_DELETED, DELETE);
				where = ROW_FK_TRN_TAG_NAME + "=? AND " + ROW_DELETED + "=0";
				selectionArgs = new String[] {cs.getString(0)};
				db.update(Tag.TRN_TAG_TABLE, cv, where, selectionArgs);
			}
		} finally {
			if (cs != null) cs.close();
		}
	}

	/**
	 * 指定したFK_TRN_TAG_NAMEのデータを削除済みにする
	 *
	 * @param db SQLiteDatabase
	 * @param fkTrnTagName FK_TRN_TAG_NAME
	 */
	private static void setDeleted(SQLiteDatabase db, int fkTrnTagName) {
		// Only the flag changes; last_modified is left as it was, and rows already deleted are
		// rewritten with the same value.
		ContentValues cv = new ContentValues();
		cv.put(ROW_DELETED, DELETE);
		String where = ROW_FK_TRN_TAG_NAME + " = ?";
		String selectionArgs[] = {Integer.toString(fkTrnTagName)};
		db.update(TRN_TAG_TABLE, cv, where, selectionArgs);
	}

}
