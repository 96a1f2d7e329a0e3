// Stand-in for the analytics SDK's set-up call: nothing is reported anywhere, the settings it is
// given are kept.
package c.e.a;

import android.content.Context;

public class a_2 {

    public static String appKey;
    public static String channel;
    public static int deviceType;

    /** Sets up analytics with the app key, the release channel, the device type and a push secret. */
    public static void b(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        a_2.appKey = appKey;
        a_2.channel = channel;
        a_2.deviceType = deviceType;
    }
}
