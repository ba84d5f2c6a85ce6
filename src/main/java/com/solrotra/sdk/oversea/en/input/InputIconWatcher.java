/*
 * Switches an ImageView between two drawable resources as the watched text changes between empty
 * and non-empty; only onTextChanged does any work.
 */
package com.solrotra.sdk.oversea.en.input;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

public class InputIconWatcher implements TextWatcher {
    private ImageView iconView;
    private int emptyIconRes, inputIconRes;

    public InputIconWatcher(ImageView ivIcon, int emptyIconRes, int inputIconRes) {
        this.iconView = ivIcon;
        this.emptyIconRes = emptyIconRes;
        this.inputIconRes = inputIconRes;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The new text's full length decides the icon, so deleting the last character brings back
        // emptyIconRes. A null icon view turns this into a no-op.
        if (iconView != null) {
            iconView.setImageResource(s.length() > 0 ? inputIconRes : emptyIconRes);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
