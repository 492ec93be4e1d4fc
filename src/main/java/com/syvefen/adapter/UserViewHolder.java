/*
 * Finds every view of a user row once, when the holder is created, so UserAdapter can bind and
 * toggle them without repeated lookups. The adapter shows or hides followButtons as a whole and
 * sets the three follow-state buttons one by one. Its own onClick does nothing; clicks come from
 * the listeners the adapter sets on root, clickableArea and the buttons.
 */
package com.syvefen.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvefen.free.R;

class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * The whole row view; UserNoFollowAdapter puts its tap listener here.
     */
    View root;
    TextView nameView;
    TextView fullNameView;
    ImageView avatarView;
    Button followButton;
    Button followingButton;
    Button requestedButton;
    /**
     * The target of the open-profile tap listener set on every bind.
     */
    ViewGroup clickableArea;
    FrameLayout followButtons;
    TextView distanceView;

    public UserViewHolder(View root) {
        super(root);

        this.root = root;

        this.nameView = (TextView) root.findViewById(R.id.user_item_user_name);
        this.fullNameView = (TextView) root.findViewById(R.id.user_item_full_name);
        this.avatarView = (ImageView) root.findViewById(R.id.user_item_profile_image);
        this.followButton = (Button) root.findViewById(R.id.user_item_follow_btn);
        this.followingButton = (Button) root.findViewById(R.id.user_item_following_btn);
        this.requestedButton = (Button) root.findViewById(R.id.user_item_requested_btn);
        this.clickableArea = (ViewGroup) root.findViewById(R.id.user_item_clickable);
        this.followButtons = (FrameLayout) root.findViewById(R.id.user_item_follow_buttons);
        this.distanceView = (TextView) root.findViewById(R.id.user_item_distance);
    }

    @Override
    public void onClick(View v) {
    }

}
