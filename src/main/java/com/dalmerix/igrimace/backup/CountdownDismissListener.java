/*
 * Stops a ResendCountdown when its dialog closes by removing the countdown's pending posts from
 * its main-thread handler, so the button label is no longer updated.
 */
package com.dalmerix.igrimace.backup;

import android.content.DialogInterface;

public final class CountdownDismissListener implements DialogInterface.OnDismissListener {
    public final ResendCountdown countdown;

    public CountdownDismissListener(ResendCountdown countdown) {
        this.countdown = countdown;
    }

    @Override public void onDismiss(DialogInterface dialog) {
        countdown.handler.removeCallbacks(countdown);
    }
}
