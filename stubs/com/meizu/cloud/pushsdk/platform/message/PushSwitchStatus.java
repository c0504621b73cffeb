/*
 * Stand-in for Meizu push's switch answer: whether notifications and pass-through messages are on
 * (extras "switch_notification", "switch_through").
 */
package com.meizu.cloud.pushsdk.platform.message;

import android.os.Bundle;

public class PushSwitchStatus extends BasicPushStatus {
    private final boolean switchNotification;
    private final boolean switchThrough;

    public PushSwitchStatus(Bundle extras) {
        super(extras);
        switchNotification = extras.getBoolean("switch_notification");
        switchThrough = extras.getBoolean("switch_through");
    }

    @Override
    protected String details() {
        return ", switchNotification=" + switchNotification + ", switchThrough=" + switchThrough;
    }
}
