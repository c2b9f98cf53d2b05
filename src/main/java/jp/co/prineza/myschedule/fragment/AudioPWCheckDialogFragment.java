/*
 * Password prompt for audio data, built on PasswordCheck2DialogFragment. This class gives the base
 * getBundle a title, a description, a one-line input limit and the request code, and decides
 * whether an entered password passes. The check compares the input with system setting 51. On a
 * match it writes 1 to setting 52 before reporting success.
 */
package jp.co.prineza.myschedule.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dbaccess.SysSettei;

/**
 * 音声データのパスワード確認ダイアログフラグメント
 */
public class AudioPWCheckDialogFragment extends PasswordCheck2DialogFragment {
	public static final String TAG = "audio_pw_checker_dialog";
	private static final int PASSWD_DIALOG_TITLE = R.string.ja_audioPassword;
	private static final int DESCRIPTION = R.string.ja_passwordSentence;
	private static final int MAX_INPUT_LINE = 1;

	/**
	 * 画面に表示生成、ダイアログ表示
	 * @param manager マネージャ
	 * @param requestCode リクエストコード
	 */
	public static void showDialog(FragmentManager manager, int requestCode) {
		if (manager == null) {
			return;
		}
		// Same as the three-argument form, with no downloaded key.
		showDialog(manager, requestCode, null);
	}

	public static void showDialog(FragmentManager fm, int requestCode, String downloadedKey) {
		if (fm == null) {
			return;
		}
		// すでに生成されていれば閉じる
		AudioPWCheckDialogFragment dialog = (AudioPWCheckDialogFragment)fm.findFragmentByTag(TAG);
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = AudioPWCheckDialogFragment.newInstance(requestCode, downloadedKey);
		dialog.show(fm, TAG);
	}

	/**
	 * ファクトリ
	 * @param requestCode リクエストコード
	 * @return 生成インスタンス
	 */
	public static AudioPWCheckDialogFragment newInstance(int requestCode, String downloadedKey) {
		AudioPWCheckDialogFragment fragment = new AudioPWCheckDialogFragment();
		Bundle args = getBundle(PASSWD_DIALOG_TITLE, DESCRIPTION, MAX_INPUT_LINE, requestCode, downloadedKey);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected boolean isPasswordPassed(String inputPass, int requestCode) {
		// Null input fails without reading any setting. A null stored password also fails.
		// Otherwise the match is an exact, case-sensitive String.equals.
		if (inputPass == null) {
			return false;
		}
		boolean isPass = false;
		FragmentActivity context = getActivity();
		String password = SysSettei.getSysSettei(context, 51);
		if (password != null) {
			if (password.equals(inputPass)) {
				isPass = true;
				/* 認証OK */
				SysSettei.setSysSettei(context, 52, 1);
			}
		}
		return isPass;
	}
}
