/*
 * Exposes AudioPlayService to React Native JavaScript as the native module AudioPlayerModule. The
 * constructor binds the service, and once the binding connects, the binder is stored and this
 * module registers itself as the service's listener. Commands from JavaScript are forwarded to the
 * binder, and service callbacks come back as "onChange" device events whose "action" field names
 * the callback. When the React instance is torn down, the module unbinds.
 */
package com.norrozo.zgcszk.utils;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.norrozo.zgcszk.AudioPlayService;

public class AudioPlayerModule extends ReactContextBaseJavaModule implements AudioPlayService.AudioPlayListener {
    /**
     * Stays null until onServiceConnected runs; binding is asynchronous, so every command method
     * checks it and silently ignores calls made before the connection.
     */
    private AudioPlayService.AudioBinder audioBinder;

    public AudioPlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        Intent intent = new Intent(reactContext, AudioPlayService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the connection result arrives
        // later on mServiceConnection.
        reactContext.bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
    }

    @Override
    public String getName() {
        return "AudioPlayerModule";
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioBinder = (AudioPlayService.AudioBinder) service;
            // Without this registration the three on... callbacks below never fire, so no events
            // reach JavaScript.
            audioBinder.setAudioPlayListener(AudioPlayerModule.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * A reload or teardown makes a new module that binds again, so this one lets go of the service.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        getReactApplicationContext().unbindService(mServiceConnection);
    }

    @Override
    public void onPlayStateChange(String albumName, AudioPlayService.PlayState state){
        WritableMap params = Arguments.createMap();
        // All three callbacks emit the same "onChange" event, so JavaScript must switch on
        // "action"; the album name is sent under "id" and the play state as its integer value.
        params.putString("action", "onPlayStateChange");
        params.putString("id", albumName);
        params.putInt("state", state.getValue());
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onChange", params);
    }

    @Override
    public void onProgressChange(String albumName,int current,String currentTime,String totalTime){
        WritableMap params = Arguments.createMap();
        params.putString("action", "onProgressChange");
        params.putString("id", albumName);
        params.putInt("progress", current);
        // The times arrive already formatted as strings from the service and are passed through
        // unchanged.
        params.putString("currentTime", currentTime);
        params.putString("totalTime", totalTime);
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onChange", params);
    }

    @Override
    public void onNotificationClick(String id, String type) {
        WritableMap params = Arguments.createMap();
        params.putString("action", "onNotificationClick");
        params.putString("id", id);
        params.putString("type", type);
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("onChange", params);
    }

    @ReactMethod
    public void init(ReadableMap data) {
        if(audioBinder != null) {
            // Reads all six keys from the JavaScript map; dataSource is passed on as the raw
            // array.
            audioBinder.init(data.getString("docId"), data.getString("albumName"), data.getString("albumImage"), data.getString("authorName"), data.getString("audioName"), data.getArray("dataSource"));
        }
    }

    @ReactMethod
    public void play(int index) {
        if(audioBinder != null) {
            audioBinder.play(index);
        }
    }

    @ReactMethod
    public void pause() {
        if(audioBinder != null) {
            audioBinder.pause();
        }
    }

    @ReactMethod
    public void resume() {
        if(audioBinder != null) {
            audioBinder.resume();
        }
    }

    @ReactMethod
    public void next() {
        if(audioBinder != null) {
            audioBinder.next();
        }
    }

    @ReactMethod
    public void previous() {
        if(audioBinder != null) {
            audioBinder.previous();
        }
    }

    @ReactMethod
    public void seekToTime(float percent) {
        if(audioBinder != null) {
            // percent is handed over as is; this module does no range check.
            audioBinder.seekToTime(percent);
        }
    }

    @ReactMethod
    public void stop() {
        if(audioBinder != null) {
            audioBinder.stop();
        }
    }

}
