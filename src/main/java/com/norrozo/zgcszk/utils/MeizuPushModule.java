/*
 * Connects the Meizu push SDK to React Native JavaScript. The module registers the device and
 * subscribes an alias or tag on request, and the nested receiver gets the SDK's callbacks and
 * forwards registration, notification arrival and notification clicks to JS as device events. The
 * two share the static context `rac`, which only `init()` sets. Until `init()` has run in the
 * current process, receiver callbacks only log and send nothing to JS. The "onRegister" event can
 * reach JS twice: once from `init()` and again from the receiver's callback.
 */
package com.norrozo.zgcszk.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MeizuPushModule extends ReactContextBaseJavaModule {
    /**
     * Static so the receiver can emit events, since the SDK creates it separately and it holds no
     * reference to this module; it is null until `init()` runs.
     */
    public static ReactApplicationContext rac;

    public MeizuPushModule(ReactApplicationContext reactContext) {
        super(reactContext);

    }

    @ReactMethod
    public void init() {
        // The context must be stored before anything else here, so that receiver callbacks fired
        // by the registration below can already reach JS.
        rac = getReactApplicationContext();
        PushManager.register(getReactApplicationContext(), Constants.APP_ID_MEIZU, Constants.APP_KEY_MEIZU);
        WritableMap params = Arguments.createMap();
        // This reads whatever push id the SDK holds at this moment, without waiting for the
        // receiver's `onRegister` callback, so JS listeners should accept a later "onRegister"
        // that may carry a different id.
        params.putString("pushId", PushManager.getPushId(getReactApplicationContext()));
        rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onRegister", params);
    }

    @ReactMethod
    public  void setAlias(String alias) {
        // The push id is read at call time and sent with the same app credentials as registration;
        // the subscription result comes back only through `onSubAliasStatus`, which just logs it.
        PushManager.subScribeAlias(getReactApplicationContext(), Constants.APP_ID_MEIZU, Constants.APP_KEY_MEIZU, PushManager.getPushId(getReactApplicationContext()),alias);
    }

    @ReactMethod
    public  void setTag(String tag) {
        // As with the alias, the outcome arrives only in `onSubTagsStatus`, so JS gets no
        // confirmation of a tag subscription.
        PushManager.subScribeTags(getReactApplicationContext(), Constants.APP_ID_MEIZU, Constants.APP_KEY_MEIZU, PushManager.getPushId(getReactApplicationContext()),tag);
    }

    @Override
    public String getName() {
        // JavaScript looks up the module under this name, so it must match the name used on the JS
        // side.
        return "MeizuPush";
    }


    /**
     * The SDK calls these callbacks on its own, possibly before or without `init()`, so each one
     * that emits first checks `rac`.
     */
    public static class UpsReceiver extends MzPushMessageReceiver {

        private String TAG = "UpsReceiver";
        @Override
        public void onRegister(Context context, String pushid) {
            Log.d(TAG, "onRegister: " + pushid);
            // The newly issued id is passed to `checkPush` with the same credentials used to
            // register.
            PushManager.checkPush(context,  Constants.APP_ID_MEIZU, Constants.APP_KEY_MEIZU, pushid);
            WritableMap params = Arguments.createMap();
            params.putString("pushId", pushid);
            // Without this check, a callback arriving before `init()` would throw on the null
            // context.
            if (null != rac) {
                rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onRegister", params);
            }
        }

        @Override
        public void onUnRegister(Context context, boolean b) {
            Log.d(TAG, "onUnRegister: " + b);
        }


        @Override
  		public void onPushStatus(Context context, PushSwitchStatus status) {
          Log.d(TAG, "onPushStatus: " + status.toString());
  		}

  		@Override
  		public void onRegisterStatus(Context context, RegisterStatus status) {
            Log.d(TAG, "onRegisterStatus: " + status.toString());
            // Repeats the `onRegister` step for the status form of the registration callback,
            // taking the id from the status object.
            PushManager.checkPush(context,  Constants.APP_ID_MEIZU, Constants.APP_KEY_MEIZU, status.getPushId());
  		}

  		@Override
  		public void onUnRegisterStatus(Context context,
  				UnRegisterStatus unRegisterStatus) {
            Log.d(TAG, "onUnRegisterStatus: " + unRegisterStatus.toString());
  		}

        @Override
        public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
            Log.d(TAG, "onSubTagsStatus: " + subTagsStatus.toString());
        }

        @Override
        public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
            Log.d(TAG, "onSubAliasStatus: " + subAliasStatus.toString());

        }

        @Override
        public void onMessage(Context context, String message) {
            Log.d(TAG, "onMessage: " + message);
        }

        @Override
        public void onMessage(Context context, Intent intent) {
            // The superclass handling runs first, so the SDK's own processing of the intent is
            // kept before logging.
            super.onMessage(context, intent);
            Log.d(TAG, "onMessage: ---" + intent.toString());
        }

        @Override
        public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {
            Log.d(TAG, "onNotificationArrived: " + title + "," + content + "," + selfDefineContentString);
      			if (null != rac) {
              // A failure while building or emitting the event is caught and printed, so it does
              // not propagate back into the SDK callback.
              try {
                WritableMap params = Arguments.createMap();
                params.putString("title", title);
                params.putString("content", content);
                params.putString("extras", selfDefineContentString);
                rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onReceiveMessage", params);
              } catch (Exception e) {
                e.printStackTrace();
              }

            }
        }

        @Override
        public void onNotificationClicked(Context context, String title, String message, String selfDefineContentString) {
            Log.d(TAG, "onNotificationClicked: " + title + "," + message + "," + selfDefineContentString);
      			if (null != rac) {
              try {
                WritableMap params = Arguments.createMap();
                params.putString("title", title);
                // The message is stored under "content", matching the key used by
                // "onReceiveMessage", so JS can read both events with the same field names.
                params.putString("content", message);
                params.putString("extras", selfDefineContentString);
                rac.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onPushMessageClick", params);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
        }
    }
}
