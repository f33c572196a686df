/*
 * Shows a device-binding alert with the given message when run, and skips it if DeviceBindingUi
 * reports the activity unusable.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.AlertDialog;

public final class DeviceBindingDialogRunnable implements Runnable {
    public final Activity activity;
    public final String message;
    public final int code;
    public final String email;

    public DeviceBindingDialogRunnable(Activity activity, String message, int code, String email) {
        this.activity = activity;
        this.message = message;
        this.code = code;
        this.email = email;
    }

    @Override
    public final void run() {
        if (!DeviceBindingUi.isActivityUsable(activity)) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(DeviceBindingUi.pickLocalized("设备绑定", "Device binding"))
                .setMessage(message);
        // Only code 470 offers an email-based switch, where the positive button hands activity and
        // email to EmailSwitchListener, which opens the transfer dialog; any other code gets a
        // single OK button.
        if (code == 470) {
            builder.setNegativeButton(DeviceBindingUi.pickLocalized("取消", "Cancel"), null)
                .setPositiveButton(DeviceBindingUi.pickLocalized("邮箱验证换绑", "Switch using email"), new EmailSwitchListener(activity, email));
        } else {
            builder.setPositiveButton(DeviceBindingUi.pickLocalized("确定", "OK"), null);
        }
        builder.show();
    }
}
