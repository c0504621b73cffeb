/*
 * Stand-in for HMS push's receiver base (HMS hands tokens, pass-through messages, notification
 * clicks and the push state to the app as broadcasts; the servers behind them can't be reached
 * here). onReceive turns each intent form into its callback; the extras handed on are the intent's,
 * less the one named here:
 *   com.huawei.android.push.intent.REGISTRATION  "device_token" (String)  -> onToken(context, token, extras)
 *   com.huawei.android.push.intent.RECEIVE       "msg_data" (byte[])      -> onPushMsg(context, msg, extras)
 *   com.huawei.android.push.intent.CLICK         "event_type" (an Event name; NOTIFICATION_OPENED
 *                                                when absent)             -> onEvent(context, event, extras)
 *   com.huawei.intent.action.PUSH_STATE          "push_state" (boolean)   -> onPushState(context, state)
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MSG = "msg_data";
    public static final String EXTRA_EVENT = "event_type";
    public static final String EXTRA_PUSH_STATE = "push_state";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        String action = String.valueOf(intent.getAction());
        if (ACTION_REGISTRATION.equals(action)) {
            String token = extras.getString(EXTRA_TOKEN);
            extras.remove(EXTRA_TOKEN);
            onToken(context, token, extras);
        } else if (ACTION_RECEIVE.equals(action)) {
            byte[] msg = extras.getByteArray(EXTRA_MSG);
            extras.remove(EXTRA_MSG);
            onPushMsg(context, msg == null ? new byte[0] : msg, extras);
        } else if (ACTION_CLICK.equals(action)) {
            String type = extras.getString(EXTRA_EVENT);
            extras.remove(EXTRA_EVENT);
            onEvent(context, type == null ? Event.NOTIFICATION_OPENED : Event.valueOf(type), extras);
        } else if (ACTION_PUSH_STATE.equals(action)) {
            onPushState(context, extras.getBoolean(EXTRA_PUSH_STATE));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    /** Returns whether the message was handled. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
