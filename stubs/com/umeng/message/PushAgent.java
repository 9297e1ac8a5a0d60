/*
 * Stand-in for Umeng push (com.umeng.message), an outside service that can't be had here:
 * keeps the handlers the app registers; a message that arrives through arrive() goes to the
 * message handler, and a click through click() to the notification click handler, both in the
 * context of the app that asked for the agent last.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class PushAgent {
    private static PushAgent instance;
    private Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Marks a launch for the push statistics, which have no server here. */
    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /**
     * arrive() and click() are not part of Umeng's PushAgent.
     */
    public void arrive(UMessage msg) {
        messageHandler.handleMessage(context, msg);
    }

    public void click(UMessage msg) {
        clickHandler.handleMessage(context, msg);
    }
}
