/*
 * Shows a password prompt whose title, message and OK/Cancel labels come from argument resource
 * ids or from subclass overrides, and reports the outcome through an activity-scoped
 * OnCheckPasswordViewModel rather than a callback. Callers use newInstance, or put getBundle into
 * setArguments. onCreate reads those arguments and any saved text, and onCreateDialog builds the
 * dialog. The button listener checks the typed text with isPasswordPassed and stores result 1
 * (match), 2 (mismatch) or 3 (cancel) together with the request code. Subclasses supply the check
 * and may supply title and message text, and typed text survives recreation through
 * onSaveInstanceState.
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
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.viewmodel.OnCheckPasswordViewModel;

public class PasswordCheck2DialogFragment extends DialogFragment {
    public static final String TAG = "password_check_dialog";

    private static final String REQUEST_CODE = "request_code";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String BUTTON = "button";
    private static final String VIEWMODEL_KEY = "viewmodelKey";

    public static final int NO_REQUEST = 0x7FFFFFFF;
    public static final int NO_TITLE = 0;
    public static final int BUTTON_OK_CANCEL = 1;

    /**
     * Request code passed back with every result; it stays Integer.MAX_VALUE, the same value as
     * NO_REQUEST, when no arguments were set.
     */
    private int mRequestCode = Integer.MAX_VALUE;
    private int mTitle = NO_TITLE;
    private int mMessage;
    private int mButton;
    private String mViewModelKey;

    private final String BUNDLE_EDITING_TEXT = "editing_text";
    /**
     * Text put into the password field when the dialog is built; onCreate replaces it with the
     * text saved under BUNDLE_EDITING_TEXT, so a recreated dialog keeps what the user had typed.
     */
    private String mInitialText = "";    //  ダイアログのパスワードエリアの初期文字列

    public PasswordCheck2DialogFragment() {
        super();
    }

    /**
     * Passes a null ViewModel key, so results go to the activity's default
     * OnCheckPasswordViewModel instance.
     */
    public static PasswordCheck2DialogFragment newInstance(
            int title, int msg, int btn_ids, int request_code) {
        PasswordCheck2DialogFragment fragment = new PasswordCheck2DialogFragment();
        Bundle bundle = getBundle(title, msg, btn_ids, request_code, null);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The title is stored only when it is not NO_TITLE, and the key only when it is non-empty.
     * onCreate then reads a missing title back as NO_TITLE and a missing key as null, which
     * selects the default ViewModel.
     */
    public static Bundle getBundle(int title, int msg,
                                   int btn_ids, int request_code, String viewModelKey) {
        Bundle bundle = new Bundle();
        if (title != NO_TITLE) {
            bundle.putInt(TITLE, title);
        }
        bundle.putInt(MESSAGE, msg);
        bundle.putInt(BUTTON, btn_ids);
        bundle.putInt(REQUEST_CODE, request_code);
        if (!StringUtils.isEmpty(viewModelKey)) {
            bundle.putString(VIEWMODEL_KEY, viewModelKey);
        }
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
            mViewModelKey = foo.getString(VIEWMODEL_KEY);
        }

        //  状態の復元
        if(savedInstanceState != null) {
            mInitialText = savedInstanceState.getString(BUNDLE_EDITING_TEXT, mInitialText);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();

        //  ViewModel にて，結果を初期化する．
        OnCheckPasswordViewModel viewModel = getOnCheckPasswordViewModel();
        // initResult runs each time the dialog is built, including after recreation, before any
        // button can store a new result.
        viewModel.initResult();

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);

        // Title precedence: a non-empty getTitle override wins, and otherwise the mTitle resource
        // is used unless it is NO_TITLE. For example, with getTitle returning null and mTitle 0,
        // setTitle is never called and the dialog has no title.
        String title = getTitle(mRequestCode);
        if (title == null || title.isEmpty()) {
            if (mTitle != NO_TITLE) {
                title = getString(ResourceConverter.convertId(mTitle));
            }
        }
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }

        // A non-empty getMessage override wins; otherwise the mMessage resource is used, so a
        // message is always set.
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
                // The dialog is dismissed before the result is written. The ViewModel is looked up
                // again here with the same key rule instead of reusing the earlier local.
                dismiss();

                OnCheckPasswordViewModel viewModel = getOnCheckPasswordViewModel();

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The keyboard is hidden before the check, and a null service is
                        // tolerated.
                        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(editT.getWindowToken(), 0);
                        }

                        //  入力されたパスワードが合っているか否かのチェック
                        String password = editT.getText().toString();
                        boolean passwordCheckOK = isPasswordPassed(password, mRequestCode);
                        if (passwordCheckOK) {
                            //  パスワード一致
                            viewModel.setResult(1, mRequestCode);
                        }
                        else {
                            //  パスワード不一致
                            viewModel.setResult(2, mRequestCode);
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //  キャンセル
                        viewModel.setResult(3, mRequestCode);
                        break;
                }
            }
        };
        // Both buttons share one listener, which branches on which; index 0 labels the positive
        // button and index 1 the negative.
        builder.setPositiveButton(ResourceConverter.convertId(bttns_word_ids[0]), listener);
        builder.setNegativeButton(ResourceConverter.convertId(bttns_word_ids[1]), listener);

        //  生成
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The text is saved only while a dialog containing the password field exists; onCreate
        // restores it into mInitialText.
        Dialog dialog = getDialog();
        if (dialog != null) {
            EditText editText = dialog.findViewById(R.id.password);
            if (editText != null) {
                outState.putString(BUNDLE_EDITING_TEXT, editText.getText().toString());
            }
        }
    }

    //  表示の文字列ＩＤ，ボタンの文字列ＩＤ
    private int[] getBttnsWordIds() {
        int[] word_ids = null;
        // Any unrecognised mButton is reset to BUTTON_OK_CANCEL and falls through to case 1, so
        // the method always returns the OK/Cancel pair.
        switch (mButton) {
            default:
                mButton = BUTTON_OK_CANCEL;
            case 1:
                word_ids = new int[]{R.string.ja_ok, R.string.ja_cancel};
                break;
        }
        return word_ids;
    }

    private OnCheckPasswordViewModel getOnCheckPasswordViewModel() {
        // Scoped to the activity, so the activity and any fragment using the same key, or no key,
        // share the instance that receives the result.
        ViewModelProvider provider = new ViewModelProvider(getActivity());
        return !StringUtils.isEmpty(mViewModelKey)
                ? provider.get(mViewModelKey, OnCheckPasswordViewModel.class)
                : provider.get(OnCheckPasswordViewModel.class);
    }

    //  継承クラスにて オーバライドすること
    protected boolean isPasswordPassed(String password, int request_code) {
        // The base check rejects every password, so without an override OK always stores result 2.
        return false;
    }

    protected String getMessage(int request_code) {
        // A null or empty return makes onCreateDialog fall back to the mMessage resource.
        return null;
    }

    protected String getTitle(int request_code) {
        // A null or empty return makes onCreateDialog fall back to the mTitle resource.
        return null;
    }
}
