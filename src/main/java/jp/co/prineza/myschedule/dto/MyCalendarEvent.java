/*
 * Mutable calendar event whose title, location, description, start and end times and alert
 * settings sit in public fields.
 */
package jp.co.prineza.myschedule.dto;

import java.util.Calendar;

public class MyCalendarEvent {
	/**
	 * Integer.MAX_VALUE marks an alert slot as empty.
	 */
	public final static int NO_ALERT_TIME = Integer.MAX_VALUE;
	
	public final static int MAX_ALERT_TIME_COUNT = 2;

	public String title_;
	
	public String eventLocation_;

	public String description_;

	public Calendar dtstart_;
	
	public Calendar dtend_;

	public int alert_;
	
	public int[] alertTimes_;
	
	public MyCalendarEvent () {
		title_ = "";
		eventLocation_ = "";
		description_ = "";
		dtstart_ = Calendar.getInstance();
		dtend_ = Calendar.getInstance();
		alert_ = 0;
		
		// Both alert slots start as NO_ALERT_TIME, and start and end both default to the current
		// time from Calendar.getInstance().
		alertTimes_ = new int[MAX_ALERT_TIME_COUNT]; 
		
		for(int i = 0;i < MAX_ALERT_TIME_COUNT; i++) {
			alertTimes_[i] = NO_ALERT_TIME;
		}
	}
}
