/*
 * Stores bookmarks of endai in trn_bookmark, one row per endai id, where removal flags the row
 * deleted=1 with a new last_modified time instead of deleting it. Bookmark calls ask
 * BookmarkCalendar for an event before writing; when DataRetrieveUtil.isEPosterOrEVideo is true
 * they skip that step, or, in the link variants, skip the whole bookmark. Removal flags rows
 * first, then cancels the session Alert and removes calendar events once the session has no live
 * bookmark left. Count and list methods read live rows, some limited to gakkai with
 * password_entered set. getJSONAllBookmark and setWebData exchange rows with a web copy.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import jp.co.prineza.myschedule.asynctask.WebSyncAsync;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.TrnIdDto;
import jp.co.prineza.myschedule.model.util.DataRetrieveUtil;
import jp.co.prineza.myschedule.model.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ブックマーククラス。
 */
public class Bookmark {

    /** 削除フラグ：削除済み */
    private static final int DELETE = 1;
    /** 削除フラグ：未削除 */
    private static final int NOT_DELETE = 0;

    /** 有効なブックマーク最大数 */
    public static final int BOOKMARK_MAX_COUNT = 400;

    /** エラー */
    private static final int ERROR = -1;
    /** 成功 */
    public static final int SUCCESS = 1;
    /** 失敗 */
    public static final int FAILUARE = 2;
    /** 成功したがカレンダーの権限が無い */
    public static final int SUCCESS_NO_CALENDAR_PERMISSION = 3;
    /** ブックマークしなかった */
    public static final int NO_BOOKMARK = 4;

    /** ブックマークテーブル */
    private static final String TRN_BOOKMARK_TABLE = "trn_bookmark";

    /** ブックマークテーブル：フィールド：演題順番ID */
    private static final String ROW_FK_TRN_ENDAI = "fk_trn_endai";
    /** ブックマークテーブル：フィールド：最終更新日時 */
    private static final String ROW_LAST_MODIFIED = "last_modified";
    /** ブックマークテーブル：フィールド：削除フラグ */
    private static final String ROW_DELETED = "deleted";


    /*---------------------+
     | Bookmarkテーブル操作 |
     +---------------------*/

    /**
     * ブックマークに設定されているかどうかを返す。
     *
     * @param endaiNo 演題順番ID
     * @param db 開かれたデータベースオブジェクト
     * @return true:ブックマークされている / false:非ブックマーク
     */
    public static boolean isEndaiBookmarked(int endaiNo, SQLiteDatabase db) {
        // Bind values in the order of the two placeholders below, endai id first and then
        // NOT_DELETE, so a row flagged deleted does not count as a bookmark.
        String[] strArray = new String[2];
        int idx = 0;
        strArray[idx++] = Integer.toString(endaiNo);
        strArray[idx++] = Integer.toString(NOT_DELETE);

        Cursor cursor = null;
        try {
            cursor = db.query(TRN_BOOKMARK_TABLE,
                    new String[] { ROW_FK_TRN_ENDAI },
                    ROW_FK_TRN_ENDAI + "=? AND " + ROW_DELETED + "=?", strArray, null, null, null);

            // Cursorを取得した時点では、その位置は最初のレコードより1つ前であるので、moveToFirstを使えばデータのある無しを判断できる。
            return cursor.moveToFirst();

        } finally {
            // The cursor is closed even when the query or moveToFirst throws; the boolean already
            // computed inside try is still returned.
            if (cursor != null) {
                cursor.close();
            }
        }
    }


  /**
   * Bookmarks one endai and returns SUCCESS, SUCCESS_NO_CALENDAR_PERMISSION or FAILUARE.
   * isEPosterOrEVideo gets 2 here and in every other endai-level call, and 1 in the session-level
   * ones. When that check is false the calendar event is added first and the row is written only
   * on a success code; when it is true the row is written with no calendar step.
   */
  public static int setBookmark2(int pk,  SQLiteDatabase db, Activity a){

    if (!DataRetrieveUtil.isEPosterOrEVideo(a, 2, pk)) {
      int ret = BookmarkCalendar.addEvent2(pk, db, a);
      // Any other calendar result, such as FAILUARE, returns without touching trn_bookmark.
      if(ret == SUCCESS || ret == SUCCESS_NO_CALENDAR_PERMISSION) {
        setBookmark(pk, db);
        if (ret != SUCCESS)
          return SUCCESS_NO_CALENDAR_PERMISSION;
        else
          return SUCCESS;
      }else
        return FAILUARE;
    }

    setBookmark(pk, db);
    return SUCCESS;
  }

  /**
   * Link variant. It writes no row when isEPosterOrEVideo is true, and writes one only when
   * addEventLink returns exactly SUCCESS. SUCCESS_NO_CALENDAR_PERMISSION or any other code gives
   * NO_BOOKMARK with no table change.
   */
  public static int setBookmarkLink(int pk,  SQLiteDatabase db, Activity a){

    if (!DataRetrieveUtil.isEPosterOrEVideo(a, 2, pk)) {
      int ret = BookmarkCalendar.addEventLink(pk, db, a);
      if (ret != SUCCESS)
        return NO_BOOKMARK;
    } else
      return NO_BOOKMARK;

    setBookmark(pk, db);
    return SUCCESS;
  }


  /**
   * Upsert keyed on the endai id. The update matches the row whatever its deleted flag, so a
   * logically deleted bookmark is revived with a fresh timestamp rather than duplicated. A new row
   * is inserted only when no row matched.
   */
  private static void setBookmark(int pk, SQLiteDatabase db) {
    ContentValues updateValues = new ContentValues();
    updateValues.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
    updateValues.put(ROW_DELETED, NOT_DELETE);

    // 更新対象が無ければ新規に挿入する
    if (db.update(TRN_BOOKMARK_TABLE, updateValues, ROW_FK_TRN_ENDAI + "=?", new String[] { Integer.toString(pk) }) == 0) {
      // The key goes into the same ContentValues only on the insert path, since the update finds
      // its row through the WHERE clause.
      updateValues.put(ROW_FK_TRN_ENDAI, pk);
      db.insert(TRN_BOOKMARK_TABLE, null, updateValues);
    }
  }



  /**
     * ブックマークを解除する。
     *
     * @param endaiBookmarkNo 演題順番ID
     * @param db 開かれているデータベースオブジェクト
     * @return 常にtrue
     */
    public static boolean resetBookmark(int endaiBookmarkNo, SQLiteDatabase db, Activity activity) {
        // 演題を含む日程順番IDを取得する
        Cursor cursor = db.query("trn_endai",
                new String[] { "fk_trn_session" },
                "pk_trn_endai=?", new String[] { Integer.toString(endaiBookmarkNo) }, null, null, null);

        // Cursorを取得した時点では、その位置は最初のレコードより1つ前であるので、moveToNextで最初のレコードを取得する。
        cursor.moveToNext();
        // The session id is read before the flag change because it is needed afterwards to judge
        // whether the session still has live bookmarks.
        int nittei_no = cursor.getInt(0);
        cursor.close();


        ContentValues updVal = new ContentValues();
        updVal.put("last_modified", Common.getCurrentDateTime());
        updVal.put("deleted", DELETE);

        // Logical delete: the row stays with deleted=1 and a new last_modified, which lets
        // getJSONAllBookmark export the removal and setWebData compare times.
        db.update(TRN_BOOKMARK_TABLE, updVal,
                "fk_trn_endai=?",
                new String[] { Integer.toString(endaiBookmarkNo) });



        // 演題のアラートとカレンダーを削除する処理
        int status = bookmarkStatus(nittei_no, db);
        // Status is read after the update above, so the endai just removed no longer counts.
        // Example: a session with endai 5 and 6, only 5 live. Before the update the status would
        // be 1; after it, the live count is 0, status is 0, and the alert and calendar event are
        // removed.
        if(status == 0){    // 日程に有効なブックマークが無ければ
            checkAlert(nittei_no, db, activity);    // アラートが設定されていれば解除する
            BookmarkCalendar.removeEvent(endaiBookmarkNo, db, activity);
        }


        return true;
    }

    /**
     * ブックマークを全て無効にする(論理削除を実行)。
     * @param context コンテキスト
     */
    public static void setDeletedBookmark(Context context) {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try{
            db = helper.getWritableDatabase(); // 書き込み可能なデータベースを取得する
            ContentValues updVal = new ContentValues();
            updVal.put(ROW_LAST_MODIFIED, Common.getCurrentDateTime());
            updVal.put(ROW_DELETED, DELETE);

            // Flags every live row in one statement with one shared last_modified; rows already
            // deleted keep their old time.
            db.update(TRN_BOOKMARK_TABLE, updVal,
                    ROW_DELETED + "=?",
                    new String[] { Integer.toString(NOT_DELETE) });
        }catch(Exception e){
            // 例外は無視する
        }finally{
            // The helper is closed only when getWritableDatabase succeeded. Exceptions are
            // swallowed, so the caller cannot tell whether any row changed.
            if(db != null){
                helper.close();
            }
        }
    }


    /**
     * 引数で渡された日程順番IDに対する日程ブックマークの状態を取得する。<br>
     *
     * @return 0:有効なブックマーク無し / 1:一部の演題のみブックマーク済み / 2:全演題ブックマーク済み
     */
    public static int bookmarkStatus(int sessionNo, SQLiteDatabase db) {
        // まず、日程順番IDに対し有効なブックマークがない場合はこれをもってブックマーク無しと判断する。
        int cnt = getCountInSession(db, sessionNo, true);
        // Example: a session of three endai where two have live bookmarks gives 2 here, then 1
        // from the second count, so the result is 1. With all three live the second count is 0 and
        // the result is 2. A session with no endai returns 0 here.
        if (cnt == 0) {
            return 0;
        }

        // 有効なブックマークの無い演題が無ければ、全演題ブックマーク済みと判断する。
        cnt = getCountInSession(db, sessionNo, false);
        if (cnt == 0)
            return 2;

        return 1;
    }

    /**
     * 引数で渡された日程順番IDに対する日程ブックマークの状態を取得する。<br>
     * 日程に対してブックマークが設定されているかどうかを確認する。
     *
     * @return 日程内の全演題に有効なブックマークがあればtrue
     */
    public static boolean isSessionBookmarked(int sessionNo, SQLiteDatabase db) {
        // Counts the endai in the session that lack a live bookmark; zero means all are
        // bookmarked. A session with no endai also gives zero and returns true, while
        // bookmarkStatus returns 0 for it.
        int cnt = getCountInSession(db, sessionNo, false);
        if (cnt == 0)
            return true;

        return false;
    }


  /**
   * Session-level counterpart of setBookmark2. It passes 1 to isEPosterOrEVideo and the session id
   * to addEventBySession, then makes every endai of the session live through setAllBookmarks, with
   * the same return codes.
   */
  public static int setAllBookmarks2(int pk,  SQLiteDatabase db, Activity a){

    if (!DataRetrieveUtil.isEPosterOrEVideo(a, 1, pk)) {
      int ret = BookmarkCalendar.addEventBySession(pk, db, a);
      if(ret == SUCCESS || ret == SUCCESS_NO_CALENDAR_PERMISSION) {
        setAllBookmarks(db, pk, true);
        if (ret != SUCCESS)
          return SUCCESS_NO_CALENDAR_PERMISSION;
        else
          return SUCCESS;
      }else
        return FAILUARE;

    }
    setAllBookmarks(db, pk, true);
    return SUCCESS;
  }



  /**
   * Session link variant. It returns NO_BOOKMARK whenever the check is true or
   * addEventLinkBySession gives anything but SUCCESS, and only otherwise makes every endai of the
   * session live.
   */
  public static int setAllBookmarksLink(int pk,  SQLiteDatabase db, Activity a){

    if (!DataRetrieveUtil.isEPosterOrEVideo(a, 1, pk)) {
      int ret = BookmarkCalendar.addEventLinkBySession(pk, db, a);
      if (ret != SUCCESS)
        return NO_BOOKMARK;
    } else
      return NO_BOOKMARK;

    setAllBookmarks(db, pk, true);
    return SUCCESS;
  }






    /**
     * 引数で渡された日程順番IDに対するブックマークを全て無効にする。
     *
     * @param sessionNo 日程順番ID
     * @param db 開かれているデータベースオブジェクト
     * @return 常にtrue
     */
    public static boolean resetAllBookmarks(int sessionNo, SQLiteDatabase db, Activity activity) {
        // Rows are flagged first, then a set session alert is cancelled, then the session's
        // calendar events are removed. Unlike resetBookmark, no bookmarkStatus check is needed
        // here, since every endai of the session is now deleted.
        setAllBookmarks(db, sessionNo, false);

        checkAlert(sessionNo, db, activity);

        BookmarkCalendar.removeEventBySession(activity, db, sessionNo);

        return true;

    }

    /**
     * 引数で渡された日程順番IDに対するブックマークを全て有効/無効にする。
     *
     * @param db 開かれているデータベースオブジェクト
     * @param sessionNo 日程順番ID
     * @param flg true:有効 / false:無効
     */
    private static void setAllBookmarks(SQLiteDatabase db, int sessionNo, boolean flg) {
        String sqlStr = "";

        // 対象日程IDに対する既存のブックマークを有効/無効にする
        int[] endaiList = getRecordsInSession(db, sessionNo, true);
        // getRecordsInSession with true returns endai that have any trn_bookmark row, deleted or
        // not, so this update can both revive and remove rows. Null means the session has none,
        // and the statement is skipped.
        if (endaiList != null) {
            // Common.getCSVString joins the ids into the SQL text. The flag maps true to
            // NOT_DELETE and false to DELETE, and every row gets the same timestamp.
            sqlStr = "UPDATE trn_bookmark "
                    + "SET last_modified=\"" + Common.getCurrentDateTime() + "\",deleted=" + (flg ? NOT_DELETE : DELETE)
                    + " WHERE fk_trn_endai IN(" + Common.getCSVString(endaiList) + ")";
            db.execSQL(sqlStr);
        }

        // 対象日程IDに対するブックマークの無い演題にブックマークを挿入する
        endaiList = getRecordsInSession(db, sessionNo, false);
        // This query runs after the update and returns endai with no row at all, so every endai of
        // the session ends with a row, either updated above or inserted here. With flg false the
        // inserted rows are flagged DELETE.
        if (endaiList != null) {


            // ステートメントを事前コンパイルする。
            sqlStr = "INSERT INTO trn_bookmark values(?,\""
                    + Common.getCurrentDateTime() + "\"," + (!flg ? DELETE : NOT_DELETE) + ")";

            // The values list has no column names, so the id, timestamp and flag fill the table's
            // columns by position. The statement is compiled once, and only the id is rebound for
            // each endai.
            SQLiteStatement statement = db.compileStatement(sqlStr);

            try {
                for (int idx : endaiList) {
                    statement.bindString(1, Integer.toString(idx));
                    statement.executeInsert();
                }
            } finally {
                // Closing in finally releases the compiled statement even if an insert throws
                // partway.
                statement.close();
            }
        }
    }

    /**
     * 引数で渡された日程順番IDに対する
     * ブックマークされている演題か、ブックマークされていない演題群をSelectする
     *
     * @param db 開かれているデータベースオブジェクト
     * @param sessionNo 日程順番ID
     */
    private static int[] getRecordsInSession(SQLiteDatabase db, int sessionNo, boolean flg){
        Cursor c = null;
        int[] ret = null;
        try {
            // Unlike getCountInSession, this EXISTS subquery ignores the deleted flag: flg true
            // selects endai with any bookmark row, flg false those with none.
            String queryString = "SELECT pk_trn_endai FROM trn_endai AS te WHERE fk_trn_session=? AND";

            String[] strArray = new String[1];
            int idx = 0;
            strArray[idx++] = Integer.toString(sessionNo);

            if(!flg)queryString += " NOT";
                queryString += " EXISTS(SELECT * FROM trn_bookmark AS tb WHERE te.pk_trn_endai=tb.fk_trn_endai)";

                c = db.rawQuery(queryString, strArray);

                int resultCnt = c.getCount();
                // Returns null rather than an empty array when nothing matches; setAllBookmarks
                // tests for that null.
                if (resultCnt == 0) {
                    ret = null;
                } else {
                    ret = new int[resultCnt];

                    idx = 0;
                    // The array is sized from getCount, and moveToNext walks exactly those rows.
                    while (c.moveToNext()) {
                        ret[idx++] = c.getInt(0);
                    }
                }
            } finally {
                if (c != null)
                    c.close();
            }

            return ret;
        }


    /**
     * 日程に対するアラートが設定されていれば解除する
     *
     * @param nittei_id 日程ID
     * @param db 開かれているデータベースオブジェクト
     */
    private static void checkAlert(int nittei_id, SQLiteDatabase db, Activity activity) {

      // Cancels only when Alert.isAlerted reports an alert for the session. The AlarmManager comes
      // from the activity passed in, so activity must not be null when an alert is set.
      if(Alert.isAlerted(nittei_id, db)==true){
        AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
        Alert al = new Alert(activity, am);
        al.cancelAlert(nittei_id, db);
      }
    }



    /*-------------------------+
     | Bookmartテーブル件数取得 |
     +-------------------------*/

    /**
     * ブックマーク済み日程数を取得する。
     * @param context コンテキスト
     * @return ブックマーク済みセッション数
     */
    public static int getBookmarkSessionCount(Context context) {

      // A null context gives -1, the same value a SQLiteException gives, so the two cannot be told
      // apart from the result.
      if (context == null) {
        return -1;
      }


        SQLiteDatabase db = null;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);

      int count;
      try {
        db = helper.getReadableDatabase();
        count = getBookmarkSessionCount(db);

      } catch(SQLiteException e) {
        count = -1;

      } finally {
        // The helper is closed only when opening the database succeeded.
        if(db != null)
          helper.close();
      }

      return count;
    }




      /**
       * ブックマーク済み日程数を取得する。
       * @param db 開かれているデータベースオブジェクト
       * @return ブックマーク済みセッション数
       */
      public static int getBookmarkSessionCount(SQLiteDatabase db) {
        // Returns -1 for a null database or a failed query, and 0 when no row comes back.
        if (db == null) {
          return -1;
        }

        int count = 0;
        Cursor cursor = null;
        try {
          // ブックマーク済みのレコードがある日程順番のみを取得する
          String sql = "SELECT COUNT(*) FROM vw_session AS vw, mst_nittei AS mn, mst_kaijo AS mk, "
            + "(SELECT DISTINCT trn_endai.fk_trn_session AS fk_trn_session "
            + "FROM trn_bookmark "
            + "INNER JOIN trn_endai "
            + "ON trn_bookmark.fk_trn_endai = trn_endai.pk_trn_endai " + "AND deleted=0 "
            + "ORDER BY trn_endai.fk_trn_session"
             + ") AS bookmark "
            + "WHERE vw.pk_trn_session = bookmark.fk_trn_session "
            + "AND vw.fk_mst_nittei = mn.pk_mst_nittei "
            + "AND vw.fk_mst_kaijo = mk.pk_mst_kaijo"
              ;

          // The subquery lists each session with at least one live bookmark once, through
          // DISTINCT. The outer joins to vw_session, mst_nittei and mst_kaijo then drop any
          // session missing from one of them. The inner ORDER BY does not change the count.
          cursor = db.rawQuery(sql, null);

          if (cursor.moveToFirst()) {
            count = cursor.getInt(0);

          }

        } catch (SQLiteException e) {
          count = -1;

        } finally {
          if (cursor != null) {
            cursor.close();
            cursor = null;
          }
        }

        return count;
      }

  /**
   * ブックマーク済み演題数を取得する。
   * @param context コンテキスト
   * @return ブックマーク済み演題数
   */
  public static int getCount(Context context) {

    if (context == null) {
      return -1;
    }

    int count;

    SQLiteDatabase db = null;
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
    try {
      db = helper.getReadableDatabase();
      // getCount(db) does not catch SQLiteException itself; this wrapper turns it into -1.
      count = getCount(db);

    } catch(SQLiteException e) {
      count = -1;

    } finally {
      if (db != null)
        helper.close();
    }

    return count;
  }

  /**
   * ブックマーク済み演題数を取得する。
   * @param db 開かれているデータベースオブジェクト
   * @return ブックマーク済み演題数
   */
  public static int getCount(SQLiteDatabase db) {
    // Counts live rows in the whole table, across every session and gakkai; getCountPasswordPassed
    // gives the filtered count.
    if (db == null) {
      return -1;
    }


    int cnt;

    Cursor c = null;
    String sql;
    try {
      sql = "SELECT COUNT(*) "
          + "FROM trn_bookmark "
          + "WHERE deleted=0";
       c = db.rawQuery(sql, null);

      if (c.moveToFirst())
        cnt = c.getInt(0);
      else
        cnt = 0;

    } finally{
      if(c != null)
        c.close();
    }

    return cnt;
  }

    /**
     * 引数で渡された日程順番IDに対する、演題のカウントを取得する。
     *
     * @param db 開かれているデータベースオブジェクト
     * @param sessionNo 日程順番ID
     * @param flg true：有効なブックマークがある演題 / false：有効なブックマークが無い演題
     * @return 合致する件数
     */
    private static int getCountInSession(SQLiteDatabase db, int sessionNo, boolean flg){
        Cursor c = null;
        int ret = 0;
        try {
            // 指定日程順番IDの演題のうち、有効なブックマークがある/無いものを数える
            String queryString = "SELECT COUNT(*) FROM trn_endai AS te WHERE fk_trn_session=? AND";


            String[] strArray = new String[1];
            int idx = 0;
            strArray[idx++] = Integer.toString(sessionNo);

            if(!flg)queryString += " NOT";
            queryString += " EXISTS(SELECT * FROM trn_bookmark AS tb WHERE te.pk_trn_endai=tb.fk_trn_endai AND tb.deleted=0)";

            c = db.rawQuery(queryString, strArray);
            if (c.moveToFirst())
                ret = c.getInt(0);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * セッションブックマーク上書き確定後のブックマーク件数を取得する。
     *
     * @param db 開かれているデータベースオブジェクト
     * @param sessionNo 日程順番ID
     */
    public static int getCountAfterSetSession(SQLiteDatabase db, int sessionNo) {
        // Returns -1 only for a null database; a failing query throws to the caller.
        if (db == null) {
            return -1;
        }

        Cursor c = null;
        int ret = 0;
        try {
            // 有効なブックマークと、指定日程内で有効なブックマークの無い演題を合わせた件数を取得する
            String queryString = "SELECT COUNT(*) FROM (SELECT fk_trn_endai FROM trn_bookmark WHERE deleted=0 "
                    + "UNION SELECT pk_trn_endai FROM trn_endai AS te WHERE fk_trn_session=? "
                    + "AND NOT EXISTS(SELECT * FROM trn_bookmark AS tb WHERE te.pk_trn_endai=tb.fk_trn_endai AND deleted=0))";

            String[] strArray = new String[1];
            int idx = 0;
            strArray[idx++] = Integer.toString(sessionNo);

            // UNION removes duplicates, so the result is the number of live bookmarks once this
            // session is fully bookmarked. Example: 10 live bookmarks overall and a session of 5
            // endai with 2 live gives 10 plus the 3 unbookmarked endai, 13.
            c = db.rawQuery(queryString, strArray);
            if (c.moveToFirst())
                ret = c.getInt(0);
        } finally {
            if (c != null)
                c.close();
        }

        return ret;
    }

  /**
   * パスワードを通過した演題で、演題順ID昇順の配列を取得する。
   * @param context
   * @return パスワードを通過した演題群
   */
  public static int[] getEndaisPasswordPassed(Context context) {

    // Returns null for a null context or a SQLiteException; otherwise returns the array built by
    // one of the two db-based methods.
    if (context == null) {
      return null;
    }

    int[] endais;

    SQLiteDatabase db = null;
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);

    // パスワード設定を行っていない場合は全件取得する。
    try{
      db = helper.getReadableDatabase();
      // Both returns happen inside try, so finally closes the helper only after the array has been
      // built from the cursor. endais is assigned only on the exception path.
      if (!SysSettei.isExistPassword(context))
        return getAll(db);
      // 通過している場合のみ
      return getEndaisPasswordPassed(db);

    }catch(SQLiteException e){
      endais = null;

    }finally{
      if(db != null){
        helper.close();
      }
    }

    return endais;
  }

    /**
     * パスワードを通過した演題で、演題順ID昇順の配列を取得する。
     * @param db 開かれているデータベースオブジェクト
     */
    public static int[] getEndaisPasswordPassed(SQLiteDatabase db) {
      int[] endais;


      Cursor c = null;
      try{

        // Keeps live bookmarks whose endai belongs to a session of a gakkai whose password_entered
        // equals the bound value 1, sorted by endai id.
        String sql =
            "SELECT tb.fk_trn_endai "
          + "FROM trn_bookmark AS tb "
          + "INNER JOIN trn_endai AS te "
          + "ON tb.fk_trn_endai=te.pk_trn_endai "
          + "AND tb.deleted=0 "
          + "INNER JOIN trn_session AS ts "
          + "ON te.fk_trn_session=ts.pk_trn_session "
          + "INNER JOIN mst_gakkai AS mg "
          + "ON ts.fk_mst_gakkai=mg.pk_mst_gakkai "
          + "WHERE mg.password_entered=? "
          + "ORDER BY tb.fk_trn_endai";

        c = db.rawQuery(sql,
          new String[] {Integer.toString(1)});

        // The array is sized from the cursor count, so it is empty, not null, when nothing
        // matches; null means the query failed.
        endais = new int[c.getCount()];
        int i = 0;
        while(c.moveToNext()){
          endais[i++] = c.getInt(0);
        }
      }catch(SQLiteException e){
        endais = null;

      }finally{
        if(c != null)
          c.close();
      }
      return endais;
    }


  /**
   * ブックマーク済み演題群を取得する。
   * @param db
   * @return ブックマーク済み演題の配列
   */
  public static int[] getAll(SQLiteDatabase db) {

    int[] endais;

    Cursor c = null;
    try{
      // Selects only live rows, sorted by endai id, the same order as getEndaisPasswordPassed.
      c = db.query(TRN_BOOKMARK_TABLE, new String[]{ROW_FK_TRN_ENDAI}, ROW_DELETED+"=?",
        new String[]{Integer.toString(NOT_DELETE)}, null, null, ROW_FK_TRN_ENDAI);

      int i = 0;
      // An empty table gives an empty array; null is returned only on SQLiteException.
      endais = new int[c.getCount()];
      while(c.moveToNext()){
        endais[i++] =  c.getInt(0);
      }
    }catch(SQLiteException e){
      endais = null;

    }finally{
      if(c != null){
        c.close();
      }
    }

    return endais;
  }


  /**
   * パスワード通過済み演題のブックマーク数を取得する。
   * @param context コンテキスト
   */
  public static int getCountPasswordPassed(Context context) {
    if (context == null) {
      return -1;
    }

    // パスワード設定を行っていない場合は全件取得する。
    if (!SysSettei.isExistPassword(context)) {
      // With no password set every live bookmark counts, so this delegates to getCount and opens
      // no database here.
      return getCount(context);
    }

    // 通過している場合のみ
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
    SQLiteDatabase db = null;

    Cursor c = null;
    try{
      db = helper.getReadableDatabase();

      // Same join and filter as getEndaisPasswordPassed, counted instead of listed; the ORDER BY
      // has no effect on the single COUNT row.
      String sql =
          "SELECT COUNT(*) "
        + "FROM trn_bookmark AS tb "
        + "INNER JOIN trn_endai AS te "
        + "ON tb.fk_trn_endai=te.pk_trn_endai "
        + "AND tb.deleted=0 "
        + "INNER JOIN trn_session AS ts "
        + "ON te.fk_trn_session=ts.pk_trn_session "
        + "INNER JOIN mst_gakkai AS mg "
        + "ON ts.fk_mst_gakkai=mg.pk_mst_gakkai "
        + "WHERE mg.password_entered=? "
        + "ORDER BY tb.fk_trn_endai";

      c = db.rawQuery(sql,
          new String[] {Integer.toString(1)});
      // Returns from inside try once finally has closed the cursor and helper; if no row comes
      // back, execution falls through to 0.
      if(c.moveToFirst())
        return c.getInt(0);

    }catch(SQLiteException e){
      // A database error gives -1, after finally has closed what was opened.
      return -1;

    }finally{
      if(c != null){
        c.close();
      }
      if(db != null){
        helper.close();
      }
    }
    return 0;
  }


    /*---------------------------+
     | Bookmarkテーブルバックアップ |
     +---------------------------*/

    public static JSONArray getJSONAllBookmark(SQLiteDatabase db) throws JSONException {
        // Builds one JSON object per row with the keys endai_no, last_modified and deleted, in
        // endai id order; setWebData reads the same keys back.
        JSONArray jArray = new JSONArray();

        Cursor c = null;
        try {
            // No deleted filter: logically deleted bookmarks are exported too, with their flag and
            // time, which lets setWebData apply removals.
            c = db.query(TRN_BOOKMARK_TABLE,
                    new String[] { ROW_FK_TRN_ENDAI, ROW_LAST_MODIFIED, ROW_DELETED },
                    null, null, null, null, ROW_FK_TRN_ENDAI);

            while (c.moveToNext()) {
                JSONObject obj = new JSONObject();

                // 演題順番ID
                obj.put("endai_no", c.getInt(0));

                // 最終更新日時
                obj.put("last_modified", Common.unicodeEscape(c.getString(1)));

                // 論理削除フラグ
                obj.put("deleted", c.getInt(2));

                jArray.put(obj);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return jArray;
    }

  /**
   * WebDBのJSONからローカルDBにバックアップ用データを設定する。
   * ローカルの最終更新日時がJSON以前の場合のみ更新する。
   *
   * @param db DB
   * @param jArray JSONArray
   * @return 成功時にSUCCESS, カレンダーの権限が無い場合にSUCCESS_NO_CALENDAR_PERMISSION, 失敗時にFAILUARE
   */
  public static int setWebData(Activity activity, SQLiteDatabase db, JSONArray jArray) {
    // A null database or array returns FAILUARE before any database work.
    if (db == null || jArray == null)
      return FAILUARE;

    int cnt = 0, ret = 0;
    boolean noCalendarPermission = false;

      // JSONArrayからDBに登録されている演題のみの集合を取得する。
    Set<Integer> endais = getPkTrnEndaiSetExistsInDB(db, jArray, activity);


      JSONObject jObj;
      try {
          cnt = jArray.length();
          // Walks the array by index; ret here is the loop position, not a result code.
          while (ret < cnt) {
              jObj = jArray.getJSONObject(ret);
              int id = jObj.getInt("endai_no");

              // Entries whose endai id is missing from trn_endai are skipped, so no bookmark row
              // is created for an endai the local database lacks.
              if (endais.contains(id)) {
                  TrnIdDto queryTrnIdDto = getEndaiRecord(db, id);
                  TrnIdDto jsonTrnIdDto = new TrnIdDto(id, jObj.getString("last_modified"), jObj.getInt("deleted"));

                  // With no local row, the JSON record is inserted as given, together with a
                  // calendar event when it is live.
                  if (queryTrnIdDto == null) {

                    // Only the permission case is recorded, and once any entry reports it the flag
                    // stays set.
                    if (insertEndaiRecord2(activity, db, jsonTrnIdDto) == SUCCESS_NO_CALENDAR_PERMISSION)
                      noCalendarPermission = true;

                  } else {

                      // JSONのlast_modifiedを取得しローカル以降の場合のみ更新する。
                      String dbLastModifiedDate = jObj.getString("last_modified");
                      // The timestamps are compared as strings, so order follows character order.
                      // Identical strings give 0 and the JSON record is applied again; a local
                      // string that sorts after the JSON one gives a positive result, and the
                      // local row is kept.
                      if (queryTrnIdDto.getLastModified().compareTo(dbLastModifiedDate) <= 0){

                        if (updateEndaiRecord2(activity, db, jsonTrnIdDto, queryTrnIdDto) == SUCCESS_NO_CALENDAR_PERMISSION)
                          noCalendarPermission = true;
                      }
                  }
              }

              ++ret;
          }

      } catch (JSONException e) {
        // A malformed entry stops the loop with FAILUARE; entries handled before it stay written.
        return FAILUARE;
      }

    return noCalendarPermission ? SUCCESS_NO_CALENDAR_PERMISSION : SUCCESS;
  }


    /**
     * JSONArrayに含まれるpkを取得し、対応するDBのpkが存在する場合のみ集合に追加して返す。
     *
     * @param db データベースインスタンス
     * @param jArray JSONArray
     * @return 両方に存在するpkのみの集合
     */
    public static Set<Integer> getPkTrnEndaiSetExistsInDB(SQLiteDatabase db, JSONArray jArray, Context context) {
        // Null, empty or unparsable input gives the immutable empty set from Collections.
        if (jArray == null || jArray.length() == 0)
            return Collections.emptySet();

        List<Integer> pks = new ArrayList<Integer>();

        // JSONArrayから演題順番IDを取得する
        try {
            int max = jArray.length();
            for (int i = 0; i < max; ++i) {
                int pk = jArray.getJSONObject(i).getInt("endai_no");
                pks.add(pk);
            }
        } catch (JSONException e) {
            return Collections.emptySet();
        }

        // StringUtils.appendCommaCSVString writes the ids into the SQL text as a comma list.
        // Duplicate ids in the JSON are harmless, since the result is a set.
        StringBuilder in = new StringBuilder("SELECT pk_trn_endai FROM trn_endai WHERE pk_trn_endai IN(");

        StringUtils.appendCommaCSVString(pks, in);
        in.append(")");

        // A null result from WebSyncAsync.getPkTrnSetExistsInDB becomes an empty set, so
        // setWebData can call contains without a null check.
        Set<Integer> retSet = WebSyncAsync.getPkTrnSetExistsInDB(db, in.toString());
        return (retSet == null) ? Collections.<Integer>emptySet() : retSet;
    }


    /**
     * Removes the row physically, while the rest of this class only flags rows; afterwards neither
     * getJSONAllBookmark nor getEndaiRecord sees it. A null database is ignored.
     */
    public static void deleteRecord(SQLiteDatabase db, int fkPkEndai) {
        if (db == null)
            return;

        db.delete(TRN_BOOKMARK_TABLE, ROW_FK_TRN_ENDAI + "=?", new String[] { Integer.toString(fkPkEndai) });
    }

    /*------------------+
     | insert & update |
     +-----------------*/

    /**
     * ブックマーク情報をDBに設定してカレンダーへ登録する。
     * @param a アクティビティ
     * @param db
     * @param trnIdDto
     * @return SUCCESS:成功 / SUCCESS_NO_CALENDAR_PERMISSION:カレンダーの権限無し / FAILUARE:失敗
     */
    private static int insertEndaiRecord2(Activity a, SQLiteDatabase db, TrnIdDto trnIdDto) {

      int ret;
        // 有効ならカレンダーに登録する。
        if (trnIdDto.getDeleted() == NOT_DELETE) {

            // ePoster/eVideoのチェック:ePoster/eVideoの場合は端末とカレンダーの同期はしない
            if (!DataRetrieveUtil.isEPosterOrEVideo(a, 2, trnIdDto.getId())) {
              // Calendar first, row second: on FAILUARE from addEvent2 nothing is inserted and
              // FAILUARE is returned.
              ret = BookmarkCalendar.addEvent2(trnIdDto.getId(), db, a);

              if (ret == SUCCESS || ret == SUCCESS_NO_CALENDAR_PERMISSION) {
                  insertEndaiRecord(db, trnIdDto);
                if (ret == SUCCESS)
                  ret = SUCCESS;
                else
                  ret = SUCCESS_NO_CALENDAR_PERMISSION;
              }
              else{
                //カレンダー登録処理に失敗
                ret = FAILUARE;
              }

            }else{
              //ePoster、eVideoの場合
              insertEndaiRecord(db, trnIdDto);
              ret = SUCCESS;
            }

        // 無効ならカレンダーには登録せず挿入のみ行う
        }else{
          // A deleted record from the JSON is stored as given, with no calendar call, so its
          // last_modified can be compared later.
          insertEndaiRecord(db, trnIdDto);
          ret = SUCCESS;
        }

        return ret;
    }

    /**
     * Inserts the id, time and flag as given, without the update-first check of setBookmark. Its
     * only caller reaches it after getEndaiRecord returned null.
     */
    private static void insertEndaiRecord(SQLiteDatabase db, TrnIdDto trnIdDto) {
        // 挿入処理のためにインスタンス化
        ContentValues cv = new ContentValues();

        cv.put(ROW_FK_TRN_ENDAI, trnIdDto.getId());
        cv.put(ROW_LAST_MODIFIED, trnIdDto.getLastModified());
        cv.put(ROW_DELETED, trnIdDto.getDeleted());

        db.insert(TRN_BOOKMARK_TABLE, null, cv);
    }

    /**
     * データベースに保存されたTrnIdDtoを更新する。
     *
     * @param db データベースインスタンス
     * @param jsonRecord 配列から取得されたTrnIdDto
     * @param queryRecord DBから取得されたTrnIdDto
     * */
    private static int updateEndaiRecord2(Activity a, SQLiteDatabase db, TrnIdDto jsonRecord, TrnIdDto queryRecord) {
      // deleteの状態を取得する
      final int jsonDel = jsonRecord.getDeleted(),
        queryDel = queryRecord.getDeleted(),
        id = queryRecord.getId();
      // Three cases. With the same flag, only the time and flag are copied. A live JSON record
      // over a local deleted row adds the calendar event before updating. A deleted JSON record
      // over a local live row updates, then clears alert and event as resetBookmark does.
      int ret=0;


      // 削除フラグが同じ場合
      if (jsonDel == queryDel) {

        // 状態は変わらないので結果をそのまま適用するだけ
        updateEndaiRecord(db, jsonRecord);
        ret = SUCCESS;

      } else {
        if (jsonDel == NOT_DELETE) {

          // ePoster、eVideoの場合はカレンダーの同期を行わない
          if (!DataRetrieveUtil.isEPosterOrEVideo(a, 2, id)) {

            // 演題ブックマークのカレンダー処理を実行
            ret = BookmarkCalendar.addEvent2(id, db, a);

            // As in insertEndaiRecord2, a calendar FAILUARE leaves the local row unchanged.
            if (ret == SUCCESS || ret == SUCCESS_NO_CALENDAR_PERMISSION) {
              updateEndaiRecord(db, jsonRecord);
                if (ret == SUCCESS)
                  ret = SUCCESS;
                else
                  ret = SUCCESS_NO_CALENDAR_PERMISSION;
            }
            else{
              // カレンダー登録処理に失敗
              ret =  FAILUARE;
            }
          }else{
            //ePoster、eVideoの場合
            updateEndaiRecord(db, jsonRecord);
            ret = SUCCESS;
          }

        } else {

          // ブックマーク削除処理

          updateEndaiRecord(db, jsonRecord);

          // The update above runs before this lookup and the status check, so the endai just
          // flagged deleted is not counted as live.
          Cursor cursor = db.query("trn_endai",
              new String[] { "fk_trn_session" },
              "pk_trn_endai=?", new String[] { Integer.toString(id) }, null, null, null);
          cursor.moveToNext();
          int nittei_no = cursor.getInt(0);
          cursor.close();


          // 演題のアラートとカレンダーを削除する処理
          int status = bookmarkStatus(nittei_no, db);
          // Alert and event are removed only when no endai of the session remains live.
          if(status == 0){    // 日程に有効なブックマークが無い場合のみ
            checkAlert(nittei_no, db, a);    // アラートが設定されていれば解除する

            BookmarkCalendar.removeEvent(id, db, a);

          }

          ret = SUCCESS;
        }
      }
      return ret;
    }


    /**
     * trn_bookmarkテーブルのレコードを更新する。
     * @param db データベースインスタンス
     * @param trnIdDto TrnIdDto
     * */
    private static int updateEndaiRecord(SQLiteDatabase db, TrnIdDto trnIdDto) {
        // 更新処理のためにContentValuesをインスタンス化
        ContentValues cv = new ContentValues();

        // Writes the time and flag taken from the JSON record; the key appears only in the WHERE
        // clause.
        cv.put(ROW_LAST_MODIFIED, trnIdDto.getLastModified());
        cv.put(ROW_DELETED, trnIdDto.getDeleted());

        // 返り値は無視
        return db.update(TRN_BOOKMARK_TABLE, cv, ROW_FK_TRN_ENDAI + "=?",
                new String[] { Integer.toString(trnIdDto.getId()) });
    }

    /**
     *
     * @param db データベースインスタンス
     * @param endaiNo 演題順番ID
     * @return 対応する演題ブックマークのTrnIdDto / 存在しなければnull
     */
    private static TrnIdDto getEndaiRecord(SQLiteDatabase db, int endaiNo) {
        Cursor c = null;
        try {

            c = db.query(TRN_BOOKMARK_TABLE,
                    new String[] { ROW_FK_TRN_ENDAI, ROW_LAST_MODIFIED, ROW_DELETED },
                    ROW_FK_TRN_ENDAI + "=?", new String[] { Integer.toString(endaiNo) }, null, null, null);

            // Returns the row whatever its deleted flag, so setWebData treats a logically deleted
            // row as existing and updates it instead of inserting a second one.
            if (c.moveToFirst())
                return new TrnIdDto(c.getInt(0), c.getString(1), c.getInt(2));

            // 一致しないなら
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    /*--------------------------+
     | ブックマーク数チェック処理 |
     +--------------------------*/

    /**
     * ブックマーク可能な数を返す。
     *
     * @param context コンテキスト
     * @return 上手くいけば最新最大値 / それ以外なら400(BOOKMARK_MAX_COUNT)
     */
    public static int getMax(Context context) {

      int max;

      MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
      SQLiteDatabase db = null;
      try{
        db = helper.getReadableDatabase();
        // Falls back to BOOKMARK_MAX_COUNT when a SQLiteException is thrown while opening or
        // reading the database.
        max = getMax(db);
      }catch(SQLiteException e){
        max = BOOKMARK_MAX_COUNT;
      }finally{
        if(db != null){
          helper.close();
        }
      }

      return max;
    }


    /**
     * ブックマーク可能な数を返す。
     * @param db
     * @return 上手くいけば最新最大値 / それ以外なら400(BOOKMARK_MAX_COUNT)
     */
    public static int getMax(SQLiteDatabase db) {

      // 抽出に失敗した場合は、BOOKMARK_MAX_COUNTを設定する。
      int max = SysSettei.getBookmarkMax(db);
      // Any value of 0 or less from SysSettei.getBookmarkMax is replaced by BOOKMARK_MAX_COUNT,
      // 400; a positive value is used as it is.
      if(max <= 0){
        max = BOOKMARK_MAX_COUNT;
      }
      return max;
    }
}
