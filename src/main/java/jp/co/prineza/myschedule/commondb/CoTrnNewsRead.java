/*
 * Records and clears read marks for news items in the shared common database. Each method borrows
 * a writable handle from CommonDBHelper, runs one operation, and releases it with closeDB in
 * finally; SQLite errors become -1.
 */
package jp.co.prineza.myschedule.commondb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.prineza.myschedule.dbaccess.TrnNewsRead;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class CoTrnNewsRead {
	
	//データベース管理テーブル
	public static final String TABLE_TRN_NEWS_READ = "trn_news_read";

	//カラム名
	public static final String PK_TRN_NEWS_READ = "pk_trn_news_read";
	public static final String LAST_MODIFIED = "last_modified";
	
	//既読日時登録
	//引数	context		context
	//		newsid 		お知らせid
	//		last_modified	お知らせ最終更新日
	public static int setRead(Context context, int newsid, String last_modified) {
		// An empty last_modified is rejected before any database handle is taken.
		if(context == null || StringUtils.isEmpty(last_modified)) {
			return -1;
		}
		CommonDBHelper dbHelper = CommonDBHelper.getInstance(context);
		SQLiteDatabase myDb = null;
		try {
			myDb = dbHelper.getWritableDB();
			return TrnNewsRead.setRead(myDb, newsid, last_modified);
		} catch(SQLiteException e) {
			return -1;
		} finally {
			// closeDB runs only when the open succeeded, because a failed open already undid its
			// own count.
			if(myDb != null) {
				dbHelper.closeDB();
			}
		}
	}
	
	//データベースデータ全削除
	//引数	context		context
	//返値		-1		データベースエラー
	//	 			0以上	削除したレコードの数
	public static int deleteAll(Context context) {
		if(context == null) {
			return -1;
		}
		CommonDBHelper dbHelper = CommonDBHelper.getInstance(context);
		SQLiteDatabase myDb = null;
		try {
			myDb = dbHelper.getWritableDB();
			// A null where clause removes every row; the return is the number deleted.
			return myDb.delete(TABLE_TRN_NEWS_READ, null, null);
		} catch(SQLiteException e) {
			return -1;
		} finally {
			if(myDb != null) {
				dbHelper.closeDB();
			}
		}
	}
}
