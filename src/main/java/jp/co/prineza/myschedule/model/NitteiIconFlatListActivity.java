/*
 * Shows every session marked with one legend column as a single flat list, ordered by day, start
 * time and venue. onCreate picks the column from the intent, builds the header and footer, and
 * asks the shared ViewModel for rows through the SQL from getSql. Each list the LiveData delivers
 * reaches setList: the first builds the adapter and restores the saved scroll position, and later
 * ones refill the same adapter. A progress dialog covers the wait when the ViewModel has nothing
 * yet; setList and onDestroy both close it. A font-size change reaches doToModifyFont, which only
 * redraws the rows already there.
 */
package jp.co.prineza.myschedule.model;

import android.content.Intent;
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
import jp.co.prineza.myschedule.common.LegendCommon;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dto.NitteiIconColumnsDto;
import jp.co.prineza.myschedule.dto.SessionListItemDto;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.viewmodel.CmnSessionListViewModel;

/**
 * 日程表アイコン（凡例）のセッションリスト表示Activity（ペーパーイベント用）<br>
 * NitteiIconListActivity の日程グループを開かずに、選んだ凡例のセッションを1つのリストで表示する。
 */
public class NitteiIconFlatListActivity extends AppVerCheckBaseActivity implements FontCallbackInterface {

	/**
	 * Bundle keys for the first visible row and the top offset of that row in pixels, written in
	 * onSaveInstanceState and read back in initVariables.
	 */
	private static final String CC_KEY_VISIBLE_POS = "visiblePos";
	private static final String CC_KEY_CHILDTOP_POS = "childTopPos";

	// 凡例の列リスト
	private List<NitteiIconColumnsDto> mColumnNameList;
	// 凡例の位置（0始まり）
	private int mNitteiIconIndex = 0;

	private ListView mListView;
	private FontUtil mFontUtil;
	/**
	 * Scroll state to restore on the first fill; when both are 0, setList leaves the list at its
	 * top.
	 */
	private int mVisiblePosition = 0;
	private int mChildTopPosition = 0;
	private SessionItemsListAdapter mSessionItemsAdapter;

	private MyScheProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_mylist_font_view);
		ResourceConverter.setLanguageFromPreferences(this);

		// mNitteiIconIndex must stay below this list's size, because getSql and setHeader index it
		// directly.
		mColumnNameList = LegendCommon.getLegendColumnsList();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The extra is 1-based, as in NitteiIconListActivity; a missing extra or 0 gives 0.
			int pos = bundle.getInt(NitteiIconListActivity.INTENT_NITTEI_ICON_POS);
			// For example, an extra of 3 selects index 2, the third legend column.
			mNitteiIconIndex = pos >= 1 ? pos - 1 : 0;
		}

		initVariables(savedInstanceState);
		setHeader();
		// setFooter creates mFontUtil, and onStart calls it, so it has to run here in onCreate.
		setFooter();

		CmnSessionListViewModel viewModel =
				new ViewModelProvider(this).get(CmnSessionListViewModel.class);
		// データ未取得の場合、明示的に処理中表示する
		if (viewModel.isEmpty()) {
			showProgressDialog();
		}
		// LiveData delivers each list on the main thread, which setList needs.
		viewModel.getSessionListData(getSql(), null).observe(this, new Observer<List<SessionListItemDto>>() {
			@Override
			public void onChanged(List<SessionListItemDto> list) {
				setList(list);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		mFontUtil.setFontSize(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();

		// Removing the adapter from the ListView before dropping it means the view no longer holds
		// the adapter after destroy.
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
			// If the list has no child views, only the position is stored, and initVariables then
			// reads the offset as the Bundle default of 0.
			outState.putInt(CC_KEY_VISIBLE_POS, mListView.getFirstVisiblePosition());
			View childView = mListView.getChildAt(0);
			if (childView != null) {
				outState.putInt(CC_KEY_CHILDTOP_POS, childView.getTop());
			}
		}
	}

	@Override
	public void doToModifyFont() {
		// This only redraws the current rows with the new font size; it does not query again.
		updateList();
	}

	/**
	 * The column name comes from LegendCommon's fixed table, not from user input, so it is
	 * written into the SQL as NitteiIconListActivity does.
	 */
	private String getSql() {
		// The ORDER BY ends with both primary keys, so sessions on the same day, time and venue
		// still come back in a fixed order. For a column name c, the filter reads "WHERE c=1".
		return "SELECT pk_trn_session, session_name, kaijo_name, start_time, end_time, kaisaibi_naibu, kyosaisha_name" +
				" FROM vw_session" +
				" INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo" +
				" INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei" +
				" WHERE " + mColumnNameList.get(mNitteiIconIndex).getTrnSessionColumnName() + "=1" +
				" ORDER BY mst_nittei.kaisaibi_sort, start_time, pk_mst_kaijo, pk_trn_session";
	}

	private void initVariables(Bundle savedInstanceState) {
		// マイリストボタンは使用しない
		View toolbar = findViewById(R.id.mylistbutton);
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		if (toolbar != null) toolbar.setVisibility(View.INVISIBLE);

		mListView = (ListView) findViewById(R.id.contentsList);

		// On a first launch both positions stay 0.
		if (savedInstanceState != null) {
			mVisiblePosition = savedInstanceState.getInt(CC_KEY_VISIBLE_POS);
			mChildTopPosition = savedInstanceState.getInt(CC_KEY_CHILDTOP_POS);
		}
	}

	private void setHeader() {
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
		ImageView imageView = findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, imageView);
		// タイトルは凡例名
		TextView title = findViewById(R.id.headertitle);
		if (title != null) {
			// The title is the setting text whose id comes from the chosen legend column.
			title.setText(SysGakkaiSettei.getString(this, mColumnNameList.get(mNitteiIconIndex).getSysGakkaiSetteiColumnId()));
		}
		// 右ボタンは非表示
		View rightIcon = findViewById(R.id.headerrighticon);
		if (rightIcon != null) rightIcon.setVisibility(View.INVISIBLE);
	}

	private void setFooter() {
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.footer));

		// 文字サイズ
		mFontUtil = new FontUtil(this,
				(ImageView) findViewById(R.id.small),
				(ImageView) findViewById(R.id.large));
	}

	// メインスレッドから呼び出すこと
	private void setList(List<SessionListItemDto> list) {
		// The dialog closes first, so it closes even when the list view is missing and nothing
		// else runs.
		dismissProgressDialog();
		if (mListView == null) {
			return;
		}
		// Only the first delivery creates the adapter, sets the click listener and restores the
		// scroll position. Later deliveries refill the adapter, so the current scroll position
		// stays.
		if (mSessionItemsAdapter == null) {
			mSessionItemsAdapter = new SessionItemsListAdapter(this, list);
			mListView.setAdapter(mSessionItemsAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// If the parent is not a ListView, the cast throws and the click is ignored.
					try {
						// The adapter's item id is the pk_trn_session value.
						int pkTrnSession = (int) ((ListView) parent).getItemIdAtPosition(position);
						startSessionInfoActivity(pkTrnSession);
					} catch (ClassCastException ce) {
						// not to do
					}
				}
			});
			// アクティビティ再生成時の位置セット
			if (mVisiblePosition != 0 || mChildTopPosition != 0) {
				// (0, 0) is the default top, so the call is skipped for it.
				mListView.setSelectionFromTop(mVisiblePosition, mChildTopPosition);
			}
		} else {
			// The adapter's rows are replaced by the new list in place, not by a new adapter.
			mSessionItemsAdapter.clear();
			mSessionItemsAdapter.addAll(list);
			mSessionItemsAdapter.notifyDataSetChanged();
			mListView.invalidate();
		}
	}

	private void updateList() {
		if (mSessionItemsAdapter != null && mListView != null) {
			mSessionItemsAdapter.notifyDataSetChanged();
			mListView.invalidate();
		}
	}

	private void startSessionInfoActivity(int pkTrnSession) {
		// When createIntent returns null, the tap does nothing.
		Intent intent = SessionInfoActivity.createIntent(this, Integer.toString(pkTrnSession));
		if (intent != null) {
			startActivity(intent);
		}
	}

	private void showProgressDialog() {
		// Any dialog already open is closed first, so the field holds at most one dialog.
		dismissProgressDialog();
		mProgressDialog = new MyScheProgressDialog(this);
		// Because the dialog cannot be cancelled, it stays until setList or onDestroy dismisses
		// it.
		mProgressDialog.setCancellable(false);
		mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SEARCHING);
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismissProgressDialog();
			mProgressDialog = null;
		}
	}
}
