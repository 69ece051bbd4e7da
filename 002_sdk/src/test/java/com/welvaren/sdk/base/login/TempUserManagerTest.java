/*
 * Checks how LoginManager.guestLogin turns a canned server answer into a listener call and into
 * the kept user and session. setUp points SdkEndpoints at a fresh CannedServer and re-inits the
 * LoginManager singleton with a Robolectric activity. Each test then calls login, which queues one
 * status and body, starts the guest login and blocks until the loading dialog has closed. The
 * listener records its outcome as text in result, so one string comparison checks both which
 * callback fired and what it carried.
 */
package com.welvaren.sdk.base.login;

import static com.welvaren.sdk.CannedServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;

import com.welvaren.net.DialogError;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.sdk.CannedServer;
import com.welvaren.sdk.SdkEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The guest login's answer handling, through LoginManager as Welvaren calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class TempUserManagerTest {
    private CannedServer server;
    private Activity activity;
    /**
     * login resets this to null, so an answer that calls no listener method reads as null.
     */
    private String result;

    @Before
    public void setUp() throws Exception {
        server = new CannedServer();
        // SdkEndpoints holds statics, so each test points them at its own server, the log URL
        // included.
        SdkEndpoints.baseUrl = server.url();
        SdkEndpoints.logUrl = server.url() + "log";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.getInstance().init(activity);
    }

    @After
    public void tearDown() {
        // Log uploading is stopped while the server its URL points at is still up.
        ServerLogManager.stopLogging();
        server.stop();
    }

    @Test
    public void code0KeepsTheUserAndCompletesWithTheContent() throws Exception {
        // The content is a JSON string inside the JSON answer; its uid 7 and token t reach
        // onComplete and are also kept as the current user and session.
        assertEquals("complete 7 t", login(200, "{\"code\":0,\"content\":\"{\\\"uid\\\":\\\"7\\\",\\\"token\\\":\\\"t\\\"}\"}"));
        assertEquals("7", LoginManager.getInstance().getCurrentUser().uid);
        assertEquals("t", LoginManager.getInstance().getSession().token);
    }

    @Test
    public void failingAnswersReachTheListenerWithTheirText() throws Exception {
        // Codes -1 and 104 pass content on as the message. A missing code, an empty body, or code
        // 0 with content that is not JSON all give the fixed failure text. A body that is not JSON
        // at all, busy, is passed on as it is.
        assertEquals("error bad", login(200, "{\"code\":-1,\"content\":\"bad\"}"));
        assertEquals("error other", login(200, "{\"code\":104,\"content\":\"other\"}"));
        assertEquals("error 游客登录失败", login(200, "{\"msg\":\"x\"}"));
        assertEquals("error 游客登录失败", login(200, ""));
        assertEquals("error 游客登录失败", login(200, "{\"code\":0,\"content\":\"x\"}"));
        assertEquals("error busy", login(200, "busy"));
    }

    @Test
    public void codes102To106AreSilent() throws Exception {
        // Code 102 calls no listener method, so login returns the null it set.
        assertNull(login(200, "{\"code\":102,\"content\":\"x\"}"));
    }

    @Test
    public void aFailedRequestNamesOnlyAPositiveCode() throws Exception {
        // A 500 answer whose body carries code 5 adds that code to the fixed text. A 500 body with
        // no JSON code leaves the message empty.
        assertEquals("error 请求失败，错误码：5", login(500, "{\"code\":5}"));
        assertEquals("error ", login(500, "oops"));
    }

    /** Logs in against the canned answer; gives what the listener heard, or null. */
    private String login(int status, String body) throws InterruptedException {
        // The answer is queued before guestLogin sends its request.
        server.answer(status, body);
        result = null;
        LoginManager.getInstance().guestLogin(activity, new WelvarenDialogListener() {
            @Override
            public void onComplete(Bundle values) {
                result = "complete " + values.getString("uid") + " " + values.getString("token");
            }

            @Override
            public void onError(DialogError e) {
                result = "error " + e.getMessage();
            }

            @Override
            public void onWelvarenException(WelvarenException e) {
                result = "exception";
            }

            @Override
            public void onCancel() {
                result = "cancel";
            }
        });
        // The loading dialog closes when the answer is handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return result;
    }
}
