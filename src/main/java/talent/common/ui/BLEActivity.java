/*
 * Scans for BLE devices while open, lists each once, and binds to BLEService; the binder is null
 * until the service connects, so taps before then are ignored. Connection and battery changes
 * arrive as local broadcasts, and the screen shows them from the service's own state. The profile
 * editor opens directly, or after the band answers a person-info read.
 */
package talent.common.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import talent.common.ble.imp.BLEService;
import talent.common.ble.imp.BLEService_;
import talent.common.tools.AppManager;
import talent.common.tools.MyPrefs_;

import tanlent.common.simple.iverra.R;

/**
 * Device screen: scans for bands, connects and disconnects through BLEService's binder, shows the
 * state and battery, and opens the settings screens.
 */
@EActivity(R.layout.activity_ble)
public class BLEActivity extends Activity {

	@ViewById(R.id.devicelist)
	ListView devicelist;
	@ViewById(R.id.text_state)
	TextView text_state;
	@ViewById(R.id.text_battery)
	TextView text_battery;

	@Pref
	MyPrefs_ perfers;

	private BLEService myservice;
	/**
	 * Set in onServiceConnected and cleared when the service goes away; every service call first
	 * checks this field or myservice.
	 */
	BLEService.myLocalBinder mBinder;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Kept index-aligned with deviceNames, so a list position is also an index into this list.
	 */
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<String> deviceNames;
	// Set when the profile editor waits for the band's person info.
	private boolean askPersonInfo = false;

	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			addDevice(device);
		}
	};

	@AfterViews
	void init() {
		BackgroundActivity.setbackground(this, perfers.backgroundcolor().get(), R.string.device);
		deviceNames = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		devicelist.setAdapter(deviceNames);
		// BIND_AUTO_CREATE starts the service if it is not already running; onDestroy unbinds it.
		bindService(new Intent(this, BLEService_.class), sconnection, Context.BIND_AUTO_CREATE);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter gives null on hardware without Bluetooth, and scanning is then
		// skipped.
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.startLeScan(scanCallback);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the scan here keeps the callback from adding to a destroyed screen.
		if (mBluetoothAdapter != null)
			mBluetoothAdapter.stopLeScan(scanCallback);
		unbindService(sconnection);
		AppManager.getAppManager().finishActivity(this);
	}

	@UiThread
	void addDevice(BluetoothDevice device) {
		// BluetoothDevice equality is by address, so repeated advertisements from one band add
		// nothing.
		if (!devices.contains(device)) {
			devices.add(device);
			// Bands that advertise no name are listed by address alone.
			deviceNames.add(device.getName() == null ? device.getAddress() : device.getName() + "\n" + device.getAddress());
		}
	}

	@ItemClick(R.id.devicelist)
	void deviceClick(int position) {
		if (mBinder != null) {
			mBluetoothAdapter.stopLeScan(scanCallback);
			// Cleared so that a later loss of link is not taken as a disconnect the user asked
			// for.
			BLEService.UserDisconnectedFlag = false;
			mBinder.connect(devices.get(position).getAddress());
			text_state.setText(R.string.device_connecting);
		}
	}

	@Click(R.id.disconnect)
	void disconnect() {
		if (myservice != null && myservice.isConnected()) {
			// Tells the service that this loss of link is wanted, so it does not reconnect.
			BLEService.UserDisconnectedFlag = true;
			myservice.getBleManager().disconnect();
			text_state.setText(R.string.device_disconnected);
			text_battery.setText("--");
		}
	}

	@Receiver(actions = { BLEService.BROADCAST_CONNECT, BLEService.BROADCAST_BATTERY }, local = true)
	void onStateBroadcast(Intent intent) {
		// A connect broadcast without a battery extra yields -1, which is shown as "--".
		showState(intent.getIntExtra(BLEService.EXTRA_BATTERYVALUE, -1));
	}

	// A battery of -1 means unknown.
	private void showState(int battery) {
		// The connection state comes from the service, not the intent, so both actions refresh it
		// the same way.
		boolean connected = myservice != null && myservice.isConnected();
		text_state.setText(connected ? R.string.device_connected : R.string.device_disconnected);
		// Example: a battery of 85 shows "85%".
		text_battery.setText(battery < 0 ? "--" : battery + "%");
	}

	@Click({ R.id.personinfo, R.id.settag, R.id.remind, R.id.systemsetting })
	void openScreen(View view) {
		switch (view.getId()) {
		case R.id.personinfo:
			startActivity(new Intent(this, PersonalInformation_.class));
			break;
		case R.id.settag:
			// With a band, the editor opens on its person info (onPersonInfo).
			if (myservice != null && myservice.isConnected()) {
				// Set before the read so that only a broadcast answering this request opens the
				// editor.
				askPersonInfo = true;
				myservice.getBleManager().ReadPersonInfo();
			} else {
				startActivity(new Intent(this, SettingTag_.class));
			}
			break;
		case R.id.remind:
			startActivity(new Intent(this, RemindActivity_.class));
			break;
		case R.id.systemsetting:
			startActivity(new Intent(this, SystemSettingAtivity_.class));
			break;
		}
	}

	@Receiver(actions = BLEService.BROADCAST_PERSONINFO, local = true)
	void onPersonInfo(Intent intent) {
		if (askPersonInfo) {
			// Cleared first, so a further person-info broadcast does not open a second editor.
			askPersonInfo = false;
			// putExtras copies every extra of the broadcast into the editor's intent.
			startActivity(new Intent(this, SettingTag_.class).putExtras(intent));
		}
	}

	@Click(R.id.image_title_left)
	void clickfinish() {
		finish();
	}

	private ServiceConnection sconnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBinder = (BLEService.myLocalBinder) service;
			myservice = mBinder.getService();
			showState(myservice.getBattaryValue());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so that later clicks and broadcasts take the not-connected paths.
			myservice = null;
			mBinder = null;
		}
	};
}
