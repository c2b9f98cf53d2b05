/*
 * Keeps one device UUID string in sys_deviceid, always under key 1. getUUID reads it and setUUID
 * inserts or replaces it, each borrowing a handle from CommonDBHelper and releasing it in finally.
 */
package jp.co.prineza.myschedule.commondb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class SysDeviceId {

	public static final String TABLE_SYS_DEVICEID = "sys_deviceid";

	// カラム名
	public static final String PK_SYS_DEVICEID_I = "pk_sys_deviceid";
	public static final String UUID_S = "uuid";

	// uuid取得
	// 処理概要		DBからの呼び出しのみ実施
	// 引数		context		context
	// 戻り値		null 		データが存在しない場合、エラーの場合
	//				null以外		データあり
	public static String getUUID(Context context) {

		CommonDBHelper dbHelper = CommonDBHelper.getInstance(context);
		SQLiteDatabase myDb = null;
		Cursor cursor = null;
		try {
			myDb = dbHelper.getReadableDB();
			
			String sql = "SELECT "
					+ UUID_S +" FROM "+ TABLE_SYS_DEVICEID
					+ " WHERE "+ PK_SYS_DEVICEID_I +"=?" ;

			String[] selectArg = new String[1];
			// The key is fixed at 1 because the table holds a single row.
			selectArg[0] = Integer.toString(1);

			cursor = myDb.rawQuery(sql, selectArg, null);
			String uuid = null;

			// No row yields null, which is also the result of any error, so callers cannot tell
			// the two apart.
			if(cursor.moveToFirst()){
				uuid = cursor.getString(0);
			}
			return uuid;

		} catch (Exception e) {
			return null;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			if(myDb != null) {
				dbHelper.closeDB();
			}
		}
	}

	// uuid登録(更新)
	// 処理概要		TABLE:sys_deviceidにuuidを登録(既存の場合は置換)
	// 引数		context		context
	//			uuid			uuid
	// 戻り値		-1					データの追加、更新に失敗した場合
	//				0以上				データの追加、更新に成功した場合
	public static long setUUID(Context context, String uuid) {

		CommonDBHelper dbHelper = CommonDBHelper.getInstance(context);
		SQLiteDatabase myDb = null;
		try {
			myDb = dbHelper.getWritableDB();
			ContentValues values = new ContentValues();
			values.put(PK_SYS_DEVICEID_I	, 1);
			values.put(UUID_S				, uuid);

			// CONFLICT_REPLACE overwrites an existing row 1 instead of failing; the call returns
			// the row id or -1.
			long ret = myDb.insertWithOnConflict(TABLE_SYS_DEVICEID, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			return ret >= 0 ? ret : -1;

		} catch (SQLiteException e) {
			return -1;
		} finally {
			if(myDb != null) {
				dbHelper.closeDB();
			}
		}
	}
}
