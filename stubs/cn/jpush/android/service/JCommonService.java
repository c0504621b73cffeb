/*
 * Stand-in for JPush's common service (JPush's SDK binds the app's subclass, declared with the
 * action cn.jiguang.user.service.action, to run its push core in the app; JPush's servers can't be
 * reached here). A plain Service whose binder the SDK would talk through.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class JCommonService extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
