/*
 * Stores ad display settings in sys_koukoku as one row keyed 1: a full-image interval integer and
 * a display end date string. A key constant chooses the column, and each overload accepts only its
 * own key, returning -1 or null otherwise. Writes try an UPDATE first and INSERT row 1 when
 * nothing changed, so the row is created on first use.
 */
package jp.co.prineza.myschedule.commondb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class SysKoukoku {

	public static final int TYPE_FULL_INTERVAL_I	= 1;		//		フル画像広告表示間隔
	public static final int TYPE_FULL_DISPLAY_DATE_S = 2;	// フル画像広告表示終了日

	private static final String TABLE_SYS_KOUKOKU				= "sys_koukoku";
	private static final String PK_SYS_KOUKOKU					= "pk_sys_koukoku";
	private static final String FULL_INTERVAL					= "full_interval";
	private static final String FULL_DISPLAY_DATE				= "full_display_date";

	// 広告設定更新
	// 引数	context		コンテキスト
	//		key			更新する項目の種別
	//		value		設定値
	// 戻り値	-1	エラー
	//			0以外	更新したレコードの数
	public static int update(Context context, int key, int value) {

		String column = null;
		// Only the interval key maps here; passing the date key to this int overload returns -1.
		switch(key) {
			case TYPE_FULL_INTERVAL_I:
				column = FULL_INTERVAL;
				break;
			default:
				break;
		}

		if(column == null) {
			return -1;
		}
		CommonDBHelper dbHelper = CommonDBHelper.getInstance(context);
		SQLiteDatabase myDb = null;
		try {
			myDb = dbHelper.getWritableDB();
			// アップデート
			ContentValues values = new ContentValues();
			values.put(column, value);
			String where = PK_SYS_KOUKOKU + "=?";
			String[] whereArg = new String[] { Integer.toString(1) };
			int ret = myDb.update(TABLE_SYS_KOUKOKU, values, where, whereArg);

			// A positive count means row 1 already existed and is now updated.
			if(ret > 0) {
				return ret;
			}
			// インサート
			values.put(PK_SYS_KOUKOKU, "1");
			if(myDb.insert(TABLE_SYS_KOUKOKU, null, values) == -1) {
				return -1;
			}
			// Returns 1 to match the count an update of the single row gives.
			return 1;
		} catch(SQLiteException e) {
			return -1;
		} finally {
			if(myDb != null) {
				dbHelper.closeDB();
			}
		}
	}
	public static int update(Context context, int key, String value) {

		String column = null;
		switch(key) {
			// Only the date key is valid for this String overload.
			case TYPE_FULL_DISPLAY_DATE_S:
				column = FULL_DISPLAY_DATE;
				break;
			default:
				break;
		}

		if(column == null) {
			return -1;
		}
		CommonDBHelper dbHelper = CommonDBHelper.getInstance(context);
		SQLiteDatabase myDb = null;
		try {
			myDb = dbHelper.getWritableDB();
			// アップデート
			ContentValues values = new ContentValues();
			values.put(column, value);
			String where = PK_SYS_KOUKOKU + "=?";
			String[] whereArg = new String[] { Integer.toString(1) };
			int ret = myDb.update(TABLE_SYS_KOUKOKU, values, where, whereArg);

			if(ret > 0) {
				return ret;
			}
			// インサート
			values.put(PK_SYS_KOUKOKU, "1");
			if(myDb.insert(TABLE_SYS_KOUKOKU, null, values) == -1) {
				return -1;
			}
			return 1;
		} catch(SQLiteException e) {
			return -1;
		} finally {
			if(myDb != null) {
				dbHelper.closeDB();
			}
		}
	}

	public static String getString(Context context, int mode) {

		String[] targetColumn = null;

		switch(mode) {
		case TYPE_FULL_DISPLAY_DATE_S:
			targetColumn = new String[] { FULL_DISPLAY_DATE };
			break;
		default:
			break;
		}

		if(targetColumn == null) {
			return null;
		}
		CommonDBHelper dbHelper = CommonDBHelper.getInstance(context);
		SQLiteDatabase myDb = null;
		Cursor cursor = null;
		try {
			myDb = dbHelper.getReadableDB();
			// No where clause; the first row returned is taken as the settings row.
			cursor = myDb.query(TABLE_SYS_KOUKOKU, targetColumn, null, null, null, null, null);
			if(cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch(SQLiteException e) {
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			if(myDb != null) {
				dbHelper.closeDB();
			}
		}
		return null;
	}

	public static int getInteger(Context context, int mode) {

		String[] targetColumn = null;

		switch(mode) {
		case TYPE_FULL_INTERVAL_I:
			targetColumn = new String[] { FULL_INTERVAL };
			break;
		default:
			break;
		}

		if(targetColumn == null) {
			return -1;
		}
		CommonDBHelper dbHelper = CommonDBHelper.getInstance(context);
		SQLiteDatabase myDb = null;
		Cursor cursor = null;
		try {
			myDb = dbHelper.getReadableDB();
			cursor = myDb.query(TABLE_SYS_KOUKOKU, targetColumn, null, null, null, null, null);
			if(cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch(Exception e) {
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			if(myDb != null) {
				dbHelper.closeDB();
			}
		}
		// -1 covers an unknown mode, a missing row and an error alike.
		return -1;
	}

}
