/*
 * Runs one piece of work on a new background thread and reports how it ended on the main thread. A
 * caller makes an instance with get(), stores the work with when(), then calls done(). Every
 * Throwable the work throws is caught and passed to the callback, which gets null when the work
 * returns normally.
 */
package com.dalmerix.igrimace.utils;

import android.os.Handler;
import android.os.Looper;

/** Runs work off the UI thread, then calls back on the UI thread with its error, null when none. */
public final class AsyncUtils {
    public interface Work {
        void run() throws Exception;
    }

    public interface Callback {
        void done(Throwable error);
    }

    private Work work;

    public static AsyncUtils get() {
        return new AsyncUtils();
    }

    public AsyncUtils when(Work work) {
        this.work = work;
        return this;
    }

    public void done(final Callback callback) {
        // Bound to the main looper rather than the caller's thread, so the callback runs on the UI
        // thread even when done() is called from a worker.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override public void run() {
                Throwable failure = null;
                try {
                    work.run();
                } catch (Throwable error) {
                    failure = error;
                }
                final Throwable error = failure;
                main.post(new Runnable() {
                    @Override public void run() {
                        callback.done(error);
                    }
                });
            }
        }, "igrimace-async").start();
    }
}
