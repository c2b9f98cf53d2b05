/*
 * Reads and updates a device token kept in trn_device_token. The Context overloads open and close
 * the database through CommonDBHelper, and get(Context) delegates the query to
 * get(SQLiteDatabase).
 */
package jp.co.prineza.myschedule.commondb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * デバイストークン情報ヘルパー
 *
 */
public class TrnDeviceToken {
	
	private static final String DEVICE_TOKEN = "device_token";
	private static final String TABLE_TRN_DEVICE_TOKEN = "trn_device_token";
	
	public static String get(Context context) {
		CommonDBHelper helper = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		String result;
		try {
			db = helper.getReadableDB();
			// The database overload does not close the database, so this caller keeps ownership
			// and closes it in finally.
			result = TrnDeviceToken.get(db);
		} catch (SQLiteException e) {
			result = null;
		} finally {
			if (db != null)
				helper.closeDB();
		}
		return result;
	}

	public static String get(SQLiteDatabase db) {
		// A null database yields null instead of throwing.
		if ( db == null )
			return null;

		String result = null;
		Cursor c = null;

		try {
			c = db.query(TABLE_TRN_DEVICE_TOKEN,
									new String[]{DEVICE_TOKEN},
									null, null, null, null, null);
			// Only the first row is read; an empty table gives "".
			if (c.moveToFirst()) {
				result = c.getString(0);
			} else {
				result = "";
			}
		} catch (SQLiteException e) {
		} finally {
			if (c != null)
				c.close();
		}

		return result;
	}
	
	/**
	 * トークンを更新します。
	 * @param context
	 * @param token
	 * @return 成功時は<code>0</code>;失敗時は<code>-1</code>
	 */
	public static int set(Context context, String token) {
		CommonDBHelper helper = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		int retult = -1;
		try {
			db = helper.getWritableDB();
			ContentValues values = new ContentValues();
			values.put(DEVICE_TOKEN, token == null ? "" : token);
			// With no WHERE clause, every row is updated, and no row is inserted, so an empty
			// table gives 0 updates and -1.
			int updated = db.update(TABLE_TRN_DEVICE_TOKEN, values, null, null);
			// Success returns 0, unlike SysLogin, which returns 1.
			if ( updated > 0 )
				retult = 0;
		} catch (SQLiteException e) {
			retult = -1;
		} finally {
			if (db != null)
				helper.closeDB();
		}
		return retult;
	}
}
