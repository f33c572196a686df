package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.io.InputStream;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The app's language: Chinese by default, English when the user chose it. English texts come from
 * the table shipped as an asset, keyed by the Chinese text.
 */
public final class AppLanguage {
    private static final String PREFS = "igrimace-language";
    private static volatile boolean english;
    private static volatile JSONObject table;
    private static Context context;

    private AppLanguage() {
    }

    public static boolean isEnglish() {
        return english;
    }

    /** The English of a Chinese text in English; the text itself otherwise or when the table lacks it. */
    public static String text(String chinese) {
        if (!english || chinese == null) return chinese;
        return table().optString(chinese, chinese);
    }

    public static String close() {
        return english ? "Close" : "关闭";
    }

    public static String userAgreement(String agreement) {
        if (agreement == null || agreement.trim().length() == 0) {
            return english ? "The user agreement is not available yet. Try again later." : "暂未获取到用户协议，请稍后再试。";
        }
        return english ? "The user agreement is provided in Chinese; the Chinese text applies.\n\n" + agreement : agreement;
    }

    /** Reads the saved choice and returns the base context in that language. */
    public static Context wrapActivity(Activity activity, Context base) {
        context = base.getApplicationContext() != null ? base.getApplicationContext() : base;
        english = "en".equals(base.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("language", "zh"));
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(english ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE);
        return base.createConfigurationContext(configuration);
    }

    /** Saves the choice; screens follow it once they are created again. */
    static void choose(Context base, boolean useEnglish) {
        base.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("language", useEnglish ? "en" : "zh").commit();
        english = useEnglish;
    }

    private static JSONObject table() {
        if (table == null) {
            try {
                InputStream input = context.getAssets().open("app-language-en.json");
                try {
                    table = new JSONObject(UpdateEngine.read(input, 1024 * 1024));
                } finally {
                    input.close();
                }
            } catch (Exception error) {
                Log.w("IG_LANGUAGE", "English table unavailable", error);
                return new JSONObject();
            }
        }
        return table;
    }
}
