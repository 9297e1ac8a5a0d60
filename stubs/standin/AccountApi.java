/*
 * Stand-in backend (the app's servers can't be reached here): the account status and the asset
 * figures of the logged-in user, computed from the account's state and the price model.
 */
package standin;

import org.json.JSONObject;

public class AccountApi {

    static void register(HttpApi api) {
        api.route("api/third/centre/info", AccountApi::info);
        api.route("api/third/v2/centre/asset", AccountApi::asset);
    }

    /** Code 1000004 while the user has no trading account yet. */
    static JSONObject info(Call call) throws Exception {
        User user = call.user;
        if (user.checked == 0) {
            return HttpApi.fail(1000004, "未开通交易账户");
        }
        JSONObject account = new JSONObject().put("is_master", false).put("copy_count", 0)
                .put("wallet_balance", user.account.wallet).put("is_check", user.checked)
                .put("is_true", user.isTrue);
        JSONObject userInfo = new JSONObject().put("nickname", user.nickname)
                .put("payPwdFlag", user.payPassword != null);
        return HttpApi.ok().put("data", new JSONObject().put("tigerAccountInfo", account).put("userInfo", userInfo));
    }

    /** type 2: the account's totals; type 4: free margin and margin level. */
    static JSONObject asset(Call call) throws Exception {
        Account account = call.user.account;
        long now = System.currentTimeMillis();
        JSONObject data = new JSONObject();
        synchronized (account) {
            double margin = account.usedMargin(now);
            if ("4".equals(call.param("type"))) {
                data.put("margin_free", money(account.freeMargin(now)))
                        .put("margin_level", margin == 0 ? "0.00" : money(account.equity(now) / margin * 100));
            } else {
                double volume = 0;
                int profitable = 0;
                double closedProfit = 0;
                for (Trade t : account.history) {
                    volume += t.volume;
                    closedProfit += t.profit;
                    if (t.profit > 0) {
                        profitable++;
                    }
                }
                data.put("deposit_amount", money(account.deposits)).put("withdraw_amount", money(account.withdrawals))
                        .put("margin", money(margin)).put("balance", money(account.balance))
                        .put("credit", money(account.credit)).put("wallet_balance", account.wallet)
                        .put("profit", money(account.floatingProfit(now))).put("volume", money(volume))
                        .put("self_trade", account.history.size()).put("self_profit_trade", profitable)
                        .put("profit_rate", account.deposits == 0 ? "0.00" : money(closedProfit / account.deposits * 100))
                        .put("copy_profit", "0.00").put("copy_commission", "0.00");
            }
        }
        return HttpApi.ok().put("data", data);
    }

    static String money(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }
}
