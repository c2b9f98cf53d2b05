/*
 * Keeps memo rows in trn_memo, each keyed by the pair pk_trn_memo and type, with a soft-delete
 * flag and a last_modified string that is stamped on every local change. Type 5 rows are person
 * memos, matched by name rather than by key; getPersonId turns a name into that row's key, or into
 * the next free key. Single-row writes update first and insert only when nothing matched. Bulk
 * helpers read, remove and re-insert every non-person row. The JSON export and import move rows in
 * and out, and on import an incoming row replaces a local one only when its timestamp is not
 * older. Context overloads open and close their own helper; SQLiteDatabase overloads leave the
 * connection to the caller.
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

import jp.co.prineza.myschedule.dto.TrnMemoDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * メモクラス<br>
 * データベースのテーブル"trn_memo"の各種操作や
 * Web連携などでのデータの加工を行うクラス
 *
 */
public class Memo {
	/**
	 * Returned by getMemoCount and setWebData to signal failure, so it cannot be mistaken for a
	 * count of zero.
	 */
	private static final int ERROR = -1;
	/** 空文字 */
	private static final String NONE = "";
	/**
	 * Values stored in the deleted column: deleteMemo writes DELETE, and setMemo resets a row to
	 * NOT_DELETE.
	 */
	public static final int NOT_DELETE = 0;
	public static final int DELETE = 1;
	
	/** TABLE_NAME */
	public static final String TRN_MEMO_TABLE			= "trn_memo";
	
	/** COL_PK_TRN_MEMO */
    public static final String ROW_PK_TRN_MEMO = "pk_trn_memo";
	/** COL_TYPE */
    public static final String ROW_TYPE = "type";
    /** COL_MEMO */
    public static final String ROW_MEMO = "memo";
    /** COL_LAST_MODIFIED */
    public static final String ROW_LAST_MODIFIED = "last_modified";
    /** COL_NAME */
    public static final String ROW_NAME = "name";
    /** COL_NAME2 */
    public static final String ROW_NAME2 = "name2";
    /** COL_IS_ERASE */
    public static final String ROW_DELETED = "deleted";
    
    /**
     * メモの登録・更新
     * @param db DB接続
     * @param primeryKey キー(pk)
     * @param type タイプ
     * @param memo メモ
     * @param name2 名前
     */
    public static void setMemo(SQLiteDatabase db, 
                                String primeryKey,
                                String type,
                                String memo,
                                String name2) {
        // A null or empty memo, key or type writes nothing, so setMemo cannot be used to blank a
        // memo; deleteMemo does that. name2 is not checked and may be null.
        if (db == null || memo == null || memo.length() == 0 ||
                primeryKey == null || primeryKey.length() == 0 ||
                type == null || type.length() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        // The name2 argument is written to the name column. The name2 column only ever gets "" on
        // insert.
        values.put(Memo.ROW_LAST_MODIFIED, Common.getCurrentDateTime());
        values.put(Memo.ROW_DELETED, Memo.NOT_DELETE);
        values.put(Memo.ROW_MEMO, memo);
        values.put(Memo.ROW_NAME, name2);
        
        // Update first, insert only when no row matched. For example, key "3" and type "1" with no
        // stored row: the update returns 0, so a new row is inserted. An existing soft-deleted row
        // is revived instead, because deleted is reset to NOT_DELETE.
        int count = db.update(Memo.TRN_MEMO_TABLE, values,
                Memo.ROW_PK_TRN_MEMO + " = ? AND "
                        + Memo.ROW_TYPE + " = ?",
                        new String[] { primeryKey, type });
        if (count == 0) {
            // Key and type are added only for the insert, since the update already matched on
            // them.
            values.put(Memo.ROW_PK_TRN_MEMO, primeryKey);
            values.put(Memo.ROW_TYPE, type);
            values.put(Memo.ROW_NAME2, "");
            db.insert(Memo.TRN_MEMO_TABLE, null, values);
        }
    }
    
    /**
     * メモの削除
     * @param context コンテキスト
     * @param key キー(pk)
     * @param type タイプ
     */
    public static void deleteMemo (Context context,
                                   String key,
                                   String type) {
        
        // Repeats the argument check of the database overload, so that bad input does not even
        // open the database.
        if (key == null || key.length() == 0 ||
                type == null || type.length() == 0) {
            return;
        }
        
        SQLiteDatabase db = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper (context);
        try {
            // There is no catch: errors from opening or updating reach the caller, after the
            // helper has been closed in finally.
            db = helper.getWritableDatabase ();
            deleteMemo (db, key, type);
        } finally {
            if (db != null) {
                helper.close ();
            }
        }
    }
    
    /**
     * メモの削除
     * @param db DB接続
     * @param key キー(pk)
     * @param type タイプ
     */
    public static void deleteMemo(SQLiteDatabase db,
                                   String key,
                                   String type) {
        if (db == null) return;
        
        if (key == null || key.length() == 0 ||
                type == null || type.length() == 0) {
            return;
        }
        
        // A soft delete: the row stays, flagged DELETE with an empty memo and a fresh timestamp,
        // so the JSON export still carries it.
        ContentValues values = new ContentValues ();
        values.put (Memo.ROW_LAST_MODIFIED, Common.getCurrentDateTime ());
        values.put (Memo.ROW_DELETED, Memo.DELETE);
        values.put (Memo.ROW_MEMO, Memo.NONE);
        // When no row matches the key and type, nothing changes.
        db.update (Memo.TRN_MEMO_TABLE, values,
                Memo.ROW_PK_TRN_MEMO + " = ? AND " 
                        + Memo.ROW_TYPE + " = ?",
                        new String[] {  key, type });
    }
    
    /**
     * メモのみの更新
     * @param db DB
     * @param pk PK
     * @param type タイプ
     * @param memo メモ
     */
    public static void updateMemo(SQLiteDatabase db, String pk,
                                    String type, String memo) {
        if (db == null) { return; }
        
        if (pk == null || pk.length() == 0 ||
            type == null || type.length() == 0) {
            return;
        }
        
        ContentValues values = new ContentValues();
        values.put(Memo.ROW_LAST_MODIFIED, Common.getCurrentDateTime());
        values.put(Memo.ROW_MEMO, memo);
        // Unlike setMemo, this touches neither the deleted flag nor the name, inserts nothing, and
        // accepts a null or empty memo.
        db.update(Memo.TRN_MEMO_TABLE, values, 
                    "pk_trn_memo = ? AND type = ?",
                    new String[]{ pk, type });
    }
    
    /**
     * 削除されていないメモの件数を取得します
     * @param db DB
     * @return メモの件数、エラー時は ERROR
     */
    public static int getMemoCount(SQLiteDatabase db) {
        if (db == null) return ERROR;
        
        // 問合せ
        Cursor cursor = null;
        int ret = 0;
        
        // NOT_DELETE is concatenated into the SQL as the literal 0; no arguments are bound.
        String sql = "SELECT COUNT(*)"
                    + " FROM " + Memo.TRN_MEMO_TABLE
                    + " WHERE " + Memo.ROW_DELETED + "=" + Memo.NOT_DELETE;
        try {
            cursor = db.rawQuery(sql, null);
            
            // COUNT(*) returns exactly one row, so ret becomes the count. The initial 0 covers
            // only the case where no row arrives.
            if (cursor.moveToFirst()) {
                ret = cursor.getInt(0);
            }
        } catch (SQLiteException e) {
            // An SQLite failure gives -1, which callers can tell apart from zero memos.
            ret = ERROR;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }
    
    /**
     * 同じメモが存在するか
     * @param context コンテキスト
     * @param key キー(pk)
     * @param type タイプ
     * @return true:存在する
     */
    public static boolean hasMemo (Context context, String key, String type) {
        boolean hasMemo = false;
        
        if (key == null || key.length() == 0 ||
                type == null || type.length() == 0) {
            return false;
        }
        
        SQLiteDatabase db = null;
        Cursor cursor = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper (context);
        try {
            db = helper.getReadableDatabase ();
            
            // Soft-deleted rows are excluded, so a deleted memo reports false.
            String sql = "SELECT COUNT(*)"
                    + " FROM " + Memo.TRN_MEMO_TABLE
                    + " WHERE " + Memo.ROW_PK_TRN_MEMO + " = ?"
                    + " AND " + Memo.ROW_TYPE + " = ?"
                    + " AND " + Memo.ROW_DELETED + "=" + Memo.NOT_DELETE;
            cursor = db.rawQuery (sql, new String [] { key, type });
            if (cursor.moveToFirst ()) {
                if (0 < cursor.getInt (0)) {
                    hasMemo = true;;
                }
            }
        } catch (SQLiteException e) {
            hasMemo = false;
        } finally {
            if (cursor != null) {
                cursor.close ();
            }
            if (db != null) {
                helper.close ();
            }
        }
        
        return hasMemo;
    }
    
    /**
     * 指定した人物名のメモが存在するか
     * @param context コンテキスト
     * @param key 人物名
     * @return true:存在する
     */
    public static boolean hasPersonMemo(Context context, String key) {
        
        // The database is opened outside the try, so a failure there propagates and the helper is
        // not closed.
        MySQLiteOpenHelper mySQLiteOpenHelper =
                new MySQLiteOpenHelper(context);
        SQLiteDatabase db = mySQLiteOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // タイプ 5 は人物メモ
            String[] where = new String[] {
                    Integer.toString(5),
                    Common.toDisplayName(key)
            };
            // The name goes through Common.toDisplayName, the same conversion getPersonId applies,
            // so both look up the same stored form. Deleted person memos are excluded here.
            cursor = db.query(Memo.TRN_MEMO_TABLE,
                    new String[] {Memo.ROW_PK_TRN_MEMO},
                    Memo.ROW_TYPE +" = ? AND "+
                    Memo.ROW_NAME + " = ? AND " +
                    Memo.ROW_DELETED + " = 0",
                    where, null, null, null);
            // true as soon as at least one live person row exists with that name.
            return cursor.moveToFirst();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(db != null) {
                mySQLiteOpenHelper.close();
            }
        }
    }  
    
    /**
     * メモテーブル内の人物以外をすべて読み込みます
     * @param db
     * @return 読み込んだメモの一覧
     */
    public static List<TrnMemoDto> readAllMemoExceptPerson(SQLiteDatabase db) {
        // Returns every non-person row, deleted ones included, ordered by key. A failing query
        // propagates after the cursor is closed.
        Cursor c = null;
        
        List <TrnMemoDto> readData = new ArrayList<TrnMemoDto>();
        
        try {
            String[] colum = { Memo.ROW_PK_TRN_MEMO,
                    Memo.ROW_TYPE, Memo.ROW_LAST_MODIFIED,
                    Memo.ROW_MEMO, Memo.ROW_NAME, Memo.ROW_DELETED };
            String where = Memo.ROW_TYPE + " != ?";
            String[] param = {Integer.toString(5)};
            c = db.query(Memo.TRN_MEMO_TABLE, colum, where, param, null, null, Memo.ROW_PK_TRN_MEMO);
            while (c.moveToNext()) {
                // The cursor indexes follow the order of the colum array: key, type,
                // last_modified, memo, name, deleted.
                readData.add(new TrnMemoDto(c.getLong(0), c.getInt(1), c.getString(2),
                        c.getString(3), c.getString(4), c.getInt(5)));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return readData;
    }

    /**
     * 人物以外のメモ情報をすべて削除します
     * @param db
     */
    public static void deleteAllMemoExceptPerson(SQLiteDatabase db) {
        // A physical delete, not the soft delete of deleteMemo. It removes exactly the set of rows
        // that readAllMemoExceptPerson returns, deleted-flag rows included.
        String where = Memo.ROW_TYPE + " != ?";
        String[] param = {Integer.toString(5)};
        db.delete(Memo.TRN_MEMO_TABLE, where, param);
    }
    
    /**
     * メモ情報をすべて挿入します
     * @param db
     * @param data
     */
    public static void insertAllMemo(SQLiteDatabase db, List<TrnMemoDto> data) {
        // A positional INSERT, so the values must follow the table's column order. Position 6
        // always gets NULL and position 7 gets the deleted flag.
        SQLiteStatement insert = db.compileStatement("INSERT INTO trn_memo values(?,?,?,?,?,?,?)");
        
        try {
        for (TrnMemoDto dto : data) {
            insert.bindLong(1, dto.getPkTrnMemo());
            insert.bindString(2, Integer.toString(dto.getType()));
            insert.bindString(3, dto.getLastModified());
            insert.bindString(4, dto.getMemo());
            String name = dto.getName();
            // bindString does not take null, so a missing name is bound explicitly as NULL.
            if (name != null) {
                insert.bindString(5, name);
            }
            else {
                insert.bindNull(5);
            }
            insert.bindNull(6);
            insert.bindString(7, Integer.toString(dto.getDeleted()));
            
            // Each DTO reuses the same compiled statement; every executeInsert runs with the
            // values just bound.
            insert.executeInsert();
        }
        } finally {
            // The statement is closed even if an insert throws. Rows inserted before the failure
            // remain unless the caller wraps the call in a transaction.
            insert.close();
        }
    }
    
    /**
     * タイプが人物以下のメモをJSON配列として取得する
     * @param db DB
     * @return JSONArray
     */
    public static JSONArray getJSONAllMemo(SQLiteDatabase db) throws JSONException {
        Cursor c = null;
        JSONArray data = new JSONArray();
        int type;

        try {
            String[] colum = { Memo.ROW_PK_TRN_MEMO, Memo.ROW_TYPE,
                               Memo.ROW_LAST_MODIFIED, Memo.ROW_MEMO,
                               Memo.ROW_NAME, Memo.ROW_DELETED };
            // type <= 5 takes person memos and every lower type, ordered by type. Deleted rows are
            // included, so deletions travel with the data.
            String where = Memo.ROW_TYPE + " <= ?";
            String[] param = {Integer.toString(5)};
            c = db.query(Memo.TRN_MEMO_TABLE, colum, where, param,
                            null, null, Memo.ROW_TYPE);
            while (c.moveToNext()) {
                JSONObject obj = new JSONObject ();
                type = c.getInt(1);
                obj.put(Memo.ROW_TYPE, type);
                // For a person memo the name is sent in the pk_trn_memo field. setWebData reverses
                // this by mapping the name back to a key through getPersonId.
                String pkNameStr = (type == 5)
                                    ? c.getString(4) // 個人名より
                                    : c.getString(0);
                // Text fields pass through Common.unicodeEscape; type and deleted are written as
                // plain ints.
                obj.put(Memo.ROW_PK_TRN_MEMO, Common.unicodeEscape(pkNameStr));
                obj.put(Memo.ROW_MEMO, Common.unicodeEscape(c.getString(3)));
                obj.put(Memo.ROW_LAST_MODIFIED, Common.unicodeEscape(c.getString(2)));
                obj.put(Memo.ROW_DELETED, c.getInt(5));
                data.put (obj);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return data;
    }
    
    
    /**
     * jsonのメモを設定。
     * 
     * @param db DB
     * @param data データ
     * @return 0 or ERROR
     */
    public static int setWebData(SQLiteDatabase db, JSONArray data) {
        // A null database or array fails at once with ERROR, before any row is touched.
        if (db == null || data == null) { return ERROR; }
        
        int num = data.length ();
        for (int i = 0; i < num; i++) {
            JSONObject json;
            try {
                json = data.getJSONObject(i);
    
                // メモの更新処理
                int type = json.getInt(Memo.ROW_TYPE);
                // getString also reads a numeric key for non-person rows, which is why it is
                // parsed with Long.parseLong below.
                String pkNameStr = json.getString(Memo.ROW_PK_TRN_MEMO);
                String name = NONE;
                long pkTrnMemo;

                // 個人名の場合、名前から紐づく pk_trn_memo を求める
                if (type == 5) {
                    // Finds the local key for this name, or the next free person key when the name
                    // is new.
                    pkTrnMemo = Memo.getPersonId(db, pkNameStr);
                    name = pkNameStr;
                }
                else { // 個人名以外の場合(名前は空白のままになる)
                    // For other types the incoming key is used as sent, and name stays NONE.
                    pkTrnMemo = Long.parseLong(pkNameStr);
                }
    
                String lastModified = json.getString(Memo.ROW_LAST_MODIFIED);
                String memo = json.getString(Memo.ROW_MEMO);
                int deleted = json.getInt(Memo.ROW_DELETED);
                TrnMemoDto memoDto = new TrnMemoDto(pkTrnMemo, type,
                        lastModified, memo, name, deleted);
                // The existing row is found by type and name for persons, otherwise by type and
                // key. Deleted rows count as existing.
                String recordLastModified = getRecordLastModified(db, type,
                        pkTrnMemo, name);
                // No local row: the incoming row is inserted as it is.
                if (recordLastModified == null) {
                    Memo.insertRecord(db, memoDto);
                }
                else if (recordLastModified.compareTo(lastModified) <= 0) {
                    Memo.updateRecord(db, memoDto);
                }
                // それ以外は更新しない
            }
            catch (JSONException e) {
                // A malformed entry stops the loop with ERROR. Entries before it have already been
                // written.
                return ERROR;
            }
        }
        return 0;
    }

    /**
     * Writes every DTO field. For non-person rows setWebData passes NONE as the name, so these get
     * "".
     */
    private static void insertRecord(SQLiteDatabase db, TrnMemoDto dto) {
        ContentValues cv = new ContentValues();
        cv.put(Memo.ROW_PK_TRN_MEMO, dto.getPkTrnMemo());
        cv.put(Memo.ROW_TYPE, dto.getType());
        cv.put(Memo.ROW_NAME, dto.getName());
        cv.put(Memo.ROW_MEMO, dto.getMemo());
        cv.put(Memo.ROW_LAST_MODIFIED, dto.getLastModified());
        cv.put(Memo.ROW_DELETED, dto.getDeleted());
        db.insert(Memo.TRN_MEMO_TABLE, null, cv);
    }

    /**
     * Changes only memo, last_modified and deleted, and returns the row count, which setWebData
     * ignores. Person rows are matched by type and name and keep their key.
     */
    private static int updateRecord(SQLiteDatabase db, TrnMemoDto dto) {
        ContentValues cv = new ContentValues();
        cv.put(Memo.ROW_MEMO, dto.getMemo());
        cv.put(Memo.ROW_LAST_MODIFIED, dto.getLastModified());
        cv.put(Memo.ROW_DELETED, dto.getDeleted());
        String[] where;
        String whereVar;
        if (dto.getType() == 5) {
            where = new String[]{ Integer.toString(dto.getType()), dto.getName() };
            whereVar = Memo.ROW_TYPE +"=? AND "+ Memo.ROW_NAME + "=?";
        }
        else {
            where = new String[]{ Integer.toString(dto.getType()), Long.toString(dto.getPkTrnMemo()) };
            // Non-person rows have their name cleared, which keeps them in line with insertRecord.
            cv.put(Memo.ROW_NAME, NONE);
            whereVar = Memo.ROW_TYPE +"=? AND "+ Memo.ROW_PK_TRN_MEMO + "=?";
        }
        return db.update(Memo.TRN_MEMO_TABLE, cv, whereVar, where);

    }

    /**
     * Uses the same match rule as updateRecord, so an update after a non-null result hits the same
     * row.
     */
    private static String getRecordLastModified(SQLiteDatabase db, int type,
            long pk, String name) {
        Cursor cursor = null;
        try {
            String[] column = {Memo.ROW_LAST_MODIFIED};
            String where;
            String[] param;
            if (type == 5) {
                param = new String[]{ Integer.toString(type), name };
                where = Memo.ROW_TYPE +"=? AND "+ Memo.ROW_NAME + "=?";
            }
            else {
                param = new String[]{ Integer.toString(type), Long.toString(pk) };
                where = Memo.ROW_TYPE +"=? AND "+ Memo.ROW_PK_TRN_MEMO + "=?";
            }
            cursor = db.query(Memo.TRN_MEMO_TABLE, column, where, param, null, null, null);
            // null means no row exists for this type and key or name. Callers treat that as
            // "insert".
            if (!cursor.moveToFirst()) {
                return null;
            }
            else {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 人の名前からメモのpk_trn_memoを取得します
     * @param context
     * @param name 人物名
     * @return pk_trn_memo
     */
    public static int getPersonId(Context context, String name) {
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = mySQLiteOpenHelper.getReadableDatabase();
            // Opens its own readable database and delegates to the private overload, which may
            // hand out a new key instead of an existing one.
            return getPersonId(db, name);
        } finally {
            if (db != null) {
                mySQLiteOpenHelper.close();
            }
        }
    }
    

    /**
     * 人の名前からメモのpk_trn_memoを取得します。
     * 未登録の場合は人物メモの最大値＋１を返します
     * @param db
     * @return pk_trn_memo
     */
    private static int getPersonId(SQLiteDatabase db, String name) {
        // Soft-deleted person rows are not filtered out, so a deleted person keeps their key and
        // cannot be handed a new one.
        Cursor cursor = null;

        try {
            String[] column = {Memo.ROW_PK_TRN_MEMO};

            String[] param = { Integer.toString(5),
                    Common.toDisplayName(name) };
            String where =  Memo.ROW_TYPE +" = ? AND "
                            + Memo.ROW_NAME + " = ?";

            cursor = db.query(Memo.TRN_MEMO_TABLE,
                    column, where, param, null, null, null);
            // An existing row for the name returns its key.
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
             else {
                // A new name gets the largest person key plus one. For example, person keys 1 and
                // 4 give 5.
                String addSql = "SELECT max(" + Memo.ROW_PK_TRN_MEMO
                                + ") FROM " + Memo.TRN_MEMO_TABLE
                                + " WHERE "
                                + Memo.ROW_TYPE + " = ?";
                param = new String[] { Integer.toString(5) };
                // The first cursor is closed before the variable is reused, so finally only has to
                // close the second.
                cursor.close();
                cursor = db.rawQuery(addSql, param);
                // An aggregate without GROUP BY always returns one row. With no person rows, MAX
                // is NULL, which Android's cursor reads as 0 here, giving 1.
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0) + 1;
                }
                 else {
                    return 1;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * 削除されていないメモの内容を更新日時順に読み込みます
     * @param context
     * @return メモ内容の一覧、エラー時は null
     */
    public static List<String> getMemoContentList(Context context) {
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = mySQLiteOpenHelper.getReadableDatabase();
            String[] colum = {Memo.ROW_MEMO};
            String where = Memo.ROW_DELETED +"=?";
            String[] param = {Integer.toString(Memo.NOT_DELETE)};
            // Sorted by last_modified ascending, so the oldest live memo comes first.
            c = db.query(Memo.TRN_MEMO_TABLE, colum, where, param, null, null, Memo.ROW_LAST_MODIFIED);
            List<String> data = new ArrayList<String>();
            while (c.moveToNext()) {
                // Null memo values are skipped, so the list can be shorter than the number of live
                // rows.
                if (c.getString(0) != null) {
                    data.add(c.getString(0));
                }
            }
            return data;
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
            if(db != null) {
                mySQLiteOpenHelper.close();
            }
        }
        // Reached only after an exception, so null means failure and an empty list means no memos.
        return null;
    }
}
