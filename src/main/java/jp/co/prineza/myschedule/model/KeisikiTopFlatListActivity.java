/*
 * Lists the sessions of one or more keisiki, grouped under one header row per keisiki, and opens
 * SessionInfoActivity for a tapped session; the IDs and title arrive in the intent built by
 * createIntent. onCreate first runs an unfiltered query only to decide whether the kaisai button
 * may appear. It then calls setupFilter, which must come before the filtered list query because
 * getSessionListSql reads mFilterData and mIsNowOn. The filter dialog's close result, the kaisai
 * toggle and onRestart all re-run the filtered query through updateList. mIsNowOn is kept across
 * recreation in the saved instance state.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import jp.co.prineza.myschedule.adapter.TopFlatSessionListAdapter;
import jp.co.prineza.myschedule.common.Filter;
import jp.co.prineza.myschedule.dto.SessionListItemDto;
import jp.co.prineza.myschedule.fragment.FilterDialogFragment;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * カテゴリ別セッション一覧
 */
public class KeisikiTopFlatListActivity extends AppVerCheckBaseActivity {

    /**
     * Bundle key for mIsNowOn, so the kaisai toggle state survives activity recreation.
     */
    private static final String KEY_IS_NOW_ON = "isNowOn";

    public static Intent createIntent(final Context context, final String[] ids, final String title) {
        // An empty ID array yields null instead of an intent. A null title is stored as an empty
        // string, which setHeader later puts into the title view.
        if (ids.length == 0) {
            return null;
        }
        Intent intent = new Intent(context, KeisikiTopFlatListActivity.class);
        intent.putExtra(KEY_ID_ARRAY, ids);
        intent.putExtra(KEY_TITLE, title == null ? "" : title);
        return intent;
    }

    protected static final String KEY_TITLE = "keyTitle";
    protected static final String KEY_ID_ARRAY = "keyIdArray";
    private TextView mEmptyV;
    private ListView mListView;
    private ArrayAdapter<SessionListItemDto> mAdapter;
    private SessionFilterData mFilterData = null;
    private ImageView mFilterBtn = null;
    private ConstraintLayout mButtonsLayout = null;
    private boolean mIsNowOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keisiki_top_flat_list_view);

        mEmptyV = findViewById(R.id.noSession);
        mListView = findViewById(R.id.contentList);

        setHeader();
        if (savedInstanceState != null) {
            // Restored before any query runs, because appendFilterSql passes mIsNowOn into the
            // list SQL.
            mIsNowOn = savedInstanceState.getBoolean(KEY_IS_NOW_ON, false);
        }

        Intent i = getIntent();
        String[] keisikiIdArray = i.getStringArrayExtra(KEY_ID_ARRAY);

        List<SessionListItemDto> list;
        if (keisikiIdArray != null && keisikiIdArray.length != 0) {

            String sql = getSql(keisikiIdArray);
            // This unfiltered result feeds only canShowKaisaiBtn, so whether the kaisai button
            // appears does not depend on the current filter or toggle.
            List<SessionListItemDto> filterData = searchSessions(sql);

            // フィルター設定
            setupFilter(canShowKaisaiBtn(filterData));

            // Built only after setupFilter, since the filter fragments read mFilterData, which
            // setupFilter creates.
            String listSql = getSessionListSql(keisikiIdArray);
            list = searchSessions(listSql);
        } else {
            // With no IDs no query runs. The empty list makes canShowKaisaiBtn false, and showBody
            // shows the empty message.
            list = new ArrayList<>();
            // フィルター設定
            setupFilter(canShowKaisaiBtn(list));
        }

        // 本文表示
        showBody(list);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_NOW_ON, mIsNowOn);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Re-queries on every restart after the activity was stopped, for example when returning
        // from SessionInfoActivity.
        updateList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            if (mListView != null) {
                mListView.setAdapter(null);
            }
            mAdapter = null;
        }
        mListView = null;
        mEmptyV = null;
    }
    protected String getSql(String[] keisikiIdArray) {
        // Columns 0 to 10 must stay in this order, because searchSessions reads them by index. The
        // IDs go to StringUtils.buildSeparaterString with a comma separator to form the IN list.
        String sql = "SELECT vs.pk_trn_session, "
                + "vs.session_name, "
                + "mn.kaisaibi, "
                + "vs.start_time, "
                + "vs.end_time, "
                + "mka.kaijo_name, "
                + "mn.kaisaibi_naibu, "
                + "vs.kyosaisha_name, "
                + "vs.fk_mst_keisiki, "
                + "mk.keisiki_name, "
                + "vs.fk_mst_nittei "
                + "FROM vw_session vs, mst_nittei mn, mst_keisiki mk, mst_kaijo mka "
                + "WHERE vs.fk_mst_nittei = "
                + "mn.pk_mst_nittei "
                + "AND vs.fk_mst_keisiki = "
                + "mk.pk_mst_keisiki "
                + "AND vs.fk_mst_kaijo = "
                + "mka.pk_mst_kaijo "
                + "AND mk.pk_mst_keisiki"
                + " IN(" + StringUtils.buildSeparaterString(Arrays.asList(keisikiIdArray), ",", null, null, null) + ")";
        sql += getSqlOrderByString();

        return sql;
    }

    // 一覧表示用SQL
    protected String getSessionListSql(String[] keisikiIdArray) {
        String keisikiIdsString = StringUtils.buildSeparaterString(Arrays.asList(keisikiIdArray), ",", null, null, null);
        // The select list matches getSql. The filter clause fragment is inserted between the FROM
        // table list and WHERE, and the filter condition is appended after the IN list. Both come
        // from mFilterData, and appendFilterSql also gets mIsNowOn and the "vs" alias.
        String sql = "SELECT vs.pk_trn_session, "
                + "vs.session_name, "
                + "mn.kaisaibi, "
                + "vs.start_time, "
                + "vs.end_time, "
                + "mka.kaijo_name, "
                + "mn.kaisaibi_naibu, "
                + "vs.kyosaisha_name, "
                + "vs.fk_mst_keisiki, "
                + "mk.keisiki_name, "
                + "vs.fk_mst_nittei "
                + "FROM vw_session vs, mst_nittei mn, mst_keisiki mk, mst_kaijo mka "
                + appendFilterClauseSql()
                + "WHERE vs.fk_mst_nittei = "
                + "mn.pk_mst_nittei "
                + "AND vs.fk_mst_keisiki = "
                + "mk.pk_mst_keisiki "
                + "AND vs.fk_mst_kaijo = "
                + "mka.pk_mst_kaijo "
                + "AND mk.pk_mst_keisiki"
                + " IN(" + keisikiIdsString + ")"
                + appendFilterSql();

        sql += getSqlOrderByString();

        return sql;
    }

    /*
     * SQLの最後のオーダ部分
     */
    protected String getSqlOrderByString() {
        String res = "";

        // searchSessions adds a header each time column 8 changes, so rows of one keisiki must
        // arrive next to each other. Both branches sort first on a keisiki-level column for that
        // reason.
        boolean isSortByDisplayOrder = EventUtils.isSortByDisplayOrder(this);
        if (isSortByDisplayOrder) {
            res += " ORDER BY mk.display_order, "
                    +"vs.display_order";
        } else {
            res += " ORDER BY vs.fk_mst_keisiki, "
                    +"vs.session_no";
        }
        return res;
    }

    /*
     * フィルター用のSQL部分
     */
    protected String appendFilterClauseSql() {
        return Filter.appendFilterClauseSql(mFilterData);
    }

    protected String appendFilterSql() {
        return Filter.appendFilterSql(mFilterData, mIsNowOn, "vs");
    }

    private void setHeader() {
        // 共通ヘッダー設定
        View headerV = findViewById(R.id.header);
        ResourceUtils.setTitleBarColor(this, headerV);
        // 左ボタン
        ImageView backImageV = findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, backImageV);
        // タイトル
        TextView headerTitleTV = findViewById(R.id.headertitle);
        // The title view and right icon are null-checked, so a layout without them still opens.
        if (headerTitleTV != null) {
            Intent i = getIntent();
            headerTitleTV.setText(i.getStringExtra(KEY_TITLE));
        }
        // 右ボタン非表示
        View headerRightBtn = findViewById(R.id.headerrighticon);
        if (headerRightBtn != null) {
            headerRightBtn.setVisibility(View.INVISIBLE);
        }
    }

    private List<SessionListItemDto> searchSessions(String sql) {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(this);
        List<SessionListItemDto> list = new ArrayList<SessionListItemDto>();

        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            c = db.rawQuery(sql, null);

            // Starting at -1 means the first row always gets a header, as long as no keisiki ID is
            // -1.
            int lastKeisiki = -1; //表示していた形式を記録

            while (c.moveToNext()) {

                // A header row has a null key, column 9's keisiki name and column 10's nittei ID.
                // For example, keisiki values 3, 3, 5 produce header 3, two sessions, header 5 and
                // one session, five items in all.
                if (lastKeisiki != c.getInt(8)) {
                    lastKeisiki = c.getInt(8);
                    SessionListItemDto temp = new SessionListItemDto(null, c.getString(9),
                            0, null, null, false, 0, false, c.getInt(10), null);
                    list.add(temp);
                }

                String session = c.getString(1);
                // A non-null, non-empty column 7 replaces the plain session name with
                // Common.toSessionNameWithKyosai's combination of name and column 7.
                if (c.getString(7) != null) {
                    if (!"".equals(c.getString(7))) {
                        session = Common.toSessionNameWithKyosai(getResources(), c.getString(1), c.getString(7));
                    }
                }
                // When column 10 is not 99, the text joins date, start and end, each time losing
                // one leading zero: "09:30" and "10:00" give "<date> 9:30 - 10:00". When it is 99,
                // only the date is shown.
                String day = 99 != c.getInt(10)
                                ? c.getString(2) + " " + c.getString(3).replaceAll("^0", "") + " - " + c.getString(4).replaceAll("^0", "")
                                : c.getString(2);
                // Session rows carry column 0 as the key that showSession passes on.
                // Common.isNowOn is computed from columns 6, 3 and 4.
                SessionListItemDto temp = new SessionListItemDto(c.getString(0), session,
                                0, day, c.getString(5),
                                Common.isNowOn(c.getString(6), c.getString(3), c.getString(4)), 0, true, c.getInt(10), null);
                list.add(temp);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            // db is non-null only when getReadableDatabase succeeded, so the helper is closed only
            // after a database was actually opened.
            if (db != null) {
                helper.close();
            }
        }
        return list;
    }

    private void showBody(List<SessionListItemDto> list) {
        if (list == null || list.isEmpty()) {
            showEmpty();
        } else {
            showList(list);
        }
    }
    private void showList(List<SessionListItemDto> list) {
        toggleListOrEmapty(true);
        if (mListView != null) {
            // The first call creates the adapter, click listener and footer. Later calls, from
            // updateList, replace the adapter's contents instead of adding a second footer.
            if (mAdapter == null) {
                mAdapter = new TopFlatSessionListAdapter(this, list, EventUtils.isPaperEvent(this));
                final TopFlatSessionListAdapter topFlatSessionListAdapter = (TopFlatSessionListAdapter) mAdapter;
                mListView.setAdapter(topFlatSessionListAdapter);
                // 項目選択時にセッション情報画面へ遷移
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (parent instanceof ListView) {
                            ListView listView = (ListView) parent;
                            // The footer was added without data, so tapping it gives null here and
                            // is ignored.
                            SessionListItemDto dto = (SessionListItemDto) listView.getItemAtPosition(position);
                            if (dto != null) {
                                showSession(dto.getKey());
                            }
                        }
                    }
                });

                // フッターにレイアウトを追加
                View footerV = getLayoutInflater().inflate(R.layout.float_button_layout, null);
                mListView.addFooterView(footerV);
            } else {
                // clear then addAll replaces the rows in place, keeping the adapter, listener and
                // footer.
                mAdapter.clear();
                mAdapter.addAll(list);
                mAdapter.notifyDataSetChanged();
                mListView.invalidate();
            }
        }
    }

    /*
     * セッションIDを付けてセッション情報画面へ遷移する
     */
    private void showSession(String sessionKey) {
        Intent i = new Intent(this, SessionInfoActivity.class);
        i.putExtra("text", sessionKey);
        startActivity(i);
    }

    private void showEmpty() {
        toggleListOrEmapty(false);
    }

    private void toggleListOrEmapty(boolean isList) {
        // Both views are required; if either is missing, visibility stays unchanged.
        if (mEmptyV != null && mListView != null) {
            mListView.setVisibility(isList ? View.VISIBLE : View.GONE);
            mEmptyV.setVisibility(isList ? View.GONE : View.VISIBLE);
            if (!isList) {
                // The message is set only for the empty state.
                mEmptyV.setText(ResourceConverter.convertId(R.string.ja_noSelectedSessionList));
            }
        }
    }

    private void setupFilter(boolean showKaisaiBtn) {
        mFilterBtn = findViewById(R.id.filterBtn);
        mButtonsLayout = findViewById(R.id.floatBtnLayout);

        // Each call builds a fresh SessionFilterData, which Filter.setupFilterData fills using the
        // filterbookmark resource array.
        mFilterData = new SessionFilterData(getApplicationContext());
        // フィルターリソースオーダ順
        String[] filterBookmark = getResources().getStringArray(ResourceConverter.convertId(R.array.ja_filterbookmark));
        Filter.setupFilterData(getApplicationContext(), mFilterData, filterBookmark);
        // The filter and kaisai buttons are wired only when the float button layout is visible.
        // Otherwise the kaisai button keeps its layout state and the filter dialog cannot be
        // opened.
        if (isFilterBtnVisible()) {
            // フィルター、今から開催ボタンの表示
            mFilterBtn.setImageResource(ResourceConverter.convertId(R.drawable.btn_filter_jp_selector));
            // The selected state marks whether isSelectedFilter reports an active filter.
            mFilterBtn.setSelected(mFilterData.isSelectedFilter());

            mFilterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterDialogFragment filterDialog = new FilterDialogFragment();
                    // getFilterdialogFragmentManager registers the result listener before each
                    // show, so the close result reaches this activity.
                    filterDialog.show(getFilterdialogFragmentManager(), "filter_dialog");
                }
            });
            setKaisaiBtn(showKaisaiBtn);
        }
    }

    private boolean isFilterBtnVisible() {
        return mFilterBtn != null && mButtonsLayout != null && mButtonsLayout.getVisibility() == View.VISIBLE;
    }

    private void setKaisaiBtn(boolean showKaisaiBtn) {
        ImageView kaisaiBtn = findViewById(R.id.kaisaiBtn);
        if (kaisaiBtn != null) {
            if (!showKaisaiBtn) {
                kaisaiBtn.setVisibility(View.GONE);
            } else {
                kaisaiBtn.setVisibility(View.VISIBLE);
                kaisaiBtn.setImageResource(ResourceConverter.convertId(R.drawable.whatsonnow_btn_ja_selector));
                // Reflects mIsNowOn, so a toggle restored from saved state appears selected.
                kaisaiBtn.setSelected(mIsNowOn);

                kaisaiBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //押された場合現在の選択状態を取得しそれを反転させる
                        boolean backUpState = v.isSelected();
                        // Flips the stored state: selected becomes false and unselected becomes
                        // true. The list SQL then includes or drops the now-on condition on the
                        // re-query.
                        mIsNowOn = !backUpState;
                        v.setSelected(!backUpState);

                        updateList();
                    }
                });
            }
        }
    }

    private FragmentManager getFilterdialogFragmentManager() {
        FragmentManager manager = getSupportFragmentManager();
        // Registering again under "filter_result" replaces the earlier listener. It is tied to
        // this activity's lifecycle.
        manager.setFragmentResultListener("filter_result", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle result) {
                String resultStr = result.getString("action");
                // Only the "close" action reloads the filter from preferences and re-queries; any
                // other or missing action leaves the list as is.
                if (resultStr != null && Objects.equals(resultStr, "close")) {
                    //閉じるボタンがおされた場合のみ更新
                   //FilterDialogFragmentで変更された値を取得
                   mFilterData.setChecksFromPreference();
                   //変更された値から選択状態を取得してContentViewに反映
                   mFilterBtn.setSelected(mFilterData.isSelectedFilter());
                   //SQLを再取得して画面更新
                   updateList();
                }
            }
        });
        return manager;
    }

    //一覧を再取得して表示する
    private void updateList() {
        Intent i = getIntent();
        String[] keisikiIdArray = i.getStringArrayExtra(KEY_ID_ARRAY);
        // Reads the IDs from the intent again. With none, showEmpty hides the list and leaves the
        // adapter's old rows in place.
        if (keisikiIdArray != null && keisikiIdArray.length != 0) {
            // 一覧表示用SQL
            String listSql = getSessionListSql(keisikiIdArray);
            // SQLの実行とリスト再構築
            List<SessionListItemDto> list = searchSessions(listSql);
            // 本文表示
            showBody(list);
        } else {
            showEmpty();
        }
    }

    private boolean canShowKaisaiBtn(List<SessionListItemDto> list) {
        boolean res = false;
        // 開催内・開催外が存在するか
        if (EventUtils.isPaperEvent(this)) {
            res = false;
        } else {
            for (SessionListItemDto dto : list) {
                if (dto.getNitteiId() != 99) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }
}
