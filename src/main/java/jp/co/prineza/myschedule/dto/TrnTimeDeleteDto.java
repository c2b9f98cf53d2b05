/*
 * Base for the Trn DTOs that carry a last-modified string and an int deleted flag. Subclasses pass
 * both through this constructor and may read the protected fields directly.
 */
package jp.co.prineza.myschedule.dto;

/**
 * 更新日・削除フラグ有DTO
 */
public class TrnTimeDeleteDto {
	protected String mLastModified;
	protected int mDeleted;

	//コンストラクタ
	public TrnTimeDeleteDto(String lastModified, int deleted) {
		mLastModified = lastModified;
		mDeleted = deleted;
	}

	public String getLastModified() {
		return mLastModified;
	}
	public int getDeleted() {
		return mDeleted;
	}
}
