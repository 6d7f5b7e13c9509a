/*
 * Handles each alarm start in one pass: read the address, reconnect if needed, then stop.
 */
package talent.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import talent.common.ble.imp.BLECommManager;

/**
 * Started by PollingUtils after a link loss: reconnects to the band at the "DEVICE_ADDRESS" extra
 * unless the manager is connected or still connecting.
 */
public class PollingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BLECommManager manager = BLECommManager.getManagerInstance(this);
        // A null intent is treated as having no address, so nothing is attempted.
        String address = intent == null ? null : intent.getStringExtra("DEVICE_ADDRESS");
        if (address != null && manager.getBluetoothGatt() == null) {
            Log.i("PollingService", "reconnect " + address);
            manager.connect(address, manager.getGattCallback());
        }
        // stopSelf with this startId stops the service only if no later start has arrived;
        // START_NOT_STICKY keeps the system from restarting it after it is killed, since the next
        // alarm starts it again.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
