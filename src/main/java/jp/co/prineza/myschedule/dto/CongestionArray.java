/*
 * Sparse array of strings whose keys are the consecutive index constants below, starting at 1,
 * each one higher than the last.
 */
package jp.co.prineza.myschedule.dto;

import androidx.collection.SparseArrayCompat;

public class CongestionArray extends SparseArrayCompat<String>{
	public static int UPDATED_AT_S = 1;
	public static int MESSAGE_S = UPDATED_AT_S + 1;
	public static int MESSAGE_UPDATED_AT_S = MESSAGE_S + 1;
	// status_icon
	public static int STATUS_ICON_S = MESSAGE_UPDATED_AT_S + 1;
}
