/*
 * Gives every caller the same CommonWifi object, created when the class loads, so all callers
 * share its client and context.
 */
package com.zalroria.bluetooth.le.WifiApp.utill;

public final class SingletonWifi {

    private static CommonWifi INSTANCE = new CommonWifi();

    private SingletonWifi() {
    }

    public static CommonWifi getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CommonWifi();
            return INSTANCE;
        }
        return INSTANCE;
    }
}
