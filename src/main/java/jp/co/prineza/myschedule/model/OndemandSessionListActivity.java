/*
 * Shows the sessions of one related-website type (on-demand by default, or live) grouped into
 * collapsible blocks, one per session format, with filter and "ongoing now" buttons that narrow
 * both the formats and the sessions. onCreate reads the intent and builds the filter, then
 * typesThread queries the formats on a worker thread and typesHandler builds one header block per
 * format on the main thread. Tapping a header sets typeIdx_ and starts typeSessionsThread, whose
 * result typeSessionsHandler renders through KaniAdapter. The fields RetGroupKey_, RetScrollPos_
 * and IsReturn_ carry the open block and scroll offset across recreation, returns from a detail
 * screen and refreshes. The filter dialog result and the ongoing button both rebuild the screen
 * through refreshOverview.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.prineza.myschedule.common.Filter;
import jp.co.prineza.myschedule.dbaccess.MstKeisiki;
import jp.co.prineza.myschedule.fragment.FilterDialogFragment;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.MyProgressDialog;

/**
 * The worker Runnables and the main-thread Handlers share the fields below; a worker only writes
 * types_ or typeSessions_ and then posts an empty message, so the views are only touched in
 * handleMessage.
 */
public class OndemandSessionListActivity extends AppVerCheckBaseActivity {

	/** 遷移元で設定 タイトル */
	public static final String INTENT_KEY_TITLE = "title";
	/**遷移元で設定 関連Webサイト種別*/
	public static final String INTENT_KEY_VIDEO_TYPE = "relatedWebType";

	/** 関連Webサイト種別 */
	public static final int VIDEO_TYPE_LIVE = 1;
	/**
	 * The default for INTENT_KEY_VIDEO_TYPE when the caller sets no extra.
	 */
	public static final int VIDEO_TYPE_ONDEMAND = 3;

	/** プログラム詳細フィールドリスト */
	private static final int PROGRAM_TYPE = 0;
	/**
	 * Selects the join set in the three SQL builders: PROGRAM_TYPE joins the field table,
	 * PROGRAM_FIELD joins the format table, and any other value joins both. PROGRAM_TYPE (0) is
	 * also the starting block index in typesHandler.
	 */
	private static final int PROGRAM_FIELD = 1;

	/** 条件変数制御項目 */
	private static final int IS_TYPE = 11;
	/**
	 * Row type codes for the adapters. KaniAdapter treats IS_NITTEI, IS_TYPE and IS_FIELD as
	 * session rows that also record the return state before opening the detail screen; this screen
	 * only passes IS_TYPE.
	 */
	private static final int IS_FIELD = 12;
	private static final int IS_NITTEI = 10;

	/**
	 * Row type codes handled by the switches in CustomAdapter and KaniAdapter; each code picks the
	 * row icon, the visible text and the screen opened on a tap.
	 */
	public static final int IS_SESSION = 1;
	public static final int IS_ENDAI = 2;
	public static final int IS_ENDAI_NO = 9;
	public static final int IS_PERSON = 3;
	public static final int IS_SHOZOKU = 4;
	public static final int IS_SHOROKU = 5;
	public static final int IS_BUNYA = 6;
	public static final int IS_TENJI = 7;
	public static final int IS_SHISETU = 8;

	/** 戻り時に指定される形式ID */
	private static final String CC_RET_GROUP_KEY = "retGroupKey";

	/** スクロール位置の復元指示用データキー */
	private static final String CC_RET_SCROLL_POS = "retScrollPos";

	/** 現在開催絞込みのオン/オフ */
	private static final String CC_IS_NOW_ON = "isNowOn";

	/** フィルター情報 */
	private SessionFilterData FilterData_ = null;
	/**
	 * The %s receives the selected id list as given by FilterData_.getSelectedGakkaiIds(). Both
	 * the format query and the session query append it with the same unqualified column name.
	 */
	private static final String WHERE_GAKKAI_FILTER_SQL = " AND fk_mst_gakkai IN(%s)";
	private static final String CC_NEED_INIT = "needInit";

	/**
	 * Created by showProgressDialog the first time one is needed, and again whenever the previous
	 * one is no longer showing.
	 */
	private MyProgressDialog progressDialog_;
	/**
	 * The key of the format block that is open. Null means no block is open. It is saved in the
	 * instance state and cleared by collapsing a block or closing the filter dialog.
	 */
	private String RetGroupKey_ = null;
	/**
	 * The scroll offset that scrollToY restores after the next layout. It is read from the
	 * instance state (0 when absent) or captured from the scroll view before a refresh or a
	 * session tap.
	 */
	private int RetScrollPos_ = 0;
	/**
	 * The ongoing-now filter. When true, both queries add a now condition, onCreate skips its own
	 * search and onStart reloads on every start.
	 */
	private boolean isNowOn_ = false;
	/**
	 * True while the screen is restoring a previous state: after recreation, or after a session
	 * row was tapped. typesHandler then reopens the saved block, and showSessionList or
	 * typesHandler restores the scroll and sets it back to false.
	 */
	private boolean IsReturn_ = false;
	private int mVideoType;
	private ImageView mFilterBtn = null;
	private ImageView mKaisaiBtn = null;
	private ConstraintLayout mButtonsLayout = null;

	/**
	 * The filter must exist before the first search, because every SQL builder dereferences
	 * FilterData_.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ondemand_session_list_view);
		ResourceConverter.setLanguageFromPreferences(this);

		CharSequence title = getIntent().getStringExtra(INTENT_KEY_TITLE);
		// getIntExtra returns VIDEO_TYPE_ONDEMAND when the extra is absent. Any other int is used
		// unchanged in the SQL.
		mVideoType = getIntent().getIntExtra(INTENT_KEY_VIDEO_TYPE, VIDEO_TYPE_ONDEMAND);

		ResourceUtils.setTitleBarColor(this, findViewById(R.id.RelativeLayout01));
		((TextView) findViewById(R.id.kaniTitle)).setText(
				(StringUtils.isEmpty(title))
						? getText(ResourceConverter.convertId(R.string.ja_kaniTitleProgram))
						: title
		);
		MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.kaniheaderlefticon));
		mFilterBtn = findViewById(R.id.filterBtn);
		mKaisaiBtn = findViewById(R.id.kaisaiBtn);
		mButtonsLayout = findViewById(R.id.floatBtnLayout);
		// Removes a leftover update mark so that onStart only reacts to marks written after this
		// screen was created.
		getSharedPreferences("isSEBMRefresh", Context.MODE_PRIVATE).edit().remove("isSEBMUpdate").apply();

		// Recreated after a configuration change or process restore: typesHandler will reopen the
		// saved block and scroll back.
		if (savedInstanceState != null) {
			IsReturn_ = true;
			RetGroupKey_ = savedInstanceState.getString(CC_RET_GROUP_KEY);
			// getInt yields 0 when the key is absent, which matches onSaveInstanceState storing
			// only non-zero offsets.
			RetScrollPos_ = savedInstanceState.getInt(CC_RET_SCROLL_POS);
			isNowOn_ = savedInstanceState.getBoolean(CC_IS_NOW_ON, false);
		}

		// Must come before setupFilter, because isFilterBtnVisible checks this visibility; without
		// it the filter and ongoing buttons would stay unwired.
		mButtonsLayout.setVisibility(View.VISIBLE);
		// フィルターの設定
		setupFilter();
		// In ongoing mode onStart calls refreshOverview, which searches anyway, so searching here
		// would load the list twice.
		if (isNowOn_) {
			return;
		}
		searchTypes();
	}

	/**
	 * Reloads when another screen has set the isSEBMUpdate mark since this screen was left, and in
	 * ongoing mode on every start.
	 */
	@Override
	public void onStart() {
		super.onStart();

		SharedPreferences preferences = getSharedPreferences("isSEBMRefresh", Context.MODE_PRIVATE);
		// Only a return (IsReturn_ set by a session tap or by recreation) consumes the mark. The
		// mark is removed first so the same change is not applied twice.
		if (IsReturn_ && preferences.getBoolean("isSEBMUpdate", false)) {
			preferences.edit().remove("isSEBMUpdate").apply();

			// A bookmark change only alters the result when a bookmark-only filter is active. The
			// current offset is kept so the rebuilt list scrolls back. Ongoing mode is skipped
			// here because the block below refreshes anyway.
			if ((FilterData_.isOnlyBookmarkOnChecked() || FilterData_.isOnlyBookmarkOffChecked()) && !isNowOn_) {
				RetScrollPos_ = getCurrentScrollPos();
				refreshOverview();
			}
		}

		// Re-runs the query so that the ongoing-now condition is evaluated again each time the
		// screen becomes visible.
		if (isNowOn_) {
			refreshOverview();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (RetGroupKey_ != null) {
			outState.putString(CC_RET_GROUP_KEY, RetGroupKey_);
		}

		int currentScrollPos = getCurrentScrollPos();
		// A zero offset is not stored; reading it back with getInt gives 0 all the same.
		if (currentScrollPos != 0) {
			outState.putInt(CC_RET_SCROLL_POS, currentScrollPos);
		}

		outState.putBoolean(CC_IS_NOW_ON, isNowOn_);
	}

	/**
	 * Starts a new worker on every call. The result reaches the views only through typesHandler.
	 */
	private void searchTypes() {
		Thread thread = new Thread(typesThread);
		thread.start();
	}

	/**
	 * 現在のタイプのブロックを取得
	 */
	private LinearLayout getCurrentTypesGroup() {
		// typeIdx_ is both an index into types_ and the position of the matching block inside
		// typeContent, because typesHandler adds one block per format in list order.
		return (LinearLayout) ((LinearLayout) findViewById(R.id.typeContent)).getChildAt(typeIdx_);
	}

	/**
	 * 現在のタイプのブロックのヘッダーを取得
	 */
	private LinearLayout getCurrentTypesHeader() {
		// Child 0 of a block is the clickable header, whose own child 0 is the arrow image.
		return (LinearLayout) getCurrentTypesGroup().getChildAt(0);
	}

	/**
	 * 現在のタイプのブロックの中身を取得
	 */
	private LinearLayout getCurrentTypeList() {
		// Child 1 of a block holds the session rows that showSessionList adds.
		return (LinearLayout) getCurrentTypesGroup().getChildAt(1);
	}

	/**
	 * 現在のタイプのブロックの中身を削除
	 */
	private void removeCurrentTypeList() {
		// Collapsing a block only removes its rows; the header and its arrow are handled by the
		// callers.
		getCurrentTypeList().removeAllViews();
	}

	/**
	 * Resets only the block at typeIdx_, which is the one open before a header tap, so at most one
	 * block shows the expanded arrow.
	 */
	private void clearTypesArrows() {
		((ImageView) getCurrentTypesHeader().getChildAt(0)).setImageBitmap(getArrowBitmap1());
	}

	/**
	 * The dialog stays up until showSessionList has added the rows and calls
	 * dismissProgressDialog.
	 */
	private void searchTypeSessions() {
		showProgressDialog();

		Thread thread = new Thread(typeSessionsThread);
		thread.start();
	}

	/**
	 * Sessions are ordered by display order when EventUtils says so, otherwise by session number;
	 * both query paths use this.
	 */
	private static String getSessionListOrder(Context context) {
		if (EventUtils.isSortByDisplayOrder(context)) {
			return "vs.display_order";
		}
		return "vs.session_no";
	}

	/**
	 * Builds every row up front into a plain LinearLayout inside the ScrollView, so no views are
	 * recycled. Each call adds to the rows already in the block, which is why the header click
	 * clears the block first.
	 */
	private void showSessionList() {
		LinearLayout kaniGroup = getCurrentTypeList();

		CustomAdapter adapter = new KaniAdapter(this, typeSessions_, IS_TYPE, EventUtils.isPaperEvent(this));
		for (int i = 0; i < typeSessions_.size(); i++) {
			kaniGroup.addView(adapter.getView(i, null, kaniGroup));
		}

		// The scroll is restored once per return, after the rows that give the view its height
		// have been added.
		if (IsReturn_) {
			scrollToY(R.id.typeScroll);
			IsReturn_ = false;
		}

		dismissProgressDialog();
	}

	private void showProgressDialog() {
		// Avoids stacking a second dialog when a search starts while another is still running.
		if (progressDialog_ != null && progressDialog_.isShowing()) {
			return;
		}
		progressDialog_ = new MyProgressDialog(this);
		progressDialog_.setTitle(getString(ResourceConverter.convertId(R.string.ja_searchingTitle)));
		progressDialog_.setMessage(getString(ResourceConverter.convertId(R.string.ja_searchingDetail)));
		progressDialog_.setCancelable(false);
		progressDialog_.setIndeterminate(false);
		progressDialog_.setProgressStyle(0);
		progressDialog_.show();
	}

	private void dismissProgressDialog() {
		if (progressDialog_ != null && progressDialog_.isShowing()) {
			progressDialog_.dismiss();
		}
	}

	/**
	 * arrow01.png marks collapsed headers. The file is decoded from the image directory on each
	 * call, without caching.
	 */
	private Bitmap getArrowBitmap1() {
		File file = new File(MyResources.getImgPath(OndemandSessionListActivity.this), "arrow01.png");
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * arrow02.png marks the expanded header.
	 */
	private Bitmap getArrowBitmap2() {
		File file = new File(MyResources.getImgPath(OndemandSessionListActivity.this), "arrow02.png");
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * Hides the list and shows the no-data message; refreshOverview undoes both before the next
	 * search.
	 */
	private void showNoSessionKaniSearch(int viewId) {
		((ScrollView) findViewById(viewId)).setVisibility(View.GONE);
		TextView noSessionView = findViewById(R.id.noKaniSearch);
		noSessionView.setText(ResourceConverter.convertId(R.string.ja_noSelectedSessionList));
		noSessionView.setVisibility(View.VISIBLE);
	}

	/**
	 * sql生成
	 */
	private String getTypesSql() {
		// Selects each distinct format that has at least one session passing the filters. Column 0
		// is the format id, used as the key, and column 1 is its name, used as the title, as
		// typesThread reads them.
		StringBuilder sb = new StringBuilder();
		String sortType = MstKeisiki.getSortColumnName(this);
		String orderby = " ORDER BY mst_keisiki." + sortType;

		sb.append("SELECT DISTINCT fk_mst_keisiki,mst_keisiki.keisiki_name");
		sb.append(" FROM trn_session");
		sb.append(" INNER JOIN mst_keisiki ON trn_session.fk_mst_keisiki=mst_keisiki.pk_mst_keisiki");
		// PROGRAM_TYPE is used because mst_keisiki is already joined above, so the filter must not
		// join it a second time.
		appendFilteredSql(sb, PROGRAM_TYPE);
		sb.append(orderby);

		return sb.toString();
	}

	/**
	 * Appends the filters in JOIN form for the trn_session query, first all joins and then the
	 * WHERE part, so the order of appends matters. Example: with a field filter and bookmark-on
	 * set, type PROGRAM_TYPE gives the endai join, the bkmk join, then " WHERE 1 AND ... AND
	 * endai.fk_mst_bunya IN(...)".
	 */
	private StringBuilder appendFilteredSql(StringBuilder sb, int type) {

		boolean bunyaIsFilter = FilterData_.isSelectedBunyas();
		boolean keisikiIsFilter = FilterData_.isSelectedKeisikis();
		boolean otherIsFilter = FilterData_.isSelectedOthers();

		switch (type) {
			// The caller has already joined mst_keisiki, so only the field join can be needed
			// here.
			case PROGRAM_TYPE:
				if (bunyaIsFilter) {
					sb.append(" INNER JOIN (SELECT DISTINCT fk_trn_session, fk_mst_bunya FROM trn_endai) AS endai");
					sb.append(" ON trn_session.pk_trn_session=endai.fk_trn_session");
				}
				break;
			case PROGRAM_FIELD:
				if (keisikiIsFilter) {
					sb.append(" INNER JOIN mst_keisiki ON trn_session.fk_mst_keisiki=mst_keisiki.pk_mst_keisiki");
				}
				break;
			// Any other type joins both tables before they are referenced in the WHERE part below.
			default:
				if (bunyaIsFilter) {
					sb.append(" INNER JOIN (SELECT DISTINCT fk_trn_session, fk_mst_bunya FROM trn_endai) AS endai");
					sb.append(" ON trn_session.pk_trn_session=endai.fk_trn_session");
				}
				if (keisikiIsFilter) {
					sb.append(" INNER JOIN mst_keisiki ON trn_session.fk_mst_keisiki=mst_keisiki.pk_mst_keisiki");
				}
				break;
		}

		// The join keeps only sessions that carry at least one of the selected attributes.
		if (otherIsFilter) {
			sb.append(String.format(" INNER JOIN trn_session_attribute ON trn_session.pk_trn_session=trn_session_attribute.fk_trn_session AND fk_mst_session_attribute_name IN(%s)", FilterData_.getSelectedOtherIds()));
		}

		// ブックマークのオン/オフどちらかを選択した場合
		if (FilterData_.isOnlyBookmarkOnChecked()) {
			// Bookmark-on keeps sessions with at least one endai that has a bookmark row with
			// deleted=0.
			sb.append(" INNER JOIN (SELECT DISTINCT te.fk_trn_session FROM trn_bookmark AS tb" +
					" INNER JOIN trn_endai AS te ON tb.fk_trn_endai = te.pk_trn_endai AND tb.deleted=0 ORDER BY te.fk_trn_session) AS bkmk" +
					" ON trn_session.pk_trn_session = bkmk.fk_trn_session");
		} else if (FilterData_.isOnlyBookmarkOffChecked()) {
			// Bookmark-off keeps sessions with at least one endai that has no bookmark row with
			// deleted=0. A session whose endai are partly bookmarked therefore passes both
			// filters.
			sb.append(" INNER JOIN (SELECT DISTINCT fk_trn_session FROM trn_endai" +
					" WHERE NOT EXISTS(SELECT * FROM trn_bookmark WHERE trn_endai.pk_trn_endai=trn_bookmark.fk_trn_endai AND trn_bookmark.deleted=0)) AS bookmark" +
					" ON trn_session.pk_trn_session=bookmark.fk_trn_session");
		}

		// "WHERE 1" is always true, so every condition that follows can start with " AND"
		// whichever filters are active. The video type condition is always applied.
		sb.append(" WHERE 1 AND trn_session.related_websites_type=" + mVideoType);

		if (keisikiIsFilter) {
			sb.append(String.format(" AND fk_mst_keisiki IN(%s)", FilterData_.getSelectedKeisikiIds()));
		}
		if (bunyaIsFilter) {
			sb.append(String.format(" AND endai.fk_mst_bunya IN(%s)", FilterData_.getSelectedBunyaIds()));
		}
		if (FilterData_.isSelectedGakkais()) {
			sb.append(String.format(WHERE_GAKKAI_FILTER_SQL, FilterData_.getSelectedGakkaiIds()));
		}
		if (FilterData_.isSelectedLegend()) {
			sb.append(Filter.legendFilterSql(FilterData_.getLegendList(), FilterData_.getSelectedLegends()));
		}
		if (FilterData_.hasSearchText()) {
			sb.append(Filter.searchTextFilterSql(FilterData_.getSearchText(), null));
		}
		// The trn_session variant of the now condition is used because this query has no vs alias.
		if (isNowOn_) {
			sb.append(Filter.kaisaiFilterTrnSessionSql());
		}
		return sb;
	}

	/**
	 * フィルター適用時のセッションリストsql生成
	 */
	private String getTypesFilteredSessionSql() {
		// The %s is filled with the key of the open format, so the query returns only that block's
		// sessions. The selected columns must keep their order, because typeSessionsThread reads
		// them by index 0 to 8.
		String where = " WHERE vs.fk_mst_nittei = mn.pk_mst_nittei AND vs.fk_mst_keisiki = mk.pk_mst_keisiki" +
				" AND vs.fk_mst_kaijo = mka.pk_mst_kaijo AND mk.pk_mst_keisiki = %s AND vs.related_websites_type=" + mVideoType;
		String orderby = " ORDER BY " + getSessionListOrder(this);

		StringBuilder sb = new StringBuilder("SELECT DISTINCT vs.pk_trn_session, vs.session_name, mn.kaisaibi, vs.start_time, vs.end_time" +
				", mka.kaijo_name, mn.kaisaibi_naibu, vs.kyosaisha_name, fk_mst_nittei");
		sb.append(" FROM vw_session vs, mst_nittei mn, mst_keisiki mk, mst_kaijo mka");
		// Comma-style FROM entries must come before WHERE, and their join conditions after it, so
		// these two calls must use the same type and stay on either side of the WHERE format.
		appendFilteredFromClauseSql(sb, PROGRAM_TYPE);
		// Requires typeIdx_ to be a valid index into the types_ that typesThread last loaded.
		sb.append(String.format(where, types_.get(typeIdx_).getKey()));
		appendFilteredWhereClauseSql(sb, PROGRAM_TYPE);
		sb.append(orderby);

		return sb.toString();
	}

	/**
	 * フィルター条件のFROM句を追加
	 */
	private StringBuilder appendFilteredFromClauseSql(StringBuilder sb, int type) {

		// Adds one derived table or table per active filter to the comma-separated FROM list. Each
		// alias added here (te, mk, tsa, bookmark) is linked to vs only by
		// appendFilteredWhereClauseSql called with the same type; used alone, it would multiply
		// the rows.
		boolean bunyaIsFilter = FilterData_.isSelectedBunyas();
		boolean keisikiIsFilter = FilterData_.isSelectedKeisikis();
		boolean otherIsFilter = FilterData_.isSelectedOthers();

		switch (type) {
			case PROGRAM_TYPE:
				// mk is already in the caller's FROM list for PROGRAM_TYPE, so only the field
				// table can be added.
				if (bunyaIsFilter) {
					sb.append(",(SELECT DISTINCT fk_trn_session, fk_mst_bunya FROM trn_endai) AS te");
				}
				break;
			case PROGRAM_FIELD:
				if (keisikiIsFilter) {
					sb.append(",mst_keisiki mk");
				}
				break;
			default:
				if (keisikiIsFilter) {
					sb.append(",mst_keisiki mk");
				}
				if (bunyaIsFilter) {
					sb.append(",(SELECT DISTINCT fk_trn_session, fk_mst_bunya FROM trn_endai) AS te");
				}
				break;
		}

		if (otherIsFilter) {
			// tsa already holds only sessions with a selected attribute, so the WHERE side adds
			// only the join condition.
			sb.append(String.format(",(SELECT DISTINCT fk_trn_session FROM trn_session_attribute WHERE fk_mst_session_attribute_name IN(%s)) AS tsa", FilterData_.getSelectedOtherIds()));
		}

		// ブックマークのオン/オフどちらかを選択した場合
		if (FilterData_.isOnlyBookmarkOnChecked()) {
			// Both bookmark variants use the alias bookmark, so one join condition in the WHERE
			// method serves either choice.
			sb.append(",(SELECT DISTINCT trn_endai.fk_trn_session AS fk_trn_session FROM trn_bookmark" +
					" INNER JOIN trn_endai ON trn_bookmark.fk_trn_endai = trn_endai.pk_trn_endai AND trn_bookmark.deleted=0" +
					" ORDER BY trn_endai.fk_trn_session) AS bookmark");
		} else if (FilterData_.isOnlyBookmarkOffChecked()) {
			sb.append(",(SELECT DISTINCT fk_trn_session FROM trn_endai" +
					" WHERE NOT EXISTS(SELECT * FROM trn_bookmark WHERE trn_endai.pk_trn_endai=trn_bookmark.fk_trn_endai AND trn_bookmark.deleted=0)) AS bookmark");
		}
		return sb;
	}

	/**
	 * フィルター条件のWHERE句を追加
	 */
	private StringBuilder appendFilteredWhereClauseSql(StringBuilder sb, int type) {

		// The counterpart of appendFilteredFromClauseSql. It links every added alias to vs and
		// adds the id-list and text conditions. Example: a field filter with ids "1,2" under
		// PROGRAM_TYPE gives " AND vs.pk_trn_session=te.fk_trn_session AND te.fk_mst_bunya
		// IN(1,2)".
		boolean bunyaIsFilter = FilterData_.isSelectedBunyas();
		boolean keisikiIsFilter = FilterData_.isSelectedKeisikis();
		boolean otherIsFilter = FilterData_.isSelectedOthers();

		switch (type) {
			case PROGRAM_TYPE:
				if (bunyaIsFilter) {
					sb.append(String.format(" AND vs.pk_trn_session=te.fk_trn_session AND te.fk_mst_bunya IN(%s)", FilterData_.getSelectedBunyaIds()));
				}
				break;
			case PROGRAM_FIELD:
				if (keisikiIsFilter) {
					sb.append(String.format(" AND vs.fk_mst_keisiki = mk.pk_mst_keisiki AND mk.pk_mst_keisiki IN(%s)", FilterData_.getSelectedKeisikiIds()));
				}
				break;
			default:
				if (keisikiIsFilter) {
					sb.append(String.format(" AND vs.fk_mst_keisiki = mk.pk_mst_keisiki AND mk.pk_mst_keisiki IN(%s)", FilterData_.getSelectedKeisikiIds()));
				}
				if (bunyaIsFilter) {
					sb.append(String.format(" AND vs.pk_trn_session=te.fk_trn_session AND te.fk_mst_bunya IN(%s)", FilterData_.getSelectedBunyaIds()));
				}
				break;
		}

		if (otherIsFilter) {
			sb.append(" AND vs.pk_trn_session = tsa.fk_trn_session");
		}
		// Either bookmark choice added a table aliased bookmark, so this single condition covers
		// both.
		if (FilterData_.isOnlyBookmarkOnChecked() || FilterData_.isOnlyBookmarkOffChecked()) {
			sb.append(" AND vs.pk_trn_session = bookmark.fk_trn_session");
		}
		if (FilterData_.isSelectedGakkais()) {
			sb.append(String.format(WHERE_GAKKAI_FILTER_SQL, FilterData_.getSelectedGakkaiIds()));
		}
		if (FilterData_.isSelectedLegend()) {
			sb.append(Filter.legendFilterSql(FilterData_.getLegendList(), FilterData_.getSelectedLegends()));
		}
		if (FilterData_.hasSearchText()) {
			sb.append(Filter.searchTextFilterSql(FilterData_.getSearchText(), null));
		}
		// Uses the vs-based now condition, unlike the trn_session variant in appendFilteredSql.
		if (isNowOn_) {
			sb.append(Filter.kaisaiFilterSql());
		}
		return sb;
	}

	/**
	 * セッションリスト
	 */
	private List<ListItem> types_;
	/**
	 * Holds the rows of the open block only. It is replaced by typeSessionsThread and read by
	 * showSessionList on the main thread.
	 */
	private List<ListItem> typeSessions_;
	/**
	 * Index of the block that is open or was last touched; reset to 0 each time typesHandler
	 * rebuilds the blocks.
	 */
	private int typeIdx_;

	/**
	 * 形式リスト取得処理
	 */
	private Runnable typesThread = new Runnable() {

		// Runs off the main thread. A new list is created before the query, so the handler sees
		// only this run's formats.
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
			types_ = new ArrayList<ListItem>();

			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				// sql生成
				String sql = getTypesSql();

				db = helper.getReadableDatabase();
				cursor = db.rawQuery(sql, null);

				while (cursor.moveToNext()) {
					// Format rows are stored as non-item entries whose key is the format id
					// string; the header click later reads this key.
					types_.add(new ListItem(false, cursor.getString(1), cursor.getString(0), null, null, false));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					helper.close();
				}
			}

			// The empty message is only a signal; the handler reads types_ directly.
			Message message = new Message();
			typesHandler.sendMessage(message);
		}
	};

	/**
	 * Bound to the main looper so the view changes below run on the UI thread.
	 */
	private Handler typesHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message messagei) {
			LinearLayout typesBlock = (LinearLayout) findViewById(R.id.typeContent);
			// Clears the previous blocks so a refresh does not append duplicates.
			typesBlock.removeAllViews();

			Bitmap arrowBitmap1 = getArrowBitmap1();
			final Bitmap arrowBitmap2 = getArrowBitmap2();
			// xmlLayoutInflater取得。
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Starting from index 0 keeps the block helpers pointing at an existing block until a
			// header is tapped, provided at least one format was loaded.
			View view = null;
			LinearLayout header = null;
			typeIdx_ = PROGRAM_TYPE;

			// ブロック作成
			for (int i = 0; i < types_.size(); i++) {
				// xmlよりKaniGroup読み込み。
				view = inflater.inflate(R.layout.kani_search, null);
				header = (LinearLayout) view.findViewById(R.id.kaniHeader);
				// The tag carries the block index; the click handler reads it to set typeIdx_.
				header.setTag(i);
				ImageView iv = (ImageView) view.findViewById(R.id.kaniArrow);

				// While restoring, only the block whose key equals RetGroupKey_ gets the expanded
				// arrow; getGroupPosition returns -1 when the key is null or no longer listed.
				if (IsReturn_) {
					int groupPosition = getGroupPosition(types_);
					if (groupPosition != -1 && groupPosition == i) {
						iv.setImageBitmap(arrowBitmap2);
					} else {
						iv.setImageBitmap(arrowBitmap1);
					}
				} else {
					iv.setImageBitmap(arrowBitmap1);
				}

				TextView tv = (TextView) view.findViewById(R.id.kaniTitle);
				tv.setText(types_.get(i).getTitle());
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setMaxLines(1);
				header.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The header's child 0 is the arrow image that this tap may switch to
						// expanded.
						LinearLayout group = (LinearLayout) v;
						ImageView iv = (ImageView) group.getChildAt(0);

						clearTypesArrows();

						// Tapping the open block while it has rows collapses it. Example: block 2
						// shows 5 rows; tapping block 2 removes them and clears the key, while
						// tapping block 3 clears block 2's rows and loads block 3. An open block
						// with no rows is searched again.
						if (typeIdx_ == (Integer) v.getTag() && getCurrentTypeList().getChildCount() > 0) {
							removeCurrentTypeList();
							RetGroupKey_ = null;
						} else {
							removeCurrentTypeList();
							iv.setImageBitmap(arrowBitmap2);
							typeIdx_ = ((Integer) v.getTag()).intValue();
							RetGroupKey_ = types_.get(typeIdx_).getKey();
							// A user tap is not a return, so showSessionList must not jump to an
							// old scroll offset.
							IsReturn_ = false;

							searchTypeSessions();
						}
					}
				});
				// ブロックをAddする。
				typesBlock.addView((LinearLayout) view.findViewById(R.id.kaniGroup));
			}

			// After a rebuild, the saved block is reopened and its sessions loaded; IsReturn_
			// stays true until showSessionList scrolls. If the saved format is gone, only the
			// scroll is restored and the return ends here.
			if (IsReturn_ && types_.size() != 0) {
				int groupPosition = getGroupPosition(types_);
				if (groupPosition != -1) {
					typeIdx_ = groupPosition;
					searchTypeSessions();
				} else if (groupPosition == -1) {
					scrollToY(R.id.typeScroll);
					IsReturn_ = false;
				}
			}

			// No format passed the filters, so the empty message replaces the list.
			if (types_.size() == 0) {
				showNoSessionKaniSearch(R.id.typeScroll);
			}
		}
	};

	/**
	 * セッションリスト取得処理
	 */
	private Runnable typeSessionsThread = new Runnable() {

		// Loads the sessions of the block at typeIdx_ into a fresh typeSessions_, then signals
		// typeSessionsHandler.
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
			typeSessions_ = new ArrayList<ListItem>();

			SQLiteDatabase db = null;
			Cursor cursor = null;
			// The filtered builder is used when a filter is selected and getSelectedFilter() is
			// not 1, or in ongoing mode. Otherwise a plain query limited to the open format and
			// the video type runs; with no filter and ongoing off, that plain query is the one
			// used.
			try {
				// sql生成
				// フィルター選択時（ブックマーク以外）、または現在開催の場合はフィルターメソッドを使用
				String sql = FilterData_.isSelectedFilter() && FilterData_.getSelectedFilter() != 1
						|| isNowOn_
						? getTypesFilteredSessionSql()
						: String.format("SELECT vs.pk_trn_session, vs.session_name, mn.kaisaibi, vs.start_time, vs.end_time" +
						", mka.kaijo_name, mn.kaisaibi_naibu, vs.kyosaisha_name, fk_mst_nittei" +
						" FROM vw_session vs, mst_nittei mn, mst_keisiki mk, mst_kaijo mka" +
						" WHERE vs.fk_mst_nittei = mn.pk_mst_nittei" +
						" AND vs.fk_mst_keisiki = mk.pk_mst_keisiki AND vs.fk_mst_kaijo = mka.pk_mst_kaijo" +
						" AND vs.related_websites_type=" + mVideoType +
						" AND mk.pk_mst_keisiki = %s ORDER BY " + getSessionListOrder(getApplicationContext()),
						types_.get(typeIdx_).getKey());

				db = helper.getReadableDatabase();
				cursor = db.rawQuery(sql, null);

				while (cursor.moveToNext()) {
					String title = cursor.getString(1);
					// A non-empty column 7 (kyosaisha_name) is merged into the title by
					// Common.toSessionNameWithKyosai; otherwise the session name is shown alone.
					if (cursor.getString(7) != null &&
							!"".equals(cursor.getString(7))) {
						title = Common.toSessionNameWithKyosai(
								getResources(), cursor.getString(1), cursor.getString(7));
					}

					String time = "";
					// When column 8 (fk_mst_nittei) equals 99, only the date text is shown.
					// Otherwise one leading zero is dropped from each time, so "09:30" and "10:15"
					// become "<date> 9:30 - 10:15". The ongoing flag comes from Common.isNowOn
					// with columns 6, 3 and 4.
					if (99 == cursor.getInt(8)) {
						time = cursor.getString(2);
					} else {
						time = cursor.getString(2) + " " + cursor.getString(3).replaceAll("^0", "") + " - " + cursor.getString(4).replaceAll("^0", "");
					}
					//セッションID key, 開催日 time, 会場 kaijo, 開催絞込み対応 nowon
					typeSessions_.add(new ListItem(true, title, cursor.getString(0), time, cursor.getString(5), Common.isNowOn(cursor.getString(6), cursor.getString(3), cursor.getString(4))));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}

			Message message = new Message();
			typeSessionsHandler.sendMessage(message);
		}
	};

	/**
	 * Runs on the main thread because showSessionList adds views and dismisses the dialog.
	 */
	private Handler typeSessionsHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message messagei) {
			showSessionList();
		}
	};

	/**
	 * One type for both format headers (isItem false) and session rows (isItem true); key holds
	 * the format or session id as a string.
	 */
	private class ListItem {
		/**
		 * アイテム名
		 */
		private String title;
		/**
		 * キー
		 */
		private String key;
		/**
		 * 詳細データ
		 */
		private String time;
		private String kaijo;
		/**
		 * Stays null unless setEndaiNo is called; only the IS_ENDAI_NO rows of CustomAdapter
		 * display it.
		 */
		private String EndaiNo_ = null;

		//アイテムか区切り線か
		private boolean isItem;
		/**
		 * Drives the ongoing badge on session rows.
		 */
		private boolean isNowOn;

		public ListItem(boolean isItem, String title, String key, String time, String kaijo, boolean isNowOn) {
			this.isItem = isItem;
			this.title = title;
			this.key = key;
			this.time = time;
			this.kaijo = kaijo;
			this.isNowOn = isNowOn;
		}

		public boolean isItem() {
			return isItem;
		}

		/**
		 * A null or empty title is shown as "－"; the "￥" check in the adapters compares against
		 * this returned value.
		 */
		public String getTitle() {
			if (this.title == null || this.title.equals("")) {
				return "－";
			} else {
				return title;
			}
		}

		public String getKey() {
			return key;
		}

		public String getTime() {
			return time;
		}

		public String getKaijo() {
			return kaijo;
		}

		public boolean isNowOn() {
			return isNowOn;
		}

		public String getEndaiNo() {
			return EndaiNo_;
		}

		public void setEndaiNo(String endaiNo) {
			EndaiNo_ = endaiNo;
		}
	}

	/**
	 * Builds rows by hand: getView ignores convertView and inflates a new view each time. The type
	 * code, fixed at construction, chooses the icon, the text shown and the screen a tap opens.
	 */
	class CustomAdapter extends ArrayAdapter<ListItem> {

		/**
		 * リスト
		 */
		protected List<ListItem> items;
		/**
		 * 条件変数
		 */
		protected int type;
		protected LayoutInflater inflater;

		public CustomAdapter(Context context, List<ListItem> items, int type) {
			super(context, R.layout.keyword_search_list_row, items);

			this.items = items;
			this.type = type;

			// The inflater is looked up once here and shared by every getView call.
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * KeyValuePair：条件変数 , 配列リストとリスト行レイアウトIDで指定した表示条件を含むコンストラクタ
		 *
		 * @param context Context
		 * @param items   配列リスト
		 * @param type    条件変数
		 * @param row     リスト行レイアウトID
		 */
		public CustomAdapter(Context context, List<ListItem> items, int type, int row) {
			// 連想配列xmlから指定されたxmlのList配置layoutを作成。
			super(context, row, items);

			this.items = items;
			this.type = type;

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Non-item entries become separator rows showing a group name. Items become clickable rows
		 * whose layout follows the type code.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ListItem item = items.get(position);

			View view = null;

			ImageView iv;
			TextView tv;

			if (!item.isItem()) {
				// 区切り線レイアウトの場合
				view = inflater.inflate(R.layout.keyword_search_list_sep, null);
				TextView tv2 = (TextView) view.findViewById(R.id.groupName);
				tv2.setTextSize(MyFontSize.getFontSize(getContext()));
				// For person lists, a "￥" group title is shown as the localized "other" heading
				// instead of the raw symbol.
				if (type == IS_PERSON && item.getTitle().equals("￥")) {
					// 演者その他の場合は特殊処理
					tv2.setText(getString(ResourceConverter.convertId(R.string.ja_KeySearchResultHeaderOther)));
				} else {
					tv2.setText(item.getTitle());
				}
			} else {
				// 通常アイテムの場合
				view = inflater.inflate(R.layout.keyword_search_list_row, null);

				TableLayout tr = (TableLayout) view.findViewById(R.id.table);
				tr.setClickable(true);

				tr.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// Types without a case here, such as IS_TYPE, make the row tap do nothing.
						switch (type) {
							case IS_SESSION:
								// セッションの場合、セッション詳細へ飛ばす。
								Intent in = new Intent(OndemandSessionListActivity.this, SessionInfoActivity.class);
								in.putExtra("text", item.getKey());
								startActivity(in);
								break;

							case IS_ENDAI:
								// 完了版の場合パスワード発行
								new PasswordChecker(OndemandSessionListActivity.this, item.getKey(), null).showPasswordCheckDialog();
								break;

							case IS_PERSON:
								Intent personIntent = ZachoEnjaPostActivity.createIntent(OndemandSessionListActivity.this,
										item.getTitle());
								if (personIntent != null) {
									startActivity(personIntent);
								}
								break;

							case IS_SHOZOKU:
								// 所属の場合
								Intent smzIntent = new Intent(OndemandSessionListActivity.this, ShozokuActivity.class);
								smzIntent.putExtra("name", item.getTitle());
								startActivity(smzIntent);
								break;

							case IS_SHOROKU:
								// 抄録の場合パスワード発行。
								new PasswordChecker(OndemandSessionListActivity.this, item.getKey(), null).showPasswordCheckDialog();
								break;

							// The key must parse as an int; Integer.parseInt throws
							// NumberFormatException otherwise, and the same holds for the exhibit
							// and facility cases.
							case IS_BUNYA:
								// 分野の場合
								Intent intent = BunyaListActivity.createIntent(OndemandSessionListActivity.this,
										Integer.parseInt(item.getKey()));
								startActivity(intent);
								break;

							case IS_TENJI:
								// 展示の場合
								Intent tenjiIntent = new Intent(OndemandSessionListActivity.this, TenjiActivity.class);
								tenjiIntent.putExtra("id", Integer.parseInt(item.getKey()));
								tenjiIntent.putExtra("showLink", 1);
								startActivity(tenjiIntent);
								break;

							case IS_SHISETU:
								// 施設の場合
								Intent shisetoIntent = new Intent(OndemandSessionListActivity.this, ShisetuBookmarkActivity.class);
								shisetoIntent.putExtra("id", Integer.parseInt(item.getKey()));
								startActivity(shisetoIntent);
								break;

							case IS_ENDAI_NO:
								// 演題番号の場合パスワード発行。
								new PasswordChecker(OndemandSessionListActivity.this, item.getKey(), null).showPasswordCheckDialog();
								break;
						}
					}
				});

				// タイトル
				tv = (TextView) view.findViewById(R.id.title);
				tv.setText(Common.toPlainText(item.getTitle()));
				tv.setTextSize(MyFontSize.getFontSize(getContext()));

				// 開催日&会場
				tv = (TextView) view.findViewById(R.id.timeAndKaijo);
				tv.setTextSize(MyFontSize.getFontSize(getContext()));

				// セッションアイコン
				iv = (ImageView) view.findViewById(R.id.icon);

				// 演題番号
				tv = (TextView) view.findViewById(R.id.endaino);
				// The number field starts hidden and is shown only by the IS_ENDAI_NO case below.
				tv.setVisibility(TextView.GONE);

				// Session and endai types show time and venue joined by " / "; person,
				// affiliation, field and facility types hide that line.
				switch (type) {
					case IS_SESSION:
						// セッションアイコン
						iv.setImageResource(ResourceConverter.convertId(R.drawable.session));
						// セッションの場合現在開催中表示
						if (item.isNowOn()) {
							((ImageView) view.findViewById(R.id.nowOn)).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.nowOn)).setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));
						} else {
							((ImageView) view.findViewById(R.id.nowOn)).setVisibility(View.GONE);
						}
						// タイトルを太字で表示
						tv = (TextView) view.findViewById(R.id.title);
						tv.setTypeface(Typeface.DEFAULT_BOLD);
						// 時間と会場
						tv = (TextView) view.findViewById(R.id.timeAndKaijo);
						tv.setText(item.getTime() + " / " + item.getKaijo());
						break;

					case IS_ENDAI_NO:
						// ショートサマリー演題番号アイコン
						iv.setImageResource(ResourceConverter.convertId(R.drawable.presen));
						if (item.isNowOn()) {
							((ImageView) view.findViewById(R.id.nowOn)).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.nowOn)).setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));
						} else {
							((ImageView) view.findViewById(R.id.nowOn)).setVisibility(View.GONE);
						}
						// タイトルを太字で表示
						tv = (TextView) view.findViewById(R.id.title);
						tv.setTypeface(Typeface.DEFAULT_BOLD);
						// 時間と会場
						tv = (TextView) view.findViewById(R.id.timeAndKaijo);
						tv.setText(item.getTime() + " / " + item.getKaijo());
						tv = (TextView) view.findViewById(R.id.endaino);
						tv.setVisibility(TextView.VISIBLE);
						tv.setText(item.getEndaiNo());
						break;
					case IS_ENDAI:
					case IS_SHOROKU:
						// 演題（または完了版演題/抄録)アイコン
						iv.setImageResource(ResourceConverter.convertId(R.drawable.presen));
						if (item.isNowOn()) {
							((ImageView) view.findViewById(R.id.nowOn)).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.nowOn)).setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));
						} else {
							((ImageView) view.findViewById(R.id.nowOn)).setVisibility(View.GONE);
						}
						// タイトルを太字で表示
						tv = (TextView) view.findViewById(R.id.title);
						tv.setTypeface(Typeface.DEFAULT_BOLD);
						// 時間と会場
						tv = (TextView) view.findViewById(R.id.timeAndKaijo);
						tv.setText(item.getTime() + " / " + item.getKaijo());
						break;

					case IS_PERSON:
						// 個人アイコン
						iv.setImageResource(ResourceConverter.convertId(R.drawable.person));
						// 時間と会場
						tv = (TextView) view.findViewById(R.id.timeAndKaijo);
						tv.setVisibility(TextView.GONE);
						break;

					case IS_SHOZOKU:
						// 所属アイコン
						iv.setImageResource(ResourceConverter.convertId(R.drawable.syozoku));
						// 時間と会場
						tv = (TextView) view.findViewById(R.id.timeAndKaijo);
						tv.setVisibility(TextView.GONE);
						break;

					case IS_BUNYA:
						// 分野アイコン
						iv.setImageResource(ResourceConverter.convertId(R.drawable.bunya));
						// 時間と会場
						tv = (TextView) view.findViewById(R.id.timeAndKaijo);
						tv.setVisibility(TextView.GONE);
						break;

					case IS_TENJI:
						// 展示アイコン
						iv.setImageResource(ResourceConverter.convertId(R.drawable.ic_exhibition));
						// タイトルを太字で表示
						tv = (TextView) view.findViewById(R.id.title);
						tv.setTypeface(Typeface.DEFAULT_BOLD);
						// 時間と会場
						tv = (TextView) view.findViewById(R.id.timeAndKaijo);
						tv.setText(item.getKaijo());
						break;

					case IS_SHISETU:
						// 施設アイコン
						iv.setImageResource(ResourceConverter.convertId(R.drawable.ic_walkingnavi));
						// 時間と会場
						tv = (TextView) view.findViewById(R.id.timeAndKaijo);
						tv.setVisibility(TextView.GONE);
						break;
				}

				// 矢印アイコン
				iv = (ImageView) view.findViewById(R.id.arrow);
				// The trailing arrow image is decoded from the image directory for every row.
				iv.setImageBitmap(BitmapFactory.decodeFile(new File(MyResources.getImgPath(OndemandSessionListActivity.this),
						"arrow03.png").getPath()));
			}
			return view;
		}
	}

	/**
	 * The variant this screen uses: a row layout with separate date and venue views, and a click
	 * that records the return state for session-list types.
	 */
	class KaniAdapter extends CustomAdapter {

		/**
		 * When true, the date and venue views are hidden on every item row.
		 */
		private boolean mIsPaper;

		public KaniAdapter(Context context, List<ListItem> items, int type, boolean isPaper) {
			super(context, items, type, R.layout.kani_search_list_row);
			mIsPaper = isPaper;
		}

		/**
		 * Same separator handling as CustomAdapter, but item rows use kani_search_list_row.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ListItem item = items.get(position);

			View view = null;

			ImageView iv;
			TextView tv;

			if (!item.isItem()) {
				// 区切り線レイアウトの場合
				view = inflater.inflate(R.layout.keyword_search_list_sep, null);
				TextView tv2 = (TextView) view.findViewById(R.id.groupName);
				tv2.setTextSize(MyFontSize.getFontSize(getContext()));
				if (type == IS_PERSON && item.getTitle().equals("￥")) {
					// 演者その他の場合は特殊処理
					tv2.setText(getString(ResourceConverter.convertId(R.string.ja_resultHeaderOther)));
				} else {
					tv2.setText(item.getTitle());
				}
			} else {
				// 通常アイテムの場合
				view = inflater.inflate(R.layout.kani_search_list_row, null);

				TableLayout tr = (TableLayout) view.findViewById(R.id.table);
				tr.setClickable(true);

				tr.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Before a session-list row opens its detail, the screen marks itself as
						// returning and keeps the scroll offset, so a later refresh from onStart
						// or a recreation reopens this block at this position.
						switch (type) {
							case IS_NITTEI:
							case IS_TYPE:
							case IS_FIELD:
								IsReturn_ = true;
								RetScrollPos_ = getCurrentScrollPos();
								break;
						}

						// Every session-like type opens SessionInfoActivity with the session id
						// under "text"; other types do nothing.
						switch (type) {
							case IS_NITTEI:
							case IS_TYPE:
							case IS_SESSION:
							case IS_FIELD:
								// セッションの場合、セッション詳細へ飛ばす。
								Intent in = new Intent(OndemandSessionListActivity.this, SessionInfoActivity.class);
								in.putExtra("text", item.getKey());
								startActivity(in);
								break;

							case IS_PERSON:
								Intent personIntent = ZachoEnjaPostActivity.createIntent(OndemandSessionListActivity.this,
										item.getTitle());
								if (personIntent != null) {
									startActivity(personIntent);
								}
								break;
						}
					}
				});

				// セッション / 完了版演題名
				tv = (TextView) view.findViewById(R.id.title);
				tv.setText(Common.toPlainText(item.getTitle()));
				tv.setTextSize(MyFontSize.getFontSize(getContext()));

				// 日
				tv = (TextView) view.findViewById(R.id.time);
				tv.setText(Common.toPlainText(item.getTime()));
				tv.setTextSize(MyFontSize.getFontSize(getContext()));
				// Paper events show neither date nor venue on session rows.
				tv.setVisibility(mIsPaper ? View.GONE : View.VISIBLE);

				// 会場
				tv = (TextView) view.findViewById(R.id.kaijo);
				tv.setText(Common.toPlainText(item.getKaijo()));
				tv.setTextSize(MyFontSize.getFontSize(getContext()));
				tv.setVisibility(mIsPaper ? View.GONE : View.VISIBLE);

				// アイコン
				iv = (ImageView) view.findViewById(R.id.icon);

				switch (type) {
					case IS_NITTEI:
					case IS_TYPE:
					case IS_FIELD:
						// タイトルを太字で表示
						tv = (TextView) view.findViewById(R.id.title);
						tv.setTypeface(Typeface.DEFAULT_BOLD);

						iv.setImageResource(ResourceConverter.convertId(R.drawable.session));
						if (item.isNowOn()) {
							((ImageView) view.findViewById(R.id.nowOn)).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.nowOn)).setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));
						} else {
							((ImageView) view.findViewById(R.id.nowOn)).setVisibility(View.GONE);
						}
						break;

					// Plain session rows also hide the venue, whatever mIsPaper says.
					case IS_SESSION:
						// タイトルを太字で表示
						tv = (TextView) view.findViewById(R.id.title);
						tv.setTypeface(Typeface.DEFAULT_BOLD);

						// アイコン
						iv.setImageResource(ResourceConverter.convertId(R.drawable.session));
						// 会場
						tv = (TextView) view.findViewById(R.id.kaijo);
						tv.setVisibility(TextView.GONE);
						if (item.isNowOn()) {
							((ImageView) view.findViewById(R.id.nowOn)).setVisibility(View.VISIBLE);
							((ImageView) view.findViewById(R.id.nowOn)).setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));
						} else {
							((ImageView) view.findViewById(R.id.nowOn)).setVisibility(View.GONE);
						}
						break;

					case IS_PERSON:
						// アイコン
						iv.setImageResource(ResourceConverter.convertId(R.drawable.person));

						// 日付
						tv = (TextView) view.findViewById(R.id.time);
						tv.setVisibility(TextView.GONE);
						// 会場
						tv = (TextView) view.findViewById(R.id.kaijo);
						tv.setVisibility(TextView.GONE);
						break;
				}

				// 矢印アイコン
				iv = (ImageView) view.findViewById(R.id.arrow);
				// Unlike CustomAdapter, the arrow goes through Common.getToReduceDrawable instead
				// of being set as a directly decoded bitmap.
				iv.setImageDrawable(Common.getToReduceDrawable(
						OndemandSessionListActivity.this,
						new File(MyResources.getImgPath(OndemandSessionListActivity.this),
								"arrow03.png").getPath()));
			}
			return view;
		}
	}

	/**
	 * フィルターのセットアップ
	 */
	private void setupFilter() {
		// Creates the filter state and fills it through Filter.setupFilterData, passing the
		// localized bookmark filter labels.
		FilterData_ = new SessionFilterData(getApplicationContext());
		String[] bookmarkFiltersArray = getResources().getStringArray(ResourceConverter.convertId(R.array.ja_filterbookmark));
		Filter.setupFilterData(getApplicationContext(), FilterData_, bookmarkFiltersArray);

		// The buttons are only wired when the floating layout is visible, which onCreate ensures
		// before this call.
		if (isFilterBtnVisible()) {
			mFilterBtn.setImageResource(ResourceConverter.convertId(R.drawable.btn_filter_jp_selector));
			// The selected state shows whether any filter is active and is updated again when the
			// dialog closes.
			mFilterBtn.setSelected(FilterData_.isSelectedFilter());
			mFilterBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FilterDialogFragment dialogFragment = new FilterDialogFragment();
					// The result listener is registered each time, just before the dialog is
					// shown.
					dialogFragment.show(getFilterdialogFragmentManager(), "filter_dialog");
				}
			});

			setKaisaiBtn();
		}
	}

	private boolean isFilterBtnVisible() {
		return mFilterBtn != null
				&& mButtonsLayout != null
				&& mButtonsLayout.getVisibility() == View.VISIBLE;
	}

	private FragmentManager getFilterdialogFragmentManager() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Bound to this activity's lifecycle; registering again for "filter_result" replaces the
		// previous listener instead of adding a second one.
		fragmentManager.setFragmentResultListener("filter_result", this, new FragmentResultListener() {
			@Override
			public void onFragmentResult(String requestKey, Bundle result) {
				String onCloseAction = result.getString("action");
				// Only a "close" action applies: the checks are reloaded from preferences, the
				// open block and return state are dropped, and the list is rebuilt from the top.
				if (onCloseAction != null && Objects.equals(onCloseAction, "close")) {
					FilterData_.setChecksFromPreference();
					RetGroupKey_ = null;
					IsReturn_ = false;

					if (isFilterBtnVisible()) {
						mFilterBtn.setSelected(FilterData_.isSelectedFilter());
					}
					refreshOverview();
				}
			}
		});

		return fragmentManager;
	}

	/**
	 * 現在開催のボタン設定
	 */
	private void setKaisaiBtn() {
		// Paper events hide the ongoing button and never attach its listener, so isNowOn_ keeps
		// its restored value.
		if (mKaisaiBtn != null) {
			if (EventUtils.isPaperEvent(getApplicationContext())) {
				mKaisaiBtn.setVisibility(View.GONE);
				return;
			}
			mKaisaiBtn.setVisibility(View.VISIBLE);
			mKaisaiBtn.setImageResource(ResourceConverter.convertId(R.drawable.whatsonnow_btn_ja_selector));
			mKaisaiBtn.setSelected(isNowOn_);
			mKaisaiBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Toggles the filter and the button state together, then rebuilds both the
					// formats and the sessions.
					boolean selected = view.isSelected();
					isNowOn_ = !selected;
					view.setSelected(!selected);
					refreshOverview();
				}
			});
		}
	}

	/**
	 * 領域リスト・コンテンツリスト更新処理
	 */
	private void refreshOverview() {
		// 「該当データなし」メッセージを非表示
		findViewById(R.id.noKaniSearch).setVisibility(View.GONE);
		// リスト更新処理
		LinearLayout typesBlock = (LinearLayout) findViewById(R.id.typeContent);
		// Clearing the blocks here leaves the screen empty until typesHandler rebuilds it.
		if (typesBlock != null && typesBlock.getChildCount() > 0) {
			typesBlock.removeAllViews();
		}
		// Shows the scroll view again in case showNoSessionKaniSearch hid it on the previous
		// search.
		findViewById(R.id.typeScroll).setVisibility(View.VISIBLE);
		searchTypes();
	}

	/**
	 * Returns the position of the first entry whose key equals RetGroupKey_, or -1 when the key is
	 * null, empty or not found. Example: key "5" in a list of keys "3","5","8" gives 1.
	 */
	private int getGroupPosition(List<ListItem> groups) {
		if (StringUtils.isEmpty(RetGroupKey_)) {
			return -1;
		}
		for (ListItem item : groups) {
			if (RetGroupKey_.equals(item.getKey())) {
				return groups.indexOf(item);
			}
		}
		return -1;
	}

	/**
	 * Reads the current offset of the outer scroll view that holds all blocks.
	 */
	private int getCurrentScrollPos() {
		return findViewById(R.id.typeScroll).getScrollY();
	}

	/**
	 * 「指定位置までスクロールさせる」
	 */
	private void scrollToY(final int scrollViewId) {
		// The scroll waits for the next layout, because rows just added have no height yet and an
		// earlier scrollTo could stop short.
		final View scrollView = findViewById(scrollViewId);
		if (scrollView != null) {
			scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
					// The listener removes itself so only the next layout pass applies
					// RetScrollPos_; later layouts leave the user's scrolling alone.
					scrollView.removeOnLayoutChangeListener(this);
					scrollView.scrollTo(0, RetScrollPos_);
				}
			});
		}
	}

	/**
	 * Returns null for a null context. relatedWebType is stored unchecked and ends up in the SQL.
	 */
	public static Intent createIntent(Context context, int relatedWebType, String title) {
		if (context == null) {
			return null;
		}
		Intent intent = new Intent(context, OndemandSessionListActivity.class);
		// Null becomes "", which onCreate treats as empty and replaces with the default title.
		intent.putExtra(INTENT_KEY_TITLE, title == null ? "" : title);
		intent.putExtra(INTENT_KEY_VIDEO_TYPE, relatedWebType);
		return intent;
	}
}
