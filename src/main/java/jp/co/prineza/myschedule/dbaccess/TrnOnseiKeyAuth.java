/*
 * Reads and writes the single key column of the trn_onsei_key_auth table. The Context overloads
 * build their own MySQLiteOpenHelper, open the database, and close the helper in finally, turning
 * any exception into an empty string or -1. The SQLiteDatabase overloads work on a handle the
 * caller opened and leave closing it to the caller. The Context insert only checks its arguments
 * and opens a writable database before delegating to the SQLiteDatabase insert, so both inserts
 * share one path.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.collection.SparseArrayCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * トランザクション_音声キー認証テーブルへのDBアクセス処理を行うクラスを表します。<br>
 * 
 */
public class TrnOnseiKeyAuth {

    //----------------------------------------//
    // テーブル名
    //----------------------------------------//
    /** テーブル名 */
    public static final String TABLE = "trn_onsei_key_auth";

    //----------------------------------------//
    // フィールド
    //----------------------------------------//
    /** pk_trn_onsei_key_auth */
    public static final String PK_TRN_ONSEI_KEY_AUTH_S = "pk_trn_onsei_key_auth";

    //----------------------------------------//
    // カラムindex
    //----------------------------------------//
    /** pk_trn_onsei_key_authカラムindex */
    public static final int PK_TRN_ONSEI_KEY_AUTH_S_KEY = 2;

    public static final String PK_TRN_ONSEI_KEY_AUTH_PATTERN = "yyyyMMdd";
    public static final String SKIP_RECORD = "skip";

    /**
     * 引数で指定されたpk_trn_onsei_key_authの、トランザクション_音声キー認証テーブルからの
     * 取得結果を返します。<br>
     * 
     * @param context コンテキスト
     * @param pkTrnOnseiKeyAuth pk_trn_onsei_key_auth
     * @return 取得結果の文字列、またはエラー時は空文字
     */
    public static String getPkTrnOnseiKeyAuth(Context context, String pkTrnOnseiKeyAuth) {
        //結果の宣言
        String result = "";

        //DBアクセスクラス宣言
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;

        // The helper is created before the try, so it exists even when opening the database
        // throws; db stays null in that case.
        try {
            //DBオブジェクト取得
            db = helper.getReadableDatabase();

            //SQL文作成
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * ")
            .append("FROM ").append(TABLE).append(" ")
            .append("WHERE ").append(PK_TRN_ONSEI_KEY_AUTH_S).append("=?");

            //SQL実行
            result = MyDbAccess.search(db, sql.toString(), new String[]{pkTrnOnseiKeyAuth});
        }
        catch(Exception ex){
            // Any failure, including a failed open, is returned as an empty string rather than
            // thrown.
            result = "";
        }
        finally{
            // Closing the helper also closes the database it opened. It is skipped when opening
            // failed, because db is then still null.
            if(db != null) helper.close();
        }
        return result;
    }

    /**
     * 追加IDのpk_trn_onsei_key_authの、トランザクション_音声キー認証テーブルへの登録処理を
     * 行います。<br>
     * 成功時にはIDを、失敗時は-1を返します。<br>
     * 
     * @param context コンテキスト
     * @param pkTrnOnseiKeyAuth pk_trn_onsei_key_auth
     * @return 登録したレコードのIDか-1
     */
    public static long insertPkTrnOnseiKeyAuth(Context context, String pkTrnOnseiKeyAuth) {
        //結果の宣言
        long result = -1;

        //パラメーターチェック
        if(context == null || StringUtils.isEmpty(pkTrnOnseiKeyAuth)){
            // A null context or an empty key returns -1 before any helper is created, so no
            // database is opened.
            return result;
        }

        //DBアクセスクラス宣言
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;

        try {
            //DBオブジェクト取得
            db = helper.getWritableDatabase();
            // The key is checked again in the overload, which owns the conflict handling.
            result = insertPkTrnOnseiKeyAuth(db, pkTrnOnseiKeyAuth);
        }
        catch(Exception ex){
            // Exceptions from opening or inserting become -1, the same value the overload returns
            // for a rejected or ignored insert.
            result = -1;
        }
        finally{
            if(db != null) helper.close();
        }
        return result;
    }

    /**
     * 追加IDのpk_trn_onsei_key_authの、トランザクション_音声キー認証テーブルへの登録処理を
     * 行います。<br>
     * 成功時にはIDを、失敗時は-1を返します。<br>
     * 
     * @param db データーベース
     * @param pkTrnOnseiKeyAuth pk_trn_onsei_key_auth
     * @return 登録したレコードのIDか-1
     */
    public static long insertPkTrnOnseiKeyAuth(SQLiteDatabase db, String pkTrnOnseiKeyAuth) {
        //結果の宣言
        long result = -1;

        //パラメーターチェック
        if(db == null || StringUtils.isEmpty(pkTrnOnseiKeyAuth)){
            // A null handle or empty key returns -1 without touching the table.
            return result;
        }

        ContentValues values = new ContentValues();

        //登録値追加
        values.put(PK_TRN_ONSEI_KEY_AUTH_S, pkTrnOnseiKeyAuth);

        //レコードを挿入してIDを取得
        result = db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);

        // The result is the new row ID. It is -1 when the insert failed, or when CONFLICT_IGNORE
        // skipped a row that collided with an existing one under a table constraint, so callers
        // cannot tell these cases apart.
        return result;
    }

    /**
     * pk_trn_onsei_key_authの、トランザクション_音声キー認証テーブルからの取得処理を行います。<br>
     * 
     * @param db データーベース
     * @return pk_trn_onsei_key_authのリスト、またはエラー時はnull
     */
    public static List<String> getPkTrnOnseiKeyAuthList(SQLiteDatabase db) {
        //結果の宣言
        List<String> result = null;
        List<SparseArrayCompat<String>> results = null;

        try {
            //SQL文作成
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * ")
            .append("FROM ").append(TABLE);

            //SQL実行
            int[] indexes = {PK_TRN_ONSEI_KEY_AUTH_S_KEY};
            // PK_TRN_ONSEI_KEY_AUTH_S_KEY is the only index passed to MyDbAccess.search, and the
            // loop below reads each returned SparseArrayCompat by that same key.
            results = MyDbAccess.search(db, sql.toString(), null, indexes);
            result = new ArrayList<String>();
            for(SparseArrayCompat<String> item : results){
                result.add(item.get(PK_TRN_ONSEI_KEY_AUTH_S_KEY));
            }
        }
        catch(Exception ex){
            // Any exception discards the rows gathered so far and returns null, so callers must
            // handle null separately from an empty list. The database is not closed here; the
            // caller owns it.
            result = null;
        }
        return result;
    }

}
