/*
 * Notice dialog showing a title and message supplied through setContent, with a cancel control and
 * an optional confirm button. onCreate reads the stored fields once, so setContent must be called
 * before the dialog is first shown. tag and link are stored but not displayed.
 */
package com.renvitec.app.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvitec.app.R;

public class NoticeImportantDialog extends AlertDialog {

    private TextView titleView;
    private TextView messageView;
    private View footerView;
    private TextView confirmButton;
    boolean hideActions;

    String tag;
    private String title;
    String link = "";
    private String message = "";

    Activity activity;

    public NoticeImportantDialog(Context context) {
        super(context);
        // The cast means the dialog must be built with an Activity context; any other Context
        // throws ClassCastException.
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notice);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        footerView = findViewById(R.id.footer);
        confirmButton = (TextView) findViewById(R.id.yes);
        findViewById(R.id.cancel).setOnClickListener(new NoticeCloseListener(this));

        // Hides the footer and the confirm button together. The cancel listener is set regardless.
        if (hideActions) {
            footerView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);

        }
        confirmButton.setOnClickListener(new NoticeConfirmListener(this));
        titleView.setText(title);
        messageView.setText(message);
    }

    public void setContent(String tag, String title, String link, String message, boolean hideButtons) {
        this.tag = tag;
        this.title = title;
        this.link = link;
        this.message = message;
        this.hideActions = hideButtons;
    }

    @Override
    public void show() {
        super.show();

        // Applied after super.show(), so the dialog_width dimension replaces the width the window
        // was shown with.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) getContext().getResources().getDimension(R.dimen.dialog_width);
        getWindow().setAttributes(params);
    }
}
