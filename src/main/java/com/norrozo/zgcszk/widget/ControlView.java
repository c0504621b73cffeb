/*
 * Playback control overlay with a play/pause button, a screen-mode button, a seek bar and current
 * and total time labels, inflated from a layout and driven by setters from its owner. Setters such
 * as setVideoPosition, setVideoBufferPosition, setPlayState and setScreenMode store state and
 * redraw only the widgets they affect. setMediaInfo only stores its values and waits for the next
 * updateVideoInfo. User actions are reported back through three listener interfaces instead of
 * acting on playback directly. Whenever the overlay becomes visible, a handler message hides it
 * after five seconds, and a hide type of End keeps it hidden until reset or setHideType clears it.
 */
package com.norrozo.zgcszk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.norrozo.zgcszk.R;
import com.norrozo.zgcszk.utils.TimeFormater;

import java.lang.ref.WeakReference;

public class ControlView extends FrameLayout {

    /**
     * Message code for the delayed auto-hide; hideDelayed removes pending messages with this code
     * before posting, so only one hide from that path is pending at a time.
     */
    private static final int WHAT_HIDE = 0;
    /**延时一定时间自动隐藏*/
    private static final int DELAY_TIME = 5000;
    /**
     * Holds the view only weakly, so a pending hide message does not keep a detached overlay alive
     * for the length of the delay.
     */
    private HideHandler mHideHandler = new HideHandler(this);
    private ImageView playStatusIv;
    private ImageView screenModeIv;
    private TextView timeTv;
    private TextView durationTv;

    private SeekBar mSeekBar;

    private String mCurrentQuality;
    private AliyunMediaInfo mAliyunMediaInfo;
    private OnSeekListener mOnSeekListener;
    private OnPlayStateClickListener mOnPlayStateClickListener;
    private OnScreenModeClickListener mOnScreenModeClickListener;
    /**视频当前播放位置*/
    private int mVideoPosition = 0;
    /**视频缓冲位置*/
    private int mVideoBufferPosition;
    /**进度条是否正在拖动*/
    private boolean isSeekbarTouching = false;
    /**当前隐藏的类型*/
    private HideType mHideType = null;

    /**全屏模式*/
    private AliyunScreenMode mAliyunScreenMode = AliyunScreenMode.Small;
    /**当前播放状态*/
    private PlayState mPlayState;

    public ControlView(Context context) {
        super(context);
        init(context);
    }

    public ControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.control_view, this);
        playStatusIv = findViewById(R.id.play_status);
        screenModeIv= findViewById(R.id.alivc_screen_mode);
        timeTv = findViewById(R.id.time);
        durationTv = findViewById(R.id.duration);
        mSeekBar = findViewById(R.id.seekbar);

        // While the user drags, the time label previews the thumb position and isSeekbarTouching
        // stops playback updates from moving the thumb; the chosen position is reported only on
        // release.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser){
                    timeTv.setText(TimeFormater.formatMs(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeekbarTouching = true;
                if(mOnSeekListener != null){
                    mOnSeekListener.onSeekStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // onSeekEnd runs before the flag is cleared, so a position update triggered inside
                // the callback still leaves the thumb where the user released it.
                if(mOnSeekListener !=null){
                    mOnSeekListener.onSeekEnd(seekBar.getProgress());
                }
                isSeekbarTouching = false;
            }
        });

        playStatusIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnPlayStateClickListener !=null){
                    mOnPlayStateClickListener.onPlayStateClick();
                }
            }
        });

        screenModeIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               if(mOnScreenModeClickListener != null){
                   mOnScreenModeClickListener.onScreenModeClick();
               }
           }
        });

        // Returning true consumes every touch, so the seek bar cannot be dragged or tapped while
        // playEnable is false; the field is read at touch time, so a change takes effect at once.
        mSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //点击播放时间控制条
                return !playEnable ;
            }
        });
    }

    /**
     * 是否可拖动图标
     */
    public boolean playEnable = true;

    private void updateAllViews(){
        updateVideoInfo();
        updatePlayStateBtn();
        updateScreenModeBtn();
    }
    /**
     * A null play state leaves the icon unchanged; reset sets NotPlaying so the play icon shows
     * afterwards.
     */
    private void updatePlayStateBtn(){
        if(mPlayState == PlayState.NotPlaying){
            playStatusIv.setImageResource(R.drawable.alivc_playstate_play);
        }else if(mPlayState == PlayState.Playing){
            playStatusIv.setImageResource(R.drawable.alivc_playstate_pause);
        }
    }

    /**
     * The seek bar max is the media duration, so progress and secondary progress share the scale
     * that TimeFormater.formatMs formats; without media info the max is 0 and the duration shows
     * formatMs(0).
     */
    private void updateVideoInfo(){
        if(mAliyunMediaInfo != null){
            durationTv.setText(TimeFormater.formatMs(mAliyunMediaInfo.getDuration()));
            mSeekBar.setMax(mAliyunMediaInfo.getDuration());
        }else{
            durationTv.setText(TimeFormater.formatMs(0));
            mSeekBar.setMax(0);
        }

        // Skipped during a drag so incoming playback positions do not pull the thumb away from the
        // user's finger.
        if(!isSeekbarTouching){
                mSeekBar.setSecondaryProgress(mVideoBufferPosition);
                mSeekBar.setProgress(mVideoPosition);
                timeTv.setText(TimeFormater.formatMs(mVideoPosition));
        }
    }

    private void updateScreenModeBtn(){
        if (mAliyunScreenMode == AliyunScreenMode.Full) {
            // 当前是全屏, 点击按钮切换小屏
            screenModeIv.setImageResource(R.drawable.alivc_screen_mode_small);
        } else {
            // 当前是小屏, 点击按钮切换全屏
            screenModeIv.setImageResource(R.drawable.alivc_screen_mode_large);
        }
    }

    @Override
    protected void onVisibilityChanged(@Nullable View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Every change to VISIBLE restarts the five-second auto-hide, whichever method made the
        // view visible.
        if(visibility == View.VISIBLE){
            hideDelayed();
        }
    }

    /**
     * 显示
     */
    public void show(){
       // A stored End keeps the overlay gone even when show is called; only reset or setHideType
       // lifts it.
       if(mHideType == HideType.End){
            // 这个状态下不显示
            setVisibility(View.GONE);
        }else{
            updateAllViews();
            setVisibility(View.VISIBLE);
        }
    }
    /**
     * 隐藏
     */
    public void hide(HideType mHideType) {
        // End is sticky here, because once stored it is not overwritten. The branch below tests
        // the parameter, which shadows the field, so hide(INVISIBLE) after End makes the view
        // INVISIBLE while End stays stored.
        if (this.mHideType != HideType.End) {
            this.mHideType = mHideType;
        }
        if (mHideType == HideType.INVISIBLE) {
            // INVISIBLE 是表示只要隐藏控件, 这时背景还要点击
            setVisibility(View.INVISIBLE);
        } else {
            // 会导致整个layout的背景点击失效
            setVisibility(View.GONE);
        }
    }
    /**
     * 延迟一段时间隐藏
     */
    private void hideDelayed() {
        // Removing first restarts the countdown instead of stacking hides; for example, if the
        // view becomes visible twice two seconds apart, it hides five seconds after the second
        // time.
        mHideHandler.removeMessages(WHAT_HIDE);
        mHideHandler.sendEmptyMessageDelayed(WHAT_HIDE, DELAY_TIME);
    }

    public void setScreenMode(AliyunScreenMode mAliyunScreenMode){
        this.mAliyunScreenMode = mAliyunScreenMode;
        updateScreenModeBtn();
    }
   public void setOnSeekListener(OnSeekListener listener){
        this.mOnSeekListener = listener;
    }
    public void setOnPlayStateClickListener(OnPlayStateClickListener listener){
        this.mOnPlayStateClickListener = listener;
    }
    public void setOnScreenModeClickListener(OnScreenModeClickListener listener){
        this.mOnScreenModeClickListener = listener;
    }
    public void setPlayState(PlayState playState){
       this.mPlayState = playState;
       updatePlayStateBtn();
    }
    /**
     * Only stores the values. The new duration reaches the label and the seek bar max on the next
     * updateVideoInfo, which runs from show, reset or a position or buffer update.
     */
    public void setMediaInfo(AliyunMediaInfo mAliyunMediaInfo, String mCurrentQuality){
        this.mAliyunMediaInfo = mAliyunMediaInfo;
        this.mCurrentQuality = mCurrentQuality;
    }
    public void setVideoPosition(int videoPosition){
       this.mVideoPosition = videoPosition;
       updateVideoInfo();
    }
    public int getVideoPosition(){
        return this.mVideoPosition;
    }
    /**
     * Overwrites the stored type unconditionally, so unlike hide it can clear End.
     */
    public void setHideType(HideType hideType){
        this.mHideType = hideType;
    }
    public void setVideoBufferPosition(int pos){
        mVideoBufferPosition = pos;
        updateVideoInfo();
    }

    /**
     * 重置
     */
    public void reset() {
        // Clears End, the media info and both positions, then redraws, so the seek bar returns to
        // 0 with a max of 0 and the play icon shows.
        mHideType = null;
        mAliyunMediaInfo = null;
        mVideoPosition = 0;
        mVideoBufferPosition = 0;
        mPlayState = PlayState.NotPlaying;
        isSeekbarTouching = false;
        updateAllViews();
    }

        public interface OnSeekListener {

        /**
         * seek开始时触发
         */
        void onSeekStart();

        /**
         * seek完成时触发
         *
         * @param position seekbar对应的位置
         */
        void onSeekEnd(int position);
    }

    public interface OnPlayStateClickListener{
        void onPlayStateClick();
    }

    public interface OnScreenModeClickListener{
        void onScreenModeClick();
    }

    public enum PlayState {
        Playing,
        NotPlaying
    }

    /**
     * In hide, Normal and End both make the view GONE while INVISIBLE keeps its layout space; End
     * also makes show keep the view GONE.
     */
    public enum HideType {
        Normal,
        End,
        INVISIBLE
    }

    private static class HideHandler extends Handler{
        private WeakReference<ControlView> controlViewWeakReference;

        public HideHandler(ControlView controlView){
            controlViewWeakReference = new WeakReference<>(controlView);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the view has already been collected, the message is dropped. Otherwise it hides
            // with Normal, which does not replace a stored End.
            ControlView controlView = controlViewWeakReference.get();
            if(controlView!= null){
                controlView.hide(HideType.Normal);
            }
            super.handleMessage(msg);
        }
    }
}
