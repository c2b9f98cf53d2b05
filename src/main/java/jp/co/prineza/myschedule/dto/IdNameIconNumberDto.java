/*
 * Extends the id and name pair with an icon resource id and a display number, both set in the
 * constructor; the first argument becomes the inherited id.
 */
package jp.co.prineza.myschedule.dto;

public class IdNameIconNumberDto extends IdNameDto {
	private int IconResId_;
	private int Number_;

	public IdNameIconNumberDto(final int pk, final String name, final int iconResId, final int number) {
		super(pk, name);
		this.IconResId_ = iconResId;
		this.Number_	= number;
	}

	/**
	 * Iconのリソースアクセサ
	 */
	public int getIconResId(){
		return IconResId_;
	}

	/**
	 * 表示用の数のアクセサ
	 */
	public int getNumber(){
		return Number_;
	}
}
