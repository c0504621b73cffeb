/*
 * Stand-in for React Native's bridge: base of the native modules.
 */
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {
}
