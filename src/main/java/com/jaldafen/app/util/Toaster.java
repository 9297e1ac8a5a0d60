/*
 * Shows short toast messages with a custom layout placed 65 dp above the bottom of the screen,
 * through a single lazily created instance. Each call cancels the toast shown before it, so a new
 * message replaces the old one instead of waiting in the queue.
 */
package com.jaldafen.app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldafen.app.DolphinApplication;
import com.jaldafen.app.R;

public class Toaster {

    private static Toaster instance;
    private Toast toast;

    private Toaster() {}

    public static Toaster getInstance() {
        if (instance == null) {
            instance = new Toaster();
        }
        return instance;
    }

    /**
     * 显示信息提示
     * @param msg 提示内容
     */
    public void show(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context is used, so callers need no Activity.
        Context context = DolphinApplication.getInstance();
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView contentTv = (TextView) layout.findViewById(R.id.toast_tv);
        contentTv.setText(msg);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.setGravity(Gravity.BOTTOM, 0, AppUtils.dpToPx(context, 65));
        toast.show();
        // The new toast is kept in the field after showing so the next call can cancel it.
        this.toast = toast;
    }
}
