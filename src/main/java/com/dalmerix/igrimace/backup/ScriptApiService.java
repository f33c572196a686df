/*
 * Runs a script API server inside an Android foreground service, keeping its on/off setting and a
 * 64-character hex access token in private shared preferences. Static methods called from other
 * code switch the setting, rotate the token and start or stop the service. onStartCommand then
 * shows the notification, builds the task runner and the server with the current token, and
 * publishes itself in the static instance field. The starting flag covers the gap between a start
 * request and onStartCommand, and any start failure turns the setting off and leaves a message for
 * error().
 */
package com.dalmerix.igrimace.backup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Locale;

public final class ScriptApiService extends Service {
    public static final int PORT = 8182;
    /**
     * The notification id reuses the port number, which is also the PendingIntent request code in
     * foreground().
     */
    private static final int NOTIFICATION = PORT;
    private static final String PREFS = "igrimace-script-api";
    private static final String CHANNEL = "igrimace-script-api";
    private static volatile ScriptApiService instance;
    private static volatile String error = "";
    /**
     * Set once a start request succeeds and cleared by onStartCommand or onDestroy, so further
     * start calls in between do nothing.
     */
    private static boolean starting;
    private ScriptApiServer server;
    private ScriptApiTasks tasks;

    public static boolean enabled(Context context) {
        return prefs(context).getBoolean("enabled", false);
    }

    public static synchronized String token(Context context) throws Exception {
        String saved = prefs(context).getString("token", "");
        // Only a value of exactly 64 characters is accepted, which is the length rotate produces
        // (32 bytes, two hex digits each); an empty or shorter value causes a new token to be
        // generated and saved.
        return saved.length() == 64 ? saved : rotate(context);
    }

    public static synchronized String rotate(Context context) throws Exception {
        if (ScriptApiTasks.isBusy())
            throw new IOException(AppLanguage.text("请等待 API 任务完成后更换密钥"));
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder out = new StringBuilder();
        for (byte item : bytes)
            out.append(String.format(Locale.US, "%02x", item & 0xff));
        // commit writes synchronously and reports failure, so a caller never gets a token that was
        // not stored; a server that is already running keeps the token it was built with.
        if (!prefs(context).edit().putString("token", out.toString()).commit())
            throw new IOException(AppLanguage.text("密钥未保存"));
        return out.toString();
    }

    public static synchronized void change(Context context, boolean value) throws Exception {
        if (ScriptApiTasks.isBusy())
            throw new IOException(AppLanguage.text("请等待 API 任务完成"));
        // The setting is saved before starting because onStartCommand stops the service when it
        // reads false.
        if (!prefs(context).edit().putBoolean("enabled", value).commit())
            throw new IOException(AppLanguage.text("API 设置未保存"));
        if (value) {
            try {
                start(context);
            } catch (Exception failure) {
                // Turns the setting back off when the start request throws, then passes the
                // failure on.
                prefs(context).edit().putBoolean("enabled", false).commit();
                throw failure;
            }
        } else {
            // Closing and nulling the server here makes running() false at once, before the
            // service's asynchronous onDestroy runs.
            if (instance != null) {
                if (instance.tasks != null)
                    instance.tasks.close();
                if (instance.server != null)
                    instance.server.close();
                instance.server = null;
            }
            starting = false;
            context.stopService(new Intent(context, ScriptApiService.class));
            error = "";
        }
    }

    public static boolean running() {
        return instance != null && instance.server != null;
    }

    public static String error() {
        return error;
    }

    public static void refreshLanguage() {
        ScriptApiService api = instance;
        if (api == null || api.server == null)
            return;
        try {
            api.foreground();
        } catch (Exception error) {
            Log.w("IG_API", "Unable to refresh notification language", error);
        }
    }

    public static synchronized void start(Context context) throws Exception {
        // Returns quietly when a server is running or a start request is pending.
        if (running() || starting)
            return;
        // Makes sure a valid token is saved before the service reads it in onStartCommand.
        token(context);
        starting = true;
        error = "";
        try {
            Intent intent = new Intent(context, ScriptApiService.class);
            // From API 26 the service is started as a foreground service, so onStartCommand must
            // reach startForeground through foreground().
            if (Build.VERSION.SDK_INT >= 26)
                Context.class.getMethod("startForegroundService", Intent.class).invoke(context, intent);
            else
                context.startService(intent);
        } catch (Exception failure) {
            starting = false;
            throw failure;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the setting was turned off stops here without building a server.
        if (!enabled(this)) {
            starting = false;
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            // Repeated start commands skip setup while a server exists.
            if (server == null) {
                foreground();
                tasks = new ScriptApiTasks(this);
                server = new ScriptApiServer(this, tasks, token(this), PORT);
                server.start();
            }
            instance = this;
            starting = false;
            return START_STICKY;
        } catch (Exception failure) {
            // Uses the exception's simple class name when its message is null.
            error = AppLanguage.text("启动失败，请检查端口 8182 是否已被占用：")
                    + (failure.getMessage() == null ? failure.getClass().getSimpleName() : failure.getMessage());
            starting = false;
            // Turning the setting off keeps a later restart from retrying a failed start.
            prefs(this).edit().putBoolean("enabled", false).commit();
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            stopSelf();
            return START_NOT_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        if (server != null)
            server.close();
        if (tasks != null)
            tasks.close();
        server = null;
        // Clears the shared instance only when it still points at this service.
        if (instance == this)
            instance = null;
        starting = false;
        stopForeground(true);
        super.onDestroy();
    }

    private void foreground() throws Exception {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.ic_menu_manage)
                .setContentTitle(AppLanguage.text("IG 脚本 API 已开启"))
                .setContentText(AppLanguage.text("仅本机 127.0.0.1:8182；可在高级参数设置中关闭"))
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_LOW);
        // The channel is created through reflection on API 26+, and refreshLanguage calls
        // foreground() again to rebuild the notification text.
        if (Build.VERSION.SDK_INT >= 26) {
            Class<?> channelClass = Class.forName("android.app.NotificationChannel");
            Object channel = channelClass.getConstructor(String.class, CharSequence.class, int.class)
                    .newInstance(CHANNEL, AppLanguage.text("脚本 API"), NotificationManager.IMPORTANCE_LOW);
            Object manager = getSystemService(NOTIFICATION_SERVICE);
            manager.getClass().getMethod("createNotificationChannel", channelClass).invoke(manager, channel);
            Notification.Builder.class.getMethod("setChannelId", String.class).invoke(builder, CHANNEL);
        }
        // The launch intent can be null, in which case the notification has no tap action.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null)
            builder.setContentIntent(PendingIntent.getActivity(this, PORT, launch,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        startForeground(NOTIFICATION, builder.build());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, MODE_PRIVATE);
    }
}
