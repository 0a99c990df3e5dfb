/*
 * Drives the app from its launcher through the splash screen to the mode chooser. The tests check
 * what a first start leaves on disk, how a stored mode skips the chooser, how permission denials
 * are handled, and how the chooser's buttons and navigation drawer behave. Later screens are
 * reached by following the intents the previous screen started, with main-looper time advanced by
 * Phone.
 */
package com.zalroria.bluetooth.le;

import static com.zalroria.bluetooth.le.Phone.click;
import static com.zalroria.bluetooth.le.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.WifiApp.actitvity.ActivtiySaveWifiList;
import com.zalroria.bluetooth.le.activites.ActivityBleDrawer;
import com.zalroria.bluetooth.le.activites.SplashActivity;
import com.zalroria.bluetooth.le.slide_list.Frag_ContactUs;
import com.zalroria.bluetooth.le.slide_list.Frag_Policies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The start, the mode chooser and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets a fresh Phone and,
     * through its constructor, a reset database holder.
     */
    final Phone phone = new Phone();

    @Test
    public void firstStartCopiesTheDatabaseAndOpensTheChooser() {
        ActivityBleDrawer chooser = phone.start();

        // The copied file is named after the app_name string plus _youshares. The query counts how
        // many of the three table names appear in sqlite_master, so 3 means all three tables came
        // with the copy.
        File db = phone.app.getDatabasePath(phone.app.getString(R.string.app_name) + "_youshares");
        assertTrue(db.exists());
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(3, android.database.DatabaseUtils.longForQuery(copy,
                "SELECT count(*) FROM sqlite_master WHERE name IN ('tbl_scanlist','tbl_switch','wifi_detail')", null));
        copy.close();
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void savedModeChoosesTheFirstScreen() {
        // The stored WHICHTYPE value picks the screen after the splash: Ble leads to
        // DeviceScanActivity and Wifi to ActivtiySaveWifiList. The second start reads the same
        // preferences after they are overwritten.
        new SharedPrefConstant(phone.app).SaveSharedPrefString("WHICHTYPE", "Ble");
        assertTrue(phone.start() instanceof DeviceScanActivity);
        new SharedPrefConstant(phone.app).SaveSharedPrefString("WHICHTYPE", "Wifi");
        assertTrue(phone.start() instanceof ActivtiySaveWifiList);
    }

    @Test
    public void aDenialAsksAgainOrCloses() {
        // launch() leaves the permission request open so answer() can reply to it. The six results
        // line up in order with Phone.PERMISSIONS, where 0 is granted and -1 is denied.
        SplashActivity splash = phone.launch();
        // location and the rest granted, phone state denied for good
        Phone.answer(splash, 0, 0, 0, 0, 0, -1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You have to allow permission", shadowOf(dialog).getMessage().toString());

        // The positive button asks again: the new request carries all six permissions, and the
        // splash stays open.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(6, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        assertFalse(splash.isFinishing());

        // This time all six are denied, and the negative button on the new dialog finishes the
        // splash.
        Phone.answer(splash, -1, -1, -1, -1, -1, -1);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void chooserSavesTheModeAndOpensItsScreen() {
        ActivityBleDrawer chooser = phone.start();
        // A mode button stores its mode under WHICHTYPE, opens that mode's screen and finishes the
        // chooser.
        click(chooser.findViewById(R.id.btn_wifi));
        assertEquals("Wifi", new SharedPrefConstant(phone.app).getSharedPrefString("WHICHTYPE"));
        assertTrue(phone.next(chooser) instanceof ActivtiySaveWifiList);
        assertTrue(chooser.isFinishing());

        // clearData empties the preferences so this start shows the chooser instead of skipping to
        // the Wi-Fi screen saved above. For BLE only the started intent's target is checked, and
        // the scan screen is not built.
        new SharedPrefConstant(phone.app).clearData();
        chooser = phone.start();
        click(chooser.findViewById(R.id.btn_ble));
        assertEquals("Ble", new SharedPrefConstant(phone.app).getSharedPrefString("WHICHTYPE"));
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(DeviceScanActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void drawerPagesShowAndHomeAndBackReturn() {
        ActivityBleDrawer chooser = phone.start();
        DrawerLayout drawer = chooser.findViewById(R.id.drawer_layout);
        NavigationView nav = chooser.findViewById(R.id.nav_view);

        // Passing false skips the drawer animation. Each menu action swaps the fragment in
        // R.id.replace, and idle(0) runs the pending transaction before the fragment is looked up.
        drawer.openDrawer(GravityCompat.START, false);
        nav.getMenu().performIdentifierAction(R.id.nav_contact_us, 0);
        idle(0);
        assertTrue(chooser.getSupportFragmentManager().findFragmentById(R.id.replace) instanceof Frag_ContactUs);
        assertEquals(chooser.getString(R.string.contact_us_text),
                ((TextView) chooser.findViewById(R.id.txt_page)).getText().toString());

        nav.getMenu().performIdentifierAction(R.id.nav_policy, 0);
        idle(0);
        assertTrue(chooser.getSupportFragmentManager().findFragmentById(R.id.replace) instanceof Frag_Policies);

        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        idle(0);
        // Home leaves no fragment in the container at all.
        assertEquals(null, chooser.getSupportFragmentManager().findFragmentById(R.id.replace));

        // Back with the drawer open closes it and stays.
        drawer.openDrawer(GravityCompat.START, false);
        chooser.onBackPressed();
        assertFalse(chooser.isFinishing());
        // With the drawer closed, the same Back finishes the chooser.
        drawer.closeDrawer(GravityCompat.START, false);
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
    }
}
