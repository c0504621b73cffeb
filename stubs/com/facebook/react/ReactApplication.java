/*
 * Stand-in for React Native's bridge: an application that hosts React Native.
 */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
