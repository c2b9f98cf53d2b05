/*
 * Holds one event's id, name, place, dates, times, all-day flag and calendar id in normalized
 * form. The constructor turns empty inputs into empty strings, strips date separators to give
 * yyyyMMdd and removes time colons to give HHmm. The two shorter constructors chain down with
 * isAllday false and calendarId 0. The hour and minute getters and setters split and rebuild the
 * time strings, so each setter relies on the other half already being present.
 */
package jp.co.prineza.myschedule.dto;

import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * イベント情報(トランザクションテーブルデータ)のコンテナ
 */
public class OnePasEventInfoDto {
    private int mEventId;
    private String mEventName;
    private String mPlace;
    private String mStartDate;  //yyyyMMdd
    private String mEndDate;    //yyyyMMdd
    private String mStartTime;  //HHmm
    private String mEndTime;    //HHmm
    private boolean mIsAllday;  //終日
    private int mCalendarId;    //カレンダーID
    
    public OnePasEventInfoDto(int id, String eventName, String place, String startDate, String endDate,
            String startTime, String endTime) {
        this(id, eventName, place, startDate, endDate, startTime, endTime, false);
    }
    
    public OnePasEventInfoDto(int id, String eventName, String place, String startDate, String endDate,
            String startTime, String endTime, boolean isAllday) {
        this(id, eventName, place, startDate, endDate, startTime, endTime, isAllday, 0);
    }

    public OnePasEventInfoDto(int id, String eventName, String place, String startDate, String endDate,
            String startTime, String endTime, boolean isAllday, int calendarId) {
        mEventId = id;
        mEventName = (StringUtils.isEmpty(eventName)) ? "" : eventName;
        mPlace = (StringUtils.isEmpty(place)) ? "" : place;
        // Removes every '/' and '-' through a regex, so yyyy/MM/dd or yyyy-MM-dd both become
        // yyyyMMdd.
        mStartDate = (StringUtils.isEmpty(startDate)) ? "" : startDate.replaceAll("/|-", "");
        mEndDate = (StringUtils.isEmpty(endDate)) ? "" : endDate.replaceAll("/|-", "");
        // Plain replace removes each colon, so "09:30" becomes "0930".
        mStartTime = (StringUtils.isEmpty(startTime)) ? "" : startTime.replace(":", "");
        mEndTime = (StringUtils.isEmpty(endTime)) ? "" : endTime.replace(":", "");
        mIsAllday = isAllday;
        mCalendarId = calendarId;
    }
    
    public int getEventId() {
        return mEventId;
    }
    
    public String getEventName() {
        return mEventName;
    }
    
    public String getPlace() {
        return mPlace;
    }
    
    public String getStartDate() {
        return mStartDate;
    }
    
    public String getEndDate() {
        return mEndDate;
    }
    
    public String getStartTime() {
        return mStartTime;
    }
    
    public String getStartHour() {
        // Needs at least four characters and takes the first two, so "0930" gives "09", while an
        // empty or shorter value gives "".
        return (mStartTime.length() >= 4) ? mStartTime.substring(0, 2) : "";
    }
    
    public String getStartMin() {
        // Takes the last two characters as minutes, so "0930" gives "30", under the same length
        // rule as the hour.
        return (mStartTime.length() >= 4) ? mStartTime.substring(mStartTime.length() - 2) : "";
    }
    
    public void setStartHour(String hour) {
        // Rebuilds the time from the current minutes, which works only on a full four-character
        // time. Starting from "", setStartHour("09") stores "09", and a later setStartMin("30")
        // then finds no hour and stores just "30".
        mStartTime = hour + getStartMin();
    }
    
    public void setStartMin(String min) {
        mStartTime = getStartHour() + min;
    }

    public String getEndTime() {
        return mEndTime;
    }
    
    public String getEndHour() {
        return (mEndTime.length() >= 4) ? mEndTime.substring(0, 2) : "";
    }
    
    public String getEndMin() {
        return (mEndTime.length() >= 4) ? mEndTime.substring(mEndTime.length() - 2) : "";
    }
    
    public void setEndHour(String hour) {
        // Same rule as setStartHour, applied to the end time.
        mEndTime = hour + getEndMin();
    }
    
    public void setEndMin(String min) {
        mEndTime = getEndHour() + min;
    }
    
    public void setStartDate(String startDate) {
        // Both date setters store the value as given; unlike the constructor, they strip no
        // separators.
        mStartDate = startDate;
    }
    
    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }
    
    public boolean isAllday() {
        return mIsAllday;
    }
    
    public void setAllday(boolean isAllday) {
        mIsAllday = isAllday;
    }
    
    public int getCalendarId() {
        return mCalendarId;
    }
    
    public void setCalendarId(int calendarId) {
        mCalendarId = calendarId;
    }
    
    public void setEventId(int eventId) {
        mEventId = eventId;
    }

}
