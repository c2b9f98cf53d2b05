package jp.co.prineza.myschedule.dto;

import java.util.ArrayList;

/**
 * 閲覧履歴リスト項目のデータクラス
 *
 */
public class BrowsingHistoryListItem {
	private int pkTrnEndai_ = 0;
	private String endaiName_ = "";
	/**
	 * Both lists are stored by reference and may be null. The getters return the same instances,
	 * so changes made by a caller show here.
	 */
	private ArrayList<String> choshaName_ = null;
	private int pkMstNittei_ = 0;
	private String kaisaibi_ = "";
	private int count_ = 0;
	private String time_ = "";
	private String kaijoName_ = "";
	private ArrayList<String> shozokuList_ = null;
	
	/**
	 * This stays null unless passed in; it is not defaulted to "".
	 */
	private String endaiNumber_ = null;
	
	private boolean isContents_ = false;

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
	 * @param endaiNumber 演題番号
	 * @param isContents コンテンツ有無判定フラグ
	 */
	public BrowsingHistoryListItem(
			final int pkTrnEndai, 
			final String endaiName, 
			final ArrayList<String> choshaName,
			final int pkMstNittei,
			final String kaisaibi,
			final int count, 
			final String time, 
			final String kaijoName,
			final ArrayList<String> shozokuList,
			final String endaiNumber,
			final boolean isContents
			
	){
		// Every field is overwritten here, so the defaults never apply and null arguments stay
		// null.
		this.pkTrnEndai_ = pkTrnEndai;
		this.endaiName_ = endaiName;
		this.choshaName_ = choshaName;
		this.pkMstNittei_ = pkMstNittei;
		this.kaisaibi_ = kaisaibi;
		this.count_ = count;
		this.time_ = time;
		this.kaijoName_ = kaijoName;
		this.shozokuList_ = shozokuList;
		this.endaiNumber_ = endaiNumber;
		this.isContents_ = isContents;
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
	
	public ArrayList<String> getShozokuList(){
		return shozokuList_;
	}
	
	public String getEndaiNumber(){
		return endaiNumber_;
	}
	
}
