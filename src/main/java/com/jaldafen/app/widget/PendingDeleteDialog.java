/*
 * Shows a full-width confirmation pinned to the bottom of the screen. The confirm button runs the
 * caller's listener and then closes the dialog, while cancel only closes it.
 */
package com.jaldafen.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.jaldafen.app.R;

/**
 * Bottom-anchored confirmation before a pending order is deleted.
 */
public class PendingDeleteDialog extends AlertDialog {
    /**
     * May stay null; the confirm button then just dismisses.
     */
    private View.OnClickListener confirmListener;

    public PendingDeleteDialog(Context context) {
        super(context);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pending_delete);
        findViewById(R.id.pending_delete_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // The listener runs before dismiss(), so it gets the clicked view while the
                    // dialog is still showing.
                    confirmListener.onClick(v);
                }
                dismiss();
            }
        });
        findViewById(R.id.pending_delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show(), which creates the dialog on its first call. The window is
        // widened to the screen and its default frame made transparent, so only the layout's own
        // background shows.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
