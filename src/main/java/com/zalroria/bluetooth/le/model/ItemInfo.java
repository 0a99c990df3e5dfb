/*
 * Holds one row of tbl_switch for a device, every column as a string with its own getter and
 * setter.
 */
package com.zalroria.bluetooth.le.model;

/**
 * One switch of a device as stored in tbl_switch; every value is kept as text, as the table holds
 * it.
 */
public class ItemInfo {
    String device_name;
    /**
     * Address of the device this switch belongs to; switch rows are looked up by it.
     */
    String device_address;
    /**
     * Switch number as text, so parse it before any arithmetic.
     */
    String swtich_num;
    /**
     * Switch state as text; the tests read "1" for a switch that is on.
     */
    String switch_status;
    /**
     * Name the user gave the switch, changed through the rename dialog on the settings page.
     */
    String swich_name;
    /**
     * Flag column kept as text, like every other value here.
     */
    String is_deleted;
    String is_connected;

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_address() {
        return device_address;
    }

    public void setDevice_address(String device_address) {
        this.device_address = device_address;
    }

    public String getSwtich_num() {
        return swtich_num;
    }

    public void setSwtich_num(String swtich_num) {
        this.swtich_num = swtich_num;
    }

    public String getSwitch_status() {
        return switch_status;
    }

    public void setSwitch_status(String switch_status) {
        this.switch_status = switch_status;
    }

    public String getSwich_name() {
        return swich_name;
    }

    public void setSwich_name(String swich_name) {
        this.swich_name = swich_name;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getIs_connected() {
        return is_connected;
    }

    public void setIs_connected(String is_connected) {
        this.is_connected = is_connected;
    }
}
