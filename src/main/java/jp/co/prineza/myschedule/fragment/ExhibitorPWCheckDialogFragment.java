/*
 * Password dialog for the exhibitor password, built on PasswordCheckDialogFragment with the
 * password title and sentence texts. showExhibitorPWCheckDialog first dismisses any instance
 * already shown under TAG, and without a count it allows Integer.MAX_VALUE tries. isPasswordPassed
 * compares the input with the SysSettei value read under key 63 and, on a match, writes 1 under
 * key 64.
 */
package jp.co.prineza.myschedule.fragment;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dbaccess.SysSettei;

public class ExhibitorPWCheckDialogFragment extends PasswordCheckDialogFragment {
    public static final String TAG = "exhibitor_pw_checker_dialog";

    public static void showExhibitorPWCheckDialog(FragmentManager fragmentManager) {
        showExhibitorPWCheckDialog(fragmentManager, Integer.MAX_VALUE);
    }

    public static void showExhibitorPWCheckDialog(FragmentManager fragmentManager, int tryingTimes) {
        ExhibitorPWCheckDialogFragment dialogFragment = (ExhibitorPWCheckDialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        (newInstance(tryingTimes)).show(fragmentManager, TAG);
    }

    public static ExhibitorPWCheckDialogFragment newInstance(int tryingTimes) {
        ExhibitorPWCheckDialogFragment exhibitorPWCheckDialogFragment = new ExhibitorPWCheckDialogFragment();
        exhibitorPWCheckDialogFragment.setArguments(getBundle(R.string.ja_password, R.string.ja_passwordSentence,
                1, tryingTimes));
        return exhibitorPWCheckDialogFragment;
    }

    @Override
    protected boolean isPasswordPassed(String inputPassword, int tryingTimes) {
        // A null input fails without reading settings; tryingTimes plays no part in the check.
        if (inputPassword == null) {
            return false;
        }
        FragmentActivity activity = getActivity();
        String pw = SysSettei.getSysSettei(activity, 63);
        boolean r = pw != null && pw.equals(inputPassword);
        if (r) SysSettei.setSysSettei(activity, 64, 1);
        return r;
    }
}
