/*
 * List row typed by HEADER, CONTENT or MESSAGE that carries a session id, a title, a time, a qaId
 * value, a day id and a day label, all fixed at construction.
 */
package jp.co.prineza.myschedule.dto;

public class KaisaiSessionListItemDto {
	public final static int HEADER = 0;
	public final static int CONTENT = 1;
	public final static int MESSAGE = 2;
	
	private int sessionId_;
	
	private String title_;
	
	private String time_;
	
	private int type_;
	
	private int qaId_;
	
	private int nitteiId_;
	
	private String dateNaibu_;
	
	/**
	 * The argument order matches the field order; type is stored as given without range checks,
	 * and nothing replaces null strings.
	 */
	public KaisaiSessionListItemDto(final int sessionId, 
									final String title, 
									final String time, 
									final int type, 
									final int qaId, 
									final int nitteiId, 
									final String dateNaibu){
		this.sessionId_ = sessionId;
		this.title_ = title;
		this.time_ = time;
		this.type_ = type;
		this.qaId_ = qaId;
		this.nitteiId_ = nitteiId;
		this.dateNaibu_ = dateNaibu;
	}
	
	public int getSessionId(){
		return sessionId_;
	}
	
	public int getType(){
		return type_;
	}
	
	public String getTitle(){
		return title_;
	}
	
	public String getTime(){
		return time_;
	}
	
	public int getQAId(){
		return qaId_;
	}
	
	public int getNitteiId(){
		return nitteiId_;
	}
	
	public String getDateNaibu(){
		return dateNaibu_;
	}
}
