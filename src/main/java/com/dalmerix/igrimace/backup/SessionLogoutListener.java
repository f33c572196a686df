/*
 * Logs out through AccountSession with true when its dialog button is pressed, unlike
 * SessionClickListener mode 0, which passes false.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.content.DialogInterface;

public final class SessionLogoutListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public SessionLogoutListener(Activity activity) { this.activity = activity; }
    @Override
    public final void onClick(DialogInterface dialog, int which) { AccountSession.logout(activity, true); }
}
