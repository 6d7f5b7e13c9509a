/*
 * Builds the band manager from the subclass's initializeManager(), then serves as that manager's
 * callback sink. The connected flag follows only these callbacks, and it decides whether a
 * personal-info broadcast is written to the band or only flagged in MyPrefs. Clients bind and call
 * LocalBinder.connect with an address. The name, address and battery fields are only stored and
 * returned here, and their setters are the only way they change.
 */
package talent.common.ble;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Arrays;

import talent.common.ble.imp.BLEService;

/**
 * Base of the band service. It builds its manager through initializeManager() on create, keeps the
 * band's name, address ("00:00" when none), battery (-1 when unknown) and connection state from the
 * manager's callbacks, and writes to the band the person info and goal that ACTION_PERAONALINFO
 * carries (person info layout: see BLECommManager), or, while the band is not connected, sets MyPrefs
 * personCache to "TRUE" for HomeActivity to send the profile later.
 */
public abstract class BlueService extends Service implements BlueManagerCallbacks {
	private BlueManager bleManager;
	private String mDeviceName;
	private String mDeviceAddress = "00:00";
	private int mBattaryValue = -1;
	private boolean connected;

	/**
	 * Hands the manager its own GATT callback, so the band's events reach the manager's parser. It
	 * needs onCreate to have run, since bleManager is null before then.
	 */
	public class LocalBinder extends Binder {
		public void connect(String address) {
			bleManager.connect(address, bleManager.getGattCallback());
		}
	}

	private final BroadcastReceiver personInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// While the band is not connected, neither the profile nor the goal is written; only
			// the flag is set, for HomeActivity to resend the profile later.
			if (!connected) {
				BLEService.getMyPrefs().personCache().put("TRUE");
				return;
			}
			// Fills six bytes, with long-sit defaulting to 60, then keeps five when no long-sit
			// extra came. Example: sex 1, age 30, step 70, height 175, weight 70 and no long-sit
			// give [1,30,70,(byte)175,70]; 175 becomes -81 in Java, but the bits 0xAF read back
			// unsigned as 175.
			bleManager.WritePersonInfo(Arrays.copyOf(new byte[] { (byte) intent.getIntExtra(BLEService.EXTRA_SEX, 1),
					(byte) intent.getIntExtra(BLEService.EXTRA_AGE, 0),
					(byte) intent.getIntExtra(BLEService.EXTRA_STEPLENGHT, 0),
					(byte) intent.getIntExtra(BLEService.EXTRA_HEIGHT, 0),
					(byte) intent.getIntExtra(BLEService.EXTRA_WEIGHT, 0),
					(byte) intent.getIntExtra(BLEService.EXTRA_LONGSITTIME, 60) },
					intent.hasExtra(BLEService.EXTRA_LONGSITTIME) ? 6 : 5));
			// Queued behind the profile write, so the band gets the profile first and then the
			// goal (0 when the extra is missing).
			bleManager.WriteTargetToWx(intent.getIntExtra(BLEService.EXTRA_GOAL, 0));
		}
	};

	protected abstract BlueManager initializeManager();

	@Override
	public void onCreate() {
		super.onCreate();
		// The manager is built before the receiver is registered, so onReceive never meets a null
		// bleManager.
		bleManager = initializeManager();
		LocalBroadcastManager.getInstance(this).registerReceiver(personInfoReceiver,
				new IntentFilter(BLEService.ACTION_PERAONALINFO));
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy(), so no broadcast reaches the receiver of a dead
		// service.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(personInfoReceiver);
		super.onDestroy();
	}

	public BlueManager getBleManager() {
		return bleManager;
	}

	public boolean isConnected() {
		return connected;
	}

	public String getDeviceAddress() {
		return mDeviceAddress;
	}

	public void setmDeviceAddress(String address) {
		mDeviceAddress = address;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public void setmDeviceName(String name) {
		mDeviceName = name;
	}

	public int getBattaryValue() {
		return mBattaryValue;
	}

	public void setBattaryValue(int value) {
		mBattaryValue = value;
	}

	@Override
	public void onDeviceConnected() {
		connected = true;
	}

	@Override
	public void onDeviceDisconnected() {
		connected = false;
	}

	@Override
	public void onLinklossOccur() {
		// A lost link clears the flag just as a user disconnect does, so broadcasts from then on
		// are only cached.
		connected = false;
	}

	@Override
	public void onBonded() {
		Log.i("BlueService", "onBonded " + mDeviceAddress);
	}

	@Override
	public void onError(String message, int errorCode) {
		Log.i("BlueService", "onError " + message + " " + errorCode);
	}

	@Override
	public void onDeviceNotSupported() {
		Log.i("BlueService", "onDeviceNotSupported");
	}
}
