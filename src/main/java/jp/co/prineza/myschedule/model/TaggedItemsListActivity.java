/*
 * Shows every item attached to one edit tag as a single scrolling list, grouped into four
 * categories: session, endai, person and exhibitor. onCreate reads the tag id from the launching
 * Intent, fills the header and registers the name-card result launcher. Each onStart calls
 * searchTaggedItems, which counts tagged rows per category. If the total is positive, it builds
 * one flat row list through getTaggedItemList and the four per-category queries and hands it to a
 * TaggedItemsListAdapter; otherwise it shows an empty message. Tapping a row stores a
 * NameCardAuthManager that startTenjiActivity reads after a successful launcher result or password
 * callback.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.prineza.myschedule.adapter.OnTaggedItemsButtonClickCallbackInterface;
import jp.co.prineza.myschedule.adapter.TaggedItemsListAdapter;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TagName;
import jp.co.prineza.myschedule.dto.TaggedItemsDto;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardAuthManager;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * 編集タグ化項目リスト画面クラス
 */
public class TaggedItemsListActivity extends AppVerCheckBaseActivity
        implements FontCallbackInterface, OnTaggedItemsButtonClickCallbackInterface, OnCheckPasswordListener {

    /**
     * 編集タグのタグID受け取り時に使用するキー
     */
    private final static String INTENT_KEY_TAG_ID = "tagNameId";

    /**
     * Application context set in onCreate and used for the language setup, string lookup and every
     * MySQLiteOpenHelper, so it must be assigned before onStart runs searchTaggedItems.
     */
    private Context context;

    /**
     * 名刺パスワード有効性チェックのための RequestCode
     */
    private final static int REQUEST_NAMECARD = 1;

    /**
     * Replaced on every row tap in startNameCardCheck; startTenjiActivity reads its pk id, so
     * while it is null no exhibitor screen can open, and onDestroy calls finishAll on it.
     */
    private NameCardAuthManager mNameCardAuthManager;

    /**
     * 名刺認証処理からの復帰を受け取る為のランチャ.
     */
    private ActivityResultLauncher<Intent> mNameCardResultLauncher;

    /**
     * 編集タグID
     */
    private int tagNameId = 0;

    /**
     * Created together with listView the first time a non-empty result is shown; later refreshes
     * refill this same instance instead of making a new one.
     */
    private TaggedItemsListAdapter adapter = null;

    private ListView listView = null;

    /**
     * フォントサイズ設定用一括変更
     */
    private FontUtil fontUtil = null;

    /**
     * 選択位置保持用キー
     */
    private final String CC_KEY_VISIBLE_POS = "visiblePos";

    /**
     * 選択位置保持用キー
     */
    private final String CC_KEY_CHILDTOP_POS = "childTopPos";
    /**
     * 此処の表示位置
     */
    private int visiblePosition = 0;

    /**
     * 此処の表示位置
     */
    private int childTopPosition = 0;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setHeader, the title bar colouring and FontUtil, since all
        // of them look up views in it.
        setContentView(R.layout.tagged_items_view);

        // 言語設定を読み込み
        context = getApplicationContext();
        // Applied before any string is resolved through ResourceConverter.convertId, so the
        // category titles and the empty message use the chosen language.
        ResourceConverter.setLanguageFromPreferences(context);

        // 画面回転時の状態保持
        if (savedInstanceState != null) {
            // These values take effect only when showTaggedItemsList creates the adapter for the
            // first time; a missing key reads as 0, which means no restore.
            visiblePosition = savedInstanceState.getInt(CC_KEY_VISIBLE_POS);
            childTopPosition = savedInstanceState.getInt(CC_KEY_CHILDTOP_POS);
        }

        // extra から編集タグIDを取得する。
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Without the extra, tagNameId stays 0 and every count and list query below runs with
            // tag id 0.
            tagNameId = bundle.getInt(INTENT_KEY_TAG_ID);
        }

        // 編集タグ名取得
        String tagNameStr = TagName.readTagName(context, tagNameId);
        // A null or empty name both become "" so the header title is never set to null.
        if (tagNameStr == null || tagNameStr.length() == 0) {
            tagNameStr = "";
        }

        //タイトルの設定
        setHeader(this, tagNameStr);

        // タイトルバーカラー
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.bottomArea));

        // 名刺パスワード認証結果受け取りのためのランチャ設定.
        mNameCardResultLauncher = registerForActivityResult(new AuthenticateNCARContract(), result -> {
            // The launcher is registered in onCreate because androidx requires registration before
            // the activity is started; only an OK result for REQUEST_NAMECARD opens the exhibitor
            // screen and any other result is ignored.
            if (result.getResultCode() == RESULT_OK && result.getRequestCode() == REQUEST_NAMECARD) {
                // 認証結果が有効の場合、展示画面を起動する.
                startTenjiActivity();
            }
        });

        // フォントサイズ設定用一括変更
        fontUtil = new FontUtil(this,
                (ImageView) findViewById(R.id.small),
                (ImageView) findViewById(R.id.large));
        // The same call repeats in onStart, so the font setting is applied again each time the
        // screen returns.
        fontUtil.setFontSize(0);
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        // The counts and rows are re-read from the database every time the activity becomes
        // visible, not only on first creation.
        super.onStart();

        // フォントサイズ設定用一括変更
        fontUtil.setFontSize(0);
        // リスト表示
        searchTaggedItems();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        // listView is null when only showEmpty ever ran, so there is no adapter to detach in that
        // case.
        if (listView != null) {
            listView.setAdapter(null);
            adapter = null;
            listView = null;
        }

        // Null when no row was ever tapped.
        if (mNameCardAuthManager != null) {
            mNameCardAuthManager.finishAll();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listView != null) {
            // Stored only when a list exists; the offset is the pixel top of the first visible
            // child, which is negative when that row is partly scrolled off.
            outState.putInt(CC_KEY_VISIBLE_POS, listView.getFirstVisiblePosition());
            outState.putInt(CC_KEY_CHILDTOP_POS, listView.getChildAt(0).getTop());
        }
    }

    /**
     * 本クラスを起動するためのIntentを返す。
     *
     * @param context
     * @param tagNameId 編集タグID
     * @return Intentオブジェクト
     */
    public static Intent createIntent(Context context, int tagNameId) {
        // Callers must handle a null Intent when no context is given.
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, TaggedItemsListActivity.class);
        intent.putExtra(INTENT_KEY_TAG_ID, tagNameId);
        return intent;
    }

    /**
     * Font change callback: redraws rows with the new size, and does nothing while no list has
     * been built.
     */
    @Override
    public void doToModifyFont() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listView.invalidate();
        }
    }

    /**
     * Any row button press reloads counts and rows from the database; the adapter already exists,
     * so it is refilled in place and the saved-position restore does not run again.
     */
    @Override
    public void OnTaggedItemsButtonClick(TaggedItemsDto data) {
        searchTaggedItems();
    }

    /**
     * Password dialog path to the same outcome as the launcher path, for the same request code.
     */
    @Override
    public void onPasswordPassed(DialogFragment dialog, int requestCode) {
        if (requestCode == REQUEST_NAMECARD) {
            startTenjiActivity();
        }
    }
    @Override
    public void onPasswordInvalid(DialogFragment dialog, int requestCode) {
        UiUtils.showAlertDialog(this, 13);
    }

    @Override
    public void onNegativeClick(DialogFragment dialog, int requestCode) {
        // 処理なし
    }

    /**
     * ヘッダー部の設定.
     *
     * @param activity アクティビティ.
     * @param string   表示させる文字列.
     */
    private void setHeader(Activity activity, String string) {
        // タイトルバーカラー
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
        // ホームアイコンのセットと押下処理
        MyResources.setHomeIconClick(activity, (ImageView) findViewById(R.id.headerlefticon));
        // タイトルのセット
        ((TextView) findViewById(R.id.headertitle)).setText(string);
        // 右アイコンを不可視に
        ((ImageView) findViewById(R.id.headerrighticon)).setVisibility(View.INVISIBLE);
    }

    /**
     * タグがついたデータを表示する
     */
    private void searchTaggedItems() {

        // Keys 1 to 4 are session, endai, person and exhibitor, the same numbers used as
        // trn_tag.type in the queries and as the last TaggedItemsDto argument.
        SparseIntArray taggedCount = new SparseIntArray();
        int       totalCount  = 0;
        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase     db = null;
        try {
            db = dbHelper.getReadableDatabase();
            int sum = 0;

            // セッション
            int count = Tag.getTaggedSessionCount(db, tagNameId);
            // Negative counts are clamped to 0 so they cannot lower the sum.
            if (count <= 0)
                count = 0;
            taggedCount.append(1, count);
            sum += count;

            // 演題
            count = Tag.getTaggedEndaiCount(db, tagNameId);
            if (count <= 0)
                count = 0;
            taggedCount.append(2, count);
            sum += count;

            // 人
            count = Tag.getTaggedPersonCount(db, tagNameId);
            if (count <= 0)
                count = 0;
            taggedCount.append(3, count);
            sum += count;

            // 展示
            count = Tag.getTaggedExhibitorCount(db, tagNameId);
            if (count <= 0)
                count = 0;
            taggedCount.append(4, count);
            sum += count;

            // 全件数の取得に成功した場合のみ合計を反映する
            totalCount = sum;

        } catch (Exception e) {
            // 取得失敗時は0件として扱う
        } finally {
            // Closing the helper closes the database; when getReadableDatabase itself throws, db
            // stays null and close is skipped.
            if (db != null) {
                dbHelper.close();
            }
        }
        // タグがついたデータが1件以上あれば画面に表示する
        if (0 < totalCount) {
            // getTaggedItemList opens its own database connection, since the one above is already
            // closed.
            List<TaggedItemsDto> list = getTaggedItemList(taggedCount, tagNameId);
            showTaggedItemsList(list);
        // タグがついたデータが1件も無い場合
        } else {
            // 選択可能なリストはありません
            showEmpty();
        }
    }

    /**
     * 検索結果のリストを表示する
     *
     * @param list 検索結果リスト
     */
    private void showTaggedItemsList(List<TaggedItemsDto> list) {
        // リスト表示設定
        ((ListView) findViewById(R.id.taggedlist)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.bottomArea)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.emptyView)).setVisibility(View.GONE);

        // リストを表示するためのAdapter設定
        if (listView != null) {
            // On a refresh the contents are swapped inside the existing adapter, so the ListView
            // keeps its adapter and the restore block at the end is skipped.
            if (adapter != null) {
                adapter.clear();
                // 表示リスト作成
                for (TaggedItemsDto dto : list) {
                    adapter.add(dto);
                }
                adapter.notifyDataSetChanged();
                listView.invalidate();
                return;
            }
        }
        // Anonymous subclass that sends row taps to the name-card check and registration or
        // deletion changes to a toast.
        adapter = new TaggedItemsListAdapter(this, list, tagNameId, EventUtils.isPaperEvent(this)) {
            @Override
            protected void onItemClick(int pkTrnId) {
                TaggedItemsListActivity.this.startNameCardCheck(pkTrnId);
            }

            @Override
            protected void onChangeRegDelState(boolean isDeleted) {
                TaggedItemsListActivity.this.showRegDelToast(isDeleted);
            }
        };
        listView = ((ListView) findViewById(R.id.taggedlist));
        listView.setAdapter(adapter);

        // Position 0 with offset 0 is the default top, so nothing is restored then; otherwise the
        // row is marked checked and scrolled to its saved pixel offset.
        if (visiblePosition != 0 || childTopPosition != 0) {
            listView.setItemChecked(visiblePosition, true);
            listView.setSelectionFromTop(visiblePosition, childTopPosition);
        }
    }

    /**
     * 登録/削除Toastを表示.
     *
     * @param isDeleted 削除状態
     */
    private void showRegDelToast(boolean isDeleted) {
        MyResources.showRegDelToast(this, isDeleted);
    }

    /**
     * 名刺画面表示チェック処理呼び出し.
     *
     * @param pkTrnId PK_TRN　ID
     */
    private void startNameCardCheck(int pkTrnId) {
        // A new manager per tap replaces any previous one and keeps pkTrnId, so startTenjiActivity
        // can read it once authentication finishes.
        mNameCardAuthManager = new NameCardAuthManager(this, 9,
                pkTrnId, REQUEST_NAMECARD, true, mNameCardResultLauncher);
        mNameCardAuthManager.start();
    }

    /**
     * 展示画面の起動
     */
    private void startTenjiActivity() {
        // Guards the case where a result or password callback arrives with no row tapped yet.
        if (mNameCardAuthManager != null) {
            TenjiActivity.checkAndstartTenjiActivity(this, mNameCardAuthManager.getPkTrnId(), true);
        }
    }

    /**
     * タグがついたデータが無い場合の処理
     */
    private void showEmpty() {
        ((ListView) findViewById(R.id.taggedlist)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.bottomArea)).setVisibility(View.GONE);
        // 取得できない場合はメッセージ表示
        TextView emptyMessage = (TextView) findViewById(R.id.emptyView);
        // Both the list and the bottom area are hidden above, so only this message remains
        // visible.
        emptyMessage.setVisibility(View.VISIBLE);
        emptyMessage.setText(getString(ResourceConverter.convertId(R.string.ja_noTaggedList)));
    }

    /**
     * タグがついたデータを取得する
     *
     * @param taggedCount カテゴリ別件数
     * @param tagNameId   編集タグID
     * @return 一覧アイテムリスト
     */
    private List<TaggedItemsDto> getTaggedItemList(SparseIntArray taggedCount, int tagNameId) {
        // Built in category order 1 to 4; each non-empty category starts with a title row whose
        // text is the category string followed by the count passed through
        // Common.addBothParenthesis, then its own rows.
        List<TaggedItemsDto> list = new ArrayList<>();
        List<TaggedItemsDto> sessionList = new ArrayList<>();

        MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase     db = null;
        try {
            db = dbHelper.getReadableDatabase();

            //----------------------------------------------------
            // SQL データ抽出
            //----------------------------------------------------

            // セッション
            Integer count = taggedCount.get(1);
            // A category with count 0 gets no title row and is not queried; SparseIntArray.get
            // also returns 0 for a missing key.
            if (count != null && count != 0) {
                String title = context.getString(ResourceConverter.convertId(R.string.ja_tagTitleSession)) + Common.addBothParenthesis(Integer.toString(count));
                list.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_TITLE, title, null, null, null, false, 1));
                // The title count comes from the count query in searchTaggedItems, while the rows
                // come from this separate query.
                list.addAll(getTaggedSessions(db, tagNameId));
            }
            // 演題
            count = taggedCount.get(2);
            if (count != null && count != 0) {
                String title = context.getString(ResourceConverter.convertId(R.string.ja_tagTitleEndai)) + Common.addBothParenthesis(Integer.toString(count));
                list.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_TITLE, title, null, null, null, false, 2));
                list.addAll(getTaggedEndais(db, tagNameId));
            }
            // 人
            count = taggedCount.get(3);
            if (count != null && count != 0) {
                String title = context.getString(ResourceConverter.convertId(R.string.ja_tagTitlePerson)) + Common.addBothParenthesis(Integer.toString(count));
                list.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_TITLE, title, null, null, null, false, 3));
                list.addAll(getTaggedPersons(db, tagNameId));
            }
            // 展示
            count = taggedCount.get(4);
            if (count != null && count != 0) {
                String title = context.getString(ResourceConverter.convertId(R.string.ja_tagTitleTenji)) + Common.addBothParenthesis(Integer.toString(count));
                list.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_TITLE, title, null, null, null, false, 4));
                list.addAll(getTaggedTenjis(db, tagNameId));
            }

        } catch (Exception e) {
            // 取得済みの分だけ返す
        } finally {
            // Only the helper is closed; the per-category methods close their own cursors.
            if (db != null) {
                dbHelper.close();
            }
        }

        // When a step throws, the rows added so far are returned; if getTaggedPersons throws, the
        // list ends with the person title row and has no person or exhibitor rows.
        return list;
    }

    /**
     * セッションを取得する
     *
     * @param db        データベース
     * @param tagNameId 編集タグID
     * @return リスト
     */
    private List<TaggedItemsDto> getTaggedSessions(SQLiteDatabase db, int tagNameId) {
        List<TaggedItemsDto> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            // Tag id and type 1 are inlined as text; only non-deleted trn_tag rows match, ordered
            // by day id, start time, kaijo and session pk.
            String sql = String.format(
                    "SELECT vw.pk_trn_session, vw.session_name, mn.kaisaibi, vw.start_time, vw.end_time, mk.kaijo_name, mn.kaisaibi_naibu, vw.kyosaisha_name, fk_mst_nittei " +
                    "FROM vw_session AS vw, mst_nittei AS mn, mst_kaijo AS mk, " +
                    "(SELECT id FROM trn_tag WHERE fk_trn_tag_name=%s AND type=%s AND deleted=0) AS tt " +
                    "WHERE vw.pk_trn_session = tt.id AND vw.fk_mst_nittei = mn.pk_mst_nittei AND vw.fk_mst_kaijo = mk.pk_mst_kaijo " +
                    "ORDER BY vw.fk_mst_nittei, vw.start_time, vw.fk_mst_kaijo, vw.pk_trn_session",
                    Integer.toString(tagNameId), Integer.toString(1));

            // No bind arguments are needed because the values are already inlined into the SQL.
            cursor = db.rawQuery(sql, null);

            // クエリ結果を一行ずつ取り出し、リストに追加する
            String date = "";
            // date starts as "", so the first row gets a date header unless its own date is empty;
            // later rows get one each time the date differs from the previous row's.
            while (cursor.moveToNext()) {
                // 日付ヘッダ
                if (!date.equals(cursor.getString(2))) {
                    // ペーパーイベントでなければ日付ヘッダを表示する
                    boolean isIndividual = EventUtils.isPaperEvent(this);
                    if (!isIndividual) {
                        list.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_DATE,
                                cursor.getString(2), null, null, null, false, 1));
                    }
                    date = cursor.getString(2);
                }

                String title = cursor.getString(1);
                // The kyosaisha name is merged into the title only when non-null and non-empty.
                if (cursor.getString(7) != null && !"".equals(cursor.getString(7))) {
                    // 「協賛」+協賛社名 づける
                    title = Common.toSessionNameWithKyosai(context.getResources(), title, cursor.getString(7));
                }
                // A time range is built unless column 8 (fk_mst_nittei) is 99; one leading zero is
                // stripped from each time, so "09:00" and "10:30" become "9:00 - 10:30". The row
                // id is pk_trn_session and the now-on flag comes from Common.isNowOn with
                // kaisaibi_naibu, start and end.
                String time = "";
                if (99 != cursor.getInt(8)) {
                    time = cursor.getString(3).replaceAll("^0", "") +
                            " - " + cursor.getString(4).replaceAll("^0", "");
                }
                // コンテンツ情報
                list.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_CONTENTS,
                        title, cursor.getString(0), time, cursor.getString(5), Common.isNowOn(cursor.getString(6), cursor.getString(3), cursor.getString(4)), 1));
            }
        } finally {
            // Any exception is passed up to getTaggedItemList after the cursor is closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 演題を取得する
     *
     * @param db        データベース
     * @param tagNameId 編集タグID
     * @return リスト
     */
    private List<TaggedItemsDto> getTaggedEndais(SQLiteDatabase db, int tagNameId) {
        List<TaggedItemsDto> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            // Each endai takes its time, day, kaijo and kyosaisha name from its session, matches
            // trn_tag type 2, and is ordered like sessions but with the endai pk last.
            String sql = String.format(
                    "SELECT te.pk_trn_endai, te.endai_name, mn.kaisaibi, vs.start_time, vs.end_time, mk.kaijo_name, mn.kaisaibi_naibu, vs.kyosaisha_name, fk_mst_nittei " +
                            "FROM trn_endai AS te " +
                            "INNER JOIN vw_session AS vs ON te.fk_trn_session = vs.pk_trn_session " +
                            " INNER JOIN mst_kaijo AS mk ON vs.fk_mst_kaijo = mk.pk_mst_kaijo " +
                            "INNER JOIN mst_nittei AS mn ON vs.fk_mst_nittei = mn.pk_mst_nittei " +
                            "INNER JOIN (SELECT id FROM trn_tag WHERE fk_trn_tag_name=%s AND type=%s AND deleted=0) AS tt ON tt.id=te.pk_trn_endai " +
                            "ORDER BY vs.fk_mst_nittei, vs.start_time, vs.fk_mst_kaijo, te.pk_trn_endai",
                    Integer.toString(tagNameId), Integer.toString(2));

            cursor = db.rawQuery(sql, null);

            // クエリ結果を一行ずつ取り出し、リストに追加する
            String date = "";
            while (cursor.moveToNext()) {

                // 日付ヘッダ
                if (!date.equals(cursor.getString(2))) {
                    // ペーパーイベントでなければ日付ヘッダを表示する
                    boolean isIndividual = EventUtils.isPaperEvent(this);
                    if (!isIndividual) {

                        list.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_DATE,
                                cursor.getString(2), null, null, null, false, 2));
                    }
                    date = cursor.getString(2);
                }

                String title;
                // When StringUtils.isValidData rejects the endai name,
                // AbstractsActivity.replaceToSessionNameIfInvalid builds the title from the endai
                // pk, and no kyosaisha name is added in that branch.
                if (StringUtils.isValidData(cursor.getString(1))) {
                    title = cursor.getString(1);
                    if (cursor.getString(7) != null && !"".equals(cursor.getString(7))) {
                        // 「協賛」+協賛社名 づける
                        title = Common.toSessionNameWithKyosai(context.getResources(), title, cursor.getString(7));
                    }

                } else {
                    // 演題名が無効な場合はセッション名に置き換える
                    title = AbstractsActivity.replaceToSessionNameIfInvalid(context, cursor.getString(1),
                            cursor.getString(0));
                }

                String time = "";
                // Same rule as for sessions: column 8 equal to 99 leaves the time empty, otherwise
                // one leading zero per time is stripped.
                if (99 != cursor.getInt(8)) {
                    time = cursor.getString(3).replaceAll("^0", "") +
                            " - " + cursor.getString(4).replaceAll("^0", "");
                }
                // コンテンツ情報
                list.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_CONTENTS,
                        title, cursor.getString(0), time, cursor.getString(5), Common.isNowOn(cursor.getString(6), cursor.getString(3), cursor.getString(4)), 2));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 人を取得する
     *
     * @param db        データベース
     * @param tagNameId 編集タグID
     * @return リスト
     */
    private List<TaggedItemsDto> getTaggedPersons(SQLiteDatabase db, int tagNameId) {
        List<TaggedItemsDto> list = new ArrayList<>();

        // Two-level grouping: heading from Common.convertKana, then reading, then rows with that
        // reading; HashMap keeps no order, so the sort below sets the output order.
        HashMap<String, HashMap<String, List<TaggedItemsDto>>> namesMap = new HashMap<>();

        // 人物名を抽出し、見出し（ふりがな先頭五十音）ごとのマップに格納する
        Cursor cursor = null;
        try {
            // Persons are read from trn_tag.name with type 3 through bound arguments; the stored
            // name becomes the row id and, through Common.toDisplayName, its title.
            String sql = "SELECT name FROM trn_tag WHERE fk_trn_tag_name=? AND type=? AND deleted=0 ORDER BY name";
            cursor = db.rawQuery(sql, new String[]{Integer.toString(tagNameId), Integer.toString(3)});
            while (cursor.moveToNext()) {
                // 名前からふりがなを取得
                String furigana = Common.getKanaFromName(cursor.getString(0));
                // 見出し（ふりがな先頭五十音）の取得
                String   gyo          = Common.convertKana(furigana);

                HashMap<String, List<TaggedItemsDto>> furiganaMap = namesMap.get(gyo);
                // Three cases: a new heading gets a new inner map, a new reading under a known
                // heading gets a new list, and a repeated reading appends to its list.
                if (furiganaMap != null) {
                    List<TaggedItemsDto> nameList = furiganaMap.get(furigana);
                    if (nameList != null) {
                        nameList.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_CONTENTS,
                                Common.toDisplayName(cursor.getString(0)), cursor.getString(0), "", "", false, 3));
                        // Inner entries are stored under the reading, and that key sets the
                        // order used at 644, so names under one heading are sorted by reading.
                        furiganaMap.put(furigana, nameList);
                        namesMap.put(gyo, furiganaMap);
                    } else {
                        nameList = new ArrayList<>();
                        nameList.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_CONTENTS,
                                Common.toDisplayName(cursor.getString(0)), cursor.getString(0), "", "", false, 3));
                        furiganaMap.put(furigana, nameList);
                        namesMap.put(gyo, furiganaMap);
                    }
                } else {
                    furiganaMap = new HashMap<>();
                    List<TaggedItemsDto> nameList = new ArrayList<>();
                    nameList.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_CONTENTS,
                            Common.toDisplayName(cursor.getString(0)), cursor.getString(0), "", "", false, 3));
                    furiganaMap.put(furigana, nameList);
                    namesMap.put(gyo, furiganaMap);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 見出しの五十音ソート
        Object[] gyoKeys = namesMap.keySet().toArray();
        // Arrays.sort on Object[] holding Strings uses String natural order, comparing UTF-16 code
        // units.
        Arrays.sort(gyoKeys);

        // Holds titles already emitted; a later row with the same title is dropped, so two names
        // with the same display name give one row, the first in sorted order. contains is a linear
        // scan per row.
        List<String> boothPosList = new ArrayList<>();
        for (int i = 0; i < gyoKeys.length; i++) {
            // ふりがな別のマップ取り出し
            HashMap<String, List<TaggedItemsDto>> furiganaMap = namesMap.get(gyoKeys[i]);
            Object[]                              furiganaKeys = furiganaMap.keySet().toArray();
            Arrays.sort(furiganaKeys);

            for (int j = 0; j < furiganaKeys.length; j++) {
                List<TaggedItemsDto> nameList = furiganaMap.get(furiganaKeys[j]);
                for (TaggedItemsDto data : nameList) {
                    if (!boothPosList.contains(data.getTitle())) {
                        list.add(data);
                        boothPosList.add(data.getTitle());
                    }
                }
            }
        }

        // Only content rows are returned; headings decide the order but add no rows of their own.
        return list;
    }

    /**
     * 展示を取得する
     *
     * @param db        データベース
     * @param tagNameId 編集タグID
     * @return リスト
     */
    private List<TaggedItemsDto> getTaggedTenjis(SQLiteDatabase db, int tagNameId) {
        List<TaggedItemsDto> list = new ArrayList<>();

        HashMap<String, HashMap<String, List<TaggedItemsDto>>> namesMap = new HashMap<>();

        // 出展者名を抽出し、見出し（ふりがな先頭五十音）ごとのマップに格納する
        Cursor cursor = null;
        try {
            //TRN_EXHIBITOR、TRN_TAGを取得
            String sql = "SELECT te.pk_trn_exhibitor, te.company, te.furigana, te.booth, te.area FROM trn_exhibitor AS te INNER JOIN trn_tag AS tt ON tt.id=te.pk_trn_exhibitor WHERE tt.fk_trn_tag_name=? AND type=? AND deleted=0 ORDER BY UPPER(te.furigana)";
            cursor = db.rawQuery(sql, new String[]{Integer.toString(tagNameId), Integer.toString(4)});
            while (cursor.moveToNext()) {
                //表示用フリガナ(大文字)取得
                String furigana = cursor.getString(2).toUpperCase();
                // 見出し（ふりがな先頭五十音）の取得
                String gyo = Common.convertKana(furigana);

                HashMap<String, List<TaggedItemsDto>> furiganaMap = namesMap.get(gyo);
                if (furiganaMap != null) {
                    List<TaggedItemsDto> nameList = furiganaMap.get(furigana);
                    if (nameList != null) {
                        // The title is the company, the id is pk_trn_exhibitor, and the detail is
                        // area then booth joined by a space, so area "A" and booth "12" give "A
                        // 12".
                        nameList.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_CONTENTS,
                                cursor.getString(1), cursor.getString(0), "", cursor.getString(4) + " " + cursor.getString(3), false, 4));
                        furiganaMap.put(furigana, nameList);
                        namesMap.put(gyo, furiganaMap);
                    } else {
                        nameList = new ArrayList<>();
                        nameList.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_CONTENTS,
                                cursor.getString(1), cursor.getString(0), "", cursor.getString(4) + " " + cursor.getString(3), false, 4));
                        furiganaMap.put(furigana, nameList);
                        namesMap.put(gyo, furiganaMap);
                    }
                } else {
                    furiganaMap = new HashMap<>();
                    List<TaggedItemsDto> nameList = new ArrayList<>();
                    nameList.add(new TaggedItemsDto(TaggedItemsDto.CATEGORY_CONTENTS,
                            cursor.getString(1), cursor.getString(0), "", cursor.getString(4) + " " + cursor.getString(3), false, 4));
                    furiganaMap.put(furigana, nameList);
                    namesMap.put(gyo, furiganaMap);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 見出しの五十音ソート
        Object[] gyoKeys = namesMap.keySet().toArray();
        Arrays.sort(gyoKeys);

        // Deduplicates by company title, so two exhibitors with the same company name show once
        // even at different booths.
        List<String> boothPosList = new ArrayList<>();
        for (int i = 0; i < gyoKeys.length; i++) {
            // ふりがな別のマップ取り出し
            HashMap<String, List<TaggedItemsDto>> furiganaMap = namesMap.get(gyoKeys[i]);
            Object[]                              furiganaKeys = furiganaMap.keySet().toArray();
            Arrays.sort(furiganaKeys);

            for (int j = 0; j < furiganaKeys.length; j++) {
                List<TaggedItemsDto> nameList = furiganaMap.get(furiganaKeys[j]);
                for (TaggedItemsDto data : nameList) {
                    if (!boothPosList.contains(data.getTitle())) {
                        list.add(data);
                        boothPosList.add(data.getTitle());
                    }
                }
            }
        }

        // As with persons, no heading rows are added; only the ordered exhibitor rows are
        // returned.
        return list;
    }

}
