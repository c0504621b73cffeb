package com.norrozo.zgcszk;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.norrozo.zgcszk.utils.NativeUtils;

import org.junit.Test;

/**
 * Starts the app under Robolectric (MainApplication and MainActivity from the manifest) and plays
 * the JS side once: NativeUtils by its name, getAppVersion and generateQRCode.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws InterruptedException {
        NativeUtils nativeUtils = module("NativeUtils");

        PromiseImpl version = new PromiseImpl();
        nativeUtils.getAppVersion(version);
        System.out.println("versionName: " + ((ReadableMap) version.getValue()).getString("version"));

        nativeUtils.generateQRCode("https://example.com/app", 300);
        for (int i = 0; i < 500 && events("onGenerateQRCode").isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        for (ReactContext.JSEvent e : events("onGenerateQRCode")) {
            System.out.println("QR JPEG: " + ((ReadableMap) e.payload).getString("result"));
        }
    }
}
