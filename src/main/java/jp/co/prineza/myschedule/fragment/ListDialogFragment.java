/*
 * Shows a Material alert dialog with an optional title and a list of labels, and reports the
 * tapped position together with a caller-chosen request code. newInstance stores the request code,
 * title and labels in the fragment arguments, onCreate reads them back, and onCreateDialog builds
 * the list from those fields. The host context becomes the click listener in onAttach and is
 * cleared in onDetach; each tap dismisses the dialog before notifying it.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListAdapter;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import jp.co.prineza.myschedule.model.util.StringUtils;

public class ListDialogFragment extends DialogFragment {
    public static final String TAG = "list_dialog";

    /**
     * Argument keys written by buildBundle and read by onCreate; both sides must use the same
     * keys.
     */
    private static final String REQUEST_CODE = "request_code";
    private static final String TITLE = "title";
    private static final String NAMES = "names";

    private int mRequestCode;
    private String mTitle;
    private CharSequence[] mNames;

    private ListDialogOnClickListener mListener;

    public static ListDialogFragment newInstance(int request_code, String title, CharSequence[] names) {
        final ListDialogFragment fragment = new ListDialogFragment();
        // 引数を設定
        fragment.setArguments(buildBundle(request_code, title, names));
        return fragment;
    }

    /**
     * Packs the three values under the keys that onCreate reads back; a null title or names array
     * is stored as null.
     */
    public static Bundle buildBundle(int requestCode, String title, CharSequence[] names) {
        Bundle args = new Bundle();
        args.putInt(REQUEST_CODE, requestCode);
        args.putString(TITLE, title);
        args.putCharSequenceArray(NAMES, names);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 引数取得
        final Bundle bundle = getArguments();
        // Without arguments the fields keep their defaults: request code 0, null title and null
        // names.
        if (bundle != null) {
            mRequestCode = bundle.getInt(REQUEST_CODE);
            mTitle = bundle.getString(TITLE);
            mNames = bundle.getCharSequenceArray(NAMES);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement ListDialogOnClickListener leaves mListener null, so a
            // tap only dismisses the dialog.
            mListener = (ListDialogOnClickListener) context;
        } catch (ClassCastException e) {
            mListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment holds no reference to a host it is no longer attached
        // to.
        mListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        // タイトルを設定
        if (!StringUtils.isEmpty(mTitle)) {
            builder.setTitle(mTitle);
        }

        // The base getAdapter returns null, so the plain setItems path is used unless a subclass
        // supplies an adapter; both paths pass the tapped position to the listener unchanged.
        final ListAdapter adapter = getAdapter(mNames);
        if (adapter == null) {
            // リストを設定
            builder.setItems(mNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the listener runs, so the host receives the
                    // choice after the dismiss has been requested.
                    dismiss();
                    if (mListener != null) {
                        mListener.onClick(mRequestCode, dialog, which);
                    }
                }
            });
        } else {
            // アダプタを設定
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onClick(mRequestCode, dialog, which);
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * Hook for subclasses: a non-null adapter switches onCreateDialog to setAdapter, and it
     * receives the names read from the arguments.
     */
    protected ListAdapter getAdapter(CharSequence[] names) {
        return null;
    }
}
