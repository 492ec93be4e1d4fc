/*
 * Base for search result screens: it inflates a shared layout holding a RecyclerView, picks a grid
 * or linear layout manager from a column-count resource, and keeps the fragment registered on the
 * event bus only between onResume and onPause. Subclasses override setupViews and call the base
 * version first, so that recyclerView and layoutManager are set before they attach their own
 * adapter.
 */
package com.syvefen.fragment.search;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvefen.fragment.BaseFragment;
import com.syvefen.free.R;
import com.syvefen.util.BusProvider;

public abstract class AbstractSearchFragment extends BaseFragment {

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        setupViews(v);
        setHasOptionsMenu(false);
        return v;
    }

    /**
     * Initialize the views.
     * 要初始化视图。
     *
     * @param v the inflated fragment view
     *          已加载的 fragment 视图
     */
    protected void setupViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.fragment_search_results);
        final int columnCount = getResources().getInteger(R.integer.user_columns);
        // A column count above one yields a grid. GridLayoutManager extends LinearLayoutManager,
        // so either choice fits this field.
        layoutManager = columnCount > 1 ? new GridLayoutManager(getActivity(), columnCount) : new LinearLayoutManager(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means subscriber methods get bus events
        // only while the fragment is resumed.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);
    }
}
