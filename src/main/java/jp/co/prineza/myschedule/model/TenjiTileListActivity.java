/*
 * Shows the exhibitor list as a grid of logo tiles. The list is filtered by a keyword, a search
 * field choice, an optional category and an optional bookmark-only mode, and a tile opens the
 * exhibitor's detail after a name card check. search() rebuilds the whole list from SQLite on each
 * keystroke, tab change, resume and finished update: it queries trn_exhibitor, groups rows by a
 * key from Common.convertKana, inserts label rows, drops duplicates and hands the result to
 * TenjiTileAdapter. The fields category_, searchBy_ and bookmarkOnly_ hold the filter state,
 * written by the footer tabs, the category result launcher and the saved instance state before
 * search() reads them. When started with the update flag and a connection, startUpdateTask runs
 * ExhibitorUpdater on the application's executor and posts the outcome back to the main thread,
 * and mIsRunning keeps search() from querying meanwhile.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.dbaccess.MstAisatu;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.TrnExhibitor;
import jp.co.prineza.myschedule.dbaccess.TrnExhibitorCategory;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardAuthManager;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class TenjiTileListActivity extends AppVerCheckBaseActivity
		implements TextWatcher, OnCheckPasswordListener {
	/**
	 * Bundle keys; CC_CATEGORY is used both for intent extras and for the saved instance state.
	 */
	private static final String CC_CATEGORY = "category";
	private static final String CC_SEARCHBY = "searchBy";
	private static final int REQUEST_CATEGORY = 1;
	/**
	 * Request code handed to NameCardAuthManager and checked again in both the launcher result and
	 * onPasswordPassed, so the detail screen opens from whichever path completes.
	 */
	private static final int REQUEST_NAMECARD = 2;
	private static final String INTENT_UPDATE = "update";
	/**
	 * Values of searchBy_; each picks which columns the keyword is matched against in search().
	 */
	public static final int SEARCH_BY_EXHIBITOR = 0;
	public static final int SEARCH_BY_BOOTHNO = 1;
	public static final int SEARCH_BY_CONTENTS = 2;
	/**
	 * Grid span counts: three columns on wide displays, two otherwise; an exhibitor tile spans one
	 * column while a label row spans them all.
	 */
	private static final int LARGE_COLUMN_NUM = 3;
	private static final int NORMAL_COLUMN_NUM = 2;
	private static final int EXHIBITOR_COLMUN_NUM = 1;

	private EditText keywordFeeld_;
	private Button cancelBtn_;
	private LinearLayout selector_;

	/**
	 * Limits the list to exhibitors found in trn_bookmark_other; set from the launching intent or
	 * from the category screen's result.
	 */
	private boolean bookmarkOnly_ = false;
	/**
	 * Selected exhibitor category key; 0 or less means no category filter and makes onResume
	 * highlight the company tab.
	 */
	private int category_ = 0;
	private int searchBy_ = SEARCH_BY_EXHIBITOR;
	private ImageLoader imageLoader_;
	/**
	 * True when the caller asked for a data refresh; only honored on a fresh creation, not when
	 * the activity is recreated from saved state.
	 */
	private boolean isUpdate_;

	private RecyclerView mRecyclerView;
	private ActivityResultLauncher<Intent> mCategoryResultLauncher;
	private ActivityResultLauncher<Intent> mNameCardResultLauncher;

	private NameCardAuthManager mNameCardAuthManager;
	private MyScheProgressDialog mProgressDialog;
	/**
	 * Span count chosen in initList, reused by the span lookup so label rows fill a full row.
	 */
	private int mMaxColumnNum;
	/**
	 * True while the background update runs; search() returns at once while it is set.
	 */
	private boolean mIsRunning;
	/**
	 * Written on the main thread and read on the updater thread through isCancelled, hence
	 * volatile; onDestroy sets it to stop a running update and to route its result to onCancelled.
	 */
	private volatile boolean mIsCancel;

	/**
	 * Builds the launch intent; isUpdate true makes onCreate start a download when the device is
	 * online.
	 */
	public static Intent createIntent(Context context, boolean isUpdate) {
		Intent intent = new Intent(context, TenjiTileListActivity.class);
		intent.putExtra(INTENT_UPDATE, isUpdate);

		return intent;
	}

	/**
	 * Builds the screen in a fixed order: localized texts, filters from the intent and saved
	 * state, views and listeners, then the optional update and the grid setup.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tenji_tile_list_view);
		ResourceConverter.setLanguageFromPreferences(getApplicationContext());

		// タイトルバー カラー設定
		ResourceUtils.setTitleBarColor(this,
			findViewById(R.id.header));
		ResourceUtils.setTitleBarColor(this,
			findViewById(R.id.switchOrder));
		ResourceUtils.setTitleBarColor(this,
			findViewById(R.id.selector));

		// タイトル設定
		TextView titleTV = (TextView)findViewById(R.id.title);
		// Text ids go through ResourceConverter.convertId after the language was set from
		// preferences above.
		titleTV.setText(getString(ResourceConverter.convertId(R.string.ja_shuttenKigyo)));

		// 検索欄設定
		((EditText)findViewById(R.id.keyword)).setHint(getString(ResourceConverter.convertId(R.string.ja_searchKeywordHint)));
		((Button)findViewById(R.id.cancel)).setText(getString(ResourceConverter.convertId(R.string.ja_cancel)));

		// インテントから引数取得
        Bundle intentBundle = getIntent().getExtras();
        // Intent extras set the initial filters; the saved state read next overrides category and
        // search field, so a recreated screen keeps what the user chose.
        if(intentBundle != null) {
        	bookmarkOnly_ = intentBundle.getBoolean("bookmarkOnly");
        	category_ = intentBundle.getInt(CC_CATEGORY);
			isUpdate_ = intentBundle.getBoolean(INTENT_UPDATE, false);
        }
        if (savedInstanceState != null) {
        	category_ = savedInstanceState.getInt(CC_CATEGORY, 0);
        	searchBy_ = savedInstanceState.getInt(CC_SEARCHBY, SEARCH_BY_EXHIBITOR);
        }
        // Keeps the keyboard hidden until the keyword field is touched.
        getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
		);

        // findviewbylist
		keywordFeeld_ = (EditText)this.findViewById(R.id.keyword);
		cancelBtn_ = (Button)this.findViewById(R.id.cancel);
		selector_ = (LinearLayout)this.findViewById(R.id.selector);

		// フッターのタブ動作設定
		setFooterTabButtons();

		// One image loader shared by every tile the adapter binds.
		imageLoader_ = new ImageLoader(this);

		// ホームアイコンボタン
		MyResources.setHomeIconClick(this,
				(ImageView)findViewById(R.id.home));

		// The category screen returns the chosen category and bookmark mode. No search runs here:
		// onResume, which Android calls after delivering the result, highlights the matching tab
		// and searches again.
		mCategoryResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
																 result -> {
																	 if (result.getResultCode() == RESULT_OK) {
																		 Intent data = result.getData();
																		 if (data != null) {
																			 bookmarkOnly_ = data.getBooleanExtra("bookmarkOnly", false);
																			 category_ = data.getIntExtra(CC_CATEGORY, 0);
																		 }
																	 }
																 });

		// Completes the name card check: with RESULT_OK and the REQUEST_NAMECARD code it opens the
		// detail for the exhibitor the manager holds; other outcomes do nothing.
		mNameCardResultLauncher = registerForActivityResult(new AuthenticateNCARContract(), dto -> {
			 if (dto.getResultCode() == RESULT_OK) {
			 	switch (dto.getRequestCode()) {
			 		case REQUEST_NAMECARD:
			 			startTenjiActivity();
			 			break;
			 	}
			 }
		});

		// 検索EditText
		keywordFeeld_.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on an empty field is not consumed, so the key passes on. Otherwise the
				// keyboard is hidden and a search runs, although afterTextChanged has normally
				// searched already.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
					if (keywordFeeld_.getText().toString().equals("")) {
						return false;
					}

					InputMethodManager imm =
							(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}

					search(keywordFeeld_.getText().toString());

					return true;
				}
				return false;
			}
		});

		// Touching the field reveals the cancel button and the search field selector.
		keywordFeeld_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelBtn_.setVisibility(View.VISIBLE);
				selector_.setVisibility(View.VISIBLE);
			}
		});

		keywordFeeld_.addTextChangedListener(this);

		cancelBtn_.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which reruns search() with an empty
				// keyword and so restores the unfiltered list.
				keywordFeeld_.setText("");
				InputMethodManager imm =
						(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				cancelBtn_.setVisibility(View.GONE);
				selector_.setVisibility(View.GONE);
			}
		});

		ImageView mapBtn = (ImageView)findViewById(R.id.mapBtn);
		// Without a hall map event the map button becomes invisible but keeps its space, so
		// neighbouring header views do not shift.
		if (EventUtils.hasTenjiMapEvent(this)) {
			mapBtn.setImageResource(R.drawable.wn_button_map_selector);
			mapBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TenjiTileListActivity.this, TenjiHallActivity.class);
					startActivity(intent);
				}
			});
		}
		else {
			mapBtn.setVisibility(View.INVISIBLE);
		}

		// A recreated activity skips the update, and an offline device skips it without a message;
		// initList runs either way.
		if (savedInstanceState == null && isUpdate_) {
			if (Common.isConnected(this)) {
				startUpdateTask();
			}
		}

		// initList only configures layout manager and spacing; the list is first filled by the
		// search in onResume, which follows onCreate.
		initList();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Each edit triggers a full database query, so typing three letters runs search() three times.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		search(keywordFeeld_.getText().toString());
	}

	/**
	 * Called on the main thread from notifyResult when the update was cancelled; only the dialog
	 * is closed and the list is not re-queried.
	 */
	public void onCancelled(Integer result) {
		dismissProgressDialog();
	}

	public void onPreExecute() {
		showProgressDialog();
	}

	/**
	 * After a completed update the footer is re-evaluated because category rows may now exist, the
	 * list is re-queried with the current keyword, and a negative result code is shown as a
	 * download error.
	 */
	public void onPostExecute(Integer result) {
		dismissProgressDialog();
		setFooterVisibility();
		search(keywordFeeld_.getText().toString());
		if (result < 0) {
			showUpdateError(result);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A positive category_ means a category filter is active, so its tab is highlighted; the
		// search then applies the current filters, including ones just returned by the category
		// screen.
		if (category_ > 0) {
			switchKigyoCategoryTabFocusTo(R.id.categoryBtn);
		} else {
			switchKigyoCategoryTabFocusTo(R.id.kigyoBtn);
		}
		search(keywordFeeld_.getText().toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The dialog is closed and dropped, and the adapter is detached from the RecyclerView
		// before the view reference is cleared.
		dismissProgressDialog();
		mProgressDialog = null;

		if (mRecyclerView != null) {
			mRecyclerView.setAdapter(null);
		}
		mRecyclerView = null;

		if (mNameCardAuthManager != null) {
			mNameCardAuthManager.finishAll();
		}

		// Tells the background update to stop through isCancelled; if its result is still posted,
		// notifyResult sees the flag and calls onCancelled, whose dismissProgressDialog tolerates
		// the null dialog.
		mIsCancel = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only category_ and searchBy_ are saved; bookmarkOnly_ is read again from the intent when
		// the activity is recreated.
		if (outState != null) {
			outState.putInt(CC_CATEGORY, category_);
			outState.putInt(CC_SEARCHBY, searchBy_);
		}
	}

	@Override
	public void onPasswordPassed(DialogFragment dialog, int requestCode) {
		switch (requestCode) {
			// The password dialog path leads to the same detail screen as the name card launcher
			// result.
			case REQUEST_NAMECARD:
				startTenjiActivity();
				break;
		}
	}

	@Override
	public void onNegativeClick(DialogFragment dialog, int requestCode) {
	}

	@Override
	public void onPasswordInvalid(DialogFragment dialog, int requestCode) {
		UiUtils.showAlertDialog(this, 13);
	}

	/**
	 * Sets up the grid once; the adapter is attached later by the first search().
	 */
	private void initList() {
		mRecyclerView = findViewById(R.id.list);
		if (mRecyclerView == null) {
			return;
		}

		// Example: a converted width of 720 exceeds 610 and gives three columns; 411 gives two.
		int displayWidth = Common.getDipFromPixel(this, Common.getDisplayWidth(this));
		mMaxColumnNum = displayWidth > 610 ? LARGE_COLUMN_NUM : NORMAL_COLUMN_NUM;
		GridLayoutManager layoutManager = new GridLayoutManager(this, mMaxColumnNum,
				GridLayoutManager.VERTICAL, false);
		// Label rows span every column so each group header sits on its own line; before an
		// adapter exists every position defaults to one column.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int resultSize = EXHIBITOR_COLMUN_NUM;
				if (mRecyclerView != null) {
					TenjiTileAdapter adapter = (TenjiTileAdapter)mRecyclerView.getAdapter();
					if (adapter != null) {
						int itemType = adapter.getItemViewType(position);
						resultSize = itemType == TenjiTileAdapter.VIEW_TYPE_LABEL ? mMaxColumnNum : EXHIBITOR_COLMUN_NUM;
					}
				}
				return resultSize;
			}
		});
		mRecyclerView.setLayoutManager(layoutManager);
		// Adds the tenjiTileMargin spacing around separator views through
		// TileMarginItemDecoration.
		mRecyclerView.addItemDecoration(new TileMarginItemDecoration(
				getResources().getDimensionPixelOffset(R.dimen.tenjiTileMargin)));
	}

	/**
	 * The message body comes from ExhibitorUpdater for the given negative result code.
	 */
	private void showUpdateError(int result) {
		Common.showDialog(this,
				getString(ResourceConverter.convertId(R.string.ja_tenjiDownloadError)),
				ExhibitorUpdater.getErrorText(getApplicationContext(), result));
	}

	/**
	 * Not cancellable, so the user cannot dismiss it while the update runs; a new dialog object is
	 * created on each call.
	 */
	private void showProgressDialog() {
		mProgressDialog = new MyScheProgressDialog(this);
		mProgressDialog.setCancellable(false);
		mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismissProgressDialog();
		}
	}

	/**
	 * Rebuilds the list for the given keyword and the current filters, opening and closing its own
	 * database on each call.
	 */
	private void search(String keyword) {
		// While an update runs the query is skipped; onPostExecute searches again once the update
		// ends.
		if (mIsRunning) {
			return;
		}
		String kigyo = "";
		int bookmark = 0;

		Context context = getApplicationContext();
		MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = hlpr.getReadableDatabase();

		StringBuffer stBufQuery = new StringBuffer();
		// Surrounding spaces are dropped, so a keyword of only spaces behaves like no keyword.
		keyword = keyword.trim();

		if (!(keyword.equals(""))) {
			// The keyword is escaped by Common.getEscapeSqlValueForLike and wrapped in % on both
			// sides, so it matches anywhere in the column.
			String escapedKeyword = Common.getEscapeSqlValueForLike(keyword);
			switch (searchBy_) {
				case SEARCH_BY_EXHIBITOR:
					stBufQuery.append(" AND (company LIKE '%");
					stBufQuery.append(escapedKeyword);
					stBufQuery.append("%' OR furigana LIKE '%");
					stBufQuery.append(escapedKeyword);
					stBufQuery.append("%')");
					break;
				case SEARCH_BY_BOOTHNO:
					// Area and booth are joined with a space, so a keyword such as "A 12" matches
					// area A booth 12, the same form getAreaAndBooth shows on the tiles.
					stBufQuery.append(" AND (area || ' ' || booth LIKE '%");
					stBufQuery.append(escapedKeyword);
					stBufQuery.append("%')");
					break;
				case SEARCH_BY_CONTENTS:
					stBufQuery.append(" AND contents LIKE '%");
					stBufQuery.append(escapedKeyword);
					stBufQuery.append("%'");
					break;
			}
		}

		StringBuffer query = new StringBuffer();
		// Bookmark mode inner-joins the bookmark table and keeps rows of type 1, so exhibitors
		// without such a row drop out. Both branches end in WHERE 1 so every filter can be
		// appended starting with AND.
		if (bookmarkOnly_) {
			stBufQuery.append(" AND trn_bookmark_other.type = 1");
			query.append("SELECT pk_trn_exhibitor, company, furigana, logo_url, web_site, booth, '0' AS bookmark, area"
					+ " FROM trn_exhibitor"
					+ " INNER JOIN trn_bookmark_other ON trn_exhibitor.pk_trn_exhibitor = trn_bookmark_other.id"
					+ " LEFT OUTER JOIN trn_exhibitor_category ON trn_exhibitor.pk_trn_exhibitor = trn_exhibitor_category.fk_trn_exhibitor"
					+ " WHERE 1");
		}
		else {
			query.append("SELECT pk_trn_exhibitor, company, furigana, logo_url, web_site, booth, '0' AS bookmark, area"
					+ " FROM trn_exhibitor"
					+ " LEFT OUTER JOIN trn_exhibitor_category ON trn_exhibitor.pk_trn_exhibitor = trn_exhibitor_category.fk_trn_exhibitor"
					+ " WHERE 1");
		}

		// Filters on the joined category row. Without this filter the left join yields one row per
		// category of an exhibitor, which the IdString check below reduces to a single tile.
		if (category_ > 0) {
			stBufQuery.append(" AND trn_exhibitor_category.fk_mst_exhibitor_category = ");
			stBufQuery.append(category_);
		}
		if (stBufQuery.length() > 0) {
			query.append(stBufQuery);
		}

		// Rows come back ordered by upper-cased furigana, which fixes the order of items inside
		// each group list.
		query.append(" ORDER BY UPPER(furigana)");

		Cursor cursor = db.rawQuery(query.toString(), null);

		// Category names are looked up per row only when the category table has rows; otherwise
		// every tile gets an empty category string.
		boolean hasCategory = (TrnExhibitorCategory.getCount(this) > 0);
		List<Item> list = new ArrayList<>();
		Map<String, HashMap<String, List<Item>>> tree = new HashMap<>();
		while (cursor.moveToNext()) {
			// The '0' placeholder column is not read; the bookmark flag is looked up per exhibitor
			// through BookmarkOther on the same open database.
			bookmark = BookmarkOther.isBookmarked(BookmarkOther.TYPE_TENJI, cursor.getInt(0),db)?1:0;
			kigyo = cursor.getString(2).toUpperCase();
			String init = Common.convertKana(kigyo);

			// tree maps the convertKana key to the upper-cased furigana to the rows sharing it;
			// the three branches differ only in which map or list must be created first.
			HashMap<String, List<Item>> m = tree.get(init);
			if (m != null) {
				List<Item> l = m.get(kigyo);
				if (l != null) {
					l.add(new Item(cursor.getInt(0)
							, cursor.getString(1)
							, cursor.getString(2)
							, cursor.getString(3)
							, cursor.getString(4)
							, cursor.getString(5)
							, bookmark
							, cursor.getString(7)
							, hasCategory ? getCategoryNames(db, cursor.getInt(0)) : ""));
					m.put(kigyo, l);
					tree.put(init, m);
				} else {
					l = new ArrayList<>();
					l.add(new Item(cursor.getInt(0)
							, cursor.getString(1)
							, cursor.getString(2)
							, cursor.getString(3)
							, cursor.getString(4)
							, cursor.getString(5)
							, bookmark
							, cursor.getString(7)
							, hasCategory ? getCategoryNames(db, cursor.getInt(0)) : ""));
					m.put(kigyo, l);
					tree.put(init, m);
				}
			} else {
				m = new HashMap<>();
				List<Item> l = new ArrayList<>();
				l.add(new Item(cursor.getInt(0)
						, cursor.getString(1)
						, cursor.getString(2)
						, cursor.getString(3)
						, cursor.getString(4)
						, cursor.getString(5)
						, bookmark
						, cursor.getString(7)
						, hasCategory ? getCategoryNames(db, cursor.getInt(0)) : ""));
				m.put(kigyo, l);
				tree.put(init, m);
			}
		}
		// Both key levels are sorted as strings, so the final order is group key, then furigana,
		// then query order.
		Object[] initKeys = tree.keySet().toArray();
		Arrays.sort(initKeys);
		List<IdString> emptyKanaList = new ArrayList<>();
		boolean hasEmptyKana = false;
		for (int i = 0; i < initKeys.length; i++) {
			HashMap<String, List<Item>> m = tree.get(initKeys[i]);
			Object[] kanaKeys = m.keySet().toArray();
			Arrays.sort(kanaKeys);
			for (int i2 = 0; i2 < kanaKeys.length; i2++) {
				// A label goes before the first entry of a group. Keys made only of the characters
				// 1 to 9, ★ or * each get their own label, later shown as special exhibitor text;
				// all other groups share one generic label placed before the first of them.
				// Example: keys "1", "A", "K" give labels "1" and "A", with K's rows following A's
				// under the same label.
				if (i2 == 0) {
					String initsname = initKeys[i].toString();
					String init = "";
					if (StringUtils.isEmpty(initsname.replaceAll("[1-9★\\*]", ""))) {
						init = initKeys[i].toString();
						// A label row is an Item with a null id, which isCompany and the adapter
						// use to tell it apart; its name carries the group key.
						list.add(new Item(null, init, null, null, null,
							null, null, null, null));
					} else if (!hasEmptyKana) {
						init = initKeys[i].toString();
						list.add(new Item(null, init, null, null, null,
							null, null, null, null));
						hasEmptyKana = true;
					}
				}

				List<Item> l2 = m.get(kanaKeys[i2]);
				for (Item item : l2) {
					int kigyoId_ = item.getId();
					String kigyo_ = item.getName();
					// An exhibitor may arrive once per joined category row; comparing id and name
					// through IdString keeps only its first occurrence in the whole list.
					IdString tmpTmp = new IdString(kigyoId_, kigyo_);
					if(!emptyKanaList.contains(tmpTmp)) {
						list.add(item);
						emptyKanaList.add(tmpTmp);
					}
				}
			}
		}
		cursor.close();
		db.close();

		TenjiTileAdapter adapter = (TenjiTileAdapter)mRecyclerView.getAdapter();
		// The first search creates the adapter with a click hook that starts the name card check;
		// later searches swap in the new list and redraw all rows.
		if (adapter == null) {
			adapter = new TenjiTileAdapter(this,
					list,
					imageLoader_,
					hasCategory,
					true) {
				@Override
				protected void onListItemClicked(final int position) {
					TenjiTileListActivity.this.startNameCardCheck(position);
				}
			};
			mRecyclerView.setAdapter(adapter);
		}
		else {
			adapter.updateList(list);
			adapter.notifyDataSetChanged();
		}

		TextView tv = (TextView)findViewById(R.id.noData);
		// An empty result hides the grid and picks a message: no bookmarks in bookmark mode, no
		// match when exhibitors exist, or no exhibitor data at all.
		if (list.size() == 0) {
			mRecyclerView.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			if (bookmarkOnly_) {
				tv.setText(getString(ResourceConverter.convertId(R.string.ja_noBookmark)));
			} else {
				if (TrnExhibitor.getCount(getApplicationContext()) > 0) {
					tv.setText(getString(ResourceConverter.convertId(R.string.ja_noKigyo)));
				} else {
					tv.setText(getString(ResourceConverter.convertId(R.string.ja_emptyKigyo)));
				}
			}
		} else {
			mRecyclerView.setVisibility(View.VISIBLE);
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the exhibitor's category names passed to StringUtils.buildSeparaterString with " / "
	 * as the separator argument, or an empty string when there are none.
	 */
	private String getCategoryNames(SQLiteDatabase db, int trnId) {
		List<String> list = TrnExhibitorCategory.getCategoryNameList(db, trnId);

		return (list == null || list.isEmpty())
				? ""
				: StringUtils.buildSeparaterString(list, " / ", "", "", null);
	}

	/**
	 * Key for dropping duplicate rows: equal when id and name match, with a null name treated as
	 * empty; hashCode is built from the same two fields, so it agrees with equals.
	 */
	class IdString {
		int mId;
		String mString;

		public IdString(int id, String str) {
			mId = id;
			mString = (str == null) ? "" : str;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof IdString))
				return false;

			IdString idStr = (IdString)obj;
			if (mId != idStr.mId)
				return false;
			if (!mString.equals(idStr.mString))
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			return 31 * mId + mString.hashCode();
		}
	}

	/**
	 * One list entry: an exhibitor tile when id is set, a group label when id is null and name
	 * holds the group key.
	 */
	private class Item {
		private Integer id;
		private String name;
		@SuppressWarnings("unused")
		private String kana;
		private String logoUrl;
		@SuppressWarnings("unused")
		private String webUrl;
		private String boothNo;
		private Integer bookmark;
		private String area;
		private String categoryNames;

		public Item(Integer id, String name, String kana, String logoUrl, String webUrl, String boothNo, Integer bookmark, String area, String categoryNames) {
			this.id = id;
			this.name = name;
			this.kana = kana;
			this.logoUrl = logoUrl;
			this.webUrl = webUrl;
			this.boothNo = boothNo;
			this.bookmark = bookmark;
			this.area = area;
			this.categoryNames = categoryNames;
		}

		public boolean isCompany() {return id != null;}
		public Integer getId() {return id;}
		public String getName() {return name;}
		@SuppressWarnings("unused")
		public String getKana() {return kana;}
		public String getLogoUrl() {return logoUrl;}
		@SuppressWarnings("unused")
		public String getWebUrl() {return webUrl;}
		public String getBoothNo() {return boothNo;}
		public Integer getBookmark() {return bookmark;}
		public boolean isBookmarked() {return bookmark.equals(1);}
		public String getArea() {return area;}
		public String getCategoryNames() { return categoryNames; }
	}

	/**
	 * Binds the mixed list of label rows and exhibitor tiles; the view type follows
	 * Item.isCompany, and tile clicks reach onListItemClicked, which subclasses override.
	 */
	public static class TenjiTileAdapter
			extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		public static final int VIEW_TYPE_LABEL = 1;
		public static final int VIEW_TYPE_COMPANY = 2;

		private final ImageLoader mImageLoader;
		/**
		 * When false, mIsCategory hides the category line and mIsMap the booth line; this activity
		 * always passes true for the map flag.
		 */
		private final boolean mIsCategory;
		private final boolean mIsMap;
		private List<Item> mTenjiList;

		/**
		 * Built on first need from the event's settings; maps "1", "2" and so on to the comma
		 * separated texts.
		 */
		private Map<String, String> mSpecialTextMap;
		private Bitmap mNoImageBitmap;

		public TenjiTileAdapter(Context context,
								List<Item> tenjiList,
								ImageLoader imageLoader,
								boolean isCategory,
								boolean isMap) {
			mTenjiList = tenjiList;
			mImageLoader = imageLoader;
			mIsCategory = isCategory;
			mIsMap = isMap;
			// Placeholder logo loaded once from the image folder; BitmapFactory.decodeFile gives
			// null when the file cannot be decoded, leaving such tiles without a placeholder.
			final File header = new File(MyResources.getImgPath(context), "noimage_exhibitors.png");
			String filePath = header.getPath();
			if (!StringUtils.isEmpty(filePath)) {
				mNoImageBitmap = BitmapFactory.decodeFile(filePath);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;
			if (viewType == VIEW_TYPE_COMPANY) {
				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.tenji_tile, parent, false);

				View booth = view.findViewById(R.id.booth);
				if (booth != null) {
					if (!mIsMap) {
						booth.setVisibility(View.GONE);
					}
				}

				View category = view.findViewById(R.id.category);
				if (category != null) {
					if (!mIsCategory) {
						category.setVisibility(View.GONE);
					}
				}

				holder = new TileViewHolder(view);
				// The click passes getItemId, the exhibitor key, not the adapter position, even
				// though onListItemClicked names its parameter position; clicks on a holder no
				// longer in the adapter are ignored.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
						long itemId = getItemId(holder.getAbsoluteAdapterPosition());
						TenjiTileAdapter.this.onListItemClicked((int)itemId);
					}
				});
			}
			else {
				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.tenji_group_row, parent, false);

				holder = new LabelViewHolder(view);
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			Item item = getItem(position);
			if (!item.isCompany()) {
				LabelViewHolder labelHolder = (LabelViewHolder)holder;
				Context context = labelHolder.getSepalatorStringTV().getContext();
				String title = item.getName();
				if (title != null) {
					// Only single-character keys 1 to 9, ★ or * are looked up, and ★ and * both
					// use entry 1. Example: with setting text "Sponsor,Guest", label "2" shows
					// Guest while "3" finds no entry and keeps "3". Every other key shows the
					// generic exhibitor label.
					if (title.matches("[1-9★\\*]")) {
						// 展示会名の解析
						String no = ("★".equals(title) || "*".equals(title)) ? "1" : title;
						String text = getSpecialExhibitorText(context, no);
						title = (text != null) ? text : title;
					} else {
						title = context.getString(ResourceConverter.convertId(R.string.ja_exhibitorLabel));
					}
				}
				else {
					title = "";
				}

				labelHolder.getSepalatorStringTV().setText(title);
			}
			else {
				TileViewHolder tileHolder = (TileViewHolder)holder;
				Context context = tileHolder.getLogoIV().getContext();

				String url = item.getLogoUrl();
				// Logos are fetched only when a URL exists and the device is online; otherwise the
				// placeholder bitmap replaces whatever a reused holder showed.
				if (!StringUtils.isEmpty(url) && Common.isConnected(context)) {
					mImageLoader.DisplayImage(url, tileHolder.getLogoIV());
				}
				else {
					tileHolder.getLogoIV().setImageBitmap(mNoImageBitmap);
				}

				tileHolder.getNameTV().setText(item.getName());
				tileHolder.getBoothTV().setText(getAreaAndBooth(item));
				tileHolder.getCategoryTV().setText(item.getCategoryNames());
			}
		}

		@Override
		public int getItemCount() {
			return mTenjiList.size();
		}

		@Override
		public int getItemViewType(int position) {
			Item item = getItem(position);
			return item.isCompany() ? VIEW_TYPE_COMPANY : VIEW_TYPE_LABEL;
		}

		@Override
		public long getItemId(int position) {
			// Unboxes the exhibitor id; it is called only from the tile click listener, and only
			// exhibitor positions carry an id.
			return getItem(position).getId();
		}

		/**
		 * Replaces the list without notifying; the caller must call notifyDataSetChanged
		 * afterwards, as search() does.
		 */
		public void updateList(List<Item> tenjiList) {
			mTenjiList = tenjiList;
		}

		private Item getItem(int position) {
			return mTenjiList.get(position);
		}

		/**
		 * Example: area "A" and booth "12" give "A 12"; no area gives " 12"; no booth gives "A".
		 */
		private static String getAreaAndBooth(Item item) {
			StringBuilder values = new StringBuilder();
			if (item.getArea() != null && !"".equals(item.getArea())) {
				values.append(item.getArea());
			}
			if (item.getBoothNo() != null && !"".equals(item.getBoothNo())) {
				values.append(" ");
				values.append(item.getBoothNo());
			}
			return values.toString();
		}

		private String getSpecialExhibitorText(Context context, String no) {
			if (mSpecialTextMap == null) {
				constructSpecialTextMap(context);
			}
			return mSpecialTextMap.get(no);
		}

		/**
		 * Most events read the special exhibitor setting, while the event matched by
		 * MySociety.isEventJSRM2020 reads a MstAisatu text instead. Empty text gives an empty map,
		 * so every lookup returns null and the label keeps its key. split with limit 0 drops
		 * trailing empty parts.
		 */
		private void constructSpecialTextMap(Context context) {
			String text;
			if (!MySociety.isEventJSRM2020(EventUtils.getEventCode(context))) {
				text = SysGakkaiSettei.getString(context, SysGakkaiSettei.COL_SPECIAL_EXHIBITOR_S);
			}
			else {
				text = MstAisatu.getString(context, 1, 1);
			}

			if (StringUtils.isEmpty(text)) {
				mSpecialTextMap = Collections.emptyMap();
			} else {
				mSpecialTextMap = new HashMap<>();
				String[] tmpArray = text.split(",", 0);
				for(int no_tmp = 0; no_tmp < tmpArray.length; no_tmp++) {
					mSpecialTextMap.put(Integer.toString(no_tmp+1), tmpArray[no_tmp]);
				}
			}
		}

		/**
		 * Hook for clicks on exhibitor tiles, receiving the exhibitor key; it does nothing unless
		 * overridden, as search() does.
		 */
		protected void onListItemClicked(final int position) {
		}

		static class LabelViewHolder extends RecyclerView.ViewHolder {
			private final TextView sepalatorStringTV;

			public LabelViewHolder(View view) {
				super(view);
				sepalatorStringTV = view.findViewById(R.id.sepalatorString);
			}

			public TextView getSepalatorStringTV() {
				return sepalatorStringTV;
			}
		}

		static class TileViewHolder extends RecyclerView.ViewHolder {
			private final ImageView logoIV;
			private final TextView nameTV;
			private final TextView boothTV;
			private final TextView categoryTV;

			public TileViewHolder(View view) {
				super(view);
				logoIV = view.findViewById(R.id.logo);
				nameTV = view.findViewById(R.id.name);
				boothTV = view.findViewById(R.id.booth);
				categoryTV = view.findViewById(R.id.category);
			}

			public ImageView getLogoIV() {
				return logoIV;
			}

			public TextView getNameTV() {
				return nameTV;
			}

			public TextView getBoothTV() {
				return boothTV;
			}

			public TextView getCategoryTV() {
				return categoryTV;
			}
		}
	}

	/**
	 * Adds margin below each view whose id is sepalator, and above it too unless it is at adapter
	 * position 0, so the first header sits flush with the top; other views get no offset.
	 */
	static class TileMarginItemDecoration extends RecyclerView.ItemDecoration {
		private final int mMargin;

		public TileMarginItemDecoration(int margin) {
			mMargin = margin;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
								   RecyclerView parent, RecyclerView.State state) {
			int index = parent.getChildAdapterPosition(view);
			if (view.getId() == R.id.sepalator) {
				outRect.bottom = mMargin;
				if (index != 0) {
					outRect.top = mMargin;
				}
			}
		}
	}

	/**
	 * position here is the exhibitor key from getItemId. A new manager replaces any earlier one,
	 * so startTenjiActivity later uses the key of the most recent click.
	 */
	private void startNameCardCheck(int position) {
		mNameCardAuthManager = new NameCardAuthManager(this,
				9,
				position,
				REQUEST_NAMECARD,
				true,
				mNameCardResultLauncher);
		mNameCardAuthManager.start();
	}

	/**
	 * Does nothing if no check was started; otherwise opens the detail for the key the manager
	 * reports.
	 */
	private void startTenjiActivity() {
		if (mNameCardAuthManager != null) {
			TenjiActivity.checkAndstartTenjiActivity(this, mNameCardAuthManager.getPkTrnId(), true);
		}
	}

	// フッタメニュータブ
	private void setFooterTabButtons() {
		Button tab = (Button)findViewById(R.id.exhibitorBtn);
		tab.setText(getString(ResourceConverter.convertId(R.string.ja_exhibitorTab)));
		// The tab matching the restored searchBy_ starts highlighted.
		MyResources.toggleTabButtonAttribute(this, tab, (searchBy_ == SEARCH_BY_EXHIBITOR));
		tab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchExhibitorBoothTabFocusTo(R.id.exhibitorBtn);
				searchBy_ = SEARCH_BY_EXHIBITOR;
				search(keywordFeeld_.getText().toString());
			}
		});

		tab = (Button)findViewById(R.id.contentsBtn);
		if(null != tab){
			tab.setText(getString(ResourceConverter.convertId(R.string.ja_contentsTab)));
			MyResources.toggleTabButtonAttribute(this, tab, (searchBy_ == SEARCH_BY_CONTENTS));
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					switchExhibitorBoothTabFocusTo(R.id.contentsBtn);
					searchBy_ = SEARCH_BY_CONTENTS;
					search(keywordFeeld_.getText().toString());
				}
			});
		}

		tab = (Button)findViewById(R.id.boothBtn);
		if (tab != null) {
			if (EventUtils.hasTenjiMapEvent(this)) {
				tab.setText(getString(ResourceConverter.convertId(R.string.ja_boothTab)));
				MyResources.toggleTabButtonAttribute(this, tab, (searchBy_ == SEARCH_BY_BOOTHNO));
				tab.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						switchExhibitorBoothTabFocusTo(R.id.boothBtn);
						searchBy_ = SEARCH_BY_BOOTHNO;
						search(keywordFeeld_.getText().toString());
					}
				});
			}
			else {
				tab.setVisibility(View.GONE);
			}
		}
		setFooterVisibility();

		tab = (Button)findViewById(R.id.kigyoBtn);
		tab.setText(getString(ResourceConverter.convertId(R.string.ja_companyTab)));
		// Company starts highlighted and category does not; onResume corrects this from category_.
		MyResources.toggleTabButtonAttribute(this, tab, true);
		tab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchKigyoCategoryTabFocusTo(R.id.kigyoBtn);
				// Choosing the company tab clears the category filter and searches at once.
				category_ = 0;
				search(keywordFeeld_.getText().toString());
			}
		});

		tab = (Button)findViewById(R.id.categoryBtn);
		tab.setText(getString(ResourceConverter.convertId(R.string.ja_categoryTab)));
		MyResources.toggleTabButtonAttribute(this, tab, false);
		// The category tab only highlights itself and opens the picker; the filter changes when
		// the picker's result arrives, and onResume searches.
		tab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchKigyoCategoryTabFocusTo(R.id.categoryBtn);
				Intent intent = new Intent(TenjiTileListActivity.this,
										   TenjiCategoryActivity.class);
				intent.putExtra("bookmarkOnly", bookmarkOnly_);
				if (mCategoryResultLauncher != null) {
					mCategoryResultLauncher.launch(intent);
				}
			}
		});
	}

	/**
	 * フッターメニューの反応を変化させる
	 */
	private void switchExhibitorBoothTabFocusTo(int id) {
		// Highlights only the tab with the given id among the three search field tabs.
		int[] idArray = {R.id.exhibitorBtn, R.id.contentsBtn, R.id.boothBtn};
		for (int i = 0; i < 3; i++) {
			Button tab = (Button)findViewById(idArray[i]);
			MyResources.toggleTabButtonAttribute(this, tab, (id == idArray[i]));
		}
	}

	/**
	 * フッターメニューの反応を変化させる
	 */
	private void switchKigyoCategoryTabFocusTo(int id) {
		// Same for the company and category pair.
		int[] idKigyoCategArray = {R.id.kigyoBtn, R.id.categoryBtn};
		for (int i = 0; i < 2; i++) {
			Button tab = (Button)findViewById(idKigyoCategArray[i]);
			MyResources.toggleTabButtonAttribute(this, tab, (id == idKigyoCategArray[i]));
		}
	}

	/**
	 * The category tab group is shown only when exhibitor category rows exist, so events without
	 * categories hide it.
	 */
	private void setFooterVisibility() {
		View view = findViewById(R.id.switchOrder);
		if (view != null) {
			int value = View.GONE;
			if (TrnExhibitorCategory.getCount(getApplicationContext()) > 0) {
				value = View.VISIBLE;
			}
			view.setVisibility(value);
		}
	}

	/**
	 * mIsRunning and mIsCancel are set before any work is queued, so searches triggered meanwhile
	 * return early and a cancel flag left from before does not stop the new run.
	 */
	private void startUpdateTask() {
		mIsRunning = true;
		mIsCancel = false;
		onPreExecute();

		MyScheduleApplication application = (MyScheduleApplication)getApplication();
		application.executor.execute(() -> {
			// Runs on an executor thread at background priority; ExhibitorUpdater receives
			// isCancelled as its cancel check.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			Integer result = new ExhibitorUpdater().updateAll(getApplicationContext(), this::isCancelled);
			notifyResult(result, application.mainHandler);
		});
	}

	private boolean isCancelled() {
		return mIsCancel;
	}

	private void notifyResult(final Integer result, Handler handler) {
		// Both outcome callbacks run on the main thread through the application's handler;
		// mIsCancel is reset after the callback so a later update starts clean.
		handler.post(() -> {
			mIsRunning = false;
			if (mIsCancel) {
				onCancelled(result);
			}
			else {
				onPostExecute(result);
			}
			mIsCancel = false;
		});
	}
}
