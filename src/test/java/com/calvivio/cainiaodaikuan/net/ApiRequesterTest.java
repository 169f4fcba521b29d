/*
 * Checks that every ApiRequester outcome reaches the listener on the main thread together with the
 * path of the request: a success with the server's data, a refusal with the server's message and a
 * connection failure with no response. Each request is sent to a local API server and the shared
 * Reply blocks until a callback arrives.
 */
package com.calvivio.cainiaodaikuan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvivio.cainiaodaikuan.testutil.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiRequesterTest {

    private ApiServer server;
    /**
     * Reply is the listener; it records success, thread, path, response and message, and await
     * blocks until a callback has arrived.
     */
    private final TestServer.Reply reply = new TestServer.Reply();
    private ApiRequester requester;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        requester = new ApiRequester(reply, Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void successReachesOnSuccessOnTheMainThreadWithItsPathAndTheServersData() throws Exception {
        requester.addEvent("user/addEvent", "click", "product click", "label", "event", "key");
        // await returns only after a callback, so the checks below read final values.
        reply.await();

        assertTrue(reply.success);
        assertTrue(reply.onMainThread);
        assertEquals("user/addEvent", reply.path);
        // The event is the first one stored, so the server reports a count of 1.
        assertEquals(1, reply.response.getJSONObject("data").getInt("count"));
    }

    @Test
    public void refusedRequestReachesOnFailureWithTheServersMessage() throws Exception {
        // the path is not the first argument here, yet it is the one reported back
        requester.login("13800000000", "wrong-password", "user/login0", "machine", false);
        reply.await();

        assertFalse(reply.success);
        assertTrue(reply.onMainThread);
        assertEquals("user/login0", reply.path);
        JSONObject data = reply.response.getJSONObject("data");
        // The message must be non-empty, and the listener receives the same message the server
        // sent.
        assertFalse(data.getString("msg").isEmpty());
        assertEquals(data.getString("msg"), reply.message);
    }

    @Test
    public void deadServerReachesOnFailureWithNoResponse() {
        // The server is stopped before the request, so the connection itself fails.
        server.stop();
        requester.requestWithToken(ApiPaths.GET_INFO, "token");
        reply.await();

        assertFalse(reply.success);
        assertTrue(reply.onMainThread);
        assertEquals(ApiPaths.GET_INFO, reply.path);
        // With no server reply the response is null, yet the path is still reported.
        assertNull(reply.response);
    }
}
