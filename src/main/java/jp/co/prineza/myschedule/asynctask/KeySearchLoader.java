/*
 * Runs a keyword search on a background thread, choosing one of several table-specific search
 * methods by a numeric category; each method returns a pair of row count and result list. The list
 * is delivered and cached through the Loader callbacks, while the count is kept separately for
 * getRecordCount.
 */
package jp.co.prineza.myschedule.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

import jp.co.prineza.myschedule.dbaccess.MstBunya;
import jp.co.prineza.myschedule.dbaccess.TrnChosha;
import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.dbaccess.TrnExhibitor;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dbaccess.TrnSisetu;
import jp.co.prineza.myschedule.dto.KeySearchListItemDto;
import jp.co.prineza.myschedule.dto.Tuple2;

/**
* キーワード検索中間テーブルから検索するローダー
 *
 */
public class KeySearchLoader extends AsyncTaskLoader<List<KeySearchListItemDto>> {
	
	// 情報種別
	private int mCategory;
	// キーワード文字列配列
	private String[] mKeywords;
	// 検索結果リスト
	private List<KeySearchListItemDto> mResultList = null;
	// 行数
	private int mRecordCount;
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param category
	 * @param keywords
	 */
	public KeySearchLoader(
			final Context context,
			final int category,
			final String[] keywords) {
		super(context);
		mCategory = category;
		mKeywords = keywords;
	}

	/* (非 Javadoc)
	 * バックグラウンド処理
	 * @see androidx.loader.content.AsyncTaskLoader#loadInBackground()
	 */
	@Override
	public List<KeySearchListItemDto> loadInBackground() {
		try {
			final Tuple2<Integer, List<KeySearchListItemDto>> result;
			// Categories 1 to 10 each map to one search call; any other value returns null without
			// touching the database.
			switch(mCategory) {
			case 1:
				// セッション検索
				result = TrnSession.searchByKey(getContext(), mKeywords);
				break;
			case 2:
				// 演題検索
				result = TrnEndai.searchByKey(getContext(), mKeywords);
				break;
			case 3:
				// 著者／共催者検索
				result = TrnChosha.searchByKey(getContext(), mKeywords);
				break;
			case 4:
				// 著者所属検索
				result = TrnChoshaShozoku.searchByKey(getContext(), mKeywords);
				break;
			case 5:
				// 抄録本文
				result = TrnEndai.searchShorokuByKey(getContext(), mKeywords);
				break;
			case 6:
				// 分野
				result = MstBunya.searchByKey(getContext(), mKeywords);
				break;
			case 7:
				// 展示会社／広告
				result = TrnExhibitor.searchByKey(getContext(), mKeywords);
				break;
			case 8:
				// 施設情報
				result = TrnSisetu.searchByKey(getContext(), mKeywords);
				break;
			case 9:
				// 整理NO
				result = TrnEndai.searchEndaiNoByKey(getContext(), mKeywords);
				break;
			case 10:
				// 演題キーワード
				result = TrnEndai.searchEndaiKeywordsByKey(getContext(), mKeywords);
				break;
			default:
				return null;
			}
			// A null pair leaves mRecordCount at its previous value.
			if (result != null) {
				// 行数を読み込む
				mRecordCount = result.first;
				return result.second;
			} else {
				return null;
			}
		} catch (SQLiteException e) {
			// Only SQLiteException becomes a null result; other exceptions propagate out of this
			// method.
			return null;
		}
	}

	/* (非 Javadoc)
	 * 結果を返す
	 * @see androidx.loader.content.AsyncTaskLoader#deliverResult(java.lang.Object)
	 */
	@Override
	public void deliverResult(final List<KeySearchListItemDto> data) {
		if (isReset()) {
			return;
		}
		// Cached even while stopped, so a later start can redeliver it without searching again.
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
		if (mResultList != null) {
			deliverResult(mResultList);
		}
		// Searches again when content changed or nothing is cached, which includes the case where
		// the last search produced null.
		if (takeContentChanged() || mResultList == null) {
			forceLoad();
		}
	}

	/* (非 Javadoc)
	 * @see androidx.loader.content.Loader#onStopLoading()
	 */
	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
	
	/* (非 Javadoc)
	 * @see androidx.loader.content.AsyncTaskLoader#onReset()
	 */
	@Override
	protected void onReset() {
		super.onReset();
		// Cancels any running search, then drops the cached list so the next start searches again.
		onStopLoading();
		if (mResultList != null) {
			mResultList = null;
		}
	}
	
	/**
	 * 行数を返す
	 * @return
	 */
	public int getRecordCount() {
		// Returns 0 until a search returns a non-null pair. It is not reset by later null results
		// or by onReset.
		return mRecordCount;
	}
}
