/*
 * Stand-in for the phone's Wi-Fi radio, on Robolectric's Wi-Fi and connectivity shadows: scans
 * list the networks on the air (the board's own network and the routers, settings of the test or
 * run), and a network the app enables with the right password becomes the connected one.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhoneRadio {
    static final long POLL_MS = 200;

    private final Map<String, String> air = new LinkedHashMap<>();
    private final WifiManager wifi;
    private final ConnectivityManager connectivity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Pair<Integer, Boolean> lastEnabled;

    public PhoneRadio(Context app) {
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                follow();
                handler.postDelayed(this, POLL_MS);
            }
        });
    }

    /** A network on the air, with the password that joins it. */
    public PhoneRadio network(String ssid, String password) {
        air.put(ssid, password);
        scan();
        return this;
    }

    /** A network no longer on the air. */
    public PhoneRadio gone(String ssid) {
        air.remove(ssid);
        scan();
        return this;
    }

    private void scan() {
        List<ScanResult> results = new ArrayList<>();
        for (String name : air.keySet()) {
            results.add(ShadowScanResult.newInstance(name, bssid(name), "[WPA2-PSK-CCMP][ESS]", -50, 2412));
        }
        shadowOf(wifi).setScanResults(results);
    }

    static String bssid(String ssid) {
        return String.format("02:00:00:00:%02x:%02x", (ssid.hashCode() >> 8) & 0xff, ssid.hashCode() & 0xff);
    }

    /** The phone is on this network. */
    public void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid(ssid));
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
        shadowOf(connectivity).setActiveNetworkInfo(connected);
    }

    public String connectedSsid() {
        return wifi.getConnectionInfo().getSSID().replace("\"", "");
    }

    /** Joins the network the app enabled last, when its password is right. */
    private void follow() {
        Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
        if (enabled == null || enabled.equals(lastEnabled)) {
            return;
        }
        lastEnabled = enabled;
        WifiConfiguration config = shadowOf(wifi).getWifiConfiguration(enabled.first);
        String ssid = config.SSID.replace("\"", "");
        String password = config.preSharedKey == null ? "" : config.preSharedKey.replace("\"", "");
        if (password.equals(air.get(ssid))) {
            join(ssid);
        }
    }
}
