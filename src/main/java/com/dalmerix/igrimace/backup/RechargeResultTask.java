/*
 * Shows the outcome of a recharge attempt on the UI thread. It first restores the recharge
 * button's state and label. Then it shows either an error dialog chosen from the result status or
 * a success dialog with the new expiry in Hong Kong time. Nothing happens when the activity is
 * finishing or destroyed, because a dialog cannot be shown on a dead window.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class RechargeResultTask implements Runnable {
    public final Activity activity;
    public final Button button;
    public final EditText input;
    public final Map result;
    public final int errorCode;

    public RechargeResultTask(Activity activity, Button button, EditText input, Map result, int errorCode) {
        this.activity = activity;
        this.button = button;
        this.input = input;
        this.result = result;
        this.errorCode = errorCode;
    }

    @Override public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        button.setEnabled(true);
        button.setText(RechargeCodeUi.chooseByLanguage("立即充值", "Recharge"));
        Object status = result == null ? null : result.get("status");
        // Only "ok" and "already_redeemed" count as success; a null result or a missing status
        // falls into the error branch.
        if (!"ok".equals(status) && !"already_redeemed".equals(status)) {
            // Checked in order: "invalid", then "rate_limited", then "sign_in" or error code 209,
            // then a general message. For example, a null status with code 209 gives the sign-in
            // message, while "invalid" with code 209 still gives the invalid message.
            String message = "invalid".equals(status)
                    ? RechargeCodeUi.chooseByLanguage("激活码无效、已用或已过期，请核对后重试。", "Check the activation code. It may be invalid, used or expired.")
                    : "rate_limited".equals(status)
                    ? RechargeCodeUi.chooseByLanguage("尝试次数太多，请稍后再试。", "Too many attempts. Try again later.")
                    : "sign_in".equals(status) || errorCode == 209
                    ? RechargeCodeUi.chooseByLanguage("请重新登录后再充值。", "Sign in again to recharge.")
                    : RechargeCodeUi.chooseByLanguage("暂时无法确认充值结果，请先查看充值记录。", "Could not confirm the result. Check your recharge history.");
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(RechargeCodeUi.chooseByLanguage("确定", "OK"), null)
                    .show();
            return;
        }
        // The code is cleared only on success, so after a failure the user can correct what they
        // typed.
        input.setText("");
        boolean already = "already_redeemed".equals(status);
        Object rawExpiresAt = result.get("expiresAt");
        String expiresText = "";
        try {
            // The pattern requires milliseconds and a literal Z. A timestamp without ".SSS", or a
            // null value (which becomes "null"), fails to parse and leaves expiresText empty.
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date expiresAt = utc.parse(String.valueOf(rawExpiresAt));
            SimpleDateFormat hk = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            // Hong Kong is UTC+8 with no daylight saving, so 16:30 UTC is shown as 00:30 on the
            // next day.
            hk.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
            expiresText = hk.format(expiresAt);
        } catch (Exception ignored) {
        }
        // When the expiry is unknown the dialog shows only its title and buttons.
        String message = expiresText.isEmpty()
                ? ""
                : RechargeCodeUi.chooseByLanguage("此次充值后的到期时间（香港时间）：", "Expiry after this recharge (Hong Kong time): ") + expiresText;
        new AlertDialog.Builder(activity)
                .setTitle(already
                        ? RechargeCodeUi.chooseByLanguage("此激活码已使用", "Activation code already used")
                        : RechargeCodeUi.chooseByLanguage("充值成功", "Recharge successful"))
                .setMessage(message)
                .setPositiveButton(RechargeCodeUi.chooseByLanguage("返回首页", "Back to home"), new SessionClickListener(activity, 1))
                .setNegativeButton(RechargeCodeUi.chooseByLanguage("关闭", "Close"), null)
                .show();
    }
}
