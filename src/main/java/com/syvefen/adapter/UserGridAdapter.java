/*
 * Shows a user's media as a grid of thumbnails backed by a CachedFeed stored under
 * "user_grid_cache". Added items are de-duplicated, saved and reported one insertion at a time.
 * Each bind hides the video indicator and loads the thumbnail into a GridImageTarget, which shows
 * the indicator again for videos. A click saves the cache and opens the detail screen.
 */
package com.syvefen.adapter;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.syvefen.cache.CacheManager;
import com.syvefen.cache.CachedFeed;
import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.model.Pagination;
import com.syvefen.util.ThemeUtils;

import java.util.List;

public class UserGridAdapter extends RecyclerView.Adapter<GridViewHolder> {

    /**
     * Public and read directly by GridItemClickListener for both saving and the key passed to the
     * detail screen.
     */
    public CachedFeed cache = new CachedFeed("user_grid_cache");
    /**
     * Passed as the request code when GridItemClickListener opens the detail screen.
     */
    public static int requestCode = 100;

    Activity activity;
    private final int placeholderColor;

    public UserGridAdapter(Activity activity) {
        this.activity = activity;
        this.placeholderColor = ThemeUtils.getThemeAttrResourceId(this.activity, R.attr.imagePlaceholderColor);
    }

    public List<Media> getMedia() { return cache.media; }

    public void addMedia(List<Media> items) {
        for (Media m : items) {
            // contains uses Media.equals, so items already listed, and repeats within items, are
            // skipped. Each new item is appended, so indexOf gives size - 1 for the insertion.
            if (!cache.media.contains(m)) {
                cache.media.add(m);
                notifyItemInserted(cache.media.indexOf(m));
            }
        }
        CacheManager.getInstance().save(activity, cache);
    }

    public Pagination getPagination() { return cache.pagination; }

    /**
     * Unlike addMedia, this does not save the cache. The pagination is stored with the next save
     * from addMedia or a grid click.
     */
    public void setPagination(Pagination pagination) {
        this.cache.pagination = pagination;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public GridViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.grid_item_medium, parent, false);

        return new GridViewHolder(view);
    }

    public void bindItem(final GridViewHolder holder, final int position) {
        Media medium = cache.media.get(position);
        // Hidden on every bind because the cell may have shown a video before. GridImageTarget
        // shows it again only for videos.
        holder.videoIndicator.setVisibility(View.GONE);

        // The same low-resolution URL both loads the thumbnail and is handed to the detail screen
        // on click.
        String thumbUrl = cache.media.get(position).images.low_resolution.url;

        ((View) holder.thumbnail.getParent()).setOnClickListener(new GridItemClickListener(this, medium, position, holder, thumbUrl));

        holder.root.setTag(medium.id);
        // setTag with a key needs a resource id, so a string resource id is the key for the
        // thumbnail's view id.
        holder.root.setTag(R.string.image_view_id, holder.thumbnail.getId());

        Glide.with(activity)
            .load(thumbUrl)
            .placeholder(placeholderColor)
            .into(new GridImageTarget(this, holder.thumbnail, medium, holder));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The medium id gives each thumbnail a distinct transition name on Lollipop and up.
            holder.thumbnail.setTransitionName(medium.id);
        }
    }

    @Override
    public int getItemCount() {
        return cache.media.size();
    }
}
