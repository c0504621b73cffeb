/*
 * Supplies this app's native side to React Native: six native modules, each built on the same
 * ReactApplicationContext, and two view managers for native views. React Native calls both methods
 * while it sets up its bridge, and JS then reaches each module by the name that module reports.
 */
package com.norrozo.zgcszk;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.norrozo.zgcszk.utils.AudioPlayerModule;
import com.norrozo.zgcszk.utils.HuaweiPushModule;
import com.norrozo.zgcszk.utils.MeizuPushModule;
import com.norrozo.zgcszk.utils.NativeUtils;
import com.norrozo.zgcszk.utils.UMVerifyModule;
import com.norrozo.zgcszk.utils.XiaomiPushModule;
import com.norrozo.zgcszk.viewmanager.RCTDashLineViewManager;
import com.norrozo.zgcszk.widget.VideoViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * The app's native modules and view managers, as JS finds them by name.
 */
public class AppReactPackage implements ReactPackage {
    /**
     * Each call builds new module instances bound to the given context. Arrays.asList returns a
     * fixed-size list, so callers cannot add to it or remove from it.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new NativeUtils(reactContext),
                new AudioPlayerModule(reactContext),
                new HuaweiPushModule(reactContext),
                new MeizuPushModule(reactContext),
                new XiaomiPushModule(reactContext),
                new UMVerifyModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The explicit type argument makes this a List<ViewManager>, not a list of a type inferred
        // from the two concrete managers.
        return Arrays.<ViewManager>asList(new VideoViewManager(), new RCTDashLineViewManager());
    }
}
