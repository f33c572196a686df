/*
 * Gates screens on a signed-in user and runs logout for the activities that call it. The current
 * user comes from `ParseUser.getCurrentUser` through reflection. With no user, the caller is sent
 * to the login activity; if the lookup fails, the caller is finished. Logout can come directly or
 * from the confirm dialog's positive button through `SessionClickListener`. It is guarded by the
 * shared `loggingOut` flag, shows a non-cancelable progress dialog and hands the work to
 * `LogoutTask` on its own thread. `text` picks the Chinese or English string from the app
 * language.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public final class AccountSession
{
    /**
     * Written on the UI thread before the logout thread starts and read through `isBusy`.
     * `volatile` makes the write visible to other threads.
     */
    public static volatile boolean loggingOut;
    /**
     * Returns true only when a user exists. On false, the activity has already been finished,
     * either by `redirectToLogin` or after a reflection failure, so callers should stop their own
     * setup.
     */
    public static boolean requireUser(Activity activity)
    {
        try
        {
            if (getCurrentUser() != null) return true;
            redirectToLogin(activity);
        }
        catch (Exception e)
        {
            Log.e("ACCOUNT_SESSION", "Unable to read account", e);
            activity.finish();
        }
        return false;
    }

    public static void logout(Activity activity, boolean userInitiated)
    {
        // A repeated call while a logout is pending returns here, so a second tap starts no second
        // dialog or thread.
        if (loggingOut) return;

        // A user-initiated logout skips this busy check; only automatic logouts wait for the
        // environment work.
        if (!userInitiated && EnvironmentUi.isBusy())
        {
            Toast.makeText(
                activity,
                text(
                    "请等待当前操作完成",
                    "Wait for the current operation to finish"),
                Toast.LENGTH_LONG).show();
            return;
        }

        // Set before the dialog and thread exist, so a call that re-enters during setup is dropped
        // at the first check.
        loggingOut = true;

        ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(
            text(
                "正在退出账户…",
                "Logging out…"));
        progress.setCancelable(false);
        progress.show();

        new Thread(
            new LogoutTask(activity, progress),
            "account-logout").start();
    }

    public static boolean isBusy()
    {
        return loggingOut;
    }

    public static void confirm(Activity activity)
    {
        // Only the environment busy state is checked here, not `loggingOut`.
        if (EnvironmentUi.isBusy())
        {
            Toast.makeText(
                activity,
                text(
                    "请等待当前操作完成",
                    "Wait for the current operation to finish"),
                Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builder =
            new AlertDialog.Builder(activity);
        builder.setTitle(
            text("退出账户？", "Log out?"));
        builder.setMessage(
            text(
                "退出后需要重新登录。本机环境、备份和当前设备参数会保留。",
                "You will need to log in again. Local environments, backups and current device parameters will be kept."));
        builder.setNegativeButton(
            text("取消", "Cancel"),
            null);
        // Cancel has a null listener, so it just dismisses. The positive button hands control to
        // `SessionClickListener` with code 0.
        builder.setPositiveButton(
            text("退出账户", "Log out"),
            new SessionClickListener(activity, 0));
        builder.show();
    }

    // Looks up the signed-in Parse user reflectively; null when nobody is logged in.
    public static Object getCurrentUser()
        throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException
    {
        Class<?> parseUser = Class.forName("com.parse.ParseUser");
        return parseUser.getMethod("getCurrentUser").invoke(null);
    }

    public static void redirectToLogin(Activity activity)
    {
        Intent intent = new Intent();
        intent.setClassName(
            activity.getPackageName(),
            activity.getPackageName() + ".LoginActivity");
        // `NEW_TASK` together with `CLEAR_TASK` empties the existing task, so Back from the login
        // screen cannot return to the screens left behind.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static String text(String zh, String en)
    {
        return AppLanguage.isEnglish() ? en : zh;
    }

}
