/*
 * Adds two name strings to the last-modified string and deleted flag that TrnTimeDeleteDto holds.
 * Unlike its sibling DTOs, the names can be replaced through setters.
 */
package jp.co.prineza.myschedule.dto;

/**
 * bookmarkShozoku DTO
 */
public class TrnBookmarkShozokuDto extends TrnTimeDeleteDto {
	private String shozokuName = "";
	private String shozokuName2 = "";

	/**
	 * The constructor overwrites the "" defaults, so a null argument leaves the field null.
	 */
	public TrnBookmarkShozokuDto(String name, String name2, String lastModified, int deleted) {
		super(lastModified, deleted);
		shozokuName = name;
		shozokuName2 = name2;
	}

	// Setter & Getter >>
	public String getShozokuName() {
		return shozokuName;
	}
	public void setShozokuName(String shozokuName) {
		this.shozokuName = shozokuName;
	}
	public String getShozokuName2() {
		return shozokuName2;
	}
	public void setShozokuName2(String shozokuName2) {
		this.shozokuName2 = shozokuName2;
	}
	// << Setter & Getter
}
