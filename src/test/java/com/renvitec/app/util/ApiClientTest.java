/*
 * A Robolectric test that sends a signed balance request through ApiClient and checks the reply.
 * Before the test, a user with a balance of 2500 is registered in Backend.STATE, and that user's
 * login and pay tokens are saved through LoginPreferences. requestBalance reads both tokens back
 * through UserSession and adds a timestamp and a sign. It then enqueues the call and waits until
 * the callback has stored a body.
 */
package com.renvitec.app.util;

import static org.junit.Assert.assertEquals;

import com.jaldafen.app.TestSupport;
import com.jaldafen.app.helper.LoginPreferences;
import com.renvitec.app.fragment.BalanceApi;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import standin.Backend;
import standin.StandIn;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private User user;

    @Before
    public void logIn() throws Exception {
        StandIn.start();
        user = new User("13800000009", "secret1");
        // The nanoTime suffix gives each run a pay token that differs from earlier ones.
        user.payToken = "pay" + System.nanoTime();
        user.account.balance = 2500;
        Backend.STATE.users.put(user.phone, user);
        LoginPreferences login = new LoginPreferences(RuntimeEnvironment.getApplication());
        login.saveLogin(Backend.STATE.newToken(user), user.phone, 3600_000L);
        login.savePayToken(user.payToken, 3600_000L);
    }

    @Test
    public void aSignedRequestBringsTheAccountBalanceBackThroughTheCallback() throws Exception {
        JSONObject reply = requestBalance();
        // A code of "1000" marks a successful reply; the balance of 2500 comes back with two
        // decimals.
        assertEquals("1000", reply.getString("code"));
        assertEquals("2500.00", reply.getString("data"));
    }

    private JSONObject requestBalance() throws Exception {
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", session.getToken());
        params.put("trade_token", session.getTradeToken());
        params.put("timestamp", "" + System.currentTimeMillis());
        // The sign is added last, so it is computed over the token, trade token and timestamp
        // alone.
        params.put("sign", NumberFormatter.sign(params));
        // An AtomicReference carries the body from the callback, which may run on another thread,
        // to the waiting test thread.
        final AtomicReference<String> body = new AtomicReference<String>();
        ApiClient.getInstance().request(BalanceApi.class).params(params).enqueue(new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                body.set(s);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure is wrapped as a JSON code holding the error's text, so the assertion
                // on the code fails and shows that error.
                body.set("{\"code\":\"" + error + "\"}");
            }
        });
        TestSupport.await(() -> body.get() != null);
        return new JSONObject(body.get());
    }
}
