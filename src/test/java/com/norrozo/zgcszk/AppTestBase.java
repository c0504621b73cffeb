package com.norrozo.zgcszk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.norrozo.zgcszk.utils.FileUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does (MainApplication from the manifest, then MainActivity) and plays
 * the JS side: modules and view managers are looked up by name, events are read back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected ReactInstanceManager instanceManager;
    protected ReactApplicationContext reactContext;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        // Fresco's native loader reads nativeLibraryDir, which a device sets and Robolectric leaves null.
        app.getApplicationInfo().nativeLibraryDir = new File(app.getFilesDir(), "lib").getPath();
        // cachePath is static and set once; each test has its own application folders.
        FileUtils.cachePath = null;
        FileUtils.initSDCard(app);
        // FileProvider keeps the roots it resolved in a static cache: forget the last test's folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        instanceManager = ((MainApplication) app).getReactNativeHost().getReactInstanceManager();
        reactContext = instanceManager.getCurrentReactContext();
    }

    @SuppressWarnings("unchecked")
    protected <T extends NativeModule> T module(String name) {
        return (T) instanceManager.getNativeModule(name);
    }

    @SuppressWarnings("unchecked")
    protected <T extends ViewManager> T viewManager(String name) {
        return (T) instanceManager.getViewManager(name);
    }

    /** The events JS has received under this name, oldest first. */
    protected List<ReactContext.JSEvent> events(String name) {
        List<ReactContext.JSEvent> found = new ArrayList<>();
        for (ReactContext.JSEvent e : reactContext.getJSEvents()) {
            if (e.name.equals(name)) {
                found.add(e);
            }
        }
        return found;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms of main-looper time pass, running what falls due. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds (background threads run meanwhile), ~10 s at most. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++, Thread.sleep(10)) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
