package com.syvefen.view;

import android.content.Context;
import android.widget.AdapterViewFlipper;

/**
 * Cycles through the comment rows of a feed card.
 */
public class CommentFlipper extends AdapterViewFlipper {

    public CommentFlipper(Context context) {
        super(context);
    }
}
