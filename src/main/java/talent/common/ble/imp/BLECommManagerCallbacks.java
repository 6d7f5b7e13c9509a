/*
 * Lists what BLECommManager hands out after parsing a notification or read, on the main thread, on
 * top of the connection events it inherits. The implementer receives the numbers already decoded
 * from the band's bytes.
 */
package talent.common.ble.imp;

import java.util.ArrayList;

import talent.common.ble.BlueManagerCallbacks;

/**
 * Band data that BLECommManager parses out of notifications and reads.
 */
public interface BLECommManagerCallbacks extends BlueManagerCallbacks {

    /**
     * strides gets bytes [3-5] (steps); activity comes last, though the band sends it in byte 0.
     */
    void onMeasurementReceived(float speed, int strides, int totaldistance, int calorie, int sporttime,
                               int deeptime, int lighttime, int waketimes, int activity);

    void onPastMeasurementReceived(float speed, int strides, int totaldistance, int calorie, int sporttime,
                                   int deeptime, int lighttime, int waketimes, int activity);

    void onPersonInfoReceived(int sex, int age, int steplenght, int height, int weight, int longsit);

    /** A band without the long-sit reminder answers five bytes. */
    void onPersonInfoReceived(int sex, int age, int steplenght, int height, int weight);

    void onClickAlarmInfoReceived(ArrayList<String> clickalarm);

    /**
     * The raw FIND_PHONE byte: 0x1 means ring, 0x0 means stop.
     */
    void onFindPhone(byte alarm);

    void onBatteryValueReceived(int value);

    /**
     * bloodpressure receives byte [1] of the heart-rate notification, and heartrate receives byte
     * [0].
     */
    void onRecivedBloodData(int heartrate, int bloodpressure);
}
