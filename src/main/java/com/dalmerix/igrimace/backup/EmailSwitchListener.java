/*
 * Opens the account dialog in transfer mode when its dialog button is pressed.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.content.DialogInterface;

public final class EmailSwitchListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String email;

    public EmailSwitchListener(Activity activity, String email) { this.activity = activity; this.email = email; }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A value without an @ is replaced by an empty string, so a non-address is never
        // forwarded.
        String value = email.contains("@") ? email : "";
        EmailAccountUi.showAccountDialog(activity, "transfer", value);
    }
}
