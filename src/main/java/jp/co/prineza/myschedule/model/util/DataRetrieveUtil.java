/*
 * Answers schedule-dependent questions from the local SQLite database through MySQLiteOpenHelper.
 * It reports whether a session or endai row belongs to the E-POSTER/VIDEO schedule (schedule key
 * 99), and which venue keys have sessions on that schedule, either as an array or as a
 * comma-separated string. Each query opens its own helper and database and closes them before
 * returning.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

/**
 * 日程に応じて、DB関連の情報取得をするユーティリティ
 */
public class DataRetrieveUtil {
    /**
     * "pk_mst_nittei = 99"は特殊で、E-POSTER、VIDEOの日程を表す。
     */
    public static final int NITTEI_E_POSTER_E_VIDEO = 99;   // E-POSTER、VIDEO選択する場合、99を設定
    public static final int KAIJO_E_POSTER_E_VIDEO = 30;    // E-POSTER、VIDEO選択する場合、30を設定
    public static final int TYPE_SESSION = 1;
    public static final int TYPE_ENDAI = 2;

    private static final String NONE = "";
    private static final String COMMA = ",";

    /**
     * このキー情報に該当するセッションまたは演題が、E-POSTER、VIDEOの日程に属するか判定する
     * @param type セッションキーもしくは演題キーのどちらかを表す（TYPE_SESSION/TYPE_ENDAI）
     * @param selectedKey 判定対象となるキー
     * @return E-POSTER/VIDEOの場合、true。それ以外の場合、false
     */
    public static boolean isEPosterOrEVideo(final Context context, final int type, final int selectedKey) {
        final int pkNittei = getPkMstNittei(context, type, selectedKey);
        return pkNittei == NITTEI_E_POSTER_E_VIDEO;
    }

    /**
     * セッション、または演題に応じたpk_mst_nittei情報を取得
     *
     * @param type セッションキーもしくは演題キーのどちらかを表す（TYPE_SESSION/TYPE_ENDAI）
     * @param selectedKey 選択キー
     * @return pk_mst_nitteiの値。
     */
    private static int getPkMstNittei(final Context context, final int type, final int selectedKey) {
        final MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        final SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = null;
        int result = -1;
        try {
            // The key is bound as a string to the single ? placeholder.
            cursor = db.rawQuery(getSqlForGetPkMstNittei(type), new String[]{Integer.toString(selectedKey)});
            // Only the first row is read; its first column is fk_mst_nittei of the session that
            // the type-specific query finds for the key.
            cursor.moveToNext();
            result = cursor.getInt(0);

            return result;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * E-POSTER、VIDEOで表示対象となる会場のPK一覧をＣＳＶで取得
     * @param context コンテキスト
     * @return E-POSTER、VIDEOで表示対象となる会場のPK一覧をCSV形式で設定した文字列。取得失敗時、及び該当データ無しの場合、空文字。
     */
    public static String getPkMstKaijoEPosterCSVString(final Context context) {
        final int[] pkList = getPkMstKaijoEPoster(context);
        // A failed query (null) and a result with no venues both give the empty string, so callers
        // cannot tell the two apart.
        if (pkList == null || pkList.length == 0) {
            return NONE;
        }

        final StringBuilder builder = new StringBuilder();
        // A comma goes before every value except the first, so {3, 7, 12} gives "3,7,12".
        for (int pk : pkList) {
            if (builder.length() != 0) {
                builder.append(COMMA);
            }
            builder.append(pk);
        }
        return builder.toString();
    }

    /**
     * E-POSTER、VIDEOで表示対象となる会場のPKを取得
     * @param context コンテキスト
     * @return 会場のPK一覧。取得失敗時、null。
     */
    public static int[] getPkMstKaijoEPoster(final Context context) {
        final MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);

        Cursor cursor = null;
        try {
            final SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.rawQuery(GET_E_POSTER_VIDEO_MST_KAIJO_SQL, new String[] {Integer.toString(NITTEI_E_POSTER_E_VIDEO)});
            // The array is sized from the row count up front, and each row fills one slot in
            // ascending pk_mst_kaijo order, following the query's ORDER BY.
            final int[] pkList = new int[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                pkList[i] = cursor.getInt(0);
            }
            return pkList;

        } catch (SQLiteException ex) {
            // Only SQLite errors are turned into null; the finally block closes the cursor and the
            // helper in every case.
            return null;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        }
    }

    /**
     * Any type other than TYPE_SESSION is treated as TYPE_ENDAI, which reaches the schedule
     * through the endai row's parent session.
     */
    private static String getSqlForGetPkMstNittei(int type) {
        if (type == TYPE_SESSION) {
            return "SELECT trn_session.fk_mst_nittei FROM trn_session WHERE trn_session.pk_trn_session = ?";

        } else {    // TYPE_ENDAI
            return "SELECT trn_session.fk_mst_nittei FROM trn_session INNER JOIN trn_endai ON trn_session.pk_trn_session = trn_endai.fk_trn_session WHERE trn_endai.pk_trn_endai = ?";
        }
    }

    /**
     * IN(?) with one bound value acts as an equality test against schedule 99. DISTINCT keeps one
     * row per venue even when that venue has many sessions.
     */
    private static final String GET_E_POSTER_VIDEO_MST_KAIJO_SQL =
            "SELECT DISTINCT pk_mst_kaijo"
            + " FROM mst_kaijo "
            + " INNER JOIN trn_session ON mst_kaijo.pk_mst_kaijo=trn_session.fk_mst_kaijo "
            + " INNER JOIN mst_nittei ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei"
            + " WHERE pk_mst_nittei IN(?)"
            + " ORDER BY pk_mst_kaijo";
}
