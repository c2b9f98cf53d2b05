package jp.co.prineza.myschedule.dto;

/**
 * フィルタリスト項目のデータクラス
 */
public class FilterDto {
	private int Id_ = 0;
	private String Name_ = "";
	
	/**
	 * コンストラクタ
	 * @param id ID
	 * @param name 名称
	 */
	public FilterDto(final int id, final String name) {
		// The fields are always overwritten, so a null name stays null.
		this.Id_ = id;
		this.Name_ = name;
	}
	
	public int getId() {
		return Id_;
	}
	
	public String getName() {
		return Name_;
	}
}
