/*
 * Keeps one read status per endai number in the trn_endai_read table, holding the status and a
 * last-modified string. Context-based methods open a MySQLiteOpenHelper, hand the SQLiteDatabase
 * to a db-based method, and close the helper in finally only if a database was obtained. A status
 * write goes through setStatus, which reads the current value first, then updateStatus, which
 * updates the row or inserts one when none exists. getJSONAll exports rows as JSON, and setWebData
 * merges JSON in the same shape back, keeping whichever side has the later last_modified string.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.TrnEndaiReadDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 読了フラグ情報アクセスクラス
 */
public class ReadStatus {

    /** 対応テーブル */
    public static final String TRN_ENDAI_READ_TABLE = "trn_endai_read";
    /** テーブル列名 演題No */
    public static final String ROW_FK_TRN_ENDAI = "fk_trn_endai";
    /** テーブル列名 読了フラグ */
    public static final String ROW_STATUS = "status";
    /** テーブル列名 更新時刻 */
    public static final String ROW_LAST_MODIFIED = "last_modified";

    /** 状態 : 未読 */
    public static final int STATUS_NOT_READ_YET = 0;
    /** 状態 : 既読 */
    public static final int STATUS_READ = 1;
    /** 状態 : 未読-後で確認する */
    public static final int STATUS_READ_LATER = 2;
    /** 状態 : 未読-既読としない */
    public static final int STATUS_DONT_READ = 3;
    /** 状態 最大値 */
    public static final int STATUS_MAX = 4;

    /** DB操作成否の状態 : 成功 */
    private static final int OK = 0;
    /** DB操作成否の状態 : 失敗 */
    public static final int ERROR = -1;


    /**
     * 指定した演題の読了フラグを取得。
     * @param ctx コンテキスト
     * @param endaiNo 演題No
     * @return 成功：読了フラグを返却。失敗：0を返却。
     */
    public static int getEndaiReadStatus(Context ctx,int endaiNo){
        // helper and db start null so that finally can tell whether getReadableDatabase returned
        // before deciding to close the helper.
        MySQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        int status = OK;

        try{
            helper = new MySQLiteOpenHelper(ctx);
            db = helper.getReadableDatabase();

            // readStatus gives 0 when no row exists and ERROR (-1) when any exception occurs.
            status = readStatus(endaiNo, db);
        }catch(SQLiteException e){
            /* DBエラーだったとき */
            status = OK;
        }finally{
            if (db != null){
                helper.close();
            }
        }

        // A read failure of -1 becomes 0, so callers only ever see a status value and cannot tell
        // a failure from an unread endai.
        if (status == ERROR){
            status = OK;
        }

        return status;
    }

    /**
     * 指定した演題の読了フラグを更新
     * @param ctx コンテキスト
     * @param endaiNo 演題No
     * @param status 読了フラグ
     */
    public static void setEndaiReadStatus(Context ctx,int endaiNo,int status){
        /* ステータスが、0から3の範囲内の場合のみ処理 */
        if (!(status < OK) && (STATUS_MAX > status)){
            // The range check has already passed here, and forceUpdate false means writing the
            // status the row already holds does nothing.
            setEndaiReadStatus(ctx, endaiNo, status, false);
        }
    }

    /**
     * 読み後で確認するの読了フラグデータを取得
     * @param ctx コンテキスト
     * @return 成功：データ件数。失敗：-1を返却
     */
    public static int getReadLaterCount(Context ctx){
        // A null context returns -1 rather than throwing.
        if (ctx == null){
            return ERROR;
        }

        MySQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        try{
            helper = new MySQLiteOpenHelper(ctx);
            db = helper.getReadableDatabase();
            return getReadLaterCount(db);
        }catch(Exception e){
            // Any exception while opening or counting, not only SQLiteException, gives -1.
            return ERROR;
        }finally{
            if (db != null){
                helper.close();
            }
        }
    }

    /**
     * 読み後で確認するの読了フラグデータを取得
     * @param db SQLiteDatabaseオブジェクト
     * @return 成功：データ件数。失敗：-1を返却
     */
    public static int getReadLaterCount(SQLiteDatabase db){
        if (db == null){
            return ERROR;
        }

        return getReadStatusCount(db,STATUS_READ_LATER);
    }

    /**
     * 指定した演題の読了フラグを更新
     * @param ctx コンテキスト
     * @param endaiNo 演題No
     * @param status 読了フラグ
     * @param forceUpdate 既読で同じ状態の場合も更新するか
     */
    public static void setEndaiReadStatus(Context ctx,int endaiNo,int status,boolean forceUpdate){
        /* ステータスが、0から3の範囲内の場合のみ処理 */
        if(status < OK || STATUS_MAX <= status){
            // Out-of-range values such as -1 or STATUS_MAX (4) are dropped silently, before any
            // database is opened.
            return;
        }

        MySQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;

        try{
            helper = new MySQLiteOpenHelper(ctx);
            // A writable database is needed because setStatus may update or insert.
            db = helper.getWritableDatabase();

            // A SQLiteException from opening or writing is swallowed, so the caller gets no sign
            // that the write failed.
            setStatus(db, endaiNo, status, forceUpdate);
        }catch(SQLiteException e){
            /* DBエラーだったとき */
            return;
        }finally{
            if (db != null){
                helper.close();
            }
        }
    }

    /**
     * 既読の読了フラグデータを取得
     * @param db SQLiteDatabaseオブジェクト
     * @return 成功：データ件数。失敗：-1を返却
     */
    public static int getAlreadyReadCount(SQLiteDatabase db){
        if (db == null){
            return ERROR;
        }

        return getReadStatusCount(db,STATUS_READ);
    }

    /**
     * 指定したセッション内の読了フラグを取得
     * @param ctx コンテキスト
     * @param sessionID セッションID
     * @return 指定したセッション内の読了フラグ配列。データなし・エラーの場合はnull
     */
    public static int[] getEndaiReadStatusInSession(Context ctx,int sessionID){
        // The LEFT OUTER JOIN returns one row for each trn_endai in the session even when it has
        // no read row, and the status column is then null.
        final String sql ="SELECT trn_endai_read.status FROM trn_endai LEFT OUTER JOIN trn_endai_read ON trn_endai.pk_trn_endai = trn_endai_read.fk_trn_endai WHERE fk_trn_session = ? ORDER BY pk_trn_endai";

        MySQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try{
            helper = new MySQLiteOpenHelper(ctx);
            db = helper.getReadableDatabase();
            c = db.rawQuery(sql, new String[]{Integer.toString(sessionID)});
            // A session with no endai returns null rather than an empty array.
            int size = c.getCount();
            if (size == 0){
                return null;
            }

            int[] status = new int[size];
            // Positions follow ORDER BY pk_trn_endai, so status[i] belongs to the session's i-th
            // endai in key order.
            for (int i=0;c.moveToNext();i++) {
                status[i] = c.getInt(0);
                // Negative stored values are clamped to 0.
                if (status[i] < OK){
                    status[i] = OK;
                }
            }

            return status;
        }catch(SQLiteException e){
            /* DBエラーだったとき */
            return null;
        }finally{
            if (c != null){
                c.close();
            }
            if (db != null){
                helper.close();
            }
        }
    }

    /**
     * 指定した演題の読了フラグを取得
     * @param endaiNo 演題No
     * @param db SQLiteDatabaseオブジェクト
     * @return 成功：読了フラグを返却。失敗：-1を返却
     */
    public static int readStatus(int endaiNo,SQLiteDatabase db){
        String[] column = { ROW_STATUS };
        String[] where = { Integer.toString(endaiNo) };

        Cursor c = null;
        try{
            int status;
            // If several rows match, only the first one is read.
            c = db.query(TRN_ENDAI_READ_TABLE, column, ROW_FK_TRN_ENDAI + "=?", where, null, null, null);

            // A missing row returns 0, the same value as STATUS_NOT_READ_YET, so a missing row and
            // an explicit unread look the same.
            if (c.moveToFirst() != true){
                return OK;
            }else{
                status = c.getInt(0);
            }

            return status;
        }catch(Exception e){
            // -1 is the failure signal that setStatus checks before writing.
            return ERROR;
        }finally{
            if (c != null){
                c.close();
            }
        }
    }

    /**
     * 読了フラグデータを更新する。<br>
     * 本メソッドは更新用ですが、<br>
     * データが存在しなかった場合は登録を行う。
     * @param db SQLiteDatabaseオブジェクト
     * @param endaiNo 演題No
     * @param status 更新する読了フラグ
     */
    private static void setStatus(SQLiteDatabase db,int endaiNo,int status,boolean forceUpdate){
        int result;
        // The current value is read first so that an unchanged status does not rewrite
        // last_modified.
        result = readStatus(endaiNo, db);
        if (result == ERROR){
            return;
        }

        // For example, stored 0 and new 1 updates; stored 1 and new 1 with forceUpdate refreshes
        // the timestamp; stored 2 and new 2 writes nothing even with forceUpdate. Setting 0 on an
        // endai with no row also writes nothing, because the missing row already reads as 0.
        if (result != status){
            updateStatus(db, endaiNo, status);
        }else if ((status == STATUS_READ) && forceUpdate){
            updateStatus(db, endaiNo, status);
        }
    }

    /**
     * 読了フラグを更新する
     * @param db SQLiteDatabaseオブジェクト
     * @param endaiNo 演題No
     * @param status 更新する読了フラグ
     */
    private static void updateStatus(SQLiteDatabase db,int endaiNo,int status){
        /* 更新する情報を格納 */
        ContentValues value = new ContentValues();
        // Every local change is stamped with the current time, and setWebData later compares these
        // strings.
        value.put(ROW_LAST_MODIFIED,Common.getCurrentDateTime());
        value.put(ROW_STATUS, status);

        /* 更新 */
        int n;
        n = db.update(TRN_ENDAI_READ_TABLE, value, ROW_FK_TRN_ENDAI + " = ?", new String[]{Integer.toString(endaiNo)});

        /* データが存在しなかった場合は挿入 */
        if (n == 0){
            // The key column is added only on the insert path; status and last_modified are
            // already in value.
            value.put(ROW_FK_TRN_ENDAI, endaiNo);
            db.insert(TRN_ENDAI_READ_TABLE, null, value);
        }

    }

    /**
     * 指定した読了フラグが入っているデータ件数を取得
     * @param db SQLiteDatabaseオブジェクト
     * @param status 読了フラグ
     * @return 成功：読了データ件数。失敗：-1を返却
     */
    private static int getReadStatusCount(SQLiteDatabase db,int status){

        // A request for status 0 returns 0 without querying, since unread endai may have no row at
        // all.
        if (status == STATUS_NOT_READ_YET){
            return OK;
        }

        final String sql = "SELECT COUNT(*) FROM " + TRN_ENDAI_READ_TABLE + " WHERE " + ROW_STATUS + "=?";
        Cursor c = null;
        try{
            int result;
            c = db.rawQuery(sql, new String[]{Integer.toString(status)});

            // COUNT(*) yields a row; the 0 branch is only a guard.
            if (c.moveToFirst() != true){
                return OK;
            }else{
                result = c.getInt(0);
            }

            return result;
        }catch(SQLiteException e){
            // Only SQLiteException is caught and mapped to -1; other exceptions propagate.
            return ERROR;
        }finally{
            if (c != null){
                c.close();
            }
        }
    }

    /**
     * 全レコードを取得します。
     * @param db SQLiteDatabase オブジェクト。
     * @return 全レコードのリスト。<code>db</code>が<code>null</code>の場合は <code>null</code>
     */
    public static List<TrnEndaiReadDto> readAll(SQLiteDatabase db) {
        if (db == null) {
            return null;
        }

        List<TrnEndaiReadDto> dtos = new ArrayList<>();

        String[] column = new String[] {ROW_FK_TRN_ENDAI, ROW_STATUS, ROW_LAST_MODIFIED};

        Cursor c = null;
        try {
            // With no selection and no ordering, every row comes back in whatever order SQLite
            // chooses.
            c = db.query(TRN_ENDAI_READ_TABLE, column, null, null, null, null, null);

            while (c.moveToNext()) {
                // Columns are read by position, matching the column array: key, status,
                // last_modified.
                dtos.add(new TrnEndaiReadDto(c.getInt(0), c.getInt(1), c.getString(2)));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return dtos;
    }

    /**
     * レコードを削除します。
     * @param db SQLiteDatabase オブジェクト。
     * @param endaiNo 削除対象の endaiNo。
     */
    public static void deleteRecord(SQLiteDatabase db, int endaiNo) {
        if (db != null) {
            db.delete(TRN_ENDAI_READ_TABLE, ROW_FK_TRN_ENDAI + "=?", new String[] {Integer.toString(endaiNo)});
        }
    }

    /**
     * Exports every row ordered by fk_trn_endai as objects keyed endai_no, status and
     * last_modified, the keys setWebData reads back; db must not be null.
     */
    public static JSONArray getJSONAll(SQLiteDatabase db) throws JSONException {
        JSONArray array = new JSONArray();
        Cursor c = null;
        try {
            c = db.query(TRN_ENDAI_READ_TABLE,
                    new String[] {ROW_FK_TRN_ENDAI, ROW_STATUS, ROW_LAST_MODIFIED},
                    null, null, null, null, ROW_FK_TRN_ENDAI);
            JSONObject obj;
            while (c.moveToNext()) {
                obj = new JSONObject();
                obj.put("endai_no",         c.getInt(0));
                obj.put("status",           c.getInt(1));
                // last_modified goes through Common.unicodeEscape before it is exported.
                obj.put("last_modified",    Common.unicodeEscape(c.getString(2)));

                array.put(obj);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return array;
    }

    /**
     * Returns 0 after processing every entry, or -1 for a null argument or a malformed entry.
     */
    public static int setWebData(SQLiteDatabase db, JSONArray reads) {
        if (db == null || reads == null) {
            return -1;
        }

        int length = reads.length();
        JSONObject obj;
        int endaiNo;
        int status;
        TrnEndaiReadDto dto;
        String lastModified;
        String dbLastModified;
        for (int i=0;i<length;i++) {
            try {
                obj = reads.getJSONObject(i);
                endaiNo = obj.getInt("endai_no");
                lastModified = obj.getString("last_modified");
                status = obj.getInt("status");
                dto = new TrnEndaiReadDto(endaiNo, status, lastModified);

                // null here means no local row exists for this endai.
                dbLastModified = getRecordLastModified(db, endaiNo);
                if (dbLastModified == null) {
                    insertRecord(db, dto);
                } else if (dbLastModified.compareTo(lastModified) <= 0) {
                    updateRecord(db, dto);
                }
            } catch (JSONException e) {
                // A malformed entry stops the loop, but entries before it stay written because no
                // transaction wraps the loop.
                return -1;
            }
        }

        return 0;
    }


    /**
     * The incoming last_modified is stored as is, not the current time, so later merges compare
     * against the remote timestamp.
     */
    private static void insertRecord(SQLiteDatabase db, TrnEndaiReadDto dto) {
        ContentValues conVal = new ContentValues();
        conVal.put(ROW_FK_TRN_ENDAI,        dto.getFkTrnEndai());
        conVal.put(ROW_STATUS,              dto.getStatus());
        conVal.put(ROW_LAST_MODIFIED,       dto.getLastModified());
        db.insert(TRN_ENDAI_READ_TABLE, null, conVal);
    }

    /**
     * Returns the number of rows updated, which setWebData ignores.
     */
    private static int updateRecord(SQLiteDatabase db, TrnEndaiReadDto dto) {
        ContentValues conVal = new ContentValues();
        conVal.put(ROW_STATUS, dto.getStatus());
        conVal.put(ROW_LAST_MODIFIED, dto.getLastModified());
        return db.update(TRN_ENDAI_READ_TABLE, conVal, ROW_FK_TRN_ENDAI + "=?",
                new String[] {Integer.toString(dto.getFkTrnEndai())});
    }

    /**
     * Returns null only when no row matches, which lets setWebData choose insert over update.
     */
    private static String getRecordLastModified(SQLiteDatabase db, int endaiNo) {
        Cursor c = null;
        try {
            c = db.query(TRN_ENDAI_READ_TABLE,
                    new String[] {ROW_LAST_MODIFIED}, ROW_FK_TRN_ENDAI + "=?",
                    new String[] {Integer.toString(endaiNo)}, null, null, null);
            if (c.moveToFirst()) {
                return c.getString(0);
            } else {
                return null;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
