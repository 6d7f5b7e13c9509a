/*
 * Runs as a notification listener once the user grants access; each posted notification becomes a
 * local BROADCAST_NOTIFICATION with the posting package and its main text, and the static helpers
 * let a screen check that access and send the user to grant it.
 */
package talent.common.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import talent.common.ble.imp.BLEService;

/**
 * 通知监听服务: forwards every posted notification (package and text) to BLEService.
 */
public class NotificationService extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// A notification without main text gives null, which is sent as a null extra.
		CharSequence text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
		Log.i("NotificationService", "通知 " + sbn.getPackageName());
		Intent intent = new Intent(BLEService.BROADCAST_NOTIFICATION);
		intent.putExtra(BLEService.EXTRA_NOTIFICATION, sbn.getPackageName());
		intent.putExtra(BLEService.EXTRA_NOTIFICATION_TEXT, text != null ? text.toString() : null);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public static boolean isEnabled(Context context) {
		String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
		// The setting lists the granted listeners by flattened component name; a null value counts
		// as not granted.
		return listeners != null
				&& listeners.contains(new ComponentName(context, NotificationService.class).flattenToString());
	}

	public static void openNotificationAccess(Context context) {
		Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
		// NEW_TASK is needed because the context may be a service or the application rather than
		// an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
