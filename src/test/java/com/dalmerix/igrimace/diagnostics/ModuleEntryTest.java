/*
 * Plays the Xposed host, using the stub API. It reads the entry class name from assets/xposed_init
 * and builds that class through its no-argument constructor. It then hands it first another
 * package and then the app's own package. The stub's XposedHelpers.hooked map records what got
 * hooked. The test expects RuntimeBridge.frameworkVersion to be hooked only for the app's own
 * package, and to return what getXposedVersion gives.
 */
package com.dalmerix.igrimace.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModuleEntryTest {
    /** Plays the host: loads the class named in assets/xposed_init and hands it packages. */
    @Test
    public void entryHooksTheBridgeOnlyInTheAppsOwnPackage() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        String name;
        try (InputStream in = context.getAssets().open("xposed_init")) {
            // trim() drops a trailing newline or spaces, which would otherwise break
            // Class.forName.
            name = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        // initialize=true runs the class's static initialisers, as loading it for real would.
        IXposedHookLoadPackage entry = (IXposedHookLoadPackage) Class.forName(name, true, context.getClassLoader())
                .getDeclaredConstructor().newInstance();
        Method bridge = RuntimeBridge.class.getDeclaredMethod("frameworkVersion");

        entry.handleLoadPackage(param("com.android.settings", context.getClassLoader()));
        // The foreign package is handled first, so any entry for frameworkVersion at this point
        // could only have come from that call.
        assertFalse(XposedHelpers.hooked.containsKey(bridge));

        entry.handleLoadPackage(param(context.getPackageName(), context.getClassLoader()));
        // The recorded replacement is a returnConstant, whose result must equal the stub's
        // getXposedVersion value.
        assertEquals(XposedBridge.getXposedVersion(), XposedHelpers.hooked.get(bridge).result);
    }

    private static XC_LoadPackage.LoadPackageParam param(String packageName, ClassLoader classLoader) {
        XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
        param.packageName = packageName;
        param.classLoader = classLoader;
        return param;
    }
}
