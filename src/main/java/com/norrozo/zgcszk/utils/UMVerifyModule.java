/*
 * Bridges a login-verification SDK to React Native JS. checkEnv must run first: it creates the
 * helper stored in umVerifyHelper, attaches tokenResultListener, applies the auth-page look and
 * starts the environment check. login, closePage and hideLoading all work through that same
 * helper. SDK results reach tokenResultListener, which forwards each result string to JS as an
 * "onResult" device event.
 */
package com.norrozo.zgcszk.utils;

import android.graphics.Color;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.norrozo.zgcszk.R;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;

public class UMVerifyModule extends ReactContextBaseJavaModule {

    private String appSecret = "YOUR_UMVERIFY_SECRET";
    /**
     * Null until checkEnv runs, and every other bridge method and the listener dereference it, so
     * JS must call checkEnv before any of them.
     */
    private UMVerifyHelper umVerifyHelper;
    public UMVerifyModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UMVerifyModule";
    }

    @ReactMethod
    public void checkEnv() {
        // The same listener goes to getInstance and again to setAuthListener. tokenResultListener
        // is already non-null here because field initializers finish before the constructor body,
        // long before any bridge call.
        umVerifyHelper = UMVerifyHelper.getInstance(getReactApplicationContext(), tokenResultListener);
        umVerifyHelper.setAuthSDKInfo(appSecret);
        umVerifyHelper.setAuthListener(tokenResultListener);
        umVerifyHelper.closeAuthPageReturnBack(false);
        umVerifyHelper.keepAuthPageLandscapeFullScreen(true);


        //自定义授权变量
        // 1. 设置授权页的导航栏样式
        // 2. 设置授权页面的LOGO图标
        // 3. 设置页面背景底色


        //授权页UI配置
        UMAuthUIConfig umAuthUIConfig = new UMAuthUIConfig.Builder()
                //导航栏颜色
                .setNavColor(Color.WHITE)
                .setStatusBarColor(Color.WHITE)
                .setNavReturnImgDrawable(getReactApplicationContext().getDrawable(R.mipmap.close))
                .setLogoImgDrawable(getReactApplicationContext().getDrawable(R.mipmap.ic_launcher))
                .setPageBackgroundDrawable(getReactApplicationContext().getDrawable(R.drawable.white_bg))
                .setWebNavColor(Color.WHITE)
                .setWebNavTextColor(Color.BLACK)
                .create();

        // The UI config is applied before checkEnvAvailable, so it is in place before the check
        // starts and before a later login opens the page.
        umVerifyHelper.setAuthUIConfig(umAuthUIConfig);

        // 2: 登录服务类型
        umVerifyHelper.checkEnvAvailable(2);
    }


    @ReactMethod
    public void login(){
        // The token is not returned here; it arrives later in tokenResultListener and reaches JS
        // as an "onResult" event.
        umVerifyHelper.getLoginToken(getCurrentActivity(), 5000);
    }


    @ReactMethod
    public void closePage(){
        // The loading indicator is hidden first, then the login page is closed.
        umVerifyHelper.hideLoginLoading();
        umVerifyHelper.quitLoginPage();
    }

    @ReactMethod
    public void hideLoading(){
        umVerifyHelper.hideLoginLoading();
    }


    private UMTokenResultListener tokenResultListener = new UMTokenResultListener() {
        @Override
        public void onTokenSuccess(String result) {
            //获取token

            Log.d("UMVerifyModule", "token:" + result);
            // Each success result is emitted as "onResult", with the raw string under data and the
            // app key from Constants.
            WritableMap params = new WritableNativeMap();
            params.putString("data", result);
            params.putString("appKey", Constants.APP_KEY_UMENG);
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onResult", params);

            // A plain substring test on the whole result string. When it matches,
            // accelerateLoginPage starts, and its outcome is only logged, never sent to JS.
            if (result.contains("600024")) {
                umVerifyHelper.accelerateLoginPage(3 * 1000 * 1000, new UMPreLoginResultListener() {
                    @Override
                    public void onTokenSuccess(String s) {
                        Log.d("UMVerifyModule", "onTokenSuccess token :" + s);
                    }

                    @Override
                    public void onTokenFailed(String s, String s1) {
                        Log.d("UMVerifyModule", "onTokenFailed token 失败:" + s + "," + s1);
                    }
                });
            }

        }

        @Override
        public void onTokenFailed(String result) {
            //获取token失败
            Log.d("UMVerifyModule", "token 失败:" + result);
            // Failure hides the loading indicator and emits the same "onResult" event as success
            // but without appKey, so JS tells outcomes apart only from the payload.
            umVerifyHelper.hideLoginLoading();

            WritableMap params = new WritableNativeMap();
            params.putString("data", result);
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onResult", params);
        }
    };


}
