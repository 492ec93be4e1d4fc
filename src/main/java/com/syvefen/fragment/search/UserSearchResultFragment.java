/*
 * Lists user search results: initViews creates the adapter and attaches it to the shared
 * RecyclerView, and the Otto handler replaces its items with each result event's list.
 */
package com.syvefen.fragment.search;

import android.view.View;

import com.syvefen.activity.BaseActivity;
import com.syvefen.adapter.UserAdapter;
import com.syvefen.adapter.UserSearchAdapter;
import com.squareup.otto.Subscribe;

public class UserSearchResultFragment extends SearchResultFragment {

    /**
     * Declared as the base UserAdapter type but always assigned a UserSearchAdapter in initViews.
     */
    private UserAdapter mUserSearchAdapter;

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mUserSearchAdapter = new UserSearchAdapter(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mUserSearchAdapter);
    }

    @Subscribe
    public void onSearchResult(BaseActivity.UserSearchResultEvent event) {
        mUserSearchAdapter.setItems(event.result);
    }
}
