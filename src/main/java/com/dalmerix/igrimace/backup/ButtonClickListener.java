/*
 * Runs one of several account, billing or captcha actions on a view click, chosen by the integer
 * action fixed at construction. Codes 0 to 6 hand the hosting Activity to EmailAccountUi,
 * DeviceBindingUi or AccountSession, or start an activity by class name; every other code
 * refreshes a CaptchaPanel.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Its runtime type must match action: an Activity for 0 to 6, a CaptchaPanel otherwise, or the
     * cast in onClick throws ClassCastException.
     */
    public final Object target;

    public ButtonClickListener(Object target, int action) { this.action = action; this.target = target;}
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                Activity chargeCaller = (Activity) target;
                Intent intent = new Intent();
                // The class name is built from getPackageName, so this resolves only if
                // ChargeActivity lives under that package name.
                intent.setClassName(chargeCaller.getPackageName(), chargeCaller.getPackageName() + ".ChargeActivity");
                chargeCaller.startActivity(intent);
                break;
            case 1:
                Activity activity = (Activity) target;
                String email = "";
                try {
                    email = EmailAccountUi.verifiedEmail(AccountSession.getCurrentUser());
                } catch (Exception e) {}
                // An empty result, including when the lookup throws and email keeps its initial
                // empty value, opens the bind flow instead of showing an address.
                if (email.isEmpty()) {
                    EmailAccountUi.show(activity, "bind");
                } else {
                    new AlertDialog.Builder(activity).setTitle(EmailAccountUi.localize("登录邮箱", "Sign-in email")).setMessage(email).setPositiveButton(EmailAccountUi.localize("确定", "OK"), null).show();
                }
                break;
            case 2:
                Activity resetCaller = (Activity) target;
                String currentEmail = "";
                try {
                    currentEmail = EmailAccountUi.verifiedEmail(AccountSession.getCurrentUser());
                } catch (Exception e) {}
                EmailAccountUi.showAccountDialog(resetCaller, "reset", currentEmail);
                break;
            case 3:
                DeviceBindingUi.checkAuthorization((Activity) target, true);
                break;
            case 4:
                AccountSession.confirm((Activity) target);
                break;
            case 5:
                EmailAccountUi.show((Activity) target, "reset");
                break;
            case 6:
                EmailAccountUi.show((Activity) target, "register");
                break;
            default:
                ((CaptchaPanel) target).refresh();
                break;
        }
    }
}
