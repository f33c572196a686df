/*
 * Turns the stock account settings screen into a custom layout at runtime, reusing four of its
 * native views. `openAccountSettings` checks for a user first, then brings up the settings
 * activity single-top. `bind` runs against that activity. It fills the username and expiry from
 * the current Parse user. If the layout has not been rebuilt yet, it detaches the native views,
 * clears the root and rebuilds it as a header, a hero area, an expiry card with a recharge button,
 * a security section and a logout button. The rebuilt `ScrollView` carries `SETTINGS_TAG`, so
 * later calls only refresh the texts and the email status. Clicks go to `ButtonClickListener` with
 * one index per control, 0 to 4.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AccountSettingsUi
{
    /**
     * Set on the rebuilt `ScrollView`. Finding it under root means the layout is already replaced,
     * which keeps `bind` from rebuilding twice.
     */
    private static final String SETTINGS_TAG = "ig:account-settings";

    public static void openAccountSettings(Activity activity)
    {
        // `requireUser` already redirects or finishes the activity when it returns false, so
        // nothing more is done here.
        if (activity.isFinishing()
            || !AccountSession.requireUser(activity))
        {
            return;
        }

        // With `SINGLE_TOP`, an `AccountSettingActivity` already on top of the task is reused
        // rather than stacked again.
        Intent intent = new Intent()
            .setClassName(
                activity.getPackageName(),
                activity.getPackageName()
                    + ".AccountSettingActivity")
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    // Rebuilds the stock account screen into the settings layout, reusing its native views.
    public static void bind(Activity activity)
    {
        if (activity.isFinishing()) return;

        ViewGroup content =
            activity.findViewById(android.R.id.content);
        // The rebuild assumes `content` has exactly one `LinearLayout` child. Any other shape
        // leaves the screen untouched. After a rebuild, root is still that single child, so later
        // binds pass this check.
        if (content.getChildCount() != 1
            || !(content.getChildAt(0) instanceof LinearLayout))
        {
            return;
        }

        LinearLayout root =
            (LinearLayout) content.getChildAt(0);
        TextView expiry =
            activity.findViewById(
                IgIntegration.id(activity, "account_expireAt"));
        TextView username =
            activity.findViewById(
                IgIntegration.id(activity, "account_username"));
        // Both views are resolved by resource name. If either is missing, `bind` returns before
        // changing anything.
        if (expiry == null || username == null)
        {
            return;
        }

        // The texts are refreshed before the already-rebuilt check, so every `bind` updates them.
        // Any exception here, such as a missing class, method or cast failure, is swallowed; the
        // texts keep their previous values and the layout work continues.
        try
        {
            Object currentUser = AccountSession.getCurrentUser();
            if (currentUser != null)
            {
                username.setText(accountIdentity(currentUser));

                // Reads the user's `expireAt` field through `getDate`. A non-`Date` value would
                // throw `ClassCastException`, which the catch below absorbs.
                Date expireAt =
                    (Date) currentUser
                        .getClass()
                        .getMethod("getDate", String.class)
                        .invoke(currentUser, "expireAt");
                // Only a strictly future date is shown, formatted in the default locale, for
                // example "2030-01-05 14:30". A null date, a past date or one equal to now shows
                // Expired.
                expiry.setText(
                    expireAt != null && expireAt.after(new Date())
                        ? new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm",
                            Locale.getDefault()).format(expireAt)
                        : IgIntegration.text(
                            "已过期",
                            "Expired"));
            }
        }
        catch (Exception ignored)
        {
        }

        // Already rebuilt: only refresh the email status.
        if (root.findViewWithTag(SETTINGS_TAG) != null)
        {
            // The status view is found again by its tag. If it is absent, `updateVerifyStatus`
            // returns early.
            updateVerifyStatus(
                (TextView) root.findViewWithTag(
                    "ig:sign-in-email-status"));
            return;
        }

        TextView nativeTitle =
            activity.findViewById(
                IgIntegration.id(activity, "textView4"));
        ImageView nativeBack =
            activity.findViewById(
                IgIntegration.id(activity, "imageView5"));
        // Every required native view is checked before any is detached, so a missing one leaves
        // the stock screen intact rather than half rebuilt.
        if (nativeTitle == null || nativeBack == null)
        {
            return;
        }

        View[] nativeViews =
            new View[]
            {
                nativeTitle,
                nativeBack,
                username,
                expiry,
            };
        // Each native view is detached from its old parent first. Adding a view that still has a
        // parent throws `IllegalStateException`, and detaching also keeps them alive after
        // `removeAllViews` below.
        for (View view : nativeViews)
        {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // Root itself is kept and only emptied, so `content` keeps its single `LinearLayout` child
        // for the check in later binds.
        root.removeAllViews();
        root.setBackgroundColor(0xfff3faff);

        // `colorPrimaryDark` is looked up by name and used for both the status bar and the header,
        // so the two match.
        int statusColor =
            activity.getResources().getColor(
                activity.getResources().getIdentifier(
                    "colorPrimaryDark",
                    "color",
                    activity.getPackageName()));
        activity.getWindow().setStatusBarColor(statusColor);
        View decor = activity.getWindow().getDecorView();
        // Clearing the light-status-bar flag draws the status bar icons light, matching the white
        // header title over the same colour.
        decor.setSystemUiVisibility(
            decor.getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        FrameLayout header = new FrameLayout(activity);
        header.setBackgroundColor(statusColor);
        nativeTitle.setGravity(Gravity.CENTER);
        nativeTitle.setTextColor(Color.WHITE);
        nativeTitle.setTextSize(18);
        nativeTitle.setTypeface(
            Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // The 64dp side margins keep the centred title clear of the 48dp back button.
        FrameLayout.LayoutParams titleParams =
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.setMarginStart(SettingsCenter.dp(activity, 64));
        titleParams.setMarginEnd(SettingsCenter.dp(activity, 64));
        header.addView(nativeTitle, titleParams);
        // 14dp of padding on each side of the 48dp box leaves a 20dp area for the back icon while
        // the whole 48dp stays tappable.
        nativeBack.setPadding(
            SettingsCenter.dp(activity, 14),
            SettingsCenter.dp(activity, 14),
            SettingsCenter.dp(activity, 14),
            SettingsCenter.dp(activity, 14));
        nativeBack.setContentDescription(
            IgIntegration.text("返回", "Back"));
        header.addView(
            nativeBack,
            new FrameLayout.LayoutParams(
                SettingsCenter.dp(activity, 48),
                SettingsCenter.dp(activity, 48),
                Gravity.CENTER_VERTICAL | Gravity.START));
        // The header has a fixed height of 54dp; everything below scrolls.
        root.addView(
            header,
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                SettingsCenter.dp(activity, 54)));

        ScrollView scroll = new ScrollView(activity);
        scroll.setTag(SETTINGS_TAG);
        // `fillViewport` stretches `contentStack` to at least the visible height when the content
        // is short.
        scroll.setFillViewport(true);
        scroll.setClipToPadding(false);
        LinearLayout contentStack = new LinearLayout(activity);
        contentStack.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(
            contentStack,
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(
            scroll,
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout hero = new LinearLayout(activity);
        hero.setOrientation(LinearLayout.VERTICAL);
        hero.setGravity(Gravity.CENTER_HORIZONTAL);
        // The 34dp bottom padding leaves room for the expiry card, which is pulled 25dp up into it
        // by its negative top margin.
        hero.setPadding(
            SettingsCenter.dp(activity, 24),
            SettingsCenter.dp(activity, 5),
            SettingsCenter.dp(activity, 24),
            SettingsCenter.dp(activity, 34));
        hero.setBackgroundResource(
            activity.getResources().getIdentifier(
                "side_nav_bar",
                "drawable",
                activity.getPackageName()));
        contentStack.addView(
            hero,
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Lottie is optional; fall back to the app icon when it is missing.
        View avatar;
        try
        {
            Class<?> lottie = Class.forName("com.airbnb.lottie.LottieAnimationView");
            avatar = (View) lottie.getConstructor(Context.class).newInstance(activity);
            // Loads the `navi_loader.json` asset and sets progress to 0.03. Nothing here starts
            // playback.
            lottie.getMethod("setAnimation", String.class).invoke(avatar, "navi_loader.json");
            lottie.getMethod("setProgress", Float.TYPE).invoke(avatar, 0.03f);
            avatar.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        catch (Exception ignored)
        {
            // Reached on any reflection failure, such as the class, constructor or a method being
            // missing, so the hero always gets a 60dp avatar.
            ImageView image = new ImageView(activity);
            image.setImageResource(activity.getApplicationInfo().icon);
            image.setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            avatar = image;
        }
        hero.addView(
            avatar,
            new LinearLayout.LayoutParams(
                SettingsCenter.dp(activity, 60),
                SettingsCenter.dp(activity, 60)));

        // Drawables inherited from the stock layout are removed so only the restyled text shows.
        username.setCompoundDrawables(null, null, null, null);
        username.setTextColor(Color.WHITE);
        username.setTextSize(20);
        username.setGravity(Gravity.CENTER);
        // Long identities, such as a long email, wrap to at most two lines and then end in an
        // ellipsis.
        username.setMaxLines(2);
        username.setEllipsize(TextUtils.TruncateAt.END);
        username.setTypeface(
            Typeface.create("sans-serif-medium", Typeface.NORMAL));
        LinearLayout.LayoutParams usernameParams =
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        usernameParams.topMargin = SettingsCenter.dp(activity, 7);
        hero.addView(username, usernameParams);

        LinearLayout balance = new LinearLayout(activity);
        balance.setGravity(Gravity.CENTER_VERTICAL);
        balance.setPadding(
            SettingsCenter.dp(activity, 16),
            SettingsCenter.dp(activity, 10),
            SettingsCenter.dp(activity, 12),
            SettingsCenter.dp(activity, 10));
        balance.setBackground(SettingsCenter.surface(activity, Color.WHITE, 14));
        balance.setElevation(SettingsCenter.dp(activity, 2));
        LinearLayout.LayoutParams balanceParams =
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The -25dp top margin overlaps the card 25dp into the hero's 34dp bottom padding, leaving
        // a 9dp gap below the username. The elevation draws the card above the hero.
        balanceParams.setMargins(
            SettingsCenter.dp(activity, 16),
            -SettingsCenter.dp(activity, 25),
            SettingsCenter.dp(activity, 16),
            0);
        contentStack.addView(balance, balanceParams);

        LinearLayout expiryColumn = new LinearLayout(activity);
        expiryColumn.setOrientation(LinearLayout.VERTICAL);
        balance.addView(
            expiryColumn,
            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView expireTitle = new TextView(activity);
        expireTitle.setText(
            IgIntegration.text("到期时间", "Expires"));
        expireTitle.setTextSize(12);
        expireTitle.setTextColor(0xff526a7c);
        expiryColumn.addView(expireTitle);

        expiry.setCompoundDrawables(null, null, null, null);
        expiry.setGravity(Gravity.START);
        expiry.setTextSize(16);
        expiry.setTextColor(0xff24384a);
        expiry.setTypeface(
            Typeface.create("sans-serif-medium", Typeface.NORMAL));
        expiryColumn.addView(
            expiry,
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button recharge =
            createActionButton(
                activity,
                IgIntegration.text("充值", "Recharge"),
                0xff08749e,
                0xffe8f7ff);
        balance.addView(
            recharge,
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each control passes its own index to `ButtonClickListener`: 0 for recharge, 1 to 3 for
        // the security rows and 4 for logout.
        recharge.setOnClickListener(
            new ButtonClickListener(activity, 0));

        LinearLayout stack = new LinearLayout(activity);
        stack.setOrientation(LinearLayout.VERTICAL);
        stack.setPadding(
            SettingsCenter.dp(activity, 16),
            SettingsCenter.dp(activity, 16),
            SettingsCenter.dp(activity, 16),
            SettingsCenter.dp(activity, 19));
        contentStack.addView(
            stack,
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout security =
            SettingsCenter.section(
                activity,
                stack,
                IgIntegration.text("账户安全", "Account security"));

        // Starts empty and is filled right away by `updateVerifyStatus`. The tag lets a later
        // `bind` find it and refresh it.
        TextView emailStatus = new TextView(activity);
        emailStatus.setText("");
        emailStatus.setTextSize(14);
        emailStatus.setTextColor(0xff526a7c);
        emailStatus.setTag("ig:sign-in-email-status");
        updateVerifyStatus(emailStatus);

        addSettingRow(
            activity,
            security,
            IgIntegration.text("登录邮箱", "Sign-in email"),
            emailStatus,
            new ButtonClickListener(activity, 1));
        addSettingRow(
            activity,
            security,
            IgIntegration.text("修改密码", "Change password"),
            null,
            new ButtonClickListener(activity, 2));
        addSettingRow(
            activity,
            security,
            IgIntegration.text("设备绑定", "Device binding"),
            null,
            new ButtonClickListener(activity, 3));

        Button logout =
            createActionButton(
                activity,
                IgIntegration.text("退出账户", "Log out"),
                0xffad343b,
                Color.WHITE);
        logout.setTag("account:logout");
        LinearLayout.LayoutParams logoutParams =
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        logoutParams.topMargin = SettingsCenter.dp(activity, 16);
        stack.addView(logout, logoutParams);
        logout.setOnClickListener(
            new ButtonClickListener(activity, 4));
    }

    /**
     * Adds one tappable row to a section: the title, an optional value and a right arrow. A 1dp
     * divider, inset 15dp to line up with the row padding, goes in first whenever the section
     * already holds a child. When a value is given, the title and value split the width evenly
     * through equal weights, and the value is restyled like the username.
     */
    public static void addSettingRow(
        Activity activity,
        LinearLayout section,
        String title,
        TextView value,
        ButtonClickListener listener)
    {
        if (section.getChildCount() > 0)
        {
            View line = new View(activity);
            line.setBackgroundColor(0xffdeedf5);
            LinearLayout.LayoutParams lineParams =
                new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    SettingsCenter.dp(activity, 1));
            lineParams.setMarginStart(SettingsCenter.dp(activity, 15));
            lineParams.setMarginEnd(SettingsCenter.dp(activity, 15));
            section.addView(line, lineParams);
        }

        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(SettingsCenter.dp(activity, 48));
        row.setPadding(
            SettingsCenter.dp(activity, 15),
            SettingsCenter.dp(activity, 7),
            SettingsCenter.dp(activity, 15),
            SettingsCenter.dp(activity, 7));

        TextView titleText = new TextView(activity);
        titleText.setText(title);
        titleText.setTextSize(15);
        titleText.setTextColor(0xff24384a);
        row.addView(titleText, new LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1));

        if (value != null)
        {
            value.setCompoundDrawables(null, null, null, null);
            value.setGravity(Gravity.END);
            value.setTextSize(14);
            value.setTextColor(0xff526a7c);
            value.setMaxLines(2);
            value.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(value, new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1));
        }

        ImageView arrow = new ImageView(activity);
        arrow.setImageResource(activity.getResources().getIdentifier(
            "ic_right", "drawable", activity.getPackageName()));
        arrow.setColorFilter(0xff08749e);
        arrow.setImportantForAccessibility(
            View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        LinearLayout.LayoutParams arrowParams =
            new LinearLayout.LayoutParams(
                SettingsCenter.dp(activity, 13),
                SettingsCenter.dp(activity, 13));
        arrowParams.setMarginStart(SettingsCenter.dp(activity, 9));
        row.addView(arrow, arrowParams);

        // With a null mask, the ripple is bounded by the white content drawable, so the press
        // effect fills the row.
        row.setBackground(new RippleDrawable(
            ColorStateList.valueOf(0x1a168dbb),
            null,
            new ColorDrawable(Color.WHITE)));
        row.setOnClickListener(listener);
        // Focusable so the row can be reached by keyboard and other focus navigation, not just by
        // touch.
        row.setFocusable(true);
        section.addView(row, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows only whether a verified email exists, not the address. A null view is ignored. Any
     * exception while reading the user leaves `verifiedEmail` empty, which displays Verify.
     */
    public static void updateVerifyStatus(TextView view)
    {
        if (view == null) return;
        String verifiedEmail = "";
        try
        {
            verifiedEmail =
                EmailAccountUi.verifiedEmail(AccountSession.getCurrentUser());
        }
        catch (Exception ignored)
        {
        }
        view.setText(
            verifiedEmail.isEmpty()
                ? IgIntegration.text("去验证", "Verify")
                : IgIntegration.text("已验证", "Verified"));
    }

    /**
     * Builds a flat button on a rounded surface of the given colour with a ripple on top. Both
     * `setMinHeight` and `setMinimumHeight` are set to 46dp because each enforces its own minimum.
     * A null `StateListAnimator` removes the default press elevation animation.
     */
    public static Button createActionButton(
        Activity activity,
        String title,
        int textColor,
        int background)
    {
        Button button = new Button(activity);
        button.setText(title);
        button.setAllCaps(false);
        button.setTextSize(14);
        button.setTextColor(textColor);
        button.setStateListAnimator(null);
        button.setMinHeight(SettingsCenter.dp(activity, 46));
        button.setMinimumHeight(SettingsCenter.dp(activity, 46));
        button.setPadding(
            SettingsCenter.dp(activity, 15),
            SettingsCenter.dp(activity, 6),
            SettingsCenter.dp(activity, 15),
            SettingsCenter.dp(activity, 6));
        button.setBackground(new RippleDrawable(
            ColorStateList.valueOf(0x1a168dbb),
            SettingsCenter.surface(activity, background, 12),
            null));
        return button;
    }

    /**
     * Returns the verified email when one exists, otherwise the localized "My account" label.
     */
    public static String accountIdentity(Object currentUser)
    {
        String email = EmailAccountUi.verifiedEmail(currentUser);
        return !email.isEmpty()
            ? email
            : IgIntegration.text("我的账户", "My account");
    }

}
