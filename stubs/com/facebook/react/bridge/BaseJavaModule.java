/*
 * Stand-in for React Native's bridge: base of the native modules.
 */
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {
    /** React Native calls it when the instance that holds the module is torn down, as on a reload. */
    public void onCatalystInstanceDestroy() {
    }
}
