/*
 * Caches the views of one feed card so a RecyclerView adapter can bind data without repeated
 * lookups. The constructor finds each child by id in the inflated item layout and wires the
 * overflow button to a popup menu built from a menu resource. The remaining public fields are left
 * for the adapter to set and read. Any id missing from the layout leaves its field null, and a
 * child of another type makes the cast throw ClassCastException.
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

import com.syvefen.R;

public class FeedItemImageViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Not assigned here; it holds whatever the adapter stores when binding.
	 */
	public int position;
	public PopupMenu popupMenu;

    public CardView cardView;
    public View userContainer;
	public TextView profileName;
	public ImageView profileImage;
	public TextView location;

    public ImageView media;
    public View doubleTapToLikeIndicator;
    public View imageDividerBottom;
	public RelativeLayout commentViewFlipperContainer;
    public ViewGroup usersInPhoto;
	public TextView comment_user;
	public TextView comment_text;
	public ImageView comment_thumb;
	public View commentRoot;
    public TextView time;
    public TextView caption;
	public Button like;
	public Button comment;
	public ImageButton repost;
	public ImageButton more;

    public FeedItemImageViewHolder(View v) {
        super(v);

        cardView = (CardView) v.findViewById(R.id.card_view);
        userContainer = v.findViewById(R.id.user_container);
        profileName = (TextView) v.findViewById(R.id.feed_item_user_name);
        profileImage = (ImageView)v.findViewById(R.id.feed_item_profile_image);
        location = (TextView) v.findViewById(R.id.feed_item_location);

        media = (ImageView) v.findViewById(R.id.image_view);
        imageDividerBottom = v.findViewById(R.id.image_divider_bottom);
		like = (Button) v.findViewById(R.id.feed_item_like);
		comment = (Button) v.findViewById(R.id.feed_item_comment);
		repost = (ImageButton) v.findViewById(R.id.feed_item_repost);
		more = (ImageButton) v.findViewById(R.id.feed_item_more);
		// The menu is created and inflated once per holder and reused across rebinds; this class
		// only shows it, and nothing here handles item selection.
		popupMenu = new PopupMenu(more.getContext(), more);
		popupMenu.inflate(R.menu.feed_item);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupMenu.show();
			}
		});
        time = (TextView) v.findViewById(R.id.feed_item_time);
		caption = (TextView) v.findViewById(R.id.feed_item_caption);

		commentViewFlipperContainer = (RelativeLayout)v.findViewById(R.id.feed_view_flipper_stub);
        comment_user = (TextView) v.findViewById(R.id.username);
        comment_text = (TextView) v.findViewById(R.id.text);
		comment_thumb = (ImageView) v.findViewById(R.id.profile_image);
		commentRoot = v.findViewById(R.id.comment_item_root);

        doubleTapToLikeIndicator = v.findViewById(R.id.double_tap_to_like_indicator);
        usersInPhoto = (ViewGroup) v.findViewById(R.id.users_in_photo);

    }

}
