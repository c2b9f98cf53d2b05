/*
 * Builds the "My List" menu screen: one row per enabled entry (sync settings, my abstracts,
 * browsing history, bookmark categories, notes, tags, read-later), each with an icon, a label and
 * a count read from the local SQLite database, plus a footer button that starts a web sync. Each
 * time the screen is shown, onShowScreen rebuilds the rows and, when online, asks
 * MyResources.update for fresh data. onEndOfUpdate then either starts the sync or first shows a
 * calendar dialog whose dismissal starts it. The sync runs in a WebSyncViewModel, and an observer
 * drives a small state machine in mCommStatus (10 idle, 11 running, 12 finished) that shows the
 * progress dialog and hands the result to onPostExecuteWebSync. mCommStatus is saved in the
 * instance state so a recreated fragment resumes that state machine where it was.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.asynctask.WebSyncAsync;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.dbaccess.MstBunya;
import jp.co.prineza.myschedule.dbaccess.MstSessionAttributeName;
import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TagName;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.Bookmark;
import jp.co.prineza.myschedule.model.BookmarkListHolderActivity;
import jp.co.prineza.myschedule.model.BookmarkOther;
import jp.co.prineza.myschedule.model.BookmarkPerson;
import jp.co.prineza.myschedule.model.BookmarkShozoku;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.LastReadEndaiListActivity;
import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MemoListActivity;
import jp.co.prineza.myschedule.model.MyAbstractOneActivity;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.ReadLaterListActivity;
import jp.co.prineza.myschedule.model.SettingListActivity;
import jp.co.prineza.myschedule.model.TagListActivity;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.Options;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.viewmodel.WebSyncViewModel;

/**
 * Rows are derived from IDS_: for each index i that isAddList accepts, the label locTexts[i], icon
 * iconIds[i] and count subTexts[i] form one row. All three arrays must therefore stay in the same
 * order as IDS_, and startAction relies on the same filtering to map a clicked position back to an
 * id.
 */
public class MyListFragment extends Fragment
    implements DialogInterface.OnDismissListener {

    public static final String TAG = "mylist_fragment";

    // アイコン用キー
    private static final String KEY_IMAGE = "image";
    // テキスト用キー
    private static final String KEY_TEXT = "text";
    // テキスト2用キー
    private static final String KEY_TEXT2 = "text2";
    // WEB同期のコミュニケーション状態保存用
    private static final String CC_WEB_SYNC_COMM_STATUS = "webSyncCommStatus";

    // リクエストコード
    // 同期開始
    private final int REQUEST_SYNC_START = 1;
    // 更新開始
    private final int REQUEST_UPDATE = 2;

    // メモ一覧 リスト
    private final int MEMO_LIST = 10;
    // タグ リスト
    private final int TAG_LIST = 15;
    // 後で読む リスト
    private final int READ_LATER = 20;
    // 直近100 リスト
    private final int LAST_100_READ = 25;
    // 設定 リスト
    private final int SYNC_SETTING = 30;
    // myアブストラクト リスト
    private final int MY_ABSTRACT = 35;

    // リスト項目ID配列 (0～7はブックマークのタブ)
    private final int[] IDS_ = {SYNC_SETTING, MY_ABSTRACT,
        LAST_100_READ, 0, 1,
        2, 6,
        3, 7,
        4, 5,
        MEMO_LIST, TAG_LIST, READ_LATER};

    /**
     * Backing data for mAdapter; each map holds KEY_IMAGE, KEY_TEXT and KEY_TEXT2. It is cleared
     * and refilled in place, so an existing adapter keeps pointing at the same list and only needs
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> mList;
    /**
     * Both view-bound fields are null between onDestroyView and the next showList, which recreates
     * the adapter and re-binds the ListView whenever either of them is null.
     */
    private ListView mListView;
    private SimpleAdapter mAdapter;

    /** プログレスダイアログ */
    private MyScheProgressDialog ProgressDialog_ = null;

    /**
     * Registered in onCreate because activity-result launchers must be registered before the
     * fragment reaches the started state; it is used by the footer button when no user is logged
     * in.
     */
    private ActivityResultLauncher<Intent> mLoginResultLauncher;

    // 通信状態
    private int mCommStatus;

    // 画面表示時に更新するかしないかを制御する変数
    private boolean mCanUpdate = true;

    public MyListFragment() {
        // Required empty public constructor
    }

    public static MyListFragment newInstance() {
        MyListFragment fragment = new MyListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Language is applied first so every ResourceConverter lookup made afterwards resolves to
        // the user's chosen language.
        super.onCreate(savedInstanceState);
        ResourceConverter.setLanguageFromPreferences(getActivity());
        mList = new ArrayList<HashMap<String, Object>>();

        mLoginResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A login only counts when the result is RESULT_OK and the returned intent
                    // carries isLogin true; a cancelled login leaves everything unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null
                                && data.getBooleanExtra("isLogin", false)) {
                            // Coming back from the login screen triggers onResume and therefore
                            // onShowScreen; setting mCanUpdate to false makes that one pass skip
                            // MyResources.update, so the sync confirmation from startSync is not
                            // followed by a second update-driven sync. onShowScreen then resets
                            // the flag to true.
                            mCanUpdate = false;
                            startSync();
                        }
                    }
                }
        );
        // Must run after mCommStatus can be restored from savedInstanceState, because the observer
        // registered there reads it on the first delivery.
        initWebSync(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 画面の初期化
        View view = inflater.inflate(R.layout.mylist_view, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is set here rather than in onCreateView because setHeader reads getView(),
        // which is null until onCreateView has returned.
        setHeader();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments skip the refresh; when a hide/show transaction later reveals this
        // fragment, onHiddenChanged calls onShowScreen instead, since such transactions do not
        // call onResume.
        if (!isHidden()) {
            onShowScreen();
        }
        // The footer is refreshed on every resume, even while hidden, so the button label follows
        // the current login state (user id "0" is treated as logged out).
        setFooter();
    }

    @Override
    public void onDestroyView() {
        // The progress dialog is closed before the view goes away. Clearing the adapter and the
        // ListView reference makes the next showList build a fresh adapter against the new view
        // instead of notifying a stale one.
        dismissProgressDialog();
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        this.mAdapter = null;
        mListView = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // WEB同期の通信状態を保存
        outState.putInt(CC_WEB_SYNC_COMM_STATUS, mCommStatus);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the transition to visible matters; becoming hidden needs no work.
        if (!hidden) {
            onShowScreen();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs when the BookmarkCalendarDialog opened in onEndOfUpdate is dismissed. With no
        // logged-in user, or when no calendar name was saved (the dialog was closed without a
        // choice), no sync is started.
        String userId = SysLogin.getUserId(requireContext());
        if ("0".equals(userId)) {
            return ;
        }
        if (!StringUtils.isEmpty(SysSettei.getCalName(getActivity()))) {
            executeSync();
        }
    }

    // 件数をDBから取得し、リストに反映
    public void updateCounts() {
        // Counts are looked up again and written into the existing rows by index, so this assumes
        // mList was built by showList with the same isAddList filtering and therefore has rows in
        // the same order.
        List<String> strs = this.getText2Names();
        int iSize = mList.size();
        for (int i = 0; i < iSize; i++) {
            mList.get(i).put(KEY_TEXT2, strs.get(i));
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /* 画面表示時の処理 (表示または再表示されたとき) */
    private void onShowScreen() {
        FragmentActivity context = getActivity();
        // ステータスバーの色を外部化された色に変更
        ResourceUtils.setEventStatusBarColor(context);
        // リストを表示する
        this.showList();
        if (isAdded() && context != null) {
            if (context instanceof MainActivity) {
                // タブ再表示
                ((MainActivity) context).setTabVisibility(true);
            }
        }
        // ネットワークチェック
        boolean isConnected = Common.isConnected(context);
        // 接続ありの場合のみ
        if (isConnected) {
            // mCanUpdate suppresses exactly one update, the one right after a successful login;
            // the else branch re-arms it for later visits.
            if (mCanUpdate) {
                // The update result comes back through onEndOfUpdate, which ignores any request
                // code other than REQUEST_UPDATE.
                MyResources.update(context, REQUEST_UPDATE);
            } else {
                mCanUpdate = true;
            }
        }
    }

    /**
     * WEB同期コミュニケーション開始
     * @param savedInstanceState
     */
    private void initWebSync(Bundle savedInstanceState) {
        // WEB同期のコミュニケーション状態取得 (10: 開始, 11: 実行中, 12: 終了)
        if (savedInstanceState != null) {
            // The default of 10 covers bundles that lack the key, so a fresh or restored fragment
            // both start out idle unless a running sync was saved.
            mCommStatus = savedInstanceState.getInt(CC_WEB_SYNC_COMM_STATUS, 10);
        } else {
            mCommStatus = 10;
        }
        // Scoped to this fragment, so executeSync gets the same ViewModel instance, and the
        // observed status survives configuration changes.
        WebSyncViewModel viewModel = new ViewModelProvider(this).get(WebSyncViewModel.class);
        // コミュニケーション状態の監視
        viewModel.getCommStatusData().observe(this, commStatusData -> {
            // Transitions: in state 10 only a status of 11 counts (the state moves to 11 and the
            // dialog is shown); in state 11 another 11 re-shows the dialog, and 12 returns to 10
            // and processes the result. A 12 that arrives while idle, such as the last value
            // LiveData replays to a new observer, is ignored, so one result is not handled twice.
            if (commStatusData != null) {
                // 開始状態
                if (mCommStatus == 10) {
                    switch (commStatusData.mStatus) {
                        case 11: // 実行中
                            // WEB同期の通信状態から実行中に変更
                            mCommStatus = 11;
                            // プログレスダイアログの処理
                            dismissProgressDialog();
                            showProgressDialog();
                            break;
                    }
                }
                // 実行中
                else if (mCommStatus == 11) {
                    switch (commStatusData.mStatus) {
                        case 11: // 実行中
                            dismissProgressDialog();
                            showProgressDialog();
                            break;
                        case 12: // 終了
                            dismissProgressDialog();
                            // WEB同期の通信状態から開始に変更
                            mCommStatus = 10;
                            // 更新完了
                            onPostExecuteWebSync(commStatusData.mResult);
                            break;
                    }
                }
            } else {
                // 通信状態を開始に戻す
                if (mCommStatus == 11) {
                    // A null status while running drops back to idle without touching the dialog
                    // or the result.
                    mCommStatus = 10;
                }
            }
        });
    }

    /* ヘッダーの設定 */
    private void setHeader() {
        View rootView = getView();
        // Returns quietly when the view is not yet created or is already destroyed.
        if (rootView == null) {
            return;
        }
        // ヘッダーの色を外部化された色に変更
        ResourceUtils.setTitleBarColor(getActivity(), rootView.findViewById(R.id.header));

        // 左アイコン非表示
        ImageView headerleft = rootView.findViewById(R.id.headerlefticon);
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so the title does not
        // shift.
        headerleft.setVisibility(View.INVISIBLE);
        // タイトル
        int strId = ResourceConverter.convertId(R.string.ja_myList);
        TextView headerTitle = rootView.findViewById(R.id.headertitle);
        headerTitle.setText(strId);
        rootView.findViewById(R.id.headerrighticon).setVisibility(View.INVISIBLE);

    }

    /* フッターの設定 */
    private void setFooter(){
        View rootView = getView();
        if (rootView == null){
            return;
        }

        FragmentActivity context = getActivity();
        // フッターの色を外部化された色に変更
        ResourceUtils.setTitleBarColor(context, rootView.findViewById(R.id.footer));
        Button execBtn = rootView.findViewById(R.id.mylistbutton);
        // A new listener replaces the old one on each onResume, so only one click handler is ever
        // attached.
        execBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = SysLogin.getUserId(requireContext());
                if ("0".equals(userId)) {
                    // ログインしていない時
                    Intent intent = LoginActivity.createIntent(getContext(), userId);
                    // If no login intent or launcher is available, the click falls through to
                    // startSync even though no user is logged in.
                    if (intent != null && mLoginResultLauncher != null) {
                        mLoginResultLauncher.launch(intent);
                        return;
                    }
                }
                // WEB同期開始の確認ダイアログ
                startSync();
            }
        });

        int btnText;

        // Logged-out users see a sign-up style label; logged-in users see the run-sync label.
        String userId = SysLogin.getUserId(requireContext());
        if ("0".equals(userId)) {
            btnText = ResourceConverter.convertId(R.string.jp_syncAcrossYourDevices);
        }
        else {
            btnText = ResourceConverter.convertId(R.string.ja_execSyncWeb);
        }

        MyResources.setGeneralBtnImgText(context, execBtn,
            ResourceUtils.getFooterBtnIcon(context, R.drawable.synch_button), btnText);
    }

    /* リストの初期化 */
    private void showList(){
        //アイコン一覧取得
        List<Integer> listImages = this.getImageResources();
        //表示する文字列の取得
        List<String> listMainTexts = this.getTextNames();
        //表示する文字列2の取得
        List<String> listSubTexts = this.getText2Names();

        // The label list decides the row count; icons and counts are attached only when their
        // lists are long enough. For example, if the database read fails, getText2Names returns an
        // empty list, so rows are built with no KEY_TEXT2 and show no count.
        int imgSize = listImages.size();
        int mainTextSize = listMainTexts.size();
        int subTextSize = listSubTexts.size();

        //リスト要素を設定
        mList.clear();
        int mainSize = mainTextSize;
        for(int i = 0; i < mainSize; i++){

            //アイテムデータ
            HashMap<String, Object> map = new HashMap<String, Object>();
            //表示要素
            map.put(KEY_TEXT, listMainTexts.get(i));
            //データに画像を追加
            if (i < imgSize) {
                map.put(KEY_IMAGE, listImages.get(i));
            }
            if (i < subTextSize){
                map.put(KEY_TEXT2, listSubTexts.get(i));
            }
            //リストに追加
            mList.add(map);
        }

        //表示データ名
        String[] from = {KEY_IMAGE, KEY_TEXT, KEY_TEXT2};
        //表示アイテムid
        int[] to = {androidx.loader.R.id.icon, androidx.loader.R.id.text, androidx.loader.R.id.text2};

        //コンテキスト取得
        Context context = getActivity().getApplicationContext();

        // The adapter is created once per view; later calls only notify it, because mList was
        // refilled in place above.
        if ((mAdapter == null) || mListView == null) {
            // アダプタ作成
            mAdapter = new SimpleAdapter(context, mList,
                R.layout.count_list_fragment_list_row, from, to);
            //リストの設定
            mListView = getView().findViewById(R.id.menulist);
            // The click handler is attached only together with a new adapter, so it is not stacked
            // on repeat visits.
            mListView.setAdapter(mAdapter);

            //リスト項目クリック時の処理
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //アクション開始
                    startAction(position);
                }
            });
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    // リスト文字列の作成
    private List<String> getTextNames() {
        // 汎用文字列生成
        String bookmarkKeisikiHeader = ResourceConverter.convertString(getActivity(),
            3, R.string.ja_keisiki);
        // Keisiki, bunya and others headers are built from the same placeholder format; in
        // non-Japanese mode an "s" is appended to each.
        String formatter = getString(ResourceConverter.convertId(R.string.ja_bookmarkHeaderHolder),
            bookmarkKeisikiHeader);
        if (!ResourceConverter.isJa()) {
            formatter = formatter + "s";
        }
        String textKeisiki = formatter;

        // 汎用文字列生成
        String bookmarkBunyaHeader = ResourceConverter.convertString(getActivity(),
            1, R.string.ja_prompt_bunya);
        formatter = getString(ResourceConverter.convertId(R.string.ja_bookmarkHeaderHolder),
            bookmarkBunyaHeader);
        if (ResourceConverter.LANGUAGE_MODE != ResourceConverter.LANGUAGE_MODE_JA) {
            formatter = formatter + "s";
        }
        String textBunya = formatter;

        // 汎用文字列生成
        String bookmarkOthersHeader = ResourceConverter.convertString(getActivity(),
            2, R.string.ja_prompt_others);
        formatter = getString(ResourceConverter.convertId(R.string.ja_bookmarkHeaderHolder),
            bookmarkOthersHeader);
        if (!ResourceConverter.isJa()) {
            formatter = formatter + "s";
        }
        String textOthers = formatter;

        // Entries follow IDS_ index by index: settings, my abstracts, history, then bookmark ids
        // 0, 1, 2, 6, 3, 7, 4, 5, then memo, tag, read later.
        String[] locTexts
            = {getString(ResourceConverter.convertId(R.string.ja_mylistSetting)),
            getString(ResourceConverter.convertId(R.string.ja_myAbstracts)),
                getString(ResourceConverter.convertId(R.string.ja_browsingHistory)),
            getString(ResourceConverter.convertId(R.string.ja_bookmarkHeaderSession)),
            getString(ResourceConverter.convertId(R.string.ja_bookmarkHeaderPerson)),
            getString(ResourceConverter.convertId(R.string.ja_bookmarkHeaderShozoku)),
                textKeisiki, textBunya, textOthers,
            getString(ResourceConverter.convertId(R.string.ja_bookmarkHeaderTenji)),
            getString(ResourceConverter.convertId(R.string.ja_bookmarkHeaderShisetu)),
            getString(ResourceConverter.convertId(R.string.ja_myListNotesTitle)),
            getString(ResourceConverter.convertId(R.string.ja_tagTitle)),
            getString(ResourceConverter.convertId(R.string.ja_readLaterTitle))
        };
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < IDS_.length; i++) {
            // Only labels of visible ids are kept, so the returned list is shorter than IDS_
            // whenever isAddList hides an entry.
            if (this.isAddList(IDS_[i])) {
                list.add(locTexts[i]);
            }
        }
        return list;
    }

    //リストのアイコンリソース取得
    private List<Integer> getImageResources(){
        // Same order as IDS_; the two bookmark entries at indexes 6 and 7 share the mylist_bunya
        // icon.
        int[] iconIds = {
            ResourceConverter.convertId(R.drawable.mylist_config),
            ResourceConverter.convertId(R.drawable.mylist_myabstract),
            ResourceConverter.convertId(R.drawable.mylist_recent100),
            ResourceConverter.convertId(R.drawable.mylist_program),
            ResourceConverter.convertId(R.drawable.mylist_person),
            ResourceConverter.convertId(R.drawable.mylist_syozoku),
            ResourceConverter.convertId(R.drawable.mylist_bunya),
            ResourceConverter.convertId(R.drawable.mylist_bunya),
            ResourceConverter.convertId(R.drawable.ic_note),
            ResourceConverter.convertId(R.drawable.mylist_kyosai),
            ResourceConverter.convertId(R.drawable.mylist_aria),
            ResourceConverter.convertId(R.drawable.pop_memo),
            ResourceConverter.convertId(R.drawable.mylist_tag),
            ResourceConverter.convertId(R.drawable.mylist_read_status),
        };
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < IDS_.length; i++) {
            // Filtered with the same rule as the labels, so icon i belongs to row i.
            if (this.isAddList(IDS_[i])) {
                list.add(iconIds[i]);
            }
        }
        return list;

    }

    //リスト文字列2の作成
    private List<String> getText2Names() {
        // A helper is opened and closed on every call, so each showList or updateCounts reads the
        // counts afresh.
        Context context = getActivity().getApplicationContext();
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        List<String> list = new ArrayList<String>();
        SQLiteDatabase db = null;
        try {
            // All counts are queried before any entry is added to the list, so a SQLiteException
            // in any query leaves the returned list empty instead of partly filled.
            db = helper.getReadableDatabase();
            // 件数 (設定とマイアブストラクトは件数なし)
            int[] subTexts = {0,
                0,
                ReadStatus.getAlreadyReadCount(db),
                Bookmark.getCount(db),
                BookmarkPerson.getPersonCount(db),
                BookmarkShozoku.getShozokuCount(db),
                BookmarkOther.getKeisikiCount(db),
                BookmarkOther.getBunyaCount(db),
                BookmarkOther.getRelatedInfoCount(db),
                BookmarkOther.getTenjiCount(db),
                BookmarkOther.getShisetuCount(db),
                Memo.getMemoCount(db),
                TagName.getTagNamesCount(db),
                ReadStatus.getReadLaterCount(db)
            };
            for (int i = 0; i < IDS_.length; i++) {
                if (this.isAddList(IDS_[i])) {
                    // A count of 0 shows as an empty string rather than "0"; for example, 3 memos
                    // give "3", while no memos leave the count column blank.
                    list.add((subTexts[i] > 0) ? Integer.toString(subTexts[i]) : "");
                }
            }
        } catch (SQLiteException e) {
        } finally {
            // The helper is closed only when a database was actually opened.
            if (db != null) {
                helper.close();
            }
        }
        return list;
    }

    /**
     * 各アクションの開始
     * @param position リスト順ポジション
     */
    private void startAction(int position) {
        // Visible ids are recomputed with the same filter as the displayed rows, so the position
        // maps to the id of the row that was tapped. For example, if my abstracts is hidden, the
        // visible ids start 30, 25, 0, so position 1 opens the last-read list.
        List<Integer> list = new ArrayList<Integer>();
        for (int id : IDS_) {
            if (this.isAddList(id)) {
                list.add(id);
            }
        }
        // Guards against a position beyond the visible ids, which would otherwise make list.get
        // throw.
        if (position >= list.size()) {
            return;
        }
        int id = list.get(position);
        Context context = getActivity().getApplicationContext();
        Intent intent = null;
        switch (id) {
            case MEMO_LIST:
                // メモ一覧へ
                intent = new Intent(getActivity(), MemoListActivity.class);
                break;
            case TAG_LIST:
                // タグアクティビティを開く
                intent = TagListActivity.createIntent(context);
                break;
            case READ_LATER:
                // 後で読む 一覧を開く
                intent = ReadLaterListActivity.createIntent(context);
                break;
            case LAST_100_READ:
                // 直近100件一覧を開く
                intent = LastReadEndaiListActivity.createIntent(context);
                break;
            case SYNC_SETTING:
                // 同期設定画面へ遷移
                intent = new Intent(getActivity(), SettingListActivity.class);
                break;
            case MY_ABSTRACT:
                // マイアブストラクトの設定を開く
                intent = MyAbstractOneActivity.createIntent(context);
                break;
            // Ids 0 to 7 are bookmark categories; the id itself is passed on so the bookmark
            // screen can open that category.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // ブックマーク一覧を開く
                intent = BookmarkListHolderActivity.createIntent(context, id);
                break;
            default:
                break;
        }
        // Unknown ids leave intent null, so nothing is started.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /* WEB同期開始 (ユーザーにダイアログで問い合わせ) */
    public void startSync() {

        // ネットワーク接続あり
        if (Common.isConnected(getActivity())){

            // Only the confirmation dialog is shown here; the sync itself starts later, on the
            // path through MyResources.update and onEndOfUpdate.
            this.showConfirmDialog(0, 81);

        }
        // ネットワーク接続なし
        else {
            // Offline, an alert is shown instead and no confirmation is offered.
            UiUtils.showAlertDialog(getActivity(), 3);
        }
    }

    // 確認ダイアログ表示
    private void showConfirmDialog(int which, int requestCode) {
        // A ClassCastException raised while showing the dialog is swallowed, so in that case no
        // dialog appears.
        try {
            UiUtils.showConfirmDialog (getActivity(), which, requestCode);
        } catch (ClassCastException e){
            // Nothing to do.
        }
    }

    /* 確認ダイアログのポジティブボタン */
    public void onConfirmDialogPositiveClick(int requestCode){
        // Only request code 1 triggers a data update; any other code does nothing.
        switch (requestCode) {
            case 1:
                // 再度更新(更新操作)
                Activity activity = getActivity();
                MyResources.update(activity, REQUEST_UPDATE);
                break;
        }
    }

    /* 確認ダイアログのネガティブボタン */
    public void onConfirmDialogNegativeClick(int requestCode){
    }

    /* WEBとの同期終了後の処理 */
    public void onPostExecuteWebSync(IdNameDto idNameDto){
        // プログレスダイアログ解除
        dismissProgressDialog();

        // The dialog is closed first, so even a null result leaves no progress dialog on screen.
        if (idNameDto == null) {
            return;
        }
        // コンテキスト取得
        FragmentActivity activity = getActivity();
        // エラーコードがある場合
        int errorCode = idNameDto.getId();
        // Positive ids are errors: the server's message is shown unless the id is 5 or 10, which
        // substitute local texts. For example, id 10 gives the sync-error title with the
        // connection-timeout message.
        if (errorCode > 0) {
            // 「同期エラー」
            String title = getString(ResourceConverter.convertId(R.string.ja_syncError));
            // サーバ側エラーメッセージがある場合それを出す
            String message = idNameDto.getName();
            switch (idNameDto.getId()) {
                // Webサーバレスポンスにエラー
                case 5:
                    message = getString(ResourceConverter.convertId(R.string.ja_serverResponseError));
                    break;
                // 「タイムアウト」
                case 10:
                    message = getString(ResourceConverter.convertId(R.string.ja_timeoutConnect));
                    break;
            }
            // アラートダイアログ表示
            UiUtils.showAlertDialog(activity, title, message);

        } else {
            // カレンダーの許可がない場合
            if (errorCode == -4) {
                UiUtils.showAlertDialog(activity, "",
                    getString(ResourceConverter.convertId(R.string.ja_noPermissionCalendar)));
            }

            // リストを再表示
            updateCounts();
            // Counts and rows are reloaded from the database so the new bookmark, memo and tag
            // totals appear.
            this.showList();
            // マイブックマークの更新フラグ
            Common.setRefreshForBookmark(activity);
        }

    }

    //データ更新終了後の処理
    public void onEndOfUpdate(int resultCode, Bundle info){
        // info must not be null, because the request code is read from it; results for other
        // request codes are ignored.
        int requestCode = info.getInt("request_code");
        if (requestCode != REQUEST_UPDATE) {
            return;
        }

        FragmentActivity activity = getActivity();
        // A result code of -1 means the update failed: its error message is shown and no sync is
        // attempted.
        if (resultCode == -1) {
            String title = getString(ResourceConverter.convertId(R.string.ja_canNotUpadteData));
            String message = info.getString("errorMessage");
            Common.showDialog(activity, title, message);
            return;
        }

        // 0 starts the sync at once; -2 asks for a calendar first, and registering this fragment
        // as the dismiss listener makes onDismiss start the sync once a calendar name is saved.
        // Other results start nothing.
        int result = WebSyncAsync.canExecuteSync(activity);
        switch (result) {
            // 成功
            case 0:
                this.executeSync();
                break;
            // カレンダー未設定
            case -2:
                BookmarkCalendarDialog dialog = new BookmarkCalendarDialog(activity);
                dialog.setOnDismissListener(this);
                dialog.showDialog(true);
                break;
        }
    }

    // 同期実行
    private void executeSync() {
        // Uses the same fragment-scoped ViewModel that initWebSync observes, so the task's status
        // changes reach the state machine.
        WebSyncViewModel viewModel = new ViewModelProvider(MyListFragment.this)
            .get(WebSyncViewModel.class);
        try {
            String url = WebSyncAsync.getSyncUrl(requireActivity());
            // An empty sync URL means nothing is started and the status stays idle.
            if (!StringUtils.isEmpty(url)) {
                viewModel.startTask(requireActivity(), url, null);
            }
        } catch (IllegalStateException e) {
            // Nothing to do.
        }
    }

    /* プログレスダイアログ表示 */
    private void showProgressDialog(){

        // Created lazily and reused for the fragment's lifetime.
        if (ProgressDialog_ == null){
            ProgressDialog_ = new MyScheProgressDialog (getActivity());
        }

        // 一旦閉じる
        ProgressDialog_.dismissProgressDialog();

        // Not cancellable, so the user cannot dismiss the progress dialog while a sync is running;
        // only status 12 or a null result from the observer closes it.
        ProgressDialog_.setCancellable(false);
        ProgressDialog_.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SYNCING);
    }

    /* プログレスダイアログ解除 */
    private void dismissProgressDialog(){
        // Safe to call before any dialog was created.
        if (ProgressDialog_ != null){
            ProgressDialog_.dismissProgressDialog();
        }
    }

    /*
     * 表示リスト判定
     */
    private boolean isAddList(int id) {
        FragmentActivity context = getActivity();
        // Only ids 3 to 7 and MY_ABSTRACT depend on event options or master data; every other id,
        // including bookmark ids 0 to 2, is always shown.
        switch (id) {
            case 3: // 分野
                if (MstBunya.isThereBunya(context)) {
                    return true;
                } else {
                    return false;
                }
            case 4: // 展示
                if (Options.isExhibitor(context)) {
                    return true;
                } else {
                    return false;
                }
            case 5: // 施設
                if (Options.isAreaguide(context)) {
                    return true;
                } else {
                    return false;
                }
            case 6: // 形式
                if (EventUtils.isKeisikiAndSessionAttributeBookmark(context)) {
                    return true;
                } else {
                    return false;
                }
            case 7: // セッション属性
                // Id 7 needs both the keisiki/session-attribute bookmark option and at least one
                // session attribute, so it can be hidden while id 6 is shown.
                if (EventUtils.isKeisikiAndSessionAttributeBookmark(context) &&
                        MstSessionAttributeName.isThereSessionAttribute(context)) {
                    return true;
                } else {
                    return false;
                }
            case MY_ABSTRACT:
                if (Options.isMyAbstact(context)) {
                    return true;
                } else {
                    return false;
                }
        }
        return true;
    }
}
