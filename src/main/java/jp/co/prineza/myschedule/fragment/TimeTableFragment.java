/*
 * Shows the user's bookmarked sessions and personal schedule entries in two modes. One is an
 * hour-by-hour timetable for a single day: ListView01 is backed by CustomAdapter, and loadData
 * fills its hour buckets. The other is a list across all days: planList is backed by PlanAdapter,
 * and onShowScreen builds its rows into plans_. nitteiId_ selects the day and shownList_ selects
 * the mode; both survive instance-state saves, along with the all-days list scroll position.
 * onShowScreen runs on resume or unhide, reloads both data sets from SQLite, deletes personal
 * schedules whose calendar event no longer matches, and sets view visibility. Rows below
 * MAX_RECORD_ID open SessionInfoActivity; other rows open InputEventActivity through a launcher
 * that shows a register/delete toast.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.dbaccess.MstNittei;
import jp.co.prineza.myschedule.dto.KaisaiDateDto;
import jp.co.prineza.myschedule.dto.MyCalendarEvent;
import jp.co.prineza.myschedule.model.Alert;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.InputEventActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.PopupList;
import jp.co.prineza.myschedule.model.PopupListOnItemClickListener;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.StdCalendar;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.TextsHorizontalScrollView;
import jp.co.prineza.myschedule.view.util.ViewUtils;

/**
 * 日次タイムテーブルを表示するクラスです。
 */
public class TimeTableFragment extends Fragment {

    public static final String TAG = "timetable_fragment";

    /**
     * Possible values of shownList_. DAY_LIST shows the hourly timetable for nitteiId_ with the
     * day tabs. ALL_LIST shows the plan list grouped by day with separators.
     */
    private static final int DAY_LIST = 0;
    private static final int ALL_LIST = 1;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewCreated when a saved state
     * exists.
     */
    private static final String CC_SHOWNLIST = "shownList";
    private static final String CC_NITTEI_ID = "nitteiId";
    private static final String CC_VISIBLE_POS = "visiblePos";
    private static final String CC_CHILDTOP_POS = "childTopPos";

    /**
     * Shared with both adapters, which pass it to ViewUtils.setKaisaiStatusIcon. It is created in
     * onCreate with 16 when ResourceConverter.isJa() is true and 32 otherwise, and it is set to
     * null in onDetach.
     */
    private KaisaiStatus mKaisaiStatus;

    /**
     * Horizontal strip of day tabs, looked up in onViewCreated. It is filled once by
     * displayNitteiTabs and then kept on the current day by scrollNitteiTabs; both return early
     * while it is null.
     */
    private TextsHorizontalScrollView mTHorizontalScrollView;
    /**
     * Registered in onCreate because registerForActivityResult must be called before the fragment
     * reaches the started state. startActivityByLaunchToast uses it to open InputEventActivity for
     * personal schedules.
     */
    private ActivityResultLauncher<Intent> mToastResultLauncher;

    /**
     * Boundary that splits row ids in this class. Ids below it are trn_session keys and get
     * session handling plus an alarm icon. Ids above it are trn_personal_schedule keys, and those
     * rows can be deleted when their calendar event is gone.
     */
    private static final int MAX_RECORD_ID = 100000;

    /**
     * 同タブ再選択時に更新する場合に使用します。
     */
    private CustomAdapter customAdapter_;

    /**
     * Current mode, either DAY_LIST or ALL_LIST. Besides choosing which views are visible, it
     * decides which day startInputEvent passes.
     */
    private int shownList_;
    /**
     * Selected day key (pk_mst_nittei). It drives the title bar text, the selected tab, loadData's
     * query and the status icons in the timetable rows.
     */
    private int nitteiId_;
    /**
     * First visible position and pixel offset of the first child in the all-days list. They are
     * restored only when onShowScreen creates a new PlanAdapter, and only if either value is
     * non-zero.
     */
    private int VisiblePosition_ = 0;
    private int ChildTopPosition_ = 0;
    /**
     * Day of the top visible row in the all-days list, updated by the scroll listener set in
     * onShowScreen. startInputEvent uses it in ALL_LIST mode; until the first scroll callback it
     * stays 1.
     */
    private int listNitteiId_ = 1;

    /**
     * 一覧選択時に使用します。
     */
    private PlanAdapter planAdapater_;
    /**
     * Backing list handed to PlanAdapter. onShowScreen clears and refills this same instance, so
     * the existing adapter only needs notifyDataSetChanged.
     */
    private List<Plan> plans_ = new ArrayList<>();

    /**
     * The timetable covers hours 6 to 24 inclusive, giving 19 rows. Adapter position p shows hour
     * p + START_HOUR; for example, position 3 is labelled 09:00.
     */
    private static final int START_HOUR = 6;
    private static final int END_HOUR = 24;
    /**
     * One list of row ids per hour, indexed by hour - START_HOUR. The same instance is passed to
     * every CustomAdapter, so loadData clears and refills it rather than replacing it.
     */
    private ArrayList<ArrayList<Integer>> objects_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language is applied first so that the ResourceConverter.isJa() check on the next
        // line, and later resource lookups, follow the stored preference.
        ResourceConverter.setLanguageFromPreferences(getActivity());

        mKaisaiStatus = new KaisaiStatus(getActivity(), ResourceConverter.isJa() ? 16 : 32);

        // The result callback acts only when the activity is still attached and the result is
        // RESULT_OK. It shows the register or delete toast only if the returned Intent carries an
        // "isRegister" extra; without the extra nothing is shown.
        mToastResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    FragmentActivity activity = getActivity();
                    if (activity != null && result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null && data.hasExtra("isRegister")) {
                            boolean isRegister = data.getBooleanExtra("isRegister", false);
                            MyResources.showRegDelToast(activity, isRegister);
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.timetable_fragment_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        View rootView = getView();

        SQLiteDatabase db;
        // On a fresh start the fragment opens in day mode on the day returned by
        // Common.getNitteiId. After recreation it restores mode, day and list scroll.
        // Bundle.getInt returns 0 for keys that onSaveInstanceState skipped, so a missing scroll
        // state means the list starts at the top.
        if (savedInstanceState == null) {
            shownList_ = DAY_LIST;
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
            db = helper.getReadableDatabase();
            nitteiId_ = Common.getNitteiId(db);
            db.close();
        } else {
            shownList_ = savedInstanceState.getInt(CC_SHOWNLIST);
            nitteiId_ = savedInstanceState.getInt(CC_NITTEI_ID);
            VisiblePosition_ = savedInstanceState.getInt(CC_VISIBLE_POS);
            ChildTopPosition_ = savedInstanceState.getInt(CC_CHILDTOP_POS);
        }

        // The tab view must be looked up before displayNitteiTabs runs, since that method does
        // nothing while the field is null.
        mTHorizontalScrollView = rootView.findViewById(R.id.nitteiTabs);
        displayTitleBar();
        displayNitteiTabs();

        objects_ = new ArrayList<>();
        // This anonymous subclass overrides the no-op startActivityByLaunch hook. Personal
        // schedule taps in the timetable then go through the result launcher and show the toast.
        customAdapter_ = new CustomAdapter(activity, 0, objects_, nitteiId_, mKaisaiStatus) {
            @Override
            protected void startActivityByLaunch(Intent intent) {
                startActivityByLaunchToast(intent);
            }
        };
        ListView listView = rootView.findViewById(R.id.ListView01);
        listView.setAdapter(customAdapter_);

        // Both title bars get the same color. Which one is visible depends on the mode and is set
        // later.
        ResourceUtils.setTitleBarColor(activity, rootView.findViewById(R.id.LinearLayout01));
        ResourceUtils.setTitleBarColor(activity, rootView.findViewById(R.id.LinearLayout02));

        Button addButtonAtDay = rootView.findViewById(R.id.addButtonAtDay);
        Button addButtonAtList = rootView.findViewById(R.id.addButtonAtList);
        // The add buttons are hidden only when calendar permission is granted but StdCalendar
        // finds no calendar. Without permission they stay visible, and a tap shows the
        // no-permission dialog instead.
        if (PermissionUtils.checkCalendar(activity) && !StdCalendar.hasCalendar(activity)) {
            addButtonAtDay.setVisibility(View.INVISIBLE);
            addButtonAtList.setVisibility(View.INVISIBLE);
        } else {
            for (Button btn : new Button[]{addButtonAtDay, addButtonAtList}) {
                btn.setOnTouchListener(new Button.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // The pressed image is shown only while the event is ACTION_DOWN; any
                        // other action restores the normal image. Returning false leaves the event
                        // unconsumed so the click listener still fires.
                        if (event.getAction() != MotionEvent.ACTION_DOWN) {
                            ((Button) view).setBackgroundResource(ResourceConverter.convertId(R.drawable.add_schedule));
                        } else {
                            ((Button) view).setBackgroundResource(ResourceConverter.convertId(R.drawable.add_schedule_tap));
                        }

                        return false;
                    }
                });

                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The activity is fetched again at click time rather than captured, so the
                        // value reflects the current attachment.
                        final FragmentActivity activity = getActivity();

                        // カレンダーアクセス権限が無効の場合
                        if (!PermissionUtils.checkCalendar(activity)) {
                            // The dialog is shown with an empty title and the localized
                            // no-permission message, and the click ends there.
                            Common.showDialog(activity, "",
                                    getString(ResourceConverter.convertId(R.string.ja_noPermissionCalendar)));
                            return;
                        }

                        StdCalendar calendar = new StdCalendar(getActivity());
                        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
                        SQLiteDatabase db = null;
                        try {
                            db = helper.getReadableDatabase();

                            // If no calendar has been chosen yet, BookmarkCalendarDialog is shown
                            // first, and startInputEvent runs from its button callback. Otherwise
                            // the input screen opens directly.
                            if (!calendar.calendarSelected(db)) {
                                BookmarkCalendarDialog dialog = new BookmarkCalendarDialog(activity);
                                dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startInputEvent();
                                    }
                                });
                                dialog.showDialog(true/*カレンダーアクセス権限あり*/);
                            } else {
                                startInputEvent();
                            }
                        } catch (Exception ex) {
                            // Any exception while opening the database or checking the calendar
                            // ends the click without opening the input screen. The finally block
                            // still closes the database when it was opened.
                            return;
                        } finally {
                            if (db != null) {
                                db.close();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when the fragment is visible. When it is shown or hidden by a
        // transaction, onHiddenChanged handles the refresh instead, so each case triggers
        // onShowScreen once.
        if (!isHidden()) {
            onShowScreen();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            onShowScreen();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Mode and day are always saved. The list scroll is saved only when planList has an
        // adapter with at least one row, and the child offset only when a first child view exists.
        if (outState != null) {
            outState.putInt(CC_SHOWNLIST, shownList_);
            outState.putInt(CC_NITTEI_ID, nitteiId_);

            // 一覧表示の状態保存
            View rootView = getView();
            if (rootView != null) {
                ListView listView = rootView.findViewById(R.id.planList);
                if (listView != null) {
                    // Only PlanAdapter instances, or null from initPlanAdapter, are ever set on
                    // planList in this class, so the cast holds.
                    PlanAdapter adapter = (PlanAdapter) listView.getAdapter();
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            int position = listView.getFirstVisiblePosition();
                            outState.putInt(CC_VISIBLE_POS, position);

                            // getTop of the first visible child is its pixel offset inside the
                            // list; it is negative when that row is partly scrolled off the top.
                            // setSelectionFromTop later uses it to restore the exact position.
                            View firstChildView = listView.getChildAt(0);
                            if (firstChildView != null) {
                                outState.putInt(CC_CHILDTOP_POS, firstChildView.getTop());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Both helpers act only while getView() returns a view. If the view is already gone at
        // detach time, the adapter fields keep their values.
        initPlanAdapter();
        initCustomAdapter();

        mKaisaiStatus = null;
    }

    /**
     * Detaches the all-days adapter and clears the field. The next onShowScreen then creates a new
     * PlanAdapter and applies the saved scroll position again.
     */
    private void initPlanAdapter() {
        View rootView = getView();
        if (rootView != null) {
            ListView listView = rootView.findViewById(R.id.planList);
            if (listView != null) {
                listView.setAdapter(null);
            }
            planAdapater_ = null;
        }
    }

    /**
     * Detaches the timetable adapter and clears the field. Callers that continue using the
     * timetable must create a new CustomAdapter, as onShowScreen does right after the reset.
     */
    private void initCustomAdapter() {
        View rootView = getView();
        if (rootView != null) {
            ListView listView = rootView.findViewById(R.id.ListView01);
            if (listView != null) {
                listView.setAdapter(null);
            }
            customAdapter_ = null;
        }
    }

    /**
     * One row of the all-days list. An id of -1 marks a day separator: its kaisaibi holds the day
     * title shown as the heading, and its time and title fields are null. kaijo holds the venue
     * text shown under the title, or null.
     */
    private class Plan {
        private Long id;
        private Integer nitteiId;
        private String title;
        private String startTime;
        private String endTime;
        private String kaisaibi;
        private String kaijo;
        private String kaisaibiNaibu;
        private boolean isTenji;

        public Plan(Long id, Integer nitteiId, String startTime, String endTime, String title, String kaisaibi, String kaijo, String kaisaibiNaibu, boolean isTenji) {
            this.id = id;
            this.nitteiId = nitteiId;
            this.startTime = startTime;
            this.endTime = endTime;
            this.title = title;
            this.kaisaibi = kaisaibi;
            this.kaijo = kaijo;
            this.kaisaibiNaibu = kaisaibiNaibu;
            this.isTenji = isTenji;
        }

        public Long getId() {
            return id;
        }

        public Integer getNitteiId() {
            return nitteiId;
        }

        public String getTitle() {
            return title;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getKaisaibi() {
            return kaisaibi;
        }

        public String getKaijo() {
            return kaijo;
        }

        public String getKaisaibiNaibu() {
            return kaisaibiNaibu;
        }

        public boolean isTenji() {
            return isTenji;
        }
    }

    /**
     * Builds each row from scratch on every getView call without reusing convertView. Separator
     * rows and plan rows use different layouts, so reuse would need a type check.
     */
    class PlanAdapter extends ArrayAdapter<Plan> {

        private List<Plan> plans;
        private LayoutInflater inflater;
        private KaisaiStatus mKaisaiStatus;

        public PlanAdapter(Context context, List<Plan> plans, KaisaiStatus kaisaiStatus) {
            super(context, R.layout.plan_list_row, plans);
            this.plans = plans;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mKaisaiStatus = kaisaiStatus;
        }

        /**
         * Separator rows (id -1) are disabled, so the ListView does not treat them as selectable.
         * Null entries are disabled as well.
         */
        @Override
        public boolean isEnabled(int position) {
            Plan item = plans.get(position);
            if (item == null) {
                return false;
            }
            return item.getId() != -1L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = getContext();

            View view;
            Plan item = plans.get(position);
            // A separator row shows only the day title from kaisaibi, at the user's chosen font
            // size.
            if (item.getId() == -1L) {
                view = inflater.inflate(R.layout.plan_list_sep, null);
                TextView tvGroupName = view.findViewById(R.id.groupName);
                tvGroupName.setText(item.getKaisaibi());
                tvGroupName.setTextSize(MyFontSize.getFontSize(context));
            } else {
                view = inflater.inflate(R.layout.plan_list_row, null);

                LinearLayout planItemLayout = view.findViewById(R.id.LinearLayout01);
                // The row tag is "id:nitteiId", for example "100123:2". The click listeners split
                // it on ':' to recover both values instead of capturing item.
                planItemLayout.setTag(item.getId().toString() + ":" + item.getNitteiId().toString());
                // A session row opens SessionInfoActivity, passing the session id as a string in
                // the "text" extra.
                if (item.getId() < MAX_RECORD_ID) {
                    planItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String[] split = view.getTag().toString().split(":");
                            Integer id = Integer.valueOf(split[0]);
                            Intent intent = new Intent(getActivity(), SessionInfoActivity.class);
                            intent.putExtra("text", id.toString());
                            startActivity(intent);
                        }
                    });

                } else {
                    // 個人スケジュール項目
                    planItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag is split back into the record id and its day. Both are
                            // passed so InputEventActivity edits the entry on its own day, not on
                            // the fragment's selected day.
                            String[] completeArray = view.getTag().toString().split(":");
                            Integer planId = Integer.valueOf(completeArray[0]);
                            Integer nitteiId = Integer.valueOf(completeArray[1]);
                            Intent intent = new Intent(getActivity(), InputEventActivity.class);
                            intent.putExtra("recordId", planId);
                            intent.putExtra("nitteiId", nitteiId);

                            // This goes through the hook rather than startActivity. The
                            // PlanAdapter created in onShowScreen overrides the hook to use the
                            // toast launcher.
                            startActivityByLaunch(intent);
                        }
                    });
                }

                // A weight-1 vertical column holds the status icon, the time line, the title and
                // the venue. editAlarm later appends the alarm icon to planItemLayout after this
                // column, on its right.
                LinearLayout layoutPlanList = new LinearLayout(context);
                layoutPlanList.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams paramsPlanList = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
                );
                layoutPlanList.setLayoutParams(paramsPlanList);
                planItemLayout.addView(layoutPlanList);


                boolean isSession;
                if (item.getId() < MAX_RECORD_ID) {
                    isSession = true;
                } else {
                    isSession = false;
                }

                /* 開催ステータスアイコン表示 */
                if (EventUtils.isKaisaiStatusIcon(context) && !item.isTenji() && isSession) {
                    ImageView statusImageView = new ImageView(context);
                    statusImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Point retPoint = KaisaiStatus.adjustIconByFontSize(context);
                    LinearLayout.LayoutParams paramsStatusIcon = new LinearLayout.LayoutParams(retPoint.x, retPoint.y);
                    statusImageView.setLayoutParams(paramsStatusIcon);

                    KaisaiDateDto dto = new KaisaiDateDto(item.getNitteiId(), item.getKaisaibiNaibu(), item.getStartTime(), item.getEndTime());
                    ViewUtils.setKaisaiStatusIcon(statusImageView, mKaisaiStatus, dto, EventUtils.isAfterCongress(getContext()));
                    if (statusImageView.getVisibility() == View.VISIBLE) {
                        layoutPlanList.addView(statusImageView);
                    }
                }

                LinearLayout timeItemLayout = new LinearLayout(context);
                timeItemLayout.setOrientation(LinearLayout.HORIZONTAL);
                layoutPlanList.addView(timeItemLayout);

                ImageView planIconView = new ImageView(context);
                // The exhibition icon takes priority. Otherwise the icon is the session or
                // personal icon, chosen by the id boundary.
                planIconView.setImageResource(item.isTenji() ? ResourceConverter.convertId(R.drawable.ic_exhibition) :
                        isSession ? ResourceConverter.convertId(R.drawable.session) : ResourceConverter.convertId(R.drawable.personal_schedule));
                Common.adjustIcon(context, planIconView);
                timeItemLayout.addView(planIconView);

                TextView tvItem = new TextView(context);
                // Times were stripped of one leading zero in onShowScreen, so a row shows text
                // such as "9:00-10:30".
                tvItem.setText(
                        String.format( "%s-%s", item.getStartTime(), item.getEndTime() ));
                tvItem.setTextSize(MyFontSize.getFontSize(context));
                tvItem.setTextColor(
                        ContextCompat.getColor(context, R.color.dayNight555555andFFFFFF));
                timeItemLayout.addView(tvItem);

                tvItem = new TextView(context);

                // タイトル先頭のアプリ名の接頭辞を取り除く
                String beforeDelim = "[" + EventUtils.getEventAppName( getContext() ) + "] ";
                String planTitle = item.getTitle();
                if( planTitle.startsWith(beforeDelim) ){
                    planTitle = planTitle.substring( beforeDelim.length() );
                }
                tvItem.setText( Common.toPlainText(planTitle) );
                tvItem.setTextSize(MyFontSize.getFontSize(context));
                tvItem.setTypeface(Typeface.DEFAULT_BOLD);
                tvItem.setTextColor(
                        ContextCompat.getColor(context, R.color.dayNightTextColor));
                layoutPlanList.addView(tvItem);

                // The venue line appears only for a non-null, non-empty venue. It is limited to
                // one line and ellipsized at the end.
                if (null != item.getKaijo()) {
                    if (!item.getKaijo().equals("")) {
                        tvItem = new TextView(context);
                        tvItem.setEllipsize(TextUtils.TruncateAt.END);
                        tvItem.setMaxLines(1);
                        tvItem.setHorizontallyScrolling(true);
                        tvItem.setText(item.getKaijo());
                        tvItem.setTextSize(MyFontSize.getFontSize(context));
                        tvItem.setTextColor(
                                ContextCompat.getColor(context, R.color.dayNight555555andFFFFFF));
                        layoutPlanList.addView(tvItem);
                    }
                }

                // A database is opened for every plan row but used only for session rows, which
                // get an alarm icon. It is closed before the row is returned.
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
                SQLiteDatabase db = helper.getReadableDatabase();

                if (item.getId() < MAX_RECORD_ID) {
                    // The Long id is turned into an int through its string form. This works
                    // because session ids are below MAX_RECORD_ID.
                    TimeTableFragment.this.editAlarm( db, planItemLayout, Integer.parseInt(String.valueOf(item.getId())));
                }
                db.close();
            }
            return view;
        }

        /**
         * Hook for starting InputEventActivity; it does nothing here. The instance created in
         * onShowScreen overrides it, and only that override launches the activity.
         */
        protected void startActivityByLaunch(Intent intent) {

        }
    }

    /**
     * Renders one timetable row per hour. Each item is the list of session or personal ids whose
     * start time falls in that hour, as filled by loadData. Plan details are read from SQLite each
     * time a row is bound.
     */
    class CustomAdapter extends ArrayAdapter<ArrayList<Integer>> {

        private LayoutInflater layoutInflater_;
        /**
         * Day key used for status icon lookups. notifyDataNitteiChanged updates it when the
         * selected day changes.
         */
        private int mNitteiId;
        private KaisaiStatus mKaisaiStatus;

        private CustomAdapter(Context context, int textViewResourceId, List<ArrayList<Integer>> objects, int nitteiId, KaisaiStatus kaisaiStatus) {
            super(context, textViewResourceId, objects);
            mNitteiId = nitteiId;
            mKaisaiStatus = kaisaiStatus;
            layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            Context context = getContext();
            FragmentActivity activity = getActivity();

            ArrayList<Integer> idList = getItem(position);

            LinearLayout planScheduledLayout;
            // A recycled row keeps its inflated layout, but its plan container is emptied so that
            // plans from the previous hour do not remain.
            if (null == convertView) {
                rowView = layoutInflater_.inflate(R.layout.timetable_row, null);
                planScheduledLayout = rowView.findViewById(R.id.LinearLayout01);
            } else {
                planScheduledLayout = convertView.findViewById(R.id.LinearLayout01);
                planScheduledLayout.removeAllViews();
            }

            TextView tvItem;
            LinearLayout layout;

            tvItem = rowView.findViewById(R.id.TextView01);
            // The hour label comes from the position, for example position 0 gives "06:00 " and
            // position 18 gives "24:00 ".
            tvItem.setText( String.format( "%02d:00 ", position + START_HOUR ));
            tvItem.setTextSize( MyFontSize.getFontSize(context) );

            // An hour with no ids shows only its label, and no database is opened for it.
            if (!idList.isEmpty()) {
                String planTextBuffer;
                // DB get plans
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
                SQLiteDatabase db = helper.getReadableDatabase();

                for (Integer id : idList) {
                    LinearLayout planItemLayout = new LinearLayout(context);
                    planItemLayout.setOrientation(LinearLayout.HORIZONTAL);
                    planItemLayout.setLayoutParams(
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            ));
                    // 外側のLinearLayoutを追加
                    planScheduledLayout.addView(planItemLayout);

                    LinearLayout layoutPlanList = new LinearLayout(context);
                    layoutPlanList.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams paramsPlanList = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    layoutPlanList.setLayoutParams(paramsPlanList);

                    // 縦方向リストを追加
                    planItemLayout.addView(layoutPlanList);

                    String sessionPlace = null;
                    String sessionName = null;
                    String startTime = null;
                    String endTime = null;
                    boolean isTenji = false;
                    Long eventId;

                    Cursor sessionCursor;
                    String kaisaibiNaibu = "";
                    // A session row joins its venue and its day. The session name is combined with
                    // the kyosaisha name by Common.toSessionNameWithKyosai before being converted
                    // to plain text.
                    if ( id < MAX_RECORD_ID ) {
                        sessionCursor = db.rawQuery(
                                "SELECT session_name, start_time, end_time, kaijo_name, kyosaisha_name, kaisaibi_naibu " +
                                        "FROM trn_session " +
                                        "INNER JOIN mst_kaijo ON fk_mst_kaijo = pk_mst_kaijo " +
                                        "INNER JOIN mst_nittei ON fk_mst_nittei = pk_mst_nittei " +
                                        "WHERE pk_trn_session = ?", new String[]{id.toString()} );


                        // The query selects by primary key, so the first row is the only row.
                        sessionCursor.moveToNext();
                        sessionName = Common.toPlainText( Common.toSessionNameWithKyosai( getResources(), sessionCursor.getString(0), sessionCursor.getString(4) ) );
                        // replaceAll("^0", "") drops one leading zero, so "09:30" becomes "9:30"
                        // while "10:30" stays as it is.
                        startTime = sessionCursor.getString(1).replaceAll("^0", "");
                        endTime = sessionCursor.getString(2).replaceAll("^0", "");
                        sessionPlace = Common.toPlainText( sessionCursor.getString(3) );
                        kaisaibiNaibu = sessionCursor.getString(5);

                        // The alarm icon is added to planItemLayout after the weighted text
                        // column, so it sits at the right edge of the entry.
                        editAlarm( db, planItemLayout, id );
                    } else {
                        // 個人スケジュールの場合
                        sessionCursor = db.rawQuery("SELECT eventid, title, kaisaibi_naibu, start_time, end_time, fk_trn_exhibitor FROM trn_personal_schedule " +
                                "INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei " +
                                "WHERE pk_trn_personal_schedule = ? " +
                                "AND deleted=0", new String[]{id.toString()});
                        sessionCursor.moveToNext();

                        // eventid is read as a string and parsed to a Long, which is the key
                        // passed to StdCalendar.get.
                        eventId = Long.parseLong(sessionCursor.getString(0));
                        sessionName = sessionCursor.getString(1);
                        startTime = sessionCursor.getString(3).replaceAll("^0", "");
                        endTime = sessionCursor.getString(4).replaceAll("^0", "");
                        // A positive fk_trn_exhibitor marks the entry as an exhibition, which
                        // changes the icon and suppresses the status icon.
                        isTenji = (0 < sessionCursor.getInt(5));
                        StdCalendar calendar = null;
                        // The calendar is read only with calendar permission. Without it q is 0
                        // and sessionPlace stays null, so no venue line is shown.
                        if ( PermissionUtils.checkCalendar(activity) ) {
                            calendar = new StdCalendar(activity);
                        }
                        MyCalendarEvent event = new MyCalendarEvent();
                        int q = (null != calendar) ? calendar.get(eventId, event) : 0;

                        if (0 < q) {
                            // カレンダーのイベントとタイトル・開始日時が一致する場合のみ場所を表示する
                            if (event.title_.equals(sessionName)) {
                                // The start time for comparison is built from kaisaibi_naibu and
                                // the raw start_time column joined by a space; the zero-stripped
                                // startTime is not used. The location is taken only when this
                                // equals the event's dtstart_ and the titles match.
                                if (0 == event.dtstart_.compareTo(
                                        Common.stringToCalendar(
                                                String.format("%s %s", sessionCursor.getString(2), sessionCursor.getString(3))))
                                ) {
                                    sessionPlace = event.eventLocation_;
                                }
                            }
                        }
                        // For personal entries kaisaibiNaibu comes from column 2. The status icon
                        // is skipped for them anyway, because isSessionBool is false.
                        kaisaibiNaibu = sessionCursor.getString(2);
                    }
                    sessionCursor.close();

                    boolean isSessionBool;
                    if (id < MAX_RECORD_ID) {
                        isSessionBool = true;
                    } else {
                        isSessionBool = false;
                    }

                    layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    layoutPlanList.addView(layout);

                    ImageView iconView = new ImageView(context);
                    iconView.setImageResource(isTenji ? ResourceConverter.convertId(R.drawable.ic_exhibition) :
                            isSessionBool ? ResourceConverter.convertId(R.drawable.session) :
                                    ResourceConverter.convertId(R.drawable.personal_schedule));

                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    // The icon's side equals the font size in dp, rounded: font 14 at density 2.0
                    // gives (int)(28 + 0.5) = 28 px. Its right margin is (font - 12 + 1) * density
                    // + 5, which is (int)(3 * 2 + 5) = 11 px for the same values.
                    int iconX = (int)(MyFontSize.getFontSize(context) * metrics.density + 0.5f);

                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconX, iconX);
                    iconParams.rightMargin = (int)((MyFontSize.getFontSize(context) - 12 + 1) * metrics.density + 5f);
                    iconView.setLayoutParams(iconParams);

                    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    layout.addView(iconView);

                    tvItem = new TextView(context);

                    planTextBuffer = startTime;
                    planTextBuffer += "-";
                    planTextBuffer += endTime;
                    tvItem.setText(planTextBuffer);
                    tvItem.setTextSize( MyFontSize.getFontSize(context) );
                    tvItem.setTextColor(
                            ContextCompat.getColor(activity, R.color.dayNight555555andFFFFFF));
                    layout.addView(tvItem);

                    /* 開催ステータスアイコン表示 */
                    if (EventUtils.isKaisaiStatusIcon(context) && !isTenji && isSessionBool) {
                        ImageView statusImageView = new ImageView(context);
                        statusImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Point retPoint = KaisaiStatus.adjustIconByFontSize(context);
                        LinearLayout.LayoutParams paramsStatusIcon = new LinearLayout.LayoutParams(retPoint.x, retPoint.y);
                        // The status icon's left margin reuses the type icon's right margin, so
                        // spacing stays even when the font size changes.
                        paramsStatusIcon.leftMargin = iconParams.rightMargin;
                        statusImageView.setLayoutParams(paramsStatusIcon);

                        // Uses the adapter's mNitteiId rather than a day read from the row, since
                        // every id in objects_ belongs to the day loadData was run for.
                        KaisaiDateDto dto = new KaisaiDateDto(mNitteiId, kaisaibiNaibu, startTime, endTime);
                        ViewUtils.setKaisaiStatusIcon(statusImageView, mKaisaiStatus, dto, EventUtils.isAfterCongress(getContext()));
                        if (statusImageView.getVisibility() == View.VISIBLE) {
                            layout.addView(statusImageView);
                        }
                    }

                    tvItem = new TextView(context);
                    // タイトル先頭のアプリ名の接頭辞を取り除く
                    String beforeDelim = "[" + EventUtils.getEventAppName( getContext() ) + "] ";
                    // Strips the bracketed app-name prefix from the title, the same way
                    // PlanAdapter does.
                    if( sessionName.startsWith(beforeDelim) ){
                        sessionName = sessionName.substring( beforeDelim.length() );
                    }

                    tvItem.setText(Common.toPlainText(sessionName));
                    tvItem.setTextSize( MyFontSize.getFontSize(context) );
                    tvItem.setTypeface(Typeface.DEFAULT_BOLD);
                    tvItem.setTextColor(
                            ContextCompat.getColor(context, R.color.dayNightTextColor));
                    layoutPlanList.addView(tvItem);

                    // Only a non-empty venue gets its own line. For personal entries it comes from
                    // the calendar match above, and for sessions from kaijo_name.
                    if (null != sessionPlace) {
                        if (!sessionPlace.equals("")) {
                            tvItem = new TextView(context);
                            tvItem.setText(sessionPlace);
                            tvItem.setTextSize( MyFontSize.getFontSize(context) );
                            tvItem.setTextColor(
                                    ContextCompat.getColor(activity, R.color.dayNight555555andFFFFFF));

                            layoutPlanList.addView(tvItem);
                        }
                    }

                    // The Integer id is stored as the tag and cast back in the click listeners
                    // below.
                    layoutPlanList.setTag(id);
                    // Both kinds of entry get the theme's selectable background, so taps give
                    // visual feedback.
                    int sectableItemBackgroundId = ResourceUtils.getSectableItemBackgroundResource(context);
                    if (id < MAX_RECORD_ID) {
                        layoutPlanList.setBackgroundResource(sectableItemBackgroundId);
                        layoutPlanList.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Integer id = (Integer) view.getTag();
                                Intent intent = new Intent(getActivity(), SessionInfoActivity.class);
                                intent.putExtra("text", id.toString());
                                startActivity(intent);
                            }
                        });

                    } else {
                        // 個人スケジュール項目
                        layoutPlanList.setBackgroundResource(sectableItemBackgroundId);
                        layoutPlanList.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), InputEventActivity.class);
                                // Personal entries are opened with the fragment's current
                                // nitteiId_, which matches the day whose hour buckets are shown.
                                intent.putExtra("nitteiId", nitteiId_);
                                intent.putExtra("recordId", ((Integer) view.getTag()).intValue());
                                startActivityByLaunch(intent);
                            }
                        });
                    }
                }
                db.close();
            }
            return rowView;
        }

        /**
         * Updates the day used for status icons, then triggers a rebind. The caller must have
         * refilled objects_ with loadData first, or the old day's ids are redrawn.
         */
        public void notifyDataNitteiChanged(int newNitteiId) {
            mNitteiId = newNitteiId;
            super.notifyDataSetChanged();
        }

        /**
         * No-op hook; the anonymous subclasses created in onViewCreated and onShowScreen route it
         * to startActivityByLaunchToast.
         */
        protected void startActivityByLaunch(Intent intent) {

        }

    }

    // 表示スクリーンの切替時処理
    private void onShowScreen() {

        Activity activity = getActivity();
        View rootView = getView();

        ResourceUtils.setEventStatusBarColor(activity);

        // The "tapScheduleTab" flag in the "model" preferences forces a reset to day mode on the
        // default day. It is removed with commit, which writes synchronously, so the reset happens
        // only once per flag.
        SharedPreferences prefs = activity.getSharedPreferences("model", Activity.MODE_PRIVATE);
        boolean tapScheduleTab = prefs.getBoolean("tapScheduleTab", false);

        if (tapScheduleTab) {
            prefs.edit().remove("tapScheduleTab").commit();

            shownList_ = DAY_LIST;
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
            SQLiteDatabase db = helper.getReadableDatabase();
            nitteiId_ = Common.getNitteiId(db);
            db.close();
            // The saved scroll is zeroed and both adapters are dropped, so the all-days list
            // recreated below starts at the top.
            VisiblePosition_ = 0;
            ChildTopPosition_ = 0;
            displayTitleBar();
            initPlanAdapter();
            initCustomAdapter();

            // objects_ is emptied before the new adapter is attached; loadData below refills it
            // for the new day.
            objects_.clear();
            customAdapter_ = new CustomAdapter(activity, 0, objects_, nitteiId_, mKaisaiStatus) {
                @Override
                protected void startActivityByLaunch(Intent intent) {
                    startActivityByLaunchToast(intent);
                }
            };
            ListView listView = rootView.findViewById(R.id.ListView01);
            listView.setAdapter(customAdapter_);
        }

        // These run before plans_ is built, so the timetable data for nitteiId_ is ready when the
        // mode switch below calls notifyDataNitteiChanged.
        scrollNitteiTabs();
        loadData();

        // plans_ is rebuilt from scratch on every showing; the existing adapter shares this list.
        plans_.clear();

        StdCalendar calendar = null;
        if (PermissionUtils.checkCalendar(activity)) {
            calendar = new StdCalendar(activity);
        }

        Cursor nitteiCursor;
        Cursor sessionCursor;
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
        // A writable database is needed because personal schedules whose calendar events are gone
        // are deleted while iterating.
        SQLiteDatabase db = helper.getWritableDatabase();

        // Every day except the one with key 99 is read in key order, so the list groups plans day
        // by day in that order.
        nitteiCursor = db.rawQuery(
                String.format(
                        "SELECT pk_mst_nittei, kaisaibi, kaisaibi_naibu FROM mst_nittei WHERE pk_mst_nittei <> %s ORDER BY pk_mst_nittei",
                        Integer.toString(99) ) ,new String[]{}
        );

        while (nitteiCursor.moveToNext()) {
            int nitteiId = nitteiCursor.getInt(0);
            String nitteiTitle = nitteiCursor.getString(1);
            String kaisaibiNaibu = nitteiCursor.getString(2);

            // Set Separater
            plans_.add(new Plan(-1L, nitteiId, null, null, null, nitteiTitle, null, kaisaibiNaibu, false));

            // Set Plans included attandances
            String session_part_sql = "SELECT DISTINCT fk_trn_session, start_time, end_time, session_name, kaijo_name, vw_session.kyosaisha_name, fk_mst_kaijo, 0, \"\"" +
                    " FROM trn_bookmark " +
                    "INNER JOIN trn_endai ON fk_trn_endai = pk_trn_endai AND deleted=0 " +
                    "INNER JOIN vw_session ON fk_trn_session = pk_trn_session " +
                    "INNER JOIN mst_kaijo ON pk_mst_kaijo = fk_mst_kaijo " +
                    "WHERE fk_mst_nittei=?";

            // Personal rows supply null venue name and kyosaisha, and a constant venue key. The
            // trailing ORDER BY sorts the whole UNION result by time, then venue key, exhibitor
            // and personal id.
            String personal_part_sql = "SELECT pk_trn_personal_schedule, start_time, end_time, title, null, null, 999, fk_trn_exhibitor, personal_schedule_id" +
                    " FROM trn_personal_schedule " +
                    "WHERE fk_mst_nittei=? AND deleted=0" +
                    " ORDER BY start_time, end_time, fk_mst_kaijo, fk_trn_exhibitor, personal_schedule_id, fk_trn_session";

            String sql = session_part_sql + " UNION " + personal_part_sql;
            // Both placeholders, one in each half of the UNION, are bound to the same day key.
            sessionCursor = db.rawQuery(sql, new String[]{Integer.toString(nitteiId), Integer.toString(nitteiId)});

            // plan_count counts every row read from the cursor for this day; the separator is kept
            // whenever it is above zero.
            int plan_count = 0;
            while (sessionCursor.moveToNext()) {
                plan_count++;
                int id = sessionCursor.getInt(0);
                String startTime = sessionCursor.getString(1).replaceAll("^0", "");
                String endTime = sessionCursor.getString(2).replaceAll("^0", "");
                String title = sessionCursor.getString(3);
                String kyosaiName = sessionCursor.getString(5);

                // Session titles are combined with their kyosaisha name. Personal rows pass the
                // null from column 5.
                title = Common.toSessionNameWithKyosai( getResources(), title, kyosaiName );

                String kaijo = sessionCursor.getString(4);
                // A personal schedule whose calendar event no longer matches by title and start is
                // deleted and skipped. Without calendar access eventExist returns true, so nothing
                // is deleted.
                if (id > MAX_RECORD_ID && !eventExist( calendar, db, id)) {
                    db.delete("trn_personal_schedule", "pk_trn_personal_schedule=?", new String[]{Integer.toString(id)});
                    continue;
                }

                String eventName = null;
                // For personal rows the venue shown is the calendar event's location, used only
                // when title and start time match. Otherwise it stays null and no venue line
                // appears.
                if (id > MAX_RECORD_ID) {
                    // 個人スケジュールの場合
                    Cursor eventCursor = db.rawQuery("SELECT eventid, title, kaisaibi_naibu, start_time, fk_trn_exhibitor FROM trn_personal_schedule " +
                            "INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei " +
                            "WHERE pk_trn_personal_schedule = ? " +
                            "AND deleted=0", new String[]{String.valueOf(id)});
                    eventCursor.moveToNext();
                    Long eventId = Long.parseLong(eventCursor.getString(0));
                    String eventTitle = eventCursor.getString(1);
                    MyCalendarEvent event = new MyCalendarEvent();

                    // カレンダーのイベントとタイトル・開始日時が一致する場合のみ場所を表示する
                    int q = (null != calendar) ? calendar.get(eventId, event) : 0;
                    if (0 < q && event.title_.equals(eventTitle)) {
                        if( 0 == event.dtstart_.compareTo(
                                Common.stringToCalendar(String.format(
                                        "%s %s",
                                        eventCursor.getString(2),
                                        eventCursor.getString(3)))
                        ) ) {
                            eventName = event.eventLocation_;
                        }
                    }

                    // Column 4 of this query is fk_trn_exhibitor; a positive value marks an
                    // exhibition row.
                    boolean tenjiFlag = 0 < eventCursor.getInt(4);
                    eventCursor.close();
                    plans_.add(new Plan(Long.valueOf(id), nitteiId, startTime, endTime, title, nitteiTitle, eventName, kaisaibiNaibu, tenjiFlag));
                } else {
                    // Session rows use the venue name from mst_kaijo and are never exhibitions.
                    plans_.add(new Plan(Long.valueOf(id), nitteiId, startTime, endTime, title, nitteiTitle, kaijo, kaisaibiNaibu, false));
                }
            }
            if (plan_count == 0) {
                // The last element is the separator added for this day, since no plan rows
                // followed it.
                plans_.remove(plans_.size() - 1);
            }

            sessionCursor.close();
        }
        nitteiCursor.close();
        db.close();

        ListView listView = rootView.findViewById(R.id.planList);
        // The adapter is created only once. Later showings reuse it, because plans_ was refilled
        // in place.
        if (planAdapater_ == null) {
            planAdapater_ = new PlanAdapter(activity, plans_, mKaisaiStatus) {
                @Override
                protected void startActivityByLaunch(Intent intent) {
                    startActivityByLaunchToast(intent);
                }
            };
            listView.setAdapter(planAdapater_);

            if (VisiblePosition_ != 0 || ChildTopPosition_ != 0) {
                // The restored position is also marked checked, and the list is scrolled so that
                // row sits at the saved pixel offset.
                listView.setItemChecked(VisiblePosition_, true);
                listView.setSelectionFromTop(VisiblePosition_, ChildTopPosition_);
            }
        }

        // リストでスクロールを行った際、表示日時設定
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The list always has a PlanAdapter when the listener is set, since onShowScreen
                // assigns it just above.
                PlanAdapter adapter = (PlanAdapter)view.getAdapter();

                if(adapter.getCount() == 0) {
                    return;
                }

                Plan plan;
                // If firstVisibleItem reaches past the end, the last item is used so getItem stays
                // in range.
                if (firstVisibleItem >= adapter.getCount()) {
                    plan = adapter.getItem(adapter.getCount() - 1);
                } else {
                    plan = adapter.getItem(firstVisibleItem);
                }

                // Separator rows carry their day's key too, so a heading at the top of the list
                // also sets the day for new entries.
                listNitteiId_ = plan.getNitteiId();
            }
        });

        LinearLayout LinearLayout01 = rootView.findViewById(R.id.LinearLayout01);
        LinearLayout LinearLayout02 = rootView.findViewById(R.id.LinearLayout02);

        TextView TextView01 = rootView.findViewById(R.id.TextView01);
        TextView TextView02 = rootView.findViewById(R.id.TextView02);

        ListView ListView01 = rootView.findViewById(R.id.ListView01);
        ListView ListView02 = rootView.findViewById(R.id.planList);
        TextView TextView03 = rootView.findViewById(R.id.planEmpty);

        FrameLayout NitteiTabsLayout = rootView.findViewById(R.id.nitteiTabs);
        View NitteiSepalater = rootView.findViewById(R.id.nitteISeparator);

        // The visible set depends on the mode. Day mode shows the title bar, the timetable and the
        // day tabs, and rebinds the timetable for nitteiId_. List mode hides the tabs and shows
        // either planList or the empty text.
        if (shownList_ == DAY_LIST) {
            LinearLayout01.setVisibility(View.VISIBLE);
            TextView01.setVisibility(View.VISIBLE);
            LinearLayout02.setVisibility(View.GONE);
            TextView02.setVisibility(View.GONE);
            ListView01.setVisibility(View.VISIBLE);
            ListView02.setVisibility(View.GONE);
            TextView03.setVisibility(View.GONE);

            NitteiSepalater.setVisibility(View.VISIBLE);
            NitteiTabsLayout.setVisibility(View.VISIBLE);

            customAdapter_.notifyDataNitteiChanged(nitteiId_);
        } else {
            LinearLayout01.setVisibility(View.GONE);
            TextView01.setVisibility(View.GONE);
            LinearLayout02.setVisibility(View.VISIBLE);
            TextView02.setVisibility(View.VISIBLE);
            ListView01.setVisibility(View.GONE);
            NitteiSepalater.setVisibility(View.GONE);
            NitteiTabsLayout.setVisibility(View.GONE);

            // With no rows for any day, the empty message replaces the list.
            if (plans_.size() > 0) {
                ListView02.setVisibility(View.VISIBLE);
                TextView03.setVisibility(View.GONE);

                planAdapater_.notifyDataSetChanged();
            } else {
                ListView02.setVisibility(View.GONE);
                TextView03.setVisibility(View.VISIBLE);
            }
        }

        // The host's tab bar is shown only when the fragment is attached and hosted by
        // MainActivity.
        if (isAdded() && activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).setTabVisibility(true);
        }
    }

    /**
     * Opens InputEventActivity for a new entry (recordId 0). The day is nitteiId_ in day mode and
     * the top visible list day otherwise. It uses startActivity, not the launcher, so no toast
     * follows.
     */
    private void startInputEvent() {
        FragmentActivity activity = getActivity();
        if ( activity == null ) return;
        Intent intent = new Intent(activity, InputEventActivity.class);
        if (shownList_ == DAY_LIST) {
            intent.putExtra("nitteiId", nitteiId_);
        } else {
            intent.putExtra("nitteiId", listNitteiId_);
        }
        intent.putExtra("recordId", 0);
        startActivity(intent);
    }

    /**
     * Sets the day title from mst_nittei.kaisaibi for nitteiId_, treating null as an empty string,
     * and wires the day picker and mode buttons. It runs again whenever the day changes; each call
     * replaces the earlier listeners.
     */
    private void displayTitleBar() {
        FragmentActivity activity = getActivity();

        if ( activity == null ) return;

        View rootView = getView();
        if ( rootView == null ) return;

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(activity);
        SQLiteDatabase db = helper.getReadableDatabase();
        // The row is looked up by primary key, so the first row read is the only one.
        Cursor cursor = db.query("mst_nittei", new String[]{"kaisaibi"}, "pk_mst_nittei=?", new String[]{Integer.toString(nitteiId_)}, null, null, null);
        cursor.moveToNext();

        TextView tv1 = rootView.findViewById(R.id.TextView01);

        String title = "";
        if (cursor.getString(0) != null) {
            title = cursor.getString(0);
        }
        tv1.setText(Common.formatNitteiFilter( activity, title ));

        cursor.close();
        db.close();

        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows the day list from MstNittei with nitteiId_ preselected. The chosen value
                // becomes the new day through postNitteiPopupListClick.
                PopupList.showSingleChoiceTextList(
                        MstNittei.getKaisaibiArray(view.getContext()),
                        nitteiId_,
                        0,
                        view,
                        new PopupListOnItemClickListener() {
                            @Override
                            public void onItemClick(int id, int value) {
                                postNitteiPopupListClick(value);
                            }
                        }
                );

            }
        });

        LinearLayout LinearLayout01 = rootView.findViewById(R.id.LinearLayout01);
        LinearLayout LinearLayout02 = rootView.findViewById(R.id.LinearLayout02);

        TextView TextView01 = rootView.findViewById(R.id.TextView01);
        TextView TextView02 = rootView.findViewById(R.id.TextView02);

        ListView ListView01 = rootView.findViewById(R.id.ListView01);
        ListView ListView02 = rootView.findViewById(R.id.planList);
        TextView planEmpty = rootView.findViewById(R.id.planEmpty);

        FrameLayout NitteiTabsLayout = rootView.findViewById(R.id.nitteiTabs);

        final ImageView NitteiButton = rootView.findViewById(R.id.dayOrList01);
        final ImageView ScheduleButton = rootView.findViewById(R.id.dayOrList02);

        TextView02.setText(getString(ResourceConverter.convertId(R.string.ja_scheduleListTitle)));

        planEmpty.setText(getString(ResourceConverter.convertId(R.string.ja_noSchedule)));

        // The list button switches to ALL_LIST using the views found in this call. It shows plans_
        // as built by the last onShowScreen without reloading it.
        NitteiButton.setImageResource(R.drawable.wn_button_list_selector);
        NitteiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View rootView = getView();

                if ( rootView == null ) return;

                shownList_ = ALL_LIST;

                LinearLayout01.setVisibility(View.GONE);
                TextView01.setVisibility(View.GONE);
                LinearLayout02.setVisibility(View.VISIBLE);
                TextView02.setVisibility(View.VISIBLE);

                View NitteiSepalater = rootView.findViewById(R.id.nitteISeparator);
                NitteiSepalater.setVisibility(View.GONE);
                NitteiTabsLayout.setVisibility(View.GONE);

                ListView01.setVisibility(View.GONE);

                // The empty text is shown when plans_ has no rows; otherwise the adapter is
                // notified so the list matches plans_.
                if (plans_.size() > 0) {
                    ListView02.setVisibility(View.VISIBLE);
                    planEmpty.setVisibility(View.GONE);
                    planAdapater_.notifyDataSetChanged();

                } else {
                    ListView02.setVisibility(View.GONE);
                    planEmpty.setVisibility(View.VISIBLE);
                }
                NitteiButton.setImageResource(ResourceConverter.convertId(R.drawable.wn_button_list));
            }
        });

        // Pressed-state image swap like the add buttons; returning false lets the click listener
        // run.
        ScheduleButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    ScheduleButton.setImageResource(ResourceConverter.convertId(R.drawable.btn_schedule));
                } else {
                    ScheduleButton.setImageResource(ResourceConverter.convertId(R.drawable.btn_schedule_tap));
                }
                return false;
            }
        });

        // The schedule button switches back to DAY_LIST, rebinds the timetable for nitteiId_ and
        // scrolls the tabs to that day.
        ScheduleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                View rootView = getView();

                if ( rootView == null ) return;

                shownList_ = DAY_LIST;
                LinearLayout01.setVisibility(View.VISIBLE);
                TextView01.setVisibility(View.VISIBLE);
                LinearLayout02.setVisibility(View.GONE);
                TextView02.setVisibility(View.GONE);

                View NitteiSepalater = rootView.findViewById(R.id.nitteISeparator);
                NitteiSepalater.setVisibility(View.VISIBLE);
                NitteiTabsLayout.setVisibility(View.VISIBLE);

                ListView01.setVisibility(View.VISIBLE);
                ListView02.setVisibility(View.GONE);
                planEmpty.setVisibility(View.GONE);

                customAdapter_.notifyDataNitteiChanged(nitteiId_);

                ScheduleButton.setImageResource(ResourceConverter.convertId(R.drawable.btn_schedule));
                scrollNitteiTabs();
            }
        });
    }

    /**
     * The value from the popup is used directly as the day key. Steps must run in this order: the
     * title reads nitteiId_, loadData refills objects_ before the adapter is notified, then the
     * timetable scrolls to the top and the tabs follow.
     */
    private void postNitteiPopupListClick(int which) {
        nitteiId_ = which;
        displayTitleBar();
        loadData();
        customAdapter_.notifyDataNitteiChanged(nitteiId_);
        ListView ListView01 = getView().findViewById(R.id.ListView01);
        ListView01.setSelection(0);
        scrollNitteiTabs();
    }

    /**
     * Builds the day tabs once from MstNittei.getKaisaibiNaibuArray with nitteiId_ selected. When
     * the tabs already exist, it only scrolls to the current day.
     */
    private void displayNitteiTabs() {

        FragmentActivity activity = getActivity();
        if ( activity == null ) {
            return;
        }

        if ( mTHorizontalScrollView == null ) {
            return;
        }

        if (!mTHorizontalScrollView.hasViews()) {
            // 開催日開催内容のリスト取得
            SparseArrayCompat<CharSequence> kaisaibiList = MstNittei.getKaisaibiNaibuArray(activity);
            // 生成
            mTHorizontalScrollView.buildViews(kaisaibiList, nitteiId_, true);
            mTHorizontalScrollView.setOnClickEachViewListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 開催日クリック時に、IDを更新
                    nitteiId_ = v.getId();
                    // タイトルバーの開催日を更新
                    displayTitleBar();
                    // 日次イベントのリスト
                    loadData();
                    // リストデータを更新
                    customAdapter_.notifyDataNitteiChanged(nitteiId_);
                    // リストを上に移動する
                    ListView listView = getView().findViewById(R.id.ListView01);
                    listView.setSelection(0);
                }
            });
        } else {
            // Scrollを開催日ViewのIndexにして表示
            scrollNitteiTabs();
        }
    }

    /**
     * Marks the tab for nitteiId_ as selected and scrolls it into view; it does nothing until the
     * tab view exists.
     */
    private void scrollNitteiTabs() {

        if ( mTHorizontalScrollView == null) {
            return;
        }

        mTHorizontalScrollView.selectViewByKey(nitteiId_);
        mTHorizontalScrollView.scrollToChildViewOfKey(nitteiId_);
    }

    /**
     * Launching through the registered launcher sends the result to the callback from onCreate,
     * which shows the toast. Null intents are ignored.
     */
    private void startActivityByLaunchToast(Intent intent) {

        if ( intent == null ) return;

        if ( mToastResultLauncher != null ) {
            mToastResultLauncher.launch(intent);
        }
    }

    /**
     * Refills objects_ with the ids for nitteiId_, bucketed by start hour. It deletes stale
     * personal schedules the same way onShowScreen does and does not notify the adapter; callers
     * do that.
     */
    private void loadData() {

        FragmentActivity activity = getActivity();

        if ( activity == null ) return;

        objects_.clear();

        // Creates 19 empty buckets, one for each hour from 6 to 24 inclusive.
        for (int i = START_HOUR; i <= END_HOUR; i++) {

            ArrayList<Integer> idList = new ArrayList<Integer>();

            objects_.add(idList);
        }

        StdCalendar calendar = null;
        if ( PermissionUtils.checkCalendar(activity) ) {
            calendar = new StdCalendar(activity);
        }

        Cursor cursor01;
        MySQLiteOpenHelper helper01 = new MySQLiteOpenHelper(activity);
        SQLiteDatabase db01 = helper01.getWritableDatabase();

        // Same UNION as in onShowScreen but with six columns: id, start, end, venue key,
        // exhibitor, personal id. Only the id and start time are used here.
        String session_part_sql = "SELECT DISTINCT fk_trn_session, start_time, end_time, fk_mst_kaijo, 0, \"\""
                + " FROM trn_bookmark" +
                " INNER JOIN trn_endai ON fk_trn_endai=pk_trn_endai AND deleted=0" +
                " INNER JOIN vw_session ON fk_trn_session=pk_trn_session" +
                " WHERE fk_mst_nittei=?";

        String personal_part_sql = "SELECT pk_trn_personal_schedule, start_time, end_time, 999, fk_trn_exhibitor, personal_schedule_id"
                + " FROM trn_personal_schedule" +
                " WHERE fk_mst_nittei=? AND deleted=0" +
                " ORDER BY start_time, end_time, fk_mst_kaijo, fk_trn_exhibitor, personal_schedule_id, fk_trn_session";

        String sql = session_part_sql + " UNION " + personal_part_sql;

        cursor01 = db01.rawQuery(sql,
                new String[]{Integer.toString(nitteiId_), Integer.toString(nitteiId_)}
        );

        while (cursor01.moveToNext()) {
            int id = cursor01.getInt(0);
            String startTime = cursor01.getString(1);

            // A personal schedule without a matching calendar event is deleted and not placed in
            // any hour.
            if (id > MAX_RECORD_ID && !eventExist(calendar, db01, id)) {

                db01.delete("trn_personal_schedule",
                        "pk_trn_personal_schedule=?", new String[]{Integer.toString(id)});

                continue;
            }

            // The start time is parsed with pattern "H:mm": "9:30" and "09:30" both give hour 9,
            // which goes to bucket 9 - 6 = 3. If parsing fails, the stack trace is printed and cl
            // keeps the current time from Calendar.getInstance, so the current hour is used.
            DateFormat format = new SimpleDateFormat("H:mm");
            Calendar cl = Calendar.getInstance();
            try {
                cl.setTime(format.parse(startTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            int hour = cl.get(Calendar.HOUR_OF_DAY);

            objects_.get(hour - START_HOUR).add(Integer.valueOf(id));
        }

        cursor01.close();
        db01.close();
    }

    /**
     * 個人スケジュールに対応するカレンダーイベントが、同じタイトルと開始日時で存在するかを判定します。
     * @param id 個人スケジュールのID
     */
    public static boolean eventExist(StdCalendar calendar, SQLiteDatabase db, int id) {

        // With no calendar access, existence cannot be checked, so every personal schedule is
        // kept.
        if (null == calendar) {
            return true;
        }

        // 個人スケジュールの場合
        Cursor eventCursor = db.rawQuery("SELECT eventid, title, kaisaibi_naibu, start_time FROM trn_personal_schedule " +
                "INNER JOIN mst_nittei ON fk_mst_nittei=pk_mst_nittei " +
                "WHERE pk_trn_personal_schedule=? " +
                "AND deleted=0", new String[]{Integer.toString(id)});
        // The query selects one non-deleted personal schedule by primary key; its first row is
        // read.
        eventCursor.moveToNext();

        Long eventId = Long.parseLong(eventCursor.getString(0));
        String eventTitle = eventCursor.getString(1);
        // The stored start is the day's kaisaibi_naibu and the start_time column joined by a
        // space, parsed by Common.stringToCalendar.
        Calendar dtstart = Common.stringToCalendar(String.format("%s %s", eventCursor.getString(2), eventCursor.getString(3)));

        eventCursor.close();

        MyCalendarEvent event = new MyCalendarEvent();

        // カレンダーにイベントがあり、タイトルと開始日時が一致する場合
        if (calendar.get(eventId, event) > 0 &&
                eventTitle.equals(event.title_) && 0 == dtstart.compareTo(event.dtstart_)) {

            return true;
        }

        // A missing calendar event, a changed title or a moved start time all return false, and
        // callers delete the schedule row on that result.
        return false;
    }

    /**
     * Appends an alarm toggle icon for a session to the given row layout. Its on or off image
     * follows Alert.isAlerted for that id in the passed database. Touch and click handlers each
     * open and close their own database.
     */
    private void editAlarm(SQLiteDatabase db, LinearLayout layout, int id) {

        FragmentActivity activity = getActivity();

        ImageView imageView = new ImageView(activity);

        if (Alert.isAlerted(id, db)) {
            imageView.setImageResource(ResourceConverter.convertId(R.drawable.bm_alert_on));
        } else {
            imageView.setImageResource(ResourceConverter.convertId(R.drawable.bm_alert_off));
        }
        // The tap image variant is shown on ACTION_DOWN and the normal image otherwise, both
        // matching the current alert state. Returning false lets the click listener handle the
        // toggle.
        imageView.setOnTouchListener(new ImageView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView imageView = (ImageView) v;

                SQLiteDatabase writableDB;
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(v.getContext());
                writableDB = helper.getReadableDatabase();

                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    if (Alert.isAlerted(id, writableDB)) {
                        imageView.setImageResource(ResourceConverter.convertId(R.drawable.bm_alert_on));
                    } else {
                        imageView.setImageResource(ResourceConverter.convertId(R.drawable.bm_alert_off));
                    }
                } else {
                    if (Alert.isAlerted(id, writableDB)) {
                        imageView.setImageResource(ResourceConverter.convertId(R.drawable.bm_alert_on_tap));
                    } else {
                        imageView.setImageResource(ResourceConverter.convertId(R.drawable.bm_alert_off_tap));
                    }
                }

                writableDB.close();
                return false;
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ImageView imageView = (ImageView) v;

                SQLiteDatabase writableDB;
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(v.getContext());
                writableDB = helper.getReadableDatabase();

                Activity activity = getActivity();

                // An Alert is built with the system AlarmManager. The click cancels an existing
                // alert or sets a new one, then switches the icon to match.
                Alert alert = new Alert(activity, (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

                if (Alert.isAlerted(id, writableDB)) {
                    alert.cancelAlert(id, writableDB);
                    imageView.setImageResource(ResourceConverter.convertId(R.drawable.bm_alert_off));
                } else {
                    alert.setAlert(id, writableDB);
                    imageView.setImageResource(ResourceConverter.convertId(R.drawable.bm_alert_on));
                }
                writableDB.close();
            }
        });

        // The 40 size and 2 margin are passed through Common.pixelToDip and truncated to int, then
        // used as the icon's width, height and all four margins.
        float alertIcnSize = 40;
        float _scaleAlertIcnSize = Common.pixelToDip((int) alertIcnSize, activity);
        int dipAlertIcnSize = (int) _scaleAlertIcnSize;

        float _scaleMargin = Common.pixelToDip((int) 2, activity);
        int dipMargin = (int) _scaleMargin;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dipAlertIcnSize, dipAlertIcnSize);
        params.setMargins(dipMargin, dipMargin, dipMargin, dipMargin);
        // The icon is centered vertically so it lines up with the text column of taller rows.
        params.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(imageView, params);
    }
}
