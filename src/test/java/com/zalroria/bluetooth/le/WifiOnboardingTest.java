/*
 * Drives the app's Wi-Fi screens under Robolectric against the fake board, TCP server, radio and
 * preferences held in the base class, then checks the screen opened, the phone's connected SSID,
 * the SETWIFIIP and WIFISSID preferences and the stored database row. scannerFromQr is the shared
 * preamble: it types the QR text by hand and waits out the progress dialogs. routerSetup builds on
 * it by answering the router question and saving the router form. The remaining tests start from
 * rows put in the list with saved(...) and tap, press or long-press them.
 */
package com.zalroria.bluetooth.le;

import static com.zalroria.bluetooth.le.Phone.click;
import static com.zalroria.bluetooth.le.Phone.idle;
import static com.zalroria.bluetooth.le.Phone.press;
import static com.zalroria.bluetooth.le.Phone.row;
import static com.zalroria.bluetooth.le.Phone.touch;
import static com.zalroria.bluetooth.le.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.blikoon.qrcodescanner.QrCodeActivity;
import com.zalroria.bluetooth.le.Databases.DatabaseQueries;
import com.zalroria.bluetooth.le.WifiApp.actitvity.ActivitySavedRouter;
import com.zalroria.bluetooth.le.WifiApp.actitvity.ActivtiySaveWifiList;
import com.zalroria.bluetooth.le.WifiApp.actitvity.MainFragmentActivityWifi;
import com.zalroria.bluetooth.le.WifiApp.actitvity.RouterActivity;
import com.zalroria.bluetooth.le.WifiApp.actitvity.WifiScanner;
import com.zalroria.bluetooth.le.WifiApp.model.WifiDetaillist;
import com.zalroria.bluetooth.le.activites.ActivityBleDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import host.BoardTcpServer;
import host.SwitchBoard;

/** The saved Wi-Fi list, adding a device, router setup and reconnecting. */
@RunWith(RobolectricTestRunner.class)
public class WifiOnboardingTest extends WifiBoards {

    /** From the chooser's Wi-Fi button, with nothing saved, through the scanned QR text. */
    WifiScanner scannerFromQr() {
        // With nothing saved, the Wi-Fi button leads through the list screen straight to the QR
        // camera, which is the activity phone.next hands back here.
        ActivityBleDrawer chooser = phone.start();
        click(chooser.findViewById(R.id.btn_wifi));
        ActivityController<ActivtiySaveWifiList> list = phone.open(chooser);
        QrCodeActivity camera = phone.next(list.get());
        // The camera's content view holds a form whose first child is the text field and second
        // the submit button, so the scan result is typed rather than read from an image; its
        // comma-separated order is SSID, password, IP, as the three extras checked below confirm.
        ViewGroup form = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(BOARD_SSID + "," + BOARD_PASS + "," + BOARD_IP);
        click(form.getChildAt(1));
        phone.back(list, camera);
        // peekNextStartedActivity reads the intent without consuming it, so phone.next can still
        // open the scanner from the same list afterwards.
        Intent scanner = shadowOf(list.get()).peekNextStartedActivity();
        assertEquals(BOARD_SSID, scanner.getStringExtra("ssid"));
        assertEquals(BOARD_PASS, scanner.getStringExtra("pass"));
        assertEquals(BOARD_IP, scanner.getStringExtra("devIP"));
        assertEquals(BOARD_IP, prefs.getSharedPrefString("SETWIFIIP"));
        WifiScanner screen = phone.next(list.get());
        // scanning, then joining the board's network, then the question
        until(5000, () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return screen;
    }

    @Test
    public void emptyListOpensTheScannerAndTheQrTextOpensSetup() {
        WifiScanner scanner = scannerFromQr();
        // Reaching the question implies the phone has already joined the board's own network.
        assertEquals(BOARD_SSID, radio.connectedSsid());
        assertEquals("Do you have router or not ?",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The scanner stays open while the question waits for an answer.
        assertTrue(!scanner.isFinishing());
    }

    @Test
    public void aDirectDeviceIsNamedAndSaved() {
        WifiScanner scanner = scannerFromQr();
        // The negative answer means no router, which leads to the device-name dialog.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.ed_URL);
        // A name of only spaces is refused with a toast, so the save must succeed only on the
        // second, real name.
        name.setText("  ");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Save));
        assertEquals("Please Enter Device Name ", ShadowToast.getTextOfLatestToast());
        name.setText("Lamp board");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Save));

        // The row is found by the board's SSID; is_router "0" marks a direct device, and wifi_ip
        // keeps the board's own address.
        WifiDetaillist row = new DatabaseQueries(phone.app).getWifiList(BOARD_SSID).get(0);
        assertEquals("Lamp board", row.getWifi_name());
        assertEquals("0", row.getIs_router());
        assertEquals(BOARD_IP, row.getWifi_ip());
        assertEquals(MainFragmentActivityWifi.class.getName(),
                shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void theRouterFormWantsARouterOnTheAir() {
        // With HOME removed from the scan results, the spinner has no router to pick, so saving
        // even with a password must stop at the toast.
        radio.gone(HOME);
        WifiScanner scanner = scannerFromQr();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        ((EditText) scanner.findViewById(R.id.ed_Password)).setText(HOME_PASS);
        click(scanner.findViewById(R.id.txt_Save));
        assertEquals("Please Select Router ", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(scanner).peekNextStartedActivity();
        // Either no activity was started, or the intent has no component, which is also accepted
        // as nothing opened.
        assertTrue(next == null || next.getComponent() == null);
        assertFalse(scanner.isFinishing());
    }

    /** The router form of WifiScanner, filled in and saved. */
    ActivityController<RouterActivity> routerSetup(String routerPass) {
        WifiScanner scanner = scannerFromQr();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive answer shows the router list, and the spinner has HOME already selected
        // because it is the one router on the air.
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.lin_ListRouter).getVisibility());
        assertEquals(HOME, ((Spinner) scanner.findViewById(R.id.sp_ssid)).getSelectedItem());
        click(scanner.findViewById(R.id.txt_Save));
        assertEquals("Please Enter Password ", ShadowToast.getTextOfLatestToast());
        ((EditText) scanner.findViewById(R.id.ed_Password)).setText(routerPass);
        // The first save with an empty password only gives a toast; the second starts
        // RouterActivity, whose devNAME extra carries the board's SSID.
        click(scanner.findViewById(R.id.txt_Save));

        Intent router = shadowOf(scanner).peekNextStartedActivity();
        assertEquals(HOME, router.getStringExtra("RouSSID"));
        assertEquals(routerPass, router.getStringExtra("RouPASS"));
        assertEquals(BOARD_SSID, router.getStringExtra("devNAME"));
        assertEquals(BOARD_IP, router.getStringExtra("devIP"));
        // The controller is returned rather than the activity so callers can drive its lifecycle.
        return phone.open(scanner);
    }

    @Test
    public void routerSetupMovesBoardAndPhoneOntoTheRouter() {
        RouterActivity setup = routerSetup(HOME_PASS).get();
        opens(setup, MainFragmentActivityWifi.class, 30000);

        // After setup, the board reports the router's address, SETWIFIIP has moved from the board
        // IP to it, and the row is switched to is_router "1" with the router's IP and SSID.
        assertEquals(ROUTER_IP, board.routerIp());
        assertEquals(ROUTER_IP, prefs.getSharedPrefString("SETWIFIIP"));
        assertEquals(HOME, radio.connectedSsid());
        WifiDetaillist row = new DatabaseQueries(phone.app).getWifiList(BOARD_SSID).get(0);
        assertEquals("1", row.getIs_router());
        assertEquals(ROUTER_IP, row.getRo_ip());
        assertEquals(HOME, row.getRo_ssid());
    }

    @Test
    public void routerSetupGivesUpAfterEightySeconds() {
        ActivityController<RouterActivity> setup = routerSetup("wrong-pass");
        // the user leaves the screen for a moment and comes back
        setup.pause().stop();
        // Pausing, stopping and resuming checks that leaving the screen does not cancel its timer;
        // 81000 ms is the eighty seconds plus a one-second margin.
        setup.restart().resume();
        until(81000, setup.get()::isFinishing);
        assertEquals("Does Not Connect Successfully ,Try Again", ShadowToast.getTextOfLatestToast());
        assertEquals("0.0.0.0", board.routerIp());
    }

    @Test
    public void aDirectTapJoinsTheBoardAndOpensTheMainScreen() {
        // A direct row: false with an empty router address.
        saved("Lamp board", BOARD_SSID, false, "");
        ActivtiySaveWifiList list = savedList().get();
        tapSaved(list, 0);
        opens(list, MainFragmentActivityWifi.class, 5000);
        assertEquals(BOARD_SSID, radio.connectedSsid());
        assertEquals(BOARD_IP, prefs.getSharedPrefString("SETWIFIIP"));
        // A direct tap stores both the board IP and its SSID as the current connection.
        assertEquals(BOARD_SSID, prefs.getSharedPrefString("WIFISSID"));
    }

    @Test
    public void aRouterTapProbesTheBoardAtTheRouterAddress() throws IOException {
        // The board has joined HOME, and followRouter makes the fake server also listen at
        // ROUTER_IP, so the probe sent there gets an answer.
        board.joined(HOME);
        server.followRouter();
        saved("Lamp board", BOARD_SSID, true, ROUTER_IP);
        ActivtiySaveWifiList list = savedList().get();
        tapSaved(list, 0);
        opens(list, MainFragmentActivityWifi.class, 6000);
        assertEquals(HOME, radio.connectedSsid());
        // The first command the board receives is the probe the list sends after the phone is back
        // on HOME.
        assertEquals("+SB:4005,0#", board.received.get(0));
    }

    @Test
    public void aBoardThatDoesNotAnswerIsReachedDirectlyAndRejoinsTheRouter() {
        // Without board.joined, nothing listens at ROUTER_IP; the idle lets the probe fail, so the
        // list falls back to the board's own network and then opens ActivitySavedRouter.
        saved("Lamp board", BOARD_SSID, true, ROUTER_IP);
        ActivtiySaveWifiList list = savedList().get();
        tapSaved(list, 0);
        idle(6000);
        opens(list, ActivitySavedRouter.class, 5000);
        assertEquals(BOARD_IP, prefs.getSharedPrefString("SETWIFIIP"));
        assertEquals(BOARD_SSID, radio.connectedSsid());

        ActivitySavedRouter reconnect = phone.next(list);
        opens(reconnect, MainFragmentActivityWifi.class, 30000);
        assertEquals(HOME, radio.connectedSsid());
        assertEquals(ROUTER_IP, prefs.getSharedPrefString("SETWIFIIP"));
        // ActivitySavedRouter brings the phone back onto HOME, switches SETWIFIIP to the router's
        // address and keeps the row's router flag at "1".
        assertEquals("1", new DatabaseQueries(phone.app).getWifiRouter(BOARD_SSID));
    }

    @Test
    public void aBoardOnAnotherRouterIsReported() {
        // The board sits on a different router than the saved row expects, and the toast must name
        // that router while the reconnect screen closes itself.
        board.joined("OtherNet");
        saved("Lamp board", BOARD_SSID, true, "127.0.0.4");
        ActivtiySaveWifiList list = savedList().get();
        tapSaved(list, 0);
        opens(list, ActivitySavedRouter.class, 12000);
        ActivitySavedRouter reconnect = phone.next(list);
        until(5000, reconnect::isFinishing);
        assertEquals("Your device router is change, Please configure of OtherNet router ",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBoardThatCannotJoinItsRouterGivesUpAfterEightySeconds() {
        // the router's password has changed since the device was saved
        board.router(HOME, "changed-pass");
        // The saved router address differs from ROUTER_IP, as in the previous test, so the list
        // opens ActivitySavedRouter, which then cannot bring the board onto HOME.
        saved("Lamp board", BOARD_SSID, true, "127.0.0.4");
        ActivtiySaveWifiList list = savedList().get();
        tapSaved(list, 0);
        opens(list, ActivitySavedRouter.class, 12000);
        ActivityController<ActivitySavedRouter> reconnect = phone.open(list);
        // the user leaves the screen for a moment and comes back
        reconnect.pause().stop();
        // Same lifecycle round trip and 81-second bound as the wrong-password router setup.
        reconnect.restart().resume();
        until(81000, reconnect.get()::isFinishing);
        assertEquals("Does Not Connect Successfully ,Try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressDeletesOrResetsTheDevice() {
        saved("Lamp board", BOARD_SSID, true, ROUTER_IP);
        saved("Fan board", "SB_BOARD_2", true, ROUTER_IP);
        ActivtiySaveWifiList list = savedList().get();

        // Row 1 is the Fan board; the press must open only the menu, not the connect progress, and
        // the neutral button resets that row's router flag to "0".
        press(row(list, R.id.wifilist, 1, R.id.linConnect));
        assertFalse("the press also connected", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals("0", new DatabaseQueries(phone.app).getWifiRouter("SB_BOARD_2"));

        // Row 0 is the Lamp board; the positive button deletes it, leaving the Fan board as the
        // only row.
        row(list, R.id.wifilist, 0, R.id.linConnect).performLongClick();
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, new DatabaseQueries(phone.app).getWifiLists().size());
        assertEquals("Fan board", new DatabaseQueries(phone.app).getWifiLists().get(0).getWifi_name());
    }

    @Test
    public void masterOnAndOffReachEveryRouterLinkedBoard() throws IOException {
        SwitchBoard second = new SwitchBoard(3, "127.0.0.4");
        BoardTcpServer secondServer = new BoardTcpServer(second, "127.0.0.4");
        try {
            board.joined(HOME);
            server.followRouter();
            saved("Lamp board", BOARD_SSID, true, ROUTER_IP);
            saved("Fan board", "SB_BOARD_2", true, "127.0.0.4");
            saved("Direct board", "SB_BOARD_3", false, "");
            ActivtiySaveWifiList list = savedList().get();

            // Wall-clock time is taken before the touch so the assertion can show the tap returns
            // well before the second board is reached.
            long started = System.nanoTime();
            touch(list.findViewById(R.id.img_MasterON));
            idle(200);
            // the boards are reached 4 s apart, and the screen is free meanwhile
            assertTrue("the screen froze", System.nanoTime() - started < 2_000_000_000L);
            // Just after the tap, the second board has not been switched yet, which shows it is
            // reached later rather than together with the first.
            assertEquals("0", second.state(2));
            until(6000, () -> "1".equals(board.state(1)) && "1".equals(second.state(2)));

            touch(list.findViewById(R.id.img_MasterOff));
            idle(200);
            until(6000, () -> "0".equals(board.state(0)) && "0".equals(second.state(0)));
            // Master off must send this command to the second board too, not only the end state.
            assertTrue(second.received.contains("+SB:4009,0#"));

            // the slider let go at its OFF end
            second.received.clear();
            // Old commands are cleared so the checks below see only what the slider sends;
            // setProgress alone does not call onStopTrackingTouch, so the listener is invoked
            // directly.
            SeekBar slider = list.findViewById(R.id.seekBar1);
            slider.setProgress(0);
            shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
            idle(200);
            until(6000, () -> second.received.contains("+SB:4009,0#"));
            // Only the OFF command may be sent at that end of the slider, never the ON one.
            assertFalse(second.received.contains("+SB:4009,1#"));
        } finally {
            secondServer.stop();
        }
    }
}
