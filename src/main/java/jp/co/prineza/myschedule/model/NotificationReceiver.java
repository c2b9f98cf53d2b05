/*
 * Posts a "session starts soon" notification when its broadcast arrives, provided the broadcast
 * carries a session id and an event code. Tapping the notification opens the OnePAS or the
 * standard branch activity with branch ALERT, inside a back stack built from the manifest parents.
 * Notifications are keyed by a tag made of the event code and language plus the session id, so a
 * repeat for the same key replaces the earlier one.
 */
package jp.co.prineza.myschedule.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import jp.co.prineza.myschedule.common.MySociety;
import jp.co.prineza.myschedule.model.util.EventUtils;
import jp.co.prineza.myschedule.model.util.ResourceConverter;
import jp.co.prineza.myschedule.model.util.StringUtils;
import jp.co.prineza.myschedule.onepas.OnePasNotificationBranchActivity;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        sendNotification(context, intent);
    }

    /**
     * Posts the reminder that a session starts soon.
     */
    private void sendNotification(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
        	return;
        }

        int sessionId = extras.getInt("sessionId", -1);
        String eventCode = extras.getString("eventCode", "");
		// A missing session id (-1) or an empty event code means nothing is posted.
		if (sessionId == -1 || StringUtils.isEmpty(eventCode)) {
			return;
		}

        // Falls back to ResourceConverter.LANGUAGE_MODE when the broadcast sets no language.
        int languageMode = extras.getInt("sessionLanguage", ResourceConverter.LANGUAGE_MODE);

        Class<?> notificationBranchActivityClass = MySociety.isOnepas()
                ? OnePasNotificationBranchActivity.class : NotificationBranchActivity.class;

        Intent sendIntent = new Intent(context, notificationBranchActivityClass);
        // PendingIntent matching compares the data but not the extras, so with request code 0 and
        // FLAG_UPDATE_CURRENT, sends with equal data share one PendingIntent and the latest extras
        // overwrite the earlier ones.
        sendIntent.setData(intent.getData());
        sendIntent.putExtra("sessionId", sessionId);
        sendIntent.putExtra("sessionLanguage", languageMode);
        NotificationBranchActivity.setCommonExtras(sendIntent, eventCode,
				NotificationBranchActivity.BRANCH_ALERT);
        TaskStackBuilder stackBuilder = NotificationBranchActivity.createTaskStackBuilder(context, sendIntent);

        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must state its mutability explicitly, hence the separate
        // flag set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        	pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
        	pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Language mode 0 is English
        String notificationText = context.getString(languageMode == 0 ?
        		R.string.ItWillBeStartSessionAfterTenMinutes
        		: R.string.ja_ItWillBeStartSessionAfterTenMinutes);

        String title = EventUtils.getEventAppName(context, eventCode);
        // Falls back to the app name when the event has no name.
        if(StringUtils.isEmpty(title)){
        	title = context.getString(R.string.app_name);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "WhatsNewAlarm")
        	.setSmallIcon(R.drawable.notification)
        	.setContentTitle(title)
        	.setContentText(notificationText)
        	.setContentIntent(pendingIntent)
        	.setTicker(notificationText)
        	.setWhen(System.currentTimeMillis())
        	.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
        	.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // existing notifications collision is also considered. 1.sessionId, 2.eventCode, 3.Language(ja or en)
        String tag = eventCode + (languageMode == 0 ? "en" : "ja");
        if (notificationManager != null) {
             notificationManager.notify(tag, sessionId, builder.build());
        }
    }
}
