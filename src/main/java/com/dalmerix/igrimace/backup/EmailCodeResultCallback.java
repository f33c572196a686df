/*
 * Handles the confirmEmailCode result on the UI thread. On failure it re-enables the button and
 * shows the error inside the dialog. On success it dismisses the dialog and shows a message chosen
 * by the flags in this priority order: deviceLinked, bindEmail, passwordReset, and otherwise
 * account creation. A plain sign-up also copies the email into the screen's username field.
 * Binding an email while on AccountSettingActivity calls AccountSettingsUi.bind.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public final class EmailCodeResultCallback implements ResultCallback {
    public final AlertDialog dialog;
    public final Button button;
    public final TextView messageView;
    public final boolean bindEmail;
    public final boolean passwordReset;
    public final boolean deviceLinked;
    public final Activity activity;
    public final EditText usernameInput;

    public EmailCodeResultCallback(AlertDialog dialog, Button button, TextView messageView,
            boolean bindEmail, boolean passwordReset, boolean deviceLinked, Activity activity,
            EditText usernameInput) {
        this.dialog = dialog;
        this.button = button;
        this.messageView = messageView;
        this.bindEmail = bindEmail;
        this.passwordReset = passwordReset;
        this.deviceLinked = deviceLinked;
        this.activity = activity;
        this.usernameInput = usernameInput;
    }

    @Override public void onResult(boolean success, String errorMessage) {
        // Does nothing, not even re-enabling the button, once the dialog is no longer showing.
        if (!dialog.isShowing()) return;
        button.setEnabled(true);
        if (!success) {
            messageView.setText(errorMessage);
            return;
        }
        if (!bindEmail && !passwordReset && !deviceLinked) {
            View username = EmailAccountUi.findViewByResourceName(activity, "username");
            if (username instanceof EditText) ((EditText) username).setText(
                    usernameInput.getText().toString().trim().toLowerCase(Locale.US));
        }
        // Matched by simple class name, so a subclass with another name does not qualify.
        if (bindEmail && activity.getClass().getSimpleName().equals("AccountSettingActivity")) {
            AccountSettingsUi.bind(activity);
        }
        dialog.dismiss();
        new AlertDialog.Builder(activity)
                .setMessage(deviceLinked
                        ? EmailAccountUi.localize(
                        "已换绑到本机，请用原账号重新登录。剩余授权时间照常保留。",
                        "This device is linked. Sign in with your account. " +
                        "Your remaining subscription time carries over.")
                        : bindEmail
                        ? EmailAccountUi.localize(
                        "邮箱已验证，可以用它找回密码。",
                        "Email verified. You can use it to reset your password.")
                        : passwordReset
                        ? EmailAccountUi.localize(
                        "密码已重设，请用邮箱和新密码登录。",
                        "Password reset. Sign in with your email and new password.")
                        : EmailAccountUi.localize(
                        "注册成功，请用邮箱和密码登录。",
                        "Account created. Sign in with your email and password."))
                .setPositiveButton(EmailAccountUi.localize("确定", "OK"), null)
                .show();
    }
}
