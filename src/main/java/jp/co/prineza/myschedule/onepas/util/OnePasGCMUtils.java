/*
 * Registers and removes this device's push token with the event server and records the outcome in
 * the common database. setGCM builds the registration URL from resources. registerGCM then posts
 * the token on a background thread, but only when a user id is stored, and writes send_status 0 or
 * 1 through setTrnSendDeviceUrl. setNotRegisteredAppGCM reads that record and registers again only
 * when it is missing or marked failed. deleteAsync reads the record and the token, posts to a
 * derived push-delete URL on a background thread, and deletes the record without waiting for the
 * reply.
 */
package jp.co.prineza.myschedule.onepas.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;

import java.util.HashMap;
import java.util.Map;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.commondb.CommonDBHelper;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.commondb.TrnDeviceToken;
import jp.co.prineza.myschedule.commondb.TrnSendDeviceUrl;
import jp.co.prineza.myschedule.model.util.ContentRUtils;
import jp.co.prineza.myschedule.model.util.HttpUtils;
import jp.co.prineza.myschedule.model.util.JSONUtils;
import jp.co.prineza.myschedule.model.util.StringUtils;

/**
 * PUSH用のデバイスIDをサーバーに送るためのユーティリティクラス
 * サーバーとの通信は別スレッドで行い、結果は内部で処理を行います。
 * 処理が完了すればCommonDBの情報を更新して終了します。
 */
public class OnePasGCMUtils {
	
	private static final boolean IS_TEST = false;
	
	/**
	 * Compared with the status parsed from the server's JSON reply; any other value, including
	 * null, counts as failure.
	 */
	private static final String STATUS_SUCCESS = "success";
	
	/**
	 * CommonDBに保存されたデバイスIDをサーバーへ登録します。
	 * デバイスIDが保存されていない場合は何もしません。
	 * 
	 * @param context
	 */
	public static void setGCM(Context context) {
		// Does nothing when no token is stored.
		String deviceId = TrnDeviceToken.get(context);
		if (!StringUtils.isEmpty(deviceId)) {
			setGCM(context, deviceId);
		}
	}
	
	/**
	 * サーバーにデバイスIDの登録を別スレッドで行います。
	 * 送信処理後、送信結果をCommonDBへ保存します。
	 * 
	 * @param context
	 * @param deviceId GCMサーバーより取得されたデバイスID
	 */
	public static void setGCM(final Context context, String deviceId) {
		// The event code resource is substituted into the registration URL template; the code the
		// result is stored under comes from a separate resource via getGCMDbEventCode.
		String url = context.getString(R.string.co_deviceRegUrl,
				context.getString(R.string.co_eventCode));
		registerGCM(context, getGCMDbEventCode(context), deviceId, url);
	}
	
	/**
	 * GCMサーバー登録をCommonDBの情報を見、MICEnaviサーバーに未登録であれば、
	 * 再登録を行います。
	 * @param context
	 * @param deviceId GCMサーバーから取得されたデバイスID
	 */
	public static void setNotRegisteredAppGCM(Context context, String deviceId) {
		String key = getGCMDbEventCode(context);
		// Both a missing row and send_status "1" trigger a new registration; any other stored
		// status is left as it is.
		Map<String, String> trnSendDeviceUrl = TrnSendDeviceUrl.get(context, key);
		
		//送信が成功できていない場合だけ再コール
		if (!wasRegisterSuccess(trnSendDeviceUrl)) {
			setGCM(context, deviceId);
		}
	}
	
	/**
	 * デバイス削除を別スレッドで行います。
	 * @param context
	 */
	public static void deleteAsync(Context context) {
		CommonDBHelper helper = CommonDBHelper.getInstance(context);
		SQLiteDatabase db = null;
		try {
			// The database is closed in finally only if opening it succeeded; every exception is
			// swallowed, so the method never reports failure.
			db = helper.getWritableDB();
			//送信したテーブル情報のイベントコードを取得
			String eventCode = getGCMDbEventCode(context);
			//MICEnaviサーバー登録結果を取得
			Map<String, String> trnSendDeviceUrl = 
					TrnSendDeviceUrl.get(db, eventCode);
			// Without a stored send record there is nothing known to be registered, so neither the
			// server nor the table is touched.
			if (trnSendDeviceUrl == null || trnSendDeviceUrl.isEmpty()) {
				//MICEnaviサーバーへの登録を行うメソッドからエラー終了する場合、登録情報は存在しないはず
				//念のためここで削除しないように条件をかける
				return;
			}
			
			//GCMサーバー登録結果を取得
			String deviceId = TrnDeviceToken.get(db);
			if (StringUtils.isEmpty(deviceId)) {
				// 登録されていない、削除すべきでない
				return;
			}
			
			String url = context.getString(R.string.co_deviceRegUrl,
					context.getString(R.string.co_eventCode));
			// Turns the registration URL into the delete URL; if the result is null, no request is
			// sent, but the record is still deleted below.
			url = convertToGCMDeleteUrl(url);
			
			if (!StringUtils.isEmpty(url)) {
				final String regUrl = url;
				final String regDeviceId = deviceId;
				// MICE Naviサーバー側のデバイス情報を削除
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						//スレッド優先度を低くする
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						// userId is null, so the delete request carries only os and device_id, and
						// its boolean result is ignored.
						sendDeviceId(regDeviceId, regUrl, null);
					}
				});
				// The record is deleted right after the thread starts, without waiting for the
				// server reply, so a failed delete on the server is not retried from this table.
				thread.start();
			}
			//trnSendDeviceUrl内の登録情報を削除
			TrnSendDeviceUrl.delete(db, eventCode);
		} catch(Exception e) {
			// 失敗時は何もしない
		} finally {
			if (db != null) {
				helper.closeDB();
			}
		}
	}
	
	/**
	 * 本番・開発で設定されたGCMDBのイベントコードを返します。
	 * @param context
	 * @return
	 */
	private static String getGCMDbEventCode(Context context) {
		String eventCode = context.getString(R.string.op_pushGCMEventCode);
		return eventCode;
	}
	
	
	/**
	 * デバイスIDを指定したURLへ送信します。
	 * サーバーから返されたstatusの値が成功を示す場合はtrueを返します。
	 * @param deviceId
	 * @param url
	 * @param userId
	 * @return
	 */
	private static boolean sendDeviceId(String deviceId, String url, String userId) {
		// Builds the form parameters os, device_id and, only when non-empty, user_id; an empty
		// encoded string stops the call before any network request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("os", "android");
		params.put("device_id", deviceId);
		if (!StringUtils.isEmpty(userId)) {
			params.put("user_id", userId);
		}
		String postParameter = HttpUtils.getPostString(params);
		if (StringUtils.isEmpty(postParameter)) {
			return false;
		}
		// Every network or parsing exception maps to false, so callers see only success or
		// failure.
		try {
			String result = HttpUtils.getStringByPostMICEnavi(url, postParameter);
			if (StringUtils.isEmpty(result)) {
				return false;
			}
			String status = JSONUtils.getGCMRegisterStatus(result);
			return STATUS_SUCCESS.equals(status);
		} catch (Exception e) {
			return false;
		}
	}
	
	
	/**
	 * テスト用のレスポンスを固定URLから取得します。
	 * @param url
	 * @param paramString
	 * @return
	 */
	public static String testGetStringByPostMICEnavi(String url, String paramString)
		throws Exception {
		return HttpUtils.getStringByGet("http://203.0.113.10/push_reg_response.txt");
	}
	
	
	
	private static String convertToGCMDeleteUrl(String url) {
		Uri baseUri = Uri.parse(url);
		// ContentRUtils finds the "api" path segment and suburi derives a URI at that index, to
		// which push-delete is appended as a path segment; returns null when the segment is
		// missing or suburi gives null.
		int apiIndex = ContentRUtils.indexOfSegment(baseUri, "api");
		if (apiIndex != -1) {
			Uri urlUri = ContentRUtils.suburi(baseUri, apiIndex);
			if (urlUri != null) {
				Uri.Builder builder = urlUri.buildUpon();
				builder.appendPath("push-delete");
				return builder.build().toString();
			}
		}
		return null;
	}
	
	/**
	 * GCMの登録を行います。<br>
	 * 未だ未ログインの場合は行いません。
	 * GCMサーバーとの通信処理を別スレッドで行い、処理結果によりTrnSendDeviceUrlを呼び出す。
	 * @param context
	 * @param eventCode イベントコード
	 * @param deviceId デバイスID
	 * @param deviceRegistrationUrl GCMサーバーへ登録するためのURL
	 */
	private static void registerGCM(final Context context, final String eventCode,
			final String deviceId, final String deviceRegistrationUrl) {
		// While no user id is stored, registration is skipped and no send_status is written, so a
		// later setNotRegisteredAppGCM call will try again.
		String userId = SysLogin.getUserId(context);
		if (StringUtils.isEmpty(userId)) {
			//未ログインのため登録しない
			return;
		}
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				// The result row is written from the worker thread after the post finishes; a
				// network failure still writes send_status 1.
				boolean isSuccess = sendDeviceId(deviceId, deviceRegistrationUrl, userId);
				setTrnSendDeviceUrl(context, eventCode, isSuccess);
			}
		});
		thread.start();
	}
	
	
	
	/**
	 * CommonDBの情報を見て、GCMサーバー登録が成功しているかどうかを返します。
	 * @param trnSendDeviceUrl
	 * @return 指定したキーを持つデータが存在しない場合もfalse
	 */
	private static boolean wasRegisterSuccess(Map<String, String> trnSendDeviceUrl) {
		if (trnSendDeviceUrl == null || trnSendDeviceUrl.isEmpty()) {
			// データなし、まだ成功してない
			return false;
		}
		// Only the string "1" means failure: "0", any other value, or a missing send_status key in
		// a non-empty map counts as success. Example: {send_status=1} gives false, {send_status=0}
		// gives true.
		String errTempStr = trnSendDeviceUrl.get("send_status");
		// 1:送信失敗
		return !Integer.toString(1).equals(errTempStr);
	}
	
	/**
	 * Writes event_code, an empty url and send_status 0 for success or 1 for failure, which
	 * wasRegisterSuccess later reads back.
	 */
	private static void setTrnSendDeviceUrl(Context context, String eventCode, boolean isSuccess) {
		Map<String, String> value = new HashMap<String, String>();
		value.put("event_code", eventCode);
		value.put("url", "");
		// 0:送信成功 1:送信失敗
		value.put("send_status", Integer.toString(isSuccess ? 0 : 1));
		TrnSendDeviceUrl.set2(context, value);
	}
	
	
}
