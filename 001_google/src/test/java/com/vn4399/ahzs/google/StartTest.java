/*
 * Checks start-up and shutdown. The opening open_game event has uid 0 before any login, the
 * batch's common fields match DeviceInfoProvider, and the Facebook SDK initialises once. Finishing
 * the activity clears the Facebook access token, logs exitSdk twice and lets the java.util.Timer
 * thread end.
 */
package com.vn4399.ahzs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.facebook.AccessToken;
import com.welvaren.sdk.base.data.DeviceInfoProvider;

import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void startSendsTheOpeningLogAndFinishingStopsTheSdk() throws Exception {
        launch();

        JSONObject openGame = events("open_game").get(0);
        assertEquals("0", openGame.getString("uid"));
        JSONObject common = lastCommon();
        DeviceInfoProvider deviceInfo = DeviceInfoProvider.getInstance(activity);
        assertEquals("8", common.getString("gameId"));
        assertEquals(deviceInfo.device, common.getString("device"));
        assertEquals(deviceInfo.screen, common.getString("screen"));
        assertEquals(deviceInfo.advertisingId, common.getString("advertising_id"));
        assertEquals(deviceInfo.appVersion, openGame.getString("appVersion"));
        assertEquals(1, count("FacebookSdk", "initialized for com.vn4399.ahzs.google"));

        AccessToken.setCurrentAccessToken(new AccessToken());
        finishActivity();
        assertNull(AccessToken.getCurrentAccessToken());

        // One finish is expected to produce two exitSdk lines under this tag.
        assertEquals(2, count("mi_MainActivity", "exitSdk"));
        // Polled because the timer thread ends only some time after its timer is cancelled.
        waitFor(() -> !timerRunning());
    }
}
