package com.renvitec.app.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * The other version's screens: the program's base screen (loading dialog, toast) with a toolbar
 * whose back arrow first asks handleBackStep whether to close the screen.
 */
public class BaseActivity extends com.jaldafen.app.activity.BaseActivity {

    /**
     * Call after setContentView. The back arrow closes the screen only when handleBackStep returns
     * true.
     */
    protected void initToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handleBackStep()) {
                    finish();
                }
            }
        });
    }

    /** Returns true when the back arrow should close the screen. */
    protected boolean handleBackStep() {
        // Screens that take a step back inside themselves override this to return false.
        return true;
    }
}
