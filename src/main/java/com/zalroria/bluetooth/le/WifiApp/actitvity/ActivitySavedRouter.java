/*
 * Moves a device onto a saved router and stores the pairing once the device shows it has joined.
 * onCreate reads the router and device details from the intent, shows a progress dialog and starts
 * an 80 s limit. onResume binds the shared Wi-Fi channel and asks the device for its IP. Each
 * reply goes through displayData, which either sends the router credentials and asks again, or,
 * when the device reports the expected router, records its IP and has the phone join that router
 * too. A successful join saves the record and opens the main screen; a failure, a wrong router or
 * the timer ends the screen instead.
 */
package com.zalroria.bluetooth.le.WifiApp.actitvity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.Databases.YouShareDatabase;
import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.WifiApp.model.WifiDetaillist;
import com.zalroria.bluetooth.le.WifiApp.utill.CommonWifi;
import com.zalroria.bluetooth.le.WifiApp.utill.SingletonWifi;
import com.thanosfisherman.wifiutils.WifiUtils;

public class ActivitySavedRouter extends Activity {
    /**
     * Router credentials from the intent; they go into the +SSID command and into the phone's own
     * join in SetIP.
     */
    public String RouSSID = "", RouPASS = "";
    public String devNAME = "", devSSID = "", devPASS = "", devIP = "", devMac = "";

    /**
     * Shared channel to the device, taken from SingletonWifi in onResume; the methods that call it
     * rely on onResume having run first.
     */
    CommonWifi CMW;
    TextView txt_Show;
    /**
     * Stays true until SubmitWifiDetail runs; the timer reads it to decide whether the screen has
     * timed out.
     */
    boolean isSucces = true;

    ProgressDialog progressDialog;
    YouShareDatabase db;
    SharedPrefConstant Shf;
    /**
     * Router BSSID, filled in by getConctSSID just before SubmitWifiDetail stores it.
     */
    String RoMAC = "";

    /**
     * Static, so it is shared by every instance of this screen. onResume sets it to 1 and the
     * first unusable reply sets it back to 0, so the router credentials go out once per resume.
     */
    static int checked;
    /**
     * Cleared by the first outcome that leaves the screen, so a later wrong-router reply or
     * connect result shows no second toast, does not go back again and does not save.
     */
    boolean isOpenActivity = true;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_connectivity);
        Shf = new SharedPrefConstant(ActivitySavedRouter.this);
        openDialog();
        txt_Show = (TextView) findViewById(R.id.txt_Show);

        if (getIntent() != null) {
            RouSSID = getIntent().getStringExtra("RouSSID");
            RouPASS = getIntent().getStringExtra("RouPASS");

            devNAME = getIntent().getStringExtra("devNAME");
            devSSID = getIntent().getStringExtra("devSSID");
            devPASS = getIntent().getStringExtra("devPASS");
            devIP = getIntent().getStringExtra("devIP");
            devMac = getIntent().getStringExtra("devMac");

        }

        // The raw router name, password and device MAC are shown joined by commas until
        // displayData replaces them with the reported IP.
        txt_Show.setText(RouSSID + "," + RouPASS + "," + devMac);
        startTimer();
    }


    // Handles a reply from the device carrying its IP and router SSID between '*' and '#'
    public void displayData(String dataReceived) {
        if (dataReceived != null) {
            System.out.println("data.length()===>" + dataReceived.length());
            // A reply must be longer than 6 characters and start with '*' to be parsed; one that
            // does not start with '*' is only logged.
            if (dataReceived.length() > 6) {
                if (dataReceived.startsWith("*")) {
                    int indexStart = dataReceived.lastIndexOf("*");
                    int indexEnd = dataReceived.lastIndexOf("#");
                    String msg = dataReceived.substring(indexStart + 4, indexEnd);
                    System.out.println("===>" + msg);
                    String[] strArray = msg.split(",");
                    // An address that comes without its router's name is waited on like no address.
                    if (!strArray[0].equals("0.0.0.0") && strArray.length > 1) {
                        txt_Show.setText("" + strArray[0]);
                        // The router name comparison ignores case. Only a match saves the IP under
                        // "SETWIFIIP", clears "isConnection" so the short-reply retry stops, and
                        // moves the phone onto the router.
                        if (strArray[1].equalsIgnoreCase(RouSSID)) {
                            Shf.SaveSharedPrefString("SETWIFIIP", strArray[0]);
                            Shf.SaveSharedPrefBoolean("isConnection", false);
                            SetIP();
                        } else {
                            if (isOpenActivity) {
                                isOpenActivity = false;
                                Toast.makeText(ActivitySavedRouter.this, "Your device router is change, Please configure of " + strArray[1] + " router ", Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                        }
                    } else {

                        // On the first unusable answer after onResume, this sends
                        // "+SSID=\"name,pass\"#" with the router credentials. It then drops the
                        // channel at 4 s and, unless the screen is finishing, reopens it with a
                        // new IP request at 6 s.
                        if (checked == 1) {
                            checked = 0;
                            SendMessage("+SSID=\"" + RouSSID + "," + RouPASS + "\"#");
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    CMW.DisconnectWifi();
                                }
                            }, 4000);

                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    if (!isFinishing()) {
                                        CMW.ConnectWifi("+GET_IP#");
                                    }
                                }
                            }, 6000);
                        } else {
                            // Later unusable answers only repeat the IP request over the open
                            // channel.
                            SendMessage("+GET_IP#");
                        }
                    }
                } else {
                    System.out.println("====>not start *");
                }
            } else {
                // Replies of 6 characters or fewer are treated as no answer. Another IP request is
                // sent after 5 s, but only while the "isConnection" flag is still true and the
                // screen is open, and a matching reply clears that flag.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        if (Shf.getSharedPrefBoolean("isConnection") && !isFinishing()) {
                            CMW.ConnectWifi("+GET_IP#");
                        }
                    }
                }, 5000);
            }
        }
    }

    /**
     * Only "+GET_IP#" is recorded as the last command before sending; other commands, such as
     * +SSID, are sent without being recorded.
     */
    public void SendMessage(String message) {
        if (message.equals("+GET_IP#")) {
            Shf.SaveSharedLastCommand("LASTCOMMAND", "+GET_IP#");
        }
        CMW.SendData(message);
    }

    /**
     * Turns Wi-Fi on if it is off, otherwise drops the phone's current network, then joins the
     * router with the saved credentials; the outcome arrives in checkResult.
     */
    public void SetIP() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            Toast.makeText(getApplicationContext(), "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();
            wifi.setWifiEnabled(true);
        } else {
            wifi.disconnect();
        }
        connectWithWpa(RouSSID, RouPASS);
    }

    /**
     * Joins through WifiUtils, giving up after 40 s and passing success or failure to checkResult.
     */
    private void connectWithWpa(String ssid, String password) {
        WifiUtils.withContext(getApplicationContext())
                .connectWith(ssid, password)
                .setTimeout(40000)
                .onConnectionResult(this::checkResult)
                .start();
    }

    /**
     * The device channel is closed on either result. On success, after 500 ms, getConctSSID fills
     * RoMAC before SubmitWifiDetail stores it, so those two calls must keep this order.
     */
    private void checkResult(boolean isSuccess) {
        CMW.DisconnectWifi();
        if (isSuccess) {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    getConctSSID(ActivitySavedRouter.this);
                    if (isOpenActivity) {
                        Toast.makeText(ActivitySavedRouter.this, "Successfully Connected!", Toast.LENGTH_SHORT).show();
                        SubmitWifiDetail();
                    }
                }
            }, 500);
        } else {
            if (isOpenActivity) {
                isOpenActivity = false;
                Toast.makeText(ActivitySavedRouter.this, "Your device does not connect,Please try again!", Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        }
    }

    /**
     * Setting isSucces false stops the timer from reporting a timeout, and clearing isOpenActivity
     * blocks a second save. The record is marked "1" as a router pairing, with the router IP that
     * displayData saved under "SETWIFIIP".
     */
    public void SubmitWifiDetail() {

        isSucces = false;
        isOpenActivity = false;
        System.out.println("devMac===>" + devMac);

        db = YouShareDatabase.getInstance(ActivitySavedRouter.this);
        WifiDetaillist wlist = new WifiDetaillist();
        wlist.setWifi_name(devNAME);
        wlist.setWifi_ssid(devSSID);
        wlist.setWifi_pass(devPASS);
        wlist.setWifi_mac(devMac);
        wlist.setWifi_ip(devIP);
        wlist.setRo_ssid(RouSSID);
        wlist.setRo_pass(RouPASS);
        wlist.setIs_router("1");
        wlist.setRo_mac(RoMAC);
        wlist.setRo_ip(Shf.getSharedPrefString("SETWIFIIP"));
        wlist.setIs_router("1");

        Shf.SaveSharedPrefString("WIFINAME", wlist.getWifi_name());
        Shf.SaveSharedPrefString("WIFISSID", wlist.getWifi_ssid());
        Shf.SaveSharedPrefString("SETWIFIPORT", "80");

        // A failed insert is only logged; the DB is still closed and the screen still moves to the
        // main activity.
        try {
            db.openDB();
            db.insertUpdateWifiDetailList(wlist);
            db.CloseDB();
        } catch (Exception e) {
            e.printStackTrace();
            db.CloseDB();
        }

        CloseDialog();
        Intent I = new Intent(ActivitySavedRouter.this, MainFragmentActivityWifi.class);
        startActivity(I);
        finish();
    }


    /**
     * Returns the connected SSID with its quotes removed, or "" when Wi-Fi is not connected or the
     * SSID is empty. As a side effect it sets RoMAC to the BSSID, and here only that side effect
     * is used.
     */
    public String getConctSSID(Context activity) {
        ConnectivityManager connec = (ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String ssID = "";
        if (wifi.isConnected()) {
            WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getSSID())) {
            } else {
                RoMAC = wifiInfo.getBSSID();
                ssID = wifiInfo.getSSID().replaceAll("\"", "");
            }
        }

        return ssID;
    }

    /**
     * Runs for 80 s (20 × 4000 ms) with empty 1 s ticks. At the end the dialog closes, and if
     * SubmitWifiDetail has not run, a failure toast shows and the screen finishes.
     */
    void startTimer() {
        cTimer = new CountDownTimer(20 * 4000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                CloseDialog();
                if (isSucces) {
                    isOpenActivity = false;
                    Toast.makeText(ActivitySavedRouter.this, "Does Not Connect Successfully ,Try Again", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        };
        cTimer.start();
    }

    /**
     * Assigned when startTimer runs in onCreate and again in onRestart, so the cancel calls in
     * onStop and onDestroy find the timer in place.
     */
    CountDownTimer cTimer = null;

    void cancelTimer() {
        if (cTimer != null)
            cTimer.cancel();
    }

    /**
     * Builds and shows the non-cancelable dialog only when none is held, so repeated calls don't
     * stack dialogs.
     */
    public void openDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(ActivitySavedRouter.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Connecting to saved wifi router......");
            progressDialog.show();

        }
    }

    /**
     * Dismisses only a showing dialog and then drops the reference, so a later openDialog builds a
     * fresh one; errors from dismiss are logged.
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

    /**
     * Runs on each resume: it binds the shared channel to this screen, asks for the IP and sets
     * checked back to 1, so a return to the screen sends the credentials again on the next
     * unusable answer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CMW=SingletonWifi.getInstance();
        CMW.SetConstant(ActivitySavedRouter.this);
        CMW.ConnectWifi("+GET_IP#");
        checked=1;
    }

    /**
     * Also the internal exit after a wrong router or a failed join: it closes the channel, cancels
     * the timer, closes the dialog and finishes the screen.
     */
    @Override public void onBackPressed() {
        CMW.DisconnectWifi();
        cancelTimer();
        CloseDialog();
        finish();
    }
    /**
     * Leaving the foreground closes the channel and stops the timer; onResume reconnects and
     * onRestart restarts the timer.
     */
    @Override protected void onStop() {
        super.onStop();
        CMW.DisconnectWifi();
        cancelTimer();
    }
    @Override protected void onRestart() {
        super.onRestart();
        // the 80 s limit that onStop cancelled starts again on return
        startTimer();
    }
    @Override protected void onDestroy() {
        super.onDestroy();
        CMW.DisconnectWifi();
        cancelTimer();
    }
}
