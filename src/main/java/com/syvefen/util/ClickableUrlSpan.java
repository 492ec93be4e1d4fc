package com.syvefen.util;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * A link span that opens its URL in the app that handles ACTION_VIEW for it.
 */
public class ClickableUrlSpan extends NoUnderlineClickableSpan {

    private final String url;

    public ClickableUrlSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        widget.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
