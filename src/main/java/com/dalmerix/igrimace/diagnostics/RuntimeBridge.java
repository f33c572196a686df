package com.dalmerix.igrimace.diagnostics;

public final class RuntimeBridge {
    // Returns 0 unless replaced by RuntimeHook in an Xposed environment.
    public static int frameworkVersion() {
        // Under Xposed the hook replaces this whole body, so nothing here runs.
        return 0;
    }
}
