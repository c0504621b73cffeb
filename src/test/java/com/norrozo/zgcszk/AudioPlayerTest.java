/*
 * Drives the audio player module through the React bridge against Robolectric's shadow media
 * player, which serves two fake tracks with set lengths and preparation delays, so no network is
 * used. Before each test the album is loaded with init. Each test then calls play, pause, seek,
 * next, previous or stop and lets main-looper time pass with idleFor. It reads back the onChange
 * events JS received, flattened by changes() into short strings, and each changes() call empties
 * the event list so the next call sees only new events.
 */
package com.norrozo.zgcszk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.norrozo.zgcszk.utils.AudioPlayerModule;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioPlayerTest extends AppTestBase {
    private static final String TRACK1 = "http://127.0.0.1/album/1.mp3";
    private static final String TRACK2 = "http://127.0.0.1/album/2.mp3";
    private AudioPlayerModule audio;

    @Before
    public void initAlbum() {
        // MediaInfo takes the duration and then the preparation delay in ms, so track 1 lasts 2500
        // ms and becomes playable 500 ms after play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK1), new MediaInfo(2500, 500));
        // 125000 ms prints as 02:05, which makes the total-time format easy to check.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK2), new MediaInfo(125000, 500));
        audio = module("AudioPlayerModule");
        WritableMap album = Arguments.createMap();
        album.putString("docId", "doc7");
        album.putString("albumName", "Tax");
        album.putString("albumImage", "http://127.0.0.1/album.jpg");
        album.putString("authorName", "Li");
        album.putString("audioName", "Lesson 1");
        WritableArray tracks = Arguments.createArray();
        tracks.pushString(TRACK1);
        tracks.pushString(TRACK2);
        album.putArray("dataSource", tracks);
        // The album must be initialised before play or next can find a track; play's argument
        // indexes dataSource.
        audio.init(album);
    }

    @Test
    public void playsTheAlbumTrackAfterTrack() {
        audio.play(0);
        // The 500 ms covers preparation, after which a play event comes and then the first
        // progress event at 0 ms.
        idleFor(500);
        assertEquals(Arrays.asList("Tax 0", "Tax 1", "0% 00:00/00:02"), changes());
        idleFor(2000);
        // Progress comes once per second of playback: 1000/2500 is 40% and 2000/2500 is 80%, with
        // times truncated to whole seconds.
        assertEquals(Arrays.asList("40% 00:01/00:02", "80% 00:02/00:02"), changes());
        // The playback reaches 2500 ms halfway through this second, and the module moves on to
        // index 1 by itself.
        idleFor(1000); // track 1 ends, track 2 is prepared and plays
        assertEquals(Arrays.asList("Tax 0", "Tax 1", "0% 00:00/02:05"), changes());
    }

    @Test
    public void pauseResumeAndSeek() {
        audio.play(1);
        idleFor(1500);
        // This discards the start-up events and the first progress event.
        changes();
        audio.pause();
        idleFor(5000);
        // While paused no progress events come out, even over 5 s of looper time.
        assertEquals(Arrays.asList("Tax 2"), changes());
        audio.resume();
        idle();
        // The argument is a percentage: 50% of 125000 ms is 62500 ms, shown as 01:02.
        audio.seekToTime(50);
        idle();
        // The progress event from resume shows 00:01, because the pause stopped playback 1000 ms
        // in (1500 ms less the 500 ms of preparation).
        assertEquals(Arrays.asList("Tax 1", "0% 00:01/02:05", "50% 01:02/02:05"), changes());
        audio.pause();
        audio.pause();
        audio.resume();
        audio.resume();
        idle();
        // A second pause or resume in a row emits no second state event.
        assertEquals(Arrays.asList("Tax 2", "Tax 1", "50% 01:02/02:05"), changes());
    }

    @Test
    public void staysWithinTheAlbumAndCompletesAtItsEnd() {
        audio.play(0);
        idleFor(500);
        audio.previous();
        // previous() at index 0 and play(2) on a two-track album both leave playback as it was, so
        // only the start events of track 1 show up.
        audio.play(2);
        idle();
        assertEquals(Arrays.asList("Tax 0", "Tax 1", "0% 00:00/00:02"), changes());
        audio.next();
        idleFor(500);
        changes();
        // next() at the last index changes nothing, so track 2 plays out to its end.
        audio.next();
        idleFor(125000);
        List<String> last = changes();
        // Only the tail is checked; the end of the album emits a final 100% progress event and
        // then state 4.
        assertEquals(Arrays.asList("100% 02:05/02:05", "Tax 4"), last.subList(last.size() - 2, last.size()));
    }

    @Test
    public void notificationTapReachesJsAndStopOrFailureEndsPlayback() throws Exception {
        audio.play(0);
        idleFor(500);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The notification's title, text and subtext come from the album's audioName, authorName
        // and albumName.
        assertEquals("Lesson 1", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Li", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Tax", shown.extras.getString(Notification.EXTRA_SUB_TEXT));
        changes();
        // Sending the tap's PendingIntent gives JS a click event carrying the album's docId and
        // the type "audio".
        shown.contentIntent.send();
        idle();
        assertEquals(Arrays.asList("click doc7 audio"), changes());
        audio.stop();
        idleFor(3000);
        assertEquals(Arrays.asList("Tax 3"), changes());
        // stop removes the notification as well as emitting state 3; the 3 s idle shows that
        // progress no longer ticks.
        assertEquals(0, shadowOf(manager).size());
        // a stream that breaks off while playing
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(TRACK2)).scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        audio.play(1);
        // 500 ms of preparation and then 1000 ms of playback reach the scheduled error, which
        // shows as state 5.
        idleFor(2000);
        assertEquals(Arrays.asList("Tax 0", "Tax 1", "0% 00:00/02:05", "Tax 5"), changes());
    }

    /** The onChange events since the last call: "album state", "percent% current/total" or "click id type". */
    private List<String> changes() {
        List<String> out = new ArrayList<>();
        for (ReactContext.JSEvent e : events("onChange")) {
            ReadableMap m = (ReadableMap) e.payload;
            // Any action other than these two is read as a notification click.
            switch (m.getString("action")) {
                case "onPlayStateChange":
                    out.add(m.getString("id") + " " + m.getInt("state"));
                    break;
                case "onProgressChange":
                    out.add(m.getInt("progress") + "% " + m.getString("currentTime") + "/" + m.getString("totalTime"));
                    break;
                default:
                    out.add("click " + m.getString("id") + " " + m.getString("type"));
            }
        }
        // Clearing the events keeps the next call from counting these events a second time.
        reactContext.clearJSEvents();
        return out;
    }
}
