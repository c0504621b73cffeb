/*
 * Stand-in for Tencent's X5 SDK (QbSdk): the real X5 core is a renderer downloaded at run time,
 * which can't happen here. initX5Environment brings this stand-in core up on the main thread and
 * reports it through both callbacks; from then on the core counts as loaded for the process.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class QbSdk {
    /** The office and PDF types the reader opens. */
    private static final Set<String> READER_TYPES = new HashSet<>(Arrays.asList(
            "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt"));

    private static final Map<String, Object> sSettings = new HashMap<>();
    private static volatile boolean sCoreInited;

    public interface PreInitCallback {
        void onViewInitFinished(boolean success);

        void onCoreInitFinished();
    }

    public static void initTbsSettings(Map<String, Object> settings) {
        sSettings.putAll(settings);
    }

    /** Loads the core and then calls back on the main thread, as the SDK does once it is ready. */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sCoreInited = true;
                if (callback != null) {
                    callback.onCoreInitFinished();
                    callback.onViewInitFinished(true);
                }
            }
        });
    }

    public static boolean isTbsCoreInited() {
        return sCoreInited;
    }

    /** Whether the reader opens files of this suffix (e.g. "pdf"); the mode is not looked at. */
    public static boolean isSuportOpenFile(String suffix, int mode) {
        return suffix != null && READER_TYPES.contains(suffix.toLowerCase(Locale.ROOT));
    }
}
