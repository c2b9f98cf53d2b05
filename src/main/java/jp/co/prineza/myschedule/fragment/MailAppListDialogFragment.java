/*
 * Offers the mail apps returned by UiUtils.constructMailAppList as an icon-and-label list in a
 * Material dialog, and hands the chosen app's package and class name back to the host with a
 * request code. onCreateDialog fetches the list into mPackageList and then builds the adapter from
 * it, so getAdapter depends on that list being filled first. The host context becomes the listener
 * in onAttach if it implements MailDialogOnClickListener, and it is cleared in onDetach.
 */
package jp.co.prineza.myschedule.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dto.PackageDto;
import jp.co.prineza.myschedule.model.util.UiUtils;

public class MailAppListDialogFragment extends DialogFragment {
    public static final String TAG = "mailAppListDialogFragment";

    /**
     * Only the request code travels in the arguments; the app list is rebuilt each time the dialog
     * is created.
     */
    private static final String REQUEST_CODE = "request_code";

    private int mRequestCode;

    private List<PackageDto> mPackageList;

    private MailDialogOnClickListener mListener;

    public static MailAppListDialogFragment newInstance(int request_code) {
        MailAppListDialogFragment fragment = new MailAppListDialogFragment();
        Bundle args = new Bundle();
        args.putInt(REQUEST_CODE, request_code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 引数取得
        final Bundle bundle = getArguments();
        // Missing arguments leave the request code at 0.
        if (bundle != null) {
            mRequestCode = bundle.getInt(REQUEST_CODE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface gets no callback, and a tap then only
            // dismisses the dialog.
            mListener = (MailDialogOnClickListener) context;
        } catch (ClassCastException e) {
            mListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // invoke common function.
        mPackageList = UiUtils.constructMailAppList(activity);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setAdapter(getAdapter(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped position is used directly as an index into mPackageList; for example,
                // which 2 reports the package and class of the third entry.
                dismiss();
                if (mListener != null) {
                    // which : packageList index, start 0.
                    mListener.onClick(mRequestCode, dialog,
                            mPackageList.get(which).getPackageName(),
                            mPackageList.get(which).getClassName());
                }
            }
        });
        return builder.create();
    }

    /**
     * Turns each non-null entry into an icon/label map whose keys icon and name are bound to the
     * row's icon and text views.
     */
    protected ListAdapter getAdapter() {
        final List<Map<String, Object>> fillMaps = new ArrayList<>();
        for (PackageDto p : mPackageList) {
            if (p != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("icon", p.getDrawable());
                map.put("name", p.getLabel());
                fillMaps.add(map);
            }
        }

        SimpleAdapter adapter = new SimpleAdapter(
                getActivity(),
                fillMaps,
                R.layout.count_list_fragment_list_row,
                new String[]{"icon", "name"},
                new int[]{androidx.loader.R.id.icon, androidx.loader.R.id.text}
        ) {
            // Adjusts each row after SimpleAdapter has bound its label.
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (view != null) {
                    // If the row layout has a secondary text view, it is hidden so that each row
                    // shows only the icon and the label.
                    View sub = view.findViewById(androidx.loader.R.id.text2);
                    if (sub != null) {
                        sub.setVisibility(View.GONE);
                    }
                    // SimpleAdapter binds an ImageView from a resource id or a URI string rather
                    // than from a Drawable, so the app icon is set here directly from the entry at
                    // the same position.
                    ImageView imageView = view.findViewById(androidx.loader.R.id.icon);
                    imageView.setImageDrawable(mPackageList.get(position).getDrawable());
                }
                return view;
            }
        };
        return adapter;
    }

    /**
     * Receives the request code given to newInstance plus the chosen app's package and class
     * names.
     */
    public interface MailDialogOnClickListener {
        void onClick(int requestCode, DialogInterface dialogInterface, String packageName, String className);
    }

}
