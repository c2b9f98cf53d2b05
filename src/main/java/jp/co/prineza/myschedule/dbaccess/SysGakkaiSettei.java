/*
 * Reads and writes single settings values in the sys_gakkai_settei table through static methods.
 * Callers choose a column by passing one of the COL_ integer codes: getInt and getString map that
 * code to a column name with a switch, query the table with no WHERE clause, and return the value
 * from the first row. They return -1 or null when the code is unknown, the table is empty, or
 * SQLite throws. Each Context overload opens a MySQLiteOpenHelper, passes the readable database to
 * the SQLiteDatabase overload, and closes the helper afterwards. The init and updateInitial
 * methods overwrite columns in every row with default values, some of which are built from string
 * resources.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * sys_gakkai_settei系の管理クラス
 */
public class SysGakkaiSettei {

	/**
	 * Table name shared by every query and update in this class; the flagsContains query repeats
	 * it literally inside its SQL string.
	 */
	public static final String TABLE_SYS_GAKKAI_SETTEI = "sys_gakkai_settei";

	/**
	 * Column names ending in _I are read through getInt, and names ending in _S are read through
	 * getString; the suffix decides which switch knows the column.
	 */
	private static final String MYABSTRACT_I = "myabstract";
	private static final String EXHIBITION_I = "exhibition";
	private static final String REVIEW_I = "review";
	public static final String ATTRIBUTE_INPUT_I = "attribute_input";
	private static final String EPOSTER_LIST_FORMAT_I = "eposter_list_format";
	private static final String WEB_VERSION_I = "web_version";
    private static final String EPOSTER_DIRECTION_I = "eposter_direction";

	public static final String MEETING_S = "meeting";
	private static final String FIELD_S = "field";
	public static final String KEYWORDS_S = "keywords";

	private static final String RELATED_INFORMATION_S = "related_information";
	public static final String OVERVIEW_S = "overview";
	public static final String VENUE_S = "venue";
	public static final String TYPE_S = "type";
	public static final String SPECIAL_EXHIBITOR_S = "special_exhibitor";
	public static final String DIGITAL_POSTER_S = "digital_poster";
	public static final String INFORMATION_BOARD_S = "information_board";
	public static final String ONSEI_HAISIN_S = "onsei_haisin";
	public static final String KAIJO_LIST_S = "kaijo_list";
	public static final String DOJI_TUYAKU_S = "doji_tuyaku";

	public static final String CHUKAN_DB_CODE_S = "chukan_db_code";
	/**
	 * These codes only select a column; they are not cursor positions, because each query asks for
	 * a single column and reads index 0. A code passed to the wrong getter, such as COL_REVIEW_I
	 * (3) to getString, falls to the default case and yields null.
	 */
	public final static int COL_BAR_COLORS_S = 1;
	public final static int COL_GAKKAI_NAME_S = 2;
	public final static int COL_REVIEW_I = 3;
	public final static int COL_MYABSTRACT_I = 4;
	public final static int COL_FIELD_S = 5;
	public final static int COL_RELATED_INFORMATION_S = 6;
	public final static int COL_WEB_VERSION_I = 7;
	public final static int COL_EXHIBITION_I = 8;
	public final static int COL_EPOSTER_LIST_FORMAT_I = 9;
    public final static int COL_EPOSTER_DIRECTION_I = 10;
    public final static int COL_MEETING_S = 11;
	public final static int COL_ATTRIBUTE_INPUT_I = 12;
	public final static int COL_KEYWORDS_S = 13;
	public final static int COL_NITTEI_ICON1_S = 14;
	public final static int COL_NITTEI_ICON2_S = 15;
	public final static int COL_NITTEI_ICON3_S = 16;
	public final static int COL_NITTEI_ICON4_S = 17;
	public final static int COL_NITTEI_ICON5_S = 18;
	public final static int COL_NITTEI_ICON6_S = 19;
	public final static int COL_NITTEI_ICON7_S = 20;
	public final static int COL_NITTEI_ICON8_S = 21;
	public final static int COL_NITTEI_ICON9_S = 22;
	public final static int COL_NITTEI_ICON10_S = 23;
    public final static int COL_KAIJO_LIST_S = 24;
    public final static int COL_ONSEI_HAISIN_S = 25;
    public final static int COL_DOJI_TUYAKU_S = 26;
	public final static int COL_SPECIAL_EXHIBITOR_S = 27;
	public final static int COL_TYPE_S = 28;
	public final static int COL_OVERVIEW_S = 29;
	public final static int COL_VENUE_S = 30;
	public final static int COL_INFORMATION_BOARD_S = 31;
	public final static int COL_DIGITAL_POSTER_S = 32;
	public static final int COL_CLOSE_DIALOG_MESSAGE_S = 33;

	public static final int COL_CHUKAN_DB_CODE_S = 34;
	public static final int COL_HANREI_S = 35;


	private static final String BAR_COLORS_S = "bar_colors";
	private static final String GAKKAI_NAME_S = "gakkai_name";
	private static final String NITTEI_ICON1_S = "nittei_icon1";
	private static final String NITTEI_ICON2_S = "nittei_icon2";
	private static final String NITTEI_ICON3_S = "nittei_icon3";
	private static final String NITTEI_ICON4_S = "nittei_icon4";
	private static final String NITTEI_ICON5_S = "nittei_icon5";
	public static final String NITTEI_ICON6_S = "nittei_icon6";
	public static final String NITTEI_ICON7_S = "nittei_icon7";
	public static final String NITTEI_ICON8_S = "nittei_icon8";
	public static final String NITTEI_ICON9_S = "nittei_icon9";
	public static final String NITTEI_ICON10_S = "nittei_icon10";
	public static final String CLOSE_DIALOG_MESSAGE_S = "close_dialog_message";
	public static final String HANREI_S = "hanrei";

	/**
	 * The flags column holds text. The constants below are the items that flagsContains looks for
	 * inside that text.
	 */
	public static final String FLAGS_S = "flags";
	public static final String SESSIONDOWNLOAD_PASSWORD_DISABLE  = "sessiondownload_password_disable";
	public static final String EPOSTHUMB_DISABLE  = "eposthumb_disable";
	public static final String INFORMATIONBOAD_PASSWORD_ENABLE  = "informationboard_password_enable";
	public static final String DOWNLOAD_ENQUETE_DISABLE  = "download_enquete_disable";
	public static final String QA_WEBID_MODE = "qa_webid_mode";
	public static final String EXHIBITORPASSWORD_ENABLE  = "exhibitorpassword_enable";
	public static final String EXHIBITIONMAP_DISABLE = "exhibitionmap_disable";
	public static final String DATETIME_PLACE_DISABLE = "datetime_place_disable";
	public static final String SESSIONENQUETE_PASSWORD_DISABLE = "sessionenquete_password_disable";
	public static final String TEXTDOWNLOAD_DISABLE = "textdownload_disable";
	public static final String THUMBTIME_ENABLE = "thumbtime_enable";
	public static final String SKIP_PASSWORD = "skip_password";

	/**
	 * Default meeting labels; updateInitialMeeting writes one or the other depending on
	 * ResourceConverter.LANGUAGE_MODE.
	 */
	private static final String GAKKAI = "Meeting";
	private static final String JA_GAKKAI = "大会";

	public static final int WEB_INQUIRY = 1;

	/**
	 * 学会設定テーブルの情報を初期化(CLOSE_DIALOG_MESSAGE_S)
	 * @param db
	 */
	public static void initDialogMessage(SQLiteDatabase db) {
	    ContentValues values = new ContentValues();

	    values.put(CLOSE_DIALOG_MESSAGE_S, "");
        // A null where clause updates every row of the table, not only one record.
        db.update(TABLE_SYS_GAKKAI_SETTEI, values, null, null);
	}

	/**
	 * 学会設定テーブルの情報を初期化(SPECIAL_EXHIBITOR_S, TYPE_S)
	 * @param context
	 * @param db
	 */
	public static void initExhibitorType(Context context, SQLiteDatabase db) {
	    ContentValues values = new ContentValues();

	    values.put(SPECIAL_EXHIBITOR_S, "");
	    // Each resource id is passed through ResourceConverter.convertId first. The two resulting
	    // strings are then joined by a bare comma into one stored value.
	    values.put(TYPE_S,
	        context.getString(ResourceConverter.convertId(R.string.ja_keisiki))
	            + "," + context.getString(ResourceConverter.convertId(R.string.ja_typeTab)));
        db.update(TABLE_SYS_GAKKAI_SETTEI, values, null, null);
	}

	/**
	 * 学会設定テーブルの情報を初期化(OVERVIEW_S)
	 * @param context
	 * @param db
	 */
	public static void initOverview(Context context, SQLiteDatabase db) {
	    ContentValues values = new ContentValues();

	    // Stores one resource string. The update below, like the other init methods, applies it to
	    // every row.
	    values.put(OVERVIEW_S, context.getString(ResourceConverter.convertId(R.string.ja_programTab)));
        db.update(TABLE_SYS_GAKKAI_SETTEI, values, null, null);
	}

	/**
	 * 学会設定テーブルの情報を初期化(VENUE_S)
	 * @param context
	 * @param db
	 */
	public static void initVenue(Context context, SQLiteDatabase db) {
	    ContentValues values = new ContentValues();

        values.put(VENUE_S,
            context.getString(ResourceConverter.convertId(R.string.ja_searchKaijo))
                + "," + context.getString(ResourceConverter.convertId(R.string.ja_venueTab)));
        db.update(TABLE_SYS_GAKKAI_SETTEI, values, null, null);
	}

	/**
	 * 学会設定テーブルの情報を初期化(INFORMATION_BOARD_S)
	 * @param context
	 * @param db
	 */
	public static void initInformationBoard(Context context, SQLiteDatabase db) {
	    ContentValues values = new ContentValues();

        values.put(INFORMATION_BOARD_S,
            context.getString(ResourceConverter.convertId(R.string.ja_informationBoard)));
        db.update(TABLE_SYS_GAKKAI_SETTEI, values, null, null);
	}

	/**
	 * 学会設定テーブルの情報を初期化(DIGITAL_POSTER_S)
	 * @param context
	 * @param db
	 */
	public static void initDigitalPoster(Context context, SQLiteDatabase db) {
	    ContentValues values = new ContentValues();

        values.put(DIGITAL_POSTER_S,
            context.getString(ResourceConverter.convertId(R.string.ja_digitalPoster)));
        db.update(TABLE_SYS_GAKKAI_SETTEI, values, null, null);
	}

	/**
	 * If getReadableDatabase throws SQLiteException, the method returns -1. That value cannot be
	 * told apart from -1 returned by the delegate or from a stored -1.
	 */
	public static int getInt( Context context, int col_name ){
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try{
			db = helper.getReadableDatabase();
			return getInt(db, col_name);
		}catch(SQLiteException e){
			return -1;
		}finally{
			// The helper is closed only when a database was obtained. If opening failed, db is
			// still null and nothing is closed.
			if (db != null)
				helper.close();
		}
	}

	/**
	 * Example: COL_WEB_VERSION_I (7) selects "web_version". The query returns that column from all
	 * rows, and only the first row's value is returned.
	 */
	public static int getInt(SQLiteDatabase db, int col_name) {
		String columns[] = null;
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;

		switch (col_name) {
		case COL_MYABSTRACT_I:
			columns = new String[] { MYABSTRACT_I };
			break;

		case COL_REVIEW_I:
		    columns = new String[] { REVIEW_I };
		    break;

		case COL_ATTRIBUTE_INPUT_I:
            columns = new String[] { ATTRIBUTE_INPUT_I };
            break;

        case COL_EXHIBITION_I:
            columns = new String[] { EXHIBITION_I };
            break;

        case COL_EPOSTER_LIST_FORMAT_I:
            columns = new String[] { EPOSTER_LIST_FORMAT_I };
            break;

        case COL_WEB_VERSION_I:
            columns = new String[] { WEB_VERSION_I };
            break;

        case COL_EPOSTER_DIRECTION_I:
            columns = new String[] { EPOSTER_DIRECTION_I };
            break;

		default:
			break;
		}
		// An unknown code or a string-column code returns -1 here, before any query is made.
		if (columns == null) return -1;

		Cursor cr = null;
		try {
			cr = db.query(TABLE_SYS_GAKKAI_SETTEI, columns, selection, selectionArgs, groupBy, having, orderBy);
            // An empty table leaves moveToFirst false, so the method falls through to -1.
            if (cr.moveToFirst()) {
                return cr.getInt(0);
            }
			return -1;
		} catch (SQLiteException e) {
			return -1;
		} finally {
			// The finally block closes the cursor on every path, including the early return inside
			// the try.
			if (cr != null)
				cr.close();
		}
	}

	/**
	 * Same open, delegate and close pattern as getInt(Context), but a failure to open returns
	 * null.
	 */
	public static String getString(Context context, int col_name ){
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try{
			db = helper.getReadableDatabase();
			return getString(db, col_name);
		}catch(SQLiteException e){
			return null;
		}finally{
			if (db != null)
				helper.close();
		}
	}

	/**
	 * A null result can come from an unknown code, an empty table or an SQLite error. Callers
	 * cannot tell these cases apart.
	 */
	public static String getString(SQLiteDatabase db, int col_name) {
		String columns[] = null;
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;

		switch (col_name) {
		case COL_BAR_COLORS_S:
			columns = new String[] { BAR_COLORS_S };
			break;

		case COL_FIELD_S:
			columns = new String[] {FIELD_S};
			break;

		case COL_GAKKAI_NAME_S:
			columns = new String[] {GAKKAI_NAME_S};
			break;

		case COL_RELATED_INFORMATION_S:
			columns = new String[] {RELATED_INFORMATION_S};
			break;

		case COL_MEETING_S:
            columns = new String[] { MEETING_S };
            break;

        case COL_KEYWORDS_S:
            columns = new String[] { KEYWORDS_S };
            break;

		case COL_NITTEI_ICON1_S:
			columns = new String[] {NITTEI_ICON1_S};
			break;

		case COL_NITTEI_ICON2_S:
			columns = new String[] {NITTEI_ICON2_S};
			break;

		case COL_NITTEI_ICON3_S:
			columns = new String[] {NITTEI_ICON3_S};
			break;

		case COL_NITTEI_ICON4_S:
			columns = new String[] {NITTEI_ICON4_S};
			break;

		case COL_NITTEI_ICON5_S:
			columns = new String[] {NITTEI_ICON5_S};
			break;

		case COL_NITTEI_ICON6_S:
			columns = new String[] {NITTEI_ICON6_S};
			break;

		case COL_NITTEI_ICON7_S:
			columns = new String[] {NITTEI_ICON7_S};
			break;

		case COL_NITTEI_ICON8_S:
			columns = new String[] {NITTEI_ICON8_S};
			break;

		case COL_NITTEI_ICON9_S:
			columns = new String[] {NITTEI_ICON9_S};
			break;

		case COL_NITTEI_ICON10_S:
			columns = new String[] {NITTEI_ICON10_S};
			break;

		case COL_KAIJO_LIST_S:
		    columns = new String[] { KAIJO_LIST_S };
		    break;

		case COL_ONSEI_HAISIN_S:
		    columns = new String[] { ONSEI_HAISIN_S };
		    break;

		case COL_DOJI_TUYAKU_S:
		    columns = new String[] { DOJI_TUYAKU_S };
		    break;

		case COL_OVERVIEW_S:
		    columns = new String[] { OVERVIEW_S };
		    break;

        case COL_VENUE_S:
            columns = new String[] { VENUE_S };
            break;

		case COL_TYPE_S:
		    columns = new String[] { TYPE_S };
		    break;

        case COL_SPECIAL_EXHIBITOR_S:
            columns = new String[] { SPECIAL_EXHIBITOR_S };
            break;

		case COL_INFORMATION_BOARD_S:
		    columns = new String[] { INFORMATION_BOARD_S };
		    break;

		case COL_DIGITAL_POSTER_S:
		    columns = new String[] { DIGITAL_POSTER_S };
		    break;

		case COL_CLOSE_DIALOG_MESSAGE_S:
		    columns = new String[] { CLOSE_DIALOG_MESSAGE_S };
		    break;

		case COL_CHUKAN_DB_CODE_S:
		    columns = new String[] { CHUKAN_DB_CODE_S };
		    break;

		case COL_HANREI_S:
		    columns = new String[] {HANREI_S};
		    break;

		default:
			break;
		}
		// Integer column codes and unlisted codes return null here without touching the database.
		if (columns == null) return null;

		Cursor cr = null;
		try {
			cr = db.query(TABLE_SYS_GAKKAI_SETTEI, columns, selection, selectionArgs, groupBy, having, orderBy);
            // s stays null when the table has no rows.
            String s = null;
            if (cr.moveToFirst()) {
                s = cr.getString(0);
            }
            return s;
		} catch (SQLiteException e) {
			return null;
		} finally {
            if (cr != null)
				cr.close();
		}
	}

	/**
	 * Example: a stored value of "red,blue" gives {"red","blue"}. String.split drops trailing
	 * empty pieces, so "red,blue," gives the same two elements. A value that StringUtils.isEmpty
	 * reports as empty returns null, not an empty array.
	 */
	public static String[] getBarColors(Context context) {
		String barColors = getString(context, COL_BAR_COLORS_S);
		if( StringUtils.isEmpty(barColors)) return null;
		return barColors.split(",");
	}


	/**
	 * Reads all ten icon columns in one query, and the result array always has length 10. Cursor
	 * index i matches the order of colums, so result[0] is nittei_icon1. If there is no row, every
	 * element stays null.
	 */
	public static String[] getNitteiIconNames(SQLiteDatabase db){
		String[] result = new String[10];
		String[] colums = {NITTEI_ICON1_S, NITTEI_ICON2_S,
				NITTEI_ICON3_S, NITTEI_ICON4_S, NITTEI_ICON5_S,
				NITTEI_ICON6_S, NITTEI_ICON7_S, NITTEI_ICON8_S,
				NITTEI_ICON9_S, NITTEI_ICON10_S };
		Cursor cr = null;
		try{
			cr = db.query(TABLE_SYS_GAKKAI_SETTEI, colums, null, null, null, null, null);
			if(cr.moveToFirst()){
				for( int i = 0; i < result.length; i ++ ){
					String s = cr.getString(i);
					// Stored NULLs become "" so that callers can use the entries directly when the
					// row exists.
					result[i] = (s == null ) ? "" : s;
				}
			}
		} catch(SQLiteException e) {
			// On an SQLite error the array is returned as it stands. Slots not yet read stay null,
			// and the finally block still closes the cursor first.
			return result;
		} finally {
			if(cr != null)cr.close();
		}
		return result;
	}

	public static void updateInitialMeeting(SQLiteDatabase db) {
	    ContentValues values = new ContentValues();

        // The language mode is read at call time, so the label written depends on the mode active
        // when this runs.
        values.put(MEETING_S, ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA ? JA_GAKKAI : GAKKAI);
        db.update(TABLE_SYS_GAKKAI_SETTEI, values, null, null);
	}

	/**
	 * Clears icons 6 through 10 to empty strings in every row and leaves icons 1 through 5
	 * unchanged.
	 */
	public static void updateInitialNIcon610(SQLiteDatabase db) {
	    ContentValues values = new ContentValues();

        values.put(NITTEI_ICON6_S, "");
        values.put(NITTEI_ICON7_S, "");
        values.put(NITTEI_ICON8_S, "");
        values.put(NITTEI_ICON9_S, "");
        values.put(NITTEI_ICON10_S, "");
        db.update(TABLE_SYS_GAKKAI_SETTEI, values, null, null);
	}

	/**
	 * This overload catches any Exception, not only SQLiteException, and turns every failure into
	 * "".
	 */
	public static String getKeywords(Context context) {
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try{
			db = helper.getReadableDatabase();
			return getKeywords(db);
		}catch(Exception e){
		    return "";
		}finally{
			if (db != null)
				helper.close();
		}
	}
	/**
	 * Maps a null from getString to "", so neither overload ever returns null.
	 */
	public static String getKeywords(SQLiteDatabase db) {
	    String s = getString(db, COL_KEYWORDS_S);
	    return s == null ? "" : s;
	}

    /**
     * Returns false for a null database, for an item StringUtils.isEmpty rejects, or on any
     * exception. The match is a substring test, so the item counts as present wherever it appears
     * in the flags text.
     */
    public static boolean flagsContains(SQLiteDatabase db, String item) {
        if (db == null || StringUtils.isEmpty(item)) return false;

        try {
            // Only the row whose pk_sys_gakkai_settei is 1 is checked. The item is bound as a
            // parameter and wrapped in % wildcards inside SQL. A non-empty value from
            // MyDbAccess.search counts as a match.
            String s = MyDbAccess.search(db, "SELECT flags FROM sys_gakkai_settei WHERE pk_sys_gakkai_settei=? AND flags LIKE '%' || ? || '%'", new String[]{"1", item});
            return !StringUtils.isEmpty(s);
        } catch (Exception e) {
            return false;
        }
    }
    public static boolean flagsContains(Context context, String item) {
        if (context == null || StringUtils.isEmpty(item)) return false;

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try{
            db = helper.getReadableDatabase();
            // When MySociety.isEventJSRM2020 accepts the current event code, the check goes to
            // MstAisatu.flagsContains with 1 as its last argument, and this table is not queried.
            if (MySociety.isEventJSRM2020(EventUtils.getEventCode(context))) {
                return MstAisatu.flagsContains(db, item, 1);
            } else {
                return flagsContains(db, item);
            }
        }catch(Exception e){
            return false;
        }finally{
            // The helper is closed only after a database was opened. Both lookups run before this
            // point, so they use the open connection.
            if (db != null)
                helper.close();
        }
    }
}
