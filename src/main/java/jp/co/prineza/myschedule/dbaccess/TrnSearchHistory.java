/*
 * Keeps a history of search keywords in trn_search_history, each stamped with a last_modified
 * time. Every method builds its own MySQLiteOpenHelper from the given Context and closes it in
 * finally. None of them catches exceptions, so SQLite errors reach the caller.
 * insertOrUpdateKeyword writes a keyword with a fresh timestamp, and getKeywords uses that
 * timestamp to list the newest keywords first.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * トランザクション_検索履歴テーブルへのDBアクセス処理を行うクラスを表します。<br>
 * 
 */
public class TrnSearchHistory {

    //----------------------------------------//
    // テーブル名
    //----------------------------------------//
    /** テーブル名 */
    public static final String TABLE = "trn_search_history";


    //----------------------------------------//
    // フィールド
    //----------------------------------------//
    /** keyword */
    public static final String KEYWORD = "keyword";
    /** last_modified */
    public static final String LAST_MODIFIED = "last_modified";

    /**
     * キーワードを取得します。
     * @param context コンテキスト
     * @param keyword keyword
     * @return 部分一致するキーワードの更新日時降順リスト
     * @throws SQLiteException SQLite用例外
     */
    public static List<String> getKeywords(Context context, CharSequence keyword) throws SQLiteException {
        // DBアクセスクラス宣言
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;

        List<String> list = null;

        Cursor cursor = null;
        try {
            // DBオブジェクト取得
            db = helper.getReadableDatabase();

            list = new ArrayList<String>();
            // Only the keyword column is read.
            final String[] COLUMNS = new String[] {KEYWORD};
            // An empty or null keyword drops the WHERE clause and returns every keyword. Otherwise
            // the text is wrapped in % for a substring match, so "ab" becomes "%ab%" and matches
            // "cab". The text is bound as a parameter, but a % or _ inside it still acts as a LIKE
            // wildcard, and SQLite's LIKE ignores ASCII case by default.
            final String SELECTION = StringUtils.isEmpty(keyword) ? null : COLUMNS[0] + " LIKE ?";
            final String[] SELECTION_ARGS = StringUtils.isEmpty(keyword) ? null : new String[] {"%" + keyword + "%"};
            final String ORDER_BY = LAST_MODIFIED + " DESC";
            cursor = db.
            		query(TABLE, COLUMNS, SELECTION, SELECTION_ARGS , null ,null, ORDER_BY);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }

        } finally {
            if (cursor != null) cursor.close();
            // The cursor is closed before the helper, whose close also closes the database.
            if (db != null) helper.close();
        }

        return list;
    }

    /**
     * キーワードを登録または更新します。
     * @param context コンテキスト
     * @param keyword keyword
     * @return 成功時は0、失敗時は-1
     * @throws SQLiteException SQLite用例外
     */
    public static int insertOrUpdateKeyword(Context context, String keyword) throws SQLiteException {

        if (StringUtils.isEmpty(keyword)) {
            return -1;
        }

        // DBアクセスクラス宣言
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;

        try {
            // DBオブジェクト取得
            db = helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEYWORD, keyword);
            values.put(LAST_MODIFIED, Common.getCurrentDateTime());
            // CONFLICT_REPLACE removes any existing row that the new one conflicts with under a
            // table constraint, then inserts the new row. When the table treats a repeated keyword
            // as such a conflict, saving it again refreshes last_modified and moves it to the top
            // of getKeywords.
            long id = db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // An insert result of -1 maps to -1; any real row ID maps to 0.
            return id != -1 ? 0 : -1;

        } finally {
            if (db != null) helper.close();
        }

    }

    /**
     * キーワードを全て削除します。
     * @param context コンテキスト
     * @throws SQLiteException SQLite用例外
     */
    public static void deleteKeywords(Context context) throws SQLiteException {
        // DBアクセスクラス宣言
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;

        try {
            // DBオブジェクト取得
            db = helper.getWritableDatabase();

            // A null where clause deletes every row.
            db.delete(TABLE, null, null);

        } finally {
            if (db != null) helper.close();
        }
    }

}
