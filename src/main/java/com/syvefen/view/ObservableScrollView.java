/*
 * Passes each scroll change of this ScrollView to one settable listener, with only the new left
 * and top offsets, after the superclass has handled it.
 */
package com.syvefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll position change to its listener.
 */
public class ObservableScrollView extends ScrollView {

    private OnScrollChangedListener listener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener it scrolls like a plain ScrollView.
        if (listener != null) {
            listener.onScrollChanged(l, t);
        }
    }
}
