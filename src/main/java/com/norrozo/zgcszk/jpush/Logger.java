/*
 * Wraps Android Log info and debug output and short toasts behind two public static switches,
 * SHUTDOWNLOG and SHUTDOWNTOAST, which any caller can flip at runtime to silence each kind on its
 * own.
 */
package com.norrozo.zgcszk.jpush;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 日志。
 */
public class Logger {

    /**
     * 关闭Android Log。
     */
    public static boolean SHUTDOWNLOG = false;

    /**
     * 关闭吐司弹出提示。
     */
    public static boolean SHUTDOWNTOAST = false;

    public static void i(String tag, String info) {
        if (!SHUTDOWNLOG) {
            Log.i(tag, info);
        }
    }

    public static void d(String tag, String info) {
        if (!SHUTDOWNLOG) {
            Log.d(tag, info);
        }
    }


    public static void toast(Context mContext, String info) {
        if (!SHUTDOWNTOAST) {
            Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
        }
    }
}
