/*
 * Stand-in backend (the other version's servers can't be reached here): the other version's API,
 * on the program's users and accounts. That version signs inside its params (the sorted non-empty
 * params as "name=value&", then "key=" and its signing key, MD5), names the login by the "token"
 * param and the trading login by "trade_token" (the user's pay token), and answers with a string
 * "code": "1000" when it went through.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RenvitecApi {
    static final String SIGN_KEY = "RENVITEC_SIGN_KEY";

    static void register(HttpApi api) {
        api.routeOwnChecks("trade/bindMobile", loggedIn(RenvitecApi::bindMobile));
        api.routeOwnChecks("trade/balance", trading(RenvitecApi::balance));
    }

    /** The phone named in p must be the login's own. */
    static JSONObject bindMobile(Call call) throws Exception {
        JSONObject p = new JSONObject(call.param("p"));
        if (!call.user.phone.equals(p.optString("mobile"))) {
            return fail("1005", "手机号与登录账号不一致");
        }
        return ok().put("data", new JSONObject().put("mid", p.optString("mid")).put("mobile", call.user.phone));
    }

    static JSONObject balance(Call call) throws Exception {
        return ok().put("data", AccountApi.money(call.user.account.balance));
    }

    /** Checks the sign and the login token, and hands the call on with the token's user. */
    static Endpoint loggedIn(Endpoint endpoint) {
        return call -> {
            if (!sign(call.params).equals(call.param("sign"))) {
                return fail("1003", "签名错误");
            }
            User user = Backend.STATE.userByToken(call.param("token"));
            if (user == null) {
                return fail("1001", "登录已过期，请重新登录");
            }
            return endpoint.handle(new Call(call.path, call.params, call.headers, user));
        };
    }

    /** As loggedIn, and trade_token must be the user's pay token. */
    static Endpoint trading(Endpoint endpoint) {
        return loggedIn(call -> call.user.payToken != null && call.user.payToken.equals(call.param("trade_token"))
                ? endpoint.handle(call) : fail("1002", "交易密码已过期，请重新登录"));
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("code", "1000").put("message", "成功");
    }

    static JSONObject fail(String code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    static String sign(Map<String, String> params) throws Exception {
        List<String> names = new ArrayList<>(params.keySet());
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            if (!params.get(name).isEmpty() && !name.equals("sign")) {
                text.append(name).append('=').append(params.get(name)).append('&');
            }
        }
        text.append("key=").append(SIGN_KEY);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
