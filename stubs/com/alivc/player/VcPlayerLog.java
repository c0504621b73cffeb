/*
 * Stand-in for the Aliyun VOD player SDK's log helper (com.alivc.player.VcPlayerLog). The real
 * player's cloud playback can't run here; this writes to android.util.Log.
 */
package com.alivc.player;

import android.util.Log;

public class VcPlayerLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
