// A stand-in of the Xposed API (de.robv.android.xposed), not the real one: just the members this
// app calls. The real API comes from the Xposed framework on a device.
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
