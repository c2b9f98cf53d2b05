/*
 * Shows one conference day as a zoomable timetable grid, with hours across the top, venues down
 * the side and a colored label for each session, plus a list mode that shows the same day's
 * sessions as rows. onShowScreen and onHideScreen, driven by the lifecycle and hide/show
 * callbacks, rebuild or clear the grid from SQLite queries built here from the shared filter state
 * in FilterData_ and the now-on flag isNowOn_. Grid geometry is held in DrawWidth_ and DrawHeight_
 * (pixels per hour and per venue row) and the static CurrentDrawScale_, which a pinch changes
 * before the labels are laid out again. Scroll callbacks from the two-way scroller hide or show
 * the header.
 */
package jp.co.prineza.myschedule.fragment;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.collection.SparseArrayCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.adapter.NitteihyoLegendListAdapter;
import jp.co.prineza.myschedule.adapter.SessionFilterAdapter;
import jp.co.prineza.myschedule.common.Filter;
import jp.co.prineza.myschedule.common.LegendCommon;
import jp.co.prineza.myschedule.dbaccess.MstKeisiki;
import jp.co.prineza.myschedule.dbaccess.MstNittei;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.IconIdsDto;
import jp.co.prineza.myschedule.dto.KaisaiDateDto;
import jp.co.prineza.myschedule.dto.SessionLabelDto;
import jp.co.prineza.myschedule.dto.SessionLegendDto;
import jp.co.prineza.myschedule.model.Alert;
import jp.co.prineza.myschedule.model.Bookmark;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.KaijoKaisaiSessionListActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.PopupList;
import jp.co.prineza.myschedule.model.PopupListOnItemClickListener;
import jp.co.prineza.myschedule.model.PosterSessionListActivity;
import jp.co.prineza.myschedule.model.SessionFilterData;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.DataRetrieveUtil;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.TextsHorizontalScrollView;
import jp.co.prineza.myschedule.view.util.ViewUtils;

import us.gorges.viewaclue.TwoDScrollView;
import us.gorges.viewaclue.TwoDScrollViewCallback;

/**
 * Implements TwoDScrollViewCallback so the body scroller reports scroll start, scroll progress and
 * fling velocity to onScrollStarted, onScrolled and onFlingScrolled.
 */
public class NitteihyoFragment extends Fragment implements TwoDScrollViewCallback {

    public static final String TAG = "nitteihyo_fragment";

    /**
     * Argument key read in onViewCreated to choose the day that is shown first.
     */
    private static final String NITTEI_ID = "nitteiid";
    /**
     * Subtracted from the user's font size in onShowScreen to get DEFAULT_FONT_SIZE_; for example,
     * a font size of 14 gives 11.
     */
    private static final int ADJUST = 3;
    /**
     * Values of shown_: NITTEIHYO shows the grid, and SESSION_LIST hides it and shows the list or
     * the "no session" text.
     */
    private static final int NITTEIHYO = 0;
    private static final int SESSION_LIST = 1;
    /**
     * Left, right and bottom padding in raw pixels for session labels; the top padding is passed
     * in separately.
     */
    private static final int LABEL_PADDING = 3;

    // Camera Controls
    public static float CurrentDrawScale_ = 1;
    private static final float MAX_SCALE_ = 2.0f;

    /**
     * Set in initColorAndHour: true when no format color is stored, so the label queries read
     * session_color instead of keisiki_color.
     */
    private boolean UseSessionColor_ = false;
    /**
     * First hour shown on the grid. The grid has EndHour_ - StartHour_ hour columns, so 8 and 18
     * give ten columns.
     */
    private int StartHour_ = 0;
    private int EndHour_ = 24;
    private int shown_ = NITTEIHYO;
    private Integer nitteiId_ = null;  //現在選択中の日程
    /**
     * True after a state restore, so the next onShowScreen scrolls once to the current time;
     * onShowScreen clears it afterward.
     */
    private boolean isCCStart_ = false;
    /**
     * Set by displayTitleBar from the day's sort date. editNow reads it, so displayTitleBar must
     * run before editNow.
     */
    private Calendar kaisaibiCal_ = null;
    /**
     * Venue label that was last tapped and highlighted; onShowScreen puts its transparent
     * background back.
     */
    private View clickedHeader_ = null;
    private SessionFilterData FilterData_ = null;
    private SessionFilterAdapter mFilterAdapter = null;
    private AlertDialog mFilterCatgoryDialog = null;
    private AlertDialog mFilterDialog = null;

    /**
     * Internal date text of the shown day, also set by displayTitleBar; timeToX puts it in front
     * of a time string before parsing.
     */
    private String kaisaibi_;
    /**
     * X pixel of the current-time line in body coordinates. 0 means no line, either because the
     * day is not today or because the time is outside the hour range.
     */
    private int nowTime_ = 0;
    private boolean isNowOn_ = false;
    /**
     * Grid lines behind the body, the top hour strip and the side venue strip. All three are
     * created again on each non-scaling call to updateTimeKaijoLabels.
     */
    private BackView backView_ = null;
    private BackTopView backTopView_ = null;
    private BackSideView backSideView_ = null;
    /**
     * Parallel to kaijoNo_: index i holds the short name of the venue drawn in row i + 1.
     */
    private ArrayList<String> kaijoName_;
    /**
     * Venue primary keys stored as strings, so indexOf lookups must pass strings; the
     * grouped-label loop converts with Integer.toString.
     */
    private ArrayList<String> kaijoNo_;
    /**
     * Session ids that back the list-mode adapter. loadSessionData refills it, and onDetach sets
     * it to null.
     */
    private List<CustomData> objects_;

    /**
     * Base width of one hour column, in pixels at scale 1; set from scale(242) in onViewCreated.
     */
    private float DW = 0;
    /**
     * Base height of one venue row, in pixels at scale 1; set from scale(79).
     */
    private float DH = 0;
    /**
     * Current hour-column width, round(CurrentDrawScale_ * DW); every x position from timeToX
     * depends on it.
     */
    private float DrawWidth_ = 0;
    private float DrawHeight_ = 0;
    // 日程表で表示する文字の大きさ
    private float DEFAULT_FONT_SIZE_ = 11;
    /**
     * Font size of session labels, kept equal to round(CurrentDrawScale_ * DEFAULT_FONT_SIZE_) by
     * onShowScreen and setCurrentDrawSize.
     */
    private float CurrentFontSize_ = DEFAULT_FONT_SIZE_;

    // View Draw Strings
    private ArrayList<TextView> TopTVList_ = null;
    /**
     * Venue labels in row order, reused by index in the same way while scaling.
     */
    private ArrayList<TextView> SideTVList_ = null;
    // 日程表上に描画するセッションのラベル
    private ArrayList<SessionLabelDto> BodyTVList_ = null;

    private final static int TIME_SIDE_PADDING_DIP_ = 7;
    private final static int TIME_LONGITUDINAL_PADDING_DIP_ = 1;

    /**
     * Stays 0 until onScaleBegin sets it to 0.38 at the start of the first pinch.
     */
    private float MIN_SCALE_ = 0;
    private ScaleGestureDetector ScaleGestureDetector_ = null;
    /**
     * True once the second finger's down action has been seen or made up by
     * changeEventIfNecessary; cleared on pointer-up, up and scale end.
     */
    private boolean MotionEventState_ = false;
    /**
     * Looks up R.id.relativeLayoutBody, the same view as relativeLayoutBody_, so either name
     * changes the same container.
     */
    private RelativeLayout relativeLayout_;
    /**
     * Static, so it holds the view of the fragment whose onViewCreated ran last.
     */
    public static RelativeLayout relativeLayoutTop_;
    public static RelativeLayout relativeLayoutSide_;
    public static RelativeLayout relativeLayoutBody_;

    private CustomAdapter customAdapater_;

    private TextsHorizontalScrollView mTHorizontalScrollView;

    private boolean IsShowHeader_ = true;
    /**
     * Y offset at the start of a scroll; -1 means the current gesture must no longer toggle the
     * header.
     */
    private int FirstScrollY_ = -1;
    /**
     * Vertical drag in dp that must be exceeded before the header hides; converted to
     * ScrollUpMarginPx_ in onViewCreated.
     */
    private final int SCROLLUP_MARGIN_DP = 40;
    private int ScrollUpMarginPx_ = 0;
    /**
     * Fling speed in dp that an upward fling must exceed before a hidden header shows again.
     */
    private final int SCROLLDOWN_VELOCITY_MARGIN_DP = 500;
    private int ScrollDownVeloMarginPx_ = 0;

    /**
     * Cleared in onHideScreen.
     */
    private HashMap<String, Drawable> mDrawableMap;
    /**
     * Icon codes used in IconIdsDto. CATEGORY_ICONS maps a category index (the icon column offset
     * in the queries, or an icon_nos value minus 1) to a code. Codes 4 and 5 are left out because
     * ICON_BOOKMARK and ICON_ALERT use them.
     */
    public static final int ICON_JAPANESE = 1;
    public static final int ICON_ENGLISH = 2;
    public static final int ICON_TRNSLATION = 3;
    public static final int ICON_4 = 6;
    public static final int ICON_5 = 7;
    public static final int ICON_6 = 8;
    public static final int ICON_7 = 9;
    public static final int ICON_8 = 10;
    public static final int ICON_9 = 11;
    public static final int ICON_10 = 12;
    public static final int[] CATEGORY_ICONS = new int[]{
            ICON_JAPANESE, ICON_ENGLISH, ICON_TRNSLATION,
            ICON_4, ICON_5, ICON_6, ICON_7, ICON_8, ICON_9, ICON_10};

    /**
     * Equals the length of CATEGORY_ICONS; setSessionLabels reads that many icon flag columns,
     * starting at cursor column 7.
     */
    public static final int CATEGORY_ICON_MAX = 10;           //カテゴリーアイコンの上限数

    /**
     * Base size in dp of the hour text in the top strip, multiplied by CurrentDrawScale_ and
     * rounded.
     */
    private static final float DFAULT_TIME_FONT_SIZE_DIP_ = 11f;
    /**
     * Base size in dp of the venue-name text, scaled the same way.
     */
    private static final float DFAULT_KAIJO_FONT_SIZE_DIP_ = 9f;

    /**
     * Keys used to save and restore state in onSaveInstanceState and onViewCreated.
     */
    private static final String NITTEI_ID_TAG_NAME = "nitteiId";
    private static final String SHOWN_TAG_NAME = "shown";
    private static final String NEED_INIT_TAG_NAME = "needInit";
    private static final String ISNOWON_TAG_NAME = "isNowOn";

    /**
     * Codes added after the category icons when a session is bookmarked or has an alert; the draw
     * loops give them alpha2 instead of alpha.
     */
    private final int ICON_BOOKMARK = 4;
    private final int ICON_ALERT = 5;

    private ConstraintLayout mButtonsLayout = null;
    private ImageView mFilterBtn = null;
    private ImageView mKaisaiBtn = null;

    /**
     * Size of the BackView grid: the body width plus 30 pixels, and the number of venues times the
     * row height.
     */
    private int maxX_;
    private int maxY_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the timetable layout; onViewCreated does all view setup.
        return inflater.inflate(R.layout.nitteihyo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Setup order matters: the hour range, the venue list and the time/venue labels (which add
        // the BackView as the first body child) must exist before onShowScreen places session
        // labels.
        super.onViewCreated(view, savedInstanceState);
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        final View rootv = getView();
        if (rootv == null) {
            return;
        }

        ResourceUtils.setTitleBarColor(activity, rootv.findViewById(R.id.LinearLayout01));
        ResourceUtils.setTitleBarColor(activity, rootv.findViewById(R.id.toplayout));

        ResourceConverter.setLanguageFromPreferences(activity);

        // Reads the hour range before any layout work, because it fixes the number of hour columns
        // and so the body width.
        initColorAndHour();

        // Converts the base cell size from dp to pixels; at density 2, 242 dp becomes 484 px per
        // hour.
        DW = scale(242);
        DH = scale(79);
        CurrentDrawScale_ = 1;
        DrawWidth_ = DW;
        DrawHeight_ = DH;
        mDrawableMap = new HashMap<>();
        TopTVList_ = new ArrayList<TextView>();
        SideTVList_ = new ArrayList<TextView>();
        // Pinch events reach this detector through onTouchEvent, after changeEventIfNecessary.
        ScaleGestureDetector_ = new ScaleGestureDetector(activity, new NitteihyoScaleGestureListener());
        MotionEventState_ = false;

        // Do not receives scrollView's motion event
        HorizontalScrollView horizontalScrollView = rootv.findViewById(R.id.horizontalScrollView);
        // Returning true consumes every touch, so the hour strip and the venue strip never scroll
        // by hand; their offsets are set from code with scrollTo.
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ScrollView scrollView = rootv.findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        relativeLayout_ = rootv.findViewById(R.id.relativeLayoutBody);
        relativeLayoutTop_ = rootv.findViewById(R.id.relativeLayoutTop);
        relativeLayoutSide_ = rootv.findViewById(R.id.relativeLayoutSide);
        relativeLayoutBody_ = rootv.findViewById(R.id.relativeLayoutBody);
        mTHorizontalScrollView = rootv.findViewById(R.id.nitteiTabs);
        mButtonsLayout = rootv.findViewById(R.id.buttonsLayout);
        mFilterBtn = rootv.findViewById(R.id.filterBtn);
        mKaisaiBtn = rootv.findViewById(R.id.kaisaiBtn);

        // The database is only needed for the day id and the venue list; the helper is closed
        // right after setKaijoNameList.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
        SQLiteDatabase db = helper.getReadableDatabase();

        // 選択されている日程のidを取得する
        Bundle args = getArguments();
        // Uses the day id passed as an argument when there is one, otherwise the default day from
        // Common.getNitteiId.
        if (args != null) {
            nitteiId_ = args.getInt(NITTEI_ID);
            if (nitteiId_ == null) {
                nitteiId_ = Common.getNitteiId(db);
            }
        } else {
            nitteiId_ = Common.getNitteiId(db);
        }

        // State 復元
        if (savedInstanceState != null) {
            shown_ = savedInstanceState.getInt(SHOWN_TAG_NAME);
            nitteiId_ = savedInstanceState.getInt(NITTEI_ID_TAG_NAME);
            isNowOn_ = savedInstanceState.getBoolean(ISNOWON_TAG_NAME, false);
            isCCStart_ = true;  //状態復元からの起動
        }

        // Must run before setTimeKaijoLabels, which sizes the side strip and BackView from the
        // venue count.
        setKaijoNameList(db, nitteiId_);

        helper.close();

        // Adds the BackView as child 0 of the body, which setSessionLabels keeps when it removes
        // the older labels.
        setTimeKaijoLabels();

        setupFilter();

        // dp thresholds for hiding and showing the header, converted once to pixels for onScrolled
        // and onFlingScrolled.
        ScrollUpMarginPx_ = scale(SCROLLUP_MARGIN_DP);
        ScrollDownVeloMarginPx_ = scale(SCROLLDOWN_VELOCITY_MARGIN_DP);

        // Registers this fragment for the scroller's up/down and fling callbacks.
        TwoDScrollView hsv = rootv.findViewById(R.id.scene_scroller);
        hsv.setOnUpOrDownScrollListener(this);

        objects_ = new ArrayList<CustomData>();
        ListView listView = rootv.findViewById(R.id.sessionlist);
        customAdapater_ = new CustomAdapter(activity, 0, objects_);
        listView.setAdapter(customAdapater_);
        // A tapped list row opens the session detail screen with the session id as a decimal
        // string.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                int sessionid = objects_.get(index).getSessionId();
                String fk_session = Integer.toString(sessionid);

                startSecondActivity(fk_session);
            }
        });

        // After a restore in list mode the grid area stays hidden.
        View body = rootv.findViewById(R.id.relativeLayout01);
        if (body != null) {
            // ラベルとリストの表示を戻す
            body.setVisibility(shown_ != NITTEIHYO ? View.GONE : View.VISIBLE);
        }

        // 凡例リスト
        displayLegendList();
    }

    @Override
    public void onStart() {
        // Shows the screen only when the fragment is not hidden. A hidden fragment is shown later
        // through onHiddenChanged.
        super.onStart();

        if (!isHidden()) {
            onShowScreen();
        }
    }

    @Override
    public void onStop() {
        // Pairs with onStart: a hidden fragment has already run onHideScreen from onHiddenChanged.
        super.onStop();

        if (!isHidden()) {
            onHideScreen();
        }
    }

    @Override
    public void onDetach() {
        // Detaches the list adapter and drops the data, so onHideScreen must check both for null.
        super.onDetach();
        View rootv = getView();
        if (rootv != null) {
            ListView listView = rootv.findViewById(R.id.sessionlist);
            if (listView != null) {
                listView.setAdapter(null);
            }
        }
        customAdapater_ = null;
        objects_ = null;
    }
    @Override
    public void onDestroyView() {
        // Unregisters the fragment from MainActivity's touch forwarding before the view goes away.
        final FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).setOnTouchListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Calls isHidden() instead of the hidden argument; both give the new state here.
        if (!isHidden()) {
            onShowScreen();
        } else {
            onHideScreen();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the day, the display mode and the now-on filter, which onViewCreated reads back.
        outState.putInt(NITTEI_ID_TAG_NAME, nitteiId_);
        outState.putInt(SHOWN_TAG_NAME, shown_);  //表示中の画面を保持
        outState.putBoolean(ISNOWON_TAG_NAME, isNowOn_); //現在開催中フィルターON-OFF保持
    }

    private void onShowScreen() {
        // Refreshes everything shown. When the tab was just tapped it first resets to the default
        // day, grid mode and no filters, then redraws titles, tabs, labels, list and now line, and
        // sets up scrolling, the header animation and touch forwarding.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final View rootView = getView();
        if (rootView == null) {
            return;
        }

        ResourceUtils.setEventStatusBarColor(activity);

        // The grid text is ADJUST smaller than the user's font size, then multiplied by the
        // current zoom.
        float fontsize = MyFontSize.getFontSize(activity);
        //日程表で表示する文字の大きさを設定する
        DEFAULT_FONT_SIZE_ = fontsize - ADJUST;
        CurrentFontSize_ = Math.round(CurrentDrawScale_ * DEFAULT_FONT_SIZE_);

        final boolean isFromTap;    //タブ選択による画面更新か
        final SharedPreferences sp;
        // The "tapNitteihyoTab" flag in the "model" preferences marks a fresh tap on this tab. It
        // is removed at once, so only the first show after the tap resets the screen.
        sp = activity.getSharedPreferences("model", Context.MODE_PRIVATE);
        if (sp.getBoolean("tapNitteihyoTab", false)) {
            //タブ選択
            sp.edit().remove("tapNitteihyoTab").commit();
            isFromTap = true;
            rootView.findViewById(R.id.headerlayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.nitteiTabs).setVisibility(View.VISIBLE);
            moveFilterPosition(true);
            IsShowHeader_ = true;

            RecyclerView legendListView = rootView.findViewById(R.id.legendList);
            legendListView.scrollToPosition(0);

            // The database is closed after the venue list is rebuilt for the default day.
            final MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
            final SQLiteDatabase db = helper.getReadableDatabase();

            // 選択されている日程の初期化
            nitteiId_ = Common.getNitteiId(db);
            shown_ = NITTEIHYO;  //日程表表示に戻す

            RelativeLayout body = rootView.findViewById(R.id.relativeLayout01);
            ListView sessionlist = rootView.findViewById(R.id.sessionlist);
            TextView noSession = rootView.findViewById(R.id.noSesseionList);

            // ラベルとリストの表示を戻す
            body.setVisibility(View.VISIBLE);
            sessionlist.setVisibility(View.GONE);
            noSession.setVisibility(View.GONE);

            // Clears all three strips, then rebuilds the venues and the hour/venue labels for the
            // new day before the session labels are placed below.
            clearAllLabels();
            setKaijoNameList(db, nitteiId_);
            setTimeKaijoLabels();
            db.close();

            //フィルター解除
            if (mFilterBtn != null) {
                mFilterBtn.setSelected(false);
            }
            // isNowOn_ is cleared before setupFilter, so the now-on button is created unselected.
            isNowOn_ = false;

            setupFilter();

            // The list is emptied and a new adapter is attached; loadSessionData fills it further
            // down.
            objects_.clear();
            customAdapater_ = new CustomAdapter(activity, 0, objects_);
            sessionlist.setAdapter(customAdapater_);
        } else {
            isFromTap = false;
        }

        // 会場名の背景色を戻す
        if (clickedHeader_ != null) {
            clickedHeader_.setBackgroundResource(ResourceConverter.convertId(R.drawable.nittei_label_transparent));
            clickedHeader_ = null;
        }

        // displayTitleBar sets kaisaibi_ and kaisaibiCal_, so it must come before setSessionLabels
        // (timeToX) and editNow.
        displayTitleBar();
        displayNitteiTabs();
        setSessionLabels();
        loadSessionData();
        // The adapter wraps objects_ itself, so it only needs a notify after loadSessionData
        // refills the list.
        customAdapater_.notifyDataSetChanged();

        showListOrNoSession();

        editNow();

        // Scrolls to the current time on a fresh tab tap or after a restore; scrollToLeftTop only
        // acts when there is no now line.
        if (isFromTap || isCCStart_) {
            scrollToNowTime(); //現在時刻にスクロールする
            scrollToLeftTop(); //現在時刻がなければ左上にスクロールする
        }
        isCCStart_ = false;

        // レイアウト確定後に一度だけアニメーションを設定する
        final LinearLayout topll = rootView.findViewById(R.id.toplayout);
        // The listener removes itself, so setAnimation runs once after the first layout of this
        // show.
        topll.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                setAnimation();
                topll.removeOnLayoutChangeListener(this);
            }
        });

        // このフラグメントの時のみスクリーンタッチイベントを有効にする
        if(activity instanceof MainActivity) {
            ((MainActivity) activity).setOnTouchListener(this);
        }

        // Makes the bottom tabs visible while this screen is attached.
        if (isAdded() && activity != null) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setTabVisibility(true);
            }
        }
    }

    private void onHideScreen() {

        // Both may be null after onDetach.
        if (objects_ != null) {
            objects_.clear();
        }
        if (customAdapater_ != null) {
            customAdapater_.clear();
        }
        // BodyTVList_ is created by setSessionLabels, so onShowScreen must have placed labels
        // before this runs.
        BodyTVList_.clear();
        mDrawableMap.clear();

        // Removes the header transition so that it does not animate while the screen is away.
        clearAnimation();

        final FragmentActivity activity = getActivity();
        // このフラグメントの個別のスクリーンタッチイベントを無効にする
        if(activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).setOnTouchListener(null);
        }
    }

    /**
     * Draws the current-time line as a red vertical line at nowTime_ from sy to ey, and nothing
     * when nowTime_ is 0.
     */
    private void drawNow(Canvas canvas, float sx, float ex, float sy, float ey) {
        if (nowTime_ == 0) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Paint paint = new Paint();
        final int lineWidthDip = 1;
        // The stroke width is Common.pixelToDip(1) for the activity.
        float rx = Common.pixelToDip(lineWidthDip, activity);
        paint.setStrokeWidth(rx);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);

        canvas.drawLine(nowTime_, sy, nowTime_, ey, paint);
    }

    /**
     * Sets nowTime_ to the x pixel of the current time when the shown day is today and the hour is
     * inside [StartHour_, EndHour_), otherwise to 0. With StartHour_ 8, DrawWidth_ 300 and 10:30,
     * i is 2, so nowTime_ is 600 + ceil(5 * 30) = 750.
     */
    private void editNow() {

        final Calendar now = Calendar.getInstance();
        int nowY = now.get(Calendar.YEAR);
        int kaisaiY = kaisaibiCal_.get(Calendar.YEAR);
        if (nowY == kaisaiY
                && now.get(Calendar.MONTH) == kaisaibiCal_.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) == kaisaibiCal_.get(Calendar.DAY_OF_MONTH)
                && now.get(Calendar.HOUR_OF_DAY) >= StartHour_ && now.get(Calendar.HOUR_OF_DAY) < EndHour_) {
            // The loop searches for the column offset of the current hour; the range check above
            // means it is always found.
            int time = EndHour_ - StartHour_;
            for (int i = 0; i <= time; i++) {
                int hour = now.get(Calendar.HOUR_OF_DAY);
                if ((StartHour_ + i) == hour) {
                    // Whole hours use the truncated column width, and the minutes are rounded up.
                    int x = (int) (DrawWidth_ * i) + (int) Math.ceil((DrawWidth_ / 60.f) * now.get(Calendar.MINUTE));
                    nowTime_ = x;
                    return;
                }
            }
        }

        nowTime_ = 0;
    }

    /**
     * Called for screen touches forwarded while this fragment is registered with MainActivity;
     * returns what the scale detector returns.
     */
    public boolean onTouchEvent(MotionEvent event) {
        MotionEvent ev;
        ev = changeEventIfNecessary(event);
        return ScaleGestureDetector_.onTouchEvent(ev);
    }

    /**
     * Leaves events that do not have exactly two pointers unchanged. If a two-pointer move arrives
     * before its pointer-down was seen, it rewrites that event in place to a pointer-down, so the
     * scale detector still starts a gesture.
     */
    private MotionEvent changeEventIfNecessary(MotionEvent event) {
        if (event.getPointerCount() != 2) {
            return event;
        }

        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // 2本目の指が画面に触れた
            MotionEventState_ = true;
            return event;
        } else if (!MotionEventState_ && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // 2本目の指のイベントを受け取っていない場合
            event.setAction(MotionEvent.ACTION_POINTER_DOWN);
            MotionEventState_ = true;
        } else if (MotionEventState_ && (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP || event.getActionMasked() == MotionEvent.ACTION_UP)) {
            MotionEventState_ = false;
        }
        return event;
    }

    /**
     * フィルターのデータとフィルターボタン、現在開催中ボタンを設定する
     **/
    private void setupFilter() {
        //フィルターのプロパティをセットする
        FilterData_ = new SessionFilterData(requireContext());
        String[] filtervalues;
        // Bookmark filter labels from a string array chosen by ResourceConverter, passed to
        // Filter.setupFilterData.
        filtervalues = getResources().getStringArray(ResourceConverter.convertId(R.array.ja_filterbookmark));

        Filter.setupFilterData(requireContext(), FilterData_, filtervalues);

        if (mFilterBtn != null) {
            mFilterBtn.setVisibility(View.VISIBLE);
            mFilterBtn.setImageResource(ResourceConverter.convertId(R.drawable.btn_filter_jp_selector));
            mFilterBtn.setSelected(FilterData_.isSelectedFilter());
            // Opens FilterDialogFragment on the child fragment manager; the listener added there
            // refreshes the grid when the dialog reports "close".
            mFilterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterDialogFragment df = new FilterDialogFragment();
                    final FragmentManager fm = getFilterdialogFragmentManager();
                    df.show(fm, "filter_dialog");
                }
            });
        }

        //現在開催中ボタン設定
        setKaisaiBtn();
        // Resets the button bar to the margin used while the header is shown.
        moveFilterPosition(true);
    }

    private FragmentManager getFilterdialogFragmentManager() {
        // The child manager hands the dialog's result to this fragment. Registering the same key
        // again replaces the earlier listener, so repeated taps keep only one.
        final FragmentManager fm = getChildFragmentManager();

        // フィルター画面が閉じたときの監視
        fm.setFragmentResultListener("filter_result", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle result) {
                // Only the "close" action reloads the filter from preferences, updates the button
                // and redraws; other results are ignored.
                final String action = result.getString("action");
                if(action != null && Objects.equals(action, "close")) {
                    FilterData_.setChecksFromPreference();
                    mFilterBtn.setSelected(FilterData_.isSelectedFilter());
                    // Passes isNowOn_ as the scroll-to-now flag, so the view jumps to the current
                    // time only while the now-on filter is active.
                    refreshOverview(isNowOn_, false);
                }
            }
        });
        return fm;
    }

    /**
     * Binds the now-on button. A tap flips isNowOn_ and the button's selected state, then
     * refreshes through refreshOverviewKaisaiBtnTap.
     */
    private void setKaisaiBtn() {
        if (mKaisaiBtn != null) {
            mKaisaiBtn.setImageResource(ResourceConverter.convertId(R.drawable.whatsonnow_btn_ja_selector));
            mKaisaiBtn.setSelected(isNowOn_);
            mKaisaiBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean pre = v.isSelected();
                    isNowOn_ = !pre;
                    v.setSelected(!pre);
                    refreshOverviewKaisaiBtnTap();
                }
            });
        }
    }

    /**
     * When the now-on filter is switched on during the congress and the shown day is not today's
     * day, switches to today's day; choiceNitteiPopupListItem does its own refresh, so this
     * returns early.
     */
    private void refreshOverviewKaisaiBtnTap() {
        if(isNowOn_) {
            final Calendar current = Calendar.getInstance();
            // -1 means the current time falls on no congress day, and the day is then left
            // unchanged.
            final int currentNo = MstNittei.isInCongressDay(requireContext(), current);
            if(currentNo != -1) {
                final MySQLiteOpenHelper helper = new MySQLiteOpenHelper(requireContext());
                final int nowNitteiId = Common.getNitteiId(helper.getReadableDatabase());
                helper.close();
                // Unboxes nitteiId_ and compares numerically with today's day id.
                if(nitteiId_ != nowNitteiId) {
                    nitteiId_ = nowNitteiId;
                    choiceNitteiPopupListItem(nowNitteiId);
                    return;
                }
            }
        }
        // Applies the filter change to the current day, scrolling to now only when the filter is
        // on.
        refreshOverview(isNowOn_, false);
    }

    /**
     * 画面上部（開催日と表示モード切替ボタン）を描画する
     **/
    private void displayTitleBar() {

        // Binds the grid/list switch button and the day title, and reads the day's date text and
        // sort date from mst_nittei into kaisaibi_ and kaisaibiCal_.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final View rootv = getView();
        if (rootv == null) {
            return;
        }

        //表示モード切替ボタン押下時
        ImageView t = rootv.findViewById(R.id.switchBtn);
        // The switch shows the list icon while in grid mode and the grid icon while in list mode.
        if (t != null) {
            t.setImageResource((shown_ == NITTEIHYO) ? R.drawable.wn_button_list_selector : R.drawable.btn_nittei_selector);
            t.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Grid to list hides the grid and the legend. List to grid shows them,
                    // recomputes the now line and scrolling, and repaints the three background
                    // views.
                    RelativeLayout body = getView().findViewById(R.id.relativeLayout01);
                    RecyclerView legendListView = rootv.findViewById(R.id.legendList);
                    if (shown_ == NITTEIHYO) {
                        //日程表非表示、リスト表示
                        body.setVisibility(View.GONE);
                        legendListView.setVisibility(View.GONE);
                        shown_ = SESSION_LIST;  //リスト表示モード設定
                    } else {
                        //日程表表示、リスト非表示
                        body.setVisibility(View.VISIBLE);
                        legendListView.setVisibility(View.VISIBLE);
                        shown_ = NITTEIHYO; //日程表表示モード設定

                        editNow();
                        scrollToNowTime();
                        scrollToLeftTop();

                        backView_.invalidate();
                        backTopView_.invalidate();
                        backSideView_.invalidate();
                    }
                    // Calls itself again to swap the switch icon for the new mode; the click
                    // listener is bound again each time.
                    displayTitleBar();
                    showListOrNoSession();
                    scrollNitteiTabs();
                }
            });
        }

        // Query columns: 0 is the display date, 1 the internal date used by timeToX, and 2 the
        // yyyyMMdd sort key.
        MySQLiteOpenHelper helper2 = new MySQLiteOpenHelper(activity);
        SQLiteDatabase db = helper2.getReadableDatabase();
        // 選択されている日程の開催日を取得し、画面に反映
        Cursor cursor = db.query("mst_nittei", new String[]{"kaisaibi", "kaisaibi_naibu", "kaisaibi_sort"}
                , "pk_mst_nittei=?", new String[]{Integer.toString(nitteiId_)}, null, null, null);
        // Assumes the day row exists; the first row is read without a check.
        cursor.moveToNext();
        String title = cursor.getString(0);
        final TextView textView = rootv.findViewById(R.id.TextView01);
        textView.setText(Common.formatNitteiFilter(activity, title == null ? "" : title));
        // 開催日のカレンダーインスタンスを準備
        kaisaibi_ = cursor.getString(1);
        kaisaibiCal_ = getCalendarFromKaisaibiSort(cursor.getString(2));

        cursor.close();
        db.close();
        // Tapping the date opens a single-choice list of all days with the current one checked,
        // and the chosen id switches the day.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupList.showSingleChoiceTextList(
                        MstNittei.getKaisaibiArray(v.getContext()),
                        nitteiId_,
                        0,
                        v,
                        new PopupListOnItemClickListener() {
                            @Override
                            public void onItemClick(int position, int itemId) {
                                choiceNitteiPopupListItem(itemId);
                            }
                        }
                );
            }
        });
    }

    /**
     * 指定された日程に切り替えて日程表を描画し直す
     * 引数：指定日程のID
     **/
    private void choiceNitteiPopupListItem(int itemid) {

        // Switches the grid to another day: rebuilds the venues and hour/venue labels, redraws
        // with scroll-to-now and scroll-to-left-top, then moves the day tabs to the new day.
        MySQLiteOpenHelper helper;
        SQLiteDatabase db;

        nitteiId_ = itemid;

        helper = new MySQLiteOpenHelper(getActivity());
        db = helper.getReadableDatabase();
        //クリア
        clearAllLabels();
        //初期化
        setKaijoNameList(db, nitteiId_);
        setTimeKaijoLabels();

        if (db != null) {
            helper.close();
        }

        // Both flags are true: it goes to the current time if the new day is today, otherwise to
        // the top-left corner.
        refreshOverview(true, true);
        scrollNitteiTabs();
    }

    /**
     * 引数の開催日フォーマット(yyyyMMdd)からCalendar形式のデータを返す
     */
    private Calendar getCalendarFromKaisaibiSort(String kaisaibiSort) {
        // Characters 0–3 give the year, 4–5 the month and 6–7 the day; the month is reduced by one
        // because Calendar months start at 0.
        final int y = Integer.parseInt(kaisaibiSort.substring(0, 4));
        final int m = Integer.parseInt(kaisaibiSort.substring(4, 6));
        final int d = Integer.parseInt(kaisaibiSort.substring(6, 8));
        // Starts from now, so the time-of-day fields keep the current time; editNow compares only
        // year, month and day.
        final Calendar cal = Calendar.getInstance();
        cal.set(y, m - 1, d);
        return cal;
    }

    /**
     * 表示モードに応じてセッションリストと該当なし表示を切り替える
     **/
    private void showListOrNoSession() {

        // In grid mode both the list and the "no session" text are hidden. In list mode an empty
        // or null list shows the text instead of the list.
        final View rootv = getView();
        if (rootv == null) {
            return;
        }

        ListView sessionlist = rootv.findViewById(R.id.sessionlist);
        TextView noSession = rootv.findViewById(R.id.noSesseionList);

        if (shown_ == NITTEIHYO) {
            sessionlist.setVisibility(View.GONE);
            noSession.setVisibility(View.GONE);
        } else {
            if (objects_ == null || objects_.size() == 0) {
                sessionlist.setVisibility(View.GONE);
                noSession.setVisibility(View.VISIBLE);
                noSession.setText(ResourceConverter.convertId(R.string.ja_noSelectedSessionList));
            } else {
                sessionlist.setVisibility(View.VISIBLE);
                noSession.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 日程タブを表示する
     **/
    private void displayNitteiTabs() {

        // Builds the day tabs once, with the current day selected. On later shows it only selects
        // and scrolls to nitteiId_.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (mTHorizontalScrollView == null) {
            return;
        }
        if (!mTHorizontalScrollView.hasViews()) {
            // 初回はタブを生成する
            SparseArrayCompat<CharSequence> nitteiList = MstNittei.getKaisaibiNaibuArray(activity);
            // Tabs are keyed by the day id; the click handler reads that id back from the tapped
            // view's id.
            mTHorizontalScrollView.buildViews(nitteiList, nitteiId_, true);
            mTHorizontalScrollView.setOnClickEachViewListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rebuild as choiceNitteiPopupListItem, but the tab strip already shows
                    // the tapped tab.
                    nitteiId_ = v.getId();

                    MySQLiteOpenHelper helper;
                    SQLiteDatabase db;
                    helper = new MySQLiteOpenHelper(v.getContext());
                    db = helper.getReadableDatabase();

                    clearAllLabels();
                    setKaijoNameList(db, nitteiId_);
                    setTimeKaijoLabels();

                    if (db != null) {
                        helper.close();
                    }

                    refreshOverview(true, true);
                }
            });
        } else {
            // 生成済みの場合は選択中の日程までスクロールする
            scrollNitteiTabs();
        }
    }

    /**
     * Selects the tab of nitteiId_ and scrolls the strip so that tab is visible.
     */
    private void scrollNitteiTabs() {
        if (mTHorizontalScrollView != null) {
            mTHorizontalScrollView.selectViewByKey(nitteiId_);
            mTHorizontalScrollView.scrollToChildViewOfKey(nitteiId_);
        }
    }

    private int timeToX(String timestr) {

        // The date part does not change the result; it only lets Common.stringToCalendar parse the
        // time.
        String date_time = String.format("%s %s", kaisaibi_, timestr);
        Calendar cal = Common.stringToCalendar(date_time);

        // Converts "HH:mm" to a body x pixel: whole hours past StartHour_ times the truncated
        // column width, plus a share of the width for the minutes. With StartHour_ 8 and width
        // 300, "10:30" gives 600 + 150 = 750.
        return (int) DrawWidth_ * (cal.get(Calendar.HOUR_OF_DAY) - StartHour_) + ((int) DrawWidth_ * cal.get(Calendar.MINUTE) / 60);
    }

    /**
     * Converts dp to pixels with rounding; at density 2.0, 242 becomes 484.5 and then 484.
     */
    private int scale(int px) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (px * density + 0.5f);
    }

    // 画像ファイルからアイコンを取得して配置
    private void setImageIcon(String fileName, int size, int x, int top, int offset, RelativeLayout lay, int alpha){
        // Loads an icon image from the app image directory with Common.getToReduceDrawable,
        // applies alpha (0–255) and places it as a square.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        String path = new File(MyResources.getImgPath(activity), fileName).getPath();
        final Drawable drawable = Common.getToReduceDrawable(activity, path);
        drawable.setAlpha(alpha);
        setIconDrawable(drawable, size, x, top, offset, lay);
    }

    /**
     * Decodes a drawable resource as a bitmap. If decoding returns null, no icon is placed.
     */
    private void setImageIcon(int id, int size, int x, int top, int offset, RelativeLayout lay, int alpha) {
        String resName = Integer.toString(id);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        if (bitmap != null) {
            final Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            drawable.setAlpha(alpha);
            setIconDrawable(drawable, size, x, top, offset, lay);
        }
    }

    /**
     * Adds the drawable to lay as a size-by-size square at left x + offset and top top. Each call
     * adds a new ImageView, so lay must be cleared before labels are placed again.
     */
    private void setIconDrawable(Drawable d, int size, int x, int top, int offset, RelativeLayout lay) {

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        ImageView image = new ImageView(activity);
        image.setImageDrawable(d);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // 正方形で配置
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(size, size);
        params.topMargin = top;
        params.leftMargin = x + offset;
        image.setLayoutParams(params);

        lay.addView(image);
    }

    // "HH:mm" を HHmm の数値に変換
    private int time2decimal(String time) {
        // Turns "HH:mm" into a number HHmm; for example, "09:45" becomes 945.
        String[] hm = time.split(":");
        return Integer.parseInt(hm[0]) * 100 + Integer.parseInt(hm[1]);
    }

    /**
     * Grid behind the body: a solid vertical line at every hour, a pale line at every half hour, a
     * horizontal line at every venue border, and the red now line.
     */
    class BackView extends AppCompatImageView {
        private float Width_ = 0;
        private float Height_ = 0;
        private int CurrentTime_ = 0;
        private Paint Paint_ = null;
        private boolean IsScaling_ = false;

        /**
         * Simple constructor to use when creating a view from code.
         *
         * @param context The Context the view is running in, through which it can
         *                access the current theme, resources, etc.
         */
        public BackView(Context context) {
            super(context);
        }

        /**
         * Turning scaling on takes a snapshot of the cell size and now position from the start of
         * a pinch. The grid keeps drawing at that size while the body view is scaled as a whole
         * with setScaleX and setScaleY.
         */
        public void setScaling(boolean scaling) {
            IsScaling_ = scaling;
            if (IsScaling_) {
                Width_ = DrawWidth_;
                Height_ = DrawHeight_;
                CurrentTime_ = nowTime_;

                Paint_ = new Paint();
                Paint_.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.dayNightDividerHeight));
                Paint_.setStyle(Paint.Style.STROKE);
                Paint_.setColor(Color.RED);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // When not scaling, the grid follows the current DrawWidth_ and DrawHeight_ on every
            // draw.
            if (!IsScaling_) {
                Width_ = DrawWidth_;
                Height_ = DrawHeight_;
            }
            //実線 格子の縦
            Paint paint = new Paint();
            final float widthDip = getResources().getDimensionPixelOffset(R.dimen.dayNightDividerHeight);
            paint.setStrokeWidth(widthDip);
            paint.setStyle(Paint.Style.STROKE);
            // Lines span every venue row; with 6 venues and a height of 158, they run from y 0 to
            // 948.
            float maxY = Height_ * kaijoName_.size();
            float sy = 0f;
            float ey = maxY;
            float half = (float) Width_ / 2f;
            int time = EndHour_ - StartHour_;
            // Draws time + 1 hour lines from x 0 to Width_ * time. The pale half-hour line is
            // skipped after the last hour.
            for (int i = 0; i <= time; i++) {
                float sx = (float) Width_ * (float) i;
                paint.setColor(ContextCompat.getColor(getActivity(), R.color.dayNightNitteiLine));
                canvas.drawLine(sx, sy, sx, ey, paint);
                //薄い線 30分の縦
                if (i < time) {
                    paint.setColor(ContextCompat.getColor(getActivity(), R.color.dayNightNitteiLinePale));
                    float ex2 = sx + half;
                    float ey2 = ey;
                    canvas.drawLine(sx + half, sy, ex2, ey2, paint);
                }
            }

            //実線 格子の横
            paint.setColor(ContextCompat.getColor(getActivity(), R.color.dayNightNitteiLine));
            float lastX = Width_ * (float) time;
            for (int i = 0; i <= kaijoName_.size(); i++) {

                sy = Height_ * i;
                // The last border is drawn 1 pixel higher, so it falls inside the view, whose
                // height is the number of venues times the row height.
                if (i == kaijoName_.size()) {
                    // 最後の線は1px上に描画する
                    sy = Height_ * i - 1;
                }
                ey = sy;
                canvas.drawLine(0, sy, lastX, ey, paint);
            }

            // 現在時刻
            float y = Height_ * kaijoName_.size();
            float x = Width_ * 2f + Width_ / 20;
            // During a pinch the snapshot now position is drawn with the snapshot paint; otherwise
            // drawNow uses the live nowTime_.
            if (IsScaling_) {
                if (CurrentTime_ != 0) {
                    canvas.drawLine(CurrentTime_, 0, CurrentTime_, y, Paint_);
                }
            } else {
                drawNow(canvas, x, x, 0, y);
            }
        }
    }


    /**
     * Hour strip background that only draws the red now line, down to Common.pixelToDip(90).
     */
    class BackTopView extends AppCompatImageView {

        /**
         * Simple constructor to use when creating a view from code.
         *
         * @param context The Context the view is running in, through which it can
         *                access the current theme, resources, etc.
         */
        public BackTopView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // 現在時刻
            float y = Common.pixelToDip(90, getContext());
            float x = (DrawWidth_ * 2f) + (DrawWidth_ / 20f);
            drawNow(canvas, x, x, 0, y);
        }
    }

    /**
     * Side strip background: horizontal borders across the venue-name width, one at the top of
     * each row and one below the last row.
     */
    class BackSideView extends AppCompatImageView {
        Paint Paint_ = null;
        private boolean IsScaling_ = false;
        int KAIJO_VIEW_WIDTH_ = 0;

        /**
         * Simple constructor to use when creating a view from code.
         *
         * @param context The Context the view is running in, through which it can
         *                access the current theme, resources, etc.
         */
        public BackSideView(Context context) {
            // The paint and width are fixed when the view is created, and onDraw reuses them.
            super(context);
            Paint_ = new Paint();
            Paint_.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.dayNightDividerHeight));
            Paint_.setStyle(Paint.Style.STROKE);
            Paint_.setColor(ContextCompat.getColor(getActivity(), R.color.dayNightNitteiLine));
            KAIJO_VIEW_WIDTH_ = getResources().getDimensionPixelSize(R.dimen.nitteihyoKaijomeiWidth);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            float sx = 0;
            float ex = KAIJO_VIEW_WIDTH_;
            float sy = 0;
            float ey = 0;
            for (int i = 0; i <= kaijoName_.size(); i++) {
                sy = DrawHeight_ * (float) i;
                ey = DrawHeight_ * (float) i;
                canvas.drawLine(sx, sy, ex, ey, Paint_);
            }
        }

        public void setScaling(boolean scaling) {
            IsScaling_ = scaling;
        }
    }

    /**
     * List-mode row data; only the session id is kept, and each row looks up its details in
     * getView.
     */
    class CustomData {
        private int sessionid_;

        private void setSessionId(int sessionid) {
            sessionid_ = sessionid;
        }

        private int getSessionId() {
            return sessionid_;
        }
    }

    /**
     * Fills list-mode rows from objects_. Each row queries its session name, venue, times and day,
     * then sets the on-going or status badge, the bookmark icon and the font sizes.
     */
    class CustomAdapter extends ArrayAdapter<CustomData> {
        private LayoutInflater layoutInflater_;

        private KaisaiStatus mKaisaiStatus;

        /**
         * The layout id passed in is 0; getView inflates nittei_session_list_row itself.
         */
        private CustomAdapter(Context context, int layoutResourceId, List<CustomData> data) {
            super(context, layoutResourceId, data);
            layoutInflater_ =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mKaisaiStatus = new KaisaiStatus(context, ResourceConverter.isJa() ? 16 : 32);
        }

        /**
         * Opens a database for each row. The cursor is closed after the text fields are read, and
         * the database after the bookmark lookup.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            CustomData customData = getItem(position);

            // convertView is reused when given; its child views are changed again below, so no
            // state from an earlier row survives.
            if (convertView == null) {
                // 受け取ったビューがnullなら新しくViewを生成
                view = layoutInflater_.inflate(R.layout.nittei_session_list_row, null);
            } else {
                view = convertView;
            }

            // データを取り出す
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getContext());
            SQLiteDatabase db = helper.getReadableDatabase();

            String params[] = {Integer.toString(customData.getSessionId())};
            Cursor cursor;
            // Cursor columns: 0 is the session name, 1 the venue name, 2 the start, 3 the end, 4
            // the day's internal date, 5 the co-host name and 6 the day id.
            cursor = db.rawQuery("SELECT trn_session.session_name, mst_kaijo.kaijo_name, trn_session.start_time, trn_session.end_time, mst_nittei.kaisaibi_naibu, trn_session.kyosaisha_name, mst_nittei.pk_mst_nittei FROM trn_session INNER JOIN mst_keisiki ON trn_session.fk_mst_keisiki = mst_keisiki.pk_mst_keisiki INNER JOIN mst_nittei ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei INNER JOIN mst_kaijo ON trn_session.fk_mst_kaijo = mst_kaijo.pk_mst_kaijo WHERE trn_session.pk_trn_session=?", params);
            cursor.moveToNext();

            // 取り出したデータをビューに設定
            String kaishiString = cursor.getString(2);
            String syuryoString = cursor.getString(3);
            String kaisaibiNaibu = cursor.getString(4);
            int nitteiId = cursor.getInt(6);

            LinearLayout nowOnGoing = view.findViewById(R.id.nowOnGoing);
            ImageView nowOn = null;
            ImageView bookmarkIcon = null;
            // A session running right now gets the on-going badge, and its bookmark icon moves to
            // the badge area.
            boolean isNowOn = Common.isNowOn(cursor.getString(4), cursor.getString(2), cursor.getString(3));
            if (isNowOn) {
                nowOnGoing.setVisibility(View.VISIBLE);
                nowOn = view.findViewById(R.id.nowOn);
                nowOn.setVisibility(View.VISIBLE);
                nowOn.setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));
                view.findViewById(R.id.ImageViewBookmarkIcon).setVisibility(View.GONE);
                bookmarkIcon = view.findViewById(R.id.nowOnBookmarkIcon);
            } else {
                // 表示モードにより、開催状況表示部分を設定
                boolean isKaisaiStatus = EventUtils.isKaisaiStatusIcon(getContext());
                // In status-icon mode the badge area is shown until the congress is over. The
                // bookmark icon sits in the badge area before the end and in the normal place
                // after it.
                if (isKaisaiStatus) {
                    final boolean afterCongress = EventUtils.isAfterCongress(getContext());
                    if (!afterCongress) {
                        nowOnGoing.setVisibility(View.VISIBLE);
                    } else {
                        nowOnGoing.setVisibility(View.GONE);
                    }
                    nowOn = view.findViewById(R.id.nowOn);
                    if (nowOn != null) {
                        KaisaiDateDto kaisaiDateDto = new KaisaiDateDto(nitteiId, kaisaibiNaibu, kaishiString, syuryoString);
                        ViewUtils.setKaisaiStatusIcon(nowOn, mKaisaiStatus, kaisaiDateDto, afterCongress);
                    }
                    // The chosen bookmark view is the one set by the switch further down.
                    bookmarkIcon = view.findViewById(afterCongress ? R.id.ImageViewBookmarkIcon : R.id.nowOnBookmarkIcon);
                } else {
                    nowOnGoing.setVisibility(View.GONE);
                    bookmarkIcon = view.findViewById(R.id.ImageViewBookmarkIcon);
                }
            }
            String session = cursor.getString(0);
            TextView sessionName = view.findViewById(R.id.TextViewSessionName);
            // The title combines the session name and co-host name, as plain text, in bold.
            sessionName.setText(Common.toPlainText(Common.toSessionNameWithKyosai(getResources(), session, cursor.getString(5))));
            sessionName.setTypeface(Typeface.DEFAULT_BOLD);

            // All three text fields use the user's font size without the grid's ADJUST reduction.
            final float fontSize = (float) MyFontSize.getFontSize(getContext());
            sessionName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

            TextView kaijo = view.findViewById(R.id.TextViewKaijo);
            kaijo.setText(cursor.getString(1));
            kaijo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

            TextView nitiji = view.findViewById(R.id.TextViewNitiji);
            nitiji.setText(String.format("%s - %s", cursor.getString(2), cursor.getString(3)));
            nitiji.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

            cursor.close();

            // Sizes the chosen bookmark icon before its image is set.
            Common.adjustBookMarkIcon(getContext(), getActivity(), bookmarkIcon);

            // セッションのブックマークが設定されているかを取得
            int bookmarkStatus = Bookmark.bookmarkStatus(customData.getSessionId(), db);
            // 0 hides the icon, 1 shows the partial-bookmark image, and any other value shows the
            // full bookmark.
            switch (bookmarkStatus) {
                case 0:
                    // セッションのブックマークが設定されていない
                    bookmarkIcon.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    // セッションの一部にブックマークが設定されている
                    bookmarkIcon.setImageResource(R.drawable.bookmark_part);
                    bookmarkIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    bookmarkIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    bookmarkIcon.setImageResource(R.drawable.bookmark);
                    bookmarkIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    bookmarkIcon.setVisibility(View.VISIBLE);
            }

            db.close();

            // アイコン画像のサイズ、マージンを変更
            ImageView imageView = view.findViewById(R.id.ImageViewSessionIcon);
            // Resizes the three fixed row icons with Common.adjustIcon.
            Common.adjustIcon(getContext(), imageView);

            imageView = view.findViewById(R.id.ImageViewKaijoIcon);
            Common.adjustIcon(getContext(), imageView);
            imageView = view.findViewById(R.id.ImageViewNitijiIcon);
            Common.adjustIcon(getContext(), imageView);

            return view;
        }
    }

    /**
     * Reads the color source and the hour range once. If the query fails, the defaults of 0 to 24
     * hours and format colors stay in place.
     */
    private void initColorAndHour() {

        MySQLiteOpenHelper helper = null;
        SQLiteDatabase database = null;
        helper = new MySQLiteOpenHelper(getActivity());
        try {
            database = helper.getReadableDatabase();

            // Session colors are used only when no format color is stored.
            UseSessionColor_ = MstKeisiki.containKeisikiColor(database) == false;

            // Returns the earliest and latest session times, or null, in which case the full-day
            // range is kept.
            String[] minmax = TrnSession.getMinMaxTime(database, Integer.MAX_VALUE);

            if (minmax != null) {
                // Start rounds down and end rounds up to whole hours, so 8:30–17:15 gives 8 and
                // 18; -1 from either call falls back to 0 or 24.
                StartHour_ = CalendarUtils.getTrancateOrRoundoutHour(minmax[0], true);
                StartHour_ = StartHour_ == -1 ? 0 : StartHour_;
                EndHour_ = CalendarUtils.getTrancateOrRoundoutHour(minmax[1], false);
                EndHour_ = EndHour_ == -1 ? 24 : EndHour_;
            }
        } catch (SQLiteException e) {
            // 取得できない場合は既定の時間帯を使う
        } finally {
            // Closes the helper only when a database was opened.
            if (database != null) {
                helper.close();
            }
        }
    }

    /**
     * 指定された日程でセッションが存在する会場の名前と番号を取得する
     * 引数：SQLiteDatabase データベース、指定されている日程のID
     **/
    private void setKaijoNameList(SQLiteDatabase database, int selectedNitteiId) {

        // Lists the venues that have sessions on the chosen day, ordered by venue key. On any
        // query error both lists are left empty, giving a grid with no rows.
        if (kaijoName_ != null) {
            kaijoName_.clear();
        } else {
            kaijoName_ = new ArrayList<String>();
        }

        if (kaijoNo_ != null) {
            kaijoNo_.clear();
        } else {
            kaijoNo_ = new ArrayList<String>();
        }

        // DISTINCT gives each venue one row however many sessions it has that day.
        StringBuilder builder = new StringBuilder();

        // 会場名を取得
        builder.append("SELECT DISTINCT ").
                append("kaijo_ryakumei,").
                append("pk_mst_kaijo").
                append(" FROM mst_kaijo").
                append(" INNER JOIN trn_session").
                append(" ON pk_mst_kaijo=").
                append("fk_mst_kaijo").
                append(" WHERE").
                append(" fk_mst_nittei=?");

        // E-Poster の会場は除く
        String containId = DataRetrieveUtil.getPkMstKaijoEPosterCSVString(getActivity());

        // An empty exclusion list adds no NOT IN clause.
        if (!StringUtils.isEmpty(containId)) {
            builder.append(" AND pk_mst_kaijo NOT IN(" + containId + ")");
        }

        // Ordering by key fixes the row order, which the session labels follow through indexOf.
        builder.append(" ORDER BY").append(" pk_mst_kaijo");

        String[] params = {Integer.toString(selectedNitteiId)};
        Cursor c = null;
        try {

            c = database.rawQuery(builder.toString(), params);

            while (c.moveToNext()) {
                kaijoName_.add(c.getString(0));
                kaijoNo_.add(c.getString(1));
            }
        } catch (Exception e) {
            kaijoName_.clear();
            kaijoNo_.clear();
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Non-scaling layout of the hour and venue labels, which creates new background views.
     */
    private void setTimeKaijoLabels() {
        updateTimeKaijoLabels(false);
    }

    /**
     * 上部の時刻ラベルと左側の会場名ラベルを配置する
     * 引数：拡大縮小中か（true の場合は既存のラベルを再利用する）
     **/
    private void updateTimeKaijoLabels(boolean isScaling) {
        //必須データを取得
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final View rootv = getView();
        if (rootv == null) {
            return;
        }

        // Number of hour columns; labels are made for time + 1 boundaries.
        int time = EndHour_ - StartHour_;   //時間数算出
        int w = (int) DrawWidth_;
        int h = (int) DrawHeight_;
        // Venue and hour text sizes follow the zoom; at scale 1.5, 9 dp becomes 14 (13.5 rounded).
        float fontSize = Math.round(CurrentDrawScale_ * DFAULT_KAIJO_FONT_SIZE_DIP_); // 会場名文字 フォントサイズ
        float fontSizeTop = Math.round(CurrentDrawScale_ * DFAULT_TIME_FONT_SIZE_DIP_); // 時刻文字 フォントサイズ

        // Body width covers exactly the hour columns; with 10 hours of 484 pixels it is 4840.
        int relativeLayoutBodyWidth = w * time;
        // ボディ部分の幅を設定
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(relativeLayoutBodyWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutBody_.setLayoutParams(params);

        // The grid view is 30 pixels wider than the body.
        maxX_ = relativeLayoutBodyWidth + 30;
        // セッションが存在する会場数 * 会場の高さ
        maxY_ = kaijoName_.size() * h;

        // While scaling, BackSideView is only flagged, and the existing BackView stays in the body
        // as a snapshot.
        if (isScaling) {
            backSideView_.setScaling(true);
        } else {
            // New background views every time. BackView is added to the body first, so it becomes
            // the child 0 that setSessionLabels keeps.
            backView_ = new BackView(activity);
            backTopView_ = new BackTopView(activity);
            backSideView_ = new BackSideView(activity);

            RelativeLayout.LayoutParams params2 =
                    new RelativeLayout.LayoutParams(maxX_, maxY_);
            backView_.setLayoutParams(params2);
            relativeLayout_.addView(backView_);
            TopTVList_.clear();
            SideTVList_.clear();
        }

        // The hour strip was cleared by the caller, so BackTopView is added first and sits under
        // the hour texts.
        ViewGroup.LayoutParams params3 = new ViewGroup.LayoutParams(
                maxX_, ViewGroup.LayoutParams.MATCH_PARENT);
        backTopView_.setLayoutParams(params3);
        relativeLayoutTop_.addView(backTopView_);

        // 上部時刻の作成
        for (int i = 0; i <= time; i++) {
            TextView timeTV;

            // Reuse by index assumes TopTVList_ was filled by an earlier non-scaling call with the
            // same hour range.
            if (isScaling) {
                timeTV = TopTVList_.get(i);
                timeTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeTop);
            } else {
                timeTV = new TextView(activity);
                // "%2d" pads to two characters with a space, so 8 becomes " 8:00".
                timeTV.setText(String.format("%2d:00", (i + StartHour_)));
                timeTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeTop);
                timeTV.setTextColor(Color.WHITE);
                timeTV.setGravity(Gravity.CENTER);
                TopTVList_.add(timeTV);
            }

            //サイズ、位置設定
            RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params4.topMargin = 0;
            // Each hour label starts 1 pixel to the right of its grid line.
            params4.leftMargin = (w * i) + 1;
            timeTV.setLayoutParams(params4);
            relativeLayoutTop_.addView(timeTV);
        }

        // 左側の会場名の作成
        ViewGroup.LayoutParams params5 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, maxY_);
        backSideView_.setLayoutParams(params5);
        relativeLayoutSide_.addView(backSideView_);

        // Venue labels line up with the body rows: row i has top h * i and height h.
        for (int i = 0, size = kaijoName_.size(); i < size; i++) {
            TextView kaijoTV = null;

            // As with the hour labels, reuse needs SideTVList_ filled for the same venue list.
            if (isScaling) {
                kaijoTV = SideTVList_.get(i);
                kaijoTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            } else {
                kaijoTV = new TextView(activity);
                kaijoTV.setText(Common.toPlainText(kaijoName_.get(i)));
                kaijoTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                kaijoTV.setTextColor(Color.WHITE);
                kaijoTV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                kaijoTV.setTag(kaijoNo_.get(i));
                // A tap highlights the label, remembers it in clickedHeader_, and opens the
                // venue's session list with the venue key from the tag.
                kaijoTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 会場のセッション画面へ遷移
                        clickedHeader_ = view;
                        String id = view.getTag().toString();
                        //背景変更
                        view.setBackgroundResource(ResourceConverter.convertId(R.drawable.nittei_label_clicked));

                        Intent intent = new Intent(getActivity(), KaijoKaisaiSessionListActivity.class);
                        intent.putExtra("kaijoNo", id);
                        startActivity(intent);
                    }
                });
                SideTVList_.add(kaijoTV);
            }

            // Uses the side scroll view's width, converted with Common.scale, once it has been
            // laid out; before that the hour width is used.
            View scrollView = rootv.findViewById(R.id.scrollView);
            int scrollViewWidth = scrollView.getWidth();
            int kaijoW = w;
            if (scrollViewWidth > 0) {
                kaijoW = Common.scale(activity, scrollViewWidth);
            }
            RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(kaijoW, h);
            params6.topMargin = h * i;
            params6.leftMargin = 1;
            kaijoTV.setLayoutParams(params6);
            int tp = (int) Common.pixelToDip(3, activity);
            kaijoTV.setPadding(tp, 0, 0, 0);
            relativeLayoutSide_.addView(kaijoTV);
        }
    }

    /**
     * 拡大縮小中に時刻・会場名ラベルを描画し直し、スクロール位置を合わせる
     **/
    private void updateTimeKaijoWithScroll(float x, float y) {
        // Both strips are emptied because updateTimeKaijoLabels(true) adds the same views to them
        // again.
        relativeLayoutTop_.removeAllViews();
        relativeLayoutSide_.removeAllViews();

        // Recomputes the now line for the new column width before the strips are redrawn.
        editNow();
        updateTimeKaijoLabels(true);

        // Scrolls both strips by the body's current offset, so hours and venues stay lined up with
        // the scaled body during a pinch.
        relativeLayoutSide_.scrollTo(0, (int) y);
        relativeLayoutTop_.scrollTo((int) x, 0);
    }

    /**
     * Empties all three strips, including the BackView in the body; setTimeKaijoLabels must run
     * before any session labels are added.
     */
    private void clearAllLabels() {
        relativeLayoutTop_.removeAllViews();
        relativeLayoutSide_.removeAllViews();
        relativeLayoutBody_.removeAllViews();
    }

    /**
     * 日程表上にセッションのラベルを配置する
     * フィルターで除外されたセッションは薄く表示する
     **/
    private void setSessionLabels() {

        // Places every session label of the day in two passes. First, single sessions from one
        // query, with filtered-out ones dimmed. Then grouped labels that merge sessions sharing a
        // duplicate-session block of the same venue and times.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        StringBuilder builder;
        List<String> params;
        Cursor cursor2;

        // Labels from an earlier pass are forgotten; the views themselves are removed just below.
        if (BodyTVList_ != null) {
            BodyTVList_.clear();
        } else {
            BodyTVList_ = new ArrayList<SessionLabelDto>();
        }

        // Removes every body child except index 0, the BackView added by updateTimeKaijoLabels.
        relativeLayout_.removeViews(1, relativeLayout_.getChildCount() - 1);

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
        SQLiteDatabase db = helper.getReadableDatabase();

        // フィルターに該当するセッションを取得
        builder = new StringBuilder();
        // The filtered query only supplies the ids of matching sessions; anything not in that list
        // is drawn dimmed.
        params = new ArrayList<String>();
        editSqlAndParamsForInfo2(builder, params, true);

        // Column 5 of this query is pk_trn_session.
        cursor2 = db.rawQuery(builder.toString(), params.toArray(new String[0]));
        List<Integer> sessionidList2 = new ArrayList<Integer>();
        while (cursor2.moveToNext()) {
            int sessionid = cursor2.getInt(5);
            sessionidList2.add(sessionid);
        }
        cursor2.close();

        // 全セッションを取得
        builder = new StringBuilder();
        params = new ArrayList<String>();
        // The unfiltered query for the same day gives every label to draw.
        editSqlAndParamsForInfo2(builder, params, false);

        int timeLabelPadding = TIME_LONGITUDINAL_PADDING_DIP_;
        // Vertical padding of the start-time tag, converted with Common.scale.
        int sPix = Common.scale(activity, timeLabelPadding);

        Cursor cursor = db.rawQuery(builder.toString(), params.toArray(new String[0]));

        float fontSize = CurrentFontSize_; // 開始時間ラベル 文字サイズ
        // The top padding is twice the time-tag padding plus 3, so that together with the leading
        // newline the title text starts below the tag.
        int numPadding = sPix * 2 + 3;
        // Icons are square, with a side length equal to the label font size converted with
        // Common.scale.
        int maxSize = Common.scale(activity, (int) fontSize); // アイコン サイズ

        // アイコン間のマージン
        int firstMargin = Common.scale(activity, 5);
        // The first icon is set further from the time tag than the gaps between later icons.
        int Margin = Common.scale(activity, 1);
        int verticalMargin = Common.scale(activity, 4);
        int textColor = Color.parseColor("#66000000");
        // The time tag's side padding grows with the zoom.
        int timeLabelSidePadding = (int) (Common.scale(activity, TIME_SIDE_PADDING_DIP_) * CurrentDrawScale_);

        // 時刻用ラベルサイズ想定
        Paint targetPaint = new Paint();
        targetPaint.setTextSize(Common.scale(activity, (int) fontSize));
        // The time tag's width is estimated from the text "00:00", so every tag in a pass has the
        // same width; for example, a 40-pixel text plus 2 × 14 padding gives 68.
        int timeLabelW = (int) targetPaint.measureText("00:00") + (timeLabelSidePadding * 2);
        // Cursor columns: 0 is the name, 1 the color, 2 and 3 the start and end, 4 the venue, 5
        // the id, 6 the co-host, 7–16 the ten icon flags and 17 the bookmark flag.
        while (cursor.moveToNext()) {
            // 1 セッション毎に処理
            String sessionName = cursor.getString(0);
            String kyosai = cursor.getString(6);
            sessionName = Common.toSessionNameWithKyosai(getResources(), sessionName, kyosai);
            String sessionColor = cursor.getString(1);
            String startTime = cursor.getString(2);
            String endTime = cursor.getString(3);
            // The row is the venue's position in kaijoNo_ plus 1.
            int columnNumber = kaijoNo_.indexOf(cursor.getString(4)) + 1;
            int sessionid = cursor.getInt(5);

            List<IconIdsDto> iconList = new ArrayList<IconIdsDto>();
            // アイコンの設定
            for (int i = 0; i < CATEGORY_ICON_MAX; i++) {
                // A positive flag in icon column 7 + i adds category icon i. The first icon found
                // gets firstMargin, and later ones get Margin.
                if (cursor.getInt(i + 7) > 0) {
                    int margin = (iconList.size() == 0) ? firstMargin : Margin;
                    iconList.add(new IconIdsDto(margin, CATEGORY_ICONS[i]));
                }
            }
            // ブックマークの設定
            int bookmarkStatus = Bookmark.bookmarkStatus(sessionid, db);
            // Bookmark and alert icons are added after the category icons, each with firstMargin.
            if (bookmarkStatus > 0) {
                iconList.add(new IconIdsDto(firstMargin, ICON_BOOKMARK));
            }
            // アラートの設定
            boolean isAlert = Alert.isAlerted(sessionid, db);
            if (isAlert) {
                iconList.add(new IconIdsDto(firstMargin, ICON_ALERT));
            }

            // セッションのラベルを作成
            TextView TV = new TextView(activity);
            // 先頭に1行空ける
            TV.setText(String.format("\n%s", Common.toPlainText(sessionName)));
            // The bookmark column holds "1" when any talk of the session is bookmarked and null
            // otherwise; only 1 gives the bookmarked border.
            boolean isBookmarked = 1 == cursor.getInt(17);   //ブックマーク済み
            // A session missing from the filtered result is drawn dimmed instead of being left
            // out.
            boolean isLightDisplay = !sessionidList2.contains(sessionid);
            final int color = isLightDisplay ? ContextCompat.getColor(getContext(), R.color.nitteihyoTranslucentBlakc) : Color.BLACK;

            // The tag is the Integer session id, which the click handler below casts back.
            setSessionLabelTextViewAttributes(TV, fontSize, color, getGradientDrawable(activity, sessionColor, isBookmarked, isLightDisplay), numPadding, sessionid);

            // 位置とサイズを算出
            int x = timeToX(startTime);
            // The width includes one extra pixel, so neighboring labels overlap the shared grid
            // line; 10:00–11:00 at 300 px per hour is 301 wide.
            int w = timeToX(endTime) - x + 1;
            RelativeLayout.LayoutParams params2 =
                    new RelativeLayout.LayoutParams(w, (int) DrawHeight_ + 1);
            // The label covers one row plus 1 pixel, starting at the top of its venue row.
            params2.topMargin = (int) (DrawHeight_ * (columnNumber - 1));
            params2.leftMargin = x;
            TV.setLayoutParams(params2);
            // A tap highlights the label and opens the session detail screen with the id as a
            // string.
            TV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //詳細へ遷移
                    int sessionid = (Integer) v.getTag();
                    v.setBackgroundResource(ResourceConverter.convertId(R.drawable.nittei_label_clicked));
                    Intent intent = new Intent(v.getContext(), SessionInfoActivity.class);
                    intent.putExtra("text", Integer.toString(sessionid));
                    startActivity(intent);
                }
            });
            // Added after BackView, so labels draw above the grid.
            relativeLayout_.addView(TV);

            // 開始時間ラベルを追加
            TextView timeLabel;
            timeLabel = new TextView(activity);
            // 境界線と重ならないよう1pxあける
            int topMargin = (int) (DrawHeight_ * (columnNumber - 1) + 1);
            // The tag sits 1 pixel in from the label's left and top edges.
            int leftMargin = x + 1;
            timeLabel.setText(String.format("%s", startTime));

            final int timeTextViewColor = isLightDisplay ? ContextCompat.getColor(getContext(), R.color.nitteihyoTranslucentTimeText) : Color.WHITE;
            final int backgroundColor = isLightDisplay ? ContextCompat.getColor(getContext(), R.color.nitteihyoTranslucentBlakc) : textColor;

            setSessionTimeLabelAttributes(timeLabel, fontSize, timeTextViewColor, backgroundColor, timeLabelSidePadding, sPix);

            // The tag is never wider than the label; a 40-pixel session gets a 40-pixel tag.
            int timeW = timeLabelW > w ? w : timeLabelW;
            RelativeLayout.LayoutParams params3 =
                    new RelativeLayout.LayoutParams(timeW, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params3.topMargin = topMargin;
            params3.leftMargin = leftMargin;
            timeLabel.setLayoutParams(params3);
            relativeLayout_.addView(timeLabel);

            // Icons are placed only in the space right of the time tag, and only as many as fit.
            int iconSize = iconList.size();
            if (iconSize > 0) {
                // May be zero or negative for short sessions, and then getMaxBlockNum returns 0
                // and no icon is drawn.
                int wsize = w - timeLabelW; // セッションの幅 - 開始時間ラベルの幅
                int msize = getMaxBlockNum(iconList, maxSize, wsize);
                if (msize > 0) {
                    // アイコンを追加
                    int t = Math.round(DrawHeight_) * (columnNumber - 1);
                    t += verticalMargin;
                    // Only the first msize icons are drawn; the rest are dropped.
                    if (iconSize >= msize) { // アイコンが上限を超えた時
                        iconSize = msize;
                    }

                    // Category icons use alpha 179, or 77 when dimmed. Bookmark and alert use full
                    // 255, or 77 when dimmed.
                    int alpha = isLightDisplay ? 77 : 179;
                    int alpha2 = isLightDisplay ? 77 : 255;
                    // l is the x offset from the label's left edge. It starts past the time tag
                    // and moves by each icon's scaled margin plus the icon size.
                    int l = timeLabelW;
                    for (int i = 0; i < iconSize; i++) {

                        l += (int) (iconList.get(i).getMargin() * CurrentDrawScale_);
                        switch (iconList.get(i).getIcon()) {
                            case ICON_JAPANESE:
                                setImageIcon(ResourceConverter.convertFile("ic_japanese_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                break;
                            case ICON_ENGLISH:
                                setImageIcon(ResourceConverter.convertFile("ic_english_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                break;
                            case ICON_TRNSLATION:
                                setImageIcon(ResourceConverter.convertFile("ic_tuyaku_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                break;
                            case ICON_4:
                                setImageIcon(ResourceConverter.convertFile("ic_4_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                break;
                            case ICON_5:
                                setImageIcon(ResourceConverter.convertFile("ic_5_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                break;
                            case ICON_6:
                                setImageIcon(ResourceConverter.convertFile("ic_6_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                break;
                            case ICON_7:
                                setImageIcon(ResourceConverter.convertFile("ic_7_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                break;
                            case ICON_8:
                                setImageIcon(ResourceConverter.convertFile("ic_8_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                break;
                            case ICON_9:
                                setImageIcon(ResourceConverter.convertFile("ic_9_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                break;
                            case ICON_10:
                                setImageIcon(ResourceConverter.convertFile("ic_10_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                break;
                            // Chooses the partial-bookmark image for status 1 and the full one
                            // otherwise.
                            case ICON_BOOKMARK:
                                if (bookmarkStatus > 0) {
                                    final int bm = (1 == bookmarkStatus) ? ResourceConverter.convertId(R.drawable.help_bookmark_part) : ResourceConverter.convertId(R.drawable.help_bookmark);
                                    setImageIcon(bm, maxSize, x, t, l, relativeLayout_, alpha2);
                                }
                                break;
                            // The bell is placed at the current offset without moving it on, so
                            // anything after it would overlap.
                            case ICON_ALERT:
                                if (isAlert) {
                                    setImageIcon(ResourceConverter.convertId(R.drawable.bell), maxSize, x, t, l, relativeLayout_, alpha2);
                                }
                                // アラートの後は位置を移動しない
                                continue;
                            default:
                                continue;
                        }
                        // 位置を移動
                        l += maxSize;
                    }
                }
            }
            // Remembers everything needed to place this label again after a pinch without
            // querying.
            SessionLabelDto dto = new SessionLabelDto(TV, timeLabel, columnNumber, startTime, endTime, iconList, bookmarkStatus, isAlert, isLightDisplay);
            BodyTVList_.add(dto);
        }
        cursor.close();

        // 重複セッション（ポスターセッション等）をまとめたラベル
        String tmpStartTime = "";
        // tmp* hold the start, end and venue of the last grouped label created, so matching rows
        // that follow are merged into it.
        String tmpEndTime = "";
        int tmpColumnNumber = -1;
        builder = new StringBuilder();
        params = new ArrayList<String>();
        // Column 4 of the grouped query is pk_trn_session; this filtered pass only gives the
        // matching ids.
        editSqlAndParamsForList2(builder, params, true);
        cursor2 = db.rawQuery(builder.toString(), params.toArray(new String[0]));
        List<Integer> sessionidList = new ArrayList<Integer>();
        while (cursor2.moveToNext()) {
            int sessionid = cursor2.getInt(4);   //pk_trn_session
            sessionidList.add(sessionid);
        }
        cursor2.close();
        builder = new StringBuilder();
        params = new ArrayList<String>();

        // The unfiltered grouped query is ordered by venue, block start and end, and id, so rows
        // of one block come together.
        editSqlAndParamsForList2(builder, params, false);

        Cursor cursor3 = db.rawQuery(builder.toString(), params.toArray(new String[0]));

        // Grouped labels carry an ArrayList of session ids as their tag, and a tap opens the
        // poster list with those ids.
        View.OnClickListener posterListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag != null && tag instanceof ArrayList) {
                    ArrayList<Integer> sessionIds = (ArrayList<Integer>) Common.autoCast(tag);
                    v.setBackgroundResource(ResourceConverter.convertId(R.drawable.nittei_label_clicked));
                    Intent intent = new Intent(v.getContext(), PosterSessionListActivity.class);
                    intent.putIntegerArrayListExtra("sessionId", sessionIds);
                    startActivity(intent);
                }
            }
        };

        // Id list of the label being built, replaced each time a new label starts.
        ArrayList<Integer> checkList = null;
        // Pass true draws non-matching (dimmed) groups and pass false draws matching groups.
        // Matching labels are added later, so they draw on top.
        ArrayList<Boolean> hiddenArray = new ArrayList<>(Arrays.asList(true, false));
        // 先にフィルター対象外(薄く表示)、次にフィルター対象のラベルを描画する
        for (boolean currentBool : hiddenArray) {
            // Grouping state and the cursor position are reset, so each pass reads every row
            // again.
            tmpStartTime = "";
            tmpEndTime = "";
            tmpColumnNumber = -1;
            cursor3.moveToPosition(-1);
            while (cursor3.moveToNext()) {
                int KaijoNo = cursor3.getInt(3);
                // Venue keys are ints here and are turned into strings to match kaijoNo_.
                int columnNumber = kaijoNo_.indexOf(Integer.toString(KaijoNo)) + 1;
                String startTime = cursor3.getString(0);
                String endTime = cursor3.getString(1);
                int sessionid = cursor3.getInt(4);
                // True when the session matches the filter.
                boolean orderDiff = sessionidList.contains(sessionid); // フィルターに該当するか
                // Each pass keeps only rows whose match state is the opposite of currentBool.
                if (orderDiff == currentBool) continue;
                // A row with the same block start, end and venue as the previous label is merged;
                // a matching id is added once to that label's id list.
                if (!isAnotherLabel(tmpStartTime, tmpEndTime, tmpColumnNumber, startTime, endTime, columnNumber)) {
                    // 同じラベルにまとめる
                    if (checkList != null && !checkList.contains(sessionid) && orderDiff) {
                        checkList.add(sessionid);
                    }
                } else {
                    String sessionName;
                    // A special grid name stored for the session is preferred; otherwise the
                    // block's own name is used, or an empty string.
                    Cursor dpcursor = db.rawQuery("SELECT nitteihyo_session_name FROM trn_nitteihyo_session_name WHERE fk_trn_session = ?", new String[]{cursor3.getString(4)});
                    if (dpcursor.moveToFirst()) {
                        //日程表用の表示名が取得できれば使う
                        sessionName = Common.toPlainText(dpcursor.getString(0));
                    } else {
                        sessionName = "";
                    }
                    dpcursor.close();
                    if (sessionName == null || sessionName.isEmpty()) {
                        //重複セッションの名前を使う
                        sessionName = cursor3.getString(5) == null ? "" : cursor3.getString(5);
                    }
                    String sessionColor = cursor3.getString(2);
                    List<IconIdsDto> iconList = null;

                    // icon_nos is a comma list of 1-based category numbers, so "1,3" gives the
                    // Japanese and interpretation icons.
                    String icons = cursor3.getString(6);
                    if (!StringUtils.isEmpty(icons)) {
                        String[] iconSplit = icons.split(",");
                        iconList = new ArrayList<IconIdsDto>();
                        int iconSize = iconSplit.length;
                        // アイコン間のマージン
                        int margin = firstMargin;
                        for (int i = 0; i < iconSize; i++) {
                            final int categoryNo = (Integer.parseInt(iconSplit[i])) - 1;
                            iconList.add(new IconIdsDto(margin, CATEGORY_ICONS[categoryNo]));
                            margin = Margin;
                        }
                    }
                    //ブックマークとアラートは表示しない
                    int bookmarkStatus = 0;
                    boolean isAlert = false;

                    // セッションのラベルを作成
                    TextView TV = new TextView(activity);
                    // 先頭に1行空ける
                    TV.setText(String.format("\n%s", Common.toPlainText(sessionName)));

                    // The new label's id list holds the first id only when it matches, so dimmed
                    // groups carry an empty list.
                    checkList = new ArrayList<Integer>();
                    if (orderDiff) checkList.add(sessionid);

                    // The grouped background always has a 1-pixel black border, with a weaker fill
                    // when dimmed.
                    setSessionLabelTextViewAttributes(TV, fontSize, currentBool ? ContextCompat.getColor(getContext(), R.color.nitteihyoTranslucentBlakc) : Color.BLACK, getGradientDrawable(sessionColor, currentBool), numPadding, checkList);

                    // 位置とサイズを算出
                    int x = timeToX(startTime);
                    int w = timeToX(endTime) - x + 1;
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(w, (int) DrawHeight_ + 1);
                    params2.topMargin = (int) (DrawHeight_ * (columnNumber - 1));
                    params2.leftMargin = x;
                    TV.setLayoutParams(params2);
                    // The shared listener reads the id list from the tag at tap time.
                    TV.setOnClickListener(posterListener);
                    relativeLayout_.addView(TV);

                    // 開始時間ラベルを追加
                    TextView timeLabel;
                    timeLabel = new TextView(activity);
                    // 境界線と重ならないよう1pxあける
                    int topMargin = (int) (DrawHeight_ * (columnNumber - 1) + 1);
                    int leftMargin = x + 1;
                    timeLabel.setText(String.format("%s", startTime));
                    setSessionTimeLabelAttributes(timeLabel, fontSize, currentBool ? ContextCompat.getColor(getContext(), R.color.nitteihyoTranslucentTimeText) : Color.WHITE, currentBool ? ContextCompat.getColor(getContext(), R.color.nitteihyoTranslucentBlakc) : textColor, timeLabelSidePadding, sPix);

                    int timeW = timeLabelW > w ? w : timeLabelW;
                    RelativeLayout.LayoutParams params3 =
                            new RelativeLayout.LayoutParams(timeW, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params3.topMargin = topMargin;
                    params3.leftMargin = leftMargin;
                    timeLabel.setLayoutParams(params3);
                    relativeLayout_.addView(timeLabel);

                    int iconSize = 0;
                    if (iconList != null) {
                        iconSize = iconList.size();
                    }
                    if (iconSize > 0) {
                        int wsize = w - timeLabelW; // セッションの幅 - 開始時間ラベルの幅
                        int msize = getMaxBlockNum(iconList, maxSize, wsize);
                        if (msize > 0) {
                            // アイコンを追加
                            int t = Math.round(DrawHeight_) * (columnNumber - 1);
                            t += verticalMargin;
                            if (iconSize >= msize) { // アイコンが上限を超えた時
                                iconSize = msize;
                            }
                            int alpha = currentBool ? 77 : 179;
                            int l = timeLabelW;
                            for (int j = 0; j < iconSize; j++) {
                                l += (int) (iconList.get(j).getMargin() * CurrentDrawScale_);
                                switch (iconList.get(j).getIcon()) {
                                    case ICON_JAPANESE:
                                        setImageIcon(ResourceConverter.convertFile("ic_japanese_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                        break;
                                    case ICON_ENGLISH:
                                        setImageIcon(ResourceConverter.convertFile("ic_english_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                        break;
                                    case ICON_TRNSLATION:
                                        setImageIcon(ResourceConverter.convertFile("ic_tuyaku_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                        break;
                                    case ICON_4:
                                        setImageIcon(ResourceConverter.convertFile("ic_4_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                        break;
                                    case ICON_5:
                                        setImageIcon(ResourceConverter.convertFile("ic_5_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                        break;
                                    case ICON_6:
                                        setImageIcon(ResourceConverter.convertFile("ic_6_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                        break;
                                    case ICON_7:
                                        setImageIcon(ResourceConverter.convertFile("ic_7_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                        break;
                                    case ICON_8:
                                        setImageIcon(ResourceConverter.convertFile("ic_8_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                        break;
                                    case ICON_9:
                                        setImageIcon(ResourceConverter.convertFile("ic_9_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                        break;
                                    case ICON_10:
                                        setImageIcon(ResourceConverter.convertFile("ic_10_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                        break;
                                    default:
                                        continue;
                                }
                                // 位置を移動
                                l += maxSize;
                            }
                        }
                    }
                    // The dimmed state is stored as currentBool, which is true only for the dimmed
                    // pass.
                    SessionLabelDto dto = new SessionLabelDto(TV, timeLabel, columnNumber, startTime, endTime, iconList, bookmarkStatus, isAlert, currentBool);
                    BodyTVList_.add(dto);
                    // The next rows are compared with this label's block and venue.
                    tmpStartTime = startTime;
                    tmpEndTime = endTime;
                    tmpColumnNumber = columnNumber;
                }
            }
        }

        // Both grouped cursors are closed, and the shared database is closed last.
        cursor3.close();
        db.close();
    }

    /**
     * 凡例リストを表示する
     **/
    private void displayLegendList() {
        // Shows one legend row for each legend entry that has at least one session, with the icon
        // at the same index; the list is hidden when there are no counts.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final View rootView = getView();
        if (rootView == null) {
            return;
        }

        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(activity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        final String[] legendStrings = ResourceConverter.getNitteihyoStrings(db, getResources());
        // Counts are indexed like legendStrings, so position i in one matches position i in the
        // other.
        final List<Integer> legendSettingCountList = TrnSession.getLegendSettingCountList(db);
        dbHelper.close();

        RecyclerView legendListView = rootView.findViewById(R.id.legendList);
        if (legendSettingCountList.isEmpty()) {
            legendListView.setVisibility(View.GONE);
        } else {
            // リストの表示
            List<SessionLegendDto> list = new ArrayList<>();
            // Entries with a count of zero are left out.
            for (int i = 0; i < legendSettingCountList.size(); i++) {
                if (legendSettingCountList.get(i) >= 1) {
                    list.add(
                            new SessionLegendDto(legendStrings[i],
                                    LegendCommon.getDrawableLegendIcon(i, activity)
                            )
                    );
                }
            }
            legendListView.setAdapter(new NitteihyoLegendListAdapter(list));
            legendListView.setVisibility(View.VISIBLE);
        }
    }

    // 指定の幅に収まるアイコンの数を返す
    private static int getMaxBlockNum(List<IconIdsDto> iconList, int iconSize, int width) {
        // Counts how many icons fit in the given width, each taking its scaled margin plus
        // iconSize. With margins 5, 1, 1, icon size 20, width 60 and scale 1, the running totals
        // are 25, 46, 67, so it returns 2.
        int num = 0;
        int total = 0;
        for (IconIdsDto dto : iconList) {
            total += (int) (dto.getMargin() * CurrentDrawScale_) + iconSize;
            // An icon that reaches the width exactly also counts as not fitting.
            if (total >= width) {
                return num;
            }
            num++;
        }
        return num;
    }

    /**
     * The tag is an Integer for single labels and an ArrayList for grouped ones; each click
     * handler depends on that type.
     */
    private void setSessionLabelTextViewAttributes(TextView tv, float fontSize, int textColor, Drawable background, int topPadding, Object tag) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        tv.setTextColor(textColor);
        tv.setBackground(background);
        tv.setPadding(LABEL_PADDING, topPadding, LABEL_PADDING, LABEL_PADDING);
        if (tag != null) {
            tv.setTag(tag);
        }
    }

    /**
     * The time tag is a single centered line with a solid background color.
     */
    private void setSessionTimeLabelAttributes(TextView tv, float fontSize, int textColor, int backgroundColor, int sidePadding, int longitudinalPadding) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        tv.setTextColor(textColor);
        tv.setBackgroundColor(backgroundColor);
        tv.setPadding(sidePadding, longitudinalPadding, sidePadding, longitudinalPadding);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
    }

    /**
     * 拡大縮小後に既存のセッションラベルを配置し直す
     * 引数：true の場合はセッションラベルのみ配置する
     **/
    private void updateSessionLabels(boolean labelOnly) {
        // Puts the stored labels back into the body after a pinch, with the new font size,
        // positions and time tags, and rebuilds their icons. It reads no data; BackView must
        // already be child 0.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Size and padding values are worked out as in setSessionLabels, but from the new
        // CurrentFontSize_ and CurrentDrawScale_.
        int size = BodyTVList_.size();
        float fontSize = CurrentFontSize_;
        int maxSize = Common.scale(activity, (int) fontSize); // アイコン サイズ
        int verticalMargin = Common.scale(activity, 4);
        int textColor = Color.parseColor("#66000000");
        int timeLabelSidePadding = (int) (Common.scale(activity, TIME_SIDE_PADDING_DIP_) * CurrentDrawScale_);
        int sPix = Common.scale(activity, TIME_LONGITUDINAL_PADDING_DIP_);

        // 時刻用ラベルサイズ想定
        Paint targetPaint = new Paint();
        targetPaint.setTextSize(Common.scale(activity, (int) fontSize));
        int timeLabelW = (int) targetPaint.measureText("00:00") + (timeLabelSidePadding * 2);

        // The views were removed by clearAllLabels in onScaleEnd, so each one can be added again
        // without a parent conflict.
        for (int n = 0; n < size; n++) {
            SessionLabelDto dto = BodyTVList_.get(n);
            TextView TV = dto.getTextView();
            TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

            int x = timeToX(dto.getStartTime());
            int endX = timeToX(dto.getEndTime());
            int columnNumber = dto.getKaijo();
            int w = endX - x + 1;
            List<IconIdsDto> iconList = dto.getIconList();

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(w, (int) DrawHeight_ + 1);
            params2.topMargin = (int) (DrawHeight_ * (columnNumber - 1));
            params2.leftMargin = x;
            TV.setLayoutParams(params2);
            // Re-added in list order, so grouped matching labels stay above dimmed ones.
            relativeLayout_.addView(TV);

            // With labelOnly true, time tags and icons are not placed; onScaleEnd passes false.
            if (!labelOnly) {
                int topMargin = (int) (DrawHeight_ * (columnNumber - 1) + 1);
                int leftMargin = x + 1;
                TextView timeLabel = dto.getTimeLabel();

                final int timeTextViewColor = dto.isLightDisplay() ? ContextCompat.getColor(getContext(), R.color.nitteihyoTranslucentTimeText) : Color.WHITE;
                final int backgroundColor = dto.isLightDisplay() ? ContextCompat.getColor(getContext(), R.color.nitteihyoTranslucentBlakc) : textColor;

                setSessionTimeLabelAttributes(timeLabel, fontSize, timeTextViewColor, backgroundColor, timeLabelSidePadding, sPix);

                int timeW = timeLabelW > w ? w : timeLabelW;
                RelativeLayout.LayoutParams params3 =
                        new RelativeLayout.LayoutParams(timeW, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params3.topMargin = topMargin;
                params3.leftMargin = leftMargin;
                timeLabel.setLayoutParams(params3);
                relativeLayout_.addView(timeLabel);

                int bookmarkStatus = dto.getBookmarkStatus();
                int alpha = dto.isLightDisplay() ? 77 : 179;
                int alpha2 = dto.isLightDisplay() ? 77 : 255;

                int iconSize = 0;
                if (iconList != null) {
                    iconSize = iconList.size();
                }
                if (iconSize > 0) {
                    // Grouped labels may have a null icon list, which the check above covers.
                    int msize = getMaxBlockNum(iconList, maxSize, w - timeLabelW);
                    if (msize > 0) {
                        int t = Math.round(DrawHeight_) * (columnNumber - 1) + verticalMargin;
                        if (iconSize >= msize) { // アイコンが上限を超えた時
                            iconSize = msize;
                        }
                        int l = timeLabelW;
                        for (int i = 0; i < iconSize; i++) {
                            l += (int) (iconList.get(i).getMargin() * CurrentDrawScale_);
                            switch (iconList.get(i).getIcon()) {
                                case ICON_JAPANESE:
                                    setImageIcon(ResourceConverter.convertFile("ic_japanese_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                    break;
                                case ICON_ENGLISH:
                                    setImageIcon(ResourceConverter.convertFile("ic_english_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                    break;
                                case ICON_TRNSLATION:
                                    setImageIcon(ResourceConverter.convertFile("ic_tuyaku_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                    break;
                                case ICON_BOOKMARK:
                                    if (bookmarkStatus > 0) {
                                        final int bm = (1 == bookmarkStatus) ? ResourceConverter.convertId(R.drawable.help_bookmark_part) : ResourceConverter.convertId(R.drawable.help_bookmark);
                                        setImageIcon(bm, maxSize, x, t, l, relativeLayout_, alpha2);
                                    }
                                    break;
                                case ICON_ALERT:
                                    if (dto.isAlerted()) {
                                        setImageIcon(ResourceConverter.convertId(R.drawable.bell), maxSize, x, t, l, relativeLayout_, alpha2);
                                    }
                                    // アラートの後は位置を移動しない
                                    continue;
                                case ICON_4:
                                    setImageIcon(ResourceConverter.convertFile("ic_4_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                    break;
                                case ICON_5:
                                    setImageIcon(ResourceConverter.convertFile("ic_5_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                    break;
                                case ICON_6:
                                    setImageIcon(ResourceConverter.convertFile("ic_6_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                    break;
                                case ICON_7:
                                    setImageIcon(ResourceConverter.convertFile("ic_7_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                    break;
                                case ICON_8:
                                    setImageIcon(ResourceConverter.convertFile("ic_8_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                    break;
                                case ICON_9:
                                    setImageIcon(ResourceConverter.convertFile("ic_9_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                    break;
                                case ICON_10:
                                    setImageIcon(ResourceConverter.convertFile("ic_10_ja.png"), maxSize, x, t, l, relativeLayout_, alpha);
                                    break;
                                default:
                                    continue;
                            }
                            // 位置を移動
                            l += maxSize;
                        }
                    }
                }
            }
        }
    }

    // ボディ部分を指定の中心で拡大縮小する
    private void changeScaleNitteihyo4(float pivotX, float pivotY, float scale) {
        // Scales the whole body view about the pivot as a visual transform only; the layout sizes
        // do not change until the pinch ends.
        View rv = getView();
        if (rv == null) {
            return;
        }
        RelativeLayout body = rv.findViewById(R.id.relativeLayoutBody);
        // The pivot is in body coordinates, so the point under the fingers stays put while
        // scaling.
        body.setPivotX(pivotX);
        body.setPivotY(pivotY);
        body.setScaleX(scale);
        body.setScaleY(scale);
    }

    private int getSessionViewHeightFirst() {
        // Screen height minus a header of status bar + 75 and a footer of 99 plus 4 pixels, with
        // the dp values converted by Common.scale.
        FragmentActivity activity = getActivity();
        int headerHeight = Common.scale(activity, Common.getStatusBarHeight() + 50 + 25);
        int footerHeight = Common.scale(activity, 99) + 4;
        return Common.getDisplayHeight(activity) - (headerHeight + footerHeight);
    }

    /**
     * 重複設定されたセッション用の背景を返す
     **/
    private GradientDrawable getGradientDrawable(String sessionColor, Boolean nonDisplay) {
        GradientDrawable gradientDrawable;

        gradientDrawable = new GradientDrawable();
        // Color.parseColor reads "#4D" or "#C0" followed by a six-digit color as ARGB, so
        // sessionColor must be six hex digits; dimmed labels get the lower alpha 0x4D.
        gradientDrawable.setColor(Color.parseColor((nonDisplay ? "#4D" : "#C0") + sessionColor));
        // Grouped labels always get a 1-pixel black border.
        gradientDrawable.setStroke(1, Color.parseColor("#FF000000"));

        return gradientDrawable;
    }

    /**
     * セッションの状態（ブックマーク済み、薄く表示）に応じた背景を返す
     **/
    private static GradientDrawable getGradientDrawable(Activity activity, String sessionColor, boolean isBookmarked, Boolean nonDisplay) {
        // Fill alpha works as in the grouped variant. A bookmarked session gets a 2-dp red border
        // (dimmed to 0x4D alpha when filtered out), and others get a 1-pixel black border.
        GradientDrawable gradientDrawable;

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor((nonDisplay ? "#4D" : "#C0") + sessionColor));

        if (isBookmarked) {
            // Plain "#" with "FF0000" gives opaque red.
            String alphaStr = nonDisplay ? "#4D" : "#";
            int color = Color.parseColor(alphaStr + "FF0000");
            int sPix = Common.scale(activity, 2);
            gradientDrawable.setStroke(sPix, color);
        } else {
            gradientDrawable.setStroke(1, Color.parseColor("#FF000000"));
        }

        return gradientDrawable;
    }

    private void editSqlAndParamsForInfo2(StringBuilder builder, List<String> params, boolean nitteihyoSettingUseFlag) {

        // The day id is the only bound parameter; filter ids are written into the SQL text.
        params.add(Integer.toString(nitteiId_));

        // Selects single sessions of the day. With nitteihyoSettingUseFlag false it lists every
        // session, and with true it applies every active filter; columns follow the order
        // setSessionLabels reads.
        builder.
                append("SELECT DISTINCT ").
                append("session_name,").
                append(UseSessionColor_ ? " session_color," : " keisiki_color,").
                append(" start_time, end_time, fk_mst_kaijo, pk_trn_session, kyosaisha_name,").
                append(" japanese, english, doji_tuyaku, icon4, icon5, icon6, icon7, icon8, icon9, icon10,").
                append(" isbookmark").
                append(" FROM").
                append(" (SELECT * FROM trn_session AS ts1 WHERE NOT EXISTS(SELECT * FROM").
                append(buildDuplicateSessionSql()).
                // 重複セッションとしてまとめられるセッションは除く
                append(" WHERE ").
                append(" ts1.pk_trn_session=ds.pk_trn_session AND mds_start_time<=vs_start_time AND vs_end_time<= mds_end_time)) AS ts").
                append(" LEFT OUTER JOIN (SELECT DISTINCT fk_trn_session AS ftsc, \"1\" AS isbookmark FROM trn_endai AS tec INNER JOIN trn_bookmark AS tbc ON tec.pk_trn_endai=tbc.fk_trn_endai AND tbc.deleted=0) ON ftsc=ts.pk_trn_session").
                append(" INNER JOIN mst_keisiki ON fk_mst_keisiki=pk_mst_keisiki");

        // セッションの属性情報
        if (nitteihyoSettingUseFlag && FilterData_.isSelectedOthers()) {
            // Inner join on the selected attribute names keeps only sessions that have one of
            // them.
            String attributeIds = FilterData_.getSelectedOtherIds();
            builder.append(" INNER JOIN trn_session_attribute AS tsa ON ts.pk_trn_session=tsa.fk_trn_session AND tsa.fk_mst_session_attribute_name IN(" + attributeIds + ")");
        }

        // 分野情報（サブクエリ）
        builder.append(" INNER JOIN (SELECT DISTINCT fk_trn_session FROM trn_endai");
        if (nitteihyoSettingUseFlag) {
            // 分野の絞込
            if (FilterData_.isSelectedBunyas()) {
                String bunyaIds = FilterData_.getSelectedBunyaIds();
                builder.
                        append(" WHERE fk_mst_bunya IN(" + bunyaIds + ")");
            }
        }
        builder.append(") AS bunya ON ts.pk_trn_session=bunya.fk_trn_session");

        // ブックマーク情報の絞込
        if (nitteihyoSettingUseFlag) {
            // Bookmark-only and not-bookmarked-only filters are exclusive, and the bookmark-only
            // check wins.
            if (FilterData_.isOnlyBookmarkOnChecked()) {
                // At bookmarked only.
                builder.append(buildJoinBookmarkOnSql());
            } else if (FilterData_.isOnlyBookmarkOffChecked()) {
                // At not bookmarked only.
                builder.append(buildJoinNoBookmarkSql());
            }
        }

        builder.
                append(" WHERE fk_mst_nittei=?");

        // Format, society, legend, text search and now-on conditions are added only for the
        // filtered query.
        if (nitteihyoSettingUseFlag) {

            // 形式（mst_keisiki）の絞込
            if (FilterData_.isSelectedKeisikis()) {
                String keisikiIds = FilterData_.getSelectedKeisikiIds();
                builder.
                        append(" AND fk_mst_keisiki IN(" + keisikiIds + ")");
            }

            // 学会の絞込
            if (FilterData_.isSelectedGakkais()) {
                String gakkaiIds = FilterData_.getSelectedGakkaiIds();
                builder.
                        append(" AND fk_mst_gakkai IN(" + gakkaiIds + ")");
            }

            // 凡例 複数選択対応
            if (FilterData_.isSelectedLegend()) {
                builder.append(Filter.legendFilterSql(FilterData_.getLegendList(), FilterData_.getSelectedLegends()));
            }

            // 全文検索
            if (FilterData_.hasSearchText()) {
                builder.append(Filter.searchTextFilterSql(FilterData_.getSearchText(), null));
            }

            // 現在開催中の絞込
            if (isNowOn_) {
                builder.append(Filter.kaisaiFilterTrnSessionSql());
            }
        }
        // SQLite sorts NULL first, so bookmarked sessions are added last and their labels draw
        // above overlapping ones.
        builder.append(" ORDER BY ").append("isbookmark");
    }

    private void editSqlAndParamsForList2(StringBuilder builder, List<String> params, boolean nitteihyoSettingUseFlag) {

        params.add(Integer.toString(nitteiId_));

        // Selects sessions that fall inside a duplicate-session block, using the block's times,
        // name and icon list, with the same filter rules as the single-session query.
        builder.
                append("SELECT DISTINCT ").
                append("mds_start_time, mds_end_time,").
                append(UseSessionColor_ == false ? " keisiki_color," : " session_color,").
                append(" fk_mst_kaijo, ts.pk_trn_session, name, icon_nos").
                append(" FROM").
                append(" trn_session AS ts INNER JOIN");

        // Joins each session to a block of the same day and venue that covers its whole time span.
        builder.
                append(buildDuplicateSessionSql2()).
                append(" ON ts.pk_trn_session=ds.pk_trn_session AND mds_start_time<=vs_start_time AND vs_end_time<= mds_end_time");

        // Format table is joined only when format colors are used. The join for session colors is
        // not needed, but keisiki filters still refer to fk_mst_keisiki on trn_session.
        if (UseSessionColor_ == false) {
            builder.append(" INNER JOIN mst_keisiki ON fk_mst_keisiki=pk_mst_keisiki");
        }
        // セッションの属性情報
        if (nitteihyoSettingUseFlag && FilterData_.isSelectedOthers()) {
            String attributeIds = FilterData_.getSelectedOtherIds();
            builder.append(" INNER JOIN trn_session_attribute AS tsa ON ts.pk_trn_session=tsa.fk_trn_session AND tsa.fk_mst_session_attribute_name IN(" + attributeIds + ")");
        }

        // 分野情報（サブクエリ）
        builder.append(" INNER JOIN (SELECT DISTINCT fk_trn_session FROM trn_endai");
        if (nitteihyoSettingUseFlag) {
            // 分野の絞込
            if (FilterData_.isSelectedBunyas()) {
                String bunyaIds = FilterData_.getSelectedBunyaIds();
                builder.
                        append(" WHERE fk_mst_bunya IN(" + bunyaIds + ")");
            }
        }
        builder.append(") AS bunya ON ts.pk_trn_session=bunya.fk_trn_session");

        // ブックマーク情報の絞込
        if (nitteihyoSettingUseFlag) {
            if (FilterData_.isOnlyBookmarkOnChecked()) {
                // At bookmarked only.
                builder.append(buildJoinBookmarkOnSql());
            } else if (FilterData_.isOnlyBookmarkOffChecked()) {
                // At not bookmarked only.
                builder.append(buildJoinNoBookmarkSql());
            }
        }

        builder.
                append(" WHERE fk_mst_nittei=?");

        if (nitteihyoSettingUseFlag) {
            // 形式（mst_keisiki）の絞込
            if (FilterData_.isSelectedKeisikis()) {
                String keisikiIds = FilterData_.getSelectedKeisikiIds();
                builder.
                        append(" AND fk_mst_keisiki IN(" + keisikiIds + ")");
            }

            // 学会の絞込
            if (FilterData_.isSelectedGakkais()) {
                String gakkaiIds = FilterData_.getSelectedGakkaiIds();
                builder.
                        append(" AND fk_mst_gakkai IN(" + gakkaiIds + ")");
            }

            // 凡例 複数選択対応
            if (FilterData_.isSelectedLegend()) {
                builder.append(Filter.legendFilterSql(FilterData_.getLegendList(), FilterData_.getSelectedLegends()));
            }

            // 全文検索
            if (FilterData_.hasSearchText()) {
                // Passes the alias "ts" because this query names trn_session that way.
                builder.append(Filter.searchTextFilterSql(FilterData_.getSearchText(), "ts"));
            }

            // 現在開催中の絞込
            if (isNowOn_) {
                builder.append(Filter.kaisaiFilterTrnSessionSql());
            }
        }
        // Ordering keeps rows of one block next to each other, which the merge loop in
        // setSessionLabels needs.
        builder.append(" ORDER BY ").append("fk_mst_kaijo, mds_start_time, mds_end_time, ts.pk_trn_session");

    }

    /**
     * Refills objects_ with the filtered session ids for list mode; the caller notifies the
     * adapter.
     */
    private void loadSessionData() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        objects_.clear();

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
        SQLiteDatabase db = helper.getReadableDatabase();

        StringBuffer sql = new StringBuffer();
        List<String> params = new ArrayList<String>();
        editSqlAndParamsForSessionData(sql, params);
        Cursor cursor = db.rawQuery(sql.toString(), params.toArray(new String[0]));

        // Column 0 is the session id from vw_session.
        while (cursor.moveToNext()) {
            CustomData customData = new CustomData();
            customData.setSessionId(cursor.getInt(0));
            objects_.add(customData);
        }
        cursor.close();
        db.close();
    }

    /**
     * Builds the list-mode query over vw_session with the same kinds of filter as the grid, but
     * without grouping duplicate blocks and always filtered.
     */
    private void editSqlAndParamsForSessionData(StringBuffer sql, List<String> params) {

        StringBuffer inner;
        StringBuffer where;

        // The day id is the only bound value.
        params.add(Integer.toString(nitteiId_));

        inner = new StringBuffer();
        where = new StringBuffer();

        // 分野の絞込
        if (FilterData_.isSelectedBunyas()) {
            // The field join goes into inner, and its IN condition goes into where, because joins
            // must come before WHERE.
            inner.append(" INNER JOIN (SELECT DISTINCT fk_trn_session, fk_mst_bunya FROM trn_endai) AS endai ON vw_session.pk_trn_session = endai.fk_trn_session ");
            where.append(String.format(" AND fk_mst_bunya IN (%s) ", FilterData_.getSelectedBunyaIds()));
        }

        // SQL 生成
        sql.append("SELECT DISTINCT pk_trn_session FROM vw_session ");
        // Joins come first: the field join, then bookmark, then attributes.
        sql.append(inner);

        // ブックマーク情報の絞込
        if (FilterData_.isOnlyBookmarkOnChecked()) {
            // At bookmarked only.
            sql.append(" INNER JOIN (SELECT DISTINCT te.fk_trn_session FROM trn_bookmark AS tb INNER JOIN trn_endai AS te ON tb.fk_trn_endai = te.pk_trn_endai AND tb.deleted=0 ORDER BY te.fk_trn_session) AS bkmk ON vw_session.pk_trn_session = bkmk.fk_trn_session");
        } else if (FilterData_.isOnlyBookmarkOffChecked()) {
            // At not bookmarked only.
            sql.append(" INNER JOIN (SELECT DISTINCT fk_trn_session FROM trn_endai AS tei WHERE NOT EXISTS(SELECT * FROM trn_bookmark AS tbk WHERE tei.pk_trn_endai=tbk.fk_trn_endai AND tbk.deleted=0)) AS bookmark ON vw_session.pk_trn_session=bookmark.fk_trn_session");
        }

        // セッション属性の絞込（複数選択対応の為にInに変更）
        if (FilterData_.isSelectedOthers()) {
            sql.append(String.format(" INNER JOIN trn_session_attribute ON vw_session.pk_trn_session = trn_session_attribute.fk_trn_session AND trn_session_attribute.fk_mst_session_attribute_name IN (%s) ", FilterData_.getSelectedOtherIds()));
        }

        // WHERE starts with the day and takes the bound value; every later clause adds AND.
        sql.append(" WHERE fk_mst_nittei = ? ");

        // 形式の絞込
        if (FilterData_.isSelectedKeisikis()) {
            sql.append(String.format(" AND fk_mst_keisiki IN (%s) ", FilterData_.getSelectedKeisikiIds()));
        }

        // Adds the field condition saved earlier.
        sql.append(where);

        final String gakkaiStr = " AND fk_mst_gakkai IN(%s)";
        // 学会の絞込
        if (FilterData_.isSelectedGakkais()) {
            sql.append(String.format(gakkaiStr, FilterData_.getSelectedGakkaiIds()));
        }

        // 凡例 複数選択対応
        if (FilterData_.isSelectedLegend()) {
            sql.append(Filter.legendFilterSql(FilterData_.getLegendList(), FilterData_.getSelectedLegends()));
        }

        // 全文検索
        if (FilterData_.hasSearchText()) {
            sql.append(Filter.searchTextFilterSql(FilterData_.getSearchText(), null));
        }

        // 現在開催中の絞込
        if (isNowOn_) {
            // Uses the vw_session variant of the now-on condition, since this query has no
            // trn_session alias.
            sql.append(Filter.kaisaiFilterSql());
        }

        // The list runs in start-time order, then by venue and id.
        sql.append(" ORDER BY ").append("start_time, fk_mst_kaijo, pk_trn_session");
    }

    protected void startSecondActivity(String string) {
        // Opens the detail screen with the session id string under the key "text".
        Intent intent = new Intent(getActivity(), SessionInfoActivity.class);
        intent.putExtra("text", string);
        startActivity(intent);
    }

    /**
     * Returns true when the start, end or venue differs; ("09:00","10:00",2) against
     * ("09:00","10:00",3) gives true. The initial "" and -1 make the first row of a pass always
     * start a new label.
     */
    private static boolean isAnotherLabel(String preStart, String preEnd, int preColumnNumber,
                                          String currentStart, String currentEnd, int currentColumnNumber) {
        // 開始時間、終了時間、会場番号の内いずれか一つでも異なったら別のラベルと判断する。
        return (!preStart.equals(currentStart)
                || !preEnd.equals(currentEnd)
                || preColumnNumber != currentColumnNumber);
    }

    private void setAnimation() {
        // Gives the top layout 200 ms fade-in and fade-out transitions. After the header
        // reappears, the day tabs are shown and the button bar moves up.
        View rv = getView();
        if (rv == null) {
            return;
        }
        // 非表示アニメーションの用意
        ObjectAnimator animHide = ObjectAnimator.ofPropertyValuesHolder(
                this,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)).setDuration(200);

        // The animators are built against this fragment; LayoutTransition runs them on each view
        // that appears or disappears.
        LayoutTransition transition = new LayoutTransition();
        transition.setAnimator(LayoutTransition.DISAPPEARING, animHide);
        transition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 200);

        // 表示アニメーションの用意
        ObjectAnimator animShow = ObjectAnimator.ofPropertyValuesHolder(
                this,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)).setDuration(200);
        transition.setAnimator(LayoutTransition.APPEARING, animShow);
        transition.setDuration(LayoutTransition.CHANGE_APPEARING, 200);

        // アニメーション終了後に日程タブを表示する
        transition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                View rootView = getView();
                if (rootView == null) {
                    return;
                }
                // When the change animation of appearing views ends, the tabs become visible and
                // the buttons move to their header-shown margin.
                if (transitionType == LayoutTransition.CHANGE_APPEARING) {
                    rootView.findViewById(R.id.nitteiTabs).setVisibility(View.VISIBLE);
                    moveFilterPosition(true);
                } else if (transitionType == LayoutTransition.APPEARING) {
                    // The tabs are shown only while the header is visible and the tabs are still
                    // hidden.
                    final View headerLayout = rootView.findViewById(R.id.headerlayout);
                    final View tabsLayout = rootView.findViewById(R.id.nitteiTabs);
                    if (headerLayout.getVisibility() == View.VISIBLE) {
                        if (tabsLayout.getVisibility() != View.VISIBLE) {
                            tabsLayout.setVisibility(View.VISIBLE);
                            moveFilterPosition(true);
                        }
                    }
                }
            }
        });
        // Installed on the top layout; clearAnimation removes it on hide.
        final LinearLayout layout = rv.findViewById(R.id.toplayout);
        layout.setLayoutTransition(transition);
    }

    private void moveFilterPosition(boolean b) {
        if (getActivity() == null || mButtonsLayout == null) {
            return;
        }
        // The buttons' bottom margin is 55 dp while the header is shown and 8 dp while it is
        // hidden.
        final int dip = b ? 55 : 8;
        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mButtonsLayout.getLayoutParams();
        if (params != null) {
            params.bottomMargin = Common.getPixelFromDip(getActivity(), dip);
            mButtonsLayout.requestLayout();
        }
    }

    private void clearAnimation() {
        View rv = getView();
        if (rv == null) {
            return;
        }
        LinearLayout layoutman = rv.findViewById(R.id.toplayout);
        layoutman.setLayoutTransition(null);
    }

    /**
     * isUp true hides the header and tabs when shown. isUp false shows the header when hidden; the
     * tabs follow later through the layout transition.
     */
    private void onUpOrDownScrolled(boolean isUp) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        View rv = getView();
        if (rv == null) {
            return;
        }
        // IsShowHeader_ keeps repeated calls from toggling twice in the same direction.
        if (IsShowHeader_) {
            if (isUp) {
                // ヘッダーを隠す
                IsShowHeader_ = false;
                rv.findViewById(R.id.headerlayout).setVisibility(View.GONE);
                rv.findViewById(R.id.nitteiTabs).setVisibility(View.GONE);
                moveFilterPosition(false);
            }
        } else {
            if (!isUp) {
                // ヘッダーを表示する
                IsShowHeader_ = true;
                rv.findViewById(R.id.headerlayout).setVisibility(View.VISIBLE);
                // ボディレイアウトを強制的に再レイアウトさせる
                LinearLayout bodylinear = rv.findViewById(R.id.bodylinear);
                // Lays out the body again at once to the display size, so content is placed under
                // the header that just reappeared.
                bodylinear.layout(0, 0, Common.getDisplayWidth(activity), Common.getDisplayHeight(activity));
            }
        }
    }

    @Override
    public void onScrollStarted(int y) {
        // The offset at scroll start is the base for the drag distance in onScrolled.
        FirstScrollY_ = y;
    }

    @Override
    public void onScrolled(int y) {
        // Hides the header once a downward content drag passes ScrollUpMarginPx_, and shows it
        // again at the top. FirstScrollY_ is set to -1, so one gesture toggles at most once.
        View rv = getView();
        if (rv == null) {
            return;
        }
        // 開始位置、終了位置のY座標の差が一定数以上の場合のみ処理をする
        int velocityY = y - FirstScrollY_;
        // With a margin of 80 px, a scroll from 100 to 190 gives 90 and hides the header, while
        // 100 to 170 does not.
        if (FirstScrollY_ >= 0 && Math.abs(velocityY) > ScrollUpMarginPx_) {
            if (velocityY > 0) {
                if (rv.findViewById(R.id.headerlayout).getVisibility() == View.VISIBLE) {
                    // ヘッダーを隠す
                    onUpOrDownScrolled(true);
                    // 反応させない
                    FirstScrollY_ = -1;
                }
            }
        }
        // 画面最上部の場合はヘッダーを表示する
        if (y <= 0) {
            // Reaching offset 0 or above always shows the header, whatever the drag distance.
            onUpOrDownScrolled(false);
            // 反応させない
            FirstScrollY_ = -1;
        }
    }

    @Override
    public void onFlingScrolled(int veloY) {
        View rv = getView();
        if (rv == null) {
            return;
        }
        // 速度が一定数以上の場合のみ処理をする
        if (FirstScrollY_ >= 0 && veloY < 0) {
            if (Math.abs(veloY) > ScrollDownVeloMarginPx_) {
                if (rv.findViewById(R.id.headerlayout).getVisibility() == View.GONE) {
                    // ヘッダーを表示する
                    onUpOrDownScrolled(false);
                    // 反応させない
                    FirstScrollY_ = -1;
                }
            }
        }
    }

    /**
     * Turns pinch events into zoom. Between begin and end the body is only transformed and the
     * strips resized; at the end the grid and labels are laid out again at the new size and the
     * scroll is set to keep the same area in view.
     */
    class NitteihyoScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Factor relative to the scale at gesture start, limited by getSuitableScaleFactor.
         */
        private float CurrentZoomScale_ = 1.0f;
        /**
         * CurrentDrawScale_ at the start of the gesture; every factor in this gesture multiplies
         * this value.
         */
        private float BeginDrawScale_ = 1.0f;

        /**
         * Pinch focus in body-view coordinates, with the screen offset of the body area taken off.
         */
        private float FocusX_ = 0;
        private float FocusY_ = 0;
        private float CenterX_ = 0;
        private float CenterY_ = 0;

        /**
         * Screen offset of the body area: the side-strip width and the height of the status bar,
         * header and hour strip, measured at gesture start.
         */
        private float SESSIONS_VIEW_SIDE_OFFSET_X_ = 0;
        private float SESSIONS_VIEW_TOP_OFFSET_Y_ = 0;
        /**
         * Body scroll offsets worked out from the body's position on screen, used for the strips
         * and for the final scroll.
         */
        private int FinalScrollX_ = 0;
        private int FinalScrollY_ = 0;
        /**
         * Scroller offsets at gesture start, added to the focus to get the pivot.
         */
        private float ScrollX_ = 0;
        private float ScrollY_ = 0;
        private TwoDScrollView TDSView_ = null;

        public NitteihyoScaleGestureListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Updates the shared sizes right away, so the strips are laid out at the new size
            // during the pinch.
            CurrentZoomScale_ = getSuitableScaleFactor(detector);
            setCurrentDrawSize(CurrentZoomScale_);

            FocusX_ = (detector.getFocusX() - SESSIONS_VIEW_SIDE_OFFSET_X_);
            FocusY_ = (detector.getFocusY() - SESSIONS_VIEW_TOP_OFFSET_Y_);

            // ピンチ中の左・上のスクロール位置
            int[] canvasPositionArr = new int[2];
            // The body's window position already includes the scale transform, so the offset
            // tracks what is shown.
            relativeLayoutBody_.getLocationInWindow(canvasPositionArr);
            FinalScrollX_ = (int) SESSIONS_VIEW_SIDE_OFFSET_X_ - canvasPositionArr[0];
            FinalScrollY_ = (int) SESSIONS_VIEW_TOP_OFFSET_Y_ - canvasPositionArr[1];

            // Pivot in body coordinates: the focus on screen plus the scroll at gesture start.
            CenterX_ = FocusX_ + ScrollX_;
            CenterY_ = FocusY_ + ScrollY_;

            // Strips are resized and scrolled to match before the body transform is applied.
            updateTimeKaijoWithScroll(FinalScrollX_, FinalScrollY_);
            changeScaleNitteihyo4(CenterX_, CenterY_, CurrentZoomScale_);

            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            View rv = getView();
            CurrentZoomScale_ = 1.0f;
            // Every factor in this gesture is measured from this start scale.
            BeginDrawScale_ = CurrentDrawScale_;
            TDSView_ = rv.findViewById(R.id.scene_scroller);
            ScrollX_ = TDSView_.getScrollX();
            ScrollY_ = TDSView_.getScrollY();
            // The lower zoom limit becomes active from the first pinch on.
            MIN_SCALE_ = 0.38f;

            // セッション表示部分の画面上のオフセット
            int statusBarHeightPx = Common.scale(getActivity(), Common.getStatusBarHeight());
            // ヘッダーが非表示の場合は高さに含めない
            LinearLayout header = rv.findViewById(R.id.headerlayout);
            // The header adds to the offset only while it is visible.
            SESSIONS_VIEW_TOP_OFFSET_Y_ = statusBarHeightPx
                    + (header.getVisibility() == View.VISIBLE ? header.getHeight() : 0)
                    + ((HorizontalScrollView) rv.findViewById(R.id.horizontalScrollView)).getHeight();
            SESSIONS_VIEW_SIDE_OFFSET_X_ = ((ScrollView) rv.findViewById(R.id.scrollView)).getWidth();

            // BackView freezes at its start size, and the scroller enters its scaling mode.
            backView_.setScaling(true);
            TDSView_.setScaling(true);

            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Applies the final factor to the shared sizes before layout.
            CurrentZoomScale_ = getSuitableScaleFactor(detector);
            setCurrentDrawSize(CurrentZoomScale_);


            // ピンチ終了時の左・上のスクロール位置
            int[] canvasPositionArr = new int[2];
            relativeLayoutBody_.getLocationInWindow(canvasPositionArr);

            FinalScrollX_ = (int) SESSIONS_VIEW_SIDE_OFFSET_X_ - canvasPositionArr[0];
            // Negative offsets become 0, so the scroller never goes above or left of the content.
            if (FinalScrollX_ < 0) {
                FinalScrollX_ = 0;
            }
            FinalScrollY_ = (int) SESSIONS_VIEW_TOP_OFFSET_Y_ - canvasPositionArr[1];
            if (FinalScrollY_ < 0) {
                FinalScrollY_ = 0;
            }

            // View再描写
            changeScaleNitteihyo4(CenterX_, CenterY_, 1.0f);
            // Resets the transform, then rebuilds at real size: clear, recompute now, rebuild the
            // strips and BackView, and add back the stored labels.
            backView_.setScaling(false);
            TDSView_.setScaling(false);

            clearAllLabels();
            editNow();
            setTimeKaijoLabels();
            updateSessionLabels(false);

            // Scrolls at once, then again through a post in scrollToFocus, so the position still
            // applies after layout.
            TDSView_.scrollTo(FinalScrollX_, FinalScrollY_);

            scrollToFocus(FinalScrollX_, FinalScrollY_);

            // Clears the pointer state so the next two-finger move can start a new gesture.
            MotionEventState_ = false;

            super.onScaleEnd(detector);
        }

        private float getSuitableScaleFactor(ScaleGestureDetector detector) {

            float factor;
            float currentScale = BeginDrawScale_ * detector.getScaleFactor();
            if (currentScale < MIN_SCALE_) {
                factor = MIN_SCALE_ / BeginDrawScale_;
            } else if (currentScale > MAX_SCALE_) {
                factor = MAX_SCALE_ / BeginDrawScale_;
            } else {
                factor = detector.getScaleFactor();
            }
            return factor;
        }

        private void setCurrentDrawSize(float currentScale) {
            // Sets the zoom and rounds the cell size and font from it; at scale 1.5 with DW 484,
            // DrawWidth_ becomes 726.
            CurrentDrawScale_ = BeginDrawScale_ * currentScale;
            DrawWidth_ = Math.round(CurrentDrawScale_ * DW);
            DrawHeight_ = Math.round(CurrentDrawScale_ * DH);
            CurrentFontSize_ = Math.round(CurrentDrawScale_ * DEFAULT_FONT_SIZE_);
        }
    }

    /**
     * セッションラベルと一覧を描画し直す
     * 引数：現在時刻へスクロールするか、左上へスクロールするか
     **/
    private void refreshOverview(boolean editNow, boolean scrollLeftTop) {
        // Redraws the session labels, list data, list visibility and title for the current day and
        // filters. It then recomputes the now line, optionally scrolls, and repaints the
        // backgrounds.
        setSessionLabels();

        loadSessionData();
        customAdapater_.notifyDataSetChanged();

        showListOrNoSession();

        displayTitleBar();

        // The now line is always recomputed; the flags only decide the scrolling.
        editNow();
        if (editNow) {
            scrollToNowTime(); //現在時刻にスクロールする
        }
        if (scrollLeftTop) {
            scrollToLeftTop(); //現在時刻がなければ左上にスクロールする
        }

        backView_.invalidate();
        backTopView_.invalidate();
        backSideView_.invalidate();
    }

    /**
     * 現在時刻が画面中央になるようにスクロールする
     **/
    private void scrollToNowTime() {
        // Scrolls so that the now line sits in the middle of the scroller.
        View rv = getView();
        if (rv == null) {
            return;
        }
        //現在時刻があればその時刻に移動
        if (nowTime_ > 0) {
            TwoDScrollView twoDScrollView = rv.findViewById(R.id.scene_scroller);
            // Posted so the scroll runs after pending layout, when the scroller width is known.
            twoDScrollView.post(new Runnable() {
                @Override
                public void run() {
                    View view = getView();
                    if (view == null) {
                        return;
                    }
                    // With nowTime_ 750 and a width of 400, it scrolls to x 550 with y 0.
                    view.findViewById(R.id.scene_scroller).scrollTo(nowTime_ - view.findViewById(R.id.scene_scroller).getWidth() / 2, 0);
                }
            });
        }
    }

    /**
     * 現在時刻が表示されない場合に左上へスクロールする
     **/
    private void scrollToLeftTop() {
        // Acts only when there is no now line; otherwise scrollToNowTime has placed the view.
        if (nowTime_ == 0) {
            scrollToFocus(0, 0);
        }
    }

    /**
     * Negative targets become 0. The scroll is posted, so it applies after pending layout.
     */
    private void scrollToFocus(int x, int y) {
        if (x < 0) x = 0;
        if (y < 0) y = 0;

        View rv = getView();
        if (rv == null) {
            return;
        }
        TwoDScrollView scroller = rv.findViewById(R.id.scene_scroller);
        final int finalx = x;
        final int finaly = y;
        scroller.post(new Runnable() {
            @Override
            public void run() {
                scroller.scrollTo(finalx, finaly);
            }
        });
    }

    /**
     * Pairs each session with the duplicate-session blocks of its day and venue. A one-digit hour
     * such as "9:00" gets a leading zero, so text comparisons against the session times order
     * correctly.
     */
    private static String buildDuplicateSessionSql() {
        return " (SELECT pk_trn_session, name," +
                " vs.start_time AS vs_start_time, vs.end_time AS vs_end_time," +
                " CASE substr(mds.start_time,2,1) WHEN ':' THEN '0'||mds.start_time" +
                " ELSE mds.start_time END AS mds_start_time," +
                " CASE substr(mds.end_time,2,1) WHEN ':' THEN '0'||mds.end_time" +
                " ELSE mds.end_time END AS mds_end_time" +
                " FROM vw_session AS vs INNER JOIN mst_duplicate_session AS mds" +
                " ON vs.fk_mst_nittei=mds.fk_mst_nittei AND vs.fk_mst_kaijo=mds.fk_mst_kaijo" +
                ") AS ds";
    }

    /**
     * Same pairing with the block's icon_nos added, for the grouped-label query.
     */
    private static String buildDuplicateSessionSql2() {
        return " (SELECT pk_trn_session, name," +
                " vs.start_time AS vs_start_time, vs.end_time AS vs_end_time," +
                " CASE substr(mds.start_time,2,1) WHEN ':' THEN '0'||mds.start_time" +
                " ELSE mds.start_time END AS mds_start_time," +
                " CASE substr(mds.end_time,2,1) WHEN ':' THEN '0'||mds.end_time" +
                " ELSE mds.end_time END AS mds_end_time, icon_nos" +
                " FROM vw_session AS vs INNER JOIN mst_duplicate_session AS mds" +
                " ON vs.fk_mst_nittei=mds.fk_mst_nittei AND vs.fk_mst_kaijo=mds.fk_mst_kaijo" +
                ") AS ds";
    }

    /**
     * Inner join that keeps only sessions with at least one actively bookmarked talk; it expects
     * trn_session aliased as ts.
     */
    private static String buildJoinBookmarkOnSql() {
        return " INNER JOIN (SELECT DISTINCT fk_trn_session FROM trn_bookmark" +
                " INNER JOIN trn_endai ON fk_trn_endai = pk_trn_endai AND deleted=0) AS bkmk" +
                " ON ts.pk_trn_session=bkmk.fk_trn_session";
    }

    /**
     * Inner join that keeps sessions having at least one talk with no active bookmark.
     */
    private static String buildJoinNoBookmarkSql() {
        return " INNER JOIN (SELECT DISTINCT fk_trn_session FROM trn_endai WHERE NOT EXISTS" +
                "(SELECT * FROM trn_bookmark WHERE pk_trn_endai=fk_trn_endai AND deleted=0)) AS bkmk" +
                " ON ts.pk_trn_session=bkmk.fk_trn_session";
    }
}
