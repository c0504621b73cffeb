/*
 * Stand-in for the Aliyun VOD player SDK's player. The real one fetches a video from Aliyun's cloud
 * by vid and STS token and decodes it onto the surface; neither the cloud nor a decoder is here, so
 * this plays a clip of CLIP_DURATION_MS that shows nothing: prepareAsync reports loading, then
 * onPrepared (or onError when the vid or a token field is empty or blank); while started, the
 * position follows the main looper's clock (SystemClock.uptimeMillis) up to the clip's end, where
 * it reports onCompletion. Like the player, it reports on the main looper.
 */
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

public class AliyunVodPlayer implements IAliyunVodPlayer {
    /** The length of every clip the stand-in plays. */
    public static final int CLIP_DURATION_MS = 60000;
    /** The error reported when the STS token or the vid lacks a field. */
    public static final int ERROR_STS_INCOMPLETE = 4001;
    /** The one quality the stand-in's clip comes in. */
    private static final String QUALITY = "OD";
    private static final String TAG = "AliyunVodPlayer";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCompletion = this::complete;

    private PlayerState mState = PlayerState.Idle;
    private AliyunMediaInfo mMediaInfo;
    /** The position at mStartedAt while started, else the position itself. */
    private long mPosition;
    private long mStartedAt;
    /** Whether the first frame since the last prepare or replay was reported. */
    private boolean mFirstFrameShown;
    private boolean mNativeLog = true;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnFirstFrameStartListener mOnFirstFrameStartListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnErrorListener mOnErrorListener;
    private OnLoadingListener mOnLoadingListener;

    public AliyunVodPlayer(Context context) {
    }

    public void disableNativeLog() {
        mNativeLog = false;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnFirstFrameStartListener(OnFirstFrameStartListener l) {
        mOnFirstFrameStartListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnLoadingListener(OnLoadingListener l) {
        mOnLoadingListener = l;
    }

    /** The surface the frames would be drawn on; the stand-in decodes none, so draws nothing. */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void surfaceChanged() {
    }

    /**
     * Loads the video: reports loading, then onPrepared with its media info, or onError when the
     * vid or a token field is empty or blank. What was pending for the last source is dropped.
     */
    public void prepareAsync(AliyunVidSts vidSts) {
        if (mState == PlayerState.Released) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        mState = PlayerState.Idle;
        mMediaInfo = null;
        mPosition = 0;
        mFirstFrameShown = false;
        final String missing = missingField(vidSts);
        final String vid = vidSts == null ? null : vidSts.getVid();
        mHandler.post(() -> {
            if (mOnLoadingListener != null) {
                mOnLoadingListener.onLoadStart();
            }
        });
        mHandler.post(() -> {
            if (missing != null) {
                setState(PlayerState.Error);
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(ERROR_STS_INCOMPLETE, 0, missing + " is empty");
                }
                return;
            }
            AliyunMediaInfo info = new AliyunMediaInfo();
            info.setTitle(vid);
            info.setDuration(CLIP_DURATION_MS);
            mMediaInfo = info;
            // A seek made while preparing (reTry) is kept, within the clip.
            mPosition = Math.min(mPosition, CLIP_DURATION_MS);
            setState(PlayerState.Prepared);
            if (mOnLoadingListener != null) {
                mOnLoadingListener.onLoadEnd();
            }
            // Nothing is downloaded here: the whole clip is at hand once prepared.
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(100);
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared();
            }
        });
    }

    /** Plays from Prepared or Paused; the first start after a prepare reports the first frame. */
    public void start() {
        if (mState != PlayerState.Prepared && mState != PlayerState.Paused) {
            return;
        }
        setState(PlayerState.Started);
        mStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!mFirstFrameShown) {
            mFirstFrameShown = true;
            mHandler.post(() -> {
                if (mOnFirstFrameStartListener != null) {
                    mOnFirstFrameStartListener.onFirstFrameStart();
                }
            });
        }
    }

    public void pause() {
        if (mState != PlayerState.Started) {
            return;
        }
        mPosition = getCurrentPosition();
        mHandler.removeCallbacks(mCompletion);
        setState(PlayerState.Paused);
    }

    /** Stops at the start of the clip; what was pending (a prepare, the completion) is dropped. */
    public void stop() {
        if (mState == PlayerState.Released) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        mPosition = 0;
        mFirstFrameShown = false;
        setState(PlayerState.Stopped);
    }

    /** Plays the prepared clip again from its start, reloading it first. */
    public void replay() {
        if (mMediaInfo == null || mState == PlayerState.Released) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        mPosition = 0;
        mFirstFrameShown = false;
        setState(PlayerState.Prepared);
        mHandler.post(() -> {
            if (mOnLoadingListener != null) {
                mOnLoadingListener.onLoadStart();
            }
        });
        mHandler.post(() -> {
            if (mOnLoadingListener != null) {
                mOnLoadingListener.onLoadEnd();
            }
            start();
        });
    }

    /**
     * Moves to the position (ms), kept within the clip, and reports the seek complete; before the
     * clip is prepared the position is only kept for it. A completed clip becomes paused there.
     */
    public void seekTo(int position) {
        if (mState == PlayerState.Released) {
            return;
        }
        long target = Math.max(0, position);
        if (mMediaInfo != null) {
            target = Math.min(target, CLIP_DURATION_MS);
        }
        mPosition = target;
        if (mState == PlayerState.Started) {
            mStartedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        } else if (mState == PlayerState.Completed) {
            setState(PlayerState.Paused);
        }
        if (mState == PlayerState.Prepared || mState == PlayerState.Started
                || mState == PlayerState.Paused) {
            mHandler.post(() -> {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete();
                }
            });
        }
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        setState(PlayerState.Released);
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingUpdateListener = null;
        mOnFirstFrameStartListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnLoadingListener = null;
    }

    public PlayerState getPlayerState() {
        return mState;
    }

    public boolean isPlaying() {
        return mState == PlayerState.Started;
    }

    public AliyunMediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    /** The clip's length in ms, 0 until prepared. */
    public long getDuration() {
        return mMediaInfo == null ? 0 : CLIP_DURATION_MS;
    }

    /** The position in ms. */
    public long getCurrentPosition() {
        if (mState != PlayerState.Started) {
            return mPosition;
        }
        return Math.min(CLIP_DURATION_MS, mPosition + SystemClock.uptimeMillis() - mStartedAt);
    }

    /** How far the clip is loaded, in ms: all of it once prepared. */
    public int getBufferingPosition() {
        return (int) getDuration();
    }

    public String getCurrentQuality() {
        return QUALITY;
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        mHandler.postAtTime(mCompletion, mStartedAt + CLIP_DURATION_MS - mPosition);
    }

    private void complete() {
        mPosition = CLIP_DURATION_MS;
        setState(PlayerState.Completed);
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion();
        }
    }

    private void setState(PlayerState state) {
        mState = state;
        log("state " + state);
    }

    private void log(String msg) {
        if (mNativeLog) {
            Log.d(TAG, msg);
        }
    }

    /** The name of the first empty (or blank) field the player needs, or null. */
    private static String missingField(AliyunVidSts vidSts) {
        if (vidSts == null || isBlank(vidSts.getVid())) {
            return "vid";
        }
        if (isBlank(vidSts.getAcId())) {
            return "AccessKeyId";
        }
        if (isBlank(vidSts.getAkSceret())) {
            return "AccessKeySecret";
        }
        if (isBlank(vidSts.getSecurityToken())) {
            return "SecurityToken";
        }
        return null;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
