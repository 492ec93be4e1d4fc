package com.syvefen.view;

/**
 * Receives a horizontal amount dx and a vertical amount dy of scrolling.
 */
public interface OnScrollChangedListener {
    void onScrollChanged(int dx, int dy);
}
