/*
 * Keeps the logged-in user ID in the sys_login table. Row key "1" holds the userid, and the
 * presence of a row with key "2" is what isMember reports. Every public method obtains the shared
 * CommonDBHelper, opens the database, runs its query or write, and closes the cursor and database
 * in finally. setUserId writes row "1" first, then either deletes row "2" when the new ID is empty
 * or inserts it when asked, so clearUserId also removes row "2".
 */
package jp.co.prineza.myschedule.commondb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * ログイン情報のヘルパークラス
 */
public class SysLogin {
    private static final String USERID = "userid";

    public static final String GUEST_USERID = "0";
    private static final String TABLE_SYS_LOGIN = "sys_login";
    private static final String PK_SYS_LOGIN = "pk_sys_login";
    /**
     * Key value of the second row, matched as a string by isMember and deleteSecondRecoed;
     * addSecondRecord writes the same key as the integer 2.
     */
    public static final String DATA_UPDATE_USERID = "2";

    public static boolean isMember(Context context) {
        CommonDBHelper helper = CommonDBHelper.getInstance(context);
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = helper.getReadableDB();
            c = db.query(SysLogin.TABLE_SYS_LOGIN, new String[]{SysLogin.USERID},
                    SysLogin.PK_SYS_LOGIN + "=?", new String[]{DATA_UPDATE_USERID}, null, null, null);
            // True only when row "2" exists; the selected userid value is never read.
            return c.moveToFirst();
        } catch (Exception e) {
            // Any failure, such as a missing table, is reported as false rather than thrown.
            return false;
        } finally {
            if (c != null)
                c.close();

            // The helper closes the database, and only when opening it succeeded.
            if (db != null)
                helper.closeDB();
        }

    }

    /**
     * ログインユーザー情報の有無を確認します。
     * @param context
     * @return ユーザー情報があれば{@code true}
     */
    public static boolean hasUserId(Context context) {
        String userId = SysLogin.getUserId(context);

        return !StringUtils.isEmpty(userId);
    }

    /**
     * ユーザーIDを取得します。
     * @param context
     * @return ユーザーID
     */
    public static String getUserId(Context context) {
        String result = null;
        CommonDBHelper helper = CommonDBHelper.getInstance(context);
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = helper.getReadableDB();
            c = db.query(SysLogin.TABLE_SYS_LOGIN, new String[]{SysLogin.USERID},
                    SysLogin.PK_SYS_LOGIN + "=?", new String[]{"1"}, null, null, null);
            if (c.moveToFirst()) {
                result = c.getString(0);
            } else {
                // A missing row "1" gives "", which is distinct from the null returned on an
                // exception.
                result = "";
            }
        } catch (Exception e) {
            // The finally block still runs after this return, so the cursor and database are
            // closed.
            return null;
        } finally {
            if (c != null)
                c.close();

            if (db != null)
                helper.closeDB();
        }
        return result;
    }

    /**
     * ユーザーIDをクリアします。
     * @param context
     * @return 失敗時は-1。成功時は1。
     */
    public static int clearUserId(Context context) {
        return SysLogin.setUserId(context, "");
    }
    
    /**
     * ユーザーIDを設定します。
     * @param context
     * @param userId
     * @return 失敗時は-1。成功時は1。
     */
    public static int setUserId(Context context, String userId) {
    	return setUserId(context, userId, false);
    }
    
    /**
     * ユーザーIDを設定します。
     * @param context
     * @param userId
     * @param createSecondRecord
     * @return 失敗時は-1。成功時は1。
     */
    public static int setUserId(Context context, String userId, boolean createSecondRecord) {
    	int result = -1;
        CommonDBHelper helper = CommonDBHelper.getInstance(context);
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDB();
            // Row "1" is updated before row "2" is touched; a SQLiteException here skips the
            // second-row step and yields -1.
            SysLogin.setUserId(db, userId);
            // なくなる場合は、新規登録登録データも削除
        	if(StringUtils.isEmpty(userId)){
                SysLogin.deleteSecondRecoed(db);
        	} else if (createSecondRecord) {
        		SysLogin.addSecondRecord(db);
        	}
        	result = 1;
        } catch (SQLiteException e) {
            result = -1;
        } finally {
            if (db != null)
                helper.closeDB();
        }
        return result;
    }

    /**
     * ユーザーIDを設定します。
     * @param db
     * @param userId
     * @return 更新したレコード数。失敗時は-1。
     */
    private static int setUserId(SQLiteDatabase db, String userId) {
        ContentValues values = new ContentValues();
        // Null is stored as "", so getUserId reads back "" for a cleared ID.
        values.put(SysLogin.USERID, userId==null?"":userId);
        int updated = db.update(SysLogin.TABLE_SYS_LOGIN, values,
                SysLogin.PK_SYS_LOGIN + "=?", new String[]{"1"});
        // Any negative count is normalised to -1.
        if (updated < 0) updated = -1;
        return updated;
    }
    
    /**
     * ２レコード目に新規データを登録します。
     * @param db
     * @return 挿入された行IDが返され、挿入されなかった場合は -1 が返されます。
     */
    private static long addSecondRecord(SQLiteDatabase db) {
    	long result = -1;
        ContentValues values = new ContentValues();
        values.put(SysLogin.PK_SYS_LOGIN, 2);
        values.put(SysLogin.USERID, "");
        // CONFLICT_REPLACE overwrites an existing row "2" instead of failing, so repeated calls
        // keep a single second row with an empty userid.
        result = db.insertWithOnConflict(SysLogin.TABLE_SYS_LOGIN, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if ( result < 0 ) {
        	result = -1;
        }
        return result;
    }
    
    /**
     * ２レコード目を削除します。
     * @param db
     * @return 削除したレコード数
     */
    private static int deleteSecondRecoed(SQLiteDatabase db) {
        // Returns 0 when no second row exists.
        int result = db.delete(SysLogin.TABLE_SYS_LOGIN, SysLogin.PK_SYS_LOGIN + "=?", new String[] {DATA_UPDATE_USERID});
        return result;
    }
}
