/*
 * Used inside an Xposed module to make the diagnostics bridge report the running framework version
 * in place of its built-in 0.
 */
package com.dalmerix.igrimace.diagnostics;

import de.robv.android.xposed.XC_MethodReplacement;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

public final class RuntimeHook {
    // Makes RuntimeBridge.frameworkVersion() in the given class loader report the running Xposed version.
    public static void install(ClassLoader classLoader) {
        try {
            XposedHelpers.findAndHookMethod(
                    "com.dalmerix.igrimace.diagnostics.RuntimeBridge",
                    classLoader,
                    "frameworkVersion",
                    XC_MethodReplacement.returnConstant(XposedBridge.getXposedVersion())
            );
        } catch (Throwable error) {
            // Catching Throwable keeps a failed hook, such as a missing class, from escaping into
            // the hooked process.
            XposedBridge.log(error);
        }
    }
}
