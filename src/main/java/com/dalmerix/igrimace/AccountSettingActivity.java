/*
 * Shows the account settings layout; IgActivity restyles its controls on each resume.
 */
package com.dalmerix.igrimace;

import android.os.Bundle;

public class AccountSettingActivity extends IgActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
    }
}
