/*
 * Reads and maintains rows of the trn_endai table in the app's SQLite database: lookups by primary
 * key (reference and e-poster links, close-dialog flag, owning session), existence and count
 * checks, one bulk reset, and four kinds of keyword search. Each public search and count method
 * checks its keywords, then calls a private dispatcher that picks a SQL builder by a search-kind
 * constant; the search dispatcher turns the cursor into a flat list of header and item DTOs.
 * Methods that take a Context open their own MySQLiteOpenHelper and close it in finally, while
 * methods that take a SQLiteDatabase leave that database open for the caller. The class keeps no
 * mutable state, only constants.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.collection.SparseArrayCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class TrnEndai {

    /**
     * Table name that every query in this class builds on.
     */
    public final static String TABLE_NAME = "trn_endai";

    public final static String PK_TRN_ENDAI    = "pk_trn_endai";


    public final static String SET_WEBID_I= "set_webid";
    /**
     * The ..._K constants are the keys given to MyDbAccess.search, listed in the same order as the
     * SELECT columns; getReferenceInfo passes 2, 4, 3, 1, 5 for item_cd, reference_url,
     * reference_url_type, set_webid and show_close_dialog.
     */
    public final static int SET_WEBID_I_K = 1;
    public final static int SET_WEBID = 1;

    public final static String ITEM_CD_S            = "item_cd";
    public final static int ITEM_CD_S_K           = 2;

    public final static String REFERENCE_URL_S = "reference_url";
    public final static int REFERENCE_URL_S_K = 4;

    public final static String REFERENCE_URL_TYPE_I = "reference_url_type";
    public final static int REFERENCE_URL_TYPE_I_K = 3;
    public final static int REFERENCE_TYPE_BROWSER = 1;
    public final static int REFERENCE_TYPE_WEBVIEW = 2;


    public final static String RELATED_PRESENTATION_S = "related_presentation";

    public final static String KEYWORDS_S = "keywords";

    public final static String PAID_SEMINAR_THUMB_S = "paid_seminar_thumb";
    public final static String RELATED_WEBSITES_S = "related_websites";
    public final static String PROFILE_S = "profile";



    public final static String SHOW_CLOSE_DIALOG_I = "show_close_dialog";
    public final static int SHOW_CLOSE_DIALOG_I_K = 5;
    public final static int SHOW_CLOSE_DIALOG = 1;

    public final static String E_POSTER_URL = "e_poster_url";
    /**
     * Key 6 appears only in getEposterInfo, where it sits beside e_poster_url as the first
     * selected column.
     */
    public final static int E_POSTER_URL_S_K = 6;

    // キーワード検索の種別
    private final static int KEY_SEARCH_ID_ENDAI_NO = 1;
    /**
     * Search-kind ids handled by both private dispatchers; an id outside 1 to 4 makes searchByKey
     * return null and getCountByKeySearch return 0.
     */
    private final static int KEY_SEARCH_ID_ENDAI = 2;
    private final static int KEY_SEARCH_ID_SHOROKU = 3;
    private final static int KEY_SEARCH_ID_ENDAI_KEYWORDS = 4;

    /**
     * TIME_BAR_ joins the start and end times, and the regex removes one leading zero, so "09:00"
     * and "10:30" become "9:00 - 10:30"; "00:15" becomes "0:15".
     */
    private final static String TIME_BAR_ = " - ";
    private final static String TIME_TOP_ZERO_REGEX_ = "^0";


    /**
     * Any exception, and a null context, both give -1, so callers cannot tell a failed read from a
     * stored value of -1.
     */
    public static int getShowCloseDialog(Context _context, int pk) {
        if (_context==null) return -1;
        try {
            String sql = "SELECT "+SHOW_CLOSE_DIALOG_I+" FROM "+TABLE_NAME+" WHERE "+PK_TRN_ENDAI+"=?";
            return (MyDbAccess.searchInt(_context, sql, new String[]{Integer.toString(pk)}));
        } catch (Exception _e) {
            //Error処理
        }
        return -1;
    }

    //Web演題のreferenceデータを返す
    public static List<SparseArrayCompat<String>> getReferenceInfo( Context _context, int pk ){
        if (_context==null) return null;
        try {
            String sql = "SELECT "+ITEM_CD_S+", "+REFERENCE_URL_S+
                    ", "+REFERENCE_URL_TYPE_I+", "+SET_WEBID_I+", "+SHOW_CLOSE_DIALOG_I+
                    " FROM "+TABLE_NAME+" WHERE "+PK_TRN_ENDAI+"=?";

            // These keys must stay in the same order as the SELECT list above, or values end up
            // under the wrong key.
            int[] retindexs = { ITEM_CD_S_K
                    , REFERENCE_URL_S_K
                    , REFERENCE_URL_TYPE_I_K, SET_WEBID_I_K, SHOW_CLOSE_DIALOG_I_K};
            return  MyDbAccess.search(_context, sql, new String[]{Integer.toString(pk)}, retindexs);
        } catch (Exception _e) {
            //Error処理
        }
        return  null;
    }

    //演題のe_posterデータを返す
    public static List<SparseArrayCompat<String>> getEposterInfo(Context _context, int pk) {
        if (_context == null) return null;
        try {
            String sql = "SELECT " + E_POSTER_URL + ", " + REFERENCE_URL_TYPE_I + ", " + SET_WEBID_I + ", " + SHOW_CLOSE_DIALOG_I +
                    " FROM " + TABLE_NAME + " WHERE " + PK_TRN_ENDAI + "=?";

            int[] retindexs = {E_POSTER_URL_S_K, REFERENCE_URL_TYPE_I_K, SET_WEBID_I_K, SHOW_CLOSE_DIALOG_I_K};
            return MyDbAccess.search(_context, sql, new String[]{Integer.toString(pk)}, retindexs);
        } catch (Exception _e) {
            //Error処理
        }
        return null;
    }



    /**
     * True when the row exists and either reference_url or e_poster_url is non-empty by
     * StringUtils.isEmpty; no row, or a SQLiteException, gives false.
     */
    public static boolean hasContentsUrl(Context _context, int pk) {

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(_context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();

            cursor = db.query(TABLE_NAME, new String[]{REFERENCE_URL_S, E_POSTER_URL},
                    PK_TRN_ENDAI + "=?", new String[]{Integer.toString(pk)},
                    null, null, null);

            // Only the first row is checked; either column on its own is enough to return true.
            if (cursor.moveToFirst()) {
                if ((!StringUtils.isEmpty(cursor.getString(0))) || !StringUtils.isEmpty(cursor.getString(1))) {
                    return true;
                }
            }
            return false;

        } catch (SQLiteException e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The helper is closed only when a database was obtained; if getReadableDatabase
            // throws, db stays null and the catch returns false.
            if (db != null) {
                helper.close();
            }
        }
    }

    /**
     * 指定のセッションに属する演題PK一覧を取得する
     *
     * @param _context
     * @param sessionPk
     * @return 演題PK一覧
     */
    public static List<Integer> getEndaiListFromSession(Context _context, int sessionPk) {
        // Opens its own readable database just for the db overload below and closes it afterwards;
        // a SQLiteException while opening or querying gives null.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(_context);
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            return getEndaiListFromSession(db, sessionPk);
        } catch (SQLiteException e) {
            return null;
        } finally {
            if (db != null) {
                helper.close();
            }
        }
    }

    /**
     * 指定のセッションに属する演題PK一覧を取得する
     *
     * @param db
     * @param sessionPk
     * @return 演題PK一覧
     */
    public static List<Integer> getEndaiListFromSession(SQLiteDatabase db, int sessionPk) {
        // A session pk of 0 gives null rather than an empty list, so callers must handle both null
        // and an empty result.
        if (db == null || sessionPk == 0) {
            return null;
        }

        Cursor cursor = null;
        try {
            List<Integer> result = new ArrayList<>();
            String[] columns = {PK_TRN_ENDAI};
            String whereClause = "fk_trn_session=?";
            String[] whereArgs = {Integer.toString(sessionPk)};
            String groupBy = null;
            String having = null;
            // Ascending pk order, so the list order is stable between calls.
            String orderBy = PK_TRN_ENDAI;

            cursor = db.query(TABLE_NAME, columns,
                    whereClause, whereArgs, groupBy, having, orderBy);
            while (cursor.moveToNext()) {
                result.add(cursor.getInt(0));
            }
            return result;

        } catch (SQLiteException e) {
            return null;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 指定の演題に属するセッションPKの取得
     *
     * @param db:SQLiteDatabase
     * @param trnEndaiPk:int TRAN演題PK
     * @return 演題の所属するセッションPK
     */
    public static int getSessionIdFromEndai(SQLiteDatabase db, int trnEndaiPk) {
        // -1 is returned for a null db, a pk of 0, no matching row or a SQLiteException; the
        // cursor is closed here but the database stays open for the caller.
        if (db == null || trnEndaiPk == 0) {
            return -1;
        }

        Cursor cursor = null;
        try {
            String[] columns = {"fk_trn_session"};
            String whereClause = PK_TRN_ENDAI + "=?";
            String[] whereArgs = {Integer.toString(trnEndaiPk)};
            cursor = db.query(TABLE_NAME, columns,
                    whereClause, whereArgs, null, null, null);


            if (!cursor.moveToFirst()) {
                return -1;
            }

            return cursor.getInt(0);

        } catch (SQLiteException e) {
            return -1;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts rows whose keywords column is neither NULL nor empty; true when at least one exists,
     * and any exception reads as false.
     */
    public static boolean hasKeywords(SQLiteDatabase db) {
        if (db == null) {
            return false;
        }
        String sql = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + KEYWORDS_S + " IS NOT NULL AND " + KEYWORDS_S + " != ''";
        Cursor cursor = null;
        try {

            cursor = db.rawQuery(sql, null);

            if (!cursor.moveToFirst()) {
                return false;
            }

            int cnt = cursor.getInt(0);
            return (cnt > 0);

        } catch (Exception e) {
            return false;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Checks whether any of the given pks has a non-empty imgfile_name2; a null or empty list, or
     * a null db, returns false without running a query.
     */
    public static boolean hasImgFile2(SQLiteDatabase db, List<Integer> endaiPkList) {

        if (endaiPkList == null || endaiPkList.size() == 0 || db == null) {
            return false;
        }

        // The pk list is written into the IN clause as text from Common.getCSVString, so no bind
        // arguments are passed to rawQuery.
        String sql = String.format(
                "SELECT COUNT(*) FROM " + TABLE_NAME +
                        " WHERE pk_trn_endai IN(%s)" +
                        " AND imgfile_name2!=\"\"" +
                        " AND imgfile_name2 NOT NULL",
                Common.getCSVString(endaiPkList));

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                // A non-zero count gives true; if the query throws a SQLiteException, control
                // falls through to the false below.
                return cursor.getInt(0) != 0;
            }

        } catch (SQLiteException e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * @param endaiPk: pk_trn_endai
     * @param bunyaPk: pk_mst_bunya
     * @return pk_trn_endai list of fk_trn_session containing pk_trn_endai
     * and fk_mst_bunya equal with param
     * @description: Get pk_trn_endai's on mst_bunya and related pk_trn_session
     */
    public static List<Integer> getEndaiItemsOnBunya(Context context, int endaiPk, int bunyaPk) {
        // The inner SELECT finds the session(s) of endaiPk, and the join keeps every row in those
        // sessions whose fk_mst_bunya equals bunyaPk; if endai 10 is in session 4 with endai 11
        // and 12 having bunya 2, 2, 5, then bunyaPk 2 yields [10, 11]. Exceptions are not caught,
        // but finally still closes the cursor and the helper.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = helper.getReadableDatabase();
            List<Integer> pkList = new ArrayList<Integer>();
            String sql = "SELECT " + TABLE_NAME + "." + PK_TRN_ENDAI + " FROM " + TABLE_NAME +
                    " INNER JOIN (SELECT DISTINCT fk_trn_session FROM " + TABLE_NAME +
                    " WHERE " + PK_TRN_ENDAI + " = ?" +
                    ") session " +
                    "ON " + TABLE_NAME + ".fk_trn_session = session.fk_trn_session" +
                    " WHERE " + TABLE_NAME + ".fk_mst_bunya = ?" +
                    " ORDER BY " + TABLE_NAME + "." + PK_TRN_ENDAI;

            cursor = db.rawQuery(sql, new String[]{Integer.toString(endaiPk),
                    Integer.toString(bunyaPk)});

            while (cursor.moveToNext()) {
                pkList.add(cursor.getInt(0));
            }

            return pkList;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                helper.close();
            }
        }

    }

    /**
     * @param _con
     * @param endaiPks
     * @return 指定された演題PKリストの中にE-POSTERリンクの設定された演題数。
     * @description: Get count E-POSTER
     */
    public static int getCountEposter(Context _con, List<Integer> endaiPks) {
        // A null or empty list returns 0 without opening the database; otherwise it counts the
        // listed rows whose e_poster column matches "1".
        if (endaiPks != null && !endaiPks.isEmpty()) {
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(_con);
            Cursor cursor = null;
            SQLiteDatabase db = null;

            try {
                db = helper.getReadableDatabase();

                // The pks are inlined through StringUtils.appendCommaCSVString; only the e_poster
                // value is bound as a parameter.
                String sql = "SELECT COUNT(" + PK_TRN_ENDAI + ") FROM "
                        + TABLE_NAME + " WHERE " + PK_TRN_ENDAI + " IN("
                        + StringUtils.appendCommaCSVString(endaiPks, null).toString()
                        + ") AND e_poster=?";

                cursor = db.rawQuery(sql, new String[]{"1"});

                if (!cursor.moveToFirst()) {
                    return 0;
                }

                return cursor.getInt(0);

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    helper.close();
                }
            }
        }

        return 0;
    }

    /**
     * 演題番号によるキーワード検索
     *
     * @param context
     * @param keywords
     * @return
     */
    public static Tuple2<Integer, List<KeySearchListItemDto>> searchEndaiNoByKey(Context context, String[] keywords)
            throws SQLiteException {
        // Null or empty keywords raise a SQLiteException before any database is opened; each
        // public search and count entry point starts with this same check.
        if (keywords == null || keywords.length == 0) {
            throw new SQLiteException("TrnEndai searchEndaiNoByKey() No Keywords");
        }

        return searchByKey(context, keywords, KEY_SEARCH_ID_ENDAI_NO);
    }

    /**
     * 演題名称によるキーワード検索
     *
     * @param context
     * @param keywords
     * @return
     */
    public static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(Context context, String[] keywords)
            throws SQLiteException {
        if (keywords == null || keywords.length == 0) {
            throw new SQLiteException("TrnEndai searchByKey() No Keywords");
        }

        return searchByKey(context, keywords, KEY_SEARCH_ID_ENDAI);
    }

    /**
     * 抄録 検索
     *
     * @param context
     * @param keywords
     * @return
     */
    public static Tuple2<Integer, List<KeySearchListItemDto>> searchShorokuByKey(Context context, String[] keywords)
            throws SQLiteException {
        if (keywords == null || keywords.length == 0) {
            throw new SQLiteException("TrnEndai searchShorokuByKey() No Keywords");
        }

        return searchByKey(context, keywords, KEY_SEARCH_ID_SHOROKU);
    }

    /**
     * 演題のキーワード から 検索
     *
     * @param context
     * @param keywords
     * @return
     */
    public static Tuple2<Integer, List<KeySearchListItemDto>> searchEndaiKeywordsByKey(Context context, String[] keywords)
            throws SQLiteException {
        if (keywords == null || keywords.length == 0) {
            throw new SQLiteException("TrnEndai searchShorokuByKey() No Keywords");
        }

        return searchByKey(context, keywords, KEY_SEARCH_ID_ENDAI_KEYWORDS);
    }

    /**
     * 関連プレゼンテーションを初期値に戻す
     *
     * @param db
     */
    public static void updateInitialRPresen(SQLiteDatabase db) {
        // With a null where clause, update sets related_presentation to an empty string on every
        // row; the caller must pass a writable, open database.
        ContentValues values = new ContentValues();
        values.put(RELATED_PRESENTATION_S, "");
        db.update(TABLE_NAME, values, null, null);
    }

    /**
     * 指定の演題が存在するかを返す
     *
     * @param _context
     * @param pk
     * @return
     */
    public static boolean hasRecord(Context _context, int pk) {
        // Existence is decided by MyDbAccess.hasRecord on a SELECT by pk; any exception while
        // opening or querying gives false.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(_context);
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + PK_TRN_ENDAI + "=?";
            return MyDbAccess.hasRecord(db, sql, new String[]{Integer.toString(pk)});
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                helper.close();
            }
        }
    }

    /**
     * キーワード検索を行う
     *
     * @param context
     * @param keywords
     * @param searchId
     * @return
     */
    private static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(Context context, String[] keywords,
                                                                           int searchId) throws SQLiteException {

        // Shared body of the four public searches: it builds the SQL for searchId, runs it, and
        // turns each row into list entries; the helper is closed in finally on every path,
        // including the unknown-id return.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;

        final String emptyStr = "";
        try {
            db = helper.getReadableDatabase();
            // Read once before the loop; for paper events no header entries are added, but
            // prevSesnName is still updated so the item rows stay the same.
            boolean isPaperEvent = EventUtils.isPaperEvent(context);
            List<KeySearchListItemDto> list = new ArrayList<KeySearchListItemDto>();
            String prevSesnName = emptyStr;
            String sql = "";
            switch (searchId) {
                case KEY_SEARCH_ID_ENDAI_NO:
                    sql = getSearchEndaiNoByKeySql(keywords);
                    break;
                case KEY_SEARCH_ID_ENDAI:
                    sql = getSearchByKeySql(keywords);
                    break;
                case KEY_SEARCH_ID_SHOROKU:
                    sql = getSearchShorokuByKeySql(keywords);
                    break;
                case KEY_SEARCH_ID_ENDAI_KEYWORDS:
                    sql = getSearchEndaiKeywordsByKeySql(keywords);
                    break;
                default:
                    return null;
            }

            // Keywords are already escaped into the SQL text, so no selection arguments are
            // passed.
            cursor = db.rawQuery(sql, null);
            // The total is the number of matching rows, not the list size, which also holds
            // headers; 3 matches over 2 column-2 values give 3 and a list of 5 when not a paper
            // event.
            int totalSearchCount = cursor.getCount();
            while (cursor.moveToNext()) {
                // Column 2 is kaisaibi in every search query, so a header is added each time it
                // differs from the previous row; rows are sorted so equal values usually sit next
                // to each other, but a value that comes back later gets a second header.
                if (!cursor.getString(2).equals(prevSesnName)) { // セクション名の重複を避ける
                    if (!isPaperEvent) {
                        list.add(new KeySearchListItemDto(false, cursor.getString(2), null, null, null));
                    }
                    prevSesnName = cursor.getString(2);
                }
                // 指定なし 以外は 時間を表示する
                String startTime = emptyStr;
                // Column 8 is fk_mst_nittei; rows on the all-dates entry get an empty time, and
                // the others get the trimmed start and end joined by TIME_BAR_.
                if (MstNittei.PK_MST_NITEI_VALUE_ALL_DATES != cursor.getInt(8)) {
                    startTime = cursor.getString(3).replaceAll(TIME_TOP_ZERO_REGEX_, "")
                            + TIME_BAR_
                            + cursor.getString(4).replaceAll(TIME_TOP_ZERO_REGEX_, "");
                }

                // Item entry: column 1 endai_name, column 0 pk as text, the time string, and
                // column 5 kaijo_name; column 7 endai_number is set separately.
                KeySearchListItemDto dto = new KeySearchListItemDto(true, cursor.getString(1),
                        cursor.getString(0), startTime, cursor.getString(5));
                dto.setEndaiNo(cursor.getString(7));
                list.add(dto);
            }
            // The count first, then the display list.
            return Tuple2.of(totalSearchCount, list);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                helper.close();
            }
        }
    }

    /**
     * 演題番号による検索件数を返す
     */
    public static int getCountEndaiNoByKeySearch(SQLiteDatabase db, String[] keywords)
            throws SQLiteException {
        // Same keyword check as the search methods; the db is owned by the caller and is not
        // closed here.
        if (keywords == null || keywords.length == 0) {
            throw new SQLiteException("TrnEndai getCountEndaiNoByKeySearch() No Keywords");
        }
        return getCountByKeySearch(db, keywords, KEY_SEARCH_ID_ENDAI_NO);
    }

    /**
     * 演題の総合件数を返す
     */
    public static int getCountByKeySearch(SQLiteDatabase db, String[] keywords)
            throws SQLiteException {
        if (keywords == null || keywords.length == 0) {
            throw new SQLiteException("TrnEndai getCountByKeySearch() No Keywords");
        }
        return getCountByKeySearch(db, keywords, KEY_SEARCH_ID_ENDAI);
    }

    /**
     * 抄録の総合件数を返す
     */
    public static int getCountShorokuByKeySearch(SQLiteDatabase db, String[] keywords)
            throws SQLiteException {
        if (keywords == null || keywords.length == 0) {
            throw new SQLiteException("TrnEndai getCountShorokuByKeySearch() No Keywords");
        }
        return getCountByKeySearch(db, keywords, KEY_SEARCH_ID_SHOROKU);
    }

    /**
     * 演題のキーワード総合件数を返す
     */
    public static int getCountKeywordsByKeySearch(SQLiteDatabase db, String[] keywords)
            throws SQLiteException {
        if (keywords == null || keywords.length == 0) {
            throw new SQLiteException("TrnEndai getCountKeywordsByKeySearch() No Keywords");
        }
        return getCountByKeySearch(db, keywords, KEY_SEARCH_ID_ENDAI_KEYWORDS);
    }

    /**
     * キーワード検索の総合件数取得
     *
     * @param db
     * @param keywords
     * @return
     * @throws SQLiteException
     */
    private static int getCountByKeySearch(SQLiteDatabase db, String[] keywords, int searchId)
            throws SQLiteException {
        // Picks the count SQL for searchId, or returns 0 for an unknown id without querying; cnt
        // stays 0 when no row comes back, and a SQLiteException from rawQuery reaches the caller
        // after the cursor is closed.
        Cursor cur = null;
        int cnt = 0;
        String sql = "";
        switch (searchId) {
            case KEY_SEARCH_ID_ENDAI_NO:
                sql = getCountEndaiNoByKeySearchSql(keywords);
                break;
            case KEY_SEARCH_ID_ENDAI:
                sql = getCountByKeySearchSql(keywords);
                break;
            case KEY_SEARCH_ID_SHOROKU:
                sql = getCountShorokuByKeySearchSql(keywords);
                break;
            case KEY_SEARCH_ID_ENDAI_KEYWORDS:
                sql = getCountKeywordsByKeySearchSql(keywords);
                break;
            default:
                return 0;
        }

        try {
            cur = db.rawQuery(sql, null);
            if (cur.moveToFirst()) {
                cnt = cur.getInt(0);
            }

        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return cnt;
    }

    /**
     * 演題番号検索用のSQLクエリ取得
     *
     * @param keywords
     * @return
     */
    private static String getSearchEndaiNoByKeySql(String[] keywords) {
        // The nine columns are read by index in searchByKey (0 pk, 1 endai_name, 2 kaisaibi, 3
        // start_time, 4 end_time, 5 kaijo_name, 7 endai_number, 8 fk_mst_nittei), so the other
        // search builders must keep the same order.
        String sql = "SELECT " + PK_TRN_ENDAI + ",endai_name,kaisaibi,start_time,end_time,kaijo_name,kaisaibi_naibu,endai_number, fk_mst_nittei"
                + " FROM " + TABLE_NAME + " INNER JOIN vw_session ON fk_trn_session = pk_trn_session"
                + " INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei"
                + " INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo WHERE 1";
        // WHERE 1 lets every keyword start with AND, so all keywords must match; a single quote is
        // doubled to stay inside the literal, e.g. {"A1", "3"} adds "AND endai_number LIKE '%A1%'
        // AND endai_number LIKE '%3%'".
        StringBuilder builder = new StringBuilder(sql);
        for (String keyword : keywords) {
            builder.append(" AND endai_number LIKE '%").append(keyword.replace("'", "''")).append("%'");
        }
        // Sorted by date sort key, start time, venue, then pk, which keeps rows of the same date
        // together for the header grouping.
        builder.append(" ORDER BY mst_nittei.kaisaibi_sort, start_time, fk_mst_kaijo, ").append(PK_TRN_ENDAI);
        return builder.toString();
    }

    /**
     * 演題番号検索用のSQLクエリ取得
     *
     * @param keywords
     * @return
     */
    private static String getCountEndaiNoByKeySearchSql(String[] keywords) {
        // Count form of getSearchEndaiNoByKeySql: it must keep the same joins and conditions so
        // the count matches the rows that search returns; it needs no ORDER BY.
        String sql = "SELECT COUNT (*) AS cnt FROM " + TABLE_NAME + " INNER JOIN vw_session ON fk_trn_session = pk_trn_session"
                + " INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei"
                + " INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo WHERE 1";
        StringBuilder builder = new StringBuilder(sql);
        for (String keyword : keywords) {
            builder.append(" AND endai_number LIKE '%").append(keyword.replace("'", "''")).append("%'");
        }
        return builder.toString();
    }

    /**
     * 演題用のSQLクエリ取得
     *
     * @param keywords
     * @return
     */
    private static String getSearchByKeySql(String[] keywords) {
        // Same select and joins as the number search; only the matched column differs.
        String sql = "SELECT " + PK_TRN_ENDAI + ",endai_name,kaisaibi,start_time,end_time,kaijo_name,kaisaibi_naibu,endai_number, fk_mst_nittei"
                + " FROM " + TABLE_NAME + " INNER JOIN vw_session ON fk_trn_session = pk_trn_session"
                + " INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei"
                + " INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo WHERE 1";
        StringBuilder builder = new StringBuilder(sql);
        for (String keyword : keywords) {
            // Each keyword must appear in endai_name.
            builder.append(" AND endai_name LIKE '%").append(keyword.replace("'", "''")).append("%'");
        }
        builder.append(" ORDER BY mst_nittei.kaisaibi_sort, start_time, fk_mst_kaijo, ").append(PK_TRN_ENDAI);
        return builder.toString();
    }

    /**
     * 演題用のSQLクエリ取得
     *
     * @param keywords
     * @return
     */
    private static String getCountByKeySearchSql(String[] keywords) {
        // Count counterpart of getSearchByKeySql; keep the joins and conditions in step with it.
        String sql = "SELECT COUNT (*) AS cnt FROM " + TABLE_NAME + " INNER JOIN vw_session ON fk_trn_session = pk_trn_session"
                + " INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei"
                + " INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo WHERE 1";
        StringBuilder builder = new StringBuilder(sql);
        for (String keyword : keywords) {
            builder.append(" AND endai_name LIKE '%").append(keyword.replace("'", "''")).append("%'");
        }
        return builder.toString();
    }

    /**
     * 抄録 検索用のSQLクエリ取得
     *
     * @param keywords
     * @return
     */
    private static String getSearchShorokuByKeySql(String[] keywords) {
        String sql = "SELECT " + PK_TRN_ENDAI + ",endai_name,kaisaibi,start_time,end_time,kaijo_name,kaisaibi_naibu,endai_number, fk_mst_nittei"
                + " FROM " + TABLE_NAME + " INNER JOIN vw_session ON fk_trn_session = pk_trn_session"
                + " INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei"
                + " INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo WHERE 1";
        StringBuilder builder = new StringBuilder(sql);
        for (String keyword : keywords) {
            // Each keyword must appear in the shoroku column.
            builder.append(" AND shoroku LIKE '%").append(keyword.replace("'", "''")).append("%'");
        }
        // Unlike the number and title searches, these rows are sorted by fk_mst_nittei rather than
        // mst_nittei.kaisaibi_sort.
        builder.append(" ORDER BY fk_mst_nittei, start_time, fk_mst_kaijo, ").append(PK_TRN_ENDAI);

        return builder.toString();
    }

    /**
     * 抄録 検索用のSQLクエリ取得
     *
     * @param keywords
     * @return
     */
    private static String getCountShorokuByKeySearchSql(String[] keywords) {
        // Count counterpart of getSearchShorokuByKeySql; keep the joins and conditions in step
        // with it.
        String sql = "SELECT COUNT (*) AS cnt FROM " + TABLE_NAME + " INNER JOIN vw_session ON fk_trn_session = pk_trn_session"
                + " INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei"
                + " INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo WHERE 1";
        StringBuilder builder = new StringBuilder(sql);
        for (String keyword : keywords) {
            builder.append(" AND shoroku LIKE '%").append(keyword.replace("'", "''")).append("%'");
        }
        return builder.toString();
    }

    /**
     * 演題キーワード 検索用のSQLクエリ取得
     *
     * @param keywords
     * @return
     */
    private static String getSearchEndaiKeywordsByKeySql(String[] keywords) {
        String sql = "SELECT " + PK_TRN_ENDAI + ",endai_name,kaisaibi,start_time,end_time,kaijo_name,kaisaibi_naibu,endai_number, fk_mst_nittei"
                + " FROM " + TABLE_NAME + " INNER JOIN vw_session ON fk_trn_session = pk_trn_session"
                + " INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei"
                + " INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo WHERE 1";
        StringBuilder builder = new StringBuilder(sql);
        for (String keyword : keywords) {
            // Each keyword must appear in the keywords column.
            builder.append(" AND ").append(KEYWORDS_S).append(" LIKE '%").append(keyword.replace("'", "''")).append("%'");
        }
        // Sorted by fk_mst_nittei first, like the shoroku search.
        builder.append(" ORDER BY fk_mst_nittei, start_time, fk_mst_kaijo, ").append(PK_TRN_ENDAI);

        return builder.toString();
    }

    /**
     * 演題キーワード 検索用のSQLクエリ取得
     *
     * @param keywords
     * @return
     */
    private static String getCountKeywordsByKeySearchSql(String[] keywords) {
        // Count counterpart of getSearchEndaiKeywordsByKeySql; keep the joins and conditions in
        // step with it.
        String sql = "SELECT COUNT (*) AS cnt FROM " + TABLE_NAME + " INNER JOIN vw_session ON fk_trn_session = pk_trn_session"
                + " INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei"
                + " INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo WHERE 1";
        StringBuilder builder = new StringBuilder(sql);
        for (String keyword : keywords) {
            builder.append(" AND ").append(KEYWORDS_S).append(" LIKE '%").append(keyword.replace("'", "''")).append("%'");
        }
        return builder.toString();
    }

    /**
     * Returns reference_url and reference_url_type from the row with this pk as a pair; no row, or
     * a SQLiteException, gives null, and the cursor and helper are closed in finally.
     */
    public static Tuple2<String, Integer> getReferenceUrlAndType(Context context, int endaiPk) {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            cursor = db.query(TABLE_NAME, new String[]{REFERENCE_URL_S, REFERENCE_URL_TYPE_I},
                    TrnEndai.PK_TRN_ENDAI + "=?", new String[]{Integer.toString(endaiPk)},
                    null, null, null);

            if (cursor.moveToFirst()) {
                return Tuple2.of(cursor.getString(0), cursor.getInt(1));
            }
            return null;

        } catch (SQLiteException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                helper.close();
            }
        }
    }

}
