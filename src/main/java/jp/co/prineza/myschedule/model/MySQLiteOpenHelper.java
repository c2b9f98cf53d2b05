/*
 * Opens the per-event schedule database under the event's folder and migrates it through a chain
 * of schema steps to version 26. The constructor gets the file name from shared preferences and
 * turns it into a full path. onCreate and onUpgrade both hand off to upgradeDB, which runs every
 * step whose version gate is above the stored version, oldest first. Most steps issue ALTER TABLE
 * or CREATE TABLE statements and then call the matching dbaccess class to fill in existing rows.
 * Static helpers let callers pick the language database, find where the files live, read a file's
 * version and list a table's column types.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.MstBunya;
import jp.co.prineza.myschedule.dbaccess.MstDuplicateSession;
import jp.co.prineza.myschedule.dbaccess.MstKeisiki;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnChosha;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.dbaccess.TrnExhibitor;
import jp.co.prineza.myschedule.dbaccess.TrnKoukoku;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dbaccess.TrnSikai;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * SQLiteOpenHelper subclass whose schema version is fixed at SUPPORT_DB_VERSION. Android calls
 * onCreate or onUpgrade when the stored version is lower, inside one transaction, so a step that
 * throws rolls back the whole chain and leaves the version unchanged.
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	/**
	 * Held weakly so the helper does not keep a Context alive; get() returns null once that
	 * Context has been collected, and the SysGakkaiSettei init calls below receive whatever it
	 * returns.
	 */
	private WeakReference<Context> mRefContext;
	/**
	 * One constant per schema version, used only as gates in upgradeDB; values 6 and 19 have no
	 * step of their own.
	 */
	public static final int DB_VERSION_1 = 1;
	public static final int DB_VERSION_2 = 2;
	public static final int DB_VERSION_3 = 3;
	public static final int DB_VERSION_4 = 4;
	public static final int DB_VERSION_5 = 5;
	public static final int DB_VERSION_6 = 6;
	public static final int DB_VERSION_7 = 7;
	public static final int DB_VERSION_8 = 8;
	public static final int DB_VERSION_9 = 9;
	public static final int DB_VERSION_10 = 10;
	public static final int DB_VERSION_11 = 11;
	public static final int DB_VERSION_12 = 12;
	public static final int DB_VERSION_13 = 13;
	public static final int DB_VERSION_14 = 14;
	public static final int DB_VERSION_15 = 15;
	public static final int DB_VERSION_16 = 16;
	public static final int DB_VERSION_17 = 17;
	public static final int DB_VERSION_18 = 18;
	public static final int DB_VERSION_19 = 19;
	public static final int DB_VERSION_20 = 20;
	public static final int DB_VERSION_21 = 21;
	public static final int DB_VERSION_22 = 22;
	public static final int DB_VERSION_23 = 23;
	public static final int DB_VERSION_24 = 24;
	public static final int DB_VERSION_25 = 25;
	public static final int DB_VERSION_26 = 26;


	/**
	 * Target version passed to the superclass and required by upgradeDB; raising it needs a new
	 * DB_VERSION constant, a new gated step at the end of upgradeDB, and this value moved to the
	 * new constant.
	 */
	public static final int SUPPORT_DB_VERSION = DB_VERSION_26;

	public static final int APP_EVENT_VERSION = 30;
	
	/**
	 * File names for the English and Japanese databases; which one is opened is chosen through the
	 * "dbName" preference.
	 */
	public static final String DB_NAME_JA = "schedule1_ja.sqlite";
	public static final String DB_NAME_EN = "schedule1_en.sqlite";
	
	/**
	 * Key under which the chosen database file name is kept in the "model" preferences file.
	 */
	private static final String DB_NAME = "dbName";
	
	//バージョンアップ用
	private static final String ALTER_TABLE = "ALTER TABLE ";
	/**
	 * The fragments carry their own leading spaces so plain concatenation yields valid SQL, e.g.
	 * ALTER_TABLE + "trn_personal_schedule" + ADD_COLUMN + "deleted" + INTEGER + DEFAULT + ZERO
	 * gives "ALTER TABLE trn_personal_schedule ADD COLUMN deleted INTEGER DEFAULT 0".
	 */
	private static final String ADD_COLUMN = " ADD COLUMN ";
	private static final String TEXT = " TEXT";
	private static final String INTEGER = " INTEGER";
	private static final String DEFAULT = " DEFAULT";
	private static final String ZERO = " 0";
	/**
	 * With DEFAULT this gives "DEFAULT ''", so rows that exist when the column is added read an
	 * empty string instead of NULL.
	 */
	private static final String EMPTY = " ''";
	


	/**
	 * Resolves the database path once, at construction; a later change of the preference only
	 * affects helpers constructed afterwards.
	 */
	public MySQLiteOpenHelper(Context context) {
		super(context, getDbNameFromPreferences(context), null, SUPPORT_DB_VERSION);
		mRefContext =new WeakReference<Context>(context);
	}

	/**
	 * Takes the name as given, without the preference lookup or the event folder path.
	 */
	public MySQLiteOpenHelper(Context context, String name) {
		super(context, name, null, SUPPORT_DB_VERSION);
		mRefContext =new WeakReference<Context>(context);
	}
	
	
	/**
	 * Maps 0 to the English file and 1 to the Japanese file; any other value leaves the preference
	 * unchanged. This numbering differs from initDBNameOfPreference, which treats 2 as English.
	 */
	public static void changeDBName(Context context, int lang) {
		
		switch (lang) {
		case 0:
			saveDbNameToPreferences(context, DB_NAME_EN);
			break;
		case 1:
			saveDbNameToPreferences(context, DB_NAME_JA);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs the full chain from version 0, so every step runs; the steps only alter or add to
		// tables such as trn_personal_schedule, which therefore must already be in the file at
		// this point.
		upgradeDB(db, 0, SUPPORT_DB_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Android only calls this when oldVersion is below newVersion, so upgradeDB never sees a
		// downgrade.
		upgradeDB(db, oldVersion, newVersion);
	}

	/**
	 * Each gate is a separate if, not an else-if, so a database runs every step above its version
	 * in order. For example, oldVersion 12 fails the first eleven gates and runs upgrade12To13
	 * through upgrade25To26, adding each version's columns exactly once.
	 */
	private void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any target other than SUPPORT_DB_VERSION leaves the schema as it is.
		if(newVersion != SUPPORT_DB_VERSION){ return;}
		
		if(oldVersion < DB_VERSION_2){
			upgrade01To2(db);
		}
		if(oldVersion < DB_VERSION_3){
			upgrade2To3(db);			
		}
		if(oldVersion < DB_VERSION_4){
			upgrade3To4(db);
		}
		if(oldVersion < DB_VERSION_5){
			upgrade4To5(db);
		}
		// No step exists for version 6: a database at 5 passes the earlier gates and starts here,
		// and one at 1 runs upgrade4To5 and then this step.
		if(oldVersion < DB_VERSION_7){
			upgrade6To7(db);
		}
		if(oldVersion < DB_VERSION_8){
			upgrade7To8(db);
		}
		if(oldVersion < DB_VERSION_9){
			upgrade8To9(db);
		}
		if(oldVersion < DB_VERSION_10){
			upgrade9To10(db);
		}
		if(oldVersion < DB_VERSION_11){
			upgrade10To11(db);
		}
		if(oldVersion < DB_VERSION_12){
			upgrade11To12(db);
		}
		if(oldVersion < DB_VERSION_13){
			upgrade12To13(db);
		}
		if(oldVersion < DB_VERSION_14){
			upgrade13To14(db);
		}
		if(oldVersion < DB_VERSION_15){
			upgrade14To15(db);
		}
		if(oldVersion < DB_VERSION_16){
			upgrade15To16(db);
		}
		if(oldVersion < DB_VERSION_17){
			upgrade16To17(db);
		}
		if(oldVersion < DB_VERSION_18){
			upgrade17To18(db);
		}
		// A single step covers both 19 and 20, so a database stored at 18 or 19 runs it.
		if(oldVersion < DB_VERSION_20){
			upgrade18To20(db);
		}
		if(oldVersion < DB_VERSION_21){
			upgrade20To21(db);
		}
		if(oldVersion < DB_VERSION_22){
			upgrade21To22(db);
		}
		if(oldVersion < DB_VERSION_23){
			upgrade22To23(db);
		}
		if(oldVersion < DB_VERSION_24){
			upgrade23To24(db);
		}
		if(oldVersion < DB_VERSION_25){
			upgrade24To25(db);
		}
		if(oldVersion < DB_VERSION_26){
			upgrade25To26(db);
		}
	}
	
	/**
	 * アップデートの為のＤＢ[Ver.1]の変更を行う
	 * 	[trn_personal_schedule]
	 * 		personal_schedule_id TEXT
	 * 		last_modified TEXT
	 * 		deleted INTEGER
	 * @param db
	 */
	private void upgrade01To2(SQLiteDatabase db) {
		  //trn_personal_scheduleに項目を追加
			db.execSQL(ALTER_TABLE +  "trn_personal_schedule" + ADD_COLUMN
					+ "personal_schedule_id" + TEXT);
			
			// SQLite's ADD COLUMN adds one column per statement, so each new column needs its own
			// execSQL; running a step twice would fail on the duplicate column name.
			db.execSQL(ALTER_TABLE +  "trn_personal_schedule" + ADD_COLUMN
					+ "last_modified" + TEXT);

			// The DEFAULT makes rows already present read 0 instead of NULL.
			db.execSQL(ALTER_TABLE  +  "trn_personal_schedule" + ADD_COLUMN
					+ "deleted" + INTEGER + DEFAULT + ZERO);
	}

	/**
	 * アップデートの為のＤＢ[Ver.2]の変更を行う
	 * 	[mst_duplicate_session]　テーブル追加
	 * 	[sys_gakkai_settei] カラム追加
	 * 		meeting TEXT
	 * @param db
	 */
	private void upgrade2To3(SQLiteDatabase db) {
		// upgrade4To5 and upgrade7To8 later alter mst_duplicate_session, so the table has to be
		// created in this step for them to succeed.
		addMeetingToSysGakkaiSettei(db);
		createMstDuplicateSession(db);
	}
	
	/**
	 *　アップデートの為のＤＢ[Ver.3]の変更を行う
	 * 	[mst_post]　テーブル追加
	 * @param db
	 */
	private void upgrade3To4(SQLiteDatabase db) {
		createMstPost(db);
	}
	
		
	/**
	 * アップデートの為のＤＢ[Ver.4]の変更を行う
	 * 	[sys_gakkai_settei]] カラム追加
	 * 		nittei_icon6～10 TEXT
	 *	[trn_session]] カラム追加
	 * 		icon6～10 INTEGER
	 * 		related_session TEXT
	 *	[trn_endai]] カラム追加
	 * 		related_presentation TEXT
	 *  [mst_duplicate_session] カラム追加
	 * 		end_time
	 * 	[mst_duplicate_session] レコードの更新
	 * @param db
	 */
	private void upgrade4To5(SQLiteDatabase db) {
		addNitteiIconToSysGakkaiSettei(db);
		addIconToTrnSession(db);
		addRPresenToTrnEndai(db);
		// Relies on mst_duplicate_session having been created by upgrade2To3 earlier in the same
		// chain or in an earlier upgrade.
		addEndTimeToMstDuplicateSession(db);
	}

	/**
	 * アップデートの為のＤＢ[Ver.6]の変更を行う
	 * 	[trn_endai]　カラム追加　
	 * 		keywords TEXT
	 * 		profile TEXT
	 * 	[sys_gakkai_settei]　カラム追加
	 * 		keywords TEXT
	 *  [sys_sisetu]　カラム追加
	 *  	file_name TEXT 
	 * @param db
	 */
	private void upgrade6To7(SQLiteDatabase db) {
		addKeywordsProfileToTrnEndai(db);
		addKeywordsToSysGakkaiSettei(db);
		addFileNameToSysSisetu(db);
	}
	
	/**
	 * アップグレイドの為のＤＢ[Ver.7]の変更を行う
	 * [mst_duplicate_session] カラム追加
	 * 		icon_nos TEXT 
	 * @param db
	 */
	private void upgrade7To8(SQLiteDatabase db){
		addIconNosToMstDuplicateSession(db);
	}
	
	/**
	 * アップグレイドの為のＤＢ[Ver.8]の変更を行う
	 * 	[sys_gakkai_settei] カラム追加
	 * 		kaijo_list TEXT
	 * 		onsei_haisin TEXT
	 * 		doji_tuyaku TEXT
	 *  [sys_settei] カラム追加
	 *  	onsei_password TEXT 
	 *  	onsei_password_entered INTEGER
	 *  	onsei_loginid TEXT
	 *  	onsei_agree INTEGER
	 *  [trn_session] カラム追加
	 *  	onsei_haisin INTEGER
	 *  [trn_onsei_key_auth] テーブル追加
 	 * @param db
	 */
	private void upgrade8To9(SQLiteDatabase db){
		addOnseiHaisinToTrnSession(db);
		addOnseiToSysSettei(db);
		addOnseiWordsToSysGakkaiSettei(db);
		createTrnOnseiKeyAuth(db);
	}
	
	/**
	 * アップグレイドの為のＤＢ[Ver.9]の変更を行う
	 * 	[sys_gakkai_settei] カラム追加
	 * 		flags TEXT
	 * @param db
	 */
	private void upgrade9To10(SQLiteDatabase db){
		addFlagsToSysGakkaiSettei(db);
	}
	
	/**
	 * アップグレイドの為のＤＢ[Ver.10]の変更を行う
	 * 	[trn_endai] カラム追加
	 * 		related_websites TEXT
	 * @param db
	 */
	private void upgrade10To11(SQLiteDatabase db){
		addRelatedWebsitesToTrnEndai(db);
	}
	
	/**
	 * アップグレイドの為のＤＢ[Ver.11]の変更を行う
	 * 	[sys_gakkai_settei] カラム追加
	 * 		special_exhibitor TEXT
	 * 		type TEXT
	 * @param db
	 */
	private void upgrade11To12(SQLiteDatabase db){
		addExhibitorTypeToSysGakkaiSettei(db);
	}
	
	/**
	 * アップグレイドの為のＤＢ[Ver.12]の変更を行う
	 * 	[trn_session] カラム追加
	 * 		related_websites TEXT
	 * 
	 * @param db
	 */
	private void upgrade12To13(SQLiteDatabase db){
		addRelatedWebsitesToTrnSession(db);
	}
	
	/**
	 * アップグレイドの為のＤＢ[Ver.13]の変更を行う
	 * 	[ sys_gakkai_settei] カラム追加
	 * 		overview TEXT
	 * 		venue TEXT
	 * 		information_board TEXT
	 *  [ sys_settei ] カラム追加
	 *  	paid_seminar_password TEXT
	 *  	paid_seminar_password_entered INTEGER
	 *  	paid_seminar_loginid TEXT
	 *  	paid_seminar_agree INTEGER
	 *  	login_control_url TEXT
	 *  	paid_seminar_url TEXT
	 *	[ trn_session ] カラム追加
	 *		related_websites_type INTEGER
	 *		live_ondemand_thumb TEXT
 	 *		item_cd TEXT 
 	 *		reference_url TEXT 
 	 *		reference_url_type INTEGER 
 	 *		paid_seminar_thumb TEXT
	 *  [trn_endai ] カラム追加
	 *      item_cd TEXT
	 *      reference_url TEXT
	 *      reference_url_type INTEGER
	 *      paid_seminar_thumb TEXT
	 *  [trn_exhibitor ] カラム追加
	 *      download INTEGER
	 *      enquete INTEGER
	 * @param db
	 */
	private void upgrade13To14(SQLiteDatabase db){
		addOverviewToSysGakkaiSettei(db);
		// Called right after the overview column is added, so the column exists when the
		// SysGakkaiSettei call runs; the Context comes from the weak reference.
		SysGakkaiSettei.initOverview(mRefContext.get(), db);
		
		addPaidSeminarAndNCUrl(db);
		
		addItemdcAndReferenceUrlToTrnEndai(db);
		
		addLivethumbAndItemcdAndReferenceToTrnSession(db);
		
		addDownloadAndEnqueteToTrnExhibitor(db);
		
		addVenueToSysGakkaiSettei(db);
		
		addInformationBToSysGakkaiSettei(db);
		
	}

	/**
	 * アップグレイドの為のＤＢ[Ver.14]の変更を行う
	 * 	[ trn_exhibitor ] カラム追加
	 * 		public INTEGER	（公開 0 or 1）
	 *  [ sys_gakkai_settei ] カラム追加
	 *  	digital_poster TEXT	（デジタルポスター対応）
	 *  		
	 * @param db
	 */
	private void upgrade14To15(SQLiteDatabase db){
		addPublicToTrnExhibitor(db);
		// Called only once the public column exists; the column is added without a default, so
		// existing rows hold NULL until this call changes them.
		TrnExhibitor.initPublic(db);

		addDigitalPosterToSysGakkaiSettei(db);
		// Same pattern as initOverview: the digital_poster column is added first, then
		// SysGakkaiSettei is called with the Context from the weak reference.
		SysGakkaiSettei.initDigitalPoster(mRefContext.get(), db);
			
	}

	/**
	 * アップグレイドの為のＤＢ[Ver.15]の変更を行う
	 * 	[ trn_exhibitor ] カラム追加
	 * 		service_url TEXT
	 * 		post INTEGER
	 * @param db
	 */
	private void upgrade15To16(SQLiteDatabase db){
		addServiceUrlPostToTrnExhibitor(db);
	}

	/**
	 * アップグレイドの為のＤＢ[Ver.16]の変更を行う
	 *	[ trn_session] カラム追加
	 *		live_ondemand_url TEXT（動画対応）
	 *		set_webid INTEGER
	 *		show_close_dialog INTEGER
	 * 	[ trn_endai ] カラム追加
	 *		set_webid INTEGER
	 *		show_close_dialog INTEGER
	 * 	[ sys_gakkai_settei ] カラム追加
	 *  	close_dialog_message TEXT	
	 * @param db
	 */
	private void upgrade16To17(SQLiteDatabase db){
		addLiveUrlWebidDialogToTrnSesseion(db);

		addWebidDialogToTrnEndai(db);
		
		addDialogMessageToSysGakkaiSettei(db);

	}

	/**
	 * アップグレイドの為のＤＢ[Ver.17]の変更を行う
	 * 	[sys_settei] カラム追加
	 *		top_auth_password TEXT
	 * 		top_auth_password_entered INTEGER
	 * 		top_auth_loginid TEXT
	 * 		top_auth_agree INTEGER
	 * @param db
	 */
	private void upgrade17To18(SQLiteDatabase db){
		addTopAuthToSysSettei(db);
	}

	/**
	 * アップグレイドの為のＤＢ[Ver.18]の変更を行う
	 * 	[mst_keisiki] カラム追加
	 *		display_order INTEGER
	 * 	[trn_session] カラム追加
	 *		display_order	INTEGER
	 * 	[sys_settei] カラム追加
	 * 		exhibitor_password TEXT
	 * 		exhibitor_password_entered INTEGER
	 * 		exhibitor_loginid TEXT 
	 * 		exhibitor_agree INTEGER
	 * @param db
	 */
	private void upgrade18To20(SQLiteDatabase db){
		// mst_keisiki, trn_session and sys_settei each get columns in this one step, and each
		// helper runs its own init call after its ALTER.
		addDisplayOrderToMstKeisiki(db);
		addDisplayOrderToTrnSession(db);
		addExhibitorToSysSettei(db);
	}

	/**
	 * アップグレイドの為のＤＢ[Ver.21]の変更を行う
	 * 	[mst_bunya] カラム追加
	 *		display_order INTEGER
	 * 	[mst_gakkai] カラム追加
	 *		display_order INTEGER
	 * 	[trn_exhibitor] 追加
	 *		logo_detail_url TEXT
	 * @param db
	 */
	private void upgrade20To21(SQLiteDatabase db){
		addDisplayOrderToMstBunya(db);
		addDisplayOrderToMstGakkai(db);
		addLogoDetailUrlToTrnExhibitor(db);
	}

	/**
	 * アップグレイドの為のＤＢ[Ver.22]の変更を行う
	 * 	[trn_session] カラム追加
	 *		textdownload_name TEXT
	 * @param db
	 */
	private void upgrade21To22(SQLiteDatabase db){
		addTextDownloadNameToTrnSession(db);
	}

	/**
	 * アップグレイドの為のＤＢ[Ver.23]の変更を行う
	 * 	[sys_gakkai_settei] 追加
	 *		chukan_db_code TEXT
	 * 	[sys_settei]　追加
	 *		show_startup_webid_auth INTEGER
	 * 	[sys_gakkai_settei] 追加
	 *		hanrei TEXT
	 * @param db
	 */
	private void upgrade22To23(SQLiteDatabase db){
		addChukanDBCodeToSysGakkaiSettei(db);
		addShowStartupWebIdAuth(db);
		addHanreiToSysGakkaiSettei(db);
	}

	/**
	 * アップグレイドの為のＤＢ[Ver.24]の変更を行う
	 * 	[sys_settei] 追加
	 *		startup_webid_authenticated INTEGER
	 * @param db
	 */
	private void upgrade23To24(SQLiteDatabase db){
		addStartupWebidAuthenticated(db);
	}

	/**
	 * アップグレイドの為のＤＢ[Ver.25]の変更を行う
	 * 	[trn_chosha] 追加
	 *		hosoku TEXT
	 * 	[trn_sikai]　追加
	 *		hosoku TEXT
	 *
	 * @param db
	 */
	private void upgrade24To25(SQLiteDatabase db){
		addHosokuToTrnChosha(db);
		addHosokuToTrnSikai(db);
	}

	/**
	 * アップグレイドの為のＤＢ[Ver.26]の変更を行う
	 * 	[sys_settei] 　追加
	 * 		koukoku_update TEXT
	 * 		banner_update TEXT
	 * 		banner_interval INTEGER
	 * 		kikan_koukoku_display_order INTEGER
	 *
	 *  [trn_koukoku]　カラム追加
	 *		start_date_s TEXT
	 *		end_date_s TEXT
	 *
	 *	[trn_banner]	カラム追加
	 *		display_order INTEGER
	 *		image_file_p TEXT
	 * 		image_file_l TEXT
	 *
	 * @param db
	 */
	private void upgrade25To26(SQLiteDatabase db){
		addAdAndBannerToSysSettei(db);
		addAdAndBannerToTrnKoukoku(db);
		addAdAndBannerToTrnBanner(db);
	}

	/* ----------------------------------------------------------------*/
	/* 個別・共通のＤＢアップグレードメソッド										 */
	/* ----------------------------------------------------------------*/
	
	/**
	 * アップグレイドの為のＤＢ[Ver.3]の変更を行う
	 * 	[mst_duplicate_session]　テーブル追加
	 * @param db
	 */
	private void createMstDuplicateSession(SQLiteDatabase db) {
		
		//テーブル追加
		String sql = "CREATE TABLE mst_duplicate_session ( pk_mst_duplicate_session INTEGER PRIMARY KEY, "
				+ "fk_mst_nittei INTEGER, fk_mst_kaijo INTEGER, start_time TEXT, name TEXT )";
		// CREATE TABLE without IF NOT EXISTS throws if the table is already there, so this step
		// depends on the version gate to run only once; the initial rows are inserted after the
		// table exists.
		db.execSQL(sql);
		//レコードの追加
		MstDuplicateSession.insertInitialRecord(db);
	}
	
	//[trn_onsei_key_auth]　テーブル追加
	private void createTrnOnseiKeyAuth(SQLiteDatabase db) {
		// Table with only a text primary key.
		String sql = "CREATE TABLE trn_onsei_key_auth ( pk_trn_onsei_key_auth TEXT PRIMARY KEY)";
		db.execSQL(sql);
	}
	
	/**
	 *　[mst_post]　テーブル追加
	 * @param db
	 */
	private void createMstPost(SQLiteDatabase db) {
		// Plain CREATE TABLE; no rows are inserted by this step.
		String sql = "CREATE TABLE mst_post ( pk_mst_post INTEGER PRIMARY KEY, post TEXT, display_order INTEGER )";
		db.execSQL(sql);	
	}
	
	//[mst_duplicate_session] カラム追加  end_time
	private void addEndTimeToMstDuplicateSession(SQLiteDatabase db) {
		String sql = "ALTER TABLE mst_duplicate_session ADD COLUMN end_time TEXT";
		db.execSQL(sql);
		// Runs after end_time is added, once the new column can be written.
		MstDuplicateSession.updateDuplicateSession(db);
	}
	
	//[mst_duplicate_session] カラム追加  icon_nos
	private void addIconNosToMstDuplicateSession(SQLiteDatabase db) {
		String sql = "ALTER TABLE mst_duplicate_session ADD COLUMN icon_nos TEXT";
		db.execSQL(sql);
		// Runs after the icon_nos ALTER, once the column exists.
		MstDuplicateSession.initIconNos(db);
	}

	//[sys_gakkai_settei] カラム追加  meeting
	private void addMeetingToSysGakkaiSettei(SQLiteDatabase db) {
		String sql = "ALTER TABLE sys_gakkai_settei ADD COLUMN meeting TEXT";
		db.execSQL(sql);
		// Runs after the meeting ALTER, once the column exists.
		SysGakkaiSettei.updateInitialMeeting(db);
	}
	
	//[sys_gakkai_settei] カラム追加  nittei_icon6 - 10
	private void addNitteiIconToSysGakkaiSettei(SQLiteDatabase db) {
		// Five statements because ADD COLUMN takes one column at a time; updateInitialNIcon610
		// runs after all five exist.
		String sql = "ALTER TABLE sys_gakkai_settei ADD COLUMN nittei_icon6 TEXT";
		db.execSQL(sql);
		 sql = "ALTER TABLE sys_gakkai_settei ADD COLUMN nittei_icon7 TEXT";
		db.execSQL(sql);
		 sql = "ALTER TABLE sys_gakkai_settei ADD COLUMN nittei_icon8 TEXT";
		db.execSQL(sql);
		 sql = "ALTER TABLE sys_gakkai_settei ADD COLUMN nittei_icon9 TEXT";
		db.execSQL(sql);
		 sql = "ALTER TABLE sys_gakkai_settei ADD COLUMN nittei_icon10 TEXT";
		db.execSQL(sql);
		SysGakkaiSettei.updateInitialNIcon610(db);
	}
	
	//[sys_gakkai_settei] カラム追加  keywords
	private void addKeywordsToSysGakkaiSettei(SQLiteDatabase db) {
		String sql = "ALTER TABLE sys_gakkai_settei ADD COLUMN keywords TEXT";
		db.execSQL(sql);	
	}
	
	//[sys_gakkai_settei] カラム追加  kaijo_list, onsei_haisin, doji_tuyaku
	private void addOnseiWordsToSysGakkaiSettei(SQLiteDatabase db) {
		// Three TEXT columns without defaults; existing rows read NULL and no init call follows.
		String sql = "ALTER TABLE sys_gakkai_settei ADD COLUMN kaijo_list TEXT";
		db.execSQL(sql);	
		sql = "ALTER TABLE sys_gakkai_settei ADD COLUMN onsei_haisin TEXT";
		db.execSQL(sql);	
		sql = "ALTER TABLE sys_gakkai_settei ADD COLUMN doji_tuyaku TEXT";
		db.execSQL(sql);	
	}
	
	//[trn_session] カラム追加　icon6 - 10, related_session
	private void addIconToTrnSession(SQLiteDatabase db) {
		//カラム追加
		String sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN + ADD_COLUMN
				+ "icon6" + INTEGER;
		// Column names here are literal while the table name comes from TrnSession.TABLE_NAME_TRN;
		// the five icon columns and related_session are added before
		// TrnSession.updateInitialIcon610 runs.
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN + ADD_COLUMN
				+ "icon7" + INTEGER;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN  + ADD_COLUMN
				+ "icon8" + INTEGER;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN  + ADD_COLUMN
				+ "icon9" + INTEGER;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN  + ADD_COLUMN
				+ "icon10" + INTEGER;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN  + ADD_COLUMN
		+ "related_session" + TEXT;
		db.execSQL(sql);
		
		//レコード初期化
		TrnSession.updateInitialIcon610(db);
	}
	
	//[trn_session] カラム追加 onsei_haisin
	private void addOnseiHaisinToTrnSession(SQLiteDatabase db) {
		//カラム追加
		String sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN + ADD_COLUMN
				+ "onsei_haisin" + INTEGER + DEFAULT + ZERO;
		// Default 0, so existing sessions read 0 without any follow-up update.
		db.execSQL(sql);
	}
	
	//[trn_session] カラム追加 display_order
	private void addDisplayOrderToTrnSession(SQLiteDatabase db) {
		//カラム追加
		String sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN + ADD_COLUMN
				+ "display_order" + INTEGER;
		// Added without a default, so existing rows hold NULL until TrnSession.initDisplayOrder
		// runs right after.
		db.execSQL(sql);
		
		//レコード初期化
		TrnSession.initDisplayOrder(db);
	}
	
	//[sys_settei] カラム追加  onsei_password, onsei_password_entered, onsei_loginid, onsei_agree
	private void addOnseiToSysSettei(SQLiteDatabase db) {
		//カラム追加
		String sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "onsei_password" + TEXT;
		// None of the four onsei columns has a default and no init call follows, so existing
		// sys_settei rows read NULL in all of them.
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "onsei_password_entered" + INTEGER;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "onsei_loginid" + TEXT;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "onsei_agree" + INTEGER;
		db.execSQL(sql);
		
	}
	
	//[sys_settei] カラム追加  top_auth_password, top_auth_password_entered, top_auth_loginid, top_auth_agree
	private void addTopAuthToSysSettei(SQLiteDatabase db) {
		//カラム追加
		String sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "top_auth_password" + TEXT;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "top_auth_password_entered" + INTEGER;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "top_auth_loginid" + TEXT;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "top_auth_agree" + INTEGER;
		db.execSQL(sql);
		
		// Runs after all four top_auth columns exist.
		SysSettei.initTopAuth(db);
	}

	//[sys_settei] カラム追加  exhibitor_password, exhibitor_password_entered, exhibitor_loginid, exhibitor_agree
	private void addExhibitorToSysSettei(SQLiteDatabase db) {
		//カラム追加
		String sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "exhibitor_password" + TEXT;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "exhibitor_password_entered" + INTEGER;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "exhibitor_loginid" + TEXT;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "exhibitor_agree" + INTEGER;
		db.execSQL(sql);
		
		// Runs after all four exhibitor columns exist.
		SysSettei.initExhibitor(db);
	}

	//[sys_gakkai_settei] カラム追加　overview
	private void addOverviewToSysGakkaiSettei(SQLiteDatabase db) {
		//カラム追加
		String sql = ALTER_TABLE +  "sys_gakkai_settei" + ADD_COLUMN
				+ "overview" + TEXT;
		// Added without a default; upgrade13To14 calls SysGakkaiSettei.initOverview right after
		// this.
		db.execSQL(sql);
	}
	
	
	//[sys_settei] カラム追加 paid_seminar_password, paid_seminar_password_entered, paid_seminar_loginid,
	//                        paid_seminar_agree, login_control_url, paid_seminar_url
	private void addPaidSeminarAndNCUrl(SQLiteDatabase db) {
		//カラム追加
		
		// 有料セミナ―
		String sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "paid_seminar_password" + TEXT;
		// The four paid seminar columns and the two URL columns are all added before
		// SysSettei.initPaidSeminarAndNCUrl runs.
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "paid_seminar_password_entered" + INTEGER;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "paid_seminar_loginid" + TEXT;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "paid_seminar_agree" + INTEGER;
		db.execSQL(sql);
		
		//NC
		sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "login_control_url" + TEXT;
		db.execSQL(sql);

		sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "paid_seminar_url" + TEXT;
		db.execSQL(sql);
		
		// Runs after all six columns from this method exist.
		SysSettei.initPaidSeminarAndNCUrl(db);
		
	}
	
	
	// [sys_settei] カラム追加 show_startup_webid_auth
	private void addShowStartupWebIdAuth(SQLiteDatabase db) {

		// 初期ダイアログ（ID認証ダイアログ）
		String sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "show_startup_webid_auth" + INTEGER + DEFAULT + ZERO;
		// Default 0 means the flag reads 0 on existing rows.
		db.execSQL(sql);

	}
	
	// [sys_settei] カラム追加 
	// 初期ダイアログ（ID認証ダイアログ）表示ユーザーを認証済みかどうかの区別用フラグ 
	private void addStartupWebidAuthenticated(SQLiteDatabase db) {

		// 初期ダイアログ（ID認証ダイアログ）
		String sql = ALTER_TABLE +  "sys_settei" + ADD_COLUMN
				+ "startup_webid_authenticated" + INTEGER + DEFAULT + ZERO;
		// Default 0 means existing rows read 0 in this flag.
		db.execSQL(sql);

	}

	/**
	 * 広告・バナー対応
	 *
	 * @param db
	 * ・[sys_settei]　カラム追加
	 * 		koukoku_update TEXT
	 * 		banner_update TEXT
	 * 		banner_interval INTEGER
	 * 		kikan_koukoku_display_order INTEGER
	 */
	private void addAdAndBannerToSysSettei(SQLiteDatabase db) {
		String sql = ALTER_TABLE + "sys_settei" + ADD_COLUMN
				+ "koukoku_update" + TEXT + DEFAULT + EMPTY;
		// The first statement runs as built; each later call assigns sql inside the argument and
		// runs the freshly built string. The two update columns default to '' and the two integer
		// columns to 0.
		db.execSQL(sql);
		db.execSQL(sql = ALTER_TABLE + "sys_settei" + ADD_COLUMN
				+ "banner_update" + TEXT + DEFAULT + EMPTY);
		db.execSQL(sql = ALTER_TABLE + "sys_settei" + ADD_COLUMN
				+ "banner_interval" + INTEGER + DEFAULT + ZERO);
		db.execSQL(sql = ALTER_TABLE + "sys_settei" + ADD_COLUMN
				+ "kikan_koukoku_display_order" + INTEGER + DEFAULT + ZERO);
	}

	/**
	 * 広告・バナー対応
	 * [trn_koukoku] カラム追加
	 * @param db
 	 */
	private void addAdAndBannerToTrnKoukoku(SQLiteDatabase db) {
		// Column names come from TrnKoukoku constants; both default to '' for existing rows.
		db.execSQL(ALTER_TABLE + TrnKoukoku.TABLE_NAME + ADD_COLUMN + TrnKoukoku.START_DATE_S + TEXT + DEFAULT + EMPTY);
		db.execSQL(ALTER_TABLE + TrnKoukoku.TABLE_NAME + ADD_COLUMN + TrnKoukoku.END_DATE_S + TEXT + DEFAULT + EMPTY);
	}

	/**
	 * [trn_banner] カラム追加
	 * @param db
	 */
	private void addAdAndBannerToTrnBanner(SQLiteDatabase db) {
		// display_order defaults to 0 and both image columns to '', so no init call is needed
		// afterwards.
		db.execSQL(ALTER_TABLE + "trn_banner"  + ADD_COLUMN + "display_order" + INTEGER + DEFAULT + ZERO);
		db.execSQL(ALTER_TABLE + "trn_banner" + ADD_COLUMN + "image_file_p" + TEXT + DEFAULT + EMPTY);
		db.execSQL(ALTER_TABLE + "trn_banner" + ADD_COLUMN + "image_file_l" + TEXT + DEFAULT + EMPTY);
	}
	
	//[sys_gakkai_settei] カラム追加 hanrei
	private void addHanreiToSysGakkaiSettei(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "sys_gakkai_settei" + ADD_COLUMN
				+ "hanrei" + TEXT + DEFAULT + EMPTY;
		// Defaults to '' for existing rows.
		db.execSQL(sql);
	}
	
	//[sys_gakkai_settei] カラム追加 digital_poster
	private void addDigitalPosterToSysGakkaiSettei(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "sys_gakkai_settei" + ADD_COLUMN
				+ "digital_poster" + TEXT;
		// Added without a default; upgrade14To15 follows it with
		// SysGakkaiSettei.initDigitalPoster.
		db.execSQL(sql);
	}
	
	//[sys_gakkai_settei] カラム追加 special_exhibitor, type
	private void addExhibitorTypeToSysGakkaiSettei(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "sys_gakkai_settei" + ADD_COLUMN
				+ "special_exhibitor" + TEXT;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  "sys_gakkai_settei" + ADD_COLUMN
				+ "type" + TEXT;
		db.execSQL(sql);
		
		// Runs after both columns exist and is passed the Context from the weak reference.
		SysGakkaiSettei.initExhibitorType(mRefContext.get(), db);
	}
	
	//[sys_gakkai_settei] カラム追加 chukan_db_code
	private void addChukanDBCodeToSysGakkaiSettei(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "sys_gakkai_settei" + ADD_COLUMN
				+ "chukan_db_code" + TEXT + DEFAULT + EMPTY;
		// Defaults to '' for existing rows.
		db.execSQL(sql);
		
	}
	
	//[trn_chosha] カラム追加 hosoku
	private void addHosokuToTrnChosha(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "trn_chosha" + ADD_COLUMN
				+ TrnChosha.HOSOKU + TEXT + DEFAULT + EMPTY;
		// Column name comes from TrnChosha.HOSOKU; existing rows read ''.
		db.execSQL(sql);
		
	}
	//[trn_sikai] カラム追加 hosoku
	private void addHosokuToTrnSikai(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "trn_sikai" + ADD_COLUMN
				+ TrnSikai.HOSOKU + TEXT + DEFAULT + EMPTY;
		// Column name comes from TrnSikai.HOSOKU; existing rows read ''.
		db.execSQL(sql);
	}
	
	
	//[sys_gakkai_settei] カラム追加 venue
	private void addVenueToSysGakkaiSettei(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "sys_gakkai_settei" + ADD_COLUMN
				+ "venue" + TEXT;
		db.execSQL(sql);
		
		// Runs after the venue column is added, with the Context from the weak reference.
		SysGakkaiSettei.initVenue(mRefContext.get(), db);
	}
	
	//[sys_gakkai_settei] カラム追加 information_board
	private void addInformationBToSysGakkaiSettei(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "sys_gakkai_settei" + ADD_COLUMN
				+ "information_board"+ TEXT;
		db.execSQL(sql);
		
		// Runs after the information_board column is added, with the Context from the weak
		// reference.
		SysGakkaiSettei.initInformationBoard(mRefContext.get(), db);
	}
	
	//[sys_gakkai_settei] カラム追加 close_dialog_message
	private void addDialogMessageToSysGakkaiSettei(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "sys_gakkai_settei" + ADD_COLUMN
				+ "close_dialog_message" + TEXT;
		db.execSQL(sql);
		
		// Runs after close_dialog_message exists; this init takes only the database.
		SysGakkaiSettei.initDialogMessage(db);
	}
	
	//[trn_exhibitor] カラム追加 download, enquete
	private void addDownloadAndEnqueteToTrnExhibitor(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "trn_exhibitor" + ADD_COLUMN
				+ "download" + INTEGER;
		// Neither column has a default and no init call follows, so existing exhibitors read NULL.
		db.execSQL(sql);

		sql = ALTER_TABLE +  "trn_exhibitor" + ADD_COLUMN
				+ "enquete" + INTEGER;
		db.execSQL(sql);
}

	//[trn_exhibitor] カラム追加 public
	private void addPublicToTrnExhibitor(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "trn_exhibitor" + ADD_COLUMN
				+ "public" + INTEGER;
		// Added without a default; upgrade14To15 calls TrnExhibitor.initPublic right after this.
		db.execSQL(sql);
	}
	
	//[trn_exhibitor] カラム追加 post, service_url
	private void addServiceUrlPostToTrnExhibitor(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "trn_exhibitor" + ADD_COLUMN
				+ "service_url" + TEXT;
		db.execSQL(sql);

		sql = ALTER_TABLE +  "trn_exhibitor" + ADD_COLUMN
				+ "post" + INTEGER;
		db.execSQL(sql);
		
		// Runs after both service_url and post exist.
		TrnExhibitor.initServiceUrlPost(db);
	}
	
	
	//[trn_session] カラム追加  related_websites_type, live_ondemand_thumb, item_cd, reference_url, reference_url_type, paid_seminar_thumb
	private void addLivethumbAndItemcdAndReferenceToTrnSession(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN + ADD_COLUMN
				+ "related_websites_type" + INTEGER + DEFAULT + ZERO;
		// Every column here has a default (0 for the integer columns, '' for the text columns), so
		// no init call follows.
		db.execSQL(sql);

		sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN + ADD_COLUMN
				+ "live_ondemand_thumb" + TEXT + DEFAULT + EMPTY;
		db.execSQL(sql);

		sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN + ADD_COLUMN
				+ "item_cd" + TEXT + DEFAULT + EMPTY;
		db.execSQL(sql);

		sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN + ADD_COLUMN +
				"reference_url" + TEXT + DEFAULT +EMPTY;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN + ADD_COLUMN
				+ "reference_url_type" + INTEGER + DEFAULT + ZERO;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN + ADD_COLUMN
				+ "paid_seminar_thumb" + TEXT + DEFAULT + EMPTY;
		db.execSQL(sql);
	}
	
	//[trn_session] カラム追加  live_ondemand_url, set_webid, show_close_dialog
	private void addLiveUrlWebidDialogToTrnSesseion(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN + ADD_COLUMN
				+ "live_ondemand_url" + TEXT + DEFAULT + EMPTY;
		// Default '' for the URL and 0 for both flags, so existing sessions need no follow-up
		// update.
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN + ADD_COLUMN
				+ "set_webid" + INTEGER + DEFAULT + ZERO;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN + ADD_COLUMN
				+ "show_close_dialog" + INTEGER + DEFAULT + ZERO;
		db.execSQL(sql);
	}
	
	//[trn_session] カラム追加  related_websites
	private void addRelatedWebsitesToTrnSession(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN + ADD_COLUMN
				+ "related_websites" + TEXT + DEFAULT + EMPTY;
		// Defaults to '' for existing sessions.
		db.execSQL(sql);
	}
	
	//[trn_endai] カラム追加  item_cd, reference_url, reference_url_type, paid_seminar_thumb
	private void addItemdcAndReferenceUrlToTrnEndai(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "trn_endai" + ADD_COLUMN
				+ "item_cd" + TEXT + DEFAULT + EMPTY;
		// Same columns and defaults as the trn_session set added in the same step, without
		// related_websites_type and live_ondemand_thumb.
		db.execSQL(sql);

		sql = ALTER_TABLE +  "trn_endai" + ADD_COLUMN +
				"reference_url" + TEXT + DEFAULT +EMPTY;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  "trn_endai"  + ADD_COLUMN
				+ "reference_url_type" + INTEGER + DEFAULT + ZERO;
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  "trn_endai" + ADD_COLUMN
				+ "paid_seminar_thumb" + TEXT + DEFAULT + EMPTY;
		db.execSQL(sql);
	}
	
	//[trn_endai] カラム追加  set_webid, show_close_dialog (id認証、終了ダイアログ表示用)
	private void addWebidDialogToTrnEndai(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "trn_endai" + ADD_COLUMN
				+ "set_webid" + INTEGER + DEFAULT + ZERO;
		// Both flags default to 0 for existing presentations.
		db.execSQL(sql);
		
		sql = ALTER_TABLE +  "trn_endai" + ADD_COLUMN
				+ "show_close_dialog" + INTEGER + DEFAULT + ZERO;
		db.execSQL(sql);
		
	}
	
	//[trn_endai] カラム追加  related_presentation
	private void addRPresenToTrnEndai(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "trn_endai" + ADD_COLUMN
				+ "related_presentation" + TEXT;
		db.execSQL(sql);
		
		// Runs after related_presentation exists.
		TrnEndai.updateInitialRPresen(db);
	}
	
	//[trn_endai] カラム追加  related_websites
	private void addRelatedWebsitesToTrnEndai(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "trn_endai" + ADD_COLUMN
				+ "related_websites" + TEXT + DEFAULT + EMPTY;
		// Defaults to '' for existing rows.
		db.execSQL(sql);
	}
	
	//[trn_endai] カラム追加   keywords, profile
	private void addKeywordsProfileToTrnEndai(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "trn_endai" + ADD_COLUMN
				+ "keywords" + TEXT + DEFAULT + EMPTY;
		// Both columns default to '' for existing rows.
		db.execSQL(sql);

		sql = ALTER_TABLE +  "trn_endai" + ADD_COLUMN +
				"profile" + TEXT + DEFAULT + EMPTY;
		db.execSQL(sql);
		
	}
	
	//[mst_keisiki] カラム追加  display_order
	private void addDisplayOrderToMstKeisiki(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "mst_keisiki" + ADD_COLUMN
				+ "display_order" + INTEGER;
		db.execSQL(sql);
		
		// Runs after display_order exists.
		MstKeisiki.initDisplayOrder(db);
	}
	//[mst_bunya] カラム追加  display_order
	private void addDisplayOrderToMstBunya(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "mst_bunya" + ADD_COLUMN
				+ "display_order" + INTEGER;
		db.execSQL(sql);
		
		// Runs after display_order exists.
		MstBunya.initDisplayOrder(db);
	}
	//[mst_gakkai] カラム追加  display_order
	private void addDisplayOrderToMstGakkai(SQLiteDatabase db) {
		// Table name comes from Gakkai.getTableName() rather than a literal;
		// Gakkai.initDisplayOrder runs once the column exists.
		String sql = ALTER_TABLE +  Gakkai.getTableName() + ADD_COLUMN
				+ "display_order" + INTEGER;
		db.execSQL(sql);
		
		Gakkai.initDisplayOrder(db);
		
	}


	//[trn_exhibitor] カラム追加  logo_detail_url
	private void addLogoDetailUrlToTrnExhibitor(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "trn_exhibitor" + ADD_COLUMN
				+ "logo_detail_url" + TEXT;
		// Added without a default and with no follow-up call, so existing rows read NULL.
		db.execSQL(sql);
	}

	
	//[sys_sisetu] カラム追加  file_name
	private void addFileNameToSysSisetu(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "sys_sisetu" + ADD_COLUMN
				+ "file_name" + TEXT;
		// Added without a default and with no follow-up call.
		db.execSQL(sql);
		
	}
	
	//[sys_gakkai_settei] カラム追加  flags
	private void addFlagsToSysGakkaiSettei(SQLiteDatabase db) {
		String sql = ALTER_TABLE +  "sys_gakkai_settei" + ADD_COLUMN
				+ "flags" + TEXT;
		// Added without a default and with no follow-up call.
		db.execSQL(sql);	
	}
	
	//[trn_session] カラム追加 textdownload_name(資料）
	private void addTextDownloadNameToTrnSession(SQLiteDatabase db) {
		//カラム追加
		String sql = ALTER_TABLE +  TrnSession.TABLE_NAME_TRN + ADD_COLUMN
				+ "textdownload_name" + TEXT;
		// Added without a default; TrnSession.initTextDownloadName runs right after.
		db.execSQL(sql);

		TrnSession.initTextDownloadName(db);
	}

	private static String getDbNameFromPreferences(Context context) {
		// Mode 0 is Context.MODE_PRIVATE; saveDbNameToPreferences writes to the same "model" file.
		SharedPreferences prefs = context.getSharedPreferences("model", 0);
		String dbPath = getDatabasePath(context);
		// With nothing saved yet, the fallback follows ResourceConverter.LANGUAGE_MODE: the
		// English file when it equals LANGUAGE_MODE_EN, otherwise the Japanese file. The result is
		// the event's db folder plus the file name.
		return dbPath + File.separator + prefs.getString(DB_NAME,(ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_EN)?DB_NAME_EN:DB_NAME_JA);
	}
	
	private static void saveDbNameToPreferences(Context context, String dbName) {
		SharedPreferences prefs = context.getSharedPreferences("model", 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(DB_NAME, dbName);
		// commit() writes synchronously, so a helper constructed right after this call reads the
		// new name.
		edit.commit();
	}
	
	
	/**
	 * DB格納先パス取得
	 * @param context
	 * @return
	 */
	public static String getDatabasePath(Context context) {
		// Resolves the event code from the Context and delegates to the two-argument form.
		return getDatabasePath(context, EventUtils.getEventCode(context));
	}

	public static String getDatabasePath(Context context, String eventCd) {
		String dbPath = null;
		try {
			// DBファイル置き場はイベントコードのフォルダ内
			File file = FileUtils.getEventCodeDir(context, eventCd);
			// The path is the event code folder plus "db"; it stays null when no folder is
			// returned.
			if (file != null) {
				dbPath = file.getPath() + File.separator + "db" ;
			}
		} catch (IOException e) {
			// ignore
		}
		// Null both when FileUtils returns no folder and when it throws IOException, so callers
		// must handle a null path.
		return dbPath;
	}
	
	/**
	 * イベントコードから言語を取得し、DB名を初期化する
	 * @param context
	 * @return 処理ステータス -1：異常終了 0：正常終了
	 */
	public static int initDBNameOfPreference(Context context, String currEventCode) {
		
		// Status -1 for a null or empty event code, so nothing is saved.
		if (StringUtils.isEmpty(currEventCode)) {
			return -1;
		}
		
		// A result of -1 means no language could be found for the code, and the preference is left
		// alone.
		int lang = ResourceConverter.getCurrentLanguage(context, currEventCode);

		if (lang == -1) {
			return -1;
		}
		
		// Only 2 selects the English file; every other value that is not -1, including 0 and 1,
		// saves the Japanese file.
		String currDbName = lang == 2 ? DB_NAME_EN : DB_NAME_JA;
		saveDbNameToPreferences(context, currDbName);
		
		return 0;
	}
	
	/**
	 * DBのバージョン取得
	 * @param eventCd
	 * @return
	 */
	public static int getDBVersion(Context context, String eventCd) {
		// Only the first path returned for the event is examined; no paths gives -1.
		String[] dbPaths = EventUtils.getDBPaths(context, eventCd);
		if (dbPaths == null || dbPaths.length < 1) {
			return -1;
		}
		String dbPath = dbPaths[0];
		SQLiteDatabase db = null;
		try {
			// openOrCreateDatabase creates an empty file when none exists at the path, and such a
			// file reports version 0.
			db = context.openOrCreateDatabase(dbPath, android.content.Context.MODE_PRIVATE, null);
			if (db != null) {
				// Returning from inside try still runs the finally block, so the database is
				// closed before the version reaches the caller.
				return db.getVersion();
			}
		} catch (SQLiteException e) {
			// ignore
		} finally {
			// Closes the handle on every path, including the SQLiteException case, which then
			// falls through to return -1.
			if  (db != null){
				db.close();
			}
		}
		return-1;
	}
	
	/**
	 * テーブルのカラム型一覧を取得する
	 * @param db
	 * @param tableName
	 * @return
	 */
	public static List<String> getColumnTypeList(SQLiteDatabase db, String tableName) {
		// Null for a null database or an empty table name, which is distinct from the empty list
		// returned for a table with no rows in table_info.
		if (db == null || StringUtils.isEmpty(tableName)) {
			return null;
		}
		Cursor cursor = null;
		List<String> result = null;
		try{
			String sql = "PRAGMA table_info(" + tableName + ")";
			cursor = db.rawQuery(sql, null);
			result = new ArrayList<String>();
			int typeIdx = -1;
			while(cursor.moveToNext()){
				// The index of "type" is looked up on the first row only and reused for the rest,
				// as every row has the same layout.
				if (typeIdx == -1) {
					typeIdx = cursor.getColumnIndex("type");
				}
				// One entry per column, e.g. a table declared (id INTEGER, name TEXT) yields
				// ["INTEGER", "TEXT"].
				result.add(cursor.getString(typeIdx));
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		// An exception from rawQuery propagates after the finally block closes the cursor, so the
		// method never returns a partial list.
		return result;
	}
	
}
