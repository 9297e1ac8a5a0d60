/*
 * Stand-in backend (the app's servers can't be reached here): the user's own paths: SMS codes,
 * register, log in, reset the password, the trading password and its pay token, the profile,
 * and the account-opening web form (a plain HTML page served here).
 */
package standin;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class UserApi {
    /** How long a login lasts, in ms (the app adds expiredIn to the time of login). */
    static final long LOGIN_MS = 7 * 24 * 3600_000L;
    /** How long a pay token lasts, in ms. */
    static final long PAY_TOKEN_MS = 30 * 60_000L;
    static final SecureRandom RANDOM = new SecureRandom();

    static void register(HttpApi api) {
        api.route("app/userInfo/sendSmsCode", UserApi::sendSmsCode);
        api.route("app/userInfo/validationCode", UserApi::validationCode);
        api.route("app/userInfo/register", UserApi::registerUser);
        api.route("app/userInfo/resetPassword", UserApi::resetPassword);
        api.route("app/userInfo/login", UserApi::login);
        api.route("app/userInfo/updateNickname", UserApi::updateNickname);
        api.route("app/userInfo/uploadHeadImage", UserApi::uploadHeadImage);
        // The program names an avatar by the phone, the other version by the user name.
        api.files("app-avatar/", name -> {
            for (User user : Backend.STATE.users.values()) {
                if (name.equals(user.phone + ".jpg") || !user.nickname.isEmpty() && name.equals(user.nickname + ".jpg")) {
                    return user.headImage;
                }
            }
            return null;
        });
        api.route("api/third/pay_password/set", UserApi::setPayPassword);
        api.route("api/third/pay_password/token", UserApi::payToken);
        api.route("api/user/register", UserApi::openAccountUrl);
        api.page("open_account", UserApi::openAccountPage);
    }

    /** type "register" needs a new number, "findPwd" a registered one. */
    static JSONObject sendSmsCode(Call call) {
        String phone = call.param("mobile");
        boolean known = Backend.STATE.users.containsKey(phone);
        if ("register".equals(call.param("type")) && known) {
            return HttpApi.fail(1001, "该手机号已注册");
        }
        if ("findPwd".equals(call.param("type")) && !known) {
            return HttpApi.fail(1002, "该手机号未注册");
        }
        Backend.STATE.smsCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
        return HttpApi.ok();
    }

    static JSONObject validationCode(Call call) {
        return codeMatches(call) ? HttpApi.ok() : HttpApi.fail(1003, "验证码错误");
    }

    static JSONObject registerUser(Call call) throws Exception {
        if (!codeMatches(call)) {
            return HttpApi.fail(1003, "验证码错误");
        }
        User user = new User(call.param("mobile"), call.param("password"));
        if (Backend.STATE.users.putIfAbsent(user.phone, user) != null) {
            return HttpApi.fail(1001, "该手机号已注册");
        }
        Backend.STATE.smsCodes.remove(user.phone);
        return loggedIn(user);
    }

    static JSONObject resetPassword(Call call) throws Exception {
        User user = Backend.STATE.users.get(call.param("mobile"));
        if (user == null) {
            return HttpApi.fail(1002, "该手机号未注册");
        }
        if (!codeMatches(call)) {
            return HttpApi.fail(1003, "验证码错误");
        }
        user.password = call.param("password");
        Backend.STATE.smsCodes.remove(user.phone);
        return loggedIn(user);
    }

    static JSONObject login(Call call) throws Exception {
        User user = Backend.STATE.users.get(call.param("mobile"));
        if (user == null) {
            return HttpApi.fail(1002, "该手机号未注册");
        }
        if (!user.password.equals(call.param("password"))) {
            return HttpApi.fail(1004, "密码错误");
        }
        return loggedIn(user);
    }

    static JSONObject updateNickname(Call call) throws Exception {
        if (call.user == null) {
            return expired();
        }
        call.user.nickname = call.param("nickname");
        return HttpApi.ok().put("data", new JSONObject().put("nickname", call.user.nickname));
    }

    static JSONObject uploadHeadImage(Call call) {
        if (call.user == null) {
            return expired();
        }
        byte[] image = Base64.getDecoder().decode(call.param("image"));
        if (image.length == 0) {
            return HttpApi.fail(1005, "图片为空");
        }
        call.user.headImage = image;
        return HttpApi.ok();
    }

    static JSONObject setPayPassword(Call call) {
        if (call.user.payPassword != null) {
            return HttpApi.fail(1006, "交易密码已设置");
        }
        call.user.payPassword = call.param("password");
        return HttpApi.ok();
    }

    static JSONObject payToken(Call call) throws Exception {
        User user = call.user;
        if (user.payPassword == null) {
            return HttpApi.fail(1007, "请先设置交易密码");
        }
        if (!user.payPassword.equals(call.param("password"))) {
            return HttpApi.fail(1008, "交易密码错误");
        }
        user.payToken = UUID.randomUUID().toString().replace("-", "");
        return HttpApi.ok().put("data", new JSONObject().put("pay_token", user.payToken)
                .put("expires_in", PAY_TOKEN_MS));
    }

    /** The form's address for this login; the page itself is served by openAccountPage. */
    static JSONObject openAccountUrl(Call call) throws Exception {
        if (call.user == null) {
            return expired();
        }
        return HttpApi.ok().put("result",
                System.getProperty("app.api.url") + "open_account?token=" + call.headers.get("token"));
    }

    /** A name and an ID number sent with the form open the account: it is approved at once. */
    static String openAccountPage(Map<String, String> params) {
        String token = params.get("token");
        User user = Backend.STATE.userByToken(token);
        if (user == null) {
            return "<p>登录信息已过期，请重新登录</p>";
        }
        String name = params.get("name");
        String idNumber = params.get("id_number");
        if (name != null && !name.trim().isEmpty() && idNumber != null && !idNumber.trim().isEmpty()) {
            user.checked = 2;
            return "<p>开户成功</p>";
        }
        return "<form method=\"post\" action=\"open_account\">"
                + (name == null ? "" : "<p>请填写姓名和身份证号码</p>")
                + "<input type=\"hidden\" name=\"token\" value=\"" + token + "\">"
                + "<p>姓名 <input name=\"name\"></p><p>身份证号码 <input name=\"id_number\"></p>"
                + "<p>身份证照片 <input type=\"file\" accept=\"image/*\" name=\"photo\"></p>"
                + "<p><button type=\"submit\">提交</button></p></form>";
    }

    static boolean codeMatches(Call call) {
        return call.param("code").equals(Backend.STATE.smsCodes.get(call.param("mobile")));
    }

    /** The reply of a login, also after register and reset. */
    static JSONObject loggedIn(User user) throws Exception {
        JSONObject userInfo = new JSONObject().put("nickname", user.nickname)
                .put("payPwdFlag", user.payPassword != null);
        JSONObject account = new JSONObject().put("is_check", user.checked).put("is_true", user.isTrue);
        return HttpApi.ok().put("result", new JSONObject().put("appToken", Backend.STATE.newToken(user))
                .put("expiredIn", LOGIN_MS).put("userInfo", userInfo).put("tigerAccountInfo", account));
    }

    static JSONObject expired() {
        return HttpApi.fail(1000000, "登录信息已过期，请重新登录");
    }
}
