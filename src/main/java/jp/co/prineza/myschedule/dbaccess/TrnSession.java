/*
 * Static helpers that read and reset session data in the trn_session table and the vw_session
 * view, built from the column-name constants declared at the top. Methods that take a Context open
 * a readable database through MySQLiteOpenHelper or delegate to MyDbAccess, and those that open
 * the database close it through the helper in a finally block. Methods that take a SQLiteDatabase
 * leave it open for the caller. Most lookups turn a missing row or a failure into a fallback value
 * such as -1, 0, null or an empty DTO, while several let SQLiteException reach the caller. The
 * keyword search and its count are built by two private SQL builders with the same FROM and WHERE
 * clauses, so their results agree.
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

import jp.co.prineza.myschedule.dto.DuplicateSessionArray;
import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.dto.TrnSessionDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * Holds only static members; the column-name constants below are concatenated directly into SQL
 * strings throughout.
 */
public class TrnSession {

  /**
   * Table, view and column names; the _I and _S suffixes match how the code reads these columns,
   * as ints or as strings.
   */
  public static       String  TABLE_NAME_TRN          = "trn_session";
  public static       String  TABLE_NAME_VW           = "vw_session";
  public static       String  PK_TRN_SESSION          = "pk_trn_session";
  public static       String  SESSION_NAME            = "session_name";
  public static       String  SESSION_NO              = "session_no";
  public static       String  START_TIME              = "start_time";
  public static       String  END_TIME                = "end_time";
  public static       String  KYOSAISHA_NAME          = "kyosaisha_name";
  public static final String  DISPLAY_ORDER_I         = "display_order";
  public static final String  ITEM_CD_S               = "item_cd";
  public static final String  REFERENCE_URL_S         = "reference_url";
  public static final String  REFERENCE_URL_TYPE_I    = "reference_url_type";
  public static final String  SET_WEBID_I             = "set_webid";
  public static final String  SHOW_CLOSE_DIALOG_I     = "show_close_dialog";
  public static final String  TEXT_DOWNLOAD_NAME      = "textdownload_name";
  public static final String  LIVE_ONDEMAND_URL_S     = "live_ondemand_url";
  public static final String  LIVE_ONDEMAND_THUMB_S   = "live_ondemand_thumb";
  public static final String  PAID_SEMINAR_THUMB_S    = "paid_seminar_thumb";
  public static final String  ONSEI_HAISIN_I          = "onsei_haisin";
  public static final String  JAPANESE_I              = "japanese";
  public static final String  ENGLISH_I               = "english";
  public static final String  DOJI_TUYAKU_I           = "doji_tuyaku";
  public static final String  ICON4_I                 = "icon4";
  public static final String  ICON5_I                 = "icon5";
  public static final String  ICON6_I                 = "icon6";
  public static final String  ICON7_I                 = "icon7";
  public static final String  ICON8_I                 = "icon8";
  public static final String  ICON9_I                 = "icon9";
  public static final String  ICON10_I                = "icon10";
  public static final String  RELATED_WEBSITES_S      = "related_websites";
  public static final String  RELATED_WEBSITES_TYPE_I = "related_websites_type";
  public static final String  RELATED_SESSION_S       = "related_session";

  /**
   * Keys passed to MyDbAccess.search, given in the same order as the selected columns, so each
   * selected column is paired with one of these numbers in the returned SparseArrayCompat rows.
   */
  public static final int     REFERENCE_URL_TYPE_I_K     = 3;
  public static final int     REFERENCE_URL_S_K          = 6;  //Reference url
  public static final int     LIVE_ONDEMAND_URL_S_K      = 4;  //Live or Ondemand url
  public static final int     ITEM_CD_S_K                = 2;
  public static final int     SET_WEBID_I_K               = 1;
  public static final int     SHOW_CLOSE_DIALOG_I_K       = 5;
  /**
   * Values compared against the stored reference_url_type and show_close_dialog columns elsewhere;
   * this file only declares them.
   */
  public static final int     LIVE_BROWSER                = 1;
  public static final int     LIVE_WEBVIEW                = 2;
  public static final int     ONDEMAND_WEBVIEW            = 3;
  public static final int     REFERENCE_TYPE_BROWSER      = 1;
  public static final int     REFERENCE_TYPE_WEBVIEW      = 2;
  public static final int     SHOW_CLOSE_DIALOG           = 1;
  public static       String  FK_MST_NITTEI               = "fk_mst_nittei";
  public static       String  FK_MST_KEISIKI_I            = "fk_mst_keisiki";
  /**
   * onsei_haisin values; the two audio-category queries count or minimise only rows equal to
   * AUDIO_CATEGORY1 or AUDIO_CATEGORY2, so rows holding AUDIO_NONE never contribute.
   */
  public static final int     AUDIO_NONE                  = 0;
  public static final int     AUDIO_CATEGORY1             = 1;
  public static final int     AUDIO_CATEGORY2             = 2;
  /**
   * Equals Integer.MAX_VALUE; getMinMaxTime treats it as "no single schedule" and switches to the
   * all-schedules query instead of filtering on one fk_mst_nittei.
   */
  public static final int     ALL_DAY                     = 2147483647;

  public static final int QUESTION_QA = 1;
  public static final int QUESTION_TWEET = 2;
  public static final int SET_WEBID = 1;

  /**
   * Private column name, read only by getPdfFileName.
   */
  private static String PDFFILE_NAME = "pdffile_name";

  /**
   * Passing null as the WHERE clause makes the update touch every row, so textdownload_name is
   * blanked for the whole table, not for one session.
   */
  public static void initTextDownloadName(SQLiteDatabase db) {
    ContentValues values = new ContentValues();
    values.put(TEXT_DOWNLOAD_NAME, "");
    db.update(TABLE_NAME_TRN, values, null, null);
  }

  /**
   * Resets display_order to 0 on every row. Afterwards any ordering on display_order, as in
   * getAllPkTrnSession, falls through to pk_trn_session.
   */
  public static void initDisplayOrder(SQLiteDatabase db) {
    ContentValues values = new ContentValues();
    values.put(DISPLAY_ORDER_I, 0);
    db.update(TABLE_NAME_TRN, values, null, null);
  }

  /**
   * A null context and any exception from MyDbAccess.searchInt both return -1, so callers cannot
   * tell a missing context from a query failure.
   */
  public static int getShowCloseDialog(Context cxt, int pkTrnSession) {
    if (cxt == null) {
      return -1;
    }
    try {
      return MyDbAccess.searchInt(cxt,
          "SELECT " + SHOW_CLOSE_DIALOG_I + " FROM " + TABLE_NAME_TRN + " WHERE " + PK_TRN_SESSION + "=?",
          new String[]{Integer.toString(pkTrnSession)});
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * Returns the row for one session with its five columns keyed by ITEM_CD_S_K, REFERENCE_URL_S_K,
   * REFERENCE_URL_TYPE_I_K, SET_WEBID_I_K and SHOW_CLOSE_DIALOG_I_K. Any exception yields null
   * rather than an empty list.
   */
  public static List<SparseArrayCompat<String>> getReferenceInfo(Context cxt, int pkTrnSession) {
    try {
      return MyDbAccess.search(cxt,
          "SELECT " + ITEM_CD_S + ", " + REFERENCE_URL_S + ", " + REFERENCE_URL_TYPE_I + ", " + SET_WEBID_I + ", "
              + SHOW_CLOSE_DIALOG_I + " FROM " + TABLE_NAME_TRN + " WHERE " + PK_TRN_SESSION + "=?",
          new String[]{Integer.toString(pkTrnSession)},
          new int[]{TrnSession.ITEM_CD_S_K, TrnSession.REFERENCE_URL_S_K, TrnSession.REFERENCE_URL_TYPE_I_K,
              TrnSession.SET_WEBID_I_K, TrnSession.SHOW_CLOSE_DIALOG_I_K});
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Same shape as getReferenceInfo, but the URL column is live_ondemand_url under
   * LIVE_ONDEMAND_URL_S_K and item_cd is not selected. It returns null on any exception.
   */
  public static List<SparseArrayCompat<String>> getLiveOndemandInfo(Context cxt, int pkTrnSession) {
    try {
      return MyDbAccess.search(cxt,
          "SELECT " + LIVE_ONDEMAND_URL_S + ", " + REFERENCE_URL_TYPE_I + ", " + SET_WEBID_I + ", "
              + SHOW_CLOSE_DIALOG_I + " FROM " + TABLE_NAME_TRN + " WHERE " + PK_TRN_SESSION + "=?",
          new String[]{Integer.toString(pkTrnSession)},
          new int[]{TrnSession.LIVE_ONDEMAND_URL_S_K, TrnSession.REFERENCE_URL_TYPE_I_K,
              TrnSession.SET_WEBID_I_K, TrnSession.SHOW_CLOSE_DIALOG_I_K});
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * True when the session's reference_url or live_ondemand_url is non-empty according to
   * StringUtils.isEmpty. For example, a row with reference_url empty and live_ondemand_url set
   * gives true.
   */
  public static boolean hasVideoUrl(Context cxt, int pkTrnSession) {
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(cxt);
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getReadableDatabase();
      String cols[] = {REFERENCE_URL_S, LIVE_ONDEMAND_URL_S};
      String sel_arg[] = {Integer.toString(pkTrnSession)};
      cursor = db.query(TABLE_NAME_TRN, cols, PK_TRN_SESSION + "=?", sel_arg, null, null, null);

      // Only the first matching row is read. A session id with no row gives false, as does a
      // SQLiteException.
      if (cursor.moveToFirst()) {
        return (!StringUtils.isEmpty(cursor.getString(0)) || !StringUtils.isEmpty(cursor.getString(1)));
      } else {
        return false;
      }

    } catch (SQLiteException se) {
      return false;

    } finally {
      if (cursor != null)
        cursor.close();
      // The helper is closed only if getReadableDatabase succeeded, so a failed open does not
      // reach close.
      if (db != null)
        helper.close();
    }
  }

  //pk_trn_sessionから、関連ウェブサイトと参照URLの情報を取得
  public static TrnSessionDto getLinkInfo(Context cxt, int pkTrnSession) {
    // Opening the database is tried on its own first, so an open failure returns an empty DTO
    // before any cursor exists.
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(cxt);
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getReadableDatabase();
    } catch (SQLiteException se) {
      return new TrnSessionDto();
    }

    try {
      String cols[] = {RELATED_WEBSITES_S,RELATED_WEBSITES_TYPE_I, ITEM_CD_S, REFERENCE_URL_S, REFERENCE_URL_TYPE_I};
      String sel_arg[] = {Integer.toString(pkTrnSession)};
      cursor = db.query(TABLE_NAME_TRN, cols, PK_TRN_SESSION + "=?", sel_arg, null, null, null);
      // The DTO is created before moveToFirst. An unknown session id therefore returns a DTO with
      // no fields set, the same as the error paths.
      TrnSessionDto trnSessionDto = new TrnSessionDto();

      if (cursor.moveToFirst()) {
        trnSessionDto.setRelatedWebSites(cursor.getString(0));
        // related_websites_type and reference_url_type are read with getInt, while the other three
        // columns are read as strings.
        trnSessionDto.setRelatedWebSitesType(cursor.getInt(1));
        trnSessionDto.setItemCd(cursor.getString(2));
        trnSessionDto.setReferenceUrl(cursor.getString(3));
        trnSessionDto.setReferenceUrlType(cursor.getInt(4));
      }

      return trnSessionDto;

    } catch (SQLiteException se) {
      return new TrnSessionDto();

    } finally {
      if (cursor != null)
        cursor.close();

      if (db != null)
        helper.close();
    }
  }

  /**
   * trn_sessionテーブルを検索して、指定したセッションIDの学会IDを返す
   *
   * @param cxt
   *          コンテキスト
   * @param pkTrnSession
   *          セッションID
   * @return 学会ID
   */
  public static int getGakkaiId(Context cxt, int pkTrnSession) {

    // Open failures, a missing row and query failures all map to -1, so -1 is the only "not found"
    // signal from this method.
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(cxt);
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = helper.getReadableDatabase();
    } catch (SQLiteException se) {
      return -1;
    }

    try {
      String cols[] = {"fk_mst_gakkai"};
      String sel = "pk_trn_session=?";
      String sel_arg[] = {Integer.toString(pkTrnSession)};
      // Reads fk_mst_gakkai by table and column literals rather than the constants; no constant
      // for that column is declared here.
      cursor = db.query("trn_session", cols, sel, sel_arg, null, null, null);
      if (cursor.moveToFirst()) {
        return cursor.getInt(0);
      } else {
        return -1;
      }
    } catch (SQLiteException se) {
      return -1;

    } finally {
      if (cursor != null)
        cursor.close();

      if (db != null)
        helper.close();
    }

  }

  /**
   * QA内のセッションがあるかの判定
   *
   * @param cxt
   *          コンテキスト
   * @return true:QA内のセッションがある false:QA内のセッションはない
   */
  public static boolean isQAGakkai (Context cxt) {
    // cnt stays 0 if the cursor has no first row, so the final comparison returns false in that
    // case as well.
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(cxt);
    SQLiteDatabase db = null;
    Cursor c = null;
    int cnt = 0;
    try {
      db = helper.getReadableDatabase();
      // Counts sessions whose question column is neither NULL nor the empty string. One such row
      // is enough for true.
      c = db.rawQuery("SELECT COUNT(*) FROM trn_session WHERE question NOT NULL AND question!=?", new String[]{""});
      if (c.moveToFirst()) {
        cnt = c.getInt(0);
      }
    } catch (SQLiteException se) {
      // An open or query failure returns false from inside the try, skipping the cnt check; the
      // finally block still closes the cursor and helper.
      return false;

    } finally {
      if (c != null) {
        c.close();
      }

      if (db != null) {
        helper.close();
      }
    }
    return cnt > 0;
  }


  /**
   * Q&Aを取得する
   *
   * @param cxt コンテキスト
   * @param pkTrnSession セッションID
   * @return question Q&Aのフィールド
   * @throws SQLiteException DBが開けなかった
   */
  public static Tuple2<Integer, String> getQAInfo (Context cxt,
      int pkTrnSession)
      throws SQLiteException {
    // No catch here, so a SQLiteException from opening or querying reaches the caller after the
    // finally block closes resources.
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(cxt);
    SQLiteDatabase db = null;
    Cursor cursor = null;

    try {
      db = helper.getReadableDatabase();
      Tuple2<Integer, String> result = null;
      String cols1[] ={"question","tweet_url"};
      String sel1 = "pk_trn_session=?";
      String sel_arg1[] = { Integer.toString(pkTrnSession) };
      cursor = db.query("trn_session", cols1, sel1, sel_arg1, null, null,
          null);
      if (cursor.moveToFirst()) {
        // question is read as an int and tweet_url as a string into the tuple. With no matching
        // row the method returns null, not an empty tuple.
        result = Tuple2.of(cursor.getInt(0), cursor.getString(1));
      }

      return result;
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
   * trn_endaiのpk_trn_endaiから質問方法を取得する
   *
   * @param cxt コンテキスト
   * @param pkTrnEndai 演題ID
   * @return question 質問方法
   */
  public static int getQuestionByEndai (Context cxt, int pkTrnEndai) {
    try {
      // The pk_trn_endai filter sits inside the JOIN's ON clause rather than a WHERE clause. With
      // this INNER JOIN the result is the same: only the session owning that endai row is
      // returned.
      return MyDbAccess.searchInt(cxt, "SELECT question FROM " + TABLE_NAME_TRN
              + " INNER JOIN trn_endai ON pk_trn_session=fk_trn_session AND pk_trn_endai=?",
          new String[]{Integer.toString(pkTrnEndai)});
    } catch (Exception e) {
      // 0 is returned on any exception, which is also the value a caller would see for a stored
      // question of 0.
      return 0;
    }
  }

  /**
   * PDFファイル名を取得
   *
   * @param cxt
   *          コンテキスト
   * @param session_id
   *          セッションID
   * @return PDFファイル名
   * @throws SQLiteException
   *           DBが開けなかった
   */
  public static String getPdfFileName(Context cxt, int session_id)
      throws SQLiteException {
    // Starts as "" so that a missing row or a NULL pdffile_name both return "" rather than null.
    String result = "";

    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(cxt);
    SQLiteDatabase db = null;

    Cursor cursor = null;

    try {
      db = helper.getReadableDatabase();

      String cols1[] = { PDFFILE_NAME };
      String sel1 = "pk_trn_session=?";
      String sel_arg1[] = { Integer.toString(session_id) };
      cursor = db.query(TABLE_NAME_TRN, cols1, sel1, sel_arg1, null, null,
          null);

      if (cursor.moveToFirst()) {
        String tmp = cursor.getString(0);
        if (tmp != null) {
          result = tmp;
        }
      }

      return result;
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
   * 最小時間と最大時間を取得する
   *
   * @param cxt
   *          コンテキスト
   * @param pkMstNitteiId
   *          つながる日程マスタのID
   * @return 最小・最大時間の配列 (対象レコードがない場合 null を返す)
   * @throws SQLiteException
   *           DBが開けなかった
   */
  public static String[] getMinMaxTime(Context cxt, int pkMstNitteiId)
      throws SQLiteException {
    // Opens its own database, delegates to the SQLiteDatabase overload, and closes the helper
    // afterwards. Any SQLiteException propagates.
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(cxt);
    SQLiteDatabase db = null;

    try {
      db = helper.getReadableDatabase();
      return getMinMaxTime(db, pkMstNitteiId);
    } finally {
      if (db != null) {
        helper.close();
      }
    }
  }

  /**
   * Overload for callers that already hold an open database; only the cursor is closed here.
   */
  public static String[] getMinMaxTime(SQLiteDatabase db, int pkMstNitteiId)
      throws SQLiteException {
    String[] result = null;
    Cursor cursor = null;
    try {
      String sql = "SELECT MIN(" + START_TIME + ")," + "MAX(" + END_TIME
          + ") FROM " + TABLE_NAME_VW;
      // A specific schedule filters on fk_mst_nittei = id. ALL_DAY instead excludes rows whose
      // fk_mst_nittei equals MstNittei.PK_MST_NITEI_VALUE_ALL_DATES. For example, id 3 gives "...
      // WHERE fk_mst_nittei=?" bound to "3".
      if (pkMstNitteiId != ALL_DAY) {
        sql = sql + " WHERE " + FK_MST_NITTEI + "=?";
        String[] selArgs = new String[] { Integer.toString(pkMstNitteiId) };
        cursor = db.rawQuery(sql, selArgs);
      } else {
        // 全日程の場合は日程99以外を対象にする
        sql = sql + " WHERE " + FK_MST_NITTEI + "!=?";
        String[] selArgs = new String[] { Integer.toString(MstNittei.PK_MST_NITEI_VALUE_ALL_DATES) };
        cursor = db.rawQuery(sql, selArgs);
      }
      if (cursor.moveToFirst()) {
        String start = cursor.getString(0);
        String end = cursor.getString(1);
        // MIN and MAX over zero rows return NULL, so an empty selection leaves result null. A
        // partial pair is also rejected, so callers get either two non-empty strings or null.
        if (!StringUtils.isEmpty(start) && !StringUtils.isEmpty(end)) {
          result = new String[] { start, end };
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * キーワード検索
   *
   * @param cxt
   *          コンテキスト
   * @param light_search_keys
   *          軽検索で使うキーワード
   * @return 対象件数とリスト
   * @throws SQLiteException
   *           DBが開けなかった
   */
  public static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(
      Context cxt, String[] light_search_keys) throws SQLiteException {

    // Empty or null keywords are rejected with a SQLiteException before the database is opened, so
    // callers must supply at least one keyword.
    if (light_search_keys == null || light_search_keys.length == 0) {
      throw new SQLiteException(TrnSession.class.getSimpleName()
          + " searchByKey() No Keywords");
    }

    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(cxt);
    SQLiteDatabase db = null;

    Cursor cursor = null;

    try {
      db = helper.getReadableDatabase();

      // Decides whether date header rows are added to the list; the match count is unaffected.
      boolean isPaperEvent = EventUtils.isPaperEvent(cxt);
      List<KeySearchListItemDto> resultList = new ArrayList<>();

      String cur_day = "";
      String sql = getSearchByKeySql(light_search_keys);
      cursor = db.rawQuery(sql, null);

      // cnt is the number of matching sessions from the cursor. It excludes the header items added
      // below, so cnt can be smaller than resultList.size().
      int cnt = cursor.getCount();

      while (cursor.moveToNext()) {
        String today = cursor.getString(2);
        // Rows arrive ordered by kaisaibi_sort, so a change in the kaisaibi text marks a new day.
        // For dates A, A, B, two headers are emitted, one before the first A and one before B.
        if (!today.equals(cur_day)) {
          cur_day = today;
          if (!isPaperEvent) {
            // Header item: false flag, with the kaisaibi text as its label and no id, time or
            // hall.
            resultList.add(new KeySearchListItemDto(false, cursor
                .getString(2), null, null, null));
          }
        }

        String start = cursor.getString(3);
        String end = cursor.getString(4);
        String kyousaisha = cursor.getString(6);
        // Column 8 is fk_mst_nittei, the ninth selected column in getSearchByKeySql; the indices
        // here must match that SELECT list.
        int fkMstNittei = cursor.getInt(8);
        String time = "";

        // 日程99のセッションは時間を表示しない
        if (MstNittei.PK_MST_NITEI_VALUE_ALL_DATES != fkMstNittei) {
          // Strips one leading zero, so "09:05" becomes "9:05" while "10:00" is unchanged. The
          // time then reads "9:05 - 10:00".
          start = start.replaceAll("^0", "");
          end = end.replaceAll("^0", "");
          time = start + " - " + end;
        }

        // Session item: true flag, a display name from Common.toSessionNameWithKyosai combining
        // session_name and kyosaisha_name, then pk_trn_session, the time text and kaijo_name.
        resultList.add(new KeySearchListItemDto(true,
            Common.toSessionNameWithKyosai(cxt.getResources(),
                cursor.getString(1), kyousaisha),
            cursor.getString(0), time, cursor.getString(5)));
      }
      return Tuple2.of(cnt, resultList);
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
   * Get the count of search by key words
   *
   * @param db
   *          SQLiteDatabase
   * @param lightSearchKeys
   *          search key words
   * @return the count of search by key words
   * @throws SQLiteException
   *           if search key words is empty
   */
  public static int getCountByKeySearch(SQLiteDatabase db,
      String[] lightSearchKeys) throws SQLiteException {
    // Same keyword precondition as searchByKey; an empty array throws rather than counting every
    // session.
    if (lightSearchKeys == null || lightSearchKeys.length == 0) {
      throw new SQLiteException(TrnSession.class.getSimpleName()
          + " getCountByKeySearch() No Keywords");
    }

    // Uses the same joins and WHERE clause as searchByKey, so the count equals that method's cnt
    // for the same keywords.
    String sql = getCountByKeySearchSql(lightSearchKeys);
    Cursor cursor = null;
    int result = 0;
    try {
      cursor = db.rawQuery(sql, null);
      if (cursor.moveToFirst()) {
        result = cursor.getInt(0);
      }
    } catch (SQLiteException se) {
      // A query failure is reported as a count of 0 rather than rethrown, unlike the empty-keyword
      // case above.
      result = 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * セッション番号からセッション名を検索
   *
   * @param sessionNo
   *          セッション番号
   * @param db
   *          SQLiteDatabase
   * @return セッション名
   * @throws SQLiteException
   *           DBアクセス時のエラー
   */
  public static String getSessionName(String sessionNo, SQLiteDatabase db) throws SQLiteException {
    // No row gives "" and a found row gives its session_name, which getString returns as null if
    // the column is NULL. Only that last case yields null.
    String result = null;
    Cursor cursor = null;

    try {
      final String sql = "SELECT session_name FROM trn_session WHERE session_no = ?";
      cursor = db.rawQuery(sql, new String[] { sessionNo });
      if (cursor.moveToFirst()) {
        result = cursor.getString(0);
      } else {
        result = "";
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * trn_endaiのpk_trn_endaiからセッション名と共催者名を取得する
   *
   * @param db SQLiteDatabase
   * @param pkTrnEndai 演題ID
   * @return セッション名と共催者名
   */
  public static Tuple2<String, String> getSessionNameKyosai (SQLiteDatabase db,
      int pkTrnEndai) {
    // Maps the endai id to its session's session_name and kyosaisha_name through the join. A
    // missing endai row or any exception gives null.
    Tuple2<String, String> result = null;
    Cursor cursor = null;
    try {
      cursor = db.rawQuery("SELECT session_name, kyosaisha_name FROM trn_session INNER JOIN trn_endai ON pk_trn_session=fk_trn_session WHERE pk_trn_endai=?",
          new String[]{Integer.toString(pkTrnEndai)});
      if (cursor.moveToFirst()) {
        result = Tuple2.of(cursor.getString(0), cursor.getString(1));
      }
    } catch (Exception ex) {
      result = null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * セッションIDからセッション番号を検索
   *
   * @param cxt
   *          コンテキスト
   * @param pkTrnSession
   *          セッションID
   * @return session_no セッション番号の文字列
   * @throws SQLiteException
   *           DBアクセス時のエラー
   */
  public static String getSessionNo(Context cxt, int pkTrnSession) {
    // Despite the documented SQLiteException, exceptions are not caught; an unknown id returns
    // null because session_no is only set when a row exists.
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(cxt);
    SQLiteDatabase db = null;
    Cursor cursor = null;

    try {
      db = helper.getReadableDatabase();

      String session_no = null;
      String cols1[] = { SESSION_NO };
      String sel1 = TrnSession.PK_TRN_SESSION + "=?";
      String sel_arg1[] = { Integer.toString(pkTrnSession) };
      cursor = db
          .query(TABLE_NAME_TRN, cols1, sel1, sel_arg1, null, null, null);
      if (cursor.moveToFirst()) {
        session_no = cursor.getString(0);
      }
      return session_no;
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
   * icon6～icon10を0にし、related_sessionを空にする
   *
   * @param db
   *          SQLiteDatabase
   */
  public static void updateInitialIcon610(SQLiteDatabase db) {
    // Zeros icon6 through icon10 and blanks related_session on every row, since the WHERE clause
    // is null.
    ContentValues values = new ContentValues();
    values.put(ICON6_I, 0);
    values.put(ICON7_I, 0);
    values.put(ICON8_I, 0);
    values.put(ICON9_I, 0);
    values.put(ICON10_I, 0);
    values.put(RELATED_SESSION_S, "");
    db.update(TABLE_NAME_TRN, values, null, null);
  }

  /**
   * sessionのキーワード検索のSQL文生成
   *
   * @param keywords
   *          キーワード
   * @return sql
   */
  private static String getSearchByKeySql(String[] keywords) {
    // The nine selected columns are read by index in searchByKey: 0 pk_trn_session, 1
    // session_name, 2 kaisaibi, 3 start_time, 4 end_time, 5 kaijo_name, 6 kyosaisha_name, 8
    // fk_mst_nittei.
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT pk_trn_session,session_name,kaisaibi,start_time,end_time,");
    sb.append("kaijo_name,kyosaisha_name,kaisaibi_naibu, fk_mst_nittei");
    sb.append(" FROM vw_session INNER JOIN mst_nittei ON ");
    sb.append("fk_mst_nittei = pk_mst_nittei INNER JOIN mst_kaijo ON ");
    sb.append("pk_mst_kaijo = fk_mst_kaijo");
    // "WHERE 1" is always true, letting every keyword append " AND (...)" the same way without
    // special-casing the first one.
    sb.append(" WHERE 1");

    // キーワードをそれぞれANDで連結 (シングルクォートはエスケープ)
    for (String str : keywords) {
      // Keywords are placed inside single-quoted LIKE literals, so each ' is doubled. For example,
      // O'Neil becomes '%O''Neil%'. String.valueOf turns a null element into the text "null".
      String escaped = String.valueOf(str).replace("'", "''");
      // Each keyword must match session_name or kyosaisha_name, and all keywords must match. For
      // example, ["heart", "valve"] finds sessions that contain both words, each in either column.
      sb.append(" AND (session_name LIKE '%").append(escaped).append("%' OR ");
      sb.append("kyosaisha_name LIKE '%").append(escaped).append("%')");
    }

    // 日時・開始時間の順でソート
    sb.append(" ORDER BY mst_nittei.kaisaibi_sort, start_time, fk_mst_kaijo, pk_trn_session");
    return sb.toString();
  }

  /**
   * sessionのキーワード検索（件数）のSQL文生成
   *
   * @param keywords
   *          キーワード
   * @return sql
   */
  private static String getCountByKeySearchSql(String[] keywords) {
    // Must keep the same FROM and WHERE as getSearchByKeySql; the INNER JOINs drop sessions
    // without a matching schedule or hall, and the count should drop the same rows.
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT COUNT (*) AS cnt FROM vw_session INNER JOIN ");
    sb.append("mst_nittei ON ");
    sb.append("fk_mst_nittei = pk_mst_nittei INNER JOIN mst_kaijo ON ");
    sb.append("pk_mst_kaijo = fk_mst_kaijo");
    sb.append(" WHERE 1");

    // キーワードをそれぞれANDで連結 (シングルクォートはエスケープ)
    for (String str : keywords) {
      String escaped = String.valueOf(str).replace("'", "''");
      sb.append(" AND (session_name LIKE '%").append(escaped).append("%' OR ");
      sb.append("kyosaisha_name LIKE '%").append(escaped).append("%')");
    }
    return sb.toString();
  }

  /**
   * 同じ日程・同じ会場でbaseTime以前に終わる最後のセッションの終了時間を返す
   *
   * @param db SQLiteDatabase
   * @param pkMstNitteiId 日程ID
   * @param pkMstKaijoId 会場ID
   * @param baseTime この時刻以前に終わるセッションを対象にする
   * @return baseTime以前でもっとも遅い終了時間. なければnull
   */
  public static String getLastSessionBefore (SQLiteDatabase db, int pkMstNitteiId, int pkMstKaijoId, String baseTime) {
    Cursor cursor = null;

    // String.valueOf passes a null baseTime as the text "null" rather than binding NULL.
    String[] arg = new String[] {Integer.toString(pkMstNitteiId), Integer.toString(pkMstKaijoId),
        String.valueOf(baseTime)};
    try {
      // Restricts to one schedule and hall with end_time at or before baseTime, compared as bound
      // text. Sorting descending and taking the first row returns the latest such end_time. For
      // example, end times 10:00, 11:30 and 13:00 with baseTime 12:00 give 11:30.
      cursor = db.rawQuery("SELECT end_time FROM vw_session WHERE fk_mst_nittei=? AND fk_mst_kaijo=? AND end_time<=?"
          + " ORDER BY end_time DESC", arg);
      if (cursor.moveToFirst()) {
        return cursor.getString(0);
      }
    } catch (Exception ex) {
      // 例外時はnullを返す
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // Reached when no row qualifies or an exception was swallowed above.
    return null;
  }

  /**
   * 音声配信の種類の数を取得する
   * 
   * @param cxt コンテキスト
   * 
   * @return 音声配信の種類の数
   */
  public static int getNumberOfAudioCateroty(Context cxt) {

    // Counts distinct category values among rows equal to 1 or 2, so the result is 0, 1 or 2. For
    // example, rows 1, 1 and 2 give 2. Any exception gives -1.
    try {
      return MyDbAccess.searchInt(cxt,
          "SELECT COUNT(DISTINCT onsei_haisin) FROM " + TABLE_NAME_TRN + " WHERE "
              + ONSEI_HAISIN_I + "=? OR " + ONSEI_HAISIN_I + "=?",
          new String[] { Integer.toString(AUDIO_CATEGORY1), Integer.toString(AUDIO_CATEGORY2) });
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * 音声配信の種類の最小値を取得する
   * 
   * @param cxt コンテキスト
   * 
   * @return 音声配信の種類の最小値
   */
  public static int getMinAudioCategory(Context cxt) {

    try {
      // Smallest of the categories 1 and 2 present in the table. DISTINCT has no effect on MIN,
      // and exceptions give -1.
      return MyDbAccess.searchInt(cxt,
          "SELECT MIN(DISTINCT onsei_haisin) FROM " + TABLE_NAME_TRN + " WHERE "
              + ONSEI_HAISIN_I + "=? OR " + ONSEI_HAISIN_I + "=?",
          new String[] { Integer.toString(AUDIO_CATEGORY1), Integer.toString(AUDIO_CATEGORY2) });
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * 凡例に使用するセッション内に「１」が設定されているカラムの件数を取得する
   * 
   * @param db SQLiteDatabase
   * 
   * @return 凡例リスト
   */
  public static List<Integer> getLegendSettingCountList(SQLiteDatabase db) throws SQLiteException {

    // The list holds ten counts in query order: japanese, english, doji_tuyaku, icon4 … icon10.
    // Callers rely on index 0 being japanese through index 9 being icon10.
    List<Integer> list = new ArrayList<>();
    Cursor cursor = null;

    try {
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT COUNT(");
      sb.append(JAPANESE_I); // 日本語
      sb.append(") FROM ");
      sb.append(TABLE_NAME_TRN);
      // UNION ALL keeps every branch's row even when two counts are equal; plain UNION would merge
      // equal values and shift the indices.
      sb.append(" where japanese = 1 UNION ALL SELECT COUNT(");
      sb.append(ENGLISH_I); // 英語
      sb.append(") AS count FROM ");
      sb.append(TABLE_NAME_TRN);
      sb.append(" where english = 1 UNION ALL SELECT COUNT(");
      sb.append(DOJI_TUYAKU_I); // 同時通訳
      sb.append(") AS count FROM ");
      sb.append(TABLE_NAME_TRN);
      sb.append(" where doji_tuyaku = 1 UNION ALL SELECT COUNT(");
      sb.append(ICON4_I);
      sb.append(") AS count FROM ");
      sb.append(TABLE_NAME_TRN);
      sb.append(" where icon4 = 1 UNION ALL SELECT COUNT(");
      sb.append(ICON5_I);
      sb.append(") AS count FROM ");
      sb.append(TABLE_NAME_TRN);
      sb.append(" where icon5 = 1 UNION ALL SELECT COUNT(");
      sb.append(ICON6_I);
      sb.append(") AS count FROM ");
      sb.append(TABLE_NAME_TRN);
      sb.append(" where icon6 = 1 UNION ALL SELECT COUNT(");
      sb.append(ICON7_I);
      sb.append(") AS count FROM ");
      sb.append(TABLE_NAME_TRN);
      sb.append(" where icon7 = 1 UNION ALL SELECT COUNT(");
      sb.append(ICON8_I);
      sb.append(") AS count FROM ");
      sb.append(TABLE_NAME_TRN);
      sb.append(" where icon8 = 1 UNION ALL SELECT COUNT(");
      sb.append(ICON9_I);
      sb.append(") AS count FROM ");
      sb.append(TABLE_NAME_TRN);
      sb.append(" where icon9 = 1 UNION ALL SELECT COUNT(");
      sb.append(ICON10_I);
      sb.append(") AS count FROM ");
      sb.append(TABLE_NAME_TRN);
      sb.append(" where icon10 = 1 ");

      // Runs without a catch, so a SQLiteException, such as one from a missing icon column,
      // reaches the caller.
      cursor = db.rawQuery(sb.toString(), null);

      while (cursor.moveToNext()) {
        list.add(cursor.getInt(0));
      }

      return list;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * 抽出した重複セッションをリストへ格納
   *
   * @param db SQLiteDatabase
   * @return 重複したセッションリスト
   */
  public static List<DuplicateSessionArray> getDuplicateSessionArray(SQLiteDatabase db) {

    Cursor sessionCursor = null;
    try {
      sessionCursor = db.rawQuery(buildSqlForDuplicateSession(), null);
      List<DuplicateSessionArray> duplicateSessionList = new ArrayList<>();

      while (sessionCursor.moveToNext()) {
        DuplicateSessionArray duplicateSessionArray = new DuplicateSessionArray();
        // Columns are stored as strings in the order of buildSqlForDuplicateSession's SELECT:
        // schedule, start, end, hall, duplicate-master id.
        duplicateSessionArray.put(DuplicateSessionArray.FK_MST_NITTEI_I, sessionCursor.getString(0));
        duplicateSessionArray.put(DuplicateSessionArray.START_TIME_S, sessionCursor.getString(1));
        duplicateSessionArray.put(DuplicateSessionArray.END_TIME_S, sessionCursor.getString(2));
        duplicateSessionArray.put(DuplicateSessionArray.FK_MST_KAIJO_I, sessionCursor.getString(3));
        // Groups with no mst_duplicate_session match come back with a NULL id, stored as "" so the
        // map never holds null for that key.
        duplicateSessionArray.put(DuplicateSessionArray.PK_MST_DUPLICATE_SESSION_I,
                sessionCursor.getString(4) == null ? "" : sessionCursor.getString(4));
        duplicateSessionList.add(duplicateSessionArray);
      }
      return duplicateSessionList;
    } finally {
      if (sessionCursor != null) {
        sessionCursor.close();
      }
    }
  }

  /**
   * Sessionテーブルから重複したSessionを抽出
   *
   * fk_mst_nittei+start_time+end_time+fk_mst_kaijo
   * が同じSessionを重複とみなす。
   *
   * @return 重複したSessionを抽出するSQL
   */
  private static String buildSqlForDuplicateSession() {

    // それぞれ重複のSession回数を数える
    String selectDuplicateSessionLabel = "SELECT fk_mst_nittei, start_time, end_time, fk_mst_kaijo " +
            "FROM(SELECT COUNT(pk_trn_session) AS c1, fk_mst_nittei, start_time, end_time, " +
            "fk_mst_kaijo " +
            "FROM (SELECT DISTINCT pk_trn_session, fk_mst_nittei, start_time, end_time, " +
            "fk_mst_kaijo " +
            "FROM trn_session WHERE fk_mst_nittei!=99) " +
            "GROUP BY fk_mst_nittei, start_time, end_time, fk_mst_kaijo) WHERE c1>1";

    // それぞれ重複回数が2以上のSession fk_mst_nittei+start_time+end_time+fk_mst_kaijoで検索を行う

    String selectDuplicateSession = "SELECT g1.fk_mst_nittei, g1.start_time, " +
            "g1.end_time, g1.fk_mst_kaijo, pk_mst_duplicate_session " +
            "FROM(" + selectDuplicateSessionLabel + ") AS g1 " +
            "LEFT OUTER JOIN mst_duplicate_session As mds ON " +
            "g1.fk_mst_nittei=mds.fk_mst_nittei AND g1.fk_mst_kaijo=mds.fk_mst_kaijo AND " +
            "g1.start_time=mds.start_time " +
            "ORDER BY pk_mst_duplicate_session";

    return selectDuplicateSession;
  }

  /**
   * trn_sessionのpk_trn_sessionを日程・表示順にて取得
   *
   * @param cxt Context
   * @return pk_trn_sessionのリスト (エラー時はnull)
   */
  public static List<Integer> getAllPkTrnSession(Context cxt) {
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(cxt);
    SQLiteDatabase db = null;
    Cursor cursor = null;

    // Hall, schedule, start and end always lead the ordering. When the event sorts by display
    // order, display_order breaks ties before pk_trn_session; otherwise pk_trn_session alone does.
    boolean is_sort_display_order = EventUtils.isSortByDisplayOrder(cxt);
    String sort_condition = "pk_trn_session";
    if (is_sort_display_order) {
      sort_condition = DISPLAY_ORDER_I + ", " + sort_condition;
    }
    // Stays null on any exception, which discards a partly filled list. An empty table returns an
    // empty list, not null.
    List<Integer> result = null;
    try {
      db = helper.getReadableDatabase();
      String sql = "SELECT "
              + PK_TRN_SESSION
              + " FROM vw_session ORDER BY fk_mst_kaijo, fk_mst_nittei, start_time, end_time,"
              + sort_condition;
      cursor = db.rawQuery(sql, null);
      result = new ArrayList<>();

      while (cursor.moveToNext()) {
        result.add(cursor.getInt(0));
      }
    } catch (Exception ex) {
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
   * The existence test is delegated to MyDbAccess.hasRecord on this method's own database. Any
   * exception, including an open failure, returns false, as does a missing row.
   */
  public static boolean hasRecord (Context cxt, int pkTrnSession) {
    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(cxt);
    SQLiteDatabase db = null;
    try {
      db = helper.getReadableDatabase();
      String sql = "SELECT * FROM trn_session WHERE pk_trn_session=?";
      return MyDbAccess.hasRecord(db, sql, new String[] { Integer.toString(pkTrnSession) });
    } catch (Exception ex) {
      return false;
    } finally {
      if (db != null) {
        helper.close();
      }
    }
  }
}
