package com.zalroria.bluetooth.le;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalroria.bluetooth.le.WifiApp.utill.SingletonWifi;

/**
 * Started by MyApplication; when the app's task is swiped from the recents list it closes the open
 * Wi-Fi and BLE links and stops itself.
 */
public class OnClearFromRecentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // No screen is left to close the links; closing BLE this way tells no screen.
        SingletonWifi.getInstance().DisconnectWifi();
        Singleton.getInstance().close();
        stopSelf();
    }
}
