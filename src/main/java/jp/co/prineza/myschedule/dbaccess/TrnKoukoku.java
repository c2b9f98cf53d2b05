/*
 * Reads and writes the trn_koukoku banner table. A banner is either time-limited, with a start or
 * end value, or unlimited, with both empty; getTermKoukokuList and getNoTermKoukokuList split rows
 * along that line. getNextDisplayOrderRecord walks banners one at a time by display order,
 * starting from MIN_DISPLAY_ORDER. insertFullAdList and deleteTrnKoukokuAll write and clear the
 * whole set. Every method opens its own helper from the Context and closes it in a finally block.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.dto.AdBannersDto;
import jp.co.prineza.myschedule.dto.TrnKoukokuDto;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

/**
 * The column-name constants also serve as the keys of the map built by getNextDisplayOrderRecord.
 */
public class TrnKoukoku {

	/** テーブル名 */
	public static String TABLE_NAME = "trn_koukoku";

	/** 主キー */
	public static String PK_TRN_KOUKOKU_I = "pk_trn_koukoku";

	/** 画像カラム名 */
	public static String IMAGE_FILE_S = "image_file";

	/** URLカラム名 */
	public static String URL_S = "url";

	/** 表示順 */
	public static String DISPLAY_ORDER_I = "display_order";

	/** 掲載 開始日 */
	public static String START_DATE_S = "start_date";

	/** 掲載 終了日*/
	public static String END_DATE_S = "end_date";

	/** 最小の表示順 */
	public static final int MIN_DISPLAY_ORDER = -1;

	/**
	 * 広告企業HPからURLを取得する
	 * @param context コンテキスト
	 * @param koukokuId 広告ID
	 * @return URL
	 * @throws SQLiteException
	 */
	public static String getUrl(Context context, int koukokuId) throws SQLiteException{
		// Returns the url of the banner with the given key, or null when no row matches.
		MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor c = null;
		String url = null;
		try {
			db = mySQLiteOpenHelper.getReadableDatabase();
			String[] columns = {URL_S};
			String selectionCondition = PK_TRN_KOUKOKU_I + "=?";
			String[] selectionArgs = {Integer.toString(koukokuId)};
			c = db.query(TABLE_NAME,
					columns, selectionCondition, selectionArgs, null, null, null);
			if (c.moveToFirst()) {
				url = c.getString(0);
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
		return url;
	}

	/**
	 * 広告デバナーイメージ詳細を取得する
	 *
	 * @param context コンテキスト
	 * @param prevDisplayOrder 表示順の最小値（指定しない場合は最初のデータを返す）
	 * @return イメージ詳細のマップ <br>
	 * イメージ詳細が取得できない場合は、nullを返す
	 * @throws SQLiteException
	 */
	public static Map<String, Object> getNextDisplayOrderRecord(
			Context context, int prevDisplayOrder) throws SQLiteException {
		MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor c = null;
		Map<String, Object> ret = null;
		try {
			db = mySQLiteOpenHelper.getReadableDatabase();
			String[] columns = { PK_TRN_KOUKOKU_I,	// 0
					IMAGE_FILE_S,		// 1
					URL_S,					// 2
					DISPLAY_ORDER_I 	// 3
				};
			String selectionCondition = null;
			String[] selectionArgs = null;
			// MIN_DISPLAY_ORDER means start from the beginning: no filter is applied, and the row
			// with the lowest display_order is returned. Any other value returns the first row
			// whose display_order is strictly greater.
			if (prevDisplayOrder != TrnKoukoku.MIN_DISPLAY_ORDER) {
				selectionCondition = TrnKoukoku.DISPLAY_ORDER_I + " > ?";
				selectionArgs = new String[] {
						Integer.toString(prevDisplayOrder)
				};
			}
			// Sorting by display_order and then by key, with limit "1", picks a single row. For
			// example, with orders 1, 3 and 5, a prevDisplayOrder of 3 gives the row with 5, and 5
			// gives null. Because the test is strict, a second row that also has order 3 is passed
			// over once 3 is used as the previous value.
			c = db.query(TrnKoukoku.TABLE_NAME,
					columns, selectionCondition, selectionArgs,
					null, null, TrnKoukoku.DISPLAY_ORDER_I + ", " + TrnKoukoku.PK_TRN_KOUKOKU_I, "1");
			if (c.moveToFirst()) {
				// Values are read by column name: ints for key and order, strings for image and
				// url.
				ret = new HashMap<String, Object>();
				ret.put(TrnKoukoku.PK_TRN_KOUKOKU_I,
						c.getInt(c.getColumnIndex(TrnKoukoku.PK_TRN_KOUKOKU_I)));
				ret.put(TrnKoukoku.IMAGE_FILE_S,
						c.getString(c.getColumnIndex(TrnKoukoku.IMAGE_FILE_S)));
				ret.put(TrnKoukoku.URL_S,
						c.getString(c.getColumnIndex(TrnKoukoku.URL_S)));
				ret.put(TrnKoukoku.DISPLAY_ORDER_I,
						c.getInt(c.getColumnIndex(TrnKoukoku.DISPLAY_ORDER_I)));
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
		return ret;
	}
    /**
	 * 期間のある広告一覧の取得する
	 * @param context
     * @param date 対象日付 フォーマット YYYYMMDDHHMI
	 * @return 対象期間の広告一覧 <br>
     * 対象が無い場合は、空のリストを返す
	 */
    public static List<TrnKoukokuDto> getTermKoukokuList(Context context,String date) {

		MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		Cursor c = null;
        List<TrnKoukokuDto> list = new ArrayList<TrnKoukokuDto>();
		try {
			db = mySQLiteOpenHelper.getReadableDatabase();
            String[] columns = new String[]{
                PK_TRN_KOUKOKU_I,
                IMAGE_FILE_S,
                URL_S,
                DISPLAY_ORDER_I};
            // A banner qualifies when its start is before date or empty and its end is after date
            // or empty, excluding banners where both are empty. The comparisons are strict, so a
            // banner whose start or end equals date is left out. Because date is bound as a
            // string, it must share the stored values' format for the ordering to hold.
            String selection = "(" + START_DATE_S + " < ? OR " + START_DATE_S +"=\""+"\")" +
                " AND (" + END_DATE_S + " >? OR " + END_DATE_S + "=\""+"\") AND NOT " +
                "(" + START_DATE_S + "=\"" + "\" AND " + END_DATE_S + "=\"" + "\")" ;
            String[] selectionArgs = new String[]{date,date};
            c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, DISPLAY_ORDER_I);

            // Column indexes are looked up once on the first row and reused, since they do not
            // change between rows.
            int koukokuId_pos = 0;
            int koukokuFileName_pos =0;
            int url_pos = 0;
            int display_order_pos = 0;
            while (c.moveToNext()){
                if(c.isFirst()) {
                    koukokuId_pos = c.getColumnIndex(PK_TRN_KOUKOKU_I);
                    koukokuFileName_pos = c.getColumnIndex(IMAGE_FILE_S);
                    url_pos = c.getColumnIndex(URL_S);
                    display_order_pos = c.getColumnIndex(DISPLAY_ORDER_I);
                }
                TrnKoukokuDto trnKoukokuDto = new TrnKoukokuDto();
                trnKoukokuDto.setPkTrnKoukoku(c.getInt(koukokuId_pos));
                trnKoukokuDto.setImageFile(c.getString(koukokuFileName_pos));
                trnKoukokuDto.setUrl(c.getString(url_pos));
                trnKoukokuDto.setDisplayOrder(c.getInt(display_order_pos));
                list.add(trnKoukokuDto);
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
        return list;
	}

    /**
     * 期間指定のない広告一覧の取得
     * @param context コンテキスト
     * @return 期間指定のない広告一覧
     * 対象が無い場合は、空のリストを返す
     */
    public static List<TrnKoukokuDto> getNoTermKoukokuList(Context context) {

        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor c = null;
        List<TrnKoukokuDto> list = new ArrayList<TrnKoukokuDto>();
        try {
            db = mySQLiteOpenHelper.getReadableDatabase();
            String[] columns = new String[]{
                PK_TRN_KOUKOKU_I,
                IMAGE_FILE_S,
                URL_S,
                DISPLAY_ORDER_I};
            // Binding two empty strings selects exactly the banners with neither a start nor an
            // end, which is the set getTermKoukokuList excludes.
            String selection = START_DATE_S + " =? AND " + END_DATE_S +" =?";
            String[] selectionArgs = new String[]{"",""};
            c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, DISPLAY_ORDER_I);

            int koukokuId_pos = 0;
            int koukokuFileName_pos =0;
            int url_pos = 0;
            int display_order_pos = 0;

            while (c.moveToNext()){
                if(c.isFirst()) {
                    koukokuId_pos = c.getColumnIndex(PK_TRN_KOUKOKU_I);
                    koukokuFileName_pos = c.getColumnIndex(IMAGE_FILE_S);
                    url_pos = c.getColumnIndex(URL_S);
                    display_order_pos = c.getColumnIndex(DISPLAY_ORDER_I);
                }
                TrnKoukokuDto trnKoukokuDto = new TrnKoukokuDto();
                trnKoukokuDto.setPkTrnKoukoku(c.getInt(koukokuId_pos));
                trnKoukokuDto.setImageFile(c.getString(koukokuFileName_pos));
                trnKoukokuDto.setUrl(c.getString(url_pos));
                trnKoukokuDto.setDisplayOrder(c.getInt(display_order_pos));
                list.add(trnKoukokuDto);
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
        return list;
    }

    /**
     * Writes one row per banner with its key, image, url, sort order and both period values.
     */
    public static void insertFullAdList(Context context,List<AdBannersDto.AdBanner> banners){

        ContentValues cvs = null;
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = mySQLiteOpenHelper.getWritableDatabase();
            for (AdBannersDto.AdBanner b : banners) {
                cvs = new ContentValues();
                cvs.put(TrnKoukoku.PK_TRN_KOUKOKU_I, b.getId());
                cvs.put(TrnKoukoku.IMAGE_FILE_S, b.getImageFileName());
                cvs.put(TrnKoukoku.URL_S, b.getUrl());
                cvs.put(TrnKoukoku.DISPLAY_ORDER_I, b.getSort());
                cvs.put(TrnKoukoku.START_DATE_S, b.getStartDate());
                cvs.put(TrnKoukoku.END_DATE_S, b.getEndDate());
                // SQLiteDatabase.insert reports failure by returning -1. That value is not
                // checked, so a rejected banner is skipped and the loop continues.
                db.insert(TABLE_NAME, null, cvs);
            }
        }finally {
            if(db!=null){
                mySQLiteOpenHelper.close();
            }
        }

    }

	public static void deleteTrnKoukokuAll(Context context){
		MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;

		try {
			// Removes every banner; the helper is closed only if the writable database was opened.
			db = mySQLiteOpenHelper.getWritableDatabase();
			db.delete(TABLE_NAME, null, null);
		}finally {
			if(db!=null){
				mySQLiteOpenHelper.close();
			}
		}
	}
 }
