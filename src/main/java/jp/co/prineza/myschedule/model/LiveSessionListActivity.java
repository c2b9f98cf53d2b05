/*
 * Lists one schedule day's sessions that carry related websites of type 1 or 2 in a RecyclerView,
 * and lets the user change the day through date tabs, a header date popup, a filter dialog and a
 * "now on" toggle. The selected day lives in mCurrentSettings. Every change goes through
 * updateList, which reloads LiveSessionViewModel; the observed LiveData then refreshes the title
 * and calls showList. Tapping a row opens SessionInfoActivity. Tapping the icon starts a chain of
 * checks (name-card status, server login, password or auth-key screens) whose asynchronous results
 * return to this activity before the audio/live or paid-seminar page opens. The pending session,
 * URL, type and item codes are kept in fields and in the saved instance state, so the chain can
 * finish after the activity is recreated.
 */
package jp.co.prineza.myschedule.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.SparseArrayCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import jp.co.prineza.myschedule.common.Filter;
import jp.co.prineza.myschedule.common.LiveOndemandCommon;
import jp.co.prineza.myschedule.dbaccess.MstNittei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnOnseiKeyAuth;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.KaisaiDateDto;
import jp.co.prineza.myschedule.dto.LiveSessionDto;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.fragment.AudioPWCheckDialogFragment;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.fragment.FilterDialogFragment;
import jp.co.prineza.myschedule.fragment.OnCheckPasswordListener;
import jp.co.prineza.myschedule.model.databinding.LiveSessionListRowBinding;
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
import jp.co.prineza.myschedule.paidseminar.CoreRMSServer;
import jp.co.prineza.myschedule.paidseminar.PaidSeminarCommon;
import jp.co.prineza.myschedule.paidseminar.PaidSeminarPWCheckActivity;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.TextsHorizontalScrollView;
import jp.co.prineza.myschedule.view.util.ViewUtils;
import jp.co.prineza.myschedule.viewmodel.LiveSessionViewModel;
import jp.co.prineza.myschedule.viewmodel.OnCheckPasswordDto;
import jp.co.prineza.myschedule.viewmodel.OnCheckPasswordViewModel;

/**
 * Acts as the listener for name-card server calls, forced-logout confirm dialogs and the password
 * dialog, so each asynchronous step of the icon-tap chain resumes inside this activity with a
 * request code identifying the step.
 */
public class LiveSessionListActivity extends AppVerCheckBaseActivity
        implements OnNameCardServerPostListener,
        ConfirmDialogFragment.ConfirmDialogListener,
        OnCheckPasswordListener {
    // 現在の予定
    class CurrentSettings {
        /**
         * Primary key of the day whose sessions are listed. initVariables sets it before any other
         * method reads it: to 1 when no day qualifies, otherwise to today's day or the first
         * qualifying day.
         */
        int pkMstNittei;
        /**
         * True while the "now on" button is selected; updateList then reloads through
         * reloadListIsNowOn instead of reloadList.
         */
        boolean isNowOn;
    }

    /**
     * Filled by getAudioSessionNitteiList. It is ascending by day key, is replaced by every day
     * when the largest stored key is 99, and is empty when there are no rows or the query fails.
     */
    private List<Integer> mPkMstNitteiList; // スケジュール表示する音声セッションがある日程リスト
    private CurrentSettings mCurrentSettings; // 現在の設定

    private TextView mTitleTV;
    private TextsHorizontalScrollView mTHorizontalScrollView;

    private RecyclerView mRecyclerView;
    private AlertDialog mDialog;

    /**
     * Zero until an icon tap records a type; showAudioAuthCheck and the password observer do
     * nothing while it is 0.
     */
    private int mRelatedWebsitesType = 0;
    /**
     * URL from the tapped row. Only the older LiveOndemandCommon.showByWebViewOrBrowser path uses
     * it; the isLiveOndemand2 path needs only the session key.
     */
    private String mLiveOrPaidUrl = "";

    /**
     * One launcher serves the audio password screen, the auth-key screen and the paid-seminar
     * check screen. The request code carried back in the result object decides which step follows.
     */
    private ActivityResultLauncher<Intent> mNameCardResultLauncher;

    /**
     * Request codes tell apart which step a callback belongs to. onPostExecuteNameCardServer, the
     * launcher callback, the confirm-dialog callbacks and onPasswordPassed all switch on them, so
     * the values must stay distinct.
     */
    private final static int REQUEST_AUDIO_NC_CHECK = 1;
    private final static int REQUEST_AUDIO_AUTH = 2;
    private final static int REQUEST_AUDIO_LOGIN = 3;
    private final static int REQUEST_AUDIO_LOGOUT = 4;
    private final static int REQUEST_PAID_SEMINAR_CONFIRM = 5;
    private final static int REQUEST_AUDIO_CONFIRM = 6;
    private final static int REQUEST_PAID_SEMINAR_LOGIN = 7;
    private final static int REQUEST_PAID_SEMINAR_LOGOUT = 8;
    private final static int REQUEST_PAID_SEMINAR_PAYMENT = 9;
    private final static int REQUEST_PAID_SEMINAR_NC_CHECK = 11;
    private final static int REQUEST_PAID_SEMINAR_PW = 12;

    /**
     * Bundle keys written in onSaveInstanceState and read back in initVariables. Both sides must
     * use the same key, or the value falls back to its default on recreation.
     */
    private final static String KEY_PK_MST_NITTEI = "pkMstNittei";
    private final static String KEY_IS_NOW_ON     = "isNowOn";
    private final static String KEY_RELATED_WEBSITES_TYPE = "relatedWebsitesType";
    private final static String KEY_RELATED_WEBSITES = "relatedWebsites";
    private final static String KEY_PK_TRN_SESSION = "pkTrnSession";
    private final static String KEY_AUDIO_NC_DIALOG = "audio_nc_dialog";
    private final static String KEY_TEMP_NAME_CARD_ID = "temp_name_card_id";
    private final static String KEY_ITEM_CDS = "itemCds";

    /**
     * Session whose icon was last tapped. It is kept through login, dialogs and other screens so
     * that showLiveOndemand and showPaidSeminar open that same session.
     */
    private int mPendingPkTrnSession = 0;
    /**
     * Set only when a paid-seminar icon is tapped. Payment requests and showPaidSeminar proceed
     * only while it is non-empty.
     */
    private String mItemCds = "";
    /**
     * True only between showing AudioPWCheckDialogFragment and handling its result. The password
     * observer ignores results while this is false.
     */
    private boolean mIsShowAudioNCDialog = false;
    private OnCheckPasswordViewModel mOnCheckPasswordVModel;
    private ImageView mFilterBtn = null;
    private ConstraintLayout mButtonsLayout = null;
    /**
     * Created once in setupFilter, handed to every view-model load, and reloaded from preferences
     * when the filter dialog closes.
     */
    private SessionFilterData mFilterData = null;
    private MyScheProgressDialog mProgressDialog = null;
    /**
     * True between onResume and onPause. showConfirmDialog checks it so the forced-logout dialog
     * appears only while this screen is in the foreground.
     */
    private boolean mIsResumeState = false;

    /** Name Card */
    @Nullable private String mTempNameCardLoginId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below; without it every lookup
        // returns null.
        setContentView(R.layout.live_session_list_view);

        // 設定に保存されている言語を反映する
        ResourceConverter.setLanguageFromPreferences(getApplicationContext());

        // These two views are looked up before setupFilter, which checks them through
        // isFilterBtnVisible.
        mFilterBtn = (ImageView)findViewById(R.id.filterBtn);
        mButtonsLayout = (ConstraintLayout)findViewById(R.id.floatBtnLayout);

        // Order matters. initVariables creates mCurrentSettings and mPkMstNitteiList, which
        // setHeader (via updateTitle) and setNitteiTabs read. setupFilter must create mFilterData
        // before the view model query below receives it.
        initVariables(savedInstanceState);
        setHeader();
        setNitteiTabs();

        // フィルター設定
        setupFilter();

        // Installs the layout manager and the "no session" text before the observer can deliver
        // the first list to showList.
        setListAndMessage();

        // ViewModelProvider returns the same LiveSessionViewModel for this activity across
        // configuration changes. The reload calls in updateList therefore act on the instance
        // whose LiveData is observed here.
        LiveSessionViewModel viewModel = new ViewModelProvider(this).get(LiveSessionViewModel.class);
        LiveData<List<LiveSessionDto>> sessionDtos =
                viewModel.getSessionData(mCurrentSettings.pkMstNittei, mFilterData);
        // Lifecycle-bound observer. Each emission, from the first load and from every reload,
        // updates the header date first so it matches mCurrentSettings.pkMstNittei, then shows the
        // list.
        sessionDtos.observe(this, new Observer<List<LiveSessionDto>>() {
            @Override
            public void onChanged(@Nullable List<LiveSessionDto> list) {
                // 表示内容をリスト更新したタイミングの開催日に変更する
                updateTitle();

                showList(list);
            }
        });

        // Hooks up the audio password dialog result before any icon can be tapped.
        setAudioNameCardCallback();

        // namecardからのコールバック
        mNameCardResultLauncher = registerForActivityResult(new AuthenticateNCARContract(),
                (dto) -> {
                    // The launcher is registered in onCreate because registerForActivityResult
                    // must run before the activity starts. Only RESULT_OK continues; a cancel
                    // leaves the pending fields as they are. Example: the audio password screen
                    // returns REQUEST_AUDIO_NC_CHECK, which leads to showAudioAuthCheck; that may
                    // launch the key screen with REQUEST_AUDIO_AUTH, whose OK result leads to
                    // showLiveOndemand.
                    if (dto.getResultCode() == RESULT_OK) {
                        switch (dto.getRequestCode()) {
                            case REQUEST_AUDIO_NC_CHECK:
                                showAudioAuthCheck();
                                break;
                            case REQUEST_AUDIO_AUTH:
                                showLiveOndemand();
                                break;
                            case REQUEST_PAID_SEMINAR_NC_CHECK:
                                showPaidSeminar();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // 他画面から戻ってきたタイミングでリストを更新する
        updateList(false);

        // Coming back from another screen reloads with false, so the current adapter stays on
        // screen until new data arrives. The tab for the current day is then reselected and
        // scrolled into view.
        scrollNitteiTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the foreground state that showConfirmDialog depends on.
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

        // Detaches the anonymous adapter, which holds a reference back to this activity through
        // its overridden click hooks.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
        mRecyclerView = null;

        // Dismisses any dialog still showing so it does not outlive this activity's window.
        AlertDialogUtils.dismissAlertDialog(mDialog);
        mDialog = null;

        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = null;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving happens only once mCurrentSettings exists, which onCreate guarantees. The login
        // ID is written only when non-null; on restore getString then yields null, the same as
        // unset.
        if (mCurrentSettings != null) {
            outState.putInt(KEY_PK_MST_NITTEI, mCurrentSettings.pkMstNittei);
            outState.putBoolean(KEY_IS_NOW_ON, mCurrentSettings.isNowOn);
            outState.putInt(KEY_RELATED_WEBSITES_TYPE, mRelatedWebsitesType);
            outState.putString(KEY_RELATED_WEBSITES, mLiveOrPaidUrl);
            outState.putInt(KEY_PK_TRN_SESSION, mPendingPkTrnSession);
            outState.putBoolean(KEY_AUDIO_NC_DIALOG, mIsShowAudioNCDialog);
            outState.putString(KEY_ITEM_CDS, mItemCds);

            if (mTempNameCardLoginId != null){
                outState.putString(KEY_TEMP_NAME_CARD_ID, mTempNameCardLoginId);
            }
        }
    }

    @Override
    public void onConfirmDialogPositiveClick(int requestCode) {
        // -1 marks request codes this dialog does not handle; for any other code nothing is
        // posted. Example: REQUEST_AUDIO_CONFIRM gives service type 6 with REQUEST_AUDIO_LOGOUT,
        // so the result arrives in that case of onPostExecuteNameCardServer, which logs back in
        // with mTempNameCardLoginId.
        int serviceType = -1;
        int loginRequestCode = 0;
        switch (requestCode) {
            case REQUEST_PAID_SEMINAR_CONFIRM:
                serviceType = 7; // 有料セミナー
                loginRequestCode = REQUEST_PAID_SEMINAR_LOGOUT;
                break;
            case REQUEST_AUDIO_CONFIRM:
                serviceType = 6; // 音声
                loginRequestCode = REQUEST_AUDIO_LOGOUT;
        }
        if(serviceType != -1){
            // ユーザの強制ログアウト/ログイン処理をする
            NameCardServerManager manager = new NameCardServerManager(this, this);
            manager.postLogoutLoginAsync(serviceType, loginRequestCode, mTempNameCardLoginId);
        }
    }

    @Override
    public void onConfirmDialogNegativeClick(int requestCode) {
        // Declining only clears the stored login for that service type. A later icon tap then
        // starts again from a logged-out status.
        int serviceType = -1;
        switch (requestCode) {
            case REQUEST_PAID_SEMINAR_CONFIRM:
                serviceType = 7; // 有料セミナー
                break;
            case REQUEST_AUDIO_CONFIRM:
                serviceType = 6; // 音声
        }
        if(serviceType != -1){
            // ログイン情報をクリアする
            NameCardStatus.logout(this, serviceType);
        }
    }

    @Override
    public void onPreExecuteNameCardServer() {
        // Closes any earlier progress dialog first, so mProgressDialog never loses track of one
        // that is still showing.
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = MyScheProgressDialog.show(this,
                MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
    }

    @Override
    public void onPostExecuteNameCardServer(
            Tuple3<Integer, String, String> resultTupple, int requestCode) {
        // The progress dialog is closed before any branch, whatever the outcome.
        MyScheProgressDialog.dismiss(mProgressDialog);

        // A null tuple shows the generic server response error. When first is 1, the request code
        // and the result string in second choose the next step. Any other first value shows the
        // server message in third.
        if (resultTupple != null) {
            if (resultTupple.first == 1) {
                switch (requestCode) {
                    // Audio login result: "200" continues to the auth-key check; "404" clears the
                    // type 6 login and opens the password screen; "409" asks whether to force the
                    // other login out; anything else shows the server message.
                    case REQUEST_AUDIO_LOGIN: {
                        // 音声・アンケート認証済みログインの結果
                        switch (resultTupple.second) {
                            case "200":
                                showAudioAuthCheck();
                                break;
                            case "404":
                                NameCardStatus.logout(this, 6);
                                showAudioPWCheckActivity();
                                break;
                            case "409":
                                // 他端末でログイン済み
                                mTempNameCardLoginId = NameCardStatus.getLoginId(this, 6);
                                showConfirmDialog(mTempNameCardLoginId, REQUEST_AUDIO_CONFIRM);
                                break;
                            default:
                                mDialog = Common.showAlertDialog(this, "", resultTupple.third);
                                break;
                        }
                        break;
                    }
                    case REQUEST_AUDIO_LOGOUT: {
                        // 音声・アンケート認証済みログアウト結果
                        switch (resultTupple.second) {
                            case "200":
                                // Logging back in only makes sense when the "409" branch stored a
                                // login ID; with none, the chain stops here.
                                if (!StringUtils.isEmpty(mTempNameCardLoginId)) {
                                    // ログインし直して認証キーをチェックする
                                    NameCardStatus.login(this, 6, mTempNameCardLoginId);
                                    showAudioAuthCheck();
                                }
                                break;
                            case "404":
                                NameCardStatus.logout(this, 6);
                                showAudioPWCheckActivity();
                                break;
                            default:
                                mDialog = Common.showAlertDialog(this, "", resultTupple.third);
                                break;
                        }
                        break;
                    }
                    // Paid-seminar login result. On "200" the payment status for mItemCds is
                    // requested, and that reply returns as REQUEST_PAID_SEMINAR_PAYMENT.
                    case REQUEST_PAID_SEMINAR_LOGIN: {
                        // セミナーログインの結果
                        switch (resultTupple.second) {
                            case "200":
                                if (!StringUtils.isEmpty(mItemCds)) {
                                    CoreRMSServer.postPaymentAsync(this, this, mItemCds,
                                            REQUEST_PAID_SEMINAR_PAYMENT);
                                }
                                break;
                            case "404":
                                NameCardStatus.logout(this, 7);
                                showPaidSeminarPWCheckActivity();
                                break;
                            case "409":
                                // 他端末でログイン済み
                                mTempNameCardLoginId = NameCardStatus.getLoginId(this, 7);
                                showConfirmDialog(mTempNameCardLoginId, REQUEST_PAID_SEMINAR_CONFIRM);
                                break;
                            default:
                                mDialog = Common.showAlertDialog(this, "", resultTupple.third);
                                break;
                        }
                        break;
                    }
                    case REQUEST_PAID_SEMINAR_LOGOUT:
                        // セミナー認証済みログアウト結果
                        switch (resultTupple.second) {
                            case "200":
                                // Same re-login rule as the audio logout; the payment query
                                // additionally needs the stored item codes.
                                if (!StringUtils.isEmpty(mTempNameCardLoginId)) {
                                    // ログインし直して商品コードがあれば支払い状態を取得する
                                    NameCardStatus.login(this, 7, mTempNameCardLoginId);
                                    if (!StringUtils.isEmpty(mItemCds)) {
                                        CoreRMSServer.postPaymentAsync(this, this, mItemCds,
                                                REQUEST_PAID_SEMINAR_PAYMENT);
                                    }
                                }
                                break;
                            case "404":
                                NameCardStatus.logout(this, 7);
                                showPaidSeminarPWCheckActivity();
                                break;
                            default:
                                mDialog = Common.showAlertDialog(this, "", resultTupple.third);
                                break;
                        }
                        break;
                    // Payment result: "200" opens the seminar; "402" shows the
                    // SEMINAR_NOT_PURCHASED message; "404" clears every service's login, not only
                    // type 7, before the check screen opens.
                    case REQUEST_PAID_SEMINAR_PAYMENT: {
                        // セミナー支払い状態の取得結果
                        switch (resultTupple.second) {
                            case "200":
                                showPaidSeminar();
                                break;
                            case "402":
                                mDialog = AlertDialogUtils.showMessageDialog(mDialog, this,
                                        AlertDialogUtils.SEMINAR_NOT_PURCHASED);
                                break;
                            case "404":
                                NameCardStatus.logoutAll(this);
                                showPaidSeminarPWCheckActivity();
                                break;
                            default:
                                mDialog = Common.showAlertDialog(this, "", resultTupple.third);
                                break;
                        }
                        break;
                    }
                }
            } else {
                mDialog = Common.showAlertDialog(this, "", resultTupple.third);
            }
        } else {
            // Reached when the server call returned no tuple at all.
            mDialog = Common.showAlertDialog(this, "",
                getString(ResourceConverter.convertId(R.string.ja_serverResponseError)));
        }
    }

    /** サーバー処理中断時のコールバック */
    @Override
    public void onCancelledNameCardServer(
            Tuple3<Integer, String, String> resultTupple, int requestCode) {
        // A cancelled call only closes the progress dialog; the pending session and item fields
        // keep their values for a retry.
        MyScheProgressDialog.dismiss(mProgressDialog);
    }

    @Override
    public void onNegativeClick(DialogFragment dialog, int requestCode) {
        // 確認ダイアログの結果はonConfirmDialogPositiveClickとonConfirmDialogNegativeClickで処理する
    }

    /**
     * 認証済みキー入力パスワード確認結果コールバック
     */
    @Override
    public void onPasswordPassed(DialogFragment dialogFragment, int requestCode) {
        // Only the paid-seminar password dialog continues here. The audio password dialog reports
        // through OnCheckPasswordViewModel instead.
        if (requestCode == REQUEST_PAID_SEMINAR_PW){
            // 有料セミナーを表示する
            showPaidSeminar();
        }
    }

    @Override
    public void onPasswordInvalid(DialogFragment dialogFragment, int requestCode) {
        // Shows the same UiUtils alert 13 that the audio observer shows for result 2, whatever the
        // request code.
        UiUtils.showAlertDialog(this, 13);
    }

    private void initVariables(@Nullable Bundle savedInstanceState) {
        // ヘッダーの日程選択_日付テキストのクリックイベント追加
        mTitleTV =  (TextView) findViewById(R.id.headertitle);
        // The popup lists the dates of mPkMstNitteiList with the current day preselected.
        // mCurrentSettings is read at click time, after the code below has set it. The chosen key
        // goes to postNitteiPopupListClick.
        if (mTitleTV != null) {
            mTitleTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 日付の文字列リストから選択する
                    PopupList.showSingleChoiceTextList(
                            MstNittei.getKaisaibiArray(v.getContext(), mPkMstNitteiList),
                            mCurrentSettings.pkMstNittei, 0,
                            v,
                            new PopupListOnItemClickListener() {
                                @Override
                                public void onItemClick(int index, int itemKey) {
                        postNitteiPopupListClick(itemKey);
                                }
                    });
                }
            });
        }

        // Date tabs; setNitteiTabs fills them and scrollNitteiTabs keeps the selection in sync.
        mTHorizontalScrollView =  (TextsHorizontalScrollView) findViewById(R.id.nitteis);

        //現在の日程とスケジュールの初期値設定
        mCurrentSettings = new CurrentSettings();

        // スケジュール表示の音声セッションがある日程リストを用意する
        initFocusDay();

        // On a fresh start the day comes from initFocusDay and "now on" is off. On restore the
        // saved day overrides it unless it is 0, which is also getInt's value for a missing key.
        if (savedInstanceState == null) {
            mCurrentSettings.isNowOn = false;
        } else {
            int pk = savedInstanceState.getInt(KEY_PK_MST_NITTEI);
            if (pk != 0){
                mCurrentSettings.pkMstNittei = pk;
            }
            mCurrentSettings.isNowOn = savedInstanceState.getBoolean(KEY_IS_NOW_ON);

            mRelatedWebsitesType =
                    savedInstanceState.getInt(KEY_RELATED_WEBSITES_TYPE, 0);
            mLiveOrPaidUrl =
                    savedInstanceState.getString(KEY_RELATED_WEBSITES, "");
            mPendingPkTrnSession =
                    savedInstanceState.getInt(KEY_PK_TRN_SESSION, 0);
            mIsShowAudioNCDialog =
                    savedInstanceState.getBoolean(KEY_AUDIO_NC_DIALOG, false);
            mTempNameCardLoginId = savedInstanceState.getString(KEY_TEMP_NAME_CARD_ID);
            mItemCds = savedInstanceState.getString(KEY_ITEM_CDS);
        }
    }

    /**
     * A day picked in the popup reloads with the adapter cleared, then moves the tab strip,
     * because the popup sits outside the tabs.
     */
    private void postNitteiPopupListClick(int nextPkMstNittei) {
        mCurrentSettings.pkMstNittei = nextPkMstNittei;

        // リストを更新
        updateList(true);

        scrollNitteiTabs();
    }

    /**
     * スケジュール表示する音声セッションがある日程リストを用意する
     */
    private void initFocusDay() {
        // スケジュール表示の音声セッション予定を持つ日程リストを取得
        mPkMstNitteiList = getAudioSessionNitteiList(this);

        // 初期値
        mCurrentSettings.pkMstNittei = 1;

        // When no day qualifies, the key stays 1 and isInCongressDay is not consulted.
        if (mPkMstNitteiList.size() == 0) {
            return; // 音声セッションがある日程なし
        }

        // 現在日時で判定する
        Calendar nowdate = Calendar.getInstance();
        // -1 means today falls outside the congress days. Example: list [2,3]; today is day 1, so
        // 2 is chosen; today is day 3, so 3 is chosen; outside the period, 2 is chosen.
        int currentInCongressPkMstNittei = MstNittei.isInCongressDay(this,nowdate);

        // 現在日が開催期間でないタイミングで最初の音声セッションがある日程の日付をセット
        if (currentInCongressPkMstNittei == -1) {
            // 音声セッションを持つ最初の日程
            mCurrentSettings.pkMstNittei = mPkMstNitteiList.get(0);
        } else {
            // 現在日時が開催期間の時
            if (!mPkMstNitteiList.contains(currentInCongressPkMstNittei)) {
                // 音声セッションを持つ最初の日程
                mCurrentSettings.pkMstNittei = mPkMstNitteiList.get(0);
            } else {
                mCurrentSettings.pkMstNittei = currentInCongressPkMstNittei;
            }
        }
    }

    /**
     * Sets up the list view once; showList later attaches or reuses the adapter.
     */
    private void setListAndMessage() {
        mRecyclerView = (RecyclerView)findViewById(R.id.sessionList);
        if (mRecyclerView != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(LiveSessionListActivity.this);

            mRecyclerView.setLayoutManager(linearLayoutManager);

            // Divider built for this layout manager; the false argument is passed as given to
            // ViewUtils.createListDivider.
            RecyclerView.ItemDecoration dividerItemDecoration = ViewUtils.createListDivider(
                    LiveSessionListActivity.this,
                    linearLayoutManager,
                    false);

            mRecyclerView.addItemDecoration(dividerItemDecoration);
        }

        // The message text is set once here and set again whenever showList finds nothing to show.
        setNoSessionMessage();
    }

    private void setNoSessionMessage() {
        TextView textView = (TextView) findViewById(R.id.noSesseionList);
        if (textView != null) {
            textView.setText(ResourceConverter.convertId(R.string.ja_noSelectedSessionList));
        }
    }

    /**
     * The list appears only when the day has a sort date and at least one session. isNowOn in the
     * adapter relies on that non-empty date.
     */
    private void showList(List<LiveSessionDto> list) {
        String kaisaibiSort = MstNittei.getKaisaibiSort(this, mCurrentSettings.pkMstNittei);
        if (!StringUtils.isEmpty(kaisaibiSort) && list != null && list.size() > 0) {
            // An existing adapter just swaps its data. After updateList(true) the adapter was set
            // to null, so a new one is built and scrolling restarts at the top.
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            if (adapter != null) {
                ((LiveSessionAdapter) adapter).updateList(list, kaisaibiSort);
            } else {
                // Anonymous subclass that routes row taps and icon taps from the adapter back into
                // this activity's authentication chain.
                adapter = new LiveSessionAdapter(list, kaisaibiSort, this) {
                    @Override
                    protected void onListItemClicked(int pkTrnSession) {
                        startSessionInfoActivity(pkTrnSession);
                    }

                    @Override
                    protected void onIconClicked(
                            View view, int relatedWebsitesType, String liveOrPaidUrl, int pkTrnSession) {
                        // 音声・アンケート・Webライブクリック処理
                        showAudioNameCardCheck(relatedWebsitesType, liveOrPaidUrl, pkTrnSession);
                    }

                    @Override
                    protected void onIconClicked2(View view, int relatedWebsitesType, String audioHlsUrl, int pkTrnSession, String itemCds) {
                        // Empty item codes mean an audio/live session; any item code means a paid
                        // seminar.
                        if (StringUtils.isEmpty(itemCds)) {
                            // 音声・Webライブクリックの場合
                            showAudioNameCardCheck(relatedWebsitesType, audioHlsUrl, pkTrnSession);
                        } else {
                            // 有料セミナークリックの場合
                            showPaidSeminarNameCardCheck(itemCds, pkTrnSession);
                        }
                    }
                };

                mRecyclerView.setAdapter(adapter);
            }

            setListVisible(true);
        } else {
            setListVisible(false);

            setNoSessionMessage();
        }
    }

    /**
     * The session list and the "no session" text are always toggled opposite to each other.
     */
    private void setListVisible(boolean visible) {
        View view = findViewById(R.id.sessionList);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        view = findViewById(R.id.noSesseionList);
        if (view != null) {
            view.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * セッションアイコンクリック
     * @param pkTrnSession
     */
    private void startSessionInfoActivity(int pkTrnSession) {
        // createIntent can return null, and nothing starts in that case.
        Intent intent = SessionInfoActivity.createIntent(
                LiveSessionListActivity.this, Integer.toString(pkTrnSession));
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 音声の認証状態チェック
     * @param pkTrnSession
     */
    private void showAudioNameCardCheck(int relatedWebsitesType, String audioHlsUrl, int pkTrnSession) {
        // The tap target is recorded first, so every later step, even after recreation, opens this
        // session.
        mPendingPkTrnSession = pkTrnSession;
        mRelatedWebsitesType = relatedWebsitesType;
        mLiveOrPaidUrl = audioHlsUrl;
        int status = NameCardStatus.getStatus(this, 6);
        // Type 6 status 3, or system setting 52 equal to 1, takes the server/auth-key route;
        // otherwise the password route below is used.
        if (status == 3 || SysSettei.getIntSysSettei(this, 52) == 1) {
            if (status == 3) {
                // A return of 2 goes straight to the key check and 3 shows the no-internet
                // message. Other values do nothing here; a posted request answers through
                // onPostExecuteNameCardServer under REQUEST_AUDIO_LOGIN.
                int ret = NameCardServer.postLoginAsync(this, this, 6, REQUEST_AUDIO_LOGIN);
                switch (ret) {
                    case 2:
                        //認証ログイン後キーをチェックする
                        showAudioAuthCheck();
                        break;
                    case 3:
                        mDialog =
                                AlertDialogUtils.showMessageDialog(mDialog, this, AlertDialogUtils.NO_CONNECT_INTERNET);
                        break;
                }
            } else {
                //認証ログイン後キーをチェックする
                showAudioAuthCheck();
            }
        } else {
            // With the password option on, the dialog is shown and the flag lets the observer act
            // on its result. Otherwise only status 1 or 2 opens the password screen; any other
            // status does nothing.
            if (Options.isOnseiPassword(LiveSessionListActivity.this)) {
                // ダイアログでパスワード確認することを表す
                mIsShowAudioNCDialog = true;
                // 音声起動_パスワードチェックのfragment
                AudioPWCheckDialogFragment.showDialog(getSupportFragmentManager(), REQUEST_AUDIO_NC_CHECK);
            } else if (status == 1 || status == 2) {
                showAudioPWCheckActivity();
            }
        }
    }
    /**
     * 開催概要_セミナーの認証状態チェック
     * @param itemCds
     * @param pkTrnSession
     */
    private void showPaidSeminarNameCardCheck(String itemCds, int pkTrnSession) {
        // Same pattern for type 7, using system setting 54. Only a login return of 3 is handled
        // here; a posted login answers as REQUEST_PAID_SEMINAR_LOGIN.
        mItemCds = itemCds;
        mPendingPkTrnSession = pkTrnSession;
        int status = NameCardStatus.getStatus(this, 7);
        if (status == 3 || SysSettei.getIntSysSettei(this, 54) == 1) {
            if (status == 3) {
                int ret = NameCardServer.postLoginAsync(this, this, 7, REQUEST_PAID_SEMINAR_LOGIN);
                if (ret == 3) {
                    mDialog =
                            AlertDialogUtils.showMessageDialog(mDialog, this, AlertDialogUtils.NO_CONNECT_INTERNET);
                }
            } else {
                showPaidSeminar();
            }
        } else {
            if (Options.isPaidSeminarPassword(LiveSessionListActivity.this)) {
                UiUtils.showPaidSeminarPWCheckDialog(this, REQUEST_PAID_SEMINAR_PW);
            } else if (status == 1 || status == 2) {
                showPaidSeminarPWCheckActivity();
            }
        }
    }

    /**
     * 音声の認証キーの存在チェック
     */
    private void showAudioAuthCheck() {
        // 0 means no icon tap has recorded a type, so there is nothing to open.
        if (mRelatedWebsitesType == 0) return;

        // When a key is needed, the key screen answers through the launcher with
        // REQUEST_AUDIO_AUTH, which then calls showLiveOndemand.
        if (shouldShowAutheKeyCheck(LiveSessionListActivity.this)) {
            AudioAuthKeyCheckActivity.launchPWCheck(this, mNameCardResultLauncher, REQUEST_AUDIO_AUTH);
        } else {
            showLiveOndemand();
        }
    }

    private void showPaidSeminar() {
        // 有料セミナーを表示する
        if (!StringUtils.isEmpty(mItemCds)){
            // Opens the seminar page for the pending session and then sends that session key
            // through JSONSender.
            PaidSeminarCommon.showByWebViewOrBrowser2(this,true, mPendingPkTrnSession);
            JSONSender.sendPaidSeminarSession(this, mPendingPkTrnSession);
        }
    }

    private void showLiveOndemand() {
        // The isLiveOndemand2 variant needs only the session key. The older one also takes the
        // recorded type and URL.
        if (EventUtils.isLiveOndemand2(this)) {
            LiveOndemandCommon.showByWebViewOrBrowser2(this, mPendingPkTrnSession);
        } else {
            LiveOndemandCommon.showByWebViewOrBrowser(this,
                    mRelatedWebsitesType, mLiveOrPaidUrl, mPendingPkTrnSession);
        }
    }

    /** 本人確認Activityからスタートする */
    private void showPaidSeminarPWCheckActivity() {
        // 本人確認Activityを起動する
        PaidSeminarPWCheckActivity.launchPWCheck(
                this, mNameCardResultLauncher, mItemCds, REQUEST_PAID_SEMINAR_NC_CHECK);
    }

    /** pwチェック音声起動 */
    private void showAudioPWCheckActivity() {
        // 音声・アンケート_パスワードチェック画面を起動する
        AudioPWCheckActivity.launchPWCheck(
                this, mNameCardResultLauncher, REQUEST_AUDIO_NC_CHECK);
    }

    /**
     * 認証チェックキーを再チェック
     * @return : true チェックあり false チェックなし
     */
    public static boolean shouldShowAutheKeyCheck(Context context) {
        // 当日分またはスキップの認証キーがなければチェックする
        String todayStr = CalendarUtils.getNowDate("yyyyMMdd");

        // 日付取得失敗の場合
        if (StringUtils.isEmpty(todayStr)) return true;

        // Returns true only when neither today's yyyyMMdd entry nor the "skip" entry exists.
        // Example: only a "skip" entry is stored, so the result is false and the key screen is
        // skipped.
        if (StringUtils.isEmpty(TrnOnseiKeyAuth.getPkTrnOnseiKeyAuth(context, todayStr)) &&
                StringUtils.isEmpty(TrnOnseiKeyAuth.getPkTrnOnseiKeyAuth(context, "skip"))) {
            return true;
        } else {
            return false;
        }
    }

    private void setHeader() {
        // ヘッダー背景色の設定
        ResourceUtils.setTitleBarColor(this, findViewById(R.id.header));

        // Sets up the home icon on the left of the header.
        ImageView headerleftImageView = findViewById(R.id.headerlefticon);
        // ホームにするアイコン画像
        MyResources.setHomeIconClick(this, headerleftImageView);

        // Needs mTitleTV and mCurrentSettings, which initVariables has already set.
        updateTitle();

        // ヘッダーの右アイコンボタンはInvisibleとする
        View headerRightImageButton = findViewById(R.id.headerrighticon);
        // The right header icon keeps its space but stays hidden.
        if (headerRightImageButton != null){
            headerRightImageButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * リスト上のタイトル更新
     */
    private void updateTitle() {
        // 表示内容をリスト更新したタイミングの開催日に変更する
        if (mTitleTV != null) {
            // A day with no date yields null, which becomes "" so formatNitteiFilter always gets a
            // string.
            String kaisaibiNaibu = MstNittei.getKaisaibi(this, mCurrentSettings.pkMstNittei);

            if (kaisaibiNaibu == null) {
                kaisaibiNaibu = "";
            }

            mTitleTV.setText(Common.formatNitteiFilter(this, kaisaibiNaibu));
        }
    }

    private void setupFilter() {
        // The filter data is created only once and seeded with the bookmark filter strings from
        // resources.
        if (mFilterData == null) {
            // フィルタデータ作成
            mFilterData = new SessionFilterData(getApplicationContext());
            String[] bookmarkFilterStrArr = getResources().getStringArray(
                    ResourceConverter.convertId(R.array.ja_filterbookmark));
            Filter.setupFilterData(getApplicationContext(), mFilterData,
                    bookmarkFilterStrArr);
        }
        // フィルタ設定によるボタン表示/非表示更新
        if(isFilterBtnVisible()) {
            // Icon, selected state and click listener are set only while the buttons layout is
            // visible. Otherwise setKaisaiBtn is skipped as well, and the "now on" button gets no
            // listener.
            mFilterBtn.setImageResource(ResourceConverter.convertId(R.drawable.btn_filter_jp_selector));
            // フィルタ選択中か設定
            mFilterBtn.setSelected(mFilterData.isSelectedFilter());

            // フィルタボタンクリック処理設定
            mFilterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterDialogFragment filterDialog = new FilterDialogFragment();
                    // The result listener is registered just before each show, so the dialog's
                    // "close" result always reaches this activity.
                    filterDialog.show(getFilterdialogFragmentManager(), "filter_dialog");
                }
            });

            setKaisaiBtn();
        }
    }

    /**
     * The filter button is used only when it and its container exist and the container is visible.
     */
    private boolean isFilterBtnVisible() {
        return mFilterBtn != null && mButtonsLayout != null
                && mButtonsLayout.getVisibility() == View.VISIBLE;
    }

    private FragmentManager getFilterdialogFragmentManager() {

        FragmentManager fm = getSupportFragmentManager();
        // FragmentManager keeps one listener per key, so each registration replaces the previous
        // one. It is bound to this activity's lifecycle. On "close", preferences are reread, the
        // button state is refreshed and the list reloads with the adapter cleared.
        fm.setFragmentResultListener("filter_result", this,
                new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(String requestKey, Bundle result) {
                        String action;
                        action = result.getString("action");
                        if (action != null && Objects.equals(action, "close")) {

                            mFilterData.setChecksFromPreference();

                            if(isFilterBtnVisible()){
                                mFilterBtn.setSelected(mFilterData.isSelectedFilter());
                            }

                            updateList(true);
                        }

                    }
                });

        return fm;
    }

    private void setKaisaiBtn() {
        ImageView kaisaiBtn = (ImageView)findViewById(R.id.kaisaiBtn);

        if (kaisaiBtn != null) {
            // The image resource is resolved for the current language. The selected state reflects
            // any restored isNowOn value.
            kaisaiBtn.setImageResource(
                    ResourceConverter.convertId(R.drawable.whatsonnow_btn_ja_selector));
            // 開催中表示の設定なら、ボタンをセレクト状態にする
            kaisaiBtn.setSelected(mCurrentSettings != null && mCurrentSettings.isNowOn);

            // クリックイベント設定
            kaisaiBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's selected state and mCurrentSettings.isNowOn are flipped
                    // together, so they always agree.
                    boolean currentVisible = v.isSelected();
                    // selectedのセット/リセット
                    mCurrentSettings.isNowOn = !currentVisible;
                    v.setSelected(!currentVisible);

                    updateListKaisaiBtnTap();
                }
            });
        }
    }

    /**
     * When turned on and today is a listed day, it jumps to today and syncs the tabs. Otherwise it
     * just reloads; with "now on" set and a different day selected, updateList asks
     * reloadListIsNowOn(-1).
     */
    private void updateListKaisaiBtnTap() {
        if (mCurrentSettings.isNowOn && mPkMstNitteiList.size() != 0) {
            // 現在日時の日程
            int currentTimePkMstNittei =
                    MstNittei.isInCongressDay(LiveSessionListActivity.this, Calendar.getInstance());

            if (currentTimePkMstNittei != -1) {
                // 音声セッションを持つ日程には含まれている
                if (mPkMstNitteiList.contains(currentTimePkMstNittei)) {
                    // 現在日の日程を選択する
                    mCurrentSettings.pkMstNittei = currentTimePkMstNittei;

                    // リストを更新
                    updateList(true);

                    scrollNitteiTabs();

                    return;
                }
            }
        }

        // 開催外
        // リストを更新
        updateList(true);
    }

    private void setNitteiTabs() {
        // initFocusDay normally fills the list already; this guard covers a null.
        if (mPkMstNitteiList == null) {
            mPkMstNitteiList = getAudioSessionNitteiList(this);
        }

        if (mTHorizontalScrollView != null) {
            SparseArrayCompat<CharSequence> itemMap =
                    MstNittei.getKaisaibiNaibuArray(this, mPkMstNitteiList);
            // Tabs are built only once. The clicked tab's view ID is taken as the day key.
            if (!mTHorizontalScrollView.hasViews()) {
                mTHorizontalScrollView.buildViews(itemMap, mCurrentSettings.pkMstNittei, true);
                mTHorizontalScrollView.setOnClickEachViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int nextNittei = v.getId();

                        // A tab tap changes the day and reloads, with no scroll, since the tapped
                        // tab is already in view.
                        mCurrentSettings.pkMstNittei = nextNittei;

                        // リストを更新
                        updateList(true);
                    }
                });
            }
        }
    }

    private void scrollNitteiTabs() {
        // 選択中の日程タブを選択状態にしてスクロールする
        if (mTHorizontalScrollView != null) {
            // Selects and then scrolls to the tab whose key is the current day.
            mTHorizontalScrollView.selectViewByKey(mCurrentSettings.pkMstNittei);
            mTHorizontalScrollView.scrollToChildViewOfKey(mCurrentSettings.pkMstNittei);
        }
    }

    /** ======================================================= *
     *                       Namecard                          *
     * ======================================================= */
    /**
     * 認証済みキーダウンロードの場合のパスワード認証コールバック設定
     */
    private void setAudioNameCardCallback() {
        // The result is observed through this activity's ViewModelStore, under the same request
        // code used to show the dialog.
        mOnCheckPasswordVModel = new ViewModelProvider(this).get(OnCheckPasswordViewModel.class);
        LiveData<OnCheckPasswordDto> checkDto = mOnCheckPasswordVModel.getOnCheckPasswordData();
        checkDto.observe(this, new Observer<OnCheckPasswordDto>() {
            @Override
            public void onChanged(@Nullable OnCheckPasswordDto onCheckPasswordDto) {
                // Ignores values unless an audio password dialog is pending and the code matches.
                // Afterwards the flag is cleared and initResult runs, because LiveData re-delivers
                // its last value to a new observer after recreation.
                if (onCheckPasswordDto == null) return;

                if (mIsShowAudioNCDialog && onCheckPasswordDto.requestCode == REQUEST_AUDIO_NC_CHECK) {
                    switch (onCheckPasswordDto.result){
                        // A match continues only if an icon tap recorded a type.
                        case 1: // パスワード一致
                            if (mRelatedWebsitesType != 0) {
                                // 認証キーダウンロード処理を開始する
                                showAudioAuthCheck();
                            }
                            break;
                        case 2: // パスワード不一致
                            UiUtils.showAlertDialog(LiveSessionListActivity.this, 13);
                            break;
                    }
                    mIsShowAudioNCDialog = false;
                    if (mOnCheckPasswordVModel != null) mOnCheckPasswordVModel.initResult();
                }
            }
        });
    }

    /** ======================================================= *
     *              DB access (static)                         *
     * =======================================================  */
    /**
     * スケジュール表示の音声セッション予定を持つ日程リストを取得
     * @param context
     * @return List<Integer> : pkMstNitteiのリスト
     */
    public static List<Integer> getAudioSessionNitteiList(Context context) {
        // Static so other screens can ask which days have sessions of type 1 or 2.
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);

        SQLiteDatabase db = null;

        Cursor cursor = null;

        try {
            // 音声セッションが存在する日程をリスト取得
            // sql用意
            String sql = "SELECT DISTINCT fk_mst_nittei FROM trn_session" +
                    " WHERE related_websites_type IN(1,2) ORDER BY fk_mst_nittei";

            // データベースから取得する
            db = helper.getReadableDatabase();

            // Rows are distinct day keys, ascending.
            cursor = db.rawQuery(sql, null);

            // No rows gives an empty list. The last row is read first: it holds the largest key,
            // and 99 there means every day from MstNittei.getAllPkMstNittei is used. Example: rows
            // 1, 2, 99 give all days.
            if (!cursor.moveToLast()) return Collections.emptyList();
            // 最後の要素が全日程を表す数値の場合
            if (cursor.getInt(0) == 99) {
                List<Integer> wholeList = MstNittei.getAllPkMstNittei(db, false);
                return wholeList == null ? Collections.emptyList() : wholeList;
            }

            // リスト生成
            List<Integer> resList = new ArrayList<>();
            // カーソルを最初に戻して、リスト作成
            cursor.moveToFirst();
            // moveToFirst is safe here because at least one row was found above.
            do {
                // pkMstNittei追加
                resList.add(cursor.getInt(0));
            } while(cursor.moveToNext());

            return resList;
        } catch (Exception e) {
            // Any failure gives an empty list, so initFocusDay keeps day 1 and the tab strip stays
            // empty.
            return Collections.emptyList();
        } finally {
            // The cursor is closed before the helper; the helper is closed only if a database was
            // opened.
            if (cursor != null) cursor.close();
            if (db != null) helper.close();
        }
    }

    /**
     * true clears the adapter so showList builds a fresh one; false keeps the old rows visible
     * while reloading.
     */
    private void updateList(boolean showProgressDialog) {
        if (showProgressDialog && mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }

        LiveSessionViewModel viewModel = new ViewModelProvider(this).get(LiveSessionViewModel.class);
        // Example: "now on" is set and today is day 3. With day 3 selected it calls
        // reloadListIsNowOn(3); with day 2 selected it calls reloadListIsNowOn(-1).
        if (mCurrentSettings.isNowOn) {
            // 設定が現在日
            // 現在日時の日程
            int currentTimePkMstNittei =
                    MstNittei.isInCongressDay(this, Calendar.getInstance());

            if (currentTimePkMstNittei == mCurrentSettings.pkMstNittei) {
                // 同じ日程の場合
                viewModel.reloadListIsNowOn(currentTimePkMstNittei, mFilterData);
            } else {
                // 異なる日程の場合
                viewModel.reloadListIsNowOn(-1, mFilterData);
            }
        } else {
            // 設定が現在日ではない
            viewModel.reloadList(mCurrentSettings.pkMstNittei, mFilterData);
        }
    }

    /**
     * 強制ログアウト確認ダイアログ表示（画面表示中のみ）
     */
    private void showConfirmDialog(CharSequence loginId, int requestCode) {
        // In the background no dialog is shown, and the stored login ID stays for a later attempt.
        if (mIsResumeState) {
            UiUtils.showConfirmForcefullyLogout(this, loginId, requestCode);
        }
    }

    /**
     * Keeps the row's data binding so bind and the click handlers reach its views.
     */
    static class LiveSessionViewHolder extends RecyclerView.ViewHolder {
        private LiveSessionListRowBinding mBinding;

        LiveSessionViewHolder (LiveSessionListRowBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }
    }

    /**
     * Holds the blank footer view.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Positions 0 to size-1 are sessions, followed by one blank footer row. Item IDs are the
     * session keys, which the click handlers read back.
     */
    public static class LiveSessionAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Item ID returned for the footer position.
         */
        private final long FOOTER_ID = Integer.MAX_VALUE;
        private final int VIEW_TYPE_SESSION = 1;
        private final int VIEW_TYPE_FOOTER = 2;
        private List<LiveSessionDto> mSessionList;
        private String mKaisaibiSort;
        private KaisaiStatus mKaisaiStatus;

        LiveSessionAdapter(List<LiveSessionDto> list, String kaisaibiSort, Context context) {
            mSessionList = list;
            mKaisaibiSort = kaisaibiSort;

            // Width 16 for Japanese and 32 otherwise is passed to KaisaiStatus.
            int dayWide = ResourceConverter.isJa() ? 16 : 32;
            mKaisaiStatus = new KaisaiStatus(context, dayWide);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            if (viewType == VIEW_TYPE_SESSION) {
                LiveSessionListRowBinding binding =
                        DataBindingUtil.inflate(
                                LayoutInflater.from(viewGroup.getContext()),
                                R.layout.live_session_list_row,
                                viewGroup,
                                false);
                final LiveSessionViewHolder holder = new LiveSessionViewHolder(binding);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Create sessionInfoActivity
                        if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                        long pkTrnSession = getItemId(holder.getAbsoluteAdapterPosition());
                        if (pkTrnSession != RecyclerView.NO_ID) {
                            onListItemClicked((int)pkTrnSession);
                        }
                    }
                });

                int otoResId = ResourceConverter.isJa() ? R.drawable.onsei_selector_ja : R.drawable.onsei_selector_en;
                holder.mBinding.audioIV.setImageResource(otoResId);

                holder.mBinding.audioIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
                        long pkTrnSession = getItemId(holder.getAbsoluteAdapterPosition());

                        // The newer path passes the row's item code so the activity can tell paid
                        // seminars apart. The older one passes type and URL only.
                        if (EventUtils.isLiveOndemand2(view.getContext())) {
                            LiveSessionDto dto = getItem(holder.getAbsoluteAdapterPosition());
                            if (dto != null) {
                                onIconClicked2(view, dto.getRelatedWebsitesType(),
                                        dto.getRelatedWebsites(), (int) pkTrnSession, dto.getItemCd());
                            }
                        } else {
                            IdNameDto dto = getRelatedWebsitesDto(holder.getAbsoluteAdapterPosition());

                            if (dto != null && pkTrnSession !=  RecyclerView.NO_ID) {
                                onIconClicked(view, dto.getId(), dto.getName(), (int) pkTrnSession);
                            }
                        }
                    }
                });
                return holder;
            } else {
                // Footer
                View view = new View(viewGroup.getContext());

                // The footer is a plain view 152 dp tall, converted to pixels.
                int paddingHeightPixel =
                        Common.getPixelFromDip(viewGroup.getContext(), 152);

                view.setLayoutParams(
                        new RecyclerView.LayoutParams(
                                RecyclerView.LayoutParams.MATCH_PARENT, paddingHeightPixel));

                return new FooterViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The footer position binds nothing.
            if (position < getListRowCount()) {
                LiveSessionDto item = getItem(position);
                if (item != null) {
                    bind(holder, item);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Example: 5 sessions give 6 items, rows 0 to 4 plus the footer at 5. A null list
            // gives 0 and no footer.
            return mSessionList != null
                    ? mSessionList.size() + 1 /* Footer用 */ : 0;
        }

        @Override
        public long getItemId(int position) {
            if (position < getListRowCount()) {
                LiveSessionDto item = getItem(position);
                return item != null ? item.getPkTrnSession() : RecyclerView.NO_ID;
            } else {
                return FOOTER_ID;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position < getListRowCount() ? VIEW_TYPE_SESSION : VIEW_TYPE_FOOTER;
        }

        @Nullable
        public LiveSessionDto getItem(int position) {
            // The footer position gets a placeholder built with Integer.MAX_VALUE instead of null.
            return position < getListRowCount() ?
                    (mSessionList != null ? mSessionList.get(position) : null)
                    : new LiveSessionDto(Integer.MAX_VALUE);
        }

        /**
         * FooterのItem分引いた値を返す
         * @return
         */
        private int getListRowCount() {
            // Derived from getItemCount. With a null list it is -1, so every position counts as
            // the footer.
            return getItemCount() - 1;
        }

        @Nullable
        private IdNameDto getRelatedWebsitesDto(int position) {
            if (position < getListRowCount()) {
                LiveSessionDto item = getItem(position);
                if (item != null) {
                    return new IdNameDto(item.getRelatedWebsitesType(), item.getRelatedWebsites());
                }
            }

            return null;
        }

        /**
         * The three hooks are empty here; the activity's anonymous subclass overrides them.
         */
        protected void onListItemClicked(int pkTrnSession) {

        }

        protected void onIconClicked(
                View view, int relatedWebsitesType, String audioM3u8, int pkTrnSession){

        }

        protected void onIconClicked2(
                View view, int relatedWebsitesType, String audioM3u8, int pkTrnSession, String itemCds){

        }

        /**
         * Font size and icon layout are applied on every bind, because a recycled row may have
         * been sized under an earlier setting.
         */
        private void bind(RecyclerView.ViewHolder holder, LiveSessionDto dto) {
            try {
                LiveSessionViewHolder lsHolder = (LiveSessionViewHolder) holder;
                lsHolder.mBinding.setLiveSessionDto(dto);

                Context context = holder.itemView.getContext();

                // フォントサイズ
                float fontSize = MyFontSize.getFontSize(context);
                lsHolder.mBinding.TextViewSessionName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                lsHolder.mBinding.TextViewKaijo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                lsHolder.mBinding.TextViewNitiji.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

                Common.adjustIconConstraintLayout(context, lsHolder.mBinding.ImageViewSessionIcon);
                Common.adjustIconConstraintLayout(context, lsHolder.mBinding.ImageViewKaijoIcon);
                Common.adjustIconConstraintLayout(context, lsHolder.mBinding.ImageViewNitijiIcon);

                // The audio icon is selected while the current time is inside the session's slot.
                boolean isNowOn = isNowOn(dto);
                lsHolder.mBinding.audioIV.setSelected(isNowOn);

                // 開催中表示
                // PAPER以外のイベントの場合で、
                // 設定に合致したときに表示制御
                boolean showKaisaiIcon =
                        EventUtils.isKaisaiStatusIcon(context);

                // Without the status icon setting, for PAPER events, or when the layout has no
                // nowOn view, the row stops after the basics above.
                if (!showKaisaiIcon ||
                        EventUtils.isPaperEvent(context) || lsHolder.mBinding.nowOn == null) {
                    return;
                }
                // pkから開催日の取得
                SQLiteDatabase database =
                        new MySQLiteOpenHelper(context).getReadableDatabase();

                Cursor cursor = null;
                int fkMstNittei = 0;
                String kaisaibi = "";
                String startTime = "";
                String endTime = "";

                try {
                    String query = "SELECT trn_session.start_time, trn_session.end_time, mst_nittei.kaisaibi_naibu, mst_nittei.pk_mst_nittei" +
                            " FROM trn_session" +
                            " INNER JOIN mst_nittei ON trn_session.fk_mst_nittei = mst_nittei.pk_mst_nittei" +
                            " WHERE pk_trn_session=?";
                    cursor = database.rawQuery(query, new String[] {Integer.toString(dto.getPkTrnSession())});

                    if (cursor.moveToFirst()) {
                        startTime = cursor.getString(0);
                        endTime = cursor.getString(1);
                        kaisaibi = cursor.getString(2);
                        fkMstNittei = cursor.getInt(3);
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
                database.close();

                KaisaiDateDto titleDto = new KaisaiDateDto(fkMstNittei, kaisaibi, startTime, endTime);

                ViewUtils.setKaisaiStatusIcon(
                        lsHolder.mBinding.nowOn,
                        mKaisaiStatus,
                        titleDto,
                        EventUtils.isAfterCongress(context));
            } catch (Exception e) {
                // 表示に失敗した場合はそのままにする
            }
        }

        /**
         * True only when the list's day equals today's yyyyMMdd and start <= now < end by string
         * comparison of HH:mm. Example: "09:00"-"10:30" is on at "10:29" and off at "10:30".
         */
        private boolean isNowOn(LiveSessionDto dto) {
            boolean isNowOn = false;

            Calendar nowCal = Calendar.getInstance();
            String today = CalendarUtils.calendarToString(nowCal, "yyyyMMdd");
            if (mKaisaibiSort.equals(today)) {
                // 当日のみ
                String nowTimeStr = CalendarUtils.calendarToString(nowCal, "HH:mm");
                if (!StringUtils.isEmpty(nowTimeStr)) {
                    if (!StringUtils.isEmpty(dto.getStartTime()) && !StringUtils.isEmpty(dto.getEndTime())) {
                        if (dto.getStartTime().compareTo(nowTimeStr) <= 0 &&
                                dto.getEndTime().compareTo(nowTimeStr) > 0) {
                            isNowOn = true;
                        }
                    }
                }
            }
            return isNowOn;
        }

        /**
         * Replaces the list and its day together and redraws every row.
         */
        public void updateList(List<LiveSessionDto> list, String kaisaibiSort) {
            mKaisaibiSort = kaisaibiSort;
            mSessionList = list;
            notifyDataSetChanged();
        }
    }
}
