/*
 * Holds the views of one feed card so an adapter can bind a post without repeated lookups. The
 * constructor finds every view once, and ids missing from the inflated layout leave their field
 * null. moreButton must exist, because a PopupMenu with the feed_item menu is built on it and
 * MoreMenuClickListener is attached to show it. The second field group holds comment-row views,
 * and position is left for outside code to set.
 */
package com.syvefen.view;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvefen.free.R;

public class FeedItemViewHolder extends RecyclerView.ViewHolder {

    public CardView cardView;
    public View userContainer;
    public TextView userName;
    public ImageView feedProfileImage;
    public TextView location;
    public ImageView imageView;
    public View imageDividerBottom;
    public Button likeButton;
    public Button commentButton;
    public ImageButton repostButton;
    public ImageButton moreButton;
    /**
     * Created once per holder, so every click on the more button shows this same menu instance.
     */
    public PopupMenu moreMenu;
    public TextView timeText;
    public TextView captionText;
    public RelativeLayout flipperStub;

    public TextView usernameText;
    public TextView bodyText;
    public ImageView profileImage;
    public View commentItemRoot;
    public View doubleTapIndicator;
    public ViewGroup usersInPhoto;
    /**
     * Not assigned in this class; it stays 0 until set from outside.
     */
    public int position;

    public FeedItemViewHolder(View itemView) {
        super(itemView);
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        userContainer = itemView.findViewById(R.id.user_container);
        userName = (TextView) itemView.findViewById(R.id.feed_item_user_name);
        feedProfileImage = (ImageView) itemView.findViewById(R.id.feed_item_profile_image);
        location = (TextView) itemView.findViewById(R.id.feed_item_location);
        imageView = (ImageView) itemView.findViewById(R.id.image_view);
        imageDividerBottom = itemView.findViewById(R.id.image_divider_bottom);
        likeButton = (Button) itemView.findViewById(R.id.feed_item_like);
        commentButton = (Button) itemView.findViewById(R.id.feed_item_comment);
        repostButton = (ImageButton) itemView.findViewById(R.id.feed_item_repost);
        moreButton = (ImageButton) itemView.findViewById(R.id.feed_item_more);
        // Anchoring to moreButton makes the menu pop up beside that button.
        moreMenu = new PopupMenu(moreButton.getContext(), moreButton);
        moreMenu.inflate(R.menu.feed_item);
        moreButton.setOnClickListener(new MoreMenuClickListener(this));
        timeText = (TextView) itemView.findViewById(R.id.feed_item_time);
        captionText = (TextView) itemView.findViewById(R.id.feed_item_caption);
        flipperStub = (RelativeLayout) itemView.findViewById(R.id.feed_view_flipper_stub);

        usernameText = (TextView) itemView.findViewById(R.id.username);
        bodyText = (TextView) itemView.findViewById(R.id.text);
        profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
        commentItemRoot = itemView.findViewById(R.id.comment_item_root);

        doubleTapIndicator = itemView.findViewById(R.id.double_tap_to_like_indicator);
        usersInPhoto = (ViewGroup) itemView.findViewById(R.id.users_in_photo);
    }
}
