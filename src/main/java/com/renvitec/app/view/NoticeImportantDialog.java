package com.renvitec.app.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvitec.app.R;

/**
 * Notice dialog whose content must be given through setContent before show, as onCreate reads the
 * fields once.
 */
public class NoticeImportantDialog extends AlertDialog {

    private TextView titleView;
    private TextView messageView;
    private View footerView;
    private TextView confirmButton;
    boolean hideActions;

    String tag;
    private String message;
    String button = "";
    private String title = "";

    Activity activity;

    public NoticeImportantDialog(Context context) {
        super(context);
        // The context must be an Activity, otherwise this cast throws.
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notice);
        // The ids are crossed: the title string goes into R.id.message and the message into
        // R.id.title.
        titleView = (TextView) findViewById(R.id.message);
        messageView = (TextView) findViewById(R.id.title);
        footerView = findViewById(R.id.footer);
        confirmButton = (TextView) findViewById(R.id.yes);
        ((TextView) findViewById(R.id.cancel)).setOnClickListener(new NoticeCloseListener(this));

        // Hiding actions removes only the footer and confirm button; the cancel control stays
        // active.
        if (hideActions) {
            footerView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);

        }
        confirmButton.setOnClickListener(new NoticeConfirmListener(this));
        titleView.setText(title);
        messageView.setText(message);
    }

    public void setContent(String tag, String message, String button, String title, boolean hideButtons) {
        this.tag = tag;
        this.message = message;
        this.button = button;
        this.title = title;
        this.hideActions = hideButtons;
    }

    @Override
    public void show() {
        super.show();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) getContext().getResources().getDimension(R.dimen.dialog_width);
        getWindow().setAttributes(params);
    }
}
