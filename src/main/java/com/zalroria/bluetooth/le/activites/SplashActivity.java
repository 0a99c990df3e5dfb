/*
 * Splash screen that first opens or creates the local "youshares" database and then checks six
 * runtime permissions. If all six are granted, it waits two seconds and opens the screen chosen by
 * the saved "WHICHTYPE" preference. Otherwise it requests all six at once.
 * onRequestPermissionsResult then either runs the check again or shows a dialog that lets the user
 * retry or quit.
 */
package com.zalroria.bluetooth.le.activites;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.Databases.YouShareDatabase;
import com.zalroria.bluetooth.le.DeviceScanActivity;
import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.WifiApp.actitvity.ActivtiySaveWifiList;

public class SplashActivity extends Activity {
    /**
     * Request code shared by the one permission request and the case in onRequestPermissionsResult
     * that handles it.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 0;
    SharedPrefConstant Shf;
    YouShareDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        db = YouShareDatabase.getInstance(SplashActivity.this);
        // The database is prepared before any permission check, so later screens find it already
        // in place.
        db.CreateClientDB(this, "youshares");
        try {
            db.createDatabaseIfNotExists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Shf = new SharedPrefConstant(SplashActivity.this);
        AskPermission();

    }

    private void AskPermission(){
        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int CAMERA = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA);
        int ACCESS_WIFI_STATE = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_WIFI_STATE);
        int CHANGE_WIFI_STATE = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.CHANGE_WIFI_STATE);
        int READ_PHONE_STATE = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE);
        // All six permissions must be granted before the app moves on; one missing permission
        // sends the whole set to the request.
        if ( ACCESS_FINE_LOCATION ==  PackageManager.PERMISSION_GRANTED &&
            ACCESS_COARSE_LOCATION ==  PackageManager.PERMISSION_GRANTED &&
            CAMERA ==  PackageManager.PERMISSION_GRANTED &&
                ACCESS_WIFI_STATE ==  PackageManager.PERMISSION_GRANTED &&
                        CHANGE_WIFI_STATE ==  PackageManager.PERMISSION_GRANTED &&
                        READ_PHONE_STATE ==  PackageManager.PERMISSION_GRANTED ) {
            // The Handler posts to the main thread's looper, and the runnable is not removed if
            // the user leaves the splash before the two seconds pass.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CallNextScreen();
                }
            }, 2000);
        } else {
            // All six are requested again, including any already granted, and the answer arrives
            // in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(SplashActivity.this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.CHANGE_WIFI_STATE,
                            Manifest.permission.READ_PHONE_STATE
                    }, MY_PERMISSIONS_REQUEST_STORAGE);
        }

    }

    /**
     * Routes by the saved "WHICHTYPE" value: "Ble" opens the device scan, "Wifi" opens the saved
     * Wi-Fi list, and any other value opens ActivityBleDrawer.
     */
    public void CallNextScreen() {
        if (Shf.getSharedPrefString("WHICHTYPE").equals("Ble")) {
            Intent i = new Intent(SplashActivity.this, DeviceScanActivity.class);
            startActivity(i);
        } else if (Shf.getSharedPrefString("WHICHTYPE").equals("Wifi")) {
            Intent i = new Intent(SplashActivity.this, ActivtiySaveWifiList.class);
            startActivity(i);
        } else {
            Intent i = new Intent(SplashActivity.this, ActivityBleDrawer.class);
            startActivity(i);
        }
        // Finishing the splash keeps it out of the back stack, so Back from the next screen does
        // not return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE:
                // Every result is checked: one denial, even a lasting one that the system gives
                // back at once, shows the dialog instead of asking again unseen.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted = granted && result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    // On a full grant the check runs again rather than moving on at once, so the
                    // grant is confirmed and the two-second delay still applies.
                    AskPermission();

                } else {
                    AlertDialog.Builder alert_box = new AlertDialog.Builder(SplashActivity.this);
                    alert_box.setMessage("You have to allow permission");
                    // The dialog cannot be dismissed by Back or an outside tap, so the user must
                    // choose Yes or No.
                    alert_box.setCancelable(false);
                    alert_box.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Yes starts the check and request again.
                                    AskPermission();
                                    dialog.cancel();
                                }
                            });
                    alert_box.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    dialog.cancel();
                                    // No closes the splash without opening another screen.
                                    finish();
                                }
                            });
                    AlertDialog alertDialog = alert_box.create();
                    alertDialog.show();

                }
                break;
        }

    }
}
