/*
 * Activity for screens that show media feeds in fragments and return from another screen through a
 * shared-element transition. It keeps a weak reference to each attached fragment and treats the
 * last-attached MediaFeedView that is still visible as the current feed. On return,
 * onActivityReenter copies the result extras into reenterState and postpones the enter transition.
 * It then scrolls the feed to the item the user ended on if that item is off screen, and resumes
 * the transition 100 ms later. Meanwhile the exit SharedElementCallback uses reenterState to map
 * the shared element onto the view now showing that item, then clears the state. Below Lollipop,
 * onActivityResult only scrolls to the returned position.
 */
package com.syvefen.activity;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.SharedElementCallback;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.Range;
import android.view.View;

import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.util.MediaFeedView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaPagerActivity extends BaseActivity {

    /**
     * Weak references let detached fragments be garbage-collected; the list is only ever appended
     * to, so cleared references stay in it and are skipped when read.
     */
    private List<WeakReference<Fragment>> fragmentRefs = new ArrayList<>();
    private Handler handler;

    /**
     * Registered as the exit callback in onCreate, so it runs when this activity's shared elements
     * animate back in on reenter.
     */
    private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            // Acts only after onActivityReenter has filled reenterState; otherwise the framework's
            // default name-to-view mapping stands.
            if (reenterState != null) {
                if (reenterState.containsKey("extra_current_item_position")) {
                    int position = reenterState.getInt("extra_current_item_position");

                    MediaFeedView currentPager = getCurrentPager();

                    // The size check guards against a position past this feed's current list; for
                    // example, position 12 with 10 items skips the remap but still clears the
                    // state below.
                    if (currentPager != null && position < currentPager.getMediaList().size()) {
                        Media medium = currentPager.getMediaList().get(position);
                        // The medium id serves both as the view tag searched for below and as the
                        // transition name of the remapped element.
                        String id = medium.id;

                        // the following is needed because of the recycling going on inside the RecyclerView
                        // we get the view that is currently displaying the image with the specified id
                        View view = currentPager.getRecyclerView().findViewWithTag(id);

                        // if there's no view, it was not found, so bail
                        if (view == null) {
                            clearReenterState();
                            return;
                        }

                        // read the id of the imageview from the tag
                        int imageViewId = (Integer) view.getTag(R.string.image_view_id);

                        // find this imageview
                        View sharedView = view.findViewById(imageViewId);

                        Log.d("feed", "new shared view: " + sharedView);

                        // replace the info for this particular shared element with
                        // our new up to date info
                        if (sharedView != null) {
                            // Replacing both collections leaves exactly one shared element keyed
                            // by the id, so the return animation lands on the cell now showing the
                            // item rather than on the one shared on exit.
                            names.clear();
                            names.add(id);
                            sharedElements.clear();
                            sharedElements.put(id, sharedView);
                        }
                    }

                    // done, clear the state
                    clearReenterState();
                }
            }
        }

        @Override
        public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
            captureViewLocations(sharedElementNames, sharedElements);
        }

        @Override
        public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
            captureViewLocations(sharedElementNames, sharedElements);
        }

        private void captureViewLocations(List<String> names, List<View> views) {
            for (View view : views) {
                int[] loc = new int[2];
                view.getLocationInWindow(loc);
            }
        }
    };

    // temp, from return intent from activity transition
    Bundle reenterState;

    /**
     * Called after each remap attempt so that a later transition does not reuse a stale position.
     */
    private void clearReenterState() {
        reenterState = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before any transition can run, so the remapping also applies on the
        // first return.
        setExitSharedElementCallback(sharedElementCallback);
        // Created in onCreate on the main thread, so the runnable posted in onActivityReenter also
        // runs on the main thread.
        handler = new Handler();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Every attached fragment is recorded, not only feeds; getVisibleFragments and
        // getCurrentPager filter them later.
        fragmentRefs.add(new WeakReference<>(fragment));
    }

    @Override
    public void onActivityReenter(int resultCode, final Intent data) {
        super.onActivityReenter(resultCode, data);

        // prepare anim
        supportPostponeEnterTransition();

        // The extras are copied into a new Bundle; a missing intent or missing extras yields an
        // empty bundle, whose position lookups fall back to -1 so nothing scrolls.
        reenterState = data != null && data.getExtras() != null
                ? new Bundle(data.getExtras())
                : new Bundle();

        int oldPosition = reenterState.getInt("extra_old_item_position", -1);
        int currentPosition = reenterState.getInt("extra_current_item_position", -1);

        // Scrolling before the transition resumes lets the target cell be laid out, so
        // onMapSharedElements can find its view by tag.
        scrollToItemIfNeeded(oldPosition, currentPosition, getCurrentPager());

        // The postponed transition starts on the main thread 100 ms later, after the scroll
        // requested above.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                supportStartPostponedEnterTransition();
            }
        }, 100);
    }

    private void scrollToItemIfNeeded(int oldPosition, int newPosition, MediaFeedView currentPager) {
        // A negative old position, including the -1 default, means no position came back, so
        // nothing scrolls.
        if (oldPosition >= 0) {
            boolean scrollToItem = false;

            if (oldPosition != newPosition && currentPager != null) {
                RecyclerView.LayoutManager lm = currentPager.getRecyclerView().getLayoutManager();

                // Only a GridLayoutManager is checked for visibility; any other layout manager,
                // StaggeredGridLayoutManager included, scrolls whenever the position has changed.
                if (lm instanceof GridLayoutManager) {
                    int first = ((GridLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
                    int last = ((GridLayoutManager) lm).findLastCompletelyVisibleItemPosition();

                    // Range bounds are inclusive: with items 3 through 8 fully visible, position 8
                    // causes no scroll, while position 9 or 2 does.
                    Range<Integer> visibleRange = new Range<>(first, last);
                    scrollToItem = !visibleRange.contains(newPosition);
                } else {
                    scrollToItem = true;
                }

                if (currentPager != null && scrollToItem) {
                    scrollToPosition(newPosition);
                }
            }
        }
    }

    protected void scrollToPosition(int newPosition) {
        // Relies on getCurrentPager() being non-null; scrollToItemIfNeeded calls this only after
        // checking the pager it was given.
        RecyclerView.LayoutManager layoutManager = getCurrentPager().getRecyclerView().getLayoutManager();

        // Staggered grids jump so the item sits at the top edge (offset 0), plain grids animate to
        // it, and any other manager uses its own scrollToPosition.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(newPosition, 0);
        } else if (layoutManager instanceof GridLayoutManager) {
            getCurrentPager().getRecyclerView().smoothScrollToPosition(newPosition);
        } else {
            layoutManager.scrollToPosition(newPosition);
        }
    }

    public MediaFeedView getCurrentPager() {
        MediaFeedView pager = null;

        List<Fragment> visible = getVisibleFragments();

        // so we traverse the list in reverse order to find the MediaPager
        for (int i = visible.size() - 1; i > -1; i--) {
            Fragment fragment = visible.get(i);
            // Fragments are recorded in attach order, so walking backward returns the most
            // recently attached visible MediaFeedView, or null if none is visible.
            if (fragment != null && fragment instanceof MediaFeedView) {
                pager = (MediaFeedView) fragment;
                break;
            }
        }

        return pager;
    }

    private List<Fragment> getVisibleFragments() {
        List<Fragment> visibleFragments = new ArrayList<>();

        for (WeakReference<Fragment> ref : fragmentRefs) {
            Fragment fragment = ref.get();
            // isVisible requires the fragment to be added and not hidden, with its view attached
            // to a window and visible, so feeds that are hidden or on the back stack are left out.
            if (fragment != null && fragment.isVisible()) {
                visibleFragments.add(fragment);
            }
        }

        return visibleFragments;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // onActivityReenter is not called below Lollipop, so on those versions the returned
        // position is applied here with an immediate scroll and no transition.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && data != null) {
            int position = data.getIntExtra("extra_current_item_position", -1);

            if (position > -1 && getCurrentPager() != null) {
                getCurrentPager().getRecyclerView().scrollToPosition(position);
            }
        }
    }
}
