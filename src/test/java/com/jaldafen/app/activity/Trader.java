package com.jaldafen.app.activity;

import com.jaldafen.app.TestSupport;
import com.jaldafen.app.entity.SymbolQuoteInfo;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.helper.SymbolDatabaseHelper;
import com.jaldafen.app.quote.SymbolQuoteList;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.PriceModel;
import standin.StandIn;
import standin.User;

/** A logged-in user with an approved account and a trading password, as the trading tests need. */
class Trader {

    static User login() throws Exception {
        StandIn.start();
        // The suffix is nanoTime mod 10^8, not zero-padded, so each call gets its own phone. For
        // example 12345678901234 gives "13978901234", but a small remainder gives a shorter
        // number.
        User user = new User("139" + (System.nanoTime() % 100000000L), "secret1");
        user.checked = 2;
        user.payPassword = "123456";
        user.payToken = "pay-" + user.phone;
        user.account.balance = 10000;
        Backend.STATE.users.put(user.phone, user);
        LoginPreferences prefs = new LoginPreferences(RuntimeEnvironment.getApplication());
        // 3600_000 ms is one hour, so the saved login outlasts any single test.
        prefs.saveLogin(Backend.STATE.newToken(user), user.phone, 3600_000L);
        prefs.setCheckedStatus(2);
        prefs.setHasSetPayToken(true);
        prefs.savePayToken(user.payToken, 3600_000L);
        // The app's start fills the symbol table and the trading hours from the server.
        Robolectric.buildActivity(MainActivity.class).setup();
        final SymbolDatabaseHelper table = new SymbolDatabaseHelper(RuntimeEnvironment.getApplication());
        // Trading tests need both EURUSD in the symbol table and HK50's trading hours, so wait for
        // both.
        TestSupport.await(() -> table.findSymbol("EURUSD") != null && table.findTradeTime("HK50") != null);
        return user;
    }

    /** One quote batch of the price model's prices, as the quote feed posts it. */
    static void quote(String symbol, long millis) {
        ArrayList<SymbolQuoteInfo> quotes = new ArrayList<>();
        quotes.add(new SymbolQuoteInfo("", symbol, (float) PriceModel.MODEL.buy(symbol, millis),
                (float) PriceModel.MODEL.sell(symbol, millis), (float) PriceModel.MODEL.mid(symbol, millis),
                "" + millis / 1000));
        EventBus.getDefault().post(new SymbolQuoteList(quotes));
    }
}
