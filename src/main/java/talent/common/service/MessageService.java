/*
 * Registers an SMS-received receiver in onCreate and removes it in onDestroy, so forwarding lasts
 * exactly as long as the service runs; the local broadcast carries only the action, with no sender
 * or text.
 */
package talent.common.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import talent.common.ble.imp.BLEService;

/**
 * 短信监听服务: while running, each incoming SMS becomes a local ACTION_MESSAGE for BLEService.
 */
public class MessageService extends Service {

	private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("MessageService", "收到短信");
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BLEService.ACTION_MESSAGE));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// A receiver registered here gets SMS broadcasts only while this service exists, and
		// onDestroy must unregister it or the context leaks it.
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
