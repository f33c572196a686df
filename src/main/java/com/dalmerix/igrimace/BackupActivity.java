/*
 * Reuses the shared title strip layout and sets its title to the backup text.
 */
package com.dalmerix.igrimace;

import android.os.Bundle;
import android.widget.TextView;

public class BackupActivity extends IgActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_strip);
        ((TextView) findViewById(R.id.textView4)).setText(R.string.backup);
    }
}
