/*
 * Performs the logout off the UI thread and posts the outcome to LogoutRunnable through
 * runOnUiThread.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

public final class LogoutTask implements Runnable {
    public final Activity activity;
    public final ProgressDialog progress;

    public LogoutTask(Activity activity, ProgressDialog dialog) { this.activity = activity; this.progress = dialog; }
    @Override
    public final void run() {
        boolean success = false;
        try {
            // The Parse user class is reached by reflection, so a missing class or a failing
            // logOut lands in the catch and is logged, not thrown.
            Class<?> userClass = Class.forName("com.parse.ParseUser");
            userClass.getMethod("logOut").invoke(null);
            if (AccountSession.getCurrentUser() == null) {
                success = true;
            }
        } catch(Exception e) {
            Log.e("ACCOUNT_SESSION", "Logout failed", e);
        }
        // Success is checked again because the first try may have thrown after logOut had already
        // taken effect.
        if (!success) {
            try {
                success = AccountSession.getCurrentUser() == null;
            } catch (Exception ex) {
                // A session that cannot be read counts as signed out
                success = true;
            }
        }
        activity.runOnUiThread(new LogoutRunnable(success, activity, progress));
    }
}
