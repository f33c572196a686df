/*
 * Counts down on the main thread to resendAtMs, an elapsedRealtime timestamp, and relabels the
 * button each second until it is enabled again.
 */
package com.dalmerix.igrimace.backup;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;

import java.util.Locale;

public final class ResendCountdown implements Runnable {
    public final Button button;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public long resendAtMs;

    public ResendCountdown(Button button) {
        this.button = button;
    }

    /** Updates the button label each second until resending is allowed. */
    @Override public void run() {
        long remaining = resendAtMs - SystemClock.elapsedRealtime();
        if (remaining <= 0) {
            button.setText(EmailAccountUi.localize("重新发送验证码", "Resend verification code"));
            button.setEnabled(true);
            return;
        }
        // Rounds up: 1 ms left shows 1 s, 1000 ms shows 1, and 1001 ms shows 2.
        long seconds = (remaining + 999) / 1000;
        button.setText(String.format(Locale.getDefault(),
                EmailAccountUi.localize("%d 秒后可重发", "Resend in %d s"), seconds));
        // Delay until the shown number changes. With 2500 ms left, seconds is 3 and the next run
        // comes after 500 ms, when 2 is due.
        long nextBoundary = remaining - (seconds - 1) * 1000L;
        handler.postDelayed(this, nextBoundary);
    }
}
