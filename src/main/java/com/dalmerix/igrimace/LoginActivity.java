/*
 * Sign-in screen. signIn turns the typed username into a login name through EmailAccountUi, checks
 * it, and logs in with Parse in the background. The callback branches on the result: success opens
 * the home screen, an account bound to another device opens the device binding dialog, a lost
 * connection shows a toast, and any other failure shows a dialog with a localized message.
 */
package com.dalmerix.igrimace;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalmerix.igrimace.backup.AppLanguage;
import com.dalmerix.igrimace.backup.ConnectionUi;
import com.dalmerix.igrimace.backup.DeviceBindingDialogRunnable;
import com.dalmerix.igrimace.backup.DeviceBindingUi;
import com.dalmerix.igrimace.backup.EmailAccountUi;
import com.dalmerix.igrimace.backup.IgIntegration;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public class LoginActivity extends IgActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    public void signIn(View view) {
        EditText username = (EditText) findViewById(R.id.username);
        // Declared final because the callback passes it on to the device binding dialog.
        final String name = EmailAccountUi.loginName(this, username.getText().toString());
        // An invalid name is marked on the field, and no login request is sent.
        if (!EmailAccountUi.validLoginName(this, name)) {
            username.setError(EmailAccountUi.invalidLoginName(this));
            return;
        }
        String password = ((EditText) findViewById(R.id.password)).getText().toString();
        ParseUser.logInInBackground(name, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                // getErrorCode gives 0 when e is null, as on success, because calling getClass on
                // null throws and the error is caught.
                int code = DeviceBindingUi.getErrorCode(e);
                // The user is tested first, so a successful login wins whatever code came back.
                if (user != null) {
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finishing removes the login screen, so Back from the home screen does not
                    // return to it.
                    finish();
                } else if (code == 470) {
                    new DeviceBindingDialogRunnable(LoginActivity.this, DeviceBindingUi.getErrorMessage(470), 470, name).run();
                } else if (code == ParseException.CONNECTION_FAILED) {
                    ConnectionUi.unavailable(LoginActivity.this);
                } else {
                    // Not found means a wrong username or password and gets a fixed text; any
                    // other error shows the server's message passed through the English table.
                    new AlertDialog.Builder(LoginActivity.this)
                            .setMessage(code == ParseException.OBJECT_NOT_FOUND
                                    ? IgIntegration.text("用户名或密码错误。", "Invalid username/password.")
                                    : AppLanguage.text(e.getMessage()))
                            .setPositiveButton(AppLanguage.close(), null)
                            .show();
                }
            }
        });
    }
}
