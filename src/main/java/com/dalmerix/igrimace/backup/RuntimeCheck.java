package com.dalmerix.igrimace.backup;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AtomicFile;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.json.JSONObject;

public final class RuntimeCheck {
    public static JSONObject collect(Context context) throws Exception {
        int apiVersion = frameworkVersion(context);
        // Root counts only if "su" actually runs "id -u" within 12 s, matching the "about 12
        // seconds" promised in the progress dialog.
        JSONObject root = command(new String[]{"su", "-c", "id -u"}, 12000);
        JSONObject result = result(root, apiVersion);
        // AtomicFile keeps the last saved result whole if a write fails midway. A save failure is
        // only logged; the result is still returned.
        AtomicFile file =
                new AtomicFile(new File(context.getFilesDir(), "runtime-health-last.json"));
        FileOutputStream out = null;
        try {
            out = file.startWrite();
            out.write(result.toString(2).getBytes("UTF-8"));
            file.finishWrite(out);
        } catch (Exception exception) {
            // failWrite needs the stream, and out stays null if startWrite itself threw.
            if (out != null) {
                file.failWrite(out);
            }
            Log.w("IG_RUNTIME", "Unable to save diagnostic result", exception);
        }
        return result;
    }

    /**
     * Runs a command and reports "unavailable" if it cannot start, "timeout" if it has not exited
     * in time, otherwise "pass" or "fail".
     */
    private static JSONObject command(String[] args, long timeout) throws Exception {
        long started = SystemClock.elapsedRealtime();
        Process process;
        try {
            process = new ProcessBuilder(args).start();
        } catch (IOException ignored) {
            return new JSONObject()
                    .put("status", "unavailable")
                    .put("detail", AppLanguage.text("无法执行 su，未发现可用的 Root 授权入口"));
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream error = new ByteArrayOutputStream();
        Thread outputReader = drain(process.getInputStream(), out);
        Thread errorReader = drain(process.getErrorStream(), error);
        try {
            Integer code = null;
            // Exit status is polled every 50 ms because Process.waitFor with a timeout is not
            // available before API 26.
            while (SystemClock.elapsedRealtime() - started < timeout) {
                try {
                    code = process.exitValue();
                    break;
                } catch (IllegalThreadStateException ignored) {
                    Thread.sleep(50);
                }
            }
            if (code == null) {
                return new JSONObject()
                        .put("status", "timeout")
                        .put("detail", AppLanguage.text("Root 授权检测超时，请在 Root 管理器允许 IG 后重试"));
            }
            // Readers get at most 300 ms each to finish, so output that arrives late may be
            // missing and the check then fails.
            outputReader.join(300);
            errorReader.join(300);
            String value;
            synchronized (out) {
                value = out.toString("UTF-8").trim();
            }
            // Passes only on exit code 0 and standard output exactly "0" after trimming; any other
            // UID or extra output fails.
            boolean passed = code == 0 && value.equals("0");
            return new JSONObject()
                    .put("status", passed ? "pass" : "fail")
                    .put("detail", AppLanguage.text(passed
                            ? "IG 已实际执行 Root 命令，返回 UID 0"
                            : "IG 未获得可用的 Root 权限（命令未成功返回 UID 0）"));
        } finally {
            // Runs on every path, including timeout, so a pending root prompt cannot leave the
            // process or its pipes open.
            process.destroy();
            try {
                process.getInputStream().close();
            } catch (Exception ignored) {
            }
            try {
                process.getErrorStream().close();
            } catch (Exception ignored) {
            }
            try {
                process.getOutputStream().close();
            } catch (Exception ignored) {
            }
        }
    }

    // Reads the stream on a daemon thread, keeping at most 4096 bytes.
    private static Thread drain(final InputStream input, final ByteArrayOutputStream out) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        synchronized (out) {
                            // Reading continues past the 4096-byte cap and the extra bytes are
                            // discarded. This keeps the pipe draining so the child never blocks on
                            // a full buffer.
                            if (out.size() < 4096) {
                                out.write(buffer, 0, Math.min(count, 4096 - out.size()));
                            }
                        }
                    }
                } catch (IOException ignored) {
                } finally {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "igrimace-health-output");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Any failure, including the class not loading, gives 0. A negative value is also treated as
     * 0, so 0 always means "not detected".
     */
    private static int frameworkVersion(Context context) {
        try {
            Class<?> bridge = Class.forName(
                    "com.dalmerix.igrimace.diagnostics.RuntimeBridge", true, context.getClassLoader());
            Method method = bridge.getMethod("frameworkVersion");
            Object value = method.invoke(null);
            return value instanceof Integer ? Math.max(0, (Integer) value) : 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static JSONObject result(JSONObject root, int apiVersion) throws Exception {
        // Ready needs both checks: root must be "pass" and the module must report a version above
        // 0.
        boolean ready = "pass".equals(root.optString("status")) && apiVersion > 0;

        JSONObject module = new JSONObject()
                .put("status", apiVersion > 0 ? "pass" : "fail")
                .put("apiVersion", apiVersion)
                .put("detail", apiVersion > 0
                        ? AppLanguage.text("已验证 IG 模块在当前进程实际加载，Xposed 接口版本 ")
                        + apiVersion
                        : AppLanguage.text("未检测到 IG 模块在当前进程生效"));
        return new JSONObject()
                .put("format", 1)
                .put("checkedAt", System.currentTimeMillis())
                .put("ready", ready)
                .put("root", root)
                .put("module", module)
                .put("android", Build.VERSION.RELEASE)
                .put("api", Build.VERSION.SDK_INT);
    }

    private RuntimeCheck() {
    }
}
