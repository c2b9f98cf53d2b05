/*
 * Shows the sessions flagged by one legend column as expandable groups, where each group is an
 * mst_nittei row with its kaisaibi and a session count. onCreate turns the intent extra into
 * NitteiIconIndex, which picks both the header title and the trn_session column that the SQL
 * filters on, so it has to be set before setHeader and either query. Groups load asynchronously
 * through CmnSessionListItemAsync, and tapping a group header loads that group's sessions into the
 * group's own container. Both loads return through showList, which uses SearchCategory_ to choose
 * the renderer. Font changes are queued and applied in small batches on the main looper.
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

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import jp.co.prineza.myschedule.adapter.SessionItemsAdapter;
import jp.co.prineza.myschedule.asynctask.CmnSessionListItemAsync;
import jp.co.prineza.myschedule.common.LegendCommon;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dto.NitteiIconColumnsDto;
import jp.co.prineza.myschedule.dto.SessionListItemDto;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.MyProgressDialog;

public class NitteiIconListActivity extends AppVerCheckBaseActivity
									implements FontCallbackInterface{
	/**
	 * Extra key holding a 1-based position in the legend column list; onCreate converts it to the
	 * 0-based NitteiIconIndex.
	 */
	public static final String INTENT_NITTEI_ICON_POS = "nitteiIconPos";

	private final String NONE = "";
	/**
	 * Index of the expanded group, both as a child of contentsLayout and as a position in the
	 * group result list. It starts at 0, so getCurrentGroup points at the first group even before
	 * any tap.
	 */
	private int ExpandGroupId_ = 0;
	/**
	 * Inflated rows are kept so fontThread can resize their text; GroupViews_ holds every group
	 * row, while SessionViews_ holds only the rows of the currently expanded group.
	 */
	private List<View> GroupViews_ = new ArrayList<View>();
	private List<View> SessionViews_ = new ArrayList<View>();
	private FontUtil FontUtil_ = null;
	/**
	 * Where fontThread resumes after a re-post, as one combined index that covers GroupViews_
	 * first and then SessionViews_.
	 */
	private int ContentPosition_ = 0;
	/**
	 * Sizes waiting to be applied; the head is the size in progress, and a non-empty queue means a
	 * pass is already scheduled.
	 */
	private Queue<Integer> Fonts_ = new LinkedList<Integer>();
    private SessionItemsAdapter SAdapter_ = null;
	private MyProgressDialog progressDialog_ = null;
    /**
     * Either "groups" or "sessions", set by the last search so showList knows how to render the
     * result; it is null until searchNitteiGroups runs.
     */
    private String SearchCategory_ = null;
    private List<NitteiIconColumnsDto> ColumnNameList_ = null;
    private int NitteiIconIndex = 0;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	setContentView(R.layout.nittei_icon_list_view);

    	ResourceConverter.setLanguageFromPreferences(this);

        ColumnNameList_ = LegendCommon.getLegendColumnsList();

        Bundle bundle = getIntent().getExtras();

		if(bundle != null){
			NitteiIconIndex = bundle.getInt(INTENT_NITTEI_ICON_POS);
			// Converts the 1-based position to an index, e.g. extra 3 gives 2; a missing extra
			// (getInt gives 0) or 0 falls back to 0, as does a null bundle.
			NitteiIconIndex = NitteiIconIndex >= 1 ? NitteiIconIndex - 1 : 0;
		}

		// setHeader reads ColumnNameList_ at NitteiIconIndex, so it must come after both are set
		// above.
		setHeader();

        ResourceUtils.setTitleBarColor(this, findViewById(R.id.bottomArea));

    	FontUtil_ = new FontUtil(this
    							,(ImageView) findViewById(R.id.small)
    							,(ImageView) findViewById(R.id.large));

    	// Only starts the load; the group rows appear once onLoadFinish calls showList.
    	searchNitteiGroups();
	}

	@Override
	protected void onResume() {
		super.onResume();

		FontUtil_.setFontSize(0);
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

        // getCurrentGroup is null when contentsLayout has no child at ExpandGroupId_, for example
        // before the groups have loaded, so the status refresh only runs while a group is open
        // with session rows.
        if (getCurrentGroup() != null && getCurrentList().getChildCount() > 0) {
            KeisikiListActivity.updateKaisaiStatus(NitteiIconListActivity.this, SessionViews_, SAdapter_);
        }
	};

	@Override
	protected void onDestroy() {
		if(SAdapter_ != null){
			SAdapter_ = null;
		}
		super.onDestroy();
	};

	/**
	 * Returns null when context is null or nitteiIconPos is below 1.
	 */
	public static Intent createIntent(Context context, int nitteiIconPos){

		Intent intent = null;

		if(context != null && nitteiIconPos >= 1){

			// Paper events open the flat list variant; the position extra is the same for both
			// classes.
			Class<?> intentCls = EventUtils.isPaperEvent(context) ? NitteiIconFlatListActivity.class :NitteiIconListActivity.class;
			intent = new Intent(context, intentCls);

			intent.putExtra(INTENT_NITTEI_ICON_POS, nitteiIconPos);
		}

		return intent;
	}

	@Override
	public void doToModifyFont() {
		// Only the first queued size (queue size becomes 1) starts a pass; later sizes wait and
		// are chained when the running pass finishes.
		Fonts_.offer(MyFontSize.getFontSize(this));
		if(Fonts_.size() == 1){
			modifyFont();
		}
	}

	// Applies the queued font size in batches, re-posting itself after more than 10 views
	private Runnable fontThread = new Runnable(){
		@Override
		public void run(){
			// peek rather than poll keeps the size queued while a pass spans several posts, which
			// stops doToModifyFont from starting a second pass.
			int fontSize = Fonts_.peek();
			int groups = GroupViews_.size();
			int total = groups + SessionViews_.size();
			int i = ContentPosition_;
			int count = 0;

			while(i < total){
				// Saved before a possible early return, so the next post restarts at this same
				// index and sizes that view again.
				ContentPosition_ = i;
				// Indices below groups address GroupViews_, and the rest address SessionViews_
				// shifted by groups; e.g. with 3 groups, i=5 is session row 2.
				if(i < groups){
					View view = GroupViews_.get(i);
					if(view != null){
						TextView kaniTitle = (TextView) view.findViewById(R.id.kaniTitle);
						kaniTitle.setTextSize(fontSize);
						count++;
					}
				}
				else{
					View view = SessionViews_.get(i-groups);
					if(view != null){
						TextView timeV = (TextView) view.findViewById(R.id.time);
						timeV.setTextSize(fontSize);
						TextView titleV = (TextView) view.findViewById(R.id.title);
						titleV.setTextSize(fontSize);
						TextView kaijoV = (TextView) view.findViewById(R.id.kaijo);
						kaijoV.setTextSize(fontSize);
						count++;
					}
				}
				// After 11 non-null views the runnable re-posts itself and returns, leaving the
				// main thread free between batches; null entries are not counted.
				if(count > 10){
					modifyFont();
					return;
				}
				i++;
			}
			// The pass is complete: reset the position, drop the size just applied, and chain the
			// next queued size if there is one.
			ContentPosition_ = 0;
			Fonts_.poll();
			if(Fonts_.size() > 0){
				modifyFont();
			}
		}
	};

	private void modifyFont(){
		Handler handler = new Handler(Looper.getMainLooper());
		// Posting to the main looper keeps every view update on the UI thread, with a 10 ms gap
		// between batches.
		handler.postDelayed(fontThread, 10);
	}

	private void setHeader(){

		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

		ImageView headerLeftImageView = (ImageView)findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, headerLeftImageView);

		// The header title comes from SysGakkaiSettei, keyed by the column id of the selected
		// legend entry.
		String title = SysGakkaiSettei.getString(NitteiIconListActivity.this, ColumnNameList_.get(NitteiIconIndex).getSysGakkaiSetteiColumnId());
		TextView headerTextView = (TextView)findViewById(R.id.headertitle);
		headerTextView.setText(title);

		ImageView headerRightImageView = (ImageView)findViewById(R.id.headerrighticon);
		// INVISIBLE rather than GONE, so the hidden icon still takes up its layout space.
		headerRightImageView.setVisibility(View.INVISIBLE);
	}

	public void showList(List<SessionListItemDto> list) {
		// Dispatches on the category recorded by the last search; any other value, including null,
		// throws or drops the result.
		if (SearchCategory_.equals("groups")) {
			showNitteiGroupsList(list);
		} else if (SearchCategory_.equals("sessions")) {
			showSessionList(list);
		}
	}

	private void showNitteiGroupsList(final List<SessionListItemDto> list) {
		// Both GroupViews_ and contentsLayout are rebuilt from scratch, so position i in the list,
		// child i of the layout and GroupViews_ index i all match.
		GroupViews_.clear();

		LinearLayout contentsLayout = (LinearLayout)findViewById(R.id.contentsLayout);
		contentsLayout.removeAllViews();

		final Bitmap ArrowImg1 = MyResources.getArrowBitmap1(this);
		final Bitmap ArrowImg2 = MyResources.getArrowBitmap2(this);

		int fontSize = MyFontSize.getFontSize(this);

		LayoutInflater inflater =
				(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		int i;
		int size = list.size();
		for(i = 0; i < size; i++){
			// Only the kaniGroup subview is added to the layout (below), but the whole inflated
			// root is kept in GroupViews_ so fontThread can find kaniTitle.
			View view = inflater.inflate(R.layout.kani_search, null);

			LinearLayout headerArea = (LinearLayout)view.findViewById(R.id.kaniHeader);
			// The tag holds the row position; the click listener reads it to index both the layout
			// and the list.
			headerArea.setTag(i);
			ImageView iV = (ImageView)view.findViewById(R.id.kaniArrow);
			iV.setImageBitmap(ArrowImg1);
			TextView titleV = (TextView) view.findViewById(R.id.kaniTitle);
			SessionListItemDto dto = list.get(i);
			String countStr = Integer.toString(dto.getCount());
			// The title is the group title followed by its row count run through
			// Common.addBothParenthesis, e.g. count 12 passes "12".
			titleV.setText(dto.getTitle() + Common.addBothParenthesis(countStr));
			titleV.setTextSize(fontSize);
			titleV.setSingleLine();
			titleV.setEllipsize(TextUtils.TruncateAt.END);
			headerArea.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					LinearLayout hLayout = (LinearLayout)v;
					// Expects the arrow ImageView to be child 0 of the header layout.
					ImageView iV = (ImageView)hLayout.getChildAt(0);

					// Runs while ExpandGroupId_ still names the previously expanded group, so it
					// is that group's arrow that gets reset.
					clearArrows();
					// Expand the tapped group unless it is the one already open
					if(ExpandGroupId_ != (Integer)v.getTag()
							|| getCurrentList().getChildCount() == 0){
						removeCurrentList();
						iV.setImageBitmap(ArrowImg2);
						ExpandGroupId_ = (Integer)v.getTag();
						searchSessions(list.get(ExpandGroupId_).getKey());
					}
					else{
						removeCurrentList();
					}
				}
			});

			contentsLayout.addView((LinearLayout) view.findViewById(R.id.kaniGroup));
			GroupViews_.add(view);
		}
	}

	/**
	 * Returns null when contentsLayout has no child at ExpandGroupId_.
	 */
	private LinearLayout getCurrentGroup(){
		LinearLayout group = (LinearLayout)findViewById(R.id.contentsLayout);
		return (LinearLayout)group.getChildAt(ExpandGroupId_);
	}

	private LinearLayout getCurrentHeader(){
		LinearLayout header = getCurrentGroup();
		// Child 0 of a group is the header and child 1 is the session container, matching the
		// order in the inflated group layout.
		return (LinearLayout)header.getChildAt(0);
	}

	private LinearLayout getCurrentList(){
		LinearLayout list = getCurrentGroup();
		return (LinearLayout)list.getChildAt(1);
	}

	private void removeCurrentList(){
		LinearLayout list = getCurrentList();
		list.removeAllViews();
	}

	private void clearArrows(){
		ImageView iV = (ImageView)getCurrentHeader().getChildAt(0);
		iV.setImageBitmap(MyResources.getArrowBitmap1(this));
	}

	private void showSessionList(List<SessionListItemDto> list) {
		// Rows go into whichever group ExpandGroupId_ names, which the click handler sets before
		// it starts the session search.
		final LinearLayout layout = getCurrentList();

		SessionViews_.clear();

		// Kept in a field so onRestart can pass it to updateKaisaiStatus; a row click opens
		// SessionInfoActivity for that key and does nothing if no intent is returned.
		SAdapter_ = new SessionItemsAdapter(NitteiIconListActivity.this, list) {
			@Override
			protected void OnListItemClicked(String key) {
				Intent intent = SessionInfoActivity.createIntent(getContext(), key);

				if (intent != null) {
					startActivity(intent);
				}
			}
		};

		int size = list.size();
		for(int i = 0; i < size; i++){
			// Every row is built up front and added to a plain LinearLayout, so there is no view
			// recycling (convertView is null).
			View view = SAdapter_.getView(i, null, layout);
			layout.addView(view);
			SessionViews_.add(view);
		}
	}

	private void searchNitteiGroups(){
		CmnSessionListItemAsync async =
			   new CmnSessionListItemAsync(
					   new CmnSessionListItemAsync.OnLoadFinishListener() {
						@Override
						public void onLoadFinish(List<SessionListItemDto> list) {
							showList(list);
						}
			   			});

		MyScheduleApplication appState = (MyScheduleApplication)getApplication();
		// The group SQL has no placeholder, so the key argument is null.
		async.loadSessionList(this, "groups", getGroupSql(), null, appState.executor, appState.mainHandler);

		SearchCategory_ = "groups";
	}

	private void searchSessions(String key){
		CmnSessionListItemAsync async =
			   new CmnSessionListItemAsync(
					   new CmnSessionListItemAsync.OnLoadFinishListener() {
						@Override
						public void onLoadFinish(List<SessionListItemDto> list) {
							dismissProgressDialog();
							showList(list);
						}
			   			});

		MyScheduleApplication appState = (MyScheduleApplication)getApplication();
		// The spinner and the "sessions" category are set only when loadSessionList returns 0; any
		// other return leaves SearchCategory_ at its previous value.
		if (async.loadSessionList(this, "sessions", getSessionSql(), key, appState.executor, appState.mainHandler) == 0) {
			showProgressDialog();

			SearchCategory_ = "sessions";
		}
	}

	private void showProgressDialog() {
        // Returns early if a dialog is already showing, so repeated searches do not stack dialogs.
        if (progressDialog_ != null && progressDialog_.isShowing())
            return;

        progressDialog_ = new MyProgressDialog(this);
        progressDialog_.setTitle(getString(ResourceConverter.convertId(R.string.ja_searchingTitle)));
        progressDialog_.setMessage(getString(ResourceConverter.convertId(R.string.ja_searchingDetail)));
        // The dialog cannot be dismissed with Back; only dismissProgressDialog closes it once the
        // sessions arrive.
        progressDialog_.setCancelable(false);
        progressDialog_.setIndeterminate(false);
        progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog_.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog_ != null && progressDialog_.isShowing()) {
        	progressDialog_.dismiss();
        	// Cleared so the next showProgressDialog builds a fresh dialog.
        	progressDialog_ = null;
        }
    }

    private String getTrnSessionColumnName() {
        return ColumnNameList_.get(NitteiIconIndex).getTrnSessionColumnName();
    }

    private String getGroupSql() {
    	 StringBuilder sql = new StringBuilder();
         sql.append("SELECT pk_mst_nittei, kaisaibi, COUNT(*) ");
         sql.append("FROM trn_session INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei ");
         // With a column named C this gives "... WHERE C=1 GROUP BY fk_mst_nittei, kaisaibi ORDER
         // BY pk_mst_nittei", one row per nittei and kaisaibi with its session count; the column
         // name is concatenated, not bound.
         sql.append("WHERE ").append(getTrnSessionColumnName()).append("=1").append(" GROUP BY fk_mst_nittei, kaisaibi ORDER BY pk_mst_nittei");

         return sql.toString();
    }

    private String getSessionSql() {
    	 StringBuilder sql = new StringBuilder();
         sql.append("SELECT pk_trn_session, session_name, kaijo_name, start_time, end_time, kaisaibi_naibu, kyosaisha_name, fk_mst_nittei ");
         sql.append("FROM vw_session INNER JOIN mst_kaijo ON fk_mst_kaijo=pk_mst_kaijo ");
         sql.append("INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei ");
         // The group's pk_mst_nittei key is bound to the ? placeholder, and rows are sorted by
         // start time, then by venue key.
         sql.append("WHERE ").append(getTrnSessionColumnName()).append("=1 AND pk_mst_nittei=? ORDER BY start_time, pk_mst_kaijo");

         return sql.toString();
    }
}
