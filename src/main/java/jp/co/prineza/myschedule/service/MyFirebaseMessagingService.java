/*
 * Handles Firebase Cloud Messaging callbacks. When the token changes, onNewToken refreshes all FCM
 * registrations, but only after initial setup has finished and a user ID is stored.
 * onMessageReceived cuts the sender path down to a topic code and drops messages that do not fit
 * the build variant's rules on topics and event codes. It then hands the text, news ID, event
 * code, message type and page ID to sendMessage. sendMessage picks a screen mode for the branch
 * activity, wraps it in a back-stack pending intent and posts a notification tagged by event code
 * and keyed by news ID.
 */
package jp.co.prineza.myschedule.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.co.prineza.micenavi.R;
import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.commondb.SysLogin;
import jp.co.prineza.myschedule.commondb.TrnEvent;
import jp.co.prineza.myschedule.dbaccess.SysSettei;
import jp.co.prineza.myschedule.model.Common;
import jp.co.prineza.myschedule.model.NotificationBranchActivity;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.FCMUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.onepas.OnePasNotificationBranchActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /** News ID */
    public static String INTENT_NEWS_ID = "news_id";

    /**
     * Onepas msgType values: "private" gives mode 7, while "public" or any other non-empty value
     * gives mode 8 or 6 depending on pageId.
     */
    private static final String MSGTYPE_PRIVATE = "private";
    private static final String MSGTYPE_PUBLIC = "public";

    /** Intent por News ID - 無効値 */
    private int NO_EVENT_ID = Integer.MAX_VALUE;
    /**
     * When a container-event message has no news ID, this replaces NO_EVENT_ID as the notification
     * ID, so mode-4 and mode-2 notifications under the same tag get distinct IDs.
     */
    private int NO_CO_ID = Integer.MAX_VALUE - 1;

    /**
     * There are two scenarios when onNewToken is called:
     * 1) When a new token is generated on initial app startup
     * 2) Whenever an existing token is changed
     * Under #2, there are three scenarios when the existing token is changed:
     * A) App is restored to a new device
     * B) User uninstalls/reinstalls the app
     * C) User clears app data
     */
    @Override
    public void onNewToken(@NonNull String token) {
        try {
            // If the initial-file copy returns true, or throws, the method stops here and no
            // registration is refreshed.
            if (EventUtils.copyInitialFiles(this)) {
                // 初回起動
                return;
            }
        } catch (Exception e) {
            return;
        }

        // With an empty user ID nothing is registered.
        if (!StringUtils.isEmpty(SysLogin.getUserId(MyFirebaseMessagingService.this))) {
            // WebID 認証済みの場合
            FCMUtils.setOrUpdateAllFCM(getApplicationContext());
        }
    }

    /**
     * 通知を受け取るメソッド.
     *
     * @param message 通知データ
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // nullチェック
        if (message == null) {
            // データがない場合は分岐できないので何もしない
            return;
        }

        Context context = getApplicationContext();

        // A null sender becomes "" so the equals checks below cannot fail on null. Token-service
        // senders containing "google.com/iid" are dropped.
        String topicCode = message.getFrom();
        if (topicCode == null) {
            topicCode = "";
        } else if (topicCode.contains("google.com/iid")) {
            // onNewToken でハンドリングするので無視
            return;
        }

        // Firebase メッセージ仕様が変更となり、トピックはフルパスで送られてくるようになった。
        int index = topicCode.lastIndexOf("/");
        // For example, "/topics/ABC" has its last slash at index 7 and becomes "ABC". A sender
        // with no slash, or one ending in a slash, stays unchanged. index is reused in the Onepas
        // topic check.
        if (index == -1 || index >= (topicCode.length() - 1)) {
            // index is not include or lastIndex
        } else {
            // 末尾のトピックコードを切り出す。
            topicCode = topicCode.substring(index + 1);
        }

        // In Onepas, messages addressed to the container event's own topic are ignored.
        if (MySociety.isOnepas() && EventUtils.getContainerEventCode(context).equals(topicCode)) {
            return;
        }

        // クリックした通知の種類に応じて表示する画面を分岐。
        Map<String, String> data = message.getData();
        // A message without a data payload posts nothing.
        if (data != null && data.size() > 0) {
            String notificationText = data.get("message");
            String pageId = data.get("pageId");
            if (notificationText == null) {
                notificationText = "";
            }

            int newsId = NO_EVENT_ID;
            // The numeric news ID comes from "page_id", a different key from the "pageId" used by
            // Onepas. An empty or non-numeric value leaves the NO_EVENT_ID sentinel.
            String strNewsId = data.get("page_id");
            try {
                if (!StringUtils.isEmpty(strNewsId)) {
                    newsId = Integer.parseInt(strNewsId);
                }
            } catch (NumberFormatException exc) {
                newsId = NO_EVENT_ID;
            }

            String eventCode = data.get("event_code");
            if (eventCode == null) {
                eventCode = "";
            }

            // onepas のみ
            String msgType = data.get("msgType");
            if (msgType == null) {
                msgType = "";
            }

            if (MySociety.isOnepas()) {
                // 登録済みトピック以外から送られてきたトピック指定の通知は無視する
                if (!FCMUtils.getFCMTopicCode(context).equals(topicCode)
                        && !TrnEvent.containsEventCode(context, topicCode) && index != -1) {
                    return;
                }
                // Only messages whose event code is stored, or equals the container event code, go
                // on to be shown.
                if (TrnEvent.containsEventCode(context, eventCode)
                        || EventUtils.getContainerEventCode(context).equals(eventCode)) {
                } else {
                    return;
                }
            } else {
                // Outside Onepas the same event-code filter applies. In addition, a stored event
                // is dropped when showStartupWebidAuth is true for its database path in the
                // current language.
                if (TrnEvent.containsEventCode(context, eventCode)
                        || EventUtils.getContainerEventCode(context).equals(eventCode)) {
                    if (TrnEvent.containsEventCode(context, eventCode)) {
                        String eventCodePath = EventUtils.getDBPath(context, eventCode, ResourceConverter.getCurrentLanguage(context, eventCode));
                        if (eventCodePath != null && SysSettei.showStartupWebidAuth(context, eventCodePath)) {
                            return;
                        }
                    }
                } else {
                    return;
                }
            }

            sendMessage(notificationText, newsId, eventCode, msgType, pageId);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notificationText FCM message
     * @param newsId NewsID
     * @param containerEventCode 選択あるいは内包されているイベントコード文字列をバインド
     * @param messageType onepas のみ private or public
     * @param pageId push notification page_id special value
     */
    private void sendMessage(@NonNull String notificationText, int newsId, @NonNull String containerEventCode, String messageType, String pageId) {
        Context context = getApplicationContext();

        // The target activity depends on the build variant. The mode chosen below tells that
        // activity which screen to open.
        Intent intent = new Intent(context, MySociety.isOnepas() ? OnePasNotificationBranchActivity.class : NotificationBranchActivity.class);
        int nMode;

        // This is compared with the message's event code to decide whether the message belongs to
        // the container event.
        String brunchEventId = EventUtils.getContainerEventCode(context);
        if (MySociety.isOnepas() && !StringUtils.isEmpty(messageType)) {
            int pageIdInt = 0;
            // A null, non-numeric or non-positive pageId counts as 0. For example, "public" with
            // pageId "12" gives mode 8, and with pageId null gives mode 6.
            if (pageId != null) {
                try {
                    pageIdInt = Integer.parseInt(pageId);
                } catch (NumberFormatException exc) {
                    pageIdInt = 0;
                }
            }
            intent.putExtra("pageId", pageIdInt);
            switch (messageType) {
                case MSGTYPE_PRIVATE:
                    // HTML ブラウザ表示。イベント選択は行わない。
                    nMode = 7;
                    break;
                case MSGTYPE_PUBLIC:
                default:
                    if (pageIdInt > 0) {
                        // 詳細メッセージ台表示
                        nMode = 8;
                    } else {
                        // お知らせ、メッセージ下書き一覧
                        nMode = 6;
                    }
                    break;
            }
        } else if (!MySociety.isOnepas() && brunchEventId.equals(containerEventCode)) {
            // With no news ID, the notification ID becomes NO_CO_ID and the container event
            // selection screen opens. Otherwise the news ID is passed as an extra.
            if (newsId == NO_EVENT_ID) {
                newsId = NO_CO_ID;
                nMode = 4; // 内包イベント選択画面表示
            } else {
                nMode = 5; // 内包イベントNEWS表示
                intent.putExtra(INTENT_NEWS_ID, newsId);
            }
        } else {
            if (newsId == NO_EVENT_ID) {
                nMode = 2; // イベント選択画面表示
            } else {
                nMode = 3; // NEWS表示
                intent.putExtra(INTENT_NEWS_ID, newsId);
            }
        }
        NotificationBranchActivity.setCommonExtras(intent, containerEventCode, nMode);

        // 接続先Intent取得
        int requestCode = Common.getRandom(1, Integer.MAX_VALUE - 1);
        // On Android 12 and later a PendingIntent must declare its mutability, so FLAG_MUTABLE is
        // set there. Older versions pass 0.
        int notifyFlag = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent pendingIntent = NotificationBranchActivity.createTaskStackBuilder(context, intent).getPendingIntent(requestCode, notifyFlag);

        // 通知バーに他のイベントのFCMも張り込むためアプリ名表示のイベントコードを判定する。
        String appName;
        // This uses the same conditions as the mode branches: Onepas messages with a type and
        // container-event messages get the generic app title. Other messages get their event's app
        // name, or the generic title if that name is empty.
        if ((MySociety.isOnepas() && !StringUtils.isEmpty(messageType)) || (!MySociety.isOnepas() && brunchEventId.equals(containerEventCode))) {
            // oneasaの場合は汎用的なタイトル, FreeEvent以外は汎用的なタイトルを表示する。
            appName = context.getString(R.string.app_name);
        } else {
            appName = EventUtils.getEventAppName(context, containerEventCode);
            if (StringUtils.isEmpty(appName)) {
                appName = context.getString(R.string.app_name);
            }
        }

        // アプリケーションアイコン関連設定
        int iconInt;
        int iconColor;
        iconInt = R.drawable.push_notifiction;
        iconColor = ContextCompat.getColor(this, R.color.pushTheme);

        String notificationChannel = "WhatsNewAlarm";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannel);
        builder.setSmallIcon(iconInt)
                .setColor(iconColor)
                .setContentTitle(appName) // 通知バーのタイトル
                .setContentText(notificationText) // 通知バーのメッセージ
                .setContentIntent(pendingIntent) // 通知タップ時のpendingIntent
                .setTicker(notificationText)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // 既にEvent毎に通知する領域分かれているが、複数バーを同時に持てる様に同じEventのタグに対して複数保持する。
            manager.notify(containerEventCode, newsId, builder.build());
        }
    }
}
