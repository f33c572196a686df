/*
 * Drives the in-app update check against a StandInServer serving a temporary folder. Each test
 * writes a release.json describing a 4096-byte ig-2.apk, opens SettingsActivity, clicks the check
 * button and waits with Backend.await for the dialog that follows. Before each test the host gets
 * free space and the installed app gets the same signer that the downloaded archive will report.
 * After each test a backend from Backend.create replaces this test's server and the Parse state is
 * reset.
 */
package com.dalmerix.igrimace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.dalmerix.igrimace.backup.UpdateEngine;
import com.dalmerix.igrimace.backup.UpdateInstaller;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The same array is given to the installed package in serve and to the archive info in
     * release, so both always report one signer.
     */
    private static final Signature[] SIGNER = {new Signature("30820122300d06092a864886f70d0101")};
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();
    private File apk;

    /** The update server's folder, the host's free space and the installed app's signer, as a device has them. */
    @Before
    public void serve() throws Exception {
        // The server reads release.json and the package from dataDir/updates, and dataDir is the
        // folder root passed in serve, so both files must live in this folder.
        apk = new File(folder.newFolder("updates"), "ig-2.apk");
        byte[] bytes = new byte[4096];
        // Seed 7 gives the same bytes on every run. They must not be all zeros, because the tamper
        // test rewrites the file as zeros to change its SHA-256.
        new Random(7).nextBytes(bytes);
        Files.write(apk.toPath(), bytes);
        Backend.start(new StandInServer(1337, folder.getRoot(), new PrintStream(Backend.console, true)));
        // Registers 100,000 total, free and available blocks for the files folder. With
        // ShadowStatFs's 4096-byte blocks this is about 400 MB.
        ShadowStatFs.registerStats(app.getFilesDir(), 100_000, 100_000, 100_000);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = SIGNER;
    }

    @After
    public void reset() throws Exception {
        Backend.start(Backend.create());
        Backend.resetParse();
    }

    /**
     * Writes the release the server announces, where versionName is derived from versionCode: for
     * example, 2 becomes "2.0". The server offers it only when versionCode is above the installed
     * one and minSdk is at most the device API. required counts only for a newer release.
     */
    private void release(int versionCode, int minSdk, boolean required) throws Exception {
        JSONObject release = new JSONObject().put("packageName", app.getPackageName()).put("versionCode", versionCode)
                .put("versionName", versionCode + ".0").put("minSdk", minSdk).put("notes", "Fixes.")
                .put("required", required).put("file", apk.getName());
        Files.write(new File(apk.getParentFile(), "release.json").toPath(), release.toString().getBytes("UTF-8"));
        // What the host's package manager would read from the downloaded archive.
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.versionCode = versionCode;
        archive.versionName = versionCode + ".0";
        archive.signatures = SIGNER;
        // The archive info is keyed by the path of download.part. A package-archive lookup on any
        // other path finds nothing registered here.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(UpdateEngine.file(app, "download.part").getPath(), archive);
    }

    private static SettingsActivity checkForUpdates() {
        // setup() runs the full lifecycle, so the button exists and is wired before the click.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.check_update).performClick();
        return settings;
    }

    /** The next message dialog (not a progress one) shown after the given one. */
    private static AlertDialog dialogAfter(Dialog before) throws Exception {
        // ProgressDialog extends AlertDialog, so progress dialogs are filtered out explicitly. The
        // dialog passed in is skipped too, so waiting after an offer returns the next message.
        // Passing null accepts any dialog.
        Backend.await(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != before && latest != null && !(latest instanceof ProgressDialog) && latest.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog dialog) {
        // Joins the title and message with a newline, which is the form every assertion matches.
        return shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage();
    }

    @Test
    public void upToDate() throws Exception {
        release(1, 21, false);
        checkForUpdates();
        // The release has versionCode 1 and the check sends the installed one, so the server's
        // versionCode > have is false and it answers up_to_date.
        assertTrue(text(dialogAfter(null)).contains("当前没有更高版本可更新。"));
    }

    @Test
    public void newerReleaseIsDownloadedVerifiedAndHandedToTheSystemInstaller() throws Exception {
        release(2, 21, false);
        SettingsActivity settings = checkForUpdates();
        AlertDialog offer = dialogAfter(null);
        // 4096 bytes is 4096 / 1048576 ≈ 0.004 MB, which shows as 0.0 MB with one decimal. The
        // current version 1.0 comes from the installed app.
        assertTrue(text(offer).startsWith("发现新版本\n当前版本：1.0\n发现新版本：2.0\n安装包：0.0 MB\n\nFixes."));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs in the background, so the test waits for the install intent. peek
        // leaves the intent in place for getNextStartedActivity below.
        Backend.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.dalmerix.igrimace.updates/updates/package.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The stored package must match the served bytes, and the cached release must be the one
        // just installed.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(UpdateEngine.apk(app).toPath()));
        assertEquals(2, UpdateEngine.cached(app).getInt("versionCode"));
    }

    @Test
    public void packageWhoseBytesDoNotMatchItsHashIsRefused() throws Exception {
        release(2, 21, false);
        SettingsActivity settings = checkForUpdates();
        AlertDialog offer = dialogAfter(null);
        // The server computed the announced sha256 from the random bytes when it answered
        // /updates/latest. It serves the file from disk only at download time, so the zeros it
        // sends no longer match the digest.
        Files.write(apk.toPath(), new byte[4096]); // the file changes on the server after the release was announced
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("更新未完成\n更新包不完整或校验失败，请重新下载", text(dialogAfter(offer)));
        assertNull(shadowOf(settings).getNextStartedActivity());
        // After a failed check, neither the final package nor the partial download may be left
        // behind.
        assertFalse(UpdateEngine.apk(app).exists() || UpdateEngine.file(app, "download.part").exists());
    }

    @Test
    public void releaseForANewerAndroidIsIncompatible() throws Exception {
        // minSdk 36 is meant to lie above the API level the test runs at, so the server's minSdk
        // <= api is false and it answers incompatible.
        release(2, 36, false);
        checkForUpdates();
        assertTrue(text(dialogAfter(null)).endsWith("新版要求更高的 Android 版本，当前设备暂不支持。"));
    }

    @Test
    public void requiredReleaseIsShownOnTheHomeScreen() throws Exception {
        release(2, 21, true);
        // Signed in so that MainActivity stays on the home screen instead of forwarding to
        // LoginActivity, as it does for an unknown user in StartTest.
        Backend.signIn("update@example.com");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Searches every dialog shown so far rather than only the latest one, and matches on its
        // title, message and notes.
        Backend.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && d.isShowing() && text((AlertDialog) d).startsWith("必须更新\n更新到 2.0 后才能继续使用。\n\nFixes.")));
    }

    @Test
    public void noticeTellsHowARootInstallEnded() throws Exception {
        // The update server is not involved here; the receipt is written straight into
        // preferences.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        receipt(1, "installed");
        UpdateInstaller.notice(settings);
        assertEquals("版本更新\nIG 已更新到 1.0", text(ShadowAlertDialog.getLatestAlertDialog()));
        // Each notice clears the receipt it showed, so the same outcome is not reported twice.
        assertNull(UpdateInstaller.receipt(settings));
        receipt(2, "failed");
        UpdateInstaller.notice(settings);
        assertTrue(text(ShadowAlertDialog.getLatestAlertDialog()).contains("自动安装未成功"));
        assertNull(UpdateInstaller.receipt(settings));
    }

    /** A receipt as an earlier root install left it. */
    private void receipt(int versionCode, String state) throws Exception {
        // commit() writes synchronously, so the receipt is already stored when notice reads it.
        // The state value ("installed" or "failed") picks which message appears.
        app.getSharedPreferences("igrimace-update", Context.MODE_PRIVATE).edit().putString("receipt", new JSONObject()
                .put("versionCode", versionCode).put("versionName", versionCode + ".0")
                .put("time", System.currentTimeMillis()).put("state", state).toString()).commit();
    }
}
