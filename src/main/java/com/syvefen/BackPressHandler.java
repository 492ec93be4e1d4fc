package com.syvefen;

/**
 * Implemented by screens that want the back key. MainActivity asks it only after its drawer and
 * "frag" checks.
 */
public interface BackPressHandler {
    /**
     * Called when back key is pressed. If this method returns false, event will be further propagated
     * to {@link android.app.Activity#onBackPressed()}.
     *
     * @return true if event was consumed, false if the event should be propagated further to
     * {@link android.app.Activity#onBackPressed()}
     */
    public boolean consumeBackPress();
}
