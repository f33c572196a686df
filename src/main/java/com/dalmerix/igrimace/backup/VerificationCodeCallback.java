/*
 * Updates the send dialog after sendEmailCode returns and does nothing once the dialog has closed.
 * On success it shows an inbox hint and starts a 60-second ResendCountdown, which leaves the
 * button disabled until it ends. On failure it shows the error and re-enables the button right
 * away.
 */
package com.dalmerix.igrimace.backup;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.TextView;

/**
 * Code request result -> status text, countdown, and button re-enable.
 */
public final class VerificationCodeCallback implements ResultCallback {
    public final AlertDialog dialog;
    public final TextView messageView;
    public final ResendCountdown countdown;
    public final Button resendButton;

    public VerificationCodeCallback(AlertDialog dialog, TextView messageView,
            ResendCountdown countdown, Button resendButton) {
        this.dialog = dialog;
        this.messageView = messageView;
        this.countdown = countdown;
        this.resendButton = resendButton;
    }

    @Override public void onResult(boolean success, String errorMessage) {
        if (!dialog.isShowing()) return;
        messageView.setText(success ? EmailAccountUi.localize(
                "请查收验证码。若未收到，请核对邮箱地址，并查看垃圾邮件。",
                "Check your inbox for the verification code. " +
                "If you don't see it, check your email address and spam folder.") : errorMessage);
        if (success) {
            // Uses elapsedRealtime, the same clock ResendCountdown reads, so wall-clock changes do
            // not shorten the wait. run shows the first label immediately.
            countdown.resendAtMs = SystemClock.elapsedRealtime() + 60_000L;
            countdown.run();
        } else {
            resendButton.setEnabled(true);
        }
    }
}
