/*
 * Stand-in for React Native's bridge: the promise handed to a module; what it was settled with can
 * be read back, as JS would see it.
 */
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private volatile boolean settled;
    private volatile Object value;
    private volatile String code;
    private volatile String message;
    private volatile Throwable error;

    @Override
    public void resolve(Object value) {
        this.value = value;
        settled = true;
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        this.code = code;
        this.message = message;
        this.error = throwable;
        settled = true;
    }

    @Override
    public void reject(Throwable throwable) {
        reject("EUNSPECIFIED", throwable.getMessage(), throwable);
    }

    public boolean isSettled() {
        return settled;
    }

    public boolean isRejected() {
        return settled && code != null;
    }

    public Object getValue() {
        return value;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getError() {
        return error;
    }
}
