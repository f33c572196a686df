/*
 * Checks the confirmation dialog's inputs and, if they pass, sends them to the cloud function
 * confirmEmailCode on a background thread named email-account. The code must be exactly six
 * digits. In password mode the password needs at least eight code points and must match the
 * confirmation field. The confirm button stays disabled until EmailCodeResultCallback re-enables
 * it, and the three flags pass through unchanged to choose that callback's follow-up message.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

public final class ConfirmEmailCodeClickListener implements View.OnClickListener {
    public final EditText codeInput;
    public final String purpose;
    public final EditText emailInput;
    public final boolean passwordMode;
    public final EditText passwordInput;
    public final EditText confirmPasswordInput;
    public final Button confirmButton;
    public final Activity activity;
    public final AlertDialog dialog;
    public final TextView statusText;
    public final boolean bindEmail;
    public final boolean passwordReset;
    public final boolean deviceLinked;

    public ConfirmEmailCodeClickListener(EditText codeInput, String purpose, EditText emailInput,
            boolean passwordMode, EditText passwordInput, EditText confirmPasswordInput,
            Button confirmButton, Activity activity, AlertDialog dialog, TextView statusText,
            boolean bindEmail, boolean passwordReset, boolean deviceLinked) {
        this.codeInput = codeInput;
        this.purpose = purpose;
        this.emailInput = emailInput;
        this.passwordMode = passwordMode;
        this.passwordInput = passwordInput;
        this.confirmPasswordInput = confirmPasswordInput;
        this.confirmButton = confirmButton;
        this.activity = activity;
        this.dialog = dialog;
        this.statusText = statusText;
        this.bindEmail = bindEmail;
        this.passwordReset = passwordReset;
        this.deviceLinked = deviceLinked;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override public void onClick(View v) {
        String code = codeInput.getText().toString();
        // matches requires the whole string to fit, so "12345" or " 123456" is rejected before any
        // request is made.
        if (!code.matches("\\d{6}")) {
            codeInput.setError(EmailAccountUi.localize(
                    "请输入 6 位验证码", "Enter the 6-digit code"));
            return;
        }
        HashMap data = new HashMap();
        data.put("purpose", purpose);
        data.put("email", emailInput.getText().toString().trim());
        data.put("code", code);
        if (passwordMode) {
            String value = passwordInput.getText().toString();
            // Counts code points, not chars. A password of eight emoji (sixteen chars) passes, and
            // one of four emoji (eight chars) fails.
            if (value.codePointCount(0, value.length()) < 8) {
                passwordInput.setError(EmailAccountUi.localize(
                        "密码至少 8 个字符", "Use at least 8 characters"));
                return;
            }
            if (!value.equals(confirmPasswordInput.getText().toString())) {
                confirmPasswordInput.setError(EmailAccountUi.localize(
                        "两次输入的密码不同", "Passwords do not match"));
                return;
            }
            data.put("password", value);
        }
        // Disabled before the thread starts, so a second tap cannot send a duplicate request.
        // EmailCodeResultCallback re-enables it.
        confirmButton.setEnabled(false);
        ResultCallback callback = new EmailCodeResultCallback(dialog, confirmButton,
                statusText, bindEmail, passwordReset, deviceLinked, activity, emailInput);
        // The map is handed to the worker thread and not used again here.
        new Thread(new CloudCallTask(activity,
                new CallbackHolder(callback, CallbackHolder.EMAIL),
                "confirmEmailCode", data), "email-account").start();
    }
}
