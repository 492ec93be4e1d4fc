/*
 * Fills a RecyclerView with media cards from a CachedFeed and wires each card's likes, comments,
 * reposts, location and detail screen. Every method that changes the list (replace, append, merge,
 * prepend) edits mediaCache.media in place, saves the whole cache through CacheManager and then
 * notifies the RecyclerView, so the stored list and the shown list match. bindItem reads one Media
 * for each position and sets each view in both directions, because holders are reused across
 * positions. Likes change the model and the button first, then call the API with a callback that
 * holds the same Media and holder. Holders bound as videos are collected so pauseAllVideos can
 * stop them before the detail screen opens.
 */
package com.syvefen.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.google.gson.Gson;
import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.activity.RepostActivity;
import com.syvefen.api.ApiClient;
import com.syvefen.cache.CacheManager;
import com.syvefen.cache.CachedFeed;
import com.syvefen.free.R;
import com.syvefen.model.Comment;
import com.syvefen.model.Media;
import com.syvefen.model.Pagination;
import com.syvefen.transform.CircleTransformation;
import com.syvefen.util.AppUtils;
import com.syvefen.util.CircleOutlineProvider;
import com.syvefen.util.PhotoTagHelper;
import com.syvefen.util.RelativeTimeFormatter;
import com.syvefen.util.TapGestures;
import com.syvefen.util.TextLinkifier;
import com.syvefen.util.ThemeUtils;
import com.syvefen.view.CommentFlipper;
import com.syvefen.view.FeedItemViewHolder;
import com.syvefen.view.VideoFeedItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<FeedItemViewHolder> {

    /**
     * A value of 0 means the card width is not known yet, so bindItem sizes the image through a
     * pre-draw listener. setCompact sets it back to 0.
     */
    int cardWidth;
    /**
     * Passed as the request code on every detail launch from openDetail.
     */
    public static int requestCode = 100;
    Activity activity;

    /**
     * Holds both the media list and the pagination. The default key "feed_cache" is the same
     * string openDetail passes to the detail screen. setMediaCache replaces it.
     */
    private CachedFeed mediaCache;
    /**
     * Each bind of a video item adds its holder here, and pauseAllVideos walks the whole list.
     */
    private List<VideoFeedItemViewHolder> videoHolders = new ArrayList<>();

    private Transformation transform;

    /**
     * Created only on Lollipop and up, and bindItem reads it only behind the same version check.
     */
    private ViewOutlineProvider outlineProvider;
    private int placeholderColor;
    private int profilePlaceholder;
    private boolean compactMode;

    public FeedAdapter(Activity activity) {
        this.activity = activity;
        this.transform = new CircleTransformation(activity);
        this.placeholderColor = ThemeUtils.getThemeAttrResourceId(activity, R.attr.imagePlaceholderColor);
        this.profilePlaceholder = ThemeUtils.getThemeAttrResourceId(activity, R.attr.profileImagePlaceholder);
        this.mediaCache = new CachedFeed("feed_cache");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outlineProvider = new CircleOutlineProvider();
        }
    }

    /**
     * Swaps the backing cache without saving it and without notifying the RecyclerView.
     */
    public void setMediaCache(CachedFeed mediaCache) { this.mediaCache = mediaCache; }

    public Pagination getPagination() {
        return mediaCache.pagination;
    }
    public void setPagination(Pagination pagination) {
        mediaCache.pagination = pagination;
        // Saves the whole cache, so the stored next page stays in step with the stored items.
        CacheManager.getInstance().save(activity, mediaCache);
    }

    public void replaceMedia(List<Media> items) {
        mediaCache.media.clear();
        mediaCache.media.addAll(items);
        CacheManager.getInstance().save(activity, mediaCache);
        // Every position may have changed, so a full refresh is used instead of per-item
        // notifications.
        notifyDataSetChanged();
    }

    public void addNewMedia(List<Media> items) {
        for (Media m : items) {
            // contains uses Media.equals, so an item already listed is skipped. A repeat within
            // items is also skipped once its first copy has been added.
            if (!mediaCache.media.contains(m)) {
                mediaCache.media.add(m);
                // The item was just appended, so indexOf returns size - 1. A separate insertion is
                // reported for each item.
                notifyItemInserted(mediaCache.media.indexOf(m));
            }
        }
        CacheManager.getInstance().save(activity, mediaCache);
    }

    public void updateMedia(List<Media> newItems) { mergeMedia(newItems, null); }

    /**
     * Items already listed are replaced in place by the fresh copy. Items older than the current
     * oldest are appended only when a pagination is given. updateMedia passes null, so it only
     * refreshes items that are already listed.
     */
    public void mergeMedia(List<Media> newItems, Pagination pagination) {
        // Read before the loop, so the cutoff is the oldest item from before this merge. On an
        // empty list it is null and nothing gets collected.
        Media oldestMedia = getOldestMedia();
        List<Media> items = new ArrayList<>();
        for (Media m : newItems) {
            // The fresh copy goes back in at the same index, so positions don't move. For example,
            // a stale copy at index 3 is removed and the new one is inserted at 3.
            if (mediaCache.media.contains(m)) {
                int old = mediaCache.media.indexOf(m);
                mediaCache.media.remove(old);
                mediaCache.media.add(old, m);
            }
            // Example: if the oldest listed item has created_time 1000, an unlisted item at 900 is
            // collected, while one at exactly 1000 is not, because the test is strict.
            // items.contains drops repeats within newItems.
            if (oldestMedia != null && m.created_time < oldestMedia.created_time && !items.contains(m) && !getMedia().contains(m)) {
                items.add(m);
            }
        }
        // Without a pagination the collected older items are dropped. With one, addNewMedia
        // appends and saves them, and then the pagination is stored and saved again below.
        if (pagination != null && items.size() > 0) {
            addNewMedia(items);
            mediaCache.pagination = pagination;
        }

        CacheManager.getInstance().save(activity, mediaCache);
        // Replaced items can sit anywhere in the list, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public Media getOldestMedia() {
        // Starting at Long.MAX_VALUE lets any item win. On ties the first one found is kept, and
        // an empty list returns null.
        long oldestTime = Long.MAX_VALUE;
        Media oldest = null;
        for (Media m : mediaCache.media) {
            if (m.created_time < oldestTime) {
                oldestTime = m.created_time;
                oldest = m;
            }
        }
        return oldest;
    }

    public Media getNewestMedia() {
        // Starting at 0 means an item with created_time 0 or below is never chosen. An empty list
        // returns null.
        long newestTime = 0;
        Media newest = null;
        for (Media m : mediaCache.media) {
            if (m.created_time > newestTime) {
                newestTime = m.created_time;
                newest = m;
            }
        }
        return newest;
    }

    public void prependMedia(List<Media> newItems) {
        // Walking backwards while inserting at index 0 keeps the batch in order. For [A, B, C], C
        // goes in, then B, then A, which gives A, B, C above the old items. Items already listed
        // are skipped without changing that order.
        for (int i = newItems.size() - 1; 0 <= i; --i) {
            Media m = newItems.get(i);
            if (!mediaCache.media.contains(m)) {
                mediaCache.media.add(0, m);
            }
        }
        CacheManager.getInstance().save(activity, mediaCache);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks a video and 0 an image. createItemHolder and bindItem branch on these two
        // values.
        return mediaCache.media.get(position).isVideo() ? 1 : 0;
    }

    @Override
    public FeedItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FeedItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onViewAttachedToWindow(FeedItemViewHolder holder) {
        attachHolder(holder);
    }

    @Override
    public void onViewDetachedFromWindow(FeedItemViewHolder holder) {
        releaseHolder(holder);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public FeedItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_feed, parent, false);
        ViewStub stub = (ViewStub) view.findViewById(R.id.feed_stub);
        FeedItemViewHolder holder;
        // The stub is filled with the image or the video layout before the holder is built, so the
        // holder's constructor can find the views inside. Any type other than 0 gets the video
        // holder.
        if (viewType == 0) {
            stub.setLayoutResource(R.layout.view_image);
            stub.inflate();
            holder = new FeedItemViewHolder(view);
        } else {
            stub.setLayoutResource(R.layout.view_video);
            stub.inflate();
            holder = new VideoFeedItemViewHolder(view);
        }

        return holder;
    }

    public void releaseHolder(FeedItemViewHolder holder) {
        // Both releaseHolder and attachHolder call pause(true) on video holders, so neither one
        // starts playback.
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof VideoFeedItemViewHolder) {
            ((VideoFeedItemViewHolder) holder).videoView.pause(true);
        }
    }

    public void attachHolder(FeedItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof VideoFeedItemViewHolder) {
            ((VideoFeedItemViewHolder) holder).videoView.pause(true);
        }
    }

    public void bindItem(final FeedItemViewHolder holder, int position) {
        final Media medium = mediaCache.media.get(position);
        // When the width is already known, the image height is set at once from cardWidth and the
        // medium's aspect ratio.
        if (cardWidth == 0) {
            holder.cardView.getViewTreeObserver().addOnPreDrawListener(new ImageSizeListener(this, holder, medium));
        } else {
            AppUtils.setAspectRatioHeight(getImageView(holder), cardWidth, medium);
        }

        if (holder instanceof VideoFeedItemViewHolder) {
            ((VideoFeedItemViewHolder) holder).videoView.setMedia(medium);
        }
        // This is the same value that chose the holder type, so 1 here means the holder is a
        // VideoFeedItemViewHolder.
        final int viewType = getItemViewType(position);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.cardView.getLayoutParams();
        // Compact mode uses no side margins, an 8dp top and bottom margin, square corners and a
        // 16dp gap after the avatar. Otherwise the margins come from dimens, with rounded corners
        // and an 8dp gap.
        if (compactMode) {
            int horizontalMargin = 0;
            int verticalMargin = AppUtils.dpToPx(8);
            // Below Lollipop each side margin becomes -2dp instead of 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                horizontalMargin -= AppUtils.dpToPx(2);
            }
            params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            holder.cardView.setRadius(0);
            ((ViewGroup.MarginLayoutParams) holder.feedProfileImage.getLayoutParams()).rightMargin = AppUtils.dpToPx(16);
        } else {
            int margin = activity.getResources().getDimensionPixelSize(R.dimen.feed_item_margin);
            params.setMargins(margin, margin, margin, margin);
            holder.cardView.setRadius(activity.getResources().getDimension(R.dimen.card_view_radius));
            ((ViewGroup.MarginLayoutParams) holder.feedProfileImage.getLayoutParams()).rightMargin = AppUtils.dpToPx(8);
        }
        // The params object was changed in place, and setting it again applies the new margins.
        holder.cardView.setLayoutParams(params);
        // The card, the comment area and the comment button share this one listener.
        View.OnClickListener listener = new ImageClickListener(this, holder, medium);
        holder.cardView.setOnClickListener(listener);

        // A layout may not have this view, so it is null-checked. Both visibility states are set
        // because the holder may come from another item.
        if (holder.usersInPhoto != null) {
            if (medium.users_in_photo != null && medium.users_in_photo.length > 0) {
                holder.usersInPhoto.setVisibility(View.VISIBLE);
                PhotoTagHelper.showUsersInPhoto(medium.users_in_photo, holder.usersInPhoto);
            } else {
                holder.usersInPhoto.setVisibility(View.GONE);
            }
        }

        holder.position = position;
        holder.userName.setText(medium.user.username);

        Glide.with(activity)
            .load(medium.user.profile_picture)
            .placeholder(profilePlaceholder)
            .bitmapTransform(transform)
            .into(holder.feedProfileImage);

        Glide.with(activity)
            .load(medium.images.standard_resolution.url)
            .placeholder(placeholderColor)
            .into(holder.imageView);

        // The location row and its click listener are used only when the location has a name.
        // Otherwise the row is hidden and the bottom divider is shown instead.
        if (medium.hasLocationWithName()) {
            ((View) holder.location.getParent()).setVisibility(View.VISIBLE);
            holder.location.setText(medium.location.name);

            holder.imageDividerBottom.setVisibility(View.GONE);
            holder.location.setOnClickListener(new LocationClickListener(this, medium));
        } else {
            ((View) holder.location.getParent()).setVisibility(View.GONE);
            holder.imageDividerBottom.setVisibility(View.VISIBLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.feedProfileImage.setOutlineProvider(outlineProvider);
            // The medium id gives each image a distinct transition name, and openDetail passes the
            // same id to the detail screen.
            holder.imageView.setTransitionName(medium.id);
        }

        holder.cardView.setTag(medium.id);
        // setTag with a key needs a resource id, so a string resource id serves as the key for the
        // image view's id.
        holder.cardView.setTag(R.string.image_view_id, holder.imageView.getId());
        ViewGroup imageContainer = (ViewGroup) holder.imageView.getParent();
        imageContainer.setClickable(true);

        // A single tap opens the detail screen for image items and toggles playback for videos.
        TapGestures.attachTapHandlers(imageContainer, holder.doubleTapIndicator, new MediaTapListener(this, medium, holder, viewType));

        // A caption with null or empty text hides the caption view.
        if (medium.caption != null && !TextUtils.isEmpty(medium.caption.text)) {
            holder.captionText.setText(medium.caption.text);
            TextLinkifier.linkifyAll(holder.captionText);
            holder.captionText.setVisibility(View.VISIBLE);
            holder.captionText.setOnTouchListener(new CaptionTouchListener(this));
            // The caption's own movement method is cleared after linkifying, and its touches go to
            // CaptionTouchListener, which clicks the spans.
            holder.captionText.setMovementMethod(null);
        } else {
            holder.captionText.setVisibility(View.GONE);
        }

        holder.commentButton.setText(AppUtils.formatNumber(medium.comments.count));

        holder.flipperStub.setOnClickListener(listener);
        bindComments(holder, medium);

        holder.likeButton.setText(AppUtils.formatNumber(medium.likes.count));

        long now = System.currentTimeMillis();
        // created_time is in seconds and the formatter takes milliseconds: 1,500,000,000 becomes
        // 1,500,000,000,000. The 1000L forces the product to be a long.
        holder.timeText.setText(RelativeTimeFormatter.formatRelativeTime(activity, medium.created_time * 1000L, now));

        // The icon is set in both branches because a reused holder may still show the other state.
        if (medium.user_has_liked) {
            holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_red_24dp, 0, 0, 0);
        } else {
            holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_grey600_24dp, 0, 0, 0);
        }

        holder.likeButton.setOnClickListener(new ZoomClickListener(this, holder, medium));

        holder.commentButton.setOnClickListener(listener);
        holder.repostButton.setOnClickListener(new RepostClickListener(this, medium));

        holder.moreMenu.setOnMenuItemClickListener(new MediaMenuItemClickListener(this, medium));
        holder.userContainer.setOnClickListener(new AvatarClickListener(this, medium, holder));

        // Only holders bound as videos are recorded for pauseAllVideos.
        if (viewType == 1) {
            videoHolders.add((VideoFeedItemViewHolder) holder);
        }
    }

    /**
     * Unliking updates the model and the button before deleteLike is called. Liking goes through
     * likePost.
     */
    void toggleLike(final Media medium, final FeedItemViewHolder holder) {
        if (medium.user_has_liked) {
            setUnliked(medium, holder);
            ApiClient.getInstance(activity).getService().deleteLike(medium.id, new UnlikeCallback(this, activity, medium, holder));
        } else {
            likePost(medium, holder);
        }
    }

    void likePost(final Media medium, final FeedItemViewHolder holder) {
        // The guard keeps a second like on an already liked item from adding to the count or
        // posting again.
        if (!medium.user_has_liked) {
            setLiked(medium, holder);
            ApiClient.getInstance(activity).getService().postLike(medium.id, "", new LikeCallback(this, activity, medium, holder));
        }
    }

    /**
     * Example: a count of 10 becomes 9, and the button shows the formatted 9 with the grey icon.
     */
    final void setUnliked(final Media medium, final FeedItemViewHolder holder) {
        medium.user_has_liked = false;
        medium.likes.count--;
        holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_grey600_24dp, 0, 0, 0);
        holder.likeButton.setText(AppUtils.formatNumber(medium.likes.count));
    }

    /**
     * Mirrors setUnliked: the flag goes true, the count goes up by one, and the red icon is shown.
     */
    final void setLiked(final Media medium, final FeedItemViewHolder holder) {
        medium.user_has_liked = true;
        medium.likes.count++;

        holder.likeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_favorite_red_24dp, 0, 0, 0);
        holder.likeButton.setText(AppUtils.formatNumber(medium.likes.count));
    }

    void openDetail(FeedItemViewHolder holder, Media medium) {
        // Videos are paused before the detail screen opens.
        pauseAllVideos();
        // indexOfMedia returns -1 when the medium is not in the list.
        MediumDetailActivity.launchWithTransition(activity, "feed_cache", medium.id, indexOfMedia(medium), holder.imageView, medium.images.standard_resolution.url, requestCode);
    }

    private int indexOfMedia(Media medium) { return mediaCache.media.indexOf(medium); }

    void openRepost(Media medium) {
        Intent intent = new Intent(activity, RepostActivity.class);
        // The whole medium is sent to RepostActivity as JSON under the key "medium".
        intent.putExtra("medium", new Gson().toJson(medium));
        activity.startActivity(intent);
    }

    private void bindComments(FeedItemViewHolder holder, Media medium) {
        // Clears any flipper left over from the item this holder showed before.
        holder.flipperStub.removeAllViews();
        List<Comment> comments = medium.comments.data;

        if (comments.size() > 0) {
            // add view to flipper
            CommentFlipper flipper = new CommentFlipper(activity);
            flipper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            holder.flipperStub.addView(flipper);
            holder.flipperStub.setVisibility(View.VISIBLE);

            CommentAdapter adapter = new CommentAdapter(activity);
            // Only the last three comments are shown. With 5 comments this is subList(2, 5), the
            // 3rd to 5th. With 2 it is subList(0, 2), both of them.
            adapter.setComments(comments.subList(Math.max(0, comments.size() - 3), comments.size()));
            flipper.setAdapter(adapter);

            // Fade-in and fade-out of 500 ms each. No target object is set here.
            ObjectAnimator in = ObjectAnimator.ofFloat(null, "alpha", 0f, 1f);
            ObjectAnimator out = ObjectAnimator.ofFloat(null, "alpha", 1f, 0f);
            in.setDuration(500);
            out.setDuration(500);

            flipper.setInAnimation(in);
            flipper.setOutAnimation(out);

            // Flips to the next comment every 5 seconds and starts on its own.
            flipper.setFlipInterval(5000);
            flipper.setAutoStart(true);

            flipper.setVisibility(View.VISIBLE);
        } else {
            // A medium with no comments hides the whole comment area.
            holder.flipperStub.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mediaCache.media.size();
    }

    public List<Media> getMedia() {
        return mediaCache.media;
    }

    public void pauseAllVideos() {
        for (VideoFeedItemViewHolder holder : videoHolders) {
            holder.videoView.pause(true);
        }
    }

    ImageView getImageView(FeedItemViewHolder holder) {
        // For a video holder the sized image is the one inside the video view, not
        // holder.imageView.
        return holder instanceof VideoFeedItemViewHolder
                ? ((VideoFeedItemViewHolder) holder).videoView.getImage()
                : holder.imageView;
    }

    /**
     * Changing mode resets cardWidth to 0, so the next bind measures the height again.
     */
    public void setCompact(boolean compact) {
        // cardWidth is reset only when the mode actually changes, so calling this again with the
        // same value keeps the measured width.
        if (this.compactMode != compact) {
            this.cardWidth = 0;
        }
        this.compactMode = compact;
    }
}
