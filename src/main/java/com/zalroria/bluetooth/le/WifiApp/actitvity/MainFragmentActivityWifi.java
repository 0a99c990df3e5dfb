package com.zalroria.bluetooth.le.WifiApp.actitvity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.zalroria.bluetooth.le.WifiApp.fragments.FragSettingWifi;
import com.zalroria.bluetooth.le.WifiApp.fragments.FragSwitchControllerWifi;
import com.zalroria.bluetooth.le.WifiApp.fragments.FragSwitchSchduleWifi;
import com.zalroria.bluetooth.le.WifiApp.utill.CommonWifi;
import com.zalroria.bluetooth.le.WifiApp.utill.SingletonWifi;
import com.zalroria.bluetooth.le.activites.MainPagerActivity;

/**
 * The Wi-Fi main screen: the board's switches, schedules and settings over TCP to SETWIFIIP.
 */
public class MainFragmentActivityWifi extends MainPagerActivity {
    CommonWifi CMW = SingletonWifi.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The link is registered and opened before super.onCreate builds the pages.
        CMW.SetConstant(this);
        CMW.ConnectWifi("");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment[] createPages() {
        return new Fragment[]{FragSwitchControllerWifi.newInstance(), FragSwitchSchduleWifi.newInstance(), FragSettingWifi.newInstance()};
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Taken back on every resume from any screen that registered itself since.
        CMW.SetConstant(this);
    }

    @Override
    protected void sendCommand(String command) {
        SendMessage(command);
    }

    public void SendMessage(String command) {
        CMW.SendData(command);
    }

    final Handler handler = new Handler();
    final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            // Runs a second after the loss, when the screen may already be closing.
            if (!isFinishing()) {
                CMW.ConnectWifi("");
            }
        }
    };

    /**
     * A frame goes to the page on screen; a lost link ("error") is reopened here after a second,
     * with no command. Each loss moves the one pending reopening, so one attempt runs at a time
     * and nothing the user has since replaced is sent again.
     */
    public void displayData(String data) {
        // "error" is the frame that marks a lost link; it never reaches a page.
        if (data.equals("error")) {
            if (!isFinishing()) {
                Toast.makeText(this, "Connection lost, reconnecting...", Toast.LENGTH_SHORT).show();
                handler.removeCallbacks(reconnect);
                // A second loss within the second pushes the one reopening back rather than adding
                // another.
                handler.postDelayed(reconnect, 1000);
            }
            return;
        }
        Fragment page = currentPage();
        if (page instanceof FragSwitchControllerWifi) {
            ((FragSwitchControllerWifi) page).displayData(data);
        } else if (page instanceof FragSwitchSchduleWifi) {
            ((FragSwitchSchduleWifi) page).displayData(data);
        } else if (page instanceof FragSettingWifi) {
            ((FragSettingWifi) page).displayData(data);
        }
    }

    public void setAllONOff(boolean state) {
        showAllOnOff(state);
    }

    @Override
    public void SetTitle() {
        // The title is the name saved for the SSID held in prefs.
        setTitle(Dq.getDeviceNameWifi(Shf.getSharedPrefString("WIFISSID")));
    }

    @Override
    public void onBackPressed() {
        // Back closes the link rather than leaving it open behind a closed screen.
        BackGroudAct();
    }

    public void FinishActivity() {
        CMW.FinishActivity();
    }

    /**
     * Closes the link and ends the screen.
     */
    public void BackGroudAct() {
        CMW.DisconnectWifi();
        finish();
    }
}
