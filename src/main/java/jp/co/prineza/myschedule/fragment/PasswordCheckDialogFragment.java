/*
 * Shows a password prompt and reports the outcome by calling the host activity when it implements
 * OnCheckPasswordListener. Arguments from newInstance or getBundle are read in onCreate.
 * onCreateDialog builds the title, message, input field and OK/Cancel buttons. The shared button
 * listener runs isPasswordPassed and then calls onPasswordPassed, onPasswordInvalid or
 * onNegativeClick with this fragment and the request code. The listener is taken from the context
 * in onAttach and cleared in onDestroy, while subclasses provide the password check and may
 * provide the title and message text.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class PasswordCheckDialogFragment extends DialogFragment {
    public static final String TAG = "password_check_dialog";

    private static final String REQUEST_CODE = "request_code";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String BUTTON = "button";

    public static final int NO_REQUEST = 0x7FFFFFFF;
    public static final int NO_TITLE = 0;
    public static final int BUTTON_OK_CANCEL = 1;

    /**
     * Passed to every listener callback; it stays Integer.MAX_VALUE, equal to NO_REQUEST, if no
     * arguments were set.
     */
    private int mRequestCode = Integer.MAX_VALUE;
    private int mTitle = NO_TITLE;
    private int mMessage;
    private int mButton;

    private final String BUNDLE_EDITING_TEXT = "editing_text";
    /**
     * Put into the password field in onCreateDialog; onCreate overwrites it with text saved in
     * onSaveInstanceState, so typed text survives recreation.
     */
    private String mInitialText = "";    //  ダイアログのパスワードエリアの初期文字列

    /**
     * Host activity as listener; it is null when the activity does not implement the interface,
     * and then button presses only dismiss the dialog.
     */
    private OnCheckPasswordListener mListener = null;

    public PasswordCheckDialogFragment() {
        super();
    }
    
    public static PasswordCheckDialogFragment newInstance(
            int title, int msg, int btn_ids, int request_code) {
        PasswordCheckDialogFragment fragment = new PasswordCheckDialogFragment();
        Bundle bundle = getBundle(title, msg, btn_ids, request_code);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The title is stored only when it is not NO_TITLE, so a missing title reads back as NO_TITLE
     * and no resource title is shown.
     */
    public static Bundle getBundle(int title, int msg, int btn_ids, int request_code) {
        Bundle bundle = new Bundle();
        if (title != NO_TITLE) {
            bundle.putInt(TITLE, title);
        }
        bundle.putInt(MESSAGE, msg);
        bundle.putInt(BUTTON, btn_ids);
        bundle.putInt(REQUEST_CODE, request_code);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //  引数取得
        Bundle foo = getArguments();
        if (foo != null) {
            mTitle = foo.getInt(TITLE, NO_TITLE);
            mMessage = foo.getInt(MESSAGE);
            mButton = foo.getInt(BUTTON);
            mRequestCode = foo.getInt(REQUEST_CODE);
        }

        //  状態の復元
        if(savedInstanceState != null) {
            mInitialText = savedInstanceState.getString(BUNDLE_EDITING_TEXT, mInitialText);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);

        // A non-empty getTitle override wins; otherwise the mTitle resource is used unless it is
        // NO_TITLE, and with neither the title is left unset.
        String title = getTitle(mRequestCode);
        if (title == null || title.isEmpty()) {
            if (mTitle != NO_TITLE) {
                title = getString(ResourceConverter.convertId(mTitle));
            }
        }
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }

        // A non-empty getMessage override wins; otherwise the mMessage resource is always used.
        String message = getMessage(mRequestCode);
        if (message == null || message.isEmpty()) {
            message = getString(ResourceConverter.convertId(mMessage));
        }
        builder.setMessage(message);

        View view = activity.getLayoutInflater()
                .inflate(R.layout.password_check_dialog_fragment_view, null);
        final EditText editT = view.findViewById(R.id.password);
        editT.setText(mInitialText);
        builder.setView(view);

        int[] bttns_word_ids = getBttnsWordIds();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed first. self is the fragment rather than the anonymous
                // listener, and it is what the callbacks receive.
                dismiss();

                PasswordCheckDialogFragment self = PasswordCheckDialogFragment.this;

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editT.getWindowToken(), 0);
                        String password = editT.getText().toString();
                        // Uses the subclass check; the base version returns false, so without an
                        // override OK always reaches onPasswordInvalid.
                        boolean passwordCheckOK = self.isPasswordPassed(password, mRequestCode);
                        if (passwordCheckOK) {
                            if(mListener != null) {
                                mListener.onPasswordPassed(self, mRequestCode);
                            }
                        }
                        else {
                            if(mListener != null) {
                                mListener.onPasswordInvalid(self, mRequestCode);
                            }
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        if(mListener != null) {
                            mListener.onNegativeClick(self, mRequestCode);
                        }
                        break;
                }
            }
        };
        // One listener serves both buttons; index 0 labels the positive button and index 1 the
        // negative.
        builder.setPositiveButton(ResourceConverter.convertId(bttns_word_ids[0]), listener);
        builder.setNegativeButton(ResourceConverter.convertId(bttns_word_ids[1]), listener);

        //  生成
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // A context that does not implement OnCheckPasswordListener throws ClassCastException
            // here, which leaves mListener null instead of failing the attach.
            mListener = (OnCheckPasswordListener)context;
        }
        catch (ClassCastException e) {
            mListener = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, clicks make no callback and the fragment no longer holds a reference to the
        // activity.
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the typed text so that onCreate can restore it into mInitialText when the fragment
        // is recreated.
        EditText editText = getDialog().findViewById(R.id.password);
        if (editText == null) {
            return;
        }
        outState.putString(BUNDLE_EDITING_TEXT, editText.getText().toString());
    }

    //  表示の文字列ＩＤ，ボタンの文字列ＩＤ
    private int[] getBttnsWordIds() {
        int[] word_ids = null;
        // Any unrecognised mButton is reset to BUTTON_OK_CANCEL and falls through to case 1, so
        // the OK/Cancel pair is always returned.
        switch (mButton) {
            default:
                mButton = BUTTON_OK_CANCEL;
            case 1:
                word_ids = new int[]{R.string.ja_ok, R.string.ja_cancel};
                break;
        }
        return word_ids;
    }

    //  継承クラスにて オーバライドすること
    protected boolean isPasswordPassed(String password, int request_code) {
        // Subclasses override this; the base version rejects every password.
        return false;
    }

    /**
     * A null or empty result makes onCreateDialog use the argument resources instead.
     */
    protected String getMessage(int request_code) {
        return null;
    }
    protected String getTitle(int request_code) {
        return null;
    }
}
