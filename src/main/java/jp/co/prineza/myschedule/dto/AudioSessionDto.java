/*
 * Holds one session's row data (ids, name, times, venue, sponsor, day) and formats it for display.
 * getSessionName combines the name with the sponsor name through Common and converts the result to
 * plain text, and getStartEndTime joins the two times.
 */
package jp.co.prineza.myschedule.dto;

import jp.co.prineza.myschedule.model.Common;

public class AudioSessionDto {
	// セッションID
	private int pkTrnSession = 0;
	
	// セッション名称
	private String sessionName = "";
	
	// 開始時刻
	private String startTime = "";

	// 終了時刻
	private String endTime = "";
	
	// 会場ID
	private int pkMstKaijo = 0;
	
	// 会場名
	private String kaijoName = "";
	
	// 協賛者名
	private String kyosaishaName = "";
	
	// 開催日ID
	private int pkMstNittei = 0;
	
	// 開催日目名
	private String kaisaibiNaibu = "";

	public AudioSessionDto(
			final int pkTrnSession,
			final String sessionName,
			final String startTime ,
			final String endTime ,
			final int pkMstKaijo,
			final String kaijoName,
			final String kyosaishaName,
			final int pkMstNittei,
			final String kaisaibiNaibu
			){
		this.pkTrnSession = pkTrnSession;
		this.sessionName = sessionName;
		// Null times become empty strings so getStartEndTime can call replaceAll without a null
		// check; the other strings are stored as given.
		this.startTime = startTime == null ? "" : startTime;
		this.endTime = endTime == null ? "" : endTime;
		this.pkMstKaijo = pkMstKaijo;
		this.kaijoName = kaijoName;
		this.kyosaishaName = kyosaishaName;
		this.pkMstNittei = pkMstNittei;
		this.kaisaibiNaibu = kaisaibiNaibu;
	}
	
	/**
	 * Builds an entry that carries only the session id, with every other field empty or 0.
	 */
	public AudioSessionDto(final int pkTrnSession){
		this(pkTrnSession, "","","",0,"","",0,"");
	}
	
	public int getPkTrnSession(){
		return pkTrnSession;
	}
	
	/**
	 * 協賛者情報も含めたセッション名を取得
	 * @return 協賛者情報を含めたセッション名
	 */
	public String getSessionName(){
		return Common.toPlainText(Common.toSessionNameWithKyosai(sessionName,kyosaishaName));
	}
	
	public String getStartTime(){
		return startTime;
	}
	
	public String getEndTime(){
		return endTime;
	}
	
	/**
	 * 開始-終了時間を返す。開催日IDが99の時は常に""を返す。
	 */
	public String getStartEndTime(){
		if(99 != pkMstNittei){
			// The ^0 pattern strips only one leading zero from each time, so 09:30 and 10:00 give
			// 9:30 - 10:00.
			return startTime.replaceAll("^0","") + " - " + endTime.replaceAll("^0","");
		}else{
			return "";
		}
	}
	
	public int getPkMstKaijo(){
		return pkMstKaijo;
	}
	
	public String getKaijoName(){
		return kaijoName;
	}
	
	public int getPkMstNittei(){
		return pkMstNittei;
	}
	
	public String getKaisaibiNaibu(){
		return kaisaibiNaibu;
	}
}
