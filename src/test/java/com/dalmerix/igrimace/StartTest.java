/*
 * Checks that MainActivity, created with no signed-in user, starts LoginActivity and finishes
 * itself. Backend's Parse state is reset after each test.
 */
package com.dalmerix.igrimace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void reset() throws Exception {
        Backend.resetParse();
    }

    @Test
    public void launcherSendsAnUnknownUserToSignIn() {
        // Only create() runs, so the redirect and finish() must already happen in onCreate for
        // these asserts to pass.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
