/*
 * Stand-in for React Native's bridge: a JS array built by native code.
 */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushNull();

    void pushString(String value);

    void pushInt(int value);

    void pushDouble(double value);

    void pushBoolean(boolean value);

    void pushMap(WritableMap value);

    void pushArray(WritableArray value);
}
