/*
 * Shows a single-choice dialog of the two languages with the current one checked; picking the
 * other language saves it and recreates the screen.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class LanguageSettings {
    private LanguageSettings() {
    }

    /** Lets the user pick the language; the choice is saved and the screen is created again in it. */
    public static void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(IgIntegration.text("语言设置", "Language"))
                .setSingleChoiceItems(new String[] { "简体中文", "English" }, AppLanguage.isEnglish() ? 1 : 0,
                        new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Picking the language already in use only closes the dialog. For example,
                        // in English, which is 1, and (1 == 1) equals isEnglish(), so it returns.
                        if ((which == 1) == AppLanguage.isEnglish()) return;
                        // The choice is saved before recreate, because the recreated screen reads
                        // it in attachBaseContext.
                        AppLanguage.choose(activity, which == 1);
                        ScriptApiService.refreshLanguage();
                        activity.recreate();
                    }
                })
                .setNegativeButton(AppLanguage.close(), null)
                .show();
    }
}
