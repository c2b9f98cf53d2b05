package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.collection.SparseArrayCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.EventUtils;

public class MstBunya
{
	/** テーブル名 */
	public static final String TABLE_NAME = "mst_bunya";
	/** 分野マスタカラム_PK */
	public static final int PK_MST_BUNYA_I = 1;
	/**
	 * This is the real column name of the primary key, used in SQL text and in getSortColumnName.
	 */
	private static final String PK_MST_BUNYA_I_I = "pk_mst_bunya";
	/** 表示順カラム */
	public static final String DISPLAY_ORDER_I = "display_order";
	/** 分野名 */
	public static final int BUNYA_NAME_S = 2;

	/**
	 * Writes display_order = 0 to every row, because a null where clause matches all rows. With
	 * display-order sorting on, all rows then tie until new orders are written.
	 */
	public static void initDisplayOrder(SQLiteDatabase db)
	{
		ContentValues values = new ContentValues();
		int initValue = 0;
		values.put(DISPLAY_ORDER_I, initValue);
		db.update(TABLE_NAME, values, null, null);
	}

	public static List<SparseArrayCompat<String>> getAll(Context context)
	{
		List<SparseArrayCompat<String>> result;
		try
		{
			result = MyDbAccess.search(context, "SELECT "
					+ PK_MST_BUNYA_I_I + ", bunya_name" +
					" FROM " + TABLE_NAME +
					" WHERE bunya_name<>'-' AND bunya_name<>'\uff0d'" +
					" ORDER BY " + getSortColumnName(context),
					null, new int[] {PK_MST_BUNYA_I, BUNYA_NAME_S});
		}
		catch(Exception e)
		{	
			// Callers get null rather than an empty list when the query throws, so they must check
			// for null.
			result = null;
		}
		return result;
	}

	public static String getBunyaName(Context context, int bunyaPk)
	{
		// The result is the empty string when context is null or the lookup throws. Otherwise it
		// is whatever MyDbAccess.search yields with the pk bound as its single argument.
		String bunyaName = "";
		try
		{
			if(context != null)
			{
				String args[] = new String[1];
				args[0] = Integer.toString(bunyaPk);
				bunyaName = MyDbAccess.search(context, "SELECT bunya_name"
						+ " FROM " + TABLE_NAME
						+ " WHERE " + PK_MST_BUNYA_I_I + " = ?",
						args);
			}
		}
		catch(Exception e)
		{	

		}
		return bunyaName;
	}

	/**
	 * Opens its own readable database, delegates to the SQLiteDatabase overload, and reports false
	 * on any exception, including failure to open. The helper is closed only when a database was
	 * obtained.
	 */
	public static boolean isThereBunya(Context context)
	{
		boolean isExist;
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try
		{
			db = helper.getReadableDatabase();
			isExist = isThereBunya(db);
		}
		catch(Exception e)
		{	
			isExist = false;
		}
		finally
		{
			if(db != null)
			{
				helper.close();
			}
		}
		return isExist;
	}

    public static boolean isThereBunya(SQLiteDatabase db)
    {
        boolean isThereBunya = false;

        if (db == null)
        {
            return false;
        }

        Cursor cursor = null;
        try
        {
            // COUNT(*) always yields one row, so a positive count means at least one row with a
            // name other than a hyphen. The filter matches getAll's.
            String sql = "SELECT COUNT(*) FROM "+ TABLE_NAME + " WHERE bunya_name <> '-' AND bunya_name <> '\uff0d'";

            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst())
            {
                int count = cursor.getInt(0);

                if (count > 0)
                {
                    isThereBunya = true;
                }
            }
        }
        catch (Exception e)
        {
            isThereBunya = false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return isThereBunya;
    }

	public static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(Context context, String[] keywords) throws SQLiteException
	{
		// An empty or null keyword array is rejected with SQLiteException before any database is
		// opened.
		if (keywords == null || keywords.length == 0)
		{
			throw new SQLiteException("MstBunya searchByKey() No Keywords");
		}

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = helper.getReadableDatabase();
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT " + PK_MST_BUNYA_I_I + ", bunya_name");
			sql.append(" FROM " + TABLE_NAME);
			// WHERE 1 is always true, so each keyword clause can start with AND. The loop only
			// counts keywords: for {"a","b"} it adds two LIKE clauses, and only names containing
			// both a and b match.
			sql.append(" WHERE 1");
			for (int i = keywords.length; i > 0; i--)
			{
				sql.append(" AND ");
				sql.append("bunya_name");
				sql.append(" LIKE '%' || ? || '%'");
			}
			sql.append(" ORDER BY ");
			sql.append(getSortColumnName(context));

			List<KeySearchListItemDto> list = new ArrayList<>();
			int mBunyaPk = PK_MST_BUNYA_I;
			int bunyaNameIdx = 1;
			// The keywords array is the bind list, so the i-th ? takes keywords[i], each wrapped
			// in % on both sides.
			cursor = db.rawQuery(sql.toString(), keywords);
			// getCount gives the total number of matching rows, which is returned alongside the
			// list.
			int count = cursor.getCount();
			while(cursor.moveToNext())
			{
				// mBunyaPk - 1 is 0, the pk column, and bunyaNameIdx 1 is bunya_name, matching the
				// SELECT order.
				list.add(new KeySearchListItemDto(true, cursor.getString(bunyaNameIdx), cursor.getString(mBunyaPk - 1), null, null));
			}

			return Tuple2.of(count, list);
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

	/**
	 * Unlike searchByKey, this uses the caller's db, has no hyphen filter, and returns 0 when the
	 * query throws SQLiteException.
	 */
	public static int getCountByKeySearch(SQLiteDatabase db, String[] keywords) throws SQLiteException
	{
		if(keywords == null || keywords.length == 0)
		{
			throw new SQLiteException("MstBunya getCountByKeySearch() No Keywords");
		}
		String sql = getCountByKeySearchSql(keywords);

		int count = 0;
		Cursor cursor = null;
		try
		{
			cursor = db.rawQuery(sql, keywords);
			if(cursor.moveToFirst())
			{
				count = cursor.getInt(0);
			}
		}
		catch(SQLiteException e)
		{
			count = 0;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return count;
	}
	
	private static String getCountByKeySearchSql(String[] keywords)
	{
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(*) AS cnt");
		sql.append(" FROM ");
		sql.append(TABLE_NAME);
		sql.append(" WHERE 1");

		// キーワードはバインド引数として渡す
		for(int i=0; i<keywords.length; i++)
		{
			sql.append(" AND ");
			sql.append("bunya_name");
			sql.append(" LIKE '%' || ? || '%'");
		}

		return sql.toString();
	}

	/**
	 * The result is placed straight into ORDER BY clauses, so it must be one of the two column
	 * names used here.
	 */
	public static String getSortColumnName(Context context)
	{
		String sortColumnName;
		boolean isSortByDisplayOrder = EventUtils.isSortByDisplayOrder21(context);
		if(isSortByDisplayOrder)
		{
			sortColumnName = DISPLAY_ORDER_I;
		}
		else
		{
			sortColumnName = PK_MST_BUNYA_I_I;
		}
		return sortColumnName;
	}
}
