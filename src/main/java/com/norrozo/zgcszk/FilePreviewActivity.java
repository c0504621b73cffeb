/*
 * Shows a full-screen SuperFileView, passes it the file named by the "path" extra, and ends the
 * display when the activity is destroyed.
 */
package com.norrozo.zgcszk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norrozo.zgcszk.widget.SuperFileView;

import java.io.File;

/**
 * Shows the document in the "path" extra with the X5 reader, filling the screen.
 */
public class FilePreviewActivity extends AppCompatActivity {
    private SuperFileView mSuperFileView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSuperFileView = new SuperFileView(this);
        setContentView(mSuperFileView);
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            mSuperFileView.displayFile(new File(path));
        }
    }

    @Override
    protected void onDestroy() {
        // Runs even when no path was given, before super.onDestroy, while the activity still
        // exists.
        mSuperFileView.onStopDisplay();
        super.onDestroy();
    }
}
