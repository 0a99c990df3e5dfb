/*
 * Holds a set of text fields for a Wi-Fi entry and its router entry, each with a plain getter and
 * setter and no checks, so any field reads as null until set. The fields are package-private, so
 * code in the same package can read or write them without the accessors.
 */
package com.zalroria.bluetooth.le.WifiApp.model;

public class WifiDetaillist {
    String wifi_mac;
    String ro_mac;
    String ro_ssid;
    String ro_ip;
    String ro_pass;
    String wifi_name;
    String wifi_ssid;
    String wifi_pass;
    String wifi_ip;

    /**
     * Both flags are kept as String rather than boolean, so callers decide what text means set or
     * unset, and they must compare text to read them.
     */
    String is_updated;
    String is_deleted;

    /**
     * Stored as String like the other flags; nothing here limits which values it may hold.
     */
    String is_router;

    /**
     * Returns whatever was last set, or null if nothing was set.
     */
    public String getRo_mac() {
        return ro_mac;
    }

    public void setRo_mac(String ro_mac) {
        this.ro_mac = ro_mac;
    }

    public String getWifi_mac() {
        return wifi_mac;
    }

    public void setWifi_mac(String wifi_mac) {
        this.wifi_mac = wifi_mac;
    }

    public String getRo_ip() {
        return ro_ip;
    }

    public void setRo_ip(String ro_ip) {
        this.ro_ip = ro_ip;
    }

    public String getRo_ssid() {
        return ro_ssid;
    }

    public void setRo_ssid(String ro_ssid) {
        this.ro_ssid = ro_ssid;
    }

    public String getRo_pass() {
        return ro_pass;
    }

    public void setRo_pass(String ro_pass) {
        this.ro_pass = ro_pass;
    }

    public String getIs_router() {
        return is_router;
    }

    public void setIs_router(String is_router) {
        this.is_router = is_router;
    }

    public String getWifi_name() {
        return wifi_name;
    }

    public void setWifi_name(String wifi_name) {
        this.wifi_name = wifi_name;
    }

    public String getWifi_ssid() {
        return wifi_ssid;
    }

    public void setWifi_ssid(String wifi_ssid) {
        this.wifi_ssid = wifi_ssid;
    }

    public String getWifi_pass() {
        return wifi_pass;
    }

    public void setWifi_pass(String wifi_pass) {
        this.wifi_pass = wifi_pass;
    }

    public String getWifi_ip() {
        return wifi_ip;
    }

    public void setWifi_ip(String wifi_ip) {
        this.wifi_ip = wifi_ip;
    }

    public String getIs_updated() {
        return is_updated;
    }

    public void setIs_updated(String is_updated) {
        this.is_updated = is_updated;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }
}
