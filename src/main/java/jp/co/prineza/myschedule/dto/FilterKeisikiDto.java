/*
 * Immutable id and name pair for one format filter entry, set once in the constructor and read
 * through the two getters.
 */
package jp.co.prineza.myschedule.dto;

/**
 * 形式項目のデータクラス
 */
public class FilterKeisikiDto {
	private int pkMstKeisiki_ = 0;
	private String keisikiName_ = "";
	/**
	 * コンストラクタ
	 * @param pkMstKeisiki 形式ID
	 * @param keisikiName 形式名
	 */
	public FilterKeisikiDto(final int pkMstKeisiki, final String keisikiName) {
		this.pkMstKeisiki_ = pkMstKeisiki;
		this.keisikiName_ = keisikiName;
	}
	
	public int getPkMstKeisiki() {
		return pkMstKeisiki_;
	}
	
	public String getKeisikiName() {
		return keisikiName_;
	}
}
