/*
 * Shows tag search results in a RecyclerView grid and turns a tapped tag into a detail request,
 * both through Otto event handlers. initViews must run before any result event arrives, because
 * onSearchResult fills the adapter that initViews creates.
 */
package com.syvefen.fragment.search;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.syvefen.R;
import com.syvefen.activity.BaseActivity;
import com.syvefen.adapter.TagSearchAdapter;
import com.syvefen.util.BusProvider;
import com.squareup.otto.Subscribe;

public class TagSearchResultFragment extends SearchResultFragment {

    private TagSearchAdapter mTagSearchAdapter;

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mTagSearchAdapter = new TagSearchAdapter(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mTagSearchAdapter);

        // The column count comes from a resource, so it can differ by screen configuration; any
        // other layout manager is left as the base class set it up.
        if (mLayoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) mLayoutManager).setSpanCount(getResources().getInteger(R.integer.tag_columns));
        }
    }

    @Subscribe
    public void onSearchResult(BaseActivity.TagSearchResultEvent event) {
        mTagSearchAdapter.setItems(event.result);
    }

    @Subscribe
    public void onTagClick(TagSearchAdapter.TagSearchItemClickEvent event) {
        // The click is re-posted on the shared bus as a detail request, so this fragment does not
        // open a screen itself.
        BusProvider.getInstance().post(new BaseActivity.ShowTagDetailEvent(event.tag));
    }
}
