/*
 * Immutable row of trn_bookmark_other: the bookmark type and target id, with last_modified and
 * deleted handed to TrnTimeDeleteDto.
 */
package jp.co.prineza.myschedule.dto;

/**
 * bookmarkOther DTO (trn_bookmark_other: type, id, last_modified, deleted)
 */
public class TrnBookmarkOtherDto extends TrnTimeDeleteDto {
	private int mType;
	private int mId;

	public TrnBookmarkOtherDto(int type, int id, String lastModified, int deleted) {
		super(lastModified, deleted);
		mType = type;
		mId = id;
	}

	public int getType() {
		return mType;
	}
	public int getId() {
		return mId;
	}
}
