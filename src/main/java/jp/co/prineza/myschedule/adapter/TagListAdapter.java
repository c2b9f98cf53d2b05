/*
 * Lists tags with a name, an item count and an edit icon. Touching the icon swaps in a pressed
 * image until release or cancel, and clicking it passes the tag's id to onClickEditIcon, an empty
 * hook for subclasses. Rows are recycled through a ViewHolder stored in the view tag, and
 * getItemId returns the tag id.
 */
package jp.co.prineza.myschedule.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dto.IdNameNumberDto;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * タグ一覧のリストアダプター.
 */
public class TagListAdapter extends ArrayAdapter<IdNameNumberDto>
{
	private LayoutInflater inflater_ = null;
	private Context Context_ = null;
	/**
	 * Shown in the count field when the count is 0 or less.
	 */
	private String NONE = "";

	public TagListAdapter(Activity activity, List<IdNameNumberDto> items)
	{
		// Both the adapter and the inflater use the application context, not the activity.
		super(activity.getApplicationContext(), R.layout.tag_list_row, items);
		Context_ = activity.getApplicationContext();
		inflater_ = (LayoutInflater)Context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final IdNameNumberDto item = getItem(position);
		View view = null;
		ViewHolder holder = null;
		if( convertView == null )
		{
			holder = new ViewHolder();
			view = inflater_.inflate(R.layout.tag_list_row, null);
			holder.Icon_ = view.findViewById(R.id.icon);
			holder.Text_ = view.findViewById(R.id.text);
			holder.Count_ = view.findViewById(R.id.count);
			holder.EditIcon_ = view.findViewById(R.id.editicon);
			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind, including on recycled rows.
		holder.Icon_.setImageResource(R.drawable.mylist_tag);

		TextView text = holder.Text_;
		text.setText(item.getName());
		float fontsize = MyFontSize.getFontSize(Context_);
		text.setTextSize(fontsize);

		int count = item.getNumber();
		TextView tv = holder.Count_;
		// Example: a count of 5 shows "5", while 0 or a negative count shows the empty string.
		String txt = NONE;
		if(count > 0)
			txt = Integer.toString(count);
		tv.setText(txt);
		tv.setTextSize(fontsize);

		ImageView iv = holder.EditIcon_;
		// The click listener reads the id back from this tag and casts it to Integer, so the tag
		// always reflects the item currently bound to the row.
		iv.setTag(item.getId());

		// Resolved once per bind and captured, so the touch listener can restore the normal image.
		final int resIcon = ResourceConverter.convertId(R.drawable.edit_tag);
		iv.setImageResource(resIcon);

		iv.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				ImageView iv = (ImageView)view;
				int act = event.getAction();
				if( act == MotionEvent.ACTION_DOWN )
				{
					iv.setImageResource(ResourceConverter.convertId(R.drawable.edit_tag_tap));
				}
				else if( act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL )
				{
					iv.setImageResource(resIcon);
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires.
				return false;
			}
		});

		iv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				ImageView iv = (ImageView)view;
				Object tag = iv.getTag();
				int idTag = ((Integer)tag).intValue();
				TagListAdapter.this.onClickEditIcon(idTag);
			}
		});

		return view;
	}

	class ViewHolder
	{
		public ImageView Icon_ = null;
		public TextView Text_ = null;
		public TextView Count_ = null;
		public ImageView EditIcon_ = null;
	}

	@Override
	public long getItemId(int position)
	{
		IdNameNumberDto item = getItem(position);
		// Returns the tag id; unlike the other adapters, it does not check for a null item.
		return item.getId();
	}

	/**
	 * Does nothing here; subclasses override it to open editing for the given tag id.
	 */
	protected void onClickEditIcon(int idtag)
	{
	}
}
