/*
 * Mutable holder for system settings: one private field per setting, each with a plain getter and
 * setter pair. The accessors do no checking, conversion or derivation. Flags are ints rather than
 * booleans, and strings start empty rather than null. A new object therefore reads as zeros and
 * empty strings, except autosync at 15. ePoster, download, onsei, paid seminar, top auth and
 * exhibitor each have a password-entered flag, a login id and an agree flag. Luncheon has only a
 * login id and an agree flag, beside the unprefixed passwordEntered.
 */
package jp.co.prineza.myschedule.dto;

/** システム設定保持オブジェクト
 *
 */
public class SysSetteiDto {
	/**
	 * Stored as a raw int; no range or unit is enforced here.
	 */
	private int fontSize = 0;
	/**
	 * appLock and passwordEntered are int flags that start at 0.
	 */
	private int appLock = 0;
	private int passwordEntered = 0;
	/**
	 * Starts empty, not null, but setWebUserid stores whatever it receives, null included; the
	 * same holds for every string setter here.
	 */
	private String webUserid = "";
	/**
	 * calRenkei is an int flag and calName a string, starting at 0 and "".
	 */
	private int calRenkei = 0;
	private String calName = "";
	/**
	 * Luncheon login id; its agree flag is luncheonAgree further down, not a field next to it.
	 */
	private String luncheonLoginId = "";
	/**
	 * Empty until setDeviceId is called; nothing here generates a value.
	 */
	private String deviceId = "";
	/**
	 * The only non-zero default: getAutosync returns 15 until setAutosync overwrites it, and no
	 * unit or range is fixed in this class.
	 */
	private int autosync = 15;
	/**
	 * The ePoster accessors keep a lowercase e after get and set, as in getePosterLoginId and
	 * setePosterPasswordEntered.
	 */
	private int ePosterPasswordEntered = 0;
	private String ePosterLoginId = "";
	/**
	 * Download trio: password-entered flag 0, login id "", and its agree flag downloadAgree two
	 * lines below.
	 */
	private int downloadPasswordEntered = 0;
	private String downloadLoginId = "";
	/**
	 * The luncheon, ePoster and download agree flags are grouped here, apart from their login ids,
	 * and all start at 0.
	 */
	private int luncheonAgree = 0;
	private int ePosterAgree = 0;
	private int downloadAgree = 0;	
	/**
	 * Onsei trio, declared together, with defaults 0, "" and 0.
	 */
	private int onseiPasswordEntered =0;
	private String onseiLoginId = "";
	private int onseiAgree = 0;
	/**
	 * Paid seminar trio, declared together, with defaults 0, "" and 0.
	 */
	private int paidSeminarPasswordEntered =0;
	private String paidSeminarLoginId = "";
	private int paidSeminarAgree = 0;	
	private int topAuthPasswordEntered =0;		//TOP認証パスワード入力フラグ
	private String topAuthLoginId = "";			//TOP認証LoginID
	private int topAuthAgree = 0;				//TOP認証同意取得済みフラグ(0:未取得 1:取得済み)
	/**
	 * Declared double but initialised from a float literal; 0.0f widens to exactly 0.0.
	 */
	private double beaconUpdateInterval=0.0f;	//ビーコン情報更新間隔
	private int exhibitorPasswordEntered =0;	//出展記事DL認証パスワード入力フラグ(0:未入力 1:入力済み)
	private String exhibitorLoginId = "";		//出展記事DL認証LoginID
	private int exhibitorAgree = 0;		        //出展記事DL取得同意情報
	
	/**
	 * Two int flags for the startup web id step, both 0 by default, with plain accessors.
	 */
	private int showStartupWebidAuth = 0;
	private int startupWebidAuthenticated = 0;
	
	/**
	 * Both update strings start empty, so a reader sees "" rather than null before any fetch is
	 * recorded.
	 */
	private String koukokuUpdate = "";			//広告バナー取得日時
	private String bannerUpdate = "";			//スライド動作広告バナー取得日時
	/**
	 * Starts at 0 seconds; nothing here stops a caller from storing 0 or a negative value.
	 */
	private int bannerInterval = 0;		//スライド動作広告バナー切り替え間隔(秒)設定値
	/**
	 * Int starting at 0; this class defines no order values for it.
	 */
	private int kikanKoukokuDisplayOrder = 0;
		
	public int getFontSize() {
		return fontSize;
	}
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	public int getAppLock() {
		return appLock;
	}
	public void setAppLock(int appLock) {
		this.appLock = appLock;
	}
	public int getPasswordEntered() {
		return passwordEntered;
	}
	public void setPasswordEntered(int passwordEntered) {
		this.passwordEntered = passwordEntered;
	}
	public String getWebUserid() {
		return webUserid;
	}
	public void setWebUserid(String webUserid) {
		this.webUserid = webUserid;
	}
	public int getCalRenkei() {
		return calRenkei;
	}
	public void setCalRenkei(int calRenkei) {
		this.calRenkei = calRenkei;
	}
	public String getCalName() {
		return calName;
	}
	public void setCalName(String calName) {
		this.calName = calName;
	}
	public String getLuncheonLoginId() {
		return luncheonLoginId;
	}
	public void setLuncheonLoginId(String loginId) {
		this.luncheonLoginId = loginId;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public int getAutosync() {
		return autosync;
	}
	/**
	 * Accepts any int, zero and negative values included, and replaces the default of 15.
	 */
	public void setAutosync(int autosync) {
		this.autosync = autosync;
	}
	public int getePosterPasswordEntered() {
		return ePosterPasswordEntered;
	}
	public void setePosterPasswordEntered(int ePosterPasswordEntered) {
		this.ePosterPasswordEntered = ePosterPasswordEntered;
	}
	public String getePosterLoginId() {
		return ePosterLoginId;
	}
	public void setePosterLoginId(String ePosterLoginId) {
		this.ePosterLoginId = ePosterLoginId;
	}
	public int getDownloadPasswordEntered() {
		return downloadPasswordEntered;
	}
	public void setDownloadPasswordEntered(int downloadPasswordEntered) {
		this.downloadPasswordEntered = downloadPasswordEntered;
	}
	public String getDownloadLoginId() {
		return downloadLoginId;
	}
	public void setDownloadLoginId(String downloadLoginId) {
		this.downloadLoginId = downloadLoginId;
	}
	public int getLuncheonAgree() {
		return luncheonAgree;
	}
	public void setLuncheonAgree(int luncheonAgree) {
		this.luncheonAgree = luncheonAgree;
	}
	public int getePosterAgree() {
		return ePosterAgree;
	}
	public void setePosterAgree(int ePosterAgree) {
		this.ePosterAgree = ePosterAgree;
	}
	public int getDownloadAgree() {
		return downloadAgree;
	}
	public void setDownloadAgree(int downloadAgree) {
		this.downloadAgree = downloadAgree;
	}
	public int getOnseiPasswordEntered() {
		return onseiPasswordEntered;
	}
	public void setOnseiPasswordEntered(int onseiPasswordEntered) {
		this.onseiPasswordEntered = onseiPasswordEntered;
	}
	public String getOnseiLoginId() {
		return onseiLoginId;
	}
	public void setOnseiLoginId(String onseiLoginId) {
		this.onseiLoginId = onseiLoginId;
	}
	public int getOnseiAgree() {
		return onseiAgree;
	}
	public void setOnseiAgree(int onseiAgree) {
		this.onseiAgree = onseiAgree;
	}
	public int getPaidSeminarPasswordEntered() {
		return paidSeminarPasswordEntered;
	}
	public void setPaidSeminarPasswordEntered(int paidSeminarPasswordEntered) {
		this.paidSeminarPasswordEntered = paidSeminarPasswordEntered;
	}
	public String getPaidSeminarLoginId() {
		return paidSeminarLoginId;
	}
	public void setPaidSeminarLoginId(String paidSeminarLoginId) {
		this.paidSeminarLoginId = paidSeminarLoginId;
	}
	public int getPaidSeminarAgree() {
		return paidSeminarAgree;
	}
	public void setPaidSeminarAgree(int paidSeminarAgree) {
		this.paidSeminarAgree = paidSeminarAgree;
	}
	public int getTopAuthPasswordEntered() {
		return topAuthPasswordEntered;
	}
	public void setTopAuthPasswordEntered(int topAuthPasswordEntered) {
		this.topAuthPasswordEntered = topAuthPasswordEntered;
	}
	public String getTopAuthLoginId() {
		return topAuthLoginId;
	}
	public void setTopAuthLoginId(String topAuthLoginId) {
		this.topAuthLoginId = topAuthLoginId;
	}	
	public int getTopAuthAgree() {
		return topAuthAgree;
	}
	public void setTopAuthAgree(int topAuthAgree) {
		this.topAuthAgree = topAuthAgree;
	}
	public double getBeaconUpdateInterval() {
		return beaconUpdateInterval;
	}
	/**
	 * Takes a double, so a float argument widens without loss.
	 */
	public void setBeaconUpdateInterval(double beaconUpdateInterval) {
		this.beaconUpdateInterval = beaconUpdateInterval;
	}
	public int getExhibitorPasswordEntered() {
		return exhibitorPasswordEntered;
	}
	public void setExhibitorPasswordEntered(int exhibitorPasswordEntered) {
		this.exhibitorPasswordEntered = exhibitorPasswordEntered;
	}
	public String getExhibitorLoginId() {
		return exhibitorLoginId;
	}
	public void setExhibitorLoginId(String exhibitorLoginId) {
		this.exhibitorLoginId = exhibitorLoginId;
	}
	public int getExhibitorAgree() {
		return exhibitorAgree;
	}
	public void setExhibitorAgree(int exhibitorAgree) {
		this.exhibitorAgree = exhibitorAgree;
	}
	public int getShowStartupWebidAuth() {
		return showStartupWebidAuth;
	}
	public void setShowStartupWebidAuth(int showStartupWebidAuth) {
		this.showStartupWebidAuth = showStartupWebidAuth;
	}
	public int getStartupWebidAuthenticated() {
		return startupWebidAuthenticated;
	}
	public void setStartupWebidAuthenticated(int startupWebidAuthenticated) {
		this.startupWebidAuthenticated = startupWebidAuthenticated;
	}
	public String getKoukokuUpdate() {
		return koukokuUpdate;
	}
	public void setKoukokuUpdate(String koukokuUpdate) {
		this.koukokuUpdate = koukokuUpdate;
	}
	public String getBannerUpdate() {
		return bannerUpdate;
	}
	public void setBannerUpdate(String bannerUpdate) {
		this.bannerUpdate = bannerUpdate;
	}
	public int getBannerInterval() {
		return bannerInterval;
	}
	public void setBannerInterval(int bannerInterval) {
		this.bannerInterval = bannerInterval;
	}
	public int getKikanKoukokuDisplayOrder() {
		return kikanKoukokuDisplayOrder;
	}
	public void setKikanKoukokuDisplayOrder(int kikanKoukokuDisplayOrder) {
		this.kikanKoukokuDisplayOrder = kikanKoukokuDisplayOrder;
	} 
}
