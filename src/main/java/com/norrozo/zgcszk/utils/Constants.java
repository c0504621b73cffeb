/*
 * Holds compile-time string constants with app IDs, keys and a secret for several third-party push
 * channels and one further SDK, read by code that registers with them.
 */
package com.norrozo.zgcszk.utils;

public class Constants {
    public static final String APP_ID_MEIZU = "YOUR_MEIZU_APP_ID";
    public static final String APP_KEY_MEIZU = "YOUR_MEIZU_APP_KEY";

    public static final String APP_KEY_XIAOMI = "YOUR_XIAOMI_APP_KEY";
    public static final String APP_ID_XIAOMI = "YOUR_XIAOMI_APP_ID";

    public static final String APP_KEY_OPPO = "YOUR_OPPO_APP_KEY";
    public static final String APP_SECRET_OPPO = "YOUR_OPPO_APP_SECRET";

    public static final String APP_KEY_UMENG = "YOUR_UMENG_APP_KEY";

}
