/*
 * Builds SQLite queries over vw_session and mst_kaijo for one nittei id and runs one of them in
 * the background, turning each row into a SparseArray keyed by the column constants. There are
 * three modes: sessions overlapping a start/end range, sessions running at a current time plus
 * placeholder rows for venues between or after sessions, and running sessions restricted by
 * question value. The public constructors pick the mode. loadInBackground sends it to a SQL
 * builder and then to getAllKaijoKaisaiSessionList. The Loader callbacks cache the last list in
 * mResultList, so a restart redelivers it without querying again.
 */
package jp.co.prineza.myschedule.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
* 開催セッション
 * ローダー
 * (複数セッション選択用)
 *
 */
public class KaisaiSession2Loader extends AsyncTaskLoader<List<SparseArray<Object>>> {
	
	// 1つのタイムテーブルの表示モード
	private static final int MODE_KAISAI_SESSION = 1;
	// 複数のテーマの表示モード
	private static final int MODE_SAME_TIME_RANGE_SESSION = 2;
	// Q&Aセッションのみの表示モード
	private static final int MODE_KAISAI_SESSION_QA_ONLY = 3;
	
	/**
	 * Each constant is both the SparseArray key and the cursor column index, so it must equal that
	 * column's position in every SELECT built below; names ending in _I are read with getInt and
	 * those ending in _S with getString.
	 */
	public static final int PK_TRN_SESSION_I = 0;
	public static final int SESSION_NAME_S = 1;
	public static final int START_TIME_S = 2;
	public static final int END_TIME_S = 3;
	public static final int KAIJO_NAME_S = 4;
	public static final int KYOSAISHA_NAME_S = 5;
	public static final int QUESTION_I = 6;
	public static final int PK_MST_KAIJO_I = 7;
	public static final int PK_MST_NITTEI_I = 8;
	public static final int KAISAIBI_NAIBU_S = 9;
	
	private int mMode;
	private int mNitteiId;
	private CharSequence mStrartTime;
	private CharSequence mEndTime;
	private CharSequence mCurrentTime;
	
	private List<SparseArray<Object>> mResultList;
	
	/**
	 * Keys read for the current-time and question modes; their eight entries match the eight
	 * columns those queries select, which do not include the nittei id or KAISAIBI_NAIBU_S.
	 */
	private static int[] getKeyArray() {
		return new int[] {
			PK_TRN_SESSION_I,
			SESSION_NAME_S,
			START_TIME_S,
			END_TIME_S,
			KAIJO_NAME_S,
			KYOSAISHA_NAME_S,
			QUESTION_I,
			PK_MST_KAIJO_I
		};
	}
	
	/**
	 * Range-mode keys add the nittei id and KAISAIBI_NAIBU_S, matching the ten columns of both
	 * branches of the range query.
	 */
	private static int[] getKeyArray_sameTime() {
		return new int[] {
			PK_TRN_SESSION_I,
			SESSION_NAME_S,
			START_TIME_S,
			END_TIME_S,
			KAIJO_NAME_S,
			KYOSAISHA_NAME_S,
			QUESTION_I,
			PK_MST_KAIJO_I,
			PK_MST_NITTEI_I,
			KAISAIBI_NAIBU_S
		};
	}

	/**
	 * [複数セッション選択モード] ローダーコンストラクタ
	 * @param context
	 * @param nitteiId
	 * @param startTime
	 * @param endTime
	 */
	public KaisaiSession2Loader(
			final Context context,
			final int nitteiId,
			final CharSequence startTime,
			final CharSequence endTime) {
		// Range mode leaves currentTime null; loadInBackground reads only mStrartTime and mEndTime
		// in this mode.
		this(context, MODE_SAME_TIME_RANGE_SESSION, nitteiId,
			startTime, endTime, null);
	}
	
	/**
	 * [現在開催セッション取得モード] ローダーコンストラクタ
	 * @param context
	 * @param nitteiId
	 * @param currentTime システム現在時刻（yyyyMMddHHmmss）
	 * @param mode_qa true の時 Q&Aセッションのみ取得する
	 */
	public KaisaiSession2Loader(
			final Context context,
			final int nitteiId,
			final CharSequence currentTime,
			boolean mode_qa) {
		// Current-time modes leave the range bounds null; mode_qa chooses between the query
		// covering every venue and the one filtered by question value.
		this(context, mode_qa ? MODE_KAISAI_SESSION_QA_ONLY : MODE_KAISAI_SESSION, 
				nitteiId,
				null, null, currentTime);
	}
	
	/**
	 * [1つのタイムテーブルの表示]モード ローダーコンストラクタ
	 * [複数のテーマの表示]モード ローダーコンストラクタ
	 * @param context
	 * @param mode
	 * @param nitteiId
	 * @param startTime
	 * @param endTime
	 * @param currentTime
	 */
	private KaisaiSession2Loader(
			final Context context,
			final int mode,
			final int nitteiId,
			final CharSequence startTime,
			final CharSequence endTime,
			final CharSequence currentTime) {
		super(context);
		mMode = mode;
		mNitteiId = nitteiId;
		mStrartTime = startTime;
		mEndTime = endTime;
		mCurrentTime = currentTime;
		// With no cached result, the first onStartLoading forces a load.
		mResultList = null;
	}
	
	/**
	 * [複数セッション選択モード]すべての会場の指定時刻範囲からのセッションSQL文を作成する
	 * @return
	 */
	public static String getAllKaijoTimePeriodSessionSql(
			final int nitteiId,
			final CharSequence startTime,
			final CharSequence endTime) {
		// Both bounds must be non-empty; otherwise null is returned, and the caller treats that as
		// nothing to load.
		if (!StringUtils.isEmpty(startTime)
				&& !StringUtils.isEmpty(endTime)) {
			// セッションを取得するSQL文
			final StringBuilder sqlBuilder
				= getTimePeriodSessionSql(nitteiId, startTime, endTime, new StringBuilder());
			// セッションを持たない会場を取得するSQL文
			getKaijosNotTimePeriodSessionSql(nitteiId, startTime, endTime, sqlBuilder.append(" UNION "));
			// ソートする
			sqlBuilder.append(" ORDER BY pk_mst_kaijo, start_time, end_time, pk_trn_session");
			return sqlBuilder.toString();
		}
		return null;
	}
	
	/**
	 * [複数セッション選択モード]指定時刻範囲のセッションSQL文を作成する
	 * @param nitteiId
	 * @param startTime
	 * @param endTime
	 * @param sqlBuilder
	 * @return
	 */
	private static StringBuilder getTimePeriodSessionSql(
			final int nitteiId,
			final CharSequence startTime,
			final CharSequence endTime,
			final StringBuilder sqlBuilder) {
		// A session is kept when it starts before endTime and ends after startTime, so a session
		// that only touches an edge is dropped. Times compare as text, so they need one
		// fixed-width format. With range 1100–1200, a 1000–1100 session fails '1100'<'1100', while
		// a 1030–1130 session passes both tests.
		sqlBuilder.append(
			"SELECT pk_trn_session, session_name, start_time, end_time, kaijo_name, kyosaisha_name, question, pk_mst_kaijo, pk_mst_nittei, kaisaibi_naibu"
			+ " FROM vw_session INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo"
			+ " INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei"
			+ " WHERE fk_mst_nittei=" + nitteiId 
			+ " AND start_time<'" + endTime + "'"
			+ " AND '" + startTime + "'<end_time");
		return sqlBuilder;
	}

	/**
	 * [複数セッション選択モード]指定時刻範囲のセッションを持たない会場を取得するSQL文を作成する
	 * @param nitteiId
	 * @param startTime
	 * @param endTime
	 * @param sqlBuilder
	 * @return
	 */
	private static StringBuilder getKaijosNotTimePeriodSessionSql(
			final int nitteiId,
			final CharSequence startTime,
			final CharSequence endTime,
			final StringBuilder sqlBuilder) {
		// Adds one row per venue with no overlapping session for this nittei id, with 0 and ""
		// filling the session columns so the venue still appears; a venue with any session under
		// nittei id 99 is also left out.
		sqlBuilder.append(
			"SELECT 0 AS pk_trn_session, \"\" AS session_name, \"\" AS start_time, \"\" AS end_time, kaijo_name, \"\" AS kyosaisha_name, 0 AS question, pk_mst_kaijo, 0 AS pk_mst_nittei, \"\" AS kaisaibi_naibu"
			+ " FROM mst_kaijo"
			+ " WHERE NOT EXISTS("
			+ " SELECT *"
			+ " FROM vw_session"
			+ " WHERE fk_mst_kaijo=pk_mst_kaijo"
			+ " AND ((fk_mst_nittei=" + nitteiId 
			+ " AND start_time<'" + endTime + "'"
			+ " AND '" + startTime + "'<end_time)"
			+ " OR fk_mst_nittei=" + Integer.toString(99)
			+ "))");
		return sqlBuilder;
	}
	
	/**
	 * [複数セッション選択モード]現在開催のすべての会場のセッションSQL文を作成する
	 * @return
	 */
	public static String getAllKaijoCurrentTimeSessionSql(
			final int nitteiId,
			final CharSequence currentTime) {
		// An empty current time yields null rather than a query.
		if (StringUtils.isEmpty(currentTime)) {
			return null;
		}
		// セッションを取得するSQL文
		final StringBuilder sqlBuilder
			= getCurrentTimeSessionSql(nitteiId, currentTime, new StringBuilder());
		// Three eight-column SELECTs are joined, and each venue matches at most one of them. The
		// break and finished branches both require that no session is running now, and they differ
		// on whether a later session exists.
		sqlBuilder.append(" UNION ");
		// 休憩中の会場を取得するSQL文
		getKaijoBreakTimeSql(nitteiId, currentTime, sqlBuilder);
		sqlBuilder.append(" UNION ");
		// 全セッション終了の会場を取得するSQL文
		getKaijoAllFinishedSql(nitteiId, currentTime, sqlBuilder);
		// ソートする
		sqlBuilder.append(" ORDER BY pk_mst_kaijo, start_time, end_time, pk_trn_session");
		return sqlBuilder.toString();
	}
	
	/**
	 * [複数セッション選択モード]現在時刻のセッションSQL文を作成する
	 * @param nitteiId
	 * @param currentTime
	 * @param sqlBuilder
	 * @return
	 */
	private static StringBuilder getCurrentTimeSessionSql(
			final int nitteiId,
			final CharSequence currentTime,
			final StringBuilder sqlBuilder) {
		// A session counts as running when start_time <= currentTime < end_time. At 1100, a
		// 1000–1100 session is over and a 1100–1200 session has begun.
		sqlBuilder.append(
			"SELECT pk_trn_session, session_name, start_time, end_time, kaijo_name, kyosaisha_name, question, pk_mst_kaijo"
			+ " FROM vw_session INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo"
			+ " WHERE fk_mst_nittei=" + nitteiId 
			+ " AND start_time<='" + currentTime + "'"
			+ " AND '" + currentTime + "'<end_time");
		return sqlBuilder;
	}
	
	/**
	 * [複数セッション選択モード]休憩中の会場を取得するSQL文を作成する
	 * @param nitteiId
	 * @param currentTime
	 * @param sqlBuilder
	 * @return
	 */
	private static StringBuilder getKaijoBreakTimeSql(
			final int nitteiId,
			final CharSequence currentTime,
			final StringBuilder sqlBuilder) {
		// A venue gets one placeholder row with session_name "BT" when nothing runs there now, it
		// has no session under nittei id 99, and a session for this nittei id starts later.
		sqlBuilder.append(
			"SELECT 0 AS pk_trn_session, \"BT\" AS session_name, \"\" AS start_time, \"\" AS end_time, kaijo_name, \"\" AS kyosaisha_name, 0 AS question, pk_mst_kaijo"
			+ " FROM mst_kaijo"
			+ " WHERE NOT EXISTS("
			+ " SELECT * FROM vw_session"
			+ " WHERE fk_mst_kaijo=pk_mst_kaijo"
			+ " AND ((fk_mst_nittei=" + nitteiId
			+ " AND start_time<='" + currentTime + "'"
			+ " AND '" + currentTime + "'<end_time)"
			+ " OR fk_mst_nittei=" + Integer.toString(99)
			+ "))"
			+ " AND EXISTS(SELECT * FROM vw_session"
			+ " WHERE fk_mst_kaijo=pk_mst_kaijo"
			+ " AND fk_mst_nittei=" + nitteiId
			+ " AND '" + currentTime + "'<start_time)");
		return sqlBuilder;
	}
	
	/**
	 * [複数セッション選択モード]全セッション終了の会場を取得するSQL文を作成する
	 * @param nitteiId
	 * @param currentTime
	 * @param sqlBuilder
	 * @return
	 */
	private static StringBuilder getKaijoAllFinishedSql(
			final int nitteiId,
			final CharSequence currentTime,
			final StringBuilder sqlBuilder) {
		// A venue gets a placeholder row with session_name "AF" when nothing runs there and
		// nothing starts later. This includes venues with no sessions at all for this nittei id,
		// but a venue with any nittei id 99 session never qualifies.
		sqlBuilder.append(
			"SELECT 0 AS pk_trn_session, \"AF\" AS session_name, \"\" AS start_time, \"\" AS end_time, kaijo_name, \"\" AS kyosaisha_name, 0 AS question, pk_mst_kaijo"
			+ " FROM mst_kaijo"
			+ " WHERE NOT EXISTS("
			+ " SELECT *"
			+ " FROM vw_session"
			+ " WHERE fk_mst_kaijo=pk_mst_kaijo"
			+ " AND ((fk_mst_nittei=" + nitteiId
			+ " AND start_time<='" + currentTime + "'"
			+ " AND '" + currentTime + "'<end_time)"
			+ " OR fk_mst_nittei=" + Integer.toString(99)
			+ "))"
			+ " AND NOT EXISTS("
			+ " SELECT *"
			+ " FROM vw_session"
			+ " WHERE fk_mst_kaijo=pk_mst_kaijo"
			+ " AND ((fk_mst_nittei=" + nitteiId 
			+ " AND '" + currentTime + "'<start_time)"
			+ " OR fk_mst_nittei=" + Integer.toString(99)
			+ "))"
			);
		return sqlBuilder;
	}
	
	/**
	 * [複数セッション選択モード]現在セッションのQAセッションSQL文を作成する
	 * @param nitteiId
	 * @param currentTime
	 * @return
	 */
	public static String getCurrentTimeQASessionSql(
			final int nitteiId,
			final CharSequence currentTime) {
		if (StringUtils.isEmpty(currentTime)) {
			return null;
		}
		// セッションを取得するSQL文
		final StringBuilder sqlBuilder
			= getCurrentTimeSessionSql(nitteiId, currentTime, new StringBuilder());
		// The filter extends the current-time WHERE clause, so only running sessions whose
		// question value is 1 or 2 remain; this mode adds no placeholder rows.
		sqlBuilder.append(" AND question IN(1,2)");
		// ソートする
		sqlBuilder.append(" ORDER BY pk_mst_kaijo, start_time, end_time, pk_trn_session");
		return sqlBuilder.toString();
	}
	
	/* (非 Javadoc)
	 * セッションデータ読み込み
	 * @see androidx.loader.content.AsyncTaskLoader#loadInBackground()
	 */
	@Override
	public List<SparseArray<Object>> loadInBackground() {
		try {
			// Each mode rechecks its required time strings, and a missing value falls through to
			// the null return.
			switch (mMode) {
			case MODE_KAISAI_SESSION: // 現在の時刻のセッションを取得
				if (!StringUtils.isEmpty(mCurrentTime)) {
					return getAllKaijoCurrentTimeSession(getContext(), mNitteiId, 
						mCurrentTime);
				}
				break;
			case MODE_SAME_TIME_RANGE_SESSION: // 指定範囲の期間の全セッションを取得 
				if (!StringUtils.isEmpty(mStrartTime)
						&& !StringUtils.isEmpty(mEndTime)) {
					return getAllKaijoSameTimeRangeSessionList(getContext(), mNitteiId,
						mStrartTime, mEndTime);
				}
				break;
			// QAセッションのみ取得
			case MODE_KAISAI_SESSION_QA_ONLY:
				if (!StringUtils.isEmpty(mCurrentTime)) {
					return getCurrentTimeQASession(getContext(),
						mNitteiId, mCurrentTime);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// 何もしない
		}
		// Reached for an unknown mode, for missing times, or after any exception, which is
		// swallowed. The loader then delivers null, and because null leaves nothing cached, the
		// next onStartLoading queries again.
		return null;
	}

	/* (非 Javadoc)
	 * @see androidx.loader.content.AsyncTaskLoader#deliverResult(java.lang.Object)
	 */
	@Override
	public void deliverResult(final List<SparseArray<Object>> data) {
		// After a reset, a late background result is discarded instead of refilling the cache.
		if (isReset()) {
			return;
		}
		// Cached even while stopped, so onStartLoading can hand it over later without a new query.
		mResultList = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}
	
	/* (非 Javadoc)
	 *  ローダーを開始
	 * @see androidx.loader.content.Loader#onStartLoading()
	 */
	@Override
	protected void onStartLoading() {
		// The cached list is redelivered at once. A new query runs only if a content change was
		// flagged or nothing is cached.
		if (mResultList != null) {
			deliverResult(mResultList);
		}
		if (takeContentChanged() || mResultList == null) {
			forceLoad();
		}
	}

	/* (非 Javadoc)
	 * @see androidx.loader.content.Loader#onStopLoading()
	 */
	@Override
	protected void onStopLoading() {
		// Cancels any running background load but keeps the cached list.
		cancelLoad();
	}
	
	/* (非 Javadoc)
	 * @see androidx.loader.content.AsyncTaskLoader#onReset()
	 */
	@Override
	protected void onReset() {
		// Stops loading and then clears the cache, so the next start always queries again.
		super.onReset();
		onStopLoading();
		if (mResultList != null) {
			mResultList = null;
		}
	}
	
	/**
	 * 現在開催のすべての会場のセッションを取得する
	 * @param context
	 * @param nitteiId
	 * @param currentTime
	 * @return
	 * @throws SQLiteException
	 */
	private static List<SparseArray<Object>> getAllKaijoCurrentTimeSession(final Context context,
			final int nitteiId,
			final CharSequence currentTime)
			throws SQLiteException {
		// 会場ごとのセッションリストを取得して連結する。
		final String sql = getAllKaijoCurrentTimeSessionSql(nitteiId, currentTime);
		if (StringUtils.isEmpty(sql)) {
			return null;
		}
		// This mode selects the eight-key array, matching the eight columns of the current-time
		// query.
		return getAllKaijoKaisaiSessionList(context, sql, MODE_KAISAI_SESSION);
	}
	
	/**
	 * すべての会場の指定時刻範囲のセッションを連結して返す
	 * @param context
	 * @param nitteiId
	 * @param startTime
	 * @param endTime
	 * @return List&ltitems&gt
	 * @throws SQLiteException
	 */
	private static List<SparseArray<Object>> getAllKaijoSameTimeRangeSessionList(final Context context,
			final int nitteiId, final CharSequence startTime, final CharSequence endTime)
			throws SQLiteException {
		// 会場ごとのセッションリストを取得して連結する。
		final String sql = getAllKaijoTimePeriodSessionSql(nitteiId, startTime, endTime);
		if (StringUtils.isEmpty(sql)) {
			return null;
		}
		// MODE_SAME_TIME_RANGE_SESSION is the only mode that selects the ten-key array.
		return getAllKaijoKaisaiSessionList(context, sql, MODE_SAME_TIME_RANGE_SESSION);
	}
	
	/**
	 * QA開催セッションを取得する
	 * @param context
	 * @param nitteiId
	 * @param currentTime
	 * @return
	 * @throws SQLiteException
	 */
	private static List<SparseArray<Object>> getCurrentTimeQASession(final Context context,
			final int nitteiId,
			final CharSequence currentTime)
			throws SQLiteException {
		// 会場ごとのセッションリストを取得して連結する。
		final String sql = getCurrentTimeQASessionSql(nitteiId, currentTime);
		if (StringUtils.isEmpty(sql)) {
			return null;
		}
		// Question mode reuses the eight-key array, because its query is the current-time SELECT
		// with an extra filter.
		return getAllKaijoKaisaiSessionList(context, sql, MODE_KAISAI_SESSION_QA_ONLY);
	}
	
	/**
	 * セッションリストを取得する。
	 * @param context
	 * @param sql
	 * @param mode
	 * @return List&ltitems&gt
	 * @throws SQLiteException
	 */
	private static List<SparseArray<Object>> getAllKaijoKaisaiSessionList(final Context context,
			final String sql, final int mode)
			throws SQLiteException {
		// A new helper is made per call. db is set only after getReadableDatabase succeeds, so the
		// finally block closes the helper only when a database was opened.
		final MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = helper.getReadableDatabase();
            
            // 会場ごとのセッションリストを取得して連結する。
            final List<SparseArray<Object>> list
            	= new ArrayList<SparseArray<Object>>();
            // No bind arguments are used; every value is already inlined in the SQL text.
            cursor = db.rawQuery(sql, null);
            final int[] viewSelectionKeyArray
            	= mode == MODE_SAME_TIME_RANGE_SESSION
            		? getKeyArray_sameTime()
            		: getKeyArray();
            final int selectionKeyArrayLen = viewSelectionKeyArray.length;
            // One SparseArray is built per row; a query with no rows yields an empty list, not
            // null.
            while (cursor.moveToNext()) {
            	final SparseArray<Object> item
            		= new SparseArray<Object>();
            	for (int i = 0; i < selectionKeyArrayLen; i++) {
            		final int selectionKey = viewSelectionKeyArray[i];
					// The key picks both the column and the read type. For example, QUESTION_I (6)
					// reads column 6 with getInt, and placeholder rows yield 0 or "" here.
					switch (selectionKey) {
					case PK_TRN_SESSION_I:
					case PK_MST_KAIJO_I:
					case QUESTION_I:
					case PK_MST_NITTEI_I:
						item.put(selectionKey, cursor.getInt(selectionKey));
						break;
					case SESSION_NAME_S:
					case START_TIME_S:
					case END_TIME_S:
					case KAIJO_NAME_S:
					case KYOSAISHA_NAME_S:
					case KAISAIBI_NAIBU_S:
						item.put(selectionKey, cursor.getString(selectionKey));
						break;
					default:
						break;
					}
            	}
            	list.add(item);
            }
            return list;
        } finally {
        	// The cursor is closed before the helper on both return and exception; an
        	// SQLiteException then passes up to loadInBackground.
        	if (cursor != null) {
        		cursor.close();
        	}
        	if (db != null) {
        		helper.close();
        	}
        }
	}

}
