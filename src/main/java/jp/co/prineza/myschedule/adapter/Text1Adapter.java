/*
 * Shows one string per row in the given layout, writing it into the text view with the given id.
 * The string comes from getItemText, which returns an empty string unless a subclass overrides it,
 * so getView never reads the SparseArrayCompat items itself. Child view lookups are cached in a
 * holder stored as the row's tag.
 */
package jp.co.prineza.myschedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;

import java.util.List;

public class Text1Adapter extends ArrayAdapter<SparseArrayCompat<String>>
{
	private LayoutInflater mInflater;
	private int mResource;
	private int mFieldId = 0;

	/**
	 * 構造
	 * @param context
	 * @param resource
	 * @param textViewResourceId
	 * @param objects
	 */
	public Text1Adapter(Context context, int resource, int textViewResourceId, List<SparseArrayCompat<String>> objects)
	{
		super(context, resource, textViewResourceId, objects);

		mInflater = LayoutInflater.from(context);
		mResource = resource;
		// The same text view id is used for both the base adapter and the holder lookup in
		// getView.
		mFieldId = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// Viewを再利用
		Text1ViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent and false applies the parent's layout parameters without
			// attaching the row; the list attaches the row itself.
			view = mInflater.inflate(mResource, parent, false);
			holder = new Text1ViewHolder();
			holder.textView1 = view.findViewById(mFieldId);
			view.setTag(holder);
		} else {
			holder = (Text1ViewHolder)view.getTag();
		}

		// The position is passed straight through, so a subclass decides how it maps to text.
		String text = getItemText(position);
		holder.textView1.setText(text);

		return view;
	}

	/**
	 * 行に表示する文字列を返す（サブクラスで上書きする）
	 */
	protected String getItemText(int pos) { return ""; }


	/**
	 * Viewを再利用するためのTag
	 */
	 class Text1ViewHolder 
	{
		TextView textView1;
	}
}
