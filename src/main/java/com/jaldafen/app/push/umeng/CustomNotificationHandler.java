/*
 * Builds the system notification for incoming push messages and reports clicks on custom messages.
 * Messages whose builder id is 1 get a custom layout filled with the message title, text and a
 * large icon. Every other id falls back to the parent handler's notification. Custom messages are
 * tracked by posting the click report onto a Handler bound to the calling thread's looper.
 */
package com.jaldafen.app.push.umeng;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.jaldafen.app.R;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class CustomNotificationHandler extends UmengMessageHandler {

    @Override
    public Notification getNotification(final Context context, UMessage msg) {
        switch (msg.builder_id) {
            // Builder id 1 selects the custom layout; the same title and text are also set on the
            // builder as the standard notification fields alongside the RemoteViews.
            case 1:
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.layout_notification_ymeng);
                view.setTextViewText(R.id.notification_title, msg.title);
                view.setTextViewText(R.id.notification_text, msg.text);
                view.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                builder.setContent(view);
                builder.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(msg.title)
                        .setContentText(msg.text)
                        .setTicker(msg.ticker)
                        .setAutoCancel(true);
                Notification mNotification = builder.build();
                mNotification.contentView = view;
                return mNotification;
            default:
                return super.getNotification(context, msg);
        }
    }

    /**
     * 自定义消息的点击统计
     *
     * @param context 上下文
     * @param uMessage Umeng消息对象
     */
    @Override
    public void dealWithCustomMessage(final Context context, final UMessage uMessage) {
        // new Handler() binds to the looper of the thread running this callback, so trackMsgClick
        // runs later on that thread; a thread with no looper makes this constructor throw.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                UTrack.getInstance(context).trackMsgClick(uMessage);
            }
        });
    }
}
