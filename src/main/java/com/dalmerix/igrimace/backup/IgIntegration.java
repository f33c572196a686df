/*
 * Links the screens to their restyling helpers. bind picks helpers by the activity's simple class
 * name, id looks up a view id by its name, and text picks the Chinese or the English string.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;

public final class IgIntegration {
    private IgIntegration() {
    }

    /** Restyles a screen on every resume, chosen by the activity's simple name. */
    public static void bind(Activity activity) {
        // Matching is on the simple name, so a renamed activity gets no restyling. MainActivity
        // gets both the health helper and the version helper.
        String name = activity.getClass().getSimpleName();
        if ("SettingsActivity".equals(name)) {
            SettingsCenter.bind(activity);
        } else if ("AccountSettingActivity".equals(name)) {
            AccountSettingsUi.bind(activity);
        } else if ("LoginActivity".equals(name)) {
            EmailAccountUi.bindLogin(activity);
        } else if ("MainActivity".equals(name)) {
            RuntimeHealthUi.bindHome(activity);
            VersionUpdateUi.bindHome(activity);
        }
    }

    public static int id(Activity activity, String name) {
        // getIdentifier returns 0 when no id of that name exists.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    public static String text(String chinese, String english) {
        return EmailAccountUi.localize(chinese, english);
    }
}
