/*
 * Shows a password dialog for paid seminars and checks the entered text against system setting 53.
 * The comparison is an exact String.equals, so case and surrounding spaces count. A match sets
 * system setting 54 to 1 before the dialog reports success; a mismatch changes nothing.
 * newInstance packs the title and sentence resource ids, the value 1 and the caller's requestId
 * into the arguments through getBundle.
 */
package jp.co.prineza.myschedule.paidseminar;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.fragment.PasswordCheckDialogFragment;

public class PaidSeminarPWCheckDialogFragment extends PasswordCheckDialogFragment {

    // タグ
    public static final String TAG = "paid_seminar_pw_checker_dialog";

    /**
     * インスタンス生成用メソッド
     *
     * @return このクラスのインスタンス
     */
    public static PaidSeminarPWCheckDialogFragment newInstance(int requestId) {
        PaidSeminarPWCheckDialogFragment dialogFragment = new PaidSeminarPWCheckDialogFragment();

        Bundle args = getBundle(R.string.ja_password, R.string.ja_passwordSentence,
                1, requestId);

        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    protected boolean isPasswordPassed(@Nullable String password, int requestId) {

        // A null password fails at once, without reading the stored setting.
        if (password == null) {
            return false;
        }

        FragmentActivity activity = getActivity();

        String sysSetteiPassword
                = SysSettei.getSysSettei(activity, 53);
        // If setting 53 is null, no password can match.
        boolean isPaswordPassed
                = sysSetteiPassword != null && sysSetteiPassword.equals(password);

        if (isPaswordPassed) {
            // Setting 54 is written only on success, so failed attempts leave it as it was.
            SysSettei.setSysSettei(activity, 54, 1);
        }

        return isPaswordPassed;
    }

}
