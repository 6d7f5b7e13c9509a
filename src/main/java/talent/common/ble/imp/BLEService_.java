/*
 * Extends BLEService to inject its dependencies and wire up broadcast receivers. onCreate first
 * sets prefers and vibratorob and registers six receivers: one context-wide receiver for pairing
 * requests and five on LocalBroadcastManager for notification, message and call actions. Each
 * receiver forwards its Intent to the matching BLEService method. onDestroy unregisters the same
 * six before the superclass teardown. Toasts are posted to a main-looper Handler so callers on any
 * thread can show them, and a static builder creates Intents that name this class.
 */
package talent.common.ble.imp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import org.androidannotations.api.builder.ServiceIntentBuilder;

import talent.common.tools.MyPrefs_;

public final class BLEService_
        extends BLEService
        {

    /**
     * Each filter is paired with the receiver declared right after it, and gets its single action
     * in init_, not here.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver onParingReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            BLEService_ .this.onParing(intent);
        }

    }
    ;
    private final IntentFilter intentFilter2_ = new IntentFilter();
    private final BroadcastReceiver onAppNotificationReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            BLEService_ .this.onAppNotification(intent);
        }

    }
    ;
    private final IntentFilter intentFilter3_ = new IntentFilter();
    private final BroadcastReceiver onMessageReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            BLEService_ .this.onMessage(intent);
        }

    }
    ;
    private final IntentFilter intentFilter4_ = new IntentFilter();
    private final BroadcastReceiver onCallReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            BLEService_ .this.onCall(intent);
        }

    }
    ;
    private final IntentFilter intentFilter5_ = new IntentFilter();
    private final BroadcastReceiver onCallIdleReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            BLEService_ .this.onCallIdle(intent);
        }

    }
    ;
    private final IntentFilter intentFilter6_ = new IntentFilter();
    private final BroadcastReceiver onCallHookReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            BLEService_ .this.onCallHook(intent);
        }

    }
    ;
    /**
     * Bound to the main looper, so showToast runnables run on the UI thread whatever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    /**
     * Called before super.onCreate, so prefers and vibratorob are set and the receivers are live
     * when BLEService's own onCreate runs.
     */
    private void init_() {
        prefers = new MyPrefs_(this);
        vibratorob = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
        intentFilter1_.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        // The pairing receiver is registered on the context because that broadcast comes from the
        // system. The other five see only broadcasts sent through LocalBroadcastManager in this
        // process.
        registerReceiver(onParingReceiver_, intentFilter1_);
        intentFilter2_.addAction("gamestool.rsc.BROADCAST_NOTIFICATION");
        LocalBroadcastManager.getInstance(this).registerReceiver(onAppNotificationReceiver_, intentFilter2_);
        intentFilter3_.addAction("gamestool.rsc.ACTION_MESSAGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(onMessageReceiver_, intentFilter3_);
        intentFilter4_.addAction("gamestool.rsc.ACTION_CALL");
        LocalBroadcastManager.getInstance(this).registerReceiver(onCallReceiver_, intentFilter4_);
        intentFilter5_.addAction("gamestool.rsc.ACTION_CALL_IDLE");
        LocalBroadcastManager.getInstance(this).registerReceiver(onCallIdleReceiver_, intentFilter5_);
        intentFilter6_.addAction("gamestool.rsc.ACTION_CALL_OFFHOOK");
        LocalBroadcastManager.getInstance(this).registerReceiver(onCallHookReceiver_, intentFilter6_);
    }

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Each receiver must be removed through the same manager it was registered with;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        unregisterReceiver(onParingReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onAppNotificationReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onMessageReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onCallReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onCallIdleReceiver_);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onCallHookReceiver_);
        super.onDestroy();
    }

    @Override
    public void showToast(final int messageResId) {
        // Hands the superclass toast to the main thread; this call returns before the toast is
        // shown.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BLEService_.super.showToast(messageResId);
            }

        });
    }

    @Override
    public void showToast(final String string) {
        // Same main-thread hand-off as the resource-id overload, for a literal string.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                BLEService_.super.showToast(string);
            }

        });
    }

    /**
     * intent(context) returns a builder whose Intent names BLEService_, the subclass that does the
     * registration above, rather than BLEService.
     */
    public static BLEService_ .IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<BLEService_ .IntentBuilder_>
            {

        public IntentBuilder_(Context context) {
            super(context, BLEService_.class);
        }

    }

    }
