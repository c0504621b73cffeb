/*
 * Stand-in for Tencent's X5 SDK (TbsReaderView): the real view renders office and PDF files with
 * the downloaded X5 core, which is not here. This one accepts the types the reader opens and
 * shows the opened file's name in a TextView child until onStop.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

public class TbsReaderView extends FrameLayout {
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    /** True when files of this type (e.g. "pdf") can be opened. */
    public boolean preOpen(String type, boolean download) {
        return QbSdk.isSuportOpenFile(type, 0);
    }

    /** Shows the file in "filePath" ("tempPath" is the reader's scratch folder). */
    public void openFile(Bundle params) {
        removeAllViews();
        TextView name = new TextView(getContext());
        name.setText(new File(params.getString("filePath")).getName());
        addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onStop() {
        removeAllViews();
    }
}
