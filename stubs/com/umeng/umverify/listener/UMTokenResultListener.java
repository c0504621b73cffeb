/*
 * Stand-in for Umeng one-click login's token listener: each answer is a JSON string with "code"
 * and "msg" (and the token when there is one).
 */
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
