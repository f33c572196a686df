/*
 * Runs the settings screen: it shows the signed-in user's nickname and expiry time, the installed
 * version name, and operator details read from a config file on external storage, and it sends
 * taps on to other screens, dialogs and sharing. ButterKnife.bind in onCreate fills the view
 * fields and wires the click handlers, so those fields are null until it has run. The user block
 * is first drawn from the locally cached user and then redrawn after a background fetch, through
 * the same callback. The operator label is worked out the same way in onCreate and again after the
 * phone-number dialog's update completes.
 */
package com.dalmerix.igrimace;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalmerix.igrimace.backup.AppLanguage;
import com.dalmerix.igrimace.backup.ConnectionUi;
import com.dalmerix.igrimace.backup.IgIntegration;
import com.dalmerix.igrimace.backup.OperatorSettings;
import com.dalmerix.igrimace.backup.PermissionAccess;
import com.dalmerix.igrimace.backup.ShareUi;
import com.dalmerix.igrimace.backup.VersionUpdateUi;
import com.dalmerix.igrimace.config.SharedConfig;
import com.dalmerix.igrimace.utils.AsyncUtils;
import com.dalmerix.igrimace.utils.DialogUtils;
import com.parse.ConfigCallback;
import com.parse.GetCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsActivity extends AppCompatActivity {

    @OnClick(R.id.feedback)
    public void gotoFeedback() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    String showUserAgreement = "showUserAgreement";

    @BindView(R.id.nickname)
    TextView nickname;
    @BindView(R.id.expireAt)
    TextView expireAt;
    @BindView(R.id.version)
    TextView version;
    @BindView(R.id.operatorInfo)
    TextView operatorInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must come before any use of nickname, expireAt, version or operatorInfo, because those
        // fields stay null until binding assigns them.
        ButterKnife.bind(this);

        if (ParseUser.getCurrentUser() != null) {
            final String savedNickname = (String) ParseUser.getCurrentUser().get("nickname");
            // When the user has no "nickname" value, the account username is shown instead.
            nickname.setText(savedNickname == null ? ParseUser.getCurrentUser().getUsername() : savedNickname);
            final ParseUser pUser = ParseUser.getCurrentUser();
            GetCallback<ParseUser> getUserCallback = new GetCallback<ParseUser>() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    // A null user is taken as a failed fetch, and the ParseException is not
                    // inspected.
                    if (user == null) {
                        ConnectionUi.unavailable(SettingsActivity.this);
                    } else {
                        String savedNickname = (String) user.get("nickname");
                        nickname.setText(savedNickname == null ? user.getUsername() : savedNickname);

                        Date expireDate = (Date) user.get("expireAt");
                        // Only a date strictly after now counts as active: an expireAt one minute
                        // in the past, or none at all, shows the expired text; a future one shows
                        // as, for example, "2030-01-05 14:30" after the label.
                        if (expireDate != null && expireDate.compareTo(new Date()) > 0) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            expireAt.setText(AppLanguage.text("到期时间:") + sdf.format(expireDate));
                        } else {
                            expireAt.setText(AppLanguage.text("到期时间:已过期"));
                        }
                    }
                }
            };
            // Calling the callback directly with the cached user and a null exception fills the
            // screen at once, before the network round trip in the next line overwrites it with
            // fresh server values.
            getUserCallback.done(pUser, null);
            pUser.fetchInBackground(getUserCallback);
        }
        try {
            PackageManager manager = this.getPackageManager();
            // Flag 0 asks for no extra package details, because only versionName is read; a
            // NameNotFoundException is printed and leaves the version view unchanged.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final SharedConfig operatorConf = SharedConfig.open("/sdcard/igrimace-operator.conf");
        String operatorName = operatorConf.getString("operator_name", AppLanguage.text("未知"));
        String phone = operatorConf.getString("phone", "18288888888");
        // The label reads as unset only when both values equal the getString defaults; if only a
        // phone such as 13912345678 is stored, it shows the default name in parentheses followed
        // by that number.
        if (operatorName.equals(AppLanguage.text("未知")) && phone.equals("18288888888")) {
            operatorInfo.setText(AppLanguage.text("未设置"));
        } else {
            operatorInfo.setText("(" + operatorName + ") " + phone);
        }
    }

    public void gotoCharge(View view) {
        Intent intent = new Intent(this, ChargeActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.goto_account_settings)
    public void gotoAccountSettings() {
        Intent gotoAccountSettings = new Intent(this, AccountSettingActivity.class);
        startActivity(gotoAccountSettings);
    }

    @OnClick(R.id.backup_manage)
    public void gotoBackup() {
        Intent gotoBackup = new Intent(this, BackupActivity.class);
        startActivity(gotoBackup);
    }

    @OnClick(R.id.user_agreement)
    public void showUserAgreement() {
        // The remote config is fetched again on every tap, so the agreement text shown is whatever
        // the server holds at that moment.
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                if (config == null) {
                    ConnectionUi.unavailable(SettingsActivity.this);
                    return;
                }
                String userAgreement = AppLanguage.userAgreement(config.getString("USER_AGREEMENT"));
                // Both click listeners are empty, so the dialog's buttons trigger nothing in this
                // class.
                DialogUtils.showTipDialog(SettingsActivity.this, AppLanguage.text("用户协议(您已同意)")
                        , userAgreement, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
            }
        });
    }

    /**
     * A null context throws on startActivity; if building or starting the chooser throws, the
     * plain send intent is started directly instead.
     */
    public void share(Context context, String message) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.setType("text/plain");
        try {
            Intent shareIntentChooser = Intent.createChooser(shareIntent, AppLanguage.text("选择分享途径"));
            if (shareIntentChooser != null) {
                context.startActivity(shareIntentChooser);
            }
        } catch (Exception e) {
            context.startActivity(shareIntent);
        }

    }

    @OnClick(R.id.share)
    public void shareApp() {
        ShareUi.open(this);
    }

    public void finish(View view) {
        finish();
    }

    @OnClick(R.id.set_operator)
    public void setOperatorInfo() {
        // The input dialog accepts any text entered with the phone keypad; checking the number is
        // left to OperatorSettings.phoneChanged.
        new MaterialDialog.Builder(this)
                .title(AppLanguage.text("请输入手机号"))
                .content(AppLanguage.text("请输入手机号\n仅支持移动和联通号段"))
                .inputType(InputType.TYPE_CLASS_PHONE)
                .input(AppLanguage.text("请输入手机号"), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        AsyncUtils.get()
                                .when(() -> {
                                    OperatorSettings.phoneChanged(SettingsActivity.this, input);
                                })
                                .done(error -> {
                                    final SharedConfig operatorConf = SharedConfig.open("/sdcard/igrimace-operator.conf");
                                    String operatorName = operatorConf.getString("operator_name", AppLanguage.text("未知"));
                                    String phone = operatorConf.getString("phone", "18288888888");
                                    if (operatorName.equals(AppLanguage.text("未知")) && phone.equals("18288888888")) {
                                        operatorInfo.setText(AppLanguage.text("未设置"));
                                    } else {
                                        operatorInfo.setText("(" + operatorName + ") " + phone);
                                    }
                                });
                    }
                }).show();
    }

    // Returns 0 for China Mobile prefixes, 1 for China Unicom prefixes, -1 otherwise.
    public int queryOperatorMnc(String num) {
        // The mobile list is checked first, then the unicom list, by prefix: "17051234567" matches
        // "1705" and gives 0, "17112345678" matches no mobile entry but matches "171" and gives 1,
        // and "19912345678" matches neither and gives -1; a null num throws NullPointerException.
        String[] mobilePrefixes = new String[]{"1340", "1341", "1342", "1343", "1344", "1345", "1346", "1347", "1348", "135", "136", "137", "138", "139", "1440", "147", "148", "150", "151", "152", "157", "158", "159", "178", "182", "183", "184", "187", "188","198","1703","1705","1706"};
        String[] unicomPrefixes = new String[]{"130", "131", "132", "145", "146", "155", "156", "166", "175", "176", "185", "186","1704","1707","1708","1709","171"};
        for (String prefix : mobilePrefixes) {
            if (num.startsWith(prefix)) {
                return 0;
            }
        }
        for (String prefix : unicomPrefixes) {
            if (num.startsWith(prefix)) {
                return 1;
            }
        }
        return -1;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before the activity uses it, so resources and strings load
        // in the language AppLanguage selects.
        super.attachBaseContext(AppLanguage.wrapActivity(this, newBase));
    }

    public void checkUpdate() {
        VersionUpdateUi.open(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are also passed to PermissionAccess, which receives the request code
        // together with the permissions and grant arrays.
        PermissionAccess.result(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just on first creation, so IgIntegration is bound again each
        // time the screen returns to the foreground.
        IgIntegration.bind(this);
    }
}
