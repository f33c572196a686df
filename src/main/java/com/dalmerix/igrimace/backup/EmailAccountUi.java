/*
 * Sets up the email parts of the login screen and builds the email account dialogs. bindLogin
 * finds the login views by resource name, relabels them in the current language and attaches click
 * listeners. showAccountDialog builds a scrolling form whose fields depend on the action string
 * and shows it. It then hands the fields, status line and dialog to the send-code and confirm
 * listener objects. The helpers normalize and check email addresses, read a verified email from an
 * account object by reflection, and pick Chinese or English text.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

/** Email sign-in, registration, verification, transfer and password reset UI for the login screen. */
public final class EmailAccountUi {
    public static void bindLogin(Activity activity) {
        View username = findViewByResourceName(activity, "username");
        if (username instanceof EditText) {
            EditText field = (EditText) username;
            String hint = localize("邮箱地址", "Email address");
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            field.setHint(hint);
            // If the field's parent view has a public setHint(CharSequence), the parent gets the
            // same hint. Any failure is swallowed, including the method being absent, so the
            // field's own hint still applies.
            try { field.getParent().getClass().getMethod("setHint", CharSequence.class).invoke(field.getParent(), hint); } catch (Exception ignored) {}
        }
        View action = findViewByResourceName(activity, "email_sign_in_button");
        if (action instanceof Button) ((Button) action).setText(localize("邮箱登录", "Sign in with email"));

        TextView forgot = (TextView) findViewByResourceName(activity, "textView14");
        if (forgot != null) {
            forgot.setText(localize("忘记密码？", "Forgot password?"));
            forgot.setOnClickListener(new ButtonClickListener(activity, 5));
        }
        TextView register = (TextView) findViewByResourceName(activity, "textView15");
        if (register != null) {
            register.setText(localize("用邮箱注册", "Register with email"));
            register.setOnClickListener(new ButtonClickListener(activity, 6));
        }
    }

    public static void show(final Activity activity, final String action) {
        showAccountDialog(activity, action, "");
    }

    /**
     * The action string picks the form. "transfer" adds an explanation, "register" adds a captcha,
     * and every action other than "bind" or "transfer" adds two password fields. registeredAccount
     * pre-fills the email field.
     */
    public static void showAccountDialog(final Activity activity, final String action, String registeredAccount) {
        final boolean bind = "bind".equals(action);
        final boolean reset = "reset".equals(action);
        final boolean transfer = "transfer".equals(action);
        // This is true for "reset", "register" and any unrecognized action.
        final boolean passwordStep = !bind && !transfer;
        // Any action other than transfer, bind or reset gets the registration title.
        String title = transfer
                ? localize("换绑到本机", "Switch to this device")
                : (bind ? localize("验证邮箱", "Verify email") : (reset ? localize("重设密码", "Reset password") : localize("邮箱注册", "Register with email")));
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        // This is 20 density-independent pixels in physical pixels. At a density of 2.0 it gives
        // 40 px of side padding and 20 px at the bottom.
        final int pad = Math.round(activity.getResources().getDisplayMetrics().density * 20);
        box.setPadding(pad, 0, pad, pad / 2);

        TextView explanation = null;
        if (transfer) {
            explanation = new TextView(activity);
            explanation.setText(localize("请填写账号已验证的邮箱。换绑成功会扣 1 次，原设备的登录失效。每个账号有 3 次免费换绑机会，两次至少间隔 7 天。",
                    "Enter the verified email for your account. A successful transfer uses one of three free transfers and signs out the old device. Wait at least seven days between transfers."));
            box.addView(explanation);
        }

        final EditText emailInput = addEditField(activity, box, localize("邮箱地址", "Email address"),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 254);
        emailInput.setText(registeredAccount);
        // Only registration builds a captcha. It stays null otherwise, and the null check before
        // refresh depends on that.
        final CaptchaPanel captcha = "register".equals(action) ? new CaptchaPanel(activity, box) : null;
        final Button sendCode = new Button(activity);
        sendCode.setAllCaps(false);
        sendCode.setText(localize("发送验证码", "Send verification code"));
        box.addView(sendCode);
        final EditText code = addEditField(activity, box, localize("6 位验证码", "6-digit verification code"),
                InputType.TYPE_CLASS_NUMBER, 6);
        final EditText passwordInput = passwordStep ? addEditField(activity, box,
                localize("新密码（至少 8 字符）", "New password (at least 8 characters)"),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 72) : null;
        final EditText confirmInput = passwordStep ? addEditField(activity, box, localize("再输入一次密码", "Confirm password"),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 72) : null;
        final TextView status = new TextView(activity);
        status.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        box.addView(status);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(box);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(scrollView)
                .setNegativeButton(localize("取消", "Cancel"), null)
                .setPositiveButton(localize("确认", "Confirm"), null)
                .create();
        dialog.show();
        // The captcha is refreshed only after the dialog is shown.
        if (captcha != null) captcha.refresh();
        // getButton returns the button only once the dialog is shown. Replacing its click listener
        // here stops Confirm from closing the dialog by itself, so the confirm listener decides
        // when to dismiss.
        final Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final ResendCountdown resendCountdown = new ResendCountdown(sendCode);
        // The countdown is handed to the dismiss listener, so closing the dialog by any route goes
        // through that listener.
        dialog.setOnDismissListener(new CountdownDismissListener(resendCountdown));
        sendCode.setOnClickListener(new SendEmailCodeClickListener(emailInput, action, captcha, sendCode, status,
                activity, dialog, resendCountdown));
        confirm.setOnClickListener(new ConfirmEmailCodeClickListener(code, action, emailInput, passwordStep, passwordInput,
                confirmInput, confirm, activity, dialog, status, bind, reset, transfer));
    }

    /**
     * The single length filter replaces any filters already on the field. It caps typed and pasted
     * text at maxLength characters.
     */
    public static EditText addEditField(Activity activity, LinearLayout parent, String hint, int inputType, int maxLength) {
        EditText field = new EditText(activity);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        // Keep typed values out of the saved instance state.
        field.setSaveEnabled(false);
        field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        parent.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return field;
    }

    public static String loginName(Activity activity, String rawValue) {
        return rawValue.trim().toLowerCase(Locale.US);
    }

    public static boolean validLoginName(Activity activity, String loginName) {
        // indexOf('@') > 64 rejects a part before the '@' longer than 64 characters. With no '@',
        // indexOf is -1, so the check passes and the regex below rejects the name.
        if (loginName.length() > 254 || loginName.indexOf('@') > 64) return false;
        // Local part without spaces, '@' or angle brackets; lowercase dotted domain.
        return loginName.matches("[^\\s@<>]+@[a-z0-9-]+(?:\\.[a-z0-9-]+)+");
    }

    public static String invalidLoginName(Activity activity) {
        return localize("请输入有效的邮箱地址。", "Enter a valid email address.");
    }

    /**
     * The email comes back trimmed only when getBoolean("emailVerified") is Boolean.TRUE and
     * getEmail is non-null. A null account, an unverified account or any reflection failure gives
     * "".
     */
    public static String verifiedEmail(Object account) {
        if (account == null) return "";
        try {
            Object verified = account.getClass().getMethod("getBoolean", String.class).invoke(account, "emailVerified");
            String email = (String) account.getClass().getMethod("getEmail").invoke(account);
            return Boolean.TRUE.equals(verified) && email != null ? email.trim() : "";
        } catch (Exception ignored) { return ""; }
    }

    public static View findViewByResourceName(Activity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /**
     * AppLanguage.isEnglish() is read on every call, so text follows the current language setting.
     */
    public static String localize(String chinese, String english) { return AppLanguage.isEnglish() ? english : chinese; }
}
