/*
 * Tells whether a kaijo row has a map by reading its map_file column in mst_kaijo. The result is
 * true only when the row exists and map_file is non-null and not blank after trimming. A missing
 * row, a null db or any exception gives false. The Context overload opens its own readable
 * database and closes it afterward.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

/**
 * 会場マスタ
 */
public class MstKaijo {

	/**
	 * マップが存在しているか否か
	 * （map_fileが空の場合もfalseを返す）
	 * @param context アプリケーションコンテキスト（非アクティビティ）
	 * @param kaijoPk 存在しているかを調べる会場のPK
	 * @return true：マップが存在している、false：マップが存在していない
	 */
	public static boolean isExistKaijo(Context context, int kaijoPk)
	{
		boolean isExistKaijo;
		
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try
		{
			// Any failure while opening the database also yields false. The helper is closed only
			// when a database was obtained.
			db = helper.getReadableDatabase();
			isExistKaijo = isExistKaijo(db, kaijoPk);
		}
		catch(Exception e)
		{
			isExistKaijo = false;
		}
		finally
		{
			if(db != null)
			{
				helper.close();
			}
		}
		
		return isExistKaijo;
	}

	/**
	 * マップが存在しているか否か
	 * （map_fileが空の場合もfalseを返す）
	 * @param db SQLiteDatabase
	 * @param kaijoPk 存在しているかを調べる会場のPK
	 * @return true：マップが存在している、false：マップが存在していない
	 */
	public static boolean isExistKaijo(SQLiteDatabase db, int kaijoPk)
	{
		if(db == null)
		{
			return false;
		}
		
		try
		{
			String sql = "SELECT map_file FROM mst_kaijo WHERE pk_mst_kaijo = ?"; 
			String[] kaiojoPkArray = new String[1];
			kaiojoPkArray[0] = Integer.toString(kaijoPk);
			
			try(Cursor cursor = db.rawQuery(sql, kaiojoPkArray))
			{
				if(cursor.moveToFirst())
				{
					String mapFile = cursor.getString(0);
					
					if(mapFile == null || "".equals(mapFile.trim()))
					{
						return false;
					}
					else
					{
						return true;
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		
		return false;
	}
}
