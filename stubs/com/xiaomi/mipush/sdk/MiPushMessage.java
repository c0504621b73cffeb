/*
 * Stand-in for Xiaomi push's message (Xiaomi's push servers can't be reached here), read from the
 * Bundle extra "mipush_message" of the broadcast: "title", "content", "extra" (a Bundle of
 * strings) and "notified" (true for a notification the user tapped).
 */
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class MiPushMessage {
    private final String title;
    private final String content;
    private final Map<String, String> extra = new HashMap<>();
    private final boolean notified;

    MiPushMessage(Bundle bundle) {
        title = bundle.getString("title");
        content = bundle.getString("content");
        Bundle given = bundle.getBundle("extra");
        if (given != null) {
            for (String key : given.keySet()) {
                extra.put(key, given.getString(key));
            }
        }
        notified = bundle.getBoolean("notified");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /** The message's own key-value pairs; empty when it has none. */
    public Map<String, String> getExtra() {
        return extra;
    }

    boolean isNotified() {
        return notified;
    }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", content=" + content + ", extra=" + extra + ", notified=" + notified + "}";
    }
}
