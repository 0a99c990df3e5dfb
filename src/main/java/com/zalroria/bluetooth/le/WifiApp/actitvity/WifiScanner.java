/*
 * Drives setup of a device that offers its own Wi-Fi network: it scans nearby networks, joins the
 * device network named in the launching intent, then asks whether the device should be attached to
 * a router. A scan started by scanWifiNetworks is answered once by wifi_receiver, which fills the
 * shared arraylist and then either connects through connectWithWpa or, if the phone is already on
 * the device network, goes straight to ShowAlert. checkResult closes the progress dialog and then
 * offers that choice or a retry. Choosing a router leads through EditDeviceNameDilog to
 * RouterActivity, while choosing none leads through DirectWifiNameDilog to Connect_SaveDirect. The
 * isOpenDialog flag and the single ProgressDialog held in dialog are shared state that keep the
 * alert and the progress dialog from being shown twice.
 */
package com.zalroria.bluetooth.le.WifiApp.actitvity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.Databases.YouShareDatabase;
import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.WifiApp.adapters.WifiScanAdapter;
import com.zalroria.bluetooth.le.WifiApp.model.WifiDetaillist;
import com.zalroria.bluetooth.le.WifiApp.model.device;
import com.thanosfisherman.wifiutils.WifiUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiScanner extends Activity {
    WifiManager wifi;
    /**
     * Counts down from the number of scan results and serves as the loop index in wifi_receiver,
     * so it is back at zero after each full pass.
     */
    int size = 0;
    /**
     * Holds the scanned networks and is cleared on each scan; the same list backs the adapter and
     * supplies the router choices in EditDeviceNameDilog, so it must be filled before that panel
     * opens.
     */
    ArrayList<device> arraylist = new ArrayList<device>();
    WifiScanAdapter adapter;
    List<ScanResult> results;
    ImageView imgRefresh, img_Back;
    Dialog dialogDeviceName;
    EditText ed_Password, ed_deviceName, ed_DeviceName;
    LinearLayout lin_ListRouter;
    ProgressDialog dialog;
    /**
     * True while the router question or the router panel is up; ShowAlert is skipped while it is
     * set, so the scan path and the connect path cannot both open it.
     */
    boolean isOpenDialog = false;
    /**
     * The device network's SSID, password and address come from the launching intent's extras;
     * getStringExtra yields null for a key that is absent.
     */
    String devSSID = "";
    String devPASS = "";
    String devIP = "";
    /**
     * SSID the phone was joined to when the latest scan results arrived, with quotes stripped, or
     * empty when Wi-Fi was not connected.
     */
    String ConctSSID = "";
    Spinner spinner;
    YouShareDatabase db;
    SharedPrefConstant Shf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_scanner);

        Shf = new SharedPrefConstant(WifiScanner.this);
        // Reset to false on every start and set to true only when the router handoff in
        // EditDeviceNameDilog completes.
        Shf.SaveSharedPrefBoolean("isConnection", false);
        if (getIntent() != null) {
            devSSID = getIntent().getStringExtra("ssid");
            devPASS = getIntent().getStringExtra("pass");
            devIP = getIntent().getStringExtra("devIP");
            System.out.println("getIntent()===>" + devSSID);
        }
        imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
        img_Back = (ImageView) findViewById(R.id.img_Back);
        lin_ListRouter = (LinearLayout) findViewById(R.id.lin_ListRouter);

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
                scanWifiNetworks();
            }
        });
        // Any touch event, not only a completed tap, hides the router panel and closes the screen;
        // returning false leaves the event unconsumed.
        img_Back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lin_ListRouter.setVisibility(View.GONE);
                finish();
                return false;
            }
        });
        // If Wi-Fi is off the code asks to turn it on and scans anyway; wifiStateReceiver starts
        // another scan once the enabled state is reported.
        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled() == false) {
            Toast.makeText(getApplicationContext(), "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();
            wifi.setWifiEnabled(true);
        }
        adapter = new WifiScanAdapter(arraylist, this);

        scanWifiNetworks();
    }

    private void scanWifiNetworks() {
        // Clearing first keeps a rescan from appending duplicates, and the receiver is registered
        // before the scan starts so the results broadcast is not missed.
        arraylist.clear();
        registerReceiver(wifi_receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifi.startScan();
    }


    /**
     * Answers the results broadcast for the scan started by scanWifiNetworks.
     */
    BroadcastReceiver wifi_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reading the connected SSID also refreshes devMac as a side effect of getConctSSID.
            ConctSSID = getConctSSID(WifiScanner.this);
            Log.d("WifScanner", "onReceive");
            results = wifi.getScanResults();
            size = results.size();
            // Unregistering at once makes each registration answer a single scan, so later results
            // broadcasts neither append entries nor start another connect until scanWifiNetworks
            // registers again.
            unregisterReceiver(this);
            try {

                // Walks the results from last to first, so the list holds them in reverse: with
                // three results it adds index 2, then 1, then 0, leaving size at zero. A refresh
                // of the adapter is posted after each entry.
                while (size > 0) {
                    size--;
                    device device = new device();
                    device.setName(results.get(size).SSID.toString());
                    device.setCapabilities(results.get(size).capabilities);

                    Log.d("WiFi", device.getName().toString());
                    arraylist.add(device);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            } catch (Exception e) {
                // A failure while copying entries ends the loop early, but control still reaches
                // the connection choice below.
                Log.w("WifScanner", "Exception: " + e);
            }
            // When the phone is not yet on the device network it joins it with the intent's
            // credentials; when it already is, for example connected to Node with devSSID NODE, it
            // skips connecting and goes to the router question.
            if (ConctSSID.equalsIgnoreCase(devSSID) == false) {
                connectWithWpa(devSSID, devPASS);
            } else {
                CloseDialog();
                if (isOpenDialog == false)
                    ShowAlert();
            }

        }
    };

    /**
     * Activity reference used by EditDeviceNameDilog when it reads the connected network.
     */
    Context context = this;

    /**
     * Returns the current Wi-Fi SSID with its double quotes removed, so a reported "Home" in
     * quotes becomes Home, or an empty string when Wi-Fi is not connected or reports no SSID. It
     * also stores the access point BSSID in devMac, which later goes into RouterActivity's extras
     * and into the saved record.
     */
    public String getConctSSID(Context context) {
        String ssidName = "";
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                System.out.println("connectionInfo======>" + connectionInfo);
                devMac = connectionInfo.getBSSID();
                ssidName = connectionInfo.getSSID().replaceAll("\"", "");
            }
        }
        return ssidName;
    }

    /**
     * Access point BSSID recorded by getConctSSID; stays empty if no connected network was seen.
     */
    String devMac = "";

    public void EditDeviceNameDilog() {
        // Shows the router panel inside the activity layout rather than as a separate dialog, and
        // keeps isOpenDialog set while it is up.
        isOpenDialog = true;
        lin_ListRouter.setVisibility(View.VISIBLE);
        // Called only to refresh devMac; the returned SSID is not used.
        getConctSSID(context);
        Button btn_Save = (Button) findViewById(R.id.txt_Save);
        ed_Password = (EditText) findViewById(R.id.ed_Password);
        ed_deviceName = (EditText) findViewById(R.id.ed_deviceName);


        spinner = (Spinner) findViewById(R.id.sp_ssid);
        // The device name field starts as the device network SSID, selected in full so typing
        // replaces it.
        ed_deviceName.setText("" + devSSID);
        ed_deviceName.setSelectAllOnFocus(true);
        ed_deviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_deviceName.selectAll();
            }
        });
        // Spinner Drop down elements, leaving out the device's own network
        ArrayList<String> categories = new ArrayList<String>();
        for (int i = 0; i < arraylist.size(); i++) {
            // The match ignores case, so every scanned entry equal to devSSID in any casing is
            // dropped, while duplicates of other names stay.
            if (arraylist.get(i).getName().toString().equalsIgnoreCase(devSSID) == false)
                categories.add(arraylist.get(i).getName().toString());
        }
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, categories);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);


        btn_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device name and the router password must be non-blank, and a router picked,
                // before anything is sent on.
                if (Validation()) {
                    isOpenDialog = false;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ed_Password.getWindowToken(), 0);
                    String rousselect = "";
                    // Validation has already rejected a null selection, so this call has an item
                    // to read.
                    rousselect += spinner.getSelectedItem().toString();
                    // RouterActivity receives both the chosen router's SSID and password and the
                    // device network's name, credentials, address and BSSID.
                    Intent intent = new Intent(WifiScanner.this, RouterActivity.class);
                    intent.putExtra("RouSSID", rousselect);
                    intent.putExtra("RouPASS", ed_Password.getText().toString().trim());
                    intent.putExtra("devNAME", ed_deviceName.getText().toString().trim());
                    intent.putExtra("devSSID", devSSID);
                    intent.putExtra("devPASS", devPASS);
                    intent.putExtra("devIP", devIP);
                    intent.putExtra("devMac", devMac);
                    startActivity(intent);
                    lin_ListRouter.setVisibility(View.GONE);
                    // Marks that the router handoff happened, then finishes this screen so going
                    // back does not return to it.
                    Shf.SaveSharedPrefBoolean("isConnection", true);
                    finish();
                }
            }
        });


    }

    /**
     * Joins the given network through WifiUtils with a 40000 ms timeout; the outcome arrives in
     * checkResult, and ShowAlertDoesNotConnect calls this again to retry.
     */
    private void connectWithWpa(String ssid, String pass) {
        WifiUtils.withContext(getApplicationContext())
                .connectWith(ssid, pass)
                .setTimeout(40000)
                .onConnectionResult(this::checkResult)
                .start();
    }

    /**
     * On success it waits 1000 ms before closing the progress dialog and asking about a router,
     * unless that question or the router panel is already open; on failure it closes the dialog
     * and offers a retry.
     */
    private void checkResult(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(WifiScanner.this, "Successfully Connected!", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CloseDialog();
                    if (isOpenDialog == false)
                        ShowAlert();
                }
            }, 1000);

        } else {
            CloseDialog();
            ShowAlertDoesNotConnect();
        }


    }

    /**
     * The device name is checked before the password, and both before the router, so only the
     * first missing field is reported.
     */
    public boolean Validation() {
        if (ed_deviceName.getText().toString().trim().equals("")) {
            Toast.makeText(WifiScanner.this, "Please Enter Device Name ", Toast.LENGTH_SHORT).show();
            return false;
        } else if (ed_Password.getText().toString().trim().equals("")) {
            Toast.makeText(WifiScanner.this, "Please Enter Password ", Toast.LENGTH_SHORT).show();
            return false;
        } else if (spinner.getSelectedItem() == null) {
            // the scan found no network besides the device's own
            Toast.makeText(WifiScanner.this, "Please Select Router ", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    public void ShowAlert() {
        // Sets isOpenDialog before showing so wifi_receiver and checkResult do not stack a second
        // copy, and each button clears it again. Yes opens the router panel, No opens the direct
        // naming dialog, and Cancel closes the screen; the dialog cannot be dismissed any other
        // way.
        isOpenDialog = true;
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setMessage("Do you have router or not ?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                isOpenDialog = false;
                EditDeviceNameDilog();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                isOpenDialog = false;
                DirectWifiNameDilog();
                dialog.dismiss();
            }
        });

        alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                isOpenDialog = false;
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }


    /**
     * Each enabled report starts a fresh scan and each disabled report asks to turn Wi-Fi back on;
     * all other states are ignored.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    scanWifiNetworks();
                    break;
                case WifiManager.WIFI_STATE_DISABLED:

                    Toast.makeText(getApplicationContext(), "wifi is disabled..making it enabled", Toast.LENGTH_LONG).show();
                    wifi.setWifiEnabled(true);
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // This broadcast is sticky, so registering delivers the current state at once and, with
        // Wi-Fi on, starts another scan on top of the one from onCreate.
        openDialog();
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the receiver registered in onResume, so the two calls must stay paired.
        unregisterReceiver(wifiStateReceiver);
    }

    public void openDialog() {
        // Creates and shows a non-cancelable progress dialog only when none is held, so a second
        // call while one exists does nothing.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("Configure your device.\nplease wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    /**
     * Dismisses and forgets the progress dialog only if it is showing, which lets a later
     * openDialog create a new one; a held dialog that is not showing stays assigned.
     */
    public void CloseDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void DirectWifiNameDilog() {
        // Builds a title-less dialog with a transparent background for naming the device when no
        // router is used.
        dialogDeviceName = new Dialog(this);
        dialogDeviceName.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDeviceName.setCancelable(false);
        dialogDeviceName.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogDeviceName.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDeviceName.setContentView(R.layout.dialog_edit_name);
        Button btn_Cancel = (Button) dialogDeviceName.findViewById(R.id.btn_Cancel);
        Button btn_Save = (Button) dialogDeviceName.findViewById(R.id.btn_Save);
        TextView txt_title = (TextView) dialogDeviceName.findViewById(R.id.txt_title);
        txt_title.setText("Please Rename The Device");
        // The name field uses the layout's ed_URL view and is pre-filled with the device SSID.
        ed_DeviceName = (EditText) dialogDeviceName.findViewById(R.id.ed_URL);
        ed_DeviceName.setHint("Please enter device name");
        ed_DeviceName.setText("" + devSSID);
        ed_DeviceName.setSelectAllOnFocus(true);

        ed_DeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_DeviceName.selectAll();
            }
        });

        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogDeviceName.dismiss();
                // Cancelling also closes the whole screen, not just the dialog.
                finish();
            }
        });
        btn_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-blank name moves on to storing the device.
                if (ed_DeviceName.getText().toString().trim().equals("")) {
                    Toast.makeText(WifiScanner.this, "Please Enter Device Name ", Toast.LENGTH_SHORT).show();
                } else {
                    Connect_SaveDirect();
                    dialogDeviceName.dismiss();
                }

            }
        });
        dialogDeviceName.show();
    }

    /**
     * Records the device as reached directly: all router fields are empty strings and is_router is
     * "0". The IP comes from the SETWIFIIP preference rather than devIP, and SETWIFIPORT is set to
     * 80.
     */
    public void Connect_SaveDirect() {
        db = YouShareDatabase.getInstance(this);
        WifiDetaillist wifideatils = new WifiDetaillist();

        // The name is stored as typed; the Save check trimmed it only for its test, so surrounding
        // spaces are kept.
        wifideatils.setWifi_name(ed_DeviceName.getText().toString());
        wifideatils.setWifi_ssid(devSSID);
        wifideatils.setWifi_pass(devPASS);
        wifideatils.setWifi_mac(devMac);
        wifideatils.setWifi_ip(Shf.getSharedPrefString("SETWIFIIP"));
        wifideatils.setRo_ssid("");
        wifideatils.setRo_pass("");
        wifideatils.setRo_ip("");
        wifideatils.setIs_router("0");
        wifideatils.setRo_mac("");
        Shf.SaveSharedPrefString("WIFINAME", wifideatils.getWifi_name());
        Shf.SaveSharedPrefString("WIFISSID", wifideatils.getWifi_ssid());
        Shf.SaveSharedPrefString("SETWIFIPORT", "80");

        // The database is closed on both the success and the failure path; a failed write is only
        // printed, and the app still moves on to MainFragmentActivityWifi.
        try {
            db.openDB();
            db.insertUpdateWifiDetailList(wifideatils);
            db.CloseDB();
        } catch (Exception e) {
            e.printStackTrace();
            db.CloseDB();
        }
        startActivity(new Intent(WifiScanner.this, MainFragmentActivityWifi.class));
        finish();
    }

    /**
     * Retry shows the progress dialog again before reconnecting with the same device credentials;
     * Cancel closes the screen.
     */
    public void ShowAlertDoesNotConnect() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setMessage("Do you want to try connecting again ?");
        alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                openDialog();
                dialog.dismiss();
                connectWithWpa(devSSID, devPASS);
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

}
