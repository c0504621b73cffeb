/*
 * Exposes the RCTDashLine widget to React Native. It creates one view per context and passes the
 * color and strokeWidth props straight to that view's own setters.
 */
package com.norrozo.zgcszk.viewmanager;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.norrozo.zgcszk.widget.RCTDashLine;

public class RCTDashLineViewManager extends SimpleViewManager<RCTDashLine> {
    @Override
    protected RCTDashLine createViewInstance(ThemedReactContext reactContext) {
        return new RCTDashLine(reactContext);
    }

    @ReactProp(name = "color")
    public void setColor(RCTDashLine chart, int color) { chart.setColor(color); }

    @ReactProp(name = "strokeWidth")
    public void setStrokeWidth(RCTDashLine chart, int strokeWidth) { chart.setStrokeWidth(strokeWidth); }

    @Override
    public String getName() {
        // This string must match the native component name used on the JavaScript side.
        return "RCTDashLine";
    }
}
