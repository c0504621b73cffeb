/*
 * Stand-in for React Native's bridge (its runtime needs Android-only native libraries and the JS
 * half of the app is not in this repository): a module that JS finds by its name.
 */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
