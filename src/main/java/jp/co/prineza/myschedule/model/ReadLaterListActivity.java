/*
 * Shows the abstracts the user marked "read later", refreshed on every onStart. searchEndai asks
 * ReadStatus for a count and then either builds rows with getEndaiList and hands them to
 * showEndaiList, or shows an empty message in a WebView through showEmpty. getEndaiList flattens a
 * joined SQLite query into ListItem rows, inserting a date separator row whenever the schedule day
 * changes (except for paper events) and merging repeated rows of one abstract into a single item.
 * EndaiListAdapter draws the two row kinds and opens a password check when a row is tapped. The
 * scroll position saved in onSaveInstanceState is applied only when the adapter is first created,
 * and font changes arrive through doToModifyFont.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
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

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.MyCompatUtils;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * あとで読む機能で登録した演題一覧画面
 */
public class ReadLaterListActivity extends AppVerCheckBaseActivity implements FontCallbackInterface {
    /**
     * コンテキスト
     */
    private Context Context_ = null;

    /**
     * Built in onCreate from the small and large font icons; onStart uses it, so it must exist
     * before the first onStart.
     */
    private FontUtil FontUtil_ = null;
    /**
     * 演題リスト
     */
    private ListView ListView_ = null;

    /**
     * リストビューアダプター
     */
    private EndaiListAdapter EndaiListAdapter_ = null;

    /**
     * 空文字
     */
    private final String NONE = "";

    /**
     * savedInstanceStateのkey
     */
    private final String CC_KEY_VISIBLE_POS = "visiblePos";
    /**
     * Keys for the two scroll values written in onSaveInstanceState and read back in onCreate.
     */
    private final String CC_KEY_CHILDTOP_POS = "childTopPos";
    /**
     * Restored scroll state: index of the first visible row and the pixel offset of its top edge.
     * Both stay 0 when nothing was saved, and showEndaiList treats 0,0 as "nothing to restore".
     */
    private int VisiblePosition_ = 0, ChildTopPosition_ = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_status_endai_list_view);

        // The application context is used for the read-later count in searchEndai and the
        // empty-message WebView in showEmpty.
        Context_ = getApplicationContext();

        // 多言語切り替え
        ResourceConverter.setLanguageFromPreferences(Context_);

        // 子画面で保持されている情報を復帰する
        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 for a missing key, so a bundle without these entries leaves
            // the list at the top.
            VisiblePosition_ = savedInstanceState.getInt(CC_KEY_VISIBLE_POS);
            ChildTopPosition_ = savedInstanceState.getInt(CC_KEY_CHILDTOP_POS);
        }

        // ヘッダーを設定する
        String title = getString(ResourceConverter.convertId(R.string.ja_readLaterTitle));
        setHeader(this, title);

        // タイトルバーのデザイン変更
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.bottomArea));

        // The icon views come from the layout, so this must run after setContentView.
        FontUtil_ = new FontUtil(this,(ImageView)findViewById(R.id.small),(ImageView)findViewById(R.id.large));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is rebuilt on every start, so returning from the detail screen shows the
        // current read-later state.
        FontUtil_.setFontSize(0);
        // 検索
        searchEndai();
    }

    @Override
    protected void onDestroy() {
        // The adapter is detached and both references are dropped, so no further row binding
        // happens after destruction.
        if (ListView_ != null) {
            // リストビューのアダプタからアイテムを削除する
            ListView_.setAdapter(null);
            EndaiListAdapter_ = null;
            ListView_ = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (ListView_ != null) {
            // リスト最上部の位置を保持
            outState.putInt(CC_KEY_VISIBLE_POS, ListView_.getFirstVisiblePosition());
            // The top of the first child is negative when that row is partly scrolled off, which
            // lets setSelectionFromTop put it back at the same partial position.
            outState.putInt(CC_KEY_CHILDTOP_POS, ListView_.getChildAt(0).getTop());
        }
    }

    //=========基底クラスの抽象メソッド===========================================

    /**
     * この画面起動のIntentを生成します。
     *
     * @param context：呼び出し元画面
     * @return Intent
     */
    public static Intent createIntent(Context context) {
        // Callers get null for a null context and must check before calling startActivity.
        if (context == null) {
            return null;
        }
        return new Intent(context, ReadLaterListActivity.class);
    }

    //=========ヘルパーメソッド===================================================

    /**
     * ヘッダーを設定します。
     *
     * @param activity: アクティビティ
     * @param title:    タイトル文字列
     */
    private void setHeader(Activity activity, String title) {
        // タイトルバーのデザイン変更
        ResourceUtils.setTitleBarColor(activity, findViewById(R.id.header));

        // 戻るアイコンのクリック設定
        ImageView iv = (ImageView) findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(activity, iv);

        // タイトルを設定する
        TextView tv = (TextView) findViewById(R.id.headertitle);
        tv.setText(title);

        // 右側のアイコンを非表示にする
        findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
    }

    /**
     * 演題リストの表示
     */
    private void showEndaiList(List<ListItem> ListItem) {
        // リストビューを有効にする
        ListView listView = (ListView) findViewById(R.id.endaiList);
        // showEndaiList and showEmpty toggle the same three views in opposite directions, so
        // whichever runs last decides what is visible.
        listView.setVisibility(View.VISIBLE);

        // WebViewを無効にする
        WebView emptyWebView = (WebView) findViewById(R.id.emptywebview);
        emptyWebView.setVisibility(View.GONE);

        LinearLayout bottomArea = (LinearLayout)findViewById(R.id.bottomArea);
        bottomArea.setVisibility(View.VISIBLE);

        // リストの内容を設定する
        if (EndaiListAdapter_ == null || ListView_ == null) {
            // 演題リストアダプターの生成
            EndaiListAdapter_ = new EndaiListAdapter(ReadLaterListActivity.this, ListItem, EventUtils.isPaperEvent(this)); // リストビュー生成
            // First call: the adapter is created around the fetched list, and the saved scroll
            // position is applied only on this path.
            ListView_ = (ListView) findViewById(R.id.endaiList); // リストビュー設定
            ListView_.setAdapter(EndaiListAdapter_);
            // 前回呼び出し時の状態の復帰
            if (VisiblePosition_ != 0 || ChildTopPosition_ != 0) {
                // The saved first row is marked checked and placed at its saved offset, for
                // example row 12 with a top of -40 px.
                ListView_.setItemChecked(VisiblePosition_, true);
                ListView_.setSelectionFromTop(VisiblePosition_, ChildTopPosition_);
            }
        } else {
            // アダプタのクリア
            EndaiListAdapter_.clear();
            // アダプタに設定
            for(ListItem ls : ListItem) {
                // Later calls (such as a later onStart) keep the existing adapter and replace its
                // rows in place, so the list view and its scroll position stay the same.
                EndaiListAdapter_.add(ls);
            }
            // アダプタの更新通知
            EndaiListAdapter_.notifyDataSetChanged();

            // リストビュー再描画
            ListView_.invalidate();
        }

    }

    /**
     * 該当データ無しの表示
     */
    private void showEmpty() {
        // リストビューを無効にする
        ListView listView = (ListView) findViewById(R.id.endaiList);
        // With no data the list and the bottom font bar are hidden and the WebView message takes
        // their place.
        listView.setVisibility(View.GONE);

        LinearLayout bottomArea = (LinearLayout)findViewById(R.id.bottomArea);
        bottomArea.setVisibility(View.GONE);

        // WebViewを有効にする
        WebView wv = (WebView) findViewById(R.id.emptywebview);
        wv.setVisibility(View.VISIBLE);

        MyCompatUtils.setWebViewVerticalScrollbarOverlay(wv);
        MyCompatUtils.setWebviewForceDark(wv, this);

        // JavaScript and file access are turned on for the loaded message content.
        wv.setVerticalScrollBarEnabled(false);
        // リンクなどをタッチ可能にする
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setAllowFileAccess(true);

        wv.setOnTouchListener(new View.OnTouchListener() {
            // リンクなどをタッチ可能にする
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true only for ACTION_MOVE consumes drags, so the message does not
                // scroll, while down and up events still reach the WebView and links stay
                // tappable.
                return event.getAction() == MotionEvent.ACTION_MOVE; // Drag Only
            }
        });
        // WebViewでメッセージを表示する
        MyResources.loadEmptyMessageToWebView(Context_, MyResources.EMPTY_READLATER, wv);
    }

    /**
     * あとで読む演題があれば一覧を、無ければ空メッセージを表示する
     */
    private void searchEndai() {
        // 存在チェック
        if (ReadStatus.getReadLaterCount(Context_) != 0) {
            // The count check and the list query are separate reads; if the query fails,
            // getEndaiList returns the rows read so far, which may be none.
            showEndaiList(getEndaiList());
        } else {
            showEmpty();
        }
    }

    // DB


    private List<ListItem> getEndaiList() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<ListItem> listItems = new ArrayList<>();
        ArrayList<String> choshaName = null;
        ArrayList<String> shozokuName = null;

        // SQLiteOpenHelperのインスタンス
        MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(
                getApplicationContext());

        try {
            // データベースオブジェクト取得
            db = mySQLiteOpenHelper.getReadableDatabase();

            // Result columns by index: 0 abstract PK, 1 abstract name, 2 author name, 3
            // affiliation list, 4 post, 5 abstract number, 6 start time, 7 end time, 8 venue name,
            // 9 day key, 10 date text. The author join keeps only display_order 1 unless
            // kyodo_clear is 1, in which case every author row joins and the abstract appears once
            // per author. Ordering by day, time, venue and then PK keeps these repeated rows next
            // to each other, which the merge loop below depends on.
            String sql = "SELECT te.pk_trn_endai"
                    + ", te.endai_name"
                    + ", tc.chosha_name"
                    + ", tc.shozoku_list"
                    + ",tc.post"
                    + ",te.endai_number" + ","
                    + "vs.start_time" + ","
                    + "vs.end_time" + ","
                    + "mk.kaijo_name" + ","
                    + "vs.fk_mst_nittei" + ","
                    + " mn.kaisaibi"
                    + " FROM trn_endai AS te"
                    + " INNER JOIN vw_session AS vs ON te.fk_trn_session = vs.pk_trn_session"
                    + " INNER JOIN mst_kaijo AS mk ON vs.fk_mst_kaijo=mk.pk_mst_kaijo"
                    + " INNER JOIN mst_nittei AS mn ON vs.fk_mst_nittei=mn.pk_mst_nittei"
                    + " INNER JOIN trn_endai_read AS ter ON te.pk_trn_endai=ter.fk_trn_endai"
                    + " LEFT OUTER JOIN trn_chosha AS tc ON te.pk_trn_endai = tc.fk_trn_endai AND (tc.display_order = 1 OR te.kyodo_clear = 1)"
                    + " WHERE ter.status=?"
                    + " ORDER BY vs.fk_mst_nittei, vs.start_time, vs.end_time, fk_mst_kaijo, te.pk_trn_endai";

            // 取得（ステータス2: あとで読む）
            cursor = db.rawQuery(sql, new String[]{
                    Integer.toString(2)});

            // For paper events no date separator rows are added, and the adapter also hides the
            // venue line.
            boolean isPaper = EventUtils.isPaperEvent(this);

            // 日程・演題の切り替わりを判定
            int pkMstNittei = Integer.MAX_VALUE;
            // Both trackers start at MAX_VALUE so the first row always counts as a new day and a
            // new abstract.
            int pkTrnEndai = Integer.MAX_VALUE;
            while (cursor.moveToNext()) {
                // A new day key adds a separator before the abstract rows. For example, rows (day
                // 1, A), (day 1, B), (day 2, C) give [sep, A, B, sep, C].
                if (pkMstNittei != cursor.getInt(9)) {
                    if(!isPaper) {
                        // A separator row carries only the date text and isContents false. Its PK
                        // is the previous abstract's PK, or MAX_VALUE for the first separator.
                        listItems.add(new ListItem(pkTrnEndai, null, null, 0, cursor.getString(10), 0, null, null, null, null, false));
                    }
                    pkMstNittei = cursor.getInt(9);
                }

                // A new abstract PK starts fresh author and affiliation lists. The new ListItem
                // holds these same list objects, so later rows for this abstract append directly
                // into it.
                if (pkTrnEndai != cursor.getInt(0)) {
                    choshaName = new ArrayList<>();
                    shozokuName = new ArrayList<>();
                    choshaName.add(StringUtils.catPostName(cursor.getString(4), cursor.getString(2)));
                    shozokuName.add(cursor.getString(3));
                    pkTrnEndai = cursor.getInt(0);
                    /** 時間文字列を生成*/
                    String time = "";
                    // Rows whose day key is 99 get an empty time string, and the adapter then
                    // shows only the venue name.
                    if (99 != pkMstNittei) {
                        String start = cursor.getString(6);
                        String end = cursor.getString(7);

                        // Only a single leading zero is removed from each time, so "09:30" and
                        // "10:00" become "9:30 - 10:00", and "00:15" becomes "0:15".
                        time = new StringBuilder(start.replaceAll("^0", "")).append(" - ")
                                .append(end.replaceAll("^0", "")).toString();
                    }

                    listItems.add(new ListItem(pkTrnEndai, cursor.getString(1), choshaName, 0, null, 0, time, cursor.getString(8), shozokuName, cursor.getString(5), true));
                } else {
                    // Same abstract as the previous row, which happens when kyodo_clear joins
                    // several authors. The author and affiliation are appended at the same index,
                    // keeping both lists the same length.
                    String postName = StringUtils.catPostName(cursor.getString(4), cursor.getString(2));
                    shozokuName.add(cursor.getString(3));
                    choshaName.add(postName);
                }

            }

        } catch (SQLiteException se) {
            // On a query error the rows built so far are returned, and the finally block still
            // closes the cursor and database.
            return listItems;
        } finally {
            // カーソル解放
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            // データベースオブジェクト解放
            // エラーでnullだったら解放しない
            if (db != null) {
                // db stays null if getReadableDatabase threw, so only an opened database is
                // closed.
                db.close();
            }

        }
        return listItems;
    }


    /**
     * 演題リストのアダプター
     */
    private class EndaiListAdapter extends ArrayAdapter<ListItem> {
        /**
         * The inflater is created once in the constructor and used to inflate both row layouts.
         */
        LayoutInflater inflater_;
        /**
         * getView and isContents read rows from this list, which is the same list passed to the
         * ArrayAdapter superclass.
         */
        protected List<ListItem> items_;
        /**
         * タイプ数
         */
        private static final int TYPE_SEPARATOR = 0;
        /**
         * Separator and abstract rows are separate view types, so the ListView only recycles a
         * convertView into a row of the same kind.
         */
        private static final int TYPE_ITEM = 1;
        /**
         * Must match the number of distinct values getItemViewType can return, which is two here.
         */
        private final int MAX_VIEW_TYPE_COUNT = 2;
        private boolean mIsPaper;

        public EndaiListAdapter(Context context, List<ReadLaterListActivity.ListItem> items, boolean isPaper) {
            super(context, R.layout.read_later_list_row, items);
            items_ = items;
            inflater_ = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mIsPaper = isPaper;
        }

        /**
         * viewのタイプ取得
         *
         */
        @Override
        public int getItemViewType(int position) {
            // Uses the same isContents test as getView, so the recycled view type and the layout
            // that is built always agree.
            return isContents(position) ? TYPE_ITEM : TYPE_SEPARATOR;
        }

        /**
         * リストが中身の行の時
         */
        private boolean isContents(int position) {
            ReadLaterListActivity.ListItem item = items_.get(position);
            return item.isContents();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SeparatorViewHolder separatorHolder;
            ViewHolder holder;
            ReadLaterListActivity.ListItem item = items_.get(position);
            // A convertView for this position was created by the same branch, because the view
            // types keep the two layouts apart, so the tag cast is consistent.
            if (!item.isContents()) {
                // 分割リストの場合
                View v = convertView;
                if (v == null) {
                    v = inflater_.inflate(R.layout.bookmark_holder_sep, null);
                    separatorHolder = new SeparatorViewHolder();
                    // 分割名
                    separatorHolder.GroupName_ = (TextView) v
                            .findViewById(R.id.groupName);

                    v.setTag(separatorHolder);
                } else {
                    separatorHolder = (SeparatorViewHolder) convertView.getTag();
                }
                // 値を設定する
                TextView tv = separatorHolder.GroupName_;
                // The font size is read on every bind, so notifyDataSetChanged in doToModifyFont
                // applies a new size.
                tv.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
                tv.setText(item.getKaisaibi());
                return v;
            } else {
                View v = convertView;
                if (v == null) {
                    v = inflater_.inflate(R.layout.read_later_list_row, null);
                    holder = new ViewHolder();
                    // 演題番号
                    holder.Number_ = (TextView) v.findViewById(R.id.endaiNumber);

                    // 演題名
                    holder.Name_ = (TextView) v.findViewById(R.id.name);

                    // 座長・所属
                    holder.ChoshaShozoku_ = (LinearLayout) v.findViewById(R.id.choshashozoku);

                    // 会場
                    holder.Kaijo_ = (TextView) v.findViewById(R.id.kaijo);

                    v.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // 行タップでパスワードチェック後に演題詳細へ遷移する
                TableLayout tl = (TableLayout) v.findViewById(R.id.table);
                tl.setClickable(true);
                // The listener is set on every bind because recycled rows would otherwise still
                // open the previous abstract. It captures this position's item PK, and the
                // PasswordChecker opens the detail screen after the check.
                tl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // パスワードチェック処理オブジェクトの生成
                        PasswordChecker checker = new PasswordChecker(ReadLaterListActivity.this, Integer.toString(item.getPkTrnEndai()),
                                null, (LinearLayout) findViewById(R.id.bunyaContent));

                        // パスワードチェック+演題詳細画面遷移
                        checker.showPasswordCheckDialog();
                    }
                });

                // 演題番号
                TextView tvNumber = holder.Number_;

                String bangoString = item.getEndaiNumber();

                if(bangoString == null || "".equals(bangoString)){
                    // An empty or missing abstract number shows a full-width hyphen.
                    tvNumber.setText("\uff0d");
                } else {
                    tvNumber.setText(Common.toPlainText(bangoString));
                }

                tvNumber.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

                // 演題名
                TextView tvName = holder.Name_;
                if (StringUtils.isValidData(item.getEndaiName())) {
                    tvName.setText(Common.toPlainText(item.getEndaiName()));
                } else {
                    // Names that fail the validity check are replaced through the
                    // AbstractsActivity helper, which receives the abstract PK.
                    tvName.setText(Common.toPlainText(AbstractsActivity.replaceToSessionNameIfInvalid(getApplicationContext(), item.getEndaiName(), Integer.toString(item.getPkTrnEndai())))); // セッション名
                }
                tvName.setTextSize(MyFontSize.getFontSize(getApplicationContext()));

                // 座長・所属
                String choshaString = "";
                key:
                {
                    LinearLayout layout = holder.ChoshaShozoku_;
                    // Recycled rows still hold the previous item's author views, so they are
                    // cleared before rebuilding.
                    layout.removeAllViews();

                    // 座長を表示する
                    TextView textView = null;
                    // Author and affiliation lists were filled in step by getEndaiList, so index i
                    // of each refers to the same author.
                    int count = item.getChoshaName().size();
                    int fontSize = MyFontSize.getFontSize(getContext());
                    for (int i = 0; i < count; i++) {

                        textView = new TextView(ReadLaterListActivity.this);
                        choshaString = item.getChoshaName().get(i);
                        // Placeholder names (empty, "-" or a full-width hyphen) get a hidden view,
                        // but the affiliation for that index is still shown.
                        if(choshaString == null || "".equals(choshaString) || "-".equals(choshaString) || "\uff0d".equals(choshaString)) {
                            textView.setVisibility(View.GONE);
                        } else {
                            textView.setText(choshaString);
                            textView.setTextSize(fontSize);
                            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.dayNightTextColor));
                            textView.setVisibility(View.VISIBLE);
                            textView.setSingleLine();
                            textView.setEllipsize(TextUtils.TruncateAt.END);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            textView.setLayoutParams(lp);
                        }

                        layout.addView(textView);

                        // 所属を表示する
                        String shozokuList = item.getShozokuList().get(i);
                        if (!StringUtils.isEmpty(shozokuList)) {
                            // The affiliation list text is resolved to names for this abstract,
                            // then joined with " / " and given full-width parentheses as prefix
                            // and suffix.
                            List<String> strList = TrnChoshaShozoku.getShozokuNameList(getContext(), item.getPkTrnEndai(), shozokuList);
                            if (strList != null && !strList.isEmpty()) {
                                textView = new TextView(getContext());
                                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.dayNightTextColor));
                                String str = StringUtils.buildSeparaterString(
                                        strList, " / ",
                                        String.valueOf('\uff08'),
                                        String.valueOf('\uff09'), null);

                                textView.setText(str);
                                textView.setTextSize(fontSize);

                                layout.addView(textView);
                            }
                        }
                    }
                }
                // 会場
                String kaijoString = "";
                key:
                {
                    TextView tv = holder.Kaijo_;

                    // With a time the line reads, for example, "9:30 - 10:00 / Hall A". Day-99
                    // rows have an empty time and show the venue name alone.
                    if (!StringUtils.isEmpty(item.getTime())) {
                        kaijoString = item.getTime() + " / " + item.getKaijoName();
                    } else {
                        kaijoString = item.getKaijoName();
                    }

                    tv.setText(kaijoString);
                    tv.setTextSize(MyFontSize.getFontSize(getApplicationContext()));
                    // The venue line is hidden for paper events, the same flag that suppresses
                    // date separators in getEndaiList.
                    if (!mIsPaper) {
                        tv.setVisibility(View.VISIBLE);
                    } else {
                        tv.setVisibility(View.GONE);
                    }
                }
                return v;
            }

        }

        /**
         * viewのタイプ数を返す
         *
         * @return タイプ数
         */
        @Override
        public int getViewTypeCount() {
            return MAX_VIEW_TYPE_COUNT;
        }

        /**
         * Caches the child views of an inflated abstract row so later binds skip findViewById.
         */
        class ViewHolder {
            TextView Number_;
            TextView Name_;
            LinearLayout ChoshaShozoku_;
            TextView Kaijo_;
        }

        /**
         * Caches the date text view of a separator row.
         */
        class SeparatorViewHolder {
            TextView GroupName_;

        }
    }

    @Override
    public void doToModifyFont() {
        // The guard skips the refresh when the empty-message WebView is showing and no adapter
        // exists. Otherwise rebinding every visible row picks up the new font size.
        if(EndaiListAdapter_ != null) {
            EndaiListAdapter_.notifyDataSetChanged();
            ListView_.invalidate();
        }
    }

    /**
     * One list row: either an abstract (isContents true) with names, times and venue, or a date
     * separator that only uses the date text.
     */
    private class ListItem {
        /**
         * 演題PK
         */
        private int pkTrnEndai_ = 0;

        /**
         * 演題名
         */
        private String endaiName_ = NONE;

        /**
         * 座長名
         */
        private ArrayList<String> choshaName_ = null;

        /**
         * 日程PK
         */
        private int pkMstNittei_ = 0;

        /**
         * 開催日
         */
        private String kaisaibi_ = NONE;

        /**
         * カウント数
         */
        private int count_ = 0;

        /**
         * 時間
         */
        private String time_ = "";

        /**
         * 会場
         */
        private String kaijoName_ = NONE;

        /**
         * 所属リスト
         */
        private ArrayList<String> shozokuList_ = null;

        /**
         * 演題番号
         */
        private String endaiNumber_ = null;
        /**
         * 演題の行ならtrue、日付区切りの行ならfalse
         */
        private boolean isContents_ = false;

        /**
         * コンストラクタ
         *
         * @param endaiName  演題名
         * @param choshaName 座長名
         * @param time       時間
         */
        public ListItem(int pkTrnEndai, String endaiName, ArrayList<String> choshaName, int pkMstNittei, String kaisaibi, int count, String time, String kaijoName, ArrayList<String> shozokuList, String endaiNumber, boolean isContents) {
            pkTrnEndai_ = pkTrnEndai;
            endaiName_ = endaiName;
            choshaName_ = choshaName;
            pkMstNittei_ = pkMstNittei;
            kaisaibi_ = kaisaibi;
            count_ = count;
            time_ = time;
            kaijoName_ = kaijoName;
            shozokuList_ = shozokuList;
            endaiNumber_ = endaiNumber;
            isContents_ = isContents;
        }

        public int getPkTrnEndai() {
            return pkTrnEndai_;
        }

        public String getEndaiName() {
            return endaiName_;
        }

        /**
         * ChoshaNameを取得
         *
         * @return ChoshaName
         */
        public ArrayList<String> getChoshaName() {
            return choshaName_;
        }

        public int getPkMstNittei() {
            return pkMstNittei_;
        }

        public String getKaisaibi() {
            return kaisaibi_;
        }

        public int getCount() {
            return count_;
        }

        public String getTime() {
            return time_;
        }


        /**
         * Kaijo_を取得
         *
         * @return Kaijo_
         */
        public String getKaijoName() {
            return kaijoName_;
        }

        /**
         * shozokuListを取得
         *
         * @return shozokuList
         */
        public ArrayList<String> getShozokuList() {
            return shozokuList_;
        }

        /**
         * 演題番号を取得
         *
         * @return endaiNumber
         */
        public String getEndaiNumber() {
            return endaiNumber_;
        }

        public boolean isContents() {
            return isContents_;
        }
    }
}
