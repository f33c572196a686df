package com.dalmerix.igrimace.backup;

/**
 * Pairs a callback with its kind: {@link #EMAIL} holds a ResultCallback, any other kind a CaptchaPanel.
 */
public final class CallbackHolder implements CallbackTarget {
    /**
     * Kind for ResultCallback targets. UiDispatchRunnable casts the target according to this
     * value.
     */
    public static final int EMAIL = 0;

    public final int kind;
    public final Object target;

    public CallbackHolder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

}
