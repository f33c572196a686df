package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

public final class RuntimeHealthUi {
    /**
     * Minimum time the progress dialog stays visible when no follow-up action is waiting.
     */
    private static final long MIN_LOADING_MS = 1_000L;

    /**
     * Written on the main thread and read from other callers, hence volatile.
     */
    static volatile boolean busy;
    static JSONObject latest;
    static WeakReference<Activity> home = new WeakReference<>(null);

    /**
     * Grey filled circle with a white tick. All coordinates scale with the shorter side of the
     * bounds, so it stays centred in non-square bounds.
     */
    public static final class CheckIcon extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private CheckIcon() {
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float size = Math.min(bounds.width(), bounds.height());
            float centerX = bounds.exactCenterX();
            float centerY = bounds.exactCenterY();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0x44, 0x44, 0x44));
            canvas.drawCircle(centerX, centerY, size * 0.48f, paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size * 0.075f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            Path path = new Path();
            path.moveTo(centerX - size * 0.21f, centerY);
            path.lineTo(centerX - size * 0.055f, centerY + size * 0.14f);
            path.lineTo(centerX + size * 0.23f, centerY - size * 0.18f);
            canvas.drawPath(path, paint);
        }
        @Override public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }
        @Override public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
        @Override public int getIntrinsicWidth() { return 180; }
        @Override public int getIntrinsicHeight() { return 180; }
    }

    public static void bindHome(Activity activity) {
        home = new WeakReference<>(activity);
    }

    public static void beforeNew(Activity activity, Runnable afterReady) {
        open(activity, afterReady);
    }

    private static int dpToPixels(Activity activity, int dp) {
        // Adding 0.5 rounds to the nearest pixel: 22 dp at density 2.625 is 57.75, giving 58.
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isBusy() {
        return busy;
    }

    private static void item(Activity activity, LinearLayout parent, String name, JSONObject result,
            String hint) {
        // A missing section counts as failed; its detail then reads "check not finished".
        boolean passed = result != null && "pass".equals(result.optString("status"));
        TextView state = text(activity, (passed ? "✓ " : "✕ ") + name
                + AppLanguage.text("：") + AppLanguage.text(passed ? "正常" : "未通过"), 16,
                passed ? Color.rgb(0, 125, 30) : Color.rgb(185, 35, 35));
        state.setPadding(0, dpToPixels(activity, 16), 0, dpToPixels(activity, 5));
        parent.addView(state);

        TextView detail = text(activity, result == null
                ? AppLanguage.text("检测未完成，请重试")
                : result.optString("detail", AppLanguage.text("检测未完成，请重试")), 14, Color.DKGRAY);
        parent.addView(detail);

        // The hint on how to fix the problem appears only for failed items.
        if (!passed) {
            TextView action = text(activity, hint, 13, Color.GRAY);
            action.setPadding(0, dpToPixels(activity, 6), 0, 0);
            parent.addView(action);
        }
    }

    /**
     * Runs the check on a worker thread behind a non-cancelable progress dialog. With afterReady
     * set, a ready result runs it directly; any other outcome shows the result dialog.
     */
    public static void open(final Activity activity, final Runnable afterReady) {
        if (EnvironmentUi.isBusy()) {
            Toast.makeText(activity, AppLanguage.text("请等待当前操作完成"), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        busy = true;
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setTitle(AppLanguage.text("运行环境检测"));
        progress.setMessage(AppLanguage.text(
                "正在检测 Root 授权与 XP 模块，请稍候…\n如出现 Root 请求，请允许 IG；最多等待约 12 秒。"));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();

        final long startedAt = SystemClock.uptimeMillis();
        final Context applicationContext = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject collected;
                try {
                    collected = RuntimeCheck.collect(applicationContext);
                } catch (Throwable throwable) {
                    // A thrown check becomes an empty result, so ready is false and both items
                    // show as unfinished.
                    collected = new JSONObject();
                    Log.e("IG_RUNTIME", "Runtime check failed", throwable);
                }
                final JSONObject result = collected;
                // Without a follow-up action, keep the progress dialog visible for a minimum time.
                long delay = Math.max(0L,
                        (afterReady == null ? MIN_LOADING_MS : 0L) - (SystemClock.uptimeMillis() - startedAt));
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                        latest = result;
                        Activity currentHome = home.get();
                        if (currentHome != null && !currentHome.isFinishing()) {
                            bindHome(currentHome);
                        }
                        try {
                            // Dismiss is guarded because the dialog's window may already be gone
                            // if the activity was torn down.
                            progress.dismiss();
                        } catch (Exception ignored) {
                        }
                        // No dialog and no follow-up once the launching activity is finishing or
                        // destroyed.
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        if (afterReady != null && result.optBoolean("ready")) {
                            afterReady.run();
                        } else {
                            show(activity, result, afterReady);
                        }
                    }
                }, delay);
            }
        }, "igrimace-runtime-check").start();
    }

    /**
     * The retry button passes afterReady on, so a later successful retry still runs the pending
     * action.
     */
    static void show(final Activity activity, JSONObject checked, final Runnable afterReady) {
        boolean ready = checked.optBoolean("ready");

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int side = dpToPixels(activity, 22);
        content.setPadding(side, dpToPixels(activity, 8), side, dpToPixels(activity, 18));

        TextView headline = text(activity, AppLanguage.text(ready
                ? "基础环境正常"
                : "基础环境未就绪"), 20, ready ? Color.rgb(0, 125, 30) : Color.rgb(185, 35, 35));
        content.addView(headline);

        item(activity, content, AppLanguage.text("Root 授权"), checked.optJSONObject("root"), AppLanguage.text(
                "请确认设备已 Root，并在 Root 管理器中允许 IG。权限被拒绝或超时均不算通过。"));
        item(activity, content, AppLanguage.text("XP / IG 模块"), checked.optJSONObject("module"), AppLanguage.text(
                "请确认框架已启用并勾选 IG；有作用域设置时包含 IG 和目标应用。更新模块或修改启用状态后重启设备再检测。"));

        TextView note = text(activity, AppLanguage.text(
                "此检测确认 IG 当前进程的基础运行条件。目标应用仍需加入应用选择及框架作用域，并重新启动；后台连接、地图和应用数据恢复需分别验证。"),
                13, Color.GRAY);
        note.setPadding(0, dpToPixels(activity, 18), 0, 0);
        content.addView(note);

        // Results from a thrown check carry no checkedAt, so no time line is shown for them.
        if (checked.has("checkedAt")) {
            TextView time = text(activity, AppLanguage.text("检测于 ") + DateFormat
                    .getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                    .format(new Date(checked.optLong("checkedAt"))), 12, Color.GRAY);
            time.setPadding(0, dpToPixels(activity, 10), 0, 0);
            content.addView(time);
        }

        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        new AlertDialog.Builder(activity)
                .setTitle(AppLanguage.text("运行环境检测"))
                .setView(scroll)
                .setPositiveButton(AppLanguage.text("重新检测"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        open(activity, afterReady);
                    }
                })
                .setNegativeButton(AppLanguage.close(), null)
                .show();
    }

    private static TextView text(Activity activity, String value, int sp, int color) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(color);
        return view;
    }

    private RuntimeHealthUi() {
    }
}
