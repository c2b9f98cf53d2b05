/*
 * Looks up one column of a venue row in mst_kaijo by its key pk_mst_kaijo: the name, the short
 * name or the map file. The name and short-name lookups each come as a pair. The Context overload
 * opens a readable database through MySQLiteOpenHelper, hands it to the SQLiteDatabase overload
 * and closes the helper afterwards. The database overload runs a one-column query and always
 * closes its cursor. A missing row or an SQLite error gives "" for the name and short name, while
 * getMapFile gives null.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * 会場
 *
 */
public class Kaijo {
	
	/** 該当なし */
	private static final String NONE = "";
	/** TABLE_NAME */
	private static final String MST_KAIJO_TABLE = "mst_kaijo";
	/** MAP_FILE */
	private final static String MAP_FILE = "map_file";
	/** KAIJO_NAME */
	private final static String KAIJO_NAME = "kaijo_name";
	/** KAIJO_RYAKUMEI */
	private final static String KAIJO_RYAKUMEI = "kaijo_ryakumei";
	
	/**
	 * 会場名を取得する。
	 * @return 情報
	 */
	public static String getKaijoName(Context context, int pk) {
		String kaijoName = NONE;
		
		SQLiteDatabase db = null;
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		try {
			db = helper.getReadableDatabase();
			// Any exception here, including a failure to open the database, is swallowed, so the
			// caller gets NONE.
			kaijoName = getKaijoName(db, pk);
		}
		catch(Exception e) {}
		finally {
			// The helper is closed only when a database was actually opened. If
			// getReadableDatabase threw, there is nothing to close.
			if (db != null) {
				helper.close();
			}
		}
		
		return kaijoName;
	}
	
	public static String getKaijoName(SQLiteDatabase db, int pk) {
		// 問合せ
		Cursor c = null;
		try {
		
			// The key is bound as a selection argument, so pk 12 becomes "12".
			String primaryKey = Integer.toString(pk);
			c = db.query(MST_KAIJO_TABLE,
					new String[] { KAIJO_NAME },
					 "pk_mst_kaijo=?",
					new String[] { primaryKey },
					null, null, null);
		
			// Only the first matching row is read.
			if (c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (SQLiteException e) { 
		// nop
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Reached when no row matches or the query raised an SQLiteException.
		return NONE;
	}
	
	/**
	 * 会場略名を取得する。
	 * @return 情報
	 */
	public static String getkaijoRyakumei(Context context, int pk) {
		String kaijoRyakumei = NONE;
		
		SQLiteDatabase db = null;
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		try {
			db = helper.getReadableDatabase();
			// Same open, delegate and close pattern as getKaijoName, reading kaijo_ryakumei
			// instead.
			kaijoRyakumei = getkaijoRyakumei(db, pk);
		}
		catch(Exception e) {}
		finally {
			if (db != null) {
				helper.close();
			}
		}
		
		return kaijoRyakumei;
	}
	
	/**
	 * 会場略名を取得する。
	 * @param db          DB接続
	 * @param pk        PKコード（会場）
	 * @return 情報
	 */
	public static String getkaijoRyakumei(SQLiteDatabase db, int pk) {
		// 問合せ
		Cursor c = null;
		try {
		
			String primaryKey = Integer.toString(pk);
			c = db.query(MST_KAIJO_TABLE,
					new String[] { KAIJO_RYAKUMEI },
					 "pk_mst_kaijo=?",
					new String[] { primaryKey },
					null, null, null);
		
			if (c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (SQLiteException e) { } finally {
			if (c != null) {
				c.close();
			}
		}
		return NONE;
	}
	
	/**
	 * 会場マップファイル名を取得する。
	 * @return 情報（未登録・空の場合は null）
	 */
	public static String getMapFile(Context context, int pk) {
		SQLiteDatabase db = null;
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		Cursor c = null;
		// Stays null unless a non-empty map_file value is found.
		String mapFileName = null;
		try {
			db = helper.getReadableDatabase();
			String primaryKey = Integer.toString(pk);
			c = db.query(MST_KAIJO_TABLE,
					new String[] { MAP_FILE },
					"pk_mst_kaijo=?",
					new String[] { primaryKey },
					null, null, null);
			
			if (c.moveToFirst()) {
				String name = c.getString(0);
				// A stored null or empty string is treated like a missing row, so callers only
				// have to check for null.
				if (!StringUtils.isEmpty(name)) {
					mapFileName = name;
				}
			}
		} catch (SQLiteException e) { }
		finally {
			if (c != null) {
				c.close();
			}
			// The cursor is closed before the helper, so it never outlives its database.
			if (db != null) {
				helper.close();
			}
		}
		
		return mapFileName;
	}
}
