package com.raldelia.driver.tcp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the push connection (TcpClient) while the user is signed in.
 */
public class TcpService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TcpClient.start(this);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        TcpClient.close();
        super.onDestroy();
    }
}
