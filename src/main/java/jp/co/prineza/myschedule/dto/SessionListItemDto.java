/*
 * One row of a session list: key, title, count, time, kaijo, a now-on flag, category, item flag,
 * nittei id and internal date string. Each shorter constructor chains to the next with defaults of
 * category 0, isItem false, nitteiId 0 and dateNaibu null. Only the longest constructor assigns
 * fields. getTitle is the only getter that alters what it returns.
 */
package jp.co.prineza.myschedule.dto;

/** セッションリストビューホルダー
 */
public class SessionListItemDto{
	
	private String Title_;
	private String Key_;
	private int Count_;
	private String Time_;
	private String Kaijo_;
	private boolean IsNowOn_;
	private int Category_;
	/**
	 * Package-private, unlike the other fields, though isItem also reads it.
	 */
	boolean mIsItem;
	private int nitteiId_ = 0;
	private String dateNaibu_ = null;
	/**
	 * Shown by getTitle in place of a missing title.
	 */
	private final String FULL_WIDTH_HYPHEN = "\uff0d";
	private final String NONE = "";
	
	public SessionListItemDto(String key,String title,int count,String time,
			String kaijo,boolean isNowOn){
		this(key,title,count,time,kaijo,isNowOn,0);
	}

	public SessionListItemDto(String key,String title,int count,String time,
			String kaijo,boolean isNowOn,int category){
		this(key,title,count,time,kaijo,isNowOn,category,false);
	}
	
	public SessionListItemDto(String key,String title,int count,String time,
			String kaijo,boolean isNowOn,int category,boolean isItem){
		this(key,title,count,time,kaijo,isNowOn,category,isItem,0,null);
	}

	public SessionListItemDto(String key,String title,int count,String time,
			String kaijo,boolean isNowOn,int category,boolean isItem, int nitteiId, String dateNaibu){
		Title_ = title;
		Key_ = key;
		Time_ = time;
		Kaijo_ = kaijo;
		Count_ = count;
		IsNowOn_ = isNowOn;
		Category_ = category;
		mIsItem = isItem;
		nitteiId_ = nitteiId;
		dateNaibu_ = dateNaibu;
	}

	public String getTitle(){
		// A null or "" title yields the full-width hyphen U+FF0D, so getTitle never returns null
		// or an empty string.
		if (Title_ == null || Title_.equals(NONE)) {
			return FULL_WIDTH_HYPHEN;
		}
		return Title_;
	}
	
	public int getCount(){
		return Count_;
	}
	
	public String getKey(){
		return Key_;
	}
	
	public String getTime(){
		return Time_;
	}
	
	public String getKaijo(){
		return Kaijo_;
	}

	
	public boolean isNowOn(){
		return IsNowOn_;
	}
	
	public int getCategory(){
		return Category_;
	}
	
	public boolean isItem(){
		return mIsItem;
	}
	
	public int getNitteiId(){
		return nitteiId_;
	}
	
	public String getDateNaibu() {
	    return dateNaibu_;
	}
	
}
