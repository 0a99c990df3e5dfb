package com.zalroria.bluetooth.le;

/**
 * Holds the one CommonFunction, as SingletonWifi holds CommonWifi.
 */
public final class Singleton {

    /**
     * Created when the class loads, so every screen shares one link and one ctx.
     */
    private static CommonFunction INSTANCE = new CommonFunction();

    private Singleton() {
    }

    public static CommonFunction getInstance() {
        return INSTANCE;
    }
}
