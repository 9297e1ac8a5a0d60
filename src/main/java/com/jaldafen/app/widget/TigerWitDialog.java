/*
 * A bottom sheet offering camera or album. Each choice closes the sheet and runs the Runnable the
 * caller registered. The cancel button cancels the dialog, so any cancel listener set on it runs.
 */
package com.jaldafen.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.jaldafen.app.R;

/**
 * Where a photo comes from: the camera or the album. Cancel cancels the dialog, so its cancel
 * listener answers the waiting page.
 */
public class TigerWitDialog extends Dialog {

    private Runnable onCameraClick;
    private Runnable onAlbumClick;

    public TigerWitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tiger_wit);
        // Window size and position are set after setContentView, stretching the sheet across the
        // screen at the height of its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.tiger_wit_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // run() is called without a null check, so the camera and album Runnables must be
                // set before the dialog is shown.
                onCameraClick.run();
            }
        });
        findViewById(R.id.tiger_wit_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onAlbumClick.run();
            }
        });
        findViewById(R.id.tiger_wit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void setOnCameraClickListener(Runnable listener) {
        onCameraClick = listener;
    }

    public void setOnAlbumClickListener(Runnable listener) {
        onAlbumClick = listener;
    }
}
