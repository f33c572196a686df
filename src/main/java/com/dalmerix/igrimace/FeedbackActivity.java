/*
 * Reuses the shared title strip layout and sets its title to the feedback text; the layout must be
 * set before the title view is looked up.
 */
package com.dalmerix.igrimace;

import android.os.Bundle;
import android.widget.TextView;

public class FeedbackActivity extends IgActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_strip);
        ((TextView) findViewById(R.id.textView4)).setText(R.string.feedback);
    }
}
