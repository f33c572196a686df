package com.dalmerix.igrimace;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalmerix.igrimace.backup.AppLanguage;
import com.dalmerix.igrimace.backup.IgIntegration;

/** A screen in the chosen language, restyled on every resume, whose back button finishes it. */
public class IgActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppLanguage.wrapActivity(this, newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IgIntegration.bind(this);
    }

    public void finish(View view) {
        finish();
    }
}
