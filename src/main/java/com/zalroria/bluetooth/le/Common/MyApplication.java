/*
 * Runs at process start: it records itself as a static singleton, starts OnClearFromRecentService,
 * then prepares the shared YouShareDatabase by naming its file and copying the bundled database
 * when that file is absent.
 */
package com.zalroria.bluetooth.le.Common;

import android.app.Application;
import android.content.Intent;

import com.zalroria.bluetooth.le.Databases.YouShareDatabase;
import com.zalroria.bluetooth.le.OnClearFromRecentService;

public class MyApplication extends Application {

    private static MyApplication mInstance;
    YouShareDatabase db;
    @Override
    public void onCreate() {

        super.onCreate();
        mInstance = this;
        Intent serviceIntent = new Intent(getBaseContext(), OnClearFromRecentService.class);
        startService(serviceIntent);
        db = YouShareDatabase.getInstance(mInstance);
        // Must run before createDatabaseIfNotExists, because the file name is empty until this
        // sets it.
        db.CreateClientDB(mInstance, "youshares");
        try {
            db.createDatabaseIfNotExists();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }



}
