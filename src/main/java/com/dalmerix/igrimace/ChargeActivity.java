/*
 * Recharge screen: when it is created it hands the code field and the notice text to
 * RechargeCodeUi, and recharge later redeems whatever that same field holds.
 */
package com.dalmerix.igrimace;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmerix.igrimace.backup.RechargeCodeUi;

public class ChargeActivity extends IgActivity {
    private EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        // Kept in a field so recharge reads the same view that install was given.
        code = (EditText) findViewById(R.id.card_number);
        RechargeCodeUi.install(this, code, (TextView) findViewById(R.id.notice));
    }

    public void recharge(View view) {
        RechargeCodeUi.redeem(this, code, view);
    }
}
