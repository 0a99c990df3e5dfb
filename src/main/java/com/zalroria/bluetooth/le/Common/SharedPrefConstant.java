/*
 * Thin wrapper over the app's default SharedPreferences. The string constants name keys, each save
 * method opens an editor, writes one value and commits it synchronously, and each getter supplies
 * its own fallback when the key is absent.
 */
package com.zalroria.bluetooth.le.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefConstant {

    private SharedPreferences appSharedPrefs;
    public static final String isConnection = "isConnection";
    public static final String WHICHTYPE = "WHICHTYPE";
    public static final String LASTCOMMAND = "LASTCOMMAND";
    public static final String DEVICENAME = "DEVICENAME";
    public static final String MACADDRESS = "MACADDRESS";
    public static final String SETWIFIIP = "SETWIFIIP";
    public static final String WIFISSID = "WIFISSID";
    public static final String WIFINAME = "WIFINAME";
    public static final String SETWIFIPORT = "SETWIFIPORT";
    public static final String SETBLEDATE = "SETBLEDATE";
    public static final String SETWIFIDATE = "SETWIFIDATE";



    public SharedPrefConstant(Context context) {
        this.appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }



    /**
     * Removes every key in the default preferences file, not only the ones named here, and commits
     * at once.
     */
    public void clearData(){
        SharedPreferences.Editor editor = appSharedPrefs.edit();
        editor.clear();
        editor.commit();

    }

    public boolean getSharedPrefBoolean(String key) {
        return appSharedPrefs.getBoolean(key, false);
    }

    public void SaveSharedPrefBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = appSharedPrefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void SaveSharedPrefString(String key, String value)
    {
        SharedPreferences.Editor editor = appSharedPrefs.edit();
        editor.putString(key, value);
        editor.commit();
    }


    public String getSharedPrefString(String key)
    {
        return appSharedPrefs.getString(key, "");
    }


    public void SaveSharedPrefInt(String key, int value) {
        SharedPreferences.Editor editor = appSharedPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    /**
     * Returns 80 when the key has never been saved, unlike the other getters, whose fallbacks are
     * false, an empty string and -1.
     */
    public int getSharedPrefInt(String key)
    {
        return appSharedPrefs.getInt(key,80);
    }




    public long getSharedPrefLong(String key){
        return appSharedPrefs.getLong(key, -1);
    }

    public void SaveSharedPrefLong(String key, long value) {
        SharedPreferences.Editor editor = appSharedPrefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Writes exactly as SaveSharedPrefString does; the two differ only in the fallback their
     * getters return.
     */
    public void SaveSharedLastCommand(String key, String value)
    {
        SharedPreferences.Editor editor = appSharedPrefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * An unset key yields the fixed command string below rather than an empty string, so callers
     * get a non-empty value unless an empty string was stored.
     */
    public String getSharedLastCommand(String key)
    {
        return appSharedPrefs.getString(key, "+SB:4001#");
    }

}
