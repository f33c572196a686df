// A stand-in of the Xposed API (de.robv.android.xposed), not the real one: just the members this
// app calls. The real API comes from the Xposed framework on a device.
package de.robv.android.xposed;

public final class XC_MethodReplacement {
    /** What the hooked method would return on a device. */
    public final Object result;

    private XC_MethodReplacement(Object result) {
        this.result = result;
    }

    public static XC_MethodReplacement returnConstant(Object result) {
        return new XC_MethodReplacement(result);
    }
}
