/*
 * Builds, but does not post, a Notification with the app's fixed small icon, a ticker, a title, a
 * body and a tap action; the caller must hand it to the system itself.
 */
package talent.common.tools;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import tanlent.common.simple.iverra.R;

public class NotificationUtils {
	public static Notification CreateAppNotification(Context context,
			String topTitle, String contentText, String contentTitle, PendingIntent pendingIntent) {
		/**
		 * 生成一个Notification对象返回
		 **/
		Notification.Builder builder = new Notification.Builder(context).setTicker(topTitle)
				.setSmallIcon(R.drawable.ivver);
		return builder.setContentText(contentText)
				.setContentTitle(contentTitle).setContentIntent(pendingIntent).build();
	}

}
