/*
 * Declares what a Bluetooth LE manager offers: connecting by device or address with a GATT
 * callback, disconnecting and closing the GATT, and reading or writing device data such as system
 * time, alarms, personal, call and message info.
 */
package talent.common.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import java.util.List;

import talent.common.ble.entity.AlarmInfo;

/**
 * C is the callbacks type an implementation accepts in setManagerCallbacks, bounded by
 * BlueManagerCallbacks.
 */
public interface BlueManager <C extends BlueManagerCallbacks>  {

	void setManagerCallbacks(C callback);

	BluetoothDevice GetConnectedDevice();

	BluetoothGatt getBluetoothGatt();

	void connect(BluetoothDevice device,
			BluetoothGattCallback gattCallback);

	void connect(String address,
			BluetoothGattCallback gattCallback);

	void disconnect();

	void onRefresh();

	void writeSysTime();

	void EnableBloodRate();

	void DisenableBloodRate();

	void onPastRefresh();

	void readUnAnsweredCall();

	void fristReadUnAnsweredCall();

	void WriteTargetToWx(int target);

	void onLinklossOccur();

	void WriteAlertInfo(int alertLevel);

	void closeBluetoothGatt();

	BluetoothGattCallback getGattCallback();


	void WritePersonInfo(byte[] entity);

	void ReadPersonInfo();

	void WriteCallInfo(byte[] entity);

	void WriteMessageInfo(byte[] entity);

	void WriteAlarmInfo(List<AlarmInfo> alarmInfoList);

	void ReadAlarmInfo();

}
