package com.jaldafen.app;

import android.app.Application;
import android.content.Context;

import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.push.umeng.CustomNotificationHandler;
import com.jaldafen.app.push.umeng.NotificationClickHandler;
import com.umeng.message.PushAgent;

/**
 * The app's Application: sets its instance first, since AppUtils and the Toaster read it, then
 * registers the push handlers.
 */
public class DolphinApplication extends Application {

    private static DolphinApplication instance;

    public static DolphinApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setMessageHandler(new CustomNotificationHandler());
        pushAgent.setNotificationClickHandler(new NotificationClickHandler());
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }

    public String getSourceName() {
        return getString(R.string.app_name);
    }

    public String getToken() {
        return new LoginPreferences(this).getLoginToken();
    }

    public String getPayToken() {
        return new LoginPreferences(this).getPayToken();
    }
}
