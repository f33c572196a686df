/*
 * Checks the send-code form and asks the cloud function sendEmailCode to mail a verification code,
 * on a background thread named email-account. When a captcha panel is present, its token and
 * answer must be valid and are sent with the request. The send button stays disabled and the
 * status text shows progress until VerificationCodeCallback handles the reply.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

public final class SendEmailCodeClickListener implements View.OnClickListener {
    public final EditText emailInput;
    public final String purpose;
    public final CaptchaPanel captcha;
    public final Button sendButton;
    public final TextView statusText;
    public final Activity activity;
    public final AlertDialog dialog;
    public final ResendCountdown countdown;

    public SendEmailCodeClickListener(EditText emailInput, String purpose, CaptchaPanel captcha,
            Button sendButton, TextView statusText, Activity activity,
            AlertDialog dialog, ResendCountdown countdown) {
        this.emailInput = emailInput;
        this.purpose = purpose;
        this.captcha = captcha;
        this.sendButton = sendButton;
        this.statusText = statusText;
        this.activity = activity;
        this.dialog = dialog;
        this.countdown = countdown;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override public void onClick(View v) {
        // A blank email is rejected, but the address format is not checked here.
        if (emailInput.getText().toString().trim().isEmpty()) {
            emailInput.setError(EmailAccountUi.localize("请输入邮箱地址", "Enter an email address"));
            return;
        }
        HashMap data = new HashMap();
        data.put("purpose", purpose);
        data.put("email", emailInput.getText().toString().trim());
        // With a null captcha, no captcha fields are sent.
        if (captcha != null) {
            String answer = captcha.captchaInput.getText().toString().trim();
            // Requires a token and an answer of exactly five characters, each a letter or a digit
            // from 2 to 9. For example, "ab1cd" fails because of the 1.
            if (captcha.captchaToken == null
                    || !answer.matches("[A-Za-z2-9]{5}")) {
                captcha.captchaInput.setError(AppLanguage.text("请填写图形验证码。"));
                return;
            }
            data.put("captchaId", captcha.captchaToken);
            data.put("captchaAnswer", answer);
        }
        // Disabled before the request. VerificationCodeCallback re-enables it on failure; on
        // success it stays disabled until the countdown ends.
        sendButton.setEnabled(false);
        statusText.setText(EmailAccountUi.localize(
                "正在请求验证码…", "Requesting a code…"));
        ResultCallback callback = new VerificationCodeCallback(dialog, statusText,
                countdown, sendButton);
        new Thread(new CloudCallTask(activity,
                new CallbackHolder(callback, CallbackHolder.EMAIL), "sendEmailCode", data),
                "email-account").start();
    }
}
