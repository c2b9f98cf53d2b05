/*
 * Lists sessions returned by a loader, either for a fixed start and end time or for one current
 * time (optionally only Q&A sessions), grouped under heading rows, and shows a message view
 * instead when nothing is found. newInstance stores the mode's values in a Bundle, onCreate reads
 * them and any saved state into fields and picks mMode, onViewCreated starts loader 0, and
 * onLoadFinished turns the SparseArray rows into KaisaiSessionListItemDto entries for the adapter.
 * Tapping a row opens session details, and tapping a Q&A icon runs startQAActivity, which may open
 * a login screen, a Q&A or comment screen, or, in qa_webid_mode, a chain of name-card login,
 * duplicate-login confirmation, payment check and password steps. Those asynchronous steps report
 * back through onPostExecuteNameCardServer, the two ActivityResultLaunchers, the password
 * ViewModel and the public dialog callbacks, and they share the session id, link data and pending
 * login id held in fields and saved in the instance state.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.adapter.KaisaiSessionAdapter;
import jp.co.prineza.myschedule.asynctask.KaisaiSession2Loader;
import jp.co.prineza.myschedule.common.LiveOndemandCommon;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.KaisaiSessionListItemDto;
import jp.co.prineza.myschedule.dto.TrnSessionDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.AudioAuthKeyCheckActivity;
import jp.co.prineza.myschedule.model.AudioPWCheckActivity;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.QandAActivity;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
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
import jp.co.prineza.myschedule.viewmodel.OnCheckPasswordDto;
import jp.co.prineza.myschedule.viewmodel.OnCheckPasswordViewModel;

/**
 * class : KaisaiSessionFragment</br>
 * function : 開催中セッション一覧フラグメントクラス
 */
@SuppressWarnings("NullableProblems")
public class KaisaiSessionFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<SparseArray<Object>>>,
                                                               OnNameCardServerPostListener
{
	/** このフラグメントのタグ文字列 */
	@NonNull
	public static final String TAG = "KaisaiSessionFragment";
	/** 学会開催前の日程ID */
	public static final int NITTEI_ID_BEFORE_CONGRESS = 51;
	/** 学会終了後の日程ID */
	public static final int NITTEI_ID_AFTER_CONGRESS = 52;

    /** 引数名前 STARTTIME */
	private static final String ARG_START_TIME = "start_time";
	/** 引数名前 ENDTIME */
	private static final String ARG_END_TIME = "end_time";
	/** 引数名前 CURRENTTIME */
	private static final String ARG_CURRENT_TIME = "current_time";
	/** 引数名前 NITEI_ID */
    private static final String ARG_NITTEI_ID = "nittei_id";
	/** 引数名前 QA */
	private static final String ARG_QA = "qa";
	/** 設定情報 */
	private final String CC_KEY_VISIBLE_POS = "visiblePos";
	/** 設定情報 */
	private final String CC_KEY_CHILDTOP_POS = "childTopPos";
	/** 設定情報 */
	private final String CC_KEY_CURRENT_TIME = "current_time";
	/** 設定情報 */
	private final String CC_KEY_NITTEI_ID = "nittei_id";
	/** 設定情報 */
	private final String CC_KEY_QA = "qa";
	/** 設定情報 */
	private final String CC_KEY_SESSION_ID = "session_id";
	/** setting key item_cd */
	private static final String CC_KEY_ITEM_CD = "item_cd";
	/** setting key referenceUrl */
	private static final String CC_KEY_REFERENCE_URL = "reference_url";
	/** setting key referenceUrlType */
	private static final String CC_KEY_REFERENCE_URL_TYPE = "reference_url_type";
	/** setting key relatedWebSites */
	private static final String CC_KEY_RELATED_WEBSITES = "related_websites";
	/** setting key relatedWebSitesType */
	private static final String CC_KEY_RELATED_WEBSITES_TYPE = "related_websites_type";
	/** setting key tempNameCardId */
	private static final String CC_KEY_TEMP_NAME_CARD_ID = "temp_name_card_id";
	/**
	 * Request codes matched in onPostExecuteNameCardServer together with
	 * REQUEST_PAID_SEMINAR_NC_CHECK (3) and REQUEST_PAID_SEMINAR_PAYMENT (5), so the five values 1
	 * to 5 in that switch must stay distinct, as Java rejects duplicate case labels;
	 * REQUEST_AUDIO_LOGIN and REQUEST_PAID_SEMINAR_LOGIN are also matched in the name-card
	 * launcher callback.
	 */
	private static final int REQUEST_AUDIO_LOGIN = 1;
	private static final int REQUEST_AUDIO_LOGOUT = 2;
	private static final int REQUEST_PAID_SEMINAR_LOGIN = 3;
	private static final int REQUEST_PAID_SEMINAR_LOGOUT = 4;

	/** ログイン画面の結果を受け取るlauncher */
	private ActivityResultLauncher<Intent> mLoginResultLauncher;
	/** 名刺認証・パスワードチェック画面の結果を受け取るlauncher */
	private ActivityResultLauncher<Intent> mNameCardResultLauncher;
	/**
	 * These codes reuse the numbers above because each belongs to a different callback:
	 * REQUEST_AUDIO_AUTH is matched in the name-card launcher, the two CONFIRM codes in the
	 * duplicate-login dialog callbacks, REQUEST_AUDIO_CONFIRM also in the password ViewModel
	 * observer, and REQUEST_PAID_SEMINAR_PW in onPasswordPassed; a code only has to be unique
	 * among those handled by the same callback.
	 */
	private static final int REQUEST_AUDIO_NC_CHECK = 1;
	private static final int REQUEST_PAID_SEMINAR_NC_CHECK = 3;
	private static final int REQUEST_AUDIO_AUTH = 2;
	private static final int REQUEST_PAID_SEMINAR_PAYMENT = 5;
	private static final int REQUEST_AUDIO_CONFIRM = 1;
	private static final int REQUEST_PAID_SEMINAR_CONFIRM = 2;
	private static final int REQUEST_PAID_SEMINAR_PW = 4;

	/** 有料セミナーのitem_cd一覧文字列 */
	private String mItemCds = null;
	/** 有料セミナー */
	private String mReferenceUrl = null;
	/** 有料セミナー */
	private int mReferenceUrlType = 0;
	/**
	 * Related-website text and type of the selected session, copied in startQAActivity and passed
	 * to LiveOndemandCommon when isLiveOndemand2 is false; they are saved with the other link
	 * fields only when mItemCds is non-empty.
	 */
	private String mRelatedWebSites = null;
	private int mRelatedWebSitesType = 0;
	/**
	 * Set in onCreate and cleared at the end of onStart, so the adapter refresh in onStart runs
	 * only on restarts after the first.
	 */
	private boolean mIsFirst;
	/** Nameカードの会員IDを一時的に保管するフィールド */
	private String mTempNameCardLoginId = null;
	/**
	 * Passed to the adapter only when it is first created in showList; onViewCreated forces it to
	 * false in the time-period mode.
	 */
	private boolean mIsQAGakkai;
	/** 開催中セッションListDto */
	private List<KaisaiSessionListItemDto> mKaisaiSessionList;
	/** パスワードチェックの結果を受け取る用 */
	private OnCheckPasswordViewModel mOnCheckPasswordVModel;
	/** 音声配信PasswordCheckDialogを表示したかどうかの状態を保持する */
	private boolean mIsShowAudioNCDialog;
	/** ErrorMessageを統括するInterface */
	private OnErrorListener mListener;
	/** プログレスダイアログ */
	private MyScheProgressDialog mProgressDialog;
	/** アラートダイアログ */
	private AlertDialog mDialog;
	// Arguments
	/** 開始時刻 */
	private CharSequence mStartTime;
	/** 終了時刻 */
	private CharSequence mEndTime;
	/** 現在時刻 */
    private CharSequence mCurrentTime;
	/** 時間帯指定 */
	private final int MODE_TIME_PERIOD_LIST = 1;
	/** 現在時刻 */
	private final int MODE_CURRENT_TIME_LIST = 2;
	/** Current QA */
	private final int MODE_CURRENT_TIME_QA_LIST = 3;
	/** 表示モード */
	private int mMode = MODE_CURRENT_TIME_LIST;
	/** 日程ID */
	private int mNitteiId;
	/** QA対象セッションのみ表示するか */
	private boolean mIsQAOnly;
	/** リストVisiblePosition */
	private int mVisiblePosition = 0;
	/** リストChildTopPosition */
	private int mChildTopPosition = 0;
	/** 選択中のセッションID */
	private int mSessionId;
	/**
	 * Created by the first showList and reused afterwards: later loads refill mKaisaiSessionList
	 * in place and only notify this adapter; clearAdapter resets it to null so the next showList
	 * builds a new one.
	 */
	private KaisaiSessionAdapter mAdapter;

	/** NameCardServerとの通信開始時にプログレスダイアログを表示する */
	@Override
	public void onPreExecuteNameCardServer()
	{
		// Any earlier progress dialog is closed before a new one is shown, so a second server call
		// does not leave the first dialog open behind the new one.
		FragmentActivity activity = getActivity();
		if (null != activity)
		{
			MyScheProgressDialog.dismiss(mProgressDialog);
			mProgressDialog = MyScheProgressDialog.show(activity, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
		}
	}

	/** NameCardServerから戻ってきた状態を確認し、分岐させる */
	@Override
	public void onPostExecuteNameCardServer(Tuple3<Integer, String, String> result, int requestCode)
	{
		// Closed first so the dialog goes away on every path, including the early returns below.
		MyScheProgressDialog.dismiss(mProgressDialog);
		FragmentActivity activity;
		try
		{
			activity = getActivity();
		} catch (ClassCastException e)
		{
			return;
		}
		if (null == activity)
		{
			return;
		}
		if (null != result)
		{
			// result.first must equal 1 for the reply to be handled; any other value shows the
			// text in result.third and stops, whatever the request code.
			if (!result.first.equals(1))
			{
				mDialog = Common.showAlertDialog(activity, "", result.third);
				return;
			}
			
			
			// result.second is a status code string compared as text; for example a
			// REQUEST_AUDIO_LOGIN reply of "200" moves to the auth-key step, "404" clears the
			// name-card logins and opens the password screen, and "409" keeps the login id and
			// asks whether to force the other login out.
			switch (requestCode)
			{
				// Paid-seminar login reply: "200" continues with checkPayment, and "409" stores
				// the login id in mTempNameCardLoginId, which onConfirmDialogPositive sends later,
				// before asking with REQUEST_PAID_SEMINAR_CONFIRM.
				case REQUEST_PAID_SEMINAR_NC_CHECK:
					// 有料セミナー 名刺ログイン成否
					switch (result.second)
					{
						// ログイン可能
						case "200":
							checkPayment();
							break;
						// 重複ログイン
						case "409":
							// ログインできないのでログインIDを記憶する
							mTempNameCardLoginId = NameCardStatus.getLoginId(activity, 7);
							// 重複ログインが検知された場合に次の処理を行う為に確認ダイアログを表示させる。
							showConfirmDialog(mTempNameCardLoginId, REQUEST_PAID_SEMINAR_CONFIRM);
							break;
						// ログイン不可
						case "404":
							// In this first-login reply a "404" clears every name-card login
							// through logoutAll, not only the paid-seminar one, before the
							// password screen opens.
							NameCardStatus.logoutAll(activity);
							showPaidSeminarPWCheckActivity();
							break;
						// Error
						default:
							mDialog = Common.showAlertDialog(activity, "", result.third);
							break;
					}
					break;
				// 音声配信の名刺ログイン成否
				case REQUEST_AUDIO_LOGIN:
					switch (result.second)
					{
						// ログイン成功
						case "200":
							showAudioAuthCheck();
							break;
						case "404":
							NameCardStatus.logoutAll(activity);
							startAudioPWCheckActivity();
							break;
						case "409":
							// ログインできないためログインIDを記憶する(次の処理でログインを行う。)
							mTempNameCardLoginId = NameCardStatus.getLoginId(activity, 6);
							// 重複ログインが検知された場合に次の処理を行う為に確認ダイアログを表示させる。
							showConfirmDialog(mTempNameCardLoginId, REQUEST_AUDIO_CONFIRM);
							break;
						default:
							mDialog = Common.showAlertDialog(activity, "", result.third);
							break;
					}
					break;
				// Reply to the request sent by onConfirmDialogPositive; on "200" the stored id is
				// recorded as logged in before the flow continues, and if no id is stored nothing
				// further happens.
				case REQUEST_AUDIO_LOGOUT:
					// 音声ログイン成否
					switch (result.second)
					{
						case "200":
							// 音声ログイン成功時のみ実行
							if (!StringUtils.isEmpty(mTempNameCardLoginId))
							{
								NameCardStatus.login(activity, 6, mTempNameCardLoginId);
								showAudioAuthCheck();
							}
							break;
						case "404":
							// Unlike the first-login "404" branches, only the audio login value is
							// logged out here.
							NameCardStatus.logout(activity, 6);
							startAudioPWCheckActivity();
							break;
						default:
							mDialog = Common.showAlertDialog(activity, "", result.third);
							break;
					}
					break;
				// Same handling for the paid-seminar follow-up: the stored id is recorded as
				// logged in, then payment is checked.
				case REQUEST_PAID_SEMINAR_LOGOUT:
					// 有料セミナーログイン成否
					switch (result.second)
					{
						case "200":
							// 有料セミナーログイン後は課金チェック
							if (!StringUtils.isEmpty(mTempNameCardLoginId))
							{
								NameCardStatus.login(activity, 7, mTempNameCardLoginId);
								checkPayment();
							}
							break;
						case "404":
							NameCardStatus.logout(activity, 7);
							showPaidSeminarPWCheckActivity();
							break;
						default:
							mDialog = Common.showAlertDialog(activity, "", result.third);
							break;
					}
					break;
				// Reply to CoreRMSServer.postPaymentAsync from checkPayment: "200" opens the
				// seminar, "402" shows the not-purchased message, and "404" clears all name-card
				// logins and asks for the password.
				case REQUEST_PAID_SEMINAR_PAYMENT:
					switch (result.second)
					{
						// 課金済み
						case "200":
							showPaidSeminar();
							break;
						case "404":
							NameCardStatus.logoutAll(activity);
							showPaidSeminarPWCheckActivity();
							break;
						// 未課金
						case "402":
							mDialog = AlertDialogUtils.showMessageDialog(mDialog, activity, AlertDialogUtils.SEMINAR_NOT_PURCHASED);
							break;
						default:
							mDialog = Common.showAlertDialog(activity, "", result.third);
							break;
					}
					break;
			}
		}
		else
		{
			// A null result is shown as a generic server-response error.
			mDialog = Common.showAlertDialog(activity, "", getString(ResourceConverter.convertId(R.string.ja_serverResponseError)));
		}
	}

	/**
	 * NameCardServerとの通信がキャンセルされた場合はプログレスダイアログを閉じる
	 * @param result　通信結果
	 * @param requestCode リクエストコード
	 */
	@Override
	public void onCancelledNameCardServer(Tuple3<Integer, String, String> result, int requestCode)
	{
		MyScheProgressDialog.dismiss(mProgressDialog);
	}

	/**
     * 指定時間帯の開催セッションの一覧を表示するフラグメントのインスタンスを作成する。</br>
     *
     * @param nitteiId 日程ID
     * @param startTime form: yyyyMMdd HHmm(※端末のTimeZone時間)
     * @param endTime form: yyyyMMdd HHmm(※端末のTimeZone時間)
     *
     * @return フラグメントのインスタンス。時刻が空の場合はnull
     */
	@Nullable
    public static KaisaiSessionFragment newInstance(int nitteiId, CharSequence startTime, CharSequence endTime)
    {
        if (StringUtils.isEmpty(startTime) || StringUtils.isEmpty(endTime))
        {
            return null;
        }
        KaisaiSessionFragment fragment = new KaisaiSessionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_NITTEI_ID, nitteiId);
        // Times are stored after CalendarUtils.convertTimeToZeroAdded, and the presence of
        // ARG_START_TIME is what onCreate later uses to choose the time-period mode.
        args.putCharSequence(ARG_START_TIME, CalendarUtils.convertTimeToZeroAdded(startTime));
        args.putCharSequence(ARG_END_TIME, CalendarUtils.convertTimeToZeroAdded(endTime));
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * 現在指定中の開催セッションを表示するフラグメントのインスタンスを作成する。</br>
	 *
	 * @param nitteiId　日程ID
	 * @param currentTime form:yyyyMMdd HHmm(※端末のTimeZone時間)
	 * @return　フラグメントのインスタンス
	 */
	@Nullable
	public static KaisaiSessionFragment newInstance(int nitteiId, CharSequence currentTime)
	{
		// Delegates with qaOnly false, so the fragment lists all current sessions in
		// MODE_CURRENT_TIME_LIST.
		return newInstance(nitteiId, currentTime, false);
	}

	/**
	 * 現在指定中の開催セッションを表示するフラグメントのインスタンスを作成する。</br>
	 * {@link #newInstance(int, CharSequence)}にqaOnlyの指定を加えたバージョン。
	 *
	 * @param nitteiId 日程ID
	 * @param currentTime form:yyyyMMdd HHmm(※端末のTimeZone時間)
     * @param qaOnly QA対象のセッションのみを抽出する場合はtrue
     *
	 * @return フラグメントのインスタンス
	 */
	@Nullable
	public static KaisaiSessionFragment newInstance(int nitteiId, CharSequence currentTime, boolean qaOnly)
	{
		if (StringUtils.isEmpty(currentTime))
		{
			return null;
		}
        KaisaiSessionFragment fragment = new KaisaiSessionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_NITTEI_ID, nitteiId);
		// No start time is put in this Bundle, which is how onCreate recognises a current-time
		// mode; ARG_QA then chooses between the plain and the Q&A-only list.
		args.putBoolean(ARG_QA, qaOnly);
        args.putCharSequence(ARG_CURRENT_TIME, CalendarUtils.convertTimeToZeroAdded(currentTime));
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * 一覧を更新する.<br>
	 * 
	 * @param nitteiId 日程ID
     * @param currentTime form: yyyyMMdd HHmm(※端末のTimeZone時間)
	 * @return 成功した場合は{@code true}、現在時刻モード以外または時刻が空の場合は{@code false}
	 */
    public boolean updateList(int nitteiId, CharSequence currentTime)
    {
        // Only the plain current-time mode can be refreshed this way; a Q&A-only fragment also
        // returns false.
        if (mMode != MODE_CURRENT_TIME_LIST || StringUtils.isEmpty(currentTime))
        {
            return false;
        }
		mCurrentTime = CalendarUtils.convertTimeToZeroAdded(currentTime);
		mNitteiId = nitteiId;
        // restartLoader drops the old loader and calls onCreateLoader again, which reads
        // mCurrentTime and mNitteiId, so both fields must be set first; the new rows arrive in
        // onLoadFinished.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
        return true;
    }

	/**
	 * コンストラクタ.<br>
	 */
	public KaisaiSessionFragment()
	{
	}

	@Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);
		try
		{
			// The host activity is an optional error listener; if it does not implement
			// OnErrorListener, mListener stays null and onLoadFinished skips the callback.
			mListener = (OnErrorListener) context;
		}
		catch (ClassCastException e)
		{
			mListener = null;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ResourceConverter.setLanguageFromPreferences(getActivity());
		Bundle arguments = getArguments();

        // Without arguments, or with an empty time below, the method returns early with mMode left
        // at MODE_CURRENT_TIME_LIST, and the launchers further down are registered only when a
        // usable mode was found.
        if (arguments == null)
        {
            return;
        }
        mNitteiId = arguments.getInt(ARG_NITTEI_ID);

        // A non-empty start time selects the time-period mode, which also needs an end time;
        // otherwise a current time must be present and ARG_QA picks one of the two current-time
        // modes.
        mStartTime = arguments.getCharSequence(ARG_START_TIME);
        if (StringUtils.isEmpty(mStartTime))
        {
            mCurrentTime = arguments.getCharSequence(ARG_CURRENT_TIME);
            if (StringUtils.isEmpty(mCurrentTime))
            {
                return;
            }
			mIsQAOnly = arguments.getBoolean(ARG_QA, false);
			mMode = mIsQAOnly ? MODE_CURRENT_TIME_QA_LIST : MODE_CURRENT_TIME_LIST;
        }
        else
        {
            mEndTime = arguments.getCharSequence(ARG_END_TIME);
            if (StringUtils.isEmpty(mEndTime))
            {
                return;
            }
            mMode = MODE_TIME_PERIOD_LIST;
        }
        // Saved state overrides the arguments: a saved current time, written only in current-time
        // modes, replaces the time, schedule id and Q&A flag, so values set by updateList survive
        // recreation; the session id and link fields are restored in every mode.
        if (savedInstanceState != null)
        {
            mVisiblePosition = savedInstanceState.getInt(CC_KEY_VISIBLE_POS, 0);
			mChildTopPosition = savedInstanceState.getInt(CC_KEY_CHILDTOP_POS, 0);
			CharSequence savedTime = savedInstanceState.getCharSequence(CC_KEY_CURRENT_TIME);
			if (!StringUtils.isEmpty(savedTime))
			{
				mCurrentTime = savedTime;
				mNitteiId = savedInstanceState.getInt(CC_KEY_NITTEI_ID);
				mIsQAOnly = savedInstanceState.getBoolean(CC_KEY_QA, false);
				mMode = mIsQAOnly ? MODE_CURRENT_TIME_QA_LIST : MODE_CURRENT_TIME_LIST;
			}
			mSessionId = savedInstanceState.getInt(CC_KEY_SESSION_ID);
			mItemCds = savedInstanceState.getString(CC_KEY_ITEM_CD);
			// Paid Seminar
			mReferenceUrl = savedInstanceState.getString(CC_KEY_REFERENCE_URL);
			// Paid Seminar
			mReferenceUrlType = savedInstanceState.getInt(CC_KEY_REFERENCE_URL_TYPE);
			// Audio Site
			mRelatedWebSites = savedInstanceState.getString(CC_KEY_RELATED_WEBSITES);
			// Audio Site
			mRelatedWebSitesType = savedInstanceState.getInt(CC_KEY_RELATED_WEBSITES_TYPE);
			// 	NameCard
			mTempNameCardLoginId = savedInstanceState.getString(CC_KEY_TEMP_NAME_CARD_ID);
        }
		// Marks the coming onStart as the first one so it does not refresh the adapter.
		mIsFirst = true;

		// Launchers are registered here because registerForActivityResult must be called before
		// the fragment is started; this one reruns startQAActivity with the stored mSessionId only
		// for an OK result whose data has isLogin set to true.
		mLoginResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			if (result.getResultCode() == Activity.RESULT_OK)
			{
				Intent data = result.getData();
				if (null != data && data.getBooleanExtra("isLogin", false))
				{
					startQAActivity(mSessionId);
				}
			}
		});
		// Screens launched through this launcher return the request code they were started with:
		// REQUEST_AUDIO_LOGIN goes on to the auth-key check, REQUEST_AUDIO_AUTH opens the audio or
		// live-on-demand page, REQUEST_PAID_SEMINAR_LOGIN opens the paid seminar, and other codes
		// or non-OK results do nothing.
		mNameCardResultLauncher = registerForActivityResult(new AuthenticateNCARContract(), result -> {
			if (result.getResultCode() == Activity.RESULT_OK)
			{
				switch (result.getRequestCode())
				{
					case REQUEST_AUDIO_LOGIN:
						showAudioAuthCheck();
						break;
					case REQUEST_AUDIO_AUTH:
						showAudioSiteOrLiveOndemand();
						break;
					case REQUEST_PAID_SEMINAR_LOGIN:
						showPaidSeminar();
						break;
				}
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.kaisai_session_fragment_view, container, false);
	}

	/**
	 * フラグメントのViewが生成された直後にコールバックされるメソッド. Loaderを初期化する.<br>
	 * 
	 * @param view 生成されたView
	 * @param savedInstanceState フラグメントの再生成に使えるデータ
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		// The Q&A capability is read from the database only in the current-time modes and is false
		// in the time-period mode.
		super.onViewCreated(view, savedInstanceState);
		// QA対応学会かどうかを取得する(時間帯指定モードでは不要)
		//noinspection ConstantConditions
		mIsQAGakkai = (MODE_TIME_PERIOD_LIST == mMode) ? false : TrnSession.isQAGakkai(getActivity());
		setLastDivider();
		// The Q&A-only mode loads without the blocking progress dialog; the other modes show it
		// until onLoadFinished.
		if (MODE_CURRENT_TIME_QA_LIST != mMode)
		{
			showProgressDialog();
		}
		// initLoader reuses an existing loader 0 after a configuration change and delivers its
		// last result to onLoadFinished again instead of starting a new query.
		LoaderManager.getInstance(this).initLoader(0, null, this);
		// fragmentでのcallbackの設定
		setAudioNameCardCallback();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The first start is skipped because the loader is about to fill the list; on later starts
		// a visible list is redrawn without reloading.
		if (!mIsFirst)
		{
			View view = getView();
			if (null == view)
			{
				return;
			}
			View listView = view.findViewById(R.id.listView);
			// 再表示時はQAステータスなどが変化しているかもしれないので、リスト表示中なら更新をかける
			if (null != listView && listView.getVisibility() == View.VISIBLE && null != mAdapter)
			{
				mAdapter.notifyDataSetChanged();
			}
		}
		mIsFirst = false;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Dialogs, the password ViewModel reference and the adapter are released when the fragment
		// leaves its activity.
		AlertDialogUtils.dismissAlertDialog(mDialog);
		mDialog = null;
		dismissProgressDialog();
		mProgressDialog = null;
		mOnCheckPasswordVModel = null;
		clearAdapter();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list position is saved only while the list is visible and has a first child; its
		// first visible position and that child's top offset let showList restore the same scroll
		// point.
		View view = getView();
		if (null == view)
		{
			return;
		}
		ListView listView = view.findViewById(R.id.listView);
		if (null != listView && null != outState)
        {
			if (listView.getVisibility() == View.VISIBLE)
			{
				View child = listView.getChildAt(0);
				if (child != null)
				{
					outState.putInt(CC_KEY_VISIBLE_POS, listView.getFirstVisiblePosition());
					outState.putInt(CC_KEY_CHILDTOP_POS, child.getTop());
				}
            }
            // The time, schedule id and Q&A flag are saved only in current-time modes, because
            // onCreate treats a saved current time as a switch into a current-time mode.
            if (MODE_CURRENT_TIME_LIST == mMode || MODE_CURRENT_TIME_QA_LIST == mMode)
            {
                outState.putInt(CC_KEY_NITTEI_ID, mNitteiId);
                outState.putCharSequence(CC_KEY_CURRENT_TIME, mCurrentTime);
				outState.putBoolean(CC_KEY_QA, mIsQAOnly);
            }
		}
		// The link fields are saved together, keyed on a non-empty mItemCds, while mSessionId is
		// saved in every case because the login launcher callback reads it after recreation.
		if (!StringUtils.isEmpty(mItemCds))
		{
			// Paid Seminar
			outState.putString(CC_KEY_ITEM_CD, mItemCds);
			// Paid Seminar
			outState.putString(CC_KEY_REFERENCE_URL, mReferenceUrl);
			// Paid Seminar
			outState.putInt(CC_KEY_REFERENCE_URL_TYPE, mReferenceUrlType);
			// Audio Site
			outState.putString(CC_KEY_RELATED_WEBSITES, mRelatedWebSites);
			// Audio Site
			outState.putInt(CC_KEY_RELATED_WEBSITES_TYPE, mRelatedWebSitesType);
		}
		// NameCard
		if (null != mTempNameCardLoginId)
		{
			outState.putString(CC_KEY_TEMP_NAME_CARD_ID, mTempNameCardLoginId);
		}
		outState.putInt(CC_KEY_SESSION_ID, mSessionId);
	}

	@NonNull
	@Override
	public Loader<List<SparseArray<Object>>> onCreateLoader(int i, Bundle bundle)
	{
		// The loader id and Bundle are not used; mMode decides which KaisaiSession2Loader
		// constructor runs, start and end times or current time with the Q&A-only flag.
		if (MODE_TIME_PERIOD_LIST == mMode)
		{
			return new KaisaiSession2Loader(getActivity(), mNitteiId, mStartTime, mEndTime);
		}
		return new KaisaiSession2Loader(getActivity(), mNitteiId, mCurrentTime, mIsQAOnly);
	}

	/**
	 * 読み込み完了時に一覧を表示する. 該当セッションが無い場合はメッセージを表示する.<br>
	 * 
	 * @param loader Loader<List<SparseArray<Object>>>
	 * @param list 読み込んだセッションのList
	 */
	@Override
	public void onLoadFinished(@NonNull Loader<List<SparseArray<Object>>> loader, @Nullable List<SparseArray<Object>> list)
	{
		// A null or empty list shows a message instead: in the Q&A-only mode the text depends on
		// whether the schedule id is 51 or 52, and only the other two modes report onError(true)
		// to the listener.
		dismissProgressDialog();

        if (null != list && 0 < list.size())
        {
            constructKaisaiList(list);
            showList();
        }
		else
		{
            if (MODE_CURRENT_TIME_QA_LIST == mMode)
            {
                switch (mNitteiId)
                {
                    case NITTEI_ID_BEFORE_CONGRESS:
                        showMessageBeforeCongress();
                        break;
                    case NITTEI_ID_AFTER_CONGRESS:
                        showMessageAfterCongress();
                        break;
                    default:
                        showMessageDuringCongress();
                        break;
                }
            }
            else
            {
				if (MODE_TIME_PERIOD_LIST == mMode)
				{
					showNoTimePeriodSession();
				}
				else
				{
					showNoCurrentTimeSession();
				}
                if (null != mListener)
                {
                    mListener.onError(true);
                }
            }
        }
    }

    /**
     * Nothing is released here; the list fields keep their last contents.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<List<SparseArray<Object>>> loader)
    {
    }

	/**
	 * 指定条件の開催セッションリストを構成する.<br>
	 * 
	 * @param list List
	 */
	private void constructKaisaiList(@NonNull List<SparseArray<Object>> list)
    {
		// The same list object that showList handed to the adapter is refilled in place, and
		// showList then only calls notifyDataSetChanged.
		if (null == mKaisaiSessionList)
		{
			mKaisaiSessionList = new ArrayList<>();
		}
		else
		{
			mKaisaiSessionList.clear();
		}
		// preFix starts as the no-session text for the current mode and is changed per row only
		// for unlabelled rows outside the time-period mode, so in time-period mode every
		// unlabelled row shows that one text.
		String noTimePeriodSession = mMode == MODE_TIME_PERIOD_LIST ?
						getString(ResourceConverter.convertId(R.string.ja_noSameTimePeriodSession)) :
						getString(ResourceConverter.convertId(R.string.ja_noNowOnSession));
		String noQuestionThisTime = getString(ResourceConverter.convertId(R.string.ja_noTodaySession));
		String doesNotHeldYet = getString(ResourceConverter.convertId(R.string.ja_waitUntilStartCongress));
		String allSessionsHaveFinished = getString(ResourceConverter.convertId(R.string.ja_allProgramHasFinished));
		String preFix = noTimePeriodSession;
		String timeCode = "";
		String programCd;
		String label;
		// Each row is read by index: 0 session id, 1 title, 2 and 3 the label parts, 4 the heading
		// code, 5 an optional title suffix, 6 an Integer passed to the DTO, 8 the Q&A value and 9
		// the web-ID mode string; index 7 is not read.
		for (SparseArray<Object> item : list)
		{
			// A heading row with session id 0 is added whenever the index-4 code differs from the
			// previous row's, so codes A, A, B give heading A, two rows, heading B, one row, while
			// A, B, A would repeat heading A.
			programCd = (String) item.get(4);
			// 見出しが変わったら見出し行を追加する
			if (!timeCode.equals(programCd))
			{
				mKaisaiSessionList.add(new KaisaiSessionListItemDto(0, programCd, "", 0, 0, 0, ""));
				timeCode = programCd;
			}
			int listItemType;
			StringBuilder title = new StringBuilder((String) item.get(1));
			if (!StringUtils.isEmpty(label = (String) item.get(2)))
			{
				// One leading zero is removed from each part before joining with a hyphen, so "09"
				// and "05" become "9-5", but "007" only becomes "07".
				label = label.replaceAll("^0", "") + "-" + ((String) item.get(3)).replaceAll("^0", "");
				// A labelled row is type 1, and its title gets the index-5 text appended in 【】
				// when that text is present.
				listItemType = 1;
				programCd = (String) item.get(5);
				if (!StringUtils.isEmpty(programCd))
				{
					title.append("【").append(programCd).append("】");
				}
			}
			else
			{
				// An unlabelled row is type 2 and shows preFix instead of its title; outside the
				// time-period mode preFix depends on the schedule id, and for other ids a title
				// equal to "AF" selects the no-question text.
				listItemType = 2;
				if (MODE_TIME_PERIOD_LIST != mMode)
				{
					switch (mNitteiId)
					{
						case NITTEI_ID_BEFORE_CONGRESS:
							preFix = doesNotHeldYet;
							break;
						case NITTEI_ID_AFTER_CONGRESS:
							preFix = allSessionsHaveFinished;
							break;
						default:
							preFix = "AF".equals(item.get(1)) ? noQuestionThisTime : noTimePeriodSession;
							break;
					}
				}
				label = "";
			}
			// A missing index-8 value becomes 0 and a missing index-9 value stays null.
			Object qa = item.get(8);
            Object isQAWebIDMode = item.get(9);
			mKaisaiSessionList.add(new KaisaiSessionListItemDto((Integer) item.get(0),
						listItemType == 1 ? title.toString() : preFix, label, listItemType, (Integer) item.get(6),
						qa == null ? 0 : (Integer) qa, isQAWebIDMode == null ? null : (String) isQAWebIDMode));
        }
    }

	/**
	 * ListViewを表示し、Adapterをセットまたは更新する.<br>
	 */
	private void showList()
	{
		View view = getView();
		if (null == view)
		{
			return;
		}
		ListView listView = view.findViewById(R.id.listView);
		if (null == listView)
		{
			return;
		}
		// When showError has hidden the list, the message view is hidden and the list shown again,
		// but only if the message view can be found.
		if (listView.getVisibility() != View.VISIBLE)
		{
			View messageView = view.findViewById(R.id.errorMessage);
			if (null != messageView)
			{
				messageView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
		// The adapter, its Q&A icon hook and the item click listener are set up only on the first
		// load with rows; the saved scroll position is applied then too, and later loads only
		// notify the adapter.
		if (null == mAdapter)
		{
			mAdapter = new KaisaiSessionAdapter(getActivity(), mKaisaiSessionList, mIsQAGakkai)
			{
				@Override
				protected void onClickQAIcon(@NonNull ImageView iView, int sessionId)
				{
					startQAActivity(sessionId);
				}
			};
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
				{
					if (adapterView instanceof ListView)
					{
						// Positionを取り出す
						KaisaiSessionListItemDto item = (KaisaiSessionListItemDto) ((ListView) adapterView).getItemAtPosition(i);
						// The empty footer added by setLastDivider yields null from
						// getItemAtPosition, which this check skips.
						if(null != item)
						{
							Intent intent = new Intent(getActivity(), SessionInfoActivity.class);
							// The session id is passed as a decimal string under the extra "text".
							intent.putExtra("text", Integer.toString(item.getSessionId()));
							startActivity(intent);
						}
					}
				}
			});
			// A zero position with a zero offset is the default and needs no call.
			if (0 != mVisiblePosition || 0 != mChildTopPosition)
			{
				listView.setSelectionFromTop(mVisiblePosition, mChildTopPosition);
			}
		}
        else
        {
            mAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * SDKが21以上ならListViewに空のフッターを追加して最後のDividerを表示する.<br>
	 */
	private void setLastDivider()
	{
		if (Build.VERSION.SDK_INT >= 21)
		{
			View view = getView();
			if (null != view)
			{
				ListView listView = view.findViewById(R.id.listView);
				if (null != listView)
				{
					// Each call adds another footer, so this must run once per view; onViewCreated
					// is its only caller.
					listView.addFooterView(new View(getActivity()));
				}
			}
		}
	}

	/** 学会開催前のメッセージを表示する */
	private void showMessageBeforeCongress()
	{
		showError(getString(ResourceConverter.convertId(R.string.ja_canSubmitQuestionFromThisScreen))
                        + "\n\n" + getString(ResourceConverter.convertId(R.string.ja_SeviceIsAvailableDuring)));
    }

	/** 学会期間中にQA対象の開催セッションが無い場合のメッセージを表示する */
	private void showMessageDuringCongress()
	{
		showError(getString(ResourceConverter.convertId(R.string.ja_canSubmitQuestionFromThisScreen))
                        + "\n\n" + getString(ResourceConverter.convertId(R.string.ja_noQandASessionNow)));
    }

	/** 学会終了後のメッセージを表示する */
	private void showMessageAfterCongress()
	{
		showError(getString(ResourceConverter.convertId(R.string.ja_hasFinishQandASession)));
	}

	/** CurrentTimeに該当する開催セッションがない場合のメッセージを表示する. */
	private void showNoCurrentTimeSession()
	{
		showError(getString(ResourceConverter.convertId(R.string.ja_noNowOnSession)));
	}

	/** 時間帯指定モードの時、該当する開催セッションがない場合のメッセージを表示する. */
	private void showNoTimePeriodSession()
	{
		showError(getString(ResourceConverter.convertId(R.string.ja_noSameTimePeriodSession)));
	}
	/**
	 * listViewを非表示にし、メッセージを表示するViewを表示する.<br>
	 * 
	 * @param message メッセージ表示用
	 */
	private void showError(String message)
	{
		View view = getView();
		if (null == view)
		{
			return;
		}
		// The list is hidden first; the message view exists only after the ViewStub has been
		// inflated once, so the first call inflates it and later calls reuse it and make it
		// visible again.
		view.findViewById(R.id.listView).setVisibility(View.GONE);
		View messageView = view.findViewById(R.id.errorMessage);
		if (null == messageView)
		{
			// メッセージを表示するViewが生成されていない場合は{@code ViewStub}をInflateする
			messageView = ((ViewStub) view.findViewById(R.id.viewStub)).inflate();
			if (null != messageView)
			{
				((TextView) messageView).setText(message);
			}
		}
		else
		{
			((TextView) messageView).setText(message);
			messageView.setVisibility(View.VISIBLE);
		}
    }

	/** Adapterをクリアする.<br> */
	private void clearAdapter()
	{
		View view = getView();
		if (null == view)
		{
			return;
		}
		// mAdapter is reset only when the list is found, so the next showList builds a new
		// adapter.
		ListView listView = view.findViewById(R.id.listView);
		if (null != listView)
		{
			listView.setAdapter(null);
			mAdapter = null;
		}
	}

	/**
	 * セッションのQA種別を判断し、QA画面またはコメント画面を起動する
	 * @param sessionId セッションID
	 */
	private void startQAActivity(int sessionId)
	{
		boolean qandaMode = false;
		FragmentActivity activity = getActivity();
		Tuple2<Integer, String> qAInfo = TrnSession.getQAInfo(activity, sessionId);
		// The method returns without feedback when the session has no Q&A info or no user id is
		// stored.
		if (null == qAInfo)
		{
			return;
		}
		String loginId = SysLogin.getUserId(activity);
		if (StringUtils.isEmpty(loginId))
		{
			return;
		}
		try
		{
			Intent intent = null;
			// Stored before branching because the login launcher callback and the name-card,
			// payment and password steps read mSessionId later.
			mSessionId = sessionId;
			// Values of qAInfo.first other than 1 and 2 leave intent null, so the method returns
			// below.
			switch (qAInfo.first)
			{
				// QA
				case 1:
					// In qa_webid_mode a Q&A session never opens QandAActivity here: its link data
					// are copied into fields for the later asynchronous steps, then a non-empty
					// item code starts the paid-seminar check and otherwise the audio check runs.
					if (SysGakkaiSettei.flagsContains(requireContext(), "qa_webid_mode"))
					{
						TrnSessionDto item = TrnSession.getLinkInfo(activity, sessionId);
						mItemCds = item.getItemCd();
						// Paid Seminar
						mReferenceUrl = item.getReferenceUrl();
						// Paid Seminar
						mReferenceUrlType = item.getReferenceUrlType();
						// Audio Site
						mRelatedWebSites = item.getRelatedWebSites();
						// Audio Site
						mRelatedWebSitesType = item.getRelatedWebSitesType();

						if (!StringUtils.isEmpty(mItemCds))
						{
							// 課金されているかのチェック
							checkPaidSeminarNameCardOrPW();
						}
						else
						{
							showAudioNameCardCheck();
						}
						return;
					}
					intent = QandAActivity.createIntent(activity, 1, sessionId);
					break;
				// コメント
				case 2:
					if (!StringUtils.isEmpty(qAInfo.second))
					{
						// コメントURLあり
						intent = QandAActivity.createTweetIntent(getActivity(), sessionId);
					}
					break;
			}
			if (null != intent)
			{
                if (SysGakkaiSettei.flagsContains(activity, "qa_webid_mode") && qAInfo.first == 1)
                {
                    mLoginResultLauncher.launch(intent);
                    return;
                }
				// A stored user id of "0" sends the user to LoginActivity first; the launcher
				// callback then reruns this method with mSessionId when login succeeds.
				if (loginId.equals("0"))
				{
					qandaMode = true;
				}
			}
			else
			{
				return;
			}
			if (qandaMode)
			{
				Intent loginIntent = LoginActivity.createIntent(requireContext(), loginId);
                if (null != mLoginResultLauncher && null != loginIntent)
				{
                    mLoginResultLauncher.launch(loginIntent);
				}
			}
			else
			{
				// 通常 QA MODE
				startActivity(intent);
			}
		}
		catch (SQLiteException ignored)
		{
		}
	}

	/** Dialogを表示する.<br> */
	private void showProgressDialog()
	{
		// A new non-cancellable dialog replaces the field on each call; onLoadFinished closes it.
		mProgressDialog = new MyScheProgressDialog(getActivity());
		mProgressDialog.setCancellable(false);
		mProgressDialog.showProgressDialog(MyScheProgressDialog.DIALOG_MESSAGE_SEARCHING);
	}

	/** Dialogを非表示にする.<br> */
	private void dismissProgressDialog()
	{
		if (null != mProgressDialog)
		{
			mProgressDialog.dismissProgressDialog();
		}
	}

	/**
	 * 重複ログイン時に強制ログアウトするか確認するためのダイアログ
	 * @param loginId ログインID
	 * @param requestCode 確認のコード
	 */
	private void showConfirmDialog(CharSequence loginId, int requestCode)
	{
		FragmentActivity activity = getActivity();
		// The duplicate-login prompt is shown only while the fragment is resumed; otherwise the
		// server result leads to no prompt.
		if (null != activity && isResumed())
		{
			UiUtils.showConfirmForcefullyLogout(activity, loginId, requestCode);
		}
	}

	/** 有料セミナーの支払い状況をチェックする */
	private void checkPayment()
	{
		FragmentActivity activity = getActivity();
		if (null == activity)
		{
			return;
		}
		// Needs the item codes copied by startQAActivity; the reply arrives in
		// onPostExecuteNameCardServer as REQUEST_PAID_SEMINAR_PAYMENT.
		if (StringUtils.isEmpty(mItemCds))
		{
			return;
		}
		CoreRMSServer.postPaymentAsync(activity, this, mItemCds, REQUEST_PAID_SEMINAR_PAYMENT);
	}

	/**
	 * Nameカード処理(音声配信)から各モードに分岐する
	 */
	private void showAudioAuthCheck()
	{
		FragmentActivity activity = getActivity();
		if (null == activity)
		{
			return;
		}

		// Either the auth-key screen opens, and its OK result returns as REQUEST_AUDIO_AUTH to
		// showAudioSiteOrLiveOndemand, or the page opens at once.
		if (AudioAuthKeyCheckActivity.shouldShowAutheKeyCheck(activity))
		{
			// 認証鍵入力画面へ
			AudioAuthKeyCheckActivity.launchPWCheck(activity, mNameCardResultLauncher, REQUEST_AUDIO_AUTH);
		}
		else
		{
			showAudioSiteOrLiveOndemand();
		}
	}

	/** LiveOnDemandまたは音声配信のURLを開く */
	private void showAudioSiteOrLiveOndemand()
	{
		FragmentActivity activity = getActivity();
		if (null == activity)
		{
			return;
		}

		// Under the isLiveOndemand2 check only the session id is passed; otherwise the
		// related-website type and text copied in startQAActivity are used.
		if (EventUtils.isLiveOndemand2(activity))
		{
			LiveOndemandCommon.showByWebViewOrBrowser2(activity, mSessionId);
		}
		else
		{
			LiveOndemandCommon.showByWebViewOrBrowser(activity, mRelatedWebSitesType, mRelatedWebSites, mSessionId);
		}
	}

	/** Nameカードのチェック(有料セミナー) */
	private void checkPaidSeminarNameCardOrPW()
	{
		FragmentActivity activity = getActivity();
		if (null == activity)
		{
			return;
		}

		// The value 7 is used for the paid-seminar name-card status throughout. A status of 3
		// starts an asynchronous login answered as REQUEST_PAID_SEMINAR_NC_CHECK; otherwise a
		// setting value of 1 under key 54 opens the seminar directly, else the password dialog is
		// used when enabled, else the password screen opens only for status 1 or 2, and any other
		// status does nothing.
		int status = NameCardStatus.getStatus(activity, 7);
		if (status == 3 || SysSettei.getIntSysSettei(activity, 54) == 1)
		{
			if (status == 3)
			{
				int innerStatus = NameCardServer.postLoginAsync(activity, this, 7, REQUEST_PAID_SEMINAR_NC_CHECK);
				// 3: インターネット未接続
				if (3 == innerStatus)
				{
					mDialog = AlertDialogUtils.showMessageDialog(mDialog, activity, AlertDialogUtils.NO_CONNECT_INTERNET);
				}
			}
			else
			{
				showPaidSeminar();
			}
		}
		else
		{
			if (Options.isPaidSeminarPassword(activity))
			{
				UiUtils.showPaidSeminarPWCheckDialog(activity, REQUEST_PAID_SEMINAR_PW);
			}
			else
			{
				if (status == 1 || status == 2)
				{
					showPaidSeminarPWCheckActivity();
				}
			}
		}
	}

	/** 有料セミナーをWebViewまたはブラウザで表示する */
	private void showPaidSeminar()
	{
		FragmentActivity activity = getActivity();
		if (null == activity)
		{
			return;
		}

		if (EventUtils.isLiveOndemand2(activity))
		{
			PaidSeminarCommon.showByWebViewOrBrowser2(activity, true, mSessionId);
			JSONSender.sendPaidSeminarSession(activity, mSessionId);
		}
		else
		{
			// Outside the live-on-demand case the seminar opens, and the session is reported
			// through JSONSender, only when a reference URL is present and its type is non-zero.
			if (!StringUtils.isEmpty(mReferenceUrl) && mReferenceUrlType != 0)
			{
				PaidSeminarCommon.showByWebViewOrBrowser(activity, mReferenceUrlType, mReferenceUrl, true, mSessionId);
				JSONSender.sendPaidSeminarSession(activity, mSessionId);
			}
		}
	}

	/** Nameカードのログインステータスチェック(音声配信) */
	private void showAudioNameCardCheck()
	{
		FragmentActivity activity = getActivity();
		if (null == activity)
		{
			return;
		}

		// Mirrors the paid-seminar check with value 6 and setting key 52, with two differences: a
		// postLoginAsync return of 2 continues at once to showAudioAuthCheck, and the password
		// prompt is a dialog fragment whose result comes through the ViewModel observed in
		// setAudioNameCardCallback, flagged by mIsShowAudioNCDialog.
		int status = NameCardStatus.getStatus(activity, 6);
		if (status == 3 || SysSettei.getIntSysSettei(activity, 52) == 1)
		{
			if (status == 3)
			{
				int innerStatus = NameCardServer.postLoginAsync(activity, this, 6, REQUEST_AUDIO_LOGIN);
				if (2 == innerStatus)
				{
					showAudioAuthCheck();
				}
				// 3: インターネット未接続
				else if (3 == innerStatus)
				{
					mDialog = AlertDialogUtils.showMessageDialog(mDialog, activity, AlertDialogUtils.NO_CONNECT_INTERNET);
				}
			}
			else
			{
				showAudioAuthCheck();
			}
		}
		else
		{
			if (Options.isOnseiPassword(activity))
			{
				mIsShowAudioNCDialog = true;
				AudioPWCheckDialogFragment.showDialog(getParentFragmentManager(), REQUEST_AUDIO_CONFIRM, Integer.toString(mSessionId));
			}
			else
			{
				if (status == 1 || status == 2)
				{
					startAudioPWCheckActivity();
				}
			}
		}
	}

	/** 音声配信のパスワード入力を設定している場合の処理 */
	private void setAudioNameCardCallback()
	{
		// The ViewModel key is mSessionId as it stands in onViewCreated, which after recreation is
		// the restored id; observation is tied to the view lifecycle, so it ends with the view.
		mOnCheckPasswordVModel = new ViewModelProvider(this).get(Integer.toString(mSessionId), OnCheckPasswordViewModel.class);
		mOnCheckPasswordVModel.getOnCheckPasswordData().observe(getViewLifecycleOwner(), new Observer<OnCheckPasswordDto>()
		{
			@Override
			public void onChanged(OnCheckPasswordDto onCheckPasswordDto)
			{
				// Results are used only after this fragment showed the audio password dialog and
				// only for REQUEST_AUDIO_CONFIRM: result 1 continues the audio flow, result 2
				// shows alert 13, and other results only reset the state.
				if (null == onCheckPasswordDto)
				{
					return;
				}
				// Passwordチェックの場合のみ実行
				if (mIsShowAudioNCDialog && onCheckPasswordDto.requestCode == REQUEST_AUDIO_CONFIRM)
				{
					FragmentActivity activity;
					switch (onCheckPasswordDto.result)
					{
						// パスワード認証成功
						case 1:
							showAudioAuthCheck();
							break;
						// パスワード不正
						case 2:
							try
							{
								activity = getActivity();
								if(null != activity)
								{
									UiUtils.showAlertDialog(activity, 13);
								}
							}
							catch (ClassCastException ignored)
							{
							}
							break;
					}
					// Clearing the flag makes later deliveries ignored until
					// showAudioNameCardCheck shows the dialog again.
					mIsShowAudioNCDialog = false;
					if (null != mOnCheckPasswordVModel)
					{
						mOnCheckPasswordVModel.initResult();
					}
				}
			}
		});
	}

	/** 有料セミナーPWCHECKActivity起動 */
	private void showPaidSeminarPWCheckActivity()
	{
		// Passes mItemCds; an OK result returns as REQUEST_PAID_SEMINAR_LOGIN and opens the
		// seminar.
		PaidSeminarPWCheckActivity.launchPWCheck(getActivity(), mNameCardResultLauncher, mItemCds, REQUEST_PAID_SEMINAR_LOGIN);
	}

	/** 音声ログインPWCHECKActivity起動 */
	private void startAudioPWCheckActivity()
	{
		// An OK result returns as REQUEST_AUDIO_LOGIN and continues with showAudioAuthCheck.
		AudioPWCheckActivity.launchPWCheck(getActivity(), mNameCardResultLauncher, REQUEST_AUDIO_LOGIN);
	}

	/**
	 * 重複ログインのダイアログが表示された場合の肯定選択時の分岐
	 * @param requestCode どのダイアログが表示されているか
	 */
	public void onConfirmDialogPositive(int requestCode)
	{
		// Maps the confirm code to a channel value and a follow-up request code; an unknown code
		// leaves -1 and nothing is sent. The postLogoutLoginAsync request carries
		// mTempNameCardLoginId, and its reply arrives as REQUEST_AUDIO_LOGOUT or
		// REQUEST_PAID_SEMINAR_LOGOUT.
		int logoutStatus = -1;
		int requestLoginStatus = 0;
		switch (requestCode)
		{
			case REQUEST_AUDIO_CONFIRM:
				logoutStatus = 6;
				requestLoginStatus = REQUEST_AUDIO_LOGOUT;
				break;
			case REQUEST_PAID_SEMINAR_CONFIRM:
				logoutStatus = 7;
				requestLoginStatus = REQUEST_PAID_SEMINAR_LOGOUT;
				break;
		}
		if (logoutStatus != -1 && null != getActivity())
		{
			new NameCardServerManager(requireContext(), this).postLogoutLoginAsync(logoutStatus, requestLoginStatus, mTempNameCardLoginId);
		}
	}

	/**
	 * 重複ログインのダイアログが表示された場合の否定選択時の分岐
	 * @param requestCode どのダイアログが表示されているか
	 */
	public void onConfirmDialogNegative(int requestCode)
	{
		// Declining calls NameCardStatus.logout for the matching channel value and sends nothing
		// to the server from here.
		int logoutStatus = -1;
		switch (requestCode)
		{
			case REQUEST_AUDIO_CONFIRM:
				logoutStatus = 6;
				break;
			case REQUEST_PAID_SEMINAR_CONFIRM:
				logoutStatus = 7;
				break;
		}
		if (logoutStatus != -1)
		{
			NameCardStatus.logout(getActivity(), logoutStatus);
		}
	}

	/**
	 * パスワード認証が通った時点での処理
	 * @param requestCode どのダイアログにより処理が通ったか判断
	 */
	public void onPasswordPassed(int requestCode)
	{
		// Only REQUEST_PAID_SEMINAR_PW is handled; other codes are ignored.
		switch (requestCode)
		{
			case REQUEST_PAID_SEMINAR_PW:
				showPaidSeminar();
				break;
		}
	}

	/**
	 * パスワード入力で認証が通らなかった際のダイアログ
	 * @param requestCode どのダイアログが出たかの判断
	 */
	public void onPasswordInvalid(int requestCode)
	{
		FragmentActivity activity = getActivity();
		if(null == activity)
		{
			return;
		}
		// requestCode is not read; every failure shows alert 13, the same alert the audio password
		// observer shows.
		UiUtils.showAlertDialog(activity, 13);
	}
	
	/** ErrorMessageを統括するInterface */
	public interface OnErrorListener {
		/**
		 * ErrorMessageを表示する.<br>
		 * 
		 * @param messageOrToast {@code true}: Messageで表示する;{@code false}: Toastで表示する.
		 */
		void onError(boolean messageOrToast);
	}

	/**
	 * Has no effect for any request code.
	 */
	public void onNegativeClick(int requestCode)
	{

	}
}
