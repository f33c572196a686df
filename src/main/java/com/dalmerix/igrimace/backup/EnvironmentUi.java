package com.dalmerix.igrimace.backup;

public final class EnvironmentUi {
    private EnvironmentUi() {
    }

    /** True while a runtime check, an update, a logout or a script API task is running. */
    public static boolean isBusy() {
        return RuntimeHealthUi.isBusy() || VersionUpdateUi.isBusy() || AccountSession.isBusy()
                || ScriptApiTasks.isBusy();
    }
}
