/*
 * Start screen with a navigation drawer and two buttons that pick the connection type. Each button
 * saves "Ble" or "Wifi" under the WHICHTYPE preference key, starts the matching screen and
 * finishes this one, so pressing back there does not return here. Drawer items swap content
 * fragments into the R.id.replace container and put them on the back stack, and the home item pops
 * that stack. Pressing back closes an open left drawer before it leaves the screen.
 */
package com.zalroria.bluetooth.le.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.infideap.drawerbehavior.AdvanceDrawerLayout;
import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.DeviceScanActivity;
import com.zalroria.bluetooth.le.R;
import com.zalroria.bluetooth.le.WifiApp.actitvity.ActivtiySaveWifiList;
import com.zalroria.bluetooth.le.slide_list.Frag_ContactUs;
import com.zalroria.bluetooth.le.slide_list.Frag_Policies;

public class ActivityBleDrawer extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    SharedPrefConstant Shf;
    Button btn_Ble, btn_wifi;
    private AdvanceDrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (AdvanceDrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawer.useCustomBehavior(Gravity.START); //assign custom behavior for "Left" drawer
        drawer.useCustomBehavior(Gravity.END); //assign custom behavior for "Right" drawer

        btn_Ble = (Button) findViewById(R.id.btn_ble);
        btn_wifi = (Button) findViewById(R.id.btn_wifi);
        // The listeners below read Shf only when a button is clicked, so it just has to exist by
        // the end of onCreate.
        Shf = new SharedPrefConstant(ActivityBleDrawer.this);
        btn_Ble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is saved before the next screen starts, so that screen can
                // already read the chosen type.
                Shf.SaveSharedPrefString("WHICHTYPE", "Ble");
                startActivity(new Intent(ActivityBleDrawer.this, DeviceScanActivity.class));
                finish();
            }
        });
        btn_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shf.SaveSharedPrefString("WHICHTYPE", "Wifi");
               startActivity(new Intent(ActivityBleDrawer.this,ActivtiySaveWifiList.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only the left drawer is checked here, so an open right drawer does not stop back from
        // leaving the screen.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment = null;

        switch (item.getItemId()) {

            case R.id.nav_home:

                FragmentManager fm = getSupportFragmentManager();
                // popBackStack only queues a pop, so the entry count stays the same during the
                // loop: with 3 entries, 3 pops are queued and the stack ends empty.
                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    fm.popBackStack();
                }
                drawer.closeDrawer(Gravity.START);
                // Home returns here, so no fragment is replaced; the screen underneath shows again
                // once the queued pops run.
                return true;

            case R.id.nav_contact_us:
                fragment = new Frag_ContactUs();
                break;

            case R.id.nav_policy:
                fragment = new Frag_Policies();
                break;

        }

        // fragment stays null for any item id not handled above, and then the drawer is left open.
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                    .replace(R.id.replace, fragment);
            // Adding to the back stack lets back remove the fragment first, and lets the home item
            // clear it.
            ft.addToBackStack(null);
            ft.commit();
            drawer.closeDrawer(Gravity.START);
        }

        // Returning true marks the tapped item as the selected one.
        return true;
    }

}
