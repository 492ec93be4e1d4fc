/*
 * Callback that UnfollowDialog calls when the user presses OK to confirm an unfollow.
 */
package com.syvefen.ui.dialog;

public interface UnfollowListener {
    void onUnfollowConfirmed();
}
