/*
 * Adds an integer id, set only by the constructor, to the fields of TrnTimeDeleteDto.
 */
package jp.co.prineza.myschedule.dto;

/**
 * Id有DTO
 */
public class TrnIdDto extends TrnTimeDeleteDto {
	protected int mId;

	public TrnIdDto(int id, String lastModified, int deleted) {
		super(lastModified, deleted);
		mId = id;
	}

	public int getId() {
		return mId;
	}
}
