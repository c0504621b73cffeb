/*
 * Stand-in for Meizu push's tag answer: every tag the push id has (extra "tags", a string list).
 */
package com.meizu.cloud.pushsdk.platform.message;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class SubTagsStatus extends BasicPushStatus {
    private final List<String> tags;

    public SubTagsStatus(Bundle extras) {
        super(extras);
        List<String> given = extras.getStringArrayList("tags");
        tags = given == null ? new ArrayList<>() : given;
    }

    @Override
    protected String details() {
        return ", tags=" + tags;
    }
}
