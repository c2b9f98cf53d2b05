/*
 * Static helpers that read and write the mst_gakkai SQLite table through MySQLiteOpenHelper.
 * Methods taking a Context create their own helper, open the database, run one query or update,
 * and close the cursor and helper in finally; the overloads taking a SQLiteDatabase use the
 * caller's open database and leave closing to the caller. Most methods deal with each row's
 * password and its password_entered flag, where the code writes and compares PASSWORD_NOT_PASSED
 * (0) and PASSWORD_PASSED (1). The name lookups skip rows whose gakkai_name is a dash. Many
 * failures come back as -1, null, false or "", but several methods let exceptions reach the
 * caller.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.IdNamePassListDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class Gakkai {
    /**
     * Table and column names used in the queries below; display_order is public so other code can
     * refer to that column by the same constant.
     */
    private static final String MST_GAKKAI =                   "mst_gakkai";
    private static final String PK_MST_GAKKAI =              "pk_mst_gakkai";
    private static final String PASSWORD =                         "password";
    public  static final String DISPLAY_ORDER_I =           "display_order";
	/**
	 * The code stores and compares PASSWORD_NOT_PASSED or PASSWORD_PASSED in this column.
	 */
	private static final String PASSWORD_ENTERED =         "password_entered";
	/**
	 * Holds a comma-separated list of integers, which getGakkaiPasswords splits and parses, and
	 * getPasswordAndShozoku returns as raw text.
	 */
	private static final String SHOZOKU_GAKKAI =		   "shozoku_gakkai";
	
    public static final int PASSWORD_NOT_PASSED = 0;
    public static final int PASSWORD_PASSED = 1;
    
	/**
	 * Key used by isPassedPasswordSingleGakkai when it checks one row's flag.
	 */
	public static final int SINGLE_GAKKAI_PK_MST_GAKKAI = 1;
	
	/**
	 * Returns a column name for ordering rows: display_order when
	 * EventUtils.isSortByDisplayOrder21 says so, otherwise the primary key column.
	 */
	public static String getSortColumnName(Context context) {
  		
		if(EventUtils.isSortByDisplayOrder21(context)) {
			return DISPLAY_ORDER_I;
		}
		else {
			return PK_MST_GAKKAI;
		}
    }

    public static String getTableName() {
    	return MST_GAKKAI;
    }
    
    /**
     * 登録済み学会の最小pk_mst_gakkaiを取得する。
     * @param context
     * @return　登録済み学会の最小pk_mst_gakkai、取得失敗/未登録の場合-1 
     */
    public static int getMinPkMstGakkai(Context context) {
    	// The query orders by pk_mst_gakkai ascending, so the first row holds the smallest key.
    	SQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();

			cur = db.query(Gakkai.getTableName(), new String[]{PK_MST_GAKKAI},
					null, null, null, null, PK_MST_GAKKAI);
			// The loop body returns, so it runs at most once and acts as an if; on an empty table
			// moveToFirst is false and -1 is returned.
			while (cur.moveToFirst()) {
				return cur.getInt(0);
			}
			return -1;
		} catch (SQLiteException e) {
			return -1;
		} finally {
			//カーソルクローズ
			if (cur != null) {
				cur.close();
			}
			//DBクローズ
			if (db != null) {
				helper.close();
			}
		}
	}
    
    /**
     * 最小pk_mst_gakkaiの学会のパスワードとpassword_enteredを取得する。
     * @param context
     * @return　最小pk_mst_gakkaiの学会のパスワードとpassword_entered。ただし、存在しない場合はnullを返す。
     */
    public static Tuple2<String, Integer> getMinPassword(Context context) {
    	// Uses the same ascending key order as getMinPkMstGakkai, so the pair comes from the row
    	// with the smallest key; the password may be null and is returned as read.
    	SQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			cur = db.query(Gakkai.getTableName(), new String[]{PASSWORD, PASSWORD_ENTERED},
					null, null, null, null, PK_MST_GAKKAI);
			while (cur.moveToFirst()) {
				return Tuple2.of(cur.getString(0), cur.getInt(1));
			}
			return null;
		} catch (SQLiteException e) {
			return null;
		} finally {
			//カーソルクローズ
			if (cur != null) {
				cur.close();
			}
			//DBクローズ
			if (db != null) {
				helper.close();
			}
		}
	}

	/**
	 * Writes passTuple.first as password and passTuple.second as password_entered into each row
	 * whose current password StringUtils.isEmpty reports empty, and returns how many rows changed,
	 * or -1 when a SQLiteException occurs. Example: with pk 1 holding "abc" and pk 2 and 3
	 * reported empty, two single-row updates run and the result is 2.
	 */
	public static int setPasswordToEmpty(Context context, Tuple2<String, Integer> passTuple) {
    	SQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		Cursor cur = null;
		SQLiteDatabase db = null;
        int updateCountAll = -1;
		try {
			db = helper.getWritableDatabase();

			cur = db.query(Gakkai.getTableName(), new String[]{PK_MST_GAKKAI, PASSWORD},
					null, null, null, null, PK_MST_GAKKAI);

			// 値登録userPassword
			ContentValues cvUserPass = new ContentValues();

			// The same ContentValues is reused for every matching row, so all of them receive the
			// identical password and flag.
			cvUserPass.put(PASSWORD, passTuple.first);
            cvUserPass.put(PASSWORD_ENTERED, passTuple.second);

            int updateCount = 0;
			while (cur.moveToNext()) {
                String courrentPass = cur.getString(1);
                boolean isEmpty = StringUtils.isEmpty(courrentPass);
                // パスワードが空の学会のみ上書きする
                if(isEmpty) {
                    // Filtering on the key read from the current cursor row makes each update
                    // touch only that row.
                    String whereClause = PK_MST_GAKKAI + "=?";
                    String[] whereArgs = new String[]{Integer.toString(cur.getInt(0))};
                    int result = db.update(getTableName(), cvUserPass, whereClause, whereArgs);
                    updateCount += result;
                }
			}

            // The count starts at zero and only grows by update results, so after a normal pass
            // the method returns the number of changed rows, which is 0 when no row had an empty
            // password.
            if(updateCount >= 0) {
                // 成功
                updateCountAll = updateCount;
            }

		} catch (SQLiteException e) {
			// 失敗
			return -1;
		} finally {
			// DB Close
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				helper.close();
			}
		}
		return updateCountAll;
	}
	
    /**
     * 引数の pk_mst_gakkai を持つ学会があるかを判定する。
     * @param context
     * @param pk_mst_gakkai
     * @return　引数の pk_mst_gakkai を持つ学会が存在するならtrue
     */
	public static boolean isExistPkMstGakkai(Context context, int pk_mst_gakkai) {

		// Reads every key in ascending order and compares each to the argument, returning true at
		// the first match; no match or a SQLiteException gives false.
		SQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		Cursor cur = null;
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();

			cur = db.query(Gakkai.getTableName(), new String[]{PK_MST_GAKKAI},
					null, null, null, null, PK_MST_GAKKAI);
			while (cur.moveToNext()) {
				if(cur.getInt(0) == pk_mst_gakkai){
					return true;
				}
			}
			
		} catch (SQLiteException e) {
		} finally {
			/* カーソルのクローズ */
			if (null != cur) {
				cur.close();
			}
			/* データベースのクローズ */
			if (null != db) {
				helper.close();
			}
		}
		return false;
	}

    /**
     * display_order列を初期化する
     * @param db
     */
    public static void initDisplayOrder(SQLiteDatabase db) {
        // Passing a null where clause updates every row, so all display_order values become 0; the
        // caller owns the database and closes it.
        ContentValues values = new ContentValues(1);
        values.put(DISPLAY_ORDER_I, 0);
        db.update(getTableName(), values , null, null);
    }

    /**
     * 学会が複数あるか判定する
     * @param context
     * @return true...学会が複数登録されている場合、false...以外
     */
    public static boolean isMultiGakkai(Context context){
        // Opens its own database and delegates to the SQLiteDatabase overload; a SQLiteException
        // while opening gives false.
        SQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            return (isMultiGakkai(db));
        } catch (SQLiteException e) {
            return false;
        }finally{
            if(db != null){
                dbHelper.close();
            }
        }
    }

    /**
     * 学会が複数あるか判定する
     * @param db
     * @return true...学会が複数登録されている場合、false...以外
     */
    public static boolean isMultiGakkai(SQLiteDatabase db){
        Cursor cur = null;
        boolean isMulti = false;
        try {
            // COUNT(*) yields exactly one row, so moveToFirst succeeds; zero or one row gives
            // false, two or more give true, and any exception also gives false.
            cur = db.rawQuery("SELECT COUNT(*) FROM mst_gakkai", null);
            if (cur.moveToFirst()) {
                if(cur.getInt(0) > 1){
                    isMulti = true;
                }
            }
            return isMulti;
        } catch (Exception e) {
            return false;
        } finally {
            if(cur != null){
                cur.close();
            }
        }
    }

    /**
     * 最小pk_mst_gakkaiの学会名を取得します。
     * @param context
     * @return	学会名 取得できなかった場合、空文字列を返却
     */
    public static String getFirstGakkaiName(Context context){
        // Looks up the name of the row with the smallest key; when getMinPkMstGakkai returns -1,
        // that -1 is used as the key for the name query.
        return getGakkaiName(context, getMinPkMstGakkai(context));
    }

    /**
     * Names equal to the half-width dash or its full-width form are treated as no name; both name
     * queries exclude them in SQL.
     */
    private static final String GAKKAI_INVALID = "-";
    private static final String GAKKAI_INVALID_ZENKAKU = "\uff0d";
    
    /**
     * 学会名を取得します。
     * @param context
     * @return	学会名 取得できなかった場合、空文字列を返却
     */
    public static String getGakkaiName(Context context, int pk_mst_gakkai){
        // Matches the key and excludes dash names in one query, so a missing row, a dash name or a
        // SQLiteException all give "".
        String gakkaiName = "";
        SQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = dbHelper.getReadableDatabase();

            String selectCondition = PK_MST_GAKKAI + "=?" + " AND " +
                    "gakkai_name" + " NOT IN ('" + GAKKAI_INVALID + "', '" + GAKKAI_INVALID_ZENKAKU + "')";

            String[] whereArgs = {Integer.toString(pk_mst_gakkai)};

            // 指定学会の学会名を取得
            cur = db.query(Gakkai.MST_GAKKAI, new String[]{"gakkai_name"},
                    selectCondition, whereArgs, null, null, null);

            // The loop body returns, so at most the first matching row is read.
            while (cur.moveToFirst()) {
                gakkaiName = cur.getString(0);

                return gakkaiName;
            }
        } catch (SQLiteException e) {
            gakkaiName = "";
        } finally {
            if(cur != null){
                cur.close();
            }
            if(db != null){
                dbHelper.close();
            }
        }
        return gakkaiName;
    }

    /**
     * 当該演題の学会のpkと学会名を返却します
     * @param pk_trn_endai
     * @return 学会のpkと学会名 見つからない場合、null
     */
    public static IdNameDto getGakkaiNameFromEndai(Context context, int pk_trn_endai) {
        // Opens its own database and delegates; a SQLiteException gives null.
        SQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            return getGakkaiNameFromEndai(db, pk_trn_endai);
        } catch (SQLiteException e) {
            return null;
        } finally {
            if (db != null) {
                helper.close();
            }
        }
    }

    public static IdNameDto getGakkaiNameFromEndai(SQLiteDatabase db, int pk_trn_endai) {
        Cursor cur = null;
        try {
            // Walks from the trn_endai row through its fk_trn_session to the trn_session row, then
            // through fk_mst_gakkai to the mst_gakkai row; a row with a dash name is filtered out,
            // so null comes back as if nothing matched.
            String sql = "SELECT pk_mst_gakkai, gakkai_name" +
                    " FROM mst_gakkai" +
                    " INNER JOIN trn_session ON pk_mst_gakkai=fk_mst_gakkai" +
                    " INNER JOIN trn_endai ON pk_trn_session=fk_trn_session" +
                    " WHERE pk_trn_endai=?" + " AND " +
                    "gakkai_name" + " NOT IN ('" + GAKKAI_INVALID + "', '" + GAKKAI_INVALID_ZENKAKU + "')";

            String[] args = {Integer.toString(pk_trn_endai)};
            cur = db.rawQuery(sql, args);

            // Only the first joined row is used; exceptions are not caught here and reach the
            // caller after the cursor is closed.
            if (cur.moveToFirst()) {
                return new IdNameDto(cur.getInt(0), cur.getString(1));
            }
            return null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * 全学会のパスワード、所属学会を取得します
     * @param context
     * @return　IDとパスワート、所属学会の値オブジェクトを表すSparseArray
     */
	public static SparseArray<IdNamePassListDto> getGakkaiPasswords(Context context) {
        // Builds one entry per row keyed by pk_mst_gakkai, with a null password stored as "". The
        // query has no ORDER BY, and exceptions, including SQLiteException, are not caught; they
        // leave the method after finally closes the cursor and database.
        SparseArray<IdNamePassListDto> items = new SparseArray<IdNamePassListDto>();

        SQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = dbHelper.getReadableDatabase();
            // 全学会のパスワードを取得
            cur = db.query(Gakkai.getTableName(),
                    new String[]{PK_MST_GAKKAI, "gakkai_name", PASSWORD, SHOZOKU_GAKKAI},
                    null, null, null, null, null);
            while (cur.moveToNext()) {
                int pk = cur.getInt(0);
                String shozoku_gakkai_str = cur.getString(3);
                String password = cur.getString(2);
                if (password == null) {
                    password = "";
                }

                // item.shozoku_gakkaiに値が格納されている場合(例：100,200..)、String型を配列に変換し、Item型に設定
                if (shozoku_gakkai_str != null && !"".equals(shozoku_gakkai_str)) {
                    // Example: "100,200" splits into "100" and "200" and becomes {100, 200}; a
                    // piece that is not a plain integer, such as " 200", makes Integer.parseInt
                    // throw NumberFormatException.
                    String split_array[] = shozoku_gakkai_str.split( "," );
                    int[] shozoku_gakkai = new int[split_array.length];
                    for(int i=0; i < split_array.length; i++)   {
                        shozoku_gakkai[i] = Integer.parseInt( split_array[i] ) ;
                    }
                    items.append(pk, new IdNamePassListDto(pk, cur.getString(1), password, shozoku_gakkai));
                }
                // item.shozoku_gakkaiがnullまたは空文字列の場合、空配列として、Item型に設定
                else {
                    // A null or empty shozoku_gakkai gives an empty array, so callers always
                    // receive a non-null array.
                    items.append(pk, new IdNamePassListDto(pk, cur.getString(1), password, new int[]{}));
                }
            }
        } finally {
            if(cur != null){
                cur.close();
            }
            if(db != null){
                dbHelper.close();
            }
        }
        return items;
    }

    /**
     * Opens its own database and delegates; a SQLiteException gives false.
     */
    public static boolean IsMatchedPassword(Context context, int pk_mst_gakkai) {
        boolean isMatch = false;

        SQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            isMatch = IsMatchedPassword(db, pk_mst_gakkai);
        } catch (SQLiteException e) {
            return false;
        } finally {
            if(db != null){
                dbHelper.close();
            }
        }
        return isMatch;
    }

    /**
     * 引数のpk_mst_gakkaiの学会がパスワード一致済み(PASSWORD_PASSED)かを返す
     * @param pk_mst_gakkai
     * @return true : 一致済み, false : 未一致、不明
     */
    public static boolean IsMatchedPassword(SQLiteDatabase db, int pk_mst_gakkai) {
        // Reads password_entered for the one key; the loop returns on its first pass, so no row
        // gives false and a row gives true only when the value equals PASSWORD_PASSED. Exceptions
        // are not caught.
        Cursor cur = null;
        boolean isMatch = false;
        try {
            String sql = PK_MST_GAKKAI + "=?";
            String[] whereArgs = {Integer.toString(pk_mst_gakkai)};
            // パスワード一致済み学会存在判定
            cur = db.query(Gakkai.MST_GAKKAI,
                    new String[]{PASSWORD_ENTERED}, sql, whereArgs, null, null, null);
            while (cur.moveToFirst()) {
                int password_entered =  cur.getInt(0);
                if(password_entered == PASSWORD_PASSED){
                    isMatch = true;
                }
                return isMatch;
            }
        } finally {
            if(cur != null){
                cur.close();
            }

        }
        return isMatch;
    }
    
    /**
     * 指定の pk_mst_gakkai の password_entered にOKの値をセットします
     * @param context
     * @param pk_mst_gakkai
     */
    public static void makeGakkaiPassOK(Context context, int pk_mst_gakkai) {
    	// Sets password_entered to PASSWORD_PASSED on the row with the given key; a key with no
    	// row changes nothing, and a SQLiteException is swallowed, so the caller gets no result
    	// either way.
    	SQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			
            StringBuilder sbWhere = new StringBuilder();
            sbWhere.append(PK_MST_GAKKAI).append("=?");
			
            String whereClause = sbWhere.toString();

            String[] whereArgs = {Integer.toString(pk_mst_gakkai)};
            
            // 値登録userPassword
            ContentValues cvUserPass = new ContentValues();
            cvUserPass.put(PASSWORD_ENTERED, PASSWORD_PASSED);
            
            
			db.update(getTableName(), cvUserPass, whereClause , whereArgs);
			
		} catch (SQLiteException e) {
			// 失敗
		} finally {
			if (db != null) {
				helper.close();
			}
		}
    }
    
    /**
     * Checks whether the row with key SINGLE_GAKKAI_PK_MST_GAKKAI has PASSWORD_PASSED.
     */
    public static boolean isPassedPasswordSingleGakkai(Context context) {
        return IsMatchedPassword(context, SINGLE_GAKKAI_PK_MST_GAKKAI);
    }
    
	/**
	 * Columns read by getPasswordEntereds; they are also the keys of each map it returns.
	 */
	private static final String[] COPY_COL_NAMES = {PK_MST_GAKKAI, PASSWORD_ENTERED};
    /**
     * 列名に対しkeyとvalueを登録したMapをListに詰めて返却します。
     * パスワードOKを持ち回すのに使用
     * @param db
     * @return null if error. else List<HashMap<>> instance
     */
    public static List<Map<String, Integer>> getPasswordEntereds(SQLiteDatabase db) {
        // Returns one map per row, for example rows (1, passed) and (2, not passed) give
        // [{pk_mst_gakkai=1, password_entered=1}, {pk_mst_gakkai=2, password_entered=0}]. An empty
        // table gives an empty list, while a null database or a SQLiteException gives null.
        if (db == null) {
        	return null;
        }
        List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
        Cursor cursor = null;
        try {
            cursor = db.query(MST_GAKKAI, COPY_COL_NAMES, null, null, null, null, null);
            while(cursor.moveToNext()){
            	Map<String, Integer> cols = new HashMap<String, Integer>();
            	for(String col : COPY_COL_NAMES){
                    cols.put(col, cursor.getInt(cursor.getColumnIndex(col)));
            	}
            	list.add(cols);
            }
        } catch (SQLiteException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * 一度もパスワードを通過していない学会のpkを、pk順に詰めてint[]で返します。
     * 取得できない場合は、null
     * @param context
     * @return
     */
    public static int[] getNotPassedPasswordIds(Context context){
    	
        // Selects keys whose password_entered differs from PASSWORD_PASSED, in ascending key
        // order. Under SQL rules a NULL password_entered makes the comparison NULL, so such rows
        // are not returned. No matching rows, or any exception, gives null rather than an empty
        // array.
        SQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = dbHelper.getReadableDatabase();
            
            StringBuilder selectSql = new StringBuilder();
            selectSql.append(PASSWORD_ENTERED).append("!=?");
            String wheres = selectSql.toString();
        	cur = db.query(MST_GAKKAI, 
        			new String[]{PK_MST_GAKKAI}, 
        			wheres,  new String[]{Integer.toString(PASSWORD_PASSED)}, null, null, PK_MST_GAKKAI);
        	if(cur == null || cur.getCount() == 0 ) {
        		return null;
        	}
        	// The array is sized from the cursor's count, so the loop fills every slot exactly
        	// once.
        	int[] ids = new int[cur.getCount()];
        	int i = 0;
        	while(cur.moveToNext()) {
        		ids[i++] = cur.getInt(0);
        	}
            return ids;
        }
        catch(Exception ex) {
        	return null;
        }
	  finally {
          if(cur != null){
              cur.close();
          }
          if(db != null){
              dbHelper.close();
          }
        }
    }
    /**
     * 全学会をパスワードOKにします
     * @param context
     */
    public static void setPassOKtoAll(Context context) {
        // The update has no where clause, so every row becomes PASSWORD_PASSED; any exception is
        // swallowed.
        SQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
    	try {
	        db = dbHelper.getWritableDatabase();
	        ContentValues values = new ContentValues();
	    	values.put(PASSWORD_ENTERED, PASSWORD_PASSED);
	    	//nullはWHERE文：全レコードupdate
	        db.update(MST_GAKKAI, values, null, null);
        } 
    	catch (Exception e) { 
    	}
        finally {
            if(db != null){
                dbHelper.close();
            }
        }

    }
    
    /**
     * パスワードOKな学会の、重複のないパスワードリストを取得します。
     * nullのパスワードは空文字列として返します。
     * @param db
     * @return
     */
    public static List<String> getOKPasswords(SQLiteDatabase db){
        // Returns the passwords of rows flagged PASSWORD_PASSED, with no fixed order because the
        // query has no ORDER BY; a null database or a SQLiteException gives null, and no passed
        // rows give an empty list.
        if (db == null) {
        	return null;
        }
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // distinct=true lists each stored password once. A NULL password and an empty one both
            // become "", which is added only once.
            cursor = db.query(true, getTableName(), new String[]{PASSWORD}, 
            		PASSWORD_ENTERED+"=?", new String[]{Integer.toString(PASSWORD_PASSED)}, null, null, null, null);
            while(cursor.moveToNext()){
        		String pass = cursor.getString(0);
        		if(pass == null) {
        			pass = "";
        		}
        		if(!list.contains(pass)) {
        			list.add(pass);
        		}
            }
        } catch (SQLiteException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;

    }
    
    /**
     * 指定のパスワードを保持する、未パスワードOKな学会すべてをOKにします。
     * @param context
     * @param password 学会の決定に使います。nullの場合は空文字列として扱います。
     */
    public static void setPassOKtoSamePassGakkai(Context context, String password) {
    	// A null password is turned into "", so it matches rows whose stored password is the empty
    	// string.
    	if(password == null) {
    		password = "";
    	}
        SQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
    	try {
	        db = dbHelper.getWritableDatabase();
	        setPassOKtoSamePassGakkai(db, password);
        } 
    	catch (SQLiteException e) { 
    	}
        finally {
            if(db != null){
                dbHelper.close();
            }
        }
    }
    
    /**
     * Updates through the caller's database; a null database does nothing, and exceptions are not
     * caught here.
     */
    public static void setPassOKtoSamePassGakkai(SQLiteDatabase db, String password){
        if (db == null) {
        	return;
        }
        if(password == null) {
        	password = "";
        }
        ContentValues values = new ContentValues();
    	values.put(PASSWORD_ENTERED, PASSWORD_PASSED);
        // Only rows holding this password and PASSWORD_NOT_PASSED change; a NULL stored password
        // never equals "" in SQL. Example: for "abc" with rows (1, "abc", 0), (2, "abc", 1) and
        // (3, "x", 0), only row 1 is updated.
        db.update(getTableName(), values, PASSWORD+"=? AND "+PASSWORD_ENTERED+"=?", 
        		new String[]{password, Integer.toString(PASSWORD_NOT_PASSED)});

    }
    
    /**
     * Returns {password, shozoku_gakkai} for the given key with nulls replaced by "", or null when
     * no row has that key. The loop returns on its first pass, and exceptions are not caught.
     */
    public static String[] getPasswordAndShozoku(Context context, int pk_mst_gakkai){
        SQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = dbHelper.getReadableDatabase();
            // 指定学会のパスワードと所属学会を取得
            cur = db.query(Gakkai.getTableName(),
                    new String[]{PASSWORD, SHOZOKU_GAKKAI},
                    PK_MST_GAKKAI+"=?", new String[]{Integer.toString(pk_mst_gakkai)}, null, null, null);
            while (cur.moveToFirst()) {
                String password = cur.getString(0);
                String shozokuGakkai = cur.getString(1);
                if (password == null) {
                    password = "";
                }
                if (shozokuGakkai == null) {
                    shozokuGakkai = "";
                }

                return new String[]{password, shozokuGakkai};
            }
        } finally {
            if(cur != null){
                cur.close();
            }
            if(db != null){
                dbHelper.close();
            }
        }
        return null;
    }
    
}
