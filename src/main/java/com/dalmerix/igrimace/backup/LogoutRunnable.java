/*
 * Completes a logout on the UI thread once LogoutTask has posted its result, then either reports
 * failure or stops the script service and redirects to login.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

public final class LogoutRunnable implements Runnable {
    public final boolean success;
    public final Activity activity;
    public final ProgressDialog progress;

    public LogoutRunnable(boolean success, Activity activity, ProgressDialog dialog) { this.success = success; this.activity = activity; this.progress = dialog; }
    @Override
    public final void run() {
        // Reset before either branch, so the flag is cleared on success and failure alike.
        AccountSession.loggingOut = false;
        if (!success) {
            // On failure the dialogs are touched only while the activity is alive, since showing
            // one on a finishing or destroyed activity fails.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                progress.dismiss();
                new AlertDialog.Builder(activity).setMessage(AccountSession.text("退出未完成，请重试。", "Logout did not finish. Please retry.")).setPositiveButton(AccountSession.text("确定", "OK"), null).show();
            }
        } else {
            activity.stopService(new Intent(activity, ScriptApiService.class));
            if (!activity.isDestroyed()) {
                progress.dismiss();
            }
            AccountSession.redirectToLogin(activity);
        }
    }
}
