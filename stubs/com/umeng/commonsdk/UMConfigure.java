/*
 * Stand-in for Umeng's analytics SDK (UMConfigure): the real one reports to Umeng's servers, which
 * can't be reached here. init keeps what the app gives it, as the SDK would hold its configuration.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static Context sContext;
    private static String sAppkey;
    private static String sChannel;
    private static int sDeviceType;
    private static String sPushSecret;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        sContext = context.getApplicationContext();
        sAppkey = appkey;
        sChannel = channel;
        sDeviceType = deviceType;
        sPushSecret = pushSecret;
    }

    /** The channel init was given, null before init. */
    public static String getChannel() {
        return sChannel;
    }
}
