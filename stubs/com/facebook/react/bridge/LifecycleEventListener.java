/*
 * Stand-in for React Native's bridge: the host activity's resume, pause and destroy.
 */
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
