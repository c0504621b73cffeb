/*
 * Stand-in for Meizu push's register answer: the push id (extra "push_id").
 */
package com.meizu.cloud.pushsdk.platform.message;

import android.os.Bundle;

public class RegisterStatus extends BasicPushStatus {
    private final String pushId;

    public RegisterStatus(Bundle extras) {
        super(extras);
        pushId = extras.getString("push_id");
    }

    public String getPushId() {
        return pushId;
    }

    @Override
    protected String details() {
        return ", pushId=" + pushId;
    }
}
