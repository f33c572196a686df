/*
 * Handles a dialog button press in one of two modes fixed by the constructor used: the (Activity,
 * boolean) form reruns the authorization check, and the (boolean, Activity) form may close the
 * task.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    
    /**
     * Set only by the constructors: 1 for the Activity-first form, 0 for the boolean-first form.
     */
    public final int mode;
    public final Activity activity;
    public final boolean linked;

    public DialogChoiceListener(Activity activity, boolean linked) { this.mode = 1; this.activity = activity; this.linked = linked; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // Mode 0 closes the task only when the device is not linked.
                if (!linked) { activity.finishAffinity(); }
                break;
            default:
                // Mode 1 passes linked on to the authorization check.
                DeviceBindingUi.checkAuthorization(activity, linked);
                break;
        }
    }
    
    public DialogChoiceListener(boolean linked, Activity activity) { this.mode = 0; this.activity = activity; this.linked = linked; }
}
