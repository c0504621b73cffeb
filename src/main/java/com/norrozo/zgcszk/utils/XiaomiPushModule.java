/*
 * Connects the MiPushClient SDK to React Native JS. init stores the React context in the static
 * rac and registers for push, but only from the app's main process; setAlias, setTag and getInfo
 * then manage and report that registration. MiMessageReceiver is called by the SDK for arrivals,
 * clicks, pass-through messages and command results. It forwards each one as a device event
 * through rac, so nothing reaches JS before init has run.
 */
package com.norrozo.zgcszk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class XiaomiPushModule extends ReactContextBaseJavaModule {
    private String TAG = "XiaomiPushModule";
    /**
     * Set only by init. Every receiver callback goes through sendEvent, which drops the event while
     * rac is null, before JS has called init.
     */
    public static ReactApplicationContext rac;
    public XiaomiPushModule(ReactApplicationContext reactContext) {
        super(reactContext);

    }

    /**
     * Static nested class, so it holds no reference to a module instance and reaches JS only
     * through the static rac.
     */
    public static class MiMessageReceiver extends PushMessageReceiver {

        @Override
        public void onNotificationMessageArrived(Context context, MiPushMessage message) {
            Log.d("MiMessageReceiver", "onNotificationMessageArrived---: "+ message.toString());
            // Arrivals go out as onReceiveMessage. Clicks and pass-through messages below share
            // onPushMessageClick, so JS cannot tell those two apart by event name.
            this.sendEvent("onReceiveMessage", convertMessageToWritableMap(message));
        }

        @Override
        public void onNotificationMessageClicked(Context context, MiPushMessage message) {
            Log.d("MiMessageReceiver--", "onNotificationMessageClicked---: " + message.toString());
            this.sendEvent("onPushMessageClick", convertMessageToWritableMap(message));
        }

        @Override
        public void onCommandResult(Context context, MiPushCommandMessage message) {
            Log.d("MiMessageReceiver", "onCommandResult: "+message.toString());
            // Command results and registration results both use onCommandResult, each carrying the
            // message's bundle converted to a map.
            this.sendEvent("onCommandResult", Arguments.fromBundle(message.toBundle()));
        }


        @Override
        public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
            Log.d("MiMessageReceiver", "onReceiveRegisterResult: "+ message.toString());
            this.sendEvent("onCommandResult", Arguments.fromBundle(message.toBundle()));
        }

        @Override
        public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
            Log.d("MiMessageReceiver", "onReceivePassThroughMessage: "+ message.toString());
            this.sendEvent("onPushMessageClick", convertMessageToWritableMap(message));
        }


        public void sendEvent(String eventName, WritableMap params) {
            Log.d("MiMessageReceiver", "sendEvent: ----" + eventName);
            if (XiaomiPushModule.rac != null) {
                XiaomiPushModule.rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
            }
        }


        /**
         * Puts title and content first, then every extra entry under its own key, so an extra
         * named title or content replaces the earlier value. Any exception, such as one from a
         * null extra map, yields null, and sendEvent then emits with null params.
         */
        private WritableMap convertMessageToWritableMap(MiPushMessage message) {
            try {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("title", message.getTitle());
                writableMap.putString("content", message.getContent());

                Map<String, String> extra = message.getExtra();

                Set<String> keys = extra.keySet();
                for (String d : keys) {
                    writableMap.putString(d, extra.get(d));
                }
                return writableMap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }


    }

    @Override
    public String getName() {
        return "XiaomiPush";
    }

    @ReactMethod
    public void init() {
        // rac is set before the process check, so it is assigned whether or not registration
        // happens below.
        rac = this.getReactApplicationContext();
        String APP_ID = "YOUR_MIPUSH_APP_ID";
        String APP_KEY = "YOUR_MIPUSH_APP_KEY";
        // registerPush runs only when shouldInit confirms the main process.
        if(shouldInit()) {
            MiPushClient.registerPush(this.getReactApplicationContext(), APP_ID, APP_KEY);

        }

    }

    @ReactMethod
    public void setAlias(String alias){
        MiPushClient.setAlias(this.getReactApplicationContext(), alias, null);
    }

    @ReactMethod
    public void setTag(String tag){
        MiPushClient.subscribe(this.getReactApplicationContext(), tag,null);
    }

    @ReactMethod
    public void getInfo(Promise promise) {
        // Resolves at once with what the SDK reports locally: aliases, topics under the key "tag",
        // the registration id, and user accounts.
        WritableMap info = Arguments.createMap();
        info.putArray("alias", Arguments.fromList(MiPushClient.getAllAlias(this.getReactApplicationContext())));
        info.putArray("tag", Arguments.fromList(MiPushClient.getAllTopic(this.getReactApplicationContext())));
        info.putString("regId",MiPushClient.getRegId(this.getReactApplicationContext()));
        info.putArray("account", Arguments.fromList(MiPushClient.getAllUserAccount(this.getReactApplicationContext())));
        promise.resolve(info);
    }

    /**
     * True only when the running-process list has an entry with this process's pid whose name
     * equals the package name, which is the main process. A null ActivityManager or no matching
     * entry gives false.
     */
    private boolean shouldInit() {
        ActivityManager am = (ActivityManager) this.getReactApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = this.getReactApplicationContext().getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

}
