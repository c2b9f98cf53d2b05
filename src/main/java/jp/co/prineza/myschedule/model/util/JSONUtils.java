/*
 * Builds the request bodies this app posts to its server and parses the server's JSON replies into
 * DTOs and tuples. Most builders return a "KEY=json" string, and most parsers read web_result and
 * web_message and return null when the reply cannot be parsed. buildJSONSendSync opens the local
 * database and reads the per-category auto-sync flags. It then adds a header, the enabled
 * bookmark, memo, read-status and tag data, and the schedule array from buildSendSchedule.
 * buildSendSchedule checks each stored schedule row against the device calendar, deleting rows
 * that no longer match, before encoding the rest. Banner replies go through
 * convertAdBannerAndConfig and then convertAdBannerList.
 */
package jp.co.prineza.myschedule.model.util;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import androidx.collection.SparseArrayCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import jp.co.prineza.myschedule.common.PermissionUtils;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.commondb.TrnDeviceToken;
import jp.co.prineza.myschedule.dbaccess.Memo;
import jp.co.prineza.myschedule.dbaccess.MstNittei;
import jp.co.prineza.myschedule.dbaccess.ReadStatus;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.Tag;
import jp.co.prineza.myschedule.dbaccess.TagName;
import jp.co.prineza.myschedule.dbaccess.TrnPersonalSchedule;
import jp.co.prineza.myschedule.dto.AdBannersDto;
import jp.co.prineza.myschedule.dto.AdBannersDto.AdBanner;
import jp.co.prineza.myschedule.dto.AdBannersDto.AdBannerAndConfig;
import jp.co.prineza.myschedule.dto.CongestionArray;
import jp.co.prineza.myschedule.dto.CongestionDto;
import jp.co.prineza.myschedule.dto.DocAndEnqueteDto;
import jp.co.prineza.myschedule.dto.IdNameDto;
import jp.co.prineza.myschedule.dto.IdNameNumberDto;
import jp.co.prineza.myschedule.dto.MyCalendarEvent;
import jp.co.prineza.myschedule.dto.PdfCreateJSONDto;
import jp.co.prineza.myschedule.dto.Tuple3;
import jp.co.prineza.myschedule.model.Alert;
import jp.co.prineza.myschedule.model.Bookmark;
import jp.co.prineza.myschedule.model.BookmarkOther;
import jp.co.prineza.myschedule.model.BookmarkPerson;
import jp.co.prineza.myschedule.model.BookmarkShozoku;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.model.StdCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helper: every member is static, and the only shared state is the constant key names,
 * which must match the field names the server sends and expects.
 */
public class JSONUtils {

	/**
	 * web_result value that the parsers here treat as success; getDocAndEnqueteResult reads the
	 * service flags only for this value, and getAdBannerseResult likewise requires 0.
	 */
	public static final int TYPE_WEB_RESULT_OK = 0;

	/**
	 * Values for the pdf_type field of buildJSONSendCreatePDF, one of which is passed in as its
	 * pdf_type argument.
	 */
	public static final String TYPE_SESSSION = "unit_sess";
	public static final String TYPE_ENDAI = "unit_prog";

	/**
	 * Values written to the "type" field of each schedule entry by buildSendSchedule: 1 when the
	 * row has a personal_schedule_id, 2 when it is bookmark-based.
	 */
	public static final int TYPE_PERSONAL = 1;
	public static final int TYPE_EXHIBITOR = 2;

	/**
	 * Request key prefixes; the builders join one of these and the JSON text with "=".
	 */
	public static final String JSON_SMART_GET_USER = "JSON_smart_get_user";
	public static final String JSON_SMART_DROP_USER = "JSON_smart_drop_user";
	public static final String JSON_SMART_BANNERS = "JSON_smart_banners";
	public static final String JSON_SMART_CORPORATOR_SERVICE_STATUS = "JSON_smart_corporator_service_status";

	/**
	 * JSON keys. They are read or written as written here, so renaming a value changes the wire
	 * format.
	 */
	public static final String NAME_DOC = "Doc";
	public static final String NAME_ENG = "Enq";
	public static final String NAME_ACCESSABLE = "accessable";
	public static final String NAME_SERVICE = "service";
	public static final String NAME_PDF_TYPE = "pdf_type";
	public static final String NAME_TARGET_IDS = "target_ids";
	public static final String NAME_WEB_RESULT = "web_result";
	public static final String NAME_WEB_MESSAGE = "web_message";
	public static final String NAME_URL = "url";
	public static final String NAME_AUTH_ID = "auth_id";
	public static final String NAME_READ_STATUS = "read_status";
	public static final String NAME_LAST_MODIFIED = "last_modified";
	public static final String NAME_TYPE = "type";
	public static final String NAME_TARGET_ID = "target_id";
	public static final String NAME_DELETED = "deleted";
	public static final String NAME_ON_OFF = "on_off";
	public static final String NAME_TAG_NAME = "tag_name";
	public static final String NAME_TAG = "tag";
	public static final String NAME_MEMO = "memo";
	public static final String NAME_PK_TRN_MEMO = "pk_trn_memo";

	public static final String NAME_FIELD_NO = "field_no";
	public static final String NAME_EXHIBITOR_NO = "exhibitor_no";
	public static final String NAME_FACILITY_NO = "facility_no";
	public static final String NAME_PERSON_NAME = "person_name";
	public static final String NAME_AFFILIATION_NAME = "affiliation_name";
	public static final String NAME_TITLE = "title";
	public static final String NAME_LOCATION = "location";
	public static final String NAME_START = "start";
	public static final String NAME_END = "end";
	public static final String NAME_ALERT = "alert";
	public static final String NAME_SECOND_ALERT = "second_alert";
	public static final String NAME_NOTES = "notes";
	public static final String NAME_BOOKMARK = "bookmark";
	public static final String NAME_PERSON_BOOKMARK = "person_bookmark";
	public static final String NAME_PERSONAL_SCHEDULE = "personal_schedule";
	public static final String NAME_EXHIBITOR_BOOKMARK = "exhibitor_bookmark";
	public static final String NAME_AFFILIATION_BOOKMARK = "affiliation_bookmark";
	public static final String NAME_FACILITY_BOOKMARK = "facility_bookmark";
	public static final String NAME_FIELD_BOOKMARK = "field_bookmark";
	public static final String NAME_TYPE_BOOKMARK = "type_bookmark";
	public static final String NAME_RELATED_INFORMATION_BOOKMARK = "related_information_bookmark";
	public static final String NAME_SCHEDULE = "schedule";

	public static final String NAME_ID = "id";
	/**
	 * Key of the token that getLoginResponse returns as the third element of its tuple.
	 */
	private static final String NAME_WEB_UID = "web_uid";

	public static final String NAME_SESSION_CODE = "session_code";
	public static final String NAME_SESSION_NO = "session_no";
	public static final String NAME_ENDAI_NO = "endai_no";
	public static final String NAME_PROGRAM_ID = "program_id";
	public static final String NAME_STATUS = "status";
	public static final String NAME_CATEGORY = "category";
	public static final String NAME_CATEGORY_VALUE_ADV = "adv";
	private static final String NAME_TERM_START = "term_start";
	private static final String NAME_TERM_END = "term_end";
	private static final String NAME_ACTIVATE = "activate";
	public final static String NAME_TARGET_CODE = "target_code";
	public final static String NAME_SMART_UID = "smart_uid";
	public final static String NAME_SMART_LANGUAGE = "smart_language";
	public final static String NAME_SMART_EVENT_VERSION = "smart_event_version";
	private final static String JSON_SMART_EVENT_LIST = "JSON_smart_event_list";
	/**
	 * Deleted-flag values stored in a schedule row; the sync payload sends 0 for a live row and 1
	 * for any other flag.
	 */
	public static final int SCHEDULE_NOT_DELETED = 0;
	public static final int SCHEDULE_DELETED = 1;
	/**
	 * Sent for alert and second_alert when the calendar event has no usable alert;
	 * getSendAlertValue's fallback return of 1 equals it.
	 */
	public static final int SCHEDULE_NO_ALERT = 1;
	private static final String NAME_LAST_DOWNLOADED = "last_downloaded";

	private static final String NAME_SORT = "sort";
	private static final String NAME_IMAGE1 = "image1";
	private static final String NAME_IMAGE2 = "image2";
	private static final String NAME_IMAGE3 = "image3";
	private static final String NAME_SCHEME_TYPE = "scheme_type";
	private static final String NAME_SCHEME_VALUE = "scheme_value";
	private static final String NAME_MODIFIED = "modified";

	private final static String NAME_SMART_GAKKAI = "smart_gakkai";
	private final static String NAME_SMART_SYNC = "smart_sync";
	private static final String NAME_DATA = "data";
	private static final String NAME_EVENTS = "events";
	private static final String NAME_EDGE = "edge";
	private static final String NAME_FULL = "full";
	private static final String NAME_LIST = "list";
	private static final String NAME_SPEED = "speed";
	private static final String NAME_CONFIG_META = "conf_meta";
	private final static String NAME_SMART_TOKEN = "smart_token";
	private final static String NAME_SMART_DEVICE_ID = "smart_device_id";
	private final static String NAME_SMART_KAIIN_NO = "smart_kaiin_no";
	private final static String NAME_SMART_PASSWORD = "smart_password";
	private final static String NAME_SMART_EMAIL = "smart_email";

	private final static String NAME_SMART_EVENT_CODE = "smart_event_code";

	private final static String NAME_SMART_KEYWORD = "smart_keyword";

	/**
	 * Empty string used both as a "no value" JSON field and as the failure result of
	 * buildJSONSendSync.
	 */
	private static final String NONE = "";

	/**
	 * Builds the common header of a sync request: site path segment, user id, language code and
	 * device id. Callers add category data to the returned object.
	 */
	private static JSONObject getJSONWebSyncHeader(Context context, String userID)
			throws JSONException {
		String tmpStr;
		JSONObject retJSON = new JSONObject();

		// A null or empty path segment is sent as an empty string rather than omitted, so the key
		// is always present.
		tmpStr = SysSettei.getPostUrlFirstPathSegment(context);

		if (tmpStr == null || tmpStr.length() == 0) {
			retJSON.put(NAME_SMART_GAKKAI, NONE);
		} else {
			retJSON.put(NAME_SMART_GAKKAI, Common.unicodeEscape(tmpStr));
		}
		// userID is assumed non-empty here; buildJSONSendSync resolves an empty one from SysLogin
		// before calling.
		retJSON.put(NAME_SMART_UID, Common.unicodeEscape(userID));
		retJSON.put(NAME_SMART_LANGUAGE, ResourceConverter.getLanguageCode());
		retJSON.put(NAME_SMART_DEVICE_ID, TrnDeviceToken.get(context));

		return retJSON;
	}

	/**
	 * Parses a plain result reply. Returns null if the text isn't JSON or if web_result (as int)
	 * or web_message is missing.
	 */
	public static IdNameDto getResult(String jsonString) {
		try {
			JSONObject jObject = new JSONObject(jsonString);

			int webResult = jObject.getInt(JSONUtils.NAME_WEB_RESULT);
			String messageStr = jObject.getString(JSONUtils.NAME_WEB_MESSAGE);

			return new IdNameDto(webResult, messageStr);
		} catch (JSONException s) {
			return null;
		}
	}

	/**
	 * 他端末と同期するデータを保持するJSONを生成し、文字列で返す
	 *
	 * @param context
	 * @param userID
	 * @return 同期用のJSON文字列
	 */
	public static String buildJSONSendSync(Context context, String userID) {
		// A new helper is opened per call and closed in the finally block. db is readable but is
		// still passed to buildSendSchedule, which may delete rows.
		MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
		SQLiteDatabase db = null;
		JSONObject retJSON;
		JSONObject syncJSON;
		boolean autoSyncs[];

		try {
			db = helper.getReadableDatabase();

			// An empty userID falls back to the logged-in user; if that is empty too, no request
			// body is built and the empty string is returned.
			if (StringUtils.isEmpty(userID)) {
				userID = SysLogin.getUserId(context);
				if (StringUtils.isEmpty(userID)) {
					return NONE;
				}
			}

			retJSON = getJSONWebSyncHeader(context, userID);

			// 0:ブックマーク 1:メモ 2:タグ 3:既読 4:個人スケジュール
			autoSyncs = SysSettei.getAutoSyncs(db);
			// Without auto-sync settings nothing is sent, which keeps the index lookups below from
			// running on a null array.
			if (autoSyncs == null) {
				return NONE;
			}

			// The smart_sync object tells the server which categories are enabled as 0/1 flags.
			// Note the index mapping: read_status uses index 3 and tag uses index 2, as in the
			// comment above.
			syncJSON = new JSONObject();
			syncJSON.put(NAME_BOOKMARK, (autoSyncs[0]) ? 1
					: 0);
			syncJSON.put(NAME_MEMO, (autoSyncs[1]) ? 1
					: 0);
			syncJSON.put(NAME_READ_STATUS,
					(autoSyncs[3]) ? 1 : 0);
			syncJSON.put(NAME_TAG, (autoSyncs[2]) ? 1 : 0);
			// personal_schedule appears in smart_sync only when schedule sync is enabled for the
			// event; otherwise the key is left out instead of being sent as 0.
			if (EventUtils.isScheduleSync(context)) {
				syncJSON.put(NAME_PERSONAL_SCHEDULE,
						(autoSyncs[4]) ? 1
								: 0);
			}

			retJSON.put(NAME_SMART_SYNC, syncJSON);

			// Each data block is added only when its flag is on. The bookmark, memo, read_status
			// and tag keys then carry data arrays at the top level, separate from the 0/1 flags
			// inside smart_sync.
			if (autoSyncs[0]) {
				// ブックマークを送信
				retJSON.put(NAME_BOOKMARK,
						Bookmark.getJSONAllBookmark(db));
				retJSON.put(NAME_PERSON_BOOKMARK,
						BookmarkPerson.getJSONAllBookmark(db));
				retJSON.put(NAME_AFFILIATION_BOOKMARK,
						BookmarkShozoku.getJSONAllBookmark(db));
				retJSON.put(NAME_FIELD_BOOKMARK,
						BookmarkOther.getJSONFieldBookmark(db));
				retJSON.put(NAME_EXHIBITOR_BOOKMARK,
						BookmarkOther.getJSONExhibitorBookmark(db));
				retJSON.put(NAME_FACILITY_BOOKMARK,
						BookmarkOther.getJSONFacilityBookmark(db));
				retJSON.put(NAME_ALERT, Alert.getJSONAllAlert(db));
				retJSON.put(NAME_TYPE_BOOKMARK,
						BookmarkOther.getJSONKeisikiBookmark(db));
				retJSON.put(NAME_RELATED_INFORMATION_BOOKMARK,
						BookmarkOther.getJSONRelatedInfoBookmark(db));
			}

			if (autoSyncs[1]) {
				retJSON.put(NAME_MEMO, Memo.getJSONAllMemo(db));
			}

			if (autoSyncs[3]) {
				retJSON.put(NAME_READ_STATUS, ReadStatus.getJSONAll(db));
			}

			if (autoSyncs[2]) {
				retJSON.put(NAME_TAG_NAME, TagName.getJSONAllTagName(db));
				retJSON.put(NAME_TAG, Tag.getJSONAllTag(db));
			}

			// All three checks must pass before the Activity cast. The cast throws
			// ClassCastException if context is not an Activity, and only SQLite and JSON
			// exceptions are caught here.
			if (EventUtils.isScheduleSync(context)
					&& PermissionUtils.checkCalendar(context)
					&& StdCalendar.hasCalendar((Activity) context)) {
				JSONArray scheduleJSON = buildSendSchedule((Activity) context,
						db, autoSyncs[0],
						autoSyncs[4]);
				// A null or empty schedule array leaves the schedule key out entirely.
				if (scheduleJSON != null && scheduleJSON.length() > 0) {
					retJSON.put(NAME_SCHEDULE, scheduleJSON);
				}
			}

			// Any SQLite or JSON failure above yields the empty string, so callers can't tell a
			// failure from a missing user.
			return "JSON_smart_sync=" + retJSON.toString();
		} catch (SQLiteException e) {
			return NONE;
		} catch (JSONException e) {
			return NONE;
		} finally {
			if (db != null) {
				helper.close();
			}
		}
	}

	/**
	 * PDF作製リクエストのJSONを作製する
	 *
	 * @param pdf_type
	 *            PDF種別(unit_prog or unit_sess)
	 * @param targetIds
	 *            PDFに含めるID番号の配列
	 * @return PDF作製リクエストのJSON文字列
	 */
	public static String buildJSONSendCreatePDF(String pdf_type, int[] targetIds) {
		// Returns null for a null or empty id array. Otherwise it builds pdf_type, the ids joined
		// into one string by StringUtils.appendUnderSepString, and the language code.
		int size;
		JSONObject retJSON;
		String retString = null;
		String ids;

		if (targetIds == null) {
			return retString;
		}

		size = targetIds.length;
		if (size == 0) {
			return retString;
		}

		try {
			retJSON = new JSONObject();
			retJSON.put(NAME_PDF_TYPE, pdf_type);
			ids = StringUtils.appendUnderSepString(targetIds, null).toString();
			retJSON.put(NAME_TARGET_IDS, ids);
			retJSON.put(NAME_SMART_LANGUAGE,
					ResourceConverter.getLanguageCode());

			retString = "JSON_smart_unit_pdf=" + retJSON.toString();
		} catch (JSONException e) {
			retString = null;
		}

		return retString;
	}

	/**
	 * Like getResult, but also reads an optional url. If url is missing it is returned as the
	 * empty string, while a missing web_result or web_message still gives null.
	 */
	public static PdfCreateJSONDto getPdfCreateResponse(String jsonString) {
		try {
			JSONObject jObject = new JSONObject(jsonString);

			int webResult = jObject.getInt(JSONUtils.NAME_WEB_RESULT);
			String messageStr = jObject.getString(JSONUtils.NAME_WEB_MESSAGE);

			String urlStr = NONE;
			try {
				urlStr = jObject.getString(NAME_URL);
			} catch (JSONException e) {
			}
			return new PdfCreateJSONDto(webResult, messageStr, urlStr);
		} catch (JSONException s) {
			return null;
		}
	}

	/**
	 * Email-and-password login body. Either value being empty returns null. Both are
	 * unicode-escaped, and the language comes from LocaleUtils.getLanguageJSPC, unlike
	 * buildMemberLogin.
	 */
	public static String buildSendLogin(String email, String password) {
		if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {
			return null;
		}

		try {
			JSONObject retString = new JSONObject();
			retString.put(NAME_SMART_EMAIL, Common.unicodeEscape(email));
			retString
					.put(NAME_SMART_PASSWORD, Common.unicodeEscape(password));
			retString.put(NAME_SMART_LANGUAGE, LocaleUtils.getLanguageJSPC());
			return "JSON_smart_auth=" + retString.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Member-number login body posted under a different key from buildSendLogin. It uses
	 * LocaleUtils.getLanguage for the language field.
	 */
	public static String buildMemberLogin(String no, String pass) {
		if (StringUtils.isEmpty(no) || StringUtils.isEmpty(pass)) {
			return null;
		}

		try {
			JSONObject retString = new JSONObject();
			retString.put(NAME_SMART_KAIIN_NO, Common.unicodeEscape(no));
			retString.put(NAME_SMART_PASSWORD, Common.unicodeEscape(pass));
			retString.put(NAME_SMART_LANGUAGE, LocaleUtils.getLanguage());
			return "JSON_smart_auth_xsite=" + retString.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Returns (web_result, web_message, web_uid). A missing web_uid becomes the empty string, so
	 * callers check the first element for success, not the token.
	 */
	public static Tuple3<Integer, String, String> getLoginResponse(
			String jsonString) {
		try {
			JSONObject jObject = new JSONObject(jsonString);
			int webResult = jObject.getInt(JSONUtils.NAME_WEB_RESULT);
			String messageStr = jObject.getString(JSONUtils.NAME_WEB_MESSAGE);

			String token = NONE;
			try {
				token = jObject.getString(NAME_WEB_UID);
			} catch (JSONException e) {
			}
			return Tuple3.of(webResult, messageStr, token);
		} catch (JSONException s) {
			return null;
		}
	}

	/**
	 * A null keyword is sent as an empty keyword, so a search request is always built unless JSON
	 * building fails.
	 */
	public static String buildSendSearch(String keyword) {
		try {
			JSONObject retValue = new JSONObject();
			if (keyword != null) {
				retValue.put(NAME_SMART_KEYWORD, Common.unicodeEscape(keyword));
			} else {
				retValue.put(NAME_SMART_KEYWORD, NONE);
			}
			// Fixed event version value sent with every event-list search.
			retValue.put(JSONUtils.NAME_SMART_EVENT_VERSION, 30);
			retValue.put(JSONUtils.NAME_SMART_LANGUAGE, LocaleUtils.getLanguage());
			return JSONUtils.JSON_SMART_EVENT_LIST + "=" + retValue.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Shares the JSON_smart_event_list key with buildSendSearch and buildSendEventCodes; only the
	 * body fields differ. The user id here is sent without unicode escaping.
	 */
	public static String buildSendDownloadHistory(String userId) {
		if (StringUtils.isEmpty(userId)) {
			return null;
		}

		try {
			JSONObject retValue = new JSONObject();
			retValue.put(JSONUtils.NAME_SMART_UID, userId);
			retValue.put(JSONUtils.NAME_SMART_LANGUAGE, LocaleUtils.getLanguage());
			return JSONUtils.JSON_SMART_EVENT_LIST + "=" + retValue.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Returns a JSONObject rather than a "KEY=json" string, and null if either argument is empty
	 * or hashing fails.
	 */
	public static JSONObject buildSendGetDropAcctount(String userId, String lang) {
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(lang)) {
			return null;
		}

		// The token is the SHA-256 hash of the current time in yyyyMMddHHmm form, so its value
		// changes every minute.
		String strInit = CalendarUtils.getNowDate("yyyyMMddHHmm");
		String s = Common.getHashString(strInit, "SHA-256");
		if (StringUtils.isEmpty(s)) {
			return null;
		}

		try {
			JSONObject ret = new JSONObject();
			ret.put(JSONUtils.NAME_SMART_UID, userId);
			ret.put(JSONUtils.NAME_SMART_TOKEN, s);
			ret.put(JSONUtils.NAME_SMART_LANGUAGE, lang);
			return ret;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns (web_result, web_message, activate). activate is -1 when data or data.activate is
	 * absent. A non-numeric activate string makes parseInt throw, and the broad catch then returns
	 * null.
	 */
	public static IdNameNumberDto getGetAccountResult(String jsonString) {
		try {
			JSONObject jObject = new JSONObject(jsonString);

			int webResult = jObject.getInt(JSONUtils.NAME_WEB_RESULT);
			String wrItem = jObject.getString(JSONUtils.NAME_WEB_MESSAGE);
			int appValue = -1;

			if (jObject.has(JSONUtils.NAME_DATA)) {
				JSONObject obj = jObject.getJSONObject(JSONUtils.NAME_DATA);
				if (obj.has(JSONUtils.NAME_ACTIVATE)) {
					appValue = Integer.parseInt(obj
							.getString(JSONUtils.NAME_ACTIVATE));
				}
			}

			return new IdNameNumberDto(webResult, wrItem, appValue);
		} catch (Exception s) {
			return null;
		}
	}

	/**
	 * A missing or empty events array still gives a tuple with a null list, so web_result and
	 * web_message stay available. Only an unparsable reply or a missing web_result or web_message
	 * returns null.
	 */
	public static Tuple3<Integer, String, List<EventItemArray>> getEventsResponse(
			String jsonString) {
		try {
			JSONObject jObject = new JSONObject(jsonString);
			JSONArray events;

			int webResult = jObject.getInt(JSONUtils.NAME_WEB_RESULT);
			String messageStr = jObject.getString(JSONUtils.NAME_WEB_MESSAGE);

			try {
				events = jObject.getJSONArray(JSONUtils.NAME_EVENTS);
			} catch (JSONException e) {
				return Tuple3.of(webResult, messageStr, null);
			}

			if (events == null || events.length() == 0) {
				return Tuple3.of(webResult, messageStr, null);
			}

			// The events array is turned into the list by EventUtils.getEventList.
			List<EventItemArray> ret = EventUtils.getEventList(events);
			return Tuple3.of(webResult, messageStr, ret);
		} catch (JSONException s) {
			return null;
		}
	}

	/**
	 * Both user id and event code must be non-empty; the body is posted under the entry-event-code
	 * key.
	 */
	public static String buildEntryEvent(String userId, String eventCode) {
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(eventCode)) {
			return null;
		}

		try {
			JSONObject retString = new JSONObject();
			retString.put(JSONUtils.NAME_SMART_EVENT_CODE, eventCode);
			retString.put(JSONUtils.NAME_SMART_UID, userId);
			retString.put(JSONUtils.NAME_SMART_LANGUAGE, LocaleUtils.getLanguage());
			return "JSON_smart_entry_event_code" + "=" + retString.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The codes are sent as a JSON array whose order follows the Set's iteration order. A null or
	 * empty set returns null.
	 */
	public static String buildSendEventCodes(Set<String> eventCodes) {
		if (eventCodes == null || eventCodes.isEmpty()) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(eventCodes);

			JSONObject retString = new JSONObject();
			retString.put(JSONUtils.NAME_SMART_EVENT_CODE, array);
			retString.put(JSONUtils.NAME_SMART_LANGUAGE, LocaleUtils.getLanguage());
			return JSONUtils.JSON_SMART_EVENT_LIST + "=" + retString.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Returns (web_result, web_message, last_downloaded); a missing last_downloaded becomes the
	 * empty string.
	 */
	public static Tuple3<Integer, String, String> getEntryEventResponse(
			String jsonString) {
		try {
			JSONObject jObject = new JSONObject(jsonString);
			int webResult = jObject.getInt(JSONUtils.NAME_WEB_RESULT);
			String messageStr = jObject.getString(JSONUtils.NAME_WEB_MESSAGE);

			String lastDownloaded = NONE;
			try {
				lastDownloaded = jObject.getString(JSONUtils.NAME_LAST_DOWNLOADED);
			} catch (JSONException e) {
			}
			return Tuple3.of(webResult, messageStr, lastDownloaded);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Returns only the status field, or null if the reply isn't JSON or has no status.
	 */
	public static String getGCMRegisterStatus(String jsonString) {
		try {
			JSONObject jObject = new JSONObject(jsonString);

			return jObject.getString(JSONUtils.NAME_STATUS);
		} catch (JSONException s) {
			return null;
		}
	}

	/**
	 * 登録スケジュールを同期用の配列にして送信用JSONに追加
	 *
	 * @param activity
	 * @param db
	 * @param isBookmarkAuto
	 * @param isPersonalAuto
	 * @return 同期用のJSONArray
	 */
	public static JSONArray buildSendSchedule(Activity activity,
											  SQLiteDatabase db, boolean isBookmarkAuto, boolean isPersonalAuto) {

		// Each row is checked before it is encoded. Live rows whose device event is gone or
		// changed are deleted from db, and each kept row becomes one JSON object. Returns null
		// when there are no rows or when any uncaught exception occurs mid-loop, so one bad row
		// after the per-field checks drops the whole array.
		List<SparseArray<String>> schedules;
		JSONArray ret;
		JSONObject scheduleJSON;
		MyCalendarEvent event;
		String dateTime;
		String tmpStr;
		String datePart;
		int deletedFlag;
		long scheduleDeviceId;
		StdCalendar sCal;

		// Row fields are read under TrnPersonalSchedule's *_IDX keys: fk_mst_nittei goes to
		// MstNittei.getKaisaibiNaibu for the date part, eventid is the device calendar id, and
		// fk_trn_exhibitor and personal_schedule_id are the ids sent for the two types.
		schedules = TrnPersonalSchedule.getAll(db);

		// An empty table gives null, which buildJSONSendSync treats the same as an empty array.
		if (schedules == null || schedules.size() == 0) {
			return null;
		}

		try {
			ret = new JSONArray();
			// One StdCalendar is shared across all rows; sCal.get fills the per-row
			// MyCalendarEvent from the device calendar.
			sCal = new StdCalendar(activity);

			for (SparseArray<String> schedule : schedules) {
				// 削除フラグ
				try {
					// A row whose deleted flag is missing or non-numeric is skipped without being
					// deleted.
					deletedFlag = Integer.parseInt(schedule.get(TrnPersonalSchedule.DELETED_I_IDX));
				} catch (NumberFormatException e) {
					continue;
				}

				event = new MyCalendarEvent();

				try {
					// Any failure resolving the date part, such as a non-numeric foreign key,
					// skips the row.
					datePart = MstNittei.getKaisaibiNaibu(activity, Integer
							.parseInt(schedule.get(TrnPersonalSchedule.FK_MST_NITTEI_I_IDX)));
				} catch (Exception e) {
					continue;
				}

				// Only live rows are checked against the device calendar. Deleted rows keep the
				// empty MyCalendarEvent, so their location, notes and alert fields come from that
				// unfilled object.
				if (deletedFlag == SCHEDULE_NOT_DELETED) {
					try {
						// A live row needs a numeric device event id; otherwise it is skipped.
						scheduleDeviceId = Long.parseLong(schedule.get(TrnPersonalSchedule.EVENTID_S_IDX));
					} catch (NumberFormatException e) {
						continue;
					}

					// デバイスIDで登録したスケジュールが端末に残っているかチェック
					if (sCal.get(scheduleDeviceId, event) <= 0
							|| !eventExist(
								schedule.get(TrnPersonalSchedule.TITLE_S_IDX),
								datePart,
								schedule.get(TrnPersonalSchedule.START_TIME_S_IDX),
								event)) {
						// 端末に無い、または内容が一致しないスケジュールはDBから削除
						try {
							// Removing the row here means building the payload also trims the
							// table. The row is dropped from the payload whether or not the delete
							// succeeds.
							TrnPersonalSchedule.deleteRecord(db,
									Integer.parseInt(schedule.get(TrnPersonalSchedule.PK_TRN_PERSONAL_SCHEDULE_I_IDX)));
						} catch (Exception e) {
							continue;
						}
						continue;
					}
				}

				// Fresh per row so that fields from a skipped row never leak into the next entry.
				scheduleJSON = new JSONObject();

				tmpStr = schedule.get(TrnPersonalSchedule.PERSONAL_SCHEDULE_ID_S_IDX);

				// A non-empty personal_schedule_id marks a personally created schedule. Otherwise
				// the row is bookmark-based and its id is fk_trn_exhibitor. Each kind is sent only
				// when its own auto-sync flag is on.
				if (!StringUtils.isEmpty(tmpStr)) {
					// A personal row is skipped entirely when personal auto-sync is off, even if
					// bookmark sync is on, and vice versa for bookmark rows below.
					if (!isPersonalAuto) {
						continue;
					}

					// 個人作成のスケジュール
					scheduleJSON.put(NAME_TYPE, TYPE_PERSONAL);
					scheduleJSON.put(NAME_ID, tmpStr);
				} else {
					if (!isBookmarkAuto) {
						continue;
					}

					// ブックマークに基づいたスケジュール
					scheduleJSON.put(NAME_TYPE, TYPE_EXHIBITOR);
					scheduleJSON
							.put(NAME_ID,
									schedule.get(TrnPersonalSchedule.FK_TRN_EXHIBITOR_I_IDX));
				}

				scheduleJSON
						.put(NAME_TITLE, Common
								.unicodeEscape(schedule.get(TrnPersonalSchedule.TITLE_S_IDX)));
				// Location and notes come from the device calendar event, not the stored row;
				// title and times come from the row.
				scheduleJSON.put(NAME_LOCATION, Common
						.unicodeEscape(event.eventLocation_));

				// 開始時刻を送信用データ形式に変換
				dateTime = convScheduleTime(datePart, schedule.get(TrnPersonalSchedule.START_TIME_S_IDX));
				// convScheduleTime returns empty when date and time can't be combined, and such a
				// row is skipped; the same holds for the end time below.
				if (StringUtils.isEmpty(dateTime)) {
					continue;
				}
				scheduleJSON.put(NAME_START, Common.unicodeEscape(dateTime));

				// 終了時刻を送信用データ形式に変換
				dateTime = convScheduleTime(datePart, schedule.get(TrnPersonalSchedule.END_TIME_S_IDX));
				if (StringUtils.isEmpty(dateTime)) {
					continue;
				}
				scheduleJSON.put(NAME_END, Common.unicodeEscape(dateTime));

				// alert_ of 0 means no alerts, so both fields get SCHEDULE_NO_ALERT. Otherwise
				// each slot is checked on its own, and Integer.MAX_VALUE marks an empty slot.
				if (event.alert_ == 0) {
					scheduleJSON.put(NAME_ALERT, SCHEDULE_NO_ALERT);
					scheduleJSON.put(NAME_SECOND_ALERT, SCHEDULE_NO_ALERT);
				} else {
					// Example: alertTimes_[0] = 10 and 10 is in the alert-times resource gives
					// -600; a value not in the resource gives 1.
					scheduleJSON
							.put(NAME_ALERT,
									(event.alertTimes_[0] == Integer.MAX_VALUE) ? SCHEDULE_NO_ALERT
											: getSendAlertValue(activity,
											event.alertTimes_[0]));
					scheduleJSON
							.put(NAME_SECOND_ALERT,
									(event.alertTimes_[1] == Integer.MAX_VALUE) ? SCHEDULE_NO_ALERT
											: getSendAlertValue(activity,
											event.alertTimes_[1]));
				}

				scheduleJSON.put(NAME_NOTES, Common
						.unicodeEscape(event.description_));
				scheduleJSON.put(NAME_LAST_MODIFIED, Common
						.unicodeEscape(schedule.get(TrnPersonalSchedule.LAST_MODIFIED_S_IDX)));
				// Any non-zero flag is sent as 1. A flag of 2, for instance, is sent as 1 and is
				// never sent as-is.
				scheduleJSON.put(NAME_DELETED, (deletedFlag == SCHEDULE_NOT_DELETED) ? 0
						: SCHEDULE_DELETED);

				ret.put(scheduleJSON);
			}

			return ret;
		} catch (Exception e) {
			// Any exception, including a JSON failure or the uncaught cases above, discards all
			// rows built so far.
			return null;
		}
	}

	/**
	 * Parses a congestion reply. ref.intro, ref.initial_icon and venues are required, and venue
	 * fields are cast directly, so a field of another JSON type throws and the method returns
	 * null.
	 */
	public static CongestionDto getCongestionDto(String jsonString) {
		try {
			int i, length;
			JSONObject retJ, tmpJ, venueArray;
			JSONArray jArray;
			String initialIcon;
			String intro;
			SparseArrayCompat<CongestionArray> conArray;
			CongestionArray tmpCon;

			retJ = new JSONObject(jsonString);
			// get throws on a missing key, so a reply without ref or its two strings returns null
			// rather than reaching the empty-string defaults below.
			tmpJ = (JSONObject) retJ.get("ref");
			intro = (String) tmpJ.get("intro");
			initialIcon = (String) tmpJ.get("initial_icon");
			conArray = new SparseArrayCompat<CongestionArray>();

			// getJSONArray throws when venues is absent, which returns null for the whole reply;
			// an empty array gives a DTO with no venues.
			if ((jArray = retJ.getJSONArray("venues")) != null
					&& jArray.length() > 0) {

				length = jArray.length();

				for (i = 0; i < length; i++) {
					venueArray = jArray.getJSONObject(i);
					if (venueArray == null) {
						continue;
					}

					tmpCon = new CongestionArray();
					tmpCon.put(CongestionArray.STATUS_ICON_S,
							(String) venueArray.get("status_icon"));
					tmpCon.put(CongestionArray.UPDATED_AT_S,
							(String) venueArray.get("updated_at"));
					tmpCon.put(CongestionArray.MESSAGE_S,
							(String) venueArray.get("message"));
					tmpCon.put(CongestionArray.MESSAGE_UPDATED_AT_S,
							(String) venueArray.get("message_updated_at"));

					// Venues are keyed by their integer id. A repeated id replaces the earlier
					// venue, because SparseArrayCompat.put overwrites.
					conArray.put((Integer) venueArray.get("id"), tmpCon);
				}
			}

			// Null intro or icon values become empty strings in the DTO.
			return new CongestionDto(intro == null ? "" : intro,
					initialIcon == null ? "" : initialIcon, conArray);
		} catch (Exception s) {
			return null;
		}
	}

	/**
	 * Both flags default to false and are read only when web_result is 0 and a service object
	 * exists. A missing Doc or Enq entry leaves its flag false, while a present entry without
	 * accessable throws and returns null.
	 */
	public static DocAndEnqueteDto getDocAndEnqueteResult(String jsonString) {
		boolean docAccessable = false;
		boolean engAccessable = false;

		try {
			JSONObject jObject = new JSONObject(jsonString);

			int webResult = jObject.getInt(JSONUtils.NAME_WEB_RESULT);
			String wrItem = jObject.getString(JSONUtils.NAME_WEB_MESSAGE);

			if (webResult == TYPE_WEB_RESULT_OK) {
				if (jObject.has(JSONUtils.NAME_SERVICE)) {

					JSONObject obj = jObject
							.getJSONObject(JSONUtils.NAME_SERVICE);

					if (obj.has(JSONUtils.NAME_DOC)) {
						docAccessable = obj.getJSONObject(JSONUtils.NAME_DOC)
								.getBoolean(JSONUtils.NAME_ACCESSABLE);
					}

					if (obj.has(JSONUtils.NAME_ENG)) {
						engAccessable = obj.getJSONObject(JSONUtils.NAME_ENG)
								.getBoolean(JSONUtils.NAME_ACCESSABLE);
					}
				}
			}

			return new DocAndEnqueteDto(webResult, wrItem, docAccessable,
					engAccessable);
		} catch (Exception s) {
			return null;
		}
	}

	/**
	 * Banner request asking for the adv category in the current language.
	 */
	public static String buildPostBanners() {
		try {
			JSONObject jObject = new JSONObject();
			jObject.put(NAME_CATEGORY, NAME_CATEGORY_VALUE_ADV);
			jObject.put(NAME_SMART_LANGUAGE, ResourceConverter.getLanguageCode());
			return JSON_SMART_BANNERS + "=" + jObject.toString();
		} catch (JSONException s) {
			return null;
		}
	}

	/**
	 * Returns a DTO only when web_result is 0 and data is present; every other path, including
	 * parse errors, returns null.
	 */
	public static AdBannersDto getAdBannerseResult(String datas) {
		try {
			JSONObject retJSON = new JSONObject(datas);

			int result = retJSON.getInt(JSONUtils.NAME_WEB_RESULT);

			if (result == 0) {
				if (retJSON.has(JSONUtils.NAME_DATA)) {
					JSONObject objJSON = retJSON.getJSONObject(JSONUtils.NAME_DATA);

					// A missing full or edge section leaves an empty AdBannerAndConfig. A present
					// section that fails conversion gives null for that banner instead.
					AdBannerAndConfig fullBanner = new AdBannerAndConfig();
					if (objJSON.has(JSONUtils.NAME_FULL)) {
						fullBanner = convertAdBannerAndConfig(objJSON.getJSONObject(JSONUtils.NAME_FULL));
					}

					AdBannerAndConfig edgeBanner = new AdBannerAndConfig();
					if (objJSON.has(JSONUtils.NAME_EDGE)) {
						edgeBanner = convertAdBannerAndConfig(objJSON.getJSONObject(JSONUtils.NAME_EDGE));
					}

					return new AdBannersDto(result, fullBanner, edgeBanner);
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Converts one banner section. list is required and fills the banner list; conf_meta is
	 * optional, but when present both speed and last_modified must exist, or the section becomes
	 * null.
	 */
	private static AdBannersDto.AdBannerAndConfig convertAdBannerAndConfig(JSONObject object) {
		if (object == null) {
			return null;
		}

		AdBannerAndConfig ret = new AdBannerAndConfig();
		try {
			ret.setAdBannerList(convertAdBannerList(object.getJSONArray(JSONUtils.NAME_LIST)));

			if (object.has(JSONUtils.NAME_CONFIG_META)) {
				JSONObject obj = object.getJSONObject(JSONUtils.NAME_CONFIG_META);
				ret.setIntervalTime(obj.getInt(JSONUtils.NAME_SPEED));
				ret.setLastModified(obj.getString(JSONUtils.NAME_LAST_MODIFIED));
			}
		} catch (JSONException s) {
			return null;
		}

		return ret;
	}

	private static List<AdBanner> convertAdBannerList(JSONArray array) {
		// A null or empty list yields null, not an empty list, so callers must handle a null
		// banner list.
		if (array == null || array.length() <= 0) {
			return null;
		}

		try {
			List<AdBanner> ret = new ArrayList<AdBanner>();
			AdBanner banner;
			JSONObject obj;
			for (int i = 0; i < array.length(); i++) {
				obj = array.getJSONObject(i);
				if (obj == null) {
					continue;
				}

				// Only entries with activate == 1 are kept. Entries keep their array order; sort
				// is stored but not applied here.
				if (obj.getInt(JSONUtils.NAME_ACTIVATE) == 1) {
					banner = new AdBanner();
					banner.setId(obj.getInt(JSONUtils.NAME_ID));
					banner.setSort(obj.getInt(JSONUtils.NAME_SORT));
					banner.setImage(obj.getString(JSONUtils.NAME_IMAGE1));
					banner.setImageTabPortrail(obj.getString(JSONUtils.NAME_IMAGE2));
					banner.setImageTabLandscape(obj.getString(JSONUtils.NAME_IMAGE3));
					banner.setStartDate(obj.getString(JSONUtils.NAME_TERM_START));
					banner.setEndDate(obj.getString(JSONUtils.NAME_TERM_END));
					banner.setSchemeType(obj.getString(JSONUtils.NAME_SCHEME_TYPE));
					banner.setSchemeValue(obj.getString(JSONUtils.NAME_SCHEME_VALUE));
					banner.setModified(obj.getString(JSONUtils.NAME_MODIFIED));

					ret.add(banner);
				}
			}

			// Any missing field in any kept entry discards the whole list and returns null.
			return ret;
		} catch (Exception s) {
			return null;
		}
	}

	/**
	 * Converts an alert time in minutes to the value sent to the server: the negated offset in
	 * seconds when the time is one of the configured alert times, otherwise 1. Example: 30 in the
	 * array gives -1800.
	 */
	private static long getSendAlertValue(Context activity, int time) {
		int[] array;

		// The allowed times come from the int array resource, mapped through
		// ResourceConverter.convertId before lookup.
		array = activity.getResources().getIntArray(
				ResourceConverter.convertId(R.array.ja_alertTimes));

		for (int value : array) {
			if (value == time) {
				return -TimeUnit.MINUTES.toSeconds(time);
			}
		}

		return 1;
	}

	/**
	 * Checks that the device event still matches the stored row: the titles must be equal and the
	 * stored date and time, parsed together, must give the same instant as the event's start.
	 */
	private static boolean eventExist(String title, String datePart,
									  String timePart, MyCalendarEvent event) {
		Calendar cal;

		// Date and time are joined with one space, in the same layout convScheduleTime uses, so
		// both parse the same way.
		cal = Common.stringToCalendar(String.format("%s %s", datePart,
				timePart));

		return (title.equals(event.title_) && cal
				.compareTo(event.dtstart_) == 0);
	}

	/**
	 * Joins the date and time parts, parses them with Common.stringToCalendar and reformats to
	 * yyyy/MM/dd HH:mm. buildSendSchedule treats an empty result as an invalid row.
	 */
	private static String convScheduleTime(String datePart, String timePart) {
		Calendar cal;

		cal = Common.stringToCalendar(datePart + " " + timePart);
		return CalendarUtils.calendarToString(cal, "yyyy/MM/dd HH:mm");
	}
}
