// Stand-in for JPush (cn.jpush.android, a push SDK not served here): the service the app's PushService extends.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Does nothing: there is no push connection to keep alive here. */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
