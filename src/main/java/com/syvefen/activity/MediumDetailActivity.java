package com.syvefen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewPager;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.syvefen.adapter.MediaPagerAdapter;
import com.syvefen.api.ApiClient;
import com.syvefen.api.InstagramService;
import com.syvefen.api.ServiceCallback;
import com.syvefen.cache.CacheManager;
import com.syvefen.cache.CachedFeed;
import com.syvefen.fragment.HomeFragment;
import com.syvefen.fragment.MediumDetailFragment;
import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.model.Pagination;
import com.syvefen.model.ServiceResponse;
import com.syvefen.util.BusProvider;
import com.syvefen.util.SimpleTransitionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Pages through a cached feed, one MediumDetailFragment per item. The feed is read from
 * CacheManager under the "cache_key" extra. The screen that started it gets back the position it
 * ended on and the media changed here (likes, comments) as a JSON list under "media".
 */
public class MediumDetailActivity extends BaseActivity {

    private MediaPagerAdapter adapter;
    private ViewPager pager;
    private int oldPosition;
    private boolean animationFinished;
    private boolean returning;
    private boolean loadingMore;
    private final List<Media> changedMedia = new ArrayList<>();

    /**
     * Opens one medium without a transition, over a feed that holds only that medium.
     */
    public static void launch(Context context, Media media) {
        CachedFeed feed = new CachedFeed("medium_" + media.id);
        feed.media.add(media);
        CacheManager.getInstance().save(context, feed);

        Intent intent = new Intent(context, MediumDetailActivity.class);
        intent.putExtra("cache_key", feed.key);
        intent.putExtra("media_id", media.id);
        intent.putExtra("no_transition", true);
        context.startActivity(intent);
    }

    /**
     * The caller saves the feed under cacheKey first. The view's transition name must be the
     * media id, which the detail image takes as its own.
     */
    public static void launchWithTransition(Activity activity, String cacheKey, String mediaId, int position,
                                            ImageView view, String thumbnailUrl, int requestCode) {
        Intent intent = new Intent(activity, MediumDetailActivity.class);
        intent.putExtra("cache_key", cacheKey);
        intent.putExtra("media_id", mediaId);
        intent.putExtra("position", position);
        intent.putExtra("thumbnail_url", thumbnailUrl);

        if (view == null) {
            intent.putExtra("direct", true);
            activity.startActivityForResult(intent, requestCode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, mediaId).toBundle();
            ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medium_detail);

        CachedFeed cache = CacheManager.getInstance().load(this, getIntent().getStringExtra("cache_key"));
        String mediaId = getIntent().getStringExtra("media_id");
        // The id decides the page; the passed position is kept when the id is not in the feed.
        int position = getIntent().getIntExtra("position", 0);
        for (int i = 0; i < cache.media.size(); i++) {
            if (cache.media.get(i).id.equals(mediaId)) {
                position = i;
                break;
            }
        }
        oldPosition = position;

        // Same condition as MediumDetailFragment's animateEnter: without an enter transition the
        // pages never wait for one.
        boolean animated = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !getIntent().getBooleanExtra("direct", false)
                && !getIntent().getBooleanExtra("no_transition", false)
                && savedInstanceState == null;
        animationFinished = !animated;
        if (animated) {
            watchEnterTransition();
        }

        adapter = new MediaPagerAdapter(this, getFragmentManager(), cache, position,
                getIntent().getStringExtra("thumbnail_url"));
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(position, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The grid behind follows the page, so the return transition finds its view.
                BusProvider.getBus().post(new CountHolder(position));
                if (position == adapter.getCount() - 1) {
                    loadMore();
                }
            }
        });
        if (position == adapter.getCount() - 1) {
            loadMore();
        }
    }

    /**
     * On the last page, asks for the next page of the list that the screen was opened over, the
     * way that list pages itself. The pager grows by it, and the list behind gets the whole feed
     * (its onLoadData).
     */
    private void loadMore() {
        final CachedFeed cache = adapter.getCache();
        Pagination pagination = cache.pagination;
        if (loadingMore || pagination == null || cache.media.isEmpty()) {
            return;
        }
        ServiceCallback<ServiceResponse<List<Media>>> callback = new ServiceCallback<ServiceResponse<List<Media>>>(this) {
            @Override
            public void success(ServiceResponse<List<Media>> page, Response response) {
                loadingMore = false;
                cache.pagination = page.pagination;
                adapter.addMedia(page.data);
                BusProvider.getBus().post(cache);
            }

            @Override
            public void failure(RetrofitError error) {
                loadingMore = false;
                super.failure(error);
            }
        };
        InstagramService service = ApiClient.getInstance(this).getService();
        loadingMore = true;
        if (cache.key.equals("feed_cache") && pagination.hasNextId()) {
            service.feed(HomeFragment.MAX_ITEMS_TO_LOAD, pagination.next_max_id, callback);
        } else if (cache.key.equals("user_grid_cache") && pagination.hasNextId()) {
            // The profile grid's page size.
            service.mediaForUser(24, cache.media.get(0).user.id, pagination.next_max_id, callback);
        } else if (cache.key.equals("likes_grid_cache") && pagination.hasNextLikeId()) {
            service.liked(pagination.next_max_like_id, callback);
        } else if (cache.key.equals("tag_grid_cache") && pagination.hasNextId()) {
            service.tags(cache.tag, pagination.next_max_id, callback);
        } else if (cache.key.equals("locations_grid_cache") && pagination.hasNextId()) {
            service.mediaLocation(cache.location.id, pagination.next_max_id, callback);
        } else {
            loadingMore = false;
        }
    }

    private void watchEnterTransition() {
        Transition transition = getWindow().getSharedElementEnterTransition();
        if (transition == null) {
            animationFinished = true;
        } else {
            transition.addListener(new SimpleTransitionListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    animationFinished = true;
                }
            });
        }

        // On the way back the shared element is the image of the page now shown, or none when it
        // is scrolled out of sight.
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                if (returning) {
                    MediumDetailFragment fragment = adapter.getCurrentFragment();
                    ImageView image = fragment != null && fragment.getView() != null ? fragment.getTransitionImageView() : null;
                    names.clear();
                    sharedElements.clear();
                    if (image != null) {
                        names.add(image.getTransitionName());
                        sharedElements.put(image.getTransitionName(), image);
                    }
                }
            }
        });
    }

    public boolean isAnimationFinished() {
        return animationFinished;
    }

    /**
     * Stores a changed medium in the feed in place of the one with its id, and keeps it for the
     * result.
     */
    public void addMedia(Media medium) {
        List<Media> media = adapter.getCache().media;
        for (int i = 0; i < media.size(); i++) {
            if (media.get(i).id.equals(medium.id)) {
                media.set(i, medium);
            }
        }
        CacheManager.getInstance().save(this, adapter.getCache());

        for (int i = 0; i < changedMedia.size(); i++) {
            if (changedMedia.get(i).id.equals(medium.id)) {
                changedMedia.remove(i);
                break;
            }
        }
        changedMedia.add(medium);
    }

    private void setPositionResult() {
        Intent data = new Intent();
        data.putExtra("extra_old_item_position", oldPosition);
        data.putExtra("extra_current_item_position", pager.getCurrentItem());
        data.putExtra("media", new Gson().toJson(changedMedia));
        setResult(RESULT_OK, data);
    }

    @Override
    public void finishAfterTransition() {
        returning = true;
        setPositionResult();
        super.finishAfterTransition();
    }

    @Override
    public void finish() {
        setPositionResult();
        super.finish();
    }
}
