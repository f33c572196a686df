package com.dalmerix.igrimace.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;

/** Sends only predefined website text or exposes the read-only APK provider on request. */
public final class ShareUi {
    public static final String WEBSITE = "https://www.product-site.example";

    private ShareUi() { }

    public static void open(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(text("分享 IG", "Share IG"))
                .setItems(new String[] { text("分享官网", "Share website"),
                        text("分享安装包", "Share APK"),
                        text("复制官网内容", "Copy website details") },
                        new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // The item index follows the list order: 0 website, 1 APK, 2 copy.
                        if (which == 2) { copy(activity); return; }
                        send(activity, which == 1);
                    }
                })
                .setNegativeButton(AppLanguage.close(), null).show();
    }

    public static String message() {
        return text("IG 安卓版\n设备环境管理、应用数据备份与还原。\n官网：",
                "IG for Android\nManage device environments and back up or restore app data.\nWebsite: ")
                + WEBSITE;
    }

    private static void send(final Activity activity, boolean includeApk) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, text("IG 安卓版", "IG for Android"));
            share.putExtra(Intent.EXTRA_TEXT, message());
            if (includeApk) {
                // Split installs are refused because the provider serves only the base APK. The
                // message is shown in the error dialog below.
                String[] splitApks = activity.getApplicationInfo().splitSourceDirs;
                if (splitApks != null && splitApks.length > 0) {
                    throw new IOException(text("当前为拆分安装包，请使用分享官网。",
                            "This installation uses split APKs. Share the website instead."));
                }
                // This must match the authority and path that ShareApkProvider.target() accepts
                // exactly.
                Uri apk = Uri.parse("content://" + activity.getPackageName() + ".shareapk/app.apk");
                share.setType(ShareApkProvider.MIME);
                share.putExtra(Intent.EXTRA_STREAM, apk);
                // The URI is put in ClipData as well as in EXTRA_STREAM so the read grant flag
                // applies to it.
                share.setClipData(ClipData.newRawUri("IG APK", apk));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                share.setType("text/plain");
            }
            Intent chooser = Intent.createChooser(share, text("分享到", "Share via"));
            if (includeApk) {
                // The chooser needs its own copy of the clip and flag for the grant to reach the
                // app the user picks.
                chooser.setClipData(share.getClipData());
                chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            activity.startActivity(chooser);
        } catch (Exception failed) {
            new AlertDialog.Builder(activity)
                    .setTitle(text("无法打开分享", "Unable to share"))
                    .setMessage(failed instanceof ActivityNotFoundException
                            ? text("请先安装微信、QQ 等支持分享的应用，也可以复制官网内容。",
                                    "Install an app that accepts sharing, or copy the website details.")
                            : failed.getMessage())
                    .setPositiveButton(text("复制官网内容", "Copy website details"),
                            new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            copy(activity);
                        }
                    })
                    .setNegativeButton(AppLanguage.close(), null).show();
        }
    }

    private static void copy(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(
                Context.CLIPBOARD_SERVICE);
        // Without a clipboard service nothing is copied and no toast appears.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("IG", message()));
            Toast.makeText(activity, text("官网内容已复制", "Website details copied"), Toast.LENGTH_SHORT).show();
        }
    }

    private static String text(String zh, String en) { return IgIntegration.text(zh, en); }
}
