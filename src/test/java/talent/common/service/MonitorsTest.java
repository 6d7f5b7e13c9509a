/*
 * Robolectric tests of the phone monitors: Myservice follows the call state, MessageService the
 * SMS broadcast and NotificationService posted notifications, each writing to a band connected
 * through TestBand. They also check that the monitors stop writing once destroyed or switched off
 * in preferences, and that RemindActivity_'s switches start and stop them and show toasts.
 */
package talent.common.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talent.common.ble.imp.BLECommManagerUUID.CALL_CHARACTERISTIC_UUID;
import static talent.common.ble.imp.BLECommManagerUUID.MESSAGE_CHARACTERISTIC_UUID;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.CallLog;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import talent.common.ble.imp.BLEService_;
import talent.common.ble.imp.TestBand;
import talent.common.tools.MyPrefs_;
import talent.common.ui.RemindActivity_;
import tanlent.common.simple.iverra.R;

/** The call, SMS and notification monitors and their switches. */
@RunWith(RobolectricTestRunner.class)
public class MonitorsTest {

    Application app = RuntimeEnvironment.getApplication();
    MyPrefs_ prefs = new MyPrefs_(app);
    /**
     * A fresh service with a band of the model without heart rate.
     */
    static TestBand band() {
        return TestBand.connect(TestBand.startService().get(), false);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callMonitorSendsRingingNumberAndRereadsMissedCalls() {
        // A call log cursor with two rows; that count returns as the last call packet {0, 2}.
        shadowOf(app.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, new BaseCursor() {
            public int getCount() {
                return 2;
            }

            public void close() {
            }
        });
        TestBand band = band();
        ServiceController<Myservice> monitor = Robolectric.buildService(Myservice.class).create();
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        idle();
        List<byte[]> written = band.written(CALL_CHARACTERISTIC_UUID);
        // Without heart rate the number is written as digit values, here 5, 5, 5 after a two-byte
        // header.
        assertArrayEquals(new byte[] { 1, 2, 5, 5, 5, 0 }, Arrays.copyOf(written.get(0), 6));
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The 3 s let the delayed call packets after the call ends reach the band.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(5, written.size());
        assertArrayEquals(new byte[] { 0, 2 }, written.get(4));

        monitor.destroy();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        idle();
        // A destroyed monitor no longer follows the call state, so no sixth write comes.
        assertEquals(5, written.size());
    }

    @Test
    public void smsMonitorAlertsTheBandWhileSmsPushIsOn() {
        TestBand band = band();
        ServiceController<MessageService> monitor = Robolectric.buildService(MessageService.class).create();
        // The intent carries no message data; the action alone triggers the alert {1, 0}.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        app.sendBroadcast(sms);
        idle();
        assertArrayEquals(new byte[] { 1, 0 }, band.written(MESSAGE_CHARACTERISTIC_UUID).get(0));
        prefs.messagepush().put("FALSE");
        app.sendBroadcast(sms);
        idle();
        monitor.destroy();
        prefs.messagepush().put("TRUE");
        app.sendBroadcast(sms);
        idle();
        // Neither the switched-off broadcast nor the one after destroy, with the preference back
        // on, reaches the band.
        assertEquals(1, band.written(MESSAGE_CHARACTERISTIC_UUID).size());
    }

    @Test
    public void postedNotificationReachesTheBandAndAccessIsChecked() {
        TestBand band = band();
        prefs.textpush().put("TRUE");
        Notification note = new Notification.Builder(app, "chat").setContentText("hi").build();
        Robolectric.buildService(NotificationService.class).create().get().onNotificationPosted(new StatusBarNotification(
                "com.tencent.mm", "com.tencent.mm", 1, null, 0, 0, note, Process.myUserHandle(), null, 0));
        idle();
        // The text is padded with spaces after a {2, 1, 1} header.
        assertArrayEquals(new byte[] { 2, 1, 1, 'h', 'i', ' ' }, Arrays.copyOf(band.written(MESSAGE_CHARACTERISTIC_UUID).get(0), 6));

        assertFalse(NotificationService.isEnabled(app));
        NotificationService.openNotificationAccess(app);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
        // An activity started from an application context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Listing the flattened component under enabled_notification_listeners is what makes
        // isEnabled return true.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
        assertTrue(NotificationService.isEnabled(app));
    }

    @Test
    public void remindSwitchesStartAndStopTheMonitors() {
        ShadowApplication shadow = shadowOf(app);
        // bindService for BLEService_ fails, so the activity sets up without a bound band service.
        shadow.declareComponentUnbindable(new ComponentName(app, BLEService_.class));
        RemindActivity_ remind = Robolectric.buildActivity(RemindActivity_.class).setup().get();
        // Started services come out in order: MessageService, then Myservice.
        assertEquals(MessageService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        assertEquals(Myservice.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        // R.id.pushnotification switches call alerts; R.id.language_imageView switches SMS alerts.
        remind.findViewById(R.id.pushnotification).performClick();
        assertEquals("FALSE", prefs.callpush().get());
        assertEquals(Myservice.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        assertEquals("Call alerts off", ShadowToast.getTextOfLatestToast());

        remind.findViewById(R.id.language_imageView).performClick();
        assertEquals("FALSE", prefs.messagepush().get());
        assertEquals(MessageService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        assertEquals("SMS alerts off", ShadowToast.getTextOfLatestToast());

        // A second click turns call alerts back on and restarts Myservice.
        remind.findViewById(R.id.pushnotification).performClick();
        assertEquals("TRUE", prefs.callpush().get());
        assertEquals(Myservice.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        assertEquals("Call alerts on", ShadowToast.getTextOfLatestToast());
    }
}
