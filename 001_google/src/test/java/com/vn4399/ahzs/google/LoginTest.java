/*
 * Checks login against the local server. A guest login fills Config and is reported through
 * onLoginDone and a login_success event; logging in again keeps the uid, while switchAccount
 * brings a new token. The device id sent is the phone's device id when READ_PHONE_STATE is
 * granted, and otherwise the advertising id. The failure cases cover an empty advertising id,
 * which yields the server's refusal, an unreachable server, which yields a bare failure, and a
 * cancelled loading dialog, which reports onLoginCancel and drops the answer that arrives later.
 */
package com.vn4399.ahzs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ahzs.utils.Config;
import com.welvaren.sdk.SdkEndpoints;
import com.welvaren.sdk.base.data.DeviceInfoProvider;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends AppTestBase {
    @Test
    public void loginKeepsTheUidTheServerGaveThisDeviceAndSwitchGetsANewToken() throws Exception {
        launch();

        login(activity::login);
        String uid = Config.uid;
        String token = Config.token;
        assertFalse(uid.isEmpty());
        // Exactly one onLoginDone line; the empty msg leaves the trailing space.
        assertEquals(1, count("MogoMainActivityParent", "onLoginDone uid=" + uid + " token=" + token + " "));
        waitFor(() -> !events("login_success").isEmpty());
        assertEquals(uid, events("login_success").get(0).getString("uid"));

        login(activity::login);
        assertEquals(uid, Config.uid);

        login(activity::switchAccount);
        assertEquals(uid, Config.uid);
        assertNotEquals(token, Config.token);
    }

    @Test
    public void theFirstGuestLoginSendsThePhonesDeviceIdWhenAllowed() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Permission and device id are set before launch, as on a device where they exist from the
        // start.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        launch();

        login(activity::login);

        // The trailing & makes the match a whole query parameter rather than a prefix of a longer
        // id.
        assertTrue(loginRequest().contains("did=356938035643809&"));
        // Both device-id cases are expected to leave this sp_imei preference set to true.
        assertTrue(imeiFlag());
    }

    @Test
    public void withoutThePhonePermissionTheAdvertisingIdIsSent() {
        launch();

        login(activity::login);

        String advertisingId = DeviceInfoProvider.getInstance(activity).advertisingId;
        assertFalse(advertisingId.isEmpty());
        assertTrue(loginRequest().contains("did=" + advertisingId + "&"));
        assertTrue(imeiFlag());
    }

    @Test
    public void withNoIdToSendTheServersRefusalReachesTheGame() {
        // A device whose advertising id is empty.
        RuntimeEnvironment.getApplication().getSharedPreferences("advertising_id_client", Context.MODE_PRIVATE)
                .edit().putString("id", "").commit();
        launch();

        activity.login();
        // The server's message follows "login failed ", so the refusal gives this exact text.
        waitFor(() -> count("MainActivity", "login failed did is required") == 1);
        assertFalse(activity.isLoginned());
    }

    @Test
    public void withNoServerTheGameIsToldLoginFailed() throws Exception {
        launch();
        // Changed after launch so the opening log still reaches the working server and only the
        // login goes to the dead URL.
        SdkEndpoints.baseUrl = deadUrl();

        activity.login();
        // With no server message, only the prefix and its trailing space remain.
        waitFor(() -> count("MainActivity", "login failed ") == 1);
        assertFalse(activity.isLoginned());
    }

    @Test
    public void cancellingTheLoadingDialogDropsTheLateAnswer() throws Exception {
        launch();
        // A server that answers the login only when the test lets it.
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 on loopback picks a free port; a backlog of 0 lets the JDK use its default.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A code 0 reply whose content is itself a JSON string holding uid and token, hence
            // the double escaping: once for JSON and once for Java.
            byte[] body = "{\"code\":0,\"content\":\"{\\\"uid\\\":\\\"7\\\",\\\"token\\\":\\\"t\\\"}\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        SdkEndpoints.baseUrl = "http://" + slow.getAddress().getHostString() + ":" + slow.getAddress().getPort() + "/";
        try {
            activity.login();
            // The loading dialog is expected to be showing as soon as login returns, before any
            // answer exists.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            loading.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, count("MogoMainActivityParent", "onLoginCancel "));

            answer.countDown();
            // Waiting on the temp tag ensures the late answer has been handled before the test
            // checks that it changed nothing.
            waitFor(() -> !ShadowLog.getLogsForTag("temp").isEmpty());
            assertFalse(activity.isLoginned());
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges.
            slow.stop(0);
        }
    }

    private void login(Runnable call) {
        // Cleared first so a flag left by the previous login cannot end the wait before this call
        // completes.
        Config.isLoginDone = false;
        call.run();
        waitFor(() -> activity.isLoginned());
    }

    private String loginRequest() {
        for (String request : server.requests()) {
            // Returns the query string, starting at '?', of the first login request the server
            // recorded.
            if (request.startsWith("GET /user/entry/direct_login?")) {
                return request.substring(request.indexOf('?'));
            }
        }
        throw new AssertionError("no login request in " + server.requests());
    }

    private boolean imeiFlag() {
        return activity.getSharedPreferences("sp_imei", Context.MODE_PRIVATE).getBoolean("tempuser_use_open_imei", false);
    }
}
