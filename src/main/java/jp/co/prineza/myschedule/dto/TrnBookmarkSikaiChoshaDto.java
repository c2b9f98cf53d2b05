/*
 * Immutable row of trn_bookmark_sikai_chosha: the two name columns are set once in the
 * constructor, and last_modified and deleted go to TrnTimeDeleteDto.
 */
package jp.co.prineza.myschedule.dto;

/**
 * bookmarkSikaiChosha DTO (trn_bookmark_sikai_chosha: name, name2, last_modified, deleted)
 */
public class TrnBookmarkSikaiChoshaDto extends TrnTimeDeleteDto {
	private String mName;
	private String mName2;

	public TrnBookmarkSikaiChoshaDto(String name, String name2, String lastModified, int deleted) {
		super(lastModified, deleted);
		mName = name;
		mName2 = name2;
	}

	public String getName() {
		return mName;
	}
	public String getName2() {
		return mName2;
	}
}
