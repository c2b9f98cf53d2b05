/*
 * Adds a password string and an int array of ids to the id and name pair; the array is kept by
 * reference, so callers share it with this object.
 */
package jp.co.prineza.myschedule.dto;

/**
 * IDと名称とパスワードと学会リストを保持するクラス
 */
public class IdNamePassListDto extends IdNameDto {
	private String  Password_  = null;
	private int[]   GakkaiIds_ = null;

	public IdNamePassListDto(final int id, final String name, final String password, final int[] gakaiIds) {
		super(id, name);
		this.Password_ = password;
		this.GakkaiIds_ = gakaiIds;
	}

	/**
	 * パスワードフィールドを返す
	 */
	public String getPassword(){
		return this.Password_;
	}

	/**
	 * 学会ID配列を返す
	 */
	public int[] getGakkaiIds(){
		return this.GakkaiIds_;
	}
}
