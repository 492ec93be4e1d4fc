/*
 * Base for media grid screens. It inflates the grid layout, wires the toolbar's navigation to post
 * a drawer-open event, and builds a RecyclerView with its column count from resources, spacing
 * decoration and an endless scroll listener. Subclasses override loadFeed, calling the base first
 * so an empty grid shows the loading view, then fetch data and pass it to showMedia. showMedia
 * hides the loading view and either appends items or shows the empty view. The grid and its items
 * are exposed through MediaFeedView.
 */
package com.syvefen.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvefen.adapter.UserGridAdapter;
import com.syvefen.event.SetStatusBarTransparencyEvent;
import com.syvefen.event.OpenDrawerEvent;
import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.util.BusProvider;
import com.syvefen.util.EndlessScrollListener;
import com.syvefen.util.GridSpacingDecoration;
import com.syvefen.util.MediaFeedView;
import com.syvefen.util.OnLoadMoreListener;
import com.syvefen.util.ThemeUtils;

import java.util.List;

public class PhotoGridFragment extends BaseFragment implements MediaFeedView {
    protected RecyclerView recyclerView;
    protected View emptyView;
    protected View loadingView;
    protected UserGridAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        // The theme's windowBackground value is applied to the decor view so areas around the grid
        // match the theme.
        int windowBackgroundColor = ThemeUtils.getThemeAttrData(getActivity(), android.R.attr.windowBackground);
        getActivity().getWindow().getDecorView().setBackgroundColor(windowBackgroundColor);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // open the drawer when the toolbar's navigation icon is clicked
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getBus().post(new OpenDrawerEvent());
            }
        });
        // assign views to fields
        recyclerView = (RecyclerView) view.findViewById(R.id.grid);
        emptyView = view.findViewById(R.id.empty);
        loadingView = view.findViewById(R.id.loading);
        // configure adapter and layout
        adapter = new UserGridAdapter(getActivity());
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.photo_grid_columns));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The decoration is given the layout manager's span count, so its spacing follows the same
        // column count.
        recyclerView.addItemDecoration(new GridSpacingDecoration(((GridLayoutManager) layoutManager).getSpanCount()));
        // setOnScrollListener replaces any earlier scroll listener on the RecyclerView rather than
        // adding another.
        recyclerView.setOnScrollListener(new EndlessScrollListener(((GridLayoutManager) layoutManager), new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // More is loaded only when the adapter has pagination with a next id or a next
                // like id; null pagination stops further loads.
                if (adapter.getPagination() != null && (adapter.getPagination().hasNextId() ||
                        adapter.getPagination().hasNextLikeId())) {
                    loadFeed();
                }
            }
        }));
        // now load the feed data
        loadFeed();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().post(new SetStatusBarTransparencyEvent(false));
    }

    // override this, and call me first
    protected void loadFeed() {
        // Only an empty grid shows the loading view; later pages load while the existing items
        // stay visible.
        if (adapter.getMedia().size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void showMedia(List<Media> media) {
        // A result that arrives after the fragment has lost its activity is dropped, and the views
        // stay as they were.
        if (getActivity() != null) {
            loadingView.setVisibility(View.GONE);
            // Null only hides the spinner. An empty list swaps an empty grid for the empty view.
            // Anything else is appended.
            if (media != null) {
                int count = media.size();
                // For example, an empty page arriving when items are already shown takes the else
                // branch, keeps the grid visible and appends nothing.
                if (count == 0 && adapter.getMedia().size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    adapter.addMedia(media);
                }
            }
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public List<Media> getMediaList() {
        // Returns null if called before onCreateView has built the adapter.
        return adapter != null ? adapter.getMedia() : null;
    }
}
