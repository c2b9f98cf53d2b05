/*
 * Pairs a title id with a message id, both read-only after construction; note the constructor
 * takes the title id first.
 */
package jp.co.prineza.myschedule.dto;

public class MessageIdsDto {
	private int MessageId_ = 0;
	private int TitleId_ = 0;
	public MessageIdsDto(int titleId,int messageId){
		TitleId_ = titleId;
		MessageId_ = messageId;
	}
	public int getMessageId(){
		return MessageId_;
	}
	public int getTitleId(){
		return TitleId_;
	}
}
