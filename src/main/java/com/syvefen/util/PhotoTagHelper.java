/*
 * Overlays a photo's tagged users on a view group. After layout, one pre-draw pass adds three
 * kinds of view: a hidden full-size background view, one hidden username label per tag placed by
 * the tag's fractional position, and a button that fades the labels in. Tapping a label opens that
 * user's profile. Tapping the background fades the labels out and brings the button back. The
 * label list is stored as a view tag on the group, so only the latest call's listener builds
 * views.
 */
package com.syvefen.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvefen.free.R;
import com.syvefen.activity.ProfileActivity;
import com.syvefen.model.User;
import com.syvefen.model.UserInPhoto;

import java.util.ArrayList;
import java.util.List;

public class PhotoTagHelper {

	/**
	 *	@param usersInPhoto users to add.
	 *	@param viewGroup target view group.
	 */
	public static void showUsersInPhoto(final @NonNull UserInPhoto[] usersInPhoto, final @NonNull ViewGroup viewGroup) {

		final Context context = viewGroup.getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View.OnClickListener userInPhotoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if ( tag != null && tag instanceof User ) {
					ProfileActivity.start(context, (User)tag);
				}
			}
		};

		// The show and hide listeners share this list, and its identity marks the call as the
		// group's latest.
		final List<View> tags = new ArrayList<>();

		viewGroup.setVisibility(View.VISIBLE);
		viewGroup.removeAllViews();
		// Marks this call as the group's latest, so a listener left from an earlier call adds nothing.
		viewGroup.setTag(R.id.users_in_photo_call, tags);

		// Placement needs the group's measured width and height, so the views are built just
		// before the next draw rather than now.
		viewGroup.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {

				// The listener removes itself so it runs once; a stale call returns true and lets
				// the frame draw unchanged.
				viewGroup.getViewTreeObserver().removeOnPreDrawListener(this);
				if (viewGroup.getTag(R.id.users_in_photo_call) != tags) {
					return true;
				}

				// This view is added first so it lies beneath the labels and button; while
				// visible, it takes taps outside them.
				final View backgroundTouchTarget = new View(context);
				backgroundTouchTarget.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				backgroundTouchTarget.setVisibility(View.GONE);
				viewGroup.addView(backgroundTouchTarget);

				for ( UserInPhoto userInPhoto : usersInPhoto ) {

					TextView button = (TextView)inflater.inflate(R.layout.view_user_in_photo, viewGroup, false);
					button.setText(userInPhoto.user.username);

					final int width = viewGroup.getWidth();
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)button.getLayoutParams();
					// A tag past three quarters of the width is anchored to the right edge so its
					// label extends leftward; x 0.8 on a 1000px group gives rightMargin 200.
					if ( userInPhoto.position.x > 0.75 ) {
						params.gravity = Gravity.END;
						params.rightMargin = width - (int)((double)width * userInPhoto.position.x);
						button.setBackgroundResource(R.drawable.user_in_photo_right);
					}else {
						params.leftMargin = (int)((double)width * userInPhoto.position.x);
						button.setBackgroundResource(R.drawable.user_in_photo_left);
					}
					// The clamp writes into the UserInPhoto itself, so the changed y stays on the
					// model after this layout.
					if ( userInPhoto.position.y > 0.87 ) {
						// Clamp the vertical position of the tag.
						userInPhoto.position.y = 0.87;
					}
					// For example, y 0.5 on an 800px-high group gives topMargin 400.
					params.topMargin = (int)((double)viewGroup.getHeight() * userInPhoto.position.y);
					button.setLayoutParams(params);

					button.setOnClickListener(userInPhotoClickListener);
					// The click listener reads this tag and opens a profile only when it is a
					// User.
					button.setTag(userInPhoto.user);  // for later use
					button.setVisibility(View.GONE);
					viewGroup.addView(button);

					tags.add(button);

				}

				final View usersInPhotoButton = inflater.inflate(R.layout.view_users_in_photo_button, viewGroup, false);
				usersInPhotoButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						show(tags, usersInPhotoButton, backgroundTouchTarget);
					}
				});
				viewGroup.addView(usersInPhotoButton);

				backgroundTouchTarget.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hide(tags, usersInPhotoButton, backgroundTouchTarget);
					}
				});

				// Returning false cancels this frame's draw, so the next frame includes the views
				// just added.
				return false;
			}
		});

	}

	/**
	 * Each label becomes visible as its fade-in starts; the background view becomes visible only
	 * after the button has finished fading out.
	 */
	private static void show(final List<View> tags, final View button, final View backgroundTouchTarget) {
		for ( final View tag : tags ) {
			tag.setAlpha(0f);
			tag.animate().alpha(1).withStartAction(new Runnable() {
				@Override
				public void run() {
					tag.setVisibility(View.VISIBLE);
				}
			});
		}
		button.animate().alpha(0).withEndAction(new Runnable() {
			@Override
			public void run() {
				button.setVisibility(View.GONE);
				backgroundTouchTarget.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Reverses show: each label is hidden after its fade-out, while the button reappears and the
	 * background view is hidden as the button's fade-in starts.
	 */
	private static void hide(final List<View> tags, final View button, final View backgroundTouchTarget) {
		for ( final View tag : tags ) {
			tag.animate().alpha(0).withEndAction(new Runnable() {
				@Override
				public void run() {
					tag.setVisibility(View.GONE);
				}
			});
		}
		button.animate().alpha(1).withStartAction(new Runnable() {
			@Override
			public void run() {
				button.setVisibility(View.VISIBLE);
				backgroundTouchTarget.setVisibility(View.GONE);
			}
		});
	}

}
