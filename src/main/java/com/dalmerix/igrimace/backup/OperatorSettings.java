/*
 * Checks a phone number typed in settings and saves it, with its operator's name, to a shared
 * config file on external storage. The operator comes from SettingsActivity's MNC lookup, and
 * saving goes through PermissionAccess, so it runs only once storage access is granted.
 */
package com.dalmerix.igrimace.backup;

import android.widget.Toast;

import com.dalmerix.igrimace.SettingsActivity;
import com.dalmerix.igrimace.config.SharedConfig;

public final class OperatorSettings {
    static final String PATH = "/sdcard/igrimace-operator.conf";

    private OperatorSettings() {
    }

    /**
     * Saves an 11-digit China Mobile or China Unicom number with its operator's name; any other
     * input saves nothing and tells the user so.
     */
    public static void phoneChanged(final SettingsActivity activity, CharSequence input) {
        // Null input becomes empty text, which fails the eleven-digit check.
        final String phone = input == null ? "" : input.toString().trim();
        final int mnc = activity.queryOperatorMnc(phone);
        // A negative MNC means the operator is not supported. A ten-digit number is also refused,
        // even with a valid MNC.
        if (!phone.matches("\\d{11}") || mnc < 0) {
            // Posted to the UI thread so the toast also works when this runs on a worker thread.
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    Toast.makeText(activity, AppLanguage.text("仅支持移动和联通号段"), Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        PermissionAccess.storage(activity, new Runnable() {
            @Override public void run() {
                // MNC 0 saves the first operator name and any other non-negative value saves the
                // second; both keys go in one commit.
                SharedConfig.open(PATH).put("phone", phone)
                        .put("operator_name", mnc == 0 ? "中国移动" : "中国联通").commit();
            }
        });
    }
}
