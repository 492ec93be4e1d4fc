/*
 * Click handler for a feed card's more button; it shows the PopupMenu built by its
 * FeedItemViewHolder.
 */
package com.syvefen.view;

import android.view.View;

class MoreMenuClickListener implements View.OnClickListener {

    final FeedItemViewHolder holder;

    MoreMenuClickListener(FeedItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.moreMenu.show();
    }

}
