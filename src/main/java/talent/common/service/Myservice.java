/*
 * Subscribes to call-state changes in onCreate and unsubscribes in onDestroy; the listener maps
 * each state to at most one local broadcast and remembers the previous state so that idle is
 * reported only when a call ends.
 */
package talent.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import talent.common.ble.imp.BLEService;

/**
 * 来电监听服务: while running, hands the phone's call states to BLEService as local broadcasts.
 */
public class Myservice extends Service {

	private TelephonyManager telephonyManager;
	/**
	 * Starts idle, so the idle report that comes at once on subscribing yields no broadcast.
	 */
	private int lastState = TelephonyManager.CALL_STATE_IDLE;

	private final PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.i("Myservice", "来电状态 " + state);
			// Trace: ringing sends ACTION_CALL with the number, answering sends
			// ACTION_CALL_OFFHOOK, and hanging up from offhook sends ACTION_CALL_IDLE; a missed
			// call goes from ringing to idle and also sends ACTION_CALL_IDLE.
			Intent intent = null;
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				intent = new Intent(BLEService.ACTION_CALL);
				intent.putExtra(BLEService.EXTRA_INCOMING_NUMBER, incomingNumber);
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				intent = new Intent(BLEService.ACTION_CALL_OFFHOOK);
			} else if (lastState != TelephonyManager.CALL_STATE_IDLE) {
				// listen() reports the current (idle) state at once; only the end of a call counts.
				intent = new Intent(BLEService.ACTION_CALL_IDLE);
			}
			// Updated only after the checks above, which need the previous state.
			lastState = state;
			if (intent != null) {
				LocalBroadcastManager.getInstance(Myservice.this).sendBroadcast(intent);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		// Without LISTEN_NONE the listener would keep receiving call states after the service
		// ends.
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
