/*
 * Maps the trn_exhibitor table of exhibiting companies: column-name constants, table-wide resets,
 * delete and insert of rows, a keyword search that returns a count plus list entries, and
 * single-value lookups. getColumnArray fixes the column order. insertAll depends on that order
 * matching the table's physical order, because its INSERT names no columns, and the *_POS
 * constants are indexes into the same order. searchByKey and getCountByKeySearch build the same
 * AND-joined LIKE filter, so for the same keywords the count equals the list size. Methods taking
 * a Context open and close their own helper, while methods taking a SQLiteDatabase leave closing
 * to the caller.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * トランザクション利用展示会テーブルクラス
 */
public class TrnExhibitor
{

	/** テーブル名 */
	public static final String TABLE_NAME = "trn_exhibitor";

	/** 主キー */
	public static final String PK_TRN_EXHIBITOR_I = "pk_trn_exhibitor";

	/** 出展者名*/
	public static final String COMPANY_S = "company";

	/** 出展者（ふりがな） */
	public static final String FURIGANA_S = "furigana";

	/** ロゴURL */
	public static final String LOGO_URL_S = "logo_url";

	/** ロゴURL カラム位置 */
	public static final int LOGO_URL_POS = 3;

	/** ロゴ詳細URL */
	public static final String LOGO_DETAIL_URL_S = "logo_detail_url";

	/** ロゴ詳細URL カラム位置 */
	public static final int LOGO_DETAIL_URL_POS = 19;

	/** ウェブサイト */
	public static final String WEB_SITE_S = "web_site";

	/** 小間エリア */
	public static final String AREA_S = "area";

	/** 小間番号*/
	public static final String BOOTH_S = "booth";

	/** コンテンツ */
	public static final String CONTENTS_S = "contents";

	/** アドレス */
	public static final String CONTACT_ADDRESS_S = "contact_address";

	/** 電話番号 */
	public static final String CONTACT_TEL_S = "contact_tel";

	/** ファックス */
	public static final String CONTACT_FAX_S = "contact_fax";

	/** 展示会担当者 */
	public static final String CONTACT_NAME_S = "contact_name";

	/** メール */
	public static final String CONTACT_EMAIL_S = "contact_email";

	/** セッションNo */
	public static final String SESSION_NO_S= "session_no";

	/** ダウンロードリスト */
	public static final String DOWNLOAD_I = "download";

	/** アンケート */
	public static final String ENQUETE_I = "enquete";

	/** 公開フラグカラム */
	public static final String PUBLIC_I = "public";

	/** フラグ公開カラム カラム位置 */
	public static final int PUBLIC_COLUMN_POS = 16;

	/** サービスURL */
	public static final String SERVICE_URL_S= "service_url";

	/** 出展者新規追加フラグカラム */
	public static final String POST_I = "post";

	/** 展示会企業詳細】詳細の追加 初期値:0 */
	public static final int NO_POST = 0;

	/** 展示会企業詳細】詳細の追加 1:追加 */
	public static final int ADD_POST = 1;

	/** 公開状態 1:公開 */
	public static final int RELEASE = 1;

	/**
	 * フラグの初期化
	 * @param db SQLite関連クラス
	 */
	public static void initPublic(SQLiteDatabase db){
		// Sets the public flag to RELEASE on every row, because an update with a null where clause
		// matches the whole table.
		ContentValues values = new ContentValues();
		values.put(PUBLIC_I, RELEASE);
		db.update(TABLE_NAME, values, null, null);
	}

	/**
	 * サービスURLと展示会新規追加フラグの初期化
	 * @param db SQLite関連クラス
	 */
	public static void initServiceUrlPost(SQLiteDatabase db){
		// Clears service_url to an empty string and resets post to NO_POST on all rows in a single
		// update.
		ContentValues values = new ContentValues();
		values.put(SERVICE_URL_S, "");
		values.put(POST_I, NO_POST);
		db.update(TABLE_NAME, values, null, null);
	}

	/**
	 * 全件削除
	 * @param db データベース
	 * @throws SQLiteException
	 */
	public static void deleteAll(SQLiteDatabase db) throws SQLiteException {
		// A null where clause and null arguments remove every row.
		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * 展示会企業キーワード検索
	 * @param context コンテキスト
	 * @param keywords キーワード
	 * @return 展示会企業リスト
	 * @throws SQLiteException
	 */
	public static Tuple2<Integer, List<KeySearchListItemDto>> searchByKey(Context context,
			String[] keywords) throws SQLiteException {
		// Without keywords, the WHERE 1 filter would match every row, so this method throws
		// instead of returning the full table.
		if(keywords == null || keywords.length == 0){
			throw new SQLiteException("TrnExhibitor searchByKey() No Keywords");
		}

		MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor c = null;
		int exhibitorCount = 0;
		List<KeySearchListItemDto> exhibitorList = new ArrayList<KeySearchListItemDto>();

		try {
			db = mySQLiteOpenHelper.getReadableDatabase();
			StringBuilder sql = new StringBuilder();
			// WHERE 1 is always true, so each keyword clause can be appended with a leading AND
			// without treating the first one differently.
			sql.append("SELECT pk_trn_exhibitor, company, furigana, area, booth FROM trn_exhibitor WHERE 1");
			List<String> params = new ArrayList<String>();
			// Each keyword adds a clause with two placeholders, one for company and one for
			// furigana, so params receives the keyword twice. For example, two keywords give four
			// bound values in the order k1, k1, k2, k2. A row must contain every keyword, each in
			// either name column.
			for(String k : keywords){
				sql.append(" AND (company LIKE '%' || ? || '%' OR furigana LIKE '%' || ? || '%')");
				params.add(k);
				params.add(k);
			}
			// Sorting on UPPER(furigana) makes Latin letters compare without regard to case.
			sql.append(" ORDER BY UPPER(furigana)");

			c = db.rawQuery(sql.toString(), params.toArray(new String[]{}));
			// 取得した件数を設定
			exhibitorCount = c.getCount();

			while (c.moveToNext()) {
				// 「エリア　小間番号」の形式に変換
				StringBuilder sb = new StringBuilder();
				// Columns 3 and 4 are area and booth in the SELECT order, and they are joined with
				// a single space for display.
				sb.append(c.getString(3));
				sb.append(" ");
				sb.append(c.getString(4));
				// The arguments come from SELECT positions: 1 is company, 0 is the primary key
				// read as text, and no image URL is passed.
				KeySearchListItemDto exhibitor = new KeySearchListItemDto(true,	// 展示会企業フラグ true
						c.getString(1),
						c.getString(0),
						null,// 画像URLなし
						sb.toString()
				);
				exhibitorList.add(exhibitor);
			}
		}finally{
			if(c!=null){
				c.close();
			}
			// The helper is closed only when a database was actually obtained.
			if(db!=null){
				mySQLiteOpenHelper.close();
			}
		}
		return Tuple2.of(exhibitorCount, exhibitorList);
	}

	/**
	 * キーワード検索時件数取得
	 * @param db SQLite関連クラス（データベース読み取り専用）
	 * @param keywords キーワード配列
	 * @return 件数
	 * @throws SQLiteException
	 */
	public static int getCountByKeySearch(SQLiteDatabase db , String[] keywords) throws SQLiteException{
		// The precondition is the same as in searchByKey: an empty keyword array is rejected with
		// an exception, not answered with zero.
		if(keywords == null || keywords.length == 0){
			throw new SQLiteException("TrnExhibitor getCountByKeySearch() No Keywords");
		}
		String sql = getCountByKeySearchSql(keywords);
		// キーワードごとに company と furigana の2か所へバインドする
		List<String> params = new ArrayList<String>();
		// String.valueOf turns a null array element into the text "null", which is then searched
		// like any other keyword.
		for (String keyword : keywords){
			params.add(String.valueOf(keyword));
			params.add(String.valueOf(keyword));
		}
		Cursor cursor = null;
		int nReturnValue  = 0;

		// A query error yields 0 instead of propagating. The cursor is still closed, and db stays
		// open for the caller.
		try {
			// The SQL comes from getCountByKeySearchSql, whose placeholders pair up with params in
			// the same k1, k1, k2, k2 order used by searchByKey.
			cursor = db.rawQuery(sql, params.toArray(new String[]{}));
			if (cursor.moveToFirst()) {
				nReturnValue =  cursor.getInt(0);
			}
		} catch (SQLiteException e) {
			// エラーの場合は0件
			return 0;
		} finally{
			if (cursor !=null){
				cursor.close();
			}
		}
		return nReturnValue;
	}

	/**
	 * カラムリストを取得する
	 * @return カラム名の配列（テーブルのカラム順）
	 */
	public static String[] getColumnArray(){
		// The order matters: insertAll binds position i+1 from index i, and LOGO_URL_POS (3),
		// PUBLIC_COLUMN_POS (16) and LOGO_DETAIL_URL_POS (19) are indexes into this array.
		return new String[]{
				PK_TRN_EXHIBITOR_I,
				COMPANY_S,
				FURIGANA_S,
				LOGO_URL_S,
				WEB_SITE_S,
				AREA_S,
				BOOTH_S,
				CONTENTS_S,
				CONTACT_ADDRESS_S,
				CONTACT_TEL_S,
				CONTACT_FAX_S,
				CONTACT_NAME_S,
				CONTACT_EMAIL_S,
				SESSION_NO_S,
				DOWNLOAD_I,
				ENQUETE_I,
				PUBLIC_I,
				SERVICE_URL_S,
				POST_I,
				LOGO_DETAIL_URL_S
		};
	}
	/**
	 * 全件登録
	 * @param db データベース
	 * @param exhibitors 展示会企業リスト
	 * @return 0：正常終了、-1：異常終了
	 * @throws SQLiteException
	 */
	public static int insertAll(SQLiteDatabase db,
			List<Map<String, Object>> exhibitors) throws SQLiteException{

		int nReturn = -1;	// 異常終了

		// Null inputs return -1 without touching the database. An empty list, by contrast, inserts
		// nothing and returns 0.
		if (db == null || exhibitors == null){
			return nReturn;	// データベースか登録データがnullの場合
		}

		String[] columns = getColumnArray();

		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ");
		sb.append(TABLE_NAME);
		// No column list is given, so the 20 placeholders must line up with the table's own column
		// order.
		sb.append(" values(");
		String separator = "";
		for (int i = 0; i < columns.length; i++){
			sb.append(separator);
			sb.append("?");
			separator = ",";
		}
		sb.append(")");

		// One compiled statement is reused for every row. Each branch of the switch either binds
		// its index or returns, so no value carries over from the previous row.
		SQLiteStatement stmt = db.compileStatement(sb.toString());

		try {
			// Insertデータ作成
			for (Map<String, Object> exhibitor : exhibitors){

				//入力値チェック
				if(exhibitor == null || exhibitor.isEmpty()){
					// Null or empty maps are skipped silently and do not count as a failure.
					continue;
				}
				for (int i = 1; i <= columns.length; i++){
					switch (columns[i - 1]){
					//主キー
					case PK_TRN_EXHIBITOR_I:
						Object exhibitorId = exhibitor.get(columns[i - 1]);
						if(exhibitorId != null){
							try{
								// The key may arrive as any object, but its text form must parse
								// as a long, for example 42 or "42". A missing or unparsable key
								// stops the whole run with -1, and rows already inserted stay in
								// place.
								long exhibitorIdL = Long.parseLong(String.valueOf(exhibitorId));
								stmt.bindLong(i, exhibitorIdL);
							}catch (NumberFormatException e){
								return nReturn;
							}
						}
						else {
							return nReturn;	// 処理終了
						}
						break;

						//数値カラム（ダウンロード・アンケート・新規追加フラグ）
					case DOWNLOAD_I:
					case ENQUETE_I:
					case POST_I:
						// These flags default to 0: a null value or text such as "abc" binds 0,
						// while "1" binds 1.
						long flagValue = 0;
						Object flag = exhibitor.get(columns[i - 1]);
						if(flag != null) {
							// エラーの場合はスルーして0を入れる
							try{
								flagValue = Long.parseLong(String.valueOf(flag));
							}catch (NumberFormatException e){
								// 0のまま
							}
						}
						stmt.bindLong(i, flagValue);

						break;
						//公開フラグ
					case PUBLIC_I:
						long releaseValue = 0;
						Object publicFlag = exhibitor.get(columns[i - 1]);
						if(publicFlag != null) {
							String publicFlagStr = String.valueOf(publicFlag);
							// Unlike the other flags, the public value is also checked with
							// StringUtils.isEmpty before parsing, and any unusable value binds 0.
							if(!StringUtils.isEmpty(publicFlagStr)){
								// エラーの場合はスルーして0を入れる
								try{
									releaseValue = Long.parseLong(publicFlagStr);
								}catch (NumberFormatException e){
									// 0のまま
								}
							}
						}
						stmt.bindLong(i, releaseValue);
						break;
					default:
						// The remaining columns must hold String values; any other type throws
						// ClassCastException, which is caught below as a failure. Values that
						// StringUtils.isEmpty reports as empty are bound as "".
						String val = (String)exhibitor.get(columns[i-1]);
						if(StringUtils.isEmpty(val)){
							val = "";
						}
						stmt.bindString(i, val);
					}
				}
				// If executeInsert reports -1, processing stops and the error code is returned.
				long newId = stmt.executeInsert();
				if (newId == -1){
					return nReturn;	// 処理終了
				}
			}
			// This line is reached only after every non-skipped row has been inserted.
			nReturn = 0;	// 正常終了
		} catch (ClassCastException e) {
			return nReturn;	// 処理終了
		} finally {
			// The statement is closed on every exit, including the early returns inside the loop.
			stmt.close();
		}

		return nReturn;
	}

	/**
	 * 展示会企業件数取得
	 * @param context コンテキスト
	 * @return 件数
	 * @throws SQLiteException
	 */
	public static int getCount(Context context) throws SQLiteException {
		// Opens its own readable database and closes the helper afterwards; an empty table gives
		// 0.
		MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor c = null;
		int nCount = 0;

		try {
			db = mySQLiteOpenHelper.getReadableDatabase();
			c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
			if (c.moveToFirst()) {
				nCount = c.getInt(0);
			}
		}
		finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				mySQLiteOpenHelper.close();
			}
		}

		return nCount;
	}

	/**
	 * 展示会企業の公開フラグを取得
	 * @param db SQLiteDatabase
	 * @param pkTrnExhibitor 主キー
	 * @return 公開フラグ（エラーの場合は-1）
	 */
	public static int getPublic(SQLiteDatabase db, int pkTrnExhibitor) {
		// Looks up one exhibitor's public flag by primary key through MyDbAccess.searchInt; any
		// exception from that call becomes -1.
		String sql = "SELECT " + PUBLIC_I + " FROM " + TABLE_NAME
				+ " WHERE " + PK_TRN_EXHIBITOR_I + "=?";
		String[] whereArgs= {Integer.toString(pkTrnExhibitor)};
		try{
			return MyDbAccess.searchInt(db, sql, whereArgs);
		}catch(Exception e){
			return -1;
		}
	}

	/**
	 * キーワード検索時件数SQL文作成
	 * @param keywords キーワード配列
	 * @return SQL文（キーワードごとに2つのバインド変数を含む）
	 */
	private static String getCountByKeySearchSql(String[] keywords){
		// Appends one two-placeholder clause per keyword after the always-true WHERE 1; for
		// example, three keywords give six placeholders. Callers must supply each keyword twice,
		// in that order.
		StringBuilder sbSQL = new StringBuilder();
		sbSQL.append("SELECT COUNT(*) AS cnt FROM ");
		sbSQL.append(TABLE_NAME);
		sbSQL.append(" WHERE 1");
		for (int i = 0; i < keywords.length; i++){
			sbSQL.append(" AND (company LIKE '%' || ? || '%' OR furigana LIKE '%' || ? || '%')");
		}
		return sbSQL.toString();
	}

}
