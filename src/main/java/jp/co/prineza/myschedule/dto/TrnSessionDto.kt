package jp.co.prineza.myschedule.dto

/**
 * セッションテーブル項目クラス
 */
class TrnSessionDto {
    // 項目コード
    var itemCd: String? = null

    // 関連資料URL
    var referenceUrl: String? = null

    // 関連資料URLタイプ
    var referenceUrlType = 0

    // 関連WEBサイト
    var relatedWebSites: String? = null

    // 関連WEBサイトタイプ
    var relatedWebSitesType = 0
}
