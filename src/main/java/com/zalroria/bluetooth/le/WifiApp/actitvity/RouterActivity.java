/*
 * Guides a device onto a home Wi-Fi router and records the pairing. onCreate shows a blocking
 * dialog, reads the router and device details from the launching intent and starts an 80-second
 * deadline. onResume links to the device through the shared CommonWifi instance and asks for its
 * IP with "+GET_IP#". displayData parses each reply. If the device reports a non-zero IP on the
 * expected router, the screen saves that IP and joins the phone to the router; otherwise it sends
 * the router credentials once per resume and keeps polling. A successful join stores the pairing
 * in the database and opens MainFragmentActivityWifi, while a failed join or the deadline ends the
 * screen.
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

public class RouterActivity extends Activity {

    /**
     * Created by openDialog and set back to null by CloseDialog only after a dismiss, so
     * openDialog never stacks a second dialog.
     */
    ProgressDialog progressDialog;
    YouShareDatabase db;
    /**
     * Router name and password that the device is told to join, read from the intent in onCreate.
     */
    public String RouSSID="";
    public String RouPASS="";
    /**
     * Device fields copied unchanged into the saved WifiDetaillist record.
     */
    public String devNAME="";
    public String devSSID="";
    public String devPASS="";
    public String devIP="";
    public String devMac="";


    TextView txt_Show;
    CommonWifi CMW;
    /**
     * Stays true until SubmitWifiDetail runs; the timer's onFinish reports failure and finishes
     * only while it is still true.
     */
    boolean isSucces=true;
    /**
     * Cleared by SubmitWifiDetail or by the timer, so a late successful join neither shows a toast
     * nor submits a second time.
     */
    boolean isOpenActivity=true;
    /**
     * Static, so every instance shares it. onResume sets it to 1, and the first reply that finds
     * the device off the router sets it to 0 before sending the credentials.
     */
    static int checked;
    SharedPrefConstant Shf;
    /**
     * Router BSSID, filled as a side effect of getConctSSID after a successful join.
     */
    String RoMAC="";
    CountDownTimer cTimer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_connectivity);
        Shf=new SharedPrefConstant(this);
        openDialog();
        txt_Show=(TextView)findViewById(R.id.txt_Show);
        if(getIntent()!=null)
        {
            RouSSID=getIntent().getStringExtra("RouSSID");
            RouPASS=getIntent().getStringExtra("RouPASS");
            devNAME=getIntent().getStringExtra("devNAME");
            devSSID=getIntent().getStringExtra("devSSID");
            devPASS=getIntent().getStringExtra("devPASS");
            devIP=getIntent().getStringExtra("devIP");
            devMac=getIntent().getStringExtra("devMac");

        }
        txt_Show.setText(RouSSID+","+RouPASS+","+devMac);
        // The deadline covers the whole exchange, from the first poll to the router join.
        startTimer();
    }

    /**
     * Handles one reply string from the device. Replies longer than six characters are parsed only
     * when they start with '*', and other long replies are ignored. Replies of six characters or
     * fewer schedule another poll.
     */
    public void displayData(final String dataReceived)
    {
        if(dataReceived!=null)
        {int lastIndext = 0;
            System.out.println("data.length()===>"+dataReceived.length());
            if(dataReceived.length()>6) {

                if (dataReceived.startsWith("*")) {
                    // payload sits between the last '*' (plus a 3-char prefix) and '#': "ip,ssid"
                    lastIndext = dataReceived.lastIndexOf("*");
                    lastIndext = lastIndext + 4;
                    String input = dataReceived.substring(lastIndext, dataReceived.lastIndexOf("#"));
                    System.out.println("===>" + input);
                    // Expects two fields; an address that comes without its router's name is
                    // waited on like no address.
                    String strArray[] = input.split(",");

                    if (!strArray[0].equals("0.0.0.0") && strArray.length > 1) {
                        txt_Show.setText(""+strArray[0]);
                        // The router name matches case-insensitively, so "home" and "Home" count
                        // as the same network.
                        if(strArray[1].equalsIgnoreCase(RouSSID))
                        {
                            Shf.SaveSharedPrefString("SETWIFIIP",strArray[0]);
                            // Setting isConnection to false stops the short-reply polling loop.
                            Shf.SaveSharedPrefBoolean("isConnection",false);
                            SetIP();

                        }
                        else
                        {
                            if(checked==1) {
                                checked=0;
                                // Sends the credentials as +SSID="name,pass"#. The link to the
                                // device is dropped at 4 s and reopened with a fresh IP request at
                                // 6 s, and that reconnect is skipped if the screen is finishing.
                                SendMessage("+SSID=\"" + RouSSID + "," + RouPASS + "\"#");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CMW.DisconnectWifi();
                                    }
                                }, 4000);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            CMW.ConnectWifi("+GET_IP#");
                                        }
                                    }
                                }, 6000);
                            }
                            else
                            {
                                // The credentials were already sent during this resume, so the
                                // screen only asks for the IP again.
                                SendMessage("+GET_IP#");

                            }

                        }

                    } else {

                        // This is the same credential-then-reconnect sequence, used when the
                        // address is missing or zero.
                        if(checked==1) {
                            checked=0;
                            SendMessage("+SSID=\"" + RouSSID + "," + RouPASS + "\"#");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CMW.DisconnectWifi();
                                }
                            }, 4000);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        CMW.ConnectWifi("+GET_IP#");
                                    }
                                }
                            }, 6000);
                        }
                        else
                        {
                            SendMessage("+GET_IP#");

                        }
                    }

                }
            }
            else
            {
                System.out.println("data===>"+dataReceived.length());
                // Short replies only retry while isConnection is still true and the screen is
                // open; once an IP is saved the flag is false and polling stops.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(Shf.getSharedPrefBoolean("isConnection") && !isFinishing())
                        {
                            CMW.ConnectWifi("+GET_IP#");
                        }
                    }
                }, 5000);


            }
        }
    }

    /**
     * Only "+GET_IP#" is recorded under LASTCOMMAND before sending; the credentials command goes
     * out without being recorded.
     */
    public void SendMessage(final String commandstring)
    {
        if(commandstring.equals("+GET_IP#"))
        {
            Shf.SaveSharedLastCommand("LASTCOMMAND","+GET_IP#");
        }
        CMW.SendData(commandstring);
    }


    /**
     * Frees the phone's Wi-Fi for the router by turning it on when it is off, or otherwise
     * dropping the current network. It then starts the join.
     */
    public void SetIP()
    {
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            Toast.makeText(getApplicationContext(),"wifi is disabled..making it enabled",Toast.LENGTH_LONG).show();
            wifiManager.setWifiEnabled(true);
        }
        else
        {
            wifiManager.disconnect();
        }

        connectWithWpa(RouSSID,RouPASS);
    }

    private void connectWithWpa(String ssid, String password) {


        // WifiUtils tries to join for up to 40 seconds and reports the outcome through
        // checkResult.
        WifiUtils.withContext(getApplicationContext())
                .connectWith(ssid, password)
                .setTimeout(40000)
                .onConnectionResult(this::checkResult)
                .start();
    }

    private void checkResult(boolean isSuccess) {

        // The device link is dropped whatever the outcome.
        CMW.DisconnectWifi();

        if (isSuccess) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // This call runs for its side effect of filling RoMAC before SubmitWifiDetail
                    // copies it.
                    getConctSSID(RouterActivity.this);
                    if(isOpenActivity) {
                        Toast.makeText(RouterActivity.this,"Successfully Connected!",Toast.LENGTH_SHORT).show();
                        SubmitWifiDetail();
                    }
                }
            }, 500);

        } else {
            Toast.makeText(this,"Does not connect,Please try again",Toast.LENGTH_SHORT).show();
            // A failed join leaves through onBackPressed, so the deadline timer is cancelled as
            // well.
            onBackPressed();

        }
    }

    public void SubmitWifiDetail()
    {
        // Both flags are cleared first, so the timer's onFinish, if it still fires, neither
        // reports failure nor finishes.
        isSucces=false;
        isOpenActivity=false;
        System.out.println("devMac===>"+devMac);
        db = YouShareDatabase.getInstance(this);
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
        // The router IP is the one displayData saved under SETWIFIIP.
        wlist.setRo_ip(Shf.getSharedPrefString("SETWIFIIP"));
        wlist.setIs_router("1");
        Shf.SaveSharedPrefString("WIFINAME",wlist.getWifi_name());
        Shf.SaveSharedPrefString("WIFISSID",wlist.getWifi_ssid());
        Shf.SaveSharedPrefString("SETWIFIPORT", "80");
        // A database failure is only logged and the database closed; the dialog still closes and
        // the next screen still opens.
        try {

            db.openDB();
            db.insertUpdateWifiDetailList(wlist);
            db.CloseDB();
        } catch (Exception e) {
            e.printStackTrace();
            db.CloseDB();

        }
        CloseDialog();

        startActivity(new Intent(RouterActivity.this, MainFragmentActivityWifi.class));
        // Finishing removes this screen, so Back from the next screen does not return here.
        finish();

    }


    /**
     * Returns the connected SSID without quotes, or "" when Wi-Fi is not connected or reports no
     * SSID. It also sets RoMAC to the BSSID.
     */
    public String getConctSSID(Context context) {
        String ssid = "";
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                RoMAC=wifiInfo.getBSSID();
               // Android reports SSIDs wrapped in double quotes, so stripping them leaves the bare
               // name.
               ssid = wifiInfo.getSSID().replaceAll("\"","");



            }
        }
        return ssid;
    }


    void startTimer() {
        // A one-shot countdown of 80,000 ms whose 1,000 ms ticks do nothing. onRestart builds a
        // fresh timer, so the full 80 s starts again after returning to the screen.
        cTimer = new CountDownTimer(80000, 1000) {
            public void onFinish() {
                CloseDialog();
                CMW.DisconnectWifi();
                if(isSucces) {
                    isOpenActivity=false;
                    Toast.makeText(RouterActivity.this, "Does Not Connect Successfully ,Try Again", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            public void onTick(long millisUntilFinished) {
            }
        };
        cTimer.start();
    }

    void cancelTimer() {
        if(cTimer!=null)
            cTimer.cancel();
    }


    public void openDialog()
    {
        try {
            // The dialog cannot be cancelled by the user; only CloseDialog or onBackPressed
            // removes it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Configuring connection through wifi router.\nplease wait...");
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void CloseDialog()
    {try {

        if (progressDialog != null) {

            // If the dialog is not showing, the reference is kept, so a later openDialog does
            // nothing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    }

    }

    @Override
    protected void onResume() {
        super.onResume();
        CMW = SingletonWifi.getInstance();
        // The shared instance is given this activity before connecting, on every resume including
        // the first.
        CMW.SetConstant(this);
        CMW.ConnectWifi("+GET_IP#");
        // Resetting the flag lets the credential send happen again after each resume.
        checked=1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onFinish from acting on a destroyed screen.
        cancelTimer();
        CMW.DisconnectWifi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The device link and timer are both dropped when the screen stops, so returning to it
        // restarts the link via onResume and the timer via onRestart.
        CMW.DisconnectWifi();
        cancelTimer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startTimer();
    }

    @Override
    public void onBackPressed() {
        cancelTimer();
        CMW.DisconnectWifi();
        CloseDialog();
        finish();
    }
}
