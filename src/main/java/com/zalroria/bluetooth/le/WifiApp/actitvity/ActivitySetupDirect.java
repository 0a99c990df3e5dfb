/*
 * Moves the phone off its current network onto the device's own Wi-Fi and stores the device as a
 * direct pairing. onCreate reads the device and router details from the intent, shows a progress
 * dialog and, after 1 s, disconnects and starts the join. checkResult then closes the dialog and
 * either saves the record and opens the main screen, or ends the screen with a failure toast.
 */
package com.zalroria.bluetooth.le.WifiApp.actitvity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.Databases.YouShareDatabase;
import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.WifiApp.model.WifiDetaillist;
import com.thanosfisherman.wifiutils.WifiUtils;

import java.util.List;

public class ActivitySetupDirect extends Activity {

    /**
     * Filled from intent extras; the router password is read under the key "RouPass".
     */
    String devNAME = "", devSSID = "", devPASS = "", devIP = "", devMac = "", RouSSID = "", RouPass = "";

    ProgressDialog progressDialog;

    YouShareDatabase db;
    SharedPrefConstant Shf;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_connectivity);
        Shf = new SharedPrefConstant(ActivitySetupDirect.this);

        if (getIntent() != null) {
            devNAME = getIntent().getStringExtra("devNAME");
            devSSID = getIntent().getStringExtra("devSSID");
            devPASS = getIntent().getStringExtra("devPASS");
            devIP = getIntent().getStringExtra("devIP");
            devMac = getIntent().getStringExtra("devMac");
            RouSSID = getIntent().getStringExtra("RouSSID");
            RouPass = getIntent().getStringExtra("RouPass");
            System.out.println("getIntent()===>" + devSSID);
        }


        // The join is posted 1 s ahead, so it starts after openDialog below has shown the dialog.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                final WifiManager wifiManager =(WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // getConfiguredNetworks returns null while Wi-Fi is off, and there is nothing to
                // drop then.
                List<WifiConfiguration> wifiConfigList=wifiManager.getConfiguredNetworks();
                if (wifiConfigList != null) {
                    // The loop only calls disconnect, once per saved network; no network is
                    // removed or disabled.
                    for (WifiConfiguration wifiConfig : wifiConfigList) {
                        wifiManager.disconnect();
                    }
                }
                connectWithWpa(devSSID, devPASS);  //connect to the device's own wifi
            }
        }, 1000);

        openDialog();
    }


    /**
     * Joins through WifiUtils with a 50 s timeout and passes the outcome to checkResult.
     */
    private void connectWithWpa(String ssid, String password) {
        WifiUtils.withContext(getApplicationContext())
                .connectWith(ssid, password)
                .setTimeout(50000)
                .onConnectionResult(this::checkResult)
                .start();
    }

    /**
     * The dialog closes on either result. Success saves after 500 ms; failure finishes the screen
     * with a toast and saves nothing.
     */
    private void checkResult(boolean isSuccess) {
        CloseDialog();
        if (isSuccess) {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    Toast.makeText(ActivitySetupDirect.this, "Successfully Connected!", Toast.LENGTH_SHORT).show();
                    SubmitWifiDetail();
                }
            }, 500);
        } else {
            Toast.makeText(ActivitySetupDirect.this, "Your device does not connect,Please try again!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Marks the record "0" as a direct pairing with an empty router IP and MAC. It stores the
     * device's own IP, not a router-assigned one, under "SETWIFIIP", with port "80".
     */
    public void SubmitWifiDetail() {
        db = YouShareDatabase.getInstance(ActivitySetupDirect.this);
        WifiDetaillist wlist = new WifiDetaillist();
        wlist.setWifi_name(devNAME);
        wlist.setWifi_ssid(devSSID);
        wlist.setWifi_pass(devPASS);
        wlist.setWifi_mac(devMac);
        wlist.setWifi_ip(devIP);
        wlist.setRo_ssid(RouSSID);
        wlist.setRo_pass(RouPass);
        wlist.setRo_ip("");
        wlist.setIs_router("0");
        wlist.setRo_mac("");

        Shf.SaveSharedPrefString("SETWIFIIP", wlist.getWifi_ip());
        Shf.SaveSharedPrefString("WIFINAME", wlist.getWifi_name());
        Shf.SaveSharedPrefString("WIFISSID", wlist.getWifi_ssid());
        Shf.SaveSharedPrefString("SETWIFIPORT", "80");

        // A failed insert is only logged; the DB is closed and the main screen opens anyway.
        try {
            db.openDB();
            db.insertUpdateWifiDetailList(wlist);
            db.CloseDB();
        } catch (Exception e) {
            e.printStackTrace();
            db.CloseDB();
        }
        Intent I = new Intent(ActivitySetupDirect.this, MainFragmentActivityWifi.class);
        startActivity(I);
        finish();
    }


    /**
     * Shows a non-cancelable dialog only when none is held. No timer closes it here, so it stays
     * until checkResult.
     */
    public void openDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(ActivitySetupDirect.this);
            progressDialog.setMessage("Disconnecting from wifi router making direct connection...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    /**
     * Dismisses only a showing dialog and drops the reference; errors from dismiss are logged.
     */
    public void CloseDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
