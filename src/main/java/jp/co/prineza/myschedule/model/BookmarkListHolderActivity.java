/*
 * Shows the user's bookmarks of one type, chosen by the int extra that createIntent stores
 * (IS_SESSION through IS_RELATED_INFO). onResume opens a writable database and counts the
 * bookmarks of that type. A zero count shows an empty-state WebView. Otherwise the rows are loaded
 * on the application's executor and the finished list is posted through the application's handler
 * to showBookmarkList. BookmarkAdapter draws separator and item rows, opens a detail screen for a
 * tapped row, and removes a bookmark after a confirmation dialog before rerunning the search. mDB_
 * is shared by the count query and the removal dialogs and exists only between onResume and
 * onPause; IS_TENJI rows go through a name-card check before the exhibitor screen opens.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.MstBunya;
import jp.co.prineza.myschedule.dbaccess.MstKeisiki;
import jp.co.prineza.myschedule.dbaccess.MstSessionAttributeName;
import jp.co.prineza.myschedule.dto.KaisaiDateDto;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardAuthManager;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.util.ViewUtils;

public class BookmarkListHolderActivity extends AppVerCheckBaseActivity implements FontCallbackInterface, OnCheckPasswordListener {
	/**
	 * Application context taken in onCreate; used later to load the empty-state message into the
	 * WebView.
	 */
	Context Context_ = null;
	/**
	 * One of the IS_* values read from the intent extra. It stays 0 (IS_SESSION) when the activity
	 * starts without extras. It selects the query, header, icons and click targets throughout the
	 * activity.
	 */
	private int BookmarkType_ = 0;
	private FontUtil FontUtil_ = null;
	private ListView ListView_ = null;
	private BookmarkAdapter BookmarkAdapter_ = null;
	/**
	 * Writable database opened in onResume and closed and nulled in onPause. The count query and
	 * the adapter's removal dialogs use it, so they only work while the activity is resumed.
	 */
	private SQLiteDatabase mDB_ = null;
	/**
	 * Set only when a load covers more than 100 bookmarks; dismissed by the runnable posted in
	 * notifyResult and again in onDestroy.
	 */
	private MyScheProgressDialog mMyScheProgressDialog;
	private MyScheduleApplication mMyApp;
	private static final String INTENT_KEY_BOOKMARK_TYPE = "bookmarkType";
    /**
     * Request code the name-card result must carry before the exhibitor screen opens;
     * onPasswordPassed compares against the same literal 1.
     */
    private static final int REQUEST_NAMECARD = 1;
    /**
     * Replaced on each exhibitor tap in startNameCardCheck. startTenjiActivity reads the id from
     * the latest instance, and onDestroy calls finishAll on it.
     */
    private NameCardAuthManager mNameCardAuthManager;
    private ActivityResultLauncher<Intent> mNameCardResultLauncher;

	//前回の状態保持用
	private final String CC_KEY_VISIBLE_POS = "visiblePos";
	/**
	 * Bundle keys for the list's scroll state, written in onSaveInstanceState and read back in
	 * onCreate.
	 */
	private final String CC_KEY_CHILDTOP_POS = "childTopPos";
	/**
	 * First visible row and that row's top offset in pixels; applied only when the adapter is
	 * first attached in showBookmarkList.
	 */
	private int VisiblePosition_ = 0;
	private int ChildTopPosition_ = 0;
	
	/**
	 * Bookmark type codes. They serve as the intent extra value, as the argument of searchBookmark
	 * and as the switch key across the activity and adapter, so the empty-message mapping and
	 * search targets depend on these exact values.
	 */
	public static final int IS_SESSION = 0;
	public static final int IS_PERSON = 1;
	public static final int IS_SHOZOKU = 2;
	public static final int IS_BUNYA = 3;
	public static final int IS_TENJI = 4;
	public static final int IS_SHISETU = 5;
	public static final int IS_KEISIKI = 6;
	public static final int IS_RELATED_INFO = 7;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmark_list_holder_view);

        mMyApp = (MyScheduleApplication)getApplication();
        Context_ = getApplicationContext();

		ResourceConverter.setLanguageFromPreferences(Context_);

		//前回の状態に戻す為に保持した値を取得
		if (savedInstanceState != null) {
			VisiblePosition_ = savedInstanceState.getInt(CC_KEY_VISIBLE_POS);
			ChildTopPosition_ = savedInstanceState.getInt(CC_KEY_CHILDTOP_POS);
		}

		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			BookmarkType_ = bundle.getInt(INTENT_KEY_BOOKMARK_TYPE);
		}
		String headerTitle = getBookmarkTitleName(BookmarkType_);
		setHeader(this, headerTitle);
		ResourceUtils.setTitleBarColor(this, findViewById(R.id.bottomArea));

        // registerForActivityResult must be called before the activity is started, hence here
        // rather than when a row is tapped. The callback proceeds only for RESULT_OK with request
        // code REQUEST_NAMECARD; any other outcome leaves the user on this list.
        mNameCardResultLauncher = registerForActivityResult(
                new AuthenticateNCARContract(), dto -> {
                    if (!(dto.getResultCode() == Activity.RESULT_OK && dto.getRequestCode() == REQUEST_NAMECARD)) {
                        return;
                    }
                    startTenjiActivity();
                }
        );

		// This activity is the FontCallbackInterface, whose doToModifyFont rebinds the rows when
		// the size controls are used.
		FontUtil_ = new FontUtil(this, (ImageView)findViewById(R.id.small), (ImageView)findViewById(R.id.large));
	}

	@Override
	protected void onResume() {
		super.onResume();
		FontUtil_.setFontSize(0);

        // An "isUpdate" flag in the "isRefresh" preferences forces a reload. It is removed before
        // searching, so one setting of the flag triggers one reload.
        SharedPreferences pref = getSharedPreferences("isRefresh", MODE_PRIVATE);
        boolean isRefresh = pref.getBoolean("isUpdate", false);

		// Reopened on every resume because onPause closes it.
		if (mDB_ == null) {
	        mDB_ = new MySQLiteOpenHelper(getApplicationContext()).getWritableDatabase();
		}
		// Loads on the first resume, when no adapter exists yet, or when the flag is set;
		// otherwise returning to the screen keeps the current rows. commit() writes the removal
		// synchronously before the search begins.
		if(BookmarkAdapter_ == null || isRefresh) {
			pref.edit().remove("isUpdate").commit();
			searchBookmark(BookmarkType_);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While paused mDB_ is null, so any code using it must run between onResume and onPause.
		if (mDB_ != null) {
			mDB_.close();
			mDB_ = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers a load that is still running when the activity is destroyed.
		MyScheProgressDialog.dismiss(mMyScheProgressDialog);
		mMyScheProgressDialog = null;
		// Detaches the adapter from the list. Clearing mMyApp afterward makes notifyResult drop
		// any result that arrives later.
		if(ListView_ != null) {
			ListView_.setAdapter(null);
			BookmarkAdapter_ = null;
			ListView_ = null;
		}
		mMyApp = null;
        // Non-null only if an exhibitor row was tapped during this activity's life.
        if (mNameCardAuthManager != null) {
            mNameCardAuthManager.finishAll();
        }
	}

	@Override
	/**
	 * 前回の状態保持の為に、選択中の値を保持
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Before the first load finishes there is no list, so nothing is saved and a recreated
		// activity starts at the top.
		if (ListView_ == null) return;
		
		// getChildAt(0) is the first row on screen, and its getTop() is zero or negative when it
		// is partly scrolled off. Example: row 12 first visible with 40 px hidden above saves 12
		// and -40, later applied as setSelectionFromTop(12, -40).
		View v = ListView_.getChildAt(0);
		if (v != null) {
			outState.putInt(CC_KEY_VISIBLE_POS, ListView_.getFirstVisiblePosition());
			outState.putInt(CC_KEY_CHILDTOP_POS, v.getTop());
		}

	}

	public static Intent createIntent(Context context, int bookmarkType) {
		// A null context yields a null intent rather than an exception, so callers check before
		// startActivity.
		if(context == null) return null;
		Intent intent = new Intent(context, BookmarkListHolderActivity.class);
		intent.putExtra(INTENT_KEY_BOOKMARK_TYPE, bookmarkType);
		return intent;
	}
	
	/**
	 * ヘッダー以外の本文部分のフォント変更
	 */
	@Override
	public void doToModifyFont() {
		// A font change can arrive before the first load completes; there is nothing to refresh
		// then.
		if (BookmarkAdapter_ == null) return;
	
		// notifyDataSetChanged rebinds each visible row. getView reads MyFontSize on every bind,
		// so the new size applies without reloading data.
		BookmarkAdapter_.notifyDataSetChanged();
		ListView_.invalidate();
	}

    @Override
    public void onPasswordPassed(DialogFragment dialog, int requestCode) {
        // 1 equals REQUEST_NAMECARD, so a passed password and a successful name-card result both
        // end in startTenjiActivity.
        if (requestCode == 1) {
            startTenjiActivity();
        }
    }

    @Override
    public void onPasswordInvalid(DialogFragment dialog, int requestCode) {
        // The user stays on the list; only an alert chosen by UiUtils is shown.
        UiUtils.showAlertDialog(this, 13);
    }

    /**
     * Cancelling the password dialog needs no action here.
     */
    @Override
    public void onNegativeClick(DialogFragment dialog, int requestCode) {
    }

	/** ヘッダー用レイアウト設定 */
    private void setHeader(Activity activity, String title) {
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
        MyResources.setHomeIconClick(activity, (ImageView) findViewById(R.id.headerlefticon));
        TextView titleView = findViewById(R.id.headertitle);
		titleView.setText(title);
		
		ImageView rightIcon = findViewById(R.id.headerrighticon);
		// Types with a search screen get a visible search icon: all types except IS_TENJI and
		// IS_SHISETU. For those two the icon is INVISIBLE, so it keeps its space in the header.
		if(rightIcon != null) {
			if(BookmarkType_ == IS_SHOZOKU || BookmarkType_ == IS_PERSON || BookmarkType_ == IS_BUNYA || BookmarkType_ == IS_SESSION || BookmarkType_ == IS_KEISIKI || BookmarkType_ == IS_RELATED_INFO) {
				rightIcon.setVisibility(View.VISIBLE);
				rightIcon.setImageResource(R.drawable.map_search_selector);
				rightIcon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startAnotherSearchActivity();
					}
				});
			}else {
				rightIcon.setVisibility(View.INVISIBLE);
			}	
		}
	}
	
	/** 種別に応じて検索画面へ遷移 */
	private void startAnotherSearchActivity() {
		// Covers the same six types that setHeader gives an icon. Any other type leaves intent
		// null and nothing starts.
		Intent intent = null;
		switch (BookmarkType_) {
		case IS_SESSION:
			intent = new Intent(BookmarkListHolderActivity.this, SearchActivity.class);
			intent.putExtra("isProgram", Boolean.TRUE);
			break;
		case IS_PERSON:
			intent = SearchActivity.createPersonIntent(BookmarkListHolderActivity.this, true);
			break;
		case IS_SHOZOKU:
			intent = new Intent(BookmarkListHolderActivity.this, AffiliationSearchActivity.class);
			break;	
		case IS_BUNYA:
			intent = new Intent(BookmarkListHolderActivity.this, BunyaNameListActivity.class);
			break;
		case IS_KEISIKI:
			intent = new Intent(BookmarkListHolderActivity.this, KeisikiNameListActivity.class);
			break;
		case IS_RELATED_INFO:
			intent = new Intent(BookmarkListHolderActivity.this, SessionAttributeNameListActivity.class);
			break;
		default:
			break;
		}

		if(intent != null ) startActivity(intent);
	}

	/** ブックマークのタイトル取得 */
	private String getBookmarkTitleName(int bookmarkType) {
		int titleId = 0;
		String title = "";
		String prompt = "";
		
		// IS_BUNYA, IS_KEISIKI and IS_RELATED_INFO format a shared holder string with a
		// per-language prompt and return early. Other types resolve a fixed string after the
		// switch, and an unknown type falls back to the session header.
		switch(bookmarkType) {
		case IS_SESSION:
			titleId = ResourceConverter.convertId(R.string.ja_bookmarkHeaderSession);
			break;
		case IS_PERSON:
			titleId = ResourceConverter.convertId(R.string.ja_bookmarkHeaderPerson);
			break;
		case IS_SHOZOKU:
			titleId = ResourceConverter.convertId(R.string.ja_bookmarkHeaderShozoku);
			break;
		case IS_BUNYA:
			prompt = ResourceConverter.convertString(this, ResourceConverter.STRING_BUNYA, R.string.ja_prompt_bunya);
			titleId = ResourceConverter.convertId(R.string.ja_bookmarkHeaderHolder);
			title = getString(titleId, prompt);
			// Outside Japanese an "s" is appended to the end of the whole formatted string. The
			// plural therefore lands on the prompt only when the holder string ends with it.
			if(!ResourceConverter.isJa()) title = title + "s";
			return title;
		case IS_TENJI:
			titleId = ResourceConverter.convertId(R.string.ja_bookmarkHeaderTenji);
			break;
		case IS_SHISETU:
			titleId = ResourceConverter.convertId(R.string.ja_bookmarkHeaderShisetu);
			break;
		case IS_KEISIKI:
			prompt = ResourceConverter.convertString(this, ResourceConverter.STRING_TYPE, R.string.ja_keisiki);
			titleId = ResourceConverter.convertId(R.string.ja_bookmarkHeaderHolder);
			title = getString(titleId, prompt);
			if(!ResourceConverter.isJa()) title = title + "s";
			return title;
		case IS_RELATED_INFO:
			prompt = ResourceConverter.convertString(this, ResourceConverter.STRING_RELATED_INFO, R.string.ja_prompt_others);
			titleId = ResourceConverter.convertId(R.string.ja_bookmarkHeaderHolder);
			title = getString(titleId, prompt);
			if(!ResourceConverter.isJa()) title = title + "s";
			return title;
		default:
			titleId = ResourceConverter.convertId(R.string.ja_bookmarkHeaderSession);
			break;
		}
		
		return getString(titleId);
	}
	
	/**
	 * Empty state: hides the list and bottom bar and shows a WebView message chosen by bookmark
	 * type.
	 */
	private void showEmpty() {
		((ListView)findViewById(R.id.bookmarkList)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.bottomArea)).setVisibility(View.GONE);
		WebView web = findViewById(R.id.emptywebview);
		web.setVisibility(WebView.VISIBLE);
        MyCompatUtils.setWebViewVerticalScrollbarOverlay(web);
        MyCompatUtils.setWebviewForceDark(web, this);
		web.setVerticalScrollBarEnabled(false);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setAllowFileAccess(true);
		// Consuming each ACTION_MOVE stops drag scrolling of the message. Returning false for
		// other actions still lets taps reach the WebView.
		web.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int actionId = event.getAction();
				if(actionId == MotionEvent.ACTION_MOVE) return true;
				
				return false;
			}
		});
		
		// Maps each type to the message index that loadEmptyMessageToWebView takes. The indices
		// are not the type values: IS_KEISIKI gives 10 and IS_RELATED_INFO gives 11. An unknown
		// type reuses IS_SHISETU's 5.
		int whichtxt = 0;
		switch(BookmarkType_) {
		case IS_SESSION:
			whichtxt = 0;
			break;
		case IS_PERSON:
			whichtxt = 1;
			break;
		case IS_SHOZOKU:
			whichtxt = 2;
			break;
		case IS_BUNYA:
			whichtxt = 3;
			break;
		case IS_TENJI:
			whichtxt = 4;
			break;
		case IS_SHISETU:
			whichtxt = 5;
			break;
		case IS_KEISIKI:
			whichtxt = 10;
			break;
		case IS_RELATED_INFO:
			whichtxt = 11;
			break;
		default:
			whichtxt = 5;
			break;
		}
		MyResources.loadEmptyMessageToWebView(Context_, whichtxt, web);
	}
	
	/** ブックマークされたものを表示 */
	private void showBookmarkList(List<ListItem> bookmarkList) {
		((ListView)findViewById(R.id.bookmarkList)).setVisibility(View.VISIBLE);
		((WebView)findViewById(R.id.emptywebview)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.bottomArea)).setVisibility(View.VISIBLE);
		// After the first load, the existing adapter is refilled in place, so the ListView keeps
		// its scroll position. The first load creates the adapter and applies the restored
		// position instead.
		if(ListView_ != null && BookmarkAdapter_ != null) {
			BookmarkAdapter_.clear();	
			for(ListItem item : bookmarkList) {
				BookmarkAdapter_.add(item);
			}
			BookmarkAdapter_.notifyDataSetChanged();	
			ListView_.invalidate();
		}else {
			// The anonymous subclass overrides onTenjiItemClick, the adapter's only hook back into
			// the activity, to start the name-card check.
			BookmarkAdapter_ = new BookmarkAdapter(this, bookmarkList, BookmarkType_, EventUtils.isPaperEvent(this)){

				@Override
				protected void onTenjiItemClick(int position) {
					startNameCardCheck(position);
				}
				
			};
			ListView_ = findViewById(R.id.bookmarkList);
			ListView_.setAdapter(BookmarkAdapter_);
			// Applied only when either value is nonzero; setItemChecked also marks the restored
			// first row as checked.
			if(VisiblePosition_ != 0 || ChildTopPosition_ != 0) {
				ListView_.setItemChecked(VisiblePosition_,true);
				ListView_.setSelectionFromTop(VisiblePosition_, ChildTopPosition_);
			}			
		}		
	}
	
	/** ブックマーク検索 */
	private void searchBookmark(int searchBookmarkType) {
		int bookmarkCnt = 0;
		// Counting uses mDB_ on the main thread, so an empty result shows the empty view without
		// starting a background load. An unknown type leaves the count at 0 and shows the empty
		// view.
		switch(searchBookmarkType) {
		case IS_SESSION:
			bookmarkCnt = Bookmark.getBookmarkSessionCount(mDB_);
			break;
		case IS_PERSON:
			bookmarkCnt = BookmarkPerson.getPersonCount(mDB_);
			break;
		case IS_SHOZOKU:
			bookmarkCnt = BookmarkShozoku.getShozokuCount(mDB_);
			break;
		case IS_BUNYA:
			bookmarkCnt = BookmarkOther.getBunyaCount(mDB_);
			break;
		case IS_TENJI:
			bookmarkCnt = BookmarkOther.getTenjiCount(mDB_);
			break;
		case IS_SHISETU:
			bookmarkCnt = BookmarkOther.getShisetuCount(mDB_);
			break;
		case IS_KEISIKI:
			bookmarkCnt = BookmarkOther.getKeisikiCount(mDB_);
			break;
		case IS_RELATED_INFO:
			bookmarkCnt = BookmarkOther.getRelatedInfoCount(mDB_);
			break;
		}
		
		if(bookmarkCnt != 0) {
			searchAndShowBookmarkList(searchBookmarkType,  bookmarkCnt);
		}else {
			showEmpty();
		}
	}

    private void startNameCardCheck(int position) {
        // The value named position is the exhibitor key that getView parsed from the item, not a
        // list index. The launcher registered in onCreate receives the result.
        mNameCardAuthManager = new NameCardAuthManager(this, 9,
                position, 1, true, mNameCardResultLauncher);
        mNameCardAuthManager.start();
    }

    private void startTenjiActivity() {
        // Does nothing if no check was started. Otherwise it opens the exhibitor through
        // TenjiActivity with the id the manager returns.
        if (mNameCardAuthManager != null) {
            TenjiActivity.checkAndstartTenjiActivity(this, mNameCardAuthManager.getPkTrnId(), true);
        }
    }
	
	/** ブックマーク検索-別スレッド */
	private void searchAndShowBookmarkList(int searchBookmarkType, int count) {
		final int tmpSearchBookmarkType = searchBookmarkType; 
		// The query runs on the application's executor at background priority. The list is then
		// handed to notifyResult, which posts it back for display.
		mMyApp.executor.execute(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				List<ListItem> bookmarkList = getBookmarkItemList(tmpSearchBookmarkType);
				notifyResult(bookmarkList);
			}
		});
		
		// The dialog appears only for large sets: 150 bookmarks show it, exactly 100 do not. It is
		// shown after the task is submitted, and the runnable posted in notifyResult dismisses it.
		if (count > 100) {						
			mMyScheProgressDialog = MyScheProgressDialog.show(this,
					MyScheProgressDialog.DIALOG_MESSAGE_SEARCHING);
		}
	}
	
	/** ブックマーク検索-メインスレッド */
	private void notifyResult(final List<ListItem> aryList) {

		// mMyApp is null after onDestroy, so a result for a destroyed activity is never bound to
		// its views.
		if(mMyApp != null) {
			mMyApp.mainHandler.post(new Runnable() {

				@Override
				public void run() {
					MyScheProgressDialog.dismiss(mMyScheProgressDialog);
					showBookmarkList(aryList);
				}
			});	
		}
		
	}
	
	/** ブックマークリスト取得 */
	private List<ListItem> getBookmarkItemList(int searchBookmarkType) {
		// Opens its own helper and readable database rather than mDB_, which onPause closes and
		// nulls while this may still be running on the executor.
		List<ListItem> bookmarkItemList = new ArrayList<ListItem>();
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
		SQLiteDatabase db = null;

		try {
			db = helper.getReadableDatabase();
			// An unknown type keeps the empty list created above. Only getSessions rethrows
			// SQLiteException, and that case returns null here; the other getters catch it and
			// return what they collected.
			switch(searchBookmarkType) {
			case IS_SESSION:
				bookmarkItemList = getSessions(db);
				break;
			case IS_PERSON:
				bookmarkItemList = getPersons(db);
				break;
			case IS_SHOZOKU:
				bookmarkItemList = getShozokus(db);
				break;
			case IS_BUNYA:
				bookmarkItemList = getBunyas(db);
				break;
			case IS_TENJI:
				bookmarkItemList = getTenjis(db);
				break;
			case IS_SHISETU:
				bookmarkItemList = getShisetus(db);
				break;
			case IS_KEISIKI:
				bookmarkItemList = getNameList(db, IS_KEISIKI);
				break;
			case IS_RELATED_INFO:
				bookmarkItemList = getNameList(db, IS_RELATED_INFO);
				break;
			}
		} catch (SQLiteException e) {
			return null;
		} finally {
			// Several getters already close db themselves; helper.close() then closes whatever the
			// helper still holds.
			if(db != null)
				helper.close();
		}
		return bookmarkItemList;
	}
	
	/** セッション情報取得 */
	private List<ListItem> getSessions(SQLiteDatabase db) throws SQLiteException {
		Cursor cur = null;
		List<ListItem> listAry = new ArrayList<ListItem>();
		if(db == null) return null;

		try {
			// A session is selected if at least one of its trn_endai rows has a non-deleted
			// trn_bookmark. DISTINCT makes each session appear once however many of its endai are
			// bookmarked. Ordering by nittei first keeps sessions of one date together, which the
			// separator logic below relies on.
			String sql = "SELECT vw.pk_trn_session, vw.session_name, mn.kaisaibi, vw.start_time, vw.end_time, mk.kaijo_name, mn.kaisaibi_naibu, " +
						 "vw.kyosaisha_name, fk_mst_nittei " +
						 "FROM vw_session AS vw, mst_nittei AS mn, mst_kaijo AS mk, " +
							"(SELECT DISTINCT trn_endai.fk_trn_session AS fk_trn_session FROM trn_bookmark INNER JOIN trn_endai ON trn_bookmark.fk_trn_endai = trn_endai.pk_trn_endai AND trn_bookmark.deleted=0 ORDER BY trn_endai.fk_trn_session) AS bookmark " +
						 "WHERE vw.pk_trn_session = bookmark.fk_trn_session " +
						 "AND vw.fk_mst_nittei = mn.pk_mst_nittei " +
						 "AND vw.fk_mst_kaijo = mk.pk_mst_kaijo " +
						 "ORDER BY vw.fk_mst_nittei, vw.start_time, vw.end_time, vw.fk_mst_kaijo, vw.pk_trn_session";
			cur = db.rawQuery(sql, null);	

			// Adds a separator row whenever the date column changes; starting from "" guarantees
			// one before the first row. In paper-event mode no separator is added, but the
			// comparison value still advances.
			String cmpStr = "";
			while(cur.moveToNext()) {
				String header = cur.getString(2);
				if(!cmpStr.equals(header)) {
					cmpStr = header;
					if(!EventUtils.isPaperEvent(this)) {
						listAry.add(new ListItem(false, header, null, null, null, false));
					}
				}


				// 共催者名を後ろに付加する
				String title = cur.getString(1);
				String kyosaishaName = cur.getString(7);
				if (kyosaishaName != null && !"".equals(kyosaishaName)) {
					title = Common.toSessionNameWithKyosai(getResources(), title, kyosaishaName);
				}
				
				String starttime = cur.getString(3);
				String endtime = cur.getString(4);
				String timedetails = "";
				// When fk_mst_nittei equals 99 the time text stays empty. Otherwise one leading
				// zero is stripped from each time, e.g. "09:30" and "10:00" give "9:30 - 10:00".
				if (99 != cur.getInt(8)) {
					timedetails = starttime.replaceAll("^0", "") + 
					                          " - " + 
					                          endtime.replaceAll("^0", "");
				}
				
				// The isPartBookmark argument is the negation of Bookmark.isSessionBookmarked for
				// this session, and the adapter uses it to choose the partial icon. The nittei
				// key, internal date and raw times are kept for the status icon.
				ListItem listItem = new ListItem(true, title, cur.getString(0), 
						timedetails,
						cur.getString(5), !Bookmark.isSessionBookmarked(cur.getInt(0), db),
						cur.getInt(8), cur.getString(6),
						starttime, endtime);
				listAry.add(listItem);					
			}
		} catch (SQLiteException e) {
			throw e;
		} finally {
			if(cur != null)
				cur.close();
		}

		return listAry;
	}
	
	/** 名前をかなごとに分けて取得 */
	private List<ListItem> getPersons(SQLiteDatabase db) {
		// Groups names in two levels: first by Common.convertKana of the reading, then by the
		// reading itself. Output order follows the sorted outer keys, then the sorted readings,
		// then SQL name order within one reading.
		List<ListItem> listAry = new ArrayList<ListItem>();
		HashMap<String, HashMap<String, List<ListItem>>> map = new HashMap<String, HashMap<String, List<ListItem>>>();
		HashMap<String, List<ListItem>> mapGjtoKj = null;
		List<ListItem> listItem = null;
		ListItem item = null;
		Cursor cur = null;
		try {
            String sql = "SELECT name " +
                    "FROM trn_bookmark_sikai_chosha " +
                    "WHERE deleted=0 " +
                    "ORDER BY name";
			cur = db.rawQuery(sql, null);

			while(cur.moveToNext()) {
				String dispName = Common.getKanaFromName(cur.getString(0));
				String convertKey = Common.convertKana(dispName);
				mapGjtoKj = map.get(convertKey);
				// All three branches build the same item; they differ only in whether the outer
				// map and inner list already exist.
				if(mapGjtoKj != null) {
					listItem = mapGjtoKj.get(dispName);
					if(listItem != null) {
						item = new ListItem(true, Common.toDisplayName(cur.getString(0)), cur.getString(0), "", "", false);
						listItem.add(item);
						
						mapGjtoKj.put(dispName, listItem);
						map.put(convertKey, mapGjtoKj);
					}else {
						listItem = new ArrayList<ListItem>();
						item = new ListItem(true, Common.toDisplayName(cur.getString(0)), cur.getString(0), "", "", false);
						listItem.add(item);
						
						mapGjtoKj.put(dispName, listItem);
						map.put(convertKey, mapGjtoKj);
					}
				}else {
					mapGjtoKj = new HashMap<String, List<ListItem>>();
					listItem = new ArrayList<ListItem>();
					item = new ListItem(true, Common.toDisplayName(cur.getString(0)), cur.getString(0), "", "", false);
					listItem.add(item);
					
					mapGjtoKj.put(dispName, listItem);
					map.put(convertKey, mapGjtoKj);
				}
			}
		} catch (SQLiteException e) {
			return listAry;
		} finally {
			if(cur != null) {
				cur.close();
			}
			// Closes the database it was given; getBookmarkItemList then also calls
			// helper.close().
			if(db != null) {
				db.close();
			}
		}
		
		// Keys are Strings, so Arrays.sort uses natural String order. A display title already
		// emitted is skipped, so two rows with the same display name produce one entry; contains
		// is a linear scan for each row.
		Object[] key = map.keySet().toArray();
		Arrays.sort(key);
		List<String> dispNameSortedList = new ArrayList<String>();
		for(int cnt=0; cnt<key.length; cnt++) {
			mapGjtoKj = map.get(key[cnt]);
			Object[] kjKey = mapGjtoKj.keySet().toArray();
			Arrays.sort(kjKey);
			for(int i=0; i < kjKey.length; i++) {
				listItem = mapGjtoKj.get(kjKey[i]);
				for(ListItem listItemData: listItem) {
					if(!dispNameSortedList.contains(listItemData.getTitle())) {
						listAry.add(listItemData);
						dispNameSortedList.add(listItemData.getTitle());
					}
				}
			}	
		}
		
		return listAry;
	}

	/** セクションと所属の絞込み */
	private List<ListItem> getShozokus(SQLiteDatabase db){
		List<ListItem> listAry = new ArrayList<ListItem>();
		Cursor cur = null;

		try {
			// Lists only names that still appear in trn_sikai_shozoku or trn_chosha_shozoku; a
			// bookmarked name missing from both is left out. UNION removes duplicates across the
			// two tables, so each bookmark row joins at most once.
			String sql = "SELECT trn_bookmark_shozoku.shozoku_name " +
						 "FROM trn_bookmark_shozoku " +
							"INNER JOIN (SELECT shozoku_name FROM trn_sikai_shozoku " +
									"UNION SELECT shozoku_name FROM trn_chosha_shozoku) shozoku " +
							"ON trn_bookmark_shozoku.shozoku_name = shozoku.shozoku_name " +
							"AND trn_bookmark_shozoku.deleted=0 " +
							"ORDER BY trn_bookmark_shozoku.shozoku_name";
			cur = db.rawQuery(sql, null);

			while(cur.moveToNext()) {
				// The name is both title and key, so removal and the detail screen identify the
				// entry by name.
				listAry.add(new ListItem(true, cur.getString(0), cur.getString(0), "", "", false));
			}
		} catch (SQLiteException e) {
			return listAry;
		} finally {
			if(cur != null)
				cur.close();
			if(db != null)
				db.close();
		}
		
		return listAry;		
	}
	/** 分野を取得 */
	private List<ListItem> getBunyas(SQLiteDatabase db) {
		List<ListItem> listAry = new ArrayList<ListItem>();
		Cursor cur = null;
		try {
			// The sort column comes from MstBunya for this context. The id becomes the key, which
			// is later parsed with Integer.parseInt on tap and on removal.
			String sql = "SELECT trn_bookmark_other.id, mst_bunya.bunya_name " +
						 "FROM trn_bookmark_other INNER JOIN mst_bunya " +
						 "ON trn_bookmark_other.id = mst_bunya.pk_mst_bunya " +
						 "AND trn_bookmark_other.type = 3 " +
						 "AND trn_bookmark_other.deleted=0 " +
						 "ORDER BY mst_bunya." + MstBunya.getSortColumnName(this);
			cur = db.rawQuery(sql, null);
			while(cur.moveToNext()) {
				ListItem listitem = new ListItem(true, cur.getString(1), cur.getString(0), "", "", false);
				listAry.add(listitem);
			}
		} catch (SQLiteException e) {
			return listAry;
		} finally {
			if(cur != null)
				cur.close();
			if(db != null)
				db.close();
		}
		return listAry;
	}

	/** 形式名・関連情報を取得 */
	private List<ListItem> getNameList(SQLiteDatabase db, int whichtab){
		// Called only with IS_KEISIKI or IS_RELATED_INFO, which select the SQL built by the two
		// helpers below.
		List<ListItem> listAry = new ArrayList<ListItem>();
		String sql = null;
		Cursor cur = null;
		
		switch(whichtab) {
		case IS_KEISIKI:
			sql = getKeisikiNameSql();
			break;
		case IS_RELATED_INFO:
			sql = getRelatedInfoNameSql();
			break;
		}
		
		// Unlike the other getters, this one closes only the cursor and catches every Exception.
		// The database is closed by getBookmarkItemList through helper.close().
		try {
			cur = db.rawQuery(sql, null);
			while(cur.moveToNext()) {
				//形式名：id,keisiki_name
				//関連情報名：id,attribute_name
				ListItem listitem = new ListItem(true, cur.getString(1), cur.getString(0), "", "", false);
				listAry.add(listitem);
			}
		} catch (Exception e) {
			return listAry;
		} finally {
			if(cur != null)
				cur.close();
		}
		

		return listAry;	
	}

	/** 形式名クエリ文作成 */
	private String getKeisikiNameSql() {
		// The type filter uses BookmarkOther.TYPE_KEISIKI and the sort column comes from
		// MstKeisiki. Columns are unqualified, so SQLite rejects the query if a name exists in
		// both trn_bookmark_other and mst_keisiki.
		StringBuilder sql = new StringBuilder("SELECT id, keisiki_name FROM trn_bookmark_other ")
		.append("INNER JOIN mst_keisiki ON id=pk_mst_keisiki AND type =")
		.append(Integer.toString(BookmarkOther.TYPE_KEISIKI)).append(" AND deleted=0 ")
		.append("ORDER BY ")
		.append(MstKeisiki.getSortColumnName(this));

		return sql.toString();	
	}
	
	/** 関連情報クエリ文作成 */
	private String getRelatedInfoNameSql() {
		// Same shape as getKeisikiNameSql; in getNameList column 0 becomes the key and column 1
		// the title.
		StringBuilder sql = new StringBuilder("SELECT id, attribute_name FROM trn_bookmark_other ")
		.append("INNER JOIN mst_session_attribute_name ON id = pk_mst_session_attribute_name AND type =")
		.append(Integer.toString(BookmarkOther.TYPE_RELATED_INFO)).append(" AND deleted=0 ")
		.append("ORDER BY ")
		.append(MstSessionAttributeName.getSortColumnName(this));
		
		return sql.toString();	
	}

	/** 展示取得 */
	private List<ListItem> getTenjis(SQLiteDatabase db) {
		List<ListItem> listAry = new ArrayList<ListItem>();
		ListItem item = null;
		List<ListItem> listItem = null;
		HashMap<String, List<ListItem>> mapFurigana = null;
		HashMap<String, HashMap<String, List<ListItem>>> map = new HashMap<String, HashMap<String, List<ListItem>>>();
		Cursor cur = null;

		try {
			// SQL orders case-insensitively by furigana, but the final order comes from the
			// two-level grouping below.
			String sql = "SELECT trn_exhibitor.pk_trn_exhibitor, trn_exhibitor.company, trn_exhibitor.furigana, trn_exhibitor.booth, trn_exhibitor.area " +
						 "FROM trn_exhibitor INNER JOIN trn_bookmark_other " +
						 "ON trn_exhibitor.pk_trn_exhibitor = trn_bookmark_other.id " +
						 "AND trn_bookmark_other.deleted=0 " +
						 "WHERE trn_bookmark_other.type = 1 " +
						 "ORDER BY UPPER(trn_exhibitor.furigana)";
						 
			cur = db.rawQuery(sql, null);
			while(cur.moveToNext()) {
				// The upper-cased furigana is the inner key and its convertKana form is the outer
				// key, mirroring getPersons.
				String keyStr = cur.getString(2).toUpperCase();
				String convertKey = Common.convertKana(keyStr);
				mapFurigana = map.get(convertKey);

				if(mapFurigana != null) {
					listItem = mapFurigana.get(keyStr);
					if(listItem != null) {
						// The kaijo slot holds area then booth: area "A" and booth "12" give "A
						// 12". The exhibitor row keeps that text visible.
						item = new ListItem(true, cur.getString(1), cur.getString(0), "",
								cur.getString(4)+" "+cur.getString(3), false);
						listItem.add(item);
						
						mapFurigana.put(keyStr, listItem);
						map.put(convertKey, mapFurigana);
					}else {
						listItem = new ArrayList<ListItem>();
						item = new ListItem(true, cur.getString(1), cur.getString(0), "",
								cur.getString(4)+" "+cur.getString(3), false);
						listItem.add(item);
						
						mapFurigana.put(keyStr, listItem);
						map.put(convertKey, mapFurigana);
					}
				}else {
					mapFurigana = new HashMap<String, List<ListItem>>();
					listItem = new ArrayList<ListItem>();
					item = new ListItem(true, cur.getString(1), cur.getString(0), "",
							cur.getString(4)+" "+cur.getString(3), false);
					listItem.add(item);
					
					mapFurigana.put(keyStr, listItem);
					map.put(convertKey, mapFurigana);
				}
				
				
				
			}
		} catch (SQLiteException e) {
			return listAry;
		} finally {
			if(cur != null)
				cur.close();
			if(db != null)
				db.close();
		}
		
		// Same flattening as getPersons: sorted outer keys, then sorted furigana keys. A company
		// name already added is skipped, so two exhibitors with one company name produce a single
		// row.
		Object[] key = map.keySet().toArray();
		Arrays.sort(key);
		List<String> companySortedList = new ArrayList<String>();
		for(int cnt=0; cnt<key.length; cnt++) {
			mapFurigana = map.get(key[cnt]);
			Object[] furiganaKey = mapFurigana.keySet().toArray();
			Arrays.sort(furiganaKey);
			for(int i=0; i < furiganaKey.length; i++) {
				listItem = mapFurigana.get(furiganaKey[i]);
				for(ListItem listItemData: listItem) {
					if(!companySortedList.contains(listItemData.getTitle())) {
						listAry.add(listItemData);
						companySortedList.add(listItemData.getTitle());
					}
				}
			}
		}

		return listAry;
	}

	/** 施設取得 */
	private List<ListItem> getShisetus(SQLiteDatabase db){
		List<ListItem> listAry = new ArrayList<ListItem>();
		Cursor cur = null;
		
		try {
			String sql = "SELECT trn_sisetu.pk_trn_sisetu, category_l, sisetu_name " +
						 "FROM trn_sisetu INNER JOIN trn_bookmark_other " +
						 "ON trn_sisetu.pk_trn_sisetu = trn_bookmark_other.id " +
						 "AND trn_bookmark_other.deleted=0 " +
						 "WHERE trn_bookmark_other.type = 2 " +
						 "ORDER BY category_l, trn_sisetu.sisetu_name";
						 
			cur = db.rawQuery(sql, null);
			// Starting at -1 makes the first row open a category separator unless its category_l
			// is -1. Rows are ordered by category_l, so each category gets a single separator.
			int cmp = -1;
			while(cur.moveToNext()) {
				if(cmp != cur.getInt(1)) {
					listAry.add(new ListItem(false, getCategoryName(cur.getInt(1)), null, null, null, false));
					cmp = cur.getInt(1);
				}
				listAry.add(new ListItem(true, cur.getString(2), cur.getString(0), "", "", false));
			}
		} catch (SQLiteException e) {
			return listAry;
		} finally {
			if(cur != null)
				cur.close();
			if(db != null)
				db.close();
		}
		
		return listAry;	
	}

	/** カテゴリ名取得 */
	private String getCategoryName(int category) {
		// Uses two parallel resource arrays, where the index of the matching id selects the name.
		// An id not in the list leaves find at 0, so the first name is shown; both arrays must
		// keep matching order and length.
		int number = ResourceConverter.convertId(R.array.ja_categoryIds);
		int[] aryCategoryNum = getResources().getIntArray(number);
		
		number = ResourceConverter.convertId(R.array.ja_categoryNames);
		String[] arrCategoryName = getResources().getStringArray(number);
		int find = 0;
		
		for(int cnt=0; cnt < aryCategoryNum.length; cnt++) {
			if(category == aryCategoryNum[cnt]){
				find = cnt;
				break;
			}
		}
		
		return arrCategoryName[find];
	}

	/** アダプタ */
	private class BookmarkAdapter extends ArrayAdapter<ListItem> {
		/**
		 * Taken from EventUtils.isPaperEvent when the adapter is built; switches session rows to a
		 * title-only layout.
		 */
		private boolean mIsPaper = false;
		
		public BookmarkAdapter(Context c, List<ListItem> list, int which, boolean isPaper) {
			// ArrayAdapter keeps this list reference, which is the same one stored in items, so
			// clear() and add() in showBookmarkList change what items returns.
			super(c, R.layout.bookmark_holder_group, list);
			items = list;
			type = which;
			mIsPaper = isPaper;
			inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mKaisaiStatus = new KaisaiStatus(c, ResourceConverter.isJa() ? 16 : 32);
		}

		protected int type;  //どの種類のブックマークか
		protected List<ListItem> items; //セクション名とブックマークされたものの配列
		protected LayoutInflater inflater;
		private KaisaiStatus mKaisaiStatus;
        private static final int TYPE_SEPARATOR = 0;
        private static final int TYPE_ITEM = 1;
		
		/**
		 * Two view types keep recycled separators and rows apart, so the tag cast in getView
		 * matches the layout it was inflated from.
		 */
		@Override
		public int getItemViewType(int position) {
			return isContents(position) ? TYPE_ITEM : TYPE_SEPARATOR;
		}
		
		private boolean isContents(int position) {
			return (items.get(position).isItem());
		}
	
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Holder tags avoid repeated findViewById when ListView hands back a recycled view.
			final ListItem item = items.get(position);
			if(!item.isItem()) {
				SeparatorViewHolder holder;
				if(view == null) {
					view = inflater.inflate(R.layout.bookmark_holder_sep, null);
					holder = new SeparatorViewHolder();
					holder.GroupName_ = view.findViewById(R.id.groupName);
					view.setTag(holder);
				}else {
					holder = (SeparatorViewHolder)view.getTag();
				}
				TextView name = holder.GroupName_;
				// Font size is read on every bind, which is how doToModifyFont takes effect.
				name.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
				name.setText(item.getTitle());
			}else {
				final ContentViewHolder holder;
				if(view == null) {
					view = inflater.inflate(R.layout.bookmark_holder_row, null);
					holder = new ContentViewHolder();
					holder.NowOn_ = view.findViewById(R.id.nowOn);
					holder.Icon_ = view.findViewById(R.id.icon);
					holder.Content_ = view.findViewById(R.id.content);
					holder.Title_ = view.findViewById(R.id.title);
					holder.Kaijo_ = view.findViewById(R.id.kaijo);
					holder.Bookmark_ = view.findViewById(R.id.bookmark);
					view.setTag(holder);
				}else {
					holder = (ContentViewHolder)view.getTag();
				}
				
				// The listener is replaced on every bind because it captures this position's item.
				TableLayout table = view.findViewById(R.id.table);
				table.setClickable(true);
				table.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = null;
						// IS_TENJI leaves intent null and passes the parsed key to
						// onTenjiItemClick. For IS_KEISIKI and IS_RELATED_INFO, a key that is not
						// a number leaves intent null, so nothing starts.
						switch (type) {
						case IS_SESSION:
							// Passes the tapped key together with each session id in current list
							// order.
							intent = SessionInfoActivity.createIntent(BookmarkListHolderActivity.this, item.getKey(), true, getPkTrnSessionList());
							break;
						case IS_PERSON:
							intent = ZachoEnjaPostActivity.createIntent(BookmarkListHolderActivity.this, item.getTitle());
							break;
						case IS_SHOZOKU:
							intent = new Intent(BookmarkListHolderActivity.this, ShozokuActivity.class);
							intent.putExtra("name", item.getTitle());
							break;
						case IS_BUNYA:
							intent = BunyaListActivity.createIntent(BookmarkListHolderActivity.this, Integer.parseInt(item.getKey()));
							break;
						case IS_TENJI:
							onTenjiItemClick(Integer.parseInt(item.getKey()));
							break;
						case IS_SHISETU:
							intent = new Intent(BookmarkListHolderActivity.this, ShisetuBookmarkActivity.class);
							intent.putExtra("id", Integer.parseInt(item.getKey()));
							break;
						case IS_KEISIKI:
							try {
								intent = KeisikiListActivity.createIntent(BookmarkListHolderActivity.this, Integer.parseInt(item.getKey()));
							} catch (NumberFormatException e) {
							}
							break;
						case IS_RELATED_INFO:
							try {
								intent = OtherList2Activity.createIntent(BookmarkListHolderActivity.this, Integer.parseInt(item.getKey()));
							} catch (NumberFormatException e) {
							}
							break;
						}
						if(intent != null) startActivity(intent);	
					}
				});
				
				// Default binding puts time in content, then title and kaijo; the switch below
				// overrides it per type. An adapter serves one type, so recycled rows never mix
				// the visibility settings of different branches.
				TextView tmpTextView = holder.Content_;
				tmpTextView.setText(Common.toPlainText(item.getTime()));
				tmpTextView.setTextSize(MyFontSize.getFontSize(getContext()));
				tmpTextView = holder.Title_;
				tmpTextView.setText(Common.toPlainText(item.getTitle()));
				tmpTextView.setTextSize(MyFontSize.getFontSize(getContext()));
				tmpTextView = holder.Kaijo_;
				tmpTextView.setText(item.getKaijo());
				tmpTextView.setTextSize(MyFontSize.getFontSize(getContext()));
				ImageView symbol = holder.Icon_;
				ImageView nowOn = holder.NowOn_;
				// Hidden by default. Only non-paper session rows may show it again, through
				// ViewUtils, when the event enables status icons.
				nowOn.setVisibility(View.GONE);
				
				switch (type) {
				case IS_SESSION:
					symbol.setImageResource(ResourceConverter.convertId(R.drawable.session));
					// Paper mode moves the title into the content view in bold and hides the title
					// and kaijo views.
					if (mIsPaper) {
						tmpTextView = holder.Content_;
						tmpTextView.setText(Common.toPlainText(item.getTitle()));
						tmpTextView.setTypeface(Typeface.DEFAULT_BOLD);
						tmpTextView = holder.Title_;
						tmpTextView.setVisibility(View.GONE);
						tmpTextView = holder.Kaijo_;
						tmpTextView.setVisibility(View.GONE);
					} else {
						tmpTextView = holder.Title_;
						tmpTextView.setTypeface(Typeface.DEFAULT_BOLD);
						tmpTextView = holder.Kaijo_;
						tmpTextView.setText(item.getKaijo());
						
						// The dto combines the nittei key, internal date and raw start and end
						// times stored on the ListItem by getSessions.
						if (EventUtils.isKaisaiStatusIcon(getContext()) && nowOn != null) {
							KaisaiDateDto dto = new KaisaiDateDto(item.getPkMstNittei(), 
									item.getKaisaibiNaibu(), item.getStartTime(), item.getEndTime());
							ViewUtils.setKaisaiStatusIcon(nowOn, mKaisaiStatus, dto, 
									EventUtils.isAfterCongress(getContext()));
						}
					}
					break;
				case IS_PERSON:
					symbol.setImageResource(ResourceConverter.convertId(R.drawable.person));
					tmpTextView = holder.Content_;
					tmpTextView.setText(Common.toPlainText(item.getTitle()));
					tmpTextView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
					tmpTextView = holder.Title_;
					tmpTextView.setVisibility(View.GONE);
					tmpTextView = holder.Kaijo_;
					tmpTextView.setVisibility(View.GONE);
					break;
				case IS_SHOZOKU:
					symbol.setImageResource(ResourceConverter.convertId(R.drawable.syozoku));
					tmpTextView = holder.Content_;
					tmpTextView.setText(Common.toPlainText(item.getTitle()));
					tmpTextView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
					tmpTextView = holder.Title_;
					tmpTextView.setVisibility(View.GONE);
					tmpTextView = holder.Kaijo_;
					tmpTextView.setVisibility(View.GONE);
					break;
				case IS_BUNYA:
				case IS_KEISIKI:
				case IS_RELATED_INFO:
					symbol.setImageResource(ResourceConverter.convertId(type == IS_RELATED_INFO ? R.drawable.ic_note : R.drawable.bunya));
					tmpTextView = holder.Content_;
					tmpTextView.setText(Common.toPlainText(item.getTitle()));
					tmpTextView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
					tmpTextView = holder.Title_;
					tmpTextView.setVisibility(View.GONE);
					tmpTextView = holder.Kaijo_;
					tmpTextView.setVisibility(View.GONE);
					break;
				case IS_TENJI:
					tmpTextView = holder.Content_;
					tmpTextView.setTypeface(Typeface.DEFAULT_BOLD);
					symbol.setImageResource(ResourceConverter.convertId(R.drawable.ic_exhibition));
					tmpTextView.setText(Common.toPlainText(item.getTitle()));
					tmpTextView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
					// Exhibitor names wrap to at most two lines and are ellipsized at the end. The
					// title view is hidden, but kaijo (area and booth) stays visible.
					tmpTextView.setMinLines(1);
					tmpTextView.setMaxLines(2);
					tmpTextView.setEllipsize(TextUtils.TruncateAt.END);
					tmpTextView = holder.Title_;
					tmpTextView.setVisibility(View.GONE);
					break;
				case IS_SHISETU:
					symbol.setImageResource(ResourceConverter.convertId(R.drawable.ic_walkingnavi));
					tmpTextView = holder.Content_;
					tmpTextView.setText(Common.toPlainText(item.getTitle()));
					tmpTextView.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
					tmpTextView = holder.Title_;
					tmpTextView.setVisibility(View.GONE);
					tmpTextView = holder.Kaijo_;
					tmpTextView.setVisibility(View.GONE);
					break;
				}
				ImageView bookmark = holder.Bookmark_;
				// Only getSessions can set isPartBookmark, so other types always show the full
				// icon.
				if (item.isPartBookmark()) {
					bookmark.setImageResource(ResourceConverter.convertId(R.drawable.bm_bookmark_part_on));
				}	
				else {
					bookmark.setImageResource(ResourceConverter.convertId(R.drawable.bm_bookmark_on));
				}
				// Switches to the pressed image on ACTION_DOWN and back on any other action.
				// Returning false lets the click listener below still fire.
				bookmark.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {					
						if(event.getAction() != MotionEvent.ACTION_DOWN) {
							if(item.isPartBookmark()) {
								((ImageView)v).setImageResource(ResourceConverter.convertId(R.drawable.bm_bookmark_part_on));
							}else {
								((ImageView)v).setImageResource(ResourceConverter.convertId(R.drawable.bm_bookmark_on));
							}	
						}else {
							if(item.isPartBookmark()) {
								((ImageView)v).setImageResource(ResourceConverter.convertId(R.drawable.bm_bookmark_part_on_tap));
							}else {
								((ImageView)v).setImageResource(ResourceConverter.convertId(R.drawable.bm_bookmark_on_tap));
							}
						}
						
						return false;
					}
				});
				
				bookmark.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {

						// For exhibitors the confirmation text differs when
						// BookmarkOther.isSchedule reports an entry. That result is captured as
						// isTenji for the positive button.
						boolean isSchedule = false;
						String message = "";
						switch(type) {
						case IS_SESSION:
							message = getString(ResourceConverter.convertId(R.string.ja_bookmarkOffSession));
							break;
						case IS_PERSON:
							message = getString(ResourceConverter.convertId(R.string.ja_bookmarkOffPerson));
							break;
						case IS_SHOZOKU:
							message = getString(ResourceConverter.convertId(R.string.ja_bookmarkOffShozoku));
							break;
						case IS_BUNYA:
						case IS_KEISIKI:
						case IS_RELATED_INFO:
							message = getString(ResourceConverter.convertId(R.string.ja_bookmarkOffBunya));
							break;
						case IS_TENJI:
							// mDB_ is read here and in the dialog, so both rely on the activity
							// still being resumed.
							isSchedule = BookmarkOther.isSchedule(Integer.parseInt(item.getKey()), mDB_);
							if(isSchedule){
								message = getString(ResourceConverter.convertId(R.string.ja_confirmDeleteTenjiBookmark));
							}else{
								message = getString(ResourceConverter.convertId(R.string.ja_bookmarkOffTenji));
							}
							break;
						case IS_SHISETU:
							message = getString(ResourceConverter.convertId(R.string.ja_bookmarkOffShisetu));
							break;
						}
						final boolean isTenji = isSchedule;
						new MaterialAlertDialogBuilder(BookmarkListHolderActivity.this)
							.setTitle(getString(ResourceConverter.convertId(R.string.ja_bookmarkOffTitle)))
							.setMessage(message)
							.setPositiveButton(getString(ResourceConverter.convertId(R.string.ja_bookmarkOffOkButton)), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Each branch removes the bookmark, marks a refresh through
									// Common and shows the removal toast. searchBookmark(type)
									// then recounts, so removing the last entry switches to the
									// empty view.
									switch (type) {
									case IS_SESSION:
										Bookmark.resetAllBookmarks(Integer.parseInt(item.getKey()), mDB_,
												BookmarkListHolderActivity.this);
										Common.setRefreshForBookmark(BookmarkListHolderActivity.this);
										MyResources.showRegDelToast(BookmarkListHolderActivity.this, false);
										break;
									case IS_PERSON:
										BookmarkPerson.resetBookmark(item.getTitle(), mDB_);
										Common.setRefreshForBookmark(BookmarkListHolderActivity.this);
										MyResources.showRegDelToast(BookmarkListHolderActivity.this, false);
										break;
									case IS_SHOZOKU:
										BookmarkShozoku.resetBookmark(item.getTitle(), mDB_);
										Common.setRefreshForBookmark(BookmarkListHolderActivity.this);
										MyResources.showRegDelToast(BookmarkListHolderActivity.this, false);
										break;
									case IS_BUNYA:
										// TYPE_BUNYA matches type 3 in getBunyas, and TYPE_KEISIKI
										// and TYPE_RELATED_INFO below match getKeisikiNameSql and
										// getRelatedInfoNameSql. Changing one of these values
										// without the matching query would update rows of another
										// kind.
										BookmarkOther.updateBookmark(BookmarkOther.TYPE_BUNYA, Integer.parseInt(item.getKey()), mDB_);
										Common.setRefreshForBookmark(BookmarkListHolderActivity.this);
										MyResources.showRegDelToast(BookmarkListHolderActivity.this, false);
										break;
									case IS_TENJI:
										// TYPE_TENJI (1) is the trn_bookmark_other.type that
										// getTenjis reads.
										BookmarkOther.updateBookmark(BookmarkOther.TYPE_TENJI, Integer.parseInt(item.getKey()), mDB_);
										// When a schedule exists, the calendar event from
										// getEventId is deleted first. Then the
										// trn_personal_schedule rows for this exhibitor id are
										// deleted.
										if(isTenji){
											StdCalendar scheduleCalendar = new StdCalendar(BookmarkListHolderActivity.this);
											long EventId = BookmarkOther.getEventId(Integer.parseInt(item.getKey()), mDB_);
											//カレンダーの予定とスケジュールテーブルの行を削除
											scheduleCalendar.delete(EventId);
											mDB_.delete("trn_personal_schedule", "fk_trn_exhibitor=?", new String[]{item.getKey()});
										}
										Common.setRefreshForBookmark(BookmarkListHolderActivity.this);
										MyResources.showRegDelToast(BookmarkListHolderActivity.this, false);
										break;
									case IS_SHISETU:
										// TYPE_SHISETU (2) is the type that getShisetus reads.
										BookmarkOther.updateBookmark(BookmarkOther.TYPE_SHISETU, Integer.parseInt(item.getKey()), mDB_);
										Common.setRefreshForBookmark(BookmarkListHolderActivity.this);
										MyResources.showRegDelToast(BookmarkListHolderActivity.this, false);
										break;
									case IS_KEISIKI:
										BookmarkOther.updateBookmark(BookmarkOther.TYPE_KEISIKI, Integer.parseInt(item.getKey()), mDB_);
										Common.setRefreshForBookmark(BookmarkListHolderActivity.this);
										MyResources.showRegDelToast(BookmarkListHolderActivity.this, false);
										break;
									case IS_RELATED_INFO:
										BookmarkOther.updateBookmark(BookmarkOther.TYPE_RELATED_INFO, Integer.parseInt(item.getKey()), mDB_);
										Common.setRefreshForBookmark(BookmarkListHolderActivity.this);
										MyResources.showRegDelToast(BookmarkListHolderActivity.this, false);
										break;
									}		
									
									searchBookmark(type);
								}
							}).setNegativeButton(getString(ResourceConverter.convertId(R.string.ja_cancel)), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {							
								}
							}).show();
					}
				});
			}
			
			return view;
		}
		
		class ContentViewHolder {
			ImageView Icon_, Bookmark_, NowOn_;
			TextView Content_, Title_, Kaijo_;
		}

		class SeparatorViewHolder {
			TextView GroupName_;
		}
		
		/**
		 * Collects item-row keys as ints in list order, skipping separators and keys that are not
		 * numbers.
		 */
		private ArrayList<Integer> getPkTrnSessionList() {
            ArrayList<Integer> pkList = new ArrayList<Integer>();
            for (ListItem item : items) {
                if (!item.isItem) {
                    continue;
                }
                try {
                    int pkTrnSession = Integer.parseInt(item.getKey());
                    pkList.add(pkTrnSession);
                } catch (NumberFormatException e) {
                }
            }
            return pkList;
		}

		/**
		 * Empty in the adapter itself; the instance built in showBookmarkList overrides it.
		 */
		protected void onTenjiItemClick(int position) {
		}

   }

	/** リストアイテム */
	private class ListItem {
		private boolean isItem;
		private String title;
		private String key;
		private String time;
		private String kaijo;
		private boolean isPartBookmark;
		private int pkMstNittei;
		private String kaisaibiNaibu;
		private String startTime;
		private String endTime;
		
		public ListItem(boolean isItem, String title, String key, String time, String kaijo, boolean isPartBookmark) {
			// Short form for rows without session timing: pkMstNittei is 0 and the three remaining
			// strings are null.
			this(isItem, title, key, time, kaijo, isPartBookmark, 0, null, null, null);
		}

		public ListItem(boolean isItem, String title, String key, String time,
				String kaijo, boolean isPartBookmark, int pkMstNittei, String kaisaibiNaibu,
				String startTime, String endTime) {
			super();
			this.isItem = isItem;
			this.title = title;
			this.key = key;
			this.time = time;
			this.kaijo = kaijo;
			this.isPartBookmark = isPartBookmark;
			this.pkMstNittei = pkMstNittei;
			this.kaisaibiNaibu = kaisaibiNaibu;
			this.startTime = startTime;
			this.endTime = endTime;
		}

		public boolean isItem() {
			return isItem;
		}

		public String getTitle() {
			// A null or empty title returns a fullwidth dash so the row is never blank. The
			// duplicate checks in getPersons and getTenjis compare this returned value, so several
			// blank names collapse into one row.
			if(title == null || title.equals("")) return "\uff0d";
			return title;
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

		public boolean isPartBookmark() {
			return isPartBookmark;
		}

		public int getPkMstNittei() {
			return pkMstNittei;
		}

		public String getKaisaibiNaibu() {
			return kaisaibiNaibu;
		}

		public String getStartTime() {
			return startTime;
		}

		public String getEndTime() {
			return endTime;
		}
		
	}
}
