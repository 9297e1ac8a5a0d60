/*
 * Stand-in backend (the app's servers can't be reached here): placing orders from the symbol
 * screen. A market order opens at the price model's current price, a pending order waits at its
 * price until its expiry; both need the pay token handed out for the trading password and are
 * refused when the margin they need is more than the account's free margin.
 */
package standin;

import org.json.JSONObject;

public class TradeApi {

    static void register(HttpApi api) {
        api.route("api/third/trade/open", TradeApi::open);
        api.route("api/third/pending_trade/add", TradeApi::open);
    }

    /** cmd 0/1 (trade/open) or 2..5 (pending_trade/add), symbol, volume in lots, sl, tp ("0" for none). */
    static JSONObject open(Call call) throws Exception {
        User user = call.user;
        boolean pending = call.path.startsWith("api/third/pending_trade/");
        int cmd = (int) call.number("cmd", -1);
        String symbol = call.param("symbol");
        double volume = call.number("volume", 0);
        double pendingPrice = call.number("pending_price", 0);
        if (user.payToken == null || !user.payToken.equals(call.headers.get("payToken"))) {
            return HttpApi.fail(1000005, "交易密码已失效，请重新输入");
        }
        if (PriceModel.MODEL.symbol(symbol) == null) {
            return HttpApi.fail(2001, "品种不存在");
        }
        if (pending ? cmd < 2 || cmd > 5 : cmd != 0 && cmd != 1) {
            return HttpApi.fail(2002, "交易方向错误");
        }
        if (!(volume > 0)) {
            return HttpApi.fail(2003, "请输入交易手数");
        }
        if (pending && !(pendingPrice > 0)) {
            return HttpApi.fail(2004, "请设置挂单价格");
        }
        long now = System.currentTimeMillis();
        long expiration = (long) call.number("expiration_time", 0);
        Trade trade = user.account.open(symbol, cmd, volume, pendingPrice, call.number("sl", 0),
                call.number("tp", 0), expiration > 0 ? now + expiration * 1000 : 0, now);
        if (trade == null) {
            return HttpApi.fail(2005, "可用保证金不足");
        }
        return HttpApi.ok().put("data", new JSONObject().put("ticket", trade.ticket)
                .put("open_price", pending ? trade.pendingPrice : trade.openPrice));
    }
}
