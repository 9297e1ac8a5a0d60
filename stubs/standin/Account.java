/*
 * Stand-in backend (the app's servers can't be reached here): a user's trading account in USD.
 * Open positions are valued at the price model's current prices: a buy closes at the sell price
 * and a sell at the buy price. Margin follows the symbol's margin_mode, over its margin_divider:
 * forex (0) the contract over the leverage, futures (2) margin_initial a lot, CFD (1) the
 * position's value in USD over the leverage.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class Account {
    static final int LEVERAGE = 100;
    static final AtomicLong TICKETS = new AtomicLong(100000);

    public double balance;
    public double credit;
    public double wallet;
    public double deposits;
    public double withdrawals;
    public final List<Trade> trades = new ArrayList<>();
    public final List<Trade> history = new ArrayList<>();
    // Trading part: money records (payment/histories), wallet records (wallet/histories) and the
    // coupons received (bonus/*), newest first, as the endpoints hand them out.
    public final List<JSONObject> payments = new ArrayList<>();
    public final List<JSONObject> walletRecords = new ArrayList<>();
    public final List<JSONObject> coupons = new ArrayList<>();
    /** The other version's coupons: id, productId, name, value, expire (millis), used. */
    public final List<JSONObject> renvitecCoupons = new ArrayList<>();
    /** The other version's money records, newest first: title, amount, time, millis. */
    public final List<JSONObject> renvitecRecords = new ArrayList<>();

    public synchronized double profit(Trade trade, long now) {
        JSONObject s = PriceModel.MODEL.symbol(trade.symbol);
        double close = trade.isBuy() ? PriceModel.MODEL.sell(trade.symbol, now) : PriceModel.MODEL.buy(trade.symbol, now);
        double points = (close - trade.openPrice) * (trade.isBuy() ? 1 : -1);
        return points * trade.volume * s.optDouble("contract_size")
                * PriceModel.MODEL.usdRate(s.optString("profit_calc_currency"), now);
    }

    public synchronized double margin(Trade trade, long now) {
        JSONObject s = PriceModel.MODEL.symbol(trade.symbol);
        double lots = trade.volume / s.optDouble("margin_divider", 1);
        if (s.optInt("margin_mode") == 0) {
            return lots * s.optDouble("contract_size") / LEVERAGE;
        }
        if (s.optInt("margin_mode") == 2) {
            return lots * s.optDouble("margin_initial");
        }
        double price = trade.isPending() ? trade.pendingPrice : trade.openPrice;
        return lots * s.optDouble("contract_size") * price
                * PriceModel.MODEL.usdRate(s.optString("profit_calc_currency"), now) / LEVERAGE;
    }

    public synchronized double floatingProfit(long now) {
        double sum = 0;
        for (Trade trade : trades) {
            if (!trade.isPending()) {
                sum += profit(trade, now);
            }
        }
        return sum;
    }

    public synchronized double usedMargin(long now) {
        double sum = 0;
        for (Trade trade : trades) {
            sum += margin(trade, now);
        }
        return sum;
    }

    public synchronized double equity(long now) {
        return balance + credit + floatingProfit(now);
    }

    public synchronized double freeMargin(long now) {
        return equity(now) - usedMargin(now);
    }

    /**
     * Opens a position at the current price, or places a pending order at pendingPrice; refuses
     * when the margin it needs is more than the free margin.
     */
    public synchronized Trade open(String symbol, int cmd, double volume, double pendingPrice,
                                   double sl, double tp, long expiration, long now) {
        Trade trade = new Trade();
        trade.ticket = TICKETS.incrementAndGet();
        trade.symbol = symbol;
        trade.cmd = cmd;
        trade.volume = volume;
        trade.sl = sl;
        trade.tp = tp;
        trade.expiration = expiration;
        trade.openTime = now;
        if (trade.isPending()) {
            trade.pendingPrice = pendingPrice;
        } else {
            trade.openPrice = trade.isBuy() ? PriceModel.MODEL.buy(symbol, now) : PriceModel.MODEL.sell(symbol, now);
        }
        if (margin(trade, now) > freeMargin(now)) {
            return null;
        }
        trades.add(trade);
        return trade;
    }

    /** Closes an open position at the current price and moves its profit into the balance. */
    public synchronized Trade close(long ticket, long now) {
        for (Trade trade : trades) {
            if (trade.ticket == ticket && !trade.isPending()) {
                trade.profit = profit(trade, now);
                trade.closePrice = trade.isBuy() ? PriceModel.MODEL.sell(trade.symbol, now) : PriceModel.MODEL.buy(trade.symbol, now);
                trade.closeTime = now;
                balance += trade.profit;
                trades.remove(trade);
                history.add(0, trade);
                return trade;
            }
        }
        return null;
    }

    public synchronized Trade find(long ticket) {
        for (Trade trade : trades) {
            if (trade.ticket == ticket) {
                return trade;
            }
        }
        for (Trade trade : history) {
            if (trade.ticket == ticket) {
                return trade;
            }
        }
        return null;
    }
}
