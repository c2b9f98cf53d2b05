/*
 * Adds one display number to the IdNameDto pair, passing pk on as the inherited id.
 */
package jp.co.prineza.myschedule.dto;

public class IdNameNumberDto extends IdNameDto {
	private int Number_;

	public IdNameNumberDto(final int pk, final String name, final int number) {
		super(pk, name);
		this.Number_	= number;
	}

	/**
	 * 表示用の数のアクセサ
	 */
	public int getNumber(){
		return Number_;
	}
}
