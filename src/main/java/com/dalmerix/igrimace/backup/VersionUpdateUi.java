/*
 * Adds a version-update entry to a home screen layout and runs the whole update flow from it. A
 * manual check opens an offer dialog, and a confirmed offer downloads or re-verifies an installer
 * package, then installs it through root or the system installer. A separate required-update path,
 * started by checkRequired or loginRequiresUpdate, shows a dialog that cannot be cancelled when
 * the update policy marks the release as required. Network and file work runs on named background
 * threads, and each result is posted back with runOnUiThread before any dialog is touched. The
 * static busy flag is set by begin and cleared in each completion runnable; together with
 * UpdateInstaller.pending, it keeps a second check or download from starting while one is active.
 */
package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Static-only helper: the private constructor prevents instances, and all state lives in the
 * static fields below.
 */
public final class VersionUpdateUi {
    /**
     * Tag used to find a card that was already inserted, so repeated bindHome calls refresh it
     * instead of adding another.
     */
    private static final String CARD_TAG = "igrimace:version-update-card";

    /**
     * Tag on the wrapper layout that holds the card inside the container.
     */
    private static final String CELL_TAG = "igrimace:version-update-cell";

    /**
     * Activities that currently have a required-update check running or a required dialog on
     * screen. A successful add is the guard against starting a second check for the same activity.
     * Weak keys let a finished activity drop out without this set holding it.
     */
    static final Set<Activity> requiredChecks = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    /**
     * Set by bindHome. It stays null until then, and in that case isBusy reflects only the busy
     * flag.
     */
    private static Context appContext;

    /**
     * Volatile because other classes may read it from any thread, while this class writes it from
     * begin and from the completion runnables.
     */
    static volatile boolean busy;

    private VersionUpdateUi() {
    }

    /**
     * Reports busy while a check or download dialog is up, or while UpdateInstaller reports a
     * pending install for the remembered application context.
     */
    public static boolean isBusy() {
        return busy || (appContext != null && UpdateInstaller.pending(appContext));
    }

    /**
     * On the first call, inserts the update card beside the existing row. Later calls only refresh
     * the labels, icon and click handler on the card found by tag. If any layout precondition
     * fails, the method returns silently, and any exception is logged, so the home screen keeps
     * working without the entry.
     */
    public static void bindHome(final Activity activity) {
        try {
            appContext = activity.getApplicationContext();
            View anchor = activity.findViewById(0);
            // The card can only be placed when the anchor sits in a LinearLayout row that itself
            // sits in a LinearLayout container.
            if (anchor == null || !(anchor.getParent() instanceof LinearLayout)) {
                return;
            }
            LinearLayout currentRow =
                    (LinearLayout) anchor.getParent();
            if (!(currentRow.getParent() instanceof LinearLayout)) {
                return;
            }
            LinearLayout container =
                    (LinearLayout) currentRow.getParent();
            View card = container.findViewWithTag(CARD_TAG);
            if (card == null) {
                // Insertion happens only for one layout shape: exactly two children, with the row
                // first and an invisible view second. Any other shape is left untouched.
                if (container.getChildCount() != 2
                        || container.getChildAt(0) != currentRow) {
                    return;
                }
                View hiddenAd =
                        container.getChildAt(1);
                if (hiddenAd.getVisibility() != View.INVISIBLE) {
                    return;
                }
                // Copying the invisible view's layout params gives the new cell the same size and
                // weight in the container as the view it replaces.
                LinearLayout.LayoutParams cellParam =
                        new LinearLayout.LayoutParams(
                                (LinearLayout.LayoutParams) hiddenAd.getLayoutParams());
                LinearLayout cell = new LinearLayout(activity);
                cell.setTag(CELL_TAG);
                cell.setBackgroundResource(0);
                // Inflated with attachToRoot false, so the card is added explicitly below after
                // its id and tag are set.
                card = activity.getLayoutInflater().inflate(
                        0, cell, false);
                // A generated id avoids clashing with ids already used in the inflated hierarchy.
                card.setId(View.generateViewId());
                card.setTag(CARD_TAG);
                cell.addView(card);
                // The invisible view is removed before the cell is added, which keeps the
                // container at two children.
                container.removeView(hiddenAd);
                container.addView(cell, cellParam);
            }
            ((TextView) card.findViewById(0))
                    .setText(AppLanguage.text("\u7248\u672c\u66f4\u65b0"));
            ((TextView) card.findViewById(0))
                    .setText(AppLanguage.text("\u68c0\u67e5\u65b0\u7248\u5e76\u5728\u7ebf\u5347\u7ea7"));
            ((TextView) card.findViewById(0))
                    .setText(AppLanguage.text("\u5f53\u524d\u7248\u672c\uff1a") + version(activity));
            ((ImageView) card.findViewById(0))
                    .setImageDrawable(new UpdateIcon());
            card.setContentDescription(AppLanguage.text("\u7248\u672c\u66f4\u65b0"));
            card.setClickable(true);
            card.setOnClickListener(new View.OnClickListener() {
                public void onClick(View ignored) {
                    open(activity);
                }
            });
            UpdateInstaller.notice(activity);
        } catch (Exception e) {
            Log.e("IG_UPDATE", "Unable to attach version entry", e);
        }
    }

    /**
     * Runs the required-update check without the login-blocked message, so a failed check stays
     * silent.
     */
    public static void checkRequired(final Activity activity) {
        checkRequired(activity, false);
    }

    /**
     * Posts to the UI thread so the set and the dialogs are touched there. The true flag adds a
     * message when the policy check itself fails.
     */
    public static void loginRequiresUpdate(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                checkRequired(activity, true);
            }
        });
    }

    /**
     * Only one check per activity runs at a time: nothing happens if the activity is finishing or
     * is already in requiredChecks. The network call runs on its own thread, and any exception
     * becomes a null policy. Back on the UI thread, a required policy leaves the activity in the
     * set while the dialog is shown. Every other outcome removes it, and only a login-blocked
     * caller gets a message, and only when the check failed.
     */
    private static void checkRequired(final Activity activity, final boolean loginBlocked) {
        if (!alive(activity) || !requiredChecks.add(activity)) {
            return;
        }
        // The application context is handed to the background thread, so the check itself does not
        // use the activity.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                JSONObject result;
                try {
                    result = UpdateEngine.check(context);
                } catch (Exception e) {
                    result = null;
                    Log.w("APP_UPDATE", "Version policy check failed", e);
                }
                // Copied into a final variable because the posted runnable can only capture
                // effectively final locals.
                final JSONObject policy = result;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (alive(activity)
                                && policy != null
                                && policy.optBoolean("required")) {
                            showRequired(activity, policy);
                            return;
                        }
                        // Removed before any message is shown, so a later call can start a fresh
                        // check.
                        requiredChecks.remove(activity);
                        if (alive(activity)
                                && loginBlocked
                                && policy == null) {
                            message(activity,
                                    updateText("\u5fc5\u987b\u66f4\u65b0", "Update required"),
                                    updateText("\u66f4\u65b0\u540e\u624d\u80fd\u767b\u5f55\u3002\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5\u3002", "Update before signing in. Check your connection and try again."));
                        }
                    }
                });
            }
        }, "required-update-check").start();
    }

    /**
     * A missing release object aborts and frees the activity for a later check. The "available"
     * flag picks the path: when true, the positive button installs; when false, the message adds
     * the newer-Android note and the button rechecks instead. The dialog cannot be cancelled, so
     * the user either updates, rechecks, or closes the app with finishAffinity.
     */
    static void showRequired(final Activity activity, final JSONObject policy) {
        final JSONObject release = policy.optJSONObject("release");
        if (release == null) {
            requiredChecks.remove(activity);
            return;
        }
        boolean compatible = policy.optBoolean("available");
        String message = updateText("\u66f4\u65b0\u5230 ", "Update to ") + release.optString("versionName")
                + updateText(" \u540e\u624d\u80fd\u7ee7\u7eed\u4f7f\u7528\u3002", " to continue using the app.");
        if (!compatible) {
            message += "\n\n" + updateText("\u6b64\u7248\u672c\u9700\u8981\u66f4\u9ad8\u7684 Android \u7248\u672c\u3002", "This update requires a newer version of Android.");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(updateText("\u5fc5\u987b\u66f4\u65b0", "Update required"))
                .setMessage(message + "\n\n" + release.optString("notes"))
                .setCancelable(false).setNegativeButton(updateText("\u9000\u51fa\u8f6f\u4ef6", "Close app"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finishAffinity();
                    }
                });
        // The positive button gets a null listener here and a View listener after show().
        // AlertDialog buttons exist only once the dialog is shown, and a listener set directly on
        // the button bypasses the default auto-dismiss. This keeps the required dialog up while
        // the download runs.
        AlertDialog dialog = builder.setPositiveButton(
                compatible
                        ? updateText("\u7acb\u5373\u66f4\u65b0", "Update now")
                        : updateText("\u91cd\u65b0\u68c0\u67e5", "Check again"),
                null).create();
        // Frees the activity whenever the dialog goes away, so checkRequired can run again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                requiredChecks.remove(activity);
            }
        });
        dialog.show();
        if (compatible) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View button) {
                            // The saved package is reused only when the cached record's sha256
                            // equals the required release's sha256; otherwise a new download
                            // starts.
                            JSONObject cached = UpdateEngine.cached(activity);
                            download(activity, release, cached != null
                                    && release.optString("sha256").equals(
                                    cached.optString("sha256")));
                        }
                    });
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View button) {
                            // Removing here, before checkRequired adds the activity again, keeps
                            // the new check from being refused whether or not the dismiss listener
                            // has run yet.
                            dialog.dismiss();
                            requiredChecks.remove(activity);
                            checkRequired(activity);
                        }
                    });
        }
    }

    /**
     * Chooses between two inline strings by the current language. It is used where both texts are
     * written in the code rather than looked up through AppLanguage.text.
     */
    static String updateText(String chinese, String english) {
        return AppLanguage.isEnglish() ? english : chinese;
    }

    /**
     * Manual check started from the card, refused with a toast while EnvironmentUi is busy or an
     * install is pending. A cached release record is offered straight away as already downloaded,
     * without a network check. Otherwise UpdateEngine.check runs, and its "available" flag and
     * "reason" string decide between an offer and an explanatory message. The busy flag set by
     * begin is cleared in both the success and the failure runnable.
     */
    public static void open(final Activity activity) {
        if (EnvironmentUi.isBusy() || UpdateInstaller.pending(activity)) {
            Toast.makeText(activity, AppLanguage.text(
                    "\u8bf7\u7b49\u5f85\u5f53\u524d\u64cd\u4f5c\u5b8c\u6210"), Toast.LENGTH_SHORT).show();
            return;
        }
        final ProgressDialog dialog = begin(
                activity,
                AppLanguage.text("\u6B63\u5728\u68C0\u67E5\u65B0\u7248\u672C\u2026"));
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject cached = UpdateEngine.cached(context);
                    // response is null only when a cached record exists, and that branch never
                    // reads it.
                    final JSONObject response = cached == null ? UpdateEngine.check(context) : null;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Cleared before the alive check, so a closed activity cannot leave
                            // the flag stuck.
                            busy = false;
                            dismiss(dialog);
                            if (!alive(activity)) {
                                return;
                            }
                            if (cached != null) {
                                offer(activity, cached, true);
                            } else if (response.optBoolean("available")) {
                                offer(activity,
                                        response.optJSONObject("release"),
                                        false);
                            } else {
                                String reason = response.optString("reason");
                                String body = AppLanguage.text("\u5f53\u524d\u7248\u672c\uff1a")
                                        + version(activity) + "\n\n";
                                // "up_to_date" and "incompatible" each get their own explanation.
                                // Any other or empty reason falls through to the generic text.
                                if ("up_to_date".equals(reason)) {
                                    body += AppLanguage.text(
                                            "\u5F53\u524D\u6CA1\u6709\u66F4\u9AD8\u7248\u672C\u53EF\u66F4\u65B0\u3002");
                                } else if ("incompatible".equals(reason)) {
                                    body += AppLanguage.text(
                                            "\u65B0\u7248\u8981\u6C42\u66F4\u9AD8\u7684 Android \u7248\u672C\uFF0C\u5F53\u524D\u8BBE\u5907\u6682\u4e0d\u652f\u6301\u3002");
                                } else {
                                    body += AppLanguage.text(
                                            "\u6682\u672A\u53D1\u5E03\u65B0\u7248\u672C\uFF0C\u8BF7\u7A0D\u540E\u518D\u68C0\u67E5\u3002");
                                }
                                message(activity,
                                        AppLanguage.text("\u7248\u672c\u66f4\u65b0"), body);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Shows the exception's message followed by a connection hint.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            busy = false;
                            dismiss(dialog);
                            message(activity,
                                    AppLanguage.text("\u68c0\u67e5\u66f4\u65b0\u5931\u8d25"),
                                    e.getMessage() + AppLanguage.text(
                                            "\n\u8bf7\u786e\u8ba4\u7f51\u7edc\u8fde\u63a5\u540e\u91cd\u8bd5\u3002"));
                        }
                    });
                }
            }
        }, "igrimace-update-check").start();
    }

    /**
     * Shows the offer dialog. The cached flag selects the resumed-install title and buttons, and
     * it tells download to verify the saved package instead of fetching it. A null release, such
     * as a check response without a release object, produces an error message instead.
     */
    static void offer(final Activity activity, final JSONObject release, final boolean cached) {
        if (release == null) {
            message(activity, AppLanguage.text("\u68c0\u67e5\u66f4\u65b0\u5931\u8d25"),
                    AppLanguage.text("\u7f3a\u5c11\u65b0\u7248\u4fe1\u606f\uff0c\u8bf7\u91cd\u8bd5\u3002"));
            return;
        }
        String message = AppLanguage.text("\u5f53\u524d\u7248\u672c\uff1a") + version(activity) + "\n"
                + (cached
                ? AppLanguage.text("\u5df2\u4e0b\u8f7d\u7248\u672c\uff1a")
                : AppLanguage.text("\u53d1\u73b0\u65b0\u7248\u672c\uff1a"))
                + release.optString("versionName")
                + AppLanguage.text("\n\u5b89\u88c5\u5305\uff1a")
                + String.format(Locale.CHINA, "%.1f MB",
                release.optLong("size") / 1_048_576.0D)
                + "\n\n" + release.optString("notes")
                + AppLanguage.text("\n\n\u66f4\u65b0\u5C06\u8986\u76D6\u5B89\u88C5\u5E76\u4FDD\u7559\u539F\u6709\u6570\u636E\u3002\u5DF2\u6388\u6743 Root \u65F6\u5C1D\u8BD5\u81EA\u52A8\u5B89\u88C5\uFF1B\u5426\u5219\u8BF7\u5728\u7CFB\u7EDF\u754C\u9762\u786E\u8BA4\u5B89\u88C5\u3002\u66F4\u65B0\u540E\u8BF7\u91CD\u542F\u8BBE\u5907\uFF0C\u4F7F\u65B0\u7248 XP \u6A21\u5757\u751F\u6548\u3002");
        new AlertDialog.Builder(activity)
                .setTitle(cached
                        ? AppLanguage.text("\u7ee7\u7eed\u5b89\u88c5\u66f4\u65b0")
                        : AppLanguage.text("\u53d1\u73b0\u65b0\u7248\u672c"))
                .setMessage(message)
                .setPositiveButton(cached
                        ? AppLanguage.text("\u7ee7\u7eed\u5b89\u88c5")
                        : AppLanguage.text("\u7acb\u5373\u66f4\u65b0"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface ignored, int which) {
                                download(activity, release, cached);
                            }
                        })
                .setNegativeButton(AppLanguage.text("\u7a0d\u540e"), null).show();
    }

    /**
     * Repeats the busy check because the offer dialog may have stayed open while another operation
     * started. The worker thread obtains a verified package, tries a root install and waits for
     * its outcome. The UI thread then chooses between refreshing the home card and handing the
     * package to the system installer. Any exception, cancellation included, lands in the catch
     * block, which clears busy and shows the error unless the user cancelled.
     */
    private static void download(final Activity activity, final JSONObject release,
                                 final boolean cached) {
        if (EnvironmentUi.isBusy() || UpdateInstaller.pending(activity)) {
            return;
        }
        // Shared between the progress dialog's cancel button on the UI thread and the download's
        // cancelled() callback on the worker thread.
        final AtomicBoolean cancel = new AtomicBoolean();
        final ProgressDialog dialog = begin(activity,
                cached
                        ? AppLanguage.text("\u6B63\u5728\u6821\u9A8C\u5B89\u88C5\u5305\u2026")
                        : AppLanguage.text("\u6B63\u5728\u4E0B\u8F7D\u5B89\u88C5\u5305\u2026"), cancel);
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                try {
                    File apk;
                    if (cached) {
                        apk = UpdateEngine.apk(context);
                        try {
                            // A saved package that fails verification is discarded, so the next
                            // attempt downloads again.
                            UpdateEngine.verify(context, apk, release);
                        } catch (Exception invalid) {
                            UpdateEngine.discardCached(context);
                            throw new IOException(AppLanguage.text(
                                    "\u5df2\u4fdd\u5b58\u7684\u5b89\u88c5\u5305\u6821\u9a8c\u5931\u8d25\uFF0C\u8BF7\u91CD\u65B0\u68C0\u67E5\u66F4\u65B0\u5E76\u4E0B\u8F7D\u3002"));
                        }
                    } else {
                        apk = UpdateEngine.download(context, release,
                                new UpdateEngine.Progress() {
                                    public boolean cancelled() {
                                        return cancel.get();
                                    }

                                    // Percent and sizes use integer division, e.g. done 5,242,880
                                    // of total 20,971,520 gives 25% and "5 / 20 MB".
                                    public void update(final long done, final long total) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                // Progress posted after a cancel is ignored, so the
                                                // message does not change on a closed dialog.
                                                if (alive(activity) && !cancel.get()) {
                                                    dialog.setMessage(AppLanguage.text(
                                                            "\u6B63\u5728\u4E0B\u8F7D\u5B89\u88C5\u5305\uFF1A")
                                                            + done * 100 / total + "%\n"
                                                            + done / 1024 / 1024 + " / "
                                                            + total / 1024 / 1024 + " MB");
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                    // Cancelling during the download is turned into an exception so the catch
                    // block runs the same cleanup. No message appears because cancel is set.
                    if (cancel.get()) {
                        throw new IOException(AppLanguage.text("\u4E0B\u8F7D\u5DF2\u53D6\u6D88"));
                    }
                    final File finalApk = apk;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (alive(activity)) {
                                dialog.setMessage(AppLanguage.text(
                                        "\u5B89\u88C5\u5305\u6821\u9A8C\u901A\u8FC7\uFF0C\u6B63\u5728\u51C6\u5907\u5B89\u88C5\u2026\n\u5982\u51FA\u73B0 Root \u6388\u6743\u8BF7\u6C42\uFF0C\u8BF7\u5141\u8BB8 IG\u3002"));
                                // The cancel button is hidden once installing begins, because
                                // cancel is not checked after this point.
                                Button hide = dialog.getButton(
                                        DialogInterface.BUTTON_NEGATIVE);
                                if (hide != null) {
                                    hide.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    // The result tells whether an automatic root install was started. When it is
                    // false, the wait is skipped and the system installer path follows.
                    boolean automatic = UpdateInstaller.startRoot(context, finalApk, release);
                    if (automatic) {
                        // Wait for the root install to finish or report failure, giving up after the deadline.
                        long deadline = SystemClock.elapsedRealtime() + 90_000L;
                        while (true) {
                            if (SystemClock.elapsedRealtime() >= deadline) {
                                throw new IOException(AppLanguage.text(
                                        "\u5b89\u88c5\u4ecd\u5728\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u540e\u91cd\u65b0\u6253\u5f00 IG \u67e5\u770b\u7ed3\u679c\u3002"));
                            }
                            JSONObject state = UpdateInstaller.receipt(context);
                            // Stops on a receipt in the failed state, or once the installed
                            // versionCode reaches the release's. For example, installed 41 against
                            // release 42 keeps waiting, and 42 stops the loop.
                            if ((state != null && "failed".equals(state.optString("state")))
                                    || UpdateEngine.installed(context).versionCode
                                    >= release.getInt("versionCode")) {
                                break;
                            }
                            Thread.sleep(500L);
                        }
                    }
                    // Read again here because the loop also exits on failure, and it is not
                    // entered at all without a root install.
                    final boolean installed = UpdateEngine.installed(context).versionCode
                            >= release.getInt("versionCode");
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            busy = false;
                            dismiss(dialog);
                            if (!alive(activity)) {
                                return;
                            }
                            try {
                                if (installed) {
                                    // After an in-place update, the card is refreshed so it shows
                                    // the new current version.
                                    UpdateInstaller.notice(activity);
                                    bindHome(activity);
                                } else {
                                    // The new version is not installed yet, so the package goes to
                                    // the system installer; any failure here is reported in a
                                    // message.
                                    UpdateInstaller.system(activity, release);
                                }
                            } catch (Exception e) {
                                message(activity, AppLanguage.text("\u65E0\u6CD5\u542F\u52A8\u5b89\u88C5"),
                                        e.getMessage() + AppLanguage.text(
                                                "\n\u5b89\u88c5\u5305\u5df2\u4fdd\u7559\uff0c\u53ef\u91cd\u65b0\u8fdb\u5165\u7248\u672c\u66f4\u65b0\u7ee7\u7eed\u5b89\u88c5\u3002"));
                            }
                        }
                    });
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            busy = false;
                            dismiss(dialog);
                            // A cancelled download ends quietly; every other failure shows its
                            // exception message.
                            if (!cancel.get()) {
                                message(activity, AppLanguage.text("\u66f4\u65b0\u672a\u5b8c\u6210"),
                                        e.getMessage());
                            }
                        }
                    });
                }
            }
        }, "igrimace-update-download").start();
    }

    /**
     * Progress dialog without a cancel button, used for the manual check.
     */
    private static ProgressDialog begin(Activity activity, String initialMessage) {
        return begin(activity, initialMessage, null);
    }

    /**
     * Sets busy before showing, so isBusy is true for the whole operation. The dialog is
     * indeterminate and cannot be dismissed with back or outside taps. When a flag is given, the
     * cancel button sets it; as an AlertDialog button it also closes the dialog, and the later
     * dismiss call tolerates that.
     */
    private static ProgressDialog begin(Activity activity, String initialMessage,
                                        final AtomicBoolean cancel) {
        busy = true;
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(AppLanguage.text("\u7248\u672c\u66f4\u65b0"));
        dialog.setMessage(initialMessage);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        if (cancel != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    AppLanguage.text("\u53d6\u6d88\u4e0b\u8f7d"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface confirmation, int which) {
                    cancel.set(true);
                }
            });
        }
        dialog.show();
        return dialog;
    }

    /**
     * Both checks are needed because an activity can be finishing before it is destroyed, and
     * either state makes it unfit for new dialogs.
     */
    static boolean alive(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Exceptions from dismissing are swallowed, so a dialog whose window is already gone cannot
     * break a completion runnable.
     */
    static void dismiss(ProgressDialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing for a finishing or destroyed activity.
     */
    static void message(Activity activity, String title, String message) {
        if (alive(activity)) {
            new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                    .setPositiveButton(AppLanguage.close(), null).show();
        }
    }

    /**
     * Prefers the trimmed versionName and falls back to versionCode when the name is null or
     * blank. For example, " 2.3 " gives "2.3", and a blank name with code 57 gives "57". A lookup
     * failure returns a localized fallback text.
     */
    static String version(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            String versionName = info.versionName;
            return versionName == null || versionName.trim().length() == 0
                    ? String.valueOf(info.versionCode) : versionName.trim();
        } catch (Exception e) {
            return AppLanguage.text("\u672a\u77e5");
        }
    }

    /**
     * Icon drawn entirely in code: a dark grey disc with a white, round-capped upward arrow over
     * an open tray, scaled to the shorter side of its bounds. The private constructor limits
     * creation to the enclosing class.
     */
    public static final class UpdateIcon extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private UpdateIcon() {
        }

        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // Using the shorter side keeps the figure round and centred in non-square bounds. At
            // the intrinsic 180 px, the disc radius is 86.4 and the stroke width 13.5.
            float size = Math.min(bounds.width(), bounds.height());
            float cx = bounds.exactCenterX();
            float cy = bounds.exactCenterY();

            // One Paint is switched from fill to stroke within a single draw, so setAlpha and
            // setColorFilter affect both parts.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(68, 68, 68));
            canvas.drawCircle(cx, cy, size * 0.48f, paint);

            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size * 0.075f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);

            Path path = new Path();
            // arrow
            path.moveTo(cx - size * 0.18f, cy - size * 0.04f);
            path.lineTo(cx, cy - size * 0.23f);
            path.lineTo(cx + size * 0.18f, cy - size * 0.04f);
            // The shaft starts at the arrow tip, so the head and the shaft meet at one point.
            path.moveTo(cx, cy - size * 0.23f);
            path.lineTo(cx, cy + size * 0.17f);
            // tray
            path.moveTo(cx - size * 0.22f, cy + size * 0.17f);
            path.lineTo(cx - size * 0.22f, cy + size * 0.28f);
            path.lineTo(cx + size * 0.22f, cy + size * 0.28f);
            path.lineTo(cx + size * 0.22f, cy + size * 0.17f);
            canvas.drawPath(path, paint);
        }

        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        public void setColorFilter(ColorFilter filter) {
            paint.setColorFilter(filter);
            invalidateSelf();
        }

        /**
         * Translucent because the area outside the disc is left unpainted and the alpha can be
         * lowered.
         */
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        /**
         * Size reported when the view sizes the drawable from its content, for example an
         * ImageView with wrap_content.
         */
        public int getIntrinsicWidth() {
            return 180;
        }

        public int getIntrinsicHeight() {
            return 180;
        }
    }
}
