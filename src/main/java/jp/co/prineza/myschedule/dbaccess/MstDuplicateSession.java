/*
 * Keeps the mst_duplicate_session table, whose rows name a session by nittei pk, kaijo pk and
 * start time, together with an end time and icon numbers. insertInitialRecord stores row pk 1
 * (DEFAULT_NAME_ID), whose name is the fallback: getName returns it when no row matches, and
 * insertRecord copies it into each new row. updateDuplicateSession walks the rows returned by
 * TrnSession.getDuplicateSessionArray. It updates the end time of rows that carry a pk and inserts
 * the rest under the next free pk. getStartTime finds the session whose start-to-end range holds a
 * given hh:mm time.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jp.co.prineza.myschedule.dto.DuplicateSessionArray;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class MstDuplicateSession {

	/** テーブル名 */
	public static final String TABLE_NAME = "mst_duplicate_session";

	private static final String PK_MST_DUPLICATE_SESSION = "pk_mst_duplicate_session";	// Primary Key:MstDuplicateSessionマスタ
	
	private static final String FK_MST_NITTEI = "fk_mst_nittei";	// Foreign Key:日程マスタのPK
	private static final String FK_MST_KAIJO = "fk_mst_kaijo";		// Foreign Key:会場マスタのPK
	private static final String START_TIME = "start_time";			// 開始時刻（hh:mm）
	private static final String NAME = "name";						// 名称
	
	public static final String END_TIME_S = "end_time";				// 終了時刻（hh:mm）
	public static final String ICON_NOS_S = "icon_nos";				// アイコン番号列
	
	/**
	 * getMaxPkMstDuplicateSesssion never reports less than 1, so rows added by insertRecord get pk
	 * 2 or higher and never overwrite this fallback row.
	 */
	private static final int DEFAULT_NAME_ID = 1;					// 一括挿入時に登録されるPK

	private static final String JA_POSTERSESSION = "ポスター発表";		// 初期名称（日本語）
	private static final String POSTERSESSION = "Poster Session";		// 初期名称（それ以外）

	/**
	 * 初期状態の情報をInsertする
	 * @param db SQLiteDatabase インスタンス
	 */
	public static void insertInitialRecord(SQLiteDatabase db)
	{
		if (db == null)
		{
			return;
		}

		ContentValues values = new ContentValues();
		values.put(PK_MST_DUPLICATE_SESSION, DEFAULT_NAME_ID);
		values.put(FK_MST_NITTEI, 0);
		values.put(FK_MST_KAIJO, 0);
		// The stored name depends on ResourceConverter.LANGUAGE_MODE at call time.
		// CONFLICT_REPLACE makes a repeated call replace row 1 rather than fail on the duplicate
		// pk.
		values.put(NAME, ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA ? JA_POSTERSESSION : POSTERSESSION);
		db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * アイコンNOの列をクリアする
	 * @param db SQLiteDatabase
	 */
	public static void initIconNos(SQLiteDatabase db)
	{
		// Sets icon_nos to the empty string on every row, because the where clause and its
		// arguments are null.
		ContentValues values = new ContentValues();
		String emptyString = "";
		values.put(ICON_NOS_S, emptyString);
		String whereClause = null;
		String[] whereArgs = null;
		db.update(TABLE_NAME, values, whereClause, whereArgs);
	}

	/**
	 * 指定条件に一致するセッションの名称をDBから取得する。
	 * @param db SQLiteDatabase
	 * @param nitteiPk 日程マスタのPrimary Key（負の値は不可）
	 * @param kaijoPk 会場マスタのPrimary Key（負の値は不可）
	 * @param startTime 開始時刻（引数がNullの場合はNull）
	 * @return 指定条件に一致するセッションの名称を返す（一致するものがない場合やエラー時はnull）
     */
	private static String getSpecificName(SQLiteDatabase db, int nitteiPk, int kaijoPk, String startTime)
	{
		// Negative pks and a null or empty startTime are rejected before querying.
		if(db == null || nitteiPk < 0 || kaijoPk < 0 || StringUtils.isEmpty(startTime))
		{
			return null;
		}

		String name = null;
		Cursor cursor = null;
		String[] columns = new String[1];
		columns[0] = NAME;
		String whereClause = FK_MST_NITTEI + "=?" + " AND " + FK_MST_KAIJO + "=?" + " AND " + START_TIME + "=?";
		String[] whereArgs = new String[3];
		whereArgs[0] = Integer.toString(nitteiPk);
		whereArgs[1] = Integer.toString(kaijoPk);
		whereArgs[2] = startTime;
		try
		{
			cursor = db.query(TABLE_NAME, columns, whereClause, whereArgs, null, null, null);
			// Only the first matching row is read, and its name column may itself be null.
			if(cursor.moveToFirst())
			{
				name = cursor.getString(0);
			}

		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}

		return name;
	}
	
	/**
	 * DBの初期状態でマスタ登録しているセッションの名称を取得する
	 * @param db SQLiteDatabase
	 * @return 初期状態でマスタ登録しているセッションの名称
     */
	private static String getDefaultName(SQLiteDatabase db)
	{
		if(db == null)
		{
			return null;
		}
		
		String name = null;
		Cursor cursor = null;
		String[] columns = new String[1];
		columns[0] = NAME;
		String whereClause = PK_MST_DUPLICATE_SESSION + "=?";
		String[] whereArgs = new String[1];
		// This looks up the row written by insertInitialRecord.
		whereArgs[0] = Integer.toString(DEFAULT_NAME_ID);
		try
		{
			cursor = db.query(TABLE_NAME, columns, whereClause, whereArgs, null, null, null);
			if(cursor.moveToFirst())
			{
				name = cursor.getString(0);
			}

		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		
		return name;
	}

	/**
	 * 指定条件に一致するセッションの名称をDBから取得する。
	 * @param db SQLiteDatabase
	 * @param nitteiPk 日程マスタのPrimary Key（負の値は不可）
	 * @param kaijoPk 会場マスタのPrimary Key（負の値は不可）
	 * @param startTime 開始時刻（引数がNullの場合はNull）
	 * @return 指定条件に一致するセッションの名称を返す（一致するものがない場合は、初期状態でマスタ登録しているセッションの名称を返す）
     */
	public static String getName(SQLiteDatabase db, int nitteiPk, int kaijoPk, String startTime)
	{
		if(db == null || nitteiPk < 0 || kaijoPk < 0 || StringUtils.isEmpty(startTime))
		{
			return null;
		}
		
		// A null or empty name, or no matching row, falls back to the row-1 name. That fallback is
		// also null if row 1 is missing.
		String name;
		// 指定条件に一致するセッションの名称を取得する（DBにレコードがある場合はそのレコードのNAMEを返す（nullの場合もある））
		name = getSpecificName(db, nitteiPk, kaijoPk, startTime);
		
		// nameが空の場合は、デフォルトの名称を取得する
		if(StringUtils.isEmpty(name))
		{
			// デフォルトの名称を取得する
			name = getDefaultName(db);
		}
		
		return name;
	}

	/**
	 * 指定条件に一致するセッションの名称をDBから取得する。
	 * @param context Context
	 * @param nitteiPk 日程マスタのPrimary Key（負の値は不可）
	 * @param kaijoPk 会場マスタのPrimary Key（負の値は不可）
	 * @param startTime 開始時刻（引数がNullの場合はNull）
	 * @return 指定条件に一致するセッションの名称を返す（一致するものがない場合は、初期状態でマスタ登録しているセッションの名称を返す）
     */
	public static String getName(Context context, int nitteiPk, int kaijoPk, String startTime)
	{
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try
		{
			// Any exception, including failure to open the database, yields null. The helper is
			// closed only when a database was obtained.
			db = helper.getWritableDatabase();
			return getName(db, nitteiPk, kaijoPk, startTime);
		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			if(db != null)
			{
				helper.close();
			}
		}
	}

	/**
	 * セッション情報を作成/更新する
	 * @param db SQLiteDatabase
	 */
	public static void updateDuplicateSession(SQLiteDatabase db)
	{
		// 分刻みセッション一覧を取得する
		List<DuplicateSessionArray> duplicateSessionArrayList = TrnSession.getDuplicateSessionArray(db);
		
		if (duplicateSessionArrayList.size() == 0)
		{
			return;
		}
		String mstDuplicateSessionPk = null;
		for (DuplicateSessionArray duplicateSessionArray : duplicateSessionArrayList)
		{
			// 日程＋会場＋開始時刻が一致するセッションがDBに存在するか否か
			mstDuplicateSessionPk = duplicateSessionArray.get(DuplicateSessionArray.PK_MST_DUPLICATE_SESSION_I);

			// 存在する場合→終了時刻だけを更新する
			if (!StringUtils.isEmpty(mstDuplicateSessionPk))
			{
				updateRecord(db, mstDuplicateSessionPk, duplicateSessionArray);
			}
			// 存在しない場合→新たにレコード挿入（名称はデフォルトのPK(=DEFAULT_NAME_ID)から取得）
			else
			{
				insertRecord(db, duplicateSessionArray);
			}
		}
	}
	
	/**
	 * mst_duplicate_sessionのレコードを更新する
	 * @param db SQLiteDatabase
	 * @param mstDuplicateSessionPk
	 * @param duplicateSessionArray
	 */
	private static void updateRecord(SQLiteDatabase db, String mstDuplicateSessionPk, DuplicateSessionArray duplicateSessionArray)
	{
		// Only end_time is written, so the row's name, start time and icon_nos are kept.
		ContentValues values = new ContentValues();
		values.put(END_TIME_S, duplicateSessionArray.get(DuplicateSessionArray.END_TIME_S));
		String whereClause = PK_MST_DUPLICATE_SESSION + "=?";
		String[] whereArgs = new String[1];
		whereArgs[0] = mstDuplicateSessionPk;
		db.update(TABLE_NAME, values, whereClause, whereArgs);
	}
	
	/**
	 * mst_duplicate_sessionのレコードを挿入する
	 * @param db SQLiteDatabase
	 * @param duplicateSessionArray
	 */
	private static void insertRecord(SQLiteDatabase db, DuplicateSessionArray duplicateSessionArray)
	{
		// 現在のPKの最大値 + 1 を新たなPKとする
		int maxPkMstDuplicateSesssion = getMaxPkMstDuplicateSesssion(db);
		// Example: with pks 1, 2 and 5 the max is 5, so the new pk is 6. With an empty table the
		// max reads as 1, so the new pk is 2. Each call re-reads the max, so successive inserts in
		// one update get 6, 7, 8.
		int newPrimaryKey = maxPkMstDuplicateSesssion + 1;
		
		// 名称はデフォルトの名称を取得する（初期状態でマスタ登録しているセッションの名称を取得する）
		String name = getDefaultName(db);
		// If row 1 is missing or its name is empty, the built-in name for the current language
		// mode is used.
		if(StringUtils.isEmpty(name))
		{
			name = ResourceConverter.LANGUAGE_MODE == ResourceConverter.LANGUAGE_MODE_JA ? JA_POSTERSESSION : POSTERSESSION;
		}
		
		ContentValues values = new ContentValues();
		values.put(PK_MST_DUPLICATE_SESSION, newPrimaryKey);
		// parseInt throws NumberFormatException on a null or non-numeric fk. That exception is not
		// caught here or in updateDuplicateSession.
		values.put(FK_MST_NITTEI, Integer.parseInt(duplicateSessionArray.get(DuplicateSessionArray.FK_MST_NITTEI_I)));
		values.put(FK_MST_KAIJO, Integer.parseInt(duplicateSessionArray.get(DuplicateSessionArray.FK_MST_KAIJO_I)));
		values.put(START_TIME, duplicateSessionArray.get(DuplicateSessionArray.START_TIME_S));
		values.put(NAME, name);
		values.put(END_TIME_S, duplicateSessionArray.get(DuplicateSessionArray.END_TIME_S));
		db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * mst_duplicate_sessionテーブルから取得できるPrimary Keyの最大値を取得する
	 * @param db SQLiteDatabase
	 * @return 最大値（テーブルにレコードが存在しない場合は1）
     */
	public static int getMaxPkMstDuplicateSesssion(SQLiteDatabase db)
	{
		Cursor cursor = null;
		// The value starts at 1 and is replaced only when the query's first column reads as 1 or
		// more, so any lower result reports 1. Query exceptions reach the caller.
		int maxPkMstDuplicateSesssion = 1;
		String rawQuery = "SELECT MAX(" + PK_MST_DUPLICATE_SESSION + ")" + " FROM " + TABLE_NAME;
		try
		{
			cursor = db.rawQuery(rawQuery, null);
			if(cursor.moveToFirst() && cursor.getInt(0) >= 1)
			{
				maxPkMstDuplicateSesssion = cursor.getInt(0);
			}

		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}

		return maxPkMstDuplicateSesssion;
	}
	
	/**
	 * 指定日程＋会場＋現在時刻が含まれるセッションの開始時刻を取得する
	 * @param db Database
	 * @param nitteiPk
	 * @param kaijoPk
	 * @param currentTime
	 * @return 開始時刻(時刻が含まれるセッションがない場合はnull)
     */
	public static String getStartTime(SQLiteDatabase db, int nitteiPk, int kaijoPk, String currentTime)
	{
		// The query pads one-digit hours (substr(...,2,1) is ':' for "9:30") so that text
		// comparison orders times. Example: with start "9:30", end "10:15" and currentTime
		// "09:45", "09:30" <= "09:45" and "10:15" > "09:45" both hold. Unpadded, "9:30" <= "09:45"
		// would be false. currentTime must therefore be two-digit hh:mm, and the returned start
		// time is the padded form.
		String startTime = null;
		// MstDuplicateSessionにて現在所属しているセッションを取得（nitteiPk,kaijoPkが一致かつ現在時刻を含むセッションが1つだけあるはず）
		String sql = "SELECT " + START_TIME + " FROM "
				+ "(" + "SELECT " + FK_MST_NITTEI + ", " + FK_MST_KAIJO + ", "
				+ "CASE substr("+ START_TIME + ",2,1) WHEN ':' THEN '0'||" + START_TIME + " ELSE " + START_TIME + " END AS " + START_TIME + ", "
				+ "CASE substr("+ END_TIME_S + ",2,1) WHEN ':' THEN '0'||" + END_TIME_S + " ELSE " + END_TIME_S + " END AS " + END_TIME_S + ", "
				+ NAME + " FROM " + TABLE_NAME + ")"
				+ " WHERE " + FK_MST_NITTEI + "=?" + " AND " + FK_MST_KAIJO + "=?"
				+ " AND " + START_TIME + "<=?" + " AND " + END_TIME_S + ">?";
		String[] args = new String[4];
		args[0] = Integer.toString(nitteiPk);
		args[1] = Integer.toString(kaijoPk);
		// The end bound is exclusive: at "10:15", a session ending at 10:15 no longer matches,
		// while one starting at 10:15 does.
		args[2] = currentTime;
		args[3] = currentTime;

		// Only the first match is read. Query exceptions are not caught, and try-with-resources
		// closes the cursor.
		try(Cursor cursor = db.rawQuery(sql, args))
		{
			if (cursor.moveToFirst())
			{
				startTime = cursor.getString(0);
			}
			else
			{
				startTime = null;
			}
		}
		return startTime;
	}
}
