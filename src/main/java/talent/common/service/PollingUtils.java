/*
 * Both methods build the same PendingIntent from class and action with request code 0, so stop
 * finds the alarm that start set; extras play no part in that match.
 */
package talent.common.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts a service every few seconds through AlarmManager, until stopped with the same class and action.
 */
public class PollingUtils {

    public static void startPollingService(Context context, int seconds, String extraKey, String extraValue,
                                           Class<?> cls, String action) {
        Intent intent = new Intent(context, cls).setAction(action).putExtra(extraKey, extraValue);
        // FLAG_UPDATE_CURRENT swaps in the new extra when a matching PendingIntent exists, and
        // setRepeating then replaces its earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Example: seconds 10 fires first 10 000 ms from now, then every 10 000 ms, counting sleep
        // time and waking the device; the long multiply avoids int overflow.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L,
                seconds * 1000L, pendingIntent);
    }

    public static void stopPollingService(Context context, Class<?> cls, String action) {
        Intent intent = new Intent(context, cls).setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }
}
