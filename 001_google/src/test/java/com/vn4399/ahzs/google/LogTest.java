/*
 * Checks that game logging calls reach the log server as JSON batches, with each named event filed
 * under data. An accepted batch is not sent again. createRoleLog yields a select_server event and,
 * about five seconds later, create_role. A batch the server never received goes out again with the
 * next event.
 */
package com.vn4399.ahzs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.welvaren.sdk.SdkEndpoints;
import com.welvaren.sdk.base.login.ServerLogManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LogTest extends AppTestBase {
    @Test
    public void gameEventsReachTheLogServer() throws Exception {
        launch();

        activity.enterGameLog("3");
        waitForLogAnswer(2);
        assertEquals("3", events("select_server").get(0).getString("serverId"));

        // This field is static, so the test sets it here rather than inheriting whatever an
        // earlier test left in the process.
        ServerLogManager.roleName = "";
        activity.roleLevelLog("26", "3");
        waitForLogAnswer(3);
        assertEquals("26", events("role_level_change").get(0).getString("roleLevel"));
        // roleLevelLog also writes the event to a debug file on external storage, and the test
        // reads it back for the roleLevel field.
        File debugFile = new File(Environment.getExternalStorageDirectory(), "welvaren_debug/role_level_log.txt");
        assertTrue(new String(Files.readAllBytes(debugFile.toPath()), StandardCharsets.UTF_8).contains("\"roleLevel\":\"26\""));

        activity.activityBeforeLoginLog();
        waitForLogAnswer(4);
        assertEquals(1, events("open_login").size());
        // Each accepted batch cleared the stored one, so no event went twice.
        assertEquals(1, events("select_server").size());
        assertEquals(1, events("role_level_change").size());

        // A non-numeric level throws before any request is sent, so after the pause the count
        // stays at 4: the opening batch plus the three events above.
        assertThrows(NumberFormatException.class, () -> activity.roleLevelLog("abc", "3"));
        Thread.sleep(300);
        assertEquals(4, server.requests().size());
    }

    @Test
    public void createRoleLogsTheServerThenTheRoleAboutFiveSecondsLater() throws Exception {
        launch();

        activity.createRoleLog("Hero", "3");
        waitFor(() -> server.acceptedLogs().size() >= 3 && !events("create_role").isEmpty());

        JSONObject selectServer = events("select_server").get(0);
        JSONObject createRole = events("create_role").get(0);
        assertEquals("Hero", createRole.getString("roleName"));
        // eventTime values are parsed as longs and treated as seconds, so 4 to 6 brackets the
        // five-second delay.
        long apart = Long.parseLong(createRole.getString("eventTime")) - Long.parseLong(selectServer.getString("eventTime"));
        assertTrue("seconds apart: " + apart, apart >= 4 && apart <= 6);
    }

    @Test
    public void aBatchTheServerDidNotTakeGoesAgainWithTheNextEvent() throws Exception {
        launch();
        String logUrl = SdkEndpoints.logUrl;
        // Points logging at a port where nothing listens, so the first upload fails and a "log
        // fail" line appears.
        SdkEndpoints.logUrl = deadUrl() + "log/upload";

        activity.enterGameLog("3");
        waitFor(() -> !ShadowLog.getLogsForTag("log fail").isEmpty());
        SdkEndpoints.logUrl = logUrl;
        activity.roleLevelLog("27", "3");
        // Only 2 answered batches are expected: the opening one and the one carrying the resent
        // select_server together with the new role_level_change.
        waitForLogAnswer(2);

        assertEquals("3", events("select_server").get(0).getString("serverId"));
        assertEquals("27", events("role_level_change").get(0).getString("roleLevel"));
    }
}
