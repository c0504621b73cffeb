/*
 * Stand-in for React Native's bridge: creates the one ReactApplicationContext and builds the
 * packages' modules and view managers in it, findable by getName(), as JS finds them. Fresco is
 * started here, when the instance is created, as React Native's image module starts it.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    /** Creates the context and its modules once; later calls do nothing. */
    public void createReactContextInBackground() {
        if (mCurrentReactContext != null) {
            return;
        }
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(mApplication);
        }
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        // The context and every module and view manager are built synchronously on the calling
        // thread, unlike React Native, which builds them on a background thread.
        for (ReactPackage p : mPackages) {
            for (NativeModule m : p.createNativeModules(context)) {
                // A second module with the same name silently replaces the first here, whereas
                // React Native throws unless the module allows overriding.
                mModules.put(m.getName(), m);
            }
            for (ViewManager v : p.createViewManagers(context)) {
                mViewManagers.put(v.getName(), v);
            }
        }
        mCurrentReactContext = context;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public NativeModule getNativeModule(String name) {
        return mModules.get(name);
    }

    public ViewManager getViewManager(String name) {
        return mViewManagers.get(name);
    }

    public void onHostResume(Activity activity) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostPause();
        }
    }

    public void onHostDestroy(Activity activity) {
        if (mCurrentReactContext != null && mCurrentReactContext.getCurrentActivity() == activity) {
            mCurrentReactContext.onHostDestroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onNewIntent(intent);
        }
    }
}
