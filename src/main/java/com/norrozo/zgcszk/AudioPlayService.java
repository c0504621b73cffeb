/*
 * Plays a list of track URLs in order through one MediaPlayer held by a bound service. A client
 * binds, sets an AudioPlayListener, calls init with the album and its tracks, then calls play with
 * an index. Every binder call is posted to the main-thread Handler, so mPlayer, mState, mIndex and
 * mTracks are only touched on that thread. Preparing is asynchronous: play sets PREPARING, and
 * onPrepared starts playback, sets PLAYING and starts the one-second progress task. At each
 * track's end the next index plays; after the last track the state becomes COMPLETED.
 */
package com.norrozo.zgcszk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.facebook.react.bridge.ReadableArray;
import com.norrozo.zgcszk.utils.TimeFormater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that plays an album's tracks (the URLs of the dataSource) one after another with
 * MediaPlayer, tells its listener the play state and, once a second, the progress, and shows a
 * notification whose tap is reported back as onNotificationClick.
 */
public class AudioPlayService extends Service {
    /** Broadcast sent by a tap on the notification; only this app's service receives it. */
    public static final String ACTION_NOTIFICATION_CLICK = "com.norrozo.zgcszk.audio.NOTIFICATION_CLICK";
    /**
     * Shared by the channel created in showNotification and the notification built there.
     */
    private static final String CHANNEL_ID = "audio_play";
    /**
     * The same id is passed on every startForeground call, so each new track reposts the one
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Delay with which mProgressTask reposts itself while a track plays.
     */
    private static final long PROGRESS_INTERVAL_MS = 1000;

    /** The player's states; getValue() is the number JS receives. */
    public enum PlayState {
        /**
         * The numbers are what the listener passes on, so changing them changes what JS sees.
         */
        PREPARING(0), PLAYING(1), PAUSED(2), STOPPED(3), COMPLETED(4), ERROR(5);

        private final int value;

        PlayState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Hears the player's state, progress and notification taps. */
    public interface AudioPlayListener {
        void onPlayStateChange(String albumName, PlayState state);

        void onProgressChange(String albumName, int current, String currentTime, String totalTime);

        void onNotificationClick(String id, String type);
    }

    /**
     * What a bound client calls. JS calls arrive on React Native's module thread; each is run on the
     * main thread, where the player's callbacks and the progress ticks run too.
     */
    public class AudioBinder extends Binder {
        /**
         * May be replaced, or set to null, at any time; each report checks for null before calling
         * it.
         */
        public void setAudioPlayListener(AudioPlayListener listener) {
            mListener = listener;
        }

        /**
         * Copies the ReadableArray into a plain list on the calling thread, so the posted task
         * never reads the JS array. A null dataSource gives an empty album, on which every play
         * index is ignored.
         */
        public void init(final String docId, final String albumName, String albumImage, final String authorName,
                         final String audioName, ReadableArray dataSource) {
            final List<String> tracks = new ArrayList<>();
            for (int i = 0; dataSource != null && i < dataSource.size(); i++) {
                tracks.add(dataSource.getString(i));
            }
            // Posted, not run here, so that init is ordered with the other posted calls on the
            // main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AudioPlayService.this.init(docId, albumName, authorName, audioName, tracks);
                }
            });
        }

        public void play(final int index) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AudioPlayService.this.play(index);
                }
            });
        }

        public void pause() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AudioPlayService.this.pause();
                }
            });
        }

        public void resume() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AudioPlayService.this.resume();
                }
            });
        }

        /** Plays the next track; does nothing on the album's last track. */
        public void next() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // mIndex is read when the task runs, not when next() is called. From index 2,
                    // two quick calls therefore play 3 and then 4.
                    AudioPlayService.this.play(mIndex + 1);
                }
            });
        }

        /** Plays the previous track; does nothing on the album's first track. */
        public void previous() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Right after init mIndex is -1, so previous asks for -2 and is ignored, while
                    // next asks for 0 and starts the first track.
                    AudioPlayService.this.play(mIndex - 1);
                }
            });
        }

        /**
         * The percent is passed on as given; the service's seekToTime clamps it.
         */
        public void seekToTime(final float percent) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AudioPlayService.this.seekToTime(percent);
                }
            });
        }

        public void stop() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AudioPlayService.this.stop();
                }
            });
        }
    }

    private final AudioBinder mBinder = new AudioBinder();
    /**
     * The main-looper handler. Every posted binder call and the progress task run here, and so do
     * the MediaPlayer callbacks, because the player is created on this thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reports once, then reposts itself. Every path that leaves PLAYING removes it, so only one
     * copy is queued at a time.
     */
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            reportProgress();
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };
    /**
     * Reports the tap with the current album's docId and the type "audio". mDocId is null before
     * the first init.
     */
    private final BroadcastReceiver mClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener != null) {
                mListener.onNotificationClick(mDocId, "audio");
            }
        }
    };

    /**
     * Volatile because the binder sets it off the main thread, while the main thread reads it.
     */
    private volatile AudioPlayListener mListener;
    private MediaPlayer mPlayer;
    /**
     * Starts as STOPPED. pause, resume and seekToTime check this state, so they do nothing before
     * the first track is prepared.
     */
    private PlayState mState = PlayState.STOPPED;
    private String mDocId;
    private String mAlbumName;
    private String mAuthorName;
    private String mAudioName;
    private List<String> mTracks = new ArrayList<>();
    /**
     * Index into mTracks of the track loaded last; init resets it to -1.
     */
    private int mIndex = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION_CLICK);
        // Stays registered for the service's whole life and is removed in onDestroy.
        registerReceiver(mClickReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Releases the player and leaves the foreground state before the receiver is removed.
        stop();
        unregisterReceiver(mClickReceiver);
        super.onDestroy();
    }

    /** Takes a new album (track URLs); whatever played before stops. */
    private void init(String docId, String albumName, String authorName, String audioName, List<String> tracks) {
        // If a player exists, stop() reports STOPPED under the old album name before the fields
        // below change.
        stop();
        mDocId = docId;
        mAlbumName = albumName;
        mAuthorName = authorName;
        mAudioName = audioName;
        // From here on the service owns this list, the copy made in the binder.
        mTracks = tracks;
        mIndex = -1;
    }

    /** Prepares and then plays the track at index; an index outside the album is ignored. */
    private void play(int index) {
        // Checked before anything changes, so a bad index leaves the current track playing.
        if (index < 0 || index >= mTracks.size()) {
            return;
        }
        mIndex = index;
        // Stops the previous track's ticks while the new one prepares.
        mHandler.removeCallbacks(mProgressTask);
        // One MediaPlayer is reset and reused for each track. A new one is created only after
        // stop() has released the old one, or on the very first play.
        if (mPlayer == null) {
            mPlayer = createPlayer();
        } else {
            mPlayer.reset();
        }
        try {
            // An unusable URL throws here. The state becomes ERROR and no notification is shown
            // for this track.
            mPlayer.setDataSource(mTracks.get(index));
        } catch (IOException | RuntimeException e) {
            setState(PlayState.ERROR);
            return;
        }
        // Returns at once, and onPrepared starts playback later. Until then the state is
        // PREPARING, so pause and seek are ignored.
        mPlayer.prepareAsync();
        setState(PlayState.PREPARING);
        // Runs for every track, which makes the service foreground again even after a COMPLETED or
        // ERROR state has left it.
        showNotification();
    }

    private MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                setState(PlayState.PLAYING);
                // Ticks start only once the track is prepared, so the first report already has a
                // real total time.
                mHandler.post(mProgressTask);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mHandler.removeCallbacks(mProgressTask);
                // Auto-advance. With 3 tracks, finishing index 1 plays index 2; finishing index 2
                // reports the final position and sets COMPLETED.
                if (mIndex + 1 < mTracks.size()) {
                    play(mIndex + 1);
                } else {
                    // A last report made before the ticks end, so listeners see the end position.
                    reportProgress();
                    setState(PlayState.COMPLETED);
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Sends the new position at once instead of waiting up to a second for the next
                // tick.
                reportProgress();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mHandler.removeCallbacks(mProgressTask);
                // Returning true marks the error as handled, so onCompletion is not called as
                // well. reset returns the player to idle, and the next play reuses it.
                mp.reset();
                setState(PlayState.ERROR);
                return true;
            }
        });
        return player;
    }

    private void pause() {
        // A pause sent during PREPARING is dropped, and the track still starts once it is
        // prepared.
        if (mState == PlayState.PLAYING) {
            mPlayer.pause();
            mHandler.removeCallbacks(mProgressTask);
            setState(PlayState.PAUSED);
        }
    }

    private void resume() {
        if (mState == PlayState.PAUSED) {
            mPlayer.start();
            setState(PlayState.PLAYING);
            // Posting the task at once gives a progress report as soon as playback resumes.
            mHandler.post(mProgressTask);
        }
    }

    /** Moves to percent (0-100, clamped) of the current track once it is prepared. */
    private void seekToTime(float percent) {
        if (mState != PlayState.PLAYING && mState != PlayState.PAUSED) {
            return;
        }
        // Example: 50 on a 200000 ms track seeks to 100000 ms; 150 is clamped to 100 and seeks to
        // the end.
        float clamped = Math.max(0f, Math.min(100f, percent));
        mPlayer.seekTo((int) (mPlayer.getDuration() * clamped / 100));
    }

    private void stop() {
        mHandler.removeCallbacks(mProgressTask);
        // With no player there is nothing to release, and no STOPPED state is reported.
        if (mPlayer == null) {
            return;
        }
        // The field is cleared after release so that the next play creates a new player.
        mPlayer.release();
        mPlayer = null;
        setState(PlayState.STOPPED);
        // true removes the notification along with the foreground state.
        stopForeground(true);
    }

    private void setState(PlayState state) {
        mState = state;
        if (state == PlayState.COMPLETED || state == PlayState.ERROR) {
            // Nothing plays any more: the notification stays but may be swiped away.
            stopForeground(false);
        }
        if (mListener != null) {
            mListener.onPlayStateChange(mAlbumName, state);
        }
    }

    private void reportProgress() {
        if (mListener == null || mPlayer == null) {
            return;
        }
        int duration = mPlayer.getDuration();
        int position = mPlayer.getCurrentPosition();
        // Long arithmetic keeps position * 100 from overflowing an int past about 21474836 ms.
        // Example: 45000 of 180000 ms gives 25. An unknown duration (0 or -1) gives 0.
        int percent = duration > 0 ? (int) (position * 100L / duration) : 0;
        // The current value is a percent, while the two strings are absolute times, for example
        // "00:45" and "03:00".
        mListener.onProgressChange(mAlbumName, percent, TimeFormater.formatMs(position), TimeFormater.formatMs(duration));
    }

    /** Shows album, track and author while the album plays; a tap is sent back to this service. */
    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        // setPackage keeps the broadcast inside this app, where the receiver registered in
        // onCreate hears it.
        Intent click = new Intent(ACTION_NOTIFICATION_CLICK).setPackage(getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every track.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, click, PendingIntent.FLAG_UPDATE_CURRENT);
        // The IMPORTANCE_LOW channel and setOnlyAlertOnce keep the reposts for each track silent.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mAudioName)
                .setContentText(mAuthorName)
                .setSubText(mAlbumName)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .build());
    }
}
