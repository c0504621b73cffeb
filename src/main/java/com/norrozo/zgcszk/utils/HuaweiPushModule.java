/*
 * Connects the app to HMS Push for React Native. init builds a HuaweiApiClient and connects it,
 * and the connection callbacks emit "onConnected" or "onConnectionFailed" and request a push
 * token, which is sent as "onRegister". The nested HuaweiPushReceiver relays tokens, pass-through
 * messages and notification clicks as further events. Every event is emitted through the static
 * rac, which init stores, so init must run before any event can reach JavaScript. setBadgeNum
 * separately sets the badge count on the launcher icon.
 */
package com.norrozo.zgcszk.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.PushReceiver;
import com.huawei.hms.support.api.push.TokenResult;

import java.io.UnsupportedEncodingException;

public class HuaweiPushModule extends ReactContextBaseJavaModule
        implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {

    /**
     * Null until init runs; stop before then does nothing.
     */
    private HuaweiApiClient client;
    private String TAG = "HuaweiPushModule";
    /**
     * Static so the receiver, which the system creates without a module, can emit events; each
     * init overwrites it.
     */
    public static ReactApplicationContext rac ;

    public HuaweiPushModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void init() {
        rac = getReactApplicationContext();
        //创建HuaweiApiClient实例 builder创建api
        client = new HuaweiApiClient.Builder(getReactApplicationContext())
                .addApi(HuaweiPush.PUSH_API)
                //注意需要自行实现onConnected和onConnectionSuspended方法
                .addConnectionCallbacks(this)
                //注意onConnectionFailed方法需要自行实现
                .addOnConnectionFailedListener(this)
                .build();

        // The outcome arrives later through onConnected, onConnectionFailed or
        // onConnectionSuspended.
        client.connect(getCurrentActivity());
    }

    @ReactMethod
    public void stop() {
        if(client != null ) {
            // client is kept after disconnecting; a later init builds a new one.
            client.disconnect();
        }
    }

    @ReactMethod
    public void setBadgeNum(int num) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", getReactApplicationContext().getPackageName());
            // The launcher finds the icon by package and this hard-coded activity class, so
            // renaming that activity means changing this string.
            bundle.putString("class", "com.norrozo.zgcszk.MainActivity");
            bundle.putInt("badgenumber", num);
            // Errors from this call, for example on a launcher without this provider, are printed
            // and ignored.
            getReactApplicationContext().getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected() {
        Log.d(TAG, "huawei push onConnected");

        WritableMap params = Arguments.createMap();
        params.putString("connect", "success");

        // rac is set here, because the client only exists after init has stored it.
        rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onConnected", params);

        //在该回调函数中调用getToken 接口向华为Push服务器申请Token
        new Thread(){
            @Override
            public void run() {
                //获取token
                PendingResult<TokenResult> result = HuaweiPush.HuaweiPushApi.getToken(client);
                // await blocks until HMS answers, which is why the token request runs on its own
                // thread rather than in the callback.
                TokenResult tokenResult = result.await();
                String token = tokenResult.getTokenRes().getToken();
                Log.d(TAG, "huawei run: " + tokenResult.getTokenRes().getRetCode());
                Log.d(TAG, "huawei run: " + tokenResult.getTokenRes().getToken());
                // An empty or null token sends nothing; the receiver's onToken emits the same
                // event with the same key, so JavaScript may get the token from either path.
                if(!TextUtils.isEmpty(token)) {
                    WritableMap params = Arguments.createMap();
                    params.putString("pushId", token);

                    rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("onRegister", params);
                }
            }
        }.start();
    }

    @Override
    public void onConnectionSuspended(int errorCode) {
        // HMS连接已断开，尝试重新连接
        if (getCurrentActivity() != null && !getCurrentActivity().isFinishing()) {
            client.connect(getCurrentActivity());
        }
        Log.i(TAG, "HuaweiApiClient 连接断开");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // HMS连接失败，采取容错措施
        Log.e(TAG, "HuaweiApiClient连接失败，错误码：" + result.getErrorCode());

        WritableMap params = Arguments.createMap();
        // JavaScript gets the raw HMS error code and decides its own handling.
        params.putInt("code", result.getErrorCode());

        rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onConnectionFailed", params);
    }

    @Override
    public String getName() {
        return "HuaweiPush";
    }

    /**
     * A static nested class, so it holds no module instance and reaches JavaScript only through
     * rac; while rac is null, before init(), its events are dropped.
     */
    public static class HuaweiPushReceiver extends PushReceiver {

        private String TAG = "HuaweiPushReceiver";

        @Override
        public void onToken(Context context, String token, Bundle extras) {
            super.onToken(context, token, extras);
            String belongId = extras.getString("belongId");
            Log.i(TAG, "belongId为:" + belongId);
            Log.i(TAG, "Token为:" + token);

            WritableMap params = Arguments.createMap();
            params.putString("pushId", token);

            if (rac != null) {
                rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onRegister", params);
            }
        }

        @Override
        public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
            try {
                //透传消息的内容为二进制数据，如果需要转换成字符串，请自行编码
                String content = new String(msg, "UTF-8");
                Log.i(TAG, "收到PUSH透传消息,消息内容为:" + content);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            WritableMap params = Arguments.fromBundle(extras);
            if (rac != null) {
                rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onPushMessage", params);
            }

            return false;
        }

        @Override
        public void onEvent(Context context, Event event, Bundle extras) {
            if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)|| PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
                // Defaults to 0 when the key is missing, which also skips the cancel below.
                int notifyId = extras.getInt("pushNotifyId", 0);
                Log.i(TAG, "收到通知栏消息点击事件,notifyId:" + notifyId);

                WritableMap params = Arguments.fromBundle(extras);
                if (rac != null) {
                    rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("onPushMessageClick", params);
                }

                if (notifyId != 0) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Removes the opened notification from the status bar.
                    manager.cancel(notifyId);
                }
            }
            // The base handler runs for every event, whether handled above or not.
            super.onEvent(context, event, extras);
        }

        @Override
        public void onPushState(Context context, boolean pushState) {
            // Only logs the connection state; nothing is sent to JavaScript.
            Log.i("TAG", "Push连接状态为:" + pushState);
        }
    }
}
