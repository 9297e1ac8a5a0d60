package com.renvitec.app.util;

import android.content.Context;

import com.jaldafen.app.helper.LoginPreferences;

/**
 * The other version's login state is the program's: its token is the login token and its trade
 * token the pay token, so one login serves both versions.
 */
public class UserSession extends LoginPreferences {

    public UserSession(Context context) {
        super(context);
    }

    /**
     * Every getter reads the inherited LoginPreferences value, so there is no second store to keep
     * in step with the program's login.
     */
    public String getToken() {
        return getLoginToken();
    }

    public String getTradeToken() {
        return getPayToken();
    }

    public String getMobile() {
        return getPhoneNumber();
    }

    public String getUserName() {
        return getNickName();
    }

    /** The trading account is open once its trading password is set. */
    public boolean isAccountOpened() {
        return hasSetPayToken();
    }
}
