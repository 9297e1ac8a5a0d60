/*
 * Calls ApiClient.request without a login and checks the failed reply that reaches the callback.
 */
package com.jaldafen.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldafen.app.TestSupport;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Before
    public void startServers() throws Exception {
        StandIn.start();
    }

    @Test
    public void tradingCallsWithoutALoginAreRefusedAsExpired() throws Exception {
        final AtomicReference<ApiResponse> reply = new AtomicReference<>();
        final AtomicReference<Integer> type = new AtomicReference<>();
        // Request type 4 must come back unchanged as the second argument of onResponse, which the
        // last assertion checks.
        ApiClient.request("api/third/centre/info", new HashMap<String, String>(), 4, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response, int requestType) {
                reply.set(response);
                type.set(requestType);
            }
        });
        // The callback's values are held in AtomicReference because it may run off the test
        // thread, and the test polls until a reply is set.
        TestSupport.await(() -> reply.get() != null);
        assertTrue(reply.get().isFailed());
        // The refusal must carry code 1000000.
        assertEquals(1000000, reply.get().getCode());
        assertEquals(4, (int) type.get());
    }
}
