/*
 * Shows the abstracts of talks in a swipeable ViewPager with one AbstractFragment per talk id,
 * using the ids passed in the intent or, failing that, every talk of the same session read from
 * the database. The field endaiId follows the page on screen and feeds the header popup menu
 * (memo, tag, read status, evaluation, PDF download, print), the footer my-list button and the
 * saved instance state. Dialog and password callbacks that reach the activity go through
 * AbstractAdapter to the fragment at the pager's current item. onCreate must build the footer,
 * which creates mFontUtil, before onStart uses it. The first onStart builds the pager, and later
 * onStart calls refresh the existing pages.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.asynctask.MyListDrawableAsync;
import jp.co.prineza.myschedule.dbaccess.Evaluation;
import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TrnEndai;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.fragment.AbstractFragment;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.util.BookmarkCalendarDialog;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.Options;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.PrintContents;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * アブストラクト表示アクティビティクラス
 *
 */
public class AbstractsActivity extends AppVerCheckBaseActivity implements FontCallbackInterface,
    AlertDialogFragment.AlertDialogListener, SharedPreferences.OnSharedPreferenceChangeListener,
    ConfirmDialogFragment.ConfirmDialogListener, OnCheckPasswordListener {

    /** ImageLoaderを使いまわす終了後はクリアしない */
    public static final String INTENT_KEY_KEEP_IMAGE_CACHE = "keep_image_chach";

    /**
     * インテントを生成する
     *
     * @param context 呼出元のコンテキスト
     * @param endaiNo アブストラクトとして表示する演題No
     * @return 表示用のインテント
     */
    public static Intent createIntent(Context context, String endaiNo) {
        // Returns null when the context is null or the id is empty, so callers must check the
        // result. The id travels as a String under "text", and onCreate turns it into an int with
        // Integer.parseInt.
        if (context != null && !StringUtils.isEmpty(endaiNo)) {
            Intent intent = new Intent(context, AbstractsActivity.class);
            intent.putExtra("text", endaiNo);
            return intent;
        }
        return null;
    }

    /**
     * Bundle key under which onSaveInstanceState stores the id of the current page; onCreate reads
     * it back into mCCEndaiId.
     */
    private final String CC_KEY_ENDAI_ID = "endaiId";

    /**
     * Index in items_ of the talk to open first; List.indexOf gives -1 when the id is not in the
     * list.
     */
    private int mCurrentPage = 0;

    /** 演題NO */
    private int endaiId;
    /** 演題IDリスト */
    private List<Integer> items_;
    /** アダプタ */
    private AbstractAdapter mAdapter;
    /** ViewPager */
    private ViewPager mPager;
    /** ヘッダー部分のポップアップ */
    private PopupList mPopup;
    /** フォントサイズ変更 */
    private FontUtil mFontUtil;

    /**
     * WebView built for each print request in startPrint and released in onPageFinishedPrint once
     * it has been handed to the print step.
     */
    WebView PrintWebView_ = null;

    /** 復帰時の演題ID */
    private int mCCEndaiId;
    /**
     * Kept in a field so onDestroy can remove the same listener instance from the pager.
     */
    private ViewPager.OnPageChangeListener mPageListener;

    private ImageLoader mImageLoader = null;

    /**
     * Taken from the INTENT_KEY_KEEP_IMAGE_CACHE extra; when true, onDestroy keeps the image cache
     * unless e-poster thumbnails changed.
     */
    private boolean mShouldKeepImageLoaderCache = false;

    /**
     * Set by onSharedPreferenceChanged and consumed by onStart, which clears the cache, refreshes
     * thumbnails and resets it; onDestroy also checks it.
     */
    private boolean mIsEPosterThumbUpdate = false;

    /**
     * True when any id in items_ has an e-poster. Registration in onCreate and unregistration in
     * onDestroy both test this flag, so the two calls stay paired.
     */
    private boolean mIsEposterAbstracts = false;

    /**
     * Registered in onCreate and used by startActivityByLaunch for the memo and tag screens, so
     * their results can show a register or delete toast.
     */
    private ActivityResultLauncher<Intent> mToastResultLauncher;

    /**
     * Held so onPause and the dialog buttons can dismiss it; a new dialog is built for each print
     * request that needs a warning.
     */
    Dialog mConfirmDialog;   //印刷確認ダイアログ

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.abstracts_view);

        Context context = getApplicationContext();
        // Sets the language before setHeader resolves the title with ResourceConverter.convertId.
        ResourceConverter.setLanguageFromPreferences(context);

        items_ = new ArrayList<>();
        mAdapter = null;
        mPager = null;
        mPopup = null;
        // The loader created here is handed out through getImageLoader and cleared or kept in
        // onDestroy according to the keep-cache flag.
        mImageLoader = new ImageLoader(this);

        // String form of the id, which shadows the int field until it is parsed below.
        String endaiId = "";

        // 前画面から演題NOを受け取る
        mCCEndaiId = 0;
        // A restored id replaces the intent's "text" id, but only inside the extras branch below.
        // A saved value of 0 counts as no saved state.
        if (savedInstanceState != null) {
            mCCEndaiId = savedInstanceState.getInt(CC_KEY_ENDAI_ID);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            endaiId = bundle.getString("text");

            if (mCCEndaiId != 0) {
                endaiId = Integer.toString(mCCEndaiId);
            }

            // Integer.parseInt throws NumberFormatException when the id is not numeric.
            this.endaiId = Integer.parseInt(endaiId);

            // "items" holds a list in List.toString form. For example, "[12, 15, 20]" loses its
            // brackets and spaces to become "12,15,20" and is split into 12, 15 and 20.
            String str = bundle.getString("items");
            if (str != null) {
                String[] strArr = str.replace("[", "").replace("]", "")
                        .replaceAll(" ", "").split(",");

                for (String str2 : strArr) {
                    items_.add(Integer.parseInt(str2));
                }
            }

            mShouldKeepImageLoaderCache = bundle.getBoolean(INTENT_KEY_KEEP_IMAGE_CACHE, false);
        }

        //引数が無ければdbから取得する
        if (items_.size() == 0) {
            // Fallback list: every talk in the same session as the shown talk, in ascending id
            // order (see getIdList).
            items_ = getIdList(endaiId);
        }

        // Example: with items_ [12, 15, 20] and id "15", the starting page is 1.
        mCurrentPage = items_.indexOf(Integer.parseInt(endaiId));

        setHeader();

        // setFooter creates mFontUtil, which onStart calls, so it must run here in onCreate.
        setFooter();

        // EPosterがあるかチェック
        mIsEposterAbstracts = TrnEndai.getCountEposter(context, items_) > 0;
        if (mIsEposterAbstracts) {
            PreferencesUtils.registerOnModelSPChangeListener(context, this);
        }
        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why it runs in onCreate and not when a menu item is clicked.
        mToastResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A toast appears only for RESULT_OK with data that carries "isRegister"; the
                    // boolean picks the register or the delete message, as in resetBookmark and
                    // setBookmark.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        //結果設定
                        Intent data = result.getData();
                        if (data != null) {
                            //登録の場合
                            if (data.hasExtra("isRegister")) {
                                MyResources.showRegDelToast(this, data.getBooleanExtra("isRegister", false));
                            }
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Called on every start, before the pages are built or refreshed.
        mFontUtil.setFontSize(0);
        // The first start builds the pager. Later starts, such as returning from the memo, tag or
        // evaluation screens, refresh the read status of the current page and, when flagged, the
        // e-poster thumbnails.
        if (mAdapter == null) {
            setContents();
        } else {
            mAdapter.notifyReadStatus(mPager);
            //修正されていれば
            if (mIsEPosterThumbUpdate) {
                if (mImageLoader != null) {
                    // The cache is cleared before the thumbnail refresh so the pages load their
                    // images again instead of reusing cached ones.
                    mImageLoader.clearCache();
                }
                mAdapter.notifyThumbnailUpdate(mPager);
                mIsEPosterThumbUpdate = false;
            }
        }

        // Refreshed on every start because the bookmark state of endaiId may have changed on
        // another screen.
        setMyListDrawable();
    }

    /**
     * 一時停止
     */
    @Override
    protected void onPause() {
        // Closes the header popup so it does not stay on screen over a paused activity.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }

        //ダイアログ閉じる
        dismissDialog();
        mConfirmDialog = null;

        super.onPause();
    }

    /**
     * 終了
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the pager built by setContents in the first onStart; the listener is removed before
        // both references are dropped.
        mPager.removeOnPageChangeListener(mPageListener);
        mPageListener = null;

        mPager = null;

        if (mAdapter != null) {
            // The adapter holds the same list object as items_, so clearAll empties the activity's
            // id list as well.
            mAdapter.clearAll();
            mAdapter = null;
        }

        if (mImageLoader != null) {
            // With the keep flag set, the shared cache survives unless an e-poster update arrived
            // after the last onStart refresh, since onStart resets the flag.
            if (!mShouldKeepImageLoaderCache) {
                //キャッシュをクリア
                mImageLoader.clearCache();
            } else {
                if (mIsEPosterThumbUpdate) {
                    mImageLoader.clearCache();
                }
            }
            mImageLoader = null;
        }

        if (mIsEposterAbstracts) {
            PreferencesUtils.unregisterOnModelSPChangeListener(getApplicationContext(), this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the id of the page on screen, which onPageSelected keeps up to date. Recreation
        // therefore reopens that page, and setContents skips marking it as read.
        outState.putInt(CC_KEY_ENDAI_ID, endaiId);
    }

    //フォントサイズ変更通知
    @Override
    public void doToModifyFont() {
        // Called by FontUtil after a size change and forwarded to every live page the adapter
        // tracks.
        if (mAdapter != null) {
            mAdapter.notifyFontSize(mPager);
        }
    }

    /**
     * 設定変更
     * @param sharedPreferences 変更された設定
     * @param key 変更された設定のキー
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts only to "eposter_list_update" and only sets the flag, never clears it; the
        // thumbnails are refreshed at the next onStart.
        if ("eposter_list_update".equals(key)) {
            Context context = getApplicationContext();
            //EPoster関連設定に変更があれば
            if (PreferencesUtils.getEposterUpdate(context)) {
                mIsEPosterThumbUpdate = true;
            }
        }
    }

    /**
     * 確認ダイアログ OK
     * @param id_ Dialogの識別
     */
    @Override
    public void onConfirmDialogPositiveClick(int id_) {
        // Like the other dialog callbacks here, this is forwarded to the fragment at the pager's
        // current item. It is ignored until setContents has created the adapter.
        if (mAdapter != null) {
            mAdapter.onConfirmDialogPositive(mPager, id_);
        }
    }

    /**
     * 確認ダイアログ キャンセル
     * @param id_ Dialogの識別
     */
    @Override
    public void onConfirmDialogNegativeClick(int id_) {
        if (mAdapter != null) {
            mAdapter.onConfirmDialogNegative(mPager, id_);
        }
    }

    /**
     * パスワードチェック正常
     * @param dialog DialogFragment
     * @param id_ Dialogの識別
     */
    @Override
    public void onPasswordPassed(DialogFragment dialog, int id_) {
        if (mAdapter != null) {
            mAdapter.onPasswordPassed(mPager, id_);
        }
    }

    /**
     * パスワードチェック異常
     * @param dialog DialogFragment
     * @param id_ Dialogの識別
     */
    @Override
    public void onPasswordInvalid(DialogFragment dialog, int id_) {
        if (mAdapter != null) {
            mAdapter.onPasswordInvalid(mPager, id_);
        }
    }

    /**
     * サインアップ または キャンセル
     * @param dialog DialogFragment
     * @param id Dialogの識別
     */
    @Override
    public void onNegativeClick(DialogFragment dialog, int id) {
        if (mAdapter != null) {
            mAdapter.onNegativeClick(mPager, id);
        }
    }

    /**
     * Returns null after onDestroy has released the loader.
     */
    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * 演題名ではなく、講演名が有れば講演名に置換する
     * @param element 演題名
     * @param sessionId 講演ID
     * @return 置換後の名称
     */
    public static String replaceToSessionNameIfInvalid(Context context, String element, String sessionId) {
        // Opens and closes its own helper. Any exception while opening or querying, including a
        // non-numeric sessionId, is caught, and element is returned unchanged.
        MySQLiteOpenHelper mDbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        try {
            db = mDbHelper.getReadableDatabase();

            // The finally block still closes the helper after this return value has been computed.
            return replaceToSessionNameIfInvalid(db, element, sessionId);

        } catch (Exception e) {
        } finally {
            if (db != null) {
                mDbHelper.close();
            }
            db = null;
        }
        return element;
    }

    /**
     * Overload that uses the caller's open database and leaves it open. A non-numeric sessionId
     * makes Integer.parseInt throw here.
     */
    public static String replaceToSessionNameIfInvalid(SQLiteDatabase db, String element, String sessionId) {
        String result = element;
        // A name that StringUtils.isValidData accepts is kept; a session lookup happens only for
        // names it rejects.
        if (StringUtils.isValidData(result)) {
            return result;
        }

        Tuple2<String, String> sessionName= TrnSession.getSessionNameKyosai(db, Integer.parseInt(sessionId));
        // If the session row is missing or has an empty first value, the original element is
        // returned.
        if ((sessionName != null) && (!StringUtils.isEmpty(sessionName.first))) {
            result = Common.toSessionNameWithKyosai(sessionName.first, sessionName.second);
        }
        return result;
    }


    /**
     * コンテンツ表示処理
     */
    private void setContents() {
        // Runs once, from the first onStart, and fills mPager, mAdapter and mPageListener, which
        // the other lifecycle methods rely on.
        mPager = findViewById(R.id.pager);

        // The gap between pages comes from Common.pixelToDip(20, this) and is painted with the
        // black color resource.
        mPager.setPageMargin((int) Common.pixelToDip(20, this));
        mPager.setPageMarginDrawable(R.color.black);

        // Passes items_ itself, not a copy, so the adapter and the activity share one id list.
        mAdapter = new AbstractAdapter(getSupportFragmentManager(), items_);
        mPager.setAdapter(mAdapter);

        mPageListener = new ViewPager.SimpleOnPageChangeListener() {

            // Set when a drag reaches SETTLING, used by onPageSelected to mark the newly shown
            // page as read, and cleared at IDLE so a later selection without a swipe does not mark
            // it.
            private boolean mIsShownNewPage = false;

            @Override
            public void onPageScrollStateChanged(int state) {
                // マイリストのことがあるのでスクロールの時点では取得できない（スクロールを戻した場合に悪さする）
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        // ドラッギングすればこのモードが来るので、ページ変更があったと判断する
                        mIsShownNewPage = true;
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        mIsShownNewPage = false;
                        // ページ変更なくToTopに戻った場合もここに
                        mAdapter.notifyScrollToTop(mPager);
                        break;
                }
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps endaiId in step with the page on screen; the menu, bookmark, print and
                // saved state all read it.
                endaiId = items_.get(position);
                setMyListDrawable();
                // ページ変更があった場合既読とする
                if (mIsShownNewPage) {
                    // Uses the same read value 1 that setContents writes for the first page.
                    updateFragmentReadStatus(1);
                    mIsShownNewPage = false;
                }
                // ポスター閲覧中アイコンと通知を更新
                if (mAdapter != null) {
                    mAdapter.updateOngoingIcon(mPager);
                }
                super.onPageSelected(position);
            }
        };

        mPager.addOnPageChangeListener(mPageListener);

        //レンダリングキャッシュの増やす
        mPager.setOffscreenPageLimit(1);

        // 既読処理(通信中断復帰時は未実施)
        // 通信中断復帰の再表示時、1回目のリスナー処理の後ステータスが既読になるが、getExtras()では参照できないため利用しない。
        if (mCCEndaiId == 0) {
            // A mCCEndaiId of 0 means a fresh start, not a restore, so only then is the opening
            // talk recorded as read.
            ReadStatus.setEndaiReadStatus(this, endaiId, 1, true);
        }

        //スクロールポジションをセットする(縦も横モードでここを呼んであげないと、からのページが表示される場合がある)
        mPager.setCurrentItem(mCurrentPage);
    }

    /**
     * ヘッダーの設定
     */
    private void setHeader() {
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

        ImageView imgView = findViewById(R.id.headerlefticon);
        MyResources.setHomeIconClick(this, imgView);

        // タイトルを設定
        int id = ResourceConverter.convertId(R.string.ja_shorokuTitle);
        TextView title = findViewById(R.id.headertitle);
        title.setText(id);

        setHeaderRightIcon();
    }

    /**
     * ヘッダー右アイコンの設定
     */
    private void setHeaderRightIcon() {
        // The popup is rebuilt on every click so its entries reflect the current database state
        // for endaiId.
        ImageView popBtn = findViewById(R.id.headerrighticon);

        popBtn.setImageResource(R.drawable.icon_plus_selector);
        popBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                MySQLiteOpenHelper mDbHelper = new MySQLiteOpenHelper(context);
                SQLiteDatabase db = null;
                try {
                    db = mDbHelper.getReadableDatabase();

                    // Popupの生成
                    SparseIntArray textIdArr = new SparseIntArray();

                    //マイメモがあれば
                    boolean hasMymemo = Memo.hasMemo(getApplicationContext(), Integer.toString(endaiId), Integer.toString(2));
                    textIdArr.append(1, hasMymemo ? 1 : 0);
                    //マイタグがあれば
                    textIdArr.append(2, Tag.isExistEndaiTag(context, endaiId) ? 1 : 0);
                    //既読状態
                    textIdArr.append(3, ReadStatus.getEndaiReadStatus(context, endaiId));

                    if (Options.isEvaluate(db)) {
                        //評価済の場合
                        boolean bEvaluate = Evaluation.isEvaluate(db, Integer.toString(endaiId), Integer.toString(2));
                        textIdArr.append(4, bEvaluate ? 1 : 0);
                    }

                    //アブストラクトのDL
                    if (Options.isMyAbstact(db)) {
                        textIdArr.append(7, 2);
                    }
                    //印刷
                    textIdArr.append(8,2);

                    // Kept in mPopup so onPause can dismiss it.
                    mPopup = new PopupList(context, popBtn, textIdArr);
                    mPopup.setClickListener(getPopupListListener());
                    mPopup.show();

                } finally {
                    // The helper is closed in the finally block even when one of the lookups
                    // throws.
                    if (db != null) {
                        mDbHelper.close();
                    }
                    db = null;
                }
            }
        });
    }

    /**
     * ポップアップメニューリスナーを生成する
     * @return リスナー
     */
    private PopupListOnItemClickListener getPopupListListener() {
        // Holds the activity so the anonymous listener can build intents with it.
        final AbstractsActivity context = this;

        return new PopupListOnItemClickListener() {
            @Override
            public void onItemClick(int position, int permission) {
                // The position comes from PopupList and uses the same keys that setHeaderRightIcon
                // put into textIdArr.
                switch (position) {
                    case 1:
                        // マイメモ
                        Intent memoIntent = new Intent(context, MemoActivity.class);
                        memoIntent.putExtra("memoId", Integer.toString(endaiId));
                        memoIntent.putExtra("type", Integer.toString(2));

                        memoIntent.putExtra("title", getCurrentEndaiName());

                        // Memo and tag go through the result launcher so the register toast can
                        // appear; evaluation below uses plain startActivity and gets no result.
                        startActivityByLaunch(memoIntent);
                        break;
                    case 2:
                        // マイタグ
                        Intent tagIntent = TagCheckListActivity.createIntent(context, endaiId, 2, "");
                        // createIntent can return null, in which case nothing is launched.
                        if (tagIntent != null) {
                            startActivityByLaunch(tagIntent);
                        }
                        break;
                    case 3:
                        // 既読状態
                        updateFragmentReadStatus(permission);
                        if (permission == 2) {
                            MyResources.showRegDelToast(AbstractsActivity.this, true);
                        }
                        break;
                    case 4:
                        // 評価
                        Intent evaluateIntent = new Intent(context, EvaluateActivity.class);
                        evaluateIntent.putExtra("id", Integer.toString(endaiId));
                        evaluateIntent.putExtra("type", Integer.toString(EvaluateActivity.ENDAI));
                        startActivity(evaluateIntent);
                        break;
                    case 7:
                        // アブストラクトのDL
                        startPdfCreateDownload();
                        break;
                    case 8:
                        // 印刷
                        if (PrintContents.shouldShowWarningFromEndai(context, endaiId)) {
                            showConfirmDialog();
                        } else {
                            startPrint();
                        }
                        break;
                    default:
                }
            }
        };
    }

    /**
     * Intent発行処理（結果取得）
     */
    private void startActivityByLaunch(Intent intent) {
        // Does nothing for a null intent or before the launcher is registered.
        if (intent != null) {
            if (mToastResultLauncher != null) {
                mToastResultLauncher.launch(intent);
            }
        }
    }

    /**
     * 印刷確認ダイアログ表示
     */
    private void showConfirmDialog(){
        // Stored in mConfirmDialog so onPause can close it if the activity pauses while it is
        // shown.
        mConfirmDialog = new MaterialAlertDialogBuilder(this)
                .setTitle(ResourceConverter.convertId(R.string.ja_confirmation))
                .setMessage(ResourceConverter.convertId(R.string.ja_confirmPrintNetwork))
                .setPositiveButton(ResourceConverter.convertId(R.string.ja_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //ダイアログ閉じる
                        dismissDialog();
                        //印刷
                        startPrint();
                    }
                })
                .setNegativeButton(ResourceConverter.convertId(R.string.ja_noOrCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //ダイアログ閉じる
                        dismissDialog();
                    }
                }).create();
        mConfirmDialog.show();
    }

    /**
     * ダイアログ閉じる
     */
    private void dismissDialog(){
        if(mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
    }

    /**
     * 印刷処理開始
     */
    private void startPrint(){
        // URLロードをせず、JavaScriptエンジンのみを利用する
        PrintWebView_ = new WebView(this);
        // The WebView is never added to the layout; PrintContents.create supplies its content, and
        // onPageFinished then starts the print job.
        WebSettings webSettings_ = PrintWebView_.getSettings();
        webSettings_.setJavaScriptEnabled(true);
        webSettings_.setUseWideViewPort(true);    // viewportに依存しないでviewサイズを動的に決める
        webSettings_.setAllowFileAccess(true);    // アセット上のファイルにもアクセスできるようにする

        // Clears the WebView cache before content is loaded.
        PrintWebView_.clearCache(true);
        // WebViewClientを設定することで、別ブラウザを起動させずに、WebView内でそのまま表示する
        PrintWebView_.setWebViewClient(new WebViewClient(){
            // ロード終了時
            @Override
            public void onPageFinished(WebView view, String url){
                // The print job is started from the load-finished callback, so printing waits
                // until the content is ready.
                onPageFinishedPrint();
            }
        });

        // Uses the same type code 2 as the memo and evaluation screens, with the id of the current
        // page.
        PrintContents.create(PrintWebView_, 2, endaiId);
    }

    /**
     * 印刷コンテンツのwebView読み込み完了処理
     */
    private void onPageFinishedPrint(){

        // Example: id 123 gives a job name of "123" followed by the ResourceConverter.convertFile
        // result for "_unit_prog_ext_ja.pdf".
        String jobName = endaiId + ResourceConverter.convertFile("_unit_prog_ext_ja.pdf");
        PrintContents.printWebView(this, PrintWebView_, jobName);

        // Drops the reference once the WebView has been handed to the print step; the next print
        // builds a new one.
        PrintWebView_ = null;
    }

    /**
     * 表示対象の演題名を取得する
     * @return 演題名
     */
    private String getCurrentEndaiName() {
        // Returns "" when there is no row or the name is null; the result becomes the memo screen
        // title.
        Context context = this;
        Cursor c = null;
        SQLiteDatabase db = null;
        MySQLiteOpenHelper mOpenHelper  = new MySQLiteOpenHelper(context);
        try {
            db = mOpenHelper.getReadableDatabase();
            // The current id is bound as a query argument, not built into the SQL text.
            c = db.rawQuery("SELECT endai_name FROM trn_endai WHERE pk_trn_endai=?", new String[] {
                Integer.toString(endaiId)
            });
            if (c.moveToFirst()) {
                String endaiName = c.getString(0);
                if (endaiName != null) {
                    return endaiName;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                mOpenHelper.close();
            }
        }

        return "";
    }

    /**
     * フッターの設定
     */
    private void setFooter() {
        // 基本設定
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.footer));
        Activity activity = this;

        // Adjusts the two placeholder images beside the my-list button for the screen.
        MyResources.adjustMylistButtonByScreen(activity, (ImageView)findViewById(R.id.mylistdummy1), (ImageView)findViewById(R.id.mylistdummy2));

        // マイリスト
        findViewById(R.id.mylistbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A writable database is opened for each click and closed at the end of onClick.
                SQLiteDatabase db = new MySQLiteOpenHelper(getApplicationContext()).getWritableDatabase();
                // Acts as a toggle: a talk that is already bookmarked is removed, and otherwise it
                // is added.
                if (Bookmark.isEndaiBookmarked(endaiId, db)) {
                    resetBookmark(db, endaiId, v);
                } else {
                    // The count limit applies only when the my-abstract option is on. For example,
                    // count 50 with max 50 shows the limit alert instead of adding.
                    if (Options.isMyAbstact(db)) {
                        int count = Bookmark.getCount(db);
                        int max = Bookmark.getMax(db);
                        if (count < max) {
                            // First tries bookmark plus calendar link. If that does not return
                            // SUCCESS, it shows the calendar dialog when
                            // BookmarkCalendarDialog.shouldShowDialog allows it, and otherwise
                            // adds a plain bookmark.
                            if (!setBookmarkLink(db, endaiId, v)) {
                                if (BookmarkCalendarDialog.shouldShowDialog(activity)) {
                                    BookmarkCalendarDialog calendarDialog = new BookmarkCalendarDialog(activity);
                                    // The dialog listener opens its own database instead of using
                                    // db, which is closed at the end of this onClick.
                                    calendarDialog.setOnClickListener(getDialogInterfaceOnClickListener());
                                    calendarDialog.showDialog();
                                } else {
                                    setBookmark(db, endaiId, v);
                                }
                            }
                        } else {
                            showMaxAlertDialog();
                        }
                    } else {
                        if (!setBookmarkLink(db, endaiId, v)) {
                            if (BookmarkCalendarDialog.shouldShowDialog(activity)) {
                                BookmarkCalendarDialog calendarDialog = new BookmarkCalendarDialog(activity);
                                calendarDialog.setOnClickListener(getDialogInterfaceOnClickListener());
                                calendarDialog.showDialog();
                            } else {
                                setBookmark(db, endaiId, v);
                            }
                        }
                    }
                }
                db.close();
            }
        });

        // フォントサイズ変更
        mFontUtil = new FontUtil(this, (ImageView)findViewById(R.id.small), (ImageView)findViewById(R.id.large));
    }

    /**
     * ダイアログのリスナーを生成する
     * @return リスナー
     */
    DialogInterface.OnClickListener getDialogInterfaceOnClickListener() {
        // which is not examined, so any button that triggers this listener leads to the limit
        // check and a plain bookmark.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //DB
                SQLiteDatabase db = null;
                MySQLiteOpenHelper mOpenHelper  = new MySQLiteOpenHelper(getApplicationContext());
                try {
                    db = mOpenHelper.getWritableDatabase();

                    View view = findViewById(R.id.mylistbutton);
                    //マイアブストラクトが有効な場合
                    if (Options.isMyAbstact(db)) {
                        //登録数の上限チェック
                        int count = Bookmark.getCount(db);
                        int max = Bookmark.getMax(db);
                        if(count < max){
                            setBookmark(db, endaiId, view);
                        }else{
                            showMaxAlertDialog();
                        }
                    } else {
                        setBookmark(db, endaiId, view);
                    }

                } finally {
                    if (db != null) {
                        mOpenHelper.close();
                    }
                    db = null;
                }
            }
        };

    }

    /**
     * マイリスト解除
     * @param db データベースアクセスオブジェクト
     * @param id 演題Id
     * @param view ボタンView
     */
    private void resetBookmark(SQLiteDatabase db, int id, View view) {
        // The UI changes only when Bookmark.resetBookmark returns true. The bookmark and program
        // screens are flagged to refresh, and the button is switched off.
        if (Bookmark.resetBookmark(id, db, this)) {
            Common.setRefreshForBookmark(this);
            Common.setRefreshForProgram(this);
            MyResources.setMyListViewImageText(this, view, MyResources.MYLIST_BUTTON_OFF);
            MyResources.showRegDelToast(this, false);
        }
    }

    /**
     * マイリスト設定
     * @param db データベースアクセスオブジェクト
     * @param id 演題Id
     * @param view ボタンView
     */
    private void setBookmark(SQLiteDatabase db, int id, View view) {
        // Bookmark.setBookmark2 performs the write; only the returned code decides the UI
        // follow-up below.
        int retCode = Bookmark.setBookmark2(id, db, this);

        switch (retCode) {
            case Bookmark.SUCCESS_NO_CALENDAR_PERMISSION:
                // 警告を表示した上で登録完了処理を行う
                UiUtils.showAlertDialog(this, AlertDialogFragment.MESSAGE_NO_PERMISSION_CALENDAR);
            // SUCCESS_NO_CALENDAR_PERMISSION shows the warning above and then falls through on
            // purpose into the same completion steps as SUCCESS. Any other return code changes nothing.
            case Bookmark.SUCCESS:
                Common.setRefreshForBookmark(this);
                Common.setRefreshForProgram(this);
                MyResources.setMyListViewImageText(this, view, MyResources.MYLIST_BUTTON_ON);
                MyResources.showRegDelToast(this, true);
            default:
        }

    }

    /**
     * マイリスト+カレンダー登録
     * @param db データベースアクセスオブジェクト
     * @param id 演題Id
     * @param view ボタンView
     * @return true：登録OK
     */
    private boolean setBookmarkLink(SQLiteDatabase db, int id, View view) {
        int retCode = Bookmark.setBookmarkLink(id, db, this);

        // Only SUCCESS counts as success. Any other code lets the caller fall back to the
        // calendar dialog or a plain bookmark.
        if (retCode == Bookmark.SUCCESS) {
            Common.setRefreshForBookmark(this);
            Common.setRefreshForProgram(this);
            MyResources.setMyListViewImageText(this, view, MyResources.MYLIST_BUTTON_ON);
            MyResources.showRegDelToast(this, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the button images off the main thread on the application's executor and applies them
     * through setMyListBtn. Runs on every start and page change so the button follows endaiId.
     */
    private void setMyListDrawable() {
        MyListDrawableAsync.OnDrawableFinishListener listener = new MyListDrawableAsync.OnDrawableFinishListener() {

            @Override
            public void onDrawableFinish(Drawable[] results, int textId, int fontColor, int bgState, boolean isColorSeq) {
                AbstractsActivity.this.setMyListBtn(results, textId, fontColor, bgState, isColorSeq);
            }
        };
        MyListDrawableAsync async = new MyListDrawableAsync(listener);
        MyScheduleApplication application = (MyScheduleApplication) getApplication();
        async.createDrawables(this, endaiId, application.executor, application.mainHandler);
    }

    /**
     * Needs at least two drawables: results[0] is the main image and results[1] is passed as the
     * last argument.
     */
    private void setMyListBtn(Drawable[] results, int textId, int fontColor, int bgState, boolean isColorSeq) {
        MyResources.setViewImgText(this, findViewById(R.id.mylistbutton), results[0], textId, fontColor, bgState,
            isColorSeq, results[1]);
    }

    private void updateFragmentReadStatus(int permission) {
        if (mAdapter != null) {
            // The permission is passed on to the fragment at the pager's current item.
            mAdapter.setReadStatus(mPager, permission);
        }
    }

    private void startPdfCreateDownload() {
        if (mAdapter != null) {
            // Delegates the PDF download to the fragment at the pager's current item.
            mAdapter.startCreatePdfDownload(mPager);
        }
    }

    /**
     * アラートダイアログを表示
     */
    private void showMaxAlertDialog() {
        // The limit message is formatted with the maximum count, so a maximum of 100 fills 100
        // into ja_maxBookmarks.
        UiUtils.showAlertDialog(
                AbstractsActivity.this,
                getString(ResourceConverter.convertId(R.string.ja_bookmarkOffTitle)),
                getString(ResourceConverter.convertId(R.string.ja_maxBookmarks), Bookmark.getMax(AbstractsActivity.this)));
    }

    /**
     * IDリストを作成する
     * @param item 対象のアイテム
     * @return 取得したID
     */
    private List<Integer> getIdList(String item) {
        // Reads all talk ids that share the session of item, in ascending order. The list is empty
        // when item matches no row, and the database is closed after the cursor.
        MySQLiteOpenHelper mOpenHelper = new MySQLiteOpenHelper(getApplicationContext());
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        List<Integer> arrayList = new ArrayList<>();

        Cursor cursor = null;

        try {
            String sql = "SELECT pk_trn_endai FROM trn_endai WHERE fk_trn_session IN" +
                    " (SELECT fk_trn_session FROM trn_endai WHERE pk_trn_endai = ?) ORDER BY pk_trn_endai";
            cursor = db.rawQuery(sql, new String[] { item });
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getInt(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        db.close();

        return arrayList;
    }

    /**
     * 確認ダイアログ OK
     * @param id_ Dialogの識別
     */
    @Override
    public void onDialogPositiveClick(int id_) {
        // Forwarded to the current page, like the other dialog callbacks.
        if (mAdapter != null) {
            mAdapter.onDialogPositiveClick(mPager, id_);
        }
    }

    /**
     * 確認ダイアログ閉じる
     *
     * @param id_ Dialogの識別
     */
    @Override
    public void onDismiss(int id_) {
        if (mAdapter != null) {
            mAdapter.onDismiss(mPager, id_);
        }
    }

    /**
     * ViewPagerアダプタ
     */
    private static class AbstractAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps each pager position to a weak reference to the fragment created for it.
         * instantiateItem adds entries and destroyItem removes them. The notify methods walk this
         * map, and the weak references let fragments be collected.
         */
        SparseArray<WeakReference<Fragment>> mCurrentInstance;

        public static final int ON_PREEXECUTE = 1;
        public static final int ON_POSTEXECUTE= 2;
        public static final int ON_CANCEL = 3;

        /**
         * The same list object as the activity's items_.
         */
        private List<Integer> mEndaiNos;

        public AbstractAdapter(FragmentManager fm, List<Integer> endaiNos) {
            // With this behavior only the current fragment is resumed; the others stay at most
            // STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mCurrentInstance = new SparseArray<>();
            mEndaiNos = endaiNos;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is created for each position from that position's talk id.
            return AbstractFragment.newInstance(mEndaiNos.get(position));
        }

        @Override
        public int getCount() {
            // Returns 0 after clearAll has released the list.
            return mEndaiNos != null ? mEndaiNos.size() : 0;
        }

        /**
         * Walks every tracked page. Exceptions are caught per fragment, so one failing page does
         * not stop the others.
         */
        public void notifyFontSize(ViewPager pager) {
            int count = mCurrentInstance.size();
            for (int i = 0; i < count; i++) {
                int position = mCurrentInstance.keyAt(i);
                WeakReference<Fragment> instanceRef = mCurrentInstance.get(position);
                if (instanceRef != null) {
                    Fragment instance = instanceRef.get();
                    if (instance != null) {
                        try {
                            if (instance instanceof AbstractFragment) {
                                ((AbstractFragment) instance).updateFontSize();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        public void notifyScrollToTop(ViewPager pager) {
            // The current page is skipped so the one the user is reading keeps its scroll
            // position.
            int currentPos = pager.getCurrentItem();
            int count = mCurrentInstance.size();
            for ( int i = 0; i < count; i++) {
                int position = mCurrentInstance.keyAt(i);
                if ( position != currentPos) {
                    WeakReference<Fragment> instanceRef = mCurrentInstance.get(position);
                    if (instanceRef != null) {
                        Fragment instance = instanceRef.get();
                        if (instance != null) {
                            try {
                                if (instance instanceof AbstractFragment) {
                                    ((AbstractFragment)instance).scrollToTop();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }

        public void setReadStatus(ViewPager pager, int permission) {
            int currentPos = pager.getCurrentItem();
            try {
                // For a position that already has a fragment,
                // FragmentStatePagerAdapter.instantiateItem returns that existing fragment, so no
                // new page is created. The override also records it in mCurrentInstance.
                Object currentFragment = instantiateItem(pager, currentPos);
                if (currentFragment != null) {
                    if (currentFragment instanceof AbstractFragment) {
                        ((AbstractFragment) currentFragment).setAndShowReadStatus(permission);
                    }
                }
            } catch (Exception e) {}
        }

        public void notifyReadStatus(ViewPager pager) {
            int currentPos = pager.getCurrentItem();
            try {
                Object currentFragment = instantiateItem(pager, currentPos);
                if (currentFragment != null) {
                    if (currentFragment instanceof AbstractFragment) {
                        ((AbstractFragment) currentFragment).showReadStatus();
                    }
                }
            } catch (Exception e) {}
        }

        /**
         * Asks every live page to reload its thumbnail after onStart has cleared the image cache.
         */
        public void notifyThumbnailUpdate(ViewPager pager) {
            int count = mCurrentInstance.size();
            for (int i = 0; i < count; i++) {
                int position = mCurrentInstance.keyAt(i);
                WeakReference<Fragment> instanceRef = mCurrentInstance.get(position);
                if (instanceRef != null) {
                    Fragment instance = instanceRef.get();
                    if (instance != null) {
                        try {
                            if (instance instanceof AbstractFragment) {
                                ((AbstractFragment) instance).updateThumbnail();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records each fragment the pager obtains, whether new or restored, so the notify
            // methods can reach it.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment != null) {
                mCurrentInstance.put(position, new WeakReference<>(fragment));
            }
            return fragment;
        }

        @Override
        public void destroyItem (ViewGroup container, int position, Object object) {
            // Removes the entry before the superclass destroys the fragment, so the notify methods
            // skip positions whose fragment is being destroyed.
            mCurrentInstance.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Called from onDestroy; clearing mEndaiNos also empties the activity's items_, since both
         * hold the same list.
         */
        public void clearAll() {
            if (mCurrentInstance != null) {
                mCurrentInstance.clear();
                mCurrentInstance = null;
            }
            if (mEndaiNos != null) {
                mEndaiNos.clear();
                mEndaiNos = null;
            }
        }

        public void startCreatePdfDownload(ViewPager pager) {
            AbstractFragment currentFragment = getCurrentFragment(pager);
            if (currentFragment != null) {
                currentFragment.startPdfCreateDownload(false);
            }
        }

        /**
         *  確認　OKボタン
         */
        public void onDialogPositiveClick(ViewPager pager, int id_) {
            AbstractFragment currentFragment = getCurrentFragment(pager);
            if (currentFragment != null) {
                currentFragment.onDialogPositiveClick(id_);
            }
        }

        /**
         * ダイアログ閉じる
         */
        public void onDismiss(ViewPager pager, int id_) {
            AbstractFragment currentFragment = getCurrentFragment(pager);
            if (currentFragment != null) {
                currentFragment.onDismiss(id_);
            }
        }

        /**
         *  確認　OKボタン
         */
        public void onConfirmDialogPositive(ViewPager pager, int id_) {
            AbstractFragment currentFragment = getCurrentFragment(pager);
            if (currentFragment != null) {
                currentFragment.onConfirmDialogPositive(id_);
            }
        }

        /**
         *  確認　キャンセルボタン
         */
        public void onConfirmDialogNegative(ViewPager pager, int id_) {
            AbstractFragment currentFragment = getCurrentFragment(pager);
            if (currentFragment != null) {
                currentFragment.onConfirmDialogNegative(id_);
            }
        }

        /**
         *  パスワードダイアログ　OKボタン
         */
        public void onPasswordPassed(ViewPager pager, int id_) {
            AbstractFragment currentFragment = getCurrentFragment(pager);
            if (currentFragment != null) {
                currentFragment.onPasswordPassed(id_);
            }
        }

        /**
         *  サインアップ または キャンセルボタン
         */
        public void onNegativeClick(ViewPager pager, int id_) {
            AbstractFragment currentFragment = getCurrentFragment(pager);
            if (currentFragment != null) {
                currentFragment.onNegativeClick(id_);
            }
        }

        /**
         *  パスワードダイアログ　NGボタン
         */
        public void onPasswordInvalid(ViewPager pager, int id_) {
            AbstractFragment currentFragment = getCurrentFragment(pager);
            if (currentFragment != null) {
                currentFragment.onPasswordInvalid(id_);
            }
        }

        /**
         * ポスター閲覧中アイコンと通知を更新
         * @param pager ページャ
         */
        public void updateOngoingIcon(ViewPager pager) {
            AbstractFragment currentFragment = getCurrentFragment(pager);
            if (currentFragment != null) {
                currentFragment.updateOngoingIcon();
            }
        }

        /**
         * Returns null when the current item is not an AbstractFragment or when instantiateItem
         * throws; every forwarding method ignores null.
         */
        private AbstractFragment getCurrentFragment(ViewPager pager) {
            int currentPos = pager.getCurrentItem();
            try {
                Object currentFragment = instantiateItem(pager, currentPos);
                if (currentFragment != null) {
                    if (currentFragment instanceof AbstractFragment) {
                        return (AbstractFragment) currentFragment;
                    }
                }
            } catch (Exception e) {}
            return null;
        }
    }
}
