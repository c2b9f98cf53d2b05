/*
 * Builds the app's settings/"more" menu out of twelve fixed rows in the layout, decides which rows
 * to hide from the login state and `MySociety.isOnepas()`, and sends each tap to a browser, an
 * activity, a system screen or a confirmation dialog. Logging out goes from a confirmation to an
 * optional background upload of local event codes (run on the application's executor, with the
 * result posted back through its main handler) and then to `logout`, which wipes local user data
 * and restarts navigation. Removing an account uses a two-step dialog, then an HTTP POST whose
 * success also ends in `logout`. `onStart` refreshes the login-dependent rows and the unread
 * badge, and `onStop` cancels the badge request. `onDetach` sets `mIsCancel` and cancels `mTask`,
 * so results that arrive late only dismiss the progress dialog.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.asynctask.NotReadCountAsync;
import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.commondb.CoTrnNewsRead;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.commondb.TrnMemberInfo;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.ContainerWebViewBrowserActivity;
import jp.co.prineza.myschedule.model.ContainerWhatsNewActivity;
import jp.co.prineza.myschedule.model.EventListActivity;
import jp.co.prineza.myschedule.model.EventSearchListActivity;
import jp.co.prineza.myschedule.model.LoginActivity;
import jp.co.prineza.myschedule.model.LoginMemberActivity;
import jp.co.prineza.myschedule.model.MyScheduleApplication;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FileUtils;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.LocaleUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.AsyncCallback;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.onepas.OnePasMainActivity;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

import org.json.JSONObject;

/**
 * Progress, alert and confirm dialogs (`showProgressDialog`, `dismissProgressDialog`,
 * `showAlertDialog`, `showConfirmDialog`) are not declared or imported here, so they come from
 * `ContainerBaseFragment` or a superclass of it.
 */
public class ContainerSettingListFragment extends ContainerBaseFragment {
    public static final String TAG = "ContainerSettingListFragment";

    /**
     * Row identifiers used as switch keys in `isAddList` and `onSettingClick`. They must stay
     * distinct, and they are compile-time constants so they can serve as case labels. Their
     * numbers do not follow the order of rows on screen.
     */
    private final int ID_ACCOUNT_INFO = 1;
    private final int ID_DOWNLOAD_HISTORY = 2;
    private final int ID_LOGOUT = 3;
    private final int ID_TERMS_AND_CONDITIONS = 4;
    private final int ID_PRIVACY_POLICY = 5;
    private final int ID_WHATS_NEW = 6;
    private final int ID_ABOUT_APP = 7;
    private final int ID_INQUIRY = 8;
    private final int ID_VERSION = 9;
    private final int ID_FACEBOOK = 10;
    private final int ID_MYSETTINGS = 11;
    private final int ID_REMOVE_ACCOUNT = 12;
    private static final int REQUEST_DOWNLOAD_HISTORY = 1;
    /**
     * Set to true only in `onDetach` and never set back to false in this class. `notifyResult`
     * reads it on the handler thread to drop upload results after the fragment has detached.
     */
    private boolean mIsCancel;
    /**
     * The in-flight account-removal request; `onDetach` cancels it.
     */
    private HttpAsync mTask;
    /**
     * The unread-count request that each `onStart` starts when the device is online; `onStop`
     * cancels it and clears it.
     */
    private NotReadCountAsync mBadgeTask;
    /**
     * Passed back into the `AlertDialogUtils` show helpers and replaced with what they return.
     * Button listeners dismiss whatever dialog this field holds when they run.
     */
    private AlertDialog mConfirmDialog;
    /**
     * Opens the login screen for a guest who taps download history; the callback below finishes
     * that flow.
     */
    private ActivityResultLauncher<Intent> mLoginResultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in `onCreate`, so the launcher exists before the fragment is started, which
        // the activity-result API requires for a later `launch`.
        mLoginResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only a RESULT_OK result whose data carries `isLogin=true` opens the history
                    // list. A cancelled or failed login leaves the menu as it is.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null &&
                                data.getBooleanExtra("isLogin", false)) {
                            Intent intent = EventSearchListActivity.createIntentHistory(requireContext());
                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout already holds every row, found by id. `setBody` only configures them and
        // never adds views.
        return inflater.inflate(R.layout.container_setting_list_fragment_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows are set up here and not in `onCreateView`, because `setSetting` and
        // `hideSeparatorIfNeeded` read `getView()`, which is still null until `onCreateView` has
        // returned.
        setBody();
    }

    @Override
    public void onStart() {
        super.onStart();

        // VisibilityログアウトとアカウントDel
        changeVisibilityLogout();
        // Checked again on each start, not just in `setBody`, so the logout and remove-account
        // rows follow login changes made on other screens. These two methods set both VISIBLE and
        // GONE, while `setSetting` can only hide.
        changeVisibilityRemoveAccount();

        // The badge is refreshed only outside onepas mode, where the what's-new row is shown. In
        // onepas mode the header title is set instead, but only while the fragment is visible.
        if (!MySociety.isOnepas()) {
            updateBadgeCount();
        } else {
            if (!isHidden()) {
                changeHeaderTitle();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancelled so no callback updates a stopped fragment, and set to null so the next
        // `onStart` builds a new task.
        if (null != mBadgeTask) {
            mBadgeTask.cancel();
            mBadgeTask = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dismissProgressDialog();

        // The flag is raised before cancelling, so an upload result already posted to the main
        // handler finds it set and only dismisses the progress dialog.
        mIsCancel = true;
        if (null != mTask) {
            mTask.cancel();
        }
        mTask = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When fragments are switched with hide/show, `onStart` does not run again, so the header
        // title is restored here each time the fragment is shown.
        if (!hidden) {
            changeHeaderTitle();
        }
    }

    /**
     * Handles confirmation results by request code. Code 1 continues logout and is also called
     * directly by `showJSPCLogoutConfirmDialog`. Code 2 comes from the remove-account row for
     * registered members and opens the inquiry page instead of deleting anything.
     */
    public void onConfirmPositiveClick(int requestCode) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        switch (requestCode) {
            case 1: {
                // With no local event codes (null or empty set), logout happens at once. Otherwise
                // the codes are uploaded first, and `onUploadComplete` logs out only after a
                // successful upload. When offline, an error is shown and the user stays logged in.
                Set<String> set = TrnEvent.getEventCodeSet(activity);
                if (set == null || set.isEmpty()) {
                    logout(activity);
                } else {
                    if (Common.isConnected(activity)) {
                        uploadAsync(set);
                    } else {
                        showAlertDialog(getString(R.string.co_syncError), getString(R.string.co_noConnectNetwork));
                    }
                }
            }
            break;
            case 2: {
                // アカウント削除。
                // 本当に削除しますか？（OK/Cancel）の 返事 OK の場合。
                // 問い合わせ画面を開く。
                Intent intent = UiUtils.createIntentBrowser(getString(R.string.op_accountRemoveInquiryUrl));
                // The browser intent is started only when the helper returned one.
                if (intent != null) {
                    startActivity(intent);
                }
            }
            break;
        }
    }

    /**
     * Cancelling a confirmation changes nothing.
     */
    public void onConfirmNegativeClick(int requestCode) {
    }

    private void changeHeaderTitle() {
        Activity activity = getActivity();
        // The header is set only when the host is `OnePasMainActivity`; other hosts are left
        // alone.
        if (activity instanceof OnePasMainActivity) {
            ((OnePasMainActivity) activity).setHeader(getText(R.string.op_more));
        }
    }

    private void setBody() {
        int[] ids = null;
        int[] icons = null;
        int[] titles = null;
        // `ids`, `viewIds`, `icons` and `titles` are parallel by index: entry i of each describes
        // one row. For example, index 2 pairs `ID_WHATS_NEW` (6) with `R.id.whatsNew`, the
        // oshirase icon and `co_notification`. A new row needs an entry at the same index in all
        // four arrays. If `viewIds`, `icons` or `titles` is shorter than `ids`, the loop throws an
        // ArrayIndexOutOfBoundsException.
        ids = new int[]{
                ID_ACCOUNT_INFO,
                ID_DOWNLOAD_HISTORY,
                ID_WHATS_NEW,
                ID_ABOUT_APP,
                ID_FACEBOOK,
                ID_INQUIRY,
                ID_VERSION,
                ID_MYSETTINGS,
                ID_TERMS_AND_CONDITIONS,
                ID_PRIVACY_POLICY,
                ID_REMOVE_ACCOUNT,
                ID_LOGOUT
        };

        int[] viewIds = {
                R.id.accountSetting,
                R.id.downloadHistory,
                R.id.whatsNew,
                R.id.aboutApp,
                R.id.facebook,
                R.id.inquiry,
                R.id.version,
                R.id.mySettings,
                R.id.terms,
                R.id.privacy,
                R.id.removeAccount,
                R.id.logout
        };

        icons = new int[]{
                R.drawable.user_info,
                R.drawable.mylist_download,
                R.drawable.mylist_oshirase,
                R.drawable.mylist_myschdule,
                R.drawable.mylist_fb,
                R.drawable.sync_contact,
                R.drawable.pop_info,
                R.drawable.mylist_config,
                R.drawable.setting_conditions,
                R.drawable.privacy,
                R.drawable.account_remove,
                R.drawable.mylist_logout
        };
        titles = new int[]{
                R.string.co_accountInfo,
                R.string.co_downloadHistory,
                R.string.co_notification,
                R.string.co_aboutApp,
                R.string.co_jscrsFacebook,
                R.string.co_inquiry,
                R.string.co_version,
                R.string.co_appSetting,
                R.string.co_termsAndConditions,
                R.string.co_privacyPolicy,
                R.string.co_removeAccount,
                R.string.co_logout
        };
        // Each row is configured and hidden when `isAddList` says no. Click listeners are attached
        // even to hidden rows.
        for (int i = 0; i < ids.length; i++) {
            setSetting(viewIds[i], icons[i], getString(titles[i]),
                    ids[i], isAddList(ids[i]));
        }
        // Separators are adjusted only after every row's visibility is settled, because
        // `hideSeparatorIfNeeded` reads those visibilities.
        hideSeparatorIfNeeded();
    }

    /**
     * Decides whether a row starts visible. With no activity, every row reports true. In onepas
     * mode the what's-new, inquiry and download-history rows are hidden. `ID_FACEBOOK` returns
     * false in every case. Version, app settings, terms and privacy fall to the default and are
     * shown.
     */
    private boolean isAddList(int resId) {
        if (getActivity() == null) {
            return true;
        }

        switch (resId) {
            case ID_ACCOUNT_INFO: {
                return isShowAccountSetting();
            }
            case ID_WHATS_NEW:
                return !MySociety.isOnepas();
            case ID_ABOUT_APP: {
                return true;
            }
            case ID_INQUIRY:
                return !MySociety.isOnepas();
            case ID_DOWNLOAD_HISTORY:
                return !MySociety.isOnepas();
            case ID_REMOVE_ACCOUNT: {
                return isShowRemoveAccount();
            }
            case ID_LOGOUT:
                return isShowLogout();
            case ID_FACEBOOK: {
                return false;
            }
            default:
                return true;
        }
    }

    /**
     * Returns a constant false, so the account-info row is always hidden by `isAddList`.
     */
    private boolean isShowAccountSetting() {
        // ①②タブ の アカウント設定ビュー追加 は 不要。
        return false;
    }

    /**
     * ログアウトメニューの表示有無を返す
     * <p>
     * ログイン済の場合に表示する
     *
     * @return true:表示/false:非表示
     */
    private boolean isShowLogout() {
        // With no activity it returns false. Any user id other than "0", including null or empty,
        // counts as logged in: "0" gives false, "123" gives true.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        String userId = SysLogin.getUserId(activity);
        boolean res = true;

        if ("0".equals(userId)) {
            // ログイン済ではない
            res = false;
        }

        return res;
    }

    /**
     * 退会メニューの表示有無を返す
     * <p>
     * ログイン済で会員番号が無い場合に表示する
     *
     * @return true:表示/false:非表示
     */
    private boolean isShowRemoveAccount() {
        // Shown only for a logged-in user (id not "0") without a member number. For example, id
        // "123" with an empty member number gives true, and id "123" with a member number gives
        // false. Any exception, including `requireContext` throwing while detached, leaves the
        // result false.
        boolean res = false;
        try {
            String userId = SysLogin.getUserId(requireContext());
            if (!"0".equals(userId)) {
                // ログイン済の場合
                String memberNo = TrnMemberInfo.getMemberNo(requireContext());
                if (StringUtils.isEmpty(memberNo)) {
                    // 会員番号が無い場合に表示する
                    res = true;
                }
            }
        } catch (Exception ne) {

        }
        return res;
    }

    /**
     * Works on a view passed in instead of `getView()`. It hides the second separator only when
     * the what's-new row is gone, and it hides the third separator in every case (the local named
     * `facebookV` holds that separator, not a row).
     */
    private void hideSeparatorIfNeededJSPC(View v) {
        View whatsNewV = v.findViewById(R.id.whatsNew);
        if (whatsNewV != null && whatsNewV.getVisibility() == View.GONE) {
            // "お知らせ”が消えた場合、(2つめの）separatorを消す。
            View separator = v.findViewById(R.id.secondSeparator);
            if (separator != null) {
                separator.setVisibility(View.GONE);
            }
        }
        View facebookV = v.findViewById(R.id.thirdSeparator);
        if (facebookV != null) {
            facebookV.setVisibility(View.GONE);
        }
    }

    /**
     * Can only hide separators, never show them again. `changeVisibilityLogout` and
     * `changeVisibilityRemoveAccount` set the fourth and fifth separators back to visible when
     * their rows return. Returns early if the view is not created yet.
     */
    private void hideSeparatorIfNeeded() {
        // (forthSeparator)
        // 最後の"loginout"を消す場合、(4つめの）separatorを消す。
        // (fifthSeparator)
        // 最後の"removeAccount"を消す場合、(5つめの）separatorを消す。
        View v = getView();
        if (v == null) {
            return;
        }
        View separator = null;
        View logoutV = v.findViewById(R.id.logout);
        if (logoutV != null && logoutV.getVisibility() == View.GONE) {
            separator = v.findViewById(R.id.forthSeparator);
            if (separator != null) {
                separator.setVisibility(View.GONE);
            }
        }
        View removeAccountV = v.findViewById(R.id.removeAccount);
        if (removeAccountV != null && removeAccountV.getVisibility() == View.GONE) {
            // removeAccountが表示されない場合、(fifthSeparator)がGONEにする。
            separator = v.findViewById(R.id.fifthSeparator);
            if (separator != null) {
                separator.setVisibility(View.GONE);
            }
        }
        View whatsNewV = v.findViewById(R.id.whatsNew);
        if (whatsNewV != null && whatsNewV.getVisibility() == View.GONE) {
            // お知らせ'ボタンが表示されない場合、(2つめの）separatorを消す。
            separator = v.findViewById(R.id.secondSeparator);
            if (separator != null) {
                separator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 退会メニュー表示状態を変更
     */
    private void changeVisibilityRemoveAccount() {
        // Puts the fifth separator into the same state as the remove-account row. After a logout,
        // `isShowRemoveAccount` becomes false and both are set to GONE.
        View v = getView();
        if (v == null) {
            return;
        }
        View removeAccountView = v.findViewById(R.id.removeAccount);
        if (removeAccountView == null) {
            return;
        }
        boolean show = isShowRemoveAccount();
        removeAccountView.setVisibility(show ? View.VISIBLE : View.GONE);

        // "退会”が消えた場合、(5つめの）separatorを消す。
        View separator = v.findViewById(R.id.fifthSeparator);
        if (separator != null) {
            separator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * ログアウトメニュー表示状態を変更
     */
    private void changeVisibilityLogout() {
        // Keeps the logout row and the fourth separator in step. The separator is touched only
        // when the logout row exists in the layout.
        if (getActivity() == null) {
            return;
        }
        View v = getView();
        if (v == null) {
            return;
        }
        boolean show = isShowLogout();
        View logoutV = v.findViewById(R.id.logout);
        if (logoutV != null) {
            logoutV.setVisibility(show ? View.VISIBLE : View.GONE);

            // "ログアウト"が消えた場合、（forthSeparator）を消す。
            View separator = v.findViewById(R.id.forthSeparator);
            if (separator != null) {
                separator.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Hides the row when `isAdd` is false but never sets it to VISIBLE, so the visible state comes
     * from the layout. The row id is captured as a final value so each click listener sends its
     * own id to `onSettingClick`.
     */
    private void setSetting(int viewId, int iconResId, CharSequence title, final int resId, boolean isAdd) {
        View v = getView();
        if (v == null) {
            return;
        }
        View settingV = v.findViewById(viewId);
        if (settingV != null) {
            if (!isAdd) {
                settingV.setVisibility(View.GONE);
            }

            TextView titleV = settingV.findViewById(R.id.text);
            if (titleV != null) {
                titleV.setText(title);
                // "アプリについて"の場合は、2行に出来る。
                if (resId == ID_ABOUT_APP) {
                    titleV.setSingleLine(false);
                    titleV.setMaxLines(2);
                }
            }
            ImageView icon = settingV.findViewById(R.id.icon);
            if (icon != null) {
                icon.setImageResource(iconResId);
            }
            // The version row gets no click listener, so tapping it does nothing.
            if (resId != ID_VERSION) {
                settingV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSettingClick(resId);
                    }
                });
            }
            // バージョン情報の場合
            if (resId == ID_VERSION) {
                // The second text is shown only when a non-empty version name exists. Otherwise it
                // keeps the visibility set in the layout.
                TextView versionV = settingV.findViewById(R.id.text2);
                if (versionV != null) {
                    FragmentActivity ac = getActivity();
                    if (ac != null) {
                        CharSequence version = getVersionName(ac);
                        if (!StringUtils.isEmpty(version)) {
                            versionV.setVisibility(View.VISIBLE);
                            versionV.setText(version);
                        }
                    }
                }
            }
        }
    }

    /**
     * When offline, `setBadge(0)` hides the badge without a request. When online, a
     * `NotReadCountAsync` of type `TYPE_CONTAINER` fetches the count from the what's-new URL,
     * using the application's shared executor and main handler like the other requests in this
     * class.
     */
    private void updateBadgeCount() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (Common.isConnected(activity)) {
            String url = getString(R.string.co_whatsNewFileUrl);
            mBadgeTask = new NotReadCountAsync(new AsyncCallback<Integer>() {
                @Override
                public void onComplete(HttpResult<Integer> result, int statusCode) {
                    // Data sets the badge, and an exception shows an alert with its message. A
                    // null result, or one with neither data nor exception, changes nothing.
                    if (result != null) {
                        if (result.mData != null) {
                            setBadge(result.mData);
                        } else if (result.mException != null) {
                            showAlertDialog(getString(R.string.co_canNotGetNews), result.mException.getMessage());
                        }
                    }
                }

                @Override
                public void onCancelled(HttpResult<Integer> result, int statusCode) {
                }

                @Override
                public Context getAppContext() {
                    // Returns null once the fragment has lost its activity.
                    return getActivity() == null ? null : getActivity().getApplicationContext();
                }
            });
            MyScheduleApplication application = (MyScheduleApplication) activity.getApplication();
            mBadgeTask.request(NotReadCountAsync.TYPE_CONTAINER, url, application.executor, application.mainHandler);
        } else {
            setBadge(0);
        }
    }

    /**
     * A count below 1, such as 0 from the offline path, hides the badge. A count such as 3 is
     * drawn into a bitmap with the badge drawable. If that bitmap is null the badge is hidden, and
     * with no activity the badge is left as it is.
     */
    private void setBadge(int count) {
        View v = getView();
        if (v == null) {
            return;
        }
        View whatsNewV = v.findViewById(R.id.whatsNew);
        if (whatsNewV != null) {
            ImageView imageV = whatsNewV.findViewById(R.id.image2);
            if (imageV != null) {
                if (count < 1) {
                    imageV.setVisibility(View.GONE);
                } else {
                    FragmentActivity ac = getActivity();
                    if (ac != null) {
                        Bitmap bitmap = ResourceUtils.createBadgeBitmap(ac, count, R.drawable.badge_ifaux);
                        if (bitmap != null) {
                            imageV.setImageBitmap(bitmap);
                            imageV.setVisibility(View.VISIBLE);
                        } else {
                            imageV.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads `versionName` from this package's info. When the package lookup fails it returns "".
     * `versionName` itself may be null, which the caller's `isEmpty` check handles.
     */
    private static CharSequence getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException nfe) {
            // 処理無し
        }
        return "";
    }

    /**
     * Each case either starts its screen or dialog directly, or fills `intent`, which is started
     * once at the end. Does nothing when detached.
     */
    private void onSettingClick(int resId) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = null;

        switch (resId) {
            case ID_ACCOUNT_INFO: {
                startEditAccount();
            }
            break;
            case ID_DOWNLOAD_HISTORY: {
                // The history intent is built first. For a guest (id "0") whose login intent and
                // launcher both exist, the method launches login and returns, discarding that
                // intent; the launcher callback builds it again after a successful login. If no
                // login intent is available, history opens directly.
                intent = EventSearchListActivity.createIntentHistory(activity);

                // ゲストの場合はログイン画面を開き、ログイン後に履歴を表示する。
                String sysId = SysLogin.getUserId(requireContext());
                if ("0".equals(sysId)) {
                    Intent loginIntent = LoginActivity.createIntent(getContext(), sysId);
                    if (loginIntent != null && mLoginResultLauncher != null) {
                        mLoginResultLauncher.launch(loginIntent);
                        return;
                    }
                }
            }
            break;
            case ID_LOGOUT: {
                // ダイアログを出して、コンファームを求める。
                // 処理はonConfirmPositiveClick()にあり。
                showConfirmDialog(100, 1);
            }
            break;
            case ID_TERMS_AND_CONDITIONS: {
                // Terms and privacy each pick the onepas URL or the default one from the same mode
                // flag used in `isAddList`.
                showBrowser(getString(MySociety.isOnepas()
                        ? R.string.op_termsAndConditionsUrl : R.string.co_termsAndConditionsUrl));
            }
            break;
            case ID_PRIVACY_POLICY: {
                showBrowser(getString(MySociety.isOnepas()
                        ? R.string.op_privacyPolicyUrl : R.string.co_privacyPolicyUrl));
            }
            break;
            case ID_WHATS_NEW: {
                intent = new Intent(activity, ContainerWhatsNewActivity.class);
            }
            break;
            case ID_ABOUT_APP: {
                showBrowser(getString(R.string.co_aboutAppUrl));
            }
            break;
            case ID_INQUIRY: {
                // Under a Japanese locale the inquiry web page opens. Otherwise a mail-app intent
                // is built for the configured inquiry address and started at the end.
                if (LocaleUtils.isJa()) {
                    showBrowser(getString(R.string.co_inquiryUrl));
                } else {
                    String address = getString(R.string.co_inquiryMailAddress);
                    intent = UiUtils.createMailAppIntent(new String[]{address}, "");
                }
            }
            break;
            case ID_FACEBOOK: {
                showBrowser(getString(R.string.co_jscrsFacebookUrl));
            }
            break;
            case ID_MYSETTINGS: {
                // アンドロイドのアプリ別のＳＥＴＴＩＮＧＳを開く。
                showMyAppDetailSettings();
            }
            break;
            case ID_REMOVE_ACCOUNT: {
                // 確認ダイアログを出す。
                try {
                    // A registered member gets confirm code 2, which leads only to the inquiry
                    // page. A logged-in non-member gets the two-step removal dialog. A guest gets
                    // nothing, and any exception also ends with nothing shown.
                    if (TrnMemberInfo.hasMemberInfo(activity)) {
                        showConfirmDialog(102, 2);
                    } else if (!"0".equals(SysLogin.getUserId(activity))) {
                        // ゲストアカウント以外のアカウントが有る場合、退会確認ダイアログ表示
                        showAccountRemoveConfirmDialog(false);
                    }
                } catch (Exception ex) {

                }
            }
            break;
            default:
                break;
        }

        // Started only for the cases that filled `intent`; the cases that acted directly left it
        // null.
        if (intent != null) {
            startActivity(intent);
        }

    }

    /**
     * One method drives both steps. With `again` false it shows the first confirmation, and its
     * positive button dismisses it and calls this method again with true. The second positive
     * button starts `removeAccountAsync`. Either negative button only dismisses. Any exception,
     * such as `requireActivity` throwing while detached, means no dialog is shown.
     */
    private void showAccountRemoveConfirmDialog(boolean again) {
        try {
            mConfirmDialog = AlertDialogUtils.showVerticalBtnsDialog(requireActivity(), mConfirmDialog, R.layout.account_remove_confirm_view,
                    view -> {
                        AlertDialogUtils.dismissAlertDialog(mConfirmDialog);
                        if (again) {
                            // 再確認の場合
                            removeAccountAsync();
                        } else {
                            showAccountRemoveConfirmDialog(true);
                        }
                    },
                    view -> AlertDialogUtils.dismissAlertDialog(mConfirmDialog), null);

            if (again) {
                // ●再確認の場合
                TextView title = mConfirmDialog.findViewById(R.id.titleV);
                if (title != null) {
                    title.setText(getString(R.string.co_reconfirmRemoveAccount));
                }
                TextView message = mConfirmDialog.findViewById(R.id.messageV);
                if (message != null) {
                    message.setText(getString(R.string.co_reconfirmRemoveAccountMessage));
                }
                Button button = mConfirmDialog.findViewById(R.id.positiveBtn);
                if (button != null) {
                    button.setText(getString(R.string.co_reconfirmRemoveAccountPositiveMessage));
                }
            } else {
                // ●退会確認の場合
                TextView message = mConfirmDialog.findViewById(R.id.messageV);
                if (message != null) {
                    // The first-step message is formatted with the app name.
                    message.setText(getString(R.string.co_accountRemoveMessage, getString(R.string.app_name)));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only `BUTTON_POSITIVE` continues, through `onConfirmPositiveClick(1)`; every button
     * dismisses the dialog first. Does nothing without an activity.
     */
    private void showJSPCLogoutConfirmDialog() {

        FragmentActivity ac = getActivity();
        if (ac == null) {
            return;
        }

        CharSequence message = getText(R.string.co_wouldYouLogout);
        CharSequence positiveW = getText(R.string.co_logout);
        CharSequence negativeW = getText(R.string.co_cancel);
        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialogUtils.dismissAlertDialog(mConfirmDialog);

                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            onConfirmPositiveClick(1);
                        }
                    }
                };

        mConfirmDialog = AlertDialogUtils.showCenteredMessageConfirmDialog(ac,
                mConfirmDialog, message, positiveW, negativeW, listener);

    }

    /**
     * An empty user id does nothing, id "0" shows the guest message, and a user with member info
     * shows the member message. Any other user opens the edit page in the in-app web view, with
     * `appendDeviceQuery` adding the user id to the URL; an empty result stops there.
     */
    private void startEditAccount() {
        String userId = SysLogin.getUserId(requireContext());

        if (StringUtils.isEmpty(userId)) {
            return;
        }

        if ("0".equals(userId)) {
            // ゲストアカウントの場合はダイアログで表示
            Common.showAlertDialog(getActivity(), "", getString(R.string.co_accountInfoGuestMessage));
        } else {
            if (TrnMemberInfo.hasMemberInfo(requireContext())) {
                // 会員登録済み(アカウント情報編集不可)
                Common.showAlertDialog(getActivity(), "", getString(R.string.co_accountInfoMemberMessage));
            } else {
                //連携アカウントの場合は画面を表示
                String url = getString(R.string.co_createAndEditAccountUrl);

                String openUrl = EventUtils.appendDeviceQuery(url, userId);
                if (StringUtils.isEmpty(openUrl)) {
                    return;
                }

                startActivity(ContainerWebViewBrowserActivity.createIntent(getActivity(), openUrl, R.string.co_accountInfo));
            }
        }
    }

    /**
     * Static and null-tolerant, because callers pass `getActivity()`, which may be null after
     * detach. It clears the user id, deletes all events, then clears the news-read flags. After
     * that it sends onepas mode to `LoginMemberActivity` in a fresh task that replaces the whole
     * back stack, and other modes to `EventListActivity` with CLEAR_TOP and `app_finish=true`.
     */
    public static void logout(Activity activity) {
        if (null == activity) {
            return;
        }
        SysLogin.clearUserId(activity);

        // イベントDB情報の削除
        MyScheduleApplication application = (MyScheduleApplication) activity.getApplication();
        EventUtils.deleteAllEvents(application, activity);

        // 最新情報既読フラグ削除
        CoTrnNewsRead.deleteAll(activity);

        if (MySociety.isOnepas()) {
            // The photo file name is read before the member record is deleted. An IOException
            // while deleting the file is ignored, so the navigation below still runs.
            String fileName = OnePasCommon.getPhotoFileName(activity);
            TrnMemberInfo.delete(activity);
            try {
                if (!StringUtils.isEmpty(fileName)) {
                    FileUtils.deleteFileInOnePasMemberDir(activity, fileName);
                }
            } catch (IOException ie) {

            }
            Intent intent = new Intent(activity, LoginMemberActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        } else {
            // アプリ終了
            Intent intent = new Intent(activity, EventListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("app_finish", true);
            activity.startActivity(intent);
        }
    }

    /**
     * 同期要求処理
     */
    private void uploadAsync(Set<String> eventUidSet) {
        // The progress dialog is shown only when `upload` returns 0, meaning the job was queued. A
        // -1 result shows nothing.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        MyScheduleApplication application = (MyScheduleApplication) activity.getApplication();
        int result = upload(eventUidSet.toArray(new String[eventUidSet.size()]),
                application.executor, application.mainHandler);
        if (result == 0) {
            String title = getString(R.string.co_communicating);
            String message = getString(R.string.co_dataSyncing);
            showProgressDialog(title, message);
        }
    }

    /**
     * Returns -1 for an empty array or a missing executor or handler, and 0 once the job is
     * queued. The job runs `EventUtils.uploadSyncData` at background thread priority. Any
     * exception is passed on as a null result, which `onUploadComplete` turns into a
     * server-response error. If the activity is gone when the job runs, nothing is posted.
     */
    public int upload(final String[] requestUidArray, Executor executor, Handler handler) {
        if (requestUidArray.length == 0) {
            return -1;
        }
        if (executor == null || handler == null) {
            return -1;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    HashSet<String> requestUids =
                            new HashSet<String>(Arrays.asList(requestUidArray));
                    FragmentActivity ac = getActivity();
                    if (ac != null) {
                        IdNameDto result = EventUtils.uploadSyncData(ac, requestUids);
                        notifyResult(result, handler);
                    }
                } catch (Exception e) {
                    notifyResult(null, handler);
                }
            }
        });
        return 0;
    }

    /**
     * Posting to the handler moves the result off the worker thread before any UI is touched.
     * After `onDetach` only the progress dialog is dismissed, and no alert or logout follows.
     */
    private void notifyResult(final IdNameDto result, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsCancel) {
                    dismissProgressDialog();
                    return;
                }
                onUploadComplete(result);
            }
        });
    }

    /**
     * A result with id above 0 is an error whose message defaults to the server's name text. Id 5
     * is replaced by the server-response error text and id 10 by the timeout text: for example, id
     * 10 shows `co_timeoutConnect`. An id of 0 or below counts as success and logs out. A null
     * result shows the server-response error.
     */
    private void onUploadComplete(IdNameDto result) {
        dismissProgressDialog();
        if (result != null) {
            if (result.getId() > 0) {
                String title = getString(R.string.co_syncError);
                String message = result.getName();
                switch (result.getId()) {
                    case 5:
                        message = getString(R.string.co_serverResponseError);
                        break;
                    // 10: time out.
                    case 10:
                        message = getString(R.string.co_timeoutConnect);
                        break;
                }
                showAlertDialog(title, message);
            } else {
                // 成功の場合は初期化処理を行う
                logout(getActivity());
            }
        } else {
            showAlertDialog(getString(R.string.co_syncError),
                    getString(R.string.co_serverResponseError));
        }
    }

    /**
     * アカウントの退会処理、非同期処理呼び出し
     */
    private void removeAccountAsync() {
        // The local checks run first (no user, guest "0", registered member, JSON build failure)
        // and return silently. Only then is connectivity checked, and being offline shows alert
        // 14.
        FragmentActivity ac = getActivity();
        if (null == ac) {
            return;
        }

        String userId = SysLogin.getUserId(ac);
        if (StringUtils.isEmpty(userId) || "0".equals(userId)
                || TrnMemberInfo.hasMemberInfo(ac)) {
            // アカウント情報ない、またはゲストアカウント、またはmember登録済み
            return;
        }

        String language = LocaleUtils.getLanguage();
        JSONObject obj = JSONUtils.buildSendGetDropAcctount(userId, language);
        if (null == obj) {
            return;
        }

        if (!Common.isConnected(ac)) {
            showAlertDialog(14);
            return;
        }

        // The JSON is sent as a single form-style parameter named `JSON_smart_drop_user`.
        String pram = "JSON_smart_drop_user=" + obj.toString();
        String requestUrl = getString(R.string.co_dropUserUrl);

        // Both completion and cancellation dismiss the progress dialog, so it does not stay on
        // screen after `onDetach` cancels the task.
        mTask = new HttpAsync(new HttpAsyncCallback<String>() {
            @Override
            public void onComplete(HttpResult<String> result, int statusCode) {
                dismissProgressDialog();
                onPostRemoveAcctountAsync(result);
            }

            @Override
            public void onCancelled(HttpResult<String> result, int statusCode) {
                dismissProgressDialog();
            }
        });

        MyScheduleApplication application = (MyScheduleApplication) requireActivity().getApplication();
        int result = mTask.requestPost(2, requestUrl, pram,
                application.executor, application.mainHandler);
        // The progress dialog appears only when the POST was accepted (`HttpAsync.OK`).
        if (result == HttpAsync.OK) {
            String title = getString(R.string.co_communicating);
            String message = getString(R.string.co_dataSyncing);
            showProgressDialog(title, message);
        }
    }


    // 退会アカウントの非同期処理後処理
    // 引数：result: 通信が完了した場合の状態
    private void onPostRemoveAcctountAsync(HttpResult<String> result) {
        // A null result or an unparsable response shows alert 3, and an exception shows its mapped
        // message. Empty response data ends with nothing shown. An id of 0 logs out, and any other
        // id shows the server's message under the error title.
        if (null == result) {
            showAlertDialog(3);
            return;
        }

        String title = getString(R.string.co_error);
        if (result.mException != null) {
            showAlertDialog(title, OnePasCommon.getErrMessage(result.mException));
            return;
        }
        if (!StringUtils.isEmpty(result.mData)) {
            IdNameDto idName = JSONUtils.getResult(result.mData);
            if (null == idName) {
                showAlertDialog(3);
                return;
            }
            if (idName.getId() == 0) {
                // 退会成功時はログアウト処理へ
                logout(getActivity());
            } else {
                showAlertDialog(title, idName.getName());
            }
        }
    }

    /**
     * Does nothing when the helper returns no intent for the URL.
     */
    private void showBrowser(String url) {
        Intent intent = UiUtils.createIntentBrowser(url);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Opens the system app-details screen for this package through a `package:` URI. Does nothing
     * when detached.
     */
    private void showMyAppDetailSettings() {
        final Context context = getActivity();
        if (context != null) {
            startActivity(
                    new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + context.getPackageName())
                    )
            );
        }
    }

}
