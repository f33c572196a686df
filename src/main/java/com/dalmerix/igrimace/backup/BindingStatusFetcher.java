/*
 * Runs on a background thread, calls the Parse cloud function deviceBindingStatus through
 * reflection on ParseCloud, and passes the result map or error code to DeviceBindingResultRunnable
 * on the UI thread. A null result with errCode 0 means the call failed without a cloud error or
 * returned something other than a map.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.ProgressDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Map;

public final class BindingStatusFetcher implements Runnable {
    public final Activity activity;
    public final ProgressDialog progressDialog;
    public final boolean linked;

    public BindingStatusFetcher(Activity activity, ProgressDialog progressDialog, boolean linked) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.linked = linked;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override public void run() {
        Map result = null;
        int errCode = 0;
        try {
            Object response = Class.forName("com.parse.ParseCloud")
                    .getMethod("callFunction", String.class, Map.class)
                    .invoke(null, "deviceBindingStatus", Collections.emptyMap());
            if (response instanceof Map) result = (Map) response;
        } catch (InvocationTargetException ite) {
            // Only exceptions thrown by the cloud call itself arrive wrapped here. Their code
            // later decides between the sign-in-expired dialog and the retry dialog.
            errCode = DeviceBindingUi.getErrorCode(ite.getCause());
        } catch (Exception ignored) {}

        activity.runOnUiThread(new DeviceBindingResultRunnable(activity, progressDialog,
                result, linked, errCode));
    }
}
