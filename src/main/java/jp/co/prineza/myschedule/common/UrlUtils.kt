/*
 * Holds API path constants and joins paths onto the base URL stored by SysSettei.
 */
package jp.co.prineza.myschedule.common

import android.content.Context
import jp.co.prineza.myschedule.dbaccess.SysSettei

class UrlUtils {

  companion object {

    const val DOMAIN_MICE_VIRTUAL = "www.conference-portal.example"
    const val PATH_CORPORATOR_SERVICE_STATUS = "corporator_service_status"
    const val PATH_BANNERS = "banners"

    /**
     * APIのURLを作成する
     * @return APIのURL
     */
    @JvmStatic
    fun getApiUrl(context: Context, apiPath: String): String? {
      val postUrl = SysSettei.getPostUrl(context) ?: return null

      // No separator is inserted, so the stored base must end with one for a path such as banners
      // to form a valid URL.
      return postUrl + apiPath
    }
  }
}
