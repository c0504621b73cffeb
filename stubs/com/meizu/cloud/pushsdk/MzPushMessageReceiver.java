/*
 * Stand-in for Meizu push's receiver base (Meizu's push service hands registrations, messages,
 * notification events and answers to the app as broadcasts; its servers can't be reached here).
 * onReceive turns each intent form into its callback:
 *   com.meizu.flyme.push.intent.REGISTER.FEEDBACK    -> onRegisterStatus (extras "code", "message", "push_id")
 *   com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK  -> onUnRegisterStatus ("is_unregister_success")
 *   com.meizu.c2dm.intent.REGISTRATION  "registration_id" -> onRegister; "unregistered" (boolean) -> onUnRegister
 *   com.meizu.c2dm.intent.RECEIVE                    -> onMessage(context, intent)
 *   com.meizu.flyme.push.intent.MESSAGE, by extra "method":
 *     "message" (or none)                  -> onMessage(context, intent)
 *     "notification_arrived" / "notification_clicked", extras "title", "content", "self_define"
 *                                          -> onNotificationArrived / onNotificationClicked
 *     "push_status" / "sub_tags" / "sub_alias" -> onPushStatus / onSubTagsStatus / onSubAliasStatus
 * onMessage(context, intent) hands the extra "message" to onMessage(context, message).
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Dispatches each push broadcast it receives by action, and a MESSAGE broadcast also by its method
 * extra, to callbacks that subclasses override. An intent without extras gets a fresh empty
 * Bundle, so the string reads give null instead of failing. A null action becomes the text "null"
 * through String.valueOf, so it matches no action, and any unlisted action is ignored. An unlisted
 * method value falls back to onMessage. Title, content and self_define are read for every MESSAGE
 * broadcast, though only the two notification callbacks use them.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String ACTION_UNREGISTER_FEEDBACK = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";
    public static final String ACTION_C2DM_REGISTRATION = "com.meizu.c2dm.intent.REGISTRATION";
    public static final String ACTION_C2DM_RECEIVE = "com.meizu.c2dm.intent.RECEIVE";
    public static final String EXTRA_METHOD = "method";
    public static final String METHOD_MESSAGE = "message";
    public static final String METHOD_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String METHOD_NOTIFICATION_CLICKED = "notification_clicked";
    public static final String METHOD_PUSH_STATUS = "push_status";
    public static final String METHOD_SUB_TAGS = "sub_tags";
    public static final String METHOD_SUB_ALIAS = "sub_alias";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String action = String.valueOf(intent.getAction());
        if (ACTION_REGISTER_FEEDBACK.equals(action)) {
            onRegisterStatus(context, new RegisterStatus(extras));
        } else if (ACTION_UNREGISTER_FEEDBACK.equals(action)) {
            onUnRegisterStatus(context, new UnRegisterStatus(extras));
        } else if (ACTION_C2DM_REGISTRATION.equals(action)) {
            if (extras.containsKey("unregistered")) {
                onUnRegister(context, extras.getBoolean("unregistered"));
            } else {
                onRegister(context, extras.getString("registration_id"));
            }
        } else if (ACTION_C2DM_RECEIVE.equals(action)) {
            onMessage(context, intent);
        } else if (ACTION_MESSAGE.equals(action)) {
            String method = extras.getString(EXTRA_METHOD, METHOD_MESSAGE);
            String title = extras.getString("title");
            String content = extras.getString("content");
            String selfDefine = extras.getString("self_define");
            switch (method) {
                case METHOD_NOTIFICATION_ARRIVED:
                    onNotificationArrived(context, title, content, selfDefine);
                    break;
                case METHOD_NOTIFICATION_CLICKED:
                    onNotificationClicked(context, title, content, selfDefine);
                    break;
                case METHOD_PUSH_STATUS:
                    onPushStatus(context, new PushSwitchStatus(extras));
                    break;
                case METHOD_SUB_TAGS:
                    onSubTagsStatus(context, new SubTagsStatus(extras));
                    break;
                case METHOD_SUB_ALIAS:
                    onSubAliasStatus(context, new SubAliasStatus(extras));
                    break;
                default:
                    onMessage(context, intent);
            }
        }
    }

    public abstract void onRegister(Context context, String pushid);

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onPushStatus(Context context, PushSwitchStatus status);

    public abstract void onRegisterStatus(Context context, RegisterStatus status);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus status);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus status);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus status);

    public void onMessage(Context context, String message) {
    }

    public void onMessage(Context context, Intent intent) {
        onMessage(context, intent.getStringExtra("message"));
    }

    public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotificationClicked(Context context, String title, String content, String selfDefineContentString) {
    }
}
