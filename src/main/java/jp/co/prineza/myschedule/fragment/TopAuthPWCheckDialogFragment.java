/*
 * Checks a password typed into a password dialog against stored setting 59 and, on a match,
 * records success by writing 1 to setting 60.
 */
package jp.co.prineza.myschedule.fragment;

import androidx.fragment.app.FragmentActivity;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dbaccess.SysSettei;

public class TopAuthPWCheckDialogFragment extends PasswordCheckDialogFragment {

	public static final String TAG = "top_auth_pw_checker_dialog";
	public static TopAuthPWCheckDialogFragment newInstance(int requestId) {
		TopAuthPWCheckDialogFragment dialog = new TopAuthPWCheckDialogFragment();
		dialog.setArguments(getBundle(
				R.string.ja_password,
				R.string.ja_passwordSentence,
				1,
				requestId
		));
		return dialog;
	}

	/**
	 * A null input fails at once, as does a missing stored password; the comparison is exact and
	 * case-sensitive.
	 */
	protected boolean isPasswordPassed(String inputPassword, int requestCode) {
		if (inputPassword == null) return false;

		FragmentActivity context	= getActivity();
		String good_password	= SysSettei.getSysSettei(context, 59);
		if (good_password != null && good_password.equals(inputPassword)) {
			// パスワードが認証されたことを示す
			SysSettei.setSysSettei(context, 60, 1);
			return true;
		}
		return false;
	}
}
