/*
 * Shows, in one flat list, every session that carries one session attribute, with a header titled
 * by that attribute and a footer holding a my-list toggle and font controls. The attribute code
 * comes from the intent extra. onCreate builds the views, then observes the view model's session
 * list for the SQL from getSql. Each delivery goes to setList, which creates the adapter once and
 * later only swaps its contents. The scroll position saved in onSaveInstanceState is read back in
 * initVariables and applied when the adapter is first attached.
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
import jp.co.prineza.myschedule.dbaccess.MstSessionAttributeName;
import jp.co.prineza.myschedule.dto.SessionListItemDto;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.viewmodel.CmnSessionListViewModel;

public class OtherFlatListActivity extends AppVerCheckBaseActivity implements FontCallbackInterface {

	// Bundle Keys
	private static final String CC_KEY_VISIBLE_POS = "visiblePos";
	private static final String CC_KEY_CHILDTOP_POS = "childTopPos";

	/**
	 * Set only while a load is pending; dismissProgressDialog sets it back to null, so repeated
	 * dismiss calls do nothing.
	 */
	private MyScheProgressDialog							mProgressDialog;
	/**
	 * Session attribute code from the intent, 0 when the extra is absent; used in the SQL, the
	 * header title and the bookmark key.
	 */
	private int 			PkMstSesAttrNum_ = 0;
	private View            mMyListBtn		 = null;
	private ListView        mListView		 = null;
	private FontUtil        FontUtil_		 = null;
	/**
	 * First visible row and its top offset in pixels, restored from saved state; both 0 means no
	 * scroll is restored.
	 */
	private int 			mVisiblePosition = 0;
	private int 			mChildTopPosition= 0;

	private SessionItemsListAdapter mSessionItemsAdapter = null;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_mylist_font_view);
		ResourceConverter.setLanguageFromPreferences(this);

		Intent extras = getIntent();
		// getIntExtra falls back to 0, so a missing extra yields a query for attribute code 0.
		PkMstSesAttrNum_ = extras.getIntExtra(OtherList2Activity.INTENT_KEY_SES_ATTR_NUM, 0);

		initVariables(savedInstanceState);
		setHeader();
		setFooter();

		CmnSessionListViewModel model = new ViewModelProvider(this).get(CmnSessionListViewModel.class);
		// The dialog is skipped when the view model already holds data; setList dismisses it on
		// the first delivery.
		if(model.isEmpty()){
			showProgressDialog();
		}
		// Every emission, the first included, goes to setList; the observer follows this
		// activity's lifecycle.
		model.getSessionListData(getSql(), null).observe(this, new Observer<List<SessionListItemDto>>() {
			@Override
			public void onChanged(List<SessionListItemDto> sessionListItemDtoList) {
				setList(sessionListItemDtoList);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// FontUtil_ is created in setFooter during onCreate, so it is non-null here; the button is
		// re-read on each start so it matches the stored bookmark state.
		FontUtil_.setFontSize(0);
		updateMyListBtn();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A pending dialog is closed and the adapter detached from the list view before the
		// reference is dropped.
		dismissProgressDialog();
		if (mSessionItemsAdapter!= null)
		{
			if (mListView != null)
				mListView.setAdapter(null);

			mSessionItemsAdapter = null;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mListView != null)
		{
			// Saved only when the list view exists; the child top is skipped when no row is laid
			// out, and initVariables then reads 0 for it.
			outState.putInt(CC_KEY_VISIBLE_POS, mListView.getFirstVisiblePosition());
			View v = mListView.getChildAt(0);
			if (v != null)
				outState.putInt(CC_KEY_CHILDTOP_POS, v.getTop());
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.prineza.myschedule.model.util.FontCallbackInterface#doToModifyFont()
	 */
	@Override
	public void doToModifyFont() {
		// Redraws the existing rows through updateList without reloading the data.
		updateList();
	}

	/**
	 * SQLを取得します。
	 *
	 * @return SQL
	 */
	private String getSql() {

		// The attribute code is an int, so it is concatenated as digits. DISTINCT keeps a session
		// tagged more than once to a single row. Rows are ordered by event date, then start time,
		// then hall, then session key.
		String sql = "SELECT vs.pk_trn_session, vs.session_name, mk.kaijo_name, vs.start_time, vs.end_time, mn.kaisaibi_naibu, vs.kyosaisha_name" +
					 " FROM vw_session vs, mst_kaijo mk, mst_nittei mn," +
					 "(SELECT DISTINCT fk_trn_session FROM trn_session_attribute WHERE fk_mst_session_attribute_name="+PkMstSesAttrNum_+") AS tsa" +
					 " WHERE vs.fk_mst_kaijo = mk.pk_mst_kaijo" +
					 " AND vs.fk_mst_nittei = mn.pk_mst_nittei" +
					 " AND vs.pk_trn_session = tsa.fk_trn_session" +
					 " ORDER BY mn.kaisaibi_sort, vs.start_time, mk.pk_mst_kaijo, vs.pk_trn_session";
		return sql;
	}

	/**
	 * Must run before setFooter and setList, which use mMyListBtn and mListView. Bundle.getInt
	 * returns 0 for a missing key.
	 */
	private void initVariables(Bundle savedInstanceState) {

		mMyListBtn = findViewById(R.id.mylistbutton);
		mListView = (ListView)findViewById(R.id.contentsList);

		if (savedInstanceState != null)
		{
			mVisiblePosition  = savedInstanceState.getInt(CC_KEY_VISIBLE_POS);
			mChildTopPosition = savedInstanceState.getInt(CC_KEY_CHILDTOP_POS);
		}
	}

	private void setHeader() {

		ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

		ImageView homebtn = (ImageView) findViewById(R.id.headerlefticon);
		MyResources.setHomeIconClick(this, homebtn);

		TextView titleText = (TextView)findViewById(R.id.headertitle);
		// The title is the display name looked up for the attribute code.
		if (titleText != null)
			titleText.setText(MstSessionAttributeName.getName(this, PkMstSesAttrNum_));

		View header_right = findViewById(R.id.headerrighticon);
		if (header_right != null)
			header_right.setVisibility(View.INVISIBLE);
	}

	private void setFooter() {

		ResourceUtils.setTitleBarColor(this, findViewById(R.id.footer));

		ImageView dummy1 = (ImageView) findViewById(R.id.mylistdummy1);
		ImageView dummy2 = (ImageView) findViewById(R.id.mylistdummy2);
		if (dummy1 != null && dummy2 != null)
		{
			MyResources.adjustMylistButtonByScreen(this, dummy1, dummy2);
		}

		if (mMyListBtn != null)
		{
			mMyListBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickMyListBtn(v);
				}
			});
		}
		updateMyListBtn();

		FontUtil_ = new FontUtil(this,
				(ImageView)findViewById(R.id.small),
				(ImageView)findViewById(R.id.large));
	}

	/**
	 * Reads the bookmark state before changing it: when bookmarked the button is set OFF with the
	 * removal toast, otherwise ON with the registration toast, and then updateBookmark is called
	 * with the same type and code. The helper is closed only when the database was opened.
	 */
	private void onClickMyListBtn(View view) {

		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();

			if (BookmarkOther.isBookmarked(BookmarkOther.TYPE_RELATED_INFO, PkMstSesAttrNum_, db))
			{
				MyResources.setMyListViewImageText(this, view, MyResources.MYLIST_BUTTON_OFF);
				MyResources.showRegDelToast(this, false);
			}
			else
			{
				MyResources.setMyListViewImageText(this, view, MyResources.MYLIST_BUTTON_ON);
				MyResources.showRegDelToast(this, true);
			}

			BookmarkOther.updateBookmark(BookmarkOther.TYPE_RELATED_INFO, PkMstSesAttrNum_, db);
			Common.setRefreshForBookmark(this);
		}
		finally {
			if (db != null)
				helper.close();
		}
	}

	private void updateMyListBtn() {

		if (mMyListBtn != null)
		{
			// ON when the attribute is bookmarked under TYPE_RELATED_INFO, otherwise OFF.
			int state = BookmarkOther.isBookmarked(BookmarkOther.TYPE_RELATED_INFO, PkMstSesAttrNum_, this) ? MyResources.MYLIST_BUTTON_ON : MyResources.MYLIST_BUTTON_OFF;
			MyResources.setMyListViewImageText(this, mMyListBtn, state);
		}
	}

	private void setList( List<SessionListItemDto> allItems ) {

		// Every delivery, an empty list included, ends the progress dialog.
		dismissProgressDialog();

		if (mListView == null)
			return;

		// The first delivery creates and attaches the adapter and wires clicks; later ones refill
		// the same adapter in place, so the list view keeps its scroll position.
		if (mSessionItemsAdapter == null)
		{
			mSessionItemsAdapter = new SessionItemsListAdapter(this, allItems);
			mListView.setAdapter(mSessionItemsAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
					try {
						ListView lv = (ListView)parent;
						// The adapter's row id is the session key; it is narrowed to int and
						// passed on as text.
						long sessionNumber = lv.getItemIdAtPosition(position);
						startSessionInfoActivity( (int)sessionNumber );
					}
					catch (ClassCastException e) {
					}
				}
			});

			// The saved scroll is applied only once, when the adapter is first attached; (0, 0) is
			// already the top, so nothing is done.
			if (mVisiblePosition != 0 || mChildTopPosition != 0)
				mListView.setSelectionFromTop(mVisiblePosition, mChildTopPosition);
		}
		else
		{
			mSessionItemsAdapter.clear();
			mSessionItemsAdapter.addAll(allItems);
			mSessionItemsAdapter.notifyDataSetChanged();
			mListView.invalidate();
		}
	}

	private void updateList() {

		if (mSessionItemsAdapter != null && mListView != null)
		{
			mSessionItemsAdapter.notifyDataSetChanged();
			mListView.invalidate();
		}
	}

	private void startSessionInfoActivity( int sessionNumber ) {

		String pkTrnSession = Integer.toString(sessionNumber);

		// createIntent may return null, and then the tap does nothing.
		Intent intent = SessionInfoActivity.createIntent(this, pkTrnSession);
		if (intent != null)
		{
			startActivity(intent);
		}
	}

	private void showProgressDialog() {

		// Any earlier dialog is closed first, so at most one is referenced. It cannot be
		// cancelled, so only setList or onDestroy closes it.
		dismissProgressDialog();

		mProgressDialog = new MyScheProgressDialog(this);
		mProgressDialog.setCancellable(false);
		mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SEARCHING);
	}

	private void dismissProgressDialog() {

		if (mProgressDialog != null)
		{
			mProgressDialog.dismissProgressDialog();
			mProgressDialog = null;
		}
	}
}
