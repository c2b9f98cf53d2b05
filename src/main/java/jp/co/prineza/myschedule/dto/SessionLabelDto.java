/*
 * View holder that links a session label's two TextViews to the data drawn in them. That data is a
 * kaijo number, start and end time strings, an icon id list, a bookmark status and alerted and
 * light-display flags. The public constructor stores every argument as given, keeping nulls and
 * the list reference itself. The package-private no-argument constructor leaves the defaults of
 * null, 0 and false. There are no setters, so a holder changes only by being rebuilt.
 */
package jp.co.prineza.myschedule.dto;

import android.widget.TextView;

import java.util.List;

/** セッションラベルビューホルダー
 */
public class SessionLabelDto {
	TextView TextView_ = null;
	TextView TimeLabel_ = null;
	int Kaijo_ = 0;
	String StartTime_ = null;
	String EndTime_ = null;
	List<IconIdsDto> mIconList = null;
	int BookmarkStatus_ = 0;
	boolean isAlerted_ = false;
	boolean isLightDisplay_ = false;
	
	SessionLabelDto() {}
	
	public SessionLabelDto(TextView textView,
			TextView timeLabel,
			int kaijo,
			String startTime,
			String endTime,
			List<IconIdsDto> iconIds,
			int bookmarkStatus,
			boolean isAlerted,
			boolean isLightDisplay){
		TextView_ = textView;
		TimeLabel_ = timeLabel;
		Kaijo_ = kaijo;
		StartTime_ = startTime;
		EndTime_ = endTime;
		BookmarkStatus_ = bookmarkStatus;
		isAlerted_ = isAlerted;
		this.mIconList = iconIds;
		isLightDisplay_ = isLightDisplay;
	}
	public TextView getTextView(){
		return TextView_;
	}
	public TextView getTimeLabel(){
		return TimeLabel_;
	}
	public int getKaijo(){
		return Kaijo_;
	}
	public String getStartTime(){
		return StartTime_;
	}
	public String getEndTime(){
		return EndTime_;
	}
	public List<IconIdsDto> getIconList() {
		return mIconList;
	}
	public int getBookmarkStatus(){
		return BookmarkStatus_;
	}
	public boolean isAlerted(){
		return isAlerted_;
	}
	public boolean isLightDisplay(){
		return isLightDisplay_;
	}
}
