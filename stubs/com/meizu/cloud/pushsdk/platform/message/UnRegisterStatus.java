/*
 * Stand-in for Meizu push's unregister answer (extra "is_unregister_success").
 */
package com.meizu.cloud.pushsdk.platform.message;

import android.os.Bundle;

public class UnRegisterStatus extends BasicPushStatus {
    /**
     * Unlike Meizu's class, no isUnRegisterSuccess getter exists here.
     */
    private final boolean unRegisterSuccess;

    public UnRegisterStatus(Bundle extras) {
        super(extras);
        unRegisterSuccess = extras.getBoolean("is_unregister_success");
    }

    @Override
    protected String details() {
        return ", unRegisterSuccess=" + unRegisterSuccess;
    }
}
