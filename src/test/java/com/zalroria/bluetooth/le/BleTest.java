/*
 * Drives the BLE screens under Robolectric against a BoardBle over a four-switch SwitchBoard at
 * ADDRESS. Most tests reach the main screen through scanList and connect, which follow the user's
 * taps. They then check the views, the saved preferences and database, and the switch states and
 * schedules the board reports. JUnit makes a new instance per test and boardInReach builds a new
 * BoardBle, so a test may change it, as aFailedLinkSaysSoAndStays does, before any screen opens.
 */
package com.zalroria.bluetooth.le;

import static com.zalroria.bluetooth.le.Phone.click;
import static com.zalroria.bluetooth.le.Phone.row;
import static com.zalroria.bluetooth.le.Phone.idle;
import static com.zalroria.bluetooth.le.Phone.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.Databases.DatabaseQueries;
import com.zalroria.bluetooth.le.activites.ActivityBleDrawer;
import com.zalroria.bluetooth.le.activites.ActivityDaysSelection;
import com.zalroria.bluetooth.le.activites.ActivityOneTime;
import com.zalroria.bluetooth.le.activites.MainFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import host.BoardBle;
import host.SwitchBoard;

/** The BLE screens against the board's BLE stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleTest {
    /**
     * Address the board advertises; it also keys the saved preferences, tbl_scanlist and the
     * switch rows.
     */
    static final String ADDRESS = "00:15:83:00:4A:21";

    final Phone phone = new Phone();
    /**
     * Four switches, matching the four rows the switches page is expected to show.
     */
    final SwitchBoard board = new SwitchBoard(4, "127.0.0.3");
    BoardBle ble;
    SharedPrefConstant prefs;

    @Before
    public void boardInReach() {
        // Named HMSoft, which becomes the first row's name and the saved device name.
        ble = new BoardBle(board, "HMSoft", ADDRESS);
        // Reads the preferences the app writes, to check what ConnectDevice and the schedule page
        // stored.
        prefs = new SharedPrefConstant(phone.app);
    }

    /**
     * From the chooser's BLE button to the scan list, switching Bluetooth on when asked, with the
     * board found in it.
     */
    DeviceScanActivity scanList() {
        ActivityBleDrawer chooser = phone.start();
        click(chooser.findViewById(R.id.btn_ble));
        ActivityController<DeviceScanActivity> scan = phone.open(chooser);
        // The first resume finds Bluetooth off, so the screen must have asked to enable it.
        Intent ask = shadowOf(scan.get()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // RESULT_OK only keeps the screen open; onActivityResult starts no scan.
        shadowOf(scan.get()).receiveResult(ask, Activity.RESULT_OK, null);
        // A fresh onResume now sees Bluetooth on, rebuilds the list and starts the scan that finds
        // the board.
        scan.pause().resume();
        idle(600);
        return scan.get();
    }

    ActivityController<MainFragmentActivity> connect() {
        DeviceScanActivity scan = scanList();
        // Tapping row 0 runs ConnectDevice; once the link is ready, LinkReady starts the main
        // screen, which is opened next.
        shadowOf((ListView) scan.findViewById(R.id.list_devices)).performItemClick(0);
        idle(0);
        ActivityController<MainFragmentActivity> main = phone.open(scan);
        idle(1500);
        return main;
    }

    @Test
    public void tapOnTheFoundBoardConnectsAndOpensTheMainScreen() {
        DeviceScanActivity scan = scanList();
        ListView list = scan.findViewById(R.id.list_devices);
        // Row text is the name, a line break and the address.
        assertEquals("HMSoft\n" + ADDRESS, list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        idle(0);
        // The main screen was started, so the HM-10 characteristic was found and LinkReady ran.
        Intent opened = shadowOf(scan).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), opened.getComponent().getClassName());
        // ConnectDevice stored the device in preferences and the database, and flagged the clock
        // to be sent.
        assertEquals(ADDRESS, prefs.getSharedPrefString("MACADDRESS"));
        assertEquals("HMSoft", prefs.getSharedPrefString("DEVICENAME"));
        assertTrue(prefs.getSharedPrefBoolean("SETBLEDATE"));
        assertEquals("HMSoft", new DatabaseQueries(phone.app).getDeviceName(ADDRESS));
    }

    @Test
    public void aRenamedBoardIsListedUnderItsSavedName() {
        connect();
        // Opens the app's database by its file name, to rename the saved device outside the app.
        android.database.sqlite.SQLiteDatabase db = phone.app.openOrCreateDatabase(phone.app.getString(R.string.app_name) + "_youshares", 0, null);
        db.execSQL("UPDATE tbl_scanlist SET name = 'Kitchen'");
        db.close();
        // A new scan screen lists the saved row first; addDevice then drops the scan result with
        // the same address, so Kitchen stays.
        DeviceScanActivity scan = phone.next(phone.start());
        assertEquals("Kitchen\n" + ADDRESS, ((ListView) scan.findViewById(R.id.list_devices)).getAdapter().getItem(0));
    }

    @Test
    public void aFailedLinkSaysSoAndStays() {
        // The board is out of reach, so the link fails and LinkFailed runs instead of LinkReady.
        ble.inReach = false;
        DeviceScanActivity scan = scanList();
        shadowOf((ListView) scan.findViewById(R.id.list_devices)).performItemClick(0);
        idle(0);
        assertEquals("Does not connect,Please connect again!", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(scan).getNextStartedActivity();
        // No activity was started by name; the screen shows the toast and stays open.
        assertTrue(next == null || next.getComponent() == null);
        assertFalse(scan.isFinishing());
    }

    @Test
    public void aReplyCutInTwentyBytePiecesArrivesWhole() {
        MainFragmentActivity main = connect().get();
        // The GATT object the app opened for ADDRESS, the first one on that device.
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS))
                .getBluetoothGatts().get(0);
        BluetoothGattCharacteristic chara = gatt.getService(CommonFunction.HM10_SERVICE)
                .getCharacteristic(CommonFunction.HM10_CHARACTERISTIC);
        // One reply split into two notifications; only the second ends with '#', so CommonFunction
        // holds the first and hands on the joined string as one frame.
        for (String piece : new String[]{"$$4001,4,1,1,", "1,1#"}) {
            chara.setValue(piece);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, chara);
        }
        idle(0);
        // A checked all on/off toggle shows that the joined frame reached the switches page.
        assertTrue(((ToggleButton) main.findViewById(R.id.btn_AllOnOff)).isChecked());
    }

    @Test
    public void switchesAreListedAndFollowTheBoard() {
        MainFragmentActivity main = connect().get();
        RecyclerView list = main.findViewById(R.id.recy_list);
        // One row per board switch, laid out two per line.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Row 1 is Switch 2: names count from one, positions from zero.
        assertEquals("Switch 2", ((TextView) row(main, R.id.recy_list, 1, R.id.txt_name)).getText().toString());

        click(row(main, R.id.recy_list, 1, R.id.img_OnOff));
        idle(0);
        // The tap sent a command: the board's switch at index 1 is on, and the stored status
        // follows.
        assertEquals("1", board.state(1));
        assertEquals("1", new DatabaseQueries(phone.app).getAllSwitchListData(ADDRESS).get(1).getSwitch_status());

        ToggleButton all = main.findViewById(R.id.btn_AllOnOff);
        assertFalse(all.isChecked());
        click(all);
        idle(0);
        // Checking the toggle sends +SB:4009,1#, which turns every board switch on; unchecking
        // sends +SB:4009,0#.
        assertEquals(Arrays.asList("1", "1", "1", "1"), Arrays.asList(board.state(0), board.state(1), board.state(2), board.state(3)));
        assertTrue(all.isChecked());
        click(all);
        idle(0);
        assertEquals("0", board.state(2));
        assertFalse(all.isChecked());
    }

    @Test
    public void voiceCommandsSendTheSameFrames() {
        ActivityController<MainFragmentActivity> main = connect();
        // Switch names in speech match whatever their case; only the named switch changes.
        say(main, "switch on Switch 3");
        assertEquals("1", board.state(2));
        assertEquals("0", board.state(0));
        say(main, "all on");
        assertEquals("1", board.state(0));
        say(main, "switch off switch 1");
        assertEquals("0", board.state(0));
        // "of" is taken as "off", both for one switch and for all.
        say(main, "switch of Switch 3");
        assertEquals("0", board.state(2));
        say(main, "all of");
        assertEquals("0", board.state(3));
    }

    void say(ActivityController<MainFragmentActivity> main, String words) {
        click(main.get().findViewById(R.id.btnSpeak));
        // The mic button must have started the recogniser for a result.
        Intent asked = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // The result passes through MainPagerActivity.onActivityResult, which hands it to every
        // page.
        shadowOf(main.get()).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words))));
        idle(0);
    }

    @Test
    public void scheduleIsSetThroughTheEditorAndReadBack() {
        ActivityController<MainFragmentActivity> main = connect();
        ((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        idle(1500);
        TextView onTime = main.get().findViewById(R.id.txt_OnTime);
        // "00-00" is shown while no ON time is set.
        assertEquals("00-00", onTime.getText().toString());
        assertEquals("Repeat : None", ((TextView) main.get().findViewById(R.id.txt_ShowOnTime)).getText().toString());
        // Opening the schedule page sent the board the clock in the form dd-dd-dddd,dd-dd and
        // cleared SETBLEDATE, so the clock goes once per connection.
        assertTrue(board.clock().matches("\\d\\d-\\d\\d-\\d{4},\\d\\d-\\d\\d"));
        assertFalse(prefs.getSharedPrefBoolean("SETBLEDATE"));

        click(main.get().findViewById(R.id.img_On));
        ActivityController<ActivityOneTime> editor = phone.open(main.get());
        touch(editor.get().findViewById(R.id.txt_Value));
        click(editor.get().findViewById(R.id.txt_Value));
        ActivityDaysSelection days = phone.next(editor.get());
        ListView list = days.findViewById(R.id.list_days);
        // Rows 1 and 5 are Monday and Friday, as the editor's label then shows.
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(5);
        touch(days.findViewById(R.id.txt_Done));
        phone.back(editor, days);
        assertEquals("MON,FRI >", ((TextView) editor.get().findViewById(R.id.txt_Value)).getText().toString());

        TimePicker picker = editor.get().findViewById(R.id.timePicker1);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        touch(editor.get().findViewById(R.id.txt_Done));
        assertTrue(editor.get().isFinishing());
        // Done sent the ON schedule for switch 0, the time 07-30 followed by eight flags, and
        // ended the editor.
        assertEquals("07-30,1,0,1,0,0,0,1,0", board.schedule(0, true));

        phone.back(main, editor.get());
        // Read back, the time is shown in 12-hour form.
        assertEquals("07:30 AM", onTime.getText().toString());
        assertEquals("Repeat : MON,FRI", ((TextView) main.get().findViewById(R.id.txt_ShowOnTime)).getText().toString());

        click(main.get().findViewById(R.id.img_On));
        // A second tap on img_On with a schedule set changes only the first flag after the time,
        // from 1 to 0.
        assertEquals("07-30,0,0,1,0,0,0,1,0", board.schedule(0, true));
    }

    @Test
    public void theOffEditorGetsTheOffDaysAndAnUnsetScheduleReadsUnset() {
        // Frames handed to board.answer for switch indexes 0 and 2; the second holds the 22:15
        // read back for Switch 3 below.
        board.answer("+SB:4003,0,13-12-2026,18:45,1,0,0,1,0,1,0,1#");
        board.answer("+SB:4003,2,13-12-2026,22:15,0,0,0,0,0,0,0,0#");
        ActivityController<MainFragmentActivity> main = connect();
        ((ViewPager) main.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        idle(1500);
        TextView offDays = main.get().findViewById(R.id.txt_ShowOFFTime);

        click(main.get().findViewById(R.id.img_Off));
        ActivityController<ActivityOneTime> editor = phone.open(main.get());
        TimePicker picker = editor.get().findViewById(R.id.timePicker1);
        picker.setCurrentHour(23);
        picker.setCurrentMinute(30);
        touch(editor.get().findViewById(R.id.txt_Done));
        // The OFF editor writes the OFF schedule: 23-30 with only the first flag set, since no day
        // was picked.
        assertEquals("23-30,1,0,0,0,0,0,0,0", board.schedule(0, false));
        phone.back(main, editor.get());
        assertEquals("Repeat : None", offDays.getText().toString());

        // Switch 3 has an active OFF schedule; Switch 2 has none
        Spinner switches = main.get().findViewById(R.id.sp_Swicthes);
        switches.setSelection(2);
        idle(0);
        // The 22:15 from the frame for index 2 appears as 10:15 PM.
        assertEquals("10:15 PM", ((TextView) main.get().findViewById(R.id.txt_OffTime)).getText().toString());
        switches.setSelection(1);
        idle(0);
        assertEquals("00-00", ((TextView) main.get().findViewById(R.id.txt_OffTime)).getText().toString());
        click(main.get().findViewById(R.id.img_Off));
        // With no OFF time set, tapping img_Off sends no +SB:4007,1,0# and opens the editor.
        assertFalse(board.received.contains("+SB:4007,1,0#"));
        assertEquals(ActivityOneTime.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renamesAreStoredAndDeleteReturnsToTheScanList() {
        MainFragmentActivity main = connect().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        idle(0);

        touch(main.findViewById(R.id.img_EditName));
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.ed_URL);
        // A name of only a space is rejected with a toast.
        name.setText(" ");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Save));
        assertEquals("Please Enter Name ", ShadowToast.getTextOfLatestToast());
        name.setText("Kitchen");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Save));
        // The saved device name shows on the page and becomes the screen's title.
        assertEquals("Kitchen", ((TextView) main.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Kitchen", main.getTitle().toString());

        touch(row(main, R.id.recy_swtiches, 0, R.id.img_EditName));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_URL)).setText("Fan");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Save));
        // The switch's new name is stored in its tbl_switch row.
        assertEquals("Fan", new DatabaseQueries(phone.app).getAllSwitchListData(ADDRESS).get(0).getSwich_name());

        touch(main.findViewById(R.id.lin_delete));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Confirming the delete removes the device's switch rows and scan-list entry, returns to
        // the scan screen and ends the main screen.
        assertEquals(0, new DatabaseQueries(phone.app).getAllSwitchListData(ADDRESS).size());
        assertEquals(0, new DatabaseQueries(phone.app).getAllScanDeviceList().size());
        assertEquals(DeviceScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
