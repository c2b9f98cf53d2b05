/*
 * Runs a keyword search over the event database and shows, for each category, how many records
 * match. Tapping a result row opens KeySearchActivity with that category, its displayed name, the
 * split keywords and the count. A search starts from the keyword box (search key, Enter or the
 * button) or from a tapped history row. search splits the text, records new searches in
 * TrnSearchHistory, then constructResultList counts each target category and fills three parallel
 * lists whose positions match the adapter rows. While the box has focus, showHistory refills a
 * history list filtered by the typed text, and the last keyword survives recreation through the
 * saved state and is searched again once the views exist.
 */
package jp.co.prineza.myschedule.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dbaccess.MstBunya;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.TrnChosha;
import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.dbaccess.TrnExhibitor;
import jp.co.prineza.myschedule.dbaccess.TrnSearchHistory;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dbaccess.TrnSisetu;
import jp.co.prineza.myschedule.model.KeySearchActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.Options;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * キーワード検索画面フラグメント（検索タブ、SearchActivity）<br>
 * 入力したキーワードに一致する件数をカテゴリ（KeySearchLoader の 1～10）ごとに表示し、
 * カテゴリを選ぶと KeySearchActivity で一覧を表示する。検索したキーワードは検索履歴
 * （TrnSearchHistory）に残し、入力中に履歴を表示する。
 */
public class SearchFragment extends Fragment {

    /** 引数キー：検索モード */
    private static final String ARG_MODE = "mode";
    /** 検索モード：全カテゴリ */
    public static final int MODE_ALL = 0;
    /** 検索モード：プログラム（セッション・演題） */
    public static final int MODE_PROGRAM = 1;
    /** 検索モード：人物（座長・演者、所属） */
    public static final int MODE_PERSON = 2;

    /** 保存キー：検索済みキーワード */
    private static final String CC_KEY_KEYWORD = "searchedKeyword";

    // アイコン用キー
    private static final String KEY_IMAGE = "image";
    // テキスト用キー
    private static final String KEY_TEXT = "text";
    // テキスト2用キー
    private static final String KEY_TEXT2 = "text2";

    /** 検索モード */
    private int mMode = MODE_ALL;
    /** 検索済みキーワード（未検索時は null） */
    private String mSearchedKeyword = null;
    /** 検索済みキーワードの分割結果 */
    private String[] mKeywords = null;

    /** 結果リストの表示データ */
    private ArrayList<HashMap<String, Object>> mList;
    /** 結果リストの各行のカテゴリ */
    private List<Integer> mCategories;
    /** 結果リストの各行の件数 */
    private List<Integer> mCounts;
    /**
     * Adapter over mList, created in setResultList and set to null in onDestroyView, so search and
     * showMessage check it for null before notifying.
     */
    private SimpleAdapter mAdapter;

    /** 検索履歴 */
    private List<String> mHistoryList;
    /**
     * Adapter over mHistoryList, with the same lifetime as mAdapter; showHistory returns early
     * while it is null.
     */
    private ArrayAdapter<String> mHistoryAdapter;

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * @param mode MODE_ALL, MODE_PROGRAM or MODE_PERSON
     */
    public static SearchFragment newInstance(int mode) {
        // The mode travels in the arguments Bundle, which the framework keeps when it recreates
        // the fragment, so onCreate can read it back every time.
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceConverter.setLanguageFromPreferences(getActivity());

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments or without the key, the mode stays MODE_ALL.
            mMode = args.getInt(ARG_MODE, MODE_ALL);
        }
        if (savedInstanceState != null) {
            // Only the keyword is saved, not the results; onViewCreated counts them again from the
            // database.
            mSearchedKeyword = savedInstanceState.getString(CC_KEY_KEYWORD);
        }
        // The lists are created once per fragment instance, so the adapters built for each new
        // view point at these same objects and see their contents.
        mList = new ArrayList<HashMap<String, Object>>();
        mCategories = new ArrayList<Integer>();
        mCounts = new ArrayList<Integer>();
        mHistoryList = new ArrayList<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the search at the end needs the result adapter and the history adapter,
        // which setResultList and setHistoryList create.
        setHeader(view);
        setSearchBox(view);
        setResultList(view);
        setHistoryList(view);

        // 再生成時は前回のキーワードで再検索する
        if (!StringUtils.isEmpty(mSearchedKeyword)) {
            // false keeps the rerun out of the history and suppresses the "enter a keyword"
            // message.
            search(mSearchedKeyword, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab is refreshed by onHiddenChanged when it is shown.
        if (!isHidden()) {
            // On first display and on return from another activity, the screen is refreshed here
            // unless the tab is hidden.
            onShowScreen();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Being shown again refreshes the status bar, the tabs and any pending request to open
            // the keyword box.
            onShowScreen();
        } else {
            // Being hidden closes the soft keyboard so it does not stay over the other tab.
            hideKeyboard();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is stored before the first successful search, so a restore then reads null and
        // no search is rerun.
        if (!StringUtils.isEmpty(mSearchedKeyword)) {
            outState.putString(CC_KEY_KEYWORD, mSearchedKeyword);
        }
    }

    @Override
    public void onDestroyView() {
        // The adapters are detached from both list views before the fields are cleared; after
        // this, the null checks in search, showMessage and showHistory skip any adapter work.
        View view = getView();
        if (view != null) {
            ((ListView) view.findViewById(R.id.listView)).setAdapter(null);
            ((ListView) view.findViewById(R.id.historyList)).setAdapter(null);
        }
        mAdapter = null;
        mHistoryAdapter = null;
        super.onDestroyView();
    }

    /**
     * 検索履歴を閉じる（戻るキー用）
     * @return 履歴を表示していて閉じた場合は true
     */
    public boolean dismissHistoryLayout() {
        // With no view there is nothing to close, and false lets the caller handle the back key
        // normally.
        View view = getView();
        if (view == null) {
            return false;
        }
        View historyLayout = view.findViewById(R.id.historyLayout);
        // Returns false when history is not open, so the back key then acts as usual.
        if (historyLayout == null || historyLayout.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Focus is cleared as well, so the next tap on the box fires the focus listener and
        // reopens the history.
        historyLayout.setVisibility(View.GONE);
        view.findViewById(R.id.keyword).clearFocus();
        hideKeyboard();
        return true;
    }

    /**
     * イベントDBの更新後に、検索済みキーワードの件数を取り直す
     */
    public void reloadSearchResult() {
        // Runs only after a search has been made and while the view exists, and does not add to
        // the history.
        if (!StringUtils.isEmpty(mSearchedKeyword) && getView() != null) {
            search(mSearchedKeyword, false);
        }
    }

    /* 画面表示時の処理 (表示または再表示されたとき) */
    private void onShowScreen() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Only the tab host gets the status bar and tab changes; SearchActivity handles its own.
        if (activity instanceof MainActivity) {
            // ステータスバーの色を外部化された色に変更
            ResourceUtils.setEventStatusBarColor(activity);
            // タブ再表示
            ((MainActivity) activity).setTabVisibility(true);
        }
        // The home page's app-search link asks for the keyword box to be opened. The flag is
        // cleared so that only that one showing opens it.
        if (PreferencesUtils.isStartKeywordSearch(activity)) {
            // The flag is cleared before the view check, so if the view is missing the request is
            // dropped rather than kept for later.
            PreferencesUtils.setStartKeywordSearch(activity, false);
            View view = getView();
            if (view != null) {
                EditText edit = view.findViewById(R.id.keyword);
                edit.requestFocus();
                // History is shown explicitly because requestFocus does not fire the focus
                // listener when the box already has focus.
                showHistory(edit.getText());
                InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }

    /* ヘッダーの設定 */
    private void setHeader(View rootView) {
        View header = rootView.findViewById(R.id.header);
        // SearchActivity draws its own header, so the fragment's header is shown on the tab only.
        if (!(getActivity() instanceof MainActivity)) {
            header.setVisibility(View.GONE);
            return;
        }
        // Title colour, title text and hidden side icons are set only for the tab version.
        ResourceUtils.setTitleBarColor(getActivity(), header);
        rootView.findViewById(R.id.headerlefticon).setVisibility(View.INVISIBLE);
        ((TextView) rootView.findViewById(R.id.headertitle)).setText(ResourceConverter.convertId(R.string.ja_searchTab));
        rootView.findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);
    }

    /* 検索欄の設定 */
    private void setSearchBox(View rootView) {
        final EditText edit = rootView.findViewById(R.id.keyword);
        // The person mode shows a hint for names; both other modes share the keyword hint.
        edit.setHint(ResourceConverter.convertId(
                mMode == MODE_PERSON ? R.string.ja_searchPersonHint : R.string.ja_searchKeywordHint));
        if (!StringUtils.isEmpty(mSearchedKeyword)) {
            // After recreation the box shows the restored keyword again.
            edit.setText(mSearchedKeyword);
        }
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key of the soft keyboard, or Enter on a hardware keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // A search from the keyboard counts as new, so it is recorded in the history
                    // and an empty box shows a message.
                    search(v.getText().toString(), true);
                    return true;
                }
                return false;
            }
        });
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus opens the history for the current text.
                if (hasFocus) {
                    showHistory(edit.getText());
                }
            }
        });
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the box already has focus does not change focus, so the click
                // listener reopens history that search or the back key had closed.
                showHistory(edit.getText());
            }
        });
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The history follows the text only while the box is being edited.
                if (edit.hasFocus()) {
                    // Without the focus check, setting the text from setSearchBox or from a
                    // history tap would reopen the history list.
                    showHistory(s);
                }
            }
        });

        Button searchBtn = rootView.findViewById(R.id.searchButton);
        searchBtn.setText(ResourceConverter.convertId(R.string.ja_execSearch));
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as the keyboard search key, with the current box text.
                search(edit.getText().toString(), true);
            }
        });
    }

    /* 結果リストの設定 */
    private void setResultList(View rootView) {
        //表示データ名
        String[] from = {KEY_IMAGE, KEY_TEXT, KEY_TEXT2};
        //表示アイテムid
        int[] to = {androidx.loader.R.id.icon, androidx.loader.R.id.text, androidx.loader.R.id.text2};

        // from and to pair by index: the icon resource goes to the icon view, the category name to
        // text and the count to text2.
        mAdapter = new SimpleAdapter(getActivity().getApplicationContext(), mList,
                R.layout.count_list_fragment_list_row, from, to);
        ListView listView = rootView.findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList, mCategories and mCounts alike, because
                // constructResultList adds to all three together.
                startKeySearchActivity(position);
            }
        });
    }

    /* 検索履歴リストの設定 */
    private void setHistoryList(View rootView) {
        ((TextView) rootView.findViewById(R.id.historyTitle)).setText(ResourceConverter.convertId(R.string.ja_searchHistory));

        // mHistoryList backs the adapter directly, so showHistory changes it in place and only has
        // to call notifyDataSetChanged.
        mHistoryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.text1_list_row, R.id.text, mHistoryList);
        ListView historyView = rootView.findViewById(R.id.historyList);
        historyView.setAdapter(mHistoryAdapter);
        historyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a tap that arrives after the list was refilled with fewer items.
                if (position < mHistoryList.size()) {
                    String keyword = mHistoryList.get(position);
                    View root = getView();
                    if (root != null) {
                        EditText edit = root.findViewById(R.id.keyword);
                        // Setting the text may trigger afterTextChanged and show history; the
                        // search below hides it again.
                        edit.setText(keyword);
                        // Puts the cursor after the last character of the chosen keyword.
                        edit.setSelection(keyword.length());
                    }
                    // A history tap counts as a new search, so insertOrUpdateKeyword refreshes
                    // that entry.
                    search(keyword, true);
                }
            }
        });
    }

    /**
     * 入力中の文字列を含む検索履歴を表示する。該当する履歴がない場合は閉じる。
     */
    private void showHistory(CharSequence text) {
        View view = getView();
        FragmentActivity activity = getActivity();
        // Called from listeners that can fire after the view is destroyed or the fragment is
        // detached, so it does nothing then.
        if (view == null || activity == null || mHistoryAdapter == null) {
            return;
        }
        List<String> keywords;
        try {
            // The typed text is trimmed before it filters the history, so surrounding half-width
            // spaces do not affect the match.
            keywords = TrnSearchHistory.getKeywords(activity, (text != null) ? text.toString().trim() : null);
        } catch (SQLiteException e) {
            // A database error is treated as no history, which hides the history layout below.
            keywords = null;
        }
        mHistoryList.clear();
        if (keywords != null) {
            mHistoryList.addAll(keywords);
        }
        mHistoryAdapter.notifyDataSetChanged();
        // The history layout is shown only when at least one entry matched.
        view.findViewById(R.id.historyLayout).setVisibility(mHistoryList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * キーワード検索を行い、カテゴリごとの件数を表示する
     * @param keyword 入力されたキーワード（空白区切りで複数指定可）
     * @param isNewSearch 入力からの検索の場合 true（履歴に登録する）
     */
    private void search(String keyword, boolean isNewSearch) {
        FragmentActivity activity = getActivity();
        View view = getView();
        if (activity == null || view == null) {
            return;
        }
        String[] keywords = splitKeyword(keyword);
        if (keywords.length == 0) {
            // Empty input from the user shows a message; an empty rerun returns silently and
            // leaves the screen unchanged.
            if (isNewSearch) {
                showMessage(getString(ResourceConverter.convertId(R.string.ja_confirmKeyword)));
            }
            return;
        }
        // History, focus and keyboard are closed before counting so the results are visible.
        view.findViewById(R.id.historyLayout).setVisibility(View.GONE);
        view.findViewById(R.id.keyword).clearFocus();
        hideKeyboard();

        String trimmed = keyword.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
        if (isNewSearch) {
            try {
                // Only new searches touch the history; reruns from recreation or reloads do not.
                TrnSearchHistory.insertOrUpdateKeyword(activity, trimmed);
            } catch (SQLiteException e) {
                // 履歴が残らないだけで検索は続ける
            }
        }
        // Updated only after a non-empty split, so an empty search keeps the previous keyword and
        // keywords.
        mSearchedKeyword = trimmed;
        mKeywords = keywords;

        constructResultList(activity, keywords);
        // When no category has a hit, the message replaces the list; otherwise a message left from
        // an earlier search is hidden.
        if (mList.isEmpty()) {
            showMessage(getString(ResourceConverter.convertId(R.string.ja_noMatchDatas)));
        } else {
            view.findViewById(R.id.errorMessage).setVisibility(View.GONE);
            view.findViewById(R.id.listView).setVisibility(View.VISIBLE);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Half- and full-width spaces both separate keywords, so "heart　lung" gives two keywords.
     */
    private static String[] splitKeyword(String keyword) {
        // Null input yields no keywords, which search treats like an empty box.
        if (keyword == null) {
            return new String[0];
        }
        // Leading and trailing half-width whitespace and full-width spaces (U+3000) are removed
        // first, so split never yields an empty first element.
        String trimmed = keyword.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
        if (trimmed.length() == 0) {
            return new String[0];
        }
        return trimmed.split("[\\s\u3000]+");
    }

    /**
     * 検索対象のカテゴリ（KeySearchLoader の番号）を返す
     */
    private List<Integer> getTargetCategories(Context context, SQLiteDatabase db) {
        // The numbers match the cases in getCount, getCategoryName and getCategoryIcon.
        // MODE_PROGRAM yields 1, 2, 5, 6, 9, plus 10 when keywords exist.
        List<Integer> categories = new ArrayList<Integer>();
        // Person mode searches only names (3) and affiliations (4).
        if (mMode == MODE_PERSON) {
            categories.add(3);
            categories.add(4);
            return categories;
        }
        categories.add(1);
        categories.add(2);
        // All-categories mode adds 3 and 4 between 2 and 5, so rows keep the order 1 to 10.
        if (mMode == MODE_ALL) {
            categories.add(3);
            categories.add(4);
        }
        categories.add(5);
        categories.add(6);
        if (mMode == MODE_ALL) {
            // 展示会社は出展社ありのイベントのみ、施設はエリアガイドがある場合のみ
            if (Options.isExhibitor(context)) {
                categories.add(7);
            }
            if (Options.isAreaguide(context)) {
                categories.add(8);
            }
        }
        categories.add(9);
        // 演題キーワードはキーワードを持つ演題がある場合のみ
        if (TrnEndai.hasKeywords(db)) {
            categories.add(10);
        }
        return categories;
    }

    /**
     * 件数が1件以上のカテゴリを結果リストに設定する
     */
    private void constructResultList(Context context, String[] keywords) {
        // The three lists are cleared together so their positions stay aligned with the adapter
        // rows.
        mList.clear();
        mCategories.clear();
        mCounts.clear();

        // A new helper is opened for each search and closed in finally.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            for (int category : getTargetCategories(context, db)) {
                int count;
                try {
                    // A failing category counts as 0, so one bad table does not drop the other
                    // categories.
                    count = getCount(db, category, keywords);
                } catch (SQLiteException e) {
                    count = 0;
                }
                // Categories without hits are skipped, so row positions do not equal category
                // numbers; mCategories keeps the mapping.
                if (count <= 0) {
                    continue;
                }
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put(KEY_IMAGE, getCategoryIcon(category));
                map.put(KEY_TEXT, getCategoryName(context, db, category));
                // Stored as text for the text2 view; the int goes to mCounts for
                // KeySearchActivity.
                map.put(KEY_TEXT2, Integer.toString(count));
                mList.add(map);
                mCategories.add(category);
                mCounts.add(count);
            }
        } catch (SQLiteException e) {
            // DBが開けない場合は該当なしとする
        } finally {
            // The helper is closed only if a database was actually obtained.
            if (db != null) {
                helper.close();
            }
        }
    }

    /**
     * カテゴリごとの件数を取得する
     */
    private static int getCount(SQLiteDatabase db, int category, String[] keywords) throws SQLiteException {
        // An unknown category returns 0, which constructResultList then skips.
        switch (category) {
            case 1:
                // セッション
                return TrnSession.getCountByKeySearch(db, keywords);
            case 2:
                // 演題
                return TrnEndai.getCountByKeySearch(db, keywords);
            case 3:
                // 座長・演者
                return TrnChosha.getCountByKeySearch(db, keywords);
            case 4:
                // 所属
                return TrnChoshaShozoku.getCountByKeySearch(db, keywords);
            case 5:
                // 抄録本文
                return TrnEndai.getCountShorokuByKeySearch(db, keywords);
            case 6:
                // 分野
                return MstBunya.getCountByKeySearch(db, keywords);
            case 7:
                // 展示会社
                return TrnExhibitor.getCountByKeySearch(db, keywords);
            case 8:
                // 施設
                return TrnSisetu.getCountByKeySearch(db, keywords);
            case 9:
                // 演題番号
                return TrnEndai.getCountEndaiNoByKeySearch(db, keywords);
            case 10:
                // 演題キーワード
                return TrnEndai.getCountKeywordsByKeySearch(db, keywords);
            default:
                return 0;
        }
    }

    /**
     * カテゴリ名を取得する（KeySearchActivity のヘッダーにも使う）
     */
    private String getCategoryName(Context context, SQLiteDatabase db, int category) {
        // Category 10 and any other unknown number take the default branch.
        int id;
        switch (category) {
            case 1:
                id = R.string.ja_resultSessionCategory;
                break;
            case 2:
                id = R.string.ja_resultEndaiCategory;
                break;
            case 3:
                id = R.string.ja_resultZatyoEnjaCategory;
                break;
            case 4:
                id = R.string.ja_resultShozokuCategory;
                break;
            case 5:
                id = R.string.ja_resultShorokuCategory;
                break;
            case 6:
                id = R.string.ja_resultBunyaCategory;
                break;
            case 7:
                id = R.string.ja_resultTenjiCategory;
                break;
            case 8:
                id = R.string.ja_resultShisetuCategory;
                break;
            case 9:
                id = R.string.ja_resultEndaiNoCategory;
                break;
            default:
                // The event may name its keywords itself; an empty name falls back to the built-in text.
                String keywordsTitle = SysGakkaiSettei.getKeywords(db);
                if (!StringUtils.isEmpty(keywordsTitle)) {
                    return keywordsTitle;
                }
                id = R.string.ja_resultEndaiKeywords;
                break;
        }
        // The resource id is mapped through ResourceConverter before the string is read, like the
        // other texts on this screen.
        return context.getString(ResourceConverter.convertId(id));
    }

    /**
     * カテゴリのアイコン（KeySearchAdapter と同じもの）を取得する
     */
    private static int getCategoryIcon(int category) {
        // Categories 2, 5, 9 and 10 all use the presentation icon from the default branch.
        switch (category) {
            case 1:
                return ResourceConverter.convertId(R.drawable.session);
            case 3:
                return ResourceConverter.convertId(R.drawable.person);
            case 4:
                return ResourceConverter.convertId(R.drawable.syozoku);
            case 6:
                return ResourceConverter.convertId(R.drawable.bunya);
            case 7:
                return ResourceConverter.convertId(R.drawable.ic_exhibition);
            case 8:
                return ResourceConverter.convertId(R.drawable.ic_walkingnavi);
            default:
                return ResourceConverter.convertId(R.drawable.presen);
        }
    }

    /**
     * 選択したカテゴリの検索結果画面を起動する
     */
    private void startKeySearchActivity(int position) {
        FragmentActivity activity = getActivity();
        // mKeywords is null before the first search; the size check drops taps on a row from a
        // list that has since shrunk.
        if (activity == null || mKeywords == null || position >= mCategories.size()) {
            return;
        }
        // The name passed is the text shown in the row, so the next screen's header matches what
        // was tapped.
        Intent intent = KeySearchActivity.createIntent(activity,
                mCategories.get(position),
                (String) mList.get(position).get(KEY_TEXT),
                mKeywords,
                mCounts.get(position));
        // A null intent starts nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 結果リストの代わりにメッセージを表示する
     */
    private void showMessage(String message) {
        View view = getView();
        if (view == null) {
            return;
        }
        // The rows are cleared and the list hidden, so the message takes the list's place.
        mList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        view.findViewById(R.id.listView).setVisibility(View.GONE);
        TextView textView = view.findViewById(R.id.errorMessage);
        // The message uses the font size from MyFontSize, looked up each time it is shown.
        textView.setTextSize(MyFontSize.getFontSize(getActivity()));
        textView.setText(message);
        textView.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        FragmentActivity activity = getActivity();
        View view = getView();
        if (activity == null || view == null) {
            return;
        }
        // The keyboard is closed using the window token of the fragment's root view.
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
