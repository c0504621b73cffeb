/*
 * Stand-in for React Native's bridge: an activity that requests permissions for a listener.
 */
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
