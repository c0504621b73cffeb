/*
 * Stand-in for HMS's pending result: an answer from HMS that await() blocks for. Like HMS it
 * refuses to block the main thread, so callers await on a thread of their own.
 */
package com.huawei.hms.support.api.client;

import android.os.Looper;

public abstract class PendingResult<R> {
    private R result;

    /** Works out the answer; runs once, on the awaiting thread. */
    protected abstract R answer();

    public final synchronized R await() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("await must not be called on the main thread");
        }
        if (result == null) {
            result = answer();
        }
        return result;
    }
}
