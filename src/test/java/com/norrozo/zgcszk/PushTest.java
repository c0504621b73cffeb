/*
 * Robolectric tests for the Huawei, Meizu and Xiaomi push modules and the JPush service
 * declaration. Each vendor test gets its module by name from the test base, calls init and the
 * alias or tag setters, then sends the vendor's broadcasts through deliver and checks the JS
 * events the modules emit. At the end of a test the module's static rac field is set to null to
 * act as a process where JS never called init, and the test expects no further events.
 * LauncherProvider and runAs shape the device the modules see: a launcher provider that takes
 * badges, and the name of the running process.
 */
package com.norrozo.zgcszk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.norrozo.zgcszk.jpush.Logger;
import com.norrozo.zgcszk.jpush.PushService;
import com.norrozo.zgcszk.utils.HuaweiPushModule;
import com.norrozo.zgcszk.utils.MeizuPushModule;
import com.norrozo.zgcszk.utils.XiaomiPushModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class PushTest extends AppTestBase {

    /** A vendor's broadcast to the app, as its push service sends it. */
    private void deliver(String action, Bundle extras) {
        // Setting the package limits the broadcast to this app's receivers; idle() afterwards lets
        // them run before the caller asserts on events.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtras(extras));
        idle();
    }

    /**
     * Returns the payload of the newest event with that name, cast to a map; with no such event,
     * get(-1) throws IndexOutOfBoundsException and the test fails.
     */
    private ReadableMap last(String event) {
        return (ReadableMap) events(event).get(events(event).size() - 1).payload;
    }

    /**
     * Reads keysAndValues as key, value, key, value into string extras; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Bundle bundle(String... keysAndValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return b;
    }

    @Test
    public void huaweiRegistersAndForwardsMessagesAndClicks() throws InterruptedException {
        HuaweiPushModule huawei = module("HuaweiPush");
        huawei.init();
        idle();
        // onConnected's payload reports the connection result under "connect".
        assertEquals("success", last("onConnected").getString("connect"));
        // The token comes from onConnected's thread and again through HuaweiPushReceiver.onToken.
        await(() -> events("onRegister").size() >= 2);
        // await only waits for at least two; this also rules out a third, and both events must
        // carry the same pushId.
        assertEquals(2, events("onRegister").size());
        String token = ((ReadableMap) events("onRegister").get(0).payload).getString("pushId");
        assertNotNull(token);
        assertEquals(token, last("onRegister").getString("pushId"));

        Bundle message = bundle("id", "m1");
        // The message body travels as a byte array; the test only checks the id extra that is
        // forwarded with it.
        message.putByteArray("msg_data", "你好".getBytes(StandardCharsets.UTF_8));
        deliver("com.huawei.android.push.intent.RECEIVE", message);
        assertEquals("m1", last("onPushMessage").getString("id"));

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Notification 7 is posted so that the click carrying pushNotifyId 7 has something to
        // cancel; the size check below expects it gone.
        nm.notify(7, new Notification());
        Bundle click = bundle("url", "/news/1");
        click.putInt("pushNotifyId", 7);
        deliver("com.huawei.android.push.intent.CLICK", click);
        assertEquals("/news/1", last("onPushMessageClick").getString("url"));
        assertEquals(0, shadowOf(nm).size());
        huawei.stop();

        // A push in a process where JS has not called init yet: nothing to forward to, no crash.
        HuaweiPushModule.rac = null;
        // Counting all JS events, not one name, checks that none of the three broadcasts below
        // emits anything.
        int before = reactContext.getJSEvents().size();
        deliver("com.huawei.android.push.intent.REGISTRATION", bundle("device_token", token));
        deliver("com.huawei.android.push.intent.RECEIVE", message);
        deliver("com.huawei.android.push.intent.CLICK", click);
        assertEquals(before, reactContext.getJSEvents().size());
    }

    /**
     * Registered under the Huawei launcher authority in huaweiBadgeReachesTheLauncherWhenThere.
     * call keeps the extras of the latest call and stores null when the method is not
     * change_badge. badge is static, so it outlives a test and holds whatever the last call set.
     * The other overrides return empty results.
     */
    public static class LauncherProvider extends ContentProvider {
        static Bundle badge;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            badge = "change_badge".equals(method) ? extras : null;
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void huaweiBadgeReachesTheLauncherWhenThere() {
        HuaweiPushModule huawei = module("HuaweiPush");
        huawei.setBadgeNum(2); // no Huawei launcher: ignored
        // From here the authority resolves to LauncherProvider, so setBadgeNum reaches its call
        // method.
        Robolectric.setupContentProvider(LauncherProvider.class, "com.huawei.android.launcher.settings");
        huawei.setBadgeNum(5);
        // The module sends the count under badgenumber, together with the launcher activity's
        // class and the package.
        assertEquals(5, LauncherProvider.badge.getInt("badgenumber"));
        assertEquals(MainActivity.class.getName(), LauncherProvider.badge.getString("class"));
        assertEquals(app.getPackageName(), LauncherProvider.badge.getString("package"));
    }

    @Test
    public void meizuRegistersSubscribesAndForwardsNotifications() {
        MeizuPushModule meizu = module("MeizuPush");
        meizu.init();
        // last is read without idle(), so the test expects init to emit onRegister before it
        // returns.
        String pushId = last("onRegister").getString("pushId");
        assertNotNull(pushId);
        meizu.setAlias("u1");
        meizu.setTag("vip");
        idle();
        // setAlias and setTag together add only one onRegister event, and it carries the same
        // pushId as the first.
        assertEquals(2, events("onRegister").size());
        assertEquals(pushId, last("onRegister").getString("pushId"));
        // The receiver logs the answers to setAlias, setTag and checkPush.
        String log = ShadowLog.getLogsForTag("UpsReceiver").toString();
        assertTrue(log, log.contains("SubAliasStatus{code=200, message=, alias=u1}"));
        assertTrue(log, log.contains("SubTagsStatus{code=200, message=, tags=[vip]}"));
        assertTrue(log, log.contains("switchNotification=true"));

        String action = "com.meizu.flyme.push.intent.MESSAGE";
        // notification_arrived becomes onReceiveMessage with self_define forwarded as extras;
        // notification_clicked becomes onPushMessageClick.
        deliver(action, bundle("method", "notification_arrived", "title", "T", "content", "C", "self_define", "{}"));
        assertEquals("T", last("onReceiveMessage").getString("title"));
        assertEquals("{}", last("onReceiveMessage").getString("extras"));
        deliver(action, bundle("method", "notification_clicked", "title", "T2", "content", "C2"));
        assertEquals("C2", last("onPushMessageClick").getString("content"));

        // Before init (no context) the receiver emits nothing.
        MeizuPushModule.rac = null;
        int before = reactContext.getJSEvents().size();
        deliver(action, bundle("method", "notification_arrived", "title", "T3"));
        deliver(action, bundle("method", "notification_clicked", "title", "T3"));
        assertEquals(before, reactContext.getJSEvents().size());
    }

    /**
     * Makes ActivityManager report one running process with this name and the test's own pid; the
     * tests expect the module to register only when this name is the package name.
     */
    private void runAs(String processName) {
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(processName, Process.myPid(), null)));
    }

    /**
     * Calls getInfo and returns the map the promise was resolved with; the tests expect it to be
     * resolved before getInfo returns.
     */
    private ReadableMap info(XiaomiPushModule xiaomi) {
        PromiseImpl promise = new PromiseImpl();
        xiaomi.getInfo(promise);
        return (ReadableMap) promise.getValue();
    }

    @Test
    public void xiaomiRegistersSubscribesAndForwardsMessages() {
        // The main process is the one whose name equals the package name.
        runAs(app.getPackageName());
        XiaomiPushModule xiaomi = module("XiaomiPush");
        xiaomi.init();
        xiaomi.setAlias("u1");
        xiaomi.setTag("vip");
        idle();
        ReadableMap info = info(xiaomi);
        assertNotNull(info.getString("regId"));
        assertEquals("u1", info.getArray("alias").getString(0));
        assertEquals("vip", info.getArray("tag").getString(0));
        assertEquals(0, info.getArray("account").size());
        // There are three command results, with register first and subscribe-topic last, and the
        // last has resultCode 0.
        assertEquals(3, events("onCommandResult").size());
        assertEquals("register", ((ReadableMap) events("onCommandResult").get(0).payload).getString("command"));
        assertEquals("subscribe-topic", last("onCommandResult").getString("command"));
        assertEquals(0, last("onCommandResult").getDouble("resultCode"), 0);

        Bundle message = bundle("title", "T", "content", "C");
        // The entries of the extra bundle reach JS flattened into the event, so url is read at the
        // top level.
        message.putBundle("extra", bundle("url", "/a"));
        Bundle arrived = new Bundle();
        arrived.putBundle("mipush_message", message);
        deliver("com.xiaomi.mipush.MESSAGE_ARRIVED", arrived);
        assertEquals("/a", last("onReceiveMessage").getString("url"));
        // Marking the same message notified and resending it under RECEIVE_MESSAGE is what turns
        // it into a click event.
        message.putBoolean("notified", true);
        message.putString("title", "T2");
        deliver("com.xiaomi.mipush.RECEIVE_MESSAGE", arrived);
        assertEquals("T2", last("onPushMessageClick").getString("title"));

        // A push in a process where JS has not called init yet: nothing to forward to, no crash.
        XiaomiPushModule.rac = null;
        int before = reactContext.getJSEvents().size();
        deliver("com.xiaomi.mipush.RECEIVE_MESSAGE", arrived);
        assertEquals(before, reactContext.getJSEvents().size());
    }

    @Test
    public void xiaomiRegistersOnlyInTheMainProcess() {
        // A process name with a suffix is not the main process.
        runAs(app.getPackageName() + ":pushservice");
        XiaomiPushModule xiaomi = module("XiaomiPush");
        xiaomi.init();
        xiaomi.setAlias("u1");
        idle();
        // Outside the main process nothing registers and the alias is not kept; setAlias still
        // answers, with a single set-alias result whose resultCode is nonzero.
        assertNull(info(xiaomi).getString("regId"));
        assertEquals(0, info(xiaomi).getArray("alias").size());
        assertEquals(1, events("onCommandResult").size());
        assertEquals("set-alias", last("onCommandResult").getString("command"));
        assertTrue(last("onCommandResult").getDouble("resultCode") != 0);
    }

    @Test
    public void jpushServiceIsDeclaredAndLoggerToasts() {
        Intent intent = new Intent("cn.jiguang.user.service.action").setPackage(app.getPackageName());
        // Resolves the service through the manifest, so this checks its declaration: the class,
        // and the separate :pushcore process.
        ServiceInfo service = app.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo;
        assertEquals(PushService.class.getName(), service.name);
        assertEquals(app.getPackageName() + ":pushcore", service.processName);
        // onBind must return a binder for the push core to talk through.
        assertNotNull(Robolectric.buildService(PushService.class, intent).create().get().onBind(intent));

        Logger.toast(app, "hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // SHUTDOWNTOAST is static, so it is reset in finally to keep it from silencing toasts in
        // later tests.
        Logger.SHUTDOWNTOAST = true;
        try {
            Logger.toast(app, "quiet");
            // The count is still one, because only "hi" was shown.
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            Logger.SHUTDOWNTOAST = false;
        }
    }
}
