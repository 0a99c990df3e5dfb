/*
 * Stand-in for the WifiUtils library, which no registry here serves. Only the chain the app calls:
 * withContext(...).connectWith(ssid, password).setTimeout(ms).onConnectionResult(listener).start().
 * It joins through the framework's WifiManager (adds and enables the network) and reports true once
 * the phone is on that SSID, or false when the timeout passes first.
 */
package com.thanosfisherman.wifiutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Adds and enables a WPA network for the given SSID and password through WifiManager, then polls
 * every POLL_MS on the main looper, calling the listener with true once Wi-Fi is connected to that
 * quoted SSID, or false when the timeout passes first.
 */
public final class WifiUtils {
    private static final long POLL_MS = 500;

    private final Context context;
    private String ssid;
    private String password;
    private long timeoutMillis = 30000;
    private ConnectionSuccessListener listener;

    public interface ConnectionSuccessListener {
        void isSuccessful(boolean isSuccess);
    }

    private WifiUtils(Context context) {
        this.context = context;
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public WifiUtils connectWith(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        return this;
    }

    public WifiUtils setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public WifiUtils onConnectionResult(ConnectionSuccessListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.preSharedKey = "\"" + password + "\"";
        int networkId = wifi.addNetwork(config);
        wifi.enableNetwork(networkId, true);

        final long deadline = SystemClock.uptimeMillis() + timeoutMillis;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isConnectedTo(wifi)) {
                    listener.isSuccessful(true);
                } else if (SystemClock.uptimeMillis() >= deadline) {
                    listener.isSuccessful(false);
                } else {
                    handler.postDelayed(this, POLL_MS);
                }
            }
        }, POLL_MS);
    }

    private boolean isConnectedTo(WifiManager wifi) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected()
                && ("\"" + ssid + "\"").equals(wifi.getConnectionInfo().getSSID());
    }
}
