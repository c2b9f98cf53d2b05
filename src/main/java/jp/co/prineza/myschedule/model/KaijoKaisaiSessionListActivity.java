/*
 * Shows the sessions held for one kaijo number, read from vw_session joined with mst_nittei in the
 * app's SQLite database, with two footer tabs: one for ongoing plus upcoming sessions and one for
 * past sessions. onCreate fixes a reference date and time (or restores them, the kaijo number and
 * the tab from saved state) and builds the header and footer. Each onStart rebuilds the rows
 * through showList and loadObjects, and onStop empties them again. loadObjects flattens the query
 * results into ListItem rows of four kinds, and CustomAdapter shows the matching section of one
 * shared row layout for each kind, opening SessionInfoActivity when a session is tapped.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.Kaijo;
import jp.co.prineza.myschedule.dbaccess.MstKaijo;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 会場の開催セッション一覧画面です。
 */
public class KaijoKaisaiSessionListActivity extends AppVerCheckBaseActivity {

    /**
     * Tab selector values held in nowShowing_; loadObjects and the footer treat any value other
     * than NOW_ON_SESSION as the past tab.
     */
    private static final int NOW_ON_SESSION = 0;
    private static final int PAST_SESSION = 1;

    /**
     * Bundle keys used by onSaveInstanceState and onCreate; restoring the saved date and time
     * keeps the split between ongoing, upcoming and past the same when the activity is recreated.
     */
    private static final String CC_KAIJONO = "kaijoNo";
    private static final String CC_NOWSHOWING = "nowShowing";
    private static final String CC_NOWDATE = "nowDate";
    private static final String CC_NOWTIME = "nowTime";

    private Integer nowShowing_ = NOW_ON_SESSION;
    private String kaijoNo_ = null;
    /**
     * Formatted as yyyyMMdd and HH:mm in onCreate and bound as text into the SQL comparisons
     * against kaisaibi_sort, start_time and end_time; both formats are fixed width, so string
     * order follows time order.
     */
    private String nowDate_;
    private String nowTime_;

    /**
     * The same list instance is given to customAdapter_, which ArrayAdapter keeps as its backing
     * list, so filling or clearing objects_ changes what the adapter shows.
     */
    private List<ListItem> objects_;
    private CustomAdapter customAdapter_;
    private ListView mListView = null;

    /**
     * Returns null when context is null; the number is stored as a string because onCreate reads
     * "kaijoNo" with getString.
     */
    public static Intent createIntent (Context context, int no) {
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, KaijoKaisaiSessionListActivity.class);
        intent.putExtra("kaijoNo", Integer.toString(no));

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kaijo_session_list_view);
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());

        // Only a fresh launch captures the current time; a recreated activity keeps the time it
        // first captured.
        if (savedInstanceState == null) {
            Date now = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            nowDate_ = dateFormat.format(now);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            nowTime_ = timeFormat.format(now);

            // Intentから値をとる。
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                kaijoNo_ = bundle.getString("kaijoNo");
                // getInt returns 0 when the key is absent, and createIntent never sets it, so the
                // ongoing tab is the default.
                nowShowing_ = bundle.getInt("nowShowing");
                if (nowShowing_ == NOW_ON_SESSION) {
                    nowShowing_ = NOW_ON_SESSION;
                }
            }
        } else {
            kaijoNo_ = savedInstanceState.getString(CC_KAIJONO);
            // The default keeps the ongoing tab if the saved state has no tab value.
            nowShowing_ = savedInstanceState.getInt(CC_NOWSHOWING, NOW_ON_SESSION);
            nowDate_ = savedInstanceState.getString(CC_NOWDATE);
            nowTime_ = savedInstanceState.getString(CC_NOWTIME);
        }

        // setHeader parses kaijoNo_, so the extras or the saved state must already be read;
        // setFooterTabButtons likewise depends on nowShowing_ already being set.
        setHeader();
        mListView = findViewById(R.id.contentList);
        setFooterTabButtons();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The list is rebuilt each time the screen becomes visible, so rows and bookmark marks are
        // reread after returning from another screen.
        showList();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with showList in onStart: rows are dropped while the screen is hidden and reloaded
        // when it is shown again.
        clearList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the adapter before the references are dropped.
        if (mListView != null) mListView.setAdapter(null);
        customAdapter_ = null;
        objects_ = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putString(CC_KAIJONO, kaijoNo_);
            outState.putInt(CC_NOWSHOWING, nowShowing_);
            outState.putString(CC_NOWDATE, nowDate_);
            outState.putString(CC_NOWTIME, nowTime_);
        }
    }

    /**
     * リストを表示する。
     */
    private void showList() {
        // The existing list is reused rather than replaced so that an existing adapter, which
        // holds this same list, sees the new rows when notified.
        if (objects_ == null) {
            objects_ = new ArrayList<ListItem>();
        } else {
            objects_.clear();
        }

        // load
        loadObjects();
        // The adapter is created only on the first fill; afterwards the refilled shared list needs
        // only notifyDataSetChanged.
        if (customAdapter_ == null) {
            customAdapter_ = new CustomAdapter(this, 0, objects_);
            if (mListView != null) {
                mListView.setAdapter(customAdapter_);
            }
        } else {
            customAdapter_.notifyDataSetChanged();
        }
    }

    /**
     * リストをクリアする。
     */
    private void clearList() {
        if (objects_ != null) {
            objects_.clear();
        }
        if (customAdapter_ != null) {
            // ArrayAdapter.clear empties the shared backing list and notifies the ListView.
            customAdapter_.clear();
        }
    }    
    
    /**
     * リストを生成する。
     */
    private void loadObjects() {
        // Opens a new readable database on every call; it is closed at the end of the method after
        // each cursor has been closed.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase database = helper.getReadableDatabase();

        // 現在開催中(nowOnSession)
        if (nowShowing_ == NOW_ON_SESSION) {

            // 今日のセッション
            List<ListItem> nowList = new ArrayList<ListItem>();
            String group = getResources().getString(ResourceConverter.convertId(R.string.ja_nowOnSession));
            ListItem item = new ListItem(null, group, null, ListItem.GROUP_HEADER);
            nowList.add(item);

            // 今日の開催中セッションリストを取得
            // selectStatement
            String sql = "SELECT pk_trn_session, start_time, end_time, session_name, kyosaisha_name "
                    + "FROM vw_session INNER JOIN mst_nittei "
                    + "ON fk_mst_nittei=pk_mst_nittei "
                    + "WHERE fk_mst_kaijo=CAST(? AS INTEGER) AND (kaisaibi_sort=? AND (start_time<=? AND ?<=end_time)) "
                    + "ORDER BY fk_mst_nittei, start_time";
            // Parameters bind to kaijo number, today's date, then the current time twice; both
            // bounds are inclusive, so with a current time of 10:30 a session from 10:00 to 10:30
            // still counts as ongoing.
            Cursor cursor = database.rawQuery(sql, new String[] { kaijoNo_, nowDate_, nowTime_, nowTime_ });
            while (cursor.moveToNext()) {

                // 0:pk_trn_session
                Integer sessionNo = cursor.getInt(0);
                // 1:start_time 2:end_time 3:session_name 4:kyosaisha_name
                String startDateTime = cursor.getString(1).replaceAll("^0", "");                	
                // Like the start time, only one leading zero is removed: "09:30" becomes "9:30",
                // "10:00" is unchanged and "00:15" becomes "0:15".
                String endDateTime = cursor.getString(2).replaceAll("^0", "");                	
                String title = cursor.getString(3);
                String organizerName = cursor.getString(4);
                // The displayed title is Common.toSessionNameWithKyosai's result for the session
                // name and kyosaisha_name.
                title = Common.toSessionNameWithKyosai(getResources(), title, organizerName);
                String time = startDateTime + "-" + endDateTime;

                // Rows found by this query are the only ones given the NOW_ON_DATA type.
                ListItem item2 = new ListItem(sessionNo, title, time, ListItem.NOW_ON_DATA);
                nowList.add(item2);
            }
            cursor.close();

            // findNoSession
            if (nowList.size() == 1) {
                // A list holding only its group header means the query found no rows; this
                // placeholder has a null session id, so isEnabled rejects it and getView maps its
                // marker title to a message.
                ListItem noResultItem = new ListItem(null,"NO_NOW_ON_SESSIONS",null,ListItem.DATA);
                nowList.add(noResultItem);
            }

            // 今後のセッション
            List<ListItem> futureList = new ArrayList<ListItem>();
            group = getResources().getString(ResourceConverter.convertId(R.string.ja_futureSession));
            item = new ListItem(null, group, null, ListItem.GROUP_HEADER);
            futureList.add(item);

            // 今日以降の開催リストを取得
            // selectStatement
            sql = "SELECT pk_trn_session, start_time, end_time, session_name, kaisaibi, kyosaisha_name "
                    + "FROM vw_session INNER JOIN mst_nittei "
                    + "ON fk_mst_nittei=pk_mst_nittei "
                    + "WHERE fk_mst_kaijo=CAST(? AS INTEGER) AND ((kaisaibi_sort=? AND start_time>?) OR kaisaibi_sort>?) "
                    + "ORDER BY fk_mst_nittei, start_time";
            // Remembers the previous row's kaisaibi so a HEADER row is inserted each time the date
            // changes; a date that reappears after a different one gets a second header, so
            // grouping depends on the ORDER BY.
            String prevTitle = null;
            // Upcoming means today with a start strictly after now, or any later kaisaibi_sort; at
            // 10:30 a session starting at 10:30 appears only in the ongoing section, while one
            // starting at 11:00 appears here.
            cursor = database.rawQuery(sql, new String[] { kaijoNo_, nowDate_, nowTime_, nowDate_ });
            while (cursor.moveToNext()) {

                // 0:pk_trn_session
                Integer sessionNo = cursor.getInt(0);
                // 1:start_time 2:end_time 3:session_name 5:kyosaisha_name
                String startDateTime = cursor.getString(1).replaceAll("^0", "");                	
                String endDateTime = cursor.getString(2).replaceAll("^0", "");                	
                String title = cursor.getString(3);
                // In this query kaisaibi is column 4, so kyosaisha_name moves to column 5, unlike
                // the ongoing query.
                String organizerName = cursor.getString(5);
                title = Common.toSessionNameWithKyosai(getResources(), title, organizerName);
                // 4:kaisaibi
                String date = cursor.getString(4);
                String time = startDateTime + "-" + endDateTime;
                // 日付が違ったらヘッドを追加する
                if (prevTitle == null || prevTitle.equals(date) == false) {
                    prevTitle = date;
                    // The header text is the raw kaisaibi value.
                    item = new ListItem(null, date, null, ListItem.HEADER);
                    futureList.add(item);
                }

                ListItem item2 = new ListItem(sessionNo, title, time, ListItem.DATA);
                futureList.add(item2);
            }
            cursor.close();

            // findNoSession
            if (futureList.size() == 1) {
                // Same empty-section placeholder as above, with the marker getView maps to the
                // no-upcoming-sessions message.
                ListItem noResultItem = new ListItem(null,"NO_FUTURE_SESSIONS",null,ListItem.DATA);
                futureList.add(noResultItem);
            }

            // リストを合成
            objects_.addAll(nowList);
            // Ongoing rows come first, then upcoming ones.
            objects_.addAll(futureList);
        } 
        // 過去のセッション(pastSession)
        else {

            // 過去のセッション
            List<ListItem> pastList = new ArrayList<ListItem>();
            String group = getResources().getString(ResourceConverter.convertId(R.string.ja_pastSession));
            ListItem item = new ListItem(null, group, null, ListItem.GROUP_HEADER);
            pastList.add(item);

            // 過去の開催リストを取得
            // selectStatement
            String sql = "SELECT pk_trn_session, start_time, end_time, session_name, kaisaibi, kyosaisha_name "
                    + "FROM vw_session INNER JOIN mst_nittei "
                    + "ON fk_mst_nittei=pk_mst_nittei "
                    + "WHERE fk_mst_kaijo=CAST(? AS INTEGER) AND ((kaisaibi_sort=? AND end_time<?) OR kaisaibi_sort<?) "
                    + "ORDER BY fk_mst_nittei, start_time";
            String prevTitle = null;
            // Past means today with an end strictly before now, or any earlier kaisaibi_sort; at
            // 10:30 a session ending at 10:30 is still ongoing, while one ending at 10:29 is past.
            Cursor cursor = database.rawQuery(sql, new String[] { kaijoNo_, nowDate_, nowTime_, nowDate_ });
            while (cursor.moveToNext()) {

                // 0:pk_trn_session
                Integer sessionNo = cursor.getInt(0);
                // 1:start_time 2:end_time 3:session_name 5:kyosaisha_name
                String startDateTime = cursor.getString(1).replaceAll("^0", "");                	
                String endDateTime = cursor.getString(2).replaceAll("^0", "");                	
                String title = cursor.getString(3);
                String organizerName = cursor.getString(5);
                title = Common.toSessionNameWithKyosai(getResources(), title, organizerName);
                // 4:kaisaibi
                String date = cursor.getString(4);
                String time = startDateTime + "-" + endDateTime;
                // 日付が違ったらヘッドを追加する
                if (prevTitle == null || prevTitle.equals(date) == false) {
                    prevTitle = date;
                    item = new ListItem(null, date, null, ListItem.HEADER);
                    pastList.add(item);
                }

                ListItem item2 = new ListItem(sessionNo, title, time, ListItem.DATA);
                pastList.add(item2);
            }
            cursor.close();

            // findNoSession
            if (pastList.size() == 1) {
                // Any placeholder title other than the two ongoing and upcoming markers falls
                // through in getView to the no-past-sessions message.
                ListItem noResultItem = new ListItem(null,"NO_PAST_SESSIONS",null,ListItem.DATA);
                pastList.add(noResultItem);
            }

            // リストを合成
            objects_.addAll(pastList);
        }
        database.close();
    }



    /**
     * ヘッダーを表示する。
     */
    private void setHeader() {
        View header = findViewById(R.id.header);
        // ヘッダー部分の背景色設定
        ResourceUtils.setTitleBarColor(this, header);
        ImageView leftIcon = findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, leftIcon);

        // 右アイコン
        final ImageView rightIcon = findViewById(R.id.headerrighticon);

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase database = null;
        try {
            database = helper.getReadableDatabase();
            // kaijoNo_ must hold a decimal integer string; Integer.parseInt throws
            // NumberFormatException for null or non-numeric text.
            String title = Kaijo.getKaijoName(database, Integer.parseInt(kaijoNo_));
            TextView t = findViewById(R.id.headertitle);
            t.setText(title);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            // The map icon's enabled state and image both follow MstKaijo.isExistKaijo for this
            // kaijo number.
            boolean canPinDrop = MstKaijo.isExistKaijo(database, Integer.valueOf(kaijoNo_));
            if (canPinDrop) {
                // マップアイコンを有効にする。
                rightIcon.setEnabled(true);
                rightIcon.setImageResource(ResourceConverter.convertId(R.drawable.wn_button_map_selector));
            } else {
                // マップアイコンを無効にする。
                rightIcon.setEnabled(false);
                rightIcon.setImageResource(ResourceConverter.convertId(R.drawable.wn_button_map_gray));
            }

            database.close();
        } finally {
            if (database != null) {
                helper.close();
            }
        }

        // 地図表示ボタンを押した後の処理
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KaijoKaisaiSessionListActivity.this, PinDropMapActivity.class);
                // The kaijo number goes to PinDropMapActivity as an Integer under "no", unlike the
                // string this activity receives.
                intent.putExtra("no", Integer.valueOf(kaijoNo_));
                startActivity(intent);
            }
        });
    }


    /**
     * フッタのボタンを作成する。
     */
    private void setFooterTabButtons() {
        View footer = findViewById(R.id.footer);
        // フッタ部分の背景色設定
        ResourceUtils.setTitleBarColor(this, footer);

        // フッタのタブボタンを作成
        final Button nowOnBtn = findViewById(R.id.nowOnBtn);
        final Button pastBtn = findViewById(R.id.pastBtn);

        // The ongoing tab is labelled with the future-session tab string because its content also
        // includes upcoming sessions.
        nowOnBtn.setText(getString(ResourceConverter.convertId(R.string.ja_futureSessionTab)));
        nowOnBtn.setClickable(nowShowing_ == NOW_ON_SESSION);
        nowOnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a switch only the inactive tab stays clickable, which prevents reloading
                // the tab already shown.
                nowOnBtn.setClickable(false);
                pastBtn.setClickable(true);
                switchTabFocusTo(R.id.nowOnBtn);
                nowShowing_ = NOW_ON_SESSION;

                clearList();
                // A new list and a new adapter replace the old ones here, unlike showList, which
                // refills the shared list in place.
                objects_ = new ArrayList<ListItem>();
                loadObjects();
                customAdapter_ = new CustomAdapter(
                        KaijoKaisaiSessionListActivity.this, 0, objects_);
                if (mListView != null) {
                    mListView.setAdapter(customAdapter_);
                }
            }
        });
        pastBtn.setText(getString(ResourceConverter.convertId(R.string.ja_pastSessionTab)));
        pastBtn.setClickable(nowShowing_ != NOW_ON_SESSION);
        pastBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the ongoing tab handler, with the clickable states and the tab value
                // swapped.
                nowOnBtn.setClickable(true);
                pastBtn.setClickable(false);
                switchTabFocusTo(R.id.pastBtn);
                nowShowing_ = PAST_SESSION;

                clearList();
                objects_ = new ArrayList<ListItem>();
                loadObjects();
                customAdapter_ = new CustomAdapter(
                        KaijoKaisaiSessionListActivity.this, 0, objects_);
                if (mListView != null) {
                    mListView.setAdapter(customAdapter_);
                }
            }
        });

        // タブのフォーカス結果を修正する
        int focusId = R.id.nowOnBtn;
        // Highlights the tab that matches nowShowing_, including a tab restored from saved state.
        if (nowShowing_ != NOW_ON_SESSION) {
            focusId = R.id.pastBtn;
        }
        switchTabFocusTo(focusId);
    }

    /**
     * 選択されたタブ、選択されていないタブの色を切り替える。
     * @param focusedId フォーカス対象のボタンID
     */
    private void switchTabFocusTo(int focusedId) {
        // Each listed button is highlighted when its id equals focusedId and un-highlighted
        // otherwise; an id not in this array leaves both tabs un-highlighted.
        int[] buttonIds = {
                R.id.pastBtn,
                R.id.nowOnBtn
        };
        for (int i=0 ; i<buttonIds.length ; ++i) {
            int id = buttonIds[i];
            Button b = findViewById(id);
            boolean value = (focusedId==id);
            MyResources.toggleTabButtonAttribute(this, b, value);
        }
    }

    /**
     * リストの行を表すクラス
     */
    private class ListItem {
        /**
         * Row kinds: GROUP_HEADER for section titles, HEADER for date rows, DATA for sessions and
         * empty-section placeholders, NOW_ON_DATA for ongoing sessions.
         */
        public static final int GROUP_HEADER = 0;
        public static final int HEADER = 1;
        public static final int DATA = 2;
        // 開催中は特別なデータ
        public static final int NOW_ON_DATA = 3;

        /**
         * Null for headers and placeholders; getView and isEnabled use a non-null id to recognise
         * a real session row.
         */
        private Integer sessionId_;
        private String title_;
        private String time_;
        private int type_;

        public ListItem(Integer sessionId, String title, String time, int type) {
            sessionId_ = sessionId;
            title_ = title;
            time_ = time;
            type_ = type;
        }

        public Integer getSessionId() {
            return sessionId_;
        }

        public boolean isGroupHeader() {
            return type_ == GROUP_HEADER;
        }

        public boolean isHeader() {
            return type_ == HEADER;
        }

        public boolean isNowOn() {
            return false;
        }

        public String getTitle() {
            return title_;
        }

        public String getTime() {
            return time_;
        }
    }


    /**
     * リストに表示するアダプタ
     */
    class CustomAdapter extends ArrayAdapter<ListItem> {
        private LayoutInflater inflater;
        /**
         * The session icon is decoded once per adapter and shared by all its rows; each tab switch
         * creates a new adapter and decodes it again.
         */
        private Bitmap bitmap_ = null;

        public CustomAdapter(Context context, int textViewResourceId, 
                List<ListItem> objects) {
            super(context, textViewResourceId, objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean isEnabled(int position) {
            ListItem item = getItem(position);
            if (item != null) {
                if (item.isGroupHeader()) {
                    return false;
                }
                if (item.isHeader()) {
                    return false;
                }
                if (item.getSessionId() != null) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem item = getItem(position);

            // ビューを受け取る
            View view = convertView;
            if (view == null) {
                // 受け取ったビューがnullなら新しくビューを生成
                view = inflater.inflate(R.layout.kaijo_session_list_row, null);
            }

            // Group headers show only the group section, with the title in the group text view.
            if (item.isGroupHeader()) {
                // 表示項目へのセット
                TextView textNo = view.findViewById(R.id.group);
                textNo.setText(item.getTitle());

                // レイアウトの表示非表示制御 type属性が0の場合は、head部のみを表示
                LinearLayout groupLayout = view.findViewById(R.id.groupLayout);
                LinearLayout dateLayout = view.findViewById(R.id.dateLayout);
                LinearLayout sessionLayout = view.findViewById(R.id.sessionLayout);
                TextView message = view.findViewById(R.id.message);
                groupLayout.setVisibility(View.VISIBLE);
                dateLayout.setVisibility(View.GONE);
                sessionLayout.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
            } else if (item.isHeader()) {
                // 表示項目へのセット
                TextView textNo = view.findViewById(R.id.date);
                // Date headers show only the date section, with the kaisaibi text.
                textNo.setText(item.getTitle());

                // レイアウトの表示非表示制御 type属性が1の場合は、日付部のみを表示
                LinearLayout groupLayout = view.findViewById(R.id.groupLayout);
                LinearLayout dateLayout = view.findViewById(R.id.dateLayout);
                LinearLayout sessionLayout = view.findViewById(R.id.sessionLayout);
                TextView message = view.findViewById(R.id.message);
                groupLayout.setVisibility(View.GONE);
                dateLayout.setVisibility(View.VISIBLE);
                sessionLayout.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
            } else {
                // セッションの場合
                LinearLayout sessionLayout = view.findViewById(R.id.sessionLayout);
                if ( item.getSessionId() != null ) {
                    // sessionLayout にセッションIDを保存
                    sessionLayout.setTag(item.getSessionId());

                    // sesssionLayoutのリスナを用意する
                    sessionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag is read back as text and parsed, then passed to
                            // SessionInfoActivity as a string under "text".
                            Integer no = Integer.valueOf(v.getTag().toString());

                            // セッション情報画面を開く
                            Intent intent = new Intent(KaijoKaisaiSessionListActivity.this, SessionInfoActivity.class);
                            // Intentにセッションidをセット
                            intent.putExtra("text", no.toString());
                            // 表示Activityを変更する
                            startActivity(intent);                            
                        }
                    });                    

                    // アイコンの設定
                    ImageView icon = view.findViewById(R.id.sessionIcon);
                    // Decoded lazily on the first session row this adapter draws.
                    if (bitmap_ == null) {
                        bitmap_ = BitmapFactory.decodeResource(getResources(), ResourceConverter.convertId(R.drawable.session));
                    }
                    icon.setImageBitmap(bitmap_);
                    Common.adjustIcon(getApplicationContext(), icon);

                    // 開催中リソースを表示するかしないかを制御する
                    LinearLayout ongoingLayout = view.findViewById(R.id.nowOnGoing);

                    if (item.isNowOn()) {
                        // 開催中の場合
                        ongoingLayout.setVisibility(View.VISIBLE);
                        ImageView nowOn = view.findViewById(R.id.nowOn);
                        nowOn.setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));

                        // 開催中の場合はブックマーク部分を消す
                        ImageView bookmarkButton = view.findViewById(R.id.bookmark);
                        bookmarkButton.setVisibility(View.GONE);

                        ImageView nowOnBookMark = view.findViewById(R.id.nowOnBookmarkIcon);
                    } else {
                        // 未開催か終了の場合
                        ongoingLayout.setVisibility(View.GONE);
                        ImageView bookmarkButton = view.findViewById(R.id.bookmark);
                    	
                        // 開催中用ブックマークアイコンを非表示
                        ImageView nowOnBookMark = view.findViewById(R.id.nowOnBookmarkIcon);
                        nowOnBookMark.setVisibility(View.GONE);
                    }

                    // 表示項目へのセット
                    TextView textNo = view.findViewById(R.id.time);
                    textNo.setText(item.getTime());
                    textNo.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

                    TextView textName = view.findViewById(R.id.session);
                    textName.setText(Common.toPlainText(item.getTitle()));
                    textName.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

                    // ブックマーク状態を取得
                    MySQLiteOpenHelper helper = new MySQLiteOpenHelper(getApplicationContext());
                    SQLiteDatabase database = helper.getReadableDatabase();
                    float scale = getApplicationContext().getResources().getDisplayMetrics().density;

                    ImageView bookmarkLogo;
                    bookmarkLogo = view.findViewById(R.id.bookmark);

                    // Bookmark.bookmarkStatus returns a number: 0 hides the mark, 1 shows the
                    // partial mark, and any other value shows the full mark.
                    int bookmarkNo = Bookmark.bookmarkStatus(item.getSessionId(), database);

                    switch (bookmarkNo) {
                        case 0:
                            // ブックマーク無し
                            bookmarkLogo.setVisibility(View.GONE);
                            break;
                        case 1:
                            // 一部をブックマーク
                            bookmarkLogo.setImageResource(R.drawable.bookmark_part);
                            bookmarkLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            bookmarkLogo.setVisibility(View.VISIBLE);
                            Common.adjustBookMarkIcon(getApplicationContext(),KaijoKaisaiSessionListActivity.this,bookmarkLogo);
                            break;
                        default:
                            // それ以外はブックマーク済み
                            bookmarkLogo.setImageResource(R.drawable.bookmark);
                            bookmarkLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            bookmarkLogo.setVisibility(View.VISIBLE);
                            Common.adjustBookMarkIcon(getApplicationContext(),KaijoKaisaiSessionListActivity.this,bookmarkLogo);
                            break;
                    }

                    // The database is closed once the bookmark status has been read.
                    database.close();

                    // レイアウトの表示非表示制御 セッションの場合は、項目部分のみを表示
                    LinearLayout groupLayout = view.findViewById(R.id.groupLayout);
                    LinearLayout dateLayout = view.findViewById(R.id.dateLayout);
                    TextView message = view.findViewById(R.id.message);
                    groupLayout.setVisibility(View.GONE);
                    dateLayout.setVisibility(View.GONE);
                    // Session rows show only the session section.
                    sessionLayout.setVisibility(View.VISIBLE);
                    message.setVisibility(View.GONE);                	
                } else {
                    // セッションIDが無い場合はメッセージを表示
                    TextView message = view.findViewById(R.id.message);
                    String text = item.getTitle();
                    CharSequence messageText;
                    // Compares the marker titles set by loadObjects; only these two markers are
                    // tested, and every other title gets the past message.
                    if ( text.equals("NO_NOW_ON_SESSIONS") ) {
                        messageText = getResources().getText(ResourceConverter.convertId(R.string.ja_noNowOnSessions));
                    } else if ( text.equals("NO_FUTURE_SESSIONS") ) {
                        messageText = getResources().getText(ResourceConverter.convertId(R.string.ja_noFutureSessions));
                    } else {
                        messageText = getResources().getText(ResourceConverter.convertId(R.string.ja_noPastSessions));
                    }
                    message.setText(messageText);

                    // レイアウトの表示非表示制御 メッセージ部分のみを表示
                    LinearLayout groupLayout = view.findViewById(R.id.groupLayout);
                    LinearLayout dateLayout = view.findViewById(R.id.dateLayout);
                    groupLayout.setVisibility(View.GONE);
                    dateLayout.setVisibility(View.GONE);
                    sessionLayout.setVisibility(View.GONE);
                    // Placeholder rows show only the message text.
                    message.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
    }

}
