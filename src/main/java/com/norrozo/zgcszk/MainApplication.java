package com.norrozo.zgcszk;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.norrozo.zgcszk.utils.FileUtils;

import java.util.Collections;
import java.util.List;

/**
 * The application: hosts React Native with the app's own package of modules and view managers.
 */
public class MainApplication extends Application implements ReactApplication {
    /**
     * Set once the user accepts the privacy policy (NativeUtils.init).
     */
    public static boolean privacyPolicyApproved;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.<ReactPackage>singletonList(new AppReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FileUtils.initSDCard(this);
    }
}
