/*
 * Wraps the Aliyun VOD player in a FrameLayout that React Native hosts as a native video view. It
 * stacks four layers: the video surface, playback controls, a cover with a poster and play button,
 * and a loading or error tips view. The player is prepared from STS credentials once a vid, access
 * key id, key secret and security token are all present, whichever of setVid or setToken comes
 * last. Player callbacks update these layers and are forwarded to JavaScript as "topChange" events
 * with a numeric "event" code or a "previewStop" flag. After the first frame, a one-second Handler
 * tick refreshes the progress bar and enforces an optional preview limit. The host must call
 * onResume, onStop and onDestroy from its lifecycle.
 */
package com.norrozo.zgcszk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer.PlayerState;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.norrozo.zgcszk.R;
import com.norrozo.zgcszk.utils.NetWatchdog;
import com.norrozo.zgcszk.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * The view registers itself as every player listener it implements, so all playback callbacks
 * below arrive on this instance. Each JavaScript event is addressed by this view's id, and the
 * context is cast to ReactContext, so the view only works inside a React Native context.
 */
public class AliyunVodPlayerView extends FrameLayout
        implements SurfaceHolder.Callback,
        IAliyunVodPlayer.OnPreparedListener,
        IAliyunVodPlayer.OnFirstFrameStartListener,
        IAliyunVodPlayer.OnSeekCompleteListener,
        IAliyunVodPlayer.OnCompletionListener,
        IAliyunVodPlayer.OnBufferingUpdateListener,
        IAliyunVodPlayer.OnErrorListener,
        IAliyunVodPlayer.OnLoadingListener {


    private  String TAG =  "AliyunVodPlayerView";


    private SurfaceView mSurfaceView;
    /**
     * Created while the surface is set up and nulled in onDestroy; most public methods return
     * early when it is null, so calls after destruction do nothing to the player.
     */
    AliyunVodPlayer mAliyunVodPlayer;
    /**
     * Built up field by field by setVid and setToken, or replaced whole by setVidSts; it is passed
     * to prepareAsync only when all four credential fields are non-empty.
     */
    private AliyunVidSts mAliyunVidSts;
    /**
     * Filled in onPrepared and reused by rePlay to refill the control view without preparing
     * again.
     */
    private AliyunMediaInfo mAliyunMediaInfo;
    private NetWatchdog mNetWatchdog;

    /**
     * 备份的播放状态
     */
    private IAliyunVodPlayer.PlayerState mPlayerState;
    private ControlView mControlView;
    private TipsView mTipsView;
    /**
     * Created with the view and set to null in onDestroy, which is why the timer start and stop
     * helpers check for null first.
     */
    private ProgressUpdateTimer mProgressUpdateTimer = new ProgressUpdateTimer(this);

    /**
     * 是否在拖动进度条
     */
    private boolean inSeek = false;
    /**
     * Set by onCompletion and cleared by reset, rePlay and reTry. It decides whether the cover's
     * play button replays or starts, and whether a seek-bar release actually seeks.
     */
    private boolean isCompleted = false;
    private FrameLayout coverView;
    private ImageView coverPlayIv;
    private SimpleDraweeView coverIv;

    /**
     * -1 or any value of zero or less means no limit. It is compared directly with the player's
     * current position, so it must use the same unit as getCurrentPosition.
     */
    private int previewTime = -1;
    /**
     * Turns false once the preview limit is passed, and is mirrored into mControlView.playEnable.
     * While false, the play button emits previewStop instead of toggling playback. Only setVid, or
     * a non-positive setPreviewTime, turns it back on.
     */
    public  boolean playEnable  = true;
    /**
     * Read only in onPrepared. When true, the cover is hidden and playback starts as soon as
     * preparation finishes.
     */
    public boolean autoPlay = false;
    public boolean fullScreenWhenStartPlay = false;


    public AliyunVodPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Captured once at construction. The small-mode layout height is derived from it at a 16:9
     * ratio.
     */
    private int screenWidth = 0;
    public AliyunVodPlayerView(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = Utils.getWidth(context);
        // Order matters: the player is created inside initSurfaceView, and later children draw
        // above earlier ones, so the tips view ends up on top and the surface at the bottom.
        initSurfaceView();
        initControlView();
        initCoverView();
        initTipsView();
    }
    /**
     * Starts in Small mode. The screen-mode button flips it, and changeScreenMode is the only
     * writer.
     */
    private AliyunScreenMode mCurrentScreenMode = AliyunScreenMode.Small;

    /**
     * The cover fills the view. Its centred play icon stays invisible until onPrepared or
     * onCompletion shows it, so it cannot be tapped before the player is ready.
     */
    private void initCoverView(){
        coverView = new FrameLayout(getContext());
        coverView.setTag("coverView");
        coverIv = new SimpleDraweeView(getContext());
        coverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverIv.setLayoutParams(lp);
        coverView.addView(coverIv);

        // icon
        coverPlayIv = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        coverPlayIv.setLayoutParams(layoutParams);
        int padding = Utils.dip2px(getContext(), 16);
        coverPlayIv.setPadding(padding, padding, padding, padding);
        coverPlayIv.setImageResource(R.drawable.alivc_playstate_play);
        coverPlayIv.setVisibility(View.INVISIBLE);
        // A semi-transparent black backdrop keeps the icon visible over a bright poster.
        coverPlayIv.setBackgroundColor(0x45000000);
        coverView.addView(coverPlayIv);
        coverPlayIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After playback has completed the player is replayed from the start; otherwise it
                // is started. The cover is then removed so taps on the surface can toggle the
                // controls.
                if (isCompleted)
                    rePlay();
                else
                    start();
                coverView.setVisibility(View.GONE);
            }
        });
        addView(coverView);
    }

    private void initControlView(){
        mControlView = new ControlView(getContext());
        mControlView.setTag("ControlView");
        // Play/pause clicks go through switchPlayerState so the preview lock in playEnable is
        // respected.
        mControlView.setOnPlayStateClickListener(new ControlView.OnPlayStateClickListener() {
            @Override
            public void onPlayStateClick() {
                switchPlayerState();
            }
        });
        mControlView.setOnScreenModeClickListener(new ControlView.OnScreenModeClickListener() {
            @Override
            public void onScreenModeClick() {
                // Each press flips between the two modes. The button's own state is updated before
                // the layout and orientation change.
                AliyunScreenMode mode = mCurrentScreenMode == AliyunScreenMode.Small
                        ? AliyunScreenMode.Full
                        : AliyunScreenMode.Small;
                mControlView.setScreenMode(mode);
                changeScreenMode(mode);
            }
        });
        mControlView.setOnSeekListener(new ControlView.OnSeekListener() {
            @Override
            public void onSeekEnd(int position) {
                // After completion the release only moves the bar and clears inSeek; the player is
                // not asked to seek, so the cover stays until play is pressed. Otherwise seekTo
                // also resumes playback, and inSeek stays true until onSeekComplete clears it, so
                // the progress tick cannot overwrite the bar with the old position.
                mControlView.setVideoPosition(position);
                Log.d(TAG, "onSeekEnd--"+isCompleted);
                if (isCompleted){
                    inSeek = false;
                } else {
                    seekTo(position);
                    inSeek = true;
                }
            }

            @Override
            public void onSeekStart() {
                // Freezes progress updates while the thumb is being dragged, so the bar does not
                // jump under the user's finger.
                inSeek = true;
            }
        });
        // Controls start invisible; onPrepared switches their hide type once media info is
        // available.
        mControlView.hide(ControlView.HideType.INVISIBLE);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mControlView, layoutParams);
    }
    /**
     * 初始化播放错误提示View
     */
    private void initTipsView() {
        mTipsView = new TipsView(getContext());
        mTipsView.setTag("TipsView");
        // Loading is shown from construction until onPrepared, onLoadEnd or an error replaces it.
        mTipsView.showLoading();
        addView(mTipsView);
    }

    private void initSurfaceView() {
        mSurfaceView = new SurfaceView(getContext());
        mSurfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap shows the controls only when they are hidden and the cover is gone. While
                // the cover is visible, a tap can only hide them.
                if (mControlView.getVisibility() != VISIBLE
                        && coverView.getVisibility() == GONE) {
                    mControlView.show();
                } else {
                    mControlView.hide(ControlView.HideType.Normal);
                }
            }
        });
        mSurfaceView.setTag("SurfaceView");
        addView(mSurfaceView);

        initAliyunVodPlayerView();
    }

    private void initAliyunVodPlayerView() {
        // 获取SurfaceView的holder
        SurfaceHolder holder = mSurfaceView.getHolder();
        // The surface callbacks re-bind the player's display whenever the surface is recreated,
        // for example after the view is re-attached.
        holder.addCallback(this);
        mSurfaceView.setKeepScreenOn(true);
        // 实例化播放器
        mAliyunVodPlayer = new AliyunVodPlayer(getContext());
        // Player events are wired before any prepare call, so the first onPrepared is not missed.
        mAliyunVodPlayer.disableNativeLog();
        //播放器事件监听
        //设置prepare监听
        mAliyunVodPlayer.setOnPreparedListener(this);
        //播放完成监听
        mAliyunVodPlayer.setOnCompletionListener(this);
        //设置播放缓冲更新监听
        mAliyunVodPlayer.setOnBufferingUpdateListener(this);
        // 设置第一帧显示监听
        mAliyunVodPlayer.setOnFirstFrameStartListener(this);
        // 设置seek完成监听
        mAliyunVodPlayer.setOnSeekCompleteListener(this);
        //设置播放出错监听
        mAliyunVodPlayer.setOnErrorListener(this);

        // 设置surfaceview
        mAliyunVodPlayer.setDisplay(holder);
        mAliyunVodPlayer.setOnLoadingListener(this);
        // Same four-field readiness check as in setVid and setToken; prepare runs only when the
        // vid and all three credentials are non-empty.
        if (mAliyunVidSts != null && !TextUtils.isEmpty(mAliyunVidSts.getVid())
                && !TextUtils.isEmpty(mAliyunVidSts.getAcId())
                && !TextUtils.isEmpty(mAliyunVidSts.getAkSceret())
                && !TextUtils.isEmpty(mAliyunVidSts.getSecurityToken())){
            prepareVidsts(mAliyunVidSts);
        }

    }

    /**
     * Started leads to pause; Paused or Prepared leads to start; any other state is ignored. When
     * the preview lock is on, it emits previewStop instead, so JavaScript can react, for example
     * by offering purchase.
     */
    private void switchPlayerState(){
        if (playEnable){
            PlayerState playerState = mAliyunVodPlayer.getPlayerState();
            if (playerState == PlayerState.Started) {
                pause(); // 如果播放器正在播放状态则切换到暂停状态
            } else if (playerState == PlayerState.Paused || playerState == PlayerState.Prepared) {
                // 如果播放器正在暂停状态则切换到播放状态
                start();
            }
        }else {
            WritableMap event = Arguments.createMap();
            event.putBoolean("previewStop",true);
            ((ReactContext)getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                    getId(),"topChange", event);
        }

    }

    /**
     * Switches orientation and window flags, resizes this view through its layout params, and
     * reports the new size to JavaScript in density-independent units. Example in small mode with
     * screenWidth 1080 and density 3: the event width is 1080 / 3 = 360 and the height is 1080 * 9
     * / 16 / 3 = 202.5, while the layout height uses integer math, 9720 / 16 = 607 px. With no
     * current activity, only the fullscreen flag is sent. The view must already have layout
     * params.
     */
    private void changeScreenMode(AliyunScreenMode mode) {
        mCurrentScreenMode = mode;
        WritableMap event = Arguments.createMap();
        event.putBoolean("fullscreen",mode == AliyunScreenMode.Full);
        Activity currentActivity = ((ThemedReactContext)getContext()).getCurrentActivity();
        if (currentActivity != null) {
            if (mode == AliyunScreenMode.Full) {
                currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                event.putDouble("width",Utils.getWidth(getContext()) / Utils.getDesity(getContext()));
                event.putDouble("height",Utils.getHeight(getContext()) / Utils.getDesity(getContext()));
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.width = Utils.getWidth(getContext());
                lp.height = Utils.getHeight(getContext());
                setLayoutParams(lp);
            } else {
                currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                event.putDouble("width", screenWidth / Utils.getDesity(getContext()));
                event.putDouble("height", screenWidth * 9f / 16 / Utils.getDesity(getContext()));
                ViewGroup.LayoutParams lp = getLayoutParams();
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = screenWidth * 9 / 16;
                setLayoutParams(lp);
            }
        }
        ((ReactContext)getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),"topChange", event);
    }

    /**
     * Stops any current playback, emitting event 4, clears the preview lock and stops the progress
     * tick. It then prepares at once if a token was set earlier; otherwise the later setToken call
     * does the preparing.
     */
    public void setVid(String vid){
        if (mAliyunVidSts == null){
            mAliyunVidSts = new AliyunVidSts();
        }
        playEnable = true;
        mControlView.playEnable = true;
        reset();
        stopProgressUpdateTimer();
        mAliyunVidSts.setVid(vid);
        if (!TextUtils.isEmpty(mAliyunVidSts.getVid())
                && !TextUtils.isEmpty(mAliyunVidSts.getAcId())
                && !TextUtils.isEmpty(mAliyunVidSts.getAkSceret())
                && !TextUtils.isEmpty(mAliyunVidSts.getSecurityToken())){
            prepareVidsts(mAliyunVidSts);
        }

    }

    /**
     * Reads the three credential keys from the JavaScript map. It does not reset the player, so
     * calling it again with all four fields present starts a new prepareAsync on top of the
     * current session.
     */
    public void setToken(ReadableMap token){
        if (mAliyunVidSts == null){
            mAliyunVidSts = new AliyunVidSts();
        }
        mAliyunVidSts.setAcId(token.getString("AccessKeyId"));
        mAliyunVidSts.setAkSceret(token.getString("AccessKeySecret"));
        mAliyunVidSts.setSecurityToken(token.getString("SecurityToken"));
        Log.d(TAG, "vid: "+mAliyunVidSts.getVid());
        Log.d(TAG, "setToken: "+token.getString("AccessKeyId"));
        Log.d(TAG, "setToken: "+token.getString("AccessKeyId"));
        if (!TextUtils.isEmpty(mAliyunVidSts.getVid())
                && !TextUtils.isEmpty(mAliyunVidSts.getAcId())
                && !TextUtils.isEmpty(mAliyunVidSts.getAkSceret())
                && !TextUtils.isEmpty(mAliyunVidSts.getSecurityToken())){
            prepareVidsts(mAliyunVidSts);
        }
    }


    /**
     * A positive value only sets the limit; it does not lift a lock that an earlier limit already
     * tripped. Zero or less removes the limit and unlocks playback at once.
     */
    public void setPreviewTime(int sec){
        previewTime = sec;
        if (sec <= 0){
            playEnable = true;
            mControlView.playEnable = true;
        }
    }

    /**
     * 设置Sts
     * @param vidSts 点播Sts信息
     */
    public void setVidSts(AliyunVidSts vidSts) {
        // Replaces the whole credential object after a reset. While NetWatchdog reports a 4G
        // connection it is stored but not prepared.
        if (mAliyunVodPlayer == null) {
            return;
        }
        reset();
        mAliyunVidSts = vidSts;
        if (!NetWatchdog.is4GConnected(getContext())) {
            prepareVidsts(vidSts);
        }
    }

    /**
     * 设置Sts进行prepare准备
     *
     * @param vidSts sts信息
     */
    private void prepareVidsts(AliyunVidSts vidSts) {
        // Loading is shown before the asynchronous prepare; onPrepared, onLoadEnd or onError take
        // it down again.
        mTipsView.showLoading();
        mAliyunVodPlayer.prepareAsync(vidSts);
        Log.d(TAG, "prepareVidsts: ---------");
    }


    /**
     * 需要在activity的相应生命周期调用
     */
    public void onResume() {
        // Restarts network watching if a watchdog exists, shows the controls, then restores
        // whatever play state onStop saved.
        if (mNetWatchdog != null) {
            mNetWatchdog.startWatch();
        }
        if (mControlView != null) {
            mControlView.show();
        }
        resumePlayerState();
    }

    /**
     * 需要在activity的相应生命周期调用
     */
    public void onStop() {

        // Watching stops before pausing, so no network callback acts while the view is in the
        // background.
        if (mNetWatchdog != null) {
            mNetWatchdog.stopWatch();
        }
        // 切换到后台，暂停播放
        savePlayerState();
    }

    /**
     * 需要在activity的相应生命周期调用
     */
    public void onDestroy() {
        // stop runs first, while the control view still exists and the player has not been
        // released, and emits event 4. After the fields are nulled, the null-guarded methods
        // become no-ops.
        stop();
        // 释放播放器
        if (mAliyunVodPlayer != null) {
            mAliyunVodPlayer.release();
        }
        stopProgressUpdateTimer();
        mProgressUpdateTimer = null;
        mSurfaceView = null;
        mControlView = null;
        mAliyunVodPlayer = null;
        if (mNetWatchdog != null) {
            mNetWatchdog.stopWatch();
        }
        mNetWatchdog = null;
        mAliyunMediaInfo = null;
    }

    /**
     * 恢复播放状态
     */
    private void resumePlayerState() {
        // Only a saved Paused or Started state is replayed. A null state, as before any onStop, or
        // any other state leaves the player alone. Restoring Paused still calls pause, so controls
        // and JavaScript get event 3 again.
        if (mAliyunVodPlayer == null) {
            return;
        }
        if (mPlayerState == PlayerState.Paused) {
            pause();
        } else if (mPlayerState == PlayerState.Started) {
            start();
        }
    }

    /**
     * 保存播放状态
     */
    private void savePlayerState() {
        if (mAliyunVodPlayer == null) {
            return;
        }
        // The state is captured before pausing so resumePlayerState can tell whether playback was
        // running.
        mPlayerState = mAliyunVodPlayer.getPlayerState();
        pause();
    }

    /**
     * 重新尝试播放并seek到当前位置
     */
    public void reTry() {
        // Keeps the position currently shown on the bar, resets the controls, puts that position
        // back, then re-prepares the same credentials and requests a seek to it right after
        // prepareAsync. Example: bar at 42000 leads to prepareAsync, then seekTo(42000).
        isCompleted = false;
        inSeek = false;
        int currentPosition = mControlView.getVideoPosition();
        VcPlayerLog.d(TAG, " currentPosition = " + currentPosition);
        if (mControlView != null) {
            mControlView.reset();
            mControlView.setVideoPosition(currentPosition);
        }
        if (mAliyunVodPlayer != null) {
            if (mTipsView != null) {
                mTipsView.showLoading();
            }
            mAliyunVodPlayer.prepareAsync(mAliyunVidSts);
            mAliyunVodPlayer.seekTo(currentPosition);
        }
    }

    /**
     * 重新播放
     */
    public void rePlay() {
        // Replays the already prepared media. Controls are refilled from the media info kept by
        // onPrepared and set to Playing before replay is requested.
        isCompleted = false;
        inSeek = false;
        if (mControlView != null) {
            mControlView.reset();
        }
        if (mAliyunVodPlayer != null) {
            if (mTipsView != null) {
                mTipsView.showLoading();
            }
            mControlView.setMediaInfo(mAliyunMediaInfo, mAliyunVodPlayer.getCurrentQuality());
            mControlView.setHideType(ControlView.HideType.Normal);
            mControlView.setPlayState(ControlView.PlayState.Playing);
            mAliyunVodPlayer.replay();
        }
    }

    /**
     * 播放控件的重置方法
     */
    private void reset() {
        // Clears the seek and completion flags and resets the controls before stopping. Through
        // stop this also sends event 4 to JavaScript.
        isCompleted = false;
        inSeek = false;
        if (mControlView != null) {
            mControlView.reset();
        }
        stop();
    }

    /**
     * 退出全屏的方法，需要按需主动调用。
     */
    public void quitFullScreen() {
        // Shows the controls and syncs the screen-mode button, then applies portrait layout and
        // reports the size.
        mControlView.show();
        mControlView.setScreenMode(AliyunScreenMode.Small);
        changeScreenMode(AliyunScreenMode.Small);
    }

    /**
     * 全屏的方法
     */
    public void fullScreen() {
        mControlView.show();
        mControlView.setScreenMode(AliyunScreenMode.Full);
        changeScreenMode(AliyunScreenMode.Full);
    }

    /**
     * 开始播放
     */
    public void start() {
        // The controls switch to Playing and event 1 is sent even when the player cannot start.
        // The player is only told to start from Paused or Prepared, or when it reports it is
        // already playing.
        if (mControlView != null) {
            mControlView.setPlayState(ControlView.PlayState.Playing);
        }
        mControlView.show();
        if (mAliyunVodPlayer == null) {
            return;
        }
        PlayerState playerState = mAliyunVodPlayer.getPlayerState();
        Log.d(TAG, "start--: "+playerState);
        if (playerState == PlayerState.Paused || playerState == PlayerState.Prepared) {
            mAliyunVodPlayer.start();
        } else {
            if (mAliyunVodPlayer.isPlaying()) {
                mAliyunVodPlayer.start();
            }
        }
        WritableMap event = Arguments.createMap();
        event.putInt("event",1);
        ((ReactContext)getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),"topChange", event);
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Mirrors start: the controls switch to NotPlaying and event 3 is always sent. The player
        // is paused from Started, or if it still reports playing.
        if (mControlView != null) {
            mControlView.setPlayState(ControlView.PlayState.NotPlaying);
        }
        if (mAliyunVodPlayer == null) {
            return;
        }
        PlayerState playerState = mAliyunVodPlayer.getPlayerState();
        if (playerState == PlayerState.Started) {
            mAliyunVodPlayer.pause();
        } else {
            if (mAliyunVodPlayer.isPlaying()) {
                mAliyunVodPlayer.pause();
            }
        }
        WritableMap event = Arguments.createMap();
        event.putInt("event",3);
        ((ReactContext)getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),"topChange", event);
    }

    /**
     * 停止播放
     */
    private void stop() {
        // Also runs from reset, setVid, setVidSts and onDestroy, so each of them sends event 4.
        if (mAliyunVodPlayer != null) {
            mAliyunVodPlayer.stop();
        }
        if (mControlView != null) {
            mControlView.setPlayState(ControlView.PlayState.NotPlaying);
        }
        WritableMap event = Arguments.createMap();
        event.putInt("event",4);
        ((ReactContext)getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),"topChange", event);
    }

    /**
     * 跳到某个时间
     *
     * @param position 要跳到的时间
     */
    public void seekTo(int position) {
        // Playback is resumed right after the seek request. inSeek stays set until onSeekComplete
        // so the progress tick leaves the bar alone.
        if (mAliyunVodPlayer == null) {
            return;
        }
        inSeek = true;
        mAliyunVodPlayer.seekTo(position);
        mAliyunVodPlayer.start();
        if (mControlView != null) {
            mControlView.setPlayState(ControlView.PlayState.Playing);
        }
    }

    /**
     * 跳到某个时间，不自动播放
     *
     * @param position 要跳到的时间
     */
    public void seekToWithPlay(int position) {
        // Only requests the seek; the current play or pause state is left as it is.
        if (mAliyunVodPlayer == null) {
            return;
        }
        Log.d(TAG, "seekToWithPlay: "+position);
        inSeek = true;
        mAliyunVodPlayer.seekTo(position);
    }

    /**
     * The listener holds this view through a weak reference, so the watchdog alone does not keep a
     * discarded view alive.
     */
    private void initNetWatchdog() {
        mNetWatchdog = new NetWatchdog(getContext());
        mNetWatchdog.setNetChangeListener(new MyNetChangeListener(this));
    }

    /**
     * Leaving Wi-Fi for mobile data pauses playback and hides the controls.
     */
    private void onWifiTo4G() {
        VcPlayerLog.d(TAG, "onWifiTo4G");
        pause();
        mControlView.hide(ControlView.HideType.Normal);
    }

    /**
     * Only logs; playback is not resumed automatically.
     */
    private void on4GToWifi() {
        VcPlayerLog.d(TAG, "on4GToWifi");
    }

    /**
     * Only logs; the player's own error or loading callbacks handle any effect on playback.
     */
    private void onNetDisconnected() {
        VcPlayerLog.d(TAG, "onNetDisconnected");
    }

    /**
     * Removing pending messages first keeps at most one tick queued, so repeated starts do not
     * speed up polling. Each tick fires 1000 ms after it is scheduled.
     */
    private void startProgressUpdateTimer() {
        if (mProgressUpdateTimer == null ) return;
        mProgressUpdateTimer.removeMessages(0);
        mProgressUpdateTimer.sendEmptyMessageDelayed(0, 1000);
    }

    private void stopProgressUpdateTimer() {
        if (mProgressUpdateTimer == null ) return;
        mProgressUpdateTimer.removeMessages(0);
    }

    /**
     * Skips refreshing during a seek but still reschedules, so polling resumes on its own. Preview
     * example: previewTime 30000 and position 30500 with playback enabled lock playback, pause,
     * and emit previewStop once; later ticks find playEnable false and do not emit it again.
     */
    private void handleProgressUpdateMessage(Message msg) {
        if (mAliyunVodPlayer != null && !inSeek) {
            mControlView.setVideoBufferPosition(mAliyunVodPlayer.getBufferingPosition());
            mControlView.setVideoPosition((int) mAliyunVodPlayer.getCurrentPosition());
            Log.d(TAG, "handleProgressUpdateMessage: "+ (int) mAliyunVodPlayer.getCurrentPosition() +","+previewTime);
            if (previewTime > 0
                    && previewTime < mAliyunVodPlayer.getCurrentPosition()
                    && playEnable){
                playEnable = false;
                mControlView.playEnable  =false;
                pause();
                WritableMap event = Arguments.createMap();
                event.putBoolean("previewStop",true);
                ((ReactContext)getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),"topChange", event);
            }
        }
        // Rescheduled on every tick, so polling runs until stopProgressUpdateTimer is called from
        // onCompletion, setVid or onDestroy.
        startProgressUpdateTimer();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Rebinding on each new surface keeps video output attached after the old surface is
        // destroyed.
        mAliyunVodPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mAliyunVodPlayer.surfaceChanged();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Returns early without hiding the loading tips if the player or its media info is missing.
     * Otherwise it stores the duration into the media info, loads the poster from its post URL,
     * shows the cover's play icon and emits event 0. autoPlay then bypasses the cover, and
     * fullScreenWhenStartPlay switches to full screen.
     */
    @Override
    public void onPrepared() {
        if (mAliyunVodPlayer == null) {
            return;
        }
        mAliyunMediaInfo = mAliyunVodPlayer.getMediaInfo();
        if (mAliyunMediaInfo == null) {
            return;
        }
        mAliyunMediaInfo.setDuration((int) mAliyunVodPlayer.getDuration());
        mAliyunMediaInfo.setTitle(mAliyunMediaInfo.getTitle());
        mAliyunMediaInfo.setPostUrl(mAliyunMediaInfo.getPostUrl());
        mControlView.setMediaInfo(mAliyunMediaInfo, mAliyunVodPlayer.getCurrentQuality());
        mControlView.setHideType(ControlView.HideType.Normal);
        mTipsView.hideAllTipsView();
        String postUrl = mAliyunMediaInfo.getPostUrl();
        if (coverIv!=null &&!TextUtils.isEmpty(postUrl)){
            coverIv.setImageURI(Uri.parse(postUrl));
        }
        coverPlayIv.setVisibility(VISIBLE);
        Log.d(TAG, "onPrepared: ----"+mAliyunMediaInfo.getPostUrl()+","+coverPlayIv.getVisibility());
        WritableMap event = Arguments.createMap();
        event.putInt("event",0);
        ((ReactContext)getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),"topChange", event);

        // The cover is hidden before start so the first surface tap toggles the controls instead
        // of only hiding them.
        if (autoPlay){
            coverView.setVisibility(GONE);
            start();
        }

        if (fullScreenWhenStartPlay){
            fullScreen();
        }


    }

    /**
     * Progress polling begins only here, so the bar stays still until video is actually rendering;
     * event 2 follows.
     */
    @Override
    public void onFirstFrameStart() {
        startProgressUpdateTimer();
        WritableMap event = Arguments.createMap();
        event.putInt("event",2);
        ((ReactContext)getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),"topChange", event);
    }

    /**
     * Clears inSeek first. If the seek landed past the preview limit, playback is locked, the
     * player is sent back to the limit without playing, paused, and previewStop is emitted.
     * Example: limit 60000 and a seek to 90000 move it back to 60000; the next seek-complete finds
     * playEnable false and does not loop. Event 8 is always sent.
     */
    @Override
    public void onSeekComplete() {
        inSeek = false;
        if (previewTime > 0
                && playEnable
                && previewTime <  (int) mAliyunVodPlayer.getCurrentPosition()){
            playEnable = false;
            seekToWithPlay(previewTime);
            pause();
            mControlView.playEnable = false;
            WritableMap event = Arguments.createMap();
            event.putBoolean("previewStop",true);
            ((ReactContext)getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                    getId(),"topChange", event);
        }
        WritableMap event = Arguments.createMap();
        event.putInt("event",8);
        ((ReactContext)getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),"topChange", event);

    }

    /**
     * Polling stops and the cover with its play icon comes back. Because isCompleted is now true,
     * tapping the icon calls rePlay instead of start.
     */
    @Override
    public void onCompletion() {
        inSeek = false;
        isCompleted = true;
        stopProgressUpdateTimer();
        WritableMap event = Arguments.createMap();
        event.putInt("event",5);
        ((ReactContext)getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),"topChange", event);
        mControlView.hide(ControlView.HideType.Normal);
        coverView.setVisibility(View.VISIBLE);
        coverPlayIv.setVisibility(VISIBLE);
    }

    /**
     * Only recorded from the buffering callback; the progress bar takes its buffer position from
     * the player instead.
     */
    private int mCurrentBufferPercentage = 0;

    @Override
    public void onBufferingUpdate(int percent) {
        mCurrentBufferPercentage = percent;
    }


    /**
     * The cover is removed so it does not sit over the video while the tips view shows the error.
     */
    @Override
    public void onError(int what, int extra, String msg) {
        mTipsView.showError(what, extra, msg );
        coverView.setVisibility(GONE);
    }

    /**
     * Loading tips are shown for the duration of a buffering stall, and event 6 is sent.
     */
    @Override
    public void onLoadStart() {
        mTipsView.showLoading();
        WritableMap event = Arguments.createMap();
        event.putInt("event",6);
        ((ReactContext)getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),"topChange", event);
    }

    /**
     * Tips are hidden when buffering ends and event 7 is sent, pairing with event 6.
     */
    @Override
    public void onLoadEnd() {
        mTipsView.hideAllTipsView();
        WritableMap event = Arguments.createMap();
        event.putInt("event",7);
        ((ReactContext)getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),"topChange", event);
    }

    @Override
    public void onLoadProgress(int percent) {

    }



    /**
     * A Handler bound to the looper of the thread that constructs the view. It holds the view
     * weakly, so a pending delayed tick does not keep a discarded view alive.
     */
    private static class ProgressUpdateTimer extends Handler {

        private WeakReference<AliyunVodPlayerView> viewWeakReference;

        ProgressUpdateTimer(AliyunVodPlayerView view) {
            viewWeakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // When the view has been collected, the tick is dropped and nothing reschedules it, so
            // polling ends by itself.
            AliyunVodPlayerView ref = this.viewWeakReference.get();
            if (ref != null) {
                ref.handleProgressUpdateMessage(msg);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * <p>Title:MyNetChangeListener </p>
     * <p>Description: 网络监听</p>
     */
    private static class MyNetChangeListener implements NetWatchdog.NetChangeListener {
        /**
         * Each network callback is forwarded only while the view is still reachable; after
         * collection it is silently ignored.
         */
        private WeakReference<AliyunVodPlayerView> viewWeakReference;

        public MyNetChangeListener(AliyunVodPlayerView view) {
            viewWeakReference = new WeakReference<>(view);
        }

        @Override
        public void onWifiTo4G() {
            AliyunVodPlayerView ref = viewWeakReference.get();
            if (ref != null) {
                ref.onWifiTo4G();
            }
        }

        @Override
        public void on4GToWifi() {
            AliyunVodPlayerView ref = viewWeakReference.get();
            if (ref != null) {
                ref.on4GToWifi();
            }
        }

        @Override
        public void onNetDisconnected() {
            AliyunVodPlayerView ref = viewWeakReference.get();
            if (ref != null) {
                ref.onNetDisconnected();
            }
        }
    }

}
