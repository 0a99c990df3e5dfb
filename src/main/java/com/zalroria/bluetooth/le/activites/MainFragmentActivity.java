/*
 * Gives the shared pager its BLE pages and sends commands over the HM-10 link, passing incoming
 * frames to the page on screen.
 */
package com.zalroria.bluetooth.le.activites;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zalroria.bluetooth.le.CommonFunction;
import com.zalroria.bluetooth.le.DeviceScanActivity;
import com.zalroria.bluetooth.le.Singleton;
import com.zalroria.bluetooth.le.fragments.FragSetting;
import com.zalroria.bluetooth.le.fragments.FragSwitchController;
import com.zalroria.bluetooth.le.fragments.FragSwitchSchdule;

/**
 * The BLE main screen: the board's switches, schedules and settings over the HM-10 link.
 */
public class MainFragmentActivity extends MainPagerActivity {
    CommonFunction CMF = Singleton.getInstance();

    @Override
    protected Fragment[] createPages() {
        return new Fragment[]{FragSwitchController.newInstance(), FragSwitchSchdule.newInstance(), FragSetting.newInstance()};
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this screen CommonFunction's context each time it returns to the front, so frames
        // reach displayData.
        CMF.SetConstant(this);
    }

    @Override
    protected void sendCommand(String command) {
        // Dropped without notice while the link is down.
        CMF.write_hm10_chara(command);
    }

    public void displayData(String data) {
        // Only the switches and schedule pages get frames; while the settings page is on screen
        // they are ignored.
        Fragment page = currentPage();
        if (page instanceof FragSwitchController) {
            ((FragSwitchController) page).displayData(data);
        } else if (page instanceof FragSwitchSchdule) {
            ((FragSwitchSchdule) page).displayData(data);
        }
    }

    public void getAllONOff(boolean state) {
        showAllOnOff(state);
    }

    @Override
    public void SetTitle() {
        // The title is the saved name of the device stored under MACADDRESS.
        setTitle(Dq.getDeviceName(Shf.getSharedPrefString("MACADDRESS")));
    }

    /**
     * The device was deleted: the link is closed and the scan list comes back.
     */
    public void DeleteDevice() {
        CMF.close();
        Intent intent = new Intent(this, DeviceScanActivity.class);
        // CLEAR_TOP returns to the existing scan screen and removes the screens above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
