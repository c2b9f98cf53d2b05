/*
 * Static helpers read and write rows of the trn_event SQLite table, keyed by event code, through
 * the CommonDBHelper singleton. The Context-taking methods open the database themselves with
 * getReadableDB or getWritableDB and always call closeDB in a finally block once a handle was
 * obtained; the methods that take an SQLiteDatabase leave opening and closing to the caller, and
 * setEvent(Context, ...) simply wraps setEvent(SQLiteDatabase, ...) that way. Event data travels
 * in an EventItemArray whose integer slots map to columns, with slot 1 always holding the event
 * code. Failures are mostly turned into -1, 0, false or null rather than thrown; getEventList
 * instead lets SQLiteException reach its caller.
 */
package jp.co.prineza.myschedule.commondb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.prineza.myschedule.model.util.EventItemArray;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**インフォメーションアプリのトランザクションテーブル「イベント」にアクセスするためのクラス */
public class TrnEvent
{
	//============================================================================================
	//	定数
	//============================================================================================
	/**テーブル名 */
	public static final String TABLE_TRN_EVENT = "trn_event";

	/**言語区分 日本語 */
	public static final int LANGUAGE_JA = 1;
	/**言語区分 英語 */
	public static final int LANGUAGE_EN = 2;
	/**言語区分 選択されていない */
	public static final int LANGUAGE_NONE = 0;

	/**言語コード 日本語 */
	public static final String LANGUAGE_CODE_JA = "ja";
	/**言語コード 英語 */
	public static final String LANGUAGE_CODE_EN = "en";

	/**未表示 */
	public static final int NO_DISPLAYED = 0;
	/**表示済 */
	public static final int ONCE_DISPLAYED = 1;

	/** ERROR_CODE */
	private static final int ERROR_CODE = -1;

	/** EVENT_CODE_S */
	private static final String EVENT_CODE_S = "event_code";
	/** EVENT_NAME_JA_S */
	private static final String EVENT_NAME_JA_S = "event_name_ja";
	/** EVENT_NAME_EN_S */
	private static final String EVENT_NAME_EN_S = "event_name_en";
	/** APP_NAME_S */
	private static final String APP_NAME_S = "app_name";
	/** KEYWORDS_S */
	private static final String KEYWORDS_S = "keywords";
	/** START_DATE_S */
	private static final String START_DATE_S = "start_date";
	/** END_DATE_S */
	private static final String END_DATE_S = "end_date";
	/** LOGO_URL_S */
	private static final String LOGO_URL_S = "logo_url";
	/** LANGUAGE_S */
	private static final String LANGUAGE_S = "language";
	/** DB_URL_S */
	private static final String DB_URL_S = "db_url";
	/** RES_URL_S */
	private static final String RES_URL_S = "res_url";
	/** ACTIVATE_I */
	private static final String ACTIVATE_I = "activate";
	/** LAST_MODIFIED_S */
	private static final String LAST_MODIFIED_S = "last_modified";
	/** DOWNLOAD_DATETIME_S */
	private static final String DOWNLOAD_DATETIME_S = "download_datetime";
	/** INITIAL_DB_VERSION_I */
	public static final String INITIAL_DB_VERSION_I = "initial_db_version";
	/** カラム名：表示順 */
	public static final String DISPLAY_ORDER_I = "display_order";
	/** カラム名：表示済みフラグ */
	private static final String INTRODUCTION_DISPLAYED_I = "introduction_displayed";


	/** 並び替え順 */
	static final private String SORT_ORDER_STR = DISPLAY_ORDER_I + " DESC," +
												 DOWNLOAD_DATETIME_S + " DESC";
	/** カラム名：現在の選択言語 */
	private static final String CURRENT_LANGUAGE_I = "current_language";

    //============================================================================================
    //	インタフェース
    //============================================================================================
    // -------------------------------------------------------------------------------------------
	/** イベントの取得：イベント一覧を返す
	 * @param context Context
	 * @return イベントリスト
	 * @throws SQLiteException */
	public static List<EventItemArray> getEventList(Context context) throws SQLiteException
    {
		//DBHelperの取得
		CommonDBHelper dbh = CommonDBHelper.getInstance(context);

		//画面に表示するイベントを取得する
		Cursor cursor = null;
		// Stays null only if getReadableDB throws; that exception then leaves the method, so
		// callers never receive null. An empty table yields an empty list.
		List<EventItemArray> ret = null;
		SQLiteDatabase db = null;

		try
		{
			//DBの準備(取得)
			db = dbh.getReadableDB();

			//リストの生成
			ret = new ArrayList<EventItemArray>();

			//クエリの生成
			String kol[] = {
							EVENT_CODE_S,
							EVENT_NAME_JA_S,
							EVENT_NAME_EN_S,
							START_DATE_S,
							END_DATE_S,
							LOGO_URL_S
							};
			//クエリーの実行
			cursor = db.query(TABLE_TRN_EVENT,
							kol,
							null,
							null,
							null,
							null,
							SORT_ORDER_STR);

			//何番目のカラムか（最初のレコードで確定させる）
			int columnEventCode = 0;
			// All six indexes start at 0 on purpose: the check inside the loop relies on
			// columnEventCode and columnEventNameJa being equal only before the indexes are
			// resolved.
			int columnEventNameJa = 0;
			int columnEventNameEn = 0;
			int columnStartDate = 0;
			int columnEndDate = 0;
			int columnLogoUrl = 0;

			//リストの生成
			EventItemArray newEventItemArray;
			// Rows arrive ordered by SORT_ORDER_STR, highest display_order first and, on ties,
			// newest download_datetime first.
			while(cursor.moveToNext())
			{
				// True only on the first row, when both are still 0. After resolution event_code
				// sits at projection index 0 and event_name_ja at index 1, so for example 0 != 1
				// on every later row skips the lookup.
				if (columnEventCode == columnEventNameJa)
				{
					columnEventCode = cursor.getColumnIndex(EVENT_CODE_S);
					columnEventNameJa = cursor.getColumnIndex(EVENT_NAME_JA_S);
					columnEventNameEn = cursor.getColumnIndex(EVENT_NAME_EN_S);
					columnStartDate = cursor.getColumnIndex(START_DATE_S);
					columnEndDate = cursor.getColumnIndex(END_DATE_S);
					columnLogoUrl = cursor.getColumnIndex(LOGO_URL_S);
				}
				newEventItemArray = new EventItemArray();
				// Only slots 1, 2, 3, 6, 7 and 8 are filled; slots 4 and 5 (app name and keywords
				// in setEvent's mapping) are not read by this query and stay unset.
				newEventItemArray.put(1, cursor.getString(columnEventCode));				//イベントコード
				newEventItemArray.put(2, cursor.getString(columnEventNameJa));			//イベント名（日本語）
				newEventItemArray.put(3, cursor.getString(columnEventNameEn));			//イベント名（英語）
				newEventItemArray.put(6, cursor.getString(columnStartDate));				//開催期間（開始）
				newEventItemArray.put(7, cursor.getString(columnEndDate));					//開催期間（終了）
				newEventItemArray.put(8, cursor.getString(columnLogoUrl));				//トップページ背景

				ret.add(newEventItemArray);
			}
		}
		finally
		{
			//カーソルのクローズ
			if(cursor != null)
			{
				// The cursor is closed before closeDB so that no open cursor remains on the
				// connection being released.
				cursor.close();
				cursor = null;
			}
			//DBの切断
			if(db != null)
			{
				// Guarded by db so closeDB runs only when getReadableDB actually returned a
				// handle.
				dbh.closeDB();
				db = null;
			}
		}
		return ret;
	}

	// -------------------------------------------------------------------------------------------
	/**	イベントの登録
	 * 	@param context Context
	 * 	@param eventItem EventItemArray
	 * 	@return -1:失敗 or それ以外:Sqliteの行ID*/
	public static long setEvent(Context context, EventItemArray eventItem)
	{
		//変数の宣言
		long ret = ERROR_CODE;
		CommonDBHelper dbh = null;
		SQLiteDatabase db = null;

		//引数のチェック
		if(eventItem == null)
		{
			// A null item returns -1 without opening the database.
			return ret;
		}

		//DBの準備（取得）
		dbh = CommonDBHelper.getInstance(context);
		try
		{
			db = dbh.getWritableDB();
			// Delegates to the overload below. An SQLiteException from opening the database or
			// from the insert becomes -1 in the catch.
			ret = setEvent(db, eventItem);
		}
		catch (SQLiteException e)
		{
			ret = ERROR_CODE;
		}
		finally
		{
			//DBの切断
			if(db != null)
			{
				dbh.closeDB();
				db = null;
			}
		}
		return ret;
	}

	// -------------------------------------------------------------------------------------------
	/**	イベントの登録
	 * 	@param db SQLiteDatabase
	 * 	@param eventItem EventItemArray
	 * 	@return -1:失敗 or それ以外:Sqliteの行ID*/
	static public long setEvent(SQLiteDatabase db, EventItemArray eventItem)
	{
		//変数の宣言
		long ret = ERROR_CODE;
		ContentValues values = null;										//引数
		String insertTableName = null;										//登録テーブル名

		//引数のチェック
		if(eventItem == null)
		{
			return ret;
		}
		// Slot 1 is the event code and the row key; a missing or empty code returns -1 before any
		// work is done.
		String eventCode = eventItem.get(1);
		if(StringUtils.isEmpty(eventCode) == true)
		{
			return ret;
		}

		//登録カラム名
		insertTableName = TABLE_TRN_EVENT;
		// kol and eventItemData are parallel arrays of 15 entries: position i copies slot
		// eventItemData[i] into column kol[i]. For example slot 16 goes to download_datetime, slot
		// 17 to initial_db_version and slot 19 to display_order. Slots 14, 15 and 18 are never
		// written.
		String[] kol =
		{
			EVENT_NAME_JA_S,
			EVENT_NAME_EN_S,
			APP_NAME_S,
			KEYWORDS_S,
			START_DATE_S,
			END_DATE_S,
			LOGO_URL_S,
			LANGUAGE_S,
			DB_URL_S,
			RES_URL_S,
			ACTIVATE_I,
			LAST_MODIFIED_S,
			DOWNLOAD_DATETIME_S,
			INITIAL_DB_VERSION_I,
			DISPLAY_ORDER_I
		};

		//登録対象のカラムID
		int[] eventItemData =
		{
			2,
			3,
			4,
			5,
			6,
			7,
			8,
			9,
			10,
			11,
			12,
			13,
			16,
			17,
			19
		};

		//INSERT文の実行
		try
		{
			//Uriの生成
			values = new ContentValues();

			// イベントコードを挿入
			values.put(EVENT_CODE_S, eventCode);

			//イベントテーブルから必要な情報を引っ張ってくる
			String value = null;
			for (int index = 0 ; index < kol.length ; index++)
			{
				//データを取得
				value = eventItem.get(eventItemData[index]);
				//登録対象のデータが有効フラグの場合は数値で登録（値が無い場合は0）
				if(eventItemData[index] == 12)
				{
					// Slot 12 (activate) is stored as an int. An empty value gives 0, "1" gives 1,
					// and text that does not parse, such as "yes", gives 1.
					int intObj = 0;
					try
					{
						intObj = (StringUtils.isEmpty(value) == false) ? Integer.parseInt(value) : 0;
					}
					catch (NumberFormatException e)
					{
						intObj = 1;
					}
					values.put(kol[index], intObj);
				}
				else if(eventItemData[index] == 17)
				{
					//初期DBバージョン 値が無い場合は1にする
					int intObj = 1;
					try
					{
						// initial_db_version defaults to 1 both when the slot is empty and when it
						// does not parse.
						intObj = (StringUtils.isEmpty(value) == false) ? Integer.parseInt(value) : 1;
					}
					catch (NumberFormatException e)
					{
						intObj = 1;
					}
					values.put(kol[index], intObj);
				}
				else
				{
					// Every other column is stored as text, and a null slot becomes "", so this
					// path never writes SQL NULL into these columns.
					value = (value != null) ? value : "";
					values.put(kol[index], value);
				}
			}
			//DBのINSERT
			ret = db.insertWithOnConflict(insertTableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
		catch(SQLiteException e)
		{
			ret = ERROR_CODE;
		}
		// Holds the row ID from insertWithOnConflict, or -1 on error. Under CONFLICT_REPLACE, a
		// row that breaks a uniqueness constraint is deleted and then reinserted. Columns not put
		// above, such as current_language and introduction_displayed, then fall back to their
		// table defaults.
		return ret;
	}

	// -------------------------------------------------------------------------------------------
	/**	イベントの更新
	 * 	@param db SQLiteDatabase
	 * 	@param eventItem EventItemArray
	 * 	@return int:1以上の値:更新したレコード数 失敗:-1 更新したいレコードが見つからない:0*/
	static public int updateEvent(SQLiteDatabase db, EventItemArray eventItem)
	{
		//変数の宣言
		ContentValues values = null;									//更新データ
		// Same slot-to-column handling as setEvent, minus the last three columns.
		// download_datetime, initial_db_version and display_order are never changed by this
		// method, so ordering and version data survive a content update.
		int ret = ERROR_CODE;												//戻り値

		//引数のチェック
		if(eventItem == null)
		{
			return ret;
		}
		String eventCode = eventItem.get(1);
		if(StringUtils.isEmpty(eventCode) == true)
		{
			return ret;
		}

		//DBの更新
		String updateTableName = TABLE_TRN_EVENT;
		// This 12-entry pair of arrays must stay index-aligned with eventItemData below, exactly
		// as in setEvent.
		String[] kol =
		{
			EVENT_NAME_JA_S,
			EVENT_NAME_EN_S,
			APP_NAME_S,
			KEYWORDS_S,
			START_DATE_S,
			END_DATE_S,
			LOGO_URL_S,
			LANGUAGE_S,
			DB_URL_S,
			RES_URL_S,
			ACTIVATE_I,
			LAST_MODIFIED_S
		};

		//更新対象のカラムID
		int[] eventItemData =
		{
			2,
			3,
			4,
			5,
			6,
			7,
			8,
			9,
			10,
			11,
			12,
			13
		};

		try
		{
			//更新データの生成
			values = new ContentValues();
			String value = null;
			for (int index = 0 ; index < kol.length ; index++)
			{
				//データを取得
				value = eventItem.get(eventItemData[index]);
				//更新対象のデータが有効フラグの場合は数値で登録（値が無い場合は0）
				if(eventItemData[index] == 12)
				{
					int intObj = 0;
					try
					{
						// Same rule as setEvent: empty gives 0 and text that does not parse gives
						// 1.
						intObj = (StringUtils.isEmpty(value) == false) ? Integer.parseInt(value) : 0;
					}
					catch (NumberFormatException e)
					{
						intObj = 1;
					}
					values.put(kol[index], intObj);
				}
				else
				{
					value = (value != null) ? value : "";
					values.put(kol[index], value);
				}
			}

			//DBの更新
			ret = db.update(
					updateTableName,
					values,
					EVENT_CODE_S + "=?",
					new String[]{eventCode});

			// update returns the number of matched rows. 0 means no row has this event code and is
			// passed through unchanged rather than treated as an error.
			if(ret < 0)
			{
				ret = ERROR_CODE;
			}
		}
		catch(SQLiteException e)
		{
			ret = ERROR_CODE;
		}
		return ret;
	}

	// -------------------------------------------------------------------------------------------
	/**	イベントリストの並び順情報を更新する
	 * 	@param context Context
	 * 	@param eventItemList List<EventItemArray>
	 * 	@return 成功:1 失敗:-1*/
	public static int updateEventListSort(Context context, List<EventItemArray> eventItemList)
	{
		//DBの準備（取得)
		CommonDBHelper dbh = null;
		// Each list entry is updated on its own, with no surrounding transaction. If a later entry
		// fails, rows already updated keep their new display_order.
		SQLiteDatabase db = null;
		dbh = CommonDBHelper.getInstance(context);

		//表示順情報を更新
		try
		{
			String updateTableName = TABLE_TRN_EVENT;
			db = dbh.getWritableDB();

			// A null list throws NullPointerException from the for-each. That is not caught here,
			// though finally still closes the database.
			for(EventItemArray items : eventItemList)
			{
				//イベントコードの取得
				String eventCode = items.get(1);
				if(StringUtils.isEmpty(eventCode) == true)
				{
					// Early returns inside the try still run the finally, so the database is
					// closed on these paths too.
					return ERROR_CODE;
				}
				//表示順情報の取得
				String displayOrder = items.get(19);
				// Only null is rejected here. An empty or non-numeric string reaches
				// Integer.parseInt, whose NumberFormatException is not an SQLiteException and so
				// propagates to the caller.
				if(displayOrder == null)
				{
					return ERROR_CODE;
				}

				//表示順情報の生成
				ContentValues values = new ContentValues();
				values.put(DISPLAY_ORDER_I, Integer.parseInt(displayOrder));

				//DBの更新(DBがNULLの場合は例外へ飛ぶ）
				int ret = db.update(
									updateTableName,
									values,
									EVENT_CODE_S + "=?",
									new String[]{eventCode});
				// A count of 0, meaning an unknown event code, is not treated as failure; only a
				// negative count aborts.
				if(ret < 0)
				{
					return ERROR_CODE;
				}
			}
		}
		catch(SQLiteException e)
		{
			return ERROR_CODE;
		}
		finally
		{
			//DBの切断
			if(db != null)
			{
				dbh.closeDB();
				db = null;
			}
		}
		// Reached only after every entry was written, so 1 signals that the whole list succeeded.
		return 1;
	}

	// -------------------------------------------------------------------------------------------
	/**イベントの最終更新日を取得
	 * @param db SQLiteDatabase
	 * @param eventCode イベントコード
	 * @return 成功：最終更新日/失敗：null*/
	public static String getEventLastModified(SQLiteDatabase db, String eventCode)
	{
		//引数のチェック
		if(StringUtils.isEmpty(eventCode) == true)
		{
			// The caller owns db; this method closes only its own cursor.
			return null;
		}

		//変数の宣言
		String lastModified = null;
		Cursor cursor = null;

		//イベントコードから最終更新日を取得する
		try
		{
			//取得カラムの確定
			String[] kol = { LAST_MODIFIED_S };
			cursor = db.query(
								TABLE_TRN_EVENT,
								kol,
								EVENT_CODE_S + "=?",
								new String[]{eventCode},
								null,
								null,
								null
								);
			//最終更新日の取得
			if(cursor.moveToFirst())
			{
				// Column 0 is last_modified, the only projected column. With no matching row
				// lastModified stays null, the same result as a query failure.
				lastModified = cursor.getString(0);
			}
		}
		catch (SQLiteException e)
		{
			lastModified = null;
		}
		finally
		{
			//Cursorのクローズ
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		return lastModified;
	}

	// -------------------------------------------------------------------------------------------
	/**イベントコードの存在確認
	 * @param context Context
	 * @param eventCode イベントコード
	 * @return boolean:	true:存在する false:存在しない*/
	public static boolean containsEventCode(Context context, String eventCode)
	{
		//DBの準備（取得）
		CommonDBHelper dbh = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		boolean key = false;
		Cursor cursor = null;

		//DBからSelect文でイベントコードの存在を確認する
		try
		{
			//SQLの実行
			db = dbh.getReadableDB();
			// COUNT(*) always returns exactly one row, so moveToFirst succeeds whenever the query
			// runs. A count of 0 means the code is absent. Unlike the other lookups, eventCode is
			// not checked for emptiness first.
			cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_TRN_EVENT + " WHERE " +
											  EVENT_CODE_S + "=?", new String[]{eventCode});

			//データが見つかれば、イベントコードが存在するという判断をする
			if(cursor.moveToFirst())
			{
				// Any count above zero counts as present, so a code stored on several rows still
				// yields true.
				key = (cursor.getInt(0) > 0) ? true : false;
			}
		}
		catch(SQLiteException e)
		{
			key = false;
		}
		finally
		{
			//リソースの開放
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			if(db != null)
			{
				dbh.closeDB();
				db = null;
			}
		}
		return key;
	}

	// -------------------------------------------------------------------------------------------
	/**イベントの削除
	 * @param db SQLiteDatabase
	 * @param eventCode イベントコード
	 * @return int:1以上の値:削除したレコード数 削除したいレコードが見つからない:0*/
	public  static int delete(SQLiteDatabase db, String eventCode)
	{
		//DBからイベントを削除する
		return(StringUtils.isEmpty(eventCode) == true) ? 0 :
			db.delete(TABLE_TRN_EVENT, EVENT_CODE_S + "=?", new String[]{eventCode});
	}

	// -------------------------------------------------------------------------------------------
	/**アプリ名の取得
	 * @param context Context
	 * @param eventCode イベントコード
	 * @return 成功:アプリ名 失敗:null*/
	public  static String getAppName(Context context, String eventCode)
	{
		//引数チェック
		if(StringUtils.isEmpty(eventCode) == true)
		{
			// An empty code returns null without opening the database, the same value callers get
			// when no row matches.
			return null;
		}

		//DBの準備（取得）
		CommonDBHelper dbh = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		//変数の宣言
		String appName = null;
		Cursor cursor = null;
		//イベントコードからアプリ名を取得
		try
		{
			//イベントコードからアプリ名を取得するためのクエリーの実行
			db = dbh.getReadableDB();
			String[] kol = {APP_NAME_S};
			cursor = db.query(
							TABLE_TRN_EVENT,
							kol,
							EVENT_CODE_S + "=?",
							new String[]{eventCode},
							null,
							null,
							null);
			//最初のレコードを取得する
			if(cursor.moveToFirst())
			{
				//アプリ名を取得
				appName = cursor.getString(0);
			}
		}
		catch(SQLiteException e)
		{
			appName = null;
		}
		finally
		{
			//カーソルのクローズ
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			//DBの開放
			if(db != null)
			{
				dbh.closeDB();
				db = null;
			}
		}
		return appName;
	}

	//--------------------------------------------------------------------------------------------
	 /** 現在の選択言語を設定する
	  * @param context Context
	  * @param eventCode 選択を変更するイベントのイベントコード
	  * @param language 選択した言語コード LANGUAGE_EN or LANGUAGE_JA のどちらか
	  * @return -1:失敗 1以上:更新した行数 0:更新対象なし(引数不正？) */
	static public int setCurrentLanguage(Context context, String eventCode, int language)
	{
		// イベントコードのチェック
		if (StringUtils.isEmpty(eventCode))
		{
			// Both argument checks return -1, so callers cannot tell a bad code from a bad
			// language value.
			return ERROR_CODE;
		}
		// 言語コードのチェック
		// EN or JA以外の入力値がないかチェック
		if (language != LANGUAGE_EN
			&& language != LANGUAGE_JA)
		{
			// Only LANGUAGE_EN (2) and LANGUAGE_JA (1) may be stored; LANGUAGE_NONE (0) is
			// rejected as well.
			return -1;
		}

		//DBの準備（取得）
		CommonDBHelper dbh = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		int ret = ERROR_CODE;

		try
		{
			//DBの準備(取得)
			db = dbh.getWritableDB();

			// 更新データの準備
			ContentValues values = new ContentValues();
			// The numeric code goes into current_language. This is a different column from
			// language, the text column that setEvent fills and getLanguage reads.
			values.put(CURRENT_LANGUAGE_I, language);

			// DBの更新
			ret = db.update(TABLE_TRN_EVENT,
				       		values,
				       		EVENT_CODE_S + "=?",
				       		new String[]{eventCode});
			// A return of 0 means no row has this event code and is passed through as is.
			if(ret < 0)
			{
				ret = ERROR_CODE;
			}
		}
		catch (SQLiteException e)
		{
			ret = ERROR_CODE;
		}
		finally
		{
			if (db != null)
			{
				dbh.closeDB();
				db = null;
			}
		}
		return ret;
	}
	//--------------------------------------------------------------------------------------------
	 /** 現在の選択言語を取得する
	  * @param context Context
	  * @param eventCode 現在の選択言語を取得するイベントのイベントコード
	  * @return int:現在の選択言語 取得失敗:-1*/
	static public int getCurrentLanguage(Context context, String eventCode)
	{
		// イベントコードのチェック
		if (StringUtils.isEmpty(eventCode))
		{
			return ERROR_CODE;
		}
		// Stays -1 when no row matches, so a missing event and a query error give the same result.
		int ret = ERROR_CODE;
		//DBの準備（取得）
		CommonDBHelper dbh = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		//イベントコードから言語コードを取得
		try
		{
			//クエリーの実行
			db = dbh.getReadableDB();
			String[] kol = {CURRENT_LANGUAGE_I};
			cursor = db.query(
							TABLE_TRN_EVENT,
							kol,
							EVENT_CODE_S + "=?",
							new String[]{eventCode},
							null,
							null,
							null
							);
			//最初のレコードを取得する
			if(cursor.moveToFirst())
			{
				// 言語コードを取得
				ret = cursor.getInt(0);
			}
		}
		catch(SQLiteException e)
		{
			ret = ERROR_CODE;
		}
		finally
		{
			//カーソルのクローズ
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			//DBの開放
			if(db != null)
			{
				dbh.closeDB();
				db = null;
			}
		}
		return ret;
	}
	//--------------------------------------------------------------------------------------------
	/**選択された言語の2文字コードを取得する
	 * @param context Context
	 * @param eventCode 選択された言語を取得するイベントのイベントコード
	 * @return 成功:言語の2文字コード 失敗:null*/
	static public String getLanguage(Context context, String eventCode)
	{
		//引数のチェック
		if(StringUtils.isEmpty(eventCode) == true)
		{
			return null;
		}
		//DBの代入（取得)
		CommonDBHelper dbh = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String language = null;

		try
		{
			//DBの準備（取得)
			db = dbh.getReadableDB();

			// 取得カラムの確定
			String[] kol = {LANGUAGE_S};
			// Reads the text language column filled from slot 9 in setEvent, not the numeric
			// current_language.
			cursor = db.query(TABLE_TRN_EVENT,
			                  kol,
			                  EVENT_CODE_S + "=?",
			                  new String[]{eventCode},
			                  null,
			                  null,
			                  null);
			//最初のレコードを取得する
			if(cursor.moveToFirst())
			{
				//選択した言語のコードを取得
				language = cursor.getString(0);
			}
		}
		catch(SQLiteException e)
		{
			language = null;
		}
		finally
		{
			//カーソルのクローズ
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			//DBの切断
			if(db != null)
			{
				dbh.closeDB();
				db = null;
			}
		}
		return language;
	}
	//--------------------------------------------------------------------------------------------
	/**表示済みフラグを取得する
	 * @param context Context
	 * @param eventCode 表示済みフラグを取得するイベントのイベントコード
	 * @return 表示済みフラグ（0：未表示/1：表示済、レコードが無い場合は0）失敗：-1*/
	public static int getIntroductionDisplayed(Context context, String eventCode)
	{
		//引数チェック
		if(StringUtils.isEmpty(eventCode) == true)
		{
			return ERROR_CODE;
		}

		//DBの取得
		CommonDBHelper dbh = CommonDBHelper.getInstance(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int ret = ERROR_CODE;

        try
        {
			//DBの準備（取得)
			db = dbh.getReadableDB();

			//クエリーの実行
			String[] kol = {INTRODUCTION_DISPLAYED_I};
			// Set to NO_DISPLAYED before the query, so a missing row yields 0 rather than -1; only
			// a query error gives -1.
			ret = NO_DISPLAYED;
			cursor = db.query(
							TABLE_TRN_EVENT,
							kol,
							EVENT_CODE_S + "=?",
							new String[]{eventCode},
							null,
							null,
							null
							);
			//最初のレコードを取得する
			if(cursor.moveToFirst())
			{
				//表示済みフラグの取得
				ret = cursor.getInt(0);
			}
        }
		catch(SQLiteException e)
		{
			ret = ERROR_CODE;
		}
		finally
		{
			//カーソルのクローズ
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			//DBの開放
			if(db != null)
			{
				dbh.closeDB();
				db = null;
			}
		}
		return ret;
	}
	//--------------------------------------------------------------------------------------------
	/**表示済フラグを更新する
	 * @param context Context
	 * @param eventCode 表示済フラグを更新するイベントのイベントコード
	 * @param introductionDisplayed 表示済フラグの更新に使う値（0：未表示/1：表示済）
	 * @return 成功:更新したレコード数 失敗:-1*/
	public static int setIntroductionDisplayed(Context context, String eventCode, int introductionDisplayed)
	{
		//イベントコードのチェック
		if (StringUtils.isEmpty(eventCode))
		{
			return ERROR_CODE;
		}
		//表示済みフラグのチェック
		if (introductionDisplayed != NO_DISPLAYED
			&& introductionDisplayed != ONCE_DISPLAYED)
		{
			// Only NO_DISPLAYED (0) and ONCE_DISPLAYED (1) may be written; any other value returns
			// -1 without opening the database.
			return ERROR_CODE;
		}

		//DBの準備（取得）
		CommonDBHelper dbh = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		int ret = ERROR_CODE;
		//レコードの更新(表示済みフラグの更新)
		try
		{
			//DBの準備（取得）
			db = dbh.getWritableDB();

			//表示済みフラグの更新
			ContentValues values = new ContentValues();
			values.put(INTRODUCTION_DISPLAYED_I, introductionDisplayed);

			//DBの更新
			ret = db.update(
					TABLE_TRN_EVENT,
					values,
					EVENT_CODE_S + "=?",
					new String[]{eventCode});
			// 0 rows updated is returned as 0 for an unknown event code, not as -1.
			if(ret < 0)
			{
				ret = ERROR_CODE;
			}
		}
		catch (SQLiteException e)
		{
			ret = ERROR_CODE;
		}
		finally
		{
			//DBの開放
			if (db != null)
			{
				dbh.closeDB();
				db = null;
			}
		}
		return ret;
	}
	//--------------------------------------------------------------------------------------------
	/**登録されたイベントの数を取得する
	 * @param context Context
	 * @return 成功:イベントの数 失敗:-1*/
	static public int getCountOfEvents(Context context)
	{
		//イベントコードの取得とイベントコード数の取得
		Set<String> eventCodeSet = getEventCodeSet(context);
		// Counts distinct event codes, because the set collapses duplicates. getRecord counts raw
		// rows instead. A null set from a failed query becomes -1.
		return (eventCodeSet != null) ? eventCodeSet.size() : ERROR_CODE;
	}

	//--------------------------------------------------------------------------------------------
	/**登録されたイベントのイベントコードのセットを取得する
	 *@param context Context
	 * @return 成功:イベントコードセット 失敗:null*/
	static public Set<String> getEventCodeSet(Context context)
	{
		//DBからイベントコードを取得する
		CommonDBHelper dbh = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Set<String> eventCodeSet = null;

		try
		{
			//DBの準備（取得）
			db = dbh.getReadableDB();

			//イベントコードをイベントテーブルから取得する
			String[] kol = {EVENT_CODE_S};
			cursor = db.query(
							TABLE_TRN_EVENT,
							kol,
							null,
							null,
							null,
							null,
							null);
			// The set is created only after the query succeeds, so the catch can signal failure by
			// leaving it null.
			eventCodeSet = new HashSet<String>();

			//イベントコードをセットに格納する
			while(cursor.moveToNext())
			{
				// A null event_code adds null to the HashSet, which allows a single null element.
				eventCodeSet.add(cursor.getString(0));
			}
		}
		catch (SQLiteException e)
		{
			eventCodeSet = null;
		}
		finally
		{
			//カーソルのクローズ
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			//DBの切断
			if (db != null)
			{
				dbh.closeDB();
				db = null;
			}
		}
		return eventCodeSet;
	}

	// -------------------------------------------------------------------------------------------
	/**初期DBバージョンの取得
	 * @param context Context
	 * @param eventCode イベントコード
	 * @return 成功:初期DBバージョン 失敗:-1*/
	public static int getInitialDBVersion(Context context, String eventCode)
	{
		//DB代入(取得）
		CommonDBHelper dbh = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Stays -1 when no row matches. eventCode is bound as given, without an emptiness check.
		int initialDbVersion = ERROR_CODE;

		//クエリーの実行
		try
		{
			//DB取得
			db = dbh.getReadableDB();

			//初期DBバージョンの取得
			String[] kol = { INITIAL_DB_VERSION_I };
			cursor = db.query(
							TABLE_TRN_EVENT,
							kol,
							EVENT_CODE_S + "=?",
							new String[]{eventCode},
							null,
							null,
							null);
			//カーソルの位置をレコードの一番最初へ移動
			if(cursor.moveToFirst())
			{
				initialDbVersion = cursor.getInt(0);
			}
		}
		catch(SQLiteException e)
		{
			initialDbVersion = ERROR_CODE;
		}
		finally
		{
	        //カーソルのクローズ
	        if(cursor != null)
	        {
	            cursor.close();
	            cursor = null;
	        }
			//DBの切断
			if(db != null)
			{
				dbh.closeDB();
				db = null;
			}
		}

		return initialDbVersion;
	}
	// -------------------------------------------------------------------------------------------
	/**初期DBバージョンの更新（現在値より大きい場合のみ）
	 * @param context Context
	 * @param eventCode イベントコード
	 * @param newDbVersion 更新したい初期データバージョン
	 * @return 成功:更新したレコード数 失敗:-1*/
	public static int updateInitialDbVersionIfSmaller(
													Context context,
													String eventCode,
													int newDbVersion)
	{
		//引数のチェック
		if(context == null || StringUtils.isEmpty(eventCode) == true)
		{
			return ERROR_CODE;
		}

		//DBの準備（取得)
		CommonDBHelper dbh = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		int ret = ERROR_CODE;

		//"update文の実行"
		try
		{
			//データの取得
			db = dbh.getWritableDB();

			//イベントテーブルの初期データバージョンを更新する
			String updateTableName = TABLE_TRN_EVENT;
			// Updates only when the stored version is lower. For example stored 3 and new 5
			// updates one row to 5, while stored 5 and new 5, or stored 7 and new 5, updates
			// nothing and returns 0.
			String where = EVENT_CODE_S + "=? AND " + INITIAL_DB_VERSION_I + "<?";

			ContentValues values = new ContentValues();
			values.put(INITIAL_DB_VERSION_I, newDbVersion);

			//DBの更新
			ret = db.update(
							updateTableName,
							values,
							where,
							new String[]{eventCode, Integer.toString(newDbVersion)});
			if(ret < 0)
			{
				ret = ERROR_CODE;
			}
		}
		catch(Exception e)
		{
			// This catch takes any Exception, not just SQLiteException, so every failure inside
			// the try becomes -1.
			ret = ERROR_CODE;
		}
		finally
		{
			if(db != null)
			{
				dbh.closeDB();
				db = null;
			}
		}

		return ret;
	}

	// -------------------------------------------------------------------------------------------
	/**イベントにおける表示順情報の最大値を取得する
	 * @param context Context
	 * @return 成功:最大値　失敗:-1*/
	public static int getMaxDisplayOrder(Context context)
	{
		//DBの準備（取得）
		CommonDBHelper dbh = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Starts at 0 and becomes -1 only when an SQLiteException is caught.
		int maxDisplayOrder = 0;

		//クエリーの実行
		try
		{
			db = dbh.getReadableDB();

			//表示順情報の最大値をイベントテーブルから取得する
			String rawQuery = "SELECT MAX(" + DISPLAY_ORDER_I + ") FROM " + TABLE_TRN_EVENT;
			// An aggregate without GROUP BY returns exactly one row even for an empty table, so
			// the else branch below is a fallback; the table's own empty case shows up as a NULL
			// value in that row.
			cursor = db.rawQuery(rawQuery, null);

			//カーソルの位置をレコードの一番初めに移動させる
			if(cursor.moveToFirst())
			{
	            maxDisplayOrder = cursor.getInt(0);
			}
			else
			{
				maxDisplayOrder = 0;
			}
		}
		catch (SQLiteException e)
		{
            // -1 is the failure marker. Callers deriving a next display order from the result need
            // to check for it first.
            maxDisplayOrder = ERROR_CODE;
		}
		finally
		{
			//カーソルとDBの廃棄
			if(cursor != null)
			{
				cursor.close();
			}
			if(db != null)
			{
				dbh.closeDB();
			}
		}
		return maxDisplayOrder;
	}

	//--------------------------------------------------------------------------------------------
	/**レコード数の取得
	 * @param context コンテキスト
	 * @return レコード数(取得失敗時は-1)*/
	public static int getRecord(Context context)
	{
		//DBへの接続
		CommonDBHelper dbh = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Starts at -1 so that a failure before getCount leaves the error value in place.
		int count = -1;

		//クエリーの実行
		try
		{
			//DB代入(取得)
			db = dbh.getReadableDB();

			//SQLの実行
			String rawQuery = "SELECT * FROM " + TABLE_TRN_EVENT;
			// SELECT * fetches every column of every row just to count them. Duplicate event codes
			// are counted separately, unlike in getCountOfEvents.
			cursor = db.rawQuery(rawQuery, null);

			//レコード数の取得
			count = cursor.getCount();
		}
		catch(SQLiteException e)
		{
			count = -1;
		}
		finally
		{
	        //カーソルのクローズ
	        if(cursor != null)
	        {
	            cursor.close();
	            cursor = null;
	        }
			//DBの切断
			if(db != null)
			{
				dbh.closeDB();
				db = null;
			}
		}
		// Returns the row count, 0 for an empty table, or -1 on failure.
		return count;
	}
}
