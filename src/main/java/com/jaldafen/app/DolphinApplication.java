package com.jaldafen.app;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.request.target.ViewTarget;
import com.jaldafen.app.helper.LoginPreferences;
import com.jaldafen.app.push.umeng.CustomNotificationHandler;
import com.jaldafen.app.push.umeng.NotificationClickHandler;
import com.jaldafen.app.tcp.SocketThreadManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;

/**
 * The app's Application: sets its instance first, since AppUtils and the Toaster read it, then
 * registers the push handlers and starts the quote socket threads.
 */
public class DolphinApplication extends Application {

    /**
     * Set in onCreate and null before then. Code that runs earlier than Application.onCreate, such
     * as a ContentProvider, gets null here.
     */
    private static DolphinApplication instance;

    static {
        // Glide keeps its request under its own key, as the home banner keeps a position in the view's tag.
        ViewTarget.setTagId(R.id.glide_tag);
    }

    public static DolphinApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Throws NullPointerException if called before onCreate has set instance.
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The other version's screens load their images through Universal Image Loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setMessageHandler(new CustomNotificationHandler());
        pushAgent.setNotificationClickHandler(new NotificationClickHandler());

        SocketThreadManager.getInstance().startThreads();
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }

    /**
     * Gives the same value as getAppName, since both read R.string.app_name.
     */
    public String getSourceName() {
        return getString(R.string.app_name);
    }

    /**
     * Each call reads through a new LoginPreferences; this class holds none of the login values
     * itself.
     */
    public String getToken() {
        return new LoginPreferences(this).getLoginToken();
    }

    public String getPayToken() {
        return new LoginPreferences(this).getPayToken();
    }

    public boolean isLoggedIn() {
        return new LoginPreferences(this).isLoggedIn();
    }
}
