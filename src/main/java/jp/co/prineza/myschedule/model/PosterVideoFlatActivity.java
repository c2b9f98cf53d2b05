/*
 * Shows a flat, scrollable list of ePoster presentations and opens a chosen poster after the
 * required password or name-card login steps. searchEndais shows a progress dialog and starts a
 * worker thread that queries SQLite, merges each presentation's author rows into one
 * PosterListItem, and then messages a main-looper handler, which builds the adapter and restores
 * the saved scroll position. Tapping a thumbnail passes through onClickShowPosterIcon and
 * showEPoster, which store the pending presentation ID and URL in fields. The name-card server
 * callbacks, password dialogs and the activity-result launcher later call startEPosterActivity,
 * which reads those fields. A preference change marks thumbnails stale, and the next onRestart and
 * onStart reload them.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.myschedule.common.EposterCommon;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnChoshaShozoku;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FontCallbackInterface;
import jp.co.prineza.myschedule.model.util.FontUtil;
import jp.co.prineza.myschedule.model.util.GakkaiPasswordChecker;
import jp.co.prineza.myschedule.model.util.JSONSender;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.Options;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardServer;
import jp.co.prineza.myschedule.namecard.NameCardServerManager;
import jp.co.prineza.myschedule.namecard.NameCardStatus;
import jp.co.prineza.myschedule.namecard.OnNameCardServerPostListener;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

/**
 * The activity is itself the listener for password dialogs, font changes, preference changes,
 * name-card server calls and confirm dialogs. Every callback therefore works on the same
 * pending-poster fields and dialog references declared below.
 */
public class PosterVideoFlatActivity extends AppVerCheckBaseActivity
        implements OnCheckPasswordListener, FontCallbackInterface, SharedPreferences.OnSharedPreferenceChangeListener,
        OnNameCardServerPostListener, ConfirmDialogFragment.ConfirmDialogListener {

    //ePOSTER ログイン
    private static final int REQUEST_EPOSTER_LOGIN = 1;
    private static final int REQUEST_EPOSTER_LOGOUT = 2;
    /**
     * This has the same value as REQUEST_EPOSTER_LOGIN. A login started from showEPoster therefore
     * replies through the login branch of onPostExecuteNameCardServer, and a launcher result with
     * this code opens the poster.
     */
    private final int REQUEST_EPOSTER_AUTH = REQUEST_EPOSTER_LOGIN;
    /**
     * Spliced verbatim between the parentheses of the SQL IN clause, so it must already be in SQL
     * list form. It is set in onCreate before searchEndais starts the worker thread that reads it.
     */
    private String PkMstKesikiPoster_;
    //ポスター動画一覧データ内容
    List<PosterListItem> mEndaiList = new ArrayList<PosterListItem>();
    private PosterVideoAdapter adapter_;
    private boolean mIsShowEPosterThumbnail = true;
    /**
     * Set by showEPoster and read later by startEPosterActivity, possibly only after a dialog, a
     * server reply or a returned activity result. For that reason it is written to and restored
     * from the saved instance state.
     */
    private String mPendignEPosterUrl; //ePosterアクティビティ起動待ちURL
    /**
     * Pairs with mPendignEPosterUrl. It is saved under CC_KEY_PK_TRN_ENDAI and restored as 0 when
     * it is absent.
     */
    private int mPendingPkTrnEndai;    //ePosterアクティビティ起動待ち演題ID
    private final String CC_KEY_POSTER_URL = "poster_url";
    private final String CC_KEY_PK_TRN_ENDAI = "pkTrnEndai";
    private final String CC_KEY_LIST_POS = "list_position";
    private final String CC_KEY_CELL_OFFSET = "cell_offset";
    private final String CC_KEY_TEMP_NAME_CARD_ID = "temp_name_card_id";
    /**
     * This first-visible row and the matching pixel offset in mChildTopPosition come from saved
     * state. handleMessage applies them once the adapter is attached, and the default 0/0 shows
     * the top of the list.
     */
    private int mVisiblePosition = 0;
    private int mChildTopPosition = 0;
    /**
     * Raised by onSharedPreferenceChanged. onRestart clears the image cache while it is raised,
     * and onStart redraws the list and lowers it again.
     */
    private boolean mIsEPosterThumbUpdate = false;
    private AlertDialog mAlertDialog = null;
    private MyScheProgressDialog mProgressDialog = null;
    /**
     * True only between onResume and onPause. It gates the forced-logout and confirm dialogs so
     * that they are not opened while the activity is not in front.
     */
    private boolean mIsResumeState = false;
    /**
     * Login ID captured from NameCardStatus on a 409 reply. The forced logout-and-login request
     * sends it, and the success branch logs in with it. It survives recreation through
     * CC_KEY_TEMP_NAME_CARD_ID.
     */
    private String mTempNameCardLoginId = null;
    private ActivityResultLauncher<Intent> mNameCardResultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poster_video);
        ResourceConverter.setLanguageFromPreferences(this);

        mPendignEPosterUrl = "";
        if (savedInstanceState != null) {
            mPendignEPosterUrl = savedInstanceState.getString(CC_KEY_POSTER_URL, "");
            mPendingPkTrnEndai = savedInstanceState.getInt(this.CC_KEY_PK_TRN_ENDAI, 0);
            mVisiblePosition = savedInstanceState.getInt(CC_KEY_LIST_POS, 0);
            mChildTopPosition = savedInstanceState.getInt(CC_KEY_CELL_OFFSET, 0);
            mTempNameCardLoginId = savedInstanceState.getString(CC_KEY_TEMP_NAME_CARD_ID);
        }

        //ヘッダ
        setHeader();
        //フッタ
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.footer));

        PkMstKesikiPoster_= PosterVideoActivity.getPosterKesikiString(this);
        mIsShowEPosterThumbnail = !SysGakkaiSettei.flagsContains(this, "eposthumb_disable");

        // The launcher has to be registered in onCreate, because activity result launchers must be
        // registered before the activity reaches STARTED. Only an OK result carrying
        // REQUEST_EPOSTER_LOGIN continues to the ePoster. Any other result leaves the list as it
        // is.
        mNameCardResultLauncher = registerForActivityResult(new AuthenticateNCARContract(), res -> {
            if (res.getResultCode() == RESULT_OK && res.getRequestCode() == REQUEST_EPOSTER_LOGIN) {
                // ePOSTER再生へ遷移する
                startEPosterActivity();
            }
        });

        // Runs after PkMstKesikiPoster_ and mIsShowEPosterThumbnail are set, because the worker
        // query and the adapter built in the handler read them.
        searchEndais();

        // Registered on the application context and unregistered in onDestroy with the same
        // context, so that the pair matches.
        PreferencesUtils.registerOnModelSPChangeListener(this.getApplicationContext(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        new FontUtil(this, (ImageView) findViewById(R.id.small), (ImageView) findViewById(R.id.large)).setFontSize(0);

        this.mIsResumeState = true; //onPauseより後に呼び出される
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mIsResumeState = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On a return from another screen, onRestart runs before onStart. The image cache is
        // therefore already empty here, and redrawing the rows makes every thumbnail load again.
        // The flag is then cleared so the next start skips this step.
        if (mIsEPosterThumbUpdate) {
            if (adapter_ != null) {
                adapter_.notifyDataSetChanged();
            }
            mIsEPosterThumbUpdate = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mIsEPosterThumbUpdate && adapter_ != null) {
            adapter_.clearCache();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases cached thumbnail images before the list view drops its adapter.
        if (adapter_ != null)
            adapter_.clearCache();

        ((ListView) findViewById(R.id.posterVideoContent)).setAdapter(null);
        // The adapter and the old list are released after the view is detached, so no later
        // redraw reads them. A pending query or handler message then works on an empty list.
        adapter_ = null;
        mEndaiList = new ArrayList<PosterListItem>();

        // Dismisses any dialog still showing so that it does not outlive the window. The fields
        // are nulled so later callbacks do not reuse them.
        AlertDialogUtils.dismissAlertDialog(mAlertDialog);
        mAlertDialog = null;
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = null;

        PreferencesUtils.unregisterOnModelSPChangeListener(this.getApplicationContext(), this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // onCreate sets this field to "", so the URL and ID are normally saved even when no poster
        // is pending.
        if (mPendignEPosterUrl != null) {
            outState.putString(CC_KEY_POSTER_URL, mPendignEPosterUrl);
            outState.putInt(CC_KEY_PK_TRN_ENDAI, mPendingPkTrnEndai);
        }

        if (mTempNameCardLoginId != null) {
            outState.putString(CC_KEY_TEMP_NAME_CARD_ID, mTempNameCardLoginId);
        }

        // The first visible row and its top offset are saved. For example, row 12 with a child top
        // of -40 is restored through setSelectionFromTop(12, -40), which shows row 12 scrolled 40
        // px above the list's top edge.
        ListView lv = (ListView) findViewById(R.id.posterVideoContent);
        if (lv != null) {
            //ファーストポジション
            outState.putInt(CC_KEY_LIST_POS, lv.getFirstVisiblePosition());
            //セルの位置
            View child = lv.getChildAt(0);
            outState.putInt(CC_KEY_CELL_OFFSET, child != null ? child.getTop() : 0);
        }
    }

    @Override
    public void doToModifyFont() {
        // getView reads MyFontSize on every call. Redrawing the rows is therefore enough to apply
        // a new font size.
        if (adapter_ != null)
            adapter_.notifyDataSetChanged();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a true value raises the thumbnail-update flag. A change to false leaves the flag as
        // it was.
        if ("eposter_list_update".equals(key)) {
            if (PreferencesUtils.getEposterUpdate(this.getApplicationContext())) {
                mIsEPosterThumbUpdate = true;
            }
        }
    }

    @Override
    public void onNegativeClick(DialogFragment dialog, int requestCode) {
    }

    @Override
    public void onConfirmDialogPositiveClick(int requestCode) {
        // The user agreed to take over the other device's session. The request carries
        // REQUEST_EPOSTER_LOGOUT and the stored login ID, so its reply is handled by the logout
        // branch of onPostExecuteNameCardServer.
        new NameCardServerManager(this, this).postLogoutLoginAsync(2, REQUEST_EPOSTER_LOGOUT, mTempNameCardLoginId);
    }

    @Override
    public void onConfirmDialogNegativeClick(int requestCode) {
        // Declining the takeover only clears the local login state, and no poster is opened.
        NameCardStatus.logout(this, 2);
    }

    @Override
    public void onPreExecuteNameCardServer() {
        // Any earlier progress dialog is dismissed first, so repeated server calls do not stack
        // dialogs.
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = MyScheProgressDialog.show(this, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
    }

    @Override
    public void onPostExecuteNameCardServer(Tuple3<Integer, String,String> result, int requestCode) {

        MyScheProgressDialog.dismiss(mProgressDialog);
        // No result at all is reported with the generic server-response error string.
        if (result == null) {
            mAlertDialog = Common.showAlertDialog(
                    this, "", getString(ResourceConverter.convertId(R.string.ja_serverResponseError)));
        } else if (result.first == 1) { //connect_status
            // Replies to a login request. A 200 opens the poster straight away. A 404 clears the
            // local login and opens the password/account check. A 409 asks whether to log out the
            // other device.
            if (requestCode == REQUEST_EPOSTER_LOGIN) {
                switch (result.second) { //http_status
                    case "200" : //ログイン中
                        startEPosterActivity();
                        break;
                    case "404" : //未ログイン
                        NameCardStatus.logout(this, 2);
                        //名刺アカウント連携のEPOSTER版を起動させる。
                        startPosterVPWCheckActivity();
                        break;
                    case "409" : //別端末でログイン中の為、強制ログインしますか？
                        String webId = NameCardStatus.getLoginId(this, 2);
                        mTempNameCardLoginId = webId;
                        // The dialog is shown only while resumed. Otherwise nothing is shown, but
                        // the login ID stays stored in mTempNameCardLoginId.
                        if (this.mIsResumeState)
                            UiUtils.showConfirmForcefullyLogout(this, webId, 0);
                        break;
                    default:
                        mAlertDialog = Common.showAlertDialog(
                                this, "", result.third );
                        break;
                }
            } else {
                // Replies to the forced logout-and-login request sent from
                // onConfirmDialogPositiveClick.
                switch (result.second) {
                    case "200" : //ログアウト中
                        // When no login ID was captured, a 200 reply neither logs in nor opens a
                        // poster.
                        if (!StringUtils.isEmpty(mTempNameCardLoginId)) {
                            NameCardStatus.login(this, 2, mTempNameCardLoginId);
                            startEPosterActivity();
                        }
                        break;
                    case "404" :
                        NameCardStatus.logout(this, 2);
                        startPosterVPWCheckActivity();
                        break;
                    default:
                        mAlertDialog = Common.showAlertDialog(this,"", result.third );
                        break;
                }
            }
        } else {
            // A connection status other than 1 shows the message text carried in the result.
            mAlertDialog = Common.showAlertDialog(
                    this, "",result.third);
        }
    }

    @Override
    public void onCancelledNameCardServer(Tuple3<Integer, String,String> result, int requestCode) {
        MyScheProgressDialog.dismiss(mProgressDialog);
    }

    private void searchEndais() {
        // This dialog stays up until typeSessionsHandler dismisses it after the query finishes.
        mProgressDialog = MyScheProgressDialog.show(this, MyScheProgressDialog.DIALOG_MESSAGE_SEARCHING);

        // データベースの検索は別スレッドで行う
        Thread theard = new Thread(typeEndaisThread);
        theard.start();
    }

    private Runnable typeEndaisThread = new Runnable() {
        public void run() {
            // The worker opens its own readable database, and the finally block below closes both
            // the cursor and the database.
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(PosterVideoFlatActivity.this.getApplicationContext());

            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();

                StringBuilder sb = new StringBuilder();
                sb.append("SELECT ");
                // The first seven columns are read by position (0 endai ID, 1 title, 2 author, 3
                // start, 4 end, 5 hall, 6 affiliation IDs). Reordering them breaks the loop below.
                // The rest are looked up by name.
                sb.append("te.pk_trn_endai, te.endai_name, tc.chosha_name, vs.start_time, vs.end_time, kaijo_name, tc.shozoku_list, e_poster, e_poster_thumb, e_poster_url, endai_number, post, fk_mst_nittei ");
                sb.append("FROM trn_endai AS te ");
                sb.append("INNER JOIN vw_session AS vs ON te.fk_trn_session = vs.pk_trn_session ");
                sb.append("INNER JOIN mst_kaijo ON vs.fk_mst_kaijo = pk_mst_kaijo ");
                sb.append("INNER JOIN mst_nittei ON vs.fk_mst_nittei = pk_mst_nittei ");
                // The left join yields one row per matching author. A presentation with no
                // matching author still yields one row, with null author columns.
                sb.append("LEFT OUTER JOIN trn_chosha AS tc ON te.pk_trn_endai = tc.fk_trn_endai AND (tc.display_order = 1 OR kyodo_clear = 1) ");
                sb.append("WHERE ");
                sb.append("vs.fk_mst_keisiki IN (");
                sb.append(PkMstKesikiPoster_);
                sb.append(") AND ");
                // Rows of one presentation share its session's date, start time and hall, so this
                // ordering keeps them adjacent. The grouping loop depends on that adjacency.
                sb.append("e_poster=1 ORDER BY vs.fk_mst_nittei, vs.start_time, vs.fk_mst_kaijo, te.pk_trn_endai");

                cursor = db.rawQuery(sb.toString(), null);

                int intE_poster = 0;
                int intE_poster_thumb = 0;
                int intE_poster_url = 0;
                int intEndai_number = 0;
                int intPost = 0;
                int intFK_mst_nittei = 0;
                PosterListItem item = null;
                // Sentinel that no real ID matches in practice, so the first row always opens a
                // new group.
                int pkTrnEndai = Integer.MAX_VALUE;
                List<String> choshaList = null;
                List<String> shozokuList = null;

                String time = "";
                while (cursor.moveToNext()) {
                    // Both indices start at 0, so the column indices are looked up on the first
                    // row only. After that the two indices differ and the lookup is skipped.
                    if (intE_poster == intE_poster_thumb) {
                        intE_poster = cursor.getColumnIndex("e_poster");
                        intE_poster_thumb = cursor.getColumnIndex("e_poster_thumb");
                        intE_poster_url = cursor.getColumnIndex("e_poster_url");
                        intEndai_number = cursor.getColumnIndex("endai_number");
                        intPost = cursor.getColumnIndex("post");
                        intFK_mst_nittei = cursor.getColumnIndex("fk_mst_nittei");
                    }

                    time = "";
                    // A changed ID means the previous presentation's rows are finished. Its item
                    // is stored, and new author and affiliation lists are started.
                    if (pkTrnEndai != cursor.getInt(0)) {
                        if (item != null) {
                            mEndaiList.add(item);
                        }
                        choshaList = new ArrayList<String>();
                        shozokuList = new ArrayList<String>();
                        choshaList.add(StringUtils.catStringsWithRightParenthesis(
                                cursor.getString(intPost),
                                cursor.getString(2)));
                        pkTrnEndai = cursor.getInt(0);

                        // Every row adds exactly one author and one affiliation entry. The two
                        // lists therefore stay the same length, and getView indexes both with the
                        // same position.
                        shozokuList.add(getShozokuNameText(db, pkTrnEndai, cursor.getString(6)));
                        // 日程IDが99の場合は時間を表示しない
                        if (99 == cursor.getInt(intFK_mst_nittei)) {
                            time = "";
                        } else {
                            // Only a single leading zero of each whole time string is removed. For
                            // example, "09:30" and "10:00" give "9:30 - 10:00".
                            time =
                                    cursor.getString(3).replaceAll("^0","") + " - "
                                            + cursor.getString(4).replaceAll("^0","");
                        }

                        // The item is built from the group's first row. Later rows of the same
                        // presentation extend the author and affiliation lists it holds by
                        // reference.
                        item = new PosterListItem(
                                cursor.getInt(intE_poster),                // ePoster有無
                                cursor.getString(intE_poster_thumb),       // ePosterサムネイルのURL
                                cursor.getString(intE_poster_url),         // ePosterのURL
                                0,                                         // Type
                                0,                                         // bunyaId
                                false,                                     // bunyaExpandStatus
                                "",                                        // bunyaName
                                pkTrnEndai,                       // pkTrnEndai
                                cursor.getString(1),                       // endaiName
                                choshaList,                                // choshaNames
                                0,                                         // choshaCount
                                time,                                      // time
                                cursor.getString(5),                       // kaijoName
                                shozokuList,                               // List<String> shozokuList
                                cursor.getString(intEndai_number)               // 演題番号
                        );

                    } else {
                        // Another author row of the current presentation. Only the two lists grow,
                        // and the item is not rebuilt.
                        choshaList.add(StringUtils.catStringsWithRightParenthesis(
                                cursor.getString(intPost),
                                cursor.getString(2)));
                        shozokuList.add(getShozokuNameText(db, pkTrnEndai, cursor.getString(6)));
                    }
                }

                // The loop stores a group only when the next one starts, so the last group is
                // added here. An empty result adds nothing.
                if (item != null) {
                    mEndaiList.add(item);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }

            // Hands control back to the main looper, where the adapter is built from mEndaiList.
            PosterVideoFlatActivity.this.typeSessionsHandler.sendMessage(new Message());
        }
    };

    /**
     * Runs on the main thread because it touches views. It replaces any adapter with one over the
     * current list and applies the saved scroll position.
     */
    private Handler typeSessionsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            MyScheProgressDialog.dismiss(mProgressDialog);
            ListView listView = (ListView) findViewById(R.id.posterVideoContent);
            adapter_ = new PosterVideoAdapter(PosterVideoFlatActivity.this, mEndaiList, R.layout.bunya_list_row, mIsShowEPosterThumbnail, EventUtils.isPaperEvent(listView.getContext()));
            listView.setAdapter(adapter_);
            listView.setSelectionFromTop(mVisiblePosition, mChildTopPosition);
        }
    };

    /**
     * Returns "" when the affiliation IDs are empty or when no names are found. Otherwise it hands
     * the names to StringUtils.buildSeparaterString with " / " and full-width parentheses, and
     * returns the result.
     */
    private String getShozokuNameText(SQLiteDatabase db, int pkTrnEndai, String shozokuIds) {
        String ret = "";
        if (!StringUtils.isEmpty(shozokuIds)) {
            List<String> shokuNames = TrnChoshaShozoku.getShozokuNameList(db, pkTrnEndai, shozokuIds);
            if (null != shokuNames && !shokuNames.isEmpty()) {
                ret = StringUtils.buildSeparaterString(
                        shokuNames,
                        " / ",
                        String.valueOf('（'),
                        String.valueOf('）'),
                        null);
            }
        }
        return ret;
    }

    private void onClickShowPosterIcon(final int pkTrnEndaiId, final String ePosterUrl) {
        // When this check passes, the society password dialog is skipped and control goes straight
        // to showEPoster.
        boolean iscord = NameCardStatus.isShorokuPWSkipAndWebId(this, 2);
        if (iscord) { // pw認証済み＋名刺アカウントID省略無しの場合、eposterログインまでをスキップ
            showEPoster(pkTrnEndaiId, ePosterUrl);
        } else {
            // 演題IDから学会名を取得する
            IdNameDto dto = Gakkai.getGakkaiNameFromEndai(this, pkTrnEndaiId);
            // When no society is found for the presentation, the tap has no effect.
            if (dto != null) {
                GakkaiPasswordChecker validator = new GakkaiPasswordChecker(
                        this, dto.getId(), R.string.ja_passwordErrorTitle);
                validator.setDialogInterfaceOnClickListener(new AlertDialogOnPasswordListener() {
                    @Override
                    public void onDialogPasswordPassed() {
                        // Only a passed password continues. Invalid input and cancel deliberately
                        // do nothing.
                        showEPoster(pkTrnEndaiId, ePosterUrl);
                    }

                    @Override
                    public void onDialogPasswordInvalid() {
                        // 何もしない
                    }

                    @Override
                    public void onDialogNegativeClick() {
                        // 何もしない
                    }
                });
                validator.showPasswordCheckDialog();
            }
        }
    }

    /**
     * The ID and URL are stored before any branch runs, because every path to startEPosterActivity
     * reads them, including paths that finish later in a callback.
     */
    private void showEPoster(int pkTrnEndaiId, String ePosterUrl) {
        this.mPendingPkTrnEndai = pkTrnEndaiId;
        this.mPendignEPosterUrl = ePosterUrl;
        int status = NameCardStatus.getStatus(this, 2);
        // 「アカウント連携のログイン履歴あり」or「PW照合済み」の場合は名刺サーバーへのpingが完了したらePosterログイン処理をおこなう
        if (status == 3 || SysSettei.isEPosterPasswordPassed(this)) {
            // 名刺サーバにログイン状態を問い合わせる
            if (status == 3) {
                // A return of 2 opens the poster at once, and 3 shows the no-internet message. Any
                // other value takes no action here.
                int ret = NameCardServer.postLoginAsync(this, this, 2, REQUEST_EPOSTER_AUTH);
                switch (ret) {
                    case 2:
                        startEPosterActivity();
                        break;
                    case 3:
                        mAlertDialog = AlertDialogUtils.showMessageDialog(mAlertDialog, this, AlertDialogUtils.NO_CONNECT_INTERNET);
                        break;
                }
            } else {
                // Password already verified, with no status-3 history, opens the poster without
                // contacting the server.
                this.startEPosterActivity();
            }
        } else if (Options.isEPosterPassword(this)) {
            // ePoster未ログインの場合、パスワードチェック画面を出す
            UiUtils.showPosterVPWCheckDialog(this);
        } else if ((status == 1 || status == 2)){
            // Statuses 1 and 2 open the password/account check activity. Any other status, when
            // the branches above do not match, does nothing.
            this.startPosterVPWCheckActivity();
        }
    }

    private void startPosterVPWCheckActivity() {
        // The check activity's result comes back through mNameCardResultLauncher, which opens the
        // poster on an OK result.
        PosterVPWCheckActivity.launchPWCheck(this, mNameCardResultLauncher, REQUEST_EPOSTER_LOGIN);
    }

    /**
     * ePOSTERを表示する。
     */
    private void startEPosterActivity() {
        // In this event mode the poster is opened by presentation ID alone, and the pending URL is
        // not used.
        if (EventUtils.isLiveOndemand2(this)) {
            EposterCommon.showByWebViewOrBrowser2(this, mPendingPkTrnEndai);
        }
        // 通常の遷移
        else if (!StringUtils.isEmpty(mPendignEPosterUrl)) {
            // The display URL is built from the pending URL and passed together with it to the
            // browser intent. Afterwards the display of this presentation is reported through
            // JSONSender.
            String url = Common.buildQAUrlWhenMicevirtual(this, mPendignEPosterUrl, 2, mPendingPkTrnEndai);
            this.startActivity(PosterVideoBrowserActivity.createEposterIntentQureyAdded(this, mPendignEPosterUrl, mPendingPkTrnEndai, url));
            JSONSender.sendEPosterDisplay(this, mPendingPkTrnEndai);
        }
    }

    /**
     * Relies on the pending ID and URL that showEPoster stored before the dialog was shown.
     */
    @Override
    public void onPasswordPassed(DialogFragment dialog, int requestCode) {
        //演題ID,ePosterのURLからePosterを開く
        this.startEPosterActivity();
    }

    @Override
    public void onPasswordInvalid(DialogFragment dialog, int requestCode) {
        // パスワードが異なった場合はエラーを表示する
        UiUtils.showAlertDialog(this, 13);
    }

    /**
     * ヘッダの表示を行う。
     */
    private void setHeader() {
        // The header gets the title bar colour, the home icon action and the localized title.
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));
        // アイコンをセット
        MyResources.setHomeIconClick(this, (ImageView) this.findViewById(R.id.headerlefticon));

        // タイトルの表示
        ((TextView) findViewById(R.id.headertitle)).setText(ResourceConverter.convertString(this, 9, R.string.ja_digitalPoster));

        View v = findViewById(R.id.headerrighticon);

        //設定アイコンは消す
        v.setVisibility(View.INVISIBLE);
    }

    /**
     * The confirm dialog is shown only while resumed. Otherwise the request is dropped.
     */
    private void showConfirmDialog(int resourceId) {
        if (this.mIsResumeState) {
            UiUtils.showConfirmDialog(this, resourceId);
        }
    }

    /**
     * ポスター動画リストの各行の詳細
     */
    private class ListItem {
        // 表示タイプ(String、バナー)
        private int type_ = 0;
        private int pkMstBunya_ = 0;
        private boolean isBunyaOpen_ = false;
        private String bunyaName_ = "";

        private int pkTrnEndai_ = 0;
        private String endaiName_ = "";
        private List<String> choshaName_ = null;
        private int count_ = 0;
        private String time_ = "";
        private String kaijoName_ = "";
        /**
         * Parallel to choshaName_. Entry i is the affiliation text for author i, and may be "".
         */
        private List<String> shozokuList_ = null;

        public ListItem(int type, int pkMstBunya, boolean isBunyaOpen, String bunyaName,
                        int pkTrnEndai, String endaiName, List<String> choshaName, int count, String time, String kaijoName, List<String> shozokuList) {

            type_ = type;
            pkMstBunya_ = pkMstBunya;
            isBunyaOpen_ = isBunyaOpen;
            bunyaName_ = bunyaName;

            pkTrnEndai_ = pkTrnEndai;
            endaiName_ = endaiName;
            choshaName_ = choshaName;
            count_ = count;
            time_ = time;
            kaijoName_ = kaijoName;
            shozokuList_ = shozokuList;
        }

        public int getType() {
            return type_;
        }

        public int getPkMstBunya() {
            return pkMstBunya_;
        }

        public boolean isBunyaOpen() {
            return isBunyaOpen_;
        }

        public void setBunyaOpen(boolean isBunyaOpen) {
            isBunyaOpen_ = isBunyaOpen;
        }

        public String getBunyaName() {
            return bunyaName_;
        }

        public int getPkTrnEndai() {
            return pkTrnEndai_;
        }

        public String getEndaiName() {
            return endaiName_;
        }

        public List<String> getChoshaName() {
            return choshaName_;
        }

        public int getCount() {
            return count_;
        }

        public String getTime() {
            return time_;
        }

        public String getKaijoName() {
            return kaijoName_;
        }

        public List<String> getShozokuList() {
            return shozokuList_;
        }
    }

    /**
     * ポスター動画リストの各行の詳細 演題用拡張
     */
    private class PosterListItem extends ListItem {

        private int mEPoster = 0;
        private String mThumbUrl = "";
        private String mEPosterUrl = "";
        private String mEndaiNumber = "";

        public PosterListItem(int ePoster, String thumbUrl, String ePosterUrl, // ePoster有無, ePosterサムネイル, ePoster URL
                              int type, int pkMstBunya, boolean isBunyaOpen, String bunyaName,
                              int pkTrnEndai, String endaiName, List<String> choshaName, int count, String time, String kaijoName, List<String> shozokuList, String endaiNumber) {
            super(type, pkMstBunya, isBunyaOpen, bunyaName,
                    pkTrnEndai, endaiName, choshaName, count, time, kaijoName, shozokuList);

            mEPoster = ePoster;
            mThumbUrl = thumbUrl;
            mEPosterUrl = ePosterUrl;
            mEndaiNumber = endaiNumber;
        }

        public int getEPoster() {
            return mEPoster;
        }

        public String getEPosterUrl() {
            return mEPosterUrl;
        }

        public String getThumbUrl() {
            return mThumbUrl;
        }

        public String getEndaiNumber() {
            return mEndaiNumber;
        }
    }

    /**
     * ポスター動画用アダプター
     */
    class PosterVideoAdapter extends ArrayAdapter<PosterListItem> implements View.OnClickListener {

        private LayoutInflater inflater_;
        private List<PosterListItem> items_;
        private ImageLoader mImageLoader;
        private boolean mIsShowThumb;
        //紙イベント
        private boolean mIsPaper;

        public PosterVideoAdapter(Context context, List<PosterListItem> items, int textViewResourceId, boolean isShowThumb, boolean isPaper) {
            super(context, textViewResourceId, items);
            items_ = items;
            mIsShowThumb = isShowThumb;
            inflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // One loader for each adapter. It is created with each new adapter and emptied in
            // onRestart and onDestroy.
            mImageLoader = new ImageLoader(context, false);

            //紙イベント用
            mIsPaper = isPaper;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PosterListItem item = items_.get(position);
            View v = convertView;
            PosterViewHolder pvh = null;

            Context context = getContext();
            int fontSize = MyFontSize.getFontSize(context);

            // The layout is chosen only when a row is first inflated: thumbnail rows in portrait
            // or landscape form, or icon-only rows. The holder caches the child views for reuse.
            if (convertView == null) {
                if (mIsShowThumb) {
                    if (Options.isEposterPortrait(context)) {
                        v = inflater_.inflate(R.layout.poster_video_list_row_v, null);
                    } else {
                        v = inflater_.inflate(R.layout.poster_video_list_row, null);
                    }
                } else {
                    v = inflater_.inflate(R.layout.poster_video_list_icon_row, null);
                }
                pvh = new PosterViewHolder();
                pvh.bunyaGroup = (LinearLayout)v.findViewById(R.id.bunyaGroup);
                pvh.bunyaArrow = (ImageView)v.findViewById(R.id.bunyaArrow);
                pvh.bunyaTitle = (TextView)v.findViewById(R.id.bunyaTitle);
                pvh.endaiGroup = (LinearLayout)v.findViewById(R.id.endaiGroup);
                pvh.table = (TableLayout)v.findViewById(R.id.table);
                pvh.thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
                pvh.endaiNo = (TextView)v.findViewById(R.id.endaiNo);
                pvh.name = (TextView)v.findViewById(R.id.name);
                pvh.choshaShozoku = (LinearLayout)v.findViewById(R.id.choshashozoku);
                pvh.time = (TextView)v.findViewById(R.id.time);
                pvh.kaijo = (TextView)v.findViewById(R.id.kaijo);
                v.setTag(pvh);
            } else {
                pvh = (PosterViewHolder)v.getTag();
            }

            // The group header part of the shared layout is always hidden in this flat list.
            pvh.bunyaGroup.setVisibility(View.GONE);
            // [Poster]
            pvh.endaiGroup.setVisibility(View.VISIBLE);

            pvh.table.setClickable(true);
            // Tapping the row body asks for the presentation's password through PasswordChecker.
            // It keeps the image cache so the thumbnails shown here survive.
            pvh.table.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //演題IDからパスワード認証
                    PasswordChecker checker = new PasswordChecker(PosterVideoFlatActivity.this, Integer.toString(item.getPkTrnEndai()), null);
                    checker.enableKeepImageLoaderCache();  //この画面ではサムネイルの表示をしているため、キャッシュクリアをしない
                    checker.showPasswordCheckDialog();     //押下された演題のパスワード認証
                }
            });

            //sessionNo
            String endai_number = item.getEndaiNumber();
            if (endai_number != null)
                pvh.endaiNo.setText(endai_number);
            pvh.endaiNo.setTextSize(fontSize);

            // [Title]
            if (item.getEndaiName() != null && !"".equals(item.getEndaiName())) {
                // 名前はHTML形式で格納されている場合が有ります
                pvh.name.setText(Common.toPlainText(item.getEndaiName()));
            } else {
                pvh.name.setText("－");
            }
            pvh.name.setTextSize(fontSize);

            // [Chosha List]
            pvh.choshaShozoku.removeAllViews();

            TextView choshaView = null;

            // The same index reads both lists. This holds because the query loop appends to them
            // in step, so both always have the same size.
            for (int index = 0, count = item.getChoshaName().size(); index < count; index++) {
                String choshaName = item.getChoshaName().get(index);
                // Empty and dash placeholder author names are skipped, but the matching
                // affiliation line below is still shown.
                if (choshaName != null && !choshaName.isEmpty() && !"-".equals(choshaName) && !"－".equals(choshaName)) {
                    choshaView = new TextView(context);
                    choshaView.setText(choshaName);
                    choshaView.setTextSize(fontSize);
                    choshaView.setTextColor(ContextCompat.getColor(getContext(), R.color.dayNightTextColor));
                    choshaView.setVisibility(View.VISIBLE);
                    choshaView.setSingleLine();
                    choshaView.setEllipsize(TextUtils.TruncateAt.END);
                    // Author lines are single-line and cut with an ellipsis, while affiliation
                    // lines may wrap.
                    choshaView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    pvh.choshaShozoku.addView(choshaView);
                }

                String shozokuName = item.getShozokuList().get(index);
                if (shozokuName != null && !shozokuName.isEmpty()) {
                    choshaView = new TextView(context);
                    choshaView.setTextColor(ContextCompat.getColor(getContext(), R.color.dayNightTextColor));
                    choshaView.setText(shozokuName);
                    choshaView.setTextSize(fontSize);

                    pvh.choshaShozoku.addView(choshaView);
                }
            }

            //[Time]
            pvh.time.setText(item.getTime());
            pvh.time.setTextSize(fontSize);
            //紙イベント時は非表示(setVisibility(View.GONE))
            pvh.time.setVisibility(((mIsPaper || StringUtils.isEmpty(item.getTime())) ? View.GONE : View.VISIBLE));

            //[Kaijo]
            pvh.kaijo.setText(item.getKaijoName());
            pvh.kaijo.setTextSize(fontSize);
            //紙イベント時は非表示(setVisibility(View.GONE))
            pvh.kaijo.setVisibility((mIsPaper? View.GONE : View.VISIBLE));

            if (this.mIsShowThumb) { //ePOSTERのサムネイル表示がONの場合
                boolean hasEposterThumbnail = false;  //false:サムネイル無し true:サムネイルあり
                int ePoster = item.getEPoster();
                String thumbUrl = item.getThumbUrl();
                // A thumbnail is loaded only when the ePoster flag is 1, the URL is non-empty and
                // the device is online. In every other case the no-image picture is shown.
                if (ePoster == 1 && thumbUrl != null && !thumbUrl.isEmpty() && Common.isConnected(context)) {
                    hasEposterThumbnail = true;
                }
                if (hasEposterThumbnail) {  //サムネイルあり
                    //[Thumbnail]
                    pvh.thumbnail.setImageDrawable(null);
                    String thumbLoadUrl = PosterVideoBrowserActivity.addEPosterLoginidQuery(context, thumbUrl);
                    mImageLoader.DisplayImage(thumbLoadUrl, pvh.thumbnail);  //サムネイル画像を読み込んで表示する
                    //[Click ePoster]
                    String ePosterUrl = item.getEPosterUrl();
                    if (ePosterUrl != null && !ePosterUrl.isEmpty()) {
                        // The tag carries the ID and URL for onClick. Only rows with a poster URL
                        // receive the listener.
                        pvh.thumbnail.setTag(new IdNameDto(item.getPkTrnEndai(), ePosterUrl));
                        pvh.thumbnail.setOnClickListener(this);  //サムネイルをクリックするとePOSTER再生
                    } else {
                        // Resets the tag and listener left by a recycled row, so the tap cannot
                        // open another item's poster.
                        pvh.thumbnail.setTag(null);
                        pvh.thumbnail.setOnClickListener(null);  //サムネイルもクリックできない
                    }
                } else {
                    pvh.thumbnail.setImageResource(R.drawable.noimage_poster_video);  //サムネイルが無いときの画像を表示
                    pvh.thumbnail.setTag(null);
                    pvh.thumbnail.setOnClickListener(null);  //サムネイルもクリックできない
                }
            }
            else {
                // Icon-only rows just show the presentation icon. No click target is set on it
                // here.
                pvh.thumbnail.setImageResource(ResourceConverter.convertId(R.drawable.presen));  //ePOSTERアイコンのみ表示
            }

            return v;
        }

        @Override
        public void onClick(View view) {
            // When offline, the tap is ignored silently.
            if (!Common.isConnected(PosterVideoFlatActivity.this.getApplicationContext())) return;

            // Safe to cast because this listener is attached only together with an IdNameDto tag
            // whose name holds the poster URL.
            IdNameDto item = (IdNameDto) view.getTag();
            String url = item.getName();
            if (url != null && !url.isEmpty()) {
                onClickShowPosterIcon(item.getId(), url);
            }
        }

        /**
         * キャッシュをクリアする
         */
        public void clearCache(){
            // Empties the loader's cache, so the next getView calls reload thumbnails.
            if (mImageLoader != null) {
                mImageLoader.clearCache();
            }
        }

        /**
         * Holds the row's child views from the first inflate. The bunya fields exist only to hide
         * that part of the layout.
         */
        class PosterViewHolder {
            LinearLayout bunyaGroup;
            ImageView bunyaArrow;
            TextView bunyaTitle;

            LinearLayout endaiGroup;
            TableLayout table;
            ImageView thumbnail;
            TextView endaiNo;
            TextView name;
            LinearLayout choshaShozoku;
            TextView time;
            TextView kaijo;

        }

    }
}
