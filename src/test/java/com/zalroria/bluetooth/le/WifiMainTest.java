/*
 * Exercises the Wi-Fi main screen against a board reached over TCP. It covers switching outputs,
 * losing and reopening the link, setting and clearing schedules, renaming and deleting the device,
 * and moving it between router and direct mode. The board, server, radio, saved-list screen and
 * preferences come from WifiBoards. After an action on a view or dialog, until() polls both the
 * board's recorded commands and state and what the screen shows. Polling is needed because the
 * link's threads run in real time while the phone's clock moves in 100 ms steps, so a single idle
 * is not enough.
 */
package com.zalroria.bluetooth.le;

import static com.zalroria.bluetooth.le.Phone.click;
import static com.zalroria.bluetooth.le.Phone.idle;
import static com.zalroria.bluetooth.le.Phone.pass;
import static com.zalroria.bluetooth.le.Phone.row;
import static com.zalroria.bluetooth.le.Phone.touch;
import static com.zalroria.bluetooth.le.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.zalroria.bluetooth.le.Databases.DatabaseQueries;
import com.zalroria.bluetooth.le.WifiApp.actitvity.ActivityOneTimeWifi;
import com.zalroria.bluetooth.le.WifiApp.actitvity.ActivitySavedRouter;
import com.zalroria.bluetooth.le.WifiApp.actitvity.ActivitySetupDirect;
import com.zalroria.bluetooth.le.WifiApp.actitvity.ActivtiySaveWifiList;
import com.zalroria.bluetooth.le.WifiApp.actitvity.MainFragmentActivityWifi;
import com.zalroria.bluetooth.le.WifiApp.actitvity.RouterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

import host.BoardTcpServer;

/** The Wi-Fi main screen against the board's TCP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiMainTest extends WifiBoards {

    /**
     * As the tests use it, page 1 holds the schedule controls and page 2 holds the name, delete
     * and router controls. idle(0) lets the page change settle before views on it are used.
     */
    static void page(Activity main, int page) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(page);
        idle(0);
    }

    @Test
    public void switchesFollowTheBoardAndALostLinkIsReopened() throws IOException {
        MainFragmentActivityWifi main = mainScreen(false).get();
        assertEquals("Lamp board", main.getTitle().toString());

        // Row 1 is the second switch. The wait needs both the board's state for switch 1 and the
        // stored switch_status to read 1, so the command and the local save are checked together.
        click(row(main, R.id.recy_list, 1, R.id.img_OnOff));
        until(2000, () -> "1".equals(board.state(1))
                && "1".equals(new DatabaseQueries(phone.app).getAllSwitchListData(BOARD_SSID).get(1).getSwitch_status()));

        ToggleButton all = main.findViewById(R.id.btn_AllOnOff);
        click(all);
        // The All toggle must end up checked while the board's switch 0 reads 1.
        until(2000, () -> "1".equals(board.state(0)) && all.isChecked());

        // the board goes away for a few seconds and comes back: the screen reopens the link, one
        // attempt at a time, and sends only what the user taps next; a tap while it is away is
        // tried once and not again and again until it gets through
        server.stop();
        // The reconnect toast must appear within 2 s of the server stopping. The tap that follows
        // happens while the board is away. After 3 s (30 steps), a new server comes up on the same
        // board, with its received log emptied so only later traffic counts.
        until(2000, () -> "Connection lost, reconnecting...".equals(ShadowToast.getTextOfLatestToast()));
        click(row(main, R.id.recy_list, 1, R.id.img_OnOff));
        pass(3000);
        board.received.clear();
        server = new BoardTcpServer(board, BOARD_IP);
        until(3000, () -> server.openLinks() == 1);
        // Row 0 is tapped only once the new server counts one open link, so the tap goes over the
        // reopened link.
        click(row(main, R.id.recy_list, 0, R.id.img_OnOff));
        until(2000, () -> "0".equals(board.state(0)) && board.received.contains("+SB:4001#"));
        // The extra 3 s give any repeated or replayed send time to show up. Exactly these two
        // commands must have arrived, in this order, and switch 1 must still read 1, so the tap
        // made while the board was away never reached it.
        pass(3000);
        assertEquals(Arrays.asList("+SB:4002,0,0#", "+SB:4001#"), board.received);
        assertEquals("1", board.state(1));
        assertEquals(1, server.openLinks());
        assertFalse(main.isFinishing());

        // Back closes the link for good
        main.onBackPressed();
        // After Back the link count must reach zero and stay there through 2 s more, so nothing
        // reopens the link.
        until(2000, () -> server.openLinks() == 0);
        pass(2000);
        assertEquals(0, server.openLinks());
    }

    @Test
    public void backClosesTheLinkSoTheNextDeviceIsProbedAtItsOwnAddress() throws IOException {
        ActivityController<MainFragmentActivityWifi> main = mainScreen(false);
        saved("Attic fan", "SB_BOARD_2", true, "127.0.0.4");
        radio.network("SB_BOARD_2", BOARD_PASS);
        // The saved list is paused while the main screen is on top, then resumed after the main
        // screen has gone through pause, stop and destroy as the system would after it finishes.
        list.pause();
        // Back within half a second of the schedule page showing
        page(main.get(), 1);
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
        list.resume();

        tapSaved(list.get(), 1);
        // opens() waits up to 12000 ms for ActivitySavedRouter to start from the list after the
        // second saved entry is tapped.
        opens(list.get(), ActivitySavedRouter.class, 12000);
    }

    /** Opens the editor from a schedule toggle, picks the time, taps Done and comes back. */
    void setInTheEditor(ActivityController<MainFragmentActivityWifi> main, int toggle, int hour, int minute) {
        click(main.get().findViewById(toggle));
        ActivityOneTimeWifi editor = phone.next(main.get());
        TimePicker picker = editor.findViewById(R.id.timePicker1);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        touch(editor.findViewById(R.id.txt_Done));
        // Done's work runs over the link, so the editor is polled for up to 2 s until it finishes.
        // back() then pauses the main screen, hands it the editor's result and resumes it.
        until(2000, editor::isFinishing);
        phone.back(main, editor);
    }

    @Test
    public void scheduleIsSetAndReadBackOverTcp() throws IOException {
        ActivityController<MainFragmentActivityWifi> main = mainScreen(false);
        page(main.get(), 1);
        TextView onTime = main.get().findViewById(R.id.txt_OnTime);
        // The wait needs the SETWIFIDATE flag and an unset ON time showing 00-00. Afterwards the
        // board's clock must have the form two digits, dash, two digits, dash, four digits, comma,
        // two digits, dash, two digits.
        until(2000, () -> prefs.getSharedPrefBoolean("SETWIFIDATE") && "00-00".equals(onTime.getText().toString()));
        assertTrue(board.clock().matches("\\d\\d-\\d\\d-\\d{4},\\d\\d-\\d\\d"));

        // 18:05 picked in the editor reaches the board as 18-05 followed by eight flags. The
        // screen then shows the 12-hour form 06:05 PM with no repeat days.
        setInTheEditor(main, R.id.img_On, 18, 5);
        assertEquals("18-05,1,0,0,0,0,0,0,0", board.schedule(0, true));
        until(2000, () -> "06:05 PM".equals(onTime.getText().toString()));
        assertEquals("Repeat : None", ((TextView) main.get().findViewById(R.id.txt_ShowOnTime)).getText().toString());
    }

    @Test
    public void theOffEditorGetsTheOffDaysAndTurningAScheduleOffReachesTheBoard() throws IOException {
        // The board is primed with a reply to code 4003 carrying an existing schedule. Its ON time
        // 18:45 shows as 06:45 PM once the page has read it.
        board.answer("+SB:4003,0,13-12-2026,18:45,1,0,0,1,0,1,0,1#");
        ActivityController<MainFragmentActivityWifi> main = mainScreen(false);
        page(main.get(), 1);
        TextView offTime = main.get().findViewById(R.id.txt_OffTime);
        until(2000, () -> "06:45 PM".equals(((TextView) main.get().findViewById(R.id.txt_OnTime)).getText().toString()));

        // 23:30 is stored on the board as 23-30 and shown as 11:30 PM.
        setInTheEditor(main, R.id.img_Off, 23, 30);
        assertEquals("23-30,1,0,0,0,0,0,0,0", board.schedule(0, false));
        until(2000, () -> "11:30 PM".equals(offTime.getText().toString()));
        assertEquals("Repeat : None", ((TextView) main.get().findViewById(R.id.txt_ShowOFFTime)).getText().toString());

        // Switch 2 has no schedule: its OFF toggle opens the editor
        Spinner switches = main.get().findViewById(R.id.sp_Swicthes);
        switches.setSelection(1);
        until(2000, () -> "00-00".equals(offTime.getText().toString()));
        click(main.get().findViewById(R.id.img_Off));
        // Only the started intent is checked here. The editor is not built, so nothing is sent for
        // switch 2.
        assertEquals(ActivityOneTimeWifi.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        switches.setSelection(0);
        until(2000, () -> "11:30 PM".equals(offTime.getText().toString()));
        // Back on switch 0 with both times set, each toggle sends its own 4007 command. The ON
        // schedule keeps 18-45 and its days while its first flag turns 0, and +SB:4007,1,0# must
        // never appear.
        click(main.get().findViewById(R.id.img_On));
        click(main.get().findViewById(R.id.img_Off));
        until(2000, () -> board.received.contains("+SB:4007,0,1#") && board.received.contains("+SB:4007,0,0#"));
        assertEquals("18-45,0,0,0,1,0,1,0,1", board.schedule(0, true));
        assertFalse(board.received.contains("+SB:4007,1,0#"));
    }

    @Test
    public void aBoardThatNeverConfirmsIsResetAfterSevenSeconds() throws IOException {
        // Code 4003 is added to the board's silentCodes before the screen opens.
        board.silentCodes.add("4003");
        ActivityController<MainFragmentActivityWifi> main = mainScreen(false);
        page(main.get(), 1);
        idle(1000);
        click(main.get().findViewById(R.id.img_Off));
        ActivityController<ActivityOneTimeWifi> editor = phone.open(main.get());
        touch(editor.get().findViewById(R.id.txt_Done));
        // Done leaves a progress dialog showing. The editor is then stopped and restarted, and the
        // wait must carry on through that. No +RESET# may arrive within the first 6 s, but it must
        // arrive within the next 2 s. The dialog is gone by then, yet the editor stays open.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // the user leaves the editor for a moment and comes back while it waits
        editor.pause().stop();
        editor.restart().resume();
        idle(6000);
        assertFalse(board.received.contains("+RESET#"));
        until(2000, () -> board.received.contains("+RESET#"));
        assertFalse(wait.isShowing());
        assertFalse(editor.get().isFinishing());
    }

    @Test
    public void renameDeleteAndRoutersSeenByTheBoard() throws IOException {
        MainFragmentActivityWifi main = mainScreen(false).get();
        page(main, 2);

        touch(main.findViewById(R.id.img_EditName));
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.ed_URL);
        name.setText("");
        // An empty name brings the toast. The same EditText is then filled and saved again, and
        // the new name becomes both the title and the stored device name.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Save));
        assertEquals("Please Enter Name ", ShadowToast.getTextOfLatestToast());
        name.setText("Hall board");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Save));
        assertEquals("Hall board", main.getTitle().toString());
        assertEquals("Hall board", new DatabaseQueries(phone.app).getDeviceNameWifi(BOARD_SSID));

        // Row 1 of the switches list renames the second switch in the database.
        touch(row(main, R.id.recy_swtiches, 1, R.id.img_EditName));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_URL)).setText("Heater");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Save));
        assertEquals("Heater", new DatabaseQueries(phone.app).getAllSwitchListData(BOARD_SSID).get(1).getSwich_name());

        // a direct device: the router toggle lists the routers the board can see
        click(main.findViewById(R.id.img_Router));
        // The spinner appears in the latest dialog only after the board's list arrives, hence the
        // wait. It must hold two entries, the second being OtherNet.
        until(2000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.sp_ssid) != null);
        Spinner routers = ShadowDialog.getLatestDialog().findViewById(R.id.sp_ssid);
        assertEquals(2, routers.getCount());
        assertEquals("OtherNet", routers.getItemAtPosition(1));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_Password)).setText(HOME_PASS);
        // Saving with the home password starts RouterActivity, passing the chosen router as
        // RouSSID and the board's network as devSSID, and finishes the main screen.
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.txt_Save));
        Intent setup = shadowOf(main).peekNextStartedActivity();
        assertEquals(RouterActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(HOME, setup.getStringExtra("RouSSID"));
        assertEquals(BOARD_SSID, setup.getStringExtra("devSSID"));
        assertTrue(main.isFinishing());

        // Back on the router setup at once: the board hears nothing more and no link stays
        RouterActivity router = phone.next(main);
        // The log is cleared after RouterActivity is built, so the empty list after 6 s covers
        // only what follows Back.
        board.received.clear();
        router.onBackPressed();
        pass(6000);
        assertEquals(Arrays.asList(), board.received);
        assertEquals(0, server.openLinks());
    }

    @Test
    public void deleteRemovesTheDeviceAndEndsTheScreen() throws IOException {
        MainFragmentActivityWifi main = mainScreen(false).get();
        page(main, 2);
        touch(main.findViewById(R.id.lin_delete));
        // Confirming removes the device from the Wi-Fi list and its switches from the switch
        // table, finishes the screen, and lets the link close within 2 s.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, new DatabaseQueries(phone.app).getWifiLists().size());
        assertEquals(0, new DatabaseQueries(phone.app).getAllSwitchListData(BOARD_SSID).size());
        assertTrue(main.isFinishing());
        until(2000, () -> server.openLinks() == 0);
    }

    @Test
    public void backToDirectJoinsTheBoardsOwnNetwork() throws IOException {
        // With true, the phone is left on HOME. Confirming the router toggle's question stores 0
        // as the router value and finishes the screen. ActivitySetupDirect, started with the home
        // password, must reopen the main screen within 5 s, with the phone joined to the board's
        // network and SETWIFIIP holding the board's address.
        MainFragmentActivityWifi main = mainScreen(true).get();
        assertEquals(HOME, radio.connectedSsid());
        page(main, 2);
        click(main.findViewById(R.id.img_Router));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("0", new DatabaseQueries(phone.app).getWifiRouter(BOARD_SSID));
        assertTrue(main.isFinishing());

        Intent direct = shadowOf(main).peekNextStartedActivity();
        assertEquals(ActivitySetupDirect.class.getName(), direct.getComponent().getClassName());
        assertEquals(HOME_PASS, direct.getStringExtra("RouPass"));
        ActivitySetupDirect setup = phone.next(main);
        opens(setup, MainFragmentActivityWifi.class, 5000);
        assertEquals(BOARD_SSID, radio.connectedSsid());
        assertEquals(BOARD_IP, prefs.getSharedPrefString("SETWIFIIP"));
        assertEquals("0", new DatabaseQueries(phone.app).getWifiRouter(BOARD_SSID));
    }
}
