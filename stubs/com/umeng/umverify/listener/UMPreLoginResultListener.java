/*
 * Stand-in for Umeng one-click login's pre-login listener (accelerateLoginPage's answer).
 */
package com.umeng.umverify.listener;

public interface UMPreLoginResultListener {
    void onTokenSuccess(String result);

    /** code: the failure code; result: the JSON answer with "code" and "msg". */
    void onTokenFailed(String code, String result);
}
