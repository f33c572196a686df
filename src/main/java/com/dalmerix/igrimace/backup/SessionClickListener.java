/*
 * Answers a dialog button: mode 0 logs out through AccountSession with false, and any other mode
 * returns to MainActivity and finishes the current activity.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public final class SessionClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Activity activity;

    public SessionClickListener(Activity activity, int mode) { this.mode = mode; this.activity = activity; }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(mode) {
            case 0 :
                AccountSession.logout(activity, false);
                break;
            default :
                Intent intent = new Intent();
                intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".MainActivity");
                // Clears activities above an existing MainActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                // Finishing after startActivity removes this activity even when it did not sit
                // above MainActivity.
                activity.finish();
                break;
        }
    }
}
