/*
 * Stand-in for React Native's bridge: the context modules and views run in. JS is not here, so the
 * events sent to the JS modules are kept, in order, for the JS side (the example, the tests) to read.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    /** An event as JS receives it: a device event has no view tag (-1). */
    public static class JSEvent {
        public final String name;
        public final int viewTag;
        public final Object payload;

        JSEvent(String name, int viewTag, Object payload) {
            this.name = name;
            this.viewTag = viewTag;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return name + (viewTag < 0 ? "" : "@" + viewTag) + " " + payload;
        }
    }

    private final List<JSEvent> events;
    private final List<LifecycleEventListener> lifecycleListeners;
    private final List<ActivityEventListener> activityListeners;
    private WeakReference<Activity> currentActivity;

    public ReactContext(Context base) {
        super(base);
        events = new CopyOnWriteArrayList<>();
        lifecycleListeners = new CopyOnWriteArrayList<>();
        activityListeners = new CopyOnWriteArrayList<>();
    }

    /** Shares the events, listeners and activity of another context, as a view's context does. */
    protected ReactContext(ReactContext shared, Context base) {
        super(base);
        events = shared.events;
        lifecycleListeners = shared.lifecycleListeners;
        activityListeners = shared.activityListeners;
        currentActivity = shared.currentActivity;
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return (T) (DeviceEventManagerModule.RCTDeviceEventEmitter) (name, data) -> events.add(new JSEvent(name, -1, data));
        }
        if (jsInterface == RCTEventEmitter.class) {
            return (T) (RCTEventEmitter) (tag, name, data) -> events.add(new JSEvent(name, tag, data));
        }
        // Only these two JS modules exist here, while React Native hands back a proxy for any
        // JavaScriptModule interface.
        throw new IllegalArgumentException("No JS module " + jsInterface.getName());
    }

    /** The events sent to JS so far, oldest first. */
    public List<JSEvent> getJSEvents() {
        return new ArrayList<>(events);
    }

    public void clearJSEvents() {
        events.clear();
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        // The listener is only added here, while React Native also calls its onHostResume at once
        // if the host is already resumed.
        lifecycleListeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleListeners.remove(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        activityListeners.remove(listener);
    }

    public void onHostResume(Activity activity) {
        // No UI-thread check is made here, unlike React Native, which asserts it is on the UI
        // thread in each host lifecycle call.
        currentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener l : lifecycleListeners) {
            l.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener l : lifecycleListeners) {
            l.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener l : lifecycleListeners) {
            l.onHostDestroy();
        }
        currentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener l : activityListeners) {
            l.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener l : activityListeners) {
            l.onNewIntent(intent);
        }
    }
}
