/*
 * Reads and writes the settings columns of the sys_settei table, and every query and update is
 * filtered by the PK_SYS_SETTEI_ANDROID clause. Integer type codes go through the switch
 * statements in getSysSettei, getIntSysSettei and the two setSysSettei(SQLiteDatabase, ...)
 * overloads, which map each code to one column name; most named getters and setters are thin
 * wrappers around them. Methods taking a Context open their own MySQLiteOpenHelper, delegate to
 * the SQLiteDatabase overload and close the helper in finally, while methods taking a
 * SQLiteDatabase leave opening and closing to the caller. Failures are mostly turned into return
 * values such as NONE, -1, null or false, but several readers and writers let exceptions reach the
 * caller.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.SysSetteiDto;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * Has only static members and keeps no instance state, so each call reads or writes the current
 * row in the database rather than a cached copy.
 */
public class SysSettei {

	/**
	 * Table name used by the query and update calls. The raw SQL in getSettingsWhenLanguageChange
	 * writes sys_settei literally, so renaming the table means changing both places.
	 */
	public static final String SYS_SETTEI = "sys_settei";
	/**
	 * Type codes only serve as switch keys. A code maps to a string column in getSysSettei and
	 * setSysSettei(..., String), or to an integer column in getIntSysSettei and setSysSettei(...,
	 * int). A code missing from a switch is ignored: reads fall back to NONE or -1, and writes
	 * return without touching the table. These two codes are private, so other classes cannot name
	 * them; getPasswordMessage and isExistPassword read them.
	 */
	private static final int TYPE_PASSWORD_MESSAGE = 1;
	private static final int TYPE_APP_LOC = 3;
	public static final int TYPE_LEAFLET_URL = 5;
	public static final int TYPE_CAL_RENKEI = 7;
	public static final int TYPE_CAL_NAME = 9;
	public static final int TYPE_WHATSNEW_FILE_URL = 11;
	public static final int TYPE_WEB_USER_ID = 13;
	public static final int TYPE_POST_URL = 15;
	public static final int TYPE_AUTOSYNC = 17;
	public static final int TYPE_DATA_VERSION = 19;
	public static final int TYPE_LUNCHEON_URL = 20;
	public static final int TYPE_LUNCHEON_LOGINID = 21;
	public static final int TYPE_INSTRUCTION_URL = 22;
	public static final int TYPE_DATA_URL = 23;
	public static final int TYPE_CHART_URL = 24;
	public static final int TYPE_MAX_BOOKMARK = 25;
	public static final int TYPE_E_POSTER_PASSWORD = 26;
	public static final int TYPE_E_POSTER_PASSWORD_ENTERED = 27;
	public static final int TYPE_E_POSTER_LOGINID = 28;
	public static final int TYPE_KOUKOKU_DISPLAY_DATE = 29;
	public static final int TYPE_IC_TEXTDL_PASSWORD = 30;
	public static final int TYPE_IC_TEXTDL_PASSWORD_ENTERED = 31;
	public static final int TYPE_IC_TEXTDL_LOGINID = 32;
	public static final int TYPE_EXHIBITOR_CMS_UPDATE = 33;
	public static final int TYPE_EXHIBITOR_MAP_UPDATE = 34;
	public static final int TYPE_KOUKOKU_INTERVAL = 35;
	public static final int TYPE_KOUKOKU_DISPLAY_ORDER = 36;
	public static final int TYPE_LUNCHEON_AGREE = 37;
	public static final int TYPE_E_POSTER_AGREE = 38;
	public static final int TYPE_IC_TEXTDL_AGREE = 39;
	public static final int TYPE_DEVICE_REGISTRATION_URL = 40;
	public static final int TYPE_INSTRUCTION_AGREE = 41;
	public static final int TYPE_SEMINAR_URL = 42;
	public static final int TYPE_SEMINAR_AGREE = 43;
	public static final int TYPE_FONT_SIZE = 44;
	public static final int TYPE_DEVICE_ID = 45;
	public static final int TYPE_USERNAME = 46;
	public static final int TYPE_PASSWORD = 47;
	public static final int TYPE_BEACON_UUID = 48;
	public static final int TYPE_ONSEI_LOGINID = 49;
	public static final int TYPE_ONSEI_AGREE = 50;
	public static final int TYPE_ONSEI_PASSWORD = 51;
	public static final int TYPE_ONSEI_PASSWORD_ENTERED = 52;
	public static final int TYPE_PAID_SEMINAR_PASSWORD = 53;
	public static final int TYPE_PAID_SEMINAR_PASSWORD_ENTERED = 54;
	public static final int TYPE_PAID_SEMINAR_LOGINID = 55;
	public static final int TYPE_PAID_SEMINAR_AGREE = 56;
	public static final int TYPE_LOGIN_CONTROL_URL = 57;
	public static final int TYPE_PAID_SEMINAR_URL = 58;
	public static final int TYPE_TOP_AUTH_PASSWORD = 59;
	public static final int TYPE_TOP_AUTH_PASSWORD_ENTERED = 60;
	public static final int TYPE_TOP_AUTH_LOGINID = 61;
	public static final int TYPE_TOP_AUTH_AGREE = 62;
	public static final int TYPE_EXHIBITOR_PASSWORD = 63;
	public static final int TYPE_EXHIBITOR_PASSWORD_ENTERED = 64;
	public static final int TYPE_EXHIBITOR_LOGINID = 65;
	public static final int TYPE_EXHIBITOR_AGREE = 66;
	public static final int TYPE_SHOW_STARTUP_WEBID_AUTH = 67;
	public static final int TYPE_STARTUP_WEBID_AUTHENTICATED = 68;
	public static final int TYPE_KOUKOKU_UPDATE = 69;
	public static final int TYPE_BANNER_UPDATE = 70;
	public static final int TYPE_BANNER_INTERVAL = 71;
	public static final int TYPE_KIKAN_KOUKOKU_DISPLAY_ORDER = 72;
	

	//同期する情報の種類
	public static final int SYNC_BOOKMARK        = 1;	//ブックマーク
	/**
	 * Sync kind codes accepted by isAutoSync and setAutoSync. Any other value makes those methods
	 * return false or -1 before the database is opened.
	 */
	public static final int SYNC_MEMO            = 2;	//フリーメモ
	public static final int SYNC_TAG             = 3;	//タグ付け情報
	public static final int SYNC_READ_STATUS     = 4;	//セッション閲覧状況
	public static final int SYNC_PERSONAL_SCHEDULE = 5;	//個人スケジュール情報

	/**
	 * Each POS value is the bit index of its sync kind inside the autosync integer, one less than
	 * the kind's code. For example, SYNC_TAG (3) uses bit 2, which is mask 4.
	 */
	public static final int SYNC_BOOKMARK_POS        = SYNC_BOOKMARK - 1;
	public static final int SYNC_MEMO_POS            = SYNC_MEMO - 1;
	public static final int SYNC_TAG_POS             = SYNC_TAG - 1;
	public static final int SYNC_READ_STATUS_POS     = SYNC_READ_STATUS - 1;
	public static final int SYNC_PERSONAL_SCHEDULE_POS = SYNC_PERSONAL_SCHEDULE - 1;
	/**
	 * Number of low bits that getAutoSyncs unpacks, and so the length of its array. It matches the
	 * count of sync kinds; a new kind with position 5 would index past the array in isAutoSync
	 * unless this value is raised too.
	 */
	public static final int MAX_SWITCH_NUM       = 5;


	/**
	 * WHERE clause that every query and update in this class passes. The key value is part of the
	 * SQL text itself, so the update and query calls pass null or empty bind arguments.
	 */
	private static final String PK_SYS_SETTEI_ANDROID = "pk_sys_settei=" +
			"3";

	//ログインＩＤ取得対象種類テーブル
	public static final int[] colLoginTypes = 
	{TYPE_LUNCHEON_LOGINID, TYPE_E_POSTER_LOGINID,TYPE_IC_TEXTDL_LOGINID,TYPE_ONSEI_LOGINID,TYPE_PAID_SEMINAR_LOGINID,TYPE_TOP_AUTH_LOGINID,TYPE_EXHIBITOR_LOGINID};

	public static final String PATH_UNIT_PDF = "unit_pdf";
	public static final String PATH_SYNC_DATA = "sync_data";
	public static final String PATH_CREATE_UID = "create_uid";
	public static final String PATH_EXIST_UID = "exist_uid";

	//sys_setteiのカラム名
	public static final String BANNER_INTERVAL_I = "banner_interval";
	/**
	 * Column-name constants for sys_settei. The suffix matches how this class reads each column:
	 * _S through getString, _I through getInt, _R through getDouble. The methods below write the
	 * same names as string literals, so a column rename must change both the constant and the
	 * literals.
	 */
	public static final String BANNER_UPDATE_S = "banner_update";
	public static final String BEACON_UPDATE_INTERVAL_R = "beacon_update_interval";
	public static final String DOWNLOAD_LOGINID_S = "download_loginid";
	public static final String EXHIBITOR_AGREE_I = "exhibitor_agree";
	public static final String EXHIBITOR_LOGINID_S = "exhibitor_loginid";
	public static final String EXHIBITOR_PASSWORD_ENTERED_I = "exhibitor_password_entered";
	public static final String EXHIBITOR_PASSWORD_S = "exhibitor_password";
	public static final String E_POSTER_LOGINID_S = "e_poster_loginid";
	public static final String KIKAN_KOUKOKU_DISPLAY_ORDER_I = "kikan_koukoku_display_order";
	public static final String KOUKOKU_INTERVAL_I = "koukoku_interval";
	public static final String KOUKOKU_UPDATE_S = "koukoku_update";
	public static final String LOGIN_CONTROL_URL_S = "login_control_url";
	public static final String LUNCHEON_LOGINID_S = "luncheon_loginid";
	public static final String ONSEI_AGREE_I = "onsei_agree";
	public static final String ONSEI_LOGINID_S = "onsei_loginid";
	public static final String ONSEI_PASSWORD_ENTERED_I = "onsei_password_entered";
	public static final String ONSEI_PASSWORD_S = "onsei_password";
	public static final String PAID_SEMINAR_AGREE_I = "paid_seminar_agree";
	public static final String PAID_SEMINAR_LOGINID_S = "paid_seminar_loginid";
	public static final String PAID_SEMINAR_PASSWORD_ENTERED_I = "paid_seminar_password_entered";
	public static final String PAID_SEMINAR_PASSWORD_S = "paid_seminar_password";
	public static final String PAID_SEMINAR_URL_S = "paid_seminar_url";
	public static final String SHOW_STARTUP_WEBID_AUTH_I = "show_startup_webid_auth";
	public static final String STARTUP_WEBID_AUTHENTICATED_I = "startup_webid_authenticated";
	public static final String TOP_AUTH_AGREE_I = "top_auth_agree";
	public static final String TOP_AUTH_LOGINID_S = "top_auth_loginid";
	public static final String TOP_AUTH_PASSWORD_ENTERED_I = "top_auth_password_entered";
	public static final String TOP_AUTH_PASSWORD_S = "top_auth_password";

	/** 空文字列 */
	private static final String NONE = "";
	

	/**
	 * 上位セッション認証用のパスワード・ログインＩＤをクリア
	 * @param db		WritableDatabaseクラス
	 */
	public static void initTopAuth(SQLiteDatabase db) {
		// Blanks the stored password and login ID and resets the entered and agree flags. All four
		// columns go in one update statement, so SQLite changes them together. db must be writable
		// and stays open for the caller. Any exception is swallowed, so the caller gets no sign
		// that the reset failed.
		try {
			ContentValues data = new ContentValues();
			data.put("top_auth_password", NONE);
			data.put("top_auth_password_entered", 0);
			data.put("top_auth_loginid", NONE);
			data.put("top_auth_agree",0);

			db.update(SYS_SETTEI, data, PK_SYS_SETTEI_ANDROID, null);
		} catch (Exception e) {
			;
		}
	}
	

	/**
	 * 展示会出展社パスワード・ログインＩＤをクリア
	 * @param db		WritableDatabaseクラス
	 */
	public static void initExhibitor(SQLiteDatabase db) {
		// Uses the same single-update pattern as initTopAuth for the four exhibitor columns. Any
		// exception is swallowed in the same way.
		try {
			ContentValues data = new ContentValues();
			data.put("exhibitor_password", NONE);
			data.put("exhibitor_password_entered", 0);
			data.put("exhibitor_loginid", NONE);
			data.put("exhibitor_agree",0);

			db.update(SYS_SETTEI, data, PK_SYS_SETTEI_ANDROID, null);
		} catch (Exception e) {
			;
		}
	}
	

	/**
	 *有料セミナー及びNCＵＲＬのパスワード・ログインＩＤ・URLをクリア
	 * @param db		WritableDatabaseクラス
	 */
	public static void initPaidSeminarAndNCUrl(SQLiteDatabase db) {
		// Clears six columns in one update. Besides the paid seminar credentials and flags, it
		// empties login_control_url and paid_seminar_url, so afterwards getSysSettei returns the
		// empty string for TYPE_LOGIN_CONTROL_URL and TYPE_PAID_SEMINAR_URL.
		try {
			ContentValues data = new ContentValues();
			data.put("paid_seminar_password", NONE);
			data.put("paid_seminar_password_entered", 0);
			data.put("paid_seminar_loginid", NONE);
			data.put("paid_seminar_agree",0);
			data.put("login_control_url", NONE);
			data.put("paid_seminar_url", NONE);

			db.update(SYS_SETTEI, data, PK_SYS_SETTEI_ANDROID, null);
		} catch (Exception e) {
			;
		}
	}
	

	/**
	 * アプリケーションロックの設定を確認
	 * @param context
	 * @return true:アプリが一度ロックされている true以外:アプリが未ロックの状態or設定にエラーが発生している
	 */

	public static boolean isExistPassword(Context context) {
		// Reads app_lock through the string path of getSysSettei and returns true only when the
		// text is exactly "1". Any other text, a missing row, or a SQLiteException gives false.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String settei = SysSettei.getSysSettei(
					db, SysSettei.TYPE_APP_LOC);
			if ("1".equals(settei)) {
				return true;
			}
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				// The helper is closed only when a database was actually obtained. If
				// getReadableDatabase throws, db stays null and the finally block does nothing.
				// The same guard recurs in the Context wrappers below.
				dbHelper.close();
			}
		}
		return false;
	}


	/**
	 * 登録カレンダー名の取得
	 * @param context
	 * @return
	 *         空文字列:取得できなかった
	 *         上記以外:データベースに保持されているカレンダー名を返す
	 */

	public static String getCalName(Context context) {
		// Returns whatever getSysSettei yields for cal_name, without the null replacement that
		// getCalRenkeiAndName applies. NONE comes back for a missing row or when opening the
		// database throws.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String result = SysSettei.getSysSettei(
					db, SysSettei.TYPE_CAL_NAME);
			return result;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return NONE;
	}


	/**
	 * カレンダー連携設定の取得
	 * @param context
	 * @return
	 *         NULL:取得できなかった
	 *         NULL以外:データベースに保持されているカレンダー連携設定を返す
	 */

	public static IdNameDto getCalRenkeiAndName(Context context) {
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			// -1 from getIntSysSettei covers a missing row, a query failure and a stored -1, and
			// all of them lead to null. Any other value, including 0, still builds a dto. For
			// example, cal_renkei 0 with cal_name "Work" gives IdNameDto(0, "Work").
			int cal_id = SysSettei.getIntSysSettei(
					db, SysSettei.TYPE_CAL_RENKEI);
			if (cal_id == -1)
				return null;
			String cal_name = SysSettei.getSysSettei(
					db, SysSettei.TYPE_CAL_NAME);
			// Replaces a null column value with the empty string so the dto always gets a non-null
			// name.
			if (cal_name == null)
				cal_name = NONE;
			IdNameDto idName = new IdNameDto(
					cal_id, cal_name);
			return idName;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return null;
	}


	/**
	 * パスワード求めるメッセージの取得
	 * @param context
	 * @return
	 *         空文字列:取得失敗
	 *         上記以外:メッセージの文字列
	 */
	public static String getPasswordMessage(Context context) {
		// Reads the password_message column through the private TYPE_PASSWORD_MESSAGE code. NONE
		// stands for both a missing row and a SQLiteException on open.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String result = SysSettei.getSysSettei(
					db, SysSettei.TYPE_PASSWORD_MESSAGE);
			return result;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return NONE;
	}


	/**
	 * アップデートファイルURLの取得
	 * @param context
	 * @return
	 *         空文字列:取得失敗
	 *         上記以外:URLの文字列
	 */
	public static String getWhatsNewFileUrl(Context context) {
		// Follows the same open, read and close pattern as getPasswordMessage, for the
		// whatsnew_file_url column.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String result = SysSettei.getSysSettei(
					db, SysSettei.TYPE_WHATSNEW_FILE_URL);
			return result;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return NONE;
	}


	/**
	 * 投稿系サービスのURLから、イベント部分の取得を行う
	 * @return	null取得失敗　null以外：URL
	 */

	public static Uri getPostEventUrl(Context context) {
		// getPostUrl returns NONE on failure, so the isEmpty check keeps an empty or null URL from
		// being parsed and makes the method return null.
		String posturl = getPostUrl(context);
		if (!StringUtils.isEmpty(posturl)) {
			Uri uri = Uri.parse(posturl);
			//apiというパスの直前までがイベント部分
			int pos_api = ContentRUtils.indexOfSegment(uri, "api");
			// A result of -1 is treated as "no api segment" and leads to the null return at the
			// end.
			if (pos_api != -1) {
				// Passes the index just before the api segment to suburi. For example, if
				// indexOfSegment reports 2, suburi is called with 1.
				int pos_event = pos_api - 1;
				Uri event_uri = ContentRUtils.suburi(uri, pos_event);
				return event_uri;
			}
		}
		return null;
	}


	/**
	 * ランチョンサービス用URLの取得
	 */
	public static String getLuncheonUrl(Context context) {
		// Reads luncheon_url. For this code, getSysSettei starts from NONE and keeps it when no
		// row matches, so an empty result can come from the database layer as well as from this
		// catch.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String url = SysSettei.getSysSettei(
					db, SysSettei.TYPE_LUNCHEON_URL);
			return url;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return NONE;
	}
	

	/**
	 * ランチョンサービス用ログインＩＤの取得
	 */
	public static String getLuncheonLoginId(Context context) {
		// Reads luncheon_loginid. This is the first column getLoginWebId checks, so an empty value
		// here makes that method move on to e_poster_loginid.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String loginid = SysSettei.getSysSettei(
					db, SysSettei.TYPE_LUNCHEON_LOGINID);
			return loginid;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return NONE;
	}
	

	/**
	 * 音声配信用ログインＩＤの取得
	 */
	public static String getOnseiHaisinLoginId(Context context) {
		// Reads onsei_loginid. clearOnseiHaisinLoginId empties it, and setSysSetteiWebId
		// overwrites it.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String loginid = SysSettei.getSysSettei(
					db, SysSettei.TYPE_ONSEI_LOGINID);
			return loginid;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return NONE;
	}
	/**
	 * 説明書用URLの取得
	 */

	public static String getInstructionUrl(Context context) {
		// Reads instruction_url. No setSysSettei case writes this column, so its value comes only
		// from whatever filled the table.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String url = SysSettei.getSysSettei(
					db, SysSettei.TYPE_INSTRUCTION_URL);
			return url;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return NONE;
	}


	/**
	 * ウェブ連携ＩＤの取得
	 * @param context
	 * @return 設定されているウェブ連携ＩＤの文字列。取得に失敗（未設定）した場合はブランク。
	 */
	public static String getWebUserId(Context context) {
		// Reads web_userid, which setWebUserId writes and the language-change pair copies. It is
		// separate from the seven login-ID columns that setSysSetteiWebId fills.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String webId = SysSettei.getSysSettei(
					db, SysSettei.TYPE_WEB_USER_ID);
			return webId;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return NONE;
	}


	/**
	 * 投稿系サービスの認証URLから、最上位階層部分を取得する。
	 * @return	最上位階層部分を示すセグメント文字列を返す
	 */

	public static String getPostUrlFirstPathSegment(Context context) {
		// Both null and empty are mapped to NONE before Uri.parse is reached.
		String posturl = getPostUrl(context);
		if (posturl == null || posturl.length() == 0)
			return NONE;
		Uri uri = Uri.parse(posturl);
		// Returns the first decoded path segment. For a URL whose path is /conf/api/login, the
		// result is "conf".
		return uri.getPathSegments().get(0);
	}


	/**
	 * 投稿系サービスの認証URLの取得
	 * @return URLの文字列
	 */
	public static String getPostUrl(Context context) {
		// Shared by getPostEventUrl and getPostUrlFirstPathSegment. Each call opens and closes its
		// own helper, so those callers need no database handle.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String url = SysSettei.getSysSettei(
					db, SysSettei.TYPE_POST_URL);
			return url;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return NONE;
	}


	/**
	 * 一括配信ファイル用URLの取得
	 */
	public static String getDataUrl(Context context) {
		// Reads data_url through the string path. Like the other URL getters, it has no matching
		// setSysSettei case.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String url = SysSettei.getSysSettei(
					db, SysSettei.TYPE_DATA_URL);
			return url;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return NONE;
	}
	

	/**
	 * 統計機能用URLの取得
	 */
	public static String getChartUrl(Context context) {
		// Reads chart_url. getShorokuFacePictureUrl derives its result from the same column, but
		// through a database handle the caller passes in.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String url = SysSettei.getSysSettei(
					db, SysSettei.TYPE_CHART_URL);
			return url;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return NONE;
	}

	/**
	 * 抄録の顔写真URL取得
	 * 
	 *         空文字列:取得失敗
	 *         上記以外:[ChartUrlの'figure'セグメントの直前までのURL] + "/face/"
	 */
	public static String getShorokuFacePictureUrl(SQLiteDatabase db) {
		// Works on a database the caller has opened and leaves it open. result starts as NONE, and
		// every early exit or caught Exception also returns NONE.
		String result = NONE;
		try {
			String chart_url = SysSettei.getSysSettei(
					db, SysSettei.TYPE_CHART_URL);
			if (StringUtils.isEmpty(chart_url)) 
				return NONE; 
			Uri uri = Uri.parse(chart_url);
			// The chart URL must contain a figure segment; without one there is no base path to
			// build on.
			final int pos_figure = ContentRUtils.indexOfSegment(uri, "figure");
			if (pos_figure == -1)
				return NONE;
			// Keeps the part of the URI ending just before figure. If figure is found at index 3,
			// suburi is called with 2.
			Uri uri_fig = ContentRUtils.suburi(uri, pos_figure - 1);
			// A null from suburi is treated like a missing segment and gives NONE.
			if (uri_fig == null)
				return NONE;
			// Appends "/face/" to the shortened URI, so the result ends with a slash and can be
			// joined directly to a file name.
			result = uri_fig.toString() + "/face/";
		} catch (Exception e) {
			;
		}
		return result;
	}

	/**
	 * e-Posterパスワードの取得
	 * @param context context
	 * @return パスワード
	 */
	public static String getEPosterPassword(Context context) {
		// Reads e_poster_password. No setSysSettei case writes this column, so the value comes
		// only from other writers of the table.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String password = SysSettei.getSysSettei(
					db, SysSettei.TYPE_E_POSTER_PASSWORD);
			return password;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return NONE;
	}
	
	/**
	 * e-PosterログインＩＤの取得
	 * @param context context
	 * @return ログインＩＤ
	 */
	public static String getEPosterLoginId(Context context) {
		// Reads e_poster_loginid, which setEPosterLoginId and clearEPosterLoginId maintain.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String loginid = SysSettei.getSysSettei(
					db, SysSettei.TYPE_E_POSTER_LOGINID);
			return loginid;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return NONE;
	}

	/**
	 * e-Posterパスワード入力済ｆｌｇの取得
	 * @param context
	 * @return true:パスワードを入力済 false:未入力または取得失敗
	 */
	public static boolean isEPosterPasswordPassed(Context context) {
		// Returns true only when e_poster_password_entered is exactly 1. The values 0 and 2, and
		// the -1 failure result, all give false. setEPosterPasswordEnteredOK writes the 1.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			int settei = SysSettei.getIntSysSettei(
					db, SysSettei.TYPE_E_POSTER_PASSWORD_ENTERED);
			if (1 == settei) {
				return true;
			}
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return false;
	}

	/**
	 * ＩＣテキストパスワードの取得
	 * @param context context
	 * @return パスワード
	 */
	public static String getICTextDlPassword(Context context) {
		// The IC_TEXTDL codes map to the download_* columns, so this reads download_password.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String password = SysSettei.getSysSettei(
					db, SysSettei.TYPE_IC_TEXTDL_PASSWORD);
			return password;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return NONE;
	}
	
	/**
	 * ＩＣテキストＤＬ用ログインＩＤの取得
	 * @param context context
	 * @return ログインＩＤ
	 */
	public static String getICTextDlLoginId(Context context) {
		// Reads download_loginid, the third column consulted by getLoginWebId.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String loginid = SysSettei.getSysSettei(
					db, SysSettei.TYPE_IC_TEXTDL_LOGINID);
			return loginid;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return NONE;
	}

	/**
	 * ＩＣテキストパスワード入力済ｆｌｇの取得
	 * @param context
	 * @return true:パスワードを入力済 false:未入力または取得失敗
	 */
	public static boolean isICTextDlPasswordPassed(Context context) {
		// Returns true only when download_password_entered equals 1. A missing row yields -1 from
		// getIntSysSettei and therefore false.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			int settei = SysSettei.getIntSysSettei(
					db, SysSettei.TYPE_IC_TEXTDL_PASSWORD_ENTERED);
			if (1 == settei) {
				return true;
			}
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return false;
	}
	

	/**
	 * 自動同期設定の取得
	 * @param context Context
	 * @param sync_type 同期種類
	 * @return
	 *         true:設定されている
	 *         false:設定されていない または 設定に問題が発生している
	 */
	public static boolean isAutoSync(Context context, int sync_type) {
		// Turns the sync kind into a bit position. An unknown kind returns false at the default
		// case without opening the database.
		int idx = -1;
		switch (sync_type) {
		case SysSettei.SYNC_BOOKMARK: idx = SysSettei.SYNC_BOOKMARK_POS; break;
		case SysSettei.SYNC_MEMO: idx = SysSettei.SYNC_MEMO_POS; break;
		case SysSettei.SYNC_TAG: idx = SysSettei.SYNC_TAG_POS; break;
		case SysSettei.SYNC_READ_STATUS: idx = SysSettei.SYNC_READ_STATUS_POS; break;
		case SysSettei.SYNC_PERSONAL_SCHEDULE: idx = SysSettei.SYNC_PERSONAL_SCHEDULE_POS; break;
		default: return false;
		}
		// getAutoSyncs opens and closes its own connection. null means the autosync value could
		// not be read and is reported as false.
		boolean[] autoSyncs = getAutoSyncs(context);
		if (autoSyncs == null)
			return false;
		// idx is between 0 and 4 here, always within the MAX_SWITCH_NUM-length array.
		return autoSyncs[idx];
	}
	

	/**
	 * 自動同期設定の取得
	 * @param context Context
	 * @return
	 *         NULL:設定に問題が発生している
	 *         NULL以外:同期対象項目がTrue
	 */
	public static boolean[] getAutoSyncs(Context context) {
		// Returns null when opening the database throws. The db overload below also returns null
		// when the autosync read gives -1.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			boolean[] autoSyncs = getAutoSyncs(db);
			return autoSyncs;
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return null;
	}
	

	/**
	 * 自動同期設定の取得
	 * @param db SQLiteDatabase
	 * @return
	 *         NULL:設定に問題が発生している
	 *         NULL以外:同期対象項目がTrue
	 */
	public static boolean[] getAutoSyncs(SQLiteDatabase db) {
		// A -1 from getIntSysSettei means no usable value, so no array is built and null is
		// returned.
		int autoSync = SysSettei.getIntSysSettei(
				db, SysSettei.TYPE_AUTOSYNC);
		if (autoSync == -1)
			return null;

		boolean[] autoSyncs = new boolean[MAX_SWITCH_NUM];
		// Unpacks the low bits, least significant first. For example, autosync 13 (binary 01101)
		// gives [true, false, true, true, false]. Bits above position 4 are ignored.
		for (int i = 0; i < MAX_SWITCH_NUM; i++) {
			autoSyncs[i] = (autoSync & 1) > 0;
			autoSync >>= 1;
		}
		return autoSyncs;
	}
	

	/**
	 * Databaseバージョンの取得
	 * @param db SQLiteDatabase
	 * @return
	 *         -1:設定に問題が発生している
	 *         その他：Databaseバージョン
	 */
	public static int getDataVersion(SQLiteDatabase db) {
		// Returns the data_version column, or -1 for a missing row, a null db or a
		// SQLiteException.
		int dataVersion = SysSettei.getIntSysSettei(
				db, SysSettei.TYPE_DATA_VERSION);
		return dataVersion;
	}


	/**
	 * 自動同期設定の変更
	 * @param context Context
	 * @param sync_type 同期対象項目
	 * @param val true:同期をONにする False:同期をOFFにする
	 * @return 0:更新に成功した -1:更新に失敗した
	 */
	public static int setAutoSync(Context context, int sync_type, boolean val) {
		// Maps the sync kind to a bit index. An unknown kind returns -1 before any database work.
		int idx = -1;
		switch (sync_type) {
		case SysSettei.SYNC_BOOKMARK: idx = SysSettei.SYNC_BOOKMARK_POS; break;
		case SysSettei.SYNC_MEMO: idx = SysSettei.SYNC_MEMO_POS; break;
		case SysSettei.SYNC_TAG: idx = SysSettei.SYNC_TAG_POS; break;
		case SysSettei.SYNC_READ_STATUS: idx = SysSettei.SYNC_READ_STATUS_POS; break;
		case SysSettei.SYNC_PERSONAL_SCHEDULE: idx = SysSettei.SYNC_PERSONAL_SCHEDULE_POS; break;
		default: return -1;
		}
		
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			// Opens a writable connection because the bit is read and written back through the
			// same handle.
			db = dbHelper.getWritableDatabase();
			int autoSync = SysSettei.getIntSysSettei(
					db, SysSettei.TYPE_AUTOSYNC);
			// Clears the target bit, then ORs in the new value. With autosync 13, SYNC_MEMO (idx
			// 1) set to true gives (13 & ~2) | 2 = 15, and SYNC_TAG (idx 2) set to false gives 13
			// & ~4 = 9.
			int newVal = (autoSync & (~(1 << idx))) | ((val ? 1 : 0) << idx);
			// Writes the whole updated integer back into the autosync column.
			SysSettei.setSysSettei(db, SysSettei.TYPE_AUTOSYNC, newVal);
		} catch (SQLiteException e) {
			// -1 is returned only when opening the database or the update throws SQLiteException.
			// getIntSysSettei catches its own query errors.
			return -1;
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return 0;
	}


	/**
	 * システム設定を取得
	 * @param db データベース接続用クラス
	 * @param type システム設定種類
	 * @return String
	 */
	public static String getSysSettei(
			SQLiteDatabase db, int type) {
		// Each case queries a single column and reads the first row. A missing row yields NONE.
		// SQLiteException is not caught here and reaches the caller, which is why the Context
		// wrappers catch it.
		String table_name = SysSettei.SYS_SETTEI;
		String query = PK_SYS_SETTEI_ANDROID;
		Cursor c = null;
		try {
			switch (type) {
			case SysSettei.TYPE_PASSWORD_MESSAGE: {
				String col[] = { "password_message" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					String str = c.getString(0);
					return str;
				} else {
					return NONE;
				}
			}
			case SysSettei.TYPE_APP_LOC: {
				String col[] = { "app_lock" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					String str = c.getString(0);
					return str;
				} else {
					return NONE;
				}
			}
			case SysSettei.TYPE_LEAFLET_URL: {
				String col[] = { "leaflet_url" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					String str = c.getString(0);
					return str;
				} else {
					return NONE;
				}
			}
			case SysSettei.TYPE_CAL_NAME: {
				String col[] = { "cal_name" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					String str = c.getString(0);
					return str;
				}
				return NONE;
			}
			case SysSettei.TYPE_WHATSNEW_FILE_URL: {
				String col[] = { "whatsnew_file_url" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					String str = c.getString(0);
					return str;
				}
				return NONE;
			}
			case SysSettei.TYPE_WEB_USER_ID: {
				String col[] = { "web_userid" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					String str = c.getString(0);
					return str;
				}
				return NONE;
			}
			case SysSettei.TYPE_POST_URL: {
				String col[] = { "post_url" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					String str = c.getString(0);
					return str;
				}
				return NONE;
			}
			// From this case on, the result is kept in ret, which starts as NONE. The outcome
			// matches the earlier cases that return directly.
			case SysSettei.TYPE_LUNCHEON_URL: {
				String col[] = { "luncheon_url" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_LUNCHEON_LOGINID: {
				String col[] = { "luncheon_loginid" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_ONSEI_PASSWORD: {
				String col[] = { "onsei_password" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_ONSEI_LOGINID: {
				String col[] = { "onsei_loginid" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_INSTRUCTION_URL: {
				String col[] = { "instruction_url" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_SEMINAR_URL: {
				String col[] = { "seminar_url" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_DEVICE_REGISTRATION_URL: {
				String col[] = { "device_registration_url" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_DATA_URL: {
				String col[] = { "data_url" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_CHART_URL: {
				String col[] = { "chart_url" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_E_POSTER_PASSWORD: {
				String col[] = { "e_poster_password" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_E_POSTER_LOGINID: {
				String col[] = { "e_poster_loginid" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_KOUKOKU_DISPLAY_DATE: {
				String col[] = { "koukoku_display_date" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			// TYPE_IC_TEXTDL_PASSWORD maps to the download_password column, not to a column named
			// after the type.
			case SysSettei.TYPE_IC_TEXTDL_PASSWORD: {
				String col[] = { "download_password" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_IC_TEXTDL_LOGINID: {
				String col[] = { "download_loginid" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_EXHIBITOR_CMS_UPDATE: {
				String col[] = { "exhibitor_cms_update" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_EXHIBITOR_MAP_UPDATE: {
				String col[] = { "exhibitor_map_update" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_DEVICE_ID: {
				String col[] = { "device_id" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_USERNAME: {
				String col[] = { "username" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_PASSWORD: {
				String col[] = { "password" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_BEACON_UUID: {
				String col[] = { "beacon_uuid" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_PAID_SEMINAR_PASSWORD: {
				String col[] = { "paid_seminar_password" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_PAID_SEMINAR_LOGINID: {
				String col[] = { "paid_seminar_loginid" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_LOGIN_CONTROL_URL: {
				String col[] = { "login_control_url" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_PAID_SEMINAR_URL: {
				String col[] = { "paid_seminar_url" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_TOP_AUTH_PASSWORD: {
				String col[] = { "top_auth_password" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_TOP_AUTH_LOGINID: {
				String col[] = { "top_auth_loginid" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_EXHIBITOR_PASSWORD: {
				String col[] = { "exhibitor_password" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_EXHIBITOR_LOGINID: {
				String col[] = { "exhibitor_loginid" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_KOUKOKU_UPDATE: {
				String col[] = { "koukoku_update" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			case SysSettei.TYPE_BANNER_UPDATE: {
				String col[] = { "banner_update" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				String ret = NONE;
				if (c.moveToFirst()) {
					ret = c.getString(0);
				}
				return ret;
			}
			// Integer-only codes such as TYPE_CAL_RENKEI land here and give NONE without any
			// query.
			default: return NONE;
			}
		} finally {
			// The finally block runs after each return above, so the cursor is closed on every
			// path, including when a query throws.
			if (c != null) {
				c.close();
			}
		}
	}
	

	/**
	 * システム設定を取得
	 * @param context
	 * @param type システム設定種類
	 * @return 取得結果
	 *         NULL以外の文字列：取得結果
	 *         空文字列：取得失敗
	 */
	public static String getSysSettei(Context context, int type) {
		// Returns NONE when opening the database throws. Otherwise the db overload's result,
		// including its NONE for a missing row or unknown code, is passed through.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			return getSysSettei(db, type);
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return NONE;
	}
	
	
	/**
	 * 位置情報Beacon更新間隔を取得
	 * @param context
	 * @return	取得結果
	 *         -1.0：取得失敗
	 *         上記以外：取得結果
	 */
	public static double getBeaconUpdateInterval(Context context){
		// beacon_update_interval is a real-valued column read with getDouble. It has no type code,
		// so this method queries it directly.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = dbHelper.getReadableDatabase();
			c = db.query(SysSettei.SYS_SETTEI, new String[] {"beacon_update_interval"},
					PK_SYS_SETTEI_ANDROID,
					null, null, null, null);
			
			if (c.moveToFirst()) {
				return c.getDouble(0);
			}
		} catch (SQLiteException e) {
			return -1.0;
		} finally {
			// The cursor is closed before the helper, so it is released while its database is
			// still open.
			if (c != null) {
				c.close();
			}
			if (db != null) {
				dbHelper.close();
			}
		}
		return -1.0;
	}

	/**
	 * 位置情報Beacon更新間隔を設定
	 * @param context
	 * @param interval 更新間隔
	 */
	public static void setBeaconUpdateInterval(Context context, double interval){
		// Writes the interval in one update. Any Exception is swallowed and nothing is returned,
		// so the caller cannot tell whether the value was stored.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("beacon_update_interval", interval);
			db.update(SysSettei.SYS_SETTEI, cv, PK_SYS_SETTEI_ANDROID, null);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * システム設定を取得
	 * @param context
	 * @param type システム設定種類
	 * @return 取得結果
	 *         -1以外の数：取得結果
	 *         -1：取得失敗
	 */
	public static int getIntSysSettei(Context context, int type) {
		// The db overload catches its own SQLiteException, so this catch runs only when opening
		// the database throws. That path returns 0, while the db overload uses -1 for its
		// failures.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			return getIntSysSettei(db, type);
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return 0;
	}
	

	/**
	 * システム設定を取得
	 * @param db データベース接続用クラス
	 * @param type システム設定種類
	 * @return 取得結果
	 *         -1以外の数：取得結果
	 *         -1：取得失敗
	 */
	public static int getIntSysSettei(
			SQLiteDatabase db,
			int type) {
		// A null handle returns -1 before any cursor is created.
		if (db == null)
			return -1;
		Cursor c = null;
		try {
			String table_name = SysSettei.SYS_SETTEI;
			String query = PK_SYS_SETTEI_ANDROID;
			switch (type) {
			case SysSettei.TYPE_CAL_RENKEI: {
				String col[] = { "cal_renkei" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_AUTOSYNC: {
				String col[] = { "autosync" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_DATA_VERSION: {
				String col[] = { "data_version" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_MAX_BOOKMARK: {
				String col[] = { "max_bookmark" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			// Holds the flag that isEPosterPasswordPassed compares with 1 and
			// setEPosterPasswordEnteredOK sets.
			case SysSettei.TYPE_E_POSTER_PASSWORD_ENTERED: {
				String col[] = { "e_poster_password_entered" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_E_POSTER_AGREE: {
				String col[] = { "e_poster_agree" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			// The IC_TEXTDL entered flag is stored in the download_password_entered column.
			case SysSettei.TYPE_IC_TEXTDL_PASSWORD_ENTERED: {
				String col[] = { "download_password_entered" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_IC_TEXTDL_AGREE: {
				String col[] = { "download_agree" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_LUNCHEON_AGREE: {
				String col[] = { "luncheon_agree" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_KOUKOKU_INTERVAL: {
				String col[] = { "koukoku_interval" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_KOUKOKU_DISPLAY_ORDER: {
				String col[] = { "koukoku_display_order" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_INSTRUCTION_AGREE: {
				String col[] = { "instruction_agree" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_FONT_SIZE: {
				String col[] = { "font_size" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_SEMINAR_AGREE:{
				String col[] = { "seminar_agree" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_ONSEI_AGREE:{
				String col[] = { "onsei_agree" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_ONSEI_PASSWORD_ENTERED: {
				String col[] = { "onsei_password_entered" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_PAID_SEMINAR_PASSWORD_ENTERED: {
				String col[] = { "paid_seminar_password_entered" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_PAID_SEMINAR_AGREE: {
				String col[] = { "paid_seminar_agree" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_TOP_AUTH_PASSWORD_ENTERED: {
				String col[] = { "top_auth_password_entered" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_TOP_AUTH_AGREE: {
				String col[] = { "top_auth_agree" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_EXHIBITOR_PASSWORD_ENTERED: {
				String col[] = { "exhibitor_password_entered" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_EXHIBITOR_AGREE: {
				String col[] = { "exhibitor_agree" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_SHOW_STARTUP_WEBID_AUTH: {
				String col[] = { "show_startup_webid_auth" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_STARTUP_WEBID_AUTHENTICATED: {
				String col[] = { "startup_webid_authenticated" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_BANNER_INTERVAL: {
				String col[] = { "banner_interval" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			case SysSettei.TYPE_KIKAN_KOUKOKU_DISPLAY_ORDER: {
				String col[] = { "kikan_koukoku_display_order" };
				c = db.query(table_name, col, query,
						null, null, null, null);
				if (c.moveToFirst()) {
					int val = c.getInt(0);
					return val;
				}
				return -1;
			}
			// String-only codes such as TYPE_CAL_NAME fall here and return -1 without a query.
			default:
				return -1;
			}
		} catch (SQLiteException e) {
			return -1;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}	


	/**
	 * ランチョンのログインＩＤの更新
	 * @param context
	 * @param login_id ログインＩＤ
	 */
	public static void setLuncheonLoginId(Context context, String login_id) {
		// A null ID is dropped silently. An empty string is written like any other value and has
		// the same effect as clearLuncheonLoginId.
		if (login_id == null)
			return;
		setSysSettei(
				context, SysSettei.TYPE_LUNCHEON_LOGINID, login_id);
	}
	
	/**
	 * ランチョンのログインＩＤを削除する。
	 */
	public static void clearLuncheonLoginId(Context context) {
		// Stores the empty string NONE rather than SQL NULL in luncheon_loginid.
		setSysSettei(context, SysSettei.TYPE_LUNCHEON_LOGINID, NONE);
	}
	
	
	/**
	 * e-PosterのログインＩＤの更新
	 * @param context
	 * @param login_id ログインＩＤ
	 */
	public static void setEPosterLoginId(Context context, String login_id) {
		// A null ID is ignored. Otherwise e_poster_loginid is written through the string
		// setSysSettei path, which closes its own helper.
		if (login_id == null)
			return;
		setSysSettei(
				context, SysSettei.TYPE_E_POSTER_LOGINID, login_id);
	}
	

	/**
	 * ＩＣテキストＤＬのログインＩＤの更新
	 * @param context
	 * @param login_id ログインＩＤ
	 */
	public static void setIcTextdlLoginId(Context context, String login_id) {
		// A null ID is ignored. TYPE_IC_TEXTDL_LOGINID maps to the download_loginid column.
		if (login_id == null)
			return;
		setSysSettei(
				context, SysSettei.TYPE_IC_TEXTDL_LOGINID, login_id);
	}
	

	/**
	 * e-PosterのログインＩＤを削除する。
	 */
	public static void clearEPosterLoginId(Context context) {
		// Stores the empty string in e_poster_loginid, so getEPosterLoginId returns "" afterwards.
		setSysSettei(context, SysSettei.TYPE_E_POSTER_LOGINID, NONE);
	}
	

	/**
	 * ＩＣテキストＤＬのログインＩＤを削除する。
	 */
	public static void clearIcTextdlLoginId(Context context) {
		// Stores the empty string in download_loginid.
		setSysSettei(context, SysSettei.TYPE_IC_TEXTDL_LOGINID, NONE);
	}
	
	
	/**
	 * 音声配信のログインIDを削除する。
	 * @param context
	 */
	public static void clearOnseiHaisinLoginId(Context context){
		// Stores the empty string in onsei_loginid.
		setSysSettei(context, SysSettei.TYPE_ONSEI_LOGINID, NONE);
	}
	
	/**
	 * 有料セミナーのログインIDを削除する。
	 * @param context
	 */
	public static void clearPaidSeminarLoginId(Context context){
		// Stores the empty string in paid_seminar_loginid. initPaidSeminarAndNCUrl clears the same
		// column together with five others.
		setSysSettei(context, SysSettei.TYPE_PAID_SEMINAR_LOGINID, NONE);
	}
	

	/**
	 * 登録されているカレンダー名の更新
	 * @param context
	 * @param cal_name カレンダー名
	 */
	public static void setCalName(Context context, String cal_name) {
		// A null name is ignored, so this cannot store SQL NULL in cal_name.
		if (cal_name == null)
			return;
		setSysSettei(context, SysSettei.TYPE_CAL_NAME, cal_name);
	}
	

	/**
	 * カレンダー連携設定の更新
	 * @param context
	 * @param enabled ON=TRUE カレンダー連携を行う
	 */
	public static void setCalRenkei(Context context, boolean enabled) {
		// Stores true as 1 and false as 0. getCalRenkeiAndName returns a dto for both values,
		// because only -1 gives null.
		setSysSettei(
				context, SysSettei.TYPE_CAL_RENKEI, enabled ? 1 : 0);
	}


	/**
	 * ウェブ連携ＩＤの更新
	 * @param context
	 * @param uid ウェブ連携ＩＤ
	 */
	public static void setWebUserId(Context context, String uid) {
		// A null ID is ignored. The value goes only to web_userid, not to the seven login-ID
		// columns.
		if (uid == null)
			return;
		setSysSettei(context, SysSettei.TYPE_WEB_USER_ID, uid);
	}
	

	/**
	 * e-Posterパスワード入力済ｆｌｇを1に更新
	 * @param context
	 */
	public static void setEPosterPasswordEnteredOK(Context context) {
		// Stores 1 in e_poster_password_entered, which makes isEPosterPasswordPassed return true.
		setSysSettei(
				context, SysSettei.TYPE_E_POSTER_PASSWORD_ENTERED, 1);
	}
	

	/**
	 * ＩＣテキストＤＬパスワード入力済ｆｌｇを1に更新
	 * @param context
	 */
	public static void setICTextDlPasswordEnteredOK(Context context) {
		// Stores 1 in download_password_entered, which makes isICTextDlPasswordPassed return true.
		setSysSettei(
				context, SysSettei.TYPE_IC_TEXTDL_PASSWORD_ENTERED, 1);
	}
	

	/**
	 * 言語設定を変更した場合の設定情報の取得
	 * @param db	WritableDatabaseインスタンス
	 * @return		変更前のsys_settei内の設定情報を返す。(エラーはnullが返ります)
	 */
	public static SysSetteiDto getSettingsWhenLanguageChange(SQLiteDatabase db) {
		// The dto is returned only after every field has been filled from a found row. A missing
		// row or query error gives null instead of a partly filled dto.
		SysSetteiDto dto = new SysSetteiDto();
		SQLiteDatabase sdb = db;
		
		Cursor c = null;
		try {
			// The order of the SELECT list fixes the cursor indexes read below, 0 through 30. A
			// new column must be added here, at the matching getter index, and in
			// setSettingsWhenLanguageChange. Only the entered flags are copied, not the stored
			// password columns.
			String query = "SELECT font_size, app_lock, password_entered, "
				+ "web_userid, cal_renkei, cal_name, device_id, autosync, "
				+ "luncheon_loginid, e_poster_password_entered, e_poster_loginid, "
				+ "download_password_entered, download_loginid, "
				+ "luncheon_agree, e_poster_agree, download_agree, "
				+ "onsei_password_entered, onsei_loginid, onsei_agree, "
				+ "paid_seminar_password_entered, paid_seminar_loginid, paid_seminar_agree, "
				+ "top_auth_password_entered, top_auth_loginid, top_auth_agree,"
				+ "beacon_update_interval,"
				+ "exhibitor_password_entered,exhibitor_loginid,exhibitor_agree, "
				+ "show_startup_webid_auth,"
				+ "startup_webid_authenticated "
				+ "FROM sys_settei WHERE " + PK_SYS_SETTEI_ANDROID;
			// The statement has no placeholders, so an empty argument array is passed.
			c = sdb.rawQuery(query, new String[] {});
			// With no matching row, control falls through to the null return after the try block.
			if (c.moveToFirst()) {
				dto.setFontSize(c.getInt(0));
				dto.setAppLock(c.getInt(1));
				dto.setPasswordEntered(c.getInt(2));
				dto.setWebUserid(c.getString(3));
				dto.setCalRenkei(c.getInt(4));
				dto.setCalName(c.getString(5));
				dto.setDeviceId(c.getString(6));
				dto.setAutosync(c.getInt(7));
				dto.setLuncheonLoginId(c.getString(8));
				dto.setePosterPasswordEntered(c.getInt(9));
				dto.setePosterLoginId(c.getString(10));
				dto.setDownloadPasswordEntered(c.getInt(11));
				dto.setDownloadLoginId(c.getString(12));
				dto.setLuncheonAgree(c.getInt(13));
				dto.setePosterAgree(c.getInt(14));
				dto.setDownloadAgree(c.getInt(15));
				dto.setOnseiPasswordEntered(c.getInt(16));
				dto.setOnseiLoginId(c.getString(17));
				dto.setOnseiAgree(c.getInt(18));
				dto.setPaidSeminarPasswordEntered(c.getInt(19));
				dto.setPaidSeminarLoginId(c.getString(20));
				dto.setPaidSeminarAgree(c.getInt(21));
				dto.setTopAuthPasswordEntered(c.getInt(22));
				dto.setTopAuthLoginId(c.getString(23));
				dto.setTopAuthAgree(c.getInt(24));
				// Index 25 is the real-valued beacon interval, so it is read with getDouble while
				// its neighbours use getInt or getString.
				dto.setBeaconUpdateInterval(c.getDouble(25));
				dto.setExhibitorPasswordEntered(c.getInt(26));
				dto.setExhibitorLoginId(c.getString(27));
				dto.setExhibitorAgree(c.getInt(28));
				dto.setShowStartupWebidAuth(c.getInt(29));
				dto.setStartupWebidAuthenticated(c.getInt(30));
				return dto;
			}
			
		} catch (SQLiteException e) {
			// A SQL error gives null, the same as a missing row, so callers need only one check.
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}
	
	
	/**
	 * 言語設定を変更した場合の設定情報の更新
	 * @param db	WritableDatabaseインスタンス
	 * @param dto	sys_settei設定変更情報
	 */
	public static void setSettingsWhenLanguageChange(
	SQLiteDatabase db, SysSetteiDto dto) {
		// Writes the same 31 columns that getSettingsWhenLanguageChange reads, so a dto captured
		// by that method can be written back unchanged. dto must not be null, because only
		// SQLiteException is caught here.
		try {
			ContentValues data = new ContentValues();
			data.put("font_size", dto.getFontSize());
			data.put("app_lock", dto.getAppLock());
			data.put("password_entered", dto.getPasswordEntered());
			data.put("web_userid", dto.getWebUserid());
			data.put("cal_renkei", dto.getCalRenkei());
			data.put("cal_name", dto.getCalName());
			data.put("device_id", dto.getDeviceId());
			data.put("autosync", dto.getAutosync());
			data.put("luncheon_loginid", dto.getLuncheonLoginId());
			data.put("e_poster_password_entered", dto.getePosterPasswordEntered());
			data.put("e_poster_loginid", dto.getePosterLoginId());
			data.put("download_password_entered", dto.getDownloadPasswordEntered());
			data.put("download_loginid", dto.getDownloadLoginId());
			data.put("luncheon_agree", dto.getLuncheonAgree());
			data.put("e_poster_agree", dto.getePosterAgree());
			data.put("download_agree", dto.getDownloadAgree());
			data.put("onsei_password_entered", dto.getOnseiPasswordEntered());
			data.put("onsei_loginid", dto.getOnseiLoginId());
			data.put("onsei_agree", dto.getOnseiAgree());
			data.put("paid_seminar_password_entered", dto.getPaidSeminarPasswordEntered());
			data.put("paid_seminar_loginid", dto.getPaidSeminarLoginId());
			data.put("paid_seminar_agree", dto.getPaidSeminarAgree());
			data.put("top_auth_password_entered", dto.getTopAuthPasswordEntered());
			data.put("top_auth_loginid", dto.getTopAuthLoginId());
			data.put("top_auth_agree", dto.getTopAuthAgree());
			data.put("beacon_update_interval", dto.getBeaconUpdateInterval());
			data.put("exhibitor_password_entered", dto.getExhibitorPasswordEntered());
			data.put("exhibitor_loginid", dto.getExhibitorLoginId());
			data.put("exhibitor_agree", dto.getExhibitorAgree());
			data.put("show_startup_webid_auth",dto.getShowStartupWebidAuth());
			data.put("startup_webid_authenticated",dto.getStartupWebidAuthenticated());

			// All columns go in one update statement. The row count it returns is not checked, so
			// a missing row goes unreported.
			db.update(
					SysSettei.SYS_SETTEI, data, PK_SYS_SETTEI_ANDROID, null);
		} catch (SQLiteException e) {
		}
	}
	
	
	/**
	 * システム設定を変更
	 * @param context
	 * @param type システム設定種類
	 * @param value 設定文字列
	 */
	public static void setSysSettei(
			Context context, int type, String value) {
		// Nothing is caught here. A SQLiteException reaches the caller after the finally block has
		// closed the helper.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			setSysSettei(db, type, value);
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
	}
	

	/**
	 * システム設定を変更
	 * @param context
	 * @param type システム設定種類
	 * @param value 設定数値
	 */
	public static void setSysSettei(
			Context context, int type, int value) {
		// Same wrapper as the String version, for integer columns. Exceptions also propagate after
		// the helper is closed.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			setSysSettei(db, type, value);
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
	}
	

	/**
	 * システム設定を変更
	 * @param db データベース接続用クラス
	 * @param type システム設定種類
	 * @param val 設定数値
	 */
	public static void setSysSettei(
			SQLiteDatabase db, int type, int val) {
		String table_name = SysSettei.SYS_SETTEI;
		String query = PK_SYS_SETTEI_ANDROID;
		// key stays null until a case matches, and the default case returns before the null could
		// reach ContentValues.
		String key = null;
		switch (type) {
		case SysSettei.TYPE_CAL_RENKEI:  key = "cal_renkei"; break;
		case SysSettei.TYPE_AUTOSYNC:  key = "autosync"; break;
		case SysSettei.TYPE_E_POSTER_PASSWORD_ENTERED:  key = "e_poster_password_entered"; break;
		case SysSettei.TYPE_E_POSTER_AGREE: key = "e_poster_agree"; break;
		case SysSettei.TYPE_IC_TEXTDL_PASSWORD_ENTERED:  key = "download_password_entered"; break;
		case SysSettei.TYPE_IC_TEXTDL_AGREE: key = "download_agree"; break;
		case SysSettei.TYPE_LUNCHEON_AGREE: key = "luncheon_agree"; break;
		case SysSettei.TYPE_KOUKOKU_INTERVAL: key = "koukoku_interval"; break;
		case SysSettei.TYPE_KOUKOKU_DISPLAY_ORDER: key = "koukoku_display_order"; break;
		case SysSettei.TYPE_INSTRUCTION_AGREE: key = "instruction_agree"; break;
		case SysSettei.TYPE_SEMINAR_AGREE: key = "seminar_agree"; break;
		case SysSettei.TYPE_ONSEI_AGREE: key = "onsei_agree"; break;
		case SysSettei.TYPE_ONSEI_PASSWORD_ENTERED: key = "onsei_password_entered"; break;
		case SysSettei.TYPE_PAID_SEMINAR_PASSWORD_ENTERED:  key = "paid_seminar_password_entered"; break;
		case SysSettei.TYPE_PAID_SEMINAR_AGREE: key = "paid_seminar_agree"; break;
		case SysSettei.TYPE_TOP_AUTH_PASSWORD_ENTERED: key = "top_auth_password_entered"; break;
		case SysSettei.TYPE_TOP_AUTH_AGREE: key = "top_auth_agree"; break;
		case SysSettei.TYPE_SHOW_STARTUP_WEBID_AUTH: key = "show_startup_webid_auth"; break;
		case SysSettei.TYPE_STARTUP_WEBID_AUTHENTICATED: key = "startup_webid_authenticated"; break;
		case SysSettei.TYPE_EXHIBITOR_PASSWORD_ENTERED: key = "exhibitor_password_entered"; break;
		case SysSettei.TYPE_EXHIBITOR_AGREE: key = "exhibitor_agree"; break;
		case SysSettei.TYPE_BANNER_INTERVAL: key = "banner_interval"; break;
		case SysSettei.TYPE_KIKAN_KOUKOKU_DISPLAY_ORDER: key = "kikan_koukoku_display_order"; break;
		// Codes that map to string columns, such as TYPE_CAL_NAME, end here and change nothing.
		default: return;
		}
		ContentValues data = new ContentValues();
		data.put(key, val);
		// Only the one chosen column is updated. The affected-row count is ignored, so a missing
		// row gives no error.
		db.update(table_name, data, query, null);

	}
	

	/**
	 * システム設定を変更
	 * @param db データベース接続用クラス
	 * @param type システム設定種類
	 * @param val 設定文字列
	 */
	public static void setSysSettei(
			SQLiteDatabase db, int type, String val) {
		String table_name = SysSettei.SYS_SETTEI;
		String query = PK_SYS_SETTEI_ANDROID;
		String key = null;
		// URL codes such as TYPE_POST_URL and TYPE_CHART_URL are readable through getSysSettei but
		// have no case here. They reach the default case and are not written.
		switch (type) {
		case SysSettei.TYPE_CAL_NAME:  key = "cal_name"; break;
		case SysSettei.TYPE_WEB_USER_ID:  key = "web_userid"; break;
		case SysSettei.TYPE_LUNCHEON_LOGINID:  key = "luncheon_loginid"; break;
		case SysSettei.TYPE_ONSEI_LOGINID: key = "onsei_loginid"; break;
		case SysSettei.TYPE_PAID_SEMINAR_LOGINID:  key = "paid_seminar_loginid"; break;
		case SysSettei.TYPE_TOP_AUTH_LOGINID: key = "top_auth_loginid"; break;
		case SysSettei.TYPE_EXHIBITOR_LOGINID: key = "exhibitor_loginid"; break;
		case SysSettei.TYPE_E_POSTER_LOGINID:  key = "e_poster_loginid"; break;
		case SysSettei.TYPE_KOUKOKU_DISPLAY_DATE:  key = "koukoku_display_date"; break;
		case SysSettei.TYPE_KOUKOKU_UPDATE:  key = "koukoku_update"; break;
		case SysSettei.TYPE_BANNER_UPDATE:  key = "banner_update"; break;
		case SysSettei.TYPE_IC_TEXTDL_LOGINID: key = "download_loginid"; break;
		case SysSettei.TYPE_EXHIBITOR_CMS_UPDATE: key = "exhibitor_cms_update"; break;
		case SysSettei.TYPE_EXHIBITOR_MAP_UPDATE: key = "exhibitor_map_update"; break;
		case SysSettei.TYPE_DEVICE_ID: key = "device_id"; break;
		case SysSettei.TYPE_USERNAME: key = "username"; break;
		case SysSettei.TYPE_PASSWORD: key = "password"; break;
		case SysSettei.TYPE_BEACON_UUID: key = "beacon_uuid"; break;
		// Unknown and integer-only codes return without an update.
		default: return;
		}
		ContentValues data = new ContentValues();
		data.put(key, val);
		db.update(table_name, data, query, null);

	}
	

	/**
	 * ブックマーク最大件数の取得
	 */
	public static int getBookmarkMax(SQLiteDatabase db){
		// Returns the max_bookmark column, or -1 for a missing row, a null db or a query error.
		return SysSettei.getIntSysSettei(
				db, SysSettei.TYPE_MAX_BOOKMARK);
	}
	

	/**
	 * 広告表示日時の取得
	 * @param context
	 * @return String
	 * @throws SQLiteException
	 */
	public static String getKoukokuDispDate(Context context)
	throws SQLiteException {
		// There is no catch here, so a SQLiteException from opening or querying reaches the
		// caller, as the throws clause declares. A null column value is turned into NONE.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			String date = getSysSettei(
					db, SysSettei.TYPE_KOUKOKU_DISPLAY_DATE);
			if (date == null)
				date = NONE;
			return date;
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
	}


	/**
	 * 広告表示日時の設定
	 * @param context
	 * @param date yyyy/MM/dd HH:mm:ss形式
	 * @throws SQLiteException
	 * @throws ParseException
	 */

	public static void setKoukokuDispDate(Context context, String date)
	throws SQLiteException, ParseException {
		final String PROTO = "yyyy/MM/dd HH:mm:ss";
		// The format is built with the default locale and DateFormat's default lenient parsing.
		SimpleDateFormat fmt = new SimpleDateFormat(PROTO);
		//形式チェック（不正な場合はParseException）
		fmt.parse(date);
		// Reached only if parse did not throw. The caller's string is stored exactly as given, not
		// reformatted.
		setSysSettei(context, SysSettei.TYPE_KOUKOKU_DISPLAY_DATE, date);
	}
	

	/**
	 * 広告表示日時を初期化
	 * @param db
	 * @throws SQLiteException
	 */
	public static void initKoukokuDispDate(SQLiteDatabase db)
	throws SQLiteException {
		// Uses the caller's writable handle. Errors propagate, and afterwards getKoukokuDispDate
		// returns the empty string.
		ContentValues values = new ContentValues();
		values.put("koukoku_display_date",NONE);
		db.update(SysSettei.SYS_SETTEI, values, PK_SYS_SETTEI_ANDROID, null);
	}


	/**
	 * フォントサイズの取得。
	 * @param context
	 * @return 取得結果
	 *         -1以外の数：取得結果
	 *         -1：取得失敗
	 */
	public static int getFontSize(Context context) {
		// The db overload returns -1 for a missing row or query error. The fallback of 14 is used
		// only when opening the database throws.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			return getIntSysSettei(db, TYPE_FONT_SIZE);
		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
		return 14;
	}
	
	
	/**
	 * システム設定テーブル・各ログインＩＤ「To」管理のウェブ連携ＩＤ更新処理
	 * @param context
	 * @param webUserId ウェブ連携ＩＤ
	 */
	public static void setSysSetteiWebId(Context context, String webUserId) {
		// Writes one ID into the same seven login-ID columns that colLoginTypes lists, in a single
		// update. Nothing is caught, so a failure reaches the caller after the helper is closed.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(
				context);
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("luncheon_loginid", webUserId);
			values.put("e_poster_loginid", webUserId);
			values.put("download_loginid", webUserId);
			values.put("onsei_loginid", webUserId);
			values.put("paid_seminar_loginid", webUserId);
			values.put("top_auth_loginid", webUserId);
			values.put("exhibitor_loginid", webUserId);
			
			db.update(SysSettei.SYS_SETTEI, values, PK_SYS_SETTEI_ANDROID, null);
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
	}

	
	/**
	 * システム設定テーブル・各ログインＩＤ「To」の管理のウェブ連携ＩＤ取得処理
	 * @param context
	 * @return String WebID
	 */
	public static String getLoginWebId(Context context) {
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		
		try {
			// A writable handle is opened even though this method only reads. Exceptions are not
			// caught.
			db = dbHelper.getWritableDatabase();
			// Checks the login types in the order of colLoginTypes and returns the first non-empty
			// ID. For example, if luncheon_loginid is empty and e_poster_loginid is "abc", the
			// result is "abc". If all seven are empty, the result is NONE.
			for(int index = 0; index < SysSettei.colLoginTypes.length; index++) {
				String loginid = SysSettei.getSysSettei(db, SysSettei.colLoginTypes[index]);
				if (!StringUtils.isEmpty(loginid)) 
						return loginid;
			}
				
			return NONE;
		} finally {
			if (db != null) {
				dbHelper.close();
			}
		}
	}
	
	/**
	 * ウェブ連携ＩＤの起動時入力必須取得処理
	 * @param context
	 * @return boolean 有効無効
	 */
	public static boolean showStartupWebidAuth(Context context) {
		// Reads both flags in one query, so they come from the same row.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			//テーブルから以下のカラムを読み込む。
			db = dbHelper.getReadableDatabase();
			c = db.query(
					SysSettei.SYS_SETTEI
					, new String[] {"show_startup_webid_auth","startup_webid_authenticated"}
					, PK_SYS_SETTEI_ANDROID
					, null
					, null
					, null
					, null);
			
			// Returns true only when show_startup_webid_auth is 1 and startup_webid_authenticated
			// is 0. The pair (1,1) gives false, and so does (0,0). A missing row also gives false,
			// and exceptions propagate.
			if (c.moveToFirst()) {
				//起動時ウェブＩＤ入力モードが true  && 既にウェブ連携ＩＤが認証済み がfalseの場合、起動時コントロールメッセージ表示
				if ( c.getInt(0) == 1 && c.getInt(1) == 0 )
					return true;
			}
		} finally {
			// Closes the cursor first, then the helper, on every path including the early return.
			if (c != null) {
				c.close();
			}
			if (db != null) {
				dbHelper.close();
			}
		}
		return false;	
	}
	/**
	 * ウェブ連携ＩＤの起動時入力必須取得処理
	 * @param context
	 * @param applicationId
	 * @return boolean 有効無効
	 */
	public static boolean showStartupWebidAuth(Context context,String applicationId) {
		// Same as the single-argument version, except that applicationId is passed to the
		// two-argument MySQLiteOpenHelper constructor. The query, the flag test and the cleanup
		// order are identical.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context,applicationId);
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			//テーブルから以下のカラムを読み込む。
			db = dbHelper.getReadableDatabase();
			c = db.query(
					SysSettei.SYS_SETTEI
					, new String[] {"show_startup_webid_auth","startup_webid_authenticated"}
					, PK_SYS_SETTEI_ANDROID
					, null
					, null
					, null
					, null);
			
			if (c.moveToFirst()) {
				//起動時ウェブＩＤ入力モードが true  && 既にウェブ連携ＩＤが認証済み がfalseの場合、起動時コントロールメッセージ表示
				if ( c.getInt(0) == 1 && c.getInt(1) == 0 )
					return true;
			}
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				dbHelper.close();
			}
		}
		return false;	
	}
}
