/*
 * Binds session rows that show only a bold title, a session icon, an arrow and an optional ongoing
 * badge; the time and place views exist in the layout but are always hidden. Rows are recycled
 * through a ViewHolder kept in the view tag. getItemId turns each item's string key into a numeric
 * row id.
 */
package jp.co.prineza.myschedule.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dto.SessionListItemDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

public class SessionItemsListAdapter extends ArrayAdapter<SessionListItemDto> {

	private LayoutInflater Inflater_ = null;
	private int FontSize_ = 0;
	private int ResDrawableSession_ = 0;
	private Drawable LeftIcon_ = null;

	public SessionItemsListAdapter(Context context, List<SessionListItemDto> objects) {
		super(context, R.layout.kani_search_list_row, objects);
		Inflater_ =
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ResDrawableSession_ =
			ResourceConverter.convertId(R.drawable.session);
		LeftIcon_ =
				Common.getToReduceDrawable(context,(new File(MyResources.getImgPath(context), "arrow03.png")).getPath());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Taken from ArrayAdapter's own list.
		final SessionListItemDto item = getItem(position);

        // convertView再利用
        ViewHolder holder;
        if (convertView == null) {
            convertView = Inflater_.inflate(R.layout.kani_search_list_row, null);
            holder = new ViewHolder();
            holder.time = convertView.findViewById(R.id.time);
            holder.title = convertView.findViewById(R.id.title);
            holder.kaijo = convertView.findViewById(R.id.kaijo);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.nowOn = convertView.findViewById(R.id.nowOn);
            holder.arrow = convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Read on every bind; FontSize_ always equals this value by the time it is applied.
        int font_size = MyFontSize.getFontSize(getContext());
        if (FontSize_ != font_size) {
        	FontSize_ = font_size;
        }

        holder.title.setText(Common.toPlainText(item.getTitle()));
        holder.title.setTextSize(FontSize_);
        holder.title.setTypeface(Typeface.DEFAULT_BOLD);
        holder.icon.setImageResource(ResDrawableSession_);
        // Visibility is set on every bind, so a recycled row never keeps another item's badge; the
        // image is set only when the badge is shown.
        holder.nowOn.setVisibility(item.isNowOn() ? View.VISIBLE : View.GONE);
        if (item.isNowOn()) {
            holder.nowOn.setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));
        }
        holder.arrow.setImageDrawable(LeftIcon_);
        // Both are hidden on every bind, whatever the item holds.
        holder.kaijo.setVisibility(View.GONE);
		holder.time.setVisibility(View.GONE);

		return convertView;
	}

    @Override
    public long getItemId(int position) {
        SessionListItemDto item = getItem(position);
        long id = 0;
        if (item != null) {
            try {
                // Example: key "123" gives 123, while a non-numeric or null key gives 0. A null
                // item also gives 0, so several rows can share id 0.
                id = Long.parseLong(item.getKey());
            } catch(NumberFormatException e) {
                // 整数値に変換できない(何もしない)
            }
        }
        return id;
    }	

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        TextView time;
        TextView title;
        TextView kaijo;
        ImageView icon;
        ImageView nowOn;
        ImageView arrow;
    }

}
