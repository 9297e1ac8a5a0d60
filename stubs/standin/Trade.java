/*
 * Stand-in backend (the app's servers can't be reached here): one order of an account. cmd 0 buy
 * and 1 sell are open positions; 2 buy limit, 3 sell limit, 4 buy stop and 5 sell stop are
 * pending until the price reaches pendingPrice.
 */
package standin;

public class Trade {
    public long ticket;
    public String symbol;
    public int cmd;
    public double volume;
    public double openPrice;
    public long openTime;
    public double pendingPrice;
    public long expiration;
    public double sl;
    public double tp;
    public double closePrice;
    public long closeTime;
    public double profit;
    public double commission;
    public double swaps;
    // The other version's orders: the product item bought (0 for the program's), its lots, the
    // deposit they hold and whether coupons paid for them.
    public int itemId;
    public int lots;
    public double deposit;
    public boolean coupon;

    public boolean isBuy() {
        return cmd % 2 == 0;
    }

    public boolean isPending() {
        return cmd > 1;
    }
}
