/*
 * Delivers a CloudCallTask result on the UI thread to the target a CallbackHolder carries. For the
 * EMAIL kind it reports success as a non-null response. For any other kind it treats the target as
 * a captcha panel, decodes the base64 image, and stores the new captcha id.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.Map;

public final class UiDispatchRunnable implements Runnable {
    public final Activity activity;
    public final CallbackTarget target;
    public final Map response;
    public final String message;

    public UiDispatchRunnable(Activity activity, CallbackTarget target, Map response, String message) {
        this.activity = activity;
        this.target = target;
        this.response = response;
        this.message = message;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override public void run() {
        // Returns without notifying the target once the activity is finishing or destroyed, so
        // buttons disabled before the call stay disabled.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        CallbackHolder holder = (CallbackHolder) target;
        if (holder.kind == CallbackHolder.EMAIL) {
            ((ResultCallback) holder.target)
                    .onResult(response != null, message);
            return;
        }
        CaptchaPanel panel = (CaptchaPanel) holder.target;
        // A panel that is not on screen is left untouched.
        if (!panel.container.isShown()) return;
        panel.refreshButton.setEnabled(true);
        Bitmap bitmap = null;
        if (response != null
                && response.get("captchaId") instanceof String
                && response.get("image") instanceof String) {
            try {
                byte[] data = Base64.decode(
                        (String) response.get("image"), Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IllegalArgumentException ignored) {
            }
        }
        // If the call succeeded but the image is bad, a reload hint is shown; if the call failed,
        // the CloudCallTask message is shown. In both cases the previous token stays in place.
        if (bitmap == null) {
            panel.captchaInput.setError(response != null
                    ? AppLanguage.text("图形验证码加载失败，请刷新。")
                    : message);
            return;
        }
        panel.captchaToken = (String) response.get("captchaId");
        panel.captchaImage.setImageBitmap(bitmap);
    }
}
