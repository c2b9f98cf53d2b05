/*
 * Shares one CommonDBOpenHelper across the process and counts outstanding database handles. Every
 * getReadableDB or getWritableDB call must be paired with closeDB, and release closes the open
 * helper only when that count is zero.
 */
package jp.co.prineza.myschedule.commondb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CommonDBHelper {
	private static CommonDBHelper mDBHelper = null;
	private static CommonDBOpenHelper mOpenHelper = null;
	/**
	 * Number of handles handed out and not yet closed; guarded by the class lock.
	 */
	private static int mOpenCounter;
	
	private CommonDBHelper() {
	}
	/**
	 * The context is used only when the open helper is first created; later calls reuse it.
	 */
	public static synchronized CommonDBHelper getInstance(Context context) {
		if (mOpenHelper == null) {
			mOpenHelper = new CommonDBOpenHelper (context);
		}
		if (mDBHelper == null) {
			mDBHelper = new CommonDBHelper();
			mOpenCounter = 0;
		}
		return mDBHelper;
	}	
	public static synchronized void release() {
		// While any handle is outstanding, release does nothing and the helper stays open.
		if (mOpenCounter == 0) {
			if(mOpenHelper != null) {
				mOpenHelper.close();
				mOpenHelper = null;
			}
			mDBHelper = null;
		}
	}
	public  SQLiteDatabase getReadableDB() {
		synchronized (CommonDBHelper.class) {
			try {
				mOpenCounter++;
				return mOpenHelper.getReadableDatabase();
			} catch (Exception e) {
				// A failed open undoes its increment, clamped at zero, and the exception is
				// rethrown to the caller.
				if (--mOpenCounter < 0) {	// マイナスにならないようにする
					mOpenCounter = 0;
				}
				throw e;
			}
		}
	}
	public SQLiteDatabase getWritableDB() {
		synchronized (CommonDBHelper.class) {
			 try {
					mOpenCounter++;
					return mOpenHelper.getWritableDatabase();
			} catch (Exception e) {
				if (--mOpenCounter < 0) {
					mOpenCounter = 0;
				}
				throw e;
			}
		}
	}
	public void  closeDB() {
		synchronized (CommonDBHelper.class) {
			// Clamped so an extra closeDB cannot drive the count negative and block a later
			// release.
			if (--mOpenCounter < 0) {
				mOpenCounter = 0;
			}
		}
	}	
}
