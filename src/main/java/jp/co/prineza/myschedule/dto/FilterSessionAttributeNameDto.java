/*
 * Immutable pair of a session attribute name id and its display name, used as one filter entry;
 * the constructor fixes both values and no setter changes them.
 */
package jp.co.prineza.myschedule.dto;

/**
 * セッションカテゴリフィルタ項目のデータクラス
 *
 */
public class FilterSessionAttributeNameDto {
	private int pkMstSessionAttributeName_ = 0;
	private String attributeName_ = "";
	/**
	 * コンストラクタ
	 * @param pkMstSessionAttributeName セッション属性名マスタID
	 * @param attributeName セッション属性名
	 */
	public FilterSessionAttributeNameDto(final int pkMstSessionAttributeName, final String attributeName) {
		this.pkMstSessionAttributeName_ = pkMstSessionAttributeName;
		this.attributeName_ = attributeName;
	}
	
	public int getPkMstSessionAttributeName() {
		return pkMstSessionAttributeName_;
	}
	
	public String getAttributeName() {
		return attributeName_;
	}
}
