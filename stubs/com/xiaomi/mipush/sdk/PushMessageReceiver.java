/*
 * Stand-in for Xiaomi push's receiver base (Xiaomi's push service hands messages and command
 * answers to the app as broadcasts; its servers can't be reached here). onReceive turns each
 * intent form into its callback:
 *   com.xiaomi.mipush.RECEIVE_MESSAGE, Bundle extra "mipush_message" (MiPushMessage):
 *       "notified" true -> onNotificationMessageClicked, else -> onReceivePassThroughMessage
 *   com.xiaomi.mipush.MESSAGE_ARRIVED, "mipush_message" -> onNotificationMessageArrived
 *   com.xiaomi.mipush.RECEIVE_MESSAGE (answers) or com.xiaomi.mipush.ERROR (failed commands),
 *       Bundle extra "mipush_command" (MiPushCommandMessage):
 *       command "register" -> onReceiveRegisterResult, any other -> onCommandResult
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";
    public static final String EXTRA_MESSAGE = "mipush_message";
    public static final String EXTRA_COMMAND = "mipush_command";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle message = intent.getBundleExtra(EXTRA_MESSAGE);
        Bundle command = intent.getBundleExtra(EXTRA_COMMAND);
        String action = String.valueOf(intent.getAction());
        if (message != null && ACTION_MESSAGE_ARRIVED.equals(action)) {
            onNotificationMessageArrived(context, new MiPushMessage(message));
        } else if (message != null && ACTION_RECEIVE_MESSAGE.equals(action)) {
            MiPushMessage m = new MiPushMessage(message);
            if (m.isNotified()) {
                onNotificationMessageClicked(context, m);
            } else {
                onReceivePassThroughMessage(context, m);
            }
        } else if (command != null && (ACTION_RECEIVE_MESSAGE.equals(action) || ACTION_ERROR.equals(action))) {
            MiPushCommandMessage c = MiPushCommandMessage.fromBundle(command);
            if (MiPushClient.COMMAND_REGISTER.equals(c.getCommand())) {
                onReceiveRegisterResult(context, c);
            } else {
                onCommandResult(context, c);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
