/*
 * Adds a third int id to MessageIdsDto's title and message id pair.
 */
package jp.co.prineza.myschedule.dto;

public class MessageIdsIdDto extends MessageIdsDto {
	private int Id_ = 0;
	public MessageIdsIdDto(int titleId,int messageId,int id){
		super(titleId,messageId);
		Id_ = id;
	}
	public int getId(){
		return Id_;
	}
}
