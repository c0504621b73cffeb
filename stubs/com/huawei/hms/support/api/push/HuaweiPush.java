/*
 * Stand-in for HMS push (Huawei's push servers can't be reached here). getToken answers with a
 * token made for this install and kept in SharedPreferences, and, as HMS does, also hands the token
 * to the app's PushReceiver: a com.huawei.android.push.intent.REGISTRATION broadcast (the form is
 * in PushReceiver), sent from the main thread to each receiver of the app that takes the action.
 * A client that is not connected gets no token (RET_NOT_CONNECTED).
 */
package com.huawei.hms.support.api.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public final class HuaweiPush {
    public static final Api PUSH_API = new Api("HuaweiPush.API");
    /** TokenRes.getRetCode() when the client was not connected. */
    public static final int RET_NOT_CONNECTED = 1;

    private HuaweiPush() {
    }

    public static final class HuaweiPushApi {
        private HuaweiPushApi() {
        }

        public static PendingResult<TokenResult> getToken(final HuaweiApiClient client) {
            return new PendingResult<TokenResult>() {
                @Override
                protected TokenResult answer() {
                    if (!client.isConnected()) {
                        return new TokenResult(new TokenResult.TokenRes(null, RET_NOT_CONNECTED));
                    }
                    final Context context = client.getContext().getApplicationContext();
                    final String token = token(context);
                    new Handler(Looper.getMainLooper()).post(() -> deliver(context,
                            new Intent(PushReceiver.ACTION_REGISTRATION).putExtra(PushReceiver.EXTRA_TOKEN, token)));
                    return new TokenResult(new TokenResult.TokenRes(token, 0));
                }
            };
        }
    }

    private static synchronized String token(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    /** Sends the intent to each of the app's receivers that takes its action, by name. */
    private static void deliver(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        for (ResolveInfo r : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            context.sendBroadcast(new Intent(intent)
                    .setComponent(new ComponentName(r.activityInfo.packageName, r.activityInfo.name)));
        }
    }
}
