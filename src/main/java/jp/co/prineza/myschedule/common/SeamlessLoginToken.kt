/*
 * Builds and reads the JSON used for login to a linked service: buildToken serialises the member
 * number with a SHA-256 hash derived from it, and getAcsessToken extracts a status and token from
 * a response. Both return null on failure instead of throwing.
 */
package jp.co.prineza.myschedule.common

import android.content.Context
import jp.co.prineza.myschedule.commondb.TrnMemberInfo
import jp.co.prineza.myschedule.dto.Tuple2
import jp.co.prineza.myschedule.model.Common
import org.json.JSONException
import org.json.JSONObject

class SeamlessLoginToken {

  companion object {

    private const val KEY_STATUS = "status"
    private const val KEY_TOKEN = "token"

    /**
     * 連携先に渡すログイントークンを作成する
     * @return String token
     */
    @JvmStatic
    fun buildToken(context: Context): String? {
      val userId = TrnMemberInfo.getMemberNo(context)
      // An empty member number yields null rather than a token with an empty id.
      if (userId.isEmpty()) {
        return null
      }
      // The key is the member number with a fixed suffix, so the same member always gets the same
      // login_key.
      val userLoginKey = Common.getHashString("$userId-SEAMLESS_LOGIN_SALT", "SHA-256")


      return try {
        val conditions = JSONObject()
        conditions.put("id", userId)
        conditions.put("login_key", userLoginKey)
        conditions.toString()
      } catch (e: JSONException) {
        null
      }
    }

    /**
     * アクセストークンをJSON形式の文字列から取得する
     * @param jsonString
     * @return status, token
     */
    @JvmStatic
    fun getAcsessToken(jsonString: String): Tuple2<Int, String>? {
      try {
        val root = JSONObject(jsonString)
        val status = root.getInt(KEY_STATUS)
        // status is required and its absence makes the whole parse return null; token is optional
        // and defaults to an empty string.
        val token = if (root.has(KEY_TOKEN)) root.getString(KEY_TOKEN) else ""
        return Tuple2.of(status, token)
      } catch (e: JSONException) {
        return null
      }
    }
  }

}
