package com.zalroria.bluetooth.le;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.zalroria.bluetooth.le.Databases.YouShareDatabase;
import com.zalroria.bluetooth.le.activites.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The user's hand on the phone: starts the app from its launcher, follows the screens it opens,
 * taps and lets time pass.
 */
public class Phone {
    /**
     * The order matters: answer() and the splash's result both pair results with these names index
     * by index.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE};

    final Application app = RuntimeEnvironment.getApplication();

    Phone() {
        // The database holder is process-wide; each test's app has a fresh data folder.
        YouShareDatabase.mInstance = null;
    }

    /** Opens the app from its launcher icon; the permission request stays unanswered. */
    SplashActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /** Opens the app, grants the six permissions, waits the 2 s and returns the first screen. */
    <T extends Activity> T start() {
        return this.<T>startScreen().get();
    }

    /** As start(), with the first screen's controller, to take it through its lifecycle. */
    <T extends Activity> ActivityController<T> startScreen() {
        SplashActivity splash = launch();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A new int[] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED. The shadow is
        // granted first so permission checks agree with this result.
        splash.onRequestPermissionsResult(0, PERMISSIONS, new int[PERMISSIONS.length]);
        // The splash waits 2 s before opening the next screen.
        idle(2000);
        return open(splash);
    }

    /** The user's answers to the permissions `screen` asked for last, as the system hands them on. */
    static void answer(Activity screen, int... results) {
        // The permission request shows up as an activity started for result. The reply carries the
        // names and codes under the extras the system uses, with 0 granted and -1 denied, in
        // PERMISSIONS order.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle(0);
    }

    /** The screen that `from` opened last, brought up as the phone does. */
    <T extends Activity> T next(Activity from) {
        return this.<T>open(from).get();
    }

    /**
     * The cast is not checked; a wrong T shows up as a ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    <T extends Activity> ActivityController<T> open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened from " + from.getClass().getSimpleName(), intent);
        try {
            // The screen is built from the intent it was opened with, so getIntent() and its
            // extras are what the opener set.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            idle(0);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result `child` finished with back to `parent`, which comes to the front again. */
    void back(ActivityController<? extends Activity> parent, Activity child) {
        // Pause, result, then resume, in the order the phone delivers onActivityResult before
        // onResume.
        parent.pause();
        shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        parent.resume();
        idle(0);
    }

    /** The view `view` of row `position` in the RecyclerView `list`, laid out as on screen. */
    static View row(Activity screen, int list, int position, int view) {
        RecyclerView recycler = screen.findViewById(list);
        // Nothing lays the list out on its own here. Without measure and layout there are no view
        // holders, and the lookup returns null. Rows beyond a 1920 px screen have no holder
        // either.
        recycler.measure(1080, 1920);
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(view);
    }

    /** A touch on a view that listens for touches. */
    static void touch(View view) {
        // Only ACTION_DOWN is sent, so this reaches touch listeners that act on the down event;
        // onClick never fires.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(0);
    }

    /** A finger held on a view past the long-press time, then lifted. */
    static void press(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // 1000 ms is past the default 500 ms long-press timeout.
        idle(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        idle(0);
    }

    static void click(View view) {
        view.performClick();
        idle(0);
    }

    /** Lets `millis` of the phone's time pass, running what falls due. */
    static void idle(long millis) {
        // The main looper's clock moves forward by exactly `millis`, and every task due by then
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the phone until `done` holds, letting the link's threads work in real time while the
     * phone's own time passes in steps of 100 ms, for at most `millis` of the phone's time.
     */
    static void until(long millis, BooleanSupplier done) {
        // The condition is checked at phone times 0, 100, …, `millis`. For 2000 that is 21 checks.
        // The state after the last step is never checked.
        for (long t = 0; t <= millis; t += 100) {
            if (done.getAsBoolean()) {
                return;
            }
            step();
        }
        throw new AssertionError("not reached within " + millis + " ms");
    }

    /** Lets `millis` of the phone's time pass in the steps of until(). */
    static void pass(long millis) {
        // pass(1000) is 10 steps: 1000 ms of phone time and about 100 ms of real time.
        for (long t = 0; t < millis; t += 100) {
            step();
        }
    }

    /** 10 ms of real time for the link's threads, then 100 ms of the phone's. */
    private static void step() {
        try {
            // Real time is a tenth of phone time. An interrupt fails the test rather than going
            // unnoticed.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(100);
    }
}
