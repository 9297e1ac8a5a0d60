/*
 * Stand-in for Umeng push (com.umeng.message), an outside service that can't be had here:
 * one pushed message, with the fields the app's handlers read.
 */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_URL = "go_url";
    public static final String NOTIFICATION_GO_ACTIVITY = "go_activity";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";
    public static final String NOTIFICATION_GO_APPURL = "go_appurl";

    /** "notification" is shown by the handler; "custom" goes to dealWithCustomMessage. */
    public String display_type = "notification";
    public String after_open = NOTIFICATION_GO_APP;
    public String msg_id;
    public int builder_id;
    public String title;
    public String text;
    public String ticker;
    public String url;
    public String custom;
    public Map<String, String> extra = new HashMap<>();
}
