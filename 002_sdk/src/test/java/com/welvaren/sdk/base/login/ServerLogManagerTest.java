/*
 * Robolectric tests of ServerLogManager's stored log batch, kept under logData in the
 * statistics_log_base preferences. They check that mergeLogData moves shared keys into a common
 * object and appends per-event entries. They also check that unparseable stored text starts a
 * fresh batch, and that postLog clears the stored batch only for certain events and only when the
 * server replies with code 1.
 */
package com.welvaren.sdk.base.login;

import static com.welvaren.sdk.CannedServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.welvaren.sdk.CannedServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServerLogManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mergeLiftsCommonKeysAndBuildsUpEventsOfOneName() throws Exception {
        // The first merged batch is stored so that the second merge builds on it.
        store(ServerLogManager.mergeLogData(context,
                new JSONObject().put("gameId", "8").put("did", "d1").put("uid", "0").put("roleName", "A"), "open_game"));

        JSONObject data = ServerLogManager.mergeLogData(context,
                new JSONObject().put("gameId", "9").put("uid", "5").put("roleName", "B"), "open_game").getJSONObject("data");

        JSONObject common = data.getJSONObject("common");
        // common takes the newest gameId, 9, while did from the first merge is kept.
        assertEquals("9", common.getString("gameId"));
        assertEquals("d1", common.getString("did"));
        JSONArray events = data.getJSONArray("open_game");
        assertEquals(2, events.length());
        // uid stays in each event entry, so the first entry keeps "0" alongside the second entry's
        // "5".
        assertEquals("0", events.getJSONObject(0).getString("uid"));
        assertEquals("B", events.getJSONObject(1).getString("roleName"));
        // Keys lifted into common are removed from the event entry.
        assertFalse(events.getJSONObject(1).has("gameId"));
        assertFalse(events.getJSONObject(1).has("did"));
    }

    @Test
    public void storedTextThatDoesNotParseGivesANewBatch() throws Exception {
        // "x" does not parse as JSON.
        context.getSharedPreferences("statistics_log_base", Context.MODE_PRIVATE).edit().putString("logData", "x").commit();

        JSONObject data = ServerLogManager.mergeLogData(context, new JSONObject().put("uid", "5"), "open_game").getJSONObject("data");

        assertEquals("5", data.getJSONArray("open_game").getJSONObject(0).getString("uid"));
    }

    @Test
    public void onlyTheListedEventsClearTheStoredBatchAndOnlyOnCode1() throws Exception {
        CannedServer server = new CannedServer();
        // Smallest batch that postLog accepts, with an empty common object.
        JSONObject batch = new JSONObject().put("data", new JSONObject().put("common", new JSONObject()));
        try {
            server.answer(200, "{\"code\":\"1\"}");
            // With code 1, send_error leaves the batch stored while create_role clears it to "".
            assertEquals(batch.toString(), post(batch, server, "send_error"));
            assertEquals("", post(batch, server, "create_role"));

            server.answer(200, "{\"code\":\"0\"}");
            // Code "0" keeps the batch even for create_role.
            assertEquals(batch.toString(), post(batch, server, "create_role"));
        } finally {
            server.stop();
        }
    }

    /** Stores the batch, posts it for that event, and gives what is stored once the answer is handled. */
    private String post(JSONObject batch, CannedServer server, String eventName) throws InterruptedException {
        store(batch);
        // Counts earlier "log ok" entries so the wait ends only on the entry from this post.
        int answers = ShadowLog.getLogsForTag("log ok").size();
        ServerLogManager.postLog(context, batch, server.url(), eventName);
        // postLog logs under the tag "log ok" once it has handled the answer, which happens on the
        // main looper that waitFor runs.
        waitFor(() -> ShadowLog.getLogsForTag("log ok").size() > answers);
        return context.getSharedPreferences("statistics_log_base", Context.MODE_PRIVATE).getString("logData", null);
    }

    private void store(JSONObject batch) {
        context.getSharedPreferences("statistics_log_base", Context.MODE_PRIVATE).edit().putString("logData", batch.toString()).commit();
    }
}
