/*
 * Looks up a newer build of this app on a configured update service, downloads it into the app's
 * files directory and keeps it only after verification. check queries the service and validates
 * any release it returns. download revalidates that release, streams it to download.part, then
 * verify compares size, SHA-256, package name, version and signer digests with the installed app
 * before the file becomes package.apk and the release is saved as release.json. cached and
 * discardCached later read or clear that pair.
 */
package com.dalmerix.igrimace.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.AtomicFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class UpdateEngine {
    /**
     * 268435456 bytes, the ceiling on both the declared release size and the bytes actually read.
     */
    static final long MAX_APK = 256L * 1024L * 1024L;

    private UpdateEngine() {
    }

    public static PackageInfo installed(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(),
            PackageManager.GET_SIGNATURES);
    }

    /**
     * Takes the UPDATE_URL meta-data entry when it is non-blank, or else the Parse SERVER_URL with
     * a trailing /parse or /parse/ replaced by /updates/; a SERVER_URL without that ending is used
     * unchanged.
     */
    public static URL base(Context context) throws Exception {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
            PackageManager.GET_META_DATA);
        String rawBase = info.metaData == null ? null
            : info.metaData.getString("com.dalmerix.igrimace.UPDATE_URL");
        if (rawBase == null || rawBase.trim().length() == 0) {
            String parse = info.metaData == null ? null
                : info.metaData.getString("com.parse.SERVER_URL");
            if (parse == null) throw new IOException(AppLanguage.text("更新服务地址尚未配置"));
            rawBase = parse.replaceFirst("/parse/?$", "/updates/");
        }
        // The trailing slash makes relative paths such as latest resolve inside the base directory
        // instead of replacing its last path segment.
        if (!rawBase.endsWith("/")) rawBase += "/";
        return safe(new URL(rawBase));
    }

    /**
     * Sends the installed versionCode and SDK level, and returns the response only if it has
     * schema 1 and both available and reason keys; a missing release is accepted only when
     * available is false.
     */
    public static JSONObject check(Context context) throws Exception {
        URL url = new URL(base(context), "latest?versionCode=" + installed(context).versionCode
            + "&api=" + Build.VERSION.SDK_INT);
        HttpURLConnection connection = connect(url);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(AppLanguage.text("更新服务暂不可用（")
                    + connection.getResponseCode() + AppLanguage.text("）"));
            }
            JSONObject response = new JSONObject(read(connection.getInputStream(), 64 * 1024));
            if (response.optInt("schema") != 1 || !response.has("available")
                || !response.has("reason")) {
                throw new IOException(AppLanguage.text("更新服务返回信息无效"));
            }
            JSONObject release = response.optJSONObject("release");
            // compatible is false here, so a release that is not newer or that needs a higher SDK
            // still passes; download rechecks with true.
            if (release != null) validateRelease(context, release, false);
            else if (response.optBoolean("available")) {
                throw new IOException(AppLanguage.text("更新版本信息缺失"));
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Revalidates the release with the compatibility checks, then returns package.apk only after
     * the file is fully written, synced and verified; a failure or cancellation deletes the
     * partial file.
     */
    public static File download(Context context, JSONObject release, Progress progress) throws Exception {
        validateRelease(context, release, true);
        long size = release.getLong("size");
        // For example, a 50 MiB release needs at least 66 MiB of free space.
        StatFs storage = new StatFs(directory(context).getPath());
        // Keep 16 MiB of headroom beyond the package itself
        if (storage.getAvailableBytes() < size + 16L * 1024L * 1024L) {
            throw new IOException(AppLanguage.text("空间不足，请清理后重试"));
        }
        File target = apk(context);
        File partial = file(context, "download.part");
        // The release url may be relative; validateRelease has already required it to resolve to
        // the same origin as base.
        HttpURLConnection connection = connect(new URL(base(context), release.getString("url")));
        boolean complete = false;
        long started = SystemClock.elapsedRealtime();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(AppLanguage.text("安装包下载失败（")
                    + connection.getResponseCode() + AppLanguage.text("）"));
            }
            String contentLength = connection.getHeaderField("Content-Length");
            // A missing Content-Length is tolerated, because the loop and the final total check
            // still enforce the size.
            if (contentLength != null && Long.parseLong(contentLength) != size) {
                throw new IOException(AppLanguage.text("安装包大小与发布信息不一致"));
            }
            long total = 0;
            long lastReport = 0;
            InputStream input = connection.getInputStream();
            FileOutputStream output = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[64 * 1024];
                for (int read; (read = input.read(buffer)) != -1;) {
                    // Cancellation and the ten-minute limit are checked once per buffer, so a
                    // stalled read ends only through the 15-second read timeout.
                    if (progress.cancelled()) {
                        throw new IOException(AppLanguage.text("下载已取消"));
                    }
                    if (SystemClock.elapsedRealtime() - started > 10L * 60L * 1000L) {
                        throw new IOException(AppLanguage.text("下载超时，请重新检查网络"));
                    }
                    total += read;
                    // An overrun is rejected before it is written, so download.part never grows
                    // past the declared size.
                    if (total > size || total > MAX_APK) {
                        throw new IOException(AppLanguage.text("下载数据超出发布大小"));
                    }
                    output.write(buffer, 0, read);
                    long now = SystemClock.elapsedRealtime();
                    // Progress is reported at most once every 200 ms of elapsed realtime.
                    if (now - lastReport >= 200L) { progress.update(total, size); lastReport = now; }
                }
                // Syncing forces the bytes to storage before hashing and renaming, so the kept
                // file is the one that was verified.
                output.getFD().sync();
            } finally {
                try { input.close(); } finally { output.close(); }
            }
            if (progress.cancelled()) throw new IOException(AppLanguage.text("下载已取消"));
            if (total != size) throw new IOException(AppLanguage.text("下载中断，安装包不完整"));
            verify(context, partial, release);
            // Only a file that has passed verify is ever renamed onto package.apk.
            if (!partial.renameTo(target)) throw new IOException(AppLanguage.text("无法保存已校验更新包"));
            // release.json is written after the package is in place, and cached needs both of
            // them.
            save(file(context, "release.json"), release);
            complete = true;
            progress.update(size, size);
            return target;
        } finally {
            connection.disconnect();
            // complete is set only after the rename and the save, so any exception before then
            // removes download.part.
            if (!complete && partial.exists()) partial.delete();
        }
    }

    /**
     * Fails unless the length and SHA-256 match the release, the archive parses with this package
     * name and the advertised versionCode and versionName, and its sorted signer digests equal the
     * installed app's.
     */
    public static void verify(Context context, File apk, JSONObject release) throws Exception {
        validateRelease(context, release, true);
        if (!apk.isFile() || apk.length() != release.getLong("size")
            || !sha(apk).equalsIgnoreCase(release.getString("sha256"))) {
            throw new IOException(AppLanguage.text("更新包不完整或校验失败，请重新下载"));
        }
        PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(
            apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName)
            || archive.versionCode != release.getInt("versionCode")
            || !release.getString("versionName").equals(archive.versionName)) {
            throw new IOException(AppLanguage.text("更新包的真实版本与发布信息不一致"));
        }
        if (!signers(installed(context)).equals(signers(archive))) {
            throw new IOException(AppLanguage.text("更新包签名与当前软件不一致，已停止安装"));
        }
    }

    public static File apk(Context context) throws IOException { return new File(directory(context), "package.apk"); }
    public static File file(Context context, String name) throws IOException { return new File(directory(context), name); }
    /**
     * Returns the stored release only while package.apk exists and its versionCode exceeds the
     * installed one, so a package that is already installed is ignored; any read or parse error
     * yields null.
     */
    public static JSONObject cached(Context context) {
        try {
            JSONObject release = new JSONObject(read(file(context, "release.json"), 64 * 1024));
            return apk(context).isFile() && release.optInt("versionCode")
                > installed(context).versionCode ? release : null;
        } catch (Exception ignored) { return null; }
    }
    public static void discardCached(Context context) {
        try { file(context, "release.json").delete(); apk(context).delete(); }
        catch (IOException ignored) {}
    }
    public static File directory(Context context) throws IOException {
        File folder = new File(context.getFilesDir(), "app-updates");
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException(AppLanguage.text("无法建立更新目录"));
        return folder;
    }
    /**
     * AtomicFile commits the new contents only on finishWrite, so a failed write leaves the
     * previous release.json readable, and failWrite discards the unfinished copy.
     */
    public static void save(File target, JSONObject data) throws Exception {
        AtomicFile atomic = new AtomicFile(target);
        FileOutputStream output = null;
        try {
            output = atomic.startWrite();
            output.write(data.toString(2).getBytes("UTF-8"));
            atomic.finishWrite(output);
        } catch (Exception error) {
            if (output != null) atomic.failWrite(output);
            throw error;
        }
    }
    public static String sha(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        InputStream input = new FileInputStream(file);
        try {
            byte[] buffer = new byte[64 * 1024];
            for (int read; (read = input.read(buffer)) != -1;) digest.update(buffer, 0, read);
        } finally { input.close(); }
        return BackupEngine.hex(digest.digest());
    }
    /**
     * Hashes each signing certificate and sorts the hex digests, so comparing two packages ignores
     * certificate order; a null or empty signature array throws.
     */
    private static List<String> signers(PackageInfo info) throws Exception {
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            throw new IOException(AppLanguage.text("无法验证更新包签名"));
        }
        List<String> result = new ArrayList<>();
        for (Signature signature : info.signatures) {
            result.add(BackupEngine.hex(MessageDigest.getInstance("SHA-256")
                .digest(signature.toByteArray())));
        }
        Collections.sort(result);
        return result;
    }
    /**
     * Checks a release description field by field; compatible adds the rules that versionCode must
     * exceed the installed one and minSdk must not exceed the device SDK.
     */
    public static void validateRelease(Context context, JSONObject data, boolean compatible)
            throws Exception {
        if (!context.getPackageName().equals(data.optString("packageName"))) {
            throw new IOException(AppLanguage.text("更新包不属于 IG"));
        }
        long version = data.optLong("versionCode", -1);
        if (version < 1 || version > Integer.MAX_VALUE
            || compatible && version <= installed(context).versionCode) {
            throw new IOException(AppLanguage.text("更新版本号必须高于当前版本"));
        }
        long size = data.optLong("size", -1);
        // The declared size must lie between 1024 bytes and MAX_APK, and sha256 must be exactly 64
        // hex digits.
        if (size < 1024 || size > MAX_APK || !data.optString("sha256").matches("[a-fA-F0-9]{64}")) {
            throw new IOException(AppLanguage.text("更新包校验信息无效"));
        }
        if (data.optInt("minSdk", -1) < 1 || compatible && data.optInt("minSdk") > Build.VERSION.SDK_INT) {
            throw new IOException(AppLanguage.text("当前 Android 版本不支持此更新"));
        }
        if (data.optString("versionName").trim().length() == 0
            || data.optString("versionName").length() > 80
            || data.optString("notes").length() > 6000) {
            throw new IOException(AppLanguage.text("更新版本说明无效"));
        }
        // The url must resolve to the same scheme, host and port as base; getPort is -1 when no
        // port is written, so an explicit :443 does not match an implicit one.
        if (!sameOrigin(base(context), safe(new URL(base(context), data.getString("url"))))) {
            throw new IOException(AppLanguage.text("更新下载地址不属于配置的更新服务"));
        }
    }
    public static String read(File file, int limit) throws IOException {
        InputStream input = new FileInputStream(file);
        try { return read(input, limit); } finally { input.close(); }
    }
    /**
     * Throws as soon as the next chunk would push the total past limit, then decodes as UTF-8; an
     * empty stream yields an empty string.
     */
    public static String read(InputStream input, int limit) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            if (output.size() + read > limit) throw new IOException(AppLanguage.text("更新信息过大"));
            output.write(buffer, 0, read);
        }
        return output.toString("UTF-8");
    }
    /**
     * Redirects are off so a request cannot leave the origin checked by safe and sameOrigin;
     * identity encoding keeps the byte count comparable with Content-Length and the declared size.
     */
    private static HttpURLConnection connect(URL url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) safe(url).openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(15000);
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept",
            "application/json, application/vnd.android.package-archive");
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setRequestProperty("User-Agent", "IG-Updater/1");
        return connection;
    }
    // Only HTTPS is accepted, except plain HTTP to the loopback host
    public static URL safe(URL url) throws IOException {
        String host = url.getHost();
        // getHost keeps the brackets on IPv6 literals, so both the bracketed and the bare form of
        // ::1 count as loopback.
        boolean loopback = "127.0.0.1".equals(host) || "localhost".equalsIgnoreCase(host)
            || "[::1]".equals(host) || "::1".equals(host);
        if (url.getUserInfo() != null || url.getRef() != null
            || (!"https".equals(url.getProtocol()) && (!"http".equals(url.getProtocol()) || !loopback))) {
            throw new IOException(AppLanguage.text("更新服务需要 HTTPS 地址"));
        }
        return url;
    }
    private static boolean sameOrigin(URL base, URL target) {
        return base.getProtocol().equals(target.getProtocol())
            && base.getHost().equalsIgnoreCase(target.getHost())
            && base.getPort() == target.getPort();
    }
    /**
     * Callback for download: update receives bytes done and the total, and cancelled is polled for
     * each buffer and once more after the stream ends.
     */
    public interface Progress { void update(long done, long total); boolean cancelled(); }
}
