// A stand-in of the Xposed API (de.robv.android.xposed), not the real one: just the members this
// app calls. The real API comes from the Xposed framework on a device.
package de.robv.android.xposed.callbacks;

public abstract class XC_LoadPackage {
    /** What the host hands a module for each package it loads. */
    public static final class LoadPackageParam {
        public String packageName;
        public ClassLoader classLoader;
    }
}
