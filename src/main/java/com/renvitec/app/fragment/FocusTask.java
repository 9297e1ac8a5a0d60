package com.renvitec.app.fragment;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

/**
 * Puts the cursor in a field and opens the keyboard for it, on the main thread.
 */
class FocusTask extends TimerTask {
    private final EditText editText;

    FocusTask(RegisterStep1Fragment fragment, EditText editText) {
        this.editText = editText;
    }

    @Override
    public void run() {
        // A TimerTask runs on the timer's thread, so the focus and keyboard calls are posted to
        // the view's UI thread.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The field is focused first, so the keyboard opens for a view that already holds
                // focus.
                imm.showSoftInput(editText, 0);
            }
        });
    }
}
