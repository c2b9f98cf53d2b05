/*
 * Carries one member's profile strings in public fields. The constructor turns each null argument
 * into an empty string, except the user id, which is stored as given and can stay null.
 */
package jp.co.prineza.myschedule.dto;

public class MemberInfoDto {
	public String mLastModified = "";
	public String mUserid = "";
	public String mMemberno = "";
	public String mName = "";
	public String mFurigana = "";
	public String mShozoku = "";
	public String mPhotoUrl = "";
	
	public MemberInfoDto(String lastModified, String userid, String memberno,
			String name, String furigana, String shozoku, String photoUrl) {
		mLastModified = (lastModified == null) ? "" : lastModified;
		mUserid = userid;
		mMemberno = (memberno == null) ? "" : memberno;
		mName = (name == null) ? "" : name;
		mFurigana = (furigana == null) ? "" : furigana;
		mShozoku = (shozoku == null) ? "" : shozoku;
		mPhotoUrl = (photoUrl == null) ? "" : photoUrl;
	}

}
