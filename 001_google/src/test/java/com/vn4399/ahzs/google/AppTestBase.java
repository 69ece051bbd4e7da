/*
 * Shared JUnit base for tests that run MainActivity under Robolectric. Before each test it starts
 * a StandInServer on a free port, points SdkEndpoints at it and resets process-wide flags; after
 * each test it finishes any live activity and stops the server. Tests call launch, then drive the
 * activity and use waitFor, which idles the main looper between polls so posted main-thread work
 * runs while background network answers arrive. events and lastCommon read the JSON log batches
 * the server accepted, while count, views, deadUrl and timerRunning inspect log lines, view trees,
 * ports and threads.
 */
package com.vn4399.ahzs.google;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ahzs.utils.Config;
import com.android.vending.billing.PlayBilling;
import com.welvaren.sdk.SdkEndpoints;
import com.welvaren.sdk.pay.catalog.ProductCatalog;
import com.welvaren.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs MainActivity under Robolectric against the SDK server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so the URLs below must be read back from the
        // server.
        server = StandInServer.start(0);
        SdkEndpoints.baseUrl = server.baseUrl();
        SdkEndpoints.logUrl = server.logUrl();
        // These live for the whole process, as on a device; each test starts the app anew.
        Config.isLoginDone = false;
        ProductCatalog.paymentEnabled = true;
        PlayBilling.setAnswerPaid(false);
    }

    @After
    public void stopAll() {
        // Skipped when no test launched the activity or the test already finished it itself, so
        // destroy is never driven twice.
        if (controller != null && !activity.isDestroyed()) {
            finishActivity();
        }
        server.stop();
    }

    /** Starts MainActivity as Android would and waits until its opening log is answered. */
    protected void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        activity = controller.get();
        // Waiting for the opening batch keeps it from racing with the events the test sends next.
        waitForLogAnswer(1);
    }

    protected void finishActivity() {
        activity.finish();
        controller.pause().stop().destroy();
    }

    /** Waits until the server has accepted that many log batches and the app has handled each answer. */
    protected void waitForLogAnswer(int batches) {
        // Both counts are needed because the server can accept a batch before the app logs its
        // answer under "log ok". For example, waitForLogAnswer(2) needs a second accepted batch
        // and a second "log ok" line.
        waitFor(() -> server.acceptedLogs().size() >= batches && ShadowLog.getLogsForTag("log ok").size() >= batches);
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 seconds. Each pass idles the main looper, then checks, then sleeps 20
        // ms so background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The events of that name in every batch the server accepted, in order. */
    protected List<JSONObject> events(String name) {
        List<JSONObject> events = new ArrayList<>();
        try {
            for (String data : server.acceptedLogs()) {
                // optJSONArray yields null for a batch without that event name, and the loop guard
                // then skips the batch instead of throwing.
                JSONArray batch = new JSONObject(data).getJSONObject("data").optJSONArray(name);
                for (int i = 0; batch != null && i < batch.length(); i++) {
                    events.add(batch.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return events;
    }

    /** The common fields of the newest batch the server accepted. */
    protected JSONObject lastCommon() throws JSONException {
        List<String> logs = server.acceptedLogs();
        // Needs at least one accepted batch; with none, get(-1) throws.
        return new JSONObject(logs.get(logs.size() - 1)).getJSONObject("data").getJSONObject("common");
    }

    protected static int count(String tag, String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches the whole message exactly, not a prefix.
            if (item.msg.equals(message)) {
                n++;
            }
        }
        return n;
    }

    /** The views of that type under root. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first and including root itself, so results come in view-tree order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(views(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** A URL on this machine where nothing listens. */
    protected static String deadUrl() throws IOException {
        // Once this server stops, nothing listens on the port it held, so requests to the returned
        // URL cannot connect.
        StandInServer gone = StandInServer.start(0);
        gone.stop();
        return gone.baseUrl();
    }

    /** java.util.Timer threads are named "Timer-N" and end once their timer is cancelled. */
    protected static boolean timerRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
