/*
 * Immutable row for a list of presentations grouped by field. It holds an id, a title, speaker
 * names, a day id and label, a registration count, a time, a venue name and an affiliation list,
 * all set in the constructor and exposed by getters.
 */
package jp.co.prineza.myschedule.dto;

import java.util.ArrayList;

/**
 * 分野別演題リスト項目のデータクラス
 *
 */
public class BunyaEndaiListItem {
	/**
	 * The only constructor assigns every field, so these defaults never survive construction.
	 */
	private int pkTrnEndai_ = 0;
	private String endaiName_ = "";
	/**
	 * The speaker and affiliation lists are stored by reference and returned as they are, so
	 * changes the caller makes after construction show through the getters.
	 */
	private ArrayList<String> choshaName_ = null;
	private int pkMstNittei_ = 0;
	private String kaisaibi_ = "";
	private int count_ = 0;
	private String time_ = "";
	private String kaijoName_ = "";
	private ArrayList<String> shozokuList_ = null;

	/**
	 * コンストラクタ
	 * @param pkTrnEndai トランザクション演題ID
	 * @param endaiName 演題名
	 * @param choshaName 講演者
	 * @param pkMstNittei マスタ日程ID
	 * @param kaisaibi 開催内部
	 * @param count 登録数
	 * @param time 時間
	 * @param kaijoName 会場名
	 * @param shozokuList 所属リスト 
	 */
	public BunyaEndaiListItem(
			final int pkTrnEndai, 
			final String endaiName, 
			final ArrayList<String> choshaName,
			final int pkMstNittei,
			final String kaisaibi,
			final int count, 
			final String time, 
			final String kaijoName,
			final ArrayList<String> shozokuList 
	){
		this.pkTrnEndai_ = pkTrnEndai;
		this.endaiName_ = endaiName;
		this.choshaName_ = choshaName;
		this.pkMstNittei_ = pkMstNittei;
		this.kaisaibi_ = kaisaibi;
		this.count_ = count;
		this.time_ = time;
		this.kaijoName_ = kaijoName;
		this.shozokuList_ = shozokuList;
	}
	
	public int getPkTrnEndai(){
		return pkTrnEndai_;
	}
	
	public String getEndaiName(){
		return endaiName_;
	}
	
	public ArrayList<String> getChoshaName(){
		return choshaName_;
	}
	
	public int getPkMstNittei(){
		return pkMstNittei_;
	}

	public String getKaisaibi(){
		return kaisaibi_;
	}

	public int getCount(){
		return count_;
	}

	public String getTime(){
		return time_;
	}

	public String getKaijoName(){
		return kaijoName_;
	}
	
	public ArrayList<String> getShozokuList(){
		return shozokuList_;
	}
}
