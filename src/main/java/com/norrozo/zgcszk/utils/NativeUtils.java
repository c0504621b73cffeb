/*
 * Exposes a React Native module named NativeUtils that gives JavaScript app and device info, QR
 * scanning and generation, document downloads with a stored list, file opening, permission checks,
 * screen orientation, badge counts and SDK start-up. Calls either settle a Promise right away or
 * return nothing and answer later through device events such as onScanResult, onGenerateQRCode and
 * onPermissionResult, which onActivityResult and background callbacks emit. The
 * downloaded-document list lives in the file download-documents.dat, which downloadDoc,
 * queryDownloadDocuments and deleteDownloadDocument read and rewrite whole. The constructor stores
 * the React context in a static field so the nested broadcast receiver can forward push and link
 * intents to JavaScript, retrying on the main-thread handler until that context exists.
 */
package com.norrozo.zgcszk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.norrozo.zgcszk.FilePreviewActivity;
import com.norrozo.zgcszk.MainApplication;
import com.norrozo.zgcszk.ScanActivity;
import com.norrozo.zgcszk.UpdateService;
import com.norrozo.zgcszk.data.DownloadDocument;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NativeUtils extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Request code for ScanActivity; openDoc also starts FilePreviewActivity with this code, so an
     * OK result from the preview goes through the scan branch of onActivityResult.
     */
    private final int REQUEST_SCAN_PERMISSION = 1;
    /**
     * Request code for the unknown-sources settings screen opened by checkCanInstallApk; it is
     * matched only in the non-OK branch of onActivityResult.
     */
    private final int REQUEST_INSTALL_PERMISSION = 2;
    /**
     * Last React context handed to a module instance; it stays null until the first instance is
     * built, and the receiver's retry loop waits for it.
     */
    public static ReactApplicationContext rac;
    /**
     * Main-thread handler shared by the receiver's delayed retries.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Registering as a listener is what routes activity results to onActivityResult here; storing
     * rac lets the static receiver emit events without holding an instance.
     */
    public NativeUtils(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
        rac = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name in NativeModules.
        return "NativeUtils";
    }

    /**
     * Looks up this app's own package info and rejects with ERROR only if the package manager
     * cannot find it.
     */
    @ReactMethod
    public void getAppVersion(Promise promise) {
        try {
            WritableMap resultData = new WritableNativeMap();
            PackageInfo packageInfo = this.getReactApplicationContext().getPackageManager().getPackageInfo(this.getReactApplicationContext().getPackageName(), 0);
            resultData.putString("version", packageInfo.versionName);
            promise.resolve(resultData);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            promise.reject("ERROR", "could not get app version");
        }
    }

    /**
     * Same lookup as getAppVersion, but it returns the integer versionCode under the same key
     * "version", so a JS caller must know which method it called to know the value's type.
     */
    @ReactMethod
    public void getAppCode(Promise promise) {
        try {
            WritableMap resultData = new WritableNativeMap();
            PackageInfo packageInfo = this.getReactApplicationContext().getPackageManager().getPackageInfo(this.getReactApplicationContext().getPackageName(), 0);
            resultData.putInt("version", packageInfo.versionCode);
            promise.resolve(resultData);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            promise.reject("ERROR", "could not get app version");
        }
    }

    /**
     * Returns fixed values, env production and build release, so the resolved map is the same on
     * every install.
     */
    @ReactMethod
    public void getEnv(Promise promise) {
        try {
            WritableMap resultData = new WritableNativeMap();
            resultData.putString("env", "production");
            resultData.putString("build", "release");

            promise.resolve(resultData);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("ERROR", "could not get app env");
        }
    }

    @ReactMethod
    public void getManufacturer(Promise promise) {
        WritableMap resultData = new WritableNativeMap();
        resultData.putString("manufacturer", Utils.getManufacturer());
        promise.resolve(resultData);
    }

    /**
     * Resolves with the platform API level, e.g. 26 on Android 8.0, not the release name.
     */
    @ReactMethod
    public void getSystemVersion(Promise promise) {
        WritableMap resultData = new WritableNativeMap();
        resultData.putInt("version", android.os.Build.VERSION.SDK_INT);
        promise.resolve(resultData);
    }

    /**
     * Truncates the helper's value to int; getSafeInsetTop returns the same value as a double.
     */
    @ReactMethod
    public void getStatusBarHeight(Promise promise) {
        WritableMap resultData = new WritableNativeMap();
        resultData.putInt("height", (int) Utils.getStatusBarHeight(getReactApplicationContext()));
        promise.resolve(resultData);
    }

    /**
     * Hands url and version to UpdateService as intent extras; when no activity is in front it
     * does nothing, and no result is ever sent back to JS.
     */
    @ReactMethod
    public void startUpgrade(String url, String version) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, UpdateService.class);
            intent.putExtra("url", url);
            intent.putExtra("version", version);
            currentActivity.startService(intent);
        }
    }

    /**
     * The Callable only starts ScanActivity and never settles the promise itself; the scanned text
     * reaches JS later as the onScanResult event from onActivityResult.
     */
    @ReactMethod
    public void scanQRCode(final Promise promise) {
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject("ERROR", "Activity doesn't exist");
            return;
        }
        Utils.permissionCheck(currentActivity, promise, new String[] {
                Manifest.permission.CAMERA
        }, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // getCurrentActivity is called again here, so the scanner is hosted by whatever
                // activity is in front when the callable runs.
                Intent intent = new Intent(getCurrentActivity(), ScanActivity.class);
                getCurrentActivity().startActivityForResult(intent, REQUEST_SCAN_PERMISSION);
                return null;
            }
        });
    }

    /**
     * Runs Utils.savePicture off the main thread and reports the file path through the
     * onGenerateQRCode event rather than a promise; a null path emits nothing, so JS receives no
     * failure signal.
     */
    @SuppressLint("StaticFieldLeak")
    @ReactMethod
    public void generateQRCode(final String url, final int size) {
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                return Utils.savePicture(url, size);
            }

            @Override
            protected void onPostExecute(String filePath) {
                Log.d("NativeUtils", "onPostExecute: " + filePath);
                if (filePath != null) {
                    WritableMap resultData = Arguments.createMap();
                    resultData.putString("result", filePath);
                    getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("onGenerateQRCode", resultData);
                }
            }
        };
        task.execute();
    }

    /**
     * OK results are matched only against the scan code and all other results only against the
     * install code, so each request code is handled in just one branch.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SCAN_PERMISSION: {
                    WritableMap resultData = Arguments.createMap();
                    // The scanner returns its text in the result extra, which is forwarded
                    // unchanged under the key result.
                    resultData.putString("result", data.getStringExtra("result"));
                    getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("onScanResult", resultData);
                    break;
                }
            }
        } else {
            switch (requestCode) {
                case REQUEST_INSTALL_PERMISSION: {
                    // canRequestPackageInstalls exists only from Android O, so older systems get
                    // no onPermissionResult event; the value is read fresh, so it reflects what
                    // the user set in the settings screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        WritableMap resultData = Arguments.createMap();
                        resultData.putBoolean("permission",
                                getReactApplicationContext().getPackageManager().canRequestPackageInstalls());
                        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("onPermissionResult", resultData);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Required by ActivityEventListener; new intents get no handling here.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * Builds a DownloadDocument from the JS map, validates it, starts the download and records it,
     * all on an RxJava io thread. The promise settles on the main thread with filename, savepath
     * and contentType, or rejects with whatever was thrown along the way.
     */
    @ReactMethod
    public void downloadDoc(final ReadableMap params, final Promise promise) {
        Observable.just(params)
                .map(new Func1<ReadableMap, DownloadDocument>() {
                    @Override
                    public DownloadDocument call(ReadableMap params) {
                        String id = params.getString("id");
                        String url = params.getString("url");
                        String cnName = params.getString("filename");
                        String title = params.getString("doctitle");
                        String documentId = params.getString("docid");
                        String contentType = params.getString("contentType");
                        int length = params.getInt("length");
                        DownloadDocument downloadDocument = new DownloadDocument(id, documentId, title, cnName, url, length, contentType);
                        // Validation runs after the record is built but before startDownload, so
                        // an empty url or filename rejects the promise and nothing is downloaded
                        // or stored.
                        if (TextUtils.isEmpty(url)) {
                            throw new IllegalArgumentException("无效的下载地址");
                        }
                        if (TextUtils.isEmpty(cnName)) {
                            throw new IllegalArgumentException("文件名不能为空");
                        }
                        // The target file is the record's saveFile, the same path that
                        // deleteDownloadDocument later uses as the key.
                        DownloadHelper.getInstance().startDownload(url, new File(downloadDocument.saveFile));
                        //开始下载
                        downloadDocument.time = System.currentTimeMillis();
                        // The store is read and written under one lock, so downloads that end
                        // together each add their record.
                        synchronized (NativeUtils.this) {
                            // This monitor is the one the synchronized deleteDownloadDocument
                            // method holds, so adding and deleting records cannot interleave their
                            // read-modify-write of the file.
                            List<DownloadDocument> documents = (List<DownloadDocument>) FileUtils.readDataFromFile("download-documents.dat");
                            if (documents == null) {
                                documents = new ArrayList<>();
                            }
                            // Inserting at index 0 keeps the list newest first, and
                            // queryDownloadDocuments returns it in that order.
                            documents.add(0, downloadDocument);
                            FileUtils.saveDataAsFile(documents, "download-documents.dat");
                        }
                        return downloadDocument;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadDocument>() {
                    @Override
                    public void call(DownloadDocument document) {
                        if (document != null) {
                            WritableMap resultData = Arguments.createMap();
                            resultData.putString("filename", document.filename);
                            resultData.putString("savepath", document.saveFile);
                            // contentType is read again from the original params, not from the
                            // record.
                            resultData.putString("contentType", params.getString("contentType"));
                            promise.resolve(resultData);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        promise.reject(throwable);
                    }
                });

    }

    /**
     * Reads the stored list without taking the module lock and converts each record to a map; when
     * the read gives null the promise resolves with an empty array rather than rejecting.
     */
    @ReactMethod
    public void queryDownloadDocuments(final Promise promise) {
        List<DownloadDocument> documents = (List<DownloadDocument>) FileUtils.readDataFromFile("download-documents.dat");
        WritableArray resultData = Arguments.createArray();
        if (documents != null) {
            for (DownloadDocument d : documents) {
                WritableMap tmp = Arguments.createMap();
                tmp.putString("id", d.id);
                tmp.putString("filename", d.filename);
                tmp.putInt("length", d.length);
                tmp.putString("url", d.url);
                // Stored time comes from currentTimeMillis, so dividing by 1000 sends seconds,
                // e.g. 5000 ms becomes 5.
                tmp.putDouble("time", d.time / 1000);
                tmp.putString("savepath", d.saveFile);
                tmp.putString("contentType", d.contentType);
                tmp.putString("doctitle", d.documentTitle);
                tmp.putString("docid", d.documentId);
                resultData.pushMap(tmp);
            }
        }
        promise.resolve(resultData);
    }

    /**
     * The given ids are compared with each record's saveFile path, not its id field, so callers
     * pass the savepath values they received. Matching records have their file deleted and are
     * dropped; the rest are returned in the same shape as queryDownloadDocuments, and the
     * shortened list is written back.
     */
    @ReactMethod
    public synchronized void deleteDownloadDocument(final ReadableArray ids, final Promise promise) {
        List<DownloadDocument> documents = (List<DownloadDocument>) FileUtils.readDataFromFile("download-documents.dat");
        WritableArray resultData = Arguments.createArray();
        // The map works as a set: duplicate ids collapse into one key, and each lookup costs
        // constant time.
        Map<String, String> idmaps = new HashMap<>();
        for (int i = 0; i < ids.size(); i++) {
            idmaps.put(ids.getString(i), ids.getString(i));
        }
        if (documents != null) {
            // Removal goes through the iterator so the list can shrink while it is being walked.
            for (Iterator<DownloadDocument> iterator = documents.iterator(); iterator.hasNext(); ) {
                DownloadDocument d = iterator.next();
                if (idmaps.get(d.saveFile) != null) {
                    File file = new File(d.saveFile);
                    if (file.exists()) {
                        file.delete();
                    }
                    iterator.remove();
                } else {
                    WritableMap tmp = Arguments.createMap();
                    tmp.putString("id", d.id);
                    tmp.putString("filename", d.filename);
                    tmp.putInt("length", d.length);
                    tmp.putString("url", d.url);
                    tmp.putDouble("time", d.time / 1000);
                    tmp.putString("savepath", d.saveFile);
                    tmp.putString("contentType", d.contentType);
                    tmp.putString("doctitle", d.documentTitle);
                    tmp.putString("docid", d.documentId);
                    resultData.pushMap(tmp);
                }
            }
            // The list is written back only when one was read; with no stored list the result is
            // an empty array and no file is created.
            FileUtils.saveDataAsFile(documents, "download-documents.dat");
        }
        promise.resolve(resultData);
    }

    /**
     * Prefers the in-app X5 preview when its core is ready and supports the extension. Otherwise,
     * and only if a mimeType was given, it asks the system for a viewer. When neither applies, or
     * no app can handle the intent, nothing happens and JS is not told.
     */
    @ReactMethod
    public void openDoc(String path, String mimeType) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null && path != null) {
            // The extension is the text after the last dot, e.g. /docs/report.pdf gives pdf; a
            // path with no dot gives the whole path, because lastIndexOf returns -1.
            String suffix = path.substring(path.lastIndexOf(".") + 1);
            if (QbSdk.isTbsCoreInited() && QbSdk.isSuportOpenFile(suffix, 1)) {
                Intent intent = new Intent(getCurrentActivity(), FilePreviewActivity.class);
                intent.putExtra("path", path);
                currentActivity.startActivityForResult(intent, REQUEST_SCAN_PERMISSION);
            } else if (mimeType != null) {
                // Word and Excel paths get a fixed type instead of the one passed in; the checks
                // are case-sensitive, so REPORT.DOCX keeps the caller's type.
                if (path.endsWith("doc") || path.endsWith("docx")) {
                    mimeType = "application/msword";
                } else if (path.endsWith("xls") || path.endsWith("xlsx")) {
                    mimeType = "application/vnd.ms-excel";
                }
                Uri uri;
                // From Android N, file URIs cannot be shared with other apps, so a content URI is
                // built; the authority, the package name plus .fileprovider, must match the
                // provider declared in the manifest.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(getReactApplicationContext(), getReactApplicationContext().getPackageName() + ".fileprovider",
                            new File(path));
                } else {
                    uri = Uri.fromFile(new File(path));
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mimeType);
                // The read grant lets the chosen viewer open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Checking for a handler first keeps startActivity from throwing when no viewer is
                // installed.
                if (intent.resolveActivity(getCurrentActivity().getPackageManager()) != null) {
                    getCurrentActivity().startActivity(intent);
                }
            }
        }
    }

    /**
     * Copies the JS array into a String array for Utils.permissionCheck; the callable resolves
     * with an empty string, so JS only learns that the promise settled successfully.
     */
    @ReactMethod
    public void checkPermissions(ReadableArray permissions, final Promise promise) {
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject("ERROR", "Activity doesn't exist");
            return;
        }
        String[] source = new String[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            source[i] = permissions.getString(i);
        }
        Utils.permissionCheck(currentActivity, promise, source, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                promise.resolve("");
                return null;
            }
        });
    }

    /**
     * Resolves true below Android O, where no per-app install permission exists, and true when the
     * permission is already granted. Otherwise it shows a dialog and resolves false at once,
     * before the user answers; the later outcome arrives as onPermissionResult. Without an
     * activity it resolves the string activity is null, so JS may get a boolean or a string.
     */
    @ReactMethod
    public void checkCanInstallApk(Promise promise) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getReactApplicationContext().getPackageManager().canRequestPackageInstalls()) {
                promise.resolve(true);
            } else {
                final Activity activity = getCurrentActivity();
                if (activity != null) {
                    new AlertDialog.Builder(activity)
                            .setTitle("财税智库")
                            .setMessage("发现新版本，需要您允许授权APP安装权限")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the system unknown-sources settings; its result
                                    // returns to onActivityResult under
                                    // REQUEST_INSTALL_PERMISSION.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    activity.startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create()
                            .show();
                    promise.resolve(false);
                } else {
                    promise.resolve("activity is null");
                }
            }
        } else {
            promise.resolve(true);
        }
    }

    /**
     * Gives the same status-bar value as getStatusBarHeight, but keeps it as a double.
     */
    @ReactMethod
    public void getSafeInsetTop(Promise promise) {
        WritableMap map = Arguments.createMap();
        map.putDouble("height", Utils.getStatusBarHeight(getReactApplicationContext()));
        promise.resolve(map);
    }

    /**
     * React methods are not called on the main thread, so the window changes are posted to the
     * main looper. Landscape also turns on full screen and portrait turns it off; any other value
     * changes nothing.
     */
    @ReactMethod
    public void changeScreenOrientation(ReadableMap params) {
        String mode = params.getString("orientation");
        Log.d("NativeUtils", "changeScreenOrientation: " + mode);
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            if (mode.equals("landscape")) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                });
            } else if (mode.equals("portrait")) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                });
            }
        }
    }

    /**
     * Badge support is only logged; applyCount is called whether or not the launcher supports
     * badges.
     */
    @ReactMethod
    public void setBadgeCount(Integer count) {
        boolean supported = ShortcutBadger.isBadgeCounterSupported(getReactApplicationContext());
        System.out.println("setBadge count=" + count + ",isBadgeCounterSupported:" + supported);
        ShortcutBadger.applyCount(getReactApplicationContext(), count);
    }

    /**
     * Marks the privacy policy approved in preferences and in MainApplication, starts the
     * analytics SDK, then asks for storage and phone-state permissions. initX5WebView is called
     * after permissionCheck returns rather than from the callable, so it runs whether or not the
     * callable does.
     */
    @ReactMethod
    public void init(Promise promise) {
        // The preference key is the current version name, so a new app version starts with no flag
        // stored.
        PrefUtils.setPrefBoolean(getCurrentActivity(), Utils.getVersionName(getCurrentActivity()), true);
        MainApplication.privacyPolicyApproved = true;
        UMConfigure.init(this.getReactApplicationContext(), "YOUR_UMENG_APPKEY", "cszk",
                UMConfigure.DEVICE_TYPE_PHONE,
                null);
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
        Utils.permissionCheck(getCurrentActivity(), promise, permissions, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                promise.resolve("");
                return null;
            }
        });

        initX5WebView();
    }

    /**
     * Turns on the speedy class loader and dex-loader service settings before starting the X5
     * environment; the callbacks only log whether the core loaded.
     */
    private void initX5WebView() {
        HashMap map = new HashMap();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean x5CoreLoaded) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                Log.d("app", " onViewInitFinished is " + x5CoreLoaded);
            }

            @Override
            public void onCoreInitFinished() {
                Log.d("app", " onCoreInitFinished is ");
            }
        };
//x5内核初始化接口
        QbSdk.initX5Environment(getReactApplicationContext(), cb);
    }


    /**
     * Forwards three app-defined broadcast actions to JavaScript as events, copying the intent
     * extras into the event map; an intent with no extras, or with any other action, is dropped.
     */
    public static class CustomMessageReceiver extends BroadcastReceiver {
        /**
         * Becomes the onPushMessageClick event.
         */
        public static final String ACTION_MESSAGE_CLICK = "com.norrozo.zgcszk.push.message.click";
        /**
         * Becomes the clickFromWap event.
         */
        public static final String ACTION_FROM_WAP = "com.norrozo.zgcszk.click.from.wap";
        /**
         * Becomes the showPermissionDescription event, with the permissions string array added to
         * the extras.
         */
        public static final String ACTION_SHOW_PERMISSION_DES = "com.norrozo.zgcszk.show_permission_description";


        /**
         * 将广播内容转发给JS端；模块尚未创建时延迟3秒后再发送
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // All three branches follow the same rule. They emit at once when a React context
            // exists, and otherwise retry every 3000 ms on the main handler until one does.
            if (ACTION_MESSAGE_CLICK.equals(intent.getAction())) {
                if (intent.getExtras() != null) {
                    if (rac != null) {
                        WritableMap resultData = Arguments.fromBundle(intent.getExtras());
                        rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("onPushMessageClick", resultData);
                    } else {
                        // The runnable captures the intent, so the extras are read when the event
                        // is finally sent; because the same runnable reposts itself, each
                        // broadcast has only one retry pending at a time.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (rac == null) {
                                    handler.postDelayed(this, 3000);
                                    return;
                                }
                                WritableMap resultData = Arguments.fromBundle(intent.getExtras());
                                rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                        .emit("onPushMessageClick", resultData);
                            }
                        }, 3000);
                    }
                }
            } else if (ACTION_FROM_WAP.equals(intent.getAction())) {
                if (intent.getExtras() != null) {
                    if (rac != null) {
                        WritableMap resultData = Arguments.fromBundle(intent.getExtras());
                        rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("clickFromWap", resultData);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (rac == null) {
                                    handler.postDelayed(this, 3000);
                                    return;
                                }
                                WritableMap resultData = Arguments.fromBundle(intent.getExtras());
                                rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                        .emit("clickFromWap", resultData);
                            }
                        }, 3000);
                    }
                }
            } else if (ACTION_SHOW_PERMISSION_DES.equals(intent.getAction())) {
                if (intent.getExtras() != null) {
                    if (rac != null) {
                        WritableMap resultData = Arguments.fromBundle(intent.getExtras());
                        // The permissions extra is put explicitly as a JS array under the key
                        // permissions, replacing whatever fromBundle placed there.
                        resultData.putArray("permissions", Arguments.fromArray(intent.getStringArrayExtra("permissions")));
                        rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("showPermissionDescription", resultData);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (rac == null) {
                                    handler.postDelayed(this, 3000);
                                    return;
                                }
                                WritableMap resultData = Arguments.fromBundle(intent.getExtras());
                                resultData.putArray("permissions", Arguments.fromArray(intent.getStringArrayExtra("permissions")));
                                rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                        .emit("showPermissionDescription", resultData);
                            }
                        }, 3000);
                    }
                }
            }
        }

    }
}
