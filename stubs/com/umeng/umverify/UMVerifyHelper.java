/*
 * Stand-in for Umeng one-click login (it signs the user in through the phone carrier's network,
 * which this machine has none of). It keeps the secret, listener and page look it is given and
 * answers, on the main thread, as a phone without a SIM card does: checkEnvAvailable and
 * getLoginToken fail through UMTokenResultListener.onTokenFailed, accelerateLoginPage through its
 * UMPreLoginResultListener, each with {"code":"600007","msg":...} (CODE_NO_SIM). getLoginToken
 * shows a loading dialog on the activity it is given while it asks; hideLoginLoading and
 * quitLoginPage close it (the auth page itself never opens without a SIM card).
 */
package com.umeng.umverify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UMVerifyHelper {
    /** The answer of a phone without a SIM card. */
    public static final String CODE_NO_SIM = "600007";

    private static UMVerifyHelper instance;

    private Context context;
    private UMTokenResultListener listener;
    private String secret;
    private UMAuthUIConfig uiConfig;
    private boolean closeAuthPageReturnBack;
    private boolean keepLandscapeFullScreen;
    private ProgressDialog loading;

    private UMVerifyHelper() {
    }

    /** The one helper of the app; each call gives it the context and listener. */
    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) {
            instance = new UMVerifyHelper();
        }
        instance.context = context.getApplicationContext();
        instance.listener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String secret) {
        this.secret = secret;
    }

    public void setAuthListener(UMTokenResultListener listener) {
        this.listener = listener;
    }

    public void closeAuthPageReturnBack(boolean close) {
        closeAuthPageReturnBack = close;
    }

    public void keepAuthPageLandscapeFullScreen(boolean keep) {
        keepLandscapeFullScreen = keep;
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
        uiConfig = config;
    }

    /** type: the service asked for (1 number check, 2 login); both need the carrier. */
    public void checkEnvAvailable(int type) {
        failToken();
    }

    public void getLoginToken(Context context, int timeoutMs) {
        hideLoginLoading();
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            loading = ProgressDialog.show(context, null, "正在获取本机号码…");
        }
        failToken();
    }

    public void accelerateLoginPage(int timeoutMs, final UMPreLoginResultListener preLoginListener) {
        final String result = noSim();
        post(() -> preLoginListener.onTokenFailed(CODE_NO_SIM, result));
    }

    public void hideLoginLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    public void quitLoginPage() {
        hideLoginLoading();
    }

    private void failToken() {
        final UMTokenResultListener l = listener;
        final String result = noSim();
        if (l != null) {
            post(() -> l.onTokenFailed(result));
        }
    }

    private static String noSim() {
        try {
            return new JSONObject().put("code", CODE_NO_SIM).put("msg", "未检测到SIM卡").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
