/*
 * Background job that calls a Parse cloud function by reflection and posts the outcome back to the
 * UI thread. The email constructor sets mode 0: text names the function, payload is the argument
 * map and callback is a CallbackHolder, and the result goes to UiDispatchRunnable. The other
 * constructor sets mode 1 to redeem a code: text is the code, payload is the button and callback
 * is the input field, and the result goes to RechargeResultTask. The same fields hold different
 * types in each mode, so the casts in run are correct only for the constructor that built the
 * object.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class CloudCallTask implements Runnable {
    /**
     * 0 for the email and captcha flow, 1 for code redemption. Only the two constructors set it.
     */
    public final int mode;
    public final String text;
    public final Object payload;
    public final Activity activity;
    public final Object callback;

    public CloudCallTask(String text, Activity activity, Button button, EditText field) {
        mode = 1;
        this.text = text;
        this.activity = activity;
        payload = button;
        callback = field;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override public void run() {
        if (mode == 0) {
            Map result = null;
            // Stays as the message when the call fails without a recognized code. It is passed
            // along even on success.
            String message = EmailAccountUi.localize("暂时无法连接邮箱服务，请稍后重试。",
                    "Email service is unavailable. Try again later.");
            try {
                try {
                    Object response = Class.forName("com.parse.ParseCloud")
                            .getMethod("callFunction", String.class, Map.class)
                            .invoke(null, text, payload);
                    if (response instanceof Map) result = (Map) response;
                } catch (InvocationTargetException ite) {
                    Throwable cause = ite.getCause();
                    try {
                        // Reads the code reflectively from the wrapped cause; if that fails, the
                        // inner catch keeps the default message. For code 142 the server's own
                        // text is used, but a message from getErrorMessage still replaces it.
                        int code = ((Number) cause.getClass().getMethod("getCode").invoke(cause)).intValue();
                        if (code == 142 && cause.getMessage() != null) {
                            message = AppLanguage.text(cause.getMessage());
                        }
                        String mapped = DeviceBindingUi.getErrorMessage(code);
                        if (mapped != null) {
                            message = mapped;
                        }
                    } catch (Exception ignored) {}
                }
                // A confirmed "bind" refreshes the signed-in user.
                if (result != null && "confirmEmailCode".equals(text)
                        && "bind".equals(((Map) payload).get("purpose"))) {
                    // Any exception from fetch falls to the outer catch, and the result is still
                    // delivered as a success.
                    Object user = AccountSession.getCurrentUser();
                    if (user != null) user.getClass().getMethod("fetch").invoke(user);
                }
            } catch (Exception ignored) {}
            activity.runOnUiThread(new UiDispatchRunnable(activity, (CallbackTarget) callback,
                    result, message));
            return;
        }
        Map result = null;
        // Stays -1 when there is no cloud error code, for example on success or on a failure that
        // is not a cloud exception.
        int code = -1;
        try {
            Object response = Class.forName("com.parse.ParseCloud")
                    .getMethod("callFunction", String.class, Map.class)
                    .invoke(null, "redeemCode", Collections.singletonMap("code", text));
            if (response instanceof Map) result = (Map) response;
            // Only a status of "ok" refreshes the user. Any other map is still passed on to
            // RechargeResultTask.
            if (result != null && "ok".equals(result.get("status"))) {
                RechargeCodeUi.fetchCurrentParseUser();
            }
        } catch (InvocationTargetException ite) {
            Throwable cause = ite.getCause();
            try {
                code = ((Number) cause.getClass().getMethod("getCode")
                        .invoke(cause)).intValue();
            } catch (Exception ignored) {}
        } catch (Exception ignored) {}

        activity.runOnUiThread(new RechargeResultTask(activity,
                (Button) payload,
                (EditText) callback, result, code));
    }

    public CloudCallTask(Activity activity, CallbackHolder holder, String text, HashMap data) {
        mode = 0;
        this.text = text;
        payload = data;
        this.activity = activity;
        callback = holder;
    }

}
