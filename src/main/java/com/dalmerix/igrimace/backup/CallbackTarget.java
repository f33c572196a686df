/*
 * Marker type that CloudCallTask carries to UiDispatchRunnable, which casts it to CallbackHolder.
 */
package com.dalmerix.igrimace.backup;

public interface CallbackTarget {
}
