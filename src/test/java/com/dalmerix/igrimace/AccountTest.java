/*
 * Drives sign-in, registration, account settings, recharge and device transfer end to end under
 * Robolectric against the local StandInServer that Backend starts before each test. After each
 * test, Parse's static state is reset. Tests type into views and click, then poll with
 * Backend.await until a dialog or a started activity appears. Email and captcha codes are read
 * from the server's console output with Backend.read.
 */
package com.dalmerix.igrimace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmerix.igrimace.backup.EmailAccountUi;
import com.google.gson.JsonObject;
import com.parse.ParseUser;

import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before
    public void backend() throws Exception {
        // Passing null starts a server only when none is running, so one server and its console
        // serve every test in the run.
        Backend.start(null);
    }

    @After
    public void reset() throws Exception {
        Backend.resetParse();
    }

    private static LoginActivity typeCredentials(String email, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The sign-in result arrives later, so callers wait for a dialog or a started activity
        // rather than checking right away.
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    /** The view of that type whose hint or text is the label, anywhere under the root. */
    private static <T extends View> T find(View root, Class<T> type, String label) {
        // The root itself is checked before its children, depth first, so the first match in child
        // order wins; null comes back when nothing matches.
        if (type.isInstance(root) && root instanceof TextView && (label.equals(String.valueOf(((TextView) root).getHint()))
                || label.equals(((TextView) root).getText().toString()))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static AlertDialog awaitDialog(String message) throws Exception {
        // The dialog must be the latest, still showing, and carry the text, so an older dialog
        // with similar text is not taken for the new one.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(message));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Fills and confirms the email code dialog that is showing; the password is left out when null. */
    private static void confirmCode(String email, String purpose, String password) throws Exception {
        // The decor view holds the dialog's custom fields and buttons, which find() searches by
        // hint or text.
        View box = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        find(box, Button.class, "发送验证码").performClick();
        // The purpose is part of the pattern so a code sent to the same address for another
        // purpose is not used. Backend.read returns the last match, which is the newest code.
        Backend.await(() -> Backend.read("email to " + email + ": code (\\d{6}) \\(" + purpose + "\\)") != null);
        find(box, EditText.class, "6 位验证码").setText(Backend.read("email to " + email + ": code (\\d{6}) \\(" + purpose + "\\)"));
        if (password != null) {
            find(box, EditText.class, "新密码（至少 8 字符）").setText(password);
            find(box, EditText.class, "再输入一次密码").setText(password);
        }
        // When password is null, whatever is already in the password fields is submitted, which
        // the register test relies on to get a field error.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Presses a dialog button; builder listeners run from the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the settings row that holds this title. */
    private static void tapRow(Activity activity, String title) {
        ((View) find(activity.findViewById(android.R.id.content), TextView.class, title).getParent()).performClick();
    }

    private static Intent awaitStarted(Activity activity) throws Exception {
        // The intent is only peeked while waiting, then taken once it exists, so it is consumed
        // exactly once.
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signInOpensHome() throws Exception {
        Backend.register("sign.in@example.com", "password1");
        // Spaces and capitals around the address are expected to be dropped, so the stored
        // username is the lowercase trimmed form.
        LoginActivity login = typeCredentials("  Sign.In@Example.com ", "password1");
        assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertEquals("sign.in@example.com", ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void signInRefusesABadEmailAndAWrongPassword() throws Exception {
        LoginActivity login = typeCredentials("not-an-email", "password1");
        // The format error is set on the field at once, before any backend call, so no wait is
        // needed.
        assertEquals("请输入有效的邮箱地址。", ((EditText) login.findViewById(R.id.username)).getError().toString());
        Backend.register("wrong.password@example.com", "password1");
        typeCredentials("wrong.password@example.com", "password2");
        // A registered account with the wrong password must show the error and leave no current
        // user.
        awaitDialog("用户名或密码错误。");
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void registerFromTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // textView15 opens the registration dialog, whose fields are then found by their hints.
        login.findViewById(R.id.textView15).performClick();
        View box = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        EditText captcha = find(box, EditText.class, "输入 5 位图形验证码");
        find(box, EditText.class, "邮箱地址").setText("new.user@example.com");
        // Waits for the refresh-captcha button to become enabled before the captcha is read from
        // the console.
        Backend.await(() -> find(box, Button.class, "刷新图形码").isEnabled());
        // The console line has the form "captcha <id>: <five characters>", and the last such line
        // is used.
        captcha.setText(Backend.read("captcha \\S+: (\\w{5})"));
        find(box, EditText.class, "新密码（至少 8 字符）").setText("short");
        // The short password is still in the field, so confirming must fail on length after the
        // code is entered.
        confirmCode("new.user@example.com", "register", null);
        assertEquals("密码至少 8 个字符", find(box, EditText.class, "新密码（至少 8 字符）").getError().toString());
        find(box, EditText.class, "新密码（至少 8 字符）").setText("password1");
        find(box, EditText.class, "再输入一次密码").setText("password2");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With a valid length but mismatched repeats, the error moves to the second password
        // field.
        assertEquals("两次输入的密码不同", find(box, EditText.class, "再输入一次密码").getError().toString());
        find(box, EditText.class, "再输入一次密码").setText("password1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog("注册成功");
        // After a successful registration, the login screen's email field is expected to hold the
        // new address.
        assertEquals("new.user@example.com", ((EditText) login.findViewById(R.id.username)).getText().toString());
        // Signing in through Parse with the chosen password proves the account exists on the
        // server.
        assertNotNull(ParseUser.logIn("new.user@example.com", "password1"));
    }

    @Test
    public void homeChecksTheDeviceAndOpensSettings() throws Exception {
        Backend.signIn("home@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen shows a dialog while it checks the device, and the test waits for it to
        // close. The screen must then not be finishing.
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
        main.findViewById(R.id.settings).performClick();
        // Opening settings starts the activity directly, so no wait is needed here.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountSettingsShowTheAccountAndLogOut() throws Exception {
        Backend.signIn("account@example.com");
        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        View root = account.findViewById(android.R.id.content);
        assertEquals("account@example.com", ((TextView) account.findViewById(R.id.account_username)).getText().toString());
        tapRow(account, "设备绑定");
        // A freshly registered account is expected to report three free device rebinds remaining.
        awaitDialog("剩余免费换绑 3 次");
        tapRow(account, "登录邮箱");
        awaitDialog("account@example.com");
        find(root, Button.class, "充值").performClick();
        assertEquals(ChargeActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        find(root, Button.class, "退出账户").performClick();
        // Logging out asks for confirmation first, and only the positive button signs out and
        // returns to login.
        awaitDialog("退出后需要重新登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStarted(account).getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void changePasswordWithAnEmailCode() throws Exception {
        Backend.signIn("change@example.com");
        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        tapRow(account, "修改密码");
        // Changing the password sends a code with purpose "reset" and fills both new password
        // fields.
        confirmCode("change@example.com", "reset", "password2");
        awaitDialog("密码已重设");
        // The current session is dropped so the next login checks the new password against the
        // server.
        ParseUser.logOut();
        assertNotNull(ParseUser.logIn("change@example.com", "password2"));
    }

    @Test
    public void verifyTheSignInEmail() throws Exception {
        Backend.signIn("bind@example.com");
        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        // The email dialog is opened directly with the purpose "bind" rather than through a
        // settings row.
        EmailAccountUi.show(account, "bind");
        View box = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        find(box, EditText.class, "邮箱地址").setText("bind@example.com");
        confirmCode("bind@example.com", "bind", null);
        awaitDialog("邮箱已验证");
    }

    @Test
    public void rechargeShowsTheNoticeAndRefusesAnUnpaidCode() throws Exception {
        Backend.signIn("recharge@example.com");
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        TextView notice = (TextView) charge.findViewById(R.id.notice);
        // The notice starts with built-in text and is replaced once the server's text arrives.
        // That text is expected to be cached in the "recharge_notice" preferences under "zh".
        Backend.await(() -> !notice.getText().toString().startsWith("每个激活码只能使用一次。"));
        assertEquals(notice.getText().toString(), charge.getSharedPreferences("recharge_notice", 0).getString("zh", null));
        EditText code = (EditText) charge.findViewById(R.id.card_number);
        charge.findViewById(R.id.button).performClick();
        // An empty code is refused on the field without contacting the server.
        assertEquals("请输入激活码", code.getError().toString());
        // Spaces around the code are typed on purpose. The code is unpaid on the default server,
        // so redeeming it must show the invalid message.
        code.setText(" CODE-1 ");
        charge.findViewById(R.id.button).performClick();
        awaitDialog("激活码无效");
    }

    @Test
    public void aPaidCodeShowsTheNewExpiry() throws Exception {
        // Replaces the server with one whose redeemCode always reports success with a fixed
        // expiry, so a paid code can be tested.
        Backend.start(new StandInServer(1337, new File("stubs/server/data"), new PrintStream(Backend.console, true)) {
            @Override protected JsonObject redeemCode(User user, String code) {
                JsonObject paid = new JsonObject();
                paid.addProperty("status", "ok");
                paid.addProperty("expiresAt", "2030-01-01T16:30:00.000Z");
                return paid;
            }
        });
        try {
            Backend.signIn("paid@example.com");
            ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
            ((EditText) charge.findViewById(R.id.card_number)).setText("CODE-2");
            charge.findViewById(R.id.button).performClick();
            // The expiry 2030-01-01T16:30Z is expected to be shown eight hours later, as
            // 2030-01-02 00:30.
            AlertDialog done = awaitDialog("2030-01-02 00:30");
            assertEquals("充值成功", shadowOf(done).getTitle().toString());
        } finally {
            // Puts back a default server so later tests do not redeem every code as paid.
            Backend.start(Backend.create());
        }
    }

    @Test
    public void anotherDeviceSwitchesWithTheEmailCode() throws Exception {
        Backend.register("transfer@example.com", "password1");
        // Logging in as the "test-helper" installation binds the account to another device before
        // this device signs in.
        Backend.call("login", "{\"username\":\"transfer@example.com\",\"password\":\"password1\",\"_method\":\"GET\"}");
        typeCredentials("transfer@example.com", "password1");
        // Accepting the bound-device dialog opens the transfer dialog with the email already
        // filled in.
        press(awaitDialog("此账号已绑定其他设备"), DialogInterface.BUTTON_POSITIVE);
        View box = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("transfer@example.com", find(box, EditText.class, "邮箱地址").getText().toString());
        confirmCode("transfer@example.com", "transfer", null);
        awaitDialog("已换绑到本机");
        // After the transfer, this installation can sign in with the original password.
        assertNotNull(ParseUser.logIn("transfer@example.com", "password1"));
    }

    @Test
    public void aDeviceThatLostTheAccountIsSignedOut() throws Exception {
        Backend.signIn("moved@example.com");
        // The helper installation moves the account away with a "transfer" email code while this
        // device is still signed in.
        Backend.call("functions/sendEmailCode", "{\"purpose\":\"transfer\",\"email\":\"moved@example.com\"}");
        Backend.call("functions/confirmEmailCode", "{\"purpose\":\"transfer\",\"email\":\"moved@example.com\",\"code\":\""
                + Backend.read("email to moved@example.com: code (\\d{6}) \\(transfer\\)") + "\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen then finds its account gone and must ask for a new sign-in, leading back
        // to the login screen.
        awaitDialog("请重新登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
    }
}
