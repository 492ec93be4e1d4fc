/*
 * Opens the profile of the user who posted a feed item when its avatar is clicked. The row's
 * profile image view is passed along as the view the profile screen transitions from.
 */
package com.syvefen.adapter;

import android.view.View;

import com.syvefen.activity.ProfileActivity;
import com.syvefen.model.Media;
import com.syvefen.view.FeedItemViewHolder;

class AvatarClickListener implements View.OnClickListener {
    final Media media;
    final FeedItemViewHolder holder;
    final FeedAdapter adapter;

    AvatarClickListener(FeedAdapter adapter, Media media, FeedItemViewHolder holder) {
        this.adapter = adapter;
        this.media = media;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ProfileActivity
                .startWithTransition(adapter.activity, media.user, holder.feedProfileImage);
    }
}
