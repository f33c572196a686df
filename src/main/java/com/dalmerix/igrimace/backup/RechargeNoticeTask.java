/*
 * Fetches the recharge notice from the "getRechargeNotice" cloud function and, on the UI thread,
 * passes the chosen text and a reset flag to PreferenceUpdateRunnable. Every failure is swallowed
 * and leaves the screen unchanged, including a missing library, a non-map response or a
 * non-numeric revision.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

public final class RechargeNoticeTask implements Runnable {

    public final boolean english;
    public final String fallbackText;
    public final Activity activity;
    public final TextView noticeView;
    public final SharedPreferences prefs;
    public final String prefKey;

    public RechargeNoticeTask(boolean english, String fallbackText, Activity activity, TextView noticeView,
                       SharedPreferences prefs, String prefKey) {
        this.english = english;
        this.fallbackText = fallbackText;
        this.activity = activity;
        this.noticeView = noticeView;
        this.prefs = prefs;
        this.prefKey = prefKey;
    }

    @Override public void run() {
        try {
            // Looked up by reflection, so if the Parse classes are absent the lookup throws and
            // the catch below ends the task quietly.
            Method call = Class.forName("com.parse.ParseCloud").getMethod("callFunction",
                    String.class, Map.class);
            Object result = call.invoke(null, "getRechargeNotice", Collections.emptyMap());
            if (!(result instanceof Map)) return;
            Map<?, ?> response = (Map<?, ?>) result;
            Object rawRevision = response.get("revision");
            if (!(rawRevision instanceof Number)) return;
            // Revision 0 means reset: fallbackText is shown whatever the response text says.
            boolean reset = ((Number) rawRevision).longValue() == 0L;
            // English prefers "english" and falls back to "text" when that is absent or empty. For
            // example, {"revision":3,"english":"","text":"Hi"} yields "Hi".
            Object rawNotice = english ? response.get("english") : null;
            if (!(rawNotice instanceof String) || ((String) rawNotice).isEmpty()) {
                rawNotice = response.get("text");
            }
            // Any revision other than 0 needs a non-empty string, otherwise nothing is shown.
            if (!reset && (!(rawNotice instanceof String) || ((String) rawNotice).isEmpty())) return;
            String notice = reset ? fallbackText : (String) rawNotice;
            activity.runOnUiThread(new PreferenceUpdateRunnable(
                    activity, noticeView, notice, prefs, reset, prefKey));
        } catch (Exception ignored) {
        }
    }
}
