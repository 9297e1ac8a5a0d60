/*
 * Provides a general two-button dialog with a custom layout. The title, message, button texts and
 * listeners can be set before or after onCreate, because each setter stores its value and also
 * writes it to the view when the view exists, while onCreate applies whatever was stored. Both
 * buttons share one click handler that dismisses the dialog first and then calls the matching
 * listener. The cancel button can be hidden, and show() sizes the window to 90% of the display
 * width.
 */
package com.jaldafen.app.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldafen.app.R;

public class CommonDialog extends AlertDialog {
    private TextView contentView;
    private TextView titleView;
    private TextView confirmButton;
    private TextView cancelButton;
    private String cancelText;
    private String confirmText;
    private CharSequence title;
    private String message;
    private View.OnClickListener cancelListener;
    private View.OnClickListener confirmListener;
    private View.OnClickListener clickDispatcher;
    /**
     * This flag is kept so that a hide request made before onCreate is applied there.
     */
    private boolean cancelHidden = false;

    public CommonDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog);
        clickDispatcher = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before either listener runs; with a null listener the
                // click only dismisses.
                CommonDialog.this.dismiss();
                switch (v.getId()) {
                    case R.id.common_cancel:
                        if (null != cancelListener) {
                            cancelListener.onClick(v);
                        }
                        break;
                    case R.id.common_confirm:
                        if (null != confirmListener) {
                            confirmListener.onClick(v);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        contentView = (TextView) findViewById(R.id.common_content);
        titleView = (TextView) findViewById(R.id.common_title);
        confirmButton = (TextView) findViewById(R.id.common_confirm);
        cancelButton = (TextView) findViewById(R.id.common_cancel);
        cancelButton.setOnClickListener(clickDispatcher);
        confirmButton.setOnClickListener(clickDispatcher);
        // Empty or null stored values leave the layout's default texts in place.
        if (!TextUtils.isEmpty(message)) {
            contentView.setText(message);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        setCancelHidden(cancelHidden);
    }

    public void setConfirm(View.OnClickListener listener, String text) {
        confirmListener = listener;
        confirmText = text;
        // An empty text keeps the current button label, but the listener is replaced even when it
        // is null.
        if (!TextUtils.isEmpty(confirmText) && null != confirmButton) {
            confirmButton.setText(confirmText);
        }
    }

    public void setCancel(View.OnClickListener listener, String text) {
        cancelListener = listener;
        cancelText = text;
        if (!TextUtils.isEmpty(cancelText) && null != cancelButton) {
            cancelButton.setText(cancelText);
        }
    }

    @Override
    public void setMessage(CharSequence s) {
        // Besides passing the message to AlertDialog, the text is stored as a String for onCreate.
        // s must not be null, because toString() is called on it.
        super.setMessage(s);
        message = s.toString();
        if (null != contentView) {
            contentView.setText(s);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        this.title = title;
        if (null != titleView) {
            titleView.setText(title);
        }
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is 90% of the display width, truncated: a 1080 px display gives 972.
        params.width = (int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.9f);
        getWindow().setAttributes(params);
    }

    public void setCancelText(String text) {
        cancelText = text;
        // Unlike setCancel, this applies the text even when it is empty.
        if (null != cancelButton) {
            cancelButton.setText(cancelText);
        }
    }

    public void setCancelHidden(boolean hidden) {
        cancelHidden = hidden;
        if (null != cancelButton) {
            cancelButton.setVisibility(cancelHidden ? View.GONE : View.VISIBLE);
            // The common_vertical_line view is hidden and shown together with the cancel button.
            findViewById(R.id.common_vertical_line).setVisibility(cancelHidden ? View.GONE : View.VISIBLE);
        }
    }
}
