package com.dalmerix.igrimace.diagnostics;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * The Xposed module's entry, named in assets/xposed_init.
 */
public final class ModuleEntry implements IXposedHookLoadPackage {
    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) {
        // Only the app's own process holds the RuntimeBridge that the check reads.
        if ("com.dalmerix.igrimace".equals(lpparam.packageName))
            RuntimeHook.install(lpparam.classLoader);
    }
}
