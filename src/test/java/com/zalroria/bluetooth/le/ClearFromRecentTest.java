/*
 * Checks that removing the app's task from the recents list closes the board's TCP link and a
 * Bluetooth LE GATT connection, and that the service handling it then stops itself.
 */
package com.zalroria.bluetooth.le;

import static com.zalroria.bluetooth.le.Phone.idle;
import static com.zalroria.bluetooth.le.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import host.BoardBle;
import host.SwitchBoard;

/** The app's task swiped away from the recents list. */
@RunWith(RobolectricTestRunner.class)
public class ClearFromRecentTest extends WifiBoards {

    @Test
    public void swipingTheTaskAwayClosesBothLinksAndStopsTheService() throws IOException {
        // The first service started on the application must be OnClearFromRecentService. Its own
        // start intent is reused to build a live instance through create and one start command, so
        // that onTaskRemoved later runs on a started service.
        Intent started = shadowOf(phone.app).getNextStartedService();
        assertEquals(OnClearFromRecentService.class.getName(), started.getComponent().getClassName());
        OnClearFromRecentService service = Robolectric.buildService(OnClearFromRecentService.class, started)
                .create().startCommand(0, 1).get();

        mainScreen(false);
        assertEquals(1, server.openLinks());
        String address = "00:15:83:00:4A:21";
        new BoardBle(new SwitchBoard(1, ROUTER_IP), "HMSoft", address);
        // Bluetooth is switched on in the shadow adapter before connect. idle(0) then runs the
        // queued main-thread work, so a GATT object exists to inspect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Singleton.getInstance().connect(address);
        idle(0);
        // get(0) is the first GATT the device's shadow recorded, the one opened by connect above.
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts().get(0);
        assertTrue(shadowOf(gatt).isConnected());

        service.onTaskRemoved(new Intent());
        // Teardown is polled: the server's link count must fall to zero within 2 s of phone time.
        // Only then are the GATT close and stopSelf checked.
        until(2000, () -> server.openLinks() == 0);
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
