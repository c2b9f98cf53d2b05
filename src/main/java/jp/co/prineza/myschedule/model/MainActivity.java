/*
 * Runs the app's main tabbed screen, where the selected TabLayout tab decides which fragment is
 * shown in one shared container, and fragments are found by the tag stored at the tab's index in
 * mFragmentTags. Startup takes one of two paths. With the no-update extra, the tabs are built at
 * once. Otherwise MyResources.update runs first, and the tabs, the introduction check and the
 * clearing of mIsDataUpdating wait until endOfUpdate, the calendar dialog's onDismiss or a
 * WebSyncAsync callback ends that chain. In paper mode there are three tabs instead of five, so
 * only positions 0 and 1 keep their meaning. Dialog and password callbacks are routed to the home
 * or my-list fragment.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;

import jp.co.prineza.myschedule.asynctask.WebSyncAsync;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.HomeFragment;
import jp.co.prineza.myschedule.fragment.MyListFragment;
import jp.co.prineza.myschedule.fragment.NitteihyoFragment;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.fragment.SearchFragment;
import jp.co.prineza.myschedule.fragment.TimeTableFragment;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/*
 * メイン画面。TabLayoutのタブ選択に応じて各Fragmentを表示/非表示に切り替えます。
 */
public class MainActivity extends AppVerCheckBaseActivity implements MyResourceUpdateInterface,
                                                                     WebSyncAsync.WebSyncListener,
                                                                     TabLayout.OnTabSelectedListener,
                                                                     ConfirmDialogFragment.ConfirmDialogListener,
                                                                     DialogInterface.OnDismissListener,
                                                                     OnCheckPasswordListener
{
	    /* タブポジションと各Fragment用のRequestCode */

    private final static int MAX_TAB_COUNT = 5;
	/**
	 * These positions are indexes into mFragmentTags and into the icon and string arrays in
	 * initTabs; in paper mode position 2 holds the my-list tab and positions 3 and 4 do not exist.
	 */
	public final static int HOME_TAB_POSITION = 0;    /* ホームタブのタブポジション                      */
	public final static int SEARCH_TAB_POSITION = 1;  /* 検索タブのタブポジション                        */
	public final static int NITTEIHYO_TAB_POSITION = 2;  /* 日程表タブのタブポジション                      */
	public final static int SCHEDULE_TAB_POSITION = 3; /* スケジュールタブのタブポジション                */
	public final static int MYLIST_TAB_POSITION = 4; /*マイリストタブのタブポジション                     */
	/**
	 * The high nibble of a confirm-dialog request code selects the target fragment and the low
	 * nibble is passed on to it, so 0x13 reaches HomeFragment with sub-code 3.
	 */
	public final static int HOME_REQUEST_CODE = 0x10; /* HomeFragment 用RequestCode           */
	public final static int MYLIST_REQUEST_CODE = 0x50; /* MyListFragment 用RequestCode           */

	/**
	 * This replaces MAX_TAB_COUNT as the loop bound in initTabs when the event is a paper event.
	 */
	private final static int PAPER_MAX_TAB_COUNT = 3;
	public final static int PAPER_MYLIST_TAB_POSITION = 2; /* マイリストタブのタブポジション */

    /**
     * These intent extra keys are read in onCreate; createNoUpdateIntent and
     * createNoUpdateNoCheckIntent set them.
     */
    public final static String NO_UPDATE = "noUpdate"; /* マスター等更新フラグ */
    public final static String NO_UPDATE_CHECK = "noUpdateCheck"; /* イベントトップ更新チェックフラグ */
    /**
     * Keys written as true to the "model" SharedPreferences when these tabs are tapped, in
     * non-paper mode only.
     */
    public final static String TAP_NITTEIHYO_TAB = "tapNitteihyoTab";  /* 日程表の表示状態フラグ          */
    public final static String TAP_SCHEDULE_TAB = "tapScheduleTab";  /* スケジュールの表示状態フラグ    */
    private static final String TAB_POSITION = "tabPosition"; /* バンドルドフラグ               */

    /**
     * Holds the running calendar sync so that onDestroy can cancel it.
     */
    private WebSyncAsync mTask = null;                        /*同期処理非同期タスク                   */
    private MyScheProgressDialog ProgressDialog_ = null;      /*プログレスダイアログ                   */
    /**
     * Set to true when the update starts in onCreate and back to false when the update or sync
     * chain ends; while it is true, onResume skips the introduction check.
     */
    private boolean mIsDataUpdating = false;   /* データ更新中フラグ                     */
    /**
     * Indexed by tab position and filled in onCreate before any tab is shown; its length must
     * match the tab count that initTabs builds.
     */
    private String[] mFragmentTags = null;
    /**
     * Restored from saved state and used by setupInitials as the tab to select and show first.
     */
    private int mTabPosition = HOME_TAB_POSITION;
    private TabLayout mTabLayout = null;       /* TabLayout     */
    /**
     * endOfUpdate and onPostExecuteWebSync check this flag and finish the activity if their result
     * arrives while it is not resumed.
     */
    private boolean mIsResume_ = false; /*onResumeを通過したか否か */
    /**
     * Held weakly so that this activity does not keep a removed fragment reachable;
     * setOnTouchListener sets it.
     */
    private WeakReference<NitteihyoFragment> mNitteihyoFragmentRef;
    private boolean mIsPaper = false;

    /**
     * Gives an intent that skips the data update and builds the tabs at once; the event-top update
     * check still runs on a fresh launch.
     */
    public static Intent createNoUpdateIntent(Context context) {
        return new Intent(context, MainActivity.class).putExtra(MainActivity.NO_UPDATE, true);
    }

    /**
     * Same as createNoUpdateIntent, but updateCheckEventTop is also skipped.
     */
    public static Intent createNoUpdateNoCheckIntent(Context context) {
        return createNoUpdateIntent(context).putExtra(MainActivity.NO_UPDATE_CHECK, true);
    }

    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ResourceConverter.setLanguageFromPreferences(this);

		this.setContentView(R.layout.main_tab_view);

		// Paper mode decides both the tag array here and the icon and label set in initTabs.
		mIsPaper = EventUtils.isPaperEvent(this);

		if (mIsPaper == false) {
		    mFragmentTags = new String[]{"home_fragment",
                                         "search_fragment",
                                         "nitteihyo_fragment",
                                         "timetable_fragment",
                                         "mylist_fragment"};
        }
		else {
		    mFragmentTags = new String[]{"home_fragment",
                                         "search_fragment",
                                         "mylist_fragment"};
        }

        /* Activityの起動パターン判定
         *  activityBranch:1 の場合は AlertShowActivity へ遷移
         *  activityBranch:3 の場合は WhatsNewDetailActivity へ遷移
         */
        final Bundle extras = this.getIntent().getExtras();
        boolean isNoUpdate = false;
        boolean isNoUpdateCheck = false;
        int activityBranch = 0;
        if (extras != null) {
            isNoUpdate  = extras.getBoolean(NO_UPDATE, false);
            // Unlike the line above, no default is given here; Bundle.getBoolean returns false
            // when the key is absent.
            isNoUpdateCheck = extras.getBoolean(NO_UPDATE_CHECK);
            activityBranch = extras.getInt("activityBranch", 0);
        }

		// After recreation, the tab saved in onSaveInstanceState is restored so setupInitials
		// reopens it.
		if (savedInstanceState != null) {
		    mTabPosition = savedInstanceState.getInt(TAB_POSITION, HOME_TAB_POSITION);
        }

        mTabLayout = (TabLayout)findViewById(R.id.tabs);
		if (isNoUpdate == true) {
		    /* データ更新なしで画面を構築 */
			setupInitials();

			/* 画面回転で再生成した場合は実行しない */
		    if (savedInstanceState == null) {
		        /* activityBranchがある場合は遷移先のIntent作成 */
                Intent nextIntent = null;
		        // A copy of the launching intent is used, so its extras reach the next activity.
		        switch (activityBranch) {
                    case 1:
                        nextIntent = new Intent(this.getIntent());
                        nextIntent.setClass(this, AlertShowActivity.class);
                        break;

                    case 3:
                        nextIntent = new Intent(this.getIntent());
                        nextIntent.setClass(this, WhatsNewDetailActivity.class);
                        break;

                    default:
                        break;
                }
		        if (nextIntent != null) {
		            startActivity(nextIntent);
                }

			    if (!isNoUpdateCheck) {
			        MyResources.updateCheckEventTop(this);
                }
            }
		}
		else {
			// On a fresh launch the tabs are left unbuilt until the update finishes. On recreation
			// the data is assumed present, so the tabs are built at once.
			if (savedInstanceState == null) {
				MyResources.update(this);
				mIsDataUpdating = true;
			} else {
				setupInitials();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		/* データ更新していなければ無条件で初回起動チェック */
		if (!mIsDataUpdating) {
			startIntroduction();
		}
	    mIsResume_ = true; /* フラグセット */
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsResume_ = false; /* フラグリセット */
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The update, check and progress dialogs belong to this activity, so they are closed here
		// rather than left showing after it is destroyed.
		MyResources.dismissUpdateDialog();
		MyResources.dismissCheckDialog();
	    this.dismissProgressDialog();
		// Cancelling stops sync callbacks from calling setupInitials or finish on a destroyed
		// activity.
		if (mTask != null) {
			mTask.cancelAll();
			mTask = null;
		}
		if (mTabLayout != null) {
		    mTabLayout.removeOnTabSelectedListener(this);
        }
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back on any non-home tab returns to home. On the search tab, the search fragment may
		// first use the key to close its history layout. On home, the fragment may consume it to
		// dismiss its advertisement. Otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    if (!isShowingTab(HOME_TAB_POSITION)) {
		        if (isShowingTab(SEARCH_TAB_POSITION)) {
		            if (!isBackKeyUsedBySearch()) {
                        switchToTab(HOME_TAB_POSITION);
                    }
                    return true;
                }
		        else {
		            switchToTab(HOME_TAB_POSITION);
		            return true;
                }
            }
		    else if (isBackKeyUsedByHome()) {
		        return true;
            }
		}
        return super.onKeyDown(keyCode, event);
	}

	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		
		// The schedule fragment sees each touch first; because of the || short-circuit,
		// super.onTouchEvent runs only when the fragment returns false or is not registered.
		if (mNitteihyoFragmentRef != null) {
			NitteihyoFragment fragment = mNitteihyoFragmentRef.get();
			if (fragment != null) {
				result = fragment.onTouchEvent(event);
			}
		}
		
		return result || super.onTouchEvent(event);
	}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {

		int position = tab.getPosition();
		// The tap flags apply only in normal mode, where positions 2 and 3 exist.
		if (mIsPaper == false) {
		    if (position == NITTEIHYO_TAB_POSITION) {
		        /* 日程表タブを押した */
		        SharedPreferences pref = this.getSharedPreferences("model", Activity.MODE_PRIVATE);
		        pref.edit().putBoolean(TAP_NITTEIHYO_TAB, true).commit();
		    }
		    else if (position == SCHEDULE_TAB_POSITION) {
		        /* スケジュールタブを押した */
		        SharedPreferences pref = this.getSharedPreferences("model", Activity.MODE_PRIVATE);
		        pref.edit().putBoolean(TAP_SCHEDULE_TAB, true).commit();
		    }
        }
		// The fragment for this position is added the first time it is shown and shown again
		// afterwards; onTabUnselected hides the previous one.
		showFragment(position);

        if (position == HOME_TAB_POSITION) {

            // Each time the home tab is selected, the event-top update check runs again.
            MyResources.updateCheckEventTop(this);
        }
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		hideFragment(tab.getPosition());
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	 }
	
	@Override
	public void onConfirmDialogPositiveClick(int requestCode) {
    	// For example, 0x52 gives firstDigit 0x50 (my-list) and lastDigit 2. Codes with any other
    	// high nibble are ignored.
    	final int firstDigit = requestCode & 0xF0;
    	int lastDigit       = requestCode & 0x0F;
    	
    	switch (firstDigit) {
    	case HOME_REQUEST_CODE:
    		Fragment fragment = findFragment(HOME_TAB_POSITION);
    		if ((fragment != null) && (fragment instanceof HomeFragment)) {
    			((HomeFragment)fragment).onConfirmDialogPositiveClick(lastDigit);
    		}
    		break;
    	case MYLIST_REQUEST_CODE:
            // The my-list fragment sits at position 4 normally and at position 2 in paper mode.
            fragment = findFragment((mIsPaper == false) ? MYLIST_TAB_POSITION : PAPER_MYLIST_TAB_POSITION);
    		if ((fragment != null) && (fragment instanceof MyListFragment)) {
    			((MyListFragment)fragment).onConfirmDialogPositiveClick(lastDigit);
    		}
    		break;
    	}
	}

	@Override
	public void onConfirmDialogNegativeClick(int requestCode) {
    	// Only home-targeted codes get a negative callback; any other code is dropped.
    	int lastDigit = requestCode & 0x0F;
    	final int firstDigit = requestCode & 0xF0;

    	switch (firstDigit) {
    	case HOME_REQUEST_CODE:
    		Fragment fragment = findFragment(HOME_TAB_POSITION);
    		if ((fragment != null) && (fragment instanceof HomeFragment)) {
    			((HomeFragment)fragment).onConfirmDialogNegativeClick(lastDigit);
    		}
    		break;
    	}
	}


	/**
	 * Called when the BookmarkCalendarDialog shown in endOfUpdate closes. Sync starts only for a
	 * logged-in user ID (not "0") with a calendar name and a sync URL set, and then the sync
	 * callbacks finish the setup. Otherwise the setup is finished here.
	 */
	@Override
	public void onDismiss(final DialogInterface di) {
		
		/* カレンダー連携を行なっている場合は自動同期を実行 */
		boolean isAutoSychro = false;
		//ユーザーIDが"0"の場合、カレンダーの連携は行わない
		if (!"0".equals(SysLogin.getUserId(getApplicationContext()))) {
			String calName = SysSettei.getCalName(this);
			if (!StringUtils.isEmpty(calName)) {
				String url = WebSyncAsync.getSyncUrl(this);
				if (!StringUtils.isEmpty(url)) {
					isAutoSychro = true;
					mTask = new WebSyncAsync(this);
					mTask.startSync(this, url, null);
				}
			}
		}
		/* Sychroしなかった場合は後処理を行う */
		if (!isAutoSychro) {
			setupInitials();
			startIntroduction();
			mIsDataUpdating = false;
		}
	}

	/*
	 * 初期設定を行う
	 */
	private void setupInitials() {
		// The font size is saved before the tabs are built. Because initTabs does nothing once
		// tabs exist, a repeated call only re-shows the fragment at mTabPosition.
		setInitialFontSize();
		initTabs(mTabPosition);
		showFragment(mTabPosition);
	}
	
	private void startIntroduction() {
		/* 初回起動時はイントロダクション画面を表示 */
		if (IntroductionActivity.isFirstLaunch(this)) {
			startActivity(IntroductionActivity.createIntent(this, 1));
		}
	}	

	/**
	 * Returns true only when the home tab is showing and HomeFragment reports that it dismissed
	 * its advertisement.
	 */
	private boolean isBackKeyUsedByHome() {
	    boolean result = false;
        int position = HOME_TAB_POSITION;
	    if (isShowingTab(position)) {
	        Fragment fragment = findFragment(position);
	        if ((fragment != null) && (fragment instanceof HomeFragment)) {
	        	result = ((HomeFragment)fragment).isDismissAdvertisement();
            }
        }
        return result;
    }

	/**
	 * Returns the result of dismissHistoryLayout, so back is consumed only when the search
	 * fragment reports it handled the key.
	 */
	private boolean isBackKeyUsedBySearch() {
	    int position = SEARCH_TAB_POSITION;
	    if (isShowingTab(position)) {
	        Fragment fragment = findFragment(position);
	        if ((fragment != null) && (fragment instanceof SearchFragment)) {
	            return ((SearchFragment)fragment).dismissHistoryLayout();
            }
        }
        return false;
    }

	/**
	 * An out-of-range position, such as 3 with the three paper tabs, gives false rather than an
	 * error.
	 */
	private boolean isShowingTab(int position) {
	    TabLayout.Tab tab = getTab(position);
	    return (tab != null) && tab.isSelected();
    }

    /**
     * Returns null when the layout is missing or the position is not below the tab count.
     */
    private TabLayout.Tab getTab(int position) {
        return ((mTabLayout != null) && (mTabLayout.getTabCount() > position)) ? mTabLayout.getTabAt(position) : null;
    }

    /**
     * The tab bar and its tabLine divider are toggled together, and a view's visibility is set
     * only when it differs.
     */
    public void setTabVisibility(boolean shouldVisible) {
		int visibility = (shouldVisible) ? View.VISIBLE : View.GONE;

	    if ((mTabLayout != null) && (visibility != mTabLayout.getVisibility())) {
	        mTabLayout.setVisibility(visibility);
        }
	    View tabLine = findViewById(R.id.tabLine);
	    if ((tabLine != null) && (visibility != tabLine.getVisibility())) {
            tabLine.setVisibility(visibility);
        }
	}

    /**
     * Builds the tabs once from the parallel icon and string arrays, which are indexed by i. The
     * listener is attached only after the loop, so selecting initialPosition during construction
     * does not reach onTabSelected; setupInitials shows the fragment itself.
     */
    private void initTabs(int initialPosition) {
		if (mTabLayout == null) {
		    return;
        }

		/* すでにタブが設定されている場合は何もしない */
		if (mTabLayout.getTabCount() > 0) {
		    return;
        }

        int maxTabCount = MAX_TAB_COUNT;
		int[] icons = null;
		int[] strs  = null;

		if (mIsPaper == false) {
		    icons = new int[]{R.drawable.selector_tab_home,
                              R.drawable.selector_tab_search,
                              R.drawable.selector_tab_calendar,
                              R.drawable.selector_tab_schedule,
                              R.drawable.selector_tab_bookmark};
		    strs = new int[]{R.string.ja_homeTab,
                               R.string.ja_searchTab,
                               R.string.ja_programTab,
                               R.string.ja_scheduleTab,
                               R.string.ja_myList};
        }
		else {
		    // The paper arrays have three entries, matching the three paper fragment tags.
		    maxTabCount = PAPER_MAX_TAB_COUNT;
		    /* 日程表・スケジュールタブを除外 */
		    icons = new int[]{R.drawable.selector_tab_home,
                              R.drawable.selector_tab_search,
                              R.drawable.selector_tab_bookmark};
		    strs = new int[]{R.string.ja_homeTab,
                             R.string.ja_searchTab,
                             R.string.ja_myList};
        }

        for (int i = 0; i < maxTabCount; i++) {

            TabLayout.Tab firstTab = mTabLayout.newTab();
            firstTab.setCustomView(R.layout.tab_item_h);
            View customView = firstTab.getCustomView();

            if (customView != null) {
            	ImageView iconView = (ImageView)customView.findViewById(R.id.tabIcon);
                if (iconView != null) {
                	// The calendar tab prefers the image built by createNitteiDrawable and falls
                	// back to the selector resource when that returns null.
                	if (icons[i] == R.drawable.selector_tab_calendar) {
	            		StateListDrawable d = createNitteiDrawable(this);
	            		if (d == null) {
	            			iconView.setImageResource(icons[i]);
	            		} else {
	            			iconView.setImageDrawable(d);
	            		}
                	} else {
	            		iconView.setImageResource(icons[i]);
                	}
                }
                
                TextView textView = (TextView)customView.findViewById(R.id.tabText);
                if (textView != null) {
                	// Only the program tab label goes through convertString with STRING_OVERVIEW;
                	// the other labels use convertId on their resource IDs.
                	if (strs[i] == R.string.ja_programTab) {
                		String str = ResourceConverter.convertString(this, ResourceConverter.STRING_OVERVIEW, strs[i]);
                    	textView.setText(str);
                	} else {
	                	textView.setText(ResourceConverter.convertId(strs[i]));
                	}
                }
            }

            mTabLayout.addTab(firstTab);
            if (i == initialPosition) {
                firstTab.select();
            }
		}

		// Attached last, so every later selection shows and hides fragments; onDestroy removes it.
		mTabLayout.addOnTabSelectedListener(this);
	}

    private void setInitialFontSize() {
    	/* DBから文字サイズを読み込み、Prefへ保存 */
    	MyFontSize.saveFontSize(this, SysSettei.getFontSize(this));
    }
    
    /**
     * Loads calendar.png from the image directory, sampled to a tabIconSize square, and builds a
     * selector from an untinted drawable and a tinted one that share the bitmap. It returns null
     * when the image cannot be read, so the caller can fall back.
     */
    private static StateListDrawable createNitteiDrawable(Context context) 
	{
		Resources resources = context.getResources();
		int size = resources.getDimensionPixelOffset(R.dimen.tabIconSize);
		String fileName = "calendar.png";
		Bitmap nitteiShimePh = ResourceUtils.getSampledBitmapFromImgDir(context, fileName, size, size, null);	// 画像ファイルアクセス
		if (nitteiShimePh == null) {
			return null;
		}
		
    	Drawable nitteiDrawable = new BitmapDrawable(resources, nitteiShimePh);
		// Only this drawable is tinted; the separate BitmapDrawable created below keeps the plain
		// image.
		nitteiDrawable.setTint(ContextCompat.getColor(context, R.color.containerIconTheme));
	    
	    return ResourceUtils.createSelectedDrawable(new BitmapDrawable(resources, nitteiShimePh), nitteiDrawable);
	}

    @Override
	public void endOfUpdate(int resultCode, Bundle result) {
		// A nonzero request_code marks an update requested by the my-list fragment, which gets the
		// result itself; code 0 is the update started in onCreate.
		int requestCode = result.getInt("request_code");
		if (requestCode != 0) {
			passToMyListFragment(resultCode, result);
			return;
		} else {
			if (!mIsResume_) {  /* onResume前の場合は終了 */
        		finish();
        		return;
        	}
		}

		// On failure (-1) an error dialog is shown, and the tabs are still built with whatever
		// data exists.
		if (resultCode == -1) {
			String msg = getString(ResourceConverter.convertId(R.string.ja_canNotUpadteData));
			String orignalMsg = result.getString("errorMessage");
			Common.showDialog(this, msg, orignalMsg);
			setupInitials();
			startIntroduction();
			mIsDataUpdating = false;
			return;
		}

		/* 更新終了後、カレンダー連携を実行 */
		boolean isAutoSychro = false;
		// -2 shows the calendar dialog and leaves the setup to onDismiss. 0 starts a sync when a
		// URL exists and leaves the setup to the sync callbacks. Any other value, or an empty URL,
		// finishes the setup here.
		int isSychroable = WebSyncAsync.canExecuteSync(this);
		switch (isSychroable) {
		case -2:
			/* 後処理はダイアログのonDismissで行う */
			isAutoSychro = true;
			BookmarkCalendarDialog dialog = new BookmarkCalendarDialog(this);
			dialog.setOnDismissListener(this);
			dialog.showDialog(true);
			break;
		case 0:
			String url = WebSyncAsync.getSyncUrl(this);
			if (!StringUtils.isEmpty(url)) {
				isAutoSychro = true;
				mTask = new WebSyncAsync(this);
				mTask.startSync(this, url, null);
			}
		}
		if (!isAutoSychro) {
			setupInitials();
			startIntroduction();
			mIsDataUpdating = false;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if ((mTabLayout != null) && (outState != null)) {
		    // Also refreshes mTabPosition, so a later setupInitials in this instance uses the
		    // current tab.
		    mTabPosition = mTabLayout.getSelectedTabPosition();
            outState.putInt(TAB_POSITION, mTabPosition);
        }
    }


	@Override
	public void onCancelledWebSync(IdNameDto result) {
		// A cancelled sync finishes the setup with no dialog.
		setupInitials();
		startIntroduction();
		mIsDataUpdating = false;
	}

	@Override
	public void onPreExecuteWebSync() {
		showProgressDialog();
	}

	@Override
	public void onPostExecuteWebSync(IdNameDto idName) {
		dismissProgressDialog();
		if (!mIsResume_) {  /* onResume前の場合は終了 */
    		finish();
    		return;
    	}
		if (idName != null) {
			int code = idName.getId();
			// Positive codes are sync errors, and codes 5 and 10 swap the server's message for a
			// fixed one. Code -4 is a missing calendar permission. Other values show no dialog.
			// The setup runs after all of them.
			if (code > 0) {
				String msg = getString(ResourceConverter.convertId(R.string.ja_syncError));	// カレンダー連携エラーです
	    		String orignalMsg = idName.getName();
	    		switch (idName.getId()) {
	    		case 5:
	    			orignalMsg = getString(ResourceConverter.convertId(R.string.ja_serverResponseError));
	    			break;
	    		case 10:
	    			orignalMsg = getString(ResourceConverter.convertId(R.string.ja_timeoutConnect));
	    			break;
	    		}
	    		Common.showDialog(this, msg, orignalMsg);
			} else {
				if (code == -4) {
					String msg = getString(ResourceConverter.convertId(R.string.ja_noPermissionCalendar));	// カレンダーへの権限がありません
					Common.showDialog(this, "", msg);
				}
			}
		}
		setupInitials();
		startIntroduction();
		mIsDataUpdating = false;
	}

	private void passToMyListFragment(int resultCode, final Bundle result) {
		// Passes the update result on only when the fragment at the my-list position exists and is
		// a MyListFragment.
		Fragment fragment = findFragment((mIsPaper == false) ? MYLIST_TAB_POSITION : PAPER_MYLIST_TAB_POSITION);
		if ((fragment != null) && (fragment instanceof MyListFragment)) {
			((MyListFragment)fragment).onEndOfUpdate(resultCode, result);
		}
	}

	@Override
	public void onPasswordPassed(DialogFragment dialog, int from) {
		
		// The password dialog outcomes are meant for HomeFragment, and are dropped if it does not
		// exist yet.
		Fragment fragment = findFragment(HOME_TAB_POSITION);
		if ((fragment != null) && (fragment instanceof HomeFragment)) {
			((HomeFragment)fragment).onTopAuthPasswordPassed(from);
		}
	}

	@Override
	public void onPasswordInvalid(DialogFragment dialog, int from) {
		
		Fragment fragment = findFragment(HOME_TAB_POSITION);
		if ((fragment != null) && (fragment instanceof HomeFragment)) {
			((HomeFragment)fragment).onTopAuthPasswordInvalid(from);
		}
	}

	@Override
	public void onNegativeClick(DialogFragment dialog, int from) {

		Fragment fragment = findFragment(HOME_TAB_POSITION);
		if ((fragment != null) && (fragment instanceof HomeFragment)) {
			((HomeFragment)fragment).onTopAuthNegativeClick(from);
		}
	}
	
	private void showProgressDialog() {
	
		// One dialog instance is reused and dismissed before each show, so repeated sync starts do
		// not stack dialogs.
		if (ProgressDialog_ == null) {
			ProgressDialog_ = new MyScheProgressDialog(this);
		}
		ProgressDialog_.dismissProgressDialog();
		ProgressDialog_.setCancellable(false);
		ProgressDialog_.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SYNCING);
	}

	private void dismissProgressDialog() {

		if (ProgressDialog_ != null) {
		    ProgressDialog_.dismissProgressDialog();
		}
	}

	/**
	 * Selecting a tab fires onTabUnselected and onTabSelected through the listener; an
	 * out-of-range tabNo is ignored.
	 */
	public void switchToTab(int tabNo) {
        TabLayout.Tab tab = getTab(tabNo);
        if (tab != null) {
            tab.select();
        }
	}
	
	public void setOnTouchListener(NitteihyoFragment fragment) {
		// Passing null unregisters the fragment, so touches go straight to the activity.
		mNitteihyoFragmentRef = (fragment != null) ? new WeakReference<>(fragment) : null;
	}

	private void hideFragment(int position) {
        // The transaction is committed even when no fragment has this tag, in which case it is
        // empty.
        String tag = mFragmentTags[position];
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(tag);

        if (fragment != null) {
            ft.hide(fragment);
        }
        ft.commit();
    }

    /**
     * Tag lookup also finds fragments the FragmentManager restored after recreation, so they are
     * shown again rather than added twice.
     */
    private void showFragment(int position) {
        String tag = mFragmentTags[position];
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(tag);

        if (fragment == null) {
            fragment = newFragment(position);
            if (fragment != null) {
                ft.add(R.id.contentLayout, fragment, tag);
            }
        }
        else {
            ft.show(fragment);
        }
        ft.commit();
    }

    private Fragment findFragment(int position) {
        String tag = mFragmentTags[position];
	    return this.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * In paper mode position 2 yields MyListFragment, matching the "mylist_fragment" tag at that
     * index. Positions 3 and 4 are reached only in normal mode. Any other position gives null, and
     * showFragment then adds nothing.
     */
    private Fragment newFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case HOME_TAB_POSITION:
                fragment = new HomeFragment();
                break;

            case SEARCH_TAB_POSITION:
                fragment = new SearchFragment();
                break;

            case NITTEIHYO_TAB_POSITION:
                fragment = (mIsPaper == false) ? new NitteihyoFragment() : MyListFragment.newInstance();
                break;

            case SCHEDULE_TAB_POSITION:
                fragment = new TimeTableFragment();
                break;

            case MYLIST_TAB_POSITION:
                fragment = MyListFragment.newInstance();
                break;
        }
        return fragment;
    }
}
