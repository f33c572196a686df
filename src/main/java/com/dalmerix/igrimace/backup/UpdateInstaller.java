package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

/**
 * Installs a verified update: through root when it can be used, else through the system
 * installer. A receipt records a root install until the user has been told how it ended.
 */
public final class UpdateInstaller {
    private static final String PREFS = "igrimace-update";
    /** How long VersionUpdateUi waits for a root install. */
    private static final long WAIT_MS = 90_000L;

    private UpdateInstaller() {
    }

    /** Starts "pm install -r" through su; false when su can't be run. */
    public static boolean startRoot(final Context context, File apk, JSONObject release) {
        final Process process;
        try {
            process = new ProcessBuilder("su", "-c", "pm install -r '" + apk.getPath() + "'")
                    .redirectErrorStream(true).start();
            // su gets no input: one that asks for a password fails at once instead of waiting.
            process.getOutputStream().close();
        } catch (Exception unavailable) {
            return false;
        }
        final int versionCode = release.optInt("versionCode");
        final String versionName = release.optString("versionName");
        record(context, versionCode, versionName, "installing");
        new Thread(new Runnable() {
            @Override public void run() {
                int code = -1;
                try {
                    while (process.getInputStream().read() != -1) {
                        // Drained so that pm never blocks on a full pipe.
                    }
                    code = process.waitFor();
                } catch (Exception error) {
                    Log.w("IG_UPDATE", "Root install interrupted", error);
                }
                record(context, versionCode, versionName, code == 0 ? "installed" : "failed");
            }
        }, "igrimace-root-install").start();
        return true;
    }

    public static JSONObject receipt(Context context) {
        try {
            return new JSONObject(prefs(context).getString("receipt", null));
        } catch (Exception none) {
            return null;
        }
    }

    /** True while a root install is under way and the caller may still be waiting for it. */
    public static boolean pending(Context context) {
        JSONObject receipt = receipt(context);
        try {
            return receipt != null && "installing".equals(receipt.optString("state"))
                    && UpdateEngine.installed(context).versionCode < receipt.optInt("versionCode")
                    && System.currentTimeMillis() - receipt.optLong("time") < WAIT_MS;
        } catch (Exception error) {
            return false;
        }
    }

    /** Opens the system installer for the saved package. */
    public static void system(Activity activity, JSONObject release) throws Exception {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".updates",
                UpdateEngine.apk(activity));
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, ShareApkProvider.MIME)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(install);
    }

    /** Tells the user how a recorded root install ended, then forgets it. */
    public static void notice(Activity activity) throws Exception {
        JSONObject receipt = receipt(activity);
        if (receipt == null) return;
        String message;
        if (UpdateEngine.installed(activity).versionCode >= receipt.optInt("versionCode")) {
            UpdateEngine.discardCached(activity);
            message = IgIntegration.text("IG 已更新到 ", "IG was updated to ") + receipt.optString("versionName");
        } else if ("failed".equals(receipt.optString("state"))) {
            message = IgIntegration.text("自动安装未成功，可在版本更新中用系统安装器继续安装。",
                    "The automatic install failed. Use the system installer from the update screen.");
        } else {
            return;
        }
        prefs(activity).edit().remove("receipt").commit();
        new AlertDialog.Builder(activity)
                .setTitle(IgIntegration.text("版本更新", "Version update"))
                .setMessage(message)
                .setPositiveButton(AppLanguage.close(), null)
                .show();
    }

    private static void record(Context context, int versionCode, String versionName, String state) {
        try {
            JSONObject receipt = new JSONObject().put("versionCode", versionCode)
                    .put("versionName", versionName).put("time", System.currentTimeMillis()).put("state", state);
            prefs(context).edit().putString("receipt", receipt.toString()).commit();
        } catch (Exception error) {
            Log.w("IG_UPDATE", "Unable to record the install", error);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
