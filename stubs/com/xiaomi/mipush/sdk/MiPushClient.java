/*
 * Stand-in for Xiaomi push's client (Xiaomi's push servers can't be reached here). registerPush
 * makes a reg id for this install; it, the aliases and the topics are kept in SharedPreferences.
 * Each command is answered as Xiaomi's push service answers: a MiPushCommandMessage broadcast (the
 * forms are in PushMessageReceiver) to each receiver of the app that takes the action. Before
 * registration setAlias and subscribe fail: com.xiaomi.mipush.ERROR with ERROR_NOT_REGISTERED.
 */
package com.xiaomi.mipush.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    /** The result code of a command sent before registerPush. */
    public static final long ERROR_NOT_REGISTERED = 1;

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = getRegId(context);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("reg_id", regId).commit();
        }
        answer(context, COMMAND_REGISTER, regId, null);
    }

    public static void setAlias(Context context, String alias, String category) {
        keep(context, "alias", COMMAND_SET_ALIAS, alias, category);
    }

    public static void subscribe(Context context, String topic, String category) {
        keep(context, "topic", COMMAND_SUBSCRIBE_TOPIC, topic, category);
    }

    public static List<String> getAllAlias(Context context) {
        return all(context, "alias");
    }

    public static List<String> getAllTopic(Context context) {
        return all(context, "topic");
    }

    /** The user accounts set for this install; the app sets none. */
    public static List<String> getAllUserAccount(Context context) {
        return all(context, "account");
    }

    /** The reg id of this install, or null before registerPush. */
    public static String getRegId(Context context) {
        return prefs(context).getString("reg_id", null);
    }

    private static void keep(Context context, String key, String command, String value, String category) {
        if (getRegId(context) != null) {
            Set<String> values = new HashSet<>(all(context, key));
            values.add(value);
            prefs(context).edit().putStringSet(key, values).commit();
        }
        answer(context, command, value, category);
    }

    private static List<String> all(Context context, String key) {
        List<String> values = new ArrayList<>(prefs(context).getStringSet(key, Collections.<String>emptySet()));
        Collections.sort(values);
        return values;
    }

    private static void answer(Context context, String command, String argument, String category) {
        boolean registered = getRegId(context) != null;
        MiPushCommandMessage message = new MiPushCommandMessage(command, Collections.singletonList(argument),
                registered ? 0 : ERROR_NOT_REGISTERED, registered ? null : "not registered", category);
        Intent intent = new Intent(registered ? PushMessageReceiver.ACTION_RECEIVE_MESSAGE : PushMessageReceiver.ACTION_ERROR)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, message.toBundle());
        for (ResolveInfo r : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            context.sendBroadcast(new Intent(intent)
                    .setComponent(new ComponentName(r.activityInfo.packageName, r.activityInfo.name)));
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }
}
