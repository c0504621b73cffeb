/*
 * Stand-in for HMS's connection result: why HuaweiApiClient.connect failed.
 */
package com.huawei.hms.api;

public class ConnectionResult {
    /** The client was built without any API to connect to. */
    public static final int API_UNAVAILABLE = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
