/*
 * Lists the saved Wi-Fi devices from the database and connects the phone to the one the user
 * picks. A picked entry is reached on its own network, or through a router. The router is probed
 * with a command, and a slow or unexpected reply falls back to the device's own network. A QR scan
 * adds devices, and a long press deletes an entry or resets it to a direct entry. A slider, two
 * master images or the voice phrases "all on" / "all off" send one switch command to every router
 * entry in turn. The static whichType, getResponse, the timer and the shared preference keys
 * SETWIFIIP, LASTCOMMAND and isConnection tie these paths together.
 */
package com.zalroria.bluetooth.le.WifiApp.actitvity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.speech.RecognizerIntent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.blikoon.qrcodescanner.QrCodeActivity;
import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.Databases.DatabaseQueries;
import com.zalroria.bluetooth.le.Databases.YouShareDatabase;
import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.WifiApp.adapters.WifiSaveAdapter;
import com.zalroria.bluetooth.le.WifiApp.model.WifiDetaillist;
import com.zalroria.bluetooth.le.WifiApp.utill.CommonWifi;
import com.zalroria.bluetooth.le.WifiApp.utill.SingletonWifi;
import com.zalroria.bluetooth.le.activites.ActivityBleDrawer;
import com.thanosfisherman.wifiutils.WifiUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ActivtiySaveWifiList extends AppCompatActivity {
    ImageView img_plus,img_MasterON,img_MasterOff,img_Back;
    RecyclerView wifilist;
    ArrayList<WifiDetaillist> WifiListData,masterList;
    DatabaseQueries Dq;
    YouShareDatabase db;
    /**
     * The QR request code (101) and the speech request code (100) are kept apart so
     * onActivityResult can tell which launched screen is returning.
     */
    private static final int REQUEST_CODE_QR_SCAN = 101;
    WifiSaveAdapter wifiSaveAdapter;
    WifiManager wifi;
    CommonWifi CMW;
    String res="60:01:94:3a:7d:fb_UZNAKA,123456789,192.168.4.1";
    SharedPrefConstant Shf;
    /**
     * Set true by displayData when the router answers the probe. Read by the timer's onFinish to
     * decide whether to fall back. Reset to false in onResume.
     */
    boolean getResponse=false;
    /**
     * Filled by getItemClick. They are read later by the fallback connect, which uses
     * devSSID/devPASS, and by CallActivitySaved, which forwards all of them.
     */
    String ConctSSID="",devSSID="",devPASS="",devMac="",RouSSID="",RouPASS="",devName="",devIP="";
    /**
     * Connection mode. 0 means the device's own network, 1 means probing through the router, and 2
     * means falling back to the device network after the router path failed. Being static, it is
     * shared by every instance, so onResume resets it to 0.
     */
    static int whichType=0;
    /**
     * Holds the 7 s fallback timer from startTimer so that cancelTimer, onPause and
     * CallMainFragMent can stop it.
     */
    CountDownTimer cTimer = null;
    private final int REQ_CODE_SPEECH_INPUT = 100;
    ProgressDialog progressDialog;
    SeekBar seekBar1;
    TextView txtON, txtOFF;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_wifi_list);

        // permitAll lifts every StrictMode thread check, so work done on the main thread is not
        // flagged or blocked.
        if (Build.VERSION.SDK_INT > 9)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        txtOFF = (TextView)findViewById(R.id.txtOFF);
        txtON = (TextView)findViewById(R.id.txtON);
        img_plus = (ImageView) findViewById(R.id.img_plus);
        img_MasterOff = (ImageView) findViewById(R.id.img_MasterOff);
        img_MasterON = (ImageView) findViewById(R.id.img_MasterON);
        img_Back = (ImageView) findViewById(R.id.img_Back);
        seekBar1 = (SeekBar)findViewById(R.id.seekBar1);

        // Opens the drawer screen and finishes this one, so pressing back there does not return
        // here.
        img_Back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startActivity( new Intent(ActivtiySaveWifiList.this,ActivityBleDrawer.class));
                ActivtiySaveWifiList.this.finish();
                return false;
            }
        });

        img_plus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Intent intent = new Intent(ActivtiySaveWifiList.this, QrCodeActivity.class);
                startActivityForResult(intent, REQUEST_CODE_QR_SCAN);
                return false;
            }
        });

        Dq=new DatabaseQueries(this);
        db=YouShareDatabase.getInstance(ActivtiySaveWifiList.this);

        // With no saved entries, the QR scanner opens at once so the first device can be added.
        CheckForQR=new ArrayList<>();
        CheckForQR=Dq.getWifiLists();
        System.out.println("CheckForQR====>"+CheckForQR.size());
        if(CheckForQR.size()==0){
            Intent intent = new Intent(ActivtiySaveWifiList.this, QrCodeActivity.class);
            startActivityForResult(intent, REQUEST_CODE_QR_SCAN);
        }

        // Asks the system to turn Wi-Fi on before any entry is tapped, since every connect path
        // needs it.
        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            Toast.makeText(getApplicationContext(), "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();
            wifi.setWifiEnabled(true);
        }

        img_MasterOff.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CallOFF_Method();
                return false;
            }
        });

        img_MasterON.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CallON_Method();
                return false;
            }
        });

        // Speech input starts only when CMW.isOnline() returns true; otherwise a toast asks the
        // user to check the connection.
        ImageButton btnSpeak = (ImageButton) findViewById(R.id.btnSpeak);
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean checkInternet = CMW.isOnline();
                if(checkInternet){
                    promptSpeechInput();
                }else{
                    Toast.makeText(ActivtiySaveWifiList.this, "Please Check Internet Connection...", Toast.LENGTH_SHORT).show();
                }

            }
        });

        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = seekBar.getProgress();
                // Releasing the slider below 50 switches off. Anything else switches on.
                if(value<50){
                    CallOFF_Method();
                }else{
                    CallON_Method();
                }
            }
        });

    }

    /**
     * Reloads the entries from the database and binds a fresh adapter in a one-column grid. It is
     * called from onResume and after a delete or reset. It also sets WifiListData, which
     * CallON_Method and CallOFF_Method scan for router entries.
     */
    public void SetRecylerListData(){
        WifiListData=new ArrayList<>();
        WifiListData=Dq.getWifiLists();
        wifilist=(RecyclerView)findViewById(R.id.wifilist);
        wifilist.setVisibility(View.VISIBLE);
        GridLayoutManager manager = new GridLayoutManager(ActivtiySaveWifiList.this,1);
        wifilist.setLayoutManager(manager);
        wifilist.setHasFixedSize(true);
        wifiSaveAdapter = new WifiSaveAdapter(WifiListData, ActivtiySaveWifiList.this);
        wifilist.setAdapter(wifiSaveAdapter);
    }

    ArrayList<WifiDetaillist> CheckForQR;
    /**
     * Each request code is checked separately. Speech "ALL ON" returns early, and any other speech
     * result falls through, but it cannot match the QR code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==REQ_CODE_SPEECH_INPUT) {
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                System.out.println("====>"+result.get(0));
                // Only the recogniser's first result is used, upper-cased. For example, "all on
                // please" becomes "ALL ON PLEASE" and switches everything on. "ALL OF" also
                // matches, so "all of" switches off, and any phrase starting "ALL OFF" is caught
                // by that prefix too.
                if (result.get(0).toUpperCase().startsWith("ALL ON")) {
                    CallON_Method();
                    return;
                } else if (result.get(0).toUpperCase().startsWith("ALL OFF") || result.get(0).toUpperCase().startsWith("ALL OF")) {
                    CallOFF_Method();
                }else{
                    System.out.println("====>No match");
                }
            }
        }

        if (requestCode == REQUEST_CODE_QR_SCAN) {
            // Stops on a cancelled scan or when no data came back, so the trimmed result below is
            // only read after a real scan.
            if(data==null || resultCode==RESULT_CANCELED)
                return;
            //Getting the passed result
            String result = data.getStringExtra("com.blikoon.qrcodescanner.got_qr_scan_relult");
            System.out.println("result=====>"+result);
            // A blank scan shows a toast. A comma-split result needs at least three fields: ssid,
            // password and device IP. Fields past the third are ignored, and with fewer than three
            // nothing happens.
            if(!result.trim().equals("")) {
                String values[]=result.trim().split(",");
                if(values.length>2){
                    Intent intent =new Intent(ActivtiySaveWifiList.this,com.zalroria.bluetooth.le.WifiApp.actitvity.WifiScanner.class);
                    intent.putExtra("ssid", values[0]);
                    intent.putExtra("pass", values[1]);
                    intent.putExtra("devIP", values[2]);
                    // Stores the scanned device IP under SETWIFIIP before the WifiScanner screen
                    // opens.
                    Shf.SaveSharedPrefString("SETWIFIIP",values[2]);
                    startActivity(intent);

                }
            }else{
                Toast.makeText(this, "QR Code could not be scanned", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the progress dialog, then takes one of two paths depending on is_router. On "0" it
     * joins the device network and opens the main screen. Otherwise it joins the router network,
     * sends the probe command and starts the 7 s fallback timer. When the phone is already on the
     * target SSID, the connect step is skipped and the next step runs after 500 ms.
     */
    public void getItemClick(WifiDetaillist wifiDetaillist){
        openDialog("Connecting to "+wifiDetaillist.getWifi_name()+".\nplease wait...");
        if (!wifi.isWifiEnabled()) {
            Toast.makeText(getApplicationContext(), "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();
            wifi.setWifiEnabled(true);
        }

        ConctSSID=getConctSSID(this);
        devSSID=wifiDetaillist.getWifi_ssid();
        devPASS=wifiDetaillist.getWifi_pass();
        // Direct path: SETWIFIIP holds the device's own IP, and the port is fixed at "80".
        if(wifiDetaillist.getIs_router().equals("0")){
            whichType=0;
            Shf.SaveSharedPrefString("WIFINAME", wifiDetaillist.getWifi_name());
            Shf.SaveSharedPrefString("WIFISSID", wifiDetaillist.getWifi_ssid());
            Shf.SaveSharedPrefString("SETWIFIIP", wifiDetaillist.getWifi_ip());
            Shf.SaveSharedPrefString("SETWIFIPORT", "80");
            // The comparison ignores case and uses the quote-free SSID from getConctSSID. For
            // example, a stored "Cam1" matches a current "cam1", so no reconnect is made.
            if(!ConctSSID.equalsIgnoreCase(devSSID)) {
                connectWithWpa(devSSID,devPASS);
            }else{
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CloseDialog();
                        CallMainFragMent();
                    }
                },500);
            }
        }else{
            // Router path. The device fields are kept for a later fallback, while SETWIFIIP holds
            // the router IP so the probe goes to the router.
            devMac=wifiDetaillist.getRo_mac();
            RouSSID=wifiDetaillist.getRo_ssid();
            RouPASS=wifiDetaillist.getRo_pass();
            devName=wifiDetaillist.getWifi_name();
            devIP=wifiDetaillist.getWifi_ip();
            Shf.SaveSharedPrefString("WIFINAME", wifiDetaillist.getWifi_name());
            Shf.SaveSharedPrefString("WIFISSID", wifiDetaillist.getWifi_ssid());
            Shf.SaveSharedPrefString("SETWIFIIP", wifiDetaillist.getRo_ip());
            System.out.println(wifiDetaillist.getWifi_mac()+"<=====" +wifiDetaillist.getRo_mac());
            whichType=1;
            if(!ConctSSID.equalsIgnoreCase(RouSSID)) {
                connectWithWpa(RouSSID,RouPASS);
            }else{
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        testCurrentRouter("+SB:4005,0#");
                        startTimer();
                    }
                },500);
            }
            System.out.println(wifiDetaillist.getRo_ip() +"===>Router Available==>"+wifiDetaillist.getRo_mac());
        }
    }

    /**
     * Shows three choices. YES deletes the entry and its switch rows. Reset sets is_router back to
     * '0' so the entry connects directly. NO only closes the dialog. Both YES and Reset reload the
     * list.
     */
    public void getItemClickLongClick(WifiDetaillist wifiDetaillist){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(ActivtiySaveWifiList.this, R.style.MyAlertDialogThemes));
        alertDialogBuilder.setTitle("Alert!!");
        alertDialogBuilder
                .setCancelable(false)
                .setMessage("Are you sure to delete "+wifiDetaillist.getWifi_name()+ " device or press reset to connect directly to UZNAKA device ?")
                .setPositiveButton("YES",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        db.openDB();
                        // Each single quote is doubled so a name like Bob's stays inside the SQL
                        // literal as 'Bob''s'. Rows in tbl_switch are matched on device_address
                        // against the same SSID.
                        String query="DELETE FROM wifi_detail where wifi_ssid = '"+wifiDetaillist.getWifi_ssid().replace("'", "''")+"'";
                        String query1="DELETE FROM tbl_switch where device_address = '"+wifiDetaillist.getWifi_ssid().replace("'", "''")+"'";
                        System.out.println("===>"+query);
                        DBQueryExcutes(query);
                        DBQueryExcutes(query1);
                        db.CloseDB();
                        dialog.dismiss();
                        SetRecylerListData();
                    }
                });

        alertDialogBuilder.setNeutralButton("Reset", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                db.openDB();
                // Opens the database before the update and closes it after, the same order YES
                // uses.
                String query="UPDATE wifi_detail SET is_router = '0' WHERE wifi_ssid = '"+wifiDetaillist.getWifi_ssid().replace("'", "''")+"'";
                Cursor cursor = db.executeAnyQuery(query);
                cursor.moveToFirst();
                cursor.close();
                db.CloseDB();
                dialog.dismiss();
                SetRecylerListData();
            }
        });

        alertDialogBuilder.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }
    /**
     * Runs a statement and closes its cursor. The caller must open the database first and close it
     * afterwards, as both dialog buttons do.
     */
    private void DBQueryExcutes(String passquery) {
        Cursor cursor = db.executeAnyQuery(passquery);
        cursor.moveToFirst();
        cursor.close();
    }

    /**
     * Returns the current Wi-Fi SSID, or "" when Wi-Fi is not connected or no SSID is reported.
     */
    public static String getConctSSID(Context context) {
        String Conctssid="";
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                System.out.println("====>"+wifiInfo);
                System.out.println("====>"+wifiInfo.getMacAddress());
                // The SSID arrives quoted, so the quotes are stripped. For example, "\"Home\""
                // becomes Home, which can then be compared with stored SSIDs.
                Conctssid=wifiInfo.getSSID().replaceAll("\"","");
            }
        }
        return Conctssid;
    }

    /**
     * Hands the join to WifiUtils with a 40000 ms (40 s) limit. Success or failure is then routed
     * to checkResult.
     */
    private void connectWithWpa(String SSID, String Pass) {
        WifiUtils.withContext(getApplicationContext()).connectWith(SSID, Pass)
                .setTimeout(40000)
                .onConnectionResult(this::checkResult)
                .start();
    }

    /**
     * What happens after a join depends on whichType. For 0, it opens the main screen after 500
     * ms. For 1, it probes the router after 1000 ms and starts the fallback timer. For 2, it goes
     * to the saved-router screen. Any failure closes the dialog and shows a toast.
     */
    private void checkResult(boolean isSuccess)
    {
        if (isSuccess)
        {
            if(whichType==0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ActivtiySaveWifiList.this, "Successfully Connected!", Toast.LENGTH_SHORT).show();
                        CloseDialog();
                        CallMainFragMent();
                    }
                }, 500);

            }else if (whichType==1){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        testCurrentRouter("+SB:4005,0#");
                        startTimer();
                    }
                }, 1000);
            }else{
                CloseDialog();
                CallActivitySaved();
            }
        }else{
            CloseDialog();
            Toast.makeText(this, "Does not connect,Please connect again!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Closes the router probe's link, so its resends can't reach the device from this screen.
     * Puts the device's own IP back into SETWIFIIP, replacing the router IP stored earlier,
     * because the next screen talks to the device directly.
     */
    private void CallActivitySaved(){
        cancelTimer();
        CMW.DisconnectWifi();
        Shf.SaveSharedPrefString("SETWIFIIP", devIP);
        Intent intent=new Intent(ActivtiySaveWifiList.this, ActivitySavedRouter.class);
        intent.putExtra("RouSSID",RouSSID);
        intent.putExtra("RouPASS",RouPASS);
        intent.putExtra("devNAME",devName);
        intent.putExtra("devSSID",devSSID);
        intent.putExtra("devPASS",devPASS);
        intent.putExtra("devIP",devIP);
        intent.putExtra("devMac",devMac);
        // isConnection is set true only here; CallMainFragMent and onResume both set it false.
        Shf.SaveSharedPrefBoolean("isConnection", true);
        startActivity(intent);
    }

    /**
     * Stops the fallback timer first, so it cannot start a second connect after the main screen
     * has opened.
     */
    private void CallMainFragMent(){
        cancelTimer();
        Shf.SaveSharedPrefBoolean("isConnection", false);
        startActivity( new Intent(ActivtiySaveWifiList.this,MainFragmentActivityWifi.class));
    }

    /**
     * Fetches the shared instance, binds it to this activity and records the command as
     * LASTCOMMAND. Only then does it pass the command to CMW.ConnectWifi.
     */
    private void testCurrentRouter(String data){
        CMW= SingletonWifi.getInstance();
        CMW.SetConstant(this);
        Shf.SaveSharedLastCommand("LASTCOMMAND", data);
        CMW.ConnectWifi(data);
    }

    /**
     * Reads a reply only while whichType is nonzero. The reply must be longer than 6 characters; a
     * shorter one is ignored and the timer keeps running. If the first field is 4005, the probe
     * succeeded and the main screen opens. Any other value stops the timer and falls back to the
     * device network with whichType 2.
     */
    public void displayData(String data)
    {
        if(data==null){
            return;
        }
        if(whichType==0){
            return;
        }
        System.out.println("data.length()===>"+data.length());
        if(data.length()>6){
            // Takes the text between the last "$" and the last "#". For example, "xx$4005,1#"
            // gives indices 2 and 9, so substring(3, 9) is "4005,1". Its first field is "4005".
            // With no "$", the slice starts at index 0.
            String status = data.substring(data.lastIndexOf("$")+1, data.lastIndexOf("#"));
            System.out.println("===>"+status);
            String[] split1 = status.split(",");
            if (split1[0].equals("4005")) {
                getResponse=true;
                CMW.DisconnectWifi();
                CloseDialog();
                CallMainFragMent();
            } else {
                cancelTimer();
                whichType=2;
                connectWithWpa(devSSID,devPASS);
            }
        }
    }

    /**
     * Returns the text from two characters past the first sub2 up to the first sub1. For example,
     * input "K: val|" with sub2 ":" at 1 and sub1 "|" at 6 gives "val". substring throws when sub1
     * is absent or comes before that start.
     */
    public static String getSubString(String input, String sub1, String sub2) {

        int sub1Index = input.indexOf(sub1);

        int sub2Index = input.indexOf(sub2);
        Log.d("message", input.substring(sub2Index +2, sub1Index));
        return input.substring(sub2Index +2, sub1Index);
    }

    /**
     * Returns true only when a network whose type name is "MOBILE" is connected; Wi-Fi networks
     * are not counted.
     */
    public boolean isConnectingToInternet() {
        NetworkInfo[] allNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        boolean connected = false;
        for (NetworkInfo info : allNetworkInfo) {
            if (info.getTypeName().equalsIgnoreCase("MOBILE") && info.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

    /**
     * Builds Shf and binds CMW here, and click handlers rely on both. It also clears isConnection,
     * getResponse and whichType, then reloads the list so WifiListData is current whenever the
     * screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Shf=new SharedPrefConstant(this);
        Shf.SaveSharedPrefBoolean("isConnection", false);
        CMW=SingletonWifi.getInstance();
        CMW.SetConstant(this);
        getResponse=false;
        whichType=0;
        SetRecylerListData();
    }

    /**
     * Stopping the timer here keeps a pending fallback from reconnecting after the screen has
     * gone.
     */
    @Override
    protected void onPause() {
        super.onPause();
        cancelTimer();
    }

    /**
     * A dialog is created only when none is held, so a second call while one exists keeps the
     * first message.
     */
    public void openDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    /**
     * The reference is cleared only after a showing dialog is dismissed, which lets openDialog
     * create a new one next time.
     */
    public void CloseDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog=null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Without a router reply in time, falls back to the device's own network.
    void startTimer() {
        // Fires once, 7000 ms after starting; the 1000 ms ticks do nothing. If getResponse is
        // still false at that point, it falls back to the device network with whichType 2.
        cTimer = new CountDownTimer(7000, 1000) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
               if(!getResponse) {
                   whichType=2;
                   connectWithWpa(devSSID,devPASS);
               }else{
                   System.out.println("===>False");
               }
            }
        };
        cTimer.start();
    }

    /**
     * The null check covers a call made before any timer was started.
     */
    void cancelTimer() {
        if(cTimer!=null)
            cTimer.cancel();
    }

    /**
     * Moves the slider to 85 and highlights ON. It then gathers the entries whose is_router is
     * "1". For example, 4 entries with 2 router entries send 2 commands. With no entries or no
     * router entries, the slider returns to 50 and the highlight clears at once.
     */
    public void CallON_Method(){
        seekBar1.setProgress(85);
        txtON.setTextColor(Color.parseColor("#000000"));
        openDialog("Please Wait......");
        if(WifiListData.size()>0) {
            masterList=new ArrayList<>();
            for (int i=0;i<WifiListData.size();i++){
                if(WifiListData.get(i).getIs_router().equals("1")){
                    masterList.add(WifiListData.get(i));
                }
            }
            if(masterList.size()>0){
                // The 100 ms delay lets the slider and dialog update before the sends are
                // scheduled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MasterSwichMethod(true);
                    }
                },100);
            }else{
                seekBar1.setProgress(50);
                txtON.setTextColor(Color.parseColor("#FFFFFF"));
                CloseDialog();
            }
        }else{
            seekBar1.setProgress(50);
            txtON.setTextColor(Color.parseColor("#FFFFFF"));
            CloseDialog();
        }
    }


    /**
     * Same flow as CallON_Method, with the slider at 15 and the OFF label highlighted. It sends
     * the off command through MasterSwichMethod(false).
     */
    public void CallOFF_Method(){
        seekBar1.setProgress(15);
        txtOFF.setTextColor(Color.parseColor("#000000"));
        openDialog("Please Wait......");
        if(WifiListData.size()>0) {

            System.out.println("CheckForQR===>"+WifiListData.size());
            masterList=new ArrayList<>();
            for (int i=0;i<WifiListData.size();i++){
                if(WifiListData.get(i).getIs_router().equals("1")){
                    masterList.add(WifiListData.get(i));
                }
            }
            if(masterList.size()>0){

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MasterSwichMethod(false);
                    }
                },100);

            }else{
                CloseDialog();
                seekBar1.setProgress(50);
                txtOFF.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }else{
            CloseDialog();
            seekBar1.setProgress(50);
            txtOFF.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    public void MasterSwichMethod(final boolean isON){
        // SETWIFIIP is overwritten per entry so each command goes to that entry's router IP. Each
        // send is posted 4000 ms after the one before, so n routers take about 4n seconds while
        // the screen stays free. For example, 3 routers take about 12 s.
        Handler handler = new Handler();
        for (int i=0;i<masterList.size();i++){
            final WifiDetaillist router = masterList.get(i);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println("masterList===>"+router.getRo_ip());
                    Shf.SaveSharedPrefString("SETWIFIIP", router.getRo_ip());
                    if(isON) {
                        Shf.SaveSharedLastCommand("LASTCOMMAND", "+SB:4009,1#");
                        CMW.DisconnectWifi();
                        testCurrentRouter("+SB:4009,1#");
                    }else{
                        Shf.SaveSharedLastCommand("LASTCOMMAND", "+SB:4009,0#");
                        CMW.DisconnectWifi();
                        testCurrentRouter("+SB:4009,0#");
                    }
                }
            }, i * 4000);
        }
        // Runs after the last send slot. For example, with 2 routers the sends fire at 0 and 4000
        // ms and this reset fires at 8000 ms, returning the slider to 50 and clearing both labels.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekBar1.setProgress(50);
                txtOFF.setTextColor(Color.parseColor("#FFFFFF"));
                txtON.setTextColor(Color.parseColor("#FFFFFF"));
                CloseDialog();
            }
        }, masterList.size() * 4000);
    }

    void TestData(){

    }

    /**
     * Starts free-form recognition in the device's default language. The result comes back to
     * onActivityResult under REQ_CODE_SPEECH_INPUT. When no app handles the request, a toast says
     * speech input is not supported.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

}
