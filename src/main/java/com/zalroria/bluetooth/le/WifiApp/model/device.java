package com.zalroria.bluetooth.le.WifiApp.model;

/**
 * One network found by a Wi-Fi scan: its SSID and its security capabilities.
 */
public class device {
    /**
     * The SSID, shown by WifiScanAdapter as the row text.
     */
    String name;
    String capabilities;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }
}
