/*
 * Home screen: it stops before showing anything when no user is signed in, then starts the device
 * authorization check and the required version check.
 */
package com.dalmerix.igrimace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalmerix.igrimace.backup.AccountSession;
import com.dalmerix.igrimace.backup.DeviceBindingUi;
import com.dalmerix.igrimace.backup.VersionUpdateUi;

public class MainActivity extends IgActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView keeps the layout and both checks from running when no
        // user is signed in.
        if (!AccountSession.requireUser(this)) return;
        setContentView(R.layout.activity_main);
        DeviceBindingUi.checkAuthorization(this, false);
        VersionUpdateUi.checkRequired(this);
    }

    public void openSettings(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
