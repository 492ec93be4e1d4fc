/*
 * Click handler for a grid cell. It saves the adapter's cache first, then opens the detail screen
 * with that cache's key, the medium id, the position captured at bind time, the thumbnail view for
 * the shared transition and the low-resolution URL.
 */
package com.syvefen.adapter;

import android.view.View;

import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.cache.CacheManager;
import com.syvefen.model.Media;

class GridItemClickListener implements View.OnClickListener {

    final UserGridAdapter owner;
    final Media media;
    final int position;
    final GridViewHolder holder;
    final String url;

    public GridItemClickListener(final UserGridAdapter owner, final Media media, final int position, final GridViewHolder holder, final String url) {
        this.owner = owner;
        this.media = media;
        this.position = position;
        this.holder = holder;
        this.url = url;
    }

    public void onClick(View v) {
        // The save happens before the launch, so the stored cache already holds the list the
        // detail screen is given the key to.
        CacheManager.getInstance().save(owner.activity, owner.cache);
        MediumDetailActivity.launchWithTransition(owner.activity, owner.cache.key, media.id, position, holder.thumbnail, url, UserGridAdapter.requestCode);
    }
}
