/*
 * Immutable record of one event day: its id, its label, and its start and end time strings, set by
 * the constructor and returned unchanged by the getters.
 */
package jp.co.prineza.myschedule.dto;

public class KaisaiDateDto {
	private int pkMstNittei;
	private String kaisaibiNaibu;
	private String startTime;
	private String endTime;
	
	public KaisaiDateDto(final int pkMstNittei, final String kaisaibiNaibu, final String startTime, final String endTime){
		this.pkMstNittei = pkMstNittei;
		this.kaisaibiNaibu = kaisaibiNaibu;
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	public int getPkMstNittei(){
		return pkMstNittei;
	}
	
	public String getKaisaibiNaibu(){
		return kaisaibiNaibu;
	}
	
	public String getStartTime(){
		return startTime;
	}
	
	public String getEndTime(){
		return endTime;
	}
}
