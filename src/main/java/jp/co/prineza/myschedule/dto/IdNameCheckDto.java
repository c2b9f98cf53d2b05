/*
 * Adds a mutable checked flag to the id and name pair from IdNameDto; the id and name stay fixed,
 * while setIsTagged can change the flag after construction.
 */
package jp.co.prineza.myschedule.dto;

/**
 * IDと名称ペアとチェック状態を保持するクラス
 *
 */
public class IdNameCheckDto extends IdNameDto {
	private boolean IsTagged_ = false;

	public IdNameCheckDto(final int id, final String name, final boolean isTagged) {
		super(id, name);
		this.IsTagged_ = isTagged;
	}

	/**
	 * 選択状態フィールド getter
	 */
	public boolean isTagged(){
		return IsTagged_;
	}

	/**
	 * 選択状態フィールド setter
	 */
	public void setIsTagged(final boolean tagged){
		this.IsTagged_ = tagged;
	}
}
