/*
 * Maintains mst_kaijo_zahyo, whose rows hold a kaijo pk, a zumen_no and two x/y points. insertAll
 * bulk-inserts integer maps through a positional INSERT whose parameter order follows
 * getColumnArray. deleteTenjiAll removes the rows with zumen_no 100. getMinDetailMapNumber opens
 * its own database to read the smallest zumen_no from 1 to 10.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

/**
 * 会場座標マスタ
 *
 */
public class MstKaijoZahyo {
	// 会場座標マスタ
	/** テーブル名 */
	public static final String TABLE_NAME = "mst_kaijo_zahyo";
	/** Primary Key */
	public static final String PK_MST_KAIJO_ZAHYO_I = "pk_mst_kaijo_zahyo";
	/** Foreign Key:会場マスタのPK */
	public static final String FK_MST_KAIJO_I = "fk_mst_kaijo";
	/** マップ番号 */
	public static final String ZUMEN_NO_I = "zumen_no";
	/** マップ上のX座標_1 */
	public static final String X1_I = "x1";
	/** マップ上のY座標_1 */
	public static final String Y1_I = "y1";
	/** マップ上のX座標_2 */
	public static final String X2_I = "x2";
	/** マップ上のY座標_2 */
	public static final String Y2_I = "y2";
	
	/**
	 * This is the zumen_no value that deleteTenjiAll removes. The 1 to 10 range in
	 * getMinDetailMapNumber never includes it.
	 */
	private static final int ICON_MAP_NO = 100;// 削除対象のマップ番号

	/**
	 * 会場マスタ_座標情報のマップ番号100のデータを全件削除
	 * @param db SQLiteDatabase
	 * @throws SQLiteException SQLiteException
	 */
	public static void deleteTenjiAll(SQLiteDatabase db) throws SQLiteException
	{
		String whereClause = ZUMEN_NO_I + "=?";
		String iconZahyoMapNo = Integer.toString(ICON_MAP_NO);
		String[] whereArgs = new String[1];
		whereArgs[0] = iconZahyoMapNo;
		db.delete(TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * カラムの配列を返す
	 * @return カラムの配列
	 * @see String
	 */
	public static String[] getColumnArray()
	{
		String[] columnArray = {PK_MST_KAIJO_ZAHYO_I, FK_MST_KAIJO_I, ZUMEN_NO_I, X1_I, Y1_I, X2_I, Y2_I};
		return columnArray;
	}

	/**
	 * 会場マスタ_座標情報のデータを登録する
	 * @param db SQLiteDatabase
	 * @param kaijoZahyoList Map型のリストデータ
	 * @return 0: 成功, -1: 失敗
	 * @throws SQLiteException SQLiteException
	 */
	public static int insertAll(SQLiteDatabase db, List<Map<String, Integer>> kaijoZahyoList) throws SQLiteException
	{
		if(db == null || kaijoZahyoList == null)
		{
			return -1;
		}
		
		String[] columnArray = getColumnArray();
		// Seven placeholders fill columns in table order, so getColumnArray must list them in that
		// order. Parameter i takes columnArray[i - 1].
		String sql = "INSERT INTO " + TABLE_NAME + " " + "values(?,?,?,?,?,?,?)";
		SQLiteStatement statement = db.compileStatement(sql);
		try
		{
		for (Map<String, Integer> kaijoZahyo : kaijoZahyoList)
		{
			if(kaijoZahyo == null || kaijoZahyo.isEmpty())
			{
				continue;
			}
			for (int i = 1; i <= columnArray.length; i++)
			{
				String columnName = columnArray[i - 1];
				Integer numberObj = kaijoZahyo.get(columnName);
				switch (columnName)
				{
					case PK_MST_KAIJO_ZAHYO_I:
						// A missing pk aborts with -1. Rows inserted earlier in this call stay,
						// because no transaction is opened here.
						if (numberObj == null)
						{
							return -1;
						}
						// PKもバインドする（fall through）
					default:
						// Every column, pk included, is bound as a long. A missing non-pk value
						// becomes 0; for example, a map without y2 stores y2 = 0.
						long longValue = numberObj != null ? numberObj.longValue() : 0;
						statement.bindLong(i, longValue);
						break;
				}
			}
			// The statement is reused, and all seven parameters are rebound for each row, so
			// nothing carries over from the previous map.
			long id = statement.executeInsert();
			if (id == -1)
			{
				return -1;
			}
		}
		return 0;
		}
		finally
		{
			statement.close();
		}
	}

	/**
	 * 詳細マップ（マップ番号1〜10）の最小番号を取得する
	 * @param context Context
	 * @return 詳細マップの最小番号
	 */
	public static int getMinDetailMapNumber(Context context)
	{
		int min = -1;
		
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try
		{
			db = helper.getReadableDatabase();
			
			// BETWEEN is inclusive, so zumen_no 1 and 10 both count and 100 never does. MIN
			// returns a single row even when no row matches.
			String sql = "SELECT MIN(" + ZUMEN_NO_I + ") FROM " + TABLE_NAME
					+ " WHERE " + ZUMEN_NO_I + " BETWEEN 1 AND 10"
					+ " ORDER BY " + ZUMEN_NO_I;
			cursor = db.rawQuery(sql, null);
			if(cursor.moveToFirst())
			{
				min = cursor.getInt(0);
			}
			
			return min;
		}
		catch(SQLiteException e)
		{
			// An SQLiteException gives -1. The cursor and helper are still closed in finally.
			return -1;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
			if(db != null)
			{
				helper.close();
			}
		}
	}
}
