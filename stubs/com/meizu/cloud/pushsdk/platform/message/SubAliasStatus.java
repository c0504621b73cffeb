/*
 * Stand-in for Meizu push's alias answer: the alias the push id has (extra "alias").
 */
package com.meizu.cloud.pushsdk.platform.message;

import android.os.Bundle;

public class SubAliasStatus extends BasicPushStatus {
    private final String alias;

    public SubAliasStatus(Bundle extras) {
        super(extras);
        alias = extras.getString("alias");
    }

    @Override
    protected String details() {
        return ", alias=" + alias;
    }
}
