/*
 * Entry in a keyword search list: isItem false marks a header and true an item. It carries title,
 * key, time and venue strings plus an endai number that only the setter fills.
 */
package jp.co.prineza.myschedule.dto;

public class KeySearchListItemDto {

	private boolean isItem;
	
	private String title;
	
	private String key;
	
	private String time;
	
	private String kaijo;
	
	private String EndaiNo_ = null;
	
	public KeySearchListItemDto(final boolean isItem, final String title, final String key ,final String time, final String kaijo){
		
		this.isItem = isItem;
		
		this.title = title;
		
		this.key = key;
		
		this.time = time;
		
		this.kaijo = kaijo;
	}
	
	public boolean isItem(){
		return isItem;
	}
	
	public String getTitle(){
		// A null or empty title is shown as a dash, so a header with no resolved category name
		// still displays something.
		if(null == title || title.equals("")){
			return "－";
		}
		return title;
	}
	
	public String getKey(){
		return key;
	}
	
	public String getTime(){
		return time;
	}
	
	public String getKaijo(){
		return kaijo;
	}
	
	public String getEndaiNo(){
		return EndaiNo_;
	}

	public void setEndaiNo(final String endaiNo) {
		this.EndaiNo_ = endaiNo;
	}
}
