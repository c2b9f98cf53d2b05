/*
 * Static helpers that read mst_nittei. They look up a pk from a kaisaibi_sort string, read
 * kaisaibi, kaisaibi_naibu or kaisaibi_sort for a pk, list dates and pks, and place a yyyyMMdd
 * date relative to the stored range. Row pk 99 (PK_MST_NITEI_VALUE_ALL_DATES) is left out of every
 * query that does not take a pk list, and out of getAllPkMstNittei when includeAllDates is false.
 * Context overloads open and close their own helper; SQLiteDatabase overloads leave the database
 * open. Error handling differs by method: most return -1, null or a partly filled array, while
 * getKaisaibiNaibu and compareKaisaibiSort let SQLiteException reach the caller.
 */
package jp.co.prineza.myschedule.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.collection.SparseArrayCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class MstNittei {
    /**
     * テーブル名を格納するタグです。
     */
    public static String TABLE_NAME = "mst_nittei";
    /**
     * Column names joined into the SQL of this class.
     */
    public static String PK_MST_NITEI = "pk_mst_nittei";
    public static String KAISAIBI_SORT = "kaisaibi_sort";
    public static String KAISAIBI_NAIBU = "kaisaibi_naibu";

	// リストのindex指定用
	public static final int PK_MST_NITEI_I_K = 1;

    /**
     * pk_mst_nittei の値が 99 のとき. 内部的利用のみ.
     */
    public static final int PK_MST_NITEI_VALUE_ALL_DATES = 99;

    /**
     * @param context
     * @param sortDate yyyyMMdd
     * @return sortDateに対応する pk_mst_nittei.
     */
    public static int getPkMstNittei(Context context, String sortDate) {
        // Opens the database, delegates to the SQLiteDatabase overload and closes the helper; a
        // failure to open gives -1.
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = mySQLiteOpenHelper.getReadableDatabase();
            return getPkMstNittei(db, sortDate);
        } catch (SQLiteException e) {
            return -1;
        } finally {
            if (db != null) {
                mySQLiteOpenHelper.close();
            }
        }
    }

    /**
     * @param db (書き込み可能である必要はない)
     * @param sortDate yyyyMMdd
     * @return sortDateに対応する pk_mst_nittei.
     */
    public static int getPkMstNittei(SQLiteDatabase db, String sortDate) {
        int iPkMstNittei = -1;
        Cursor cursor = null;
        try {
            // kaisaibi_sort is matched by exact string equality, so sortDate must have the stored
            // format, eight digits yyyyMMdd.
            cursor = db.query(TABLE_NAME,
                    new String[]{PK_MST_NITEI},
                    KAISAIBI_SORT + "=?",
                    new String[]{sortDate},
                    null, null, null);
            // Only the first matching row is read; no match leaves -1.
            if(cursor.moveToFirst()) {
                iPkMstNittei = (int)cursor.getInt(0);
            }
        } catch (SQLiteException e) {
            return -1;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return iPkMstNittei;
    }

    /**
     * 引数の pk_mst_nittei に対応する所の kaisaibi_naibu.
     * @param context
     * @param pkMstNittei pk_mst_nittei
     * @return 引数の pk_mst_nittei に対応する所の kaisaibi_naibu. 該当するレコードがない場合は空文字を返します。
     * @throws SQLiteException
     */
    public static String getKaisaibiNaibu(Context context, int pkMstNittei) throws SQLiteException {
        // No catch here, so an SQLiteException from opening or querying reaches the caller after
        // finally has closed the cursor and helper.
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mySQLiteOpenHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME,
                              new String[]{KAISAIBI_NAIBU},
                              PK_MST_NITEI + "=?",
                              new String[]{Integer.toString(pkMstNittei)},
                              null, null, null);
            if(cursor.moveToFirst()) {
                return cursor.getString(0);
            } else {
                return "";
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(db != null) {
                mySQLiteOpenHelper.close();
            }
        }
    }

    /**
     * 引数の sortDate が mst_nittei の最大値・最小値の間だったら 0 を返します。
     * @param context
     * @param sortDate yyyyMMdd
     * @return 範囲内の場合0、範囲より前の場合-1、範囲より後の場合1、sortDateが空または開催日がない場合-2
     * @throws SQLiteException
     */
    public static int compareKaisaibiSort(Context context, String sortDate) throws SQLiteException {
        // When StringUtils.isEmpty reports sortDate empty, -2 is returned before any database is
        // opened.
        if (StringUtils.isEmpty(sortDate)) {
            return -2;
        }

        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = mySQLiteOpenHelper.getReadableDatabase();
            // Every row except pk 99 is sorted ascending by kaisaibi_sort, so the first row holds
            // the earliest stored day and the last row the latest.
            cursor = db.query(TABLE_NAME,
                              new String[]{KAISAIBI_SORT},
                              PK_MST_NITEI + "!=?",
                              new String[]{Integer.toString(PK_MST_NITEI_VALUE_ALL_DATES)},
                              null, null, KAISAIBI_SORT);

            // No dated rows gives -2, the same code as an empty sortDate.
            if( (cursor == null) || cursor.getCount() <= 0 ) {
                return -2;
            } else {
                // String.compareTo orders fixed-width yyyyMMdd strings in date order. A date
                // before the first row gives -1 and one after the last gives 1. Anything else
                // gives 0, including a date equal to either end and a date falling in a gap: with
                // stored days A and C and A < B < C, B gives 0 although B is not stored.
                if((cursor.moveToFirst()) && (sortDate.compareTo(cursor.getString(0)) < 0)) {
                    //（１）の判定結果＝開催日範囲よりも過去の場合
                    return -1;
                } else if((cursor.moveToLast()) && (sortDate.compareTo(cursor.getString(0)) > 0)) {
                    //（２）の判定結果＝開催日範囲よりも未来の場合
                    return 1;
                } else {
                    //（３）の判定結果＝開催日範囲内の場合
                    return 0;
                }
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(db != null) {
                mySQLiteOpenHelper.close();
            }
        }
    }

    /**
     * 「今日の日付比較」
     * 開催日中の場合0を、
     * 開催日より前の場合-1を、
     * 開催日より後の場合1を、
     * 開催日itemがNullの場合-2を戻す
     */
    public static int compareTodayToKaisaibiSort(Context context) {
        //取得時刻をyyyyMMddで整形
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Formats today's date in the device's default time zone and locale; an SQLiteException
        // from compareKaisaibiSort is not caught here.
        Calendar c = Calendar.getInstance();
        return compareKaisaibiSort(context, sdf.format(c.getTime()));
    }

    /**
     * @return mst_nittei の kaisaibi_sort カラムのリスト.
     */
    public static List<String> getKaisaibiSort(Context context) {
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mySQLiteOpenHelper.getReadableDatabase();
            // Rows come back ordered by pk rather than by date, with pk 99 left out.
            cursor = db.query(TABLE_NAME,
                              new String[]{KAISAIBI_SORT},
                              PK_MST_NITEI + "!=?",
                              new String[]{Integer.toString(PK_MST_NITEI_VALUE_ALL_DATES)},
                              null, null, PK_MST_NITEI);

            // No rows gives an empty list; an SQLiteException gives null.
            List<String> dateList = new ArrayList<String>();
            while (cursor.moveToNext()) {
                dateList.add((cursor.getString(0)));
            }

            return dateList;
        } catch (SQLiteException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                mySQLiteOpenHelper.close();
            }
        }
    }

    /**
     * @param context
     * @return mst_nittei の pk, kaisaibi_naibu の SparseArray. ただし、pk=99（期間中）は含みません.
     */
    public static SparseArrayCompat<CharSequence> getKaisaibiNaibuArray(Context context) {
        // The value 99 is written into the SQL as a literal, and ordering by pk keeps the keys
        // ascending for append below.
        String sql = "SELECT "     + PK_MST_NITEI +", " + KAISAIBI_NAIBU
                + " FROM " + TABLE_NAME
                + " WHERE " + PK_MST_NITEI
                + "<>" + PK_MST_NITEI_VALUE_ALL_DATES
                + " ORDER BY " + PK_MST_NITEI;
        return getKaisaibiNaibuArray(context, sql);
    }

    /**
     * List ver.
     */
    public static SparseArrayCompat<CharSequence> getKaisaibiNaibuArray(Context context, List<Integer> pkMstNitteiList) {
        // Builds IN(...) from the given pks via StringUtils.appendCommaCSVString; pk 99 is not
        // filtered out here, so it is returned if the list holds it.
        StringBuilder sql = new StringBuilder("SELECT ")
            .append(PK_MST_NITEI)
            .append(", ")
            .append(KAISAIBI_NAIBU)
            .append(" FROM ")
            .append(TABLE_NAME)
            .append(" WHERE ")
            .append(PK_MST_NITEI)
            .append(" IN(");
        StringUtils.appendCommaCSVString(pkMstNitteiList, sql);
        sql.append(")")
            .append(" ORDER BY ")
            .append(PK_MST_NITEI);
        return getKaisaibiNaibuArray(context, sql.toString());
    }

    /**
     * Runs the given SQL, which must return the pk as column 0 and kaisaibi_naibu as column 1.
     */
    private static SparseArrayCompat<CharSequence> getKaisaibiNaibuArray(Context context, String sql) {
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Created before the try so that an SQLiteException returns the rows read so far instead
        // of null.
        SparseArrayCompat<CharSequence> array = new SparseArrayCompat<CharSequence>();

        try {
            db = mySQLiteOpenHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                String kasaibi = cursor.getString(1);
                // 先頭から最初の "/" までを取り除く
                String kaisaibiNaibu = kasaibi != null ? kasaibi.replaceAll("^.+?/", "") : "";
                // With keys ascending, SparseArrayCompat.append adds each entry at the end without
                // searching.
                array.append(cursor.getInt(0), kaisaibiNaibu);
            }
        } catch (SQLiteException e) {
            return array;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                mySQLiteOpenHelper.close();
            }
        }
        return array;
    }

    /**
     * @param context
     * @return mst_nittei の pk, kaisaibi の SparseArray. ただし、pk=99（期間中）は含みません.
     */
    public static SparseArrayCompat<CharSequence> getKaisaibiArray(Context context) {
        String sql = "SELECT "
            + PK_MST_NITEI +", "
            + "kaisaibi"   +
            " FROM " + TABLE_NAME
            + " WHERE " + PK_MST_NITEI
            + "<>" + PK_MST_NITEI_VALUE_ALL_DATES
            + " ORDER BY " + PK_MST_NITEI;
        return getKaisaibiArray(context, sql);
    }

    /**
     * List ver.
     */
    public static SparseArrayCompat<CharSequence> getKaisaibiArray(Context context,
                                                                   List<Integer> pkMstNitteiList) {
        StringBuilder sql = new StringBuilder("SELECT ")
            .append(PK_MST_NITEI)
            .append(", ")
            .append("kaisaibi"   +
                    " FROM ")
            .append(TABLE_NAME)
            .append(" WHERE ")
            .append(PK_MST_NITEI)
            .append(" IN(");
        StringUtils.appendCommaCSVString(pkMstNitteiList, sql);
        sql.append(")")
            .append(" ORDER BY ")
            .append(PK_MST_NITEI);
        return getKaisaibiArray(context, sql.toString());
    }

    /**
     * Same contract as the private variant but with the SQL chosen by the caller; values are
     * stored as read, with no "/" stripping.
     */
    public static SparseArrayCompat<CharSequence> getKaisaibiArray(Context context, String sql) {
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        SparseArrayCompat<CharSequence> array = new SparseArrayCompat<CharSequence>();

        try {
            db = mySQLiteOpenHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                array.append(cursor.getInt(0), cursor.getString(1));
            }
        } catch (SQLiteException e) {
            return array;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                mySQLiteOpenHelper.close();
            }
        }
        return array;
    }

    /**
     * pk に対応する kaisaibi_sort を取得.
     * @param context
     * @param pkMstNittei pk
     * @return kaisaibiSort もし取得できなかった場合はnull
     */
    public static String getKaisaibiSort(Context context, int pkMstNittei) {
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Stays null when no row has this pk; an SQLiteException also gives null.
        String kaisaibiSort = null;
        try {
            db = mySQLiteOpenHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME,
                              new String[]{KAISAIBI_SORT},
                              PK_MST_NITEI + "=?",
                              new String[]{Integer.toString(pkMstNittei)},
                              null, null, null);

            //該当するレコードがテーブル内に存在すればそれを返す。そうでなければnullを返す
            if (cursor.moveToFirst()) {
                kaisaibiSort = cursor.getString(0);
            }
            return kaisaibiSort;
        } catch (SQLiteException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                mySQLiteOpenHelper.close();
            }
        }
    }

    /**
     * @param c 日付.
     * @return C が開催日中だったら 対応する pk_nittei. そうでなかったら -1.
     */
    public static int isInCongressDay(Context context, Calendar c) {
        if (c == null) {
            return -1;
        }

        //取得時刻をyyyyMMddで整形
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Returns a pk only when the formatted date equals a stored kaisaibi_sort exactly; a date
        // in a gap between stored days gives -1, unlike the range test in compareKaisaibiSort.
        return getPkMstNittei(context, sdf.format(c.getTime()));
    }

    /**
     * @param pkMstNittei
     * @return mst_nittei にある kaisaibi カラムの値.
     */
    public static String getKaisaibi(Context context, int pkMstNittei) {
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = mySQLiteOpenHelper.getReadableDatabase();
            String sql = "SELECT "
                        + "kaisaibi"
                        + " FROM " + TABLE_NAME
                        + " WHERE " + PK_MST_NITEI + "=?";
            // Any exception from opening or searching is turned into "".
            String kaisaibi = MyDbAccess.search(db, sql,
                    new String[]{Integer.toString(pkMstNittei)});

            return kaisaibi;
        } catch (Exception e) {
            return "";
        } finally {
            if (db != null) {
                mySQLiteOpenHelper.close();
            }
        }
    }

    /**
     * @param db DB(書き込み可能である必要はない)
     * @param includeAllDates 99 (全期間)を含めるかどうか。true の場合は SQL文に<>の条件を加えない
     * @return すべての pk_mst_nittei のリスト
     */
    public static List<Integer> getAllPkMstNittei(SQLiteDatabase db, boolean includeAllDates) {
        // 列のインデックスを要素とする配列
        final int PK_MST_NITEI_I = 1;
        // The search result maps are keyed by column position, so key 1 is the pk, the only column
        // selected.
        final int[] iItems = { PK_MST_NITEI_I };
        try {
            final StringBuilder sql = new StringBuilder("SELECT ")
                .append(PK_MST_NITEI)
                .append(" FROM ")
                .append(TABLE_NAME);
            // With includeAllDates false, pk 99 is left out via WHERE pk <> 99.
            if (!includeAllDates) {
                // pk_mst_nittei = 99(全期間) を含めない
                sql.append(" WHERE ")
                    .append(PK_MST_NITEI)
                    .append(" <> ")
                    .append(MstNittei.PK_MST_NITEI_VALUE_ALL_DATES);
            }
            sql
                .append(" ORDER BY ")
                .append(PK_MST_NITEI);

            final List<SparseArrayCompat<String>> resultList =
                MyDbAccess.search(db, sql.toString(), null, iItems);
            final List<Integer> result = new ArrayList<Integer>();
            for (SparseArrayCompat<String> resultMap : resultList) {
                // Each pk string is parsed; a value that is missing or not numeric throws, and the
                // catch below then returns null for the whole call.
                result.add(Integer.parseInt(resultMap.get(PK_MST_NITEI_I)));
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
