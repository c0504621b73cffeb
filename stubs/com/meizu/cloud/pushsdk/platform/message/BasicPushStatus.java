/*
 * Stand-in for Meizu push's status base (Meizu's push servers can't be reached here): the code
 * ("200" for success) and message of an answer, read from the feedback broadcast's extras
 * "code" and "message".
 */
package com.meizu.cloud.pushsdk.platform.message;

import android.os.Bundle;

public abstract class BasicPushStatus {
    public static final String SUCCESS_CODE = "200";

    private final String code;
    private final String message;

    protected BasicPushStatus(Bundle extras) {
        code = extras.getString("code");
        message = extras.getString("message");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + details() + "}";
    }

    /** The subclass's own fields for toString, each as ", name=value". */
    protected abstract String details();
}
