package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.ProgressDialog;

/** Device authorization: the status check and the texts of its failures. */
public final class DeviceBindingUi {
    /** Parse error code for an account that is linked to another device. */
    static final int OTHER_DEVICE = 470;

    private DeviceBindingUi() {
    }

    public static void checkAuthorization(Activity activity, boolean linked) {
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(pickLocalized("正在校验设备授权…", "Checking device authorization…"));
        progress.setCancelable(false);
        progress.show();
        new Thread(new BindingStatusFetcher(activity, progress, linked), "device-binding").start();
    }

    /** The Parse error's code, 0 when there is none. */
    public static int getErrorCode(Throwable error) {
        try {
            return ((Number) error.getClass().getMethod("getCode").invoke(error)).intValue();
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static String getErrorMessage(int code) {
        return code == OTHER_DEVICE ? pickLocalized(
                "此账号已绑定其他设备。可用账号已验证的邮箱换绑到本机。",
                "This account is linked to another device. Use its verified email to switch it to this one.")
                : null;
    }

    public static boolean isActivityUsable(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static String pickLocalized(String chinese, String english) {
        return EmailAccountUi.localize(chinese, english);
    }
}
