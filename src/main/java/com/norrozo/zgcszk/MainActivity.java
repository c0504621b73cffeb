package com.norrozo.zgcszk;

import com.facebook.react.ReactActivity;

/**
 * The launcher activity that shows the JS app.
 */
public class MainActivity extends ReactActivity {
    @Override
    protected String getMainComponentName() {
        return "zgcszk";
    }
}
