/*
 * Stand-in for Meizu push's client (Meizu's push servers can't be reached here). register makes a
 * push id for this install; it, the alias and the tags are kept in SharedPreferences. Each call is
 * answered as Meizu's push service answers: a broadcast, in the forms MzPushMessageReceiver reads,
 * to each receiver of the app that takes the action (with the package name as category):
 *   register        -> REGISTER.FEEDBACK (RegisterStatus) and com.meizu.c2dm.intent.REGISTRATION
 *   subScribeAlias  -> MESSAGE, method "sub_alias" (SubAliasStatus)
 *   subScribeTags   -> MESSAGE, method "sub_tags" (SubTagsStatus, all tags of the id)
 *   checkPush       -> MESSAGE, method "push_status" (PushSwitchStatus)
 * A push id other than the registered one is answered with code "400" and changes nothing.
 */
package com.meizu.cloud.pushsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    public static void register(Context context, String appId, String appKey) {
        String pushId = getPushId(context);
        if (pushId == null) {
            pushId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("push_id", pushId).commit();
        }
        Bundle status = status(true);
        status.putString("push_id", pushId);
        deliver(context, MzPushMessageReceiver.ACTION_REGISTER_FEEDBACK, status);
        Bundle registration = new Bundle();
        registration.putString("registration_id", pushId);
        deliver(context, MzPushMessageReceiver.ACTION_C2DM_REGISTRATION, registration);
    }

    /** The push id of this install, or null before register. */
    public static String getPushId(Context context) {
        return prefs(context).getString("push_id", null);
    }

    public static void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        boolean known = known(context, pushId);
        if (known) {
            prefs(context).edit().putString("alias", alias).commit();
        }
        Bundle status = status(known);
        status.putString("alias", prefs(context).getString("alias", null));
        answer(context, MzPushMessageReceiver.METHOD_SUB_ALIAS, status);
    }

    /** tags: one tag or several separated by commas. */
    public static void subScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
        boolean known = known(context, pushId);
        Set<String> all = new HashSet<>(prefs(context).getStringSet("tags", Collections.<String>emptySet()));
        if (known) {
            for (String tag : tags.split(",")) {
                if (!tag.trim().isEmpty()) {
                    all.add(tag.trim());
                }
            }
            prefs(context).edit().putStringSet("tags", all).commit();
        }
        Bundle status = status(known);
        ArrayList<String> sorted = new ArrayList<>(all);
        Collections.sort(sorted);
        status.putStringArrayList("tags", sorted);
        answer(context, MzPushMessageReceiver.METHOD_SUB_TAGS, status);
    }

    /** Answers whether notifications and pass-through messages reach the id: both, once registered. */
    public static void checkPush(Context context, String appId, String appKey, String pushId) {
        boolean known = known(context, pushId);
        Bundle status = status(known);
        status.putBoolean("switch_notification", known);
        status.putBoolean("switch_through", known);
        answer(context, MzPushMessageReceiver.METHOD_PUSH_STATUS, status);
    }

    private static boolean known(Context context, String pushId) {
        return pushId != null && pushId.equals(getPushId(context));
    }

    private static Bundle status(boolean success) {
        Bundle status = new Bundle();
        status.putString("code", success ? BasicPushStatus.SUCCESS_CODE : "400");
        status.putString("message", success ? "" : "unknown push id");
        return status;
    }

    private static void answer(Context context, String method, Bundle status) {
        status.putString(MzPushMessageReceiver.EXTRA_METHOD, method);
        deliver(context, MzPushMessageReceiver.ACTION_MESSAGE, status);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mz_push", Context.MODE_PRIVATE);
    }

    /** Sends the broadcast to each of the app's receivers that takes it, by name. */
    private static void deliver(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action).addCategory(context.getPackageName())
                .setPackage(context.getPackageName()).putExtras(extras);
        for (ResolveInfo r : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            context.sendBroadcast(new Intent(intent)
                    .setComponent(new ComponentName(r.activityInfo.packageName, r.activityInfo.name)));
        }
    }
}
