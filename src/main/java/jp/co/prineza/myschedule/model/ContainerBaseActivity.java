/*
 * Provides the shared behaviour of the container screens: it tracks whether the activity is
 * resumed, owns one reusable progress dialog, and shows alert and confirm dialogs through the
 * fragment manager. Every dialog helper first checks the resume flag, then dismisses any fragment
 * under the same tag, so a new dialog replaces the old one instead of stacking. seamlessLogin
 * posts a token request with HttpAsync and shows the progress dialog while it runs. On completion
 * it passes the result to postGetToken, which builds a redirect URL carrying the token and opens
 * it through showLinkUrlBrowser. The running request is kept in mTask so that onDestroy can cancel
 * it.
 */
package jp.co.prineza.myschedule.model;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import jp.co.prineza.myschedule.common.SeamlessLoginToken;
import jp.co.prineza.myschedule.commondb.TrnMemberInfo;
import jp.co.prineza.myschedule.dto.Tuple2;
import jp.co.prineza.myschedule.fragment.AlertDialogFragment;
import jp.co.prineza.myschedule.fragment.ConfirmDialogFragment;
import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.model.util.UiUtils;
import jp.co.prineza.myschedule.network.HttpAsync;
import jp.co.prineza.myschedule.network.HttpAsyncCallback;
import jp.co.prineza.myschedule.network.HttpResult;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;
import jp.co.prineza.myschedule.view.util.ViewUtils;

/**
 * 各Containerの共通アクティビティ
 */
public class ContainerBaseActivity extends AppVerCheckBaseActivity {

    /** 通信時プログレスダイアログ */
    protected MyScheProgressDialog ProgressDialog_ = null;
    /**
     * Query parameter names that postGetToken appends to the redirect URL.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_URL = "url";
    /** 非同期HTTP通信処理 */
    private HttpAsync mTask;
    /** Acticity表示状態 true: resumed, false: paused */
    private boolean Resume_ = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set after super.onResume and cleared in onPause, so dialogs are shown only
        // while the activity is in the foreground.
        Resume_ = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here until the next onResume, every showAlertDialog and showConfirmDialog call
        // returns without showing anything, including calls made from network callbacks.
        Resume_ = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog reference is cleared before the task is cancelled, so if cancelling reaches
        // onCancelled, dismissProgressDialog finds null and does nothing.
        ProgressDialog_ = null;
        if (mTask != null) {
            // Stops a request that is still running, so its completion callback does not try to
            // open a dialog or browser for this destroyed activity.
            mTask.cancel();
            mTask = null;
        }
    }

    /**
     * @return {@link #Resume_}の状態を返す
     */
    protected boolean isResumeStatus() {
        return Resume_;
    }

    /**
     * 処理中のプログレスダイアログを表示する
     *
     * @param progressTitle
     *            タイトル
     * @param progressMessage
     *            メッセージ
     */
    protected void showProgressDialog(String progressTitle, String progressMessage) {
        // Uses the fixed default of a non-cancellable dialog with no cancel listener.
        showProgressDialog(progressTitle, progressMessage, false, null);
    }

    /**
     * 処理中のプログレスダイアログを削除する
     */
    protected void dismissProgressDialog() {
        // This is null-safe, so it is harmless before the first showProgressDialog and after
        // onDestroy.
        if (ProgressDialog_ != null) ProgressDialog_.dismissProgressDialog();
    }

    /**
     * 処理中のプログレスダイアログを表示する
     *
     * @param progressTitle
     *            タイトル
     * @param progressMessage
     *            メッセージ
     * @param cancelflg
     *            キャンセル可否 true:可　false:不可
     */
    protected void showProgressDialog(String progressTitle,
                                      String progressMessage, boolean cancelflg,
                                      DialogInterface.OnCancelListener listener) {

        // The dialog is created lazily on first use and then reused for the life of the activity.
        if (ProgressDialog_ == null) {
            ProgressDialog_ = new MyScheProgressDialog(this);
        }
        // Any dialog that is already showing is closed before the new cancel settings and text are
        // applied, so repeated calls replace it and at most one progress dialog is visible.
        ProgressDialog_.dismissProgressDialog();
        ProgressDialog_.setCancellable(cancelflg);
        ProgressDialog_.setOnCancelListener(listener);
        ProgressDialog_.showProgressDialog(progressTitle, progressMessage);

    }

    /**
     * アラートダイアログをシステムから出力する
     *
     * @param resId
     *            リソースID
     * @param requestCode
     *            リクエストコード
     */
    protected void showAlertDialog(int resId, int requestCode) {
        // レジュームしていなければ表示しない
        if (isResumeStatus() == false) return;

        // Both showAlertDialog variants use the tag "alert_dialog", so a resource-based alert and
        // a text alert replace each other.
        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment fragment = (AlertDialogFragment) fm
                .findFragmentByTag("alert_dialog");
        if (fragment != null) {
            fragment.dismiss();
        }
        // newInstanceSYS builds the alert from a resource id instead of title and message strings.
        fragment = AlertDialogFragment.newInstanceSYS(resId, requestCode);
        fragment.show(fm, "alert_dialog");

    }

    /**
     * アラートダイアログをシステムから出力する
     *
     * @param resId
     *            リソースID
     */
    protected void showAlertDialog(int resId) {
        // Integer.MAX_VALUE is the request code for callers that need no result handling. It keeps
        // them apart from real codes such as 1 and 2 in ContainerWebViewBrowserActivity.
        showAlertDialog(resId, Integer.MAX_VALUE);
    }

    /**
     * アラートダイアログを出力する
     *
     * @param title
     *            タイトル
     * @param message
     *            メッセージ
     */
    protected void showAlertDialog(String title, String message) {
        showAlertDialog(title, message, Integer.MAX_VALUE);
    }

    /**
     * アラートダイアログを出力する
     *
     * @param title
     *            タイトル
     * @param message
     *            メッセージ
     * @param requestCode
     *            リクエストコード
     */
    protected void showAlertDialog(String title, String message, int requestCode) {
        // レジュームしていなければ表示しない
        if (isResumeStatus() == false) return;

        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment fragment = (AlertDialogFragment) fm
                .findFragmentByTag("alert_dialog");
        if (fragment != null) {
            fragment.dismiss();
        }

        fragment = AlertDialogFragment.newInstance(title, message, requestCode);
        fragment.show(fm, "alert_dialog");

    }

    /**
     * 確認ダイアログをシステムから出力する
     *
     * @param messageResId
     *            メッセージのリソースID
     * @param requestCode
     *            リクエストコード
     */
    public void showConfirmDialog(int messageResId, int requestCode) {
        // Uses the same resume guard as the alerts, with its own "confirm_dialog" tag, so one
        // alert and one confirm dialog can be shown at the same time.
        if (isResumeStatus() == false) return;

        FragmentManager fm = getSupportFragmentManager();
        ConfirmDialogFragment fragment = (ConfirmDialogFragment) fm
                .findFragmentByTag("confirm_dialog");
        if (fragment != null) {
            fragment.dismiss();
        }

        fragment = ConfirmDialogFragment.newInstanceSYS(messageResId, requestCode);
        // The factory result is null-checked before show.
        if (fragment != null) {
            fragment.show(fm, "confirm_dialog");
        }

    }

    /**
     * 確認ダイアログをシステムから出力する
     *
     * @param messageResId
     *            メッセージのリソースID
     */
    public void showConfirmDialog(int messageResId) {
        // Uses the same no-result request code as the alert overloads.
        showConfirmDialog(messageResId, Integer.MAX_VALUE);
    }

    /**
     * 確認ダイアログを出力する
     *
     * @param title
     *            タイトル
     * @param message
     *            メッセージ
     * @param positiveResId
     *            肯定ボタンのリソースID
     * @param negativeResId
     *            否定ボタンのリソースID
     * @param requestCode
     *            リクエストコード
     */
    public void showConfirmDialog(String title, String message, int positiveResId, int negativeResId, int requestCode) {
        if (isResumeStatus() == false) return;

        FragmentManager fm = getSupportFragmentManager();
        ConfirmDialogFragment fragment = (ConfirmDialogFragment) fm
                .findFragmentByTag("confirm_dialog");
        if (fragment != null) {
            fragment.dismiss();
        }

        fragment = ConfirmDialogFragment.newInstanceSYS(title, message, positiveResId, negativeResId, requestCode);
        if (fragment != null) {
            fragment.show(fm, "confirm_dialog");
        }

    }


    /**
     * 確認ダイアログを出力する
     *
     * @param title
     *            タイトル
     * @param message
     *            メッセージ
     * @param positiveResId
     *            肯定ボタンのリソースID
     * @param negativeResId
     *            否定ボタンのリソースID
     */
    public void showConfirmDialog(String title, String message, int positiveResId, int negativeResId) {
        // Uses the same no-result request code as the alert overloads.
        showConfirmDialog(title, message, positiveResId, negativeResId, Integer.MAX_VALUE);
    }

    /**
     * ステータスバーの色を設定する
     *
     * @param Color 背景色<br>ContextCompat.getColor(this, R.color.xxxTheme))
     */
    public void setStatusBarBackground(int Color) {
        // The argument is a resolved colour value, not a resource id.
        ViewUtils.setStatusBarBackgroundByColor(this, Color);

    }

    /**
     * Seamless Login を行う.
     *
     * @param getTokenApiUrl     APIのURL
     * @param redirectUrl        表示するWEBのURL
     * @param redirectParam      表示するWEBのパラメータ
     * @param redirectParamExtra 表示するWEBのエクストラパラメータ
     */
    public void seamlessLogin(String getTokenApiUrl, String redirectUrl, String redirectParam, String redirectParamExtra) {
        // With an empty token API URL, the method returns with no dialog and no request.
        if (StringUtils.isEmpty(getTokenApiUrl)) return;

        // These are copied into finals because the anonymous callback below reads them after this
        // method has returned.
        final String secondApiUrl = redirectUrl;
        final String linkUrl = redirectParam;
        final String param = redirectParamExtra;

        // オフライン時はエラーを表示して終わる
        if (Common.isConnected(this) == false) {
            // When offline, the method shows the alert for resource id 14 and sends no request.
            showAlertDialog(14);
        } else {
            // The task is stored in mTask so that onDestroy can cancel it. A second call replaces
            // the reference to the first task.
            mTask = new HttpAsync(new HttpAsyncCallback<String>() {
                @Override
                public void onComplete(HttpResult<String> result, int requestCode) {

                    // The progress dialog is dismissed on both the completion path and the cancel
                    // path, whatever the result.
                    dismissProgressDialog();

                    // Token取得
                    if (result != null && !StringUtils.isEmpty(secondApiUrl)) {
                        // With no redirect URL there is nowhere to send the token, so the response
                        // is dropped silently.
                        postGetToken(result, secondApiUrl, linkUrl, param);
                    }
                }

                @Override
                public void onCancelled(HttpResult<String> result, int requestCode) {
                    dismissProgressDialog();
                }
            });

            // The member number and its login key are posted to the token API.
            MyScheduleApplication app = (MyScheduleApplication) getApplication();
            // The progress dialog appears only when requestPost reports HttpAsync.OK. Any other
            // return leaves the screen unchanged, and no callback is expected.
            if (mTask.requestPost(1, getTokenApiUrl, SeamlessLoginToken.buildToken(this), app.executor, app.mainHandler) == HttpAsync.OK) {
                showProgressDialog(null, getString(R.string.co_communicating));
            }
        }
    }

    /**
     * Token認証APIのPOST結果処理
     *
     * @param result             TokenAPIの結果
     * @param redirectUrl        表示するWEBのURL
     * @param redirectParam      表示するWEBのパラメータ
     * @param redirectParamExtra 表示するWEBのエクストラパラメータ
     */
    private void postGetToken(HttpResult<String> result, String redirectUrl, String redirectParam, String redirectParamExtra) {
        String msg = "";
        // A transport or HTTP failure recorded in the result is turned into a message by
        // OnePasCommon. An empty body with no exception shows nothing.
        if (result.mException != null) {
            msg = OnePasCommon.getErrMessage(result.mException);
            // エラーメッセージを表示する
            showAlertDialog("", msg);
        } else if (!StringUtils.isEmpty(result.mData)) {

            // 結果を解析
            Tuple2<Integer, String> data = SeamlessLoginToken.getAcsessToken(result.mData);

            // If the response cannot be parsed into a status and token, nothing is shown.
            if (data != null) {
                // data.first is the API status. For example, status 3 goes to the default branch
                // and shows "API error, id=<member number>, status=3".
                switch (data.first) {
                    case 1:
                        // トークン取得成功
                        Uri.Builder builder = Uri.parse(redirectUrl).buildUpon();
                        // For a redirect URL with no query, token T and redirectParam P, the
                        // result is "...?token=T&url=P", with each value encoded by Uri.Builder.
                        builder.appendQueryParameter(KEY_TOKEN, data.second);
                        // The "glossary" extra takes precedence over redirectParam. With neither
                        // set, only the token is added.
                        if ("glossary".equals(redirectParamExtra)) {// 用語一覧
                            builder.appendQueryParameter(KEY_URL, "glossary");
                        } else if (!StringUtils.isEmpty(redirectParam)) {
                            builder.appendQueryParameter(KEY_URL, redirectParam);
                        }
                        String urlParam = builder.build().toString();
                        showLinkUrlBrowser(urlParam);
                        break;

                    case 8:
                        // マイページを表示できない場合
                        if (StringUtils.isEmpty(redirectParam)) {
                            // Without redirectParam there is nothing to fall back to, so an
                            // explanation is shown. Otherwise redirectParam itself is opened as
                            // the URL, with no token.
                            showAlertDialog(getString(R.string.op_jspcAboutMyPage), getString(R.string.op_jspcCanNotDisplayMyPageRetired));
                        } else {
                            showLinkUrlBrowser(redirectParam);
                        }
                        break;

                    default:
                        msg = "API error, id=" + TrnMemberInfo.getMemberNo(this) + ", status=" + data.first;
                        showAlertDialog("", msg);
                }
            }

        }
    }

    /**
     * WebViewを表示する
     *
     * @param urlParam 表示するWEBのパラメータ
     */
    protected void showLinkUrlBrowser(String urlParam) {
        // An empty URL is ignored, and if no intent can be built nothing is launched.
        if (StringUtils.isEmpty(urlParam)) return;
        Intent intent = UiUtils.createIntentBrowser(urlParam);
        if (intent != null) {
            try {
                // If no installed app can handle the URL, ActivityNotFoundException is caught and
                // the tap does nothing.
                startActivity(intent);

            } catch (ActivityNotFoundException e) {
                // URLが起動できない場合はイベントを無視する
            }
        }
    }

}
