/*
 * One trn_banner row as TrnBanner.getBannerList reads it; image fields hold file names.
 */
package jp.co.prineza.myschedule.dto

class TrnBannerDto {
    // 全体画面下部バナー ID
    var pkTrnBanner = 0

    // 全体画面下部バナー画像
    var imageFile: String? = null

    // URL
    var url: String? = null

    // 並び順
    var displayOrder = 0

    var imageFileP: String? = null
    var imageFileL: String? = null
}
