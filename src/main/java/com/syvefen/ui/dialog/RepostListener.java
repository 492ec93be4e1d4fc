/*
 * Callback that RepostDialog calls once the user has pressed OK on the repost confirmation.
 */
package com.syvefen.ui.dialog;

public interface RepostListener {
    void onRepostConfirmed();
}
