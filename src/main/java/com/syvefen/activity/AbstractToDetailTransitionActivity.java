/*
 * Keeps a shared-element return transition aimed at the right list item after a detail screen
 * closes. When the detail activity comes back, onActivityReenter stores its extras, scrolls the
 * list of the latest visible RecyclerViewProvider fragment if the returned position may be
 * off-screen, and postpones the enter transition for 100 ms. The exit callback then swaps the
 * mapped shared element for the view tagged with the item id at the returned position, and clears
 * the stored state. Fragments are tracked by weak reference as they attach, so lookups consider
 * only live, visible ones.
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
import android.util.Range;
import android.view.View;

import com.syvefen.util.RecyclerViewProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AbstractToDetailTransitionActivity extends BaseActivity {

    static final String EXTRA_CURRENT_ITEM_POSITION = "extra_current_item_position";
    static final String EXTRA_OLD_ITEM_POSITION = "extra_old_item_position";

    /**
     * Set in onActivityReenter and consumed once by onMapSharedElements, so a later mapping
     * without a new re-entry keeps the framework's default.
     */
    private Bundle mTmpState;
    private List<WeakReference<Fragment>> mFragmentList = new ArrayList<>();
    private Handler handler;

    private final SharedElementCallback mCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            // Null means no return from the detail screen is pending, and the names and views are
            // left as the framework mapped them.
            if (mTmpState != null) {
                final int currentPosition = mTmpState.getInt(EXTRA_CURRENT_ITEM_POSITION);
                RecyclerViewProvider recyclerProvider = getProvider();
                if (recyclerProvider != null && currentPosition < recyclerProvider.getItems().size()) {
                    // The item id serves both as transition name and as view tag. If the position
                    // is past the item count, or no view carries that tag yet, the default mapping
                    // stays.
                    String newTransitionName = recyclerProvider.getItems().get(currentPosition).id;
                    RecyclerView view = recyclerProvider.getRecyclerView();
                    View newSharedView = view.findViewWithTag(newTransitionName);
                    if (newSharedView != null) {
                        names.clear();
                        names.add(newTransitionName);
                        sharedElements.clear();
                        sharedElements.put(newTransitionName, newSharedView);
                    }
                }
                mTmpState = null;
            }
        }

        @Override
        public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
            logSharedElementsInfo(sharedElementNames, sharedElements);
        }

        @Override
        public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
            logSharedElementsInfo(sharedElementNames, sharedElements);
        }

        private void logSharedElementsInfo(List<String> names, List<View> sharedElements) {
            for(View view: sharedElements) {
                int[] loc = new int[2];
                view.getLocationInWindow(loc);
            }
        }
    };


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered as the exit callback because on return this activity's exit transition runs
        // in reverse, and that is when the mapping must be corrected.
        this.setExitSharedElementCallback(mCallback);
		this.handler = new Handler();
	}

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Entries stay in the list after detach; getFragments skips those whose fragment was
        // collected or is not visible.
        mFragmentList.add(new WeakReference<Fragment>(fragment));
    }

    @Override public void onActivityReenter(int requestCode, Intent data) {

        super.onActivityReenter(requestCode, data);

        // Assumes the returning activity set result data with extras; missing keys read back as 0
        // through getInt.
        mTmpState = new Bundle(data.getExtras());
        final int oldPosition = mTmpState.getInt(EXTRA_OLD_ITEM_POSITION);
        final int currentPosition = mTmpState.getInt(EXTRA_CURRENT_ITEM_POSITION);

        RecyclerViewProvider provider = getProvider();

        boolean scrollPosition = false;
        // A scroll is only considered when the position changed. For example, with completely
        // visible items 3 to 8 and a current position of 10, the inclusive Range check fails and
        // the list scrolls. Layout managers other than GridLayoutManager, including
        // StaggeredGridLayoutManager, always scroll.
        if(oldPosition != currentPosition && provider != null) {
            RecyclerView.LayoutManager layoutManager = provider.getRecyclerView().getLayoutManager();
            if(layoutManager instanceof GridLayoutManager) {
                int firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                int lastVisibleItem = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                Range<Integer> visibleItems = new Range<>(firstVisibleItem, lastVisibleItem);
                if (!visibleItems.contains(currentPosition))
                    scrollPosition = true;
            } else {
                scrollPosition = true;

            }
        }

        if (provider != null) {

            if (scrollPosition) {
                this.scrollTo(currentPosition);
            }

			// Postponing gives the scroll and layout time to place the target view before shared
			// elements are mapped. The transition starts after 100 ms whether or not layout has
			// finished.
			supportPostponeEnterTransition();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					supportStartPostponedEnterTransition();
				}
			}, 100);
		}
	}

	protected void scrollTo(int currentPosition) {
        // Callers must ensure a provider exists, since getProvider can return null here.
        RecyclerView.LayoutManager layoutManager = getProvider().getRecyclerView().getLayoutManager();
        // A staggered grid jumps so the item sits at the top edge, a regular grid scrolls
        // smoothly, and any other manager jumps without offset.
        if(layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(currentPosition, 0);
        } else if(layoutManager instanceof GridLayoutManager) {
            getProvider().getRecyclerView().smoothScrollToPosition(currentPosition);
        } else {
            layoutManager.scrollToPosition(currentPosition);
        }
    }


    public RecyclerViewProvider getProvider() {
        RecyclerViewProvider provider = null;
        List<Fragment> visibleFragments = getFragments();

        // Walks from the end so the most recently attached visible provider wins when several
        // match.
        for(int i = visibleFragments.size() - 1; i > -1; i--) {
            Fragment fragment =  visibleFragments.get(i);
            if (fragment != null && fragment instanceof RecyclerViewProvider) {
                provider = (RecyclerViewProvider) fragment;
                break;
            }
        }
        return provider;
    }

    /**
     * For Versions < LOLLIPOP we will have to scroll to the current item position
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (data != null) {
                // A default of -1 marks a result without a position, which then causes no scroll.
                int newPosition       = data.getIntExtra(EXTRA_CURRENT_ITEM_POSITION, -1);
                if(newPosition > -1 && getProvider() != null)
                    getProvider().getRecyclerView().scrollToPosition(newPosition);
            }
        }
    }

    private List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();;
        for(WeakReference<Fragment> current: mFragmentList) {
            Fragment fragment = current.get();
            if(fragment != null && fragment.isVisible())
                fragments.add(fragment);
        }
        return fragments;
    }
}
