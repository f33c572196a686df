package com.dalmerix.igrimace.backup;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lets one script API task run at a time. The flag is static so settings calls can refuse changes
 * while any task runs.
 */
public final class ScriptApiTasks {
    private static final AtomicBoolean busy = new AtomicBoolean();
    private volatile boolean closed;

    public ScriptApiTasks(Context context) {
    }

    public static boolean isBusy() {
        return busy.get();
    }

    /**
     * Runs the task on the calling thread and returns its result, or null without running it
     * while another task runs.
     */
    <T> T run(Callable<T> task) throws Exception {
        if (closed)
            throw new IllegalStateException("Script API closed");
        if (!busy.compareAndSet(false, true))
            return null;
        try {
            return task.call();
        } finally {
            busy.set(false);
        }
    }

    public void close() {
        closed = true;
    }
}
