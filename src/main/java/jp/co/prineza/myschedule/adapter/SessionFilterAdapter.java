/*
 * Shows the top level of the session filter dialog: one row per category name, with an on or off
 * icon depending on whether that category currently has a selection. The names and the matching
 * FilterDto list both come from the same SessionFilterData, and getView pairs position N in one
 * with position N in the other.
 */
package jp.co.prineza.myschedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dto.FilterDto;
import jp.co.prineza.myschedule.model.SessionFilterData;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class SessionFilterAdapter extends ArrayAdapter<String>
{
    private String[] items;
    private LayoutInflater inflater;
    private SessionFilterData FilterData_ = null;
    /**
     * Read by position in getView; the FilterDto id, not the position, chooses which selection
     * flag is tested.
     */
    List<FilterDto> DialogList_ = null;

    public SessionFilterAdapter(Context context, int textViewResourceId,
                                SessionFilterData filter_data) {
        super(context, textViewResourceId, filter_data.getTopDialogNameList());

        items = filter_data.getTopDialogNameList();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FilterData_ = filter_data;
        DialogList_ = FilterData_.getTopDialogList();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, but its child views are looked up again on each call.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.filter_dialog_top_list_item, null);
        }
        TextView text = view.findViewById(R.id.textCategory);
        text.setText(items[position]);

        ImageView image = view.findViewById(R.id.imageCategory);
        int on_id  = ResourceConverter.convertId(R.drawable.filter_list_on);
        int off_id = ResourceConverter.convertId(R.drawable.filter_off_grey);
        int id;

        // Starts as off, so an id outside 0 to 5 always shows the off icon. Example: id 1 shows on
        // only when isSelectedBunyas() is true.
        id = off_id;
        int catid = DialogList_.get(position).getId();
        // カテゴリーごとに選択状態でアイコンを切り替え
        switch(catid)
        {
            case 0: id = FilterData_.isSelectedKeisikis() ? on_id : off_id; break;
            case 1: id = FilterData_.isSelectedBunyas() ? on_id : off_id; break;
            case 2: id = FilterData_.isSelectedOthers() ? on_id : off_id; break;
            case 3: id = FilterData_.isSelectedBookmarks() ? on_id : off_id; break;
            case 4: id = FilterData_.isSelectedGakkais() ? on_id : off_id; break;
            case 5: id = FilterData_.isSelectedLegend() ? on_id : off_id; break;
        }

        image.setImageResource(id);

        return view;
    }
}
