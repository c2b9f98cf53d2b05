/*
 * Binds session rows showing time, bold title, place, a session icon, an arrow and an optional
 * status icon. getView inflates a fresh row on every call and sets a click listener on the row's
 * table that passes the session key to OnListItemClicked, an empty hook that subclasses override.
 * The status icon is derived from the start and end parts of the item's time string.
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
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.dto.KaisaiDateDto;
import jp.co.prineza.myschedule.dto.SessionListItemDto;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MyFontSize;
import jp.co.prineza.myschedule.model.MyResources;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.resource.KaisaiStatus;
import jp.co.prineza.myschedule.view.util.ViewUtils;

/**
 * セッションリストのアダプター.
 */
public class SessionItemsAdapter extends ArrayAdapter<SessionListItemDto> {

	/**
	 * getItem and getView index this list directly rather than going through ArrayAdapter's own
	 * lookup.
	 */
	protected List<SessionListItemDto> Items_ = null;
	protected LayoutInflater Inflater_ = null;
	/**
	 * Re-read from MyFontSize on every getView before it is applied.
	 */
	protected int FontSize_ = 0;
	private int ResDrawableSession_ = 0;
	private Drawable LeftIcon_ = null;
	private KaisaiStatus mKaisaiStatus_;

    public SessionItemsAdapter(Context context, List<SessionListItemDto> objects) {
		super(context, R.layout.kani_search_list_row, objects);
		Items_ = objects;
		Inflater_ =
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ResDrawableSession_ =
			ResourceConverter.convertId(R.drawable.session);
		// Loaded once from arrow03.png in the image directory and shared by every row.
		LeftIcon_ =
				Common.getToReduceDrawable(context,(new File(MyResources.getImgPath(context), "arrow03.png")).getPath());
		boolean isJa = ResourceConverter.isJa();
		mKaisaiStatus_ = new KaisaiStatus(context, isJa ? 16 :32);
	}

	@Override
	public SessionListItemDto getItem(int index) {
		return Items_.get(index);
	}

	/**
	 * Does nothing here; subclasses override it to act on the tapped session's key.
	 */
	protected void OnListItemClicked(final String sessionId) {
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SessionListItemDto item = Items_.get(position);

		View view = Inflater_.inflate(R.layout.kani_search_list_row, null);

		final TableLayout tbl = view.findViewById(R.id.table);
		tbl.setClickable(true);
		// The listener captures this row's item, so the key passed on is the one bound when the
		// row was built.
		tbl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnListItemClicked(item.getKey());
			}
		});

		// 会期中ON-AIR・会期終了アイコン表示
		ImageView imgEventStatus = view.findViewById(R.id.nowOn);
		// Hidden by default; only setKaisaiStatusIcon below can show it.
		imgEventStatus.setVisibility(View.GONE);
		if (EventUtils.isKaisaiStatusIcon(getContext()) && !EventUtils.isPaperEvent(getContext())) { // 紙スケ時は表示しない
			// Example: "10:00 - 11:30" splits into "10:00 " and " 11:30", which are trimmed to
			// "10:00" and "11:30". A time with no dash gives one part and no icon. getTime() must
			// not be null here.
			String[] arrTime = item.getTime().split("-");
			if (arrTime.length > 1) {
				KaisaiDateDto kaisaiDate = new KaisaiDateDto(item.getNitteiId(), item.getDateNaibu(),
						arrTime[0].trim(), arrTime[1].trim());
				// 会期中ON-AIR・会期終了のアイコン表示
				ViewUtils.setKaisaiStatusIcon(imgEventStatus, mKaisaiStatus_,
						kaisaiDate, EventUtils.isAfterCongress(getContext()));
			}
		}

        TextView txtTime = view.findViewById(R.id.time);
		// The time line is hidden when the time is empty.
		if( !StringUtils.isEmpty(item.getTime())) {
			txtTime.setVisibility(View.VISIBLE);
	        txtTime.setText(Common.toPlainText(item.getTime()));
		}
		else {
			txtTime.setVisibility(View.GONE);
		}

        int font_size = MyFontSize.getFontSize(getContext());
        if (FontSize_ != font_size) {
        	FontSize_ = font_size;
        }
        txtTime.setTextSize(FontSize_);
        
        TextView txtTitle = view.findViewById(R.id.title);
        txtTitle.setText(Common.toPlainText(item.getTitle()));
        txtTitle.setTextSize(FontSize_);

        TextView txtKaijo = view.findViewById(R.id.kaijo);
        txtKaijo.setText(Common.toPlainText(item.getKaijo()));
        txtKaijo.setTextSize(FontSize_);

        ImageView imgIcon = view.findViewById(R.id.icon);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        // Every row shows the same session icon, resolved once in the constructor.
        imgIcon.setImageResource(ResDrawableSession_);

        ImageView arrow = view.findViewById(R.id.arrow);
        arrow.setImageDrawable(LeftIcon_);
		
		return view;
	}
}
