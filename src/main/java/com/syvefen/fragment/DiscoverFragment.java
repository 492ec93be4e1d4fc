/*
 * Base grid screen for media. onCreateView wires a toolbar whose navigation button posts
 * OpenDrawerEvent, and a RecyclerView grid with its column count taken from resources, inset
 * decoration and endless scrolling. It then calls load. Here load only shows the loading view
 * while the grid is empty, so any fetching is left to overrides. Those pass results to
 * onItemsLoaded, which hides the spinner and either shows the empty view or appends the items. The
 * RecyclerViewProvider methods expose the grid and the adapter's items.
 */
package com.syvefen.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvefen.R;
import com.syvefen.adapter.RecyclerGridAdapter;
import com.syvefen.event.OpenDrawerEvent;
import com.syvefen.event.SetStatusBarTransparencyEvent;
import com.syvefen.model.Media;
import com.syvefen.util.BusProvider;
import com.syvefen.util.GridInsetDecoration;
import com.syvefen.util.RecyclerEndlessScrollListener;
import com.syvefen.util.RecyclerViewProvider;
import com.syvefen.util.ThemeUtils;

import java.util.List;

public class DiscoverFragment extends BaseFragment implements RecyclerViewProvider {

    protected RecyclerGridAdapter mAdapter;

    protected RecyclerView mRecyclerView;

    protected View mEmptyView;

    protected View mLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_discover, container, false);

        // Paints the window's decor view with the theme's windowBackground colour, so the area
        // behind the grid matches the current theme.
        getActivity().getWindow().getDecorView().setBackgroundColor(
                ThemeUtils.getThemeColor(getActivity(), android.R.attr.windowBackground));

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new OpenDrawerEvent());
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.grid);
        mEmptyView = view.findViewById(R.id.empty);
        mLoadingView = view.findViewById(R.id.loading);

        mAdapter = new RecyclerGridAdapter(getActivity());
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.photo_grid_columns));
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new GridInsetDecoration(mLayoutManager.getSpanCount()));
        mRecyclerView.setOnScrollListener(new RecyclerEndlessScrollListener(mLayoutManager,
                new RecyclerEndlessScrollListener.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // More is loaded only when the adapter holds pagination with a next id or
                        // a next like id. While pagination is still null, for example before the
                        // first page arrives, scrolling triggers nothing.
                        if (mAdapter.getPagination() != null
                                && (mAdapter.getPagination().hasNextId()
                                || mAdapter.getPagination().hasNextLikeId())) {
                            load();
                        }
                    }
                }));

        // The first load starts while the view is being created, before the fragment is resumed.
        load();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume asks for an opaque status bar, replacing whatever transparency was requested
        // earlier.
        BusProvider.getInstance().post(new SetStatusBarTransparencyEvent(false));
    }

    protected void load() {
        // The spinner shows only while the grid is empty, so later pages load behind the items
        // already shown.
        if (mAdapter.getItems().size() == 0) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void onItemsLoaded(List<Media> results) {
        // Results can arrive after the fragment has detached. With no activity attached, the views
        // are left untouched.
        if (getActivity() != null) {
            mLoadingView.setVisibility(View.GONE);
            // A null result only hides the spinner. An empty list switches to the empty view. A
            // non-empty list is appended to the existing items rather than replacing them.
            if (results != null) {
                int size = results.size();
                if (size == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    mAdapter.addItems(results);
                }
            }
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public List<Media> getItems() {
        return mAdapter.getItems();
    }

}
