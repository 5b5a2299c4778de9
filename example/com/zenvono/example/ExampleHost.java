/*
 * Builds the device and the game install under Robolectric for the example run. backend() starts
 * the stub backend once and publishes its base URL as a system property. startGame must call it
 * before the activity is created, so the SDK finds that URL when it initialises. waitFor advances
 * the main looper while worker threads finish requests, and open launches the activity that
 * another activity asked for.
 */
package com.zenvono.example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.zenvono.backend.StubBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device and the game's install under Robolectric: starts the stand-in backend on this
 * machine and points the SDK at it, mounts the external storage, grants the permissions, gives the
 * game's manifest meta-data and starts {@link ExampleGameActivity}.
 */
public final class ExampleHost {

    public static final int APP_ID = 1001;
    public static final String APP_KEY = "example-app-key";
    public static final String CHANNEL_ID = "7";

    /**
     * Static, so one backend serves every game started in this JVM.
     */
    private static StubBackend backend;

    private ExampleHost() {
    }

    /** The stand-in backend; started once, before the SDK reads its base URL. */
    public static StubBackend backend() {
        if (backend == null) {
            backend = StubBackend.start();
            // Set only on the first call; later calls keep both the running backend and this
            // property.
            System.setProperty("zenvono.sdk.url", backend.baseUrl());
        }
        return backend;
    }

    /** Installs the game with its permissions granted and starts it (the SDK initialises). */
    public static ExampleGameActivity startGame() {
        return startGame(true);
    }

    public static ExampleGameActivity startGame(boolean grantPermissions) {
        // Must run before the activity is built, because the SDK reads the URL property during
        // init in onCreate.
        backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // With false, both permissions stay ungranted, so code that checks READ_PHONE_STATE takes
        // its denied path.
        if (grantPermissions) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);
        }
        // As the game's manifest would: <meta-data android:name="AF_APPID" android:value="1001"/> ...
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // A fresh Bundle replaces any meta-data the package already had. APP_ID goes in as an int,
        // while the key and the channel go in as strings.
        Bundle metaData = new Bundle();
        metaData.putInt("AF_APPID", APP_ID);
        metaData.putString("AF_APPKEY", APP_KEY);
        metaData.putString("AF_CHANNELID", CHANNEL_ID);
        info.metaData = metaData;
        // setup() drives the activity through its lifecycle to resumed, so onCreate, and with it
        // SDK init, has run by the time this returns.
        return Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    /** Runs the main thread (and its clock) until the condition holds; replies arrive from a worker thread. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The 10-second limit is real time, not the simulated clock.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs main-thread work that is due, such as replies NetClient posts from its worker,
            // and moves the shadow clock forward 10 ms. The condition is checked only after this
            // step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives the worker thread time to finish its HTTP exchange before
                // the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports false, the same as a timeout.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Starts, as Android would, the next activity the given one asked for. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        // Taking the intent removes it from the shadow's queue, so each started activity can be
        // opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares the full class name of the intent's component. An AssertionError names the
        // expected screen and shows what was started, or null if nothing was.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }
}
