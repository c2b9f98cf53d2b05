/*
 * List dialog built on ListDialogFragment whose rows come from a SimpleAdapter over the given
 * items. Each item is wrapped in a one-entry map under the key text, which the adapter binds into
 * the text1 view of the platform select_dialog_item layout. getView sets every row's text to 20
 * dip and colours the third row red and the others with the day-night text colour.
 */
package jp.co.prineza.myschedule.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.prineza.micenavi.R;

public class ExportMemoListDialogFragment extends ListDialogFragment {
    public static final String TAG = "export_memo_list_dialog";

    public static ExportMemoListDialogFragment newInstance(int requestCode, String title, CharSequence[] items) {
        ExportMemoListDialogFragment fragment = new ExportMemoListDialogFragment();
        Bundle args = buildBundle(requestCode, title, items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ListAdapter getAdapter(CharSequence[] items) {
        // Returns null while the fragment is not attached, since building the adapter and looking
        // up colours need its activity and context.
        if (!isAdded()) return null;

        List<HashMap<String, CharSequence>> data = new ArrayList<>();

        for (CharSequence item : items) {
            HashMap<String, CharSequence> map = new HashMap<>();
            map.put("text", item);
            data.add(map);
        }

        final String[] columns = {"text"};
        final int[] fields = {android.R.id.text1};
        //SimpleAdapterは配列をリストに取り込むインスタンスを作成するクラス
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, android.R.layout.select_dialog_item,
                columns, fields) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);     //フォントの大きさ
                int color;
                // Position is zero-based, so 2 is the third item; every other row, including any
                // beyond it, uses the normal text colour.
                if (position == 2) color = R.color.red;
                else color = R.color.dayNightTextColor;
                textView.setTextColor(ContextCompat.getColor(ExportMemoListDialogFragment.this.getContext(), color));
                return view;
            }
        };
        return adapter;
    }
}
