/*
 * Stand-in for the Baidu location SDK's client: start() reports one location, on the main thread, to the
 * registered listener. Its city is the system property "location.city" (a city of stubs/weather.json by default).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

public class LocationClient {

    private final Handler handler;
    private BDLocationListener listener;
    private boolean started;

    public LocationClient(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void setLocOption(LocationClientOption option) {}

    /**
     * Reports one zero-coordinate location whatever the options; the Baidu client locates the
     * device and repeats at the scan span.
     */
    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    listener.onReceiveLocation(new BDLocation(0, 0, BDLocation.TypeNetWorkLocation,
                            System.getProperty("location.city", "北京市")));
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
