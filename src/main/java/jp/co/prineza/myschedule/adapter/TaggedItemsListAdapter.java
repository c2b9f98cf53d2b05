/*
 * Renders a mixed list of TaggedItemsDto rows in three layouts chosen by each item's category:
 * title rows, date separator rows and content rows. Content rows pick an icon and text arrangement
 * from the item's type (1 session, 2 presentation, 3 person, 4 exhibit). Tapping a content row
 * starts a screen, shows a password dialog or calls a hook. A remove button asks for confirmation,
 * deletes the item's tag under TagNameId_ through Tag, then notifies the hosting activity if it
 * implements OnTaggedItemsButtonClickCallbackInterface. Every text size follows MyFontSize.
 */
package jp.co.prineza.myschedule.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dto.TaggedItemsDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.SessionInfoActivity;
import jp.co.prineza.myschedule.model.ZachoEnjaPostActivity;
import jp.co.prineza.myschedule.model.util.PasswordChecker;
import jp.co.prineza.myschedule.model.util.ResourceConverter;

/**
 * タグリスト表示処理、アダプタ
 *
 */
public class TaggedItemsListAdapter extends ArrayAdapter<TaggedItemsDto>
{
	private LayoutInflater Inflater_ = null;
	/**
	 * This id scopes every tag deletion made from the remove button.
	 */
	private int TagNameId_ = 0;
	private OnTaggedItemsButtonClickCallbackInterface Callback_ = null;
	private Activity Activity_ = null;
	private Context Context_ = null;

	//ペーパーかどうかを判断するフラグ
	private boolean mIsPaper = false;

	private final int VIEW_TYPE_TITLE = 0;
	private final int VIEW_TYPE_DATE = 1;
	private final int VIEW_TYPE_CONTENTS = 2;
	/**
	 * This count must match the distinct values returned by getItemViewType, which are 0 to 2. The
	 * list then only passes back a convertView inflated for the same category, so the holder casts
	 * in getView stay valid.
	 */
	private final int MAX_VIEW_TYPE_COUNT = 3;

	public TaggedItemsListAdapter(Activity activity,
		List<TaggedItemsDto> items, int tagNameId, boolean isPaper) 
	{
		super(activity.getApplicationContext(), R.layout.items_group_row, items);

		Activity_ = activity;
		Context_ = activity.getApplicationContext();

		Inflater_ = (LayoutInflater)activity.getApplicationContext().getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);

		TagNameId_ = tagNameId;

		mIsPaper = isPaper;
		
		try {
			Callback_ = (OnTaggedItemsButtonClickCallbackInterface)activity;
		}
		catch (ClassCastException e) {
			Callback_ = null;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return MAX_VIEW_TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		// Any category other than TITLE or DATE is drawn as a content row.
		int category = getCategory(position);
		int viewType;
		
		// タイトル行
		if (category == TaggedItemsDto.CATEGORY_TITLE) {
			viewType = VIEW_TYPE_TITLE;
		}
		// 日付行
		else if (category == TaggedItemsDto.CATEGORY_DATE) {
			viewType = VIEW_TYPE_DATE;
		}
		// 内容行
		else {
			viewType = VIEW_TYPE_CONTENTS;
		}
		return viewType;
	}
		
	/**
	 * カテゴリーを返却
	 * @param position
	 * @return
	 */
	private int getCategory(int position) {
		TaggedItemsDto item = getItem(position);
		return item.getCategory();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		titleViewHolder thold1;     // タイトル行用
		titleViewHolder thold2;     // 日付行用
		contentsViewHolder cholder; // 内容行用

		View view;
		final View rView;
		
		TaggedItemsDto item = getItem(position);
		// The type is captured as final, so the click listeners created below act on the type this
		// row had when it was bound.
		final int type = item.getType();
		
		// The font size is read once per binding and applied to each text view of the row.
		int font = MyFontSize.getFontSize(Context_);

		// カテゴリ取得
		int category = getCategory(position);

		// タイトル行
		if (category == TaggedItemsDto.CATEGORY_TITLE) {

			// A non-null convertView comes from the same view type, so its tag is already a
			// titleViewHolder.
			if (convertView == null) {
				view = Inflater_.inflate(R.layout.items_group_row, null);
				thold1 = new titleViewHolder();
				thold1.Title_ = view.findViewById(R.id.groupTitle);
				view.setTag(thold1);
				rView = view;
			}
			else {
				rView = convertView;
				thold1 = (titleViewHolder)rView.getTag();
			}

			TextView title = thold1.Title_;
			title.setTextSize(font);
			title.setText(item.getTitle());

		}
		// 日付行
		else if (category == TaggedItemsDto.CATEGORY_DATE) {

			if (convertView == null) {
				// Date rows reuse the same holder class but use a different layout and read the
				// groupName view.
				view = Inflater_.inflate(R.layout.bookmark_holder_sep, null);
				thold2 = new titleViewHolder();
				thold2.Title_ = view.findViewById(R.id.groupName);
				view.setTag(thold2);
				rView = view;
			}
			else {
				rView = convertView;
				thold2 = (titleViewHolder)rView.getTag();
			}

			TextView title = thold2.Title_;
			title.setTextSize(font);
			title.setText(item.getTitle());

		}
		// 内容行
		else {
			if (convertView == null) {
				view = Inflater_.inflate(R.layout.tag_holder_row, null);

				cholder = new contentsViewHolder();
				cholder.Table_ = view.findViewById(R.id.table);
				cholder.NowOn_ = view.findViewById(R.id.nowOn);
				cholder.Icon_ = view.findViewById(androidx.loader.R.id.icon);
				cholder.EditTag_ = view.findViewById(R.id.tag);
				cholder.Title_ = view.findViewById(androidx.loader.R.id.title);
				cholder.Contents_ = view.findViewById(R.id.content);
				cholder.Kaijo_ = view.findViewById(R.id.kaijo);

				view.setTag(cholder);
				rView = view;
			}
			else {
				rView = convertView;
				cholder = (contentsViewHolder)rView.getTag();
			}

			final TableLayout table = cholder.Table_;
			table.setClickable(true);
			// The listener is replaced on every binding so it captures this binding's item and
			// type. Types 2 and 4 start no activity: type 2 shows a password dialog for the item
			// key, and type 4 parses the key as an int for onItemClick. Integer.parseInt throws if
			// the key is not numeric. Types outside 1 to 4 do nothing.
			table.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = null;

					switch (type) {
					case 2:
						PasswordChecker passChecker = null;
						passChecker = new PasswordChecker(Activity_, item.getKey(), null);
						passChecker.showPasswordCheckDialog();
						break;
					case 1:
						intent = new Intent(Context_, SessionInfoActivity.class);
						// The item key is handed to the session screen under the extra "text".
						intent.putExtra("text", item.getKey());
						break;
					case 3:
						String urlSuffix = item.getTitle();
						// For person rows, the item's title is the value given to createIntent.
						intent = ZachoEnjaPostActivity.createIntent(Context_, urlSuffix);
						break;
					case 4:
						onItemClick(Integer.parseInt(item.getKey()));
						break;
					}
					
					if (intent != null) {
						Activity_.startActivity(intent);
					}
				}
			});

			TextView title = cholder.Title_;
			TextView contents = cholder.Contents_;

			// By default, contents shows the time and title shows the title. The type switch below
			// may replace contents with the title instead.
			contents.setText(Common.toPlainText(item.getTime()));
			contents.setTextSize(font);

			title.setText(Common.toPlainText(item.getTitle()));
			title.setTextSize(font);

			TextView kaijo = cholder.Kaijo_;

			kaijo.setText(item.getKaijo());
			kaijo.setTextSize(font);

			ImageView icon = cholder.Icon_;
			ImageView nowOn = cholder.NowOn_;
			// These resets are needed because rows are recycled. They hide the now-on badge and
			// undo the two-line ellipsis that an exhibit row may have left on the contents view.
			nowOn.setVisibility(View.GONE);
			contents.setMaxLines(Integer.MAX_VALUE);
			contents.setEllipsize(null);
			
			// タグの種類
			switch (type) {
			// セッション用
			case 1:

				// セッションアイコン設定
				icon.setImageResource(ResourceConverter.convertId(R.drawable.session));
				
				// In paper mode, the title moves into the bold contents line, and the separate
				// title and venue views are hidden.
				if (mIsPaper) {		// ペーパーの場合
					contents.setTypeface(Typeface.DEFAULT_BOLD);
					contents.setText(Common.toPlainText(item.getTitle()));
					title.setVisibility(View.GONE);
					kaijo.setVisibility(View.GONE);
				}
				else {				// その他
					contents.setTypeface(Typeface.DEFAULT);
					title.setVisibility(View.VISIBLE);
					title.setTypeface(Typeface.DEFAULT_BOLD);
					kaijo.setVisibility(View.VISIBLE);
					kaijo.setText(item.getKaijo());
					// The now-on badge appears only outside paper mode and only when the item
					// reports isNowOn.
					if(item.isNowOn()) {
						//現在開催中タグを表示させる
						nowOn.setVisibility(View.VISIBLE);
						nowOn.setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));
					}else{
						nowOn.setVisibility(View.GONE);
					}
				}
				
				break;
			// 人用
			case 3:

				// 人アイコン設定
				icon.setImageResource(ResourceConverter.convertId(R.drawable.person));

				// Person rows show only the title, in plain type, and hide both the title and
				// venue views.
				contents.setTypeface(Typeface.DEFAULT);
				contents.setText(Common.toPlainText(item.getTitle()));
				contents.setTextSize(font);
				title.setVisibility(View.GONE);
				kaijo.setVisibility(View.GONE);
				break;
			// 展示用
			case 4:

				// 展示者アイコン設定
				icon.setImageResource(ResourceConverter.convertId(R.drawable.ic_exhibition));
				
				// Exhibit rows show the title in bold in at most two lines, ending with an
				// ellipsis. The venue text set above stays visible.
				contents.setTypeface(Typeface.DEFAULT_BOLD);
				contents.setText(Common.toPlainText(item.getTitle()));
				contents.setTextSize(font);
				contents.setMinLines(1);
				contents.setMaxLines(2);
				contents.setEllipsize(TextUtils.TruncateAt.END);
				title.setVisibility(View.GONE);
				kaijo.setVisibility(View.VISIBLE);
				
				break;
			// 演題用
			case 2:

				// 演題アイコン設定
				icon.setImageResource(ResourceConverter.convertId(R.drawable.presen));
				
				if (mIsPaper) {		// ペーパーの場合
					contents.setTypeface(Typeface.DEFAULT_BOLD);
					contents.setText(Common.toPlainText(item.getTitle()));
					title.setVisibility(View.GONE);
					kaijo.setVisibility(View.GONE);
				}
				else {				// その他
					contents.setTypeface(Typeface.DEFAULT);
					title.setVisibility(View.VISIBLE);
					title.setTypeface(Typeface.DEFAULT_BOLD);
					kaijo.setVisibility(View.VISIBLE);
					kaijo.setText(item.getKaijo());
					if(item.isNowOn()) {
						//現在開催中タグを表示させる
						nowOn.setVisibility(View.VISIBLE);
						nowOn.setImageResource(ResourceConverter.convertId(R.drawable.ongoing_ja));
					}else{
						nowOn.setVisibility(View.GONE);
					}
				}
				
				break;
			}
			
			ImageView editTag =  cholder.EditTag_;

			// The remove button carries the row's identity. Person rows use their title string;
			// other types use the key parsed with Integer.valueOf, which throws if the key is not
			// numeric. The click handler reads the tag back by the same rule.
			if (type == 3) {
				editTag.setTag(item.getTitle());
			}
			else {
				editTag.setTag(Integer.valueOf(item.getKey()));
			}

			// The normal icon is resolved once so the touch listener can restore it when the
			// finger lifts or the touch is cancelled.
			final int resIcon = ResourceConverter.convertId(R.drawable.del_tag);

			editTag.setImageResource(resIcon);
			editTag.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					// Only the icon changes here. Returning false leaves the event unconsumed, so
					// the click listener below still fires.
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((ImageView)v).setImageResource(
								ResourceConverter.convertId(R.drawable.del_tag_tap));
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							((ImageView)v).setImageResource(resIcon);
							break;
					}
					/* 何もしない */
					return false;
				}
			});
			
			editTag.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// For person rows the id stays 0, and for other rows the name stays null. Each
					// delete call uses only the value that matches its type.
					int id = 0;
					String name = null;

					if (type == 3) {
						name = (String)v.getTag();
					}
					else {
						id = ((Integer)v.getTag()).intValue();
					}

					final int fId = id;
					final String fName = name;

					new MaterialAlertDialogBuilder(Activity_)
						.setTitle(Context_.getString(
							ResourceConverter.convertId(R.string.ja_bookmarkOffTitle))
						)
						.setMessage(Context_.getString(
							ResourceConverter.convertId(R.string.ja_tagOffMessage))
						)
						.setPositiveButton(Context_.getString(
							ResourceConverter.convertId(R.string.ja_bookmarkOffOkButton)),

							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// The type selects which Tag delete runs, scoped to
									// TagNameId_. A type outside 1 to 4 deletes nothing but still
									// reaches the hook and the callback below.
									switch (type) {
										case 2:
											Tag.deleteEndaiTag(Context_, fId, TagNameId_);
											break;
										case 1:
											Tag.deleteSessionTag(Context_, fId, TagNameId_);
											break;
										case 3:
											Tag.deletePersonTag(Context_, fName, TagNameId_);
											break;
										case 4:
											Tag.deleteExhibitorTag(Context_, fId, TagNameId_);
											break;
									}

									// After the delete, the hook is called with false and then the
									// activity receives the item. The adapter does not remove the
									// item from its own list here.
									onChangeRegDelState(false);

									if (Callback_ != null) Callback_.OnTaggedItemsButtonClick(item);
								}
							}
						)
						.setNegativeButton(Context_.getString(
							ResourceConverter.convertId(R.string.ja_cancel)),

							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) { }
							}
						)
						.show();
				}
			});
		}

		return rView;
	}

	/**
	 * This empty hook is reached from type 4 row taps with the parsed key. Subclasses override it
	 * to react.
	 */
	protected void onItemClick(int index) { }

	/**
	 * This empty hook is called with false after each confirmed tag removal.
	 */
	protected void onChangeRegDelState(boolean isBookmarked) { }

	//********** 
	// 内部クラス
	//********** 

	/** タグ内容格納部分 */
	class contentsViewHolder
	{
		public TableLayout Table_;
		public ImageView NowOn_;
		public ImageView Icon_;
		public ImageView EditTag_;
		public TextView Title_;
		public TextView Contents_;
		public TextView Kaijo_;
	}
	
	/** タイトル、日付行用格納部分 */
	class titleViewHolder
	{
		public TextView Title_;
	}
}
