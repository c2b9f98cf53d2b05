/*
 * Read-only record of one tag: id, type code, name, the fkTrnTagName integer, a last-modified
 * string and a deleted flag. Unlike the TrnTimeDeleteDto subclasses, it keeps deletion as a
 * boolean instead of an int. It also does not extend that base class.
 */
package jp.co.prineza.myschedule.dto;

public class TrnTagDto {
	private int Id_ = 0;
	private int Type_ = 0;
	private String Name_ = null;
	private int fkTrnTagName_ = 0;
	private String LastModDate_ = null;
	private boolean IsDeleted_ = false;

	public TrnTagDto(int Id, int Type, String Name, int fkTrnTagName,
			String LastModDate, boolean IsDeleted) {
		Id_ = Id;
		Type_ = Type;
		Name_ = Name;
		fkTrnTagName_ = fkTrnTagName;
		LastModDate_ = LastModDate;
		IsDeleted_ = IsDeleted;
	}

	public int getId() {
		return Id_;
	}

	public int getType() {
		return Type_;
	}

	public String getName() {
		return Name_;
	}

	public int getFkTrnTagName() {
		return fkTrnTagName_;
	}

	public String getLastModDate() {
		return LastModDate_;
	}

	public boolean isDeleted() {
		return IsDeleted_;
	}
}
