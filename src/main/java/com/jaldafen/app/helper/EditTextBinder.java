package com.jaldafen.app.helper;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.jaldafen.app.R;

/**
 * Joins an input to its clear button, if it has one, and underline: the clear button shows while
 * the focused input holds text and empties it on a click; the underline takes the accent colour on
 * focus.
 */
public class EditTextBinder {

    /**
     * clearButton may be null, but underline may not, because update() uses it every time. Each
     * call replaces the input's single focus listener.
     */
    public static void bind(final EditText input, final View clearButton, final View underline) {
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Emptying the text fires afterTextChanged, which hides this button again.
                    input.setText("");
                }
            });
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update(input, clearButton, underline);
            }
        });
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                update(input, clearButton, underline);
            }
        });
        // This sets the starting state before any text or focus event.
        update(input, clearButton, underline);
    }

    private static void update(EditText input, View clearButton, View underline) {
        boolean focused = input.hasFocus();
        if (clearButton != null) {
            // INVISIBLE keeps the button's space, so the input does not shift as it appears.
            clearButton.setVisibility(focused && input.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        underline.setBackgroundColor(ContextCompat.getColor(input.getContext(),
                focused ? R.color.main_color : R.color.color5));
    }
}
