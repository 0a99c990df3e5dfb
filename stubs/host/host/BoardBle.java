/*
 * Stand-in for the switch board's BLE side, an HM-10 module (a device, not rebuilt), on
 * Robolectric's Bluetooth shadows: LE scans find it under a name and address that are settings, it
 * takes the GATT connection, offers the HM-10 service and characteristic, and answers every
 * command written to it with the SwitchBoard's reply, as notifications of at most 20 bytes.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class BoardBle {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** An HM-10 sends at most 20 bytes in one notification. */
    static final int PIECE = 20;
    static final long ADVERTISE_MS = 500;

    private final SwitchBoard board;
    private final String address;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final Set<BluetoothAdapter.LeScanCallback> told = new HashSet<>();
    /** A board out of reach is still listed from the last scan, but its link fails. */
    public boolean inReach = true;

    public BoardBle(SwitchBoard board, String name, String address) {
        this.board = board;
        this.address = address;
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        // advertises: every scan that runs hears of the board once
        radio.post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
                    if (told.add(scan)) {
                        scan.onLeScan(device, -50, new byte[0]);
                    }
                }
                radio.postDelayed(this, ADVERTISE_MS);
            }
        });
    }

    private void attach(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        if (!inReach) {
            // what a phone reports when the link times out
            radio.post(() -> shadow.getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic chara = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        chara.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(chara);
        shadow.addDiscoverableService(service);

        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                String reply = board.answer(new String(c.getValue()));
                for (int i = 0; reply != null && i < reply.length(); i += PIECE) {
                    final String piece = reply.substring(i, Math.min(reply.length(), i + PIECE));
                    radio.post(() -> {
                        c.setValue(piece);
                        app.onCharacteristicChanged(g, c);
                    });
                }
            }
        });
        radio.post(() -> shadow.notifyConnection(address));
    }
}
