/*
 * Binds a list of media posts to feed rows in a RecyclerView, building an image card or a video
 * card per item and loading pictures with Picasso. Items arrive through setItems or addItems;
 * addItems skips entries already present and re-sorts with MediaComparator, and updateMedium swaps
 * in a changed copy by id. Row taps play or pause a video in place, open a detail screen with a
 * shared-element transition, or post events on the BusProvider bus for comments, premium info and
 * user details. Like taps change the item and the row at once, call the API, and undo the change
 * if the request fails. In the free build the comment and share controls are drawn greyed and post
 * a premium-info event.
 */
package com.syvefen.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.google.gson.Gson;
import com.syvefen.App;
import com.syvefen.MainActivity;
import com.syvefen.R;
import com.syvefen.activities.MediumDetailActivity;
import com.syvefen.api.APIService;
import com.syvefen.api.ServiceCallback;
import com.syvefen.model.Comment;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;
import com.syvefen.util.BusProvider;
import com.syvefen.util.CropCircleTransformation;
import com.syvefen.util.DateUtils;
import com.syvefen.util.MediaComparator;
import com.syvefen.util.Utils;
import com.syvefen.view.FeedItemImageViewHolder;
import com.syvefen.view.FeedItemVideoImageViewHolder;
import com.syvefen.view.SquaredVideoView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Every holder is typed as FeedItemImageViewHolder; video rows use the
 * FeedItemVideoImageViewHolder subclass, which onBindViewHolder casts back to when the view type
 * is video.
 */
public class FeedItemAdapter extends RecyclerView.Adapter<FeedItemImageViewHolder> {
    /**
     * Returned by getItemViewType and read by onCreateViewHolder to choose which layout fills the
     * row's stub, so RecyclerView never recycles an image row into a video position or the
     * reverse.
     */
    private static final int VIEW_TYPE_IMAGE = 0;
    private static final int VIEW_TYPE_VIDEO = 1;

    private Activity mContext;

    private Transformation mCropCircleTransformation;

    /**
     * Built once in the constructor, tinted with the disabled color, and shared by every row when
     * the free flag is set.
     */
    private final Drawable mCommentFreeDrawable;
    private final Drawable mShareFreeDrawable;

    /**
     * Highest position that has played the slide-in animation so far. It starts at 0, so position
     * 0 never animates; binding 1, 2 and 3 while scrolling down animates each, while scrolling
     * back to 2 does not.
     */
    private int mLastPosition;
    /**
     * Read from the R.bool.free resource, so it depends on the build's resources, not on runtime
     * state.
     */
    private boolean mIsFree;
    private int mDisabledColor;

    /**
     * Posted on the bus when a comment control is tapped outside the free build; sharedElement
     * carries the row's caption view.
     */
    public static class ShowCommentsEvent {
        public Media media;
        public View sharedElement;

        public ShowCommentsEvent(Media m, View sharedElement) {
            media = m;
            this.sharedElement = sharedElement;
        }
    }

    /**
     * The list that all positions index into; setItems may replace it with the caller's own list.
     */
    private List<Media> mItems = new ArrayList<>();

    public FeedItemAdapter(Activity context) {
        this.mContext = context;
        mCropCircleTransformation = new CropCircleTransformation(mContext);

        mIsFree = context.getResources().getBoolean(R.bool.free);

        // The disabled color serves both for tinting the two drawables below and for the comment
        // text in free rows.
        mDisabledColor = mContext.getResources().getColor(R.color.text_disabled);

        Drawable commentDrawable = mContext.getResources().getDrawable(R.drawable.ic_mode_comment_black_24dp);
        mCommentFreeDrawable = new BitmapDrawable(mContext.getResources(), Utils.tint(commentDrawable, mDisabledColor));

        Drawable shareDrawable = mContext.getResources().getDrawable(R.drawable.ic_share_black_24dp);
        mShareFreeDrawable = new BitmapDrawable(mContext.getResources(), Utils.tint(shareDrawable, mDisabledColor));
    }

    /**
     * Stores the given list itself, not a copy, so a later addItems or updateMedium changes the
     * caller's list as well.
     */
    public void setItems(List<Media> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Duplicates are found through Media.equals via contains, and the whole list is re-sorted
     * after merging, so new items may land anywhere rather than only at the end.
     */
    public void addItems(List<Media> items) {

        // prevent duplicates
        for (Media m : items) {
            if (!mItems.contains(m))
                mItems.add(m);
        }
        // keep the whole list sorted
        Collections.sort(mItems, new MediaComparator());

        notifyDataSetChanged();
    }

    /**
     * Replaces every entry whose id matches and notifies once per match; if no id matches, the
     * list and the view stay unchanged.
     */
    public void updateMedium(Media dirty) {
        for (int i = 0; i < mItems.size(); i++) {
            Media m = mItems.get(i);

            if (m.id.equals(dirty.id)) {
                mItems.set(i, dirty);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Media media = mItems.get(position);
        return media.isVideo() ? VIEW_TYPE_VIDEO : VIEW_TYPE_IMAGE;
    }

    @Override
    public FeedItemImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The shared feed_item layout holds a ViewStub; a stub can be inflated only once, which is
        // why the image or video content is chosen here, per holder, and not at bind time.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                                      .inflate(R.layout.feed_item, viewGroup, false);

        ViewStub vs = (ViewStub) itemView.findViewById(R.id.feed_stub);
        if (viewType == VIEW_TYPE_IMAGE) {
            vs.setLayoutResource(R.layout.view_image);
            vs.inflate();
            return new FeedItemImageViewHolder(itemView);
        } else {
            vs.setLayoutResource(R.layout.view_video);
            vs.inflate();
            return new FeedItemVideoImageViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final FeedItemImageViewHolder viewHolder, int position) {
        // A recycled row may still be running the slide-in from an earlier bind; clearing it first
        // stops that animation from carrying over to the new item.
        viewHolder.cardView.clearAnimation();

        final int viewtype = getItemViewType(position);
        final Media item = mItems.get(position);
        // setComment and the like helpers read this field to know which item the row shows, so it
        // must be set before they run.
        viewHolder.position = position;

        viewHolder.profileName.setText(item.user.username);
        Picasso.with(mContext)
               .load(item.user.profile_picture)
               .fit()
               .placeholder(R.drawable.profile_image_placeholder)
               .transform(mCropCircleTransformation)
               .into(viewHolder.profilePhoto);

        Picasso.with(mContext)
               .load(item.images.standard_resolution.url)
               .fit()
               .into(viewHolder.media);

        if (item.hasLocationWithName()) {
            viewHolder.location.setVisibility(View.VISIBLE);
            viewHolder.location.setText(item.location.name);
        } else {
            viewHolder.location.setVisibility(View.GONE);
        }

        // Video rows set the video URI on every bind and replace the tap action, so a recycled
        // video row never keeps the previous item's video or listeners.
        if (viewtype == VIEW_TYPE_VIDEO) {
            final FeedItemVideoImageViewHolder videoViewHolder = (FeedItemVideoImageViewHolder) viewHolder;

            videoViewHolder.camera_icon.setVisibility(View.VISIBLE);

            Uri uri = Uri.parse(item.videos.standard_resolution.url);
            videoViewHolder.video.setVideoURI(uri);

            // onClick the media view should start/stop the video
            // and set the camera icon to the appropriate state
            viewHolder.media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pause the video if it is playing
                    if (videoViewHolder.video.isPlaying()) {
                        videoViewHolder.video.pause();
                        videoViewHolder.camera_icon.setImageResource(R.drawable.ic_photo_camera_white_24dp);

                        // otherwise start the video
                    } else {
                        viewHolder.media.setImageResource(android.R.color.transparent);
                        videoViewHolder.video.setVisibility(View.VISIBLE);
                        videoViewHolder.camera_icon.setImageResource(R.drawable.ic_pause_white_24dp);
                        videoViewHolder.video.start();
                    }
                }
            });

            // when the video view is detached, the image should be restored
            // to the media view and the camera icon set to the appropriate state
            videoViewHolder.video.setOnDetachFromWindowListener(new SquaredVideoView.OnDetachFromWindowListener() {
                @Override
                public void onDetachFromWindow() {
                    Picasso.with(mContext)
                            .load(item.images.standard_resolution.url)
                            .fit()
                            .into(viewHolder.media);
                    videoViewHolder.camera_icon.setImageResource(R.drawable.ic_photo_camera_white_24dp);
                }
            });

            // when the video completes, the image should be restored to the media
            // view and the camera icon set to the appropriate state.
            videoViewHolder.video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Picasso.with(mContext)
                            .load(item.images.standard_resolution.url)
                            .fit()
                            .into(viewHolder.media);
                    videoViewHolder.camera_icon.setImageResource(R.drawable.ic_photo_camera_white_24dp);
                }
            });

        } else {
            // Image rows open the detail screen instead; the item is passed as a JSON string under
            // the "medium" extra.
            viewHolder.media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MediumDetailActivity.class);

                    intent.putExtra("medium", new Gson().toJson(item));

                    Drawable drawable = viewHolder.media.getDrawable();
                    // Only a BitmapDrawable yields a bitmap to hand to App for the transition; the
                    // instanceof test is also false when the drawable is null.
                    if (drawable != null && (drawable instanceof BitmapDrawable)) {
                        ((App) mContext.getApplicationContext()).setTransitionThumbnail((((BitmapDrawable) drawable).getBitmap()));
                    }

                    // The media view is the shared element, matched on the other screen by the
                    // transition_medium_detail name.
                    ActivityOptionsCompat options = ActivityOptionsCompat
                            .makeSceneTransitionAnimation(mContext,
                                    viewHolder.media,
                                    mContext.getString(R.string.transition_medium_detail));

                    ActivityCompat.startActivity(mContext, intent, options.toBundle());
                }
            });
        }

        if (item.caption != null) {
            viewHolder.caption.setText(item.caption.text);
            viewHolder.caption.setVisibility(View.VISIBLE);
        } else {
            viewHolder.caption.setVisibility(View.GONE);
        }

        viewHolder.comment.setText(String.valueOf(item.comments.count));
        // Runs after the count is set and after the holder's position was stored, because
        // setComment looks the item up by that position.
        setComment(viewHolder);

        viewHolder.like.setText(String.valueOf(item.likes.count));

        long time = item.created_time;
        long now = System.currentTimeMillis();
        // created_time is in seconds while the clock gives milliseconds, so it is multiplied by
        // 1000; for example 1500 seconds becomes 1 500 000 ms.
        viewHolder.time.setText(DateUtils.getRelativeTimeSpanString(mContext, time * 1000, now));

        if (item.user_has_liked) {
            viewHolder.like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_red_24dp, 0, 0, 0);
        } else {
            viewHolder.like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feed_button_like_selector, 0, 0, 0);
        }

        viewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like state and count change on screen before the request is sent. If the
                // request fails, the opposite helper puts the item back, and the row while it
                // still shows the item.
                if (item.user_has_liked) {
                    removeLike(item, viewHolder);
                    APIService.getInstance(mContext).getService().deleteLike(item.id, new ServiceCallback<ServiceResponse>(mContext) {
                        @Override
                        public void failure(RetrofitError error) {
                            addLike(item, viewHolder);
                        }
                    });
                } else {
                    addLike(item, viewHolder);
                    APIService.getInstance(mContext).getService().postLike(item.id, new ServiceCallback<ServiceResponse>(mContext) {
                        @Override
                        public void failure(RetrofitError error) {
                            removeLike(item, viewHolder);
                        }
                    });
                }
            }
        });
        // Free builds show the premium prompt; otherwise the item and its caption view go out in a
        // ShowCommentsEvent.
        viewHolder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsFree) {
                    BusProvider.getInstance().post(new MainActivity.ShowPremiumInfoEvent("Comments"));
                } else {
                    BusProvider.getInstance().post(new ShowCommentsEvent(item, viewHolder.caption));
                }
            }
        });
        // Only the free build gives share a tap action; in other builds the tap does nothing here.
        viewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsFree) {
                    BusProvider.getInstance().post(new MainActivity.ShowPremiumInfoEvent("Share"));
                }
            }
        });

        // One listener object serves both the name and the photo, so either tap posts the same
        // user-detail event.
        View.OnClickListener showUserDetailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new MainActivity.ShowUserDetailEvent(item.user));
            }
        };
        viewHolder.profileName.setOnClickListener(showUserDetailListener);
        viewHolder.profilePhoto.setOnClickListener(showUserDetailListener);

        if (position > mLastPosition) {
            // Slides the card from half its own height below its place up to its place over 600
            // ms.
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            anim.setDuration(600);
            viewHolder.cardView.startAnimation(anim);
            mLastPosition = position;
        }

        // There is no else branch, so rows outside the free build keep the layout's own comment
        // color and icons.
        if (mIsFree) {
            viewHolder.comment.setTextColor(mDisabledColor);
            viewHolder.comment.setCompoundDrawablesWithIntrinsicBounds(mCommentFreeDrawable, null, null, null);
            viewHolder.share.setImageDrawable(mShareFreeDrawable);
        }
    }

    /**
     * Takes the last element of comments.data as the one to show; with three comments it shows
     * index 2, and an empty list hides the whole comment block.
     */
    private void setComment(FeedItemImageViewHolder viewHolder) {
        // shows the latest comment of the item bound to this holder
        int position = viewHolder.position;

        List<Comment> comments = mItems.get(position).comments.data;
        if (comments.size() > 0) {
            viewHolder.mCommentRoot.setVisibility(View.VISIBLE);
            viewHolder.comment_user.setText(comments.get(comments.size() - 1).from.username);
            viewHolder.comment_text.setText(comments.get(comments.size() - 1).text);
            Picasso.with(mContext)
                    .load(comments.get(comments.size() - 1).from.profile_picture)
                    .fit()
                    .transform(mCropCircleTransformation)
                    .into(viewHolder.comment_thumb);
        } else {
            viewHolder.mCommentRoot.setVisibility(View.GONE);
        }
    }

    /**
     * The item is always updated, so the next bind shows the right state; only the row is skipped
     * when it no longer holds the item. If the item sits at index 4 but the holder was rebound to
     * position 7, the check returns early.
     */
    private void removeLike(Media item, FeedItemImageViewHolder viewHolder) {
        item.user_has_liked = false;
        item.likes.count--;
        // A recycled row that shows another item by now is left as it is.
        if (mItems.indexOf(item) != viewHolder.position) {
            return;
        }
        viewHolder.like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feed_button_like_selector, 0, 0, 0);
        viewHolder.like.setText(String.valueOf(item.likes.count));
    }

    /**
     * Mirrors removeLike: the item gains the like and one count first, and the row changes only
     * while it still shows that item at its stored position.
     */
    private void addLike(Media item, FeedItemImageViewHolder viewHolder) {
        item.user_has_liked = true;
        item.likes.count++;

        if (mItems.indexOf(item) != viewHolder.position) {
            return;
        }
        viewHolder.like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_red_24dp, 0, 0, 0);
        viewHolder.like.setText(String.valueOf(item.likes.count));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Throws for a position outside the list, like the other lookups by position.
     */
    public Media getItemAtPosition(int position) {
        return mItems.get(position);
    }

    /**
     * Returns the live list, so changes made by the caller bypass the adapter's notify calls.
     */
    public List<Media> getAll() {
        return mItems;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
