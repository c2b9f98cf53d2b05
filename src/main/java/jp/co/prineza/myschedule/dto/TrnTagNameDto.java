/*
 * Pairs an integer id and a name with the last-modified string and int deleted flag held by
 * TrnTimeDeleteDto.
 */
package jp.co.prineza.myschedule.dto;

public class TrnTagNameDto extends TrnTimeDeleteDto {
	protected int Id_ ;
	protected String Name_;

	public TrnTagNameDto(int id, String name, String lastModified, int deleted) {
		super(lastModified, deleted);
		Id_ = id;
		Name_ = name;
	}

	public int getId() {
		return Id_;
	}

	public String getName() {
		return Name_;
	}
}
