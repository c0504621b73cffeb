package com.norrozo.zgcszk.utils;

import java.util.Locale;

/**
 * Formats a time in milliseconds for the players' labels: "mm:ss", or "hh:mm:ss" from an hour on.
 */
public class TimeFormater {
    public static String formatMs(long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
