/*
 * Reads the sys_sisetu table, which holds facility names and file names, always in primary-key
 * order. Each public method opens its own MySQLiteOpenHelper, reads through it and closes the
 * helper in a finally block. The name list and the count share the private
 * getSisetuList(SQLiteDatabase), which turns a query SQLiteException into null.
 * getSisetuAndFileList runs its own query and turns any exception into an empty list.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.prineza.myschedule.dto.SysSisetuArray;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

public class SysSisetu {

	// テーブル名
	public static final String TABLE_SYS_SISETU = "sys_sisetu";

	// 主キー
	private static final String PK_SYS_SISETU_I = "pk_sys_sisetu";

	// 施設名
	private static final String SISETU_NAME_S = "sisetu_name";

	// ファイル名
	public static final String FILE_NAME_S = "file_name";

	/**
	 * 施設リスト取得
	 *
	 * データベースからの取得に失敗した場合はnullを返す。
	 *
	 * @param context コンテキスト
	 * @return 施設リスト
	 */
	public static List<String> getSisetuList(Context context) {
		// The private overload catches query failures only, so an exception thrown while opening
		// the database is not caught here and reaches the caller.
		MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try {
			db = hlpr.getReadableDatabase();
			return getSisetuList(db);

		} finally {
			// The helper is closed only when the database was actually opened; if opening throws,
			// there is nothing to close.
			if (db != null) {
				hlpr.close();
			}
		}
	}

	/**
	 * セットされている施設の数を取得
	 *
	 * @param context コンテキスト
	 * @return 施設の数
	 */
	public static int countSisetu(Context context) {
		MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try {
			db = hlpr.getReadableDatabase();
			List<String> list = getSisetuList(db);
			// -1 tells a failed read apart from a table that is present but empty, which gives 0.
			return (list != null) ? list.size() : -1;

		} finally {
			if (db != null) {
				hlpr.close();
			}
		}
	}

	/**
	 * 施設リスト取得
	 *
	 * @param db SQLiteDatabase
	 * @return 施設リスト(取得失敗はnull)
	 */
	private static List<String> getSisetuList(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			List<String> list = new ArrayList<>();
			// Ordering by the primary key keeps the names in the same order on every call.
			cursor = db.query(TABLE_SYS_SISETU, new String[]{SISETU_NAME_S}, null, null, null, null, PK_SYS_SISETU_I);
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
			return list;

		} catch (SQLiteException e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * DB内の施設リスト取得
	 *
	 * @param context コンテキスト
	 * @return DB内の施設リスト
	 */
	public static List<SysSisetuArray> getSisetuAndFileList(Context context) {
		MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(context);
		SQLiteDatabase      db     = null;
		Cursor              cursor = null;
		List<SysSisetuArray> list = null;

		try {
			try {
				db = hlpr.getReadableDatabase();
				list = new ArrayList<>();
				// Column 0 is the facility name and column 1 is the file name; the primary-key
				// column is fetched as column 2 but is not copied into the result.
				cursor = db.query("sys_sisetu", new String[]{"sisetu_name", "file_name", "pk_sys_sisetu"}, null, null, null, null, "pk_sys_sisetu");
				while (cursor.moveToNext()) {
					SysSisetuArray arr = new SysSisetuArray();
					arr.put(SysSisetuArray.SISETU_NAME_S, cursor.getString(0));
					arr.put(SysSisetuArray.FILE_NAME_S, cursor.getString(1));
					list.add(arr);
				}

			} catch (Exception ex) {
				// Any failure, including one partway through the cursor, replaces the rows already
				// collected with an immutable empty list. Callers therefore see either every row
				// or none, never null.
				list = Collections.emptyList();
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				hlpr.close();
			}
		}
		return list;
	}
}
