package com.dalmerix.igrimace.backup;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.concurrent.CountDownLatch;

/** Runs work that needs shared storage once storage access is granted. */
public final class PermissionAccess {
    static final int STORAGE = 8183;
    private static Runnable pending;
    private static CountDownLatch answered;

    private PermissionAccess() {
    }

    /**
     * Runs the work at once when storage is granted; otherwise asks and runs it from result(). Off
     * the UI thread it returns only once the user has answered, so the caller sees what was saved.
     */
    public static void storage(final Activity activity, Runnable work) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            work.run();
            return;
        }
        pending = work;
        final CountDownLatch answer = answered = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                ActivityCompat.requestPermissions(activity,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, STORAGE);
            }
        });
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                answer.await();
            } catch (InterruptedException ignored) {
            }
        }
    }

    public static void result(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != STORAGE || pending == null) return;
        Runnable work = pending;
        pending = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            work.run();
        } else {
            Toast.makeText(activity, IgIntegration.text("未获得存储权限，设置无法保存",
                    "Storage access was refused, so the setting can't be saved"), Toast.LENGTH_LONG).show();
        }
        answered.countDown();
    }
}
