/*
 * Inflates its content in onCreate and wires two controls: cancel only dismisses, and confirm
 * dismisses and then hands the stored order id and contract to the fragment's closePosition. The
 * handler reads the three fields only at tap time, so setFragment, setOrderId and setContract can
 * come after construction but must all come before the confirm tap.
 */
package com.renvitec.app.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.renvitec.app.R;
import com.renvitec.app.fragment.Tab1Sub2Fragment;

/** Asks before closing an open order at the market price; confirming closes it on the holdings page. */
public class PingcangDialog extends AlertDialog {
    private Tab1Sub2Fragment fragment;
    private String orderId;
    private String contract;

    public PingcangDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pingcang);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Runs after dismiss, so the dialog is already going away when the fragment starts
                // closing the order.
                fragment.closePosition(orderId, contract);
            }
        });
    }

    public void setFragment(Tab1Sub2Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }
}
