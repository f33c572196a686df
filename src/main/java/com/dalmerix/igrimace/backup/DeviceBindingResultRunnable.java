/*
 * Shows the result of the device-binding status check on the UI thread after dismissing the
 * progress dialog. A non-null status map produces an information dialog only when linked is true;
 * otherwise nothing more is shown. With no status, error code 209, or any code that
 * DeviceBindingUi maps to a message, leads to a non-cancelable dialog whose button goes to
 * SessionLogoutListener. Any other failure shows a dialog with a retry button.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

public final class DeviceBindingResultRunnable implements Runnable {
    public final Activity activity;
    public final ProgressDialog progressDialog;
    public final Map status;
    public final boolean linked;
    public final int errorCode;

    public DeviceBindingResultRunnable(Activity activity, ProgressDialog progressDialog,
            Map status, boolean linked, int errorCode) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.status = status;
        this.linked = linked;
        this.errorCode = errorCode;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override public void run() {
        // Returns before dismissing the progress dialog when DeviceBindingUi reports the activity
        // as unusable.
        if (!DeviceBindingUi.isActivityUsable(activity)) return;
        progressDialog.dismiss();
        if (status != null) {
            if (linked) {
                // A missing or non-numeric remaining counts as 0, which suppresses both follow-up
                // paragraphs. With remaining 2 the English text ends "Free transfers remaining:
                // 2."
                int remaining = status.get("remaining") instanceof Number
                        ? ((Number) status.get("remaining")).intValue() : 0;
                String message = DeviceBindingUi.pickLocalized("本机已绑定。剩余免费换绑 ",
                        "This device is linked. Free transfers remaining: ") + remaining
                        + DeviceBindingUi.pickLocalized(" 次。", ".");
                Object nextAt = status.get("nextTransferAtMs");
                // nextTransferAtMs is read as epoch milliseconds and formatted with the default
                // locale's date-time format. If it is absent but transfers remain, general
                // transfer advice is shown instead.
                if (nextAt instanceof Number && remaining > 0) {
                    message += "\n\n" + DeviceBindingUi.pickLocalized(
                            "下次可换绑：", "Next transfer: ")
                            + DateFormat.getDateTimeInstance().format(
                            new Date(((Number) nextAt).longValue()));
                } else if (remaining > 0) {
                    message += "\n\n" + DeviceBindingUi.pickLocalized(
                            "换机时，在新手机登录并验证邮箱。两次换绑至少间隔 7 天。",
                            "On a new device, sign in and verify your email. " +
                            "Transfers must be at least seven days apart.");
                }
                new AlertDialog.Builder(activity)
                        .setTitle(DeviceBindingUi.pickLocalized("设备绑定", "Device binding"))
                        .setMessage(message)
                        .setPositiveButton(DeviceBindingUi.pickLocalized("确定", "OK"), null)
                        .show();
            }
            return;
        }
        // A code that getErrorMessage maps also counts as a changed session, not only 209.
        if (errorCode == 209 || DeviceBindingUi.getErrorMessage(errorCode) != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(DeviceBindingUi.pickLocalized("登录已失效", "Sign-in expired"))
                    .setMessage(DeviceBindingUi.pickLocalized(
                            "设备绑定或登录状态已改变，请重新登录。",
                            "Device binding or sign-in status has changed. Sign in again."))
                    .setCancelable(false)
                    .setPositiveButton(DeviceBindingUi.pickLocalized("重新登录", "Sign in"),
                            new SessionLogoutListener(activity))
                    .show();
            return;
        }
        // When not linked the dialog cannot be cancelled, so only its two buttons close it, and
        // the negative button is labelled Close app. The two DialogChoiceListener instances are
        // built with their arguments in opposite order, one for each button.
        new AlertDialog.Builder(activity)
                .setTitle(DeviceBindingUi.pickLocalized("无法校验设备授权",
                        "Unable to verify this device"))
                .setMessage(DeviceBindingUi.pickLocalized("请检查网络和后台连接后重试。",
                        "Check the network and try again."))
                .setCancelable(linked)
                .setNegativeButton(linked
                                ? DeviceBindingUi.pickLocalized("关闭", "Close")
                                : DeviceBindingUi.pickLocalized("退出软件", "Close app"),
                        new DialogChoiceListener(linked, activity))
                .setPositiveButton(DeviceBindingUi.pickLocalized("重试", "Retry"),
                        new DialogChoiceListener(activity, linked))
                .show();
    }

}
