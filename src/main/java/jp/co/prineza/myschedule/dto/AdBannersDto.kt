/*
 * Holds a parsed banner response: a result code plus two optional groups, fullAd and edgeBanner,
 * each with a banner list, an interval and a last-modified string. AdBanner keeps raw image paths
 * and link parts, and its derived properties reduce paths to bare file names and join the link
 * parts into one string, which TrnBanner stores.
 */
package jp.co.prineza.myschedule.dto

class AdBannersDto(
    val webResult: Int = 0,
    val fullAd: AdBannerAndConfig? = null,
    val edgeBanner: AdBannerAndConfig? = null,
) {

    companion object {
        const val SCHEME_TYPE_NONE = "none"
        const val SCHEME_TYPE_URL = "url"
    }

    class AdBannerAndConfig(
        var adBannerList: List<AdBanner>? = null,
        var intervalTime: Int = 0,
        var lastModified: String? = null,
    )

    class AdBanner(
        var id: Int? = 0,
        var sort: Int? = 0,
        var image: String? = "",
        var imageTabPortrail: String? = "",
        var imageTabLandscape: String? = "",
        var startDate: String? = "",
        var endDate: String? = "",
        var schemeType: String? = "",
        var schemeValue: String? = "",
        var modified: String? = "",
    ) {

        /**
         * Returns the text after the last slash: "a/b/c.png" gives "c.png", a path without a slash
         * comes back whole, and one ending in a slash gives "".
         */
        fun getFileName(imagePath: String?): String {
            if (imagePath == null) {
                // どんな時に通るルート？
                return ""
            }

            val imageArray = imagePath.split("/")
            return imageArray.last()
        }

        val imageFileName: String get() = getFileName(image)
        val imageTabPortrailFileName: String get() = getFileName(imageTabPortrail)
        val imageTabLandscapeFileName: String get() = getFileName(imageTabLandscape)

        fun getUrl(): String {
            var result: String = ""

            if (schemeType.isNullOrEmpty() || schemeType == AdBannersDto.SCHEME_TYPE_NONE) {
                // do nothing
            } else if (schemeValue.isNullOrEmpty()) {
                // do nothing
            } else if (schemeType == AdBannersDto.SCHEME_TYPE_URL) {
                result = schemeValue ?: ""
            } else {
                result = "${schemeType}://${schemeValue}"
            }

            return result
        }

    }

}
