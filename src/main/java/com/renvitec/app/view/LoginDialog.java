/*
 * Modal prompt chosen by status: 0 asks the user to log in, 1 says the trading password has
 * expired and asks for a new login, and 2 asks the user to set a trading password. onCreate fills
 * the views from a status set beforehand, and setStatus updates them directly once they exist.
 * Cancel and action taps go to listeners that receive this dialog.
 */
package com.renvitec.app.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvitec.app.R;
import com.renvitec.app.fragment.BaseFragment;

public class LoginDialog extends AlertDialog {
    private TextView titleView;
    private TextView messageView;
    private TextView actionButton;
    /**
     * Expected to be 0, 1 or 2. Any other value leaves the layout's own title, message and button
     * text.
     */
    int status;

    BaseFragment fragment;

    public LoginDialog(Context context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        findViewById(R.id.cancel).setOnClickListener(new LoginCancelListener(this));
        actionButton = (TextView) findViewById(R.id.action);


        actionButton.setOnClickListener(new LoginActionListener(this));
        // The views exist only from this point on, so a status set before the first show is
        // applied here.
        if (status == 0) {
            titleView.setVisibility(View.GONE);
            messageView.setText("请先登录才能查看");
            actionButton.setText("登录");
        } else if (status == 1) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText("交易密码已过期");
            messageView.setText("为保障您的资金安全，交易大厅登录6小时后已被自动注销");
            actionButton.setText("登录");
        } else if (status == 2) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText("请设置交易密码");
            messageView.setText("首次交易需设置交易密码");
            actionButton.setText("设置");
        }
    }

    public void setStatus(int status) {
        this.status = status;
        // Before onCreate the views are null, so the status is only stored and is applied when the
        // dialog is created.
        if (titleView != null) {
            if (status == 0) {
                titleView.setVisibility(View.GONE);
                messageView.setText("请先登录才能查看");
                actionButton.setText("登录");
            } else if (status == 1) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText("交易密码已过期");
                messageView.setText("为保障您的资金安全，交易大厅6小时后自动注销");
                actionButton.setText("登录");
            } else if (status == 2) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText("请设置交易密码");
                messageView.setText("首次交易需设置交易密码");
                actionButton.setText("设置");
            }
        }
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show(), once the window exists, so the dialog_width dimension replaces
        // the width the window was shown with.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) getContext().getResources().getDimension(R.dimen.dialog_width);
        getWindow().setAttributes(params);
    }
}
