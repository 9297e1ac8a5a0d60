/*
 * A bottom, full-width sheet that shows two top-up channels, puts a check mark on the current one
 * and reports a tap through OnChannelSelectListener before closing. The caller supplies the
 * current channel and wallet balance through setData; the values are held in fields and drawn by
 * updateViews once the views exist. A tap does not change chargeType itself, so the marks only
 * move when setData is called again.
 */
package com.jaldafen.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldafen.app.R;
import com.jaldafen.app.util.AppUtils;

/**
 * Picks the top-up channel: 0 bank card (银联支付), 1 the wallet (零钱包, with its balance). The
 * choice is called back and the dialog closes.
 */
public class SelectChargeDialog extends AlertDialog {

    public interface OnChannelSelectListener {
        void onChannelSelected(int type);
    }

    private OnChannelSelectListener channelSelectListener;
    /**
     * 0 means bank card; any other value marks the wallet.
     */
    private int chargeType;
    private float balance;
    private TextView walletText;
    private View cardCheck, walletCheck;

    public SelectChargeDialog(Context context) {
        super(context);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_charge);
        walletText = (TextView) findViewById(R.id.select_charge_wallet_tv);
        cardCheck = findViewById(R.id.select_charge_card_check);
        walletCheck = findViewById(R.id.select_charge_wallet_check);
        findViewById(R.id.select_charge_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(0);
            }
        });
        findViewById(R.id.select_charge_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(1);
            }
        });
        findViewById(R.id.select_charge_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        updateViews();
    }

    public void setOnChannelSelectListener(OnChannelSelectListener listener) {
        this.channelSelectListener = listener;
    }

    /**
     * The channel now chosen and the wallet balance; may be called before or after the dialog is
     * created.
     */
    public void setData(int chargeType, float balance) {
        this.chargeType = chargeType;
        this.balance = balance;
        // walletText is only set in onCreate, so before the first show the values are just stored
        // and onCreate draws them.
        if (walletText != null) {
            updateViews();
        }
    }

    private void updateViews() {
        walletText.setText("零钱包（余额 $" + AppUtils.formatPriceTwoDecimals(balance) + "）");
        cardCheck.setVisibility(chargeType == 0 ? View.VISIBLE : View.INVISIBLE);
        // Exactly one mark shows: the card's for chargeType 0, the wallet's for 1 or any other
        // non-zero value.
        walletCheck.setVisibility(chargeType == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void select(int type) {
        // With no listener a tap only closes the dialog.
        if (channelSelectListener != null) {
            channelSelectListener.onChannelSelected(type);
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show(), so the content from onCreate is in place. The window is
        // widened to the screen and its frame made transparent.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
