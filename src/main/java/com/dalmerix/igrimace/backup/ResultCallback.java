/*
 * Called by UiDispatchRunnable on the UI thread, with success true when the cloud call returned a
 * map.
 */
package com.dalmerix.igrimace.backup;

public interface ResultCallback {
    void onResult(boolean success, String message);
}
