/*
 * Runs as a JUnit test so the whole start-up can be driven and watched from a desktop JVM. Unlike
 * AppTestBase, it hands the server URLs over as system properties rather than setting SdkEndpoints
 * fields. Its wait also ends quietly after 20 seconds instead of failing.
 */
package com.vn4399.ahzs.google;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvaren.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android is the host of MainActivity, and here Robolectric stands in for it. Starts the
 * SDK server stand-in on this machine, points the SDK at it, runs MainActivity through create,
 * start and resume, waits for the opening log to be answered, then finishes the activity.
 * Prints the app's log and what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        // Sends Robolectric's captured Android log lines to standard output as they are written.
        ShadowLog.stream = System.out;
        StandInServer server = StandInServer.start(0);
        System.setProperty("welvaren.baseUrl", server.baseUrl());
        System.setProperty("welvaren.logUrl", server.logUrl());
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
            long end = System.currentTimeMillis() + 20000;
            // Polls every 100 ms, idling the main looper each time, until the first batch is
            // accepted or 20 seconds pass.
            while (server.acceptedLogs().isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            // The extra half second and idle let the app handle the server's answer before the
            // activity is finished.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            controller.get().finish();
            controller.pause().stop().destroy();
        } finally {
            // Stopped in finally so an exception during start-up still releases the port; the
            // recorded requests stay readable afterwards.
            server.stop();
        }
        System.out.println("---- the SDK server stand-in received:");
        for (String request : server.requests()) {
            System.out.println(request);
        }
        System.out.println("---- log batches it accepted:");
        for (String data : server.acceptedLogs()) {
            System.out.println(data);
        }
    }
}
