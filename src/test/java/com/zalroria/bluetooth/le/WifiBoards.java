package com.zalroria.bluetooth.le;

import static com.zalroria.bluetooth.le.Phone.click;
import static com.zalroria.bluetooth.le.Phone.pass;
import static com.zalroria.bluetooth.le.Phone.row;
import static com.zalroria.bluetooth.le.Phone.until;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalroria.bluetooth.le.Common.SharedPrefConstant;
import com.zalroria.bluetooth.le.Databases.YouShareDatabase;
import com.zalroria.bluetooth.le.WifiApp.actitvity.ActivtiySaveWifiList;
import com.zalroria.bluetooth.le.WifiApp.actitvity.MainFragmentActivityWifi;
import com.zalroria.bluetooth.le.WifiApp.model.WifiDetaillist;
import com.zalroria.bluetooth.le.WifiApp.utill.SingletonWifi;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import host.BoardTcpServer;
import host.PhoneRadio;
import host.SwitchBoard;

/**
 * The Wi-Fi side of the tests: a board on its own network (answering over TCP at a loopback
 * address), the routers on the air, and the phone's radio.
 */
public abstract class WifiBoards {
    static final String BOARD_SSID = "SB_BOARD_1";
    static final String BOARD_PASS = "board-pass";
    /**
     * Separate loopback addresses, so the board's own address and its router address can be told
     * apart.
     */
    static final String BOARD_IP = "127.0.0.2";
    static final String ROUTER_IP = "127.0.0.3";
    static final String HOME = "HomeNet";
    static final String HOME_PASS = "home-pass";

    final Phone phone = new Phone();
    /**
     * Two switches, so mainScreen waits for two rows. The routers keep this order, and the router
     * list shows OtherNet second.
     */
    final SwitchBoard board = new SwitchBoard(2, ROUTER_IP).router(HOME, HOME_PASS).router("OtherNet", "other-pass");
    BoardTcpServer server;
    PhoneRadio radio;
    SharedPrefConstant prefs;
    /** The saved list that mainScreen opened the device from. */
    ActivityController<ActivtiySaveWifiList> list;

    @Before
    public void boardOnTheAir() throws IOException {
        server = new BoardTcpServer(board, BOARD_IP);
        // The phone knows the passwords of the board's own network and of HomeNet.
        radio = new PhoneRadio(phone.app).network(BOARD_SSID, BOARD_PASS).network(HOME, HOME_PASS);
        prefs = new SharedPrefConstant(phone.app);
    }

    @After
    public void boardOff() throws IOException {
        // The server stops first; the disconnect then meets a link already closing.
        server.stop();
        try {
            SingletonWifi.getInstance().DisconnectWifi();
        } catch (NullPointerException closing) {
            // TcpClien's reader thread was closing the same link at that moment
        }
    }

    /** A device saved before, direct (no router) or linked through HomeNet. */
    void saved(String name, String ssid, boolean router, String routerIp) {
        YouShareDatabase db = YouShareDatabase.getInstance(phone.app);
        db.CreateClientDB(phone.app, "youshares");
        try {
            // The copied database must exist before a row can go into its tables.
            db.createDatabaseIfNotExists();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        WifiDetaillist row = new WifiDetaillist();
        row.setWifi_name(name);
        row.setWifi_ssid(ssid);
        row.setWifi_pass(BOARD_PASS);
        row.setWifi_mac("02:00:00:00:00:01");
        row.setWifi_ip(BOARD_IP);
        // A direct device has no router SSID or password.
        row.setRo_ssid(router ? HOME : "");
        row.setRo_pass(router ? HOME_PASS : "");
        row.setRo_mac("");
        row.setRo_ip(routerIp);
        // is_router is kept as the string "1" or "0", and getWifiRouter reads it back that way.
        row.setIs_router(router ? "1" : "0");
        db.openDB();
        db.insertUpdateWifiDetailList(row);
        db.CloseDB();
    }

    /** The saved Wi-Fi list, as the app opens it when Wi-Fi was the mode chosen last. */
    ActivityController<ActivtiySaveWifiList> savedList() {
        // Wi-Fi as the saved mode makes the splash open the saved list.
        prefs.SaveSharedPrefString("WHICHTYPE", "Wifi");
        return phone.startScreen();
    }

    /**
     * Runs the phone until the screen `from` opened last is of this type, for at most `millis`,
     * then a second more, in which `from` must open nothing over it.
     */
    static void opens(Activity from, Class<? extends Activity> type, long millis) {
        until(millis, () -> {
            // peek, not get, leaves the intent for phone.open() to take afterwards.
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(type.getName());
        });
        Intent opened = shadowOf(from).peekNextStartedActivity();
        // The extra second catches a second screen opened late over the first.
        pass(1000);
        // assertSame compares identity: the next intent must still be the very one seen before.
        assertSame("a screen opened over " + type.getSimpleName(), opened, shadowOf(from).peekNextStartedActivity());
    }

    /** The saved list's tap on a saved device, up to its main screen with the switches read. */
    ActivityController<MainFragmentActivityWifi> mainScreen(boolean router) throws IOException {
        if (router) {
            // In router mode the board joins HomeNet before the device is saved, and the server
            // follows the router address.
            board.joined(HOME);
            server.followRouter();
        }
        saved("Lamp board", BOARD_SSID, router, router ? ROUTER_IP : "");
        list = savedList();
        tapSaved(list.get(), 0);
        // Six seconds allow for joining the board's network before the main screen opens.
        opens(list.get(), MainFragmentActivityWifi.class, 6000);
        ActivityController<MainFragmentActivityWifi> main = phone.open(list.get());
        // Two rows means the switches were read from the board.
        until(3000, () -> ((RecyclerView) main.get().findViewById(R.id.recy_list)).getAdapter().getItemCount() == 2);
        return main;
    }

    /** Taps the saved device in row `position` of the list. */
    static void tapSaved(ActivtiySaveWifiList list, int position) {
        click(row(list, R.id.wifilist, position, R.id.linConnect));
    }
}
