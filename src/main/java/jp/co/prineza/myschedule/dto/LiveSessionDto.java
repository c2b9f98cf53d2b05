/*
 * Holds one live-stream session row: the fields kept by AudioSessionDto plus a related-websites
 * type, a related-websites string and an item code. All three are set only in the constructors and
 * read through getters. Each constructor passes an empty string as the last superclass argument.
 */
package jp.co.prineza.myschedule.dto;

/** ライブ配信データーを格納するための
* テーブルデータホルダー
*/
public class LiveSessionDto extends AudioSessionDto {
	
	private int relatedWebsitesType;
	private String relatedWebsites;
	private String itemCd;

	public LiveSessionDto(int id,
			String userid,
			String title,
			String startDate,
			int count,
			String startTime,
			String endTime,
			int isSynchronized,
			int relatedWebsitesType,
			String relatedWebsites) {
		// Delegates with an empty item code, so this path leaves itemCd as "" rather than null.
		this(id,userid,title,startDate,count,startTime,endTime,isSynchronized,relatedWebsitesType,relatedWebsites,"");
	}
		
	public LiveSessionDto(int id,
			String userid,
			String title,
			String startDate,
			int count,
			String startTime,
			String endTime,
			int isSynchronized,
			int relatedWebsitesType,
			String relatedWebsites,
			String itemCd) {
		super(id,userid,title,startDate,count,startTime,endTime,isSynchronized,"");
		this.relatedWebsitesType = relatedWebsitesType;
		this.relatedWebsites = relatedWebsites;
		this.itemCd = itemCd;
	}
	
	/**
	 * Builds a placeholder that carries only the id: every other field, here and in the superclass
	 * call, becomes 0 or an empty string.
	 */
	public LiveSessionDto(int id) {
		super(id,"","",
				"",0,"","",0,"");
		this.relatedWebsitesType = 0;
		this.relatedWebsites = "";
		this.itemCd = "";
	}
	
	public int getRelatedWebsitesType() {
		return relatedWebsitesType;
	}
	
	public String getRelatedWebsites() {
		return relatedWebsites;
	}

	public String getItemCd() {
		return itemCd;
	}
	
}
