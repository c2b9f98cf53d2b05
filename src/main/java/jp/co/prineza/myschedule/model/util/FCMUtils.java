/*
 * Keeps push-notification subscriptions for each event topic and for the app's own topic in step
 * with the device's FCM token, and retires rows registered the older GCM way. setOrUpdateAllFCM
 * first runs migrateToFCM synchronously, then asks Firebase for the token and hands it, or null on
 * failure, to execAllFCM. execAllFCM re-subscribes every topic when the token is new, or retries
 * only missing or failed ones when it is unchanged or unavailable. Each topic's state is a
 * send_device_url row keyed by event code: an empty url means FCM and a non-empty url means GCM,
 * and send_status is 0 after a successful subscribe or 1 after a failed one.
 */
package jp.co.prineza.myschedule.model.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.commondb.CommonDBHelper;
import jp.co.prineza.myschedule.commondb.TrnDeviceToken;
import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.commondb.TrnSendDeviceUrl;
import jp.co.prineza.myschedule.model.R;
import jp.co.prineza.myschedule.onepas.util.OnePasGCMUtils;
import jp.co.prineza.myschedule.service.FCMRegisterWorker;

/**
 * FCM関連 ユーティリティ
 * FCM = Firebase Cloud Messaging
 */
public class FCMUtils {

	// 通知チャネルIDWhatsNewアラーム
	public static final String CHANNEL_ID_WHATSNEW_ALARM = "WhatsNewAlarm";

	// 通知は未登録
	private static final int SEND_DEVICE_NO_RECORD          = 1;
	// 通知はFCM登録
	private static final int SEND_DEVICE_FCM                = 2;
	// 通知はGCM登録
	private static final int SEND_DEVICE_GCM                = 3;
	// 通知有無チェックエラー
	private static final int SEND_DEVICE_ERROR              = -1;
	// ステータス 成功
	private static final String STATUS_SUCCESS			    = "success";

	// TODO TEST
    private static final boolean IS_TEST = false;
	/**
	 * IS_TEST_REG only adds a debug log in migrateToFCM; with IS_TEST false, every test branch is
	 * skipped and real Firebase and HTTP calls run.
	 */
	private static final boolean IS_TEST_REG = IS_TEST && true;

	/**
	 * デバイス登録作業 開始
     * @param context コンテキスト
     * @param registrationType FCMレジストレーションタイプ
     */
	public static void startRegistration(Context context, int registrationType) {
		// 作業登録
		Data.Builder dataBuilder = new Data.Builder();
		// FCMRegisterWorker gets the type only through this input-data key.
		dataBuilder.putInt("registrationType", registrationType);
		OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(FCMRegisterWorker.class);
		requestBuilder.setInputData(dataBuilder.build());
		WorkRequest request = requestBuilder.build();
		// enqueue returns at once and the work runs later under WorkManager. Plain enqueue is used
		// rather than unique work, so each call adds a separate request.
		WorkManager.getInstance(context).enqueue(request);
	}

	/**
	 * すべてのFCM登録・再登録など
     * @param context コンテキスト
     */
	public static void setOrUpdateAllFCM(final Context context) {
		// 一番最初にGCMで保存されたデバイス情報をFCM移行したいので部分で実行
		migrateToFCM(context);
		
		// FCMトークン取得更新
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					// migrateToFCM has already finished when this callback runs, so GCM rows it
					// deleted are gone before execAllFCM classifies records. Because migrateToFCM
					// posts over HTTP on the calling thread, setOrUpdateAllFCM must not be called
					// on the main thread.
					@Override
					public void onComplete(@NonNull Task<String> task) {
						// A failed token fetch still reaches execAllFCM, with null, so failed
						// subscriptions are retried even without a token.
						if (!task.isSuccessful()) {
                            execAllFCM(context, null);
                            return;
                        }
						// FCM トークン更新
						execAllFCM(context, task.getResult());
					}
				});
	}
	/**
	 * Chooses work by comparing the stored and fetched tokens. For example, stored "A" and fetched
	 * "B" saves "B" and re-subscribes everything, while stored "A" with fetched "A" or null only
	 * retries rows that are missing or whose last subscribe failed.
	 */
	private static void execAllFCM(Context context, String pRecentPushToken) {
		String oldRegId = TrnDeviceToken.get(context);
		// 以前のRegIdが取得できない場合該当イベントの設定で新しいRegId使って再登録
		if (StringUtils.isEmpty(oldRegId)) {
			// With no stored token and no fetched token, nothing is written or subscribed.
			if (!StringUtils.isEmpty(pRecentPushToken)) {
				// 最新の RegIdを保存
				TrnDeviceToken.set(context, pRecentPushToken);
				// すべてイベントsend_device_urlレコードのステータス更新
				setAllEventFCM(context);
				// アプリのsend_device_urlレコードのステータス更新
				setAppFCM(context);
				
				// ONEパス動作の場合
				if(MySociety.isOnepas()) {
					// アプリに登録された既存のRegIdのRegIdを新しいRegIdに更新
					OnePasGCMUtils.setGCM(context, pRecentPushToken);
				}
			}
		} else {
			// The new token is saved before the set calls, so anything later reading
			// TrnDeviceToken sees it.
			if (!StringUtils.isEmpty(pRecentPushToken)) {
				// 取得したRegIdが古いRegIdと違っている場合
				if (!pRecentPushToken.equals(oldRegId)) {
					// 最新の RegIdを保存
					TrnDeviceToken.set(context, pRecentPushToken);
					// すべてイベントを作成しているsend_device_urlレコードのステータス更新
					setAllEventFCM(context);
					//アプリ自体のsend_device_urlレコードのステータス更新
					setAppFCM(context);
					
					// ONEパス動作の場合
					if (MySociety.isOnepas()) {
						// アプリに登録された既存のRegIdのRegIdを新しいRegIdに更新
						OnePasGCMUtils.setGCM(context, pRecentPushToken);
					}
				}
				// 同じ場合
				else {
					// すべてのイベントsend_device_urlレコードのステータスを未配信に変更
					setNotSubscribe(context);
					//アプリ自体のsend_device_urlレコードのステータス更新
					setNotSubscribeAppFCM(context);
					
					// ONEパス動作の場合
					if (MySociety.isOnepas()) {
						// 登録済みのアプリからGCM受信対象外設定さらればsend_device_url削除
						OnePasGCMUtils.setNotRegisteredAppGCM(context, oldRegId);
					}
				}
			}
			// FCM RegIdが取得できない場合
			else {
				// すべてのイベントsend_device_urlレコードのステータスを未配信に変更
				setNotSubscribe(context);
				// アプリのsend_device_urlレコードのステータスを未配信に変更
				setNotSubscribeAppFCM(context);
				
				// ONEパス動作の場合
				if (MySociety.isOnepas()) {
					// 登録済みのアプリからGCM受信対象外設定さらればsend_device_url削除
					OnePasGCMUtils.setNotRegisteredAppGCM(context, oldRegId);
				}
			}
		}
	}
	
	/**
	 * アプリ自体を削除 FCMなどステータス状態のレコードも関連TopicCodeを購読停止してからテーブルレコードを削除
     * @param context コンテキスト
     */
	public static void deleteApp(Context context) {
		// Reuses delete's unsubscribe-then-remove path by wrapping the app's own topic in a
		// one-element set.
		String fcmTopicCode = getFCMTopicCode(context);
		Set<String> fcmCodeSet = new HashSet<>();
		fcmCodeSet.add(fcmTopicCode);
		
		delete(context, fcmCodeSet);
	}

	/**
	 * 通知チャネル初期設定
     * @param context コンテキスト
     */
	public static void createNotificationChannel(Context context) {
	    // A null context returns without creating the channel, so callers need no check of their
	    // own.
	    if(context == null) {
	        return;
        }
        // Android8.0以上の場合
        // WhatsNewアラーム
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        // Calling createNotificationChannel with an ID that already exists changes only its
	        // name and description, so later changes to importance, vibration or lights here do
	        // not reach devices that already have the channel.
	        int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel
                    = new NotificationChannel(
                            CHANNEL_ID_WHATSNEW_ALARM,
                            context.getText(R.string.co_whatsNewAlarm),
                            importance);
            // デフォルトバイブレーション有効
            channel.enableVibration(true);
            // ライト無効
            channel.enableLights(false);
            // 登録
            NotificationManager notificationManager
                    = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

	/**
	 * 渡されたTopicCodeに関連するFCM情報を削除
     * @param context コンテキスト
     * @param topicCodeSet topicCode集合
     */
	public static void delete(Context context, Set<String> topicCodeSet) {
		// A null or empty set returns before any database is opened.
		if(topicCodeSet == null || topicCodeSet.isEmpty()) {
			return;
		}
		
		SQLiteDatabase db = null;
		CommonDBHelper commonHelper = CommonDBHelper.getInstance(context);
		try {
			db = commonHelper.getWritableDB();
			
			for(String topicCode : topicCodeSet) {
				// Reads through the already-open db instead of the context overload, so the loop
				// uses one connection.
				Map<String, String> urlRecord = TrnSendDeviceUrl.get(db, topicCode);
				
				// 何も情報が格納されていない場合、なにもせずつぎのイベントへ
				if(urlRecord == null || urlRecord.isEmpty()) {
					continue;
				}
				
				// A non-empty record can only be FCM or GCM here. The FCM unsubscribe runs without
				// waiting for its result, and the GCM release runs on its own thread, so the row
				// below is deleted whether or not either succeeds.
				int check = checkFCMRecord(urlRecord);
				
				switch (check) {
				case SEND_DEVICE_FCM :
					// FCM購読停止
					FirebaseMessaging.getInstance().unsubscribeFromTopic(topicCode);
					break;
				case SEND_DEVICE_GCM :
					String url = urlRecord.get("url");
					// GCMデバイス解除
					deleteGCM(context, url);
					break;
				default :
				}
				// evnt（topicCode）に対応する通知方式の設定を削除
				TrnSendDeviceUrl.delete(db, topicCode);
			}
		}catch (SQLiteException ignored) {
		}finally {			
			// closeDB runs only if getWritableDB returned. An SQLiteException is swallowed, so
			// topics after the failing one stay unprocessed.
			if(db!= null){
				commonHelper.closeDB();
			}
		}
	}
	/**
	 * Builds the app-level topic as an optional ONE-pass prefix resource followed by the
	 * event-code resource. For example, prefix "P" and code "E" give "PE", or just "E" when not
	 * ONE-pass.
	 */
	public static String getFCMTopicCode(Context context) {
        String fcmTopicCode = "";
        // ONEパス動作の場合
        if (MySociety.isOnepas()) {
            // アプリ登録通知TopicCodeのプレフィックスを設定
            fcmTopicCode += context.getString(R.string.op_pushPreFCMCode);
        }
        fcmTopicCode += context.getString(R.string.co_eventCode);
        return fcmTopicCode;
    }
	
	/**
	 * Returns early when there is no stored GCM id or the URL has no recognisable path. The POST
	 * runs on a new background-priority thread, and its result is discarded.
	 */
	private static void deleteGCM(Context context, String url) {
		// 端末のRegIdがない場合は、サーバー配信が発生しないため解除は不要
 		final String oldGCMRegId = PreferencesUtils.getGcmRegistrationId(context);
		if(StringUtils.isEmpty(oldGCMRegId)) {
			return;
		}

		final String deleteUrl = convertToGCMDeleteUrl(url);
		if(StringUtils.isEmpty(deleteUrl)) {
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				// デバイス解除依頼
				sendDeviceId(oldGCMRegId, deleteUrl);
			}
		}).start();
	}
	/**
	 * Posts os=android and device_id=regId as a form body. Returns true only when the response's
	 * status field is exactly "success"; a null response or socket timeout gives false.
	 */
	private static boolean sendDeviceId(String regId, String url) {
		if(IS_TEST) {
			return testSendDeviceId(regId, url);
		}


		Map<String, String> postMap = new HashMap<>();
		postMap.put("os", "android");
		postMap.put("device_id", regId);
		
		String postString = HttpUtils.getPostString(postMap);
		
		String result = null;
		try {
			result = HttpUtils.getStringUsingPost(url, postString);
			if(result == null){
				return false;
			}
		} catch (SocketTimeoutException ignored) {
			return false;
		}
		
		String status = JSONUtils.getGCMRegisterStatus(result);
		boolean success = STATUS_SUCCESS.equals(status);
		
		return success;
	}
	/**
	 * Only a send_status of "1" counts as failure. "0", null, or any other value counts as
	 * success, so a row with no status is not retried.
	 */
	private static boolean wasFCMRegisterSuccess(Map<String, String> urlRecord) {
		if(urlRecord == null || urlRecord.isEmpty()) {
			return false;
		}
		
		String status = urlRecord.get("send_status");
		boolean success = !(Integer.toString(1).equals(status));
		return success;
	}
	
	/**
	 * An empty code gives ERROR without a database read.
	 */
	private static int checkSendDeviceUrl(Context context, String eventCode) {
    	if(StringUtils.isEmpty(eventCode)) {
			return SEND_DEVICE_ERROR;
		}

         Map<String, String> urlRecord = TrnSendDeviceUrl.get(context, eventCode);
         return checkFCMRecord(urlRecord);
    }
    private static int checkFCMRecord(Map<String, String> urlRecord) {
    	if(urlRecord == null) {
			return SEND_DEVICE_ERROR;
		}
		if(urlRecord.isEmpty()) {
			return SEND_DEVICE_NO_RECORD;
		}
		String url = urlRecord.get("url");
		if(StringUtils.isEmpty(url)) {
			return SEND_DEVICE_FCM;
		}
         return SEND_DEVICE_GCM;
    }
	
	/**
	 * Derives the GCM release URL from a stored registration URL. If an "index" segment exists,
	 * the path is cut by suburi at the position before it and api/push-delete is appended.
	 * Otherwise, if an "api" segment exists, the path is cut at it and push-delete is appended.
	 * With neither, it returns null and callers skip the row.
	 */
	private static String convertToGCMDeleteUrl(String url) {
		Uri sourceUri = Uri.parse(url);
		
		int index = ContentRUtils.indexOfSegment(sourceUri, "index");
		if(index != -1) {
			// index.phpの手前まで抜き出し
			Uri suburi = ContentRUtils.suburi(sourceUri, index-1);
			if(suburi != null) {
				// index.phpをデバイス解除urlに置き換え
				Uri.Builder builder = suburi.buildUpon();
				builder.appendPath("api");
				builder.appendPath("push-delete");
				
				return builder.build().toString();
			}
		} else {
			int apiIndex = ContentRUtils.indexOfSegment(sourceUri, "api");
			if(apiIndex != -1) {
				// apiまで抜き出し
				Uri suburi = ContentRUtils.suburi(sourceUri, apiIndex);
				if(suburi != null) {
					// デバイス解除urlを付加
					Uri.Builder builder = suburi.buildUpon();
					builder.appendPath("push-delete");
					
					return builder.build().toString();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * すべてのイベントsend_deivce_urlレコードステータスを未配信に変更
     * @param context コンテキスト
     */
	private static void setNotSubscribe(Context context) {
		// Retry pass for an unchanged or missing token. For each event, an empty record gets a
		// fresh FCM row, an FCM row is re-subscribed only when its last subscribe failed, and GCM
		// rows are left as they are.
		Set<String> eventCodeSet = TrnEvent.getEventCodeSet(context);
		if(eventCodeSet != null) {
			for(String eventCode : eventCodeSet){
				Map<String, String> map = TrnSendDeviceUrl.get(context, eventCode);
				
				if(map != null) {
					int check = checkFCMRecord(map);
					
					switch (check) {
					// 変更対象がなければ、なにもせずつぎのﾚｺｰﾄﾞへ
					case SEND_DEVICE_ERROR :
						break;
					case SEND_DEVICE_NO_RECORD :
						setFCM(context, eventCode);
						break;
					case SEND_DEVICE_FCM :
						// 配信対象が前回登録成功していなければFCM設定
						if(!wasFCMRegisterSuccess(map)) {
							setFCM(context, eventCode);
						}
						break;
					default :
						// GCMは変更しない
					}
				}
			}
		}
	}
	/**
	 * Used when the token changed, so an existing FCM row is re-subscribed even if its last
	 * subscribe succeeded. GCM and error cases are left untouched.
	 */
	private static void setAppFCM(Context context) {
		String fcmTopicCode = getFCMTopicCode(context);
		
		int check = checkSendDeviceUrl(context, fcmTopicCode);
		
		switch (check) {
		// 変更対象がなければ、なにもせずつぎのﾚｺｰﾄﾞへ
		case SEND_DEVICE_ERROR:
			break;
		case SEND_DEVICE_NO_RECORD :
			setFCM(context, fcmTopicCode);
			break;
		case SEND_DEVICE_FCM :
			setFCM(context, fcmTopicCode);
			break;
		default :
			// GCMは変更しない
		}
	}
	/**
	 * App-topic twin of setNotSubscribe: a missing record is created, and an FCM row is redone
	 * only when send_status is "1".
	 */
	private static void setNotSubscribeAppFCM(Context context) {
		String topicCode = getFCMTopicCode(context);

		Map<String, String> map = TrnSendDeviceUrl.get(context, topicCode);
		
		if(map != null) {
			// GCMレコードが存在しなければFCM登録
			int check = checkFCMRecord(map);
			switch (check) {
			// 変更対象がなければ、なにもせずつぎのﾚｺｰﾄﾞへ
			case SEND_DEVICE_ERROR:
				break;
			case SEND_DEVICE_NO_RECORD :
				setFCM(context, topicCode);
				break;
			case SEND_DEVICE_FCM :
				// 配信対象が前回登録成功していなければFCM設定
				if(!wasFCMRegisterSuccess(map)) {
					setFCM(context, topicCode);
				}
				break;
			case SEND_DEVICE_GCM :
				// GCMは変更しない
			default :
				break;
			}
		}
	}
	/**
	 * Used when the token changed, so every event's FCM or missing row is rewritten and
	 * re-subscribed. Nothing follows the switch, so its continue and break act the same.
	 */
	private static void setAllEventFCM(Context context) {
		Set<String> eventCodeSet = TrnEvent.getEventCodeSet(context);
		if(eventCodeSet != null) {
			for(String eventCode : eventCodeSet){
				int check = checkSendDeviceUrl(context, eventCode);
				
				switch (check) {
				// 変更対象がなければ、なにもせずつぎのﾚｺｰﾄﾞへ
				case SEND_DEVICE_ERROR :
					continue;
				case SEND_DEVICE_NO_RECORD :
					setFCM(context, eventCode);
					break;
				case SEND_DEVICE_FCM :
					setFCM(context, eventCode);
					break;
				// GCMは変更しない
				case SEND_DEVICE_GCM :
					continue;
				default :
					continue;
				}
			}
		}
	}
	
	/**
	 * The row is written with status 0 before subscribing, so it reads as successful until the
	 * asynchronous callback stores 1 on failure.
	 */
	private static void setFCM(Context context, String eventCode) {
		if(IS_TEST) {
			testSetFCM(context, eventCode);
			return;
		}

		setTrnSendDeviceUrlFCM(context, eventCode);
		subscribe(context, eventCode);
	}
	/**
	 * A blank url is what checkFCMRecord reads as FCM, and status 0 matches what a successful
	 * subscribe later writes.
	 */
	private static void setTrnSendDeviceUrlFCM(Context context, String topicCode) {
		Map<String, String> trnSendDeviceUrlFCM = new HashMap<>();
		trnSendDeviceUrlFCM.put("event_code", topicCode);
		// url で判定するのでから文字設定
		trnSendDeviceUrlFCM.put("url", "");
		trnSendDeviceUrlFCM.put("send_status", Integer.toString(0));

		TrnSendDeviceUrl.set2(context, trnSendDeviceUrlFCM);
	}

	/**
	 * FCM購読
	 *
	 * @param context    コンテキスト
	 * @param topicCode TopicCode
	 */
	private static void subscribe(final Context context, final String topicCode) {

		// An empty topic skips subscribing, but setFCM has already written its row with status 0.
		if (!StringUtils.isEmpty(topicCode)) {
			// FCM購読、登録
			FirebaseMessaging.getInstance().subscribeToTopic(topicCode)
					.addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							int sendStatus;
							if (task.isSuccessful()) {
								// FCM登録が成功したらステータスを成功に変更
								sendStatus = 0;
							} else {
								// 未登録
								sendStatus = 1;

							}
							// Runs asynchronously after setFCM has returned. It stores 0 or 1,
							// which wasFCMRegisterSuccess later reads to decide retries.
							TrnSendDeviceUrl.updateStatus(context, topicCode, sendStatus);
						}
					});
		}
	}
	/**
	 * Releases legacy GCM registrations. With no GCM rows, the stored GCM id is removed. Otherwise
	 * it needs an id from preferences, falling back to TrnDeviceToken and saving it back to
	 * preferences. Each row with an event code and a convertible URL is posted synchronously and
	 * deleted only on success, so failed rows are retried on the next call.
	 */
	private static void migrateToFCM(Context context) {
		SQLiteDatabase db = null;
		CommonDBHelper helper = CommonDBHelper.getInstance(context);
		try{
			db = helper.getWritableDB();
			List<Map<String, String>> gcmAllList = TrnSendDeviceUrl.getGCMRegAll(db);
			if(gcmAllList == null || gcmAllList.isEmpty()) {
				// GCM登録IDを削除
				PreferencesUtils.removeGcmRegistrationId(context);
				return;
			}

			// push可否判定用登録ID
			String registrationId = PreferencesUtils.getGcmRegistrationId(context);
			if (StringUtils.isEmpty(registrationId)) {
				// TRN_DEVICE_TOKENから登録IDを取得
				registrationId = TrnDeviceToken.get(db);

				// TRN_DEVICE_TOKENからも空の場合は、なにもしない
				if(StringUtils.isEmpty(registrationId)){
					return;
				}

                // SharedPreferencesに登録IDを記録
                PreferencesUtils.setGcmRegistrationId(context, registrationId);
				if(IS_TEST_REG) {
					Log.d("fcm", String.format("FCMUtils.migrateToFCM() execGCMRegister() GCM RegId: %s", registrationId));
				}
			}

			// GCM受信デバイス解除
			for(Map<String, String> recordMap : gcmAllList) {
				String eventCode = recordMap.get("event_code");
				if(StringUtils.isEmpty(eventCode)) {
					continue;
				}
				String gcmUrl = recordMap.get("url");
				String gcmDeleteUrl = convertToGCMDeleteUrl(gcmUrl);
				if(StringUtils.isEmpty(gcmDeleteUrl)) {
					continue;
				}

				boolean success = sendDeviceId(registrationId, gcmDeleteUrl);

				// 成功の場合
				if(success) {
					// 該当eventのレコードを削除
					TrnSendDeviceUrl.delete(db, eventCode);
				}
			}
		}catch (SQLiteException ignored) {
		} finally {			
			if(db!= null){
				helper.closeDB();
			}
		}
	}

	/**
	 * Test counterpart of setFCM: writes the same row, then marks it subscribed without calling
	 * Firebase.
	 */
	private static void testSetFCM(Context context, String eventCode) {
		Log.d("pushTest", "testSetFCM() eventCode: " + eventCode);
		setTrnSendDeviceUrlFCM(context, eventCode);
		testSubscribe(context, eventCode);
	}
	/**
	 * Always stores status 0, as a successful subscribe would.
	 */
	private static void testSubscribe(Context context, String eventCode) {
		Log.d("pushTest", "test Subscribe() eventCode: " + eventCode);

		TrnSendDeviceUrl.updateStatus(context, eventCode, 0);
	}
	private static void testUnSubscribe(String eventCode) {
		Log.d("pushTest", "test UnSubscribe() eventCode: " + eventCode);
	}

	/**
	 * Test counterpart of sendDeviceId: logs its inputs, parses a fixed response instead of
	 * posting, and waits briefly before returning.
	 */
	private static boolean testSendDeviceId(String regId, String url) {
		Log.d("pushTest", "testSendDeviceId() regId: " + regId);
		Log.d("pushTest", "testSendDeviceId() url: " + url);

		String status;
		if(url.contains("master9")) {
			status = JSONUtils.getGCMRegisterStatus("{\"status\":\"success\",\"msg\":\"device_id_is_registered\",\"data\":\"\"}");
		} else {
			status = JSONUtils.getGCMRegisterStatus("{\"status\":\"success\",\"msg\":\"device_id_is_registered\",\"data\":\"\"}");
		}
		
		// A 50 ms sleep delays the return before the parsed status is checked.
		final int TEST_SOCKET_TIMEOUT = 50;

		try {
			Thread.sleep(TEST_SOCKET_TIMEOUT);
		} catch (InterruptedException ignored) {
		}
		
		boolean success = STATUS_SUCCESS.equals(status);
		return success;
	}
}
