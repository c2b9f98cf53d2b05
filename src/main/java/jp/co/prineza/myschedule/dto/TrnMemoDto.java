/*
 * Immutable row of trn_memo: a long key, type, memo text and name, with last_modified and deleted
 * handed to TrnTimeDeleteDto through the super constructor.
 */
package jp.co.prineza.myschedule.dto;

/**
 * メモ DTO (trn_memo: pk_trn_memo, type, last_modified, memo, name, deleted)
 */
public class TrnMemoDto extends TrnTimeDeleteDto {
	private long mPkTrnMemo;
	private int mType;
	private String mMemo;
	private String mName;

	public TrnMemoDto(long pkTrnMemo, int type, String lastModified, String memo, String name, int deleted) {
		super(lastModified, deleted);
		mPkTrnMemo = pkTrnMemo;
		mType = type;
		mMemo = memo;
		mName = name;
	}

	public long getPkTrnMemo() {
		return mPkTrnMemo;
	}
	public int getType() {
		return mType;
	}
	public String getMemo() {
		return mMemo;
	}
	public String getName() {
		return mName;
	}
}
