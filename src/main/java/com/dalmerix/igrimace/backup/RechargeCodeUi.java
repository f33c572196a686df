package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Method;

public final class RechargeCodeUi {
    public static String chooseByLanguage(String chinese, String english) {
        return AppLanguage.isEnglish() ? english : chinese;
    }

    public static View findViewByName(Activity activity, String name) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier(name, "id", activity.getPackageName());
        return activity.findViewById(id);
    }

    public static void fetchCurrentParseUser() {
        try {
            Method getCurrentUser = Class.forName("com.parse.ParseUser").getMethod("getCurrentUser");
            Object user = getCurrentUser.invoke(null);
            if (user != null) {
                Method fetch = user.getClass().getMethod("fetch");
                fetch.invoke(user);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rewires the stock card-recharge layout for code entry: the card-password field is hidden and
     * the submit button moves directly under the card-number field.
     */
    public static void install(Activity activity, EditText input, TextView notice) {
        View cardPasswordWrapper = findViewByName(activity, "card_password_wrapper");
        cardPasswordWrapper.setVisibility(View.GONE);

        Button submit = (Button) findViewByName(activity, "button");
        ((TextView) findViewByName(activity, "textView4"))
                .setText(chooseByLanguage("激活码充值", "Recharge with an activation code"));
        submit.setText(chooseByLanguage("立即充值", "Recharge"));

        RelativeLayout.LayoutParams submitParams =
                (RelativeLayout.LayoutParams) submit.getLayoutParams();
        // The ABOVE rule is removed before BELOW is added so the button is not pinned on both
        // sides by conflicting rules.
        submitParams.removeRule(RelativeLayout.ABOVE);
        // 16 dp in pixels, rounded; at density 3.0 this is 48 px.
        int margin = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        submitParams.topMargin = margin;
        View cardNumberWrapper = findViewByName(activity, "card_number_wrapper");
        submitParams.addRule(RelativeLayout.BELOW, cardNumberWrapper.getId());
        submit.setLayoutParams(submitParams);

        // Wrap the notice in a scroll view placed below the submit button.
        RelativeLayout parent = (RelativeLayout) notice.getParent();
        // A view can have only one parent, so the notice must leave the RelativeLayout before the
        // ScrollView can take it.
        parent.removeView(notice);
        ScrollView noticeScroller = new ScrollView(activity);
        noticeScroller.addView(notice, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The scroller fills the space between the submit button and the parent's bottom, matching
        // the card-number field's left and right edges, so long notices scroll instead of being
        // clipped.
        RelativeLayout.LayoutParams noticeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        noticeParams.addRule(RelativeLayout.BELOW, submit.getId());
        noticeParams.addRule(RelativeLayout.ALIGN_LEFT, cardNumberWrapper.getId());
        noticeParams.addRule(RelativeLayout.ALIGN_RIGHT, cardNumberWrapper.getId());
        noticeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        noticeParams.topMargin = margin;
        noticeParams.bottomMargin = margin;
        parent.addView(noticeScroller, noticeParams);

        String fallbackNotice = chooseByLanguage("每个激活码只能使用一次。", "Each activation code can be used once.")
                + "\n" + chooseByLanguage("充值客服 QQ：123456789", "Recharge support on QQ: 123456789");
        boolean english = AppLanguage.isEnglish();
        // Cache key per language, so switching language never shows the other language's cached
        // notice.
        String language = english ? "en" : "zh";
        SharedPreferences cache = activity.getSharedPreferences("recharge_notice", Context.MODE_PRIVATE);
        // The cached notice for this language shows at once, or the fallback if nothing is cached
        // yet; the background task then refreshes it.
        notice.setText(cache.getString(language, fallbackNotice));
        new Thread(new RechargeNoticeTask(english, fallbackNotice, activity, notice, cache, language), "recharge-notice").start();

        String hint = chooseByLanguage("粘贴或输入激活码", "Paste or enter your activation code");
        input.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Codes are capped at 96 characters; longer pasted text is cut off.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(96)});
        // Keeps the typed code out of saved instance state, so it is not restored after
        // recreation.
        input.setSaveEnabled(false);
        // Autofill skips this field on API 26+, where the call is made by reflection. Any failure
        // is ignored.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                Method setImportantForAutofill = View.class.getMethod("setImportantForAutofill", int.class);
                setImportantForAutofill.invoke(input, View.IMPORTANT_FOR_AUTOFILL_NO);
            } catch (Exception ignored) {
            }
        }
        try {
            // The hint goes on the wrapper when it has setHint(CharSequence); otherwise it goes on
            // the EditText itself.
            Method setHint = cardNumberWrapper.getClass().getMethod("setHint", CharSequence.class);
            setHint.invoke(cardNumberWrapper, hint);
        } catch (Exception ignored) {
            input.setHint(hint);
        }
        input.setOnEditorActionListener(new RedeemOnEnterListener(activity, input, submit));
    }

    public static void redeem(Activity activity, EditText input, View button) {
        // A disabled button means a redeem is already running, so repeated taps or Done presses
        // start no second request.
        if (!button.isEnabled()) {
            return;
        }

        // Surrounding whitespace from pasting is trimmed; an input that is empty after trimming
        // gets an error and no request is sent.
        String code = input.getText().toString().trim();
        if (code.isEmpty()) {
            input.setError(chooseByLanguage("请输入激活码", "Enter an activation code"));
            input.requestFocus();
            return;
        }

        // The caller must pass a Button here, or the cast throws.
        Button submit = (Button) button;
        // The button is disabled before the worker thread starts, which keeps the guard above
        // closed for the whole request.
        submit.setEnabled(false);
        submit.setText(chooseByLanguage("正在充值…", "Recharging…"));
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }

        new Thread(new CloudCallTask(code, activity, submit, input), "recharge-code").start();
    }
}
