/*
 * Shows an app-update notice whose title and body come from setUpdateInfo, which has to be called
 * before the first show because onCreate reads those fields once. In forced mode the cancel button
 * and its divider are hidden, outside touches do not cancel, the "more" button leaves the dialog
 * open, and any dismissal ends the process. Otherwise both the cancel button and the "more" button
 * close the dialog. Before closing, the "more" button first runs the optional extra listener.
 */
package com.jaldafen.app.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldafen.app.R;

public class VersionUpdateDialog extends AlertDialog {

    private TextView contentView;
    private TextView titleView;

    private String version;
    private String subtitle;
    private String content;
    private String title;
    private boolean forceUpdate;

    private TextView moreButton;
    private View.OnClickListener moreClickListener;
    private View.OnClickListener extraClickListener;

    public VersionUpdateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.version_dialog);

        contentView = (TextView) findViewById(R.id.dialog_content);
        titleView = (TextView) findViewById(R.id.dialog_title);

        // Outside touches cancel only in the optional case.
        setCanceledOnTouchOutside(!forceUpdate);

        if(forceUpdate){  //强制退出程序
            findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
            findViewById(R.id.dialog_vertical_line).setVisibility(View.GONE);
        }else{
            findViewById(R.id.dialog_cancel).setVisibility(View.VISIBLE);
            findViewById(R.id.dialog_vertical_line).setVisibility(View.VISIBLE);
            findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // The extra listener runs before any dismiss. Forced mode skips the dismiss, because
        // dismissing would trigger the exit in the dismiss listener below.
        moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(extraClickListener != null)
                    extraClickListener.onClick(view);
                if(!forceUpdate)    //强制更新不对其it进行关闭
                    dismiss();
            }
        };
        moreButton = (TextView) findViewById(R.id.dialog_more);
        moreButton.setOnClickListener(moreClickListener);

        titleView.setText(title);
        contentView.setText(content);

        // In forced mode every dismissal, whether from dismiss() or a cancel, exits the process.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(forceUpdate)
                    System.exit(0);
            }
        });
    }

    /**
     * The title, the content and the cancel-button visibility are applied only in onCreate, so
     * calls after the first show leave them unchanged. The forced flag is still read on each click
     * and on each dismiss.
     */
    public void setUpdateInfo(String version,String subtitle,String content,String title,boolean isForce){
        this.version = version;
        this.subtitle = subtitle;
        this.content = content;
        this.title = title;
        this.forceUpdate = isForce;
    }

    public void setExtraClickListener(View.OnClickListener extraClickListener) {
        this.extraClickListener = extraClickListener;
    }

    @Override
    public void show() {
        super.show();

        // Only the width is overridden. The dimension is converted to pixels and truncated by the
        // int cast.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) getContext().getResources().getDimension(R.dimen.login_dialog_width);
        getWindow().setAttributes(lp);
    }
}
