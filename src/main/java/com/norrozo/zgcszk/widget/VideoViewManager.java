/*
 * Registers AliyunVodPlayerView as a React Native component named RNTAliyunVideoView. Props set
 * from JavaScript are written into the view's fields or passed to its setters. Commands sent by
 * name are mapped to integer ids by getCommandsMap, and receiveCommand dispatches them to player
 * methods. A bubbling topChange event is registered so JavaScript can receive it as onChange. The
 * manager also listens to host lifecycle events, but those callbacks only log.
 */
package com.norrozo.zgcszk.widget;

import android.util.Log;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * 阿里云视频播放
 */
public class VideoViewManager extends SimpleViewManager<AliyunVodPlayerView> implements LifecycleEventListener {

    private static final int COMMAND_DESTROY_ID = 1;
    private static final int COMMAND_PAUSE_ID = 2;
    private static final int COMMAND_QUIT_FULLSCREEN_ID = 3;
    private static final int COMMAND_START_PLAY_AFTER_PREVIEW_STOP = 4;
    private static final int COMMAND_START_PLAY = 5;
    private static final int COMMAND_FULLSCREEN = 6;

    @Override
    protected AliyunVodPlayerView createViewInstance(ThemedReactContext reactContext) {
        // Each created view registers this same manager again as a lifecycle listener on its
        // context.
        reactContext.addLifecycleEventListener(this);
        return new AliyunVodPlayerView(reactContext);
    }

    /**
     * 设置播放视频的 vid
     * Sets vid.
     *
     * @param view the view
     * @param vid the vid
     */
    @ReactProp(name = "vid")
    public void setVid(AliyunVodPlayerView view, String vid) {
        view.setVid(vid);
    }
    /**
     * 设置播放视频的授权信息
     * Sets token.
     *
     * @param view   the view
     * @param params the params
     */
    @ReactProp(name = "token")
    public void setToken(AliyunVodPlayerView view, ReadableMap params){
        view.setToken(params);
    }
    /**
     * 设置试播时长（秒）
     */
    @ReactProp(name = "previewTime")
    public void setPreviewTime(AliyunVodPlayerView view, Integer previewTime){
        // -1 表示不限制试播，允许拖拽播放
        if(previewTime.intValue()==-1){
            view.playEnable = true;
        }
        // The JavaScript value is in seconds and is converted to milliseconds: 30 becomes 30000,
        // and -1 becomes -1000 after enabling dragging above. A null prop throws a
        // NullPointerException at intValue before anything is set.
        view.setPreviewTime(previewTime*1000);
    }
    /**
     * 是否立即开始播放
     */
    @ReactProp(name = "autoPlay")
    public void setAutoPlay(AliyunVodPlayerView view, Boolean autoPlay){
        view.autoPlay = autoPlay;
    }
    /**
     * 播放时全屏显示还是小屏模式后点击后全屏显示 true:立即全屏 false:小屏后点击后全屏
     */
    @ReactProp(name = "fullScreenWhenStartPlay")
    public void setFullScreenWhenStartPlay(AliyunVodPlayerView view, Boolean fullScreenWhenStartPlay){
        view.fullScreenWhenStartPlay = fullScreenWhenStartPlay;
    }

    @Nullable
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // topChange is the native event name, and onChange is the prop name JavaScript uses to
        // receive it as it bubbles.
        return MapBuilder.builder()
                .put(
                        "topChange",
                        MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onChange")))
                .build();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // JavaScript sends commands by these names; each name maps to one of the ids handled in
        // receiveCommand.
        return MapBuilder.of(
                "onDestroy",COMMAND_DESTROY_ID,
                "pause",COMMAND_PAUSE_ID,
                "quitFullScreen",COMMAND_QUIT_FULLSCREEN_ID,
                "startPlayAfterPreviewStop",COMMAND_START_PLAY_AFTER_PREVIEW_STOP,
                "start",COMMAND_START_PLAY,
                "fullScreen",COMMAND_FULLSCREEN
        );
    }

    @Override
    public void receiveCommand(AliyunVodPlayerView root, int commandId, @Nullable ReadableArray args) {
        Log.d("VideoViewManger", "receiveCommand: "+commandId);
        // An id with no matching case is logged above and otherwise ignored.
        switch (commandId){
            case COMMAND_DESTROY_ID:
                root.onDestroy();
                break;
            case COMMAND_PAUSE_ID:
                root.pause();
                break;
            case COMMAND_QUIT_FULLSCREEN_ID:
                root.quitFullScreen();
                break;
            case COMMAND_START_PLAY_AFTER_PREVIEW_STOP:
                // Re-enables seeking, lifts the preview limit with -1 and starts playback; here -1
                // is passed as it is, not multiplied by 1000 as the previewTime prop is.
                root.playEnable = true;
                root.setPreviewTime(-1);
                root.start();
                break;
            case COMMAND_START_PLAY:
                root.start();
                break;
            case COMMAND_FULLSCREEN:
                root.fullScreen();
                break;
        }
    }

    @Override
    public String getName() {
        return "RNTAliyunVideoView";
    }

    @Override
    public void onHostResume() {
        Log.d("VideoViewManager", "onHostResume: -------");
    }

    @Override
    public void onHostPause() {
        Log.d("VideoViewManager", "onHostPause: ----");
    }

    @Override
    public void onHostDestroy() {
        Log.d("VideoViewManager", "onHostDestroy: ------");
    }
}
