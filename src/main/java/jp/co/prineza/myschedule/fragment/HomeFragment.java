package jp.co.prineza.myschedule.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.asynctask.NotReadCountAsync;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.Gakkai;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.SysSisetu;
import jp.co.prineza.myschedule.dbaccess.TrnBanner;
import jp.co.prineza.myschedule.dbaccess.TrnKoukoku;
import jp.co.prineza.myschedule.dto.ActivityPropertyDto;
import jp.co.prineza.myschedule.dto.TrnBannerDto;
import jp.co.prineza.myschedule.dto.TrnKoukokuDto;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.AudioPWCheckActivity;
import jp.co.prineza.myschedule.model.AudioSessionListActivity;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.EventDocdownEnqueteActivity;
import jp.co.prineza.myschedule.model.EventListActivity;
import jp.co.prineza.myschedule.model.GakkaiListActivity;
import jp.co.prineza.myschedule.model.GakkaiTopFlatListActivity;
import jp.co.prineza.myschedule.model.KaijoKaisaiSessionImageActivity;
import jp.co.prineza.myschedule.model.KaijoList2Activity;
import jp.co.prineza.myschedule.model.KaisaiQASessionListActivity;
import jp.co.prineza.myschedule.model.KaisaiSessionList2Activity;
import jp.co.prineza.myschedule.model.KeisikiTopFlatListActivity;
import jp.co.prineza.myschedule.model.LiveSessionListActivity;
import jp.co.prineza.myschedule.model.LuncheonActivity;
import jp.co.prineza.myschedule.model.MainActivity;
import jp.co.prineza.myschedule.model.MenuActivity;
import jp.co.prineza.myschedule.model.MyRegisterActivity;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.OndemandSessionListActivity;
import jp.co.prineza.myschedule.model.OtherList2Activity;
import jp.co.prineza.myschedule.model.OtherTopFlatListActivity;
import jp.co.prineza.myschedule.model.PosterVideoActivity;
import jp.co.prineza.myschedule.model.PosterVideoFlatActivity;
import jp.co.prineza.myschedule.model.PresentationListActivity;
import jp.co.prineza.myschedule.model.SearchActivity;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.SessionTopFlatListActivity;
import jp.co.prineza.myschedule.model.SettingListActivity;
import jp.co.prineza.myschedule.model.ShisetuActivity;
import jp.co.prineza.myschedule.model.SponsorListActivity;
import jp.co.prineza.myschedule.model.TenjiParseImageActivity;
import jp.co.prineza.myschedule.model.TenjiTileListActivity;
import jp.co.prineza.myschedule.model.TopAuthCheckActivity;
import jp.co.prineza.myschedule.model.VenueActivity;
import jp.co.prineza.myschedule.model.WebViewActivity;
import jp.co.prineza.myschedule.model.WebViewBrowserActivity;
import jp.co.prineza.myschedule.model.WhatsNewActivity;
import jp.co.prineza.myschedule.model.util.AdClickSender;
import jp.co.prineza.myschedule.model.util.AlertDialogOnPasswordListener;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FCMUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.GakkaiPasswordChecker;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.Options;
import jp.co.prineza.myschedule.model.util.PreferencesUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.namecard.AuthenticateNCARContract;
import jp.co.prineza.myschedule.namecard.NameCardServer;
import jp.co.prineza.myschedule.namecard.NameCardServerManager;
import jp.co.prineza.myschedule.namecard.NameCardStatus;
import jp.co.prineza.myschedule.namecard.OnNameCardServerPostListener;
import jp.co.prineza.myschedule.network.AsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;
import jp.co.prineza.myschedule.view.util.ViewUtils;
import jp.co.prineza.myschedule.viewmodel.OnCheckPasswordDto;
import jp.co.prineza.myschedule.viewmodel.OnCheckPasswordViewModel;

/**
 * HOME画面を表示する Fragment
 */

public class HomeFragment extends Fragment implements OnNameCardServerPostListener{

    public static final String TAG = "home_fragment";
    // WebView の表示完了を示すタグ
    private static final String CONTENTS_SHOWING = "SHOWING";
    private static final String SCHEME_APP_NOW = "app-now";
    private static final String SCHEME_APP_OVERVIEW = "app-overview";
    private static final String SCHEME_APP_FLOOR = "app-floor";
    private static final String SCHEME_APP_MESSAGES = "app-messages";
    private static final String SCHEME_APP_INFORMATION = "app-information";
    private static final String SCHEME_APP_SEARCH = "app-search";
    private static final String SCHEME_APP_SPEAKERS = "app-speakers";
    private static final String SCHEME_APP_PROGRAM = "app-program";
    private static final String SCHEME_APP_MY_LIST = "app-mylist";
    private static final String SCHEME_APP_SCHEDULE = "app-schedule";
    private static final String SCHEME_APP_EPOSTER = "app-eposter";
    private static final String SCHEME_APP_EXHIBITORS = "app-exhibitors";
    private static final String SCHEME_APP_SPONSORS = "app-sponsors";
    private static final String SCHEME_APP_VENUES = "app-venues";
    private static final String SCHEME_APP_AREA_GUIDE = "app-areaguide";
    private static final String SCHEME_APP_REMOTE_HTML = "app-remotehtml";
    private static final String SCHEME_APP_MY_REGISTRATION = "app-myregistration";
    private static final String SCHEME_APP_HELP = "app-help";
    private static final String SCHEME_APP_SETTINGS = "app-settings";
    private static final String SCHEME_APP_QA_TWEET = "app-qatweet";
    private static final String SCHEME_APP_LOCAL_HTML = "app-localhtml";
    private static final String SCHEME_APP_LUNCHEON = "app-luncheon";
    private static final String SCHEME_APP_INSTRUCTION = "app-instruction";
    private static final String SCHEME_APP_PRESENTATION_LIST = "app-presentationlist";
    public static final String SCHEME_APP_QUESTIONNAIRE = "app-questionnaire";
    public static final String SCHEME_APP_DOCUMENT = "app-document"; // document
    public static final String SCHEME_APP_LOCALPDF = "app-localpdf";
    public static final String SCHEME_APP_VOICE = "app-voice";
    public static final String SCHEME_APP_ONDEMANDSESSION = "app-ondemandsession";
    public static final String SCHEME_APP_LIVESESSION = "app-livesession";
    public static final String SCHEME_APP_COSEMINAR = "app-coseminar";
    public static final String SCHEME_APP_CMSINFORMATION = "app-cmsinformation";
    public static final String SCHEME_APP_TOPAUTH = "app-topauth";
    public static final String SCHEME_APP_RELATEDSESSIONLIST = "app-relatedsessionlist";
    public static final String SCHEME_APP_GAKKAISESSIONLIST = "app-gakkaisessionlist";
    public static final String SCHEME_APP_SICHORIREKI = "app-sichorireki"; // マイクロバーチャルイベント視聴履歴
    public static final String SCHEME_APP_SESSIONLIST = "app-sessionlist";

    private static final String SHOW_BY_ONDEMAND_LIST = "1";

    private static final String KEY_BROWSER_URL = "keyBrowserUrl";
    private static final String KEY_IS_FIRST_TIME_DISPLAY = "keyisFirstTimeDisplay";
    private String mBrowserUrl;

    // 広告層
    private RelativeLayout mAdvertiseLayout;

    private static final int COUNTING = -1;
    private int mNotReadCount;

    private NotReadCountAsync mTask;

    private class Advertisement {
        private int mPkTrnKoukoku;
        private String mImageFile;
        private String mUrl;
        private int mDisplayOrder;
        private boolean mHasTerm;
    }

    private String mTempNameCardLoginId = null;

    // 初回起動時のみ true
    private boolean mIsFirstTimeDisplay = true;

    /**
     * Fragment が初回起動された場合に起動されます。
     *
     * @param savedInstanceState 状態保持用の Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			mBrowserUrl = savedInstanceState.getString(KEY_BROWSER_URL, null);
			mIsFirstTimeDisplay = savedInstanceState.getBoolean(KEY_IS_FIRST_TIME_DISPLAY, true);
		}

        // Activity result launchers must be registered before the fragment reaches STARTED, which
        // is why this happens in onCreate. Only RESULT_OK continues to the site or the viewing
        // history.
        mNameCardResultLauncher = registerForActivityResult(new AuthenticateNCARContract(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                switch (result.getRequestCode()) {
                    case REQUEST_TOP_AUTH_NC_CHECK:
                        showTopAuthSite(mSiteNo, mIsWebView, mTitle);
                        break;
                    case REQUEST_AUDIO_NC_CHECK:
                        showViewHistory();
                        break;
                }
            }
        });

        // Back always leaves for the event list rather than popping the fragment.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        returnEventListActivity();
                    }
                });
    }

    /**
     *  HOME 画面のレイアウトを作成します。
     *
     * @param inflater inflater
     * @param container ViewGroup
     * @param savedInstanceState 状態保持用の Bundle
     * @return Fragment の layout
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.home2_fragment_view, container, false);
    }

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setContents();
		setAudioNameCardCallback();
	}

    /**
     * Activity が表示された場合に実行されます。
     */
    @Override
    public void onResume() {
        super.onResume();

        WebView wView = getContentWebView();
        if (wView != null) {
            wView.onResume();
        }

        // A hidden fragment does not show or hide its screen here. onHiddenChanged does that when
        // visibility changes.
        if (!isHidden()) {
            onShowScreen();

            if (!mIsFirstTimeDisplay) {
                // 初回表示時はアップデートチェックを行わない
                MyResources.updateCheckEventTop(getActivity());
            } else {
                mIsFirstTimeDisplay = false;
            }
        }
    }

    /**
     * Activity が非表示となる場合に実行されます。
     */
    @Override
    public void onPause() {
        super.onPause();

        WebView wView = getContentWebView();
        if (wView != null) {
            wView.onPause();
        }

        if (!isHidden()) {
            onHideScreen();
        }
    }

    /**
     * Activity が破棄される場合に実行されます。
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 広告層が残っていれば削除しておく
        dismissAdvertisement();

        MyResources.cancelUpdateCheck();
        MyResources.dismissCheckDialog();

        // HTML の表示解除
        removeContents();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mOnCheckPasswordVModel = null;
    }

    /**
     * 状態保存
     *
     * @param outState 保持する値の入れ物
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!StringUtils.isEmpty(mBrowserUrl)) {
            outState.putString(KEY_BROWSER_URL, mBrowserUrl);
        }
        // Always saved as false, so a recreated fragment runs the update check on its first
        // resume.
        outState.putBoolean(KEY_IS_FIRST_TIME_DISPLAY, false);
    }

    /**
     * hidden フラグが変更された時に呼ばれます。
     * @param hidden hidden フラグ
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            onHideScreen();
        } else {
            onShowScreen();
        }
    }

 /** ネームカードサーバ ********************************************************************************/
    // 通信ダイアログ
    private MyScheProgressDialog mProgressDialog;
    @Override
    public void onPreExecuteNameCardServer() {
        FragmentActivity act = getActivity();
        if (act == null) {
            return;
        }
        // Any earlier progress dialog is closed first so dialogs do not stack.
        MyScheProgressDialog.dismiss(mProgressDialog);
        mProgressDialog = MyScheProgressDialog.show(act, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
    }

    @Override
    public void onPostExecuteNameCardServer(Tuple3<Integer, String/*ErrCode*/, String> params, int requestCode) {
        MyScheProgressDialog.dismiss(mProgressDialog);

        FragmentActivity act = getActivity();
        if (act == null) {
            return;
        }

        if (params != null) {
            // Only a first value of 1 is routed by the status code in second. Any other first
            // value shows the server message in third, and a null tuple shows the generic server
            // error. Unlisted codes also show third.
            if (params.first.intValue() == 1) {
                switch (requestCode) {
                    case REQUEST_TOP_AUTH_LOGIN:
                        switch (params.second) {
                            case "200":
                                showTopAuthSite(mSiteNo, mIsWebView, mTitle);
                                break;
                            case "404":
                                NameCardStatus.logout(act, 8);
                                startTopAuthNCActivity(act);
                                break;
                            case "409":
                                // The login ID is kept so that, once the forced logout returns
                                // 200, the same ID can be logged in again. If it is empty, a 200
                                // on logout does nothing.
                                showConfirmDialog(act, mTempNameCardLoginId = NameCardStatus.getLoginId(act, 8), 21);
                                break;
                            default:
                                mDialog = Common.showAlertDialog(act, "", params.third);
                                break;
                        }
                        break;

                    case REQUEST_TOP_AUTH_LOGOUT:
                        switch (params.second) {
                            case "200":
                                if (!StringUtils.isEmpty(mTempNameCardLoginId)) {
                                    NameCardStatus.login(act, 8, mTempNameCardLoginId);
                                    showTopAuthSite(mSiteNo, mIsWebView, mTitle);
                                }
                                break;
                            case "404":
                                NameCardStatus.logout(act, 8);
                                startTopAuthNCActivity(act);
                                break;
                            default:
                                mDialog = Common.showAlertDialog(act, "", params.third);
                                break;
                        }
                        break;

                    case REQUEST_AUDIO_LOGIN:
                        switch (params.second) {
                            case "200":
                                showViewHistory();
                                break;
                            case "404":
                                // A 404 on the audio login clears every name-card login. The other
                                // 404 branches clear only the one kind involved.
                                NameCardStatus.logoutAll(act);
                                startAudioPWCheckActivity();
                                break;
                            case "409":
                                showConfirmDialog(act, mTempNameCardLoginId = NameCardStatus.getLoginId(act, REQUEST_AUDIO_LOGIN), 23);
                                break;
                            default:
                                mDialog = Common.showAlertDialog(act, "", params.third);
                                break;
                        }
                        break;

                    case REQUEST_AUDIO_LOGOUT:
                        switch (params.second) {
                            case "200":
                                if (!StringUtils.isEmpty(mTempNameCardLoginId)) {
                                    NameCardStatus.login(act, REQUEST_AUDIO_LOGIN, mTempNameCardLoginId);
                                    showViewHistory();
                                }
                                break;
                            case "404":
                                NameCardStatus.logout(act, REQUEST_AUDIO_LOGIN);
                                startAudioPWCheckActivity();
                                break;
                            default:
                                mDialog = Common.showAlertDialog(act, "", params.third);
                                break;
                        }
                        break;
                }
            } else {
                mDialog = Common.showAlertDialog(act, "", params.third);
            }
        } else {
            mDialog = Common.showAlertDialog(act, "", getString(ResourceConverter.convertId(R.string.ja_serverResponseError)));
        }
    }

    @Override
    public void onCancelledNameCardServer(Tuple3<Integer, String/*ErrCode*/, String> params, int requestCode) {
        MyScheProgressDialog.dismiss(mProgressDialog);
    }


	/** トップページ認証 **********************************************************************************/
	private static final int REQUEST_TOP_AUTH_PASSWORD = 1;// パスワード確認画面起動
	private static final int REQUEST_TOP_AUTH_LOGIN = 2;// ログインサーバー通信（自動再ログイン）
	private static final int REQUEST_TOP_AUTH_NC_CHECK = 3;// ログイン直後の処理
	private static final int REQUEST_TOP_AUTH_LOGOUT = 4;// ログアウトサーバー通信（自動ログアウト）
	private static final int REQUEST_TOP_AUTH_CONFIRM = 5;
	private String mSiteNo;
	private boolean mIsWebView;
	private  String mTitle;

	public void onTopAuthNegativeClick(int requestCode) {

	}

	public void onTopAuthPasswordPassed(int requestCode) {
		switch (requestCode) {
			case REQUEST_TOP_AUTH_PASSWORD:
				showTopAuthSite(mSiteNo, mIsWebView, mTitle);
				break;
		}
	}

	public void onTopAuthPasswordInvalid(int requestCode) {
		switch (requestCode) {
			case REQUEST_TOP_AUTH_PASSWORD:
				FragmentActivity act = getActivity();
				if (act != null && isResumed()) {
					UiUtils.showAlertDialog(act, 13);
				}
				break;
		}
	}

	/** オンデマンド再ログイン処理 **********************************************************************************/

	private static final int REQUEST_AUDIO_LOGIN = 6;// ログインサーバー通信（自動再ログイン）
	/**
	 * Request codes are only unique within each callback path. 5 is also REQUEST_TOP_AUTH_CONFIRM,
	 * but that one arrives through onConfirmDialog*, while this one arrives through the activity
	 * result and the ViewModel.
	 */
	private static final int REQUEST_AUDIO_NC_CHECK = 5;// ログイン直後の処理
	private static final int REQUEST_AUDIO_CONFIRM = 7;
	private static final int REQUEST_AUDIO_LOGOUT = 8;// ログアウトサーバー通信（自動ログアウト）

	/** マイクロバーチャルイベント **********************************************************************************/

	private boolean mIsShowAudioNCDialog = false;
	// 視聴履歴 URL
	private String mMiceVrtlUrl;
	// イベントコード
	private String mMiceVrtlEventCd;

	private String mMiceVrtlTitle;


	/** メンバ **********************************************************************************/
	// 認証ダイアログ
	private HomeWebIdAuthDialogFragment mHomeWebIdAuthDialogFragment;
    // アラートダイアログ
    private AlertDialog mDialog;

	/**
	 * ネームカード認証画面の結果受け取り
	 */
	private ActivityResultLauncher<Intent> mNameCardResultLauncher;

	private OnCheckPasswordViewModel mOnCheckPasswordVModel;

	public void onConfirmDialogPositiveClick(int requestCode) {
		switch (requestCode) {
			case REQUEST_START_BROWSER:
				if (mBrowserUrl != null) {
					startBrowser(mBrowserUrl);
				}
				break;
			case REQUEST_TOP_AUTH_CONFIRM:
				new NameCardServerManager(getActivity(), this).postLogoutLoginAsync(8, REQUEST_TOP_AUTH_LOGOUT, mTempNameCardLoginId);
				break;
			case REQUEST_AUDIO_CONFIRM:
				new NameCardServerManager(getActivity(), this).postLogoutLoginAsync(REQUEST_AUDIO_LOGIN, REQUEST_AUDIO_LOGOUT, mTempNameCardLoginId);
				break;
		}
	}

	public void onConfirmDialogNegativeClick(int requestCode) {

		int requestCodeForLoginId = -1;
		switch (requestCode) {
			case REQUEST_TOP_AUTH_CONFIRM:
				requestCodeForLoginId = 8;
				break;
			case REQUEST_AUDIO_CONFIRM:
				requestCodeForLoginId = REQUEST_AUDIO_LOGIN;
				break;
		}
		if (requestCodeForLoginId != -1) {
			NameCardStatus.logout(getActivity(), requestCodeForLoginId);
		}
	}

	private void showConfirmDialog(FragmentActivity act, CharSequence message, int requestCode) {
		if (act != null && isResumed()) {
			UiUtils.showConfirmForcefullyLogout(act, message, requestCode);
		}
	}

    /**
     * Activity 表示状態になった場合に実行されます。
     */
    private void onShowScreen() {

        // ステータスバーの背景色を黒にする
        ViewUtils.setStatusBarBackground(getActivity(), ContextCompat.getColor(getActivity(), android.R.color.black));

        Context context = getActivity();

        // basedate touroku
        FCMUtils.startRegistration(context.getApplicationContext(), 2);

        // 未読件数表示
        showBadgeCount();

        // 広告の表示
        long current = Calendar.getInstance().getTimeInMillis();
        if (shouldShowAdvertisement(current)) {
            Advertisement advertisement;
            if (EventUtils.existsAdBannerAPI(requireContext())) {
                // 公開期間内の広告を優先して表示する
                advertisement = getShowAdvertisement();
            } else {
                advertisement = getNextAdvertisement();
            }
            if (advertisement != null && showAdvertisement(advertisement)) {
                setAdvertisementShownDate(current);
                // 表示した広告の表示順を保存する
                int displayCycleType;
                // The setting written here must match the one getShowAdAndAdType reads for the
                // same group. Windowed ads rotate through 72 and the others through 36, so the two
                // groups advance independently. An Advertisement from getNextAdvertisement never
                // sets mHasTerm, so it always lands in 36.
                if (advertisement.mHasTerm) {
                    displayCycleType = 72;
                } else {
                    displayCycleType = 36;
                }
                SysSettei.setSysSettei(context, displayCycleType, advertisement.mDisplayOrder);
            }
        }

        FragmentActivity act = getActivity();
        // The field check and the tag lookup together keep the auth dialog from being shown twice.
        // One guards repeated resumes and the other guards a recreated fragment.
        if (mHomeWebIdAuthDialogFragment == null &&
                SysSettei.showStartupWebidAuth(requireContext()) &&
                act.getSupportFragmentManager().findFragmentByTag("home_web_id_auth_dialog") == null) {
            mHomeWebIdAuthDialogFragment = new HomeWebIdAuthDialogFragment();
            mHomeWebIdAuthDialogFragment.show(act.getSupportFragmentManager().beginTransaction(), "home_web_id_auth_dialog");

        }


        if (this.isAdded()) {
            Activity actTmp = getActivity();
            if (actTmp != null) {
                if (actTmp instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) actTmp;
                    mainActivity.setTabVisibility(false);
                }
            }
        }
    }

    private void onHideScreen() {

		// バックグラウンド・未読件数集とりのキャンセル
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
    }

    /**
     * HTML を表示します。
     */
    private void setContents() {
        Activity act = getActivity();

        if (act == null) {
            return;
        }

        String html;
        if (EventUtils.existsAdBannerAPI(requireContext())) {
            // cssを書き出すなどの関係で別にメソッドを用意
            html = editHtmlAndWriteCss();
        } else {
            // HTMLを編集
            html = editHtml();
        }

        WebView wView = getContentWebView();
        if (wView == null) {
            return;
        }

        // WebView 設定
        WebSettings ws = wView.getSettings();
        // The content is always loaded fresh. File access and the image base URL let relative
        // references in the template resolve against the image directory.
        ws.setUseWideViewPort(true);
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        wView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return startFunctions(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return startFunctions(request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // ナビゲートＯＫ
                view.setTag(CONTENTS_SHOWING);

                // The badge can be pushed from two places: here when the page finishes, or from
                // setBadge when the count arrives. Whichever happens second delivers the number. A
                // count still in progress (COUNTING) is skipped here, and setBadge later sees the
                // tag set on this view.
                if (mNotReadCount != COUNTING) {
                    String num = Integer.toString((mNotReadCount > 0) ? mNotReadCount : 0);
                    view.evaluateJavascript("javascript:setBadgeNumber(" + num + ");", null);
                }
            }

        });
        wView.loadDataWithBaseURL(FileUtils.getBaseUrlImg(act), html, "text/html", "UTF-8", "about:blank");
    }

    private String editHtml() {
        final int paddingStyleNo = getStyleNo();
        String html = FileUtils.readFromHtmlDir(requireContext(), ResourceConverter.convertFile("top_ja.html"));
		// The marker for the current style is removed first, which enables that style. The regex
		// then turns every remaining marker into "disabled". Example: with style 1,
		// "STYLEDISABLED1" becomes empty, and "STYLEDISABLED2" and "STYLEDISABLED3" become
		// "disabled". Running the regex first would disable all of them.
		return html.replace("STYLEDISABLED" + Integer.toString(paddingStyleNo), "").replaceAll("STYLEDISABLED[0-9]+", "disabled");
    }

	private String editHtmlAndWriteCss() {
		String html;

		final String PATTERN_AUTOPLAY_TIME = "{AUTOPLAY_TIME}";
		final String PATTERN_BANNER_COUNT = "{BANNER_COUNT}";
		final String PATTERN_SLIDE_BANNER = "{SLIDE_BANNER}";
		String autoPlayTimeStr = "0";
		String bannerCount = "0";
		String slideBannerStr = "";

		List<TrnBannerDto> bannerList = TrnBanner.getBannerList(requireContext());
		if (!bannerList.isEmpty()) {
			// -1 means the CSS could not be written, and any exception from writeFooterCss is
			// swallowed here. In that case autoplay stays "0" and the slide HTML stays empty. The
			// banner count placeholder still receives "-1".
			int count = -1;
			try {
				count = writeFooterCss(bannerList);
			} catch (Exception e) {
				// write error
			}
			if (count != -1) {
				int autoPlayTime = SysSettei.getIntSysSettei(requireContext(), 71);
				// The setting is in seconds and the page expects milliseconds, for example 5
				// becomes "5000".
				autoPlayTimeStr = Integer.toString(autoPlayTime * 1000);
				slideBannerStr = getSlideBanner(bannerList);
			}
			bannerCount = Integer.toString(count);
		}

		final int paddingStyleNo = getStyleNo();
		html = FileUtils.readFromHtmlDir(requireContext(), ResourceConverter.convertFile("top_ja.html"));
		// Same marker rule as editHtml. The three banner placeholders below are then filled in,
		// and any that are absent from the template are left untouched.
		html = html.replace("STYLEDISABLED" + Integer.toString(paddingStyleNo), "").replaceAll("STYLEDISABLED[0-9]+", "disabled");
		html = html.replace(PATTERN_AUTOPLAY_TIME, autoPlayTimeStr);
		html = html.replace(PATTERN_BANNER_COUNT, bannerCount);
		html = html.replace(PATTERN_SLIDE_BANNER, slideBannerStr);
		return html;
	}

	private int getStyleNo() {
		// paddingBottomのstyle用番号を決定する
		int w = Common.getDisplayWidth(getActivity());
		int h = Common.getDisplayHeight(getActivity());
		// The height-to-width ratio selects the bottom-padding style. 1080x2400 gives 2.22, which
		// is style 2. 1080x1920 gives 1.78, which is style 1. 1536x2048 gives 1.33, which is style
		// 3. A width larger than the height gives a ratio below 1, which also means style 3.
		double rate = (double) h / w;
		int paddingStyleNo;
		if (rate > 1.84) {
			// iPhoneX†
			// rate 2.12
			paddingStyleNo = 2;
		} else if (rate > 1.41) {
			// Android NEXUS6 2560x1440
			// rate 1.77
			// iPhoneSE
			// rate 1.77
			paddingStyleNo = 1;
		} else {
			// Android Nexus7 1200×1824（ChromeOSはハードウエアキーなし）
			// rate 1.52
			paddingStyleNo = 3;
		}
		return paddingStyleNo;
	}

	private void removeContents() {
		WebView wView = getContentWebView();
		if (wView == null) {
			return;
		}

		// Clearing the tag stops setBadge from pushing a count into the blank page.
		wView.setTag(null);
		wView.loadUrl("about:blank");
	}

    /**
     * other app scheme と連動する処理を起動します。
     * @param url other app scheme を含む URL 文字列です
     * @return other app scheme と連動するだけの処理を行った場合は true。そうでない場合は false です
     */
    private boolean startFunctions(String url) {

        // Returning true stops the WebView from loading the URL itself. Schemes not handled here
        // go on to the activity table, and a false result from there lets the WebView load the
        // URL.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        // アプリ関連処理
        switch (scheme) {
            case "app-banner":
                showBannerPage(uri);
                return true;
            case "app-language":
                changeLanguage();
                return true;
            case "app-return":
                returnEventListActivity();
                return true;
            case "app-browser":
                // A t or logout parameter opens the registration screen instead of a browser.
                // popup=no opens the browser directly. Anything else asks first. The URL is kept
                // in mBrowserUrl, and saved across recreation, so the confirm callback can still
                // open it.
                String tokenQueryParameter = uri.getQueryParameter("t");
                String logoutQueryParameter = uri.getQueryParameter("logout");
                if (!StringUtils.isEmpty(tokenQueryParameter) || !StringUtils.isEmpty(logoutQueryParameter)) {
                    String loginIdDef = tokenQueryParameter == null ? "" : tokenQueryParameter;
                    String logoutDef = logoutQueryParameter == null ? "" : logoutQueryParameter;
                    Intent intent = MyRegisterActivity.createIntent(getActivity(), uri.getQueryParameter("q"), loginIdDef, logoutDef);
                    if (intent != null) {
                        startActivity(intent);
                    }
                } else {
                    // リンク先を外部ブラウザで開く
                    if ("no".equals(uri.getQueryParameter("popup"))) {
                        startBrowser(url);
                    } else {
                        UiUtils.showConfirmDialog(getActivity(), 4, 17);
                        mBrowserUrl = url;
                    }
                }
                return true;
        }

        return startAnotherActivity(url);
    }

    /**
     * バナーのリンク先を表示します。
     * @param uri app-banner の URI
     */
    private void showBannerPage(Uri uri) {
        String link = uri.getQueryParameter("q");
        String bannerId = uri.getQueryParameter("id");
        if (link == null) {
            return;
        }

        Uri linkUri = Uri.parse(link);
        if (linkUri != null) {
            String linkScheme = linkUri.getScheme();
            if (linkScheme != null) {
                if (linkScheme.equals("highlight")) {
                    return;
                }
                if (linkScheme.equals("session")) {
                    showSession(linkUri.getHost(), bannerId);
                    return;
                }
            }
        }

        Intent intent = UiUtils.createIntentBrowser(link);
        if (intent != null) {
            startActivity(intent);
        }
        if (!StringUtils.isEmpty(bannerId)) {
            // The id parameter must be a decimal integer, because parseInt throws otherwise. A
            // missing or empty id skips the click log.
            sendClickLog(Integer.parseInt(bannerId));
        }
    }

    /**
     * セッション詳細画面を表示します。
     * @param sessionText セッション情報
     * @param bannerId 広告バナーID
     */
    private void showSession(String sessionText, String bannerId) {
        if (StringUtils.isEmpty(sessionText)) {
            return;
        }
        Intent intent = new Intent(getActivity(), SessionInfoActivity.class);
        intent.putExtra("text", sessionText);
        startActivity(intent);
        if (!StringUtils.isEmpty(bannerId)) {
            sendClickLog(Integer.parseInt(bannerId));
        }
    }

    /**
     * 表示言語を切り替えて画面を再起動します。
     */
    private void changeLanguage() {
        Activity act = getActivity();
        // The language is toggled before MainActivity restarts, so the new screen reads the new
        // language.
        ResourceConverter.toggleLanguage(act);
        Intent intent = new Intent(act, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (act != null) {
            act.finish();
        }
        startActivity(intent);
    }

    /**
     * リンク先を外部ブラウザで開きます。
     * @param url q パラメータにリンク先を持つ URL
     */
    private void startBrowser(String url) {
        Intent intent = UiUtils.createIntentBrowser(Uri.parse(url).getQueryParameter("q"));
        if (intent != null) {
            startActivity(intent);
        }
    }

	/**
     * その他のアプリと連動する処理を起動します。
     * @param url その他のアプリ連動 URL 文字列です
     * @return 連動する処理を行った場合は true。一致する scheme がない場合は false です
     */
    private boolean startAnotherActivity(String url) {

        String scheme = Uri.parse(url).getScheme();
        List<ActivityPropertyDto> properties = constructActivityPropertyList();
        ActivityPropertyDto activityPropertyDto = null;
        for (ActivityPropertyDto property : properties) {
            if (scheme.equals(property.getAppScheme())) {
                activityPropertyDto = property;
                break;
            }
        }
        if (activityPropertyDto == null) {
            return false;
        }

        // Entries with no class are tab switches inside MainActivity. Only overview, search,
        // mylist and schedule are registered that way.
        if (activityPropertyDto.getCls() != null) {
            if (activityPropertyDto.isExtra()) {
                startActivityWithExtra(url, activityPropertyDto);
            } else {
                Intent intent = new Intent(getActivity(), activityPropertyDto.getCls());
                startActivity(intent);
            }
        } else {
            switchToTab(scheme);
        }
        return true;
    }

    /**
     * イベント一覧画面を起動します。
     */
    private void returnEventListActivity() {
        Activity currentActivity = getActivity();
        if (currentActivity != null) {
            // アップデートチェック中断
            MyResources.cancelUpdateCheck();
            Intent intent = new Intent(getActivity(), EventListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            currentActivity.finish();
        }
    }

    /**
     * ActivityProperty のリストを取得します。
     * @return ActivityProperty のリスト
     */
    private List<ActivityPropertyDto> constructActivityPropertyList() {
        List<ActivityPropertyDto> activityPropertyDtoList = new ArrayList<>();

        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_NOW, KaisaiSessionList2Activity.class, false));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_OVERVIEW, null, false));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_FLOOR, KaijoList2Activity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_MESSAGES, WhatsNewActivity.class, false));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_INFORMATION, MenuActivity.class, false));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_SEARCH, null, false));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_SPEAKERS, SearchActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_PROGRAM, SearchActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_MY_LIST, null, false));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_SCHEDULE, null, false));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_EPOSTER, PosterVideoActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_EXHIBITORS, TenjiTileListActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_SPONSORS, SponsorListActivity.class, false));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_VENUES, VenueActivity.class, false));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_AREA_GUIDE, ShisetuActivity.class, false));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_REMOTE_HTML, WebViewBrowserActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_MY_REGISTRATION, MyRegisterActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_HELP, WebViewActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_SETTINGS, SettingListActivity.class, false));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_QA_TWEET, KaisaiQASessionListActivity.class, false));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_LOCAL_HTML, WebViewActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_LUNCHEON, LuncheonActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_INSTRUCTION, LuncheonActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_PRESENTATION_LIST, PresentationListActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_QUESTIONNAIRE, EventDocdownEnqueteActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_DOCUMENT, EventDocdownEnqueteActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_LOCALPDF, WebViewActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_VOICE, AudioSessionListActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_ONDEMANDSESSION, OndemandSessionListActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_LIVESESSION, LiveSessionListActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_COSEMINAR, WebViewBrowserActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_CMSINFORMATION, WhatsNewActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_TOPAUTH, WebViewBrowserActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_RELATEDSESSIONLIST, OtherList2Activity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_GAKKAISESSIONLIST, GakkaiListActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_SICHORIREKI, WebViewBrowserActivity.class, true));
        activityPropertyDtoList.add(new ActivityPropertyDto(SCHEME_APP_SESSIONLIST, KeisikiTopFlatListActivity.class, true));

        return activityPropertyDtoList;
    }

    /**
     * Activity を起動するメソッドですが、 Activity の起動方法が通常とは異なります。
     *
     * @param url other app scheme
     * @param activityPropertyDto Activity のクラス情報
     */
    private void startActivityWithExtra(String url, ActivityPropertyDto activityPropertyDto) {
        Activity act = getActivity();
        Uri uri = Uri.parse(url);
        Intent intent = null;

        switch (activityPropertyDto.getAppScheme()) {

            // A q that is not a PDF leaves intent null, so nothing opens.
            case SCHEME_APP_LOCALPDF:// ＵＩイベントからの連動のみ
                String pdfName = uri.getQueryParameter("q");
                if (FileUtils.isPdf(pdfName)) {
                    UiUtils.showResHtmlPdfFromEvent(act, pdfName);
                    return;
                }
                break;

            case SCHEME_APP_LOCAL_HTML:
                String file = uri.getQueryParameter("q");
                if (!StringUtils.isEmpty(file)) {
                    String titleQueryParameter = uri.getQueryParameter("t");
                    String title = !StringUtils.isEmpty(titleQueryParameter) ? titleQueryParameter : "";
                    intent = new Intent(act, WebViewActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("file", file);
                }
                break;

            case SCHEME_APP_REMOTE_HTML:
                String remoteHtmlPath = uri.getQueryParameter("q");
                if (!StringUtils.isEmpty(remoteHtmlPath)) {
                    String queryParameter = uri.getQueryParameter("t");
                    String remoteTitle = StringUtils.isEmpty(queryParameter) ? "" : queryParameter;
                    String backbutton = uri.getQueryParameter("backbutton");
                    String forceDark = uri.getQueryParameter("forcedark");
                    String uid = uri.getQueryParameter("uid");
                    // The back button is on unless backbutton=no. forcedark and uid are only
                    // enabled by the exact value "yes".
                    intent = WebViewBrowserActivity.createIntent(act, remoteHtmlPath, remoteTitle, !"no".equals(backbutton), "yes".equals(forceDark), "yes".equals(uid));
                }
                break;

            case SCHEME_APP_MY_REGISTRATION:
                String myRegistrationPath = uri.getQueryParameter("q");
                if (!StringUtils.isEmpty(myRegistrationPath)) {
                    String myRegistrationTitleParam = uri.getQueryParameter("t");
                    String myRegistrationTitle = StringUtils.isEmpty(myRegistrationTitleParam) ? "" : myRegistrationTitleParam;
                    String logout = uri.getQueryParameter("logout");
                    intent = MyRegisterActivity.createIntent(act, myRegistrationPath, myRegistrationTitle, !StringUtils.isEmpty(logout) ? logout : "");
                }
                break;

            case SCHEME_APP_INSTRUCTION:
                intent = LuncheonActivity.createIntent(act, 2, getString(ResourceConverter.convertId(R.string.ja_luncheonSeminar2)));
                break;

            case SCHEME_APP_LUNCHEON:
                intent = LuncheonActivity.createIntent(act, 1, getString(ResourceConverter.convertId(R.string.ja_luncheonSeminar)));
                break;

            case SCHEME_APP_PRESENTATION_LIST:
                String presentationIds = uri.getQueryParameter("q");
                // Underscore-separated IDs are passed comma-separated, for example "12_34" becomes
                // "12,34". An empty or null value is passed as it is.
                intent = PresentationListActivity.createIntent(act, !StringUtils.isEmpty(presentationIds) ? presentationIds.replace("_", ",") : presentationIds, uri.getQueryParameter("t"));
                break;

            case SCHEME_APP_QUESTIONNAIRE:
                // アンケート起動
                intent = EventDocdownEnqueteActivity.createEventEnqueteIntent(act);
                break;

            case SCHEME_APP_DOCUMENT:
                // When the information-board password flag is set, documents open only after the
                // password check passes. The normal start below is skipped.
                if (SysGakkaiSettei.flagsContains(act, "informationboard_password_enable")) {
                    // パスワート認証
                    GakkaiPasswordChecker c = new GakkaiPasswordChecker(act, Gakkai.getMinPkMstGakkai(act), R.string.ja_passwordErrorTitle);
                    c.setDialogInterfaceOnClickListener(new AlertDialogOnPasswordListener() {
                        @Override
                        public void onDialogPasswordPassed() {
                            // 資料起動
                            Intent i = EventDocdownEnqueteActivity.createEventDocumentIntent(act);
                            if (i != null) {
                                startActivity(i);
                            }
                        }

                        @Override
                        public void onDialogNegativeClick() { ; }

                        @Override
                        public void onDialogPasswordInvalid() { ; }
                    });
                    c.showPasswordCheckDialog();
                    return;
                }
                // document起動
                intent = EventDocdownEnqueteActivity.createEventDocumentIntent(act);
                break;

            case SCHEME_APP_TOPAUTH:
				// トップページ認証
				showTopAuthNameCardOrPassInput(uri.getQueryParameter("site"), "i".equals(uri.getQueryParameter("display")), uri.getQueryParameter("t"));
				break;

			case SCHEME_APP_COSEMINAR:
				String coseminarTitle = uri.getQueryParameter("t");
				String coseminarUrl = uri.getQueryParameter("q");
				String coseminarRequestUrl = StringUtils.isEmpty(coseminarUrl) ? WebViewBrowserActivity.buildCoSeminarUrl(act) : WebViewBrowserActivity.buildCoSeminarUrl(act, coseminarUrl);
				intent = WebViewBrowserActivity.createIntent(act, coseminarRequestUrl, coseminarTitle, false, true, false, true);
				break;

			case SCHEME_APP_SICHORIREKI:
				String miceVrtlUrl = uri.getQueryParameter("q");
				String miceVrtlEventCd = uri.getQueryParameter("eventcd");
				String miceVrtlTitle = uri.getQueryParameter("t");
				if (!StringUtils.isEmpty(miceVrtlUrl) && !StringUtils.isEmpty(miceVrtlEventCd)) {
					showLiveAuthOrPassword(miceVrtlUrl, miceVrtlEventCd, miceVrtlTitle != null ? miceVrtlTitle : "");
				}
				break;

            case SCHEME_APP_EXHIBITORS:
                String exhibitorsFile = uri.getQueryParameter("q");
                if (!StringUtils.isEmpty(exhibitorsFile) && !TenjiParseImageActivity.hasYesClicked(act)) {
                    intent = TenjiParseImageActivity.createIntent(act, exhibitorsFile);
                } else {
                    intent = TenjiTileListActivity.createIntent(act, true);
                }
                break;

            case SCHEME_APP_RELATEDSESSIONLIST:
                String sessionSubCode = uri.getQueryParameter("q");
                if (!StringUtils.isEmpty(sessionSubCode)) {
                    intent = OtherList2Activity.createIntent(act, Integer.parseInt(sessionSubCode));
                }
                break;

            case SCHEME_APP_GAKKAISESSIONLIST:
                String gakkai = uri.getQueryParameter("q");
                if (!StringUtils.isEmpty(gakkai)) {
                    intent = GakkaiListActivity.createIntent(act, Integer.parseInt(gakkai));
                }
                break;

            case SCHEME_APP_SESSIONLIST:
            	// QUERY: 表示タイトル
                String sessionListTitle = uri.getQueryParameter("t");
                // PATH：検索条件
                String sessionListPath = uri.getQueryParameter("q");
                if (!StringUtils.isEmpty(sessionListPath)) {
                    // q is split on "_", for example "a_b" gives ["a", "b"], and the host picks
                    // the list type. An unknown host or an empty q starts nothing.
                    String[] paths = sessionListPath.split("_");
                    // HOST：検索種類
                    switch (uri.getHost()) {
						case "type":
							intent = KeisikiTopFlatListActivity.createIntent(act, paths, sessionListTitle);
                            break;
						case "session":
							intent = SessionTopFlatListActivity.createSessionIntent(act, paths, sessionListTitle);
							break;
						case "gakkai":
							intent = GakkaiTopFlatListActivity.createGakkaiIntent(act, paths, sessionListTitle);
							break;
						case "related":
							intent = OtherTopFlatListActivity.createOtherIntent(act, paths, sessionListTitle);
							break;
					}
                }
                break;

			case SCHEME_APP_HELP:
				intent = WebViewActivity.createIntent(act, getString(ResourceConverter.convertId(R.string.ja_myScheduleInfo)), ResourceConverter.convertFile("myschedule_ja.html"), 1);
				break;

            case SCHEME_APP_ONDEMANDSESSION:
                intent = OndemandSessionListActivity.createIntent(act, 3, uri.getQueryParameter("t"));
                break;

			case SCHEME_APP_LIVESESSION:
				String host = uri.getHost();
				// Host "1" shows live sessions in the on-demand list layout. Any other host,
				// including none, opens the live list.
				if (!SHOW_BY_ONDEMAND_LIST.equals(host)) {
					intent = new Intent(act, LiveSessionListActivity.class);
				} else {
					// オンデマンド一覧の形式でライブセッションを表示する
					intent = OndemandSessionListActivity.createIntent(act, 1, uri.getQueryParameter("t"));
				}
				break;

			case SCHEME_APP_CMSINFORMATION:
				intent = WhatsNewActivity.createInformationIntent(act, uri.getQueryParameter("t"));
				break;

			case SCHEME_APP_SPEAKERS:
				intent = new Intent(act, activityPropertyDto.getCls());
				intent.putExtra("isSpeakers", Boolean.TRUE);
				break;

			case SCHEME_APP_PROGRAM:
				intent = new Intent(act, activityPropertyDto.getCls());
				intent.putExtra("isProgram", Boolean.TRUE);
				break;

			case SCHEME_APP_EPOSTER:
				boolean posterExpandable = Options.isEposterExpandable(act);
				intent = new Intent(act, posterExpandable ? PosterVideoActivity.class : PosterVideoFlatActivity.class);
				break;

			case SCHEME_APP_FLOOR:
				// An event with no facility records skips the facility list and opens the floor
				// image with zumenId 1.
				int countSisetu = SysSisetu.countSisetu(act);
				if (countSisetu > 0) {
					intent = new Intent(act, activityPropertyDto.getCls());
				} else {
					// 施設Ｂのないイベントの場合は直接施設Ｃを呼び出す
					intent = new Intent(act, KaijoKaisaiSessionImageActivity.class);
					intent.putExtra("zumenId", 1);
				}
				break;

			case SCHEME_APP_VOICE:
				int type = 0;
				String typeQueryParameter = uri.getQueryParameter("type");
				// Only "1" or "2" select a type. Any other value, or none, gives 0.
				if ("1".equals(typeQueryParameter)) {
					type = 1;
				} else if ("2".equals(typeQueryParameter)) {
					type = 2;
				}
				intent = AudioSessionListActivity.createIntent(act, type);
				break;

			default:
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
    }

    /**
     * MainActivity 側のタブの index 値を切り替えます。
     *
     * @param scheme other app scheme
     */
    private void switchToTab(String scheme) {

        int switchTo;

        // These are tab indices in MainActivity. My list is 4, or 2 for paper events. -1 means no
        // switch.
        switch (scheme) {
            case SCHEME_APP_OVERVIEW:
                switchTo = 2;
                break;
            case SCHEME_APP_SEARCH:
                // The flag is set before switching so the search tab opens in keyword mode.
                PreferencesUtils.setStartKeywordSearch(getActivity(), true);
                switchTo = 1;
                break;
            // 演題一覧 と タイム表は考慮しない
            case SCHEME_APP_MY_LIST:
                // myListの表示切替更新
                if (!EventUtils.isPaperEvent(getActivity())) {
                    switchTo = 4;
                } else {
                    switchTo = 2;
                }
                break;
            case SCHEME_APP_SCHEDULE:
                switchTo = 3;
                break;
            default:
                switchTo = -1;
                break;
        }

        if (switchTo != -1) {
            Activity act = getActivity();
            if (act instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) act;
                mainActivity.switchToTab(switchTo);
            }
        }
    }

	private void showBadgeCount() {
		Activity act = getActivity();
		if (act == null) {
			return;
		}

		// 未読件数を表示するため、URLを取得する（データは SYS_SETTEI テーブルに保持されている）
		String url = SysSettei.getWhatsNewFileUrl(getActivity());
		if (StringUtils.isEmpty(url)) {
			// 未設定の場合は通信しない
			return;
		}

		// 未読件数表示
		mNotReadCount = COUNTING;
		mTask = new NotReadCountAsync(new AsyncCallback<Integer>() {

			@Override
			public void onCancelled(HttpResult<Integer> result, int requestCode) {
				// A cancelled count only resets the number. No dialog is shown and the badge is
				// not redrawn.
				mNotReadCount = 0;
			}

			@Override
			public void onComplete(HttpResult<Integer> result, int requestCode) {
				postNotReadCount(result);
			}

			@Override
			public Context getAppContext() {
				return HomeFragment.this.getContext();
			}
		});
		MyScheduleApplication app = (MyScheduleApplication) act.getApplication();
		mTask.request(NotReadCountAsync.TYPE_EVENT, url, app.executor, app.mainHandler);
	}

	private void postNotReadCount(HttpResult<Integer> result) {
		String errorMessage = "";
		// A null result, an exception, or null data all show the error dialog and reset the count
		// to 0. Only an exception supplies a message. In the other cases the dialog text is empty.
		if (result == null || result.mException != null) {
			// エラーダイアログの表示
			if (result != null) {
				errorMessage = OnePasCommon.getErrMessage(result.mException);
			}
			showBadgeError(errorMessage);
			mNotReadCount = 0;
		} else {
			if (result.mData != null) {
				mNotReadCount = result.mData.intValue();
			} else {
				showBadgeError(errorMessage);
				mNotReadCount = 0;
			}
		}

		setBadge();
	}

	private void showBadgeError(String errorMessage) {
		Common.showDialog(getActivity(), getString(ResourceConverter.convertId(R.string.ja_canNotGetNews)), errorMessage);
	}

	private void setBadge() {
		WebView wView = getContentWebView();
		// The tag is only set once the page has finished loading. Calling setBadgeNumber before
		// that would reach a page that is not ready yet.
		if (wView != null && !StringUtils.isEmpty((String) wView.getTag())) {
			String num = Integer.toString((mNotReadCount > 0) ? mNotReadCount : 0);
			wView.evaluateJavascript("javascript:setBadgeNumber(" + num + ");", null);
		}
	}

	/**
     * アプリ起動時の広告を表示します。
     * @param advertisement 広告内容
     * @return {@code true}: 表示ＯＫ, {@code false}: 表示NG
     */
    @SuppressLint("SetJavaScriptEnabled")
    private boolean showAdvertisement(Advertisement advertisement) {

        FragmentActivity act = getActivity();

        // An overlay is already present, so no second one is added. Because false is returned, the
        // shown date and order are not updated either.
        if (isShowAdvertisement()) {
            return false;
        }

        // 広告層の親レイアウト
        FrameLayout rootFLayout = getRootFlameLayout();
        if (rootFLayout == null) {
            return false;
        }

        // 広告表示
        String html = FileUtils.readFromHtmlDir(getActivity(), ResourceConverter.convertFile("pop_banner_ja.html"));
        if (StringUtils.isEmpty(html)) {
            return false;
        }

		String imageFileName = advertisement.mImageFile == null ? "" : advertisement.mImageFile;
		String advUrl = advertisement.mUrl == null ? "" : advertisement.mUrl;
		int bannerId = advertisement.mPkTrnKoukoku;

		html = html.replace("{POPBANNER}", imageFileName);
		if (EventUtils.existsAdBannerAPI(requireContext())) {
			// "1" hides the detail button when the ad has no link URL.
			html = html.replace("{HIDE_DETAIL_BTN}", StringUtils.isEmpty(advertisement.mUrl) ? "1" : "0");
		} else {
			// 広告クリック数用のIDに100を加算する
			bannerId = bannerId + 100;
		}
		final int BANNER_ID = bannerId;

		WebView wView = new WebView(act);
		// The WebView stays invisible until onPageFinished, so a half-loaded page never appears
		// over the home screen.
		wView.setVisibility(View.INVISIBLE);
		setAdvertiseLayoutParams(wView);
		wView.setWebViewClient(new WebViewClient() {
			@SuppressLint("all")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return urlLoading(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return urlLoading(view, request.getUrl().toString());
			}

			private boolean urlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				String tmpScheme = uri.getScheme();
				switch (tmpScheme) {
					case "skip":
						// 広告表示をクリック（すぐに終了する）
						dismissAdvertisement();
						return true;
					case "detail":
						dismissAdvertisement();
						if (EventUtils.existsAdBannerAPI(requireContext())) {
							Uri parse = Uri.parse(advUrl);
							String scheme = null;
							String host = null;
							if (parse != null) {
								scheme = parse.getScheme();
								host = parse.getHost();
							}
							// With the ad banner API, a link without both a scheme and a host only
							// closes the overlay and is not logged. "highlight" only logs the
							// click. "session" opens the session detail using the host as its
							// text. Any other scheme falls through to the browser or store
							// handling below.
							if (StringUtils.isEmpty(scheme) || StringUtils.isEmpty(host)) {
								dismissAdvertisement();
								return true;
							}
							switch (scheme) {
								case "highlight":
									sendClickLog(BANNER_ID);
									return true;
								case "session":
									if (!StringUtils.isEmpty(host)) {
										Intent intent = new Intent(getActivity(), SessionInfoActivity.class);
										intent.putExtra("text", host);
										startActivity(intent);
										sendClickLog(BANNER_ID);
									}
									return true;
							}
						}
						Uri uri1 = Uri.parse(advUrl);
						String authority = uri1.getAuthority();
						// Links on play.google.com open through the store intent and are not
						// logged. All other links open in a viewer and send the click log.
						if (authority != null && authority.equals("play.google.com")) {
							Intent playStoreIntent = UiUtils.createIntentGooglePlay(advUrl);
							if (playStoreIntent != null) {
								startActivity(playStoreIntent);
							}
						} else {
							// 「詳細はこちら」をクリック（広告クリック数記録用サーバーへ通知する）
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri1);
							startActivity(browserIntent);
							sendClickLog(BANNER_ID);
						}
						return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.setVisibility(View.VISIBLE);
			}

		});

		mAdvertiseLayout = new RelativeLayout(act) {
			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				/**
				 * 広告中の背景画面タッチ時のイベントを無効化する処理
				 * この処理をはさまないとwebviewの読込Okになったときのタッチが全体に伝搬してしまうため
				 */
				if (getVisibility() == View.VISIBLE) {
					return true;
				}
				return super.onTouchEvent(ev);
			}
		};
		mAdvertiseLayout.setBackgroundResource(R.color.advertiseBackColor);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mAdvertiseLayout.setLayoutParams(param);
		mAdvertiseLayout.addView(wView);
		// 親レイアウトに追加
		rootFLayout.addView(mAdvertiseLayout);

		// WebView 設定
		WebSettings ws = wView.getSettings();
		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);
		wView.loadDataWithBaseURL(FileUtils.getBaseUrlImg(act), html, "text/html", "UTF-8", "about:blank");

        return true;
    }

	/**
	 * 広告クリックログの送信
	 *
	 * @param bannerId 広告バナーID
	 */
	private void sendClickLog(int bannerId) {
		FragmentActivity context = getActivity();
		String eventAppName = EventUtils.getEventAppName(context);
		try {
			if (!StringUtils.isEmpty(eventAppName)) {
				AdClickSender.send(context, eventAppName, bannerId, ResourceConverter.LANGUAGE_MODE);
			}
		} catch (NumberFormatException nfe) {
			// 正常に動作しないので例外出したら困る
		}
	}

    /**
     * 広告のレイアウトを設定します。
     * @param wView　ＷＥＢＶＩＥＷ
     */
    private void setAdvertiseLayoutParams(WebView wView) {
        double w = getResources().getDimension(R.dimen.fullAdvertisementWidth);
        double h = getResources().getDimension(R.dimen.fullAdvertisementHeight);

        int displayWidth = Common.getDisplayWidth(getActivity());
        final int widthThreshold = 2;

        // The ad is enlarged by 1.5 when the display is at least twice the ad width. Example: a
        // 300x250 ad on a 720-pixel-wide display (720 >= 600) is shown at 450x375.
        if (displayWidth >= (int) (w * widthThreshold)) {
            final double dpi2Magnification = 1.5;
            w *= dpi2Magnification;
            h *= dpi2Magnification;
        }

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) w, (int) h);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);

        wView.setLayoutParams(param);
    }

    /**
     * 現在、広告を表示中かどうかを取得します。
     * @return {@code true}: 表示中、 {@code false}: 非表示中
     */
    private boolean isShowAdvertisement() {
        return mAdvertiseLayout != null;
    }

    /**
     * 広告を表示中であれば削除します。
     * @return {@code true}: 広告を削除した、 {@code false}: 広告は非表示中
     */
    public boolean isDismissAdvertisement() {
        if (!isShowAdvertisement()) {
            return false;
        }
        dismissAdvertisement();
        return true;
    }

    /**
     * 広告の表示を削除します。
     */
    private void dismissAdvertisement() {

        // The overlay reference is cleared in every path except when its first child is not a
        // WebView. In that case it stays set, and isShowAdvertisement keeps reporting an overlay.
        if (!isShowAdvertisement()) {
            mAdvertiseLayout = null;
            return;
        }

        FrameLayout rootFLayout = getRootFlameLayout();
        if (rootFLayout == null) {
            mAdvertiseLayout = null;
            return;
        }

        mAdvertiseLayout.setVisibility(View.GONE);
        View v = mAdvertiseLayout.getChildAt(0);
        if (v != null && v instanceof WebView) {
            WebView wView = (WebView) v;
            if (wView != null) {
                rootFLayout.removeView(mAdvertiseLayout);
                mAdvertiseLayout = null;
            }
        }
    }

    /**
     * 広告を表示すべきかどうかを判断します。
     *  1. システム設定値 35（表示間隔の秒数）が 0 以外である
     *  2. 前回の広告表示日時に表示間隔を足した時刻が、現在時刻以前である
     *
     * @param current 現在時刻
     * @return {@code true}: 表示すべき、 {@code false}: 表示すべきではない
     */
    private boolean shouldShowAdvertisement(long current) {
        Activity act = getActivity();
        try {
            // Setting 35 holds the minimum interval between pop-up ads in seconds, and 0 turns the
            // pop-up off. With no stored date, lastDisplayed stays 0, so the ad is due at once.
            // Example: with 3600 the interval is 3,600,000 ms. After a display at 10:00:00, the ad
            // is due again from 11:00:00, and at 10:59:59 it is not. An unparsable date or a
            // database error both suppress the ad.
            long numOfSec = SysSettei.getIntSysSettei(act, 35);
            if (numOfSec == 0) {
                return false;
            }

            long numOfMilliSec = TimeUnit.SECONDS.toMillis(numOfSec);

            String strLastDisplayed = SysSettei.getKoukokuDispDate(act);
            long lastDisplayed = 0;
            if (!strLastDisplayed.isEmpty()) {
                try {
                    final String DB_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
                    Date date = new SimpleDateFormat(DB_DATE_FORMAT).parse(strLastDisplayed);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    lastDisplayed = cal.getTimeInMillis();
                } catch (ParseException e) {
                    return false;
                }
            }

            return (lastDisplayed + numOfMilliSec <= current);
        } catch (SQLiteException e) {
        }
        return false;
    }

    /**
     * 広告バナーの表示日時を別スレッドで保存します。
     *
     * @param current 現在時刻
     */
    private void setAdvertisementShownDate(final long current) {

        // The write runs off the main thread, so the stored date may land after this method
        // returns. The date is only set after showAdvertisement has returned true.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(current);
                // This pattern must match the one used to parse the date in
                // shouldShowAdvertisement. Otherwise parsing fails there and the ad is never shown
                // again.
                final String DB_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
                SimpleDateFormat sdf = new SimpleDateFormat(DB_DATE_FORMAT);

                try {
                    SysSettei.setKoukokuDispDate(getActivity(), sdf.format(cal.getTime()));
                } catch (ParseException e) {
                }
            }
        });

        t.start();
    }

    /**
     * 前回表示した広告の表示順から次の広告情報を取得します。
     * 次の広告がない場合は先頭から取得し直す。
     *
     * @return 次の広告情報
     */
    private Advertisement getNextAdvertisement() {

        Activity act = getActivity();

        // A stored value of -1 is read as 0. If no record follows lastDisplayOrder, the query is
        // repeated with -1 to start again from the first record. Only when that also finds nothing
        // is there no ad. A SQLiteException also yields no ad.
        int intLastDisplayOrder = SysSettei.getIntSysSettei(act, 36);
        int lastDisplayOrder = intLastDisplayOrder == -1 ? 0 : intLastDisplayOrder;
        Map<String, Object> map;
        try {
            map = TrnKoukoku.getNextDisplayOrderRecord(act, lastDisplayOrder);
            if (map == null) {
                map = TrnKoukoku.getNextDisplayOrderRecord(act, -1);
                if (map == null) {
                    return null;
                }
            }

        } catch (SQLiteException e) {
            return null;
        }

        Advertisement advertisement = new Advertisement();
        advertisement.mPkTrnKoukoku = (Integer) map.get(TrnKoukoku.PK_TRN_KOUKOKU_I);
        advertisement.mImageFile = (String) map.get(TrnKoukoku.IMAGE_FILE_S);
        advertisement.mUrl = (String) map.get(TrnKoukoku.URL_S);
        advertisement.mDisplayOrder = (Integer) map.get(TrnKoukoku.DISPLAY_ORDER_I);

        return advertisement;
    }

	/**
	 * 表示する広告情報を取得します。
	 * 公開期間内の広告があればそれを優先し、公開順に表示する。
	 *
	 * @return 次の広告情報
	 */
	private Advertisement getShowAdvertisement() {

		Tuple2<TrnKoukokuDto, Boolean> showAdDtoAndIsPlan = getShowAdAndAdType();
		if (showAdDtoAndIsPlan == null || showAdDtoAndIsPlan.first == null) {
			return null;
		}

		TrnKoukokuDto trnKoukokuDto = showAdDtoAndIsPlan.first;
		Advertisement advertisement = new Advertisement();
		advertisement.mPkTrnKoukoku = trnKoukokuDto.getPkTrnKoukoku();
		advertisement.mImageFile = trnKoukokuDto.getImageFile();
		advertisement.mUrl = trnKoukokuDto.getUrl();
		advertisement.mDisplayOrder = trnKoukokuDto.getDisplayOrder();
		advertisement.mHasTerm = showAdDtoAndIsPlan.second;

		return advertisement;
	}

	/**
	 * Shares the value 1 with REQUEST_TOP_AUTH_PASSWORD. The two are told apart only by which
	 * callback receives them.
	 */
	private static final int REQUEST_START_BROWSER = 1;

	private WebView getContentWebView() {
		View view = getView();
		return view != null ? (WebView) view.findViewById(R.id.contentView) : null;
	}

	private FrameLayout getRootFlameLayout() {
		View view = getView();
		return view != null ? (FrameLayout) view.findViewById(R.id.rootFLayout) : null;
	}

    /**
     * トップページ認証のサイトを開きます。
     *
     * @param siteNo お知らせ（ sich_orireki.site_no_s カラム、 マイクロバーチャルイベント URL ： site パラメータ）
     * @param isWebView お知らせ（ sich_orireki.display_s カラム、 マイクロバーチャルイベント：display パラメータ、カラム -> ’i’ ? true : false ）
     * @param title タイトル
     */
	private void showTopAuthSite(String siteNo, boolean isWebView, String title) {

        FragmentActivity act = getActivity();
		if (act == null || StringUtils.isEmpty(siteNo)) {
            return;
        }

        // サーバー URL
        Uri serverUriTmp = SysSettei.getPostEventUrl(act);
        if (serverUriTmp == null) {
            return;
        }

        // ユーザー ID
        String userId = SysLogin.getUserId(act);

        // ログイン ID
		String loginId = NameCardStatus.getLoginId(act, 8);

        // URL の組み立て
        Uri.Builder builder = serverUriTmp.buildUpon();
        // appendPath("") leaves a trailing slash after "external". The login ID and user ID fall
        // back to empty strings, so the parameters are always present.
        builder.appendPath("connector").appendPath("external").appendPath("").appendQueryParameter("site", siteNo)
                .appendQueryParameter("loginid", loginId == null ? "" : loginId).appendQueryParameter("device", "appli")
                .appendQueryParameter("lang", ResourceConverter.getLanguageCode()).appendQueryParameter("uid", userId == null ? "" : userId);

        String requestUrl = builder.build().toString();

        Intent intent;
        if (isWebView) {
            // アプリ内の WebView で開く
			intent = WebViewBrowserActivity.createIntent(act, requestUrl, title != null ? title : "", true, true);
        } else {
            intent = UiUtils.createIntentBrowser(requestUrl);
        }

        startActivity(intent);
    }

	/**
	 * ネームカード認証かパスワード認証で、サイトを開きます
	 *
	 * @param siteNo：お知らせ（ sich_orireki.site_no_s カラム、 マイクロバーチャルイベント URL ： site パラメータ）
	 * @param isWebView：お知らせ（ sich_orireki.display_s カラム、 マイクロバーチャルイベント：display パラメータ、カラム -> ’i’ ? true : false ）
	 * @param title：タイトル
	 */
	private void showTopAuthNameCardOrPassInput(String siteNo, boolean isWebView, String title) {

		FragmentActivity act = getActivity();
		if (act == null) {
			return;
		}
		mSiteNo = siteNo;
		mIsWebView = isWebView;
		mTitle = title;

		int nameCardStatus = NameCardStatus.getStatus(act, 8);
		// Status 3 triggers an automatic re-login on the server. When setting 60 is 1 and the
		// status is not 3, authentication is skipped and the site opens directly. Otherwise the
		// password option takes precedence over the name-card screen, which is only used for
		// status 1 or 2. Any other status with no password option does nothing. The site
		// parameters are stored first so the asynchronous callbacks can reuse them.
		if (nameCardStatus != 3 && SysSettei.getIntSysSettei(act, 60) != 1) {
			if (Options.isTopAuthPassword(act)) {
				showTopAuthPWCheckDialog(act, REQUEST_TOP_AUTH_PASSWORD);
			} else if (nameCardStatus == 1 || nameCardStatus == 2) {
				startTopAuthNCActivity(act);
			}
		} else if (nameCardStatus == 3) {
			// A return value of 3 from postLoginAsync is handled as "no connection", and the
			// request is not sent.
			if (3 == NameCardServer.postLoginAsync(act, this, 8, REQUEST_TOP_AUTH_LOGIN)) {
				mDialog = AlertDialogUtils.showMessageDialog(mDialog, act, AlertDialogUtils.NO_CONNECT_INTERNET);
			}
		} else {
			showTopAuthSite(siteNo, isWebView, title);
		}
	}

	/**
	 * Returns COUNTING (-1) when no CSS definition exists for the current style or the base CSS is
	 * empty. Otherwise it returns the number of banners written. The untouched parent CSS is
	 * copied to the template file once, on first use. Every later run rebuilds from that copy, so
	 * output from earlier runs is never fed back in. File errors propagate to the caller.
	 */
	private int writeFooterCss(List<TrnBannerDto> bannerList) throws Exception {
		int styleNo = getStyleNo();
		MyResources.BannerCss bannerCss = MyResources.BannerCss.getBannerCssByStyleNo(styleNo);
		if (bannerCss == null) {
			return COUNTING;
		}
		String parentFileName = ResourceConverter.convertFile(bannerCss.getParentFileName());
		String templateParentFileName = ResourceConverter.convertFile(bannerCss.getTemplateParentFileName());
		File parentFile = new File(MyResources.getImgPath(requireContext()), parentFileName);
		File templateParentFile = new File(MyResources.getImgPath(requireContext()), templateParentFileName);
		if (!templateParentFile.exists()) {
			// 元になるfooter.cssを書き込み用にコピーしておく。
			MyResources.copyFile(new FileInputStream(parentFile), new FileOutputStream(templateParentFile));
		}

		StringBuffer sb = FileUtils.readFromImgDirSBuf(requireContext(), bannerCss.getBaseFileName());
		if (sb == null || sb.length() == 0) {
			return COUNTING;
		}

		StringBuilder fullCss = new StringBuilder();
		for (TrnBannerDto bannerDto : bannerList) {
			StringBuilder sb1 = new StringBuilder();
			sb1.append(sb);
			Common.replaceSB("{BANNER_ID}", Integer.toString(bannerDto.getPkTrnBanner()), sb1);
			// styleNoによって使う画像ファイル名を分ける
			Common.replaceSB("{BANNER_FILE_NAME}", styleNo == 1 || styleNo == 2 ? bannerDto.getImageFile() : styleNo == 3 ? bannerDto.getImageFileP() : "", sb1);
			fullCss.append(sb1);
		}
		String fullCssStr = FileUtils.readFromImgDir(requireContext(), templateParentFileName).replace("{BANNER}", fullCss.toString());

		FileWriter writer = new FileWriter(parentFile);
		writer.write(fullCssStr);
		writer.close();

		return bannerList.size();
	}

    private String getSlideBanner(List<TrnBannerDto> bannerList) {

        if (bannerList == null || bannerList.isEmpty()) {
            return "";
        }

        StringBuffer sb = FileUtils.readFromHtmlDirSBuf(requireContext(), "footer_banner.html");
        if (sb == null || sb.length() == 0) {
            return "";
        }

        StringBuilder fullHTML = new StringBuilder();
        for (TrnBannerDto bannerDto : bannerList) {

            StringBuilder sb1 = new StringBuilder();
            sb1.append(sb);
            Common.replaceSB("{BANNER_ID}", Integer.toString(bannerDto.getPkTrnBanner()), sb1);
            Common.replaceSB("{LINK_URL}", bannerDto.getUrl(), sb1);
            fullHTML.append(sb1);
        }

        return fullHTML.toString();
    }

	private void setAudioNameCardCallback() {
		// Observing with the view lifecycle owner removes the observer when the view is destroyed,
		// so callbacks never reach a view that is gone.
		mOnCheckPasswordVModel = new ViewModelProvider(getActivity()).get(OnCheckPasswordViewModel.class);
		mOnCheckPasswordVModel.getOnCheckPasswordData().observe(getViewLifecycleOwner(),
				new Observer<OnCheckPasswordDto>() {
					@Override
					public void onChanged(OnCheckPasswordDto dto) {
						if (dto == null) {
							return;
						}

						switch (dto.requestCode) {
							case REQUEST_AUDIO_NC_CHECK:

								// The ViewModel is shared at activity scope. Its results are only
								// acted on when this fragment opened the audio password dialog
								// itself, which keeps results meant for other screens out.
								// initResult clears the value so that LiveData does not deliver it
								// again when the view is recreated.
								if (mIsShowAudioNCDialog) {
									if (dto.result == 1) {
										showViewHistory();
									} else if (dto.result == 2) {
										try {
											FragmentActivity act = getActivity();
											if (act != null) {
												UiUtils.showAlertDialog(act, 13);
											}
										} catch (ClassCastException cce) {
											// ほとんど発生しないためうちこんだ
										}
									}

									mIsShowAudioNCDialog = false;

									// 結果を初期化する
									if (mOnCheckPasswordVModel != null) {
										mOnCheckPasswordVModel.initResult();
									}
								}
								break;


							default:
								break;
						}
					}
				});
	}

	private void startAudioPWCheckActivity() {
		AudioPWCheckActivity.launchPWCheck(getActivity(), mNameCardResultLauncher, REQUEST_AUDIO_NC_CHECK);
	}

	private void startTopAuthNCActivity(Context context){
		TopAuthCheckActivity.launchPWCheck(context, mNameCardResultLauncher, REQUEST_TOP_AUTH_NC_CHECK);
	}

    private static void showTopAuthPWCheckDialog(FragmentActivity act, int requestCode) {
        if (act == null) {
            return;
        }

        FragmentManager fm = act.getSupportFragmentManager();
        // An existing password dialog is dismissed so only one is ever shown.
        TopAuthPWCheckDialogFragment dialog = (TopAuthPWCheckDialogFragment) fm.findFragmentByTag("top_auth_pw_checker_dialog");
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = TopAuthPWCheckDialogFragment.newInstance(requestCode);
        dialog.show(fm, "top_auth_pw_checker_dialog");
    }

    /**
	 * セッション視聴履歴かオンデマンド再ログインアラートダイアログを表示します。
	 *
	 * @param url 視聴履歴のUrl
	 * @param eventCd 視聴履歴のEventCd
	 * @param title タイトル
	 */
	private void showLiveAuthOrPassword(String url, String eventCd, String title) {

		FragmentActivity act = getActivity();
		if (act == null) {
			return;
		}
		mMiceVrtlUrl = url;
		mMiceVrtlEventCd = eventCd;
		mMiceVrtlTitle = title;

		int nameCardStatus = NameCardStatus.getStatus(act, REQUEST_AUDIO_LOGIN);
		// This follows the same flow as top-page auth, using name-card kind REQUEST_AUDIO_LOGIN
		// and setting 52 as the skip switch. Status 3 re-logs in. Otherwise setting 52 == 1 opens
		// the history directly. Otherwise a password dialog or the name-card screen is shown. The
		// URL, event code and title are kept for showViewHistory.
		if (nameCardStatus == 3 || SysSettei.getIntSysSettei(act, 52) == 1) {
			if (nameCardStatus == 3) {
				if (3 == NameCardServer.postLoginAsync(act, this, REQUEST_AUDIO_LOGIN, REQUEST_AUDIO_LOGIN)) {
					mDialog = AlertDialogUtils.showMessageDialog(mDialog, act, AlertDialogUtils.NO_CONNECT_INTERNET);
				}
			} else {
				showViewHistory();
			}
		} else if (Options.isOnseiPassword(act)) {
			// Set before showing the dialog so the observer in setAudioNameCardCallback accepts
			// the result.
			mIsShowAudioNCDialog = true;

            AudioPWCheckDialogFragment.showDialog(getParentFragmentManager(), REQUEST_AUDIO_NC_CHECK, null);
		} else if (nameCardStatus == 1 || nameCardStatus == 2) {
			startAudioPWCheckActivity();
		}
	}

	/**
	 * 受講履歴画面を表示します。
	 */
	private void showViewHistory() {

		FragmentActivity act = getActivity();
		if (act == null) {
			return;
		}

		if (!StringUtils.isEmpty(mMiceVrtlUrl) && !StringUtils.isEmpty(mMiceVrtlEventCd)) {

			mMiceVrtlTitle = mMiceVrtlTitle == null ? "" : mMiceVrtlTitle;

			String loginId = NameCardStatus.getLoginId(act, REQUEST_AUDIO_LOGIN);
			loginId = loginId == null ? "" : loginId;
			String buildViewHistoryUrl = buildViewHistoryUrl(mMiceVrtlUrl, mMiceVrtlEventCd, loginId);
			if (buildViewHistoryUrl != null) {
				// The title is already non-null here, because it was normalised two lines above.
				Intent webViewIntent = WebViewBrowserActivity.createIntent(act, buildViewHistoryUrl, mMiceVrtlTitle != null ? mMiceVrtlTitle : "", true, true, false, false, false, "", true);
				if (webViewIntent != null) {
					startActivity(webViewIntent);
				}
			}
		}
	}

	/**
	 * セッション視聴履歴のUrlを作成し、返却します。
	 *
	 * @param urlStr セッション視聴履歴のUrl
	 * @param eventCD イベントCD
	 * @param loginId ログインID
	 * @return セッション視聴履歴のUrl
	 */
	private static String buildViewHistoryUrl(String urlStr, String eventCD, String loginId) {

		Uri uri = Uri.parse(urlStr);

		if (uri != null) {

			// イベントCD-ログインID-MV を MD5 でハッシュ値変換
			String hashStr = Common.getHashString(eventCD + "-" + loginId + "-" + "MV" , "MD5");
			Uri.Builder builder = uri.buildUpon();
			builder
					.appendQueryParameter("loginid", loginId)
					.appendQueryParameter("token", hashStr)
					.appendQueryParameter("device", "appli")
			;

			uri = builder.build();
			return uri.toString();
		}
		return null;
	}

	// 目的イベントかつ公開期間以内で表示対象リストを返す
	@Nullable
	private Tuple2<TrnKoukokuDto, Boolean> getShowAdAndAdType() {
		// Ads inside a publication window take precedence over ads without one. Each group keeps
		// its own "last shown order" in a separate setting: 72 for the windowed group and 36 for
		// the rest. The Boolean in the result tells onShowScreen which of the two settings to
		// write back. Returns null when both lists are empty.
		List<TrnKoukokuDto> termKoukokuList =
				TrnKoukoku.getTermKoukokuList(requireContext(), Common.getCurrentDateTime());
		// 公開期間に入っている広告がある場合は公開期間内広告の表示
		if (!termKoukokuList.isEmpty()) {
			// 直前に開いたOrder番号の次のIndexのものを表示（該当Orderが一番下だった場合先頭表示）
			return Tuple2.of(getShowFullAd(
					termKoukokuList,
					SysSettei.getIntSysSettei(requireContext(), 72)), true);
		} else {
			List<TrnKoukokuDto> noTermKoukokuList =
					TrnKoukoku.getNoTermKoukokuList(requireContext());
			if (!noTermKoukokuList.isEmpty()) {
				// 直前に開いたOrder番号の次のIndexのものを表示（該当Orderが一番下だった場合先頭表示）
				return Tuple2.of(getShowFullAd(
						noTermKoukokuList,
						SysSettei.getIntSysSettei(requireContext(), 36)), false);
			}
		}
		return null;
	}

	// listがOrder降順の前提
	private TrnKoukokuDto getShowFullAd(List<TrnKoukokuDto> list, int lastOrder) {
		if (lastOrder == 0) {
			return list.get(0);
		} else {
			int indexMax = list.size() - 1;
			int index = 0;
			int lastIndex = -1;
			for (TrnKoukokuDto dto : list) {
				if (dto.getDisplayOrder() == lastOrder) {
					lastIndex = index;
					break;
				}
				index = index + 1;
			}
			if (lastIndex == -1) {
				return list.get(0);
			} else {
				return lastIndex < indexMax ? list.get(lastIndex + 1) : list.get(0);
			}
		}
	}
}
