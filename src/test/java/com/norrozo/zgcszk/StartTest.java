/*
 * Checks that the started app exposes each native module and view manager under the name JS looks
 * it up by, that the React context's current activity is the test's activity, and that Fresco's
 * image pipeline is initialised.
 */
package com.norrozo.zgcszk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void mainActivityStartsTheModulesAndViewManagers() {
        for (String name : new String[] {"NativeUtils", "AudioPlayerModule", "HuaweiPush", "MeizuPush", "XiaomiPush", "UMVerifyModule"}) {
            assertEquals(name, module(name).getName());
        }
        for (String name : new String[] {"RNTAliyunVideoView", "RCTDashLine"}) {
            assertEquals(name, viewManager(name).getName());
        }
        assertSame(activity, reactContext.getCurrentActivity());
        assertNotNull(com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline());
    }
}
