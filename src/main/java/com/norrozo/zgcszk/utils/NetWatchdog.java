package com.norrozo.zgcszk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches the connection while started and tells its listener when it goes from wifi to mobile
 * data (4G), from mobile data to wifi, or away.
 */
public class NetWatchdog {
    private final Context mContext;
    private NetChangeListener mNetChangeListener;
    private boolean mWatching;
    /** The connection seen last: over wifi, over mobile data. */
    private boolean mWifi;
    private boolean mMobile;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityChanged();
        }
    };

    public NetWatchdog(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setNetChangeListener(NetChangeListener listener) {
        mNetChangeListener = listener;
    }

    /**
     * Starts listening for connectivity changes; the connection at this moment is the one later
     * changes are compared with.
     */
    public void startWatch() {
        if (mWatching) {
            return;
        }
        mWatching = true;
        mWifi = isConnected(mContext, ConnectivityManager.TYPE_WIFI);
        mMobile = isConnected(mContext, ConnectivityManager.TYPE_MOBILE);
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopWatch() {
        if (!mWatching) {
            return;
        }
        mWatching = false;
        mContext.unregisterReceiver(mReceiver);
    }

    private void onConnectivityChanged() {
        boolean wifi = isConnected(mContext, ConnectivityManager.TYPE_WIFI);
        boolean mobile = isConnected(mContext, ConnectivityManager.TYPE_MOBILE);
        boolean wasWifi = mWifi;
        boolean wasMobile = mMobile;
        mWifi = wifi;
        mMobile = mobile;
        if (mNetChangeListener == null) {
            return;
        }
        if (wasWifi && mobile) {
            mNetChangeListener.onWifiTo4G();
        } else if (wasMobile && wifi) {
            mNetChangeListener.on4GToWifi();
        } else if ((wasWifi || wasMobile) && !wifi && !mobile) {
            mNetChangeListener.onNetDisconnected();
        }
    }

    /** Whether the phone is online over mobile data (and not over wifi). */
    public static boolean is4GConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Whether the active connection is of this type: wifi wins when both are up, as Android routes
     * over it.
     */
    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo active = cm.getActiveNetworkInfo();
        if (active == null || !active.isConnected()) {
            return false;
        }
        if (type == ConnectivityManager.TYPE_MOBILE) {
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null && wifi.isConnected()) {
                return false;
            }
        }
        NetworkInfo info = cm.getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    /**
     * Told of connection changes while the watchdog watches.
     */
    public interface NetChangeListener {
        void onWifiTo4G();

        void on4GToWifi();

        void onNetDisconnected();
    }
}
