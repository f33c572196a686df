/*
 * Applies a value on the UI thread: shows it on the label, then either stores it under key or
 * removes key, depending on remove. The label still shows value even when the key is removed.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.TextView;

public final class PreferenceUpdateRunnable implements Runnable {
    public final Activity activity;
    public final TextView label;
    public final String value;
    public final SharedPreferences prefs;
    public final boolean remove;
    public final String key;

    public PreferenceUpdateRunnable(Activity activity, TextView label, String value,
            SharedPreferences prefs, boolean remove, String key) {
        this.activity = activity;
        this.label = label;
        this.value = value;
        this.prefs = prefs;
        this.remove = remove;
        this.key = key;
    }

    @Override public void run() {
        // Once the activity is finishing or destroyed, neither the label nor the preferences
        // change.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        label.setText(value);
        SharedPreferences.Editor editor = prefs.edit();
        if (remove) editor.remove(key); else editor.putString(key, value);
        editor.apply();
    }
}
