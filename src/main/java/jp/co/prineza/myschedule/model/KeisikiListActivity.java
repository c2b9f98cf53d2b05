/*
 * Shows the sessions of one keisiki as a column of day groups. Each group header shows the day
 * title and its session count, and at most one group is expanded at a time to list its sessions.
 * Both the group list and the session lists are loaded by CmnSessionListItemAsync on the
 * application's executor and handler. SearchCategory_ records which query was last issued, so
 * showList sends each result to the group builder or the session builder. createIntent opens
 * KeisikiFlatListActivity instead for paper events. Font size changes are queued and applied to
 * the kept views in small batches on the main looper, and the footer button toggles a bookmark for
 * this keisiki.
 */
package jp.co.prineza.myschedule.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import jp.co.prineza.myschedule.adapter.SessionItemsAdapter;
import jp.co.prineza.myschedule.asynctask.CmnSessionListItemAsync;
import jp.co.prineza.myschedule.dbaccess.MstKeisiki;
import jp.co.prineza.myschedule.dto.KaisaiDateDto;
import jp.co.prineza.myschedule.dto.SessionListItemDto;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.MyProgressDialog;
import jp.co.prineza.myschedule.view.util.ViewUtils;

public class KeisikiListActivity extends AppVerCheckBaseActivity implements FontCallbackInterface {

	/**
	 * Extra key. onCreate reads the same text as a literal, and KeisikiFlatListActivity does the
	 * same.
	 */
	public static final String INTENT_PK_MST_KEISIKI = "pkMstKeisiki";

	/**
	 * Index of the expanded group, both in contentsLayout and in the group result list. It starts
	 * at 0, so group 0 counts as current before any click.
	 */
	private int ExpandGroupId_ = 0;
	/**
	 * Kept so that fontThread can resize the group titles. The order matches the children of
	 * contentsLayout.
	 */
	private List<View> GroupViews_ = new ArrayList<View>();
	/**
	 * Rows of the expanded group. Index i matches item i of SAdapter_, which updateKaisaiStatus
	 * relies on.
	 */
	private List<View> SessionViews_ = new ArrayList<View>();

	private FontUtil FontUtil_ = null;
	/**
	 * Index at which fontThread resumes after posting itself again. It runs over the groups first,
	 * then the sessions.
	 */
	private int ContentPosition_ = 0;
	/**
	 * Pending font sizes. The head is the size being applied, and a non-empty queue means a pass
	 * is in progress.
	 */
	private Queue<Integer> Fonts_ = new LinkedList<Integer>();

	private SessionItemsAdapter SAdapter_ = null;

	private MyProgressDialog progressDialog_ = null;
	private String SearchCategory_ = null;
	private int PkMstKeisiki_ = 0;
	
	/**
	 * Intentを作成します。
	 *
	 * @param context
	 * @param pkMstKeisiki
	 * @return Intentを返します。
	 */
	public static Intent createIntent(Context context, int pkMstKeisiki) {
		// Callers receive null when the context is null, so they must check before starting.
		if (context == null) {
			return null;
		}

		Intent intent = new Intent(context,
				EventUtils.isPaperEvent(context) 
					? KeisikiFlatListActivity.class 
					: KeisikiListActivity.class);
		intent.putExtra(INTENT_PK_MST_KEISIKI, pkMstKeisiki);

		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keisiki_other_list_view);

		ResourceConverter.setLanguageFromPreferences(this);

		// The key is read before setHeader, which shows its name, and before the group query,
		// which embeds it.
		PkMstKeisiki_ = getIntent().getIntExtra("pkMstKeisiki", 0);

		setHeader();
		setFooter();

		searchNitteiGroups();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// The button image and its listener are set again on every start, so the image reflects
		// the stored bookmark after returning from other screens.
		final View view = findViewById(R.id.mylistbutton);

		// マイリストボタン
		MyResources.setMyListViewImageText(this, view,
				!BookmarkOther.isBookmarked(BookmarkOther.TYPE_KEISIKI, PkMstKeisiki_, KeisikiListActivity.this) ? MyResources.MYLIST_BUTTON_OFF : MyResources.MYLIST_BUTTON_ON);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateBookmark(v);
					}
		});

	}
	
	/**
	 * The state is read before the update, so the image and toast show the state after the toggle.
	 */
	private void updateBookmark(View view) {
		MySQLiteOpenHelper md = new MySQLiteOpenHelper(this);
		SQLiteDatabase db = null;
		try {
			db = md.getReadableDatabase();
			if (BookmarkOther.isBookmarked(BookmarkOther.TYPE_KEISIKI, PkMstKeisiki_, db)) {
				MyResources.setMyListViewImageText(this, view, MyResources.MYLIST_BUTTON_OFF);
				MyResources.showRegDelToast(this, false);
			} else {
				MyResources.setMyListViewImageText(this, view, MyResources.MYLIST_BUTTON_ON);
				MyResources.showRegDelToast(this, true);
			}
			// DB更新
			BookmarkOther.updateBookmark(BookmarkOther.TYPE_KEISIKI, PkMstKeisiki_, db);
			Common.setRefreshForBookmark(this);
		}
		catch(Exception ex){

		}
		finally{
			if (db != null) md.close();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		FontUtil_.setFontSize(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Status icons are refreshed only when a group is expanded and has rows. getCurrentGroup
		// is null when contentsLayout has no child at ExpandGroupId_.
		if (getCurrentGroup() != null && getCurrentList().getChildCount() > 0) {
			updateKaisaiStatus(this, SessionViews_, SAdapter_);
		}
	}

	/**
	 * Hides the nowOn icon on every row. Then, only for events with status icons that are not
	 * paper events, it splits the row time on '-' and sets the icon, e.g. "10:00-11:30" becomes
	 * "10:00" and "11:30". Rows without a '-' keep the icon hidden.
	 */
	public static void updateKaisaiStatus(Context context, List<View> sessionViewList, SessionItemsAdapter adapter) {
		KaisaiStatus kaisaiStatus = new KaisaiStatus(context, ResourceConverter.isJa() ? 16 : 32);
		for (int i = 0; i < sessionViewList.size(); i++) {
			ImageView nowOnImageView = (ImageView) sessionViewList.get(i).findViewById(R.id.nowOn);
			nowOnImageView.setVisibility(View.GONE);
			if (EventUtils.isKaisaiStatusIcon(context) && !EventUtils.isPaperEvent(context)) {
				SessionListItemDto dto = adapter.getItem(i);
				String[] time = dto.getTime().split("-");
				if (time.length > 1) {
					ViewUtils.setKaisaiStatusIcon(nowOnImageView, kaisaiStatus,
							new KaisaiDateDto(dto.getNitteiId(), dto.getDateNaibu(), time[0].trim(), time[1].trim()),
							EventUtils.isAfterCongress(context));
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		if (SAdapter_ != null) {
			SAdapter_ = null;
		}
		super.onDestroy();
	}

	@Override
	public void doToModifyFont() {
		// A pass starts only when this size is the sole entry. Otherwise the running pass picks it
		// up after finishing the current size.
		Fonts_.offer(MyFontSize.getFontSize(this));
		if (Fonts_.size() == 1) {
			modifyFont();
		}
	}

	private void modifyFont() {
		final Handler handler = new Handler(Looper.getMainLooper());
		// Each batch is posted 10 ms later on the main looper, so drawing can proceed between
		// batches.
		handler.postDelayed(fontThread, 10);
	}

	// 文字サイズの変更を10件ずつ分割して適用する
	private Runnable fontThread = new Runnable() {
		@Override
		public void run() {
			// The size is peeked, not removed, so the queue stays non-empty until the whole pass
			// has finished.
			int fontSize = Fonts_.peek();
			int groupSize = GroupViews_.size();
			int sessionSize = SessionViews_.size();
			int viewSize = groupSize + sessionSize;
			int count = 0;
			// Indices below groupSize address group titles, and the rest address session rows at i
			// - groupSize. For example, 3 groups and 20 sessions give indices 0 to 22.
			for (int i = ContentPosition_; i < viewSize; i++) {
				ContentPosition_ = i;
				if (i < groupSize) {
					View view = GroupViews_.get(i);
					if (view != null) {
						((TextView) view.findViewById(R.id.kaniTitle)).setTextSize(fontSize);
						count++;
					}
				} else {
					View view = SessionViews_.get(i - groupSize);
					if (view != null) {
						((TextView) view.findViewById(R.id.time)).setTextSize(fontSize);
						((TextView) view.findViewById(R.id.title)).setTextSize(fontSize);
						((TextView) view.findViewById(R.id.kaijo)).setTextSize(fontSize);
						count++;
					}
				}
				// A batch stops once 11 views have been updated. Starting at 0, it updates 0 to 10
				// and stops with ContentPosition_ at 10, so the next batch starts at index 10 and
				// repeats that view.
				if (count > 10) {
					modifyFont();
					return;
				}
			}

			// Once every view is done, the index is reset, the finished size is removed, and any
			// queued size starts a new pass.
			ContentPosition_ = 0;
			Fonts_.poll();
			if (Fonts_.size() > 0) {
				modifyFont();
			}
		}
	};

	////////////////////////////////////////////////////////////////////////////
	// ヘッダ、フッタ用 表示設定

	private void setHeader() {
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
		MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.headerlefticon));
		
		TextView tv = findViewById(R.id.headertitle);
		tv.setText( MstKeisiki.getKeisikiName(this, PkMstKeisiki_));
		
		((ImageView) findViewById(R.id.headerrighticon)).setVisibility(View.INVISIBLE);
	}

	private void setFooter() {
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.footer));
		FontUtil_ = new FontUtil(this, 
				(ImageView) findViewById(R.id.small),
				(ImageView) findViewById(R.id.large) );
		
		MyResources.adjustMylistButtonByScreen(this, 
				(ImageView) findViewById(R.id.mylistdummy1),
				(ImageView) findViewById(R.id.mylistdummy2));
	}

	/**
	 * リストを表示します。
	 * 
	 * @param sessionList List
	 */
	public void showList(List<SessionListItemDto> sessionList) {
		// Results are routed by the category of the query last issued.
		if (SearchCategory_.equals("groups")) {
			showNitteiGroupsList(sessionList);
		} else if (SearchCategory_.equals("sessions")) {
			showSessionList(sessionList);
		}
	}

	/**
	 * 日程グループリストを表示します。
	 * 
	 * @param nitteiGroupList List
	 */
	private void showNitteiGroupsList(final List<SessionListItemDto> nitteiGroupList) {
		// Groups are rebuilt from scratch. Tag i, the GroupViews_ index and the contentsLayout
		// child index all stay equal.
		GroupViews_.clear();
		LinearLayout contents = findViewById(R.id.contentsLayout);
		contents.removeAllViews();

		final Bitmap bmp1 = MyResources.getArrowBitmap1(this);
		final Bitmap bmp2 = MyResources.getArrowBitmap2(this);
		int fontSize = MyFontSize.getFontSize(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final int size = nitteiGroupList.size();
		for (int i = 0; i < size; i++) {
			View view = inflater.inflate(R.layout.kani_search, null);
			LinearLayout header = view.findViewById(R.id.kaniHeader);
			// The click handler reads this tag to find both the group's position and its key.
			header.setTag(i);

			((ImageView) view.findViewById(R.id.kaniArrow)).setImageBitmap(bmp1);

			TextView title = view.findViewById(R.id.kaniTitle);
			SessionListItemDto item = nitteiGroupList.get(i);
			String count = Integer.toString(item.getCount());
			title.setText(item.getTitle() + Common.addBothParenthesis(count));
			title.setTextSize(fontSize);
			title.setSingleLine();
			title.setEllipsize(TextUtils.TruncateAt.END);

			// ヘッダクリックイベント
			header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The arrow is taken to be the header's first child, the same child that
					// clearArrows resets.
					ImageView arrow = (ImageView) ((LinearLayout) v).getChildAt(0);
					// The arrow of the group currently expanded is reset before a group is toggled
					// or switched.
					clearArrows();
					// Clicking the expanded group while it has rows collapses it. Any other click
					// empties the old list and loads the clicked group. For example, with group 2
					// open, clicking 2 collapses it, and clicking 4 empties 2 and loads 4.
					if (ExpandGroupId_ == (Integer) v.getTag()
							&& getCurrentList().getChildCount() > 0) {
						removeCurrentList();
					} else {
						removeCurrentList();
						arrow.setImageBitmap(bmp2);
						ExpandGroupId_ = (Integer) v.getTag();
						searchSessions(nitteiGroupList.get(ExpandGroupId_).getKey());
					}
				}
			});

			// Only the kaniGroup subview is added. Its child 0 is the header and its child 1 is
			// the session container, as read by getCurrentHeader and getCurrentList.
			contents.addView((LinearLayout) view.findViewById(R.id.kaniGroup));
			GroupViews_.add(view);
		}
	}

	private LinearLayout getCurrentGroup() {
		LinearLayout contents = findViewById(R.id.contentsLayout);
		return (LinearLayout) contents.getChildAt(ExpandGroupId_);
	}

	private LinearLayout getCurrentHeader() {
		return (LinearLayout) getCurrentGroup().getChildAt(0);
	}

	private LinearLayout getCurrentList() {
		return (LinearLayout) getCurrentGroup().getChildAt(1);
	}

	private void removeCurrentList() {
		getCurrentList().removeAllViews();
	}

	private void clearArrows() {
		((ImageView) getCurrentHeader().getChildAt(0)).setImageBitmap(MyResources.getArrowBitmap1(this));
	}

	/**
	 * セッションリストを表示します。
	 * 
	 * @param sessionList List
	 */
	private void showSessionList(List<SessionListItemDto> sessionList) {
		// Sessions go into the container of the group at ExpandGroupId_. SessionViews_ is cleared
		// so its indices match the new adapter.
		LinearLayout currentList = getCurrentList();
		SessionViews_.clear();
		SAdapter_ = new SessionItemsAdapter(this, sessionList) {
			@Override
			protected void OnListItemClicked(String pkTrnSession) {
				Intent intent = SessionInfoActivity.createIntent(getContext(), pkTrnSession);
				if (intent != null) {
					startActivity(intent);
				}
			}
		};

		final int size = sessionList.size();
		for (int i = 0; i < size; i++) {
			// Every row is inflated fresh with no recycled view and added directly to the
			// LinearLayout, so all rows exist at once.
			View view = SAdapter_.getView(i, null, currentList);
			currentList.addView(view);
			SessionViews_.add(view);
		}
	}

	/**
	 * 日程グループリストを検索します。
	 */
	private void searchNitteiGroups() {
		CmnSessionListItemAsync async = new CmnSessionListItemAsync(new CmnSessionListItemAsync.OnLoadFinishListener() {
			@Override
			public void onLoadFinish(List<SessionListItemDto> list) {
				showList(list);
			}
		});

		MyScheduleApplication mApp = (MyScheduleApplication)getApplication();
		// No bind argument is passed here, because getGroupSql embeds the key in the query text.
		async.loadSessionList(this, "groups", getGroupSql(), null, mApp.executor, mApp.mainHandler);
		SearchCategory_ = "groups";
	}

	/**
	 * セッションリストを検索します。
	 * 
	 * @param nittei
	 */
	private void searchSessions(String nittei) {
		CmnSessionListItemAsync async = new CmnSessionListItemAsync(new CmnSessionListItemAsync.OnLoadFinishListener() {
			@Override
			public void onLoadFinish(List<SessionListItemDto> list) {
				dismissProgressDialog();
				showList(list);
			}
		});

		MyScheduleApplication mApp = (MyScheduleApplication)getApplication();
		int state = async.loadSessionList(this, "sessions", getSessionSql(), nittei, mApp.executor, mApp.mainHandler);
		// The dialog and the "sessions" category are set only when the load returns 0. For any
		// other value the category keeps its previous value.
		if (state == 0) {
			showProgressDialog();
			SearchCategory_ = "sessions";
		}
	}

	/**
	 * プログレスダイアログを表示します。
	 */
	private void showProgressDialog() {
		// Prevents a second dialog while one is showing.
		if (progressDialog_ != null && progressDialog_.isShowing()) {
			return;
		}
		progressDialog_ = new MyProgressDialog(this);
		progressDialog_.setTitle(getString(ResourceConverter.convertId(R.string.ja_searchingTitle)));
		progressDialog_.setMessage(getString(ResourceConverter.convertId(R.string.ja_searchingDetail)));
		progressDialog_.setCancelable(false);
		progressDialog_.setIndeterminate(false);
		progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog_.show();
	}

	/**
	 * プログレスダイアログが表示中の場合、非表示にします。
	 */
	private void dismissProgressDialog() {
		// A dialog that is no longer showing is neither dismissed nor released here.
		if (progressDialog_ != null && progressDialog_.isShowing()) {
			progressDialog_.dismiss();
			progressDialog_ = null;
		}
	}

	private String getPkMstKeisiki() {
		return Integer.toString(PkMstKeisiki_);
	}

	private String getGroupSql() {
		// Returns one row per day of this keisiki, with its session count, ordered by day key.
		return "SELECT pk_mst_nittei, kaisaibi, COUNT(*)"
				+ " FROM trn_session"
				+ " INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei"
				+ " WHERE fk_mst_keisiki=" + getPkMstKeisiki()
				+ " GROUP BY fk_mst_nittei, kaisaibi"
				+ " ORDER BY pk_mst_nittei";
	}

	private String getSessionSql() {
		// The keisiki key is embedded in the text, and the day key is bound to the ?. Rows are
		// ordered by start time, then by hall.
		return "SELECT pk_trn_session, session_name, kaijo_name, start_time, end_time, kaisaibi_naibu, kyosaisha_name, fk_mst_nittei" 
				+ " FROM vw_session" 
				+ " INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo" 
				+ " INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei" 
				+ " WHERE fk_mst_keisiki=" + getPkMstKeisiki()
				+ " AND pk_mst_nittei=?" 
				+ " ORDER BY start_time, pk_mst_kaijo";
	}
}
