/*
 * Single-method callback passing two int values, named w and h.
 */
package com.syvefen.view;

public interface OnSizeChangedListener {
    void onSizeChanged(int w, int h);
}
