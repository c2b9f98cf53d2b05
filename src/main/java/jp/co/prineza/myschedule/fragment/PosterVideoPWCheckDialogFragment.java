/*
 * Asks for the digital poster password and, when it exactly matches the stored one, records
 * through SysSettei that it was entered correctly. The outcome reaches the host through the base
 * class's OnCheckPasswordListener callbacks.
 */
package jp.co.prineza.myschedule.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * デジタルポスターパスワードの確認ダイアログ
 */
public class PosterVideoPWCheckDialogFragment extends PasswordCheckDialogFragment {
    public static final String TAG = "poster_video_pw_checker_dialog";

    /**
     * Fixes the title, the message and the OK/Cancel buttons; only the request code varies.
     */
    public static PosterVideoPWCheckDialogFragment newInstance(int requestCode) {
        PosterVideoPWCheckDialogFragment instance = new PosterVideoPWCheckDialogFragment();
        Bundle bundle = getBundle(R.string.ja_digitalPosterPasword,
                R.string.ja_passwordSentence, BUTTON_OK_CANCEL, requestCode);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected boolean isPasswordPassed(String password, int request_code) {
        if (password == null) {
            return false;
        }

        FragmentActivity activity = getActivity();

        String checkStr = SysSettei.getEPosterPassword(activity);
        // String.equals makes the comparison exact and case-sensitive, and when no password is
        // stored every entry fails.
        if (checkStr !=null && checkStr.equals(password)) {
            SysSettei.setEPosterPasswordEnteredOK(activity);
            return true;
        }
        return false;
    }

    @Override
    protected String getTitle(int request_code) {
        // This override supplies the title, so the title resource in the arguments is used only if
        // this returns null or empty.
        return ResourceConverter.convertStringJa(getActivity(), 9,
                R.string.ja_digitalPosterPasword);
    }
}
