/*
 * List row that is a header, a content row or a message, depending on whether its type value
 * equals HEADER, CONTENT or MESSAGE. It carries a session id, title, time, icon URL, message text
 * and venue id, all fixed at construction.
 */
package jp.co.prineza.myschedule.dto;

public class KaisaiSessionConDegListItemDto {
	public final static int HEADER = 0;
	public final static int CONTENT = 1;
	public final static int MESSAGE = 2;
	public final static int NO_PK_MST_KAIJO = -1;

	private int sessionId_;

	private String title_;

	private String time_;

	private int type_;

	private String iconUrl_;

	private String message_;
	
	private int		pkMstKaijo_;

	/**
	 * Type is stored without checks, so a value outside 0 to 2 matches none of the row type
	 * constants.
	 */
	public KaisaiSessionConDegListItemDto(final int sessionId, final String title, final String time, final int type, final String iconUrl,final String message, final int pkMstKaijo) {
		this.sessionId_ = sessionId;
		this.title_ = title;
		this.time_ = time;
		this.type_ = type;
		this.iconUrl_ = iconUrl;
		this.message_ = message;
		this.pkMstKaijo_ = pkMstKaijo;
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
	
	public String getIconUrl(){
		return iconUrl_;
	}
	
	public String getMessage(){
		return message_;
	}

	public int	getPkMstKaijo(){
		return pkMstKaijo_;
	}
}
