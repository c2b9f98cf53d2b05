/*
 * Reads the sys_information table as a menu list. getMenuList opens a readable database, collects
 * each row's menu_name and file_name as a two-element array, and closes the cursor and then the
 * helper before returning.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

/**
 * sys_information 管理クラス
 *
 */
public class SysInformation {

	private static final String TABLE_SYS_INFORMATION = "sys_information";
	private static final String PK_SYS_INFORMATION_I = "pk_sys_information";
	private static final String MENU_NAME_S = "menu_name";
	private static final String FILE_NAME_S = "file_name";

	private static final String LOG_TAG = "eventListTest";


	public static List<String[]> getMenuList( Context context ){

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor cr = null;
		try{
			db = helper.getReadableDatabase();
    		List<String[]> result = new ArrayList<String[]>();
    		// Rows come back ordered by pk_sys_information, so the list follows key order. An
    		// empty table gives an empty list, while an SQLite error gives null.
    		cr = db.query(TABLE_SYS_INFORMATION, new String[]{ MENU_NAME_S, FILE_NAME_S}, null, null, null, null, PK_SYS_INFORMATION_I);
            while(cr.moveToNext()){
                String[] infoPairs = new String[]{ cr.getString(0), cr.getString(1)};
        		result.add( infoPairs );
            }
            return result;
		}catch(SQLiteException e){
			return null;
		} finally{
            if (cr != null) cr.close();
			if (db != null) helper.close();
		}
	}

}
