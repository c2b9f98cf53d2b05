/*
 * Lists, grouped by schedule date, the sessions that carry one session attribute. Each date gets a
 * collapsible header with its session count, and at most one group is expanded at a time.
 * searchNitteiGroups loads the groups and searchSessions loads one date's sessions, both through
 * CmnSessionListItemAsync. Each result comes back to showList, which routes it by SearchCategory_
 * to the group builder or the session builder. ExpandGroupId_ indexes the expanded group and is
 * shared by the header click handler, getCurrentGroup with its helpers, and onRestart; font
 * changes are queued in Fonts_ and applied in batches by fontThread.
 */
package jp.co.prineza.myschedule.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import jp.co.prineza.myschedule.dbaccess.MstSessionAttributeName;
import jp.co.prineza.myschedule.dto.SessionListItemDto;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.MyProgressDialog;

/**
 * その他一覧画面のActivityです。
 *
 * セッション属性に該当するセッションを日程ごとに一覧表示します。
 *
 */
public class OtherList2Activity extends AppVerCheckBaseActivity implements
                FontCallbackInterface {

        /**
         * Extra key for the session attribute code; createIntent sets it for both list screens.
         */
        public final static String INTENT_KEY_SES_ATTR_NUM = "pkMstSesAttrNum";

        /**
         * Index of the expanded group among contentsLayout's children, which equals the group's
         * index in the loaded list; starts at 0.
         */
        private int ExpandGroupId_ = 0;
        /**
         * Inflated group roots in list order; fontThread resizes their kaniTitle text through
         * them.
         */
        private List<View> GroupViews_ = new ArrayList<View>();
        /**
         * Row views of the expanded group only; rebuilt on each showSessionList.
         */
        private List<View> SessionViews_ = new ArrayList<View>();
        private FontUtil FontUtil_ = null;
        /**
         * Combined index over GroupViews_ followed by SessionViews_ where the next fontThread
         * batch starts; reset to 0 when a pass ends.
         */
        private int ContentPosition_ = 0;
        /**
         * Pending font sizes: the head is the size being applied, and later entries wait for the
         * next pass.
         */
        private Queue<Integer> Fonts_ = new LinkedList<Integer>();
        private SessionItemsAdapter SAdapter_ = null; // セッション一覧Adapter
        private MyProgressDialog progressDialog_ = null; // ローディングダイアログ
        /**
         * Either "groups" or "sessions"; it tells showList which builder handles the next result.
         */
        private String SearchCategory_ = null;
        private int PkMstSesAttrNum_ = 0;

        /*
         * (非 Javadoc)
         *
         * @see android.app.Activity#onCreate(android.os.Bundle)
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                setContentView(R.layout.keisiki_other_list_view);
                ResourceConverter.setLanguageFromPreferences(this);

                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                        // Bundle.getInt gives 0 when the key is missing.
                        PkMstSesAttrNum_ = extras
                                        .getInt(OtherList2Activity.INTENT_KEY_SES_ATTR_NUM);
                }
                setHeader();
                setFooter();
                // The header and footer are built first; onResume needs FontUtil_, which setFooter
                // creates.
                searchNitteiGroups();
        }

        @Override
        protected void onStart() {
                super.onStart();

                // The my-list button is wired only when this event enables attribute bookmarks,
                // and otherwise setFooter has hidden it. The state and listener are set again on
                // every start.
                if (EventUtils.isKeisikiAndSessionAttributeBookmark(this)) {

                        View mMyListBtn = findViewById(R.id.mylistbutton);
                        int state = BookmarkOther.isBookmarked(
                                        BookmarkOther.TYPE_RELATED_INFO,
                                        PkMstSesAttrNum_, this) ? MyResources.MYLIST_BUTTON_ON : MyResources.MYLIST_BUTTON_OFF;
                        MyResources.setMyListViewImageText(this, mMyListBtn, state);

                        mMyListBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        updateBookmark(v);
                                }
                        });
                }
        }

        /**
         * Picks the image and toast from the state read before updateBookmark runs. Any exception
         * from these steps is swallowed, and the helper is closed only if the database was opened.
         */
        private void updateBookmark(View view) {
                MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
                SQLiteDatabase db = null;
                try {
                        db = helper.getReadableDatabase();

                        if (BookmarkOther.isBookmarked(
                                        BookmarkOther.TYPE_RELATED_INFO, PkMstSesAttrNum_, db)) {
                                MyResources.setMyListViewImageText(this, view, MyResources.MYLIST_BUTTON_OFF);
                                MyResources.showRegDelToast(this, false);
                        } else {
                                MyResources.setMyListViewImageText(this, view, MyResources.MYLIST_BUTTON_ON);
                                MyResources.showRegDelToast(this, true);
                        }

                        BookmarkOther.updateBookmark(BookmarkOther.TYPE_RELATED_INFO,
                                        PkMstSesAttrNum_, db);
                        Common.setRefreshForBookmark(this);
                } catch (Exception e) {
                        // 失敗時は何もしない
                } finally {
                        if (db != null) {
                                helper.close();
                        }
                }
        }

        @Override
        protected void onResume() {
                super.onResume();
                // Runs after onCreate, so FontUtil_ from setFooter exists.
                FontUtil_.setFontSize(0);
        }

        @Override
        protected void onPause() {
                super.onPause();
        }

        @Override
        protected void onRestart() {
                super.onRestart();

                // getCurrentGroup is null before groups exist or when the index lies beyond the
                // layout's children. Status is refreshed only when the expanded group shows rows.
                if (getCurrentGroup() != null && getCurrentList().getChildCount() > 0) {
                        KeisikiListActivity.updateKaisaiStatus(this, SessionViews_,
                                        SAdapter_);
                }
        }

        @Override
        protected void onDestroy() {
                if (null != SAdapter_) {
                        SAdapter_ = null;
                }
                super.onDestroy();
        }

        /**
         * 指定されたセッション属性に対して、画面遷移を行うインテントを作成します。
         *
         * @param context
         *            アプリケーションの情報を取得するためのcontextを指定します。
         * @param pkMstSessAttrNum
         *            セッション属性のコードを指定します。
         * @return 該当するセッションへ遷移するためのインテント
         */
        public static Intent createIntent(Context context, int pkMstSessAttrNum) {
                // Returns null for a null context.
                Intent intent = null;
                if (context == null)
                        return intent;

                // Paper events get the flat list and other events get this grouped screen. Both
                // read the code from the same extra.
                if (EventUtils.isPaperEvent(context)) {
                        intent = new Intent(context, OtherFlatListActivity.class);
                }
                else {
                        intent = new Intent(context, OtherList2Activity.class);
                }

                if (intent != null)
                        intent.putExtra(OtherList2Activity.INTENT_KEY_SES_ATTR_NUM,
                                        pkMstSessAttrNum);
                return intent;
        }

        @Override
        public void doToModifyFont() {
                // Queues the current size. A pass is started only when the queue was empty,
                // because a running pass keeps reposting itself until the queue drains; two quick
                // changes therefore run as two passes in order.
                Fonts_.offer(MyFontSize.getFontSize(this));
                if (1 == Fonts_.size())
                        modifyFont();
        }

        private void modifyFont() {
                // Posts to the main looper after 10 ms, so each batch runs as its own message on
                // the UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(fontThread, 10);
        }

        /**
         * Walks every group view, then every session row, on one combined index, applying the head
         * font size. After more than 10 views (that is, 11) it leaves ContentPosition_ at the
         * current index and reposts, so that view is set again at the start of the next batch.
         * With 30 views the batches cover 0–10, 10–20 and 20–29; then the position resets, the
         * size is dequeued, and a new pass starts if another size is waiting.
         */
        private Runnable fontThread = new Runnable() {
                @Override
                public void run() {
                        // peek, not poll: the size stays at the head across batches, so every
                        // batch of one pass uses it.
                        int fontSize = Fonts_.peek();
                        int nCount = 0;
                        int iCount1 = GroupViews_.size();
                        int iCount2 = iCount1 + SessionViews_.size();
                        for (int iCount = ContentPosition_; iCount < iCount2; ++iCount) {
                                ContentPosition_ = iCount;
                                TextView tv;
                                View v;
                                if (iCount < iCount1) {
                                        v = GroupViews_.get(iCount);
                                        if (null != v) {
                                                tv = (TextView) v.findViewById(R.id.kaniTitle);
                                                tv.setTextSize(fontSize);
                                                ++nCount;
                                        }
                                } else {
                                        v = SessionViews_.get(iCount - iCount1);
                                        if (null != v) {
                                                tv = (TextView) v.findViewById(R.id.time);
                                                tv.setTextSize(fontSize);
                                                tv = (TextView) v.findViewById(R.id.title);
                                                tv.setTextSize(fontSize);
                                                tv = (TextView) v.findViewById(R.id.kaijo);
                                                tv.setTextSize(fontSize);
                                                ++nCount;
                                        }
                                }
                                if (10 < nCount) {
                                        modifyFont();
                                        return;
                                }
                        }
                        // The pass is complete: the position resets, the finished size leaves the
                        // queue, and the next queued size, if any, starts a fresh pass.
                        ContentPosition_ = 0;
                        Fonts_.poll();
                        if (0 < Fonts_.size())
                                modifyFont();
                }
        };

        private void setHeader() {
                // タイトルバーの色変更
                ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
                ImageView homebtn = (ImageView) findViewById(R.id.headerlefticon);
                MyResources.setHomeIconClick(this, homebtn);

                TextView titleText = (TextView) findViewById(R.id.headertitle);
                // The title is the display name looked up for the attribute code.
                titleText.setText(MstSessionAttributeName.getName(this,
                                PkMstSesAttrNum_));

                ImageView header_right = (ImageView) findViewById(R.id.headerrighticon);
                header_right.setVisibility(View.INVISIBLE);
        }

        private void setFooter() {
                // タイトルバーの色変更
                ResourceUtils.setTitleBarColor(this, findViewById(R.id.footer));
                FontUtil_ = new FontUtil(this, (ImageView) findViewById(R.id.small),
                                (ImageView) findViewById(R.id.large));

                MyResources.adjustMylistButtonByScreen(this,
                                (ImageView) findViewById(R.id.mylistdummy1),
                                (ImageView) findViewById(R.id.mylistdummy2));

                // The button is made invisible rather than removed, so the footer keeps its layout
                // space.
                if (EventUtils.isKeisikiAndSessionAttributeBookmark(this) == false) {
                        View mMyListBtn = findViewById(R.id.mylistbutton);
                        if (mMyListBtn != null) {
                                mMyListBtn.setVisibility(View.INVISIBLE);
                        }
                }
        }

        public void showList(List<SessionListItemDto> list) {
                // SearchCategory_ must already be set when a result arrives; the search methods
                // assign it when they start a load.
                if (SearchCategory_.equals("groups")) {
                        showNitteiGroupsList(list);
                } else if (SearchCategory_.equals("sessions")) {
                        showSessionList(list);
                }
        }

        private void showNitteiGroupsList(final List<SessionListItemDto> list) {
                // Rebuilds every group from scratch, dropping the previous views and references.
                GroupViews_.clear();
                LinearLayout LContent = (LinearLayout) findViewById(R.id.contentsLayout);
                LContent.removeAllViews();

                final Bitmap bitmap1 = MyResources.getArrowBitmap1(this); // 閉じる時
                final Bitmap bitmap2 = MyResources.getArrowBitmap2(this); // 開く時
                int fontSize = MyFontSize.getFontSize(this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view;
                int iCount = list.size();
                for (int loop = 0; loop < iCount; ++loop) {
                        view = inflater.inflate(R.layout.kani_search, null);
                        LinearLayout header = (LinearLayout) view
                                        .findViewById(R.id.kaniHeader); // 開閉ヘッダー
                        // The tag is the group's index; the click handler reads it to set
                        // ExpandGroupId_ and to pick the list item.
                        header.setTag(loop);

                        ImageView imageView = (ImageView) view.findViewById(R.id.kaniArrow); // 開閉マーク
                        imageView.setImageBitmap(bitmap1);
                        TextView tv = (TextView) view.findViewById(R.id.kaniTitle); // 日程ヘッダー
                        SessionListItemDto item = list.get(loop);
                        String strCount = Integer.toString(item.getCount());
                        tv.setText(item.getTitle() + Common.addBothParenthesis(strCount));
                        tv.setTextSize(fontSize);
                        // Single line with a trailing ellipsis, so a long title plus count does
                        // not wrap the header.
                        tv.setSingleLine();
                        tv.setEllipsize(TextUtils.TruncateAt.END);

                        // A click first resets the arrow of the currently expanded group, then
                        // either collapses it or loads this group. For example, with group 2 open,
                        // tapping group 4 removes group 2's rows and closes its arrow, sets
                        // ExpandGroupId_ to 4 and loads group 4's sessions by its key.
                        header.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View ev) {
                                        LinearLayout l = (LinearLayout) ev;
                                        // The arrow must be the header's first child; clearArrows
                                        // relies on the same layout.
                                        ImageView arrow = (ImageView) l.getChildAt(0);

                                        clearArrows();

                                        int nGroupId = ((Integer) ev.getTag()).intValue();
                                        // A tap on the open group while it shows rows collapses
                                        // it. A tap on that group after it has collapsed loads it
                                        // again.
                                        if (ExpandGroupId_ == nGroupId
                                                        && 0 < getCurrentList().getChildCount()) {
                                                removeCurrentList();
                                        } else {
                                                removeCurrentList();
                                                arrow.setImageBitmap(bitmap2);
                                                ExpandGroupId_ = ((Integer) ev.getTag())
                                                                .intValue();
                                                SessionListItemDto i = list.get(ExpandGroupId_);
                                                searchSessions(i.getKey());
                                        }
                                }
                        });
                        // Only the kaniGroup sub-view enters the layout, one per item, so the
                        // layout child index equals the list index. GroupViews_ keeps the inflated
                        // root for font lookups.
                        LContent.addView((LinearLayout) view.findViewById(R.id.kaniGroup));
                        GroupViews_.add(view);
                }
        }

        /**
         * getChildAt returns null when ExpandGroupId_ has no child, for example before groups
         * load.
         */
        private LinearLayout getCurrentGroup() {
                LinearLayout LContent = (LinearLayout) findViewById(R.id.contentsLayout);
                return (LinearLayout) LContent.getChildAt(ExpandGroupId_);
        }

        /**
         * In a group layout, child 0 is the header and child 1 is the session row container.
         */
        private LinearLayout getCurrentHeader() {
                LinearLayout LGroup = getCurrentGroup();
                return (LinearLayout) LGroup.getChildAt(0);
        }

        private LinearLayout getCurrentList() {
                LinearLayout LGroup = getCurrentGroup();
                return (LinearLayout) LGroup.getChildAt(1);
        }

        private void removeCurrentList() {
                // Removes only the rows; the header stays.
                getCurrentList().removeAllViews();
        }

        /**
         * Resets only the expanded group's arrow, the only one this screen marks as open.
         */
        private void clearArrows() {
                LinearLayout header = getCurrentHeader();
                ImageView im = (ImageView) header.getChildAt(0);
                im.setImageBitmap(MyResources.getArrowBitmap1(this));
        }

        private void showSessionList(final List<SessionListItemDto> list) {
                // Rows go into whichever group ExpandGroupId_ names when the result arrives.
                LinearLayout contents = getCurrentList();
                SessionViews_.clear();
                // A new adapter on each load; a row click opens session info for the row key when
                // an intent is available.
                SAdapter_ = new SessionItemsAdapter(this, list) {
                        @Override
                        protected void OnListItemClicked(String key) {
                                Intent intent = SessionInfoActivity.createIntent(
                                                getContext(), key);
                                if (intent != null) {
                                        OtherList2Activity.this.startActivity(intent);
                                }
                        }
                };
                View view;
                int iCount = list.size();
                for (int loop = 0; loop < iCount; ++loop) {
                        // Rows are built straight from getView with no recycled view and are added
                        // to a LinearLayout, so every row stays in memory.
                        view = SAdapter_.getView(loop, null, contents);
                        contents.addView(view);
                        SessionViews_.add(view);
                }

        }

        /**
         * No progress dialog is shown for the group load; SearchCategory_ is set right after the
         * load is started.
         */
        private void searchNitteiGroups() {
                CmnSessionListItemAsync async;
                async = new CmnSessionListItemAsync(
                                new CmnSessionListItemAsync.OnLoadFinishListener() {
                                        @Override
                                        public void onLoadFinish(
                                                        List<SessionListItemDto> sessionListItemDtoList) {
                                                showList(sessionListItemDtoList);
                                        }
                                });

                // 非同期処理はマルチスレッドに対応
                MyScheduleApplication application = (MyScheduleApplication) getApplication();
                async.loadSessionList(this, "groups", getGroupSql(), null,
                                application.executor, application.mainHandler);
                SearchCategory_ = "groups";
        }

        private void searchSessions(String key) {
                CmnSessionListItemAsync async;
                async = new CmnSessionListItemAsync(
                                new CmnSessionListItemAsync.OnLoadFinishListener() {
                                        @Override
                                        public void onLoadFinish(
                                                        List<SessionListItemDto> sessionListItemDtoList) {
                                                dismissProgressDialog();
                                                showList(sessionListItemDtoList);
                                        }
                                });

                // 非同期処理はマルチスレッドに対応
                MyScheduleApplication application = (MyScheduleApplication) getApplication();
                // The dialog is shown and the category switched only when loadSessionList returns
                // 0. The callback dismisses the dialog before routing the result. The key is the
                // group's key, passed with the SQL whose ? limits rows to one schedule date.
                if (async.loadSessionList(this, "sessions", getSessionSql(), key,
                                application.executor, application.mainHandler) == 0) {
                        showProgressDialog();
                        SearchCategory_ = "sessions";
                }
        }

        /**
         * 進捗ダイアログを表示します。
         *
         * 検索時に使用します。 ダイアログが表示されていない場合のみ動作します。
         *
         */
        private void showProgressDialog() {
                // Does nothing while a dialog is already showing, so overlapping loads share one
                // dialog.
                if (null != progressDialog_) {
                        if (progressDialog_.isShowing()) {
                                // 表示中なので何もしない
                                return;
                        }
                }

                progressDialog_ = new MyProgressDialog(this);
                progressDialog_.setTitle(getString(ResourceConverter
                                .convertId(R.string.ja_searchingTitle)));
                progressDialog_.setMessage(getString(ResourceConverter
                                .convertId(R.string.ja_searchingDetail)));
                progressDialog_.setCancelable(false);
                progressDialog_.setIndeterminate(false);
                progressDialog_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog_.show();
        }

        /**
         * 進捗ダイアログを非表示します。
         *
         * 検索時に使用します。 ダイアログが非表示でも問題ありません。
         *
         */
        private void dismissProgressDialog() {
                // The reference is cleared only when the dialog was showing; otherwise it is kept
                // until the next showProgressDialog replaces it.
                if (null != progressDialog_) {
                        if (progressDialog_.isShowing()) {
                                progressDialog_.dismiss();
                                progressDialog_ = null;
                        }
                }
        }

        /**
         * Decimal text of the attribute code, concatenated into both queries.
         */
        private String getPkMstSessAttrNum() {
                return Integer.toString(PkMstSesAttrNum_);
        }

        /**
         * 日程情報のグルーピングを行うSQL文を返します。
         *
         * @return SQL文
         */
        private String getGroupSql() {
                // Per schedule date, returns its key, its date label and the count of distinct
                // sessions with the attribute, so a session tagged twice counts once. The inner
                // joins drop dates with no such session, and rows are ordered by date key.
                return "SELECT fk_mst_nittei, mn.kaisaibi," + "COUNT(DISTINCT trn_session.pk_trn_session) "
                                + " FROM trn_session "
                                + "INNER JOIN mst_nittei AS mn ON " + "trn_session."
                                + "fk_mst_nittei=mn.pk_mst_nittei "
                                + "INNER JOIN trn_session_attribute ON "
                                +

                                // 主キーID
                                "trn_session." + "pk_trn_session="
                                + "trn_session_attribute.fk_trn_session AND "
                                +

                                // セッション属性コード
                                "fk_mst_session_attribute_name="
                                + getPkMstSessAttrNum()

                                + " GROUP BY mn.pk_mst_nittei, mn.kaisaibi"
                                + " ORDER BY mn.pk_mst_nittei";
        }

        /**
         * 指定日程のセッション一覧を取得するSQL文を返します。
         *
         * @return SQL文
         */
        private String getSessionSql() {
                // Same join as the flat list plus fk_mst_nittei, limited by the ? to one date and
                // ordered by start time, then hall.
                return "SELECT vs.pk_trn_session, vs.session_name, mk.kaijo_name, vs.start_time, vs.end_time, mn.kaisaibi_naibu, vs.kyosaisha_name, fk_mst_nittei"
                                + " FROM vw_session vs, mst_kaijo mk, mst_nittei mn,"
                                + "(SELECT DISTINCT fk_trn_session FROM trn_session_attribute WHERE fk_mst_session_attribute_name="
                                + getPkMstSessAttrNum()
                                + ") AS tsa"
                                + " WHERE vs.fk_mst_kaijo = mk.pk_mst_kaijo"
                                + " AND vs.fk_mst_nittei = mn.pk_mst_nittei"
                                + " AND vs.fk_mst_nittei =?"
                                + " AND vs.pk_trn_session = tsa.fk_trn_session"
                                + " ORDER BY vs.start_time, mk.pk_mst_kaijo";
        }
}
