/*
 * Sends a download log record for a session or a program to the server without waiting for the
 * result. sendSession and sendEndai check isLogEvent first, then send reads the stored user id and
 * login id and starts a background thread that builds the JSON body and posts it. The two entry
 * points differ only in which of session_code and program_id is filled; the other is sent as an
 * empty string.
 */
package jp.co.prineza.myschedule.model.util;

import android.content.Context;
import android.os.Process;

import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.dbaccess.TrnSession;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.namecard.NameCardStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class TextDownloadLogSender {
	
	private static final String ENDPOINT_URL = "write_material_dl_log";

	/**
	 * Logging is on only when EventUtils reports the flag and NameCardStatus.getStatus with 3 does
	 * not return 1.
	 */
	public static boolean isLogEvent(Context context) {
		return EventUtils.isTextDownloadLog(context)
				&& NameCardStatus.getStatus(context, 3) != 1;
	}
	
	public static void sendSession(Context context, int sessionIdx) {
		if (!isLogEvent(context)) {
			return;
		}
		final String sessionCode = TrnSession.getSessionNo(context, sessionIdx);
		// An index with no session number is dropped without starting a thread.
		if (sessionCode != null) {
			send(context, sessionCode, "");
		}
	}
	
	public static void sendEndai(Context context, int endaiId) {
		if (!isLogEvent(context)) {
			return;
		}
		send(context, "", Integer.toString(endaiId));
	}
	
	private static void send(Context context, String session, String endaiId) {
		final String userId = SysLogin.getUserId(context);
		final String authId = SysSettei.getICTextDlLoginId(context);
		// Both ids must be present; otherwise nothing is sent and no thread is created.
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(authId)) {
			return;
		}
		// The endpoint name is appended directly after whatever getPostUrl returns, with no
		// separator added.
		final String url = SysSettei.getPostUrl(context) + ENDPOINT_URL;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each call runs on its own thread; any exception while building or posting is
				// caught and discarded, so the caller never learns the outcome.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				try {
					final String post = buildJSON(userId, authId, session,
							endaiId);
					HttpUtils.getStringUsingPost(url, post);
				} catch (Exception ex) {
				}
			}
		}).start();
	}
	
	private static String buildJSON(String userId, String authId,
			String sessionCode, String endaiId) {
		try {
			JSONObject bodyData = buildBodyJSON(userId, authId, sessionCode,
					endaiId);
			// The body is one form-style field whose value is the JSON text.
			return "JSON_smart_write_material_dl_log=" + bodyData.toString();
		} catch (JSONException ex) {
			return null;
		}
	}
	
	private static JSONObject buildBodyJSON(String userId, String authId,
			String sessionCode, String endaiId) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		// The ids go through Common.unicodeEscape before storing; the language code is stored as
		// returned.
		jsonObj.put("smart_uid", Common.unicodeEscape(userId));
		jsonObj.put("auth_id", Common.unicodeEscape(authId));
		jsonObj.put("session_code", Common.unicodeEscape(sessionCode));
		jsonObj.put("program_id", Common.unicodeEscape(endaiId));
		jsonObj.put("smart_language", ResourceConverter.getLanguageCode());
		return jsonObj;
	}

}
