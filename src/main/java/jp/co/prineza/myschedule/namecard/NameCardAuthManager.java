/*
 * Decides how to enter the name card function and drives the asynchronous name card server login
 * that some cases need. start checks the event id, the stored usage status and the common-password
 * state. From these it opens the function screen, shows the common password dialog, launches the
 * password check activity or posts a login. The shared post listener then branches on the request
 * type and the server's status string, and a 409 answer goes through a forced-logout confirmation.
 * That confirmation reuses mTempNameCardLoginId to log back in. The activity and launcher are held
 * weakly, and finishAll drops them so that later callbacks return early.
 */
package jp.co.prineza.myschedule.namecard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.fragment.ExhibitorPWCheckDialogFragment;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.ExhibitorPWCheckActivity;
import jp.co.prineza.myschedule.model.TenjiActivity;
import jp.co.prineza.myschedule.model.util.AlertDialogUtils;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.Options;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;

public class NameCardAuthManager {

    /** リクエスト：ログイン */
    private static final int REQUEST_LOGIN = 1;
    /** リクエスト：ログアウト */
    private static final int REQUEST_LOGOUT = 2;

    /**
     * start returns ERROR only when the activity has already been collected, and OK in every other
     * case.
     */
    public static final int ERROR = -1;
    public static final int OK = 1;

    private final int mNameCardType;
    private final int mPkTrnId;
    /**
     * Forwarded unchanged to both the common password dialog and the password check activity.
     */
    private final int mRequestCode;

    private final boolean mIsExhibitorShowLink;
    /**
     * Created lazily by getOnNameCardServerPostListener and shared by login and logout requests,
     * so both responses reach the same switch.
     */
    private OnNameCardServerPostListener mPostLister;

    private AlertDialog mAlertDialog;
    private MyScheProgressDialog mProgressDialog;
    /**
     * A weak reference keeps this manager from holding the activity alive; it becomes null after
     * finishAll.
     */
    private WeakReference<FragmentActivity> mFActivityRef;
    private WeakReference<ActivityResultLauncher<Intent>> mNameCardResultLauncherRef;
    /**
     * Set when a login answers 409, then read by the confirm dialog to force a logout and by the
     * logout 200 handler to log in with that id.
     */
    private String mTempNameCardLoginId;

    public NameCardAuthManager(FragmentActivity activity, int nameCardType, int pkTrnId, int requestCode, boolean isShowAttachUrlLink, ActivityResultLauncher<Intent> nameCardResultLauncher) {
        this.mFActivityRef = new WeakReference<>(activity);
        this.mNameCardType = nameCardType;
        this.mPkTrnId = pkTrnId;
        this.mRequestCode = requestCode;
        this.mIsExhibitorShowLink = isShowAttachUrlLink;
        this.mNameCardResultLauncherRef = new WeakReference<>(nameCardResultLauncher);
    }

    /**
     * 名刺認証処理開始
     *
     * @return ERROR または OK
     */
    public int start() {
        FragmentActivity activity = getFragmentActivity();
        if (activity == null) {
            return ERROR;
        }

        // Without an exhibitor web id, the stored status is never consulted and the function
        // screen opens directly.
        if (!isValidEvent(activity)) {
            //展示会IDが取得できないならそのまま機能画面へ
            startFunctionActivity(activity);
            return OK;
        }

        //利用ステータスの取得
        int status = NameCardStatus.getStatus(activity, mNameCardType);
        // Trace: status 3 skips this branch and logs in. For any other status, if the common
        // password has already been passed, the final else opens the function screen. If it has
        // not been passed and a common password is set, the dialog is shown. Otherwise status 1 or
        // 2 launches the password check, and any other status does nothing yet still returns OK.
        if (status != 3 && !isCommonPasswordPassed(activity)) {
            if (isCommonPassword(activity)) {
                //共通パスワード
                showCommonPWDialog(activity, mRequestCode);

            } else if (status == 1 || status == 2) {
                //パスワード入力へ
                startExhibitorPWChedkActivity();
            }

        } else if (status == 3) {
            //名刺サーバにログインを行う
            int result = NameCardServer.postLoginAsync(activity, getOnNameCardServerPostListener(), mNameCardType, REQUEST_LOGIN);
            // Only a return value of 3 is handled here, with a no-connection dialog; the server's
            // answer itself arrives through the listener.
            if (result == 3) {
                mAlertDialog = AlertDialogUtils.showMessageDialog(mAlertDialog, activity, AlertDialogUtils.NO_CONNECT_INTERNET);

            }

        } else {
            //共通パスワードで認証済みなら機能画面へ
            startFunctionActivity(activity);
        }
        return OK;
    }

    /**
     * 終了処理
     */
    public void finishAll() {
        // A request already in flight keeps the old listener instance, but once the reference is
        // cleared its callbacks find no activity and stop after dismissing the progress dialog.
        AlertDialogUtils.dismissAlertDialog(mAlertDialog);
        MyScheProgressDialog.dismiss(mProgressDialog);
        if (mFActivityRef != null) {
            mFActivityRef.clear();
            mFActivityRef = null;
        }
        mPostLister = null;
    }

    /**
     * TenjiActivity起動
     *
     * @param activity
     */
    private void startFunctionActivity(Activity activity) {
        TenjiActivity.checkAndstartTenjiActivity(activity, mPkTrnId, mIsExhibitorShowLink);
    }

    /**
     * ExhibitorPWCheckActivity起動
     */
    private void startExhibitorPWChedkActivity() {
        // The activity and launcher are read from their weak references at call time, so this can
        // be called from async callbacks as well as from start.
        ExhibitorPWCheckActivity.launchPWCheck(getFragmentActivity(), getNameCardResultLauncher(), mRequestCode);
    }

    /**
     * 共通パスワードのダイアログを表示する
     *
     * @param activity
     * @param requestCode
     */
    private static void showCommonPWDialog(FragmentActivity activity, int requestCode) {
        ExhibitorPWCheckDialogFragment.showExhibitorPWCheckDialog(activity.getSupportFragmentManager(), requestCode);
    }

    /**
     * 共通パスワード認証済みか
     *
     * @param activity
     */
    private boolean isCommonPasswordPassed(Activity activity) {
        int flg = SysSettei.getIntSysSettei(activity, 64);
        // Only the value 1 counts as passed; any other stored value counts as not passed.
        return flg == 1;
    }

    /**
     * 共通パスワード設定されているか
     *
     * @param activity
     */
    private boolean isCommonPassword(Activity activity) {
        return Options.isExhibitorCommonPassword(activity);
    }

    /**
     * 展示会IDが取得出来ているか
     *
     * @param activity
     */
    private boolean isValidEvent(Activity activity) {
        return EventUtils.isExhibitorWebId(activity);
    }

    /**
     * ネットワーク処理終了後のリスナを取得
     */
    private OnNameCardServerPostListener getOnNameCardServerPostListener() {
        if (mPostLister == null) {
            // A single instance is reused, so the progress dialog and alert fields it writes are
            // the same ones finishAll dismisses.
            mPostLister = new OnNameCardServerPostListener() {
                @Override
                public void onPreExecuteNameCardServer() {
                    // Any earlier progress dialog is dismissed first, so only one is tracked in
                    // mProgressDialog.
                    MyScheProgressDialog.dismiss(mProgressDialog);
                    FragmentActivity activity = getFragmentActivity();
                    if (activity != null) {
                        mProgressDialog = MyScheProgressDialog.show(activity, MyScheProgressDialog.DIALOG_MESSAGE_COMMUNICATING);
                    }
                }

                @Override
                public void onPostExecuteNameCardServer(Tuple3<Integer, String, String> tupleResult, int requestType) {
                    // The progress dialog is dismissed before the activity check, so it closes
                    // even when the screen is gone.
                    MyScheProgressDialog.dismiss(mProgressDialog);
                    Activity ctx = getFragmentActivity();
                    if (ctx == null) {
                        return;
                    }
                    if (tupleResult != null) {
                        // Only first == 1 goes on to inspect the status string in second; any
                        // other value shows the message carried in third.
                        if (tupleResult.first == 1) {
                            switch (requestType) {
                                case REQUEST_LOGIN:
                                    switch (tupleResult.second) {
                                        case "200":
                                            //ログイン成功
                                            //画面遷移
                                            startFunctionActivity(ctx);
                                            break;
                                        case "404":
                                            //ステータスをログアウトに変更して、PW入力画面に遷移
                                            NameCardStatus.logout(ctx, mNameCardType);
                                            startExhibitorPWChedkActivity();
                                            break;
                                        case "409":
                                            //強制ログアウト確認
                                            mTempNameCardLoginId = NameCardStatus.getLoginId(ctx, mNameCardType);
                                            mAlertDialog = showConfirmForcefullyLogout(ctx, mAlertDialog, getConfirmDialogListener(), mTempNameCardLoginId);
                                            break;
                                        default:
                                            //規定外エラー
                                            mAlertDialog = Common.showAlertDialog(ctx, "", tupleResult.third);
                                            break;
                                    }
                                    break;
                                case REQUEST_LOGOUT:
                                    switch (tupleResult.second) {
                                        case "200":
                                            //ログアウト成功
                                            if (!StringUtils.isEmpty(mTempNameCardLoginId)) {
                                                //まだ処理中ならログイン状態にする
                                                NameCardStatus.login(ctx, mNameCardType, mTempNameCardLoginId);
                                                //画面遷移
                                                startFunctionActivity(ctx);
                                            }
                                            break;
                                        case "404":
                                            //ステータスをログアウトに変更して、PW入力画面に遷移
                                            NameCardStatus.logout(ctx, mNameCardType);
                                            startExhibitorPWChedkActivity();
                                            break;
                                        default:
                                            //規定外エラー
                                            mAlertDialog = Common.showAlertDialog(ctx, "", tupleResult.third);
                                            break;
                                    }
                                    // A request type other than login or logout falls through with
                                    // no action.
                                    break;
                            }
                        } else {
                            mAlertDialog = Common.showAlertDialog(ctx, "", tupleResult.third);
                        }
                    } else {
                        // A null result, with nothing to show from the server, falls back to a
                        // generic server-response error message.
                        mAlertDialog = Common.showAlertDialog(ctx, "", ctx.getString(ResourceConverter.convertId(R.string.ja_serverResponseError)));
                    }
                }

                @Override
                public void onCancelledNameCardServer(Tuple3<Integer, String, String> tupleResult, int requestType) {
                    // Cancellation only closes the progress dialog, leaving status and screens
                    // unchanged.
                    MyScheProgressDialog.dismiss(mProgressDialog);
                }
            };
        }
        return mPostLister;
    }

    /**
     * 強制ログアウト確認ダイアログの表示
     *
     * @param ctx              コンテキスト
     * @param dialog
     * @param dialogListener   ダイアログのリスナ
     * @param nameCardLoginUid ログインUid
     * @return 表示されたダイアログ
     */
    public static AlertDialog showConfirmForcefullyLogout(Activity ctx, AlertDialog dialog, DialogInterface.OnClickListener dialogListener, CharSequence nameCardLoginUid) {
        // A null login id is shown as an empty string in the message, and no title is passed.
        return AlertDialogUtils.showConfirmDialog(
                ctx,
                dialog,
                null,
                ctx.getString(ResourceConverter.convertId(R.string.ja_doYouForcefullyLogout), nameCardLoginUid == null ? "" : nameCardLoginUid),
                ctx.getText(ResourceConverter.convertId(R.string.ja_yes)),
                ctx.getText(ResourceConverter.convertId(R.string.ja_noOrCancel)),
                dialogListener);
    }

    /**
     * ダイアログのリスナを取得
     */
    private DialogInterface.OnClickListener getConfirmDialogListener() {
        // A new listener is built for each dialog; it reads mTempNameCardLoginId when clicked, not
        // when created.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tracked dialog is dismissed whichever button was pressed.
                AlertDialogUtils.dismissAlertDialog(mAlertDialog);
                FragmentActivity activity = getFragmentActivity();
                if (activity == null) {
                    return;
                }
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //他端末ログインを強制的にログアウトさせる
                        NameCardServerManager nameCardServerManager = new NameCardServerManager(activity, getOnNameCardServerPostListener());
                        // REQUEST_LOGOUT routes the server's answer to the logout branch of the
                        // shared listener.
                        nameCardServerManager.postLogoutLoginAsync(mNameCardType, REQUEST_LOGOUT, mTempNameCardLoginId);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //ステータスのみをログアウトへ変更
                        NameCardStatus.logout(activity, mNameCardType);
                        break;
                }
            }
        };
    }

    public int getPkTrnId() {
        return mPkTrnId;
    }

    private FragmentActivity getFragmentActivity() {
        // Returns null after finishAll or once the activity has been collected, which callers
        // treat as a signal to stop.
        return mFActivityRef != null ? mFActivityRef.get() : null;
    }

    private ActivityResultLauncher<Intent> getNameCardResultLauncher() {
        return mNameCardResultLauncherRef != null ? mNameCardResultLauncherRef.get() : null;
    }

}
