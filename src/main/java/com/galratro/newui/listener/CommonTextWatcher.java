/*
 * A TextWatcher that recolours a separate underline view after every edit: one colour while the
 * field holds any text, another when it is empty.
 */
package com.galratro.newui.listener;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Colours the underline of an input field: highlighted while it holds text, grey when empty.
 */
public class CommonTextWatcher implements TextWatcher {
    private final View underline;

    public CommonTextWatcher(View underline) {
        this.underline = underline;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each change, so deleting the last character (length 0) switches straight back
        // to the empty colour.
        underline.setBackgroundColor(s.length() > 0 ? Color.parseColor("#FF1E6FD9") : Color.parseColor("#FFCCCCCC"));
    }
}
