package jp.co.prineza.myschedule.common;

import android.content.Context;

/**
 * ビルド（学会・フレーバー）ごとの切り替え
 * This build is the micenavi flavour: the ONE@PAS member build and the society-specific
 * variations are all off.
 */
public class MySociety {

	/**
	 * ONE@PAS（会員向け）ビルドか。ログイン画面、ホーム、未読バッジの有無などを切り替える。
	 * @return micenavi では false
	 */
	public static boolean isOnepas() {
		return false;
	}

	/**
	 * フラグを mst_aisatu から読む特定イベントか。
	 * @param eventCode イベントコード
	 * @return 該当イベントは無いので false
	 */
	public static boolean isEventJSRM2020(String eventCode) {
		return false;
	}

	/**
	 * ePOSTER・セッションのサムネイルを隠すイベントか。
	 * @param context
	 * @return micenavi では false
	 */
	public static boolean isJNSHideThumnail(Context context) {
		return false;
	}

	/**
	 * 会員証で写真アップロードを使う学会か（ONE@PAS のみ）。
	 * @return micenavi では false
	 */
	public static boolean isOnePasPictureUploadSociey() {
		return false;
	}

	/**
	 * 会員証でQR読み取りボタンを出す学会か（ONE@PAS のみ）。
	 * @return micenavi では false
	 */
	public static boolean isOnePasQRScanSociety() {
		return false;
	}

	/**
	 * コンテナのお知らせ一覧を半透明（0.9）で表示するか。
	 * @return micenavi では false（1.0）
	 */
	public static boolean isWhatsNewOpacity() {
		return false;
	}
}
