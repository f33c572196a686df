/*
 * Forwards an error message and its throwable to Android's error log.
 */
package com.amap.location.support.log;

import android.util.Log;

public class ALLog {
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
