/*
 * Holds an icon value and a margin value; the constructor takes margin first, then icon.
 */
package jp.co.prineza.myschedule.dto;

public class IconIdsDto {
	int mIcon;
	int mMargin;
	
	public IconIdsDto(int margin, int icon) {
		mIcon = icon;
		mMargin = margin;
	}
	
	public int getIcon(){
		return mIcon;
	}
	public int getMargin(){
		return mMargin;
	}
}
