/*
 * Lists BLE devices and opens a link to the one tapped. Each onResume rebuilds the list from the
 * saved devices, then either asks for Bluetooth to be switched on or scans for ten seconds. A tap
 * stores the device in preferences and the database and asks the shared CommonFunction to connect.
 * Because onResume made this screen CommonFunction's context, the outcome comes back on the main
 * thread as LinkReady or LinkFailed.
 */
package com.zalroria.bluetooth.le;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.Databases.DatabaseQueries;
import com.zalroria.bluetooth.le.Databases.YouShareDatabase;
import com.zalroria.bluetooth.le.activites.ActivityBleDrawer;
import com.zalroria.bluetooth.le.activites.MainFragmentActivity;
import com.zalroria.bluetooth.le.model.ScanList;

import java.util.ArrayList;

/**
 * Scans for BLE boards and lists them after the devices saved before; a tap connects to the board
 * and opens the BLE main screen once the link is up.
 */
public class DeviceScanActivity extends Activity {
    private static final int REQUEST_ENABLE_BT = 1;
    // Scanning stops after 10 seconds.
    private static final long SCAN_PERIOD = 10000;

    BluetoothAdapter mBluetoothAdapter;
    /**
     * Devices in row order; the click listener indexes this list with the tapped row's position,
     * which works because addDevice grows it and mRows together.
     */
    ArrayList<ScanList> mDevices = new ArrayList<>();
    /**
     * Row texts the adapter shows; the adapter holds this list, so rows are changed here and then
     * announced with notifyDataSetChanged.
     */
    ArrayList<String> mRows = new ArrayList<>();
    ArrayAdapter<String> mAdapter;
    Handler mHandler = new Handler();
    DatabaseQueries Dq;
    YouShareDatabase db;
    SharedPrefConstant Shf;
    /**
     * Taken in onResume, together with SetConstant(this), so link events reach this screen again
     * each time it returns to the front.
     */
    CommonFunction CMF;
    ProgressDialog progressDialog;
    ImageView img_Back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);
        Dq = new DatabaseQueries(this);
        db = YouShareDatabase.getInstance(this);
        Shf = new SharedPrefConstant(this);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        img_Back = (ImageView) findViewById(R.id.img_Back);
        img_Back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startActivity(new Intent(DeviceScanActivity.this, ActivityBleDrawer.class));
                finish();
                return false;
            }
        });

        ListView listView = (ListView) findViewById(R.id.list_devices);
        mAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.list_item_text_view, mRows);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConnectDevice(mDevices.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CMF = Singleton.getInstance();
        CMF.SetConstant(this);
        // The saved devices come first, under the names they were saved with.
        mDevices.clear();
        mRows.clear();
        for (ScanList item : Dq.getAllScanDeviceList()) {
            addDevice(item);
        }
        // With Bluetooth off the user is asked; the answer arrives before the next onResume,
        // which, once Bluetooth is on, rebuilds the list and scans.
        if (!mBluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            scanLeDevice(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also removes the pending stopScan, so no stop runs after the screen has left the front.
        scanLeDevice(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Bluetooth left off: the scan screen has nothing to show.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private final Runnable stopScan = new Runnable() {
        @Override
        public void run() {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    };

    private void scanLeDevice(boolean enable) {
        // Removing any pending stop first gives a restarted scan its full period: a scan started
        // at 0 s and restarted at 4 s stops at 14 s, not 10 s.
        mHandler.removeCallbacks(stopScan);
        if (enable) {
            mHandler.postDelayed(stopScan, SCAN_PERIOD);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // addDevice changes the adapter's list, which has to happen on the UI thread, so the
            // callback's work is moved there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String name = device.getName() == null ? device.getAddress() : device.getName();
                    addDevice(new ScanList(name, device.getAddress(), "parid", false));
                }
            });
        }
    };

    /**
     * Adds a device once per address, so a saved device keeps the name it was saved with.
     */
    private void addDevice(ScanList item) {
        // A scan reports the same device many times; every sighting after the first, and any whose
        // address was saved, returns here unchanged.
        for (ScanList d : mDevices) {
            if (d.getAddress().equals(item.getAddress())) {
                return;
            }
        }
        mDevices.add(item);
        // Row text is the name, a line break, then the address.
        mRows.add(item.getName() + "\n" + item.getAddress());
        mAdapter.notifyDataSetChanged();
    }

    public void ConnectDevice(ScanList item) {
        scanLeDevice(false);
        // MACADDRESS later picks the main screen's title; both values describe the device chosen
        // last.
        Shf.SaveSharedPrefString("MACADDRESS", item.getAddress());
        Shf.SaveSharedPrefString("DEVICENAME", item.getName());
        db.openDB();
        // Inserted or updated in tbl_scanlist, so it is listed first on the next visit.
        db.insertUpdateScanListData(item);
        db.CloseDB();
        // The schedule page sends the board the clock once for this connection.
        Shf.SaveSharedPrefBoolean("SETBLEDATE", true);
        // The dialog cannot be cancelled; only LinkReady or LinkFailed closes it. If one is
        // already open, its message is kept.
        openDialog("Connecting to " + item.getName() + ".\nplease wait...");
        // connect closes any earlier link first; the result arrives later through CommonFunction's
        // handler.
        CMF.connect(item.getAddress());
    }

    /**
     * Runs once the HM-10 characteristic is ready; this screen is not finished, so Back returns to
     * it.
     */
    public void LinkReady() {
        CloseDialog();
        startActivity(new Intent(this, MainFragmentActivity.class));
    }

    /**
     * Runs when the HM-10 service is missing or the link drops while this screen is the context;
     * the list stays for another tap.
     */
    public void LinkFailed() {
        CloseDialog();
        Toast.makeText(this, "Does not connect,Please connect again!", Toast.LENGTH_SHORT).show();
    }

    public void openDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void CloseDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Reset even when not showing, so the next openDialog builds a fresh dialog.
        progressDialog = null;
    }
}
