/*
 * Reads and writes rows of trn_personal_schedule on a SQLiteDatabase that the caller opens and
 * closes. Rows are exchanged either as ContentValues or as a SparseArray keyed by the class's _IDX
 * constants. getAll and getRecord build those arrays, and insertRecord and updateRecord consume
 * them, so the _IDX values are the shared record format. A row is found by its integer primary
 * key, by the personal_schedule_id that setPersonal generates, or by fk_trn_exhibitor. Deletion is
 * either logical (deleted set to DELETE) or a physical row delete.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * トランザクション_個人日程（マイスケジュール）テーブルへのDBアクセス処理を行うクラスを表します。<br>
 * 
 */
public class TrnPersonalSchedule {

    //----------------------------------------//
    // テーブル名
    //----------------------------------------//
    /** テーブル名 */
    public static final String TABLE_TRN_PERSONAL_SCHEDULE = "trn_personal_schedule";

    //----------------------------------------//
    // フィールド
    //----------------------------------------//
    /** pk_trn_personal_schedule */
    private static final String PK_TRN_PERSONAL_SCHEDULE_I = "pk_trn_personal_schedule";
    /** fk_mst_nittei */
    private static final String FK_MST_NITTEI_I = "fk_mst_nittei";
    /** start_time */
    private static final String START_TIME_S = "start_time";
    /** end_time */
    private static final String END_TIME_S = "end_time";
    /** title */
    private static final String TITLE_S = "title";
    /** eventid */
    private static final String EVENTID_S = "eventid";
    /** fk_trn_exhibitor */
    private static final String FK_TRN_EXHIBITOR_I = "fk_trn_exhibitor";
    /** personalScheduleId */
    public static final String PERSONAL_SCHEDULE_ID_S = "personal_schedule_id";
    /** lastModified */
    public static final String LAST_MODIFIED_S = "last_modified";
    /** deleted */
    public static final String DELETED_I = "deleted";

    //----------------------------------------//
    // カラムindex
    //----------------------------------------//
    /** pk_trn_personal_scheduleカラムindex */
    public static final int PK_TRN_PERSONAL_SCHEDULE_I_IDX = 1;
    /** fk_mst_nitteiカラムindex */
    public static final int FK_MST_NITTEI_I_IDX = 2;
    /** start_timeカラムindex */
    public static final int START_TIME_S_IDX = 3;
    /** end_timeカラムindex */
    public static final int END_TIME_S_IDX = 4;
    /** titleカラムindex */
    public static final int TITLE_S_IDX = 5;
    /** eventidカラムindex */
    public static final int EVENTID_S_IDX = 6;
    /** fk_trn_exhibitorカラムindex */
    public static final int FK_TRN_EXHIBITOR_I_IDX = 7;
    /** personalScheduleIdカラムindex */
    public static final int PERSONAL_SCHEDULE_ID_S_IDX = 8;
    /** lastModifiedカラムindex */
    public static final int LAST_MODIFIED_S_IDX = 9;
    /** deletedカラムindex */
    public static final int DELETED_I_IDX = 10;

    //----------------------------------------//
    // その他の定数
    //----------------------------------------//
    // 以下、削除フラグ
    /** 削除済 */
    public static final int DELETE = 1;
    /** 未削除 */
    public static final int NOT_DELETE = 0;

    /**
     * pk_trn_personal_scheduleの、トランザクション_個人日程（マイスケジュール）テーブルからの
     * 取得結果を返します。<br>
     * 
     * @param db データベース
     * @return pk_trn_personal_scheduleとeventidのリスト、またはエラー時はnull
     */
    public static List<IdNameDto> getPkTrnPersonalScheduleList(SQLiteDatabase db) {
        List<IdNameDto> result;
        Cursor cursor;
        // These indexes refer to positions in this query's two-column projection, not to the
        // class-wide _IDX constants.
        final int PK_TRN_PERSONAL_SCHEDULE_IDX = 0;
        final int EVENT_ID_IDX = 1;

        result = null;
        cursor = null;
        try {
            result = new ArrayList<IdNameDto>();
            cursor = db.query(TABLE_TRN_PERSONAL_SCHEDULE
                    ,new String[]{PK_TRN_PERSONAL_SCHEDULE_I, EVENTID_S}
                    ,null, null, null, null, null);

            int pkTrnPersonalSchedule;
            String eventId;
            // Each row becomes an IdNameDto pairing the integer primary key with the eventid text.
            // No ORDER BY is given, so rows come in whatever order SQLite returns.
            while(cursor.moveToNext()) {
                pkTrnPersonalSchedule = cursor.getInt(PK_TRN_PERSONAL_SCHEDULE_IDX);
                eventId = cursor.getString(EVENT_ID_IDX);
                result.add(new IdNameDto(pkTrnPersonalSchedule, eventId));
            }
        }
        catch(SQLiteException ex){
            // Only SQLiteException is caught. Other runtime exceptions, such as the one from a
            // null db, propagate after the finally block runs.
            result = null;
        }
        finally{
            if(cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * pk_trn_personal_scheduleの、トランザクション_個人日程（マイスケジュール）テーブルからの
     * 削除処理を行います。<br>
     * 更新成功時には更新件数が、失敗時は0を返します。<br>
     * 
     * @param db データーベース
     * @param pk_trn_personal_schedule pk_trn_personal_schedule
     * @return 更新件数
     */
    public static int deletePersonal(SQLiteDatabase db, int pk_trn_personal_schedule) {
        int result = 0;

        //探索条件文字列の追加
        StringBuilder wheresb = new StringBuilder();

        // The row is kept and only marked: deleted becomes DELETE (1) and last_modified is
        // refreshed. Readers such as getAll still return it, with the flag set.
        ContentValues cv = new ContentValues();
        cv.put(LAST_MODIFIED_S, Common.getCurrentDateTime());
        cv.put(DELETED_I, DELETE);

        wheresb.append(PK_TRN_PERSONAL_SCHEDULE_I).append("=?");
        // Returns the number of rows updated, which is 0 when no row has this key. Exceptions from
        // update are not caught here.
        result = db.update(TABLE_TRN_PERSONAL_SCHEDULE
                , cv
                , wheresb.toString()
                , new String[]{Integer.toString(pk_trn_personal_schedule)});

        return result;
    }
    
    /**
     * Removes the row itself, unlike deletePersonal, which only sets the deleted flag. Returns the
     * number of rows deleted, 0 when nothing matched.
     */
    public static int deleteRecord(SQLiteDatabase db, int pk_trn_personal_schedule){
        StringBuilder wheresb;

        //探索条件文字列の追加
        wheresb = new StringBuilder();
        wheresb.append(PK_TRN_PERSONAL_SCHEDULE_I).append("=?");

        //Delete文の実行
        return db.delete(TABLE_TRN_PERSONAL_SCHEDULE
                , wheresb.toString()
                , new String[]{Integer.toString(pk_trn_personal_schedule)});
    }

    public static int update(SQLiteDatabase db, ContentValues cv, int pkTrnPersonalSchedule) {
        StringBuilder wheresb;

        // The timestamp is written into the caller's ContentValues, so that object still holds
        // last_modified after the call. Every other key in cv is written as given, and only the
        // row with this primary key is matched.
        cv.put(LAST_MODIFIED_S, Common.getCurrentDateTime());
        //探索条件文字列の追加
        wheresb = new StringBuilder();
        wheresb.append(PK_TRN_PERSONAL_SCHEDULE_I).append("=?");

        //Update文の実行
        return db.update(TABLE_TRN_PERSONAL_SCHEDULE
                , cv
                , wheresb.toString()
                , new String[]{Integer.toString(pkTrnPersonalSchedule)});
    }

    /**
     * トランザクション_個人日程（マイスケジュール）テーブルへの登録処理を行います。<br>
     * 
     * @param db データーベース
     * @param cv 登録する値
     */
    public static void setPersonal(SQLiteDatabase db, ContentValues cv) {
        // personal_schedule_id is the current local time as a 14-digit yyyyMMddHHmmss string, so
        // its resolution is one second. Two calls within the same second produce the same id, and
        // updateRecord would then change both rows, while getRecord returns the first.
        cv.put(PERSONAL_SCHEDULE_ID_S, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        cv.put(LAST_MODIFIED_S, Common.getCurrentDateTime());
        // New rows always start with deleted set to NOT_DELETE. The row ID returned by insert is
        // not passed back to the caller.
        cv.put(DELETED_I, NOT_DELETE);

        //レコードを挿入
        db.insert(TABLE_TRN_PERSONAL_SCHEDULE, null, cv);
    }

    /**
     * トランザクション_個人日程（マイスケジュール）テーブルへのマイスケジュール登録処理を行います。<br>
     * 
     * @param db データーベース
     * @param cv 登録する値
     */
    public static void setExhibitor(SQLiteDatabase db, ContentValues cv) {
        // Unlike setPersonal, no personal_schedule_id is generated here. Rows without one are
        // matched by fk_trn_exhibitor, which is updateRecord's fallback key and getRecord's lookup
        // when its flag is false.
        cv.put(LAST_MODIFIED_S, Common.getCurrentDateTime());
        cv.put(DELETED_I, NOT_DELETE);

        //レコードを挿入
        db.insert(TABLE_TRN_PERSONAL_SCHEDULE, null, cv);
    }

    /**
     * pk_trn_personal_scheduleに対応するfk_trn_exhibitorを取得します。<br>
     * @param db データーベース
     * @param pk_trn_personal_schedule pk_trn_personal_schedule
     * @return 取得したレコードのIDか-1
     */
    public static int getFkTrnExhibitor(SQLiteDatabase db ,int pk_trn_personal_schedule){
        int result = -1;
        Cursor cursor = null;

        try{
            cursor = db.query(TABLE_TRN_PERSONAL_SCHEDULE
                    , new String[]{FK_TRN_EXHIBITOR_I}
                    , PK_TRN_PERSONAL_SCHEDULE_I + "=?"
                    , new String[]{Integer.toString(pk_trn_personal_schedule)}, null, null, null);
            // Only the first matching row is read. There is no catch, so query errors propagate
            // after the cursor is closed in finally.
            if(cursor.moveToFirst()){
                result = cursor.getInt(0);
            }
        }
        finally{
            if(cursor != null) cursor.close();
        }

        //pk_trn_personal_scheduleがレコードない場合、もしくは該当レコードのfk_trn_exhibitorがない場合
        if(result <= 0){
            // A NULL fk_trn_exhibitor reads back as 0 from getInt, so a missing row, 0, NULL and
            // any negative value all become -1. For example, a row whose fk_trn_exhibitor is NULL
            // gives 0, then -1.
            result = -1;
        }
        return result;
    }

    /**
     * fk_trn_exhibitorに対応するpk_trn_personal_scheduleを取得します。<br>
     * @param db データーベース
     * @param fk_trn_exhibitor fk_trn_exhibitor
     * @return 取得したレコードのIDか-1
     */
    public static int getPkTrnPersonal(SQLiteDatabase db ,int fk_trn_exhibitor){
        int result = -1;
        Cursor cursor = null;

        try{
        	cursor = db.query(TABLE_TRN_PERSONAL_SCHEDULE
                    , new String[]{PK_TRN_PERSONAL_SCHEDULE_I}
                    , FK_TRN_EXHIBITOR_I + "=?"
                    , new String[]{Integer.toString(fk_trn_exhibitor)}
                    , null, null, null);
            // If several rows share the exhibitor key, the first row SQLite returns wins, since no
            // ORDER BY is given. With no match the initial -1 is returned. Unlike
            // getFkTrnExhibitor, a stored 0 is returned as is.
            if(cursor.moveToFirst()){
                result = cursor.getInt(0);
            }
        }
        finally{
            if(cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * トランザクション_個人日程（マイスケジュール）テーブルの全レコードを返します。<br>
     * 
     * @param db データーベース
     * @return カラムindexをキーとしたレコードのリスト、またはエラー時はnull
     */
    public static List<SparseArray<String>> getAll(SQLiteDatabase db) {
        Cursor cursor;
        SparseArray<String> item;
        List<SparseArray<String>> result;
        final String ASC = " ASC";
        // Rows come back sorted by primary key, ascending. In the column array that follows, each
        // name's position is the cursor index the loop reads: fk_mst_nittei at 0 through
        // pk_trn_personal_schedule at 9. Reordering that array means changing every getInt and
        // getString index below.
        final String ORDER_BY = PK_TRN_PERSONAL_SCHEDULE_I + ASC;
      //探索条件
        final String[] SELECT_ITEM_COLUMNS = {
            FK_MST_NITTEI_I,
            START_TIME_S,
            END_TIME_S,
            TITLE_S,
            EVENTID_S,
            FK_TRN_EXHIBITOR_I,
            PERSONAL_SCHEDULE_ID_S,
            LAST_MODIFIED_S,
            DELETED_I,
            PK_TRN_PERSONAL_SCHEDULE_I,
        };
        cursor = null;
        try {
            //SQL実行
            cursor = db.query(TABLE_TRN_PERSONAL_SCHEDULE
                    , SELECT_ITEM_COLUMNS
                    , null, null, null, null, ORDER_BY);
            int fkTrnExhibitor;
            result = new ArrayList<SparseArray<String>>();
            // Each row is copied into a SparseArray keyed by the _IDX constants, so consumers read
            // values by column meaning rather than by cursor position. All values are stored as
            // strings.
            while(cursor.moveToNext()) {
                item = new SparseArray<String>();
                // fk_mst_nittei and deleted are read with getInt, so a NULL in either becomes "0"
                // rather than a missing key.
                item.put(FK_MST_NITTEI_I_IDX, Integer.toString(cursor.getInt(0)));
                item.put(START_TIME_S_IDX, cursor.getString(1));
                item.put(END_TIME_S_IDX, cursor.getString(2));
                item.put(TITLE_S_IDX, cursor.getString(3));
                item.put(EVENTID_S_IDX, cursor.getString(4));

                fkTrnExhibitor = cursor.getInt(5);
                // A zero or NULL fk_trn_exhibitor leaves the FK_TRN_EXHIBITOR_I_IDX key absent, so
                // insertRecord later skips that column instead of writing 0.
                if(fkTrnExhibitor != 0 /*fk_trn_exhibitorがある場合*/) {
                    item.put(FK_TRN_EXHIBITOR_I_IDX, Integer.toString(fkTrnExhibitor));
                }
                item.put(PERSONAL_SCHEDULE_ID_S_IDX, cursor.getString(6));
                item.put(LAST_MODIFIED_S_IDX, cursor.getString(7));
                item.put(DELETED_I_IDX, Integer.toString(cursor.getInt(8)));
                // The primary key is read as text from the last projected column. insertRecord
                // does not copy it back.
                item.put(PK_TRN_PERSONAL_SCHEDULE_I_IDX, cursor.getString(9));
                result.add(item);
            }
        }
        catch(Exception ex){
            // Any exception discards the rows gathered so far and returns null.
            result = null;
        }
        finally{
            if(cursor != null) cursor.close();
        }
        return result;
    }
    /**
     * Inserts one row from a SparseArray in the getAll format. The primary key is not among the
     * copied columns, so the new row's key is left to the table. Returns -1 for a null db or a
     * non-numeric integer value, and 0 for a null or empty item. Otherwise it returns the result
     * of insert: the new row ID, or -1.
     */
    public static long insertRecord(SQLiteDatabase db, SparseArray<String> item) {
        long result;
        ContentValues cv;
        // ITEMS_SIZE must equal the length of COLUMNS and of COLUMN_IDXS. The two arrays are
        // parallel: entry i of COLUMN_IDXS is the item key whose value is written to column i of
        // COLUMNS.
        final int ITEMS_SIZE = 9;
        final String[] COLUMNS = {
            FK_MST_NITTEI_I,
            START_TIME_S,
            END_TIME_S,
            TITLE_S,
            EVENTID_S,
            FK_TRN_EXHIBITOR_I,
            PERSONAL_SCHEDULE_ID_S,
            LAST_MODIFIED_S,
            DELETED_I,
        };
        int[] COLUMN_IDXS = {
        	FK_MST_NITTEI_I_IDX,
        	START_TIME_S_IDX,
        	END_TIME_S_IDX,
        	TITLE_S_IDX,
        	EVENTID_S_IDX,
        	FK_TRN_EXHIBITOR_I_IDX,
        	PERSONAL_SCHEDULE_ID_S_IDX,
        	LAST_MODIFIED_S_IDX,
        	DELETED_I_IDX,
        };
        int idx;
        String value;

        result = -1;
        if(db == null) {
            return result;
        }
        if(item == null || item.size() == 0) {
            return 0;
        }
        cv = new ContentValues();
        for(int i = 0; i < ITEMS_SIZE; i++) {
        	idx = COLUMN_IDXS[i];
            value = item.get(idx);
            // A key absent from the item leaves that column out of the insert.
            if(value == null) {
                continue;
            }
            // These columns hold integers, so their strings are parsed. For example, "12" is
            // stored as 12, while "x" aborts the whole insert with -1 and nothing is written.
            if(idx == FK_MST_NITTEI_I_IDX
            || idx == FK_TRN_EXHIBITOR_I_IDX
            || idx == DELETED_I_IDX) {
                try {
                    cv.put(COLUMNS[i], Integer.parseInt(value));
                }
                catch(NumberFormatException ex) {
                    return result;
                }
            }
            else {
                cv.put(COLUMNS[i], value);
            }
        }
        //レコードを挿入してIDを取得
        result = db.insert(TABLE_TRN_PERSONAL_SCHEDULE, null, cv);
        return result;
    }
    /**
     * Updates rows from a SparseArray in the getAll format. It matches on personal_schedule_id
     * when present, otherwise on fk_trn_exhibitor, and returns -1 without touching the table if
     * both are empty. Neither key column is in COLUMNS, so the matched key is never rewritten.
     * last_modified comes from the item, not from the current time as in update(). Returns the
     * number of rows changed, 0 for a null or empty item, or -1 for a null db or a non-numeric
     * integer value.
     */
    public static int updateRecord(SQLiteDatabase db, SparseArray<String> item) {
        int result;
        ContentValues cv;
        String[] wheres;
        StringBuilder wheresb;
        // ITEMS_SIZE is the length of the parallel COLUMNS and COLUMN_IDXS arrays below and must
        // change with them.
        final int ITEMS_SIZE = 7;
        final String[] COLUMNS = {
            FK_MST_NITTEI_I,
            START_TIME_S,
            END_TIME_S,
            TITLE_S,
            EVENTID_S,
            LAST_MODIFIED_S,
            DELETED_I,
        };
        int[] COLUMN_IDXS = {
        	FK_MST_NITTEI_I_IDX,
        	START_TIME_S_IDX,
        	END_TIME_S_IDX,
        	TITLE_S_IDX,
        	EVENTID_S_IDX,
        	LAST_MODIFIED_S_IDX,
        	DELETED_I_IDX,
        };
        int idx;
        String value;

        result = -1;
        if(db == null) {
            return result;
        }
        if(item == null || item.size() == 0) {
            return 0;
        }

        wheres = null;
        wheresb = new StringBuilder();
        // personal_schedule_id takes priority. An item with personal_schedule_id set and
        // fk_trn_exhibitor "5" matches only by personal_schedule_id. With personal_schedule_id
        // empty or absent, the same item matches every row whose fk_trn_exhibitor is 5.
        if(!StringUtils.isEmpty(item.get(PERSONAL_SCHEDULE_ID_S_IDX))) {
            wheresb.append(PERSONAL_SCHEDULE_ID_S).append("=?");
            wheres = new String[]{item.get(PERSONAL_SCHEDULE_ID_S_IDX)};
        }
        else {
            if(StringUtils.isEmpty(item.get(FK_TRN_EXHIBITOR_I_IDX))) {
                return result;
            }
            wheresb.append(FK_TRN_EXHIBITOR_I).append("=?");
            wheres = new String[]{item.get(FK_TRN_EXHIBITOR_I_IDX)};
        }
        cv = new ContentValues();
        for(int i = 0; i < ITEMS_SIZE; i++) {
        	idx = COLUMN_IDXS[i];
            value = item.get(idx);
            if(value == null) {
                continue;
            }
            // Integer columns are parsed as in insertRecord. A parse failure returns -1 before any
            // update is issued.
            if(idx == FK_MST_NITTEI_I_IDX
            || idx == FK_TRN_EXHIBITOR_I_IDX
            || idx == DELETED_I_IDX) {
                try {
                    cv.put(COLUMNS[i], Integer.parseInt(value));
                }
                catch(NumberFormatException ex) {
                    return result;
                }
            }
            else {
                cv.put(COLUMNS[i], value);
            }
        }
        //Update文の実行
        result = db.update(TABLE_TRN_PERSONAL_SCHEDULE
                , cv
                , wheresb.toString()
                , wheres);
        // Every row matching the key is updated, so more than one row can change when several rows
        // share the key value.
        return result;
    }
    /**
     * Reads the first row whose personal_schedule_id (when personalScheduleId is true) or
     * fk_trn_exhibitor equals value, into a SparseArray in the getAll format. Returns null for a
     * null db, an empty value, no match, or any exception. Of cursor positions 5 and 6, only the
     * lookup column is copied, so the result carries exactly that key, and updateRecord given this
     * result matches rows by the same key.
     */
    public static SparseArray<String> getRecord(SQLiteDatabase db, String value, boolean personalScheduleId) {
        Cursor cursor;
        SparseArray<String> result;
        final String[] COLUMNS = {
            FK_MST_NITTEI_I,
            START_TIME_S,
            END_TIME_S,
            TITLE_S,
            EVENTID_S,
            FK_TRN_EXHIBITOR_I,
            PERSONAL_SCHEDULE_ID_S,
            LAST_MODIFIED_S,
            DELETED_I,
        };
        int[] COLUMN_IDXS = {
        	FK_MST_NITTEI_I_IDX,
        	START_TIME_S_IDX,
        	END_TIME_S_IDX,
        	TITLE_S_IDX,
        	EVENTID_S_IDX,
        	LAST_MODIFIED_S_IDX,
        	DELETED_I_IDX,
        };
        // COLUMN_IDXSの各項目に対応するCOLUMNS内の位置
        final int[] CURSOR_IDXS = {0, 1, 2, 3, 4, 7, 8};
        final String[] LOOKUP_COLUMNS;
        String idEx;
        cursor = null;
        result = null;
        if(db == null || StringUtils.isEmpty(value)) {
            return result;
        }
        try {
            idEx = null;
            // Both branches build the same single-placeholder condition; only the column differs.
            if(personalScheduleId) {
            	LOOKUP_COLUMNS = new String[] {PERSONAL_SCHEDULE_ID_S};
                idEx = LOOKUP_COLUMNS[0] + "=?";
            }
            else {
            	LOOKUP_COLUMNS = new String[] {FK_TRN_EXHIBITOR_I};
                idEx = LOOKUP_COLUMNS[0] + "=?";
            }

            int columnIndexNo;
            String elementValue;
            String[] selectionArgs = new String[]{value};

            //SQL実行
            cursor = db.query(TABLE_TRN_PERSONAL_SCHEDULE, COLUMNS, idEx, selectionArgs, null, null, null);
            if(cursor.moveToFirst()) {
                result = new SparseArray<String>();
                if(personalScheduleId) {
                    result.put(PERSONAL_SCHEDULE_ID_S_IDX, cursor.getString(6));
                }
                else {
                    // The exhibitor key is read with getInt, so it is stored as a plain integer
                    // string.
                    result.put(FK_TRN_EXHIBITOR_I_IDX, Integer.toString(cursor.getInt(5)));
                }
                // COLUMN_IDXS and CURSOR_IDXS are walked together. For example, at i = 5 the key
                // LAST_MODIFIED_S_IDX (9) is read from cursor position CURSOR_IDXS[5] = 7, which
                // is last_modified in COLUMNS. Positions 5 and 6 never appear, because the lookup
                // branch above already handled them.
                for(int i = 0; i < COLUMN_IDXS.length; i++) {
                	columnIndexNo = COLUMN_IDXS[i];
                	// fk_mst_nittei and deleted are always present, with NULL read as "0". Text
                	// columns are stored only when non-empty, so an empty title leaves its key
                	// absent, and updateRecord given this result leaves that column unchanged.
                	if(columnIndexNo == FK_MST_NITTEI_I_IDX
                            || columnIndexNo == DELETED_I_IDX) {
                    	result.put(columnIndexNo, Integer.toString(cursor.getInt(CURSOR_IDXS[i])));
                        continue;
                    }
                    elementValue = cursor.getString(CURSOR_IDXS[i]);
                    if(!StringUtils.isEmpty(elementValue)) {
                            result.put(columnIndexNo, elementValue);
                    }
                }
            }
        }
        catch(Exception ex){
            result = null;
        }
        finally{
            if(cursor != null) cursor.close();
        }
        return result;
    }
}
