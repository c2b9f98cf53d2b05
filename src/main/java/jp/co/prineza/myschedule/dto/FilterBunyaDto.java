/*
 * Immutable id and name pair for one field filter entry, set in the constructor and read through
 * getters.
 */
package jp.co.prineza.myschedule.dto;

/**
 * 研究分野フィルタ項目のデータクラス
 */
public class FilterBunyaDto {
	private int pkMstBunya_ = 0;
	private String bunyaName_ = "";
	/**
	 * コンストラクタ
	 * @param pkMstBunya 分野ID
	 * @param bunyaName 分野名
	 */
	public FilterBunyaDto(final int pkMstBunya, final String bunyaName) {
		this.pkMstBunya_ = pkMstBunya;
		this.bunyaName_ = bunyaName;
	}
	
	public int getPkMstBunya() {
		return pkMstBunya_;
	}
	
	public String getBunyaName() {
		return bunyaName_;
	}
}
