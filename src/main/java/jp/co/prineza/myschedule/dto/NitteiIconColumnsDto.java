/*
 * Pairs an int column id with a column name string. Both are set once in the constructor and read
 * through getters.
 */
package jp.co.prineza.myschedule.dto;

public class NitteiIconColumnsDto {
	int mSysGakkaiSetteiColumnId;
	String mTrnSessionColumnName;
	
	public NitteiIconColumnsDto(int gsId, String colName) {
		mSysGakkaiSetteiColumnId = gsId;
		mTrnSessionColumnName = colName;
	}
	
	public int getSysGakkaiSetteiColumnId(){
		return mSysGakkaiSetteiColumnId;
	}
	public String getTrnSessionColumnName(){
		return mTrnSessionColumnName;
	}
	
}
