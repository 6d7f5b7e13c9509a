// Stand-in for the ShareSDK share service: sharing goes through Android's share chooser
// (OnekeyShare), so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Does nothing in this stub, unlike ShareSDK, which sets the SDK up for the context.
     */
    public static void initSDK(Context context) {
    }
}
