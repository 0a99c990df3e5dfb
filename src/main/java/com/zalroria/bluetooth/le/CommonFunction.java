package com.zalroria.bluetooth.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalroria.bluetooth.le.activites.ActivityDaysSelection;
import com.zalroria.bluetooth.le.activites.ActivityOneTime;
import com.zalroria.bluetooth.le.activites.MainFragmentActivity;

import java.util.UUID;

/**
 * Shared BLE link to the board's HM-10 module, the counterpart of CommonWifi. SetConstant records
 * the screen in front, which receives the board's frames and the link events.
 */
public class CommonFunction {

    public static final UUID HM10_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID HM10_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Context ctx;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic hm10Chara;
    // The HM-10 cuts replies into 20-byte notifications, so they are gathered here until '#'.
    private String received = "";

    public void SetConstant(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Opens the GATT link to the board; the screen in front hears of it through handler1: what 3
     * once the HM-10 characteristic is ready, what 2 when the link fails or drops.
     */
    public void connect(String address) {
        // Any earlier link and any half-gathered reply are dropped first, so a second connect
        // never leaves the first link open.
        close();
        // autoConnect false asks for a direct connection now; a failed attempt arrives as
        // STATE_DISCONNECTED and so as what 2.
        mBluetoothGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .connectGatt(ctx, false, mGattCallback);
    }

    public void close() {
        // close() drops the link without a disconnect callback, so no screen hears of it
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        hm10Chara = null;
        received = "";
    }

    /**
     * Writes a command such as "+SB:4001#" to the HM-10 characteristic; nothing is sent while the
     * link is down.
     */
    public void write_hm10_chara(String command) {
        // hm10Chara is set only after service discovery, so a command sent before what 3 is
        // dropped as well.
        if (mBluetoothGatt != null && hm10Chara != null) {
            hm10Chara.setValue(command);
            mBluetoothGatt.writeCharacteristic(hm10Chara);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The HM-10 characteristic can be looked up only after discovery, which starts
                // once the link is up.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // status is not looked at, so a failed attempt and a drop of a working link both
                // end here.
                handler1.sendEmptyMessage(2);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(HM10_SERVICE);
            // A device without the HM-10 service or characteristic is reported as a failed link.
            if (service == null || service.getCharacteristic(HM10_CHARACTERISTIC) == null) {
                handler1.sendEmptyMessage(2);
                return;
            }
            hm10Chara = service.getCharacteristic(HM10_CHARACTERISTIC);
            // Both steps are needed: this only lets the phone pass notifications on, and the write
            // of the 0x2902 descriptor asks the module to send them.
            gatt.setCharacteristicNotification(hm10Chara, true);
            BluetoothGattDescriptor descriptor = hm10Chara.getDescriptor(CLIENT_CONFIG);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            // Ready is reported as soon as the descriptor write is queued, without waiting for it
            // to finish.
            handler1.sendEmptyMessage(3);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // A frame is passed on only when a piece ends on '#'. For example, "$$4001,4,1,1,"
            // then "1,1#" give "$$4001,4,1,1,1,1#". Bytes become text in the platform's default
            // charset.
            received = received + new String(characteristic.getValue());
            // a complete frame ends with '#'
            if (received.endsWith("#")) {
                // GATT callbacks arrive on a binder thread; the message carries the frame to the
                // main thread, where screens may touch their views.
                handler1.obtainMessage(1, received).sendToTarget();
                received = "";
            }
        }
    };

    /**
     * Routes link events to whichever screen ctx is: what 1 carries a frame, what 2 tells that the
     * link failed or dropped, what 3 that it is ready.
     */
    Handler handler1 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A screen that is not listed for a message ignores it.
                if (ctx instanceof MainFragmentActivity) {
                    ((MainFragmentActivity) ctx).displayData((String) msg.obj);
                } else if (ctx instanceof ActivityOneTime) {
                    ((ActivityOneTime) ctx).displayData((String) msg.obj);
                }
            } else if (msg.what == 2) {
                if (ctx instanceof ActivityOneTime) {
                    ((ActivityOneTime) ctx).DisconnBT();
                } else if (ctx instanceof ActivityDaysSelection) {
                    ((ActivityDaysSelection) ctx).DisconnBT();
                } else if (ctx instanceof DeviceScanActivity) {
                    ((DeviceScanActivity) ctx).LinkFailed();
                }
            } else if (msg.what == 3) {
                if (ctx instanceof DeviceScanActivity) {
                    ((DeviceScanActivity) ctx).LinkReady();
                }
            }
        }
    };
}
