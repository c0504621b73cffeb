/*
 * Stand-in for Xiaomi push's command answer (to registerPush, setAlias, subscribe): the command,
 * its arguments, the result code (0 for success) and reason. It travels as the Bundle extra
 * "mipush_command" with these keys, which toBundle gives back.
 */
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage {
    private final String command;
    private final ArrayList<String> commandArguments;
    private final long resultCode;
    private final String reason;
    private final String category;

    MiPushCommandMessage(String command, List<String> commandArguments, long resultCode, String reason, String category) {
        this.command = command;
        this.commandArguments = new ArrayList<>(commandArguments);
        this.resultCode = resultCode;
        this.reason = reason;
        this.category = category;
    }

    static MiPushCommandMessage fromBundle(Bundle bundle) {
        List<String> arguments = bundle.getStringArrayList("commandArguments");
        return new MiPushCommandMessage(bundle.getString("command"),
                arguments == null ? new ArrayList<String>() : arguments,
                bundle.getLong("resultCode"), bundle.getString("reason"), bundle.getString("category"));
    }

    /**
     * Package-private here and the only getter, unlike Xiaomi's class, where getCommand is public
     * alongside getCommandArguments, getResultCode, getReason and getCategory.
     */
    String getCommand() {
        return command;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("command", command);
        bundle.putStringArrayList("commandArguments", new ArrayList<>(commandArguments));
        bundle.putLong("resultCode", resultCode);
        bundle.putString("reason", reason);
        bundle.putString("category", category);
        return bundle;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", commandArguments=" + commandArguments
                + ", resultCode=" + resultCode + ", reason=" + reason + ", category=" + category + "}";
    }
}
