/*
 * Robolectric tests that drive BLEService through a fake band. start() builds a fresh service,
 * registers one receiver that records the service's local broadcasts in sent, and optionally
 * connects a TestBand with or without the heart-rate characteristic. Each test then sends intents,
 * calls the manager or has the band notify bytes. It checks the recorded writes, the newest
 * broadcast of an action, preferences, alarms or shadow state. Every step that posts to the main
 * looper is followed by an idle, because the service's work only runs then.
 */
package talent.common.ble.imp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static talent.common.ble.imp.BLECommManagerUUID.*;
import static talent.common.ble.imp.BLEService.*;

import android.app.*;
import android.bluetooth.*;
import android.content.*;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import talent.common.TestNet;
import talent.common.ble.BlueManager;
import talent.common.ble.entity.AlarmInfo;
import talent.common.service.PollingService;
import talent.common.tools.MyPrefs_;

@RunWith(RobolectricTestRunner.class)
public class BandTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final MyPrefs_ prefs = new MyPrefs_(app);
    /**
     * Every captured broadcast, oldest first; last() picks the newest of one action.
     */
    private final List<Intent> sent = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sent.add(intent);
        }
    };
    private BLEService service;
    private TestBand band;

    /**
     * null leaves the band unconnected; true or false picks the model with or without the
     * heart-rate characteristic.
     */
    private void start(Boolean heart) {
        service = TestBand.startService().get();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] { BROADCAST_RSC_MEASUREMENT, BROADCAST_RSC_PAST_MEASUREMENT, BROADCAST_BATTERY,
                BROADCAST_BLOODDATA, BROADCAST_CONNECT, BROADCAST_PERSONINFO, BROADCAST_CLICKALARM }) {
            filter.addAction(action);
        }
        // Registering must follow startService, which replaces the LocalBroadcastManager instance;
        // a receiver registered earlier would sit in the old one.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        band = heart == null ? null : TestBand.connect(service, heart);
    }

    private Intent last(String action) {
        // reduce keeps the later element each time, so the result is the last match, or null if
        // none arrived.
        return sent.stream().filter(i -> i.getAction().equals(action)).reduce((a, b) -> b).orElse(null);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // LocalBroadcastManager delivers through a main-looper handler, so nothing is received
        // before this idle.
        TestBand.idle();
    }

    @Test
    public void reconnectsOnCreateAndPollsAfterLinkLoss() {
        // With a stored address, creating the service already opens a GATT connection, so
        // start(null) has a gatt and connect only completes it.
        prefs.deviceaddr().put(TestBand.ADDRESS);
        start(null);
        assertNotNull(service.getBleManager().getBluetoothGatt());
        band = TestBand.connect(service, false);
        assertTrue(service.isConnected());
        assertEquals("Band", prefs.devicename().get());

        band.linkLoss();
        assertFalse(service.isConnected());
        // After the link loss the connect broadcast carries status 2.
        assertEquals(2, last(BROADCAST_CONNECT).getIntExtra(EXTRA_CONNECTSTATUS, 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        var alarm = alarms.peekNextScheduledAlarm();
        assertEquals(15000, alarm.interval);
        // Runs PollingService with the alarm's saved intent, as if the 15 s alarm had fired; once
        // the band is connected again the alarm is gone.
        Robolectric.buildService(PollingService.class, shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 1);
        TestBand.connect(service, false);
        assertTrue(service.isConnected());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void bandDataReachesItsBroadcasts() {
        start(true);
        assertTrue(APP_HASHEART);
        assertEquals(80, last(BROADCAST_BATTERY).getIntExtra(EXTRA_BATTERYVALUE, 0));
        // The expected values follow if the fields are read little-endian: 0x80,2 is 640 and
        // 640/256 gives speed 2.5, 0x10,0x27,0 gives 10000 strides, 0x20,0x1C,0 gives 7200, and
        // 0x2C,1 gives 300.
        band.notify(RSC_MEASUREMENT_CHARACTERISTIC_UUID, 1, 0x80, 2, 0x10, 0x27, 0, 0x20, 0x1C, 0, 200, 0, 90, 0,
                0x2C, 1, 60, 0, 2);
        Intent m = last(BROADCAST_RSC_MEASUREMENT);
        assertEquals(2.5f, m.getFloatExtra(EXTRA_SPEED, 0), 0);
        int[] values = { 10000, 7200, 200, 90, 300, 60, 2, 1 };
        String[] extras = { EXTRA_STRIDES, EXTRA_TOTAL_DISTANCE, EXTRA_CALORIE, EXTRA_SPORTTIME, EXTRA_DEEPTIME,
                EXTRA_LIGHTTIME, EXTRA_WAKETIMES, EXTRA_ACTIVITY };
        for (int i = 0; i < values.length; i++) {
            assertEquals(extras[i], values[i], m.getIntExtra(extras[i], -1));
        }
        // Only byte 3 is set, and the past broadcast reports it as 5 strides.
        band.notify(PAST_RSC_MEASUREMENT_CHARACTERISTIC_UUID, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertEquals(5, last(BROADCAST_RSC_PAST_MEASUREMENT).getIntExtra(EXTRA_STRIDES, 0));
        band.notify(BLECommManager.HEART_RATE_CHARACTERISTIC_UUID, 72, 98);
        assertEquals(72, last(BROADCAST_BLOODDATA).getIntExtra(EXTRA_RATE, 0));
        assertEquals(98, last(BROADCAST_BLOODDATA).getIntExtra(EXTRA_BLOOD, 0));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // 1 starts the phone vibrating and 0 stops it.
        band.notify(FIND_PHONE_CHARACTERISTIC_UUID, 1);
        assertTrue(shadowOf(vibrator).isVibrating());
        band.notify(FIND_PHONE_CHARACTERISTIC_UUID, 0);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void personalInfoBroadcastIsWrittenToTheBand() {
        start(false);
        send(new Intent(ACTION_PERAONALINFO).putExtra(EXTRA_SEX, 0).putExtra(EXTRA_AGE, 30).putExtra(EXTRA_HEIGHT, 180)
                .putExtra(EXTRA_WEIGHT, 75).putExtra(EXTRA_STEPLENGHT, 70).putExtra(EXTRA_LONGSITTIME, 45)
                .putExtra(EXTRA_GOAL, 10000));
        // Sex, age, step length, height, weight and long-sit time in that order; 180 needs the
        // cast because Java bytes are signed.
        assertArrayEquals(new byte[] { 0, 30, 70, (byte) 180, 75, 45 }, band.written(PERSONAL_INFORMATION_UUID).get(0));
        // The goal is written as 1 followed by 10000 little-endian, 0x2710.
        assertArrayEquals(new byte[] { 1, 0x10, 0x27, 0 }, band.written(WX_TARGET_UUID).get(0));
        Intent noLongSit = new Intent(ACTION_PERAONALINFO).putExtra(EXTRA_AGE, 30);
        send(noLongSit);
        // Without the long-sit extra the packet is one byte shorter.
        assertEquals(5, band.written(PERSONAL_INFORMATION_UUID).get(1).length);
        band.linkLoss();
        send(noLongSit);
        // With the link down the info cannot be written, and personCache records that it is
        // pending.
        assertEquals("TRUE", prefs.personCache().get());
    }

    @Test
    public void longQQTextIsWrittenPacketAfterPacket() {
        prefs.textpush().put("TRUE");
        start(false);
        // 40 characters need three packets of a 3-byte header {1, 3, sequence} plus 17 text bytes;
        // 51 minus 40 leaves 11 padding spaces.
        String text = "0123456789abcdefghijklmnopqrstuvwxyzABCD";
        send(new Intent(BROADCAST_NOTIFICATION).putExtra(EXTRA_NOTIFICATION, TEXTPUSH_NOTIFICATION_QQ)
                .putExtra(EXTRA_NOTIFICATION_TEXT, text));
        List<byte[]> packets = band.written(MESSAGE_CHARACTERISTIC_UUID);
        assertEquals(3, packets.size());
        StringBuilder got = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(new byte[] { 1, 3, (byte) (i + 1) }, Arrays.copyOf(packets.get(i), 3));
            got.append(new String(packets.get(i), 3, 17, UTF_8));
        }
        assertEquals(text + "           ", got.toString());
    }

    @Test
    public void textsArrivingTogetherKeepTheirOrder() {
        prefs.textpush().put("TRUE");
        start(false);
        // Both 18-character texts need two packets each and are sent before any idle, so the check
        // proves the second text starts only after the first one's last packet.
        for (String text : new String[] { "aaaaaaaaaaaaaaaaaa", "bbbbbbbbbbbbbbbbbb" }) {
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BROADCAST_NOTIFICATION)
                    .putExtra(EXTRA_NOTIFICATION, TEXTPUSH_NOTIFICATION_QQ).putExtra(EXTRA_NOTIFICATION_TEXT, text));
        }
        TestBand.idle();
        String got = "";
        for (byte[] packet : band.written(MESSAGE_CHARACTERISTIC_UUID)) {
            // packet[3] is the first text character and packet[2] the sequence number, giving
            // "a1".
            got += (char) packet[3] + "" + packet[2];
        }
        assertEquals("a1a2b1b2", got);
    }

    @Test
    public void pairingRequestOfOwnBandIsAnswered() {
        start(false);
        BluetoothDevice own = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TestBand.ADDRESS);
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
        // Only the request for the band at TestBand.ADDRESS gets a pairing confirmation; the other
        // device's stays null.
        for (BluetoothDevice device : new BluetoothDevice[] { own, other }) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE,
                    device));
        }
        TestBand.idle();
        assertEquals(Boolean.TRUE, shadowOf(own).getPairingConfirmation());
        assertNull(shadowOf(other).getPairingConfirmation());
    }

    @Test
    public void foregroundNotificationFollowsTheApp() {
        // The static foreground flags are cleared so waiting on them proves the service set them.
        APP_ONBACK = APP_ONFRONT = false;
        ServiceController<BLEService_> controller = Robolectric.buildService(BLEService_.class).create().startCommand(0, 1);
        assertEquals(APP_NOTIFICATION_ID, shadowOf(controller.get()).getLastForegroundNotificationId());
        NotificationManager notifications = (NotificationManager) controller.get().getSystemService(
                Context.NOTIFICATION_SERVICE);
        TestNet.until(() -> APP_ONFRONT);
        // Clearing the notifications first means the check below only passes if the service posts
        // its notification again after the app goes to the back.
        notifications.cancelAll();
        // The app goes to the back.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        TestNet.until(() -> APP_ONBACK);
        assertNotNull(shadowOf(notifications).getNotification(APP_NOTIFICATION_ID));
        controller.destroy();
    }

    @Test
    public void bandCommandsWriteTheirCharacteristics() {
        // These preferences reach the time packet as bytes 7 to 9; -3 fits a signed byte.
        prefs.currentTemp().put(21);
        prefs.highTemp().put(25);
        prefs.lowTemp().put(-3);
        start(true);
        byte[] time = band.written(TIME_UUID).get(0);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), BLECommManager.number(time, 0, 2));
        assertArrayEquals(new byte[] { 21, 25, -3 }, Arrays.copyOfRange(time, 7, 10));
        BlueManager manager = service.getBleManager();
        manager.WriteTargetToWx(8000);
        manager.WriteAlertInfo(2);
        manager.EnableBloodRate();
        manager.DisenableBloodRate();
        manager.fristReadUnAnsweredCall();
        TestBand.idle();
        assertArrayEquals(new byte[] { 1, 0x40, 0x1F, 0 }, band.written(WX_TARGET_UUID).get(0));
        // ALERT_LEVEL_CHARACTERISTIC_UUID exists in two services and written() is keyed by UUID
        // only, so each service's characteristic is read through gatt directly.
        assertEquals(2, band.gatt.getService(IMMEIDIATE_ALERT_SERVICE_UUID).getCharacteristics().get(0).getValue()[0]);
        assertEquals(0, band.gatt.getService(LINKLOSS_SERVICE_UUID).getCharacteristics().get(0).getValue()[0]);
        List<byte[]> heart = band.written(BLECommManager.HEART_RATE_CHARACTERISTIC_UUID);
        assertArrayEquals(new byte[] { 1 }, heart.get(0));
        assertArrayEquals(new byte[] { 0 }, heart.get(1));
        assertArrayEquals(new byte[] { 0, 0 }, band.written(CALL_CHARACTERISTIC_UUID).get(0));
        // The second call-characteristic write only shows up after 3 s of looper time, so it is
        // posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, band.written(CALL_CHARACTERISTIC_UUID).size());

        manager.disconnect();
        TestBand.idle();
        assertFalse(service.isConnected());
        // No connect broadcast is captured in this whole test, so a disconnect asked for through
        // the manager sends none.
        assertNull(last(BROADCAST_CONNECT));
        assertNull(manager.getBluetoothGatt());
    }

    @Test
    public void personInfoAndAlarmAnswersAreParsed() {
        start(false);
        BlueManager manager = service.getBleManager();
        // A five-byte answer has no long-sit byte, and the broadcast then omits that extra.
        band.answer(PERSONAL_INFORMATION_UUID, 1, 20, 60, 175, 60);
        manager.ReadPersonInfo();
        TestBand.idle();
        assertFalse(last(BROADCAST_PERSONINFO).hasExtra(EXTRA_LONGSITTIME));
        assertEquals(175, last(BROADCAST_PERSONINFO).getIntExtra(EXTRA_HEIGHT, 0));
        band.answer(PERSONAL_INFORMATION_UUID, 1, 20, 60, 175, 60, 90);
        manager.ReadPersonInfo();
        manager.WriteAlarmInfo(Arrays.asList(new AlarmInfo(7, 30, 1), new AlarmInfo(22, 5, 0)));
        manager.ReadAlarmInfo();
        TestBand.idle();
        assertEquals(90, last(BROADCAST_PERSONINFO).getIntExtra(EXTRA_LONGSITTIME, 0));
        // Each alarm comes back as a JSON string of hour, minute and flag, in the order written.
        assertEquals(Arrays.asList("{\"hour\":7,\"minute\":30,\"flag\":1}", "{\"hour\":22,\"minute\":5,\"flag\":0}"),
                last(BROADCAST_CLICKALARM).getStringArrayListExtra(EXTRA_CLICKALARM));
    }

    @Test
    public void callPacketFollowsTheBandModel() {
        // Each pass starts a new service and band; the heart model sends the number as ASCII
        // padded with spaces, the other as digit values padded with zeros, in bytes 2 to 19.
        for (boolean heart : new boolean[] { false, true }) {
            start(heart);
            send(new Intent(ACTION_CALL).putExtra(EXTRA_INCOMING_NUMBER, "123"));
            byte[] digits = heart ? "123               ".getBytes(UTF_8) : Arrays.copyOf(new byte[] { 1, 2, 3 }, 18);
            assertArrayEquals(digits, Arrays.copyOfRange(band.written(CALL_CHARACTERISTIC_UUID).get(0), 2, 20));
        }
        start(false);
        send(new Intent(ACTION_CALL).putExtra(EXTRA_INCOMING_NUMBER, "+86123"));
        // A number starting with + gets 1 in the first byte.
        assertEquals(1, band.written(CALL_CHARACTERISTIC_UUID).get(0)[0]);
    }
}
