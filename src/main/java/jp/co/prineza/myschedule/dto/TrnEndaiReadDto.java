/*
 * Immutable read-status row of trn_endai_read: endai key, status and last_modified, with getters
 * only; unlike the sibling DTOs it carries no deleted flag.
 */
package jp.co.prineza.myschedule.dto;

/**
 * 演題既読 DTO (trn_endai_read: fk_trn_endai, status, last_modified)
 */
public class TrnEndaiReadDto {
	private int mFkTrnEndai;
	private int mStatus;
	private String mLastModified;

	public TrnEndaiReadDto(int fkTrnEndai, int status, String lastModified) {
		mFkTrnEndai = fkTrnEndai;
		mStatus = status;
		mLastModified = lastModified;
	}

	public int getFkTrnEndai() {
		return mFkTrnEndai;
	}
	public int getStatus() {
		return mStatus;
	}
	public String getLastModified() {
		return mLastModified;
	}
}
