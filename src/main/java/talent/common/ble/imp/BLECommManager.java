/*
 * Drives one band over GATT. connect() opens the link, discovery checks for the band's services,
 * and then notification enables, the time and a battery read are queued. Every read, write and
 * descriptor write goes through one FIFO queue that starts the next operation only after the
 * previous one's callback has come back, so callers anywhere just enqueue. All GATT callbacks are
 * posted to the main thread and dropped when they come from a gatt other than the current one, so
 * a closed connection cannot disturb a newer one. Text packets waiting in BLEService.mInitQueue go
 * out whenever this queue runs empty.
 */
package talent.common.ble.imp;

import static talent.common.ble.imp.BLECommManagerUUID.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import talent.common.ble.BlueManager;
import talent.common.ble.entity.AlarmInfo;

/**
 * The band's GATT side. Byte layouts (numbers unsigned and little-endian unless stated):
 * - RSC_MEASUREMENT (today, notified and read by onRefresh) and PAST_RSC_MEASUREMENT (yesterday,
 *   notified and read by onPastRefresh), 18 bytes: [0] activity, [1-2] speed in 1/256 m/s,
 *   [3-5] steps, [6-8] distance m, [9-10] calorie kcal, [11-12] sport time min, [13-14] deep sleep
 *   min, [15-16] light sleep min, [17] wake times.
 * - BATTERY_LEVEL (notified, read on connect): [0] percent.
 * - PERSONAL_INFORMATION (read and written): [0] sex (1 male, 0 female), [1] age, [2] step length
 *   cm, [3] height cm, [4] weight kg, [5] long-sit minutes; a band without long-sit has [0-4] only.
 * - WX_TARGET: [0] 0x01 (steps follow), [1-3] step goal.
 * - TIME (written on connect): [0-1] year, [2] month 1-12, [3] day, [4] hour, [5] minute,
 *   [6] second, [7] current, [8] high, [9] low temperature in degrees C (signed).
 * - CALL: ringing [0] 0x1, [1] missed calls, [2-19] number (BLEService.onCall); no call ringing
 *   [0] 0x0, [1] missed calls (readUnAnsweredCall).
 * - MESSAGE: alert {0x1, 0x0}; text packets [0] type (1 QQ, 2 WX, 3 SMS), [1] packet count,
 *   [2] packet index from 1, [3-19] UTF-8 text padded with 0x20 (BLEService.pushTextToDevice).
 * - CLOCK_ALARM_1_4 (read and written): per alarm [flag 1 on 0 off, hour, minute], 4 alarms.
 * - ALERT_LEVEL of the immediate alert service: [0] 0 none, 1 mild, 2 high.
 * - FIND_PHONE (notified): [0] 0x1 ring, 0x0 stop.
 * - HEART_RATE (0x1531, on bands with heart rate only; its presence sets APP_HASHEART): written
 *   [0] 0x1 start, 0x0 stop; notified [0] heart rate bpm, [1] blood oxygen %.
 */
public class BLECommManager implements BlueManager<BLECommManagerCallbacks> {
    /**
     * writeSysTime reads these three when it builds the packet, so they must hold the wanted
     * values before it runs; each is cast to a signed byte, so -5 is sent as 0xFB.
     */
    public static int currentTemp;
    public static int highTemp;
    public static int lowTemp;
    /**
     * On bands without heart rate, find() returns null for this UUID, so its notification enable
     * and its writes fail to start and are skipped.
     */
    static final UUID HEART_RATE_CHARACTERISTIC_UUID = UUID.fromString("00001531-0000-1000-8000-00805f9b34fb");
    /**
     * Each entry becomes one queued descriptor write after discovery; an entry the band lacks
     * fails to start and the queue moves on.
     */
    private static final UUID[] NOTIFIED = { RSC_MEASUREMENT_CHARACTERISTIC_UUID,
            PAST_RSC_MEASUREMENT_CHARACTERISTIC_UUID, BATTERY_LEVEL_CHARACTERISTIC_UUID,
            FIND_PHONE_CHARACTERISTIC_UUID, HEART_RATE_CHARACTERISTIC_UUID };
    static BLECommManager instance;

    private final Context context;
    // GATT events are handled on the main thread, in order.
    private final Handler handler = new Handler(Looper.getMainLooper());
    // GATT runs one operation at a time: each waits here until the previous one has completed.
    private final LinkedList<Operation> requests = new LinkedList<>();
    /**
     * True while a started operation awaits its callback; next() starts nothing while it is set,
     * and done() or closeBluetoothGatt() clears it.
     */
    private boolean busy;
    private BLECommManagerCallbacks callbacks;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    /**
     * Set only after discovery finds the band's services; a disconnect that comes while it is
     * false counts as a failed connect, not a lost link.
     */
    private boolean connected;

    // A GATT operation; start() returns whether it began, so that its completion is awaited.
    private interface Operation {
        boolean start();
    }

    public static synchronized BLECommManager getManagerInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the long-lived singleton keeps no activity alive.
            instance = new BLECommManager(context.getApplicationContext());
        }
        return instance;
    }

    private BLECommManager(Context context) {
        this.context = context;
        // The receiver stays registered for the life of the instance and reports onBonded only for
        // the device of the current connection; callbacks is used unchecked, so
        // setManagerCallbacks must run before any bond event.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0) == BluetoothDevice.BOND_BONDED
                        && intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE).equals(device)) {
                    callbacks.onBonded();
                }
            }
        }, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A callback from a gatt already closed or replaced by connect() is ignored.
                    if (g != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // The link counts as connected only once discovery has succeeded; see
                        // onServicesDiscovered.
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Taken before closeBluetoothGatt() clears connected, because the value
                        // decides which event to report.
                        boolean wasConnected = connected;
                        closeBluetoothGatt();
                        // Example: the band drops the link during discovery, so connected is still
                        // false and the owner gets onError("connect failed", status).
                        if (!wasConnected) {
                            callbacks.onError("connect failed", status);
                        } else if (BLEService.UserDisconnectedFlag) {
                            callbacks.onDeviceDisconnected();
                        } else {
                            onLinklossOccur();
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    // A band without the today-measurement characteristic, or a failed discovery,
                    // is closed and reported as not supported.
                    if (status != BluetoothGatt.GATT_SUCCESS || find(RSC_MEASUREMENT_CHARACTERISTIC_UUID) == null) {
                        closeBluetoothGatt();
                        callbacks.onDeviceNotSupported();
                        return;
                    }
                    BLEService.APP_HASHEART = find(HEART_RATE_CHARACTERISTIC_UUID) != null;
                    // Set before the callback so that the owner sees GetConnectedDevice() return
                    // the device there.
                    connected = true;
                    // The service takes the temperatures for writeSysTime here.
                    callbacks.onDeviceConnected();
                    // Queue order is every notification enable, then the time, then the battery
                    // read, each waiting for the previous one's callback.
                    for (UUID uuid : NOTIFIED) {
                        enableNotifications(uuid);
                    }
                    writeSysTime();
                    request(reading(BATTERY_LEVEL_CHARACTERISTIC_UUID));
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic c) {
            // The value is taken before posting, so parse sees the bytes of this notification
            // rather than whatever the characteristic holds when the post runs.
            final byte[] value = c.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Notifications are not queued operations, so done() is not called here.
                    parse(c.getUuid(), value);
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
            final byte[] value = c.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed read is not parsed, yet done() still runs, so the queue moves on
                    // and the failure is reported.
                    if (g == gatt && status == BluetoothGatt.GATT_SUCCESS) {
                        parse(c.getUuid(), value);
                    }
                    done(g, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic c, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A write completion ends the current operation and starts the next one.
                    done(g, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor d, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Completes a notification enable from the queue.
                    done(g, status);
                }
            });
        }
    };

    /**
     * Dispatches by characteristic UUID and maps the bytes to callbacks; any other UUID is only
     * logged.
     */
    private void parse(UUID uuid, byte[] v) {
        Log.i("BLECommManager", "received " + uuid);
        if (uuid.equals(RSC_MEASUREMENT_CHARACTERISTIC_UUID) || uuid.equals(PAST_RSC_MEASUREMENT_CHARACTERISTIC_UUID)) {
            // Example: bytes [1]=0x80 and [2]=0x01 give 0x0180 = 384, and 384 / 256 = 1.5 m/s.
            float speed = number(v, 1, 2) / 256f;
            // The order matches the callback: steps, distance, calorie, sport time, deep sleep,
            // light sleep, wake times, and activity from byte 0 last.
            int[] n = { number(v, 3, 3), number(v, 6, 3), number(v, 9, 2), number(v, 11, 2), number(v, 13, 2),
                    number(v, 15, 2), number(v, 17, 1), number(v, 0, 1) };
            if (uuid.equals(RSC_MEASUREMENT_CHARACTERISTIC_UUID)) {
                callbacks.onMeasurementReceived(speed, n[0], n[1], n[2], n[3], n[4], n[5], n[6], n[7]);
            } else {
                callbacks.onPastMeasurementReceived(speed, n[0], n[1], n[2], n[3], n[4], n[5], n[6], n[7]);
            }
        } else if (uuid.equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
            callbacks.onBatteryValueReceived(number(v, 0, 1));
        } else if (uuid.equals(PERSONAL_INFORMATION_UUID) && v.length > 5) {
            // Sex is passed as the signed byte v[0], while the other fields are read unsigned.
            callbacks.onPersonInfoReceived(v[0], number(v, 1, 1), number(v, 2, 1), number(v, 3, 1), number(v, 4, 1),
                    number(v, 5, 1));
        } else if (uuid.equals(PERSONAL_INFORMATION_UUID)) {
            callbacks.onPersonInfoReceived(v[0], number(v, 1, 1), number(v, 2, 1), number(v, 3, 1), number(v, 4, 1));
        } else if (uuid.equals(CLOCK_ALARM_1_4_CHARACTERISTIC_UUID)) {
            ArrayList<String> alarms = new ArrayList<>();
            // Takes three bytes per alarm and drops a trailing incomplete group; 12 bytes give 4
            // alarms, and 13 still give 4.
            for (int i = 0; i + 2 < v.length; i += 3) {
                alarms.add(new Gson().toJson(new AlarmInfo(v[i + 1], v[i + 2], v[i])));
            }
            callbacks.onClickAlarmInfoReceived(alarms);
        } else if (uuid.equals(HEART_RATE_CHARACTERISTIC_UUID)) {
            callbacks.onRecivedBloodData(number(v, 0, 1), number(v, 1, 1));
        } else if (uuid.equals(FIND_PHONE_CHARACTERISTIC_UUID)) {
            // Passes the raw byte: 0x1 asks the phone to ring, 0x0 to stop.
            callbacks.onFindPhone(v[0]);
        }
    }

    /**
     * Reads length bytes little-endian, starting at the highest and shifting down; & 0xFF stops
     * sign extension. Example: {0x10,0x27,0x00} at offset 0, length 3 gives 0x002710 = 10000.
     */
    static int number(byte[] v, int offset, int length) {
        int n = 0;
        for (int i = length - 1; i >= 0; i--) {
            n = n << 8 | v[offset + i] & 0xFF;
        }
        return n;
    }

    /**
     * Returns the first service's instance of the UUID, skipping the link-loss service. It is
     * called only while gatt is set: from start() via next(), or after the gatt check in
     * discovery.
     */
    private BluetoothGattCharacteristic find(UUID uuid) {
        for (BluetoothGattService service : gatt.getServices()) {
            // The alert level is written under the immediate alert service, never under link loss.
            if (service.getCharacteristic(uuid) != null && !service.getUuid().equals(LINKLOSS_SERVICE_UUID)) {
                return service.getCharacteristic(uuid);
            }
        }
        return null;
    }

    /**
     * start() returns false when the characteristic is missing or the write is refused; next()
     * then skips it without awaiting a callback.
     */
    private Operation writing(final UUID uuid, final byte[] value) {
        return new Operation() {
            @Override
            public boolean start() {
                BluetoothGattCharacteristic c = find(uuid);
                return c != null && c.setValue(value) && gatt.writeCharacteristic(c);
            }
        };
    }

    private Operation reading(final UUID uuid) {
        return new Operation() {
            @Override
            public boolean start() {
                BluetoothGattCharacteristic c = find(uuid);
                return c != null && gatt.readCharacteristic(c);
            }
        };
    }

    /**
     * Turns notifications on both locally and on the band, through the client configuration
     * descriptor; its callback is onDescriptorWrite.
     */
    private void enableNotifications(final UUID uuid) {
        request(new Operation() {
            @Override
            public boolean start() {
                BluetoothGattCharacteristic c = find(uuid);
                BluetoothGattDescriptor d = c == null ? null
                        : c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                // The band lacks the characteristic or its configuration descriptor, so nothing
                // starts and the queue moves on.
                if (d == null) {
                    return false;
                }
                gatt.setCharacteristicNotification(c, true);
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(d);
            }
        });
    }

    /**
     * With no gatt the operation is dropped, not kept, so anything requested while disconnected is
     * lost.
     */
    private void request(Operation operation) {
        if (gatt != null) {
            requests.add(operation);
            next();
        }
    }

    /**
     * A failed status is reported but does not stop the queue; a stale gatt's completion is
     * ignored, so it cannot clear busy for the current one.
     */
    private void done(BluetoothGatt g, int status) {
        if (g != gatt) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            callbacks.onError("GATT operation failed", status);
        }
        busy = false;
        next();
    }

    // Starts the next operation; when none waits, the next text packet of BLEService.mInitQueue.
    private void next() {
        // Loops until an operation actually starts (busy becomes true) or nothing is left, so
        // operations that fail to start are skipped in a row.
        while (!busy && gatt != null) {
            // Text packets fill in only when no other operation waits, so they always go behind
            // queued reads and writes.
            if (requests.isEmpty() && !BLEService.mInitQueue.isEmpty()) {
                requests.add(writing(MESSAGE_CHARACTERISTIC_UUID, BLEService.mInitQueue.poll().getValue()));
            }
            if (requests.isEmpty()) {
                return;
            }
            busy = requests.poll().start();
        }
    }

    /**
     * Counts missed calls not yet seen (NEW=1); it returns 0 when the query throws, including when
     * it returns no cursor, where getCount() throws.
     */
    public static int UpdateUnAnsweredCalls(Context context) {
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=1",
                new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE) }, null)) {
            return cursor.getCount();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void setManagerCallbacks(BLECommManagerCallbacks callback) {
        callbacks = callback;
    }

    @Override
    public BluetoothDevice GetConnectedDevice() {
        // Stays null from connect() until discovery succeeds.
        return connected ? device : null;
    }

    @Override
    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    @Override
    public BluetoothGattCallback getGattCallback() {
        return gattCallback;
    }

    @Override
    public void connect(BluetoothDevice device, BluetoothGattCallback gattCallback) {
        // Closes any earlier gatt first, so its late callbacks fail the g != gatt checks.
        closeBluetoothGatt();
        BLEService.UserDisconnectedFlag = false;
        this.device = device;
        // autoConnect is false, so this is a direct connection attempt to the device.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    @Override
    public void connect(String address, BluetoothGattCallback gattCallback) {
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), gattCallback);
    }

    @Override
    public void disconnect() {
        // The flag makes the coming STATE_DISCONNECTED report onDeviceDisconnected; the gatt stays
        // open until that callback closes it.
        BLEService.UserDisconnectedFlag = true;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    @Override
    public void closeBluetoothGatt() {
        if (gatt != null) {
            // Clears pending operations and the busy flag; BLEService.mInitQueue is left as it is,
            // so its packets go out on the next connection.
            gatt.close();
        }
        gatt = null;
        connected = false;
        busy = false;
        requests.clear();
    }

    @Override
    public void onLinklossOccur() {
        // Reached from the state-change callback after the flag check; the owner hears of the loss
        // only after the gatt is closed.
        closeBluetoothGatt();
        callbacks.onLinklossOccur();
    }

    @Override
    public void onRefresh() {
        request(reading(RSC_MEASUREMENT_CHARACTERISTIC_UUID));
    }

    @Override
    public void onPastRefresh() {
        request(reading(PAST_RSC_MEASUREMENT_CHARACTERISTIC_UUID));
    }

    @Override
    public void writeSysTime() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Year goes low byte then high byte; Calendar.MONTH counts from 0, so the +1 gives 1-12 as
        // the band expects.
        request(writing(TIME_UUID, new byte[] { (byte) year, (byte) (year >> 8), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND), (byte) currentTemp, (byte) highTemp,
                (byte) lowTemp }));
    }

    @Override
    public void EnableBloodRate() {
        request(writing(HEART_RATE_CHARACTERISTIC_UUID, new byte[] { 0x1 }));
    }

    @Override
    public void DisenableBloodRate() {
        request(writing(HEART_RATE_CHARACTERISTIC_UUID, new byte[] { 0x0 }));
    }

    @Override
    public void readUnAnsweredCall() {
        // Byte 0x0 tells the band no call is ringing; the (byte) cast keeps only the low 8 bits of
        // the count, so 300 becomes 44.
        request(writing(CALL_CHARACTERISTIC_UUID, new byte[] { 0x0, (byte) UpdateUnAnsweredCalls(context) }));
    }

    @Override
    public void fristReadUnAnsweredCall() {
        readUnAnsweredCall();
        // The call log gets the ended call a moment after the phone goes idle, so read it again then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readUnAnsweredCall();
            }
        }, 3000);
    }

    @Override
    public void WriteTargetToWx(int target) {
        // Step goal little-endian in three bytes: 10000 is 0x002710, so the band gets {0x01, 0x10,
        // 0x27, 0x00}.
        request(writing(WX_TARGET_UUID, new byte[] { 0x1, (byte) target, (byte) (target >> 8), (byte) (target >> 16) }));
    }

    @Override
    public void WriteAlertInfo(int alertLevel) {
        // The value goes to the immediate alert service's characteristic, because find() skips
        // link loss.
        request(writing(ALERT_LEVEL_CHARACTERISTIC_UUID, new byte[] { (byte) alertLevel }));
    }

    @Override
    public void WritePersonInfo(byte[] entity) {
        request(writing(PERSONAL_INFORMATION_UUID, entity));
    }

    @Override
    public void ReadPersonInfo() {
        request(reading(PERSONAL_INFORMATION_UUID));
    }

    @Override
    public void WriteCallInfo(byte[] entity) {
        request(writing(CALL_CHARACTERISTIC_UUID, entity));
    }

    @Override
    public void WriteMessageInfo(byte[] entity) {
        // A new text goes behind the packets of earlier texts still waiting.
        if (BLEService.mInitQueue.isEmpty()) {
            // No text packets wait, so the text goes through the normal queue.
            request(writing(MESSAGE_CHARACTERISTIC_UUID, entity));
        } else {
            // Joins the waiting text packets, and next() sends it once the queue is idle and the
            // earlier packets are out.
            BLEService.mInitQueue.add(BLEService.Request.newWriteRequest(entity));
            next();
        }
    }

    @Override
    public void WriteAlarmInfo(List<AlarmInfo> alarmInfoList) {
        // Three bytes per alarm in flag, hour, minute order, the same layout parse reads back.
        byte[] alarms = new byte[alarmInfoList.size() * 3];
        for (int i = 0; i < alarmInfoList.size(); i++) {
            alarms[i * 3] = (byte) alarmInfoList.get(i).getFlag();
            alarms[i * 3 + 1] = (byte) alarmInfoList.get(i).getHour();
            alarms[i * 3 + 2] = (byte) alarmInfoList.get(i).getMinute();
        }
        request(writing(CLOCK_ALARM_1_4_CHARACTERISTIC_UUID, alarms));
    }

    @Override
    public void ReadAlarmInfo() {
        request(reading(CLOCK_ALARM_1_4_CHARACTERISTIC_UUID));
    }
}
