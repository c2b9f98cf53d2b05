/*
 * Shows one gakkai's sessions as a two-level list: schedule days with their session counts, and
 * under a tapped day, that day's sessions. Both levels are fetched through one
 * CmnGroupSessionListViewModel whose LiveData is observed once in onCreate. SearchCategory_
 * records which level was last requested, and the observer draws only results whose first item
 * carries that category. Font size changes are queued in Fonts_ and applied to the stored group
 * and session rows in batches on the main looper. createIntent sends paper events to
 * GakkaiFlatListActivity instead of this screen.
 */
package jp.co.prineza.myschedule.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import jp.co.prineza.myschedule.adapter.SessionItemsAdapter;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dto.SessionListItemDto;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.MyProgressDialog;
import jp.co.prineza.myschedule.viewmodel.CmnGroupSessionListViewModel;

public class GakkaiListActivity extends AppVerCheckBaseActivity implements FontCallbackInterface {

	/**
	 * このActivityをCallする側で設定する値
	 */
	public static final String INTENT_PK_MST_GAKKAI = "pkMstSesAttrNum";

	/**
	 * Index of the group last expanded, used directly as a child index into contentsLayout by
	 * getCurrentGroup; starting at 0 makes the first group current before any tap.
	 */
	private int ExpandGroupId_ = 0;

	/**
	 * Inflated group rows in display order, so a position here matches the header tag and the
	 * contentsLayout child index.
	 */
	private List<View> GroupViews_ = new ArrayList<View>();

	/**
	 * Session rows under the expanded group only; refilled on every showSessionList.
	 */
	private List<View> SessionViews_ = new ArrayList<View>();

	private FontUtil FontUtil_ = null;

	/**
	 * Resume index for fontThread over groups then sessions combined, reset to 0 when a pass
	 * finishes.
	 */
	private int ContentPosition_ = 0;

	/**
	 * Pending font sizes; the head is the size being applied and stays queued until its pass ends.
	 */
	private Queue<Integer> Fonts_ = new LinkedList<Integer>();

	private SessionItemsAdapter SAdapter_ = null;

	private MyProgressDialog progressDialog_ = null;
	// 検索カテゴリ
	private int SearchCategory_ = 0;
	/**
	 * Gakkai key from the intent, left at 0 when there are no extras; it is concatenated into both
	 * SQL strings and used for the header title.
	 */
	private int mPkMstGakkai = 0;

    /**
     * このActivityの起動Intentを返す。
     */
    public static Intent createIntent(Context context, int pkMstGakkai) {
		// 自己ポスターかどうかで遷移先を切り替える
		Boolean isPaperEvent = EventUtils.isPaperEvent(context);
		// 自己ポスターの場合、FlatListに遷移する
		Class<?> cls;
		// The choice is made at intent creation time, so callers always go through createIntent to
		// get the right screen.
		if (isPaperEvent) {
			cls = GakkaiFlatListActivity.class;
		} else {
			cls = GakkaiListActivity.class;
		}
		Intent intent = new Intent(context, cls);
		intent.putExtra(INTENT_PK_MST_GAKKAI, pkMstGakkai);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.keisiki_other_list_view);

		ResourceConverter.setLanguageFromPreferences(this);

        // Extras are read before setHeader because the header title is looked up from
        // mPkMstGakkai.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	//Bundleから主催組織のpkMstGakkai取得します
        	mPkMstGakkai = extras.getInt(INTENT_PK_MST_GAKKAI);
        }

		setHeader();
		setFooter();
		// Set before observing so the first delivered list is accepted by isSameCategory as
		// group-level data.
		SearchCategory_ = 1;
		CmnGroupSessionListViewModel viewModel = new ViewModelProvider(this).get(CmnGroupSessionListViewModel.class);
		// Category 1 with no parameter loads the day groups. Null or empty results skip the
		// category check, while non-empty ones from the other level are ignored.
		viewModel.getSessionListData(1, getSql(SearchCategory_), null).observe(this, new Observer<List<SessionListItemDto>>() {
			@Override
			public void onChanged(List<SessionListItemDto> dtos) {
				// The dialog is closed on every delivery, including results that are then ignored.
				dismissProgressDialog();
				if (dtos == null || dtos.isEmpty()) {
					showList(dtos);
					return;
				}
				if (isSameCategory(dtos)) {
					showList(dtos);
				}
			}
		});
		// On recreation, if the view model reports a category other than 1, the group-level search
		// is issued again.
		if (savedInstanceState != null && viewModel.getCategory() != 1) {
			searchNitteiGroups();
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		/** フォントを再描画させる */
		FontUtil_.setFontSize(0);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Refreshes session statuses through KeisikiListActivity only when the expanded group
		// still holds rows, reusing the stored views and adapter.
		if(getCurrentGroup() != null && getCurrentList().getChildCount() > 0){
			KeisikiListActivity.updateKaisaiStatus(this, SessionViews_, SAdapter_);
		}
	}

	@Override
	protected void onDestroy() {
    	if ( this.SAdapter_ != null ){
    		this.SAdapter_ = null;
    	}
		super.onDestroy();
	}

	/* (非 Javadoc)
	 * @see jp.co.prineza.myschedule.model.util.FontCallbackInterface#doToModifyFont()
	 */
	@Override
	public void doToModifyFont() {
		// Only the call that makes the queue size 1 starts a pass; later sizes wait until the
		// running pass polls its own.
		this.Fonts_.offer(MyFontSize.getFontSize(GakkaiListActivity.this));
		if (this.Fonts_.size() == 1) {
			modifyFont();
		}
	}

	private String getPkMstGakkai() {
		return Integer.toString(mPkMstGakkai);
	}

	private void modifyFont() {
		final Handler handler = new Handler(Looper.getMainLooper());
		// Each batch is posted as a separate main-thread message 10 ms later, so long lists do not
		// block the UI in one go.
		handler.postDelayed(fontThread, 10);
	}

	private Runnable fontThread = new Runnable() {

		@Override
		public void run() {
			// peek rather than poll keeps the size queued during the pass, which stops
			// doToModifyFont from starting a second runnable.
			int size = Fonts_.peek().intValue();
			int done = 0;
			int groups = GroupViews_.size();
			int sesions = SessionViews_.size();

			// Indices below groups are group rows and the rest are session rows offset by groups;
			// with 3 groups and 5 sessions the indices are 0 to 7, and index 4 is session 1.
			for ( int index = ContentPosition_; index < (groups + sesions); ++index ) {
				ContentPosition_ = index;

				if ( index < groups ) {
					View curView = GroupViews_.get(index);

					if (curView != null) {
						TextView title = curView.findViewById(R.id.kaniTitle);

						title.setTextSize(size);

						++done;
					}
				}
				else {
					View curView = SessionViews_.get(index - groups);

					if (curView != null) {
						TextView time = curView.findViewById(R.id.time);
						TextView title = curView.findViewById(R.id.title);
						TextView kaijo = curView.findViewById(R.id.kaijo);

						time.setTextSize(size);
						title.setTextSize(size);
						kaijo.setTextSize(size);

						++done;
					}
				}

				// 一定件数ごとに処理を区切り、続きは再度Handlerに投げる
				if ( done > 10 ) {
					// After 11 rows are updated the pass yields. ContentPosition_ still holds the
					// row just done, so the next batch repeats that row before continuing.
					modifyFont();
					return;
				}
			}

			// The pass is finished: reset the position, drop its size, and start the next queued
			// size if any.
			ContentPosition_ = 0;
			Fonts_.poll();

			if ( Fonts_.size() > 0 ) {
				modifyFont();
			}
		}
	};

	private void setHeader() {

		// タイトルの背景色
		View l = this.findViewById(R.id.header);
		ResourceUtils.setTitleBarColor(this, l);

		//ホームボタン表示
		ImageView ivlefticon = this.findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, ivlefticon);

		// タイトル名セット
		TextView tv = findViewById(R.id.headertitle);
		String gakkaiName = Gakkai.getGakkaiName(this, mPkMstGakkai);
		tv.setText(gakkaiName);

		View ivrighticon = this.findViewById(R.id.headerrighticon);
		ivrighticon.setVisibility(View.INVISIBLE);
	}

	private void setFooter() {

		// タイトルの背景色
		View l = this.findViewById(R.id.footer);
		ResourceUtils.setTitleBarColor(this, l);

		ImageView ivSmall = this.findViewById(R.id.small);
		ImageView ivLarge = this.findViewById(R.id.large);
		// FontUtil is tied to the footer's small and large buttons; it must exist before onResume
		// calls setFontSize.
		FontUtil_ = new FontUtil(this, ivSmall, ivLarge);

		View v = this.findViewById(R.id.mylistbutton);
		if(v != null){
        	v.setVisibility(View.INVISIBLE);
        }
	}

	public void showList(List<SessionListItemDto> data) {
		// Any category other than 1 or 2 draws nothing.
		if(SearchCategory_ == 1){
			showNitteiGroupsList(data);
		}else if(SearchCategory_ == 2){
			showSessionList(data);
		}
	}

	private void showNitteiGroupsList(final List<SessionListItemDto> data) {
		GroupViews_.clear();

		LinearLayout contents = findViewById(R.id.contentsLayout);
		contents.removeAllViews();

		Bitmap bmdwn = MyResources.getArrowBitmap1(this);
		Bitmap bmup = MyResources.getArrowBitmap2(this);

		int size = MyFontSize.getFontSize(this);

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		int count = data.size();

		for(int i = 0; i < count; i++){
			View view = inflater.inflate(R.layout.kani_search, null);
			LinearLayout header = view.findViewById(R.id.kaniHeader);
			// The tag carries the row position, which the click handler uses as ExpandGroupId_ and
			// as the index into data.
			header.setTag(Integer.valueOf(i));

			ImageView arrow = view.findViewById(R.id.kaniArrow);
			arrow.setImageBitmap(bmdwn);

			TextView title = view.findViewById(R.id.kaniTitle);
			SessionListItemDto item = data.get(i);
			String countStr = Integer.toString(item.getCount());
			// The title is the item title followed by its session count wrapped by
			// Common.addBothParenthesis.
			title.setText(item.getTitle() + Common.addBothParenthesis(countStr));
			title.setTextSize(size);
			title.setSingleLine();
			title.setEllipsize(TextUtils.TruncateAt.END);

			header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					LinearLayout header = (LinearLayout)arg0;
					// The arrow is the header's first child; clearArrows relies on the same
					// position.
					ImageView image = (ImageView)header.getChildAt(0);

					// Resets the arrow of the previously expanded group before deciding what to
					// do.
					clearArrows();

					// Tapping the expanded group while it shows rows collapses it. Otherwise the
					// current list is cleared and this group's sessions are searched, and the
					// result is drawn into the new current group.
					if(ExpandGroupId_ == ((Integer)arg0.getTag()).intValue() && getCurrentList().getChildCount() > 0){
						removeCurrentList();
					}
					else{
						removeCurrentList();

						image.setImageBitmap(bmup);

						ExpandGroupId_ = ((Integer)arg0.getTag()).intValue();

						SessionListItemDto item = data.get(ExpandGroupId_);
						searchSessions(item.getKey());
					}
				}
			});

			// Only the kaniGroup layout joins contentsLayout, so its child i is group i;
			// getCurrentGroup expects child 0 to be the header and child 1 the session list.
			LinearLayout group = view.findViewById(R.id.kaniGroup);
			contents.addView(group);
			GroupViews_.add(view);
		}
	}

	private LinearLayout getCurrentGroup(){
		LinearLayout content = findViewById(R.id.contentsLayout);
		return (LinearLayout)content.getChildAt(ExpandGroupId_);
	}

	private LinearLayout getCurrentHeader(){
		return (LinearLayout)getCurrentGroup().getChildAt(0);
	}

	private LinearLayout getCurrentList(){
		return (LinearLayout)getCurrentGroup().getChildAt(1);
	}

	private void removeCurrentList(){
		getCurrentList().removeAllViews();
	}

	private void clearArrows(){
		ImageView image = (ImageView)getCurrentHeader().getChildAt(0);
		image.setImageBitmap(MyResources.getArrowBitmap1(this));
	}

	private void showSessionList(final List<SessionListItemDto> data) {
		LinearLayout list = getCurrentList();

		SessionViews_.clear();

		// Clicking a session opens SessionInfoActivity, and a null intent is skipped.
		SAdapter_ = new SessionItemsAdapter(this, data) {
			@Override
			protected void OnListItemClicked(String pkTrnSession) {
				Intent intent = SessionInfoActivity.createIntent(getContext(), pkTrnSession);
				if(intent != null){
					startActivity(intent);
				}
			}
		};

		int count = data.size();

		for(int i = 0; i < count; i++){
			// Rows come from the adapter's getView but are added straight to the LinearLayout,
			// with no list view recycling.
			View view = SAdapter_.getView(i, null, list);

			list.addView(view);
			SessionViews_.add(view);
		}
	}

	private void searchNitteiGroups() {
		SearchCategory_ = 1;
		CmnGroupSessionListViewModel viewModel = new ViewModelProvider(this).get(CmnGroupSessionListViewModel.class);
		// Results arrive through the observer registered in onCreate; SearchCategory_ is set first
		// so they pass isSameCategory.
		viewModel.search(1, getSql(SearchCategory_), null);
		showProgressDialog();
	}

	private void searchSessions(String kaisaibi) {
		SearchCategory_ = 2;
		CmnGroupSessionListViewModel viewModel = new ViewModelProvider(this).get(CmnGroupSessionListViewModel.class);
		// The group key fills the single "?" placeholder in the category 2 query.
		viewModel.search(2, getSql(SearchCategory_), kaisaibi);
		showProgressDialog();
	}

	private boolean isSameCategory(List<SessionListItemDto> dtos) {
		if (dtos == null || dtos.isEmpty()) {
			return false;
		}
		SessionListItemDto dto = dtos.get(0);
		// Only the first item's category is compared; the rest of the list is assumed to match.
		if (SearchCategory_ == dto.getCategory()) {
			return true;
		}
		return false;
	}

	private String getSql(int category) {
		String sql = "";
		// Category 1 counts sessions per schedule day for this gakkai. Any other value selects one
		// day's sessions, with the day bound through "?" and the gakkai key inlined as a number.
		if(category == 1){
			// 日程(fk_mst_nittei)ごとのセッション件数
			sql = "SELECT fk_mst_nittei, kaisaibi,COUNT(*) " +
					" FROM trn_session" +
					" INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei" +
					" INNER JOIN mst_gakkai ON fk_mst_gakkai=pk_mst_gakkai AND fk_mst_gakkai="+getPkMstGakkai() +
					" GROUP BY pk_mst_nittei, kaisaibi" +
					" ORDER BY pk_mst_nittei";
		}else{
			sql = "SELECT vs.pk_trn_session, vs.session_name, mk.kaijo_name, vs.start_time, vs.end_time," +
			" mn.kaisaibi_naibu, vs.kyosaisha_name, fk_mst_nittei" +
			" FROM vw_session vs, mst_kaijo mk, mst_nittei mn,mst_gakkai mg" +
			" WHERE vs.fk_mst_kaijo = mk.pk_mst_kaijo AND vs.fk_mst_nittei = mn.pk_mst_nittei" +
			" AND vs.fk_mst_nittei =?" +
			" AND vs.fk_mst_gakkai = mg.pk_mst_gakkai AND vs.fk_mst_gakkai="+getPkMstGakkai() +
			" ORDER BY vs.start_time, mk.pk_mst_kaijo";
		}
		return sql;
	}

	private void showProgressDialog(){
		// No second dialog is created while one is showing.
		if(progressDialog_ != null && progressDialog_.isShowing()){
			return;
		}

		progressDialog_ = new MyProgressDialog(this);
		progressDialog_.setTitle(getString(ResourceConverter.convertId(R.string.ja_searchingTitle)));
		progressDialog_.setMessage(getString(ResourceConverter.convertId(R.string.ja_searchingDetail)));
    // It cannot be cancelled by the user and is closed only by dismissProgressDialog from the
    // observer.
    progressDialog_.setCancelable(false);
    progressDialog_.setIndeterminate(false);
    progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog_.show();
	}

	private void dismissProgressDialog(){
		if(progressDialog_ != null && progressDialog_.isShowing()){
			progressDialog_.dismiss();
			progressDialog_ = null;
		}
	}
}
