/*
 * Drives the Aliyun video view and the dash line the way JS does: video() creates and lays out a
 * view through its manager, props() sends a property map, receiveCommand sends commands, and
 * take() collects the topChange payloads the view emits, in order, as one string. Playback comes
 * from AliyunVodPlayer in stubs, whose 60000 ms clip advances with SystemClock.uptimeMillis.
 * Advancing the clock with idleFor therefore moves the shown time by the same amount, for example
 * 2000 ms of play reads 00:02.
 */
package com.norrozo.zgcszk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.norrozo.zgcszk.utils.TimeFormater;
import com.norrozo.zgcszk.utils.Utils;
import com.norrozo.zgcszk.widget.RCTDashLine;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;


/** The video view and the dash line as JS places and drives them. */
public class VideoViewTest extends AppTestBase {

    @Test
    public void vidAndTokenPrepareInEitherOrderAndTheCoverPlays() {
        // Vid first, then token; the mirror order follows, and both must yield the same four
        // events.
        View first = video();
        props(first, "vid", "v1");
        props(first, "token", token("t"));
        idle();
        assertEquals("{event=4}{event=6}{event=7}{event=0}", take());
        View v = video();
        props(v, "token", token("t"));
        props(v, "vid", "v2");
        idle();
        assertEquals("{event=4}{event=6}{event=7}{event=0}", take());
        // Once prepared, the loading bar is gone and the cover's play button shows.
        assertEquals(View.GONE, v.findViewById(R.id.loading_bar).getVisibility());
        assertEquals(View.VISIBLE, coverPlay(v).getVisibility());
        coverPlay(v).performClick();
        idle();
        assertEquals("{event=1}{event=2}", take());
        assertEquals(View.GONE, v.findViewWithTag("coverView").getVisibility());
        idleFor(2000);
        assertEquals("00:02", text(v, R.id.time));
        // The duration shows the 60000 ms clip as 01:00.
        assertEquals("01:00", text(v, R.id.duration));
    }

    @Test
    public void autoPlayTogglesSeeksCompletesAndReplaysFromTheCover() {
        View v = video();
        // With autoPlay the view starts as soon as the clip is prepared, adding two play events to
        // the four of preparing.
        props(v, "vid", "v", "token", token("t"), "autoPlay", true);
        idle();
        assertEquals("{event=4}{event=6}{event=7}{event=0}{event=1}{event=2}", take());
        idleFor(2000);
        // Pausing at 2 s keeps the time at 00:02 even though 3 s more pass; resuming for 2 s more
        // gives 00:04.
        v.findViewById(R.id.play_status).performClick();
        idleFor(3000);
        assertEquals("{event=3}", take());
        assertEquals("00:02", text(v, R.id.time));
        v.findViewById(R.id.play_status).performClick();
        idleFor(2000);
        assertEquals("{event=1}", take());
        assertEquals("00:04", text(v, R.id.time));

        SeekBar bar = v.findViewById(R.id.seekbar);
        // A tap at the middle of the bar seeks to about half of the 60000 ms clip, 30000; the 1000
        // ms of play after it allow up to 31000.
        drag(bar);
        idleFor(1000);
        assertEquals("{event=8}", take());
        assertTrue(bar.getProgress() >= 30000 && bar.getProgress() <= 31000);
        assertEquals(TimeFormater.formatMs(bar.getProgress()), text(v, R.id.time));

        // From at most 31000, another 30000 ms passes the 60000 ms end, so the player completes
        // and the cover shows again.
        idleFor(30000);
        assertEquals("{event=5}", take());
        assertEquals(View.VISIBLE, v.findViewWithTag("coverView").getVisibility());
        // Playing from the cover replays from 0, so 3000 ms later the time reads 00:03.
        coverPlay(v).performClick();
        idle();
        assertEquals("{event=6}{event=7}{event=2}", take());
        idleFor(3000);
        assertEquals("00:03", text(v, R.id.time));
    }

    @Test
    public void previewTimeStopsPlaybackAndLocksUntilStartPlayAfterPreviewStop() {
        View v = video();
        // With previewTime 5, the test expects a stop and a previewStop payload within 7000 ms,
        // with the time showing 00:06.
        props(v, "vid", "v", "token", token("t"), "autoPlay", true, "previewTime", 5);
        idle();
        // Discards the prepare and play events.
        take();
        idleFor(7000);
        assertEquals("{event=3}{previewStop=true}", take());
        assertEquals("00:06", text(v, R.id.time));
        // While locked, neither the play button nor a seek moves playback: only another
        // previewStop is sent and the bar stays at 6000.
        v.findViewById(R.id.play_status).performClick();
        SeekBar bar = v.findViewById(R.id.seekbar);
        drag(bar);
        idleFor(2000);
        assertEquals("{previewStop=true}", take());
        assertEquals(6000, bar.getProgress());

        // startPlayAfterPreviewStop lifts the lock: play resumes from 6000 and reaches 00:08 after
        // 2000 ms, and seeks work again.
        viewManager("RNTAliyunVideoView").receiveCommand(v, "startPlayAfterPreviewStop", null);
        idleFor(2000);
        assertEquals("{event=1}", take());
        assertEquals("00:08", text(v, R.id.time));
        drag(bar);
        idle();
        assertEquals("{event=8}", take());
        // No time passes after this seek (idle, not idleFor), so the progress is exactly the
        // middle, 30000.
        assertEquals(30000, bar.getProgress());
    }

    @Test
    public void fullScreenAndQuitFullScreenSendTheirSizes() {
        View v = video();
        // Sizes in the fullscreen events are in dp, meaning pixels divided by density.
        float density = Utils.getDesity(activity);
        int width = Utils.getWidth(activity);
        ViewManager manager = viewManager("RNTAliyunVideoView");
        manager.receiveCommand(v, "fullScreen", null);
        ReadableMap full = fullscreenEvent();
        assertTrue(full.getBoolean("fullscreen"));
        assertEquals(width / density, full.getDouble("width"), 0.01);
        assertEquals(Utils.getHeight(activity) / density, full.getDouble("height"), 0.01);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // In full screen the view's height is the screen height in pixels; back in portrait it is
        // 9/16 of the width in integer pixels, so 1080 px wide gives 607, while the event reports
        // 607.5 divided by density.
        assertEquals(Utils.getHeight(activity), v.getLayoutParams().height);

        manager.receiveCommand(v, "quitFullScreen", null);
        ReadableMap small = fullscreenEvent();
        assertFalse(small.getBoolean("fullscreen"));
        assertEquals(width / density, small.getDouble("width"), 0.01);
        assertEquals(width * 9f / 16 / density, small.getDouble("height"), 0.01);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(width * 9 / 16, v.getLayoutParams().height);

        // The screen mode button sends the same event as the fullScreen command.
        v.findViewById(R.id.alivc_screen_mode).performClick();
        assertTrue(fullscreenEvent().getBoolean("fullscreen"));
    }

    @Test
    public void anErrorShowsItsTip() {
        View v = video();
        // A blank SecurityToken makes the player report error 4001 with "SecurityToken is empty",
        // and the view shows the message and the code joined by a comma.
        props(v, "vid", "v", "token", token(" "));
        idle();
        assertEquals("{event=4}{event=6}", take());
        assertEquals(View.VISIBLE, v.findViewById(R.id.error_text).getVisibility());
        assertEquals("SecurityToken is empty,4001", text(v, R.id.error_text));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.loading_bar).getVisibility());
    }

    @Test
    public void dashLineDrawsInTheColourAndWidthSet() {
        View line = viewManager("RCTDashLine").createView(9, new ThemedReactContext(reactContext, activity));
        props(line, "color", Color.RED, "strokeWidth", 4);
        line.layout(0, 0, 100, 10);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888));
        line.draw(canvas);
        // The first path drawn on the canvas carries the paint the line used.
        Paint paint = ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnPathPaint(0);
        assertEquals(Color.RED, paint.getColor());
        assertEquals(4f, paint.getStrokeWidth(), 0);
        assertTrue(paint.getPathEffect() instanceof DashPathEffect);
    }

    /**
     * Gives each video view its own tag, counting up from 10 within one test instance.
     */
    private int nextTag = 10;

    /** A video view as JS places it: made by its manager, in a parent, laid out 16:9 as React Native's UIManager does. */
    private View video() {
        // Clears earlier events so that take() and fullscreenEvent() see only those of this view.
        reactContext.clearJSEvents();
        View v = viewManager("RNTAliyunVideoView").createView(nextTag++, new ThemedReactContext(reactContext, activity));
        int width = Utils.getWidth(activity);
        // The parent plus the exact measure and layout give the view a real size, which drag's
        // touch position depends on.
        new FrameLayout(activity).addView(v, width, width * 9 / 16);
        v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY));
        v.layout(0, 0, width, width * 9 / 16);
        return v;
    }

    /**
     * Reads the arguments as key, value pairs. Strings, Booleans and Integers go in as such, and
     * anything else is cast to WritableMap, so another type throws ClassCastException. The view's
     * class picks the manager.
     */
    private void props(View v, Object... keysAndValues) {
        WritableMap map = Arguments.createMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else {
                map.putMap(key, (WritableMap) value);
            }
        }
        ViewManager manager = viewManager(v instanceof RCTDashLine ? "RCTDashLine" : "RNTAliyunVideoView");
        manager.updateProperties(v, map);
    }

    /**
     * An STS token map with a fixed key id and secret; only SecurityToken varies, so a blank one
     * triggers the player's error.
     */
    private static WritableMap token(String securityToken) {
        WritableMap token = Arguments.createMap();
        token.putString("AccessKeyId", "id");
        token.putString("AccessKeySecret", "secret");
        token.putString("SecurityToken", securityToken);
        return token;
    }

    /** The topChange payloads since the last take, in order. */
    private String take() {
        StringBuilder sb = new StringBuilder();
        for (ReactContext.JSEvent e : events("topChange")) {
            sb.append(e.payload);
        }
        // Clearing after reading makes each call return only what came since the previous one.
        reactContext.clearJSEvents();
        return sb.toString();
    }

    private ReadableMap fullscreenEvent() {
        // Takes the first topChange since the last clear as the fullscreen event, so the caller
        // must have no other events pending.
        ReadableMap event = (ReadableMap) events("topChange").get(0).payload;
        reactContext.clearJSEvents();
        return event;
    }

    private static View coverPlay(View v) {
        // The cover's second child is its play button.
        return ((ViewGroup) v.findViewWithTag("coverView")).getChildAt(1);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A touch down and up on the middle of the seek bar, as a user's short drag. */
    private static void drag(SeekBar bar) {
        long t = SystemClock.uptimeMillis();
        // The x is the middle of the track, inside the padding on both sides; a down and an up at
        // the same x and time make a tap there.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
    }
}
