/*
 * Password dialog for the IC text download password, built on PasswordCheckDialogFragment. The
 * input passes only if it equals the password SysSettei returns; a match records the successful
 * entry through SysSettei before returning true. A null input or no stored password fails.
 */
package jp.co.prineza.myschedule.fragment;

import androidx.fragment.app.FragmentActivity;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dbaccess.SysSettei;

public class ICTextDlPWCheckDialogFragment extends PasswordCheckDialogFragment {
    public static final String TAG = "ic_text_dl_pw_checker_dialog";

    public static ICTextDlPWCheckDialogFragment newInstance(int tryingTimes) {
        ICTextDlPWCheckDialogFragment passwordCheckDialogFragment = new ICTextDlPWCheckDialogFragment();
        passwordCheckDialogFragment.setArguments(getBundle(R.string.ja_textDlPassword, R.string.ja_passwordSentence,
                1, tryingTimes));
        return passwordCheckDialogFragment;
    }

    @Override
    protected boolean isPasswordPassed(String inputPassword, int tryingTimes) {
        if (inputPassword == null) {
            return false;
        }

        FragmentActivity activity = getActivity();
        String icTextDlPassword = SysSettei.getICTextDlPassword(activity);
        if (icTextDlPassword != null && icTextDlPassword.equals(inputPassword)) {
            SysSettei.setICTextDlPasswordEnteredOK(activity);
            return true;
        }

        return false;

    }
}
