/*
 * Records which news items have been read, storing each item's id with the last-modified value it
 * had when read. The Context overload opens a writable database and delegates to the
 * SQLiteDatabase overload, which performs a replacing insert. Both overloads return 0 on success
 * or -1 on failure.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * ニュースお知らせ既読情報動テーブルクラス
 */
public class TrnNewsRead {

	/** テーブル名*/
	public static final String TABLE_NAME = "trn_news_read";

	/** ニュースお知らせID */
	public static final String PK_TRN_NEWS_READ = "pk_trn_news_read";

	/** 最終更新日時 */
	public static final String LAST_MODIFIED = "last_modified";

	/**
	 * ニュースお知らせの既読フラグを登録する
	 * @param context コンテキスト
	 * @param pkTrnNewsRead 既読フラグを更新するニュースお知らせ主キー
	 * @param lastModified ニュースお知らせIdと同時に渡された、ニュースお知らせの最終更新日時
	 * @return 0：正常終了、-1：異常終了
	 */
	public static int setRead(Context context, int pkTrnNewsRead, String lastModified) {
		// A missing context, or a lastModified that StringUtils.isEmpty reports as empty, fails
		// before the database is opened.
		if (context == null || StringUtils.isEmpty(lastModified)) {
			return -1;	// コンテキストか最終更新日時がnullの場合
		}

		MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try {
			// A SQLiteException from opening the database or from the delegate is turned into -1,
			// and the helper is closed either way.
			db = mySQLiteOpenHelper.getWritableDatabase();
			return setRead(db, pkTrnNewsRead, lastModified);
		} catch (SQLiteException e) {
			// エラーの場合は異常終了
			return -1;
		}
		finally{
			if(db!=null){
				mySQLiteOpenHelper.close();
			}
		}
	}

	/**
	 * ニュースお知らせの既読フラグを登録する
	 * @param db データベース（データベース書き込み専用）
	 * @param pkTrnNewsRead 既読フラグを更新するニュースお知らせ主キー
	 * @param lastModified ニュースお知らせIdと同時に渡された、ニュースお知らせの最終更新日時
	 * @return 0：正常終了、-1：異常終了
	 */
	public static int setRead(SQLiteDatabase db, int pkTrnNewsRead, String lastModified) {
		int nReturn = -1;	// 異常終了
		if (db == null || StringUtils.isEmpty(lastModified)) {
			return nReturn;	// データベースか最終更新日時がnullの場合
		}

		try {
			ContentValues values = new ContentValues();
			values.put(PK_TRN_NEWS_READ, pkTrnNewsRead);
			values.put(LAST_MODIFIED, lastModified);
			// CONFLICT_REPLACE deletes any row that clashes on a unique key and inserts the new
			// one, so marking the same id again overwrites its last_modified instead of failing.
			long nId = db.insertWithOnConflict(TrnNewsRead.TABLE_NAME, null,
					values, SQLiteDatabase.CONFLICT_REPLACE);
			// A -1 from the insert means no row was written.
			if (nId != -1) {
				nReturn = 0;	// 正常終了
			}
			return nReturn;
		} catch (SQLiteException e) {
			return nReturn;
		}
	}
}
