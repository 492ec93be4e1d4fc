package com.syvefen.view;

/**
 * Receives the new horizontal (left) and vertical (top) scroll positions.
 */
public interface OnScrollChangedListener {
    void onScrollChanged(int left, int top);
}
