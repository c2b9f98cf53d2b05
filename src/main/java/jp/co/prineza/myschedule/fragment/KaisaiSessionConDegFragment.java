/*
 * Shows the sessions for one schedule day (mNitteiId) at one time (mCurrentTime), grouped by
 * place, with optional congestion icons and messages taken from a congestion JSON. The loader
 * returns raw rows. constructKaisaiList turns them into item DTOs, adding a place header item
 * whenever the place key changes, and showList then attaches or refreshes the adapter. For the
 * gakkai current-time list, an intro WebView built from the congestion data is added as the list
 * header. A JavaScript callback reports the page height and resizes that header. updateList
 * changes the fields and restarts the loader, and an empty result shows an error text and calls
 * the activity's OnErrorListener.
 */
package jp.co.prineza.myschedule.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.adapter.KaisaiSessionConDegAdapter;
import jp.co.prineza.myschedule.asynctask.KaisaiSession2Loader;
import jp.co.prineza.myschedule.dbaccess.MstDuplicateSession;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.CongestionArray;
import jp.co.prineza.myschedule.dto.CongestionDto;
import jp.co.prineza.myschedule.dto.KaisaiSessionConDegListItemDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.KaijoKaisaiSessionListActivity;
import jp.co.prineza.myschedule.model.KaisaiSessionList2Activity;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * 会期中セッションの混雑度Fragment。
 */
public class KaisaiSessionConDegFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<List<SparseArray<Object>>> {
	/**
	 * Argument keys. ARG_CONGESTION stores the isGakkai flag, and ARG_CONGESTION_JSON is present
	 * only when the JSON is non-empty.
	 */
	private static final String ARG_NITTEI_ID = "nittei_id";
	private static final String ARG_CURRENT_TIME = "current_time";
	private static final String ARG_CONGESTION = "congestion";
	private static final String ARG_CURRENT_TIME_LIST = "current_time_list";
	private static final String ARG_CONGESTION_JSON = "congestion_json";

	/**
	 * When mNitteiId equals one of these values, constructKaisaiList replaces the empty-slot text
	 * with the before-congress or after-congress message.
	 */
	public static final int NITTEI_ID_BEFORE_CONGRESS = 51; // 開催前
	public static final int NITTEI_ID_AFTER_CONGRESS = 52; // 開催後

	public static final String TAG = "KaisaiSessionFragment";
	private static final String HEADER_WEBVIEW = "headerWebView";

	private int mNitteiId;
	/**
	 * Time already passed through CalendarUtils.convertTimeToZeroAdded. It is handed to the loader
	 * and to the DB lookups as a string.
	 */
	private CharSequence mCurrentTime;
	private boolean mIsCongestionGakkai;
	private boolean mIsCurrentTimeList;

	/**
	 * 表示するセッションリスト
	 */
	private List<KaisaiSessionConDegListItemDto> mKaisaiSessionList;

	/**
	 * Saved-state keys. Three share their string values with argument keys, but they are written
	 * to the outState Bundle, not to the arguments.
	 */
	private final String CC_KEY_VISIBLE_POS = "visiblePos";
	private final String CC_KEY_CHILDTOP_POS = "childTopPos";
	private final String CC_KEY_CURRENT_TIME = ARG_CURRENT_TIME;
	private final String CC_KEY_CURRENT_TIME_LIST = ARG_CURRENT_TIME_LIST;
	private final String CC_KEY_NITTEI_ID = ARG_NITTEI_ID;
	private final String CC_KEY_CONGESTION_GAKKAI = "congestion_gakkai";

	private KaisaiSessionConDegAdapter mAdapter;

	/**
	 * リスト先頭の順位（コンフィグレーション保存用）
	 */
	private int mVisiblePosition = 0;
	/**
	 * リスト先頭アイテムの表示位置（コンフィグレーション保存用）
	 */
	private int mChildTopPosition = 0;

	/**
	 * Parsed congestion data; null when no JSON was given. Its intro URL drives the header WebView
	 * and its place array drives per-place icons.
	 */
	private CongestionDto mCongestionDto;

	// ヘッダ表示のイントロWebView
	private WebView mHeaderWebView;

	/**
	 * Set true at the end of onCreate so the first onStart skips the refresh. Each later onStart,
	 * such as on returning to the screen, re-notifies the adapter.
	 */
	private boolean mIsFirst;

	/**
	 * インスタンスを生成する。
	 *
	 * @param nitteiId
	 *            日程ID
	 * @param currentTime
	 *            現在時刻（HH:mm）
	 * @param isGakkai
	 *            学会か
	 * @param currentTimeList
	 *            一覧を「現在の時刻」からの表示にするか
	 * @param congestionJson
	 *            混雑度管理API JSON文字列
	 * @return 生成したインスタンス。時刻引数がnullまたは長さ0のときはnull
	 */
	public static KaisaiSessionConDegFragment newInstance(int nitteiId,
			CharSequence currentTime, boolean isGakkai,
			boolean currentTimeList, String congestionJson) {
		// Callers must handle a null return when the time is empty.
		if (StringUtils.isEmpty(currentTime)) {
			return null;
		}

		KaisaiSessionConDegFragment f = new KaisaiSessionConDegFragment();
		Bundle args = new Bundle();

		args.putInt(ARG_NITTEI_ID, nitteiId);
		args.putBoolean(ARG_CONGESTION, isGakkai);
		args.putBoolean(ARG_CURRENT_TIME_LIST, currentTimeList);
		// Without this key, onCreate reads a null JSON and mCongestionDto stays null, so no intro
		// header is built.
		if (!StringUtils.isEmpty(congestionJson)) {
			args.putString(ARG_CONGESTION_JSON, congestionJson);
		}
		args.putCharSequence(ARG_CURRENT_TIME,
				CalendarUtils.convertTimeToZeroAdded(currentTime));

		f.setArguments(args);
		return f;
	}

	/**
	 * 表示対象の時刻を変更する。
	 *
	 * @param nitteiId
	 *            日程ID
	 * @param time
	 *            変更する時刻(HH:mm)
	 * @param currentTimeList
	 *            一覧を「現在の時刻」からの表示にするか
	 * @param congestionJson
	 *            混雑度管理API JSON文字列
	 * @param isGakkai
	 *            学会か
	 * @return 時刻の変更ができたらtrue、それ以外はfalse。 時刻パラメータがnullまたは長さ0の場合にfalseが返る。
	 */
	public boolean updateList(final int nitteiId, CharSequence time,
			boolean currentTimeList, String congestionJson, boolean isGakkai) {
		// An empty time returns false before any field changes.
		if (StringUtils.isEmpty(time)) {
			return false;
		}

		mIsCurrentTimeList = currentTimeList;
		mCurrentTime = CalendarUtils.convertTimeToZeroAdded(time);
		mNitteiId = nitteiId;
		// Congestion data and the header WebView are rebuilt only for gakkai. Otherwise the
		// previous mCongestionDto is kept, and mIsCongestionGakkai is not changed here.
		if (isGakkai) {
			if (!StringUtils.isEmpty(congestionJson)) {
				mCongestionDto = JSONUtils.getCongestionDto(congestionJson);
			} else {
				mCongestionDto = null;
			}
			// WebViewの作り直し
			createIntoWebView();
		}

		// restartLoader drops the old loader, so onCreateLoader runs again and reads the new
		// mNitteiId and mCurrentTime.
		LoaderManager.getInstance(this).restartLoader(0, null, this);
		return true;
	}

	/**
	 * Called with true when the loader delivers no rows.
	 */
	public interface OnErrorListener {
		void onError(boolean isError);
	}

	private OnErrorListener mListener = null;

	/**
	 * このFragmentをアタッチするActivityは、OnErrorListenerを実装しているものとする。
	 * ClassCastExceptionをキャッチしてnullのmListenerにより変数の安全性を保つ。
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// An activity that does not implement the interface leaves mListener null, and
			// onLoadFinished then skips the callback.
			mListener = (OnErrorListener) activity;
		} catch (ClassCastException e) {
			mListener = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applies the stored language before any string is read through ResourceConverter.
		ResourceConverter.setLanguageFromPreferences(getActivity());

		// Both early returns leave the fields at their defaults and also skip setting mIsFirst.
		if (getArguments() == null) {
			return;
		}

		mNitteiId = getArguments().getInt(ARG_NITTEI_ID);
		mCurrentTime = getArguments().getCharSequence(ARG_CURRENT_TIME);
		if (StringUtils.isEmpty(mCurrentTime)) {
			return;
		}

		mIsCongestionGakkai = getArguments().getBoolean(ARG_CONGESTION);
		mIsCurrentTimeList = getArguments().getBoolean(ARG_CURRENT_TIME_LIST);
		String congestionJson = getArguments().getString(ARG_CONGESTION_JSON);
		if (!StringUtils.isEmpty(congestionJson)) {
			mCongestionDto = JSONUtils.getCongestionDto(congestionJson);
		}
		// The JSON is not saved in onSaveInstanceState, so after recreation the WebView is rebuilt
		// from the original arguments.
		createIntoWebView();

		// Saved values override the arguments, so a time or day set later by updateList survives
		// recreation. The override happens only when a saved time is present.
		if (savedInstanceState != null) {
			mVisiblePosition = savedInstanceState.getInt(CC_KEY_VISIBLE_POS, 0);
			mChildTopPosition = savedInstanceState.getInt(CC_KEY_CHILDTOP_POS,
					0);

			CharSequence savedTime = savedInstanceState.getCharSequence(CC_KEY_CURRENT_TIME);
			if (!StringUtils.isEmpty(savedTime)) {
				mCurrentTime = savedTime;
				mNitteiId = savedInstanceState.getInt(CC_KEY_NITTEI_ID);
				mIsCongestionGakkai = savedInstanceState.getBoolean(
						CC_KEY_CONGESTION_GAKKAI, false);
				mIsCurrentTimeList = savedInstanceState.getBoolean(
						CC_KEY_CURRENT_TIME_LIST, false);
			}
		}
		mIsFirst = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must contain listView, errorMessage and viewStub, which are looked up by id
		// later.
		View v = inflater.inflate(R.layout.kaisai_session_fragment_view,
				container, false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The footer is added before the loader starts, so it is already in place when showList
		// attaches the adapter. initLoader reuses an existing loader with id 0 and its result.
		setLastDivider();
		// AsyncTaskLoader開始
		LoaderManager.getInstance(this).initLoader(0, null, this);
	}

	@Override
	public void onStart() {
        super.onStart();
        // onStart has no effect when the list is hidden by an error message or no adapter exists
        // yet.
        if(!mIsFirst) {
			View view = getView();
			if (view == null) {
				return;
			}
			View listView = view.findViewById(R.id.listView);
			if(listView != null && listView.getVisibility() == View.VISIBLE) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
        }
		mIsFirst = false;
    }

	@Override
	public void onDestroyView() {
		// Runs before super.onDestroyView, while getView still returns the view that clearAdapter
		// needs.
		clearAdapter();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Does nothing when the view is already gone. The WebView teardown below runs regardless.
		clearAdapter();

		if (mHeaderWebView != null) {
			// Loads a blank page before destroy so the intro page stops, then drops the reference.
			mHeaderWebView.loadUrl("about:blank");
			mHeaderWebView.destroy();
			mHeaderWebView = null;
		}
		mCongestionDto = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Without a view nothing is saved, including the configuration, so recreation falls back
		// to the arguments.
		View view = getView();
		if (view == null) {
			return;
		}
		ListView lv = view.findViewById(R.id.listView);
		if (lv == null) {
			return;
		}

		if (outState != null) {
			if (lv.getVisibility() == View.VISIBLE) {
				// リストが表示されている状態の場合
				View v = lv.getChildAt(0);
				if (v != null) {
					int visiblePos = lv.getFirstVisiblePosition();
					// 画面表示位置を保持
					outState.putInt(CC_KEY_VISIBLE_POS, visiblePos);
					// リスト先頭アイテムの表示位置を保持
					outState.putInt(CC_KEY_CHILDTOP_POS, v.getTop());
				}
			}

			// コンフィグレーションの保持
			outState.putInt(CC_KEY_NITTEI_ID, mNitteiId);
			outState.putCharSequence(CC_KEY_CURRENT_TIME, mCurrentTime);
			outState.putBoolean(CC_KEY_CONGESTION_GAKKAI, mIsCongestionGakkai);
			outState.putBoolean(CC_KEY_CURRENT_TIME_LIST, mIsCurrentTimeList);
		}
	}

	@Override
	public Loader<List<SparseArray<Object>>> onCreateLoader(int id, Bundle args) {
		// The loader captures the day and time at creation, which is why updateList must restart
		// it.
		return new KaisaiSession2Loader(getActivity(), mNitteiId, mCurrentTime,
				false);
	}

	@Override
	public void onLoadFinished(Loader<List<SparseArray<Object>>> loader,
			List<SparseArray<Object>> data) {
		// Null and empty results both show the no-current-session text. onError is only ever
		// called with true here.
		if (data != null && data.size() > 0) {
			constructKaisaiList(data);
			showList();
		} else {
			// 表示データなし
			showNoCurrentTimeSession();
			if (mListener != null) {
				mListener.onError(true);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<List<SparseArray<Object>>> loader) {
	}

	/**
	 * 表示用リストを作成する。
	 */
	private void constructKaisaiList(List<SparseArray<Object>> source) {
		// The same list object handed to the adapter in showList is refilled instead of replaced,
		// so later loads only need notifyDataSetChanged.
		if (mKaisaiSessionList == null) {
			mKaisaiSessionList = new ArrayList<KaisaiSessionConDegListItemDto>();
		} else {
			mKaisaiSessionList.clear();
		}

		String strNoCurSession = getString(
				ResourceConverter.convertId(R.string.ja_noNowOnSession));
		String strNoTodaySession = getString(
				ResourceConverter.convertId(R.string.ja_noTodaySession));

		// 開催前モード、
		String strBeforeCongress = getString(
				ResourceConverter.convertId(R.string.ja_waitUntilStartCongress));
		// 開催後モードの場合は表示文言を切り替え
		String strAfterCongress = getString(
				ResourceConverter.convertId(R.string.ja_allProgramHasFinished));

		// The day string is prefixed to "HH:mm:00" times and compared as text against the
		// congestion timestamps.
		String day = KaisaiSessionList2Activity.getCongestionFormatYMD(getActivity(), mNitteiId);
		// Default icon, used for sessions whose place status was not updated during the session.
		String statusIconS = null;
		if (mCongestionDto != null) {
			statusIconS = mCongestionDto.getInitialIconUrl();
		}

		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(getActivity());
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase(); // DB接続
			// Starting from "" makes the first row add a place header unless its place key is
			// itself "".
			String pkMstKaikenPlacePrev = "";
			String strSessionBefore = strNoCurSession;
			CongestionArray congestionArray = null;
			for (SparseArray<Object> hmRec : source) {
				// Row fields by index, as used here: 0 is the session id, 1 the session type, 2
				// the start, 3 the end, 4 the place key, 5 the subject and 7 the kaijo id.
				String pkMstKaikenPlace = (String) hmRec.get(4);
				if (!pkMstKaikenPlacePrev.equals(pkMstKaikenPlace)) {
					// セッション場所IDが変わったときのみ場所情報追加
					mKaisaiSessionList.add(new KaisaiSessionConDegListItemDto(
							0, pkMstKaikenPlace, "", 0, "", "", -1));
					// Looked up once per place group and reused for the following rows of the same
					// place. A null at index 7 fails on unboxing and is caught by the outer catch.
					congestionArray = getCongestionInfo((Integer) hmRec.get(7));
				}

				String strSessionType = (String) hmRec.get(1);
				StringBuilder startEnd = new StringBuilder(strSessionType);
				String sessionStartTime = (String) hmRec.get(2);
				String sessionEndTime = (String) hmRec.get(3);
				int pkMstKaijo = -1;
				// Keeps -1 if index 7 cannot be unboxed. startNextActivity treats -1 as no place
				// to open.
				try {
					pkMstKaijo = (Integer) hmRec.get(7);
				} catch (RuntimeException ex2) {
				}
				String sessionTime;
				String congestionIconUrl = "";
				String message_s = "";
				int type; // アイテム種別 0:場所 1:セッション 2:セッションなし
				if (!StringUtils.isEmpty(sessionStartTime)) {
					// Strips one leading zero from each end, so "09:30" and "10:00" give
					// "9:30-10:00".
					sessionTime = sessionStartTime.replaceAll("^0", "") + "-"
							+ sessionEndTime.replaceAll("^0", "");

					String subject = (String) hmRec.get(5);
					if (!StringUtils.isEmpty(subject)) {
						startEnd.append("【");
						startEnd.append(subject);
						startEnd.append("】");
					}

					// Icons and messages apply only to the gakkai current-time list and only when
					// this place has congestion data. Otherwise both stay "".
					if(mIsCongestionGakkai && mIsCurrentTimeList && congestionArray != null) {
						String updated_at_s = congestionArray.get(CongestionArray.UPDATED_AT_S);
						// セッション単位
						congestionIconUrl = isCongestionUpdatedInSession(db, mNitteiId, (Integer)hmRec.get(7), day,
								mCurrentTime.toString(), sessionStartTime, updated_at_s)
								? congestionArray.get(CongestionArray.STATUS_ICON_S) : statusIconS;

						String message_updated_at_s = congestionArray
								.get(CongestionArray.MESSAGE_UPDATED_AT_S);
						// セッション単位
						message_s = isCongestionUpdatedInSession(db, mNitteiId, (Integer)hmRec.get(7), day,
								mCurrentTime.toString(), sessionStartTime, message_updated_at_s)
								? congestionArray.get(CongestionArray.MESSAGE_S) : "";
					}
					type = 1;
				} else {
					// An empty start time marks a no-session row. The text is chosen in order:
					// before congress, after congress, type "AF", then no current session.
					if (mNitteiId == NITTEI_ID_BEFORE_CONGRESS) {
						strSessionBefore = strBeforeCongress;
					} else if (mNitteiId == NITTEI_ID_AFTER_CONGRESS) {
						strSessionBefore = strAfterCongress;
					} else if ("AF".equals(strSessionType)) {
						strSessionBefore = strNoTodaySession;
					} else {
						strSessionBefore = strNoCurSession;
						// For the plain no-session case, the place message is shown only if it was
						// updated after the last session before the current time.
						if(mIsCongestionGakkai && mIsCurrentTimeList && congestionArray != null) {
							String message_updated_at_s = congestionArray.get(CongestionArray.MESSAGE_UPDATED_AT_S);
							if(isMessageUpdatedAfterLastSession(db, mNitteiId, (Integer)hmRec.get(7), day,
									mCurrentTime.toString(), message_updated_at_s)) {
								message_s = congestionArray.get(CongestionArray.MESSAGE_S);
							}
						}
					}
					sessionTime = "";
					type = 2;
				}
				// Session rows use the type plus the subject as title. No-session rows use the
				// chosen message. Null icon or message values become "".
				KaisaiSessionConDegListItemDto dto = new KaisaiSessionConDegListItemDto(
						(Integer) hmRec.get(0),
						type == 1 ? startEnd.toString() : strSessionBefore,
						sessionTime,
						type,
						congestionIconUrl != null ? congestionIconUrl : "",
						message_s != null ? message_s : "",
						pkMstKaijo
						);
				mKaisaiSessionList.add(dto);
				pkMstKaikenPlacePrev = pkMstKaikenPlace;
			}

		} catch (Exception e) {
			// 作成できた分までを表示する
		} finally {
			// The helper is closed only if a database was opened.
			if (db != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * セッション単位での混雑度更新判定を実施する
	 * @param db
	 * @param kaiSaiKaiSessionId
	 * @param pkMstKaijo
	 * @param day
	 * @param CurrentTime
	 * @param sessionStartTime
	 * @param updated_at_s
	 * @return true 更新有
	 * 　　　　false 更新無
	 */
	private static boolean isCongestionUpdatedInSession(SQLiteDatabase db, int kaiSaiKaiSessionId, int pkMstKaijo, String day,
			String CurrentTime, String sessionStartTime, String updated_at_s) {
		// セッション単位
		String lastStartTime = MstDuplicateSession
				.getStartTime(db, kaiSaiKaiSessionId, pkMstKaijo, CurrentTime);
		// Uses the start time returned by MstDuplicateSession for the current time when present,
		// else the row's own start. For example, "D 10:00:00" against "D 10:05:12" compares
		// negative, so the result is true. The text comparison assumes updated_at_s uses the same
		// "day HH:mm:ss" layout.
		long compVal = (!StringUtils.isEmpty(lastStartTime))?
				(day + " " + lastStartTime + ":00").compareTo(updated_at_s):
				(day + " " + sessionStartTime + ":00").compareTo(updated_at_s);
		return compVal <= 0;
	}

	/**
	 * メッセージの更新判定を行う
	 * 最終セッション <= last_message_updated_atの場合のみTrue
	 * @param db
	 * @param kaiSaiKaiSessionId
	 * @param pkMstKaijo
	 * @param day
	 * @param CurrentTime
	 * @param last_msg_updated_at_s
	 * @return true 更新有
	 * 　　　　false 更新無
	 */
	private static boolean isMessageUpdatedAfterLastSession(SQLiteDatabase db, int kaiSaiKaiSessionId, int pkMstKaijo, String day,
			String CurrentTime, String last_msg_updated_at_s) {
		String lastSessionTime = TrnSession
				.getLastSessionBefore(db, kaiSaiKaiSessionId, pkMstKaijo, CurrentTime);

		// With no earlier session, the reference is midnight of the day, so any update on that day
		// counts.
		long compVal = (!StringUtils.isEmpty(lastSessionTime)) ? (day + " " + lastSessionTime + ":00")
				.compareTo(last_msg_updated_at_s)
						: (day + " 00:00:00").compareTo(last_msg_updated_at_s);
		return compVal <= 0;
	}

	/**
	 * 会場ID単位に混雑度情報の格納を実施する
	 * @param pkMstKaijo
	 * @return CongestionArray
	 */
	private CongestionArray getCongestionInfo(int pkMstKaijo) {
		// Returns null when there is no congestion data, no place array, or no entry for this
		// place id.
		CongestionArray ret = null;
		if (mCongestionDto == null) {
			return ret;
		}

		SparseArrayCompat<CongestionArray> sa = mCongestionDto.getPlaceArray();
		if (sa == null) {
			return ret;
		}
		// 会場ID毎に取得する
		return sa.get(pkMstKaijo);
	}

	private void showList() {
		View v = getView();
		if (v == null) {
			return;
		}
		ListView lv = v.findViewById(R.id.listView);
		if (lv == null) {
			return;
		}

		// The list is made visible again, after showError hid it, only when the errorMessage view
		// exists to be hidden.
		if (lv.getVisibility() != View.VISIBLE) {
			View tv = v.findViewById(R.id.errorMessage);
			if (tv != null) {
				tv.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			}
		}

		// The first delivery adds the header, adapter, click handling and saved scroll position.
		// Later deliveries only swap the header and refresh the list.
		if (mAdapter == null) {
			// ヘッダのWebViewを設定する
			showListHeader(lv);
			mAdapter = new KaisaiSessionConDegAdapter(getActivity(), mKaisaiSessionList, mIsCongestionGakkai);
			lv.setAdapter(mAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						// Header and footer positions return a null item in ListView and are
						// skipped.
						KaisaiSessionConDegListItemDto item = (KaisaiSessionConDegListItemDto) ((ListView) parent)
								.getItemAtPosition(position);
						if (item != null) {
							startNextActivity(item);
						}
					} catch (ClassCastException e) {
					}
				}
			});

			// リストの表示位置を復元
			if (mVisiblePosition != 0 || mChildTopPosition != 0) {
				lv.setSelectionFromTop(mVisiblePosition, mChildTopPosition);
			}
		} else {
			showListHeader(lv);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 次の画面を表示する
	 * @param item リスト項目
	 */
	private void startNextActivity(KaisaiSessionConDegListItemDto item) {
		FragmentActivity activity = getActivity();
		if (activity == null || item == null) {
			return;
		}

		Intent intent = null;
		int type = item.getType();
		// Type 1 opens the session with its id as a string. Type 2 opens the place's session list
		// when the place is known. Type 0 header rows open nothing.
		switch (type) {
		case 1:
			// セッション情報画面へ遷移
			intent = new Intent(activity, SessionInfoActivity.class);
			intent.putExtra("text", Integer.toString(item.getSessionId()));
			break;
		case 2:
			// 会場別セッション一覧画面へ遷移
			int pkMstKaijo = item.getPkMstKaijo();
			if (pkMstKaijo != -1 ) {
				intent = new Intent(activity, KaijoKaisaiSessionListActivity.class);
				// 会場IDを渡す
				intent.putExtra("kaijoNo", Integer.toString(pkMstKaijo));
			}
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * イントロ文書のWebViewを生成する。
	 * onCreate時、またはセッション情報更新時に呼ばれる
	 */
	private void createIntoWebView() {
		String introUrl = null;
		if (mCongestionDto != null) {
			introUrl = mCongestionDto.getIntroUrl();
		}

		// With no intro URL, mHeaderWebView is null and showListHeader adds no header.
		if (StringUtils.isEmpty(introUrl)) {
			mHeaderWebView = null;
			return;
		}

		mHeaderWebView = new WebView(getActivity());
		mHeaderWebView.setTag(HEADER_WEBVIEW);
		// No cache, so the intro is fetched again on every load. JavaScript and the "Android"
		// object are needed for the height callback.
		mHeaderWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mHeaderWebView.getSettings().setJavaScriptEnabled(true);
		mHeaderWebView.addJavascriptInterface(new JavaScriptInterface(), "Android");
		MyCompatUtils.setWebviewForceDark(mHeaderWebView, getActivity());
		// 読み込みエラーの処理と高さの調整
		mHeaderWebView.setWebViewClient(new WebViewClient(){

			// The error is held until onPageFinished so that one dialog is shown per load.
			private String receivedErrorMessage;

			/**
			 * APIレベルが23未満の場合に呼ばれる
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				receiveError(description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			/**
			 * APIレベルが23以上の場合に呼ばれる
			 */
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // request nullでないことを確認。
                if (request == null) {
                    return;
                }
                // メインフレームの取得に失敗時のみエラーにする。
                if (request.isForMainFrame()) {
                    String message = null;
                    if (error != null && error.getDescription() != null) {
                        message = error.getDescription().toString();
                    } else {
                        message = "";
                    }
					receiveError(message);
                }
			}

			private void receiveError(String description) {
				// リソースが404などの理由で受信できなかった場合
				receivedErrorMessage = description;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Cleared after handling because onPageFinished can run again for later loads of
				// the same WebView.
				if (receivedErrorMessage != null) {

					processIntroError(receivedErrorMessage);
					// imgが404などでも呼ばれるのでエラーフィールドは初期化
					receivedErrorMessage = null;
				}
				// Webページの内容に応じて高さを変える
				String contentsHeight = "javascript:function getBodyHeight(){" +
						"Android.getHeight(document.documentElement.scrollHeight);" +
						"}getBodyHeight();";
				view.evaluateJavascript(contentsHeight, null);
			}
		});

		// Uses a 90dp placeholder height. INVISIBLE keeps that space while hiding the content
		// until the real height arrives.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				// 高さが取得できるまでの仮の高さ
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics()));
		mHeaderWebView.setLayoutParams(params);
		mHeaderWebView.setVisibility(View.INVISIBLE);
		mHeaderWebView.loadUrl(introUrl);
	}

	/**
	 * JavascriptInterface methods are called off the UI thread, so the resize is posted to the
	 * main looper.
	 */
	class JavaScriptInterface {
		@JavascriptInterface
		public void getHeight(final int height) {
			// WebViewのJavaScriptの高さを反映する
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(
					new Runnable() {
						public void run() {
							resetHeaderWebViewHeight(height);
						}
					});
		}
	}

	/**
	 * 取得したWebViewの高さを反映する
	 * @param ScrollHeight dpの大きさ
	 */
	public void resetHeaderWebViewHeight(int ScrollHeight) {
		// The height is treated as dp and converted to pixels; for example, 200 at density 2.0
		// becomes 400 px. requestLayout lets the list re-measure the header.
		View v = getView();
		if (v == null) {
			return;
		}
		ListView lv = v.findViewById(R.id.listView);
		if (lv == null) {
			return;
		}
		if (mHeaderWebView != null) {
			mHeaderWebView.getLayoutParams().height = (int)TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, ScrollHeight,
					getResources().getDisplayMetrics());
			lv.requestLayout();
			mHeaderWebView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * イントロ文書の表示中にエラーが発生した時に呼ばれるメソッド
	 *
	 * @param message
	 */
	private void processIntroError(String message) {
		FragmentActivity activity = getActivity();

		if (activity == null) {
			return;
		}
		// ネットワークの接続チェック
		boolean isConnected = Common.isConnected(activity);
		// When offline, the header is removed without a dialog.
		if (isConnected) {
			// アラートダイアログ表示
			UiUtils.showAlertDialog(getActivity(),
					getString(ResourceConverter.convertId(R.string.ja_cannotGetIntro)),
					message == null ? "" : message);
		}
		// 画面の"headerWebView"を削除
		View v = getView();
		if (v != null) {
			ListView lv = v.findViewById(R.id.listView);
			if (lv != null && lv.getHeaderViewsCount() > 0) {
				// Found by its tag. Nulling mHeaderWebView afterwards keeps showListHeader from
				// adding it back until a new WebView is built.
				View headerWebView = lv.findViewWithTag(HEADER_WEBVIEW);
				if (headerWebView != null) {
					lv.removeHeaderView(headerWebView);
				}
			}
		}
		mHeaderWebView = null;
	}

	/**
	 * 一覧のヘッダへイントロ文書の要素を入れる
	 * @param lv ListView
	 */
	private void showListHeader(ListView lv) {
		// Headers are managed only for gakkai, so non-gakkai lists never gain or lose one here.
		if (!mIsCongestionGakkai) {
			// 学会以外は何もしない
			return;
		}
		if (lv == null) {
			return;
		}

		// 一覧を「現在の時刻」で再表示
		if(mIsCurrentTimeList) {
			// ListViewにイントロを表示
			if (lv.getHeaderViewsCount() == 0) {
				if (mHeaderWebView != null) {
					lv.addHeaderView(mHeaderWebView);
				}
			} else {
				// The cast relies on the tag being set only on the intro WebView in
				// createIntoWebView.
				WebView headerView = (WebView)lv.findViewWithTag(HEADER_WEBVIEW);
				if (headerView == null) {
					return;
				}
				// The same instance is already shown, so nothing needs to change.
				if (headerView == mHeaderWebView) {
					return;
				}

				// 作り直しているので 差替
				if(headerView != mHeaderWebView) {
					// A different instance means updateList rebuilt the WebView, so the old one is
					// swapped out. If the new one is null, the header is only removed.
					lv.removeHeaderView(headerView);
				}
				if (mHeaderWebView != null) {
					lv.addHeaderView(mHeaderWebView);
				}
			}
		} else {
			// 時刻ではない場合で ヘッダが存在すれば削除
			if (lv.getHeaderViewsCount() > 0) {
				WebView headerView = (WebView)lv.findViewWithTag(HEADER_WEBVIEW);
				if (headerView != null) {
					lv.removeHeaderView(headerView);
				}
			}
		}
	}

	/**
	 * リストの最終項目に下部区切り線を付加する
	 */
	private void setLastDivider() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View v = getView();
			if (v == null) {
				return;
			}
			ListView list = v.findViewById(R.id.listView);
			if (list == null) {
				return;
			}

			// Adds an empty View as footer, only on Lollipop and newer.
			View noHeader = new View(getActivity());
			list.addFooterView(noHeader);
		}
	}

	/**
	 * 問い合わせ受付前メッセージ
	 */
	private void showMessageBeforeCongress() {
		// Two strings separated by a blank line.
		showError(
				getString(ResourceConverter.convertId(R.string.ja_canSubmitQuestionFromThisScreen))
				+ "\n"
				+ "\n"
				+ getString(ResourceConverter.convertId(R.string.ja_SeviceIsAvailableDuring))
				);
	}

	/**
	 * 問い合わせ受付中メッセージ
	 */
	private void showMessageDuringCongress() {
		showError(
				getString(ResourceConverter.convertId(R.string.ja_canSubmitQuestionFromThisScreen))
				+ "\n"
				+ "\n"
				+ getString(ResourceConverter.convertId(R.string.ja_noQandASessionNow))
				);
	}

	/**
	 * 問い合わせ受付後メッセージ
	 */
	private void showMessageAfterCongress() {
		showError(
				getString(ResourceConverter.convertId(R.string.ja_hasFinishQandASession))
				);
	}

	/**
	 * 該当セッションなし メッセージ
	 */
	private void showNoCurrentTimeSession() {
		showError(getString(ResourceConverter.convertId(R.string.ja_noNowOnSession)));
	}

	/**
	 * 同じ期間セッションなし メッセージ
	 */
	private void showNoTimePeriodSession () {
		showError(getString(ResourceConverter.convertId(R.string.ja_noSameTimePeriodSession)));
	}

	/**
	 * エラーメッセージを表示する
	 * @param message メッセージ文字列
	 */
	private void showError(String message) {
		// Hides the list and shows the text. A ViewStub inflates only once, so later calls look
		// for errorMessage instead of the stub.
		View v = getView();
		if (v == null) {
			return;
		}

		v.findViewById(R.id.listView).setVisibility(View.GONE);

		View tv = v.findViewById(R.id.errorMessage);
		if (tv == null) {
			View vs = ((ViewStub) v.findViewById(R.id.viewStub)).inflate();
			if (vs != null) {
				((TextView) vs).setText(message);
			}
		} else {
			((TextView) tv).setText(message);
			tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 画像キャッシュとアダプタを解放する
	 */
	private void clearAdapter() {
		// mAdapter is reset only when the list is found. The next showList then builds a fresh
		// adapter and re-adds the header.
		View v = getView();
		if (v == null) {
			return;
		}
		if (mAdapter != null) {
			mAdapter.clearImageCache();
		}
		ListView lv = v.findViewById(R.id.listView);
		if (lv != null) {
			lv.setAdapter(null);
			mAdapter = null;
		}
	}
}
