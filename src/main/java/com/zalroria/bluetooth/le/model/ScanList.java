package com.zalroria.bluetooth.le.model;

/**
 * A Bluetooth device as listed on the scan screen and stored in tbl_scanlist.
 */
public class ScanList {
    /**
     * A saved device keeps this name on the scan list even when the board advertises another.
     */
    String name;
    /**
     * The key: addDevice lists each address only once.
     */
    String address;
    String pairId;
    boolean isItems;

    public ScanList(String name, String address, String pairId, boolean isItems) {
        this.name = name;
        this.address = address;
        this.pairId = pairId;
        this.isItems = isItems;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
