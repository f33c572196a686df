/*
 * Lets the keyboard's Done action on the recharge code field run RechargeCodeUi.redeem with the
 * field and its button.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class RedeemOnEnterListener implements TextView.OnEditorActionListener {
    public final Activity activity;
    public final EditText codeInput;
    public final Button redeemButton;

    public RedeemOnEnterListener(Activity activity, EditText codeInput, Button redeemButton) {
        this.activity = activity;
        this.codeInput = codeInput;
        this.redeemButton = redeemButton;
    }

    @Override public boolean onEditorAction(TextView view, int id, KeyEvent event) {
        // Other actions return false so that default handling still applies. Done returns true to
        // mark the event as consumed.
        if (id != EditorInfo.IME_ACTION_DONE) return false;
        RechargeCodeUi.redeem(activity, codeInput, redeemButton);
        return true;
    }
}
