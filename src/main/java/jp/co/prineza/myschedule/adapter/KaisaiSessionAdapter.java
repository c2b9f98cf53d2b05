/*
 * Binds a list of KaisaiSessionListItemDto to three row layouts: group headings, session rows and
 * plain text messages. Each item's getType() picks the layout, and a null item counts as a
 * message. getView reuses recycled rows through per-type holders stored in the row tag, so
 * getItemViewType, getViewTypeCount and the ROW_TYPE constants must agree. The session icon size
 * is computed once from the font size and cached until notifyDataSetChanged clears it. In QA mode
 * bookmarks are hidden and a QA icon sends clicks to onClickQAIcon.
 */
package jp.co.prineza.myschedule.adapter;

import android.app.Activity;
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

import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dbaccess.SysGakkaiSettei;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.dto.KaisaiDateDto;
import jp.co.prineza.myschedule.dto.KaisaiSessionListItemDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.TimePeriodSessionActivity;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.resource.util.ResourceUtils;
import jp.co.prineza.myschedule.view.util.ViewUtils;

public class KaisaiSessionAdapter extends ArrayAdapter<KaisaiSessionListItemDto> {
	/**
	 * Fixed at construction, so the bookmark visibility set at inflation stays valid for every
	 * recycled row.
	 */
	private boolean mIsQAGakkai;
	private KaisaiStatus mKaisaiStatus_;
	
	public KaisaiSessionAdapter(Context context, List<KaisaiSessionListItemDto> items, boolean isQAGakkai) {
		// getView inflates its own layout for each row type, so this resource is not what session
		// or heading rows use.
		super(context, R.layout.kaisai_session_text_list_row, items);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mIsQAGakkai = isQAGakkai;
		mSessionIconSize = 0;
		mSessionIconRightMargin = 0;
		// One KaisaiStatus is shared by every session row's status icon; only its second argument
		// depends on ResourceConverter.isJa().
		mKaisaiStatus_ = new KaisaiStatus(context, ResourceConverter.isJa() ? 16 : 32);
	}

	private LayoutInflater mInflater;

	@Override
	public int getItemViewType(int position) {
		return getContentType(position);
	}

	@Override
	public int getViewTypeCount() {
		// Always 3; getType() values must lie in 0..2, since ListView requires view types below
		// this count.
		return ROW_TYPE.length;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only session rows respond to taps; headings and messages are disabled.
		return getContentType(position) == ROW_TYPE_CONTENTS;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		Context context = getContext();

		// Read on every bind so rows pick up a changed font size, including rows reused from the
		// recycler.
		float fontSize = MyFontSize.getFontSize(context);

		KaisaiSessionListItemDto item = getItem(position);
		int contentType = getContentType(position);
		switch (contentType) {
		case ROW_TYPE_SEPARATOR:
			// グループ表示
			row = convertView;
			SeparatorViewHolder holderSeparator;
			if (row == null) {
				row = mInflater.inflate(R.layout.kaisai_session_group_list_row,
						null);

				holderSeparator = new SeparatorViewHolder();
				holderSeparator.date = row.findViewById(R.id.date);
				row.setTag(holderSeparator);
			} else {
				holderSeparator = (SeparatorViewHolder) row.getTag();
			}
			// Text size is reapplied each bind because a reused row may carry an older size.
			holderSeparator.date.setTextSize(fontSize);
			holderSeparator.date.setText(item.getTitle());
			break;
		case ROW_TYPE_CONTENTS:
			// ディスクリプション表示
			row = convertView;
			ContentViewHolder holderContent;
			if (row == null) {
				row = mInflater.inflate(R.layout.kaisai_session_list_row, null);
				holderContent = new ContentViewHolder();
				holderContent.kaisaiStatusIcon = row.findViewById(R.id.nowOn);
				ImageView bookmarkIcon = row.findViewById(R.id.bookmark);
				if (mIsQAGakkai) {
					bookmarkIcon.setVisibility(View.GONE);
				}
				holderContent.bookmark = bookmarkIcon;
				holderContent.sessionIcon = row.findViewById(R.id.sessionIcon);
				holderContent.session = row.findViewById(R.id.session);
				holderContent.time = row.findViewById(androidx.loader.R.id.time);
				holderContent.qaImageVIew = row.findViewById(R.id.qaImageVIew);
				
				holderContent.sessionLayout = row.findViewById(R.id.sessionLayout);
				row.setTag(holderContent);
			} else {
				holderContent = (ContentViewHolder) row.getTag();
			}
			// The status icon is hidden first and only reconsidered inside
			// TimePeriodSessionActivity. Elsewhere its visibility is left as the layout or an
			// earlier bind set it.
			if((Activity) getContext() instanceof TimePeriodSessionActivity) {
				holderContent.kaisaiStatusIcon.setVisibility(View.GONE);
				if (EventUtils.isKaisaiStatusIcon(getContext()) && !EventUtils.isPaperEvent(getContext())) {
					// For example, "9:00 - 10:30" splits into "9:00" and "10:30" after trim. A
					// time with no hyphen gives one part, and the icon stays hidden.
					String times[] = item.getTime().split("-");
					if (times.length > 1) {
						KaisaiDateDto kaisaiDateDto = new KaisaiDateDto(item.getNitteiId(), item.getDateNaibu(), times[0].trim(), times[1].trim());
						ViewUtils.setKaisaiStatusIcon(holderContent.kaisaiStatusIcon, mKaisaiStatus_, kaisaiDateDto, EventUtils.isAfterCongress(getContext()));
					}
				}
			}
			holderContent.sessionIcon.setImageResource(R.drawable.session);
			// Sizes come from the cached values, so every session row gets the same icon
			// dimensions until notifyDataSetChanged.
			setSessionIconSize(holderContent.sessionIcon, fontSize);
			holderContent.time.setText(item.getTime());
			holderContent.time.setTextSize(fontSize);
			holderContent.session.setText(Common.toPlainText(item.getTitle()));
			holderContent.session.setTextSize(fontSize);
			if (!mIsQAGakkai) {
				// Looked up for each bind from the session id; a null bitmap hides the view, so a
				// reused row never keeps another session's bookmark.
				Bitmap bookmarkIcon = ResourceUtils.getBookmarkIconBySession(context, item.getSessionId());
				if (bookmarkIcon != null) {
					holderContent.bookmark.setImageBitmap(bookmarkIcon);
					holderContent.bookmark.setVisibility(View.VISIBLE);
				} else {
					holderContent.bookmark.setVisibility(View.GONE);
				}
				holderContent.qaImageVIew.setVisibility(View.GONE);
			} else {
				int qaId = item.getQAId();
				// Only a qaId of 1, with the qa_webid_mode flag set and no video URL for the
				// session, hides the icon completely.
				if ((qaId == 1) && SysGakkaiSettei.flagsContains(context, "qa_webid_mode")
						&& !TrnSession.hasVideoUrl(context, item.getSessionId())) {
					holderContent.qaImageVIew.setVisibility(View.GONE);
				} else if ((qaId == 1) || (qaId == 2)) {
					// A qaId of 1 shows the QA selector and 2 shows the tweet selector.
					int imageRes = (qaId == 1) ? R.drawable.ic_qa_selector : R.drawable.ic_tweet_btn_selector;
					holderContent.qaImageVIew.setImageResource(imageRes);
					holderContent.qaImageVIew.setVisibility(View.VISIBLE);
					// The session id goes in the tag so the click reads the id of the row as
					// currently bound, not as first inflated. A tag that isn't an Integer makes
					// the click do nothing.
					holderContent.qaImageVIew.setTag(item.getSessionId());
					holderContent.qaImageVIew.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getTag() instanceof Integer) {
								onClickQAIcon((ImageView) v, (Integer) v.getTag());
							}
						}
					});
				} else {
					// INVISIBLE rather than GONE keeps the icon's space, so titles line up with
					// rows that do show an icon.
					holderContent.qaImageVIew.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case ROW_TYPE_MESSAGE:
			// メッセージ表示
			MessageViewHolder holderMessage;
			row = convertView;
			if (row == null) {
				row = mInflater.inflate(R.layout.kaisai_session_text_list_row,
						null);
				holderMessage = new MessageViewHolder();
				holderMessage.text = (TextView) row
						.findViewById(androidx.loader.R.id.text);
				row.setTag(holderMessage);
			} else {
				holderMessage = (MessageViewHolder) row.getTag();
			}
			// A null item, which getContentType routes here, shows empty text.
			holderMessage.text.setText(item != null ? item.getTitle() : "");
			holderMessage.text.setTextSize(fontSize);
			break;
		}
		return row;
	}
	
	/**
	 * These values must match what getType() returns on the items, and they double as view-type
	 * indexes.
	 */
	private static final int ROW_TYPE_SEPARATOR = 0;
	private static final int ROW_TYPE_CONTENTS = 1;
	private static final int ROW_TYPE_MESSAGE = 2;

	final private static int[] ROW_TYPE = { ROW_TYPE_SEPARATOR,
			ROW_TYPE_CONTENTS, ROW_TYPE_MESSAGE };

	@Override
	public void notifyDataSetChanged() {
		// Zeroing the cache makes the next setSessionIconSize recompute from the current font
		// size.
		mSessionIconSize = 0;
		super.notifyDataSetChanged();
	}

	private int getContentType(int position) {
		KaisaiSessionListItemDto item = getItem(position);
		return item != null ? item.getType() : ROW_TYPE_MESSAGE;
	}

	private class SeparatorViewHolder {
		TextView date;
	}

	private class ContentViewHolder {
		ImageView kaisaiStatusIcon;
		ImageView bookmark;
		ImageView sessionIcon;
		TextView session;
		TextView time;
		ImageView qaImageVIew;
		RelativeLayout sessionLayout;
	}

	private class MessageViewHolder {
		TextView text;
	}

	/**
	 * Zero means not yet computed; setSessionIconSize fills both fields together.
	 */
	private int mSessionIconSize;
	private int mSessionIconRightMargin;

	private void setSessionIconSize(ImageView sessionIcon, float fontSize) {
		if (sessionIcon == null)
			return;

		Context context = getContext();

		// For fontSize 15.5, the size comes from pixelToDip(15) and the margin from pixelToDip(7),
		// because the casts truncate. A font size below 8 passes a negative margin argument.
		if (mSessionIconSize == 0) {
			mSessionIconSize = (int) Common.pixelToDip((int) fontSize, context);
			mSessionIconRightMargin = (int) Common.pixelToDip(
					(int) (fontSize - 8.0f), context);
		}
		// The icon must sit in a LinearLayout, or this cast throws.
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

	/**
	 * Does nothing here; a subclass overrides it to act on a tap, receiving the tapped view and
	 * the session id from its tag.
	 */
	protected void onClickQAIcon(ImageView view, int sessionId) {
		// サブクラスでオーバーライドして処理する
	}
	
}
