package com.syvefen.fragment;

import android.content.Context;

/**
 * Pairs a WebViewFragment owner, fixed once set, with a context.
 */
public class OwnerContext {
    final WebViewFragment owner;
    Context context;

    OwnerContext(WebViewFragment owner, Context context) {
        this.owner = owner;
        this.context = context;
    }
}
