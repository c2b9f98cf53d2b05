/*
 * Static helpers that turn app values into JSON request bodies for the OnePas web service and turn
 * its JSON replies into DTOs or result objects. The build methods put the values under the shared
 * key constants below and return the JSON text. The parse methods need one integer key (errorcode,
 * or eventid for events) and fill every other field with "" or 0 when its key is absent. Any
 * failure in either direction returns null instead of throwing, so every caller must check for
 * null before using the result.
 */
package jp.co.prineza.myschedule.onepas;

import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.MemberInfoDto;
import jp.co.prineza.myschedule.dto.OnePasEventInfoDto;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.onepas.util.OnePasCommon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ﾜﾝﾊﾟｽWebｻﾋﾞｽへの送信に関するｸﾗｽ
 */
public class OnePasServer {
    /**
     * JSON key names. USERID and MEMBERNO are written by the build methods and also read back by
     * parseMemberInfoResponse, so changing one of them changes both the request and the response
     * handling.
     */
    private static final String ERRORCODE = "errorcode";
    private static final String ERRORTITLE = "errortitle";
    private static final String ERRORMESSAGE = "errormessage";
    private static final String MEMBERNO = "memberno";
    private static final String PASSWORD = "password";
    private static final String UUID = "uuid";
    private static final String FORCELOGIN = "forcelogin";
    private static final String NAME = "name";
    private static final String FURIGANA = "furigana";
    private static final String SHOZOKU = "shozoku";
    private static final String PHOTOURL = "photourl";
    private static final String UPDATED = "updated";
    private static final String MESSAGE_NUMBER = "message_number";
    private static final String BANNER_UPDATED = "banner_updated";
    /**
     * These public keys are read by parseEventInfo. The constant names differ from the wire keys:
     * EVENT_NAME is sent as "title" and PLACE as "location".
     */
    public static final String EVENT_NAME = "title";
    public static final String USERID = "userid";
    public static final String EVENTID = "eventid";
    public static final String PLACE = "location";
    public static final String START_DATE = "startdate";
    public static final String END_DATE = "enddate";
    public static final String START_TIME = "starttime";
    public static final String END_TIME = "endtime";
    /**
     * Values the server may send in errorcode. The parsers in this class pass errorcode through
     * unchanged and never compare it with these constants.
     */
    public static final int ECODE_OK = 0;
    public static final int ECODE_PARAMETER_ERROR = 1;
    public static final int ECODE_ID_PASS_ERROR = 2;
    public static final int ECODE_NO_USER_ID = 3;
    public static final int ECODE_NON_MEMBER = 4;
    public static final int ECODE_USED_OTHER_DEVICE_OVER_1 = 10;
    public static final int ECODE_USED_OTHER_DEVICE_LESS_1 = 11;

    /**
     * ﾛｸﾞｲﾝｻｰﾊﾞｰ送信Jsonの構築
     * 
     * @param memberNo
     *            会員no
     * @param password
     *            暗証番号
     * @param uuid
     * @param forceLogin
     *            他のﾃﾞﾊﾞｲｽから自動的にﾛｸﾞｲﾝされるか
     * @return ﾛｸﾞｲﾝ情報のJSON
     */
    public static String buildLoginJson(String memberNo, String password, String uuid, final boolean forceLogin) {
        // Only this builder checks its inputs. It returns null before building anything if
        // memberNo, password or uuid is empty by StringUtils.isEmpty.
        if (StringUtils.isEmpty(memberNo) || StringUtils.isEmpty(password) || StringUtils.isEmpty(uuid)) {
            return null;
        }
        try {
            final JSONObject json = new JSONObject();
            json.put(MEMBERNO, memberNo);
            json.put(PASSWORD, password);
            json.put(UUID, uuid);
            // The flag is sent as the string "1" or "0", not as a JSON boolean. For example, true
            // gives "forcelogin":"1".
            json.put(FORCELOGIN, forceLogin ? "1" : "0");
            return json.toString();
        } catch (final JSONException e) {
            return null;
        }
    }

    /**
     * 移行ﾌﾛｰｻｰﾊﾞｰ送信Jsonの構築
     * 
     * @param userId
     * @param memberNo
     * @param password
     * @param uuid
     * @param forceLogin
     *            他のﾃﾞﾊﾞｲｽから自動的にﾛｸﾞｲﾝされるか
     * @return 移行情報のJSON
     */
    public static String buildUpgradeJson(String userId, String memberNo, String password, String uuid, final boolean forceLogin) {
        // Nothing is checked here. With org.json, putting a null value removes the key, so a null
        // userId is simply left out of the body.
        try {
            final JSONObject json = new JSONObject();
            json.put(USERID, userId);
            json.put(MEMBERNO, memberNo);
            json.put(PASSWORD, password);
            json.put(UUID, uuid);
            json.put(FORCELOGIN, forceLogin ? "1" : "0");
            return json.toString();
        } catch (final JSONException e) {
            return null;
        }
    }

    /**
     * MemberInfo返信Jsonの解析
     * 
     * @param jsonString
     * @return OnePasResponse
     */
    public static OnePasResponse<MemberInfoDto> parseMemberInfoResponse(String jsonString) {
        try {
            final JSONObject json = new JSONObject(jsonString);
            // getInt throws when errorcode is missing or not numeric. The catch below then turns
            // the whole reply into null, so errorcode is the only key this reply must contain.
            final int errorCode = json.getInt(ERRORCODE);
            final String errorTitle = json.has(ERRORTITLE) ? json.getString(ERRORTITLE) : "";
            final String errorMessage = json.has(ERRORMESSAGE) ? json.getString(ERRORMESSAGE) : "";
            final String userId = json.has(USERID) ? json.getString(USERID) : "";
            final String memberNo = json.has(MEMBERNO) ? json.getString(MEMBERNO) : "";
            final String name = json.has(NAME) ? json.getString(NAME) : "";
            final String furigana = json.has(FURIGANA) ? json.getString(FURIGANA) : "";
            final String shozoku = json.has(SHOZOKU) ? json.getString(SHOZOKU) : "";
            final String photourl = json.has(PHOTOURL) ? json.getString(PHOTOURL) : "";
            final String updated = json.has(UPDATED) ? json.getString(UPDATED) : "";

            // updated is passed first, ahead of userId, so the argument order here does not follow
            // the read order above.
            final MemberInfoDto memberInfoDto = new MemberInfoDto(
                    updated, userId, memberNo, name, furigana, shozoku, photourl);
            return new OnePasResponse<>(errorCode, errorTitle, errorMessage, memberInfoDto);
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * ﾛｸﾞｲﾝ状態の確認
     * 
     * @param userId
     * @param uuid
     * @param forceLogin
     *            他のﾃﾞﾊﾞｲｽから自動的にﾛｸﾞｲﾝされるか
     * @return JSONstring
     */
    public static String buildCheckLoginJson(String userId, String uuid, final boolean forceLogin) {
        try {
            final JSONObject json = new JSONObject();
            json.put(USERID, userId);
            json.put(UUID, uuid);
            json.put(FORCELOGIN, forceLogin ? "1" : "0");
            return json.toString();
        } catch (final JSONException e) {
            return null;
        }
    }

    /**
     * 返却Jsonの内容解析（ﾛｸﾞｲﾝ、status確認用)
     * 
     * @param jsonString
     * @return ﾛｸﾞｲﾝ判定結果
     */
    public static OnePasCommon.LoginCheckResult parseCodeMessageResponse(String jsonString) {
        try {
            final JSONObject json = new JSONObject(jsonString);
            // As in parseMemberInfoResponse, only errorcode is required. The title and message
            // default to "".
            final int errorCode = json.getInt(ERRORCODE);
            final String errorTitle = json.has(ERRORTITLE) ? json.getString(ERRORTITLE) : "";
            final String errorMessage = json.has(ERRORMESSAGE) ? json.getString(ERRORMESSAGE) : "";
            return new OnePasCommon.LoginCheckResult(errorCode, errorTitle, errorMessage);
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * ﾕｰｻﾞｰID送信Jsonの構築
     * 
     * @param userId
     * @return JsonString
     */
    public static String buildUserIdJson(String userId) {
        try {
            final JSONObject json = new JSONObject();
            // Produces a one-key body, for example {"userid":"abc"}.
            json.put(USERID, userId);
            return json.toString();
        } catch (final JSONException e) {
            return null;
        }
    }

    /**
     * 最新情報更新有無取得用Jsonの解析
     * 
     * @param jsonString
     * @return OnePasResponse
     */
    public static OnePasResponse<IdNameDto> parseMessageCountResponse(String jsonString) {
        try {
            final JSONObject json = new JSONObject(jsonString);
            final int errorCode = json.getInt(ERRORCODE);
            // This reply reads no errortitle, so it uses the three-argument OnePasResponse
            // constructor.
            final String errorMessage = json.has(ERRORMESSAGE) ? json.getString(ERRORMESSAGE) : "";
            final int messageNumber = json.has(MESSAGE_NUMBER) ? json.getInt(MESSAGE_NUMBER) : 0;
            final String bannerUpdated = json.has(BANNER_UPDATED) ? json.getString(BANNER_UPDATED) : "";
            // messageNumber and bannerUpdated are placed into IdNameDto in that order. A missing
            // message_number gives 0, and a missing banner_updated gives "".
            final IdNameDto idNameDto = new IdNameDto(messageNumber, bannerUpdated);
            return new OnePasResponse<>(errorCode, errorMessage, idNameDto);
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * EventInfo返信Jsonの解析
     * 
     * @param jsonString
     * @return OnePasEventInfoDto
     */
    public static OnePasEventInfoDto parseEventInfo(String jsonString) {
        try {
            final JSONObject json = new JSONObject(jsonString);
            // eventid is the one required key. Without it, or with a non-numeric value, the whole
            // event comes back as null.
            final int eventId = json.getInt(EVENTID);
            final String title = json.has(EVENT_NAME) ? json.getString(EVENT_NAME) : "";
            final String place = json.has(PLACE) ? json.getString(PLACE) : "";
            final String startDate = json.has(START_DATE) ? json.getString(START_DATE) : "";
            final String endDate = json.has(END_DATE) ? json.getString(END_DATE) : "";
            final String startTime = json.has(START_TIME) ? json.getString(START_TIME) : "";
            final String endTime = json.has(END_TIME) ? json.getString(END_TIME) : "";
            return new OnePasEventInfoDto(eventId, title, place, startDate, endDate, startTime, endTime);
        } catch (final Exception e) {
            return null;
        }
    }
}
