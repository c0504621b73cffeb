/*
 * Tests of UMVerifyModule: checkEnv and login report through onResult events, and login shows a
 * loading dialog that a failed login, hideLoading and closePage each dismiss.
 */
package com.norrozo.zgcszk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.facebook.react.bridge.ReadableMap;
import com.norrozo.zgcszk.utils.UMVerifyModule;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UMVerifyTest extends AppTestBase {

    @Test
    public void checkEnvReportsThatThePhoneHasNoSim() throws Exception {
        UMVerifyModule verify = module("UMVerifyModule");
        verify.checkEnv();
        idle();
        assertEquals(1, events("onResult").size());
        ReadableMap result = (ReadableMap) events("onResult").get(0).payload;
        // data is a JSON string whose code field is checked, and the result must not expose
        // appKey.
        assertEquals("600007", new JSONObject(result.getString("data")).getString("code"));
        assertFalse(result.hasKey("appKey"));
    }

    @Test
    public void loginFailsAndClosePageAndHideLoadingCloseTheLoading() {
        UMVerifyModule verify = module("UMVerifyModule");
        verify.checkEnv();
        idle();
        verify.login();
        // login shows the loading dialog at once, before its result arrives on idle().
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idle();
        // The failed login hides the loading itself.
        assertFalse(loading.isShowing());
        // The two results are checkEnv's and the failed login's.
        assertEquals(2, events("onResult").size());

        verify.login();
        verify.hideLoading();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        verify.login();
        verify.closePage();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idle();
        // Each of the three logins adds one onResult, so together with checkEnv's there are four.
        assertEquals(4, events("onResult").size());
    }
}
