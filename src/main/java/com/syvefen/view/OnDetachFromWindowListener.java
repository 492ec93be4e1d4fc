/*
 * Callback for a view leaving its window; DetachListener implements it to release video playback.
 */
package com.syvefen.view;

public interface OnDetachFromWindowListener {

    void onDetach();

}
