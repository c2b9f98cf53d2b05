/*
 * Binds a list of KaisaiSessionConDegListItemDto to heading, session and message rows; each item's
 * getType() picks the row, and a null item is treated as a message. The isCongestionGakkai flag
 * chooses what session rows show. When it is off, a bookmark icon appears. When it is on, the row
 * shows message text and an icon that an ImageLoader fetches from a URL, and message rows may add
 * a second text line. Session icon size is cached until notifyDataSetChanged resets it.
 * clearImageCache lets the owner drop the loader's cache.
 */
package jp.co.prineza.myschedule.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;

import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dto.KaisaiSessionConDegListItemDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;

public class KaisaiSessionConDegAdapter extends ArrayAdapter<KaisaiSessionConDegListItemDto> {
	/**
	 * Fixed for the adapter's lifetime, so visibility chosen at inflation holds for every recycled
	 * row.
	 */
	private boolean mIsCongestionGakkai;
	/**
	 * One loader serves every row, and clearImageCache gives outside access to its cache.
	 */
	private ImageLoader mImageLoader;
	
	public KaisaiSessionConDegAdapter(Context context, List<KaisaiSessionConDegListItemDto> items, boolean isCongestionGakkai) {
		super(context, R.layout.kaisai_session_text_list_row, items);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mIsCongestionGakkai = isCongestionGakkai;
		mSessionIconSize = 0;
		mSessionIconRightMargin = 0;
		mImageLoader = new ImageLoader(context, false);
	}

	private LayoutInflater mInflater;

	@Override
	public int getItemViewType(int position) {
		return getContentType(position);
	}

	@Override
	public int getViewTypeCount() {
		// Always 3; every getType() value must be 0, 1 or 2 for row recycling to work.
		return ROW_TYPE.length;
	}

	@Override
	public boolean isEnabled(int position) {
		int contentType = getContentType(position);
		// Both session and message rows are tappable; only headings are disabled.
		return (contentType == ROW_TYPE_CONTENTS || contentType == ROW_TYPE_MESSAGE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		Context context = getContext();

		float fontSize = MyFontSize.getFontSize(context);

		KaisaiSessionConDegListItemDto item = getItem(position);
		int contentType = getContentType(position);
		switch (contentType) {
		case ROW_TYPE_SEPARATOR:
			// グループ表示
			row = convertView;
			SeparatorViewHolder holderSeparator;
			if (row == null) {
				row = mInflater.inflate(R.layout.kaisai_session_group_list_row, null);
				holderSeparator = new SeparatorViewHolder();
				holderSeparator.date = row.findViewById(R.id.date);
				row.setTag(holderSeparator);
			} else {
				holderSeparator = (SeparatorViewHolder) row.getTag();
			}
			holderSeparator.date.setTextSize(fontSize);
			holderSeparator.date.setText(item.getTitle());
			break;
		case ROW_TYPE_CONTENTS:
			// ディスクリプション表示
			row = convertView;
			ContentViewHolder holderContent;
			if (row == null) {
				row = mInflater.inflate(R.layout.kaisai_session_condeg_list_row, null);
				holderContent = new ContentViewHolder();
				ImageView bookmarkIcon = row.findViewById(R.id.bookmark);
				holderContent.message = row.findViewById(R.id.message);
				holderContent.congestionIV = row.findViewById(R.id.congestionIV);
				// Hiding columns once at inflation is enough because the flag never changes and a
				// recycled row only returns to the same view type.
				if (mIsCongestionGakkai) {
					bookmarkIcon.setVisibility(View.GONE);
				} else {
					holderContent.message.setVisibility(View.GONE);
					holderContent.congestionIV.setVisibility(View.GONE);
				}
				holderContent.bookmark = bookmarkIcon;
				holderContent.sessionIcon = row.findViewById(R.id.sessionIcon);
				holderContent.session = row.findViewById(R.id.session);
				holderContent.time = row.findViewById(androidx.loader.R.id.time);
				holderContent.sessionLayout = row.findViewById(R.id.sessionLayout);
				row.setTag(holderContent);
			} else {
				holderContent = (ContentViewHolder) row.getTag();
			}
			// Shared fields are rebound every time, since a reused row still holds the previous
			// item's values.
			holderContent.sessionIcon.setImageResource(R.drawable.session);
			setSessionIconSize(holderContent.sessionIcon, fontSize);
			holderContent.time.setText(item.getTime());
			holderContent.time.setTextSize(fontSize);
			holderContent.session.setText(Common.toPlainText(item.getTitle()));
			holderContent.session.setTextSize(fontSize);
			if (!mIsCongestionGakkai) {
				Bitmap bookmarkIcon = ResourceUtils.getBookmarkIconBySession(context, item.getSessionId());
				if (bookmarkIcon != null) {
					holderContent.bookmark.setImageBitmap(bookmarkIcon);
					holderContent.bookmark.setVisibility(View.VISIBLE);
				} else {
					holderContent.bookmark.setVisibility(View.GONE);
				}
			} else {
				// An empty message hides the view, so no blank line is left under the session
				// title.
				if (!StringUtils.isEmpty(item.getMessage())) {
					holderContent.message.setText(Common.toPlainText(item.getMessage()));
					holderContent.message.setTextSize(fontSize);
					holderContent.message.setVisibility(View.VISIBLE);
				} else {
					holderContent.message.setVisibility(View.GONE);
				}
				holderContent.congestionIV.setVisibility(View.VISIBLE);
				// Clearing first stops a recycled row from showing the previous session's icon
				// while a new one loads or when the URL is empty.
				holderContent.congestionIV.setImageDrawable(null);
				if (!StringUtils.isEmpty(item.getIconUrl())) {
					// The loader fills the image view from the URL.
					mImageLoader.DisplayImage(item.getIconUrl(), holderContent.congestionIV);
				}
			}
			break;
		case ROW_TYPE_MESSAGE:
			// メッセージ表示
			MessageViewHolder holderMessage;
			row = convertView;
			if (row == null) {
				// This layout carries a second text view for the message.
				row = mInflater.inflate(R.layout.kaisai_session_condeg_text_list2_row, null);
				holderMessage = new MessageViewHolder();
				holderMessage.text = row.findViewById(androidx.loader.R.id.text);
				holderMessage.message = row.findViewById(R.id.message);
				row.setTag(holderMessage);
			} else {
				holderMessage = (MessageViewHolder) row.getTag();
			}
			holderMessage.text.setText(item != null ? item.getTitle() : "");
			holderMessage.text.setTextSize(fontSize);
			// A null item leaves the message null, so only the title path runs with empty text.
			String message = item != null ? item.getMessage() : null;
			if (mIsCongestionGakkai && !StringUtils.isEmpty(message)) {
				holderMessage.message.setVisibility(View.VISIBLE);
				// Set as given, unlike session-row messages, which pass through
				// Common.toPlainText.
				holderMessage.message.setText(message);
				holderMessage.message.setTextSize(fontSize);
			} else {
				// Hidden when the flag is off or the message is empty, so reused rows drop any
				// earlier message.
				holderMessage.message.setVisibility(View.GONE);
			}
			break;
		}
		return row;
	}
	
	/**
	 * These must match the item types, and they double as the view-type indexes the ListView
	 * relies on.
	 */
	private static final int ROW_TYPE_SEPARATOR = 0;
	private static final int ROW_TYPE_CONTENTS = 1;
	private static final int ROW_TYPE_MESSAGE = 2;

	final private static int[] ROW_TYPE = { ROW_TYPE_SEPARATOR,
			ROW_TYPE_CONTENTS, ROW_TYPE_MESSAGE };

	@Override
	public void notifyDataSetChanged() {
		// Forces the icon size to be recomputed from the current font size on the next bind.
		mSessionIconSize = 0;
		super.notifyDataSetChanged();
	}

	public void clearImageCache() {
		// Guards against a null loader field.
		if (mImageLoader != null) mImageLoader.clearCache();
	}
	
	private int getContentType(int position) {
		KaisaiSessionConDegListItemDto item = getItem(position);
		// Null items fall back to the message type; getView then shows them with empty text.
		return item != null ? item.getType() : ROW_TYPE_MESSAGE;
	}

	private class SeparatorViewHolder {
		TextView date;
	}

	private class ContentViewHolder {
		ImageView bookmark;
		ImageView congestionIV;
		ImageView sessionIcon;
		TextView message;
		TextView session;
		TextView time;
		RelativeLayout sessionLayout;
	}

	private class MessageViewHolder {
		TextView text;
		TextView message;
	}

	/**
	 * Zero marks the size as not yet computed; both fields are filled together.
	 */
	private int mSessionIconSize;
	private int mSessionIconRightMargin;

	private void setSessionIconSize(ImageView sessionIcon, float fontSize) {
		if (sessionIcon == null)
			return;

		Context context = getContext();

		// For fontSize 20, the icon uses pixelToDip(20) and the right margin pixelToDip(12).
		if (mSessionIconSize == 0) {
			mSessionIconSize = (int) Common.pixelToDip((int) fontSize, context);
			mSessionIconRightMargin = (int) Common.pixelToDip(
					(int) (fontSize - 8.0f), context);
		}
		// The session icon's parent must be a LinearLayout, or this cast throws.
		LinearLayout.LayoutParams sessionIconParams = (LinearLayout.LayoutParams) sessionIcon
				.getLayoutParams();
		if (sessionIconParams == null) {
			sessionIconParams = new LinearLayout.LayoutParams(mSessionIconSize,
					mSessionIconSize);
			sessionIcon.setLayoutParams(sessionIconParams);
		} else {
			sessionIconParams.width = mSessionIconSize;
			sessionIconParams.height = mSessionIconSize;
		}
		sessionIconParams.rightMargin = mSessionIconRightMargin;
		sessionIconParams.gravity = Gravity.CENTER_VERTICAL;
	}
	
}
