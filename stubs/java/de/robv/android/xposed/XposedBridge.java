// A stand-in of the Xposed API (de.robv.android.xposed), not the real one: just the members this
// app calls. The real API comes from the Xposed framework on a device.
package de.robv.android.xposed;

public final class XposedBridge {
    /** The API version this stand-in reports, that of the published Xposed API 82. */
    public static int getXposedVersion() {
        return 82;
    }

    public static void log(Throwable t) {
        t.printStackTrace();
    }

    private XposedBridge() {
    }
}
