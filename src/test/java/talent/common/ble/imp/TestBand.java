/*
 * Plays a band under a service's BluetoothGatt shadow. The constructor swaps in a callback that
 * records every characteristic write before forwarding it to the service's own callback. It builds
 * the GATT services with readable, writable and notifying characteristics, then reports the
 * connection and idles so the service can finish discovery and its first reads. characteristics
 * holds the values served to reads and notifications; writes holds what the manager sent.
 */
package talent.common.ble.imp;

import static org.robolectric.Shadows.shadowOf;
import static talent.common.ble.imp.BLECommManagerUUID.*;

import android.bluetooth.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import java.util.*;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the band in tests (byte layouts: BLECommManager's top comment).
 *   ServiceController<BLEService_> c = TestBand.startService(); // created service, with a fresh manager, BLEService
 *       // statics and LocalBroadcastManager (services of earlier tests keep their receivers in the old one)
 *   TestBand band = TestBand.connect(c.get(), heart); // band ADDRESS, name "Band", battery 80, every characteristic of
 *       // BLECommManagerUUID (+ BLECommManager.HEART_RATE_CHARACTERISTIC_UUID if heart); connects through the binder
 *       // unless the service is already connecting; returns connected (main looper idled, as after each call below)
 *   band.notify(uuid, 1, 2, ...)   // the band notifies these bytes
 *   band.answer(uuid, 1, 2, ...)   // the band answers these bytes to the next reads
 *   band.written(uuid)             // List<byte[]>: every value the manager wrote there, in order
 *   band.linkLoss()                // the band drops the link; band.gatt is the BluetoothGatt
 */
public class TestBand {
    public static final String ADDRESS = "11:22:33:44:55:66";
    public final BluetoothGatt gatt;
    private final BluetoothGattCallback callback;
    /**
     * putIfAbsent keeps the first characteristic of a UUID, so for the alert level shared by two
     * services answer and notify reach the immediate-alert one.
     */
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final Map<UUID, List<byte[]>> writes = new HashMap<>();

    public static ServiceController<BLEService_> startService() {
        // Clearing the singleton makes the next getInstance build a new manager, leaving receivers
        // of earlier tests' services behind.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        BLECommManager.instance = null;
        BLEService.mInitQueue.clear();
        // These statics outlive a service, so each test starts from false.
        BLEService.APP_HASHEART = BLEService.LINKLOSS = BLEService.UserDisconnectedFlag = false;
        // The phone's default sounds, which the service plays on link loss and find-phone.
        for (Uri uri : new Uri[] { Settings.System.DEFAULT_NOTIFICATION_URI, Settings.System.DEFAULT_ALARM_ALERT_URI }) {
            // ShadowMediaPlayer needs media info for a data source before it can play it; here a
            // 1000 ms duration with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        return Robolectric.buildService(BLEService_.class).create();
    }

    public static TestBand connect(BLEService service, boolean heart) {
        // A service that reconnected from a stored address already has a gatt, and connecting
        // again is skipped.
        if (service.getBleManager().getBluetoothGatt() == null) {
            ((BLEService.myLocalBinder) service.onBind(null)).connect(ADDRESS);
        }
        return new TestBand(service.getBleManager().getBluetoothGatt(), heart);
    }

    private TestBand(BluetoothGatt gatt, boolean heart) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        // The service's callback is kept so the wrapper forwards to it; notify calls it directly,
        // so notifications are not recorded.
        callback = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                callback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                callback.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                callback.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // A copy, so later changes to the characteristic's value array do not alter the
                // record.
                writes.computeIfAbsent(c.getUuid(), k -> new ArrayList<>()).add(c.getValue().clone());
                callback.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                callback.onDescriptorWrite(g, d, status);
            }
        });
        shadowOf(gatt.getDevice()).setName("Band");
        List<UUID> rsc = new ArrayList<>(Arrays.asList(RSC_MEASUREMENT_CHARACTERISTIC_UUID, PERSONAL_INFORMATION_UUID,
                TIME_UUID, PAST_RSC_MEASUREMENT_CHARACTERISTIC_UUID, CALL_CHARACTERISTIC_UUID,
                CLOCK_ALARM_1_4_CHARACTERISTIC_UUID, MESSAGE_CHARACTERISTIC_UUID, FIND_PHONE_CHARACTERISTIC_UUID,
                LONGSIT_CHARACTERISTIC_UUID));
        if (heart) {
            rsc.add(BLECommManager.HEART_RATE_CHARACTERISTIC_UUID);
        }
        add(RUNNING_SPEED_AND_CADENCE_SERVICE_UUID, rsc.toArray(new UUID[0]));
        add(BATTERY_SERVICE_UUID, BATTERY_LEVEL_CHARACTERISTIC_UUID);
        add(IMMEIDIATE_ALERT_SERVICE_UUID, ALERT_LEVEL_CHARACTERISTIC_UUID);
        add(LINKLOSS_SERVICE_UUID, ALERT_LEVEL_CHARACTERISTIC_UUID);
        add(WX_SERVICE_UUID, CURRENT_PEDOMETER_MEASUREMENT_UUID, WX_TARGET_UUID);
        answer(BATTERY_LEVEL_CHARACTERISTIC_UUID, 80);
        // Reports the connection through the callback; the idle then runs discovery, notification
        // setup and the initial writes and reads, such as battery 80.
        shadow.notifyConnection(ADDRESS);
        idle();
    }

    private void add(UUID uuid, UUID... uuids) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID u : uuids) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(u,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            // Every characteristic starts as 20 zero bytes until answered or written.
            c.setValue(new byte[20]);
            service.addCharacteristic(c);
            characteristics.putIfAbsent(u, c);
        }
        // Without this, service discovery would not report the service.
        shadowOf(gatt).addDiscoverableService(service);
    }

    public void answer(UUID uuid, int... value) {
        byte[] bytes = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            // Ints are cast to bytes, so 180 is stored as -76 and values over 255 keep their low 8
            // bits.
            bytes[i] = (byte) value[i];
        }
        characteristics.get(uuid).setValue(bytes);
    }

    public void notify(UUID uuid, int... value) {
        answer(uuid, value);
        callback.onCharacteristicChanged(gatt, characteristics.get(uuid));
        idle();
    }

    public List<byte[]> written(UUID uuid) {
        // The empty default is not stored, so a UUID never written always yields a new empty list.
        return writes.getOrDefault(uuid, new ArrayList<>());
    }

    public void linkLoss() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
