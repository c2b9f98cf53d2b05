/*
 * Shows a flat list of sessions for the gakkai whose key arrives in the intent extra
 * "pkMstSesAttrNum". A CmnSessionListViewModel runs the SQL from getSql, and its LiveData passes
 * each result to setList. setList creates the adapter on first delivery and refills it afterwards.
 * A progress dialog appears only while the view model has no data, and is dismissed on each
 * delivery and on destroy. The scroll position is saved across recreation and restored when the
 * adapter is first set. Tapping a row opens SessionInfoActivity for that row's id.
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
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dto.SessionListItemDto;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.viewmodel.CmnSessionListViewModel;

/**
 * 学会の演題リスト表示Activity
 */

public class GakkaiFlatListActivity extends AppVerCheckBaseActivity implements FontCallbackInterface {
	// 学会ID（PK）
	private int mPkMstGakkai;

	private ListView mListView;
	private FontUtil mFontUtil;
	private int mVisiblePosition;
	private int mChildTopPosition;
	private SessionItemsListAdapter mSessionItemsAdapter;

	private MyScheProgressDialog mProgressDialog;

	private static final String CC_KEY_VISIBLE_POS = "visiblePos";
	private static final String CC_KEY_CHILDTOP_POS = "childTopPos";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_mylist_font_view);
		ResourceConverter.setLanguageFromPreferences(this); // ユーザが端末言語設定後の画面復帰対策

		// Fields are reset before the intent is read; a missing extra leaves the key at 0.
		mPkMstGakkai = 0;
		mFontUtil = null;
		mListView = null;
		mVisiblePosition = 0;
		mChildTopPosition = 0;
		mSessionItemsAdapter = null;

		Intent intent = getIntent();
		mPkMstGakkai = intent.getIntExtra("pkMstSesAttrNum", 0);

		initVariables(savedInstanceState);
		setHeader();
		setFooter();

		// ObserverクラスとViewModelクラスを利用して、ListViewにデータをセットする
		CmnSessionListViewModel viewModel = 
				new ViewModelProvider(this).get(CmnSessionListViewModel.class);
		// データ未取得の場合、明示的に処理中表示する
		if(viewModel.isEmpty()) {
			showProgressDialog();
		}
		// observe ties delivery to this activity's lifecycle, so setList runs on the main thread
		// only while the activity is active.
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

		// Detaching the adapter on destroy drops the list's reference to it.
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
		if(mListView != null) {
			// Saves the first visible row and its top offset. The offset is skipped when the list
			// has no child, so on restore getInt returns 0 for it.
			int visiblePosition = mListView.getFirstVisiblePosition();
			outState.putInt(CC_KEY_VISIBLE_POS, visiblePosition);
			View childView = mListView.getChildAt(0);
			if(childView != null) {
				outState.putInt(CC_KEY_CHILDTOP_POS, childView.getTop());
			}
		}
	}

	@Override
	public void doToModifyFont() {
		// A font change only redraws the existing rows; the query is not run again.
		updateList();
	}

	private String getSql() {
		StringBuilder sb = new StringBuilder();
		//・演題開始時間
		//・会場名
		//・開催日
		//・演題タイトル
		//・共催者名
		//・セッションコード(IDと合わせて使う）
		sb.append("SELECT vs.pk_trn_session, vs.session_name, mk.kaijo_name, ");
		sb.append("vs.start_time, vs.end_time, mn.kaisaibi_naibu, vs.kyosaisha_name ");
		sb.append("FROM vw_session vs, mst_kaijo mk, mst_nittei mn, mst_gakkai mg ");
		sb.append("WHERE vs.fk_mst_kaijo = mk.pk_mst_kaijo AND vs.fk_mst_nittei = mn.pk_mst_nittei ");
		sb.append("AND vs.fk_mst_gakkai=mg.pk_mst_gakkai ");
		// The int key is appended directly into the SQL text, so the query returns sessions for
		// this gakkai only.
		sb.append("AND fk_mst_gakkai=");
		sb.append(mPkMstGakkai);
		// Rows come by day, then start time, then hall, then session id, giving a stable order for
		// equal times.
		sb.append(" ORDER BY mn.kaisaibi_sort, vs.start_time, mk.pk_mst_kaijo, vs.pk_trn_session");
		return sb.toString();
	}
	private void initVariables(Bundle savedInstanceState) {
		// toolbarを非表示へ
		View toolbar = findViewById(R.id.mylistbutton);
		if(toolbar != null) toolbar.setVisibility(View.INVISIBLE);

		mListView = findViewById(R.id.contentsList);

		// Positions saved by onSaveInstanceState are read here, before setList uses them.
		if(savedInstanceState != null) {
			mVisiblePosition = savedInstanceState.getInt(CC_KEY_VISIBLE_POS);
			mChildTopPosition = savedInstanceState.getInt(CC_KEY_CHILDTOP_POS);
		}
	}
	private void setHeader() {
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
		// home icon
		ImageView imageView = findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, imageView);
		// header text
		TextView outerTxtView = findViewById(R.id.headertitle);
		if(outerTxtView != null) outerTxtView.setText(Gakkai.getGakkaiName(this, mPkMstGakkai));
		// 右ボタンは非表示
		View rightIcon = findViewById(R.id.headerrighticon);
		if(rightIcon != null) rightIcon.setVisibility(View.INVISIBLE);

	}
	private void setFooter() {
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.footer));

		// 文字サイズ
		mFontUtil = new FontUtil( this,
				(ImageView)findViewById(R.id.small),
				(ImageView)findViewById(R.id.large));
	}

	// メインスレッドから呼び出すこと
	private void setList(List<SessionListItemDto> list) {
		// リストを更新する前に、明示的に処理中表示を非表示にする
		dismissProgressDialog();
		if(mListView == null) {
			return;
		}
		// The first delivery creates the adapter and the click listener. Later deliveries clear
		// and refill the same adapter, so the listener stays in place and the scroll position is
		// not reapplied.
		if(mSessionItemsAdapter == null) {
			mSessionItemsAdapter = new SessionItemsListAdapter(this, list);
			mListView.setAdapter(mSessionItemsAdapter);
			// アイテムのタップ動作
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// The item id is narrowed to int and used as the session key. A
						// ClassCastException, raised if parent is not a ListView, is ignored.
						int pkTrnSession = (int)((ListView)parent).getItemIdAtPosition(position);
						// セッション詳細画面の起動
						startSessionInfoActivity(pkTrnSession);
					} catch (ClassCastException ce) {
						// not to do
					}
				}
			});
			// アクティビティ再生成時の位置セット
			if(mVisiblePosition != 0 || mChildTopPosition != 0) {
				// Runs only if either value is non-zero, since 0 and 0 is already the top. For
				// example, saved values 12 and -40 show row 12 with its top 40 px above the list
				// edge.
				mListView.setSelectionFromTop(mVisiblePosition, mChildTopPosition);
			}
		} else {
			mSessionItemsAdapter.clear();
			mSessionItemsAdapter.addAll(list);
			mSessionItemsAdapter.notifyDataSetChanged();
			mListView.invalidate();
		}
	}
	
	private void updateList() {
		if(mSessionItemsAdapter != null && mListView != null) {
			mSessionItemsAdapter.notifyDataSetChanged();
			mListView.invalidate();
		}
	}

	private void startSessionInfoActivity(int pkTrnSession) {
        // 起動するAcitivityのIntentを生成
        Intent intent;
			intent = SessionInfoActivity.createIntent( this, Integer.toString(pkTrnSession) );
        // A null intent is skipped, so nothing is started.
        if(intent != null) {
        	startActivity(intent);
        }
    }

	private void showProgressDialog() {
		// Any earlier dialog is closed first, so mProgressDialog holds at most one dialog.
		dismissProgressDialog();
		mProgressDialog = new MyScheProgressDialog(this);
		mProgressDialog.setCancellable(false);
		mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SEARCHING);
	}
	// 表示中のダイアログをcloseする
	private void dismissProgressDialog() {
		if(mProgressDialog != null){
			mProgressDialog.dismissProgressDialog();
			// Clearing the field makes a second call a no-op.
			mProgressDialog = null;
		}
	}
}
