/*
 * Shows every session of one keisiki in a single ListView, ordered by day, start time, hall and
 * session key. onCreate reads the "pkMstKeisiki" int extra (0 when absent), sets up the header and
 * footer, then asks CmnSessionListViewModel for rows using getSql with that key as its only bind
 * argument. The observed LiveData hands each result to setList, which builds the adapter on the
 * first delivery and refills it on later ones. A progress dialog covers the first load. The saved
 * scroll position is restored once, when the adapter is created, and the footer button toggles a
 * bookmark for this keisiki.
 */
package jp.co.prineza.myschedule.model;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import jp.co.prineza.myschedule.adapter.SessionItemsListAdapter;
import jp.co.prineza.myschedule.dbaccess.MstKeisiki;
import jp.co.prineza.myschedule.dto.SessionListItemDto;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.viewmodel.CmnSessionListViewModel;

public class KeisikiFlatListActivity extends AppVerCheckBaseActivity implements FontCallbackInterface {

	/**
	 * Bundle keys written in onSaveInstanceState and read back in initVariables; both places must
	 * use the same names.
	 */
	private static final String CC_KEY_VISIBLE_POS = "visiblePos";
	private static final String CC_KEY_CHILDTOP_POS = "childTopPos";
	
	/**
	 * Key of the shown keisiki. It must be read before initVariables and setHeader, because the
	 * header title, the query argument and the bookmark calls all use it.
	 */
	private int PkMstKeisiki_ = 0;
	
	private View mMyListBtn = null;
	private ListView mListView = null;
	private FontUtil FontUtil_ = null;
	private MyScheProgressDialog mProgressDialog;
	/**
	 * Adapter index of the first visible row. mChildTopPosition holds that row's pixel offset from
	 * the list top. When both are 0 the list is not repositioned.
	 */
	private int mVisiblePosition = 0;
	private int mChildTopPosition = 0;

	// mVisiblePosition，mChildTopPositionでリストの場所を復旧するためAdapterを保持する
	private SessionItemsListAdapter mSessionItemsAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_mylist_font_view);

		ResourceConverter.setLanguageFromPreferences(this);

		PkMstKeisiki_ = getIntent().getIntExtra("pkMstKeisiki", 0);

		// Must run before setFooter, which attaches the click listener to the mMyListBtn found
		// here, and before any setList delivery, which needs mListView.
		initVariables(savedInstanceState);
		
		setHeader();
		setFooter();

		// データベースよりList<SessionListItemDto>を取得
		ViewModelProvider provider = new ViewModelProvider(this);
		CmnSessionListViewModel model = provider.get(CmnSessionListViewModel.class);

		// The dialog appears only when the view model holds no rows yet. After a configuration
		// change the ViewModelProvider returns the same model, so cached rows are delivered again
		// without a dialog.
		if (model.isEmpty()) {
			// データを持っていない場合はプログレスダイアログを表示
			showProgressDialog();
		}

		model.getSessionListData(getSql(), new String[] { Integer.toString(PkMstKeisiki_) }).observe(this, new Observer<List<SessionListItemDto>>() {
			@Override
			public void onChanged(List<SessionListItemDto> sessionListItems) {
				setList(sessionListItems);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every start, so the bookmark button is re-read from storage each time the screen
		// becomes visible again.
		FontUtil_.setFontSize(0);
		updateMyListBtn();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		// The adapter is detached from the list before the reference is dropped.
		if (mSessionItemsAdapter != null) {
			if (mListView != null) {
				mListView.setAdapter(null);
			}
			mSessionItemsAdapter = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mListView != null) {
			outState.putInt(CC_KEY_VISIBLE_POS, mListView.getFirstVisiblePosition());
			// Child 0 is the first visible row. Its top is negative when the row is partly
			// scrolled off, e.g. -40 means 40 px are hidden. With an empty list no offset is
			// stored, and initVariables later reads 0.
			View top = mListView.getChildAt(0);
			if (top != null) {
				outState.putInt(CC_KEY_CHILDTOP_POS, top.getTop());
			}
		}
	}

	//=========================
	// 文字サイズ変更
	//=========================
	@Override
	public void doToModifyFont() {
		// Only rebinds and redraws the existing rows. No data is reloaded.
		updateList();
	}

	private void initVariables(Bundle savedInstanceState) {
		// Contents列
		mMyListBtn = findViewById(R.id.mylistbutton);
		mListView = findViewById(R.id.contentsList);
		
		if (savedInstanceState != null) {
			// getInt returns 0 for a missing key, which leaves the list at its natural position.
			mVisiblePosition = savedInstanceState.getInt(CC_KEY_VISIBLE_POS);
			mChildTopPosition = savedInstanceState.getInt(CC_KEY_CHILDTOP_POS);
		}
	}

	private void setHeader() {
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
		MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.headerlefticon));
		TextView v = findViewById(R.id.headertitle);
		if (v != null) {
			v.setText(MstKeisiki.getKeisikiName(this, PkMstKeisiki_));
		}
		View rightIcon = findViewById(R.id.headerrighticon);
		if (rightIcon != null) {
			rightIcon.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setFooter() {
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.footer));
		
		ImageView dummy1 = findViewById(R.id.mylistdummy1);
		ImageView dummy2 = findViewById(R.id.mylistdummy2);
		if (dummy1 != null && dummy2 != null) {
			MyResources.adjustMylistButtonByScreen(this, dummy1, dummy2);
		}
		
		if (mMyListBtn != null) {
			mMyListBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickMyListBtn(v);
				}
			});
		}
		updateMyListBtn();

		FontUtil_ = new FontUtil(this,
			(ImageView) findViewById(R.id.small),
			(ImageView) findViewById(R.id.large) );
	}
	
	/**
	 * The bookmark state is read before updateBookmark runs. An already bookmarked key therefore
	 * shows the OFF image and the removal toast, which is the state after the update.
	 */
	private void onClickMyListBtn(View v) {
		// mylistボタン切替とメッセージ表示
		MySQLiteOpenHelper md = new MySQLiteOpenHelper(this);
		SQLiteDatabase db = null;
		try {
			db = md.getReadableDatabase();
			if (BookmarkOther.isBookmarked(BookmarkOther.TYPE_KEISIKI, PkMstKeisiki_, db)) {
				MyResources.setMyListViewImageText(this, v, MyResources.MYLIST_BUTTON_OFF);
				MyResources.showRegDelToast(this, false);
			} else {
				MyResources.setMyListViewImageText(this, v, MyResources.MYLIST_BUTTON_ON);
				MyResources.showRegDelToast(this, true);
			}
			// DB更新
			BookmarkOther.updateBookmark(BookmarkOther.TYPE_KEISIKI, PkMstKeisiki_, db);
			Common.setRefreshForBookmark(this);
		} finally {
			// close is reached only when getReadableDatabase returned a database.
			if (db != null) {
				md.close();
			}
		}
	}
	
	private void updateMyListBtn() {
		if (mMyListBtn != null) {
			// This isBookmarked overload takes the activity instead of an open database.
			int flag = (!BookmarkOther.isBookmarked(BookmarkOther.TYPE_KEISIKI, PkMstKeisiki_, this)) ? MyResources.MYLIST_BUTTON_OFF : MyResources.MYLIST_BUTTON_ON;
			MyResources.setMyListViewImageText(this, mMyListBtn, flag);
		}
	}
	
	/**
	 * リストを表示します。
	 * 
	 * @param sessionList List
	 */
	private void setList(List<SessionListItemDto> sessionList) {
		// Dismissed before the null check, so the dialog goes away even if the list view is
		// missing.
		dismissProgressDialog();
		if (mListView == null) {
			return;
		}

		// Only the first delivery creates the adapter, sets the click handler and restores the
		// scroll. Later deliveries reuse the adapter in place, so the user's current scroll
		// position is kept.
		if (mSessionItemsAdapter == null) {
			mSessionItemsAdapter = new SessionItemsListAdapter(this, sessionList);
			mListView.setAdapter(mSessionItemsAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// The row id is treated as the session key and narrowed from long to int
						// before being passed on as a string.
						int item = (int) ((ListView) parent).getItemIdAtPosition(position);
						startSessionInfoActivity(item);
					} catch (ClassCastException e) {
					}
				}
			});

			// 戻った際に以前のスクロール位置を復旧
			if (mVisiblePosition != 0 || mChildTopPosition != 0) {
				// For example, a saved position of 12 with an offset of -40 puts row 12 with 40 px
				// hidden above the top.
				mListView.setSelectionFromTop(mVisiblePosition, mChildTopPosition);
			}
		} else {
			// The same adapter instance is emptied and refilled, so the list keeps its listener
			// and scroll state.
			mSessionItemsAdapter.clear();
			mSessionItemsAdapter.addAll(sessionList);
			// データの変更を通知する
			mSessionItemsAdapter.notifyDataSetChanged();
			mListView.invalidate();
		}

	}

	// リストを再描画
	private void updateList() {
		if (mSessionItemsAdapter != null && mListView != null) {
			// データの変更を通知する
			mSessionItemsAdapter.notifyDataSetChanged();
			mListView.invalidate();
		}
	}
	
	// セッション情報画面へ
	private void startSessionInfoActivity(int pkTrnSession) {
		Intent intent = SessionInfoActivity.createIntent(this, Integer.toString(pkTrnSession));
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * プログレスダイアログを表示します。
	 */
	private void showProgressDialog() {
		// Any earlier dialog is dismissed first, so at most one dialog is held at a time.
		dismissProgressDialog();
		mProgressDialog = new MyScheProgressDialog(this);
		mProgressDialog.setCancellable(false);
		mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SEARCHING);
	}

	/**
	 * プログレスダイアログが表示中の場合、非表示にします。
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismissProgressDialog();
			mProgressDialog = null;
		}
	}

	
	/**
	 * Ordering by day, then start time, then hall, then session key keeps rows with equal times in
	 * a fixed order.
	 */
	private static String getSql() {
		// The single ? is bound to the keisiki key passed in onCreate.
		return "SELECT pk_trn_session, session_name, kaijo_name, start_time, end_time, kaisaibi_naibu, kyosaisha_name" +
				" FROM vw_session" +
				" INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo" +
				" INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei" +
				" WHERE fk_mst_keisiki=?" +
				" ORDER BY mst_nittei.kaisaibi_sort, start_time, pk_mst_kaijo, pk_trn_session";
	}
}
