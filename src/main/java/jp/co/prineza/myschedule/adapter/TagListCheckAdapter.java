/*
 * Binds a list of IdNameCheckDto items to rows that each show a fixed tag icon, the item's name
 * and a check box set from the item's tagged flag. Toggling a box writes the new state back into
 * the item at that row's position. If the hosting activity implements
 * OnTagListCheckedChangeCallbackInterface, the changed item is also passed to it. Rows are
 * recycled, and their child views are cached in a ViewHolder stored as the row's tag.
 */
package jp.co.prineza.myschedule.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dto.IdNameCheckDto;

/**
 * タグリスト表示処理、アダプタ
 *
 */
public class TagListCheckAdapter extends ArrayAdapter<IdNameCheckDto>
{
	private LayoutInflater inflater_;
	private OnTagListCheckedChangeCallbackInterface Callback_ = null;

	public TagListCheckAdapter(Activity activity,
		List<IdNameCheckDto> items) 
	{
		super(activity, R.layout.tag_check_list_row, items);
		inflater_ = (LayoutInflater)activity.getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		
		try {
			// The cast succeeds only when the activity implements the callback interface.
			// Otherwise the catch leaves Callback_ null, and check changes then only update the
			// item.
			Callback_ = (OnTagListCheckedChangeCallbackInterface)activity;
		}
		catch (ClassCastException e)
		{
			Callback_ = null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;

		View view = convertView;

		IdNameCheckDto checkItem = getItem(position);

		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater_.inflate(R.layout.tag_check_list_row, null);
			// The holder is built once per inflated row, so later bindings of a recycled row skip
			// the findViewById lookups.
			holder.Icon_ = view.findViewById(androidx.loader.R.id.icon);
			holder.Text_ = view.findViewById(androidx.loader.R.id.text);
			holder.CheckBox_ = view.findViewById(androidx.appcompat.R.id.checkbox);
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder)view.getTag();
		}

		holder.Icon_.setImageResource(R.drawable.mylist_tag);
		holder.Text_.setText(checkItem.getName());

		CheckBox checkBox = holder.CheckBox_;
		// The position is stored on the check box on every binding. A recycled row is rebound to
		// other positions, so the listener reads the current position from the tag instead of
		// trusting a value captured earlier.
		checkBox.setTag(position);
		checkBox.setChecked(checkItem.isTagged());
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				Integer pos = (Integer)buttonView.getTag();
				IdNameCheckDto item = getItem(pos);

				item.setIsTagged(isChecked);

				if (Callback_ != null) Callback_.onTagListCheckedChange(item);
			}
		});

		return view;
	}

	@Override
	public long getItemId(int position) 
	{
		// Row ids come from the DTO's own id, not from its position in the list.
		return getItem(position).getId();
	}

	//**********
	// Inner class
	//**********
	class ViewHolder
	{
		public ImageView Icon_;
		public TextView Text_;
		public CheckBox CheckBox_;
	}
}
