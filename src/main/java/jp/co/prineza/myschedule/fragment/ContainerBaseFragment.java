/*
 * Base fragment that shows progress, alert and confirm dialogs only when it is safe to do so.
 * Progress uses one lazily created MyScheProgressDialog that each show call reuses and that
 * onDetach dismisses. Alert and confirm dialogs are shown only while the fragment is resumed. Each
 * one replaces any dialog of the same kind, found by its fragment tag in the parent fragment
 * manager.
 */
package jp.co.prineza.myschedule.fragment;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.prineza.myschedule.model.util.MyScheProgressDialog;
import jp.co.prineza.myschedule.model.util.UiUtils;

/**
 * アクティビティが Container Activityである時に使用するフラグメント。<br>
 * Container Activityは複数のフラグメントを管理(追加/削除/置き換え)するため<br>
 * AlertDialogFragment、ConfirmDialogFragmentといったアクティビティのフラグメントだけでなく<br>
 * 複数のフラグメントも管理する可能性があるので必要な機能を提供する。<br>
 * showAlertDialog()に関して、フラグメントタグ"alert_dialog" の AlertDialogFragment が<br>
 * すでに存在しているならいったんdissmissすることに注意。ConfirmDialogFragmentも同様(tag"confirm_dialog")<br>
 * Prograssダイアログ出力やdismissも同様。
 *
 */
public class ContainerBaseFragment extends Fragment {
    /**
     * Created on the first show call and reused afterwards. It stays null until then, so
     * dismissProgressDialog has to check for null.
     */
    protected MyScheProgressDialog ProgressDialog_ = null;

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes any progress dialog so it does not stay on screen after the fragment leaves its
        // activity.
        dismissProgressDialog();
    }

    /**
     * フラグメントがResume状態ならtrue.
     * @return true onResume()後、onPause()前
     */
    protected boolean isResumeStatus() {
        return isResumed();
    }

    /**
     * プログレスダイアログを出力(キャンセル不可)する
     * @param resId プログレスダイアログのメッセージに使う文字列から得たリソースID
     */
    protected void showProgressDialog(int resId) {
        if (ProgressDialog_ == null) {
            ProgressDialog_ = new MyScheProgressDialog(getActivity());
        }
        // Dismissing first makes a new request replace a progress dialog that is already showing
        // rather than stack on it.
        ProgressDialog_.dismissProgressDialog();
        ProgressDialog_.setCancellable(false);
        ProgressDialog_.showProgressDialog(resId);
    }

    /**
     * プログレスダイアログを出力(キャンセル不可)する
     * @param title プログレスダイアログのタイトル
     * @param text 実行の説明メッセージ
     */
    protected void showProgressDialog(String title, String text) {
        // Not cancellable and with no cancel listener.
        showProgressDialog(title, text, false, null);
    }

    /**
     * プログレスダイアログを消す
     */
    protected void dismissProgressDialog() {
        if (ProgressDialog_ != null) {
            ProgressDialog_.dismissProgressDialog();
        }
    }

    /**
     * プログレスダイアログを出力する
     * @param title プログレスダイアログのタイトル<br>
     * @param text <br>実行の説明メッセージ<br>
     * @param cancellable 実行中にキャンセル可能かどうか<br>
     * @param cancelListener キャンセルされてからの処理を追加する。<br>
     */
    protected void showProgressDialog(String title, String text, boolean cancellable, DialogInterface.OnCancelListener cancelListener) {
        if (ProgressDialog_ == null) {
            ProgressDialog_ = new MyScheProgressDialog(getActivity());
        }
        ProgressDialog_.dismissProgressDialog();
        ProgressDialog_.setCancellable(cancellable);
        // The listener is set on every call, so a null here replaces one passed to an earlier
        // call.
        ProgressDialog_.setOnCancelListener(cancelListener);
        ProgressDialog_.showProgressDialog(title, text);
    }

    /**
     * アラートダイアログ出力
     * @param title ダイアログのタイトルメッセージ
     * @param message ダイアログのメインメッセージ
     */
    protected void showAlertDialog(String title, String message) {
        // Outside the resumed state, from onResume to onPause, the alert is dropped silently
        // rather than delayed.
        if (isResumeStatus()) {
            UiUtils.showAlertDialog(getActivity(), title, message);
        }
    }

    /**
     * アラートダイアログ出力
     * @param title ダイアログのタイトルメッセージ
     * @param message ダイアログのメインメッセージ
     * @param res_id アラートダイアログのアイコン
     */
    protected void showAlertDialog(String title, String message, int res_id) {
        if (isResumeStatus()) {
            UiUtils.showAlertDialog(getActivity(), title, message, res_id);
        }
    }

    /**
     * アラートダイアログ出力
     * @param messageId MESSAGE IDを設定
     * @param requestCode リクエストコード。必要ない場合は NO_REQUEST を指定。
     */
    protected void showAlertDialog(int messageId, int requestCode) {
        if (isResumeStatus()) {
            // Uses the manager that holds this fragment, so the tag lookup and the show happen in
            // the same place.
            FragmentManager manager = getParentFragmentManager();
            AlertDialogFragment fragment = (AlertDialogFragment) manager
                    .findFragmentByTag("alert_dialog");
            if (fragment != null) {
                fragment.dismiss();
            }

            fragment = AlertDialogFragment.newInstanceSYS(
                    messageId, requestCode);
            fragment.show(manager, "alert_dialog");
        }
    }

    /**
     * fragment用アラートダイアログ出力
     * @param messageId MESSAGE IDを設定
     */
    protected void showAlertDialog(int messageId) {
        // Integer.MAX_VALUE is the same value as ConfirmDialogFragment.NO_REQUEST.
        showAlertDialog(messageId, Integer.MAX_VALUE);
    }

    /**
     * 確認ダイアログ表示
     * @param messageId MESSAGE IDを設定
     * @param requestCode リクエストコード。必要ない場合は NO_REQUEST を指定。
     */
    public void showConfirmDialog(int messageId, int requestCode) {
        if (isResumeStatus()) {
            FragmentManager manager = getParentFragmentManager();
            ConfirmDialogFragment fragment = (ConfirmDialogFragment) manager
                    .findFragmentByTag(ConfirmDialogFragment.TAG);
            if (fragment != null) {
                fragment.dismiss();
            }

            // Expects an SY id from 100 to 102. For any other id the factory returns null and
            // nothing is shown, even though an older confirm dialog was already dismissed above.
            fragment = ConfirmDialogFragment.newInstanceSYS(
                    messageId, requestCode);
            if (fragment != null) {
                fragment.show(manager, ConfirmDialogFragment.TAG);
            }
        }
    }

    /**
     * 確認ダイアログ表示
     * @param messageId MESSAGE IDを設定
     */
    public void showConfirmDialog(int messageId) {
        showConfirmDialog(messageId, ConfirmDialogFragment.NO_REQUEST);
    }
}
