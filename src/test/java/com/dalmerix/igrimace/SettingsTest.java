/*
 * Exercises the settings screen under Robolectric: profile labels, the operator phone number and
 * its storage permission, the shared config file, agreement, share, feedback, backup, language
 * switching and the runtime check. Each test starts with a fresh SettingsActivity in controller,
 * and a signed-in test rebuilds it after signing in. Rows are found by resource name or by an
 * "ig:" view tag. Clicks are followed by idling the main looper so posted work runs.
 */
package com.dalmerix.igrimace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalmerix.igrimace.backup.AppLanguage;
import com.dalmerix.igrimace.backup.ShareUi;
import com.dalmerix.igrimace.config.SharedConfig;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Replaced by a test that needs the screen built again, so helpers always read the screen
     * through screen().
     */
    private ActivityController<SettingsActivity> controller;

    @Before
    public void open() throws Exception {
        Backend.start(null);
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    @After
    public void reset() throws Exception {
        // ButterKnife's rows take the next click only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        Backend.resetParse();
    }

    private SettingsActivity screen() {
        return controller.get();
    }

    private View view(String name) {
        // Ids are resolved by name at run time, so a test can name a view without the R constant.
        return screen().findViewById(screen().getResources().getIdentifier(name, "id", screen().getPackageName()));
    }

    private String label(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private View row(String tag) {
        // Rows added with "ig:" tags are searched from the decor view, which also covers views
        // outside the content layout.
        return screen().getWindow().getDecorView().findViewWithTag(tag);
    }

    /** Clicks a row as the user does, then lets the main looper run. */
    private static void click(View row) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void signedInUserSeesRestyledSections() throws Exception {
        Backend.signIn("settings@example.com");
        // The screen built in @Before belongs to a signed-out session, so it is rebuilt to show
        // the new user.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertNotNull(row("ig:settings-scroll"));
        assertNotNull(row("ig:settings-language"));
        assertNotNull(row("ig:settings-runtime"));
        assertTrue(label("textView9").endsWith("www.product-site.example"));
        assertEquals("settings@example.com", label("nickname"));
        // The expiry is loaded from the backend and arrives later. A newly registered account is
        // expected to be already expired.
        Backend.await(() -> label("expireAt").equals("到期时间:已过期"));
        assertEquals("未设置", label("operatorInfo"));
        assertEquals("1.0", label("version"));
    }

    private void enterPhone(String number) throws Exception {
        click(view("set_operator"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(number);
        // Confirming the number dialog starts the save, whose result each test waits for on the
        // label or a toast.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void operatorPhoneIsSavedForMobileAndUnicomOnly() throws Exception {
        // Storage permission is granted up front so saving goes straight to the file on external
        // storage.
        shadowOf(screen().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        enterPhone("13812345678");
        // A number starting 138 is expected to be labelled China Mobile, then one starting 130
        // China Unicom, each shown as the carrier in parentheses followed by the number.
        Backend.await(() -> label("operatorInfo").equals("(中国移动) 13812345678"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "igrimace-operator.conf").isFile());
        enterPhone("13012345678");
        Backend.await(() -> label("operatorInfo").equals("(中国联通) 13012345678"));
        // A short number with a China Mobile prefix, then a full number of another carrier.
        enterPhone("1381234");
        // The short number is refused with a toast that only Mobile and Unicom ranges are
        // supported.
        Backend.await(() -> "仅支持移动和联通号段".equals(ShadowToast.getTextOfLatestToast()));
        enterPhone("17001234567");
        // The 170 number gives a second toast, and the label must still show the last accepted
        // number.
        Backend.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("(中国联通) 13012345678", label("operatorInfo"));
    }

    @Test
    public void numbersPutAreReadBackBeforeCommit() {
        // Each put returns the same config, so calls chain, and values are read back before
        // anything is committed.
        SharedConfig conf = SharedConfig.open("/sdcard/igrimace-operator.conf").put("count", 3).put("size", 5L);
        assertEquals(3, conf.getInt("count", -1));
        assertEquals(5L, conf.getLong("size", -1));
        // A value stored as an int is also expected to be readable as a double.
        assertEquals(3.0, conf.getDouble("count", -1), 0);
    }

    @Test
    public void refusedStorageIsAskedForThenSaves() throws Exception {
        // With permission denied, saving asks for it first instead of writing the file.
        shadowOf(screen().getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        enterPhone("13812345678");
        Backend.await(() -> shadowOf(screen()).getLastRequestedPermission() != null);
        int code = shadowOf(screen()).getLastRequestedPermission().requestCode;
        // The test answers the request with the same request code and a grant, after which the
        // save must go through.
        screen().onRequestPermissionsResult(code, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        Backend.await(() -> label("operatorInfo").equals("(中国移动) 13812345678"));
    }

    @Test
    public void userAgreementComesFromTheServer() throws Exception {
        click(view("user_agreement"));
        Backend.await(() -> alert() != null);
        // The agreement text is fetched from the backend, so the test waits for the dialog before
        // checking it.
        assertTrue(shadowOf(alert()).getMessage().toString().startsWith("用户协议（测试用替身服务器提供"));
        assertEquals("用户协议(您已同意)", shadowOf(alert()).getTitle().toString());
    }

    @Test
    public void shareOffersWebsiteApkAndCopy() throws Exception {
        click(view("share"));
        // Item 0 shares the website text. The started intent carries the share intent in
        // EXTRA_INTENT, as a chooser does.
        shadowOf(alert()).clickOnItem(0);
        Intent text = shadowOf(screen()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith(ShareUi.WEBSITE));
        click(view("share"));
        shadowOf(alert()).clickOnItem(1);
        Intent apk = shadowOf(screen()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = apk.getParcelableExtra(Intent.EXTRA_STREAM);
        // Item 1 shares the app's APK through a content URI, whose provider must report the
        // package archive MIME type.
        assertEquals("content://com.dalmerix.igrimace.shareapk/app.apk", uri.toString());
        assertEquals("application/vnd.android.package-archive", screen().getContentResolver().getType(uri));
        click(view("share"));
        // Item 2 copies the website text to the clipboard instead of starting an activity.
        shadowOf(alert()).clickOnItem(2);
        ClipboardManager clipboard = (ClipboardManager) screen().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith(ShareUi.WEBSITE));
    }

    @Test
    public void feedbackAndBackupOpen() {
        click(view("feedback"));
        assertEquals(FeedbackActivity.class.getName(), shadowOf(screen()).getNextStartedActivity().getComponent().getClassName());
        click(view("backup_manage"));
        assertEquals(BackupActivity.class.getName(), shadowOf(screen()).getNextStartedActivity().getComponent().getClassName());
        // The feedback screen is built separately to check its title, since the started intent
        // alone does not create it.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.textView4)).getText().toString());
    }

    @Test
    public void languageSwitchRecreatesTheScreen() throws Exception {
        click(row("ig:settings-language"));
        // Item 1 chooses English. Idling lets the screen recreate so the labels are read from the
        // new instance.
        shadowOf(alert()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings", label("textView4"));
        assertEquals("Not set", label("operatorInfo"));
        assertEquals("Feedback", ((TextView) view("feedback").findViewById(com.yarolegovich.mp.R.id.mp_title)).getText().toString());
        // After the switch, AppLanguage.text is expected to map the Chinese expiry prefix to its
        // English form.
        assertEquals("Expires: ", AppLanguage.text("到期时间:"));
        click(row("ig:settings-language"));
        // Item 0 switches back, and the same labels must return to Chinese.
        shadowOf(alert()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设置", label("textView4"));
        assertEquals("未设置", label("operatorInfo"));
    }

    @Test
    public void runtimeCheckShowsAndSavesItsResult() throws Exception {
        click(row("ig:settings-runtime"));
        // The second click comes while the first check is running, so it must be refused with a
        // toast rather than start a second check.
        click(row("ig:settings-runtime"));
        assertEquals("请等待当前操作完成", ShadowToast.getTextOfLatestToast());
        File saved = new File(screen().getFilesDir(), "runtime-health-last.json");
        Backend.await(() -> {
            // Each poll moves the main looper clock on by one second so timed work advances. The
            // wait ends once the progress dialog is replaced and the result file exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return alert() != null && !(alert() instanceof ProgressDialog) && saved.isFile();
        });
        JSONObject result = new JSONObject(new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // Root depends on the machine; the module is never loaded in a JVM, so the check is not ready.
        assertTrue(result.getJSONObject("root").has("status"));
        // Under the JVM the module is not loaded, so ready is false while the root section still
        // records a status.
        assertFalse(result.getBoolean("ready"));
        assertEquals("运行环境检测", shadowOf(alert()).getTitle().toString());
    }
}
