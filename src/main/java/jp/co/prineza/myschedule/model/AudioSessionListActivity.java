/*
 * Lists sessions that have audio delivery, filtered by congress day, by one of two audio
 * categories and optionally by what is on now, and opens a venue's audio web page after a chain of
 * checks. onCreate loads saved or intent state into CurrentSettings, builds the header, footer
 * toggles, day tabs and list, and observes AudioSessionViewModel so that every reload started by
 * updateList redraws the title and the list. Tapping a row's audio icon stores that row's venue
 * and session keys, then walks through the name card login state, an optional password dialog or
 * screen, and an optional auth key check before the browser opens. Results come back through the
 * ActivityResultLauncher, the OnCheckPasswordViewModel observer and the
 * OnNameCardServerPostListener callbacks, which all read the shared pending venue and session
 * keys.
 */
package jp.co.prineza.myschedule.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.SparseArrayCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import jp.co.prineza.myschedule.dbaccess.MstNittei;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.AudioSessionDto;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.fragment.AudioPWCheckDialogFragment;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.model.databinding.AudioSessionListRowBinding;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
import jp.co.prineza.myschedule.model.util.CalendarUtils;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.JSONSender;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.Options;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardServer;
import jp.co.prineza.myschedule.namecard.NameCardServerManager;
import jp.co.prineza.myschedule.namecard.NameCardStatus;
import jp.co.prineza.myschedule.namecard.OnNameCardServerPostListener;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.TextsHorizontalScrollView;
import jp.co.prineza.myschedule.view.util.ViewUtils;
import jp.co.prineza.myschedule.viewmodel.AudioSessionViewModel;
import jp.co.prineza.myschedule.viewmodel.OnCheckPasswordDto;
import jp.co.prineza.myschedule.viewmodel.OnCheckPasswordViewModel;

/**
 * 音声セッションリスト画面
 */
public class AudioSessionListActivity extends AppVerCheckBaseActivity implements OnNameCardServerPostListener, ConfirmDialogFragment.ConfirmDialogListener {
    
    //bundle keys, values
    private static final String KEY_PK_MST_NITTEI = "pkMstNittei";
    /**
     * Bundle keys written by onSaveInstanceState and read back in initVariables; the day, category
     * and now-on flag restore the filters, and the others restore an audio flow that is still in
     * progress.
     */
    private static final String KEY_AUDIO_CAT = "audioCat";
    private static final String KEY_IS_NOW_ON = "isNowOn";
    private static final String KEY_AUDIO_PK_MST_KAIJO = "audioPkMstKaijo";
    private static final String KEY_PK_TRN_SESSION = "pkTrnSession";
    private static final String KEY_AUDIO_NC_DIALOG = "audio_nc_dialog";
    // 名刺連携ID取得で使う一時変数
    private static final String KEY_TEMP_NAME_CARD_ID = "temp_name_card_id";
    
    // request codes
    private static final int REQUEST_AUDIO_NC_CHECK = 1;
    /**
     * REQUEST_AUDIO_NC_CHECK and REQUEST_AUDIO_AUTH route results from mNameCardResultLauncher,
     * and NC_CHECK also filters password dialog results; LOGIN and LOGOUT tell
     * onPostExecuteNameCardServer which server call has finished.
     */
    private static final int REQUEST_AUDIO_AUTH = 2;
    private static final int REQUEST_AUDIO_LOGIN = 3;
    private static final int REQUEST_AUDIO_LOGOUT = 4;
    
    //intent extra keys
    private static final String KEY_AUDIO_CATEGOTY = "audioCategory";

    //libs
    private OnCheckPasswordViewModel mOnCheckPasswordVModel;
    /**
     * Registered in onCreate and handed to AudioPWCheckActivity and AudioAuthKeyCheckActivity, so
     * both screens report back through the single callback below.
     */
    private ActivityResultLauncher<Intent> mNameCardResultLauncher;

    /**
     * Filter state for the list. The day tabs, the title popup, the category toggles and the
     * floating button change it and then call updateList; onSaveInstanceState saves all three
     * fields.
     */
    class CurrentSettings {
        int pkMstNittei; //int >MstNittei.KEY_PK
        int audioCategory; // 1 または 2
        boolean isNowOn; // 現在開催中のみ表示

    }
    /**
     * Created in initVariables, which runs before any view setup method that reads it.
     */
    private CurrentSettings mCurrentSettings;

    // ウェブ参照をするための会場の主キー
    private int mAudioPkMstKaijo = 0;

    /**
     * Session key of the row whose audio icon was last tapped. It is sent with the live on-demand
     * access report once a browser starts, and it is saved with the instance state so that a
     * result arriving after recreation still refers to the same session.
     */
    private int mPendingPkTrnSession = 0;

    //音声パスワードダイアログ表示中フラグ。表示中→true, 非表示→false（デフォルト）
    private boolean mIsShowAudioNCDialog = false;

    //アラートダイアログ
    private AlertDialog mDialog;
    /**
     * Dismissed before each new show, so at most one progress dialog is tracked at a time.
     */
    private MyScheProgressDialog mProgressDialog = null;

    /**
     * Ascending day keys that have audio sessions, filled by initFocusDay; the tabs and the title
     * popup are built from it.
     */
    private List<Integer> mPkMstNitteiList;

    // GUI
    // - ヘッダ
    private TextView mTitleTV;

    // - フッター
    private Button mToggleLeftBtn;
    private Button mToggleRightBtn;

    // - 日程タブ
    private TextsHorizontalScrollView mTHorizontalScrollView;

    // - 表示領域
    private RecyclerView mRecyclerView;

    /**
     * True only between onResume and onPause; showConfirmDialog reads it so that the forced logout
     * confirmation is shown only while this screen is in the foreground.
     */
    private boolean mIsResumeState = false;
    /**
     * Login id read when the server answers 409; the logout-then-login post and its 200 result
     * both use it, so it is kept across recreation.
     */
    private String mTempNameCardLoginId = null;

    /**
     * 遷移用IntentCreator
     *
     * @param context  context
     * @param category 音声カテゴリ
     */
    public static Intent createIntent(Context context, int category) {
        // A null context yields a null intent, so callers must check the result before starting
        // it.
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, AudioSessionListActivity.class);

        // カテゴリ下限検証
        int minCat = 1; // 初期値
        // Categories 1 and 2 are kept as given. Any other value, e.g. 0, is replaced with
        // TrnSession.getMinAudioCategory, and if that result is also not 1 or 2 it falls back to
        // 1, so the extra is always 1 or 2.
        if ( (category == 1) || (category == 2) ) {
            // 引数カテゴリ確保
            minCat = category;
        } else {
            // 引数のカテゴリがおかしい場合、アプリ内で有効なカテゴリ下限で
            // 置き換える。
            minCat = TrnSession.getMinAudioCategory(context);
            if (!((minCat == 1) || (minCat == 2)) ) {
                minCat = 1; // 有効カテゴリなしの場合は強制変換
            }
        }

        // Read back by initVariables, with a default of 1, only when there is no saved state.
        intent.putExtra(KEY_AUDIO_CATEGOTY, minCat);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initVariables and the set* methods, because they all look
        // up views with findViewById.
        setContentView(R.layout.audio_session_list_view);

        // 言語設定ファイル読み取り
        // アプリ起動直後の場合（スプラッシュから遷移中）、言語変更が
        // Activityに適用されていないため、このタイミングでSharedPreference
        // 読み取り。
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());

        //初期化-------------------
        initVariables(savedInstanceState);

        //View-------------------
        setHeader();
        setFooter(); // カテゴリ切り替えボタン
        setNitteiTabs();
        setFloatingBtn(); // WhatsOnNowボタン
        // The layout manager and divider are attached here, before the observer below delivers
        // data that showList puts into an adapter.
        setListAndMessage(); // セッションリスト

        // ViewModelの作成とオブザーバー登録
        AudioSessionViewModel audioSessionVModel = new ViewModelProvider(this).get(AudioSessionViewModel.class);
        // ViewModelProvider returns the same instance for this activity, so later calls to
        // reloadList or reloadListIsNowOn in updateList feed the LiveData observed here.
        LiveData<List<AudioSessionDto>> data =  audioSessionVModel.getSessionData(mCurrentSettings.pkMstNittei, mCurrentSettings.audioCategory);
        // The observer is tied to this activity's lifecycle, so each new result retitles the
        // header and redraws the list only while the screen is started.
        data.observe(this, new Observer<List<AudioSessionDto>>() {
            @Override
            public void onChanged(@Nullable List<AudioSessionDto> sessionDto) {
                updateTitle();
                showList(sessionDto);
            }
        });


        //コールバック登録(名刺)
        setAudioNameCardCallback();

        // Registration happens in onCreate, because the launcher must exist before the activity is
        // started; non-OK results end the flow with no message.
        mNameCardResultLauncher =
            registerForActivityResult(new AuthenticateNCARContract(), dto -> {
                // 結果コードが認証成功（OK）ではなかったら何もしない
                if (dto.getResultCode() != Activity.RESULT_OK) {
                    return;
                }

                /** リクエストコードで処理を振り分け */
                switch (dto.getRequestCode()) {
                case REQUEST_AUDIO_NC_CHECK:
                    /** 音声-名刺認証成功後の処理 */
                    showAudioAuthCheck();
                    break;
                case REQUEST_AUDIO_AUTH:
                    /** 音声-音声二次認証成功後の処理 */
                    showAudioSiteByChrome();
                    break;
                default:
                    break;
                }
            });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Passes false, so the current adapter is kept and showList only swaps its data; the tabs
        // are then scrolled back to the selected day.
        updateList(false);

        // 日程タブスクロール
        scrollNitteiTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here and cleared in onPause so showConfirmDialog can tell whether the screen is
        // visible.
        mIsResumeState = true;

    }

    @Override
    protected void onPause() {
        super.onPause();

        mIsResumeState = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching the adapter drops the anonymous adapter, which captures this activity through
        // its click hooks.
        if (mRecyclerView != null) mRecyclerView.setAdapter(null);
        mRecyclerView = null;

        // Both dialogs are dismissed so none of them outlives this activity's window.
        AlertDialogUtils.dismissAlertDialog(mDialog);
        mDialog = null;
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When mCurrentSettings is null nothing is saved, and initVariables then falls back to its
        // defaults: category 1, now-on off and the computed focus day.
        if (mCurrentSettings != null) {
            outState.putInt(KEY_PK_MST_NITTEI, mCurrentSettings.pkMstNittei);
            outState.putInt(KEY_AUDIO_CAT, mCurrentSettings.audioCategory);
            outState.putBoolean(KEY_IS_NOW_ON, mCurrentSettings.isNowOn);

            // コンフィグ変更前
            outState.putInt(KEY_AUDIO_PK_MST_KAIJO, mAudioPkMstKaijo);
            // The pending venue and session keys are saved so that a password or auth result
            // arriving after recreation still opens the right venue.
            outState.putInt(KEY_PK_TRN_SESSION, mPendingPkTrnSession);

            // 名刺認証の状態
            outState.putBoolean(KEY_AUDIO_NC_DIALOG, mIsShowAudioNCDialog);
            // Stored only when set; getString gives null on restore when the key is absent, which
            // matches the initial value.
            if (mTempNameCardLoginId != null) {
                outState.putString(KEY_TEMP_NAME_CARD_ID, mTempNameCardLoginId);
            }
        }
    }

    @Override
    public void onConfirmDialogPositiveClick(int id) {
        // Positive answer to the forced logout confirmation: posts a logout-then-login with the
        // stored login id under REQUEST_AUDIO_LOGOUT, and the answer lands in the else branch of
        // onPostExecuteNameCardServer.
        NameCardServerManager manager = new NameCardServerManager(this, this);
        manager.postLogoutLoginAsync(6, REQUEST_AUDIO_LOGOUT, mTempNameCardLoginId);
    }

    @Override
    public void onConfirmDialogNegativeClick(int id) {
        // Negative answer: only the local name card state for id 6 is logged out, and the audio
        // flow stops there.
        NameCardStatus.logout(this, 6);
    }

    @Override
    public void onPreExecuteNameCardServer() {
        // Any earlier progress dialog is closed first so only one is on screen during the request.
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = MyScheProgressDialog.show(AudioSessionListActivity.this, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
    }

    @Override
    public void onPostExecuteNameCardServer(Tuple3<Integer, String, String> results, int requestCode) {
        // The progress dialog is closed for every outcome before the result is examined.
        MyScheProgressDialog.dismiss(mProgressDialog);

        // A null result means no usable server response, so the generic server error message is
        // shown and the flow ends.
        if (results == null) {
            // エラーダイアログを表示
            mDialog = Common.showAlertDialog(this, "", getString(ResourceConverter.convertId(R.string.ja_serverResponseError)));
            return;
        }

        // A first value of 1 means the connection succeeded and the second value carries the
        // status code string; any other first value shows the message held in the third value.
        switch (results.first) {
        case 1:// 通信OK

            // Login results: 200 continues to the auth key check, 404 logs out locally and opens
            // the password screen, 409 asks whether to log the other login out, and any other code
            // shows the server message.
            if (requestCode == REQUEST_AUDIO_LOGIN) {
                // ログイン
                switch (results.second) {
                case "200":
                    showAudioAuthCheck();
                    break;
                case "404":
                    // ログアウトしてパスワード確認へ
                    NameCardStatus.logout(this, 6);
                    startAudioPWCheckActivity();
                    break;
                case "409":
                    // ログアウト確認ダイアログを表示する
                    mTempNameCardLoginId = NameCardStatus.getLoginId(this, 6);
                    showConfirmDialog(mTempNameCardLoginId);
                    return;
                default:
                    mDialog = Common.showAlertDialog(this, "", results.third);
                    break;
                }
            } else {
                // Every request code other than LOGIN, in practice the logout-then-login request.
                // On 200 the stored id is recorded as logged in and the flow continues, but only
                // when the id is non-empty; with an empty id nothing happens.
                switch (results.second) {
                case "200":
                    if (!StringUtils.isEmpty(mTempNameCardLoginId)) {
                        NameCardStatus.login(this, 6, mTempNameCardLoginId);
                        showAudioAuthCheck();
                    }
                    break;
                case "404":
                    // ログアウト処理
                    NameCardStatus.logout(this, 6);
                    startAudioPWCheckActivity();
                    break;
                default:
                    mDialog = Common.showAlertDialog(this, "", results.third);
                    break;
                }
            }

            break;
        default:// 名刺サーバー通信エラー
            mDialog = Common.showAlertDialog(this, "", results.third);
            break;

        }
    }

    @Override
    public void onCancelledNameCardServer(Tuple3<Integer, String, String> results, int requestCode) {
        // A cancelled request only closes the progress dialog; the pending venue and session keys
        // remain set.
        MyScheProgressDialog.dismiss(mProgressDialog);
    }

    private void initVariables(Bundle savedInstanceState) {
        // The toggle buttons are looked up here because setFooter, which runs later, sets their
        // text and listeners.
        mToggleLeftBtn = findViewById(R.id.firstToggleBtn);
        mToggleRightBtn = findViewById(R.id.secondToggleBtn);

        mTitleTV = findViewById(R.id.headertitle);
        if (mTitleTV != null) {
            // Tapping the title opens a single-choice list of the audio days with the current day
            // preselected; the chosen id is passed on as the new day key.
            mTitleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupList.showSingleChoiceTextList(MstNittei.getKaisaibiArray(v.getContext(), mPkMstNitteiList),
                                                       mCurrentSettings.pkMstNittei,
                                                       0,
                                                       v,
                                                       new PopupListOnItemClickListener() {
                                                           @Override
                                                           public void onItemClick(int position, int id) {
                                                               postNitteiPopupListClick(id);
                                                           }
                                                       });
                }
            });
        }

        mTHorizontalScrollView = findViewById(R.id.nitteis);

        // Must exist before initFocusDay, which writes the focus day into it.
        mCurrentSettings = new CurrentSettings();

        // The focus day is computed even when restoring; a saved non-zero day then overrides it,
        // while a saved 0 keeps the computed value.
        initFocusDay();
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Fresh start: the category comes from the intent extra, defaulting to 1, and the
            // now-on filter starts off.
            mCurrentSettings.audioCategory = intent.getIntExtra(KEY_AUDIO_CATEGOTY, 1);
            mCurrentSettings.isNowOn = false;
        } else {
            int nittei = savedInstanceState.getInt(KEY_PK_MST_NITTEI);
            // A saved value of 0 counts as absent, so the day from initFocusDay stays.
            if (nittei != 0) {
                mCurrentSettings.pkMstNittei = nittei;
            }
            mCurrentSettings.audioCategory = savedInstanceState.getInt(KEY_AUDIO_CAT, 1);
            mCurrentSettings.isNowOn = savedInstanceState.getBoolean(KEY_IS_NOW_ON);
            mAudioPkMstKaijo = savedInstanceState.getInt(KEY_AUDIO_PK_MST_KAIJO, 0);
            mPendingPkTrnSession = savedInstanceState.getInt(KEY_PK_TRN_SESSION, 0);

            // 名刺認証の状態
            mIsShowAudioNCDialog = savedInstanceState.getBoolean(KEY_AUDIO_NC_DIALOG, false);
            mTempNameCardLoginId = savedInstanceState.getString(KEY_TEMP_NAME_CARD_ID);
        }
    }

    private void postNitteiPopupListClick(int nittei) {
        // The new day is stored first, then the list is reloaded with a fresh adapter and the tabs
        // highlight and scroll to the same key.
        mCurrentSettings.pkMstNittei = nittei;
        updateList(true);
        scrollNitteiTabs();
    }

    private void initFocusDay() {
        // セッションを持っている日程リストを取得する。
        mPkMstNitteiList = getAudioSessionNitteiList(this);

        // デフォルトは1
        mCurrentSettings.pkMstNittei = 1;

        Calendar c = Calendar.getInstance();

        // それぞれの音声セッションの日程があり配列に持っているか判断する。
        if (mPkMstNitteiList.size() == 0) {
            // 音声セッション無い
            return;
        } else {
            // A value of -1 means today is outside the congress. Example with list [2, 3]: today's
            // key 1 gives focus 2 because it is not in the list, today's key 3 gives 3, and -1
            // gives 2. An empty list keeps the default of 1.
            int kaisaiDayNum = MstNittei.isInCongressDay(this, c);

            if (kaisaiDayNum != -1) {
                // 今日は開催期間だったら、その日をフォーカスする。
                if (!mPkMstNitteiList.contains(kaisaiDayNum)) {
                    //含まれていなかったら、リストの最初をいれる
                    mCurrentSettings.pkMstNittei = mPkMstNitteiList.get(0);
                } else {
                    //含まれていたらそのまま。
                    mCurrentSettings.pkMstNittei = kaisaiDayNum;
                }
            } else {
                // 開催期間外なので、開催リストの最初をフォーカスする。
                mCurrentSettings.pkMstNittei = mPkMstNitteiList.get(0);
            }
        }
    }

    private void setListAndMessage() {
        mRecyclerView = findViewById(R.id.sessionList);
        if (mRecyclerView != null) {
            // The layout manager and divider are set once; the adapter is attached later by
            // showList.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addItemDecoration(ViewUtils.createListDivider(this, layoutManager, false));
        }

        // リストが存在しないときのメッセージ
        TextView noSession = findViewById(R.id.noSesseionList);
        if (noSession != null) {
            // The text is set once here; setListVisible only switches visibility between this
            // message and the list.
            noSession.setText(ResourceConverter.convertId(R.string.ja_noNowOnSession));
        }
    }

    private void showList(List<AudioSessionDto> sessionList) {
        // The day's sort string is handed to the adapter, whose isNowOn compares it with today's
        // date in yyyyMMdd form.
        String kaisaibiSort = MstNittei.getKaisaibiSort(this, mCurrentSettings.pkMstNittei);

        // 開催日が不正、もしくはリストが空の場合は表示させない。
        if (StringUtils.isEmpty(kaisaibiSort) || sessionList == null || sessionList.size() <= 0) {
            setListVisible(false);
            return;
        }

        // Adapterの作成
        AudioSessionAdapter adapter = (AudioSessionAdapter) mRecyclerView.getAdapter();
        // An existing adapter is reused and its data swapped. After updateList(true) or on the
        // first load it is null, and a new anonymous adapter is made that wires row taps to the
        // session detail screen and icon taps to the audio check flow.
        if (adapter != null) {
            adapter.updateList(sessionList, kaisaibiSort);
        } else {
            adapter = new AudioSessionAdapter(sessionList, kaisaibiSort) {
                @Override
                protected void onListItemClicked(int sessionId) {
                    startSessionInfoActivity(sessionId);
                }

                @Override
                protected void onIconClicked(View v, int pkMstKaijo, int pkTrnSession) {
                    showAudioNameCardCheck(pkMstKaijo, pkTrnSession);
                }
            };
            mRecyclerView.setAdapter(adapter);
        }
        setListVisible(true);
    }

    private void showAccessibleDuringSessionDialog() {
        AlertDialogUtils.showMessageDialog(mDialog, this, AlertDialogUtils.ACCESSIBLE_DURING_SESSION);
    }

    /**
     * True shows the list and hides the message, false does the reverse, so exactly one of them is
     * visible when both views exist.
     */
    private void setListVisible(boolean TF) {
        View sessionList = findViewById(R.id.sessionList);
        if (sessionList != null) {
            sessionList.setVisibility(TF ? View.VISIBLE : View.GONE);
        }

        // メッセージ
        View noSession = findViewById(R.id.noSesseionList);
        if (noSession != null) {
            noSession.setVisibility(TF ? View.GONE : View.VISIBLE);
        }
    }

    private void startSessionInfoActivity(int sessionId) {
        // The row's session key is passed as a string because SessionInfoActivity.createIntent
        // takes one; a null intent is skipped.
        Intent intent = SessionInfoActivity.createIntent(this, Integer.toString(sessionId));
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void startAudioKaijoListActivity() {
        Intent intent = AudioKaijoListActivity.createIntent(this, mCurrentSettings.audioCategory);
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void showAudioNameCardCheck(int audioPkMstKaijo, int pkTrnSession) {
        // Both keys are stored before any check runs, because every later step, including the
        // asynchronous results, reads them from these fields.
        mPendingPkTrnSession = pkTrnSession;
        mAudioPkMstKaijo = audioPkMstKaijo;

        int namecardStatus = NameCardStatus.getStatus(this, 6);
        // Status 3 or system setting 52 equal to 1 leads to the login path. Inside it, only status
        // 3 re-posts the server login; the setting on its own goes straight to showAudioAuthCheck.
        if ((namecardStatus == 3) || (SysSettei.getIntSysSettei(this, 52) == 1)) {
            if (namecardStatus == 3) {// ログインしているのみ
                /** 関連付け解除をしていないか、サーバー側で再ログインさせてチェックをする */
                int statusCode = NameCardServer.postLoginAsync(this, this, 6, REQUEST_AUDIO_LOGIN);

                switch (statusCode) {
                case 2:
                    showAudioAuthCheck();
                    break;
                case 3:// インターネット接続エラー
                    mDialog = AlertDialogUtils.showMessageDialog(mDialog, this, AlertDialogUtils.NO_CONNECT_INTERNET);
                    break;
                default:

                    break;
                }

            } else {// ログイン済、連携済
                showAudioAuthCheck();
            }

        } else {
            // Otherwise, with the audio password option on, the dialog flag is set before showing
            // the dialog so that the password observer accepts its result. With the option off,
            // only statuses 1 and 2 open the password screen, and any other status does nothing.
            if (Options.isOnseiPassword(this)) {
                // 音声視聴パスワードあり
                mIsShowAudioNCDialog = true;
                AudioPWCheckDialogFragment.showDialog(getSupportFragmentManager(), REQUEST_AUDIO_NC_CHECK);
            } else {
                // 音声視聴パスワードなし
                if ((namecardStatus == 1) || (namecardStatus == 2)) {
                    startAudioPWCheckActivity();
                }
            }
        }
    }

    private void showAudioAuthCheck() {
        // A venue key of 0 means no icon tap is pending, so a late result cannot open the audio
        // site.
        if (mAudioPkMstKaijo == 0) {
            return;
        }

        // When an auth key check is required, its success returns REQUEST_AUDIO_AUTH to the
        // launcher, which then calls showAudioSiteByChrome; otherwise the site opens directly.
        if (AudioAuthKeyCheckActivity.shouldShowAutheKeyCheck(this)) {
            AudioAuthKeyCheckActivity.launchPWCheck(this, mNameCardResultLauncher, REQUEST_AUDIO_AUTH);
        } else {
            showAudioSiteByChrome();
        }
    }

    private void showAudioSiteByChrome() {
        // Null when there is no event code or no venue, and then nothing is opened.
        Uri uri = buildAudioSiteUri(this, mAudioPkMstKaijo);
        if (uri == null) {
            return;
        }

        Intent chromeIntent = Common.createChromeIntent(this, uri);
        // A generic browser intent built from the same URI is used when createChromeIntent gives
        // null.
        Intent broIntent = (chromeIntent != null) ? chromeIntent : UiUtils.createIntentBrowser(uri.toString());

        if (broIntent != null) {
            // The access report is sent only after an intent has been started, and it uses the
            // pending session key.
            startActivity(broIntent);

            //ライブオンデマンドアクセス送信
            JSONSender.sendLiveOndemandDisplay(this, mPendingPkTrnSession);
        }
    }

    private void startAudioPWCheckActivity() {
        AudioPWCheckActivity.launchPWCheck(this, mNameCardResultLauncher, REQUEST_AUDIO_NC_CHECK);
    }

    /**
     * Appends the event code as one path segment and the venue key as the placeId query; e.g.
     * event code ABC and venue 12 give .../ABC?placeId=12. Returns null when the code is empty or
     * the venue key is 0.
     */
    public static Uri buildAudioSiteUri(Context context, int audioPkMstKaijo) {
        String eventCode = EventUtils.getEventCode(context);
        if (StringUtils.isEmpty(eventCode) || audioPkMstKaijo == 0) {
            return null;
        }
        Uri.Builder ub = Uri.parse("https://audio.eventportal.example/api/voice-delivery").buildUpon();

        ub.appendPath(eventCode).appendQueryParameter("placeId", Integer.toString(audioPkMstKaijo));
        return ub.build();
    }

    private void setHeader() {
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

        // ホーム画面へ遷移する戻るボタン設定
        MyResources.setHomeIconClick(this, (ImageView) findViewById(R.id.headerlefticon));

        // Reads mCurrentSettings, so setHeader must run after initVariables.
        updateTitle();

        // 右アイコン
        ImageView rightIcon = findViewById(R.id.headerrighticon);
        if (rightIcon != null) {
            String kaijo = SysGakkaiSettei.getString(this, SysGakkaiSettei.COL_KAIJO_LIST_S);
            // The map icon appears only when the COL_KAIJO_LIST_S setting is non-empty.
            if (!StringUtils.isEmpty(kaijo)) {
                rightIcon.setImageResource(R.drawable.wn_button_map_selector);
                rightIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAudioKaijoListActivity();
                    }
                });
            } else {
                rightIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateTitle() {
        if (mTitleTV != null) {
            // A null date from MstNittei becomes an empty string before formatting.
            String kaisaibi = MstNittei.getKaisaibi(this, mCurrentSettings.pkMstNittei);
            if (kaisaibi == null) {
                kaisaibi = ""; // nullを渡さない
            }
            mTitleTV.setText(Common.formatNitteiFilter(this, kaisaibi));
        }
    }

    private void setFloatingBtn() {
        ImageView floatBtn = findViewById(R.id.floatBtn);
        if (floatBtn != null) {
            floatBtn.setImageResource(ResourceConverter.convertId(R.drawable.whatsonnow_btn_ja_selector));
            // The selected state shows the restored now-on flag, so the button matches the list
            // after recreation.
            floatBtn.setSelected(mCurrentSettings != null && mCurrentSettings.isNowOn);
            floatBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's selected state and isNowOn are flipped together so they stay in
                    // step, then the list reloads with a fresh adapter.
                    boolean isOn = v.isSelected();
                    mCurrentSettings.isNowOn = !isOn;
                    v.setSelected(!isOn);
                    updateList(true);
                }
            });
        }
    }

    private void setFooter() {
        View toggleBtnBarV = findViewById(R.id.toggleBtnBarV);
        if (toggleBtnBarV == null) {
            return;
        }

        // With one category or none the toggle bar is hidden, so the category stays at the value
        // from the intent or the saved state.
        int audioTypeCount = TrnSession.getNumberOfAudioCateroty(this);
        if (audioTypeCount <= 1) {
            //カテゴリ1つ以下の場合はそもそもボタンが不要なため非表示にする
            toggleBtnBarV.setVisibility(View.GONE);
        } else {
            ResourceUtils.setTitleBarColor(this, findViewById(R.id.toggleBtnBarV));

            // Index 0 labels the left button and index 1 the right; getToggleBtnTexts returns
            // empty strings in place of null.
            String[] toggleBtnStrings = getToggleBtnTexts(this);

            if (mToggleLeftBtn != null) {
                mToggleLeftBtn.setText(toggleBtnStrings[0]);
                mToggleLeftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickToggleBtn(true);
                    }
                });
            }
            if (mToggleRightBtn != null) {
                mToggleRightBtn.setText(toggleBtnStrings[1]);
                mToggleRightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickToggleBtn(false);
                    }
                });
            }
            if (mToggleLeftBtn != null && mToggleRightBtn != null) {
                // Category 1 selects the left button and 2 the right, which matches the mapping in
                // onClickToggleBtn.
                ViewUtils.switchToggleBtnSelect(this, mToggleLeftBtn, mToggleRightBtn,
                        (mCurrentSettings.audioCategory == 1 ? true : false));
            }
        }
    }

    private void onClickToggleBtn(boolean left) {
        ViewUtils.switchToggleBtnSelect(this, mToggleLeftBtn, mToggleRightBtn, left);
        // Left maps to category 1 and right to 2, the same range that createIntent produces.
        mCurrentSettings.audioCategory = left ? 1 : 2;
        updateList(true);
    }

    private void setNitteiTabs() {
        // Normally already filled by initFocusDay; the query runs again only if the list is still
        // null.
        if (mPkMstNitteiList == null) {
            // セッションを持っている日程リストを取得する。
            mPkMstNitteiList = getAudioSessionNitteiList(this);
        }

        if (mTHorizontalScrollView != null) {
            // 開催日配列
            SparseArrayCompat<CharSequence> kaisaibis = MstNittei.getKaisaibiNaibuArray(this, mPkMstNitteiList);

            // 日付のタブを作る(フォーカスとスクロール対応)
            // mPkMstNitteisのみ表示する。
            if (!mTHorizontalScrollView.hasViews()) {
                // The tabs are built only once, since hasViews blocks rebuilding on later calls;
                // the selected day's tab gets the focus.
                mTHorizontalScrollView.buildViews(kaisaibis, mCurrentSettings.pkMstNittei, true);
                mTHorizontalScrollView.setOnClickEachViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped tab's view id is used as the day key, and the list reloads
                        // with a fresh adapter.
                        mCurrentSettings.pkMstNittei = v.getId();
                        updateList(true);
                    }
                });
            }
        }
    }

    // 日程タブのユーザー選択済nitteiへスクロールさせる
    private void scrollNitteiTabs() {
        if (mTHorizontalScrollView != null) {
            // The tab is marked selected first and then scrolled into view, both by the current
            // day key.
            mTHorizontalScrollView.selectViewByKey(mCurrentSettings.pkMstNittei);
            mTHorizontalScrollView.scrollToChildViewOfKey(mCurrentSettings.pkMstNittei);
        }
    }

    private void setAudioNameCardCallback() {
        mOnCheckPasswordVModel = new ViewModelProvider(this).get(OnCheckPasswordViewModel.class);
        // Handles a password dialog result only while mIsShowAudioNCDialog is set and the request
        // code is REQUEST_AUDIO_NC_CHECK. Result 1 continues when a venue is pending, and result 2
        // shows alert 13. Clearing the flag and calling initResult keep the same stored result
        // from being handled again when LiveData redelivers its latest value to a new observer,
        // for example after recreation.
        mOnCheckPasswordVModel.getOnCheckPasswordData().observe(this,
                                                                new Observer<OnCheckPasswordDto>() {
                                                                    @Override
                                                                    public void onChanged(@Nullable OnCheckPasswordDto dto) {
                                                                        if (dto == null) {
                                                                            return;
                                                                        }

                                                                        if (mIsShowAudioNCDialog) { // 音声ボタン用パスワード認証中
                                                                            if (dto.requestCode == REQUEST_AUDIO_NC_CHECK) {
                                                                                // 音声パスワード認証結果
                                                                                switch (dto.result) {
                                                                                case 1:
                                                                                    if (mAudioPkMstKaijo != 0) {
                                                                                        // 会場情報があるときのみ動作
                                                                                        showAudioAuthCheck();
                                                                                    }
                                                                                    break;
                                                                                case 2:
                                                                                    UiUtils.showAlertDialog(AudioSessionListActivity.this, 13);
                                                                                    break;
                                                                                default:
                                                                                    break;
                                                                                }
                                                                                // ダイアログ表示を抜ける
                                                                                mIsShowAudioNCDialog = false;
                                                                                // 結果の初期化をする
                                                                                if (mOnCheckPasswordVModel != null) mOnCheckPasswordVModel.initResult();
                                                                            }

                                                                        }
                                                                    }
                                                                });
    }



    // Listのアダプタ
    public static class AudioSessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Holds the given list plus one trailing footer row; the list reference is stored as
         * passed, so later changes to that list show up only after a notify.
         */
        private List<AudioSessionDto> mSessionList;
        private String mKaisaibiSort;
        /**
         * Item id for the footer row, equal to Integer.MAX_VALUE as a long.
         */
        private final long FOOTER_ID = 0x7fffffff; // フッダーのID

        /**
         * Session rows use the data-bound layout; the footer uses a plain spacer view.
         */
        private final int VIEW_TYPE_SESSION = 0x01;
        private final int VIEW_TYPE_FOOTER = 0x02;


        // ViewHolder
        static class AudioSessionViewHolder extends RecyclerView.ViewHolder {
            /**
             * Binding for one session row; bind writes the row's data and sizes through it.
             */
            private AudioSessionListRowBinding mBinding;

            AudioSessionViewHolder(AudioSessionListRowBinding binding) {
                super(binding.getRoot());
                mBinding = binding;
            }
        }
        static class FooterViewHolder extends RecyclerView.ViewHolder {

            FooterViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Used only by showList; later data changes go through updateList.
         */
        AudioSessionAdapter(List<AudioSessionDto> sessionList, String kaisaibiSort) {
            mSessionList = sessionList;
            mKaisaibiSort = kaisaibiSort;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // フッダーはViweHolderを別で作成
            if (viewType == VIEW_TYPE_SESSION) {
                // Click listeners are set once per holder and look up the adapter position at
                // click time, so a recycled holder always reports the row it currently shows.
                AudioSessionListRowBinding binding =
                        DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                                                R.layout.audio_session_list_row,
                                                parent,
                                                false);
                AudioSessionViewHolder holder = new AudioSessionViewHolder(binding);
                binding.getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAbsoluteAdapterPosition();
                        // NO_POSITION is returned while the row is being removed or laid out, and
                        // such clicks are ignored.
                        if (position == RecyclerView.NO_POSITION) return;
                        long id = getItemId(position);
                        if (id != RecyclerView.NO_ID) {
                            onListItemClicked((int) id);
                        }
                    }
                });
                // The audio icon image is chosen once per holder based on whether the UI language
                // is Japanese.
                binding.audioIV.setImageResource(ResourceConverter.isJa() ? R.drawable.onsei_selector_ja : R.drawable.onsei_selector_en);
                binding.audioIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAbsoluteAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        long id = getItemId(position);
                        int pkMstKaijo = getPkMstKaijo(position);
                        // getPkMstKaijo returns -1 for positions without a session, and such icon
                        // clicks are ignored.
                        if (pkMstKaijo != -1 && id != RecyclerView.NO_ID) onIconClicked(v, pkMstKaijo, (int) id);
                    }
                });
                return holder;
            } else {
                // The footer is an empty view 80dp tall that fills the width.
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Common.getPixelFromDip(parent.getContext(), 80)));
                return new FooterViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer positions bind nothing.
            if (position < getListRowCount()) {
                AudioSessionDto item = getItem(position);
                if (item != null) bind(holder, item);
            } else {
                return;
            }
        }

        @Override
        public int getItemCount() {
            // One extra item for the footer; e.g. 5 sessions give 6 items, positions 0 to 4 are
            // sessions and 5 is the footer. A null list gives 0 items and no footer.
            return (mSessionList != null) ? mSessionList.size() + 1 : 0;
        }

        @Override
        public long getItemId(int position) {
            if (position < getListRowCount()) {
                AudioSessionDto item = getItem(position);
                // The session key serves as the item id, and both click handlers read it back as
                // the session id.
                return (item != null) ? item.getPkTrnSession() : RecyclerView.NO_ID;
            } else {
                return FOOTER_ID;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return (position < getListRowCount()) ? VIEW_TYPE_SESSION : VIEW_TYPE_FOOTER;
        }

        /**
         * Footer positions return a placeholder built with Integer.MAX_VALUE.
         */
        public AudioSessionDto getItem(int position) {
            if (position < getListRowCount()) {
                return (mSessionList != null) ? mSessionList.get(position) : null;
            } else {
                return new AudioSessionDto(Integer.MAX_VALUE);
            }
        }

        private int getListRowCount() {
            // One less than getItemCount, so positions below it are sessions; for a null list it
            // is -1.
            return getItemCount() - 1;
        }

        private int getPkMstKaijo(int position) {
            if (position < getListRowCount()) {
                AudioSessionDto item = getItem(position);
                return (item != null) ? item.getPkMstKaijo() : -1;
            }
            return -1;
        }

        private void bind(RecyclerView.ViewHolder holder, AudioSessionDto session) {
            try{
                // Called only for positions below the row count, where getItemViewType produced an
                // AudioSessionViewHolder.
                AudioSessionViewHolder sessionHolder = (AudioSessionViewHolder) holder;
                sessionHolder.mBinding.setAudioSessionDto(session);

                // font size
                Context context = sessionHolder.itemView.getContext();
                // All three texts use the user's font size in dip units, and the icons are resized
                // to match it.
                float fontSize = MyFontSize.getFontSize(context);
                sessionHolder.mBinding.TextViewSessionName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                sessionHolder.mBinding.TextViewKaijo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                sessionHolder.mBinding.TextViewNitiji.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

                // アイコンの大きさ
                Common.adjustIconConstraintLayout(context, sessionHolder.mBinding.ImageViewSessionIcon);
                Common.adjustIconConstraintLayout(context, sessionHolder.mBinding.ImageViewKaijoIcon);
                Common.adjustIconConstraintLayout(context, sessionHolder.mBinding.ImageViewNitijiIcon);

                // The audio icon is shown as selected while the session is on now.
                boolean isNowOn = isNowOn(session);
                sessionHolder.mBinding.audioIV.setSelected(isNowOn);

            } catch (Exception e) {
            }
        }

        // 今日のセッションで現在時刻が開始～終了時刻内ならtrue
        private boolean isNowOn(AudioSessionDto session) {
            // Both checks use one Calendar reading, so the date and the time come from the same
            // moment.
            Calendar cal = Calendar.getInstance();

            String currentDay = CalendarUtils.calendarToString(cal, "yyyyMMdd");
            // showList never passes an empty day string, so mKaisaibiSort is not null here.
            if (!mKaisaibiSort.equals(currentDay)) {
                // 選択された日程が今日ではない
                return false;
            }

            String strTime = CalendarUtils.calendarToString(cal, "HH:mm");
            if (StringUtils.isEmpty(strTime) // 時刻不正
                || StringUtils.isEmpty(session.getStartTime())
                || StringUtils.isEmpty(session.getEndTime())) {
                return false;
            }

            // Zero-padded HH:mm strings compare in time order, so the start is inclusive and the
            // end exclusive; e.g. start 09:00 and end 10:30 give true at 09:00 and false at 10:30.
            if (session.getStartTime().compareTo(strTime) <= 0
                && session.getEndTime().compareTo(strTime) > 0) {
                return true;
            }

        return false;
        }

        /**
         * Both the day and the list are replaced, then every row is rebound.
         */
        public void updateList(List<AudioSessionDto> sessionList, String kaisaibiSort) {
            mKaisaibiSort = kaisaibiSort;
            mSessionList = sessionList;
            notifyDataSetChanged();
        }

        // コールバック
        protected void onListItemClicked(int sessionId) {}
        /**
         * No-op hooks; the anonymous subclass in showList overrides both.
         */
        protected void onIconClicked(View v, int pkMstKaijo, int pkTrnSession) {}

    }



    /* ---------- DB参照 ---------- */

    /**
     * 音声セッションを持っている日程リストを取得する。
     *
     * @param context context
     * @return {@code List<Integer>} MstNitteiのPK(昇順)<br>
     *         取得できない場合は空リストを返す
     */
    public static List<Integer> getAudioSessionNitteiList(Context context) {
        // Gets the distinct day keys of sessions whose onsei_haisin is 1 or 2, in ascending order.
        // If the largest key is 99, every day key from MstNittei is returned in its place; no rows
        // or any exception gives an empty immutable list.
        MySQLiteOpenHelper openHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = openHelper.getReadableDatabase();

            // 音声のあるセッションの日程PKを重複を除いて取得する
            cursor = db.rawQuery("SELECT DISTINCT fk_mst_nittei FROM trn_session WHERE onsei_haisin IN(1,2) ORDER BY fk_mst_nittei", null);

            // moveToLast is false when there are no rows. Because the query sorts in ascending
            // order, the last row holds the largest key, so 99 is found here whenever it is
            // present and no key is larger.
            boolean moveToLast = cursor.moveToLast();
            int idx = 0;
            List<Integer> idList;
            if (moveToLast) {
                int lastPk = cursor.getInt(idx);
                if (lastPk == 99) {
                    // 共通日が含まれている場合は、全日程を取得する
                    List<Integer> list = MstNittei.getAllPkMstNittei(db, false);
                    if (list != null) {
                        idList = list;
                    } else {
                        idList = Collections.emptyList();
                    }
                } else {
                    // 音声セッションのある日程IDを返す
                    idList = new ArrayList<Integer>();
                    // The cursor sits on the last row after the check, so it is rewound before
                    // collecting every key.
                    cursor.moveToFirst();
                    do {
                        idList.add(cursor.getInt(idx));
                    } while (cursor.moveToNext());
                }
            } else {
                idList = Collections.emptyList();
            }
            return idList;
        } catch (Exception e) {
            return Collections.emptyList();
        } finally {
            // The cursor and the helper are closed on every path, including the early returns and
            // exceptions.
            if (cursor != null) cursor.close();
            if (db != null) openHelper.close();
        }
    }

    // updateState: trueの場合はアダプタを破棄してから再読み込みする
    private void updateList(boolean updateState) {
        // True drops the adapter so showList builds a fresh one; false keeps it and swaps its
        // data.
        if (updateState && mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }

        // The same ViewModel instance that onCreate observes, so a reload here reaches showList
        // through that observer.
        AudioSessionViewModel audioSessionVModel = new ViewModelProvider(this).get(AudioSessionViewModel.class);
        if (mCurrentSettings.isNowOn) {
            // 今開催タブ
            Calendar calendar = Calendar.getInstance();

            // 現在選択表示対象の日程が今日の場合は、今日の日程で現在時刻のセッションを取得する。
            int currentDayPk = MstNittei.isInCongressDay(this, calendar);
            // Passes the day key only when today is a congress day and is the selected day,
            // otherwise -1 with the same time. E.g. with day 2 selected and today being day 2 at
            // 14:05 it passes (category, 2, "14:05"); with day 3 selected it passes (category, -1,
            // "14:05").
            if (currentDayPk == mCurrentSettings.pkMstNittei) {
               audioSessionVModel.reloadListIsNowOn(mCurrentSettings.audioCategory, currentDayPk, CalendarUtils.calendarToString(calendar, "HH:mm"));
            } else {
                audioSessionVModel.reloadListIsNowOn(mCurrentSettings.audioCategory, -1, CalendarUtils.calendarToString(calendar, "HH:mm")); // pkMstNittei = -1 は開催日に依存しない
            }
        } else {
            audioSessionVModel.reloadList(mCurrentSettings.audioCategory, mCurrentSettings.pkMstNittei);
        }
    }

    /**
     * 音声セッションカテゴリ切り替えボタン用の文字列を取得
     *
     * @param context context
     * @return {@code String[左, 右]} カテゴリ切り替えボタン用の文字列[]<br>
     *         値が無い場合や例外時は空文字を返す
     */
    public static String[] getToggleBtnTexts(Context context) {
        // The left and right labels are read from SysGakkaiSettei with these two index values.
        final int KEY_INDEX = 25;
        final int VALUE_INDEX = 26;

        MySQLiteOpenHelper openHelper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;

        try {
            db = openHelper.getReadableDatabase();
            String leftText = null;
            String rightText = null;
            leftText = SysGakkaiSettei.getString(db, KEY_INDEX);
            rightText = SysGakkaiSettei.getString(db, VALUE_INDEX);
            // Null values become empty strings, so the caller can use both array entries without
            // null checks.
            if (rightText == null) {
                rightText = "";
            }
            if (leftText == null) {
                leftText = "";
            }

            return new String[] { leftText, rightText };
        } catch (Exception e) {
            //例外時は空文字配列を返す
            return new String[] { "", "" };
        } finally {
            // The helper is closed only when the database was opened; the exception path returns
            // two empty strings.
            if (db != null) openHelper.close();
        }
    }

    private void showConfirmDialog(CharSequence message) {
        //アプリがフォアグラウンドの時に限りダイアログを表示する
        if (mIsResumeState) {
            // When the screen is not resumed nothing is shown and the 409 flow stops until the
            // next icon tap; the answers come to this activity as a
            // ConfirmDialogFragment.ConfirmDialogListener.
            UiUtils.showConfirmForcefullyLogout(this, message, 0);
        }
    }
}
