/*
 * Runs as a foreground Android service that links the phone to a Bluetooth device. Data from the
 * device arrives through the BLECommManagerCallbacks methods and is repackaged into local
 * broadcasts for the app's screens. Phone events arrive as local broadcasts: incoming calls,
 * messages and app notifications. These are encoded into small byte frames and written back
 * through the manager returned by getBleManager. The injected preferences gate each push, and the
 * last connected address saved there drives reconnection at startup and after link loss. A
 * background thread started in onStartCommand keeps the ongoing notification in step with whether
 * the app is in the foreground, using the static APP_ONFRONT and APP_ONBACK flags that
 * onBackCommand also sets.
 */
package talent.common.ble.imp;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

import talent.common.ble.BlueManager;
import talent.common.ble.BlueService;
import talent.common.control.utils.StringUtils;
import talent.common.service.PollingService;
import talent.common.service.PollingUtils;
import talent.common.tools.AppManager;
import talent.common.tools.MyPrefs_;
import talent.common.tools.NotificationUtils;
import talent.common.tools.PushServiceUtils;
import talent.common.ui.HomeActivity_;

import tanlent.common.simple.iverra.R;

@EService
public class BLEService extends BlueService implements BLECommManagerCallbacks {
    //extra
    public final static String BROADCAST_RSC_MEASUREMENT = "gamestool.rsc.BROADCAST_RSC_MEASUREMENT";
    /**
     * These actions go out through LocalBroadcastManager, so only receivers inside this app's
     * process get them; the live and past measurement broadcasts carry the same nine extras.
     */
    public final static String BROADCAST_RSC_PAST_MEASUREMENT = "gamestool.rsc.BROADCAST_RSC_PAST_MEASUREMENT";
    public final static String BROADCAST_PERSONINFO = "gamestool.rsc.BROADCAST_PERSONINFO";
    public final static String BROADCAST_BLOODDATA = "gamestool.rsc.BROADCAST_BLOODDATA";

    public final static String BROADCAST_CLICKALARM = "gamestool.rsc.BROADCAST_CLICKALARM";

    public final static String BROADCAST_CONNECT = "gamestool.rsc.BROADCAST_CONNECT";

    public final static String BROADCAST_BATTERY = "gamestool.rsc.BROADCAST_BATTERY";
    public final static String BROADCAST_DATAFRESH = "gamestool.rsc.BROADCAST_DATAFRESH";
    public final static String BROADCAST_PASTDATAFRESH = "gamestool.rsc.BROADCAST_PASTDATAFRESH";

    /**
     * EXTRA_BATTERYVALUE carries -1 on link loss, as onLinklossOccur sends; otherwise it carries
     * the level reported by the device.
     */
    public final static String EXTRA_BATTERYVALUE = "gamestool.rsc.EXTRA_BATTERYVALUE";
    public final static String EXTRA_CONNECTSTATUS = "gamestool.rsc.EXTRA_CONNECTSTATUS";

    public final static String EXTRA_RATE = "gamestool.rsc.EXTRA_RATE";
    public final static String EXTRA_BLOOD = "gamestool.rsc.EXTRA_BLOOD";

    public final static String EXTRA_CLICKALARM = "gamestool.rsc.EXTRA_CLICKALARM";

    public final static String EXTRA_SPEED = "gamestool.rsc.EXTRA_SPEED";
    public final static String EXTRA_STRIDES = "gamestool.rsc.EXTRA_STRIDES";
    public final static String EXTRA_SPORTTIME = "gamestool.rsc.EXTRA_SPORTTIME";
    public final static String EXTRA_DEEPTIME = "gamestool.rsc.EXTRA_DEEPTIME";
    public final static String EXTRA_WAKETIMES = "gamestool.rsc.EXTRA_WAKETIMES";
    public final static String EXTRA_LIGHTTIME = "gamestool.rsc.EXTRA_LIGHTTIME";
    public final static String EXTRA_CALORIE = "gamestool.rsc.EXTRA_CALORIE";
    public final static String EXTRA_TOTAL_DISTANCE = "gamestool.rsc.EXTRA_TOTAL_DISTANCE";
    public final static String EXTRA_ACTIVITY = "gamestool.rsc.EXTRA_ACTIVITY";
    public final static String EXTRA_SEX = "gamestool.rsc.EXTRA_SEX";
    public static final String EXTRA_AGE = "gamestool.rsc.EXTRA_AGE";
    public static final String EXTRA_STEPLENGHT = "gamestool.rsc.EXTRA_STEPLENGHT";
    public static final String EXTRA_HEIGHT = "gamestool.rsc.EXTRA_HEIGHT";
    public static final String EXTRA_WEIGHT = "gamestool.rsc.EXTRA_WEIGHT";
    public static final String EXTRA_GOAL = "gamestool.rsc.EXTRA_GOAL";
    public static final String EXTRA_LONGSITTIME = "gamestool.rsc.EXTRA_LONGSITTIME";
    /**
     * Shared by the foreground notification posted in onStartCommand and the updates posted by
     * onCommand, so each update replaces the one ongoing notification instead of adding another.
     */
    public static final int APP_NOTIFICATION_ID = 1111;
    /**
     * Delivered to onAppNotification, with EXTRA_NOTIFICATION holding the source package name and
     * EXTRA_NOTIFICATION_TEXT the text.
     */
    public final static String BROADCAST_NOTIFICATION = "gamestool.rsc.BROADCAST_NOTIFICATION";
    public final static String EXTRA_NOTIFICATION = "gamestool.rsc.EXTRA_NOTIFICATION";
    public final static String EXTRA_NOTIFICATION_TEXT = "gamestool.rsc.EXTRA_NOTIFICATION_TEXT";
    public final static String ACTION_PERAONALINFO = "gamestool.rsc.ACTION_PERAONALINFO";
    public final static String ACTION_CLICKALARM = "gamestool.rsc.ACTION_CLICKALARM";
    /**
     * ACTION_CALL is handled by onCall, ACTION_CALL_OFFHOOK by onCallHook, ACTION_CALL_IDLE by
     * onCallIdle and ACTION_MESSAGE by onMessage.
     */
    public final static String ACTION_CALL = "gamestool.rsc.ACTION_CALL";
    public final static String ACTION_MESSAGE = "gamestool.rsc.ACTION_MESSAGE";
    public final static String ACTION_CALL_OFFHOOK = "gamestool.rsc.ACTION_CALL_OFFHOOK";
    public final static String ACTION_CALL_IDLE = "gamestool.rsc.ACTION_CALL_IDLE";
    public final static String EXTRA_INCOMING_NUMBER = "gamestool.rsc.EXTRA_INCOMING_NUMBER";
    public final static String EXTRA_DEVICENAME = "gamestool.rsc.EXTRA_DEVICENAME";
    public final static String EXTRA_DEVICEADDR = "gamestool.rsc.EXTRA_DEVICEADDR";

    public static final String TEXTPUSH_NOTIFICATION_WX = "com.tencent.mm";
    public static final String TEXTPUSH_NOTIFICATION_QQ = "com.tencent.mobileqq";
    public static final String TEXTPUSH_NOTIFICATION_SMS = "com.android.mms";
    /**
     * The package names are joined with ';' and tested with String.contains in onAppNotification,
     * so the test is a substring match on this joined text rather than a list lookup.
     */
    public static final String TEXTPUSH_NOTIFICATION_COLLECTION = TEXTPUSH_NOTIFICATION_QQ + ";"
            + TEXTPUSH_NOTIFICATION_WX + ";" + TEXTPUSH_NOTIFICATION_SMS;
    /**
     * APP_ONFRONT and APP_ONBACK record which notification state the monitor thread last posted.
     * LINKLOSS is set on link loss or an unrequested disconnect and cleared on connect.
     * UserDisconnectedFlag, when true, keeps a disconnect from counting as link loss. APP_HASHEART
     * selects the phone number encoding in onCall.
     */
    public static Boolean APP_ONBACK = false;
    public static Boolean APP_ONFRONT = false;
    public static Boolean APP_HASHEART = false;
    public static Boolean LINKLOSS = false;
    public static boolean UserDisconnectedFlag = false;
    /**
     * Static copy of the injected preferences, assigned in onCreate so getMyPrefs can hand them
     * out without a service reference; it is null until the first onCreate.
     */
    static MyPrefs_ myPrefs;
    /**
     * Last known device address; '00:00' is the placeholder for none and is checked before
     * reconnecting in onLinklossOccur.
     */
    private String addr = "00:00";

    /**
     * Static queue of write requests. pushTextToDevice writes the first packet of a message
     * directly and appends the remaining packets here, in packet order.
     */
    public static LinkedList<Request> mInitQueue = new LinkedList<>();

    public static MyPrefs_ getMyPrefs() {
        return myPrefs;
    }
    @Pref
    MyPrefs_ prefers;
    @SystemService
    Vibrator vibratorob;
    /**
     * Written by onDestroy on the main thread and read by the monitor thread's loop; volatile
     * makes that write visible to the other thread.
     */
    private volatile boolean isStop = false;
    /**
     * onStartCommand runs on every start request, and this flag keeps it to one monitor thread per
     * service instance.
     */
    private boolean isMonitoring = false;
    /**
     * Created in onCreate before reconnect(), which connects through it, and returned by onBind.
     */
    myLocalBinder Binder;

    /*---------Binder------------*/
    public class myLocalBinder extends LocalBinder {
        /**
         * Lets a bound client call this service's methods directly.
         */
        public BLEService getService() {
            return BLEService.this;
        }
    }

    @Override
    public String getDeviceAddress() {
        // The base class reports '00:00' when it has no address. The address last saved in
        // preferences by onDeviceConnected is returned instead, which isOwnDevice and the pairing
        // handler rely on.
        String addr = super.getDeviceAddress();
        if (addr.equals("00:00")) {
            addr = prefers.deviceaddr().get();
        }
        return addr;
    }

    @Override
    public void onMeasurementReceived(float speed, int strides,
                                      int totaldistance, int calorie, int sporttime, int deeptime,
                                      int lighttime, int waketimes, int activity) {
        // Repackages the nine live values into one local broadcast; receivers read them back with
        // the EXTRA_ keys, speed as a float and the rest as ints.
        final Intent broadcast = new Intent(BROADCAST_RSC_MEASUREMENT);
        broadcast.putExtra(EXTRA_SPEED, speed);
        broadcast.putExtra(EXTRA_STRIDES, strides);
        broadcast.putExtra(EXTRA_TOTAL_DISTANCE, totaldistance);
        broadcast.putExtra(EXTRA_CALORIE, calorie);
        broadcast.putExtra(EXTRA_SPORTTIME, sporttime);
        broadcast.putExtra(EXTRA_DEEPTIME, deeptime);
        broadcast.putExtra(EXTRA_LIGHTTIME, lighttime);
        broadcast.putExtra(EXTRA_WAKETIMES, waketimes);
        broadcast.putExtra(EXTRA_ACTIVITY, activity);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        Log.i("BLEService", "发送实时数据广播");
    }

    @Override
    public void onPastMeasurementReceived(float speed, int strides,
                                           int totaldistance, int calorie, int sporttime, int deeptime,
                                           int lighttime, int waketimes, int activity) {
        // Same extras as onMeasurementReceived but under BROADCAST_RSC_PAST_MEASUREMENT, so
        // receivers can tell stored history apart from live data.
        final Intent broadcast = new Intent(BROADCAST_RSC_PAST_MEASUREMENT);
        broadcast.putExtra(EXTRA_SPEED, speed);
        broadcast.putExtra(EXTRA_STRIDES, strides);
        broadcast.putExtra(EXTRA_TOTAL_DISTANCE, totaldistance);
        broadcast.putExtra(EXTRA_CALORIE, calorie);
        broadcast.putExtra(EXTRA_SPORTTIME, sporttime);
        broadcast.putExtra(EXTRA_DEEPTIME, deeptime);
        broadcast.putExtra(EXTRA_LIGHTTIME, lighttime);
        broadcast.putExtra(EXTRA_WAKETIMES, waketimes);
        broadcast.putExtra(EXTRA_ACTIVITY, activity);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    @Override
    public void onPersonInfoReceived(int sex, int age, int steplenght,
                                     int height, int weight, int longsit) {
        // This six-value variant is the only one that adds EXTRA_LONGSITTIME.
        final Intent broadcast = new Intent(BROADCAST_PERSONINFO);
        broadcast.putExtra(EXTRA_SEX, sex);
        broadcast.putExtra(EXTRA_AGE, age);
        broadcast.putExtra(EXTRA_STEPLENGHT, steplenght);
        broadcast.putExtra(EXTRA_HEIGHT, height);
        broadcast.putExtra(EXTRA_WEIGHT, weight);
        broadcast.putExtra(EXTRA_LONGSITTIME, longsit);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    @Override
    public void onPersonInfoReceived(int sex, int age, int steplenght,
                                     int height, int weight) {

        // Shares BROADCAST_PERSONINFO with the six-value variant but omits EXTRA_LONGSITTIME, so
        // receivers reading that key get their own default.
        final Intent broadcast = new Intent(BROADCAST_PERSONINFO);
        broadcast.putExtra(EXTRA_SEX, sex);
        broadcast.putExtra(EXTRA_AGE, age);
        broadcast.putExtra(EXTRA_STEPLENGHT, steplenght);
        broadcast.putExtra(EXTRA_HEIGHT, height);
        broadcast.putExtra(EXTRA_WEIGHT, weight);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    @Override
    public void onClickAlarmInfoReceived(ArrayList<String> clickalarm) {
        // Forwards the alarm strings unchanged as a string-list extra.
        final Intent broadcast = new Intent(BROADCAST_CLICKALARM);
        broadcast.putStringArrayListExtra(EXTRA_CLICKALARM, clickalarm);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * 当手机发出鸣叫
     */
    private Ringtone mRingtoneAlarm;

    @Override
    public void onFindPhone(byte alarm) {
        // The alarm ringtone is built on first use and reused by later start and stop commands.
        if (mRingtoneAlarm == null) {
            initializeAlarm(getApplicationContext());
        }
        // Value 1 starts the alert, 0 stops it, and any other value is ignored. The first pattern
        // entry is a delay, then entries alternate on and off. That gives five one-second pulses,
        // each after a two-second pause, about fifteen seconds in all; -1 means no repeat.
        if (alarm == 0x1) {
            vibratorob.vibrate(new long[] { 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000, 2000, 1000 }, -1);
            if (mRingtoneAlarm != null) {
                mRingtoneAlarm.play();
            }
        } else if (alarm == 0x0) {
            // Stopping cancels both the vibration and the ringtone.
            vibratorob.cancel();
            if (mRingtoneAlarm != null) {
                mRingtoneAlarm.stop();
            }
        }
    }

    @Receiver(actions = BROADCAST_NOTIFICATION, local = true)
    protected void onAppNotification(Intent intent) {

        // Either extra may be null; a null or empty text fails the check below and goes to the
        // app-filter branch.
        String appPkgName = intent.getStringExtra(EXTRA_NOTIFICATION);
        String appNotifiText = intent.getStringExtra(EXTRA_NOTIFICATION_TEXT);

        String textPush = prefers.textpush().get();

        // Text is pushed only when it is non-empty, the textpush setting is the string TRUE and
        // the package appears in TEXTPUSH_NOTIFICATION_COLLECTION. A name matching only part of
        // that joined string passes this test but reaches no case below, so nothing is sent for
        // it.
        if (!StringUtils.isEmpty(appNotifiText) && textPush.equals("TRUE")
                && TEXTPUSH_NOTIFICATION_COLLECTION.contains(appPkgName)) {
            // Each source gets its own type byte, placed first in every frame: 3 for
            // TEXTPUSH_NOTIFICATION_SMS, 1 for TEXTPUSH_NOTIFICATION_QQ and 2 for
            // TEXTPUSH_NOTIFICATION_WX.
            switch (appPkgName) {
                case TEXTPUSH_NOTIFICATION_SMS:
                    Log.i("BLEService", "SMS消息  ");
                    pushTextToDevice((byte) 0x03, appNotifiText);
                    break;
                case TEXTPUSH_NOTIFICATION_QQ:
                    Log.i("BLEService", "QQ消息  ");
                    pushTextToDevice((byte) 0x01, appNotifiText);
                    break;
                case TEXTPUSH_NOTIFICATION_WX:
                    Log.i("BLEService", "WX消息  ");
                    pushTextToDevice((byte) 0x02, appNotifiText);
                    break;
            }
        } else {
            Log.i("BLEService", "收到第三方通知 " + appPkgName);
            if (appPkgName != null && appPkgName != "") {
                // filterApp holds a JSON array of package names chosen for alerts; it is parsed
                // with Gson on every notification that reaches here.
                String applist = prefers.filterApp().get();
                if (applist != "") {
                    Log.i("BLEService", "保存的APP列表  " + applist);
                    Gson gson = new Gson();
                    ArrayList<String> apps = gson.fromJson(applist,
                            new TypeToken<ArrayList<String>>() {
                            }.getType());

                    if (apps != null && apps.contains(appPkgName)) {
                        Log.i("BLEService", "收到第三方提醒  " + appPkgName);
                        // Apps in the filter list get no text, only the same two-byte frame {1, 0}
                        // that onMessage writes, and only while connected.
                        byte[] switchBuffer = new byte[2];
                        switchBuffer[0] = 0x1;
                        switchBuffer[1] = 0x0;
                        if (super.isConnected()) {
                            super.getBleManager()
                                    .WriteMessageInfo(switchBuffer);
                        }
                    }
                }
            }
        }
    }

    /**
     * 向设备端推送消息
     *
     * @param type           消息类型
     * @param appNotifiText 消息内容
     */
    private void pushTextToDevice(byte type, String appNotifiText) {
        try {
            // The message is split into 20-byte frames. Byte 0 is the type, byte 1 the total frame
            // count and byte 2 the 1-based frame index; bytes 3 to 19 carry 17 bytes of UTF-8
            // text.
            byte[] appNotifiTextBytes = appNotifiText.getBytes("UTF-8");
            int lenth = appNotifiTextBytes.length;
            int pakeage;
            // The frame count is the byte length divided by 17, rounded up. For 40 bytes, 40 % 17
            // is 6, so 40 / 17 + 1 gives 3 frames, carrying bytes 0-16, 17-33 and 34-39.
            if (lenth % 17 == 0) {
                pakeage = lenth / 17;
            } else {
                pakeage = lenth / 17 + 1;
            }
            // At most 60 frames are sent, so text beyond its first 1020 bytes (60 × 17) is
            // dropped, and the count fits in byte 1. An empty text gives 0 frames and nothing is
            // sent.
            if (pakeage >= 60) {
                pakeage = 60;
            }
            Log.i("BLEService", "写消息推送:包总数：" + pakeage);
            for (int i = 0; i < pakeage; i++) {
                byte[] switchBuffer = new byte[20];
                // builder only collects a hex dump of the frame for the log.
                StringBuilder builder = new StringBuilder("0x");
                switchBuffer[0] = type;
                builder.append(type + " 0x");
                switchBuffer[1] = (byte) (pakeage);
                builder.append(pakeage + " 0x");
                switchBuffer[2] = (byte) (i + 1);
                builder.append((i + 1) + " 0x");
                int startlength = i * 17;
                int writelength;
                // A frame takes a full 17 bytes while more text follows it; otherwise it takes the
                // remainder. In the 40-byte example the third frame takes 40 - 34 = 6 bytes.
                if ((i + 1) * 17 < lenth) {
                    writelength = 17;
                } else {
                    writelength = lenth - (i * 17);
                }
                for (int j = 0; j < writelength; j++) {
                    switchBuffer[(j + 3)] = appNotifiTextBytes[(startlength + j)];
                    builder.append(Integer.toHexString(appNotifiTextBytes[(startlength + j)] & 0xFF) + " 0x");
                }
                // Only the last frame is padded, with 0x20 (an ASCII space), up to 17 bytes, so
                // the 6-byte frame above gets 11 spaces. Under the 60-frame cap that last frame is
                // full and gets no padding.
                if (i == pakeage - 1) {
                    for (int j = writelength; j < 17; j++) {
                        switchBuffer[(j + 3)] = 0x20;
                        builder.append("0x20 ");
                    }
                }
                // The first frame is written at once, and only if connected. Later frames go to
                // mInitQueue whether or not the device is connected.
                if (i == 0) {
                    Log.i("MESSAGE_CHARACTERISTIC_UUID", "写消息推送");
                    if (super.isConnected()) {
                        Log.i("BLEService", "写消息推送" + builder.toString());
                        super.getBleManager()
                                .WriteMessageInfo(switchBuffer);
                    }
                } else {
                    mInitQueue.add(Request.newWriteRequest(switchBuffer));
                    Log.i("BLEService", "写消息推送" + builder.toString());
                }
            }
        } catch (UnsupportedEncodingException e) {

        }
    }

    @Receiver(actions = ACTION_CALL, local = true)
    protected void onCall(Intent intent) {
        Log.i("BLEService", ACTION_CALL);
        String sPhoneNumber = intent.getStringExtra(EXTRA_INCOMING_NUMBER);
        // A missing number gives length 0, so only the two header bytes are filled.
        int lenth = sPhoneNumber != null ? sPhoneNumber.length() : 0;
        // The unanswered-call count goes into byte 1; the cast to byte keeps only its low eight
        // bits.
        int unansweredCalls = BLECommManager.UpdateUnAnsweredCalls(this);
        Log.i("BLEService", "UpdateUnAnsweredCalls" + unansweredCalls);
        // Call frame: byte 0 is 1, byte 1 the unanswered count, and bytes 2-19 up to 18 bytes of
        // the number; unused bytes stay 0. Without APP_HASHEART, the number 138 gives bytes 1, 3,
        // 8 at positions 2-4.
        byte[] switchBuffer = new byte[20];
        switchBuffer[0] = 0x1;
        switchBuffer[1] = (byte) unansweredCalls;
        if (sPhoneNumber != null) {
            try {
                // In this branch each character is parsed as a decimal digit and stored as its
                // value, e.g. '5' becomes 5, not its character code. A non-digit, such as a
                // leading '+', ends the number there.
                if (!APP_HASHEART) {
                    if (lenth > 18) {
                        lenth = 18;
                    }
                    for (int j = 0; j < lenth; j++) {
                        switchBuffer[(j + 2)] = Byte.valueOf(sPhoneNumber.substring(j, j + 1));
                    }
                } else {
                    // The number is left-justified and space-padded to 18 characters before UTF-8
                    // encoding. So '12345' fills bytes 2-19 with its five character codes followed
                    // by thirteen spaces; a longer number is cut to its first 18 bytes.
                    byte[] bytes = String.format("%-18s", sPhoneNumber).getBytes("UTF-8");
                    lenth = bytes.length;
                    if (lenth > 18) {
                        lenth = 18;
                    }
                    for (int j = 0; j < lenth; j++) {
                        switchBuffer[(j + 2)] = bytes[j];
                    }
                }

            } catch (UnsupportedEncodingException | NumberFormatException e) {
                // On a bad digit, the digits already stored stay in the frame and the write below
                // still happens, since the exception is only printed.
                e.printStackTrace();
            }
        }
        // The frame is built even when it is not sent; it is written only while connected and with
        // the callpush setting TRUE.
        if (super.isConnected() && prefers.callpush().get().equals("TRUE")) {
            super.getBleManager()
                    .WriteCallInfo(switchBuffer);
        }
    }

    @Receiver(actions = ACTION_CALL_IDLE, local = true)
    protected void onCallIdle(Intent intent) {
        Log.i("BLEService", ACTION_CALL_IDLE);
        if (super.isConnected() && prefers.callpush().get().equals("TRUE")) {
            // After a call ends, the manager is asked to read unanswered calls again, under the
            // same connection and callpush checks as onCall.
            getBleManager().fristReadUnAnsweredCall();
        }
    }

    @Receiver(actions = ACTION_CALL_OFFHOOK, local = true)
    protected void onCallHook(Intent intent) {
        Log.i("BLEService", ACTION_CALL_OFFHOOK);
        if (super.isConnected() && prefers.callpush().get().equals("TRUE")) {
            // Answering a call triggers the same unanswered-call read as onCallIdle.
            getBleManager().fristReadUnAnsweredCall();
        }
    }

    @Receiver(actions = ACTION_MESSAGE, local = true)
    protected void onMessage(Intent intent) {
        Log.i("BLEService", "短信来到了么?");
        // Two-byte alert frame {1, 0} with no text. At startup checkPushNotification turns
        // messagepush off whenever textpush is on, so that check never leaves this alert and the
        // text push in onAppNotification both enabled.
        byte[] switchBuffer = new byte[2];
        switchBuffer[0] = 0x1;
        switchBuffer[1] = 0x0;
        if (super.isConnected() && prefers.messagepush().get().equals("TRUE")) {
            super.getBleManager()
                    .WriteMessageInfo(switchBuffer);
        }
    }

    @Receiver(actions = "android.bluetooth.device.action.PAIRING_REQUEST")
    protected void onParing(Intent intent) {
        Log.i("BLEService", "配对请求来到了么?");
        BluetoothDevice btDevice = intent
                .getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT",
                Integer.MIN_VALUE);
        // Pairing requests for other devices are left to the system; only the address matching
        // getDeviceAddress is handled here.
        if (btDevice == null || !isOwnDevice(btDevice)) {
            return;
        }
        try {
            Log.d("BLEService", "取消配对");
            showToast("PAIRING_CANCEL");
            // The request is confirmed first. Only if that returns true is the hidden
            // cancelBondProcess invoked through reflection and the notification cancelled.
            // Reflection failures and any other exception are caught and printed.
            if (btDevice.setPairingConfirmation(true)) {
                cancelBondProcess(btDevice.getClass(), btDevice);
                // The id passed to cancel is the resource id of the platform's Bluetooth status
                // icon.
                int NOTIFICATION_ID = android.R.drawable.stat_sys_data_bluetooth;

                cancelBondProcess(btDevice.getClass(), btDevice);
                NotificationManager manager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                manager.cancel(NOTIFICATION_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isOwnDevice(BluetoothDevice device) {
        String address = getDeviceAddress();
        // With '00:00' or no address, no device counts as our own; the comparison ignores letter
        // case.
        return address != null && !address.equals("00:00")
                && address.equalsIgnoreCase(device.getAddress());
    }

    boolean cancelBondProcess(Class btClass, BluetoothDevice device)
            throws Exception {
        // cancelBondProcess is not in the public BluetoothDevice API, so it is looked up by name.
        // getMethod throws NoSuchMethodException when the platform lacks it, and that reaches
        // onParing's catch.
        Method cancelBondMethod = btClass.getMethod("cancelBondProcess");
        Boolean returnValue = (Boolean) cancelBondMethod.invoke(device);
        Log.d("BLEService", "取消配对" + returnValue.booleanValue());
        return returnValue.booleanValue();
    }

    private void initializeAlarm(Context context) {
        // Uses the default alarm sound and routes it to the alarm stream, so the alarm volume
        // controls it.
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        mRingtoneAlarm = RingtoneManager.getRingtone(context, alarmSound);
        // Sets audio stream type used for playback to alarm stream
        mRingtoneAlarm.setStreamType(AudioManager.STREAM_ALARM);
    }


    @Override
    public void onBatteryValueReceived(int value) {
        // Broadcasts the level and also stores it in the base class, where the disconnect handlers
        // store -1.
        final Intent broadcast = new Intent(BROADCAST_BATTERY);
        broadcast.putExtra(EXTRA_BATTERYVALUE, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        super.setBattaryValue(value);
    }

    @Override
    protected BlueManager initializeManager() {
        // Registers this service as the manager's callback target and keeps the manager in
        // bleManager. onDeviceConnected reads the connected device's name and address from it.
        bleManager = BLECommManager.getManagerInstance(getApplicationContext());
        bleManager.setManagerCallbacks(this);
        Log.i("BLEService", "初始化MAnager");
        return bleManager;
    }


    private BLECommManager bleManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("BLEService", "onStart" + prefers.callpush().get());
        Log.i("BLEService", "onStart" + prefers.messagepush().get());

        // Starts or stops the call and message listener services to match the saved settings.
        checkPushNotification();

        // From here on getMyPrefs returns these preferences.
        myPrefs = prefers;
        // Binder must exist before reconnect(), which connects through Binder.connect.
        Binder = new myLocalBinder();

        Log.i("BLEService", "onCreate" + prefers.deviceaddr().get());
        // Connects at once to the last saved device, if there is one.
        reconnect();
    }

    void checkPushNotification() {
        // With textpush TRUE, messagepush is stored as FALSE before it is read below, so the
        // message service gets stopped.
        if (prefers.textpush().get().equals("TRUE")) {
            prefers.messagepush().put("FALSE");
        }
        String callPush = prefers.callpush().get();
        // Any value other than TRUE or FALSE leaves the call service as it is; the same holds for
        // the message service below.
        if (callPush.equals("FALSE")) {
            PushServiceUtils.stopCallService(getApplicationContext());
        } else if (callPush.equals("TRUE")) {
            PushServiceUtils.startCallService(getApplicationContext());
        }
        String messagePush = prefers.messagepush().get();
        if (messagePush.equals("FALSE")) {
            PushServiceUtils.stopMessageService(getApplicationContext());
        } else if (messagePush.equals("TRUE")) {
            PushServiceUtils.startMessageService(getApplicationContext());
        }

    }

    /**
     * 当应用在后台 前台进入后台 进入应用
     *
     * @param context
     */
    public static void onBackCommand(final Context context) {
        // Points the notification at the activity AppManager reports as current, so tapping it
        // returns there; with none, HomeActivity_ is used.
        if (AppManager.getAppManager().currentActivity() != null) {
            onCommand(context, AppManager.getAppManager().currentActivity().getClass());
        } else {
            onCommand(context, HomeActivity_.class);
        }
        // Setting APP_ONBACK keeps the monitor thread from posting this again until the app
        // returns to the front.
        APP_ONBACK = true;
    }

    public static void onCommand(final Context context, final Class<?> activityClass) {
        PendingIntent pendingintent = PendingIntent.getActivity(context, 0,
                new Intent(context.getApplicationContext(), activityClass), 0);
        Notification notification = NotificationUtils.CreateAppNotification(context,
                context.getString(R.string.app_name),
                context.getString(R.string.application_state),
                context.getString(R.string.app_name), pendingintent);
        // Plain assignment replaces any flags set by CreateAppNotification with FLAG_ONGOING_EVENT
        // alone, so the user cannot swipe the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager notificationmanager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id as the foreground notification, so this replaces its content.
        notificationmanager.notify(APP_NOTIFICATION_ID, notification);
    }

    public boolean isAppOnForeground() {
        boolean flag = false;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // True only when a running process named after the package has foreground importance; a
        // null process list gives false.
        if (list != null) {
            for (RunningAppProcessInfo appProcess : list) {
                if (appProcess.processName.equals(this.getPackageName())
                        && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("BLEService", "onStartCommand" + super.getDeviceName());
        PendingIntent pendingintent = PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity_.class), 0);
        Notification notification = NotificationUtils.CreateAppNotification(this, getString(R.string.app_name),
                getString(R.string.application_state),
                getString(R.string.app_name), pendingintent);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // Runs on every start request, before the monitor check below, so the foreground
        // notification is posted again each time.
        startForeground(APP_NOTIFICATION_ID, notification);
        final Context service = this;
        // Checks once a second whether the app is in the foreground. The notification is re-posted
        // only when APP_ONFRONT or APP_ONBACK changes, not on every tick. One such thread runs per
        // service; its loop ends after onDestroy sets isStop.
        if (isMonitoring) {
            return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);
        }
        isMonitoring = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    while (!isStop) {
                        Thread.sleep(1000);
                        // Coming to the front clears APP_ONBACK, so the next move to the back
                        // posts the background notification again.
                        if (isAppOnForeground()) {// app在前台
                            APP_ONBACK = false;
                            if (!APP_ONFRONT) {
                                onCommand(service, HomeActivity_.class);
                                APP_ONFRONT = true;
                            }
                        } else {// app在后台或app退出
                            // Going to the back clears APP_ONFRONT; onBackCommand then sets
                            // APP_ONBACK, so the background notification is posted once per
                            // change.
                            APP_ONFRONT = false;
                            if (!APP_ONBACK) {
                                onBackCommand(service);
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception, including an interrupt during sleep, leaves the loop;
                    // isMonitoring stays true, so this instance starts no new thread.
                    e.printStackTrace();
                }

            }
        }.start();
        // Returns whatever the base class returns for these arguments.
        return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        stopForeground(true);
        // The monitor thread leaves its loop after its current sleep.
        isStop = true;
        Log.i("BLEService", "onDestroymmmmmm" + prefers.deviceaddr().get());
        // Starts the service again right after it is destroyed, through the intent builder
        // generated for BLEService_.
        BLEService_.intent(getApplicationContext()).start();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDeviceConnected() {
        super.onDeviceConnected();
        // Name and address come from the manager's connected device and are saved in the base
        // class before the lines below read them.
        super.setmDeviceName(bleManager.GetConnectedDevice().getName());
        super.setmDeviceAddress(bleManager.GetConnectedDevice().getAddress());

        // Stops the reconnect polling started by reconnection and shows the connected toast.
        stopReconnenct();

        LINKLOSS = false;
        // Saving the address makes it the target for reconnect at the next onCreate and for
        // reconnection after link loss.
        addr = super.getDeviceAddress();
        prefers.deviceaddr().put(addr);
        prefers.devicename().put(super.getDeviceName());

        // Temperature settings are loaded into BLECommManager's static fields, defaulting to 0
        // when none were saved.
        BLECommManager.currentTemp = prefers.currentTemp().getOr(Integer.valueOf(0));
        BLECommManager.highTemp = prefers.highTemp().getOr(Integer.valueOf(0));
        BLECommManager.lowTemp = prefers.lowTemp().getOr(Integer.valueOf(0));
    }

    @Override
    public void onDeviceDisconnected() {
        super.onDeviceDisconnected();
        // -1 marks the battery level as unknown while disconnected.
        super.setBattaryValue(-1);
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // A single short vibration: no delay, then 100 ms on.
        v.vibrate(new long[] { 0, 100 }, -1);
        // Reloads addr from preferences so onLinklossOccur can reconnect to it.
        addr = prefers.deviceaddr().get();
        // A disconnect flagged by UserDisconnectedFlag leaves LINKLOSS as it was.
        if (!UserDisconnectedFlag) {
            LINKLOSS = true;
        }
    }

    private Ringtone getNotificationRingtone(Context context) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return RingtoneManager.getRingtone(context, alarmSound);
    }

    @Override
    public void onLinklossOccur() {
        super.onLinklossOccur();

        LINKLOSS = true;
        Intent broadcast = new Intent(BROADCAST_CONNECT);
        // Receivers get status 2 in EXTRA_CONNECTSTATUS, with battery -1, on link loss.
        broadcast.putExtra(EXTRA_CONNECTSTATUS, 2);
        broadcast.putExtra(EXTRA_BATTERYVALUE, -1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        showToast(R.string.LinkLoss);
        playNotification(this);
        // Polling for reconnection starts only when an address is known; with the placeholder
        // '00:00' nothing is retried.
        if (!addr.equals("00:00")) {
            reconnection(addr);
            Log.i("BLEService", "reconnection(addr)" + System.currentTimeMillis());
        }
        super.setBattaryValue(-1);
        // Three seconds of vibration follow the notification sound and the toast.
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // 震动3秒
        v.vibrate(new long[] { 0, 3000 }, -1);
    }


    @Override
    public void onBonded() {
        super.onBonded();
        showToast(R.string.bonded);
    }

    @Override
    public void onError(String message, int errorCode) {
        super.onError(message, errorCode);
    }

    @Override
    public void onDeviceNotSupported() {
        super.onDeviceNotSupported();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return Binder;
    }
    /*--------Binder------*/

    @UiThread
    protected void showToast(String message) {
        // @UiThread makes the generated subclass post this to the main thread, so callers on other
        // threads, such as the monitor thread, can use it.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    protected void showToast(int messageResId) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
    }

    public void reconnection(String address) {
        // stopReconnenct uses the same action string to find and stop this polling. The address is
        // passed under the DEVICE_ADDRESS key, with an interval argument of 15.
        String action = "TALENTPOLLINGSERVICE";
        //开始执行轮询服务
        PollingUtils.startPollingService(this, 15, "DEVICE_ADDRESS", address, PollingService.class, action);

    }

    void stopReconnenct() {
        String action = "TALENTPOLLINGSERVICE";
        PollingUtils.stopPollingService(this, PollingService.class, action);
        showToast(R.string.info_device_connect);
    }

    private void reconnect() {

        // With no saved address, or with the placeholder '00:00', no connection is attempted.
        if (prefers.deviceaddr().exists()) {
            String address = prefers.deviceaddr().get();
            if (!address.equals("00:00")) {
                Binder.connect(address);
            }
        }
    }

    private void playNotification(Context mContext) {
        Log.d("BLEService", "playNotification");
        // Plays the default notification sound once, with a new Ringtone made for each call.
        if (mContext != null)
            getNotificationRingtone(mContext).play();
    }

    @Override
    public void onRecivedBloodData(int heartrate, int bloodpressure) {
        // Heart rate and blood pressure go out together in one local broadcast.
        final Intent broadcast = new Intent(BROADCAST_BLOODDATA);
        broadcast.putExtra(EXTRA_RATE, heartrate);
        broadcast.putExtra(EXTRA_BLOOD, bloodpressure);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * Holds one queued operation: a type and, for writes, the bytes to send, stored as given
     * without copying. newWriteRequest is the only factory, and pushTextToDevice uses it for the
     * frames it queues.
     */
    protected final static class Request {
        public enum Type {WRITE, READ, ENABLE_NOTIFICATIONS, ENABLE_INDICATIONS}

        private final Type type;
        private final byte[] value;

        public Type getType() {
            return type;
        }

        public byte[] getValue() {
            return value;
        }

        private Request(final Type type) {
            this.type = type;
            value = null;
        }

        private Request(final Type type, final byte[] value) {
            this.type = type;
            this.value = value;
        }

        public static Request newWriteRequest(final byte[] value) {
            return new Request(Type.WRITE, value);
        }
    }
}
