/*
 * Id and name pair; the no-argument constructor leaves id at 0 and name null, and neither can
 * change afterwards since there are no setters.
 */
package jp.co.prineza.myschedule.dto;

/**
 * IDと名称のペアを保持するクラス
 *
 */
public class IdNameDto {
	private int Id_;
	private String Name_;

	public IdNameDto() {
	}

	public IdNameDto(final int id, final String name) {
		this.Id_ = id;
		this.Name_ = name;
	}

	public int getId() {
		return Id_;
	}

	/**
	 * 表示用の名前フィールド getter
	 */
	public String getName() {
		return Name_;
	}
}
