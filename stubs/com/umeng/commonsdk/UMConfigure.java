// Stand-in for the analytics SDK's set-up call (UMeng's UMConfigure.init): nothing is reported anywhere, the settings it is
// given are kept.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static String appKey;
    public static String channel;
    public static int deviceType;

    /** Sets up analytics with the app key, the release channel, the device type and a push secret. */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // The push secret is not kept.
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        UMConfigure.deviceType = deviceType;
    }
}
