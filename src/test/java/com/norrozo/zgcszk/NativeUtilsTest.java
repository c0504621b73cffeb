/*
 * Exercises the JS-facing NativeUtils methods other than downloads, on the running MainActivity
 * under Robolectric. Most calls either settle a PromiseImpl at once or show an AlertDialog first.
 * The helpers pick up the newest dialog, press its buttons and then idle the main looper so posted
 * work runs. answer() plays the system permission prompt. Activities that NativeUtils starts for a
 * result are only recorded by Robolectric, so the tests build them by hand and pass their results
 * back to MainActivity. Results that reach JS as events rather than promise values are read with
 * events().
 */
package com.norrozo.zgcszk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norrozo.zgcszk.utils.FileUtils;
import com.norrozo.zgcszk.utils.NativeUtils;
import com.norrozo.zgcszk.utils.PrefUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

/** NativeUtils as JS uses it; downloads and upgrade are in NativeUtilsDownloadTest. */
public class NativeUtilsTest extends AppTestBase {

    private NativeUtils nativeUtils() {
        return module("NativeUtils");
    }

    private static String map(PromiseImpl p, String key) {
        // The value goes through toHashMap and String.valueOf, so string and number fields compare
        // as text, e.g. the version code comes back as "1".
        return String.valueOf(((ReadableMap) p.getValue()).toHashMap().get(key));
    }

    private static AlertDialog dialog() {
        // The newest dialog must still be showing, which catches a dialog that closed instead of
        // the one expected.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static String message(AlertDialog d) {
        // AlertDialog shows its message in the platform's android.R.id.message view.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // The button's listener may post its follow-up work, so the looper is idled before
        // anything is asserted.
        idle();
    }

    /** The user answers the system's permission prompt. */
    private void answer(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // One result goes to each requested permission, all granted or all denied.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting in the shadow app as well makes later permission checks by the module see
            // the grant.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // The system's answer ends the pending request; without it the next request gets no results.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // The result goes to the activity, which hands it on to whichever caller asked.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    @Test
    public void appAndDeviceInfo() {
        PromiseImpl version = new PromiseImpl(), code = new PromiseImpl(), env = new PromiseImpl();
        nativeUtils().getAppVersion(version);
        nativeUtils().getAppCode(code);
        nativeUtils().getEnv(env);
        assertEquals("1.0.0", map(version, "version"));
        assertEquals("1", map(code, "version"));
        // The resolved env value is "production" here.
        assertEquals("production", map(env, "env"));

        PromiseImpl maker = new PromiseImpl(), system = new PromiseImpl(), bar = new PromiseImpl(), inset = new PromiseImpl();
        nativeUtils().getManufacturer(maker);
        nativeUtils().getSystemVersion(system);
        nativeUtils().getStatusBarHeight(bar);
        nativeUtils().getSafeInsetTop(inset);
        assertEquals(Build.MANUFACTURER.toLowerCase(), map(maker, "manufacturer"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), map(system, "version"));
        int id = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
        float dp = app.getResources().getDimension(id) / app.getResources().getDisplayMetrics().density;
        assertTrue(dp > 0);
        // The status bar height is given to JS in whole dp, truncated, while the safe inset keeps
        // the fraction; for 25.6 dp they would be "25" and 25.6.
        assertEquals(String.valueOf((int) dp), map(bar, "height"));
        assertEquals(dp, ((ReadableMap) inset.getValue()).getDouble("height"), 0.001);
    }

    @Test
    public void initStoresApprovalPerVersionAndStartsAnalyticsPermissionsAndX5() {
        // Starting as not approved shows that init is what sets the flag.
        MainApplication.privacyPolicyApproved = false;
        PromiseImpl p = new PromiseImpl();
        nativeUtils().init(p);
        // The approval is stored in zgcszk_prefs under the app's version name, so a new version
        // would need approval again.
        assertTrue(app.getSharedPreferences("zgcszk_prefs", 0).getBoolean("1.0.0", false));
        assertTrue(MainApplication.privacyPolicyApproved);
        assertEquals("cszk", UMConfigure.getChannel());
        String text = message(dialog());
        // Before asking, the dialog explains the storage and device-information permissions.
        assertTrue(text.contains("存储权限") && text.contains("设备信息"));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Only after the positive button are both permissions requested together, storage first
        // and then phone state.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        answer(true);
        // The promise resolves with an empty string only once the user has answered.
        assertEquals("", p.getValue());
        // Once the permissions are answered, the X5 core is started.
        assertTrue(QbSdk.isTbsCoreInited());
    }

    @Test
    public void checkPermissionsGrantedAskedDeniedAndPhoneStateOncePerTenMinutes() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PromiseImpl granted = new PromiseImpl();
        nativeUtils().checkPermissions(Arguments.fromArray(new String[] {Manifest.permission.CAMERA}), granted);
        // An already-granted permission resolves at once, with no dialog shown.
        assertEquals("", granted.getValue());
        assertNull(ShadowDialog.getLatestDialog());

        PromiseImpl asked = new PromiseImpl();
        nativeUtils().checkPermissions(Arguments.fromArray(new String[] {Manifest.permission.RECORD_AUDIO}), asked);
        // A missing permission first gets an explanation dialog naming it.
        assertTrue(message(dialog()).contains("录音权限"));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        answer(false);
        // After a denial the promise stays pending while a second dialog tells the user the
        // permission was refused.
        assertFalse(asked.isSettled());
        assertTrue(message(dialog()).contains("您已禁止麦克风权限"));
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // The denial dialog's negative button rejects with this message.
        assertEquals("Required permission missing", asked.getMessage());
        // Back or a tap outside either dialog rejects as its cancel button does.
        PromiseImpl leftAsk = new PromiseImpl(), leftDenial = new PromiseImpl();
        nativeUtils().checkPermissions(Arguments.fromArray(new String[] {Manifest.permission.RECORD_AUDIO}), leftAsk);
        dialog().cancel();
        idle();
        assertEquals("Required permission missing", leftAsk.getMessage());
        nativeUtils().checkPermissions(Arguments.fromArray(new String[] {Manifest.permission.RECORD_AUDIO}), leftDenial);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        answer(false);
        dialog().cancel();
        idle();
        assertEquals("Required permission missing", leftDenial.getMessage());

        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        PromiseImpl first = new PromiseImpl(), soon = new PromiseImpl(), later = new PromiseImpl();
        nativeUtils().checkPermissions(Arguments.fromArray(phone), first);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        answer(false);
        // The denial dialog is kept so that the next call can be shown to open no new one.
        AlertDialog denial = dialog();
        click(denial, DialogInterface.BUTTON_NEGATIVE);
        nativeUtils().checkPermissions(Arguments.fromArray(phone), soon);
        // A phone-state request within ten minutes of the last one is rejected at once with its
        // own message.
        assertEquals("Required permission too instant", soon.getMessage());
        // The newest dialog is still the old one, so the early call opened no new dialog.
        assertSame(denial, ShadowDialog.getLatestDialog());
        // The request is ten minutes old.
        PrefUtils.setPrefLong(app, "last_request_permission", System.currentTimeMillis() - 10 * 60 * 1000 - 1);
        nativeUtils().checkPermissions(Arguments.fromArray(phone), later);
        assertTrue(message(dialog()).contains("设备信息"));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        answer(true);
        // Once the window has passed, the request goes through again, and a grant resolves with an
        // empty string.
        assertEquals("", later.getValue());
    }

    @Test
    public void scanQRCodeReturnsTheDecodedFrameAsOnScanResult() throws Exception {
        // With the camera granted, scanQRCode goes straight to ScanActivity without a permission
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        nativeUtils().scanQRCode(new PromiseImpl());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());

        // The scan activity is built from the intent MainActivity tried to start, and the
        // reflected field gives its open camera.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A preview frame is YUV 4:2:0: a full-size luminance plane and then half as many chroma
        // bytes, e.g. 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame.clone());
        // An all-zero frame holds no code, so the activity keeps scanning.
        assertFalse(scan.isFinishing());
        BitMatrix qr = new QRCodeWriter().encode("https://example.com/invoice/42", BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane carries the code: 0 is a dark module, 255 a light one.
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // 128 is neutral chroma, so the frame is plain grey-scale.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        // The scan result is fed back to MainActivity by hand, and the decoded text reaches JS as
        // an onScanResult event, not through the promise.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        assertEquals("https://example.com/invoice/42",
                ((ReadableMap) events("onScanResult").get(0).payload).getString("result"));
    }

    @Test
    public void generateQRCodeWritesAJpegAndEmitsItsPath() throws Exception {
        nativeUtils().generateQRCode("https://example.com/share", 200);
        // The image is written off the main thread, so the test waits for the event that carries
        // its path.
        await(() -> !events("onGenerateQRCode").isEmpty());
        File file = new File(((ReadableMap) events("onGenerateQRCode").get(0).payload).getString("result"));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(2, in.read(head));
        }
        // The first two bytes FF D8 are the JPEG start-of-image marker.
        assertEquals(0xFFD8, ((head[0] & 0xff) << 8) | (head[1] & 0xff));
    }

    @Test
    public void openDocUsesTheSystemViewerUntilX5IsUpThenTheX5Reader() throws Exception {
        // A fresh process: the X5 core has not been loaded yet.
        ReflectionHelpers.setStaticField(QbSdk.class, "sCoreInited", false);
        // The document sits under FileUtils.cachePath, which the FileProvider serves as its cache
        // root.
        File doc = new File(FileUtils.cachePath, "report.doc");
        assertTrue(doc.createNewFile());
        ComponentName viewer = new ComponentName("com.example.office", "com.example.office.Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter office = new IntentFilter(Intent.ACTION_VIEW, "application/msword");
        office.addCategory(Intent.CATEGORY_DEFAULT);
        // A registered viewer for application/msword lets the system path resolve an activity for
        // the document.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, office);

        // The type passed in is octet-stream, yet the intent carries application/msword, the type
        // taken from the .doc file.
        nativeUtils().openDoc(doc.getPath(), "application/octet-stream");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/msword", view.getType());
        assertEquals("content://com.norrozo.zgcszk.fileprovider/cache/report.doc", view.getData().toString());
        // The viewer is given read access to the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // init starts the X5 core, after which openDoc takes the in-app reader path.
        nativeUtils().init(new PromiseImpl());
        idle();
        nativeUtils().openDoc(doc.getPath(), "application/msword");
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FilePreviewActivity.class.getName(), preview.getComponent().getClassName());
        ActivityController<FilePreviewActivity> reader = Robolectric.buildActivity(FilePreviewActivity.class, preview).setup();
        // The reader shows the file's name while it is open.
        assertNotNull(textShowing(reader.get(), "report.doc"));
        reader.destroy();
        // After destroy the name is no longer found in the window.
        assertNull(textShowing(reader.get(), "report.doc"));
    }

    private static TextView textShowing(Activity a, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // The whole window is searched for a view showing the text; null means none was found.
        a.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    @Test
    public void checkCanInstallApkAsksThenReportsTheSettingsOutcome() {
        PromiseImpl first = new PromiseImpl(), again = new PromiseImpl();
        nativeUtils().checkCanInstallApk(first);
        // The first call resolves false at once and still shows a dialog asking the user to allow
        // installs.
        assertEquals(false, first.getValue());
        assertTrue(message(dialog()).contains("授权APP安装权限"));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The positive button opens the system page for unknown-source installs, for a result.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The result code is CANCELED, yet JS is told permission is true: the outcome comes from
        // the package manager's state, not from the code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(((ReadableMap) events("onPermissionResult").get(0).payload).getBoolean("permission"));
        nativeUtils().checkCanInstallApk(again);
        // With installs allowed, the check resolves true.
        assertEquals(true, again.getValue());
    }

    @Test
    public void changeScreenOrientationTurnsAndTogglesFullScreen() {
        WritableMap landscape = Arguments.createMap();
        landscape.putString("orientation", "landscape");
        nativeUtils().changeScreenOrientation(landscape);
        // The orientation change runs as posted work, so the looper is idled before checking.
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Landscape also turns on full screen, and portrait turns it off again.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        WritableMap portrait = Arguments.createMap();
        portrait.putString("orientation", "portrait");
        nativeUtils().changeScreenOrientation(portrait);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void setBadgeCountTellsTheLauncher() {
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        // A receiver for the badge action must exist; the badge broadcast is then checked as the
        // last one sent.
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        nativeUtils().setBadgeCount(5);
        Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(5, badge.getIntExtra("badge_count", -1));
        // The count goes out with MainActivity's class name, which is the component the badge
        // belongs to.
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void customMessageReceiverForwardsEachActionAndRetriesWithoutContext() {
        Intent click = new Intent(NativeUtils.CustomMessageReceiver.ACTION_MESSAGE_CLICK).setPackage(app.getPackageName())
                .putExtra("msgId", "m1");
        app.sendBroadcast(click);
        app.sendBroadcast(new Intent(NativeUtils.CustomMessageReceiver.ACTION_FROM_WAP).setPackage(app.getPackageName())
                .putExtra("url", "https://example.com/a"));
        app.sendBroadcast(new Intent(NativeUtils.CustomMessageReceiver.ACTION_SHOW_PERMISSION_DES).setPackage(app.getPackageName())
                .putExtra("permissions", new String[] {Manifest.permission.CAMERA}));
        // All three broadcasts are handled before the events are checked, and each action becomes
        // its own JS event.
        idle();
        assertEquals("m1", ((ReadableMap) events("onPushMessageClick").get(0).payload).getString("msgId"));
        assertEquals("https://example.com/a", ((ReadableMap) events("clickFromWap").get(0).payload).getString("url"));
        assertEquals(Manifest.permission.CAMERA,
                ((ReadableMap) events("showPermissionDescription").get(0).payload).getArray("permissions").getString(0));

        // A push tapped before React Native is up: the event goes out once the module exists, even
        // when that takes more than 3 s.
        NativeUtils.rac = null;
        try {
            app.sendBroadcast(click);
            // With no context, nothing can be sent during these 3 s.
            idleFor(3000);
        } finally {
            NativeUtils.rac = reactContext;
        }
        // Still only the first click's event: the held-back one has not gone out yet.
        assertEquals(1, events("onPushMessageClick").size());
        idleFor(3000);
        // On a later retry, after the context is back, the held-back click reaches JS as a second
        // event.
        assertEquals(2, events("onPushMessageClick").size());
    }
}
