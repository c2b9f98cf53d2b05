/*
 * Opens commondb.sqlite at version 4 and builds its schema through stepwise migrations. onCreate
 * runs the same upgrade path from version 0, so fresh installs and upgrades apply the same steps
 * in the same order.
 */
package jp.co.prineza.myschedule.commondb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CommonDBOpenHelper extends SQLiteOpenHelper{
	
	/**
	 * Version handed to SQLiteOpenHelper; upgradeDB acts only when the target equals this value.
	 */
	public static final int SUPPORT_DB_VERSION = 4;
	public static final String DB_NAME_COMMON = "commondb.sqlite";
	private static final int DB_VERSION_1 = 1;
	private static final int DB_VERSION_2 = 2;
	private static final int DB_VERSION_3 = 3;
	private static final int DB_VERSION_4 = 4;

	/**
	 * Fragments joined into ALTER statements; each one carries its own leading space.
	 */
	private static final String ALTER_TABLE = "ALTER TABLE ";
	private static final String ADD_COLUMN = " ADD COLUMN ";
	private static final String EMPTY = " ''";
	private static final String INTEGER = " INTEGER";
	private static final String TEXT = " TEXT";
	private static final String DEFAULT = " DEFAULT";
	private static final String ZERO = " 0";
	
	public CommonDBOpenHelper(Context context) {
		super(context, DB_NAME_COMMON, null, SUPPORT_DB_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		upgradeDB(db, 0, SUPPORT_DB_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgradeDB(db, oldVersion, newVersion);
	}

	// 旧バージョンから順にアップグレードする
	private void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any other target version leaves the database unchanged.
		if(SUPPORT_DB_VERSION == newVersion) {
			// Each step runs when the old version is below it, e.g. from version 2 only 2To3 and
			// 3To4 run, while 0 or 1 run all three.
			if (oldVersion <= DB_VERSION_1) {
				Upgrade01To2(db);
			}
			if (oldVersion < DB_VERSION_3) {
				Upgrade2To3(db);
			}
			if (oldVersion < DB_VERSION_4) {
				Upgrade3To4(db);
			}
		}
	}
	
	private void Upgrade01To2(SQLiteDatabase db) {
		// Builds "ALTER TABLE trn_event ADD COLUMN initial_db_version INTEGER DEFAULT 1", so
		// existing rows get 1.
		String sql = ALTER_TABLE + "trn_event" + ADD_COLUMN
			+ "initial_db_version" + INTEGER + DEFAULT + " " + DB_VERSION_1;
		db.execSQL(sql);
		
	}
	private void Upgrade2To3(SQLiteDatabase db) {
		// Version 3 adds three tables at once: member info, calendar event links and device id.
		createTrnMemberInfo(db);
		createTrnCalendarEvent(db);
		createSysDeviceId(db);
	}
	private void Upgrade3To4(SQLiteDatabase db) {
		addDisplayOrderToTrnEvent(db);
	}
	
	private void createTrnMemberInfo(SQLiteDatabase db){
		StringBuilder strb = new StringBuilder();

		strb.append("CREATE TABLE " + "trn_member_info" + "(");
		strb.append("pk_trn_member_info"	+ " INTEGER PRIMARY KEY,");
		strb.append("last_modified"			+ TEXT + ",");
		strb.append("userid"				+ TEXT + ",");
		strb.append("member_no"			+ TEXT + ",");
		strb.append("name"					+ TEXT + ",");
		strb.append("furigana"				+ TEXT + ",");
		strb.append("shozoku" 				+ TEXT + ",");
		strb.append("photo_url" 			+ TEXT + ")");
		db.execSQL(strb.toString());

	}

	private void createTrnCalendarEvent(SQLiteDatabase db){
		StringBuilder strb = new StringBuilder();

		strb.append("CREATE TABLE " + "trn_calendar_event" + "(");
		strb.append("eventid"				+ " INTEGER PRIMARY KEY, ");
		strb.append("device_eventid"			+ " TEXT)");
		db.execSQL(strb.toString());

	}

	private void createSysDeviceId(SQLiteDatabase db){
		StringBuilder strb = new StringBuilder();

		// Uses SysDeviceId's constants so the created names match that class's queries.
		strb.append("CREATE TABLE " + SysDeviceId.TABLE_SYS_DEVICEID + "(");
		strb.append(SysDeviceId.PK_SYS_DEVICEID_I				+ " INTEGER PRIMARY KEY, ");
		strb.append(SysDeviceId.UUID_S							+ " TEXT)");
		db.execSQL(strb.toString());

	}
	
	private void addDisplayOrderToTrnEvent(SQLiteDatabase db) {
		// Builds "... display_order INTEGER DEFAULT 0", so existing events get order 0.
		String sql = ALTER_TABLE + "trn_event" + ADD_COLUMN
			+ "display_order" + INTEGER + DEFAULT + ZERO;
		
		db.execSQL(sql);
		
	}
	
}
